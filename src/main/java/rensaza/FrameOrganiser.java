package rensaza;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;

import com.stratadata.util.io.FileChooserUtils;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import model3.CompositeStandard;
import model3.DataType;
import model3.EnvScheme;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;
import model3.WsWell;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;
import model3.ImportFileReader;
import model3.ImportFileReaderType;
import com.stratadata.util.ui.DialogBase;

import rensaza.io.ImportWizard;
import rensaza.organiser.DialogImportFile;

import rensaza.io.DialogOrganiserReport;
import rensaza.io.DialogSampleDetailsExport;
import rensaza.io.GridBuilderChronoBathy;
import rensaza.io.GridBuilderSampleDetails;
import rensaza.io.OrganiserExportHelper;
import rensaza.io.ReportGenerator;
import rensaza.organiser.DialogExportWord;
import rensaza.webservices.scampi.ScampiException;
import rensaza.webservices.scampi.ScampiImportController;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.gridwriter.GridWriter;

/**
 * The Organiser: opens a workspace file (.sbg, .xml, .zip) into a workspace SBdb beside the
 * database, shows its dictionaries and chart templates (JPanelOrganiserDict) and its wells
 * (a JPanelOrganiser for the non-version data and one for each version), and matches each
 * dictionary to the database with the DialogMatch* dialogs.
 */
public class FrameOrganiser extends JFrame {

	private final FrameRensaza parent;
	private final SBdb db;
	private SBdb ws;
	private ChartManager wsCM;
	private int synSchID = 0;
	/** Data types loaded from the workspace file. */
	final Set<Integer> dataTypes = new HashSet<>();
	/** Set while well data are being saved, so the well panels do not update. */
	boolean isSavingData = false;
	private JPanelOrganiserDict dictPanel;
	private JPanelOrganiserDict chartsPanel;
	private JPanelOrganiser wellsPanel;
	/** The wells panels of the workspace's versions, each a tab beside the non-version panel. */
	private final List<JPanelOrganiser> versionPanels = new ArrayList<>();

	public FrameOrganiser(FrameRensaza parent, SBdb db) {
		this.parent = parent;
		this.db = db;
		// initComponents creates the menus and tab panes that the next steps fill, so it must run
		// first.
		initComponents();
		initImportMenu();
		initMatchMenu();
		initExportMenu();
		dictPanel = new JPanelOrganiserDict(this, false);
		chartsPanel = new JPanelOrganiserDict(this, true);
		jTabbedPaneDict.addTab("Dictionaries", dictPanel);
		jTabbedPaneDict.addTab("Charts", chartsPanel);
		setTitle("Organiser");
		setSize(1100, 700);
		setLocationRelativeTo(parent);
	}

	public ChartManager getWsChartManager() {
		return wsCM;
	}

	public int getSynSchID() {
		return synSchID;
	}

	private boolean checkWorkspace() {
		if (ws == null) {
			JOptionPane.showMessageDialog(this, "Open a file first.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/** Reads the chosen file into a new workspace and shows it. */
	private void openFile() {
		File file = SbugsIO.chooseFileToOpen(db, this, "JZIPFILE", "Workspace files (sbg, xml, zip)", "sbg", "xml", "zip");
		if (file != null)
			openFile(file);
	}

	/** Reads the file into a new workspace and shows it. */
	private void openFile(File file) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			List<SBException> exceptions = new ArrayList<>();
			// The file is read into a fresh workspace, which is swapped in only once parsing gives
			// a chart manager. A failed or cancelled read leaves the open workspace, its chart
			// manager and its data types as they were.
			SBdb newWs = new SBdb(db);
			// the data types the file holds
			Set<Integer> fileTypes = new HashSet<>();
			ChartManager cm = SbugsIO.parseFile(file, this, newWs, 0, fileTypes, exceptions);
			if (cm == null)
				return;
			ws = newWs;
			wsCM = cm;
			dataTypes.clear();
			dataTypes.addAll(fileTypes);
			setTitle("Organiser : " + file.getName());
			// Warnings collected while parsing are shown only after the new workspace is in place,
			// and they do not stop it opening.
			for (SBException e : exceptions)
				FrameRensaza.showStackError("Warning reading file", e, db);
			refresh();
		} catch (IOException | ParseException | SBException | RuntimeException e) {
			FrameRensaza.showStackError("Error reading file", e, db);
		} finally {
			// This runs on the early return for a null chart manager as well as on errors, so the
			// wait cursor is never left on.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/** Imports a chart chosen from Scampi into a new workspace and shows it. */
	private void importScampi() {
		try {
			SBdb newWs = new SBdb(db);
			// As with files, the workspace is replaced only when the import reports success.
			if (!new ScampiImportController(this, db, newWs).startScampiImport())
				return;
			ws = newWs;
			wsCM = new ChartManager(newWs);
			// the import fills samples and palynology analyses
			dataTypes.clear();
			dataTypes.add(DataType.SAMPLES.getCode());
			dataTypes.add(DataType.PALY_ANALYSES.getCode());
			setTitle("Organiser : Scampi");
			refresh();
		} catch (ScampiException | RuntimeException e) {
			FrameRensaza.showStackError("Error importing from Scampi", e, db);
		}
	}

	/** Rebuilds the trees and the wells table from the workspace. */
	private void refresh() {
		dictPanel.initTreeData(wsCM, ws);
		chartsPanel.initTreeData(wsCM, ws);
		try {
			// the wells panels show the workspace they were made with
			if (wellsPanel == null || wellsPanel.ws != ws) {
				jTabbedPaneWells.removeAll();
				versionPanels.clear();
				wellsPanel = new JPanelOrganiser(this, ws, db, null);
				jTabbedPaneWells.addTab(wellsPanel.getName(), wellsPanel);
			}
			// a tab for each version of the workspace
			for (InterpHdr hdr : ws != null ? ws.getInterps() : List.<InterpHdr>of()) {
				// Versions are compared by identity, so a refresh adds tabs only for headers not
				// shown yet and keeps the existing panels.
				if (versionPanels.stream().noneMatch(panel -> panel.hdr == hdr)) {
					JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
					versionPanels.add(panel);
					jTabbedPaneWells.addTab(panel.getName(), panel);
				}
			}
			wellsPanel.refreshView(true);
			for (JPanelOrganiser panel : versionPanels) {
				panel.refreshView(true);
				// the name shows the database version the version is matched to
				panel.setName();
				// addTab sets the tab title only once, so it must be rewritten after setName for a
				// changed match to show.
				jTabbedPaneWells.setTitleAt(jTabbedPaneWells.indexOfComponent(panel), panel.getName());
			}
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error loading wells", e, db);
		}
		jPanelWells.revalidate();
	}

	/** Shows a match dialog, which stores data in the database; the wells panels refresh after it. */
	private void showMatch(JDialog dialog) {
		dialog.setLocationRelativeTo(this);
		// The match dialogs are built modal, so setVisible blocks until the dialog closes and the
		// flag covers the whole save. The finally clears it even if showing the dialog throws.
		isSavingData = true;
		try {
			dialog.setVisible(true);
		} finally {
			isSavingData = false;
		}
		// This runs after the flag is cleared, so the panels take up what the dialog stored.
		refresh();
	}

	/** The Match menu: each kind of workspace data matched into the database. */
	private void initMatchMenu() {
		addMatchItem("Wells...", () -> showMatch(new DialogMatchWells(this, true, ws, db)));
		addMatchItem("Versions...", this::matchInterps);
		addMatchItem("Analysts...", this::matchAnalysts);
		jMenuMatch.addSeparator();
		addMatchItem("Taxa...", () -> matchTaxa(null));
		addMatchItem("Genera...", this::matchGenera);
		addMatchItem("Events...", this::matchEvents);
		jMenuMatch.addSeparator();
		addMatchItem("Stratigraphic intervals...", () -> showMatch(new DialogMatchIGD(this, true, ws, db)));
		addMatchItem("Palaeoenvironments...", () -> {
			EnvScheme scheme = chooseOne("Select Scheme", ws.getEnvSchemes(), "The workspace holds no palaeoenvironment scheme.");
			if (scheme != null)
				matchEnvScheme(scheme);
		});
		addMatchItem("Wireline log headers...", this::matchLogDefs);
	}

	/** A Match menu job on the open workspace. */
	private interface MatchJob {
		void match() throws SQLException, SBException;
	}

	private void addMatchItem(String text, MatchJob job) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(evt -> {
			// Every job here dereferences ws, so nothing runs until a workspace is open.
			if (!checkWorkspace())
				return;
			try {
				job.match();
			} catch (SQLException | SBException | RuntimeException e) {
				FrameRensaza.showStackError("Error matching", e, db);
			}
		});
		jMenuMatch.add(item);
	}

	void matchTaxa(ActionEvent evt) {
		if (!checkWorkspace())
			return;
		try {
			showMatch(new DialogMatchTaxa(this, true, ws, wsCM, db, false));
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error matching taxa", e, db);
		}
	}

	void matchEvents() {
		if (!checkWorkspace())
			return;
		try {
			showMatch(new DialogMatchEvents(this, true, ws, db, false));
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error matching events", e, db);
		}
	}

	void matchAnalysts() {
		if (!checkWorkspace())
			return;
		try {
			showMatch(new DialogMatchAnalysts(this, true, ws, db, false));
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error matching analysts", e, db);
		}
	}

	void matchTxGroup(TxGroup group) {
		try {
			showMatch(new DialogMatchTxGroup(this, true, group, db, 0, false));
		} catch (Exception e) {
			FrameRensaza.showStackError("Error matching group", e, db);
		}
	}

	void matchTxGroupSet(TxGroupSet set) {
		try {
			showMatch(new DialogMatchTxGroupSet(this, true, false, ws, db, set, 0));
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error matching group set", e, db);
		}
	}

	void matchCmpStd(CompositeStandard std) {
		try {
			showMatch(new DialogMatchCmpStd(this, true, std, db, false));
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error matching composite standard", e, db);
		}
	}

	void matchAbnScheme(AbundanceScheme scheme) {
		try {
			// This needs an open workspace: ws is dereferenced without checkWorkspace.
			showMatch(new DialogMatchAbundance(this, true, ws, db, (AbundanceSchemeServiceImpl) ws.getAbundanceSchemeService(), scheme, false));
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error matching abundance scheme", e, db);
		}
	}

	void matchEnvScheme(EnvScheme scheme) {
		try {
			showMatch(new DialogMatchEnvScheme(this, true, scheme, ws, db, false));
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error matching scheme", e, db);
		}
	}

	void matchIGDScheme(IGDScheme scheme) {
		try {
			showMatch(new DialogMatchIGDScheme(this, true, scheme, db, false));
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error matching scheme", e, db);
		}
	}

	void matchInterps() {
		if (!checkWorkspace())
			return;
		try {
			showMatch(new DialogMatchInterp(this, true, ws, db, wsCM, false));
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error matching versions", e, db);
		}
	}

	void matchLogDefs() {
		if (!checkWorkspace())
			return;
		try {
			showMatch(new DialogMatchLogdef(this, true, ws, db, false));
		} catch (SQLException e) {
			FrameRensaza.showStackError("Error matching log definitions", e, db);
		}
	}

	void matchGenera() {
		if (!checkWorkspace())
			return;
		showMatch(new DialogMatchGenera(this, true, ws, db, false));
	}

	void matchAgeCurves() {
		showMatch(new DialogAgeCurves(this, true, db));
	}

	/**
	 * Writes the workspace's panel, block and chart templates into the database as new templates,
	 * the blocks holding the new panels and the charts the new blocks (on the database wells the
	 * workspace wells are linked to).
	 */
	void saveChartsInDatabase() {
		// With no chart manager nothing has been opened yet, so there is nothing to save.
		if (wsCM == null)
			return;
		ChartManager chartManager = parent.getChartManager();
		try {
			List<PanelTemplate> panels = wsCM.getPanels(null, null, true);
			List<BlockTemplate> blocks = wsCM.getBlocks(null, null, true);
			List<ChartTemplate> charts = wsCM.getCharts(null);
			if (JOptionPane.showConfirmDialog(this, "Save " + panels.size() + " panel(s), " + blocks.size() + " block(s) and "
					+ charts.size() + " chart(s) in the database?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			// Panels, then blocks, then charts: each level refers to the level before it by ID, so
			// workspace IDs are mapped to the new database IDs as they are made. For example,
			// workspace panel 12 saved as database panel 340 puts 12 -> 340 here, and a block's
			// occurrence of panel 12 is rewritten to 340.
			Map<Integer, Integer> panelIDs = new HashMap<>();
			for (PanelTemplate wsPanel : panels)
				panelIDs.put(wsPanel.getID(), chartManager.addPanelTemplate(wsPanel.getName(), wsPanel.getComments(), 0, wsPanel,
						wsPanel.isVisible()).getID());
			Map<Integer, Integer> blockIDs = new HashMap<>();
			for (BlockTemplate wsBlock : blocks) {
				List<PanelOcc> occs = new ArrayList<>();
				for (PanelOcc occ : BlockTemplate.createPanelOccUpdates(wsBlock.getPanels())) {
					// An occurrence of a panel not in the saved list has no new ID and is left out
					// of the new block.
					if (panelIDs.containsKey(occ.getPanelID())) {
						occ.setPanelID(panelIDs.get(occ.getPanelID()));
						occs.add(occ);
					}
				}
				BlockTemplate template = new BlockTemplate(0, wsBlock.getName(), wsBlock.getComments(), 0, wsBlock.getType(),
						wsBlock.getProperties(), occs);
				chartManager.addBlockTemplate(template);
				// The ID is read after addBlockTemplate, so the map holds the ID the template has
				// once added, not the 0 it was built with.
				blockIDs.put(wsBlock.getID(), template.getID());
			}
			for (ChartTemplate wsTemplate : charts) {
				List<ChartTemplate.BlockOcc> occs = new ArrayList<>();
				for (ChartTemplate.BlockOcc occ : wsTemplate.getBlocks()) {
					// A block that was not saved has no new ID, so its occurrences are dropped
					// from the chart.
					if (!blockIDs.containsKey(occ.getBlockID()))
						continue;
					Well dbWell = null;
					// The loop runs to the end without a break, so if several workspace wells
					// share the ID, the last one's link is used. Workspace wells are cast to
					// WsWell, so every well in ws must be one.
					for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
						Well well = it.next();
						// A well ID of 0 or less never matches. The occurrence is then saved with
						// well ID 0, as it also is when no workspace well has that ID or the link
						// is null.
						if (well.getWellID() == occ.getWellID() && occ.getWellID() > 0)
							dbWell = ((WsWell) well).getLink();
					}
					occs.add(new ChartTemplate.BlockOcc(blockIDs.get(occ.getBlockID()), dbWell == null ? 0 : dbWell.getWellID(), 0, 0,
							occ.getBProp(), occ.getCaption()));
				}
				ChartTemplate template = new ChartTemplate(chartManager, 0, wsTemplate.getName(), wsTemplate.getComments(), 0, 0,
						wsTemplate.getProperties(), wsTemplate.getBgSchID(), wsTemplate.getHeaderProperties(), wsTemplate.getKey(), occs, 0);
				chartManager.addChartTemplate(template);
			}
			// One commit covers all three levels, and any exception rolls them all back, so the
			// database never keeps a partial set.
			db.commit();
		} catch (Exception e) {
			db.doRollback();
			// Field and permission errors are shown as a plain warning with their message;
			// anything else is shown with its stack.
			if (e instanceof InvalidFieldException || e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, "Error saving chart: " + e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				FrameRensaza.showStackError("Error saving charts", e, db);
		}
	}

	/** Shows a workspace chart in a window. */
	void previewChart(int chartID) {
		try {
			// Every template with the ID gets its own window. The window is not modal, so the
			// Organiser stays usable while it is open.
			for (ChartTemplate template : wsCM.getCharts(null)) {
				if (template.getID() != chartID)
					continue;
				Chart chart = ChartFactory.createChart(template, ws, wsCM);
				chart.setData();
				JScrollPaneChart pane = new JScrollPaneChart(new ChartJPanel(chart));
				pane.refreshView();
				JDialog dialog = new JDialog(this, template.getName(), false);
				dialog.getContentPane().add(pane);
				dialog.setSize(900, 700);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		} catch (Exception e) {
			FrameRensaza.showStackError("Error previewing chart", e, db);
		}
	}

	/** Leaves a workspace panel template out of the import. */
	void excludePanel(int panelID) {
		try {
			// Only the workspace chart manager changes. The charts tree is rebuilt to drop the
			// panel, and the dictionaries tree is left as it is.
			wsCM.deletePanelTemplate(panelID);
			chartsPanel.initTreeData(wsCM, ws);
		} catch (Exception e) {
			FrameRensaza.showStackError("Error excluding panel", e, db);
		}
	}

	/** The Import menu: files read into the workspace. */
	private void initImportMenu() {
		JMenuItem item = new JMenuItem("Well picks file...");
		item.addActionListener(evt -> importPicksFile());
		jMenuImport.add(item);
		item = new JMenuItem("IC database...");
		item.addActionListener(evt -> importODM());
		jMenuImport.add(item);
		jMenuImport.addSeparator();
		item = new JMenuItem("Taxon dictionary/synonymy file...");
		item.addActionListener(evt -> new ImportWizard(this, db).startWizard());
		jMenuImport.add(item);
		// workspace files dropped on the window are opened
		setTransferHandler(new OrganiserTransferHandler(new OrganiserTransferHandler.FileImportAction() {
			@Override
			public void importFile(File file) {
				openFile(file);
			}
		}));
	}

	/** Reads a file of well picks into the workspace (a new one when none is open). */
	private void importPicksFile() {
		File file = SbugsIO.chooseFileToOpen(db, this, "JPICKFILE", "Well picks files (xlsx, xls, csv, txt)", "xlsx", "xls", "csv", "txt");
		if (file == null)
			return;
		DialogImportFile dialog = new DialogImportFile(this, db, file);
		dialog.setVisible(true);
		if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS)
			return;
		ImportFileReaderType type = dialog.getSelected();
		try {
			// With no open workspace, the picks go into a new one beside the database; showImport
			// makes it current.
			SBdb target = ws != null ? ws : new SBdb(db);
			ImportFileReader reader = type.getReader();
			// The country is passed only to reader types that need it.
			reader.read(file, target, dialog.getDepthUnits(), type.isNeedsCountry() ? dialog.getCountry() : "");
			showImport(target, file.getName(), Set.of(DataType.SAMPLES.getCode(), reader.getDataType().getCode()));
		} catch (IOException | SQLException | SBException | SBPermissionException | RuntimeException e) {
			FrameRensaza.showStackError("Error reading file", e, db);
		}
	}

	/** Loads wells and their data from an IC database into the workspace (a new one when none is open). */
	private void importODM() {
		try {
			SBdb target = ws != null ? ws : new SBdb(db);
			// the dialog adds the data types it loaded
			Set<Integer> types = new HashSet<>();
			DialogODM dialog = new DialogODM(this, true, target, db, types);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The dialog adds the types it loaded, so an empty set means nothing was loaded and
			// the workspace is not switched.
			if (types.isEmpty())
				return;
			showImport(target, "IC database", types);
		} catch (SQLException | SBException | RuntimeException e) {
			FrameRensaza.showStackError("Error importing from IC database", e, db);
		}
	}

	/** Makes target the workspace, matches its wells to the database's and shows it. */
	private void showImport(SBdb target, String name, Set<Integer> types) throws SQLException, SBException {
		// A new target starts a fresh set of data types, while an import into the open workspace
		// adds to the ones it already has. For example, a file that gave samples and palynology
		// analyses, followed by a picks file, keeps both and adds the picks reader's type.
		if (target != ws) {
			ws = target;
			wsCM = new ChartManager(target);
			dataTypes.clear();
		}
		dataTypes.addAll(types);
		setTitle("Organiser : " + name);
		// The imported wells are matched to the database's at once, and showMatch then refreshes
		// the panels onto the new workspace.
		showMatch(new DialogMatchWells(this, true, ws, db));
	}

	/** The Export menu: the workspace's reports and files. */
	private void initExportMenu() {
		addExportItem("Organiser Report...", this::exportOrganiserReport);
		addExportItem("Word File...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				showExport(new DialogExportWord(this, true, db, dataTypes, wells, hdr, wellsPanel.model.units));
		});
		addExportItem("Text File...", wells -> {
			if (hasVersions())
				showExport(new DialogExportText(this, true, db, dataTypes, wells, null, wellsPanel.model.units, new LinkedHashSet<>(ws.getInterps())));
		});
		addExportItem("Sample Details...", this::exportSampleDetails);
		jMenuExport.addSeparator();
		addExportItem("IGD Workbook...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				new OrganiserExportHelper(this).writeIGDXLSWorkbook(wells, hdr.getInterpID());
		});
		addExportItem("BHP Summary...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				new OrganiserExportHelper(this).writeBHPSummaryWorkbook(wells, hdr.getInterpID(), dataTypes);
		});
		addExportItem("Adura Summary...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				new OrganiserExportHelper(this).writeAduraSummaryWorkbook(wells, hdr.getInterpID(), dataTypes);
		});
		addExportItem("SPDC Workbooks...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				new OrganiserExportHelper(this).writeSPDCSummaryWorkbooks(wells, hdr.getInterpID(), dataTypes);
		});
		addExportItem("Chronostratigraphy and Bathymetry...", this::exportChronoBathy);
		addExportItem("JSON File...", wells -> {
			InterpHdr hdr = chooseVersion();
			if (hdr != null)
				new OrganiserExportHelper(this).writeJSON(wells, hdr.getInterpID(), dataTypes);
		});
		// This export needs no version, so it runs even when the workspace holds none.
		addExportItem("Occurrence Flat File...", wells -> new OrganiserExportHelper(this).writeMultiWellFlatFile(wells, null));
	}

	/** An export of the workspace's wells. */
	private interface ExportJob {
		void export(List<Well> wells) throws IOException, SQLException, SBException;
	}

	/** Adds an Export menu item that runs the job on the open workspace's wells. */
	private void addExportItem(String text, ExportJob job) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(evt -> {
			if (!checkWorkspace())
				return;
			List<Well> wells = new ArrayList<>();
			// The wells are collected at each click, so the export sees the workspace as it is at
			// that moment.
			for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();)
				wells.add(it.next());
			try {
				job.export(wells);
			} catch (IOException | SQLException | SBException | RuntimeException e) {
				FrameRensaza.showStackError("Error exporting", e, db);
			}
		});
		jMenuExport.add(item);
	}

	private void showExport(JDialog dialog) {
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/** Whether the workspace holds a version, saying so when it does not. */
	private boolean hasVersions() throws SQLException {
		// This requires an open workspace.
		if (!ws.getInterps().isEmpty())
			return true;
		JOptionPane.showMessageDialog(this, "The workspace holds no version.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	/** The workspace version to export: the only one, or the one chosen; null if there is none. */
	private InterpHdr chooseVersion() throws SQLException {
		if (!hasVersions())
			return null;
		// No message is given for an empty list here, since hasVersions has already said there is
		// none.
		return chooseOne("Select Version", ws.getInterps(), null);
	}

	/** The only item, or the one chosen; null (saying none when the message is given) if there is none. */
	private <T> T chooseOne(String title, List<T> items, String none) {
		if (items.isEmpty()) {
			if (none != null)
				JOptionPane.showMessageDialog(this, none, getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// A single item is returned without asking.
		if (items.size() == 1)
			return items.get(0);
		DialogList<T> dialog = new DialogList<>(this, true, title, null, items, true, false);
		showExport(dialog);
		return dialog.getSelection();
	}

	/** Writes the sample report of the workspace's wells to the file chosen. */
	private void exportOrganiserReport(List<Well> wells) throws IOException, SQLException, SBException {
		DialogOrganiserReport dialog = new DialogOrganiserReport(this, true, db, wells);
		showExport(dialog);
		if (!dialog.isOK())
			return;
		new ReportGenerator(db).generateOrganiserReport(wells, dialog.getSelectedSettings(), db.getUser(), wellsPanel.model.units);
		// keeps the report file the dialog stored as the last one
		db.commit();
		JOptionPane.showMessageDialog(this, "File written", dialog.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Writes the samples of the workspace's wells to the grid file chosen. */
	private void exportSampleDetails(List<Well> wells) throws IOException, SQLException, SBException {
		DialogSampleDetailsExport dialog = new DialogSampleDetailsExport(this, true, db, wellsPanel.model.units, wells, null,
				new LinkedHashSet<>(ws.getInterps()));
		showExport(dialog);
		// The file is read before the OK check; the export runs only when the dialog was confirmed
		// and a file was chosen.
		File file = dialog.getOutputFile();
		if (!dialog.isOK() || file == null)
			return;
		GridBuilderSampleDetails gb = new GridBuilderSampleDetails();
		gb.setIgnoreLogSamples(dialog.getIgnoreLogSamples());
		gb.setIncludeAnalysisData(dialog.getIncludeAnalysisData());
		GridWriter gw = new GridWriter();
		gw.setCSVOptions(dialog.getCSVSettings());
		gw.getXLSOptions().setAuthorName(db.getUser().getName());
		gw.write(file, gb.buildSampleDetailsGrid(wells, dialog.getSelectedUnits(), dialog.getSelectedInterpId()));
		// keeps the file the dialog stored as the last one
		db.commit();
		JOptionPane.showMessageDialog(this, "File written", dialog.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	/** Writes the thickness of each chronostratigraphic zone and its palaeoenvironments to the grid file chosen. */
	private void exportChronoBathy(List<Well> wells) throws IOException, SQLException, SBException {
		InterpHdr hdr = chooseVersion();
		if (hdr == null)
			return;
		File file = FileChooserUtils.saveAsGridDataDialog(this, null);
		if (file == null)
			return;
		new GridWriter().write(file, new GridBuilderChronoBathy().buildGrid(wells, hdr.getInterpID(), wellsPanel.model.units));
		JOptionPane.showMessageDialog(this, "File written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jMenuBar = new javax.swing.JMenuBar();
		jMenuImport = new javax.swing.JMenu("Import");
		jMenuMatch = new javax.swing.JMenu("Match");
		jMenuExport = new javax.swing.JMenu("Export");
		jToolBar = new javax.swing.JToolBar();
		jButtonOpen = new javax.swing.JButton();
		jButtonScampi = new javax.swing.JButton();
		jSplitPane = new javax.swing.JSplitPane();
		jTabbedPaneDict = new javax.swing.JTabbedPane();
		jPanelWells = new javax.swing.JPanel();
		jTabbedPaneWells = new javax.swing.JTabbedPane();

		// Closing disposes only this window, not the application.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jToolBar.setFloatable(false);
		jButtonOpen.setText("Open File...");
		jButtonOpen.addActionListener(evt -> openFile());
		jToolBar.add(jButtonOpen);
		jButtonScampi.setText("Import from Scampi...");
		jButtonScampi.addActionListener(evt -> importScampi());
		jToolBar.add(jButtonScampi);
		getContentPane().add(jToolBar, BorderLayout.NORTH);
		jMenuBar.add(jMenuImport);
		jMenuBar.add(jMenuMatch);
		jMenuBar.add(jMenuExport);
		setJMenuBar(jMenuBar);
		jPanelWells.setLayout(new BorderLayout());
		jPanelWells.add(jTabbedPaneWells, BorderLayout.CENTER);
		jSplitPane.setDividerLocation(320);
		jSplitPane.setLeftComponent(jTabbedPaneDict);
		jSplitPane.setRightComponent(jPanelWells);
		getContentPane().add(jSplitPane, BorderLayout.CENTER);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonOpen;
	private javax.swing.JButton jButtonScampi;
	private javax.swing.JMenuBar jMenuBar;
	private javax.swing.JMenu jMenuExport;
	private javax.swing.JMenu jMenuImport;
	private javax.swing.JMenu jMenuMatch;
	private javax.swing.JPanel jPanelWells;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTabbedPane jTabbedPaneDict;
	private javax.swing.JTabbedPane jTabbedPaneWells;
	private javax.swing.JToolBar jToolBar;
	// End of variables declaration//GEN-END:variables
}
