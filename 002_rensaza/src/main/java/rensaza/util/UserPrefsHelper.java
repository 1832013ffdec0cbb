/*
 * Reads and writes per-user preferences as strings under fixed keys, through Lastval on the SBdb
 * given at construction. Booleans are stored as "true"/"false" and parsed with Boolean.valueOf, so
 * a missing key reads as false, except for the icon setting, which defaults to true. File getters
 * return null for a blank or missing path and file setters ignore null, so a stored path can't be
 * cleared through them. Map template and projection settings keep a project-specific key beside a
 * global one and fall back to the global one on read. The well session is stored encoded and
 * decoded on read, retrying after a database reconnect.
 */
package rensaza.util;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jsbchart.graphics.map.CrsCode;

import rensaza.FrameWellsSession;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.NumberUtils;

public class UserPrefsHelper {

    /**
     * Every key below is read and written through this database.
     */
    private final SBdb sb;

    private static Logger LOGGER = Logger.getLogger(UserPrefsHelper.class.getName());
    
    public UserPrefsHelper(SBdb sb) {
        this.sb = sb;
    }

    public boolean getUseCoreSampleCorrections() {

        String useCoreString = Lastval.tryGetString(sb, "USECORECOR");
        // Boolean.valueOf is true only for a case-insensitive "true"; null, empty or any other
        // text reads as false.
        return Boolean.valueOf(useCoreString);
    }

    public void setUseCoreSampleCorrections(boolean value) {

        Lastval.tryPutString(sb, "USECORECOR", Boolean.toString(value));
    }

    public boolean getUseCuttingSampleCorrections() {

        String useCoreString = Lastval.tryGetString(sb, "USECUTTCOR");
        return Boolean.valueOf(useCoreString);
    }

    public void setUseCuttingSampleCorrections(boolean value) {

        Lastval.tryPutString(sb, "USECUTTCOR", Boolean.toString(value));
    }

    public boolean getDisplayCuttingCorrections() {

        String useCoreString = Lastval.tryGetString(sb, "SHOWCUTCOR");
        return Boolean.valueOf(useCoreString);
    }

    public boolean getUseUncorrectedDepths() {

        String useCoreString = Lastval.tryGetString(sb, "USEUNCOR");
        return Boolean.valueOf(useCoreString);
    }

    public void setUseUncorrectedDepths(boolean value) {

        Lastval.tryPutString(sb, "USEUNCOR", Boolean.toString(value));
    }

    public void setDisplayCuttingCorrections(boolean value) {

        Lastval.tryPutString(sb, "SHOWCUTCOR", Boolean.toString(value));
    }

    public boolean getDuplicateDepths() {

        String useCoreString = Lastval.tryGetString(sb, "DUPLDEPT");
        return Boolean.valueOf(useCoreString);
    }

    public void setDuplicateDepths(boolean value) {

        Lastval.tryPutString(sb, "DUPLDEPT", Boolean.toString(value));
    }

    public boolean getUseHiResIcons() {

        String s = Lastval.tryGetString(sb, "HIRESICON");
        // Absent or empty text gives true; any other text except "true" in any case still reads as
        // false.
        if (s != null && !s.isEmpty()) {
            return Boolean.valueOf(s);
        } else {
            return true;
        }
    }

    public void setUseHiResIcons(boolean value) {

        Lastval.tryPutString(sb, "HIRESICON", Boolean.toString(value));
    }

    public File getLastPaleoImportFile() {

        String path = Lastval.tryGetString(sb, "W_PALIFILE");
        // StringUtils.isBlank returns true for null, so a missing key gives null.
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public void setLastPaleoImportFile(File value) {

        // A null file is ignored, leaving the previously stored path in place.
        if (value != null) {
            Lastval.tryPutString(sb, "W_PALIFILE", value.getPath());
        }
    }

    public File getLastLithologyImportFile() {

        String path = Lastval.tryGetString(sb, "W_LTHIFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public void setLastLithologyImportFile(File value) {

        if (value != null) {
            Lastval.tryPutString(sb, "W_LTHIFILE", value.getPath());
        }
    }

    public File getLastListFile() {

        String path = Lastval.tryGetString(sb, "JLISTFILE");
        if (StringUtils.isBlank(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public void setLastListFile(File value) {

        if (value != null) {
            Lastval.tryPutString(sb, "JLISTFILE", value.getPath());
        }
    }

    public Integer getLastCompositeStandardIDSelected() {

        String lastId = Lastval.tryGetString(sb, "LAST_CSID");
        // Only null or empty counts as unset; any other text must be a decimal integer, e.g. "12"
        // gives 12, or Integer.valueOf throws NumberFormatException.
        if (StringUtils.isEmpty(lastId)) {
            return null;
        } else {
            return Integer.valueOf(lastId);
        }
    }

    public void setLastCompositeStandardIDSelected(int value) {

        Lastval.tryPutString(sb, "LAST_CSID", Integer.toString(value));
    }

    public double getLastNodeSnapAgeRange(double defaultValue) {

        String lastValue = Lastval.tryGetString(sb, "L_NDESNPA");
        // A missing or unparsable value gives defaultValue; a stored "2.5" returns 2.5 whatever
        // the default.
        return getDoubleValueFromString(lastValue, defaultValue);
    }

    public void setLastNodeSnapAgeRange(double value) {

        // Double.toString writes 2.5 as "2.5", which getDoubleValueFromString parses back.
        Lastval.tryPutString(sb, "L_NDESNPA", Double.toString(value));
    }

    public double getLastNodeSnapDepthRange(double defaultValue) {

        String lastValue = Lastval.tryGetString(sb, "L_NDESNPD");
        return getDoubleValueFromString(lastValue, defaultValue);
    }

    public void setLastNodeSnapDepthRange(double value) {

        Lastval.tryPutString(sb, "L_NDESNPD", Double.toString(value));
    }

    /**
     * Returns defaultValue when the string is null or empty or when NumberUtils.tryParseDouble
     * gives null; otherwise the parsed Double is unboxed.
     */
    private double getDoubleValueFromString(String stringValue, double defaultValue) {

        Double value = null;

        if (!StringUtils.isEmpty(stringValue)) {

            value = NumberUtils.tryParseDouble(stringValue);
        }

        if (value == null) {

            return defaultValue;
        } else {

            return value;
        }
    }

    public File getLastExportFolder() {

        File f = getFile("WINEXPFOL", "UNXEXPFOL");
        if (f != null) {

            // A stored path that no longer exists gives null; an existing file gives its parent,
            // e.g. an existing /data/out/report.csv yields /data/out.
            if (!f.exists()) {
                return null;
            } else if (!f.isDirectory()) {

                // getAbsoluteFile first, so a bare relative name such as "report.csv" still has a
                // parent directory rather than null.
                f = f.getAbsoluteFile().getParentFile();
            }
        }

        return f;
    }

    public File getLastIGDXLSWorkbookFile() {

        return getFile("WINIGDWBF", "UNXIGDWBF");
    }

    public void setLastIGDXLSWorkbookFile(File value) {

        setFile(value, "WINIGDWBF", "UNXIGDWBF");
    }

    public File getLastInterpSummaryFile() {

        return getFile("WINCSVFILE", "UNXCSVFILE");
    }

    public void setLastInterpSummaryFile(File value) {

        setFile(value, "WINCSVFILE", "UNXCSVFILE");
    }

    public File getLastOrganiserReportFile() {

        return getFile("WINORPFILE", "UNXORPFILE");
    }

    public void setLastOrganiserReportFile(File value) {

        setFile(value, "WINORPFILE", "UNXORPFILE");
    }

    public File getLastSampleDetailsFile() {

        return getFile("WINSPDFILE", "UNXSPDFILE");
    }

    public void setLastSampleDetailsFile(File value) {

        setFile(value, "WINSPDFILE", "UNXSPDFILE");
    }

    public File getLastExportShapefileFile() {

        return getFile("WINFILE", "UNXFILE");
    }

    public void setLastExportFolder(File value) {

        setFile(value, "WINEXPFOL", "UNXEXPFOL");
    }

    private void setFile(File value, String win, String unix) {

        if (value != null) {

            // The path is written under the key passed as win.
            Lastval.tryPutString(sb, win, value.getPath());
        }
    }

    private File getFile(String win, String unix) {

        // The path is read from the key passed as win; blank or missing gives null.
        String path = Lastval.tryGetString(sb, win);
        if (StringUtils.isBlank(path)) {

            return null;
        } else {

            return new File(path);
        }
    }

    public Integer getWellSelectionMapBackgroundTemplateId(Integer projectID) {

        String lastId = null;
        if (projectID != null) {

            // The project key is the base key with the ID appended, e.g. project 7 reads
            // "WSMBGID7"; if projectID is null or that value is empty, the global key is used.
            lastId = Lastval.tryGetString(sb, "WSMBGID" + projectID);
        }

        if (StringUtils.isEmpty(lastId)) {

            lastId = Lastval.tryGetString(sb, "WSMBGID");
        }

        if (StringUtils.isEmpty(lastId)) {

            return null;
        } else {

            // Stored text that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException.
            return Integer.valueOf(lastId);
        }
    }

    public void setWellSelectionMapBackgroundTemplateId(Integer value, Integer projectID) {

        // Null clears the global key and, if given, the project key, then commits; a SQLException
        // from delete or commit is only logged, so the caller is not told.
        if (value == null) {
            try {
                Lastval.delete(sb, "WSMBGID");
                if (projectID != null) {

                    Lastval.delete(sb, "WSMBGID" + projectID);
                }
                
                sb.commit();
                
            } catch (SQLException ex) {
                
                LOGGER.log(Level.WARNING, "Error trying to delete user prefs value 'WSMBGID' from database.", ex);
            }
        } else {

            // The global key is written too, so projects without their own entry fall back to the
            // latest choice made in any project.
            Lastval.tryPutString(sb, "WSMBGID", Integer.toString(value));
            
            if (projectID != null) {
                Lastval.tryPutString(sb, "WSMBGID" + projectID, Integer.toString(value));
            }
        }
    }

    public void setWellSelectionMapProjection(CrsCode value, Integer projectID) {

        // The value is stored as value.toString(), which getWellSelectionMapProjection passes to
        // CrsCode.valueOf; a null value throws NullPointerException here.
        Lastval.tryPutString(sb, "WSMPROJ", value.toString());

        if (projectID != null) {

            Lastval.tryPutString(sb, "WSMPROJ" + projectID, value.toString());
        }
    }

    public CrsCode getWellSelectionMapProjection(Integer projectID) {

        String lastCode = null;
        if (projectID != null) {

            lastCode = Lastval.tryGetString(sb, "WSMPROJ" + projectID);
        }

        if (StringUtils.isEmpty(lastCode)) {

            // Same fallback as the template ID: the project key first, then the global key.
            lastCode = Lastval.tryGetString(sb, "WSMPROJ");
        }
        
        if (StringUtils.isEmpty(lastCode)) {
            
            return null;
        } else {
            
            CrsCode code = null;
            try {
                // Text that CrsCode.valueOf rejects is logged and gives null rather than an
                // exception.
                code = CrsCode.valueOf(lastCode);
            } catch (Exception ex) {
                
                LOGGER.log(Level.WARNING, "Error getting CRS code from value {0}", lastCode);
            }
            
            return code;
        }
    }
    
    public FrameWellsSession getFrameWellsSession() {
        
        FrameWellsSession session = null;
        
        boolean connected = true;
        
        // Repeats only while showStackError reports a successful reconnection; each pass rereads
        // the key.
        while(connected) {
            
            try {
                // Any exception from reading or decoding goes to the catch below.
                String sessionParams = Lastval.getString(sb, "WELLSESSION");
                if (sessionParams != null && !sessionParams.isEmpty()) {

                    session = FrameWellsSession.decodeSession(sessionParams);
                }
                
                // Leaves the loop after a read, including when the key is empty and session stays
                // null.
                break;
                
            } catch (Exception ex) {
                
                // True only if a network error was fixed by reconnecting; any other failure ends
                // the loop with session still null.
                connected = SbugsExceptionHandler.showStackError("Error restoring session", ex);
            }
        }
        
        return session;
    }
    
    public void setFrameWellsSession(FrameWellsSession session) {
        
        // session must be non-null; its encoded text is what decodeSession parses in
        // getFrameWellsSession.
        Lastval.tryPutString(sb, "WELLSESSION", session.encodeSession());
    }
}
