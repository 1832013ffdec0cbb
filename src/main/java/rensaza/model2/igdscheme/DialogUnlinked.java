/*
 * Shows scheme intervals that have no link, so the user can either pick rows to hand back to the
 * caller or link one interval at a time to a scheme unit. OK copies the selected intervals into
 * the selection field and disposes; the caller reads that field after the dialog closes, and it
 * stays null on Cancel or window close. Link, also run by a double-click, asks for one unit
 * through a DialogList, may rename informal names, links through the scheme, drops the interval
 * from the list and commits. The table model holds the caller's list itself, so removals made here
 * show up in that list.
 */
package rensaza.model2.igdscheme;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.DialogList;
import rensaza.FrameRensaza;

import model3.IGDScheme;
import model3.IGDUnitBase;

import util.SB;
import util.SBException;
import util.exception.StackError;

class DialogUnlinked extends JDialog {
    /**
     * The model reports its column count from COL_TITLES, and setUpTable reads COL_TITLES and
     * COL_WIDTHS by the same index, so both arrays need one entry for every column.
     */
    private static final String[] COL_TITLES  = {"Informal name", "Occs.", "Exists in Scheme?"};
    private static final int[]    COL_WIDTHS = {90, 30, 40};

    /**
     * Read-only model over the unlinked intervals. The dialog reads its scheme for the name field
     * and for linking.
     */
    private static class UnlinkedTableModel extends AbstractTableModel {
        IGDScheme scheme                    = null;
        List<IGDScheme.UnlinkedInterval> data;
        
        static final int COL_NAME   = 0;
        static final int COL_OCCS   = 1;
        static final int COL_EXISTS = 2;
        
        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }
        
        @Override
        public int getRowCount() {
            // When no list has been given, the table is empty.
            if (data == null) return 0;
            return data.size();
        }
        
        @Override
        public Object getValueAt(int row, int col) {
            final IGDScheme.UnlinkedInterval item = data.get(row);
            switch(col) {
            case COL_NAME:
                return item.informalName;
            case COL_OCCS:
                return item.getOccs();
            case COL_EXISTS:
                // The Exists column holds "Yes" when the interval already has a matching unit ID
                // and is blank when it does not.
                return item.getMatchingUnitID() != null ? "Yes" : "";
            default:
                return "";
            }
        }
        
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_NAME:
                    return String.class;
                case COL_OCCS:
                    // Declaring Integer lets TableRowSorter sort occurrence counts as numbers, so
                    // 9 comes before 10, rather than as text.
                    return Integer.class;
                case COL_EXISTS:
                    return String.class;
                default:
                    return Object.class;
            }
        }
        
        void setUpTable(JTable table) {
            SB.setTableHeaderBold(table);
            final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            // The loop walks the header's column model, which the table builds from this model, so
            // i runs from 0 to 2 here.
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(COL_TITLES[i]);
                columnModel.getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
            }
            // Turning off header dragging keeps the columns in the positions set up above.
            table.getTableHeader().setReorderingAllowed(false);
        }
    }
    
    private final UnlinkedTableModel model  = new UnlinkedTableModel();
    
    /**
     * Null until OK succeeds with at least one row selected. It then holds the chosen intervals in
     * the order getSelectedRows returns them.
     */
    List<IGDScheme.UnlinkedInterval> selection = null;
    
    /** Creates new form DialogUnlinked */
    public DialogUnlinked(JDialog parent, boolean modal, IGDScheme scheme, List<IGDScheme.UnlinkedInterval> list) {
        super(parent, modal);
        // initComponents builds the table on the model field, which already exists because field
        // initialisers run before the constructor body. init must come after the data and scheme
        // are assigned, because it calls model.scheme.toString().
        initComponents();
        model.data      = list;
        model.scheme    = scheme;
        init();
    }
    
    private void init() {        
        setTitle("Unlinked Scheme Intervals");
        model.setUpTable(jTableUnlinked);
        jTextFieldScheme.setText(model.scheme.toString());
        // Once a sorter is set, view row numbers can differ from model row numbers, so the
        // handlers below convert each selected row before indexing model.data.
        jTableUnlinked.setRowSorter(new TableRowSorter<>(model));        
        new ColumnSortResetHandler(jTableUnlinked).attach();
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jTextFieldScheme = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableUnlinked = new javax.swing.JTable();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jButtonHelp = new javax.swing.JButton();
        jButtonLink = new javax.swing.JButton();

        // Closing the window disposes it without touching selection, which is the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(400, 250));
        jLabel1.setText("Unlinked units in scheme: ");

        jTextFieldScheme.setEditable(false);
        jTextFieldScheme.setBackground(new java.awt.Color(255, 255, 204));
        // This placeholder text is replaced with the scheme name in init.
        jTextFieldScheme.setText("jTextField1");

        jTableUnlinked.setModel(model);
        jTableUnlinked.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableUnlinkedMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableUnlinked);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel2.setText("Select the units below you want to add to the scheme:");

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonLink.setText("Link...");
        jButtonLink.setToolTipText("Link ALL instances of selected informal unit to scheme unit, either keeping or switching the informal term");
        jButtonLink.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLinkActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jTextFieldScheme, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(jButtonOK, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonHelp, 0, 0, Short.MAX_VALUE)
                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jButtonLink))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(12, 12, 12)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonLink)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 95, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .add(9, 9, 9)
                        .add(jButtonCancel))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents
    
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed
    
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // With nothing selected, OK explains what to do and leaves the dialog open, so selection
        // stays null.
        if (jTableUnlinked.getSelectedRowCount() <= 0) {
            JOptionPane.showMessageDialog(this, 
                        "Select one or more rows to add to scheme, or Cancel to close without selecting.",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;                        
        }
        // Each successful OK builds a new list. Each view row is mapped to its model row, so with
        // the table sorted the intervals returned are the ones the user actually saw selected.
        selection = new LinkedList<IGDScheme.UnlinkedInterval>();
        int[] rows = jTableUnlinked.getSelectedRows();
        for (int row : rows) {
            selection.add(model.data.get(jTableUnlinked.convertRowIndexToModel(row)));
        }
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed
    
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogigdscheme.html#dialogunlinked");        
    }//GEN-LAST:event_jButtonHelpActionPerformed
    
    private void jButtonLinkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLinkActionPerformed
        // Linking works on exactly one interval, so zero rows or several rows both give the
        // warning and return.
        if (jTableUnlinked.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one term only",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            return;                        
        }
        final IGDScheme.UnlinkedInterval interval = model.data.get(jTableUnlinked.convertRowIndexToModel(jTableUnlinked.getSelectedRow()));
        final DialogList<IGDUnitBase> dialog = new DialogList<IGDUnitBase>(this, true, "Select Unit", null, model.scheme.getUnitBases(), true, false);
        dialog.setLocationRelativeTo(this);
        // If the interval already matches a scheme unit, that unit is looked up by the informal
        // name and preselected. On an SQLException the trace is printed and the chooser opens with
        // nothing preselected.
        if (interval.getMatchingUnitID() != null) {
            final LinkedList<IGDUnitBase> list = new LinkedList<IGDUnitBase>();
            try {
                list.add(model.scheme.findUnitBase(interval.informalName));
                dialog.setSelectedItems(list);
            }
            catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        dialog.setVisible(true);
        // A null selection from the chooser means no unit was picked, so nothing is linked.
        if (dialog.getSelection() != null) {
            final IGDUnitBase unit = dialog.getSelection();
            boolean updateInformal = false;
            // The rename question is asked only when the chosen unit's name differs from the
            // informal name. When the names match, the link is made with updateInformal left
            // false.
            if (!unit.getName().equals(interval.informalName)) {
                final String msg = "Do you want to update informal names of '" +
                            interval.informalName + "' to '" + unit.getName() +
                            "' as well as link to the unit?";
                final int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Closing the question box cancels the whole link. No links the unit but keeps the
                // informal name, and Yes also renames.
                if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;
                if (opt == JOptionPane.YES_OPTION) updateInformal = true;
            }
            try {
                // The interval leaves the table only after linkInformal succeeds, and the commit
                // comes last. If linking throws, the row stays and nothing is committed. If the
                // commit throws, the row is already gone from the table and from the caller's
                // list. Each error is shown and the dialog stays open.
                model.scheme.linkInformal(interval, unit, updateInformal);
                model.data.remove(interval);
                // The selection is cleared before the data-changed event, so no selection points
                // past the shortened list.
                jTableUnlinked.clearSelection();
                model.fireTableDataChanged();
                model.scheme.getDatabase().commit();
            }
            catch(SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, model.scheme.getDatabase());
            }
            catch(SBException sbe) {
                StackError.showStackError("Error", sbe);                
            }
            catch(RuntimeException re) {
                StackError.showStackError("", re);                
            }
        }        
    }//GEN-LAST:event_jButtonLinkActionPerformed
    
    private void jTableUnlinkedMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableUnlinkedMouseClicked
        // A double-click runs the Link action. Its handler never reads the event, so passing null
        // is enough, and the single-row check still applies.
        if (evt.getClickCount() > 1) {
            this.jButtonLinkActionPerformed(null);
        }
    }//GEN-LAST:event_jTableUnlinkedMouseClicked
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonLink;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableUnlinked;
    private javax.swing.JTextField jTextFieldScheme;
    // End of variables declaration//GEN-END:variables
    
}
