/*
 * Shows a collection of species type IDs on a button by turning each ID into its species type text
 * through the service. Values that are not collections are passed to ButtonRenderer unchanged.
 */
package rensaza.table;

import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.SpeciesTypeService;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JTable;

public class SpecTypeRenderer extends ButtonRenderer {
    private final SpeciesTypeService speciesTypeService;

    public SpecTypeRenderer(final SpeciesTypeService speciesTypeService) {
        super("<all>");
        this.speciesTypeService = speciesTypeService;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        if (value != null && value instanceof Collection) {
            HashSet<String> specTypeStrings = new HashSet<>();
            // Each element is cast to Integer; an ID with no species type adds an empty string,
            // and duplicate texts merge in the set.
            for (Object o : (Collection) value) {
                specTypeStrings.add(speciesTypeService.getSpeciesType((Integer)o).map(SpeciesType::toString).orElse(""));
            }

            // An empty collection is rendered as null, the same as having no value.
            if (specTypeStrings.isEmpty()) {
                specTypeStrings = null;
            }
            value = specTypeStrings;
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
