package rensaza.table;

import com.stratadata.model3.user.Userdef;

import java.awt.Component;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JTable;

/**
 * Shows a set of analysts as their abbreviations, with "<all>" when the set is null or empty.
 */
public class AnalystRenderer extends ButtonRenderer {
	
	/**
	 * Null text not meaningful. Will define as '<all>' for convenience
	 */
	public AnalystRenderer() {
		super("<all>");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if(value != null && value instanceof Collection<?> ) {
			// A set drops duplicate abbreviations; its iteration order decides the displayed
			// order.
			HashSet<String> analysts = new HashSet<String>();
			for(Object o : (Collection<?>)value) {
				if(o instanceof Userdef) {
					analysts.add(((Userdef)o).getAbr());
				}
				else {
					analysts.add(o.toString());	//as string
				}
			}
			// An empty set becomes null so the superclass shows "<all>" instead of blank text.
			if(analysts.isEmpty()) {
				analysts = null;
			}
			value = analysts;	//set as new value to send to super
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	}

}
