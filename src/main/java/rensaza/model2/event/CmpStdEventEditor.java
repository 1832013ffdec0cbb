/*
 * Edits a composite standard event cell by showing the renderer's own panel. A click on its
 * checkbox ends editing at once, and the checkbox state becomes the cell value.
 */
package rensaza.model2.event;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CmpStdEventEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	public CmpStdEventEditor() {
		init();
	}

	private void init() {
		renderer.getButton().addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
												 boolean isSelected,
												 int row, int column) {
		// isSelected is passed as hasFocus as well.
		return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
	}

	public Object getCellEditorValue() {
		// Returns a Boolean that is true when the event should be included.
		return renderer.getButton().isSelected();
	}

	public final CmpStdEventRenderer renderer = new CmpStdEventRenderer();
}
