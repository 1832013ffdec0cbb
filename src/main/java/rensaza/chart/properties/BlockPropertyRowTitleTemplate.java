/*
 * Builds a heading row that names the template of the current block, and adds the chart's template
 * when there is one.
 */
package rensaza.chart.properties;

import java.sql.SQLException;

class BlockPropertyRowTitleTemplate extends BlockPropertyRowTitle {

    BlockPropertyRowTitleTemplate(String defaultTitle) {
        super(defaultTitle, false);
    }

    @Override
    String getTitle() {
        String title;
        // With no block template, the default title given at construction is used.
        if (block.getTemplate() == null) {
            title = super.getTitle();
        } else {
            title = block.getTemplate().getName();
            // If the template has a parent, the parent's name replaces the template's own. If that
            // lookup throws SQLException, the trace is printed and the template's name is kept.
            if (block.getTemplate().getParentID() != null) {
                try {
                    title = block.getTemplate().getParentName();
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
        }

        if (chart != null && chart.getTemplate() != null) {
            // For example, block template "Logs" in chart template "Main" gives "Logs in Main".
            title += " in " + chart.getTemplate().getName();
        }
        return title;
    }
}
