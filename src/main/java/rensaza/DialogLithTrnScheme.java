/*
 * Dialog for editing a lithology translation scheme, in which each entry pairs a source lithology
 * with one StrataBugs lithology ID; the source lithology is given either as a numeric code or as a
 * description. The inner table model reads and writes the entries of the scheme object passed in,
 * so edits in the JTable change that object straight away. The constructor builds the components
 * first, and init then binds the scheme, the lithology descriptions and a StrataBugs lithology
 * combo box to the table. The OK handler cleans and validates the entries, stores the scheme,
 * commits through SBdb and only then sets isOK; Cancel or closing the window just disposes the
 * dialog.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.LithTrnEntry;
import model3.LithTrnScheme;
import model3.Lithdesc;
import model3.Lithology;
import model3.SBdb;

import util.SB;
import util.SBException;

/**
 * This class provides a GUI for a user to match up lith descriptions with a restricted list of StrataBugs
 * lithologies
 */
public class DialogLithTrnScheme extends javax.swing.JDialog {

    /**
     * This class adapts an LithTrnScheme for use in a JTable
     */
    class TableModelLithTrnScheme extends AbstractTableModel {

        // Static ints for column indices
        static final int COL_DONOR = 0, COL_ARROW = 1, COL_HOST_ID = 2, COL_HOST_DESC = 3;
        // Column widths
        final int[] colWidths = {50, 20, 20, 80};
        // Column titles
        final String[] colTitles = {"Description", "", "StrataBugs ID", "StrataBugs Description"};

        /**
         * Set true by every call to setValueAt; nothing in this dialog resets it to false.
         */
        boolean modelDirty = false;

        // The LithTrnScheme that this class models
        LithTrnScheme scheme = null;
        // The LithDesc used for converting StrataBugs lithology IDs to strings
        Lithdesc lithdesc;

        // Accessors
        @Override
        public int getColumnCount() {
            // Four columns, one per title; setupTable replaces the first title with Code or
            // Description depending on the scheme's mode.
            return colTitles.length;
        }

        /**
         * Row count follows the scheme's entry list and is 0 while scheme is still null, which is
         * the case when initComponents binds the model before init assigns the scheme.
         */
        @Override
        public int getRowCount() {
            if (scheme != null) {
                return scheme.getEntries().size();
            }
            return 0;
        }

        /**
         * Each row is one entry, looked up by model index. COL_DONOR shows the code or the
         * description depending on the scheme's mode, COL_ARROW gives a Boolean for
         * ArrowCellRenderer, and the two host columns give the StrataBugs ID and its lithology
         * text.
         */
        @Override
        public Object getValueAt(int row, int col) {
            if (scheme == null) {
                return null;
            }
            LithTrnEntry lith = scheme.getEntries().get(row);
            switch (col) {
                case COL_DONOR:
                    if (scheme.isUseCodes()) {
                        // In code mode a code of 0 or below, such as the -1 stored for a cleared
                        // cell, shows as an empty cell; a code of 7 shows as "7".
                        if (lith.getCode() > 0) {
                            return "" + lith.getCode();
                        } else {
                            return null;
                        }
                    } else {
                        return lith.getDescr();
                    }
                case COL_ARROW:
                    // True only when the entry is linked, that is when its StrataBugs code is
                    // above 0.
                    return (lith.getSbugsCode() > 0);
                case COL_HOST_ID:

                    if (lith.getSbugsCode() > 0) {
                        return "" + lith.getSbugsCode();
                    } else {
                        return "";
                    }
                case COL_HOST_DESC:
                    // Needs lithdesc, which stays null if loading it failed in init; in that case
                    // the description cell is blank even for a linked entry.
                    if (lith.getSbugsCode() > 0 && lithdesc != null) {
                        return lithdesc.getLithology(lith.getSbugsCode()).toString();
                    } else {
                        return null;
                    }
                default:
                    return "";
            }
        }

        /**
         * Writes an edit straight into the scheme's entry; only the donor and host description
         * columns are handled, matching isCellEditable.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            modelDirty = true;
            LithTrnEntry lith = scheme.getEntries().get(row);
            switch (col) {
                case TableModelLithTrnScheme.COL_DONOR:
                    // The donor value goes only into the field of the active mode, so the other
                    // field keeps its earlier value and reappears if the mode is switched back.
                    if(scheme.isUseCodes()) {
                        int code = -1;
                        // A null or empty value clears the code to -1, below the >0 test that
                        // getValueAt and the OK check use for a set code; otherwise "15" becomes
                        // 15.
                        if(value == null || value.toString().length() == 0) {
                            code = -1;
                        }
                        else code = Integer.parseInt(value.toString());
                        lith.setCode(code);
                    }
                    else {
                        lith.setDescr(value.toString());
                    }
                    break;
                case COL_HOST_DESC:
                    // Find the id for Lith indicated in HostLithString
                    Lithology tempLith = lithdesc.getLithologyFromDescription(value.toString());
                    if (lith != null) {
                        lith.setSbugsCode(tempLith.getLithID());
                    }
                    break;
            }
        }

        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case COL_DONOR:
                    if(scheme.isUseCodes()) return Integer.class;
                    else return String.class;
                case COL_HOST_ID:
                case COL_HOST_DESC:
                    return String.class;
                case COL_ARROW:
                    return Boolean.class;
                default:
                    return Object.class;
            }
        }

        /**
         * Only the donor and the StrataBugs description can be edited; the ID and arrow columns
         * are derived from the chosen lithology.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case COL_HOST_DESC:
                case COL_DONOR:
                    return true;
                default:
                    return false;
            }
        }

        /**
        * Set up the table that this class models. This sets the column titles and widths, and makes the column
        * COL_HOST_DESC editable via a combo box
        *
        * @param table TheTable that this TableModel is for
        * @param combo The combo
        */
        public void setupTable(JTable table, JComboBox combo) {
            // Reads scheme.isUseCodes for the first header, so scheme must be assigned before this
            // is called, as init does.
            SB.setTableHeaderBold(table);
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < getColumnCount(); i++) {

                if(i == 0)
                    columnModel.getColumn(i).setHeaderValue(scheme.isUseCodes() ? "Code" : "Description");
                else
                    columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
            }
            // Caps the arrow column at its 20-pixel preferred width so it stays narrow when the
            // table is resized.
            columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
            // The description column is edited through the lithology combo, whose selection
            // reaches setValueAt as the value.
            columnModel.getColumn(COL_HOST_DESC).setCellEditor(new DefaultCellEditor(combo));
            // Renderers registered by class apply to every column whose getColumnClass returns
            // that class.
            table.setDefaultRenderer(Integer.class, new FloatRenderer(Color.WHITE, 10));
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
            // Don't let user move the columns
            table.getTableHeader().setReorderingAllowed(false);
        }
    }
    /**
     * The single model instance, bound to the table from initComponents onwards; init later fills
     * its scheme and lithdesc.
     */
    TableModelLithTrnScheme model = new TableModelLithTrnScheme();
 
    // Non-visual fields
    SBdb sbdb;
    /**
     * Becomes true only after the scheme has been stored and committed in the OK handler. It stays
     * false after Cancel, after closing the window and after any failed check.
     */
    boolean isOK = false;

    /**
     * Creates new form DialogLithTrnScheme
     */
    public DialogLithTrnScheme(java.awt.Dialog parent, boolean modal, SBdb sbdb, LithTrnScheme scheme) {
        // initComponents must run before init, because init writes to the name field, the radio
        // buttons and jTable1, all of which it creates.
        super(parent, modal);
        initComponents();
        this.sbdb = sbdb;
        init(scheme);
    }

    /**
     * Initializes JTable for the LithTrnScheme. This will also populate the combo box with lithology names so that the
     * user can choose
     */
    private void init(LithTrnScheme scheme){
        // set the title
        if(scheme.toString() == null || scheme.toString().isEmpty()) {
            // A scheme whose toString is null or empty is treated as new: the title says Add and
            // the name field stays empty.
            this.setTitle("Lithology Match Scheme : Add");
        } else {
            this.setTitle("Lithology Match Scheme : Edit : " + scheme.toString());
            jTextFieldName.setText(scheme.getName());
        }
        // set the radios
        if(scheme.isUseCodes()) jRadioButtonCodes.setSelected(true);
        else jRadioButtonDescr.setSelected(true);

        // make OK the default button
        getRootPane().setDefaultButton(jButtonOK);
        
        // Set up the table
        try {
            // Assign scheme before setupTable, which reads its mode for the first header.
            model.scheme = scheme;
            model.lithdesc = sbdb.getLithdesc();
            JComboBox combo =  sbdb.getLithologyCombo(true);
            model.setupTable(jTable1, combo);
        } catch (SBException | SQLException ex){
            // On failure the combo editor and renderers are not installed, but the sorter below is
            // still attached and the dialog stays open.
            SbugsExceptionHandler.showStackError(ex, this);
        }
        // Once sorting is on, view rows can differ from model rows, which is why the delete
        // handler converts indexes.
        jTable1.setRowSorter(new TableRowSorter<>(model));
        // adds the handler for resetting the column sort
        new ColumnSortResetHandler(jTable1).attach();
        // Refresh now that the scheme is set, since the table was first built with zero rows.
        model.fireTableDataChanged();
        
    }


    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        jButtonAdd = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jRadioButtonCodes = new javax.swing.JRadioButton();
        jRadioButtonDescr = new javax.swing.JRadioButton();
        jButtonHelp = new javax.swing.JButton();

        // Closing the window disposes the dialog just as Cancel does, leaving isOK false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(450, 400));

        // The table is bound to the model here, while scheme is still null.
        jTable1.setModel(model);
        jScrollPane1.setViewportView(jTable1);

        jLabel1.setText("Scheme name:");

        jTextFieldName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jButtonAdd.setText("Add");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // Both radios share one ButtonGroup, so selecting one deselects the other.
        buttonGroup1.add(jRadioButtonCodes);
        jRadioButtonCodes.setText("Use numerical codes");
        jRadioButtonCodes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCodesActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonDescr);
        jRadioButtonDescr.setText("Use descriptions");
        jRadioButtonDescr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonDescrActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jRadioButtonCodes)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonDescr))
                            .addComponent(jTextFieldName, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jButtonHelp, 0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonOK, javax.swing.GroupLayout.PREFERRED_SIZE, 65, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives the Add, Cancel, Delete and OK buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonCancel, jButtonDelete, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCodes)
                    .addComponent(jRadioButtonDescr))
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addGap(8, 8, 8)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 215, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Disposes without storing; edits already made through the table to the passed scheme
        // object are not undone here.
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        // Appends a placeholder entry built from -1, empty text and -1, and the refresh below
        // shows it as a new row.
        model.scheme.addEntry(
                new LithTrnEntry(-1,"",-1), false);
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // The name is trimmed, so a name made only of spaces is rejected.
        String title = jTextFieldName.getText().trim();
        if (title.isEmpty()) {
            JOptionPane.showMessageDialog(this, "You must enter a name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }


        // Remove any blank entries
        model.scheme.setUseCodes(jRadioButtonCodes.isSelected());
        // Blank entries are collected first and removed after the loop, because changing a
        // standard Java list while a for-each walks it throws ConcurrentModificationException. In
        // code mode a code of 0 or less counts as blank; in description mode a null or empty
        // description does. The removal stays in effect even if a later check rejects the input.
        LinkedList<LithTrnEntry> empties = new LinkedList<>();
        for(LithTrnEntry entry : model.scheme.getEntries()) {
            // The mode was just copied from the radio button, so blanks are judged by the mode the
            // user sees.
            if( (model.scheme.isUseCodes() && entry.getCode() <= 0) ||
                (!model.scheme.isUseCodes() && (entry.getDescr() == null || entry.getDescr().isEmpty()))) {
                empties.add(entry);
            }
        }
        for(LithTrnEntry entry : empties) {
            model.scheme.getEntries().remove(entry);
        }

        // Do a check for duplicates
        for(LithTrnEntry entry : model.scheme.getEntries()) {
            // Each pair of entries that are not equal by equals is compared: in code mode by
            // matching codes, such as 12 and 12, and in description mode ignoring case, so "Sand"
            // and "SAND" clash.
            for(LithTrnEntry entry2 : model.scheme.getEntries()) {
                if(!entry.equals(entry2)) {
                    if(( model.scheme.isUseCodes() && entry.getCode() == entry2.getCode()) ||
                       (!model.scheme.isUseCodes() && entry.getDescr().equalsIgnoreCase(entry2.getDescr()))) {
                        JOptionPane.showMessageDialog(this, "The scheme cannot contain duplicate entries",
                                getTitle(), JOptionPane.WARNING_MESSAGE);
                        // Refresh so the table shows that blank rows were removed above, before
                        // returning.
                        model.fireTableDataChanged();
                        return;
                    }
                }
            }
        }
        
        // All rows must have a matching StrataBugs lith
        for (LithTrnEntry entry : model.scheme.getEntries()) {
            // Links are checked only after blanks are gone, so a removed blank row never triggers
            // this message.
            if (entry.getSbugsCode() <= 0) {
                JOptionPane.showMessageDialog(this, "All entries must be linked to a StrataBugs lithology",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        // Save
        model.scheme.setName(title);
        // The name is set only after every check has passed; the mode is copied from the radio
        // again.
        model.scheme.setUseCodes(jRadioButtonCodes.isSelected());
        try {
            // storeAll writes the scheme and commit makes it permanent; on failure the error is
            // shown, and the dialog stays open with isOK still false.
            model.scheme.storeAll();
            sbdb.commit();
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError("Error storing scheme", ex, this);
            return;
        }
        isOK = true;
        this.dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jTextFieldNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
        // SB.lenField is given the field, the 80-character cap and the key event; when it returns
        // true a beep sounds.
        if (SB.lenField(jTextFieldName, 80, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    private void jRadioButtonCodesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCodesActionPerformed
        // The radio handlers go through setUseCodes, which ignores a click on the mode that is
        // already active.
        setUseCodes(true);
    }//GEN-LAST:event_jRadioButtonCodesActionPerformed

    private void jRadioButtonDescrActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDescrActionPerformed
        setUseCodes(false);
    }//GEN-LAST:event_jRadioButtonDescrActionPerformed

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // Nothing is deleted unless at least one row is selected and the user confirms with OK.
        if(jTable1.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(this, "Select one or more rows", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if(JOptionPane.showConfirmDialog(this, "Really delete these rows?", getTitle(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

        // These are view indexes, which the sorter may have reordered.
        int[] selection = jTable1.getSelectedRows();
        
        // Collect the selected entries first; the row sorter's index mapping is stale once entries are removed
        LinkedList<LithTrnEntry> toDelete = new LinkedList<>();
        for(int i : selection) {
            // convertRowIndexToModel maps each sorted view row to its model row before the entry
            // is looked up.
            toDelete.add(model.scheme.getEntries().get(jTable1.convertRowIndexToModel(i)));
        }
        for(LithTrnEntry entry : toDelete) {
            model.scheme.getEntries().remove(entry);
        }
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page named here through HelpUtils.
        HelpUtils.openHelp("organiser_lithimport.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Switches the donor column between code mode and description mode at once, before OK is
     * pressed. Each entry keeps both its code and its description, so switching loses nothing. The
     * method renames header 0 and refreshes the rows so that getValueAt answers for the new mode.
     */
    private void setUseCodes(boolean useCodes) {
        if(model.scheme.isUseCodes() == useCodes) return;
        model.scheme.setUseCodes(useCodes);
        jTable1.getColumnModel().getColumn(0).setHeaderValue(useCodes ? "Code" : "Description");
        model.fireTableDataChanged();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JRadioButton jRadioButtonCodes;
    private javax.swing.JRadioButton jRadioButtonDescr;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables
}
