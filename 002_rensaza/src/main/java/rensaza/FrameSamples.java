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

public class FrameSamples extends SBFrame {


    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;

    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;

    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemOverlayOnTop;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemShowOccPopup;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemBiocomFullName;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemContinuousClick;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemLogging;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemNameGlobal;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemPickHoriz;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemPickVert;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemQuant;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemSemiQuant;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellAltNames;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellCodes;
    private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemWellNames;
    private javax.swing.JScrollPane jScrollPaneSchemeChart;
    private javax.swing.JTabbedPane jTabbedPaneSchemes;
    private javax.swing.JToolBar jToolBarSchemeChart;

    final SBdb sbdb;
    final FrameRensaza parent;
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    static final int PICKLIST_LIMIT = 10;
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    DialogTaxonCodeInput dialogTaxonCodeInput = null;
    private JTabbedPaneWell jTabbedPaneWell;
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");
    boolean overlayWindowOnTop = false;
    private final ChartTextSearchController chartTextSearchController;

    private static final String SCH_BLK_LOC_FIELD = "SAMP";

    public enum TabTitle {
        NAME("Well name", 0), CODE("Well code", 1), ALT("Alternate name", 2), GLOBAL("Use Control Panel option", 3);

        @Override
        public String toString() {
            return description;
        }

        public int getID() {
            return ID;
        }

        /**
         * Unknown IDs map to NAME, so a missing or out-of-range TABTITLES value falls back to
         * showing well names.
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

        TabTitle(String description, int ID) {
            this.description = description;
            this.ID = ID;
        }
    }

    private final static String[] FRAME_ICONS = {"48Samples.png", "32Samples.png", "24Samples.png", "16Samples.png"};


    private boolean restrictPicklistToSelectedSamples;


    boolean deriveCvRw = false;

    boolean showOccPopup = false;

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(FrameSamples.class.getName());

    boolean schemeChartInit = true;

    class PicklistHighlighting {

        boolean isPercent;
        int nSamples;

        /**
         * The value is expected to be "isPercent|nSamples|nTaxa", for example "true|5|20". With
         * fewer than three fields the fields keep their defaults (false, 0, 0). A field that is
         * not a number makes Integer.parseInt throw NumberFormatException.
         */
        void decode(final String value) {
            final String[] fromChartPreferencesFile = value.split("\\|");
            if (fromChartPreferencesFile.length >= 3) {
                isPercent = Boolean.parseBoolean(fromChartPreferencesFile[0]);
                nSamples = Integer.parseInt(fromChartPreferencesFile[1]);
                nTaxa = Integer.parseInt(fromChartPreferencesFile[2]);
            }
        }

        int nTaxa;


        /**
         * Produces the same pipe-separated form that decode reads, so encode followed by decode
         * gives back the same three values.
         */
        String encode() {
            return Boolean.toString(isPercent) + '|' + nSamples + '|' + nTaxa;
        }
    }

    PicklistHighlighting picklistHighlighting = null;


    public FrameSamples(final FrameRensaza parent, final SBdb sbdb, final Well well, boolean restore) throws SQLException, SBException {
        this.parent = parent;
        this.sbdb = sbdb;
        chartTextSearchController = new ChartTextSearchController(this);
        initComponents();
        init(well, restore);
    }


    @Override
    public FrameRensaza getParent() {
        return parent;
    }


    JPanelPicklist getSelectedPicklist() {
        Component x = jTabbedPaneSchemes.getSelectedComponent();
        if (x instanceof JPanelPicklist) {
            return (JPanelPicklist) x;
        }
        return null;
    }


    /**
     * Picks which picklist to use, in this order: the explicit argument, then the selected tab,
     * then the only picklist if exactly one exists. When several exist and none is selected, it
     * returns null.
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


    List<JPanelPicklist> getPicklists() {
        return picklists;
    }

    /**
     * Removes the window from the detached list before re-inserting its panel as a tab. This keeps
     * addWellTab from finding the same panel in both places.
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
     * Returns the panel for this well if one already exists, either as a tab or in a detached
     * window, so a well is never opened twice. Wells are matched by well ID. Every tab component
     * is cast to JPanelWell, so the tabbed pane must hold only well panels.
     */
    JPanelWell addWellTab(final Well well) throws SQLException, SBException {
        boolean found = false;
        JPanelWell wellPanel = null;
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
     * Updates the title wherever the well is shown. This can be its tab, or else its detached
     * window. It also updates the first detached charts window that belongs to the same well.
     */
    void setWellTabTitle(final Well x) {
        boolean set = false;
        for (int i = 0; i < jTabbedPaneWell.getComponents().length; i++) {
            final JPanelWell wellPanel = jTabbedPaneWell.getComponentAt(i);
            if (wellPanel.well.getWellID() == x.getWellID()) {
                set = true;
                String tabTitleStrg = "";
                // The title source follows the shared JPanelWell.tabTitlePref setting. It is not
                // held per frame.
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
        if (!set) {
            for (FrameWellDetached wellFrame : wellFrames) {
                if (wellFrame.getPanel().well.getWellID() == x.getWellID()) {
                    wellFrame.setTitle();
                    break;
                }
            }
        }
        for (FrameWellChartsDetached rockFrame : chartsFrames) {
            if (rockFrame.getPanel() != null && rockFrame.getPanel().parentPanel.well.getWellID() == x.getWellID()) {
                rockFrame.setTitle();
                break;
            }
        }
    }

    /**
     * Uses the occurrences table's sample detail first, and then the well panel's own sample
     * detail. Returns null when there is no well panel or when the analyst header's scheme ID has
     * no matching scheme.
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

    CompositeStandard getCompositeStandard() {
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getCompositeStandard();
        }
        return null;
    }

    IGDScheme getIGDScheme() {
        if (schemeChartJPanel.chart != null && schemeChartJPanel.chart.getSchemeBlock() != null) {
            return schemeChartJPanel.chart.getSchemeBlock().getScheme();
        }
        return null;
    }

    private int picklistTotaliser = 0;

    boolean isNumeric() {
        return jRadioButtonMenuItemQuant.isSelected();
    }

    boolean getLogging() {
        return jRadioButtonMenuItemLogging.isSelected();
    }

    boolean isCMF() {
        return jCheckBoxMenuItemGrainSize.isSelected();
    }

    boolean isMultiClick() {
        return jRadioButtonMenuItemContinuousClick.isSelected();
    }

    int getPicklistTotaliser() {
        return picklistTotaliser;
    }

    TableModelOccurrences getTableModelOcc() {
        if (getWellPanel() != null) {
            return getWellPanel().tableModelOcc;
        }
        return null;
    }

    boolean occurrencesTabSelected() {
        return getWellPanel().occurrencesTabSelected();
    }


    /**
     * Returns null unless the analyses tab is showing. This method, occurrencesTabSelected, and
     * getSelectedSmpdtls all dereference getWellPanel() directly, so they need a well panel to
     * exist.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        if (!getWellPanel().analysesTabSelected()) {
            return null;
        }
        return getWellPanel().getSelectedSmpdtls();
    }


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

        @Override
        public String doInBackground() {
            loadSchemeBlock(blockID, wellID, wellListID, interpID, bProp, cProp);
            return "Done";
        }

        @Override
        public void done() {
            // get() rethrows any exception that escaped doInBackground as an ExecutionException.
            // The finally block resets the wait cursor even when an error is shown.
            try {
                get();
            } catch (ExecutionException | InterruptedException e) {
                SbugsExceptionHandler.showStackError(e);
                return;
            } finally {
                frame.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Runs on the SwingWorker background thread, not the event dispatch thread. Any SQLException,
     * SBException or runtime failure is reported through SbugsExceptionHandler here and not
     * rethrown, so done() sees a normal result for these.
     */
    private void loadSchemeBlock(final int blockID, final int wellID, final int wellListID, final int interpID, final String blockPropStrg, final String chartPropStrg) {
        try {
            final BlockTemplate templ = parent.getChartManager().getBlockTemplate(blockID);
            if (templ != null) {
                // Only blocks whose template is found are added. A missing template leaves the
                // chart unchanged and gives no message.
                final ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(templ.getID(), wellID, wellListID, interpID, blockPropStrg, null);
                schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
                // The chart properties are applied after the block is added. The chart version and
                // tab title are then set from the updated chart, before the view is refreshed.
                schemeChartJPanel.chart.setProperties(new ChartProperties(chartPropStrg, 0));
                setSchemeChartVersion();
                ((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
                setSchemeTabTitle();
            }
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }

    private void init(final Well well, final boolean restore) throws SQLException, SBException {
        setTitle("Samples & Interpretations - StrataBugs");
        setMultiResIconImage("frameSamples.svg");
        SB.centreWindow(this);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(new UserPrefsHelper(sbdb).getDisplayCuttingCorrections());
        jTabbedPaneWell.setPreRemoveHook(this::beforeCloseTab);
        jTabbedPaneWell.addCloseAndCloseOtherContextMenu();
        if (well != null) {
            final JPanelWell wellPanel = addNewWellPanel(well);
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
        // The flag is cleared before initSchemeChart runs. Code that checks schemeChartInit then
        // sees the frame as past its initial construction phase.
        schemeChartInit = false;
        if (restore) {
            initSchemeChart(restore);
        }
        jToolBarSchemeChart.setFloatable(false);

        // Lastval values are read as "greater than zero means on". A stored 0, or a negative
        // value, leaves the quantitative mode selected.
        final boolean isSemiQuant = Lastval.getInt(sbdb, "SEMIQUANT") > 0;
        jRadioButtonMenuItemQuant.setSelected(!isSemiQuant);
        jRadioButtonMenuItemSemiQuant.setSelected(isSemiQuant);

        final boolean occSound = Lastval.getInt(sbdb, "OCCSOUND") > 0;
        jCheckBoxMenuItemOccSound.setSelected(occSound);

        // A positive PICKTOTAL sets a count limit and shows it in the menu text. Zero or less
        // leaves the totaliser off, with a limit of 0.
        final int total = Lastval.getInt(sbdb, "PICKTOTAL");
        if (total > 0) {
            picklistTotaliser = total;
            jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + total);
            jCheckBoxMenuItemTotaliser.setSelected(true);
        }

        jCheckBoxMenuItemPickAuthor.setSelected(Taxon.includeAuthorInString);
        jCheckBoxMenuItemPickCat.setSelected(Taxon.includeCategoryInString);
        jCheckBoxMenuItemPickCode.setSelected(Taxon.includeAlphaInString);

        // PICKCOL 1 selects horizontal layout and any larger value selects vertical. Zero or less
        // leaves the menu default in place.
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
            addPicklist(null, 0);
        }

        jRadioButtonMenuItemBiocomFullName.setSelected(true);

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

        // Only a stored value of exactly 1 turns the popup on. The lookup passes 0 as the
        // fallback.
        showOccPopup = Lastval.getInt(sbdb, "OCCPOPUP", 0) == 1;
        if (showOccPopup) {
            jCheckBoxMenuItemShowOccPopup.setSelected(showOccPopup);
        }

        final int logMode = Lastval.getInt(sbdb, "LOGMODE");
        if (logMode > 0) {
            jRadioButtonMenuItemLogging.setSelected(true);
            // Calls the menu action handler directly so that logging mode is applied as if the
            // user had chosen it. The null event argument must be tolerated by that handler.
            jRadioButtonMenuItemLoggingActionPerformed(null);
        }

        // The string's emptiness is checked without a null check, so Lastval.getString must return
        // a non-null value here.
        final String s = Lastval.getString(sbdb, "PKLHLGHT");
        if (!s.isEmpty()) {
            picklistHighlighting = new PicklistHighlighting();
            picklistHighlighting.decode(s);
        }

        final int biocomAbr = Lastval.getInt(sbdb, "BIOCOMABR");
        if (biocomAbr > 0) {
            jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        }

        // Only a stored value of exactly 1 enables automatic CV/RW flagging.
        deriveCvRw = Lastval.getInt(sbdb, "DERIVECVRW") == 1;
        jCheckBoxMenuItemAutoFlagCvRw.setSelected(deriveCvRw);

        initHiResIcons();
        initSynonymyMenu();
        jCheckBoxMenuItemOverlayOnTop.setSelected(overlayWindowOnTop);
        setCursor(Cursor.getDefaultCursor());
    }


}
