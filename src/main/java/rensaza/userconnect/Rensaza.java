package rensaza.userconnect;

import com.stratadata.sbconnect.ConnectionParameters;
import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.SbugsLookAndFeelSetup;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import rensaza.FrameRensaza;
import rensaza.uiutil.icon.IconFactory;

import model3.SBdb;

import util.SB;
import util.exception.SqlCache;

/**
 * Application entry point for StrataBugs.
 */
public class Rensaza {

    private static final Logger LOGGER = Logger.getLogger(Rensaza.class.getName());

    public static boolean DEBUG = false;
    public static String APP_VERSION = "v3.0";

    /**
     * Flags are matched case-insensitively and unknown arguments are ignored; everything after
     * parsing must happen before the look and feel and the UI start, so system properties are set
     * first.
     */
    public static void main(String[] args) {
        try {
            // Check command line options
            boolean redirectErr = true;
            for (String arg : args) {
                if (arg.equalsIgnoreCase("-showSql")) {
                    // Initialise to show SQL
                    SqlCache.setShowSql(true);
                } else if (arg.equalsIgnoreCase("-useSystemErr")) {
                    // Indicate that we should not redirect err
                    redirectErr = false;
                } else if (arg.equalsIgnoreCase("-Debug")) {
                    DEBUG = true;
                }
            }
            // Redirect err (unless we've been directed otherwise)
            if (redirectErr) {
                System.out.println("Redirecting error stream to out");
                // From here on stderr output, including printStackTrace calls elsewhere, goes to
                // stdout; pass -useSystemErr to keep them separate.
                System.setErr(System.out);
            }
            // Set the application name for macOS specifically
            System.setProperty("apple.awt.application.name", "StrataBugs");
            // Configure default formatting for application logging
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tc] [%3$s] %4$s: %5$s%6$s%n");
            // Allow missing CA issuer certificates to be fetched via AIA
            System.setProperty("com.sun.security.enableAIAcaIssuers", "true");
            // Setup a new look and feel for the application before doing anything else
            SbugsLookAndFeelSetup.setupLookAndFeel();
            // The UI is built on the event dispatch thread; main returns straight away, so the
            // catch below only sees failures from setup, not from startFrame.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    startFrame();
                }
            });
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void runSBconvert(boolean exit, boolean allowUnrestrictedQueries) throws IOException {
        String exePath = null;
        String sDefaultDir = ".";
        // On macOS the installed app bundle is launched directly and the jar search below is
        // skipped.
        if (System.getProperty("os.name").startsWith("Mac")) {
            // On macOS, launch the installed Database Utility application
            String cmd = "/Applications/StrataBugs.app/Contents/MacOS/StrataBugsDatabaseUtility";
            System.out.println("Running " + cmd);
            Runtime.getRuntime().exec(cmd);
        } else {
            // For other platforms, we launch the Database Utility as a separate java application
            File javaHome = new File("./jre");
            // A bundled ./jre is preferred over the running JVM's own java.home.
            if (!javaHome.exists()) {
                javaHome = new File(System.getProperty("java.home"));
            }
            // The launcher is chosen by whether a console is attached: javaw.exe without one,
            // java.exe with one. The .exe suffix assumes Windows.
            exePath = javaHome + File.separator + "bin" + File.separator + (System.console() == null ? "javaw.exe" : "java.exe");
            System.out.println("Running SBconvert using this path ...");
            System.out.println(exePath);
            // Get the current jar filename (use a filenameFilter to find the required jar file)
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File f, String name) {
                    return name.startsWith("sbconvert-3.0.") && name.endsWith(".jar");
                }
            };
            // Only the working directory is searched. list returns null if it cannot be read,
            // which the length check would not survive.
            String[] sFiles = new File(sDefaultDir).list(filter);
            if (sFiles.length == 0) {
                JOptionPane.showMessageDialog(null, "Database Utility application not found\n" + "(You may have a separate shortcut to launch this)", "StrataBugs", JOptionPane.WARNING_MESSAGE);
            } else {
                // The last name in the listing is used when several jars match. File.list gives no
                // ordering guarantee, so this is not necessarily the newest version.
                String cmd = " -jar " + sDefaultDir + File.separator + sFiles[sFiles.length - 1] + (allowUnrestrictedQueries ? " -allowUnrestrictedQueries" : "");
                Runtime.getRuntime().exec(exePath + cmd, null, new File("."));
            }
        }
        // This exit runs even when the utility was not found or not launched, so a caller passing
        // true always ends the application.
        if (exit) {
            System.exit(0);
        }
    }

    private static void startFrame() {
        LOGGER.log(Level.INFO, "Running against Java version: {0} on {1} {2}", new Object[]{System.getProperty("java.version"), System.getProperty("os.name"), System.getProperty("os.arch")});
        LOGGER.log(Level.INFO, "Running in path: {0}", new File(".").getAbsolutePath());
        // Check RLM roaming mode; closing the roaming dialog exits the application
        if (System.getenv("RLM_ROAM") != null) {
            // A non-numeric RLM_ROAM throws NumberFormatException here. Zero means no roaming
            // dialog.
            int RLMroam = Integer.parseInt(System.getenv("RLM_ROAM"));
            if (RLMroam != 0) {
                // The dialog is modal, so setVisible blocks startup until it is dismissed; closing
                // it with the window control exits.
                DialogRLMRoamExec dialogRLMRoamExec = new DialogRLMRoamExec(null, true);
                SB.centreDialog(dialogRLMRoamExec);
                dialogRLMRoamExec.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialogRLMRoamExec.setVisible(true);
            }
        }
        // Initialise licence handler
        SbugsLicense.initLicense(new SbugsLicenseHandlerImpl());
        // Pre load these images
        SwingWorker controlPanelImageLoader = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonWells.svg");
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonSamples.svg");
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonInt.svg");
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonTaxaDB.svg");
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonOrganiser.svg");
                IconFactory.getIcon("/resources/icon/", "FrameRensaza_jButtonCharts.svg");
                return null;
            }
        };
        controlPanelImageLoader.execute();
        // Check there is at least one database connection and prompt user for further action if necessary
        List<ConnectionParameters> sbConns = ConnectionParameters.getConnections(SBdb.MODEL_VERSION);
        if (sbConns.isEmpty()) {
            Object[] buttons = {"<html>Open Database Utility to download demo<br/>or convert from previous version</html>", "Create new connection", "Exit"};
            int opt = JOptionPane.showOptionDialog(null
                    , "No " + APP_VERSION + " database connections found.\n"
                    , "StrataBugs " + APP_VERSION
                    , JOptionPane.YES_NO_CANCEL_OPTION
                    , JOptionPane.QUESTION_MESSAGE
                    , null // icon
                    , buttons // the titles of buttons
                    , null); // no default button
            boolean exit = true;
            // Options are indexed by button position: 0 is the Database Utility, 1 is new
            // connection, 2 is Exit. Closing the dialog returns -1, which falls to default.
            switch (opt) {
                case 0:
                    // Run SBconvert
                    try {
                        // runSBconvert(true, ...) exits itself on success. If it throws, exit is
                        // still true and the app ends below.
                        runSBconvert(true, true);
                    } catch (IOException e) {
                        System.out.println("Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Exit
                    break;
                default:
                    // Create new connection (or dialog closed): run the frame even though there is no connection
                    // (user can create new database connection using dialog)
                    exit = false;
                    break;
            }
            if (exit) {
                System.exit(0);
            }
        }
        // Start session
        SbugsSession.startSession(false);
        // Set the system-level exception handler
        Thread.setDefaultUncaughtExceptionHandler(new SbugsExceptionHandler());
        // Display the initial frame
        FrameRensaza frame = new FrameRensaza();
        SBDialog.centreWindow(frame);
        frame.setVisible(true);
    }
}
