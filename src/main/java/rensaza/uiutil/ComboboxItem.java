package rensaza.uiutil;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * An entry of a combo box: a value and the text shown for it.
 *
 * @param <T> the type of the value
 */
public class ComboboxItem<T> {

    private final T value;
    private final String displayString;

    public ComboboxItem(T value, String displayString) {
        this.value = value;
        this.displayString = displayString;
    }

    public T getValue() {
        return value;
    }

    /**
     * @return the text shown for the value
     */
    public String getLabel() {
        return displayString;
    }

    /**
     * Selects the combo box's item that holds the value (compared with equals); leaves the
     * selection as it is when no item does.
     */
    public static <T> void setComboBoxItemByValue(JComboBox<ComboboxItem<T>> combo, Object value) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            ComboboxItem<T> item = combo.getItemAt(i);
            // Null items are skipped. A null value matches an item that holds null.
            if (item != null && Objects.equals(item.getValue(), value)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    @Override
    public String toString() {
        // The default combo box renderer shows this text.
        return displayString;
    }

    /**
     * Items are equal when they hold equal values.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the values are compared. The label is ignored, and the type parameter is erased, so
        // items with equal values are equal whatever their labels.
        if (!(obj instanceof ComboboxItem)) {
            return false;
        }
        return Objects.equals(value, ((ComboboxItem<?>) obj).value);
    }

    @Override
    public int hashCode() {
        // Built from the value alone, to match equals.
        return Objects.hashCode(value);
    }
}
