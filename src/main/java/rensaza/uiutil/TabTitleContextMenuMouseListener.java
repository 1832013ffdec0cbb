/*
 * Builds a new popup menu each time the popup gesture lands on a tab title. Each item is bound to
 * the tabbed pane's close methods with the index of the tab that was clicked. A gesture outside
 * any tab shows nothing.
 */
package rensaza.uiutil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Right-click menu on the tab titles of a tabbed pane: Close, Close others and (optionally)
 * Close all.
 */
public class TabTitleContextMenuMouseListener extends MouseAdapter {

    private final SBTabbedPane tabbedPane;
    private final boolean withCloseAll;

    /**
     * @param withCloseAll whether the menu also offers to close all tabs
     */
    public TabTitleContextMenuMouseListener(SBTabbedPane tabbedPane, boolean withCloseAll) {
        this.tabbedPane = tabbedPane;
        this.withCloseAll = withCloseAll;
    }

    /**
     * Both press and release are forwarded because the platform decides which of them counts as
     * the popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showMenu(e);
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // A negative index means there is no tab under the point.
        final int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        JMenuItem close = new JMenuItem("Close");
        // The index is fixed when the menu is built, so it names the tab that was under the mouse
        // at that moment.
        close.addActionListener(evt -> tabbedPane.closeTabAt(index, false));
        menu.add(close);
        JMenuItem closeOthers = new JMenuItem("Close others");
        // With a single tab there are no others to close, so the item is shown disabled.
        closeOthers.setEnabled(tabbedPane.getTabCount() > 1);
        closeOthers.addActionListener(evt -> tabbedPane.closeAllTabs(index));
        menu.add(closeOthers);
        if (withCloseAll) {
            JMenuItem closeAll = new JMenuItem("Close all");
            closeAll.addActionListener(evt -> tabbedPane.closeAllTabs());
            menu.add(closeAll);
        }
        menu.show(tabbedPane, e.getX(), e.getY());
    }
}
