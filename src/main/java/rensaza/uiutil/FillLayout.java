/*
 * Sizes a container to fit its largest child plus its insets, and gives every child the same
 * bounds: the whole area inside the insets. Nothing is stored per child, so each call reads the
 * container's current children afresh.
 */
package rensaza.uiutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays every child over the whole of its container, one on top of the other.
 */
public class FillLayout implements LayoutManager {

    /**
     * Nothing needs recording here, because every sizing and layout method reads
     * parent.getComponents() directly.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Width and height are maximised separately, so children of 100x20 and 80x40 with insets
        // of 5 all round give 110x50.
        Dimension size = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            size.width = Math.max(size.width, d.width);
            size.height = Math.max(size.height, d.height);
        }
        Insets insets = parent.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // This is the same sum as the preferred size, taken over minimum sizes; a container with
        // no children gets just its insets.
        Dimension size = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension d = c.getMinimumSize();
            size.width = Math.max(size.width, d.width);
            size.height = Math.max(size.height, d.height);
        }
        Insets insets = parent.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        // No child's own size is consulted here, so each child is stretched or squeezed to this
        // one rectangle.
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component c : parent.getComponents()) {
            c.setBounds(insets.left, insets.top, width, height);
        }
    }
}
