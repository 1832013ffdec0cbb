/*
 * Modal dialog listing slide-store rows as slide and taxon pairs, either all rows or only those
 * with one spec_id. load queries the SLIDESTORE table, ordered by slide_id, into the shared rows
 * list. It then swaps each spec_id for the taxon's name and tells the anonymous table model, which
 * reads rows directly, to refresh. initComponents must run before load, because load writes to the
 * count label and the table's model.
 */
package rensaza.slidestore;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.SBdb;
import model3.Taxon;
import model3.exception.SuppressedSQLException;

/**
 * Lists the specimens kept in the slide store (SLIDESTORE): every specimen, or those of one taxon.
 */
public class DialogCabinet extends JDialog {

    private final SBdb sbdb;
    /**
     * Each row is {Integer slide id, taxon}; the second entry starts as the Integer spec_id and
     * load replaces it with a String. This list is the table's only data.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /**
     * Lists every specimen in the slide store.
     */
    public DialogCabinet(Frame parent, SBdb sbdb) {
        super(parent, true);
        this.sbdb = sbdb;
        initComponents();
        try {
            // Null adds no WHERE clause, so every row is loaded. This constructor declares no
            // SQLException, so a failure is rethrown as an unchecked SuppressedSQLException
            // without rollback.
            load(null);
        } catch (SQLException sql) {
            throw SuppressedSQLException.withoutRollback(sql);
        }
        setTitle("Slide Store");
    }

    /**
     * Lists the specimens of one taxon.
     */
    public DialogCabinet(Frame parent, SBdb sbdb, int specID) throws SQLException {
        super(parent, true);
        this.sbdb = sbdb;
        initComponents();
        // Here an error reaches the caller as SQLException; the title falls back to the number
        // when no taxon is found, e.g. "Slide Store : 42".
        load(specID);
        Taxon taxon = sbdb.getTaxon(specID);
        setTitle("Slide Store : " + (taxon != null ? taxon.toString() : Integer.toString(specID)));
    }

    private void load(Integer specID) throws SQLException {
        // Only the spec_id value is bound as a parameter; the table name comes from DBTableName.
        String sql = "SELECT slide_id, spec_id FROM " + sbdb.DBTableName("SLIDESTORE")
                + (specID != null ? " WHERE spec_id=?" : "") + " ORDER BY slide_id";
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement(sql)) {
            // The parameter is bound only when the WHERE clause, and with it the placeholder, was
            // added.
            if (specID != null)
                ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns 1 and 2 are slide_id and spec_id, boxed as Integer; getInt gives 0
                    // for an SQL NULL.
                    rows.add(new Object[]{rs.getInt(1), rs.getInt(2)});
                }
            }
        }
        // taxon names after the result set is closed
        for (Object[] row : rows) {
            // row[1] is still the Integer spec_id here and becomes a String below, so load runs
            // once per dialog; a second pass would fail this cast.
            Taxon taxon = sbdb.getTaxon((Integer) row[1]);
            // A spec_id with no taxon is shown as its number in text.
            row[1] = taxon != null ? taxon.toString() : row[1].toString();
        }
        // Counts every loaded row, e.g. "12 specimen(s)".
        jLabelCount.setText(rows.size() + " specimen(s)");
        ((AbstractTableModel) jTableSlides.getModel()).fireTableDataChanged();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        // The model holds no data of its own: row count and cells come from rows, with column 0
        // the slide and column 1 the taxon text.
        jTableSlides = new javax.swing.JTable(new AbstractTableModel() {
            private final String[] titles = {"Slide", "Taxon"};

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
                return rows.get(row)[column];
            }
        });
        jLabelCount = new javax.swing.JLabel();
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableSlides);
        // Close disposes the dialog, just like closing the window.
        jButtonClose.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelCount)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonClose))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelCount)
                .addComponent(jButtonClose))
        );
        pack();
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableSlides;
    private javax.swing.JLabel jLabelCount;
    private javax.swing.JButton jButtonClose;
}
