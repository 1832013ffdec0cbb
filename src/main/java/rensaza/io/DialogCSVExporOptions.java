/*
 * Lets the user choose how delimited text is written: the column delimiter, the decimal separator
 * and the least and most decimal places. showNewCSVOptionsDialog makes a modal dialog and blocks
 * while it is shown. It then returns the CSVExportOptions built by the OK handler if isOK holds,
 * or null otherwise, and disposes of the dialog. The delimiter and decimal choices reuse the name
 * and character arrays of DialogCSVOptions, so both dialogs offer the same values in the same
 * order.
 */
package rensaza.io;

import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Frame;

import util.gridwriter.CSVExportOptions;

/**
 * Options for writing delimited text files: the column delimiter, the decimal separator and the
 * number of decimal places written.
 */
public class DialogCSVExporOptions extends SBDialog {

    /**
     * Stays null until OK builds it from the controls.
     */
    private CSVExportOptions exportOptions = null;

    public DialogCSVExporOptions(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("CSV Export Options");
        // The spinners are seeded from a default CSVExportOptions, replacing the starting values 0
        // and 10 that initComponents gave them; this must come after initComponents, which creates
        // the spinners.
        CSVExportOptions defaults = new CSVExportOptions();
        jSpinnerMinDigits.setValue(defaults.getMinFractionalDigits());
        jSpinnerMaxDigits.setValue(defaults.getMaxFractionalDigits());
        pack();
    }

    /**
     * Shows a new options dialog centred on a component.
     *
     * @return the options chosen, or null when cancelled
     */
    public static CSVExportOptions showNewCSVOptionsDialog(Frame parent, Component centerOn) {
        DialogCSVExporOptions dlg = new DialogCSVExporOptions(parent, true);
        dlg.setLocationRelativeTo(centerOn);
        dlg.setVisible(true);
        // Options are read before dispose; a dialog hidden by Cancel or the close button has no OK
        // flag set here, so null is returned.
        CSVExportOptions options = dlg.isOK() ? dlg.getExportOptions() : null;
        // Each call uses a fresh dialog, so nothing chosen carries over to the next call.
        dlg.dispose();
        return options;
    }

    public CSVExportOptions getExportOptions() {
        return exportOptions;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // The spinner models hold int values, so the values come back as Integer.
        int min = (Integer) jSpinnerMinDigits.getValue();
        int max = (Integer) jSpinnerMaxDigits.getValue();
        // The combo boxes are filled from DELIMITER_NAMES and DECIMAL_NAMES, so the selected index
        // picks the matching character in DELIMITERS and DECIMALS. Min and max are put in order,
        // so min 6 with max 2 gives 2 and 6.
        exportOptions = new CSVExportOptions(DialogCSVOptions.DELIMITERS[jComboBoxDelimiter.getSelectedIndex()],
                DialogCSVOptions.DECIMALS[jComboBoxDecimal.getSelectedIndex()], Math.min(min, max), Math.max(min, max));
        // The OK flag is set before hiding, so it is in place when the blocked setVisible returns
        // to the caller.
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Hides without building options or setting the OK flag.
        setVisible(false);
    }

    private void initComponents() {
        jLabelDelimiter = new javax.swing.JLabel("Column delimiter:");
        jLabelDecimal = new javax.swing.JLabel("Decimal separator:");
        jLabelMinDigits = new javax.swing.JLabel("Min. decimal places:");
        jLabelMaxDigits = new javax.swing.JLabel("Max. decimal places:");
        jComboBoxDelimiter = new javax.swing.JComboBox<>(DialogCSVOptions.DELIMITER_NAMES);
        jComboBoxDecimal = new javax.swing.JComboBox<>(DialogCSVOptions.DECIMAL_NAMES);
        // Both spinners allow whole numbers from 0 to 15 in steps of 1.
        jSpinnerMinDigits = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, 15, 1));
        jSpinnerMaxDigits = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(10, 0, 15, 1));
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window hides it without either handler running.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels form a right-aligned column beside a left-aligned column of controls, with OK and
        // Cancel at the trailing edge below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelDelimiter)
                    .addComponent(jLabelDecimal)
                    .addComponent(jLabelMinDigits)
                    .addComponent(jLabelMaxDigits))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxDelimiter)
                    .addComponent(jComboBoxDecimal)
                    .addComponent(jSpinnerMinDigits)
                    .addComponent(jSpinnerMaxDigits)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelDelimiter).addComponent(jComboBoxDelimiter))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelDecimal).addComponent(jComboBoxDecimal))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelMinDigits).addComponent(jSpinnerMinDigits))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelMaxDigits).addComponent(jSpinnerMaxDigits))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JLabel jLabelDelimiter;
    private javax.swing.JLabel jLabelDecimal;
    private javax.swing.JLabel jLabelMinDigits;
    private javax.swing.JLabel jLabelMaxDigits;
    private javax.swing.JComboBox<String> jComboBoxDelimiter;
    private javax.swing.JComboBox<String> jComboBoxDecimal;
    private javax.swing.JSpinner jSpinnerMinDigits;
    private javax.swing.JSpinner jSpinnerMaxDigits;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
