package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import jsbchart.core.ChartContainer;
import jsbchart.core.TemplatedBlockListener;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.textsearch.ChartTextSearchController;
import rensaza.uiutil.icon.IconFactory;
import rensaza.uiutil.icon.IconFactory.ButtonIconInfo;
import rensaza.userconnect.SbugsSession;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import util.SBException;

public class JPanelCharts extends javax.swing.JPanel implements ChartActions, ChartContainer,
    TemplatedBlockListener, DragGestureListener {

  final FrameSamples parent;
  final JPanelWell parentPanel;
  final SBdb sbdb;
  private Point popupPoint = null;
  private boolean askVersion = true;
  private final JLabel jLabelChartSize = new JLabel();
  private ChartJPanelAHD ahdChartJPanel;
  private JScrollPaneChart jScrollPaneAHD;
  private final BlockPropertiesTableModel bpModel;
  private final ChartTextSearchController chartTextSearchController;
  private static final Logger LOGGER = Logger.getLogger(JPanelCharts.class.getName());
  private Object txDragOrigin;
  private JButton jButtonAHDpanelDelete;
  private JButton jButtonAHDpanelLeft;
  private JButton jButtonAHDpanelRight;
  JButton jButtonAHDtoTemplate;
  private JButton jButtonBlockProperties;
  private JButton jButtonChartProperties;
  private JButton jButtonChartZoomIn;
  private JButton jButtonChartZoomOut;
  private JButton jButtonEditChartTemplate;
  private JButton jButtonOpenChart;
  private JButton jButtonRedo;
  private JButton jButtonSaveTemplateChanges;
  private JButton jButtonTabToBlockTemplate;
  private JButton jButtonTabToChart;
  private JButton jButtonTemplateToAHD;
  private JButton jButtonUndo;
  private JComboBox<WellInterp> jComboBoxVersion;
  private JDialog jDialogBlockProperties;
  private JLabel jLabel2;
  private JLabel jLabelInfo;
  private JMenu jMenuBnd;
  private JMenuItem jMenuItemAHDAddComment;
  private JMenuItem jMenuItemAHDAddSample;
  private JMenuItem jMenuItemAHDAnalysis;
  private JMenuItem jMenuItemAHDCopyText;
  private JMenuItem jMenuItemAHDDeleteObject;
  private JMenuItem jMenuItemAHDEventEdit;
  private JMenuItem jMenuItemAHDEventPick;
  private JMenuItem jMenuItemAHDLithFill;
  private JMenuItem jMenuItemAHDLithPalette;
  private JMenuItem jMenuItemAHDLithUpdate;
  private JMenuItem jMenuItemAHDPanelProperties;
  private JMenuItem jMenuItemAHDPanelPropertiesReset;
  private JMenuItem jMenuItemAHDPanelSaveAsTemplate;
  private JMenuItem jMenuItemAHDPanelSelectTemplate;
  private JMenuItem jMenuItemAHDSavePanelTaxon;
  private JMenuItem jMenuItemAHDSurfaceUsage;
  private JMenuItem jMenuItemAHDsnap;
  private JMenuItem jMenuItemAHDtoolbar;
  private JMenuItem jMenuItemConfident;
  private JMenuItem jMenuItemDAAddLOC;
  private JMenuItem jMenuItemDAAddNode;
  private JMenuItem jMenuItemDAAddWellEvent;
  private JMenuItem jMenuItemDADeleteNode;
  private JMenuItem jMenuItemDADeriveLOC;
  private JMenuItem jMenuItemDADeriveStrat;
  private JMenuItem jMenuItemDAEditEvent;
  private JMenuItem jMenuItemDAEventUsage;
  private JMenuItem jMenuItemDAGoToAnalysis;
  private JMenuItem jMenuItemDAMigrateComposite;
  private JMenuItem jMenuItemDASnapNode;
  private JMenuItem jMenuItemDepthAgeAddToComposite;
  private JMenuItem jMenuItemLOCFault;
  private JMenuItem jMenuItemLOCPoss;
  private JMenuItem jMenuItemLOCProb;
  private JMenuItem jMenuItemLOCQFault;
  private JMenuItem jMenuItemLOCQuncf;
  private JMenuItem jMenuItemLOCRFault;
  private JMenuItem jMenuItemLOCUncf;
  private JMenuItem jMenuItemVSAddPoint;
  private JMenuItem jMenuItemVSClearProjection;
  private JMenuItem jMenuItemVSExtendUnit;
  private JMenuItem jMenuItemVSProjectPath;
  private JPopupMenu jPopupMenuAHD;
  private JScrollPane jScrollPane1;
  private JToolBar.Separator jSeparator3;
  private JToolBar.Separator jSeparator5;
  private JPopupMenu.Separator jSeparatorAHD;
  private JPopupMenu.Separator jSeparatorAHDmove;
  private JPopupMenu.Separator jSeparatorDA1;
  private JPopupMenu.Separator jSeparatorDA2;
  private JPopupMenu.Separator jSeparatorDA3;
  private JPopupMenu.Separator jSeparatorDepthAgeAddToComposite;
  private JPopupMenu.Separator jSeparatorPanelProperties;
  private JToolBar.Separator jSeparatorSaveDecoupledBlock;
  private JToolBar.Separator jSeparatorUndoRedo;
  private JPopupMenu.Separator jSeparatorVS;
  private JTabbedPane jTabbedPaneChart;
  private JTable jTableBlockProperties;
  private JToggleButton jToggleButtonFreezeHeader;
  private JToggleButton jToggleButtonFreezeRowHeader;
  private JToggleButton jToggleButtonMagnifier;
  private JToggleButton jToggleButtonXHairs;
  private JToolBar jToolBarAHD;
  private JToolBar jToolBarChartInfo;
  private JToolBar jToolBarMain;
  private static final int TAB_CHAR_LIMIT = 40;

  public JPanelCharts(FrameSamples parent,
      JPanelWell parentPanel, SBdb sbdb) throws SBException {
    this.parent = parent;
    this.parentPanel = parentPanel;
    this.sbdb = sbdb;
    bpModel = new BlockPropertiesTableModel(parent, sbdb) {
      @Override
      public void setValueAt(Object value, int row, int column) {
        // The edit is stored first, then the block is refreshed, so the update sees the new value.
        super.setValueAt(value, row, column);
        updateBlockProperties();
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        // Row 2 of the block properties table is always read-only, whatever the base model allows.
        if (row == 2) {
          return false;
        }
        return super.isCellEditable(row, col);
      }
    };
    chartTextSearchController = new ChartTextSearchController(parent);
    // Order matters: the components must exist before bindings, charts and popups are attached,
    // and setupCharts must create jScrollPaneAHD before init reads it.
    initComponents();
    initKeyBindings();
    setupCharts();
    initChartPopups();
    initChartSizeLabel();
    initVersionCombo();
    init();
  }

  private void init() {
    jTabbedPaneChart.setFocusable(false);
    // The panel registers itself with the chart manager reached through the parent frame, so it is
    // notified of chart changes.
    parent.parent.getChartManager().addChartListener(this);
    // On Mac the tabs go on top and both scroll bars are always shown.
    if (FrameRensaza.isMacPlatform()) {
      jTabbedPaneChart.setTabPlacement(SwingConstants.TOP);
      jScrollPaneAHD.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jScrollPaneAHD.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    }
    jToolBarMain.setFloatable(false);
    jToolBarAHD.setFloatable(false);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The leading glue pushes the embedded AHD toolbar to the right edge of the popup menu item.
    panel.add(Box.createHorizontalGlue());
    panel.add(jToolBarAHD);
    jMenuItemAHDtoolbar.add(panel);
    // The width is read before the item is laid out and may be zero; only the height taken from
    // the wrapped toolbar panel sets how tall the menu item is.
    jMenuItemAHDtoolbar.setPreferredSize(new Dimension(jMenuItemAHDtoolbar.getWidth(),
        panel.getPreferredSize().height));
    // Rollover is switched off so the menu item holding the toolbar is not highlighted as the
    // mouse crosses the toolbar buttons.
    jMenuItemAHDtoolbar.setRolloverEnabled(false);
    // Dropped taxa are handled by a TaxonTransferHandler bound to this database.
    setTransferHandler(new TaxonTransferHandler(sbdb, null));
    initHiResIcons();
  }

  private void initHiResIcons() {
    if (SbugsSession.getSession().useHiResIcons()) {
      // jButtonBlockProperties is listed twice, once at the default size and once at 24; both
      // entries are passed on to the icon factory.
      IconFactory.setButtonIconsInBackground(List.of(
          new ButtonIconInfo(jButtonChartProperties, "chartProperties.svg"),
          new ButtonIconInfo(jButtonBlockProperties, "blockProperties.svg"),
          new ButtonIconInfo(jButtonChartZoomIn, "zoomIn.svg"),
          new ButtonIconInfo(jButtonChartZoomOut, "zoomOut.svg"),
          new ButtonIconInfo(jToggleButtonMagnifier, "magnifier.svg"),
          new ButtonIconInfo(jToggleButtonXHairs, "crosshair.svg"),
          new ButtonIconInfo(jToggleButtonFreezeRowHeader, "freezeVPanes.svg", 24),
          new ButtonIconInfo(jToggleButtonFreezeHeader, "freezePanes.svg", 24),
          new ButtonIconInfo(jButtonBlockProperties, "blockProperties.svg", 24),
          new ButtonIconInfo(jButtonUndo, "undo.svg", 24),
          new ButtonIconInfo(jButtonRedo, "redo.svg", 24),
          new ButtonIconInfo(jButtonOpenChart, "openTemplate.svg", 24),
          new ButtonIconInfo(jButtonTemplateToAHD, "FrameSamples_TemplateToAHD.svg", 24),
          new ButtonIconInfo(jButtonAHDtoTemplate, "FrameSamples_SaveTemplate.svg", 24),
          new ButtonIconInfo(jButtonTabToChart, "FrameSamples_SaveTemplate.svg", 24),
          new ButtonIconInfo(jButtonTabToBlockTemplate,
              "FrameSamples_SaveOverrideAsTemplate.svg", 24),
          new ButtonIconInfo(jButtonSaveTemplateChanges, "save.svg", 24),
          new ButtonIconInfo(jButtonEditChartTemplate, "FrameSamples_EditTemplate.svg", 24),
          new ButtonIconInfo(jButtonAHDpanelLeft, "movePanelLeft.svg", 24),
          new ButtonIconInfo(jButtonAHDpanelRight, "movePanelRight.svg", 24),
          new ButtonIconInfo(jButtonAHDpanelDelete, "removePanel.svg", 24)
      ));
      // The rollover icon is cleared after the SVG icons are queued, so the save button keeps no
      // older rollover image.
      jButtonSaveTemplateChanges.setRolloverIcon(null);
    }
  }

  private void initVersionCombo() {
    parentPanel.well.fillInterpCombo(jComboBoxVersion);
    // The combo starts on the parent panel's current interp; the listener is added only
    // afterwards, so this initial selection does not trigger a version change.
    jComboBoxVersion.setSelectedItem(parentPanel.getInterp());
    jComboBoxVersion.addItemListener(new JPanelChartsVersionItemListener());
  }

  class JPanelChartsVersionItemListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        WellInterp wellInterp = (WellInterp) jComboBoxVersion.getSelectedItem();
        if (wellInterp != null && wellInterp instanceof WellInterp) {
          try {
            // Selection events can arrive while the combo is being refilled, so the selected item
            // is only acted on when it is the same instance the well holds for that interp id; a
            // stale or foreign instance is ignored.
            if (parentPanel.getWell().getInterp(wellInterp.getInterpId()) != wellInterp) {
              return;
            }
          } catch (SBException se) {
            System.out.println(se.getMessage());
            return;
          }
        }
        // If the selected item is null, getHeader below throws a NullPointerException, which this
        // catch does not handle.
        try {
          parentPanel.setVersion(wellInterp, this);
          setChartVersion(wellInterp.getHeader().getInterpID());
        } catch (SQLException | SBException ex) {
          FrameRensaza.showStackError("Error in chart panel startup", ex, sbdb);
        }
      }
    }
  }

  void fillInterpCombo(Well well, WellInterp interp) {
    // Refilling and reselecting here does fire the version listener, which its identity check is
    // there to handle.
    well.fillInterpCombo(jComboBoxVersion);
    jComboBoxVersion.setSelectedItem(interp);
  }

  /**
   * Installs the keyboard shortcuts for the chart actions, including Ctrl-+ and Ctrl+- for zooming.
   */
  private void initKeyBindings() {
    // WHEN_IN_FOCUSED_WINDOW makes these shortcuts work while any component in the window has
    // focus, not only this panel.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), "zoomIn");
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), "zoomOut");
    // install zoomIn Action
    getActionMap().put("zoomIn", new ZoomAction(true, this));
    // install zoomOut Action
    getActionMap().put("zoomOut", new ZoomAction(false, this));
    // install Chart Properties Action
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "chartProperties");
    getActionMap().put("chartProperties", new ChartPropertiesAction(this));
    // zoom to 100%
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK), "zoomToNatural");
    getActionMap().put("zoomToNatural", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).zoomToNatural();
      }
    });
    // Block Properties
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "blockProperties");
    getActionMap().put("blockProperties", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        blockProperties();
      }
    });
    // magnify
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_Q, 0, false), "magnify");
    getActionMap().put("magnify", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jToggleButtonMagnifier.setSelected(true);
        jToggleButtonMagnifierActionPerformed(e);
      }
    });
    // unmagnify
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_Q, 0, true), "unmagnify");
    getActionMap().put("unmagnify", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jToggleButtonMagnifier.setSelected(false);
        jToggleButtonMagnifierActionPerformed(e);
      }
    });
    // zoom to Fit
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
        .getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK), "fitToScreen");
    getActionMap().put("fitToScreen", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).fitToScreen();
      }
    });
    // find
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "findText");
    // The search is bound to both Ctrl-F and Meta-F, so Command-F works on Mac as well.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "findText");
    getActionMap().put("findText", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Every tab is assumed to hold a JScrollPaneChart; another component type would make this
        // cast fail.
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        chartTextSearchController.initTextSearch(sPane);
      }
    });
  }

  private void initChartPopups() {
    jPopupMenuAHD.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).repaint();
      }
    });
  }

  private void initChartSizeLabel() {
    // The glue pushes the size label to the right end of the chart info toolbar.
    jToolBarChartInfo.add(Box.createHorizontalGlue());
    jToolBarChartInfo.add(jLabelChartSize);
    jLabelChartSize.setText("Chart Size");
    jLabelChartSize.setForeground(Color.DARK_GRAY);
  }

  /**
   * Terminates the charts of the tabs after the first one, then the AHD chart.
   */
  void terminate() {
    // Index 0 is skipped here because it holds the AHD chart, which is terminated separately below
    // through jScrollPaneAHD and ahdChartJPanel.
    for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
      JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
      comp.terminate();
      // Both the scroll pane wrapper and the chart it holds need terminating; ending only the pane
      // would leave the chart itself running.
      comp.getChart().terminate();
    }
    jScrollPaneAHD.terminate();
    ahdChartJPanel.chart.terminate();
  }

}
