/*
 * Builds the fixed list of property rows for a map block and serves them to a properties table
 * through the row map inherited from the base model. The constructor makes the shared renderers
 * and editors, then initRows fills the map with 30 rows in display order: section title rows, plus
 * value rows that mostly pair the shared link renderer and editor with a value renderer and
 * editor. setBlock must be given a block before anything shows, because getRowCount stays 0 until
 * then. getCellEditor points the shared link action at the edited row before handing out that
 * row's editor.
 */
package rensaza.chart.properties;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

import jsbchart.block.BlockType;
import jsbchart.block.BlockTypeHelper;
import jsbchart.block.IBlockProperties;
import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;
import jsbchart.graphics.map.CrsCode;

import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.ChartBlockWellEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.IGDSchEditor;
import rensaza.table.InterpEditor;
import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;
import rensaza.table.ListEditor;

import model3.SBdb;
import model3.project.Project;
import model3.project.WellList;

/**
 * data model for a map block properties table: the block's well or project, version and caption,
 * then the map's projection, size and extent, scale, legend, symbols, data range and
 * lithostratigraphy rows.
 */
public class MapBlockPropertiesTableModel extends AbstractBlockPropertiesTableModel
{
    /** IGD type code of lithostratigraphic schemes */
    private static final int IGD_TYPE_LITHOSTRAT = 2;

    /**
     * Null until setBlock receives a block; while it is null the table has no rows.
     */
    private MapBlock block;

    private final ComboRenderer comboRenderer = new ComboRenderer();
    private final ButtonRenderer buttonRenderer = new ButtonRenderer();
    private final CheckBoxRenderer booleanRenderer = new CheckBoxRenderer();
    /**
     * One link renderer, action and editor serve every linkable row; the action is built on the
     * renderer and the editor on the action, so these three fields must stay in this order.
     */
    private final LinkRenderer linkRenderer = new LinkRenderer();
    private final LinkAction linkAction = new LinkAction(linkRenderer);
    private final LinkEditor linkEditor = new LinkEditor(linkAction);
    /**
     * Field initialisers run after the superclass constructor, so this editor sees the sbdb field
     * as that constructor left it.
     */
    private final InterpEditor interpEditor = new InterpEditor(sbdb);
    private final CheckBoxEditor booleanEditor = new CheckBoxEditor();
    /**
     * sizeEditor is shared by the width, height, scale limit and symbol size rows, and
     * boundsEditor by the four bounds rows; they differ only in the flag given to FloatEditor.
     */
    private final FloatEditor sizeEditor = new FloatEditor(false);
    private final FloatEditor boundsEditor = new FloatEditor(true);
    /**
     * These three need the parent frame, so they are made in the constructor rather than here.
     */
    private final ChartBlockWellEditor wellEditor;
    private final CaptionEditor captionEditor;
    private final ListEditor unitEditor;

    public MapBlockPropertiesTableModel(Frame parent, SBdb sbdb)
    {
        super(parent, sbdb);
        // The interpretation editor is told not to allow a null value.
        interpEditor.allowNullValue(false);
        wellEditor = new ChartBlockWellEditor(parent, sbdb);
        captionEditor = new CaptionEditor(parent);
        unitEditor = new ListEditor(parent, "Select Lithostratigraphic Unit");
        // Must run last: each row keeps the editors it is given, and one built before the editors
        // above exist would hold null.
        initRows();
    }

    private void initRows()
    {
        int row = 0;
        // Keys are consecutive ints from 0 and double as table row indexes; clearing first keeps a
        // second call from leaving stale rows.
        rowMap.clear();
        rowMap.put(row++, new BlockPropertyRowTitleTemplate("Map Block"));
        rowMap.put(row++, new BlockPropertyRowWell(linkRenderer, linkEditor, buttonRenderer, wellEditor));
        rowMap.put(row++, new BlockPropertyRowInterp(sbdb, linkRenderer, linkEditor, comboRenderer, interpEditor));
        rowMap.put(row++, new BlockPropertyRowCaption(linkRenderer, linkEditor, new ButtonRenderer("<default>"), captionEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Map", true));
        rowMap.put(row++, new BlockPropertyRowCRS(linkRenderer, linkEditor, comboRenderer,
                new EnumEditor(new JComboBox<>(), CrsCode.class, null)));
        rowMap.put(row++, BlockPropertyRowMapDimension.widthRow(linkRenderer, linkEditor, null, sizeEditor));
        rowMap.put(row++, BlockPropertyRowMapDimension.heightRow(linkRenderer, linkEditor, null, sizeEditor));
        // Four bounds rows, numbered 0 to 3, land at table rows 8 to 11 and all share
        // boundsEditor.
        for (int i = 0; i < 4; i++)
            rowMap.put(row++, new BlockPropertyRowMapBounds(i, linkRenderer, linkEditor, null, boundsEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Scale", true));
        // The two scale limit rows take no link renderer or editor.
        rowMap.put(row++, new BlockPropertyRowMapScaleLimit(IBlockProperties.ScaleLimitType.MIN, sizeEditor));
        rowMap.put(row++, new BlockPropertyRowMapScaleLimit(IBlockProperties.ScaleLimitType.MAX, sizeEditor));
        rowMap.put(row++, new BlockPropertyRowEnableShowScale(linkRenderer, linkEditor, booleanRenderer, booleanEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Legend", true));
        rowMap.put(row++, new BlockPropertyRowMapLegend(linkRenderer, linkEditor, comboRenderer,
                new EnumEditor(new JComboBox<>(), MapBlockProperties.LegendOrientation.class, null)));
        rowMap.put(row++, new BlockPropertyRowMapFillLegend(linkRenderer, linkEditor, booleanRenderer, booleanEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Symbols", true));
        rowMap.put(row++, new BlockPropertyRowSymbolSize(linkRenderer, linkEditor, null, sizeEditor));
        rowMap.put(row++, new BlockPropertyRowEnableSymbolScalingWithThickness(linkRenderer, linkEditor, booleanRenderer, booleanEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Data Range", true));
        rowMap.put(row++, new BlockPropertyRowDataRangeExclude(linkRenderer, linkEditor, booleanRenderer, booleanEditor));
        // Like the scale limits, the data range style row is not linkable.
        rowMap.put(row++, new BlockPropertyRowDataRangeStyle(comboRenderer,
                new EnumEditor(new JComboBox<>(), MapBlockProperties.DataRangeStyle.class, null)));
        rowMap.put(row++, new BlockPropertyRowDeriveChronoAge(linkRenderer, linkEditor, booleanRenderer, booleanEditor));

        rowMap.put(row++, new BlockPropertyRowTitle("Lithostratigraphy", true));
        rowMap.put(row++, new BlockPropertyRowLithostratScheme(new ComboRenderer("<none>"),
                new IGDSchEditor(sbdb, IGD_TYPE_LITHOSTRAT, true)));
        rowMap.put(row++, BlockPropertyRowLithostratUnit.upperUnitRow(new ComboRenderer("<none>"), unitEditor));
        rowMap.put(row++, BlockPropertyRowLithostratUnit.lowerUnitRow(new ComboRenderer("<none>"), unitEditor));
    }

    public void setBlock(MapBlock block)
    {
        // A null block, or the one already shown, is ignored, so rows are not re-initialised for
        // the same block and a null never clears the table.
        if (block != null && block != this.block)
        {
            this.block = block;
            // Whether the well cell may be left empty depends on the block's type.
            wellEditor.allowNullValue(BlockTypeHelper.canSetNullWells(block.getBlockType()));
            // Looked up once so every row is initialised with the same project and default well
            // list.
            final Project prj = getChartProject();
            final WellList defaultWellList = getChartDefaultWellList();
            // Every row, title rows included, is initialised against the block and the selected
            // chart.
            rowMap.values().forEach(r -> r.init(block, getSelectedChart(), prj, defaultWellList));
        }
    }

    @Override
    BlockType getBlockType()
    {
        return BlockType.MAP;
    }

    @Override
    public int getRowCount()
    {
        // 0 before any block is set, then 30 for the rows initRows made.
        return block == null ? 0 : rowMap.size();
    }

    @Override
    protected TableCellEditor getCellEditor(int row, int column)
    {
        // the link editor is shared, so it is told which row it edits each time
        if (column == 0) linkAction.setRow(row, linkEditor);
        // row must be one of the indexes initRows put in the map, 0 to 29.
        return rowMap.get(row).getCellEditor(column);
    }
}
