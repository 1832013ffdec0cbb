/*
 * Collects one server's settings in a form and, when OK passes its check, packs them into a
 * WebServiceDescription held in details. The constructor builds the fields, fills them from an
 * existing description when one is given, and hooks OK to okActionPerformed. okActionPerformed
 * trims every field, turns blanks into null and refuses to close while Name or URL is blank. It
 * then builds the result, keeping the edited server's id, and ends the dialog with SUCCESS. The
 * caller should read getWebServiceDetails only after that code, since details is still null until
 * then.
 */
package rensaza.webservices;

import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceType;
import com.stratadata.util.ui.DialogBase;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Enters the details of one web service server: its name and address and, for servers that need
 * a sign-in, the OAuth2 authority, scope and client id. The details are handed back with
 * getWebServiceDetails when the return code is SUCCESS; the caller stores them.
 */
public class DialogWebService extends DialogBase {

    /**
     * Service kind fixed for this dialog; it goes into the title and into the description built on
     * OK.
     */
    private final WebServiceType type;
    /**
     * Server being edited, or null for a new one; only its ID is carried into the result, and
     * every other value comes from the fields.
     */
    private final WebServiceDescription existing;
    /**
     * Stays null until OK succeeds, so a dialog closed any other way hands back null.
     */
    private WebServiceDescription details = null;

    public DialogWebService(Window parent, WebServiceType type, WebServiceDescription existing) {
        super(parent);
        this.type = type;
        this.existing = existing;
        // The fields must exist before the existing values are copied into them below.
        initComponents();
        setTitle(type + " Service");
        if (existing != null) {
            jTextFieldName.setText(existing.name());
            jTextFieldURL.setText(existing.URL());
            jCheckBoxCredentials.setSelected(existing.requiresCredentials());
            jTextFieldAuthority.setText(existing.authority());
            jTextFieldScope.setText(existing.scope());
            jTextFieldClientID.setText(existing.clientID());
        }
        // OK runs okActionPerformed, which can keep the dialog open by returning before
        // returnWithCode.
        addOkButtonActionListener(evt -> okActionPerformed());
        // Packed after layout and listeners, so the window takes the preferred size of the
        // finished form.
        pack();
    }

    /**
     * @return the details entered, with the id of the server edited (0 for a new one)
     */
    public WebServiceDescription getWebServiceDetails() {
        return details;
    }

    /**
     * Trims the text and returns null when nothing is left: "  " gives null and " host " gives
     * "host". The Name and URL check and the optional sign-in values all rely on this.
     */
    private static String text(javax.swing.JTextField field) {
        String s = field.getText().trim();
        return s.isEmpty() ? null : s;
    }

    private void okActionPerformed() {
        // A Name or URL made only of spaces counts as missing; the warning leaves the dialog open
        // and details unchanged.
        if (text(jTextFieldName) == null || text(jTextFieldURL) == null) {
            JOptionPane.showMessageDialog(this, "Name and URL are required", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // ID 0 marks a new server. The sign-in fields are stored even when the box is cleared, as
        // null where blank.
        details = new WebServiceDescription(existing != null ? existing.ID() : 0, type, text(jTextFieldName),
                text(jTextFieldURL), jCheckBoxCredentials.isSelected(), text(jTextFieldAuthority),
                text(jTextFieldScope), text(jTextFieldClientID));
        returnWithCode(ReturnCode.SUCCESS);
    }

    /**
     * Labels sit in one right-aligned column and inputs in a left-aligned one. The check box has
     * no label and takes its own row between URL and Authority.
     */
    private void initComponents() {
        jLabelName = new javax.swing.JLabel("Name:");
        jLabelURL = new javax.swing.JLabel("URL:");
        jLabelAuthority = new javax.swing.JLabel("Authority:");
        jLabelScope = new javax.swing.JLabel("Scope:");
        jLabelClientID = new javax.swing.JLabel("Client ID:");
        jTextFieldName = new javax.swing.JTextField(30);
        jTextFieldURL = new javax.swing.JTextField(30);
        jCheckBoxCredentials = new javax.swing.JCheckBox("Requires credentials");
        jTextFieldAuthority = new javax.swing.JTextField(30);
        jTextFieldScope = new javax.swing.JTextField(30);
        jTextFieldClientID = new javax.swing.JTextField(30);

        javax.swing.JPanel panel = getContentPanel();
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelName)
                .addComponent(jLabelURL)
                .addComponent(jLabelAuthority)
                .addComponent(jLabelScope)
                .addComponent(jLabelClientID))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jTextFieldName)
                .addComponent(jTextFieldURL)
                .addComponent(jCheckBoxCredentials)
                .addComponent(jTextFieldAuthority)
                .addComponent(jTextFieldScope)
                .addComponent(jTextFieldClientID))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelName).addComponent(jTextFieldName))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelURL).addComponent(jTextFieldURL))
            .addComponent(jCheckBoxCredentials)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAuthority).addComponent(jTextFieldAuthority))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelScope).addComponent(jTextFieldScope))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelClientID).addComponent(jTextFieldClientID))
        );
    }

    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelURL;
    private javax.swing.JLabel jLabelAuthority;
    private javax.swing.JLabel jLabelScope;
    private javax.swing.JLabel jLabelClientID;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JTextField jTextFieldURL;
    private javax.swing.JCheckBox jCheckBoxCredentials;
    private javax.swing.JTextField jTextFieldAuthority;
    private javax.swing.JTextField jTextFieldScope;
    private javax.swing.JTextField jTextFieldClientID;
}
