/*
 * Declares a builder that turns a list of wells into WellDataSummaryRecord rows, limited by input
 * units, a set of data types and a set of interpretation ids, with flags for core and cutting
 * sample corrections and for duplicating single depths.
 */
package rensaza.io.welldata;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import model3.Well;

import util.SBException;

/**
 * Builds the summary records (one per pick, zone, event...) of wells' interpretations.
 */
public interface ISampleSummaryRecordBuilder {

    List<WellDataSummaryRecord> buildRecords(List<Well> wells, char inputUnits, Set<Integer> dataTypes, Set<Integer> interpIds)
            throws SBException, SQLException;

    boolean getUseCoreSampleCorrections();

    void setUseCoreSampleCorrections(boolean useCoreSampleCorrections);

    boolean getUseCuttingSampleCorrections();

    void setUseCuttingSampleCorrections(boolean useCuttingSampleCorrections);

    void setDuplicateSingleDepths(boolean duplicate);

    boolean getDuplicateSingleDepths();
}
