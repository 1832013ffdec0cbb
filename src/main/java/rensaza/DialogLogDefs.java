/*
 * Lists the wireline log definitions of the database in a read-only, sortable table and lets the
 * user add, edit or delete them. init loads every definition sorted by abbreviation into the
 * model's array. Add and Edit open a modal DialogLogDef and, if it reports OK, reload or repaint
 * the table. Delete skips definitions that already have imported curves, asks for confirmation,
 * removes the rest and commits, and rolls back on SQL or SB errors. The model's logDefs array is
 * the shared state: each handler reads from it or replaces it, then fires a data change so the
 * table redraws.
 */
package rensaza;

import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColourRenderer;

import model3.LogDef;
import model3.SBRestrictable;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogLogDefs extends javax.swing.JDialog {

    /**
     * Exposes the logDefs array as rows. No cell is editable, so all changes go through
     * DialogLogDef.
     */
    private static class TableModelLogdef extends AbstractTableModel {

        /**
         * Null until init fills it, and getRowCount and getValueAt return 0 rows and empty text
         * while it is null.
         */
        LogDef[] logDefs = null;
        /**
         * The length of colTitle sets the column count. colWidth and the case numbers in
         * getValueAt and getColumnClass must keep the same index order.
         */
        static String[] colTitle = new String[]{
            "Abr", "Title", "Units", "Minval", "Maxval", "Log scale?", "Background", "Line Colour", "Trace style", "Pen Style", "Pen width", "Wrap"
        };
        static int[] colWidth = new int[]{
            10, 50, 30, 20, 20, 15, 10, 10, 20, 20, 20, 10
        };

        @Override
        public int getColumnCount() {
            return colTitle.length;
        }

        @Override
        public int getRowCount() {
            if (logDefs == null) {
                return 0;
            }
            return logDefs.length;

        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (logDefs == null) {
                return "";
            }
            LogDef l = logDefs[rowIndex];
            switch (columnIndex) {
            case 0:
                // The Abr column shows the definition's toString value.
                return l.toString();
            case 1:
                return l.getTitle();
            case 2:
                return l.getUnits();
            case 3:
                return l.getMinval();
            case 4:
                return l.getMaxval();
            case 5:
                // Reported as Boolean, so JTable draws this column and Wrap as check boxes.
                return l.isAsLog();
            case 6:
                return l.getBackColour();
            case 7:
                return l.getLineColour();
            case 8:
                // The stored trace style is an index into LogDef.traceStyles, so style 1 shows
                // traceStyles[1]. An index outside the array throws, and this method does not
                // catch it.
                return LogDef.traceStyles[l.getTraceStyle()];
            case 9:
                // The pen style is looked up the same way, in LogDef.penStyles.
                return LogDef.penStyles[l.getPenStyle()];
            case 10:
                return l.getPenWidth();
            case 11:
                return l.getWrapTrace();
            }
            return "";
        }

        /**
         * Colour columns 6 and 7 report Color.class, so the ColourRenderer that setupTable
         * registers for that class draws both of them.
         */
        @Override
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0:
            case 1:
            case 2:
                return String.class;
            case 3:
            case 4:
            case 10:
                return Float.class;
            case 5:
            case 11:
                return Boolean.class;
            case 6:
                return Color.class;
            case 7:
                return Color.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            }
            return Object.class;
        }

        /**
         * Every cell returns false, so a double-click is handled by the mouse listener that opens
         * the edit dialog instead of by a cell editor.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            default:
                return false;
            }
        }

        /**
         * Needs the model already installed on the table, since the columns it changes come from
         * the model. Header titles are set directly on the columns.
         */
        public void setupTable(JTable jTableLogdef) {
            SB.setTableHeaderBold(jTableLogdef);
            for (int x = 0; x < colTitle.length; x++) {
                jTableLogdef.getColumnModel().getColumn(x).setHeaderValue(colTitle[x]);
                jTableLogdef.getColumnModel().getColumn(x).setPreferredWidth(colWidth[x]);
            }
            jTableLogdef.setDefaultRenderer(Color.class, new ColourRenderer(false));
        }
    }
    private final TableModelLogdef model = new TableModelLogdef();
    private final SBdb db;

    /**
     * Creates new form DialogLogDefs
     */
    public DialogLogDefs(java.awt.Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        initComponents();
        // db must be set before init, which loads from it. initComponents only installs the model.
        this.db = db;
        init();
    }

    /**
     * Creates new form DialogLogDefs
     */
    public DialogLogDefs(javax.swing.JDialog parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        initComponents();
        this.db = db;
        init();
    }

    private void init() throws SQLException {
        setTitle("Wireline Log Header Defaults");
        model.setupTable(jTableLogdef);
        // Abbreviations are sorted in natural String order, and each one is then looked up, so the
        // array starts in that order. For example, GR, CALI, DT loads as CALI, DT, GR.
        List<String> abrs = db.getLogDefAbrs();
        Collections.sort(abrs);
        model.logDefs = new LogDef[abrs.size()];
        int x = 0;
        for (String s : abrs) {
            model.logDefs[x++] = db.getLogDef(s);
        }
        // The sorter is added after the array is filled and can reorder the view. Handlers must
        // therefore convert view rows to model indices.
        jTableLogdef.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableLogdef).attach();
        model.fireTableDataChanged();
        // Only Delete is disabled without write permission. Add and Edit stay enabled.
        if (!SBRestrictable.canWrite(db)) {
            jButtonDelete.setEnabled(false);
        }

        // Enter closes the dialog.
        getRootPane().setDefaultButton(jButtonClose);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents()
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableLogdef = new javax.swing.JTable();
        jButtonAdd = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(600, 250));

        jTableLogdef.setModel(model);
        // Double-clicks on a row are sent to the Edit handler in jTableLogdefMouseClicked.
        jTableLogdef.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                jTableLogdefMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableLogdef);

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonHelpActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEdit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonHelp, 0, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 197, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Opens DialogLogDef with a null definition for a new entry. The dialog is modal, so
     * setVisible blocks until it closes.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        DialogLogDef dialogLogdef = new DialogLogDef(this, true, null, db);
        dialogLogdef.setLocationRelativeTo(this);
        dialogLogdef.setVisible(true);
        if (dialogLogdef.isOK()) {
            // Reloads the array so that the new definition gets a row.
            refreshModel();
            model.fireTableDataChanged();
        }
    }

    /**
     * Rebuilds logDefs from db.getLogDefs() in the order that collection yields, without the
     * abbreviation sort that init applies. On SQLException the trace is printed and the old array
     * stays in place.
     */
    private void refreshModel() {
        try {
            Object[] objs = db.getLogDefs().toArray();
            model.logDefs = new LogDef[objs.length];
            for (int x = 0; x < objs.length; x++) {
                model.logDefs[x] = (LogDef) objs[x];
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
        // Editing needs exactly one selected row. None or several rows only show a message.
        int[] rows = jTableLogdef.getSelectedRows();
        if (rows.length != 1) {
            JOptionPane.showMessageDialog(this, "Select one row to Edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Converts the view row to a model index because the sorter can reorder rows. For example,
        // after a descending sort, view row 0 may be the last model row.
        int irow = jTableLogdef.convertRowIndexToModel(rows[0]);
        LogDef logdef = model.logDefs[irow];

        DialogLogDef d = new DialogLogDef(this, true, logdef, db);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        // Only repaints here. Unlike Add, the array is not rebuilt.
        if (d.isOK()) {
            model.fireTableDataChanged();
        }

    }

    /**
     * Deletes the selected definitions that have no imported curves, after confirmation, in a
     * single commit.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {

        int[] rows = jTableLogdef.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "Select row(s) to delete", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        LinkedList<LogDef> toDelete = new LinkedList<LogDef>();

        try {

            // Each selected row is mapped to its model entry. A definition with curves triggers
            // its own warning and is left out. Selecting three rows where one has curves gives one
            // warning, then the prompt "these 2 entries?".
            for (int irow = 0; irow < rows.length; irow++) {
                LogDef lr = model.logDefs[jTableLogdef.convertRowIndexToModel(rows[irow])];
                if (lr.hasCurves()) {
                    JOptionPane.showMessageDialog(this, "You cannot delete the definition of: " + lr.getAbr() + " because there are imported well curves based on this definition.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    continue;
                }
                toDelete.add(lr);
            }

            // If every selected definition had curves, nothing is asked or deleted.
            if (toDelete.isEmpty()) {
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Really delete " + (toDelete.size() == 1 ? "this entry?" : "these " + toDelete.size() + " entries?"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }

            // All deletions are made before one commit, so an SQL or SB error rolls back the whole
            // batch. A permission error only shows its message.
            for (LogDef l : toDelete) {
                db.deleteLogdef(l);
            }
            db.commit();
            refreshModel();
            // The selection is cleared because, after rows are removed, the old selected indices
            // could point at different definitions.
            jTableLogdef.clearSelection();
            model.fireTableDataChanged();
        } catch (SBPermissionException sbe) {
            JOptionPane.showMessageDialog(this, sbe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            sbe.printStackTrace();
        } catch (SQLException sqle) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sqle, db);
        } catch (SBException sq) {
            db.doRollback();
            StackError.showStackError("Error", sq);
        } catch (RuntimeException sq) {
            StackError.showStackError("", sq);
        }

    }

    private void jTableLogdefMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            // Passing null is fine because the Edit handler never reads its event.
            jButtonEditActionPerformed(null);
        }
    }

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        FrameRensaza.openHelp("howtowireline.html");
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableLogdef;
    // End of variables declaration
}
