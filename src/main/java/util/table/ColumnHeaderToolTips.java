package util.table;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Tooltips for column headers, one per model column.
 */
public class ColumnHeaderToolTips {

    private ColumnHeaderToolTips() {
    }

    /**
     * @return a listener to add to the table header, that shows the tooltip of the column under
     * the mouse (tips are indexed by model column; a missing or null tip shows none)
     */
    public static MouseMotionListener createColumnHeaderToolTips(String[] tips, JTable table) {
        return new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                JTableHeader header = table.getTableHeader();
                int view = header.columnAtPoint(e.getPoint());
                String tip = null;
                if (view >= 0) {
                    // Tips are indexed by model column, so a tip stays with its column after the
                    // user drags columns into a new view order.
                    int model = table.convertColumnIndexToModel(view);
                    if (model >= 0 && model < tips.length) {
                        tip = tips[model];
                    }
                }
                // Setting null when the mouse is off any column or past the tips array clears the
                // tip left from the previous column.
                header.setToolTipText(tip);
            }
        };
    }
}
