/*
 * Builds and fills an About dialog that shows a banner image, the application version and build
 * details, the licence and support level, and the database model revision. The constructor must
 * call initComponents first, because init and setInfoFromManifest write into the labels it
 * creates. init works out whether the code that loaded Rensaza came from a .jar file. Only then
 * does setInfoFromManifest read the jar's modification time and the Implementation-Version header
 * from its manifest. The licence and database labels are filled whatever happens in that lookup,
 * and the Close button or the window close simply disposes the dialog.
 */
package rensaza;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import rensaza.userconnect.Rensaza;

import model3.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * About box.
 */
public class DialogHelpAbout extends JDialog {
    /**
     * Logs at CONFIG the paths tried while locating the jar, and at WARNING any failure, so
     * jar-detection problems can be traced without showing them to the user.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogHelpAbout.class.getName());

    /**
     * licenceExpiry is shown as given; supportLevel is shown as "Support: n" when it parses as an
     * int, otherwise as given; db may be null.
     */
    public DialogHelpAbout(Frame parent, boolean modal, final SBdb db, final String licenceExpiry, final String supportLevel) {
        super(parent, modal);
        initComponents();
        init(db, licenceExpiry, supportLevel);
        // open the dialog in the centre of the parent frame
        setLocationRelativeTo(parent);
    }

    /**
     * Fills the labels after initComponents has created them; the jar lookup is wrapped so that
     * any failure in it still leaves the licence and database labels to be set below.
     */
    private void init(final SBdb db, final String licenceExpiry, final String supportLevel) {
        getRootPane().setDefaultButton(jButtonOK);
        setTitle("About StrataBugs");
        // get the run time version if possible, otherwise just use a label.
        // not so easy, depends whether it's running in the IDE or from the jar file
        // or even if we're looking on a Unix drive.
        File jarFile = null;
        try {
            // this won't work if the file or path has special chars like '%20' in it,
            //  need to make a URI and use that instead
            LOGGER.log(Level.CONFIG, "Looking for (File): " + Rensaza.class.getProtectionDomain().getCodeSource().getLocation().getFile());
            // toURI can throw URISyntaxException, which the catch below handles together with
            // runtime failures of the code-source lookup.
            LOGGER.log(Level.CONFIG, "Looking for (URI): " + Rensaza.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            jarFile = new File(Rensaza.class.getProtectionDomain().getCodeSource().getLocation().getFile());
            if (!jarFile.exists()) {
                // The URI form decodes escapes such as %20, so this second attempt finds paths
                // that the raw getFile string could not.
                jarFile = new File(Rensaza.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            }
             // check again, this time that it's a Jar file not a directory
             if (jarFile.exists() && jarFile.getPath().endsWith(".jar")) {
                LOGGER.log(Level.CONFIG, "Jar file Path: " + jarFile.getPath());
                // load the info into the About box
                setInfoFromManifest(jarFile);
            } else {
                // Running from a classes directory gives a path that exists but does not end in
                // .jar, which lands here and leaves the other manifest-driven labels at their
                // initComponents defaults.
                jLabelAppVersion.setText("JAR file not found. Running in IDE?");
                LOGGER.log(Level.CONFIG, "Running in IDE? Jar file doesn't exist in path: " + jarFile.getPath());
            }

        } catch (RuntimeException | URISyntaxException ex) {
            // A failure here only logs; the version and modified labels keep their default texts
            // from initComponents.
            LOGGER.log(Level.WARNING, "Exception getting source info", ex);
        }
        // Starts from the raw text so a non-numeric level is shown unchanged, e.g. "2" becomes
        // "Support: 2" while "Gold" stays "Gold".
        String support = supportLevel;
        try {
            support = "Support: " + Integer.parseInt(supportLevel);
        } catch (NumberFormatException nex) {
        }
        // Uses the British spelling "Licence", replacing the "License expiry:" placeholder set in
        // initComponents.
        jLabelicense.setText("Licence expiry: " + licenceExpiry + " / " + support);

        String dbv = "Database version: ";
        // With no database the whole label text is replaced, not appended to the prefix.
        if (db != null) {
            dbv += db.getDataModelRevision();
        } else {
            dbv = "No database!";
        }
        jLabelDBVersion.setText(dbv);
    }

    /**
     * Sets the modified label from the jar's file timestamp, then scans the manifest line by line
     * for build headers. Any exception, including an unreadable zip, ends up as its message in the
     * application version label.
     */
    private void setInfoFromManifest(final File jarFile) {
        try {
            Date verDate = new Date(jarFile.lastModified());
            // The pattern gives day, abbreviated month name, four-digit year and 24-hour time; the
            // same formatter is reused for the manifest entry time below.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String version = df.format(verDate);
            jLabelModified.setText("File last updated: " + version);

            // try-with-resources closes the zip even when reading the manifest fails.
            try (ZipFile zipFile = new ZipFile(jarFile.getPath())) {
                ZipEntry entry = zipFile.getEntry("META-INF/MANIFEST.MF");
                // Without a manifest, the version label keeps its default text.
                if(entry == null){
                    // didn't find the manifest
                }else{
                    String buildString = null;
                    String builtBy = null;
                    String builtOn = null;
                    try (InputStream fis = zipFile.getInputStream(entry); BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                        String buildVersion = null;
                        String buff;
                        // Matches on header-name prefixes and strips the name, colon and space by
                        // length, e.g. "Built-By: abc" yields "abc".
                        while((buff = reader.readLine()) != null){
                            if(buff.startsWith("Built-By")){
                                builtBy = buff.substring("Built-By: ".length());
                            }
                            if(buff.startsWith("Built-On")){
                                builtOn = buff.substring("Built-On: ".length());
                            }
                            if(buff.startsWith("Implementation-Version")){
                                buildVersion = buff.substring("Implementation-Version: ".length());
                                // The label is updated on each matching line, so if the header
                                // occurred twice the last value would be shown.
                                jLabelAppVersion.setText("Application version: " + buildVersion);
                            }
                        }

                    }

                    // With both headers, e.g. Built-By "abc" and Built-On "xyz", the result is
                    // "Built: abc : xyz". With neither, the manifest entry's own timestamp is
                    // formatted with the same pattern as the file date.
                    if(builtBy != null){
                        buildString = "Built: " + builtBy;
                    }
                    if(builtOn != null){
                        buildString += " : " + builtOn;
                    }
                    if(buildString == null){
                        buildString ="Build date :    " + df.format(new Date(entry.getTime()));
                    }

                }


            }
        } catch (Exception e) {
            // The message replaces whatever version text was set before the failure.
            jLabelAppVersion.setText(e.getMessage());
        }
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabelAppVersion = new JLabel();
        jLabel3 = new JLabel();
        jLabelModified = new JLabel();
        jLabelDBVersion = new JLabel();
        jLabelicense = new JLabel();
        jButtonOK = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // A 5-pixel green matte frame drawn around the banner image on every side.
        jPanel2.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, new Color(134, 202, 149))); // NOI18N

        // The banner is loaded from the classpath, so the image must be packaged alongside the
        // classes.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/splashscreen/splash_3-0.jpg"))); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The image label prefers a height of 297 pixels and may grow, but not shrink below its
        // preferred size.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1, GroupLayout.PREFERRED_SIZE, 297, Short.MAX_VALUE));

        // Style 1 is Font.BOLD and style 0, used for the modified label, is Font.PLAIN.
        jLabelAppVersion.setFont(new Font("Tahoma", 1, 13));
        jLabelAppVersion.setText("Application version:");

        jLabel3.setForeground(new Color(102, 102, 102));
        jLabel3.setText("Copyright Sample Works Corp.");

        jLabelModified.setFont(new Font("Tahoma", 0, 12));
        jLabelModified.setText("File last updated: ");

        jLabelDBVersion.setFont(new Font("Tahoma", 1, 13));
        jLabelDBVersion.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelDBVersion.setText("Database version:");

        jLabelicense.setFont(new Font("Tahoma", 1, 13));
        jLabelicense.setText("License expiry:");

        jButtonOK.setText("Close");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                                    .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, Short.MAX_VALUE))
            .add(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(jLabelAppVersion, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(jLabelModified, GroupLayout.PREFERRED_SIZE, 403, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelDBVersion, GroupLayout.PREFERRED_SIZE, 368, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelicense, GroupLayout.PREFERRED_SIZE, 376, GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE))
                                            .add(jPanel1Layout.createSequentialGroup()
                                                        .add(jLabel3)
                                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(jButtonOK)
                                                        .addContainerGap())))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                                    .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(jLabelDBVersion)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(jLabelAppVersion)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(jLabelModified)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(jLabelicense)
                                    .add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                            .add(jLabel3)
                                            .add(jButtonOK))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }

    /**
     * Close only disposes; nothing is saved or returned from this dialog.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        dispose();
    }
    /**
     * Created in initComponents; only the labels given text in init or setInfoFromManifest change
     * after construction.
     */
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabelAppVersion;
    private JLabel jLabelDBVersion;
    private JLabel jLabelModified;
    private JLabel jLabelicense;
    private JPanel jPanel1;
    private JPanel jPanel2;
}
