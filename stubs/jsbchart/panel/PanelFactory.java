// Stand-in for the chart engine (jsbchart): makes the panel and panel properties that fit a panel type.
package jsbchart.panel;

import jsbchart.panel.panelIGDScheme.PanelIGDScheme;

import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.spatial.LayerShape;
import jsbchart.panel.spatial.LayerShapeProperties;
import jsbchart.panel.spatial.PolygonLayer;

public final class PanelFactory {

    private PanelFactory() {
    }

    /** Properties of the kind a panel type uses, with their default values. */
    public static PanelProperties createProperties(PanelType type) {
        if (type == null) {
            return new PanelProperties(null);
        }
        return switch (type) {
            case MICRO, NANNO, PALY, MACRO -> new PanelTaxonGroupProperties(type);
            case MICROZONE, NANNOZONE, PALYZONE, MACROZONE, CHRONOZONE, SEQUENCE -> new PanelZonesProperties(type);
            case LITHOZONE -> new PanelLithostratSchemeProperties(type);
            case EVENT -> new PanelEventsProperties(type);
            case INTCOM -> new PanelIntcomsProperties(type);
            case SCALE -> new PanelScaleProperties(type);
            case AGECURVE -> new PanelAgeCurveProperties(type);
            case SHAPE -> new LayerShapeProperties(type);
            default -> new PanelProperties(type);
        };
    }

    /** A panel of the template's type in a block, for the given occurrence. */
    public static ChartPanel createPanel(ChartBlockBase block, PanelTemplate template, PanelOcc occ) {
        PanelType type = template == null ? null : template.getType();
        // a map block's layers: the shape layers and the lithostratigraphic polygon layers
        if (block instanceof MapBlock map) {
            return type == PanelType.SHAPE ? new LayerShape(template, occ, map) : new PolygonLayer(template, occ, map);
        }
        ChartBlock b = (ChartBlock) block;
        if (type == null) {
            return new SBPanel(template, b, occ);
        }
        return switch (type) {
            case MICRO, NANNO, PALY, MACRO -> new PanelTaxonGroup(template, b, occ);
            case MICROZONE, NANNOZONE, PALYZONE, MACROZONE, CHRONOZONE, SEQUENCE -> new PanelZones(template, b, occ);
            case LITHOZONE -> new PanelZones(template, b, occ);
            case SAMPLES -> new PanelTaxon(template, b, occ);
            case BIOCOMS -> new PanelBiocoms(template, b, occ);
            case ENV -> new PanelEnv(template, b, occ);
            case EVENT -> new PanelEvents(template, b, occ);
            case AGECURVE -> new PanelWellDepthAge(template, b, occ);
            case INTLITH, INTCOM -> new PanelIntLith(template, b, occ);
            case SAMPLELITH -> new PanelSampleLithology(template, b, occ);
            case WLOG -> new PanelWirelineLog(template, b, occ);
            case SQPICK -> new PanelSQPicks(template, b, occ);
            case SURFACE -> new PanelSurfaces(template, b, occ);
            case CMPSTD -> new PanelCompositeStandard(template, b, occ);
            case SCALE -> new PanelScale(template, b, occ);
            case LITHOSCHEME -> new PanelLithostratScheme(template, b, occ);
            case CHRONOSCHEME, BIOSCHEME -> new jsbchart.panel.panelIGDScheme.PanelIGDScheme(template, b, occ);
            case VS -> new PanelWellVS(template, b, occ);
            default -> new SBPanel(template, b, occ);
        };
    }
}
