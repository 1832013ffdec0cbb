/*
 * Lets the user choose WITSML log curves to import for one local well, map each curve to a log
 * definition, and save the choices as curve-header records. Control runs as a cascade: picking a
 * server creates the WitsmlHandler and sorts out credentials, then wells, wellbores and logs are
 * fetched in turn, and the chosen log's curves fill curveRows, which the inner table model shows
 * and edits. The flag comboActive is turned off while the init methods rebuild the combo models,
 * so the combo listeners do not re-enter the cascade. When the well already has saved headers, the
 * first one preselects units, server, well, wellbore and log by UID. Otherwise wells and wellbores
 * are matched against the local well header. The OK button writes one header for each ticked row.
 */
package rensaza.wells;

import com.stratadata.model3.external.SimpleLoginCredentials;
import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceDescriptionService;
import com.stratadata.model3.external.WebServices;
import com.stratadata.model3.well.curve.WitsmlCurveHeader;
import com.stratadata.model3.well.curve.WitsmlCurveHeaderService;
import com.stratadata.model3.well.curve.WitsmlException;
import com.stratadata.model3.well.curve.WitsmlHandler;
import com.stratadata.model3.well.curve.WitsmlHandler.WitsmlLogCurveInfo;
import com.stratadata.model3.well.curve.WitsmlHandler.WitsmlLogObj;
import com.stratadata.model3.well.curve.WitsmlHandler.WitsmlWellObj;
import com.stratadata.model3.well.curve.WitsmlHandler.WitsmlWellboreObj;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import rensaza.DialogLogDefs;
import rensaza.table.ColouredRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.LogDefComboEditor;
import rensaza.uiutil.DialogCredentials;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.webservices.DialogWebServices;

import model3.LogDef;
import model3.SBdb;
import model3.Well;
import model3.exception.SuppressedSQLException;

import org.apache.commons.lang3.StringUtils;

import static com.stratadata.model3.external.WebServiceType.WITSML;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

public class DialogWitsmlImport extends SBDialog {

    /**
     * TITLES and WIDTHS are parallel arrays indexed by the COL_* constants. setupTable reads both
     * at the same index, so any column change must keep both arrays the same length and in the
     * same order as the constants.
     */
    private static final String[] TITLES = {"Curve description", "Mnemonic(s)", "Units", "Min", "Max", "Data Type",
                                            "Abr", "Type", "Import?"};
    private static final int[]    WIDTHS = {60, 60, 10, 20, 20, 30, 30, 60, 30};

    /**
     * Shown in the Abr cell of the depth-index row and offered as an extra choice by the Abr combo
     * editor. setValueAt treats any String value in that column as "make this row the depth
     * index".
     */
    private static final String DEPTH_INDEX = "Depth index";

    /**
     * Adapts the shared curveRows list to the curve table: each row is one CurveTableRow, and the
     * column count follows TITLES.
     */
    private class TableModelWitsmlCurves extends AbstractTableModel {

        /**
         * Row of the curve used as the depth index, or -1 if none has been chosen
         */
        int depthIndex = -1;


        /**
         * Column positions, which must match the order of TITLES and WIDTHS.
         */
        static final int COL_CURVE    = 0;
        static final int COL_MNEM     = 1;
        static final int COL_UNITS    = 2;
        static final int COL_MIN      = 3;
        static final int COL_MAX      = 4;
        static final int COL_DATATYPE = 5;
        static final int COL_ABR      = 6;
        static final int COL_TYPE     = 7;
        static final int COL_GET      = 8;

        @Override
        public int getColumnCount() {
            return TITLES.length;
        }

        @Override
        public int getRowCount() {
            return curveRows.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int col) {
            // The Abr cell shows DEPTH_INDEX for the depth row even if that row carries a LogDef,
            // and otherwise shows the LogDef abbreviation or an empty string. The Type cell joins
            // title and units, e.g. title "Gamma Ray" and units "API" give "Gamma Ray : API".
            var row = curveRows.get(rowIndex);
            var curveInfo = row.curveInfo;

            Object obj = "";
            switch (col) {
                case COL_CURVE -> obj = curveInfo.descr();
                case COL_MNEM -> obj = curveInfo.getMnemWithAlias();
                case COL_UNITS -> obj = curveInfo.unit();
                case COL_MIN -> obj = curveInfo.min();
                case COL_MAX -> obj = curveInfo.max();
                case COL_DATATYPE -> obj = curveInfo.type();
                case COL_ABR -> {
                    if (rowIndex == depthIndex) {
                        obj = DEPTH_INDEX;
                    } else {
                        obj = (row.logDef == null) ? "" : row.logDef.getAbr();
                    }
                }
                case COL_TYPE -> obj = (row.logDef == null) ? "" : row.logDef.getTitle() + " : " + row.logDef.getUnits();
                case COL_GET -> obj = row.getCurve;
                default -> {
                }
            }
            return obj;
        }

        @Override
        public void setValueAt(Object obj, int rowIndex, int col) {
            // The Abr editor hands back either the DEPTH_INDEX string or a LogDef, and the import
            // flag is set in both cases. Example: with depthIndex 2, choosing the depth index on
            // row 5 clears row 2's LogDef and tick, sets depthIndex to 5 and ticks row 5. Choosing
            // a LogDef on the current depth row sets depthIndex to -1, leaving no depth index.
            var row = curveRows.get(rowIndex);
            switch (col) {
                case COL_ABR:
                    if (obj instanceof String) {
                        // Depth index has changed
                        if (depthIndex >= 0) {
                            // Only 1 depth index can be present, so remove the depth index setting from another
                            curveRows.get(depthIndex).logDef = null;
                            curveRows.get(depthIndex).getCurve = false;
                        }
                        depthIndex = rowIndex;
                        row.logDef = null;
                    } else {
                        if (rowIndex == depthIndex) {
                            depthIndex = -1;
                        }
                        row.logDef = (LogDef) obj;
                    }
                    row.getCurve = true;
                    break;
                case COL_GET:
                    // The depth row stays ticked, because its LogDef is normally null and the
                    // check below would otherwise untick it.
                    if (rowIndex == depthIndex) {
                        return; // cannot deselect depth index
                    }
                    // getColumnClass declares Boolean for this column, so the editor supplies a
                    // Boolean. A row with no LogDef is forced back to unticked, so only mapped
                    // rows can be chosen here.
                    row.getCurve = (Boolean) obj;
                    if (row.logDef == null) {
                        row.getCurve = false;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public Class getColumnClass(int c) {
            // Reporting Boolean for the Import column makes JTable use its check-box renderer and
            // editor there; every other column is treated as text.
            return c == COL_GET ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            // Only the Abr mapping and the Import flag can be edited; the other columns come from
            // the WITSML log.
            return switch (c) {
                case COL_ABR, COL_GET -> true;
                default -> false;
            };
        }

        /**
         * Needs jTableWTCurves to exist, so it runs from init after initComponents. It throws
         * SQLException because the Abr editor is built from the log definitions currently in the
         * database, plus the DEPTH_INDEX choice.
         */
        void setupTable() throws SQLException {
            TableUtils.setTableHeaderBold(jTableWTCurves);
            for (int i = 0; i < TITLES.length; i++) {
                jTableWTCurves.getColumnModel().getColumn(i).setHeaderValue(TITLES[i]);
                jTableWTCurves.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
            }
            // The Abr column is drawn as a combo on a light cyan background.
            jTableWTCurves.getColumnModel().getColumn(COL_ABR).setCellRenderer(
                new ComboRenderer(null, new Color(235, 255, 255)));
            jTableWTCurves.getColumnModel().getColumn(COL_ABR).setCellEditor(
                new LogDefComboEditor(new JComboBox<>(), db.getLogDefs(), DEPTH_INDEX));

            // The read-only Type column, which is derived from the row's LogDef, is drawn in grey.
            jTableWTCurves.getColumnModel().getColumn(COL_TYPE).setCellRenderer(
                new ColouredRenderer(false, ColouredRenderer.GREY));

        }
    }

    /**
     * Supplies the localised OK and Cancel button texts in initComponents.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    // *************** CLASS DATA AREA - private *************

    private static final Logger LOGGER = Logger.getLogger(DialogWitsmlImport.class.getName());

    /**
     * Placeholder put at index 0 of the well, wellbore or log list when no entry can be
     * preselected. The listeners spot it with instanceof String and clear the lists below it.
     */
    private static final String SELECT = "<Select>";

    /**
     * The four combo models are bound to their combos in initComponents. The init methods rebuild
     * them: servers hold WebServiceDescription objects, and the others hold WITSML objects plus an
     * optional SELECT string.
     */
    private final TableModelWitsmlCurves       model          = new TableModelWitsmlCurves();
    private final DefaultComboBoxModel serverModel    = new DefaultComboBoxModel();
    private final DefaultComboBoxModel wellModel      = new DefaultComboBoxModel();
    private final DefaultComboBoxModel wellBoreModel  = new DefaultComboBoxModel();
    private final DefaultComboBoxModel logModel       = new DefaultComboBoxModel();

    /**
     * Wraps {@link WitsmlLogCurveInfo} data, adding {@link LogDef} and get curve flag
     */
    private static class CurveTableRow {

        /**
         * The curve as reported by the WITSML log; it is fixed for the life of the row.
         */
        final WitsmlLogCurveInfo curveInfo;
        /**
         * Local log definition the curve maps to. It is null when unmapped and, unless a saved
         * header supplies one, on the depth row; a null value gives a null abbreviation when
         * headers are stored.
         */
        LogDef            logDef;
        /**
         * True when the row is included in the headers written by the OK button.
         */
        boolean           getCurve;

        public CurveTableRow(WitsmlLogCurveInfo curveInfo) {
            this.curveInfo = curveInfo;
        }
    }

    /**
     * Shared by the table model, initCurves, resetTable and the OK handler. The list position of a
     * row is the index that model.depthIndex refers to.
     */
    private final ArrayList< CurveTableRow > curveRows     = new ArrayList<>();
    private final SBdb db;
    private final Well      well;

    /**
     * Source of the stored web-service descriptions, both WITSML servers and saved server IDs.
     */
    private final WebServiceDescriptionService webServiceProvider;

    /**
     * Handler for the currently selected server. It stays null until a WebServiceDescription is
     * selected, and the well, wellbore and log listeners do nothing while it is null.
     */
    WitsmlHandler witsml = null;

    /**
     * While false, the combo listeners return at once. The init methods set it false before
     * changing models or selections, because DefaultComboBoxModel selects the first element added
     * to an empty model and JComboBox reports selections as action events.
     */
    boolean comboActive = true;

    /**
     * Creates new form DialogWitsmlImport
     * @param parent the dialog which opened this one
     * @param modal true (usually) to make this a modal dialog
     * @param db the database providing log definitions and web service descriptions
     * @param well the well whose WITSML curves are selected
     */
    public DialogWitsmlImport( JDialog parent, boolean modal, SBdb db, Well well ) throws SQLException {
        super(parent, modal);
        // Must run before init, which fills the combos and configures the table columns.
        initComponents();

        this.db = db;
        this.webServiceProvider = db.getWebServiceDescriptionService();
        this.well = well;

        setTitle( "WITSML Log Curve Selection : " + well.getWellName() );

        // Runs last because it reads db, webServiceProvider and well, which are assigned above.
        init( parent );
    }

    private void init( JDialog parent ) throws SQLException {
        // Column renderers and editors are set up before any rows are loaded.
        model.setupTable();

        WitsmlCurveHeaderService witsmlCurveHeaderService = well.getWitsmlCurveHeaderService();

        List<WitsmlCurveHeader> witsmlCurveHeaders = witsmlCurveHeaderService.getWitsmlCurveHeaders();

        // If there's an entry, use that as the pre-selection
        if ( ! witsmlCurveHeaders.isEmpty() ) {
            // The OK button stores every header of one run with the same server and log UIDs, so
            // the first saved header stands for the whole saved selection.
            WitsmlCurveHeader sampleHeader = witsmlCurveHeaders.get( 0 );

            // Only F and M are handled; any other unit leaves the radio buttons unchanged.
            switch ( sampleHeader.units() ) {
                case F -> jRadioButtonF.setSelected( true );
                case M -> jRadioButtonM.setSelected( true );
            }

            // The server list is filled first so that the saved server can be selected in it.
            initServerModel();

            // Looks up the saved server ID among the stored service descriptions.
            WebServiceDescription server = webServiceProvider.getServiceDescription( sampleHeader.serverID() ).get();
            jComboBoxServer.setSelectedItem( server );
            // Returns early if the handler already serves this description; otherwise it creates
            // the handler and obtains credentials.
            initWitsmlServer();
            // Passing all three saved UIDs restores well, wellbore and log in one chain down to
            // initLogModel.
            initWellModel( sampleHeader.well_UID(), sampleHeader.wellBore_UID(), sampleHeader.log_UID() );

        } else {
            // With no saved headers, the units follow the local well: feet only when its units
            // resolve to F, and metres otherwise.
            if ( DepthUnits.getUnits( well.getWellUnits() ) == DepthUnits.F ) {
                jRadioButtonF.setSelected( true );
            } else {
                jRadioButtonM.setSelected( true );
            }

            var webServiceDetails = webServiceProvider.getServiceDescriptions( WITSML );

            // If there are no WITSML services, open the configuration/data entry dialog
            if ( webServiceDetails.isEmpty() ) {
                DialogWebServices dialog = new DialogWebServices( parent, true, db.getWebServiceDescriptionService(), WITSML );
                dialog.setLocationRelativeTo( parent );
                dialog.setVisible( true );

                // If nothing selected, leave the selection lists empty
                if ( dialog.getSelection() == null ) {
                    return;
                }
            }
            // initServerModel selects a server only when exactly one is configured.
            initServerModel();

            // Does nothing unless a WebServiceDescription is selected, so witsml can still be null
            // and the well list is then not queried.
            initWitsmlServer();
            if ( witsml != null ) {
                // Null UIDs mean wells and wellbores are matched by the local well header rather
                // than by saved UIDs.
                initWellModel( null, null,null );
            }
        }
    }

    /**
     * Rebuilds the server list from the stored WITSML descriptions, with comboActive off so that
     * the changes do not start a well query.
     */
    private void initServerModel() {
        comboActive = false;
        serverModel.removeAllElements();
        for ( WebServiceDescription webServiceDescription : webServiceProvider.getServiceDescriptions( WITSML ) ) {
            serverModel.addElement( webServiceDescription );
        }
        // A single server is selected explicitly, so callers can go straight on to
        // initWitsmlServer.
        if ( serverModel.getSize() == 1 ) {
            jComboBoxServer.setSelectedIndex( 0 );
        }
        comboActive = true;
    }

    /**
     * Gets service details and then credentials (e.g. username and password), if needed
     */
    private void initWitsmlServer() {
        Object selectedItem = jComboBoxServer.getSelectedItem();
        // Covers a String placeholder and a null selection (instanceof is false for null), and
        // leaves witsml unchanged.
        if ( !(selectedItem instanceof WebServiceDescription) ) {
            return; // SELECT choice
        }
        WebServiceDescription serviceDescription = (WebServiceDescription) selectedItem;

        // Reselecting the same service keeps the existing handler and its credentials, so there is
        // no second login prompt.
        if ( witsml != null && witsml.getServiceDescription().equals( serviceDescription ) ) {
            return; // already got this service
        }

        // A new server always gets a new handler, and credentials are then set on it below.
        witsml = new WitsmlHandler( serviceDescription );

        // Does WITSML service require a login?
        if ( serviceDescription.requiresCredentials() ) {
            // Use credentials which may already exist in memory
            SimpleLoginCredentials credentials = WebServices.getCredentials( serviceDescription );
            // Credentials held by WebServices for this service are reused; the user is prompted
            // only when none are held.
            if ( credentials == null ) {
                requestCredentialsInput( serviceDescription );
            } else {
                witsml.setCredentials( credentials );
            }
        }
    }

    /**
     * Uses the witsml field, so it must be called after the handler for serviceDescription has
     * been created.
     */
    private void requestCredentialsInput( WebServiceDescription serviceDescription ) {
        var dialog = new DialogCredentials( this, true, "Enter Login Credentials for Service '"+ serviceDescription.name() +"'");
        dialog.setLocationRelativeTo(this);
        dialog.setVisible( true );

        // Do not allow empty user names
        SimpleLoginCredentials credentials = dialog.getCredentials();
        // An empty user name is treated the same as cancelling the dialog.
        if ( credentials != null && credentials.username().isEmpty() ) {
            credentials = null;
        }

        // The result is cached for the service and set on the handler, and it is null when the
        // dialog was cancelled or the name was empty.
        WebServices.putCredentials( witsml.getServiceDescription(), credentials );
        witsml.setCredentials( credentials );
    }

    /**
     * Fetches the wells from the server, then rebuilds the well list and preselects one. Non-null
     * UIDs come from a saved header and continue the chain to wellbore and log; null UIDs stop at
     * the well.
     */
    private void initWellModel( String well_UID, String wellbore_UID, String log_UID ) {
        List<WitsmlWellObj> witsmlWells;

        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        // Retry after asking for credentials if the service rejects the login
        while ( true ) {
            try {
                witsmlWells = witsml.getWitsmlWells();
                break;
            } catch ( WitsmlException e ) {
                // A 401 from a service not flagged as needing credentials, or any other error, is
                // shown and logged, and the lists are left as they were.
                if ( e.getServerResponseCode() == HTTP_UNAUTHORIZED &&
                        witsml.getServiceDescription().requiresCredentials() ) {

                    requestCredentialsInput( witsml.getServiceDescription() );

                    if ( !witsml.hasCredentials() ) {
                        return;
                    }

                } else {
                    JOptionPane.showMessageDialog(
                            this, "Error querying WITSML service: "+ e.getMessage(),
                            getTitle(), JOptionPane.ERROR_MESSAGE );

                    LOGGER.log( Level.SEVERE, "Error querying WITSML", e );

                    return;
                }
            } finally {
                // Runs after each attempt, including those that end in return or break.
                setCursor( Cursor.getDefaultCursor() );
            }
        }

        // Stays false while the list is rebuilt, so the additions do not trigger the well
        // listener.
        comboActive = false;
        wellModel.removeAllElements();

        WitsmlWellObj selected = null;
        for ( WitsmlWellObj witsmlWell : witsmlWells ) {
            wellModel.addElement( witsmlWell );
            // With a saved UID only an exact UID match counts; otherwise code, name and
            // alternative name are matched against the local well. If several wells match, the
            // last one in the list is kept.
            if ( well_UID != null ) {
                if ( witsmlWell.getUid().equals( well_UID ) ) {
                    selected = witsmlWell;
                }
            } else if ( witsmlWell.matchesWellHeader( well.getWellCode(), well.getWellName(), well.getHeader().getWellAltName( true ) ) ) {
                selected = witsmlWell;
            }
        }

        // The chain goes on only when restoring from a saved header. comboActive is still false,
        // so selecting the well does not fire the listener, and initWellboreModel reads the
        // selection made here.
        if ( selected !=  null && wellbore_UID != null ) {
            jComboBoxWell.setSelectedItem( selected );
            initWellboreModel( wellbore_UID, log_UID );
        } else {
            // Listeners are re-enabled before the final selection, so a user choice or the
            // placeholder behaves as a normal selection.
            comboActive = true;
            // If null selected item, set dummy zero item - force user to select
            if ( selected == null ) {
                // No match: the SELECT placeholder at index 0 makes the user pick a well.
                wellModel.insertElementAt( SELECT, 0 );
                jComboBoxWell.setSelectedIndex( 0 );
            } else {
                jComboBoxWell.setSelectedItem( selected );
            }
            // Any curve rows from an earlier well are cleared.
            resetTable();
        }
    }

    private void initWellboreModel( String wellbore_UID, String log_UID ) {
        // Expects a WitsmlWellObj to be selected in the well combo; callers reach this only after
        // a real well is selected.
        WitsmlWellObj witsmlWell = ( WitsmlWellObj ) jComboBoxWell.getSelectedItem();
        List< WitsmlWellboreObj > witsmlWellbores;

        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try {
            witsmlWellbores = witsml.getWitsmlWellbores( witsmlWell );
        } catch ( WitsmlException e ) {
            JOptionPane.showMessageDialog(this, "Error querying WITSML service: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            LOGGER.log(Level.SEVERE, "Error querying WITSML", e);
            // On failure, listeners are switched back on and the wellbore list is left unchanged.
            comboActive = true;
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        comboActive = false;
        wellBoreModel.removeAllElements();
        WitsmlWellboreObj selected = null;
        for ( WitsmlWellboreObj witsmlWellbore : witsmlWellbores ) {
            wellBoreModel.addElement( witsmlWellbore );
            // A wellbore matches by saved UID when one is given, and otherwise by the local well's
            // name and alternative name. The last match wins.
            if ( wellbore_UID != null ) {
                if ( witsmlWellbore.getUid().equals( wellbore_UID ) ) {
                    selected = witsmlWellbore;
                }
            } else if ( witsmlWellbore.matchesWellHeader( well.getWellName(), well.getHeader().getWellAltName( true ) ) ) {
                selected = witsmlWellbore;
            }
        }
        // If there is only 1 wellbore available, set it as the selection
        if ( wellBoreModel.getSize() == 1 ) {
            selected = (WitsmlWellboreObj) wellBoreModel.getElementAt( 0 );
        }

        // As in initWellModel, the log step runs directly only on the restore path, with listeners
        // still off.
        if ( selected != null && log_UID != null ) {
            jComboBoxWellBore.setSelectedItem( selected );
            initLogModel( log_UID );
        }  else {
            comboActive = true;
            // No wellbore chosen, so the placeholder is inserted and the table cleared until the
            // user picks one.
            if ( selected == null ) {
                wellBoreModel.insertElementAt( SELECT, 0 );
                jComboBoxWellBore.setSelectedIndex( 0 );
            } else {
                jComboBoxWellBore.setSelectedItem( selected );
            }
            resetTable();
        }
    }

    private void initLogModel( String log_UID ) {
        // Reads the wellbore selected by the caller or by the user.
        WitsmlWellboreObj witsmlWellbore = ( WitsmlWellboreObj ) jComboBoxWellBore.getSelectedItem();
        List< WitsmlLogObj > witsmlLogs;

        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        try {
            witsmlLogs = witsml.getWitsmlLogs( witsmlWellbore );
        } catch ( WitsmlException e ) {
            JOptionPane.showMessageDialog( this, "Error querying WITSML service: "+ e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE );
            LOGGER.log( Level.SEVERE, "Error querying WITSML", e );
            // On failure, listeners are re-enabled and the log list is left as it was.
            comboActive = true;
            return;
        } finally {
            setCursor( Cursor.getDefaultCursor() );
        }

        comboActive = false;
        logModel.removeAllElements();

        WitsmlLogObj selected = null;
        for ( WitsmlLogObj witsmlLog : witsmlLogs ) {
            logModel.addElement( witsmlLog );
            // Logs are matched by saved UID only; there is no header matching at this level.
            if ( log_UID != null && witsmlLog.getUid().equals( log_UID ) ) {
                selected = witsmlLog;
            }
        }

        // Insert blank Select option only if there are multiple options available
        if ( logModel.getSize() > 1 ) {
            logModel.insertElementAt( SELECT, 0 );
        }
        // Turned on before the final selection, so the log listener reacts to it and either loads
        // curves or clears the table for the placeholder. With no logs, getElementAt(0) gives null
        // and nothing happens.
        comboActive = true;
        jComboBoxLog.setSelectedItem( selected != null? selected : logModel.getElementAt( 0 ) );
    }

    private void initCurves() {
        // Requires a real WitsmlLogObj to be selected; the log listener filters out the
        // placeholder before calling this.
        WitsmlLogObj logRec = ( WitsmlLogObj ) jComboBoxLog.getSelectedItem();
        curveRows.clear();
        // Both the rows and the depth index are rebuilt from scratch for the newly selected log.
        model.depthIndex = -1;
        try {
            WitsmlCurveHeaderService witsmlCurveHeaderService = well.getWitsmlCurveHeaderService();
            List< WitsmlCurveHeader > witsmlCurveHeaders = witsmlCurveHeaderService.getWitsmlCurveHeaders();

            // Equals the current size of curveRows, so it is the index the row will have once
            // added.
            int i = 0;

            for ( WitsmlLogCurveInfo logCurveInfo : logRec.getLogCurveInfo() ) {
                CurveTableRow curveRow = new CurveTableRow( logCurveInfo );

                // A curve whose description or mnemonic is "MD" or "Depth" becomes the ticked
                // depth row without a LogDef. If several curves qualify, all are ticked but
                // depthIndex points to the last one.
                if ( isDepthIndex( logCurveInfo.descr() ) || isDepthIndex(
                        logCurveInfo.mnemonic() ) ) {

                    // probably is a depth index - try to set that up
                    model.depthIndex = i;
                    curveRow.getCurve = true;
                } else {
                    // try to find matching LogDef
                    curveRow.logDef = db.getLogDef( logCurveInfo.mnemonic() );

                    // If no match found and there's a mnemonicAlias, try that
                    if ( curveRow.logDef ==  null && !logCurveInfo.mnemonicAlias().isEmpty() ) {
                        curveRow.logDef = db.getLogDef( logCurveInfo.mnemonicAlias() );
                    }
                }

                // If there are saved WitsmlCurveHeaderRecords, that takes precedence over defaults
                if ( !witsmlCurveHeaders.isEmpty() ) {
                    Optional< WitsmlCurveHeader > matchingHeader =
                        witsmlCurveHeaders.stream().filter( wch -> StringUtils.equalsIgnoreCase( wch.mnemonic(),  logCurveInfo.mnemonic() ) ).findFirst();

                    if ( matchingHeader.isPresent() ) {
                        WitsmlCurveHeader header = matchingHeader.get();
                        curveRow.getCurve = true;
                        curveRow.logDef = db.getLogDef( header.abr() );
                    }
                }

                curveRows.add( curveRow );
                i++;
            }
            // Refreshes the table once, after all rows are built.
            model.fireTableDataChanged();
        } catch ( SQLException ex ) {
            // If the database fails, the rows built so far stay in curveRows, and the error is
            // only logged.
            LOGGER.log( Level.SEVERE, null, ex );
        }
    }

    /** This method is called from within the constructor to initialise the form. */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxServer = new javax.swing.JComboBox<>();
        jButtonServers = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxWell = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        jComboBoxWellBore = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jComboBoxLog = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableWTCurves = new javax.swing.JTable();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jRadioButtonM = new javax.swing.JRadioButton();
        jRadioButtonF = new javax.swing.JRadioButton();
        jButtonLogDef = new javax.swing.JButton();

        // Closing the window disposes of the dialog without running the OK checks.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(400, 400));

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Server:");

        // Each combo is bound to one of the field models, so the init methods change what is
        // displayed by editing those models.
        jComboBoxServer.setModel( serverModel
        );
        jComboBoxServer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxServerActionPerformed(evt);
            }
        });

        jButtonServers.setText("...");
        jButtonServers.setToolTipText("Coonfigure WTISML servers");
        jButtonServers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonServersActionPerformed(evt);
            }
        });

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3.setText("Well:");

        jComboBoxWell.setModel( wellModel
        );
        jComboBoxWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxWellActionPerformed(evt);
            }
        });

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel4.setText("Well bore:");

        jComboBoxWellBore.setModel( wellBoreModel
        );
        jComboBoxWellBore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxWellBoreActionPerformed(evt);
            }
        });

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel5.setText("Log suite:");

        jComboBoxLog.setModel( logModel
        );
        jComboBoxLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxLogActionPerformed(evt);
            }
        });

        // Binds the table to the inner model, which reads curveRows.
        jTableWTCurves.setModel(model);
        jScrollPane1.setViewportView(jTableWTCurves);

        jButtonOK.setText(resources.getString("button.ok")); // NOI18N
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText(resources.getString("button.cancel")); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel6.setText("Untis:");

        // The shared ButtonGroup allows at most one unit; getDepthUnits reads the result.
        buttonGroup1.add(jRadioButtonM);
        jRadioButtonM.setText("Metres");

        buttonGroup1.add(jRadioButtonF);
        jRadioButtonF.setText("Feet");

        jButtonLogDef.setText("Header defaults...");
        jButtonLogDef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLogDefActionPerformed(evt);
            }
        });

        // Rows from the top: server with its configure button, well, wellbore, log suite, units,
        // the stretchable curve table, then the button row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxServer, 0, -1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonServers))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxLog, 0, -1, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel4)
                                    .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxWell, 0, -1, Short.MAX_VALUE)
                                    .addComponent(jComboBoxWellBore, 0, -1, Short.MAX_VALUE))))
                        .addGap(1, 1, 1))
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonM)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonF))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jButtonOK)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCancel))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonLogDef)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonServers))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxWell, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jComboBoxWellBore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxLog, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jRadioButtonM)
                    .addComponent(jRadioButtonF))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonLogDef))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes; setMinimumSize above keeps it at least 400 by
        // 400.
        pack();
    }

    /**
     * For each table record with true getCurve field, add on a WitsmlCurveHeader entry with the
     * appropriate settings.
     * @param evt the button event
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // The checks run in order: no curves loaded, no depth index chosen, then nothing ticked.
        // Each shows a message and keeps the dialog open.
        if ( curveRows.isEmpty() ) {
            JOptionPane.showMessageDialog(this, "There are no curves to select", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if ( model.depthIndex < 0 ) {
            JOptionPane.showMessageDialog(this, "You must select a depth index", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Only used to test whether any row is ticked; e.g. ticked MD and GR rows give "MD,GR".
        String mnemonics = curveRows.stream()
            .filter( curveRow -> curveRow.getCurve )
            .map( curveRow -> curveRow.curveInfo.mnemonic() )
            .collect( Collectors.joining( "," ) );

        if ( mnemonics.isEmpty() ) {
            JOptionPane.showMessageDialog( this, "No curves selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE );
            return;
        }

        // Curves are present, so a real server and a real log are selected here.
        var ws = (WebServiceDescription) jComboBoxServer.getSelectedItem();
        var witsmlLog = (WitsmlLogObj) jComboBoxLog.getSelectedItem();

        // One header per ticked row, with id 0, the local well ID, the server ID and the log's
        // well, wellbore and log UIDs. The abbreviation is null for a row without a LogDef, such
        // as the depth row, and the units come from the radio buttons.
        List<WitsmlCurveHeader> witsmlCurveHeaders =
            curveRows.stream().filter( row -> row.getCurve ).map( row -> new WitsmlCurveHeader(
                0, well.getWellID(), ws.ID(),
                witsmlLog.getWellUid(), witsmlLog.getWellboreUid(), witsmlLog.getUid(), // the 3 UID fields
                row.curveInfo.mnemonic(), // short mnemonic
                row.logDef != null ? row.logDef.getAbr() : null, // abr - short log descr
                getDepthUnits() ) ).toList();

        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try {
            well.getWitsmlCurveHeaderService().storeWitsmlCurveHeaders( witsmlCurveHeaders );
        } catch ( SQLException | SuppressedSQLException sqlEx ) {
            SbugsExceptionHandler.showStackError( "Error storing WITSML curve headers", sqlEx );
            // On a storage error the dialog stays open, so the user can retry or cancel.
            return;
        } finally {
            setCursor( Cursor.getDefaultCursor() );
        }
        // Reached only after the headers are stored.
        setOK();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Opens the web-service editor. On return, the server list is rebuilt, its first entry
     * selected and the curve table cleared; a cancelled editor changes nothing.
     */
    private void jButtonServersActionPerformed(ActionEvent evt) {
        try {
            DialogWebServices dialog = new DialogWebServices(
                this, true, db.getWebServiceDescriptionService(), WITSML );

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if ( dialog.getSelection() == null ) {
                return;
            }
            initServerModel();
            jComboBoxServer.setSelectedIndex(0);
            resetTable();
        } catch ( RuntimeException ex ) {
            // Runtime failures from the editor are shown in a dialog instead of propagating out of
            // the event handler.
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }

    private void jComboBoxServerActionPerformed(ActionEvent evt) {
        // Ignores the selections made while the init methods rebuild the models.
        if ( !comboActive ) {
            return;
        }
        // A String selection empties the well, wellbore and log lists.
        if ( jComboBoxServer.getSelectedItem() instanceof String ) {
            wellModel.removeAllElements();
            wellBoreModel.removeAllElements();
            logModel.removeAllElements();
            return;
        }
        initWitsmlServer();
        // A server chosen by the user always starts with header matching, never with saved UIDs.
        initWellModel( null,null,null );
    }

    private void jComboBoxWellActionPerformed(ActionEvent evt) {
        // A null selection, as happens while a list is emptied, is ignored, as are events before a
        // server handler exists.
        if ( comboActive && witsml != null && jComboBoxWell.getSelectedItem() != null ) {
            if ( jComboBoxWell.getSelectedItem() instanceof String ) {
                // The placeholder is selected, so the lists below it and the table are cleared.
                wellBoreModel.removeAllElements();
                logModel.removeAllElements();
                resetTable();
                return;
            }
            // The wellbore is matched by the local well header, since no UID is passed.
            initWellboreModel( null, null );
        }
    }

    private void jComboBoxWellBoreActionPerformed(ActionEvent evt) {
        if ( comboActive && witsml != null && jComboBoxWellBore.getSelectedItem() != null ) {
            if ( jComboBoxWellBore.getSelectedItem() instanceof String ) {
                // The wellbore placeholder is selected, so the log list and the table are cleared.
                logModel.removeAllElements();
                resetTable();
                return;
            }
            initLogModel( null );
        }
    }

    private void jComboBoxLogActionPerformed(ActionEvent evt) {
        // Same guard as the well and wellbore listeners.
        if ( comboActive && witsml != null && jComboBoxLog.getSelectedItem() != null ) {
            // The "<Select>" entry in the log list has no curves, so the table is cleared.
            if ( jComboBoxLog.getSelectedItem() instanceof String ) {
                resetTable();
                return;
            }
            // Rebuilds the rows for the selected log, applying saved headers where mnemonics
            // match.
            initCurves();
        }
    }

    private void jButtonLogDefActionPerformed(ActionEvent evt) {
        try {
            // Lets the user edit log definitions for the well's data model.
            DialogLogDefs dialog = new rensaza.DialogLogDefs(this, true, well.getDataModel());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A fresh Abr editor is installed so that new or changed definitions can be chosen.
            // Rows already mapped keep the LogDef objects they hold.
            jTableWTCurves.getColumnModel().getColumn(TableModelWitsmlCurves.COL_ABR).setCellEditor(
                new LogDefComboEditor( new JComboBox<>(), db.getLogDefs(), DEPTH_INDEX));
        } catch ( SQLException sql ) {
            SbugsExceptionHandler.showStackError( sql, this );
        }
    }

    private boolean isDepthIndex( String s ) {
        // An exact, case-insensitive match on "MD" or "Depth": "depth" matches, "TVD" or "MD "
        // does not, and null gives false.
        return "MD".equalsIgnoreCase( s ) || "Depth".equalsIgnoreCase( s );
    }

    private void resetTable() {
        // The list is emptied and the table redrawn. The OK handler tests for an empty list before
        // the depth index, so an emptied table is reported as having no curves.
        curveRows.clear();
        model.fireTableDataChanged();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonLogDef;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonServers;
    private javax.swing.JComboBox<String> jComboBoxLog;
    private javax.swing.JComboBox<String> jComboBoxServer;
    private javax.swing.JComboBox<String> jComboBoxWell;
    private javax.swing.JComboBox<String> jComboBoxWellBore;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JRadioButton jRadioButtonF;
    private javax.swing.JRadioButton jRadioButtonM;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableWTCurves;
    // End of variables declaration//GEN-END:variables

    private DepthUnits getDepthUnits() {
        // Metres are returned whenever Feet is not selected, including when neither button is
        // selected.
        if ( jRadioButtonF.isSelected() ) {
            return DepthUnits.F;
        } else {
            return DepthUnits.M;
        }
    }
}
