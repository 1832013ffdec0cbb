/*
 * Presents the properties of several chart panels side by side as a read-only Swing table for
 * comparison. Column 0 holds property names, each further column holds one panel's values, and row
 * 0 carries the panel names. The constructor requires every panel template to share one PanelType,
 * so the first panel's property list, title rows and null rules stand for all columns. Table rows
 * pass through convertRowIndexToPanelProperties to reach a panel's property index, with the header
 * row and title rows taken out. getCellRenderer picks a renderer per cell by the class of its
 * value from a map built once, then adjusts that shared renderer for the cell before returning it.
 */
package rensaza.chart.properties;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.taxon.Category;
import model3.Taxon;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.sample.SampleType;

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

import com.stratadata.util.depth.DepthUnits;

/**
 * This base table model provides the common data model for table models of type <code>PanelProperties</code>.
 * <p/>
 * This assumes 1 column of row names, +1 column for this property for each panel.
 *
 */
class PanelPropertiesTableModelBase extends PropertiesTableModel {
    /**
     * Panels shown, one per column after the name column; table column c reads panel c - 1, and
     * all share the same PanelType.
     */
    private final List<PanelTemplate> panelTemplates;
    /**
     * Maps a value class to the one renderer used for every cell of that class; because instances
     * are shared across cells, getCellRenderer reconfigures them on each call.
     */
    private final HashMap<Class<?>, TableCellRenderer> renderers = new HashMap<>();
    /**
     * Used for the name cell of a row whose values differ between panels.
     */
    private DefaultTableCellRenderer boldRenderer;

    /**
     * Builds the renderers first, then walks the templates and throws IllegalArgumentException as
     * soon as one has a type other than the first's; types A, A, B fail at the third. A null list
     * skips the check.
     */
    PanelPropertiesTableModelBase(SBdb sbdb, List<PanelTemplate> panelTemplates) {
        super(sbdb);
        initRenderers();

        if ((this.panelTemplates = panelTemplates) != null) {
            PanelType type = null;
            for (PanelTemplate templ : panelTemplates) {
                if (type == null) {
                    type = templ.getType();
                } else if (type != templ.getType()) {
                    throw new IllegalArgumentException("Mismatch in PanelProperties types");
                }
            }
        }

    }

    /**
     * Field initializers run before the constructor body, so this renderer and the renderer map
     * already exist when initRenderers is called.
     */
    private final TitleRenderer titleRenderer = new TitleRenderer(PropertiesTable.TITLE_COLOUR, Color.WHITE);

    /**
     * Registers one renderer per value class; a class with no entry makes getCellRenderer return
     * null for its cells.
     */
    private void initRenderers() {
        renderers.put(ChartProperties.FontSize.class, new ComboRenderer());
        renderers.put(Discipline[].class, new ButtonRendererNoClear());
        renderers.put(Category.class, new ButtonRendererNoClear(null));
        renderers.put(Userdef[].class, new AnalystRenderer());
        renderers.put(IGDScheme.class, new ComboRenderer("<none>"));
        renderers.put(IGDScheme[].class, new ButtonRenderer("<none>"));
        renderers.put(CompositeStandard.class, new ComboRenderer("<none>"));
        renderers.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());
        renderers.put(Color.class, new ColourButtonRenderer());
        renderers.put(Boolean.class, new CheckBoxRenderer());
        renderers.put(Discipline.class, new ComboRenderer("<all>"));
        renderers.put(CaptionTemplate.class, new ButtonRendererNoClear("<default>"));
        renderers.put(BlockProperties.ScaleType.class, new ComboRenderer());
        renderers.put(SchemeBlock.class, new ComboRenderer("<none>"));
        renderers.put(EnvScheme.class, new ComboRenderer("<none>"));
        renderers.put(SampleType.class, new ButtonRenderer("<all>"));
        renderers.put(model3.SynonymScheme.class, new SynonymSchemeRenderer(sbdb));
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
        renderers.put(com.stratadata.util.depth.DepthUnits.class, new ComboRenderer());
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

        // Standard rendering with only the font derived as bold.
        boldRenderer = new StandardRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                c.setFont(c.getFont().deriveFont(Font.BOLD));
                return c;
            }
        };
    }

    /**
     * Adds or replaces the renderer for a class; since the map is shared, the change reaches every
     * cell whose value has that class.
     */
    @SuppressWarnings("unused")
    public void setCellRenderer(Class<?> klass, TableCellRenderer renderer) {
        renderers.put(klass, renderer);
    }

    /**
     * Property set of panel n, where n is the table column minus one.
     */
    public PanelProperties getProperties(int n) {
        return panelTemplates.get(n).getProperties();
    }

    /**
     * Decides in order: panel header cells get the title renderer, a name cell gets the bold
     * renderer when panels disagree on that row and null otherwise, and any other cell gets the
     * renderer registered for its value class.
     */
    @Override
    protected TableCellRenderer getCellRenderer(int row, int column) {

        if (panelTemplates != null && row == 0 && column > 0) {
            return titleRenderer;
        }

        // Compares each panel's value with the first panel's through Objects.equals, so two nulls
        // count as equal; with values "A", "A", "B" the third differs and the name is bolded. With
        // one panel nothing is compared and null is returned.
        if (column == 0 && panelTemplates != null && !panelTemplates.isEmpty()) {
            Object value = null;
            for (int i = 0; i < panelTemplates.size(); i++) {
                if (i == 0) {
                    value = getValueAt(row, 1);
                } else if (!Objects.equals(value, getValueAt(row, i + 1))) {
                    return boldRenderer;
                }
            }
            return null;
        }
        switch (row) {
            default:
                // The renderer found here is shared with every cell of the same class, so each
                // setting below must be applied for this cell, or a previous cell's state would
                // remain.
                TableCellRenderer r = renderers.get(getCellClass(row, column));

                // Lets the button offer clearing only when the row's property accepts null.
                if (r != null && r instanceof ButtonRenderer) {
                    ((ButtonRenderer) r).canClear(allowNull(row));
                }

                // isCellEditable in this class returns false, so the renderer is set disabled
                // here.
                if (r != null && r instanceof AbledRenderer) {
                    ((AbledRenderer) r).setEnabled(isCellEditable(row, column));
                }

                // Passes the IGD type that matches this panel's data type; skipped when the panel
                // has no data type.
                if (r instanceof HierarchyRenderer && getProperties(column - 1).getDataType() != null) {
                    ((HierarchyRenderer) r).setIGDType(DataType.getIGDType(getProperties(column - 1).getDataType()));
                }

                // For rows that accept null, the colour button takes the panel's own null text for
                // this property.
                if (r instanceof ColourButtonRenderer && allowNull(row)) {
                    ((ColourButtonRenderer) r).setNullString(getProperties(column - 1).getNullText(convertRowIndexToPanelProperties(row)));
                }
                return r;
        }
    }

    /**
     * Gives the value class used to choose a renderer: column 0 falls back to getColumnClass,
     * header and title rows are text, and other cells take the class the panel reports for the
     * converted property index.
     */
    public Class<?> getCellClass(int row, int col) {
        switch (col) {
            case 0:
                return getColumnClass(col);
            default:
                if (row == 0 || isTitleRow(row) || getnTitleRow(row) > -1) return String.class;
                return getProperties(col - 1).getPropertyClass(convertRowIndexToPanelProperties(row));
        }
    }

    /**
     * One header row plus the first panel's property count; an empty list gives zero rows.
     */
    @Override
    public int getRowCount() {
        if (panelTemplates.isEmpty()) {
            return 0;
        } else {
            return getProperties(0).getnProps() + 1;
        }
    }

       @Override
    public int getColumnCount() {
        return panelTemplates.size() + 1;
    }

    /**
     * Inner title row number.
     *
     * @param row row number
     * @return inner row or -1
     */
    private int getnTitleRow(int row) {
        // Row 0 is the panel-name header and never a title row. The first panel's title rows are
        // matched against table row numbers directly and the array position is returned, so row 5
        // with title rows {1, 5} gives 1.
        if (row == 0) {
            return -1;
        }

        int[] titleRows = getProperties(0).getTitleRows();
        if (titleRows == null) {
            return -1;
        }
        for (int i = 0; i < titleRows.length; i++) {
            if (row == titleRows[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns a table row into a property index: one is taken off for the header row, then one more
     * for each title row at or below the result. With title rows {1, 5}, table row 3 becomes 2,
     * title 1 counts and 5 does not, giving 1.
     */
    int convertRowIndexToPanelProperties(int propRow) {
        propRow--;
        if (getProperties(0).getTitleRows() != null) {
            int nTitles = 0;
            for (int titleRow : getProperties(0).getTitleRows()) {
                if (titleRow <= propRow) {
                    nTitles++;
                }
            }
            return propRow - nTitles;
        }
        return propRow;
    }

    /**
     * Row 0 gives panel names with an empty name cell; title rows give the title text in column 0
     * and null in panel columns; other rows give the first panel's property name in column 0 and
     * each panel's own value elsewhere.
     */
    @Override
    public Object getValueAt(int row, int col) {

        if (panelTemplates.isEmpty()) {
            return null;
        }

        switch (row) {
            case 0:
                if (col > 0) {
                    return panelTemplates.get(col - 1).getName();
                } else {
                    return "";
                }
            default:
                int nTitleRow = getnTitleRow(row);
                if (nTitleRow > -1) {
                    if (col == 0) {
                        return getProperties(0).getTitleName(nTitleRow);
                    } else {
                        return null;
                    }
                }
                row = convertRowIndexToPanelProperties(row);

                switch (col) {
                    case 0:
                        return getProperties(0).getPropertyName(row);
                    default:
                        return getProperties(col - 1).getProperty(row);
                }
        }
    }

    /**
     * Title rows are always shown; other rows are shown when at least one panel shows them, and
     * once one panel answers true the rest are not asked because || short-circuits.
     */
    @Override
    protected boolean showRow(int row) {
        if (getnTitleRow(row) > -1) {
            return true;
        }
        boolean show = false;

        for (PanelTemplate panelTemplate : panelTemplates) {
            PanelProperties prop = panelTemplate.getProperties();
            show = show || prop.showRow(convertRowIndexToPanelProperties(row));
        }
        return show;
    }

    /**
     * No cell of this table is editable, matching the null editor returned below.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    protected boolean isTitleRow(int row) {
        return getnTitleRow(row) > -1;
    }

    @Override
    protected boolean isTitleInnerRow(int row) {
        return getnTitleRow(row) > -1;
    }

    @Override
    protected boolean isTitleButtonRow(int row) {
        return false;
    }

    @Override
    protected TableCellEditor getCellEditor(int row, int column) {
        return null;
    }

    /**
     * Answered by the first panel for every column, which relies on all panels sharing one
     * PanelType.
     */
    @Override
    protected boolean allowNull(int row) {
        return getProperties(0).allowNull(convertRowIndexToPanelProperties(row));
    }
}
