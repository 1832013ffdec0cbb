/*
 * Builds a non-focusable list of 1-based row numbers that sits beside a table in its scroll pane.
 * The list model reads its size straight from the table and listens to the table model. It reports
 * every change as the removal of all old rows and the addition of all current ones, so the whole
 * list repaints. When the table's model is replaced, a fresh list model is made and hooked to the
 * new table model.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Row numbers (from 1) down the left of a table in a scroll pane, following its rows.
 */
public class TableRowHeader extends JList<Integer> {

    private final JTable table;

    private static class RowNumberModel extends AbstractListModel<Integer> implements TableModelListener {

        private final JTable table;
        /**
         * Row count as last reported to the list, so tableChanged knows how many old entries to
         * remove.
         */
        private int size;

        RowNumberModel(JTable table) {
            this.table = table;
            size = table.getRowCount();
        }

        @Override
        public int getSize() {
            return table.getRowCount();
        }

        @Override
        public Integer getElementAt(int index) {
            // Numbers come from the index alone, e.g. index 0 shows 1.
            return index + 1;
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            int old = size;
            size = table.getRowCount();
            // The guards fire nothing for an empty range, e.g. going from 0 rows to 3 fires only
            // an add of 0 to 2.
            if (old > 0) {
                fireIntervalRemoved(this, 0, old - 1);
            }
            if (size > 0) {
                fireIntervalAdded(this, 0, size - 1);
            }
        }
    }

    private TableRowHeader(JTable table) {
        super();
        this.table = table;
        RowNumberModel model = new RowNumberModel(table);
        setModel(model);
        table.getModel().addTableModelListener(model);
        table.addPropertyChangeListener("model", evt -> {
            RowNumberModel newModel = new RowNumberModel(table);
            setModel(newModel);
            table.getModel().addTableModelListener(newModel);
        });
        // Cells take the table's row height at creation so each number sits level with its row.
        setFixedCellHeight(table.getRowHeight());
        setFixedCellWidth(40);
        setFocusable(false);
        setBackground(UIManager.getColor("TableHeader.background"));
        setCellRenderer(new ListCellRenderer<Integer>() {
            private final JLabel label = new JLabel();

            {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
                label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                label.setFont(TableRowHeader.this.table.getTableHeader().getFont());
            }

            @Override
            public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean isSelected, boolean cellHasFocus) {
                label.setText(value == null ? "" : value.toString() + " ");
                return label;
            }
        });
    }

    /**
     * Puts the row numbers of the table in the scroll pane's row header.
     */
    public static void addTableRowHeader(JScrollPane scrollPane, JTable table) {
        scrollPane.setRowHeaderView(new TableRowHeader(table));
    }
}
