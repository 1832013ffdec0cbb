/*
 * Searches the master wells table for names that begin with the typed text and lets the user pick
 * one row. search clears wells, queries the table when it exists, reads each row with
 * WellHeader.read and tells the table model to redraw. The anonymous model reads wells directly,
 * so the two must change together. The constructor seeds the filter with the given name and
 * searches at once. OK stores the picked row's well code in selectedWellCode and closes, while
 * Cancel sets it to null.
 */
package rensaza.wellheader;

import com.stratadata.model3.well.WellHeader;

import java.awt.Dialog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

/**
 * Finds a well in the wells master table (WELLS_MASTER) by the start of its name; the code of the
 * well chosen is in selectedWellCode (null when none was chosen).
 */
public class DialogSelectWellMaster extends JDialog {

    /**
     * Public result that the caller reads after the dialog closes; it is also null when the window
     * is simply closed.
     */
    public String selectedWellCode = null;

    private final SBdb sbdb;
    /**
     * Rows shown in the table, in the order the query returns them, which is by well_name.
     */
    private final List<WellHeader> wells = new ArrayList<>();
    /**
     * Reads wells live, one row per WellHeader; any change to wells needs fireTableDataChanged
     * before the table shows it.
     */
    private final AbstractTableModel model = new AbstractTableModel() {
        private final String[] titles = {"Name", "Code", "Operator", "Country"};

        @Override
        public int getRowCount() {
            return wells.size();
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
        public Object getValueAt(int row, int column) {
            WellHeader w = wells.get(row);
            // Column order matches titles; every index past 2 gives the country.
            switch (column) {
                case 0: return w.getWellName();
                case 1: return w.getWellCode();
                case 2: return w.getOperator();
                default: return w.getCountry();
            }
        }
    };

    public DialogSelectWellMaster(Dialog parent, boolean modal, SBdb sbdb, String wellName) {
        super(parent, modal);
        this.sbdb = sbdb;
        initComponents();
        setTitle("Select Well from Master");
        jTableWells.setModel(model);
        // A null name becomes an empty filter, which binds as "%" and matches every well.
        jTextFieldName.setText(wellName == null ? "" : wellName.trim());
        search();
    }

    private void search() {
        wells.clear();
        try {
            // When the table is absent, the list stays empty and no message is shown.
            if (WellHeader.hasMaster(sbdb, "WELLS_MASTER")) {
                // The table name comes from DBTableName and is joined into the text; only the name
                // filter is bound as a parameter.
                String sql = "SELECT * FROM " + sbdb.DBTableName("WELLS_MASTER")
                        + " WHERE UPPER(well_name) LIKE ? ORDER BY well_name";
                try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
                    // Upper-cased to match UPPER(well_name), with % appended for a prefix match: "
                    // ab " binds as "AB%".
                    ps.setString(1, jTextFieldName.getText().trim().toUpperCase() + "%");
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            wells.add(WellHeader.read(rs));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Rows read before the failure stay in wells and are still shown.
            SbugsExceptionHandler.showStackError(ex, this);
        }
        // Runs after success and failure alike, so the table always reflects wells after a search.
        model.fireTableDataChanged();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        int row = jTableWells.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "No well selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // convertRowIndexToModel maps the view row to its index in wells, which keeps this right
        // if the table is ever sorted.
        selectedWellCode = wells.get(jTableWells.convertRowIndexToModel(row)).getWellCode();
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        selectedWellCode = null;
        dispose();
    }

    private void initComponents() {
        jLabelName = new javax.swing.JLabel("Name starts with:");
        jTextFieldName = new javax.swing.JTextField(20);
        jButtonSearch = new javax.swing.JButton("Search");
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableWells = new javax.swing.JTable();
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTableWells.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jTableWells);
        // Pressing Enter in the name field searches just as the button does.
        jButtonSearch.addActionListener(evt -> search());
        jTextFieldName.addActionListener(evt -> search());
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelName)
                .addComponent(jTextFieldName)
                .addComponent(jButtonSearch))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelName).addComponent(jTextFieldName).addComponent(jButtonSearch))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
        pack();
    }

    private javax.swing.JLabel jLabelName;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableWells;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
