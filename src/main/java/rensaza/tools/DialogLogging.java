/*
 * Shows a Swing dialog that edits logging settings and sends test log messages. The constructor
 * builds the widgets and then loads the current state: the level from SBLogger, the per-user
 * folder from the LOGPATH preference read through Lastval, and the system-wide default location.
 * The per-user folder is held in loggingDir; the chooser and Clear buttons change it, and the
 * read-only text field mirrors it. Apply and OK call apply(), which writes those settings through
 * SBLogger and then commits the session database; Cancel and closing the window drop unsaved
 * edits.
 */
package rensaza.tools;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.FrameRensaza;
import rensaza.userconnect.SbugsSession;

import model3.Lastval;

import org.apache.commons.lang3.StringUtils;

/**
 * This dialog allows the user to configure various settings for logging
 * and to perform some simple tests of logging messages at various levels.
 *
 */
public class DialogLogging extends SBDialog {

    /**
     * Used only by the test buttons, so a message shows up only if this logger's effective level
     * lets it through; at SEVERE, for example, the Warning, Info and Config buttons produce no
     * output.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogLogging.class.getName());

    /**
     * Text shown in the folder field whenever loggingDir is null, both after loading and after
     * Clear.
     */
    private static final String DEFAULT_PATH_DESCR = "<system default>";
    /**
     * Help page name handed to HelpUtils.openHelp by the Help button.
     */
    private static final String HELP_LOCATION = "logging.html";
    
    /**
     * Built from every LogStoreDefault constant in declaration order, so a combo index maps
     * straight back to a constant; apply() relies on this through getElementAt.
     */
    private final DefaultComboBoxModel<SBLogger.LogStoreDefault> defaultLocationModel =
            new DefaultComboBoxModel<>(SBLogger.LogStoreDefault.values());
    /**
     * Left empty here and filled in init(), which runs after initComponents() has attached it to
     * the level combo.
     */
    private final DefaultComboBoxModel<Level> levelComboModel =
            new DefaultComboBoxModel<>();
    
    /**
     * Per-user log folder chosen in this dialog. A null value means no user folder is set, and it
     * is passed as null to SBLogger.setLogDirectory when applied.
     */
    private File loggingDir; 
    
    /** 
     * Creates new form Logging dialog
     * 
     * @param parent
     * @param modal
     */
    public DialogLogging(java.awt.Frame parent, boolean modal) {
        // initComponents() must run before init(), because init() uses jButtonOK, both combos and
        // the text field, which are all created there.
        super(parent, modal);
        initComponents();
        init();
    }

    private void init() {
        setTitle("Logging Configuration");
        // Pressing Enter fires OK, which applies the settings and closes the dialog.
        getRootPane().setDefaultButton(jButtonOK);
        
        // The user's privilege flags are ANDed with 0x40; a zero result disables the combo, and
        // because apply() checks isEnabled(), the global default is then never written from this
        // dialog.
        if ((SbugsSession.getDb().getUser().getPriv() & 0x40) == 0) {
            // This user cannot change the global setting for default
            // log location, so disable this control
            jComboBoxDefaultLocation.setEnabled(false);
        }
        
        // Add all possible logging levels
        levelComboModel.addElement(Level.SEVERE);
        // Five levels are offered, from most to least severe, followed by OFF; the finer levels
        // such as FINE are not listed.
        levelComboModel.addElement(Level.WARNING);
        levelComboModel.addElement(Level.INFO);
        levelComboModel.addElement(Level.CONFIG);
        levelComboModel.addElement(Level.OFF);

        // Initially select the current level
        jComboBoxLevel.setSelectedItem(SBLogger.getLogLevel());
        
        // Set up what is currently in the database
        try {
            // See if there is a user log path setting in the preferences table
            String pathPref = Lastval.getString(SbugsSession.getDb(), "LOGPATH");
            
            // If so, use it as the default
            if (!StringUtils.isBlank(pathPref)) {
                // A blank or missing preference leaves loggingDir null, so the field later shows
                // the default description.
                loggingDir = new File(pathPref);
            }
            
            // Get the default location
            jComboBoxDefaultLocation.setSelectedItem(SBLogger.getSystemDefaultLogPath());
        } catch (SQLException sql) {
            // If the preference read throws, the default-location selection above is also skipped.
            // The path text below is still set, because it sits outside the try block.
            FrameRensaza.showStackError("Error getting preference for log path", 
                    sql, SbugsSession.getDb());
        }
        
        // Use system default if necessary
        jTextFieldPath.setText((loggingDir != null) ? loggingDir.getAbsolutePath() : DEFAULT_PATH_DESCR);
    }
    

    /**
     * Creates every widget, connects each button to its handler method, and lays out three titled
     * panels plus a button row with GroupLayout. pack() then sizes the window to the preferred
     * sizes.
     */
    private void initComponents() {

        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jPanel1 = new JPanel();
        jButtonTestWarning = new JButton();
        jButtonTestInfo = new JButton();
        jButtonTestConfig = new JButton();
        jButtonTestError = new JButton();
        jButtonApply = new JButton();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        jComboBoxDefaultLocation = new JComboBox<>();
        jPanel3 = new JPanel();
        jButtonDirectory = new JButton();
        jLabel1 = new JLabel();
        jTextFieldPath = new JTextField();
        jLabel2 = new JLabel();
        jComboBoxLevel = new JComboBox<>();
        jButtonClearLocationPrefPath = new JButton();
        jButtonHelp = new JButton();

        // Closing the window only disposes it, like Cancel, so nothing is applied.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The window cannot be resized.
        setResizable(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // Holds the four test buttons, which only send messages and change no settings.
        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Test settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jButtonTestWarning.setText("Warning");
        jButtonTestWarning.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTestWarningActionPerformed(evt);
            }
        });

        jButtonTestInfo.setText("Info");
        jButtonTestInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTestInfoActionPerformed(evt);
            }
        });

        jButtonTestConfig.setText("Config");
        jButtonTestConfig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTestConfigActionPerformed(evt);
            }
        });

        jButtonTestError.setText("Error");
        jButtonTestError.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTestErrorActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonTestError)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonTestWarning)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonTestInfo, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonTestConfig, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(38, Short.MAX_VALUE))
        );

        // Gives the four test buttons the same width, the widest of their preferred widths.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonTestConfig, jButtonTestError, jButtonTestInfo, jButtonTestWarning});

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonTestError)
                    .addComponent(jButtonTestWarning)
                    .addComponent(jButtonTestInfo)
                    .addComponent(jButtonTestConfig))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonApply.setText("Apply");
        jButtonApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonApplyActionPerformed(evt);
            }
        });

        // Global panel; its only control is the default-location combo, which init() may disable.
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Settings for all users", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jLabel3.setText("Default logs location:");

        jComboBoxDefaultLocation.setModel(defaultLocationModel);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDefaultLocation, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBoxDefaultLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Per-user panel with the folder field, the chooser and Clear buttons, and the level
        // combo.
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Settings for current user", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jButtonDirectory.setText("...");
        jButtonDirectory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDirectoryActionPerformed(evt);
            }
        });

        jLabel1.setText("Logs folder:");

        // Read-only, so the folder text changes only through the chooser or Clear, which keeps it
        // in step with loggingDir.
        jTextFieldPath.setEditable(false);

        jLabel2.setText("Logging level:");

        // The shared model is filled later in init(); until then the combo is empty.
        jComboBoxLevel.setModel(levelComboModel);

        jButtonClearLocationPrefPath.setText("Clear");
        jButtonClearLocationPrefPath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonClearLocationPrefPathActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The labels are right-aligned in one column, and the folder row and level combo share the
        // second column, so the level combo stretches to the full row width.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jTextFieldPath)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDirectory, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClearLocationPrefPath))
                    .addComponent(jComboBoxLevel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonDirectory)
                    .addComponent(jButtonClearLocationPrefPath))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The content pane stacks the panels and the button row in one column, each panel filling
        // the available width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonApply)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // Gives Apply, OK, Help and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonApply, jButtonCancel, jButtonHelp, jButtonOK});

        // Top to bottom: the all-users panel, the current-user panel, the test panel, then the
        // buttons. The flexible gap above the button row keeps the buttons at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonApply)
                    .addComponent(jButtonHelp))
                .addContainerGap())
        );

        // Sizes the dialog after all layouts are set; because the dialog is not resizable, this
        // size is final.
        pack();
    }

    private void jButtonTestWarningActionPerformed(ActionEvent evt) {
        // Sent through java.util.logging at WARNING.
        LOGGER.warning("This is a warning.");
    }

    private void jButtonTestInfoActionPerformed(ActionEvent evt) {
        LOGGER.info("This is information.");
    }

    /**
     * Closes the dialog without calling apply(), so folder and level edits made since the last
     * Apply are lost.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonTestConfigActionPerformed(ActionEvent evt) {
        // CONFIG is below the default INFO threshold of java.util.logging, so this appears only
        // when the level is set to CONFIG or finer.
        LOGGER.config("This is a configuration message");
    }

    private void jButtonTestErrorActionPerformed(ActionEvent evt) {
        // The exception is actually thrown and caught, so it carries a filled-in stack trace when
        // passed to showStackError.
        try {
            throw new NullPointerException("This is an exception.");
        } catch (NullPointerException e) {
            FrameRensaza.showStackError("An error occurred.", e,
                    SbugsSession.getDb());
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        // apply() catches its own checked exceptions, so the dialog closes even after an error has
        // been shown.
        apply();
        dispose();
    }

    private void jButtonApplyActionPerformed(ActionEvent evt) {
        // Applies the settings but keeps the dialog open, so the test buttons can be tried against
        // the new settings.
        apply();
    }

    private void jButtonDirectoryActionPerformed(ActionEvent evt) {
        final JFileChooser fileChooser = new JFileChooser();
        
        // Only allow choosal of folders
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        if (loggingDir != null) {
            // Opens the chooser at the currently chosen folder; otherwise JFileChooser starts in
            // its own default directory.
            fileChooser.setCurrentDirectory(loggingDir);
        }
        
        // Open the dialog
        if (fileChooser.showOpenDialog(DialogLogging.this) == JFileChooser.APPROVE_OPTION) {
            loggingDir = fileChooser.getSelectedFile();
            jTextFieldPath.setText(loggingDir.getAbsolutePath());            
        }
    }

    private void jButtonClearLocationPrefPathActionPerformed(ActionEvent evt) {
        // Only clears the dialog's state; nothing is stored until apply() runs.
        loggingDir = null;
        jTextFieldPath.setText(DEFAULT_PATH_DESCR);
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        // Opens the help page named by HELP_LOCATION.
        HelpUtils.openHelp(HELP_LOCATION);
    }

    /**
     * Writes the global default (only if its combo is enabled), the user folder and the level, and
     * then commits. If any step throws, the remaining steps, including the commit, are skipped and
     * an error is shown.
     */
    private void apply() {
        try {
            // Update the config settings
            if (jComboBoxDefaultLocation.isEnabled()) {
                // Maps the selected index back to its LogStoreDefault constant in
                // defaultLocationModel.
                SBLogger.setDefaultLoggingLocation(defaultLocationModel.getElementAt(
                        jComboBoxDefaultLocation.getSelectedIndex()));
            }
            
            // Now for the user settings
            SBLogger.setLogDirectory(loggingDir);
            // Level.toString() returns the level name, for example WARNING, so the level is passed
            // on as a string.
            SBLogger.setLogLevel(jComboBoxLevel.getSelectedItem().toString());
            // Commits the session database after all setters have run, so the writes made through
            // it become permanent together.
            SbugsSession.getDb().commit();
        } catch (IOException ioe) {
            // Reports the IOException and does not rethrow it, so OK still closes the dialog.
            FrameRensaza.showStackError("Error creating logging directory", ioe, 
                    SbugsSession.getDb());
        } catch (SQLException sql) {
            // Reports the SQLException. Any setting written before the failure was not committed
            // here.
            FrameRensaza.showStackError("Error setting system preference", sql,
                    SbugsSession.getDb());
        }
    }


    // Variables declaration
    private JButton jButtonApply;
    private JButton jButtonCancel;
    private JButton jButtonClearLocationPrefPath;
    private JButton jButtonDirectory;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonTestConfig;
    private JButton jButtonTestError;
    private JButton jButtonTestInfo;
    private JButton jButtonTestWarning;
    /**
     * Its items are the LogStoreDefault constants, taken from defaultLocationModel.
     */
    private JComboBox<SBLogger.LogStoreDefault> jComboBoxDefaultLocation;
    /**
     * Its items are the Level entries added in init(), taken from levelComboModel.
     */
    private JComboBox<Level> jComboBoxLevel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    /**
     * Shows either loggingDir's absolute path or DEFAULT_PATH_DESCR.
     */
    private JTextField jTextFieldPath;
    // End of variables declaration

}
