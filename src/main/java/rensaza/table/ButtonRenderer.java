/*
 * Renders a cell as a reused panel that holds a text label, a "..." button and, when clearing is
 * allowed and a value is present, a clear button. The label comes from the default renderer, and
 * its text is then rewritten according to the value's type. ButtonEditor attaches listeners to the
 * same two buttons through getButton and getClearButton.
 */
package rensaza.table;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import jsbchart.correlation.Correlation;

import com.stratadata.model3.taxon.Category;
import model3.WellEvent;

@SuppressWarnings("serial")
public class ButtonRenderer extends DefaultTableCellRenderer {
	
	
	private final JPanel panel;
	private final JButton button;
	private String nullString;
	private final JButton clearButton;

	private boolean canClear = false;
	
	/**
	 * Construct button renderer with default null text.
	 */
	public ButtonRenderer() {
		this(null);
	}

	/**
	 * Construct button renderer with customized null text.
	 * 
	 * @param nullString
	 */
	public ButtonRenderer(String nullString) {
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		button = new JButton("...");
		clearButton =  new JButton(TableCellUtils.getIcon("closeTab.png"));
		
		TableCellUtils.setButtonDimensions(button, clearButton);

		this.nullString = nullString;
	}
	
	JLabel getSuperLabel(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	/**
	 * The null text is chosen in this order: the explicit nullString, then "" when clearing is
	 * allowed, then "all".
	 */
	private String getNullText() {
		if(nullString != null) {
			return nullString;
		}
		if(canClear) {
			return "";
		}
		return "all";
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call sets the label's colours for selection and focus. Its text is overwritten
		// below in every branch.
		JLabel oLabel = getSuperLabel(table, value, isSelected, hasFocus, row, column);
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

		if(value == null) {
			oLabel.setText(getNullText());
		}
		else if(value instanceof Collection ) {
			String s = "";
			for(Object o : (Collection<?>)value) {
				if(!s.isEmpty()) {
					s += ", ";
				}
				if(o instanceof Discipline) {
					s += ((Discipline)o).getAbr(false);
				}
				else if(o instanceof EventType) {
					s += WellEvent.getType((EventType)o);
				}
				else {
					s += (o == null ? "none" : o.toString());
				}
			}
			oLabel.setText(s);
		}
		else if(value.getClass() == Category[].class) {
			//FUTURE Also abbreviate in popup
			String s = "";
			// This branch matches only an exact Category[] class. It joins the mnemonics with ",
			// ".
			Category[] cats = (Category[])value;
			for(Category cat : cats) {
				if(!s.isEmpty()) {
					s += ", ";
				}
				s += cat.getMnem();
			}
			oLabel.setText(s);
		}
		else if(value instanceof Correlation) {
			oLabel.setText(((Correlation)value).toDatumString());
		}
		else {
			oLabel.setText(value.toString());
		}
		oLabel.setBorder(new CompoundBorder(new LineBorder(oLabel.getBackground()), TableCellUtils.getEmptyBorder()));
		
		// Need to make sure the size doesn't grow too much because that can screw with table cell height for word wrap fields
		Dimension d = new Dimension(table.getColumnModel().getColumn(column).getWidth() - (button.getPreferredSize().width * (canClear ? 2 : 1)) - 1, 100);
		
		// The width is the column width less one button width (two when clearing is allowed) less
		// 1. For example, a 200 px column with 30 px buttons and clearing allowed gives 139.
		oLabel.setPreferredSize(d);
		
		// The same panel is shared by every cell, so it is emptied and rebuilt on each call.
		panel.removeAll();
		panel.add(oLabel);
		panel.add(Box.createHorizontalGlue());
		panel.add(button);
		// The clear button appears only when clearing is allowed and the value is non-null.
		if(canClear && value != null) {
			panel.add(clearButton);
		}
		
		return panel;
	}

	
	public void canClear(boolean b) {
		canClear = b;
	}
	
	public boolean canClear() {
		return canClear;
	}
	
	JButton getButton() {
		return button;
	}
	
	JButton getClearButton() {
		return clearButton;
	}
	
	JPanel getPanel() {
		return panel;
	}
	
}
