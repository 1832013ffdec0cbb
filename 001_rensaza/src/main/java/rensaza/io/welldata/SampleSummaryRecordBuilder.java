/*
 * Turns the interpretations of a list of wells into flat WellDataSummaryRecord rows for a depth
 * summary. buildRecords walks each requested interpretation, then each well, then each requested
 * data type. It sends each type code to one of four add methods, which read the matching items
 * from the well's interpretation and append one row per item to a shared list. Each add method
 * calls buildSampleRecord to turn a sample into corrected and uncorrected depths, so the
 * correction flags must be set before buildRecords runs to take effect. duplicateSingleDepths
 * decides whether items with one depth fill both depth slots or only one.
 */
package rensaza.io.welldata;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;

public class SampleSummaryRecordBuilder implements ISampleSummaryRecordBuilder
{
    /**
     * Read by buildSampleRecord on every call and passed to Well.getDepth, which uses it to choose
     * whether core sample depths are corrected.
     */
    private boolean useCoreSampleCorrections = false;
    private boolean useCuttingSampleCorrections = false;
    /**
     * When true, sequence picks and events, which have a single depth, put the same
     * SampleSummaryRecord in both top and base; when false the other slot stays null.
     */
    private boolean duplicateSingleDepths = false;
    private boolean includeUncorrectedDepths = false;
    /**
     * Used only to look up the IGDScheme of each interval zone by its scheme id.
     */
    private final SBdb db;
    
    public SampleSummaryRecordBuilder(SBdb db)
    {
        this.db = db;
    }
    
    @Override
    public List<WellDataSummaryRecord> buildRecords(List<Well> wells, char inputUnits, Set<Integer> dataTypes, Set<Integer> interpIds)
            throws SBException,
            SQLException
    {
        ArrayList<WellDataSummaryRecord> records = new ArrayList<>();

        // The loop order fixes the row order: all wells for the first interpretation id, then all
        // wells for the next, and within a well the data types in the set's iteration order.
        for (int interpID : interpIds)
        {
            for (Well well : wells)
            {
                WellInterp wellInterp = well.getInterp(interpID);

                // get the units for this well, if a dynamic units was selected
                char units = inputUnits == 'D' ? well.getWellUnits() : inputUnits;

                for (Integer dType : dataTypes)
                {
                    // Codes 10, 11 and 12 go to interval zones, 14 to sequence picks, 15 to
                    // environment intervals and 16 to well events; any other code adds no rows.
                    switch (dType)
                    {
                        case 10:
                        case 11:
                        case 12:
                            addIntervalZoneRecords(records, dType, well, units, wellInterp);
                            break;
                        case 14:
                            addSequencePicks(records, dType, well, units, wellInterp);
                            break;
                        case 15:
                            addPaleoRecords(records, dType, well, units, wellInterp);
                            break;
                        case 16:
                            addEventRecords(records, dType, well, units, wellInterp);
                            break;
                    }
                }
            }
        }
        return records;
    }
    
    private void addIntervalZoneRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp)
            throws SBException,
            SQLException
    {
        // The data type code is mapped to an IGD type, so only zones of that kind are read; a null
        // list adds nothing.
        List<IGDIntervalZone> zones = wellInterp.getIGDList(IGDIntervalZone.dType2IGDtype(dType));
        if (zones != null)
        {
            for (IGDIntervalZone zone : zones)
            {
                SampleSummaryRecord top = buildSampleRecord(well, zone.getTopSample(), units, zone.getTopBnd());
                SampleSummaryRecord base = buildSampleRecord(well, zone.getBaseSample(), units, zone.getBaseBnd());
                // The pick type pairs the zone's hierarchy level number with that level's display
                // name for this zone type.
                SummaryPickType pickType = new SummaryPickType(IGDIntervalZone.getHierName(IGDIntervalZone.dType2IGDtype(dType), zone.getHier()), zone.getHier());
                int schId = zone.getSchID();
                IGDScheme scheme = db.getIGDScheme(schId);
                String discipline = null;
                // A scheme with no discipline leaves the discipline column null instead of failing
                // on the abbreviation call.
                if (scheme.getDiscipline() != null)
                {
                    discipline = scheme.getDiscipline().getAbr(false);
                }
                WellDataSummaryRecord rec = new WellDataSummaryRecord(top,
                        base,
                        well.getWellName(),
                        well.getWellCode(),
                        wellInterp.getHeader().getDescription(),
                        dType,
                        pickType,
                        scheme.toString(),
                        discipline,
                        zone.toString(),
                        zone);
                records.add(rec);
            }
        }
    }
    
    private void addSequencePicks(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp)
            throws SBException,
            SQLException
    {
        List<SQPick> picks = wellInterp.getSQPicks();
        if (picks != null)
        {
            for (SQPick pick : picks)
            {
                // A pick has one depth, stored as the base sample; the top slot gets the same
                // record only when duplicateSingleDepths is on, otherwise it is null.
                SampleSummaryRecord base = buildSampleRecord(well, pick.getSample(), units, pick.getBnd());
                // Sequence picks carry no hierarchy, so level 0 is used.
                SummaryPickType pickType = new SummaryPickType(pick.getTypeString(), 0);
                WellDataSummaryRecord rec = new WellDataSummaryRecord(duplicateSingleDepths ? base : null,
                        base,
                        well.getWellName(),
                        well.getWellCode(),
                        wellInterp.getHeader().getDescription(),
                        dType,
                        pickType,
                        pick.getSchemeName(),
                        null,
                        pick.getName(),
                        pick);
                records.add(rec);
            }
        }
    }
    
    private void addPaleoRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp)
            throws SBException,
            SQLException
    {
        List<IGDIntervalEnv> envs = wellInterp.getEnvs();
        if (envs != null)
        {
            for (IGDIntervalEnv env : envs)
            {
                // Environment intervals have no boundary text, so both samples get a null
                // boundary, and the row has neither pick type nor discipline.
                SampleSummaryRecord top = buildSampleRecord(well, env.getTopSample(), units, null);
                SampleSummaryRecord base = buildSampleRecord(well, env.getBaseSample(), units, null);
                WellDataSummaryRecord rec = new WellDataSummaryRecord(top,
                        base,
                        well.getWellName(),
                        well.getWellCode(),
                        wellInterp.getHeader().getDescription(),
                        dType,
                        null,
                        env.getScheme().getName(),
                        null,
                        env.toString(),
                        env);
                records.add(rec);
            }
        }
    }
    
    private void addEventRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp)
            throws SBException,
            SQLException
    {
        List<WellEvent> events = wellInterp.getEvents();
        if (events != null)
        {
            for (WellEvent event : events)
            {
                // Unlike sequence picks, an event's single depth goes in the top slot, and the
                // base is filled only when duplicateSingleDepths is on.
                SampleSummaryRecord top = buildSampleRecord(well, event.getSample(), units, null);
                SummaryPickType pickType = new SummaryPickType(event.getType(), 0);
                String eventValue = event.toString(true, false, false, units, true, false);
                // A non-empty qualifier is appended in brackets, so a value "X" with qualifier "q"
                // becomes "X (q)"; a null or empty qualifier leaves the text unchanged.
                if (event.getQualifier() != null && !event.getQualifier().isEmpty())
                {
                    eventValue += " (" + event.getQualifier() + ")";
                }
                WellDataSummaryRecord rec = new WellDataSummaryRecord(top,
                        duplicateSingleDepths ? top : null,
                        well.getWellName(),
                        well.getWellCode(),
                        wellInterp.getHeader().getDescription(),
                        dType,
                        pickType,
                        null, null,
                        eventValue,
                        event);
                records.add(rec);
            }
        }
    }
    
    /**
     * Computes the depth twice, both in the given units: once through the well with the current
     * core and cutting correction flags, and once straight from the sample. Callers can then show
     * the corrected and raw values side by side.
     */
    private SampleSummaryRecord buildSampleRecord(Well well, Sample sample, char units, String boundary)
            throws SQLException
    {
        double depth = well.getDepth(sample, units, getUseCoreSampleCorrections(), getUseCuttingSampleCorrections());
        double uncorrectedDepth = sample.getDepth(units);
        return new SampleSummaryRecord(depth, uncorrectedDepth, sample.getTypeString(), boundary);
    }
    
    /**
     * @return the useCoreSampleCorrections
     */
    @Override
    public boolean getUseCoreSampleCorrections()
    {
        return useCoreSampleCorrections;
    }
    
    /**
     * @param useCoreSampleCorrections the useCoreSampleCorrections to set
     */
    @Override
    public void setUseCoreSampleCorrections(boolean useCoreSampleCorrections)
    {
        this.useCoreSampleCorrections = useCoreSampleCorrections;
    }
    
    /**
     * @return the useCuttingSampleCorrections
     */
    @Override
    public boolean getUseCuttingSampleCorrections()
    {
        return useCuttingSampleCorrections;
    }
    
    /**
     * @param useCuttingSampleCorrections the useCuttingSampleCorrections to set
     */
    @Override
    public void setUseCuttingSampleCorrections(boolean useCuttingSampleCorrections)
    {
        this.useCuttingSampleCorrections = useCuttingSampleCorrections;
    }
    
    @Override
    public void setDuplicateSingleDepths(boolean b)
    {
        this.duplicateSingleDepths = b;
    }
    
    @Override
    public boolean getDuplicateSingleDepths()
    {
        return this.duplicateSingleDepths;
    }
    
}
