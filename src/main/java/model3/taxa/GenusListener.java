package model3.taxa;

import com.stratadata.model3.taxon.Genus;
import java.util.Collection;

/** Told of changes to one genus it is registered with. */
public interface GenusListener {

    void onGenusDetailsUpdated(Genus genus);

    /**
     * The species-list change is reported as two Integer collections: the ones added, then the
     * ones removed.
     */
    void onGenusSpeciesListUpdated(Genus genus, Collection<Integer> speciesAdded, Collection<Integer> speciesRemoved);

    void onGenusDelete(Genus genus);
}
