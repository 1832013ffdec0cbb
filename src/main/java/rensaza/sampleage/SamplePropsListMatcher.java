package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used for matching a list of samples, A, to a list of samples, B.
 * 
 * The result is a list of pairs of samples. Each sample of A is paired with
 * its first unused match in B, or with null. Samples of B left unmatched
 * are appended paired with null.
 */
public class SamplePropsListMatcher {
    
    /**
     * Results depend on list order. Each LHS item takes the first unused RHS item that matches.
     */
    private final SamplePropsMatcher matcher = new SamplePropsMatcher();

    /**
     * @param LHS list of samples or creation info
     * @param RHS list of samples or creation info
     * @return the matched pairs
     */
    List<Map.Entry<SampleProperties, SampleProperties>> matchLists(
            List<? extends SampleProperties> LHS,
            List<? extends SampleProperties> RHS) {
        
        List<Map.Entry<SampleProperties, SampleProperties>> result = new ArrayList<>();
        
        /*
         * A sample of RHS will be paired only once
         */
        List<? extends SampleProperties> rhsUnused = new ArrayList<>(RHS);
        // Quadratic in the list sizes. Duplicate LHS entries each consume a separate RHS match.
        for(SampleProperties a : LHS) {
            
            SampleProperties match = null;
            for(SampleProperties b : rhsUnused) {
                if(matcher.match(a, b)) {
                    match = b;
                    break;
                }
            }
            // Removal uses equals on the chosen item. If an equal object appears earlier in the
            // list, that earlier entry is removed instead.
            if(match != null)
                rhsUnused.remove(match);
            result.add(new AbstractMap.SimpleEntry<SampleProperties, SampleProperties>(a, match));
            
        }
        
        /*
         * samples of RHS that were not paired get no LHS partner
         */
        for(SampleProperties b : rhsUnused) {
            // Unmatched RHS items come after all LHS pairs, in their original RHS order.
            result.add(new AbstractMap.SimpleEntry<SampleProperties, SampleProperties>(null, b));
        }
        
        return result;
    }
}
