/*
 * Shows a workspace's dictionary items, or its chart templates when built with the charts flag, as
 * a tree. Each item is marked by whether it occurs, and the tree offers right-click actions that
 * hand off to the owning frame. initTreeData rebuilds every top-level category from the workspace
 * and chart manager, and refresh(Class, ...) updates a single category later. Both fill categories
 * through refreshNode, which keeps children in the shared root DictNode and sets their occurs
 * flags. Several categories read flags already set on others, so categories must be filled in
 * dependency order. DictNodeRenderer turns each node's flags, link and status into label text,
 * colour and icon.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelTemplate;
import jsbchart.correlation.CorrelationTemplate;

import rensaza.chart.properties.DialogPanelProperties;

import model3.AgeCurve;
import model3.CompositeStandard;
import model3.EnvScheme;
import com.stratadata.model3.taxon.Genus;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.LogDef;
import model3.SBEvent;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;
import util.SbugsLink;
import util.status.SbugsStatus;

public class JPanelOrganiserDict extends javax.swing.JPanel 
{
    /**
     * Owning frame that carries out the match, preview, exclude, properties and save actions
     * chosen from the popup menus.
     */
    private final FrameOrganiser parent;
    /**
     * Shared root whose item and parent are both null. Its children are the category headings, and
     * a null child list means no categories. The root itself is hidden by initComponents.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DictNode(null, null));
    /**
     * Chooses between the dictionary and chart categories in initTreeData. It also turns off child
     * sorting in refreshNode and picks which popup menu doPopup shows.
     */
    final boolean charts;
    
    /**
     * Passed to every block, panel and correlation listing call in both initTreeData and
     * refreshNode, so both request those templates in the same order.
     */
    private final ChartManager.TemplateComparator templComparator = new ChartManager.TemplateComparator();
    
    /**
     * Workspace from the last initTreeData call. The panel properties dialog reads it later;
     * refresh and refreshNode use the workspace passed to them instead.
     */
    private SBdb ws;
    
    /**
     * Each label serves both as the heading text and as the item of its top-level node.
     * getChildOfRoot, refreshNode, the renderer and the popup handlers find categories by equals
     * on these strings.
     */
    private static final String NODE_TAXA = "Taxa";
    private static final String NODE_GENERA = "Genera (independent of taxa)";
    private static final String NODE_EVENTS = "Events";
    private static final String NODE_ANALYSTS = "Analysts";
    private static final String NODE_ABNSCH = "Abundance Schemes";
    private static final String NODE_ENVSCH = "Environment Schemes";
    private static final String NODE_IGDSCH = "Stratigraphic Schemes";
    private static final String NODE_CMPSTD = "Composite Standards";
    private static final String NODE_TXGRP = "Taxon Groups";
    private static final String NODE_TXGRPSET = "Group Sets";
    private static final String NODE_INTERP = "Versions";
    private static final String NODE_LOGDEF = "Wireline Log Headers";
    private static final String NODE_AGECURVE = "Age Curves";
    
    /**
     * Category headings used only in the charts tree.
     */
    private static final String CHT_NODE_PANELS = "Panel Templates";
    private static final String CHT_NODE_BLOCKS = "Block Templates";
    private static final String CHT_NODE_CHARTS = "Charts";
    private static final String CHT_NODE_CORR = "Correlation Templates";
    
    /**
     * Creates new form JPanelOrganiserDict
     */
    JPanelOrganiserDict(FrameOrganiser parent, boolean charts)
    {
        this.parent = parent;
        this.charts = charts;
        
        initComponents();
        jTree.setCellRenderer(new DictNodeRenderer());
    }
    
    /**
     * Throws away every category and rebuilds the tree. A category is added only when its source
     * is non-empty, and each one is filled at once by refreshNode. The order of the dictionary
     * blocks matters for occurs flags: composite standards come before events, group sets before
     * groups, groups before genera, and both events and groups before taxa. Each later node reads
     * the flags set on these earlier ones. Insertion order is also the on-screen order, because
     * root children are never sorted. SQLException and SBException are rethrown unchecked.
     */
    final synchronized void initTreeData(ChartManager wsCM, SBdb ws)
    {
        System.out.println("Recreating " + (charts ? "charts " : "") + "dictionary tree...");
        
        this.ws = ws;
        
        ((DictNode)treeModel.getRoot()).children = null;
        try
        {
            if (!charts)
            {
                if (!ws.getUsers().isEmpty())
                {
                    DictNode userNode = ((DictNode)treeModel.getRoot()).addChild(NODE_ANALYSTS);
                    // recreateChildren is false because a freshly added category has no children
                    // to discard.
                    refreshNode(ws, wsCM, userNode, false);
                }
                
                if (ws.hasInterpsLoaded())
                {
                    DictNode interpNode = ((DictNode)treeModel.getRoot()).addChild(NODE_INTERP);
                    refreshNode(ws, wsCM, interpNode, false);
                }
                
                if (!ws.getAbundanceSchemeService().getAllAbundanceSchemes().isEmpty())
                {
                    DictNode abnSchNode = ((DictNode)treeModel.getRoot()).addChild(NODE_ABNSCH);
                    refreshNode(ws, wsCM, abnSchNode, false);
                }

                if (!ws.getCompositeStandards().isEmpty())
                {
                    DictNode cmpStdNode = ((DictNode)treeModel.getRoot()).addChild(NODE_CMPSTD);
                    refreshNode(ws, wsCM, cmpStdNode, false);
                }

                if (ws.hasIGDSchemesLoaded())
                {
                    DictNode schNode = ((DictNode)treeModel.getRoot()).addChild(NODE_IGDSCH);
                    refreshNode(ws, wsCM, schNode, false);
                }

                if (!ws.getEnvSchemes().isEmpty())
                {
                    DictNode envSchNode = ((DictNode)treeModel.getRoot()).addChild(NODE_ENVSCH);
                    refreshNode(ws, wsCM, envSchNode, false);
                }

                if (!ws.getAgeCurves().isEmpty())
                {
                    DictNode ageCurveNode = ((DictNode)treeModel.getRoot()).addChild(NODE_AGECURVE);
                    refreshNode(ws, wsCM, ageCurveNode, false);
                }
                
                if (!ws.getLogDefs().isEmpty())
                {
                    DictNode logDefNode = ((DictNode)treeModel.getRoot()).addChild(NODE_LOGDEF);
                    refreshNode(ws, wsCM, logDefNode, false);
                }
                
                if (!ws.getTxGroupSets().isEmpty())
                {
                    DictNode setNode = ((DictNode)treeModel.getRoot()).addChild(NODE_TXGRPSET);
                    refreshNode(ws, wsCM, setNode, false);
                }
                if (!ws.getTxGroups().isEmpty())
                {
                    DictNode groupNode = ((DictNode)treeModel.getRoot()).addChild(NODE_TXGRP);
                    refreshNode(ws, wsCM, groupNode, false);
                }

                if (!ws.getEvents().isEmpty())
                {
                    DictNode eventNode = ((DictNode)treeModel.getRoot()).addChild(NODE_EVENTS);
                    refreshNode(ws, wsCM, eventNode, false);
                }

                if (!ws.getIndependentGenera().isEmpty())
                {
                    DictNode genusNode = ((DictNode)treeModel.getRoot()).addChild(NODE_GENERA);
                    refreshNode(ws, wsCM, genusNode, false);
                }
                if (!ws.getTaxa().isEmpty())
                {
                    DictNode taxaNode = ((DictNode)treeModel.getRoot()).addChild(NODE_TAXA);
                    refreshNode(ws, wsCM, taxaNode, false);
                }
            }
            else // charts tree
            {
                // With no chart manager the charts tree stays empty apart from the hidden root.
                if (wsCM != null)
                {
                    // Each list is fetched here only to decide whether its category appears.
                    // refreshNode fetches the same list again to fill it.
                    List<ChartTemplate> chtTempls = wsCM.getCharts(null);
                    if (!chtTempls.isEmpty())
                    {
                        DictNode chartsNode = ((DictNode)treeModel.getRoot()).addChild(CHT_NODE_CHARTS);
                        refreshNode(ws, wsCM, chartsNode, false);
                    }
                    
                    List<BlockTemplate> blocks = wsCM.getBlocks(null, null, true, templComparator, true);
                    if (!blocks.isEmpty())
                    {
                        DictNode blockNode = ((DictNode)treeModel.getRoot()).addChild(CHT_NODE_BLOCKS);
                        refreshNode(ws, wsCM, blockNode, false);
                    }
                    
                    List<PanelTemplate> panels = wsCM.getPanels(null, null, true, templComparator);
                    if (!panels.isEmpty())
                    {
                        DictNode panelNode = ((DictNode)treeModel.getRoot()).addChild(CHT_NODE_PANELS);
                        refreshNode(ws, wsCM, panelNode, false);
                    }
                    
                    List<CorrelationTemplate> corrTempls = wsCM.getCorrTemplates(null, null, true, templComparator);
                    if (!corrTempls.isEmpty())
                    {
                        DictNode corrNode = ((DictNode)treeModel.getRoot()).addChild(CHT_NODE_CORR);
                        refreshNode(ws, wsCM, corrNode, false);
                    }
                }
            }
        }
        catch (SQLException | SBException sql)
        {throw new RuntimeException("Unexpected SQL Error", sql);}
        
        // Tells the JTree that everything below the root changed. Without this event the view
        // keeps showing rows from the previous build.
        treeModel.nodeStructureChanged(((DictNode)treeModel.getRoot()));
        
        // getRowCount is re-read on every pass, and expanding row i inserts its children right
        // after it. The loop therefore reaches those new rows too, and every level ends up
        // expanded.
        if (jTree != null)
            for (int i = 0; i < jTree.getRowCount(); i++)
                jTree.expandRow(i);
    }
    
    /**
     * Updates one top-level category after items of the given class change. The class picks the
     * label, and any class not listed returns with no change. The category must already exist: one
     * skipped by initTreeData for being empty is not created here. A rebuilt child list fires a
     * structure event; otherwise each child gets a change event so its colour and text are
     * repainted.
     */
    public synchronized void refresh(Class dataType, SBdb ws, ChartManager wsCM) throws SQLException, SBException
    {
        String nodeItem = null;
        
        if (dataType == Taxon.class)
        {
            System.out.println("Refreshing taxa node...");
            nodeItem = NODE_TAXA;
        }
        else if (dataType == Genus.class)
        {
            System.out.println("Refreshing genera node...");
            nodeItem = NODE_GENERA;
        }
        else if (dataType == SBEvent.class)
        {
            System.out.println("Refreshing events node...");
            nodeItem = NODE_EVENTS;
        }
        else if (dataType == Userdef.class)
        {
            System.out.println("Refreshing analysts node...");
            nodeItem = NODE_ANALYSTS;
        }
        else if (dataType == AbundanceScheme.class)
        {
            System.out.println("Refreshing abundance schemes...");
            nodeItem = NODE_ABNSCH;
        }
        else if (dataType == EnvScheme.class)
        {
            System.out.println("Refreshing environment schemes...");
            nodeItem = NODE_ENVSCH;
        }
        else if (dataType == CompositeStandard.class)
        {
            System.out.println("Refreshing composite standards...");
            nodeItem = NODE_CMPSTD;
        }
        else if (dataType == IGDScheme.class)
        {
            System.out.println("Refreshing stratigraphic schemes...");
            nodeItem = NODE_IGDSCH;
        }
        else if (dataType == TxGroup.class)
        {
            System.out.println("Refreshing groups...");
            nodeItem = NODE_TXGRP;
        }
        else if (dataType == TxGroupSet.class)
        {
            // The group-set flags are refreshed before the groups because a group's occurs flag can
            // depend on group sets, so the group flags use the current set flags.
            System.out.println("Refreshing groups sets ...");
            // Refreshes the set flags first, then refreshes the groups node and fires its events
            // through the recursive call. After that the code falls through to refresh the set
            // node again, this time with model events.
            DictNode setNode = getChildOfRoot(NODE_TXGRPSET);
            if (setNode != null)
                refreshNode(ws, wsCM, setNode, false);
            refresh(TxGroup.class, ws, wsCM);
            nodeItem = NODE_TXGRPSET;
        }
        else if (dataType == InterpHdr.class)
        {
            System.out.println("Refreshing versions...");
            nodeItem = NODE_INTERP;
        }
        else if (dataType == LogDef.class)
        {
            System.out.println("Refreshing LogDefs...");
            nodeItem = NODE_LOGDEF;
        }
        else if (dataType == AgeCurve.class)
        {
            System.out.println("Refreshing age curves...");
            nodeItem = NODE_AGECURVE;
        }
        
        // An unmatched class leaves nodeItem null, so nothing is refreshed.
        if (nodeItem == null)
            return;

        DictNode parentNode = getChildOfRoot(nodeItem);
        if (parentNode == null)
            return;
        
        // Example: the workspace now has 120 taxa but the node holds 118 children. refreshNode
        // drops the 118 and re-adds all 120, returns true, and the whole category is reloaded in
        // the view.
        boolean structureChanged = refreshNode(ws, wsCM, parentNode, false);
        
        if (structureChanged)
            treeModel.nodeStructureChanged(parentNode);
        else
            for (TreeNode child : parentNode.children)
                treeModel.nodeChanged(child);
    }
    
    /**
     * Linear search of the categories by label equality. Returns null when the root has no child
     * list or no category carries the label.
     */
    private DictNode getChildOfRoot(String nodeItem)
    {
        if (((DictNode)treeModel.getRoot()).children == null)
            return null;
        for (DictNode rootChild : ((DictNode)treeModel.getRoot()).children)
            if (Objects.equals(nodeItem, rootChild.item))
                return rootChild;
        return null;
    }
    
    /**
     * Fills one category chosen by its label. Each source item not already present, matched by
     * identity, gets a child node, and most categories also recompute occurs on every child. For
     * taxa, events, versions and stratigraphic schemes, a child count that differs from the source
     * size drops all children first, so the loop re-adds the current set. Chart categories only
     * add children and set no flags. The method returns whether children were discarded.
     */
    private boolean refreshNode(SBdb ws, ChartManager wsCM, DictNode parent, boolean recreateChildren) throws SQLException, SBException
    {
        // A caller passing true forces a full rebuild; the same flag then becomes the return
        // value.
        if (recreateChildren)
            parent.children = null;

        if (parent.item.equals(NODE_TAXA))
        {
            // Only the count is compared. When it differs, the whole list is dropped and rebuilt
            // below, and the caller is told the structure changed.
            if (parent.children != null)
                if (ws.getTaxa().size() != parent.children.size())
                {
                    parent.children = null;
                    recreateChildren = true;
                }
            
            // Collects, in one pass over every well's analyses, the spec IDs of all taxa with
            // occurrences. The per-taxon check below is then a set lookup instead of a rescan of
            // the wells.
            HashSet<Integer> wsSpecIDs = new HashSet<>();
            Iterator<Well> wellIterator = ws.getWellIterator();
            while (wellIterator.hasNext())
            {
                Well well = wellIterator.next();
                for (Smpdtl dtl : well.getAnalyses(null, null, 0))
                    for (int i = 0; i < dtl.getNOccs(); i++)
                        wsSpecIDs.add(dtl.getOccur(i).getTaxon().getSpecID());
            }
            for (Taxon taxon : ws.getTaxa())
            {
                DictNode taxonNode = parent.getChildWithItem(taxon);
                if (taxonNode == null)
                    taxonNode = parent.addChild(taxon);
                
                // Sources are tried in order, each only while the taxon still does not occur: well
                // analyses, then occurring events tied to this same taxon instance, then occurring
                // taxon groups that include it, then the chart manager.
                boolean occurs = wsSpecIDs.contains(taxon.getSpecID());

                if (!occurs)
                {
                    // Reads flags that the events category has already set. Events must therefore
                    // be refreshed before taxa for this check to see current values.
                    DictNode eventNode = getChildOfRoot(NODE_EVENTS);
                    if (eventNode != null && eventNode.children != null)
                        for (DictNode eventChild : getChildOfRoot(NODE_EVENTS).children)
                            if (eventChild.occurs && ((SBEvent)eventChild.item).getTaxon() == taxon)
                            {
                                occurs = true;
                                break;
                            }
                }
                if (!occurs)
                {
                    // Likewise reads the groups category's flags, so groups must be current before
                    // taxa.
                    DictNode groupsNode = getChildOfRoot(NODE_TXGRP);
                    if (groupsNode != null && groupsNode.children != null)
                        for (DictNode groupChild : getChildOfRoot(NODE_TXGRP).children)
                            if (groupChild.occurs && ((TxGroup)groupChild.item).isMember(taxon.getSpecID(), 0))
                            {
                                occurs = true;
                                break;
                            }
                }
                if (!occurs && wsCM != null)
                    occurs = wsCM.hasOccurrences(taxon);

                taxonNode.occurs = occurs;
            }
        }
        else if (parent.item.equals(NODE_EVENTS))
        {
            // Same rebuild-on-count-change rule as for taxa.
            if (parent.children != null)
                if (ws.getEvents().size() != parent.children.size())
                {
                    parent.children = null;
                    recreateChildren = true;
                }
            
            for (SBEvent event : ws.getEvents())
            {
                DictNode evNode = parent.getChildWithItem(event);
                if (evNode == null)
                    evNode = parent.addChild(event);
                
                // An event occurs if an occurring composite standard holds its ID. Otherwise it
                // occurs if any interpretation of any well has a WellEvent pointing at this exact
                // instance. The labelled break leaves both loops at the first hit.
                boolean occurs = false;
                DictNode cmpStdNode = getChildOfRoot(NODE_CMPSTD);
                if (cmpStdNode != null && cmpStdNode.children != null)
                    for (DictNode cmpStdChild : getChildOfRoot(NODE_CMPSTD).children)
                        if (cmpStdChild.occurs && ((CompositeStandard)cmpStdChild.item).hasEvent(event.getEvID()))
                        {
                            occurs = true;
                            break;
                        }
                if (!occurs)
                    wellsLoop:
                    for (Iterator<Well> wellIterator = ws.getWellIterator(); wellIterator.hasNext();)
                    {
                        Well well = wellIterator.next();
                        Iterator<WellInterp> interpIterator = well.getInterpIterator();
                        while (interpIterator.hasNext())
                        {
                            WellInterp interp = interpIterator.next();
                            for (WellEvent ev : interp.getEvents())
                                if (ev.getEvent() == event)
                                {
                                    occurs = true;
                                    break wellsLoop;
                                }
                        }
                    }

                evNode.occurs = occurs;
            }
        }
        else if (parent.item.equals(NODE_ANALYSTS))
        {
            // Analysts are only ever added, never removed. A new user node is marked as occurring,
            // and existing nodes keep their flag.
            for (Userdef user : ws.getUsers())
            {
                DictNode userNode = parent.getChildWithItem(user);
                if (userNode == null)
                    parent.addChild(user).occurs = true;
            }
        }
        else if (parent.item.equals(NODE_INTERP))
        {
            // Versions follow the same count check, and every version is marked as occurring.
            if (parent.children != null)
                if (ws.getInterps().size() != parent.children.size())
                {
                    parent.children = null;
                    recreateChildren = true;
                }
            
            for (InterpHdr interp : ws.getInterps())
            {
                DictNode child = parent.getChildWithItem(interp);
                if (child == null)
                    child = parent.addChild(interp);
                child.occurs = true;
            }
        }
        else if (parent.item.equals(NODE_ABNSCH))
        {
            // For abundance schemes both occurrence and link come from workspace services. The
            // link is stored on the node because the renderer treats AbundanceScheme through
            // node.link rather than as an SbugsLink. The cast requires that the scheme service be
            // an AbundanceSchemeServiceImpl, or a ClassCastException is thrown.
            for (AbundanceScheme sch : ws.getAbundanceSchemeService().getAllAbundanceSchemes())
            {
                DictNode child = parent.getChildWithItem(sch);
                if (child == null)
                    child = parent.addChild(sch);
                child.occurs = ws.getAbundanceSchemeInformationService().hasAbnSchemeOccs(sch.getAbnSchID());
                
                child.link = ((AbundanceSchemeServiceImpl)ws.getAbundanceSchemeService()).getLinkObject(sch.getAbnSchID());
            }
        }
        else if (parent.item.equals(NODE_ENVSCH))
        {
            for (EnvScheme sch : ws.getEnvSchemes())
            {
                DictNode child = parent.getChildWithItem(sch);
                if (child == null)
                    child = parent.addChild(sch);
                // Occurrence of an environment scheme is decided by the workspace alone.
                child.occurs = ws.hasEnvSchemeOccs(sch);
            }
        }
        else if (parent.item.equals(NODE_AGECURVE))
        {
            for (AgeCurve curve : ws.getAgeCurves())
            {
                DictNode child = parent.getChildWithItem(curve);
                if (child == null)
                    child = parent.addChild(curve);
                // The ternary binds more loosely than &&, so the test is (wsCM != null &&
                // wsCM.hasDataLoaded()). With chart data loaded, the chart manager decides;
                // otherwise a curve occurs only when getnWells(0) is zero.
                child.occurs = wsCM != null && wsCM.hasDataLoaded() ? wsCM.hasOccurrences(curve) : ws.getnWells(0) == 0;
            }
        }
        else if (parent.item.equals(NODE_CMPSTD))
        {
            for (CompositeStandard std : ws.getCompositeStandards())
            {
                DictNode child = parent.getChildWithItem(std);
                if (child == null)
                    child = parent.addChild(std);
                // Occurs when getnWells(0) is zero or the chart manager reports the standard. With
                // no chart manager and some wells, it is false.
                child.occurs = ws.getnWells(0) == 0 || (wsCM != null && wsCM.hasOccurrences(std));
            }
        }
        else if (parent.item.equals(NODE_IGDSCH))
        {
            if (parent.children != null)
                if (ws.getIGDSchemes().size() != parent.children.size())
                {
                    parent.children = null;
                    // Logged at CONFIG level only when the stratigraphic scheme child list is
                    // dropped because of a count change.
                    Logger.getLogger(JPanelOrganiserDict.class.getName()).log(Level.CONFIG, "Recreating Schemes dictionary tree");
                    recreateChildren = true;
                }
            
            // Schemes of these four type codes are visited in this order, which is also the
            // insertion order before sorting. Type 10 is checked against SQ picks instead of IGD
            // lists.
            for (int igdType : new int[]{3, 2, 4, 10})
                for (IGDScheme sch : ws.getIGDSchemes(igdType))
                {
                    DictNode child = parent.getChildWithItem(sch);
                    if (child == null)
                        child = parent.addChild(sch);
                    
                    // Starts as true only when getnWells(0) is zero. The well scan below can only
                    // turn it on, and the chart manager is asked last if it is still false.
                    child.occurs = ws.getnWells(0) == 0;
                    wellsLoop:
                    for (Iterator<Well> wellIterator = ws.getWellIterator(); wellIterator.hasNext();)
                    {
                        Well well = wellIterator.next();
                        Iterator<WellInterp> interpIterator = well.getInterpIterator();
                        while (interpIterator.hasNext())
                        {
                            WellInterp interp = interpIterator.next();
                            if (igdType != 10)
                            {
                                if (!interp.getIGDList(igdType, sch.getID()).isEmpty())
                                {
                                    child.occurs = true;
                                    break wellsLoop;
                                }
                            }
                            else // SQ scheme
                            {
                                if (!interp.getSQPicks(sch.getID()).isEmpty())
                                {
                                    child.occurs = true;
                                    break wellsLoop;
                                }
                            }
                        }
                    }
                    if (!child.occurs && wsCM != null)
                        child.occurs = wsCM.hasOccurrences(sch);
                }
        }
        else if (parent.item.equals(NODE_TXGRP))
        {
            for (TxGroup grp : ws.getTxGroups())
            {
                DictNode child = parent.getChildWithItem(grp);
                if (child == null)
                    child = parent.addChild(grp);
                child.occurs = (wsCM == null || !wsCM.hasDataLoaded()) && ws.getnLoadedWells() == 0; // assume zero loaded wells means no analyses
                // When the loaded-well rule leaves the group not occurring, the chart manager is
                // asked next, and then any occurring group set containing the group.
                if (!child.occurs && wsCM != null)
                    child.occurs = wsCM.hasOccurrences(grp);
                if (!child.occurs)
                {
                    // Reads group set flags, which is why refresh(TxGroupSet) refreshes the set
                    // node before the groups.
                    DictNode grpSetNode = getChildOfRoot(NODE_TXGRPSET);
                    if (grpSetNode != null && grpSetNode.children != null)
                        for (DictNode setChild : grpSetNode.children)
                            if (setChild.occurs && ((TxGroupSet)setChild.item).isGroupMember(grp.getID()))
                            {
                                child.occurs = true;
                                break;
                            }
                }
            }
        }
        else if (parent.item.equals(NODE_GENERA))
        {
            for (Genus genus : ws.getIndependentGenera())
            {
                DictNode child = parent.getChildWithItem(genus);
                if (child == null)
                    child = parent.addChild(genus);
                // Reset to false first so a flag from an earlier refresh cannot survive. A genus
                // occurs only through an occurring group that includes its genus ID, so groups
                // must be refreshed before genera.
                child.occurs = false;
                DictNode grpNode = getChildOfRoot(NODE_TXGRP);
                if (grpNode != null && grpNode.children != null)
                    for (DictNode grpChild : grpNode.children)
                        if (grpChild.occurs && ((TxGroup)grpChild.item).isGenusMember(genus.getGenID()))
                        {
                            child.occurs = true;
                            break;
                        }
            }
        }
        else if (parent.item.equals(NODE_TXGRPSET))
        {
            for (TxGroupSet grpSet : ws.getTxGroupSets())
            {
                DictNode child = parent.getChildWithItem(grpSet);
                if (child == null)
                    child = parent.addChild(grpSet);
                // Same precedence as the age-curve rule. With chart data loaded the chart manager
                // decides; otherwise a set occurs only when no wells are loaded.
                child.occurs = wsCM != null && wsCM.hasDataLoaded() ? wsCM.hasOccurrences(grpSet) : ws.getnLoadedWells() == 0;
            }
        }
        else if (parent.item.equals(NODE_LOGDEF))
        {
            for (LogDef logDef : ws.getLogDefs())
            {
                DictNode child = parent.getChildWithItem(logDef);
                if (child == null)
                    child = parent.addChild(logDef);
                // With wells present, the header occurs as soon as one well has a curve under the
                // header's abbreviation, and the scan stops there.
                child.occurs = ws.getnWells(0) == 0;
                if (!child.occurs)
                    for (Iterator<Well> wellIterator = ws.getWellIterator(); wellIterator.hasNext();)
                    {
                        Well well = wellIterator.next();
                        
                        if (!well.getCurveService().getCurves(logDef.getAbr()).isEmpty())
                        {
                            child.occurs = true;
                            break;
                        }
                    }
            }
        }
        else if (parent.item.equals(CHT_NODE_PANELS))
        {
            // Chart categories are built only when a chart manager exists, so wsCM is not null
            // here. Hidden panel templates are skipped, and children are only added, never removed
            // or flagged.
            List<PanelTemplate> panels = wsCM.getPanels(null, null, true, templComparator);
            for (PanelTemplate templ : panels)
            {
                if (!templ.isVisible())
                    continue;
                DictNode child = parent.getChildWithItem(templ);
                if (child == null)
                    parent.addChild(templ);
            }
        }
        else if (parent.item.equals(CHT_NODE_BLOCKS))
        {
            // Block, chart and correlation templates are all added with no visibility filter.
            List<BlockTemplate> blocks = wsCM.getBlocks(null, null, true, templComparator, true);
            for (BlockTemplate templ : blocks)
            {
                DictNode child = parent.getChildWithItem(templ);
                if (child == null)
                    parent.addChild(templ);
            }
        }
        else if (parent.item.equals(CHT_NODE_CHARTS))
        {
            List<ChartTemplate> chtTempls = wsCM.getCharts(null);
            for (ChartTemplate templ : chtTempls)
            {
                DictNode child = parent.getChildWithItem(templ);
                if (child == null)
                    parent.addChild(templ);
            }
        }
        else if (parent.item.equals(CHT_NODE_CORR))
        {
            List<CorrelationTemplate> corrTempls = wsCM.getCorrTemplates(null, null, true, templComparator);
            for (CorrelationTemplate templ : corrTempls)
            {
                DictNode child = parent.getChildWithItem(templ);
                if (child == null)
                    parent.addChild(templ);
            }
        }
        
        // Dictionary categories are sorted with DictNode.compareTo. Chart categories keep the
        // order returned by the chart manager. A category left with no children is taken off the
        // root, so it disappears from the tree.
        if (parent.children != null)
        {
            if (!charts)
                Collections.sort(parent.children);
        }
        else
            ((DictNode)treeModel.getRoot()).children.remove(parent);
        
        // True when the children were discarded, whether by the caller's request or by a count
        // mismatch above.
        return recreateChildren;
    }
    
    /**
     * Draws each DictNode with text, colour, icon and weight taken from its item, occurs flag,
     * link and status. The text is set first, then the label from the default renderer is
     * adjusted.
     */
    private static class DictNodeRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Black means linked, green means the item occurs but has no link, light grey means it
         * does not occur, and purple marks a conflict status. Purple applies only to composite
         * standards, stratigraphic schemes, taxon groups and group sets.
         */
        private static final Color FG_LINKED = Color.black;
        private static final Color FG_REQUIRESLINK = new Color(50,210,50);
        private static final Color FG_NOTREQUIRED = Color.LIGHT_GRAY;
        private static final Color FG_SCHCONFLICT = new Color(153,0,153);
        
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
        {
            String toString = null; 
            Icon icon = null;
            Color fg = Color.black;
            
            if (value instanceof DictNode)
            {
                DictNode node = (DictNode)value;
                if (node.item instanceof SbugsLink)
                {
                    SbugsLink lItem = ((SbugsLink)node.item);
                    // For these four types a conflict status takes priority over occurrence and
                    // link. The cast to SbugsStatus requires these items to implement it.
                    if ((lItem instanceof CompositeStandard)
                    ||  (lItem instanceof IGDScheme)
                    ||  (lItem instanceof TxGroup)
                    ||  (lItem instanceof TxGroupSet))
                        if (((SbugsStatus)lItem).getStatus().equals(SbugsStatus.CONFLICT))
                            fg = FG_SCHCONFLICT;
                        else if (!node.occurs)
                            fg = FG_NOTREQUIRED;
                        else
                            fg = lItem.getLink() == null ? FG_REQUIRESLINK : FG_LINKED;
                    else if (!node.occurs)
                        fg = FG_NOTREQUIRED;
                    else
                        fg = lItem.getLink() == null ? FG_REQUIRESLINK : FG_LINKED;
                    // Linked items show their status string, followed by the link's string when
                    // that differs.
                    toString = getLinkString(lItem);
                }
                else if (node.item instanceof SbugsStatus)
                    toString = ((SbugsStatus)node.item).statusString();
                else if (node.item != null)
                {
                    // The Taxa and Events headings show their child count, for example "Taxa
                    // (250)". A heading exists only while it has children, so the list is present.
                    if (node.item.equals(NODE_TAXA) || node.item.equals(NODE_EVENTS))
                        toString = node.item.toString() + " ("+node.children.size()+")";
                    else if (node.item instanceof AbundanceScheme)
                    {
                        AbundanceScheme abundanceScheme = ((AbundanceScheme) node.item);
                        if (!node.occurs)
                            fg = FG_NOTREQUIRED;
                        else
                            fg = node.link == null ? FG_REQUIRESLINK : FG_LINKED;
                        toString = getLinkString(abundanceScheme, node.link);
                    }
                }
                
                // Only panel, block and correlation templates get an icon from their type. All
                // other nodes get a null icon.
                if (node.item instanceof PanelTemplate)
                    icon = ((PanelTemplate)node.item).getType().getIcon();
                else if (node.item instanceof BlockTemplate)
                    icon = ((BlockTemplate)node.item).getType().getIcon();
                else if (node.item instanceof CorrelationTemplate)
                    icon = ((CorrelationTemplate)node.item).getType().getIcon();
            }
            // The fallback uses DictNode.toString, which is the item's text or "Workspace" for the
            // root.
            if (toString == null)
                toString = value.toString();
            
            // The default renderer applies the selection and focus look first. The icon and colour
            // set afterwards override its defaults, so selected rows keep the status colour.
            JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, toString, selected, expanded, leaf, row, hasFocus);
            
            label.setIcon(icon);
            
            Font font = label.getFont();
            // isLeaf is true only when a node has no child list, so headings and other parents are
            // bold.
            if (!leaf) label.setFont(font.deriveFont(Font.BOLD));
            else label.setFont(font.deriveFont(Font.PLAIN));
            
            label.setForeground(fg);
            
            return label;
        }
        
        private static String getLinkString(Object wsItem, Object link)
        {
            String strg = getStatusString(wsItem);
            if (link != null)
                if (!getStatusString(link).equalsIgnoreCase(strg))
                    strg = "\u2794 "+strg+" [\u2794"+getStatusString(link)+"]";
                else
                    strg = "\u2794 "+strg;
            return strg;
            
        }
        /**
         * Uses the item's own link as the second argument.
         */
        private static String getLinkString(SbugsLink iLink)
        {
            return getLinkString(iLink, iLink.getLink());
        }
        
        /**
         * Uses statusString for items with a status, else Objects.toString, which gives "null" for
         * a null argument.
         */
        private static String getStatusString(Object iLink)
        {
            return iLink instanceof SbugsStatus ? ((SbugsStatus)iLink).statusString() : Objects.toString(iLink);
        }
    }
    
    /**
     * Tree node that holds one item: a category label, a domain object or template, or null for
     * the root. A null child list means a leaf. refreshNode sets occurs, and only abundance scheme
     * nodes use link.
     */
    private static class DictNode implements TreeNode, Comparable<DictNode>
    {
        /**
         * Fixed at construction. getParent returns it, and doPopup uses it to tell headings from
         * items.
         */
        private final DictNode parent;
        final Object item;
        List<DictNode> children;
        /**
         * Stays false on chart nodes because refreshNode never sets it there.
         */
        boolean occurs;
        Object link;

        DictNode(Object item, DictNode parent)
        {
            this.item = item;
            this.parent = parent;
        }

        /**
         * Creates the list on first use. The duplicate check runs only against an existing list
         * and matches the same instance, returning null without adding. Callers look up with
         * getChildWithItem first, so the return value is not null in their paths.
         */
        DictNode addChild(Object childObj)
        {
            if (children == null)
                children = new ArrayList<>();
            else
                for (DictNode n : children)
                    if (n.item == childObj)
                        return null;

            DictNode child = new DictNode(childObj, this);
            children.add(child);
            return child;
        }
                
        @Override
        public int compareTo(DictNode o)
        {
            // A null item, which only the root has, compares equal to anything. Otherwise two
            // Comparable items use their natural order, and any other pair falls back to comparing
            // their toString text.
            if (item == null)
                return 0;
            else if (o.item == null)
                return 1;
            else if (item instanceof Comparable && o.item instanceof Comparable)
                return ((Comparable)item).compareTo(o.item);
            return item.toString().compareTo(o.item.toString());
        }
        
        /**
         * Matches by identity, not equals. An equal but distinct instance is not found, and the
         * caller adds another node for it.
         */
        DictNode getChildWithItem(Object childItem)
        {
            if (children == null)
                return null;
            for (DictNode child : children)
                if (child.item == childItem)
                    return child;
            return null;
        }

        @Override
        public String toString()
        {
            // Text for the hidden root, also used by the renderer's fallback.
            if (item == null)
                return "Workspace";
            return item.toString();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex)
        {
            return children.get(childIndex);
        }

        @Override
        public int getChildCount()
        {
            return children != null ? children.size() : 0;
        }

        @Override
        public DictNode getParent()
        {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node)
        {
            if (children != null)
                return children.indexOf(node);
            // -1 follows the TreeNode convention for a node that is not a child.
            return - 1;
        }

        @Override
        public boolean getAllowsChildren()
        {
            return true;
        }

        @Override
        public boolean isLeaf()
        {
            // A list exists only after addChild has added to it, so a node that is not a leaf
            // always has at least one child.
            return children == null;
        }

        @Override
        public Enumeration children()
        {
            return Collections.enumeration(children);
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuDictMatch = new javax.swing.JPopupMenu();
        jMenuItemMatch = new javax.swing.JMenuItem();
        jPopupMenuCharts = new javax.swing.JPopupMenu();
        jMenuItemPanelProperties = new javax.swing.JMenuItem();
        jMenuItemChartsSaveAll = new javax.swing.JMenuItem();
        jMenuItemChartPreview = new javax.swing.JMenuItem();
        jMenuItemChartsExclude = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree = new javax.swing.JTree();

        jMenuItemMatch.setText("Match...");
        jMenuItemMatch.setToolTipText("");
        jMenuItemMatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemMatchActionPerformed(evt);
            }
        });
        jPopupMenuDictMatch.add(jMenuItemMatch);

        jMenuItemPanelProperties.setText("Properties...");
        jMenuItemPanelProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPanelPropertiesActionPerformed(evt);
            }
        });
        jPopupMenuCharts.add(jMenuItemPanelProperties);

        jMenuItemChartsSaveAll.setText("Save all chart data to database");
        jMenuItemChartsSaveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartsSaveAllActionPerformed(evt);
            }
        });
        jPopupMenuCharts.add(jMenuItemChartsSaveAll);

        jMenuItemChartPreview.setText("Preview...");
        jMenuItemChartPreview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartPreviewActionPerformed(evt);
            }
        });
        jPopupMenuCharts.add(jMenuItemChartPreview);

        jMenuItemChartsExclude.setText("Exclude");
        jMenuItemChartsExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartsExcludeActionPerformed(evt);
            }
        });
        jPopupMenuCharts.add(jMenuItemChartsExclude);

        jScrollPane1.setBorder(null);

        jTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Binds the shared model, so the model events fired by initTreeData and refresh reach this
        // tree.
        jTree.setModel(treeModel);
        // With the root hidden, the category headings appear as the top-level rows.
        jTree.setRootVisible(false);
        jTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTreeMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTreeMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTree);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The popup trigger is checked on both press and release because Swing platforms report it on
     * different events.
     */
    private void jTreeMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTreeMousePressed
        
        if (evt.isPopupTrigger())
            doPopup(evt, getSelectObject(evt));
    }//GEN-LAST:event_jTreeMousePressed

    private void jTreeMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTreeMouseReleased
        
        if (evt.isPopupTrigger())
            doPopup(evt, getSelectObject(evt));
    }//GEN-LAST:event_jTreeMouseReleased

    /**
     * Runs the match action for the selected node. Headings for taxa, events, analysts, versions,
     * log headers, genera and age curves match their whole category. Groups, standards, abundance,
     * environment and stratigraphic schemes, and group sets match one item. The action relies on
     * getSelectObject having selected the row before the popup was shown.
     */
    private void jMenuItemMatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemMatchActionPerformed
        
        Object o = jTree.getSelectionPath().getLastPathComponent();
        
        if (!(o instanceof DictNode))
            return;
        
        DictNode node = (DictNode)o;

        // Label headings are recognised by string equals; a domain item's equals against a label
        // string does not match it.
        if (node.item.equals(NODE_TAXA))
            parent.matchTaxa(evt);
        else if (node.item.equals(NODE_EVENTS))
            parent.matchEvents();
        else if (node.item.equals(NODE_ANALYSTS))
            parent.matchAnalysts();
        else if (node.item instanceof TxGroup)
            parent.matchTxGroup((TxGroup)node.item);
        else if (node.item instanceof CompositeStandard)
            parent.matchCmpStd((CompositeStandard)node.item);
        else if (node.item instanceof AbundanceScheme)
            parent.matchAbnScheme((AbundanceScheme)node.item);
        else if (node.item instanceof EnvScheme)
            parent.matchEnvScheme((EnvScheme)node.item);
        else if (node.item instanceof IGDScheme)
            parent.matchIGDScheme((IGDScheme)node.item);
        else if (node.item.equals(NODE_INTERP))
            parent.matchInterps();
        else if (node.item instanceof TxGroupSet)
            parent.matchTxGroupSet((TxGroupSet)node.item);
        else if (node.item.equals(NODE_LOGDEF))
            parent.matchLogDefs();
        else if (node.item.equals(NODE_GENERA))
            parent.matchGenera();
        else if (node.item.equals(NODE_AGECURVE))
            parent.matchAgeCurves();
    }//GEN-LAST:event_jMenuItemMatchActionPerformed

    private void jMenuItemPanelPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPanelPropertiesActionPerformed
        Object o = jTree.getSelectionPath().getLastPathComponent();
        
        if (!(o instanceof DictNode))
            return;
        DictNode node = (DictNode)o;
        
        if (!(node.item instanceof PanelTemplate))
            return;
        
        // The dialog gets the owning frame, the workspace stored by initTreeData, and the selected
        // panel template.
        DialogPanelProperties dialog = new DialogPanelProperties(parent, true, ws, (PanelTemplate)node.item, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItemPanelPropertiesActionPerformed

    private void jMenuItemChartsSaveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartsSaveAllActionPerformed
        // Saving covers all chart data and does not depend on the selected node.
        parent.saveChartsInDatabase();
    }//GEN-LAST:event_jMenuItemChartsSaveAllActionPerformed

    private void jMenuItemChartPreviewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartPreviewActionPerformed
        Object o = jTree.getSelectionPath().getLastPathComponent();
        
        if (!(o instanceof DictNode))
            return;
        
        DictNode node = (DictNode)o;

        if (!(node.item instanceof ChartTemplate))
            return;
        
        // Only the template's ID is passed to the frame.
        parent.previewChart(((ChartTemplate)node.item).getID());
    }//GEN-LAST:event_jMenuItemChartPreviewActionPerformed

    private void jMenuItemChartsExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartsExcludeActionPerformed
        Object o = jTree.getSelectionPath().getLastPathComponent();
        
        if (!(o instanceof DictNode))
            return;
        
        DictNode node = (DictNode)o;

        if (!(node.item instanceof PanelTemplate))
            return;
        
        // Exclusion also goes to the frame by panel template ID; the tree itself is not changed
        // here.
        parent.excludePanel(((PanelTemplate)node.item).getID());
    }//GEN-LAST:event_jMenuItemChartsExcludeActionPerformed

    /**
     * Selects the row under the pointer so that the menu handlers, which read the selection, act
     * on the node that was clicked. Returns null when the click is on no row, and then doPopup
     * shows nothing.
     */
    private synchronized Object getSelectObject(java.awt.event.MouseEvent evt)
    {
        int row = jTree.getRowForLocation(evt.getX(), evt.getY());
        if (row < 0)
            return null;
        jTree.setSelectionRow(row);
        return jTree.getSelectionPath().getLastPathComponent();
    }
    
    /**
     * In the dictionary tree, the match menu opens for certain top-level headings, found by their
     * parent being the root with its null item, and for items of six dictionary types. && binds
     * tighter than ||, so the heading check applies only to the label comparisons.
     */
    private synchronized void doPopup(java.awt.event.MouseEvent evt, Object selectedNode)
    {
        if (selectedNode instanceof DictNode)
        {
            Object item = ((DictNode)selectedNode).item;

            if (!charts)
            {
                if (((DictNode)selectedNode).getParent().item == null
                && (item.equals(NODE_TAXA) || item.equals(NODE_EVENTS) || item.equals(NODE_GENERA) || item.equals(NODE_ANALYSTS) || item.equals(NODE_INTERP) || item.equals(NODE_LOGDEF))
                ||  item instanceof TxGroup
                ||  item instanceof TxGroupSet
                ||  item instanceof AbundanceScheme
                ||  item instanceof EnvScheme
                ||  item instanceof CompositeStandard
                ||  item instanceof IGDScheme)
                    jPopupMenuDictMatch.show(evt.getComponent(), evt.getX(), evt.getY());
            }
            else
            {
                // In the charts tree, the item-specific entries are shown or hidden to fit the
                // selected type before the menu opens. The save entry is always visible, and the
                // menu appears only for chart and panel templates.
                jMenuItemChartPreview.setVisible(item instanceof ChartTemplate);
                jMenuItemPanelProperties.setVisible(item instanceof PanelTemplate);
                jMenuItemChartsExclude.setVisible(item instanceof PanelTemplate);
                if (item instanceof PanelTemplate || item instanceof ChartTemplate)
                    jPopupMenuCharts.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem jMenuItemChartPreview;
    private javax.swing.JMenuItem jMenuItemChartsExclude;
    private javax.swing.JMenuItem jMenuItemChartsSaveAll;
    private javax.swing.JMenuItem jMenuItemMatch;
    private javax.swing.JMenuItem jMenuItemPanelProperties;
    private javax.swing.JPopupMenu jPopupMenuCharts;
    private javax.swing.JPopupMenu jPopupMenuDictMatch;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Created in initComponents; the constructor then gives it a DictNodeRenderer.
     */
    private javax.swing.JTree jTree;
    // End of variables declaration//GEN-END:variables
}
