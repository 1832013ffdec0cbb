/*
 * Accepts a value when NumberFormat.parse can read a number from the start of its toString text.
 * Because parse does not need to consume the whole string, text such as "12abc" also passes. The
 * no-argument constructor uses the default locale's format.
 */
package rensaza.table;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class ObjectValidatorIsNumber implements IObjectValidator {

    private final NumberFormat numberFormat;

    public ObjectValidatorIsNumber(NumberFormat nf) {
        this.numberFormat = nf;
    }

    public ObjectValidatorIsNumber() {
        this.numberFormat = DecimalFormat.getInstance();
    }

    @Override
    public boolean isValid(Object o) {
        try {
            numberFormat.parse(o.toString());
            return true;
        } catch (ParseException ex) {
            return false;
        }
    }

    @Override
    public String getErrorMessage() {
        return "Value is not a number.";
    }
}
