package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;

import util.NumberUtils;

/**
 * Holds the values to be used for creating or searching samples in
 * memory. This also performs rounding of the depths and clamps them
 * to the max/min range.
 */
public class SampleCreationRequest implements SampleProperties {
    
    /**
     * Largest depth magnitude kept; larger values are clamped to it
     */
    static final double DEPTH_MAX = 9.9999999999E07;
    
    /**
     * 3 digits after the point
     */
    static final int DEPTH_MAX_PRECISION = 3;
    
    private Double topDepth;
    private Double baseDepth;
    private String label;
    private SampleType type;
    
    
    /**
     * At least one depth and the type are required, while the label may be null. Depths are
     * normalised through getDepthValue.
     */
    public SampleCreationRequest(Double topDepth, Double baseDepth, String label, SampleType type) {
        
        if(topDepth==null && baseDepth==null)
            throw new IllegalArgumentException("Top depth and base depth can't be null.");
        
        if(type==null)
            throw new IllegalArgumentException("Sample type can't be null.");
        
        this.topDepth = getDepthValue(topDepth);
        this.baseDepth = getDepthValue(baseDepth);
        this.label = label;
        this.type = type;
    }
    
    /**
     * Values past ±DEPTH_MAX are clamped without rounding. Others are rounded to 3 decimals, e.g.
     * 12.34567 becomes 12.346.
     */
    public static Double getDepthValue(Double value) {
        if(value==null) return null;
        if(Math.abs(value)>DEPTH_MAX) {
            return DEPTH_MAX * Math.signum(value);
        }
        return NumberUtils.roundValue(value, DEPTH_MAX_PRECISION);
    }
    
    @Override
    public Double getTopDepth() {
        return topDepth;
    }

    @Override
    public Double getBaseDepth() {
        return baseDepth;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public SampleType getType() {
        return type;
    }
    
    @Override
    public boolean hasDepth() {
        return baseDepth != null || topDepth != null;
    }
}
