/*
 * JTable that keeps a map of cell colours and applies them in prepareRenderer. A colour is used
 * only when the cell is not selected and the renderer left the table's own background. Renderers
 * reuse their components, so the last component tinted through each renderer is remembered and its
 * background reset before the next cell.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table in which chosen cells are shown with a background colour of their own (unless
 * selected, or coloured by their renderer).
 */
public class HighlightingTable extends JTable {

    /**
     * A cell, by view column and row.
     */
    public static class CellPosition {

        /**
         * Positions are view coordinates, matching the row and column that prepareRenderer
         * receives.
         */
        private final int column;
        private final int row;

        public CellPosition(int column, int row) {
            this.column = column;
            this.row = row;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CellPosition)) {
                return false;
            }
            CellPosition other = (CellPosition) obj;
            return column == other.column && row == other.row;
        }

        @Override
        public int hashCode() {
            return Objects.hash(column, row);
        }
    }

    /**
     * addHighlight and clearHighlights do not repaint; the caller repaints to show the change.
     */
    private final Map<CellPosition, Color> highlights = new HashMap<>();

    /**
     * Maps each renderer to the component last tinted through it.
     */
    private final Map<TableCellRenderer, Component> tintedRenderers = new HashMap<>();

    public HighlightingTable() {
        super();
    }

    public void addHighlight(CellPosition position, Color colour) {
        highlights.put(position, colour);
    }

    public void clearHighlights() {
        highlights.clear();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Clears the tint left on this renderer's component; a DefaultTableCellRenderer keeps a
        // background set on it and would otherwise paint later cells with it.
        Component tinted = tintedRenderers.remove(renderer);
        if (tinted != null) {
            tinted.setBackground(null);
        }
        Component c = super.prepareRenderer(renderer, row, column);
        // A fresh key finds the entry because CellPosition compares column and row.
        Color colour = highlights.get(new CellPosition(column, row));
        // Matching the table background skips cells that the renderer coloured itself.
        if (colour != null && !isCellSelected(row, column) && getBackground().equals(c.getBackground())) {
            c.setBackground(colour);
            tintedRenderers.put(renderer, c);
        }
        return c;
    }
}
