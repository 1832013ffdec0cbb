/*
 * Presents the properties of several panel templates of the same type side by side as a read-only
 * table. Column 0 holds property names and each further column holds one template's values. Row 0
 * holds the template names, and title rows taken from the first template are interleaved as
 * section headings. Every table row other than the header and title rows is mapped back to a
 * property index by convertRowIndexToPanelProperties. Cells are drawn by shared renderers looked
 * up by each cell's class and reconfigured on every lookup, and a property name is shown in bold
 * when the templates disagree on its value.
 */
package rensaza.chart.properties;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.taxon.Category;
import model3.Taxon;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.CaptionTemplate;
import jsbchart.core.ChartProperties;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelAgeCurveProperties;
import jsbchart.panel.PanelEventsProperties;
import jsbchart.panel.PanelIntcomsProperties;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelRangeProperties;
import jsbchart.panel.PanelScaleProperties;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelType;
import jsbchart.panel.PanelWellVSProperties;
import jsbchart.panel.spatial.MapLabelAttribute;
import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.util.ImageFit;
import jsbchart.util.LogInfo;
import jsbchart.util.colour.ColourScale;
import jsbchart.util.colour.ColourSpectrum;

import rensaza.table.AbledRenderer;
import rensaza.table.AnalystRenderer;
import rensaza.table.ButtonRenderer;
import rensaza.table.ButtonRendererNoClear;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourScaleRenderer;
import rensaza.table.ColumnWidthRendererEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.FileRenderer;
import rensaza.table.HierarchyRenderer;
import rensaza.table.LogDefRenderer;
import rensaza.table.SpectrumRenderer;
import rensaza.table.StandardRenderer;
import rensaza.table.SynonymSchemeRenderer;
import rensaza.table.TitleRenderer;

import model3.AgeCurve;
import model3.CompositeStandard;
import model3.DataType;
import model3.EnvScheme;
import model3.IGDColMap;
import model3.IGDScheme;
import model3.LogDef;
import model3.SBEvent;
import model3.SBdb;
import model3.SynonymScheme;
import model3.TxGroupSet;

class PanelPropertiesTableModelBase extends PropertiesTableModel
{
	/**
	 * One template per value column, in column order; the first template also defines the row
	 * layout, names and title rows for every column.
	 */
	private final List<PanelTemplate> panelTemplates;

	/**
	 * Renderers keyed by the class reported by getCellClass; each instance is shared by every cell
	 * of that class, so per-cell state is set on it at lookup time.
	 */
	private final HashMap<Class<?>, TableCellRenderer> renderers = new HashMap<>();
	private DefaultTableCellRenderer boldRenderer;
		
	/**
	 * An empty list passes the type check; a list of templates whose PanelType values differ is
	 * rejected before the model is used.
	 */
	PanelPropertiesTableModelBase(SBdb sbdb, List<PanelTemplate> panelTemplates)
	{
		super(sbdb);
	
		initRenderers();
		this.panelTemplates = panelTemplates;
		if (panelTemplates != null)
		{
			PanelType type = null;
			for (PanelTemplate templ : panelTemplates)
			{
				// The first template fixes the expected type; for example, types A, A, B throw on
				// the third template.
				if (type == null)
					type = templ.getType();
				else if (type != templ.getType())
					throw new IllegalArgumentException("Mismatch in PanelProperties types");
			}
		}
	}

	private final TitleRenderer titleRenderer = new TitleRenderer(PropertiesTable.TITLE_COLOUR, Color.WHITE);

	/**
	 * Only exact class matches are found later, because getCellRenderer does a plain map lookup
	 * with no superclass search.
	 */
	private void initRenderers()
	{
		renderers.put(ChartProperties.FontSize.class, new ComboRenderer());
		renderers.put(Discipline[].class, new ButtonRendererNoClear());
		renderers.put(Category.class, new ButtonRendererNoClear(null));
		renderers.put(Userdef[].class, new AnalystRenderer());

		renderers.put(IGDScheme.class, new ComboRenderer("<none>"));
		renderers.put(IGDScheme[].class, new ButtonRenderer("<none>"));
		renderers.put(CompositeStandard.class, new ComboRenderer("<none>"));
		renderers.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());

// Smart renderers
		renderers.put(Color.class, new ColourButtonRenderer());
		renderers.put(Boolean.class, new CheckBoxRenderer());
		renderers.put(Discipline.class, new ComboRenderer("<all>"));
		renderers.put(CaptionTemplate.class, new ButtonRendererNoClear("<default>"));
		renderers.put(BlockProperties.ScaleType.class, new ComboRenderer());
		renderers.put(SchemeBlock.class, new ComboRenderer("<none>"));
		renderers.put(EnvScheme.class, new ComboRenderer("<none>"));
		renderers.put(SampleType.class, new ButtonRenderer("<all>"));
		renderers.put(SynonymScheme.class, new SynonymSchemeRenderer(sbdb));
		renderers.put(TxGroupSet.class, new ComboRenderer("<none>"));
		renderers.put(PanelWellVSProperties.EventLabelStyle.class, new ComboRenderer());
		renderers.put(PanelWellVSProperties.VSInterpretationType.class, new ComboRenderer());
		renderers.put(PanelEventsProperties.EventFilter.class, new ComboRenderer());
		renderers.put(IGDColMap.class, new HierarchyRenderer());
		renderers.put(PanelRangeProperties.RangeSort.class, new ComboRenderer());
		renderers.put(PanelRangeProperties.EventSelection.class, new ComboRenderer());
		renderers.put(AgeCurve.class, new ComboRenderer());
		renderers.put(ImageFit.class, new ComboRenderer());
		renderers.put(DepthUnits.class, new ComboRenderer());
		renderers.put(File.class, new FileRenderer());
		renderers.put(Integer[].class, new ButtonRenderer("<all>"));
		renderers.put(LogDef[].class, new ButtonRendererNoClear("<all available>"));
		renderers.put(LogDef.class, new LogDefRenderer());
		renderers.put(LogInfo.class, new ButtonRenderer(""));
		renderers.put(PanelScaleProperties.ScaleType.class, new ComboRenderer("Inherited"));
		renderers.put(Confidence.class, new ComboRenderer());
		renderers.put(ColourSpectrum.class, new SpectrumRenderer());
		renderers.put(ColourScale.class, new ColourScaleRenderer());
		renderers.put(PanelTaxonOcc.Filter.class, new ButtonRendererNoClear("<not restricted>"));
		renderers.put(BlockTemplate.CaptionOrientation.class, new ComboRenderer());
		renderers.put(PanelIntcomsProperties.TextAligmnet.class, new ComboRenderer());
		renderers.put(PanelAgeCurveProperties.Smoothing.class, new ComboRenderer());
		renderers.put(SBShapeStore.class, new ButtonRenderer("None selected"));
		renderers.put(MapLabelAttribute.class, new ButtonRenderer(""));
		renderers.put(Taxon.class, new ButtonRenderer("<select>"));
		renderers.put(SBEvent.class, new ButtonRenderer("<select>"));

		// Used only for column 0, to mark properties whose values differ between templates.
		boldRenderer = new StandardRenderer()
		{
			public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component c = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

				c.setFont(c.getFont().deriveFont(Font.BOLD));
				return c;
			}
		};
	}

	/**
	 * Adds a renderer for a class or replaces the one set up by initRenderers.
	 */
	public void setCellRenderer(Class<?> klass, TableCellRenderer renderer)
	{
		renderers.put(klass, renderer);
	}

	/**
	 * n is zero-based, so value column c reads getProperties(c - 1).
	 */
	public PanelProperties getProperties(int n)
	{
		return panelTemplates.get(n).getProperties();
	}

	@Override
	protected TableCellRenderer getCellRenderer(int row, int column)
	{
		// Header cells over the value columns show template names.
		if (panelTemplates != null && row == 0 && column > 0)
			return titleRenderer;

		// With a single template there is nothing to compare, so the loop finishes and null is
		// returned.
		if (column == 0 && panelTemplates != null && !panelTemplates.isEmpty())
		{
// check to see if any rows in the first column have different properties
			Object value = null;
			for (int i = 0; i < panelTemplates.size(); i++)
			{
				// Column 1's value is the reference; the first later column that differs by
				// Objects.equals makes the name bold, and two null values count as equal.
				if (i == 0)
					value = getValueAt(row, 1);
				else if (!Objects.equals(value, getValueAt(row, i + 1)))
					return boldRenderer;
			}

			return null;
		}
		
		switch (row)
		{
		default:
			// The renderer is shared, so each setting below must be applied on every call or it
			// would carry over from the last cell drawn.
			TableCellRenderer r = renderers.get(getCellClass(row, column));
	
			if (r != null && r instanceof ButtonRenderer)
				((ButtonRenderer)r).canClear(allowNull(row));
				
			// isCellEditable always returns false in this model, so these renderers are always set
			// disabled.
			if (r != null && r instanceof AbledRenderer)
				((AbledRenderer)r).setEnabled(isCellEditable(row, column));
				
			// The hierarchy renderer is told the IGD type that matches this column's template data
			// type, and is left unchanged when that data type is null.
			if (r instanceof HierarchyRenderer && getProperties(column-1).getDataType() != null)
				((HierarchyRenderer)r).setIGDType(DataType.getIGDType(getProperties(column-1).getDataType()));
			
			// The null text comes from the column's own template, so templates can show different
			// wording for an unset colour.
			if (r instanceof ColourButtonRenderer && allowNull(row))
				((ColourButtonRenderer)r).setNullString(getProperties(column-1).getNullText(convertRowIndexToPanelProperties(row)));
	
			return r;
		}
	}
	
	/**
	 * Header and title rows report String in value columns; other rows use the class that the
	 * column's template gives for that property.
	 */
	public Class<?> getCellClass(int row, int col)
	{
		switch (col)
		{
		case 0: return getColumnClass(col);
		default:
			if (row == 0 || isTitleRow(row) || getnTitleRow(row) > -1)
				return String.class;
			
			return getProperties(col-1).getPropertyClass(convertRowIndexToPanelProperties(row));
		}
	}
	
	/**
	 * One row per property of the first template plus the header row; no templates means no rows.
	 */
	@Override
	public int getRowCount()
	{
		if (panelTemplates.isEmpty())
			return 0;
		
		return getProperties(0).getnProps() + 1;
	}

	@Override
	public int getColumnCount()
	{
		return panelTemplates.size() + 1;
	}

	/**
	 * Returns the position of row in the first template's title-row list, or -1 for the header
	 * row, for an ordinary row, or when there are no title rows.
	 */
	private int getnTitleRow(int row)
	{
		if (row == 0)
			return -1;
		
		int[] titleRows = getProperties(0).getTitleRows();
		if (titleRows == null)
			return -1;
		
		for (int i = 0; i < titleRows.length; i++)
			if (row == titleRows[i])
				return i;
		
		return -1;
	}

	/**
	 * Subtracts the header row and every title row at or before it; for example, with title rows
	 * {1, 5}, table row 7 becomes 6, two titles are at or below 6, giving property 4.
	 */
	int convertRowIndexToPanelProperties(int propRow)
	{
// non-table rows are the title rows
		propRow--;
		
		if (getProperties(0).getTitleRows() != null)
		{
			int nTitles = 0;
			for (int titleRow : getProperties(0).getTitleRows())
				if (titleRow <= propRow)
					nTitles++;
			
			return propRow - nTitles;
		}
		else
			return propRow;
	}
	
	/**
	 * Title rows carry their heading in column 0 only, and ordinary rows take the name from the
	 * first template and the value from the column's own template.
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		if (panelTemplates.isEmpty())
			return null;

		if (row == 0)
		{
			if (col > 0)
				return panelTemplates.get(col - 1).getName();
			else
				return "";
		}

		int nTitleRow = getnTitleRow(row);
		if (nTitleRow > -1)
		{
			if (col == 0)
				return getProperties(0).getTitleName(nTitleRow);
			else
				return null;
		}		
		
		// From here row is a property index, not a table row.
		row = convertRowIndexToPanelProperties(row);
		switch (col)
		{
		case 0:
			return getProperties(0).getPropertyName(row);
		default:
			return getProperties(col - 1).getProperty(row);			
		}
	}

	/**
	 * Title rows are always shown; any other row is shown when at least one template wants it.
	 */
	@Override
	protected boolean showRow(int row)
	{
		if (getnTitleRow(row) > -1)
			return true;

		boolean show = false;
		for (PanelTemplate panelTemplate : panelTemplates)
		{
			PanelProperties prop = panelTemplate.getProperties();
			// Once show is true, the || stops asking the remaining templates.
			show = show || prop.showRow(convertRowIndexToPanelProperties(row));
		}

		return show;
	}

	/**
	 * With no editing allowed, getCellEditor returning null never supplies an editor.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false; // no-edit please ;)
	}

	@Override
	protected boolean isTitleRow(int row)
	{
		return getnTitleRow(row) > -1;
	}

	@Override
	protected boolean isTitleInnerRow(int row)
	{
		return getnTitleRow(row) > -1;
	}

	@Override
	protected boolean isTitleButtonRow(int row)
	{
		return false;
	}

	@Override
	protected TableCellEditor getCellEditor(int row, int column)
	{
		return null;
	}

	/**
	 * Whether a property may be null is taken from the first template only.
	 */
	@Override
	protected boolean allowNull(int row)
	{
		return getProperties(0).allowNull(convertRowIndexToPanelProperties(row));
	}

}
