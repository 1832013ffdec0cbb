/*
 * Draws a composite standard event builder as its description text. On the right it adds an
 * include checkbox for events inherited from a parent and a greyed label showing the matching
 * parent event's CSU. The superclass label sits inside a separate panel, and that panel is what
 * tables and CmpStdEventEditor display.
 */
package rensaza.model2.event;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.table.TableCellUtils;

import model3.CompositeStandardEvent;

public class CmpStdEventRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column) {
		JLabel oLabel = getSuperLabel(table, value, isSelected, hasFocus, row, column);
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

		oLabel.setBorder(TableCellUtils.getEmptyBorder());
		oLabel.setOpaque(false);

		// The text is narrowed so the checkbox still fits. For example, a 200-pixel column with a
		// 20-pixel checkbox gives 179.
		Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - button.getPreferredSize().width - 1, 100);
		oLabel.setPreferredSize(d);

		panel.removeAll();
		panel.add(oLabel);
		// Values that are not builders render as empty text.
		String stringValue = "";

		if (value instanceof CompositeStandardEvent.Builder) {
			var event = ((CompositeStandardEvent.Builder) value);
			stringValue = event.getEvent().toString(event.getType(), false, false, false);
			if (event.inheritedFromParent) {
				panel.add(Box.createHorizontalGlue());
				panel.add(button);
				// Checked means included, so an excluded inherited event shows unchecked.
				button.setSelected(!event.excluded);
			}

			if (event.matchingParentEvent != null) {
				overrideLabel.setText("(" + event.matchingParentEvent.getCSU() + ") ");
				panel.add(Box.createHorizontalGlue());
				panel.add(overrideLabel);
			}
		}

		oLabel.setText(stringValue);

		return panel;
	}

	JLabel getSuperLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	/**
	 * Exposed so the editor can listen for clicks and read the checked state.
	 */
	JCheckBox getButton() {return button;}

	private final JPanel panel = new JPanel();

	private final JCheckBox button;

	private final JLabel overrideLabel;

	public CmpStdEventRenderer() {
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		button = new JCheckBox();
		button.setToolTipText("Include inherited event");
		overrideLabel = new JLabel();
		overrideLabel.setEnabled(false);
	}
}
