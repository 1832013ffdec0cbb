/*
 * Runs the samples-and-interpretations window. The left side of a split pane holds well panels as
 * tabs; the right side holds a stratigraphic scheme chart tab plus picklist tabs. The constructor
 * builds the widgets in initComponents, and init then reads saved options from Lastval, may
 * restore the last session, and sets up the scheme chart later, on demand. Picklists push taxon
 * selections to each well panel's analyses table model, which is registered as a listener whenever
 * a well or picklist is added. Wells can be detached into frames tracked in wellFrames and
 * chartsFrames, and exit writes picklists, wells and window layout back to Lastval for
 * restoreSession.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Component;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import javax.swing.JFrame;
import javax.swing.SwingWorker;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.chart.textsearch.ChartTextSearchController;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import rensaza.util.UserPrefsHelper;

import model3.AnalystHeader;
import model3.CompositeStandard;
import model3.IGDScheme;
import model3.Lastval;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.Well;

import util.SB;
import util.SBException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.sound.sampled.Clip;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import jsbchart.block.ChartBlockBase;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsSession;
import model3.CompositeStandardEvent;
import model3.IGDUnitBase;
import model3.Surface;
import model3.SynonymScheme;
import model3.WellInterp;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import jsbchart.block.BlockType;
import jsbchart.block.SchemeBlock;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;
import rensaza.chart.DialogChartProperties;
import model3.SBRestrictable;
import model3.Sample;
import model3.TxGroup;
import util.SBPermissionException;
import util.exception.StackError;
import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.ui.HelpUtils;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import javax.swing.event.ChangeEvent;
import rensaza.abnsch.DialogAbnSchemes;
import rensaza.wellheader.DialogSelectWell;
import model3.Biocom;
import jsbchart.core.ChartPropertiesFactory;
import jsbchart.core.ChartTemplateBase;
import model3.project.WellList;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import javax.swing.SwingUtilities;
import rensaza.samplesandinterps.TabView;
import com.stratadata.model3.well.WellHeader;
import java.io.BufferedInputStream;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelIntLith;
import model3.InterpHdr;

/**
 * Menu and tab state is shared through the fields below. Handlers run on the Swing event thread,
 * while SchemeBlockLoader and updateChartProperties do chart work on SwingWorker background
 * threads.
 */
public class FrameSamples extends SBFrame {


    /**
     * Its checked state mirrors deriveCvRw. init loads it from the DERIVECVRW key, and its handler
     * writes it back and refreshes totals in every docked well panel.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    /**
     * Read through getTotExRwCv. The value is stored under TOTEXRWCV as 1 or 0, and changing it
     * makes each docked well panel recompute its totals.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;

    /**
     * Its selection is what isCMF reports. Toggling it pushes the new value to the overlay frame,
     * every picklist's controls and every docked well panel.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;

    /**
     * Read by playOccSounds and saved under OCCSOUND. It is only a preference; the sound itself is
     * played by playOccSound.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    /**
     * Starts checked in initComponents, but init sets it from overlayWindowOnTop, which is false,
     * so the overlay is not kept on top at first.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOverlayOnTop;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemShowOccPopup;
    /**
     * Its checked state and caption follow picklistTotaliser. A positive limit shows as 'Count
     * limit set to: N', and zero restores 'Set count limit'.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBiocomFullName;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemContinuousClick;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    /**
     * getLogging reports this selection. It is also passed to insertTab whenever a well panel is
     * docked, so new tabs start in the current counting mode.
     */
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemLogging;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemNameGlobal;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemPickHoriz;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemPickVert;
    /**
     * isNumeric reports this item. It shares a button group with the semi-quantitative item, so
     * selecting one deselects the other.
     */
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemQuant;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemSemiQuant;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellAltNames;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellCodes;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellNames;
    /**
     * Created as a JScrollPaneChartBase around schemeChartJPanel. It is cast back to that type
     * wherever refreshView, initListeners or getChart are needed.
     */
    private javax.swing.JScrollPane jScrollPaneSchemeChart;
    /**
     * Holds the scheme chart panel first and then one tab per picklist. Its change listener either
     * notifies a picklist's listeners or triggers the one-time scheme chart setup.
     */
    private javax.swing.JTabbedPane jTabbedPaneSchemes;
    private javax.swing.JToolBar jToolBarSchemeChart;

    /**
     * Database handle for SQL queries and Lastval preferences. The preference writes in this class
     * are followed by sbdb.commit.
     */
    final SBdb sbdb;
    /**
     * Owning frame. It supplies the chart manager, the single overlay frame and the wells frame
     * used by several handlers.
     */
    final FrameRensaza parent;
    /**
     * Created at field initialisation, so it already exists when initComponents wraps it in the
     * scheme scroll pane. It holds the one Chart that the scheme tab displays.
     */
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    /**
     * Open picklists in the order added. addPicklist appends to this list and to the scheme tabbed
     * pane together, and the remove handler drops from both, so the two stay in step.
     */
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    /**
     * The 'Add new' picklist handler refuses another picklist once picklists.size() reaches this
     * value.
     */
    static final int PICKLIST_LIMIT = 10;
    /**
     * Well panels moved out into their own frames. They are no longer children of jTabbedPaneWell,
     * so lookups by well ID search this list as a second step.
     */
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    /**
     * Frames holding detached chart tabs. exit calls exit on each, and setWellTabTitle and
     * getParentFrame search them by panel.
     */
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    /**
     * Modeless code-entry dialog, created on first use by the logging-sheet handler and then
     * reused. setNumeric forwards mode changes to it only when it exists.
     */
    DialogTaxonCodeInput dialogTaxonCodeInput = null;
    /**
     * Same object as the local JTabbedPane created in initComponents. It is kept with its own type
     * for insertTab, closeAllTabs, removeWell and the typed getComponentAt.
     */
    private JTabbedPaneWell jTabbedPaneWell;
    /**
     * Supplies the localised Yes, No and Cancel labels for the 'Clear existing wells?' question in
     * the open-well handler.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");
    /**
     * Whether the overlay frame is kept above other windows. The checkbox handler updates it and
     * applies it to any open overlay.
     */
    boolean overlayWindowOnTop = false;
    /**
     * Built before initComponents in the constructor. The scheme chart's Ctrl+F and Meta+F
     * bindings call its initTextSearch on the scheme scroll pane.
     */
    private final ChartTextSearchController chartTextSearchController;

    private static final String SCH_BLK_LOC_FIELD = "SAMP";

    /**
     * Choice of text for well tab titles. The ID is what is stored under the TABTITLES key and
     * read back through valueOf(int).
     */
    public enum TabTitle {
        NAME("Well name", 0), CODE("Well code", 1), ALT("Alternate name", 2), GLOBAL("Use Control Panel option", 3);

        /**
         * Returns the description, so menus and lists show readable text instead of the constant
         * name.
         */
        @Override
        public String toString() {
            return description;
        }

        public int getID() {
            return ID;
        }

        /**
         * Maps a stored ID back to a constant. IDs 0 to 3 match the declared IDs, and any other
         * value, for example 7 or -1, falls back to NAME.
         */
        public static TabTitle valueOf(int ID) {
            switch (ID) {
                case 0:
                    return NAME;
                case 1:
                    return CODE;
                case 2:
                    return ALT;
                case 3:
                    return GLOBAL;
                default:
                    return NAME;
            }
        }

        final String description;
        final int ID;

        /**
         * Each constant carries its display text and its stored ID. The IDs must stay distinct
         * because valueOf(int) maps each ID to one constant.
         */
        TabTitle(String description, int ID) {
            this.description = description;
            this.ID = ID;
        }
    }

    private final static String[] FRAME_ICONS = {"48Samples.png", "32Samples.png", "24Samples.png", "16Samples.png"};


    /**
     * Set by insertWell from the depth-range question and read later inside its deferred task.
     * When no question is asked, it keeps the value from the previous insert.
     */
    private boolean restrictPicklistToSelectedSamples;


    /**
     * Loaded from DERIVECVRW, true only when the stored value is exactly 1, and changed by the
     * auto-flag checkbox.
     */
    boolean deriveCvRw = false;

    /**
     * True only when OCCPOPUP holds exactly 1. The pop-up checkbox handler keeps it in step.
     */
    boolean showOccPopup = false;

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(FrameSamples.class.getName());

    /**
     * Guard for initSchemeChart, which returns at once while this is true. It starts true so
     * nothing runs while widgets are built, init clears it, and initSchemeChart sets it back after
     * its single run.
     */
    boolean schemeChartInit = true;

    /**
     * Picklist highlighting settings, stored under PKLHLGHT as three pipe-separated values: the
     * percent flag, a sample count and a taxon count, for example 'true|10|20'.
     */
    class PicklistHighlighting {

        boolean isPercent;
        int nSamples;

        /**
         * Splits on '|', escaped because split takes a regular expression. Fewer than three parts
         * leaves every field at its default of false or 0, and a non-numeric count throws
         * NumberFormatException to the caller.
         */
        void decode(final String value) {
            final String[] fromChartPreferencesFile = value.split("\\|");
            if (fromChartPreferencesFile.length >= 3) {
                // Boolean.parseBoolean gives true only for 'true' in any letter case; anything
                // else, such as '1', reads as false.
                isPercent = Boolean.parseBoolean(fromChartPreferencesFile[0]);
                nSamples = Integer.parseInt(fromChartPreferencesFile[1]);
                nTaxa = Integer.parseInt(fromChartPreferencesFile[2]);
            }
        }

        int nTaxa;


        /**
         * Inverse of decode: with isPercent true, nSamples 10 and nTaxa 20 it produces
         * 'true|10|20', which decode turns back into the same values.
         */
        String encode() {
            return Boolean.toString(isPercent) + '|' + nSamples + '|' + nTaxa;
        }
    }

    /**
     * Null means highlighting is off. init sets it from PKLHLGHT, and the highlighting dialog
     * replaces or clears it.
     */
    PicklistHighlighting picklistHighlighting = null;


    /**
     * initComponents must run before init, because init reads and sets the menu items it creates.
     * Exceptions from opening the first well or reading preferences in init propagate to the
     * caller.
     */
    public FrameSamples(final FrameRensaza parent, final SBdb sbdb, final Well well, boolean restore) throws SQLException, SBException {
        this.parent = parent;
        this.sbdb = sbdb;
        chartTextSearchController = new ChartTextSearchController(this);
        initComponents();
        init(well, restore);
    }


    /**
     * Overrides Component.getParent with a narrower return type. It returns the owning
     * FrameRensaza stored at construction rather than a Swing container.
     */
    @Override
    public FrameRensaza getParent() {
        return parent;
    }


    /**
     * Returns the picklist on the selected scheme-area tab, or null when the scheme chart tab or
     * nothing is selected.
     */
    JPanelPicklist getSelectedPicklist() {
        Component x = jTabbedPaneSchemes.getSelectedComponent();
        if (x instanceof JPanelPicklist) {
            return (JPanelPicklist) x;
        }
        return null;
    }


    /**
     * Resolves which picklist an action should use: the one passed in, then the selected tab, then
     * the only picklist if exactly one exists. With the scheme tab selected and two picklists open
     * it returns null.
     */
    JPanelPicklist getSelectedPicklist(final JPanelPicklist p) {
        if (p != null) {
            return p;
        }
        if (getSelectedPicklist() != null) {
            return getSelectedPicklist();
        }
        if (picklists.size() == 1) {
            return picklists.get(0);
        }
        return null;
    }


    /**
     * Returns the live list rather than a copy, so callers that iterate it must not add or remove
     * picklists meanwhile.
     */
    List<JPanelPicklist> getPicklists() {
        return picklists;
    }

    /**
     * Moves a detached well back: its frame leaves wellFrames, and its panel is docked again with
     * the current counting mode.
     */
    void attachTab(final FrameWellDetached detachedWellFrame) {
        final JPanelWell wellPanel = detachedWellFrame.getPanel();
        wellFrames.remove(detachedWellFrame);
        jTabbedPaneWell.insertTab(wellPanel, jRadioButtonMenuItemLogging.isSelected());
    }

    void setSelectedWellTab(final JPanelWell x) {
        jTabbedPaneWell.setSelectedComponent(x);
    }


    /**
     * Returns the panel already showing this well, matched by well ID, first among docked tabs and
     * then among detached frames. Only when neither has it is a new panel created and given the
     * cutting-corrections setting, so this path does not open a well twice.
     */
    JPanelWell addWellTab(final Well well) throws SQLException, SBException {
        boolean found = false;
        JPanelWell wellPanel = null;
        // Every docked tab is cast to JPanelWell, so the well tabbed pane is expected to hold
        // nothing else.
        for (Component x : jTabbedPaneWell.getComponents()) {
            if (((JPanelWell) x).getWell().getWellID() == well.getWellID()) {
                wellPanel = (JPanelWell) x;
                found = true;
                break;
            }
        }
        if (!found) {
            for (FrameWellDetached frame : wellFrames) {
                if (frame.getPanel().getWell().getWellID() == well.getWellID()) {
                    wellPanel = frame.getPanel();
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        return wellPanel;
    }


    /**
     * Retitles wherever well x appears: its docked tab, using the current tab-title preference, or
     * otherwise its detached frame. Then it retitles the first detached charts frame whose panel
     * belongs to the same well.
     */
    void setWellTabTitle(final Well x) {
        boolean set = false;
        for (int i = 0; i < jTabbedPaneWell.getComponents().length; i++) {
            final JPanelWell wellPanel = jTabbedPaneWell.getComponentAt(i);
            if (wellPanel.well.getWellID() == x.getWellID()) {
                set = true;
                String tabTitleStrg = "";
                // tabTitlePref is a static field of JPanelWell, so the choice applies to every
                // well panel in the application, not only this frame.
                switch (JPanelWell.tabTitlePref) {
                    case NAME:
                        tabTitleStrg = wellPanel.well.getWellName();
                        break;
                    case CODE:
                        tabTitleStrg = wellPanel.getWell().getWellCode();
                        break;
                    case ALT:
                        tabTitleStrg = wellPanel.getWell().getHeader().getWellAltName(true);
                        break;
                    case GLOBAL:
                        tabTitleStrg = wellPanel.getWell().getHeader().getWellNameString();
                        break;
                }
                jTabbedPaneWell.setTitleAt(i, tabTitleStrg);
                break;
            }
        }
        // Only reached when no docked tab matched. Detached frames build their own title in
        // setTitle.
        if (!set) {
            for (FrameWellDetached wellFrame : wellFrames) {
                if (wellFrame.getPanel().well.getWellID() == x.getWellID()) {
                    wellFrame.setTitle();
                    break;
                }
            }
        }
        // Charts frames with no panel are skipped, and the loop stops at the first frame for this
        // well.
        for (FrameWellChartsDetached rockFrame : chartsFrames) {
            if (rockFrame.getPanel() != null && rockFrame.getPanel().parentPanel.well.getWellID() == x.getWellID()) {
                rockFrame.setTitle();
                break;
            }
        }
    }

    /**
     * Finds the abundance scheme for the current sample, using the occurrences model's sample
     * detail first and otherwise the well panel's. With a sample detail, the analyst header's
     * scheme ID is looked up, and a scheme that cannot be found gives null. Without any sample
     * detail the default scheme is used, and with no well tab open the method returns null.
     */
    AbundanceScheme getAbnScheme() throws SBException, SQLException {
        if (getWellPanel() != null) {
            Smpdtl smpdtl = getTableModelOcc().smpdtl;
            if (smpdtl == null) {
                smpdtl = getWellPanel().getSmpdtl();
            }
            AbundanceScheme abnScheme;
            if (smpdtl != null) {
                final Well well = getWellPanel().getWell();
                // The analyst header comes from the well, keyed by the sample detail's analyst ID.
                AnalystHeader header = well.getAnalystHeader(smpdtl.getAnalyID(), true);
                abnScheme = sbdb.getAbundanceSchemeService().findAbundanceScheme(header.getAbnSchID()).orElse(null);
            } else {
                // No sample detail available: fall back to the default abundance scheme.
                abnScheme = sbdb.getAbundanceSchemeService().getDefaultAbundanceScheme();
            }
            return abnScheme;
        }
        return null;
    }

    /**
     * Returns null until the scheme chart holds a scheme block.
     */
    CompositeStandard getCompositeStandard() {
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getCompositeStandard();
        }
        return null;
    }

    /**
     * Same guard as getCompositeStandard; the scheme comes from the chart's scheme block.
     */
    IGDScheme getIGDScheme() {
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getScheme();
        }
        return null;
    }

    /**
     * Count limit for picklist counting; 0 means no limit. init restores it from PICKTOTAL when
     * positive, and the totaliser handler sets or clears it.
     */
    private int picklistTotaliser = 0;

    /**
     * True when the quantitative item is selected and false for semi-quantitative.
     */
    boolean isNumeric() {
        return jRadioButtonMenuItemQuant.isSelected();
    }

    boolean getLogging() {
        return jRadioButtonMenuItemLogging.isSelected();
    }

    boolean isCMF() {
        return jCheckBoxMenuItemGrainSize.isSelected();
    }

    /**
     * True for continuous-click counting; the double-click item is its button-group partner.
     */
    boolean isMultiClick() {
        return jRadioButtonMenuItemContinuousClick.isSelected();
    }

    int getPicklistTotaliser() {
        return picklistTotaliser;
    }

    /**
     * Null when no well tab is open; otherwise the occurrences table model of the selected well
     * panel.
     */
    TableModelOccurrences getTableModelOcc() {
        if (getWellPanel() != null) {
            return getWellPanel().tableModelOcc;
        }
        return null;
    }

    /**
     * False when no well tab is open, so callers need no separate null check.
     */
    boolean occurrencesTabSelected() {
        return getWellPanel() != null && getWellPanel().occurrencesTabSelected();
    }


    /**
     * Returns null unless a well is open and its analyses tab is showing.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        if (getWellPanel() == null || !getWellPanel().analysesTabSelected()) {
            return null;
        }
        return getWellPanel().getSelectedSmpdtls();
    }


    /**
     * Background loader for the saved scheme template. The caller sets a wait cursor before
     * execute, and done restores the default cursor in a finally block whether loading worked or
     * failed.
     */
    private class SchemeBlockLoader extends SwingWorker<String, Void> {
        int blockID;
        int wellID;
        int wellListID;
        int interpID;
        String bProp;
        String cProp;
        JFrame frame;

        public SchemeBlockLoader(final JFrame frame, final int blockID, final int wellID, final int wellListID, final int interpID, final String blockPropStrg, final String chartPropStrg) {
            this.frame = frame;
            this.wellID = wellID;
            this.blockID = blockID;
            this.wellListID = wellListID;
            this.interpID = interpID;
            bProp = blockPropStrg;
            cProp = chartPropStrg;
        }

        /**
         * loadSchemeBlock reports its own SQL, SB and runtime errors, so the string result only
         * gives get() something to return.
         */
        @Override
        public String doInBackground() {
            loadSchemeBlock(blockID, wellID, wellListID, interpID, bProp, cProp);
            return "Done";
        }

        /**
         * Runs on the event thread after the background work. get() rethrows, wrapped in
         * ExecutionException, anything the background step did not catch.
         */
        @Override
        public void done() {
            try {
                get();
            } catch (ExecutionException | InterruptedException e) {
                SbugsExceptionHandler.showStackError(e);
                return;
            } finally {
                // Runs even after the early return in the catch block, so the wait cursor is
                // cleared on both the success and the failure path.
                frame.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Rebuilds the scheme chart from a saved preference. It looks up the block template by ID;
     * when the template still exists, it adds a block with the saved well, well-list and
     * interpretation IDs and block properties, then applies the saved chart properties string. A
     * missing template leaves the chart unchanged.
     */
    private void loadSchemeBlock(final int blockID, final int wellID, final int wellListID, final int interpID, final String blockPropStrg, final String chartPropStrg) {
        try {
            final BlockTemplate templ = parent.getChartManager().getBlockTemplate(blockID);
            if (templ != null) {
                final ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(templ.getID(), wellID, wellListID, interpID, blockPropStrg, null);
                schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
                schemeChartJPanel.chart.setProperties(new ChartProperties(chartPropStrg, 0));
                // Runs after the block is added, so the new block is pointed at the currently
                // selected well and interpretation before the view refreshes.
                setSchemeChartVersion();
                ((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
                setSchemeTabTitle();
            }
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    /**
     * Finishes construction: frame title and icon, the first well tab, menu selections restored
     * from Lastval keys, the session or a default picklist, and the synonymy menu. Most keys are
     * checked for values above 0, so a stored 0 keeps the defaults set in initComponents.
     */
    private void init(final Well well, final boolean restore) throws SQLException, SBException {
        setTitle("Samples & Interpretations - StrataBugs");
        setMultiResIconImage("frameSamples.svg");
        SB.centreWindow(this);
        // The wait cursor covers the database reads below and is reset at the end of the method.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Read before the first well panel is created, so that panel gets the saved
        // cutting-corrections setting.
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(new UserPrefsHelper(sbdb).getDisplayCuttingCorrections());
        // Before a well tab closes, its analyses table model is removed from every picklist's
        // listeners.
        jTabbedPaneWell.setPreRemoveHook(this::beforeCloseTab);
        jTabbedPaneWell.addCloseAndCloseOtherContextMenu();
        // A null well opens the frame with no well tab.
        if (well != null) {
            final JPanelWell wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        // Clearing the guard lets initSchemeChart run. When restoring, it loads the saved template
        // now without asking; otherwise the work waits until the scheme tab is first selected, and
        // the user is asked.
        schemeChartInit = false;
        if (restore) {
            initSchemeChart(restore);
        }
        jToolBarSchemeChart.setFloatable(false);

        // Any stored value above 0 selects semi-quantitative. Both radio items are set explicitly
        // so both reflect the choice.
        final boolean isSemiQuant = Lastval.getInt(sbdb, "SEMIQUANT") > 0;
        jRadioButtonMenuItemQuant.setSelected(!isSemiQuant);
        jRadioButtonMenuItemSemiQuant.setSelected(isSemiQuant);

        final boolean occSound = Lastval.getInt(sbdb, "OCCSOUND") > 0;
        jCheckBoxMenuItemOccSound.setSelected(occSound);

        // A positive PICKTOTAL restores the count limit and caption; for example, 300 gives 'Count
        // limit set to: 300'. A value of 0 or below keeps the limit off.
        final int total = Lastval.getInt(sbdb, "PICKTOTAL");
        if (total > 0) {
            picklistTotaliser = total;
            jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + total);
            jCheckBoxMenuItemTotaliser.setSelected(true);
        }

        // These flags are static on Taxon and shared by every taxon string in the application; the
        // menu simply shows their current values.
        jCheckBoxMenuItemPickAuthor.setSelected(Taxon.includeAuthorInString);
        jCheckBoxMenuItemPickCat.setSelected(Taxon.includeCategoryInString);
        jCheckBoxMenuItemPickCode.setSelected(Taxon.includeAlphaInString);

        // PICKCOL 1 selects multiple columns, any other positive value selects single column, and
        // 0 or below keeps the single-column default.
        final int orientation = Lastval.getInt(sbdb, "PICKCOL");
        if (orientation > 0) {
            if (orientation == 1) {
                jRadioButtonMenuItemPickHoriz.setSelected(true);
            } else {
                jRadioButtonMenuItemPickVert.setSelected(true);
            }
        }

        // Start with an empty picklist unless a previous session was restored.
        if (!restore || !restoreSession()) {
            // Reached when restore is false, in which case restoreSession is never called, or when
            // restoreSession returns false. In both cases one picklist titled 'Picklist' is added.
            addPicklist(null, 0);
        }

        // Full name is selected first, and BIOCOMABR further down may switch to the abbreviated
        // genus, which initComponents had selected.
        jRadioButtonMenuItemBiocomFullName.setSelected(true);

        // The static tab-title preference is set before the radio items. setSelected fires no
        // action event, so setWellTabTitles does not run here.
        final int tabTitles = Lastval.getInt(sbdb, "TABTITLES");
        JPanelWell.tabTitlePref = TabTitle.valueOf(tabTitles);
        switch (TabTitle.valueOf(tabTitles)) {
            case NAME:
                jRadioButtonMenuItemWellNames.setSelected(true);
                break;
            case CODE:
                jRadioButtonMenuItemWellCodes.setSelected(true);
                break;
            case ALT:
                jRadioButtonMenuItemWellAltNames.setSelected(true);
                break;
            case GLOBAL:
                jRadioButtonMenuItemNameGlobal.setSelected(true);
                break;
        }

        // On macOS the Help menu text gets a trailing space, and the Exit item names the window it
        // closes.
        if (FrameRensaza.isMacPlatform()) {
            jMenuHelp.setText("Help ");
            jMenuItemExit.setText("Close Samples & Interpretations");
        }

        final int multiClick = Lastval.getInt(sbdb, "MULTICLICK");
        if (multiClick > 0) {
            jRadioButtonMenuItemContinuousClick.setSelected(true);
        }

        final int totExRwCv = Lastval.getInt(sbdb, "TOTEXRWCV");
        if (totExRwCv > 0) {
            jCheckBoxMenuItemExcludeRwCvTotals.setSelected(true);
        }

        // Only an exact 1 enables the pop-up. The checkbox is set only in that case because it
        // starts unchecked.
        showOccPopup = Lastval.getInt(sbdb, "OCCPOPUP", 0) == 1;
        if (showOccPopup) {
            jCheckBoxMenuItemShowOccPopup.setSelected(showOccPopup);
        }

        // setSelected does not fire the item's action listener, so the handler is called directly
        // with a null event. That switches every docked well panel into counting mode and stores
        // LOGMODE again.
        final int logMode = Lastval.getInt(sbdb, "LOGMODE");
        if (logMode > 0) {
            jRadioButtonMenuItemLogging.setSelected(true);
            jRadioButtonMenuItemLoggingActionPerformed(null);
        }

        // A non-empty PKLHLGHT value is decoded into highlighting settings; an empty one leaves
        // picklistHighlighting null.
        final String s = Lastval.getString(sbdb, "PKLHLGHT");
        if (!s.isEmpty()) {
            picklistHighlighting = new PicklistHighlighting();
            picklistHighlighting.decode(s);
        }

        // Any value above 0 overrides the full-name choice made above.
        final int biocomAbr = Lastval.getInt(sbdb, "BIOCOMABR");
        if (biocomAbr > 0) {
            jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        }

        deriveCvRw = Lastval.getInt(sbdb, "DERIVECVRW") == 1;
        jCheckBoxMenuItemAutoFlagCvRw.setSelected(deriveCvRw);

        // The synonymy menu is built after the picklists exist, so initSynonymyMenu can update
        // their synonymy labels at its end.
        initHiResIcons();
        initSynonymyMenu();
        // Syncs the checkbox with overlayWindowOnTop, replacing the checked default from
        // initComponents.
        jCheckBoxMenuItemOverlayOnTop.setSelected(overlayWindowOnTop);
        setCursor(Cursor.getDefaultCursor());
    }

  // Icons
  private JButton jButtonEditSchemeChart, jButtonSchemePanelProperites, jButtonSchemeZoomIn, jButtonSchemeZoomOut,
          jButtonSelectSchemePanel;

  /**
   * Runs only when the session asks for high-resolution icons. It replaces the scheme tab icon and
   * the five toolbar button icons set in initComponents with SVG versions at size 16, updating the
   * buttons in the background.
   */
  private void initHiResIcons() {
    if (SbugsSession.getSession().useHiResIcons()) {
      this.jTabbedPaneSchemes.setIconAt(this.jTabbedPaneSchemes.indexOfComponent(jPanelScheme),
              IconFactory.getIcon("FrameSamples_SchemeTab.svg"));
      IconFactory.setButtonIconsInBackground(
              List.of(new IconFactory.ButtonIconInfo(this.jButtonSchemePanelProperites, "chartProperties.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSchemeZoomIn, "zoomIn.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSchemeZoomOut, "zoomOut.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonEditSchemeChart, "FrameSamples_EditTemplate.svg", 16),
                      new IconFactory.ButtonIconInfo(this.jButtonSelectSchemePanel, "openSchemeTemplate.svg", 16)));
    }
  }
  private JMenu jMenuSynonymy;
  private JPanel jPanelScheme;

  /**
   * Restores the synonymy scheme choice and builds the Synonymy menu: a 'Do not show synonymy'
   * item for ID 0 and one radio item per scheme in the database. All items share one button group,
   * so choosing one deselects the rest.
   */
  private void initSynonymyMenu() {
    try {
      // Read from database Lastval the previously used synonomy scheme
      boolean useSynSch = Lastval.getInt(sbdb, "SMPSYNSCH", 0) == 1;
      // When SMPSYNSCH is 1, the saved SYNSCHID is used, with 1 as the default if none is stored.
      // Any other flag value means no synonymy.
      if (useSynSch) {
        synSchID = Lastval.getInt(sbdb, "SYNSCHID", 1);
      } else {
        synSchID = 0;
      }
    } catch (SQLException e) {
      // A failed read falls back to 0, no synonymy, instead of stopping the menu from being built.
      LOGGER.log(Level.WARNING, "Error getting value from Lastval", e);
      synSchID = 0;
    }

    // Build the menu
    ButtonGroup synonymyButtonGroup = new ButtonGroup();
    // Local radio item whose action switches to its own scheme ID. It starts selected when that ID
    // equals the current synSchID.
    class SynSchMenuItem extends JRadioButtonMenuItem {
      SynSchMenuItem(String text, int synSchID) {
        super();
        this.setText(text);
        this.addActionListener(e -> setSynonymScheme(synSchID));
        // FrameSamples.this is needed because the constructor parameter synSchID hides the field
        // of the same name.
        this.setSelected(FrameSamples.this.synSchID == synSchID);
        synonymyButtonGroup.add(this);
      }

    }
    // ID 0 is the 'no synonymy' choice and is listed first.
    jMenuSynonymy.add(new SynSchMenuItem("Do not show synonymy", 0));
    try {
      Collection<SynonymScheme> synSchemes = this.sbdb.getSynSchemes();
      List<model3.SynonymScheme> synonymSchemes = new LinkedList<>(synSchemes);
      for (model3.SynonymScheme synonymScheme : synonymSchemes) {
        jMenuSynonymy.add(new SynSchMenuItem(synonymScheme.getName(), synonymScheme.getSchID()));
      }
    } catch (SQLException sql) {
      // If the schemes cannot be read, the error is shown and the menu keeps only the 'Do not show
      // synonymy' item.
      SbugsExceptionHandler.showStackError("Error loading synonymy for menu", sql, this);
    }
    // update status labels to match synonymy selection
    for (JPanelPicklist p : picklists) {
      p.setSynSchLabel();
    }
  }

  /**
   * Selected synonomy scheme; 0 = no synonomy
   */
  private int synSchID = 0;
  /**
   * Created on the first playOccSound call and reused for every later sound.
   */
  private Clip soundClip;

  public int getSynSchID() {
    return this.synSchID;
  }

  /**
   * Change the synonomy scheme and update all related elements of the UI
   *
   * @param schemeID synonomy scheme ID
   */
  private void setSynonymScheme(int schemeID) {
    if (schemeID == this.synSchID) {
      return;
    }
    synSchID = schemeID;
    // Write if this is a new SynonomyScheme to database Lastval so that it can be read as the last value when the GUI is next opened
    try {
      Lastval.putInt(sbdb, "SMPSYNSCH", schemeID > 0 ? 1 : 0);
      if (schemeID > 0) {
        Lastval.putInt(sbdb, "SYNSCHID", schemeID);
      }
      sbdb.commit();
    } catch (SQLException e) {
      LOGGER.log(Level.WARNING, "Error setting Lastval for SYNSCHID", e);
      sbdb.doRollback();
    }

    // update status labels to match synonymy selection
    for (JPanelPicklist p : picklists) {
      p.setSynSchLabel();
    }

  }

  /**
   * One-time setup of the scheme chart: layout properties, viewport, scroll listeners, mouse and
   * find-text bindings, then the user's saved template from CHTPREF_SCH. With restore true, a
   * surviving template is loaded on this thread. Otherwise the user is asked, and a
   * SchemeBlockLoader loads it in the background.
   */
  private void initSchemeChart(boolean restore) {
    if (this.schemeChartInit) {
      return;
    }

    // Scheme Chart
    ChartProperties cp = this.schemeChartJPanel.chart.getProperties();
    // Margins, header and caption sizes are set on the chart's properties object, and block
    // captions are turned off for the scheme tab.
    cp.margin = 5f;
    cp.setPanelHeaderHeight(50f);
    cp.setPanelCaptionHeight(9f);
    cp.plotBlockCaptions = false;
    // The chart panel is placed in the scroll pane's viewport here, not in initComponents.
    this.jScrollPaneSchemeChart.getViewport().add(this.schemeChartJPanel, null);
    ((JScrollPaneChartBase) this.jScrollPaneSchemeChart).initListeners();
    // Clicks on the chart go to schemeChartPanelMouseClicked, which acts only on double-clicks.
    this.schemeChartJPanel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent evt) {
        schemeChartPanelMouseClicked(evt);
      }
    });

    // Ctrl+F and Meta+F map to one action, so find works with either platform's shortcut.
    // WHEN_IN_FOCUSED_WINDOW makes it fire whenever the frame has focus, not only when the chart
    // does.
    this.schemeChartJPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "findText");
    this.schemeChartJPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "findText");
    // Initialize text search
    this.schemeChartJPanel.getActionMap().put("findText", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        chartTextSearchController.initTextSearch((JScrollPaneChartBase) jScrollPaneSchemeChart);
      }

    });

	// restore last used template
    String sql = "SELECT block_id,well_id,wellist_id,interp_id,b_prop,c_prop FROM " + sbdb.DBTableName("CHTPREF_SCH")
            + " WHERE user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString("SAMP");
    // try-with-resources closes the statement at the end, and closing a statement also closes its
    // open result set.
    try (Statement stmt = this.sbdb.getDatabase().createStatement()) {
      ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
      // Only the first row for this user and location is used; without a row, nothing is loaded.
      if (rs.next()) {
        int blockID = rs.getInt("block_id");
        int wellID = rs.getInt("well_id");
        int wellListID = rs.getInt("wellist_id");
        int interpID = rs.getInt("interp_id");
        String bProp = rs.getString("b_prop");
        String cProp = rs.getString("c_prop");
        // The first result set is closed before the same statement runs the second query.
        rs.close();
        // check if block still exists ..
        sql = "SELECT descr FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE block_id=" + blockID;
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        // If the block no longer exists, the saved preference is ignored and the chart stays
        // empty.
        if (rs.next()) {
          String blockName = rs.getString("descr");
          // During session restore the template loads straight away, with no question.
          if (restore) {
            loadSchemeBlock(blockID, wellID, wellListID, interpID, bProp, cProp);
          } else {
            if (JOptionPane.showConfirmDialog(this, "Re-open Stratigraphic Scheme Picklist: " + blockName + "?",
                    "Frame Samples", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              SchemeBlockLoader loader = new SchemeBlockLoader(this, blockID, wellID, wellListID, interpID, bProp,
                      cProp);
              // The wait cursor is set before the loader starts; SchemeBlockLoader.done resets it.
              this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              loader.execute();
            }
          }
        }
      }
    } catch (SQLException | RuntimeException e) {
      SbugsExceptionHandler.showStackError(e);
    }

    // mark scheme chart as initialized
    this.schemeChartInit = true;
  }

  /**
   * Saves the first block that has a template as the user's scheme chart preference. The old row
   * for this user and location is deleted, a new one is inserted with the block's and chart's
   * property strings, and the change is committed. Blocks without a template are skipped, so a
   * chart made only by addChartScheme leaves the old preference in place.
   */
  private void writeSchemeChartPref() throws SQLException {
    for (ChartBlockBase block : this.schemeChartJPanel.chart.getBlocks()) {
      if (block.getTemplate() == null) {
        continue;
      }
      // delete old preference
      String sql1 = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE location=" + SB.DBString("SAMP")
              + " AND user_id=" + sbdb.getUserID();
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH")
              + "(block_id,user_id,location,b_prop,c_prop) VALUES (" + block.getTemplate().getID() + ","
              + sbdb.getUserID() + "," + SB.DBString("SAMP") + "," + SB.DBString(block.getProperties()) + ","
              + SB.DBString(this.schemeChartJPanel.chart.getProperties().getProperties()) + ")";
      try (Statement stmt = this.sbdb.getDatabase().createStatement()) {
        stmt.executeUpdate(sbdb.modQuery(sql1));
        stmt.executeUpdate(sbdb.modQuery(sql));
        sbdb.commit();
      }
      // Only one preference row is kept, so the loop ends after the first templated block.
      break;
    }
  }

  public ChartJPanel getSchemeChart() {
    return this.schemeChartJPanel;
  }

  boolean isAbrBiocom() {
    return this.jRadioButtonMenuItemBiocomAbrGenus.isSelected();
  }

  /**
   * Null when no well tab is open. The cast relies on the well tabbed pane holding only JPanelWell
   * components.
   */
  JPanelWell getWellPanel() {
    return (JPanelWell) this.jTabbedPaneWell.getSelectedComponent();
  }

  /**
   * Handles clicks on the scheme chart, where the object under the pointer decides the action. A
   * unit adds a zone, a composite-standard event adds an event, and a surface adds a sequence pick
   * to the selected well panel, each only when that panel has an interpretation version selected.
   */
  private void schemeChartPanelMouseClicked(MouseEvent evt) {
    // Single clicks are ignored.
    if (evt.getClickCount() > 1) {
      Object obj = this.schemeChartJPanel.getObject(evt); // Find the object I clicked on
      if (obj == null) {
        JOptionPane.showMessageDialog(FrameSamples.this, "No unit or event found.",
                FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      } else {
        switch (obj) {
        case IGDUnitBase unit -> {
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          try {
            IGDScheme scheme = sbdb.getIGDScheme(unit.getSchID());
            int igdType = scheme.getIGDType();
            // Units from schemes of IGD type 10 are not added as zones; the message directs the
            // user to double-click a surface instead.
            if (igdType == 10) {
              JOptionPane.showMessageDialog(FrameSamples.this, "Double-click a surface to add sequence picks.",
                      FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
              return;
            }
            getWellPanel().addZone(igdType, unit, scheme);
            // The scheme chart is repainted after the zone is added. An error reading the scheme
            // skips both steps and is shown.
            this.schemeChartJPanel.repaint();
          } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
          }

        }
        // Events pass their event and type straight to the well panel; no scheme lookup is needed.
        case CompositeStandardEvent event -> {
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          getWellPanel().addEvent(event.getEvent(), event.getType());
        }
        case Surface surface -> {
          WellInterp wellInterp = getWellPanel().getInterp();
          if (wellInterp == null) {
            JOptionPane.showMessageDialog(FrameSamples.this, "No version selected.",
                    FrameSamples.this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          getWellPanel().addSQPick(surface);
        }
        default -> System.out.println("Some other object!");
        }
      }
    }
  }
    private ButtonGroup buttonGroupBiocommTaxaOptions;
    private ButtonGroup buttonGroupClick;
    private ButtonGroup buttonGroupMode;
    private ButtonGroup buttonGroupPickMode;
    private ButtonGroup buttonGroupPicklist;
    private ButtonGroup buttonGroupWellTabTitles;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu5;
    private JMenu jMenu6;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenuItem jMenuItemAbnSchemes;
    private JMenuItem jMenuItemAnalysesWeight;
    private JMenuItem jMenuItemAnlysesMerge;
    private JMenuItem jMenuItemChartExportSBG;
    private JMenuItem jMenuItemClear;
    private JMenuItem jMenuItemClearSelection;
    private JMenuItem jMenuItemCloseWell;
    private JMenuItem jMenuItemCreateVoiceRecognitionFile;
    private JMenuItem jMenuItemDetachChart;
    private JMenuItem jMenuItemDetachPdf;
    private JMenuItem jMenuItemDetachWell;
    private JMenuItem jMenuItemExportChartHelp;
    private JMenuItem jMenuItemExportHTML;
    private JMenuItem jMenuItemExportRastor;
    private JMenuItem jMenuItemExportVector;
    private JMenuItem jMenuItemHelpAnalyses;
    private JMenuItem jMenuItemHelpHome;
    private JMenuItem jMenuItemHelpInterp;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemHelpOccurrences;
    private JMenuItem jMenuItemHelpOverlays;
    private JMenuItem jMenuItemHelpPicklist;
    private JMenuItem jMenuItemHelpSamples;
    private JMenuItem jMenuItemHelpSchemes;
    private JMenuItem jMenuItemHelpchart;
    private JMenuItem jMenuItemInsertGroup;
    private JMenuItem jMenuItemInsertTaxa;
    private JMenuItem jMenuItemInsertWellOutcrop;
    private JMenuItem jMenuItemMultiplier;
    private JMenuItem jMenuItemNewOverlay;
    private JMenuItem jMenuItemNumericCode;
    private JMenuItem jMenuItemOpenOverlay;
    private JMenuItem jMenuItemOpenProject;
    private JMenuItem jMenuItemOpenTemplateAll;
    private JMenuItem jMenuItemOpenWellIInWells;
    private JMenuItem jMenuItemOverlayEdit;
    private JMenuItem jMenuItemOverlayWeb;
    private JMenuItem jMenuItemParseSample;
    private JMenuItem jMenuItemPicklistEdit;
    private JMenuItem jMenuItemPicklistHighlighting;
    private JMenuItem jMenuItemPicklistNew;
    private JMenuItem jMenuItemPicklistRemove;
    private JMenuItem jMenuItemPrintAnalyses;
    private JMenuItem jMenuItemPrintChart;
    private JMenuItem jMenuItemPrintScheme;
    private JMenuItem jMenuItemSampleCopy;
    private JMenuItem jMenuItemSampleGenerate;
    private JMenuItem jMenuItemSampleMerge;
    private JMenuItem jMenuItemSampleMergeAll;
    private JMenuItem jMenuItemSampleMove;
    private JMenuItem jMenuItemSaveAsGroup;
    private JMenuItem jMenuItemSaveAsProject;
    private JMenuItem jMenuItemSelectWell;
    private JMenuItem jMenuItemTableDefaults;
    private JMenuItem jMenuItemTableOptions;

    /**
     * Creates every widget, attaches each menu item and button to its private handler, builds the
     * menu bar and lays out the split pane. init later overrides some defaults chosen here, such
     * as selected radio items, from saved preferences.
     */
    private void initComponents() {
        buttonGroupPicklist = new ButtonGroup();
        buttonGroupBiocommTaxaOptions = new ButtonGroup();
        buttonGroupMode = new ButtonGroup();
        buttonGroupPickMode = new ButtonGroup();
        buttonGroupWellTabTitles = new ButtonGroup();
        buttonGroupClick = new ButtonGroup();
        jSplitPane1 = new JSplitPane();
        // A local of the general JTabbedPane type is created as a JTabbedPaneWell and also stored
        // in the typed field, so both names refer to one object.
        JTabbedPane jTabbedPaneWell = new JTabbedPaneWell();
        this.jTabbedPaneWell = (JTabbedPaneWell) jTabbedPaneWell;
        jTabbedPaneSchemes = new javax.swing.JTabbedPane();
        jPanelScheme = new javax.swing.JPanel();
        // The scroll pane is built around schemeChartJPanel, which already exists as a field.
        jScrollPaneSchemeChart = new rensaza.chart.component.JScrollPaneChartBase(schemeChartJPanel);
        jToolBarSchemeChart = new javax.swing.JToolBar();
        jButtonSchemeZoomIn = new javax.swing.JButton();
        jButtonSchemeZoomOut = new javax.swing.JButton();
        jSeparator19 = new javax.swing.JToolBar.Separator();
        jButtonSchemePanelProperites = new javax.swing.JButton();
        jSeparator20 = new javax.swing.JToolBar.Separator();
        jButtonSelectSchemePanel = new javax.swing.JButton();
        jButtonEditSchemeChart = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemSelectWell = new javax.swing.JMenuItem();
        jMenuItemOpenProject = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        jMenuItemOpenWellIInWells = new javax.swing.JMenuItem();
        jSeparator30 = new javax.swing.JPopupMenu.Separator();
        jMenuItemCloseWell = new javax.swing.JMenuItem();
        jMenuItemDetachWell = new javax.swing.JMenuItem();
        jMenuItemDetachChart = new javax.swing.JMenuItem();
        jMenuItemDetachPdf = new javax.swing.JMenuItem();
        jSeparator27 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsProject = new javax.swing.JMenuItem();
        jMenuItemOpenTemplateAll = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenuPrint = new javax.swing.JMenu();
        jMenuItemPrintChart = new javax.swing.JMenuItem();
        jMenuItemPrintScheme = new javax.swing.JMenuItem();
        jMenuItemPrintAnalyses = new javax.swing.JMenuItem();
        jMenu6 = new javax.swing.JMenu();
        jMenuItemExportVector = new javax.swing.JMenuItem();
        jMenuItemExportRastor = new javax.swing.JMenuItem();
        jSeparator26 = new javax.swing.JPopupMenu.Separator();
        jMenuItemChartExportSBG = new javax.swing.JMenuItem();
        jMenuItemExportHTML = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExportChartHelp = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        jMenuOverlay = new javax.swing.JMenu();
        jMenuItemOpenOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayWeb = new javax.swing.JMenuItem();
        jSeparator29 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemOverlayOnTop = new javax.swing.JCheckBoxMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNewOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayEdit = new javax.swing.JMenuItem();
        jMenuItemAbnSchemes = new javax.swing.JMenuItem();
        jMenuItemCreateVoiceRecognitionFile = new javax.swing.JMenuItem();
        jMenuItemParseSample = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuSample = new javax.swing.JMenu();
        jMenu2 = new javax.swing.JMenu();
        jMenuItemSampleCopy = new javax.swing.JMenuItem();
        jMenuItemSampleMove = new javax.swing.JMenuItem();
        jMenuItemAnlysesMerge = new javax.swing.JMenuItem();
        jMenuItemAnalysesWeight = new javax.swing.JMenuItem();
        jMenuItemTaxonReassign = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSampleGenerate = new javax.swing.JMenuItem();
        jMenuItemSampleMerge = new javax.swing.JMenuItem();
        jMenuItemSampleMergeAll = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JPopupMenu.Separator();
        jMenu3 = new javax.swing.JMenu();
        jRadioButtonMenuItemBiocomAbrGenus = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBiocomFullName = new javax.swing.JRadioButtonMenuItem();
        jMenuOccurrences = new javax.swing.JMenu();
        jRadioButtonMenuItemLogging = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBrowsing = new javax.swing.JRadioButtonMenuItem();
        jSeparator13 = new javax.swing.JPopupMenu.Separator();
        jRadioButtonMenuItemQuant = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemSemiQuant = new javax.swing.JRadioButtonMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemGrainSize = new javax.swing.JCheckBoxMenuItem();
        jSeparator12 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemTotaliser = new javax.swing.JCheckBoxMenuItem();
        jMenuItemMultiplier = new javax.swing.JMenuItem();
        jCheckBoxMenuItemOccSound = new javax.swing.JCheckBoxMenuItem();
        jMenuMultiClick = new javax.swing.JMenu();
        jRadioButtonMenuItemDoubleClick = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemContinuousClick = new javax.swing.JRadioButtonMenuItem();
        jCheckBoxMenuItemShowOccPopup = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemExcludeRwCvTotals = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemAutoFlagCvRw = new javax.swing.JCheckBoxMenuItem();
        jSeparator15 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNumericCode = new javax.swing.JMenuItem();
        jMenuPicklist = new javax.swing.JMenu();
        jMenuPicklistView = new javax.swing.JMenu();
        jRadioButtonMenuItemPickHoriz = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemPickVert = new javax.swing.JRadioButtonMenuItem();
        jSeparator16 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemPickAuthor = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCat = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCode = new javax.swing.JCheckBoxMenuItem();
        jSeparator10 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistHighlighting = new javax.swing.JMenuItem();
        jMenuSynonymy = new javax.swing.JMenu();
        jSeparator28 = new javax.swing.JPopupMenu.Separator();
        jMenuItemInsertTaxa = new javax.swing.JMenuItem();
        jMenuItemInsertGroup = new javax.swing.JMenuItem();
        jMenuItemInsertWellOutcrop = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistNew = new javax.swing.JMenuItem();
        jMenuItemPicklistEdit = new javax.swing.JMenuItem();
        jMenuItemPicklistRemove = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsGroup = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JPopupMenu.Separator();
        jMenuItemClearSelection = new javax.swing.JMenuItem();
        jMenuItemClear = new javax.swing.JMenuItem();
        jMenuView = new javax.swing.JMenu();
        jMenuItemTableOptions = new javax.swing.JMenuItem();
        jMenuItemTableDefaults = new javax.swing.JMenuItem();
        jSeparator24 = new javax.swing.JPopupMenu.Separator();
        jMenu5 = new javax.swing.JMenu();
        jRadioButtonMenuItemWellNames = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemWellCodes = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemWellAltNames = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemNameGlobal = new javax.swing.JRadioButtonMenuItem();
        jSeparator25 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewFilteredOccs = new javax.swing.JMenuItem();
        jRadioButtonMenuItemDisplayCuttingCorrections = new javax.swing.JRadioButtonMenuItem();
        jSeparator22 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewSelectInAllWells = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemHelpHome = new javax.swing.JMenuItem();
        jMenuItemHelpMenu = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSamples = new javax.swing.JMenuItem();
        jMenuItemHelpAnalyses = new javax.swing.JMenuItem();
        jMenuItemHelpOccurrences = new javax.swing.JMenuItem();
        jMenuItemHelpInterp = new javax.swing.JMenuItem();
        jMenuItemHelpchart = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSchemes = new javax.swing.JMenuItem();
        jMenuItemHelpPicklist = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpOverlays = new javax.swing.JMenuItem();
        // Closing the window does nothing by itself. The window listener below calls exit(false),
        // which keeps the window open if the user declines to lose unsaved picklists.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The frame cannot be resized below 900 by 720.
        setMinimumSize(new java.awt.Dimension(900, 720));
        // Both focus handlers are empty.
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(15);
        // Resize weight 0.8 gives the well tabs 80% of any extra width: widening the frame by 100
        // pixels adds 80 to the left side and 20 to the scheme and picklist side.
        jSplitPane1.setResizeWeight(0.8);
        jSplitPane1.setOneTouchExpandable(true);

        jTabbedPaneWell.setMinimumSize(new java.awt.Dimension(350, 600));
        // Switching well tabs hides the other wells' block property dialogs and points the scheme
        // chart at the new well's version.
        jTabbedPaneWell.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneWellStateChanged(evt);
            }
        });
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        jTabbedPaneWell.getAccessibleContext().setAccessibleName("well");

        // Both sides have minimum sizes, which limit how far the split pane divider can be
        // dragged.
        jTabbedPaneSchemes.setMinimumSize(new java.awt.Dimension(385, 600));
        // Switching scheme-area tabs either re-sends a picklist's selection or sets up the scheme
        // chart on first view.
        jTabbedPaneSchemes.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSchemesStateChanged(evt);
            }
        });

        jToolBarSchemeChart.setRollover(true);

        // PNG icons come from the class path; initHiResIcons may replace them with SVG icons.
        jButtonSchemeZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn16.png"))); // NOI18N
        jButtonSchemeZoomIn.setToolTipText("Zoom in (CTRL +)");
        jButtonSchemeZoomIn.setFocusable(false);
        jButtonSchemeZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomInActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemeZoomIn);

        jButtonSchemeZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut16.png"))); // NOI18N
        jButtonSchemeZoomOut.setToolTipText("Zoom out (CTRL -)");
        jButtonSchemeZoomOut.setFocusable(false);
        jButtonSchemeZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomOutActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemeZoomOut);
        jToolBarSchemeChart.add(jSeparator19);

        jButtonSchemePanelProperites.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png"))); // NOI18N
        jButtonSchemePanelProperites.setToolTipText("Change scale, header properties");
        jButtonSchemePanelProperites.setFocusable(false);
        jButtonSchemePanelProperites.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemePanelProperitesActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemePanelProperites);
        jToolBarSchemeChart.add(jSeparator20);

        jButtonSelectSchemePanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N
        jButtonSelectSchemePanel.setToolTipText("Open template...");
        jButtonSelectSchemePanel.setFocusable(false);
        jButtonSelectSchemePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectSchemePanelActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSelectSchemePanel);

        jButtonEditSchemeChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/editChart16.png"))); // NOI18N
        jButtonEditSchemeChart.setToolTipText("Edit template in charts module...");
        jButtonEditSchemeChart.setFocusable(false);
        jButtonEditSchemeChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEditSchemeChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEditSchemeChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSchemeChartActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonEditSchemeChart);

        GroupLayout jPanelSchemeLayout = new GroupLayout(jPanelScheme);
        jPanelScheme.setLayout(jPanelSchemeLayout);
        // The toolbar sits above the chart scroll pane, and the scroll pane takes the extra space
        // in both directions.
        jPanelSchemeLayout.setHorizontalGroup(
            jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jToolBarSchemeChart, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPaneSchemeChart, GroupLayout.DEFAULT_SIZE, 736, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelSchemeLayout.setVerticalGroup(
            jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .add(jToolBarSchemeChart, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPaneSchemeChart, GroupLayout.DEFAULT_SIZE, 886, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The scheme tab is added first; picklist tabs are added after it.
        jTabbedPaneSchemes.addTab("Stratigraphic Schemes", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SchemeTab.png")), jPanelScheme); // NOI18N

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jTabbedPaneSchemes.getAccessibleContext().setAccessibleName("Stratigraphic Schemes");

        jMenuFile.setText("File");

        // The menu shortcut mask is the platform's usual modifier, so the same accelerator works
        // as Command or as Ctrl.
        jMenuItemSelectWell.setAccelerator(javax.swing.KeyStroke.getKeyStroke(79, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemSelectWell.setText("Open well...");
        jMenuItemSelectWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSelectWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSelectWell);

        // Adding the shift mask gives 'Open project' the same key as 'Open well' plus Shift.
        jMenuItemOpenProject.setAccelerator(javax.swing.KeyStroke.getKeyStroke(79, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        jMenuItemOpenProject.setText("Open project...");
        jMenuItemOpenProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenProject);
        jMenuFile.add(jSeparator4);

        jMenuItemOpenWellIInWells.setText("Open well in wells module ...");
        jMenuItemOpenWellIInWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenWellIInWellsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenWellIInWells);
        jMenuFile.add(jSeparator30);

        jMenuItemCloseWell.setText("Close selected well tab");
        jMenuItemCloseWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCloseWell);

        jMenuItemDetachWell.setText("Detach selected well tab");
        jMenuItemDetachWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachWell);

        jMenuItemDetachChart.setText("Detach selected well chart tab");
        jMenuItemDetachChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachChartActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachChart);

        jMenuItemDetachPdf.setText("Detach selected well document preview");
        jMenuItemDetachPdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachPdfActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachPdf);
        jMenuFile.add(jSeparator27);

        jMenuItemSaveAsProject.setText("Save open wells as project / well list...");
        jMenuItemSaveAsProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveAsProject);

        jMenuItemOpenTemplateAll.setText("Open chart template tab for all wells...");
        jMenuItemOpenTemplateAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenTemplateAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenTemplateAll);
        jMenuFile.add(jSeparator5);

        jMenuPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/print16.png"))); // NOI18N
        jMenuPrint.setText("Print");

        jMenuItemPrintChart.setText("Chart...");
        jMenuItemPrintChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintChartActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintChart);

        jMenuItemPrintScheme.setText("Schemes chart...");
        jMenuItemPrintScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintSchemeActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintScheme);

        jMenuItemPrintAnalyses.setText("Analyses...");
        jMenuItemPrintAnalyses.setToolTipText("Print sample logging sheets for selected analyses");
        jMenuItemPrintAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintAnalysesActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintAnalyses);

        jMenuFile.add(jMenuPrint);

        jMenu6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/export16.png"))); // NOI18N
        jMenu6.setText("Export chart");

        jMenuItemExportVector.setText("As PDF/vector image...");
        jMenuItemExportVector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportVectorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportVector);

        jMenuItemExportRastor.setText("As bitmap...");
        jMenuItemExportRastor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportRastorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportRastor);
        jMenu6.add(jSeparator26);

        jMenuItemChartExportSBG.setText("As StrataBugs file...");
        jMenuItemChartExportSBG.setToolTipText("");
        jMenuItemChartExportSBG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartExportSBGActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemChartExportSBG);

        jMenuItemExportHTML.setText("As HTML...");
        jMenuItemExportHTML.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportHTMLActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportHTML);
        jMenu6.add(jSeparator21);

        jMenuItemExportChartHelp.setText("Help...");
        jMenuItemExportChartHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportChartHelpActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportChartHelp);

        jMenuFile.add(jMenu6);
        jMenuFile.add(jSeparator6);

        jMenuOverlay.setText("Overlay");

        jMenuItemOpenOverlay.setAccelerator(javax.swing.KeyStroke.getKeyStroke(76, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemOpenOverlay.setText("Select...");
        jMenuItemOpenOverlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOpenOverlay);

        jMenuItemOverlayWeb.setText("Select for tablet...");
        jMenuItemOverlayWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayWebActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayWeb);
        jMenuOverlay.add(jSeparator29);

        // Checked here but reset from overlayWindowOnTop in init.
        jCheckBoxMenuItemOverlayOnTop.setSelected(true);
        jCheckBoxMenuItemOverlayOnTop.setText("Keep window on top");
        jCheckBoxMenuItemOverlayOnTop.setToolTipText("");
        jCheckBoxMenuItemOverlayOnTop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOverlayOnTopActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jCheckBoxMenuItemOverlayOnTop);
        jMenuOverlay.add(jSeparator2);

        jMenuItemNewOverlay.setText("Add...");
        jMenuItemNewOverlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNewOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemNewOverlay);

        jMenuItemOverlayEdit.setText("Edit...");
        jMenuItemOverlayEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayEditActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayEdit);

        jMenuFile.add(jMenuOverlay);

        jMenuItemAbnSchemes.setText("Abundance Schemes...");
        jMenuItemAbnSchemes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAbnSchemesActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemAbnSchemes);

        jMenuItemCreateVoiceRecognitionFile.setText("Create Voice Recognition File...");
        jMenuItemCreateVoiceRecognitionFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCreateVoiceRecognitionFileActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCreateVoiceRecognitionFile);

        jMenuItemParseSample.setText("Parse Sample");
        jMenuItemParseSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemParseSampleActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemParseSample);
        jMenuFile.add(jSeparator7);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuSample.setText("Samples");

        jMenu2.setText("Analyses");

        jMenuItemSampleCopy.setText("Copy occurrences from...");
        jMenuItemSampleCopy.setToolTipText("");
        jMenuItemSampleCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleCopyActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleCopy);

        jMenuItemSampleMove.setText("Move selected analyses to suite...");
        jMenuItemSampleMove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMoveActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleMove);

        jMenuItemAnlysesMerge.setText("Merge selected analyses with suite...");
        jMenuItemAnlysesMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnlysesMergeActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnlysesMerge);

        jMenuItemAnalysesWeight.setText("Set sample weight for selection...");
        jMenuItemAnalysesWeight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnalysesWeightActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnalysesWeight);

        jMenuItemTaxonReassign.setText("Reassign taxon/merge occurrences...");
        jMenuItemTaxonReassign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTaxonReassignActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemTaxonReassign);

        jMenuSample.add(jMenu2);
        jMenuSample.add(jSeparator18);

        jMenuItemSampleGenerate.setText("Generate sample list...");
        jMenuItemSampleGenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleGenerateActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleGenerate);

        jMenuItemSampleMerge.setText("Merge selected sample pair...");
        jMenuItemSampleMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMerge);

        jMenuItemSampleMergeAll.setText("Merge ALL single depth samples with equivalent dual depth samples ...");
        jMenuItemSampleMergeAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeAllActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMergeAll);
        jMenuSample.add(jSeparator17);

        jMenu3.setText("Biocomm. taxon name options");

        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomAbrGenus);
        // Selected here; init then selects full name and returns to this item only when BIOCOMABR
        // is positive.
        jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        jRadioButtonMenuItemBiocomAbrGenus.setText("Abbreviate genus");
        jRadioButtonMenuItemBiocomAbrGenus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomAbrGenusActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomAbrGenus);

        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomFullName);
        jRadioButtonMenuItemBiocomFullName.setText("Use full name");
        jRadioButtonMenuItemBiocomFullName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomFullNameActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomFullName);

        jMenuSample.add(jMenu3);

        jMenuBar1.add(jMenuSample);

        jMenuOccurrences.setText("Occurrences");

        // The browsing item below uses the same key with Shift, so the two modes share one key.
        jRadioButtonMenuItemLogging.setAccelerator(javax.swing.KeyStroke.getKeyStroke(77, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Logging and browsing share a group, so counting mode and edit mode exclude each other;
        // browsing is the initial choice.
        buttonGroupMode.add(jRadioButtonMenuItemLogging);
        jRadioButtonMenuItemLogging.setText("Click-to-count mode");
        jRadioButtonMenuItemLogging.setToolTipText("Click to increment occurrences");
        jRadioButtonMenuItemLogging.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemLoggingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemLogging);

        jRadioButtonMenuItemBrowsing.setAccelerator(javax.swing.KeyStroke.getKeyStroke(77, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        buttonGroupMode.add(jRadioButtonMenuItemBrowsing);
        jRadioButtonMenuItemBrowsing.setSelected(true);
        jRadioButtonMenuItemBrowsing.setText("Click-to-edit mode");
        jRadioButtonMenuItemBrowsing.setToolTipText("Click for Occurrence dialog");
        jRadioButtonMenuItemBrowsing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBrowsingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemBrowsing);
        jMenuOccurrences.add(jSeparator13);

        // Semi-quantitative uses the same key with Shift.
        jRadioButtonMenuItemQuant.setAccelerator(javax.swing.KeyStroke.getKeyStroke(81, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Quantitative and semi-quantitative share a group; init resets them from SEMIQUANT.
        buttonGroupPicklist.add(jRadioButtonMenuItemQuant);
        jRadioButtonMenuItemQuant.setSelected(true);
        jRadioButtonMenuItemQuant.setText("Quantitative");
        jRadioButtonMenuItemQuant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemQuant);

        jRadioButtonMenuItemSemiQuant.setAccelerator(javax.swing.KeyStroke.getKeyStroke(81, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        buttonGroupPicklist.add(jRadioButtonMenuItemSemiQuant);
        jRadioButtonMenuItemSemiQuant.setText("Semi-quantitative");
        jRadioButtonMenuItemSemiQuant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemSemiQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemSemiQuant);
        jMenuOccurrences.add(jSeparator11);

        jCheckBoxMenuItemGrainSize.setAccelerator(javax.swing.KeyStroke.getKeyStroke(70, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jCheckBoxMenuItemGrainSize.setText("Separate size fractions");
        jCheckBoxMenuItemGrainSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemGrainSizeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemGrainSize);
        jMenuOccurrences.add(jSeparator12);

        jCheckBoxMenuItemTotaliser.setText("Set count limit");
        jCheckBoxMenuItemTotaliser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemTotaliserActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemTotaliser);

        jMenuItemMultiplier.setText("Set count multiplier button");
        jMenuItemMultiplier.setEnabled(false);
        jMenuItemMultiplier.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemMultiplierActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemMultiplier);

        jCheckBoxMenuItemOccSound.setText("Play confirmation sounds");
        jCheckBoxMenuItemOccSound.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOccSoundActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemOccSound);

        jMenuMultiClick.setText("Multi-click behaviour");

        // Double-click and continuous click share a group; init selects continuous when MULTICLICK
        // is positive.
        buttonGroupClick.add(jRadioButtonMenuItemDoubleClick);
        jRadioButtonMenuItemDoubleClick.setSelected(true);
        jRadioButtonMenuItemDoubleClick.setText("Double-click to count");
        jRadioButtonMenuItemDoubleClick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDoubleClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemDoubleClick);

        buttonGroupClick.add(jRadioButtonMenuItemContinuousClick);
        jRadioButtonMenuItemContinuousClick.setText("Continuous click");
        jRadioButtonMenuItemContinuousClick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemContinuousClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemContinuousClick);

        jMenuOccurrences.add(jMenuMultiClick);

        jCheckBoxMenuItemShowOccPopup.setText("Enable pop-up menu");
        jCheckBoxMenuItemShowOccPopup.setToolTipText("If this is selected, to decrement counts use Ctrl-Click");
        jCheckBoxMenuItemShowOccPopup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemShowOccPopupActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemShowOccPopup);

        jCheckBoxMenuItemExcludeRwCvTotals.setText("Exclude Rw/Cv from displayed totals");
        jCheckBoxMenuItemExcludeRwCvTotals.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemExcludeRwCvTotals);

        jCheckBoxMenuItemAutoFlagCvRw.setText("Automatically flag caved/reworked \"taxa\"");
        jCheckBoxMenuItemAutoFlagCvRw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemAutoFlagCvRwActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemAutoFlagCvRw);
        jMenuOccurrences.add(jSeparator15);

        jMenuItemNumericCode.setText("Input logging sheet...");
        jMenuItemNumericCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNumericCodeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemNumericCode);

        jMenuBar1.add(jMenuOccurrences);

        jMenuPicklist.setText("Picklist");

        jMenuPicklistView.setText("View");

        // Multiple-column and single-column views share a group; single column is the default.
        buttonGroupPickMode.add(jRadioButtonMenuItemPickHoriz);
        jRadioButtonMenuItemPickHoriz.setText("Multiple columns");
        jRadioButtonMenuItemPickHoriz.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickHorizActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickHoriz);

        buttonGroupPickMode.add(jRadioButtonMenuItemPickVert);
        jRadioButtonMenuItemPickVert.setSelected(true);
        jRadioButtonMenuItemPickVert.setText("Single column");
        jRadioButtonMenuItemPickVert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickVertActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickVert);
        jMenuPicklistView.add(jSeparator16);

        // These three defaults are replaced in init by the Taxon static flags.
        jCheckBoxMenuItemPickAuthor.setSelected(true);
        jCheckBoxMenuItemPickAuthor.setText("Include author in taxon names");
        jCheckBoxMenuItemPickAuthor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickAuthorActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickAuthor);

        jCheckBoxMenuItemPickCat.setSelected(true);
        jCheckBoxMenuItemPickCat.setText("Include category in taxon names");
        jCheckBoxMenuItemPickCat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCatActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCat);

        jCheckBoxMenuItemPickCode.setSelected(true);
        jCheckBoxMenuItemPickCode.setText("Include code in taxon names");
        jCheckBoxMenuItemPickCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCodeActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCode);

        jMenuPicklist.add(jMenuPicklistView);
        jMenuPicklist.add(jSeparator10);

        jMenuItemPicklistHighlighting.setText("Highlighting...");
        jMenuItemPicklistHighlighting.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistHighlightingActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistHighlighting);

        // Left empty here and filled by initSynonymyMenu.
        jMenuSynonymy.setText("Synonymy");
        jMenuPicklist.add(jMenuSynonymy);
        jMenuPicklist.add(jSeparator28);

        jMenuItemInsertTaxa.setText("Insert taxa...");
        jMenuItemInsertTaxa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertTaxaActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertTaxa);

        jMenuItemInsertGroup.setText("Insert group...");
        jMenuItemInsertGroup.setToolTipText("Save this list as a text file");
        jMenuItemInsertGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertGroup);

        jMenuItemInsertWellOutcrop.setText("Insert well/outcrop...");
        jMenuItemInsertWellOutcrop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertWellOutcropActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertWellOutcrop);
        jMenuPicklist.add(jSeparator8);

        jMenuItemPicklistNew.setText("Add new...");
        jMenuItemPicklistNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistNewActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistNew);

        jMenuItemPicklistEdit.setText("Edit title...");
        jMenuItemPicklistEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistEditActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistEdit);

        jMenuItemPicklistRemove.setText("Remove selected");
        jMenuItemPicklistRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistRemoveActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistRemove);
        jMenuPicklist.add(jSeparator23);

        jMenuItemSaveAsGroup.setText("Save as group...");
        jMenuItemSaveAsGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemSaveAsGroup);
        jMenuPicklist.add(jSeparator14);

        jMenuItemClearSelection.setText("Clear selection");
        jMenuItemClearSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearSelectionActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClearSelection);

        jMenuItemClear.setText("Clear");
        jMenuItemClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClear);

        jMenuBar1.add(jMenuPicklist);

        jMenuView.setText("View");

        jMenuItemTableOptions.setText("Table options...");
        jMenuItemTableOptions.setToolTipText("Options for all instances of selected table");
        jMenuItemTableOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableOptionsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableOptions);

        jMenuItemTableDefaults.setText("Restore table defaults");
        jMenuItemTableDefaults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableDefaultsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableDefaults);
        jMenuView.add(jSeparator24);

        jMenu5.setText("Well tab titles");

        // The four tab-title items share a group; init selects one of them from TABTITLES.
        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellNames);
        jRadioButtonMenuItemWellNames.setSelected(true);
        jRadioButtonMenuItemWellNames.setText("Well names");
        jRadioButtonMenuItemWellNames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellNamesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellNames);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellCodes);
        jRadioButtonMenuItemWellCodes.setText("Well codes");
        jRadioButtonMenuItemWellCodes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellCodesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellCodes);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellAltNames);
        jRadioButtonMenuItemWellAltNames.setText("Alternate well names (if set)");
        jRadioButtonMenuItemWellAltNames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellAltNamesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellAltNames);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemNameGlobal);
        jRadioButtonMenuItemNameGlobal.setText("Use Control Panel option");
        jRadioButtonMenuItemNameGlobal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemNameGlobalActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemNameGlobal);

        jMenuView.add(jMenu5);
        jMenuView.add(jSeparator25);

        jMenuItemViewFilteredOccs.setText("Filtered occurrences...");
        jMenuItemViewFilteredOccs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewFilteredOccsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewFilteredOccs);

        // Not in a button group, so clicking it toggles it on and off; init sets it from the user
        // preference.
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(true);
        jRadioButtonMenuItemDisplayCuttingCorrections.setText("Display core corrections for cuttings");
        jRadioButtonMenuItemDisplayCuttingCorrections.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(evt);
            }
        });
        jMenuView.add(jRadioButtonMenuItemDisplayCuttingCorrections);
        jMenuView.add(jSeparator22);

        jMenuItemViewSelectInAllWells.setText("Select this tab for all open wells");
        jMenuItemViewSelectInAllWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewSelectInAllWellsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewSelectInAllWells);

        jMenuBar1.add(jMenuView);

        jMenuHelp.setText("Help");

        jMenuItemHelpHome.setText("Samples & Interpretations help...");
        jMenuItemHelpHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpHomeActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpHome);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);
        jMenuHelp.add(jSeparator3);

        jMenuItemHelpSamples.setText("Samples tab...");
        jMenuItemHelpSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSamplesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSamples);

        jMenuItemHelpAnalyses.setText("Analyses tab...");
        jMenuItemHelpAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpAnalysesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpAnalyses);

        jMenuItemHelpOccurrences.setText("Occurrences tab...");
        jMenuItemHelpOccurrences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOccurrencesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOccurrences);

        jMenuItemHelpInterp.setText("Interpretations tab...");
        jMenuItemHelpInterp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpInterpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpInterp);

        jMenuItemHelpchart.setText("Charts tab...");
        jMenuItemHelpchart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpchartActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpchart);
        jMenuHelp.add(jSeparator1);

        jMenuItemHelpSchemes.setText("Stratigraphic schemes...");
        jMenuItemHelpSchemes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSchemesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSchemes);

        jMenuItemHelpPicklist.setText("Picklist...");
        jMenuItemHelpPicklist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpPicklistActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpPicklist);
        jMenuHelp.add(jSeparator9);

        jMenuItemHelpOverlays.setText("Overlays...");
        jMenuItemHelpOverlays.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOverlaysActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOverlays);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane fills the whole content area.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1441, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSplitPane1)
        );
        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        // pack sizes the frame from preferred sizes, and the 900 by 720 minimum set earlier still
        // applies.
        pack();
    }
	
	/**
	 * Zooms the scheme chart out, then resizes the chart panel so the scroll bars match the new
	 * scale.
	 */
	private void jButtonSchemeZoomOutActionPerformed(ActionEvent evt) {

		schemeChartJPanel.getZoomManager().zoomOut();
		setSchemeScrollPaneSize();
	}

	/**
	 * Zooms the scheme chart in, then resizes the chart panel so the scroll bars match the new
	 * scale.
	 */
	private void jButtonSchemeZoomInActionPerformed(ActionEvent evt) {

		schemeChartJPanel.getZoomManager().zoomIn();
		setSchemeScrollPaneSize();
	}

	/**
	 * Opens the chart properties dialog for the first scheme block in the chart; with no scheme
	 * block, nothing happens. After OK the view is refreshed and the preference row is saved
	 * again.
	 */
	private void jButtonSchemePanelProperitesActionPerformed(ActionEvent evt) {

		SchemeBlock block = null;
		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock) {
				block = (SchemeBlock) b;
				break;
			}
		}
		if (block != null) {
			DialogChartProperties dialog = new DialogChartProperties(this, true, schemeChartJPanel.chart.getProperties(), sbdb, block, false, true, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
				try {
					writeSchemeChartPref();
				} catch (SQLException sql) {
					SbugsExceptionHandler.showStackError(sql, this);
				}
			}
		}
	}

	/**
	 * Replaces the scheme chart with a chosen scheme template. If a single block template is
	 * chosen, the first existing block's property string is carried into the new block. The
	 * version sync, refresh and preference save run even when nothing was chosen.
	 */
	private void jButtonSelectSchemePanelActionPerformed(ActionEvent evt) {

		// More than one scheme block means blocks beyond the chosen template's would be removed,
		// so the user must confirm first.
		if (schemeChartJPanel.chart.getnBlocks(BlockType.SCHEME) > 1) {
			int opt = JOptionPane.showConfirmDialog(this, "Panels not belonging to scheme template will be lost. Continue?", getTitle(), JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
		}
		DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb,
				parent.getChartManager(),
				BlockType.SCHEME, null, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		// Only a selection of exactly one BlockTemplate changes the chart; anything else leaves it
		// as it was.
		if (dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate) {
			BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
			ChartTemplate.BlockOcc bOcc;
			if (schemeChartJPanel.chart.getBlocks().isEmpty())
            {
                // An empty chart has no block properties to carry over, so null is passed.
                bOcc = null;
            } else {
                // Well, well-list and interpretation IDs are passed as 0; setSchemeChartVersion
                // sets the well afterwards.
                bOcc = new ChartTemplate.BlockOcc(templ.getID(), 0, 0, 0, schemeChartJPanel.chart.getBlocks().get(0).getProperties(), null);
            }
            setSchemeBlock(templ, bOcc);
		}
		setSchemeChartVersion();
		((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
		try {
			writeSchemeChartPref();
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	/**
	 * Refuses a template that is already open, compared by object identity. Otherwise it removes
	 * every block, adds one built from the template and updates the tab title. If building the
	 * block fails, the error is shown and the chart is left without blocks.
	 */
	private void setSchemeBlock(BlockTemplate templ, ChartTemplate.BlockOcc occ) {

		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock && b.getTemplate() != null && b.getTemplate() == templ) {
				JOptionPane.showMessageDialog(this, "This template is already open.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		// The chart's blocks are removed only once no block uses this template already.
		for (ChartBlockBase b : new ArrayList<>(schemeChartJPanel.chart.getBlocks())) {
			// The loop walks a copy of the block list, so each removeBlock call cannot disturb the
			// iteration.
			schemeChartJPanel.chart.removeBlock(b);
		}

		try {
			schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
			setSchemeTabTitle();
		} catch (SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	/**
	 * Adds panels for one scheme to the scheme chart. For each panel type it finds global panel
	 * templates bound to the scheme ID, asking the user to choose when several match and offering
	 * to create one when none exist. It then reuses or creates an untemplated scheme block, drops
	 * panels already shown, offers to widen the age range, adds the panels and scrolls to the
	 * scheme.
	 */
	void addChartScheme(IGDScheme scheme) throws SQLException, SBException {

		List<PanelTemplate> panels = new ArrayList<>();
		PanelType type = PanelType.getSchemeType(scheme.getIGDType());
		int schemeID = scheme.getID();
		PanelType pTypes[];
		// A sequence scheme needs two passes, one for sequence panels and one for surface panels;
		// other schemes need only their own type.
		if (type == PanelType.SEQUENCE) {
			pTypes = new PanelType[]{PanelType.SEQUENCE, PanelType.SURFACE};
		} else {
			pTypes = new PanelType[]{type};
		}
		for (PanelType pType : pTypes) {
			boolean schemeAdded = false;
			ArrayList<PanelTemplate> candidates = new ArrayList<>();

			// Only global templates are searched, and a template counts when its IGD scheme ID
			// equals this scheme's ID.
			for (PanelTemplate panel : parent.getChartManager().getPanels(pType, 0, true)) {

				int panelSchemeID = panel.getProperties().getIGDSchemeID();
				if (panelSchemeID == schemeID) {
					candidates.add(panel);
				}
			}
			if (!candidates.isEmpty()) {

				// A single match is used without asking.
				if (candidates.size() == 1) {
					panels.add(candidates.get(0));
				} else {
					DialogList<PanelTemplate> dialog = new DialogList<>(this, true, "Select Panel Template", null, candidates, true, false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					// Cancelling the list adds nothing but still marks the type as handled, so no
					// creation is offered.
					dialog.getOptionalSelection().ifPresent(panelTemplate -> panels.add(panelTemplate));
				}
				schemeAdded = true;
			}
			if (!schemeAdded) {
				// Without write permission the method stops here, before the chart is touched,
				// even if an earlier pass already found a panel.
				if (!SBRestrictable.canWrite(sbdb)) {
					JOptionPane.showMessageDialog(this,
							"No global panel template for scheme '" + scheme + "'.\nYou do not have permission to create one.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				} else {
					int opt = JOptionPane.showConfirmDialog(this,
							"No global panel template for scheme '" + scheme + "'.\nDo you want to create one?", this.getTitle(), JOptionPane.YES_NO_OPTION);
					// Answering No adds nothing for this type and moves on to the next one.
					if (opt == JOptionPane.YES_OPTION) {
						String comments = "Samples & Interpretations";
						try {
							panels.add(parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0, null, scheme, true));
							// Committed at once, so the new global template is stored before it is
							// plotted.
							sbdb.commit();
						} catch (SBPermissionException pe) {
							JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
							return;
						}
					}
				}
			}
		}
		// Reuse an untemplated scheme block, or create one (copying properties from a templated block if present)
		SchemeBlock schemeBlock;
		schemeBlock = null;

		// Scheme panels added here go into a scheme block without a template, separate from a
		// templated block loaded from the preference.
		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock && b.getTemplate() == null) {
				schemeBlock = (SchemeBlock) b;
				break;
			}
		}
		if (schemeBlock == null) {
			// This loop does not stop at the first match, so with several templated blocks the
			// last one's properties are copied.
			for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
				if (b instanceof SchemeBlock && b.getTemplate() != null) {
					schemeBlock = new SchemeBlock(sbdb, null, ((SchemeBlock) b).getProp());
				}
			}
			if (schemeBlock == null) {
				schemeBlock = new SchemeBlock(sbdb);
			}
			// Adding this block next to a templated one leaves the chart with two blocks, so
			// setSchemeTabTitle falls back to the generic title.
			schemeChartJPanel.chart.addBlock(schemeBlock);
		}
		// A ListIterator allows dropping templates while walking them. Templates are matched to
		// plotted panels by template ID.
		for (ListIterator<PanelTemplate> lit = panels.listIterator(); lit.hasNext(); ) {
			PanelTemplate templ = lit.next();
			for (SBPanel p : schemeBlock.getPanels()) {
				if (p.getTemplateID().intValue() == templ.getID()) {
					JOptionPane.showMessageDialog(this, "'" + templ.getName() + "' is already plotted.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
					lit.remove();
					break;
				}
			}
		}
		// With nothing new to plot, there is no age prompt and no resize.
		if (panels.isEmpty()) {
			return;
		}
		float minAge = (float) scheme.getMinAge();
		float maxAge = (float) scheme.getMaxAge();
		// Offers to fit the scheme. With the block at 0 to 100 and the scheme at 50 to 150, 100 is
		// below 150, so the user is asked; Yes sets the limits to 50 and 150, replacing both ends.
		if (schemeBlock.getProp().getMin() > minAge || schemeBlock.getProp().getMax() < maxAge) {
			int opt = JOptionPane.showConfirmDialog(this, "Expand age range to " + minAge + " - " + maxAge + " Ma?", "Plot Schemes", JOptionPane.YES_NO_OPTION);
			if (opt == JOptionPane.YES_OPTION) {
				schemeBlock.getProp().setLimits(minAge, maxAge);
			}
		}
		try {
			for (PanelTemplate templ : panels) {
				// Panels are created and added one by one. A failure shows the error, and the
				// chart is still resized below.
				schemeBlock.addPanel((SBPanel) PanelFactory.createPanel(schemeBlock, templ, null));
			}
			schemeChartJPanel.chart.setData();
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("Error", sql, sbdb);
		} catch (IOException e) {
			StackError.showStackError("Error", e);
		}
		schemeChartJPanel.chart.calcChartSize();
		setSchemeScrollPaneSize();
		setSchemeTabTitle();
		// The scheme's origin in chart coordinates is converted to panel pixels. A rectangle of
		// the visible size starting there is scrolled into view, so the scheme appears near the
		// top left.
		Point2D p = schemeChartJPanel.chart.getSchemeOrigin(scheme);
		Point p2 = schemeChartJPanel.getPosition(p);
		Rectangle visible = schemeChartJPanel.getVisibleRect();
		Rectangle r = new Rectangle(p2.x, p2.y, visible.width, visible.height);

		schemeChartJPanel.scrollRectToVisible(r);
		jTabbedPaneSchemes.setSelectedComponent(jPanelScheme);
	}

	/**
	 * Resizes the chart panel from the chart, then revalidates so the scroll pane updates its
	 * bars, and repaints.
	 */
	private void setSchemeScrollPaneSize() {

		schemeChartJPanel.setSize();
		schemeChartJPanel.revalidate();
		schemeChartJPanel.repaint();
	}

	/**
	 * The tab shows the template name only when the chart has exactly one block and that block has
	 * a template; otherwise it shows 'Stratigraphic Schemes'. The index check skips the update if
	 * the scheme panel is not in the tabbed pane.
	 */
	private void setSchemeTabTitle() {

		String title = "Stratigraphic Schemes";
		if (schemeChartJPanel.chart.getBlocks().size() == 1) {
			ChartBlockBase chartBlockBase = schemeChartJPanel.chart.getBlocks().get(0);
			if (chartBlockBase.getTemplate() != null) {
				title = chartBlockBase.getTemplate().getName();
			}
		}
		int index = jTabbedPaneSchemes.indexOfComponent(jPanelScheme);
		if (index > -1) {
			jTabbedPaneSchemes.setTitleAt(index, title);
		}
	}

	/**
	 * Opens table options for the selected kind of table across every docked well panel, so one
	 * change applies to all of them. An open well tab is required because getWellPanel() is used
	 * directly. Nothing opens when no table matches.
	 */
	private void jMenuItemTableOptionsActionPerformed(ActionEvent evt) {

		// Collect the tables matching the current well's selected table from all well panels
		TableModelSB model = getWellPanel().getSelectedTable();
		LinkedList<TablePair> tables = new LinkedList<>();
		if (model != null) {
			for (JPanelWell wellPanel : getWellPanels()) {
				LinkedList<TablePair> tablePairs = wellPanel.getTablePair(model);
				if (tablePairs != null && !tablePairs.isEmpty()) {
					tables.addAll(tablePairs);
				}
			}
		}
		if (tables.isEmpty()) {
			return;
		}
		DialogTableOptions dialog = new DialogTableOptions(this, true, tables);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Fills a picklist with the taxa of wells chosen in a dialog. When the current well is among
	 * them and samples are selected, the user may restrict that well to the selected depth range.
	 * The database reads run later on the event queue, behind a wait cursor.
	 */
	void insertWell(JPanelPicklist list) {
		JPanelPicklist picklist = getSelectedPicklist(list);
		Well well;
		well = null;
		JPanelWell wellPanel = getWellPanel();
		if (wellPanel != null) {
			well = wellPanel.getWell();
		}
		DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, well, false);
		dialog.setLocationRelativeTo(this);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);

		if (dialog.isOK) {
			// The depth question is asked only when the well shown in the selected tab is among
			// the chosen wells.
			if (well != null && dialog.wells.contains(well)) {
				try {
					Sample topSample = getWellPanel().getSelectedTopSample();
					Sample baseSample = getWellPanel().getSelectedBaseSample();
					// A single selected row gives the same top and base sample, so only the top
					// bound is kept.
					if (baseSample == topSample) {
						baseSample = null;
					}
					if (topSample != null | baseSample != null) {
						// For samples at 1200 and 1500, the question ends with ' >= 1200 <=
						// 1500?', with each depth written as getDepth returns it in the panel's
						// units.
						int opt = JOptionPane.showConfirmDialog(this, "Restrict to depth range: "
										+ (topSample != null ? " >= " + topSample.getDepth(getWellPanel().units) : "")
										+ (baseSample != null ? " <= " + baseSample.getDepth(getWellPanel().units) : "") + "?",
								this.getTitle(), JOptionPane.YES_NO_OPTION);
						// Only an explicit No clears the range; Yes or closing the dialog keeps
						// the restriction.
						if (opt == JOptionPane.NO_OPTION) {
							baseSample = null;
							topSample = null;
							restrictPicklistToSelectedSamples = false;
						} else {
							restrictPicklistToSelectedSamples = true;
						}
					}
				} catch (SBException | SQLException sqle) {
					sqle.printStackTrace();
				}
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Deferring the reads lets the current event finish, so the wait cursor is shown
			// before the queries start.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						List<Taxon> wellTaxa = new LinkedList<>();
						for (Well well : dialog.wells) {
							// The restriction applies only to the well object shown in the
							// selected tab, and its top and base samples are read again at this
							// point.
							if (getWellPanel() != null && getWellPanel().getWell() == well && restrictPicklistToSelectedSamples) {
								Sample topSample = getWellPanel().getSelectedTopSample();
								Sample baseSample = getWellPanel().getSelectedBaseSample();
								if (baseSample == topSample) {
									baseSample = null;
								}
								wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst, topSample, baseSample));
							} else {
								wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst));
							}
						}
						picklist.setTaxa(wellTaxa);
						// A picklist tied to a group no longer matches that group after new taxa
						// are inserted, so a selected tab still titled with the group's name is
						// renamed 'Picklist'.
						if (picklist.getGroupID() > 0) {
							TxGroup group = sbdb.getTxGroup(picklist.getGroupID());
							if (group != null) {
								if (jTabbedPaneSchemes.getTitleAt(jTabbedPaneSchemes.getSelectedIndex()).equals(group.getName())) {
									jTabbedPaneSchemes.setTitleAt(jTabbedPaneSchemes.getSelectedIndex(), "Picklist");
								}
							}
						}
					} catch (Exception e) {
						StackError.showStackError("Error inserting into picklist", e);
					} finally {
						// The cursor is reset whether the reads worked or failed.
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			});
		}
		// Switching always-on-top on and off raises this frame again after the on-top dialog
		// closes.
		setAlwaysOnTop(true);
		setAlwaysOnTop(false);
	}


	private void jMenuItemInsertWellOutcropActionPerformed(java.awt.event.ActionEvent evt) {

		insertWell(null);
	}

	/**
	 * Gives every picklist tab tied to this group the group's name.
	 */
	void setPicklistGroupTitle(TxGroup group) {

		Component component[] = jTabbedPaneSchemes.getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JPanelPicklist) {
				JPanelPicklist pl = (JPanelPicklist) component[i];
				if (pl.getGroupID() == group.getID()) {
					jTabbedPaneSchemes.setTitleAt(i, group.getName());
				}
			}
		}
	}

	private void jMenuItemInsertGroupActionPerformed(java.awt.event.ActionEvent evt) {

		if (getSelectedPicklist() != null) {
			getSelectedPicklist().insertGroup();
		} else {
			JOptionPane.showMessageDialog(this, "Select a picklist", "Add to Picklist", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Retitles only the tab whose component is the calling picklist, compared by identity.
	 */
	void renamePicklist(JPanelPicklist caller, String name) {

		Component component[] = jTabbedPaneSchemes.getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JPanelPicklist) {
				if (component[i] == caller) {
					jTabbedPaneSchemes.setTitleAt(i, name);
					return;
				}
			}
		}
	}

	private void jMenuItemInsertTaxaActionPerformed(ActionEvent evt) {

		JPanelPicklist picklist = getSelectedPicklist();
		if (picklist == null) {
			JOptionPane.showMessageDialog(this, "No picklist selected!", "Add to picklist", JOptionPane.WARNING_MESSAGE);
			return;
		}
		picklist.addTaxonPick();
	}

	/**
	 * Closes the window. Unless forced, unsaved picklists can veto it. Detached chart frames exit,
	 * detached well frames are disposed, the selected panel saves its column widths, and
	 * encodeSession records the session before dispose.
	 */
	void exit(boolean force) {

		if (!force && checkExit() == ExitStatus.NO_EXIT) {
			return;
		}
		for (FrameWellChartsDetached chartsFrame : chartsFrames) {
			chartsFrame.exit();
		}
		for (FrameWellDetached frame : wellFrames) {
			frame.dispose();
		}
		if (getWellPanel() != null) getWellPanel().putTableColumnWidths();
		// Saved before dispose, while the tabs and split pane still hold their state; detached
		// wells are not in the tabbed pane, so only docked wells are recorded.
		encodeSession();
		dispose();
	}

	/**
	 * NO_EXIT means the user refused. EXIT_CONFIRMED means unsaved picklists were accepted as
	 * lost. EXIT_UNCONFIRMED means nothing was unsaved and no question was asked.
	 */
	public enum ExitStatus {
		NO_EXIT,
		EXIT_CONFIRMED,
		EXIT_UNCONFIRMED,
	}

	/**
	 * Counts unsaved picklists and asks once: 2 gives '2 picklists are unsaved. Exit without
	 * saving?', and 1 gives '1 picklist is unsaved. Exit without saving?'. Any answer but Yes
	 * returns NO_EXIT.
	 */
	public ExitStatus checkExit() {

		int nUnsaved = 0;
		ExitStatus exitStatus = ExitStatus.EXIT_UNCONFIRMED;

		for (JPanelPicklist picklist : picklists) {
			if (picklist.isUnsaved()) {
				nUnsaved++;
			}
		}
		if (nUnsaved > 0) {
			String msg = nUnsaved + (nUnsaved > 1 ? " picklists are" : " picklist is") + " unsaved. Exit without saving?";
			if (JOptionPane.showConfirmDialog(this, msg, "Exit", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return ExitStatus.NO_EXIT;
			}
			exitStatus = ExitStatus.EXIT_CONFIRMED;
		}
		return exitStatus;
	}

	private void jMenuItemExitActionPerformed(ActionEvent evt) {

		exit(false);
	}

	/**
	 * Builds a new list of docked well panels on each call; detached panels are not included.
	 */
	private LinkedList<JPanelWell> getWellPanels() {

		LinkedList<JPanelWell> wellPanels = new LinkedList<>();

		for (Component c : jTabbedPaneWell.getComponents()) {
			if (c instanceof JPanelWell) {
				wellPanels.add((JPanelWell) c);
			}
		}

		return wellPanels;
	}


    /**
     * Update block chart properties into every well panel.
     *
     * @param blockTemplateID block chart template being updated
     * @param updatedProperties properties for this block chart template
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) {
        // For the event dispatch thread model:
        // - Wrap time consuming task in a SwingWorker.
        // - The GUI can get the value of the task via its get method.

        SwingWorker task = new SwingWorker() {
            // doInBackground updates every docked panel off the event thread. An SQL or other
            // checked error ends the loop, so panels after it keep the old properties, as the
            // message warns.
            @Override
            protected Object doInBackground() {
                try {
                    for (JPanelWell wellPanel : getWellPanels()) {
                        wellPanel.updateChartProperties(blockTemplateID, updatedProperties);
                    }
                }
                catch(SQLException sql) {
                    FrameRensaza.showStackError("SQL Error - some tabs may not be updated",
                            sql, sbdb);
                }
                catch(SBException|IOException sbe) {
                    StackError.showStackError("Error - some tabs may not be updated", sbe);
                }
                return null;
            }
        }; // end of anonymous inner class

        // Start the background task and return.
        task.execute();
    }


    /**
     * Shows an information notice first, then opens DialogParseSample modally.
     */
    private void jMenuItemParseSampleActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented - dialog for illustration only.\n" +
                "We have work in progress that can be completed if it will be of use, " +
                "contact Example Labs for details.", getTitle(), JOptionPane.WARNING_MESSAGE);
        DialogParseSample dialog = new DialogParseSample(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Does nothing when no picklist tab is selected.
     */
    private void jMenuItemClearActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() != null) getSelectedPicklist().clear();
    }

    private void jMenuItemClearSelectionActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() != null) getSelectedPicklist().clearSelection();
    }

    private void jMenuItemSaveAsGroupActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Save as group", JOptionPane.WARNING_MESSAGE);
            return;
        }
        getSelectedPicklist().saveAsGroup();
    }

    /**
     * Prints the selected well's chart; a well tab must be open.
     */
    private void jMenuItemPrintChartActionPerformed(ActionEvent evt) {
        getWellPanel().printChart();
    }

    /**
     * Opens wells picked in DialogSelectWell. The licence is checked first, and a failure closes
     * this frame. Answering Yes to 'Clear existing wells?' removes charts, overlay servers,
     * picklist listeners and all tabs before adding; addWellTab skips wells already open. The
     * finally block resets the cursor on every path out of the try.
     */
    private void jMenuItemSelectWellActionPerformed(ActionEvent evt) {
        try {
            if (!SbugsLicense.checkRLMlicense()) {
                JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
            String[] options = new String[]{ resources.getString("button.yes"),
                    resources.getString("button.no"), resources.getString("button.cancel")};
            int opt = JOptionPane.showOptionDialog(this, "Clear existing wells?",
                    "Open Well", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // showOptionDialog returns the index of the chosen label, so Yes, No and Cancel give
            // 0, 1 and 2, matching YES_OPTION, NO_OPTION and CANCEL_OPTION. No is the default
            // button.
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;

            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() == null) return;
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (opt == JOptionPane.YES_OPTION) {
                for (JPanelWell wellPanel : getWellPanels()) {
                    wellPanel.removeChart();
                    wellPanel.closeOverlayServer();
                }
                removeAllPicklistListeners();
                jTabbedPaneWell.closeAllTabs();
            }
            for (Well well : dialog.getSelection()) {
                addWellTab(well);
            }
            // Pushes the current picklist selection to the well panels just added.
            if (getSelectedPicklist() != null)
                getSelectedPicklist().notifyTaxonSelectionListeners();
        } catch (Exception e) {
            StackError.showStackError("Error opening well tab", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }


    private void formWindowGainedFocus(WindowEvent evt) {
    }

    private void formWindowLostFocus(WindowEvent evt) {
    }

    /**
     * Closes the selected docked well tab.
     */
    private void jMenuItemCloseWellActionPerformed(ActionEvent evt) {
        jTabbedPaneWell.closeTabAt(jTabbedPaneWell.getSelectedIndex(), false);
    }

    /**
     * Pre-remove hook: the closing panel's analyses model stops receiving picklist selection
     * changes.
     */
    private void beforeCloseTab(JPanelWell panel) {
        if (panel != null) removeTaxonSelectionListener(panel.tableModelAnalyses);
    }

    /**
     * Removes a well wherever it is shown: from the docked pane first, otherwise from its detached
     * frame after closing its chart and overlay server. When something was removed and no docked
     * tab is left, this frame is disposed.
     */
    public void removeWell(Well well) {
        boolean removed = jTabbedPaneWell.removeWell(well);
        if (!removed) {
            for (FrameWellDetached wellFrame : wellFrames) {
                JPanelWell panel = wellFrame.getPanel();
                if (panel.well.getWellID() == well.getWellID()) {
                    panel.removeChart();
                    panel.closeOverlayServer();
                    wellFrame.exit();
                    jTabbedPaneWell.remove(panel);
                    removed = true;
                    break;     // just break out of the detached tabs loop
                }
            }
        }
        if (removed) if (jTabbedPaneWell.getTabCount() == 0) dispose();
    }

    /**
     * Refuses when only one docked tab exists. Otherwise the selected panel leaves the pane and is
     * shown in a new FrameWellDetached recorded in wellFrames.
     */
    private void jMenuItemDetachWellActionPerformed(ActionEvent evt) {
        if (getWellPanels().size() == 1) {
            JOptionPane.showMessageDialog(this, "Cannot detach - there is only one well tab.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        jTabbedPaneWell.remove(panel);
        FrameWellDetached frame = new FrameWellDetached(this, panel);
        frame.setVisible(true);
        wellFrames.add(frame);
    }

    /**
     * Closing the window goes through the same unsaved-picklist check as the Exit item.
     */
    private void formWindowClosing(WindowEvent evt) {
        exit(false);
    }

    private void jRadioButtonMenuItemQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    private void jRadioButtonMenuItemSemiQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    /**
     * Applies the quantitative or semi-quantitative choice to every picklist and the code-entry
     * dialog, then stores SEMIQUANT as 0 for quantitative and 1 for semi-quantitative.
     */
    private void setNumeric() {
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(isCMF(), isNumeric());
        }
        if (dialogTaxonCodeInput != null) dialogTaxonCodeInput.setNumeric();
        try {
            Lastval.putInt(sbdb, "SEMIQUANT", isNumeric() ? 0 : 1);
            sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the size-fraction setting to the overlay frame, every picklist and every docked well
     * panel; it is not stored in Lastval here.
     */
    private void jCheckBoxMenuItemGrainSizeActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null) parent.getFrameOverlay().setCMF(isCMF());
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(isCMF(), isNumeric());
        }
        for(JPanelWell wellPanel: getWellPanels()) wellPanel.setCMF(isCMF());
    }

    private void jMenuItemOpenOverlayActionPerformed(ActionEvent evt) {
        getWellPanel().openOverlay();
    }

    /**
     * Pushes picklistTotaliser to the overlay panel when an overlay is open.
     */
    void setOverlayTotaliser() {
        if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
    }

    /**
     * Only one overlay can be in use, since the owning frame holds a single overlay frame. A new
     * one is built for the selected well and sample detail, put in design mode, registered with
     * the owner, linked to the panel's occurrence undo manager and given the count limit.
     */
    private void jMenuItemNewOverlayActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null) {
            JOptionPane.showMessageDialog(this, "An overlay is currently in use.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, sbdb, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.overlay != null) {
                FrameOverlay frameOverlay = new FrameOverlay(parent.getAltGC(), parent, sbdb,
                        getWellPanel().well, getWellPanel().getSmpdtl(), dialog.overlay, isCMF(), this);
                frameOverlay.setDesignMode();
                parent.setFrameOverlay(frameOverlay);
                frameOverlay.getUndoSupport().addUndoableEditListener(getWellPanel().undoManagerOccs);
                setOverlayTotaliser();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error creating overlay frame: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE );
            e.printStackTrace();
        }
    }

    /**
     * Hides the block property dialogs of all wells not selected, then points the scheme chart at
     * the selected well.
     */
    private void jTabbedPaneWellStateChanged(ChangeEvent evt) {
        // close block properties dialog when user navigates to different well tab
        for(Component c: jTabbedPaneWell.getComponents()) {
            if (c != jTabbedPaneWell.getSelectedComponent()) ((JPanelWell) c).hideBlockPropertiesDialog();
        }
        setSchemeChartVersion();
    }

    /**
     * Edits the overlay already open. When the dialog returns an overlay, the frame is shown and
     * repainted.
     */
    private void jMenuItemOverlayEditActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() == null) {
            JOptionPane.showMessageDialog(this, "No overlay currently selected.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true,
                    sbdb, parent.getFrameOverlay().getOverlay());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.overlay != null) {
            	parent.getFrameOverlay().setVisible(true);        
            	parent.getFrameOverlay().repaint();
            }
        } catch (Exception e) {
             JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * The help items open pages by file name through HelpUtils.
     */
    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_menu.html");
    }

    private void jMenuItemHelpSamplesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_samplestab.html");
    }

    private void jMenuItemHelpAnalysesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_analysestab.html");
    }

    private void jMenuItemHelpOccurrencesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_occurrencestab.html");
    }

    private void jMenuItemHelpInterpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_interpretationstab.html");
    }

    private void jMenuItemHelpchartActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_chartstab.html");
    }

    private void jMenuItemHelpSchemesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_schemestab.html");
    }

    private void jMenuItemHelpPicklistActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_picklisttab.html");
    }

    /**
     * Toggles the count limit based on picklistTotaliser, not on the checkbox state. With no
     * limit, it asks for one, suggesting 100: entering '250' sets 250 and updates the caption,
     * overlay and PICKTOTAL. Text that is not a number, or a failed save, unchecks the item and
     * returns; cancel unchecks it. With a limit set, it clears the limit to 0 and stores 0.
     */
    private void jCheckBoxMenuItemTotaliserActionPerformed(ActionEvent evt) {
        if (picklistTotaliser == 0) {
            String strg = JOptionPane.showInputDialog(this,"Enter analysis total", 100);
            if (strg != null) {
                try {
                    int total = Integer.parseInt(strg);
                    picklistTotaliser = total;
                    jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + total);
                    if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(total);
                    Lastval.putInt(sbdb, "PICKTOTAL", total);
                    sbdb.commit();
                } catch (Exception ex) {
                    jCheckBoxMenuItemTotaliser.setSelected(false);
                    jCheckBoxMenuItemTotaliser.setText("Set count limit");
                    return;
                }
            } else jCheckBoxMenuItemTotaliser.setSelected(false);
            // The selected well panel's taxa count text is refreshed; a well tab must be open.
            getWellPanel().setNTaxaText();
        } else {
            picklistTotaliser = 0;
            jCheckBoxMenuItemTotaliser.setSelected(false);
            jCheckBoxMenuItemTotaliser.setText("Set count limit");
            if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(0);
            ((JPanelWell) jTabbedPaneWell.getSelectedComponent()).setNTaxaText();
            try {
                Lastval.putInt(sbdb, "PICKTOTAL", 0);
                sbdb.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the wells of a project or well list. The clear question is asked only when tabs exist,
     * and Yes empties the pane after a list is chosen; addWellTab skips wells still open.
     */
    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        int opt = JOptionPane.NO_OPTION;
        if (jTabbedPaneWell.getComponentCount() > 0) {
            opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;
        }
        DialogSelectProjectWellList dialog;
        try {
            dialog = new DialogSelectProjectWellList(this, sbdb, null, null);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, this);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getSelection() == null) return;
        if (opt == JOptionPane.YES_OPTION) jTabbedPaneWell.removeAll();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Wells are read from the database by well-list ID and added one at a time as the
            // iterator returns them.
            for (Iterator<Well> it = sbdb.getWellIterator(dialog.getSelection().getID()); it.hasNext(); ) {
                addWellTab(it.next());
            }
        } catch (SQLException|SBException|RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error loading wells", e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Opens the abundance schemes dialog centred; an error while building it is shown instead.
     */
    private void jMenuItemAbnSchemesActionPerformed(ActionEvent evt) {
        try {
            DialogAbnSchemes dialog = new DialogAbnSchemes(this, sbdb);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }

    private void jMenuItemCreateVoiceRecognitionFileActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.\n" +
                "We have work in progress that can be completed if it will be of use, " +
                "contact Example Labs for details.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemMultiplierActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpHomeActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples.html");
    }

    /**
     * Prints logging sheets for the selected analyses: one LoggingSheet per sample detail, with
     * the matching interpretation comment and the stored sheet preferences. A preview must confirm
     * before job.print runs.
     */
    private void jMenuItemPrintAnalysesActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();

        List<Smpdtl> smpdtls = panel.getSelectedSmpdtls();
        if (smpdtls == null || smpdtls.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select one or more analyses", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // Cancelling the print dialog stops before any sheet is built.
        if (!job.printDialog()) return;
        PageFormat pf = job.defaultPage();

        LoggingSheet logSheet;
        List<LoggingSheet> logSheets = new LinkedList<>();
        try {
            for (Smpdtl smpdtl : smpdtls) {
                logSheets.add(logSheet = new LoggingSheet(panel.getWell(), smpdtl, sbdb.getUser(), panel.units));
                if (panel.getInterp() != null) {
                    // A comment matches when its discipline, top sample ID and analyst
                    // abbreviation all equal the analysis's; only the first match is attached.
                    for (Biocom comment : panel.getInterp().getComments()) {
                        if (comment.getDiscID() == smpdtl.getDiscID() &&
                                comment.getTopID() == smpdtl.getSample().getSampID() &&
                                comment.getAnalystString().equals(smpdtl.getAnalystAbr())) {
                            logSheet.setBSComment(comment.getText());
                            break;
                        }
                    }
                }
            }
            decodeLogSheetPrefs(logSheets);

            PrintJPanel printPanel = new PrintJPanel(logSheets, pf);

            DialogPrintPreview dialog = new DialogPrintPreview(this, true, logSheets, printPanel, job, pf, sbdb);
            dialog.setVisible(true);
            // Printing goes on only when the preview confirms it, with the page format chosen
            // there.
            if (!dialog.isPrint) return;
            job.setPrintable(printPanel, dialog.pf);

            // printing errors are reported, not thrown
            try {
                job.print();
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(this, "Problem printing");
                exp.printStackTrace();
            }
        }
        catch(SQLException | SBException sql) {
            sql.printStackTrace();
        }
    }

    /**
     * Shows the filtered occurrences of the selected well in that panel's depth units.
     */
    private void jMenuItemViewFilteredOccsActionPerformed(ActionEvent evt) {
        if (getWellPanel().getWell() == null) {
            JOptionPane.showMessageDialog(this, "No well panel selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonWellOccFiltered dialog = new DialogTaxonWellOccFiltered(this, true, getWellPanel().getWell(),
                DepthUnits.getUnits(getWellPanel().units));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * detachChartTab returns false when the chart tab is already detached. On success the new
     * frame goes into chartsFrames, a set, so it is held once.
     */
    private void jMenuItemDetachChartActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        if (panel !=  null && panel instanceof JPanelWell) {
            if (!panel.detachChartTab()) {
                JOptionPane.showMessageDialog(this, "Chart tab already detached for this well", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else chartsFrames.add(panel.chartsFrameDetached);
        }
        else JOptionPane.showMessageDialog(this, "No well panel selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpOverlaysActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("howtouseoverlays.html");
    }

    /**
     * Sets the static Taxon flag used by every taxon string, stores TAXONAUTH as 1 or 0, and
     * repaints each picklist so names redraw.
     */
    private void jCheckBoxMenuItemPickAuthorActionPerformed(ActionEvent evt) {
        Taxon.includeAuthorInString = jCheckBoxMenuItemPickAuthor.isSelected();
        try {
            Lastval.putInt(sbdb, "TAXONAUTH", Taxon.includeAuthorInString ? 1 : 0);
            sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists) list.repaintList();
    }

    /**
     * Same steps as the author option, for categories, stored under TAXONCAT.
     */
    private void jCheckBoxMenuItemPickCatActionPerformed (ActionEvent evt) {
        Taxon.includeCategoryInString = jCheckBoxMenuItemPickCat.isSelected();
        try {
            Lastval.putInt(sbdb, "TAXONCAT", Taxon.includeCategoryInString ? 1 : 0);
            sbdb.commit();
        } catch (Exception sqe) {
            sqe.printStackTrace();
        }
        for (JPanelPicklist picklist : picklists)
            picklist.repaintList();
    }

    /**
     * Both mode items call setLogging, which updates docked panels and stores LOGMODE.
     */
    private void jRadioButtonMenuItemLoggingActionPerformed (ActionEvent evt) {
        setLogging(true);
    }

    private void jRadioButtonMenuItemBrowsingActionPerformed (ActionEvent evt) {
        setLogging(false);
    }

    /**
     * Layout 1 is multiple columns and layout 0 is single column. Only the picklist from
     * getSelectedPicklist(null) changes, and PICKCOL is not written here.
     */
    private void jRadioButtonMenuItemPickHorizActionPerformed (ActionEvent evt) {
        JPanelPicklist pick = getSelectedPicklist(null);
        if (pick != null)
            pick.setListLayout(1);
    }

    private void jRadioButtonMenuItemPickVertActionPerformed (ActionEvent evt) {
        JPanelPicklist pick = getSelectedPicklist(null);
        if (pick != null)
            pick.setListLayout(0);
    }

    private void jRadioButtonMenuItemWellNamesActionPerformed (ActionEvent evt) {
        setWellTabTitles(TabTitle.NAME);
    }

    private void jRadioButtonMenuItemWellCodesActionPerformed (ActionEvent evt) {
        setWellTabTitles(TabTitle.CODE);
    }

    /**
     * true selects PDF or vector export; the bitmap item passes false.
     */
    private void jMenuItemExportVectorActionPerformed (ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(true);
    }

    private void jMenuItemExportRastorActionPerformed (ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.saveChart(false);
    }

    private void jMenuItemExportChartHelpActionPerformed (ActionEvent evt) {
        HelpUtils.openHelp("charts_export.html");
    }

    /**
     * Prints the scheme chart and passes the exporter a flag saying whether the licence is a demo
     * one.
     */
    private void jMenuItemPrintSchemeActionPerformed (ActionEvent evt) {
        Chart chart = schemeChartJPanel.chart;
        if (chart == null)
            JOptionPane.showMessageDialog(this, "Scheme chart not created", getTitle(), JOptionPane.WARNING_MESSAGE);
        else
            ChartExporter.printChart(chart, this, sbdb, SbugsLicense.isDemoLicense());
    }

    /**
     * Same steps for taxon codes, stored under TAXONALPHA.
     */
    private void jCheckBoxMenuItemPickCodeActionPerformed (ActionEvent evt) {
        Taxon.includeAlphaInString = jCheckBoxMenuItemPickCode.isSelected();
        try {
            Lastval.putInt(sbdb, "TAXONALPHA", Taxon.includeAlphaInString ? 1 : 0);
            sbdb.commit();
        } catch (Exception sqe) {
            sqe.printStackTrace();
        }
        for (JPanelPicklist picklist : picklists)
            picklist.repaintList();
    }

    /**
     * The code-entry dialog is modeless and created once. If it is hidden, its dictionary is
     * refreshed before it is shown again; if it is visible, nothing happens.
     */
    private void jMenuItemNumericCodeActionPerformed (ActionEvent evt) {
        if (dialogTaxonCodeInput == null) {
            dialogTaxonCodeInput = new DialogTaxonCodeInput(this, false, sbdb);
            dialogTaxonCodeInput.setLocationRelativeTo(jTabbedPaneSchemes);
            dialogTaxonCodeInput.setVisible(true);
        } else if (!dialogTaxonCodeInput.isVisible()) {
            dialogTaxonCodeInput.refreshDict();
            dialogTaxonCodeInput.setVisible(true);
        }
    }

    /**
     * Adds a titled picklist, refusing at PICKLIST_LIMIT picklists. The prompt repeats until a
     * non-empty title not used by any tab is entered, or the user cancels. Over-long titles are
     * cut down before the check.
     */
    private void jMenuItemPicklistNewActionPerformed (ActionEvent evt) {
        if (picklists.size() == PICKLIST_LIMIT) {
            JOptionPane.showMessageDialog(this, "You cannot open any more picklists.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String picklistName = null;
        do {
            String input = JOptionPane.showInputDialog(this, "Enter picklist title: ", "New picklist", JOptionPane.INFORMATION_MESSAGE);
            if (input == null)
                return;
            if (!input.isEmpty()) {
                if (input.length() > 25)        // let's be reasonable...
                    input = input.substring(0, 24);
                boolean found = false;
                // Titles are compared with every scheme-area tab, so the scheme tab's title cannot
                // be reused either.
                for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); ++i)
                    if (input.equals(jTabbedPaneSchemes.getTitleAt(i))) {
                        JOptionPane.showMessageDialog(this, "That title is in use.", "New picklist", JOptionPane.WARNING_MESSAGE);
                        found = true;
                    }
                if (!found)
                    picklistName = input;
            }
        } while (picklistName == null);

        addPicklist(picklistName, 0);
    }

    /**
     * At least one picklist must remain. The removed picklist first drops its listeners, then
     * leaves the tabbed pane and the picklists list.
     */
    private void jMenuItemPicklistRemoveActionPerformed (ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (picklists.size() == 1) {
            JOptionPane.showMessageDialog(this, "You cannot remove the last picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        picklist.removeAllTaxonSelectionListeners();
        jTabbedPaneSchemes.remove(picklist);
        picklists.remove(picklist);
    }

    /**
     * Renames the selected picklist's tab with the same prompt rules as a new picklist; entering
     * its current title counts as a title in use.
     */
    private void jMenuItemPicklistEditActionPerformed (ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Edit picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String picklistName = null;
        do {
            String input = JOptionPane.showInputDialog(this, "Enter new picklist title: ", "Edit title", JOptionPane.INFORMATION_MESSAGE);
            if (input == null)
                return;
            if (!input.isEmpty()) {
                if (input.length() > 25)        // let's be reasonable...
                    input = input.substring(0, 24);
                boolean found = false;
                for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); ++i)
                    if (input.equals(jTabbedPaneSchemes.getTitleAt(i))) {
                        JOptionPane.showMessageDialog(this, "That title is in use.", "Edit title", JOptionPane.WARNING_MESSAGE);
                        found = true;
                    }
                if (!found)
                    picklistName = input;
            }
        } while (picklistName == null);

        // The picklist's tab index is found by identity.
        int index = 0;
        for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); ++i)
            if (jTabbedPaneSchemes.getComponentAt(i) == picklist) {
                index = i;
                break;
            }
        jTabbedPaneSchemes.setTitleAt(index, picklistName);
    }

    /**
     * Resets widths, column setup and column order on each table pair matching the selected well's
     * selected table; nothing happens without a well tab.
     */
    private void jMenuItemTableDefaultsActionPerformed (ActionEvent evt) {
        if (getWellPanel() == null) {
            return;
        }
        LinkedList<TablePair> tablePairs = getWellPanel().getTablePair(getWellPanel().getSelectedTable());
        for (TablePair p : tablePairs) {
            p.model.setDefaultColumnWidths();
            p.model.setupColumns(p.table);
            p.model.resetColumnOrder(p.table);
        }
    }

    private void jMenuItemOverlayWebActionPerformed (ActionEvent evt) {
        getWellPanel().openOverlayBrowser();
    }

    private void jMenuItemExportHTMLActionPerformed (ActionEvent evt) {
        getWellPanel().exportChartHTML();
    }

    /**
     * Only stores OCCSOUND; playOccSounds reads the checkbox directly.
     */
    private void jCheckBoxMenuItemOccSoundActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "OCCSOUND", jCheckBoxMenuItemOccSound.isSelected() ? 1 : 0);
            sbdb.commit();
        } catch (SQLException sqe) {
            SbugsExceptionHandler.showStackError(sqe);
        }
    }

    /**
     * Writes the docked wells into a chosen project or well list. For example, with list A, B, C
     * and wells A and D open, it asks about B and C; Yes removes them and then adds D, leaving A
     * and D. No keeps B and C, Cancel stops, and identical sets stop with a message.
     */
    private void jMenuItemSaveAsProjectActionPerformed (ActionEvent evt) {
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false), "Save as Well List", JOptionPane.WARNING_MESSAGE);
            return;
        }
        final WellList wl;

        List<Well> wellListWells;
        try {
            DialogSelectProjectWellList d = new DialogSelectProjectWellList(this, sbdb, null, parent.getChartManager());
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            if (d.getSelection() == null)
                return;

            wl = d.getSelection();
            wellListWells = new LinkedList<>();
            Iterator<Well> iter = sbdb.getWellIterator(wl.getID());
            while (iter.hasNext())
                wellListWells.add(iter.next());
        } catch (SQLException | SBException e3) {
            SbugsExceptionHandler.showDialogStackError(e3, this);
            return;
        }

        LinkedList<Well> selectedWells = new LinkedList<>();
        for (JPanelWell o : getWellPanels()) {
            selectedWells.add(o.well);
        }

        // Comparison and the removal question apply only when the chosen list already has wells;
        // the set comparison ignores order and repeats.
        if (!wellListWells.isEmpty()) {
            //checking if lists are the same
            if (new HashSet<>(selectedWells).equals(new HashSet<>(wellListWells))) {
                JOptionPane.showMessageDialog(this, "The selected well list is the same as the open wells",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            List<Well> unopenWells = new ArrayList<>(wellListWells);
            unopenWells.removeAll(selectedWells);
            if (!unopenWells.isEmpty()) {
                String msg = "Project well list '" + wl.getName() + "' also contains wells: ";
                for (Well w : unopenWells)
                    msg += "\n" + w;
                msg += "\n\nDo you want to remove these wells from the project/well list?";
                int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
                if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                    return;
                } else if (opt == JOptionPane.YES_OPTION) {
                    try {
                        sbdb.removeWellsFromWellList(unopenWells, wl.getID());
                        sbdb.commit();
                    } catch (SBPermissionException | SQLException e1) {
                        SbugsExceptionHandler.showStackError(e1, this);
                        return;
                    }
                }
            }
        }

        try {
            // Only wells not already in the list are added; selectedWells is changed in place to
            // achieve this.
            selectedWells.removeAll(wellListWells);
            sbdb.addWellsToWellList(selectedWells, wl.getID());
            sbdb.commit();
            JOptionPane.showMessageDialog(this, "Well list '" + wl.getName() + "' updated.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SBPermissionException | SQLException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Only stores MULTICLICK; isMultiClick reads the radio selection directly.
     */
    private void jRadioButtonMenuItemContinuousClickActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "MULTICLICK", 1);
            sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    private void jRadioButtonMenuItemDoubleClickActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "MULTICLICK", 0);
            sbdb.commit();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    /**
     * Stores TOTEXRWCV and makes each docked well panel recompute its displayed totals.
     */
    private void jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "TOTEXRWCV", jCheckBoxMenuItemExcludeRwCvTotals.isSelected() ? 1 : 0);
            sbdb.commit();
            for (JPanelWell p : getWellPanels())
                p.updateTotExRwCv();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    /**
     * True when Rw/Cv entries are left out of displayed totals.
     */
    boolean getTotExRwCv () {
        return jCheckBoxMenuItemExcludeRwCvTotals.isSelected();
    }

    /**
     * Opens the scheme chart's template in the charts module. With several templated blocks the
     * last one is used, and with none nothing happens.
     */
    private void jButtonEditSchemeChartActionPerformed (ActionEvent evt) {
        BlockTemplate templ = null;

        Chart chart = ((JScrollPaneChartBase) jScrollPaneSchemeChart).getChart();
        if (chart == null)
            return;

        for (ChartBlockBase block : chart.getBlocks()) {
            if (block.getTemplate() != null) {
                templ = block.getTemplate();
            }
        }
        if (templ == null)
            return;

        parent.openCharts(templ);
    }

    /**
     * Edits picklist highlighting. The dialog starts from the current settings, or from off with
     * 10 samples and 20 taxa. A null percent flag means off: the settings are cleared, PKLHLGHT is
     * stored empty and the panel's highlighting is removed. Otherwise the new settings are encoded
     * and applied. A well tab must be open.
     */
    private void jMenuItemPicklistHighlightingActionPerformed (ActionEvent evt) {
        DialogPicklistHighlight d = new DialogPicklistHighlight(this, true);
        if (picklistHighlighting != null)
            d.setParams(picklistHighlighting.isPercent, picklistHighlighting.nSamples, picklistHighlighting.nTaxa);
        else
            d.setParams(null, 10, 20);
        d.setLocationRelativeTo(jMenuItemPicklistHighlighting);
        d.setVisible(true);
        if (d.isOK()) {
            try {
                Component cmp = jTabbedPaneWell.getSelectedComponent();
                JPanelWell pwell = (JPanelWell) cmp;
                if (d.isPercent == null) {
                    picklistHighlighting = null;
                    Lastval.putString(sbdb, "PKLHLGHT", "");
                    pwell.clearPicklistHighlighting();
                } else {
                    picklistHighlighting = new PicklistHighlighting();
                    picklistHighlighting.isPercent = d.isPercent;
                    picklistHighlighting.nSamples = d.nSamples;
                    picklistHighlighting.nTaxa = d.nTaxa;
                    Lastval.putString(sbdb, "PKLHLGHT", picklistHighlighting.encode());
                    pwell.setPicklistHighlighting(null);
                }
                // One commit covers both branches; a failure is shown and rolled back.
                sbdb.commit();
            } catch (SQLException sqle) {
                FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
                sbdb.doRollback();
            }
        }
    }

    private void jMenuItemChartExportSBGActionPerformed (ActionEvent evt) {
        getWellPanel().exportChartSBG();
    }

    /**
     * Opens the chosen well chart templates as tabs in every docked well panel. With more than one
     * well, chart properties are chosen once for all of them; with one well, null property strings
     * and scheme 0 are passed. A panel refusing a template sets the flag used for the closing
     * message.
     */
    private void jMenuItemOpenTemplateAllActionPerformed (ActionEvent evt) {
        DialogChartTemplates dialogChartTemplates = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(), BlockType.WELL, false, null);
        dialogChartTemplates.setLocationRelativeTo(this);
        dialogChartTemplates.setVisible(true);
        if (dialogChartTemplates.selection == null)
            return;

        //Only prompt to apply to multiple wells if multiple wells are selected
        String chartProp = null;
        String hdrProp = null;
        String keyProp = null;
        int schID = 0;
        if (getWellPanels().size() > 1) {
            ChartProperties cp = ChartPropertiesFactory.newInstance(sbdb);
            final DialogChartProperties dialog2 = new DialogChartProperties(this, true, cp, sbdb, null, false, true, true, true);
            dialog2.setLocationRelativeTo(this);
            dialog2.setVisible(true);
            if (!dialog2.isOK())
                return;
            chartProp = cp.getProperties();
            hdrProp = cp.getHeader();
            keyProp = cp.getKey();
            schID = cp.bgSchID;
        }

        boolean someWereIllegal = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            for (JPanelWell wellPanel : getWellPanels()) {
                for (ChartTemplateBase templ : dialogChartTemplates.selection) {
                    // |= keeps the flag true once any panel refuses a template.
                    someWereIllegal |= !wellPanel.addChartTemplateTab(templ, chartProp, hdrProp, keyProp, schID);
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        if (someWereIllegal)
            JOptionPane.showMessageDialog(this, "Some tabs were not added because the well was not a member of the template's project.", getTitle(), JOptionPane.WARNING_MESSAGE);
        else
            JOptionPane.showMessageDialog(this, "Tabs opened.", getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    private void jMenuItemSampleMergeActionPerformed (ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.mergeSamples();
    }

    private void jMenuItemSampleGenerateActionPerformed (ActionEvent evt) {
        getWellPanel().sampleGenerate();
    }

    private void jMenuItemTaxonReassignActionPerformed (ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        if (panel == null || !(panel instanceof JPanelWell)) {
            JOptionPane.showMessageDialog(this, "No well panel selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } else {
            panel.reassignTaxon();
        }
    }

    private void jMenuItemAnalysesWeightActionPerformed (ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.sampleWeight();
    }
    private JSplitPane jSplitPane1;

    private void jMenuItemAnlysesMergeActionPerformed(ActionEvent evt) {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.mergeAnalyses();
    }

    private void jMenuItemSampleMoveActionPerformed(ActionEvent evt) {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.moveAnalyses();
    }

    private void jMenuItemSampleCopyActionPerformed(ActionEvent evt) {
        getWellPanel().sampleCopy();
    }
    /**
     * Applies the option to every docked well panel, then saves it as a user preference rather
     * than a Lastval key.
     */
    private void jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(ActionEvent evt) {
        updateDisplayWellCuttingCorrections();
        new UserPrefsHelper(sbdb).setDisplayCuttingCorrections(
                jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
    }

    private void jRadioButtonMenuItemBiocomAbrGenusActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }

    private void jRadioButtonMenuItemBiocomFullNameActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }
    /**
     * Both biocom radio items call this. BIOCOMABR is stored as 1 for abbreviated genus and 0 for
     * full name, and the write is rolled back on failure.
     */
    private void updateBiocomAbrPref()
    {
        try
        {
            Lastval.putInt(sbdb,"BIOCOMABR", 
                    (jRadioButtonMenuItemBiocomAbrGenus.isSelected())?1:0);
            sbdb.commit();
        }
        catch(SQLException sqle)
        {
            SbugsExceptionHandler.showStackError(sqle);
            sbdb.doRollback();
        }
    }

    /**
     * A picklist tab re-sends its current selection to the analyses panels. Any other panel, such
     * as the scheme tab, triggers the one-time scheme chart setup while the guard is clear. The
     * picklist test comes first, so the JPanel branch covers only the remaining panels.
     */
    private void jTabbedPaneSchemesStateChanged(ChangeEvent evt) 
    {
        if(evt.getSource()!=null && evt.getSource() instanceof JTabbedPane)
        {
            JTabbedPane pane=(JTabbedPane) evt.getSource();
            if(pane.getSelectedComponent()!=null && pane.getSelectedComponent() instanceof JPanelPicklist)
            {
                JPanelPicklist picklist=(JPanelPicklist) pane.getSelectedComponent();
                picklist.notifyTaxonSelectionListeners();//make sure the current selection is reflected in any analyses panels
            }
            else if(pane.getSelectedComponent()!=null && pane.getSelectedComponent() instanceof JPanel)
            {
                if(!schemeChartInit)
                    initSchemeChart(false);
            }
        }
    }

    private void jMenuItemViewSelectInAllWellsActionPerformed(ActionEvent evt) {
        selectCurrentViewForAllWells();
    }

    /**
     * Warns that merging can be slow; only No or closing the dialog stops it.
     */
    private void jMenuItemSampleMergeAllActionPerformed(ActionEvent evt) 
    {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        String msg="This will compare all pairs of samples in section: "+panel.well.toString()+
                "\nand merge all single depth entries where possible with a sample with a top and base depth.\n"+
                "Warning: this can take a long time to run on a large list.\nContinue?";
        int opt=JOptionPane.showConfirmDialog(this, msg,getTitle(),JOptionPane.YES_NO_OPTION);
        if(opt==JOptionPane.NO_OPTION||opt==JOptionPane.CLOSED_OPTION)
            return;
        panel.mergeAllSamples();
    }

    /**
     * Stores DERIVECVRW, then each docked well panel recomputes its totals with the new flag.
     */
    private void jCheckBoxMenuItemAutoFlagCvRwActionPerformed(ActionEvent evt) 
    {
        try {
            deriveCvRw=jCheckBoxMenuItemAutoFlagCvRw.isSelected();
            Lastval.putInt(sbdb, "DERIVECVRW", deriveCvRw?1:0);
            sbdb.commit();
            for(JPanelWell wellPanel:getWellPanels())
                wellPanel.updateTotExRwCv();
        } catch (SQLException ex) {
            StackError.showStackError("SQL Error", ex);
            LOGGER.log(Level.WARNING,"SQL Error saving lastval ",ex);
        }
    }

    /**
     * Detaches the document preview of the selected docked well.
     */
    private void jMenuItemDetachPdfActionPerformed(ActionEvent evt) 
    {
        JPanelWell wellPanel=jTabbedPaneWell.getComponentAt(jTabbedPaneWell.getSelectedIndex());
        wellPanel.documentPreviewDetach();
    }

    /**
     * Stores OCCPOPUP; a failed save is logged and the in-memory choice is kept.
     */
    private void jCheckBoxMenuItemShowOccPopupActionPerformed(ActionEvent evt)
    {
        showOccPopup=jCheckBoxMenuItemShowOccPopup.isSelected();
        try {
            Lastval.putInt(sbdb, "OCCPOPUP",showOccPopup?1:0 );
            sbdb.commit();
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING,"SQL Error saving lastval ",ex);
        }
    }
    private void jRadioButtonMenuItemWellAltNamesActionPerformed(ActionEvent evt) 
    {
        setWellTabTitles(TabTitle.ALT);
    }
    /**
     * Acts only when the checkbox differs from the field, then applies the new value to the open
     * overlay frame, if there is one.
     */
    private void jCheckBoxMenuItemOverlayOnTopActionPerformed(ActionEvent evt) 
    {
        if(jCheckBoxMenuItemOverlayOnTop.getState()!=overlayWindowOnTop)
        {
            overlayWindowOnTop=jCheckBoxMenuItemOverlayOnTop.isSelected();
            if(parent.getFrameOverlay()!=null)
                parent.getFrameOverlay().setAlwaysOnTop(overlayWindowOnTop);
                
        }
    }

    /**
     * Shows the selected well in the wells module, creating that frame if needed, then restoring
     * it and adding the well to its selection.
     */
    private void jMenuItemOpenWellIInWellsActionPerformed(ActionEvent evt) {
        Well well=getWellPanel().getWell();
        FrameRensaza parent=getParent();
        if(parent.getWellsFrame()==null)
            parent.createWellsFrame();
        else
            parent.getWellsFrame().setVisible(true);
        List<Well> list=new ArrayList<>();
        list.add(well);
        parent.getWellsFrame().restoreFrame();
        parent.getWellsFrame().addWellSelection(list);
    }

    private void jRadioButtonMenuItemNameGlobalActionPerformed(ActionEvent evt) {
        setWellTabTitles(TabTitle.GLOBAL);
    }
    /**
     * Copies the selected well panel's current view to every other docked well panel.
     */
    private void selectCurrentViewForAllWells()
    {
        JPanelWell wellPanel=jTabbedPaneWell.getComponentAt(jTabbedPaneWell.getSelectedIndex());
        TabView currentView=wellPanel.getCurrentView();
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            JPanelWell p=jTabbedPaneWell.getComponentAt(i);
            if(p!=wellPanel)
                p.applyView(currentView);
        }
    }
    /**
     * Apply the cutting corrections display option to all well panels
     */
    private void updateDisplayWellCuttingCorrections()
    {
        // Only docked panels are updated; detached panels keep their setting.
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            Component c=jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel=(JPanelWell) c;
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
    }

    
    /**
     * Add a new tab with a picklist export panel to this frame
     * @param tabTitle String title of the new tab
     * @param groupID int ID of existing picklist (0 for an new picklist)
     */
    private void addPicklist(String tabTitle,int groupID)
    {
        if(tabTitle==null)
            tabTitle="Picklist";
        // The new picklist registers the analyses models of both docked and detached wells, so it
        // reaches every open well.
        JPanelPicklist picklist=new JPanelPicklist(this,sbdb);
        picklist.setControls(isCMF(),isNumeric());
        for(JPanelWell wellPanel:getWellPanels())
            picklist.addTaxonChangedListener(wellPanel.tableModelAnalyses);
        for(FrameWellDetached frame:wellFrames)
            picklist.addTaxonChangedListener(frame.getPanel().tableModelAnalyses);
        // A positive group ID loads that group's taxa and ties the picklist to the group. Errors
        // are shown, and the picklist is still added without them.
        if(groupID>0)
        {
            try
            {
                TxGroup group=sbdb.getTxGroup(groupID);
                if(group!=null)
                {
                    picklist.setTaxa(sbdb.getTxGroupTaxa(group));
                    picklist.setGroup(group);
                }
            }
            catch(Exception e)
            {
                StackError.showStackError("Error setting group for picklist", e);
            }
        }
        jTabbedPaneSchemes.addTab(tabTitle, 
                IconFactory.getPrefIcon("FrameSamples_PicklistTab"),picklist);
        // Selecting the new tab fires the scheme-area change listener, which makes the picklist
        // notify its listeners.
        jTabbedPaneSchemes.setSelectedComponent(picklist);
        // Appended after the tab exists, keeping picklists in the same order as the picklist tabs.
        picklists.add(picklist);
    }
    private void setWellTabTitles(TabTitle tabTitle)
    {
        // Returns early when unchanged. Otherwise the static preference changes for every well
        // panel, docked tabs are retitled, and TABTITLES stores the ID, for example 1 for CODE.
        if(tabTitle==JPanelWell.tabTitlePref)
            return;//nothing to do
        JPanelWell.tabTitlePref=tabTitle;
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            Component c=jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel=(JPanelWell) c;
            jTabbedPaneWell.setTitleAt(i,wellPanel.getTabTitle());
        }
        try {
            Lastval.putInt(sbdb, "TABTITLES", tabTitle.getID());
            sbdb.commit();
        } catch (SQLException e) {
            //failure to save the preference is ignored
        }
    }

    /**
     * Set logging mode for all FrameWellPanels
     * @param logging boolean
     */
    void setLogging(boolean logging)
    {
        // Docked panels switch mode and redraw their occurrence tables; detached panels are not
        // included.
        for(JPanelWell wellPanel: getWellPanels())
        {
            wellPanel.tableModelOcc.setLogging(logging,wellPanel.getOccTable());
            wellPanel.tableModelOcc.fireTableDataChanged();
        }
        try
        {
            Lastval.putInt(sbdb,"LOGMODE",logging?1:0);
            sbdb.commit();
        }
        catch(SQLException ex)
        {
            LOGGER.log(Level.WARNING, "Error from FrameSamples.setLogging lastval: ", ex);
        }
    }
    /**
     * Set the LoggingSheet preferences, stored in the lastval table under the key LOGSHTPREF
     * @param logSheets List of LoggingSheets to apply the preferences to
     */
    private void decodeLogSheetPrefs(List<LoggingSheet> logSheets)
    {
        System.out.println("Decoding Logging sheet properties...");
        String params;
        try
        {
            params=Lastval.getString(sbdb,"LOGSHTPREF");
        }
        catch(SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        if(params.isEmpty())
        {
            System.out.println("No LoggingSheet parameters to decode");
            return;
        }
        // These defaults apply to any field missing from a LOGSHTPREF value shorter than ten
        // fields.
        boolean wellCode=false;
        boolean images=false;
        boolean comments=true;
        boolean italics=true;
        boolean smallFont=true;
        boolean useCodes=false;
        boolean bsComments=false;
        boolean semiQuant=false;
        boolean specType=true;
        int sort=3;
        try
        {
            // Fields are read by position: 0 useCodes, 1 smallFont, 2 comments, 3 images, 4
            // wellCode, 5 italics, 6 the sort number, 7 bsComments, 8 semiQuant, 9 specType. Flags
            // are true only for '1', and extra fields are ignored. For example, '1|0|1|0|0|1|2'
            // sets useCodes, comments and italics, sets sort to 2, and leaves the last three at
            // their defaults.
            String[] s=params.split("\\|");
            for(int i=0;i<s.length;i++)
            {
                switch(i)
                {
                    case 0:
                        useCodes=(Integer.parseInt(s[i])==1);
                        break;
                    case 1:
                        smallFont=(Integer.parseInt(s[i])==1);
                        break;
                    case 2:
                        comments=(Integer.parseInt(s[i])==1);
                        break;
                    case 3:
                        images=(Integer.parseInt(s[i])==1);
                        break;
                    case 4:
                        wellCode=(Integer.parseInt(s[i])==1);
                        break;
                    case 5:
                        italics=(Integer.parseInt(s[i])==1);
                        break;
                    case 6:
                        sort=Integer.parseInt(s[i]);
                        break;
                    case 7:
                        bsComments=(Integer.parseInt(s[i])==1);
                        break;
                    case 8:
                        semiQuant=(Integer.parseInt(s[i])==1);
                        break;
                    case 9:
                        specType=(Integer.parseInt(s[i])==1);
                        break;
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            // A bad number stops parsing at that field; earlier fields keep their parsed values
            // and later ones keep their defaults.
            nfe.printStackTrace();
        }
        // setProperties takes the values in a different order from the stored one, starting with
        // wellCode.
        for(LoggingSheet logSheet:logSheets)
            logSheet.setProperties(wellCode,comments,images,italics,smallFont,useCodes,sort,bsComments,
                    semiQuant,specType);
    }
    /**
     * Saves the session to SMPSESSION as 'picklists|wells|window|selected well', for example
     * 'Picklist 0,Core taxa 12,|101,102,|1200 800,0.815|102'. Each docked well's tab view is
     * stored under SMPSS followed by its well ID. restoreSession reads the same layout.
     */
    private void encodeSession()
    {
        String pLists="";
        for(int i=0;i<jTabbedPaneSchemes.getComponentCount();i++)
        {
            Component c=jTabbedPaneSchemes.getComponent(i);
            if(c instanceof JPanelPicklist)
            {
                JPanelPicklist picklist=(JPanelPicklist) c;
                // Commas in titles become spaces because commas separate entries, and an unsaved
                // picklist records group 0.
                pLists+=jTabbedPaneSchemes.getTitleAt(i).replace(","," ")+" "+
                        ((!picklist.isUnsaved())?picklist.getGroupID():0)+",";
            }
        }
        String wells="";
        List<String> wellTabViews=new LinkedList<>();
        for(JPanelWell wellPanel:getWellPanels())
        {
            wells+=wellPanel.getWell().getWellID()+",";
            wellTabViews.add(wellPanel.getWell().getWellID()+"|"+wellPanel.getCurrentView().encode());
            // Stops adding wells once the string passes 200 characters; the well that crosses the
            // limit is still included.
            if(wells.length()>200)
                break;
        }
        String gui="";
        // A maximised frame stores '1'; otherwise width and height are stored, separated by a
        // space.
        if(getExtendedState()==Frame.MAXIMIZED_BOTH)
            gui+="1";
        else
        {
            Dimension size=getSize();
            gui+=size.width+" "+size.height;
        }

        // The divider is stored as a fraction: location 800, divider size 15 and width 1000 give
        // (800+15)/1000 = 0.815, passed through SB.round with 3 as its precision argument.
        gui+=","+SB.round(((double)jSplitPane1.getDividerLocation()+jSplitPane1.getDividerSize())/jSplitPane1.getWidth(),3);
        String wellTab="";
        JPanelWell selectedWellPanel=getWellPanel();
        if(selectedWellPanel!=null)            
            wellTab+=selectedWellPanel.getWell().getWellID();
        
        String params=pLists+"|"+wells+"|"+gui+"|"+wellTab;
        try
        {
            Lastval.putString(sbdb,"SMPSESSION", params);
            // Old per-well views are deleted before the current ones are written.
            Lastval.deleteLike(sbdb,"SMPSS");//delete all existing well entries
            for(String tabView:wellTabViews)
            {
                String[] s=tabView.split("\\|");
                Lastval.putString(sbdb,"SMPSS"+s[0], s[1]);
            }
            sbdb.commit();
        }
        catch(SQLException sql)
        {
           SbugsExceptionHandler.showStackError(sql);
        }
    }
    /**
     *
     * @return true if the session was restored without error
     */
    private boolean restoreSession()
    {
        String params="";
        boolean connected = true;
        // A failed read shows the error, and the handler's boolean result decides whether to try
        // again. Giving up leaves params empty, so the method returns false.
        while (connected) {
            try {
                params = Lastval.getString(sbdb, "SMPSESSION");
                break;
            } catch (SQLException ex) {
                connected = SbugsExceptionHandler.showStackError("Error restoring session", ex);
            }
        }
        if(params.isEmpty())
            return false;
        try
        {
            // The fields follow encodeSession. String.split drops trailing empty strings, so a
            // session saved with no selected well has only three fields and the last step is
            // skipped.
            String[] tok=params.split("\\|");
            if(tok.length>0)
            {
                String pLists=tok[0];//list of picklist tabs, comma delimited
                StringTokenizer pListsTok=new StringTokenizer(pLists,",");
                while(pListsTok.hasMoreTokens())
                {
                    // Each entry is a run of words separated by spaces, the last word being the
                    // group ID: 'Core taxa 12' gives title 'Core taxa' and group 12. A one-word
                    // entry gets title 'Picklist' and group 0, and a non-numeric last word skips
                    // the entry.
                    String[] s=pListsTok.nextToken().split(" ");
                    String title="";
                    int groupID=0;
                    if(s.length>1)
                    {
                        for(int i=0;i<s.length-1;i++)
                        {
                            title+=s[i]+" ";
                        }
                        try
                        {
                            groupID=Integer.parseInt(s[s.length-1]);
                        }
                        catch(NumberFormatException nfe)
                        {
                            LOGGER.log(Level.CONFIG,"Error parsing group ID: "+s[s.length-1]);
                            continue;
                        }
                    }
                    title=title.trim();
                    addPicklist(title.isEmpty()?"Picklist":title,groupID);
                }
                
            }
            if(tok.length>1)
            {
                String wells=tok[1];
                if(!wells.isEmpty())//only restore wells if this section was saved
                {
                    StringTokenizer wellsTok=new StringTokenizer(wells,",");
                    while(wellsTok.hasMoreTokens())
                    {
                        try
                        {
                            // Wells are added with addNewWellPanel directly. A well that no longer
                            // exists is reported and skipped.
                            Well well=sbdb.getWell(Integer.parseInt(wellsTok.nextToken()));
                            addNewWellPanel(well);
                        }
                        catch(WellHeader.MissingWellException e)
                        {
                            System.out.println("WARNING: "+e.getMessage());
                        }
                    }
                }
            }
            if(tok.length>2)
            {
                StringTokenizer GUITok=new StringTokenizer(tok[2],",");
                if(GUITok.hasMoreTokens())
                {
                    String size=GUITok.nextToken();
                    // '1' restores a maximised frame; otherwise 'width height' sets the size. A
                    // missing number throws NoSuchElementException, which is treated as a
                    // malformed session.
                    if(size.equals("1"))
                        setExtendedState(Frame.MAXIMIZED_BOTH);
                    else
                    {
                        StringTokenizer sizeTok=new StringTokenizer(size);
                        int width=Integer.parseInt(sizeTok.nextToken());
                        int height=Integer.parseInt(sizeTok.nextToken());
                        setSize(width,height);
                    }
                }
                if(GUITok.hasMoreTokens())//divider location
                {
                    final double dividerLocation =Double.parseDouble(GUITok.nextToken());
                    // The proportional divider location is applied later on the event queue, once
                    // the frame has been laid out and has a width to take the fraction of.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            jSplitPane1.setDividerLocation(dividerLocation);
                            jSplitPane1.revalidate();
                        }
                    });
                }

            }
            if(tok.length>3)
            {
                String wellIDString=tok[3];
                // Selects the saved well tab and applies each docked well's saved view, trying the
                // key SMPSS<id> first and then SMPSS-<id>.
                int selectedWellID=Integer.parseInt(wellIDString);
                for(JPanelWell wellPanel:getWellPanels())
                {
                    if(wellPanel.getWell().getWellID()==selectedWellID)
                        setSelectedWellTab(wellPanel);
                    String key="SMPSS"+wellPanel.getWell().getWellID();
                    String tabViewString=Lastval.getString(sbdb,key);
                    if(tabViewString.isEmpty()) //try the alternative form of the lastval key
                    {
                        key="SMPSS-"+wellPanel.getWell().getWellID();
                        tabViewString=Lastval.getString(sbdb,key);
                    }
                    if(!tabViewString.isEmpty())
                    {
                        TabView view=TabView.createDecodedTabView(tabViewString);
                        // A view string that cannot be decoded yields null and is ignored.
                        if(view!=null)
                            wellPanel.applyView(view);
                    }
                }
            }
            // Cutting corrections are applied here because the panels added above through
            // addNewWellPanel did not get the setting.
            updateDisplayWellCuttingCorrections();
            return true;
        }
        catch(NoSuchElementException nse)
        {
            //malformed saved session
            nse.printStackTrace();
            return false;
        }
        catch(SBException sbe)
        {
            StackError.showStackError("Error restoring session", sbe);
        }
        catch(SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error restoring session", sql,sbdb);
        }
        catch(RuntimeException re)
        {
            StackError.showStackError("", re);
        }
        return false;
    }

    /**
     * Passes the selected well and its interpretation ID, or null when it has none; with no well
     * tab open, nothing happens.
     */
    private void setSchemeChartVersion() {
        if (getWellPanel() != null) {
            Integer interpID = getWellPanel().getInterp() != null
                    ? Integer.valueOf(getWellPanel().getInterp().getHeader().getInterpID()) : null;
            setSchemeChartVersion(getWellPanel().well, interpID);
        }
    }
    /**
     *
     * @param well
     * @param interpID interpretation to show, or null to keep the block's current one
     */
    void setSchemeChartVersion(Well well, Integer interpID) {
        LOGGER.log(Level.CONFIG, "Setting scheme chart version: {0} / {1}", new Object[]{well, interpID});
        // An interpretation ID the well cannot load is dropped to null, so the block keeps its
        // current interpretation.
        try {
            if (interpID != null) {
                well.getInterp(interpID);
            }
        } catch (SBException e) {
            interpID = null;
            LOGGER.log(Level.CONFIG, "Version deleted? Resetting scheme chart: {0} / {1}", new Object[]{well, interpID});
        }
        // Only a chart whose single block is a SchemeBlock is updated; it gets the well and, when
        // known, the interpretation.
        ChartBlockBase block = schemeChartJPanel.chart.getBlockSingle();
        if (block != null && block instanceof SchemeBlock) {
            SchemeBlock sBlock = (SchemeBlock) block;
            try {
                sBlock.setWell(well);
                if (interpID != null) {
                    sBlock.setInterpID(interpID);
                } 
            } catch (SQLException | SBException e) {
                SbugsExceptionHandler.showStackError(e, this);
            }
        }
    }

    /**
     * Passes a version header chosen in one well panel to every other docked panel; errors
     * propagate to the caller.
     */
    void setTabVersion(JPanelWell sender, model3.InterpHdr header) throws SQLException, SBException {
        for (Component c : jTabbedPaneWell.getComponents()) {
            if (c != sender) {
                ((rensaza.JPanelWell) c).setVersion(header);
            }
        }
    }

    //determine which frame holds the given charts panel
    JFrame getParentFrame(rensaza.JPanelCharts jPanelCharts) {
        // Detached chart frames are checked by panel, then detached well frames by the charts
        // panel's parent. Otherwise the panel is docked in this frame, which is returned.
        for (FrameWellChartsDetached frameChart : chartsFrames) {
            if (frameChart.getPanel() == jPanelCharts) {
                return frameChart;
            }
        }
        for (FrameWellDetached frameWell : wellFrames) {
            if (frameWell.getPanel() == jPanelCharts.parentPanel) {
                return frameWell;
            }
        }
        return this;
    }

    //<editor-fold defaultstate="collapsed" desc="soundClips">
    private class SbugsLineListener implements LineListener {

        @Override
        public void update(LineEvent event) {
            if (event.getType() == LineEvent.Type.START) {
                while (soundClip.isRunning()) {
                }
                soundClip.loop(0);
            }
        }
    }
    /**
     * Tells callers whether confirmation sounds are enabled.
     */
    boolean playOccSounds() {
        return jCheckBoxMenuItemOccSound.isSelected();
    }
    private AudioInputStream audioStream = null;

    /**
     * Loads the bundled sound once into a Clip and reuses it. Each call moves to frame position 1,
     * and loop(0) plays the clip once. Errors are printed, and no sound plays.
     */
    void playOccSound() {
        try {
            if (soundClip == null) {
                InputStream audioInputStream = getClass().getResourceAsStream("/resources/wav/Swat.wav");
                InputStream bufferedIn = new BufferedInputStream(audioInputStream);
                audioStream = AudioSystem.getAudioInputStream(bufferedIn);
                soundClip = AudioSystem.getClip();
                soundClip.open(audioStream);
            }
            soundClip.setFramePosition(1);
            soundClip.loop(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//</editor-fold>

    private DialogLithPalette lithPalette;

    /**
     * Opens the lithology palette for the selected chart panel. A lithology panel with scale
     * intervals switched on is refused with a message naming the property to turn off. The
     * modeless palette is created once and then reused, placed next to the calling panel.
     */
    void showLithPalette(rensaza.JPanelCharts origin) {
        ChartPanel panel  = origin.getSelectedPanel();
        if (panel == null) 
            return;
        if (panel instanceof PanelIntLith
                && ((PanelIntLith)panel).getProperties().isScaleIntervals()) {
            JOptionPane.showMessageDialog(this, "For editing lithology intervals, switch off the panel option: "
                            + ((PanelIntLith)panel).getProperties().getScaleIntervalsPropertyName());
            return;
        }
        if (lithPalette == null) {
            try {
                lithPalette = new DialogLithPalette(this, false, sbdb);
                lithPalette.setLocationRelativeTo(origin);
                lithPalette.setVisible(true);
            } catch (SQLException | SBException ex) {
                SbugsExceptionHandler.showStackError(ex);
            }
        } else {
            lithPalette.setLocationRelativeTo(origin);
            lithPalette.setVisible(true);
        }
    }

    /**
     * Null unless the palette exists and is visible, so callers act only on a palette the user can
     * see.
     */
    DialogLithPalette getLithPalette() {
        return (lithPalette != null && lithPalette.isVisible()) ? lithPalette : null;
    }

    /**
     * Removes a template tab from every panel for this well ID, whether docked or detached.
     */
    void removeChartTemplateTab(ChartTemplateBase templ, int wellID) {
        for (rensaza.JPanelWell wellPanel : this.getWellPanels()) {
            if (wellPanel.getWell().getWellID() == wellID) {
                wellPanel.removeTab(templ);
            }
        }
        for (FrameWellDetached detached : wellFrames) {
            if (detached.getPanel().getWell().getWellID() == wellID) {
                detached.getPanel().removeTab(templ);
            }
        }
    }

    /**
     * Called before all well tabs are closed, so picklists stop notifying panels that are going
     * away.
     */
    private void removeAllPicklistListeners() {
        for (JPanelPicklist picklist : getPicklists()) {
            picklist.removeAllTaxonSelectionListeners();
        }
    }

    /**
     * Unregisters one listener from every picklist.
     */
    private void removeTaxonSelectionListener(ITaxonSelectionChangedListener listener) {
        for (JPanelPicklist picklist : getPicklists()) {
            picklist.removeTaxonSelectionListener(listener);
        }
    }

    /**
     * Registers the panel's analyses model with every existing picklist.
     */
    private void addNewPanelAsListenerToPicklists(JPanelWell panel) {
        for (rensaza.JPanelPicklist picklist : getPicklists()) {
            picklist.addTaxonChangedListener(panel.tableModelAnalyses);
        }
    }

    /**
     * Creates and docks a panel without checking for duplicates; addWellTab checks first, while
     * init and restoreSession call this directly. Listeners are registered before the tab is
     * inserted with the current counting mode.
     */
    private JPanelWell addNewWellPanel(Well well) throws SQLException, SBException {
        JPanelWell wellPanel = new rensaza.JPanelWell(this, sbdb, well);
        addNewPanelAsListenerToPicklists(wellPanel);
        jTabbedPaneWell.insertTab(wellPanel, jRadioButtonMenuItemLogging.isSelected());
        return wellPanel;
    }
    private JMenuItem jMenuItemTaxonReassign;
    private JMenuItem jMenuItemViewFilteredOccs;
    private JMenuItem jMenuItemViewSelectInAllWells;
    private JMenu jMenuMultiClick;
    private JMenu jMenuOccurrences;
    private JMenu jMenuOverlay;
    private JMenu jMenuPicklist;
    private JMenu jMenuPicklistView;
    private JMenu jMenuPrint;
    private JMenu jMenuSample;
    private JMenu jMenuView;
    private JRadioButtonMenuItem jRadioButtonMenuItemBrowsing;
    private JRadioButtonMenuItem jRadioButtonMenuItemDoubleClick;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator10;
    private JPopupMenu.Separator jSeparator11;
    private JPopupMenu.Separator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator16;
    private JPopupMenu.Separator jSeparator17;
    private JPopupMenu.Separator jSeparator18;
    private JToolBar.Separator jSeparator19;
    private JPopupMenu.Separator jSeparator2;
    private JToolBar.Separator jSeparator20;
    private JPopupMenu.Separator jSeparator21;
    private JPopupMenu.Separator jSeparator22;
    private JPopupMenu.Separator jSeparator23;
    private JPopupMenu.Separator jSeparator24;
    private JPopupMenu.Separator jSeparator25;
    private JPopupMenu.Separator jSeparator26;
    private JPopupMenu.Separator jSeparator27;
    private JPopupMenu.Separator jSeparator28;
    private JPopupMenu.Separator jSeparator29;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator30;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;


}
