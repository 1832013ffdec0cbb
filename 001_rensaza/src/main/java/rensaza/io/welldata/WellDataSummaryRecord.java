/*
 * Holds one immutable row of the well data summary: well name and code, interpretation
 * description, data type code, top and base depth samples, text columns built by
 * SampleSummaryRecordBuilder, and the model object the row came from. Fields are set only in the
 * constructor and are read through getters.
 */
package rensaza.io.welldata;

public class WellDataSummaryRecord
{
    /**
     * Either sample may be null, as for a single-depth item when duplicate depths are off.
     */
    private final SampleSummaryRecord topSample;
    private final SampleSummaryRecord baseSample;
    private final String wellName;
    private final String wellCode;
    private final String versionName;
    private final int dataType;
    private final SummaryPickType pickType;
    private final String scheme;
    private final String value;
    private final String discipline;
    /**
     * The source model item (zone, pick, environment or event), kept so callers can get from a row
     * back to what produced it.
     */
    private final Object object;
    
    /**
     * The argument order differs from the field order: discipline comes before value, as
     * SampleSummaryRecordBuilder passes them.
     */
    public WellDataSummaryRecord(SampleSummaryRecord topSample, SampleSummaryRecord baseSample, String wellName, String wellCode, String versionName, int dataType, SummaryPickType pickType, String scheme, String discipline,
            String value, Object object)
    {
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.wellCode = wellCode;
        this.wellName = wellName;
        this.versionName = versionName;
        this.dataType = dataType;
        this.pickType = pickType;
        this.scheme = scheme;
        this.discipline = discipline;
        this.value = value;
        this.object = object;
    }
    
    public SampleSummaryRecord getTopSample()
    {
        return topSample;
    }
    
    public SampleSummaryRecord getBaseSample()
    {
        return baseSample;
    }
    
    public String getWellName()
    {
        return wellName;
    }
    
    public String getWellCode()
    {
        return wellCode;
    }
    
    public String getVersionName()
    {
        return versionName;
    }
    
    public int getDataType()
    {
        return dataType;
    }
    
    public SummaryPickType getPickType()
    {
        return pickType;
    }
    
    public String getDiscipline()
    {
        return discipline;
    }
    
    public String getScheme()
    {
        return scheme;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * Returns a boxed Double so that a missing top sample gives null rather than a number; the
     * value is the corrected depth, not the uncorrected one.
     */
    public Double getTopDepth()
    {
        if (topSample == null)
        {
            return null;
        }
        return topSample.getDepth();
    }
    
    /**
     * Same rule as getTopDepth: a null base sample gives null, otherwise its corrected depth.
     */
    public Double getBaseDepth()
    {
        if (baseSample == null)
        {
            return null;
        }
        return baseSample.getDepth();
    }
    
    public Object getObject()
    {
        return object;
    }
}
