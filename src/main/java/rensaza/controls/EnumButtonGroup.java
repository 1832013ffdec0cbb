package rensaza.controls;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * The radio buttons for the constants of an enum, of which one is selected.
 *
 * @param <E> the enum
 */
public class EnumButtonGroup<E extends Enum<E>> extends ButtonGroup {

    private final List<EnumRadioButton<E>> enumButtons = new ArrayList<>();

    @SafeVarargs
    public EnumButtonGroup(EnumRadioButton<E>... buttons) {
        super();
        for (EnumRadioButton<E> button : buttons) {
            add(button);
            enumButtons.add(button);
        }
    }

    /**
     * Selects the button of the value; none when no button stands for it.
     */
    public void setSelection(E value) {
        for (EnumRadioButton<E> button : enumButtons) {
            // Enum constants are singletons, so == suffices; a null value matches only a button
            // built with null.
            if (button.getValue() == value) {
                button.setSelected(true);
                return;
            }
        }
        // Reached only when no button matched, so the earlier selection is dropped rather than
        // kept.
        clearSelection();
    }

    /**
     * @return the value of the selected button, or null when none is selected
     */
    public E getSelectedValue() {
        // The group keeps at most one button selected, so the first hit is the only one.
        for (EnumRadioButton<E> button : enumButtons) {
            if (button.isSelected()) {
                return button.getValue();
            }
        }
        return null;
    }
}
