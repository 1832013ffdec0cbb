/*
 * Lets a user choose, in one Swing option dialog, how Scampi access is configured for all users:
 * default authentication, managed authentication, or a custom Scampi service record.
 * doScampiConfig reads the first SCAMPI service description and the SCAMPI_AUTH_MANAGED preference
 * to label the dialog and preselect a button. Picking the custom option leads to
 * updateScampiServiceDescriptionWithDialog, which calls getScampiSettingsFromDialog and then adds
 * or updates the record. Picking either authentication mode first offers to delete any custom
 * record. It then stores the flag in the database through sbdb and in SystemPreferences.
 */
package rensaza.webservices.scampi;

import com.stratadata.model3.SystemPreferences;
import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceDescriptionService;
import com.stratadata.model3.external.WebServiceType;
import com.stratadata.util.ui.DialogBase;

import java.awt.Window;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.webservices.DialogWebService;

import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

public class ScampiServiceConfigController {

    private static final String TITLE = "Scampi Configuration";

    private final WebServiceDescriptionService webServiceDescriptionService;
    private final Window parentWindow;
    /**
     * Used only to store and commit the SCAMPI_AUTH_MANAGED flag.
     */
    private final SBdb sbdb;

    public ScampiServiceConfigController(final WebServiceDescriptionService webServiceDescriptionService,
                                         final Window parentWindow, final SBdb sbdb) {
        this.webServiceDescriptionService = webServiceDescriptionService;
        this.parentWindow = parentWindow;
        this.sbdb = sbdb;
    }

    public void doScampiConfig() {

        WebServiceDescription customScampiService = null;
        boolean hasWsServersTable = false;
        try {
            customScampiService = webServiceDescriptionService
                .getServiceDescriptions(WebServiceType.SCAMPI).stream().findFirst().orElse(null);
            // Becomes true only if the lookup completes; on an exception the warning is logged,
            // the dialog still opens and the custom button is left out.
            hasWsServersTable = true;
        }
        catch (Exception e) {
            Logger.getLogger(ScampiServiceConfigController.class.getName()).warning(e.getMessage());
        }

        // Absent preference reads as false, which means default authentication.
        boolean managedAuth = SystemPreferences.getInstance().getBooleanPreference("SCAMPI_AUTH_MANAGED", false);

        // The precedence is custom service, then managed, then default, the same order
        // currentOption uses below.
        final String message = "To import distribution charts and images directly from Scampi, use Organiser.\n\n"
            + "These options affect all users.\n\n"
            + "Currently using " +
            (customScampiService != null ? "custom scampi service: " + customScampiService.name() :
                managedAuth ? "managed authentication" : "default authentication") + ".";

        final JButton optCustomerAuth = new JButton("Default authentication");
        optCustomerAuth.setToolTipText("Choose this option if your organisation manages Scampi access (most large organisations)");
        final JButton optManagedAuth = new JButton("Managed authentication");
        optManagedAuth.setToolTipText("Choose this option if StrataData manages your Scampi access (most small organisations)");
        // A custom record already exists exactly when the label reads Update rather than Use.
        final JButton optCustomScampi = new JButton((customScampiService != null ? "Update" : "Use") + " custom Scampi instance");
        optCustomScampi.setToolTipText("Use to point to a different Scampi instance (not usually required)");

        // Show "custom" only if wsServers table exists
        final Object[] options = hasWsServersTable
            ? new Object[] { optCustomerAuth, optManagedAuth, optCustomScampi }
            : new Object[] { optCustomerAuth, optManagedAuth };

        // Each button closes the option pane with itself as the chosen value
        for (Object option : options) {
            // The options array holds only JButtons, so this cast holds for every entry.
            final JButton optionButton = (JButton)option;
            optionButton.addActionListener(e -> {
                // The buttons sit inside the JOptionPane, so the ancestor lookup finds it; setting
                // the value closes the pane and showOptionDialog returns this button's index in
                // options.
                final JOptionPane optionPane = (JOptionPane)SwingUtilities.getAncestorOfClass(JOptionPane.class, optionButton);
                if (optionPane != null)
                    optionPane.setValue(optionButton);
            });
        }

        Object currentOption = customScampiService != null ? optCustomScampi : (managedAuth ? optManagedAuth : optCustomerAuth);
        final int choice = JOptionPane.showOptionDialog(parentWindow, message, TITLE, JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION,
            null, options, currentOption);
        // A dismissed dialog returns CLOSED_OPTION (-1), which must return here before it is used
        // as an index into options.
        if (choice == JOptionPane.CLOSED_OPTION)
            return;

        // Buttons are compared by identity against the chosen entry of options.
        if (options[choice] == optCustomScampi) {
            updateScampiServiceDescriptionWithDialog();
        }
        else if (options[choice] == optManagedAuth || options[choice] == optCustomerAuth){
            // Declining or a failed delete returns before the preference is written, so the
            // previous mode stays in force.
            if (customScampiService != null) {
                final int opt = JOptionPane.showConfirmDialog(parentWindow, "Remove custom Scampi service configuration?", TITLE,
                    JOptionPane.YES_NO_OPTION);
                if (opt != JOptionPane.YES_OPTION)
                    return;

                try {
                    webServiceDescriptionService.deleteServiceDescription(customScampiService.ID());
                }
                catch (Exception e) {
                    SbugsExceptionHandler.showStackError("Error deleting existing Scampi configuration", e);
                    return;
                }
            }

            // For example, Managed authentication gives true and Default authentication gives
            // false.
            final boolean useManagedAuth = options[choice] == optManagedAuth;
            try {
                // The database write and commit come before the in-memory SystemPreferences
                // update. An SQLException skips that update, so both copies keep their old value.
                sbdb.putDatabasePref("SCAMPI_AUTH_MANAGED", useManagedAuth);
                sbdb.commit();
                SystemPreferences.getInstance().setPreference("SCAMPI_AUTH_MANAGED", useManagedAuth);
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
    }

    private void updateScampiServiceDescriptionWithDialog() {

        final WebServiceDescription existing = webServiceDescriptionService
            .getServiceDescriptions(WebServiceType.SCAMPI).stream().findFirst().orElse(null);

        // Only save to the database once the OAuth2 details have been provided
        WebServiceDescription scampiServiceDescription = getScampiSettingsFromDialog(existing);
        // Cancel (null) ends the loop. Otherwise the dialog reopens, prefilled with the last
        // entry, until authority, scope and client ID are all non-blank. For example, a blank
        // scope shows the warning and reopens with the other values kept.
        while (scampiServiceDescription != null
            && (StringUtils.isBlank(scampiServiceDescription.authority())
            || StringUtils.isBlank(scampiServiceDescription.scope())
            || StringUtils.isBlank(scampiServiceDescription.clientID()))) {
            JOptionPane.showMessageDialog(parentWindow,
                "OAuth2 authentication settings are required for Scampi",
                "Scampi Service",
                JOptionPane.WARNING_MESSAGE);
            scampiServiceDescription = getScampiSettingsFromDialog(scampiServiceDescription);
        }
        if (scampiServiceDescription == null)
            return;

        try {
            // An existing record is updated under its own ID; otherwise a new one is added.
            if (existing != null) {
                webServiceDescriptionService.updateServiceDescription(existing.ID(), scampiServiceDescription);
            }
            else
                webServiceDescriptionService.addServiceDescription(scampiServiceDescription);
        }
        catch (final RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parentWindow);
        }
    }

    private WebServiceDescription getScampiSettingsFromDialog(final WebServiceDescription existing) {
        final DialogWebService dialog = new DialogWebService(parentWindow, WebServiceType.SCAMPI, existing);
        dialog.setLocationRelativeTo(parentWindow);
        dialog.setVisible(true);

        // Any return code other than SUCCESS gives null, which the caller treats as cancel.
        if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS)
            return null;

        return dialog.getWebServiceDetails();
    }

}
