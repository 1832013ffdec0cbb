/*
 * Collects the settings of a new database connection in a modal form and, on OK, builds a
 * ConnectionParameters from them and adds it to the stored connections. newConnection builds and
 * shows the dialog. Because the dialog is modal, setVisible blocks until OK or Cancel disposes it,
 * and only then is the public connection field read. The OK handler is the only code that sets
 * that field, and only after storing succeeded. Cancel, closing the window, or giving up after a
 * failed check all leave it null. SbugsSession.chooseConnection calls newConnection when no
 * connection is stored or when the user picks its new-connection choice.
 */
package rensaza.userconnect;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.sbconnect.ConnectionParameters;

import java.io.IOException;

import javax.swing.JOptionPane;

import model3.SBdb;

import util.SB;

/**
 * A new database connection: name, driver, host, instance (database or H2 file), login and
 * password. OK stores it with the stored connections.
 */
public class DialogConnection extends javax.swing.JDialog {

    /** The stored connection, or null when cancelled */
    public ConnectionParameters connection = null;

    public DialogConnection(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The driver list is filled here because the combo box exists only once initComponents has
        // run. It holds every DBDriverType value. A DefaultComboBoxModel built from an array
        // selects its first item, so a driver is already chosen before the user touches the list.
        jComboBoxDriver.setModel(new javax.swing.DefaultComboBoxModel<>(DBDriverType.values()));
        // Enter in any field acts as a click on OK, so the form can be confirmed from the keyboard
        // with the same checks applied.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Lets the user enter a new connection and stores it.
     *
     * @return the stored connection, or null when cancelled
     */
    public static ConnectionParameters newConnection() {
        // A null parent with modal true means setVisible below does not return until the dialog
        // has been disposed.
        DialogConnection dialog = new DialogConnection(null, true);
        SB.centreDialog(dialog);
        dialog.setVisible(true);
        // This is null unless OK stored the connection; a user who fails a check and then cancels
        // or closes the window also gets null.
        return dialog.connection;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelName = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        jLabelDriver = new javax.swing.JLabel();
        jComboBoxDriver = new javax.swing.JComboBox<>();
        jLabelHost = new javax.swing.JLabel();
        jTextFieldHost = new javax.swing.JTextField();
        jLabelInstance = new javax.swing.JLabel();
        jTextFieldInstance = new javax.swing.JTextField();
        jLabelLogin = new javax.swing.JLabel();
        jTextFieldLogin = new javax.swing.JTextField();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing the window only disposes it, which, like Cancel, leaves connection null and lets
        // newConnection return.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Database Connection");

        jLabelName.setText("Name:");

        jLabelDriver.setText("Driver:");

        jLabelHost.setText("Host:");

        // Host starts as localhost, while Name, Instance and Login start empty.
        jTextFieldHost.setText("localhost");

        jLabelInstance.setText("Instance / file:");

        jLabelLogin.setText("Login:");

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
        // Two columns: the labels are right-aligned so they sit against the fields, and the fields
        // are left-aligned. The name field asks for 300 pixels, which sets the field column's
        // width when the dialog is packed. The elastic gap before OK pushes the button row to the
        // right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelName)
                            .addComponent(jLabelDriver)
                            .addComponent(jLabelHost)
                            .addComponent(jLabelInstance)
                            .addComponent(jLabelLogin)
                            .addComponent(jLabelPassword))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldName, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(jComboBoxDriver, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldHost)
                            .addComponent(jTextFieldInstance)
                            .addComponent(jTextFieldLogin)
                            .addComponent(jPasswordField)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // OK and Cancel are both given the width of the wider of the two.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

        // One row per label and field, aligned on the text baseline, then an 18-pixel gap before
        // the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDriver)
                    .addComponent(jComboBoxDriver, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHost)
                    .addComponent(jTextFieldHost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelInstance)
                    .addComponent(jTextFieldInstance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLogin)
                    .addComponent(jTextFieldLogin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPassword)
                    .addComponent(jPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes, so it has to come after both layout groups
        // are set.
        pack();
    }

    /**
     * Checks the input, builds and stores the connection, then closes. On missing input or a
     * storage error the dialog stays open and connection stays null, so the user can correct the
     * input or cancel.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        String name = jTextFieldName.getText().trim();
        String instance = jTextFieldInstance.getText().trim();
        // Name and instance are required and are checked after trimming, so an entry of only
        // spaces counts as empty. Host and login are not checked.
        if (name.isEmpty() || instance.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a name and an instance or file.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // An empty login, such as "  " trimmed to "", is passed on as null. An empty password
        // field, by contrast, becomes an empty string, not null.
        String login = jTextFieldLogin.getText().trim();
        // The connection is tagged with SBdb.MODEL_VERSION, the same value
        // SbugsSession.chooseConnection passes to ConnectionParameters.getConnections, so it shows
        // up in that list. The driver is the combo box's selection, the host is trimmed, and the
        // password is copied from the field's char array into a String.
        ConnectionParameters params = new ConnectionParameters(name, SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails((DBDriverType) jComboBoxDriver.getSelectedItem(),
                        jTextFieldHost.getText().trim(), false, instance, login.isEmpty() ? null : login,
                        new String(jPasswordField.getPassword()), null, false));
        // On IOException the error is shown with this dialog as its owner, and the handler returns
        // before connection is set.
        try {
            ConnectionParameters.addConnection(params);
        } catch (IOException ex) {
            SbugsExceptionHandler.showStackError("Error storing connection", ex, this);
            return;
        }
        // Set just before dispose, once storing has worked, so newConnection sees it as soon as
        // setVisible returns.
        connection = params;
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Leaves connection at null.
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    /**
     * Filled with the DBDriverType values in the constructor; the OK handler reads the selection
     * back with a cast.
     */
    private javax.swing.JComboBox<DBDriverType> jComboBoxDriver;
    private javax.swing.JLabel jLabelDriver;
    private javax.swing.JLabel jLabelHost;
    private javax.swing.JLabel jLabelInstance;
    private javax.swing.JLabel jLabelLogin;
    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JTextField jTextFieldHost;
    private javax.swing.JTextField jTextFieldInstance;
    private javax.swing.JTextField jTextFieldLogin;
    private javax.swing.JTextField jTextFieldName;
    // End of variables declaration
}
