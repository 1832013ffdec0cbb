/*
 * Makes a heading row whose text is fetched from a RowTitle each time it is asked for, so the
 * heading follows changes without the row being rebuilt.
 */
package rensaza.chart.properties;

class BlockPropertyRowTitleDynamic extends BlockPropertyRowTitle {

    private final RowTitle rowTitle;

    BlockPropertyRowTitleDynamic(String defaultTitle, boolean innerTitle, RowTitle rowTitle) {
        super(defaultTitle, innerTitle);
        this.rowTitle = rowTitle;
    }

    @Override
    String getTitle() {
        // Ignores the default title; the text comes only from rowTitle.
        return rowTitle.getTitle();
    }
}
