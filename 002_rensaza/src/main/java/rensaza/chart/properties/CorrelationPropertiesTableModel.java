/*
 * Backs a two-column property table for one Correlation: column 0 holds row labels and column 1
 * holds the values, over 21 fixed row positions grouped under three title rows. getValueAt reads
 * the correlation field live each time. setValueAt writes an edited value back into it, then
 * notifies the correlation's listeners and the parent frame. getCellRenderer and getCellEditor
 * pick a shared component per row to match the value type that row returns. Which rows show, and
 * what some of them show, depends on the correlation type and whether the correlation has a
 * template. setCorrelation must be called first; until then the table reports no rows.
 */
package rensaza.chart.properties;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.correlation.CorrLineStyle;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationLine;
import jsbchart.correlation.CorrelationType;
import jsbchart.graphics.text.HorizontalAlignment;

import rensaza.FrameChart;
import rensaza.table.ButtonRendererNoClear;
import rensaza.table.ChartDatumEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumCollectionEditor;
import rensaza.table.EnumEditor;
import rensaza.table.InterpEditor;
import rensaza.table.ListEditor;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import model3.Surface;

public class CorrelationPropertiesTableModel extends PropertiesTableModel {
	
	/**
	 * Supplies the selected chart, the chart manager and the owner window for dialogs and editors,
	 * and receives the change notice after each edit.
	 */
	private final FrameChart parent;
	/**
	 * Null until setCorrelation is called; getRowCount returns 0 while it is null, but showRow and
	 * the cell methods dereference it without a check.
	 */
	private Correlation correlation;

	/**
	 * Row indexes are fixed positions 0 to 20 used as switch keys throughout; getRowCount's 21
	 * must stay equal to the highest index plus one.
	 */
	private static final int ROW_T1 = 0; // title 1
	private static final int ROW_VERSION = 1;
	private final static int ROW_USEBLOCKINTERP = 2;
	private final static int ROW_VISIBLE = 3;
	private static final int ROW_DATA = 4; // datum or data type
	private static final int ROW_SCHEME = 5; // correlation: scheme
	private static final int ROW_HIER = 6; // correlation: hierarchy level
	private static final int ROW_CONF = 7; // correlation: minimum confidence e.g. correlate dubious - or unit: correlate everything
	private static final int ROW_CORRANGE = 8; // correlate ranged intervals

	private static final int ROW_T2 = 9; // title 2
	private static final int ROW_COLOUR = 10; // default line colour
	private static final int ROW_WEIGHT = 11; // default line weight
	private static final int ROW_LINESTYLE = 12; // default line style

	private static final int ROW_T3 = 13; // title 3
	private static final int ROW_LABEL = 14; // default show label
	private static final int ROW_LABEL_POS = 15; // default label position
	private static final int ROW_LABEL_ABR = 16; // default label abbreviation
	private static final int ROW_LABEL_SIZE = 17; // default label font size
	private static final int ROW_LABEL_ALIGNMENT = 18;
	private static final int ROW_LABEL_TYPE = 19; // default show event type
	private static final int ROW_LABEL_COLOUR = 20; // default label colour



	/**
	 * interpEditor and the other initialized fields are already built here, because field
	 * initializers run after super(sbdb) and before this body. The editors below need the frame,
	 * so they can only be created in the constructor.
	 */
	public CorrelationPropertiesTableModel(FrameChart parent, SBdb sbdb) {
		super(sbdb);
		interpEditor.allowNullValue(false);
		this.parent = parent;
		datumEditor = new ChartDatumEditor(this.parent);
		eventTypeEditor = new EnumCollectionEditor(this.parent, EventType.class);
		surfaceTypeEditor = new EnumCollectionEditor(this.parent, Surface.SurfaceType.class);
		bndTypeEditor = new EnumCollectionEditor(this.parent, IGDIntervalZone.BoundaryType.class);
		hierEditor = new ListEditor(this.parent, "Select Hierarchy Level");
		schemeEditor = new ListEditor(this.parent, "Select Scheme");

	}

	/**
	 * Only swaps the reference; every row method reads the field again on each call, so nothing
	 * from the previous correlation is kept.
	 */
	public void setCorrelation(Correlation correlation) {
		this.correlation = correlation;
	}

	@Override
	protected boolean isTitleRow(int row) {
		return row == ROW_T1 || row == ROW_T2 || row == ROW_T3;
	}

	@Override
	protected boolean isTitleButtonRow(int row) {
		return false;
	}

	@Override
	protected boolean isTitleInnerRow(int row) {
		return false;
	}

	@Override
	protected boolean allowNull(int row) {
		return false;
	}
	
	/**
	 * Scheme and hierarchy rows appear only for unit-type correlations without a template. The
	 * confidence and abbreviation rows are hidden for SURFACE. Ranged intervals and event-type
	 * labels are hidden for both SURFACE and EVENT. So a SURFACE correlation with a template hides
	 * six of the 21 rows.
	 */
	@Override
	protected boolean showRow(int row) {
		switch (row) {
			case ROW_SCHEME:
			case ROW_HIER:
				return correlation.getTemplateID() == 0 && CorrelationType.isUnitType(correlation.getCorrType());
			case ROW_CONF:
			case ROW_LABEL_ABR:
				return correlation.getCorrType() != CorrelationType.SURFACE;
			case ROW_CORRANGE:
			case ROW_LABEL_TYPE:
				return correlation.getCorrType() != CorrelationType.SURFACE && correlation.getCorrType() != CorrelationType.EVENT;
			default:
				return true;
		}
	}


	/**
	 * Always 21 once a correlation is set, including rows that showRow hides.
	 */
	@Override
	public int getRowCount() {
		if (correlation == null) return 0;
		return 21;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	/**
	 * Column 0 and the three title rows are never editable. The listed rows depend on the selected
	 * chart's template, and a chart with no template is editable. The remaining style rows depend
	 * on the correlation's own template when its id is positive.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		switch (col) {
			case 0: // the title column is not editable
				return false;
			case 1: // cells in column 1 are usually editable
				switch (row) {
					case ROW_T1:
					case ROW_T2:
					case ROW_T3:
						return false;
					case ROW_VERSION:
					case ROW_USEBLOCKINTERP:
					case ROW_VISIBLE:
					case ROW_DATA:
					case ROW_SCHEME:
					case ROW_HIER:
					case ROW_CONF:
					case ROW_CORRANGE:
					case ROW_LABEL_TYPE:
					case ROW_LABEL_COLOUR:
						// editable unless the selected chart's template is read only
						try {
							ChartTemplate chartTemplate = parent.getSelectedChart().getTemplate();
							// A failed permission check prints the trace and locks the cell rather
							// than allowing the edit.
							return chartTemplate == null || chartTemplate.canWrite(sbdb, null);
						}
						catch (SQLException sqle) {
							sqle.printStackTrace();
							return false;
						}
					// If the template lookup throws, the catch prints the trace and control leaves
					// the switch, so the method returns false.
					default: // editable unless the correlation template is read only
						if (correlation.getTemplateID() > 0) {
							try {
								return parent.getChartManager().getCorrTemplate(correlation.getTemplateID()).canWrite(sbdb, null);
							}
							catch (SQLException sql) {
								sql.printStackTrace();
							}
						}
						else {
							return true;
						}
				}
		}
		return false;
	}

	/**
	 * Column 0 returns the row's label and column 1 its value; any exception is printed and yields
	 * null for that cell.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			Boolean b;
			switch (rowIndex) {
				case ROW_T1:
					if (columnIndex == 0) {
						// The first title names the correlation and, when the selected chart has a
						// template, adds " in " and that template's name.
						String s = correlation.toString();
						Chart chart = parent.getSelectedChart();
						if (chart != null && chart.getTemplate() != null) s = s + " in " + chart.getTemplate().getName();
						return s;
					}
					return null;
				case ROW_VERSION:
					if (columnIndex == 0) {
						return "Version";
					}
					return sbdb.getInterp(correlation.getInterpID());
				case ROW_USEBLOCKINTERP:
					if (columnIndex == 0) {
						return "Use block version if absent";
					}
					return correlation.getUseBlockInterp();
				case ROW_VISIBLE:
					if (columnIndex == 0) {
						return "Visible only";
					}
					return correlation.getVisibleOnly();
				case ROW_DATA:
					if (columnIndex == 0) {
						// A template correlation edits the chart datum, so the correlation itself
						// is handed to the datum renderer and editor. Without a template the row
						// edits the collection of data types instead.
						return correlation.getTemplateID() > 0 ? "Datum" : "Data types";
					}
					else {
						if (correlation.getTemplateID() > 0) {
							return correlation;
						}
						else {
							return correlation.getDataTypes();
						}
					}
				case ROW_SCHEME:
					if (columnIndex == 0) {
						return "Scheme";
					}
					else if (correlation.getSchID() > 0) {
						return sbdb.getIGDScheme(correlation.getSchID());
					}
					else return null;
				case ROW_HIER:
					if (columnIndex == 0) {
						return "Hierarchy level";
					}
					else if (correlation.getHier() > 0) {
						// The hierarchy number is turned into a name for the IGD type derived from
						// the correlation type's data type; a number of 0 or less shows as empty.
						return IGDIntervalZone.getHierName(DataType.getIGDType(correlation.getCorrType().getDataType()), correlation.getHier());
					}
					else return null;
				case ROW_CONF:
					if (columnIndex == 0) {
						switch (correlation.getCorrType()) {
							case EVENT:
								return "Minimum confidence";
							default:
								return "Correlate questionable";
						}
					}
					else {
						// Unit types show a checkbox that is ticked only when the maximum
						// unconfidence is exactly 100. Other types show the stored number mapped
						// to a Confidence value.
						if (CorrelationType.isUnitType(correlation.getCorrType())) {
							return correlation.getMaxUnconfidence() == 100;
						}
						else {
							return Confidence.getMaxUnconfidence(correlation.getMaxUnconfidence());
						}
					}
				case ROW_CORRANGE:
					if (columnIndex == 0) {
						return "Correlate ranged intervals";
					}
					else {
						return correlation.getCorrelateRangedIntervals();
					}
				case ROW_T2:
					if (columnIndex == 0) {
						return correlation.getTemplateID() > 0 ? "Default line style" : "Line style";
					}
					return correlation.getDefaultLineStyle().getBnd();
				case ROW_COLOUR:
					if (columnIndex == 0) {
						return "Colour";
					}
					return correlation.getDefaultLineStyle().getColour();
				case ROW_WEIGHT:
					if (columnIndex == 0) {
						return "Weight";
					}
					return correlation.getDefaultLineWeight();
				case ROW_LINESTYLE:
					if (columnIndex == 0) {
						return "Style";
					}
					return correlation.getDefaultLineStyle().getBnd();
				case ROW_T3:
					return "Labels";
				case ROW_LABEL:
					if (columnIndex == 0) {
						return "Label";
					}
					return correlation.getDefaultLineStyle().getLabel();
				case ROW_LABEL_POS:
					if (columnIndex == 0) {
						return "Label position";
					}
					return correlation.getDefaultLineStyle().getLabelPosition();
				case ROW_LABEL_ABR:
					if (columnIndex == 0) {
						return "Label abbreviation";
					}
					return correlation.getDefaultLineStyle().getLabelAbr();
				case ROW_LABEL_SIZE:
					if (columnIndex == 0) {
						return "Label font size";
					}
					return correlation.getDefaultLineStyle().getFontSize();
				case ROW_LABEL_ALIGNMENT:
					if (columnIndex == 0) {
						return "Label alignment";
					}
					return correlation.getDefaultLineStyle().getAlignment();
				case ROW_LABEL_TYPE:
					if (columnIndex == 0) {
						return "Include event type";
					}
					return correlation.getDefaultLineStyle().getShowLabelType();
				case ROW_LABEL_COLOUR:
					if  (columnIndex == 0) {
						return "Colour labels";
					}
					b = correlation.getDefaultLineStyle().colourLabels();
					return b;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Sets the value in the cell at row and col to value.
	 *
	 * @param value
	 * @param row
	 * @param col
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only the value column is written, and a missing correlation makes the call a no-op. Each
		// branch casts value to the type produced by that row's editor, so a mismatched editor
		// causes a ClassCastException.
		assert col == 1;
		if (correlation == null) return;
		switch (row) {
			case ROW_VERSION:
				correlation.setInterpID((Integer) value);
				break;
			case ROW_USEBLOCKINTERP:
				correlation.setUseBlockInterp((Boolean) value);
				break;
			case ROW_VISIBLE:
				correlation.setVisibleOnly((Boolean) value);
				break;
			case ROW_DATA:
				// For a template correlation the value is the chart datum as a CorrelationLine
				// array. A prompt appears before the datum is taken from another correlation or
				// cleared, and a declined prompt returns before any notification.
				if (correlation.getTemplateID() > 0) {
					Chart chart = parent.getSelectedChart();
					if (chart != null) {
						Correlation correlationWithDatum = chart.getCorrelationWithDatum();
						if (correlationWithDatum != null && correlationWithDatum != correlation) {
							int opt = JOptionPane.showConfirmDialog(parent, "This will remove the datum from another correlation.\nDo you want to continue?", "Set Chart Datum", JOptionPane.YES_NO_OPTION);
							// Anything but Yes cancels the change, and the listeners are not notified.
							if (opt != JOptionPane.YES_OPTION) return;
						}
						else if (value == null) {
							int opt = JOptionPane.showConfirmDialog(parent, "Clear datum?", "Set Chart Datum", JOptionPane.YES_NO_OPTION);
							if (opt != JOptionPane.YES_OPTION) return;
						}
						chart.setDatum(correlation, (CorrelationLine[]) value);
					}
				}
				else {
					correlation.setDataTypes((Collection<EventType>)value);
				}
				break;
			case ROW_SCHEME:
				correlation.setSchID((IGDScheme) value);
				break;
			case ROW_HIER:
				// Turns the chosen hierarchy name back into its number for the same IGD type that
				// getValueAt uses to produce the name.
				correlation.setHier(IGDIntervalZone.getHierNumber(DataType.getIGDType(correlation.getCorrType().getDataType()), (String) value, true));
				break;
			case ROW_CONF:
				// The value's type follows the editor in use: a Confidence from the combo for
				// non-unit types, or a Boolean from the checkbox for unit types. Any other type
				// leaves the setting unchanged.
				if (value instanceof Confidence) {
					correlation.setMaxUnconfidence((Confidence) value);
				}
				else if (value instanceof Boolean) {
					correlation.setMaxUnconfidence(((Boolean) value).booleanValue());
				}
				break;
			case ROW_CORRANGE:
				correlation.setCorrelateRangedIntervals((Boolean) value);
				break;
			case ROW_COLOUR:
				correlation.setDefaultLineColour((Color) value);
				break;
			case ROW_WEIGHT:
				// The weight row has no custom editor, so the value is read through its text:
				// "1.5" gives 1.5f, while non-numeric text throws NumberFormatException.
				correlation.setDefaultLineWeight(Float.parseFloat(value.toString()));
				break;
			case ROW_LINESTYLE:
				correlation.setDefaultLineStyle((Boundary) value);
				break;
			case ROW_LABEL:
				correlation.setDefaultLineLabel((Boolean) value);
				break;
			case ROW_LABEL_POS:
				correlation.setDefaultLineLabelPosition((CorrLineStyle.LabelPosition) value);
				break;
			case ROW_LABEL_ABR:
				correlation.setDefaultLineLabelAbr((Boolean) value);
				break;
			case ROW_LABEL_SIZE:
				correlation.setDefaultLineLabelFontSize((ChartProperties.FontSizeExtended) value);
				break;
			case ROW_LABEL_ALIGNMENT:
				correlation.setDefaultLineLabelAlignment((HorizontalAlignment) value);
				break;
			case ROW_LABEL_TYPE:
				correlation.setDefaultLineLabelShowLabelType((Boolean) value);
				break;
			case ROW_LABEL_COLOUR:
				correlation.setDefaultLineLabelColours((Boolean) value);
				break;
		}
		// Runs after every row, including rows with no branch above; the correlation's listeners
		// are notified before the frame re-checks the chart.
		correlation.notifyListeners();
		parent.fireChartMightHaveChanged();
	}

	/**
	 * One renderer or editor instance serves every row of its kind, so renderers whose state can
	 * change have it reset (setEnabled(true)) each time they are handed out.
	 */
	private final ComboRenderer comboRenderer = new ComboRenderer();
	private final CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
	private final ColourButtonRenderer colourRenderer = new ColourButtonRenderer();
	private final ColourButtonRenderer colourRendererNullable = new ColourButtonRenderer(true);
	private final ComboRenderer bndRenderer = new ComboRenderer("Inherited"); // renderer for boundaries
	private final ComboRenderer labelPosRenderer = new ComboRenderer("Default"); // renderer for label positions
	private final ButtonRendererNoClear datumRenderer = new ButtonRendererNoClear();
	private final ButtonRendererNoClear dataTypeRenderer = new ButtonRendererNoClear();
	private final ButtonRendererNoClear hierRenderer = new ButtonRendererNoClear();
	private final ButtonRendererNoClear schemeRenderer = new ButtonRendererNoClear();
	private final InterpEditor interpEditor = new InterpEditor(sbdb);
	private final CheckBoxEditor checkBoxEditor = new CheckBoxEditor();
	private final ColourChooserEditor colourEditor= new ColourChooserEditor();
	private final ColourChooserEditor colourEditorNullable = new ColourChooserEditor(true);
	private final EnumEditor bndEditor = new EnumEditor(new JComboBox<>(), Boundary.class, "Inherited");
	private final EnumEditor labelPosEditor = new EnumEditor(new JComboBox<>(), CorrLineStyle.LabelPosition.class, "Default");
	private final EnumEditor confEditor = new EnumEditor(new JComboBox<>(), Confidence.class, null);
	/**
	 * These editors need the frame, so they are declared without initializers and assigned in the
	 * constructor.
	 */
	private final ChartDatumEditor datumEditor;
	private final EnumCollectionEditor eventTypeEditor;
	private final EnumCollectionEditor surfaceTypeEditor;
	private final EnumCollectionEditor bndTypeEditor;
	private final ListEditor hierEditor;
	private final ListEditor schemeEditor;
	private final EnumEditor fontSizeEditor = new EnumEditor(new JComboBox<>(), ChartProperties.FontSizeExtended.class, null);
	private final EnumEditor alignmentEditor = new EnumEditor(new JComboBox<>(), HorizontalAlignment.class, null);

	/**
	 * Renderers exist only for column 1. Title rows, the weight row and column 0 get null, which
	 * leaves the rendering to the caller.
	 */
	@Override
	protected TableCellRenderer getCellRenderer(int row, int column) {
		if (column == 1) {
			switch (row) {
				case ROW_VERSION:
				case ROW_LABEL_SIZE:
				case ROW_LABEL_ALIGNMENT:
					comboRenderer.setEnabled(true);
					return comboRenderer;
				case ROW_USEBLOCKINTERP:
				case ROW_VISIBLE:
				case ROW_CORRANGE:
				case ROW_LABEL:
				case ROW_LABEL_ABR:
				case ROW_LABEL_TYPE:
				case ROW_LABEL_COLOUR:
					return checkBoxRenderer;
				case ROW_DATA:
					// Matches getValueAt: datum mode when the correlation has a template, data
					// types otherwise.
					if (correlation.getTemplateID() > 0) return datumRenderer;
					else return dataTypeRenderer;
				case ROW_SCHEME:
					return schemeRenderer;
				case ROW_HIER:
					return hierRenderer;
				case ROW_CONF:
					if (CorrelationType.isUnitType(correlation.getCorrType())) return checkBoxRenderer;
					comboRenderer.setEnabled(true);
					return comboRenderer;
				case ROW_LABEL_POS:
					return labelPosRenderer;
				case ROW_COLOUR:
					// Unit-type and SURFACE correlations use the nullable colour renderer, paired
					// with the nullable colour editor in getCellEditor.
					if (CorrelationType.isUnitType(correlation.getCorrType()) || correlation.getCorrType() == CorrelationType.SURFACE) return colourRendererNullable;
					else return colourRenderer;
				case ROW_WEIGHT:
					return null;
				case ROW_LINESTYLE:
					bndRenderer.setEnabled(true);
					return bndRenderer;
			}
		}
		return null;
	}

	/**
	 * Mirrors getCellRenderer row for row, so each editor receives the value type that getValueAt
	 * returns for that row.
	 */
	@Override
	protected TableCellEditor getCellEditor(int row, int column) {
		if (column == 1) {
			switch (row) {
				case ROW_VERSION:
					return interpEditor;
				case ROW_USEBLOCKINTERP:
				case ROW_VISIBLE:
				case ROW_LABEL:
				case ROW_LABEL_ABR:
					return checkBoxEditor;
				case ROW_DATA:
					if (correlation.getTemplateID() > 0) {
						return datumEditor;
					}
					else {
						// The data-type editor follows the correlation type: CHRONO, LITHO and
						// BIOZONE share the boundary-type editor. Any other type trips the
						// assertion when assertions are enabled and otherwise returns null.
						switch (correlation.getCorrType()) {
							case EVENT: return eventTypeEditor;
							case SURFACE: return surfaceTypeEditor;
							case CHRONO:
							case LITHO:
							case BIOZONE: return bndTypeEditor;
							default:
								assert false;
								return null;
						}
					}
				case ROW_SCHEME:
					try {
						// The scheme list is rebuilt each time editing starts, from the selected
						// chart's schemes for this IGD type, version and visible-only flag. A
						// failure leaves an empty list so the editor still opens.
						schemeEditor.setList(new LinkedList<IGDScheme>(parent.getSelectedChart().getIGDSchemes(DataType.getIGDType(correlation.getCorrType().getDataType()), correlation.getInterpID(), correlation.getVisibleOnly(), sbdb)));
					}
					catch (Exception e) {
						schemeEditor.setList(new LinkedList<IGDScheme>());
						e.printStackTrace();
					}
					return schemeEditor;
				case ROW_HIER:					
					// The hierarchy choices are all level names for the IGD type derived from the
					// correlation type, rebuilt on each edit.
					hierEditor.setList(Arrays.asList(IGDIntervalZone.getHierNames(DataType.getIGDType(correlation.getCorrType().getDataType()))));
					return hierEditor;
				case ROW_CONF:
					if (CorrelationType.isUnitType(correlation.getCorrType())) return checkBoxEditor;
					return confEditor;
				case ROW_CORRANGE:
				case ROW_LABEL_TYPE:
				case ROW_LABEL_COLOUR:
					return checkBoxEditor;
				case ROW_COLOUR:
					if (CorrelationType.isUnitType(correlation.getCorrType()) || correlation.getCorrType() == CorrelationType.SURFACE) return colourEditorNullable;
					else return colourEditor;
				case ROW_WEIGHT:
					return null;
				case ROW_LINESTYLE:
					return bndEditor;
				case ROW_LABEL_POS:
					return labelPosEditor;
				case ROW_LABEL_SIZE:
					return fontSizeEditor;
				case ROW_LABEL_ALIGNMENT:
					return alignmentEditor;
			}
		}
		return null;
	}

}
