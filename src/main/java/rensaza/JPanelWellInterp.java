package rensaza;

import com.stratadata.model3.event.EventType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import model3.Biocom;
import model3.DataType;
import model3.Fault;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.Intcom;
import model3.InterpHdr;
import model3.SBEvent;
import model3.SBdb;
import model3.SQPick;
import model3.Surface;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import rensaza.model2.wellinterp.FaultsTableModel;
import rensaza.model2.wellinterp.SQPickTableModelWithCorrections;
import rensaza.sampleage.PanelInterpSampleAge;
import rensaza.userconnect.SbugsExceptionHandler;

import util.SBException;

/**
 * The Interpretations tab of a well: a version (interpretation) chooser and one table per kind of
 * interpreted data (zones of each scheme type, sequence picks, well events, depth/age curve, interval
 * comments, faults, biostratigraphic comments) and the sample ages. Double-click edits a row; the
 * tables' popup menus edit several selected rows at once or run the jobs of a table (fill hierarchy,
 * column mapping, generate events); the add methods open the editing dialogs
 * for a unit, event or surface dropped from the picklists.
 */
public class JPanelWellInterp extends JPanel implements Observer {

	/** Data types shown, one tab each, in tab order; the biostratigraphic comments and sample ages
	 * tabs follow them. */
	private static final DataType[] TAB_TYPES = {DataType.CHRONOSTRAT, DataType.LITHOSTRAT, DataType.BIOZONES,
		DataType.SEQSTRAT, DataType.SQPICKS, DataType.WELLEVENTS, DataType.LOC, DataType.INTCOM, DataType.FAULTS};

	private final FrameSamples parent;
	private final JPanelWell wellPanel;
	private final SBdb sbdb;
	private final Well well;
	private WellInterp interp;
	private char units;
	private final List<TablePair> pairs = new ArrayList<>();
	private final ZonesTableModelWithCorrected[] zoneModels = new ZonesTableModelWithCorrected[4];
	private final SQPickTableModelWithCorrections picksModel = new SQPickTableModelWithCorrections();
	private final EventsTableModelWithCorrection eventsModel;
	private final LOCTableModel locModel = new LOCTableModel();
	private final IntervalCommentsTableModel intcomsModel = new IntervalCommentsTableModel();
	private final FaultsTableModel faultsModel = new FaultsTableModel();
	private final BiocomTableModelWithCorrection biocomsModel = new BiocomTableModelWithCorrection();
	private final PanelInterpSampleAge sampleAgePanel = new PanelInterpSampleAge();

	public JPanelWellInterp(FrameSamples parent, JPanelWell wellPanel, SBdb sbdb, Well well) {
		this.parent = parent;
		this.wellPanel = wellPanel;
		this.sbdb = sbdb;
		this.well = well;
		this.units = well.getWellUnits();
		this.eventsModel = new EventsTableModelWithCorrection(sbdb.getTaxonService(), sbdb.getSynonymService());
		// Must run before addTab, which places jComboBoxScheme on the biozones tab.
		initComponents();
		// The four zone tabs come first and take TAB_TYPES[0..3] in order, so tab index, pairs
		// index and TAB_TYPES index stay equal; editRow, getSelectedTabDataType and setSelectedTab
		// rely on that.
		for (int i = 0; i < zoneModels.length; i++) {
			String suffix = Integer.toString(TAB_TYPES[i].getCode());
			// Table names carry the data type's code, e.g. code 3 gives "TMZONES3", "TOZONES3" and
			// "TARZONES3".
			zoneModels[i] = new ZonesTableModelWithCorrected("TMZONES" + suffix, "TOZONES" + suffix, "TARZONES" + suffix);
			addTab(TAB_TYPES[i].toString(), zoneModels[i]);
			final int tab = i;
			// Popup items must be added after addTab, because tableOf finds the table only once
			// its pair is stored.
			addPopupItem(zoneModels[i], "Fill hierarchy...", () -> fillHierarchy(tab));
			addPopupItem(zoneModels[i], "Column mapping...", () -> editColumnMapping(tab));
		}
		addTab(DataType.SQPICKS.toString(), picksModel);
		addTab(DataType.WELLEVENTS.toString(), eventsModel);
		addTab(DataType.LOC.toString(), locModel);
		intcomsModel.setWellType(well.getType());
		addTab(DataType.INTCOM.toString(), intcomsModel);
		addTab(DataType.FAULTS.toString(), faultsModel);
		// The biostratigraphic comments tab is index TAB_TYPES.length; the sample ages tab after
		// it has no pair, so pairs holds one entry fewer than the tab count.
		addTab("Biostratigraphic comments", biocomsModel);
		sampleAgePanel.setup(well, units);
		jTabbedPane.addTab("Sample ages", sampleAgePanel);
		addPopupItem(eventsModel, "Set event error...", this::editEventErrors);
		addPopupItem(eventsModel, "Generate events...", this::generateEvents);
		addPopupItem(faultsModel, "Add fault...", this::addFault);
		addPopupItem(biocomsModel, "Edit selected comments...", this::editBiocoms);
		fillVersionCombo();
		// refilled each time it opens, so that versions added since are offered
		jComboBoxVersion.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
				fillVersionCombo();
			}

			@Override
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
			}

			@Override
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
			}
		});
		jComboBoxVersion.addActionListener(evt -> versionSelected());
		jComboBoxScheme.addActionListener(evt -> refreshTables());
	}

	private void addTab(String title, TableModelSB model) {
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		model.setupTable(table, sbdb);
		// Index of this table's tab, since pairs and tabs are filled in the same order.
		final int tab = pairs.size();
		table.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				if (evt.getClickCount() > 1)
					editRow(tab);
			}
		});
		pairs.add(new TablePair(model, table));
		// zoneModels[2] is the BIOZONES tab, the only one with the scheme filter above its table.
		if (model == zoneModels[2]) {
			JPanel panel = new JPanel(new BorderLayout());
			JPanel top = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
			top.add(new javax.swing.JLabel("Scheme:"));
			top.add(jComboBoxScheme);
			panel.add(top, BorderLayout.NORTH);
			panel.add(new JScrollPane(table), BorderLayout.CENTER);
			jTabbedPane.addTab(title, panel);
		} else {
			jTabbedPane.addTab(title, new JScrollPane(table));
		}
	}

	/** The table of the model (the zone tables share one model class). */
	private JTable tableOf(TableModelSB model) {
		// Compares by identity and returns the first match; null when the model has no table yet.
		for (TablePair p : pairs)
			if (p.model == model)
				return p.table;
		return null;
	}

	/** Adds an item to the popup menu of the model's table. */
	private void addPopupItem(TableModelSB model, String text, Runnable action) {
		JTable table = tableOf(model);
		javax.swing.JPopupMenu popup = table.getComponentPopupMenu();
		if (popup == null) {
			popup = new javax.swing.JPopupMenu();
			table.setComponentPopupMenu(popup);
		}
		javax.swing.JMenuItem item = new javax.swing.JMenuItem(text);
		item.addActionListener(evt -> action.run());
		popup.add(item);
	}

	/** The model rows of the selected rows of the model's table. */
	private <T> List<T> getSelected(TableModelSB model, List<T> rows) {
		JTable table = tableOf(model);
		List<T> selected = new ArrayList<>();
		for (int row : table.getSelectedRows())
			selected.add(rows.get(table.convertRowIndexToModel(row)));
		return selected;
	}

	WellInterp getInterp() {
		return interp;
	}

	/** Fills the Version box with the database's versions, keeping the one chosen. */
	private void fillVersionCombo() {
		try {
			javax.swing.DefaultComboBoxModel<InterpHdr> versions = new javax.swing.DefaultComboBoxModel<>(sbdb.getInterps().toArray(new InterpHdr[0]));
			// An empty box returns null here and the new model keeps its own default selection.
			if (jComboBoxVersion.getSelectedItem() != null)
				versions.setSelectedItem(jComboBoxVersion.getSelectedItem());
			jComboBoxVersion.setModel(versions);
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error loading versions", e, sbdb);
		}
	}

	/**
	 * Shows the well's data of the given version, and the well panel's samples and charts follow
	 * it; they call back here, where the version already shown ends that round trip.
	 */
	void setVersion(InterpHdr hdr, boolean storeDefault) throws SQLException {
		WellInterp next = hdr == null ? null : well.getAddInterp(hdr);
		// The well panel calls back with the version already shown; returning here ends that round
		// trip.
		if (next != null && next == interp)
			return;
		// The new version is loaded before it becomes current and starts notifying this panel.
		if (next != null)
			next.load();
		// The old version stops notifying, so its changes no longer refresh these tables.
		if (interp != null)
			interp.deleteObserver(this);
		// A null header leaves no version: the tables keep their rows and the well panel is not
		// told.
		interp = next;
		if (interp != null)
			interp.addObserver(this);
		// interp is already the new version here, so the action event this fires does not reload
		// it in versionSelected.
		if (jComboBoxVersion.getSelectedItem() != hdr)
			jComboBoxVersion.setSelectedItem(hdr);
		// Also refreshes all tables.
		fillBioSchemeCombo();
		try {
			if (interp != null)
				wellPanel.setVersion(interp, this);
		} catch (SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Shows the default version (interpretation 0), or the first there is. */
	void loadDefaultVersion() {
		try {
			InterpHdr hdr = null;
			for (InterpHdr h : sbdb.getInterps()) {
				// Keeps the first version unless one has ID 0, which then wins; with no versions
				// hdr stays null.
				if (hdr == null || h.getInterpID() == 0)
					hdr = h;
			}
			setVersion(hdr, false);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	private void versionSelected() {
		Object o = jComboBoxVersion.getSelectedItem();
		// Ignores selecting the version already shown, including what refilling the box fires.
		if (o instanceof InterpHdr && (interp == null || interp.getHeader() != o)) {
			try {
				setVersion((InterpHdr) o, false);
			} catch (SQLException e) {
				SbugsExceptionHandler.showStackError(e);
			}
		}
	}

	/** Refills the biozone scheme filter from the schemes used by the version. */
	void fillBioSchemeCombo() {
		Object selected = jComboBoxScheme.getSelectedItem();
		// Clearing and refilling fires action events that each refresh the tables.
		jComboBoxScheme.removeAllItems();
		jComboBoxScheme.addItem("<All>");
		if (interp != null) {
			try {
				// All disciplines; the schemes may come as schemes or as scheme IDs.
				for (Object o : interp.getBiozoneSchemes(null))
					jComboBoxScheme.addItem(o instanceof IGDScheme ? o : sbdb.getIGDScheme((Integer) o));
			} catch (Exception e) {
				SbugsExceptionHandler.showStackError(e);
			}
		}
		// The box is not editable, so a scheme missing from the new list is not selected and
		// "<All>" stays selected.
		if (selected != null)
			jComboBoxScheme.setSelectedItem(selected);
		refreshTables();
	}

	private void refreshTables() {
		if (interp == null)
			return;
		try {
			for (int i = 0; i < zoneModels.length; i++) {
				int igdType = TAB_TYPES[i].getIGDType();
				Object scheme = jComboBoxScheme.getSelectedItem();
				// Only biozones are filtered; "<All>" is a String, so every scheme is then shown.
				List<IGDIntervalZone> zones = (TAB_TYPES[i] == DataType.BIOZONES && scheme instanceof IGDScheme)
						? interp.getIGDList(igdType, ((IGDScheme) scheme).getID()) : interp.getIGDList(igdType);
				zoneModels[i].setZones(zones, well);
			}
			picksModel.setItems(interp.getInterpListViewer(DataType.SQPICKS.getIGDType()), well);
			eventsModel.setEvents(interp.getEvents(), well);
			// The first table whose model has the LOC model's class.
			locModel.setLOC(interp, getTablePair(locModel).get(0).table, well.getWellID(), well);
			intcomsModel.comments = interp.getIntcoms();
			faultsModel.setItems(interp.getInterpListViewer(DataType.FAULTS.getCode()));
			biocomsModel.setBioComments(interp.getComments(), well);
			sampleAgePanel.setInterpretationId(interp.getHeader().getInterpID());
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
		// Runs even after a load error, so tables show whatever the models now hold.
		for (TablePair p : pairs)
			p.model.fireTableDataChanged();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Observers may be notified off the event thread; the table models are changed only on it.
		if (SwingUtilities.isEventDispatchThread())
			refreshTables();
		else
			SwingUtilities.invokeLater(this::refreshTables);
	}

	void setUnits(char units) {
		this.units = units;
		for (ZonesTableModel m : zoneModels)
			m.setUnits(units);
		picksModel.setUnits(units);
		eventsModel.setUnits(units);
		locModel.setUnits(units);
		intcomsModel.setUnits(units);
		faultsModel.setUnits(units);
		biocomsModel.setUnits(units);
		sampleAgePanel.setUnits(units);
		// A structure change, not a data change, because every model got new units.
		for (TablePair p : pairs)
			p.model.fireTableStructureChanged();
	}

	void setDisplayCuttingCorrections(boolean value) {
		for (ZonesTableModelWithCorrected m : zoneModels)
			m.setDisplayCuttingCorrections(value);
		picksModel.setDisplayCuttingCorrections(value);
		eventsModel.setDisplayCuttingCorrections(value);
		biocomsModel.setDisplayCuttingCorrections(value);
	}

	void putTableColumnWidthsAndOrder() throws SQLException {
		for (TablePair p : pairs) {
			p.model.putTableColumnWidths(sbdb, p.table);
			p.model.putTableColumnOrder(sbdb, p.table);
		}
	}

	TableModelSB getSelectedTable() {
		int i = jTabbedPane.getSelectedIndex();
		// The sample ages tab has no pair and gives null.
		return i >= 0 && i < pairs.size() ? pairs.get(i).model : null;
	}

	/** The tables of this panel that have the model's class. */
	List<TablePair> getTablePair(TableModelSB model) {
		List<TablePair> list = new LinkedList<>();
		// Matches by class, so one zone model returns all four zone tables; a null model returns
		// an empty list.
		for (TablePair p : pairs)
			if (model != null && p.model.getClass() == model.getClass())
				list.add(p);
		return list;
	}

	int getSelectedTabDataType() {
		// Index -1, no tab selected, reads as TAB_TYPES[0].
		int i = jTabbedPane.getSelectedIndex();
		// the biostratigraphic comments and sample ages tabs have no data type
		return i >= TAB_TYPES.length ? -1 : TAB_TYPES[Math.max(i, 0)].getCode();
	}

	void setSelectedTab(Integer dataType) {
		if (dataType == null)
			return;
		// Codes matching no data type tab leave the selection unchanged.
		for (int i = 0; i < TAB_TYPES.length; i++)
			if (TAB_TYPES[i].getCode() == dataType)
				jTabbedPane.setSelectedIndex(i);
	}

	/** A unit dropped from the picklist: a new zone of it. */
	void addZone(int igdType, IGDUnitBase unit, IGDScheme scheme) {
		// The dialog needs a loaded version to add the zone to.
		if (!checkInterp())
			return;
		try {
			DialogInterval dialog = new DialogInterval(parent, true, igdType, sbdb, well, interp, units, null, null, null, unit, scheme, false);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** An event dropped from the picklist: a new well event of it. */
	void addEvent(SBEvent event, EventType evType) {
		if (!checkInterp())
			return;
		try {
			DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb, well, interp, units, null, null, event, evType);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** A surface dropped from the picklist: a new pick of it. */
	void addSQPick(Surface surface) {
		if (!checkInterp())
			return;
		try {
			DialogSQPick dialog = new DialogSQPick(parent, true, sbdb, surface.getScheme(), well, interp, units, null, null, surface);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	private boolean checkInterp() {
		if (interp == null) {
			javax.swing.JOptionPane.showMessageDialog(parent, "No version loaded", parent.getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/** Popup of the well events table: sets the depth errors of the selected events. */
	private void editEventErrors() {
		// interp.getEvents() must list the events in the events table's model row order.
		List<WellEvent> events = getSelected(eventsModel, interp.getEvents());
		if (events.isEmpty())
			return;
		DialogEditWellEventError dialog = new DialogEditWellEventError(parent, true, well, interp, events, units);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// The observers, this panel among them, refresh on OK.
		if (dialog.isOK)
			interp.notifyObservers();
	}

	/** Popup of the well events table: generates well events from the well's occurrences. */
	private void generateEvents() {
		if (!checkInterp())
			return;
		try {
			DialogGenerateEvent dialog = new DialogGenerateEvent(parent, true, sbdb, well, interp, units);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Popup of a zones table: adds the higher levels of the scheme over the selected zones. */
	private void fillHierarchy(int tab) {
		// The zones of the selected rows, mapped through the model's row order.
		List<IGDIntervalZone> zones = getSelected(zoneModels[tab], zoneModels[tab].getZones());
		if (zones.isEmpty())
			return;
		try {
			// The scheme is taken from the first selected zone only.
			IGDScheme scheme = sbdb.getIGDScheme(zones.get(0).getSchID());
			DialogFillHierarchy dialog = new DialogFillHierarchy(parent, true, well, interp, scheme, zones);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Popup of a zones table: edits which levels the well's columns of the interval type show. */
	private void editColumnMapping(int tab) {
		if (!checkInterp())
			return;
		try {
			DialogIGDColmap dialog = new DialogIGDColmap(parent, true, sbdb, well, interp, TAB_TYPES[tab].getIGDType());
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Popup of the biostratigraphic comments table: edits the selected comments together. */
	private void editBiocoms() {
		// interp.getComments() must list the comments in the biostratigraphic comments table's row
		// order.
		List<Biocom> biocoms = getSelected(biocomsModel, interp.getComments());
		if (biocoms.isEmpty())
			return;
		try {
			DialogEditBiocoms dialog = new DialogEditBiocoms(parent, true, well, interp, biocoms);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Popup of the faults table: adds a fault. */
	private void addFault() {
		if (!checkInterp())
			return;
		try {
			DialogFault dialog = new DialogFault(parent, true, null, well, units, interp, sbdb, null);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	/** Moves the data of the shown version to another version of the well. */
	private void moveData() {
		if (!checkInterp())
			return;
		DialogMoveInterp dialog = new DialogMoveInterp(parent, true, sbdb, well, interp, units);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// The observers, this panel among them, refresh on OK.
		if (dialog.isOK)
			interp.notifyObservers();
	}

	/** Double-click: edits the item of the row. */
	private void editRow(int tab) {
		JTable table = pairs.get(tab).table;
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		row = table.convertRowIndexToModel(row);
		try {
			Component dialog = null;
			// Tabs 0-3 are zones, tab TAB_TYPES.length is the biostratigraphic comments, others go
			// by TAB_TYPES; the LOC tab opens no dialog.
			if (tab < zoneModels.length) {
				IGDIntervalZone zone = zoneModels[tab].getZones().get(row);
				dialog = new DialogInterval(parent, true, TAB_TYPES[tab].getIGDType(), sbdb, well, interp, units, zone, null, null, null, null, true);
			} else if (tab == TAB_TYPES.length) {
				// Uses the version's lists by model row, so they must match the tables' row order.
				Biocom biocom = interp.getComments().get(row);
				dialog = new DialogBiocom(parent, true, sbdb, well, interp, units, biocom, null, null);
			} else if (TAB_TYPES[tab] == DataType.WELLEVENTS) {
				WellEvent event = interp.getEvents().get(row);
				dialog = new DialogWellEvent(parent, true, sbdb, well, interp, units, event, null, null, null);
			} else if (TAB_TYPES[tab] == DataType.SQPICKS) {
				SQPick pick = picksModel.getItem(row);
				dialog = new DialogSQPick(parent, true, sbdb, null, well, interp, units, pick, null, null);
			} else if (TAB_TYPES[tab] == DataType.INTCOM) {
				Intcom intcom = interp.getIntcoms().get(row);
				dialog = new DialogIntervalComment(parent, true, sbdb, well, interp, intcom, units, DataType.INTCOM.getIGDType());
			} else if (TAB_TYPES[tab] == DataType.FAULTS) {
				Fault fault = faultsModel.getItem(row);
				dialog = new DialogFault(parent, true, fault, well, units, interp, sbdb, null);
			}
			if (dialog != null) {
				// Placed 50 pixels right of and below the frame's top-left corner.
				dialog.setLocation(parent.getLocation().x + 50, parent.getLocation().y + 50);
				dialog.setVisible(true);
			}
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelTop = new javax.swing.JPanel();
		jComboBoxVersion = new javax.swing.JComboBox<>();
		jComboBoxScheme = new javax.swing.JComboBox<>();
		jTabbedPane = new javax.swing.JTabbedPane();

		setLayout(new BorderLayout());
		jPanelTop.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelTop.add(new javax.swing.JLabel("Version:"));
		jPanelTop.add(jComboBoxVersion);
		jButtonMove = new javax.swing.JButton("Move data...");
		jButtonMove.addActionListener(evt -> moveData());
		jPanelTop.add(jButtonMove);
		add(jPanelTop, BorderLayout.NORTH);
		add(jTabbedPane, BorderLayout.CENTER);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonMove;
	private javax.swing.JComboBox<Object> jComboBoxScheme;
	private javax.swing.JComboBox<InterpHdr> jComboBoxVersion;
	private javax.swing.JPanel jPanelTop;
	private javax.swing.JTabbedPane jTabbedPane;
	// End of variables declaration//GEN-END:variables
}
