package rensaza.table;

/**
 * Adds functionality to TableCellRenderer to make the cell disabled, aka gray. TableModel must be set to ColorableDisableModel to support.
 * 
 *
 */
public interface AbledRenderer {
	/**
	 * Passing false draws the cell as disabled (gray).
	 */
	public void setEnabled(boolean b);
}
