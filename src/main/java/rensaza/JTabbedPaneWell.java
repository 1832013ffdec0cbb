/*
 * Holds one JPanelWell per tab and keeps the tabs ordered by well name, then by well code. Closing
 * a tab runs an optional pre-remove hook and then detaches the panel from its well and from each
 * of that well's interpretations before removing it. removeWell finds a tab by well ID and
 * force-closes it.
 */
package rensaza;

import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import rensaza.uiutil.SBTabbedPane;

import model3.Well;
import model3.WellInterp;

public class JTabbedPaneWell extends SBTabbedPane {

    /**
     * Optional callback given the panel before teardown starts; null means no hook runs.
     */
    private Consumer<JPanelWell> preRemoveHook = null;

    public void setPreRemoveHook(Consumer<JPanelWell> preRemoveHook) {
        this.preRemoveHook = preRemoveHook;
    }

    void insertTab(JPanelWell wellPanel, boolean isLogging) {
        // The linear scan stops at the first tab whose well sorts after the new one, so a well
        // with equal name and code goes after the existing tab. With tabs "A" and "C", inserting
        // "B" gives index 1.
        int index = 0;
        for (int i = 0; i < this.getComponentCount(); i++) {
            JPanelWell comp = this.getComponentAt(i);
            if (wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) < 0
                    || wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) == 0
                    && wellPanel.getWell().getWellCode().compareTo(comp.getWell().getWellCode()) < 0) {
                break;
            }
            index++;
        }

        // The HTML tooltip puts the well name and its code in brackets on two lines.
        String tabTooltip = "<html>" + wellPanel.getWell().getWellName() + "<br>"
                + "(" + wellPanel.getWell().getWellCode() + ")" + "</html>";
        this.insertTab(wellPanel.getTabTitle(), null, wellPanel, tabTooltip, index);
        this.setSelectedComponent(wellPanel);

        wellPanel.tableModelOcc.setLogging(isLogging, wellPanel.getOccTable());

    }

    @Override
    public boolean closeTabAt(int index, boolean force) {
        JPanelWell wellPanel;
        Iterator<WellInterp> interpIterator;

        // The last tab cannot be closed unless force is set, so a forced close can leave the pane
        // empty.
        if (this.getTabCount() == 1 && !force) {
            JOptionPane.showMessageDialog(null, "Cannot remove - there is only one well tab.", "Close Well", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (this.preRemoveHook != null) {
            wellPanel = this.getComponentAt(index);
            this.preRemoveHook.accept(wellPanel);
        }

        // The panel is looked up again after the hook, and the removal works from this lookup.
        wellPanel = this.getComponentAt(index);
        wellPanel.removeChart();
        wellPanel.closeOverlayServer();
        wellPanel.well.deleteObserver(wellPanel);

        interpIterator = wellPanel.well.getInterpIterator();
        // Both the panel and its interpretations subpanel are removed as observers of every
        // interpretation of the well, so neither gets updates after closing.
        while (interpIterator.hasNext()) {
            WellInterp interp = interpIterator.next();
            interp.deleteObserver(wellPanel);
            interp.deleteObserver(wellPanel.jPanelInterpretations);
        }

        wellPanel.terminate();

        this.remove(wellPanel);

        return true;
    }

    public boolean removeWell(Well well) {
        int indexOfWell = -1;
        JPanelWell wellPanel;

        // Matches by well ID with ==, takes the first matching tab and closes it with force, so
        // even the only tab is removed. Returns false when no tab matches.
        for (int i = 0; i < this.getTabCount(); i++) {
            wellPanel = this.getComponentAt(i);
            if (wellPanel.getWell().getWellID() == well.getWellID()) {
                indexOfWell = i;
                break;
            }
        }

        if (indexOfWell > -1) {
            this.closeTabAt(indexOfWell, true);
            return true;
        }

        return false;
    }

    @Override
    public JPanelWell getComponentAt(int index) {
        // The cast expects every tab component to be a JPanelWell, as insertTab adds.
        return (JPanelWell) super.getComponentAt(index);
    }
}
