/*
 * Shows the blocks of the parent frame's selected chart in a list, shows the chosen block's
 * properties in a table beside it, and lets the user move blocks left or right or remove them.
 * Selecting a row swaps the table between a chart-block model, a map-block model and an empty
 * model, and also makes that block the chart's selected block. The constructor leaves the list
 * empty, so `updateBlockList` must be called to fill it from the chart. That method also registers
 * the dialog as a listener on every block and sizes the renderer's columns. The dialog unregisters
 * from blocks before each rebuild, when a block is removed, and when the window closes.
 */
package rensaza.chart;

import com.stratadata.util.ui.SBDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.DefaultTableModel;

import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.core.Chart;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartNodeListener;

import rensaza.FrameChart;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.MapBlockPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.userconnect.SbugsSession;

public class DialogBlockList extends SBDialog implements ChartNodeListener {

    /**
     * Pixel bounds for the renderer columns. The caption and name columns never go below
     * `MIN_NAME_WIDTH`, and every measured width is capped at `MAX_NAME_WIDTH` before that
     * column's padding is added.
     */
    private static final int MIN_NAME_WIDTH = 80;
    private static final int MAX_NAME_WIDTH = 450;
    private static final int NAME_WIDTH_PADDING = 50;
    private static final int TARGET_WIDTH_PADDING = 20;
    private static final int CAPTION_WIDTH_PADDING = 20;
    /**
     * A model with zero rows and zero columns, shown whenever nothing is selected so that the
     * table appears blank.
     */
    private final DefaultTableModel nullModel = new DefaultTableModel(0, 0);
    private final BlockPropertiesTableModel blockPropertiesModel;
    private final MapBlockPropertiesTableModel mapPropertiesModel;
    ChartBlockListRenderer renderer = new ChartBlockListRenderer();

    /**
     * the parent frame
     */
    private final FrameChart myParent;
    /**
     * After `updateBlockList`, holds one summary per chart block in chart order, so a row index
     * equals that block's index in `getBlocks()`.
     */
    private final DefaultListModel<ChartBlockSummary> blockListModel = new DefaultListModel<>();


    /**
     * Needs `parent` to have a selected chart at this point, because the title at the end reads
     * that chart's template name. Both properties models are built once here against the session
     * database and reused for every selection.
     */
    public DialogBlockList(FrameChart parent, boolean modal) {
        super(parent, modal);
        myParent = parent;
        initComponents();

        blockPropertiesModel = new BlockPropertiesTableModel(parent, SbugsSession.getDb());
        mapPropertiesModel = new MapBlockPropertiesTableModel(parent, SbugsSession.getDb());
        jTable1.setModel(nullModel);
        nullModel.fireTableDataChanged();

        jListBlocks.setModel(blockListModel);
        
        jListBlocks.setCellRenderer(renderer);
        renderer.setSelectionBackground(jListBlocks.getSelectionBackground());
        setButtonsEnabled(false);
        // Keeps the table, the buttons and the chart's selected block in step with the list
        // selection.
        jListBlocks.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (lsm.isSelectionEmpty()) {
                    jTable1.setModel(nullModel);
                    nullModel.fireTableDataChanged();
                    setButtonsEnabled(false);
                } else {
                    // The list uses single selection, so the minimum index is the only selected
                    // row.
                    int index = lsm.getMinSelectionIndex();

                    ChartBlockBase block = blockListModel.getElementAt(index).getBlock();
                    // A block that is neither a `ChartBlock` nor a `MapBlock` leaves the table on
                    // its previous model, yet it still becomes the chart's selected block and the
                    // buttons are still enabled.
                    if (block instanceof ChartBlock) {
                        ChartBlock chtBlock = (ChartBlock) block;
                        blockPropertiesModel.setBlock((ChartBlock) blockListModel.getElementAt(index).getBlock());
                        jTable1.setModel(blockPropertiesModel);
                        blockPropertiesModel.fireTableDataChanged();
                    } else if (block instanceof MapBlock) {
                        MapBlock mapBlock =(MapBlock)block;
                         mapPropertiesModel.setBlock(mapBlock);
                        jTable1.setModel(mapPropertiesModel);
                        mapPropertiesModel.fireTableDataChanged();
                    }
                    
                    // The move buttons call `moveSelectedBlock` on the chart, so this line decides
                    // which block they move.
                    myParent.getSelectedChart().setSelectedBlock(block);
                    setButtonsEnabled(true);
                }
            }

        });
        // Replaces the generic title that `initComponents` sets.
        setTitle("Chart Blocks : " + myParent.getSelectedChart().getTemplate().getName());
    }

    /**
     * Remove and both move buttons act on the selected block, so they are enabled only while a row
     * is selected.
     */
    private void setButtonsEnabled(boolean enabled) {
        jButtonRemoveSelectedBlock.setEnabled(enabled);
        jButtonMoveLeft.setEnabled(enabled);
        jButtonMoveRight.setEnabled(enabled);
    }

    private Chart getSelectedChart() {
        return myParent.getSelectedChart();
    }

    private void setChartChanged() {
        myParent.setSelectedChartChanged();
    }

    private JButton jButtonClose;
    private JButton jButtonMoveLeft;
    private JButton jButtonMoveRight;
    private JButton jButtonRemoveSelectedBlock;
    private JList<ChartBlockSummary> jListBlocks;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JTable jTable1;
    private JToolBar jToolBar1;

    private void initComponents() {
        jButtonClose = new JButton();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        jListBlocks = new JList<ChartBlockSummary>();
        jScrollPane2 = new JScrollPane();
        jTable1 = new PropertiesTable();
        jToolBar1 = new JToolBar();
        jButtonMoveLeft = new JButton();
        jButtonMoveRight = new JButton();
        jButtonRemoveSelectedBlock = new JButton();

        setTitle("Chart Blocks List");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        // A resize weight of 1.0 gives all extra width to the list on the left, so the properties
        // table keeps its width when the dialog grows.
        jSplitPane1.setDividerLocation(500);
        jSplitPane1.setResizeWeight(1.0);
        ((BasicSplitPaneUI)jSplitPane1.getUI()).getDivider().setBorder(null);

        // Single selection is what lets the selection listener and `getSelectedValue` treat one
        // row as "the" block.
        jListBlocks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jListBlocks);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane2.setViewportView(jTable1);

        jSplitPane1.setRightComponent(jScrollPane2);

        jToolBar1.setRollover(true);

        // Each icon is loaded from the classpath; `getResource` returns null if the file is
        // absent.
        jButtonMoveLeft.setIcon(new ImageIcon(getClass().getResource("/resources/icon/moveBlockLeft.png")));
        jButtonMoveLeft.setToolTipText("Move left");
        jButtonMoveLeft.setBorderPainted(false);
        jButtonMoveLeft.setFocusable(false);
        jButtonMoveLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveLeftActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveLeft);

        jButtonMoveRight.setIcon(new ImageIcon(getClass().getResource("/resources/icon/moveBlockRight.png")));
        jButtonMoveRight.setToolTipText("Move right");
        jButtonMoveRight.setBorderPainted(false);
        jButtonMoveRight.setFocusable(false);
        jButtonMoveRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveRightActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonMoveRight);

        jButtonRemoveSelectedBlock.setIcon(new ImageIcon(getClass().getResource("/resources/icon/removeBlock.png")));
        jButtonRemoveSelectedBlock.setToolTipText("Remove");
        jButtonRemoveSelectedBlock.setFocusable(false);
        jButtonRemoveSelectedBlock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveSelectedBlockActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRemoveSelectedBlock);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(jButtonClose))
                        .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 795, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonClose)
                    .addGap(7, 7, 7))
        );

        pack();
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * The dialog stops listening to the block before it is removed, so a removed block can no
     * longer trigger repaints here. If there is no selected chart, the row is still dropped from
     * the list and the chart is still flagged as changed.
     */
    private void jButtonRemoveSelectedBlockActionPerformed(ActionEvent evt) {
        ChartBlockSummary selected = jListBlocks.getSelectedValue();
        if (selected != null) {
            selected.getBlock().deleteListener(this);
            Chart c = getSelectedChart();
            if (c != null) {
                c.removeBlock(selected.getBlock());
                c.notifyListeners();
            }
            blockListModel.removeElement(selected);
            setChartChanged();
        }
    }

    /**
     * Runs after `dispose`, so closing through the button or the window frame both detach the
     * dialog from every listed block.
     */
    private void formWindowClosed(WindowEvent evt) {
        removeBlockObservers();
    }

    /**
     * Detaches from the blocks currently in the list model; a block that was already removed has
     * already been detached by the remove handler.
     */
    private void removeBlockObservers() {
        for (int i = 0; i < blockListModel.size(); i++) {
            ChartBlockSummary summary = blockListModel.get(i);
            summary.getBlock().deleteListener(this);
        }
    }

    /**
     * Relies on the chart's selected block, which the list selection listener set. The list is
     * then rebuilt so its order matches the chart, and the moved block is reselected through its
     * `isSelected` flag.
     */
    private void jButtonMoveLeftActionPerformed(ActionEvent evt) {
        getSelectedChart().moveSelectedBlock(true);
        setChartChanged();
        updateBlockList();
    }

    private void jButtonMoveRightActionPerformed(ActionEvent evt) {
        getSelectedChart().moveSelectedBlock(false);
        setChartChanged();
        updateBlockList();
    }

    /**
     * updates/sets contents of block list to current chart
     */
    public void updateBlockList() {
        // Detaches from the old entries before clearing them, because the loop below registers the
        // dialog again on each current block.
        if (!blockListModel.isEmpty()) {
            removeBlockObservers();
            blockListModel.removeAllElements();
        }
        // Row 0 is selected when no block reports itself selected, and the last selected block
        // wins if several do. With no blocks, `setSelectedIndex(0)` does nothing, because `JList`
        // ignores an index beyond its size.
        int selectedIndex = 0;
        for (int i = 0; i < getSelectedChart().getBlocks().size(); i++) {
            ChartBlockBase block = getSelectedChart().getBlocks().get(i);
            blockListModel.addElement(new ChartBlockSummary(block, getSelectedChart().getProperties()));
            if (block.isSelected()) {
                selectedIndex = i;
            }
            block.registerListener(this);
        }

        // Widths are computed after the model is filled, because each calculation reads the
        // summaries now in `blockListModel`.
        renderer.setTargetWidth(calculateTargetWidth());
        renderer.setNameWidth(calculateNameWidth());
        renderer.setCaptionWidth(calculateCaptionWidth());
        // Changing the selection fires the listener above, which loads the properties table and
        // sets the chart's selected block again.
        jListBlocks.setSelectedIndex(selectedIndex);
        jListBlocks.invalidate();
        jListBlocks.repaint();

    }

    /**
     * For example, captions measuring 60 and 120 px give max(80, 60, 120) = 120, plus 20 = 140. A
     * caption measuring 500 px is capped at 450, giving 470.
     */
    private int calculateCaptionWidth() {
        String[] captions = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            captions[i] = blockSummary.getCaption();
        }
        return calcMaxStringWidth(captions, MIN_NAME_WIDTH) + CAPTION_WIDTH_PADDING;
    }

    /**
     * The minimum here is 0, so with no blocks the target column is only its 20 px padding wide.
     */
    private int calculateTargetWidth() {
        String[] targetNames = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            targetNames[i] = blockSummary.getTarget();
        }
        return calcMaxStringWidth(targetNames, 0) + TARGET_WIDTH_PADDING;
    }

    /**
     * Same scheme as the caption column but with 50 px padding: template names measuring at most
     * 30 px still give 80 + 50 = 130.
     */
    private int calculateNameWidth() {
        String[] templateNames = new String[blockListModel.getSize()];
        for (int i = 0; i < blockListModel.getSize(); i++) {
            ChartBlockSummary blockSummary = blockListModel.get(i);
            templateNames[i] = blockSummary.getTemplateName();
        }
        return calcMaxStringWidth(templateNames, MIN_NAME_WIDTH) + NAME_WIDTH_PADDING;
    }

    /**
     * Measures every string with a fresh `ChartBlockListItem`'s `measureTargetText`, including the
     * caption and name columns. The result is the largest width, never below `minWidth`, then
     * capped at `MAX_NAME_WIDTH`. An empty array returns `minWidth`.
     */
    private int calcMaxStringWidth(String[] strings, int minWidth) {
        ChartBlockListItem panel = new ChartBlockListItem();
        int maxWidth = minWidth;
        for (String s : strings) {
            int width = panel.measureTargetText(s);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        if (maxWidth > MAX_NAME_WIDTH) {
            maxWidth = MAX_NAME_WIDTH;
        }
        return maxWidth;
    }

    /**
     * Block events only repaint the existing rows and do not rebuild the list, so changes to block
     * order or count appear only after `updateBlockList` runs.
     */
    public void onChartEvent(ChartEvent e) {
        jListBlocks.invalidate();
        jListBlocks.repaint();
    }
}
