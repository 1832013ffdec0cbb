package rensaza;

import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import rensaza.uiutil.SBTabbedPane;

import model3.Well;
import model3.WellInterp;

import org.apache.commons.lang3.StringUtils;

/**
 * Tabbed pane holding one JPanelWell tab per well
 */
public class JTabbedPaneWell extends SBTabbedPane {

  private Consumer<JPanelWell> preRemoveHook = null;

  /**
   * add this to register a function to call before closing a tab
   * 
   * @param preRemoveHook function called with the panel about to be closed
   */
  public void setPreRemoveHook(Consumer<JPanelWell> preRemoveHook) {
    this.preRemoveHook = preRemoveHook;
  }


  void insertTab(JPanelWell wellPanel, boolean isLogging) {
    int index = 0;
    // Tabs stay ordered by well name, then by well code, and the new tab goes before the first tab
    // that sorts after it; equal name and code goes after existing tabs.
    for (int i = 0; i < getComponentCount(); i++) {
      JPanelWell comp = (JPanelWell) getComponentAt(i);
      if (wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) < 0) {
        break;
      }
      if (wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) == 0
          &&
          wellPanel.getWell().getWellCode().compareTo(comp.getWell().getWellCode()) < 0) {
        break;
      }
      index++;
    }
    // tab tooltip related
    String tabTooltip =
        "<html>" + wellPanel.getWell().getWellName() +
            (!StringUtils.isBlank(wellPanel.getWell().getHeader().getWellAltName()) ?
                "<br>" + wellPanel.getWell().getHeader().getWellAltName() : "") +
            "<br>" + "(" + wellPanel.getWell().getWellCode() + ")" + "</html>";
    // The tooltip shows the well name, the alternate name only when it is not blank, and the well
    // code in brackets.
    insertTab(wellPanel.getTabTitle(), null, wellPanel, tabTooltip, index);
    setSelectedComponent(wellPanel);

    // Logging is set after the tab is inserted and selected.
    wellPanel.tableModelOcc.setLogging(isLogging, wellPanel.getOccTable());
  }


  @Override
  public boolean closeTabAt(int index, boolean force) {
    // The last tab can only be closed with force; without it the user is warned and nothing is
    // removed.
    if ((this.getTabCount() == 1) && (force == false)) {
      // Inform user not allowed to remove the last remaining well tab..
      JOptionPane.showMessageDialog(null, "Cannot remove - there is only one well tab.",
          "Close Well", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    // The hook runs before any teardown so it still sees a fully working panel.
    if (preRemoveHook != null) {
      JPanelWell panel = getComponentAt(index);
      preRemoveHook.accept(panel);
    }

    // close any pressure chart
    JPanelWell wellPanel = getComponentAt(index);
    wellPanel.removeChart();
    // close overlay server
    wellPanel.closeOverlayServer();
    // delete self as observers from well and interps
    wellPanel.well.deleteObserver(wellPanel);
    Iterator<WellInterp> interpIterator = wellPanel.well.getInterpIterator();
    while (interpIterator.hasNext()) {
      WellInterp interp = interpIterator.next();
      interp.deleteObserver(wellPanel);
      interp.deleteObserver(wellPanel.jPanelInterpretations);
    }
    wellPanel.terminate();

    // do the removal
    remove(wellPanel);
    return true;
  }

  /**
   * remove the tab of a well with the same ID if it is found
   *
   * @param well the well to remove
   * @return true if found and removed
   */
  public boolean removeWell(Well well) {
    int indexOfWell = -1;
    for (int i = 0; i < this.getTabCount(); i++) {
      // loop through all well panels, looking for the well in JPanelWell
      JPanelWell wellPanel = (JPanelWell) this.getComponentAt(i);
      // Wells are matched by ID; only the first tab with that ID is removed.
      if (wellPanel.getWell().getWellID() == well.getWellID()) {
        indexOfWell = i;
        break;
      }
    }
    if (indexOfWell > -1) {
      closeTabAt(indexOfWell, true);
      return true;
    }
    return false;
  }

  @Override
  public JPanelWell getComponentAt(int index) {
    return (JPanelWell) super.getComponentAt(index);
  }

}
