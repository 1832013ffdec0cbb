/*
 * Provides a table cell editor for choosing which shape attribute labels a map layer. On a press
 * of the main button it reads the current panel properties from the supplier. Only when those are
 * LayerShapeProperties with both a shape store and a feature type name does it ask
 * ShapeDataStoreProvider for that feature type's attribute names. The names fill a selection
 * dialog preset to the current attribute; confirming stores the new attribute and stops editing.
 * The clear button sets the attribute to null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import jsbchart.panel.PanelProperties;
import jsbchart.panel.spatial.LayerShapeProperties;
import jsbchart.panel.spatial.MapLabelAttribute;
import jsbchart.panel.spatial.ShapeDataStoreException;
import jsbchart.panel.spatial.ShapeDataStoreProvider;

import rensaza.chart.spatial.DialogLabelAttributeSelect;

public class LabelAttributeEditor extends ButtonEditor {

    private static Logger LOGGER = Logger.getLogger(LabelAttributeEditor.class.getName());
    private final Frame parentFrame;
    private final Supplier<PanelProperties> propertiesSupplier;
    /**
     * Attribute under edit. getTableCellEditorComponent seeds it, the dialog or the clear button
     * replaces it, and getCellEditorValue returns it.
     */
    private MapLabelAttribute attribute = null;

    public LabelAttributeEditor(Frame parentFrame, Supplier<PanelProperties> getPropertiesSupplier) {
        this.parentFrame = parentFrame;
        this.propertiesSupplier = getPropertiesSupplier;
        // This class does not implement AllowNullEditor, so the clear button is enabled once here
        // and stays enabled.
        renderer.canClear(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            List<String> attributeNames = getAttributeNames();
            // A null list means the properties lacked a store or feature type, or reading the
            // attributes failed. An empty list means the feature type has no attributes. Both
            // cases show the same message and cancel the edit.
            if (attributeNames == null || attributeNames.isEmpty()) {
                JOptionPane.showMessageDialog(parentFrame, "Shape store and feature type are not selected. "
                        + "Please ensure both are selected before selecting a label attribute.");
                fireEditingCanceled();
                return;
            }
            DialogLabelAttributeSelect dialog = new DialogLabelAttributeSelect(parentFrame, attributeNames);
            // Presetting the dialog only for a non-null attribute leaves the dialog's own default
            // when the cell is empty.
            if (attribute != null) {
                dialog.setSelectedAttribute(attribute);
            }
            dialog.setLocationRelativeTo(parentFrame);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                attribute = dialog.getAttribute();
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }

        } else if (e.getSource() == renderer.getClearButton()) {
            attribute = null;
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A value that is not a MapLabelAttribute, null included, clears the attribute.
        attribute = null;
        if (value instanceof MapLabelAttribute attValue) {
            attribute = attValue;
        }
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return attribute;
    }

    private List<String> getAttributeNames() {
        List<String> attributeNames = null;
        // The supplier is called on each button press, so the names reflect the properties at that
        // moment rather than when the editor was built.
        PanelProperties props = propertiesSupplier.get();
        if (props instanceof LayerShapeProperties lsp
                && lsp.getShapeStore() != null
                && lsp.getFeatureTypeName() != null) {
            try {
                attributeNames = ShapeDataStoreProvider.getFeatureTypeAttributes(
                        lsp.getShapeStore(), lsp.getFeatureTypeName());
            } catch (ShapeDataStoreException | IOException ex) {
                // The warning records the store and feature type but not the exception itself.
                // attributeNames stays null, so the caller shows its message and cancels.
                LOGGER.log(Level.WARNING, "Error extracting attribute names from shapestore "
                        + "{0} and feature type {1}",
                        new Object[]{lsp.getShapeStore(), lsp.getFeatureTypeName()});
            }
        }
        return attributeNames;
    }
}
