/*
 * Table model that shows the nodes of a well interpretation's LOC as rows: depth, age, boundary
 * style, the rate or duration to the next node, and the nearest sample. setLOC supplies the
 * interpretation, well ID and well that every other method reads through getLOC. getValueAt
 * converts stored metres and ages into the current units and age format, and setValueAt converts
 * edits back before writing them through interp.updateLOCNode. setupTable installs the editors and
 * renderers, and updateCellEditors rebuilds the depth and age ones after units or age format
 * change.
 */
package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.wellinterp.LOCNode;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import rensaza.depthage.DepthAgeTextFieldBuilder;
import rensaza.table.AlignedHeaderRenderer;
import rensaza.table.DecimalRenderer;
import rensaza.table.EditableComboCellRenderer;
import rensaza.table.PaddingCellRenderer;
import rensaza.table.SampleDistance;
import rensaza.table.SampleDistanceRenderer;
import rensaza.util.SampleUtils;

import model3.IGDIntervalZone;
import model3.LOC;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.AgeFormat;
import util.InvalidFieldException;
import util.SBException;
import util.table.ColumnHeaderToolTips;

public class LOCTableModel extends TableModelSB
{
	/**
	 * Passed to DepthUnits.getUnits for conversions, renderers and editors; setUnits replaces it.
	 */
	private char units = 'M'; // depth units, metres by default

	// intervals type is a well
	char type = 'W';

	// populate table from this
	private WellInterp interp;

	/**
	 * Sent with every node update; stays -1 until setLOC is called.
	 */
	private int wellID = -1;

	SBdb db; // database used for table setup and error reporting

	/**
	 * The order must match the COL_ constants, and the tooltip array in setupTable is sized from
	 * this array.
	 */
	private String[] columnTitles =
	{
		"Depth",
		"Age",
		"Style",
		"Accumulation rate/Disconformity duration",
		"Nearest Sample"
	};

	// Set preferred column widths.
	private final static int defaultColumnWidths[] =
	{
		100, 100, 120, 400, 410
	};

	public static final int COL_DEPTH = 0;
	public static final int COL_AGE = 1;
	public static final int COL_STYLE = 2;
	public static final int COL_LENGTH = 3;
	public static final int COL_DISTANCE = 4;

	// for editing boundary type
	JComboBox bndEditor = new JComboBox();

	/**
	 * Stored ages are multiplied by getMultiplyer for display and divided by it on edit; setLOC
	 * replaces this with the LOC's ideal format.
	 */
	private AgeFormat ageFormat = AgeFormat.MA;

	@Override // TableModelSB
	public int getColumnCount()
	{
		return columnTitles.length;
	}

	private Well well;

	@Override // TableModelSB
	public Object getValueAt(int row, int col)
	{
		// Without an interpretation or LOC, every cell is null.
		if (getLOC() == null)
		{
			return null;
		}

		LOCNode node = getLOC().getNode(row);

		switch (col)
		{
		case COL_DEPTH:
			// Node depths are stored in metres and converted to the current units here.
			return DepthUtils.convFromM(node.getDepth(), DepthUnits.getUnits(units), SectionType.getSectionType(type));

		case COL_AGE:
			return node.getAge()*ageFormat.getMultiplyer();

		case COL_STYLE:
			return node.getBoundaryType();

		case COL_LENGTH:
			// The last row has no following node, so it breaks out and shows "".
			if (row < getLOC().getSize() - 1)
			{
				return getLOC().getRateString(node, units, ageFormat, well);
			}
			break;

		case COL_DISTANCE:
		{
			SampleDistance value = null;

			try
			{

				double nodeDepth = node.getDepth();

				// The search uses the node depth in metres against the well's samples.
				Sample closest = SampleUtils.findNearestSample(nodeDepth, well.getSamples());

				if (closest == null)
				{
					value = SampleDistance.NoSingleSampleFound();
				}
				else
				{
					// Flags a depth shared exactly by more than one node.
					boolean multipleNodes = countNodesAtDepth(nodeDepth) > 1;
					// The distance is signed as sample minus node: a sample at 102.0 and a node at
					// 100.5 give 1.5.
					value = new SampleDistance(closest, closest.getDepth() - nodeDepth, multipleNodes);
				}

			}
			catch (SQLException ex)
			{
				// On a database error the cell renders as null.
				System.out.print(ex);
			}

			return value;
		}

		}
		// Reached by the last row of the rate column and by any unlisted column.
		return "";
	}

	/**
	 * Count the number of nodes at specified depth.
	 */
	private int countNodesAtDepth(double depth)
	{
		int count = 0;

		if (getLOC() == null)
		{
			return count;
		}

		for (LOCNode node : getLOC().getNodes())
		{
			// Exact double equality, so only identical depths count.
			if (node.getDepth() == depth)
			{
				count++;
			}
		}

		return count;
	}

	@Override // TableModelSB
	public void setValueAt(Object obj, int row, int col)
	{
		if (getLOC() == null)
		{
			return;
		}

		LOCNode node = getLOC().getNode(row);

		switch (col)
		{
		case COL_DEPTH: // depth
			try
			{
				// Non-numeric text throws NumberFormatException, and the edit is dropped silently.
				double depth = Double.parseDouble(obj.toString());

				// Converts back to metres and keeps the node's age and boundary. Validation
				// failures show a warning, and database failures show a stack error.
				interp.updateLOCNode(node, DepthUtils.convToM(depth, DepthUnits.getUnits(units), SectionType.getSectionType(type)), node.getAge(), node.getBnd(), wellID);
			}
			catch (NumberFormatException e)
			{
				// invalid number, ignore update
			} catch (InvalidFieldException ife)
			{
				JOptionPane.showMessageDialog(null,ife.getMessage(),"Node editor",JOptionPane.WARNING_MESSAGE);
			} catch (SQLException | SBException sql)
			{
				FrameRensaza.showStackError("Error updating node", sql, db);
			}
			break;

		case COL_AGE: // age
			try
			{
				double age;

				age = Double.parseDouble(obj.toString());

				// The inverse of the display multiplication, so the age is stored in the LOC's
				// base unit.
				age = age/ageFormat.getMultiplyer();

				interp.updateLOCNode(node, node.getDepth(), age, node.getBnd(), wellID);
			}
			catch (NumberFormatException e)
			{
				// invalid number, ignore update
			} catch (InvalidFieldException ife)
			{
				JOptionPane.showMessageDialog(null,ife.getMessage(),"Node editor",JOptionPane.WARNING_MESSAGE);
			} catch (SQLException | SBException sql)
			{
				FrameRensaza.showStackError("Error updating node", sql, db);
			}
			break;

		case COL_STYLE: // style
			try
			{
				String style = obj.toString();

				// Maps the combo box text back to the boundary type value.
				interp.updateLOCNode(node, node.getDepth(), node.getAge(), IGDIntervalZone.getBoundaryTypeFromString(style), wellID);

			}
			catch (NumberFormatException e)
			{
				// invalid number, ignore update
			} catch (InvalidFieldException ife)
			{
				JOptionPane.showMessageDialog(null,ife.getMessage(),"Node editor",JOptionPane.WARNING_MESSAGE);
			} catch (SQLException | SBException sql)
			{
				FrameRensaza.showStackError("Error updating node", sql, db);
			}
			break;
		}

	}

	@Override // TableModelSB
	public int getRowCount()
	{
		if (getLOC() == null)
		{
			return 0;
		}

		return getLOC().getSize();
	}

	/* JTable uses this method to determine the default renderer/ editor
	 * for each cell.
	 */
	@Override // AbstractTableModel
	public Class getColumnClass(int col)
	{
		// COL_LENGTH and any unknown column fall through to String.
		switch (col)
		{
		case COL_DEPTH:
		case COL_AGE:
			return Double.class;

		case COL_STYLE:
			return String.class;

		case COL_DISTANCE:
			return SampleDistance.class;
		}

		return String.class;
	}

	/*
	 * Depth, age and style are editable.
	 */
	@Override // AbstractTableModel
	public boolean isCellEditable(int row, int col)
	{
		switch (col)
		{
		case COL_DEPTH: // Depth
		case COL_AGE: // Age
		case COL_STYLE: // Style
			return true;

		default:
			return false;

		}
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#setupTable(javax.swing.JTable, model3.SBdb)
	 */
	@Override
	public void setupTable(JTable jTableLOC, SBdb sbdb)
	{
		// Stored before init so error reporting has the database.
		this.db = sbdb;

		init(jTableLOC, db);

		/*
		 * Set up the editor for the style cells.
		 */
		TableColumnModel columns = jTableLOC.getColumnModel();

		// The combo box options are the boundary strings that setValueAt maps back through
		// getBoundaryTypeFromString.
		bndEditor.setModel(new DefaultComboBoxModel<>(IGDIntervalZone.bnds));

		columns.getColumn(COL_STYLE).setCellEditor(new DefaultCellEditor(bndEditor));

		columns.getColumn(COL_STYLE).setCellRenderer(new EditableComboCellRenderer(true));

		// Kept in a field so that setUnits can retarget it later.
		sampleDistanceRenderer = new SampleDistanceRenderer(DepthUnits.getUnits(units));

		columns.getColumn(COL_LENGTH).setCellRenderer(new PaddingCellRenderer());
		columns.getColumn(COL_DISTANCE).setCellRenderer(sampleDistanceRenderer);

		jTableLOC.getTableHeader().setDefaultRenderer(new AlignedHeaderRenderer(SwingConstants.CENTER, jTableLOC.getTableHeader().getDefaultRenderer()));

		// Only the rate column gets a tooltip; the other entries stay null.
		String[] tips = new String[columnTitles.length];

		tips[COL_LENGTH] = "<html>Sedimentation rate (depth units/Ma)<br>or duration of unconformity (Ma)</html>";

		jTableLOC.getTableHeader().addMouseMotionListener(ColumnHeaderToolTips.createColumnHeaderToolTips(tips, jTableLOC));

		// getColumn works by view position, so renderers and editors are installed while the view
		// order still equals the model order, and only then is the saved order restored.
		updateCellEditors(jTableLOC);

		restoreColumnOrder(jTableLOC);
	}

	private SampleDistanceRenderer sampleDistanceRenderer;

	/**
	 * Update the cell renderers and editors for depth and age
	 */
	public void updateCellEditors(JTable jTableLOC)
	{
		TableColumnModel columns = jTableLOC.getColumnModel();

		// set up cell renderers and editors
		DecimalRenderer ageRenderer = null;

		// Ages in MA show three decimals, and other formats show whole numbers.
		if (ageFormat == AgeFormat.MA)
		{
			ageRenderer = new DecimalRenderer(true, "0.000");
		}
		else
		{
			ageRenderer = new DecimalRenderer(true, "0");
		}

		ageRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		columns.getColumn(COL_AGE).setCellRenderer(ageRenderer);

		DecimalRenderer depthRenderer;
		// Both branches build the same two-decimal renderer.
		if (DepthUnits.getUnits(units) == DepthUnits.F)
		{
			depthRenderer = new DecimalRenderer(true, "0.00");
		}
		else
		{
			depthRenderer = new DecimalRenderer(true, "0.00");
		}

		depthRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		columns.getColumn(COL_DEPTH).setCellRenderer(depthRenderer);

		TableColumnModel tcm = jTableLOC.getColumnModel();

		// Editors are rebuilt so that input parsing follows the current age format and depth
		// units.
		tcm.getColumn(COL_AGE).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeAgeCellEditor(ageFormat));
		tcm.getColumn(COL_DEPTH).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeDepthCellEditor(units));
	}

	@Override // TableModelSB
	void setDefaultColumnWidths()
	{
		// Copies the defaults into the base class's current width array.
		System.arraycopy(getDefaultColumnWidths(), 0, getColumnWidths(), 0, getDefaultColumnWidths().length);
	}

	/**
	 * @return the LOC of the interpretation, or null if there is none
	 */
	public LOC getLOC()
	{
		// Null until setLOC supplies an interpretation.
		if (interp == null)
		{
			return null;
		}

		return interp.getLOC();
	}

	/**
	 * set source for data in table
	 *
	 * @return the age format to display ages in
	 */
	public AgeFormat setLOC(WellInterp interp, JTable jTableLOC, int wellID, Well well) throws SQLException, SBException
	{
		this.interp = interp;
		this.wellID = wellID;
		this.well = well;

		// Without a LOC, the previous age format is kept and returned.
		if (interp.getLOC() != null)
		{
			ageFormat = interp.getLOC().getAgeFormatIdeal();
		}

		return ageFormat;
	}

	/**
	 * Set the depth units
	 */
	@Override // TableModelSB
	public void setUnits(char units)
	{
		this.units = units;

		// Null before setupTable runs; setupTable then builds the renderer with the current units.
		if (sampleDistanceRenderer != null)
		{
			sampleDistanceRenderer.setUnits(DepthUnits.getUnits(units));
		}
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#getColumnTitles()
	 */
	@Override
	public String[] getColumnTitles()
	{
		return columnTitles;
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#getDefaultColumnWidths()
	 */
	@Override
	public int[] getDefaultColumnWidths()
	{
		return defaultColumnWidths;
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#getPrefString()
	 */
	@Override
	public String getPrefString()
	{
		// Keys under which the base class stores preferences for this table.
		return "TMLOC";
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#getPrefOrderString()
	 */
	@Override
	public String getPrefOrderString()
	{
		return "TOLOC";
	}

	/* (non-Javadoc)
	 * @see rensaza.TableModelSB#getAutoResizeString()
	 */
	@Override
	public final String getAutoResizeString()
	{
		return "TARLOC";
	}

	/**
	 * Only sets the field; renderers and editors change when updateCellEditors next reads it.
	 */
	void setAgeFormat(AgeFormat af)
	{
		this.ageFormat = af;
	}

	AgeFormat getAgeFormat()
	{
		return ageFormat;
	}
}
