/*
 * Collects a document name, plus a choice from a combo box that the caller fills through
 * getInterpCombo. OK marks the dialog with setIsOK(true) and hides it, but only when the trimmed
 * name is not empty. Cancel and the window's close button just hide it. The caller reads
 * getDocName, getVersion and the OK flag once the dialog is hidden. Because the dialog is hidden
 * rather than disposed, it can be shown again with its fields as they were left.
 */
package rensaza.samplesandinterps;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Names a document being imported into a well and picks the interpretation it belongs to, if any;
 * the caller fills the interpretation combo and stores the document when isOK.
 */
public class DialogWellDoc extends SBDialog {

    public DialogWellDoc(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("Import Well Document");
        // Enter in the dialog triggers OK, so the empty-name check also covers that path.
        getRootPane().setDefaultButton(jButtonOK);
    }

    public void setDocName(String name) {
        jTextFieldName.setText(name);
    }

    public String getDocName() {
        // Trimmed, so a name of only spaces counts as empty in the OK check; for example "  Log A
        // " comes back as "Log A".
        return jTextFieldName.getText().trim();
    }

    /**
     * @return the combo of interpretations, for the caller to fill
     */
    public JComboBox getInterpCombo() {
        // The combo itself is returned, so whatever the caller adds or selects here is what
        // getVersion reads.
        return jComboBoxVersion;
    }

    /**
     * @return the item chosen in the interpretation combo
     */
    public Object getVersion() {
        // Null when the combo is empty or nothing is selected; the OK handler does not require a
        // version.
        return jComboBoxVersion.getSelectedItem();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // A blank name gets a warning, and the dialog stays open without being marked OK.
        if (getDocName().isEmpty()) {
            JOptionPane.showMessageDialog(this, "The document needs a name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Only hides; setIsOK is not called here.
        setVisible(false);
    }

    private void initComponents() {
        jLabelName = new javax.swing.JLabel("Name:");
        jLabelVersion = new javax.swing.JLabel("Version:");
        jTextFieldName = new javax.swing.JTextField(30);
        jComboBoxVersion = new javax.swing.JComboBox<>();
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing the window hides it just as Cancel does, without the OK mark.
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
                    .addComponent(jLabelName)
                    .addComponent(jLabelVersion))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldName)
                    .addComponent(jComboBoxVersion)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // Gives both buttons the width of the wider one.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelName).addComponent(jTextFieldName))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelVersion).addComponent(jComboBoxVersion))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
        // Sizes the dialog to the layout's preferred size, with the 30-column text field setting
        // the width.
        pack();
    }

    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelVersion;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JComboBox<Object> jComboBoxVersion;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
