/*
 * An abstract Swing panel for editing the ordered list of panels in a chart block. panelModel
 * mirrors the block's panels and is shown in jListPanels, whose buttons add, remove, reorder and
 * open a panel's properties. Reordering stays in the model until confirm rebuilds the block from
 * it, while cancel restores the snapshot taken by init. Subclasses supply the block, the add
 * action and the properties dialog. Components must be built first, through the two-argument
 * constructor or init(sbdb, parent), and only then should init() load the model and the snapshot.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.panel.PanelRange;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelWellVS;
import jsbchart.panel.SBPanel;

import model3.SBdb;

import util.InvalidFieldException;

public abstract class JPanelChartBlock extends javax.swing.JPanel {

    /**
     * Owner of the properties warning message, set by the two-argument constructor or init(sbdb,
     * parent).
     */
    SBDialog parent;

    /**
     * Builds no components, so init(SBdb, SBDialog) must run before any list or button method,
     * because jListPanels stays null until initComponents runs.
     */
    public JPanelChartBlock() {

    }

    public JPanelChartBlock(SBdb sbdb, SBDialog parent) {
        initComponents();
        this.sbdb = sbdb;
        this.parent = parent;
    }

    /**
     * Working copy of the block's panel order; moves made here reach the block only through
     * confirm.
     */
    DefaultListModel panelModel = new DefaultListModel();

    SBdb sbdb;

    /**
     * Panels the block held when init ran, kept so cancel can put them back; entries are only ever
     * appended.
     */
    private final LinkedList<SBPanel> originalPanels = new LinkedList<SBPanel>();

    /**
     * Needs initComponents to have run, because createPanelList repaints jListPanels.
     */
    final void init() {
        createPanelList(getBlock());
        createOrigPanelList(getBlock());
    }

    /**
     * Same setup as the two-argument constructor, for subclasses created through the no-argument
     * one.
     */
    final void init(SBdb sbdb, SBDialog parent) {

        initComponents();
        this.sbdb = sbdb;
        this.parent = parent;
    }

    /**
     * Run by the Add button with no argument, so the subclass decides which panel to add.
     */
    abstract void addPanel();

    /**
     * Run by the Properties button with the first selected panel, never null.
     */
    abstract void panelProperties(SBPanel p);

    /**
     * Called on every use instead of being cached, so each step works on whatever block the
     * subclass returns at that moment.
     */
    abstract ChartBlock getBlock();

    /**
     * Replaces the model's contents with the block's panels, keeping the block's order.
     */
    void createPanelList(ChartBlock block) {

        panelModel.clear();

        for (SBPanel panel : block.getPanels()) {
            panelModel.addElement(panel);
        }

        jListPanels.repaint();
    }

    /**
     * Appends without clearing first, so a second call adds a second copy of the panels.
     */
    void createOrigPanelList(ChartBlock block) {

        for (SBPanel panel : block.getPanels()) {
            originalPanels.add(panel);
        }

    }

    /**
     * Removes every selected entry. A panel that is refused shows a warning and stays in the list
     * while the loop goes on to the next one. Entries that are not SBPanel leave the model only.
     */
    void removePanel() {

        if (jListPanels.getSelectedValue() == null) {

            JOptionPane.showMessageDialog(this, "No panel selected", "Remove panels", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Object panels[] = jListPanels.getSelectedValues();

        for (Object o : panels) {

            if (o instanceof SBPanel) {

                try {
                    removePanel((SBPanel) o);
                } catch (InvalidFieldException e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Remove panels", JOptionPane.WARNING_MESSAGE);
                    // Skipping removeElement keeps a protected panel visible in the list.
                    continue;
                }
            }
            panelModel.removeElement(o);
        }
        jListPanels.repaint();
    }

    /**
     * Refuses the three fixed panel kinds before touching the block. Any other panel leaves the
     * block at once, not at confirm, and for a WellBlock it is also recorded in removedPanels.
     */
    void removePanel(SBPanel panel) throws InvalidFieldException {

        if (panel instanceof PanelWellVS) {
            throw new InvalidFieldException("You cannot remove the TVD/Offset panel");
        }
        if (panel instanceof PanelWellDepthAge) {
            throw new InvalidFieldException("You cannot remove the " + panel.toString());
        }
        if (panel instanceof PanelRange) {
            throw new InvalidFieldException("You cannot remove the Stratigraphic Range panel");
        }
        getBlock().removePanel(panel);

        if (getBlock() instanceof WellBlock) {
            ((WellBlock) getBlock()).removedPanels.add(panel);
        }
    }

    /**
     * Moves one entry a single step and reselects it, so repeated clicks keep moving the same
     * panel. For example, with a size of 4, an index of 2 and up false, the entry goes to index 3
     * and index 3 becomes selected.
     */
    private void movePanel(boolean up, int index) {

        // An index of -1 means nothing is selected; it is checked first so the edge tests below
        // never see it.
        if (index < 0) {
            JOptionPane.showMessageDialog(this, "No panel selected", "Move panel", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (index == panelModel.size() - 1 && up == false) {

            JOptionPane.showMessageDialog(this, "Can't move down", "MovePanel", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (index == 0 && up == true) {

            JOptionPane.showMessageDialog(this, "Can't move up", "MovePanel", JOptionPane.WARNING_MESSAGE);
            return;
        }

        Object p = panelModel.get(index);

        // Removing first shifts later entries left. For [A,B,C,D], moving B down removes it to
        // give [A,C,D], then inserts it at 2 to give [A,C,B,D].
        panelModel.remove(index);

        panelModel.add(up ? index - 1 : index + 1, p);
        jListPanels.repaint();

        jListPanels.setSelectedIndex(up ? index - 1 : index + 1);
    }

    /**
     * Throws IllegalArgumentException if the panel is absent. Changes only the model, not the
     * block or the selection.
     */
    void movePanelToTop(SBPanel panel) {

        if (!panelModel.contains(panel)) {

            throw new IllegalArgumentException("Panel is not in block");
        }

        panelModel.remove(panelModel.indexOf(panel));
        panelModel.add(0, panel);
    }

    /**
     * Rebuilds the block from the model. For any scale type but MD, non-pipe panels go in first
     * and pipe panels last, each group in list order; for MD the second loop adds every panel in
     * list order. With a model of [P(pipe), A, B], non-MD gives A, B, P and MD gives P, A, B.
     */
    void confirm() {

        getBlock().clearPanels();

        if (getBlock().getProp().getScaleType() != BlockProperties.ScaleType.MD) {

            for (int i = 0; i < panelModel.size(); i++) {

                Object o = panelModel.getElementAt(i);
                SBPanel panel = (SBPanel) o;
                if (panel.pipe() == false) {
                    getBlock().addPanel(panel);
                }
            }
        }

        // For non-MD this adds only the pipe panels skipped above, so no panel is added twice.
        for (int i = 0; i < panelModel.size(); i++) {

            Object o = panelModel.getElementAt(i);
            SBPanel panel = (SBPanel) o;
            if (getBlock().getProp().getScaleType() == BlockProperties.ScaleType.MD || panel.pipe() == true) {
                getBlock().addPanel(panel);
            }
        }
    }

    /**
     * Restores the panels captured at init, which undoes reordering and also the removals that
     * removePanel already applied to the block.
     */
    void cancel() {

        getBlock().clearPanels();
        getBlock().addPanels(originalPanels);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jListPanels = new javax.swing.JList();
        jButtonAdd = new javax.swing.JButton();
        jButtonRemove = new javax.swing.JButton();
        jButtonMoveUp = new javax.swing.JButton();
        jButtonMoveDown = new javax.swing.JButton();
        jButtonProperties = new javax.swing.JButton();

        jListPanels.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // The list shows panelModel directly, so model edits appear without rebuilding the list.
        jListPanels.setModel(panelModel);
        jScrollPane1.setViewportView(jListPanels);

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove");
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jButtonMoveUp.setText("Move up");
        jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveUpActionPerformed(evt);
            }
        });

        jButtonMoveDown.setText("Move down");
        jButtonMoveDown.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveDownActionPerformed(evt);
            }
        });

        jButtonProperties.setText("Properties...");
        jButtonProperties.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPropertiesActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jButtonAdd)
                .addComponent(jButtonRemove)
                .addComponent(jButtonMoveUp)
                .addComponent(jButtonMoveDown))
                .addComponent(jButtonProperties))
                .addContainerGap())
                );

        // All five buttons get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonAdd, jButtonMoveDown, jButtonMoveUp, jButtonProperties, jButtonRemove});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                .addComponent(jButtonAdd)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemove)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonMoveUp)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonMoveDown)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(jButtonProperties)))
                .addContainerGap())
                );
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveUpActionPerformed
        // Passes -1 when nothing is selected, and movePanel rejects it with a message.
        movePanel(true, jListPanels.getSelectedIndex());
    }//GEN-LAST:event_jButtonMoveUpActionPerformed

    private void jButtonMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveDownActionPerformed
        movePanel(false, jListPanels.getSelectedIndex());
    }//GEN-LAST:event_jButtonMoveDownActionPerformed

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        addPanel();
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
        removePanel();
    }//GEN-LAST:event_jButtonRemoveActionPerformed

    private void jButtonPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPropertiesActionPerformed

        // Only the first selected value is used when several are selected.
        SBPanel selection = (SBPanel) jListPanels.getSelectedValue();

        if (selection == null) {

            // Shown over the parent dialog, whereas the other messages are shown over this panel.
            JOptionPane.showMessageDialog(parent, "Select a panel", "Panel properties", JOptionPane.WARNING_MESSAGE);
            return;
        }

        panelProperties(selection);
    }//GEN-LAST:event_jButtonPropertiesActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonMoveDown;
    private javax.swing.JButton jButtonMoveUp;
    private javax.swing.JButton jButtonProperties;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JList jListPanels;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
