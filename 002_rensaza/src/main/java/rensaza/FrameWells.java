/*
 * Shows the wells and outcrops of a chosen project and optional well list in a Swing window, with
 * an optional map beside the list and menus to edit, remove, delete, export and inspect them.
 * Changing the combo selections leads to loadList. It rebuilds the shared list model from the
 * database, registers this frame as a listener on the project, the list and each well, and groups
 * sidetracks under their root wells. Those listener callbacks then lead back to loadList. The map
 * panel is given the list's own data model and selection model, so list and map always show the
 * same wells and the same selection. Per-well modeless dialogs are built once per well and reused
 * through ModelessDialogList. Frame size, position, map visibility and the chosen project and list
 * are saved when the window closes and restored when it is built.
 */
package rensaza;

import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jsbchart.core.ChartTemplate;
import jsbchart.graphics.map.CrsCode;

import rensaza.chart.WellSelectionMapJPanel;
import rensaza.list.WellsListRenderer;
import rensaza.sbdb.ProjectUtils;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.SBFrame;
import rensaza.util.UserPrefsHelper;
import rensaza.wellheader.DialogSelectWell;
import rensaza.wellheader.DialogWell;
import rensaza.wells.DialogCasing;
import rensaza.wells.DialogCores;
import rensaza.wells.DialogCurves;
import rensaza.wells.DialogIntLith;
import rensaza.wells.DialogMarkers;
import rensaza.wells.FrameWellsListTransferHandler;
import rensaza.wells.ModelessWellInfoDialog;

import model3.Lastval;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Well;
import com.stratadata.model3.well.WellHeader;
import model3.project.Project;
import model3.project.ProjectObserver;
import model3.project.WellList;
import model3.project.WellListObserver;

import net.miginfocom.swing.MigLayout;

import util.SBException;
import util.SBPermissionException;

/**
 * The main interface for interacting with model3.well objects.
 *
 */
public class FrameWells extends SBFrame implements Observer, WellListObserver, ProjectObserver {

    private static Logger LOGGER = Logger.getLogger(FrameWells.class.getName());

    /**
     * Width and height applied in init before any saved session is restored. showMap also reuses
     * the width when the map is shown again, keeping the current height.
     */
    private static final int DEFAULT_WIDTH_PX = 800;
    private static final int DEFAULT_HEIGHT_PX = 600;

    /**
     * Database handle used for every read and write in this frame. Each change is followed by
     * commit, or by doRollback on failure.
     */
    private final SBdb sbdb;

    /**
     * Owning main frame. It supplies the chart manager, the samples window and the current
     * project, and it is told when the project selection changes here.
     */
    final FrameRensaza parent;
    /**
     * The one model behind jListWells, also handed to the map panel. Every add, remove or change
     * fires the listener registered in init, which recomputes the renderer icons.
     */
    private final DefaultListModel<Well> listModelWells = new DefaultListModel<>();
    /**
     * Entries may be Project objects or plain non-project entries such as strings. Code therefore
     * tests with instanceof, and removeWell and addWellSelection treat index 0 as "no project".
     */
    private final DefaultComboBoxModel comboBoxModelProjects = new DefaultComboBoxModel();
    /**
     * Filled by ProjectUtils.loadWellListCombo for the selected project; non-WellList entries here
     * mean "no list" and are tested with instanceof.
     */
    private final DefaultComboBoxModel comboBoxModelWellLists = new DefaultComboBoxModel();
    /**
     * Shared renderer whose icon set is replaced by setListRendererIcons whenever the list
     * contents change.
     */
    private final WellsListRenderer listRenderer = new WellsListRenderer();
    /**
     * Shown only while the map is visible; hideMap, showMap and setUpAndAddWellSelectionMapPanel
     * keep its visibility matched to mapVisible.
     */
    JButton jButtonResetMap = new JButton();

    /**
     * One list of open dialogs per dialog kind. Each anonymous subclass only says how to build the
     * dialog for a well; lookup, placement and reuse are handled by ModelessDialogList.
     */
    private final ModelessDialogList<DialogCores> coresDialogs = new ModelessDialogList<>() {
        @Override
        DialogCores newDialog(Well well) throws SQLException, SBException {
            return new DialogCores(FrameWells.this, false, well);
        }
    };
    private final ModelessDialogList<DialogCasing> casingDialogs = new ModelessDialogList<>() {
        @Override
        DialogCasing newDialog(Well well) throws SQLException, SBException {
            return new DialogCasing(FrameWells.this, false, well);
        }
    };
    private final ModelessDialogList<DialogMarkers> markersDialogs = new ModelessDialogList<>() {
        @Override
        DialogMarkers newDialog(Well well) throws SQLException, SBException {
            return new DialogMarkers(FrameWells.this, false, well);
        }
    };
    private final ModelessDialogList<DialogCurves> curvesDialogs = new ModelessDialogList<>() {
        @Override
        DialogCurves newDialog(Well well) throws SQLException, SBException {
            return new DialogCurves(FrameWells.this, false, well);
        }
    };
    /**
     * Unlike the other dialog kinds, the lithology dialog also receives the database handle.
     */
    private final ModelessDialogList<DialogIntLith> lithologyDialogs = new ModelessDialogList<>() {
        @Override
        DialogIntLith newDialog(Well well) throws SQLException, SBException {
            return new DialogIntLith(FrameWells.this, false, sbdb, well);
        }
    };

    /**
     * Created on the first sidetrack chart request in projectPlan and reused on later requests,
     * which only retarget it to the current well list.
     */
    FrameProjectLocation frameProjectLocation = null;

    /**
     * Convenience constructor that also restores the project and well list saved in the last
     * session.
     */
    public FrameWells(FrameRensaza parent, SBdb sbdb) throws SQLException, SBException {
        this(parent, sbdb, true);
    }

    /**
     * The fields are set before initComponents and init because init reads sbdb and parent.
     * initComponents must create every widget before init configures them.
     */
    public FrameWells(FrameRensaza parent, SBdb sbdb, boolean restoreProject) throws SQLException, SBException {
        this.sbdb = sbdb;
        this.parent = parent;
        initComponents();
        init(restoreProject);
    }

    /**
     * Order matters here. The list is filled before the combos receive their models, icons are
     * hooked after that first fill, and the session is decoded before the map is set up, so that
     * the restored mapVisible decides whether the map panel is built.
     */
    final void init(boolean restoreProject) throws SQLException, SBException {
        setTitle("Wells & Outcrops - StrataBugs");
        setIcons();
        initWellsMenus();
        jListWells.setCellRenderer(listRenderer);
        // At this point both combos still hold the empty models from initComponents, so no project
        // or list is selected. The model is empty, nothing is queried, and the status reads "0
        // well/outcrop".
        loadList();
        // Registered after the first fill, so every later insertion, removal or change rescans the
        // whole list and updates which icons the renderer shows.
        listModelWells.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { setListRendererIcons(); }
            public void intervalRemoved(ListDataEvent e) { setListRendererIcons(); }
            public void contentsChanged(ListDataEvent e) { setListRendererIcons(); }
        });
        // Files dropped onto the list are passed to importCurves, which hands them to the wireline
        // log dialog of the selected well.
        jListWells.setTransferHandler(new FrameWellsListTransferHandler(this::importCurves));
        jListWells.setVisibleRowCount(10);
        jListWells.repaint();

        // Fills the project model, then attaches it to the combo; the well list model is attached
        // the same way right after.
        updateProjectList();
        jComboBoxProject.setModel(comboBoxModelProjects);
        jComboBoxProject.repaint();
        jComboBoxWellList.setModel(comboBoxModelWellLists);
        jComboBoxWellList.repaint();

        //Add a listener for scrolling the list to the selected value
        jListWells.addListSelectionListener(e -> wellListSelectionChanged(e));

        // A single space keeps the status bar's height while it has nothing to show.
        jLabelStatusBar.setText(" ");

        // Default placement and size. decodeSession, run next, may replace both with the saved
        // frame bounds.
        centreOnScreen();
        setSize(DEFAULT_WIDTH_PX, DEFAULT_HEIGHT_PX);

        // Restoring the project selection fires the project combo's action, which reloads the well
        // lists and wells later on the event thread.
        decodeSession(restoreProject);

        // Runs last because it reads mapVisible, which decodeSession may just have changed.
        setUpAndAddWellSelectionMapPanel();
    }

    /**
     * Builds the map panel only once; later calls do nothing while wsmp is set. The map is set up
     * with the selected project's ID, or null when the combo shows no project.
     */
    private void setUpMapJPanel() {
        if (wsmp == null) {
            wsmp = new WellSelectionMapJPanel();
            try {
                Project project = getProjectSelection().orElse(null);
                wsmp.setup(project != null ? project.getID() : null);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting up well selection map panel.", e);
                return;
            }
            // The right component is the scroll pane installed by
            // setUpAndAddWellSelectionMapPanel, so that method must run before this one.
            JScrollPane jsp = (JScrollPane) jSplitPane1.getRightComponent();
            jsp.setViewportView(wsmp);
            // Passing the list's own model and selection model makes list and map show the same
            // wells and selection without any copying between them.
            wsmp.setWellsListModel(jListWells.getModel());
            wsmp.setSelectionModel(jListWells.getSelectionModel());
            // A right-click or a double-click on a well in the map goes to the same popup menu and
            // samples opener as the list uses.
            wsmp.setWellPopupMenuHandler(this::showPopupMenuWells);
            wsmp.setWellDoubleClickHandler(this::openSamplesForWellList);

         /*
         the code to add the menu items below can be factored out into the specialised map classes.
         */
            //add view menu for map part of frame
            if (sbdb != null && sbdb.isConnected()) {
                //add map background options
                JMenuItem jMenuItemSetMapBackground = new JMenuItem("Select map background...");
                // After a background change the radio buttons are re-read from the map's current
                // CRS, so they follow whatever projection the new background left in place.
                jMenuItemSetMapBackground.addActionListener(a -> {
                    wsmp.showBackgroundSelectDialog();
                    updateProjectionRadioButtons();
                });
                jMenuView.add(jMenuItemSetMapBackground);

                JMenuItem jMenuItemResetMapBackground = new JMenuItem("Reset map background");
                jMenuItemResetMapBackground.addActionListener(a -> {
                    wsmp.resetMapBackground();
                    updateProjectionRadioButtons();
                });
                jMenuView.add(jMenuItemResetMapBackground);
                //fix me - something like this should be implemented in the mercator projection class
                jMenuSelectionMapProjection.add(jRadioButtonMenuItemSelectionMapProjectionWGS84);
                // The two projection items are kept mutually exclusive by setting both states
                // explicitly, here and in updateProjectionRadioButtons.
                jMenuSelectionMapProjection.add(jRadioButtonMenuItemSelectionMapProjectionMercator);
                jMenuView.add(jMenuSelectionMapProjection);
                //set menu
                jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(wsmp.isWGS84Projection());
                // The initial radio state comes from the map: WGS84 if the map says so, otherwise
                // Mercator.
                jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(!wsmp.isWGS84Projection());
                jRadioButtonMenuItemSelectionMapProjectionWGS84.addActionListener(a -> onSelectionProjectionWGS84());
                jRadioButtonMenuItemSelectionMapProjectionMercator.addActionListener(a -> onSelectionProjectionMercator());
                // fix me - the well label threshold should be a user preference?
                JMenuItem jMenuMaxWellLabels = new JMenuItem("Set well label threshold ... (currently "+wsmp.getMaxWellsToShowLabels()+")");
                // The item's label shows the current label threshold and is rewritten after each
                // successful change.
                jMenuView.add(jMenuMaxWellLabels);
                jMenuMaxWellLabels.addActionListener(a -> {
                    // The input dialog returns null when cancelled. Integer.parseInt then throws
                    // NumberFormatException, as it does for non-numeric text, so the warning shows
                    // and the threshold stays unchanged.
                    String wellLabelLimit = JOptionPane.showInputDialog(this, "Enter the maximum number of labelled wells: ", wsmp.getMaxWellsToShowLabels());
                    try {
                        wsmp.setMaxWellsToShowLabels(Integer.parseInt(wellLabelLimit));
                        jMenuMaxWellLabels.setText("Set well label threshold ... (currently "+wsmp.getMaxWellsToShowLabels()+")");
                        // Re-evaluates labelling at once, so crossing the new threshold takes
                        // effect without waiting for the next list change.
                        wsmp.checkNumberOfWellsAndSetLabelsIfNeeded();
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Enter a valid number",
                                "Input error", JOptionPane.WARNING_MESSAGE);
                    }
                });
                jMenuView.add(jMenuMaxWellLabels);
            }
        }
    }

    /**
     * True by default. decodeSession may overwrite it, hideMap and showMap toggle it, and
     * encodeSession saves it.
     */
    private boolean mapVisible = true;

    /**
     * Null until the map is first built; most methods that touch it check for null first.
     */
    private WellSelectionMapJPanel wsmp;

    /**
     * View menu holding show/hide map, plus the background, projection and label items when
     * connected.
     */
    JMenu jMenuView;

    /**
     * Replaces the split pane's right side with an empty scroll pane for the map and adds the View
     * menu. It is called once from init, so the menu is created once.
     */
    private void setUpAndAddWellSelectionMapPanel() {
        JScrollPane jsp = new JScrollPane();
        jSplitPane1.setRightComponent(jsp);
        // Keeps the list side at least 200 by 100 pixels, so the divider cannot squeeze the list
        // out of view.
        jSplitPane1.getLeftComponent().setMinimumSize(new Dimension(200, 100));

        /*
        the code to add the view menu items below can be factored out into the specialised map classes.
         */
        jMenuView = new JMenu("View");
        //add hide and show map options
        jMenuItemHideMap = new JMenuItem("Hide Map");
        jMenuItemHideMap.addActionListener(a -> hideMap());
        jMenuView.add(jMenuItemHideMap);

        jMenuItemShowMap = new JMenuItem("Show Map");
        jMenuItemShowMap.addActionListener(a -> showMap());
        jMenuView.add(jMenuItemShowMap);
        jMenuBar1.add(jMenuView);

        // When hidden, the split pane is taken out of the panel and the list's scroll pane is
        // placed there directly. On start-up wsmp is still null here, so nothing needs disabling.
        if (!mapVisible) {
            jPanel1.remove(jSplitPane1);
            jPanel1.add(jScrollPane1);
            if (wsmp != null) wsmp.disableUpdates();
        } else {
            // When visible, the map is built, filled from the shared list model, zoomed to fit the
            // wells, and only then allowed to redraw on updates.
            setUpMapJPanel();
            wsmp.updateWellList();
            wsmp.resetMapBounds();
            wsmp.enableUpdates();
        }
        // Exactly one of Show Map and Hide Map is visible, matching mapVisible.
        jMenuItemShowMap.setVisible(!mapVisible);
        jMenuItemHideMap.setVisible(mapVisible);
        jButtonResetMap.setVisible(mapVisible);
    }

    /**
     * If changing the CRS fails, it is logged. The buttons are then re-read from the map, so they
     * go back to the projection actually in use.
     */
    private void onSelectionProjectionWGS84() {
        try {wsmp.setMapCRS(CrsCode.WGS84);} catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while trying to change the selection map CRS to WGS84", e);
        }
        updateProjectionRadioButtons();
        wsmp.repaint();
    }

    private void onSelectionProjectionMercator() {
        try {wsmp.setMapCRS(CrsCode.MERCATOR);} catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while trying to change the selection map CRS to Mercator", e);
        }
        updateProjectionRadioButtons();
        wsmp.repaint();
    }

    private void updateProjectionRadioButtons() {
        // Any CRS other than WGS84, including one set by a background, is shown as Mercator.
        if (wsmp.getBlock().getProp().getCrsCode() == CrsCode.WGS84) {
            jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(true);
            jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(false);
        } else {
            jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(false);
            jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(true);
        }
    }

    /**
     * Scroll the list to the selected value when the list selection changes.
     */
    private void wellListSelectionChanged(ListSelectionEvent e) {
        // Guarded because getSelectedIndex returns -1 when nothing is selected.
        if (!jListWells.getSelectionModel().isSelectionEmpty()) {
            jListWells.ensureIndexIsVisible(jListWells.getSelectedIndex());
        }
    }

    private JMenuItem jMenuItemShowMap;
    private JMenuItem jMenuItemHideMap;

    /**
     * Shrinks the frame by the width of the map side. For example, a split pane 800 wide with the
     * divider at 300 gives a reduction of 500, so an 820-wide frame becomes 320 wide.
     */
    private void hideMap() {
        int lhsSize = jSplitPane1.getDividerLocation();
        int reduction = jSplitPane1.getSize().width - lhsSize;
        jPanel1.remove(jSplitPane1);
        setSize(getWidth() - reduction, getHeight());
        jScrollPane1.setSize(jScrollPane1.getWidth() - reduction, jScrollPane1.getHeight());
        jPanel1.setSize(lhsSize, jPanel1.getHeight());
        // The list's scroll pane is moved out of the split pane and straight into the panel.
        // showMap moves it back.
        jPanel1.add(jScrollPane1);
        jButtonResetMap.setVisible(false);
        jMenuItemHideMap.setVisible(false);
        jMenuItemShowMap.setVisible(true);
        mapVisible = false;
        jListWells.setVisibleRowCount(10);
        //should have a method to hide map blocks
        wsmp.disableUpdates();
        repaint();
    }

    /**
     * The panel swap runs later on the event thread, so the wait cursor can appear first. The
     * outer finally runs as soon as the task is queued, so the inner block sets the wait cursor
     * again around the slow reload.
     */
    private void showMap() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            SwingUtilities.invokeLater(() -> {

                // The map may never have been built if the frame started with it hidden; it is
                // created on first show.
                if (wsmp == null) {
                    setUpMapJPanel();
                }

                int height = getHeight();
                int width = getWidth();

                // Reverses hideMap: the list's scroll pane goes back as the split pane's left side
                // and the split pane returns to the panel.
                jPanel1.remove(jScrollPane1);
                jSplitPane1.setLeftComponent(jScrollPane1);
                jPanel1.add(jSplitPane1);
                jButtonResetMap.setVisible(true);
                jMenuItemHideMap.setVisible(true);
                jMenuItemShowMap.setVisible(false);
                mapVisible = true;

                // Only the width is reset, to the default 800, and the current height is kept.
                setSize(DEFAULT_WIDTH_PX, height); //doing something strange here causes the map blocks to be redrawn bigger
                // if objects on map are dragged and then the map is hidden and then shown, they loose the drag, need to fix this.

                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Reloads wells and refits the bounds, because the list may have changed while
                    // the map was hidden and not updating.
                    wsmp.updateWellList();//should only be updated if tracks are changed
                    wsmp.resetMapBounds();
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }

                // Updates are enabled only after the reload, so the map does not redraw for each
                // intermediate change.
                wsmp.enableUpdates();
                repaint();
            });
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The frame icon is always set. The SVG button icons replace the PNGs from initComponents only
     * when the session asks for high-resolution icons, and they load in the background.
     */
    private void setIcons() {
        setMultiResIconImage("frameWells.svg");
        if (SbugsSession.getSession().useHiResIcons()) {
            IconFactory.setButtonIconsInBackground(List.of(
                    new IconFactory.ButtonIconInfo(jButtonSelectWell, "searchWells.svg")
            ));
            IconFactory.setButtonIconsInBackground(List.of(
                    new IconFactory.ButtonIconInfo(jButtonResetMap, "zoom-to-extents.svg")
            ));
        }
    }

    /**
     * Scans every well and sets three flags: any read-only well, any well with a location, any
     * well whose colour is not black. Each flag stops being tested once true. For example, three
     * wells with one read-only, none located and one red give locked=true, locations=false,
     * colours=true.
     */
    private void setListRendererIcons() {
        boolean hasLocked = false;
        boolean hasColours = false;
        boolean hasLocations = false;

        for (int i = 0; i < jListWells.getModel().getSize(); i++) {
            Well w = jListWells.getModel().getElementAt(i);
            // isReadOnly's checked exception is rethrown unchecked, since this runs inside a list
            // data listener that cannot throw it.
            try {if (!hasLocked && w.isReadOnly()) {hasLocked = true;}} catch (SBException e) {throw new RuntimeException(e);}
            if (!hasColours && !Color.BLACK.equals(w.getHeader().getColour())) {hasColours = true;}
            if (!hasLocations && w.getHeader().hasLocation()) {hasLocations = true;}
        }

        // Note the argument order expected by WellsListIcons: locked, locations, colours.
        listRenderer.setIcons(new WellsListRenderer.WellsListIcons(hasLocked, hasLocations, hasColours));
    }

    /**
     * Well observer.
     */
    public void update(Observable obs, Object obj) {
        // Reacts only when a Well reports a header object of either header class; any other
        // notification is ignored.
        try {
            if ((obs instanceof Well && obj instanceof model3.WellHeader)
                    || (obs instanceof Well && obj instanceof com.stratadata.model3.well.WellHeader)) {
                // A header change can alter names, colours or sidetrack parents, so the whole list
                // is reloaded from the database rather than patched.
                loadList();
                jListWells.repaint();
            }
        } catch (SQLException | SBException | RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    /**
     * Compares by reference with the selected combo item, so only changes to the project shown
     * here trigger a reload.
     */
    @Override
    public void projectWellListsChanged(Project project) {
        //assume if one list from a project changes, they're all affected
        if (project == jComboBoxProject.getSelectedItem()) {
            try {
                loadList();
            } catch (SQLException | SBException | RuntimeException sql) {
                SbugsExceptionHandler.showStackError(sql);
            }
        }
    }

    /**
     * Reload the project combo box.
     */
    private void updateProjectList() throws SQLException {
        // Keeps the current selection, refills the model, and selects it again if it is still
        // among the refreshed entries.
        Object selection = jComboBoxProject.getSelectedItem();
        comboBoxModelProjects.removeAllElements();

        // The true flag adds extra entries besides the projects, which is why callers test the
        // selected item with instanceof.
        ProjectUtils.loadProjectCombo(sbdb, comboBoxModelProjects, true);
        jComboBoxProject.setSelectedItem(selection);

        Project project = (jComboBoxProject.getSelectedItem() instanceof Project) ?
                (Project) jComboBoxProject.getSelectedItem() : null;

        // The well list combo is emptied and refilled only when a project is selected; otherwise
        // it stays empty.
        jComboBoxWellList.removeAllItems();
        if (project != null) {
            ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
        }
    }

    /**
     * Show wells/outcrops belonging to the selected project and well list.
     */
    private void loadList() throws SQLException, SBException {
        // Rebuilds the list from the combo selections. With a well list, its wells are loaded;
        // with only a project, all project wells; with neither, a non-empty list is left
        // untouched, so search results put there by loadList(List) survive.
        long start = System.currentTimeMillis();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Project project = (jComboBoxProject.getSelectedItem() instanceof Project) ?
                    (Project) jComboBoxProject.getSelectedItem() : null;
            WellList wellList = (jComboBoxWellList.getSelectedItem() instanceof WellList) ?
                    (WellList) jComboBoxWellList.getSelectedItem() : null;

            // For example, after a search with no project chosen, project and list are null and
            // the size is above 0, so the search results stay. With a project chosen the list is
            // always cleared and refilled.
            if (project != null || wellList != null || listModelWells.getSize() == 0) {
                listModelWells.clear();
                if (project != null) {
                    // Registers this frame so that projectWellListsChanged fires for this project.
                    project.addListener(this);
                    Iterator<Well> wellIt;
                    // Without a well list, every well of the project is shown; with one, only that
                    // list's wells.
                    if (wellList == null) {
                        wellIt = sbdb.getWellService().getProjectWells(project.getID());
                    } else {
                        // Registers this frame so that wellListChanged fires for the shown list.
                        wellList.addListener(this);
                        wellIt = sbdb.getWellIterator(wellList.getID());
                    }
                    List<Well> wells = new ArrayList<>();
                    while (wellIt.hasNext()) {
                        Well well = wellIt.next();
                        // Each well reports header changes to update, which reloads the list.
                        well.addObserver(this);
                        wells.add(well);
                    }
                    // If sorting fails, the warning is logged and the wells keep the order in
                    // which the database returned them.
                    if (sortSidetracks) {
                        try {
                            wells = new SidetrackSorter().sortSidetracks(wells);
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Error sorting wells with sidetracks: " + e.getMessage());
                        }
                    }
                    // Added in one call after sorting, so the model fires a single insertion and
                    // the icons are recomputed once.
                    listModelWells.addAll(wells);
                    // A single result is selected at once, so single-well menu items are usable
                    // without a click.
                    if (listModelWells.getSize() == 1) {
                        jListWells.setSelectedIndex(0);
                    }
                }
            }
        } finally {
            // In finally so the cursor and count are reset even when loading throws.
            setCursor(Cursor.getDefaultCursor());
            // The plural depends on the size: 0 shows "0 well/outcrop", 1 shows "1 well/outcrop",
            // 2 shows "2 well/outcrops".
            jLabelStatusBar.setText(jListWells.getModel().getSize() + " well/outcrop" +
                    (jListWells.getModel().getSize() > 1 ? "s" : ""));
        }
        LOGGER.log(Level.FINE, "FrameWells.loadList() in {0}", System.currentTimeMillis() - start);
    }

    /**
     * Set true and not changed anywhere in this class, so loadList always runs the sidetrack
     * ordering.
     */
    private boolean sortSidetracks = true;

    /**
     * Orders wells so that each sidetrack follows the well it branches from. Wells are grouped by
     * their top ancestor, each group is ordered, and the groups are joined in the natural order of
     * their root wells.
     */
    private class SidetrackSorter {

        private List<Well> sortSidetracks(List<Well> wells) {
            // Sorting happens only when some well has a parent ID above 0; otherwise the same list
            // is returned unchanged.
            if (wells.stream().anyMatch(w -> w.getHeader().getParentWellID() > 0)) {
                // Groups by root and orders each group by parent ID, then kick-off depth where the
                // branch leaves the root, then kick-off value, then well ID. Example: root A (ID
                // 10, parent 0) with B (parent 10, kick-off 1500) and C (parent 10, kick-off 900)
                // gives A, C, B. Two entries with the same well ID count as equal, so the set
                // keeps only one of them.
                @SuppressWarnings("unchecked")
                Map<Well, TreeSet<Well>> collection =
                        wells.stream().collect(Collectors.groupingBy(this::getRoot,
                                Collectors.toCollection(() -> new TreeSet<Well>(
                                        Comparator.comparing((Well h) -> h.getHeader().getParentWellID())
                                                .thenComparing(this::getKickoffFromRoot)
                                                .thenComparing(h -> h.getHeader().getKickoValue())
                                                .thenComparing(Well::getWellID)
                                ))));
                // The TreeMap puts the groups in the order given by Well.compareTo. A root fetched
                // only to serve as a key is not added to the output; only wells from the input
                // list appear.
                @SuppressWarnings("unchecked")
                TreeMap<Well, TreeSet<Well>> sorted = new TreeMap<>(Well::compareTo);
                sorted.putAll(collection);
                // The groups are flattened into one new mutable list in key order.
                return sorted.sequencedValues().stream().flatMap(col -> col.stream()).collect(Collectors.toCollection(ArrayList::new));
            } else {
                return wells;
            }
        }

        /**
         * Follows parent links until it reaches a well whose parent ID is 0 or less. Each step
         * fetches the parent from the database through getWell.
         */
        private Well getRoot(Well h) {
            Well root = h;
            while (root.getHeader().getParentWellID() > 0) {
                root = getWell(root.getHeader().getParentWellID());
            }
            return root;
        }

        /**
         * Walks up from the well until it reaches the ancestor whose parent is the root, and
         * returns that ancestor's kick-off, or 0 when it has none. Example: root R, S1 (parent R,
         * kick-off 1200), S2 (parent S1, kick-off 1800). S2 yields 1200, so it sorts next to S1's
         * branch.
         */
        private double getKickoffFromRoot(Well h) {
            Well root = getRoot(h);
            while (h.getHeader().getParentWellID() > 0 && h.getHeader().getParentWellID() != root.getWellID()) {
                h = getWell(h.getHeader().getParentWellID());
            }
            // For a root itself the loop does not run, so its own kick-off is returned, or 0 if
            // null.
            return (h.getHeader().getKicko() != null) ? h.getHeader().getKicko() : 0D;
        }

        /**
         * Checked exceptions are wrapped as unchecked so this can be used inside the stream and
         * comparator lambdas. loadList's catch around sortSidetracks handles them.
         */
        private Well getWell(int wellID) {
            try {
                return sbdb.getWell(wellID);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Load a list of wells.
     */
    private void loadList(List<Well> selection) {
        // Shows exactly the given wells without querying the database or registering project or
        // list listeners. Each well still gets this frame as its observer, so header edits still
        // reach update.
        listModelWells.clear();
        for (Well well : selection) {
            listModelWells.addElement(well);
            well.addObserver(this);
        }
        if (listModelWells.getSize() == 1) {
            jListWells.setSelectedIndex(0);
        }
        // The count is taken from the given list, and the wording differs from loadList's status
        // so search results are recognisable.
        jLabelStatusBar.setText(selection.size() + " well/outcrop(s) selected");
    }

    /**
     * Checks isSelected value.
     */
    private boolean checkSelection() {
        // A false result means the warning was already shown; callers simply return.
        if (jListWells.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "Select well/outcrop(s)", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Get the selected well, if only one well is selected. Otherwise, message.
     */
    private Well getSelection() {
        // Exactly one selected well is required. Zero or several show the warning and return null,
        // which every caller checks before going on.
        List<Well> selection = jListWells.getSelectedValuesList();
        if (selection.size() != 1) {
            JOptionPane.showMessageDialog(this, "Select one well only", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return selection.get(0);
    }

    /**
     * Empty when the selected item is null or a non-project entry.
     */
    private Optional<Project> getProjectSelection() {
        return Optional.ofNullable(jComboBoxProject.getSelectedItem() instanceof Project p ? p : null);
    }

    /**
     * Empty when the selected item is null or not a WellList.
     */
    private Optional<WellList> getWellListSelection() {
        return Optional.ofNullable(jComboBoxWellList.getSelectedItem() instanceof WellList l ? l : null);
    }

    /**
     * Builds each Wells item in both the menu bar and the popup. Enablement is recomputed each
     * time the menu opens, from the current selection count and whether a project is chosen.
     */
    private void initWellsMenus() {
        jMenuWells.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // Read at open time, so the enabled state reflects the selection at that moment
                // rather than when the menu was built.
                int selectionSize = jListWells.getSelectedValuesList().size();
                boolean projectSelected = jComboBoxProject.getSelectedItem() instanceof Project;
                for (Component c : jMenuWells.getMenuComponents()) {
                    if (c instanceof WellsMenuItem item) {
                        item.setEnabled(selectionSize, projectSelected);
                    }
                }
            }
            public void menuDeselected(MenuEvent e) { }
            public void menuCanceled(MenuEvent e) { }
        });
        // Single-well items (header, permissions, TVD, TWT) open a dialog for one well; the
        // multi-well items act on every selected well in turn.
        initMenuItem("Edit header...",
                WellsMenuItem.ListSelectionCondition.SINGLE_WELL,
                new FunctionalAction(ae -> editHeader()));
        initMenuItem("Remove from well list...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                WellsMenuItem.ProjectSelectionCondition.ANY,
                new FunctionalAction(ae -> removeWell(false)));
        // The only item needing a real project. With the same selection but no project, it stays
        // disabled while "Remove from well list..." stays enabled.
        initMenuItem("Remove from project...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                WellsMenuItem.ProjectSelectionCondition.PROJECT,
                new FunctionalAction(ae -> removeWell(true)));
        initMenuItem("Delete",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> deleteWell()));
        initMenuItem("Permissions...",
                WellsMenuItem.ListSelectionCondition.SINGLE_WELL,
                new FunctionalAction(ae -> permissions()));
        initMenuItem("Project / well list membership...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> projectMembership()));
        initMenuSeparator();
        // Shown bold with an icon; it performs the same action as a double-click on a list row.
        initMenuItem("Samples & Interpretations...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                WellsMenuItem.ProjectSelectionCondition.ANY,
                new FunctionalAction(ae -> openSamples()),
                new ImageIcon(getClass().getResource("/resources/frameicon/16Samples.png")),
                true);
        initMenuItem("Cored intervals...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> cores()));
        initMenuItem("Casing...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> casing()));
        initMenuItem("Wireline logs...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> curves()));
        initMenuItem("Lithology...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> lithology()));
        initMenuItem("Seismic markers...",
                WellsMenuItem.ListSelectionCondition.MULTI_WELL,
                new FunctionalAction(ae -> markers()));
        initMenuItem("Deviation survey (TVD)...",
                WellsMenuItem.ListSelectionCondition.SINGLE_WELL,
                new FunctionalAction(ae -> tvd()));
        initMenuItem("Two way time (TWT)...",
                WellsMenuItem.ListSelectionCondition.SINGLE_WELL,
                new FunctionalAction(ae -> twt()));
        initMenuSeparator();
        // Enabled with any selection, even none, because saveAsWellList can fall back to every
        // listed well.
        initMenuItem("Save as/add to well list...",
                WellsMenuItem.ListSelectionCondition.ANY,
                new FunctionalAction(ae -> saveAsWellList()));
    }

    /**
     * Short form: project condition ANY, no icon, normal font.
     */
    private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc, AbstractAction action) {
        initMenuItem(text, sc, WellsMenuItem.ProjectSelectionCondition.ANY, action, null, false);
    }

    private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc,
                              WellsMenuItem.ProjectSelectionCondition pc,
                              AbstractAction action) {
        initMenuItem(text, sc, pc, action, null, false);
    }

    /**
     * The menu bar item and the popup item are separate components built from the same action
     * object, so enabling one through WellsMenuItem.setEnabled also sets the action's state seen
     * by the other.
     */
    private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc,
                              WellsMenuItem.ProjectSelectionCondition pc,
                              AbstractAction action,
                              Icon icon, boolean boldFont) {
        // A component can have only one parent, so separate instances are needed for the menu bar
        // and the popup.
        jMenuWells.add(new WellsMenuItem(text, sc, pc, action, icon, boldFont));
        jPopupMenuWells.add(new WellsMenuItem(text, sc, pc, action, icon, boldFont));
    }

    private void jButtonAddWell(ActionEvent e) {
        addWell();
    }

    /**
     * Keeps the menu bar and popup layouts in step, item for item.
     */
    private void initMenuSeparator() {
        jMenuWells.add(new JPopupMenu.Separator());
        jPopupMenuWells.add(new JPopupMenu.Separator());
    }

    /**
     * Menu item used by popup menu and menu. Enabled state will reflect number
     * of selected wells and whether selection is in a project.
     */
    private static class WellsMenuItem extends JMenuItem {

        /**
         * SINGLE_WELL needs exactly one selected well, MULTI_WELL at least one, ANY none at all.
         */
        private enum ListSelectionCondition {
            SINGLE_WELL, MULTI_WELL, ANY
        }

        private enum ProjectSelectionCondition {
            PROJECT, ANY
        }

        /**
         * Fixed at construction; setEnabled combines both conditions each time a menu opens.
         */
        private final ListSelectionCondition listCondition;
        private final ProjectSelectionCondition projectCondition;

        /**
         * Built from the action, then text and icon are overridden; a null icon leaves the item
         * without one.
         */
        public WellsMenuItem(String text, ListSelectionCondition listCondition,
                             ProjectSelectionCondition projectCondition,
                             AbstractAction action, Icon icon, boolean boldFont) {
            super(action);
            this.listCondition = listCondition;
            this.projectCondition = projectCondition;
            setText(text);
            setIcon(icon);
            if (boldFont) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
        }

        /**
         * Both conditions must pass. Example: MULTI_WELL with PROJECT, three wells selected and no
         * project gives false; SINGLE_WELL with two wells selected gives false regardless of
         * project.
         */
        public void setEnabled(int selectionSize, boolean projectSelected) {
            boolean enabled =
                    switch (listCondition) {
                        case SINGLE_WELL -> selectionSize == 1;
                        case MULTI_WELL -> selectionSize > 0;
                        case ANY -> true;
                    }
                            && switch (projectCondition) {
                        case PROJECT -> projectSelected;
                        case ANY -> true;
                    };
            super.setEnabled(enabled);
            // The action's enabled flag is set too, since an item built from an action follows the
            // action's enabled property.
            getAction().setEnabled(enabled);
        }

    }

    /**
     * Same as action, but lends turning action listeners on and off to the
     * programmer.
     */
    public static class FunctionalAction extends AbstractAction {

        /**
         * The lambda run on each event. Enabling and disabling come from AbstractAction, so one
         * action can be shared by several items.
         */
        private final ActionListener action;

        public FunctionalAction(ActionListener customAction) {
            action = customAction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            action.actionPerformed(e);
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
        // UI texts come from the locale.UiText bundle; a missing key makes getString throw
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemSelectWell = new JMenuItem();
        jMenuItemAddWell = new JMenuItem();
        jMenuItemHelp = new JMenuItem();
        jMenuItemClose = new JMenuItem();
        jMenuProject = new JMenu();
        jMenuItemCreateDatabase = new JMenuItem();
        jMenuItemProjectPlan = new JMenuItem();
        jMenuItemKml = new JMenuItem();
        jMenuWells = new JMenu();
        jButtonSelectWell = new JButton();
        panel1 = new JPanel();
        jComboBoxProject = new JComboBox<>();
        jLabel1 = new JLabel();
        jButtonProjects = new JButton();
        jLabel2 = new JLabel();
        jComboBoxWellList = new JComboBox<>();
        jButtonWellList = new JButton();
        jPanel1 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        jListWells = new JList<>();
        jLabelStatusBar = new JLabel();
        jPopupMenuWells = new JPopupMenu();

        // Closing first runs formWindowClosing, which saves the session and hides the frame before
        // the dispose happens.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 300));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                formWindowClosing(e);
            }
        });
        Container contentPane = getContentPane();
        // Two columns (search button, selectors) and three rows: selectors, the list/map area that
        // takes the extra space, and a fixed-height status bar.
        contentPane.setLayout(new MigLayout(
                "fillx,insets panel,hidemode 3,gap 5 5",
                // columns
                "[0,left]" +
                        "unrel" +
                        "[474,grow,fill]",
                // rows
                "[fill]" +
                        "unrel" +
                        "[543,grow,fill]" +
                        "[22,shrink 0,fill]"));

        //======== jMenuFile ========
        {
            jMenuFile.setText(bundle.getString("menu.file"));

            //---- jMenuItemSelectWell ----
            jMenuItemSelectWell.setText(bundle.getString("menu.selectwells"));
            jMenuItemSelectWell.setToolTipText("Search for wells to add to the selected project");
            jMenuItemSelectWell.addActionListener(e -> jMenuItemSelectWellActionPerformed(e));
            jMenuFile.add(jMenuItemSelectWell);

            //---- jMenuItemAddWell ----
            jMenuItemAddWell.setText(bundle.getString("FrameWells.menu.newwell"));
            jMenuItemAddWell.addActionListener(e -> jMenuItemAddWellActionPerformed(e));
            jMenuFile.add(jMenuItemAddWell);
            jMenuFile.addSeparator();

            //---- jMenuItemHelp ----
            jMenuItemHelp.setText(bundle.getString("menu.help"));
            jMenuItemHelp.addActionListener(e -> jMenuItemHelpActionPerformed(e));
            jMenuFile.add(jMenuItemHelp);

            //---- jMenuItemClose ----
            jMenuItemClose.setText(bundle.getString("menu.exit"));
            jMenuItemClose.addActionListener(e -> jMenuItemCloseActionPerformed(e));
            jMenuFile.add(jMenuItemClose);
        }
        jMenuBar1.add(jMenuFile);

        //======== jMenuProject ========
        {
            jMenuProject.setText("Project");

            //---- jMenuItemCreateDatabase ----
            jMenuItemCreateDatabase.setText(bundle.getString("FrameWells.menu.createdb"));
            jMenuItemCreateDatabase.addActionListener(e -> jMenuItemCreateDatabaseActionPerformed(e));
            jMenuProject.add(jMenuItemCreateDatabase);

            //---- jMenuItemProjectPlan ----
            jMenuItemProjectPlan.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/16Map.png")));
            jMenuItemProjectPlan.setText("Sidetrack chart...");
            jMenuItemProjectPlan.addActionListener(e -> jMenuItemProjectPlanActionPerformed(e));
            jMenuProject.add(jMenuItemProjectPlan);

            //---- jMenuItemKml ----
            jMenuItemKml.setText("Export KML positions");
            jMenuItemKml.addActionListener(e -> jMenuItemKmlActionPerformed(e));
            jMenuProject.add(jMenuItemKml);
        }
        jMenuBar1.add(jMenuProject);

        //======== jMenuWells ========
        {
            jMenuWells.setText("Wells");
        }
        jMenuBar1.add(jMenuWells);
        setJMenuBar(jMenuBar1);

        //---- jButtonSelectWell ----
        jButtonSelectWell.setIcon(new ImageIcon(getClass().getResource("/resources/icon/searchWells.png")));
        jButtonSelectWell.setToolTipText("Select wells...");
        jButtonSelectWell.setFocusable(false);
        jButtonSelectWell.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSelectWell.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSelectWell.setBackground(new Color(192, 192, 192, 0));
        jButtonSelectWell.setMargin(new Insets(6, 6, 6, 6));
        jButtonSelectWell.addActionListener(e -> jButtonSelectWellActionPerformed(e));
        // The search button sits in the first column, centred vertically beside the two selector
        // rows.
        contentPane.add(jButtonSelectWell, "cell 0 0,aligny center,growy 0");

        //======== panel1 ========
        {
            panel1.setLayout(new MigLayout(
                    "insets 0,hidemode 3,gap 5 5",
                    // columns
                    "[fill]" +
                            "[grow,fill]" +
                            "[23,fill]",
                    // rows
                    "[fill]" +
                            "[fill]"));

            //---- jComboBoxProject ----
            jComboBoxProject.setMaximumRowCount(40);
            jComboBoxProject.setModel(new DefaultComboBoxModel<>(new String[]{}));
            jComboBoxProject.addActionListener(e -> jComboBoxProjectActionPerformed(e));
            // Client property asking the look and feel to open the combo popup below the field.
            jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
            panel1.add(jComboBoxProject, "cell 1 0");

            //---- jLabel1 ----
            jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
            jLabel1.setText("Project:");
            panel1.add(jLabel1, "cell 0 0");

            //---- jButtonProjects ----
            jButtonProjects.setText("...");
            jButtonProjects.setToolTipText("Open project selector");
            jButtonProjects.addActionListener(e -> jButtonProjectsActionPerformed(e));
            jButtonProjects.putClientProperty("JComponent.sizeVariant", "small");
            panel1.add(jButtonProjects, "cell 2 0");

            //---- jLabel2 ----
            jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
            jLabel2.setText(bundle.getString("label.welllist"));
            panel1.add(jLabel2, "cell 0 1");

            //---- jComboBoxWellList ----
            jComboBoxWellList.setMaximumRowCount(40);
            jComboBoxWellList.setModel(new DefaultComboBoxModel<>(new String[]{}));
            jComboBoxWellList.addActionListener(e -> jComboBoxWellListActionPerformed(e));
            jComboBoxWellList.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
            panel1.add(jComboBoxWellList, "cell 1 1");

            //---- jButtonWellList ----
            jButtonWellList.setText("...");
            jButtonWellList.setToolTipText("Open well list selector");
            jButtonWellList.addActionListener(e -> jButtonWellListActionPerformed(e));
            jButtonWellList.putClientProperty("JComponent.sizeVariant", "small");
            panel1.add(jButtonWellList, "cell 2 1");
        }
        contentPane.add(panel1, "cell 1 0");

        //======== jPanel1 ========
        {
            jPanel1.setLayout(new BorderLayout());

            //---- jListWells ----
            jListWells.setModel(listModelWells);
            jListWells.setBorder(new EmptyBorder(0, 2, 0, 2));
            // Both press and release are passed to the popup handler because the popup trigger
            // arrives on press on some platforms and on release on others.
            jListWells.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    jListWellsMouseClicked(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    jListWellsMousePressed(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    jListWellsMouseReleased(e);
                }
            });
            jScrollPane1.setViewportView(jListWells);
            jSplitPane1.setLeftComponent(jScrollPane1);
            jPanel1.add(jSplitPane1, BorderLayout.CENTER);
        }
        // The list/map panel spans both columns of the second row.
        contentPane.add(jPanel1, "cell 0 1 2 1,growx");

        //---- jLabelStatusBar ----
        jLabelStatusBar.setText("some text");
        contentPane.add(jLabelStatusBar, "cell 0 2 2 1");
        // Packs to preferred sizes; init later sets the default size and any saved session
        // overrides it.
        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Created with the frame but placed in the View menu only when the map panel is set up with a
     * connected database.
     */
    private JMenu jMenuSelectionMapProjection = new JMenu("Map projection");
    private JRadioButtonMenuItem jRadioButtonMenuItemSelectionMapProjectionMercator = new JRadioButtonMenuItem("Mercator");
    private JRadioButtonMenuItem jRadioButtonMenuItemSelectionMapProjectionWGS84 = new JRadioButtonMenuItem("WGS 84");
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenuItem jMenuItemSelectWell;
    private JMenuItem jMenuItemAddWell;
    private JMenuItem jMenuItemHelp;
    private JMenuItem jMenuItemClose;
    private JMenu jMenuProject;
    private JMenuItem jMenuItemCreateDatabase;
    private JMenuItem jMenuItemProjectPlan;
    private JMenuItem jMenuItemKml;
    private JMenu jMenuWells;
    private JButton jButtonSelectWell;
    private JPanel panel1;
    private JComboBox<String> jComboBoxProject;
    private JLabel jLabel1;
    private JButton jButtonProjects;
    private JLabel jLabel2;
    private JComboBox<String> jComboBoxWellList;
    private JButton jButtonWellList;
    private JPanel jPanel1;
    private JSplitPane jSplitPane1;
    private JScrollPane jScrollPane1;
    private JList<Well> jListWells;
    private JLabel jLabelStatusBar;
    private JPopupMenu jPopupMenuWells;
    // End of variables declaration//GEN-END:variables

    private void jButtonProjectsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonProjectsActionPerformed
        // The modal dialog may create or rename projects, so the project combo is reloaded after
        // it closes and before its choice is applied.
        try {
            DialogSelectProject dialogProjects = new DialogSelectProject(this, true, sbdb, true, parent.getChartManager());
            Point p = this.getLocation();
            dialogProjects.setLocation(p.x + 25, p.y + 25);
            dialogProjects.setVisible(true);
            updateProjectList();
            // Only a confirmed choice is applied; it is selected here and passed on to the main
            // frame.
            if (dialogProjects.selection != null) {
                jComboBoxProject.setSelectedItem(dialogProjects.selection);
                parent.setProject(dialogProjects.selection);
            }
        } catch (SQLException | SBException | RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }//GEN-LAST:event_jButtonProjectsActionPerformed

    private void openSamples() {//GEN-FIRST:event_jMenuOpenSamplesActionPerformed
        openSamplesForWellList(jListWells.getSelectedValuesList());
    }//GEN-LAST:event_jMenuOpenSamplesActionPerformed

    /**
     * Opens each well in the samples window in turn. A failure on one well is reported and the
     * loop goes on with the rest.
     */
    private void openSamplesForWellList(List<Well> wells) {
        // Any pointer state on the map is cleared before the samples windows open.
        try {
            if (wsmp != null) {
                wsmp.clearCursor();
            }
            setCursor(Cursor.WAIT_CURSOR);

            for (Well well : wells) {
                try {
                    parent.addSamplesWell(well, true);
                } catch (SBException | SQLException | RuntimeException e) {
                    SbugsExceptionHandler.showStackError("SQL Error", e, this);
                }
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void markers() {//GEN-FIRST:event_jMenuSeismicActionPerformed
        markersDialogs.createOrShowDialog();
    }//GEN-LAST:event_jMenuSeismicActionPerformed

    private void twt() {//GEN-FIRST:event_jMenuItemTTActionPerformed
        Well well = getSelection();
        if (well == null) {
            return;
        }
        try {
            // Modal; the well's own units are passed to the dialog.
            DialogTWT dialog = new DialogTWT(this, true, well, well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }//GEN-LAST:event_jMenuItemTTActionPerformed

    private void tvd() {//GEN-FIRST:event_jMenuItemTVDActionPerformed
        Well well = getSelection();
        if (well == null) {
            return;
        }
        try {
            // Modal; the map is reloaded after the dialog closes so any change made there appears.
            DialogTVD dialog = new DialogTVD(this, true, well, well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (wsmp != null) {
                wsmp.updateWellList(); // could have been updated in the dialog, should check and only do this if it has?
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }//GEN-LAST:event_jMenuItemTVDActionPerformed

    private void casing() {//GEN-FIRST:event_jMenuItemCaseActionPerformed
        casingDialogs.createOrShowDialog();
    }//GEN-LAST:event_jMenuItemCaseActionPerformed

    private void cores() {//GEN-FIRST:event_jMenuItemCoreActionPerformed
        coresDialogs.createOrShowDialog();
    }//GEN-LAST:event_jMenuItemCoreActionPerformed

    /**
     * Remove isSelected well from database well list. Checks if well belongs to
     * other well lists (within the project). Checks if well occurs in any
     * charts within the project associated with the well list and optionally
     * removes it from them.
     */
    private void removeWell(boolean fromProject) {
        // Removes the selected wells from the chosen well list, or from the whole project when
        // fromProject is true. Each removal is committed on its own, so wells processed before a
        // later cancel stay removed.
        String msgTitle = "Remove Well";
        if (jListWells.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to remove from project or well list",
                    "Remove Well", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Index 0 or -1 means no project is chosen, so the wells are only taken off the displayed
        // list and the database is not touched.
        if (jComboBoxProject.getSelectedIndex() < 1) {
            for (Well well : jListWells.getSelectedValuesList()) {
                listModelWells.removeElement(well);
            }
            return;
        }
        // Without write access nothing is changed and the denial reason is shown.
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false),
                    msgTitle, JOptionPane.WARNING_MESSAGE);
            return;
        }
        Project project = (Project) jComboBoxProject.getSelectedItem();
        List<Well> selList = jListWells.getSelectedValuesList();
        if (selList.size() < 1) {
            JOptionPane.showMessageDialog(this, "Please select well(s) to remove",
                    msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // These "Yes for all" flags persist across the loop, so once set, later wells skip the
        // matching prompt.
        boolean removeAllFromProject = false;
        boolean remainAllInProject = false;
        for (Object wellObj : selList) {
            Well well = (Well) wellObj;
            WellList wellList = null;
            // A well list is used only when removing from a list. With fromProject true it stays
            // null, and the well leaves the project through every list.
            if ((jComboBoxWellList.getSelectedItem() instanceof WellList) && !fromProject) {
                wellList = (WellList) jComboBoxWellList.getSelectedItem();
            }
            boolean wellWillRemainInProject = false;
            List<Integer> chartIDs = Collections.EMPTY_LIST;
            List<String[]> tabs = Collections.EMPTY_LIST;
            try {

                // Scans the project's other lists to learn whether the well remains in the project
                // after leaving this one. Lists and wells are compared by reference.
                if (wellList != null) {
                    // check if it remains in project via other lists
                    for (WellList wl : sbdb.getWellListService().getWellLists(project.getID())) {
                        if (wl == wellList) {
                            continue;
                        }
                        Iterator<Well> it = sbdb.getWellIterator(wl.getID());
                        while (it.hasNext()) {
                            if (it.next() == well) {
                                wellWillRemainInProject = true;
                                break;
                            }
                        }
                        if (wellWillRemainInProject) {
                            break;
                        }
                    }
                    if (wellWillRemainInProject) {
                        if (!remainAllInProject) {
                            String message = "'" + well.getWellName() + "' will be removed from well list '"
                                    + wellList.getName()
                                    + "' but remains in the project via another well list.\nContinue?";
                            // Button indexes map to 0 "Yes", 1 "Yes for all", 2 "Cancel"; closing
                            // the window returns CLOSED_OPTION.
                            Object[] options = {"Yes", "Yes for all", "Cancel"};
                            int option = JOptionPane.showOptionDialog(this, message, msgTitle,
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                    null, options, null);
                            switch (option) {
                                case JOptionPane.YES_OPTION: {
                                    wellWillRemainInProject = true;
                                    break;
                                }
                                case 1: {
                                    remainAllInProject = true;
                                    break;
                                }
                                // CANCEL_OPTION is 2, which matches the third button, "Cancel".
                                // Closing the dialog returns CLOSED_OPTION and is treated as Cancel.
                                case JOptionPane.CLOSED_OPTION:
                                case JOptionPane.CANCEL_OPTION: {
                                    return;
                                }
                            }
                        }
                    } // Otherwise, if well will not remain in project...
                    else if (!removeAllFromProject) {
                        String message = "'" + well.getWellName() + "' will be entirely removed from the project,"
                                + "\nas it does not belong to any other well list.\nAre you sure you want to continue?";
                        Object[] options = {"Yes", "Yes for all", "Cancel"};
                        int option = JOptionPane.showOptionDialog(this, message, msgTitle,
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                null, options, null);
                        switch (option) {
                            case JOptionPane.YES_OPTION: {
                                wellWillRemainInProject = false;
                                break;
                            }
                            case 1: {
                                removeAllFromProject = true;
                                break;
                            }
                            case JOptionPane.CLOSED_OPTION:
                            case JOptionPane.CANCEL_OPTION: {
                                return;
                            }
                        }
                    }
                } // Well being removed from all well lists in project
                else if (sbdb.getWellListService().getWellLists(project.getID()).size() > 1) {
                    // This branch runs only when the project has more than one list. With one list
                    // or none the well is removed with no prompt, and wellWillRemainInProject
                    // stays false.
                    if (removeAllFromProject) {
                        wellWillRemainInProject = false;
                    } else {
                        String message = "'" + well.getWellName() + "' will be removed from all well lists in project '"
                                + project.getName() + "'.\nAre you sure you want to continue?";
                        Object[] options = {"Yes", "Yes for all", "Cancel"};
                        int option = JOptionPane.showOptionDialog(this, message, msgTitle,
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                null, options, null);
                        switch (option) {
                            case JOptionPane.YES_OPTION: {
                                wellWillRemainInProject = false;
                                break;
                            }
                            case 1: {
                                removeAllFromProject = true;
                                break;
                            }
                            case JOptionPane.CLOSED_OPTION:
                            case JOptionPane.CANCEL_OPTION: {
                                return;
                            }
                        }
                    }
                }

                // Charts are checked only when the well leaves the project entirely; removing it
                // from one list while it stays in the project leaves charts alone.
                if (!wellWillRemainInProject) {
                    // check if well occurs in chart templates in the project and remove optionally
                    chartIDs = (List<Integer>) parent.getChartManager().searchChartMember(well.getWellID(), project.getID());
                    tabs = parent.getChartManager().getTabs(well.getWellID(), project.getID());
                }

            } catch (SQLException | SBException | RuntimeException e) {
                SbugsExceptionHandler.showStackError("Error searching project data", e);
                return;
            }

            // ask if want to delete well from charts and remove if so
            if (!wellWillRemainInProject) {
                // The warning is shown only when the well appears in at least one chart template
                // or chart tab of the project.
                if ((!chartIDs.isEmpty()) || (!tabs.isEmpty())) {
                    String msg = "Well '" + well.getWellName() + "' occurs in " + chartIDs.size() + " project chart"
                            + (chartIDs.size() == 1 ? "" : "s") + ".";
                    if (!chartIDs.isEmpty()) {
                        msg += "\nRemoving the well from the project will remove it from these chart templates,"
                                + " and delete templates in which it was the only well.";
                    }
                    if (!tabs.isEmpty()) {
                        msg += "\n\nThere are also " + tabs.size() + " chart tabs associated with this well/project." +
                                "\nThese will be deleted if you continue (this may also affect other users).";
                    }

                    // perform a delete from charts if requested by the user
                    String showCharts = "Show charts...";
                    String delete = "Remove well";
                    String cancel = "Cancel";

                    // The chosen button's object becomes the pane's value, so the string instances
                    // below are compared by reference to tell the choices apart.
                    JOptionPane pane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE,
                            JOptionPane.YES_NO_CANCEL_OPTION, null,
                            new Object[]{showCharts, delete, cancel}, well);

                    JDialog dialog = pane.createDialog(this, msgTitle);
                    dialog.setVisible(true);
                    Object val = pane.getValue();
                    // A null value comes from closing the dialog window, which counts as Cancel
                    // and ends the whole removal.
                    if (val == null || val.equals(cancel)){
                        return;
                    }
                    else if (val == delete) {
                        // Chart changes are committed before the well itself is removed. On
                        // failure they are rolled back and the method returns with the well still
                        // in the project.
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // perfoming delete well on charts
                            int[] results = parent.getChartManager().deleteWell(well.getWellID(), project.getID());
                            // Tabs are deleted alongside the templates; the tab count is reported
                            // only when above 0.
                            int tabResults = parent.getChartManager().deleteTabs(well.getWellID(), project.getID());
                            sbdb.commit();
                            String resultMsg = "Well blocks removed: " + results[0];
                            resultMsg += "\nScheme blocks updated: " + results[1];
                            resultMsg += "\nCharts deleted: " + results[2];
                            if (tabResults > 0) {
                                resultMsg += "\nTabs deleted: " + tabResults;
                            }
                            JOptionPane.showMessageDialog(this, resultMsg, well.getWellName(),
                                    JOptionPane.INFORMATION_MESSAGE);

                        } catch (SQLException | SBException | SBPermissionException e) {
                            sbdb.doRollback();
                            SbugsExceptionHandler.showStackError("Error updating charts - well not removed from project", e);
                            return;
                        } finally {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                    else if (val == showCharts) {
                        // Viewing the charts ends the removal; no further wells are processed.
                        try {
                            List<ChartTemplate> templates = new LinkedList<>();
                            for (Integer id : chartIDs) {
                                // This will need to be streamlined to not load the entire template.
                                templates.add(parent.getChartManager().getChartTemplate(id));
                            }
                            DialogList.displayListDialog(this, "Chart Templates in Project With Well: " + well,
                                    new UserPrefsHelper(sbdb), templates, null);
                        } catch (SQLException e) {
                            SbugsExceptionHandler.showDialogStackError(e, this);
                        }
                        // if we have got this far then we are showing the list - and we should return
                        return;
                    }
                }
            }
            // actually remove the well from the well list or project
            try {
                // A list removal affects only that list; otherwise the well leaves the project.
                if (wellList != null) {
                    sbdb.removeWellsFromWellList(List.of(well), wellList.getID());
                } else {
                    sbdb.removeWellFromProject(well, project.getID());
                }
                sbdb.commit();
                // Reloads the list after each well, so the list reflects every committed removal
                // even if a later one fails.
                loadList();
            } catch (RuntimeException | SQLException | SBException | SBPermissionException e) {
                SbugsExceptionHandler.showStackError("Error removing well", e, this);
            }

        }
    }

    /**
     * Un-minimises the frame.
     */
    public void restoreFrame() {
        setState(Frame.NORMAL);
    }


    /**
     * Adds wells to a well list chosen in a dialog. Answering Yes restricts the additions to the
     * selected wells. No, or closing the dialog (CLOSED_OPTION), uses every listed well, and
     * Cancel aborts.
     */
    private void saveAsWellList() {
        List<Well> selection = jListWells.getSelectedValuesList();
        List<Well> toAdd = null;
        if (!selection.isEmpty()) {
            int opt = JOptionPane.showConfirmDialog(this, "Restrict to selected well/outcrop(s)?",
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (opt == JOptionPane.YES_OPTION) {
                toAdd = selection;
            }
        }
        // With no selection, or any answer but Yes, every well in the list model is used.
        if (toAdd == null) {
            toAdd = Collections.list(listModelWells.elements());
        }

        try {
            DialogSelectProjectWellList dialog = new DialogSelectProjectWellList(this, sbdb, null,
                    parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() == null) {
                return;
            }
            WellList wellList = dialog.getSelection();

            // isNew becomes true if at least one well is not yet in the target list, and the whole
            // set is then passed on. Example: target holds wells 5 and 7, toAdd has 5, 7 and 9, so
            // all three are passed and "3 added." is shown.
            boolean isNew = false;
            for (Well well : toAdd) {
                boolean alreadyInList = false;
                // The target's wells are read again for each well being added, so the cost grows
                // with both list sizes.
                for (Iterator<Well> it = sbdb.getWellIterator(wellList.getID()); it.hasNext(); ) {
                    Well wellInList = it.next();
                    if (well.getWellID() == wellInList.getWellID()) {
                        alreadyInList = true;
                    }
                }
                if (!alreadyInList) {
                    isNew = true;
                }
            }

            if (isNew) {
                sbdb.addWellsToWellList(toAdd, wellList.getID());
                sbdb.commit();

                // After commit, the combos switch to the target project and list; the list combo's
                // action then reloads the wells.
                updateProjectList();
                jComboBoxProject.setSelectedItem(sbdb.getProject(wellList.getProjID()));
                jComboBoxWellList.setSelectedItem(wellList);
                JOptionPane.showMessageDialog(this, toAdd.size() + " added.", "Save as well list",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "There are no new well(s) to add to selected list",
                        "Save as well list", JOptionPane.WARNING_MESSAGE);
            }
        } catch (SQLException | SBException | SBPermissionException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    private void jListWellsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListWellsMouseClicked
        mouseClicked(evt);
    }//GEN-LAST:event_jListWellsMouseClicked

    private void jComboBoxProjectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxProjectActionPerformed
        // Deferred to a later event so the handler sees the settled combo selection, not the one
        // during a model refill.
        SwingUtilities.invokeLater(() -> {
            try {
                Object o = jComboBoxProject.getSelectedItem();
                // A null selection occurs while the model is being emptied and needs no action.
                if (o == null) {
                    return; // happens when list emptied
                } else if (o instanceof Project project) {
                    // For a project: refill the well lists, reload wells, tell the main frame, and
                    // move the map to the project if it is shown.
                    ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
                    loadList();
                    parent.setProject(project);
                    if (wsmp != null && mapVisible) {
                        wsmp.setProject(project.getID());
                        wsmp.resetMapBounds();
                    }
                } else if (o instanceof String) {
                    // For the non-project entry: the well lists are emptied and the map drops the
                    // project. The wells shown stay, since loadList is not called.
                    comboBoxModelWellLists.removeAllElements();
                    if (wsmp != null && mapVisible) {
                        wsmp.setProject(null);
                        wsmp.resetMapBounds();
                    }
                }
            } catch (SQLException | SBException | RuntimeException e) {
                SbugsExceptionHandler.showStackError(e);
            }
        });
    }//GEN-LAST:event_jComboBoxProjectActionPerformed

    /**
     * Opens the well search dialog after the licence check; if the licence is gone, the frame
     * closes instead.
     */
    private void selectWell() {
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            jMenuItemCloseActionPerformed(null);
            return;
        }
        DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
        // Puts the dialog just right of the frame, clamped to the screen. Example: frame x 100 and
        // width 800 give x 900; a 500-wide dialog on a 1280-wide screen would end at 1400, so x
        // becomes 780.
        int x = getX() + getWidth();
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        if (x + dialog.getWidth() > screenWidth) {
            x = screenWidth - dialog.getWidth();
        }
        dialog.setLocation(x, this.getY() + 25);
        dialog.setVisible(true);
        if (dialog.getSelection() == null) {
            return;
        }
        addWellSelection(dialog.getSelection());
    }

    /**
     * Decides where searched wells go. With a project chosen and write access, the user is asked
     * only if some well is not yet in the target; Yes adds them and No shows them without a
     * project. If every well is already a member, nothing changes.
     */
    public void addWellSelection(List<Well> selection) {
        try {
            // Without a project the wells are just shown, with no prompt and no change to the
            // database.
            if (jComboBoxProject.getSelectedItem() instanceof Project project) {
                WellList wellList = null;
                if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
                    wellList = wl;
                }
                // askWellList is used when a list is chosen, askProject when only a project is
                // chosen; at most one is set, by the first well that is missing from the target.
                boolean askProject = false;
                boolean askWellList = false;
                if (SBRestrictable.canWrite(sbdb)) {
                    for (Well well : selection) {
                        // Only the first well not already in the target is needed to decide
                        // whether to ask, so the loop stops there. Without write permission the
                        // user is never asked and nothing is added; the searched wells are shown on their own.
                        if (wellList != null && !well.getHeader().isWellListMember(wellList.getID())) {
                            askWellList = true;
                            break;
                        } else if (wellList == null && !sbdb.getWellListService().isWellProjectMember(project.getID(), well.getWellID())) {
                            askProject = true;
                            break;
                        }
                    }
                }
                if (askProject || askWellList) {
                    if (JOptionPane.showConfirmDialog(this, "Add selected wells to "
                            + (askWellList ? "well list?" : "project?"), getTitle(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                            == JOptionPane.YES_OPTION) {
                        if (wellList == null) {
                            // With only a project chosen, wells go into the project's default
                            // list; without one, nothing is added.
                            wellList = sbdb.getDefaultWellList(project.getID(), false);
                            if (wellList == null) {
                                JOptionPane.showMessageDialog(this,
                                        "No well list selected and no default well list available, well(s) not added.",
                                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                return;
                            }
                        }
                        sbdb.addWellsToWellList(selection, wellList.getID());
                        sbdb.commit();
                        jComboBoxWellList.setSelectedItem(wellList);
                        loadList();
                    } else {
                        // Choosing index 0 queues the project combo's handler. loadList(selection)
                        // runs before that handler, which does not reload the wells, so the
                        // searched wells stay shown on their own.
                        jComboBoxProject.setSelectedIndex(0);
                        jComboBoxWellList.removeAllItems();
                        loadList(selection);
                    }
                } else if (!SBRestrictable.canWrite(sbdb)) {
                    // The same fallback for users who cannot write: searched wells are shown with
                    // no project selected.
                    jComboBoxProject.setSelectedIndex(0);
                    jComboBoxWellList.removeAllItems();
                    loadList(selection);
                }
            } // otherwise, just load the selected wells into the list model
            else {
                // Replaces whatever was listed with the searched wells.
                loadList(selection);
            }
        } catch (SQLException | SBException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Deletes the selected wells permanently, one at a time. Each deletion is committed on its
     * own, so wells deleted before a Cancel stay deleted.
     */
    private void deleteWell() {
        if (jListWells.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to delete",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!SBRestrictable.canWrite(sbdb)) {
            JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false),
                    "Delete Wells", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Cleared by "All", after which the remaining wells are deleted without per-well
            // confirmation.
            boolean confirmWell = true;
            for (Object obj : jListWells.getSelectedValuesList()) {
                Well well = (Well) obj;
                try {
                    // A well the user cannot write to produces a warning here and is skipped; the
                    // loop goes on to the next selected well.
                    if (!well.canWrite(sbdb, null)) {
                        JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false),
                                "Delete Wells", JOptionPane.WARNING_MESSAGE);
                        continue;
                    }
                } catch (SQLException sql) {
                    SbugsExceptionHandler.showStackError("SQL Error", sql, this);
                    return;
                }
                // Buttons map to indexes 0 Yes, 1 No, 2 All, 3 Cancel.
                if (confirmWell) {
                    String[] options = {"Yes", "No", "All", "Cancel"};
                    int opt = JOptionPane.showOptionDialog(this,
                            "Permanently delete well: " + well.getWellName() + "?", getTitle(),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                            null, options, options[0]);
                    // Cancel or closing the dialog stops the loop; No skips only this well.
                    if (opt == JOptionPane.CLOSED_OPTION || opt == 3) {
                        break;
                    } else if (opt == 1) {
                        continue;
                    } else if (opt == 2) {
                        confirmWell = false;
                    }
                }

                try {
                    //check if well occurs in any chart templates
                    List<Integer> charts = parent.getChartManager().searchChartMember(well.getWellID(), null);
                    // The search passes a null project, so it covers charts in every project, not
                    // just the one selected.
                    if (!charts.isEmpty()) {
                        String msg = "This well: " + well.getWellName()
                                + " occurs in " + charts.size() + " chart"
                                + (charts.size() == 1 ? "" : "s") + ".\n";
                        msg += "Deleting the well will remove it from chart templates,"
                                + " and delete templates in which it was the only well.";

                        // Give user a fair warning about this.
                        String showCharts = "Show charts...";
                        String delete = "Delete well";
                        String cancel = "Cancel";

                        JOptionPane pane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE,
                                JOptionPane.YES_NO_CANCEL_OPTION, null,
                                new Object[]{showCharts, delete, cancel}, obj);

                        JDialog dialog = pane.createDialog(this, "Delete Well");
                        dialog.setVisible(true);
                        Object val = pane.getValue();
                        // Cancel or closing the dialog ends the whole deletion, leaving this and
                        // the remaining wells in place.
                        if (val == null || val.equals(cancel)) {
                            return;
                        } else if (val == delete) {
                            // performing delete well on charts
                            int[] results = null;
                            try {
                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                // Chart changes here are not committed separately; the commit
                                // after sbdb.deleteWell makes them permanent along with the well
                                // deletion.
                                results = parent.getChartManager().deleteWell(well.getWellID(), null);
                            } finally {
                                setCursor(Cursor.getDefaultCursor());
                            }

                            String resultMsg = "Well blocks removed: " + results[0];
                            resultMsg += "\nScheme blocks updated: " + results[1];
                            resultMsg += "\nCharts deleted: " + results[2];

                            JOptionPane.showMessageDialog(this, resultMsg, getTitle(),
                                    JOptionPane.INFORMATION_MESSAGE);

                        } else if (val == showCharts) {
                            List<ChartTemplate> templates = new LinkedList<>();
                            for (Integer id : charts) {
                                // This will need to be streamlined to not load the entire template.
                                templates.add(parent.getChartManager().getChartTemplate(id));
                            }
                            DialogList.displayListDialog(this, "Chart Templates with well: " + well,
                                    new UserPrefsHelper(sbdb), templates, null);
                            // Should return here
                            return;
                        }
                    } else {
                        //Check if the well is the parent of a block template with descendants
                        List<Integer> blockTemplatesWithChildren = parent.getChartManager().searchBlockTemplateChildren(well.getWellID());
                        // A well not in any chart may still head a block template with children;
                        // that link is removed before deletion.
                        if (!blockTemplatesWithChildren.isEmpty()) {
                            // If the block is a parent, remove the link from its scheme table.
                            parent.getChartManager().deleteWell(well.getWellID(), null);
                        }
                    }
                } catch (SQLException | SBPermissionException | SBException | RuntimeException e) {
                    SbugsExceptionHandler.showStackError(e, this);
                    return;
                }

                // The samples window drops the well before the database row is deleted, so it is
                // not left showing a deleted well.
                if (parent.samplesFrame != null) {
                    parent.samplesFrame.removeWell(well);
                }
                try {

                    // Chart listeners are told before deletion. If they fail, the well is kept and
                    // the method stops.
                    parent.getChartManager().fireWellWillBeDeleted(well.getWellID());

                } catch (RuntimeException re) {
                    SbugsExceptionHandler.showStackError(re);
                    return;
                }
                try {

                    sbdb.deleteWell(well);
                    sbdb.commit();
                    // Removing it from the model fires the list listener, which updates the
                    // renderer icons.
                    listModelWells.removeElement(well);

                } catch (SBPermissionException pe) {
                    // A permission failure rolls back, shows its message and goes on with the next
                    // selected well.
                    sbdb.doRollback();
                    JOptionPane.showMessageDialog(this, pe.getMessage(),
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    sbdb.doRollback();
                    SbugsExceptionHandler.showStackError("Error", sql, this);
                }
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Edits the selected well's header in a modal dialog.
     */
    private void editHeader() {
        Well well = getSelection();
        if (well == null) {
            return;
        }
        try {
            DialogWell dialog = new DialogWell(this, true, sbdb, well);
            dialog.setVisible(true);
            // The map is refreshed only when the dialog was confirmed, because the location or
            // name may have changed.
            if (dialog.isOK()) {
                if (wsmp != null) {
                    wsmp.updateWellList(); //same as with tvd dialog
                    wsmp.updateSelectedWells();
                }
            }
            // If the list no longer contains the well after the dialog, the list is replaced by
            // this single well so it stays visible.
            if (!listModelWells.contains(well)) {
                loadList(List.of(well));
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showDialogStackError(sql, this);
        }
    }

    /**
     * Creates a new well after the licence check. With a project chosen, the user may add it to
     * the selected list or the project's default list; otherwise it is only appended to the
     * displayed list.
     */
    private void addWell() {
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            jMenuItemCloseActionPerformed(null);
            return;
        }
        try {
            DialogWell dialog = new DialogWell(this, true, sbdb, null);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                if (jComboBoxProject.getSelectedItem() instanceof Project project) {
                    if (JOptionPane.showConfirmDialog(this, "Add well to project?", getTitle(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                            == JOptionPane.YES_OPTION) {
                        WellList wellList = null;
                        if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
                            wellList = wl;
                        }
                        if (wellList == null) {
                            // With no list selected, the project's default list is used. If there
                            // is none, the frame falls back to no project and shows the new well
                            // without adding it anywhere.
                            wellList = sbdb.getDefaultWellList(project.getID(), false);
                            if (wellList == null) {
                                JOptionPane.showMessageDialog(this,
                                        "No well list selected and no default well list available, well not added to project.",
                                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                jComboBoxProject.setSelectedIndex(0);
                                loadList();
                                listModelWells.addElement(dialog.getWell());
                                return;
                            }
                        }
                        // Added through a list, committed, then the list reloads from the database
                        // and includes the new well.
                        sbdb.addWellToWellList(dialog.getWell(), wellList.getID());
                        sbdb.commit();
                        loadList();
                    } else {
                        // Declining moves the frame to the no-project entry and shows the new well
                        // there.
                        jComboBoxProject.setSelectedIndex(0);
                        loadList();
                        listModelWells.addElement(dialog.getWell());
                    }
                } else {
                    listModelWells.addElement(dialog.getWell());
                }
                // Selects the new well and scrolls it into view.
                jListWells.setSelectedValue(dialog.getWell(), true);
            }
        } catch (SQLException | SBException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Closing the window goes through the same path as the Close menu item, so the session is
     * always saved.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        jMenuItemCloseActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Writes the locations of the wells in the selected list, or else the selected project, to a
     * KML file. It then opens the file with a program found at a fixed path, or tells the user how
     * to import it.
     */
    private void kml() {
        List<Well> selectedWells = new LinkedList<>();
        String title = null;
        try {
            WellList wellList = (jComboBoxWellList.getSelectedItem() instanceof WellList)
                    ? (WellList) jComboBoxWellList.getSelectedItem() : null;
            Project project = (jComboBoxProject.getSelectedItem() instanceof Project)
                    ? (Project) jComboBoxProject.getSelectedItem() : null;
            Iterator<Well> wellIt;
            // The title combines project and list names for a list, or is just the project name.
            if (wellList != null) {
                wellIt = sbdb.getWellService().getWellListWells(wellList.getID());
                title = project.getName() + " / " + wellList.getName();
            } else if (project != null) {
                wellIt = sbdb.getWellService().getProjectWells(project.getID());
                title = project.getName();
            } else {
                JOptionPane.showMessageDialog(this, "Select project / well list",
                        "Export Positions", JOptionPane.WARNING_MESSAGE);
                return;
            }
            while (wellIt.hasNext()) {
                selectedWells.add(wellIt.next());
            }
            if (selectedWells.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No wells selected", "Export Positions",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
        FileNameExtensionFilter filter = new FileNameExtensionFilter("KML files", "kml");
        // The chooser starts at the path saved under WINKMLFILE the last time a file was written.
        File file = FileChooserUtils.chooseReadableFile(this, filter,
                new File(Lastval.tryGetString(sbdb, "WINKMLFILE")));
        if (file != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                //ensure correct filetype (.kml) appended to path
                String fileName = file.getName();
                // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the
                // whole name is used. Examples: "wells" becomes "wells.kml", "a.KML" is kept as
                // is, and "data.txt" becomes "data.txt.kml".
                String fileType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();
                String filePath = file.getPath();
                if (!fileType.toLowerCase().equals("kml")) {
                    filePath += ".kml";
                }
                // The false flag truncates any existing file instead of appending to it.
                try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath, false))) {
                    String eol = "\r\n";
                    out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + eol
                            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + eol
                            + "<Document>" + eol));
                    // The well placemarks are written between the fixed document header and
                    // footer, with CRLF line ends throughout.
                    sbdb.writeWellLocations(selectedWells, title, out, eol);
                    out.write(("</Document>" + eol + "</kml>" + eol));

                }
                // Remembers the final path, with any added extension, for the next export.
                Lastval.tryPutString(sbdb, "WINKMLFILE", filePath);
                String geExe = "C:\\Program Files\\Google\\Google Earth\\client\\googleearth.exe";
                if (new File(geExe).exists()) {
                    Runtime.getRuntime().exec("\"" + geExe + "\" \"" + filePath + "\"");
                } else {
                    JOptionPane.showMessageDialog(this, "File created but Google Earth not found.\n"
                            + "Alternatively, you can import the file into Google Maps, after creating a new map.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (Exception ex) {
                SbugsExceptionHandler.showStackError("Error during file write: ", ex, this);
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void lithology() {
        lithologyDialogs.createOrShowDialog();
    }

    private void curves() {
        curvesDialogs.createOrShowDialog();
    }

    /**
     * Makes sure a curves dialog exists for each selected well, then passes the dropped file to
     * the dialog of the first selected well.
     */
    private void importCurves(File file) {
        curvesDialogs.createOrShowDialog();
        // Dialogs are matched by reference to the selected Well; with nothing selected, no dialog
        // matches and the file is ignored.
        curvesDialogs.dialogs.stream().filter(d -> d.getWell() == jListWells.getSelectedValue()).findFirst().ifPresent(d -> d.importFile(file));
    }

    /**
     * Opens the sidetrack chart for the selected well list, but only if at least one of its wells
     * has a deviation survey with entries.
     */
    private void projectPlan() {//GEN-FIRST:event_jMenu_ProjectPlanActionPerformed
        WellList wellList = (jComboBoxWellList.getSelectedItem() instanceof WellList)
                ? (WellList) jComboBoxWellList.getSelectedItem() : null;
        if (wellList == null) {
            JOptionPane.showMessageDialog(this, "Select a well list", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // check that there are some deviations surveys in this well list
            boolean hastvd = false;
            // Stops at the first well with a non-empty survey; wells with none or with an empty
            // survey are skipped.
            for (Iterator<Well> it = sbdb.getWellService().getWellListWells(wellList.getID()); it.hasNext();) {
                Well well = it.next();
                if (well.getTVDlist(false) != null) {
                    if (!well.getTVDlist(false).getList().isEmpty()) {
                        hastvd = true;
                        break;
                    }
                }
            }

            if (!hastvd) {
                JOptionPane.showMessageDialog(this, "There are no deviation surveys in this well list.", getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The existing frame is retargeted, retitled, shown and un-minimised instead of being
            // built again.
            if (frameProjectLocation != null) {
                frameProjectLocation.setProject(wellList);
                frameProjectLocation.setTitle("Sidetrack Chart : " + wellList.getName());
                frameProjectLocation.setVisible(true);
                frameProjectLocation.setExtendedState(Frame.NORMAL);
            } else {
                JOptionPane.showMessageDialog(this, "This feature is deprecated and will be incorporated into map blocks.\n"
                        + "Please contact StrataData if you are interested.","Sidetrack Chart",JOptionPane.INFORMATION_MESSAGE);
                frameProjectLocation = new FrameProjectLocation(parent, sbdb, wellList);
                frameProjectLocation.setVisible(true);
                frameProjectLocation.setLocationRelativeTo(this);
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("SQL Error", sql, this);
        }
    }

    /**
     * Opens the create-database dialog only when both a project and a well list are chosen.
     */
    private void createDatabase() {
        // A user whose privilege value has bit 0x4000 set is refused.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        Project project = (jComboBoxProject.getSelectedItem() instanceof Project) ?
            (Project) jComboBoxProject.getSelectedItem() : null;
        if (project == null)  {
            JOptionPane.showMessageDialog(this, "Select a project", getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
            WellList wellList = wl;

            DialogCreateDatabase dialog = new DialogCreateDatabase(this, true, sbdb, parent.getChartManager(), project, wellList);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(this, "Select a well list", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void permissions() {
        Well well = getSelection();
        if (well == null) {
            return;
        }
        try {
            DialogPermissions dialog = new DialogPermissions(this, true, sbdb, well, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SBException | SQLException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Edit membership of selected wells to projects and well lists.
     */
    private void projectMembership() {
        // Opens the membership table for every selected well; with none selected, checkSelection
        // warns and nothing opens.
        if (!checkSelection()) {
            return;
        }
        List<Well> wells = jListWells.getSelectedValuesList();
        try {
            TableModelProjectMembership tableModel = new TableModelProjectMembership(wells, sbdb);
            DialogTable dialog = new DialogTable(this, true, tableModel,
                    "Project and Well List Membership", false);
            tableModel.setupTable(dialog.getTable());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("SQL Error", e, this);
        }
    }

    /**
     * Any non-null choice reloads, including the non-list entry, which makes loadList show all
     * wells of the project.
     */
    private void jComboBoxWellListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxWellListActionPerformed
        Object o = jComboBoxWellList.getSelectedItem();
        if (o != null) {
            wellListUpdate();
        }
    }//GEN-LAST:event_jComboBoxWellListActionPerformed

    private void jButtonWellListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWellListActionPerformed
        Project project = (jComboBoxProject.getSelectedItem() instanceof Project)
                ? (Project) jComboBoxProject.getSelectedItem() : null;
        if (project == null) {
            JOptionPane.showMessageDialog(this, "Please select a project", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            DialogSelectProjectWellList dialogWellLists = new DialogSelectProjectWellList(this, sbdb, project,
                    parent.getChartManager());
            Point p = this.getLocation();
            dialogWellLists.setLocation(p.x + 25, p.y + 25);
            dialogWellLists.setVisible(true);

            // The list combo is refilled after the dialog, since lists may have been created or
            // renamed there, and then set to the dialog's choice if one was made.
            ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
            if (dialogWellLists.getSelection() != null) {
                jComboBoxWellList.setSelectedItem(dialogWellLists.getSelection());
            }
        } catch (RuntimeException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }//GEN-LAST:event_jButtonWellListActionPerformed

    /**
     * Release and press both go through the same handler; see the mouse listener in
     * initComponents.
     */
    private void jListWellsMouseReleased(MouseEvent evt) {//GEN-FIRST:event_jListWellsMouseReleased
        selectWellAndPopupMouseEvent(evt);
    }//GEN-LAST:event_jListWellsMouseReleased

    private void jListWellsMousePressed(MouseEvent evt) {//GEN-FIRST:event_jListWellsMousePressed
        selectWellAndPopupMouseEvent(evt);
    }//GEN-LAST:event_jListWellsMousePressed

    private void jMenuItemSelectWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSelectWellActionPerformed
        selectWell();
    }//GEN-LAST:event_jMenuItemSelectWellActionPerformed

    private void jMenuItemAddWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddWellActionPerformed
        addWell();
    }//GEN-LAST:event_jMenuItemAddWellActionPerformed

    /**
     * The session is saved and the frame hidden rather than disposed, so it can be shown again
     * with its state intact.
     */
    private void jMenuItemCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
        encodeSession();
        setVisible(false);
    }//GEN-LAST:event_jMenuItemCloseActionPerformed

    private void jMenuItemHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpActionPerformed
        HelpUtils.openHelp("framewells.html");
    }//GEN-LAST:event_jMenuItemHelpActionPerformed

    private void jMenuItemCreateDatabaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCreateDatabaseActionPerformed
        createDatabase();
    }//GEN-LAST:event_jMenuItemCreateDatabaseActionPerformed

    private void jMenuItemKmlActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemKmlActionPerformed
        kml();
    }//GEN-LAST:event_jMenuItemKmlActionPerformed

    private void jMenuItemProjectPlanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemProjectPlanActionPerformed
        projectPlan();
    }//GEN-LAST:event_jMenuItemProjectPlanActionPerformed

    private void jButtonSelectWellActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectWellActionPerformed
        selectWell();
    }//GEN-LAST:event_jButtonSelectWellActionPerformed

    /**
     * Refits the map to its wells if the map exists.
     */
    private void jButtonResetMapActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetMapActionPerformed
        if (wsmp != null) {
            wsmp.resetMapBounds();
        }
    }//GEN-LAST:event_jButtonResetMapActionPerformed

    private void mouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListWellsMouseClicked
        if (evt.getClickCount() > 1) {
            // locationToIndex returns the nearest row even below the last one, so the cell bounds
            // check tells a real row hit from empty space.
            int clickIndex = jListWells.locationToIndex(evt.getPoint());
            // A double-click on empty space clears the selection and opens the well search; a
            // double-click on a row opens samples for the selected wells.
            if ((clickIndex == -1 || !jListWells.getCellBounds(clickIndex, clickIndex).contains(evt.getPoint()))) { //Double click in empty space.
                jListWells.clearSelection();
                selectWell();
            } else {
                List<Well> selected = jListWells.getSelectedValuesList();
                if (!selected.isEmpty()) {
                    openSamples();
                }
            }
        }
    }//GEN-LAST:event_jListWellsMouseClicked

    /**
     * Runs on every press and release, not only for popups. With fewer than two wells selected,
     * the row under the pointer becomes the selection; a selection of two or more is kept so the
     * popup acts on all of them.
     */
    private void selectWellAndPopupMouseEvent(MouseEvent evt) {

        //Keep a multiple selection; otherwise, select the well that was clicked for the popup menu
        List<Well> selected = jListWells.getSelectedValuesList();
        if (selected.size() < 2) {
            jListWells.setSelectedIndex(jListWells.locationToIndex(evt.getPoint()));
        }

        showPopupMenuWells(evt);
    }

    private void showPopupMenuWells(MouseEvent evt) {
        List<Well> selected = jListWells.getSelectedValuesList();
        // Shown only on the platform's popup trigger and only when something is selected;
        // enablement is refreshed from the current selection first.
        if (evt.isPopupTrigger() && !selected.isEmpty()) {
            int selectionSize = selected.size();
            boolean projectSelected = jComboBoxProject.getSelectedItem() instanceof Project;
            for (Component c : jPopupMenuWells.getComponents()) {
                if (c instanceof WellsMenuItem item) {
                    item.setEnabled(selectionSize, projectSelected);
                } else if (c instanceof JPopupMenu.Separator) {
                    //do nothing
                }
            }
            jPopupMenuWells.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Stores the frame's size, position, map visibility and selections; 0 stands for no project or
     * no list.
     */
    private void encodeSession() {
        int projID = getProjectSelection().map(Project::getID).orElse(0);
        int wellListID = getWellListSelection().map(WellList::getID).orElse(0);
        FrameWellsSession newSession = new FrameWellsSession(getSize(), new Point(getX(), getY()), mapVisible, projID, wellListID);
        new UserPrefsHelper(sbdb).setFrameWellsSession(newSession);
    }

    private void decodeSession(boolean restoreProject) {

        // With no saved session, the defaults set in init stay.
        FrameWellsSession session = new UserPrefsHelper(sbdb).getFrameWellsSession();
        if (session == null) {
            return;
        }
        // The saved size is applied before the on-screen test, which uses the frame's current
        // width.
        if (session.isFrameDimensionSet()) {
            setSize(session.getFrameDimension());
        }
        if (session.isFrameLocationSet()) {
            boolean onScreen = false;
            int x = session.getFrameLocation().x;
            int y = session.getFrameLocation().y;
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();

            // A saved position counts as on screen if the frame overlaps some screen horizontally
            // and the point 50 px below its top lies within that screen vertically. For example, on
            // a 1920x1080 screen at 0,0, y = 1040 fails because 1090 > 1080. Other positions fall
            // back to centring.
            for (GraphicsDevice curGs : gs) {
                GraphicsConfiguration[] gc
                        = curGs.getConfigurations();
                for (GraphicsConfiguration curGc : gc) {
                    Rectangle bounds = curGc.getBounds();
                    if (x < bounds.x + bounds.width && x + getWidth() > bounds.x
                            && y + 50 < bounds.y + bounds.height && y + 50 > bounds.y) {
                        onScreen = true;
                        break;
                    }
                }
            }
            if (onScreen) {
                setLocation(x, y);
            } else {
                centreOnScreen();
            }
        }
        // We always want to try to restore the map visibility
        if (session.isMapVisibleSet()) {
            // Restored whether or not the position was, and before the map is set up in init.
            mapVisible = session.getMapVisible();
        }

        if (session.isProjectIdSet()) {
            // The project is restored only when requested and its ID is positive; lookup errors
            // are ignored and leave the combo unchanged.
            if ((session.getProjectId() > 0) && (restoreProject)) {
                Project project = null;
                try {
                    project = sbdb.getProject(session.getProjectId());
                    if ((project != null) && (restoreProject)) {
                        jComboBoxProject.setSelectedItem(project);
                    }
                } catch (Exception e) {
                }
                // The well list is restored only after its project was found.
                if ((project != null) && (session.isWellListIdSet())) {
                    if (session.getWellListId() > 0) {
                        try {
                            WellList wellList = sbdb.getWellListService().getWellList(session.getWellListId());
                            // A saved list belonging to a different project is not selected.
                            if (wellList.getProjID() == project.getID()) {
                                jComboBoxWellList.setSelectedItem(wellList);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void wellListChanged(WellList notifier) {
        // Compared by reference with the selected list, so changes to other lists are ignored.
        if (notifier == jComboBoxWellList.getSelectedItem()) {
            wellListUpdate();
        }
    }

    /**
     * Well additions and removals reload regardless of which list or project they concern.
     */
    @Override
    public void wellRemoved(Well notifier) {
        wellListUpdate();
    }

    @Override
    public void wellsAdded(List<Well> notifier) {
        wellListUpdate();
    }

    @Override
    public void wellAdded(Well notifier) {
        wellListUpdate();
    }

    /**
     * Reloads and reports any failure in a dialog; used by the listener callbacks and the well
     * list combo, which cannot throw checked exceptions.
     */
    private void wellListUpdate() {
        try {
            loadList();
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error re-loading well list", e, this);
        }
    }

    /**
     * Mutable position shared by the dialogs opened in one call, so each new dialog is offset from
     * the one before.
     */
    private static class DialogLocationCounter {
        int x;
        int y;

        DialogLocationCounter(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Moves 25 pixels right and down, giving a cascade.
         */
        private void increment() {
            x += 25;
            y += 25;
        }
    }

    /**
     * Keeps every dialog of one kind that this frame has created, matched to wells by reference.
     * Asking again for a well with a dialog reuses that dialog instead of building another.
     */
    private abstract class ModelessDialogList<D extends ModelessWellInfoDialog> {

        private final List<D> dialogs = new LinkedList<>();

        void createOrShowDialog() {
            if (!checkSelection()) {
                return;
            }
            // The first new dialog goes 25 pixels right of the frame's right edge and 25 below its
            // top.
            DialogLocationCounter loc = new DialogLocationCounter(getX()+getWidth()+25,getY()+25);

            Dimension screenSize = getToolkit().getScreenSize();
            // If that start point lies off the screen, x moves to the frame's horizontal centre
            // and y is kept. Example: frame x 1000 and width 800 on a 1600-wide screen give 1825,
            // so x becomes 1400.
            if (loc.x > screenSize.width || loc.y > screenSize.height) {
                loc.x = getX() + getWidth()/2;
            }
            for (Well well : jListWells.getSelectedValuesList()) {
                // An existing hidden dialog is checked with testMaster and then shown again; wells
                // with no dialog get a new one.
                dialogs.stream().filter(d->d.getWell()==well).findFirst().ifPresentOrElse(d->{
                    if (!d.isVisible()) {d.testMaster();}
                    d.setVisible(true);}, ()->createDialog(well,loc));
            }
        }

        /**
         * Builds, places and shows the dialog, and keeps it for reuse. A failure is reported and
         * the dialog is not kept.
         */
        private void createDialog(Well well, DialogLocationCounter loc)  {
            try {
                D dialog = newDialog(well);
                dialog.setLocation(loc.x, loc.y);
                dialog.setVisible(true);
                dialogs.add(dialog);
                // The cascade advances only after a dialog is shown, so a failed build leaves no
                // gap.
                loc.increment();
            } catch (SQLException | SBException | RuntimeException e) {
                SbugsExceptionHandler.showDialogStackError(e, FrameWells.this);
            }
        }

        /**
         * Each subclass builds its own kind of dialog for the given well.
         */
        abstract D newDialog(Well well) throws SQLException, SBException;

    }




}
