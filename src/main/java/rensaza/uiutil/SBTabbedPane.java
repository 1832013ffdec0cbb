package rensaza.uiutil;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane that has useful methods for organising tabs.
 */
public abstract class SBTabbedPane extends JTabbedPane {
	
	public void addCloseAndCloseOtherContextMenu() {
		addMouseListener(new TabTitleContextMenuMouseListener(this, false));	
	}
	
	public void addCloseContextMenus() {
		addMouseListener(new TabTitleContextMenuMouseListener(this, true));		
	}
	
	/**
	 * Returns false when the tab was not closed; closeAllTabs stops at the first false.
	 */
	public abstract boolean closeTabAt(int selectedIndex, boolean force);
		
	public void closeAllTabs() {
		closeAllTabs(-1);
	}
	
	/**
	 * Closes all tabs (with the exception of the one at the specified index if provided)	
	 * @param excludedIndex 
	 */
	public void closeAllTabs(int excludedIndex) {
		int minTabCount = 0;
		
		Component excludedTab = null;	
		if (excludedIndex >= 0) {
			// The tab is kept by component identity, not index, because indices change as tabs
			// close.
			excludedTab = this.getComponentAt(excludedIndex); 		
			minTabCount = 1;
		}		
		
		while (getTabCount() > minTabCount) {		
			// Always closes the last tab, or the one before it if the last is the kept tab, so
			// indices never shift under the excluded tab.
			boolean lastTabShouldStayOpen = getComponentAt(getTabCount() - 1) == excludedTab;
			if (!closeTabAt(getTabCount() - (lastTabShouldStayOpen ? 2 : 1), true)) {
				return;
			}
		}
	}	
}
