package rensaza;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jsbchart.block.ChartBlockBase;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import model3.CompositeStandard;
import model3.DataType;
import model3.EnvScheme;
import model3.IGDScheme;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;

import rensaza.webservices.scampi.ScampiException;
import rensaza.webservices.scampi.ScampiImportController;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * The Organiser: opens a workspace file (.sbg, .xml, .zip) into a workspace SBdb beside the
 * database, shows its dictionaries and chart templates (JPanelOrganiserDict) and its wells
 * (JPanelOrganiser), and matches each dictionary to the database with the DialogMatch* dialogs.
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

	public FrameOrganiser(FrameRensaza parent, SBdb db) {
		this.parent = parent;
		this.db = db;
		initComponents();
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
		if (file == null)
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			List<SBException> exceptions = new ArrayList<>();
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
			for (SBException e : exceptions)
				FrameRensaza.showStackError("Warning reading file", e, db);
			refresh();
		} catch (IOException | ParseException | SBException | RuntimeException e) {
			FrameRensaza.showStackError("Error reading file", e, db);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/** Imports a chart chosen from Scampi into a new workspace and shows it. */
	private void importScampi() {
		try {
			SBdb newWs = new SBdb(db);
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
			// the wells panel shows the workspace it was made with
			if (wellsPanel == null || wellsPanel.ws != ws) {
				if (wellsPanel != null)
					jPanelWells.remove(wellsPanel);
				wellsPanel = new JPanelOrganiser(this, ws, db, null);
				jPanelWells.add(wellsPanel, BorderLayout.CENTER);
			}
			wellsPanel.refreshView(true);
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error loading wells", e, db);
		}
		jPanelWells.revalidate();
	}

	private void showMatch(JDialog dialog) {
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		refresh();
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
	 * Writes the workspace's named charts into the database as new chart templates with the same
	 * blocks.
	 */
	void saveChartsInDatabase() {
		if (wsCM == null)
			return;
		ChartManager chartManager = parent.getChartManager();
		try {
			List<ChartTemplate> charts = wsCM.getCharts(null);
			if (JOptionPane.showConfirmDialog(this, "Save " + charts.size() + " chart(s) in the database?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			for (ChartTemplate wsTemplate : charts) {
				Chart wsChart = ChartFactory.createChart(wsTemplate, ws, wsCM);
				ChartTemplate template = new ChartTemplate(chartManager, 0, wsTemplate.getName(), wsTemplate.getComments(),
						0, 0, wsChart.getProperties().getProperties(), wsChart.getProperties().bgSchID,
						wsChart.getProperties().getHeader(), wsChart.getProperties().getKey(), null, 0);
				chartManager.addChartTemplate(template);
				Chart chart = ChartFactory.createChart(template, db, chartManager);
				for (ChartBlockBase block : wsChart.getBlocks())
					chart.addBlock(block);
				chartManager.updateChartTemplate(chart);
			}
			db.commit();
		} catch (Exception e) {
			db.doRollback();
			if (e instanceof InvalidFieldException || e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, "Error saving chart: " + e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				FrameRensaza.showStackError("Error saving charts", e, db);
		}
	}

	/** Shows a workspace chart in a window. */
	void previewChart(int chartID) {
		try {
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
			wsCM.deletePanelTemplate(panelID);
			chartsPanel.initTreeData(wsCM, ws);
		} catch (Exception e) {
			FrameRensaza.showStackError("Error excluding panel", e, db);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jToolBar = new javax.swing.JToolBar();
		jButtonOpen = new javax.swing.JButton();
		jButtonScampi = new javax.swing.JButton();
		jSplitPane = new javax.swing.JSplitPane();
		jTabbedPaneDict = new javax.swing.JTabbedPane();
		jPanelWells = new javax.swing.JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jToolBar.setFloatable(false);
		jButtonOpen.setText("Open File...");
		jButtonOpen.addActionListener(evt -> openFile());
		jToolBar.add(jButtonOpen);
		jButtonScampi.setText("Import from Scampi...");
		jButtonScampi.addActionListener(evt -> importScampi());
		jToolBar.add(jButtonScampi);
		getContentPane().add(jToolBar, BorderLayout.NORTH);
		jPanelWells.setLayout(new BorderLayout());
		jSplitPane.setDividerLocation(320);
		jSplitPane.setLeftComponent(jTabbedPaneDict);
		jSplitPane.setRightComponent(jPanelWells);
		getContentPane().add(jSplitPane, BorderLayout.CENTER);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonOpen;
	private javax.swing.JButton jButtonScampi;
	private javax.swing.JPanel jPanelWells;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTabbedPane jTabbedPaneDict;
	private javax.swing.JToolBar jToolBar;
	// End of variables declaration//GEN-END:variables
}
