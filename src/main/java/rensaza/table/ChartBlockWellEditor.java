package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

import jsbchart.block.BlockType;

import rensaza.DialogChartBlockImport;
import rensaza.DialogSelectProjectWellList;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.wellheader.DialogSelectWell;

import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

/**
 * Renderer is similar to CollectionRenderer, except that it instead shows some details for a well (its name) or well list (number of wells).
 * It also provides for a chart proeject and default well list, for prefiltering in the selection dialog for ChartBlocks.
 */
public class ChartBlockWellEditor extends ButtonEditor implements AllowNullEditor {

    private final Frame parent;

    private final SBdb sbdb;

    private Object well;

    private BlockType blockType;

    private Project chartProject;
    private WellList chartDefaultWellList;

    /** For diag returning something other than a well or welllist, but really is null */
    private static final Object NULL_WELL = new Object();

    public ChartBlockWellEditor(Frame parent, SBdb sbdb) {
        this.parent = parent;
        this.sbdb = sbdb;
    }

    @Override
    public Object getCellEditorValue() {
        return well;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The edit and clear buttons share this listener, so the event source picks the action.
        if(e.getSource() == renderer.getButton()) {
            //must open diag for type

            Object o = null;
            // blockType must be set through setBlockType first; a null value throws
            // NullPointerException in this switch.
            switch(blockType) {
                case WELL:
                    DialogSelectWell dialog = new DialogSelectWell(parent, true, sbdb, false);
                    dialog.setLocationRelativeTo(renderer);
                    dialog.setVisible(true);
                    // A null selection from the well or project dialogs means cancel.
                    o = dialog.getSelected();
                    break;
                case PROJECT:
                    try {
                        DialogSelectProjectWellList d = new DialogSelectProjectWellList(parent, sbdb, chartProject, null);
                        d.setLocationRelativeTo(renderer);
                        d.setVisible(true);
                        o = d.getSelection();
                    }
                    catch(RuntimeException sql) {
                        SbugsExceptionHandler.showDialogStackError(sql, parent);
                    }
                    break;
                default:
                    DialogChartBlockImport diag = new DialogChartBlockImport(parent, true, sbdb, blockType, chartProject, chartDefaultWellList, false);
                    diag.setLocationRelativeTo(renderer);
                    diag.setVisible(true);
                    o = diag.getObject();
                    // In the generic import dialog null is a real choice, so it is wrapped to
                    // commit null instead of canceling.
                    if(o == null) {
                        o = NULL_WELL;
                    }
                    break;
            }
            // Any non-null result commits; the sentinel is changed back to null just before it is
            // stored.
            if(o != null) {
                if(o == NULL_WELL) {
                    o = null;
                }
                this.well = o;
                fireEditingStopped();
            }
            else {
                fireEditingCanceled();
            }
        }
        else if(e.getSource() == renderer.getClearButton()) {
            // Clearing always commits null, whatever blockType is.
            this.well = null;
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        assert value == null || value instanceof Well || value instanceof WellList;
        this.well = value;
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean canClear) {
        renderer.canClear(canClear);
    }

    /**
     * Use whenever scope (what type can be selected) changes.
     * @param blockType the new BlockType of object we are dealing with
     * @param chartProject the chart project to select against
     * @param chartDefaultWellList the well list to select new values against in the dialog, may be null
     */
    public void setBlockType(BlockType blockType, Project chartProject, WellList chartDefaultWellList) {
        this.blockType = blockType;
        this.chartProject = chartProject;
        this.chartDefaultWellList = chartDefaultWellList;
    }


}
