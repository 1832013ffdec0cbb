package rensaza.uiutil;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box offering the constants of an enum.
 *
 * @param <E> the enum
 */
public class EnumCombo<E extends Enum<E>> extends JComboBox<E> {

    public EnumCombo() {
        super();
    }

    /**
     * Fills the combo box with the enum's constants, in declaration order.
     */
    public void init(Class<E> enumClass) {
        // Replaces any earlier model; the first constant is selected, or nothing for an enum
        // without constants.
        setModel(new DefaultComboBoxModel<>(enumClass.getEnumConstants()));
    }
}
