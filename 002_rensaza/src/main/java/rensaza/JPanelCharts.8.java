package rensaza;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.Chart;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartNameHelper;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateFactory;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.SBPanel;
import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import model3.SBdb;
import model3.SQPick;
import model3.Surface;
import model3.Well;
import model3.WellEvent;
import model3.project.Project;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class JPanelCharts extends JPanel implements ChartActions, ChartContainer, TemplatedBlockListener, DragGestureListener {
    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;
    private Point popupPoint=null; // record mouse location when show popup
    private ChartJPanelAHD ahdChartJPanel;
    private JScrollPaneChart jScrollPaneAHD;
    private JPopupMenu jPopupMenuAHD;
    private JTabbedPane jTabbedPaneChart;
    private JToggleButton jToggleButtonMagnifier;
    
    private void jButtonTemplateToAHDActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(scrollPane!=jScrollPaneAHD)
            throw new IllegalStateException("Illegal");
        ChartBlock block=scrollPane.getChart().getChartBlockSingle();
        // This only applies to an AHD chart whose single block has no template. Any other state is
        // unexpected here.
        if(block == null || block.getTemplate() != null) {
            assert(false);
            return;
        }
        int opt = JOptionPane.showConfirmDialog(this,"The current panel list will be cleared and replaced "
               + "with panels from the chosen template.\nYou can save the the Untemplated chart layout as a block template using the 'save' button."
                ,"Load Untemplated Chart",JOptionPane.OK_CANCEL_OPTION);
        if(opt != JOptionPane.OK_OPTION)
            return;
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb, parent.parent.getChartManager(), BlockType.WELL, null, parentPanel.well);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if(dialog.selection == null || dialog.selection.isEmpty())
            return;
        try {
            BlockTemplate template = (BlockTemplate)dialog.selection.get(0);
            block.copyTemplate(template);
            // The template id is passed so the AHD panel stops automatic updates and stays on the
            // template just loaded.
            ahdChartJPanel.setUpdateMode(ChartJPanelAHD.AHDupdateMode.NO_UPDATE, template.getID());
        } catch(RuntimeException re) {
            StackError.showStackError("",re);
        }
    }
    
    private void jButtonAHDpanelLeftActionPerformed(java.awt.event.ActionEvent evt) {
        jPopupMenuAHD.setVisible(false);    //first, hide popup menu display
        moveRemoveAHDpanel(true);
    }
    private void jButtonAHDpanelRightActionPerformed(java.awt.event.ActionEvent evt) {
        jPopupMenuAHD.setVisible(false);    //first, hide popup menu display
        moveRemoveAHDpanel(false);
    }
    private void jButtonAHDpanelDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jPopupMenuAHD.setVisible(false);    //first, hide popup menu display
        moveRemoveAHDpanel(null);
    }

    private void jToggleButtonMagnifierActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(jToggleButtonMagnifier.isSelected()) {
            scrollPane.initMagnifier();
        } else {
            scrollPane.decommissionMagnifier();
        }
    }
    
    private void jMenuItemAHDsnapActionPerformed(java.awt.event.ActionEvent evt) { // Snap depth settings to data bounds
        JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        ChartPanel cpanel = sPane.getSelectedPanel(popupPoint);
        if(!(cpanel instanceof SBPanel))
            return;
        SBPanel panel = (SBPanel)cpanel;
        // Either bound may be null and is passed on as null. The call returns only when both are
        // missing.
        Float topMD = panel.getDataBound(true);
        Float baseMD = panel.getDataBound(false);
        if(topMD == null && baseMD == null)
            return;
        ChartBlock block = panel.getBlock();
        try {
            block.setScaleLimits(topMD, baseMD);
        } catch(InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Snap Depths", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private void jButtonTabToChartActionPerformed(java.awt.event.ActionEvent evt) {
        final String messageTitle = "New Named Chart";
        if(JOptionPane.showConfirmDialog(this, "You are about to create a saved named chart based on this tab.\n"
                + "It will duplicate the tab but it will be available to other users.\n"
                + "Continue?", messageTitle, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(scrollPane == jScrollPaneAHD) {
            assert(false);
            return;
        } else {
            Chart chart = getChart();
            ChartTemplateBase template = null;
            if(chart.getTemplate() != null)
                template = chart.getTemplate();
            else if(chart.getBlockSingle() != null) {
                template = chart.getBlockSingle().getTemplate();
            }
            if(template == null)
                return;
            Well well = parent.getWellPanel().getWell();
            String chartName = ChartNameHelper.getChartName(template, well);
            ChartManager chartManager = SbugsSession.getSession().getChartManager();
            try {
                DialogChartDesc dialogChartDesc = new DialogChartDesc(parent, messageTitle, chartName, null, true, true);
                // A project id of 0 or less means the template has no project. In that case the
                // choice is limited to the well's projects; otherwise it is fixed to the
                // template's project.
                Integer selectedProject = (template.getProjID() > 0 ? template.getProjID() : null);
                if(selectedProject == null)
                    dialogChartDesc.restrictProjectToWell(well, true);
                else
                    dialogChartDesc.restrictProjectToProject(selectedProject, false);
                dialogChartDesc.setLocationRelativeTo(this);
                dialogChartDesc.setVisible(true);
                if(!dialogChartDesc.isOK())
                    return;
                ChartTemplate chartTemplate = new ChartTemplate(chartManager, 0, dialogChartDesc.name, dialogChartDesc.comments, 
                        dialogChartDesc.projID, dialogChartDesc.wellListID, chart.getProperties().getProperties(), 
                        chart.getProperties().bgSchID, chart.getProperties().getHeader(), chart.getProperties().getKey(), null, 0);
                // The new chart template is registered first, then a chart built from it receives
                // the current tab's blocks, and updateChartTemplate stores that block list. A
                // single commit covers all three steps.
                chartManager.addChartTemplate(chartTemplate);
                Chart tempChart = ChartFactory.createChart(chartTemplate, sbdb, chartManager);
                for(ChartBlockBase block : chart.getBlocks()) {
                    tempChart.addBlock(block);
                }
                chartManager.updateChartTemplate(tempChart);
                sbdb.commit();
                int opt = JOptionPane.showConfirmDialog(this, "Chart created successfully. Open in Charts module?", "Export Chart", JOptionPane.YES_NO_OPTION);
                if(opt == JOptionPane.YES_OPTION) {
                    parent.parent.openCharts(chartTemplate);
                }
            } catch(InvalidFieldException | SBPermissionException ex) {
                JOptionPane.showMessageDialog(this, "Error saving chart: "+ex.getMessage(), "Save Chart", JOptionPane.WARNING_MESSAGE);
            } catch(SQLException | SBException | IOException sql) {
                FrameRensaza.showStackError("Error saving chart",sql,sbdb);
            }
        }
    }
    
    private void jMenuItemAHDPanelSelectTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(scrollPane != jScrollPaneAHD)
            throw new IllegalStateException("Illegal");
        ChartPanel panel = scrollPane.getSelectedPanel(popupPoint);
        if(panel == null)
            return;
        final String messageTitle = "Select Panel Template";
        PanelTemplate templ = panel.getTemplate();
        try {
            // The comparison is by reference: a panel still using its template's own properties
            // object has no local changes. Any other object means local properties would be
            // discarded, so confirmation is asked first.
            if(panel.getProperties() != parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID()).getProperties()) {
                int opt = JOptionPane.showConfirmDialog(parent, "Local panel properties will be lost!", messageTitle, JOptionPane.OK_CANCEL_OPTION);
                // The dialog uses OK_CANCEL_OPTION but the result is checked against YES_OPTION.
                // Both constants have the value 0, so OK continues.
                if(opt != JOptionPane.YES_OPTION)
                    return;
            }
            List<PanelTemplate> availablePanels = parent.parent.getChartManager().getPanels(templ.getType(), 0, true, new ChartManager.TemplateComparator());
            DialogList<PanelTemplate> dialog = new DialogList<PanelTemplate>(parent, true, messageTitle, null, availablePanels, true, false, 
                    new RestrictableProjectListCellRenderer());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.getSelection() == null)
                return;
            // Choosing the panel's current template only resets its properties to the template
            // defaults. The panel is not rebuilt.
            if(dialog.getSelection() == templ) { //user had chosen same template - reset properties back to template defaults
                panelProperties(true);
                return;
            }
            PanelTemplate newTemplate = dialog.getSelection();
            ChartBlock block = (ChartBlock)panel.getBlock();
            // The index is taken before removePanel so the replacement goes back into the same
            // position. The new occurrence keeps the old interpretation, captions, orientation and
            // scheme, and only the template id changes.
            int index = block.getPanels().indexOf(panel);
            block.removePanel(panel);
            PanelOcc oldOcc = panel.getPanelOcc();
            SBPanel newPanel = (SBPanel)PanelFactory.createPanel(block, newTemplate, new PanelOcc(newTemplate.getID(), oldOcc.getInterpID(), 
                    oldOcc.getCaption(), oldOcc.getSubCaption(), oldOcc.getCapOrient(), oldOcc.getSchID()));
            block.addPanelAt(index,newPanel);
            block.notifyListeners();
        } catch(SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error creating new panel",ex,parent);
        }        
    }

    private void jButtonSaveTemplateChangesActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        Chart chart = scrollPane.getChart();
        ChartBlock block = null;
        if(chart.getTemplate() != null) {
            int index = 0;
            // The template's block list and the chart's block list are walked by the same index.
            // The first block whose occurrence has well id 0 and is a WellBlock is the one that
            // follows the current well. This relies on both lists being in the same order.
            for(ChartTemplate.BlockOcc occ : chart.getTemplate().getBlocks()) {
                if(occ.getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
                    block = (ChartBlock)chart.getBlocks().get(index);
                    break;
                }
                index++;
            }
        } else
            block = chart.getChartBlockSingle();
        if(block == null)
            return;
        final String title = "Save Template Changes";
        final String message = "Do you want changes to apply when displaying all wells, or only this well?";
        final String updateTemplateOption = "All wells (update template)";
        final String createOverrideOption = "This well only (create override)";
        final String []options  = new String [] {updateTemplateOption,createOverrideOption,"Cancel"};
        Object opt = null;
        // A block with no parent id is a shared template. Before asking the user, usages are
        // counted: if all chart tabs belong to one well and no named chart uses the template, the
        // update is applied to the template without asking. A block that already has a parent is
        // itself the well override, so it is always updated in place.
        if(block.getTemplate().getParentID()==null) {
            //first check whether there are other usages at all - if not then don't bother asking
            try {
                List<String[]> tabs = parent.parent.getChartManager().getTabs(block.getTemplate());
                // The first element of each tab entry is counted as a distinct key. Two tabs on
                // the same well give 1, while tabs on two wells give 2 and lead to the dialog.
                int nWells = tabs.stream().map(tabString -> tabString[0]).collect(Collectors.toSet()).size();
                if(nWells == 1) {
                    List<ChartTemplate> chartTemplates = parent.parent.getChartManager().searchCharts(block.getTemplate().getID(), true);
                    if(chartTemplates.isEmpty())
                        opt = updateTemplateOption;
                }
            } catch(SQLException sql) {
                SbugsExceptionHandler.showStackError("Error searching for template usages", sql, parent);
                return;
            }
            if(opt == null) { //other chart tabs/charts use this template, so ask
                int intOpt = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
                // Closing the option dialog returns a negative index, which is treated the same as
                // Cancel.
                if(intOpt < 0 || intOpt >= options.length)
                    return;
                opt = options[intOpt];
            }
        } else { //if the block that's being updated is already an override, then a dialog choice isn't necessary
            opt = updateTemplateOption;
        }
        try {
            // The options are compared by reference. This works because opt only ever holds one of
            // the three constants defined above.
            if(opt == createOverrideOption) {
                TemplateFactory.createChildTemplate(chart,parent.parent.getChartManager(),parent.getWellPanel().getWell().getWellID());
            } else if(opt == updateTemplateOption) {
                parent.parent.getChartManager().updateBlockTemplate(block);
            } else
                return;
            sbdb.commit();
            checkSelectedTabStatus();
            checkTabToBlockTemplateButtonVisibility();
        } catch(SBPermissionException | SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error updating template", e, parent);
        }
    }

    private void jButtonTabToBlockTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        Chart chart = getChart();
        if(chart.getBlockSingle() == null || chart.getBlockSingle().getTemplate().getParentID() == null)
                throw new IllegalStateException("You can only create a block template from an overriden block");
        String dialogTitle = "Save As New Block Template";
        ChartManager chartManager = parent.parent.getChartManager();
        try {
            BlockTemplate origParent = parent.parent.getChartManager().getBlockTemplate(chart.getBlockSingle().getTemplate().getParentID());
            int opt = JOptionPane.showConfirmDialog(this, "Warning: your override of '"+origParent.getName()+"' for "+parentPanel.getWell().getWellName()+" will be lost!", dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // The dialog offers OK and Cancel, and OK_OPTION has the same value as YES_OPTION, so
            // OK continues.
            if(opt != JOptionPane.YES_OPTION)
                return;
            ChartTemplateBase copiedTemplate = null;
            String newTemplateName = origParent.getName();
            int newTemplateProjID = origParent.getProjID();
            // When the well belongs to exactly one project, that project replaces the parent's
            // project id. With zero or several projects the parent's id is kept, and a value of 0
            // or less gives the "<well> copy of <name>" form instead of "<name> : <project>".
            if (parentPanel.getWell().getDataModel().getProjIDs(parentPanel.getWell()).size() == 1) //well is restricted to one project, use it
                newTemplateProjID = (Integer)parentPanel.getWell().getDataModel().getProjIDs(parentPanel.getWell()).iterator().next();
            if(newTemplateProjID > 0) {
                Project project = sbdb.getProject(newTemplateProjID);
                newTemplateName +=" : "+project.getName();
            } else {
                newTemplateName = parentPanel.getWell().getWellName()+" copy of "+newTemplateName;
            }
            boolean detailsOK;
            // The description dialog is shown again until copyTemplate accepts the name, comments
            // and project. An InvalidFieldException, for example a rejected name, shows its
            // message and loops back. Cancelling returns before anything is written.
            do {
                DialogChartDesc dialog = new DialogChartDesc(parent, dialogTitle, newTemplateName, ("(Copied from "+origParent.getName()+") "+(origParent.getComments()==null ? "" : origParent.getComments())).trim(), true, false);
                dialog.restrictProjectToWell(parentPanel.getWell(), true, newTemplateProjID);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if(!dialog.isOK())
                    return;
                try {
                    copiedTemplate = chartManager.copyTemplate(origParent, dialog.name, dialog.comments, dialog.projID);
                    sbdb.commit();
                    detailsOK = true;
                } catch(InvalidFieldException e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    detailsOK = false;
                }
            } while(!detailsOK);
            // The current block options are written to the override before the block is
            // re-pointed, so the copied template and the scale row start from what is on screen.
            chartManager.updateBlockTemplate(chart.getChartBlockSingle()); //update current options
            //Convert block to parent template
            ChartBlock block = chart.getChartBlockSingle();
            block.setTemplate((BlockTemplate)copiedTemplate);
            //Convert panels to parent template. Since we're copying a template, only invisible panels should exist, and they should convert to invisible panels
            for(SBPanel panel : block.getPanels()) {
                if(!panel.getTemplate().isVisible()) { //if template is already visible then it can be left and no need to update
                    String descr = "Local to "+block.getTemplate().getType().getShortDescr()+" block template ["+copiedTemplate.getName()+"]";
                    PanelTemplate invisiblePanelCopy = chartManager.addPanelTemplate("", descr, 0, chartManager.getPanelTemplate(panel.getTemplateID().intValue()), false);
                    // replacePanel returns the new panel, and setData is called on that instance.
                    // Calling it on the old, removed panel would leave the replacement without its
                    // chart data.
                    panel = block.replacePanel(panel, invisiblePanelCopy);
                    panel.setData(chart.getProperties(), null);
                }
            }
            // This runs after the panel replacement because converted panels may carry bounds that
            // the template has to pick up.
            block.updateTemplate(sbdb,false); //update template - converted panels may have bounds which need updating
            sbdb.commit();
            jTabbedPaneChartStateChanged(null);
            //NB the block scale is stored under the well's parent template block. Since a new block has been created it does not automatically pick up the stored scale
            //We need to link the old scale (which the well's block is currently using) to the new template
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                // The scale row is stored per block template, well and user, so it is moved from
                // the original parent's id to the copied template's id; the delete first removes
                // any existing row for that key so the insert leaves one row per key.
                String sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_BLK")+" WHERE block_id="+origParent.getID()+" AND well_id="+parentPanel.well.getWellID()+" AND user_id="+sbdb.getUserID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                // The block properties and chart properties are written as they are now, so the
                // well keeps the scale it was showing before the block was re-pointed at the
                // copied template.
                sql =   "INSERT INTO "+sbdb.DBTableName("CHTPREF_BLK")+"(block_id,user_id,well_id,b_prop,c_prop) VALUES ("+copiedTemplate.getID()+","+sbdb.getUserID()+","+parentPanel.well.getWellID()+","+SB.DBString(block.getProperties())+","+SB.DBString(chart.getProperties().getProperties())+")";
                stmt.executeUpdate(sbdb.modQuery(sql));
                sbdb.commit();
            }
            //remove the well override from the original template
            chartManager.deleteBlockChild((BlockTemplateParent)origParent,parentPanel.getWell().getWellID());
            sbdb.commit();
            jButtonEditChartTemplateActionPerformed(null);
        } catch(IOException | SQLException | SBException sql) {
            // Any failure rolls back whatever has not been committed. Steps that were already
            // committed, such as the template copy, stay in place.
            sbdb.doRollback();
            FrameRensaza.showStackError("Error",sql,sbdb);
        } catch(SBPermissionException pe) { //should not be raised
            sbdb.doRollback();
            throw new RuntimeException(pe);
        }
    }

    private void jMenuItemAHDEventEditActionPerformed(java.awt.event.ActionEvent evt) {
        Object o = ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        if(!(o instanceof PanelTaxon.PanelTaxonObject))
            return;
        if(getInterp()==null) {
            JOptionPane.showMessageDialog(this.parentPanel,"Select a version on the interpretations tab","Select Version",JOptionPane.CANCEL_OPTION);
            return;
        }
        PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject)o;
        WellEvent event = pto.getEvent();
        if(event == null) {
            JOptionPane.showMessageDialog(this.parentPanel, "No event found for analysis at cursor.\n(Check outer panel: distribute samples option, event may be displaced from sample analysis)", "Event Edit", JOptionPane.CANCEL_OPTION);
            return;
        }
        PanelTaxonGroup panel = (PanelTaxonGroup)((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        try {
            DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb, parent.getWellPanel().getWell(), getInterp(), getUnits(), event, null, null, null);
            dialog.setLocationRelativeTo(this);
            // The panel is warned before the modal dialog opens, because edits happen while
            // setVisible blocks.
            panel.setExpectingUrgentChange();
            dialog.setVisible(true);
        } catch(SQLException sql) {
            SbugsExceptionHandler.showDialogStackError(sql,parent);
        }
    }

    private void jMenuItemDASnapNodeActionPerformed(ActionEvent evt) {
        snapLOCNodeToEvent();
    }

    private void jMenuItemAHDCopyTextActionPerformed(ActionEvent evt) {
        try {
            JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
            Object o = sPane.getObject(popupPoint);
            // The selected-panel result is discarded. If nothing is under popupPoint, o is null
            // and toString throws; the catch below then reports the error.
            sPane.getSelectedPanel(popupPoint);
            StringSelection stringSelection = new StringSelection(o.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection,null);
        } catch(RuntimeException re) {
            StackError.showStackError("",re);
        }
    }

    private void jMenuItemAHDSurfaceUsageActionPerformed(java.awt.event.ActionEvent evt) {
        Object o = ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        if(o instanceof SQPick) {
            SQPick sqPick = (SQPick)o;
            Surface surface = sqPick.getSurface();
            DialogEventOcc dialog = new DialogEventOcc(getParentFrame(),true,21, sbdb);
            dialog.setSurface(surface);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        }
    }

}
