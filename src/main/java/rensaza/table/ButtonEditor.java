/*
 * Base for button-driven cell editors. It creates a ButtonRenderer and registers itself as the
 * listener of both the main button and the clear button. A subclass's actionPerformed therefore
 * receives events from both buttons.
 */
package rensaza.table;

import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Subclasses should add the ActionListener for editing etc.
 * 
 *
 */
@SuppressWarnings("serial")
public abstract class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	public final ButtonRenderer renderer;
	
	public ButtonEditor() {
		this(null);
	}
	
	public ButtonEditor(String nullText) {
		renderer = new ButtonRenderer(nullText);
		init();
	}
	
	private void init() {
		renderer.getButton().addActionListener(this);
		renderer.getClearButton().addActionListener(this);
	}

}
