/*
 * Builds a spreadsheet-style grid that reports, for every zone of each well's chosen
 * interpretation, how much thickness falls in each environment class. The header row holds four
 * fixed columns followed by one column per class term, taken from the scheme of the first well
 * that has any environment intervals. Each zone row then gives well, interval, top sample and
 * thickness, then per-class totals summed from the environment intervals that overlap the zone.
 */
package rensaza.io;

import java.awt.Color;
import java.sql.SQLException;
import java.util.List;

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Well;
import model3.WellInterp;

import util.SBException;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;

public class GridBuilderChronoBathy {

    /**
     * Units 'D' means each well's own depth units; any other value is applied to every well.
     */
    public Object[][] buildGrid(List<Well> wells, int interpID, char units) throws SBException, SQLException {
        GridSheet gb = new GridSheet();

        gb.setFormat(new CellFormat().setBold(true));
        gb.append(new Object[]{"Well name", "Interval", "Top sample", "Thickness"});

        EnvScheme envScheme = null;
        //first one with an envScheme
        for (Well well : wells) {
            WellInterp wellInterp = well.getInterp(interpID);

            //get list of envs
            List<IGDIntervalEnv> envs = wellInterp.getEnvs();
            // Wells with no environment intervals are skipped when picking the scheme; if none
            // have any, the header stays at four columns.
            if (envs.size() <= 0) {
                continue;
            }

            envScheme = envs.get(0).getScheme();
            // Class numbers run from 1 to getNClasses, so term i becomes header column 4 + i and
            // maps to zoneThickness[i - 1] below.
            for (int i = 1; i <= envScheme.getNClasses(); i++) {
                gb.append(new Object[]{envScheme.getTerm(i)});
            }
            break;
        }
        // Clears the bold format so only the header row is bold.
        gb.clearFormat();

        for (Well well : wells) {
            char useUnits = units;
            //'D' means use each well's own units
            if (useUnits == 'D') {
                useUnits = well.getWellUnits();
            }
            WellInterp wellInterp = well.getInterp(interpID);

            //get list of zones
            for (IGDIntervalZone zone : wellInterp.getIGDList(3, 0, 2, 8)) {
                //dump zone
                gb.addRow();
                gb.append(new Object[]{well.getWellName()});

                Color zoneColour = zone.getUnitColour(true);
                if (zoneColour != null) {
                    gb.appendFormatted(new CellFormat().setFillColour(zoneColour), new Object[]{zone.toString()});
                } else {
                    gb.append(new Object[]{zone.toString()});
                }
                gb.append(new Object[]{zone.getTopSample().toString(useUnits)});
                gb.append(new Object[]{zone.getBaseSample().getDepth(useUnits) - zone.getTopSample().getDepth(useUnits)});

                //dump classes - need to find all the env intervals that overlap this zone
                double zoneTop = zone.getTopSample().getDepth(useUnits);
                double zoneBase = zone.getBaseSample().getDepth(useUnits);

                // Reset for every zone, so the first environment interval of each zone allocates a
                // zeroed array sized to its scheme's class count.
                float zoneThickness[] = null;

                for (IGDIntervalEnv env : wellInterp.getEnvs()) {

                    //change of scheme?
                    if (envScheme == null || zoneThickness == null || envScheme.getNClasses() != zoneThickness.length) {
                        envScheme = env.getScheme();
                        zoneThickness = new float[envScheme.getNClasses()];
                    }

                    double envTop = env.getTopSample().getDepth(useUnits);
                    double envBase = env.getBaseSample().getDepth(useUnits);

                    //constrain to zone
                    if (envTop < zoneTop) {
                        envTop = zoneTop;
                    }
                    if (envBase > zoneBase) {
                        envBase = zoneBase;
                    }

                    //add to totals 
                    if (envTop <= zoneBase && envBase >= zoneTop) {
                        double thickNess = envBase - envTop;

                        for (int i = 1; i <= envScheme.getNClasses(); i++) {
                            // An interval counts once toward each class matched by any of its four
                            // class values, so one interval can add thickness to several classes.
                            if (env.getUp() == i || env.getUd() == i || env.getLp() == i || env.getLd() == i) {
                                zoneThickness[i - 1] += thickNess;
                            }
                        }
                    }
                }
                // A zone with no environment intervals leaves this null, and its row ends after
                // the thickness column.
                if (zoneThickness != null) {
                    for (int i = 0; i < zoneThickness.length; i++) {
                        if (zoneThickness[i] > 0) {
                            gb.append(new Object[]{zoneThickness[i]});
                        } else {
                            //need to add the cell manually
                            gb.append();
                        }
                    }
                }
            }
        }
        return gb.getObjectArray();
    }

}
