package rensaza.chart.properties;

import java.sql.SQLException;
import java.util.stream.Stream;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;

import rensaza.table.LinkEditor;
import rensaza.table.LinkRenderer;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/**
 * A block property row whose value can be linked across the chart's blocks: column 0 shows the
 * title with a link toggle, column 1 the value. The link state is null when linking does not apply
 * (no chart, or no other block to link with), otherwise whether the value is shared.
 */
abstract class LinkedBlockPropertyRow extends BlockPropertyRow {

    /**
     * These are stored as given and may be shared with other rows, so their link state is set
     * again before each use.
     */
    private final LinkRenderer titleRenderer;
    private final LinkEditor linkEditor;
    private final TableCellRenderer valueRenderer;
    private final TableCellEditor valueEditor;

    /**
     * null = linking does not apply, true = linked, false = not linked.
     */
    Boolean link = null;

    public LinkedBlockPropertyRow(LinkRenderer titleRenderer, LinkEditor linkEditor,
                                  TableCellRenderer valueRenderer, TableCellEditor valueEditor) {
        this.titleRenderer = titleRenderer;
        this.linkEditor = linkEditor;
        this.valueRenderer = valueRenderer;
        this.valueEditor = valueEditor;
    }

    /**
     * @return null when linking does not apply, else true when the value is already the same in
     * every block it links to.
     */
    abstract Boolean checkLink();

    @Override
    void initLink() {
        // Re-read from the blocks on every init, so a change made through another block's row is
        // picked up.
        link = checkLink();
    }

    boolean isLinked() {
        return Boolean.TRUE.equals(link);
    }

    void setUnlinked() {
        // A row where linking does not apply stays null, so it never gains a link toggle.
        if (link != null)
            link = false;
    }

    /**
     * Links the row; when the linked blocks hold different values, this block's value is set in
     * all of them.
     */
    void setLinked(SBdb sbdb) throws SQLException, SBException, InvalidFieldException {
        // Already linked, so no block value is rewritten.
        if (Boolean.TRUE.equals(link))
            return;
        link = true;
        // false or null means the linked blocks do not all hold this value yet, so this block's
        // current value is written again.
        if (!Boolean.TRUE.equals(checkLink()))
            setValue(getValue(), sbdb);
    }

    /**
     * @return true when a linked value is shared by the blocks of this block's type only.
     */
    boolean linkOnlyBlocksOfType() {
        return true;
    }

    /**
     * @return the type of block linked, or null when all blocks are linked.
     */
    BlockType getLinkBlockType() {
        return block.getBlockType();
    }

    /**
     * @return the chart's blocks of this block's type, this one included, in chart order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    Stream<ChartBlockBase> blocksOfType() {
        // The raw double cast only changes the list's element type. The filter keeps this block
        // too, because it shares its own type.
        return ((java.util.List<ChartBlockBase>) (java.util.List) chart.getBlocks()).stream()
                .filter(b -> b.getBlockType() == block.getBlockType());
    }

    @Override
    boolean isTitleEditable() {
        // the title column holds the link toggle
        return link != null;
    }

    @Override
    TableCellRenderer getCellRenderer(int column) {
        if (column == 0) {
            // The block type is only looked up when linking applies.
            titleRenderer.setLinked(link, link == null ? null : getLinkBlockType());
            return titleRenderer;
        }
        if (column == 1)
            return valueRenderer;
        return null;
    }

    @Override
    TableCellEditor getCellEditor(int column) {
        if (column == 0) {
            linkEditor.setLinked(link, link == null ? null : getLinkBlockType());
            return linkEditor;
        }
        if (column == 1)
            return valueEditor;
        return null;
    }
}
