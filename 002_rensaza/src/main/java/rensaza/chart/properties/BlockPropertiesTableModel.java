/*
 * Swing table model that lists and edits the properties of one chart block, one property per row.
 * The first eight rows are fixed, each handled by a row object in rowMap and reached through the
 * base class. Below them come three rows per scale section, then one row for adding a section,
 * then five rows for each alternative property set the block has. identifyRow maps a table index
 * past the fixed rows to a RowIdent, and the value, naming, renderer and editor methods all switch
 * on it. setBlock must be called first, since the model has no rows without a block, and edits
 * notify a FrameChart parent that the chart may have changed.
 */
package rensaza.chart.properties;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.BlockTypeHelper;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.ChartTemplate;

import rensaza.FrameChart;
import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.ChartBlockWellEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.InterpEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;
import rensaza.table.ScaleEditor;
import rensaza.table.ScaleTypeEditor;
import rensaza.table.StandardRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.WellInterp;
import model3.project.Project;
import model3.project.WellList;

import util.InvalidFieldException;
import util.SBException;

/**
 * Table model to hold properties for a chart block.<br>
 * Not thread safe.
 */
public class BlockPropertiesTableModel extends AbstractBlockPropertiesTableModel {
	/**
	 * Indexes of the fixed rows; N_ROWS is both their count and the index of the first dynamic
	 * row.
	 */
	private static final int ROW_TITLE = 0;
	private static final int ROW_WELL = 1;
	public static final int ROW_INTERP = 2;
	private static final int ROW_CAPTION = 3;
	private static final int ROW_UNITS = 4;
	private static final int ROW_SCALETYPE = 5;
	private static final int ROW_LABELSCALETYPE = 6;
	private static final int ROW_SCALETITLE = 7;
	private static final int N_ROWS = 8;
	/**
	 * Each scale section adds N_SCALE_ROWS rows, addressed by the ROW_SCALE_* offsets, and each
	 * alternative property set adds N_ALT_ROWS rows, addressed by the ALT_ROW_* offsets.
	 */
	private static final int N_SCALE_ROWS = 3;
	private static final int N_ALT_ROWS = 5;
	private static final int ROW_SCALE_MIN = 0;
	private static final int ROW_SCALE_MAX = 1;
	private static final int ROW_SCALE_SCALE = 2;
	private static final int ALT_ROW_TITLE = 0;
	private static final int ALT_ROW_MIN = 1;
	private static final int ALT_ROW_MAX = 2;
	private static final int ALT_ROW_SCALE = 3;
	private static final int ALT_ROW_AGELTR = 4;

	private ChartBlock block; // Block whose data we're showing/editing
	/**
	 * Owner for dialogs; when it is a FrameChart it is also told about well and chart changes.
	 */
	private final Frame parent;

	public BlockPropertiesTableModel(Frame parent, SBdb sbdb) {
		super(parent, sbdb);
		this.parent = parent;
		// Field initializers run after the superclass constructor returns, so interpEditor and the
		// other editors built from sbdb already exist at this point.
		interpEditor.allowNullValue(false);
		wellEditor = new ChartBlockWellEditor(this.parent, sbdb);
		captionEditor = new CaptionEditor(this.parent);
		// initRows hands wellEditor and captionEditor to row objects, so it must run after they
		// are assigned.
		initRows();
	}

	/**
	 * Clears rowMap and builds one row object per fixed row, sharing the renderer and editor
	 * fields between them.
	 */
	private void initRows() {
		rowMap.clear();
		rowMap.put(ROW_TITLE, new BlockPropertyRowTitleTemplate("Chart Block"));
		rowMap.put(ROW_WELL, new BlockPropertyRowWell(linkRenderer, linkEditor, buttonRenderer, wellEditor));
		rowMap.put(ROW_INTERP,
				new BlockPropertyRowInterp(sbdb, linkRenderer, linkEditor, comboRenderer, interpEditor));
		rowMap.put(ROW_CAPTION, new BlockPropertyRowCaption(linkRenderer, linkEditor,
				new ButtonRenderer("<default>"), captionEditor));
		rowMap.put(ROW_UNITS, new BlockPropertyRowUnits(linkRenderer, linkEditor, new ComboRenderer(),
				depthUnitsEditor));
		rowMap.put(ROW_SCALETYPE, new BlockPropertyRowScaleType(linkRenderer, linkEditor, comboRenderer,
				scaleTypeEditor, new ScaleTypeWarningAction()));
		rowMap.put(ROW_LABELSCALETYPE, new BlockPropertyRowLabelScaleType(linkRenderer, linkEditor,
				comboRenderer, scaleTypeEditor, new ScaleTypeWarningAction()));
		// The title is computed when asked, so the lambda only reads block after setBlock has set
		// it; with two or more sections it reads "Scale Sections".
		rowMap.put(ROW_SCALETITLE, new BlockPropertyRowTitleDynamic("Scale", true,
				() -> block.getProp().getnScaleSections() > 1 ? "Scale Sections" : "Scale"));

		// A single linked row object serves the scale row of whichever section is longest; it is
		// kept outside rowMap, so setBlock and the lookups handle it separately.
		scaleRow = new BlockPropertyRowScale(linkRenderer, linkEditor, comboRenderer, scaleEditor, sbdb);
	}
	private LinkedBlockPropertyRow scaleRow;

	@Override
	BlockPropertyRow getBlockPropertyRow(int row) {
		// Past the fixed rows, only the longest section's scale row has a row object; every other
		// index goes to the base class lookup.
		if (row > N_ROWS && isLinkedScaleSectionRow(identifyRow(row))) {
			return scaleRow;
		}
		return super.getBlockPropertyRow(row);
	}


	@Override
	String getToolTipText(int rowIndex) {
		// Dynamic rows have no tooltip.
		if (rowIndex > N_ROWS) {
			return null;
		}
		return super.getToolTipText(rowIndex);
	}

	/**
	 * Set the ChartBlock for which this model is to hold/set the data for.
	 *
	 * @param block
	 */
	public void setBlock(ChartBlock block) {
		// Null or the block already shown is ignored, so the rows are not re-initialised for the
		// same block.
		if (block == null || block == this.block) {
			return;
		}
		
		this.block = block;
		// Whether the well editor accepts an empty well depends on the block type.
		wellEditor.allowNullValue(BlockTypeHelper.canSetNullWells(block.getBlockType()));
		Project chartProject = getChartProject();
		WellList defaultWellList = getChartDefaultWellList();
		
		// Each fixed row loads its current value from the block and chart context.
		rowMap.entrySet().forEach( e -> 
			e.getValue()
				.init(block, getSelectedChart(), chartProject, defaultWellList)
		);
		scaleRow.init(block, getSelectedChart(), chartProject, defaultWellList);
	}

	@Override
	public int getRowCount() {
		if (block == null) {
			return 0;
		}
		// Example: one scale section and two alternative sets give 8 + (1 × 3 + 1) + 2 × 5 = 22
		// rows.
		return N_ROWS
				+ getnScaleRows()
				+ block.getProp().nAltProp() * N_ALT_ROWS;
	}

	/** Number of scale rows */
	private int getnScaleRows() {
		// Example: two sections give 2 × 3 + 1 = 7 rows.
		return block.getProp().getnScaleSections() * N_SCALE_ROWS + 1; // 1 for the new scale section row
	}

	@Override
	public Object getValueAt(int row, int columnIndex) {
		if (row < N_ROWS) {
			return super.getValueAt(row, columnIndex);
		}
		// Column 0 of a dynamic row holds its label from getRowName.
		if (columnIndex == 0) {
			return getRowName(row);
		}

		RowIdent rowIdent = identifyRow(row);
		if (rowIdent.type == RowIdent.Type.SCALE) {
			switch (rowIdent.row) {
			case ROW_SCALE_MIN:
			case ROW_SCALE_MAX: {
				// Limits are stored in metres except on an age scale; depth limits are shown in
				// the block's depth units, converted with the well's section type or WELL when
				// there is no well.
				float val = rowIdent.row == ROW_SCALE_MIN
						? block.getProp().getMin(rowIdent.scaleSection)
						: block.getProp().getMax(rowIdent.scaleSection);
				switch (block.getProp().getScaleType()) {
				case AGE:
					return val;
				default:
					SectionType sectionType = block.getWell() != null
							? block.getWell().getSectionType()
							: SectionType.WELL;
					return DepthUtils.convFromM(val, block.getProp().getDepthUnits(), sectionType);
				}
			}
			case ROW_SCALE_SCALE:   // linked row
				return block.getProp().getScale(rowIdent.scaleSection);
			}
		}
		if (rowIdent.type == RowIdent.Type.ALT) {
			BlockProperties altProp = block.getProp().getAltProp(rowIdent.altPropType);
			switch (rowIdent.row) {
			case ALT_ROW_TITLE:
				return null;
			case ALT_ROW_MIN:
			case ALT_ROW_MAX:
				float altVal = rowIdent.row == ALT_ROW_MIN ? altProp.getMin() : altProp.getMax();
				switch (altProp.getScaleType()) {
				case AGE:
					return altVal;
				default:
					// Alternative limits always convert with the WELL section type.
					return DepthUtils.convFromM(altVal, block.getProp().getDepthUnits(), SectionType.WELL);
				}
			case ALT_ROW_SCALE:
				return altProp.getSingleScale();
			case ALT_ROW_AGELTR:
				return altProp.getAgeLeftToRight();
			default:
				assert false;
			}
		}

		// The new-section row matches neither switch and ends here, so its value cell is empty.
		return null;
	}

	@Override
	BlockType getBlockType() {
		return block.getBlockType();
	}

	/**
	 * Position of a dynamic row: its group, its offset within the group (-1 for the new-section
	 * row), the scale section for SCALE rows and the property type for ALT rows.
	 */
	private static class RowIdent {
		enum Type { SCALE, ALT }
		final Type type;
		final int row;
		final int scaleSection;
		final BlockProperties.ScaleType altPropType;

		private RowIdent(Type type, int row, int scaleSection, BlockProperties.ScaleType altPropType) {
			this.type = type;
			this.row = row;
			this.scaleSection = scaleSection;
			this.altPropType = altPropType;
		}
		static RowIdent newScaleSectionRow() {
			return new RowIdent(Type.SCALE, -1, 0, null);
		}
		static RowIdent scaleRow(int row, int scaleSection) {
			// Offsets outside the group's range throw rather than producing a row that no switch
			// handles.
			if (row < ROW_SCALE_MIN || row > ROW_SCALE_SCALE) {
				throw new IllegalStateException("Wrongly identified row");
			}
			return new RowIdent(Type.SCALE, row, scaleSection, null);
		}
		static RowIdent altPropRow(int row, BlockProperties.ScaleType altPropType) {
			if (row < ALT_ROW_TITLE || row > ALT_ROW_AGELTR) {
				throw new IllegalStateException("Wrongly identified row");
			}
			return new RowIdent(Type.ALT, row, 0, altPropType);
		}
	}

	/**
	 * Returns null for fixed rows and for indexes past the last alternative set. Example with two
	 * sections: index 13 becomes offset 5, which is section 1, ROW_SCALE_SCALE; index 14 becomes
	 * offset 6, the new-section row; index 15 is the first alternative set's title.
	 */
	private RowIdent identifyRow(int row) {
		// see getValueAt() for an example of how to use this method
		if (row < N_ROWS) {
			return null;
		}
		row -= N_ROWS;

		if (row < getnScaleRows()) {
			// The last of the scale rows is the row for adding a section.
			if (row == getnScaleRows() - 1) {
				return RowIdent.newScaleSectionRow();
			}
			int section = 0;
			// Repeated subtraction gives section = offset / 3 and row = offset % 3; offset 4 gives
			// section 1, ROW_SCALE_MAX.
			while (row >= N_SCALE_ROWS) {
				row -= N_SCALE_ROWS;
				++section;
			}
			return RowIdent.scaleRow(row, section);
		}
		row -= getnScaleRows();

		// Alternative sets follow ScaleType declaration order and skip types the block lacks, so
		// the first present type takes the first five rows.
		for (BlockProperties.ScaleType scaleType : BlockProperties.ScaleType.values()) {
			if (block.getProp().hasAltProp(scaleType)) {
				if (row < N_ALT_ROWS) {
					return RowIdent.altPropRow(row, scaleType);
				}
				row -= N_ALT_ROWS;
			}
		}
		return null;
	}

	/**
	 * Expects a non-null RowIdent, so callers use it only for indexes past the fixed rows.
	 */
	private boolean isLinkedScaleSectionRow(RowIdent iRow) {
		return iRow.type == RowIdent.Type.SCALE
				&& iRow.row == ROW_SCALE_SCALE // only the longest scale section's scale row is linked
				&& iRow.scaleSection == block.getProp().getLongestSection();
	}

	private boolean isNewScaleSectionRow(RowIdent iRow) {
		return iRow.type == RowIdent.Type.SCALE && iRow.row < 0;
	}


	@Override
	protected boolean showRow(int row) {
		// A well block without a well shows only the title and caption rows, and hides every
		// dynamic row too.
		if (block instanceof WellBlock && block.getWell()==null) {
			return switch (row) {
				case ROW_TITLE, ROW_CAPTION -> true;
				default -> false;
			};
		}
		RowIdent rowIdent = identifyRow(row);
		if (rowIdent != null) {
			// The age left-to-right row only applies to an age-scaled alternative set.
			if (rowIdent.type == RowIdent.Type.ALT && rowIdent.row == ALT_ROW_AGELTR) {
				return rowIdent.altPropType == BlockProperties.ScaleType.AGE;
			}
		}
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Fixed rows are written by their row objects through the base class.
		if (row < N_ROWS) {
			super.setValueAt(value, row, column);
			// The well row changed, so the frame re-checks the selected chart's well.
			if (parent instanceof FrameChart && row == ROW_WELL) {
				((FrameChart) parent).selectedChartWellMightHaveChanged();
			}
			return;
		}

		if (column != 1) {
			return;
		}

		RowIdent rowIdent = identifyRow(row);
		if (rowIdent.type == RowIdent.Type.SCALE) {
			// A value that is not a Float is parsed from its text, so non-numeric text throws
			// NumberFormatException here.
			float val = value instanceof Float
					? (Float) value
					: Float.parseFloat(value.toString());

			// Typing a value in the new-section row adds a section, which adds three rows, so the
			// whole table is refreshed.
			if (rowIdent.row < 0) {
				block.getProp().addScaleSection(val);
				fireTableDataChanged();
				return;
			}

			// Count taken before the setters so a change in the number of sections can be detected
			// afterwards.
			int nScaleSections = block.getProp().getnScaleSections();
			switch (rowIdent.row) {
			case ROW_SCALE_MIN:
			case ROW_SCALE_MAX:
				switch (block.getProp().getScaleType()) {
				case AGE:
					break;
				default:
					SectionType sectionType = block.getWell() != null
							? block.getWell().getSectionType()
							: SectionType.WELL;
					// Converts the entered depth back to metres, the inverse of the conversion in
					// getValueAt.
					val = (float) DepthUtils.convToM(val, block.getProp().getDepthUnits(), sectionType);
				}
				try {
					switch (rowIdent.row) {
					case ROW_SCALE_MIN:
						block.setMin(val, rowIdent.scaleSection);
						break;
					case ROW_SCALE_MAX:
						block.setMax(val, rowIdent.scaleSection);
						break;
					default:
						assert false;
					}
				} catch (InvalidFieldException ife) {
					// A rejected limit only shows a warning; the block keeps its previous value.
					JOptionPane.showMessageDialog(parent, ife.getMessage(), "Set value", JOptionPane.WARNING_MESSAGE);
				}
				break;
			case ROW_SCALE_SCALE:
				// The longest section's scale is written through the linked row object; other
				// sections take the parsed number directly.
				if (rowIdent.scaleSection == block.getProp().getLongestSection()) {   // linked row
					try {
						scaleRow.setValue(value, sbdb);
					} catch (SQLException|SBException|InvalidFieldException e) {
						SbugsExceptionHandler.showStackError(e, parent);
					}
				} else {
					float scale = val;
					block.setScale(scale, rowIdent.scaleSection);
				}
				break;
			default:
				assert false;
			}
			// When the number of sections changed, the indexes of all later rows shift, so the
			// table is refreshed as a whole rather than per cell.
			if (nScaleSections != block.getProp().getnScaleSections()) {
				// the number of scale sections changed
				fireTableDataChanged();
			}
		}

		if (rowIdent.type == RowIdent.Type.ALT) {
			switch (rowIdent.row) {
			case ALT_ROW_MIN:
			case ALT_ROW_MAX:
				// Alternative values are always parsed from text; limits convert to metres unless
				// the set is an age scale.
				float altVal = Float.parseFloat(value.toString());
				switch (rowIdent.altPropType) {
				case AGE:
					break;
				default:
					altVal = DepthUtils.convToM(altVal, block.getProp().getDepthUnits());
				}
				try {
					if (rowIdent.row == ALT_ROW_MIN) {
						block.setAltMin(altVal, rowIdent.altPropType);
					} else {
						block.setAltMax(altVal, rowIdent.altPropType);
					}
				} catch (InvalidFieldException ife) {
					JOptionPane.showMessageDialog(parent, ife.getMessage(), "Set value", JOptionPane.WARNING_MESSAGE);
				}
				break;
			case ALT_ROW_SCALE:
				block.setAltScale(Float.parseFloat(value.toString()), rowIdent.altPropType);
				break;
			case ALT_ROW_AGELTR:
				// The check box editor supplies a Boolean for this row.
				block.setAltAgeLTR((Boolean) value, rowIdent.altPropType);
				break;
			default:
				assert false;
			}
		}

		// Runs after every dynamic-row edit, including ones rejected with a warning.
		if (parent instanceof FrameChart) {
			((FrameChart) parent).fireChartMightHaveChanged();
		}
	}

	/**
	 * Labels for column 0 of dynamic rows; fixed rows are labelled by the base class.
	 */
	private String getRowName(int rowIndex) {
		RowIdent rowIdent = identifyRow(rowIndex);

		if (rowIdent.type == RowIdent.Type.SCALE) {
			if (rowIdent.row < 0) {
				return "<new section...>";
			}
			return getScaleRowName(rowIdent.row, block.getProp());
		}

		if (rowIdent.type == RowIdent.Type.ALT) {
			switch (rowIdent.row) {
			case ALT_ROW_TITLE:
				// The TVD alternative set is titled plainly; other types append their type name,
				// e.g. "Horizontal Scale (AGE)".
				return "Horizontal Scale"
						+ (rowIdent.altPropType == BlockProperties.ScaleType.TVD
							? ""
							: " (" + rowIdent.altPropType + ")");
			case ALT_ROW_MIN:
				// For the TVD alternative set the limits are horizontal offsets, not depths.
				if (rowIdent.altPropType == BlockProperties.ScaleType.TVD) {
					return "Min horz. offset";
				}
				return getScaleRowName(ROW_SCALE_MIN, block.getProp().getAltProp(rowIdent.altPropType));
			case ALT_ROW_MAX:
				if (rowIdent.altPropType == BlockProperties.ScaleType.TVD) {
					return "Max horz. offset";
				}
				return getScaleRowName(ROW_SCALE_MAX, block.getProp().getAltProp(rowIdent.altPropType));
			case ALT_ROW_SCALE:
				return getScaleRowName(ROW_SCALE_SCALE, block.getProp().getAltProp(rowIdent.altPropType));
			case ALT_ROW_AGELTR:
				return "Age left to right";
			default:
				assert false;
			}
		}

		throw new IllegalArgumentException("Unrecognised row index");
	}

	/**
	 * Chooses a label from the scale type of the given properties, so alternative sets are
	 * labelled by their own type; unknown offsets give an empty label.
	 */
	private String getScaleRowName(int row, BlockProperties bp) {
		switch (row) {
		case ROW_SCALE_MIN:
			switch (bp.getScaleType()) {
			case AGE:
				return "Youngest";
			case TVD:
				return "Top TVD";
			case TWT:
				return "Top TWT";
			default:
				return "Top depth";
			}
		case ROW_SCALE_MAX:
			switch (bp.getScaleType()) {
			case AGE:
				return "Oldest";
			case TVD:
				return "Base TVD";
			case TWT:
				return "Base TWT";
			default:
				return "Base depth";
			}
		case ROW_SCALE_SCALE:
			// Leading spaces indent the scale label beneath its section's limits.
			return "   Scale";
		default:
			return "";
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// A chart template the database user cannot write makes every cell read-only; a failed
		// permission query is treated the same way.
		try {
			if (getSelectedChart() != null) {
				ChartTemplate chartTemplate = getSelectedChart().getTemplate();
				if (chartTemplate != null && ! chartTemplate.canWrite(sbdb, null)) {
					return false;
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		}
		
		if (row < N_ROWS) {
			return super.isCellEditable(row, col);
		}
		// Column 0 is editable only on the linked scale row, where it holds the link control.
		if (col == 0 && isLinkedScaleSectionRow(identifyRow(row))) {
			return true;
		}
		return col == 1;
	}

	@Override
	public boolean isTitleRow(int row) {
		switch (row) {
		case ROW_TITLE:
		case ROW_SCALETITLE:
			return true;
		}

		if (row >= N_ROWS) {
			row -= N_ROWS;
			row -= getnScaleRows();
			while (row >= N_ALT_ROWS) {
				row -= N_ALT_ROWS;
			}
			return row == ALT_ROW_TITLE;
		}
		return false;
	}

	@Override
	protected boolean isTitleInnerRow(int row) {
		return row == ROW_SCALETITLE;
	}

	@Override
	public boolean allowNull(int row) {
		// Dynamic rows never accept an empty value.
		if (row < N_ROWS) {
			return super.allowNull(row);
		}
		return false;
	}

	/**
	 * Renderers and editors are shared across rows, so one instance may be configured differently
	 * for each cell it serves.
	 */
	private final ComboRenderer comboRenderer = new ComboRenderer();
	private final ButtonRenderer buttonRenderer = new ButtonRenderer();
	private final LinkRenderer linkRenderer = new LinkRenderer();
	private final CheckBoxRenderer booleanRenderer = new CheckBoxRenderer();
	private final StandardRenderer newScaleRowRenderer = new StandardRenderer(Color.LIGHT_GRAY);

	private final InterpEditor interpEditor = new InterpEditor(sbdb);
	private final EnumEditor depthUnitsEditor = new EnumEditor(new JComboBox<>(), DepthUnits.class, null);
	private final ScaleTypeEditor scaleTypeEditor = new ScaleTypeEditor(new JComboBox(), "Inherited");
	private final ChartBlockWellEditor wellEditor;
	private final ScaleEditor scaleEditor = new ScaleEditor(new JComboBox<>());
	private final AbstractBlockPropertiesTableModel.LinkAction linkAction = new AbstractBlockPropertiesTableModel.LinkAction(linkRenderer);
	private final LinkEditor linkEditor = new LinkEditor(linkAction);
	private final CaptionEditor captionEditor;
	private final CheckBoxEditor booleanEditor = new CheckBoxEditor();
	/**
	 * Serves the new-section row and every scale and alternative limit cell.
	 */
	private final FloatEditor scaleLimitEditor = new FloatEditor(true); // FIXME deal with depth units? and scaleLimit


	@Override
	protected TableCellRenderer getCellRenderer(int row, int column) {
		// Returns null when no specific renderer applies to the cell.
		if (row < N_ROWS) {
			return super.getCellRenderer(row, column);
		}

		RowIdent rowIdent = identifyRow(row);
		if (isLinkedScaleSectionRow(rowIdent)) {
			return scaleRow.getCellRenderer(column);
		}
		if (column == 0 && isNewScaleSectionRow(rowIdent)) {
			return newScaleRowRenderer;
		}

		if (column == 1) {
			if (rowIdent.type == RowIdent.Type.SCALE
					&& rowIdent.row == ROW_SCALE_SCALE) {
				// comboRenderer is also handed to several fixed rows, so its enabled state is set
				// each time it is returned here.
				comboRenderer.setEnabled(true);
				return comboRenderer;
			}
			if (rowIdent.type == RowIdent.Type.ALT
					&& rowIdent.row == ALT_ROW_AGELTR) {
				return booleanRenderer;
			}
		}

		return null;
	}

	@Override
	protected TableCellEditor getCellEditor(int row, int column) {
		if (row < N_ROWS) {
			if (column == 0) {
				// The shared link action is told which row it acts on before the editor is
				// returned.
				linkAction.setRow(row, linkEditor);
			}
			return rowMap.get(row).getCellEditor(column);
		}

		RowIdent rowIdent = identifyRow(row);
		if (isLinkedScaleSectionRow(rowIdent)) {
			linkAction.setRow(row, linkEditor);
			return scaleRow.getCellEditor(column);
		}

		if (column == 1) {
			if (rowIdent.type == RowIdent.Type.SCALE) {
				switch (rowIdent.row) {
				case -1: // new scale section row
				case ROW_SCALE_MIN:
				case ROW_SCALE_MAX:
					return scaleLimitEditor;
				case ROW_SCALE_SCALE: {
					try {
						// The editor is loaded with the section's current scale and scale type
						// before editing starts.
						scaleEditor.setScale(block.getProp().getScale(rowIdent.scaleSection),
								sbdb, block.getProp().getScaleType());
					} catch (SQLException e) {
						// If loading fails, the error is printed and the editor is still returned.
						e.printStackTrace();
					}
					return scaleEditor;
				}
				default:
					break;
				}
			}
			if (rowIdent.type == RowIdent.Type.ALT) {
				switch (rowIdent.row) {
				case ALT_ROW_MIN:
				case ALT_ROW_MAX:
					return scaleLimitEditor;
				case ALT_ROW_SCALE:
					try {
						scaleEditor.setScale(block.getProp().getAltProp(rowIdent.altPropType).getScale(),
								sbdb, rowIdent.altPropType);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return scaleEditor;
				case ALT_ROW_AGELTR:
					return booleanEditor;
				default:
					break;
				}
			}
		}
		return null;
	}


	/**
	 * Listener given to the scale type rows; it warns when the well lacks the data the chosen
	 * scale type needs, without changing or blocking the selection.
	 */
	private class ScaleTypeWarningAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command must be a ScaleType constant name, otherwise valueOf throws
			// IllegalArgumentException.
			BlockProperties.ScaleType newScaleType = BlockProperties.ScaleType.valueOf(e.getActionCommand());
			// Nothing to check without a well or when the type is unchanged.
			if (block.getWell() == null || block.getProp().getScaleType() == newScaleType) {
				return;
			}
			try {
				switch (newScaleType) {
					case AGE -> {
						// The block's interpretation is loaded to see whether it has a depth/age
						// curve; without an interpretation no warning is shown.
						WellInterp interp = block.getWell().getInterp(block.getInterpID());
						if (interp != null) {
							interp.loadLOC(block.getWell().getWellID());
							if (interp.getLOC() == null) {
								JOptionPane.showMessageDialog(parent,
										"WARNING: the current version has no depth/age curve.\nNo data will be plotted.",
										"Set scale type", JOptionPane.WARNING_MESSAGE);
							}
						}
					}
					case TVD -> {
						if (block.getWell().getTVDlist(false) == null) {
							JOptionPane.showMessageDialog(parent,
									"WARNING: the current well has no deviation survey.\nData will be plotted by MD.",
									"Set scale type", JOptionPane.WARNING_MESSAGE);
						}
					}
					case TWT -> {
						if (block.getWell().getTWTlist() == null) {
							JOptionPane.showMessageDialog(parent,
									"WARNING: the current well has no Two-way time loaded.\nData will be plotted by MD.",
									"Set scale type", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			} catch (SQLException | SBException ex) {
				SbugsExceptionHandler.showStackError(ex, parent);
			}
		}
	}
}
