package com.stratadata.model3.taxon;

import java.util.Collection;

/** Told of genera updated or deleted through the GenusService. */
public interface GenusServiceListener {

    /**
     * Gets the genus re-read after the update was committed.
     */
    void genusUpdated(Genus updatedGenus);

    /**
     * Gets the IDs as passed to deleteGenera.
     */
    void generaDeleted(Collection<Integer> deletedGenera);
}
