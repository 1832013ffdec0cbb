/*
 * Shows every lithology of the database in an editable table and saves the changed ones when OK is
 * pressed. The constructor builds the form, then init installs renderers, a row sorter and the row
 * list taken from db.getLithdesc().getBase(). Cell edits are written straight into the Lithology
 * objects of that list through TableModelLithdesc.setValueAt. On OK, the list is checked for
 * repeated positive sort orders, each entry that differs from the one stored in the database is
 * copied with update, and one commit is made. Cancel and the window close button only dispose the
 * dialog and make no commit.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lithdesc;
import model3.Lithology;
import model3.SBRestrictable;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Dialogue for editing lithology descriptions
 */
public class DialogLithdesc extends JDialog {

    /**
     * Adapts the lithology list to a JTable; each row is one Lithology and each column is one of
     * the COL_ constants below.
     */
    private static class TableModelLithdesc extends AbstractTableModel {

        /**
         * These indices must match the positions in COL_TITLES and COL_WIDTHS, because setupTable
         * pairs them by index.
         */
        static final int COL_CODE = 0;
        static final int COL_DESC = 1;
        static final int COL_ABBR = 2;
        static final int COL_PATTERN = 3;
        static final int COL_COLOUR = 4;
        static final int COL_GRAINSIZE = 5;
        static final int COL_SORT = 6;
        Lithdesc lithdesc;
        /**
         * Null until init assigns it, and getRowCount reports 0 rows while it is null.
         */
        List<Lithology> list;

        @Override
        public int getRowCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A null entry in the list is shown as an empty string in every column.
            Lithology lith = list.get(rowIndex);
            if (lith == null) {
                return "";
            }
            try {
		switch (columnIndex) {
		case COL_DESC:      return lith.getDescr();
		case COL_ABBR:      return lith.getAbr();
		// The whole Lithology is returned so that the LithologyCellRenderer set up in setupTable
		// can draw its pattern.
		case COL_PATTERN:   return lith;
		case COL_COLOUR:    return lith.getBackColour();
		// The numeric ID is turned into a string to match the String class that getColumnClass
		// reports for this column.
		case COL_CODE:      return "" + lith.getLithID();
		case COL_GRAINSIZE: return lith.getGrainSize();
		case COL_SORT:      return lith.getSortOrder();
                }
            } catch (Exception ex) {
                // Any getter failure is printed and its message is shown in the cell in place of
                // the value.
                ex.printStackTrace();
                return ex.getMessage();
            }
            return "";
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            try {
                Lithology lith = list.get(rowIndex);
                if (lith == null) {
                    return;
                }
                // Code and Pattern have no case here, which matches isCellEditable returning false
                // for them.
                switch (columnIndex) {
                case COL_DESC:
                    lith.setDescr(aValue.toString());
                    break;
                case COL_ABBR:
                    lith.setAbr(aValue.toString());
                    break;
                case COL_COLOUR:
                    lith.setBackColour((Color) aValue);
                    break;
                case COL_GRAINSIZE:
                    // A typed value such as "0.25" becomes 0.25f. Text that is not a number throws
                    // NumberFormatException, which the catch below prints, and the old value stays
                    // unchanged.
                    lith.setGrainSize(Float.parseFloat(aValue.toString()));
                    break;
                case COL_SORT:
                    lith.setSortOrder(Integer.parseInt(aValue.toString()));
                    break;
                }
            } catch (Exception ex) {
                // Failed edits are printed only. The table keeps showing the stored value and no
                // error reaches the user.
                ex.printStackTrace();
            }
        }

        /**
         * JTable uses these classes to pick its default renderers and editors, so the Grain Size
         * and Sort order columns get numeric editors.
         */
        @Override
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case COL_DESC:      return String.class;
            case COL_ABBR:      return String.class;
            case COL_PATTERN:   return Lithology.class;
            case COL_COLOUR:    return Color.class;
            case COL_CODE:      return String.class;
            case COL_GRAINSIZE: return Float.class;
            case COL_SORT:      return Integer.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case COL_DESC:      return true;
            case COL_ABBR:      return true;
            case COL_PATTERN:   return false;
            case COL_COLOUR:    return true;
            case COL_CODE:      return false;
            case COL_GRAINSIZE: return true;
            case COL_SORT:      return true;
            }
            return false;
        }

        /**
         * Must run after the model is installed on the table, since the columns it adjusts are
         * created from the model. Titles are set on the headers directly because the model keeps
         * AbstractTableModel's default column names.
         */
        void setupTable(JTable t) {
            SB.setTableHeaderBold(t);
            for (int x = 0; x < getColumnCount(); x++) {
                t.getColumnModel().getColumn(x).setHeaderValue(COL_TITLES[x]);
                t.getColumnModel().getColumn(x).setPreferredWidth(COL_WIDTHS[x]);
            }
            t.getColumnModel().getColumn(COL_PATTERN).setCellRenderer(new LithologyCellRenderer());
            t.getColumnModel().getColumn(COL_COLOUR).setCellRenderer(new ColourButtonRenderer(false));
            t.getColumnModel().getColumn(COL_COLOUR).setCellEditor(new ColourChooserEditor());
        }
    }
    /**
     * The length of COL_TITLES sets the column count, so COL_WIDTHS must have the same number of
     * entries.
     */
    static final String[] COL_TITLES = new String[]{
        "Code", "Description", "Abr.", "Pattern", "Colour", "Grain Size", "Sort order"};
    static final int[] COL_WIDTHS = new int[]{
        30, 60, 30, 40, 10, 30, 30};
    private final TableModelLithdesc model = new TableModelLithdesc();
    private final SBdb db;

    public DialogLithdesc(java.awt.Frame parent, boolean modal, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        initComponents();
        // The field must be assigned before init, which reads db. initComponents runs before this
        // and uses only the model.
        this.db = db;
        init();
    }

    private void init() throws SQLException, SBException {
        setTitle("Lithologies");
        model.setupTable(jTable1);
        // Makes a cell edit that is still in progress end when focus leaves the table, for example
        // when OK is clicked, so the value reaches setValueAt before the save loop reads the list.
        jTable1.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        jTable1.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTable1).attach();
        model.lithdesc = db.getLithdesc();
        // The rows are the same list objects that setValueAt changes, so edits exist only in
        // memory until OK writes them back.
        model.list = db.getLithdesc().getBase();

        // Without write permission, OK is disabled with the reason shown as its tooltip, and Enter
        // triggers Cancel.
        if (!SBRestrictable.canWrite(db)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new util.table.SbugsTable();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();

        // Closing the window acts the same as Cancel: it disposes the dialog without a commit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(400, 400));

        jTable1.setModel(model);
        jScrollPane1.setViewportView(jTable1);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout =
                new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jScrollPane1,
                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jButtonCancel).add(jButtonHelp).add(jButtonOK)).addContainerGap()));

        layout.linkSize(new java.awt.Component[]{jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(layout.createSequentialGroup().add(jButtonOK).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jButtonHelp).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jButtonCancel)).add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)).addContainerGap()));

        pack();
    }// </editor-fold>

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        HelpUtils.openHelp("dialoglithdesc.html");
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Validates, writes back the changed lithologies, then commits once. Any listed exception
     * shows an error and leaves the dialog open.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        try {

            // Avoid saving duplicate sort order entries
            HashSet<Integer> sorts = new HashSet<Integer>();
            for (Lithology l : model.list) {
                // A sort order of 0 or less counts as unset and may repeat. HashSet.add returns
                // false on a second occurrence, so orders 1, 2, 0, 0 pass but 1, 2, 2 stop the
                // save before anything is written.
                if (l.getSortOrder() > 0 && !sorts.add(l.getSortOrder())) {
                    JOptionPane.showMessageDialog(this, "List contains duplicate sort order entries", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }

            // Write back only the lithologies that differ from the stored ones
            for (Lithology l : model.list) {
                // Looks up the stored lithology with the same ID. Entries with no stored match are
                // skipped.
                Lithology dbLithName = db.getLithdesc().getLithology(l.getLithID());
                // Grain size is compared with a 0.0001 tolerance because it is a float. The
                // abbreviation is compared only when the edited one is non-null. Description and
                // colour call equals on the edited values, so those values must be non-null.
                if (dbLithName != null && (Math.abs(l.getGrainSize() - dbLithName.getGrainSize()) > 0.0001
                        || l.getSortOrder() != dbLithName.getSortOrder() || !l.getDescr().equals(dbLithName.getDescr()) || ((l.getAbr() != null) && !l.getAbr().equals(dbLithName.getAbr())) || !l.getBackColour().equals(dbLithName.getBackColour()))) {
                    dbLithName.update(l);
                }
            }
            // Runs only after every changed entry is updated, so the whole save goes through in
            // one commit.
            db.commit();
            dispose();
        } catch (SQLException | SBException | SBPermissionException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    // End of variables declaration
}
