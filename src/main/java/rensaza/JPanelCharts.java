/*
 * Hosts every chart view of one well. The first tab is the untemplated chart built by
 * ChartJPanelAHD. Each further tab shows a block or chart template the user opened, wrapped in a
 * JScrollPaneChart. Open tabs are stored per user and well in the CHTPREF_BLK and CHTPREF_CHT
 * tables: setupCharts reads them at construction, addChartTemplateTab inserts rows,
 * updateBlockProperties and updateChartProperties rewrite them, and closeTab deletes them. One
 * shared popup menu is rebuilt in showPopup for the panel and object under the click, and the
 * popupPoint it stores is how every menu handler finds its target afterwards. Toolbar state
 * follows the selected tab through jTabbedPaneChartStateChanged, and chart-manager callbacks near
 * the end close, retitle or rebuild tabs when templates change elsewhere.
 */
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
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import rensaza.chart.properties.PropertiesTable;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateChildException;
import jsbchart.core.ChartTemplate;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiocoms;
import jsbchart.panel.PanelBiozones;
import jsbchart.panel.PanelEvents;
import jsbchart.panel.PanelIntLith;
import jsbchart.panel.PanelSQPicks;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelWellVS;
import jsbchart.panel.PanelZones;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.LithInterval;
import model3.Lithology;
import model3.SQPick;
import model3.WellEvent;
import util.exception.StackError;
import com.stratadata.sblicense.SbugsLicense;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import jsbchart.block.WellBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelWellHeader;
import rensaza.chart.DialogChartProperties;
import rensaza.util.DontAskMeAgainFactory;
import model3.LOC;
import util.SB;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.wellinterp.LOCNode;
import com.stratadata.util.depth.DepthUnits;
import javax.swing.undo.UndoableEdit;
import rensaza.depthage.DialogLOCnode;
import rensaza.depthage.DialogSnapSingleNodeToEvent;
import rensaza.depthage.LOCNodeShiftRequest;
import util.AgeFormat;
import util.InvalidFieldException;
import util.SBPermissionException;
import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.sample.SampleType;
import javax.swing.undo.UndoManager;
import rensaza.samplesandinterps.EventSelectionController;
import model3.Biocom;
import model3.LithBase;
import model3.SBEvent;
import model3.Sample;
import model3.Smpdtl;
import model3.TVDList;
import model3.TVDepth;
import model3.Taxon;
import model3.TaxonOcc;
import java.awt.Font;
import java.util.ArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import jsbchart.block.BlockType;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartNameHelper;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateFactory;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxonBase;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;
import rensaza.list.RestrictableProjectListCellRenderer;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.stream.Collectors;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.ChartFactory;
import jsbchart.panel.PanelFactory;
import model3.Surface;
import model3.project.Project;
import com.stratadata.util.io.FileChooserUtils;
import java.awt.Cursor;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Objects;
import jsbchart.core.UnknownPanelTypeException;
import rensaza.chart.properties.DialogPanelProperties;
import model3.Lastval;
import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.Icon;
import jsbchart.core.BlockTemplateChild;
import jsbchart.core.TemplateDescr;
import net.java.balloontip.positioners.BalloonTipPositioner;

public class JPanelCharts extends javax.swing.JPanel implements ChartActions, ChartContainer,
    TemplatedBlockListener, DragGestureListener {

  /**
   * Owning well frame. Its own parent field is the application frame, which supplies the chart
   * manager used throughout (parent.parent.getChartManager()). It also supplies the lithology
   * palette, the dialog owner frame and cross-well updates of chart properties.
   */
  final FrameSamples parent;
  /**
   * Well panel this chart view belongs to. It supplies the well, the version currently loaded
   * (getInterp), the depth unit character and the inStartup flag, which several methods check
   * before touching the tabs.
   */
  final JPanelWell parentPanel;
  /**
   * Database session for every query and update in this class. Writes are followed by
   * sbdb.commit(), and some SQLException paths call doRollback first.
   */
  final SBdb sbdb;
  /**
   * Point of the last popup-trigger mouse event, in the coordinates of that event's component.
   * Menu handlers pass it back to the selected JScrollPaneChart to find the panel and object they
   * act on. It stays null until the first popup; getSelectedPanel returns null while it is null.
   */
  private Point popupPoint = null;
  /**
   * Makes the "No version loaded" question in jTabbedPaneChartStateChanged appear at most once per
   * panel. It is cleared after the first prompt whatever the user answers.
   */
  private boolean askVersion = true;
  /**
   * Right-hand label of the bottom info toolbar. setChartSizeLabel fills it with the template name
   * and the chart size in millimetres.
   */
  private final JLabel jLabelChartSize = new JLabel();
  /**
   * View of the untemplated chart in the first tab, created in setupCharts. Its chart is rebuilt
   * with initChart whenever that tab is selected or the version changes.
   */
  private ChartJPanelAHD ahdChartJPanel;
  /**
   * Scroll pane of the untemplated tab. Many methods compare the selected tab component against it
   * by identity to decide whether they are on the untemplated chart.
   */
  private JScrollPaneChart jScrollPaneAHD;
  /**
   * Table model behind the block properties dialog. The constructor subclasses it so that each
   * edit is saved at once and row 2 cannot be edited.
   */
  private final BlockPropertiesTableModel bpModel;
  /**
   * Runs the text search for the selected tab when Ctrl+F or Meta+F is pressed (see
   * initKeyBindings).
   */
  private final ChartTextSearchController chartTextSearchController;
  private static final Logger LOGGER = Logger.getLogger(JPanelCharts.class.getName());
  /**
   * Payload of a drag that is starting. dragGestureRecognized sets it only around the
   * createTransferable and startDrag calls and clears it straight after, so getTxDragOrigin
   * returns null at all other times.
   */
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
  /**
   * Lists the well's versions (WellInterp objects). A new selection goes through
   * JPanelChartsVersionItemListener, which switches the well panel's version and reloads every
   * chart.
   */
  private JComboBox<WellInterp> jComboBoxVersion;
  /**
   * Block properties window, reused for the whole life of the panel. blockProperties refills it
   * for the selected tab, and jTabbedPaneChartStateChanged refreshes it while it is visible.
   */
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
  /**
   * Popup menu item used as a container. init replaces its content with jToolBarAHD, so the
   * move-left, move-right and remove buttons show inside the popup.
   */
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
    // bpModel must exist before initComponents runs, because initComponents calls
    // jTableBlockProperties.setModel(bpModel). The field is final, so it cannot be assigned later
    // either.
    bpModel = new BlockPropertiesTableModel(parent, sbdb) {
      @Override
      public void setValueAt(Object value, int row, int column) {
        // Each accepted cell edit is written straight to the database through
        // updateBlockProperties. Block properties therefore have no separate save step; closing
        // the dialog keeps what was typed.
        super.setValueAt(value, row, column);
        updateBlockProperties();
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        // Row 2 is read-only whatever the base model allows. Every other cell follows the base
        // model's rule.
        if (row == 2) {
          return false;
        }
        return super.isCellEditable(row, col);
      }
    };
    chartTextSearchController = new ChartTextSearchController(parent);
    // The order matters. initComponents creates the components the later steps use, setupCharts
    // inserts the tabs into jTabbedPaneChart, and init registers with the chart manager once tabs
    // exist.
    initComponents();
    initKeyBindings();
    setupCharts();
    initChartPopups();
    initChartSizeLabel();
    // initVersionCombo fills and selects the combo before it attaches its item listener. Loading
    // the current version at startup therefore does not trigger a version switch.
    initVersionCombo();
    init();
  }

  private void init() {
    jTabbedPaneChart.setFocusable(false);
    // Registers this panel with the chart manager as a chart listener. Deletions and changes of
    // templates can then reach the tabs through the listener methods implemented near the end of
    // the class.
    parent.parent.getChartManager().addChartListener(this);
    // On Mac the tab strip goes on top, and both scroll bars of the untemplated tab are always
    // shown.
    if (FrameRensaza.isMacPlatform()) {
      jTabbedPaneChart.setTabPlacement(SwingConstants.TOP);
      jScrollPaneAHD.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      jScrollPaneAHD.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    }
    jToolBarMain.setFloatable(false);
    jToolBarAHD.setFloatable(false);
    // The panel toolbar is wrapped in a horizontal box that starts with glue and is placed inside
    // the jMenuItemAHDtoolbar menu item. Its preferred height is taken from the box so the
    // embedded buttons are not clipped inside the popup.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
    panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(Box.createHorizontalGlue());
    panel.add(jToolBarAHD);
    jMenuItemAHDtoolbar.add(panel);
    jMenuItemAHDtoolbar.setPreferredSize(new Dimension(jMenuItemAHDtoolbar.getWidth(),
        panel.getPreferredSize().height));
    // Rollover is turned off so the menu item is not highlighted as a whole while the mouse is
    // over the embedded buttons.
    jMenuItemAHDtoolbar.setRolloverEnabled(false);
    // dragGestureRecognized later casts this handler back to TaxonTransferHandler to build the
    // drag payload. Replacing it with another handler type would make that cast fail.
    setTransferHandler(new TaxonTransferHandler(sbdb, null));
    initHiResIcons();
  }

  private void initHiResIcons() {
    // Only when the session asks for hi-res icons are the PNG icons set in initComponents
    // replaced. IconFactory loads the SVG versions in the background. Entries that pass 24 request
    // that size; the rest use the two-argument ButtonIconInfo form.
    if (SbugsSession.getSession().useHiResIcons()) {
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
      // The PNG rollover icon set in initComponents is dropped, so it does not replace the SVG
      // icon when the mouse passes over the save button.
      jButtonSaveTemplateChanges.setRolloverIcon(null);
    }
  }

  private void initVersionCombo() {
    // The combo is filled from the well and set to the well panel's current version before the
    // listener is attached. This first selection therefore does not go through the listener.
    parentPanel.well.fillInterpCombo(jComboBoxVersion);
    jComboBoxVersion.setSelectedItem(parentPanel.getInterp());
    jComboBoxVersion.addItemListener(new JPanelChartsVersionItemListener());
  }

  /**
   * Handles a new selection in the version combo. Entries that are not the well's current object
   * for their interp id are ignored. Otherwise the well panel switches to the selected version and
   * every chart tab is queued for reload with its interp id.
   */
  class JPanelChartsVersionItemListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
      // Only SELECTED events act. The DESELECTED event that Swing sends for the previous item is
      // ignored, so one change reloads the charts once.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        WellInterp wellInterp = (WellInterp) jComboBoxVersion.getSelectedItem();
        if (wellInterp != null && wellInterp instanceof WellInterp) {
          try {
            // The identity check skips any combo entry that is not the same object the well
            // returns for that interp id. If the lookup itself fails, the message is printed to
            // the console and the change is abandoned.
            if (parentPanel.getWell().getInterp(wellInterp.getInterpId()) != wellInterp) {
              return;
            }
          } catch (SBException se) {
            System.out.println(se.getMessage());
            return;
          }
        }
        try {
          // The well panel switches version first. setChartVersion then queues the reload of the
          // untemplated chart and every interactive tab for the new interp id.
          parentPanel.setVersion(wellInterp, this);
          setChartVersion(wellInterp.getHeader().getInterpID());
        } catch (SQLException | SBException ex) {
          FrameRensaza.showStackError("Error in chart panel startup", ex, sbdb);
        }
      }
    }
  }

  /**
   * Refills the combo from the given well and selects interp. The item listener is already
   * attached at this point, so selecting a different item here triggers a full version switch and
   * chart reload.
   */
  void fillInterpCombo(Well well, WellInterp interp) {
    well.fillInterpCombo(jComboBoxVersion);
    jComboBoxVersion.setSelectedItem(interp);
  }

  /**
   * Installs the keyboard shortcuts for the chart actions, including Ctrl-+ and Ctrl+- for zooming.
   */
  private void initKeyBindings() {
    // Every binding uses WHEN_IN_FOCUSED_WINDOW, so the shortcuts work whichever component of the
    // window has focus. Ctrl+= is bound rather than Ctrl and a shifted plus, so the zoom-in key
    // works without Shift.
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
    // Ctrl+1 returns the selected tab to natural zoom. The cast holds because every tab added in
    // this class is a JScrollPaneChart.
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
    // Q is bound twice: the key-press binding (onKeyRelease false) turns the magnifier on, and the
    // key-release binding below turns it off, so the magnifier shows only while Q is held. Each
    // action sets the toggle button first, because the shared handler reads the button state.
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
    // Releasing Q clears the toggle and calls the same handler, which then removes the magnifier
    // from the selected tab.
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
    // Find is bound to both Ctrl+F and Meta+F, so it also works with the Mac command key.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "findText");
    getActionMap().put("findText", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The search controller is started on the scroll pane of the selected tab. It therefore
        // searches only the chart currently shown.
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        chartTextSearchController.initTextSearch(sPane);
      }
    });
  }

  private void initChartPopups() {
    // Only cancellation is handled. When the popup closes without a choice, the selected tab is
    // repainted; the other two callbacks do nothing.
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
    // Horizontal glue pushes the size label to the right end of the info toolbar. jLabelInfo,
    // added in initComponents, keeps the left end.
    jToolBarChartInfo.add(Box.createHorizontalGlue());
    jToolBarChartInfo.add(jLabelChartSize);
    jLabelChartSize.setText("Chart Size");
    jLabelChartSize.setForeground(Color.DARK_GRAY);
  }

  /**
   * Terminates the charts of the tabs after the first one, then the AHD chart.
   */
  void terminate() {
    // The loop starts at index 1 because setupCharts inserts the untemplated tab at index 0. That
    // tab is terminated separately below, through jScrollPaneAHD and the chart of ahdChartJPanel.
    for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
      JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
      comp.terminate();
      comp.getChart().terminate();
    }
    jScrollPaneAHD.terminate();
    ahdChartJPanel.chart.terminate();
  }

    /**
     * Creates and wires every Swing component: the shared popup menu, the block properties dialog,
     * the panel-move toolbar, the tab pane, and the main and info toolbars. The layout is then set
     * with GroupLayout. Each menu item and button only forwards to a handler method. Which popup
     * items are shown and enabled is decided later in showPopup.
     */
    private void initComponents() {

        jPopupMenuAHD = new javax.swing.JPopupMenu();
        jMenuItemAHDEventPick = new javax.swing.JMenuItem();
        jMenuItemAHDEventEdit = new javax.swing.JMenuItem();
        jMenuItemAHDAddComment = new javax.swing.JMenuItem();
        jMenuItemAHDAnalysis = new javax.swing.JMenuItem();
        jMenuItemAHDSurfaceUsage = new javax.swing.JMenuItem();
        jMenuItemAHDSavePanelTaxon = new javax.swing.JMenuItem();
        jMenuItemAHDDeleteObject = new javax.swing.JMenuItem();
        jMenuItemAHDCopyText = new javax.swing.JMenuItem();
        jMenuItemAHDLithUpdate = new javax.swing.JMenuItem();
        jMenuItemAHDLithFill = new javax.swing.JMenuItem();
        jMenuItemAHDLithPalette = new javax.swing.JMenuItem();
        jMenuItemDAAddNode = new javax.swing.JMenuItem();
        jMenuItemDADeleteNode = new javax.swing.JMenuItem();
        jMenuItemDASnapNode = new javax.swing.JMenuItem();
        jMenuBnd = new javax.swing.JMenu();
        jMenuItemLOCPoss = new javax.swing.JMenuItem();
        jMenuItemLOCProb = new javax.swing.JMenuItem();
        jMenuItemConfident = new javax.swing.JMenuItem();
        jMenuItemLOCUncf = new javax.swing.JMenuItem();
        jMenuItemLOCQuncf = new javax.swing.JMenuItem();
        jMenuItemLOCFault = new javax.swing.JMenuItem();
        jMenuItemLOCQFault = new javax.swing.JMenuItem();
        jMenuItemLOCRFault = new javax.swing.JMenuItem();
        jSeparatorDA1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDAAddLOC = new javax.swing.JMenuItem();
        jMenuItemDADeriveLOC = new javax.swing.JMenuItem();
        jMenuItemDADeriveStrat = new javax.swing.JMenuItem();
        jSeparatorDA2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDAAddWellEvent = new javax.swing.JMenuItem();
        jMenuItemDAEditEvent = new javax.swing.JMenuItem();
        jMenuItemDAGoToAnalysis = new javax.swing.JMenuItem();
        jMenuItemDAEventUsage = new javax.swing.JMenuItem();
        jMenuItemDAMigrateComposite = new javax.swing.JMenuItem();
        jSeparatorDA3 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDepthAgeAddToComposite = new javax.swing.JMenuItem();
        jSeparatorDepthAgeAddToComposite = new javax.swing.JPopupMenu.Separator();
        jMenuItemVSProjectPath = new javax.swing.JMenuItem();
        jMenuItemVSClearProjection = new javax.swing.JMenuItem();
        jMenuItemVSAddPoint = new javax.swing.JMenuItem();
        jMenuItemVSExtendUnit = new javax.swing.JMenuItem();
        jSeparatorVS = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDAddSample = new javax.swing.JMenuItem();
        jMenuItemAHDsnap = new javax.swing.JMenuItem();
        jSeparatorAHD = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDtoolbar = new javax.swing.JMenuItem();
        jSeparatorAHDmove = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDPanelSelectTemplate = new javax.swing.JMenuItem();
        jMenuItemAHDPanelPropertiesReset = new javax.swing.JMenuItem();
        jMenuItemAHDPanelSaveAsTemplate = new javax.swing.JMenuItem();
        jSeparatorPanelProperties = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDPanelProperties = new javax.swing.JMenuItem();
        jDialogBlockProperties = new javax.swing.JDialog();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableBlockProperties = new PropertiesTable();
        jToolBarAHD = new javax.swing.JToolBar();
        jButtonAHDpanelLeft = new javax.swing.JButton();
        jButtonAHDpanelRight = new javax.swing.JButton();
        jButtonAHDpanelDelete = new javax.swing.JButton();
        jTabbedPaneChart = new javax.swing.JTabbedPane();
        jToolBarChartInfo = new javax.swing.JToolBar();
        jLabelInfo = new javax.swing.JLabel();
        jToolBarMain = new javax.swing.JToolBar();
        jButtonChartZoomIn = new javax.swing.JButton();
        jButtonChartZoomOut = new javax.swing.JButton();
        jToggleButtonFreezeRowHeader = new javax.swing.JToggleButton();
        jToggleButtonFreezeHeader = new javax.swing.JToggleButton();
        jToggleButtonXHairs = new javax.swing.JToggleButton();
        jToggleButtonMagnifier = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonChartProperties = new javax.swing.JButton();
        jButtonBlockProperties = new javax.swing.JButton();
        jSeparatorUndoRedo = new javax.swing.JToolBar.Separator();
        jButtonUndo = new javax.swing.JButton();
        jButtonRedo = new javax.swing.JButton();
        jSeparator5 = new javax.swing.JToolBar.Separator();
        jButtonOpenChart = new javax.swing.JButton();
        jButtonTemplateToAHD = new javax.swing.JButton();
        jButtonAHDtoTemplate = new javax.swing.JButton();
        jButtonTabToChart = new javax.swing.JButton();
        jButtonTabToBlockTemplate = new javax.swing.JButton();
        jButtonEditChartTemplate = new javax.swing.JButton();
        jSeparatorSaveDecoupledBlock = new javax.swing.JToolBar.Separator();
        jButtonSaveTemplateChanges = new javax.swing.JButton();
        jComboBoxVersion = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();

        jMenuItemAHDEventPick.setText("Pick event at cursor position...");
        jMenuItemAHDEventPick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDEventPickActionPerformed(evt);
            }
        });
        // Items are added in the order they appear in the popup. showPopup hides whole groups, so
        // this order also decides which separators end up next to each other.
        jPopupMenuAHD.add(jMenuItemAHDEventPick);

        jMenuItemAHDEventEdit.setText("Edit event");
        jMenuItemAHDEventEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDEventEditActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDEventEdit);

        jMenuItemAHDAddComment.setText("Add/edit comment at cursor position...");
        jMenuItemAHDAddComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAddCommentActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAddComment);

        jMenuItemAHDAnalysis.setText("Go to analysis...");
        jMenuItemAHDAnalysis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAnalysisActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAnalysis);

        jMenuItemAHDSurfaceUsage.setText("Surface usage...");
        jMenuItemAHDSurfaceUsage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDSurfaceUsageActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDSurfaceUsage);

        jMenuItemAHDSavePanelTaxon.setText("Save panel data...");
        jMenuItemAHDSavePanelTaxon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDSavePanelTaxonActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDSavePanelTaxon);

        jMenuItemAHDDeleteObject.setText("Delete");
        jMenuItemAHDDeleteObject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDDeleteObjectActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDDeleteObject);

        jMenuItemAHDCopyText.setText("Copy text");
        jMenuItemAHDCopyText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDCopyTextActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDCopyText);

        jMenuItemAHDLithUpdate.setText("Change lithology to");
        jMenuItemAHDLithUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithUpdateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithUpdate);

        jMenuItemAHDLithFill.setText("Fill lithology");
        jMenuItemAHDLithFill.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithFillActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithFill);

        jMenuItemAHDLithPalette.setText("Show lithology palette");
        jMenuItemAHDLithPalette.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithPaletteActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithPalette);

        jMenuItemDAAddNode.setText("Add node at current position");
        jMenuItemDAAddNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddNode);

        jMenuItemDADeleteNode.setText("Delete node at current position");
        jMenuItemDADeleteNode.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeleteNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeleteNode);

        jMenuItemDASnapNode.setText("Snap node to event ...");
        jMenuItemDASnapNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDASnapNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDASnapNode);

        // "Change line to" submenu. Each entry sets one boundary type on the curve node under the
        // cursor through updateLOCNodeBnd.
        jMenuBnd.setText("Change line to");

        jMenuItemLOCPoss.setText("Possible");
        jMenuItemLOCPoss.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCPossActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCPoss);

        jMenuItemLOCProb.setText("Probable");
        jMenuItemLOCProb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCProbActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCProb);

        jMenuItemConfident.setText("Confident");
        jMenuItemConfident.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemConfidentActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemConfident);

        jMenuItemLOCUncf.setText("Unconformity");
        jMenuItemLOCUncf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCUncfActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCUncf);

        jMenuItemLOCQuncf.setText("?Unconformity");
        jMenuItemLOCQuncf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCQuncfActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCQuncf);

        jMenuItemLOCFault.setText("Fault");
        jMenuItemLOCFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCFault);

        jMenuItemLOCQFault.setText("?Fault");
        jMenuItemLOCQFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCQFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCQFault);

        jMenuItemLOCRFault.setText("Reverse Fault");
        jMenuItemLOCRFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCRFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCRFault);

        jPopupMenuAHD.add(jMenuBnd);
        jPopupMenuAHD.add(jSeparatorDA1);

        jMenuItemDAAddLOC.setText("Add new depth/age curve");
        jMenuItemDAAddLOC.setActionCommand("Add Straight LOC");
        jMenuItemDAAddLOC.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddLOCActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddLOC);

        jMenuItemDADeriveLOC.setText("Derive depth/age curve from stratigraphy/events");
        jMenuItemDADeriveLOC.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeriveLOCActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeriveLOC);

        jMenuItemDADeriveStrat.setText("Create zones/intervals/picks from depth/age curve");
        jMenuItemDADeriveStrat.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeriveStratActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeriveStrat);

        jPopupMenuAHD.add(jSeparatorDA2);

        jMenuItemDAAddWellEvent.setText("Pick well event");
        // The depth/age event items start disabled. showPopup enables each one only when the
        // object under the cursor has the matching type.
        jMenuItemDAAddWellEvent.setEnabled(false);
        jMenuItemDAAddWellEvent.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddWellEventActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddWellEvent);

        jMenuItemDAEditEvent.setText("Edit well event");
        jMenuItemDAEditEvent.setEnabled(false);
        jMenuItemDAEditEvent.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAEditEventActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAEditEvent);

        jMenuItemDAGoToAnalysis.setText("Go to occurrence...");
        jMenuItemDAGoToAnalysis.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAGoToAnalysisActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAGoToAnalysis);

        jMenuItemDAEventUsage.setText("Event usage...");
        jMenuItemDAEventUsage.setEnabled(false);
        jMenuItemDAEventUsage.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAEventUsageActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAEventUsage);

        jMenuItemDAMigrateComposite.setText("Extend event age in composite to curve age");
        jMenuItemDAMigrateComposite.setEnabled(false);
        jMenuItemDAMigrateComposite.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAMigrateCompositeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAMigrateComposite);

        jPopupMenuAHD.add(jSeparatorDA3);

        jMenuItemDepthAgeAddToComposite.setText("Add event to composite");
        jMenuItemDepthAgeAddToComposite.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDepthAgeAddToCompositeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDepthAgeAddToComposite);

        jPopupMenuAHD.add(jSeparatorDepthAgeAddToComposite);

        jMenuItemVSProjectPath.setText("Project path to here");
        jMenuItemVSProjectPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSProjectPathActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSProjectPath);

        jMenuItemVSClearProjection.setText("Clear projection");
        jMenuItemVSClearProjection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSClearProjectionActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSClearProjection);

        jMenuItemVSAddPoint.setText("Add this point to deviation survey");
        jMenuItemVSAddPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSAddPointActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSAddPoint);

        jMenuItemVSExtendUnit.setText("Extend unit to this sample");
        jPopupMenuAHD.add(jMenuItemVSExtendUnit);

        jPopupMenuAHD.add(jSeparatorVS);

        jMenuItemAHDAddSample.setText("Add sample at current cursor position");
        jMenuItemAHDAddSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAddSampleActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAddSample);

        jMenuItemAHDsnap.setText("Snap block depth to panel contents");
        jMenuItemAHDsnap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDsnapActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDsnap);

        jPopupMenuAHD.add(jSeparatorAHD);

        // Placeholder text only. init adds the panel-move toolbar as this item's content.
        jMenuItemAHDtoolbar.setText("jMenuItem1");
        jPopupMenuAHD.add(jMenuItemAHDtoolbar);

        jPopupMenuAHD.add(jSeparatorAHDmove);

        jMenuItemAHDPanelSelectTemplate.setText("Select panel template...");
        jMenuItemAHDPanelSelectTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelSelectTemplateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelSelectTemplate);

        jMenuItemAHDPanelPropertiesReset.setText("Restore default panel template");
        jMenuItemAHDPanelPropertiesReset.setToolTipText("");
        jMenuItemAHDPanelPropertiesReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelPropertiesResetActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelPropertiesReset);

        jMenuItemAHDPanelSaveAsTemplate.setText("Save local panel properties as new panel template...");
        jMenuItemAHDPanelSaveAsTemplate.setToolTipText("");
        jMenuItemAHDPanelSaveAsTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelSaveAsTemplateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelSaveAsTemplate);

        jPopupMenuAHD.add(jSeparatorPanelProperties);

        jMenuItemAHDPanelProperties.setText("Panel properties...");
        jMenuItemAHDPanelProperties.setToolTipText("");
        jMenuItemAHDPanelProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelPropertiesActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelProperties);

        jDialogBlockProperties.setTitle("Block Properties");
        // The window stays on top of the frame, so it remains visible while the user keeps working
        // in the chart.
        jDialogBlockProperties.setAlwaysOnTop(true);
        jDialogBlockProperties.setIconImage(null);

        // The table edits through bpModel, so each accepted edit is saved at once by the
        // overridden setValueAt.
        jTableBlockProperties.setModel(bpModel);
        jScrollPane1.setViewportView(jTableBlockProperties);


        GroupLayout jDialogBlockPropertiesLayout = new GroupLayout(jDialogBlockProperties.getContentPane());
        jDialogBlockProperties.getContentPane().setLayout(jDialogBlockPropertiesLayout);
        jDialogBlockPropertiesLayout.setHorizontalGroup(jDialogBlockPropertiesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING
        ).addComponent(
                jScrollPane1,
                GroupLayout.DEFAULT_SIZE,
                300,
                Short.MAX_VALUE
        ));

        jDialogBlockPropertiesLayout.setVerticalGroup(jDialogBlockPropertiesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING
        ).addComponent(
                jScrollPane1,
                GroupLayout.DEFAULT_SIZE,
                292,
                Short.MAX_VALUE
        ));

        jToolBarAHD.setRollover(true);

        jButtonAHDpanelLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/movePanelLeft.png"))); // NOI18N
        jButtonAHDpanelLeft.setToolTipText("Move panel left");
        jButtonAHDpanelLeft.setFocusable(false);
        jButtonAHDpanelLeft.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelLeft.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelLeftActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelLeft);

        jButtonAHDpanelRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/movePanelRight.png"))); // NOI18N
        jButtonAHDpanelRight.setFocusable(false);
        jButtonAHDpanelRight.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelRight.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelRightActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelRight);

        jButtonAHDpanelDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/removePanel.png"))); // NOI18N
        jButtonAHDpanelDelete.setFocusable(false);
        jButtonAHDpanelDelete.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelDeleteActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelDelete);

        // Scroll layout keeps all tabs on one row and adds arrows when they do not fit.
        jTabbedPaneChart.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        // Every change of selected tab runs jTabbedPaneChartStateChanged. This includes selections
        // caused by adding tabs or by setSelectedComponent calls elsewhere in this class.
        jTabbedPaneChart.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneChartStateChanged(evt);
            }
        });

        jToolBarChartInfo.setBorderPainted(false);

        // Placeholder text. jTabbedPaneChartStateChanged clears it, and setJLabelInfoText fills it
        // afterwards.
        jLabelInfo.setText("~~~~~~~~~~~");
        jToolBarChartInfo.add(jLabelInfo);

        jToolBarMain.setRollover(true);

        jButtonChartZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn24.png"))); // NOI18N
        jButtonChartZoomIn.setToolTipText("Zoom in (CTRL +)");
        jButtonChartZoomIn.setFocusable(false);
        jButtonChartZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartZoomInActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartZoomIn);

        jButtonChartZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut24.png"))); // NOI18N
        jButtonChartZoomOut.setToolTipText("Zoom out (CTRL -)");
        jButtonChartZoomOut.setFocusable(false);
        jButtonChartZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartZoomOutActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartZoomOut);

        jToggleButtonFreezeRowHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_FreezeVPanes.png"))); // NOI18N
        jToggleButtonFreezeRowHeader.setToolTipText("Toggle freeze vertical header");
        jToggleButtonFreezeRowHeader.setFocusable(false);
        jToggleButtonFreezeRowHeader.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonFreezeRowHeader.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonFreezeRowHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeRowHeaderActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonFreezeRowHeader);

        jToggleButtonFreezeHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_FreezePanes.png"))); // NOI18N
        jToggleButtonFreezeHeader.setToolTipText("Toggle freeze horizontal header");
        jToggleButtonFreezeHeader.setFocusable(false);
        jToggleButtonFreezeHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeHeaderActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonFreezeHeader);

        jToggleButtonXHairs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_xHair.png"))); // NOI18N
        jToggleButtonXHairs.setToolTipText("Toggle cross-hair");
        jToggleButtonXHairs.setFocusable(false);
        jToggleButtonXHairs.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonXHairs.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonXHairs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonXHairsActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonXHairs);

        jToggleButtonMagnifier.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/magnifier.png"))); // NOI18N
        jToggleButtonMagnifier.setToolTipText("Toggle magnifier (hold down Q)");
        jToggleButtonMagnifier.setFocusable(false);
        jToggleButtonMagnifier.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonMagnifier.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonMagnifier.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonMagnifierActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonMagnifier);
        jToolBarMain.add(jSeparator3);

        jButtonChartProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ChartProperties.png"))); // NOI18N
        jButtonChartProperties.setToolTipText("Block Layout Properties");
        jButtonChartProperties.setFocusable(false);
        jButtonChartProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartPropertiesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartProperties);

        jButtonBlockProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_BlockProperties.png"))); // NOI18N
        jButtonBlockProperties.setToolTipText("Block Properties");
        jButtonBlockProperties.setFocusable(false);
        jButtonBlockProperties.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonBlockProperties.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonBlockProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBlockPropertiesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonBlockProperties);
        jToolBarMain.add(jSeparatorUndoRedo);

        jButtonUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/undo24.png"))); // NOI18N
        // These first tooltips are built while the tab pane is still empty. setUndoTooltips
        // replaces both texts with the live undo and redo names after undo actions and other
        // edits.
        jButtonUndo.setToolTipText("Undo " + ((getUndoTooltip(true) != null) ? getUndoTooltip(true) + " (CTRL+Z)" : ""));
        jButtonUndo.setFocusable(false);
        jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUndoActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonUndo);

        jButtonRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/redo24.png"))); // NOI18N
        jButtonRedo.setToolTipText("Redo " + getUndoTooltip(false) + " (CTRL + SHIFT + Z)");
        jButtonRedo.setFocusable(false);
        jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRedoActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRedo);
        jToolBarMain.add(jSeparator5);

        jButtonOpenChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate24.png"))); // NOI18N
        jButtonOpenChart.setToolTipText("Open template tab...");
        jButtonOpenChart.setFocusable(false);
        jButtonOpenChart.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenChartActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonOpenChart);

        jButtonTemplateToAHD.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_TemplateToAHD.png"))); // NOI18N
        jButtonTemplateToAHD.setToolTipText("Load template into Untemplated tab (for editing)...");
        jButtonTemplateToAHD.setFocusable(false);
        jButtonTemplateToAHD.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTemplateToAHD.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTemplateToAHD.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTemplateToAHDActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTemplateToAHD);

        jButtonAHDtoTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveTemplate.png"))); // NOI18N
        jButtonAHDtoTemplate.setToolTipText("Save Untemplated tab to well block template...");
        jButtonAHDtoTemplate.setFocusable(false);
        jButtonAHDtoTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDtoTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDtoTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDtoTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonAHDtoTemplate);

        jButtonTabToChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveTemplate.png"))); // NOI18N
        jButtonTabToChart.setToolTipText("Save a named chart based on this tab...");
        jButtonTabToChart.setFocusable(false);
        jButtonTabToChart.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTabToChart.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTabToChart.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTabToChartActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTabToChart);

        jButtonTabToBlockTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveOverrideAsTemplate.png"))); // NOI18N
        jButtonTabToBlockTemplate.setToolTipText("Save override as new block template...");
        jButtonTabToBlockTemplate.setFocusable(false);
        jButtonTabToBlockTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTabToBlockTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTabToBlockTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTabToBlockTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTabToBlockTemplate);

        jButtonEditChartTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_EditTemplate.png"))); // NOI18N
        jButtonEditChartTemplate.setToolTipText("Edit template in Charts module...");
        jButtonEditChartTemplate.setFocusable(false);
        jButtonEditChartTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonEditChartTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonEditChartTemplate.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditChartTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonEditChartTemplate);
        jToolBarMain.add(jSeparatorSaveDecoupledBlock);

        jButtonSaveTemplateChanges.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/save24.png"))); // NOI18N
        jButtonSaveTemplateChanges.setToolTipText("Save changes to template");
        jButtonSaveTemplateChanges.setFocusable(false);
        jButtonSaveTemplateChanges.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSaveTemplateChanges.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/save24rollover.png"))); // NOI18N
        jButtonSaveTemplateChanges.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveTemplateChanges.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveTemplateChangesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonSaveTemplateChanges);

        // Up to 30 versions show in the drop-down before it scrolls. The combo does not take
        // focus, so keyboard shortcuts stay with the window.
        jComboBoxVersion.setMaximumRowCount(30);
        jComboBoxVersion.setFocusable(false);

        jLabel2.setText("Version:");

        // Main toolbar on the left, with the "Version:" label and the 166-pixel combo pushed to
        // the right on the same row. The tab pane fills the middle, and the 20-pixel info toolbar
        // sits at the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jToolBarChartInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jToolBarMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel2)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jComboBoxVersion, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jTabbedPaneChart))
                                        .addContainerGap()
                        )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jToolBarMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jComboBoxVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel2)))
                                        .addGap(7, 7, 7)
                                        .addComponent(jTabbedPaneChart, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jToolBarChartInfo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );
    }


    /**
     * Creates the untemplated tab, then re-opens every template tab saved for this user and well:
     * first the block template tabs from CHTPREF_BLK, then the chart template tabs from
     * CHTPREF_CHT. Rows are read in the order the database returns them, and the tabs are appended
     * in that order.
     */
    private void setupCharts() {
        // The untemplated chart comes first. Its header view receives the main view's undo manager
        // and undo support, so edits made through either view land in one history.
        ahdChartJPanel = new ChartJPanelAHD(this);
        InteractiveChartJPanel chartHeader = new InteractiveChartJPanel(
                                    ahdChartJPanel.chart, this,
                                    ahdChartJPanel.getUndoManager(),
                                    ahdChartJPanel.getUndoSupport());
        jScrollPaneAHD = new JScrollPaneChart(ahdChartJPanel, chartHeader);


        jScrollPaneAHD.setBorder(null);
        // Inserted at index 0. Loops elsewhere treat index 0 as the untemplated tab and start
        // template tabs at 1.
        jTabbedPaneChart.insertTab("Untemplated", null, jScrollPaneAHD,
                "Untemplated chart", 0);
        // Drags that start in this tab reach dragGestureRecognized.
        jScrollPaneAHD.registerDragRecognizer(this);
        /**
         * Count how often each scale occurs among the loaded tabs
         */
        HashMap<Integer,Integer> modeScale = new HashMap<>();

        // Block template tabs saved for this user and well. Each row holds the template id and the
        // serialized block properties, chart properties, header and key, plus the background
        // scheme id.
        String sql =
              "SELECT block_id,b_prop,c_prop,header,cht_key,sch_id FROM "
            + sbdb.DBTableName("CHTPREF_BLK")
            + " WHERE user_id=" + sbdb.getUserID()
            + " AND well_id=" + parentPanel.well.getWellID();
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            while (rs.next()) {
                int blockID = rs.getInt("block_id");
                BlockTemplate templ;
                try {
                    // If the stored id belongs to a child template, the parent template is loaded
                    // instead and a warning with the child id is logged.
                    templ = parent.parent.getChartManager()
                            .getBlockTemplate(blockID);

                } catch (BlockTemplateChildException ex) {
                    LOGGER.log(Level.WARNING,
                            "Caught BlockTemplateChildException (id:{0}) - "
                            + "loading parent instead", ex.getChildTemplateID());
                    templ = parent.parent.getChartManager()
                            .getParentBlockTemplate(blockID);
                }
                String bProp = rs.getString("b_prop");
                String cProp = rs.getString("c_prop");
                String hProp = rs.getString("header");
                String kProp = rs.getString("cht_key");
                int schID = rs.getInt("sch_id");

                // Rows whose template cannot be found are skipped, and the row is left in the
                // table.
                if (templ != null) {
                    // insertDB is false because the row already exists. A null insertIndex appends
                    // the tab at the end.
                    JScrollPaneChart scrollChart = addChartTemplateTab(templ,
                        bProp, cProp, hProp, kProp, schID, false, null);
                    if (scrollChart != null) {
                        BlockProperties bp = new BlockProperties(bProp);
                        int scale = (int)bp.getScale(0);
                        modeScale.put(scale,
                            modeScale.get(scale) != null ?
                                modeScale.get(scale) + 1 : 1);
                    }
                }
            }

            // Running a second query on the same Statement closes the first ResultSet (standard
            // JDBC behaviour); the first one has been fully read by then. Chart template rows
            // store only the block properties.
            sql =
                "SELECT chart_id,b_prop FROM "
                + sbdb.DBTableName("CHTPREF_CHT")
                + " WHERE user_id=" + sbdb.getUserID()
                + " AND well_id=" + parentPanel.well.getWellID();
            rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                ChartTemplate templ = parent.parent.getChartManager()
                        .getLoadChartTemplate(rs.getInt("chart_id"));
                String bProp = rs.getString("b_prop");

                if (templ != null) {
                    // Chart template tabs get an empty chart-property string, no header or key,
                    // and scheme id 0. Only the stored block properties are applied.
                    addChartTemplateTab(templ, bProp, "", null,
                            null, 0, false, null);
                    BlockProperties bp = new BlockProperties(bProp);
                    int scale = (int)bp.getScale(0);
                    modeScale.put(scale,
                        modeScale.get(scale) != null ?
                            modeScale.get(scale) + 1 : 1);
                }
            }

        } catch (SQLException sqle) {
            // Tabs opened before the error stay open; later rows are not loaded.
            SbugsExceptionHandler.showStackError("SQL Error", sqle);
        }

        // The untemplated tab is left selected after all template tabs have been appended behind
        // it.
        jTabbedPaneChart.setSelectedIndex(0);
    }

    WellInterp getInterp() { return parentPanel.getInterp(); }

    /**
     * Depth unit character of the well panel. The node dialog passes it to DepthUnits.getUnits,
     * and the sample and event dialogs receive it directly.
     */
    public char getUnits() { return parentPanel.units; }

    /**
     * Frame used as the owner of the dialogs opened from this panel, as supplied by the owning
     * FrameSamples.
     */
    JFrame getParentFrame() { return parent.getParentFrame(this); }

    /**
     * Derives a new depth/age curve for the version shown in the depth/age panel under popupPoint,
     * from a scheme and a composite standard. The panel's own scheme and composite standard are
     * used when set, the scheme only if the user confirms; otherwise the user picks them. An
     * existing curve is deleted first (after confirmation if it has nodes), then the new one is
     * derived and committed.
     */
    private void deriveLOC() {
        ChartPanel chartPanel = ((JScrollPaneChart)jTabbedPaneChart
                .getSelectedComponent()).getSelectedPanel(popupPoint);
        if (chartPanel != null && chartPanel instanceof PanelWellDepthAge) {
            String msgTitle = "Derive Depth/Age Curve";
            final PanelWellDepthAge panel = (PanelWellDepthAge)chartPanel;
            try {
                // The version is looked up from the interp id the panel reports for its block.
                // This need not be the version selected in the combo.
                WellInterp wellInterp = parentPanel.well
                    .getInterp(panel.getInterpID(panel.getBlock()));

                if (wellInterp == null) {
                    JOptionPane.showMessageDialog(parent, "No version selected",
                            parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                IGDScheme scheme = panel.getProperties().getScheme();
                if (scheme != null) {
                    int opt = JOptionPane.showConfirmDialog(this,
                            "Use the panel's scheme: '"
                                    + scheme + "'?", msgTitle, JOptionPane.YES_NO_OPTION);

                    // Only an explicit No drops the panel scheme. Closing the confirm dialog
                    // returns CLOSED_OPTION, so the panel scheme is kept.
                    if (opt == JOptionPane.NO_OPTION) {
                        scheme = null;
                    }
                }
                if (scheme == null) {
                    /**
                     * Get IGD Scheme
                     */
                    DialogSelectIGDType dialog = new DialogSelectIGDType(parent,
                            true, false, false,true, false);
                    dialog.setLocationRelativeTo(parent);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) return;
                    // For type 20 no scheme is chosen, and scheme stays null when passed to
                    // deriveLOC. Any other type requires the version to hold at least one scheme
                    // of that type.
                    if (dialog.igdType != 20) {
                        List<IGDScheme> igdSchemes =
                                wellInterp.getIGDSchemes(dialog.igdType);
                        Collections.sort(igdSchemes);
                        if (igdSchemes.isEmpty()) {
                            JOptionPane.showMessageDialog(this,
                                "There are no intervals of this type in the current version.",
                                msgTitle, JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        // A single matching scheme is taken without a list dialog. Two or more are
                        // offered sorted, and cancelling the list aborts.
                        if (igdSchemes.size() == 1) {
                            scheme = igdSchemes.get(0);
                        } else {
                            DialogList<IGDScheme> listDialog = new
                                DialogList<>(parent, true,
                                        "Select Scheme", null, igdSchemes,
                                        true, false);
                            listDialog.setLocationRelativeTo(parent);
                            listDialog.setVisible(true);
                            if (listDialog.getSelection() == null) {
                                return;
                            }
                            scheme = listDialog.getSelection();
                        }
                        if (scheme == null) return;
                    }
                }
                /**
                 * Get CmpStd
                 */
                CompositeStandard cmpStd = panel.getProperties().getCmpStd();
                // Only when the panel has no composite standard is the user asked for one. A
                // chosen standard has loadEvents called before use; the panel's own standard is
                // used as it is.
                if (cmpStd == null) {
                    DialogSelectCmpStd dialog = new DialogSelectCmpStd(parent,
                            true, sbdb, true);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection == null) return;
                    cmpStd = dialog.selection;
                    cmpStd.loadEvents();
                }

                // An existing curve with no nodes is deleted without asking. One with nodes is
                // deleted only after Yes; any other answer aborts with nothing changed.
                if (wellInterp.getLOC() != null) {
                    if (!wellInterp.getLOC().getNodes().isEmpty()) {
                        if (JOptionPane.showConfirmDialog(parent,
                          "Delete current Depth/Age curve?",  parent.getTitle(),
                          JOptionPane.YES_NO_OPTION, JOptionPane
                          .QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                            return;
                    }
                    wellInterp.deleteLOC(parentPanel.well.getWellID());
                }
                // deriveLOC receives the scheme (possibly null after type 20), the well and the
                // composite standard.
                wellInterp.deriveLOC(scheme, parentPanel.well, cmpStd);

                // The commit comes only after both the delete and the derive have run. An
                // SQLException rolls back both together.
                sbdb.commit();
                jTabbedPaneChart.getSelectedComponent().repaint();
            } catch (SQLException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error creating LOC", e, sbdb);
            } catch (SBException sbe) {
                StackError.showStackError("Error creating LOC", sbe);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
            // Returning here keeps the "No Depth/Age panel selected" message below for clicks
            // outside a depth/age panel.
            return;
        }
        JOptionPane.showMessageDialog(parent, "No Depth/Age panel selected", parent.getTitle(),
          JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Select the given version in the version combo box, adding it if it is
     * not listed yet
     */
     void setInterp(WellInterp wellInterp) {
        /**
         * Do nothing if the interp arg isn't valid
         */
        boolean found = false;
        // Combo entries are compared by identity, so an equal but different WellInterp object
        // counts as not found. The scan runs before the validity checks below.
        for (int i = 0; i < jComboBoxVersion.getModel().getSize(); i++)
            if (jComboBoxVersion.getModel().getElementAt(i) == wellInterp) {
                found = true;
                break;
            }
        try {
            // A null interp, or one that is not the well's current object for its id, leaves the
            // combo unchanged.
            if (wellInterp == null) return;
            if (!(wellInterp instanceof WellInterp)) return;
            if (parentPanel.getWell().getInterp(wellInterp.getInterpId())
                    != wellInterp) return;
        } catch (SBException sbe) {
            // If the well cannot resolve the interp id, the entry is removed from the combo and
            // not selected.
            jComboBoxVersion.removeItem(wellInterp);
            return;
        }

        // A new entry is appended at the end. Selecting it fires the combo's item listener, which
        // switches the version and reloads the charts.
        if (!found) jComboBoxVersion.addItem(wellInterp);

        jComboBoxVersion.setSelectedItem(wellInterp);
    }

    /**
    * reset the charts to the given version in the background
    * @param interpID
    * @throws SQLException
    * @throws SBException
    */
    private void setChartVersion(final int interpID) throws SQLException, SBException {
        // The reload runs when the SwingWorker completes, on the event dispatch thread, so this
        // method returns before the charts are
        // updated. The declared exceptions are never thrown from here.
        SwingWorker<Object,Object> task = new SwingWorker<Object,Object>(){

            @Override
            protected Object doInBackground() {
                return null;
            }

            @Override
            protected void done() {
                // The untemplated chart is rebuilt in full with initChart(true, null). Template
                // tabs are instead asked to switch to the new interp id below.
                if (ahdChartJPanel.chart != null) {
                    ahdChartJPanel.initChart(true, null);
                }
                for (Component comp : jTabbedPaneChart.getComponents()) {
                  if (comp instanceof JScrollPaneChart) {
                    JScrollPaneChart scrollPaneChart = (JScrollPaneChart)comp;
                    // Only tabs whose view is an InteractiveChartJPanel are switched. A failure on
                    // one tab is reported and the loop goes on with the next tab.
                    if (scrollPaneChart.getView() instanceof InteractiveChartJPanel) {
                      final InteractiveChartJPanel iChartJPanel =
                              (InteractiveChartJPanel)scrollPaneChart.getView();
                      try {
                        iChartJPanel.setVersion(interpID);
                      } catch (SQLException | SBException | RuntimeException e) {
                          SbugsExceptionHandler.showStackError(e, parent);
                      } 
                    }
                  }
                }
            }
        };
        task.execute();
    }

    /**
     * Sets up and shows the shared popup for a popup-trigger mouse event. The event point is
     * stored in popupPoint so the chosen menu handler can find the same panel and object again.
     * Each item's visibility and enabled state then follow the panel type, the type of the object
     * under the cursor, and whether the selected tab is the untemplated chart.
     */
    void showPopup(MouseEvent evt) {
        // Events that are not popup triggers are ignored, so this can be wired to both press and
        // release listeners; the platform decides which of the two is the trigger.
        if (!evt.isPopupTrigger()) {
            return;
        }

        // popupPoint is updated before the panel check below, so it holds the latest click even
        // when no menu appears.
        popupPoint = evt.getPoint();

        JScrollPaneChart scrollPane =
                (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel panel = scrollPane.getSelectedPanel(evt);
        // A click outside every panel shows no menu.
        if (panel == null) return;
        Object obj = scrollPane.getObject(evt);

        // Adding a sample is offered only when the block's scale type is MD.
        jMenuItemAHDAddSample.setVisible(((ChartBlock)panel.getBlock()).getProp().getScaleType()
                == BlockProperties.ScaleType.MD);

        // Set visible the jMenuItemAHDEventPick if PanelTaxonGroup is clicked
        boolean isTaxonPanel = panel instanceof PanelTaxonGroup;
        // The event pick, event edit and comment items appear only over a taxon occurrence in a
        // taxon group panel. Go to analysis also requires that occurrence to have an analysis
        // (Smpdtl).
        jMenuItemAHDEventPick.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDEventEdit.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDAddComment.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDAnalysis.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject
                && ((PanelTaxon.PanelTaxonObject)obj).getSmpdtl() != null);
        jMenuItemAHDSavePanelTaxon.setVisible(isTaxonPanel);

        // Set visible the jMenuItemAHDDeleteObject if LithInterval or Biocom is clicked
        boolean delete = (obj != null) &&
            (panel instanceof PanelIntLith || panel instanceof PanelBiocoms);
        // Delete is offered only when there is an object under the cursor in a lithology interval
        // panel or a comment panel.
        if (delete) {
            String objString = "Delete '" + obj + "'";
            // Labels longer than 30 characters are cut. For example, "Delete 'Sandstone with thin
            // shale beds'" (39 characters) becomes "Delete 'Sandstone with thin sh...'".
            if (objString.length() > 30)
                objString = objString.substring(0,30).trim() + "...'";
            jMenuItemAHDDeleteObject.setText(objString);
        }
        jMenuItemAHDDeleteObject.setVisible(delete);

        // Set visible the jMenuItemAHDCopyText if object is Biocom, Event, Zone or Biozone
        boolean copyText = (obj != null) &&
            (panel instanceof PanelBiocoms || panel instanceof PanelEvents
                    || panel instanceof PanelZones || panel instanceof PanelBiozones);
        // Copy text is offered for any object in comment, event, zone or biozone panels.
        jMenuItemAHDCopyText.setVisible(copyText);

        // Set up for lithology palette
        jMenuItemAHDLithPalette.setVisible((panel instanceof PanelIntLith) &&
            (parent.getLithPalette() == null));

        // Determine which lithology to use, if any
        jMenuItemAHDLithFill.setVisible((panel instanceof PanelIntLith) &&
                (parent.getLithPalette() != null) &&
                (getSelectedLithology() != null) && !getSelectedLithology().isQual());
        // Changing lithology needs a lithology interval under the cursor and a palette lithology
        // whose isQual() is false. The item text names that lithology.
        if ( panel instanceof PanelIntLith && obj instanceof LithInterval &&
             getSelectedLithology() != null && getSelectedLithology() != null &&
             !getSelectedLithology().isQual()) {
            jMenuItemAHDLithUpdate.setText("Change lithology to " +
                getSelectedLithology());
            jMenuItemAHDLithUpdate.setVisible(true);
        } else
            jMenuItemAHDLithUpdate.setVisible(false);

        // Get visibility of DepthAge panel popup menu items
        // Only show DA popup items if the panel is interactive and not over a scheme block
        boolean showDA = (panel instanceof PanelWellDepthAge) &&
                ((PanelWellDepthAge)panel).interactive() && !(obj instanceof SchemeBlock);
        // The node items, the boundary submenu and the curve actions all share showDA, so they
        // appear together only on interactive depth/age panels.
        jMenuItemDAAddNode.setVisible(showDA);
        jMenuItemDADeleteNode.setVisible(showDA);
        jMenuItemDASnapNode.setVisible(showDA);
        jMenuBnd.setVisible(showDA);
        if (showDA) {
            // The popup point is turned into panel coordinates and tested for a curve node at the
            // current zoom. On a node, the add item becomes "Edit node" and the boundary, delete
            // and snap items are enabled; elsewhere they stay visible but disabled.
            Point2D.Float pInPanel = scrollPane.getPointInPanel(popupPoint);
            boolean onNode = ((PanelWellDepthAge) panel)
                .getLOCorigin(pInPanel.x, pInPanel.y, scrollPane.getZoom())
                != null;
            jMenuBnd.setEnabled(onNode);
            jMenuItemDADeleteNode.setEnabled(onNode);
            jMenuItemDASnapNode.setEnabled(onNode);
            jMenuItemDAAddNode.setText( onNode
                ? "Edit node" : "Add node at current position");
        }
        jSeparatorDA1.setVisible(showDA);
        jMenuItemDAAddLOC.setVisible(showDA);
        jMenuItemDADeriveStrat.setVisible(showDA);
        jMenuItemDADeriveLOC.setVisible(showDA);
        jSeparatorDA2.setVisible(showDA);
        jMenuItemDAEditEvent.setVisible(showDA);
        // The event items stay visible across the whole depth/age panel but are enabled only for
        // the object type each one handles: well events, composite standard events, or either.
        jMenuItemDAEditEvent.setEnabled(obj instanceof WellEvent);
        jMenuItemDAMigrateComposite.setVisible(showDA);
        jMenuItemDAMigrateComposite.setEnabled(obj instanceof WellEvent);
        jMenuItemDAEventUsage.setVisible(showDA);
        jMenuItemDAEventUsage.setEnabled(obj instanceof WellEvent ||
            obj instanceof CompositeStandardEvent);
        jMenuItemDAAddWellEvent.setVisible(showDA);
        jMenuItemDAAddWellEvent.setEnabled
            (obj instanceof CompositeStandardEvent);
        jMenuItemDAGoToAnalysis.setVisible(showDA);
        jMenuItemDAGoToAnalysis.setEnabled(obj instanceof CompositeStandardEvent
                || obj instanceof WellEvent);
        jMenuItemDepthAgeAddToComposite.setVisible(showDA);
        jMenuItemDepthAgeAddToComposite.setEnabled(obj instanceof WellEvent);
        jSeparatorDA3.setVisible(showDA);

        //Set add event to composite prop visible only if PanelEvents and a WellEvent
        jMenuItemDepthAgeAddToComposite.setVisible((panel instanceof PanelEvents) && (obj instanceof WellEvent));
        // These two lines override the showDA visibility set just above. The add-to-composite item
        // and its separator show only when the panel is a PanelEvents and the object a WellEvent.
        jSeparatorDepthAgeAddToComposite.setVisible((panel instanceof PanelEvents) && (obj instanceof WellEvent));

        //Set VS Panel menu items visible when a PanelWellVS is selected
        boolean isVsPanel = panel instanceof PanelWellVS;
        jMenuItemVSProjectPath.setVisible(isVsPanel);
        // Clearing a projection and adding the projected point need an existing predict point on
        // the vertical section panel. Project path is offered on any vertical section panel.
        jMenuItemVSClearProjection.setVisible(isVsPanel && ((PanelWellVS)panel).getPredictPoint() != null);
        jMenuItemVSAddPoint.setVisible(isVsPanel && ((PanelWellVS)panel).getPredictPoint() != null);
        jMenuItemVSExtendUnit.setVisible(false);
        jSeparatorVS.setVisible(isVsPanel);

        //Show surface usage when an SQPick in a PanelSQPicks is selected
        if (panel instanceof PanelSQPicks && obj instanceof SQPick) {
            // Surface usage appears only over a surface pick in a surface pick panel.
            jMenuItemAHDSurfaceUsage.setVisible(true);
        } else {
            jMenuItemAHDSurfaceUsage.setVisible(false);
        }

        // Panel properties
        boolean isStandardChart = scrollPane == jScrollPaneAHD;
        // The untemplated tab counts as the standard chart. The panel toolbar, template selection
        // and save-as-template items appear only there.
        try {
            // A panel counts as locally changed when it holds a properties object other than its
            // template's. panelProperties makes such a copy as soon as editing starts, so
            // identity, not content, marks an override here.
            boolean propertiesChanged = panel.getProperties() !=
                    parent.parent.getChartManager()
                    .getPanelTemplate(panel.getTemplateID()).getProperties();
            // Restore default is offered on any tab with a local change. Saving that change as a
            // new panel template is offered only on the untemplated tab.
            jMenuItemAHDPanelPropertiesReset.setVisible(propertiesChanged);
            jMenuItemAHDPanelSaveAsTemplate.setVisible(isStandardChart && propertiesChanged);

        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

        jSeparatorAHD.setVisible(isStandardChart);
        jSeparatorAHDmove.setVisible(isStandardChart);
        jMenuItemAHDtoolbar.setVisible(isStandardChart);
        jMenuItemAHDPanelSelectTemplate.setVisible(isStandardChart);

        // Only show the panel properties menu item if AHD or there is only one block in this panel
        boolean panelPropertiesVisible = isStandardChart ||
                scrollPane.getChart().getBlockSingle() != null;
        jMenuItemAHDPanelProperties.setVisible(panelPropertiesVisible);
        jSeparatorPanelProperties.setVisible(panelPropertiesVisible);

        // The menu is shown on the event's own component at the event's coordinates, the same
        // space popupPoint was recorded in.
        jPopupMenuAHD.show(evt.getComponent(), evt.getX(), evt.getY());

    }

    /**
     * Returns the lithology selected in the palette, or null when no palette is open.
     */
    private Lithology getSelectedLithology() {
        if (parent.getLithPalette() != null)
            return parent.getLithPalette().getSelectedLithology();
        return null;
    }

    /**
     * Closes a template tab and deletes its saved row for this user and well. A block tab's row is
     * keyed by the parent id for an override template, otherwise by the template's own id. A chart
     * tab's row is keyed by the chart template id. The tab is removed even when the delete fails.
     */
    private void closeTab(JScrollPaneChart sPane, boolean force) {
        if (!force) {
            // With force false the user must confirm. Closing the dialog counts as No and keeps
            // the tab.
            int opt = JOptionPane.showConfirmDialog(this, "Really close this tab?\nSettings for this tab will be lost.", "Close tab", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        String tableClause;
        if (sPane.getChart().getTemplate() == null) {
            BlockTemplate blockTemplate = sPane.getChart().getBlockSingle().getTemplate();
            // Example: an override template with id 57 and parent 12 deletes the row with
            // block_id=12, the key addChartTemplateTab inserted for it.
            int blockID = (blockTemplate.getParentID() != null) ? blockTemplate.getParentID() : blockTemplate.getID();
            tableClause = sbdb.DBTableName("CHTPREF_BLK") + " WHERE block_id=" + blockID;
        } else {
            int chtID = sPane.getChart().getTemplate().getID();
            tableClause = sbdb.DBTableName("CHTPREF_CHT") + " WHERE chart_id="+  chtID;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            String sql = "DELETE FROM " + tableClause + " AND well_id=" + parentPanel.well.getWellID() + " AND user_id=" + sbdb.getUserID();
            stmt.executeUpdate(sbdb.modQuery(sql));
            sbdb.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        // indexOfComponent returns -1 if the tab is already gone, and then nothing is removed.
        int index = jTabbedPaneChart.indexOfComponent(sPane);
        if (index > -1) {
            jTabbedPaneChart.removeTabAt(index);
        }
    }
    /**
     * Add a new LOC to the currently selected well/interp
     */
    private void addLOC() {
        try {
            // The target panel is the one under the last popup point, not the mouse position at
            // the time the item is chosen.
            ChartPanel panel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
            if (panel == null || !(panel instanceof PanelWellDepthAge)) {
                JOptionPane.showMessageDialog( parent, "No LOC panel selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            PanelWellDepthAge wellPanel = (PanelWellDepthAge) panel;          
            WellInterp wellInterp = parentPanel.well.getInterp(wellPanel.getInterpID((ChartBlock) panel.getBlock()));
            if (wellInterp == null) {
                // Validation failures are raised as InvalidFieldException so the shared catch
                // below shows them as warnings rather than stack traces.
                throw new util.InvalidFieldException("No version/composite standard selected");
            }             
            LOC loc = wellInterp.getLOC();
            // Only one curve per version is allowed; an existing curve must be extended instead.
            if (loc != null) {
                throw new util.InvalidFieldException("A Line of Correlation already exists. Extend existing line.");
            }
            // The straight curve runs from the block's alternate-axis max at the base depth to its
            // min at the top depth. For limits 0–100 over depths 1000–3000 this passes (100, 3000)
            // and then (0, 1000).
            wellInterp.addLOC(parentPanel.getWell(), wellPanel.getProperties().getCmpStd(), wellPanel.getBlock().getProp().getAltProp().getMax(),
                    ((WellBlock)wellPanel.getBlock()).getBaseDepth(),
                    wellPanel.getBlock().getProp().getAltProp().getMin(),
                    ((WellBlock)wellPanel.getBlock()).getTopDepth());

            // Committed straight away. The new curve is not added to the undo history.
            sbdb.commit();
            jTabbedPaneChart.getSelectedComponent().repaint();
        } catch (util.InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Add Depth/Age Curve", JOptionPane.WARNING_MESSAGE);  
        } catch (SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }
    
    void printChart() {
        Chart chart = getChart();
        // With no chart the user is told to pick one, and nothing is printed.
        if (chart == null) {
            JOptionPane.showMessageDialog(parent, "No chart selected/created. Use the Chart tab and select chart", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The demo-license flag is passed through to the exporter with the chart.
        ChartExporter.printChart(chart, parent, sbdb, SbugsLicense.isDemoLicense());
    }
    
    private Chart getChart() {
        // Chart of the selected tab. The cast holds for every tab added in this class.
        return ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart();
    }
    
    /**
     * Returns currently selected panel in the current chart tab
     */
    public ChartPanel getSelectedPanel() {
        // Returns null before any popup has been shown, or when the selected tab component is not
        // a JScrollPaneChart.
        if (popupPoint == null) {
            return null;
        }
        try {
            JScrollPaneChart sPane = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent());
            return sPane.getSelectedPanel(popupPoint);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Opens the chart properties editor for the selected tab. The untemplated tab gets
     * DialogAHDchart, whose result can remove panels, rebuild the chart or reset it. A
     * single-block tab gets DialogChartProperties, and the result is spread either to other open
     * wells or to this well's matching tabs. A chart-template tab is refused with a message.
     */
    @Override
    public void chartProperties() {
        Chart chart = getChart();
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // The untemplated tab is handled entirely in this branch, which always returns.
        if (scrollPane == jScrollPaneAHD) {
            try {
                DialogAHDchart dialog = new DialogAHDchart(parent, true, sbdb, chart.getWellBlock(), 
                        chart.getProperties(), getInterp(), parent.parent.getChartManager());
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                if (dialog.isOK()) {
                    // Panels removed in the dialog are handed to the chart view before initChart
                    // rebuilds the panel list; setData then reloads the chart's data.
                    ahdChartJPanel.putRemovedPanels(dialog.removedPanels);                    
                    ahdChartJPanel.initChart(false, null);
                    chart.setData();
                    // ahdDepthsSet only moves from false to true here; it is never cleared by this
                    // method.
                    if (ahdChartJPanel.ahdDepthsSet == false && dialog.ahdDepthsSet == true) {
                        ahdChartJPanel.ahdDepthsSet = true;
                    }
                } else if (dialog.resetPanels) {
                    // A cancelled dialog can still ask for the panels to be reset.
                    ahdChartJPanel.resetChart();
                }
                // The view and the size label are refreshed after every outcome of the dialog, OK
                // or not.
                scrollPane.refreshView();
                setChartSizeLabel();
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            } catch (SBException | IOException sbe) {
                StackError.showStackError("Error", sbe);
            }
            return;
        }
        try { // BEGIN EVERYTHING ELSE
        if (chart.getTemplate() == null) {
            ChartBlock block = chart.getChartBlockSingle();
            DialogChartProperties dialog = new DialogChartProperties(parent, true, 
                    chart.getProperties(), sbdb, 
                    null, false, chart.getTemplate() == null, true, false);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.isOK() && block != null) {
                // The answer can be remembered under a key made from the block template id, for
                // example CHART_PROPERTIES_FOR_BLOCK_12.
                int opt = DontAskMeAgainFactory.getConfirmOption("CHART_PROPERTIES_FOR_BLOCK_" + block.getTemplate().getID(), parent, JOptionPane.YES_NO_OPTION,
                        "Do you want to apply these changes to other open wells displaying this template?", 
                        "Chart Properties", new int[]{1});
                if (opt == JOptionPane.YES_OPTION) {
                    // Yes sends the chart's properties to the owning frame, keyed by the parent id
                    // for an override template or by the template's own id otherwise.
                    parent.updateChartProperties(Optional.ofNullable(block.getTemplate().getParentID()).orElse(block.getTemplate().getID()), chart.getProperties());
                } else {
                    try {
                        // No still applies the properties to this well's tabs of the same template
                        // and saves them.
                        updateChartProperties(block.getTemplate().getID(), chart.getProperties());
                    } catch (SQLException | SBException | IOException ex) {
                        SbugsExceptionHandler.showStackError(ex, parent);
                    }
                }
            }
        } else {
            // Chart-template tabs are edited in the Charts module, so nothing is changed here.
            JOptionPane.showMessageDialog(this, "Open this template in the Charts module to edit the chart properties.",  
                    "Chart Properties", JOptionPane.INFORMATION_MESSAGE);
        }
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } // END EVERYTHING ELSE  
    }
    /**
     * Applies the chart properties to all open tab charts that are based on
     * this block template and saves them
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) throws SQLException, SBException, IOException {
        // getTemplateTabCharts leaves out the untemplated tab. Chart-template tabs are also
        // skipped, because only charts with no chart template are checked.
        for (Chart chart : getTemplateTabCharts()) {
            if (chart.getTemplate() == null) {
                ChartBlock block = chart.getChartBlockSingle();
                // A tab matches on the template id or, for an override, on its parent id. An
                // override and its parent are therefore updated together.
                if (block.getTemplate().getID() == blockTemplateID || (block.getTemplate().getParentID() != null && block.getTemplate().getParentID().equals(blockTemplateID))) {
                    // If this is the same reference, the user hasn't changed anything on the setting dialog, it's just a refresh
                    if (chart.getProperties() != updatedProperties) {
                        // Each other tab gets its own copy, so later edits on one tab do not reach
                        // another. The header and key are copied only when present.
                        ChartProperties propCopy = new ChartProperties(updatedProperties.getProperties(), updatedProperties.bgSchID);
                        if (updatedProperties.header != null)
                            propCopy.header = new PanelWellHeader(updatedProperties.getHeader(chart.getProperties().header));
                        if (updatedProperties.key != null){
                            propCopy.key = new PanelKey(updatedProperties.getKey());
                        }
                        // The tab that supplied updatedProperties already holds that exact object,
                        // so the copy step above is skipped for it.
                        chart.setProperties(propCopy);                      
                    }
                    chart.setData();
                    ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).refreshView();                        
                    // save
                    String sql = "UPDATE " + sbdb.DBTableName("CHTPREF_BLK") + " set c_prop=" + SB.DBString(chart.getProperties().getProperties()) + 
                            ", header=" + (chart.getProperties().getHeader() == null ? "NULL" : SB.DBString(chart.getProperties().getHeader())) +
                            ", cht_key=" + (chart.getProperties().getKey() == null ? "NULL" : SB.DBString(chart.getProperties().getKey())) +
                            ", sch_id=" + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") +
                            " WHERE block_id=" + (block.getTemplate().getParentID() != null ? block.getTemplate().getParentID() : block.getTemplate().getID()) + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
                    // Saved to the row keyed by the parent id for overrides, as in closeTab. A
                    // bgSchID of 0 or less is stored as NULL.
                    try (Statement stmt = sbdb.getDatabase().createStatement()) {
                        stmt.executeUpdate(sbdb.modQuery(sql));
                        sbdb.commit();
                    }        

                }
                setChartSizeLabel();
            }
        }
    }
    
    /**
     * Local block properties change
     */
    private void updateBlockProperties() {
        // Called from bpModel.setValueAt after each cell edit. For a chart-template tab, the
        // edited block is the first block whose template occurrence has well id 0 and which is a
        // WellBlock; the template's block list and the chart's block list are walked in step.
        // blockProperties and jButtonSaveTemplateChanges find the same block the same way.
        Chart chart = getChart();
        ChartBlock block = null;
        if (chart.getTemplate() != null) {
            int index = 0;
            for (Iterator<ChartTemplate.BlockOcc> it = chart.getTemplate().getBlocks().iterator(); it.hasNext(); index++) {
                if (it.next().getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
                    block = (ChartBlock) chart.getBlocks().get(index);
                    break;
                }
            }
        } else {
            block = chart.getChartBlockSingle();
        }
        if (block == null) {
            // A missing block trips the assertion when assertions are enabled. Otherwise the
            // method returns without saving.
            assert(false);
            return;
        }
        String sql;
        // Block tabs update CHTPREF_BLK, keyed by the parent id for an override. Chart tabs update
        // CHTPREF_CHT, keyed by the chart id.
        if (chart.getTemplate() == null) {
            sql = "UPDATE " + sbdb.DBTableName("CHTPREF_BLK") + " set b_prop=" + SB.DBString(block.getProperties()) + 
                " WHERE block_id=" + (block.getTemplate().getParentID() != null ? block.getTemplate().getParentID() : block.getTemplate().getID()) 
                + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
        } else {
            sql = "UPDATE " + sbdb.DBTableName("CHTPREF_CHT") + " set b_prop=" + SB.DBString(block.getProperties()) + 
                " WHERE chart_id=" + chart.getTemplate().getID() 
                + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
        }
        // A failed update is reported and not retried. The edit stays on screen even though it is
        // not stored.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            stmt.executeUpdate(sbdb.modQuery(sql));
            sbdb.commit();
        } catch (SQLException e) {
            SbugsExceptionHandler.showStackError(e, parent);
        }
    }
    
    /**
     * Hides the block properties window without changing its contents.
     */
    void hideBlockPropertiesDialog() {
        jDialogBlockProperties.setVisible(false);
    }
    
    private void jButtonChartPropertiesActionPerformed(java.awt.event.ActionEvent evt) {
        chartProperties();
    }

    /**
     * Refreshes the toolbar state for the selected tab.
     */
    void stateChanged() {
        // Runs the same refresh as a tab switch, with a null event.
        jTabbedPaneChartStateChanged(null);
    }
    
    private void undoRedoVisible(boolean visible) {
        jButtonUndo.setVisible(visible);
        jButtonRedo.setVisible(visible);
        jSeparatorUndoRedo.setVisible(visible);
        setUndoTooltips();
    }
    
    /**
     * Runs on every tab switch and from stateChanged. It clears the info label, offers once to
     * load the default version, rebuilds the untemplated chart when that tab is selected, and
     * brings every toolbar button in line with the new tab. During well panel startup it stops
     * right after clearing the label.
     */
    private void jTabbedPaneChartStateChanged(javax.swing.event.ChangeEvent evt) {                                              

        jLabelInfo.setText(null);
        // During startup the well and its versions may not be ready yet, so nothing past the label
        // is touched.
        if (parentPanel.inStartup) {
            return;
        }
        // The question is asked at most once; askVersion is cleared whatever the answer.
        if (parentPanel.getInterp() == null && askVersion) {
            int opt = JOptionPane.showConfirmDialog(parentPanel, "No version loaded. Do you want to load the default version?", "Version", JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                parentPanel.selectDefaultVersion();
            }
            askVersion = false;
        }        
        
        if (jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD) {
            Integer popularScale = null;
            // An empty untemplated chart gets the most common scale among the open block tabs,
            // read before initChart rebuilds it. For example, tabs at scales 1000, 1000 and 500
            // give 1000.
            if (jScrollPaneAHD.getChart().getBlocks().isEmpty()) {
                popularScale = getMostPopularScale();
            }
            // initChart(true, null) runs every time the untemplated tab is selected, not only the
            // first time.
            ahdChartJPanel.initChart(true, null);
            if (popularScale != null) {
                ((ChartBlock) ahdChartJPanel.chart.getBlockSingle()).setScale(popularScale);
            }
        }
        // Each tab keeps its own frozen header, frozen row header, cross-hair and magnifier state,
        // so the toggle buttons are re-read from the new tab.
        jToggleButtonFreezeHeader.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).hasHeader());
        jToggleButtonFreezeRowHeader.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).hasRowHeader());
        jToggleButtonXHairs.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).showingXHairs());
        jToggleButtonMagnifier.setSelected(((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).hasMagnifier());
        // Edit-template and save-as-chart appear only on template tabs. Template-to-untemplated
        // and save-as-block-template appear only on the untemplated tab. Block properties are
        // disabled there.
        jButtonEditChartTemplate.setVisible(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonBlockProperties.setEnabled(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonAHDtoTemplate.setVisible(jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD);
        jButtonTabToChart.setVisible(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonTemplateToAHD.setVisible(jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD);
        // The override button and the unsaved-changes marker are recomputed for the new tab.
        checkTabToBlockTemplateButtonVisibility();
        checkSelectedTabStatus();
        setChartSizeLabel();
        // An open block properties window is refilled for the new tab. blockProperties hides it if
        // the new tab is the untemplated one.
        if (jDialogBlockProperties.isVisible()) {
            blockProperties();
        }
    }
    
    /**
     * Shows the save button, and marks the tab title with "*" in bold, while the selected
     * single-block tab has local changes. The untemplated tab and chart-template tabs never show
     * the button.
     */
    private void checkSelectedTabStatus() {
        boolean tabIsUnsaved = false;
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (scrollPane != jScrollPaneAHD) {
            ChartBlock block = scrollPane.getChart().getChartBlockSingle();
            if (block != null && block.hasLocalChanges()) {
                tabIsUnsaved = true;
            }
        }
        jButtonSaveTemplateChanges.setVisible(tabIsUnsaved);
        jSeparatorSaveDecoupledBlock.setVisible(tabIsUnsaved);
        if (scrollPane != jScrollPaneAHD && scrollPane.getChart().getBlockSingle() != null) {
            // The cast holds because addChartTemplateTab gives every template tab a TabTitle.
            TabTitle tabTitle = (TabTitle) jTabbedPaneChart.getTabComponentAt(jTabbedPaneChart.getSelectedIndex());
            tabTitle.saved = !tabIsUnsaved;
            tabTitle.setTitle(scrollPane.getChart().getBlockSingle().getTemplate());
            // The tab's own title is also reset to the template name; it is separate from the
            // TabTitle label that paints the tab.
            jTabbedPaneChart.setTitleAt(jTabbedPaneChart.getSelectedIndex(), scrollPane.getChart().getBlockSingle().getTemplate().getName());
        }
    }
    
    /**
     * The save-override-as-new-block-template button shows only for a single-block tab whose
     * template is an override, meaning it has a parent id.
     */
    private void checkTabToBlockTemplateButtonVisibility() {
        boolean isOverriddenTab = false;
        if (jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD) {
            if (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getBlockSingle() != null) {
                // A chart-template tab or a tab without a single block leaves isOverriddenTab
                // false.
                isOverriddenTab = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getBlockSingle().getTemplate().getParentID() != null;
            }
        }
        jButtonTabToBlockTemplate.setVisible(isOverriddenTab);
    }
    
    /**
     * Returns the most frequent block scale among the open single-block tabs, or null when there
     * are none. Scales are truncated to int, so 999.9 counts as 999.
     */
    private Integer getMostPopularScale() {
        HashMap<Integer, Integer> modeScale = new HashMap<>();
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (comp != jScrollPaneAHD) {
                // Only single-block tabs count; chart-template tabs are skipped.
                if (comp.getChart().getTemplate() == null && comp.getChart().getBlockSingle() != null) {
                    int scale =  (int) comp.getChart().getChartBlockSingle().getScale();
                    modeScale.put(scale, modeScale.get(scale) != null ? modeScale.get(scale) + 1 : 1);
                }
            }
        }
        Integer mostPopularScale = null;
        for (Map.Entry<Integer, Integer> e : modeScale.entrySet()) {
            // Only a strictly higher count replaces the current pick, so a tie goes to whichever
            // key the HashMap yields first. For example, {500: 1, 1000: 2} gives 1000.
            if (mostPopularScale == null || e.getValue() > modeScale.get(mostPopularScale)) {
                mostPopularScale = e.getKey();
            }
        }
        return mostPopularScale;
    }
    
    /**
     * Charts of all tabs from index 1 onwards, in tab order. Chart-template tabs are included.
     */
    private List<Chart> getTemplateTabCharts() {
        List<Chart> charts = new LinkedList<>();
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (comp != jScrollPaneAHD) {
                charts.add(comp.getChart());
            }
        }
        return charts;
    }

    @Override
    public void zoom(boolean in) {
        // Zooms only the selected tab; every other tab keeps its zoom.
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        scrollPane.zoom(in);
    }
    
    private void jButtonChartZoomInActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        zoom(true);
    }
                                                  

    private void jButtonChartZoomOutActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        zoom(false);
    }
                                                   

    private void jMenuItemDAAddNodeActionPerformed(java.awt.event.ActionEvent evt) {                                               
        addDeleteLOCNode(true);
    }
//GEN-LAST:event_jMenuItemDAAddNodeActionPerformed

    private void jMenuItemDADeleteNodeActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        addDeleteLOCNode(false);
    }

    /**
     * Adds, edits or deletes a node of the depth/age curve at popupPoint in the depth/age panel
     * there. Adding on an existing node opens DialogLOCnode and applies the result as an update.
     * Adding elsewhere creates a node at the clicked depth and age. Deleting needs a node near the
     * cursor. The resulting edit is recorded on the tab's undo manager after the curve's observers
     * are notified.
     */
    private void addDeleteLOCNode(boolean add) {
        try {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            ChartPanel p = sPane.getSelectedPanel(popupPoint);
            // The version is taken from the panel's block, and a version without a curve only gets
            // a warning.
            if (p != null && p instanceof PanelWellDepthAge panel) {
                WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
                if (interp == null) {
                    JOptionPane.showMessageDialog(this, "Select a version", (add ? "Add node" : "Delete node"), JOptionPane.WARNING_MESSAGE);
                } else if (interp.getLOC() == null) {
                    JOptionPane.showMessageDialog(this, "You must add an LOC first", (add ? "Add node" : "Delete node"), JOptionPane.WARNING_MESSAGE);
                } else {
                    Object edit = null;
                    // The popup point is converted to panel coordinates. x gives the age, and y,
                    // through the well block, gives the depth.
                    java.awt.geom.Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
                    double age = panel.getAge(pt.x);
                    double depth = ((WellBlock) panel.getBlock()).getDepth(pt.y);
                    // The node test uses the same point and the current zoom. null means no node
                    // is close enough.
                    LOCNode node = panel.getLocNode(pt.x, pt.y, sPane.getZoom());
                    if (add) {
                        if (node != null) {
                            // The dialog edits a copy of the node, so cancelling leaves the stored
                            // node untouched. Only on OK is updateLOCNode called with the edited
                            // depth, age and boundary.
                            LOCNode n = new LOCNode(node);
                            DialogLOCnode dlg = new DialogLOCnode(this.parent, DepthUnits.getUnits(getUnits()), getChart().getProperties().ageFormat, parentPanel.well.getSectionType(), n);
                            dlg.setLocationRelativeTo(this);
                            dlg.setVisible(true);
                            if (dlg.isOK()) {
                                n = dlg.getNode();
                                edit = interp.updateLOCNode(node, n.getDepth(), n.getAge(), n.getBnd(), parentPanel.well.getWellID());
                            }
                        } else {
                            // A new node is added at exactly the clicked depth and age.
                            edit = interp.addLOCNode(3, depth, age, parentPanel.well.getWellID());
                        }
                    } else {
                        // Delete works only on an existing node. A miss shows a hint and returns
                        // without recording anything.
                        if (node != null) {
                            edit = interp.deleteLOCNode(node, parentPanel.getWell().getWellID());
                        } else {
                            JOptionPane.showMessageDialog(this, "No node point found near cursor (expand depth/age range if at edge of panel)", "Delete node", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                    // edit is null when the node dialog was cancelled, and then nothing is
                    // notified, recorded or repainted.
                    if (edit != null) {
                        interp.notifyObservers(interp.getLOC());
                        sPane.getUndoManager().addEdit((UndoableEdit) edit);
                        sPane.repaint();
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(null, "Cannot " + (add ? "add" : "delete") + " node: " + ife.getMessage(), this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("SQL Error " + (add ? "adding" : "deleting") + " node", sql, parent);
        } catch (SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    /**
     * Moves the curve node under popupPoint to a depth and age chosen in
     * DialogSnapSingleNodeToEvent. Both values are rounded to 3 decimals and the node keeps its
     * boundary type; a requested depth of 1523.45678 is stored as 1523.457. The dialog is shown
     * only after the panel, version, curve and node have all been found.
     */
    private void snapLOCNodeToEvent() {
        try {
            PanelWellDepthAge panel = getSelectedDepthAgePanel();
            if (panel == null) {
                JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
            if (interp == null) {
                JOptionPane.showMessageDialog(this, "Select a version", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (interp.getLOC() == null) {
                JOptionPane.showMessageDialog(this, "You must add an LOC first", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            LOCNode node = getSelectedLOCNode();
            if (node == null) {
                JOptionPane.showMessageDialog(this, "No node point found near cursor (expand depth/age range if at edge of panel)", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The dialog is opened with fixed 'M' units and Ma age format, regardless of the chart
            // settings.
            DialogSnapSingleNodeToEvent dlg = new DialogSnapSingleNodeToEvent(parent, true, 'M', AgeFormat.MA, sbdb, interp, node);
            dlg.pack();
            dlg.setLocationRelativeTo(this);
            // Preselect the composite standard being displayed, if any
            CompositeStandard cs = panel.getProperties().getCmpStd();
            if (cs != null) {
                dlg.setSelectedCompositeStandardById(cs.getID());
            }
            dlg.setVisible(true);
            if (dlg.isOK()) {
                LOCNodeShiftRequest request = dlg.getNodeShiftRequest();
                UndoableEdit edit = interp.updateLOCNode(node, SB.round(request.getNewDepth(), 3), SB.round(request.getNewAge(), 3), node.getBnd(), parentPanel.well.getID());
                // addUndoableEdit ignores a null edit, and observers are notified only when an
                // edit was produced.
                addUndoableEdit(edit);
                if (edit != null) {
                    interp.notifyObservers(interp.getLOC());
                }
            }
        } catch (SQLException | InvalidFieldException | SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Changes the boundary type of the node under popupPoint; every entry of the "Change line to"
     * submenu calls it. The result is recorded for undo and the curve's observers are notified.
     * Input problems show as warnings titled "Edit Boundary".
     */
    private void updateLOCNodeBnd(Boundary bnd) {
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge panel) {
            try {
                WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
                if (interp == null) {
                    JOptionPane.showMessageDialog(this, "Select a version", "Edit Boundary", JOptionPane.WARNING_MESSAGE);
                } else if (interp.getLOC() == null) {
                    JOptionPane.showMessageDialog(this, "You must add an LOC first", "Edit Boundary", JOptionPane.WARNING_MESSAGE);
                } else {
                    java.awt.geom.Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
                    // The node is found from the popup point at the current zoom, as in
                    // addDeleteLOCNode.
                    LOCNode node = panel.getLocNode(pt.x, pt.y, sPane.getZoom());
                    // updateLOCNodeBnd receives the well id so the change is saved against this
                    // well.
                    UndoableEdit edit = interp.updateLOCNodeBnd(node, bnd, parentPanel.well.getWellID());
                    addUndoableEdit(edit);
                    if (edit != null) {
                        interp.notifyObservers(interp.getLOC());
                    }
                }
            } catch (InvalidFieldException ife) {
                JOptionPane.showMessageDialog(this, ife.getMessage(), "Edit Boundary", JOptionPane.WARNING_MESSAGE);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        } else {
            JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Records an edit on the selected tab's undo manager and repaints that tab. A null edit is
     * ignored.
     */
    private void addUndoableEdit(UndoableEdit edit) {
        if (edit != null) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            sPane.getUndoManager().addEdit(edit);
            sPane.repaint();
        }
    }

    /**
     * Returns the curve node near popupPoint in the depth/age panel there, or null when there is
     * no such panel or node.
     */
    private LOCNode getSelectedLOCNode() {
        PanelWellDepthAge panel = getSelectedDepthAgePanel();
        if (panel == null) {
            return null;
        }
        // Get the LOCNode that was selected, if any
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
        return panel.getLocNode(pt.x, pt.y, sPane.getZoom());
    }

    /**
     * Returns the panel under popupPoint if it is a depth/age panel, otherwise null.
     */
    private PanelWellDepthAge getSelectedDepthAgePanel() {
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge) {
            return (PanelWellDepthAge) p;
        } else {
            return null;
        }
    }

    private void jMenuItemDAAddLOCActionPerformed(java.awt.event.ActionEvent evt) {
        addLOC();
    }

    private void jMenuItemDADeriveLOCActionPerformed(java.awt.event.ActionEvent evt) {
        deriveLOC();
    }

    /**
     * Each entry of the "Change line to" submenu maps to one Boundary constant and otherwise
     * shares updateLOCNodeBnd.
     */
    private void jMenuItemLOCPossActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.POSS);
    }

    private void jMenuItemLOCProbActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.PROB);
    }

    private void jMenuItemConfidentActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.CONF);
    }

    private void jMenuItemLOCUncfActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.UNCF);
    }

    private void jMenuItemLOCQuncfActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.QUNCF);
    }

    /**
     * Creates zones, intervals or picks from the depth/age curve of the version shown in the
     * depth/age panel under popupPoint. The scheme is the panel's own if the user confirms it,
     * otherwise one picked by type and then from a list. Schemes of type 10 go to DialogLOCSQPicks
     * and all others to DialogLOCIntervals; those dialogs do the work.
     */
    private void jMenuItemDADeriveStratActionPerformed(java.awt.event.ActionEvent evt) {
        // Get the panel in which the click occurred
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge wellPanel) {

            String msgTitle = "Derive Stratigraphy";
            try {
                // The version is resolved from the panel's block; without one the user is asked to
                // select a version.
                WellInterp wellInterp = parentPanel.well.getInterp(wellPanel.getInterpID((ChartBlock) p.getBlock()));
                if (wellInterp == null) {
                    JOptionPane.showMessageDialog(this, "Select a version", msgTitle, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Scheme to use for the derivation
                IGDScheme scheme = wellPanel.getProperties().getScheme();
                if (scheme != null) {
                    int opt = JOptionPane.showConfirmDialog(this, "Use the panel's scheme: '" + scheme + "'?", msgTitle, JOptionPane.YES_NO_OPTION);
                    if (opt == JOptionPane.NO_OPTION) {
                        scheme = null;
                    }
                }
                if (scheme == null) {
                    // Allow the user to select the scheme type AND scheme to use:
                    // Choose the scheme type
                    DialogSelectIGDType dialog = new DialogSelectIGDType(parent, true, false, false, false, false);
                    dialog.setLocationRelativeTo(parent);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        return;
                    }
                    // The version's own schemes of the chosen type come first.
                    List<IGDScheme> igdSchemes = wellInterp.getIGDSchemes(dialog.igdType);
                    // Type 4 always offers the database schemes as well
                    if (igdSchemes.isEmpty() || dialog.igdType == 4) {
                        // With no version scheme of the type, the database schemes of that type
                        // are offered instead. In this branch the list dialog always opens, even
                        // for one entry.
                        igdSchemes.addAll(sbdb.getIGDSchemes(dialog.igdType));
                        Collections.sort(igdSchemes);
                    } else if (igdSchemes.size() == 1) {
                        // Exactly one version scheme (for types other than 4) is taken without a
                        // list.
                        scheme = igdSchemes.get(0);
                    }
                    if (scheme == null) {
                        // Choose the scheme from the type
                        DialogList<IGDScheme> d2
                                = new DialogList<>(parent, true, "Select Scheme", null, igdSchemes, true, false);
                        d2.setLocationRelativeTo(parent);
                        d2.setVisible(true);
                        if (d2.getSelection() == null) {
                            return;
                        }
                        scheme = d2.getSelection();
                    }
                    if (scheme == null) {
                        return;
                    }
                }

                // Switch based on IGD type
                if (scheme.getIGDType() == 10) {
                    // Both dialogs receive the well, the panel's interp id and the scheme, and
                    // they are modal. The repaint below runs after they close.
                    DialogLOCSQPicks dialog = new DialogLOCSQPicks(this.parent, true, this.parentPanel.well, wellPanel.getInterpID(wellPanel.getBlock()), scheme);
                    dialog.setLocationRelativeTo(this.parent);
                    dialog.setVisible(true);
                } else {
                    DialogLOCIntervals dialog = new DialogLOCIntervals(this.parent, true, this.parentPanel.well, wellPanel.getInterpID(wellPanel.getBlock()), scheme);
                    dialog.setLocationRelativeTo(this.parent);
                    dialog.setVisible(true);
                }
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
            }
            // repaint the panel
            jTabbedPaneChart.getSelectedComponent().repaint();
        } else {
            JOptionPane.showMessageDialog(this.parent, "No LOC panel selected", this.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Extends a well event's age in the panel's composite standard to the age the depth/age curve
     * gives at the event's depth. The age is rounded to 4 significant figures, so 12.34567 becomes
     * 12.35. A negative age means the curve does not reach that depth.
     */
    private void jMenuItemDAMigrateCompositeActionPerformed(java.awt.event.ActionEvent evt) {
        // Get the panel in which the click occurred
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        // Clicks outside a depth/age panel do nothing and show no message.
        if (!(p instanceof PanelWellDepthAge panel)) {
            return;
        }
        // Find the event under the popup menu
        Object obj = sPane.getObject(popupPoint);
        String msgTitle = "Extend Event Age";
        if (!(obj instanceof WellEvent wellEvent)) {
            JOptionPane.showMessageDialog(this, "No event under cursor", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // SINGLE-type events are refused; only other event types can be extended.
        if (wellEvent.getTypeObj() == EventType.SINGLE) {
            JOptionPane.showMessageDialog(this.parent, "You can't migrate a single event: " + wellEvent.getEvent().getName(), msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Get the curve (LOC)
            WellInterp wellInterp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
            // The curve belongs to the version shown in the panel, not necessarily the one
            // selected in the combo.
            LOC loc = wellInterp.getLOC();
            // Pick the age for the event's depth from the loc
            double age;
            try {
                // The event depth uses the tab's depth and cuttings correction settings, so it
                // matches the position drawn in the chart.
                double depth = parentPanel.well.getDepth(wellEvent.getSample(), sPane.getChart().getProperties().correctDepths, sPane.getChart().getProperties().correctCuttings);
                age = SB.roundToSignificantFigures(loc.getAge(depth, false), 4);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
                return;
            }
            // A negative age from the curve means the depth is not covered.
            if (age < 0.0) {
                JOptionPane.showMessageDialog(this.parent, "There is no depth/age curve available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Get the composite standard
            CompositeStandard cmpStd = panel.getProperties().getCmpStd();
            // Without a composite standard on the panel there is nothing to extend.
            if (cmpStd == null) {
                JOptionPane.showMessageDialog(this.parent, "No composite standard selected.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Find the composite standard event
            CompositeStandardEvent cmpStdEvt = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj(), true);
            // The lookup with true can find the event through a parent composite. The same lookup
            // with false, used for the inherited check, finds only this composite's own events.
            if (cmpStdEvt == null) {
                JOptionPane.showMessageDialog(this.parent, "Event is not in composite.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Check if the event is inherited from a parent composite
            boolean eventIsInherited = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj(), false) == null;
            // The composite's current age for the event, converted from its CSU value.
            double cmpStdAge = cmpStd.getAge(cmpStdEvt.getCSU());
            // Warn if the new age reduces the event's range in the composite
            if (wellEvent.getTypeObj() == EventType.TOP && age >= cmpStdAge) {
                // For a TOP event, an age older than or equal to the composite's reduces the
                // range, so confirmation is required. Any answer but Yes (0) aborts. Example: a
                // TOP at 15.2 with a curve age of 15.8 asks.
                if (JOptionPane.showConfirmDialog(this, "WARNING: Curve age (" + age + ") for event '" + wellEvent.getEvent().getName()
                        + "' is older than (or equal to) composite standard age (" + cmpStdAge
                        + ")\nThis REDUCES the range in the composite.\nDo you still want to update it?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                    return;
                }
            } else if (wellEvent.getTypeObj() == EventType.BASE && age <= cmpStdAge) {
                // For a BASE event the check is reversed: an age younger than or equal to the
                // composite's asks for confirmation.
                if (JOptionPane.showConfirmDialog(this, "WARNING: Curve age (" + age + ") for event: " + wellEvent.getEvent().getName()
                        + " is younger than (or equal to) composite standard age (" + cmpStdAge
                        + ")\nThis REDUCES the range in the composite.\nDo you still want to update it?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                    return;
                }
            } else if (eventIsInherited) {
                // An inherited event is not edited in the parent. A new event with the curve age
                // is added to this composite instead, overriding the parent value, and the method
                // returns before the update below.
                String messageTemplate = "Add a new event in child composite for '%s' at %s which overrides age in parent composite of %s?";
                String message = String.format(messageTemplate, wellEvent.getEvent().getName(), "" + age, "" + cmpStdAge);
                if (JOptionPane.showConfirmDialog(parent, message, msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                // The new event copies the type and event of the inherited one and uses the curve
                // age directly as its CSU.
                CompositeStandardEvent.Builder builder = new CompositeStandardEvent.Builder()
                        .type(cmpStdEvt.getType()).event(cmpStdEvt.getEvent())
                        .csu(age);
                cmpStd.addEvent(builder);
                sbdb.commit();
                cmpStd.notifyObservers();
                return;
            } else if (JOptionPane.showConfirmDialog(this.parent, "Extend range in standard from: " + cmpStdAge + " to: " + age + " for event: " + wellEvent.getEvent().getName() + "?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                return;
            }

            // Do the update
            cmpStd.updateCsu(cmpStdEvt, age, cmpStdEvt.getErrPlus(), cmpStdEvt.getErrMinus(), cmpStdEvt.getConfidence());
            // The event's CSU is set to the curve age while its error bars and confidence are
            // kept, then the change is committed and the composite's observers are notified.
            sbdb.commit();
            cmpStd.notifyObservers();
        } catch (InvalidFieldException | SBPermissionException | SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
        // repaint the panel
        sPane.repaint();
    }

    /**
     * Adds a well event to a composite standard the user chooses, at the age the loaded version's
     * curve gives at the event's depth. It refuses events already in that composite and ages
     * outside the composite range, and asks for confirmation before adding.
     */
    private void addEventToComposite() {

        /*
         Finds the age of the event on the LOC and creates a
         composite standard event at that age.
         */
        // Find the event under the popup menu
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // The event is read from the last popup point, so the user must have right-clicked on it.
        Object obj = sPane.getObject(popupPoint);
        String msgTitle = "Add Event to Composite";
        if (!(obj instanceof WellEvent wellEvent)) {
            JOptionPane.showMessageDialog(this, "No event under cursor\n(Move mouse until event shows in tooltip, zoom in if necessary)", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Get the curve (LOC)
        WellInterp wellInterp = this.getInterp();
        // The curve comes from the version loaded in the well panel (getInterp), not from the
        // panel's block.
        LOC loc = wellInterp.getLOC();
        if (loc == null) {
            JOptionPane.showMessageDialog(this.parent, "There is no LOC available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Choose a composite standard - include sub-composites as the chart might be showing one
            DialogSelectCmpStd dialog = new DialogSelectCmpStd(parent, true, sbdb, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection == null) {
                return;
            }
            CompositeStandard cmpStd = dialog.selection;
            // Check that the event is not already in the composite
            CompositeStandardEvent cmpStdEvt = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj());
            // An event already in the composite with the same id and type is not added again.
            if (cmpStdEvt != null) {
                JOptionPane.showMessageDialog(this.parent, "Event is already in composite!", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Pick the age for the event's depth from the loc
            double depth = parentPanel.well.getDepth(wellEvent.getSample(), sPane.getChart().getProperties().correctDepths, sPane.getChart().getProperties().correctCuttings);
            // Rounded to 4 decimal places, not 4 significant figures as in the migrate action;
            // 12.345678 becomes 12.3457.
            double age = SB.round(loc.getAge(depth, false), 4);
            if (age < 0) {
                JOptionPane.showMessageDialog(this.parent, "There is no LOC segment available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The age is converted to the composite's CSU scale. A negative value means it lies
            // outside the composite range.
            double CSU = cmpStd.getCSU(age);
            if (CSU < 0) {
                JOptionPane.showMessageDialog(this, "Age is outside composite range", "Error", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // 0 is YES_OPTION. The event is created with the builder's default error values.
            if (JOptionPane.showConfirmDialog(getParentFrame(), "Create composite standard event at: " + SB.floatString(age, 4) + " for event: " + wellEvent.getEvent().getName() + "?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                // Create the composite event, default error
                cmpStd.addEvent(new CompositeStandardEvent.Builder().event(wellEvent.getEvent()).type(wellEvent.getTypeObj()).csu(CSU));
                // The commit comes before the observers are notified, so listeners see stored
                // data.
                sbdb.commit();
                cmpStd.notifyObservers();
            }
        } catch (InvalidFieldException | SBPermissionException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Opens the well event dialog for a well event under popupPoint in a depth/age panel. Anything
     * else under the cursor gets a hint to move until the event shows in the tooltip.
     */
    private void jMenuItemDAEditEventActionPerformed(ActionEvent evt) {

        //get the chartpanel over which cursor currently is
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        final Object obj = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        // Both the panel type and the object type must match; either mismatch leads to the hint.
        if (cPanel instanceof PanelWellDepthAge && obj instanceof WellEvent) {
            final PanelWellDepthAge wellPanel = (PanelWellDepthAge) cPanel;
            final WellEvent wellEvt = (WellEvent) obj;
            try {
                // The dialog gets the version of the panel's block, which may differ from the one
                // selected on the well panel.
                final WellInterp interp = parentPanel.well.getInterp(wellPanel.getInterpID(wellPanel.getBlock())); ///???> should this just work on interp selected on jpanelwell?
                final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, interp, getUnits(), wellEvt, null, null, null);
                SB.centreDialog(dialog);
                dialog.setVisible(true);
            } catch (SQLException | SBException sbe) {
                SbugsExceptionHandler.showDialogStackError(sbe, null);
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "No event under cursor\n"
                            + "(Move mouse until event shows in tooltip, zoom in if necessary)",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Sets the vertical section panel's predict point to popupPoint. showPopup then offers
     * clearing it or adding it to the deviation survey.
     */
    private void jMenuItemVSProjectPathActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (!(cPanel instanceof PanelWellVS)) return;
        final PanelWellVS panel = (PanelWellVS) cPanel;
        // setPredictPoint returns false when the vertical section is not beyond the survey's last
        // point, which is reported as an error.
        if (!panel.setPredictPoint(sPane.getPointInPanel(popupPoint))) {
            JOptionPane.showMessageDialog(this, "Vertical section must be greater than last point on deviation survey", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        sPane.repaint();
    }

    /**
     * Clears the predict point of the vertical section panel and repaints.
     */
    private void jMenuItemVSClearProjectionActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
        if (!(cPanel instanceof PanelWellVS)) return;
        ((PanelWellVS) cPanel).setPredictPoint(null);
        sPane.repaint();
    }

    /**
     * Adds the predicted point to the well's deviation list (TVD list) and commits, then clears
     * the prediction and refreshes the view.
     */
    private void jMenuItemVSAddPointActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
        if (!(cPanel instanceof PanelWellVS)) return;
        final PanelWellVS panel = (PanelWellVS) cPanel;
        try {
            // The node is built by the panel from its current predict point.
            final TVDepth tvdepth = panel.getPredictNode();
            final TVDList tvdList = parentPanel.well.getTVDlist(false);
            // The point is stored against this well and the list's observers are notified after
            // the commit.
            tvdList.add(tvdepth, parentPanel.well.getWellID());
            sbdb.commit();
            tvdList.notifyObservers();
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        ((PanelWellVS) cPanel).setPredictPoint(null);
        // The prediction is cleared even when saving failed, so a failed point has to be projected
        // again.
        sPane.refreshView();
    }

    /**
     * Opens a new sample dialog preset to the depth under popupPoint with type LOG. The dialog
     * does its own saving.
     */
    private void jMenuItemAHDAddSampleActionPerformed(ActionEvent evt) {
        try {
            // The depth is read from the selected tab at the popup point, in that tab's depth
            // scale.
            final double depth = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getDepth(popupPoint);
            final DialogSample dialog = new DialogSample(getParentFrame(), true, sbdb, parentPanel.well, getUnits(), null, false);
            dialog.setDepth(depth);
            dialog.setType(SampleType.LOG);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re);
        }
    }

    /**
     * Picks an event for the taxon occurrence under popupPoint. The user chooses an event for the
     * taxon, confirms if the version reports a problem, and then a well event dialog opens preset
     * with the sample and event, plus the analysis discipline and analyst when the occurrence has
     * an analysis.
     */
    private void jMenuItemAHDEventPickActionPerformed(ActionEvent evt) {
        try {
            Object o = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
            // Only taxon occurrence objects are handled; other objects return silently.
            if (!(o instanceof PanelTaxon.PanelTaxonObject)) return;
            final PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject) o;
            if (getInterp() == null) {
                JOptionPane.showMessageDialog(parentPanel, "Select a version on the interpretations tab", "Select Version", JOptionPane.WARNING_MESSAGE);
                return;
            }
            PanelTaxonGroup panel = (PanelTaxonGroup) (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
            // Panel property 7 is read and passed to the event selector as its synsch id.
            int synschID = (int) panel.getProperties().getProperty(7);
            Taxon taxon = pto.getTaxon();
            Sample sample = pto.getSample();
            // The event selector is placed relative to this panel's screen position. A null result
            // means the user cancelled.
            SBEvent event = new EventSelectionController(sbdb, getParentFrame(), getLocationOnScreen()).setSynSchId(synschID).selectEvent(taxon);
            if (event == null) return;
            // checkEventPicked may stop the pick after a warning.
            if (!checkEventPicked(event)) return;
            final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(parent);
            if (pto.getSmpdtl() != null) {
                dialog.setSmpdtl(pto.getSmpdtl().getDiscID(), pto.getSmpdtl().getAnalystAbr());
            }
            // The panel is flagged before the modal dialog opens, and the dialog's changes follow
            // while it is shown.
            panel.setExpectingUrgentChange();
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parentPanel);
        }
    }

    /**
     * Returns true when the loaded version reports no problem for the event, or when the user
     * answers Yes to the reported message.
     */
    private boolean checkEventPicked(SBEvent event) {
        final String msg = getInterp().checkEventPicked(event);
        // A null message means no issue. Any answer other than Yes cancels the pick.
        if (msg != null
                && JOptionPane.showConfirmDialog(parentPanel,
                msg + "\nContinue?\n",
                "Pick Event", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return false;
        return true;
    }

    /**
     * Picks a well event for a composite standard event shown in the depth/age panel. The sample
     * comes from the panel at the popup's depth, and the cursor must be over one.
     */
    private void jMenuItemDAAddWellEventActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (sPane.getSelectedPanel(popupPoint));
        final Object o = sPane.getObject(popupPoint);
        if (!(cPanel instanceof PanelWellDepthAge) || !(o instanceof CompositeStandardEvent)) return;
        try {
            final PanelWellDepthAge panel = (PanelWellDepthAge) cPanel;
            final SBEvent event = ((CompositeStandardEvent) o).getEvent();
            // The sample is found from the popup's y position at the current zoom with the chart's
            // properties, which include the depth corrections.
            final Sample sample = panel.getSample(sPane.getPointInPanel(popupPoint).y, sPane.getZoom(), sPane.getChart().getProperties());
            if (sample == null) {
                JOptionPane.showMessageDialog(parentPanel, "Cursor must be over a sample", "Pick Event", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!checkEventPicked(event)) return;
            // The dialog uses the version of the panel's block.
            final WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock())); //???> should this just work on interp selected on jpanelwell?
            final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, interp, parentPanel.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, getParentFrame());
        }
    }

    /**
     * Opens a comment dialog for the sample of the taxon occurrence under popupPoint. It reuses
     * the comment whose top sample and analyst match the occurrence's; otherwise it prepares a new
     * one with the analyst and discipline set. A taxon under the cursor adds its name to the text.
     */
    private void jMenuItemAHDAddCommentActionPerformed(ActionEvent evt) {
        try {
            final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
            final Object o = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint));
            if (!(o instanceof PanelTaxon.PanelTaxonObject)
                    || !(cPanel instanceof PanelTaxonGroup)) return;
            final PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject) o;
            Object obj = pto.getObject();
            if (!(obj instanceof Taxon)) {
            }
            // A version must be loaded, because comments belong to a version.
            if (getInterp() == null) {
                JOptionPane.showMessageDialog(parentPanel, "Select a version on the interpretations tab", "Select Version", JOptionPane.WARNING_MESSAGE);
                return;
            }
            Taxon taxon = null;
            if (obj instanceof Taxon) taxon = (Taxon) obj;
            final Sample sample = pto.getSample();
            final PanelTaxonGroup ptg = (PanelTaxonGroup) cPanel;
            // The discipline character comes from the panel type and selects which comments are
            // searched.
            final char discID = ptg.getPanelType().getDiscipine().getChar();
            final Iterator<Biocom> it = getInterp().getComments(discID).listIterator();
            Biocom comment = null;
            Biocom b;
            while (it.hasNext()) {
                b = it.next();
                // The first comment with the same top sample object and the occurrence's analyst
                // is reused.
                if (b.getTopSample() == sample && b.getAnalyst() == pto.getSmpdtl().getHeader().getAnalystUsrid()) {
                    comment = b;
                    break;
                }
            }
            final DialogBiocom dialog;
            // An existing comment opens for editing; otherwise a new comment starts on the
            // occurrence's sample.
            if (comment != null) {
                dialog = new DialogBiocom(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), comment, null, null);
            } else {
                dialog = new DialogBiocom(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), null, pto.getSmpdtl().getSample(), null);
                dialog.setAnalyst(pto.getSmpdtl().getAnalystAbr());
                dialog.setDiscipline(Discipline.getDisc(pto.getSmpdtl().getDiscID()));
            }
            // The taxon text is abbreviated when the frame's abbreviation setting is on.
            if (taxon != null) {
                final boolean abr = parent.isAbrBiocom();
                String text = taxon.toGenString(abr, false);
                dialog.addText(text);
            }
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Shows where the event under popupPoint is used. Composite standard events and well events
     * both resolve to their SBEvent first; other objects do nothing.
     */
    private void jMenuItemDAEventUsageActionPerformed(ActionEvent evt) {
        final Object o = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        final SBEvent event;
        if (o instanceof CompositeStandardEvent) {
            event = ((CompositeStandardEvent) o).getEvent();
        } else if (o instanceof WellEvent) {
            event = ((WellEvent) o).getEvent();
        } else {
            return;
        }
        // The fixed value 20 is passed to DialogEventOcc as it is.
        final DialogEventOcc dialog = new DialogEventOcc(getParentFrame(), true, 20, sbdb);
        dialog.setEvent(event);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Multi-line HTML text is flattened onto one line for the single-line label. "<html>Depth
     * 1200<br>Age 15.3" becomes "<html>Depth 1200; Age 15.3". Plain text is shown unchanged.
     */
    void setJLabelInfoText(String text) {
        if (text != null
                && text.startsWith("<html>")
                && text.contains("<br>")) {
            text = text.replaceAll("<br>", "; ");
        }
        jLabelInfo.setText(text);
    }

    void setJLabelInfoColour(Color colour) {
        jLabelInfo.setForeground(colour);
    }

    /**
     * Shows the chart's size, and for a single-block tab also the template's parent-style name.
     * Sizes are rounded down to whole millimetres: 210.9 by 297.4 shows "210 x 297 mm".
     */
    void setChartSizeLabel() {
        final Chart chart = getChart();
        String text = "";
        // The name prefix appears only for tabs with no chart template and a block that has a
        // template, so the untemplated chart normally shows only the size.
        if (chart.getTemplate() == null
                && chart.getBlockSingle() != null
                && chart.getBlockSingle().getTemplate() != null) {
            text += chart.getBlockSingle().getTemplate().toParentString() + " / ";
        }
        text += ((int) Math.floor(chart.getMMwidth())
                + " x "
                + ((int) Math.floor(chart.getMMheight())
                + " mm"));
        jLabelChartSize.setText(text);
    }

    /**
     * Refreshes both button tooltips from the selected tab's undo manager.
     */
    void setUndoTooltips() {
        jButtonUndo.setToolTipText(getUndoTooltip(true));
        jButtonRedo.setToolTipText(getUndoTooltip(false));
    }

    /**
     * Returns the undo or redo presentation name of the selected tab's manager followed by its
     * shortcut, for example "Undo (Ctrl + Z)" when the manager supplies "Undo".
     */
    private String getUndoTooltip(boolean undo) {
        // Returns null during well panel startup, before the tabs are ready to be queried.
        if (this.parentPanel.inStartup) {
            return null;
        }
        // A tab without an undo manager also yields null.
        final UndoManager manager = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        if (manager == null) return null;
        String modifier = "Ctrl";
        // On Mac the modifier shown is the command symbol instead of "Ctrl".
        if (FrameRensaza.isMacPlatform()) {
            char appleCmd = 0x2318;  // Unicode char for Mac command symbol
            modifier = "" + appleCmd;
        }
        if (undo) {
            return manager.getUndoPresentationName() + " (" + modifier + " + Z)";
        }
        return manager.getRedoPresentationName() + " (" + modifier + " + Shift + Z)";
    }

    /**
     * Perform an undo or redo
     *
     * @param undo whether to undo or redo
     */
    @Override
    public void undoRedo(boolean undo) {
        // Undoes or redoes on the selected tab's undo manager. A missing manager, or nothing to
        // undo or redo, gives a beep instead of the exception UndoManager would throw.
        final UndoManager manager = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        if (manager == null
                || (undo && !manager.canUndo())
                || (!undo && !manager.canRedo())) {
            getToolkit().beep();
        } else {
            final JScrollPaneChart cPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            // Panels are told to expect a change for the length of the undo or redo and are reset
            // afterwards. The tab is then repainted and the tooltips updated.
            cPane.setPanelsToExpectChange();
            if (undo) manager.undo();
            else manager.redo();
            cPane.setPanelsToNotExpectChange();
            cPane.repaint();
            setUndoTooltips();
        }
    }

    private void jButtonUndoActionPerformed(ActionEvent evt) {
        undoRedo(true);
    }

    private void jButtonRedoActionPerformed(ActionEvent evt) {
        undoRedo(false);
    }

    private void jMenuItemDepthAgeAddToCompositeActionPerformed(ActionEvent evt) {
        addEventToComposite();
    }

    private void jMenuItemLOCFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.FAULT);
    }

    private void jMenuItemLOCQFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.QFAULT);
    }

    private void jMenuItemLOCRFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.RFAULT);
    }

    /**
     * Deletes the lithology base or the comment under popupPoint. The edit returned by the model
     * is pushed onto the tab's undo manager, then committed.
     */
    private void jMenuItemAHDDeleteObjectActionPerformed(ActionEvent evt) {
        try {
            final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            final Object o = sPane.getObject(popupPoint);
            final ChartPanel cPanel = sPane.getSelectedPanel(popupPoint);
            final UndoManager manager = sPane.getUndoManager();
            try {
                // A comment is deleted from the version of the comment panel's block.
                if (o instanceof LithBase) {
                    manager.addEdit(parentPanel.well.deleteLithBase((LithBase) o));
                } else if (o instanceof Biocom
                        && cPanel instanceof PanelBiocoms panelBiocoms) {
                    manager.addEdit(parentPanel.well.getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock()))
                            .deleteBiocom((Biocom) o, parentPanel.well.getWellID()));
                }
                // The commit follows the model change. An SQLException rolls back and shows the
                // error.
                sbdb.commit();
            } catch (SQLException sql) {
                sbdb.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
            // The tab is repainted and the tooltips refreshed after every outcome.
            sPane.repaint();
            setUndoTooltips();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemAHDLithPaletteActionPerformed(ActionEvent evt) {
        parent.showLithPalette(this);
    }

    /**
     * Changes the lithology interval under popupPoint to the palette's selected lithology and
     * records the edit for undo.
     */
    private void jMenuItemAHDLithUpdateActionPerformed(ActionEvent evt) {
        try {
            final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            final Object o = sPane.getObject(popupPoint);
            final Lithology selectedLithology = parent.getLithPalette().getSelectedLithology();
            // Nothing changes unless the object is a lithology interval and a lithology is
            // selected.
            if (o instanceof LithInterval && selectedLithology != null) {
                sPane.getUndoManager().addEdit(parentPanel.well.updateLithInterval((LithInterval) o, selectedLithology));
            }
            sPane.repaint();
            setUndoTooltips();
        } catch (SBException | SBPermissionException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Fills lithology intervals with the palette's selected lithology. The edit goes onto the
     * selected tab's undo manager.
     */
    private void jMenuItemAHDLithFillActionPerformed(ActionEvent evt) {
        try {
            ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager()
                    .addEdit(parentPanel.well.fillLithIntervals(parent.getLithPalette().getSelectedLithology()));
        } catch (SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    /**
     * Freezes or unfreezes the column header of the selected tab; true picks the header, as
     * opposed to the row header.
     */
    private void jToggleButtonFreezeHeaderActionPerformed(ActionEvent evt) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).setHeader(true, jToggleButtonFreezeHeader.isSelected());
    }

    /**
     * Finds the first analysis of the sample under the cursor that holds an occurrence of the
     * event's taxon. That analysis and occurrence are then selected in the well panel.
     */
    private void jMenuItemDAGoToAnalysisActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (!(cPanel instanceof PanelWellDepthAge)) return;
        final Object object = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        final Taxon taxon;
        // Both composite standard events and well events lead to the event's taxon; other objects
        // return.
        if (object instanceof CompositeStandardEvent compEvt) {
            taxon = compEvt.getEvent().getTaxon();
        } else if (object instanceof WellEvent wellEvt) {
            taxon = wellEvt.getEvent().getTaxon();
        } else {
            System.out.println("Returning from jMenuItemDAGoToAnalysis with object: " + object);
            return;
        }
        // Events without a taxon cannot be located in an analysis.
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "Event has no taxon", "Go to Occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final PanelWellDepthAge daPanel = (PanelWellDepthAge) cPanel;
        // The sample is found at the popup's y position, as in the well event pick.
        final Sample sample = daPanel.getSample(sPane.getPointInPanel(popupPoint).y, sPane.getZoom(), sPane.getChart().getProperties());
        if (sample == null) {
            JOptionPane.showMessageDialog(this, "No analyses under cursor", "Go to Occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Smpdtl targetDtl = null;
        TaxonOcc targetOcc = null;
        // stop at the first analysis holding an occurrence of the taxon
        search:
        for (Smpdtl dtl : sample.getSmpdtls()) {
            // The labelled break stops both loops at the first match, so the earliest analysis in
            // the sample's order wins.
            Iterator iterator = dtl.getOccurUnsorted().iterator();
            while (iterator.hasNext()) {
                final TaxonOcc occ = (TaxonOcc) iterator.next();
                // Taxa are compared by identity.
                if (occ.getTaxon() == taxon) {
                    targetDtl = dtl;
                    targetOcc = occ;
                    break search;
                }
            }
        }
        if (targetDtl == null) {
            JOptionPane.showMessageDialog(this, "No analyses near cursor with occurrences of " + taxon.toString(false, false), "Go to occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The analysis is selected before the occurrence, so the occurrence is looked up within
        // the newly shown analysis.
        parentPanel.setSmpdtl(targetDtl);
        parentPanel.setSelectedTaxonOcc(targetOcc);
    }

    /**
     * Saves the taxon data of the inner panel under popupPoint through saveTaxonPanel. Only inner
     * panels that are PanelTaxon are saved.
     */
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

    /**
     * Opens one tab per template chosen in the dialog. A template that already has a tab is
     * reported and reused. A new one gets a tab with default block properties, saved to the
     * database. The last tab handled is then selected.
     */
    private void jButtonOpenChartActionPerformed(ActionEvent evt) {
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb,
                parent.parent.getChartManager(), BlockType.WELL, false, parentPanel.well);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null) {
            JScrollPaneChart scrollPane = null;
            for (ChartTemplateBase templateToOpen : dialog.selection) {
                //1] try for an existing tab
                JScrollPaneChart tabComponentForTemplate = getTabComponentForTemplate(templateToOpen);
                // An open tab is reused and not opened twice.
                if (tabComponentForTemplate != null) {
                    JOptionPane.showMessageDialog(this, templateToOpen + " is already open.", "Open block template",
                            JOptionPane.WARNING_MESSAGE);
                    scrollPane = tabComponentForTemplate;
                } else {
                    //2] (or) open a new tab for the template
                    try {
                        // New tabs start with the well's default block properties and are inserted
                        // into CHTPREF_BLK or CHTPREF_CHT.
                        scrollPane = addChartTemplateTab(templateToOpen, this.getDefaultBlockProperties().getProperties(),
                                null, null, null, 0, true, null);
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                    }
                }
            }
            //3] update selection to the last open tab
            if (scrollPane != null) {
                // scrollPane is null if the last template failed to open, and then the selection
                // does not change.
                jTabbedPaneChart.setSelectedComponent(scrollPane);
            }
        }
    }

    /**
     * Finds the tab showing the given template. Block templates match a single-block tab by
     * identity, or a tab whose override template has this template as parent. Chart templates
     * match by identity. Passing an override template itself throws IllegalArgumentException.
     */
    private JScrollPaneChart getTabComponentForTemplate(ChartTemplateBase templ) {
        if ((templ instanceof BlockTemplate) && (((BlockTemplate) templ).getParentID() != null)) {
            throw new IllegalArgumentException("Illegal use of hasTabForTemplate to check for template child");
        }
        //noinspection ForLoopReplaceableByForEach
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            //check if the components template represents the given template
            if (comp != jScrollPaneAHD) {
                if (templ instanceof BlockTemplate) {
                    // Block templates are looked for only in tabs without a chart template.
                    if (comp.getChart().getTemplate() == null) {
                        BlockTemplate tabBlockTemplate = comp.getChart().getBlockSingle().getTemplate();
                        if (templ == tabBlockTemplate) {
                            return comp;
                        } else {
                            // A tab showing override 57 with parent 12 matches a search for
                            // template 12.
                            if ((tabBlockTemplate.getParentID() != null) //could be a child template
                                    && ((Integer) templ.getID()).equals(tabBlockTemplate.getParentID())) {
                                return comp;
                            }
                        }
                    }
                } else {
                    if (templ instanceof ChartTemplate) {
                        // Chart templates match only a tab showing that same template object.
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

        // A single-block tab returns its template's parent id for an override, otherwise the
        // template id. A chart-template tab returns the chart template's id.
        JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        if (comp == jScrollPaneAHD) {
            return null;
        } else if (comp.getChart().getTemplate() == null) {
            // Parent ids are returned so callers work with the main template, not this well's
            // override.
            BlockTemplate tabBlockTemplate = comp.getChart().getBlockSingle().getTemplate();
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
        // Only chart-template tabs return an id; single-block tabs and the untemplated tab return
        // null.
        JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(jTabbedPaneChart.getSelectedIndex());
        if (comp == jScrollPaneAHD) {
            return null;
        } else if (comp.getChart().getTemplate() != null) {
            return comp.getChart().getTemplate().getID();
        }
        return null;
    }

    /**
     * Selects the first tab from index 1 that matches: with a chart id, the tab of that chart
     * template; with a block id, a single-block tab whose template id or parent id equals it.
     * Without a match the selection does not change.
     */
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
                    continue;
                }
                // The Integer id is unboxed for the comparison; a null id is skipped above, so
                // unboxing is safe.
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
                // A tab showing an override is selected for its parent's id as well.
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
        // Default block properties for a new tab: MD scale type, the well's default scale, the
        // depth bounds ChartBlock computes for that scale, and the well's units.
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        Well well = parentPanel.getWell();
        bp.setScale(WellBlock.getDefaultScale(well));
        // Depth bounds depend on the scale, so the scale is set before they are computed.
        float[] bounds = ChartBlock.getDefaultDepthBounds(well, bp.getSingleScale());
        bp.setLimits(bounds[0], bounds[1]);
        bp.setUnits(well.getWellUnits());
        return bp;
    }

    /**
     * Opens the selected tab's template in the Charts module: the chart template if there is one,
     * otherwise the single block's template. Ignored on the untemplated tab.
     */
    private void jButtonEditChartTemplateActionPerformed(ActionEvent evt) {
        if (jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD) {
            ChartTemplateBase templ = null;
            if (getChart() == null) {
                return;
            }

            // A chart template takes priority over the block template.
            if (getChart().getTemplate() != null) {
                templ = getChart().getTemplate();
            } else if (getChart().getBlockSingle() != null) {
                templ = getChart().getBlockSingle().getTemplate();
            }

            if (templ != null) {
                parent.parent.openCharts(templ);
            } else {
                assert false;
            }
        }
    }

    private void jToggleButtonXHairsActionPerformed(ActionEvent evt) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).setXHairs(jToggleButtonXHairs.isSelected());
    }

    /**
     * Selects in the well panel the analysis behind the taxon occurrence under popupPoint, and
     * also its taxon when known.
     */
    private void jMenuItemAHDAnalysisActionPerformed(ActionEvent evt) {
        ChartPanel panel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (!(panel instanceof PanelTaxonGroup)) {
            return;
        }

        Object object = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);

        if (object instanceof PanelTaxon.PanelTaxonObject) {
            PanelTaxon.PanelTaxonObject obj = (PanelTaxon.PanelTaxonObject) object;
            Taxon taxon = obj.getTaxon();
            Smpdtl smpdtl = obj.getSmpdtl();
            // Without an analysis there is nothing to go to.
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

    /**
     * Saves the locally changed properties of a panel on the untemplated tab as a new panel
     * template. It warns first if similar templates exist, and the project choice is limited to
     * the well's projects.
     */
    private void jMenuItemAHDPanelSaveAsTemplateActionPerformed(ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // showPopup offers this item only on the untemplated tab, so any other tab is treated as
        // illegal state.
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
            // Similar templates are listed by name, and the user must confirm before a
            // near-duplicate is created.
            if (!similar.isEmpty()) {

                String msg = "New properties are similar to other panel templates: \n";
                for (PanelTemplate templ : similar) {
                    msg += "\n" + templ.getName();
                }
                msg += "\n\nAre you sure you want to continue?";

                int opt = JOptionPane.showConfirmDialog(parent, msg, "New Panel Template", JOptionPane.YES_NO_OPTION);
                if (opt != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            //add template
            DialogChartDesc dialog = new DialogChartDesc(parent, "New Panel Template",
                    "", "", true, false);
            // The project list is restricted to the well's projects.
            dialog.restrictProjectToWell(parent.getWellPanel().getWell(), true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // The new template is created from the panel's properties, and the change is
                // committed right after.
                parent.parent.getChartManager().addPanelTemplate(p.getPanelType(),
                        dialog.name, dialog.comments, dialog.projID,
                        p, null, true);
                sbdb.commit();
                JOptionPane.showMessageDialog(this, "New template created.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "New Panel Template", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Saves the untemplated chart's panel layout as a new well block template or over an existing
     * one. It lists the panels, asks whether to create, update or cancel, then maps each panel to
     * a panel occurrence. Unchanged panels keep their template; changed ones use a similar project
     * template the user picks, or a new decoupled panel template. The template's panels are then
     * replaced, the change is committed, and the user may open a tab for it.
     */
    private void jButtonAHDtoTemplateActionPerformed(ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (scrollPane != jScrollPaneAHD) {
            throw new IllegalStateException("Attempt to save existing template");
        }
        WellBlock block = (WellBlock) scrollPane.getChart().getBlockSingle();
        // The untemplated block must still have no template of its own.
        if (block.getTemplate() != null) {
            throw new IllegalStateException("Attempt to save existing template");
        }

        // An empty panel list cannot become a template.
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
        // The option constants equal the indexes of the three button labels below. Closing the
        // dialog returns -1, which matches no case and leaves template null, so the method
        // returns.
        final int OPT_NEW = 0;
        final int OPT_EXISTING = 1;
        final int OPT_CANCEL = 2;

        try {
            //1] Collate panel summary
            for (SBPanel panel : block.getPanels()) {
                // Each panel is compared with its template. Panels that match list the template
                // name; changed ones show as "<Local panel template>" in bold.
                PanelTemplate panelTemplate = parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID());
                if (panel.getProperties().equals(panelTemplate.getProperties())) {
                    String messageLabel = panelTemplate.getName();
                    // Biozone panels also show the scheme they display, looked up from the
                    // database.
                    if (PanelType.isBiozonePanel(panelTemplate.getType())) {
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
            switch (opt) {
                case OPT_NEW:
                    // The loop repeats until the name is accepted. An InvalidFieldException from
                    // addBlockTemplate shows its message and reopens the dialog; cancelling
                    // returns.
                    while (true) {
                        //1a] new: query for title
                        String templateName = "Standard Chart for " + parentPanel.getWell().getWellName();
                        BlockTemplate original = null;
                        // If the untemplated chart was loaded from a template, that template
                        // supplies the suggested name and comments.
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
                    // A cancelled template selection leaves template null, and the method returns
                    // below.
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
            // Reached with null on cancel, on a closed dialog, or on an abandoned selection.
            if (template == null) {
                return;
            }

            //3] Create updates for biozone data and panel templates.
            // Attempt to find existing panel templates for any local panel templates.
            List<PanelOcc> panelOccs = new ArrayList<>();
            for (SBPanel panel : block.getPanels()) {
                // For biozone panels with no scheme id on their occurrence, the panel's own scheme
                // id is used.
                int schID = panel.getPanelOcc().getSchID();
                if (schID == 0 && (Object) panel instanceof PanelBiozones) {
                    schID = ((PanelBiozones) (Object) panel).getSchID();
                }
                PanelTemplate panelTemplate = parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID());
                // equals compares property contents, unlike the identity checks elsewhere, so a
                // copied but unedited properties object still counts as unchanged here.
                if (panel.getProperties().equals(panelTemplate.getProperties())) {
                    //3a] panel has a template - create new occ with possible data update
                    if (schID == 0) {
                        //same occurrence
                        panelOccs.add(panel.getPanelOcc());
                    } else {
                        //new data
                        PanelOcc copy = PanelOcc.copy(panel.getPanelOcc());
                        // The copy gets property 5 set to the scheme id; the original occurrence
                        // stays unchanged.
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
                        // Index 0 is a plain string. Only a PanelTemplate selection is used, so
                        // keeping the first entry, or closing the dialog, leads to a new decoupled
                        // template.
                        listModel.addElement("Use decoupled panel template");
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
                        // The dialog is a message dialog, so the list selection is read after it
                        // closes.
                        if (list.getSelectedValue() instanceof PanelTemplate) {
                            pTempl = (PanelTemplate) list.getSelectedValue();
                        }
                    }

                    //3b2] create a new decoupled panel template
                    if (pTempl == null) {
                        // The new panel template is described as local to this block template,
                        // with an empty name and project 0.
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
            // The whole change is committed once, after the panels are updated and observers
            // notified.
            sbdb.commit();
        } catch (SBPermissionException pe) {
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
        // A tab can already be open only when an existing template was updated; it is then
        // selected.
        if (opt == OPT_EXISTING) {
            tab = getTabComponentForTemplate(template);
        }
        // Without an open tab the user is asked whether to open one. The new tab gets this chart's
        // block and chart properties.
        if (tab == null) {
            opt = JOptionPane.showConfirmDialog(this,
                    "'" + template.getName() + "' " + (opt == OPT_NEW ? "created" : "updated")
                            + ".\nDo you want to open a tab for this new template?",
                    "New Well Block Template", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            } else {
                // The tab starts with the untemplated chart's own chart properties, header, key
                // and scheme.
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
            // opt still holds the create-or-update choice here, since only the other branch
            // reassigns it.
            JOptionPane.showMessageDialog(this,
                    "'" + template.getName() + "' " + (opt == OPT_NEW ? "created" : "updated") + ".",
                    "Untemplated Chart", JOptionPane.INFORMATION_MESSAGE);
            jTabbedPaneChart.setSelectedComponent(tab);
        }
    }
    
    /**
     * Replaces the untemplated chart's panels with a copy of a chosen block template's panels,
     * after confirmation. The source template id is passed to setUpdateMode together with
     * NO_UPDATE.
     */
    private void jButtonTemplateToAHDActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(scrollPane!=jScrollPaneAHD)
            throw new IllegalStateException("Illegal");
        ChartBlock block=scrollPane.getChart().getChartBlockSingle();
        // Only valid while the untemplated block has no template of its own.
        if(block == null || block.getTemplate() != null) {
            assert(false);
            return;
        }
        // Anything but OK leaves the panel list as it is.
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
            // The block copies the template's panels and does not become that template.
            block.copyTemplate(template);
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

    /**
     * Adds or removes the magnifier on the selected tab according to the toggle state, which the Q
     * key bindings set before calling this.
     */
    private void jToggleButtonMagnifierActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        if(jToggleButtonMagnifier.isSelected()) {
            scrollPane.initMagnifier();
        } else {
            scrollPane.decommissionMagnifier();
        }
    }
    
    /**
     * Sets the block's depth limits to the data bounds of the panel under popupPoint. Either bound
     * may be null and is passed on as is; with both null nothing changes.
     */
    private void jMenuItemAHDsnapActionPerformed(java.awt.event.ActionEvent evt) { // Snap depth settings to data bounds
        JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        ChartPanel cpanel = sPane.getSelectedPanel(popupPoint);
        if(!(cpanel instanceof SBPanel))
            return;
        SBPanel panel = (SBPanel)cpanel;
        Float topMD = panel.getDataBound(true);
        Float baseMD = panel.getDataBound(false);
        if(topMD == null && baseMD == null)
            return;
        ChartBlock block = panel.getBlock();
        try {
            // Limits the block rejects are reported as information and leave the limits as they
            // were.
            block.setScaleLimits(topMD, baseMD);
        } catch(InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Snap Depths", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Creates a shared named chart template from the selected tab. Its properties come from the
     * tab's chart, and every block of that chart is added to a fresh chart built from the new
     * template before saving. The user can then open it in the Charts module.
     */
    private void jButtonTabToChartActionPerformed(java.awt.event.ActionEvent evt) {
        final String messageTitle = "New Named Chart";
        if(JOptionPane.showConfirmDialog(this, "You are about to create a saved named chart based on this tab.\n"
                + "It will duplicate the tab but it will be available to other users.\n"
                + "Continue?", messageTitle, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        // The untemplated tab is not a valid source; the assertion fires when assertions are
        // enabled.
        if(scrollPane == jScrollPaneAHD) {
            assert(false);
            return;
        } else {
            Chart chart = getChart();
            ChartTemplateBase template = null;
            // The tab's chart template is preferred; otherwise the single block's template is
            // used.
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
                // A project id of 0 or less counts as none and lets the user choose among the
                // well's projects. Otherwise the dialog is fixed to the template's project.
                Integer selectedProject = (template.getProjID() > 0 ? template.getProjID() : null);
                if(selectedProject == null)
                    dialogChartDesc.restrictProjectToWell(well, true);
                else
                    dialogChartDesc.restrictProjectToProject(selectedProject, false);
                dialogChartDesc.setLocationRelativeTo(this);
                dialogChartDesc.setVisible(true);
                if(!dialogChartDesc.isOK())
                    return;
                // The new template gets id 0, the chart's properties, background scheme, header
                // and key, and the name and project chosen in the dialog.
                ChartTemplate chartTemplate = new ChartTemplate(chartManager, 0, dialogChartDesc.name, dialogChartDesc.comments, 
                        dialogChartDesc.projID, dialogChartDesc.wellListID, chart.getProperties().getProperties(), 
                        chart.getProperties().bgSchID, chart.getProperties().getHeader(), chart.getProperties().getKey(), null, 0);
                chartManager.addChartTemplate(chartTemplate);
                // The blocks are added to a chart built from the new template, which
                // updateChartTemplate then saves as that template's block list.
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
    
    /**
     * Replaces the panel under popupPoint on the untemplated tab with a new panel built from
     * another panel template of the same type. The new panel keeps the old position, interp,
     * captions, orientation and scheme id. Choosing the panel's current template resets its local
     * properties through panelProperties(true) instead.
     */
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
            // A panel with its own properties object has local changes, which are lost on
            // replacement, so the user must confirm.
            if(panel.getProperties() != parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID()).getProperties()) {
                int opt = JOptionPane.showConfirmDialog(parent, "Local panel properties will be lost!", messageTitle, JOptionPane.OK_CANCEL_OPTION);
                if(opt != JOptionPane.YES_OPTION)
                    return;
            }
            // Only templates of the panel's own type are offered, sorted by the manager's
            // comparator.
            List<PanelTemplate> availablePanels = parent.parent.getChartManager().getPanels(templ.getType(), 0, true, new ChartManager.TemplateComparator());
            DialogList<PanelTemplate> dialog = new DialogList<PanelTemplate>(parent, true, messageTitle, null, availablePanels, true, false, 
                    new RestrictableProjectListCellRenderer());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.getSelection() == null)
                return;
            if(dialog.getSelection() == templ) { //user had chosen same template - reset properties back to template defaults
                panelProperties(true);
                return;
            }
            PanelTemplate newTemplate = dialog.getSelection();
            ChartBlock block = (ChartBlock)panel.getBlock();
            // The index is read before removal so the new panel takes the old one's place.
            int index = block.getPanels().indexOf(panel);
            block.removePanel(panel);
            PanelOcc oldOcc = panel.getPanelOcc();
            SBPanel newPanel = (SBPanel)PanelFactory.createPanel(block, newTemplate, new PanelOcc(newTemplate.getID(), oldOcc.getInterpID(), 
                    oldOcc.getCaption(), oldOcc.getSubCaption(), oldOcc.getCapOrient(), oldOcc.getSchID()));
            block.addPanelAt(index,newPanel);
            // Listeners are notified once, after both the remove and the insert.
            block.notifyListeners();
        } catch(SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error creating new panel",ex,parent);
        }        
    }

    /**
     * Saves the selected tab block's local changes either into the block template, for all wells,
     * or into a per-well override. The save button and tab title are refreshed afterwards.
     */
    private void jButtonSaveTemplateChangesActionPerformed(java.awt.event.ActionEvent evt) {
        JScrollPaneChart scrollPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        Chart chart = scrollPane.getChart();
        ChartBlock block = null;
        // The block is found as in updateBlockProperties: the first well-id-0 WellBlock of a chart
        // template, or the single block.
        if(chart.getTemplate() != null) {
            int index = 0;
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
        // For a non-override template the question is skipped when exactly one well has tabs for
        // it and no chart template uses it; the template is then updated directly. An existing
        // override is always updated in place.
        if(block.getTemplate().getParentID()==null) {
            //first check whether there are other usages at all - if not then don't bother asking
            try {
                List<String[]> tabs = parent.parent.getChartManager().getTabs(block.getTemplate());
                // Wells are counted by the first field of each tab entry, deduplicated through a
                // set. Tabs for wells 5, 5 and 9 give 2.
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
                // Closing the option dialog returns -1 and aborts.
                if(intOpt < 0 || intOpt >= options.length)
                    return;
                opt = options[intOpt];
            }
        } else { //if the block that's being updated is already an override, then a dialog choice isn't necessary
            opt = updateTemplateOption;
        }
        try {
            // opt always holds one of the option strings, so == compares the same objects and
            // works here. The Cancel string falls to the final return.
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

    /**
     * Turns this well's override into its own block template. It copies the parent template under
     * a new name, points the block at the copy, converts hidden panels into panels local to the
     * copy, and moves the saved tab row from the parent id to the copy. The override is then
     * removed from the parent, and the copy opens in the Charts module.
     */
    private void jButtonTabToBlockTemplateActionPerformed(java.awt.event.ActionEvent evt) {
        Chart chart = getChart();
        if(chart.getBlockSingle() == null || chart.getBlockSingle().getTemplate().getParentID() == null)
                throw new IllegalStateException("You can only create a block template from an overriden block");
        String dialogTitle = "Save As New Block Template";
        ChartManager chartManager = parent.parent.getChartManager();
        try {
            // The original parent template is loaded so its name, comments and project seed the
            // copy.
            BlockTemplate origParent = parent.parent.getChartManager().getBlockTemplate(chart.getBlockSingle().getTemplate().getParentID());
            int opt = JOptionPane.showConfirmDialog(this, "Warning: your override of '"+origParent.getName()+"' for "+parentPanel.getWell().getWellName()+" will be lost!", dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if(opt != JOptionPane.YES_OPTION)
                return;
            ChartTemplateBase copiedTemplate = null;
            String newTemplateName = origParent.getName();
            int newTemplateProjID = origParent.getProjID();
            // When the well belongs to exactly one project, the copy goes into that project.
            if (parentPanel.getWell().getDataModel().getProjIDs(parentPanel.getWell()).size() == 1) //well is restricted to one project, use it
                newTemplateProjID = parentPanel.getWell().getDataModel().getProjIDs(parentPanel.getWell()).iterator().next();
            // With a project the name gets its name appended, for example "Core Block : North".
            // Without one it becomes "<well> copy of <name>".
            if(newTemplateProjID > 0) {
                Project project = sbdb.getProject(newTemplateProjID);
                newTemplateName +=" : "+project.getName();
            } else {
                newTemplateName = parentPanel.getWell().getWellName()+" copy of "+newTemplateName;
            }
            boolean detailsOK;
            // Repeats until the copy is accepted. An invalid name or description shows the message
            // and reopens the dialog.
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
            // The override's current state is saved before the block is switched to the copy.
            chartManager.updateBlockTemplate(chart.getChartBlockSingle()); //update current options
            //Convert block to parent template
            ChartBlock block = chart.getChartBlockSingle();
            block.setTemplate((BlockTemplate)copiedTemplate);
            //Convert panels to parent template. Since we're copying a template, only invisible panels should exist, and they should convert to invisible panels
            for(SBPanel panel : block.getPanels()) {
                if(!panel.getTemplate().isVisible()) { //if template is already visible then it can be left and no need to update
                    String descr = "Local to "+block.getTemplate().getType().getShortDescr()+" block template ["+copiedTemplate.getName()+"]";
                    // Each hidden panel gets a new panel template, described as local to the copy,
                    // based on its current template.
                    PanelTemplate invisiblePanelCopy = chartManager.addPanelTemplate("", descr, 0, chartManager.getPanelTemplate(panel.getTemplateID().intValue()), false);
                    panel = block.replacePanel(panel, invisiblePanelCopy);
                    panel.setData(chart.getProperties(), null);
                }
            }
            block.updateTemplate(sbdb,false); //update template - converted panels may have bounds which need updating
            sbdb.commit();
            jTabbedPaneChartStateChanged(null);
            //NB the block scale is stored under the well's parent template block. Since a new block has been created it does not automatically pick up the stored scale
            //We need to link the old scale (which the well's block is currently using) to the new template
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                String sql = "DELETE FROM "+sbdb.DBTableName("CHTPREF_BLK")+" WHERE block_id="+origParent.getID()+" AND well_id="+parentPanel.well.getWellID()+" AND user_id="+sbdb.getUserID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                sql =   "INSERT INTO "+sbdb.DBTableName("CHTPREF_BLK")+"(block_id,user_id,well_id,b_prop,c_prop) VALUES ("+copiedTemplate.getID()+","+sbdb.getUserID()+","+parentPanel.well.getWellID()+","+SB.DBString(block.getProperties())+","+SB.DBString(chart.getProperties().getProperties())+")";
                stmt.executeUpdate(sbdb.modQuery(sql));
                sbdb.commit();
            }
            //remove the well override from the original template
            chartManager.deleteBlockChild((BlockTemplateParent)origParent,parentPanel.getWell().getWellID());
            // Committed after the override is removed from the parent, so the well now shows only
            // the copy.
            sbdb.commit();
            // Opens the selected tab's template, now the copy, in the Charts module.
            jButtonEditChartTemplateActionPerformed(null);
        } catch(IOException | SQLException | SBException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error",sql,sbdb);
        } catch(SBPermissionException pe) { //should not be raised
            sbdb.doRollback();
            throw new RuntimeException(pe);
        }
    }

    /**
     * Edits the well event linked to the taxon occurrence under popupPoint. A version must be
     * loaded, and the occurrence must have an event.
     */
    private void jMenuItemAHDEventEditActionPerformed(java.awt.event.ActionEvent evt) {
        Object o = ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        if(!(o instanceof PanelTaxon.PanelTaxonObject))
            return;
        if(getInterp()==null) {
            JOptionPane.showMessageDialog(this.parentPanel,"Select a version on the interpretations tab","Select Version",JOptionPane.CANCEL_OPTION);
            return;
        }
        PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject)o;
        // Some occurrences carry no event; the message points the user to the outer panel's
        // distribute samples option.
        WellEvent event = pto.getEvent();
        if(event == null) {
            JOptionPane.showMessageDialog(this.parentPanel, "No event found for analysis at cursor.\n(Check outer panel: distribute samples option, event may be displaced from sample analysis)", "Event Edit", JOptionPane.CANCEL_OPTION);
            return;
        }
        PanelTaxonGroup panel = (PanelTaxonGroup)((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        try {
            DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb, parent.getWellPanel().getWell(), getInterp(), getUnits(), event, null, null, null);
            dialog.setLocationRelativeTo(this);
            // The panel is flagged before the modal dialog opens, as in the event pick.
            panel.setExpectingUrgentChange();
            dialog.setVisible(true);
        } catch(SQLException sql) {
            SbugsExceptionHandler.showDialogStackError(sql,parent);
        }
    }

    private void jMenuItemDASnapNodeActionPerformed(ActionEvent evt) {
        snapLOCNodeToEvent();
    }

    /**
     * Copies the text of the object under popupPoint to the system clipboard. Runtime errors are
     * shown, not thrown.
     */
    private void jMenuItemAHDCopyTextActionPerformed(ActionEvent evt) {
        try {
            JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
            Object o = sPane.getObject(popupPoint);
            sPane.getSelectedPanel(popupPoint);
            StringSelection stringSelection = new StringSelection(o.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection,null);
        } catch(RuntimeException re) {
            StackError.showStackError("",re);
        }
    }

    /**
     * Shows the usage of the surface behind the surface pick under popupPoint. The fixed value 21
     * is passed to the dialog.
     */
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

	/**
	 * A null argument removes the panel under popupPoint; true moves it left and false moves it
	 * right, all within the untemplated block. Listeners are notified after each change.
	 */
	private void moveRemoveAHDpanel(Boolean moveLeft) {
		final JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
		if (scrollPane != jScrollPaneAHD) {
			throw new IllegalStateException("Illegal");
		}
		final ChartBlock block = scrollPane.getChart().getChartBlockSingle();
		if (block == null || block.getTemplate() != null) {
			assert false;
			return;
		}
		final ChartPanel panel = scrollPane.getSelectedPanel(popupPoint);
		if (panel == null) {
			return;
		}
		if (moveLeft == null) {
			try {
				// Removing a panel with local properties needs confirmation. If the template
				// lookup fails, the error is shown and the panel is still removed.
				if (panel.getProperties() != parent.parent.getChartManager().getPanelTemplate(panel.getTemplateID()).getProperties()) {
					final int opt = JOptionPane.showConfirmDialog(this, "Local panel properties will be lost!", "Remove Panel", JOptionPane.OK_CANCEL_OPTION);
					if (opt != JOptionPane.OK_OPTION) {
						return;
					}
				}
			} catch (java.sql.SQLException | SBException sql) {
				FrameRensaza.showStackError("SQL Error", sql, sbdb);
			}
			block.removePanel(panel);
		} else {
			// The move direction comes straight from the Boolean argument.
			block.movePanel((SBPanel) panel, moveLeft);
		}
		block.notifyListeners();
	}

	/**
	 * Opens DialogPanelProperties for the panel under popupPoint, or with reset true restores its
	 * template properties. Local overrides work by identity: a panel still sharing its template's
	 * properties object gets its own copy first, so edits never reach the template. If the copy
	 * still equals the template after the dialog, the panel goes back to the shared object.
	 * Biozone panels cannot be overridden on template tabs.
	 */
	private void panelProperties(boolean reset) {
		final JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
		ChartPanel panel = scrollPane.getSelectedPanel(popupPoint);
		if (panel == null) {
			return;
		}
		final boolean isStandardChart = scrollPane == jScrollPaneAHD;
		// On template tabs biozone panels are refused; on the untemplated tab they are allowed.
		if (!isStandardChart && panel instanceof PanelBiozones) {
			JOptionPane.showMessageDialog(this,
				"You cannot override biozone panels.",
				"Biozones Panel Properties", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			PanelTemplate template = panel.getTemplate();
			// A panel that still shares the template properties gets a copy first. Reset on such a
			// panel therefore does nothing special and goes on to open the dialog.
			if (panel.getProperties() == template.getProperties()) {
				panel.setProperties(panel.getProperties().copy());
				panel.notifyListeners();
			} else if (reset) {
				panel.setProperties(template.getProperties());
				panel.notifyListeners();
				scrollPane.refreshView();
				scrollPane.repaint();
				return;
			}
			// The panel is highlighted while its dialog is open.
			panel.setPanelOccSelected(true);
			scrollPane.repaint();
			final DialogPanelProperties dialog = new DialogPanelProperties(parent, true, sbdb, null, panel);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// An unchanged copy is swapped back for the template's object, so identity checks
			// again see no local change.
			if (panel.getProperties().equals(template.getProperties())) { // hasn't been changed
				panel.setProperties(template.getProperties());
				panel.notifyListeners();
			}
			// The save button and tab title reflect whether local changes remain.
			this.checkSelectedTabStatus();
			panel.setPanelOccSelected(false);
			scrollPane.repaint();
		} catch (RuntimeException re) {
			SbugsExceptionHandler.showStackError("Error updating panel properties", re, parent);
		}
	}

	/**
	 * Shows or refreshes the block properties window for the selected tab's main well block, found
	 * as in updateBlockProperties. On the untemplated tab, or when no such block exists, the
	 * window is hidden.
	 */
	private void blockProperties() {
		if (jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD || getChart() == null) {
			jDialogBlockProperties.setVisible(false); // disable
			return;
		}
		final Chart chart = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart();
		ChartBlock block = null;
		// A chart with no single block is taken to be a chart-template tab, and its block is found
		// through the template's block list.
		if (chart.getBlockSingle() == null) {
			int index = 0;
			for (ChartTemplate.BlockOcc occ : chart.getTemplate().getBlocks()) {
				if (occ.getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
					block = (ChartBlock) chart.getBlocks().get(index);
					break;
				}
				++index;
			}
		} else {
			block = chart.getChartBlockSingle();
		}
		// The model gets the block and the table is redrawn even while the window is already open.
		if (block != null) {
			bpModel.setBlock(block);
			bpModel.fireTableDataChanged();
			if (!jDialogBlockProperties.isVisible()) {
				// The height is set to the table's preferred height plus 40 pixels only when the
				// window is first shown. Later refreshes keep the user's size.
				int height = jTableBlockProperties.getPreferredSize().height + 40;
				jDialogBlockProperties.setPreferredSize(new Dimension(jDialogBlockProperties.getPreferredSize().width, height));
				jDialogBlockProperties.setLocationRelativeTo(this);
				jDialogBlockProperties.setVisible(true);
				jDialogBlockProperties.pack();
			}
		} else {
			jDialogBlockProperties.setVisible(false); // disable
		}
	}

	/**
	 * Add a tab for the given template, using default block properties
	 * @return true if the template can be opened
	 * @throws java.sql.SQLException
	 */
	boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp, String keyProp, int schID) throws SQLException {
		// An existing tab counts as success. A template tied to a project the well is not in
		// returns false and opens no tab.
		if (hasTabForTemplate(templ)) {
			return true;
		}
		if (templ.getProjID() > 0 && !parentPanel.well.getDataModel().getWellListService().isWellProjectMember(templ.getProjID(), parentPanel.well.getWellID())) {
			return false;
		}
		// Opens the tab with default block properties and saves its row.
		addChartTemplateTab(templ, getDefaultBlockProperties().getProperties(), chartProp, hdrProp, keyProp, schID, true, null);
		return true;
	}

	/**
	 * @param insertIndex if null add at the end, otherwise insert in the given index
	 */
	private JScrollPaneChart addChartTemplateTab(ChartTemplateBase templ, String blockProp, String chartProp, String hdrProp, String keyProp, int schID, boolean insertDB, Integer insertIndex) {
		// Without a version the default one is selected first, because the chart is created for
		// the current interp id.
		if (getInterp() == null) {
			parentPanel.selectDefaultVersion();
		}
		try {
			// The chart is built for this well and version from the stored block, chart, header
			// and key strings and the scheme id.
			final Chart chart = ChartFactory.createChart(templ, parent.parent.getChartManager(), sbdb, parentPanel.well.getWellID(), 0, getInterp().getHeader().getInterpID(), blockProp, chartProp, hdrProp, keyProp, schID);
			ChartBlock block = null;
			// For a block template, templ is replaced by the block's own template, which may be
			// this well's override. The tab title and the saved row follow that template.
			if (templ instanceof BlockTemplate) {
				block = chart.getChartBlockSingle();
				templ = block.getTemplate();
			} else if (templ instanceof ChartTemplate) {
				// Chart-template tabs register this panel so blocksBlatted can reset their
				// templated blocks.
				chart.putTemplatedBlockListener(this);
				int index = 0;
				for (final ChartTemplate.BlockOcc occ : ((ChartTemplate) templ).getBlocks()) {
					if (occ.getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
						block = (ChartBlock) chart.getBlocks().get(index);
						break;
					}
					++index;
				}
			}
			// Data is loaded before the views are built.
			chart.setData();
			final InteractiveChartJPanel mainView = new InteractiveChartJPanel(chart, this, null, null);
			// The header view shares the main view's undo manager and undo support, as on the
			// untemplated tab.
			final InteractiveChartJPanel rHeader = new InteractiveChartJPanel(chart, this, mainView.getUndoManager(), mainView.getUndoSupport());
			final JScrollPaneChart scrollPane = new JScrollPaneChart(mainView, rHeader);
			scrollPane.setBorder(null);
			scrollPane.refreshView();
			scrollPane.registerDragRecognizer(this);
			int index;
			// A null insertIndex appends the tab; otherwise it is inserted at that index.
			if (insertIndex == null) {
				jTabbedPaneChart.addTab(templ.toString(), null, scrollPane, templ.toString());
				index = jTabbedPaneChart.indexOfComponent(scrollPane);
			} else {
				jTabbedPaneChart.insertTab(templ.toString(), null, scrollPane, templ.toString(), insertIndex);
				index = insertIndex;
			}
			// Each template tab gets a TabTitle with a close button. checkSelectedTabStatus and
			// the listener methods cast to it.
			jTabbedPaneChart.setTabComponentAt(index, new TabTitle(templ));
			// When restoring saved tabs, insertDB is false so no duplicate row is written.
			if (insertDB) {
				// A chart template without a well-id-0 WellBlock keeps its tab but is not saved.
				if (block == null) {
					assert false;
					return scrollPane;
				}
				String sql = null;
				if (templ instanceof BlockTemplate) {
					// Overrides are stored under their parent id, the same key closeTab and the
					// update methods use.
					final Integer blockID = ((BlockTemplate) templ).getParentID() != null ? ((BlockTemplate) templ).getParentID() : templ.getID();
					sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_BLK") + "(block_id,user_id,well_id,b_prop,c_prop, header, cht_key, sch_id)"
							+ " VALUES (" + blockID + "," + sbdb.getUserID() + "," + parentPanel.well.getWellID() + ","
							+ SB.DBString(block.getProperties()) + "," + SB.DBString(chart.getProperties().getProperties())
							+ "," + (chart.getProperties().getHeader() == null ? "NULL" : SB.DBString(chart.getProperties().getHeader()))
							+ "," + (chart.getProperties().getKey() == null ? "NULL" : SB.DBString(chart.getProperties().getKey()))
							+ "," + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") + ")";
				} else if (templ instanceof ChartTemplate) {
					// Chart tabs store only the block properties.
					sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_CHT") + "(chart_id,user_id,well_id,b_prop)"
							+ " VALUES (" + templ.getID() + "," + sbdb.getUserID() + "," + parentPanel.well.getWellID() + "," + SB.DBString(block.getProperties()) + ")";
				}
				try (Statement stmt = sbdb.getDatabase().createStatement()) {
					stmt.executeUpdate(sbdb.modQuery(sql));
					sbdb.commit();
				}
			}
			// A hint is shown when the block's horizontal scale has no range.
			showNewTabHints(block);
			return scrollPane;
		} catch (UnknownPanelTypeException ex) {
			Logger.getLogger(JPanelCharts.class.getName()).log(Level.WARNING, "Unknown panel type exception while opening templates"
				+ "{0}, panel type {1}", new Object[]{templ.getName(), ex.getPanelTypeString()});
			JOptionPane.showMessageDialog(this, "The template " + templ.getName()
				+ " contains an unknown panel type " + ex.getPanelTypeString() + " and can't be loaded. \r\n\r\n"
				+ "This problem usually occurrs when attempting to open a template with an older version of "
				+ "Stratabugs than the one used to create it. \r\n"
				+ "Please try updating to the latest version of StrataBugs. If the problem persists please "
				+ "contact StrataBugs support.",
				"Problem opening chart template", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			// Only the insert path rolls back, because the restore path wrote nothing.
			if (insertDB) {
				sbdb.doRollback();
			}
			String msg = "Error creating chart, using template: " + templ.getName() + "\n"
				+ e.toString() + "\n\n" + "well_id=" + parentPanel.well.getWellID() + ", block_id=" + templ.getID() + ", user_id=" + sbdb.getUserID();
			Logger.getLogger(JPanelCharts.class.getName()).log(Level.WARNING, msg, e);
			JOptionPane.showMessageDialog(this, msg, "Problem opening chart template",
				JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}

	/**
	 * Show a hint if the block's horizontal scale has no range.
	 */
	private void showNewTabHints(ChartBlock block) {
		// Shown only when the block has an alternate axis whose min and max differ by less than
		// 0.1, for example 0 and 0.05.
		if (block.getProp().nAltProp() > 0
			&& Math.abs(block.getProp().getAltProp().getMin() - block.getProp().getAltProp().getMax()) < 0.1) {
			final BalloonTipStyle style = new EdgedBalloonStyle(new Color(255, 255, 204), Color.BLACK);
			final BalloonTip bTip = new BalloonTip(jButtonBlockProperties, new JLabel("Horizontal scale has no range. Change block properties to see other panels."),
				style, new LeftBelowPositioner(15, 15), BalloonTip.getDefaultCloseButton());
			// The balloon points at the block properties button and closes after 15 seconds.
			TimingUtils.showTimedBalloon(bTip, 15000);
		}
	}

	
	/**
	 * Called for chart-template tabs, which are registered in addChartTemplateTab. It rebuilds the
	 * chart's templated blocks for this well and version. The block properties saved for this
	 * chart are used if a row exists, otherwise null.
	 */
	@Override
	public void blocksBlatted(Chart chart) throws SQLException, SBException {
		BlockProperties sharedProperties = null;
		final String sql = "SELECT b_prop FROM " + sbdb.DBTableName("CHTPREF_CHT") + " WHERE user_id=" + sbdb.getUserID()
				+ " AND well_id=" + parentPanel.well.getWellID() + " AND chart_id=" + chart.getTemplate().getID();
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			// Only the first matching row is read.
			if (rs.next()) {
				String bProp = rs.getString("b_prop");
				sharedProperties = new BlockProperties(bProp);
			}
		}
		// The version comes from the well panel's current interp.
		chart.resetTemplatedBlocks(parentPanel.getWell().getWellID(), getInterp().getHeader().getInterpID(), sharedProperties, sbdb);
	}

	/**
	 * Write a panel data to a file.
	 */
	void saveTaxonPanel(PanelTaxonGroup p, PanelTaxon panel) {
		// Users with privilege bit 0x4000 set are refused.
		if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
			JOptionPane.showMessageDialog(this, "You are not allowed to export data.", "Export", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The file chooser remembers its folder under the key WINPTGFILE.
		File file = FileChooserUtils.chooseFileToWrite(sbdb, this, "WINPTGFILE", new String[]{"csv"}, new String[]{"CSV files"}, null);
		if (file != null) {
			String fileName = file.getPath();
			// ".csv" is added when missing: "counts" becomes "counts.csv", but "counts.CSV" is
			// kept as it is.
			if (!fileName.toLowerCase().endsWith(".csv")) {
				fileName += ".csv";
				file = new File(fileName);
			}
			try {
				p.saveText(file, panel);
			} catch (IOException ioe) {
				JOptionPane.showMessageDialog(JPanelCharts.this,
						"Error writing file: " + ioe.getMessage(),
						"Save taxon data", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The path is remembered only after a successful write.
			Lastval.tryPutString(sbdb, "WINPTGFILE", file.getPath());
			JOptionPane.showMessageDialog(JPanelCharts.this,
					"File written.",
					"Save taxon data", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Write this chart to an image file
	 * @throws SBException
	 */
	void saveChart(boolean vector) throws SBException {
		final Chart chart = this.getChart();
		// The file name is the well code plus the template name, or "Untemplated", each passed
		// through SB.makeFileName.
		String fileName = SB.makeFileName(parentPanel.getWell().getWellCode()) + "_";
		if (chart.getWellBlock().getTemplate() != null) {
			fileName += SB.makeFileName(chart.getWellBlock().getTemplate().getName());
		} else {
			fileName += "Untemplated";
		}
		// The vector flag picks the format. The demo-license flag is passed to the exporter.
		ChartExporter.saveChart(chart, fileName, vector, parent, sbdb, SbugsLicense.isDemoLicense());
	}

	/**
	 * Write this chart to a HTML file.
	 */
	void writeHTMLChart() {
		// Writes the selected tab's chart as an HTML document, after a doctype line.
		final Chart chart = this.getChart();
		if (chart == null) {
			JOptionPane.showMessageDialog(this, "No chart", "Export Chart", JOptionPane.WARNING_MESSAGE);
			return;
		}
		File file = FileChooserUtils.chooseFileToWrite(sbdb, parent, "WINHTMLCHT", new String[]{"html"}, new String[]{"html"}, null);
		if (file == null) {
			return;
		}
		// Try-with-resources closes the writer on every path.
		try (FileWriter out = new FileWriter(file)) {
			out.write("<!DOCTYPE html>\n");
			chart.writeHTML(out);
			JOptionPane.showMessageDialog(this, "File written.", "Export Chart", JOptionPane.INFORMATION_MESSAGE);
		} catch (SBException | RuntimeException | java.io.IOException e) {
			SbugsExceptionHandler.showStackError("Error exporting chart", e);
		}
	}

	/**
	 * Exports the selected template tab's chart into a separate SBdb copy and ChartManager,
	 * collecting its data types, then writes them as an SBG file. The untemplated chart cannot be
	 * exported.
	 */
	void writeSBGChart() {
		if (jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD) {
			JOptionPane.showMessageDialog(this, "You can't export the Untemplated Chart.", "Export chart", JOptionPane.WARNING_MESSAGE);
			return;
		}
		final Chart chart = this.getChart();
		if (chart == null) {
			JOptionPane.showMessageDialog(this, "No chart", "Export Chart", JOptionPane.WARNING_MESSAGE);
			return;

		}
		// The file name defaults to the chart template's name, or the block template's name.
		String defaultFileName = chart.getTemplate() != null ? chart.getTemplate().getName() : chart.getBlockSingle().getTemplate().getName();
		final String[] extensions = {"sbg"};
		final String[] descriptions = {"StrataBugs XML/SBG"};
		File file = FileChooserUtils.chooseFileToWrite(sbdb, this, "WINFILE", extensions, descriptions, defaultFileName);
		if (file == null) {
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The export works on a separate database object and chart manager, filled by copyToWs
			// with the chart and its templates.
			final SBdb ws = new SBdb(sbdb);
			final ChartManager wsCM = new ChartManager(ws);
			final HashSet<Integer> dataTypes = new HashSet<>();
			ChartManager.copyToWs(parent.parent.getChartManager(), wsCM, chart, dataTypes);
			SbugsIO.saveSBGfile(sbdb, wsCM, null, file, this, dataTypes, false);
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), "Export Chart", JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("Error", sql, sbdb);
		} catch (IOException fnf) {
			StackError.showStackError("Error writing file", fnf);
		} finally {
			// The wait cursor is reset after every outcome.
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	@Override
	public void chartWillBeDeleted(int chartTemplateID) {
		// Search and remove the tab of the given chartTemplate
		for (int i = 0; i < jTabbedPaneChart.getTabCount(); ++i) {
			final JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
			// Only the first tab showing the chart template is removed.
			if (pane.getChart().getTemplate() != null && pane.getChart().getTemplate().getID() == chartTemplateID) {
				jTabbedPaneChart.remove(pane);
				return;
			}
		}
	}

	/**
	 * Runs when a block template is about to be deleted and updates the tabs that show it.
	 */
	@Override
	public void blockWillBeDeleted(int toBeDeletedId, boolean fromRefresh) {
		// Search and remove the tab whose standard block has a blockTemplate with toBeDeletedId
		for (int i = 1; i < jTabbedPaneChart.getTabCount(); ++i) {
			final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
			if (sPane.getChart().getTemplate() != null) {
				continue;
			}
			final BlockTemplate blockTemplateInTab = sPane.getChart().getBlockSingle().getTemplate();
			if (blockTemplateInTab.getID() == toBeDeletedId) {
				// Deleting this tab's override swaps the tab back to the parent template when
				// replaceBlock succeeds, and the tab is retitled. Deleting a non-override, or the
				// parent of this tab's override, closes the tab without asking.
				if (blockTemplateInTab.getParentID() != null) {
					try {
						if (ChartFactory.replaceBlock(sPane.getChart(), blockTemplateInTab, parentPanel.getWell().getWellID(), sbdb)) {
							((TabTitle)jTabbedPaneChart.getTabComponentAt(i)).setTitle(
								parent.getParent().getChartManager().getBlockTemplate(blockTemplateInTab.getParentID()));
							sPane.refreshView();
							sPane.repaint();
							this.setChartSizeLabel();
						}
					} catch (SQLException | SBException | IOException ex) {
						FrameRensaza.showStackError("Error removing chart tab", ex, sbdb);
						return;
					}
				} else {
					// closeTab also deletes this tab's saved row.
					this.closeTab(sPane, true);
				}
				return;
			} else if (Objects.equals(blockTemplateInTab.getParentID(), toBeDeletedId)) {
				// The override loses its parent, so its tab is closed as well.
				this.closeTab(sPane, true);
				return;
			}
		}
	}

	/**
	 * A chart template losing its well block is handled as if the chart template were deleted.
	 */
	@Override
	public void templateWellBlockRemovedFromChart(int chartTemplateID) {
		this.chartWillBeDeleted(chartTemplateID);
	}

	@Override
	public void wellWillBeDeleted(int wellID) {
	}
	
	/**
	 * Only the untemplated block is searched. Matching panels are collected first and removed
	 * afterwards, so the panel list is not changed while it is iterated.
	 */
	@Override
	public void panelTemplateWillBeDeleted(int panelTemplateID) {
		final ChartBlock standardBlock = this.ahdChartJPanel.chart.getChartBlockSingle();
		if (standardBlock == null) {
			return;
		}
		// Panels are matched by panel template id.
		final ArrayList<SBPanel> panelsToRemove = new ArrayList<>();
		for (final SBPanel p : standardBlock.getPanels()) {
			if (p.getTemplateID() == panelTemplateID) {
				panelsToRemove.add(p);
			}
		}
		for (final SBPanel p : panelsToRemove) {
			assert false;
			standardBlock.removePanel(p);
		}
	}

    /**
     * Retitles the first tab showing the changed template, matching block and chart templates by
     * identity.
     */
    public void templateDescrUpdated(TemplateDescr template) {
        if (template instanceof ChartTemplateBase) {
            for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
                JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                if (comp != jScrollPaneAHD) {
                    if ((template instanceof BlockTemplate
                            && comp.getChart().getBlockSingle().getTemplate() == template)
                            || (template instanceof ChartTemplate
                            && comp.getChart().getTemplate() == template)) {
                        jTabbedPaneChart.setTitleAt(i, template.toString());
                        return;
                    }
                }
            }
        }
    }

    /**
     * When an override is added for this well, every tab from index 1 is offered to replaceBlock
     * with the parent template. Tabs where it reports a replacement take the override's title.
     */
    public void templateAdded(TemplateDescr template) {
        if (template instanceof BlockTemplate && ((BlockTemplate) template).getParentID() != null) {
            BlockTemplateChild child = (BlockTemplateChild) template;
            // Overrides for other wells are ignored.
            if (child.getWellID() == parent.getWellPanel().getWell().getWellID()) {
                for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
                    JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                    try {
                        if (ChartFactory.replaceBlock(comp.getChart(),
                                parent.getParent().getChartManager().getBlockTemplate(child.getParentID()), 
                                child.getWellID(), sbdb)) {
                            ((TabTitle) jTabbedPaneChart.getTabComponentAt(i)).setTitle(child);
                        }
                    } catch (SQLException | SBException | IOException sql) {
                        SbugsExceptionHandler.showStackError(sql);
                    }
                }
            }
        }
    }
    public void corrTemplateWillBeDeleted(int corrID) {
    }

    /**
     * When this well leaves a project, every tab whose template belongs to that project is closed
     * without asking.
     */
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
        if (parentPanel.getWell().getWellID() == wellID) {
            //Close any charts for this project
            List<JScrollPaneChart> toClose = new LinkedList<>();
            // Tabs are collected first and closed afterwards, because closing removes tabs and
            // would shift the indexes being walked.
            for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
                if (jTabbedPaneChart.getComponentAt(i) != jScrollPaneAHD) {
                    JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                    if (sPane.getChart().getTemplate() == null) {
                        if (sPane.getChart().getBlockSingle().getTemplate().getProjID() == projID) {
                            toClose.add(sPane);
                        }
                    } else if (sPane.getChart().getTemplate().getProjID() == projID) {
                        toClose.add(sPane);
                    }
                }
            }
            for (JScrollPaneChart tab : toClose) {
                closeTab(tab, true);
            }
        }
    }

    /**
     * Closes the open tab showing the given template.
     */
    void removeTab(ChartTemplateBase templ) {
        // Closes the first tab showing the given block or chart template, matched by identity,
        // without asking.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (templ instanceof BlockTemplate
                    && sPane.getChart().getTemplate() == null
                    && sPane.getChart().getBlockSingle().getTemplate() == templ) {
                closeTab(sPane, true);
                return;
            } else if (templ instanceof ChartTemplate
                    && sPane.getChart().getTemplate() == templ) {
                closeTab(sPane, true);
                return;
            }
        }
    }
    /**
     * Starts a drag of a taxon from a taxon group panel. Other panels, or a held Alt key, start
     * nothing.
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
        Cursor cursor = null;
        // With the move action the copy-drop cursor is used; otherwise the cursor is null.
        if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
            cursor = DragSource.DefaultCopyDrop;
        }

        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        //ALT key will mean no drag
        if (sPane == null || dge.getTriggerEvent().isAltDown()) {
            return;
        } else {
            // The panel and object are found at the drag origin.
            ChartPanel panel = sPane.getSelectedPanel(dge.getDragOrigin());
            if (panel != null
                    && panel instanceof PanelTaxonGroup) {

                Object transferable = ((PanelTaxonGroup) panel).getTransferableObject(
                        sPane.getObject(dge));
                // txDragOrigin is set only while the transferable is created and the drag starts.
                if (transferable != null) {
                    txDragOrigin = transferable;
                    TaxonTransferHandler h = (TaxonTransferHandler) getTransferHandler();
                    dge.startDrag(cursor, h.createTransferable(this));
                }
            }
            // It is cleared again on every path, so getTxDragOrigin returns null outside this
            // call.
            txDragOrigin = null;
            return;
        }
    }

    /**
     * Returns the object being dragged while a drag starts, otherwise null.
     */
    public Object getTxDragOrigin() {
        return txDragOrigin;
    }

    /**
     * Header component of a template tab: a label with the template title and a close button that
     * closes its own tab after confirmation. It listens to the template so renames reach the
     * label. checkSelectedTabStatus sets saved, which shows as "*" and bold.
     */
    private class TabTitle extends JPanel implements TemplateDescr.Listener {

        private static final int LABEL_WIDTH = 150;
        private static final int LABEL_HEIGHT = 17;

        final JLabel label;
        /**
         * false marks unsaved local changes and is set by checkSelectedTabStatus.
         */
        private boolean saved = true;

        TabTitle(TemplateDescr templ) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setOpaque(false);
            label = new JLabel();
            setTitle(templ);
            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.setAlignmentX(LEFT_ALIGNMENT);
            add(label);

            Icon closeTabIcon = IconFactory.getPrefIcon("closeTab");
            JButton closeButton = new JButton(closeTabIcon);
            closeButton.setRolloverIcon(IconFactory.getPrefIcon("closeTabRollover"));
            closeButton.setRolloverEnabled(true);
            closeButton.setFocusable(false);
            closeButton.setBorderPainted(false);
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The index is looked up at click time, because other tabs may have been added
                    // or removed since this title was created.
                    int index = jTabbedPaneChart.indexOfTabComponent(TabTitle.this);
                    closeTab((JScrollPaneChart) jTabbedPaneChart.getComponentAt(index), false);
                }
            });
            closeButton.setPreferredSize(new Dimension(closeTabIcon.getIconWidth(), closeTabIcon.getIconHeight()));
            closeButton.setContentAreaFilled(false);
            add(Box.createHorizontalStrut(3));
            add(Box.createHorizontalGlue());
            add(closeButton);
            // Registers as a listener so later renames reach onTemplateDescriptionChanged.
            templ.addListener(this);
        }

        /**
         * Builds the label from the template's parent-style name and marks overrides with an icon.
         */
        private void setTitle(TemplateDescr templ) {
            String title = templ.toParentString();

            // An override is detected when toString differs from toParentString.
            boolean isOverridden = !templ.toString().equals(templ.toParentString());

            if (isOverridden) {
                label.setIcon(IconFactory.getOverriddenIcon());
            } else {
                label.setIcon(null);
            }
            if (!saved) {
                title = "*" + title;
            }

            // Outside Mac titles are cut from 40 characters: minus 2 when there are more than 5
            // capitals, and minus 3 for an override. A 45-character override title with 3 capitals
            // is cut to 37 characters plus "..".
            int maxLength = 40;
            int nUpper = 0;
            for (int i = 0; i < title.length(); i++) {
                if (Character.isUpperCase(title.charAt(i))) {
                    nUpper++;
                }
            }
            if (nUpper > 5) {
                maxLength -= 2;
            }
            if (isOverridden) {
                maxLength -= 3;
            }
            
            if (!FrameRensaza.isMacPlatform() && title.length() > maxLength)
            {
                title = title.substring(0, maxLength) + "..";
            }
            label.setText(title);
            // Unsaved tabs are shown in bold.
            Font font = label.getFont().deriveFont(saved ? Font.PLAIN : Font.BOLD);
            label.setFont(font);
        }

        /**
         * Redraws the title when the template's description changes.
         */
        public void onTemplateDescriptionChanged(TemplateDescr templateDescr) {
            setTitle(templateDescr);
        }
    };

    /**
     * Static, so the hint tour runs at most once in the application's lifetime, whichever well
     * panel starts it.
     */
    private static boolean hintSequenceStarted = false;
    
    void initHintSequence() {
        // Starts only when the tour has not run yet, at most one tab is open, and hints are
        // enabled.
        if (!hintSequenceStarted
                && jTabbedPaneChart.getTabCount() <= 1
                && parent.parent.showHints()) {
            // The steps below run in order under the sequence's control.
            final HintSequence hintSequence = HintSequence.createHintSequence(parent.parent);

            // A step showing fixed text in a balloon attached to a component, with the given
            // orientation and attach point.
            class SimpleStep implements Runnable {

                private final String hintString;
                final JComponent attach;
                final BalloonTip.Orientation orientation;
                final BalloonTip.AttachLocation attachLocation;

                SimpleStep(final String hint, final JComponent attach, final BalloonTip.Orientation orientation,
                        final BalloonTip.AttachLocation attachLocation) {
                    hintString = hint;
                    this.attach = attach;
                    this.orientation = orientation;
                    this.attachLocation = attachLocation;
                }

                public void run() {
                    hintSequence.setHintText(hintString);
                    hintSequence.setHint(new BalloonTip(attach,
                            hintSequence.getHintComponent(),
                            HintSequence.chartHintStyle,
                            orientation, attachLocation, 0, 20, true));
                }
            }
            // The steps alternate between SimpleStep balloons and custom Runnables. The custom
            // ones open, select or close tabs, or show the popup.
            Runnable[] steps = {new Runnable() {

                    public void run() {
                        hintSequence.setHintText("The Untemplated tab is always visible.");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
                new Runnable() {

                    public void run() {
                        hintSequence.setHintText("It is automatically created with one panel for every data type in this well.\n\nThe panels are based on the default panel template for their panel type.");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
                new SimpleStep("As well as the zoom buttons here, you can use these keyboard shortcuts:\n\n- CTRL and + or - zooms in and out (or hold CTRL and scroll the mouse wheel)"
                + "\n- CTRL and 1 zooms to 100%"
                + "\n- SHIFT and mousewheel scrolls horizontally",
                        jButtonChartZoomIn, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new SimpleStep("Click here to set the chart properties (including scale). You can also add more panels.",
                        jButtonChartProperties, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new Runnable() {

                    public void run() {
                        hintSequence.setHintText("Right-click on a panel to show the pop-up menu. Here you can change the panel properties or reorganise the panels.");

                        // Simulates a right-click: a popup-trigger MouseEvent is built just inside
                        // the selected panel's caption and passed to showPopup, so the real menu
                        // appears. The balloon is then placed below the menu.
                        SBPanel panel = (SBPanel) ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel();
                        if (panel == null) {
                            // With no selected panel the block's first panel is used.
                            panel = (SBPanel) ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getChartBlockSingle().getPanels().get(0);
                            if (panel == null) {
                                hintSequence.hideHint();
                                return;
                            }
                        }

                        // The origin is moved down by the caption height so the click lands inside
                        // the panel.
                        final Point2D.Float selectedPanelOrigin = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanelOrigin();
                        selectedPanelOrigin.y += ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getProperties().panelCaptionHeight;
                        final Point point = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getPosition(selectedPanelOrigin);
                        showPopup(new MouseEvent(jScrollPaneAHD, 1, new Date().getTime(),
                                0, point.x + 2, point.y + 2, 1, true));
                        // The balloon anchor moves to the middle of the menu's width and below its
                        // bottom edge.
                        point.x += jPopupMenuAHD.getWidth() / 2;
                        point.y += jPopupMenuAHD.getHeight();

                        // Places the balloon below the pop-up menu
                        BalloonTipPositioner positioner = new LeftBelowPositioner(0, 10) {

                            @Override
                            protected void determineLocation(Rectangle attached) {
                                // Always placed below the anchor (flipY) and never flipped
                                // sideways, at the computed point.
                                flipX = false;
                                flipY = true;
                                hOffset = preferredHorizontalOffset;
                                x = attached.x + point.x;
                                y = attached.y + point.y;
                                if (offsetCorrection) {
                                    applyOffsetCorrection();
                                }
                            }
                        };
                        hintSequence.setHint(new BalloonTip(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()),
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                positioner,
                                BalloonTip.getDefaultCloseButton()));

                    }
                },
                new SimpleStep("You can open chart tabs for your own well block templates.\n\nClick here to select a template (or press next).",
                        jButtonOpenChart, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),

                new Runnable() {

                    public void run() {
                        // If the user has not opened a tab by now, the first well block template
                        // is opened, so the next hints have a tab to point at. This also saves the
                        // tab's row.
                        if (jTabbedPaneChart.getTabCount() == 1) {
                            try {//add the first one
                                BlockTemplate template = (BlockTemplate) parent.parent.getChartManager().getBlocks(BlockType.WELL, null, true).get(0);
                                JScrollPaneChart sPane = addChartTemplateTab(template, getDefaultBlockProperties().getProperties(), null, null, null, 0, true, null);
                                jTabbedPaneChart.setSelectedComponent(sPane);
                            } catch (SQLException sql) {
                                throw new RuntimeException("Error loading template", sql);
                            }
                        }
                        // The balloon is attached to the selected tab's title component.
                        hintSequence.setHintText("This template is now open in its own tab.\n\n"
                                + "The tab and all its properties are saved to the database, even if you close this well.\n\n"
                                + "You can open as many chart tabs as you like.");
                        hintSequence.setHint(new BalloonTip(
                                ((TabTitle) jTabbedPaneChart.getTabComponentAt(jTabbedPaneChart.getSelectedIndex())),
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.WEST, 0, 20, true));
                    }
                },
            new SimpleStep("Click here to set the block properties. These are automatically saved.",
                        jButtonBlockProperties, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new SimpleStep("You can't edit the design of this block template here; press this button to jump "
                        + "to the charts module where you can edit it.",
                        jButtonEditChartTemplate, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new Runnable() {

                    public void run() {
                        // Closes the selected tab without asking; this also deletes its saved row.
                        closeTab((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent(), true);
                        hintSequence.setHintText("All chart tabs are interactive.\n\n"
                                + "Generally you can double-click to edit data, or click and drag where you see the hand cursor.\n\n"
                                + "Use the undo button if you make a mistake!");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
            new SimpleStep("Click this button to set up the Untemplated Chart tab as a copy of an existing well block template.",
                        jButtonTemplateToAHD, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new JPanelChartsAHDtoTemplateHint(this, hintSequence)
        };
            hintSequence.initSequence(steps);
            // Set after the sequence starts, so later calls from any panel do nothing.
            hintSequenceStarted = true;
        }
    }

}
