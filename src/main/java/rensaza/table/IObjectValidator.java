/*
 * Checks a value and gives the message for a failed check.
 */
package rensaza.table;

/** An object-validator. */
public interface IObjectValidator {
   public boolean isValid(Object value);
   public String getErrorMessage();
}
