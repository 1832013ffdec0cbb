// Stand-in for the licence-server client library (com.stratadata.sblicense), which can't be had.
// There is no licence server here: this client ALWAYS refuses. checkRLMlicense() answers false and
// isDemoLicense() answers true; no key, file, setting or date makes it grant a licence.
package com.stratadata.sblicense;

/**
 * Licence client that never holds a licence.
 */
public class SbugsLicense {

    private static SbugsLicenseHandler handler = null;

    private SbugsLicense() {
    }

    /**
     * Records the program's handler and reports that no licence is held.
     */
    public static void initLicense(SbugsLicenseHandler licenseHandler) {
        handler = licenseHandler;
        handler.printInfo("No licence server available: " + handler.getProduct() + " " + handler.getVersion() + " runs without a licence");
        handler.handleMissingLicense();
    }

    /**
     * @return always false: no licence is ever granted
     */
    public static boolean checkRLMlicense() {
        if (handler != null) {
            handler.printInfo("Licence check refused: no licence server");
        }
        return false;
    }

    /**
     * @return always true: without a licence the program counts as a demo
     */
    public static boolean isDemoLicense() {
        return true;
    }

    /**
     * @return the expiry of the licence held: "none", as no licence is ever held
     */
    public static String getLicenseExpiry() {
        return "none";
    }

    /**
     * @return the support level the program's handler asks for, or null before initLicense
     */
    public static String getSupportLevel() {
        return handler == null ? null : handler.getSupportVersion();
    }
}
