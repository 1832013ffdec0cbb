/*
 * Checks integer text typed into a table cell. One constructor's InputVerifier rejects negatives
 * unless they are allowed. The other requires the value to lie within an inclusive min to max
 * range. Each check redraws the field border red on failure, or in the field's own background on
 * success.
 */
package rensaza.table;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class IntegerEditor extends VerifiedNumberEditor {

   /** No max constructor. */
   public IntegerEditor(final boolean allowNegitive) {
      super();

      setVerifier(new InputVerifier() {
         @Override
         public boolean verify(JComponent input) {
            boolean verified = true;
            String text = ((JTextField) input).getText();
            try {
               // Empty text, spaces, decimals such as "1.5", or numbers beyond the int range throw
               // and fail. A leading sign is accepted.
               Integer i = Integer.valueOf(text);
               if (!allowNegitive && i < 0) verified = false;
            } catch (NumberFormatException e) {
               verified = false;
            }

            setFieldBorder(verified);
            return verified;
         }
      });
   }

   public IntegerEditor(final int min, final int max) {
      super();
      setVerifier(new InputVerifier() {
         @Override
         public boolean verify(JComponent input) {
            boolean verified = true;
            String text = ((JTextField) input).getText();
            try {
               Integer i = Integer.valueOf(text);
               // Both bounds are inclusive: with min 1 and max 99, "1" and "99" pass while "0" and
               // "100" fail.
               if (i < min || i > max) verified = false;
            } catch (NumberFormatException e) {
               verified = false;
            }

            setFieldBorder(verified);
            return verified;
         }
      });
   }

   // ==========================================================================

   private void setFieldBorder(boolean verified) {
      JTextField field = (JTextField) editorComponent;
      // The outline takes the background colour when the value is valid, so it is invisible while
      // the border size stays the same.
      field.setBorder(new CompoundBorder(
       new LineBorder((verified ? field.getBackground() : Color.RED)),
       TableCellUtils.getEmptyBorder()));
   }
}
