/*
 * Swing dialog that shows one table row per numeric-code dictionary in the database, with this
 * taxon's code in each, and lets the user edit codes and add or delete dictionaries. The
 * constructor builds the widgets, binding the table to the model field, then stores the taxon and
 * db, then fills the rows and enables buttons by write permission. Adding or deleting a dictionary
 * writes and commits to the database at once. Code edits stay in the row objects until OK, which
 * stores every row's code and commits them together, or rolls back.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class DialogTaxonCode extends javax.swing.JDialog
{

    // One table row: a dictionary and the taxon's code in it
    private static class RowItem
    {
        /**
         * Dictionary id taken from the key of getSIPMDicts; it is the id passed to getSipmCode,
         * storeSipmCode, getSipmDictEntryCount and deleteSipmDict.
         */
        int ccode;
        String dictionary;
        /**
         * Integer rather than int so a row can hold no code; rows created by the Add button keep
         * the default null.
         */
        Integer code;
    }

    /**
     * Parallel to columnWidths and indexed by column: getColumnCount returns this length and init
     * reads columnWidths at the same indices, so both arrays must be the same length.
     */
    static String[] columnHeaders =
    {
        "Dictionary", "Numeric Code"
    };
    static int[] columnWidths =
    {
        100, 100
    };
    private final Taxon taxon;
    private final SBdb db;
    
    //
    // TableModel for display and edit of taxon values
    //
    private class TableModelTaxonCode extends AbstractTableModel
    {
        /**
         * These indices must match the order of columnHeaders.
         */
        static final int COL_DICT = 0;
        static final int COL_CODE = 1;

        /**
         * Row order is the iteration order of the dictionary map, with added dictionaries
         * appended. Delete indexes this list with the table's selected row, so the table must show
         * rows in list order, with no sorting or filtering.
         */
        List<RowItem> rows = new LinkedList<RowItem>();

        @Override
		public int getColumnCount()
        {
            return DialogTaxonCode.columnHeaders.length;
        }

        @Override
		public int getRowCount()
        {
            if (rows == null)
                return (0);
            return (rows.size());
        }

        @Override
		public Object getValueAt(int row, int col)
        {
            if (rows == null)
                return ("");

            // A row index outside the list is shown as the exception's message in the cell instead
            // of being thrown to the table.
            try
            {
                switch (col)
                {
                    case COL_DICT:
                        return (rows.get(row).dictionary);
                    case COL_CODE:
                        return (rows.get(row).code);
                }
            }
            catch (Exception e)
            {
                return (e.getMessage());
            }

            return ("");
        }

        @Override
		public void setValueAt(Object o, int row, int col)
        {
            try
            {
                // The dictionary name cannot be changed here; a null from the editor clears the
                // code, and the Integer cast relies on getColumnClass making the table's editor
                // return Integer. Any exception is printed and the edit is dropped.
                switch (col)
                {
                    case COL_DICT:
                        return;

                    case COL_CODE:
                        if (o == null)
                            rows.get(row).code = null;
                        else
                            rows.get(row).code = (Integer) o;
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
		public Class getColumnClass(int col)
        {
            switch (col)
            {
                case COL_CODE:
                    return Integer.class;
                default:
                    return String.class;
            }
        }

        @Override
		public boolean isCellEditable(int r, int col)
        {
            switch (col)
            {
                case COL_DICT:
                    return (false);
                case COL_CODE:
                    return (true);
            }
            return (false);
        }
    }
    /**
     * Created at field initialization, which runs before the constructor body, so initComponents
     * can already hand it to the table.
     */
    private final TableModelTaxonCode model = new TableModelTaxonCode();

    public DialogTaxonCode(java.awt.Frame parent, boolean modal, SBdb db,
            Taxon taxon) throws SQLException
    {
        super(parent, modal);

        // initComponents must come first because init uses the table and buttons; taxon and db are
        // assigned before init because init reads both.
        initComponents();

        this.taxon = taxon;
        this.db = db;

        init();
    }

    private void init() throws SQLException
    {

        setTitle("Numeric Codes : " + taxon.toString(false));

        SB.setTableHeaderBold(jTableCode);
        for (int i = 0; i < DialogTaxonCode.columnHeaders.length; i++)
        {
            jTableCode.getColumnModel().getColumn(i).setHeaderValue(DialogTaxonCode.columnHeaders[i]);
            jTableCode.getColumnModel().getColumn(i).setPreferredWidth(DialogTaxonCode.columnWidths[i]);
        }
        // Single selection matches Delete, which still checks that exactly one row is selected.
        jTableCode.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // Fill the table rows with one row for each dictionary
        HashMap<Integer, String> dicts = db.getSIPMDicts();
        // A HashMap gives no defined order, so rows follow the map's iteration order rather than
        // dictionary name or id.
        Set<Map.Entry<Integer, String>> set = dicts.entrySet();
        for (Map.Entry<Integer, String> entry : set)
        {
            RowItem row = new RowItem();
            row.ccode = entry.getKey();
            row.dictionary = entry.getValue();
            // Each row starts with the code the taxon already has for that dictionary id.
            row.code = taxon.getSipmCode(row.ccode);
            model.rows.add(row);
        }

        // The rows were added straight to the list, so the table is told once after the whole
        // fill.
        model.fireTableDataChanged();

        // Without write permission, Add, Delete and OK are disabled and OK's tooltip gives the
        // reason. With permission, Cancel is the default button, so Enter closes without saving.
        if (!SBRestrictable.canWrite(db))
        {
            jButtonAddDict.setEnabled(false);
            jButtonDeleteDict.setEnabled(false);
            jButtonOK.setEnabled(false);
            getRootPane().setDefaultButton(jButtonOK);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
        }
        else
        {
            getRootPane().setDefaultButton(jButtonCancel);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCode = new javax.swing.JTable();
        jButtonAddDict = new javax.swing.JButton();
        jButtonDeleteDict = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();

        // Closing the window only disposes it, the same as Cancel, so unsaved code edits are
        // discarded.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(350, 200));

        jTableCode.setModel(model);
        jScrollPane1.setViewportView(jTableCode);

        jButtonAddDict.setText("Add dictionary...");
        jButtonAddDict.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonAddDictActionPerformed(evt);
            }
        });

        jButtonDeleteDict.setText("Delete dictionary...");
        jButtonDeleteDict.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonDeleteDict.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonDeleteDictActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonOKActionPerformed(evt);
            }
        });

        // The table fills the left and stretches; the buttons are stacked on the right at one
        // shared width, with a stretchable gap above OK.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jButtonAddDict, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDeleteDict, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddDict)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDeleteDict)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
    {//GEN-HEADEREND:event_jButtonCancelActionPerformed
        // Only code edits are discarded; dictionaries added or deleted in this dialog are already
        // committed.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonHelpActionPerformed
    {//GEN-HEADEREND:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogtaxoncode.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonAddDictActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddDictActionPerformed
    {//GEN-HEADEREND:event_jButtonAddDictActionPerformed
        // Add a new dictionary and row
        String name = JOptionPane.showInputDialog(this,
                "Name of new Dictionary: ");

        // A null name means the input dialog was cancelled; an empty name is ignored as well.
        if ((name == null) || (name.length() == 0))
            return;

        // Check for unique name
        for (RowItem row : model.rows)
            if (row.dictionary.equalsIgnoreCase(name))
            {
                JOptionPane.showMessageDialog(this,
                        "Dictionary already exists",
                        getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

        try
        {
            RowItem row = new RowItem();
            // addSipmDict returns the new dictionary's id. The row is added to the model only
            // after the commit succeeds, so a failed insert is rolled back and leaves the table
            // unchanged.
            row.ccode = db.addSipmDict(name);
            db.commit();
            row.dictionary = name;
            model.rows.add(row);
            model.fireTableDataChanged();
        }
        catch (SQLException | SBException ex)
        {
            db.doRollback();
            FrameRensaza.showStackError("Error adding numeric code dictionary", ex, db);
        }
    }//GEN-LAST:event_jButtonAddDictActionPerformed

    private void jButtonDeleteDictActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDeleteDictActionPerformed
    {//GEN-HEADEREND:event_jButtonDeleteDictActionPerformed

        // User wants to delete this dictionary
        if (jTableCode.getSelectedRowCount() != 1)
        {
            JOptionPane.showMessageDialog(this,
                    "Select one row from the table",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        RowItem row = model.rows.get(jTableCode.getSelectedRow());

        try
        {
            // The user is asked to confirm only when some taxa have a code in this dictionary; an
            // empty dictionary is deleted without a prompt.
            int nEntries = db.getSipmDictEntryCount(row.ccode);
            if (nEntries > 0)
            {
                int opt = JOptionPane.showConfirmDialog(this,
                        "Warning: this dictionary contains codes for: " + nEntries
                        + " taxa. Are you sure you want to delete it?",
                        getTitle(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (opt != JOptionPane.YES_OPTION)
                    return;
            }
            db.deleteSipmDict(row.ccode);
            db.commit();
            // RowItem does not override equals, so this removes that exact row object from the
            // list.
            model.rows.remove(row);
            model.fireTableDataChanged();
        }
        catch (SQLException | SBPermissionException sql)
        {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        catch (SBException sbe)
        {
            StackError.showStackError("Error", sbe);
        }
        catch (RuntimeException re)
        {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonDeleteDictActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
    {//GEN-HEADEREND:event_jButtonOKActionPerformed
        // Commit any pending cell edit
        if (jTableCode.isEditing())
            jTableCode.getCellEditor().stopCellEditing();

        try
        {
            // Every row is stored, including those with a null code, inside one transaction that
            // is committed only after all rows succeed.
            for (RowItem row : model.rows)
            {
                // storeSipmCode will throw exception if dup code
                try
                {
                    taxon.storeSipmCode(row.ccode, row.code);
                }
                catch (SBException sbe)
                {
                    // The duplicate case is recognised only by this message prefix. It warns with
                    // the dictionary's name, rolls back every store made by this click and
                    // returns, leaving the dialog open so the user can change the code. Any other
                    // SBException is rethrown to the outer handler.
                    if (sbe.getMessage().startsWith("SIPM code is not unique"))
                    {
                        String msg = "Code for '" + row.dictionary + "' dictionary is not unique.\n"
                                + "Specify a different code.";
                        JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                        db.doRollback();
                        return;
                    }
                    throw (sbe);
                }
            }
            // The dialog closes only after the commit succeeds, so on any error it stays open with
            // the user's edits still in the table.
            db.commit();
            dispose();
        }
        catch (SBPermissionException pe)
        {
            // A permission error is shown as a plain warning and the dialog stays open; no
            // rollback is done on this path.
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        }
        catch (SQLException | SBException ex)
        {
            // Any other failure from storing or committing undoes the whole batch before the error
            // is shown.
            db.doRollback();
            FrameRensaza.showStackError("Error updating codes", ex, db);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddDict;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDeleteDict;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Displays the model field; its header names and widths are set by init rather than here.
     */
    private javax.swing.JTable jTableCode;
    // End of variables declaration//GEN-END:variables
}
