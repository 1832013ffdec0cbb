package rensaza;
import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.io.FileChooserUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.core.UnknownPanelTypeException;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiozones;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.SBPanel;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.DialogPanelProperties;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.Lastval;
import model3.SBdb;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

// A panel that hosts the chart tabs of a well.
public class JPanelCharts extends javax.swing.JPanel implements ChartActions, ChartContainer, TemplatedBlockListener, DragGestureListener {
	
	final FrameSamples parent;
	final JPanelWell parentPanel;
	final SBdb sbdb;
	private Point popupPoint = null;
	/** the ahd panel may not be visible, in the case of a chart which has more than one block*/
	private ChartJPanelAHD ahdChartJPanel;
	private JScrollPaneChart jScrollPaneAHD;
	private final BlockPropertiesTableModel bpModel;

	private JButton jButtonBlockProperties;
	private JDialog jDialogBlockProperties;
	private JTabbedPane jTabbedPaneChart;
	private JTable jTableBlockProperties;

	private void moveRemoveAHDpanel(Boolean moveLeft) {
		final JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
		// Only the untemplated chart tab may have its panels edited directly. The block must also
		// have no template, otherwise edits would bypass the template.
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
		// A null moveLeft means remove the panel. true or false moves it left or right within the
		// block.
		if (moveLeft == null) {
			try {
				// Identity, not equality: a panel whose properties are a separate object holds
				// local overrides, and removing it discards them. If the template lookup fails the
				// error is shown, and the panel is still removed.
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
			block.movePanel((SBPanel) panel, moveLeft);
		}
		block.notifyListeners();
	}

	private void panelProperties(boolean reset) {
		final JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
		ChartPanel panel = scrollPane.getSelectedPanel(popupPoint);
		if (panel == null) {
			return;
		}
		final boolean isStandardChart = scrollPane == jScrollPaneAHD;
		if (!isStandardChart && panel instanceof PanelBiozones) {
			JOptionPane.showMessageDialog(this,
				"You cannot override biozone panels.",
				"Biozones Panel Properties", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			PanelTemplate template = panel.getTemplate();
			// Sharing the template's properties object marks the panel as not overridden. Copying
			// first keeps dialog edits from changing the shared template for every panel that uses
			// it.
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
			panel.setPanelOccSelected(true);
			scrollPane.repaint();
			final DialogPanelProperties dialog = new DialogPanelProperties(parent, true, sbdb, null, panel);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// If the dialog left the copy equal to the template, the panel goes back to sharing
			// the template object. It then counts as not overridden again, and the identity check
			// above still works next time.
			if (panel.getProperties().equals(template.getProperties())) { // hasn't been changed
				panel.setProperties(template.getProperties());
				panel.notifyListeners();
			}
			this.checkSelectedTabStatus();
			panel.setPanelOccSelected(false);
			scrollPane.repaint();
		} catch (RuntimeException re) {
			SbugsExceptionHandler.showStackError("Error updating panel properties", re, parent);
		}
	}

	private void blockProperties() {
		// The untemplated tab and an empty selection have no editable block, so any open
		// properties dialog is hidden.
		if (jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD || getChart() == null) {
			jDialogBlockProperties.setVisible(false); // disable
			return;
		}
		final Chart chart = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart();
		ChartBlock block = null;
		// In a multi-block chart, the block edited is the first well block whose occurrence has
		// well ID 0. The position in the template's block list must line up with
		// chart.getBlocks().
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
		if (block != null) {
			bpModel.setBlock(block);
			bpModel.fireTableDataChanged();
			if (!jDialogBlockProperties.isVisible()) {
				// The dialog height is refit to the table, with 40 px for the dialog frame. It is
				// only refit when the dialog opens, so an open dialog keeps its size when the
				// block changes.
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
		// An existing tab for the template counts as success, so no duplicate tab or preference
		// row is added.
		if (hasTabForTemplate(templ)) {
			return true;
		}
		// A template owned by a project (ID > 0) opens only for wells in that project. A false
		// return means the template can't be opened.
		if (templ.getProjID() > 0 && !parentPanel.well.getDataModel().getWellListService().isWellProjectMember(templ.getProjID(), parentPanel.well.getWellID())) {
			return false;
		}
		addChartTemplateTab(templ, getDefaultBlockProperties().getProperties(), chartProp, hdrProp, keyProp, schID, true, null);
		return true;
	}

	/**
	 * @param insertIndex if null add at the end, otherwise insert in the given index
	 */
	private JScrollPaneChart addChartTemplateTab(ChartTemplateBase templ, String blockProp, String chartProp, String hdrProp, String keyProp, int schID, boolean insertDB, Integer insertIndex) {
		// Chart creation needs an interpretation, so a default version is selected first when none
		// is set.
		if (getInterp() == null) {
			parentPanel.selectDefaultVersion();
		}
		try {
			final Chart chart = ChartFactory.createChart(templ, parent.parent.getChartManager(), sbdb, parentPanel.well.getWellID(), 0, getInterp().getHeader().getInterpID(), blockProp, chartProp, hdrProp, keyProp, schID);
			ChartBlock block = null;
			if (templ instanceof BlockTemplate) {
				block = chart.getChartBlockSingle();
				// templ is rebound to the block's own template, so the tab title and the saved row
				// refer to that template, not to the one passed in.
				templ = block.getTemplate();
			} else if (templ instanceof ChartTemplate) {
				chart.putTemplatedBlockListener(this);
				int index = 0;
				// Same selection rule as blockProperties: the first well block with well ID 0
				// takes the block properties that are stored for the chart.
				for (final ChartTemplate.BlockOcc occ : ((ChartTemplate) templ).getBlocks()) {
					if (occ.getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
						block = (ChartBlock) chart.getBlocks().get(index);
						break;
					}
					++index;
				}
			}
			chart.setData();
			final InteractiveChartJPanel mainView = new InteractiveChartJPanel(chart, this, null, null);
			// The row header shares the main view's undo manager, so edits in either view undo
			// together.
			final InteractiveChartJPanel rHeader = new InteractiveChartJPanel(chart, this, mainView.getUndoManager(), mainView.getUndoSupport());
			final JScrollPaneChart scrollPane = new JScrollPaneChart(mainView, rHeader);
			scrollPane.setBorder(null);
			scrollPane.refreshView();
			scrollPane.registerDragRecognizer(this);
			int index;
			if (insertIndex == null) {
				jTabbedPaneChart.addTab(templ.toString(), null, scrollPane, templ.toString());
				index = jTabbedPaneChart.indexOfComponent(scrollPane);
			} else {
				jTabbedPaneChart.insertTab(templ.toString(), null, scrollPane, templ.toString(), insertIndex);
				// After insertTab the new tab sits at insertIndex, so no lookup is needed.
				index = insertIndex;
			}
			jTabbedPaneChart.setTabComponentAt(index, new TabTitle(templ));
			if (insertDB) {
				// insertDB needs a block to read properties from. Without one the tab stays open
				// but no preference row is written.
				if (block == null) {
					assert false;
					return scrollPane;
				}
				String sql = null;
				if (templ instanceof BlockTemplate) {
					// An override block is stored under its parent ID, so reopening the preference
					// resolves to the base template.
					final Integer blockID = ((BlockTemplate) templ).getParentID() != null ? ((BlockTemplate) templ).getParentID() : templ.getID();
					sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_BLK") + "(block_id,user_id,well_id,b_prop,c_prop, header, cht_key, sch_id)"
							+ " VALUES (" + blockID + "," + sbdb.getUserID() + "," + parentPanel.well.getWellID() + ","
							+ SB.DBString(block.getProperties()) + "," + SB.DBString(chart.getProperties().getProperties())
							+ "," + (chart.getProperties().getHeader() == null ? "NULL" : SB.DBString(chart.getProperties().getHeader()))
							+ "," + (chart.getProperties().getKey() == null ? "NULL" : SB.DBString(chart.getProperties().getKey()))
							+ "," + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") + ")";
				} else if (templ instanceof ChartTemplate) {
					sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_CHT") + "(chart_id,user_id,well_id,b_prop)"
							+ " VALUES (" + templ.getID() + "," + sbdb.getUserID() + "," + parentPanel.well.getWellID() + "," + SB.DBString(block.getProperties()) + ")";
				}
				// The insert is committed at once. A failure here goes to the generic catch, which
				// rolls back only when insertDB is set.
				try (Statement stmt = sbdb.getDatabase().createStatement()) {
					stmt.executeUpdate(sbdb.modQuery(sql));
					sbdb.commit();
				}
			}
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
			if (insertDB) {
				sbdb.doRollback();
			}
			String msg = "Error creating chart, using template: " + templ.getName() + "\n"
				+ e.toString() + "\n\n" + "well_id=" + parentPanel.well.getWellID() + ", block_id=" + templ.getID() + ", user_id=" + sbdb.getUserID();
			Logger.getLogger(JPanelCharts.class.getName()).log(Level.WARNING, msg, e);
			JOptionPane.showMessageDialog(this, msg, "Problem opening chart template",
				JOptionPane.WARNING_MESSAGE);
		}
		// null means no tab was added: either the template had an unknown panel type, or creation
		// or the insert failed.
		return null;
	}

	/**
	 * Show a hint if the block's horizontal scale has no range.
	 */
	private void showNewTabHints(ChartBlock block) {
		// A horizontal range narrower than 0.1 counts as none. For example, min 5.00 and max 5.05
		// trigger the hint, which stays up for 15 seconds.
		if (block.getProp().nAltProp() > 0
			&& Math.abs(block.getProp().getAltProp().getMin() - block.getProp().getAltProp().getMax()) < 0.1) {
			final BalloonTipStyle style = new EdgedBalloonStyle(new Color(255, 255, 204), Color.BLACK);
			final BalloonTip bTip = new BalloonTip(jButtonBlockProperties, new JLabel("Horizontal scale has no range. Change block properties to see other panels."),
				style, new LeftBelowPositioner(15, 15), BalloonTip.getDefaultCloseButton());
			TimingUtils.showTimedBalloon(bTip, 15000);
		}
	}

	
	@Override
	public void blocksBlatted(Chart chart) throws SQLException, SBException {
		// With no stored row, sharedProperties stays null when the templated blocks are reset.
		BlockProperties sharedProperties = null;
		final String sql = "SELECT b_prop FROM " + sbdb.DBTableName("CHTPREF_CHT") + " WHERE user_id=" + sbdb.getUserID()
				+ " AND well_id=" + parentPanel.well.getWellID() + " AND chart_id=" + chart.getTemplate().getID();
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (rs.next()) {
				String bProp = rs.getString("b_prop");
				sharedProperties = new BlockProperties(bProp);
			}
		}
		chart.resetTemplatedBlocks(parentPanel.getWell().getWellID(), getInterp().getHeader().getInterpID(), sharedProperties, sbdb);
	}

	/**
	 * Write a panel data to a file.
	 */
	void saveTaxonPanel(PanelTaxonGroup p, PanelTaxon panel) {
		// Bit 0x4000 of the user's privileges blocks export.
		if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
			JOptionPane.showMessageDialog(this, "You are not allowed to export data.", "Export", JOptionPane.WARNING_MESSAGE);
			return;
		}
		File file = FileChooserUtils.chooseFileToWrite(sbdb, this, "WINPTGFILE", new String[]{"csv"}, new String[]{"CSV files"}, null);
		if (file != null) {
			String fileName = file.getPath();
			// The .csv suffix is added when missing; the case check accepts ".CSV". The last path
			// is stored only after a successful write.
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
		// The file name is the well code plus the block template name, or "Untemplated" when the
		// block has none.
		String fileName = SB.makeFileName(parentPanel.getWell().getWellCode()) + "_";
		if (chart.getWellBlock().getTemplate() != null) {
			fileName += SB.makeFileName(chart.getWellBlock().getTemplate().getName());
		} else {
			fileName += "Untemplated";
		}
		ChartExporter.saveChart(chart, fileName, vector, parent, sbdb, SbugsLicense.isDemoLicense());
	}

	/**
	 * Write this chart to a HTML file.
	 */
	void writeHTMLChart() {
		final Chart chart = this.getChart();
		if (chart == null) {
			JOptionPane.showMessageDialog(this, "No chart", "Export Chart", JOptionPane.WARNING_MESSAGE);
			return;
		}
		File file = FileChooserUtils.chooseFileToWrite(sbdb, parent, "WINHTMLCHT", new String[]{"html"}, new String[]{"html"}, null);
		if (file == null) {
			return;
		}
		try (FileWriter out = new FileWriter(file)) {
			// The doctype is written before the chart body. The success message is shown only if
			// the whole write succeeds.
			out.write("<!DOCTYPE html>\n");
			chart.writeHTML(out);
			JOptionPane.showMessageDialog(this, "File written.", "Export Chart", JOptionPane.INFORMATION_MESSAGE);
		} catch (SBException | RuntimeException | java.io.IOException e) {
			SbugsExceptionHandler.showStackError("Error exporting chart", e);
		}
	}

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
		String defaultFileName = chart.getTemplate() != null ? chart.getTemplate().getName() : chart.getBlockSingle().getTemplate().getName();
		final String[] extensions = {"sbg"};
		final String[] descriptions = {"StrataBugs XML/SBG"};
		File file = FileChooserUtils.chooseFileToWrite(sbdb, this, "WINFILE", extensions, descriptions, defaultFileName);
		if (file == null) {
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Export builds a separate workspace copy with its own chart manager. Copying the
			// chart and its data types into it leaves the open workspace unchanged.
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
			// The wait cursor is reset on every exit path.
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	@Override
	public void chartWillBeDeleted(int chartTemplateID) {
		// Search and remove the tab of the given chartTemplate
		for (int i = 0; i < jTabbedPaneChart.getTabCount(); ++i) {
			// Only chart-template tabs match. Block tabs have a null chart template. Only the
			// first match is removed.
			final JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
			if (pane.getChart().getTemplate() != null && pane.getChart().getTemplate().getID() == chartTemplateID) {
				jTabbedPaneChart.remove(pane);
				return;
			}
		}
	}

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
				// A block with a parent is a local override. Its tab falls back to the parent
				// template and stays open, with its title switched to the parent. A block without
				// a parent is a root template, so its tab is closed.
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
					this.closeTab(sPane, true);
				}
				return;
			} else if (Objects.equals(blockTemplateInTab.getParentID(), toBeDeletedId)) {
				this.closeTab(sPane, true);
				return;
			}
		}
	}

	@Override
	public void templateWellBlockRemovedFromChart(int chartTemplateID) {
		this.chartWillBeDeleted(chartTemplateID);
	}

	@Override
	public void wellWillBeDeleted(int wellID) {
	}
	
	@Override
	public void panelTemplateWillBeDeleted(int panelTemplateID) {
		// Only panels in the untemplated chart's standalone block are removed. They are collected
		// first so the block's panel list isn't changed while it is being iterated.
		final ChartBlock standardBlock = this.ahdChartJPanel.chart.getChartBlockSingle();
		if (standardBlock == null) {
			return;
		}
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
}
