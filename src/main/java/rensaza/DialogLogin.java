/*
 * A login dialog that collects a data source name, an optional schema or prefix, a login name and
 * a password, then leaves them in fields for the caller to read. Data sources and their saved
 * prefixes and credentials come from a Preferences tree. The root's children are data source
 * names, and each may have prefix children. Either level may hold "uid" and "pwd" keys, and the
 * root holds the default "dsn". Choosing a data source refills the prefix list and the credential
 * boxes, and choosing a prefix fills the credentials again from that prefix's node. Because the
 * dialog is always modal and the constructor shows it, the results can be read as soon as the
 * constructor returns.
 */
package rensaza;

import com.stratadata.util.preferences.RegistryPreferencesHelper;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import model3.SBdb;

import util.SB;
import util.SbugsFileFilter;

@Deprecated public class DialogLogin extends JDialog {
    /**
     * Becomes true only when OK passes every check. Cancel, the close box and a failed check all
     * leave it false, so the caller must test it before trusting DSN, loginName, password or
     * prefix.
     */
    boolean isOK=false;
    String DSN;
    String loginName;
    String prefix;
    /**
     * Longest login name, passed to SB.uCaseField on every keystroke in the login name box.
     */
    static final int LNLEN=25;
    String password;
    /**
     * Longest password that can be typed: once the field holds this many characters, further typed
     * keys are swallowed.
     */
    static final int PWLEN=20;
    /**
     * Stays null until initFields runs. Every listener that reads preferences depends on it, and
     * the Clear and data source handlers test it for null first.
     */
    Preferences rootPref=null;
    String version;
    /**
     * Copied from the two check boxes only on a successful OK. Acting on them is left to the
     * caller.
     */
    boolean hideDialog=false;
    boolean saveUID=false;
    SBdb db;
    SbugsFocusTraversalPolicy focusPolicy;

    /**
     * Builds the widgets, centres the dialog, makes OK the Enter-key button, fills the data source
     * list from preferences and sets the tab order. setVisible then blocks until the dialog is
     * disposed, because initComponents forces it modal whatever the modal argument says.
     */
    public DialogLogin( Frame parent, boolean modal, String version) {
        super(parent, modal);
        this.version=version;
        initComponents();
        this.setTitle("StrataBugs Login" );
        SB.centreDialog(this);
        getRootPane().setDefaultButton(jButtonOK);
        // Must come after initComponents, since adding and selecting data sources runs the combo
        // box listeners, and those touch the prefix list and the text fields.
        initFields();
        initFocus();
        setVisible(true);
    }

    /**
     * Adds every child node name of the preferences root as a data source, then selects the stored
     * "dsn" default if there is one. rootPref is assigned before any item is added because a
     * selection change runs jComboBoxDSNActionPerformed, which reads it. If the backing store
     * fails, the list stays empty or partly filled and the dialog still opens.
     */
    private void initFields() {
        rootPref=RegistryPreferencesHelper.getPreferences();
        try {
            String[] DSNs= rootPref.childrenNames();
            for(String s:DSNs) {
                jComboBoxDSN.addItem(s);
            }
            String defaultDSN= rootPref.get("dsn", null);
            if(defaultDSN!=null) {
                // Selecting a name that is not in the list still works, because the combo box is
                // editable. The name simply shows as typed text.
                jComboBoxDSN.setSelectedItem(defaultDSN);
            }
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tab order runs data source, login name, password, OK, Cancel. The prefix box, the side
     * buttons and the check boxes are not in the list handed to the policy.
     */
    private void initFocus(){
        List<Component> focusOrder = new LinkedList<>();
        focusOrder.add(jComboBoxDSN);
        focusOrder.add(jTextFieldLoginName);
        focusOrder.add(jPasswordField);
        focusOrder.add(jButtonOK);
        focusOrder.add(jButtonCancel);
        focusPolicy=new SbugsFocusTraversalPolicy(focusOrder);
        setFocusTraversalPolicy(focusPolicy);
    }
    /**
     * Creates and wires every widget and lays out the content pane. Each listener only forwards to
     * a private handler further down, so behaviour changes belong in those handlers.
     */
    private void initComponents() {

        jButton2 = new JButton();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jPasswordField = new JPasswordField();
        jTextFieldLoginName = new JTextField();
        jComboBoxPrefix = new JComboBox<>();
        jComboBoxDSN = new JComboBox<>();
        jButtonDSN = new JButton();
        jButtonClear = new JButton();
        jCheckBoxSaveUID = new JCheckBox();
        jCheckBoxHide = new JCheckBox();
        jButtonHelp = new JButton();
        jButtonFile = new JButton();

        jButton2.setText("jButton2");

        // Closing the window disposes the dialog without going through OK, so isOK stays false,
        // exactly as with Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        // Overrides the modal flag passed to the constructor, which is why the constructor's
        // setVisible call always blocks.
        setModal(true);
        setResizable(false);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel1.setText("Data Source:");

        jLabel4.setText("Schema/Prefix:");

        jLabel2.setText("Login name:");

        jLabel3.setText("Password:");

        jPasswordField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        jPasswordField.setToolTipText("Your StrataBugs or Oracle password");
        // A key listener rather than a document filter, so only typed keys are checked. See
        // jPasswordFieldKeyTyped.
        jPasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jPasswordFieldKeyTyped(evt);
            }
        });

        jTextFieldLoginName.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        jTextFieldLoginName.setToolTipText("This login name is your StrataBugs or Oracle system name, not necessarily the same as your user ID");
        jTextFieldLoginName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldLoginNameKeyTyped(evt);
            }
        });

        // Editable, so the user may type a schema or prefix that has no saved node. It is then
        // read back as the typed string at OK.
        jComboBoxPrefix.setEditable(true);
        jComboBoxPrefix.setToolTipText("Enter Oracle schema name or table prefix or leave blank");
        jComboBoxPrefix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPrefixActionPerformed(evt);
            }
        });

        // Editable, so a data source typed here need not exist in preferences. The DSN handler
        // then clears the credential boxes.
        jComboBoxDSN.setEditable(true);
        jComboBoxDSN.setToolTipText("TYPE HERE a data source name or select from the list");
        jComboBoxDSN.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDSNActionPerformed(evt);
            }
        });

        jButtonDSN.setText("ODBC...");
        jButtonDSN.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDSNActionPerformed(evt);
            }
        });

        jButtonClear.setText("Clear entry");
        jButtonClear.setToolTipText("Clear the selected entry details from history");
        jButtonClear.setMargin(new Insets(2, 8, 2, 8));
        jButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });

        jCheckBoxSaveUID.setText("Remember login name and password");
        jCheckBoxSaveUID.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxSaveUID.setMargin(new Insets(0, 0, 0, 0));

        jCheckBoxHide.setText("Don't show this dialog again");
        jCheckBoxHide.setToolTipText("Supress display of this dialog (Use option from main menu to reactivate)");
        jCheckBoxHide.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxHide.setMargin(new Insets(0, 0, 0, 0));

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonFile.setText("File...");
        jButtonFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFileActionPerformed(evt);
            }
        });

        // Uses the swing-layout GroupLayout. The labels sit in a right-aligned column beside the
        // input column, the File, ODBC and Clear buttons sit to its right, and the separator and
        // button row sit at the bottom.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel2)
                            .add(jLabel1)
                            .add(jLabel3)
                            .add(jLabel4))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jCheckBoxHide)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jComboBoxDSN, 0, 211, Short.MAX_VALUE)
                                    .add(jCheckBoxSaveUID)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(org.jdesktop.layout.GroupLayout.LEADING, jTextFieldLoginName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
                                            .add(jPasswordField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE))
                                        .add(48, 48, 48))
                                    .add(jComboBoxPrefix, 0, 211, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(jButtonFile, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jButtonDSN, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jButtonClear)))))
                    .add(layout.createSequentialGroup()
                        .add(jButtonOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width, the widest of their preferred widths.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jComboBoxDSN, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonFile))
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(9, 9, 9)
                        .add(jLabel4))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jComboBoxPrefix, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jButtonClear))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jTextFieldLoginName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jPasswordField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel3))
                        .add(18, 18, 18)
                        .add(jCheckBoxSaveUID)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jCheckBoxHide))
                    .add(jButtonDSN, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK)
                    .add(jButtonHelp))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size. It has to run before SB.centreDialog in
        // the constructor so that centring uses the real size.
        pack();
    }

    /**
     * Runs when a prefix is chosen or typed. It reads the node for the selected data source and
     * prefix and copies any non-empty "uid" and "pwd" into the text boxes. Empty saved values
     * leave whatever is already typed in place.
     */
    private void jComboBoxPrefixActionPerformed(ActionEvent evt) {
        String DSN=(String)jComboBoxDSN.getSelectedItem();
        // Preferences.node creates the node in memory if it is missing, so a typed data source
        // gets a node here even with nothing saved.
        Preferences pref= rootPref.node(DSN);

        String prefix=(String)jComboBoxPrefix.getSelectedItem();
        // Null when the prefix list has no selection, for example after the data source handler
        // has emptied it. Nothing is filled in then.
        if(prefix!=null){
            // set default uid/pwd if available
            Preferences pref2=pref.node(prefix);
            if(pref2!=null){
                String UID=pref2.get("uid","");
                String pwd=pref2.get("pwd","");
                if(UID.length()>0){
                    jTextFieldLoginName.setText(UID);
                }
                if(pwd.length()>0){
                    jPasswordField.setText(pwd);
                }
            }
            else {
                jTextFieldLoginName.setText("");
                jPasswordField.setText("");
            }
        }
    }

    /**
     * Deletes the selected data source's whole preferences subtree, including every saved prefix
     * and credential under it. It then drops the entry from the list and reselects the first
     * remaining one, which reloads prefixes through the DSN handler.
     */
    private void jButtonClearActionPerformed(ActionEvent evt) {
        String DSN=(String) this.jComboBoxDSN.getSelectedItem();

        if(rootPref!=null  && DSN!=null){
            try {
                // The existence test avoids node(), which would create the node only for it to be
                // removed straight away.
                if(rootPref.nodeExists(DSN)){
                    Preferences node=rootPref.node(DSN);
                    node.removeNode();
                }
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
            // a typed-in DSN has no list entry to remove
            int index=jComboBoxDSN.getSelectedIndex();
            if(index>=0){
                jComboBoxDSN.removeItemAt(index);
            }
            // Selecting index 0 fires jComboBoxDSNActionPerformed, which refills the prefix list
            // for the new data source. With the list emptied, the old prefixes stay until the next
            // selection.
            if(jComboBoxDSN.getItemCount()>0){
                jComboBoxDSN.setSelectedIndex(0);
            }
            if(jComboBoxPrefix.getItemCount()>0){
                jComboBoxPrefix.setSelectedIndex(0);
            }
        }
    }

    /**
     * Rebuilds the prefix list for the selected data source. If its node has children, they become
     * the prefixes and the first is selected, which makes the prefix handler fill credentials from
     * that prefix. With no children, the data source node's own "uid" and "pwd" are used. For an
     * unknown source, both credential boxes are cleared.
     */
    private void jComboBoxDSNActionPerformed(ActionEvent evt) {
        try {
            String DSN=(String)jComboBoxDSN.getSelectedItem();
            if(rootPref!=null){

                // Emptied first, so prefixes from the previously selected data source never carry
                // over, even when the new one has none.
                jComboBoxPrefix.removeAllItems();
                if(rootPref.nodeExists(DSN)){
                    Preferences pref= rootPref.node(DSN);
                    String[] prefixes= pref.childrenNames();
                    if(prefixes.length>0){
                        for(String s:prefixes){
                            jComboBoxPrefix.addItem(s);
                        }
                        // Selecting the first prefix is what loads its saved credentials. With
                        // prefixes "A" and "B", "A" is chosen and its "uid" and "pwd" fill the
                        // boxes.
                        jComboBoxPrefix.setSelectedIndex(0);
                    }
                    else {  // no children
                        // set default uid/pwd if available
                        String UID=pref.get("uid","");
                        // Empty string is the fallback, so a missing key is treated the same as a
                        // blank saved value and leaves the box untouched.
                        String pwd=pref.get("pwd","");
                        if(UID.length()>0){
                            jTextFieldLoginName.setText(UID);
                        }
                        if(pwd.length()>0){
                            jPasswordField.setText(pwd);
                        }
                    }
                }
                else {
                    // A data source with no saved node shows blank credentials rather than those
                    // of the previous selection.
                    jTextFieldLoginName.setText("");
                    jPasswordField.setText("");
                }
            }
        }
        catch (BackingStoreException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each typed key goes to SB.uCaseField with the field and LNLEN. A true result only adds a
     * beep, and any change to the key or the text is left to that helper.
     */
    private void jTextFieldLoginNameKeyTyped(KeyEvent evt) {
        if(SB.uCaseField(jTextFieldLoginName,LNLEN,evt)){
            getToolkit().beep();
        }
    }

    /**
     * Checks the length before the key is applied. With 20 characters already present, the 21st
     * typed key is consumed and beeps, so typing stops at PWLEN characters.
     */
    private void jPasswordFieldKeyTyped(KeyEvent evt) {
        if(jPasswordField.getPassword().length>=PWLEN){
            getToolkit().beep();
            evt.consume();
        }
    }

    /**
     * Checks the data source, login name and password in that order. At the first empty value it
     * shows a message and returns with the dialog still open and isOK false. Only when all three
     * are present does it copy the values into the result fields, record the check boxes and
     * dispose.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // A null selection would make the toString below throw, so it gets its own check ahead of
        // the empty-string test.
        if(jComboBoxDSN.getSelectedItem()==null){
            javax.swing.JOptionPane.showMessageDialog(this, "No DSN specified", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // toString takes the typed text as well as list entries, since the combo box is editable.
        DSN=jComboBoxDSN.getSelectedItem().toString();
        if(DSN.length()==0){
            javax.swing.JOptionPane.showMessageDialog(this, "No DSN specified", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The login name is not trimmed, so a name of only spaces passes this check.
        loginName=jTextFieldLoginName.getText();
        if(loginName.length()==0){
            javax.swing.JOptionPane.showMessageDialog(this, "No Login name specified", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        char[] passwordChars=(jPasswordField.getPassword());
        if(passwordChars.length==0){
            javax.swing.JOptionPane.showMessageDialog(this, "No password specified", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // convert to string...
        password="";
        // Builds the String one character at a time from the char array that JPasswordField
        // returns.
        for(int i=0;i<passwordChars.length;i++){
            password+=passwordChars[i];
        }

        // Left null when no prefix is selected or typed, so callers must allow a null prefix.
        prefix=(String)jComboBoxPrefix.getSelectedItem();

        // Set just before dispose, after every check has passed, so a true value means DSN,
        // loginName and password are all non-empty.
        isOK=true;
        hideDialog=jCheckBoxHide.isSelected();
        saveUID=jCheckBoxSaveUID.isSelected();
        // Dispose ends the modal wait, so control goes back to the code after the constructor
        // call.
        dispose();
    }

    /**
     * Leaves isOK false and every result field as it was.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Starts the ODBC administrator program by name and does not wait for it. If the program
     * cannot be started, it shows the error, then a message telling the user to open Data Sources
     * from the Windows control panel.
     */
    private void jButtonDSNActionPerformed(ActionEvent evt) {
        try  {
            String[] cmd = new String[]{ "odbcad32.exe" };
            Runtime.getRuntime().exec(cmd);
        }
        catch (IOException ex)  {
            javax.swing.JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), "Error trying to invoke runtime :", JOptionPane.ERROR_MESSAGE);
            javax.swing.JOptionPane.showMessageDialog(this, "Cannot run this from here. Use Windows control panel | Administrative Tools | Data Sources...");
            ex.printStackTrace();
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialoglogin.html");
    }

    /**
     * Lets the user pick an Access .mdb file to use as the data source. The chooser starts on the
     * current entry when that names an existing file, and otherwise on the working directory. The
     * chosen path is appended to the list and selected.
     */
    private void jButtonFileActionPerformed(ActionEvent evt) {
        JFileChooser jFileChooser = new JFileChooser();
        SbugsFileFilter filter = new SbugsFileFilter("mdb","Access Files (*.mdb)");
        //reference to selected file
        File file;

        // The current entry is tried as a file path, since File-chosen data sources are stored in
        // the list as paths.
        if(jComboBoxDSN.getSelectedItem()!=null){
            file= new File(jComboBoxDSN.getSelectedItem().toString());
            if(file.exists()){
                jFileChooser.setSelectedFile(file);
            }
            else {
                jFileChooser.setSelectedFile(new File(System.getProperty("user.dir")));
            }
        }
        else{
            jFileChooser.setSelectedFile(new File(System.getProperty("user.dir")));
        }
        jFileChooser.setFileFilter(filter);
        int result = jFileChooser.showOpenDialog(this);
        // Cancel or a closed chooser returns some other option, which leaves the list and its
        // selection untouched.
        if (result == JFileChooser.APPROVE_OPTION && jFileChooser.getSelectedFile() != null) {
            file = jFileChooser.getSelectedFile();
            String item=file.getPath();
            // Appended without checking for duplicates, so choosing the same file twice adds a
            // second entry. Selecting it then runs the DSN handler, which looks for a preferences
            // node named by the path.
            jComboBoxDSN.addItem(item);
            jComboBoxDSN.setSelectedItem(item);
        }
    }

    private JButton jButton2;
    private JButton jButtonCancel;
    private JButton jButtonClear;
    private JButton jButtonDSN;
    private JButton jButtonFile;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxHide;
    private JCheckBox jCheckBoxSaveUID;
    /**
     * Raw type. Items are read back with casts to String or with toString, so every entry is
     * expected to be a String.
     */
    private JComboBox jComboBoxDSN;
    private JComboBox jComboBoxPrefix;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPasswordField jPasswordField;
    private JSeparator jSeparator1;
    private JTextField jTextFieldLoginName;

}
