package rensaza;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartNameHelper;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateFactory;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiozones;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonBase;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;
import rensaza.list.RestrictableProjectListCellRenderer;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.Well;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings({"ForLoopReplaceableByForEach", "IfStatementWithIdenticalBranches"})
public class JPanelCharts extends JPanel implements ChartActions, ChartContainer, TemplatedBlockListener,
        DragGestureListener {

    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;
    private Point popupPoint = null;
    private ChartJPanelAHD ahdChartJPanel;
    private JScrollPaneChart jScrollPaneAHD;
    private JTabbedPane jTabbedPaneChart;
    private JToggleButton jToggleButtonFreezeRowHeader;
    private JToggleButton jToggleButtonXHairs;

    private void jMenuItemAHDSavePanelTaxonActionPerformed(ActionEvent evt) {
        ChartPanel panel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (panel != null) {
            PanelTaxonBase innerPanel =
                    ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedInnerPanel(popupPoint);
            if ((Object) innerPanel instanceof PanelTaxon) {
                saveTaxonPanel((PanelTaxonGroup) panel, (PanelTaxon) (Object) innerPanel);
            }
        }
    }

    private void jButtonOpenChartActionPerformed(ActionEvent evt) {
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb,
                parent.parent.getChartManager(), BlockType.WELL, false, parentPanel.well);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null) {
            JScrollPaneChart scrollPane = null;
            // When several templates are selected, scrollPane ends up pointing at the last tab
            // that was found or opened.
            for (ChartTemplateBase templateToOpen : dialog.selection) {
                //1] try for an existing tab
                JScrollPaneChart tabComponentForTemplate = getTabComponentForTemplate(templateToOpen);
                if (tabComponentForTemplate != null) {
                    JOptionPane.showMessageDialog(this, templateToOpen + " is already open.", "Open block template",
                            JOptionPane.WARNING_MESSAGE);
                    scrollPane = tabComponentForTemplate;
                } else {
                    //2] (or) open a new tab for the template
                    try {
                        // A new tab starts from the well's default block properties. The remaining
                        // arguments are left null or zero.
                        scrollPane = addChartTemplateTab(templateToOpen, this.getDefaultBlockProperties().getProperties(),
                                null, null, null, 0, true, null);
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                    }
                }
            }
            //3] update selection to the last open tab
            if (scrollPane != null) {
                jTabbedPaneChart.setSelectedComponent(scrollPane);
            }
        }
    }

    private JScrollPaneChart getTabComponentForTemplate(ChartTemplateBase templ) {
        // Only a top-level block template may be looked up here. A child template is matched
        // through its parent's ID, so passing a child is rejected.
        if ((templ instanceof BlockTemplate) && (((BlockTemplate) templ).getParentID() != null)) {
            throw new IllegalArgumentException("Illegal use of hasTabForTemplate to check for template child");
        }
        //noinspection ForLoopReplaceableByForEach
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            //check if the components template represents the given template
            if (comp != jScrollPaneAHD) {
                if (templ instanceof BlockTemplate) {
                    // A tab with no chart template holds a single block. Its block template may be
                    // the one asked for, or a child whose parent ID equals the requested ID.
                    if (comp.getChart().getTemplate() == null) {
                        BlockTemplate tabBlockTemplate = comp.getChart().getBlockSingle().getTemplate();
                        if (templ == tabBlockTemplate) {
                            return comp;
                        } else {
                            if ((tabBlockTemplate.getParentID() != null) //could be a child template
                                    && ((Integer) templ.getID()).equals(tabBlockTemplate.getParentID())) {
                                return comp;
                            }
                        }
                    }
                } else {
                    if (templ instanceof ChartTemplate) {
                        // Chart templates are matched by identity, so the same template object
                        // must be reused for an open tab to be found.
                        if ((comp.getChart().getTemplate() != null) && (comp.getChart().getTemplate() == templ)) {
                            return comp;
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean hasTabForTemplate(ChartTemplateBase templ) {
        return getTabComponentForTemplate(templ) != null;
    }

    /**
     * Useful helper for deciding whether any possible displayed/associated
     * block templates for the currently selected tab
     *
     * @return the id of the <b>main</b> block template or null if catalogued
     * charts are not supported (i.e. the AHD tab is selected).
     */
    Integer getSelectedBlockTemplateID() {

        // This assumes a tab is selected; an index of -1 would make getComponentAt throw.
        JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        if (comp == jScrollPaneAHD) {
            return null;
        } else if (comp.getChart().getTemplate() == null) {
            BlockTemplate tabBlockTemplate = comp.getChart().getBlockSingle().getTemplate();
            // For a child block template the parent's ID is returned, so a tab showing a child
            // maps to its main template.
            return (tabBlockTemplate.getParentID() != null
                    ? tabBlockTemplate.getParentID()
                    : tabBlockTemplate.getID());
        } else {
            return comp.getChart().getTemplate().getID();
        }
    }

    /**
     * @return the id of the current chart template or null if the AHD tab
     * is selected.
     */
    Integer getSelectedChartTemplateID() {
        JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        if (comp == jScrollPaneAHD) {
            return null;
        } else if (comp.getChart().getTemplate() != null) {
            return comp.getChart().getTemplate().getID();
        }
        return null;
    }

    // The AHD tab is chosen only when both IDs are null. A chart-template tab is matched on
    // chartTemplateID. A block-template tab is matched on either its own ID or its parent ID.
    void selectTemplateTab(Integer blockTemplateID, Integer chartTemplateID) {
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if ((comp == jScrollPaneAHD) && (blockTemplateID == null
                    && chartTemplateID == null)) {
                //look for an AHD chart tab - always valid
                jTabbedPaneChart.setSelectedIndex(i);
                return;
            } else if (comp.getChart().getTemplate() != null) {
                //look for a chart template
                if (chartTemplateID == null) {
                    // A null chartTemplateID means chart-template tabs are never picked; the loop
                    // moves on to the next tab.
                    continue;
                }
                if (comp.getChart().getTemplate().getID() == chartTemplateID) {
                    jTabbedPaneChart.setSelectedIndex(i);
                    return;
                }
            } else if (comp.getChart().getTemplate() == null) {
                //look for a block template
                if (blockTemplateID == null) {
                    continue;
                }
                BlockTemplate tabBlockTemplate = comp.getChart().getBlockSingle().getTemplate();
                if ((tabBlockTemplate.getID() == blockTemplateID)
                        || ((tabBlockTemplate.getParentID() != null)
                        && tabBlockTemplate.getParentID().equals(blockTemplateID))) {
                    jTabbedPaneChart.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * @return default properties based on well details
     */
    private BlockProperties getDefaultBlockProperties() throws SQLException {
        // The depth bounds are taken from the same scale set just above, so setScale must run
        // before getSingleScale.
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        Well well = parentPanel.getWell();
        bp.setScale(WellBlock.getDefaultScale(well));
        float[] bounds = ChartBlock.getDefaultDepthBounds(well, bp.getSingleScale());
        // bounds holds two values: index 0 is the lower limit and index 1 is the upper limit.
        bp.setLimits(bounds[0], bounds[1]);
        bp.setUnits(well.getWellUnits());
        return bp;
    }

    private void jButtonEditChartTemplateActionPerformed(ActionEvent evt) {
        // Nothing happens on the AHD tab, because it has no template to edit.
        if (jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD) {
            ChartTemplateBase templ = null;
            if (getChart() == null) {
                return;
            }

            if (getChart().getTemplate() != null) {
                templ = getChart().getTemplate();
            } else if (getChart().getBlockSingle() != null) {
                templ = getChart().getBlockSingle().getTemplate();
            }

            if (templ != null) {
                parent.parent.openCharts(templ);
            } else {
                // A non-AHD chart should always have either a chart template or a block template.
                // Reaching this branch breaks that rule.
                assert false;
            }
        }
    }

    private void jToggleButtonXHairsActionPerformed(ActionEvent evt) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).setXHairs(jToggleButtonXHairs.isSelected());
    }

    private void jMenuItemAHDAnalysisActionPerformed(ActionEvent evt) {
        ChartPanel panel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        // Only taxon-group panels lead to a sample or taxon selection; clicks on other panel types
        // are ignored.
        if (!(panel instanceof PanelTaxonGroup)) {
            return;
        }

        Object object = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);

        if (object instanceof PanelTaxon.PanelTaxonObject) {
            PanelTaxon.PanelTaxonObject obj = (PanelTaxon.PanelTaxonObject) object;
            Taxon taxon = obj.getTaxon();
            Smpdtl smpdtl = obj.getSmpdtl();
            // With no sample detail at the clicked point, the taxon alone is not passed on.
            if (smpdtl == null) {
                return;
            }
            parentPanel.setSmpdtl(smpdtl);
            if (taxon != null) {
                parentPanel.setSelectedTaxon(taxon);
            }
        }
    }

    private void jButtonBlockPropertiesActionPerformed(ActionEvent evt) {
        blockProperties();
    }

    private void jMenuItemAHDPanelPropertiesActionPerformed(ActionEvent evt) {
        panelProperties(false);
    }

    private void jMenuItemAHDPanelPropertiesResetActionPerformed(ActionEvent evt) {
        panelProperties(true);
    }

    private void jToggleButtonFreezeRowHeaderActionPerformed(ActionEvent evt) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).
                setHeader(false, jToggleButtonFreezeRowHeader.isSelected());
    }

    private void jMenuItemAHDPanelSaveAsTemplateActionPerformed(ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // Saving a panel as a template is only allowed from the AHD tab, where popupPoint refers
        // to that tab's panels.
        if (scrollPane != jScrollPaneAHD) {
            throw new IllegalStateException("Illegal");
        }

        ChartPanel panel = scrollPane.getSelectedPanel(popupPoint);
        if (panel == null) {
            assert false;
            return;
        }

        PanelProperties p = panel.getProperties();
        try {
            //look for similar templates
            List<PanelTemplate> similar = parent.parent.getChartManager().findSimilar(p, null);
            if (!similar.isEmpty()) {

                String msg = "New properties are similar to other panel templates: \n";
                for (PanelTemplate templ : similar) {
                    msg += "\n" + templ.getName();
                }
                msg += "\n\nAre you sure you want to continue?";

                // If any similar template exists, the user must confirm explicitly. Closing the
                // dialog counts as no.
                int opt = JOptionPane.showConfirmDialog(parent, msg, "New Panel Template", JOptionPane.YES_NO_OPTION);
                if (opt != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            //add template
            DialogChartDesc dialog = new DialogChartDesc(parent, "New Panel Template",
                    "", "", true, false);
            dialog.restrictProjectToWell(parent.getWellPanel().getWell(), true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                parent.parent.getChartManager().addPanelTemplate(p.getPanelType(),
                        dialog.name, dialog.comments, dialog.projID,
                        p, null, true);
                JOptionPane.showMessageDialog(this, "New template created.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "New Panel Template", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    private void jButtonAHDtoTemplateActionPerformed(ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // Only the AHD chart can be turned into a block template. Its single block must not
        // already have a template.
        if (scrollPane != jScrollPaneAHD) {
            throw new IllegalStateException("Attempt to save existing template");
        }
        WellBlock block = (WellBlock) scrollPane.getChart().getBlockSingle();
        if (block.getTemplate() != null) {
            throw new IllegalStateException("Attempt to save existing template");
        }

        // A block with no panels would produce an empty template, so the action stops before any
        // dialog opens.
        if (block.getPanels().isEmpty()) {
            JOptionPane.showMessageDialog(this, "No Panels!", "New Well Block Template", JOptionPane.WARNING_MESSAGE);
            return;
        }

        BlockTemplate template = null;

        JPanel message = new JPanel();
        message.setLayout(new BoxLayout(message, BoxLayout.PAGE_AXIS));
        message.add(new JLabel("The new block template will contain these panel templates:"));
        message.add(Box.createVerticalStrut(10));
        int opt;
        final int OPT_NEW = 0;
        final int OPT_EXISTING = 1;
        final int OPT_CANCEL = 2;

        try {
            //1] Collate panel summary
            for (SBPanel panel : block.getPanels()) {
                PanelTemplate panelTemplate = parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID());
                // A panel counts as templated only while its properties still equal its template's
                // properties. Once edited, it is shown as a local template.
                if (panel.getProperties().equals(panelTemplate.getProperties())) {
                    String messageLabel = panelTemplate.getName();
                    if (PanelType.isBiozonePanel(panelTemplate.getType())) {
                        // Biozone panels also show their scheme, looked up from the panel's scheme
                        // ID.
                        messageLabel += " (" + sbdb.getIGDScheme(((PanelBiozones) (Object) panel).getSchID()) + ")";
                    }
                    message.add(new JLabel(messageLabel, panelTemplate.getType().getIcon(), SwingConstants.LEFT));
                } else {
                    JLabel label = new JLabel("<Local panel template>", panelTemplate.getType().getIcon(), SwingConstants.LEFT);
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    message.add(label);
                }
            }
            message.add(Box.createVerticalStrut(10));
            message.add(new JSeparator());
            Object[] buttons = new String[]{
                    "New Template", "Update Existing Template", "Cancel"
            };
            //2] Dialog to create new template or update existing
            opt = JOptionPane.showOptionDialog(this, message, "New Well Block Template",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, buttons, null);
            // opt follows the button order: 0 is New, 1 is Existing, 2 is Cancel. Closing the
            // dialog returns -1, which matches no case and leaves template null.
            switch (opt) {
                case OPT_NEW:
                    // The loop repeats the name dialog until addBlockTemplate accepts the fields.
                    // Cancelling the dialog leaves the whole action.
                    while (true) {
                        //1a] new: query for title
                        String templateName = "Standard Chart for " + parentPanel.getWell().getWellName();
                        BlockTemplate original = null;
                        // A positive copied-template ID means this AHD chart was copied from a
                        // block template. That template's name and comments become the suggested
                        // defaults.
                        if (ahdChartJPanel.getCopiedBlockTemplate() > 0) {
                            original = parent.parent.getChartManager().getBlockTemplate(ahdChartJPanel.getCopiedBlockTemplate());
                            if (original != null) {
                                templateName = ChartNameHelper.getChartName(original, parentPanel.well);
                            }
                        }
                        DialogChartDesc dialog = new DialogChartDesc(parent, "New Well Block Template",
                                templateName, original == null ? "" : original.getComments(), true, false);
                        dialog.restrictProjectToWell(parentPanel.getWell(), true);
                        dialog.setLocationRelativeTo(this);
                        dialog.setVisible(true);
                        if (dialog.isOK()) {
                            //1b] create the template; on invalid fields ask again
                            template = TemplateFactory.newBlockTemplate(parent.parent.getChartManager(), BlockType.WELL, dialog.name,
                                    dialog.comments, dialog.projID);
                            try {
                                parent.parent.getChartManager().addBlockTemplate(template);
                                break;
                            } catch (InvalidFieldException ife) {
                                JOptionPane.showMessageDialog(this, ife.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                case OPT_EXISTING:
                    //1a] find template for update
                    DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb,
                            parent.parent.getChartManager(), BlockType.WELL, null, parentPanel.well);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    // If nothing is selected, template stays null and the method returns at the
                    // null check below. Only the first selection is used.
                    if (dialog.selection != null && !dialog.selection.isEmpty()) {
                        template = (BlockTemplate) dialog.selection.get(0);
                        //1b] confirm update
                        int opt2 = JOptionPane.showConfirmDialog(this,
                                "Are you sure you want to overwrite this template?", "Update Template",
                                JOptionPane.YES_NO_OPTION);
                        if (opt2 != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                    break;
                case OPT_CANCEL:
                    break;
            }
            // This is reached on Cancel, on a closed dialog, or when no existing template was
            // picked. Nothing has been written at this point.
            if (template == null) {
                return;
            }

            //3] Create updates for biozone data and panel templates.
            // Attempt to find existing panel templates for any local panel templates.
            List<PanelOcc> panelOccs = new ArrayList<>();
            for (SBPanel panel : block.getPanels()) {
                // The panel occurrence's scheme ID is used first. The live biozone panel's scheme
                // is the fallback only when the occurrence has none.
                int schID = panel.getPanelOcc().getSchID();
                if (schID == 0 && (Object) panel instanceof PanelBiozones) {
                    schID = ((PanelBiozones) (Object) panel).getSchID();
                }
                PanelTemplate panelTemplate = parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID());
                if (panel.getProperties().equals(panelTemplate.getProperties())) {
                    //3a] panel has a template - create new occ with possible data update
                    if (schID == 0) {
                        //same occurrence
                        panelOccs.add(panel.getPanelOcc());
                    } else {
                        //new data
                        PanelOcc copy = PanelOcc.copy(panel.getPanelOcc());
                        copy.setProperty(5, schID);
                        panelOccs.add(copy);
                    }
                } else {
                    //3b] create a new local panel template
                    PanelTemplate pTempl = null;

                    //3b1] Attempt to autolookup similar panel templates in the project.
                    List<PanelTemplate> similar = parent.parent.getChartManager().findSimilar(panel.getProperties(),
                            template.getProjID());
                    if (!similar.isEmpty()) {
                        // Prompt user for action
                        JList list = new JList();
                        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        list.setCellRenderer(new RestrictableProjectListCellRenderer());
                        DefaultListModel listModel = new DefaultListModel();
                        listModel.addElement("Use decoupled panel template");
                        // The first list entry is a plain string. Choosing it, or leaving it
                        // selected, falls through to creating a decoupled template.
                        Collections.sort(similar, new ChartManager.TemplateComparator());
                        for (PanelTemplate t : similar) {
                            listModel.addElement(t);
                        }
                        list.setModel(listModel);
                        list.setSelectedIndex(0);
                        JPanel message2 = new JPanel();
                        message2.setLayout(new BoxLayout(message2, BoxLayout.PAGE_AXIS));
                        message2.add(new JLabel("Similar panel templates exist for '" + panel.getPanelType() + "'."));
                        message2.add(new JLabel("Select from the panel template options below:"));
                        message2.add(Box.createVerticalStrut(10));
                        JScrollPane listPane = new JScrollPane(list);
                        listPane.setAlignmentX(Component.LEFT_ALIGNMENT);
                        message2.add(listPane);
                        JOptionPane.showMessageDialog(this, message2,
                                "Select Similar Panel Template", JOptionPane.PLAIN_MESSAGE);
                        // A PanelTemplate result means a similar template was picked. Any other
                        // selection keeps pTempl null.
                        if (list.getSelectedValue() instanceof PanelTemplate) {
                            pTempl = (PanelTemplate) list.getSelectedValue();
                        }
                    }

                    //3b2] create a new decoupled panel template
                    if (pTempl == null) {
                        // The name is left empty and project 0 is used, so the template is tied to
                        // this block template only through its description.
                        String descr = "Local to " + BlockType.WELL.getShortDescr() + " block template [" + template.getName() + "]";
                        pTempl = parent.parent.getChartManager().addPanelTemplate(panel.getPanelType(),
                                "", descr, 0, panel.getProperties(), null, false);
                    }

                    //3c] create an occurrence reference to the new panel
                    panelOccs.add(new PanelOcc(pTempl.getID(), panel.getPanelOcc().getInterpID(),
                            panel.getPanelOcc().getCaption(), panel.getPanelOcc().getSubCaption(),
                            panel.getPanelOcc().getCapOrient(), schID));
                }
            }
            //4] Update the panels
            template.updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(panelOccs));
            //5] Commit update to db
            template.notifyObservers();
            sbdb.commit();
        } catch (SBPermissionException pe) {
            // This branch should not be reached, since permission problems are expected to surface
            // earlier. The message is still shown when assertions are disabled.
            assert false;
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
            return;
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
            return;
        }

        //6] Check for a tab to the template
        JScrollPaneChart tab = null;
        // Only an update to an existing template can already have an open tab. A new template
        // never does.
        if (opt == OPT_EXISTING) {
            tab = getTabComponentForTemplate(template);
        }
        if (tab == null) {
            // opt is reused for the confirm result here, so the "created"/"updated" text is built
            // from the earlier choice before opt is overwritten.
            opt = JOptionPane.showConfirmDialog(this,
                    "'" + template.getName() + "' " + (opt == OPT_NEW ? "created" : "updated")
                            + ".\nDo you want to open a tab for this new template?",
                    "New Well Block Template", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            } else {
                // The new tab takes its chart layout (properties, header, key, background scheme)
                // from the AHD chart it was built from.
                ChartProperties cp = scrollPane.getChart().getProperties();
                try {
                    addChartTemplateTab(template, block.getProperties(), cp.getProperties(), cp.getHeader(), cp.getKey(),
                            cp.bgSchID, true, null);
                } catch (RuntimeException re) {
                    StackError.showStackError("", re);
                    return;
                }
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "'" + template.getName() + "' " + (opt == OPT_NEW ? "created" : "updated") + ".",
                    "Untemplated Chart", JOptionPane.INFORMATION_MESSAGE);
            jTabbedPaneChart.setSelectedComponent(tab);
        }
    }

}
