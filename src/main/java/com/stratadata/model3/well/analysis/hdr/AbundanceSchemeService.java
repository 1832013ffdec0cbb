/*
 * Looks up, lists, picks a default for, adds and updates the abundance schemes of a database;
 * adding returns the scheme as it was stored.
 */
package com.stratadata.model3.well.analysis.hdr;

import java.util.List;
import java.util.Optional;

/** The abundance schemes of a database. */
public interface AbundanceSchemeService {

    Optional<AbundanceScheme> findAbundanceScheme(Integer abnSchID);

    List<AbundanceScheme> getAllAbundanceSchemes();

    AbundanceScheme getDefaultAbundanceScheme();

    AbundanceScheme addAbundanceScheme(AbundanceScheme scheme);

    void updateAbundanceScheme(AbundanceScheme scheme);
}
