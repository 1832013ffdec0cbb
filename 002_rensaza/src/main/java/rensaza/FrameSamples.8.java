package rensaza;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartTemplateBase;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelIntLith;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import util.SBException;

public class FrameSamples extends SBFrame {

    /**
     * Takes the interpretation id from the current well panel's interp, or null when it has none,
     * so the scheme block keeps whatever it was showing. Does nothing when no well panel is
     * present.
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
        try {
            // Checks that the interpretation still exists for this well. If the lookup throws, the
            // id is cleared so the block keeps its current interpretation instead of failing.
            if (interpID != null) {
                well.getInterp(interpID);
            }
        } catch (SBException e) {
            // The log line below runs after the reset, so it always records a null id.
            interpID = null;
            LOGGER.log(Level.CONFIG, "Version deleted? Resetting scheme chart: {0} / {1}", new Object[]{well, interpID});
        }
        // Only a SchemeBlock is updated; any other block type, or no block, leaves the scheme
        // chart unchanged.
        ChartBlockBase block = schemeChartJPanel.chart.getBlockSingle();
        if (block != null && block instanceof SchemeBlock) {
            SchemeBlock sBlock = (SchemeBlock) block;
            try {
                sBlock.setWell(well);
                // The well is always set first; the interpretation is replaced only when a valid
                // id survived the check above.
                if (interpID != null) {
                    sBlock.setInterpID(interpID);
                } 
            } catch (SQLException | SBException e) {
                SbugsExceptionHandler.showStackError(e, this);
            }
        }
    }

    /**
     * Pushes the chosen version to every well tab except the sender, so the tab that triggered the
     * change is not updated twice. Every tab component is cast to JPanelWell, so any other kind of
     * component added to jTabbedPaneWell would throw ClassCastException here.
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
        // Detached chart frames are searched first, matched by the identity of their panel. After
        // that come detached well frames, matched by the charts panel's parent. This frame is the
        // fallback when neither matches.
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

        /**
         * Runs on the clip's event thread. On START it busy-waits until playback ends, then calls
         * loop(0) on the same clip.
         */
        @Override
        public void update(LineEvent event) {
            if (event.getType() == LineEvent.Type.START) {
                // Spins without sleeping for as long as the clip is running, holding a CPU core
                // for the length of the sound.
                while (soundClip.isRunning()) {
                }
                soundClip.loop(0);
            }
        }
    }

    private Clip soundClip;
    boolean playOccSounds() {
        return jCheckBoxMenuItemOccSound.isSelected();
    }
    private AudioInputStream audioStream = null;

    /**
     * Plays the occurrence sound, loading and opening the clip lazily on first use and reusing it
     * afterwards. Failures are only printed, so a missing resource or unavailable audio line never
     * reaches the caller. A failure after getClip() but before open() leaves soundClip non-null
     * but unopened, and later calls skip loading again.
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
            // Rewinds to frame 1 rather than 0 before each play, so a repeated call restarts the
            // sound instead of continuing from where the last one stopped.
            soundClip.setFramePosition(1);
            // loop(0) plays the clip once with no repeats.
            soundClip.loop(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//</editor-fold>

    private DialogLithPalette lithPalette;

    /**
     * Opens the lithology palette next to the selected chart panel, creating the non-modal dialog
     * once and reusing it afterwards. A PanelIntLith with scaled intervals is refused with a
     * message, because its intervals must not be edited while that option is on.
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
        // If construction throws, lithPalette stays null and the next call tries to create the
        // dialog again.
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
     * Returns the palette only while it is showing. Callers get null when it was never created or
     * has been hidden.
     */
    DialogLithPalette getLithPalette() {
        return (lithPalette != null && lithPalette.isVisible()) ? lithPalette : null;
    }

    final SBdb sbdb;

    //frames detached from this one
    List<FrameWellDetached> wellFrames = new LinkedList<>();

    /**
     * Holds the single scheme chart whose block is retargeted by setSchemeChartVersion.
     */
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    /**
     * A HashSet, so a detached charts frame is held only once and the search order in
     * getParentFrame is not fixed.
     */
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    private JTabbedPaneWell jTabbedPaneWell;
    private static final Logger LOGGER = Logger.getLogger(FrameSamples.class.getName());

    /**
     * Removes the template tab from every panel for the given well, both docked tabs and detached
     * well frames, since one well can be open in several places.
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

    private void removeAllPicklistListeners() {
        for (JPanelPicklist picklist : getPicklists()) {
            picklist.removeAllTaxonSelectionListeners();
        }
    }

    private void removeTaxonSelectionListener(ITaxonSelectionChangedListener listener) {
        for (JPanelPicklist picklist : getPicklists()) {
            picklist.removeTaxonSelectionListener(listener);
        }
    }

    private void addNewPanelAsListenerToPicklists(JPanelWell panel) {
        for (rensaza.JPanelPicklist picklist : getPicklists()) {
            picklist.addTaxonChangedListener(panel.tableModelAnalyses);
        }
    }

    /**
     * Registers the new panel's analyses table as a taxon listener on every picklist before the
     * panel is inserted. The tab is inserted in logging mode when that radio item is selected.
     */
    private JPanelWell addNewWellPanel(Well well) throws SQLException, SBException {
        JPanelWell wellPanel = new rensaza.JPanelWell(this, sbdb, well);
        addNewPanelAsListenerToPicklists(wellPanel);
        jTabbedPaneWell.insertTab(wellPanel, jRadioButtonMenuItemLogging.isSelected());
        return wellPanel;
    }

    private ButtonGroup buttonGroupBiocommTaxaOptions;
    private ButtonGroup buttonGroupClick;
    private ButtonGroup buttonGroupMode;
    private ButtonGroup buttonGroupPickMode;
    private ButtonGroup buttonGroupPicklist;
    private ButtonGroup buttonGroupWellTabTitles;
    private JButton jButtonEditSchemeChart;
    private JButton jButtonSchemePanelProperites;
    private JButton jButtonSchemeZoomIn;
    private JButton jButtonSchemeZoomOut;
    private JButton jButtonSelectSchemePanel;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;
    private JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private JCheckBoxMenuItem jCheckBoxMenuItemOverlayOnTop;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JCheckBoxMenuItem jCheckBoxMenuItemShowOccPopup;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu5;
    private JMenu jMenu6;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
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
    private JMenuItem jMenuItemExit;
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
    private JMenu jMenuSynonymy;
    private JMenu jMenuView;
    private JPanel jPanelScheme;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomFullName;
    private JRadioButtonMenuItem jRadioButtonMenuItemBrowsing;
    private JRadioButtonMenuItem jRadioButtonMenuItemContinuousClick;
    private JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private JRadioButtonMenuItem jRadioButtonMenuItemDoubleClick;
    private JRadioButtonMenuItem jRadioButtonMenuItemLogging;
    private JRadioButtonMenuItem jRadioButtonMenuItemNameGlobal;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickHoriz;
    private JRadioButtonMenuItem jRadioButtonMenuItemPickVert;
    private JRadioButtonMenuItem jRadioButtonMenuItemQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemSemiQuant;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellAltNames;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellCodes;
    private JRadioButtonMenuItem jRadioButtonMenuItemWellNames;
    private JScrollPane jScrollPaneSchemeChart;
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
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSchemes;
    private JToolBar jToolBarSchemeChart;
}
