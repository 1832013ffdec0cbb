/*
 * Edits a set-of-categories cell through a button. The current selection is kept in filter_cat,
 * which is loaded from the cell value when editing starts. The main button opens a
 * DialogCategorySelect, and the clear button empties the selection. Either way the result is read
 * back by getCellEditorValue. The database is taken from SbugsSession once, at construction.
 */
package rensaza.table;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.chart.properties.taxon.DialogCategorySelect;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;

/**
 * Editor to select a category filter for the events summary panel.
 *
 */
public class PanelEventsCatFilterEditor extends ButtonEditor implements AllowNullEditor {

    private final JFrame parent;
    private Discipline disc;
    private final SBdb sbdb;
    /**
     * filter_cat is shared by getTableCellEditorComponent, actionPerformed and getCellEditorValue.
     * It is cleared and refilled rather than replaced.
     */
    private List<Category> filter_cat = new LinkedList<>();

    public PanelEventsCatFilterEditor(JFrame parent, String nullText) {
        super(nullText);
        this.parent = parent;
        sbdb = SbugsSession.getDb();
    }

    @Override
    public Object getCellEditorValue() {
        // A new HashSet is returned so the value stored in the table does not share the list that
        // is cleared for the next cell. An empty selection is reported as null.
        return filter_cat.isEmpty() ? null : new HashSet<>(filter_cat);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == renderer.getButton()) {

            DialogCategorySelect dialog = null;
            try {
                // When disc is null every category passes. Otherwise only categories whose
                // discipline is the same object as disc are offered.
                List<Category> filteredCats = sbdb.getCategoryService().getCategoryList()
                                                  .stream()
                                                  .filter(category -> disc == null || category.getDiscipline() == disc)
                                                  .collect(Collectors.toCollection(LinkedList::new));

                dialog = new DialogCategorySelect(parent, true, true);
                dialog.setLocationRelativeTo(renderer);
                // The dialog receives both the discipline-filtered list and the complete category
                // list.
                dialog.setCategories(filteredCats, sbdb.getCategoryService().getCategoryList());
                if (filter_cat != null && !filter_cat.isEmpty()) {
                    // A copy of the current selection is passed, so filter_cat only changes when
                    // OK is confirmed below.
                    List<Category> originalSelection = new LinkedList<>(filter_cat);
                    dialog.setSelectedCategories(originalSelection);
                }

                dialog.setVisible(true);
                // OK replaces the selection and stops editing. Any other outcome cancels, leaving
                // the cell value unchanged.
                if (dialog.isOK()) {
                    filter_cat.clear();
                    filter_cat.addAll(dialog.getCategories());
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // The dialog is disposed whether the selection succeeded, was cancelled or threw a
                // runtime exception.
                if (dialog != null) {
                    dialog.dispose();
                }
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            // an empty selection is reported as a null value
            filter_cat.clear();
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // The cell value must be a Set of Category or null. Any other type fails this cast.
        Set<Category> cats = (Set<Category>) value;
        filter_cat.clear();

        if (cats != null) {
            filter_cat.addAll(cats);
        }
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean canClear) {
        renderer.canClear(canClear);
    }
}
