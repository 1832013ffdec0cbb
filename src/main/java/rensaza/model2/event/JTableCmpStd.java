package rensaza.model2.event;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of a composite standard's events; rows can be dragged to other composite standards.
 */
public class JTableCmpStd extends JTable {

    public JTableCmpStd(TableModelCmpStd model) {
        super(model);
        // Multiple interval selection lets several rows, not necessarily adjacent, be dragged
        // together.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDragEnabled(true);
    }
}
