/*
 * Builds a heading row in the block property table. It has no link behaviour and no cell
 * renderers, and its value is its title text. titleRow and innerTitleRow differ only in the
 * inner-title flag that isTitleInnerRow reports.
 */
package rensaza.chart.properties;

import javax.swing.table.TableCellRenderer;

class BlockPropertyRowTitle extends BlockPropertyRow {

    /**
     * Tells a section heading apart from a heading nested inside a section.
     */
    private final boolean isTitleInnerRow;
    private final String title;

    static BlockPropertyRowTitle titleRow(String title) {
        return new BlockPropertyRowTitle(title, false);
    }

    static BlockPropertyRowTitle innerTitleRow(String title) {
        return new BlockPropertyRowTitle(title, true);
    }

    BlockPropertyRowTitle(String title, boolean innerTitle) {
        super();
        this.title = title;
        this.isTitleInnerRow = innerTitle;
    }

    @Override
    boolean isTitleRow() {
        return true;
    }

    @Override
    boolean isTitleInnerRow() {
        return isTitleInnerRow;
    }

    /**
     * Headings have no link state, so there is nothing to initialise.
     */
    @Override
    void initLink() {
    }

    /**
     * Returns null for every column, so headings never supply their own renderer.
     */
    @Override
    TableCellRenderer getCellRenderer(int column) {
        return null;
    }

    @Override
    String getTitle() {
        return title;
    }

    @Override
    Object getValue() {
        // Goes through getTitle, so a subclass that overrides getTitle also changes the value
        // shown in the cell.
        return getTitle();
    }
}
