package util;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * A toggle button that shows or hides a set of option components.
 */
public class SbugsOptionToggle extends JToggleButton {

    private JComponent[] components = new JComponent[0];

    public SbugsOptionToggle() {
        addActionListener(e -> showComponents(isSelected()));
    }

    /**
     * Sets the components the button shows and hides.
     *
     * @param selected whether they start shown (the button selected)
     */
    public void addComponents(boolean selected, JComponent[] components) {
        // The array is kept as passed, so later changes to its elements change what the button
        // toggles.
        this.components = components;
        setSelected(selected);
        // setSelected does not fire the action listener, so the components are shown or hidden
        // here directly.
        showComponents(selected);
    }

    private void showComponents(boolean show) {
        for (JComponent c : components) {
            c.setVisible(show);
        }
        if (getParent() != null) {
            // Revalidating lets the layout give or reclaim space for the components.
            getParent().revalidate();
        }
    }
}
