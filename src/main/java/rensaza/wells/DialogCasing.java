/*
 * Shows a well's casing points in a table and lets the user add or delete them. The constructor
 * reads the well's unit code and its Casing once. The table model shares that Casing object, so
 * each add or delete goes through it or through the well, is committed on the well's data model,
 * and then the table is told to redraw. Depths are held in metres and are shown and entered in the
 * well's units: feet when the unit code is 'F', metres otherwise. When the well cannot be written,
 * Add and Delete are both disabled and the dialog is a read-only list.
 */
package rensaza.wells;

import com.stratadata.util.depth.DepthUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.Casing;
import model3.CasingPoint;
import model3.SBdb;
import model3.Well;

import util.NumberUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Lists a well's casing points (depth in the well's units, diameter) to add and delete them; each
 * change is written and committed at once.
 */
public class DialogCasing extends JDialog implements ModelessWellInfoDialog {

    private final Well well;
    /**
     * Unit code of the well, read once at construction. 'F' means feet; any other value is treated
     * as metres for the label, the table and conversion.
     */
    private final char units;
    private final CasingTableModel model = new CasingTableModel();

    public DialogCasing(java.awt.Frame parent, boolean modal, Well well) throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        this.units = well.getWellUnits();
        initComponents();
        jTableCasing.setModel(model);
        // Only the depth label shows units; diameters are plain text.
        jLabelDepth.setText("Depth (" + (units == 'F' ? "ft" : "m") + "):");
        setTitle("Casing : " + well.getWellName());
        // The model holds the well's own Casing object, so a point added through it shows in the
        // table as soon as fireTableDataChanged is called.
        model.casing = well.getCasing();
        // Write permission is checked once, at open, and the buttons stay as set for the whole
        // life of the dialog.
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonAdd.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }
        pack();
    }

    @Override
    public Well getWell() {
        return well;
    }

    /**
     * Two-column view of the shared Casing. Row i is casing point i, with its depth converted from
     * metres for display and its diameter as stored.
     */
    private class CasingTableModel extends AbstractTableModel {
        private final String[] titles = {"Depth", "Diameter"};
        Casing casing;

        @Override
        public int getRowCount() {
            // A null casing gives an empty table instead of a failure.
            return casing == null ? 0 : casing.getSize();
        }

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public String getColumnName(int column) {
            return titles[column];
        }

        @Override
        public Object getValueAt(int row, int col) {
            CasingPoint p = casing.get(row);
            // Depth is stored in metres, and getDepthString renders it in the well's units. For
            // example, 304.8 m shows as about 1000 on a feet well.
            return col == 0 ? SB.getDepthString(p.getDepth(), units, 2) : p.getDiameter();
        }
    }

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        // A null result means the depth text is not a number. The diameter is free text and only
        // needs to be non-blank.
        Double depth = NumberUtils.tryParseDouble(jTextFieldDepth.getText());
        String diameter = jTextFieldDiameter.getText().trim();
        if (depth == null || diameter.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a depth and a diameter", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        SBdb db = well.getDataModel();
        try {
            // The entered depth is converted to metres before it is stored, so 1000 typed on a
            // feet well becomes 304.8. The fields are cleared only after the commit succeeds, so a
            // failed add leaves the input for another try.
            model.casing.add(new CasingPoint(DepthUtils.convToM(depth, units), diameter));
            db.commit();
            jTextFieldDepth.setText("");
            jTextFieldDiameter.setText("");
        } catch (SQLException | SBException ex) {
            // Rollback undoes the uncommitted change, and the error is then shown with its stack
            // trace.
            db.doRollback();
            SbugsExceptionHandler.showStackError(ex, this);
        }
        // The refresh runs on success and on failure alike, so the table matches the Casing object
        // after either path.
        model.fireTableDataChanged();
    }

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        int[] rows = jTableCasing.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "No casing points selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Delete the " + rows.length + " selected casing point(s)?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        // Points are collected before any is deleted, because a deletion would shift the row
        // numbers of the points after it. View rows are mapped to model rows so the right points
        // are chosen if the table is ever sorted.
        List<CasingPoint> toDelete = new ArrayList<>();
        for (int row : rows)
            toDelete.add(model.casing.get(jTableCasing.convertRowIndexToModel(row)));
        SBdb db = well.getDataModel();
        try {
            // The well deletes all the chosen points in one call, and one commit covers them. A
            // failure rolls back the whole batch.
            well.deleteCasingPoints(toDelete);
            db.commit();
        } catch (SQLException | SBPermissionException ex) {
            db.doRollback();
            SbugsExceptionHandler.showStackError(ex, this);
        }
        model.fireTableDataChanged();
    }

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCasing = new javax.swing.JTable();
        jLabelDepth = new javax.swing.JLabel();
        jLabelDiameter = new javax.swing.JLabel("Diameter:");
        jTextFieldDepth = new javax.swing.JTextField(8);
        jTextFieldDiameter = new javax.swing.JTextField(8);
        jButtonAdd = new javax.swing.JButton("Add");
        jButtonDelete = new javax.swing.JButton("Delete");
        jButtonClose = new javax.swing.JButton("Close");

        // Closing through the window frame disposes the dialog, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableCasing);
        jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));
        jButtonDelete.addActionListener(evt -> jButtonDeleteActionPerformed(evt));
        jButtonClose.addActionListener(evt -> jButtonCloseActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelDepth)
                .addComponent(jTextFieldDepth)
                .addComponent(jLabelDiameter)
                .addComponent(jTextFieldDiameter)
                .addComponent(jButtonAdd))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonDelete)
                .addComponent(jButtonClose))
        );
        // The three buttons share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonDelete, jButtonClose});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelDepth).addComponent(jTextFieldDepth)
                .addComponent(jLabelDiameter).addComponent(jTextFieldDiameter)
                .addComponent(jButtonAdd))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonDelete).addComponent(jButtonClose))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCasing;
    private javax.swing.JLabel jLabelDepth;
    private javax.swing.JLabel jLabelDiameter;
    private javax.swing.JTextField jTextFieldDepth;
    private javax.swing.JTextField jTextFieldDiameter;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonClose;
}
