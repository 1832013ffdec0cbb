/*
 * Checks float text typed into a table cell. One constructor's InputVerifier rejects negatives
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

public class FloatEditor extends VerifiedNumberEditor {

   /** No max constructor. */
   public FloatEditor(final boolean allowNegitive) {
      super();

      setVerifier(new InputVerifier() {
         @Override
         public boolean verify(JComponent input) {
            boolean verified = true;
            String text = ((JTextField) input).getText();
            try {
               // Empty or non-numeric text throws here and fails. Forms such as "NaN", "Infinity"
               // or a trailing "f" parse.
               Float f = Float.valueOf(text);
               // NaN is not less than zero, so "NaN" passes this test.
               if (!allowNegitive && f < 0) verified = false;
            } catch (NumberFormatException e) {
               verified = false;
            }

            setFieldBorder(verified);
            return verified;
         }
      });
   }

   public FloatEditor(final float min, final float max) {
      super();
      setVerifier(new InputVerifier() {
         @Override
         public boolean verify(JComponent input) {
            boolean verified = true;
            String text = ((JTextField) input).getText();
            try {
               Float f = Float.valueOf(text);
               // Both bounds are inclusive: with min 0 and max 10, "10" passes and "10.5" fails.
               if (f < min || f > max) verified = false;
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
