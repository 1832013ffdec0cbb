/*
 * Turns well interpretations into flat summary rows, one per interval zone, sequence pick,
 * environment interval or well event. buildRecords walks each requested interpretation ID, then
 * each well, then each requested data type. It hands each type to a helper that reads that kind of
 * data from the well's interpretation and appends WellDataSummaryRecord objects to one shared
 * list. Every helper converts its samples through buildSampleRecord, which applies this instance's
 * core and cutting correction flags. Those flags, and the single-depth duplication flag, are read
 * while records are built, so they must be set before buildRecords is called to affect its output.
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

/**
 * Holds the per-builder options; in the shown code the database handle is used only to look up
 * interval-zone schemes.
 */
public class SampleSummaryRecordBuilder implements ISampleSummaryRecordBuilder {

    private boolean useCoreSampleCorrections = false;
    private boolean useCuttingSampleCorrections = false;
    /**
     * When true, single-depth items (sequence picks and events) use the same sample record for
     * both top and base instead of leaving one side null.
     */
    private boolean duplicateSingleDepths = false;
    private boolean includeUncorrectedDepths = false;
    private final SBdb db;

    public SampleSummaryRecordBuilder(SBdb db) {
        this.db = db;
    }

    @Override
    public List<WellDataSummaryRecord> buildRecords(List<Well> wells, final char inputUnits, final Set<Integer> dataTypes, Set<Integer> interpIds) throws SBException, SQLException {

        final ArrayList<WellDataSummaryRecord> records = new ArrayList<>();

        // Records come out grouped by interpretation first, then by well, then by data type,
        // following the iteration order of the given sets and list.
        for (int interpID : interpIds) {
            for (Well well : wells) {
                WellInterp wellInterp = well.getInterp(interpID);
                // An input unit of 'D' selects each well's own units; any other character is
                // passed unchanged to the depth lookups.
                char units = inputUnits == 'D' ? well.getWellUnits() : inputUnits;
                for (Integer dType : dataTypes) {
                    // Data types not listed here produce no records; types 10 to 12 share the
                    // interval-zone path, which maps each type to its own IGD list.
                    switch (dType) {
                        // interval zone data types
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

    private void addIntervalZoneRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp) throws SBException, SQLException {
        // A null list means there are no zones of this type, and no records are added.
        List<IGDIntervalZone> zones = wellInterp.getIGDList(IGDIntervalZone.dType2IGDtype(dType));
        if (zones != null) {
            for (IGDIntervalZone zone : zones) {
                SampleSummaryRecord top = buildSampleRecord(well, zone.getTopSample(), units, zone.getTopBnd());
                SampleSummaryRecord base = buildSampleRecord(well, zone.getBaseSample(), units, zone.getBaseBnd());
                // The pick type pairs the hierarchy name looked up for this zone type and level
                // with the numeric level itself.
                SummaryPickType pickType = new SummaryPickType(IGDIntervalZone.getHierName(IGDIntervalZone.dType2IGDtype(dType), zone.getHier()), zone.getHier());
                int schId = zone.getSchID();
                // The scheme is fetched from the database once per zone, so many zones mean many
                // lookups; the discipline abbreviation stays null when the scheme has no
                // discipline.
                IGDScheme scheme = db.getIGDScheme(schId);
                String discipline = null;
                if (scheme.getDiscipline() != null) {
                    discipline = scheme.getDiscipline().getAbr(false);
                }
                WellDataSummaryRecord rec = new WellDataSummaryRecord(well, top, base, wellInterp, dType, pickType, scheme.toString(), discipline, zone.toString(), zone);
                records.add(rec);
            }
        }
    }

    private void addSequencePicks(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp) throws SBException, SQLException {
        List<SQPick> picks = wellInterp.getSQPicks();
        if (picks != null) {
            for (SQPick pick : picks) {
                // We replace a null top sample with a duplicated base sample.
                SampleSummaryRecord base = buildSampleRecord(well, pick.getSample(), units, pick.getBnd());
                SummaryPickType pickType = new SummaryPickType(pick.getTypeString(), 0);
                // Only the base comes from the pick's sample; with duplicateSingleDepths on, the
                // top and base are the same record object.
                WellDataSummaryRecord rec = new WellDataSummaryRecord(well, duplicateSingleDepths ? base : null, base, wellInterp, dType, pickType, pick.getSchemeName(), null, pick.getName(), pick);
                records.add(rec);
            }
        }
    }

    private void addPaleoRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp) throws SBException, SQLException {
        List<IGDIntervalEnv> envs = wellInterp.getEnvs();
        if (envs != null) {
            for (IGDIntervalEnv env : envs) {
                // Environment intervals carry no boundary text and no pick type.
                SampleSummaryRecord top = buildSampleRecord(well, env.getTopSample(), units, null);
                SampleSummaryRecord base = buildSampleRecord(well, env.getBaseSample(), units, null);
                WellDataSummaryRecord rec = new WellDataSummaryRecord(well, top, base, wellInterp, dType, null, env.getScheme().getName(), null, env.toString(), env);
                records.add(rec);
            }
        }
    }

    private void addEventRecords(List<WellDataSummaryRecord> records, Integer dType, Well well, char units, WellInterp wellInterp) throws SBException, SQLException {
        List<WellEvent> events = wellInterp.getEvents();
        if (events != null) {
            for (WellEvent event : events) {
                SampleSummaryRecord top = buildSampleRecord(well, event.getSample(), units, null);
                SummaryPickType pickType = new SummaryPickType(event.getType(), 0);
                String eventValue = event.toString(true, false, false, units, true, false);
                // A non-empty qualifier is appended in parentheses, e.g. value "X" with qualifier
                // "Q" becomes "X (Q)".
                if (event.getQualifier() != null && !event.getQualifier().isEmpty()) {
                    eventValue += " (" + event.getQualifier() + ")";
                }
                // Events fill the top side and leave the base null unless duplication is on, the
                // reverse of sequence picks.
                WellDataSummaryRecord rec = new WellDataSummaryRecord(well, top, duplicateSingleDepths ? top : null, wellInterp, dType, pickType, null, null, eventValue, event);
                records.add(rec);
            }
        }
    }

    /**
     * Builds the depth pair for one sample: the corrected depth comes from the well using the
     * current core and cutting correction flags, while the uncorrected depth is read straight from
     * the sample in the same units. The boundary is stored as given and may be null.
     */
    private SampleSummaryRecord buildSampleRecord(Well well, Sample sample, char units, String boundary) throws SQLException {
        double depth = well.getDepth(sample, units, getUseCoreSampleCorrections(), getUseCuttingSampleCorrections());
        double uncorrectedDepth = sample.getDepth(units);
        return new SampleSummaryRecord(depth, uncorrectedDepth, sample.getTypeString(), boundary);
    }

    /**
     * @return the useCoreSampleCorrections
     */
    @Override
    public boolean getUseCoreSampleCorrections() {
        return useCoreSampleCorrections;
    }

    /**
     * @param useCoreSampleCorrections the useCoreSampleCorrections to set
     */
    @Override
    public void setUseCoreSampleCorrections(boolean useCoreSampleCorrections) {
        this.useCoreSampleCorrections = useCoreSampleCorrections;
    }

    /**
     * @return the useCuttingSampleCorrections
     */
    @Override
    public boolean getUseCuttingSampleCorrections() {
        return useCuttingSampleCorrections;
    }

    /**
     * @param useCuttingSampleCorrections the useCuttingSampleCorrections to set
     */
    @Override
    public void setUseCuttingSampleCorrections(boolean useCuttingSampleCorrections) {
        this.useCuttingSampleCorrections = useCuttingSampleCorrections;
    }

    /**
     * Read during each buildRecords call, so a change affects only later calls.
     */
    @Override
    public void setDuplicateSingleDepths(boolean duplicate) {
        this.duplicateSingleDepths = duplicate;
    }

    @Override
    public boolean getDuplicateSingleDepths() {
        return this.duplicateSingleDepths;
    }

}
