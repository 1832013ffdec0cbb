/*
 * Lets the user choose, curve by curve, what is imported from a log file into a well. The
 * constructor builds three arrays parallel to the file's curve headers and pre-selects each curve
 * whose mnemonic matches the abbreviation of a log definition, ignoring case. The table model
 * reads and writes those arrays directly, so edits in the table are the result. OK finishes any
 * open cell edit and checks the depth filter. It also checks that every chosen curve has a log and
 * that at least one curve is chosen, then stores the filter and units and marks isOK. The caller
 * reads the public fields after the dialog hides.
 */
package rensaza.wells;

import com.stratadata.util.ui.SBDialog;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.LogDef;
import model3.LogFile;
import model3.Well;

import util.NumberUtils;

/**
 * Chooses which curves of a log file are imported into a well, the log definition each is stored
 * under, a comment for each, the file's depth units and the depth filter. The choice is handed
 * back in the public fields, indexed like the file's curves, when isOK.
 */
public class DialogCurveReader extends SBDialog {

    /** log definition of each curve of the file */
    public LogDef[] logDef;
    /** whether each curve of the file is imported */
    public boolean[] getCurve;
    /** comment stored with each curve */
    public String[] comment;
    /** depth units of the file, 'M' or 'F' */
    public char units;
    /** depths closer than this to the last point kept are left out (file units) */
    public double depthFilter = 0;

    /**
     * Curve headers of the file, in file order. Index i here is index i in logDef, getCurve and
     * comment.
     */
    private final List<LogFile.CurveHeader> headers;
    private final CurveTableModel model = new CurveTableModel();

    public DialogCurveReader(Dialog parent, boolean modal, Well well, LogFile logFile) throws SQLException {
        super(parent, modal);
        headers = logFile.getCurveHeaderList();
        int n = headers.size();
        logDef = new LogDef[n];
        getCurve = new boolean[n];
        comment = new String[n];
        // Starts as the file's own depth units; OK replaces it with the radio button choice.
        units = logFile.getDepthUnits();
        List<LogDef> logDefs = well.getDataModel().getLogDefs();
        for (int i = 0; i < n; i++) {
            // Each comment starts as the header's description and can be edited in the table.
            comment[i] = headers.get(i).getDescr();
            // Every definition is tried, so when more than one abbreviation matches, the last one
            // in the list wins. A file mnemonic gr matches a definition GR. No match leaves the
            // log null and the curve unchosen.
            for (LogDef def : logDefs) {
                if (def.getAbr().equalsIgnoreCase(headers.get(i).getMnem())) {
                    logDef[i] = def;
                    getCurve[i] = true;
                }
            }
        }
        initComponents();
        setTitle("Read Curves : " + well.getWellName());
        jTableCurves.setModel(model);
        // The Log column edits through a combo box of all the data model's log definitions. The
        // chosen LogDef object is what setValueAt receives.
        jTableCurves.getColumnModel().getColumn(CurveTableModel.COL_LOGDEF)
                .setCellEditor(new DefaultCellEditor(new JComboBox<>(logDefs.toArray(new LogDef[0]))));
        // 'F' selects Feet; any other unit code from the file selects Metres.
        jRadioButtonFeet.setSelected(units == 'F');
        jRadioButtonMetres.setSelected(units != 'F');
        // The filter starts at 0, the lowest value OK accepts.
        jTextFieldDepthFilter.setText("0");
        pack();
    }

    private class CurveTableModel extends AbstractTableModel {
        /**
         * Column indices shared by the model's methods and the cell editor set in the constructor.
         */
        static final int COL_GET = 0, COL_MNEM = 1, COL_UNITS = 2, COL_LOGDEF = 3, COL_COMMENT = 4;
        private final String[] titles = {"Import", "Mnemonic", "Units", "Log", "Comment"};

        @Override
        public int getRowCount() {
            return headers.size();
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
        public Class<?> getColumnClass(int column) {
            // Boolean for the Import column makes the table draw and edit it as a check box.
            return column == COL_GET ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Mnemonic and units come from the file and are read-only.
            return column == COL_GET || column == COL_LOGDEF || column == COL_COMMENT;
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case COL_GET: return getCurve[row];
                case COL_MNEM: return headers.get(row).getMnem();
                case COL_UNITS: return headers.get(row).getUnits();
                case COL_LOGDEF: return logDef[row];
                default: return comment[row];
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            switch (column) {
                // Anything but Boolean.TRUE unticks the curve, so a null value clears it.
                case COL_GET -> getCurve[row] = Boolean.TRUE.equals(value);
                // Picking a log also ticks the curve. Clearing the log leaves the tick as it was,
                // and OK then refuses until a log is chosen.
                case COL_LOGDEF -> {
                    logDef[row] = (LogDef) value;
                    if (value != null)
                        getCurve[row] = true;
                }
                case COL_COMMENT -> comment[row] = (String) value;
                default -> { }
            }
            // Only this row is redrawn, which also shows the tick set when a log is picked.
            fireTableRowsUpdated(row, row);
        }
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // An edit still open in a cell has not reached the arrays yet; stopping it stores the
        // typed value before the checks read them.
        if (jTableCurves.isEditing())
            jTableCurves.getCellEditor().stopCellEditing();
        Double filter = NumberUtils.tryParseDouble(jTextFieldDepthFilter.getText());
        // Negative and non-numeric filter values are refused; 0 passes.
        if (filter == null || filter < 0) {
            JOptionPane.showMessageDialog(this, "The depth filter must be a number, 0 or more", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        boolean any = false;
        for (int i = 0; i < getCurve.length; i++) {
            // The first chosen curve without a log stops the checks and is named in the message.
            if (getCurve[i] && logDef[i] == null) {
                JOptionPane.showMessageDialog(this, "Choose a log for curve " + headers.get(i).getMnem(), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Records whether at least one curve is ticked, for the check below.
            any |= getCurve[i];
        }
        if (!any) {
            JOptionPane.showMessageDialog(this, "No curves chosen", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The fields are set only after all checks pass, so a refused OK leaves depthFilter and
        // units as they were.
        depthFilter = filter;
        units = jRadioButtonFeet.isSelected() ? 'F' : 'M';
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    private void initComponents() {
        buttonGroupUnits = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCurves = new javax.swing.JTable();
        jLabelUnits = new javax.swing.JLabel("Depth units:");
        jRadioButtonMetres = new javax.swing.JRadioButton("Metres");
        jRadioButtonFeet = new javax.swing.JRadioButton("Feet");
        jLabelDepthFilter = new javax.swing.JLabel("Depth filter:");
        jTextFieldDepthFilter = new javax.swing.JTextField(6);
        // The OK action is labelled Import.
        jButtonOK = new javax.swing.JButton("Import");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Grouping the buttons makes Metres and Feet exclusive.
        buttonGroupUnits.add(jRadioButtonMetres);
        buttonGroupUnits.add(jRadioButtonFeet);
        jScrollPane1.setViewportView(jTableCurves);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelUnits)
                .addComponent(jRadioButtonMetres)
                .addComponent(jRadioButtonFeet)
                .addGap(20)
                .addComponent(jLabelDepthFilter)
                .addComponent(jTextFieldDepthFilter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelUnits).addComponent(jRadioButtonMetres).addComponent(jRadioButtonFeet)
                .addComponent(jLabelDepthFilter).addComponent(jTextFieldDepthFilter))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.ButtonGroup buttonGroupUnits;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCurves;
    private javax.swing.JLabel jLabelUnits;
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JRadioButton jRadioButtonFeet;
    private javax.swing.JLabel jLabelDepthFilter;
    private javax.swing.JTextField jTextFieldDepthFilter;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
