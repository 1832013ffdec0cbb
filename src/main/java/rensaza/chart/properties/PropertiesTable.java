package rensaza.chart.properties;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table showing a {@link PropertiesTableModel}: the model hands out each cell's renderer and
 * editor, its tooltips and which rows are shown; title rows paint their name only, and a click on
 * a title-button row runs the model's title-button action.
 */
public class PropertiesTable extends JTable {

    /**
     * Background of title rows and of toolbars above properties tables.
     */
    public static final Color TITLE_COLOUR = new Color(0x4A, 0x6F, 0x9C);

    /**
     * JTable rejects row heights below 1, so hidden rows are squeezed to one pixel instead of
     * zero.
     */
    private static final int HIDDEN_ROW_HEIGHT = 1;

    /**
     * Cells the model says not to paint keep the background and selection colours but show no
     * text.
     */
    private final TableCellRenderer blankRenderer = new DefaultTableCellRenderer() {
        @Override
        protected void setValue(Object value) {
            setText("");
        }
    };

    public PropertiesTable() {
        // Until a PropertiesTableModel is set, getPropertiesModel returns null and the table acts
        // as a plain JTable.
        super(PropertiesTableModel.getDefaultModel());
        setSurrendersFocusOnKeystroke(true);
        // With these two settings, typing goes straight into the editor component, and the edit is
        // ended when focus leaves the table.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                PropertiesTableModel model = getPropertiesModel();
                // rowAtPoint gives -1 for a click below the last row, which is skipped here.
                if (row >= 0 && model != null && model.isTitleButtonRow(row)) {
                    model.doTitleButtonRowAction();
                }
            }
        });
    }

    private PropertiesTableModel getPropertiesModel() {
        TableModel model = getModel();
        return (model instanceof PropertiesTableModel) ? (PropertiesTableModel) model : null;
    }

    /**
     * Tells the model's listeners, and so this table, that all its data may have changed.
     */
    public void fireTableDataChanged() {
        PropertiesTableModel model = getPropertiesModel();
        if (model != null)
            model.fireTableDataChanged();
        else
            tableChanged(new TableModelEvent(getModel()));
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // super runs first because a full data change drops the per-row heights, so the hidden-row
        // heights must be applied after it.
        super.tableChanged(e);
        // rows the model does not show are squeezed to a line
        PropertiesTableModel model = getPropertiesModel();
        if (model == null || getRowHeight() <= 0)
            return;
        for (int row = 0; row < model.getRowCount(); row++) {
            int height = model.showRow(row) ? getRowHeight() : HIDDEN_ROW_HEIGHT;
            // Only heights that differ are set, since each call resizes and repaints the table.
            if (getRowHeight(row) != height)
                setRowHeight(row, height);
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        PropertiesTableModel model = getPropertiesModel();
        if (model != null) {
            // Only the column is converted from view to model index. The row index is passed on
            // unchanged.
            int modelColumn = convertColumnIndexToModel(column);
            if (!model.paintCell(row, modelColumn))
                return blankRenderer;
            TableCellRenderer renderer = model.getCellRenderer(row, modelColumn);
            // A null renderer from the model leaves the choice to JTable, which picks one by
            // column class.
            if (renderer != null)
                return renderer;
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        PropertiesTableModel model = getPropertiesModel();
        if (model != null) {
            TableCellEditor editor = model.getCellEditor(row, convertColumnIndexToModel(column));
            if (editor != null)
                return editor;
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        PropertiesTableModel model = getPropertiesModel();
        int row = rowAtPoint(e.getPoint());
        if (model != null && row >= 0) {
            // The tip depends on the row only, so every cell in a row shows the same tip.
            String tip = model.getToolTipText(row);
            if (tip != null)
                return tip;
        }
        return super.getToolTipText(e);
    }
}
