/*
 * Shows a Swing dialog that gathers a server, database, username and password for an ICConnection
 * and can test them over JDBC. The constructor builds the widgets first, then fills them from a
 * parameter string if one is given. OK and Test both rebuild the shared connection field from the
 * current inputs through createConnection. Test then opens and closes a JDBC connection from its
 * connection string, while OK and Cancel dispose the dialog. The connection field is
 * package-visible, so code in the package can read the result once the dialog has closed.
 */
package rensaza;

import com.stratadata.sbconnect.ICConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog to enter connection details for an IC database.
 * The edit/create fields can be passed in via the "params" parameter to the constructor.
 */

public class DialogICConnection extends JDialog {
    /**
     * Null until a non-null params string is passed or createConnection succeeds. Each success,
     * from Test as well as OK, replaces it. Cancel never resets it, so after Test then Cancel it
     * still holds the tested values.
     */
    ICConnection connection;
    /**
     * Creates dialog to create or edit IC connections.
     * @param parent Parent dialog for this modal dialog
     * @param modal  Modal if true
     * @param params null to start with empty fields
     *               or parameters for ICConnection(String sParams)
     *               to initialize fields for editing
     */
    public DialogICConnection(JDialog parent, boolean modal, String params) {
        // The order matters: initComponents must create the text fields before init writes into
        // them, or init would hit null fields.
        super(parent, modal);
        initComponents();
        init(params);
    }

    /**
     * With null params the fields stay empty and connection stays null. Otherwise the four fields
     * show what ICConnection parsed from the string.
     */
    private void init(String params) {
        setTitle("StrataBugs - IC connection");
        if (params != null) {
            connection = new ICConnection(params);
            jTextFieldServer.setText(connection.getServer());
            jTextFieldDatabase.setText(connection.getDatabase());
            jTextFieldUsername.setText(connection.getUser());
            jPasswordField.setText(connection.getPassword());
        }
    }

    /**
     * Builds every widget, wires the buttons to their handlers, and lays out the labelled fields
     * above the button row. The dialog is not shown here.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jButtonTest = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldServer = new JTextField();
        jLabel2 = new JLabel();
        jTextFieldDatabase = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldUsername = new JTextField();
        jLabel4 = new JLabel();
        jPasswordField = new JPasswordField();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Closing the window only disposes it, like Cancel, and leaves connection untouched.
        Container contentPane = getContentPane();

        //---- jButtonCancel ----
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));

        //---- jButtonOK ----
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        //---- jButtonTest ----
        jButtonTest.setText("Test connection");
        jButtonTest.addActionListener(e -> jButtonTestActionPerformed(e));

        //======== jPanel1 ========
        {
            // The titled border set here becomes the inner part of the compound border on the next
            // line.
            jPanel1.setBorder(new TitledBorder("IC Server connection"));
            jPanel1.setBorder(new CompoundBorder(
                new TitledBorder(new EmptyBorder(0, 0, 0, 0),
                    "JFormDesigner Evaluation", TitledBorder.CENTER,
                    TitledBorder.BOTTOM, new Font("Dialog", Font.BOLD, 12),
                    Color.red), jPanel1.getBorder()));
            // From here on, any change to this panel's border fires a "border" property change and
            // throws a RuntimeException. No later code may set this panel's border.
            jPanel1.addPropertyChangeListener(new PropertyChangeListener(){
                @Override
                public void propertyChange(PropertyChangeEvent e){
                    if("border".equals(e.getPropertyName()))throw new RuntimeException();}});

            //---- jLabel1 ----
            jLabel1.setText("Server: ");
            jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);

            //---- jLabel2 ----
            jLabel2.setText("Database and connection parameters:");
            jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);

            //---- jLabel3 ----
            jLabel3.setText("Username (if required):");
            jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);

            //---- jLabel4 ----
            jLabel4.setText("Password (if required):");
            jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);

            // The layout is two columns: right-aligned labels, then fields that stretch to fill
            // the rest of the width.
            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup()
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup()
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addGap(6, 6, 6)
                        .addGroup(jPanel1Layout.createParallelGroup()
                            .addComponent(jTextFieldServer)
                            .addComponent(jTextFieldDatabase)
                            .addComponent(jTextFieldUsername)
                            .addComponent(jPasswordField, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE))
                        .addGap(16, 16, 16))
            );
            // All four labels get the width of the widest one, "Database and connection
            // parameters:", so the fields line up in a single column.
            jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2, jLabel3, jLabel4});
            // Each row aligns its label and field on the text baseline. Fields keep their
            // preferred height, so extra vertical space goes only to the bottom gap.
            jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup()
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldDatabase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(22, Short.MAX_VALUE))
            );
        }

        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        // A flexible leading gap keeps the panel and the button row against the trailing edge. The
        // buttons are ordered Test, OK, Cancel.
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(jButtonTest)
                            .addGap(18, 18, 18)
                            .addComponent(jButtonOK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonCancel)))
                    .addContainerGap())
        );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonCancel)
                        .addComponent(jButtonOK)
                        .addComponent(jButtonTest))
                    .addContainerGap(13, Short.MAX_VALUE))
        );
        // pack must run first so the dialog has its final size before it is centred over its owner
        // on the next line.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Closes the dialog without reading the fields.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (!createConnection())
            // Display error message but still dispose
            JOptionPane.showMessageDialog(this,
                    "Server or database blank",
                    "IC Connection",
                    JOptionPane.INFORMATION_MESSAGE);
        // Disposal happens whether or not createConnection succeeded. On failure, connection keeps
        // its earlier value: what params built, what an earlier Test set, or null.
        dispose();
    }

    /**
     * Checks the inputs the same way OK does, then tries a real database connection and reports
     * the outcome in a message box. The dialog stays open either way.
     */
    private void jButtonTestActionPerformed(ActionEvent evt) {
        if (!createConnection()) {
            JOptionPane.showMessageDialog(this,
                    "Server or database blank",
                    "IC Connection",
                    JOptionPane.INFORMATION_MESSAGE);
            // Stops early so no connection attempt is made with a blank server or database.
            return;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The connection string may carry the password, so only the server is logged
            System.out.println("Connecting to server: " + connection.getServer());
            // The connection string comes from the ICConnection just built. The call runs on the
            // event thread, so the dialog stays unresponsive until it returns or throws, with the
            // wait cursor as the only sign of progress.
            Connection con = DriverManager.getConnection(connection.getConnectionString());
            JOptionPane.showMessageDialog(this, "Success", "IC Connection", JOptionPane.INFORMATION_MESSAGE);
            // Reached only after a successful connect and after the user dismisses the Success
            // box. An SQLException thrown by close is also caught below and reported as an error.
            con.close();
        }
        catch (SQLException e) {
            // The driver's message is shown as is. Nothing is written to the console on failure.
            JOptionPane.showMessageDialog(this,
                    "Error getting connection: " + e.getMessage(),
                    "IC Connection",
                    JOptionPane.ERROR_MESSAGE);
        }
        finally {
            // Runs on every path, including unchecked exceptions, so the wait cursor never stays
            // set.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Create IC connection details.
     * @return false if server or database fields are blank
     */
    private boolean createConnection() {
        // Trimming before the isEmpty check makes whitespace-only input count as blank. For
        // example, "  " trims to "", and the method returns false.
        String server = jTextFieldServer.getText().trim();
        // Server is checked before database. On either failure the method returns before
        // connection is touched.
        if (StringUtils.isEmpty(server))
            return false;
        String database = jTextFieldDatabase.getText().trim();
        if (StringUtils.isEmpty(database))
            return false;
        // The password is neither trimmed nor checked. An empty field gives an empty string, and
        // leading or trailing spaces are kept.
        char[] pwd = jPasswordField.getPassword();
        // The username is trimmed but may be empty, matching its "if required" label.
        connection = new ICConnection(server, database, jTextFieldUsername.getText().trim(), new String(pwd));
        return true;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonTest;
    private JPanel jPanel1;
    private JLabel jLabel1;
    /**
     * createConnection reads this field, the database field, the username field and the password
     * field, and init fills all four.
     */
    private JTextField jTextFieldServer;
    private JLabel jLabel2;
    private JTextField jTextFieldDatabase;
    private JLabel jLabel3;
    private JTextField jTextFieldUsername;
    private JLabel jLabel4;
    private JPasswordField jPasswordField;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
