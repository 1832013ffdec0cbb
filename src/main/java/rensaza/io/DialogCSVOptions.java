/*
 * Keeps the column delimiter and decimal separator used to read delimited text. The dialog stays
 * alive between showings, so the owner reads the getters after each one. OK copies the combo
 * choices into the two fields. Cancel puts the combos back to the stored values, so the next
 * showing displays what is in use. The static name and character arrays are also used by the
 * export options dialog.
 */
package rensaza.io;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * Options for reading delimited text files: the column delimiter and the decimal separator. The
 * values chosen stay in the dialog, which is kept and shown again by its owner.
 */
public class DialogCSVOptions extends JDialog {

    /**
     * Parallel arrays: entry i of DELIMITER_NAMES labels DELIMITERS[i], and DECIMAL_NAMES matches
     * DECIMALS the same way, so any entry added must go into both arrays at the same index.
     */
    static final String[] DELIMITER_NAMES = {"Comma (,)", "Semicolon (;)", "Tab", "Bar (|)", "Space"};
    static final char[] DELIMITERS = {',', ';', '\t', '|', ' '};
    static final String[] DECIMAL_NAMES = {"Point (.)", "Comma (,)"};
    static final char[] DECIMALS = {'.', ','};

    /**
     * Comma and point are the first entries of their arrays, matching the combo boxes' initial
     * selection of index 0.
     */
    private char columnDelimiter = ',';
    private char decimalSeparator = '.';

    public DialogCSVOptions(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("CSV Options");
        pack();
    }

    public char getColumnDelimiter() {
        return columnDelimiter;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        columnDelimiter = DELIMITERS[jComboBoxDelimiter.getSelectedIndex()];
        // Stored only on OK; until then the getters return the previous values.
        decimalSeparator = DECIMALS[jComboBoxDecimal.getSelectedIndex()];
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // back to the values in use
        jComboBoxDelimiter.setSelectedIndex(new String(DELIMITERS).indexOf(columnDelimiter));
        // Turning the array into a String lets indexOf find the stored character's position, so
        // ';' gives index 1. The fields are only ever set from these arrays, so the character is
        // always found.
        jComboBoxDecimal.setSelectedIndex(new String(DECIMALS).indexOf(decimalSeparator));
        setVisible(false);
    }

    private void initComponents() {
        jLabelDelimiter = new javax.swing.JLabel("Column delimiter:");
        jLabelDecimal = new javax.swing.JLabel("Decimal separator:");
        jComboBoxDelimiter = new javax.swing.JComboBox<>(DELIMITER_NAMES);
        jComboBoxDecimal = new javax.swing.JComboBox<>(DECIMAL_NAMES);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window hides it without the Cancel handler, so any changed combo choice
        // stays on display while the stored values stay unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelDelimiter)
                    .addComponent(jLabelDecimal))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxDelimiter)
                    .addComponent(jComboBoxDecimal)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // OK and Cancel are given the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelDelimiter).addComponent(jComboBoxDelimiter))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelDecimal).addComponent(jComboBoxDecimal))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JLabel jLabelDelimiter;
    private javax.swing.JLabel jLabelDecimal;
    private javax.swing.JComboBox<String> jComboBoxDelimiter;
    private javax.swing.JComboBox<String> jComboBoxDecimal;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
