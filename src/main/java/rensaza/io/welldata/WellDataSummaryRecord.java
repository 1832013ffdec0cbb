/*
 * Immutable row describing one interpreted item at a well: its top and base sample records, data
 * type, pick type, scheme, discipline, display value and the source object. The depth getters
 * return null when a side is absent. getTVD and getAge build on those getters, converting a
 * measured depth through the well's TVD list or the interpretation's LOC and rounding the result.
 */
package rensaza.io.welldata;

import java.sql.SQLException;

import model3.Well;
import model3.WellInterp;

public class WellDataSummaryRecord {

    private final Well well;
    private final WellInterp wellInterp;
    /**
     * Either sample may be null for single-depth items, so depths should be read through the
     * null-aware getters.
     */
    private final SampleSummaryRecord topSample;
    private final SampleSummaryRecord baseSample;
    private final int dataType;
    private final SummaryPickType pickType;
    private final String scheme;
    private final String value;
    private final String discipline;
    /**
     * The source model object the row was built from, typed as Object so that any kind of item can
     * be carried.
     */
    private final Object object;

    public WellDataSummaryRecord(Well well, SampleSummaryRecord topSample, SampleSummaryRecord baseSample, WellInterp wellInterp, int dataType, SummaryPickType pickType, String scheme, String discipline, String value, Object object) {
        this.well = well;
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.wellInterp = wellInterp;
        this.dataType = dataType;
        this.pickType = pickType;
        this.scheme = scheme;
        this.discipline = discipline;
        this.value = value;
        this.object = object;
    }

    /**
     * @return the topSample
     */
    public SampleSummaryRecord getTopSample() {
        return topSample;
    }

    /**
     * @return the baseSample
     */
    public SampleSummaryRecord getBaseSample() {
        return baseSample;
    }

    /**
     * @return the well
     */
    public Well getWell() {
        return well;
    }

    public String getWellName() {
        return well.getWellName();
    }

    public String getWellCode() {
        return well.getWellCode();
    }
    
    public String getVersionName() {
        // The version name is the description of the interpretation's header.
        return wellInterp.getHeader().getDescription();
    }

    /**
     * @return the dataType
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * @return the pickType
     */
    public SummaryPickType getPickType() {
        return pickType;
    }

    public String getDiscipline() {
        return discipline;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * @return the value of the record e.g. formation picks etc.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns null instead of a depth when no top sample was recorded, as for sequence picks
     * without duplication.
     */
    public Double getTopDepth() {
        if (topSample == null) {
            return null;
        }
        return topSample.getDepth();
    }

    public Double getBaseDepth() {
        if (baseSample == null) {
            return null;
        }
        return baseSample.getDepth();
    }

    public Double getTVD(boolean isTopSample) throws SQLException {
        final Double depth = isTopSample ? getTopDepth() : getBaseDepth();
        
        if (depth == null) {
            return null;
        }
        // Only depths inside the range covered by the TVD list are converted; otherwise null is
        // returned. The result is rounded to two decimals, e.g. 1234.5678 becomes 123456.78,
        // rounds to 123457 and returns 1234.57.
        if (getWell().getTVDlist(false).isDDwithinTVD(depth)) {
            return Math.round(getWell().getTVDlist(false).getTVD(depth).getTVDepth() * 100) / 100.0;
        } else {
            return null;
        } 
    }

    public Double getAge(boolean isTopSample) throws SQLException {
        final Double depth = isTopSample ? getTopDepth() : getBaseDepth();
        
        // An age needs both a depth and a LOC on the interpretation.
        if (depth == null || wellInterp.getLOC() == null) {
            return null;
        }
        
        final Double age = wellInterp.getLOC().getAge(depth, false);
        if (age != null) {
            // Rounded to three decimals, e.g. 12.34567 becomes 12345.67, rounds to 12346 and
            // returns 12.346.
            return Math.round(age * 1000) / 1000.;
        } else {
            return null;
        }
    }

    /**
     * @return the object
     */
    public Object getObject() {
        return object;
    }
}
