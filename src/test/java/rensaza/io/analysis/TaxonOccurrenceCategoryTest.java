package rensaza.io.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The taxon columns of an occurrence output come in the caller's taxon order; categories of the
 * same order (groups, a taxon's questionable column) follow by title, and equal categories are one
 * column.
 */
class TaxonOccurrenceCategoryTest {

    @Test
    void columnsFollowTaxonOrderThenTitle() {
        OccurrenceCollection data = new OccurrenceCollection();
        // Categories are added out of order. The last argument orders the columns (0, then 1, then
        // 2), and title orders those that share it.
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Globigerina bulloides", "P", "GBUL", null, null, 2));
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Orbulina universa ?", "P", "OUNI", null, null, 1));
        // "Orbulina universa" sorts before "Orbulina universa ?" because it is a prefix of it.
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Orbulina universa", "P", "OUNI", null, null, 1));
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Planktics", null, null, null, null, 0));
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Benthics", null, null, null, null, 0));
        // This repeats the earlier category, and the expected list holds it once.
        data.addTaxonCategoryToSet(new TaxonOccurrenceCategory("Orbulina universa", "P", "OUNI", null, null, 1));

        List<String> titles = data.getTaxonCategories().stream().map(TaxonOccurrenceCategory::getTitle).toList();
        assertEquals(List.of("Benthics", "Planktics", "Orbulina universa", "Orbulina universa ?",
                "Globigerina bulloides"), titles);
    }
}
