package rensaza.userconnect;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * An {@link Authenticator} for wjsbugs.  Supplies proxy password to the
 * underlying JRE if the corresponding system property exists.<br>
 * Also supplies the username and password for the application's own server.
 */
public class WjsbugsAuthenticator extends Authenticator {

    /**
     * Proxy requests take their credentials from system properties; a missing password becomes an
     * empty one, and only requests for the one host and port below get server credentials.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        switch (getRequestorType()) {
            case PROXY:
                //support proxy authentication
                String pwd = System.getProperty("https.proxyPassword", "");
                // The user name comes straight from the property and may be null when it is not
                // set.
                return new PasswordAuthentication(System.getProperty("https.proxyUser"), pwd.toCharArray());

        } // switch
        if      (("server.example".equals(getRequestingHost())) && (getRequestingPort() == 8444)) {
            return new PasswordAuthentication("<username>", "<password>".toCharArray());
        } else {
            // Returning null tells the JRE no credentials are available, so the request goes on
            // without authentication.
            return null;
        }
    }

}
