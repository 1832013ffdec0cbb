/*
 * Supplies the license-check library with this application's product name, version, support
 * version and timeout, and routes its messages and failures to Swing dialogs, the logger, standard
 * output or JVM exit. When the license server fails, a license-check dialog is shown and its
 * outcome is handed back to the library as a boolean.
 */
package rensaza.userconnect;

import com.stratadata.sblicense.SbugsLicenseHandler;

import java.util.logging.Logger;

import javax.swing.JOptionPane;

import rensaza.DialogLicenceCheck;

import util.SB;

/**
 * Implementation of license access control.
 *
 */
public class SbugsLicenseHandlerImpl implements SbugsLicenseHandler {

    /**
     * These constants are returned unchanged by the getters below, so the license library sees
     * exactly these values.
     */
    private static final String PRODUCT = "stratabugs";
    private static final String VERSION = "3.0";
    private static final String SUPPORT_VERSION = "2026";
    private static final long LICENSE_MAX_TIMEOUT = 3600;

    private static final Logger LOGGER = Logger.getLogger(SbugsLicenseHandlerImpl.class.getName());

    @Override
    public String getProduct() {
        
        return PRODUCT;
    }

    @Override
    public String getVersion() {
        
        return VERSION;
    }

    @Override
    public String getSupportVersion() {
        
        return SUPPORT_VERSION;
    }

    @Override
    public long getLicenseMaxTimeout() {

        return LICENSE_MAX_TIMEOUT;
    }

    @Override
    public void showError(String errorMessage) {
        JOptionPane.showMessageDialog(null,
                errorMessage,
                "StrataBugs",
                JOptionPane.ERROR_MESSAGE);
        // Errors also go to standard output, unlike showInfo, so a copy remains even if the dialog
        // is dismissed unread.
        System.out.println(errorMessage);
    }

    @Override
    public void showInfo(String infoMessage) {
        JOptionPane.showMessageDialog(null,
                infoMessage,
                "StrataBugs",
                JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void printInfo(String message) {

        LOGGER.info(message);
    }

    @Override
    public boolean handleLicenseServerError(Exception rlmException, String hostID) {

        // The stack trace is printed before the dialog opens, so it is recorded even if the user
        // closes the dialog straight away.
        rlmException.printStackTrace();
        
        // The dialog receives the exception message and host ID; its selectedLicenceFile flag,
        // read once setVisible returns, is the result the license library gets.
        DialogLicenceCheck dialog = new DialogLicenceCheck(null, true, rlmException.getMessage(), hostID);
        SB.centreDialog(dialog);
        dialog.setVisible(true);
        return dialog.selectedLicenceFile;
    }

    @Override
    public void handleMissingLicense() {
        
        // Any specific clean up code before exit.
    }

    @Override
    public void forceSystemExit(int exitCode) {

        // Ends the JVM, so no code after this call in the caller runs.
        System.exit(exitCode);
    }
}
