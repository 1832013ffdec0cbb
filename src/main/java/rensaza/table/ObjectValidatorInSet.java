package rensaza.table;

import java.util.Set;

/**
 *
 * Checks whether entered text (or the selected enum value) for a cell is one of the familiar valid values
 */
public class ObjectValidatorInSet implements IObjectValidator {

    /**
     * Raw Set: membership uses the elements' own equals.
     */
    private final Set itemSet;
    private String message = "Not an expected value.";
    private final boolean isLowerCase;

    public ObjectValidatorInSet(Set itemSet, boolean convertToLowerCase) {
        this.itemSet = itemSet;
        this.isLowerCase = convertToLowerCase;
    }

    @Override
    public boolean isValid(Object o) {
        //change to lowercase, if it is a string
        boolean valid = itemSet.contains(o);
        // The lower-case retry happens only for strings and only after an exact match fails. The
        // set must therefore hold lower-case entries for this to help.
        if ( (!valid) && (o instanceof String) && isLowerCase) {
            valid = itemSet.contains(((String) o).toLowerCase());
        }
        return valid;
    }

    @Override
    public String getErrorMessage() {
        return this.message;
    }

    public void setErrorMessage(String errMsg) {
        this.message = errMsg;
    }
}
