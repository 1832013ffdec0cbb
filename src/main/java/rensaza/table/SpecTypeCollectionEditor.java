package rensaza.table;

import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.SpeciesTypeService;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JTable;

import model3.exception.SuppressedSQLException;

@SuppressWarnings("rawtypes")
public class SpecTypeCollectionEditor extends CollectionEditor {

    private final SpeciesTypeService speciesTypeService;

    public SpecTypeCollectionEditor(final JFrame frame,
                                    final SpeciesTypeService speciesTypeService) {
        super(frame);
        this.speciesTypeService = speciesTypeService;
    }

    /**
     * The full list is made of descriptions, and a lookup failure returns null.
     */
    @Override
    Object[] getFullList() {
        try {
            return speciesTypeService.getAllSpeciesTypes().stream()
                    .map(SpeciesType::description)
                    .toArray();
        } catch (SuppressedSQLException ex) {
            return null;
        }
    }

    // The value is a collection of specTypeIDs; these are turned into their SpeciesTypes for editing
    @Override
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column) {

        collection = null;
        if (value != null) {
            collection = new HashSet<>();
            for (Object o : (Collection) value) {
                try {
                    // An ID that fails to load or has no species type is kept as the raw Integer so it is not lost.
                    collection.add(speciesTypeService.getSpeciesType((Integer) o).map(t -> (Object) t).orElse(o));
                } catch (SuppressedSQLException sql) {
                    sql.printStackTrace();
                    collection.add(o);
                }
            }
        }

        // When the value is null, the collection is null too (every sub-type), as in CollectionEditor.
        return renderer.getTableCellRendererComponent(table, collection, isSelected, isSelected, row, column);
    }

    @Override
    String getSelectionType() {
        return "sub-types";
    }

    @Override
    boolean allowNone() {
        return true;
    }

    // The selected entries are mapped back to their specTypeIDs
    @Override
    public Object getCellEditorValue() {
        HashSet<Integer> specTypes = new HashSet<>();
        if (collection != null) {
            try {
                for (Object o : collection) {
                    // Entries are matched by their string form. Anything that does not match is
                    // stored as ID 0.
                    int id = speciesTypeService.findSpeciesType(o.toString())
                            .map(SpeciesType::specTypeID)
                            .orElse(0);
                    specTypes.add(id);
                }
            } catch (SuppressedSQLException e) {
                e.printStackTrace();
            }
        }
        // An empty selection is returned as null.
        if (specTypes.isEmpty()) {
            return null;
        }
        return specTypes;
    }
}
