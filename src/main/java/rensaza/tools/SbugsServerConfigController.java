package rensaza.tools;

import java.sql.SQLException;
import java.util.Locale;

import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains all application logic for loading and storing preferences for the
 * StrataBugs Server.
 */
public class SbugsServerConfigController {

    private static final String KEY_PREFIX = "sbs_";
    private static final String KEY_CORRECT_CORES = "correctcores";
    private static final String KEY_CORRECT_CUTTINGS = "correctcuttings";
    private static final String KEY_VERSION = "version";
    private static final String KEY_WELL_CODE_FILTER = "wellcodefilter";
    private static final String KEY_SYN_SCH = "synonymscheme";
    private final SBdb sbdb;

    public SbugsServerConfigController(SBdb sbdb){
       this.sbdb = sbdb;
    }

    /**
     * Configuration used by the sbserver and available to set via the SBugs UI
     *
     * @param interpID        Interpretation version ID
     * @param filter Well code filter
     * @param correctDepths Apply depth correction
     * @param correctCuttings Correct for cuttings
     * @param synSchID        Scheme ID to use for synonymy, zero if unused.
     */
    public record ServerConfig(int interpID, String filter, boolean correctDepths,
                               boolean correctCuttings, int synSchID){

        /**
         * Defaults: interpretation 0, empty filter, depth correction on, cuttings correction off,
         * no synonym scheme.
         */
        static ServerConfig getDefault(){
            return new ServerConfig(0,"",true,false, 0);
        }
    }

    public ServerConfig loadConfig() throws SQLException {

        ServerConfig defaults = ServerConfig.getDefault();

        String filterPrefString = sbdb.getDatabasePref(KEY_PREFIX + KEY_WELL_CODE_FILTER);
        String interpPrefString = sbdb.getDatabasePref(KEY_PREFIX + KEY_VERSION);
        int interpID = defaults.interpID();
        if (!StringUtils.isBlank(interpPrefString)) {
            // A non-numeric stored value throws NumberFormatException.
            interpID = Integer.parseInt(interpPrefString);
        }

        Boolean correctDepthsBool = sbdb.getDatabasePrefBool(KEY_PREFIX + KEY_CORRECT_CORES);
        boolean correctDepths = (correctDepthsBool != null ? correctDepthsBool : defaults.correctDepths());

        Boolean correctCuttingsBool = sbdb.getDatabasePrefBool(KEY_PREFIX + KEY_CORRECT_CUTTINGS);
        boolean correctCuttings = (correctCuttingsBool != null ? correctCuttingsBool : defaults.correctCuttings());

        String synSchPrefString = sbdb.getDatabasePref(KEY_PREFIX + KEY_SYN_SCH);
        int synSchID = defaults.synSchID();
        if (!StringUtils.isBlank(synSchPrefString)) {
            synSchID = Integer.parseInt(synSchPrefString);
        }

        // The filter is passed through as read. When the preference is unset, the default filter is
        // applied.
        return new ServerConfig(interpID, filterPrefString != null ? filterPrefString : defaults.filter(),
                correctDepths, correctCuttings, synSchID);
    }

    public void updateConfig(ServerConfig config) throws SQLException {

        // The filter is stored upper-cased with a fixed locale, so the result does not depend on
        // the default locale. Depth correction is stored under the "correctcores" key.
        sbdb.putDatabasePref(KEY_PREFIX + KEY_WELL_CODE_FILTER, config.filter().toUpperCase(Locale.UK));
        sbdb.putDatabasePref(KEY_PREFIX + KEY_VERSION, config.interpID()+"");

        sbdb.putDatabasePref(KEY_PREFIX + KEY_CORRECT_CORES, config.correctDepths);
        sbdb.putDatabasePref(KEY_PREFIX + KEY_CORRECT_CUTTINGS, config.correctCuttings);
        sbdb.putDatabasePref(KEY_PREFIX + KEY_SYN_SCH, config.synSchID()+"");

        // All five preferences are committed together in one commit.
        sbdb.commit();
    }
}
