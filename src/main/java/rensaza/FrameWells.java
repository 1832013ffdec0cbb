/*
 * Shows the wells of the selected project or well list in a Swing frame, next to an optional well
 * map, and runs editing, removal, deletion and per-well detail dialogs from one shared menu.
 * Choosing a project or well list fires a combo handler that calls loadList, which refills
 * listModelWells from the database and registers this frame on each well, project and well list,
 * so their callbacks reload the list. The map panel shares the list's model and selection model.
 * Frame bounds, map visibility and the chosen project and list are saved by encodeSession on close
 * and restored by decodeSession in init, before the map is built.
 */
package rensaza;

import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;

/**
 * Wells list / well selector - also manages well / project data
 */
public class FrameWells extends SBFrame implements Observer, WellListObserver, ProjectObserver {

	private static Logger LOGGER = Logger.getLogger(FrameWells.class.getName());

	// values used if session/project nulls/not specified
	private static final int DEFAULT_WIDTH_PX	= 800;
	/**
	 * Applied by init before decodeSession may replace them with the saved size, and again by
	 * showMap each time the map is shown, so showing the map returns the frame to 800 x 600 px.
	 */
	private static final int DEFAULT_HEIGHT_PX = 600;

	/**
	 * Database handle behind every load and write in this frame; the frame calls commit and
	 * doRollback on it directly after most changes, so a removal, deletion or addition is
	 * committed well by well rather than as one batch.
	 */
	private final SBdb sbdb;

	/**
	 * Package-visible owner frame: it supplies the chart manager and samples frame, receives the
	 * project chosen here through setProject, and opens sample panels for wells.
	 */
	final FrameRensaza parent;

	/**
	 * The one model behind both the list and the map panel; both loadList overloads clear and
	 * refill it, and its data listener recomputes the renderer's icon flags after each change.
	 */
	private final DefaultListModel<Well> listModelWells = new DefaultListModel<Well>();
	/**
	 * Filled by ProjectUtils.loadProjectCombo; the handlers treat any selected item that is not a
	 * Project, such as a String, as no project, and select index 0 to clear the project.
	 */
	private final DefaultComboBoxModel comboBoxModelProjects = new DefaultComboBoxModel();
	/**
	 * Well lists of the selected project, rebuilt when the project changes; a selected item that
	 * is not a WellList means the whole project's wells are shown.
	 */
	private final DefaultComboBoxModel comboBoxModelWellLists = new DefaultComboBoxModel();
	/**
	 * Renderer shared by all rows; setListRendererIcons tells it which icon columns the current
	 * wells need.
	 */
	private final WellsListRenderer listRenderer = new WellsListRenderer();

	/**
	 * One registry per kind of well detail dialog; createOrShowDialog decides whether to reuse a
	 * dialog, and newDialog only builds a new modeless one owned by this frame for the given well.
	 */
	private final ModelessDialogList<DialogCores> coresDialogs = new ModelessDialogList<>() {
		@Override DialogCores newDialog(Well well) throws SQLException, SBException {
			return new DialogCores(FrameWells.this, false, well);
		}
	};
	private final ModelessDialogList<DialogCasing> casingDialogs = new ModelessDialogList<>() {
		@Override DialogCasing newDialog(Well well) throws SQLException, SBException {
			return new DialogCasing(FrameWells.this, false, well);
		}
	};
	private final ModelessDialogList<DialogMarkers> markersDialogs = new ModelessDialogList<>() {
		@Override DialogMarkers newDialog(Well well) throws SQLException, SBException {
			return new DialogMarkers(FrameWells.this, false, well);
		}
	};
	private final ModelessDialogList<DialogCurves> curvesDialogs = new ModelessDialogList<>() {
		@Override DialogCurves newDialog(Well well) throws SQLException, SBException {
			return new DialogCurves(FrameWells.this, false, well);
		}
	};
	/**
	 * Lithology dialogs also take the database handle, so this factory passes sbdb where the other
	 * four do not.
	 */
	private final ModelessDialogList<DialogIntLith> lithologyDialogs = new ModelessDialogList<>() {
		@Override DialogIntLith newDialog(Well well) throws SQLException, SBException {
			return new DialogIntLith(FrameWells.this, false, sbdb, well);
		}
	};

	/**
	 * Built on the first sidetrack chart request and reused afterwards; projectPlan only
	 * re-targets it to the chosen well list.
	 */
	FrameProjectLocation frameProjectLocation = null;

	/**
	 * Starts true, but decodeSession may replace it from the saved session before the map panel is
	 * built; setUpAndAddWellSelectionMapPanel reads it to choose the layout and encodeSession
	 * saves it on close.
	 */
	private boolean mapVisible = true;
	/**
	 * Assigned only when setUpAndAddWellSelectionMapPanel runs at the end of init, so it is still
	 * null while decodeSession restores the project, which is why the project combo handler checks
	 * it.
	 */
	private WellSelectionMapJPanel wsmp;

	/**
	 * Reads and writes the saved FrameWellsSession; built from sbdb in the constructor.
	 */
	private UserPrefsHelper userPrefsHelper;


	/**
	 * Opens the frame and restores the last saved project and well list as well as the frame
	 * bounds.
	 */
	public FrameWells(final FrameRensaza parent, final SBdb sbdb) throws SQLException, SBException {
		this(parent, sbdb, true);
	}

	/**
	 * Passing false for restoreProject still restores size, location and map visibility but skips
	 * reselecting the saved project and well list. initComponents must run first, because init
	 * wires up the widgets it creates.
	 */
	public FrameWells(final FrameRensaza parent, final SBdb sbdb, boolean restoreProject) throws SQLException, SBException {
		this.sbdb = sbdb;
		this.userPrefsHelper = new UserPrefsHelper(sbdb);
		this.parent = parent;
		initComponents();
		init(restoreProject);
	}

	/**
	 * Order matters here: the list model and combo models are attached before decodeSession
	 * selects the saved project, because that selection fires the combo handler that loads wells,
	 * and the map panel is built last so it starts from the restored project and mapVisible value.
	 */
	final void init(boolean restoreProject) throws SQLException, SBException {
		setTitle("Wells & Outcrops - StrataBugs");
		setIcons();
		initWellsMenus();
		// load data
		jListWells.setCellRenderer(listRenderer);
		// The project combo still holds its empty initial model at this point, so this call finds
		// no project and only clears the list; wells appear once a project is selected.
		loadList();
		jListWells.setModel(listModelWells);
		// Every add, remove or change in the model triggers a full rescan of the wells for icon
		// flags; loadList adds its wells with one addAll, so a reload costs one scan for the clear
		// and one for the addAll.
		listModelWells.addListDataListener(new javax.swing.event.ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { setListRendererIcons(); }
			@Override public void intervalRemoved(ListDataEvent e) { setListRendererIcons(); }
			@Override public void contentsChanged(ListDataEvent e) { setListRendererIcons(); }
		});
		// Files dropped onto the list go to importCurves, which hands them to the wireline log
		// dialog of the selected well.
		jListWells.setTransferHandler(new FrameWellsListTransferHandler(this::importCurves));
		jListWells.setVisibleRowCount(10);
		jListWells.repaint();
		// Fills the project combo model before it is attached, so the combo shows its entries as
		// soon as it gets the model.
		updateProjectList();
		jComboBoxProject.setModel(comboBoxModelProjects);
		jComboBoxProject.repaint();
		jComboBoxWellList.setModel(comboBoxModelWellLists);
		jComboBoxWellList.repaint();
		// Keeps the first selected row scrolled into view, which matters when the selection is
		// changed from the map panel.
		jListWells.addListSelectionListener(e -> wellListSelectionChanged(e));
		jToolBar1.setFloatable(false);

		// set default location and size
		centreOnScreen();
		// Default size; decodeSession replaces it straight after when a saved size exists.
		setSize(DEFAULT_WIDTH_PX, DEFAULT_HEIGHT_PX);
		// Restores bounds and map visibility and, with restoreProject true, selects the saved
		// project, which loads its wells through the combo handler.
		decodeSession(restoreProject);
		
		setUpAndAddWellSelectionMapPanel();
	}

	/**
	 * Builds the map panel, wires it to the list, adds the View menu and applies the mapVisible
	 * state. If the panel's setup throws, the error is logged and the method returns before any of
	 * that, so the frame shows the list alone with no View menu, although wsmp is already
	 * assigned.
	 */
	private void setUpAndAddWellSelectionMapPanel() {
		wsmp = new WellSelectionMapJPanel();
		try {
			// With no project selected, the panel is set up with a null project ID.
			Project project = getProjectSelection().orElse(null);
			wsmp.setup(project != null ? project.getID() : null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while setting up well selection map panel.", e);
			return;
		}
		JScrollPane jsp = new JScrollPane();
		jsp.setViewportView(wsmp);
		// Sharing the list's data model and selection model means one selection state serves both
		// views, so selecting a well in either one selects it in the other.
		wsmp.setWellsListModel(jListWells.getModel());
		wsmp.setSelectionModel(jListWells.getSelectionModel());
		// Right-clicks and double-clicks on map wells reuse the list's popup menu and its
		// sample-opening action.
		wsmp.setWellPopupMenuHandler(this::showPopupMenuWells);
		wsmp.setWellDoubleClickHandler(this::openSamplesForWellList);
		jSplitPane1.setRightComponent(jsp);
		// Keeps the list at least 200 px wide when the split divider is dragged toward it.
		jSplitPane1.getLeftComponent().setMinimumSize(new Dimension(200, 100));
		
		// Add View menu item(s)
		JMenu jMenuView = new JMenu("View");
		jMenuItemHideMap = new JMenuItem("Hide Map");
		jMenuItemHideMap.addActionListener(a -> hideMap());
		jMenuView.add(jMenuItemHideMap);
		jMenuItemShowMap = new JMenuItem("Show Map");
		jMenuItemShowMap.addActionListener(a -> showMap());
		jMenuView.add(jMenuItemShowMap);
		// Background, projection and label-threshold items need a connected database; without one
		// the View menu holds only Hide Map and Show Map.
		if (sbdb != null && sbdb.isConnected()) {
			JMenuItem jMenuItemSetMapBackground = new JMenuItem("Select map background...");
			jMenuItemSetMapBackground.addActionListener(a -> {
				wsmp.showBackgroundSelectDialog();
				updateProjectionRadioButtons();
			});
			jMenuView.add(jMenuItemSetMapBackground);
			final JMenuItem jMenuItemResetMapBackground = new JMenuItem("Reset map background");
			jMenuItemResetMapBackground.addActionListener(a -> {
				wsmp.resetMapBackground();
				updateProjectionRadioButtons();
			});
			jMenuView.add(jMenuItemResetMapBackground);

			// The radio buttons start from the panel's current projection; after each change they
			// are re-read by updateProjectionRadioButtons rather than assumed.
			jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(wsmp.isWGS84Projection());
			jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(!wsmp.isWGS84Projection());
			jMenuSelectionMapProjection.add(jRadioButtonMenuItemSelectionMapProjectionWGS84);
			jRadioButtonMenuItemSelectionMapProjectionWGS84.addActionListener(a -> onSelectionProjectionWGS84());
			jMenuSelectionMapProjection.add(jRadioButtonMenuItemSelectionMapProjectionMercator);
			jRadioButtonMenuItemSelectionMapProjectionMercator.addActionListener(a -> onSelectionProjectionMercator());
			jMenuView.add(jMenuSelectionMapProjection);
			// The item's text shows the current threshold and is rewritten after each accepted
			// value.
			final JMenuItem jMenuMaxWellLabels = new JMenuItem("Set well label threshold ... (currently " +wsmp.getMaxWellsToShowLabels() + ")");
			jMenuView.add(jMenuMaxWellLabels);
			jMenuMaxWellLabels.addActionListener(a -> {
				String wellLabelLimit = JOptionPane.showInputDialog(this, "Enter the maximum number of labelled wells: ", wsmp.getMaxWellsToShowLabels());
				// Input that does not parse as an integer is caught and warned about, and the
				// threshold stays as it was; after a valid value the panel is asked to recheck its
				// labels against the new threshold.
				try {
					wsmp.setMaxWellsToShowLabels(Integer.parseInt(wellLabelLimit));
					jMenuMaxWellLabels.setText("Set well label threshold ... (currently " + wsmp.getMaxWellsToShowLabels() + ")");
					wsmp.checkNumberOfWellsAndSetLabelsIfNeeded();
				}
				catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this, "Enter a valid number", "Input error", JOptionPane.WARNING_MESSAGE);
				}
			});
			jMenuView.add(jMenuMaxWellLabels);
		}
		jMenuBar1.add(jMenuView);

		// When the restored session had the map hidden, the list's scroll pane is moved out of the
		// split pane straight into jPanel1 (adding a component to a new parent removes it from the
		// old one) and map updates are turned off; otherwise the map loads its wells and fits its
		// bounds.
		if (!mapVisible) {
			this.jPanel1.remove(this.jSplitPane1);
			this.jPanel1.add(this.jScrollPane1);
			wsmp.disableUpdates();
		}
		else {
			wsmp.updateWellList();
			wsmp.resetMapBounds();
			wsmp.enableUpdates();
		}
		// Only one of Show Map and Hide Map is visible at a time, and the zoom reset button only
		// while the map is shown.
		this.jMenuItemShowMap.setVisible(!mapVisible);
		this.jMenuItemHideMap.setVisible(mapVisible);
		this.jButtonResetMap.setVisible(mapVisible);
	}

	/**
	 * A failed projection change is only logged; the radio buttons are then reset from the panel's
	 * actual projection, so they show whatever projection the panel kept.
	 */
	private void onSelectionProjectionWGS84() {
		try {
			wsmp.setMapCRS(CrsCode.WGS84);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while trying to change the selection map CRS to WGS84", e);
		}
		updateProjectionRadioButtons();
		wsmp.repaint();
	}

	/**
	 * Same flow as the WGS84 handler, for the Mercator projection.
	 */
	private void onSelectionProjectionMercator() {
		try {
			wsmp.setMapCRS(CrsCode.MERCATOR);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while trying to change the selection map CRS to Mercator", e);
		}
		updateProjectionRadioButtons();
		wsmp.repaint();
	}

	/**
	 * Derives the radio state from the panel's block properties: WGS84 selects the WGS 84 item,
	 * and any other projection selects Mercator.
	 */
	private void updateProjectionRadioButtons() {
		if (wsmp.getBlock().getProp().getCrsCode() == CrsCode.WGS84) {
			jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(true);
			jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(false);
		} else {
			jRadioButtonMenuItemSelectionMapProjectionWGS84.setSelected(false);
			jRadioButtonMenuItemSelectionMapProjectionMercator.setSelected(true);
		}
	}

	/**
	 * getSelectedIndex gives the lowest selected index, so with several wells selected the first
	 * of them is scrolled into view.
	 */
	private void wellListSelectionChanged(ListSelectionEvent e) {
		if (!this.jListWells.getSelectionModel().isSelectionEmpty()) {
			this.jListWells.ensureIndexIsVisible(this.jListWells.getSelectedIndex());
		}
	}

	/**
	 * Swaps the split pane for the list's scroll pane, which leaves the split pane as it is added
	 * to jPanel1; resetting the visible row count to 10 lets pack size the frame around ten list
	 * rows, and the panel's updates are disabled while it is hidden.
	 */
	private void hideMap() {
		this.jPanel1.remove(this.jSplitPane1);
		this.jPanel1.add(this.jScrollPane1);
		this.jButtonResetMap.setVisible(false);
		this.jMenuItemHideMap.setVisible(false);
		this.jMenuItemShowMap.setVisible(true);
		mapVisible = false;
		jListWells.setVisibleRowCount(10);
		wsmp.disableUpdates();
		pack();
		repaint();
	}

	/**
	 * Reverses hideMap: the scroll pane must be put back as the split pane's left side before the
	 * split pane returns to jPanel1. The frame is packed, then reset to the default size, and the
	 * map reloads its wells and fits its bounds under a wait cursor before updates are enabled
	 * again.
	 */
	private void showMap() {
		this.jPanel1.remove(this.jScrollPane1);
		this.jSplitPane1.setLeftComponent(this.jScrollPane1);
		this.jPanel1.add(this.jSplitPane1);
		this.jButtonResetMap.setVisible(true);
		this.jMenuItemHideMap.setVisible(true);
		this.jMenuItemShowMap.setVisible(false);
		mapVisible = true;
		pack();
		setSize(DEFAULT_WIDTH_PX, DEFAULT_HEIGHT_PX);
		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			wsmp.updateWellList();
			wsmp.resetMapBounds();
		}
		finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
		wsmp.enableUpdates();
		repaint();
	}
	
	/**
	 * Sets the frame icon and, when the session asks for high-resolution icons, replaces the two
	 * toolbar buttons' PNG icons set in initComponents with SVG icons loaded in the background.
	 */
	private void setIcons() {
		setMultiResIconImage("frameWells.svg");
		if (SbugsSession.getSession().useHiResIcons()) {
			IconFactory.setButtonIconsInBackground(
					List.of(
							new IconFactory.ButtonIconInfo(jButtonSelectWell, "searchWells.svg")
					)
			);
			IconFactory.setButtonIconsInBackground(
					List.of(
							new IconFactory.ButtonIconInfo(jButtonResetMap, "zoom-to-extents.svg")
					)
			);
		}
	}

	/**
	 * Show icon/tooltip in list renderer
	 */
	private void setListRendererIcons() {
		// Scans every well and sets each flag once any well needs it; e.g. a black, unlocated,
		// writable well plus a red, located one gives locked false, locations true and colours
		// true. An SBException from the read-only check is rethrown unchecked, so it leaves the
		// list data listener that called this method.
		boolean hasLocked = false;
		boolean hasColours = false;
		boolean hasLocations = false;
		for (int i = 0; i < jListWells.getModel().getSize(); i++) {
			Well w = jListWells.getModel().getElementAt(i);
			try {
				if (!hasLocked && w.isReadOnly()) hasLocked = true;
			} catch (SBException e) {
				throw new RuntimeException(e);
			}
			// Any colour other than black counts, since the colour is compared with Color.BLACK by
			// equals.
			if (!hasColours && !Color.BLACK.equals(w.getHeader().getColour())) hasColours = true;
			if (!hasLocations && w.getHeader().hasLocation()) hasLocations = true;
		}
		listRenderer.setIcons(new WellsListRenderer.WellsListIcons(
				hasLocked, hasLocations, hasColours
		));
	}

	// ----------------- Observer interface --------------------------------

	@Override public void update(Observable obs, Object obj) {
		// Only a Well notifying with either kind of header object reloads the list; other
		// notifications are ignored. Reload errors are shown in a dialog instead of being thrown
		// back to the notifying well.
		try {
			if (obs instanceof Well && obj instanceof model3.WellHeader
					|| obs instanceof Well && obj instanceof com.stratadata.model3.well.WellHeader) {
				loadList();
				jListWells.repaint();
			}
		}
		catch (SQLException | SBException | RuntimeException sql) {
			SbugsExceptionHandler.showStackError(sql);
		}
	}

	// ----------------- Project dialog update interface --------------------------

	@Override
	public void projectWellListsChanged(Project project) {
		// Compared by reference with the selected project, so notifications about other projects
		// are ignored.
		if (project == jComboBoxProject.getSelectedItem()) {
			try {
				loadList();
			}
			catch (SQLException | SBException | RuntimeException sql) {
				SbugsExceptionHandler.showStackError(sql);
			}
		}
	}


	/**
	 * Retrieve the project list from the database
	 * @throws SQLException
	 */
	private void updateProjectList() throws SQLException {
		// Rebuilds the project combo and reselects the previous item; if that item is no longer in
		// the model, setSelectedItem leaves the selection the reload produced. The well list combo
		// is then rebuilt for whatever project ends up selected, or left empty if none.
		Object selection = jComboBoxProject.getSelectedItem();
		comboBoxModelProjects.removeAllElements();
		ProjectUtils.loadProjectCombo(sbdb, comboBoxModelProjects, true);
		jComboBoxProject.setSelectedItem(selection);
		// reload well list combo for the project
		Project project = jComboBoxProject.getSelectedItem() instanceof Project p
				? p : null;
		jComboBoxWellList.removeAllItems();
		if (project != null)
			ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
	}

	/**
	 * Load wells for selected project or well list
	 * @throws SQLException
	 * @throws SBException
	 */
	private void loadList() throws SQLException, SBException {
		// Reloads wells for the selected project: a selected well list narrows them to that list,
		// otherwise all project wells are read, and with no project the list is just cleared. The
		// frame registers on the project, the well list and each well so later changes reload it,
		// and a lone well is selected automatically. The wait cursor is reset in finally, and
		// database errors propagate to the caller.
		long start = System.currentTimeMillis();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			listModelWells.clear();
			Project project = jComboBoxProject.getSelectedItem() instanceof Project p
					? p : null;
			WellList wellList = jComboBoxWellList.getSelectedItem() instanceof WellList wl
					? wl : null;
			if (project != null) {
				project.addListener(this);
				Iterator<Well> wellIt;
				if (wellList == null)
					wellIt = sbdb.getWellService().getProjectWells(project.getID());
				else {
					wellList.addListener(this);
					wellIt = sbdb.getWellIterator(wellList.getID());
				}
				List<Well> wells = new ArrayList<>();
				while (wellIt.hasNext()) {
					Well well = wellIt.next();
					well.addObserver(this);
					wells.add(well);
				}
				if (sortSidetracks) {
					try {
						// If sorting fails, the assignment never happens and wells keeps the
						// database order; the failure is only logged.
						wells = new SidetrackSorter().sortSidetracks(wells);
					} catch (Exception e) {
				        LOGGER.log(Level.WARNING, "Error sorting wells with sidetracks: " + e.getMessage());
					}
				}
				listModelWells.addAll(wells);
				if (listModelWells.getSize() == 1)
					jListWells.setSelectedIndex(0);
			}
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}
		LOGGER.log(Level.FINE, "FrameWells.loadList() in {0}", System.currentTimeMillis() - start);
	}
	
	/**
	 * Set only here, so sidetrack grouping applies to every project reload; wells shown through
	 * loadList(List) are not sorted.
	 */
	private boolean sortSidetracks = true;
	private JMenuItem jMenuItemShowMap;
	private JMenuItem jMenuItemHideMap;

	/**
	 * Orders wells so each sidetrack follows the well it branches from: wells are grouped under
	 * their root well, sorted within each group, and the groups follow the roots' natural order.
	 * Parent wells are fetched from the database by ID.
	 */
	private class SidetrackSorter {
		
		private List<Well> sortSidetracks(List<Well> wells) {
			// Without any sidetrack, meaning no well with a parent ID above zero, the list is
			// returned as read.
			if (wells.stream().anyMatch(w -> w.getHeader().getParentWellID() > 0)) {
				// Within a group the order is parent ID, then the kickoff of the first-level
				// sidetrack the well descends from, then the well's own kickoff value, then well
				// ID, which keeps distinct wells apart in the TreeSet. Example: root 10 (parent
				// 0), well 11 (parent 10, kickoff 500), well 12 (parent 10, kickoff 300) and well
				// 13 (parent 11) sort as 10, 12, 11, 13.
				Map<Well, TreeSet<Well>> collection = wells.stream()
						.collect(Collectors.groupingBy(h -> getRoot(h),
								Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing((Well h) -> h.getHeader().getParentWellID())
										.thenComparing(h -> getKickoffFromRoot(h))
										.thenComparing(h -> h.getHeader().getKickoValue())
										.thenComparing(h -> h.getWellID())))));
				// Groups are ordered by Well.compareTo on their root, and sequencedValues then
				// walks them in that order when flattening.
				TreeMap<Well, TreeSet<Well>> sorted = new TreeMap<>(Well::compareTo);
				sorted.putAll(collection);
				return sorted.sequencedValues().stream()
						.flatMap(col -> col.stream())
						.collect(Collectors.toCollection(() -> new ArrayList<>()));
			}
			else {
				return wells;
			}
		}

		/**
		 * Follows parent IDs upward, one database lookup per level, until it reaches a well with
		 * no positive parent ID; a well with no parent is its own root.
		 */
		private Well getRoot(Well h) {
			Well root = h;
			while (root.getHeader().getParentWellID() > 0) {
				root = getWell(root.getHeader().getParentWellID());
			}
			return root;
		}

		/**
		 * Climbs from the well until its parent is the root, so the returned kickoff belongs to
		 * the first-level sidetrack on the path; for the root itself or a direct sidetrack it is
		 * the well's own kickoff. A missing kickoff counts as 0, ahead of any positive kickoff.
		 */
		private double getKickoffFromRoot(Well h) {
			Well root = getRoot(h);
			while (h.getHeader().getParentWellID() > 0 && h.getHeader().getParentWellID() != root.getWellID()) {
				h = getWell(h.getHeader().getParentWellID());
			}
			return h.getHeader().getKicko() != null ? h.getHeader().getKicko().doubleValue() : 0;
		}

		/**
		 * Wraps checked database errors as RuntimeException so the lookup can run inside the
		 * stream comparators; loadList catches it and keeps the unsorted order.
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
	 * Load an arbitrary list of wells (e.g., search results)
	 * @param selection
	 */
	private void loadList(List<Well> selection) {
		// Shows a given set of wells without reading the database or registering on any project or
		// well list; only the wells themselves are observed. As in loadList, a lone well is
		// selected automatically.
		listModelWells.clear();
		for (Well well : selection) {
			listModelWells.addElement(well);
			well.addObserver(this);
		}
		if (listModelWells.getSize() == 1)
			jListWells.setSelectedIndex(0);
	}

	/**
	 * Warns and returns false when nothing is selected; callers use it as a guard before acting on
	 * the selection.
	 */
	private boolean checkSelection() {
		if (jListWells.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, "Select well/outcrop(s)", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns the only selected well, or warns and returns null when zero or several are selected;
	 * callers stop on null.
	 */
	private Well getSelection() {
		List<Well> selection = jListWells.getSelectedValuesList();
		if (selection.size() != 1) {
			JOptionPane.showMessageDialog(this, "Select one well only", getTitle(), JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return selection.get(0);
	}

	/**
	 * Empty when the project combo shows a non-Project item or nothing.
	 */
	private Optional<Project> getProjectSelection() {
		return Optional.ofNullable(jComboBoxProject.getSelectedItem() instanceof Project p ? p : null);
	}

	private Optional<WellList> getWellListSelection() {
		return Optional.ofNullable(jComboBoxWellList.getSelectedItem() instanceof WellList l ? l : null);
	}

	/**
	 * Builds the Wells menu and the list popup from the same item list. Menu bar items are
	 * re-enabled each time the Wells menu opens, and popup items in showPopupMenuWells, because
	 * the selection can change between openings.
	 */
	private void initWellsMenus() {
		jMenuWells.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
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
		// SINGLE_WELL items act on exactly one well through getSelection; MULTI_WELL items act on
		// every selected well.
		initMenuItem("Edit header...", WellsMenuItem.ListSelectionCondition.SINGLE_WELL, new FunctionalAction(e -> editHeader()));
		initMenuItem("Remove from well list...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, WellsMenuItem.ProjectSelectionCondition.ANY, new FunctionalAction(e -> removeWell(false)));
		// Removing from the project needs a selected project; removing from a well list is allowed
		// without one, in which case it only drops wells from the displayed list.
		initMenuItem("Remove from project...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, WellsMenuItem.ProjectSelectionCondition.PROJECT, new FunctionalAction(e -> removeWell(true)));
		initMenuItem("Delete", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> deleteWell()));
		initMenuItem("Permissions...", WellsMenuItem.ListSelectionCondition.SINGLE_WELL, new FunctionalAction(e -> permissions()));
		initMenuItem("Project / well list membership...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> projectMembership()));
		initMenuSeparator();

		// The sample-opening item is shown in bold with an icon; double-clicks in the list and the
		// map run the same action.
		initMenuItem("Samples & Interpretations...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, WellsMenuItem.ProjectSelectionCondition.ANY, new FunctionalAction(e -> openSamples()), new ImageIcon(getClass().getResource("/resources/frameicon/16Samples.png")), true);
		initMenuItem("Cored intervals...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> cores()));
		initMenuItem("Casing...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> casing()));
		initMenuItem("Wireline logs...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> curves()));
		initMenuItem("Lithology...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> lithology()));
		initMenuItem("Seismic markers...", WellsMenuItem.ListSelectionCondition.MULTI_WELL, new FunctionalAction(e -> markers()));
		initMenuItem("Deviation survey (TVD)...", WellsMenuItem.ListSelectionCondition.SINGLE_WELL, new FunctionalAction(e -> tvd()));
		initMenuItem("Two way time (TWT)...", WellsMenuItem.ListSelectionCondition.SINGLE_WELL, new FunctionalAction(e -> twt()));
		initMenuSeparator();
		// Enabled even with nothing selected, in which case every listed well is saved.
		initMenuItem("Save as well list...", WellsMenuItem.ListSelectionCondition.ANY, new FunctionalAction(e -> saveAsWellList()));
	}

	/**
	 * Shorthand for an item with no project requirement, no icon and normal font.
	 */
	private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc, AbstractAction action) {
		initMenuItem(text, sc, WellsMenuItem.ProjectSelectionCondition.ANY, action, null, false);
	}

	private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc, WellsMenuItem.ProjectSelectionCondition pc, AbstractAction action) {
		initMenuItem(text, sc, pc, action, null, false);
	}

	/**
	 * Two items are built because a Swing component can sit in only one menu; both wrap the same
	 * action, so enabling one item also updates the shared action that the other item follows.
	 */
	private void initMenuItem(String text, WellsMenuItem.ListSelectionCondition sc, WellsMenuItem.ProjectSelectionCondition pc, AbstractAction action, Icon icon, boolean boldFont) {
		jMenuWells.add(new WellsMenuItem(text, sc, pc, action, icon, boldFont));
		jPopupMenuWells.add(new WellsMenuItem(text, sc, pc, action, icon, boldFont));
	}

	/**
	 * Separators go into both menus as well, so the two menus keep the same layout.
	 */
	private void initMenuSeparator() {
		jMenuWells.add(new JPopupMenu.Separator());
		jPopupMenuWells.add(new JPopupMenu.Separator());
	}

	/**
	 * Menu item carrying the selection rules under which it is enabled; the rules are applied by
	 * its setEnabled(int, boolean), called when a menu opens.
	 */
	private static class WellsMenuItem extends JMenuItem {
		private final ListSelectionCondition listCondition;
		private final ProjectSelectionCondition projectCondition;
		
		private enum ListSelectionCondition {
			SINGLE_WELL, MULTI_WELL, ANY
		}

		private enum ProjectSelectionCondition {
			PROJECT, ANY
		}
		
		/**
		 * super(action) binds the item to the shared action; text, icon and font are then set on
		 * the item itself, since FunctionalAction supplies no name or icon.
		 */
		public WellsMenuItem(String text, ListSelectionCondition listCondition, ProjectSelectionCondition projectCondition, AbstractAction action, Icon icon, boolean boldFont) {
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
		 * Enables the item only when the list selection size matches the item's condition: exactly
		 * 1 for SINGLE_WELL, at least 1 for MULTI_WELL. PROJECT items also need a project
		 * selected. The shared action is updated too; the menu bar's items are evaluated again
		 * whenever the Wells menu opens.
		 */
		public void setEnabled(int selectionSize, boolean projectSelected) {
			boolean enabled = switch (listCondition) {
				case SINGLE_WELL -> selectionSize == 1;
				case MULTI_WELL -> selectionSize > 0;
				case ANY -> true;
			};
			enabled &= switch (projectCondition) {
				case PROJECT -> projectSelected;
				case ANY -> true;
			};
			super.setEnabled(enabled);
			getAction().setEnabled(enabled);
		}
	}

	/**
	 * Wraps a lambda as an Action so one instance can back several menu items and be enabled or
	 * disabled as a unit.
	 */
	public static class FunctionalAction extends AbstractAction {

		private final ActionListener action;

		public FunctionalAction(ActionListener customAction) {
			this.action = customAction;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			this.action.actionPerformed(e);
		}
		
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPopupMenuWells = new javax.swing.JPopupMenu();
		jComboBoxProject = new javax.swing.JComboBox();
		jLabel1 = new javax.swing.JLabel();
		jButtonProjects = new javax.swing.JButton();
		jLabel2 = new javax.swing.JLabel();
		jComboBoxWellList = new javax.swing.JComboBox();
		jButtonWellList = new javax.swing.JButton();
		jToolBar1 = new javax.swing.JToolBar();
		jButtonSelectWell = new javax.swing.JButton();
		jButtonResetMap = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListWells = new javax.swing.JList<Well>();
		jMenuBar1 = new javax.swing.JMenuBar();
		jMenuFile = new javax.swing.JMenu();
		jMenuItemSelectWell = new javax.swing.JMenuItem();
		jMenuItemAddWell = new javax.swing.JMenuItem();
		jSeparator3 = new javax.swing.JPopupMenu.Separator();
		jMenuItemHelp = new javax.swing.JMenuItem();
		jMenuItemClose = new javax.swing.JMenuItem();
		jMenuProject = new javax.swing.JMenu();
		jMenuItemCreateDatabase = new javax.swing.JMenuItem();
		jMenuItemProjectPlan = new javax.swing.JMenuItem();
		jMenuItemKml = new javax.swing.JMenuItem();
		jMenuWells = new javax.swing.JMenu();

		// Closing with the window button goes through formWindowClosing, which saves the session
		// before the window is disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(400, 300));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// Up to 40 projects show in the drop-down before it scrolls.
		jComboBoxProject.setMaximumRowCount(40);
		jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jComboBoxProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxProjectActionPerformed(evt);
			}
		});

		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		jLabel1.setText("Project:");

		jButtonProjects.setText("...");
		jButtonProjects.setToolTipText("Open project selector");
		jButtonProjects.putClientProperty("JComponent.sizeVariant", "small");
		jButtonProjects.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonProjectsActionPerformed(evt);
			}
		});

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		// Label and menu texts come from the locale/UiText resource bundle.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("locale/UiText"); // NOI18N
		jLabel2.setText(bundle.getString("label.welllist")); // NOI18N

		jComboBoxWellList.setMaximumRowCount(40);
		jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jComboBoxWellList.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxWellListActionPerformed(evt);
			}
		});

		jButtonWellList.setText("...");
		jButtonWellList.setToolTipText("Open well list selector");
		jButtonProjects.putClientProperty("JComponent.sizeVariant", "small");
		jButtonWellList.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonWellListActionPerformed(evt);
			}
		});

		jToolBar1.setRollover(true);

		// PNG icon used until setIcons replaces it with an SVG when high-resolution icons are on.
		jButtonSelectWell.setIcon(new ImageIcon(getClass().getResource("/resources/icon/searchWells.png"))); // NOI18N
		jButtonSelectWell.setToolTipText("Select wells...");
		jButtonSelectWell.setFocusable(false);
		jButtonSelectWell.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonSelectWell.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonSelectWell.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSelectWellActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonSelectWell);

		// Glue pushes the map reset button to the right end of the toolbar.
		jToolBar1.add(Box.createHorizontalGlue());

		jButtonResetMap.setIcon(new ImageIcon(getClass().getResource("/resources/icon/zoom-to-extents.png"))); // NOI18N
		jButtonResetMap.setToolTipText("Reset map zoom");
		jButtonResetMap.setFocusable(false);
		jButtonResetMap.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonResetMap.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonResetMap.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonResetMapActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonResetMap);

		jPanel1.setLayout(new java.awt.BorderLayout());

		jListWells.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// Press and release both route to the popup logic because the popup trigger arrives on
		// press on some platforms and on release on others; clicks handle double-click.
		jListWells.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListWellsMouseClicked(evt);
			}
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jListWellsMousePressed(evt);
			}
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				jListWellsMouseReleased(evt);
			}
		});
		jScrollPane1.setViewportView(jListWells);

		// The list starts as the split pane's left side; the map panel becomes the right side once
		// it is set up.
		jSplitPane1.setLeftComponent(jScrollPane1);

		jPanel1.add(jSplitPane1, java.awt.BorderLayout.CENTER);

		jMenuFile.setText(bundle.getString("menu.file")); // NOI18N

		jMenuItemSelectWell.setText(bundle.getString("menu.selectwells")); // NOI18N
		jMenuItemSelectWell.setToolTipText("Search for wells to add to the selected project");
		jMenuItemSelectWell.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemSelectWellActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemSelectWell);

		jMenuItemAddWell.setText(bundle.getString("FrameWells.menu.newwell")); // NOI18N
		jMenuItemAddWell.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemAddWellActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemAddWell);
		jMenuFile.add(jSeparator3);

		jMenuItemHelp.setText(bundle.getString("menu.help")); // NOI18N
		jMenuItemHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemHelpActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemHelp);

		jMenuItemClose.setText(bundle.getString("menu.exit")); // NOI18N
		jMenuItemClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemCloseActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemClose);

		jMenuBar1.add(jMenuFile);

		jMenuProject.setText("Project");

		jMenuItemCreateDatabase.setText(bundle.getString("FrameWells.menu.createdb")); // NOI18N
		jMenuItemCreateDatabase.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemCreateDatabaseActionPerformed(evt);
			}
		});
		jMenuProject.add(jMenuItemCreateDatabase);

		jMenuItemProjectPlan.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/16Map.png"))); // NOI18N
		jMenuItemProjectPlan.setText("Sidetrack chart..."); // NOI18N
		jMenuItemProjectPlan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemProjectPlanActionPerformed(evt);
			}
		});
		jMenuProject.add(jMenuItemProjectPlan);

		jMenuItemKml.setText("Export KML positions"); // NOI18N
		jMenuItemKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemKmlActionPerformed(evt);
			}
		});
		jMenuProject.add(jMenuItemKml);

		jMenuBar1.add(jMenuProject);

		jMenuWells.setText("Wells");
		jMenuBar1.add(jMenuWells);

		setJMenuBar(jMenuBar1);

		// Top rows hold the project and well list labels, combos and selector buttons; the list
		// and map panel fills the middle and the toolbar sits at the bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
										.add(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(layout.createSequentialGroup()
												.add(layout.createParallelGroup(GroupLayout.TRAILING)
														.add(jLabel2)
														.add(jLabel1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(jComboBoxWellList, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
																.addPreferredGap(LayoutStyle.RELATED)
																.add(layout.createParallelGroup(GroupLayout.LEADING)
																		.add(jButtonProjects, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
																		.add(GroupLayout.TRAILING, layout.createSequentialGroup()
																				.add(jButtonWellList, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
																				.addContainerGap())))))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel1)
								.add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jButtonProjects))
								.add(9, 9, 9)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(jLabel2)
										.add(jComboBoxWellList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(jButtonWellList))
										.add(7, 7, 7)
										.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addContainerGap())
				);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Created with the frame but filled with its two radio items only when the map panel is set up
	 * with a connected database.
	 */
	private JMenu jMenuSelectionMapProjection = new JMenu("Map projection");
	private JRadioButtonMenuItem jRadioButtonMenuItemSelectionMapProjectionMercator = new JRadioButtonMenuItem("Mercator");
	private JRadioButtonMenuItem jRadioButtonMenuItemSelectionMapProjectionWGS84 = new JRadioButtonMenuItem("WGS 84");
	private javax.swing.JButton jButtonProjects;
	private javax.swing.JButton jButtonSelectWell;
	private javax.swing.JButton jButtonResetMap;
	private javax.swing.JButton jButtonWellList;
	private javax.swing.JComboBox jComboBoxProject;
	private javax.swing.JComboBox jComboBoxWellList;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JList<Well> jListWells;
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JMenu jMenuFile;
	private javax.swing.JMenuItem jMenuItemAddWell;
	private javax.swing.JMenuItem jMenuItemClose;
	private javax.swing.JMenuItem jMenuItemCreateDatabase;
	private javax.swing.JMenuItem jMenuItemHelp;
	private javax.swing.JMenuItem jMenuItemKml;
	private javax.swing.JMenuItem jMenuItemProjectPlan;
	private javax.swing.JMenuItem jMenuItemSelectWell;
	private javax.swing.JMenu jMenuProject;
	private javax.swing.JMenu jMenuWells;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPopupMenu jPopupMenuWells;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JPopupMenu.Separator jSeparator3;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JToolBar jToolBar1;
	// End of variables declaration//GEN-END:variables

	// -----------------------------------------------------------------------------------------------------------

	private void jButtonProjectsActionPerformed(java.awt.event.ActionEvent evt) {
		// Opens the modal project selector beside the frame, then reloads the project list whether
		// or not a project was chosen. A chosen project is selected in the combo, which reloads
		// the wells, and passed to the parent frame.
		try {
			DialogSelectProject dialogProjects = new DialogSelectProject(this, true, sbdb, true, parent.getChartManager());
			Point p = getLocation();
			dialogProjects.setLocation(p.x + 25, p.y + 25);
			dialogProjects.setVisible(true);
			updateProjectList();

			if (dialogProjects.selection != null) {
				jComboBoxProject.setSelectedItem(dialogProjects.selection);
				parent.setProject(dialogProjects.selection);
			}

		}
		catch (SQLException | SBException | RuntimeException sql) {
			SbugsExceptionHandler.showStackError(sql);
		}
	}

	/**
	 * Opens sample panels for all selected wells.
	 */
	private void openSamples() {
		openSamplesForWellList(jListWells.getSelectedValuesList());
	}

	/**
	 * The map's cursor is cleared first and a wait cursor shown while the parent opens each well's
	 * samples; a failure on one well is reported and the remaining wells still open.
	 */
	private void openSamplesForWellList(List<Well> wells) {
		try {
			if (wsmp != null) {
				wsmp.clearCursor();
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			for (Well well : wells) {
				try {
					parent.addSamplesWell(well, true);
				} catch (SBException | SQLException | RuntimeException e) {
					SbugsExceptionHandler.showStackError("SQL Error", e, this);
				}
			}
		}
		finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Opens or re-shows the seismic marker dialog of each selected well; the casing, cores, curves
	 * and lithology actions work the same way.
	 */
	private void markers() {
		markersDialogs.createOrShowDialog();
	}

	/**
	 * Needs exactly one selected well; the modal dialog gets the well's own depth units.
	 */
	private void twt() {
		Well well = getSelection();
		if (well == null) return;

		try {
			DialogTWT dialog = new DialogTWT(this, true, well, well.getWellUnits());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	/**
	 * Like twt, but after the modal dialog closes the map panel reloads its well list.
	 */
	private void tvd() {
		Well well = getSelection();
		if (well == null) return;

		try {
			DialogTVD dialog = new DialogTVD(this, true, well, well.getWellUnits());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			wsmp.updateWellList();
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	private void casing() {
		casingDialogs.createOrShowDialog();
	}

	private void cores() {
		coresDialogs.createOrShowDialog();
	}

	/**
	 * Removes the selected wells from the selected well list, or from the project when fromProject
	 * is true or no list is selected. Each well is handled in turn: confirm the membership effect,
	 * check chart use when the well leaves the project, then remove and commit. Cancel stops the
	 * loop, but wells already handled stay removed.
	 */
	private void removeWell(boolean fromProject) {
		final String msgTitle = "Remove Well";

		// Nothing selected: warn and stop.
		if (jListWells.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to remove from project or well list",
					msgTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// this method removes from the well list, unless there is no well list selection
		if (jComboBoxProject.getSelectedIndex() < 1) {
			// no active project, remove well from current list
			for (Well well : jListWells.getSelectedValuesList()) {
				// With no project (index 0 or -1) the wells only leave the displayed model;
				// nothing is written to the database.
				listModelWells.removeElement(well);
			}
			return;
		}

		// Database-wide write permission is checked once, before any well is touched.
		if (!SBRestrictable.canWrite(sbdb)) {
			JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false),
					msgTitle, JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Any item past index 0 is taken to be a Project here.
		Project project = (Project)jComboBoxProject.getSelectedItem();

		List selection = jListWells.getSelectedValuesList();
		if (selection.size() < 1) {
			JOptionPane.showMessageDialog(this, "Please select well(s) to remove", msgTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// apply options to the whole batch of wells
		// if well list is selected and this is not a full-well removal (from project),
		// it will just be removed from the well list
		boolean removeAllFromProject = false;
		// Yes for all answers are held in these flags across the loop, so later wells skip the
		// matching question.
		boolean remainAllInProject = false;

		for (Object wellObj : selection) {
			Well well = (Well)wellObj;
			WellList wellList = null;
			// A well list is used only for a plain list removal; with fromProject it stays null
			// and the well leaves the whole project.
			if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
				if (!fromProject) {
					wellList = wl;
				}
			}

			boolean wellWillRemainInProject = false;

			List<Integer> chartIDs = Collections.EMPTY_LIST;
			List<String[]> tabs = Collections.EMPTY_LIST;

			try {
				// The well stays in the project if any other well list of the project holds it;
				// lists and wells are compared by reference.
				if (wellList != null) {
					// check whether the well also belongs to another well list of the project
					findList:
					for (WellList wl : (List<WellList>) (List) sbdb.getWellListService().getWellLists(project.getID())) {
						if (wl == wellList) {
							continue;
						}
						Iterator<Well> it = sbdb.getWellIterator(wl.getID());
						while (it.hasNext()) {
							if (it.next() == well) {
								wellWillRemainInProject = true;
								break findList;
							}
						}
					}
					// Staying in the project needs only confirmation: Yes continues for this well,
					// Yes for all stops further questions of this kind, and Cancel or closing the
					// dialog ends the whole removal.
					if (wellWillRemainInProject) {
						if (!remainAllInProject) {
							String message = "'" + well.getWellName() + "' will be removed from well list '"
									+ wellList.getName()
									+ "' but remains in the project via another well list.\nContinue?";

							Object[] options = {"Yes", "Yes for all", "Cancel"};
							int option = JOptionPane.showOptionDialog(this, message,
									msgTitle,
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE,
									null,     //no custom icon
									options,  //the titles of buttons
									null);    //default button title

							// A closed dialog returns -1 and is treated as Cancel.
							switch (option) {
								case 0 -> wellWillRemainInProject = true;
								case 1 -> remainAllInProject = true; // applies to all
								case 2, JOptionPane.CLOSED_OPTION -> { return; }
							}
						}
					}
					else if (!removeAllFromProject) {
						// The well is in no other list, so taking it out of this list removes it
						// from the project; the same three answers apply, with Yes for all
						// recorded in removeAllFromProject.
						String message = "'" + well.getWellName() + "' will be entirely removed from the project,\n"
								+ "as it does not belong to any other well list.\n"
								+ "Are you sure you want to continue?";

						Object[] options = {"Yes", "Yes for all", "Cancel"};
						int option = JOptionPane.showOptionDialog(this, message,
								msgTitle,
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,     //no custom icon
								options,  //the titles of buttons
								null);    //default button title

						switch (option) {
							case 0 -> wellWillRemainInProject = false;
							case 1 -> removeAllFromProject = true; // applies to all
							case 2, JOptionPane.CLOSED_OPTION -> { return; }
						}
					}
				}
				else {
					// Whole-project removal asks only when the project has more than one well
					// list, and not again after Yes for all; with one list or none it goes ahead
					// without asking.
					if (sbdb.getWellListService().getWellLists(project.getID()).size() > 1) {
						// question only occurs if project contains multiple well lists
						if (removeAllFromProject) {
							wellWillRemainInProject = false;
						}
						else {
							String message = "'" + well.getWellName()
									+ "' will be removed from all well lists in project '"
									+ project.getName() + "'.\n"
									+ "Are you sure you want to continue?";

							Object[] options = {"Yes", "Yes for all", "Cancel"};
							int option = JOptionPane.showOptionDialog(this, message,
									msgTitle,
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE,
									null,     //no custom icon
									options,  //the titles of buttons
									null);    //default button title

							switch (option) {
								case 0 -> wellWillRemainInProject = false;
								case 1 -> removeAllFromProject = true; // applies to all
								case 2, JOptionPane.CLOSED_OPTION -> { return; }
							}
						}
					}
				}

				// Charts and tabs are looked up only for wells leaving the project; wells that
				// stay keep their chart entries.
				if (!wellWillRemainInProject) {
					chartIDs = parent.getChartManager().searchChartMember(well.getWellID(), project.getID());
					tabs = parent.getChartManager().getTabs(well.getWellID(), project.getID());
				}
			}
			catch (SQLException | SBException | RuntimeException e) {
				// A lookup error stops the loop; wells handled earlier stay removed.
				SbugsExceptionHandler.showStackError("Error searching project data", e);
				return;
			}

			// Offers three buttons: Show charts ends the removal after listing them, Remove well
			// deletes the well's chart data and tabs first, and Cancel or closing the dialog ends
			// the removal.
			if (!wellWillRemainInProject && (!chartIDs.isEmpty() || !tabs.isEmpty())) {
				String msg = "Well '" + well.getWellName() + "' occurs in " + chartIDs.size() + " project chart" + (chartIDs.size() == 1 ? "" : "s") + ".";
				if (!chartIDs.isEmpty())
					msg += "\nRemoving the well from the project will remove it from these chart templates, and delete templates in which it was the only well.";
				if (!tabs.isEmpty())
					msg += "\n\nThere are also " + tabs.size() + " chart tabs associated with this well/project.\n"
							+ "These will be deleted if you continue (this may also affect other users).";

				String showCharts = "Show charts...";
				String delete = "Remove well";
				String cancel = "Cancel";

				JOptionPane pane = new JOptionPane(msg,
						JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, new Object[] {showCharts, delete, cancel}, well);
				JDialog dialog = pane.createDialog(this, msgTitle);
				dialog.setVisible(true);

				Object val = pane.getValue();
				// getValue returns the chosen button's string, or null when the dialog is closed.
				if (val == null || val.equals(cancel)) { // clicked x
					return;
				}

				// Chart data is deleted and committed before the well itself is removed below; on
				// error it is rolled back and the loop stops. results holds well blocks removed,
				// scheme blocks updated and charts deleted, in that order.
				if (val == delete) {
					try {
						this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						int[] results = parent.getChartManager().deleteWell(well.getWellID(), project.getID());
						int tabResults = parent.getChartManager().deleteTabs(well.getWellID(), project.getID());
						sbdb.commit();
						String resultMsg = "Well blocks removed: " + results[0];
						resultMsg += "\nScheme blocks updated: " + results[1];
						resultMsg += "\nCharts deleted: " + results[2];
						if (tabResults > 0)
							resultMsg += "\nTabs deleted: " + tabResults;
						JOptionPane.showMessageDialog(this, resultMsg, well.getWellName(), JOptionPane.INFORMATION_MESSAGE);
					}
					catch (SQLException | SBException | SBPermissionException e) {
						sbdb.doRollback();
						SbugsExceptionHandler.showStackError("Error updating charts - well not removed from project", e);
						return;
					}
					finally {
						this.setCursor(Cursor.getDefaultCursor());
					}
				}
				else if (val == showCharts) {
					// Lists the chart templates using the well, then returns without removing this
					// or any later well.
					try {
						List<ChartTemplate> templates = new LinkedList<>();
						for (Integer id : chartIDs) {
							templates.add(parent.getChartManager().getChartTemplate(id));
						}
						DialogList.displayListDialog(this, "Chart Templates in Project With Well: " + well, new UserPrefsHelper(sbdb), templates, null);
					}
					catch (SQLException e) {
						SbugsExceptionHandler.showDialogStackError(e, this);
					}
					return;
				}
			}

			// Each well is removed and committed on its own, and the list reloads after each; a
			// failure here is reported and the loop moves on to the next well.
			try {
				if (wellList != null) {
					sbdb.removeWellsFromWellList(List.of(well), wellList.getID());
				}
				else {
					sbdb.removeWellFromProject(well, project.getID());
				}
				sbdb.commit();
				loadList();
			}
			catch (RuntimeException | SQLException | SBException | SBPermissionException e) {
				SbugsExceptionHandler.showStackError("Error removing well", e, this);
			}
		}
	}

	/**
	 * Brings the frame back from the minimised state.
	 */
	public void restoreFrame() {
		setState(NORMAL);
	}

	/**
	 * Saves wells into an empty well list chosen in a dialog: with a selection, Yes saves only the
	 * selected wells, No saves every listed well and Cancel stops; with no selection every listed
	 * well is saved.
	 */
	private void saveAsWellList() {
		List<Well> selection = jListWells.getSelectedValuesList();
		List<Well> toAdd = null;
		if (!selection.isEmpty()) {
			int opt = JOptionPane.showConfirmDialog(this, "Restrict to selected well/outcrop(s)?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt == JOptionPane.CANCEL_OPTION) {
				return;
			}
			if (opt == JOptionPane.YES_OPTION) {
				toAdd = selection;
			}
		}
		if (toAdd == null) {
			toAdd = Collections.list(listModelWells.elements());
		}

		try {
			DialogSelectProjectWellList dialog = new DialogSelectProjectWellList(this, sbdb, null, parent.getChartManager());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// A null selection means the dialog was closed without choosing; nothing is saved.
			if (dialog.getSelection() == null) {
				return; // nothing to do
			}
			WellList wellList = dialog.getSelection();
			// Only an empty target list is accepted, so existing members are not mixed with the
			// new ones. After adding, the combos switch to the list's project and to the list
			// itself, which reloads the display.
			if (sbdb.getnWells(wellList.getID()) <= 0) {
				sbdb.addWellsToWellList(toAdd, wellList.getID());
				updateProjectList();
				jComboBoxProject.setSelectedItem(sbdb.getProject(wellList.getProjID()));
				jComboBoxWellList.setSelectedItem(wellList);
			}
			else {
				JOptionPane.showMessageDialog(this, "Please choose an empty well list", "Save as well list", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (SQLException | SBException | SBPermissionException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	private void jListWellsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListWellsMouseClicked
		// open samples panel on double click
		mouseClicked(evt);
	}//GEN-LAST:event_jListWellsMouseClicked

	/**
	 * Runs on every change of the project combo, including selections made in code by
	 * decodeSession, updateProjectList and the add methods. A Project reloads the well list combo
	 * and the wells, tells the parent frame and, when the map is shown, points the map at it and
	 * fits its bounds; a String entry clears the well list combo and the map's project.
	 */
	private void jComboBoxProjectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxProjectActionPerformed
		try {
			Object o = jComboBoxProject.getSelectedItem();
			if (o == null) return;
			if (o instanceof Project project) {
				ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
				loadList();
				parent.setProject(project);
				// update well selection map panel if showing
				if (wsmp != null && mapVisible) {
					wsmp.setProject(project.getID());
					wsmp.resetMapBounds();
				}
			}
			else if (o instanceof String) {
				comboBoxModelWellLists.removeAllElements();
				if (wsmp != null && mapVisible) {
					wsmp.setProject(null);
					wsmp.resetMapBounds();
				}
			}
		}
		catch (SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}//GEN-LAST:event_jComboBoxProjectActionPerformed

	/**
	 * Select wells to add to project (non project wells)
	 */
	private void selectWell() {
		// Without a licence the frame warns and closes itself through the close handler, which
		// also saves the session.
		if (!SbugsLicense.checkRLMlicense()) {
			JOptionPane.showMessageDialog(FrameWells.this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
			jMenuItemCloseActionPerformed(null);
			return;
		}

		DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
		// Places the dialog just right of the frame, pulled left if it would pass the screen edge:
		// a frame at x 100 with width 800 gives x 900, and a 400 px dialog on a 1200 px screen is
		// moved to x 800.
		int x = this.getX() + this.getWidth();
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		if (x + dialog.getWidth() > screenWidth)
			x = screenWidth - dialog.getWidth();
		dialog.setLocation(x, this.getY() + 25);
		dialog.setVisible(true);
		// A null selection means the search was cancelled.
		if (dialog.getSelection() == null) return;

		addWellSelection(dialog.getSelection());
	}

	/**
	 * Add an arbitrary selection of wells (e.g. from search)
	 * @param selection
	 */
	public void addWellSelection(List<Well> selection) {
		// Shows searched wells, adding them to the project first when needed. With a project
		// selected and write access, the wells are checked for membership in the selected list, or
		// in the project when no list is selected; if any is missing, the user chooses between
		// adding them all and viewing them apart from the project. If all are members, the display
		// is left as it is.
		try {
			boolean askProject = false;
			boolean askWellList = false;

			if (jComboBoxProject.getSelectedItem() instanceof Project project) {
				// check if any of the well to be added are NOT in the current project
				WellList wellList  = null;
				if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
					wellList = wl;
				}
				// Without write access the membership check is skipped, so nothing is added and
				// the searched wells are shown on their own.
				if (SBRestrictable.canWrite(sbdb)) {
					// The check stops at the first non-member; one is enough to ask about the
					// whole selection.
					for (Well well : selection) {
						if (wellList != null) {
							if (!well.getHeader().isWellListMember(wellList.getID())) {
								askWellList = true;
								break;
							}
						}
						else {
							if (!sbdb.getWellListService().isWellProjectMember(project.getID(), well.getWellID())) {
								askProject = true;
								break;
							}
						}
					}
				}
				if (askProject || askWellList) {
					// add search selection (i.e. entire selection only)
					if (JOptionPane.showConfirmDialog(this, "Add selected wells to "
									+ (askWellList ? "well list?" : "project?"),
							getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						// With no list selected the project's default list receives the wells; if
						// there is none, nothing is added.
						if (wellList == null) {
							wellList = sbdb.getDefaultWellList(project.getID(), false);
							if (wellList == null) {
								JOptionPane.showMessageDialog(this, "No well list selected and no default well list available, well(s) not added.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
								return;
							}
						}
						sbdb.addWellsToWellList(selection, wellList.getID());
						sbdb.commit();
						// Selecting the target list makes the combo show it alongside the reload
						// that follows.
						jComboBoxWellList.setSelectedItem(wellList);
						loadList();
					}
					else {
						// Declining switches to no project and shows the searched wells alone.
						jComboBoxProject.setSelectedIndex(0);
						jComboBoxWellList.removeAllItems();
						this.loadList(selection);
					}
				}
				else if (!SBRestrictable.canWrite(sbdb)) {
					// Without write access the searched wells are likewise shown apart from the
					// project.
					jComboBoxProject.setSelectedIndex(0);
					jComboBoxWellList.removeAllItems();
					this.loadList(selection);
				}
			}
			else {
				this.loadList(selection);
			}
		} catch (SQLException | SBException | SBPermissionException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}


	/**
	 * Permanently deletes each selected well after permission checks and confirmation, first
	 * clearing its chart data, closing its samples panel and notifying chart listeners. Each
	 * well's deletion is committed on its own.
	 */
	private void deleteWell() {
		if (jListWells.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, "Select well/outcrop(s) to delete", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The database-wide check comes first; each well's own permission is checked inside the
		// loop, and a denied well is skipped.
		if (!SBRestrictable.canWrite(sbdb)) {
			JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false), "Delete Wells", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Buttons are Yes 0, No 1, All 2 and Cancel 3: Cancel or closing ends the loop, No
			// skips the well, and All (NO_OPTION + 1, i.e. 1 + 1 = 2) stops asking for the
			// remaining wells.
			boolean confirmWell = true;
			for (Object obj : jListWells.getSelectedValuesList()) {
				Well well = (Well)obj;
				try {
					// A denied well triggers a warning and is skipped, so its charts are left
					// untouched.
					if (!well.canWrite(sbdb, null)) {
						JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), "Delete Wells", JOptionPane.WARNING_MESSAGE);
						continue;
					}
				}
				catch (SQLException sql) {
					SbugsExceptionHandler.showStackError("SQL Error", sql, this);
					return;
				}
				if (confirmWell) {
					String[] options = {"Yes", "No", "All", "Cancel"};
					int opt = JOptionPane.showOptionDialog(this, "Permanently delete well: " + well.getWellName() + "?",
							getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					if (opt == JOptionPane.CLOSED_OPTION || opt == 3)
						break;
					if (opt == JOptionPane.NO_OPTION)
						continue;
					if (opt == JOptionPane.NO_OPTION + 1)
						confirmWell = false;
				}

				// query if this well is used in any charts
				try {
					// Chart use is searched with a null project ID, where removeWell passes the
					// selected project.
					List<Integer> charts = parent.getChartManager().searchChartMember(well.getWellID(), null);
					if (!charts.isEmpty()) {
						String msg = "This well: " + well.getWellName() + " occurs in " + charts.size() + " chart" + (charts.size() == 1 ? "" : "s") + ".\n";
						msg += "Deleting the well will remove it from chart templates, and delete templates in which it was the only well.";
						String showCharts = "Show charts...";
						String delete = "Delete well";
						String cancel = "Cancel";
						JOptionPane pane = new JOptionPane(msg,
								JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, new Object[] {showCharts, delete, cancel}, obj);
						JDialog dialog = pane.createDialog(this, "Delete Well");
						dialog.setVisible(true);

						Object val = pane.getValue();
						// Cancel or closing the dialog ends the whole delete run, leaving this and
						// later wells untouched.
						if (val == null || val.equals(cancel)) { // clicked x
							return;
						}

						// The well is cleared from charts, a summary is shown, and the deletion
						// below proceeds.
						if (val == delete) {
							int[] results = null;
							try {
								this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								results = parent.getChartManager().deleteWell(well.getWellID(), null);
							}
							finally {
								this.setCursor(Cursor.getDefaultCursor());
							}
							String resultMsg = "Well blocks removed: " + results[0];
							resultMsg += "\nScheme blocks updated: " + results[1];
							resultMsg += "\nCharts deleted: " + results[2];
							JOptionPane.showMessageDialog(this, resultMsg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
						}
						else if (val == showCharts) {
							// Shows the templates using the well and ends the run without deleting
							// it.
							List<ChartTemplate> templates = new LinkedList<>();
							for (Integer id : charts) {
								templates.add(parent.getChartManager().getChartTemplate(id));
							}
							DialogList.displayListDialog(this, "Chart Templates with well: " + well, new UserPrefsHelper(sbdb), templates, null);
							return;
						}
					}
					else {
						// no charts, check for block templates
						List<Integer> blockTemplatesWithChildren = parent.getChartManager().searchBlockTemplateChildren(well.getWellID());
						// With no charts, block templates that still reference the well are
						// cleaned through the same chart deletion call.
						if (!blockTemplatesWithChildren.isEmpty()) {
							// cleanup orphan blocks via well deletion
							parent.getChartManager().deleteWell(well.getWellID(), null);
						}
					}
				}
				catch (SQLException | SBPermissionException | SBException | RuntimeException e) {
					SbugsExceptionHandler.showStackError(e, this);
					return;
				}

				// The samples panel for the well is closed before the well is deleted.
				if (parent.samplesFrame != null) {
					parent.samplesFrame.removeWell(well); // close samples panel
				}

				try {
					// Listeners are told before the database deletion; an error here ends the run
					// with the well still present.
					parent.getChartManager().fireWellWillBeDeleted(well.getWellID());
				}
				catch (RuntimeException re) {
					SbugsExceptionHandler.showStackError(re);
					return;
				}

				try {
					// Deletion, commit and removal from the list happen together; on a permission
					// or database error the transaction is rolled back, the message shown, and the
					// next well is tried.
					sbdb.deleteWell(well);
					sbdb.commit();
					listModelWells.removeElement(well);
				}
				catch (SBPermissionException pe) {
					sbdb.doRollback();
					JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				}
				catch (SQLException | SBException sql) {
					sbdb.doRollback();
					SbugsExceptionHandler.showStackError("Error", sql, this);
				}
			}
		}
		finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Edits the header of the one selected well in a modal dialog; when it is accepted and the map
	 * exists, the map reloads its wells and selection. If the list no longer contains the well,
	 * the list is replaced by that well alone.
	 */
	private void editHeader() {
		Well well = getSelection();
		if (well == null) return;
		try {
			DialogWell dialog = new DialogWell(this, true, sbdb, well);
			dialog.setVisible(true);
			if (dialog.isOK() && wsmp != null) {
				wsmp.updateWellList();
				wsmp.updateSelectedWells();
			}
			if (!listModelWells.contains(well)) {
				// add the well back if it is no longer listed
				loadList(List.of(well));
			}
		} catch (SQLException sql) {
			SbugsExceptionHandler.showDialogStackError(sql, this);
			return;
		}
	}

	/**
	 * Creates a new well in a modal dialog. With a project selected, the user may add it to the
	 * selected or default well list, which is committed and reloaded; otherwise the project is
	 * cleared and the new well shown alone. Without a project it is appended to the current list.
	 * The new well is then selected and scrolled into view.
	 */
	private void addWell() {
		if (!SbugsLicense.checkRLMlicense()) {
			JOptionPane.showMessageDialog(FrameWells.this,
					"StrataBugs licence no longer available.",
					"StrataBugs",
					JOptionPane.ERROR_MESSAGE);
			jMenuItemCloseActionPerformed(null);
			return;
		}
		try {
			DialogWell dialog = new DialogWell(this, true, sbdb, null);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				if (jComboBoxProject.getSelectedItem() instanceof Project project) {
					if (JOptionPane.showConfirmDialog(this, "Add well to project?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						WellList wellList  = null;
						if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
							wellList = wl;
						}
						if (wellList == null) {
							wellList = sbdb.getDefaultWellList(project.getID(), false);
							if (wellList == null) {
								JOptionPane.showMessageDialog(this, "No well list selected and no default well list available, well not added to project.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
								// Selecting index 0 clears the project, so the following loadList
								// empties the list before the new well is added as its only entry.
								jComboBoxProject.setSelectedIndex(0);
								loadList();
								listModelWells.addElement(dialog.getWell());
								return;
							}
						}
						sbdb.addWellToWellList(dialog.getWell(), wellList.getID());
						sbdb.commit();
						loadList();
					}
					else {
						jComboBoxProject.setSelectedIndex(0);
						loadList();
						listModelWells.addElement(dialog.getWell());
					}
				}
				else {
					listModelWells.addElement(dialog.getWell());
				}
				jListWells.setSelectedValue(dialog.getWell(), true);
			}
		}
		catch (SQLException | SBException | SBPermissionException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
			return;
		}
	}

	private void jMenuItemSelectWellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSelectWellActionPerformed
		selectWell();
	}//GEN-LAST:event_jMenuItemSelectWellActionPerformed

	/**
	 * Closing with the window button saves the session, as the Close menu item does.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		jMenuItemCloseActionPerformed(null);
	}//GEN-LAST:event_formWindowClosing

	private void jMenuItemAddWellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddWellActionPerformed
		addWell();
	}//GEN-LAST:event_jMenuItemAddWellActionPerformed

	/**
	 * Saves the session, then hides the frame; the menu item hides it without disposing, while the
	 * window button's close is followed by disposal.
	 */
	private void jMenuItemCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
		encodeSession();
		setVisible(false);
	}//GEN-LAST:event_jMenuItemCloseActionPerformed

	private void jMenuItemHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpActionPerformed
		HelpUtils.openHelp("framewells.html");
	}//GEN-LAST:event_jMenuItemHelpActionPerformed

	private void jMenuItemCreateDatabaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCreateDatabaseActionPerformed
		createDatabase();
	}//GEN-LAST:event_jMenuItemCreateDatabaseActionPerformed

	private void jMenuItemKmlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemKmlActionPerformed
		kml();
	}//GEN-LAST:event_jMenuItemKmlActionPerformed

	private void jMenuItemProjectPlanActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemProjectPlanActionPerformed
		projectPlan();
	}//GEN-LAST:event_jMenuItemProjectPlanActionPerformed

	private void jButtonSelectWellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectWellActionPerformed
		selectWell();
	}//GEN-LAST:event_jButtonSelectWellActionPerformed

	private void jButtonResetMapActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonResetMapActionPerformed
		if (wsmp != null)
			wsmp.resetMapBounds();
	}//GEN-LAST:event_jButtonResetMapActionPerformed

	/**
	 * A double-click on a row opens samples for the selection; on empty space it clears the
	 * selection and opens the well search. locationToIndex returns the nearest row even below the
	 * last one, so the cell bounds are checked: with 3 rows, a click under the last gives index 2
	 * but falls outside its bounds.
	 */
	private void mouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() > 1) {
			int clickIndex = jListWells.locationToIndex(evt.getPoint());
			if (clickIndex == -1 || !jListWells.getCellBounds(clickIndex, clickIndex).contains(evt.getPoint())) {
				jListWells.clearSelection();
				selectWell();
				return;
			}
			List<Well> selected = jListWells.getSelectedValuesList();
			if (!selected.isEmpty())
				openSamples();
		}
	}

	/**
	 * With fewer than two wells selected, pressing or releasing a button selects the row under the
	 * pointer, so a right-click acts on that row; a multi-selection is kept.
	 */
	private void selectWellAndPopupMouseEvent(java.awt.event.MouseEvent evt) {
		List<Well> selected = jListWells.getSelectedValuesList();
		if (selected.size() < 2) {
			jListWells.setSelectedIndex(jListWells.locationToIndex(evt.getPoint()));
		}
		showPopupMenuWells(evt);
	}

	/**
	 * Also called by the map panel. Shown only on a popup-trigger event with at least one well
	 * selected, after each popup item is enabled for the current selection size and project.
	 */
	private void showPopupMenuWells(java.awt.event.MouseEvent evt) {
		List<Well> selected = jListWells.getSelectedValuesList();
		if (evt.isPopupTrigger() && !selected.isEmpty()) {
			int selectionSize = selected.size();
			boolean projectSelected = jComboBoxProject.getSelectedItem() instanceof Project;
			
			for (Component c : this.jPopupMenuWells.getComponents()) {
				if (c instanceof WellsMenuItem item) {
					item.setEnabled(selectionSize, projectSelected);
				}
				else if (c instanceof JPopupMenu.Separator separator) {
					
				}
			}

			jPopupMenuWells.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void jListWellsMousePressed(java.awt.event.MouseEvent evt) {
		selectWellAndPopupMouseEvent(evt);
	}

	private void jListWellsMouseReleased(java.awt.event.MouseEvent evt) {
		selectWellAndPopupMouseEvent(evt);
	}

	/**
	 * Persist current state
	 * Called on close only
	 */
	private void encodeSession() {
		// 0 is stored when no project or well list is selected; decodeSession only restores
		// positive IDs.
		int projID = getProjectSelection().map(project -> project.getID()).orElse(0);
		int wellListID = getWellListSelection().map(wellList -> wellList.getID()).orElse(0);
		
		FrameWellsSession newSession = new FrameWellsSession(getSize(),
				new Point(getX(), getY()),
				mapVisible,
				projID,
				wellListID);
		userPrefsHelper.setFrameWellsSession(newSession);
	}

	/**
	 * Restore size/location and project selection
	 */
	private void decodeSession(boolean restoreProject) {
		// Applies each part of the saved session only when it was stored; with no session, the
		// defaults set in init stay.
		FrameWellsSession session = userPrefsHelper.<FrameWellsSession>getFrameWellsSession();
		if (session == null) {
			return;
		}
		if (session.isFrameDimensionSet()) {
			setSize(session.getFrameDimension());
		}
		if (session.isFrameLocationSet()) {
			boolean onScreen = false;
			int x = session.getFrameLocation().x;
			int y = session.getFrameLocation().y;
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = ge.getScreenDevices();
			// For one screen at 0,0 of 1920 x 1080, a saved top-left of (1900, 1060) overlaps
			// horizontally, but 1060 + 50 = 1110 is below the screen, so the frame is centred.
			for (int i = 0; i < gs.length; i++) {
				GraphicsConfiguration[] gc = gs[i].getConfigurations();
				for (int j = 0; j < gc.length; j++) {
					Rectangle bounds = gc[j].getBounds();
					// The saved location counts as visible if the frame overlaps some screen
					// horizontally and the point 50 px below its top lies within that screen
					// vertically. Otherwise the frame is centred.
					if (x < bounds.x + bounds.width && x + getWidth() > bounds.x
							&& y + 50 < bounds.y + bounds.height && y + 50 > bounds.y) {
						onScreen = true;
						break;
					}
				}
			}
			if (onScreen) {
				setLocation(x, y);
			}
			else {
				centreOnScreen();
			}
		}
		if (session.isMapVisibleSet()) {
			// Read here, before the map panel is built, so the panel starts in the saved state.
			mapVisible = session.getMapVisible();
		}
		// The project is restored only for a positive saved ID when restoreProject is true; errors
		// while loading it are ignored and the frame keeps no project. Selecting it fires the
		// combo handler, which loads its wells.
		if (session.isProjectIdSet() && session.getProjectId().intValue() > 0 && restoreProject != false) {
			Project project = null;
			try {
				project = sbdb.getProject(session.getProjectId().intValue());
				if (project != null && restoreProject != false) {
					jComboBoxProject.setSelectedItem(project);
				}
			}
			catch (Exception e) {
			}
			if (project != null) {
				// only try to restore wellList if project set
				if (session.isWellListIdSet() && session.getWellListId().intValue() > 0) {
					try {
						WellList wellList = sbdb.getWellListService().getWellList(session.getWellListId().intValue());
						// A saved well list is restored only when it belongs to the restored
						// project.
						if (wellList.getProjID() == project.getID()) {
							jComboBoxWellList.setSelectedItem(wellList);
						}
					}
					catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Exports the locations of the selected well list's wells, or the selected project's wells
	 * when no list is chosen, to a KML file named in a save dialog, then opens it with a desktop
	 * viewer if that program exists at its fixed path. The title written with the locations is the
	 * project name, plus the list name for a list.
	 */
	private void kml() {
		List<Well> selectedWells = new LinkedList<Well>();
		String title = null;
		try {
			WellList wellList = jComboBoxWellList.getSelectedItem() instanceof WellList l ? (WellList) jComboBoxWellList.getSelectedItem() : null;
			Project project = jComboBoxProject.getSelectedItem() instanceof Project p ? (Project) jComboBoxProject.getSelectedItem() : null;
			Iterator<Well> wellIt;
			if (wellList != null) {
				wellIt = sbdb.getWellService().getWellListWells(wellList.getID());
				title = project.getName() + " / " + wellList.getName();
			}
			else if (project != null) {
				wellIt = sbdb.getWellService().getProjectWells(project.getID());
				title = project.getName();
			}
			else {
				JOptionPane.showMessageDialog(FrameWells.this, "Select project / well list", "Export Positions", JOptionPane.WARNING_MESSAGE);
				return;
			}
			while (wellIt.hasNext()) {
				selectedWells.add(wellIt.next());
			}
			if (selectedWells.isEmpty()) {
				JOptionPane.showMessageDialog(FrameWells.this, "No wells selected", "Export Positions", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} catch (RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}

		JFileChooser jFileChooser1 = new JFileChooser();
		SbugsFileFilter filter = new SbugsFileFilter();
		filter.addExtension("kml");
		filter.setDescription("KML files");
		jFileChooser1.setFileFilter(filter);
		jFileChooser1.setAcceptAllFileFilterUsed(false);
		File setDir = null;
		try {
			// The last export path is kept through Lastval; when it cannot be read or its folder
			// is gone, the chooser starts in the current directory.
			setDir = new File(Lastval.getString(sbdb, "WINKMLFILE", "UNXKMLFILE"));
		}
		catch (SQLException sql) { }
		if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists())
			setDir = new File(".");
		try {
			jFileChooser1.setCurrentDirectory(setDir);
		}
		catch (Exception e) { }
		// 0 is JFileChooser.APPROVE_OPTION, returned when Save is pressed.
		if (0 == jFileChooser1.showSaveDialog(FrameWells.this)) { // save button pressed
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try {
				String fileName = jFileChooser1.getSelectedFile().getName();
				// Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the
				// whole name is used. Example: wells becomes wells.kml and wells.txt becomes
				// wells.txt.kml, while Wells.KML is kept as it is.
				String fileType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();
				String filePath = jFileChooser1.getSelectedFile().getPath();

				if (!fileType.toLowerCase().equals("kml"))
					filePath += ".kml"; // wrong extension or not given

				// The file is overwritten, not appended to; try-with-resources closes the writer
				// even if writing fails.
				try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath, false))) {
					String eol = "\r\n";
					out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + eol
							+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + eol
							+ "<Document>" + eol
					);

					sbdb.writeWellLocations(selectedWells, title, out, eol);

					out.write("</Document>" + eol
							+ "</kml>" + eol
					);
				}
				// The path is saved as the next starting location and committed.
				Lastval.putString(sbdb, "WINKMLFILE", "UNXKMLFILE", filePath);
				sbdb.commit();

				// open the file in Google Earth
				final String geExe = "C:\\Program Files\\Google\\Google Earth\\client\\googleearth.exe";
				// The viewer is started only if its executable is at this path; otherwise the user
				// is told the file was created.
				if (new File(geExe).exists()) {
					Runtime.getRuntime().exec("\"" + geExe + "\" \"" + filePath + "\"");
				}
				else {
					JOptionPane.showMessageDialog(FrameWells.this, "File created but Google Earth not found.\nAlternatively, you can import the file into Google Maps, after creating a new map.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch (Exception ex) {
				SbugsExceptionHandler.showStackError("Error during file write: ", ex, this);
			}
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	private void lithology() {
		lithologyDialogs.createOrShowDialog();
	}

	private void curves() {
		curvesDialogs.createOrShowDialog();
	}


	/**
	 * Makes sure the selected wells have their wireline log dialogs, then hands the dropped file
	 * to the dialog whose well is the first selected one, matched by reference. With nothing
	 * selected, no dialog opens and nothing is imported.
	 */
	private void importCurves(File file) {
		curvesDialogs.createOrShowDialog();
		// import into the dialog of the selected well
		curvesDialogs.dialogs.stream()
				.filter(d -> d.getWell() == jListWells.getSelectedValue())
				.findFirst()
				.ifPresent(d -> d.importFile(file));
	}

	/**
	 * Needs a selected well list with at least one non-empty deviation survey. An existing
	 * sidetrack frame is re-pointed at the list and shown; otherwise a notice is shown and the
	 * frame created.
	 */
	private void projectPlan() {
		WellList wellList = jComboBoxWellList.getSelectedItem() instanceof WellList l ? (WellList) jComboBoxWellList.getSelectedItem() : null;
		if (wellList == null) {
			JOptionPane.showMessageDialog(FrameWells.this, "Select a well list", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			boolean hastvd = false;
			for (Iterator<Well> it = sbdb.getWellService().getWellListWells(wellList.getID()); it.hasNext();) {
				Well well = it.next();
				if (well.getTVDlist(false) == null)
					continue;
				if (!well.getTVDlist(false).getList().isEmpty()) {
					hastvd = true;
					break;
				}
			}
			if (!hastvd) {
				JOptionPane.showMessageDialog(FrameWells.this, "There are no deviation surveys in this well list.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (frameProjectLocation != null) {
				frameProjectLocation.setProject(wellList); // recalculate
				frameProjectLocation.setTitle("Sidetrack Chart : " + wellList.getName());
				frameProjectLocation.setVisible(true);
				frameProjectLocation.setExtendedState(FrameProjectLocation.NORMAL);
			}
			else {
				JOptionPane.showMessageDialog(FrameWells.this,
					"This feature is deprecated and will be incorporated into map blocks.\nPlease contact Example Geoscience if you are interested.",
					"Sidetrack Chart", JOptionPane.INFORMATION_MESSAGE);
				frameProjectLocation = new FrameProjectLocation(parent, sbdb, wellList);
				frameProjectLocation.setVisible(true);
				frameProjectLocation.setLocationRelativeTo(this);
			}
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError("SQL Error", sql, this);
		}
	}

	private void createDatabase() {
		// Export is refused when the user's privilege value has this bit set.
		if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
			JOptionPane.showMessageDialog(FrameWells.this, "You are not allowed to export data.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// A project and a well list must both be selected before the modal creation dialog opens.
		Project project = jComboBoxProject.getSelectedItem() instanceof Project p ? (Project) jComboBoxProject.getSelectedItem() : null;
		if (project == null) {
			JOptionPane.showMessageDialog(FrameWells.this, "Select a project", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (jComboBoxWellList.getSelectedItem() instanceof WellList wl) {
			WellList wellList = wl;
			DialogCreateDatabase dialog = new DialogCreateDatabase(this, true, sbdb, parent.getChartManager(), project, wellList);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
		else {
			JOptionPane.showMessageDialog(FrameWells.this, "Select a well list", getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Edits permissions for exactly one selected well in a modal dialog.
	 */
	private void permissions() {
		Well well = getSelection();
		if (well == null) return;
		try {
			DialogPermissions dialog = new DialogPermissions(this, true, sbdb, well, null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
		catch (SBException | SQLException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	private void projectMembership() {
		if (!checkSelection()) {
			return;
		}
		List<Well> wells = jListWells.getSelectedValuesList();
		try {
			// setupTable runs after the dialog exists because it configures the dialog's table.
			TableModelProjectMembership tableModel = new TableModelProjectMembership(wells, sbdb);
			DialogTable dialog = new DialogTable(this, true, tableModel, "Project and Well List Membership", false);
			tableModel.setupTable(dialog.getTable());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
		catch (SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showStackError("SQL Error", e, this);
		}
	}

	/**
	 * Any non-null selection reloads the wells; loadList uses the item only when it is a WellList
	 * and otherwise shows all project wells.
	 */
	private void jComboBoxWellListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxWellListActionPerformed
		Object o = jComboBoxWellList.getSelectedItem();
		if (o != null) {
			wellListUpdate();
		}
	}//GEN-LAST:event_jComboBoxWellListActionPerformed

	/**
	 * Needs a project. After the modal selector closes, the well list combo is rebuilt from the
	 * database and the chosen list, if any, is selected.
	 */
	private void jButtonWellListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonWellListActionPerformed
		Project project = jComboBoxProject.getSelectedItem() instanceof Project p ? (Project) jComboBoxProject.getSelectedItem() : null;
		if (project == null) {
			JOptionPane.showMessageDialog(FrameWells.this, "Please select a project", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			DialogSelectProjectWellList dialogWellLists = new DialogSelectProjectWellList(this, sbdb, project, parent.getChartManager());
			Point p = getLocation();
			dialogWellLists.setLocation(p.x + 25, p.y + 25);
			dialogWellLists.setVisible(true);
			ProjectUtils.loadWellListCombo(sbdb.getWellListService(), comboBoxModelWellLists, true, project.getID());
			if (dialogWellLists.getSelection() != null) {
				jComboBoxWellList.setSelectedItem(dialogWellLists.getSelection());
			}
		}
		catch (RuntimeException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}//GEN-LAST:event_jButtonWellListActionPerformed

	/**
	 * Update project list and wells
	 */
	@Override public void wellListChanged(WellList notifier) {
		// Only the displayed well list triggers a reload, compared by reference.
		if (notifier == jComboBoxWellList.getSelectedItem()) {
			this.wellListUpdate();
		}
	}

	/**
	 * Any well added or removed elsewhere reloads the display, whichever list it concerns.
	 */
	@Override
	public void wellRemoved(Well notifier) {
		this.wellListUpdate();
	}

	@Override
	public void wellsAdded(List<Well> notifier) {
		this.wellListUpdate();
	}

	@Override
	public void wellAdded(Well notifier) {
		this.wellListUpdate();
	}

	/**
	 * Errors are shown here rather than thrown, so observer callbacks and the well list combo
	 * handler do not fail.
	 */
	private void wellListUpdate() {
		try {
			loadList();
		}
		catch (SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showStackError("Error re-loading well list", e, this);

		}
	}

	/**
	 * Collection of modeless well information dialogs (e.g., core intervals, markers)
	 * @param <D>
	 */
	private abstract class ModelessDialogList<D extends ModelessWellInfoDialog> {
		/**
		 * Keeps every dialog created so far, including hidden ones, so a well's dialog is re-shown
		 * instead of rebuilt; dialogs are matched by well reference, not well ID.
		 */
		private final List<D> dialogs = new LinkedList<>();

		/**
		 * With nothing selected, warns and returns. Otherwise each selected well's dialog is
		 * re-shown, with testMaster called first if it was hidden, or a new one is created at the
		 * next cascade position.
		 */
		void createOrShowDialog() {
			if (!checkSelection()) {
				return;
			}
			// A mutable counter is needed because the lambda that creates dialogs must advance the
			// position, and locals captured by lambdas cannot be reassigned. New dialogs start 25
			// px right of and below the frame's top-right corner.
			DialogLocationCounter loc = new DialogLocationCounter(
					FrameWells.this.getX() + FrameWells.this.getWidth() + 25,
					FrameWells.this.getY() + 25
			);

			Dimension screenSize = FrameWells.this.getToolkit().getScreenSize();
			// Past the screen edge, x moves to the frame's centre: a frame at x 1000 with width
			// 900 gives 1925, which on an 1800 px screen becomes 1450. y is not reset.
			if (loc.x > screenSize.width || loc.y > screenSize.height) {
				// reset if we've reached the screen edge
				loc.x = FrameWells.this.getX() + FrameWells.this.getWidth() / 2;
			}

			for (Well well : FrameWells.this.jListWells.getSelectedValuesList()) {
				// Find existing dialog (via well identity/not well ID)
				dialogs.stream()
						.filter(d -> d.getWell() == well)
						.findFirst()
						.ifPresentOrElse(d -> {if (!d.isVisible()) d.testMaster(); d.setVisible(true);}, () -> createDialog(well, loc));
			}
		}

		/**
		 * The dialog joins the registry and the position advances only after it is shown; on
		 * failure the error is reported and neither happens.
		 */
		private void createDialog(Well well, FrameWells.ModelessDialogList.DialogLocationCounter loc) {
			try {
				D dialog = newDialog(well);
				dialog.setLocation(loc.x, loc.y);
				dialog.setVisible(true);
				dialogs.add(dialog);
				loc.increment();
			}
			catch (SQLException | SBException | RuntimeException e) {
				SbugsExceptionHandler.showDialogStackError(e, FrameWells.this);
			}
		}

		/**
		 * Builds a dialog for one well; each registry supplies its own dialog type.
		 */
		abstract D newDialog(Well well) throws SQLException, SBException;

		/**
		 * Next position for new dialog
		 */
		private static class DialogLocationCounter {
			int x;
			int y;

			public DialogLocationCounter(int x, int y) {
				this.x = x;
				this.y = y;
			}

			/**
			 * Offsets each further dialog by 25 px in both directions, so new dialogs cascade.
			 */
			private void increment() {
				x += 25;
				y += 25;
			}
		}
	}
}
