/*
 * Finds every analyst suite whose header uses one abundance scheme and shows them in a sortable
 * table of well, discipline and suite number, with a count below. The constructor runs the query
 * and fills rows before building the table. rows is never changed afterwards, so the model needs
 * no change events.
 */
package rensaza.abnsch;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.SBdb;

/**
 * Lists the wells whose analyst suites use an abundance scheme.
 */
public class DialogAbnSchemeUsage extends JDialog {

    /**
     * One Object[] per suite: well name, discipline ID and suite number, in query column order.
     */
    private final List<Object[]> rows = new ArrayList<>();

    public DialogAbnSchemeUsage(JDialog parent, boolean modal, SBdb db, AbundanceScheme scheme) throws SQLException {
        super(parent, modal);
        // With no database connection the query is skipped, the table is empty and the label reads
        // "0 analyst suite(s)".
        if (db.getDatabase() != null) {
            // Joins suite headers to wells on well_id, keeps those whose abnsch_id is the scheme's
            // ID, and orders by well name, then discipline, then suite number.
            String sql = "SELECT w.well_name, h.disc_id, h.analy_no FROM " + db.DBTableName("ANALY_HDR") + " h, "
                    + db.DBTableName("WELLS") + " w WHERE h.well_id=w.well_id AND h.abnsch_id=?"
                    + " ORDER BY w.well_name, h.disc_id, h.analy_no";
            // The statement and result set close through try-with-resources; an SQLException
            // leaves the constructor, so no dialog is created.
            try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
                ps.setInt(1, scheme.getAbnSchID());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // getInt gives 0 for a null suite number.
                        rows.add(new Object[]{rs.getString(1), rs.getString(2), rs.getInt(3)});
                    }
                }
            }
        }
        initComponents();
        setTitle("Wells using : " + scheme.getName());
        jLabelCount.setText(rows.size() + " analyst suite(s)");
        pack();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableUsage = new javax.swing.JTable(new AbstractTableModel() {
            private final String[] titles = {"Well", "Discipline", "Suite"};

            @Override
            public int getRowCount() {
                return rows.size();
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
                // The column index doubles as the index into the row array, so titles must keep
                // the query's column order.
                return rows.get(row)[column];
            }
        });
        jLabelCount = new javax.swing.JLabel();
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Clicking a header sorts the view only; the model's rows keep query order.
        jTableUsage.setAutoCreateRowSorter(true);
        jScrollPane1.setViewportView(jTableUsage);
        jButtonClose.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelCount)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonClose))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelCount).addComponent(jButtonClose))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableUsage;
    private javax.swing.JLabel jLabelCount;
    private javax.swing.JButton jButtonClose;
}
