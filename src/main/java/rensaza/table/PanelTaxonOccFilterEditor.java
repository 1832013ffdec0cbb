/*
 * Edits a PanelTaxonOcc.Filter cell through a button. The main button opens a
 * DialogPanelTaxonFilter seeded with the current filter and with the context given to setContext.
 * The clear button sets the filter to null. setContext has to be called before the main button is
 * pressed, because the dialog's label text is built from disc.
 */
package rensaza.table;

import com.stratadata.model3.Discipline;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

import jsbchart.panel.PanelTaxonOcc;

import rensaza.chart.DialogPanelTaxonFilter;

import model3.TxGroupSet;

/**
 * Editor to select a taxon occurrence filter for a panel.
 *
 */
public class PanelTaxonOccFilterEditor extends ButtonEditor implements AllowNullEditor {

    private final JFrame parent;
    private PanelTaxonOcc.Filter filter;
    private TxGroupSet outerFilter;
    private Discipline disc;
    private int projID;
    private final boolean innerPanel;

    public PanelTaxonOccFilterEditor(JFrame parent, String nullText, boolean innerPanel) {
        super(nullText);
        this.parent = parent;
        this.innerPanel = innerPanel;
    }

    @Override
    public Object getCellEditorValue() {
        return filter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == renderer.getButton()) {
            // The "All ..." text is built from the discipline's noun, so disc must already be
            // non-null here.
            DialogPanelTaxonFilter dialog = new DialogPanelTaxonFilter(parent, true, filter, "All " + disc.getNoun(), outerFilter, disc, projID, innerPanel);
            dialog.setLocationRelativeTo(renderer);
            dialog.setVisible(true);
            // On OK the dialog's filter becomes the value and editing stops. Otherwise editing is
            // cancelled and the previous filter is kept.
            if (dialog.isOK()) {
                filter = dialog.getSelectedFilter();
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            filter = null;
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // The value must be a PanelTaxonOcc.Filter or null. It becomes the starting filter for the
        // dialog.
        filter = (PanelTaxonOcc.Filter) value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean canClear) {
        renderer.canClear(canClear);
    }

    /**
     * Sets the context in which the filter is selected.
     *
     * @param outerFilter The filter already applied outside this one.
     * @param disc The discipline.
     * @param projID The project id.
     */
    public void setContext(TxGroupSet outerFilter, Discipline disc, int projID) {
        // The context stays in place for every later edit by this instance until setContext is
        // called again.
        this.outerFilter = outerFilter;
        this.disc = disc;
        this.projID = projID;
    }
}
