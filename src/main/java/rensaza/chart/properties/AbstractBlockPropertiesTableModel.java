package rensaza.chart.properties;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockType;
import jsbchart.core.Chart;

import rensaza.FrameChart;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.project.Project;
import model3.project.WellList;

import util.InvalidFieldException;
import util.SBException;

/**
 * Abstract Table Model that represents the properties shared by all {@link Block} Based Objects
 */
abstract class AbstractBlockPropertiesTableModel extends PropertiesTableModel {
	/**
	 * parent window calling this table model. Used with to raise exceptions and prompt
	 */
	private final Frame parent;

	/**
	 * map of ints representing the rows to properties
	 */
	final HashMap<Integer, BlockPropertyRow> rowMap = new HashMap<>();

	/**
	 * @param parent the parent window calling this table model. Used with to raise exceptions and prompt user if necessary 
	 */
	public AbstractBlockPropertiesTableModel(Frame parent, SBdb sbdb) {
		super(sbdb);
		this.parent = parent;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Gets value from {@link #rowMap}
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows must exist in rowMap for every index shown, or a missing key throws a
		// NullPointerException.
		return (columnIndex == 0 ? rowMap.get(rowIndex).getTitle()
				: rowMap.get(rowIndex).getValue());
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Gets value from {@link #rowMap}
	 */
	@Override
	String getToolTipText(int rowIndex){
		// Unlike the other lookups, a missing row gives no tooltip instead of throwing.
		if (rowMap.get(rowIndex) != null)
			return rowMap.get(rowIndex).getToolTip();
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Gets value from {@link #rowMap}
	 */
	@Override
	protected TableCellRenderer getCellRenderer(int row, int column) {
		return rowMap.get(row).getCellRenderer(column);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Gets value from {@link #rowMap}
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 0 ? rowMap.get(row).isTitleEditable()
				: rowMap.get(row).isValueEditable();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * calls the {@link BlockPropertyRow#setValue(Object, SBdb)} method
	 * from the row.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// only second column is meant to change
		if (column != 1)
			return;
		// something changed, so update database
		try {
			// Errors are shown to the user and swallowed; the table itself is not rolled back.
			rowMap.get(row).setValue(value, sbdb);
		} catch (SQLException | SBException | InvalidFieldException e) {
			SbugsExceptionHandler.showStackError(e);
		}
		// reset code so it will be updated.
		if (parent instanceof FrameChart) {
			((FrameChart) parent).fireChartMightHaveChanged();
		}

	}

	@Override
	protected boolean allowNull(int row) {
		return rowMap.get(row).allowNull();
	}

	@Override
	public int getColumnCount() {
		// Column 0 holds the title and column 1 the value.
		return 2;
	}

	@Override
	protected boolean isTitleRow(int row) {
		return rowMap.get(row).isTitleRow();
	}

	/**
	 * @see PropertiesTableModel#isTitleInnerRow(int)
	 */
	@Override
	protected boolean isTitleInnerRow(int row) {
		return false;
	}

	/**
	 * @see PropertiesTableModel#isTitleButtonRow(int)
	 */
	@Override
	protected boolean isTitleButtonRow(int row) {
		return false;
	}
	/**
	 * attempts to retrieve and return the selected chart from the parent window
	 * @return the selected chart, or null if none selected
	 */
	Chart getSelectedChart() {
		if (parent instanceof FrameChart)
			return ((FrameChart)parent).getSelectedChart();
		// Any other parent window means no selected chart, so project and well list lookups return
		// null.
		return null;
	}

	/**
	 * gets the current chart's template's project
	 * @return the chart's project
	 */
	Project getChartProject() {
		Project chartProject = null;
		// Ids of zero or less mean no project, so the database is not queried.
		if (this.getSelectedChart() != null
				&& this.getSelectedChart().getTemplate().getProjID() > 0) {
			try {
				chartProject = this.sbdb.getProject(this.getSelectedChart()
						.getTemplate().getProjID());
			} catch (SQLException sql) {
				// A failed lookup is only printed, and the method then returns null as if no
				// project were set.
				sql.printStackTrace();
			}
		}
		return chartProject;
	}

	/**
	 * gets the current chart's template's welllist
	 * @return the chart's welllist
	 */
	WellList getChartDefaultWellList() {
		WellList chartDefaultWellList = null;
		// A project id above zero is required even though only the well list id is used to fetch.
		if (this.getSelectedChart() != null
				&& this.getSelectedChart().getTemplate().getProjID() > 0
				&& this.getSelectedChart().getTemplate().getWellListID() > 0) {
			chartDefaultWellList = this.sbdb.getWellListService().getWellList(
					this.getSelectedChart().getTemplate().getWellListID());
		}
		return chartDefaultWellList;
	}
	
	/**
	 * gets the blockType that this table model displays information for.
	 * @return the BlockType that this table model displays information for.
	 */
	abstract BlockType getBlockType();

	/**
	 * Gets the propertyRow object at the specified row
	 * @param row the row index
	 * @return the property row corresponding to the selected row.
	 */
	BlockPropertyRow getBlockPropertyRow(int row) {
		return this.rowMap.get(row);
	}

	/**
	 * action that happens when the link button pressed
	 */
	class LinkAction implements ActionListener {
		private Integer row;
		private LinkEditor linkEditor;
		private final LinkRenderer linkRenderer;

		public LinkAction(LinkRenderer linkRenderer) {
			this.linkRenderer = linkRenderer;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// setRow must be called before the action fires; row stays null until then.
			if (row == null) {
				throw new NullPointerException("Action performed on null row");
			}
			// The cast assumes rows with a link button always hold a LinkedBlockPropertyRow.
			LinkedBlockPropertyRow propRow = (LinkedBlockPropertyRow) getBlockPropertyRow(row);
			// Assumes the editor value is a Boolean; a null value makes unboxing throw.
			boolean link = (Boolean) linkEditor.getCellEditorValue();
			// No state change requested, so nothing is written and no dialog appears.
			if (propRow.isLinked() == link) {
				return;
			}
			// Unlinking needs no confirmation and never touches the database here.
			if (!link) {
				propRow.setUnlinked();
				return;
			}

			// Only a TRUE result links directly; FALSE or null falls through to the confirmation
			// dialog.
			if (Boolean.TRUE.equals(propRow.checkLink())) {
				try {
					propRow.setLinked(sbdb);
					return;
				} catch (SQLException | InvalidFieldException
						| SBException ex) {
					// After a failed direct link the user is still prompted, and choosing yes
					// retries setLinked.
					SbugsExceptionHandler.showStackError(ex, parent);
				}
			}

			// Reached when the row is not yet linked, or when linking without a prompt failed, so
			// the user is asked to confirm linking across blocks.
			String msg = "Set "
					+ propRow.getTitle().trim().toLowerCase()
					+ " to "
					+ getValueAt(row, 1) + " in all ";
			if (propRow.linkOnlyBlocksOfType()) {
				msg += getBlockType().getShortDescr()
						+ " ";
			}
			msg += "blocks?";

			int opt = JOptionPane.showConfirmDialog(parent, msg,
					"Link Property", JOptionPane.YES_NO_OPTION);
			// Anything but an explicit YES resets the link widgets; closing the dialog gives
			// CLOSED_OPTION and takes the no branch.
			if (opt != JOptionPane.YES_OPTION) {
				linkRenderer.setLinked(false,
						propRow.getLinkBlockType());
				linkEditor.setLinked(false,
						propRow.getLinkBlockType());
			} else {
				try {
					propRow.setLinked(sbdb);
				} catch (SBException | SQLException
						| InvalidFieldException ex) {
					SbugsExceptionHandler.showStackError(ex, parent);
				}
			}
		}

		void setRow(int row, LinkEditor editor) {
			this.row = row;
			this.linkEditor = editor;
		}

	}

}
