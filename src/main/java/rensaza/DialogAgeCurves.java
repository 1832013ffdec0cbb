/*
 * Shows the age curves stored in an SBdb as a sortable table and lets the user add curves from
 * files, edit one curve or delete selected curves. The constructor builds the Swing components,
 * then init loads the curve list into the nested table model, installs a row sorter and disables
 * the write buttons when the database is not writable. The Read, Delete and Edit handlers all work
 * on that model's ageCurves list. Read adds a curve to the database and reloads the list, Delete
 * removes curves from both the database and the list, and Edit changes one curve through a
 * separate dialog. Each database change is committed on success and rolled back on SQLException.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import model3.AgeCurve;
import model3.Lastval;
import model3.SBRestrictable;
import model3.SBdb;
import model3.TSCreatorReader;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogAgeCurves extends JDialog {

    /**
     * Used to load, add and delete curves, to check write permission and to look up the scheme
     * names shown in the table.
     */
    private final SBdb db;
    /**
     * Every handler reads and updates this model, so the table and the database operations see the
     * same list.
     */
    private final TableModelAgeCurves model;
    
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonRead;
    private JScrollPane jScrollPane1;
    private JTable jTableAgeCurves;
    
    /** Creates new form DialogAgeCurves */
    public DialogAgeCurves(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        // The model must exist before initComponents runs, because initComponents calls
        // jTableAgeCurves.setModel(model) with it.
        model = new TableModelAgeCurves(this.db);
        initComponents();
        init();
    }
    
    private void init() {
        setTitle("Age Curves");
        // Pressing Enter in the dialog activates Close.
        getRootPane().setDefaultButton(jButtonClose);
        // If loading fails, the error is shown and ageCurves stays null, so the table starts with
        // zero rows instead of failing.
        try {
            model.setAgeCurves();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading age curves", sql, db);
        }
        // setupTable reaches columns by position, so it has to run after the model is set on the
        // table and the columns exist.
        model.setupTable(jTableAgeCurves);
        // With sorting on, view row indexes differ from model indexes, so the handlers convert
        // each selection with convertRowIndexToModel.
        jTableAgeCurves.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableAgeCurves).attach(); 
        // Without write access only Read and Delete are disabled; Edit stays enabled.
        if (!SBRestrictable.canWrite(db)) {
            jButtonRead.setEnabled(false);
            jButtonDelete.setEnabled(false);
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableAgeCurves = new JTable();
        jButtonClose = new JButton();
        jButtonRead = new JButton();
        jButtonDelete = new JButton();
        jButtonEdit = new JButton();
        jButtonHelp = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(550, 200));
        jTableAgeCurves.setModel(model);
        // A double click on the table is turned into an edit by jTableAgeCurvesMouseClicked.
        jTableAgeCurves.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableAgeCurvesMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(jTableAgeCurves);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read...");
        jButtonRead.setToolTipText("Add new curve from file");
        jButtonRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected curve from database");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(jButtonDelete, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonRead, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonEdit, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonClose, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
                    .addComponent(jButtonHelp))
                .addContainerGap())
        );
        // Close and Help are kept at the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonHelp});
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonRead)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents
    //</editor-fold>
    
    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonReadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
        // The chooser starts at the path last saved under WINAGECURV, and its filter offers .csv
        // and .txt files.
        File file = FileChooserUtils.chooseReadableFile(this, new FileNameExtensionFilter("CSV/Timescale Creator Files", "csv", "txt"), new File(Lastval.tryGetString(db, "WINAGECURV")));
        if (file != null) {
            // The path is saved right after it is chosen, before parsing, so it is remembered even
            // if reading later fails or is cancelled.
            Lastval.tryPutString(db, "WINAGECURV", file.getPath());
            // decide between tsc and rensaza file type
            AgeCurve curve = null;

            // The extension picks the reader. A name ending in ".txt" in any case, such as
            // "Curve.TXT", goes through TSCreatorReader and its dialog. Any other name is treated
            // as CSV and read by the AgeCurve constructor.
            if (file.getName().toLowerCase().endsWith(".txt")) {
                TSCreatorReader tscReader;
                try {
                    tscReader = new TSCreatorReader(db, file.getPath());
                } catch (IOException | SBException ioe) {
                    // If the reader cannot be built, the handler returns before the database is
                    // touched.
                    StackError.showStackError("Error reading file", ioe);
                    return;
                }
                DialogTSCAgeCurveReader dialog = new DialogTSCAgeCurveReader(this, true, db, tscReader);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // The wait cursor set here is reset by the finally block of the database step
                // below. That step is reached because curve is non-null once the constructor
                // returns.
                if (dialog.isOK) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    curve = new AgeCurve(dialog.curve,
                            dialog.units,
                            dialog.colour,
                            dialog.style,
                            dialog.lineWidth,
                            dialog.schID);
                }

            } else {
                DialogAgeCurveReader dialog = new DialogAgeCurveReader(this, true, db, file.getPath());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.isOK()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        // This constructor reads the file. An IOException leaves curve null, so
                        // the handler returns at the null check, and the finally restores the
                        // cursor either way.
                        curve = new AgeCurve(file, dialog.title, dialog.units, dialog.colour, dialog.style, dialog.lineWidth, dialog.schID);
                    } catch (IOException ioe) {
                        StackError.showStackError("Error reading file", ioe);
                    } finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }

            // A null curve means the user cancelled a reader dialog or the CSV read failed.
            if (curve == null) {
                return;
            }
            // The curve is inserted and committed, then the list is reloaded from the database so
            // the new row shows what the database now holds.
            try {
                db.addAgeCurve(curve);
                db.commit();
                model.setAgeCurves();
                model.fireTableDataChanged();
            } catch (SQLException sql) {
                // The rollback undoes the uncommitted insert. A permission refusal only shows a
                // warning and does no rollback.
                db.doRollback();
                StackError.showStackError("SQL Error", sql);
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // getSelectedRow returns -1 when no row is selected.
        if (jTableAgeCurves.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No curves selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The wait cursor is set inside the try, so the finally restores it on every exit,
            // including the early return when the user declines.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int[] selection = jTableAgeCurves.getSelectedRows();
            LinkedList<AgeCurve> toDelete = new LinkedList<>();
            // Selected view rows are turned into model rows and their AgeCurve objects are
            // collected first, so removing items from the list later cannot shift the indexes used
            // here.
            for (int i = 0; i < selection.length; i++) {
                toDelete.add(model.ageCurves.get(jTableAgeCurves.convertRowIndexToModel(selection[i])));
            }
            // The wording follows the count: one selected row asks about "this curve", two or more
            // about "these curves".
            int opt = JOptionPane.showConfirmDialog(this, "Really delete " + ((toDelete.size() == 1) ? "this curve?" : "these curves?"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
            Iterator<AgeCurve> it = toDelete.iterator();
            while (it.hasNext()) {
                AgeCurve ageCurve = it.next();
                // Each curve is deleted from the database by its curve ID and removed from the
                // in-memory list by object identity, so the table updates without a reload. One
                // commit follows the whole loop.
                db.deleteAgeCurve(ageCurve.getCurveID());
                model.ageCurves.remove(ageCurve);
            }
            db.commit();
            model.fireTableDataChanged();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            db.doRollback();
            StackError.showStackError("SQL Error", sql);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed
    
    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        if (jTableAgeCurves.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No curve selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Editing needs exactly one selected row.
        if (jTableAgeCurves.getSelectedRowCount() > 1) {
            JOptionPane.showMessageDialog(this, "Select one curve to edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The view row is converted to a model row, and the AgeCurve passed to the dialog is the
        // object held in the model's list.
        AgeCurve curve = model.ageCurves.get(jTableAgeCurves.convertRowIndexToModel(jTableAgeCurves.getSelectedRow()));
        DialogAgeCurve dialog = new DialogAgeCurve(this, true, curve, db);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // On OK the table only redraws from the model's list; nothing is reloaded from the
        // database here.
        if (dialog.isOK()) {
            model.fireTableDataChanged();
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jTableAgeCurvesMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableAgeCurvesMouseClicked
        // Two or more clicks open the editor for the selected row. Passing null is fine because
        // the edit handler never reads its event argument.
        if (evt.getClickCount() > 1) {
            jButtonEditActionPerformed(null);
        }
    }//GEN-LAST:event_jTableAgeCurvesMouseClicked

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page with this name through HelpUtils.
        HelpUtils.openHelp("howtoaddagecurves.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
    
    /**
     * Read-only table model over a list of AgeCurve objects loaded from the database, with one
     * column per entry in titles.
     */
    private static class TableModelAgeCurves extends  AbstractTableModel {
        
        /**
         * Null until setAgeCurves succeeds. Each reload replaces the whole list, and Delete
         * removes entries from it in place.
         */
        List<AgeCurve> ageCurves;
        /**
         * Used here only to turn a curve's scheme ID into the text shown in the Scheme column.
         */
        SBdb db;
        
        /**
         * The length of titles sets the column count. setupTable reads widths by the same index,
         * one entry per title.
         */
        static String[] titles = {"Title","Units","Youngest","Oldest","Scheme"};
        static int[] widths = {60,20,20,20,60,60};
        // column no's
        static final int COL_TITLE = 0;
        static final int COL_UNITS = 1;
        static final int COL_YOUNG = 2;
        static final int COL_OLD = 3;
        static final int COL_SCHEME = 4;

        TableModelAgeCurves(SBdb db) {
            this.db = db;
        }
        
        @Override
        public int getColumnCount() {
            return titles.length;
        }
        
        @Override
        public int getRowCount() {
            // A null list, before a load or after a failed load, reports an empty table.
            if (ageCurves == null) {
                return 0;
            }
            else {
                return ageCurves.size();
            }
        }
        
        @Override
        public Object getValueAt(int row, int col) {
            AgeCurve ageCurve = ageCurves.get(row);
            switch (col) {
                case COL_TITLE:
                    return ageCurve.getTitle();
                case COL_UNITS:
                    return ageCurve.getUnits();
                case COL_YOUNG:
                    // A missing bound shows as an empty cell. A present one is formatted by
                    // SB.floatString with 3 as its second argument.
                    if (ageCurve.getYoungest() == null) {
                        return "";
                    }
                    else {
                        return SB.floatString(ageCurve.getYoungest(),3);
                    }
                case COL_OLD:
                    if (ageCurve.getOldest() == null) {
                        return "";
                    }
                    else {
                        return SB.floatString(ageCurve.getOldest(),3);
                    }
                case COL_SCHEME:
                    // The scheme is looked up in the database each time this cell is read. If the
                    // lookup throws, the error is printed and control falls through to default, so
                    // the cell shows "".
                    try {
                        return db.getIGDScheme(ageCurve.getSchID()).toString();
                    } catch (Exception e) {
                        System.out.println("Error getting IGD scheme: " + e);
                        e.printStackTrace();
                    }
                default:
                    return "";
            }
        }
        
        @Override
        public void setValueAt(Object obj, int row, int col) {
            // Does nothing. AbstractTableModel's isCellEditable returns false, so JTable does not
            // start cell edits that would call this.
            switch (col) {
                default:
            }
        }
        
        @Override
        public Class getColumnClass(int c) {
            // Every column reports String.class.
            switch (c) {
                default:
                    return String.class;
            }
        }
        
        /**
         * Replaces the list with a fresh result from db.getAgeCurves. Callers fire
         * fireTableDataChanged themselves afterwards, as the Read handler does.
         */
        void setAgeCurves() throws SQLException {
            ageCurves = db.getAgeCurves();
        }
        
        /**
         * Makes the header bold through SB, then sets each column's title and preferred width by
         * position.
         */
        void setupTable(JTable jTable) {
            SB.setTableHeaderBold(jTable);
            for (int i = 0; i < titles.length; i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(titles[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
            }
        }
        
    }
    
}
