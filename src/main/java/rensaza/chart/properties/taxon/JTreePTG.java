/*
 * Shows one panel group as a two-level Swing tree: a root node holding the
 * PanelTaxonGroupProperties and one leaf per inner PanelTaxonOcc, drawn by
 * PanelTaxonGroupPropertiesRenderer. initData rebuilds the whole model from the parent panel's
 * current properties. While it does so, isInitialising() reports true, so selection listeners can
 * tell model swaps from user changes. Only one row can be selected, and leaf rows sit one below
 * their child index because row 0 is the root.
 */
package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;

class JTreePTG extends JTree implements PanelTaxonGroupDisplay {
    private final static Logger LOGGER =
            Logger.getLogger(JTreePTG.class.getName());

    private final PanelTaxonPropertiesPanel parentComponent;
    /**
     * True only during initData's model swap; exposed through isInitialising.
     */
    private boolean isSettingList;

    JTreePTG(PanelTaxonPropertiesPanel parentComponent) {
        // Placeholder root shown until initData installs the real model.
        super(new DefaultMutableTreeNode("No tree nodes yet"));
        this.parentComponent = parentComponent;
        init();
    }

    private void init() {
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setCellRenderer(new PanelTaxonGroupPropertiesRenderer(parentComponent));
    }

    @Override
    public void clearData() {
        // Leaves the tree with no model and no rows until initData runs again.
        setModel(null);
    }

    @Override
    public void initData() {
        isSettingList = true;
        // Any selection event fired while the model is replaced sees isInitialising() return true.
        setModel(new DefaultTreeModel(createNodes(parentComponent.getPanelProperties())));
        isSettingList = false;
    }

    private static TreeNode createNodes(PanelTaxonGroupProperties root) {
        // The root allows children, but each occurrence becomes a leaf that does not, so the tree
        // has exactly two levels. Leaves follow getInnerPanels order, which setSelection relies on
        // when it maps child index i to row i+1.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root, true);
        for (PanelTaxonOcc occ : root.getInnerPanels()) {
            rootNode.add(new DefaultMutableTreeNode(occ, false));
        }
        return rootNode;
    }

    @Override
    public boolean isInitialising() {
        return isSettingList;
    }

    @Override
    public void addSelectionListener(final PanelTaxonGroupDisplaySelectionListener listener) {
        addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                listener.valueChanged();
            }
        });
    }

    @Override
    public void setSelectedAtLocationOfEvent(MouseEvent evt) {
        // getRowForLocation gives -1 when the click is not on a row.
        int row = getRowForLocation(evt.getX(), evt.getY());
        setSelectionRow(row);
    }

    @Override
    public PanelTaxonOcc getSelection() {
        TreePath selectionPath = getSelectionPath();
        if (selectionPath == null) {
            return null;
        }
        Object node = selectionPath.getLastPathComponent();
        // Returns null when nothing is selected or when the root is selected, because the root's
        // user object is the group properties, not an occurrence.
        if (node instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode) node).getUserObject();
            if (obj instanceof PanelTaxonOcc) {
                return (PanelTaxonOcc) obj;
            }
        }
        return null;
    }

    @Override
    public void setSelection(PanelTaxonOcc toSelect) {
        if (toSelect == null) {
            setSelectionPath(null);
            return;
        }
        Object root = getModel().getRoot();
        int nLeaves = getModel().getChildCount(root);
        for (int i=0; i<nLeaves; ++i) {
            // The cast assumes every child is the DefaultMutableTreeNode holding a PanelTaxonOcc
            // that createNodes built.
            PanelTaxonOcc occ = (PanelTaxonOcc)((DefaultMutableTreeNode)getModel().getChild(root, i)).getUserObject();
            // Matches by identity or by a copy relation in either direction. If toSelect was
            // copied from the occurrence at child 2, row 3 is selected.
            if (occ == toSelect || occ.wasCopiedFrom(toSelect) || toSelect.wasCopiedFrom(occ)) {
                // row 0 is the root node
                setSelectionRow(i+1);
                return;
            }
        }
        // No matching leaf clears the selection.
        setSelectionPath(null);
    }

    @Override
    public void setSelectedValue(Object anObject) {
        // Values of other types are ignored and leave the selection unchanged.
        if (anObject instanceof PanelTaxonOcc) {
            setSelection((PanelTaxonOcc) anObject);
        }
    }
}
