package rensaza.controls;

import javax.swing.JRadioButton;

/**
 * A radio button standing for one constant of an enum.
 *
 * @param <E> the enum
 */
public class EnumRadioButton<E extends Enum<E>> extends JRadioButton {

    /**
     * Fixed at construction; the button starts with no text.
     */
    private final E value;

    public EnumRadioButton(E value) {
        super();
        this.value = value;
    }

    public E getValue() {
        return value;
    }
}
