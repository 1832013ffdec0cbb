package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;
import rensaza.chart.DialogChartProperties;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import model3.IGDScheme;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Sample;
import model3.Taxon;
import model3.TxGroup;
import model3.Well;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class FrameSamples extends SBFrame {

	final SBdb sbdb;
	final FrameRensaza parent;

	private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
	
	private final List<JPanelPicklist> picklists = new LinkedList<>();
	List<FrameWellDetached> wellFrames = new LinkedList<>();
	HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
	private JTabbedPaneWell jTabbedPaneWell;
	private boolean restrictPicklistToSelectedSamples;

	private JPanel jPanelScheme;
	private JScrollPane jScrollPaneSchemeChart;
	private JTabbedPane jTabbedPaneSchemes;
	
	private void jButtonSchemeZoomOutActionPerformed(ActionEvent evt) {

		schemeChartJPanel.getZoomManager().zoomOut();
		setSchemeScrollPaneSize();
	}

	private void jButtonSchemeZoomInActionPerformed(ActionEvent evt) {

		schemeChartJPanel.getZoomManager().zoomIn();
		setSchemeScrollPaneSize();
	}

	private void jButtonSchemePanelProperitesActionPerformed(ActionEvent evt) {

		SchemeBlock block = null;
		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock) {
				block = (SchemeBlock) b;
				break;
			}
		}
		if (block != null) {
			DialogChartProperties dialog = new DialogChartProperties(this, true, schemeChartJPanel.chart.getProperties(), sbdb, block, false, true, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
				try {
					writeSchemeChartPref();
				} catch (SQLException sql) {
					SbugsExceptionHandler.showStackError(sql, this);
				}
			}
		}
	}

	private void jButtonSelectSchemePanelActionPerformed(ActionEvent evt) {

		// The warning is only shown when there is more than one scheme block, because
		// setSchemeBlock removes every other block before it adds the new one.
		if (schemeChartJPanel.chart.getnBlocks(BlockType.SCHEME) > 1) {
			int opt = JOptionPane.showConfirmDialog(this, "Panels not belonging to scheme template will be lost. Continue?", getTitle(), JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
		}
		DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb,
				parent.getChartManager(),
				BlockType.SCHEME, null, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		if (dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate) {
			BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
			ChartTemplate.BlockOcc bOcc;
			if (schemeChartJPanel.chart.getBlocks().isEmpty())
            {
                bOcc = null;
            } else {
                // Carries the first block's properties over to the new template block. When the
                // chart is empty, null is passed and the factory makes the block with its own
                // defaults.
                bOcc = new ChartTemplate.BlockOcc(templ.getID(), 0, 0, 0, ((ChartBlockBase) schemeChartJPanel.chart.getBlocks().get(0)).getProperties(), null);
            }
            setSchemeBlock(templ, bOcc);
		}
		setSchemeChartVersion();
		((JScrollPaneChartBase) jScrollPaneSchemeChart).refreshView();
		try {
			writeSchemeChartPref();
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	private void setSchemeBlock(BlockTemplate templ, ChartTemplate.BlockOcc occ) {

		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock && b.getTemplate() != null && b.getTemplate() == templ) {
				JOptionPane.showMessageDialog(this, "This template is already open.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Every block that comes before a SchemeBlock already using this template gets removed
			// before the duplicate check returns. A repeated template can therefore still cost the
			// chart its earlier blocks.
			schemeChartJPanel.chart.removeBlock(b);
		}

		try {
			schemeChartJPanel.chart.addBlock(ChartFactory.createBlock(sbdb, templ, occ));
			setSchemeTabTitle();
		} catch (SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}

	void addChartScheme(IGDScheme scheme) throws SQLException, SBException {

		List<PanelTemplate> panels = new ArrayList<>();
		PanelType type = PanelType.getSchemeType(scheme.getIGDType());
		int schemeID = scheme.getID();
		PanelType pTypes[];
		// A SEQUENCE scheme is plotted as two panels, a SEQUENCE one and a SURFACE one. Each type
		// looks for its own template and asks on its own whether to create one.
		if (type == PanelType.SEQUENCE) {
			pTypes = new PanelType[]{PanelType.SEQUENCE, PanelType.SURFACE};
		} else {
			pTypes = new PanelType[]{type};
		}
		for (PanelType pType : pTypes) {
			boolean schemeAdded = false;
			ArrayList<PanelTemplate> candidates = new ArrayList<>();

			for (PanelTemplate panel : parent.getChartManager().getPanels(pType, 0, true)) {

				int panelSchemeID = panel.getProperties().getIGDSchemeID();
				// A template is a candidate only when its IGD scheme ID matches this scheme
				// exactly. Zero, one or several templates can match.
				if (panelSchemeID == schemeID) {
					candidates.add(panel);
				}
			}
			if (!candidates.isEmpty()) {

				if (candidates.size() == 1) {
					panels.add(candidates.get(0));
				} else {
					DialogList<PanelTemplate> dialog = new DialogList<>(this, true, "Select Panel Template", null, candidates, true, false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					// If the user cancels the list dialog, nothing is added for this type. It
					// still counts as handled, so the user is not asked to create a template.
					dialog.getOptionalSelection().ifPresent(panelTemplate -> panels.add(panelTemplate));
				}
				schemeAdded = true;
			}
			if (!schemeAdded) {
				if (!SBRestrictable.canWrite(sbdb)) {
					JOptionPane.showMessageDialog(this,
							"No global panel template for scheme '" + scheme + "'.\nYou do not have permission to create one.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
					// With no write permission, the whole operation stops here, even if a template
					// was already picked for the other panel type.
					return;
				} else {
					int opt = JOptionPane.showConfirmDialog(this,
							"No global panel template for scheme '" + scheme + "'.\nDo you want to create one?", this.getTitle(), JOptionPane.YES_NO_OPTION);
					if (opt == JOptionPane.YES_OPTION) {
						String comments = "Samples & Interpretations";
						try {
							panels.add(parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0, null, scheme, true));
						} catch (SBPermissionException pe) {
							JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
							return;
						}
					}
				}
			}
		}
		// Reuse an untemplated scheme block, or create one (copying properties from a templated block if present)
		SchemeBlock schemeBlock;
		schemeBlock = null;

		for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
			if (b instanceof SchemeBlock && b.getTemplate() == null) {
				schemeBlock = (SchemeBlock) b;
				break;
			}
		}
		if (schemeBlock == null) {
			for (ChartBlockBase b : schemeChartJPanel.chart.getBlocks()) {
				if (b instanceof SchemeBlock && b.getTemplate() != null) {
					schemeBlock = new SchemeBlock(sbdb, null, ((SchemeBlock) b).getProp());
				}
			}
			if (schemeBlock == null) {
				schemeBlock = new SchemeBlock(sbdb);
			}
			schemeChartJPanel.chart.addBlock(schemeBlock);
		}
		// Drops every template that is already plotted in the target block. The explicit iterator
		// is needed so entries can be removed while looping.
		for (ListIterator<PanelTemplate> lit = panels.listIterator(); lit.hasNext(); ) {
			PanelTemplate templ = lit.next();
			for (SBPanel p : schemeBlock.getPanels()) {
				if (p.getTemplateID().intValue() == templ.getID()) {
					JOptionPane.showMessageDialog(this, "'" + templ.getName() + "' is already plotted.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
					lit.remove();
					break;
				}
			}
		}
		if (panels.isEmpty()) {
			return;
		}
		float minAge = (float) scheme.getMinAge();
		float maxAge = (float) scheme.getMaxAge();
		// Only asks when the scheme's age range goes outside the block's current limits. The
		// limits are only ever widened to the scheme's full range and never made smaller.
		if (schemeBlock.getProp().getMin() > minAge || schemeBlock.getProp().getMax() < maxAge) {
			int opt = JOptionPane.showConfirmDialog(this, "Expand age range to " + minAge + " - " + maxAge + " Ma?", "Plot Schemes", JOptionPane.YES_NO_OPTION);
			if (opt == JOptionPane.YES_OPTION) {
				schemeBlock.getProp().setLimits(minAge, maxAge);
			}
		}
		try {
			for (PanelTemplate templ : panels) {
				schemeBlock.addPanel((SBPanel) PanelFactory.createPanel(schemeBlock, templ, null));
			}
			schemeChartJPanel.chart.setData();
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("Error", sql, sbdb);
		} catch (IOException e) {
			StackError.showStackError("Error", e);
		}
		// These steps run even if creating a panel failed, so the size and tab title match
		// whatever panels were actually added.
		schemeChartJPanel.chart.calcChartSize();
		setSchemeScrollPaneSize();
		setSchemeTabTitle();
		Point2D p = schemeChartJPanel.chart.getSchemeOrigin(scheme);
		Point p2 = schemeChartJPanel.getPosition(p);
		Rectangle visible = schemeChartJPanel.getVisibleRect();
		// The target rectangle starts at the scheme origin and has the size of the visible area,
		// so the origin scrolls to the top-left corner when the panel's size allows it.
		Rectangle r = new Rectangle(p2.x, p2.y, visible.width, visible.height);

		schemeChartJPanel.scrollRectToVisible(r);
		jTabbedPaneSchemes.setSelectedComponent(jPanelScheme);
	}

	private void setSchemeScrollPaneSize() {

		schemeChartJPanel.setSize();
		schemeChartJPanel.revalidate();
		schemeChartJPanel.repaint();
	}

	private void setSchemeTabTitle() {

		String title = "Stratigraphic Schemes";
		// The template's name is only used when there is exactly one block with a template.
		// Otherwise the title stays generic.
		if (schemeChartJPanel.chart.getBlocks().size() == 1) {
			ChartBlockBase chartBlockBase = schemeChartJPanel.chart.getBlocks().get(0);
			if (chartBlockBase.getTemplate() != null) {
				title = chartBlockBase.getTemplate().getName();
			}
		}
		int index = jTabbedPaneSchemes.indexOfComponent(jPanelScheme);
		// indexOfComponent returns -1 when the scheme panel is not one of the tabs. In that case
		// the title is left as it is.
		if (index > -1) {
			jTabbedPaneSchemes.setTitleAt(index, title);
		}
	}

	private void jMenuItemTableOptionsActionPerformed(ActionEvent evt) {

		// Collect the tables matching the current well's selected table from all well panels
		TableModelSB model = getWellPanel().getSelectedTable();
		LinkedList<TablePair> tables = new LinkedList<>();
		if (model != null) {
			for (JPanelWell wellPanel : getWellPanels()) {
				LinkedList<TablePair> tablePairs = wellPanel.getTablePair(model);
				// getTablePair can return null or an empty list. Both are skipped, and if nothing
				// matches, no dialog opens.
				if (tablePairs != null && !tablePairs.isEmpty()) {
					tables.addAll(tablePairs);
				}
			}
		}
		if (tables.isEmpty()) {
			return;
		}
		DialogTableOptions dialog = new DialogTableOptions(this, true, tables);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	void insertWell(JPanelPicklist list) {
		JPanelPicklist picklist = getSelectedPicklist(list);
		Well well;
		well = null;
		JPanelWell wellPanel = getWellPanel();
		if (wellPanel != null) {
			well = wellPanel.getWell();
		}
		DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, well, false);
		dialog.setLocationRelativeTo(this);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);

		if (dialog.isOK) {
			if (well != null && dialog.wells.contains(well)) {
				try {
					Sample topSample = getWellPanel().getSelectedTopSample();
					Sample baseSample = getWellPanel().getSelectedBaseSample();
					// When top and base are the same sample, it is treated as a top-only limit.
					if (baseSample == topSample) {
						baseSample = null;
					}
					// The non-short-circuit | works here because both operands are plain null
					// checks.
					if (topSample != null | baseSample != null) {
						int opt = JOptionPane.showConfirmDialog(this, "Restrict to depth range: "
										+ (topSample != null ? " >= " + topSample.getDepth(getWellPanel().units) : "")
										+ (baseSample != null ? " <= " + baseSample.getDepth(getWellPanel().units) : "") + "?",
								this.getTitle(), JOptionPane.YES_NO_OPTION);
						// Closing the dialog does not count as NO, so it still turns the
						// restriction on.
						if (opt == JOptionPane.NO_OPTION) {
							baseSample = null;
							topSample = null;
							restrictPicklistToSelectedSamples = false;
						} else {
							restrictPicklistToSelectedSamples = true;
						}
					}
				} catch (SBException | SQLException sqle) {
					sqle.printStackTrace();
				}
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Fetching taxa is deferred to a later event, which lets the wait cursor show first.
			// The finally block always puts the default cursor back, even when the fetch fails.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						List<Taxon> wellTaxa = new LinkedList<>();
						for (Well well : dialog.wells) {
							// The depth restriction only applies to the well shown in the current
							// well panel, and only if the user agreed to it above. The samples are
							// read again at run time because the selection may have changed since
							// then.
							if (getWellPanel() != null && getWellPanel().getWell() == well && restrictPicklistToSelectedSamples) {
								Sample topSample = getWellPanel().getSelectedTopSample();
								Sample baseSample = getWellPanel().getSelectedBaseSample();
								if (baseSample == topSample) {
									baseSample = null;
								}
								wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst, topSample, baseSample));
							} else {
								wellTaxa.addAll(sbdb.getWellTaxa(well, dialog.discID, dialog.analyst));
							}
						}
						picklist.setTaxa(wellTaxa);
						if (picklist.getGroupID() > 0) {
							TxGroup group = sbdb.getTxGroup(picklist.getGroupID());
							if (group != null) {
								// If the selected tab still shows the group's name, it is renamed
								// back to "Picklist" because the picklist's contents have now been
								// replaced.
								if (jTabbedPaneSchemes.getTitleAt(jTabbedPaneSchemes.getSelectedIndex()).equals(group.getName())) {
									jTabbedPaneSchemes.setTitleAt(jTabbedPaneSchemes.getSelectedIndex(), "Picklist");
								}
							}
						}
					} catch (Exception e) {
						StackError.showStackError("Error inserting into picklist", e);
					} finally {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			});
		}
		// Setting always-on-top and then clearing it brings this frame to the front without
		// leaving it pinned.
		setAlwaysOnTop(true);
		setAlwaysOnTop(false);
	}


	private void jMenuItemInsertWellOutcropActionPerformed(java.awt.event.ActionEvent evt) {

		insertWell(null);
	}

	void setPicklistGroupTitle(TxGroup group) {

		Component component[] = jTabbedPaneSchemes.getComponents();
		// The tab index equals the component index, because a JTabbedPane's children are its tab
		// components in order.
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JPanelPicklist) {
				JPanelPicklist pl = (JPanelPicklist) component[i];
				if (pl.getGroupID() == group.getID()) {
					jTabbedPaneSchemes.setTitleAt(i, group.getName());
				}
			}
		}
	}

	private void jMenuItemInsertGroupActionPerformed(java.awt.event.ActionEvent evt) {

		if (getSelectedPicklist() != null) {
			getSelectedPicklist().insertGroup();
		} else {
			JOptionPane.showMessageDialog(this, "Select a picklist", "Add to Picklist", JOptionPane.WARNING_MESSAGE);
		}
	}

	void renamePicklist(JPanelPicklist caller, String name) {

		Component component[] = jTabbedPaneSchemes.getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof JPanelPicklist) {
				if (component[i] == caller) {
					jTabbedPaneSchemes.setTitleAt(i, name);
					return;
				}
			}
		}
	}

	private void jMenuItemInsertTaxaActionPerformed(ActionEvent evt) {

		JPanelPicklist picklist = getSelectedPicklist();
		if (picklist == null) {
			JOptionPane.showMessageDialog(this, "No picklist selected!", "Add to picklist", JOptionPane.WARNING_MESSAGE);
			return;
		}
		picklist.addTaxonPick();
	}

	void exit(boolean force) {

		// A forced exit skips the unsaved-picklist check. Detached frames are closed, and column
		// widths and the session are saved, before this frame is disposed.
		if (!force && checkExit() == ExitStatus.NO_EXIT) {
			return;
		}
		for (FrameWellChartsDetached chartsFrame : chartsFrames) {
			chartsFrame.exit();
		}
		for (FrameWellDetached frame : wellFrames) {
			frame.dispose();
		}
		if (getWellPanel() != null) getWellPanel().putTableColumnWidths();
		encodeSession();
		dispose();
	}

	public enum ExitStatus {
		NO_EXIT,
		EXIT_CONFIRMED,
		EXIT_UNCONFIRMED,
	}

	public ExitStatus checkExit() {

		// Returns EXIT_UNCONFIRMED when nothing is unsaved. EXIT_CONFIRMED means the user chose to
		// discard unsaved picklists. NO_EXIT means the user declined.
		int nUnsaved = 0;
		ExitStatus exitStatus = ExitStatus.EXIT_UNCONFIRMED;

		for (JPanelPicklist picklist : picklists) {
			if (picklist.isUnsaved()) {
				nUnsaved++;
			}
		}
		if (nUnsaved > 0) {
			// Builds the message in singular or plural, for example "2 picklists are unsaved".
			String msg = nUnsaved + (nUnsaved > 1 ? " picklists are" : " picklist is") + " unsaved. Exit without saving?";
			if (JOptionPane.showConfirmDialog(this, msg, "Exit", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return ExitStatus.NO_EXIT;
			}
			exitStatus = ExitStatus.EXIT_CONFIRMED;
		}
		return exitStatus;
	}

	private void jMenuItemExitActionPerformed(ActionEvent evt) {

		exit(false);
	}

	private LinkedList<JPanelWell> getWellPanels() {

		LinkedList<JPanelWell> wellPanels = new LinkedList<>();

		// Only the JPanelWell children of the well tab pane are collected, in tab order. If there
		// are none, the list is empty.
		for (Component c : jTabbedPaneWell.getComponents()) {
			if (c instanceof JPanelWell) {
				wellPanels.add((JPanelWell) c);
			}
		}

		return wellPanels;
	}
}
