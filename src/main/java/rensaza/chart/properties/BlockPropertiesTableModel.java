/*
 * Table model behind the chart-block property grid. The first eight rows are fixed properties,
 * each served by a BlockPropertyRow held in rowMap. After them come three rows per scale section,
 * one trailing row for adding a section, and five rows for each alternative scale property the
 * block has. identifyRow maps a table row index to a RowIdent (group, offset within the group,
 * section or alternative scale type), and the value, name, visibility, renderer and editor methods
 * all branch on it. setBlock must supply a block before rows are read, and edits convert depth
 * limits between metres and the block's depth units (age scales pass unchanged) and then notify a
 * FrameChart parent.
 */
package rensaza.chart.properties;

import com.stratadata.model3.well.SectionType;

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

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.InvalidFieldException;
import util.SBException;

/**
 * data model for a chart block properties table
 */
public class BlockPropertiesTableModel extends AbstractBlockPropertiesTableModel
{
    /**
     * Fixed rows are the keys of rowMap; N_ROWS is the index where the variable, block-dependent
     * part of the table begins.
     */
    private static final int ROW_TITLE          = 0;
    private static final int ROW_WELL           = 1;
    public static final int  ROW_INTERP         = 2;
    private static final int ROW_CAPTION        = 3;
    private static final int ROW_UNITS          = 4;
    private static final int ROW_SCALETYPE      = 5;
    private static final int ROW_LABELSCALETYPE = 6;
    private static final int ROW_SCALETITLE     = 7;
    private static final int N_ROWS             = 8;

    /**
     * Each scale section takes three rows (min, max, scale) and each alternative scale property
     * takes five; the offsets below index within one such group.
     */
    private static final int N_SCALE_ROWS       = 3;
    private static final int N_ALT_ROWS         = 5;

    private static final int ROW_SCALE_MIN      = 0;
    private static final int ROW_SCALE_MAX      = 1;
    private static final int ROW_SCALE_SCALE    = 2;

    private static final int ALT_ROW_TITLE = 0;
    private static final int ALT_ROW_MIN =1;
    private static final int ALT_ROW_MAX =2;
    private static final int ALT_ROW_SCALE = 3;
    private static final int ALT_ROW_AGELTR = 4;

    /**
     * Block being edited; it stays null until setBlock receives a non-null block, and getRowCount
     * reports zero rows until then.
     */
    private ChartBlock block;
    private final Frame parent;

    public BlockPropertiesTableModel(Frame parent, SBdb sbdb)
    {
        super(parent, sbdb);
        this.parent = parent;
        // Field initialisers such as interpEditor have already run here, because Java runs them
        // after super returns and before this body; the interpretation editor is set to refuse a
        // null choice.
        interpEditor.allowNullValue(false);
        // wellEditor and captionEditor must be assigned before initRows, which passes them into
        // the row objects it builds.
        wellEditor = new ChartBlockWellEditor(this.parent, sbdb);
        captionEditor = new CaptionEditor(this.parent);
        initRows();
    }

    private void initRows()
    {
        rowMap.clear();
        rowMap.put(ROW_TITLE, new BlockPropertyRowTitleTemplate("Chart Block"));
        rowMap.put(ROW_WELL, new BlockPropertyRowWell(
            linkRenderer, linkEditor, buttonRenderer, wellEditor));
        rowMap.put(ROW_INTERP, new BlockPropertyRowInterp(
            sbdb, linkRenderer, linkEditor, comboRenderer, interpEditor));
        rowMap.put(ROW_CAPTION, new BlockPropertyRowCaption(
            linkRenderer, linkEditor, new ButtonRenderer("<default>"), captionEditor));
        rowMap.put(ROW_UNITS, new BlockPropertyRowUnits(
            linkRenderer, linkEditor, new ComboRenderer(), depthUnitsEditor));
        rowMap.put(ROW_SCALETYPE, new BlockPropertyRowScaleType(
            linkRenderer, linkEditor, comboRenderer, scaleTypeEditor,
            new ScaleTypeWarningAction()));
        rowMap.put(ROW_LABELSCALETYPE, new BlockPropertyRowLabelScaleType(
            linkRenderer, linkEditor, comboRenderer, scaleTypeEditor,
            new ScaleTypeWarningAction()));
        // The title is recomputed from the current block on every call, so one section reads
        // "Scale" and two read "Scale Sections"; block must be set before it is asked.
        rowMap.put(ROW_SCALETITLE, new BlockPropertyRowTitleDynamic(
            "Scale", true,
            () -> block.getProp().getnScaleSections() > 1 ? "Scale Sections" : "Scale"));
        // The scale row is kept out of rowMap because it serves a variable-part row (the longest
        // section's scale row), so setBlock initialises it separately.
        scaleRow = new BlockPropertyRowScale(linkRenderer, linkEditor, comboRenderer,
            scaleEditor, sbdb);
    }

    private LinkedBlockPropertyRow scaleRow;

    @Override
    BlockPropertyRow getBlockPropertyRow(int row)
    {
        // The longest section's scale row is answered by the linked scaleRow object; every other
        // row falls back to the superclass lookup.
        if (row > N_ROWS && isLinkedScaleSectionRow(identifyRow(row)))
        {
            return scaleRow;
        }

        return super.getBlockPropertyRow(row);
    }

    @Override
    String getToolTipText(int rowIndex)
    {
        // no tooltip for scale sections
        if (rowIndex > N_ROWS)
        {
            return null;
        }
        return super.getToolTipText(rowIndex);
    }

    public void setBlock(ChartBlock block)
    {
        // Only a different non-null block reinitialises the rows; passing null or the same block
        // leaves the current block and row state untouched.
        if (block != null && block != this.block)
        {
            this.block = block;
            // Whether the well may be cleared depends on the block's type.
            wellEditor.allowNullValue(BlockTypeHelper.canSetNullWells(block.getBlockType()));

            final Project prj = getChartProject();
            final WellList defaultWellList = getChartDefaultWellList();

            // Every fixed row and the linked scale row get the same block, chart, project and
            // default well list, and each one's init then runs its initLink.
            rowMap.entrySet().forEach(e -> e.getValue().init(
                    block, getSelectedChart(), prj, defaultWellList));
            scaleRow.init(block, getSelectedChart(), prj, defaultWellList);
        }
    }

    @Override
    public int getRowCount()
    {
        if (block == null) return 0;
        // Example: two scale sections and one alternative property give 8 + (2*3+1) + 1*5 = 20
        // rows.
        return N_ROWS + getnScaleRows() + block.getProp().nAltProp() * N_ALT_ROWS;
    }

    private int getnScaleRows()
    {
        // The extra row is the trailing "<new section...>" row used to add a section.
        return block.getProp().getnScaleSections() * N_SCALE_ROWS + 1;
    }

    @Override
    public Object getValueAt(int row, int columnIndex)
    {
        // Fixed rows are answered by the superclass; in the variable part column 0 holds a label
        // built by getRowName.
        if (row < N_ROWS) return super.getValueAt(row, columnIndex);

        if (columnIndex == 0) return getRowName(row);

        final RowIdent rowIdent = identifyRow(row);
        if (rowIdent.type == RowIdent.Type.SCALE)
        {
            switch (rowIdent.row)
            {
                case ROW_SCALE_MIN:
                case ROW_SCALE_MAX:
                    // Depth limits are held in metres and converted to the block's depth units,
                    // using the well's section type character or WELL's when the block has no
                    // well; AGE scales return the stored value unchanged.
                    float val = rowIdent.row == ROW_SCALE_MIN
                            ? block.getProp().getMin(rowIdent.scaleSection)
                            : block.getProp().getMax(rowIdent.scaleSection);
                    // Convert from metres if not age
                    switch (block.getProp().getScaleType())
                    {
                        case AGE:
                            return val;
                        default:
                            char sectionType = block.getWell() != null ?
                                    block.getWell().getSectionType().getCharType() :
                                    SectionType.WELL.getCharType();
                            return DepthUtils.convFromM(val, block.getProp().getUnits(),
                                    sectionType);
                    }
                case ROW_SCALE_SCALE:
                    // The scale value is returned as stored, with no unit conversion.
                    return block.getProp().getScale(rowIdent.scaleSection);
                default:
                    return null;
            }
        }

        if (rowIdent.type == RowIdent.Type.ALT)
        {
            // identifyRow only produces ALT idents for scale types where hasAltProp is true, so
            // the alternative properties looked up here belong to a group that is laid out.
            final BlockProperties altProp = block.getProp().getAltProp(rowIdent.altPropType);
            switch (rowIdent.row)
            {
                case ALT_ROW_TITLE:
                    return null;
                case ALT_ROW_MIN:
                case ALT_ROW_MAX:
                    float altVal = rowIdent.row == ALT_ROW_MIN ? altProp.getMin() : altProp.getMax();
                    switch (altProp.getScaleType())
                    {
                        case AGE:
                            return altVal;
                        default:
                            // Alternative limits pass the literal 'W' as section type, whatever
                            // well the block has.
                            return DepthUtils.convFromM(altVal, block.getProp().getUnits(), 'W');
                    }
                case ALT_ROW_SCALE:
                    return altProp.getSingleScale();
                case ALT_ROW_AGELTR:
                    return altProp.getAgeLeftToRight();
                default:
                    //noinspection ConstantConditions
                    assert false;
                    return null;
            }
        }
        return null;
    }

    @Override
    BlockType getBlockType()
    {
        return block.getBlockType();
    }

    /**
     * Position of one variable-part row: its group type, offset within the group, scale section
     * index (SCALE only) and alternative scale type (ALT only).
     */
    private static class RowIdent
    {
        enum Type {SCALE, ALT}

        final Type type;
        final int row;
        final int scaleSection;
        final BlockProperties.ScaleType altPropType;

        private RowIdent(Type type, int row, int scaleSection,
                         BlockProperties.ScaleType scaleType)
        {
            this.type = type;
            this.row = row;
            this.scaleSection = scaleSection;
            this.altPropType = scaleType;
        }

        static RowIdent newScaleSectionRow()
        {
            // Offset -1 marks the add-section row; isNewScaleSectionRow, setValueAt and getRowName
            // test for a negative offset.
            return new RowIdent(Type.SCALE, -1, 0, null);
        }

        static RowIdent scaleRow(int row, int scaleSection)
        {
            // Offsets outside 0..2 (min, max, scale) mean the row arithmetic in identifyRow went
            // wrong.
            if (row < 0 || row > 2) throw new IllegalStateException("Wrongly identified row");
            return new RowIdent(Type.SCALE, row, scaleSection, null);
        }

        static RowIdent altPropRow(int row, BlockProperties.ScaleType altPropType)
        {
            //noinspection ConstantConditions
            if (row < 0 || row > 4) throw new IllegalStateException("Wrongly identified row");
            return new RowIdent(Type.ALT, row, 0, altPropType);
        }
    }

    /**
     * Example with two sections and one alternative group: row 12 gives offset 4, section 1,
     * offset 1 (max); row 14 gives offset 6, the add-section row; row 17 gives 9 - 7 = 2, the max
     * row of the alternative group.
     */
    private RowIdent identifyRow(int row)
    {
        // Fixed rows have no RowIdent, so callers must handle null for rows below N_ROWS.
        if (row < N_ROWS) return null;
        row -= N_ROWS;

        if (row < getnScaleRows())
        {
            if (row == getnScaleRows() - 1) return RowIdent.newScaleSectionRow();

            int section = 0;
            // Repeated subtraction computes section = row / 3 and offset = row % 3.
            while (row >= N_SCALE_ROWS)
            {
                row -= N_SCALE_ROWS;
                section++;
            }
            return RowIdent.scaleRow(row, section);
        }
        row -= getnScaleRows();

        // Alternative groups are laid out in ScaleType declaration order, skipping types the block
        // lacks, which matches the nAltProp() * N_ALT_ROWS count used in getRowCount.
        for (BlockProperties.ScaleType scaleType : BlockProperties.ScaleType.values())
        {
            if (block.getProp().hasAltProp(scaleType))
            {
                if (row < N_ALT_ROWS) return RowIdent.altPropRow(row, scaleType);
                else row -= N_ALT_ROWS;
            }
        }

        // An index past the last alternative group yields null.
        return null;
    }

    private boolean isLinkedScaleSectionRow(RowIdent iRow)
    {
        // Only the scale row (offset 2) of the longest section is linked; the other sections'
        // scale rows and all min/max rows are handled directly by this model.
        return iRow.type == RowIdent.Type.SCALE
                && iRow.row == 2
                && iRow.scaleSection == block.getProp().getLongestSection();

    }

    private boolean isNewScaleSectionRow(RowIdent iRow)
    {
        return iRow.type == RowIdent.Type.SCALE && iRow.row < 0;
    }

    @Override
    protected boolean showRow(int row)
    {
        // A well block with no well hides every row except title and caption, scale section and
        // alternative rows included.
        if (block instanceof WellBlock && block.getWell() == null)
        {
            switch (row)
            {
                case ROW_TITLE:
                case ROW_CAPTION:
                    return true;
                default:
                    return false;
            }
        }

        final RowIdent iRow = identifyRow(row);
        // The age-left-to-right row is shown only in the AGE alternative group.
        if (iRow != null && iRow.type == RowIdent.Type.ALT && iRow.row == ALT_ROW_AGELTR)
        {
            return iRow.altPropType == BlockProperties.ScaleType.AGE;
        }
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        if (row < N_ROWS)
        {
            // Fixed rows return early after this, so they skip the fireChartMightHaveChanged call
            // at the end; a well change instead tells a FrameChart parent that dependent state may
            // need revalidating.
            super.setValueAt(value, row, column);

            // Revalidation of dependent objects
            if (parent instanceof FrameChart && row == ROW_WELL)
                ((FrameChart) parent).selectedChartWellMightHaveChanged();

            return;
        }

        // Variable rows accept edits only in the value column.
        if (column != 1) {return;}

        final RowIdent rowIdent = identifyRow(row);
        if (rowIdent.type == RowIdent.Type.SCALE)
        {
            // The value arrives either as a Float from the float editor or as text; non-numeric
            // text makes parseFloat throw NumberFormatException.
            float val = value instanceof Float
                    ? (Float) value
                    : Float.parseFloat(value.toString());

            // On the add-section row the entered number is passed to addScaleSection, and the
            // whole table is refreshed because three rows are added.
            if (rowIdent.row < 0)
            {
                block.getProp().addScaleSection(val);
                fireTableDataChanged();
                return;
            }

            // Recorded so that a change in section count caused by the setters below can trigger a
            // full table refresh.
            final int nScaleSections = block.getProp().getnScaleSections();
            switch (rowIdent.row)
            {
                case ROW_SCALE_MIN:
                case ROW_SCALE_MAX:
                    // Convert to metres if not age
                    switch (block.getProp().getScaleType())
                    {
                        case AGE:
                            break;
                        default:
                            char sectionType = block.getWell() != null ?
                                    block.getWell().getSectionType().getCharType() :
                                    SectionType.WELL.getCharType();
                            // Inverse of the conversion in getValueAt: display units back to
                            // metres with the same section type rule, skipped for AGE.
                            val = (float) DepthUtils.convToM(val, block.getProp().getUnits(),
                                    sectionType);
                    }

                    try
                    {
                        switch (rowIdent.row)
                        {
                            case ROW_SCALE_MIN:
                                block.setMin(val, rowIdent.scaleSection);
                                break;
                            case ROW_SCALE_MAX:
                                block.setMax(val, rowIdent.scaleSection);
                                break;
                            default:
                                //noinspection ConstantConditions
                                assert false;
                        }
                    } catch (InvalidFieldException ife)
                    {
                        // A value the block rejects is reported in a warning dialog instead of
                        // propagating out of the table.
                        JOptionPane.showMessageDialog(parent, ife.getMessage(),
                                "Set value", JOptionPane.WARNING_MESSAGE);
                    }
                    break;
                case ROW_SCALE_SCALE:

                    // The longest section's scale goes through the linked row, which receives the
                    // raw value rather than the parsed float; its failures are shown as a stack
                    // error dialog.
                    if (rowIdent.scaleSection == block.getProp().getLongestSection())
                    {
                        try
                        {
                            scaleRow.setValue(value, sbdb);
                        } catch (SQLException | SBException | InvalidFieldException e)
                        {
                            SbugsExceptionHandler.showStackError(e, parent);
                        }
                    } else
                    {
                        final float scale = val;
                        block.setScale(scale, rowIdent.scaleSection);
                    }
                    break;
                default:
                    //noinspection ConstantConditions
                    assert false;
            }
            // A changed section count alters the row layout, so a full data change is fired
            // instead of a cell update.
            if (nScaleSections != block.getProp().getnScaleSections())
            {
                fireTableDataChanged();
            }
        }

        if (rowIdent.type == RowIdent.Type.ALT)
        {
            switch (rowIdent.row)
            {
                case ALT_ROW_MIN:
                case ALT_ROW_MAX:
                    // Alternative limits are always parsed from text and converted with the
                    // two-argument convToM, which takes no section type.
                    float altVal = Float.parseFloat(value.toString());
                    switch (rowIdent.altPropType)
                    {
                        case AGE:
                            break;
                        default:
                            altVal = DepthUtils.convToM(altVal, block.getProp().getUnits());
                    }
                    try
                    {
                        if (rowIdent.row == ALT_ROW_MIN)
                            block.setAltMin(altVal, rowIdent.altPropType);
                        else
                            block.setAltMax(altVal, rowIdent.altPropType);
                    } catch (InvalidFieldException ife)
                    {
                        JOptionPane.showMessageDialog(parent, ife.getMessage(),
                                "Set value", JOptionPane.WARNING_MESSAGE);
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
                    //noinspection ConstantConditions
                    assert false;
            }
        }
        // Every variable-row edit in column 1 ends here, even after a warning dialog, except the
        // add-section path which returned earlier.
        if (parent instanceof FrameChart)
        {
            ((FrameChart) parent).fireChartMightHaveChanged();
        }
    }

    /**
     * Builds the column 0 label of a variable row; scale rows and alternative rows take their
     * wording from getScaleRowName.
     */
    private String getRowName(int rowIndex)
    {
        final RowIdent rowIdent = identifyRow(rowIndex);

        if (rowIdent.type == RowIdent.Type.SCALE)
        {
            if (rowIdent.row < 0) return "<new section...>";
            return getScaleRowName(rowIdent.row, block.getProp());
        }

        if (rowIdent.type == RowIdent.Type.ALT)
        {
            switch (rowIdent.row)
            {
                case ALT_ROW_TITLE:
                    // The TVD group is titled plain "Horizontal Scale"; other types append the
                    // type's string form in brackets.
                    return "Horizontal Scale" +
                        (rowIdent.altPropType == BlockProperties.ScaleType.TVD ? "" :
                        " (" + rowIdent.altPropType + ")");

                case ALT_ROW_MIN:
                    // For TVD the alternative limits are horizontal offsets, so they get their own
                    // labels instead of depth wording.
                    if (rowIdent.altPropType == BlockProperties.ScaleType.TVD)
                        return "Min horz. offset";
                    return getScaleRowName(ROW_SCALE_MIN, block.getProp().getAltProp(rowIdent.altPropType));
                case ALT_ROW_MAX:

                    if (rowIdent.altPropType == BlockProperties.ScaleType.TVD)
                        return "Max horz. offset";
                    return getScaleRowName(ROW_SCALE_MAX, block.getProp().getAltProp(rowIdent.altPropType));
                case ALT_ROW_SCALE:
                    return getScaleRowName(ROW_SCALE_SCALE, block.getProp().getAltProp(rowIdent.altPropType));

                case ALT_ROW_AGELTR:
                    return "Age left to right";
            }
            //noinspection ConstantConditions
            assert false;
        }
        throw new IllegalArgumentException("Unrecognised row index");

    }

    private String getScaleRowName(int row, BlockProperties prop)
    {
        // Limit labels depend on the scale type of the properties passed in, so an alternative
        // group labels its limits by its own type.
        switch (row)
        {
            case ROW_SCALE_MIN:
                switch (prop.getScaleType())
                {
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
                switch (prop.getScaleType())
                {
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
                // Leading spaces set the scale row's label in from the min and max labels above
                // it.
                return "   Scale";
            default:
                return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        try
        {
            // A template the database reports as read-only blocks editing of every cell; an
            // SQLException is printed and also treated as read-only.
            if (getSelectedChart() != null)
            {
                ChartTemplate chartTemplate = getSelectedChart().getTemplate();
                if (chartTemplate != null && !chartTemplate.canWrite(sbdb, null))
                    return false;
            }
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
            return false;
        }
        if (row < N_ROWS) return super.isCellEditable(row, col);

        // The linked scale row's column 0 is editable because it holds the link control set up in
        // getCellEditor.
        if (col == 0 && isLinkedScaleSectionRow(identifyRow(row))) return true;

        // otherwise only the value column is editable
        return col == 1;
    }

    @Override
    public boolean isTitleRow(int row)
    {
        switch (row)
        {
            case ROW_TITLE:
            case ROW_SCALETITLE:
                return true;
            default:
                if (row >= N_ROWS)
                {
                    // Example with seven scale rows: row 15 gives 15 - 8 - 7 = 0, the first
                    // alternative title; scale rows give negative offsets, which never equal 0 and
                    // so are not titles.
                    row -= N_ROWS;
                    //noinspection ConstantConditions
                    row -= getnScaleRows();
                    while (row >= N_ALT_ROWS) row -= N_ALT_ROWS;
                    //noinspection ConstantConditions
                    return row == ALT_ROW_TITLE;
                }
                return false;
        }
    }

    @Override
    protected boolean isTitleInnerRow(int row)
    {
        return row == ROW_SCALETITLE;
    }

    @Override
    public boolean allowNull(int row)
    {
        // Variable rows never accept a null value.
        if (row < N_ROWS) return super.allowNull(row);

        return false;
    }

// Renderers and editors

    private final ComboRenderer comboRenderer = new ComboRenderer();
    private final ButtonRenderer buttonRenderer = new ButtonRenderer();
    private final LinkRenderer linkRenderer = new LinkRenderer();
    private final CheckBoxRenderer booleanRenderer = new CheckBoxRenderer();
    /**
     * Light grey renderer marks the add-section row's label.
     */
    private final StandardRenderer newScaleRowRenderer = new StandardRenderer(Color.LIGHT_GRAY);

    private final InterpEditor interpEditor = new InterpEditor(sbdb);
    private final EnumEditor depthUnitsEditor = new EnumEditor(
            new JComboBox<>(), DepthUnits.class, null);
    private final ScaleTypeEditor scaleTypeEditor =
            new ScaleTypeEditor(new JComboBox(), "Inherited");
    private final ChartBlockWellEditor wellEditor;
    private final ScaleEditor scaleEditor = new ScaleEditor(new JComboBox<>());
    private final LinkAction linkAction = new LinkAction(linkRenderer);
    private final LinkEditor linkEditor = new LinkEditor(linkAction);
    private final CaptionEditor captionEditor;
    private final CheckBoxEditor booleanEditor = new CheckBoxEditor();
    /**
     * Float editor shared by scale limits, alternative limits and the add-section row.
     */
    private final FloatEditor scaleLimitEditor = new FloatEditor(true);

    @Override
    protected TableCellRenderer getCellRenderer(int row, int column)
    {
        if (row < N_ROWS) return super.getCellRenderer(row, column);

        final RowIdent rowIdent = identifyRow(row);
        if (isLinkedScaleSectionRow(rowIdent))
        {
            return scaleRow.getCellRenderer(column);
        }
        if (column == 0 && isNewScaleSectionRow(rowIdent)) return newScaleRowRenderer;

        // Returns null for every cell not matched below.
        if (column == 1)
        {
            if (rowIdent.type == RowIdent.Type.SCALE)
            {
                if (rowIdent.row == ROW_SCALE_SCALE)
                {
                    // comboRenderer is also passed to the fixed rows, so it is re-enabled before
                    // each use here.
                    comboRenderer.setEnabled(true);
                    return comboRenderer;
                }
            }
            if (rowIdent.type == RowIdent.Type.ALT)
            {
                if (rowIdent.row == ALT_ROW_AGELTR) return booleanRenderer;
            }
        }
        //noinspection ConstantConditions
        return null;
    }

    @Override
    protected TableCellEditor getCellEditor(int row, int column)
    {
        if (row < N_ROWS)
        {
            // The link action is told the current row so the link editor acts on it.
            if (column == 0) linkAction.setRow(row, linkEditor);
            return rowMap.get(row).getCellEditor(column);
        }

        final RowIdent rowIdent = identifyRow(row);
        if (isLinkedScaleSectionRow(rowIdent))
        {
            // The linked scale row supplies its own editor
            linkAction.setRow(row, linkEditor);
            return scaleRow.getCellEditor(column);
        }

        if (column == 1)
        {
            if (rowIdent.type == RowIdent.Type.SCALE)
            {
                switch (rowIdent.row)
                {
                    // Offset -1 is the add-section row, which takes a number just like the limit
                    // rows.
                    case -1:
                    case ROW_SCALE_MIN:
                    case ROW_SCALE_MAX:
                        return scaleLimitEditor;
                    case ROW_SCALE_SCALE:
                        try
                        {
                            // The shared scale editor is reloaded with this section's scale and
                            // the block's scale type before each use; an SQLException is printed
                            // and the editor is still returned.
                            scaleEditor.setScale(block.getProp().getScale(rowIdent.scaleSection),
                                    sbdb, block.getProp().getScaleType());
                        } catch (SQLException e) {e.printStackTrace(); }

                        return scaleEditor;
                }
            }

            if (rowIdent.type == RowIdent.Type.ALT)
            {
                switch (rowIdent.row)
                {
                    case ALT_ROW_MIN:
                    case ALT_ROW_MAX:
                        return scaleLimitEditor;
                    case ALT_ROW_AGELTR:
                        return booleanEditor;
                    case ALT_ROW_SCALE:
                        try
                        {
                            // For an alternative group, the group's own type is passed as the
                            // scale type.
                            scaleEditor.setScale(
                                block.getProp().getAltProp(rowIdent.altPropType).getScale(), sbdb,
                                    rowIdent.altPropType);
                        } catch (SQLException e) {e.printStackTrace(); }
                        return scaleEditor;
                }

            }
        }
        //noinspection ConstantConditions
        return null;
    }

    /**
     * Listener given to the scale type and label scale type rows: it warns when the chosen scale
     * type lacks data for the block's well, and changes no block setting itself.
     */
    private class ScaleTypeWarningAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            final BlockProperties.ScaleType newScaleType =
                    BlockProperties.ScaleType.valueOf(e.getActionCommand());

            // Without a well there is nothing to check, and re-selecting the current type raises
            // no warning.
            if (block.getWell() == null || block.getProp().getScaleType() == newScaleType)
            {
                return;
            }

            try
            {
                switch (newScaleType)
                {
                    case AGE:
                        // An age scale needs the interpretation's depth/age curve, which is loaded
                        // before checking; a block whose interpretation is not found gets no
                        // warning.
                        WellInterp interp = block.getWell().getInterp(block.getInterpID());
                        if (interp != null)
                        {
                            interp.loadLOC(block.getWell().getWellID());
                            if (interp.getLOC() == null)
                            {
                                JOptionPane.showMessageDialog(parent,
                                    "WARNING: the current version has no depth/age curve.\n" +
                                            "No data will be plotted.",
                                    "Set scale type", JOptionPane.WARNING_MESSAGE);
                            }
                        }
                        break;
                    case TVD:
                        // Check if TVD is available for the current well. Alert if not
                        if (block.getWell().getTVDlist(false) == null)
                        {
                            JOptionPane.showMessageDialog(parent,
                                "WARNING: the current well has no deviation survey.\n" +
                                        "Data will be plotted by MD.",
                                "Set scale type", JOptionPane.WARNING_MESSAGE);
                        }
                        break;
                    case TWT:
                        // Check if TWT is available for the current well. Alert if not
                        if (block.getWell().getTWTlist() == null)
                        {
                            JOptionPane.showMessageDialog(parent,
                                "WARNING: the current well has no Two-way time loaded.\n" +
                                        "Data will be plotted by MD.",
                                "Set scale type", JOptionPane.WARNING_MESSAGE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (SQLException | SBException ex)
            {
                // Database or application errors during the check are shown in a stack error
                // dialog.
                SbugsExceptionHandler.showStackError(ex, parent);
            }
        }
    }
}
