package rensaza.util;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jsbchart.graphics.map.CrsCode;

import rensaza.FrameWellsSession;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.NumberUtils;

/**
 * A helper class to read/write {@link Lastval} values
 */
public class UserPrefsHelper {

    private final SBdb sb;
private static Logger LOGGER = Logger.getLogger(UserPrefsHelper.class.getName());
    /**
     * Constructor.
     * @param sb initialised connection to the database
     */
    public UserPrefsHelper(SBdb sb) {
        this.sb = sb;
    }

    /**
     * @return 'true' if core samples should be corrected when loading samples, or 'false' otherwise
     */
    public boolean getUseCoreSampleCorrections() {
        // Boolean.valueOf is true only for "true" in any case, so a missing or null value reads as
        // false.
        String useCoreString = Lastval.tryGetString(this.sb, "USECORECOR");
        return Boolean.valueOf(useCoreString);
    }

    /**
     * Stores the user preference for the use of core sample corrections
     *
     * @param value true if sample corrections should be used, false for no correction
     */
    public void setUseCoreSampleCorrections(boolean value) {
        Lastval.tryPutString(this.sb, "USECORECOR", Boolean.toString(value));
    }

    /**
     * @return 'true' if cutting samples should be corrected when loading samples, or 'false' otherwise
     */
    public boolean getUseCuttingSampleCorrections() {
        String useCoreString = Lastval.tryGetString(this.sb, "USECUTTCOR");
        return Boolean.valueOf(useCoreString);
    }

    /**
     * Stores the user preference for the use of cutting sample corrections
     *
     * @param value true if sample corrections should be used, false for no correction
     */
    public void setUseCuttingSampleCorrections(boolean value) {
        Lastval.tryPutString(this.sb, "USECUTTCOR", Boolean.toString(value));
    }


    /**
     * @return 'true' if cutting sample corrections should be displayed, 'false' otherwise
     */
    public boolean getDisplayCuttingCorrections() {
        String useCoreString = Lastval.tryGetString(this.sb, "SHOWCUTCOR");
        return Boolean.valueOf(useCoreString);
    }
    /**
     * @return 'true' if depths should be displayed as uncorrected, 'false' otherwise
     */
    public boolean getUseUncorrectedDepths() {
        String useCoreString = Lastval.tryGetString(this.sb, "USEUNCOR");
        return Boolean.valueOf(useCoreString);
    }
    /**
     * Stores the user preference for use of uncorrected depths
     *
     * @param value true if uncorrected depths to be displayed, false for corrected
     */
    public void setUseUncorrectedDepths(boolean value) {
        Lastval.tryPutString(this.sb, "USEUNCOR", Boolean.toString(value));
    }

    /**
     * Stores the user preference for display of cutting sample corrections
     *
     * @param value true if cutting sample corrections should be displayed, false otherwise
     */
    public void setDisplayCuttingCorrections(boolean value) {
        Lastval.tryPutString(this.sb, "SHOWCUTCOR", Boolean.toString(value));
    }

    /**
     * @return 'true' if we should always create duplicate depths, 'false' otherwise
     */
    public boolean getDuplicateDepths() {
        String useCoreString = Lastval.tryGetString(sb, "DUPLDEPT");
        return Boolean.valueOf(useCoreString);
    }

    /**
     * Stores the user preference for duplicating depths
     *
     * @param value true if we should duplicate depths
     */
    public void setDuplicateDepths(boolean value) {
        Lastval.tryPutString(this.sb, "DUPLDEPT", Boolean.toString(value));
    }

    /**
     * @return 'true' if hi-res icons should be used, 'false' otherwise
     */
    public boolean getUseHiResIcons() {
        String s = Lastval.tryGetString(this.sb, "HIRESICON");
        // Unlike the other flags, hi-res icons default to on when nothing is stored.
        if (s != null && !s.isEmpty()) {
            return Boolean.valueOf(s);
        }
        return true;
    }

    /**
     * Stores the user preference for using hi-res icons
     * @param value true to use hi-res icons and false to use standard icons
     */
    public void setUseHiResIcons(boolean value) {
        Lastval.tryPutString(sb, "HIRESICON", Boolean.toString(value));

    }

    public File getLastPaleoImportFile() {
        // Two key names are passed; the W_/U_ and WIN/UNX prefixes suggest per-platform keys, with
        // the choice made inside Lastval.
        String path = Lastval.tryGetString(this.sb, "W_PALIFILE", "U_PALIFILE");
        // isBlank is true for null, an empty or a blank string, so none of these reaches new File.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    public void setLastPaleoImportFile(File value) {
        if (value != null) {
            Lastval.tryPutString(this.sb, "W_PALIFILE", "U_PALIFILE", value.getPath());
        }
    }

    /**
     * Gets the stored file name which was last used to import lithology data
     * @return the file for import
     */
    public File getLastLithologyImportFile() {
        String path = Lastval.tryGetString(this.sb, "W_LTHIFILE", "U_LTHIFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    /**
     * Sets the last lithology import file
     */
    public void setLastLithologyImportFile(File value) {
        if (value != null) {
            Lastval.tryPutString(this.sb, "W_LTHIFILE", "U_LTHIFILE", value.getPath());
        }
    }

    public File getLastListFile() {
        String path = Lastval.tryGetString(this.sb, "JLISTFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    public void setLastListFile(File value) {
        if (value != null) {
            Lastval.tryPutString(this.sb, "JLISTFILE", value.getPath());
        }
    }

    /**
     * @return the ID of the last composite standard displayed/edited/saved, or null
     */
    public Integer getLastCompositeStandardIDSelected() {
        String lastId = Lastval.tryGetString(sb, "LAST_CSID");
        // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
        if (StringUtils.isEmpty(lastId)) {
            return null;
        }
        return Integer.valueOf(lastId);
    }

    /**
     * Saves the last selected composite standard
     * @param value the composite standard ID to save
     */
    public void setLastCompositeStandardIDSelected(int value) {
        Lastval.tryPutString(sb, "LAST_CSID", Integer.toString(value));
    }

    /**
     * Gets the last age range used in the nodepicker snap function
     *
     * @param defaultValue the value to return if there's no prior value stored
     * @return the last age snap range
     */
    public double getLastNodeSnapAgeRange(double defaultValue) {
        String lastValue = Lastval.tryGetString(sb, "L_NDESNPA");
        return getDoubleValueFromString(lastValue, defaultValue);

    }

    /**
     * Stores the last snap age range used in the NodePicker snap function
     *
     * @param value the age range
     */
    public void setLastNodeSnapAgeRange(double value) {
        Lastval.tryPutString(sb, "L_NDESNPA", Double.toString(value));
    }

    /**
     * Gets the last depth range used in the nodepicker snap function
     *
     * @param defaultValue the value to return if there's no prior value stored
     * @return the last depth snap range
     */
    public double getLastNodeSnapDepthRange(double defaultValue) {
        String lastValue = Lastval.tryGetString(sb, "L_NDESNPD");
        return getDoubleValueFromString(lastValue, defaultValue);
    }

    /**
     * Stores the last snap depth range used in the NodePicker snap function
     *
     * @param value the depth range
     */
    public void setLastNodeSnapDepthRange(double value) {
        Lastval.tryPutString(sb, "L_NDESNPD", Double.toString(value));
    }

    /**
     *
     * @param stringValue the string value, hopefully representing a double
     * @param defaultValue the default value to return if the conversion fails or
     *                     if the string is empty
     * @return either a converted number or the default value
     */
    private double getDoubleValueFromString(String stringValue, double defaultValue) {
        Double value = null;
        // An empty or null string, or one tryParseDouble cannot parse, falls back to defaultValue.
        if (!StringUtils.isEmpty(stringValue)) {
            value = NumberUtils.tryParseDouble(stringValue);
        }
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public File getLastExportFolder() {
        // A stored path that no longer exists gives null; a stored file gives its parent folder.
        File f = this.getFile("WINEXPFOL", "UNXEXPFOL");
        if (f != null) {
            if (!f.exists()) {
                return null;
            }
            if (!f.isDirectory()) {
                // getAbsoluteFile() is used first so a relative file name still has a parent
                // directory.
                f = f.getAbsoluteFile().getParentFile();
            }
        }
        return f;
    }

    /**
     * Returns the last file used to save IGD XLS workbooks
     * @return file or null if never stored
     */
    public File getLastIGDXLSWorkbookFile() {
        return getFile("WINIGDWBF", "UNXIGDWBF");
    }

    public void setLastIGDXLSWorkbookFile(File value) {
        setFile(value, "WINIGDWBF", "UNXIGDWBF");
    }

    /**
     * Returns the last Interpsummary csv file used
     * @return the last file used, or null if none stored
     */
    public File getLastInterpSummaryFile() {
        return getFile("WINCSVFILE", "UNXCSVFILE");
    }

    public void setLastInterpSummaryFile(File value) {
        setFile(value, "WINCSVFILE", "UNXCSVFILE");
    }

    /**
     * Returns the last Organiser report file
     * @return the last file used, or null if none stored
     */
    public File getLastOrganiserReportFile() {
        return getFile("WINORPFILE", "UNXORPFILE");
    }

    public void setLastOrganiserReportFile(File value) {
        setFile(value, "WINORPFILE", "UNXORPFILE");
    }

    /**
     * Returns the last sample details output file
     * @return the last file saved, or null if none stored
     */
    public File getLastSampleDetailsFile() {
        return getFile("WINSPDFILE", "UNXSPDFILE");
    }

    public void setLastSampleDetailsFile(File value) {
        setFile(value, "WINSPDFILE", "UNXSPDFILE");
    }

    /**
     * @return the last shapefile file used when saving
     */
    public File getLastExportShapefileFile() {
        return getFile("WINFILE", "UNXFILE");
    }

    public void setLastExportFolder(File value) {
        setFile(value, "WINEXPFOL", "UNXEXPFOL");
    }

    /**
     * A null value is ignored, so these setters cannot clear a stored path.
     */
    private void setFile(File value, String win, String unix) {
        if (value != null) {
            Lastval.tryPutString(this.sb, win, unix, value.getPath());
        }
    }

    private File getFile(String win, String unix) {
        String path = Lastval.tryGetString(this.sb, win, unix);
        if (StringUtils.isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    public Integer getWellSelectionMapBackgroundTemplateId(Integer projectID) {
        String lastId = null;
        //prioritize the project-specific setting
        if (projectID != null) {
            // The project key is the base key with the project ID appended, e.g. project 12 reads
            // WSMBGID12.
            lastId = Lastval.tryGetString(sb, "WSMBGID" + projectID);
        }
        //if it isn't available, then get the standard setting instead
        if (StringUtils.isEmpty(lastId)) {
            lastId = Lastval.tryGetString(sb, "WSMBGID");
        }
        if (StringUtils.isEmpty(lastId)) {
            return null;
        }
        // A stored value that is not an integer makes Integer.valueOf throw.
        return Integer.valueOf(lastId);
    }

    public void setWellSelectionMapBackgroundTemplateId(Integer value, Integer projectID) {
        // Clearing removes the global value and, with a project, that project's value; other
        // projects keep theirs.
        if (value == null) {
            //explicitly delete the value if setting null
            try {
                //delete both
                Lastval.delete(this.sb, "WSMBGID");
                if (projectID != null) {
                    Lastval.delete(this.sb, "WSMBGID" + projectID);
                }
                // Deletes are committed here explicitly; a SQLException is only logged, so the
                // caller is not told of a failed delete.
                this.sb.commit();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "Error trying to delete user prefs value 'WSMBGID' from database.", ex);
            }

        } else {
            //store in both global AND project
            Lastval.tryPutString(this.sb, "WSMBGID", Integer.toString(value));
            if (projectID != null) {
                Lastval.tryPutString(this.sb, "WSMBGID" + projectID, Integer.toString(value));
            }
        }
    }

    public void setWellSelectionMapProjection(CrsCode value, Integer projectID) {
        //store in both global AND project
        Lastval.tryPutString(this.sb, "WSMPROJ", value.toString());
        if (projectID != null) {
            Lastval.tryPutString(this.sb, "WSMPROJ" + projectID, value.toString());
        }
    }

    public CrsCode getWellSelectionMapProjection(Integer projectID) {
        String lastCode = null;
        //prioritize the project-specific setting
        if (projectID != null) {
            lastCode = Lastval.tryGetString(sb, "WSMPROJ" + projectID);
        }
        //if it isn't available, then get the standard setting instead
        if (StringUtils.isEmpty(lastCode)) {
            lastCode = Lastval.tryGetString(sb, "WSMPROJ");
        }
        if (StringUtils.isEmpty(lastCode)) {
            return null;
        }
        CrsCode code = null;
        try {
            // valueOf needs the exact constant name stored by toString(); an unknown name is
            // logged and gives null.
            code = CrsCode.valueOf(lastCode);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error getting CRS code from value {0}", lastCode);
        }
        return code;
    }

    public FrameWellsSession getFrameWellsSession() {
        FrameWellsSession session = null;
        try {
            // Unlike the other getters this uses getString, so lookup and decode failures are
            // caught below, logged, and give null.
            String sessionParams = Lastval.getString(sb, "WELLSESSION");
            if (sessionParams != null && !sessionParams.isEmpty()) {
                session = FrameWellsSession.decodeSession(sessionParams);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error restoring session", ex);
        }
        return session;
    }

    public void setFrameWellsSession(FrameWellsSession session) {
        // A null session throws NullPointerException here.
        Lastval.tryPutString(sb, "WELLSESSION", session.encodeSession());
    }
}
