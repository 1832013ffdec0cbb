/*
 * Lets an operator add a person record or edit an existing one, including the privilege level,
 * which is stored as an integer bit mask. Both constructors build the Swing form with
 * initComponents and then call init. init fills the fields and decides which privilege radio
 * buttons stay enabled, based on the privileges of the user held by db and, when editing, those of
 * the edited record. The radio-button handlers keep the description label and the dependent fields
 * in step with the chosen level. On OK, getPriv turns the selection into a mask, the permission
 * rules are checked, and the record is added or updated through SBdb and committed. getUser then
 * hands the resulting Userdef back to the caller.
 */
package rensaza.userconnect;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rensaza.uiutil.audit.JPanelAuditColumn;

import model3.Audit;
import model3.SBRestrictable;
import model3.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;

/**
 * Dialog for maintaining system users.
 *
 *
 */
public class DialogUserdef extends SBDialog {

    // fields
    private static final int USRNAMLEN = 40;
    /**
     * Maximum length of the optional database system name. jTextFieldSysNameKeyTyped passes it to
     * SB.lenField on each keystroke.
     */
    private static final int SYS_NAME_LEN = 60;
    /**
     * Password length limit passed to SB.lenField while typing. The OK handler also upper-cases
     * whatever is entered before storing it.
     */
    private static final int PASSLEN = 9;
    /**
     * Description texts shown in jLabelPriv, one per privilege radio button. Wrapping them in html
     * lets the JLabel render line breaks and bold text.
     */
    private final static String readOnlyText = "<html>Can only read unrestricted data and save preferences</html>";
    /**
     * Shown for the User level, the only level whose handler enables the discipline-only checkbox.
     */
    private final static String userText =
        "<html>Full use of the system <br>"
        + "but cannot add, edit or <br>"
        + "delete other user identities.<br>"
        + "May be restricted from some data, and cannot<br>"
        + "assign restrictions</html>";
    /**
     * The strong tag is rendered because the whole string is wrapped in html.
     */
    private final static String keyUserText =
        "<html>As <strong>user</strong>, but can assign restrictions on data<br>"
        + "to which they have access</html>";
    private final static String superUserText =
        "<html>Full use of the system <br>"
        + "and can add, edit or delete<br>"
        + "other user identities,<br>"
        + "and change system-wide settings</html>";
    /**
     * Shown for Non-user, the level that gets mask 0 and so needs neither a password nor a system
     * name on OK.
     */
    private final static String nonUserText =
        "<html>Known analyst but not <br>"
        + "user of this system (use <br>"
        + "for imported data)</html>";
    /**
     * One model per dialog holding every Discipline constant. jComboBoxDiscipline can therefore
     * select the discipline passed in, or the one stored on the record, with setSelectedItem.
     * Being built from an array, the model starts on its first entry.
     */
    private final DefaultComboBoxModel modelDiscipline =
        new DefaultComboBoxModel(Discipline.values());

    // fields
    private final static Logger LOGGER = Logger.getLogger(DialogUserdef.class.getName());
    /**
     * Record being edited. Null means add mode until a successful OK stores the newly added
     * Userdef here, which getUser then returns.
     */
    private Userdef user;
    /**
     * Mask built by getPriv and read by the OK handler's permission checks and save. Each OK press
     * rebuilds it from the radio buttons and checkboxes.
     */
    private int priv = 0;
    /**
     * Connection used for the current user's privileges, the write check, the duplicate-ID lookup,
     * add/update and commit.
     */
    private final SBdb db;

    /**
     * creates a new dialog for adding a new user
     *
     * @param parent parent window
     * @param modal run modal
     * @param sbdb user connection details
     * @param user user to be edited/null if it is a new user
     */
    public DialogUserdef(JDialog parent, boolean modal, SBdb sbdb, Userdef user) {
        // parent must not be null, because its location is read below to place this dialog 25
        // pixels right of and below it.
        super(parent, modal);
        this.user = user;
        db = sbdb;

        // offset from parent
        setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);

        // swing greator generated
        initComponents();

        // init must run after initComponents, because it reads and sets the components that method
        // creates. With user set, it takes the edit path.
        init();
    }

    /**
     * creates a new dialog for adding a new user
     *
     * @param parent parent window
     * @param modal run modal
     * @param sbdb user connection details
     * @param abr user initials
     * @param userName user firstname surname
     * @param discID user discipline ID
     */
    public DialogUserdef(JDialog parent, boolean modal, SBdb sbdb, String abr,
        String userName,
        Discipline discID) {
        // Add-mode constructor with prefilled values. The user field is left null, so init takes
        // the add path.
        super(parent, modal);
        db = sbdb;
        // offset from parent
        setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);

        // swing greator generated
        initComponents();

        //truncate abr to the permitted length
        if (abr == null) {
            // A null abbreviation becomes empty, so the later isEmpty checks in init and the name
            // fallback below do not fail.
            abr = "";
        } else if (abr.length() > 5) {
            // Cut to 5 characters, the same limit jTextFieldIDKeyTyped enforces. For example,
            // ABCDEFG becomes ABCDE.
            abr = abr.substring(0, 5);
        }
        // The ID is set before init on purpose. A non-empty ID makes a super user's add path
        // default to Non-user instead of User.
        jTextFieldID.setText(abr);
        init();

        // Runs after init and falls back to the abbreviation. A null or empty name passed with abr
        // JB therefore shows JB as the name.
        if ((userName == null) || userName.isEmpty()) {
            userName = abr;
        }
        jTextFieldName.setText(userName);
        jTextFieldSysName.setText("");
        // A null discipline leaves the combo on the model's first entry.
        if (discID != null) {
            jComboBoxDiscipline.setSelectedItem(discID);
        }

    }

    /**
     * Puts the form into add or edit state. Selecting a radio button with setSelected fires no
     * action event. Each branch therefore calls the matching handler with null to update the
     * description label and the enabled fields; the handlers ignore their argument. Every branch
     * calls one handler, so jLabelPriv never keeps its designer placeholder.
     */
    private void init() {

        if (user == null) {
            // adding
            setTitle("Person : Add");

            // Bit 0x40 is the one setPriv maps to Super user. An operator without it may only add
            // non-users, so every other level is disabled and Non-user is preselected.
            if ((db.getUser().getPriv() & 0x40) <= 0) {
                jRadioButtonSuperUser.setEnabled(false);
                jRadioButtonKeyUser.setEnabled(false);
                jRadioButtonUser.setEnabled(false);
                jRadioButtonReadOnly.setEnabled(false);
                // default to Analyst
                jRadioButtonNonUser.setSelected(true);
                jRadioButtonNonUserActionPerformed(null);
            } else if (!jTextFieldID.getText().isEmpty()) {
                // ID already supplied, so default to Analyst but leave
                // the other privileges available
                jRadioButtonNonUser.setSelected(true);
                jRadioButtonNonUserActionPerformed(null);

            } else {
                // Super user adding with no prefilled ID: default to User.
                jRadioButtonUser.setSelected(true);
                jRadioButtonUserActionPerformed(null);
            }
        } else {

            // self compares the edited record with the logged-in identity from db. It decides
            // which self-edits are locked in the branches below.
            boolean self = (user.getUsrID() == db.getUserID());
            boolean superuser = ((db.getUser().getPriv() & 0x40) > 0);

            setTitle("Person : Edit");

            // editing
            jTextFieldName.setText(user.getName());
            jTextFieldSysName.setText(user.getSysName());
            jTextFieldID.setText(user.getAbr());
            // The chart colour is held as the text field's background and read back from there on
            // OK.
            jTextFieldChartColour.setBackground(user.getColour());
            // The stored password is loaded into the field. OK re-reads it and upper-cases it
            // before saving.
            jPasswordField.setText(user.getPwd());
            jComboBoxDiscipline.setSelectedItem(user.getDiscipline());

            // The tests run from the highest level down. A mask with several bits, such as 1091
            // for a super user (0x400, 0x40, 2 and 1 all set), lands in the first matching branch.
            if ((user.getPriv() & 0x40) > 0) {
                jRadioButtonSuperUser.setSelected(true);
                jRadioButtonSuperUserActionPerformed(null);
                // A super user editing themselves cannot choose another level, which would drop
                // their own super-user bit.
                if (self) {
                    jRadioButtonUser.setEnabled(false);
                    jRadioButtonNonUser.setEnabled(false);
                    jRadioButtonKeyUser.setEnabled(false);
                    jRadioButtonReadOnly.setEnabled(false);
                }
            } else if ((user.getPriv() & 0x400) > 0) {
                // Key user: when a non-super operator edits themselves, every other level is
                // locked. If bit 4 is also set, the discipline combo is locked too.
                if (!superuser && self) {
                    jRadioButtonSuperUser.setEnabled(false);
                    jRadioButtonNonUser.setEnabled(false);
                    jRadioButtonUser.setEnabled(false);
                    jRadioButtonReadOnly.setEnabled(false);
                    if ((user.getPriv() & 4) > 0) {
                        jComboBoxDiscipline.setEnabled(false);
                    }
                }
                // The handler is called after the locking above. It never touches the radio
                // buttons, so they stay disabled.
                jRadioButtonKeyUser.setSelected(true);
                jRadioButtonKeyUserActionPerformed(null);
                if (!superuser) {
                    jCheckBoxDiscOnly.setEnabled(false);
                    jCheckBoxExport.setEnabled(false);
                }
            } else if ((user.getPriv() & 2) > 0) {
                // Same self-locking as for key users, leaving only User selectable.
                if (!superuser && self) {
                    jRadioButtonSuperUser.setEnabled(false);
                    jRadioButtonNonUser.setEnabled(false);
                    jRadioButtonKeyUser.setEnabled(false);
                    jRadioButtonReadOnly.setEnabled(false);
                    if ((user.getPriv() & 4) > 0) {
                        jComboBoxDiscipline.setEnabled(false);
                    }
                }

                jRadioButtonUser.setSelected(true);
                jRadioButtonUserActionPerformed(null);
                // This must follow the handler call. jRadioButtonUserActionPerformed enables both
                // checkboxes, and these lines disable them again for anyone who is not a super
                // user.
                if (!superuser) {
                    jCheckBoxDiscOnly.setEnabled(false);
                    jCheckBoxExport.setEnabled(false);
                }
            } else if ((user.getPriv() & 1) > 0) {
                // Read only: a self-edit by a non-super operator locks every other level. Unlike
                // the two branches above, the discipline combo is left enabled here.
                if (!superuser && self) {
                    jRadioButtonSuperUser.setEnabled(false);
                    jRadioButtonUser.setEnabled(false);
                    jRadioButtonNonUser.setEnabled(false);
                    jRadioButtonKeyUser.setEnabled(false);
                }

                jRadioButtonReadOnly.setSelected(true);
                jRadioButtonReadOnlyActionPerformed(null);
                // The Read only handler enables the export box; a non-super operator gets it
                // disabled again.
                if (!superuser) {
                    jCheckBoxDiscOnly.setEnabled(false);
                    jCheckBoxExport.setEnabled(false);
                }
            } else {
                // Non-user record: only a super user may promote it, so for anyone else Non-user
                // is the only choice left.
                if (!superuser) {
                    jRadioButtonUser.setEnabled(false);
                    jRadioButtonSuperUser.setEnabled(false);
                    jRadioButtonKeyUser.setEnabled(false);
                    jRadioButtonReadOnly.setEnabled(false);
                }
                jRadioButtonNonUser.setSelected(true);
                jRadioButtonNonUserActionPerformed(null);
            }

            // When SBRestrictable denies writes, OK is disabled and its tooltip shows the reason
            // it gives.
            if (!SBRestrictable.canWrite(db)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            }

            // Re-selects the record's level and sets the checkbox ticks from its bits. The
            // handlers above only change enabled state, never the ticks, so without this the boxes
            // would keep their designer defaults.
            setPriv();

            //set last modified fields
            if (user.getAudit() != null) {
                // Audit details are optional; without them the audit panel is left as
                // initComponents built it.
                Audit audit = user.getAudit();
                jPanelAudit.setAuditText(audit.getCreator(),
                    audit.getCreated(), audit.getModifier(), audit.getModified());
            }

        }

        // Enter pressed in any field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);

    }

    /**
     * Maps the edited record's mask back onto the form. It reads user without a null check, so it
     * is only called on the edit path. Example: mask 0x4007 (0x4000, 4, 2 and 1 set) has neither
     * 0x40 nor 0x400, so it selects User, ticks discipline-only and clears Can export.
     * Discipline-only is read only for User, and export for User and Read only, matching getPriv.
     */
    private void setPriv() {

        if ((user.getPriv() & 0x40) > 0) {
            jRadioButtonSuperUser.setSelected(true);
        } else if ((user.getPriv() & 0x400) > 0) {
            jRadioButtonKeyUser.setSelected(true);
        } else if ((user.getPriv() & 2) > 0) {
            jRadioButtonUser.setSelected(true);
            if ((user.getPriv() & 4) > 0) {
                jCheckBoxDiscOnly.setSelected(true);
            }
            // Bit 0x4000 marks export as denied, so the checkbox that initComponents ticks by
            // default is cleared.
            if ((user.getPriv() & 0x4000) > 0) {
                jCheckBoxExport.setSelected(false);
            }
        } else if ((user.getPriv() & 1) > 0) {
            jRadioButtonReadOnly.setSelected(true);
            if ((user.getPriv() & 0x4000) > 0) {
                jCheckBoxExport.setSelected(false);
            }
        } else {
            jRadioButtonNonUser.setSelected(true);
        }

    }

    /**
     * Builds the mask from the selected radio button and checkboxes, stores it in priv and returns
     * it. Super user gives 1091, Key user 1027, User 3 and Read only 1; Non-user, or no selection,
     * stays 0. For example, User with discipline-only ticked and export unticked gives 3 | 4 |
     * 0x4000 = 16391.
     */
    private int getPriv() {
        // assemble the correct privilege
        priv = 0;

        if (jRadioButtonSuperUser.isSelected()) {
            priv = 1091;
        } else if (jRadioButtonUser.isSelected()) {
            priv = 3;
            // Discipline-only is read only here, for User, the one level whose handler enables
            // that checkbox.
            if (jCheckBoxDiscOnly.isSelected()) {
                priv |= 4;
            }
            // The export bit is inverted: an unticked box adds 0x4000 and a ticked one adds
            // nothing.
            if (!jCheckBoxExport.isSelected()) {
                priv |= 0x4000;
            }
        } else if (jRadioButtonKeyUser.isSelected()) {
            priv = 1027;
        } else if (jRadioButtonReadOnly.isSelected()) {
            priv = 1;
            if (!jCheckBoxExport.isSelected()) {
                priv |= 0x4000;
            }
        }

        // CONFIG-level trace of how the Userdef helpers read the new mask. user is the record as
        // it was before saving, and is null in add mode.
        LOGGER.log(Level.CONFIG, "PRIVILEGES FOR USER: {0}", user);
        LOGGER.log(Level.CONFIG, "    Can read data : {0}", Userdef.canReadData(priv));
        LOGGER.log(Level.CONFIG, "    Standard User : {0}", Userdef.isStandardUser(priv));
        LOGGER.log(Level.CONFIG, "    Key User : {0}", Userdef.isKeyUser(priv));
        LOGGER.log(Level.CONFIG, "    Super User : {0}", Userdef.isSuperUser(priv));
        LOGGER.log(Level.CONFIG, "    Discipline restricted : {0}", Userdef.isDisciplineRestricted(priv));
        LOGGER.log(Level.CONFIG, "    Disallow export data : {0}", !Userdef.canExportData(priv));

        return priv;

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Creates every component before any layout refers to them. init and the handlers rely on
        // all these fields being set once the constructor has run.
        buttonGroupPriv = new ButtonGroup();
        jPanelName = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldName = new JTextField();
        jTextFieldID = new JTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxDiscipline = new JComboBox<Discipline>();
        jPasswordField = new JPasswordField();
        jLabel5 = new JLabel();
        jButtonColour = new JButton();
        jLabel6 = new JLabel();
        jTextFieldChartColour = new JTextField();
        jCheckBoxDiscOnly = new JCheckBox();
        jCheckBoxExport = new JCheckBox();
        jPanelUserDetails = new JPanel();
        jLabel4 = new JLabel();
        jTextFieldSysName = new JTextField();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jPanel1 = new JPanel();
        jRadioButtonUser = new JRadioButton();
        jRadioButtonSuperUser = new JRadioButton();
        jRadioButtonNonUser = new JRadioButton();
        jLabelPriv = new JLabel();
        jRadioButtonKeyUser = new JRadioButton();
        jRadioButtonReadOnly = new JRadioButton();
        jPanelAudit = new JPanelAuditColumn();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jPanelName.setBorder(BorderFactory.createTitledBorder(null, "Details", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
        // Label and button texts come from the locale/UiText bundle. A missing bundle or key
        // throws MissingResourceException, and the dialog cannot be built.
        ResourceBundle bundle = ResourceBundle.getBundle("locale/UiText"); // NOI18N
        jLabel1.setText(bundle.getString("DialogUserdef.name.label")); // NOI18N
        jTextFieldName.setToolTipText(bundle.getString("DialogUserdef.name.tooltip")); // NOI18N
        // Each key listener forwards to a handler that checks the field against its length limit
        // as the user types.
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jTextFieldID.setToolTipText("User initials. Needs to be unique within StrataBugs");
        jTextFieldID.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldIDKeyTyped(evt);
            }
        });

        jLabel2.setText("StrataBugs ID:");
        jLabel3.setText("Default discipline:");
        // Uses the per-dialog model built from every Discipline value.
        jComboBoxDiscipline.setModel(modelDiscipline);
        jPasswordField.setToolTipText("Only for non-Oracle databases");
        jPasswordField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jPasswordFieldKeyTyped(evt);
            }
        });

        jLabel5.setText(bundle.getString("label.password")); // NOI18N
        jButtonColour.setText("...");
        jButtonColour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonColourActionPerformed(evt);
            }
        });

        jLabel6.setText("Chart colour:");
        // Not editable, because the field only displays the colour; it changes through
        // jButtonColour's chooser.
        jTextFieldChartColour.setEditable(false);
        // Black until init loads a record's colour. A new user is saved with black unless the
        // chooser is used.
        jTextFieldChartColour.setBackground(new Color(0, 0, 0));
        jTextFieldChartColour.setToolTipText("Colour displayed on multi-analyst sample charts");
        jCheckBoxDiscOnly.setText("Restricted to add/edit data within discipline only");
        jCheckBoxDiscOnly.setHorizontalTextPosition(SwingConstants.LEADING);
        // Ticked by default, so getPriv adds no export restriction unless the user clears it.
        jCheckBoxExport.setSelected(true);
        jCheckBoxExport.setText("Can export data");
        GroupLayout jPanelNameLayout = new GroupLayout(jPanelName);
        jPanelName.setLayout(jPanelNameLayout);
        jPanelNameLayout.setHorizontalGroup(
            jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelNameLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jCheckBoxDiscOnly, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                    .add(jPanelNameLayout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxDiscipline, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jPanelNameLayout.createSequentialGroup()
                        .add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jCheckBoxExport)
                            .add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(jPanelNameLayout.createSequentialGroup()
                                    .add(jLabel6)
                                    .add(71, 71, 71))
                                .add(GroupLayout.TRAILING, jPanelNameLayout.createSequentialGroup()
                                    .add(jTextFieldChartColour, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jButtonColour, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanelNameLayout.createSequentialGroup()
                        .add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanelNameLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(jLabel2)
                                .add(jLabel1))
                            .add(jPanelNameLayout.createSequentialGroup()
                                .add(21, 21, 21)
                                .add(jLabel5)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPasswordField)
                            .add(jTextFieldID)
                            .add(jTextFieldName))))
                .addContainerGap())
        );

        jPanelNameLayout.setVerticalGroup(
            jPanelNameLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelNameLayout.createSequentialGroup()
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldID, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCheckBoxDiscOnly)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCheckBoxExport)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelNameLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonColour)
                    .add(jLabel6)
                    .add(jTextFieldChartColour, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelUserDetails.setBorder(BorderFactory.createTitledBorder(null, "Database login", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
        jLabel4.setText("System name (optional):");
        jTextFieldSysName.setToolTipText("Leave blank if a separate user ID is not required for database login.");
        jTextFieldSysName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldSysNameKeyTyped(evt);
            }
        });

        GroupLayout jPanelUserDetailsLayout = new GroupLayout(jPanelUserDetails);
        jPanelUserDetails.setLayout(jPanelUserDetailsLayout);
        jPanelUserDetailsLayout.setHorizontalGroup(
            jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelUserDetailsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jTextFieldSysName, GroupLayout.PREFERRED_SIZE, 278, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanelUserDetailsLayout.setVerticalGroup(
            jPanelUserDetailsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelUserDetailsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel4)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldSysName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonCancel.setText(bundle.getString("button.cancel")); // NOI18N
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText(bundle.getString("button.help")); // NOI18N
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText(bundle.getString("button.ok")); // NOI18N
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Privileges", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
        // All five privilege radio buttons share buttonGroupPriv. Selecting one deselects the
        // rest, so getPriv sees at most one selected.
        buttonGroupPriv.add(jRadioButtonUser);
        jRadioButtonUser.setText("User");
        jRadioButtonUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonUserActionPerformed(evt);
            }
        });

        buttonGroupPriv.add(jRadioButtonSuperUser);
        jRadioButtonSuperUser.setText("Super user");
        jRadioButtonSuperUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonSuperUserActionPerformed(evt);
            }
        });

        buttonGroupPriv.add(jRadioButtonNonUser);
        jRadioButtonNonUser.setText("Non-user");
        jRadioButtonNonUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonNonUserActionPerformed(evt);
            }
        });

        jLabelPriv.setForeground(new Color(51, 102, 204));
        // Placeholder text, replaced by whichever privilege handler init calls.
        jLabelPriv.setText("jLabel7");
        buttonGroupPriv.add(jRadioButtonKeyUser);
        jRadioButtonKeyUser.setText("Key user");
        jRadioButtonKeyUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonKeyUserActionPerformed(evt);
            }
        });

        buttonGroupPriv.add(jRadioButtonReadOnly);
        jRadioButtonReadOnly.setText("Read only");
        jRadioButtonReadOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonReadOnlyActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jRadioButtonNonUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jRadioButtonReadOnly, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jRadioButtonKeyUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jRadioButtonUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jRadioButtonSuperUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED, 66, Short.MAX_VALUE)
                .add(jLabelPriv, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Gives the five radio buttons one common width, and a common height at the next linkSize,
        // so the column lines up.
        jPanel1Layout.linkSize(new Component[] {jRadioButtonKeyUser, jRadioButtonNonUser, jRadioButtonReadOnly, jRadioButtonSuperUser, jRadioButtonUser}, GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jRadioButtonSuperUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonKeyUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonUser)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonReadOnly)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonNonUser)
                        .add(0, 9, Short.MAX_VALUE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabelPriv, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            )
        );

        jPanel1Layout.linkSize(new Component[] {jRadioButtonKeyUser, jRadioButtonNonUser, jRadioButtonReadOnly, jRadioButtonSuperUser, jRadioButtonUser}, GroupLayout.VERTICAL);

        jPanelAudit.setBorder(BorderFactory.createEtchedBorder());
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(jPanelAudit, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .add(1, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(1, jPanelName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(0, 73, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(jPanelUserDetails, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(0, 0, Short.MAX_VALUE)))
            )
        );

        // OK, Help and Cancel share one width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.linkSize(new Component[] {jPanel1, jPanelUserDetails}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelUserDetails, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelAudit, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to the layout's preferred sizes; the dialog was made non-resizable
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonColourActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonColourActionPerformed
        // The chooser starts on the current colour. A null result means it was cancelled, and the
        // old colour is kept.
        Color colour = JColorChooser.showDialog(this, "Colour : Select", jTextFieldChartColour.getBackground());
        if (colour != null) {
            jTextFieldChartColour.setBackground(colour);
        }
    }//GEN-LAST:event_jButtonColourActionPerformed

    /**
     * Validates the form, enforces what a non-super operator may change, then adds or updates the
     * record and commits. Each failed check shows a message and returns with the dialog still
     * open, so the entry can be corrected and retried.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // The ID is trimmed, so blanks alone count as empty. The name below is not trimmed, so a
        // name made only of spaces passes.
        String usrID = jTextFieldID.getText().trim();
        if (usrID.length() == 0) {
            JOptionPane.showMessageDialog(this, "Enter a user ID", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldID.requestFocusInWindow();
            return;
        }

        String name = jTextFieldName.getText();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, "Enter full name", getTitle(), JOptionPane.WARNING_MESSAGE);
            jTextFieldName.requestFocusInWindow();
            return;
        }

        Discipline disc = (Discipline) jComboBoxDiscipline.getSelectedItem();
        if (disc == null) {
            JOptionPane.showMessageDialog(this, "Select a default discipline", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        priv = getPriv();

        Color colour = jTextFieldChartColour.getBackground();
        String sysName = jTextFieldSysName.getText();

        // The password characters are joined into a String and upper-cased, so lower-case input is
        // stored in capitals.
        char[] pass = jPasswordField.getPassword();
        String pwd = "";
        for (int i = 0; i < pass.length; i++) {
            pwd = pwd + pass[i];
        }
        pwd = pwd.toUpperCase();

        // Any mask above 0, meaning every level except Non-user, needs a password or a system
        // name. For Non-user those fields are disabled and may stay blank.
        if (priv > 0 && sysName.length() == 0 && pwd.length() == 0) {
            // users must have a password or system name
            JOptionPane.showMessageDialog(this, "Enter a password or system name", getTitle(), JOptionPane.WARNING_MESSAGE);
            jPasswordField.requestFocusInWindow();
            return;
        }

        try {
            // These rules apply only to operators whose own mask lacks bit 0x40.
            if (!((db.getUser().getPriv() & 0x40) != 0)) { // if not super user

                // Adding, or editing someone else, is allowed only when both the new mask and any
                // stored mask are 0. Such an operator can manage non-users but cannot grant or
                // change login privileges.
                if ((user != null && user.getUsrID() != db.getUserID()) || user == null) {
                    if (priv > 0 || (user != null && user.getPriv() > 0)) {
                        // only non-users may be added or edited
                        JOptionPane.showMessageDialog(this, "You are not a super user: you can only add or edit details of non-users.", getTitle(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else if (user != null && user.getUsrID() == db.getUserID() && ((user.getPriv() & 4) > 0) && ((priv & 4) == 0)) {
                    // current user is discipline restricted and is trying to change that
                    JOptionPane.showMessageDialog(this, "You are not a super user: you cannot reset your discipline restriction.", getTitle(), JOptionPane.ERROR_MESSAGE);
                    // Re-ticks the box so the form again shows the restriction that stays in
                    // force.
                    jCheckBoxDiscOnly.setSelected(true);
                    return;
                }
                // Also for self-edits: a stored export restriction (bit 0x4000) may not be
                // dropped.
                if (user != null && (user.getUsrID() == db.getUserID()) && ((user.getPriv() & 0x4000) > 0) && ((priv & 0x4000) == 0)) {
                    // current user's data export is restricted and they are trying to change that
                    JOptionPane.showMessageDialog(this, "You are not a super user: you cannot reset your export restriction.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }

            }

            if (user == null) {
                // add new record
                if (db.getUser(usrID) != null) {
                    // IDs must be unique across users and analysts. Any record found by
                    // db.getUser(usrID) blocks the add.
                    JOptionPane.showMessageDialog(this, "A user or analyst with ID: " + usrID + " already exists.", getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Keeps the new record in user so that getUser returns it to the caller.
                user = db.addUser(usrID, name, sysName, disc, colour, pwd, priv);
            } else {
                // edit existing record
                user.getAbr();
                user.getName();
                // Writes all form values, including the rebuilt mask and the upper-cased password,
                // onto the existing record.
                user.update(usrID, name, sysName, disc, colour, pwd, priv);
            }
            // Reached only when the add or update did not throw; setOK follows the commit.
            db.commit();
            setOK();

        } catch (SQLException | SBException | RuntimeException e) {
            // SQL, application and runtime failures are shown in a stack-trace dialog. The dialog
            // stays open and setOK is skipped.
            SbugsExceptionHandler.showStackError(e);
        }

    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Closes without saving. getUser then returns the record passed in, or null in add mode.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jPasswordFieldKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jPasswordFieldKeyTyped
        // SB.lenField is given the field, the PASSLEN limit of 9 and the key event. A true result
        // sounds a beep.
        if (SB.lenField(jPasswordField, PASSLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jPasswordFieldKeyTyped

    private void jTextFieldSysNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSysNameKeyTyped
        if (SB.lenField(jTextFieldSysName, SYS_NAME_LEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldSysNameKeyTyped

    private void jTextFieldIDKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldIDKeyTyped
        // The ID field uses SB.uCaseField with a limit of 5, the same length the second
        // constructor truncates to.
        if (SB.uCaseField(jTextFieldID, 5, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldIDKeyTyped

    private void jTextFieldNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldNameKeyTyped
        if (SB.lenField(jTextFieldName, USRNAMLEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldNameKeyTyped

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialoguserdef.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Each privilege handler sets the description label and which dependent fields are enabled.
     * User enables both the discipline-only and export checkboxes.
     */
    private void jRadioButtonUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUserActionPerformed
        jLabelPriv.setText(userText);
        jTextFieldSysName.setEnabled(true);
        jPasswordField.setEnabled(true);
        jCheckBoxDiscOnly.setEnabled(true);
        jCheckBoxExport.setEnabled(true);
    }//GEN-LAST:event_jRadioButtonUserActionPerformed

    private void jRadioButtonSuperUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSuperUserActionPerformed
        jLabelPriv.setText(superUserText);
        jTextFieldSysName.setEnabled(true);
        jPasswordField.setEnabled(true);
        // getPriv ignores both checkboxes for a super user, so they are disabled.
        jCheckBoxDiscOnly.setEnabled(false);
        jCheckBoxExport.setEnabled(false);
    }//GEN-LAST:event_jRadioButtonSuperUserActionPerformed

    private void jRadioButtonNonUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNonUserActionPerformed
        jLabelPriv.setText(nonUserText);
        // A non-user gets mask 0 and needs no login, so the system name and password fields are
        // disabled.
        jTextFieldSysName.setEnabled(false);
        jPasswordField.setEnabled(false);
        jCheckBoxDiscOnly.setEnabled(false);
        jCheckBoxExport.setEnabled(false);
    }//GEN-LAST:event_jRadioButtonNonUserActionPerformed

    private void jRadioButtonKeyUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonKeyUserActionPerformed
        jLabelPriv.setText(keyUserText);
        jTextFieldSysName.setEnabled(true);
        jPasswordField.setEnabled(true);
        jCheckBoxDiscOnly.setEnabled(false);
        jCheckBoxExport.setEnabled(false);
    }//GEN-LAST:event_jRadioButtonKeyUserActionPerformed

    private void jRadioButtonReadOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonReadOnlyActionPerformed
        jLabelPriv.setText(readOnlyText);
        jTextFieldSysName.setEnabled(true);
        jPasswordField.setEnabled(true);
        jCheckBoxDiscOnly.setEnabled(false);
        // Read only keeps export available, because getPriv reads the export box for this level.
        jCheckBoxExport.setEnabled(true);
    }//GEN-LAST:event_jRadioButtonReadOnlyActionPerformed

    /**
     * returns updated userdef
     *
     * @return user, new or updated user details
     */
    public Userdef getUser() {
        // Null after a cancelled or failed add. After a successful add, it is the Userdef returned
        // by db.addUser.
        return user;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupPriv;
    private JButton jButtonCancel;
    private JButton jButtonColour;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxDiscOnly;
    private JCheckBox jCheckBoxExport;
    /**
     * Raw JComboBox type; the OK handler casts getSelectedItem to Discipline.
     */
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    /**
     * Shows the HTML description of the selected privilege level.
     */
    private JLabel jLabelPriv;
    private JPanel jPanel1;
    private JPanelAuditColumn jPanelAudit;
    private JPanel jPanelName;
    private JPanel jPanelUserDetails;
    private JPasswordField jPasswordField;
    private JRadioButton jRadioButtonKeyUser;
    private JRadioButton jRadioButtonNonUser;
    private JRadioButton jRadioButtonReadOnly;
    private JRadioButton jRadioButtonSuperUser;
    private JRadioButton jRadioButtonUser;
    private JTextField jTextFieldChartColour;
    private JTextField jTextFieldID;
    private JTextField jTextFieldName;
    private JTextField jTextFieldSysName;
    // End of variables declaration//GEN-END:variables
}
