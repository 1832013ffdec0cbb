package rensaza.chart;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateDescr;
import jsbchart.correlation.CorrelationStandard;
import jsbchart.correlation.CorrelationTemplate;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.PanelType;

import rensaza.uiutil.waitcursor.RunWithCursorDecorator;

import util.SB;
import util.SBException;

/**
 * Serves a Swing tree of chart templates in one of two layouts chosen by blockType. When blockType
 * is null, the root has two grouping strings: one lists every BlockType with its block templates,
 * the other lists every CorrelationType with its standards followed by stored templates. When
 * blockType is set, the root has that single BlockType, whose children are its panel types and
 * their panel templates. The model keeps no copy of the templates; each call asks the ChartManager
 * again.
 */
public class TreeModelChart implements TreeModel {
    private final ChartManager root;
    /**
     * Passed, together with includeGlobal, into every ChartManager query to select which stored
     * templates appear under each type node.
     */
    private Integer projID;
    /**
     * Shared by all ordered queries; setComparatorSort changes it in place and sends no event of
     * its own.
     */
    private final ChartManager.TemplateComparator comparator = new ChartManager.TemplateComparator();
    private boolean includeGlobal = true;
    /**
     * getChild and getChildCount compare grouping nodes with these exact instances by ==, which
     * holds because getChild hands out these same objects.
     */
    private final static String[] TEMPLATE_STRINGS = new String[]{"Block Templates","Correlation Templates"};
    private final static int BLOCKS_INDEX = 0;
    private final static int CORR_INDEX = 1;
    /**
     * Null selects the two-group layout; a value limits the tree to that block type's panel types
     * and panels.
     */
    private BlockType blockType;
    /**
     * Optional; when set, block template queries run through it so a wait cursor can show while
     * they load.
     */
    private RunWithCursorDecorator runnableDecorator;

    public TreeModelChart(ChartManager root) { this.root = root; }

    public void setRunnableDecorator(RunWithCursorDecorator decorator) {
        runnableDecorator = decorator;
    }

    /**
     * Listeners get a full structure change only when the mode actually differs.
     */
    public void setMode(BlockType blockType) {
        if (blockType != this.blockType) {
            this.blockType = blockType;
            fireTreeStructureChanged();
        }
    }

    /**
     * Returns true only when the project changed and listeners were told to rebuild from the root.
     */
    public boolean setProjID(Integer projID) {
        if (SB.equal(this.projID, projID)) return false;
        this.projID = projID;
        fireTreeStructureChanged();
        return true;
    }

    @Override
    public Object getRoot()
    {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        // Two-group layout: grouping strings under the root, type enums under each string, then
        // templates under each type.
        if (blockType == null) {
            if (parent == root)
                return TEMPLATE_STRINGS[index];

            if (parent instanceof String) {
                //Must be from root node
                if (parent == TEMPLATE_STRINGS[BLOCKS_INDEX])
                    return BlockType.values()[index];

                assert parent == TEMPLATE_STRINGS[CORR_INDEX];
                return CorrelationType.values()[index];
            }

            if (parent instanceof BlockType)
                try {
                    // A failed query returns its message as a leaf, so the slot that getChildCount
                    // counted on error still has a node.
                    return getBlocks((BlockType)parent).get(index);
                } catch(Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

            if (parent instanceof CorrelationType) {

                CorrelationStandard[] corrStds = ChartManager.corrStds.get((CorrelationType)parent);
                // Standards come first, then stored templates. For example, with 3 standards,
                // index 2 is the last standard and index 4 is stored template 1.
                if (index < corrStds.length)
                {
                    return corrStds[index];
                }
                try {
                    return root.getCorrTemplates((CorrelationType)parent, projID, includeGlobal, comparator).get(index - corrStds.length);
                } catch (SQLException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            } 
        }
        else {
            // The root has exactly one child here, so any index yields blockType.
            if (parent == root)
                return blockType;

            if (parent instanceof BlockType)
                return PanelType.getPanelTypes(blockType).get(index);

            if (parent instanceof PanelType) {
                try {
                    return root.getPanels((PanelType)parent, projID, includeGlobal, comparator).get(index);
                } catch (SQLException | SBException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }
        }
        
        // Reached only for parents that have no children in the current layout.
        return "Object" + index;
    }

    @Override
    public int getChildCount(Object parent)
    {
        // In single-type mode the root always has one child; otherwise it has one child per
        // grouping string.
        if (parent == root) {
            if (blockType != null)
                return 1;
            else
                return TEMPLATE_STRINGS.length;
        }
        
        if (parent instanceof String) {
            assert blockType == null;
            if (parent == TEMPLATE_STRINGS[BLOCKS_INDEX])
                return BlockType.values().length;
            if (parent == TEMPLATE_STRINGS[CORR_INDEX])
                return CorrelationType.values().length;
        }
        
        if (parent instanceof BlockType) {
            if (blockType != null) {
                return PanelType.getnPanels(blockType);
            }
            try {
                return getBlocks((BlockType)parent).size();
            } catch (Exception e) {
                // Returns 1 on a failed query so the error message from getChild has one slot to
                // fill.
                return 1;
            }
        }
        
        if (parent instanceof PanelType) {
            try {
                return root.getPanels((PanelType)parent, projID, includeGlobal).size();
            } catch (SQLException | SBException e) {
                return 1;
            }
        }

        if (parent instanceof CorrelationType) {
            // getChild splits its indexes at the length of the type's standards array, so this
            // constant must equal that length for counts and indexes to agree. On error only the
            // standards are counted.
            int nstd = ChartManager.CORR_STD_LENGTH;
            try {
                return root.getCorrTemplates((CorrelationType)parent, projID, includeGlobal).size() + nstd;
            } catch (SQLException e) {
                e.printStackTrace();
                return nstd;
            }
        }
        
        // Covers templates, standards and error strings that do not match a grouping instance.
        return 0;
    }

    /**
     * Wraps the query in a Callable so the decorator can surround it; any failure is thrown to the
     * caller, which turns it into a message or -1.
     */
    private List<BlockTemplateInfo> getBlocks(BlockType type) throws Exception {
        Callable<List<BlockTemplateInfo>> c = () -> root.getBlockInfo(type, projID, includeGlobal, comparator);
        if (runnableDecorator !=null)
            c = runnableDecorator.getRunnableWithCursor(c);
        
        return c.call();
    }

    @Override
    public boolean isLeaf(Object node)
    {
        // Only the root, grouping strings and type nodes can have children; every template and
        // standard is a leaf.
        return !(node instanceof PanelType) 
                && !(node instanceof ChartManager) 
                && !(node instanceof BlockType) 
                && !(node instanceof String)
                && !(node instanceof CorrelationType);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == root)
        {
            if (child instanceof BlockType)
            {
                // A BlockType sits directly under the root only in single-type mode, at index 0.
                assert blockType != null;
                return 0;
            }
            if (child instanceof String) {
                // Matched by equals, unlike getChild, which uses identity.
                for (int i = 0; i < TEMPLATE_STRINGS.length; ++i) {
                    if (TEMPLATE_STRINGS[i].equals((String)child)) {
                        return i;
                    }
                }
            }
            assert false;
            return -1;
        }

        if (parent instanceof String) {
            assert blockType == null;
            //Must be BlockType or CorrelationType
            if (child instanceof BlockType)
            {
                assert parent == TEMPLATE_STRINGS[BLOCKS_INDEX];
                return ((BlockType)child).ordinal();
            }
            assert parent == TEMPLATE_STRINGS[CORR_INDEX];
            return ((CorrelationType)child).ordinal();
        }
        if (parent instanceof CorrelationType)
        {
            if (child instanceof CorrelationStandard) {
                CorrelationStandard corrStd = (CorrelationStandard)child;
                // Looks up the standard's position in its own type's array, not in the array of
                // the parent argument.
                return Arrays.asList(ChartManager.corrStds.get(corrStd.type)).indexOf(corrStd);
            }

            try {
                // indexOf gives -1 for a missing template, which is returned as -1 rather than
                // offset past the standards.
                int templateIndex = root.getCorrTemplates((CorrelationType)parent, projID, includeGlobal, comparator).indexOf(child);
                return templateIndex < 0 ? -1 : templateIndex + ChartManager.CORR_STD_LENGTH;
            } catch (SQLException sql) {
                sql.printStackTrace();
                return -1;
            }
        }

        if (parent instanceof BlockType &&
            (child instanceof BlockTemplate || child instanceof BlockTemplateInfo)) {
            try {
                // indexOf matches through the list elements' equals, so a BlockTemplate is found
                // only if it compares equal to a BlockTemplateInfo in the list.
                return getBlocks((BlockType) parent).indexOf(child);
            } catch (Exception sql) {
                return -1;
            }
        }

        if (parent instanceof BlockType && child instanceof PanelType) {
            // Uses the mode's blockType, which is the only BlockType node in single-type mode.
            return PanelType.getPanelTypes(blockType).indexOf((PanelType)child);
        }

        if (parent instanceof PanelType &&
            child instanceof PanelTemplate) {
            try {
                return root.getPanels((PanelType)parent, projID, includeGlobal, comparator).indexOf((PanelTemplate)child);
            } catch (SQLException | SBException sql) {
                sql.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    private final List<TreeModelListener> treeModelListeners
            = new ArrayList<TreeModelListener>();
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }
    
    public void fireTreeStructureChanged() {
        // Reports the whole tree from the root as changed, so every node below it must be reread.
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {root});
        for (TreeModelListener tml : treeModelListeners) {
            tml.treeStructureChanged(e);
        }
    }

    public void fireTreeNodeChanged(Object changedNode) {
        // getPath must build a path of the same objects the tree holds, or listeners cannot locate
        // the node.
        TreeModelEvent e = new TreeModelEvent(this, getPath(changedNode));
        for (TreeModelListener tml : treeModelListeners) {
            tml.treeNodesChanged(e);
        }
    }

    public void templateInsertedOrRemoved(TemplateDescr node, boolean inserted) {
        // Templates without a type have no parent node in either layout.
        if (node.getType() == null)
            return;

        if (node instanceof PanelTemplate) {
            // Panel templates appear only in single-type mode, and only under panel types that can
            // plot the chosen block type. Block and correlation templates appear only in the
            // two-group layout.
            if (blockType == null
                || !((PanelTemplate)node).getType().canPlot(blockType))
                return;
        }
        else if (node instanceof BlockTemplate || node instanceof CorrelationTemplate) {
            if (blockType != null)
                return;
        }
        
        // The index comes from a fresh query, so on insertion the template must already be in the
        // manager's list, and on removal it must still be there. Otherwise the index is -1 and no
        // event is sent.
        int index = getIndexOfChild(node.getType(), node);
            
        if (index < 0)
            return;
            
        TreePath pathToParent;
        if (node.getType() == null)
            pathToParent = getPath(root);
        else
            pathToParent = getPath(node.getType());

        TreeModelEvent e = new TreeModelEvent(this, pathToParent, new int[]{index}, new Object[]{node});
        for (TreeModelListener tml : treeModelListeners) {
            if (inserted)
                tml.treeNodesInserted(e);
            else
                tml.treeNodesRemoved(e);
        }
    }    
    
    /**
     * Walks getParent upward until it returns null past the root, then reverses. For example, a
     * panel template gives [template, PanelType, blockType, root], which becomes root-first.
     */
    public TreePath getPath(Object node) {
        List list = new LinkedList();
        if (node instanceof BlockTemplate) {
            BlockTemplate template = (BlockTemplate)node;
            // The tree holds BlockTemplateInfo objects rather than BlockTemplates, so the matching
            // info is found by ID and used instead. If none matches, the BlockTemplate itself
            // stays in the path.
            try {
                //This may be quite slow if blocks are not loaded
                Optional<BlockTemplateInfo> optionalInfo =
                        getBlocks(template.getType()).stream().filter(t ->t.getBlockID() == template.getID()).findAny();

                if (optionalInfo.isPresent())
                    node = optionalInfo.get();

            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Error getting block template info", e);
            }
        }
        
        while (node != null) {
            list.add(node);
            node = getParent(node);
        }
        
        Collections.reverse(list);
        return new TreePath(list.toArray());
    }
    
    private Object getParent(Object child) { //may return null (e.g. for the root node)
        if (child instanceof PanelTemplate) {
            return ((PanelTemplate)child).getType();
        }
        if (child instanceof BlockTemplate) {
            return ((BlockTemplate)child).getType();
        }
        if (child instanceof BlockTemplateInfo) {
            return ((BlockTemplateInfo) child).getType();
        }
        if (child instanceof PanelType) {
            // A panel type's parent is the mode's blockType, because panel types exist only in
            // single-type mode.
            return blockType;
        }
        if (child instanceof BlockType) {
            // Mirrors the two layouts: directly under the root in single-type mode, otherwise
            // under the block grouping string.
            if (blockType != null)
                return root;
            return TEMPLATE_STRINGS[BLOCKS_INDEX];
        }
        if (child instanceof CorrelationStandard) {
            return ((CorrelationStandard)child).type;
        }
        if (child instanceof CorrelationType) {
            return TEMPLATE_STRINGS[CORR_INDEX];
        }
        if (child instanceof CorrelationTemplate) {
            return ((CorrelationTemplate)child).getType();
        }
        if (child instanceof String) {
            return root;
        }
        
        // Includes the ChartManager root, which ends the walk in getPath.
        return null;
    }

    public boolean allowCollapse(TreePath path) {
        // In single-type mode the lone block type node is kept expanded; every other node may
        // collapse.
        return blockType == null || path.getLastPathComponent() != blockType;
    }

    public String convertValueToText(Object o) {
        if (o instanceof BlockType) {
            BlockType oType = (BlockType)o;
            // In single-type mode the text adds the type's member description plus " Types". In
            // the two-group layout it adds " Templates".
            if (blockType != null)
                return oType.toString() + " " + oType.memberTypeString() + " Types";
            return o.toString() + " Templates";
        }

        return o.toString();
    }

    public void setComparatorSort(ChartManager.TemplateComparator.Sort sort) {
        comparator.setSort(sort);
    }

    /**
     * Returns whether the setting changed. No event is sent, so the caller must refresh, for
     * example through fireTreeStructureChanged.
     */
    public boolean setShowGlobal(boolean showGlobal) {
        if (showGlobal != includeGlobal) {
            includeGlobal = showGlobal;
            return true;
        }
        return false;
    }
    
    public boolean isShowingGlobal() {
        return includeGlobal;
    }
}
