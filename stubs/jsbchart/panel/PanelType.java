// Stand-in for the chart engine (jsbchart): the kinds of panel, with the data they show and the blocks they fit in.
package jsbchart.panel;

import model3.LOC;

import com.stratadata.model3.Discipline;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import javax.swing.Icon;
import jsbchart.block.BlockType;
import model3.DataType;

public enum PanelType {
    SCALE("SCL", "Scale", null, DataType.SAMPLES, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    SAMPLES("SMP", "Samples", null, DataType.SAMPLES, EnumSet.of(BlockType.WELL)),
    MICRO("MIC", "Micro taxa", Discipline.MICRO, DataType.MICRO_ANALYSES, EnumSet.of(BlockType.WELL)),
    NANNO("NAN", "Nanno taxa", Discipline.NANNO, DataType.NANNO_ANALYSES, EnumSet.of(BlockType.WELL)),
    PALY("PAL", "Paly taxa", Discipline.PALY, DataType.PALY_ANALYSES, EnumSet.of(BlockType.WELL)),
    MACRO("MAC", "Macro taxa", Discipline.MACRO, DataType.MACRO_ANALYSES, EnumSet.of(BlockType.WELL)),
    BIOCOMS("BIC", "Biostratigraphic comments", null, DataType.MICRO_BIOCOMS, EnumSet.of(BlockType.WELL)),
    MICROZONE("MZN", "Micro biozones", Discipline.MICRO, DataType.BIOZONES, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    NANNOZONE("NZN", "Nanno biozones", Discipline.NANNO, DataType.BIOZONES, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    PALYZONE("PZN", "Paly biozones", Discipline.PALY, DataType.BIOZONES, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    MACROZONE("AZN", "Macro biozones", Discipline.MACRO, DataType.BIOZONES, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    CHRONOZONE("CHR", "Chronostratigraphy", null, DataType.CHRONOSTRAT, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    LITHOZONE("LTH", "Lithostratigraphy", null, DataType.LITHOSTRAT, EnumSet.of(BlockType.WELL, BlockType.SCHEME, BlockType.MAP)),
    SEQUENCE("SEQ", "Sequence stratigraphy", null, DataType.SEQSTRAT, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    SQPICK("SQP", "Sequence picks", null, DataType.SQPICKS, EnumSet.of(BlockType.WELL)),
    ENV("ENV", "Palaeoenvironments", null, DataType.PALAEOENV, EnumSet.of(BlockType.WELL)),
    EVENT("EVT", "Well events", null, DataType.WELLEVENTS, EnumSet.of(BlockType.WELL)),
    AGECURVE("LOC", "Depth/age curve", null, DataType.LOC, EnumSet.of(BlockType.WELL)),
    INTCOM("ICM", "Interval comments", null, DataType.INTCOM, EnumSet.of(BlockType.WELL)),
    INTLITH("ILT", "Interval lithology", null, DataType.INTLITH, EnumSet.of(BlockType.WELL)),
    SAMPLELITH("SLT", "Sample lithology", null, DataType.SAMPLE_LITHOLOGY, EnumSet.of(BlockType.WELL)),
    WLOG("LOG", "Wireline logs", null, DataType.CURVES, EnumSet.of(BlockType.WELL)),
    MARKERS("MRK", "Seismic markers", null, DataType.MARKERS, EnumSet.of(BlockType.WELL)),
    CORES("COR", "Cored intervals", null, DataType.CORES, EnumSet.of(BlockType.WELL)),
    COREIMAGES("CIM", "Core images", null, DataType.CORES, EnumSet.of(BlockType.WELL)),
    CASING("CAS", "Casing points", null, DataType.CASING, EnumSet.of(BlockType.WELL)),
    SURFACE("SRF", "Surfaces", null, DataType.WELLEVENTS, EnumSet.of(BlockType.WELL, BlockType.SCHEME)),
    CMPSTD("CST", "Composite standard", null, DataType.WELLEVENTS, EnumSet.of(BlockType.SCHEME)),
    CHRONOSCHEME("CHS", "Chronostratigraphic scheme", null, DataType.CHRONOSTRAT, EnumSet.of(BlockType.SCHEME)),
    LITHOSCHEME("LTS", "Lithostratigraphic scheme", null, DataType.LITHOSTRAT, EnumSet.of(BlockType.SCHEME, BlockType.MAP)),
    BIOSCHEME("BZS", "Biozone scheme", null, DataType.BIOZONES, EnumSet.of(BlockType.SCHEME)),
    VS("VS", "Vertical section", null, DataType.TVD, EnumSet.of(BlockType.WELL)),
    /** A map layer of the outlines of a shape store's features (a shapefile or WFS feature type); shows no well data. */
    SHAPE("SHP", "Shape layer", null, DataType.WELLHEADER, EnumSet.of(BlockType.MAP));

    private final String abr;
    private final String noun;
    private final Discipline disc;
    private final DataType dataType;
    private final EnumSet<BlockType> blockTypes;
    /** The caption chosen by a user is remembered as a preference for this type. */
    public final boolean captionPreference;
    public final boolean allowCaptionOrientationChange;
    public final boolean allowOverplot;

    PanelType(String abr, String noun, Discipline disc, DataType dataType, EnumSet<BlockType> blockTypes) {
        this.abr = abr;
        this.noun = noun;
        this.disc = disc;
        this.dataType = dataType;
        this.blockTypes = blockTypes;
        this.captionPreference = disc != null;
        this.allowCaptionOrientationChange = true;
        this.allowOverplot = dataType.isInterp();
    }

    public String getAbr() {
        return abr;
    }

    public String getNoun() {
        return noun;
    }

    public String getShortDescr() {
        return noun;
    }

    /** Discipline of a taxon or biozone panel; null for the others. */
    public Discipline getDiscipine() {
        return disc;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isInterpPanel() {
        return dataType.isInterp();
    }

    public boolean isDepthRange() {
        return isInterpPanel() && dataType.getIGDType() > 0 && dataType.getIGDType() < 20;
    }

    public boolean canPlot(BlockType blockType) {
        return blockTypes.contains(blockType);
    }

    public Icon getIcon() {
        return BlockType.iconFor("panel_" + name().toLowerCase());
    }

    public static boolean isTaxonPanel(PanelType t) {
        return t == MICRO || t == NANNO || t == PALY || t == MACRO;
    }

    public static boolean isBiozonePanel(PanelType t) {
        return t == MICROZONE || t == NANNOZONE || t == PALYZONE || t == MACROZONE;
    }

    /** Panel type showing schemes of the given IGD type (from DataType). */
    public static PanelType getSchemeType(int igdType) {
        switch (igdType) {
            case 2:
                return LITHOSCHEME;
            case 3:
                return CHRONOSCHEME;
            case 4:
                return BIOSCHEME;
            default:
                break;
        }
        for (PanelType t : values()) {
            if (t.dataType.getIGDType() == igdType && t.dataType.isInterp()) {
                return t;
            }
        }
        return null;
    }

    public static List<PanelType> getPanelTypes(BlockType blockType) {
        List<PanelType> l = new ArrayList<>();
        for (PanelType t : values()) {
            if (blockType == null || t.canPlot(blockType)) {
                l.add(t);
            }
        }
        return l;
    }

    public static int getnPanels(BlockType blockType) {
        return getPanelTypes(blockType).size();
    }

    @Override
    public String toString() {
        return noun;
    }
}
