/*
 * Cell editor that can be told whether clearing to null is allowed.
 */
package rensaza.table;

import javax.swing.table.TableCellEditor;

public interface AllowNullEditor extends TableCellEditor {
	
	public void allowNullValue(boolean b);

}
