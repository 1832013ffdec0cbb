/*
 * Right-aligned renderer that unwraps an AnalysisTaxonTotal into its total string and adds an
 * occurrence-count tooltip; any other value is shown as the superclass shows it.
 */
package rensaza.samplesandinterps;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.table.AnalysisTaxonTotal;

/**
 * Shows a taxon's total in an analysis (count or abundance), right-aligned; a taxon recorded by
 * several occurrences says how many in its tooltip.
 */
public class TaxonTotalCellRenderer extends DefaultTableCellRenderer {

    public TaxonTotalCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value;
        // Reset on every call: one label renders every cell, so a tooltip from the previous cell
        // would otherwise stick.
        String tooltip = null;
        if (value instanceof AnalysisTaxonTotal) {
            AnalysisTaxonTotal total = (AnalysisTaxonTotal) value;
            shown = total.getTotalStringValue();
            // A total with, for example, three occurrences gets the tooltip "3 occurrences"; an
            // empty or single-occurrence total gets none.
            if (!total.isEmptyOccurrences() && !total.isSingleOccurrence()) {
                tooltip = total.getOccurences().size() + " occurrences";
            }
        }
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
        label.setToolTipText(tooltip);
        return label;
    }
}
