/*
 * Builds an in-memory tree of plain objects for a JSON export: a fixed title, the creation time,
 * and one entry per well. Each entry holds the well's name, code, TD and depth-unit name, plus a
 * list for each requested data type. The constructor does all the work. For each well it converts
 * every requested data type's intervals or events into the nested holder classes, with all depths
 * in the well's own units. The holder fields carry no behaviour and exist only to hold values.
 */
package rensaza.io;

import com.stratadata.util.depth.DepthUnits;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;

public class JsonExport {

    /**
     * Top and base depths are in the unit named by the owning JsonWell's depthUnits, and the
     * boundary types are the zone's top and base boundary strings.
     */
    class JsonChrono {
        double topDepth;
        String topSampleType;
        String topBoundaryType;
        double baseDepth;
        String baseSampleType;
        String baseBoundaryType;
        String intervalName;
    }

    /**
     * Same shape as JsonChrono, filled from the level 2 zone list instead of level 3.
     */
    class JsonLithostrat {
        double topDepth;
        String topSampleType;
        String topBoundaryType;
        double baseDepth;
        String baseSampleType;
        String baseBoundaryType;
        String intervalName;
    }

    /**
     * Environment intervals carry no boundary types, only sample depths and types.
     */
    class JsonEnv {
        double topDepth;
        String topSampleType;
        double baseDepth;
        String baseSampleType;
        String environment;
    }
    
    /**
     * An event sits at one sample, so it has a single depth.
     */
    class JsonEvent {
        double depth;
        String sampleType;
        String eventType;
        String bioevent;
    }

    class JsonWell {
        String wellName;
        String wellCode;
        double td;
        String depthUnits;
        /**
         * Lists stay null unless their data type is requested; a requested type with no entries
         * gives an empty list instead.
         */
        List<JsonChrono> chronostratigraphy = null;
        List<JsonLithostrat> lithostratigraphy = null;
        List<JsonEnv> palaeoenvironments = null;
        List<JsonEvent> events = null;
    }

    String title = "StrataBugs interpretation";
    /**
     * Field initialisers run before the constructor body, so this is the time the export object
     * was created.
     */
    Date date = Calendar.getInstance().getTime();
    /**
     * One entry per input well, in input order; a well is added even when no requested type
     * applies to it.
     */
    List<JsonWell> wells = new LinkedList<>();

    public JsonExport(List<Well> wells, int interpID, Set<Integer> dataTypes) throws SBException {
        for (Well well : wells) {
            JsonWell jsWell = new JsonWell();
            this.wells.add(jsWell);
            jsWell.wellName = well.getWellName();
            jsWell.wellCode = well.getWellCode();
            jsWell.td = well.getTD();
            // The same unit character drives both the unit label and every getDepth conversion
            // below, so the numbers and the label agree.
            char units = well.getHeader().getWellUnits();
            jsWell.depthUnits = DepthUnits.getUnits(units).getFullName();

            // Each code writes its own field, so the iteration order of the set does not affect
            // the result.
            for (Integer dataType : dataTypes) {
                switch (dataType) {
                    case 12:
                        jsWell.lithostratigraphy = new LinkedList<>();
                        WellInterp wellInterp = well.getInterp(interpID);
                        // Code 12 fills lithostratigraphy from the interpretation's level 2 zone
                        // list.
                        List<IGDIntervalZone> lstrat = wellInterp.getIGDList(2);
                        for (IGDIntervalZone zone : lstrat) {
                            JsonLithostrat jsLithostrat = new JsonLithostrat();
                            jsLithostrat.topDepth = zone.getTopSample().getDepth(units);
                            jsLithostrat.topSampleType = zone.getTopSample().getTypeString();
                            jsLithostrat.topBoundaryType = zone.getTopBnd();
                            jsLithostrat.baseDepth = zone.getBaseSample().getDepth(units);
                            jsLithostrat.baseSampleType = zone.getBaseSample().getTypeString();
                            jsLithostrat.baseBoundaryType = zone.getBaseBnd();
                            jsLithostrat.intervalName = zone.getNameString();

                            jsWell.lithostratigraphy.add(jsLithostrat);
                        }
                        break;

                    case 10:
                        jsWell.chronostratigraphy = new LinkedList<>();
                        // Reuses the variable declared in the case 12 branch, since all cases of a
                        // switch share one scope. It is assigned fresh here, so the branches do
                        // not depend on each other.
                        wellInterp = well.getInterp(interpID);
                        List<IGDIntervalZone> chrono = wellInterp.getIGDList(3);
                        for (IGDIntervalZone zone : chrono) {
                            JsonChrono jsChrono = new JsonChrono();
                            jsChrono.topDepth = zone.getTopSample().getDepth(units);
                            jsChrono.topSampleType = zone.getTopSample().getTypeString();
                            jsChrono.topBoundaryType = zone.getTopBnd();
                            jsChrono.baseDepth = zone.getBaseSample().getDepth(units);
                            jsChrono.baseSampleType = zone.getBaseSample().getTypeString();
                            jsChrono.baseBoundaryType = zone.getBaseBnd();
                            jsChrono.intervalName = zone.getNameString();

                            jsWell.chronostratigraphy.add(jsChrono);
                        }
                        break;
                    case 15:
                        jsWell.palaeoenvironments = new LinkedList<>();
                        wellInterp = well.getInterp(interpID);
                        // Code 15 takes the environment intervals, and the environment text is the
                        // zone's toString.
                        List<IGDIntervalEnv> envs = wellInterp.getEnvs();
                        for (IGDIntervalEnv zone : envs) {
                            JsonEnv jsEnv = new JsonEnv();
                            jsEnv.topDepth = zone.getTopSample().getDepth(units);
                            jsEnv.topSampleType = zone.getTopSample().getTypeString();
                            jsEnv.baseDepth = zone.getBaseSample().getDepth(units);
                            jsEnv.baseSampleType = zone.getBaseSample().getTypeString();
                            jsEnv.environment = zone.toString();

                            jsWell.palaeoenvironments.add(jsEnv);
                        }
                        break;
                    case 16:
                        jsWell.events = new LinkedList<>();
                        wellInterp = well.getInterp(interpID);
                        // Events are taken in the order that getEventsByDepth returns them, and
                        // each event's text comes from toString with all three flags false.
                        List<WellEvent> events = wellInterp.getEventsByDepth();
                        for (WellEvent event : events) {
                            JsonEvent jsEvent = new JsonEvent();
                            jsEvent.depth = event.getSample().getDepth(units);
                            jsEvent.sampleType = event.getSample().getTypeString();
                            jsEvent.eventType = event.getType();
                            jsEvent.bioevent = event.toString(false, false, false);

                            jsWell.events.add(jsEvent);
                        }
                        break;
                    default:
                        // An unknown code only prints a message; the well's other fields and lists
                        // are left as they are.
                        System.out.println("Data type: " + dataType + " not supported");
                        break;
                }

            }
        }

    }

}
