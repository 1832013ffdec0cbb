/*
 * Wraps cell text at word boundaries in one JTextArea that is reused for every cell, taking the
 * table's font, its selection or normal colours and a focus border on each call; with fitRowHeight
 * it also makes a row taller to fit the wrapped text.
 */
package util.table;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cell text over several lines, wrapped at word boundaries.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

    private final boolean fitRowHeight;

    /**
     * @param fitRowHeight whether each row is made tall enough for its wrapped text
     */
    public TextAreaRenderer(boolean fitRowHeight) {
        this.fitRowHeight = fitRowHeight;
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
        setText(value == null ? "" : value.toString());
        if (fitRowHeight) {
            // Setting the width to the column's width, with a height too large to limit anything,
            // makes getPreferredSize give the height the text needs when wrapped at that width.
            setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
            int h = getPreferredSize().height;
            // Rows only grow here: a row keeps the height of its tallest wrapped cell, and stays
            // that tall after its text gets shorter.
            if (h > table.getRowHeight(row)) {
                table.setRowHeight(row, h);
            }
        }
        return this;
    }
}
