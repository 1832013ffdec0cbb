package rensaza;

import com.stratadata.sblicense.SbugsLicense;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateFactory;
import jsbchart.correlation.Correlation;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.SBPanel;
import jsbchart.tag.ChartTag;

import model3.Lastval;
import model3.SBdb;

import rensaza.chart.DialogBlockList;
import rensaza.chart.DialogChartProperties;
import rensaza.chart.JPanelChartShortcuts;
import rensaza.chart.TreeModelChart;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.chart.mouse.ChartMouseListenerManager;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.CorrelationPropertiesTableModel;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.chart.tag.DialogChartTagList;
import rensaza.chartgen.DialogChartGen;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * The Charts window (main window, Charts): the template tree (block, panel and correlation
 * templates), the properties table of the selected panel template or block, and one tab per open
 * chart or block template. Panels, blocks and correlations are dragged from the tree onto the open
 * tab (SBChartTransferHandler); Save writes the tab's template through the chart manager.
 */
public class FrameChart extends JFrame {

	private static final Logger LOGGER = Logger.getLogger(FrameChart.class.getName());

	private final FrameRensaza parent;
	private final SBdb sbdb;
	private final ChartManager chartManager;
	final TreeModelChart treeModel;
	/**
	 * Stays null when the handler cannot be built; the window then opens without drag and drop.
	 */
	private SBChartTransferHandler transferHandler;
	private PanelPropertiesTableModel panelModel;
	private BlockPropertiesTableModel blockModel;
	private CorrelationPropertiesTableModel correlationModel;
	private JPanelChartShortcuts shortcuts;
	/** Per-user last value holding the templates last opened, newest first: C or B and the ID, comma separated. */
	static final String RECENT_LASTVAL = "CHTRECENT";
	/**
	 * Open Recent holds at most this many keys, and the template just opened counts as one of
	 * them.
	 */
	private static final int RECENT_MAX = 10;

	public FrameChart(FrameRensaza parent, SBdb sbdb, ChartManager chartManager) {
		this.parent = parent;
		this.sbdb = sbdb;
		this.chartManager = chartManager;
		// The tree model is built before initComponents, and init then sets it on the tree.
		this.treeModel = new TreeModelChart(chartManager);
		// initComponents must come first, because init uses the components it creates.
		initComponents();
		init();
	}

	private void init() {
		setTitle("Charts");
		jTreePanels.setModel(treeModel);
		jTreePanels.setRootVisible(false);
		jTreePanels.setShowsRootHandles(true);
		jTreePanels.setDragEnabled(true);
		panelModel = new PanelPropertiesTableModel(this, chartManager, sbdb);
		blockModel = new BlockPropertiesTableModel(this, sbdb);
		correlationModel = new CorrelationPropertiesTableModel(this, sbdb);
		// A failure here is only logged, so the rest of the window is still set up.
		try {
			transferHandler = new SBChartTransferHandler(this, sbdb, chartManager);
			jTreePanels.setTransferHandler(transferHandler);
			jTabbedPaneChart.setTransferHandler(transferHandler);
		} catch (SBException e) {
			LOGGER.log(Level.WARNING, "Drag and drop not available", e);
		}
		shortcuts = new JPanelChartShortcuts(this::newBlockTemplate, evt -> newChart(), this::openTemplate);
		jPanelShortcuts.add(shortcuts, BorderLayout.CENTER);
		// With null, the recent buttons are only filled from the stored list, and nothing is
		// written back. shortcuts must already exist at this point.
		updateRecent(null);
		jTreePanels.addTreeSelectionListener(evt -> treeSelectionChanged());
		jTreePanels.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// A double click on a block template opens it in a tab.
				if (evt.getClickCount() > 1) {
					// A template info node is first resolved to its template; other node types are
					// ignored.
					Object o = jTreePanels.getLastSelectedPathComponent();
					if (o instanceof BlockTemplateInfo)
						o = chartManager.getBlockTemplateFromInfo((BlockTemplateInfo) o);
					if (o instanceof BlockTemplate)
						openTemplate((BlockTemplate) o);
				}
			}
		});
		// Replaces the size that pack gave in initComponents.
		setSize(1200, 800);
		setLocationRelativeTo(parent);
	}

	public ChartManager getChartManager() {
		return chartManager;
	}

	/** The chart of the selected tab, or null. */
	public Chart getSelectedChart() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		return pane != null ? pane.getChart() : null;
	}

	private JScrollPaneChartTemplate getSelectedPane() {
		Component c = jTabbedPaneChart.getSelectedComponent();
		// The Start tab is not a template pane, so this returns null while it is selected.
		return c instanceof JScrollPaneChartTemplate ? (JScrollPaneChartTemplate) c : null;
	}

	/** Opens each template in its own tab. */
	public void openTemplates(List<ChartTemplateBase> templates) {
		// A null list opens nothing.
		if (templates == null)
			return;
		for (ChartTemplateBase template : templates)
			openTemplate(template);
	}

	/**
	 * Opens a chart template or block template in a tab, or selects its tab when it is already
	 * open.
	 */
	public void openTemplate(ChartTemplateBase template) {
		for (Component c : jTabbedPaneChart.getComponents()) {
			// Matched by identity: a different object for the same template would get a second
			// tab.
			if (c instanceof JScrollPaneChartTemplate && ((JScrollPaneChartTemplate) c).getTemplate() == template) {
				jTabbedPaneChart.setSelectedComponent(c);
				return;
			}
		}
		// The wait cursor is reset in finally, so it is cleared even when opening fails.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Chart chart;
			// Anything that is not a ChartTemplate is cast to BlockTemplate; any other type
			// throws, and the catch below reports it.
			if (template instanceof ChartTemplate)
				chart = ChartFactory.createChart((ChartTemplate) template, sbdb, chartManager);
			else
				chart = ChartFactory.createChart((BlockTemplate) template, chartManager, sbdb, null, null, null, 0, null);
			// Data are read before the pane is built, so the first view already shows them.
			chart.setData();
			JScrollPaneChartTemplate pane = new JScrollPaneChartTemplate(new ChartJPanel(chart), this, template);
			pane.refreshView();
			jTabbedPaneChart.addTab(template.getName(), pane);
			jTabbedPaneChart.setSelectedComponent(pane);
			// Open Recent changes only after the template has opened without error.
			updateRecent(template);
		} catch (Exception e) {
			FrameRensaza.showStackError("Error opening template", e, sbdb);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Fills Open Recent with the templates last opened, newest first; an opened template is put
	 * first and the list stored for the user. Templates deleted since are left out.
	 */
	private void updateRecent(ChartTemplateBase opened) {
		List<String> keys = new ArrayList<>();
		// Key format: a chart template with ID 42 becomes "C42", and a block template with ID 7
		// becomes "B7".
		if (opened != null)
			keys.add((opened instanceof ChartTemplate ? "C" : "B") + opened.getID());
		String stored = Lastval.tryGetString(sbdb, RECENT_LASTVAL);
		// A missing value is treated as an empty list.
		for (String key : stored == null ? new String[0] : stored.split(",")) {
			// Empty pieces and a repeat of the opened key are skipped, and adding stops once the
			// list holds RECENT_MAX keys.
			if (!key.isEmpty() && !keys.contains(key) && keys.size() < RECENT_MAX)
				keys.add(key);
		}
		// The list is written back only when something was opened.
		if (opened != null)
			Lastval.tryPutString(sbdb, RECENT_LASTVAL, String.join(",", keys));
		List<ChartTemplateBase> templates = new ArrayList<>();
		try {
			for (String key : keys) {
				// substring(1) drops the type letter, so "C42" gives 42. A bad key ends the loop:
				// templates read before it are still shown, and those after it are not.
				int id = Integer.parseInt(key.substring(1));
				// Any key that does not start with 'C' is read as a block template.
				templates.add(key.charAt(0) == 'C' ? chartManager.getChartTemplate(id) : chartManager.getBlockTemplateOrChild(id));
			}
		} catch (java.sql.SQLException | NumberFormatException e) {
			LOGGER.log(Level.WARNING, "Recent templates not read", e);
		}
		shortcuts.initRecentButtons(templates.toArray(new ChartTemplateBase[0]));
		shortcuts.revalidate();
		shortcuts.repaint();
	}

	/** Called when something in the selected chart was edited: the tab is marked unsaved. */
	public void fireChartMightHaveChanged() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		if (pane == null)
			return;
		// Clearing isSaved makes updateTitleAt add " *" to the tab title.
		pane.isSaved = false;
		jTabbedPaneChart.updateTitleAt(jTabbedPaneChart.getSelectedIndex());
		pane.refreshView();
		pane.repaint();
	}

	/** The well of the selected block changed: its data are read again. */
	public void selectedChartWellMightHaveChanged() {
		Chart chart = getSelectedChart();
		if (chart == null)
			return;
		try {
			// When reading the data fails, the error is shown, and the tab is still marked changed
			// below.
			chart.setData();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error setting chart data", e, sbdb);
		}
		fireChartMightHaveChanged();
	}

	/** A panel, block or correlation was dropped on the selected chart. */
	public void fireChartComponentAdded(Object component) {
		fireChartMightHaveChanged();
		// A dropped correlation shows its own properties; anything else shows the selected block's
		// properties.
		if (component instanceof Correlation) {
			correlationModel.setCorrelation((Correlation) component);
			jTableProperties.setModel(correlationModel);
		} else
			showProperties();
	}

	public void setSelectedChartChanged() {
		fireChartMightHaveChanged();
	}

	/** Shown at the foot of the window while a drop is processed; null clears it. */
	public void setProcessLabel(String text) {
		// A single space rather than an empty string keeps the label's height, so the window foot
		// does not collapse.
		jLabelProcess.setText(text == null ? " " : text);
	}

	public void firePropertiesTableDataChanged() {
		TableModel model = jTableProperties.getModel();
		// Only AbstractTableModel models can be told to refresh; other models are left as they
		// are.
		if (model instanceof javax.swing.table.AbstractTableModel)
			((javax.swing.table.AbstractTableModel) model).fireTableDataChanged();
	}

	public void fireTreeNodeChanged(Object node) {
		treeModel.fireTreeNodeChanged(node);
	}

	public void firePanelTaxonSaveButtonChange(PanelTemplate templ) {
		jTableProperties.repaint();
	}

	/**
	 * Asks before a panel template used in other block templates is saved; read-only templates
	 * are refused.
	 */
	public boolean checkPanelSave(PanelTemplate templ) {
		try {
			// Read-only is checked first, so a read-only template never reaches the usage
			// question.
			if (!templ.canWrite(sbdb, null)) {
				JOptionPane.showMessageDialog(this, "This panel template is read-only.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			int usages = templ.getNusages(chartManager);
			// A template with one usage is saved without asking.
			if (usages > 1)
				return JOptionPane.showConfirmDialog(this, "This panel template is used by " + usages + " block templates.\nSave the changes for all of them?",
						getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			return true;
		} catch (Exception e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
			return false;
		}
	}

	private void treeSelectionChanged() {
		Object o = jTreePanels.getLastSelectedPathComponent();
		// Other node types leave the properties table as it is.
		if (o instanceof PanelTemplate) {
			ChartPanel panel = null;
			ChartBlock block = activeChartBlock();
			if (block != null) {
				// Panels are matched to the template by identity; the panel stays null when the
				// active block does not use it.
				for (SBPanel p : block.getPanels()) {
					if (p instanceof ChartPanel && ((ChartPanel) p).getTemplate() == o)
						panel = (ChartPanel) p;
				}
			}
			panelModel.setTemplate((PanelTemplate) o, panel);
			jTableProperties.setModel(panelModel);
		}
	}

	/** Shows the selected block's properties. */
	private void showProperties() {
		Chart chart = getSelectedChart();
		// Properties show only for a chart with a template whose selected block is a ChartBlock;
		// otherwise the table keeps its current model.
		ChartBlock block = chart == null || chart.getTemplate() == null ? null
				: chart.getSelectedBlock().filter(b -> b instanceof ChartBlock).map(b -> (ChartBlock) b).orElse(null);
		if (block != null) {
			blockModel.setBlock(block);
			jTableProperties.setModel(blockModel);
		}
	}

	/** The selected tab's selected block (or the block of a block template tab) when it is a ChartBlock, or null. */
	private ChartBlock activeChartBlock() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		ChartBlockBase block = pane != null ? pane.getActiveBlock() : null;
		return block instanceof ChartBlock ? (ChartBlock) block : null;
	}

	private void tabChanged() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		// The Start tab gives a null mode.
		treeModel.setMode(pane != null ? pane.getMode() : null);
		showProperties();
	}

	private void newBlockTemplate(BlockType type) {
		DialogChartDesc dialog = new DialogChartDesc(this, "Template : Add : " + type, "New " + type, null, true, false);
		try {
			// If this fails, the error is shown and no dialog opens.
			dialog.restrictProjectToAny(0);
		} catch (java.sql.SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
			return;
		}
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (!dialog.isOK())
			return;
		try {
			// The tree is refreshed and the tab opened only after the commit succeeds. Field and
			// permission errors are shown as plain messages, and any other error with its stack.
			BlockTemplate template = TemplateFactory.newBlockTemplate(chartManager, type, dialog.name, dialog.comments, dialog.projID);
			chartManager.addBlockTemplate(template);
			sbdb.commit();
			treeModel.fireTreeStructureChanged();
			openTemplate(template);
		} catch (Exception e) {
			if (e instanceof InvalidFieldException || e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			else
				FrameRensaza.showStackError("Error", e, sbdb);
		}
	}

	private void newChart() {
		DialogChartDesc dialog = new DialogChartDesc(this, "Chart : Add", "New Chart", null, true, true);
		try {
			dialog.restrictProjectToAny(0);
		} catch (java.sql.SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
			return;
		}
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (!dialog.isOK())
			return;
		try {
			Chart chart = new Chart();
			// Properties, background scheme, header and key come from a fresh Chart, so a new
			// template starts with those defaults.
			ChartTemplate template = new ChartTemplate(chartManager, 0, dialog.name, dialog.comments, dialog.projID, dialog.wellListID,
					chart.getProperties().getProperties(), chart.getProperties().bgSchID, chart.getProperties().getHeader(),
					chart.getProperties().getKey(), null, 0);
			chartManager.addChartTemplate(template);
			sbdb.commit();
			openTemplate(template);
		} catch (Exception e) {
			if (e instanceof InvalidFieldException || e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			else
				FrameRensaza.showStackError("Error", e, sbdb);
		}
	}

	/** Writes the selected tab's template: the chart's blocks, or the block template's panels. */
	private void saveSelected() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		if (pane == null)
			return;
		try {
			Chart chart = pane.getChart();
			if (pane.getTemplate() instanceof ChartTemplate) {
				chartManager.updateChartTemplate(chart);
			} else {
				BlockTemplate template = (BlockTemplate) pane.getTemplate();
				List<PanelOcc> panelOccs = new ArrayList<>();
				// A map block's panels are its layers.
				ChartBlockBase<?, ?> block = chart.getBlockSingle();
				// A ChartBlock gives its panels; any other block gives its members.
				for (ChartPanel panel : block instanceof ChartBlock ? ((ChartBlock) block).getPanels() : block.getMembers())
					panelOccs.add(panel.getPanelOcc());
				template.updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(panelOccs));
			}
			// One commit covers either branch.
			sbdb.commit();
			pane.isSaved = true;
			jTabbedPaneChart.updateTitleAt(jTabbedPaneChart.getSelectedIndex());
		} catch (Exception e) {
			// On failure isSaved stays false, and closeSelected relies on that to keep the tab
			// open.
			sbdb.doRollback();
			if (e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				FrameRensaza.showStackError("Error saving template", e, sbdb);
		}
	}

	private void closeSelected() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		if (pane == null)
			return;
		if (!pane.isSaved) {
			int opt = JOptionPane.showConfirmDialog(this, "Save changes to " + pane.getTemplate().getName() + "?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel, or closing the dialog, keeps the tab.
			if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
				return;
			if (opt == JOptionPane.YES_OPTION) {
				saveSelected();
				// A failed save keeps the tab open, so the edits are not lost.
				if (!pane.isSaved)
					return;
			}
		}
		// The tab is removed first; terminate then also stops the pane's mouse manager.
		jTabbedPaneChart.remove(pane);
		pane.terminate();
	}

	private void jButtonOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenActionPerformed
		DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, chartManager);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		openTemplates(dialog.selection);
	}//GEN-LAST:event_jButtonOpenActionPerformed

	/** Writes the selected chart to a vector (PDF, SVG) or bitmap file through the chart exporter. */
	private void exportSelected(boolean vector) {
		try {
			ChartExporter.saveChart(getSelectedChart(), null, vector, this, sbdb, SbugsLicense.isDemoLicense());
		} catch (SBException e) {
			FrameRensaza.showStackError("Error exporting chart", e, sbdb);
		}
	}

	private void jButtonPanelTemplatesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPanelTemplatesActionPerformed
		try {
			DialogPanelTemplates dialog = new DialogPanelTemplates(this, true, sbdb, chartManager);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The tree is refreshed after the dialog closes, whether or not anything changed.
			treeModel.fireTreeStructureChanged();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonPanelTemplatesActionPerformed

	private void jButtonBlockListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBlockListActionPerformed
		// The list is of a named chart's blocks; a block template tab holds its one block.
		Chart chart = getSelectedChart();
		if (chart == null || chart.getTemplate() == null)
			return;
		DialogBlockList dialog = new DialogBlockList(this, true);
		dialog.updateBlockList();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jButtonBlockListActionPerformed

	/**
	 * Block layout properties of the selected tab; Apply and OK show the changes in the tab, Save
	 * writes them with the chart template.
	 */
	private void jButtonChartPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChartPropertiesActionPerformed
		JScrollPaneChartTemplate pane = getSelectedPane();
		if (pane == null)
			return;
		try {
			// A well block is shown with its well (a block template's well block has none: chart
			// properties only); a named chart's scheme block may have its well or well list set.
			ChartBlock block = activeChartBlock();
			if (block instanceof WellBlock && block.getWell() == null)
				block = null;
			DialogChartProperties dialog = new DialogChartProperties(this, true, pane.getChart().getProperties(), sbdb, block,
					block instanceof SchemeBlock && pane.getTemplate() instanceof ChartTemplate, true, pane.getTemplate().canWrite(sbdb, null), false);
			// Apply updates the tab that was selected when the dialog opened.
			ChartTemplateApplyListener apply = new ChartTemplateApplyListener(pane, jTabbedPaneChart.getSelectedIndex());
			dialog.setApplyActionListener(apply);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// OK applies the changes in the same way as Apply.
			if (dialog.isOK())
				apply.actionPerformed(null);
		} catch (java.sql.SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonChartPropertiesActionPerformed

	private void jButtonAnnotationsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnotationsActionPerformed
		Chart chart = getSelectedChart();
		if (chart == null)
			return;
		DialogChartTagList dialog = new DialogChartTagList(this, false, chart);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jButtonAnnotationsActionPerformed

	/**
	 * Adds an annotation at the top left of the selected named chart, selected so that it is moved
	 * and resized with the mouse (a double click edits its text); Save stores it with the chart.
	 */
	private void addAnnotation() {
		JScrollPaneChartTemplate pane = getSelectedPane();
		if (pane == null || !(pane.getTemplate() instanceof ChartTemplate))
			return;
		Chart chart = pane.getChart();
		ChartTag tag = new ChartTag(10f, 10f, 40f, 10f, "Annotation");
		// The order equals the current tag count, so with three tags the new one gets order 3 and
		// comes after them.
		tag.setOrder(chart.getTags().size());
		// Cleared before the add, so only the new tag ends up selected.
		chart.clearSelectedTags();
		chart.addTag(tag);
		pane.select(tag);
		fireChartMightHaveChanged();
	}

	private void jButtonGenerateChartsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonGenerateChartsActionPerformed
		DialogChartGen.getInstance(this).setVisible(true);
	}//GEN-LAST:event_jButtonGenerateChartsActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jToolBar = new javax.swing.JToolBar();
		jButtonOpen = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jButtonPrint = new javax.swing.JButton();
		jButtonExportVector = new javax.swing.JButton();
		jButtonExportImage = new javax.swing.JButton();
		jButtonPanelTemplates = new javax.swing.JButton();
		jButtonBlockList = new javax.swing.JButton();
		jButtonChartProperties = new javax.swing.JButton();
		jButtonAnnotations = new javax.swing.JButton();
		jButtonAddAnnotation = new javax.swing.JButton();
		jButtonGenerateCharts = new javax.swing.JButton();
		jSplitPane = new javax.swing.JSplitPane();
		jSplitPaneLeft = new javax.swing.JSplitPane();
		jScrollPaneTree = new javax.swing.JScrollPane();
		jTreePanels = new javax.swing.JTree();
		jScrollPaneProperties = new javax.swing.JScrollPane();
		jTableProperties = new PropertiesTable();
		jTabbedPaneChart = new JTabbedPaneChart();
		jPanelShortcuts = new javax.swing.JPanel();
		jLabelProcess = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jToolBar.setFloatable(false);
		jButtonOpen.setText("Open...");
		jButtonOpen.addActionListener(this::jButtonOpenActionPerformed);
		jToolBar.add(jButtonOpen);
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(evt -> saveSelected());
		jToolBar.add(jButtonSave);
		jButtonClose.setText("Close Tab");
		jButtonClose.addActionListener(evt -> closeSelected());
		jToolBar.add(jButtonClose);
		jButtonPrint.setText("Print...");
		jButtonPrint.addActionListener(evt -> ChartExporter.printChart(getSelectedChart(), this, sbdb, SbugsLicense.isDemoLicense()));
		jToolBar.add(jButtonPrint);
		jButtonExportVector.setText("Export PDF/SVG...");
		jButtonExportVector.addActionListener(evt -> exportSelected(true));
		jToolBar.add(jButtonExportVector);
		jButtonExportImage.setText("Export Image...");
		jButtonExportImage.addActionListener(evt -> exportSelected(false));
		jToolBar.add(jButtonExportImage);
		jToolBar.addSeparator();
		jButtonPanelTemplates.setText("Panel Templates...");
		jButtonPanelTemplates.addActionListener(this::jButtonPanelTemplatesActionPerformed);
		jToolBar.add(jButtonPanelTemplates);
		jButtonBlockList.setText("Block List...");
		jButtonBlockList.addActionListener(this::jButtonBlockListActionPerformed);
		jToolBar.add(jButtonBlockList);
		jButtonChartProperties.setText("Chart Properties...");
		jButtonChartProperties.addActionListener(this::jButtonChartPropertiesActionPerformed);
		jToolBar.add(jButtonChartProperties);
		jButtonAnnotations.setText("Annotations...");
		jButtonAnnotations.addActionListener(this::jButtonAnnotationsActionPerformed);
		jToolBar.add(jButtonAnnotations);
		jButtonAddAnnotation.setText("Add Annotation");
		jButtonAddAnnotation.addActionListener(evt -> addAnnotation());
		jToolBar.add(jButtonAddAnnotation);
		jToolBar.addSeparator();
		jButtonGenerateCharts.setText("Generate Charts...");
		jButtonGenerateCharts.addActionListener(this::jButtonGenerateChartsActionPerformed);
		jToolBar.add(jButtonGenerateCharts);
		getContentPane().add(jToolBar, BorderLayout.NORTH);

		jScrollPaneTree.setViewportView(jTreePanels);
		jScrollPaneProperties.setViewportView(jTableProperties);
		jSplitPaneLeft.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		// Extra height is split equally between the tree and the properties table.
		jSplitPaneLeft.setResizeWeight(0.5);
		jSplitPaneLeft.setTopComponent(jScrollPaneTree);
		jSplitPaneLeft.setBottomComponent(jScrollPaneProperties);
		jSplitPane.setDividerLocation(320);
		jSplitPane.setLeftComponent(jSplitPaneLeft);
		jPanelShortcuts.setLayout(new BorderLayout());
		// The Start tab holds the shortcuts panel, which is not a template pane.
		jTabbedPaneChart.addTab("Start", jPanelShortcuts);
		// Added after the Start tab, so selecting that first tab does not call tabChanged before
		// init has built the models.
		jTabbedPaneChart.addChangeListener(evt -> tabChanged());
		jSplitPane.setRightComponent(jTabbedPaneChart);
		getContentPane().add(jSplitPane, BorderLayout.CENTER);
		jLabelProcess.setText(" ");
		getContentPane().add(jLabelProcess, BorderLayout.SOUTH);
		// The size set here is replaced by setSize in init.
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAddAnnotation;
	private javax.swing.JButton jButtonAnnotations;
	private javax.swing.JButton jButtonBlockList;
	private javax.swing.JButton jButtonChartProperties;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonExportImage;
	private javax.swing.JButton jButtonExportVector;
	private javax.swing.JButton jButtonGenerateCharts;
	private javax.swing.JButton jButtonOpen;
	private javax.swing.JButton jButtonPrint;
	private javax.swing.JButton jButtonPanelTemplates;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JLabel jLabelProcess;
	private javax.swing.JPanel jPanelShortcuts;
	private javax.swing.JScrollPane jScrollPaneProperties;
	private javax.swing.JScrollPane jScrollPaneTree;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JSplitPane jSplitPaneLeft;
	JTabbedPaneChart jTabbedPaneChart;
	javax.swing.JTable jTableProperties;
	private javax.swing.JToolBar jToolBar;
	javax.swing.JTree jTreePanels;
	// End of variables declaration//GEN-END:variables

	/**
	 * Tab pane of open templates; an unsaved template's title carries a '*'.
	 */
	public static class JTabbedPaneChart extends JTabbedPane {

		public void updateTitleAt(int index) {
			// An index out of range, such as -1 when no tab is selected, is ignored.
			if (index < 0 || index >= getTabCount())
				return;
			Component c = getComponentAt(index);
			// The Start tab's title is never changed.
			if (c instanceof JScrollPaneChartTemplate) {
				JScrollPaneChartTemplate pane = (JScrollPaneChartTemplate) c;
				// For example, an unsaved template named "Logs" shows as "Logs *".
				setTitleAt(index, pane.getTemplate().getName() + (pane.isSaved ? "" : " *"));
			}
		}
	}

	/**
	 * Scroll pane of one open chart template or block template.
	 */
	public static class JScrollPaneChartTemplate extends JScrollPaneChartBase {

		final FrameChart frameChart;
		private final ChartTemplateBase template;
		/**
		 * A newly opened tab starts as saved.
		 */
		boolean isSaved = true;
		/** Runs the annotation and map block mouse behaviours of the selection. */
		final ChartMouseListenerManager mouseManager;

		JScrollPaneChartTemplate(ChartJPanel view, FrameChart frameChart, ChartTemplateBase template) {
			super(view);
			this.frameChart = frameChart;
			this.template = template;
			initListeners();
			mouseManager = new ChartMouseListenerManager(view);
			// Mouse edits mark the selected tab as changed; while its chart is being clicked, that
			// is this tab.
			mouseManager.setChartChangeNotifyRunnable(frameChart::fireChartMightHaveChanged);
			addJPanelMouseListener(mouseManager);
			addJPanelMouseMotionListener(mouseManager);
			addJPanelMouseWheelListener(mouseManager);
			// A press that no behaviour takes selects the annotation, else the block, under it.
			addJPanelMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mousePressed(java.awt.event.MouseEvent e) {
					// A press taken by a running behaviour, such as a drag, is left to it.
					if (mouseManager.hasCurrentBehaviour())
						return;
					ChartTag tag = getSelectedTag(e);
					// Every other press clears the annotation selection first, so a press on empty
					// space deselects all annotations.
					getChart().clearSelectedTags();
					if (tag != null) {
						select(tag);
					} else {
						ChartBlockBase block = getSelectedBlock(e);
						// A press outside every block keeps the previous selected block, but
						// behaviours are set for null.
						if (block != null)
							getChart().setSelectedBlock(block);
						mouseManager.activateBehavioursForSelection(block);
						repaint();
					}
				}
			});
		}

		/** Selects an annotation of the chart: the mouse then moves and resizes it. */
		void select(ChartTag tag) {
			tag.setSelected(true);
			mouseManager.activateBehavioursForSelection(tag);
			repaint();
		}

		@Override
		public void terminate() {
			// The mouse manager is stopped before the base pane is torn down.
			mouseManager.terminate();
			super.terminate();
		}

		public ChartTemplateBase getTemplate() {
			return template;
		}

		/** The block type of a block template tab (panels may be dropped), null for a chart. */
		public BlockType getMode() {
			return template instanceof BlockTemplate ? ((BlockTemplate) template).getType() : null;
		}

		/** The selected block, or the only block of a block template tab. */
		public ChartBlockBase getActiveBlock() {
			Chart chart = getChart();
			ChartBlockBase block = chart.getSelectedBlock().orElse(null);
			// Falls back to the single block when nothing is selected.
			return block != null ? block : chart.getBlockSingle();
		}

		public void scrollMaxRight() {
			JScrollBar bar = getHorizontalScrollBar();
			// The scroll bar model limits the value to maximum minus extent, so this scrolls to
			// the far right.
			bar.setValue(bar.getMaximum());
		}
	}
}
