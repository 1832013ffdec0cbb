package rensaza.io;

import com.stratadata.model3.user.Userdef;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model3.IGDIntervalZone;
import model3.Sample;
import model3.Well;

import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

/**Converts lists of IGD zones into grids for export to Excel / csv format
 *
 */
public class GridBuilderIGDZones {

    private boolean useCoreSampleCorrections = false;
    private boolean useCuttingSampleCorrections = false;

    /**Converts a list of zones into a 2D grid of data in a simple format
     *
     * Top depth and base depth are split into 3 columns - one for depth, one for sample type abreviation and one for the boundary type abr or code
     *
     * @param units to use for the grid
     * @return 2D object array
     */
    public Object[][] exportZonesToStandardGrid(Well well, List<IGDIntervalZone> zones, char units) {
        GridSheet builder = new GridSheet();

        //zones
        for (IGDIntervalZone zone : zones) {
            builder.addRow();

            //zone name
            builder.append(new Object[]{zone.toString()});

            //top depth
            builder.append(new Object[]{getSampleDepth(well, zone.getTopSample(), units)});

            //top type
            builder.append(new Object[]{zone.getTopSample().getType().getAbr()});

            //top bnd
            builder.append(new Object[]{zone.getTopBnd()});

            //base depth
            builder.append(new Object[]{getSampleDepth(well, zone.getBaseSample(), units)});

            //base type
            builder.append(new Object[]{zone.getBaseSample().getType().getAbr()});

            //base bnd
            builder.append(new Object[]{zone.getBaseBnd()});
        }
        return builder.getObjectArray();
    }

    /**
     * Lower-case leading qualifiers that get moved to the end of zone names in the OpenWorks
     * exports.
     */
    String prefix[] = new String[]{"early", "middle", "late", "mid", "upper", "lower"};

    /**Converts a list of zones into a 2D grid of data in OpenWorks friendly format that Excel can export to
     *
     * @param zones
     * @param units to use for the grid
     * @return 2D object array
     */
    public Object[][] exportZonesToOpenWorksStyleGrid(Well well, List<IGDIntervalZone> zones, char units) {
        GridSheet builder = new GridSheet();

        //zones
        for (IGDIntervalZone zone : zones) {

            String zoneName = zone.toString();
            //check for "early MAEVERIK" etc -> MAEVERIK "early"
            for (String prefix1 : prefix) {
                // "early ZONE" becomes "ZONE early", keeping the original case; names such as
                // "early - x" are left as they are, and only the first matching prefix is moved.
                if (zoneName.toLowerCase().startsWith(prefix1 + " ") && !zoneName.toLowerCase().startsWith(prefix1 + " -")) {
                    String suffix = zoneName.substring(0, prefix1.length());
                    zoneName = zoneName.substring(suffix.length() + 1) + " " + suffix;
                    break;
                }
            }

            //zone name top
            builder.addRow(new Object[]{zoneName + " Top"});

            //top depth
            builder.append(new Object[]{getSampleDepth(well, zone.getTopSample(), units)});

            //type of datum
            builder.append(new Object[]{"BIOSTRAT"});

            //repeat for base
            //zone name base
            builder.addRow(new Object[]{zoneName + " Base"});

            //base depth
            builder.append(new Object[]{getSampleDepth(well, zone.getBaseSample(), units)});

            //type of datum
            builder.append(new Object[]{"BIOSTRAT"});
        }

        return builder.getObjectArray();
    }

    /**Converts a list of zones into a 2D grid of data in extended OpenWorks friendly format that Excel can export to
     *
     * @param zones
     * @param units to use for the grid
     * @return 2D object array
     */
    public Object[][] exportZonesToExtendedOpenWorksStyleGrid(Well well, List<IGDIntervalZone> zones, char units) {
        GridSheet builder = new GridSheet();

        builder.addRow(new Object[]{new CellFormat().setBold(true), "Well name", "Pick", "Interp", "Obs", "Depth (" + Character.toLowerCase(units) + " MD)", "Confidence", "Qualifier", "Remarks", "Interval Remarks", "Source"});

        // Counts how many times each rewritten zone name has been seen so repeated picks get obs
        // numbers 1, 2, 3 and so on.
        HashMap<String, Integer> obs = new HashMap<>();

        for (IGDIntervalZone zone : zones) {

            String wellName = well.getWellName();
            String zoneName = zone.toString();

            //check for "early ZONE" etc -> ZONE "early"
            for (String prefix1 : prefix) {
                if (zoneName.toLowerCase().startsWith(prefix1 + " ") && !zoneName.toLowerCase().startsWith(prefix1 + " -")) {
                    String suffix = zoneName.substring(0, prefix1.length());
                    zoneName = zoneName.substring(suffix.length() + 1) + " " + suffix;
                    break;
                }
            }

            //get modifier name
            Userdef modifier = null;
            // If the lookup fails, the error is logged and the row falls back to "BIOS" rather
            // than stopping the export.
            try {
                modifier = well.getDataModel().getUser(zone.getModifier());
            } catch (SQLException ex) {
                Logger.getLogger(GridBuilderIGDZones.class.getName()).log(Level.SEVERE, "Error getting modifier for well " + wellName + " and zone " + zoneName, ex);
            }
            String modifierAbr = (modifier != null) ? modifier.getAbr() : "BIOS";

            int obsNumber = 0;
            if (obs.get(zoneName) != null) {
                obsNumber = obs.get(zoneName);
            }

            obsNumber++;

            obs.put(zoneName, obsNumber);

            //top
            builder.addRow(new Object[]{wellName}); //well name
            builder.append(new Object[]{zoneName + " Top"}); //pick
            builder.append(new Object[]{"BIOS"}); //interp
            builder.append(new Object[]{obsNumber}); //obs

            builder.append(new Object[]{getSampleDepth(well, zone.getTopSample(), units)}); //depth
            builder.append(new Object[]{getOWConfidenceString(zone.getTopBndInt())}); //confidence
            builder.append(new Object[]{getOWQualifierString(zone.getTopBndInt())}); //qualifier
            builder.append(new Object[]{modifierAbr}); //remarks
            builder.append(new Object[]{zone.toString()}); //interval remarks
            builder.append(new Object[]{"SBUGS"}); //source

            //base
            builder.addRow(new Object[]{wellName}); //well name
            builder.append(new Object[]{zoneName + " Base"}); //pick
            builder.append(new Object[]{"BIOS"}); //interp
            builder.append(new Object[]{obsNumber}); //obs

            builder.append(new Object[]{getSampleDepth(well, zone.getBaseSample(), units)}); //depth
            builder.append(new Object[]{getOWConfidenceString(zone.getBaseBndInt())}); //confidence
            builder.append(new Object[]{getOWQualifierString(zone.getBaseBndInt())}); //qualifier
            builder.append(new Object[]{modifierAbr}); // remarks
            builder.append(new Object[]{zone.toString()}); //interval remarks
            builder.append(new Object[]{"SBUGS"}); //source

        }

        return builder.getObjectArray();
    }

    /**
     * Maps boundary codes to OpenWorks confidence letters; codes 4 to 7 also get "ER" as a
     * qualifier, and unknown codes give blank cells.
     */
    private String getOWConfidenceString(int bnd) {
        switch (bnd) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                return "P";
            case 2:
                return "F";
            case 3:
                return "G";
            default:
                return "";
        }
    }

    private String getOWQualifierString(int bnd) {
        switch (bnd) {
            case 4:
            case 5:
            case 6:
            case 7:
                return "ER";
            default:
                return "";
        }
    }

    /**
     * Samples without a depth give a null cell instead of an error.
     */
    private Double getSampleDepth(Well well, Sample sample, char units) {
        if (!sample.hasDepth()) {
            return null;
        } else {
            Double depth = sample.getDepth(units);
            return correctSampleDepth(depth, sample, well);
        }
    }

    private Double correctSampleDepth(Double depth, Sample sample, Well well) {
        if (depth == null) {
            return null;
        } else if (sample.getType().correctDepth(useCoreSampleCorrections, useCuttingSampleCorrections)) {
            try {
                return well.getCorrectedDepth(depth);
            } catch (SQLException ex) {
                Logger.getLogger(GridBuilderIGDZones.class.getName()).log(Level.SEVERE, "Failed to get corrected depth for well " + well.getWellName(), ex);
                return null;
            }
        } else {
            return depth;
        }
    }

    public boolean getUseCoreSampleCorrections() {
        return useCoreSampleCorrections;
    }

    public void setUseCoreSampleCorrections(boolean value) {
        this.useCoreSampleCorrections = value;
    }

    public boolean getUseCuttingSampleCorrections() {
        return useCuttingSampleCorrections;
    }

    public void setUseCuttingSampleCorrections(boolean value) {
        this.useCuttingSampleCorrections = value;
    }

}
