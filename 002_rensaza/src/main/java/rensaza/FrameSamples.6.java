package rensaza;
import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartPropertiesFactory;
import jsbchart.core.ChartTemplateBase;
import rensaza.chart.DialogChartProperties;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import model3.Lastval;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;
import model3.Well;
import model3.project.WellList;
import util.SBException;
import util.SBPermissionException;

@SuppressWarnings("serial")
public class FrameSamples extends SBFrame {

    public enum TabTitle {
        NAME("Well name", 0), CODE("Well code", 1), ALT("Alternate name", 2), GLOBAL("Use Control Panel option", 3);

        final String description;
        final int ID;

        TabTitle(String description, int ID) {
            this.description = description;
            this.ID = ID;
        }

        @Override
        public String toString() {
            return description;
        }

        public int getID() {
            return ID;
        }

        /**
         * Any id outside 1 to 3, including negative ones, falls back to NAME.
         */
        public static TabTitle valueOf(int id) {
            return switch (id) {
                case 1 -> CODE;
                case 2 -> ALT;
                case 3 -> GLOBAL;
                default -> NAME;
            };
        }
    }

    final SBdb sbdb;
    final FrameRensaza parent;

    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    DialogTaxonCodeInput dialogTaxonCodeInput = null;

    private JTabbedPaneWell jTabbedPaneWell;

    // picklist highlighting
    class PicklistHighlighting {
        boolean isPercent;
        int nSamples, nTaxa;

        /**
         * Expects "isPercent|nSamples|nTaxa", for example "true|10|20". With fewer than three
         * fields the current values are left unchanged; a non-numeric count throws
         * NumberFormatException.
         */
        void decode(String s) {
            String[] values = s.split("\\|");
            if (values.length >= 3) {
                isPercent = Boolean.parseBoolean(values[0]);
                nSamples = Integer.parseInt(values[1]);
                nTaxa = Integer.parseInt(values[2]);
            }
        }

        /**
         * Produces the form decode reads back, for example false, 5, 8 gives "false|5|8".
         */
        String encode() {
            return Boolean.toString(isPercent) + "|" + nSamples + "|" + nTaxa;
        }
    }

    PicklistHighlighting picklistHighlighting = null;

    // menu
    private JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JMenuItem jMenuItemPicklistHighlighting;
    private JScrollPane jScrollPaneSchemeChart;
    private JTabbedPane jTabbedPaneSchemes;

    private void jCheckBoxMenuItemPickCatActionPerformed (ActionEvent evt) {
        // The static flag changes taxon text everywhere at once. It is persisted as 1/0, and
        // storage errors are only printed, so the display still updates when the save fails.
        Taxon.includeCategoryInString = jCheckBoxMenuItemPickCat.isSelected();
        try {
            Lastval.putInt(sbdb, "TAXONCAT", Taxon.includeCategoryInString ? 1 : 0);
            sbdb.commit();
        } catch (Exception sqe) {
            sqe.printStackTrace();
        }
        // Each open picklist is redrawn so the new taxon text format shows at once.
        for (JPanelPicklist picklist : picklists)
            picklist.repaintList();
    }

    private void jRadioButtonMenuItemLoggingActionPerformed (ActionEvent evt) {
        setLogging(true);
    }

    private void jRadioButtonMenuItemBrowsingActionPerformed (ActionEvent evt) {
        setLogging(false);
    }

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

    private void jMenuItemExportVectorActionPerformed (ActionEvent evt) {
        // Assumes a well tab is selected; with none selected, the null panel throws.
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

    private void jMenuItemPrintSchemeActionPerformed (ActionEvent evt) {
        Chart chart = schemeChartJPanel.chart;
        // Guards against a scheme panel without a chart before printing.
        if (chart == null)
            JOptionPane.showMessageDialog(this, "Scheme chart not created", getTitle(), JOptionPane.WARNING_MESSAGE);
        else
            ChartExporter.printChart(chart, this, sbdb, SbugsLicense.isDemoLicense());
    }

    private void jCheckBoxMenuItemPickCodeActionPerformed (ActionEvent evt) {
        // Same pattern as the category flag: the static flag is set first, then persisted, and a
        // failed save only prints the error.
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

    private void jMenuItemNumericCodeActionPerformed (ActionEvent evt) {
        // The dialog is built once and reused. While it is already visible nothing happens; a
        // hidden one refreshes its dictionary before showing again.
        if (dialogTaxonCodeInput == null) {
            dialogTaxonCodeInput = new DialogTaxonCodeInput(this, false, sbdb);
            dialogTaxonCodeInput.setLocationRelativeTo(jTabbedPaneSchemes);
            dialogTaxonCodeInput.setVisible(true);
        } else if (!dialogTaxonCodeInput.isVisible()) {
            dialogTaxonCodeInput.refreshDict();
            dialogTaxonCodeInput.setVisible(true);
        }
    }

    private void jMenuItemPicklistNewActionPerformed (ActionEvent evt) {
        // Caps open picklists at 10; the test is for equality, so the list is never expected to
        // grow past 10 by other paths.
        if (picklists.size() == 10) {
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
                // The check compares against every tab title in the scheme pane, so a picklist
                // cannot share a title with any other tab. Matching is case-sensitive and exact.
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

    private void jMenuItemPicklistRemoveActionPerformed (ActionEvent evt) {
        JPanelPicklist picklist = getSelectedPicklist();
        if (picklist == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (picklists.size() == 1) {
            JOptionPane.showMessageDialog(this, "You cannot remove the last picklist", "Remove picklist", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Listeners are detached before the panel leaves the pane and the list, so no removed
        // picklist keeps reacting to taxon selections.
        picklist.removeAllTaxonSelectionListeners();
        jTabbedPaneSchemes.remove(picklist);
        picklists.remove(picklist);
    }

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

        // Defaults to tab 0 if the picklist is not found in the pane, so a missing component would
        // rename the first tab instead.
        int index = 0;
        for (int i = 0; i < jTabbedPaneSchemes.getComponentCount(); ++i)
            if (jTabbedPaneSchemes.getComponentAt(i) == picklist) {
                index = i;
                break;
            }
        jTabbedPaneSchemes.setTitleAt(index, picklistName);
    }

    private void jMenuItemTableDefaultsActionPerformed (ActionEvent evt) {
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

    private void jCheckBoxMenuItemOccSoundActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "OCCSOUND", jCheckBoxMenuItemOccSound.isSelected() ? 1 : 0);
            sbdb.commit();
        } catch (SQLException sqe) {
            SbugsExceptionHandler.showStackError(sqe);
        }
    }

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
            // The list's wells are read before any comparison, so a database error here aborts the
            // whole save.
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

        // An empty well list skips the comparison and prompt and just receives all open wells.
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
                // Closing the prompt counts as Cancel. Answering No keeps the extra wells in the
                // list and still adds the open ones below.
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
            // Wells already in the list are dropped first, so only new members are added.
            selectedWells.removeAll(wellListWells);
            sbdb.addWellsToWellList(selectedWells, wl.getID());
            sbdb.commit();
            JOptionPane.showMessageDialog(this, "Well list '" + wl.getName() + "' updated.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SBPermissionException | SQLException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    private void jRadioButtonMenuItemContinuousClickActionPerformed (ActionEvent evt) {
        try {
            // Stored as 1 for continuous click and 0 for double click.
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

    private void jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed (ActionEvent evt) {
        try {
            Lastval.putInt(sbdb, "TOTEXRWCV", jCheckBoxMenuItemExcludeRwCvTotals.isSelected() ? 1 : 0);
            sbdb.commit();
            // Open well panels are only refreshed after the commit succeeds.
            for (JPanelWell p : getWellPanels())
                p.updateTotExRwCv();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("SQL Error", ex, sbdb);
        }
    }

    /**
     * Read from the menu state, not from the stored value.
     */
    boolean getTotExRwCv () {
        return jCheckBoxMenuItemExcludeRwCvTotals.isSelected();
    }

    private void jButtonEditSchemeChartActionPerformed (ActionEvent evt) {
        BlockTemplate templ = null;

        Chart chart = ((JScrollPaneChartBase) jScrollPaneSchemeChart).getChart();
        if (chart == null)
            return;

        // When several blocks carry a template, the last one in block order wins.
        for (ChartBlockBase block : chart.getBlocks()) {
            if (block.getTemplate() != null) {
                templ = block.getTemplate();
            }
        }
        if (templ == null)
            return;

        parent.openCharts(templ);
    }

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
                // A null mode from the dialog means highlighting is switched off; the stored value
                // is set to the empty string and the selected well's highlighting is cleared.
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
                    // Only the selected well panel is updated here. Other open wells keep their
                    // current highlighting.
                    pwell.setPicklistHighlighting(null);
                }
                sbdb.commit();
            } catch (SQLException sqle) {
                FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
                // A failed write is rolled back so the stored setting is not left half-changed.
                // The in-memory field has already been replaced at this point.
                sbdb.doRollback();
            }
        }
    }

    private void jMenuItemChartExportSBGActionPerformed (ActionEvent evt) {
        getWellPanel().exportChartSBG();
    }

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
        // Chart properties are only asked for when more than one well is open. With a single well,
        // null properties and scheme 0 are passed on.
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
                    // A false return marks a tab that was not added; later templates and wells are
                    // still tried.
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
        // The null test is the one that matters; an instanceof failure would already have thrown
        // at the cast.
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

}
