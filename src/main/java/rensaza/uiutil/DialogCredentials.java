/*
 * Collects a user name and password in a small dialog and hands them back as a credentials object.
 * The caller builds it with a message, shows it, and reads getCredentials once it closes. OK
 * stores the trimmed user name and the password and disposes the dialog, while Cancel, or the
 * close box before any OK, leaves null. When modal, showing it blocks the caller until the dialog
 * closes, so the result can be read right after.
 */
package rensaza.uiutil;

import com.stratadata.model3.external.SimpleLoginCredentials;

/**
 * Asks for a user name and password, e.g. for a web service.
 */
public class DialogCredentials extends javax.swing.JDialog {

    /**
     * Stays null until OK is pressed; Cancel sets it back to null.
     */
    private SimpleLoginCredentials credentials = null;

    /**
     * @param message the question shown above the fields
     */
    public DialogCredentials(java.awt.Window parent, boolean modal, String message) {
        // The flag picks application-modal, which blocks every other window of the program, or
        // modeless, where showing returns at once and the result must be read later.
        super(parent, modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        initComponents();
        jLabelMessage.setText(message);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // Packing again after the message is set sizes the dialog to fit that text, since
        // initComponents packed it with an empty label.
        pack();
    }

    /**
     * @return the user name and password entered, or null when cancelled
     */
    public SimpleLoginCredentials getCredentials() {
        return credentials;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelMessage = new javax.swing.JLabel();
        jLabelUser = new javax.swing.JLabel();
        jTextFieldUser = new javax.swing.JTextField();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // The close box disposes the dialog without touching credentials, so the result stays null
        // unless OK was pressed earlier.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Login");

        jLabelUser.setText("User name:");

        jLabelPassword.setText("Password:");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels share one column and fields another, with fields starting at 200 pixels and
        // growing as the dialog widens; a stretchable gap pushes the buttons to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelUser)
                            .addComponent(jLabelPassword))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldUser, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(jPasswordField, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Rows stack the message, user, password and buttons, with each row aligned on its text
        // baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelMessage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelUser)
                    .addComponent(jTextFieldUser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );

        pack();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // The user name is trimmed but the password is kept exactly as typed; the char array from
        // getPassword is turned into a String here.
        credentials = new SimpleLoginCredentials(jTextFieldUser.getText().trim(), new String(jPasswordField.getPassword()));
        // Disposing closes the dialog, which lets a modal show call return to the caller.
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared so a dialog reused after an earlier OK reports a cancel.
        credentials = null;
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelUser;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldUser;
    // End of variables declaration
}
