/*
 * Holds the depth of one sample as a corrected and an uncorrected value, together with the sample
 * type text and an optional boundary label. Equality and hashing use only the corrected depth,
 * type and boundary, so two records that differ only in uncorrected depth compare equal.
 * equalsDepthAndType drops the boundary as well.
 */
package rensaza.io.welldata;

import java.util.Objects;

public class SampleSummaryRecord
{
    private final double depth;
    private final double uncorrectedDepth;
    private final String type;
    
    /**
     * May be null, as for environment and event samples built by SampleSummaryRecordBuilder.
     */
    private final String boundary;
    
    public SampleSummaryRecord(double depth, double uncorrectedDepth, String type, String boundary)
    {
        this.depth = depth;
        this.uncorrectedDepth = uncorrectedDepth;
        this.type = type;
        this.boundary = boundary;
    }
    
    public double getDepth()
    {
        return depth;
    }
    
    public double getUncorrectedDepth()
    {
        return uncorrectedDepth;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getBoundary()
    {
        return boundary;
    }
    
    @Override
    public int hashCode()
    {
        int hash = 3;
        // Folds the 64-bit pattern of the depth into an int by XORing its upper and lower halves,
        // the same way Double.hashCode does.
        hash = 47 * hash + (int) (Double.doubleToLongBits(this.depth) ^ (Double.doubleToLongBits(this.depth) >>> 32));
        hash = 47 * hash + Objects.hashCode(this.type);
        hash = 47 * hash + Objects.hashCode(this.boundary);
        return hash;
    }
    
    /**
     * A looser match than equals that ignores the boundary; other must not be null.
     */
    public boolean equalsDepthAndType(SampleSummaryRecord other)
    {
        // Comparing bit patterns makes NaN equal NaN and tells 0.0 apart from -0.0, which keeps
        // this consistent with hashCode.
        if (Double.doubleToLongBits(this.depth) != Double.doubleToLongBits(other.depth))
        {
            return false;
        }
        if (!Objects.equals(this.type, other.type))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final SampleSummaryRecord other = (SampleSummaryRecord) obj;
        if (Double.doubleToLongBits(this.depth) != Double.doubleToLongBits(other.depth))
        {
            return false;
        }
        if (!Objects.equals(this.type, other.type))
        {
            return false;
        }
        if (!Objects.equals(this.boundary, other.boundary))
        {
            return false;
        }
        return true;
    }
    
}
