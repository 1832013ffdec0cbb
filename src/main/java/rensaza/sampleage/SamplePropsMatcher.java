package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;

import org.apache.commons.lang3.StringUtils;

/**
 * A utility that tries to match two sample properties pojos
 * by type, depths and label.
 */
public class SamplePropsMatcher {

    /**
     * Depths within 0.005 of each other count as equal. This is tighter than the 3-decimal
     * rounding step, e.g. 10.001 and 10.004 match.
     */
    private final double precision = 0.005;
    
    boolean match(SampleProperties a, SampleProperties b) {
        
        // A side with neither depth nor label can never match, even against an identical side.
        if(!a.hasDepth() && a.getLabel()==null) {
            return false; //no data
        }
        
        if(!b.hasDepth() && b.getLabel()==null) {
            return false; //no data
        }
        
        // A null type on either side acts as a wildcard.
        if(a.getType()!=null && b.getType()!=null && a.getType()!=b.getType()) {
            return false; //no match if types don't match
        }
        
        boolean matching = true; //match starts positive
        boolean comparedOne = false; //that's to say that we compared at least one parameter
        // A depth is compared only when both sides have it, so a top-only record can match a
        // base-only one on label alone.
        if(a.hasDepth() && b.hasDepth() && a.getTopDepth()!=null && b.getTopDepth()!=null) {
            matching = matching && compareDouble(a.getTopDepth(), b.getTopDepth());
            comparedOne = true;
        }
        
        if(a.hasDepth() && b.hasDepth() && a.getBaseDepth()!=null && b.getBaseDepth()!=null) {
            matching = matching && compareDouble(a.getBaseDepth(), b.getBaseDepth());
            comparedOne = true;
        }
        
        // Labels are compared exactly and case-sensitively, and only when both are non-blank.
        if( !StringUtils.isBlank(a.getLabel()) && !StringUtils.isBlank(b.getLabel())) {
            matching = matching && a.getLabel().equals(b.getLabel());
            comparedOne = true;
        }
        
        // With nothing in common to compare, the samples do not match.
        return comparedOne ? matching:false;
    }
    
    
    private boolean compareDouble(Double a, Double b) {
        final Double diff = a - b;
        return Math.abs(diff) < precision;
    }
}
