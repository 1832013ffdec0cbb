package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * An IntegerCollectionEditor displays a JOptionPane to collect a sequence of
 * integers separated by comma characters. Any empty or otherwise invalid input
 * is ignored. The result of invoking <code>getCellEditorValue</code> is the
 * collection of integers (as a HashSet&lt;Integer&gt;)
 */
public class IntegerCollectionEditor extends ButtonEditor {
   private final JFrame parent;

   /** Current set of integers. */
   HashSet<Integer> ints;

   public IntegerCollectionEditor(JFrame parent) {
      this.parent = parent;
   }

   @Override
   public Object getCellEditorValue() {
      return ints;
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Unchecked cast; a non-HashSet value throws ClassCastException, and null is allowed.
      ints = (HashSet) value;
      return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String input = JOptionPane.showInputDialog(parent,
       "Enter numbers separated by commas, or leave blank for none:", ints != null?
       ints.toString().substring(1, ints.toString().length() - 1): null); //strip off [ ]
      // A null result means the dialog was cancelled, which keeps the old set; blank input instead
      // gives an empty set.
      if (input == null) {
         fireEditingCanceled();
         return;
      }

      String[] numbers = input.split(",");
      ints = new HashSet<>();
      for (String s : numbers) {
         try {
            int i = Integer.parseInt(s.trim());
            // Only values 1 to 99 are kept; other numbers and unparsable parts are dropped
            // silently, and duplicates merge.
            if (i > 0 && i < 100) {
               ints.add(i);
            }
         } catch (NumberFormatException x) {
         }
      }

      fireEditingStopped();
   }
}
