/*
 * Shows rows of the database's audit table in a dialog, filtered by data type, user and a date
 * range. It also lets the user export the rows to a CSV file, delete every audit row, or switch
 * audit recording on and off. The search handler builds one SELECT, reads every row into the
 * shared records list and notifies the table model, which reads that list directly; export and
 * clearing work on the same list. The constructor must build the widgets before init wires the
 * models, formatters and current recording state, and the inStartup flag keeps init's own
 * radio-button changes from being written back to the database.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.uiutil.TextFieldUtils;

import model3.Lastval;
import model3.SBdb;

import util.SB;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * This class provides an interface for searching the activity audit table.
 * If logging is turned off it provides a mechanism for turning it on.
 */
public class DialogAuditTrail extends JDialog {

    /**
     * Index i in colTitles and colWidths labels and sizes model column i, matching the cases in
     * getValueAt. Both arrays must keep the length the model reports, because init indexes each of
     * them for every model column.
     */
    private static final String colTitles[] = { "Date", "User", "Type", "Item" };
    /**
     * Preferred widths are relative: with the table's default auto-resize they decide how spare
     * width is shared, so the item text column gets most of it.
     */
    private static final int colWidths[] = { 30, 30, 60, 200 };

    /**
     * Database handle used for the query, the delete, the recording flag, the user's privileges
     * and commits.
     */
    private final SBdb sbdb;

    /**
     * Read-only view over the records list that holds no rows itself, so any change to records
     * must be followed by fireTableDataChanged for the table and its sorter to see it.
     */
    private class AuditTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return records.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // row is a model index; the row sorter converts view indices before calling here, so
            // sorting never reorders records.
            AuditRecord record = records.get(row);
            switch (col) {
                case 0: 
                    return record.date;
                case 1: 
                    return record.user;
                case 2: 
                    return record.dType;
                case 3: 
                    return record.descr;
            }
            // Reached only for a column index outside 0 to 3.
            return null;
        }
        
        @Override
        public Class<?> getColumnClass(int col) {
            // Reporting Date for column 0 lets the row sorter compare dates chronologically rather
            // than as text, and selects the table's date renderer.
            switch (col) {
                case 0: 
                    return Date.class;
                default:
                    return String.class;
            }
        }
    }

    /** A record for saving details of one event */
    private static class AuditRecord {
        /**
         * Holds the raw data_type column value, which the search matches against an AuditDataType
         * constant name such as TAXON, not its display text.
         */
        final String dType;
        final String descr;
        final String user;
        final Date date;

        AuditRecord(String dType, String descr, String user, Date date) {
            this.dType = dType;
            this.descr = descr;
            this.user = user;
            this.date = date;
        }
        
        /**
         * Joins the four fields in table column order with delim and no quoting; the leading empty
         * string makes the whole expression String concatenation, and a null field prints as
         * "null". With ',' a row becomes date,user,TAXON,descr, where the date is a java.sql.Date
         * from the query whose toString gives yyyy-mm-dd form.
         */
        String getTextString(char delim) {
            return "" + date + delim + user + delim + dType + delim + descr;
        }
    }

    /** Constants for each recorded audit type */
    private enum AuditDataType {
        /**
         * Each constant's name is the value matched against data_type in the search, while its
         * descr is what the combo box shows, so renaming a constant changes which rows it finds.
         */
        AUDITTRAIL("Audit trail"),
        TAXON("Taxon"),
        GENUS("Genus"),
        CATEGORY("Category"),
        TXGROUP("Taxon Group"),
        TXGROUPSET("Taxon Group Set"),
        IGDSCH("Straigraphic Scheme"),
        ENVSCH("Environment Scheme"),
        CMPSTD("Composite Standard"),
        SBEVENT("Event"),
        AGECURVE("Age Curve"),
        ABNSCHEME("Abundance Scheme"),
        LOGDEF("Wireline Log Header"),
        OVERLAY("Overlay"),
        USERDEF("User"),
        PROJECT("Project"),
        WELL("Well"),
        SAMPLE("Sample"),
        LOG_CURVE("Wireline Log"),
        CORES("Cored Interval"),
        CASING("Casing Point"),
        MARKER("Seismic Marker"),
        IGDINTERVAL("Interval"),
        WELLEVENT("Well Event"),
        SQPICK("Sequence Pick"),
        BIOCOM("Biostratigraphic Comment"),
        ENV("Environment Interval"),
        INTCOM("Interval Comment"),
        FAULT("Fault"),
        ANALYSES("Analyses");
        

        final String descr;
        AuditDataType(String descr) {
            this.descr = descr;
        }

        /**
         * The combo box renders items through toString, so overriding it shows the descriptive
         * text instead of the constant name.
         */
        @Override
        public String toString() {
            return descr;
        }
    }

    /**
     * Rows of the last search, in the order the query returned them; shared by the table model,
     * export and clear.
     */
    private final ArrayList<AuditRecord> records = new ArrayList<>();
    private final AuditTableModel model = new AuditTableModel();
    /**
     * Built from the enum values; init later inserts the "<All>" string ahead of them, so the
     * model mixes a String with enum constants, which is why the combo box is typed Object and the
     * search tests with instanceof.
     */
    private final DefaultComboBoxModel dTypeModel = new DefaultComboBoxModel(AuditDataType.values());
    /**
     * True until init has set the radio buttons from the database; updatePref returns early while
     * it is set, so loading the current state does not trigger a write and commit.
     */
    private boolean inStartup = true;


    /**
     * Creates new form DialogAuditTrail
     */
    public DialogAuditTrail(java.awt.Frame parent, boolean modal, SBdb sbdb) {
        // sbdb must be assigned before init, which reads the recording flag and user privileges
        // from it, and initComponents must run first because init configures the widgets it
        // creates.
        super(parent, modal);
        this.sbdb = sbdb;
        initComponents();
        init();
    }

    private void init() {
        setTitle("Audit Records");
        // Set up the datatype combo box model
        dTypeModel.insertElementAt("<All>", 0);
        jComboBoxDataTypes.setSelectedIndex(0);

        SB.setTableHeaderBold(jTable1);
        // The model does not override column names, so without these header values the headers
        // would show AbstractTableModel's default letter names. Because the search only calls
        // fireTableDataChanged, these column objects and their settings survive later searches.
        TableColumnModel columnModel = jTable1.getTableHeader().getColumnModel();
        for (int i=0; i< model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // Sorter over the same shared model; sorting changes only the view order, never the
        // records list.
        jTable1.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTable1).attach();

        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldTo, null);    
        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldFrom, null);    

        boolean audittrail = sbdb.getAuditTrail();
        // Setting the On button fires its item listener, and setting Off deselects On within the
        // group and fires it again; inStartup is still true here, so updatePref ignores both.
        jRadioButtonOn.setSelected(audittrail);
        jRadioButtonOff.setSelected(!audittrail);
        // Must follow both setSelected calls: clearing the flag earlier would write the loaded
        // state straight back and commit it.
        inStartup = false;
        // The AND leaves either 0 or 0x40, so <= 0 means that bit is clear; a privilege value of
        // 0x41 gives 0x40 and keeps the buttons enabled, while 0x3F gives 0 and disables them. The
        // Clear Table button is not disabled here; its handler checks the same bit itself.
        if ((sbdb.getUser().getPriv() & 0x40) <= 0) {
            for (JRadioButton button : new JRadioButton[] {jRadioButtonOn, jRadioButtonOff}) {
                button.setEnabled(false);
                button.setToolTipText("You must be a super user to change this setting.");
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jButtonSave = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jComboBoxDataTypes = new JComboBox<>();
        jLabel2 = new JLabel();
        jFormattedTextFieldFrom = new JFormattedTextField();
        jLabel3 = new JLabel();
        jFormattedTextFieldTo = new JFormattedTextField();
        jLabel4 = new JLabel();
        jTextFieldUser = new JTextField();
        jButtonSearch = new JButton();
        jLabel5 = new JLabel();
        jRadioButtonOn = new JRadioButton();
        jRadioButtonOff = new JRadioButton();
        jButtonDelete = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");

        jButtonSave.setText("Save As...");
        jButtonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        // The table is bound to the shared model field, so fireTableDataChanged on that field
        // updates this table.
        jTable1.setModel(model);
        jScrollPane1.setViewportView(jTable1);

        jScrollPane2.setBorder(null);

        jTextArea1.setEditable(false);
        jTextArea1.setBackground(SystemColor.window);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(jTextArea1.getFont());
        jTextArea1.setForeground(new Color(51, 102, 204));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("An audit record is created when data are deleted. You cannot use it to restore the deleted data. You should periodically clear these records to reduce database size.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextArea1.setFocusable(false);
        jTextArea1.setMargin(new Insets(4, 4, 4, 4));
        jScrollPane2.setViewportView(jTextArea1);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Search", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jLabel1.setText("Data type:");

        // Shares dTypeModel, so the "<All>" entry inserted later in init appears in this combo
        // box.
        jComboBoxDataTypes.setModel(dTypeModel);

        jLabel2.setText("Between:");

        // Only the From field gets a focus listener; leaving it may fill an empty To field.
        jFormattedTextFieldFrom.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jFormattedTextFieldFromFocusLost(evt);
            }
        });

        jLabel3.setText("and");

        jFormattedTextFieldTo.setPreferredSize(new Dimension(80, 20));

        jLabel4.setText("by user:");

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jFormattedTextFieldFrom, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jFormattedTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jTextFieldUser, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jComboBoxDataTypes, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(20, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonSearch)
                        .addGap(0, 0, Short.MAX_VALUE)))
                )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxDataTypes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jFormattedTextFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(jFormattedTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonSearch)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel5.setText("Audit recording is:");

        buttonGroup1.add(jRadioButtonOn);
        jRadioButtonOn.setText("On");
        // One listener on On covers both buttons: in the button group, choosing Off deselects On,
        // which also fires an item event here, so each toggle calls updatePref once.
        jRadioButtonOn.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jRadioButtonOnItemStateChanged(evt);
            }
        });

        buttonGroup1.add(jRadioButtonOff);
        jRadioButtonOff.setText("Off");

        jButtonDelete.setText("Clear Table");
        jButtonDelete.setToolTipText("Clear all entries from audit table");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonSave)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(16, 16, 16)
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonOn)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonOff)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane2)))
                        )
                    .addComponent(jScrollPane1))
                .addContainerGap()
            )
        );

        // Gives Close and Help equal widths, and the next call does the same for Clear Table and
        // Save As.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonHelp});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonDelete, jButtonSave});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(9, 9, 9)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(9, 9, 9)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(jRadioButtonOn)
                            .addComponent(jRadioButtonOff)))
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonSave)
                    .addComponent(jButtonDelete))
                .addContainerGap()
            )
        );

        // Sizes the dialog to the preferred sizes of the layout above.
        pack();
    }//</editor-fold>//GEN-END:initComponents

    private void jButtonSearchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSearchActionPerformed
        // Cleared before the query so rows never accumulate across searches.
        records.clear();
        String sql = "";
        Object dType = jComboBoxDataTypes.getSelectedItem();
        // The "<All>" entry is a plain String, so it fails this test and adds no condition.
        if (dType instanceof AuditDataType) {
            // The enum constant name is used, not the display text: choosing Taxon with user abc
            // and no dates yields " WHERE data_type=" followed by TAXON, then " AND user_id="
            // followed by abc, each value passed through SB.DBString.
            sql += " WHERE data_type=" + SB.DBString(((AuditDataType)dType).name());
        }
        String user = jTextFieldUser.getText().trim();
        if (!user.isEmpty()) {
            // The first condition opens the WHERE clause and each later one is joined with AND, so
            // any mix of filters forms one clause.
            sql += (sql.isEmpty() ? " WHERE " : " AND ") + "user_id=" + SB.DBString(user);
        }
        Date dateFrom = (Date) jFormattedTextFieldFrom.getValue();
        Date dateTo = (Date) jFormattedTextFieldTo.getValue();
        // The date filter depends on From: From and To both set give an inclusive BETWEEN, From
        // alone gives a strict greater-than, and To alone adds no date condition.
        if (dateFrom != null) {
            sql += (sql.isEmpty() ? " WHERE " : " AND ");
            // Both dates set
            if (dateTo != null) {
                sql += "track_date BETWEEN " + sbdb.DBDate(dateFrom) + " AND " + sbdb.DBDate(dateTo);
            }
            else {
                sql += "track_date > " + sbdb.DBDate(dateFrom);
            }
        }
        // With no filters the suffix is empty and every row of the table is selected; there is no
        // ORDER BY, so row order is whatever the database returns.
        sql = "SELECT track_date,user_id,data_type,descrip FROM " + sbdb.DBTableName("AUDITTRAIL")+sql;

        try (Statement stmt = sbdb.getDatabase().createStatement();) {
            // The result set is closed together with the statement by the try-with-resources
            // block.
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                // getDate returns java.sql.Date, a subclass of java.util.Date, so it fits the Date
                // class reported for column 0.
                Date date = rs.getDate("track_date");
                String user_id = rs.getString("user_id");
                String d_type = rs.getString("data_type");
                String descrip = rs.getString("descrip");
                records.add(new AuditRecord(d_type, descrip, user_id, date));
            }
            // Notifies the table only after all rows are read; the structure is unchanged, so the
            // header titles and widths set in init remain.
            model.fireTableDataChanged();
        }
        catch (SQLException | RuntimeException e) {
            // The multi-catch shares one block, so the exception is tested to pick the matching
            // error display.
            if (e instanceof SQLException) {
                FrameRensaza.showStackError("SQL Error", (SQLException) e, sbdb);
            }
            else {
                StackError.showStackError("", (RuntimeException) e);
            }
        }
    }//GEN-LAST:event_jButtonSearchActionPerformed

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jFormattedTextFieldFromFocusLost(FocusEvent evt) {//GEN-FIRST:event_jFormattedTextFieldFromFocusLost
        // Filling To with the current date and time when only From is set turns a later search
        // into a BETWEEN from that date up to now; a To value already entered is kept.
        if (jFormattedTextFieldFrom.getValue() != null && jFormattedTextFieldTo.getValue() == null) {
            jFormattedTextFieldTo.setValue(new Date());        
        }
    }//GEN-LAST:event_jFormattedTextFieldFromFocusLost

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // Same privilege bit test as in init, repeated here because this button stays enabled for
        // every user.
        if ((sbdb.getUser().getPriv() & 0x40) <= 0) {
            JOptionPane.showMessageDialog(this, "You must be a super user to do this.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int opt = JOptionPane.showConfirmDialog(this, "This will clear all entries in the table.\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }

        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // No WHERE clause: every audit row is deleted, not only those matching the current
            // search.
            String sql = "DELETE FROM " + sbdb.DBTableName("AUDITTRAIL");
            stmt.executeUpdate(sql);
            // Local rows are cleared only after the commit returns; if the delete or commit
            // throws, the list and table keep their rows.
            sbdb.commit();
            records.clear();
            model.fireTableDataChanged();
        }
        catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jRadioButtonOnItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonOnItemStateChanged
        // Called for both selection and deselection of On; updatePref reads the current selection
        // rather than the event type.
        updatePref();
    }//GEN-LAST:event_jRadioButtonOnItemStateChanged

    private void jButtonSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        // Export writes only the rows of the last search, so it refuses to run before one has
        // produced rows.
        if (records.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Press search to see audit records.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        // JLISTFILE is the key given to the chooser and the key under which the chosen path is
        // saved below. A null result ends the handler with nothing written.
        File file = FileChooserUtils.chooseFileToWrite(sbdb, this, "JLISTFILE", new String[]{"csv"}, new String[]{"CSV files"},
                SB.makeFileName("StrataBugs Audit records"));
        if (file != null) {
            // Make it the wait cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                String fileName = file.getPath();
                // The extension test ignores case, so report.CSV is kept as is while report
                // becomes report.csv.
                if (!fileName.toLowerCase().endsWith(".csv")) {
                    fileName += ".csv";
                }
                // The writer is closed before the confirmation dialog, so the file is complete
                // when the user is told it was written.
                try (FileWriter out = new FileWriter(fileName);) {
                    String eol = "\r\n";
                    // The first line is a title with today's date as day, abbreviated month and
                    // four-digit year, followed by one line per record, every line ended with
                    // CRLF.
                    out.write("StrataBugs audit record: " + df.format(date) + eol);
                    // Rows are written in records order, i.e. query order, not the order of a
                    // sorted table view.
                    for (AuditRecord record : records) {
                        String text = record.getTextString(',');
                        out.write(text + eol);
                    }
                }
                // The path is saved and committed only when the user presses OK; Cancel leaves the
                // file written but the remembered path unchanged.
                if (JOptionPane.showConfirmDialog(this, "File '" + fileName + "' written", "File Saved", JOptionPane.OK_CANCEL_OPTION)
                        == JOptionPane.OK_OPTION) {
                    Lastval.putString(sbdb, "JLISTFILE", fileName);
                    sbdb.commit();
                }
            }
            catch (SQLException sql) {
                // Within this try, SQLException can come only from storing the path or its commit,
                // so the rollback undoes that write.
                sbdb.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "File error: " + ex.getMessage());
            }
            finally {
                // Make it the default cursor
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void updatePref() {
        // inStartup is true only while init loads the stored state.
        if (inStartup) {
            return;                                 // ignore changes made while initialising
        }
        try {
            // Writes the On button's state, so the stored value follows what the dialog shows at
            // the moment of the change.
            sbdb.setAuditTrail(jRadioButtonOn.isSelected());
            sbdb.commit();
        }
        catch (SBPermissionException pe) {
            // Both the permission and the SQL failure report the problem and then close the
            // dialog.
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            dispose();
        }
        catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            dispose();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables"> 
    private ButtonGroup buttonGroup1;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonHelp;
    private JButton jButtonSave;
    private JButton jButtonSearch;
    /**
     * Typed Object because its model holds both the "<All>" String and AuditDataType constants.
     */
    private JComboBox<Object> jComboBoxDataTypes;
    private JFormattedTextField jFormattedTextFieldFrom;
    private JFormattedTextField jFormattedTextFieldTo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonOff;
    private JRadioButton jRadioButtonOn;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable1;
    private JTextArea jTextArea1;
    private JTextField jTextFieldUser;
    //</editor-fold>//GEN-END:variables
}
