/*
 * Edits a caption string. The cell shows the shared button renderer, and the button opens a modal
 * caption dialog seeded with the current caption. OK stores the new caption and stops editing, and
 * any other close cancels the edit.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

import rensaza.chart.DialogChartCaption;

/**
 * Edits a caption value using a custom dialog
 */
public class CaptionEditor extends ButtonEditor {

	private final Frame parentFrame;
	private String caption;

	public CaptionEditor(Frame parentFrame) {
		super("<default>");
		this.parentFrame = parentFrame;
	}
	

	@Override
	public Object getCellEditorValue() {
		return caption;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The value captured here is what getCellEditorValue returns if the dialog is cancelled.
		caption = (String)value;
		return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		DialogChartCaption dialog = new DialogChartCaption(parentFrame, true, caption);
		// The dialog is placed two renderer widths to the right of the renderer when its right
		// edge fits inside the parent frame. Otherwise it is centred on the parent.
		Point p = new Point(renderer.getLocationOnScreen().x + (2 * renderer.getWidth()), renderer.getLocationOnScreen().y);
		if(p.getX() + dialog.getWidth() < parentFrame.getX() + parentFrame.getWidth()) {
    		dialog.setLocation(p);
    	}
    	else {
    		dialog.setLocationRelativeTo(parentFrame);
    	}
		dialog.setVisible(true);
		if(dialog.isOK()) {
			caption = dialog.getCaption();
	    	fireEditingStopped();
		}
		else {
			fireEditingCanceled();
		}
	}

}
