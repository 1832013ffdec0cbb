// Stand-in for the licence-server client library (com.stratadata.sblicense), which can't be had:
// the callbacks a program hands to the licence client.
package com.stratadata.sblicense;

/**
 * Callbacks through which the licence client talks to the program.
 */
public interface SbugsLicenseHandler {

    String getProduct();

    String getVersion();

    String getSupportVersion();

    long getLicenseMaxTimeout();

    void showError(String errorMessage);

    void showInfo(String infoMessage);

    void printInfo(String message);

    /**
     * @return true when the user chose another licence file to try
     */
    boolean handleLicenseServerError(Exception rlmException, String hostID);

    void handleMissingLicense();

    void forceSystemExit(int statusCode);
}
