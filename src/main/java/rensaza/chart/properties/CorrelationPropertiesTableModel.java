/*
 * Provides the two-column properties table for one correlation of the selected chart: column 0
 * holds labels, and column 1 holds values read from and written to the correlation. The rows are
 * fixed constants 0 to 18, with two title rows. showRow hides rows according to the correlation
 * type and whether it belongs to a template. Editing is gated by write permission on the chart
 * template or the correlation template. Each row gets its renderer and editor from shared
 * instances, several of them set up on each fetch. Every accepted edit updates the correlation,
 * then notifies its listeners and tells the parent frame the chart may have changed.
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
    private final FrameChart parent;
    private Correlation correlation;

    public CorrelationPropertiesTableModel(FrameChart parent, SBdb sbdb) {
	// super(sbdb) must come first: field initializers such as interpEditor read this.sbdb, and
	// they run after the superclass constructor and before the rest of this body. The editors that
	// need the parent frame are created here, because parent is not available to field
	// initializers.
	super(sbdb);
	// The version cell cannot be cleared, which matches allowNull returning false for every row.
	interpEditor.allowNullValue(false);
	this.parent = parent;
	datumEditor = new ChartDatumEditor(this.parent);
	eventTypeEditor = new EnumCollectionEditor(this.parent, EventType.class);
	surfaceTypeEditor = new EnumCollectionEditor(this.parent, Surface.SurfaceType.class);
	bndTypeEditor = new EnumCollectionEditor(this.parent, IGDIntervalZone.BoundaryType.class);
	hierEditor = new ListEditor(this.parent, "Select Hierarchy Level");
	schemeEditor = new ListEditor(this.parent, "Select Scheme");
    }

    public void setCorrelation(Correlation correlation) {
	this.correlation = correlation;
    }

    /**
     * Row indices follow display order, 0 to 18. getRowCount returns 19 to cover all of them, and
     * ROW_T1 and ROW_T2 are the section title rows.
     */
    private static final int ROW_T1 = 0;
    private static final int ROW_VERSION = 1;
    private static final int ROW_USEBLOCKINTERP = 2;
    private static final int ROW_VISIBLE = 3;
    private static final int ROW_DATA = 4;
    private static final int ROW_SCHEME = 5;
    private static final int ROW_HIER = 6;
    private static final int ROW_CONF = 7;
    private static final int ROW_CORRANGE = 8;
    private static final int ROW_T2 = 9;
    private static final int ROW_COLOUR = 10;
    private static final int ROW_WEIGHT = 11;
    private static final int ROW_LINESTYLE = 12;
    private static final int ROW_LABEL = 13;
    private static final int ROW_LABEL_POS = 14;
    private static final int ROW_LABEL_ABR = 15;
    private static final int ROW_LABEL_SIZE = 16;
    private static final int ROW_LABEL_ALIGNMENT = 17;
    private static final int ROW_LABEL_TYPE = 18;

    @Override
    protected boolean isTitleRow(int row) {
	return row == ROW_T1 || row == ROW_T2;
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

    @Override
    protected boolean showRow(int row) {
	// The scheme and hierarchy rows appear only for unit-type correlations that have no template.
	// The ranged-interval and label-type rows are hidden for SURFACE and EVENT. The confidence and
	// abbreviation rows are hidden for SURFACE only, so an EVENT correlation shows confidence but
	// not the ranged-interval row.
	switch (row) {
	    case ROW_SCHEME:
	    case ROW_HIER:
		return correlation.getTemplateID() == 0 && CorrelationType.isUnitType(correlation.getCorrType());
	    case ROW_CORRANGE:
	    case ROW_LABEL_TYPE:
		return correlation.getCorrType() != CorrelationType.SURFACE && correlation.getCorrType() != CorrelationType.EVENT;
	    case ROW_CONF:
	    case ROW_LABEL_ABR:
		return correlation.getCorrType() != CorrelationType.SURFACE;
	}
	return true;
    }

    @Override
    public int getRowCount() {
	// With no correlation set the table has no rows, so the row methods that dereference
	// correlation have nothing to serve.
	if (correlation == null)
	    return 0;
	return 19;
    }

    @Override
    public int getColumnCount() {
	return 2;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
	switch (col) {
	    case 1:
		// Only the value column is editable. The first group of rows depends on write access to
		// the selected chart's template, and a chart without a template allows edits. The style
		// rows depend on write access to the correlation's own template when its ID is above zero.
		// A database error counts as not editable.
		switch (row) {
		    case ROW_T1:
		    case ROW_T2:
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
			try {
			    ChartTemplate chartTemplate = parent.getSelectedChart().getTemplate();
			    if (chartTemplate == null || chartTemplate.canWrite(sbdb, null))
				return true;
			    else
				return false;
			} catch (SQLException sqle) {
			    sqle.printStackTrace();
			    return false;
			}
		    default:
			if (correlation.getTemplateID() > 0) {
			    try {
				return parent.getChartManager().getCorrTemplate(correlation.getTemplateID()).canWrite(sbdb, null);
			    } catch (SQLException sql) {
				sql.printStackTrace();
				return false;
			    }
			}
			return true;
		}
	    default:
		return false;
	}
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	// Any exception while reading a value is printed, and the cell shows null.
	try {
	    switch (rowIndex) {
		case ROW_T1:
		    if (columnIndex == 0) {
			// The first title reads as the correlation's text plus " in " and the template name
			// when a chart is selected.
			String s = correlation.toString();

			Chart chart = parent.getSelectedChart();
			if (chart != null)
			    s += " in " + chart.getTemplate().getName();
			return s;
		    }
		    return null;
		case ROW_VERSION:
		    if (columnIndex == 0)
			return "Version";
		    return sbdb.getInterp(correlation.getInterpID());
		case ROW_USEBLOCKINTERP:
		    if (columnIndex == 0)
			return "Use block version if absent";
		    return correlation.getUseBlockInterp();
		case ROW_VISIBLE:
		    if (columnIndex == 0)
			return "Visible only";
		    return correlation.getVisibleOnly();
		case ROW_DATA:
		    if (columnIndex == 0)
			return correlation.getTemplateID() > 0 ? "Datum" : "Data types";
		    // A correlation with a template edits the chart datum, so the correlation itself is
		    // returned for the datum renderer and editor. Otherwise the value is its collection of
		    // data types.
		    if (correlation.getTemplateID() > 0)
			return correlation;
		    return correlation.getDataTypes();
		case ROW_SCHEME:
		    if (columnIndex == 0)
			return "Scheme";
		    // A scheme ID of zero or less means no scheme, shown as an empty cell.
		    if (correlation.getSchID() > 0) {
			return sbdb.getIGDScheme(correlation.getSchID());
		    }
		    return null;
		case ROW_HIER:
		    if (columnIndex == 0)
			return "Hierarchy level";
		    // The hierarchy name is looked up with the IGD type derived from the correlation
		    // type's data type. The same derivation is used when the name is written back.
		    if (correlation.getHier() > 0)
			return IGDIntervalZone.getHierName(DataType.getIGDType(correlation.getCorrType().getDataType()), correlation.getHier());
		    return null;
		case ROW_CONF:
		    if (columnIndex == 0) {
			switch (correlation.getCorrType()) {
			    case EVENT:
				return "Minimum confidence";
			    default:
				return "Correlate questionable";
			}
		    } else {
			// Unit types show a checkbox that is ticked only when the maximum unconfidence is
			// exactly 100. Other types show the Confidence value mapped from that number.
			if (CorrelationType.isUnitType(correlation.getCorrType()))
			    return correlation.getMaxUnconfidence() == 100;
			else
			    return Confidence.getMaxUnconfidence(correlation.getMaxUnconfidence());
		    }
		case ROW_CORRANGE:
		    if (columnIndex == 0)
			return "Correlate ranged intervals";
		    return correlation.getCorrelateRangedIntervals();
		case ROW_T2:
		    if (columnIndex == 0)
			return correlation.getTemplateID() > 0 ? "Default line style" : "Line style";
		    // The second title row also shows the line style's boundary in its value cell.
		    // isCellEditable keeps that cell read-only, so only ROW_LINESTYLE changes it.
		    return correlation.getDefaultLineStyle().getBnd();
		case ROW_COLOUR:
		    if (columnIndex == 0)
			return "Colour";
		    return correlation.getDefaultLineStyle().getColour();
		case ROW_WEIGHT:
		    if (columnIndex == 0)
			return "Weight";
		    return correlation.getDefaultLineWeight();
		case ROW_LINESTYLE:
		    if (columnIndex == 0)
			return "Style";
		    return correlation.getDefaultLineStyle().getBnd();
		case ROW_LABEL:
		    if (columnIndex == 0)
			return "Label";
		    return correlation.getDefaultLineStyle().getLabel();
		case ROW_LABEL_POS:
		    if (columnIndex == 0)
			return "Label position";
		    return correlation.getDefaultLineStyle().getLabelPosition();
		case ROW_LABEL_ABR:
		    if (columnIndex == 0)
			return "Label abbreviation";
		    return correlation.getDefaultLineStyle().getLabelAbr();
		case ROW_LABEL_SIZE:
		    if (columnIndex == 0)
			return "Label font size";
		    return correlation.getDefaultLineStyle().getFontSize();
		case ROW_LABEL_ALIGNMENT:
		    if (columnIndex == 0)
			return "Label alignment";
		    return correlation.getDefaultLineStyle().getAlignment();
		case ROW_LABEL_TYPE:
		    if (columnIndex == 0)
			return "Show label top/base";
		    return correlation.getDefaultLineStyle().getShowLabelType();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
	// Only column 1 is ever written, since isCellEditable rejects every other column.
	assert (col == 1);

	if (correlation == null)
	    return;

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
		if (correlation.getTemplateID() > 0) {
		    Chart chart = parent.getSelectedChart();
		    if (chart != null) {
			Correlation correlationWithDatum = chart.getCorrelationWithDatum();

			// Before the datum is moved away from another correlation of the chart, or cleared
			// with a null value, the user must confirm. Answering no returns early, so listeners
			// are not notified and the chart is not flagged as changed.
			if (correlationWithDatum != null && correlationWithDatum != correlation) {
			    int opt = JOptionPane.showConfirmDialog(parent, "This will remove the datum from another correlation.\nDo you want to continue?",
				    "Set Chart Datum", JOptionPane.YES_NO_OPTION);
			    if (opt != JOptionPane.YES_OPTION)
				return;
			} else if (value == null) {
			    int opt = JOptionPane.showConfirmDialog(parent, "Clear datum?",
				    "Set Chart Datum", JOptionPane.YES_NO_OPTION);
			    if (opt != JOptionPane.YES_OPTION)
				return;
			}

			chart.setDatum(correlation, (CorrelationLine[]) value);
		    }
		    break;
		} else
		    correlation.setDataTypes((Collection) value);
		break;
	    case ROW_SCHEME:
		correlation.setSchID((IGDScheme) value);
		break;
	    case ROW_HIER:
		correlation.setHier(IGDIntervalZone.getHierNumber(DataType.getIGDType(correlation.getCorrType().getDataType()), (String) value, true));
		break;
	    case ROW_CONF:
	        // The value's type depends on which editor ran: a Boolean from the checkbox for unit
	        // types, or a Confidence from the combo for the others. A value of any other type
	        // changes nothing, but the notifications below still run.
	        if (value instanceof Confidence) {
		    correlation.setMaxUnconfidence((Confidence) value);
	        } else if (value instanceof Boolean) {
	            correlation.setMaxUnconfidence(((Boolean) value).booleanValue());
	        }
		break;
	    case ROW_CORRANGE:
		correlation.setCorrelateRangedIntervals((Boolean)value);
		break;
	    case ROW_COLOUR:
		correlation.setDefaultLineColour((Color) value);
		break;
	    case ROW_WEIGHT:
		// The weight is parsed from the value's text, so a String from the default editor and a
		// Number both work. For example, "1.5" becomes 1.5f, while non-numeric text throws
		// NumberFormatException.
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
		correlation.setDefaultLineLabelFontSize((ChartProperties.FontSize) value);
		break;
	    case ROW_LABEL_ALIGNMENT:
		correlation.setDefaultLineLabelAlignment((HorizontalAlignment) value);
		break;
	    case ROW_LABEL_TYPE:
		correlation.setDefaultLineLabelShowLabelType((Boolean)value);
		break;
	}

	// This runs after every edit that reaches the end, including rows with no case above. It is
	// skipped only when there is no correlation or a datum prompt is declined.
	correlation.notifyListeners();
	parent.fireChartMightHaveChanged();
    }

    /**
     * Each renderer and editor is a single instance shared by every row that uses it, so any state
     * such as enabled or list contents is set each time it is fetched.
     */
    private final ComboRenderer comboRenderer = new ComboRenderer();
    private final CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
    private final ColourButtonRenderer colourRenderer = new ColourButtonRenderer();
    /**
     * The variants built with true are chosen for unit-type correlations in the colour row.
     */
    private final ColourButtonRenderer colourRendererUnits = new ColourButtonRenderer(true);
    private final ComboRenderer bndRenderer = new ComboRenderer("Inherited");
    private final ComboRenderer labelPosRenderer = new ComboRenderer("Default");
    private final ButtonRendererNoClear datumRenderer = new ButtonRendererNoClear();
    private final ButtonRendererNoClear dataTypeRenderer = new ButtonRendererNoClear();
    private final ButtonRendererNoClear hierRenderer = new ButtonRendererNoClear();
    private final ButtonRendererNoClear schemeRenderer = new ButtonRendererNoClear();

    private final InterpEditor interpEditor = new InterpEditor(this.sbdb);
    private final CheckBoxEditor checkBoxEditor = new CheckBoxEditor();
    private final ColourChooserEditor colourEditor = new ColourChooserEditor();
    private final ColourChooserEditor colourEditorUnits = new ColourChooserEditor(true);
    private final EnumEditor bndEditor = new EnumEditor(new JComboBox<>(), Boundary.class, "Inherited");
    private final EnumEditor labelPosEditor = new EnumEditor(new JComboBox<>(), CorrLineStyle.LabelPosition.class, "Default");
    private final EnumEditor confEditor = new EnumEditor(new JComboBox<>(), Confidence.class, null);
    private final ChartDatumEditor datumEditor;
    private final EnumCollectionEditor eventTypeEditor;
    private final EnumCollectionEditor surfaceTypeEditor;
    private final EnumCollectionEditor bndTypeEditor;
    private final ListEditor hierEditor;
    private final ListEditor schemeEditor;

    private final EnumEditor fontSizeEditor = new EnumEditor(new JComboBox<>(), ChartProperties.FontSize.class, null);
    private final EnumEditor alignmentEditor = new EnumEditor(new JComboBox<>(), HorizontalAlignment.class, null);

    @Override
    protected TableCellRenderer getCellRenderer(int row, int column) {
	// Only the value column gets a custom renderer. A null return leaves the table's default
	// renderer in use, as for the weight row.
	if (column == 1) {
	    switch (row) {
		case ROW_SCHEME:
		    return schemeRenderer;
		case ROW_HIER:
		    return hierRenderer;
		case ROW_VERSION:
		case ROW_LABEL_SIZE:
		case ROW_LABEL_ALIGNMENT:
		    // comboRenderer is shared by several rows, so it is re-enabled on each fetch in case
		    // another use changed it.
		    comboRenderer.setEnabled(true);
		    return comboRenderer;
		case ROW_CONF:
		    if (CorrelationType.isUnitType(correlation.getCorrType()))
			return checkBoxRenderer;
		    comboRenderer.setEnabled(true);
		    return comboRenderer;
		case ROW_VISIBLE:
		case ROW_USEBLOCKINTERP:
		case ROW_CORRANGE:
		case ROW_LABEL_TYPE:
		case ROW_LABEL_ABR:
		case ROW_LABEL:
		    return checkBoxRenderer;
		case ROW_COLOUR:
		    if (CorrelationType.isUnitType(correlation.getCorrType()))
			return colourRendererUnits;
		    return colourRenderer;
		case ROW_DATA:
		    if (correlation.getTemplateID() > 0)
			return datumRenderer;
		    return dataTypeRenderer;
		case ROW_WEIGHT:
		    return null;//use default renderer
		case ROW_LINESTYLE:
		    bndRenderer.setEnabled(true);
		    return bndRenderer;
		case ROW_LABEL_POS:
		    return labelPosRenderer;
	    }
	}
	return null;
    }

    @Override
    protected TableCellEditor getCellEditor(int row, int column) {
	if (column == 1) {
	    switch (row) {
		case ROW_SCHEME:
		    try {
			// The scheme choices are rebuilt on each edit from the selected chart's schemes,
			// filtered by IGD type, version and the visible-only flag. Any failure leaves an empty
			// list rather than the previous one.
			schemeEditor.setList(new LinkedList<>(parent.getSelectedChart().getIGDSchemes(DataType.getIGDType(correlation.getCorrType().getDataType()), correlation.getInterpID(), correlation.getVisibleOnly(), sbdb)));
		    } catch (Exception e) {
			schemeEditor.setList(new LinkedList<>());
			e.printStackTrace();
		    }
		    return schemeEditor;
		case ROW_HIER:
		    // The hierarchy choices are every hierarchy name for the correlation's IGD type, so
		    // the names written back in setValueAt come from this list.
		    hierEditor.setList(Arrays.asList(IGDIntervalZone.getHierNames(DataType.getIGDType(correlation.getCorrType().getDataType()))));
		    return hierEditor;
		case ROW_VERSION:
		    return interpEditor;
		case ROW_CONF:
		    if (CorrelationType.isUnitType(correlation.getCorrType()))
			return checkBoxEditor;
		    return confEditor;
		case ROW_VISIBLE:
		case ROW_USEBLOCKINTERP:
		case ROW_CORRANGE:
		case ROW_LABEL_TYPE:
		case ROW_LABEL_ABR:
		case ROW_LABEL:
		    return checkBoxEditor;
		case ROW_COLOUR:
		    if (CorrelationType.isUnitType(correlation.getCorrType()))
			return colourEditorUnits;
		    return colourEditor;
		case ROW_DATA:
		    if (correlation.getTemplateID() > 0)
			return datumEditor;
		    else
			switch (correlation.getCorrType()) {
			    case EVENT:
				return eventTypeEditor;
			    case SURFACE:
				return surfaceTypeEditor;
			    case CHRONO:
			    case LITHO:
			    case BIOZONE:
				return bndTypeEditor;
			    default:
				assert (false);
				return null;
			}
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
