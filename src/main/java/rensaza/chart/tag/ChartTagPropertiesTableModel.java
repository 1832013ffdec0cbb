package rensaza.chart.tag;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.core.ChartProperties;
import jsbchart.tag.ChartTag;

import rensaza.FrameChart;
import rensaza.chart.properties.PropertiesTableModel;
import rensaza.table.ButtonRenderer;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.TextAreaEditor;

import model3.SBdb;

/**
 * Implementation for chart tag properties table.
 */
public class ChartTagPropertiesTableModel extends PropertiesTableModel {

	/** title row id */
	private static final int ROW_TITLE = 0;
	
	/** text row id */
	private static final int ROW_TEXT = ROW_TITLE + 1;

	/** font size row id */
	private static final int ROW_FONT_SIZE = ROW_TEXT + 1;

	/** fill background row id */
	private static final int ROW_FILL = ROW_FONT_SIZE + 1;
	
	/** fill colour row id */
	private static final int ROW_COLOUR_FILL = ROW_FILL + 1;

	/** line colour row id */
	private static final int ROW_COLOUR_LINE = ROW_COLOUR_FILL + 1;

	/** line weight row id */
	private static final int ROW_WEIGHT = ROW_COLOUR_LINE + 1;

	/** total row count */
	private static final int N_ROWS = ROW_WEIGHT + 1;

	/**
	 * Enum of display modes.
	 */
	private static enum Mode {
		/** full display */
		FULL,
		/** part display suitable for dialog */
		DIALOG
	};
	
	/** reference to parent */ 
	private final FrameChart parent;
	
	/** details display mode */	
	private Mode mode = Mode.FULL;

	/** target object */
	private ChartTag tag;


	// === Cell renderers ===

	/** renderer to display a combo box */
	private final ComboRenderer comboRenderer = new ComboRenderer();	
	/** renderer to display a button */
	private final ButtonRenderer buttonRenderer = new ButtonRenderer();
	/** renderer to display a colour button */
	private final ColourButtonRenderer colourRenderer = new ColourButtonRenderer(true);
	/** renderer to display a check box */
	private final CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
	
	
	// === Cell editors ===

	/** editor for font size table cell */
	private final EnumEditor fontSizeEditor = new EnumEditor(new JComboBox<>(), ChartProperties.FontSizeExtended.class, null);
	
	/** editor for text */	
	private final TextAreaEditor textEditor;
	
	/** editor for colours */
	private final ColourChooserEditor colourEditor = new ColourChooserEditor(true); 

	/** editor for boolean values */
	private final CheckBoxEditor checkBoxEditor = new CheckBoxEditor();

	/** editor for float values */
	private final FloatEditor floatEditor = new FloatEditor(false);
	

	/**
	 * Constructor.
	 * @param parent reference to parent
	 * @param sbdb database reference
	 */
	public ChartTagPropertiesTableModel(final FrameChart parent, final SBdb sbdb) {
		super(sbdb);
		this.parent = parent;
		textEditor = new TextAreaEditor(parent);
	}

	/**
	 * Sets the active chart tag.
	 * @param tag a chart tag
	 * @return true if the tag changed as a result of call (false otherwise)
	 */
	public boolean setTag(final ChartTag tag) {
		// Compared by reference, so passing the same tag again reports no change; passing null
		// clears the tag and reports a change when one was set.
		if (this.tag != tag) {
			this.tag = tag;
			return true;
		}
		return false;
	}	

	@Override
	protected boolean isTitleRow(final int row) {
		// Row ids run from 0 in the order declared; a new row must be added before N_ROWS and
		// handled in every switch below.
		return row == ROW_TITLE;
	}

	@Override
	protected boolean isTitleButtonRow(final int row) {
		return false;
	}
	
	@Override
	protected boolean isTitleInnerRow(final int row) {
		return false;
	}

	@Override
	protected boolean allowNull(final int row) {
		return false;
	}


	// === Table Model methods ===

	@Override
	public boolean isCellEditable(final int row, final int col) {
		// With no tag set, no cell can be edited, so setValueAt is never reached through the
		// table.
		if (tag == null) {
			return false;
		}
		return super.isCellEditable(row, col);
	}
	
	@Override
	protected TableCellRenderer getCellRenderer(final int row, final int column) {
		// Only column 1 holds values; column 0 is the title and uses the default renderer and
		// editor.
		if (column != 1) {
			return null;
		}
		final TableCellRenderer cr;
		switch (row) {
			case ROW_TEXT:
				cr = buttonRenderer;
				break;
			case ROW_COLOUR_FILL:
			case ROW_COLOUR_LINE:
				cr = colourRenderer;
				break;
			case ROW_FONT_SIZE:
				cr = comboRenderer;
				break;				
			case ROW_FILL:				
				cr = checkBoxRenderer;
				break;
			default:
				cr = null;
				break;
		}
		return cr;
	}

	@Override
	protected TableCellEditor getCellEditor(final int row, final int column) {
		if (column != 1) {
			return null;
		}
		final TableCellEditor editor;
		switch (row) {
			case ROW_TEXT:
				editor = textEditor;
				break;
			case ROW_FONT_SIZE:
				editor = fontSizeEditor;
				break;
			case ROW_COLOUR_FILL:
			case ROW_COLOUR_LINE:
				editor = colourEditor;
				break;
			// Line weight gets an editor but no renderer, so it shows with the default renderer.
			case ROW_WEIGHT:
				editor = floatEditor;
				break;
			case ROW_FILL:
				editor = checkBoxEditor;
				break;
			default:
				editor = null;
				break;
		}
		return editor;
	}
	
	@Override
	public int getRowCount() {
		return N_ROWS;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		// Column 0 titles are shown even when no tag is set.
		if (column == 0) {
			return getTitleAt(row);
		}
		else if (tag == null) {
			return null;
		}
		final Object text;
		switch (row) {
			case ROW_TEXT:
				text = tag.getText();
				break;				
			case ROW_COLOUR_FILL:
				text = tag.getProperties().getFillColour();
				break;				
			case ROW_COLOUR_LINE:
				text = tag.getProperties().getLineColour();
				break;				
			case ROW_FONT_SIZE:
				text = tag.getFontSize();
				break;
			case ROW_FILL:
				text = tag.getProperties().getFillBackground();
				break;
			case ROW_WEIGHT:
				text = tag.getProperties().getLineWeight();
				break;
			default:
				text = null;
				break;
		}
		return text;
	}
	
	@Override
	public void setValueAt(final Object aValue, final int row, final int column) {
		// Values are cast to the type the row's editor is expected to hand back; any other type
		// throws a ClassCastException.
		if (tag == null) {
			return;
		}
		switch (row) {
			case ROW_TEXT:
				tag.setText((String)aValue);
				break;
			case ROW_FONT_SIZE:
				tag.setFontSize((ChartProperties.FontSizeExtended)aValue);
				break;
			case ROW_FILL:
				// The fill flag decides whether the fill colour row is shown, so the whole table
				// is refreshed, not just one cell.
				tag.getProperties().setFillBackground((Boolean)aValue);
				fireTableDataChanged();
				break;
			case ROW_COLOUR_FILL:
				tag.getProperties().setFillColour((Color)aValue);
				break;
			case ROW_COLOUR_LINE:
				tag.getProperties().setLineColour((Color)aValue);
				break;
			case ROW_WEIGHT:
				// The float editor hands back text, so a value that is not a number throws
				// NumberFormatException before any change is made.
				tag.getProperties().setLineWeight(Float.parseFloat((String)aValue));
				break;				
		}
		// Called for every row, including rows the switch does not handle.
		parent.fireChartMightHaveChanged();
	}
	
	private String getTitleAt(final int row) {
		final String s;
		switch (row) {
			case ROW_TITLE:
				s = "Annotation";
				break;
			case ROW_TEXT:
				s = "Text";
				break;				
			case ROW_COLOUR_FILL:
				s = "Fill colour";				
				break;				
			case ROW_COLOUR_LINE:
				s = "Line colour";				
				break;
			case ROW_FONT_SIZE:
				s = "Font size";
				break;
			case ROW_FILL:
				s = "Fill background";
				break;
			case ROW_WEIGHT:
				s = "Line weight";
				break;
			default:
				s = "";
				break;
		}
		return s;
	}

	@Override
	protected boolean showRow(final int row) {
		// With no tag set every row is shown, whatever the mode.
		if (tag == null) {
			return true;
		}
		final boolean z;
		switch (row) {
			case ROW_TITLE:
			case ROW_TEXT:
				// Dialog mode hides the title and text rows; once set, nothing here resets it back
				// to full mode.
				z = mode == Mode.FULL;
				break;
			case ROW_COLOUR_FILL:
				// The fill colour row is shown only while fill background is on.
				z = tag.getProperties().getFillBackground();
				break;
			default:
				z = true;
				break;
		}
		return z;
	}	

	
	// === Public Method ===
	
	/** Sets to dialog mode */
	public void setDialogMode() {
		mode = Mode.DIALOG;
	}


}
