package util.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable whose cell edits are committed when the table loses focus, so a value typed in a cell
 * is kept when the user clicks a button straight after.
 */
public class SbugsTable extends JTable {

    public SbugsTable() {
        super();
        init();
    }

    public SbugsTable(TableModel model) {
        super(model);
        init();
    }

    private void init() {
        // Without this client property an open cell edit is not committed when focus moves away,
        // and the typed value is lost.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setSurrendersFocusOnKeystroke(true);
    }
}
