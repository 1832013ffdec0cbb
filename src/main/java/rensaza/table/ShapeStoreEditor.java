/*
 * Edits a cell holding a shape store wrapped with the name of one of its feature types. The button
 * opens a store dialog, and the chosen store is then initialised through the service and its
 * feature type names are read. A single name is taken directly, while several are offered in a
 * list dialog. Editing stops with the new wrapper once that succeeds, and each failure shows the
 * error and cancels. The clear button, enabled in the constructor, sets the value to null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JTable;

import jsbchart.panel.spatial.SBShapeFileException;
import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.panel.spatial.ShapeDataStoreException;
import jsbchart.panel.spatial.ShapeDataStoreProvider;
import jsbchart.panel.spatial.ShapeStoreService;

import rensaza.DialogList;
import rensaza.chart.spatial.DialogSBShapeStores;
import rensaza.userconnect.SbugsExceptionHandler;

public class ShapeStoreEditor extends ButtonEditor {


    private final Frame parentFrame;
    private final ShapeStoreService shapeStoreService;
    /**
     * Holds the value between getTableCellEditorComponent and getCellEditorValue; it is replaced
     * when a new store is chosen.
     */
    private SBShapeStore.SBShapeStoreWithFeatureTypeName shapeStore;

    public ShapeStoreEditor(final Frame parentFrame,
                            final ShapeStoreService shapeStoreService) {
        super();
        this.parentFrame = parentFrame;
        this.shapeStoreService = shapeStoreService;
        // Enables the clear button so a cell can be emptied.
        renderer.canClear(true);
    }


    @Override
    public Object getCellEditorValue() {
        return shapeStore;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column) {

        // Wraps the current store so it is returned if editing stops without a new choice.
        shapeStore = new SBShapeStore.SBShapeStoreWithFeatureTypeName((SBShapeStore) value);

        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if (e.getSource() == renderer.getButton()) {
            DialogSBShapeStores dialog;

            try {
                // Building the dialog can fail on database access; the error is shown and the
                // click is ignored without ending the edit.
                dialog = new DialogSBShapeStores(parentFrame, true, shapeStoreService);

            } catch (SQLException | RuntimeException sql) {
                SbugsExceptionHandler.showDialogStackError(sql, parentFrame);
                return;
            }

            dialog.setLocationRelativeTo(parentFrame);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                SBShapeStore selected = dialog.getSelected();
                try {
                    // The store is initialised before its feature type names are read; if that
                    // fails, editing is cancelled.
                    shapeStoreService.initShapeStore(selected);
                } catch (SBShapeFileException ex) {
                    SbugsExceptionHandler.showStackError(ex, parentFrame);
                    fireEditingCanceled();
                    return;
                }
                shapeStore = new SBShapeStore.SBShapeStoreWithFeatureTypeName(selected);

                try {
                    List<String> featureTypes =
                            ShapeDataStoreProvider.getFeatureTypeNames(shapeStore.store);
                    // With exactly one feature type no list is shown; with zero or several the
                    // list dialog appears.
                    if (featureTypes.size() == 1) {
                        shapeStore.setFeatureTypeName(featureTypes.get(0));
                    } else {
                        DialogList listDialog =
                                new DialogList<>(parentFrame,
                                        true,
                                        "Select Feature Type",
                                        null,
                                        featureTypes,
                                        true,
                                        false);
                        listDialog.setLocationRelativeTo(parentFrame);
                        listDialog.setVisible(true);
                        // If the list dialog returns no selection, no feature type name is set and
                        // editing still stops with the new wrapper.
                        if (listDialog.getSelection() != null) {
                            shapeStore.setFeatureTypeName((String) listDialog.getSelection());
                        }
                    }
                    fireEditingStopped();
                } catch (ShapeDataStoreException|IOException|RuntimeException ex) {
                    SbugsExceptionHandler.showStackError(ex, parentFrame);
                    fireEditingCanceled();
                }
            } else {
                fireEditingCanceled();
            }


        } else if (e.getSource() == renderer.getClearButton()) {
            shapeStore = null;
            fireEditingStopped();
        }
    }
}
