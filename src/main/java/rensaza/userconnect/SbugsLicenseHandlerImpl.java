/*
 * Supplies the licensing framework with fixed product, version, support-version and timeout
 * values, and routes its messages to Swing dialogs, the logger or standard output. When the
 * license server fails, it prints the stack trace, shows a licence dialog with the error and host
 * ID, and returns that dialog's selected-licence flag; exit requests end the JVM with the
 * framework's status code.
 */
package rensaza.userconnect;

import com.stratadata.sblicense.SbugsLicenseHandler;

import java.util.logging.Logger;

import javax.swing.JOptionPane;

import rensaza.DialogLicenceCheck;

import util.SB;

/**
 * StrataBugs specific implementation of the general SB licensing framework handler.
 */
public class SbugsLicenseHandlerImpl implements SbugsLicenseHandler {

    private static final String PRODUCT = "stratabugs";
    private static final String VERSION = "3.0";
    private static final String SUPPORT_VERSION = "2020";
    /**
     * Expressed in seconds: 60 * 60 = 3600, one hour.
     */
    private static final long LICENSE_MAX_TIMEOUT = 60L * 60L; // 1 hour (in seconds)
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
        JOptionPane.showMessageDialog(null, errorMessage, "StrataBugs", JOptionPane.ERROR_MESSAGE);
        // The error is also printed, so it stays in the console output after the dialog is
        // dismissed.
        System.out.println(errorMessage);
    }

    @Override
    public void showInfo(String infoMessage) {
        JOptionPane.showMessageDialog(null, infoMessage, "StrataBugs", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void printInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public boolean handleLicenseServerError(Exception rlmException, String hostID) {
        rlmException.printStackTrace();
        DialogLicenceCheck diaLicence = new DialogLicenceCheck(null, true, rlmException.getMessage(), hostID);
        SB.centreDialog(diaLicence);
        diaLicence.setVisible(true);
        // Read only after setVisible returns, so the flag reflects the dialog's state once it is
        // shown.
        return diaLicence.selectedLicenceFile;
    }

    @Override
    public void handleMissingLicense() {
        // Nothing to do here
    }
    
    @Override
    public void forceSystemExit(int statusCode) {
        // Allow framework to exit StrataBugs
        System.exit(statusCode);
    }
}
