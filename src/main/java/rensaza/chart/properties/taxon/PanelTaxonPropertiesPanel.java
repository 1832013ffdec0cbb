/*
 * Provides a Swing editor for a taxon panel group: a toolbar, a list of its inner panels, and tabs
 * with an outer-properties table and, while an inner panel is selected, an inner-properties table.
 * The caller binds it with setModelTemplate, which edits a PanelTemplate, or with setPanel, which
 * edits a PanelTaxonGroup directly. Both install the outer table model first. Selection in the
 * inner panel list drives the inner tab through panelTaxonModel. Toolbar and popup actions add,
 * move, delete or paste inner panels. On a template they pass a write-permission check, notify the
 * chart frame's tree and refresh the save and restore buttons; on a direct panel they rewrite its
 * properties and rebuild the list. The class is registered as a listener on the current template,
 * so template events rebuild the list while keeping its selection.
 */
package rensaza.chart.properties.taxon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jsbchart.block.ChartBlockBase;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelTaxonType;
import jsbchart.panel.PanelType;

import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.uiutil.icon.IconFactory;

import model3.SBRestrictable;
import model3.SBdb;

import util.InvalidFieldException;
import util.SBPermissionException;

/*
 * Properties panel for a taxon panel group.
 * Includes toolbar, list of inner panels, plus a tabbed pane
 *   containing a table showing the properties for the outer panel,
 *   and a table showing the properties for the selected inner panel.
 */
public class PanelTaxonPropertiesPanel extends JPanel implements PanelTemplate.Listener {

	private static final Logger LOGGER = Logger.getLogger(PanelTaxonPropertiesPanel.class.getName());

	/**
	 * Resource folder passed to IconFactory for the icons of the add-inner-panel menu items.
	 */
	static final String PANEL_ICON_ROOT = "/icon/panel/";

	/**
	 * Non-null while a template is bound; setTemplate moves this object's listener registration
	 * from the old template to the new one.
	 */
	private PanelTemplate templ;                   //templ currently being viewed
	/**
	 * Set only through setPanel; getPanelProperties consults it only when templ is null.
	 */
	private PanelTaxonGroup panel;
	/**
	 * Lists the inner panels and reports selection changes back to this class; it is cast to
	 * Component for the scroll pane, popup and repaint, so the implementation must be a Swing
	 * component.
	 */
	private final PanelTaxonGroupDisplay groupDisplay = new JTreePTG(this);
	/**
	 * Supplied by setModelTemplate or setPanel and must be set before any toolbar action or
	 * selection change, since those read the template or panel from it.
	 */
	private PanelPropertiesTableModel panelPropModel;     //for JTablePTG(model)
	/**
	 * Created in initTabbedPane; holds the properties of whichever inner panel is selected in
	 * groupDisplay.
	 */
	private PanelTaxonPropertiesTableModel panelTaxonModel;  //for JTablePanelTaxon(model)

	// Components
	private final PropertiesTable jTablePTG;
	/**
	 * Lives inside jScrollPanePanelTaxonTab, which is only present in the tabbed pane while an
	 * inner panel is selected.
	 */
	private final PropertiesTable jTablePanelTaxon;

	/**
	 * Save and restore stay hidden until firePanelTaxonSaveButtonChange sees a taxon template in
	 * editing state.
	 */
	private JButton jButtonPTGSave;
	private JButton jButtonPTGRestore;
	private final JTabbedPane tabbedPanePTG = new JTabbedPane();
	/**
	 * Its presence in tabbedPanePTG is tested with indexOfComponent, where -1 means the inner tab
	 * is not currently shown.
	 */
	private JScrollPane jScrollPanePanelTaxonTab;
	private final JPopupMenu jPopupMenuPanelTaxonOcc = new JPopupMenu();
	private final JMenuItem jMenuItemCopyInnerPanel = new JMenuItem("Copy inner panel");
	private final JMenuItem jMenuItemPasteInnerPanel = new JMenuItem("Paste inner panel");

	private final SBdb sbdb;
	Component parentComponent;;              // chart frame

	/**
	 * Inner panel remembered by the copy menu item and consumed by pasteOcc through
	 * addTaxonPanelCopy.
	 */
	private PanelTaxonOcc copiedOcc;

	/**
	 * Creates new PanelTaxonPropertiesPanel
	 */
	public PanelTaxonPropertiesPanel(Component parent, SBdb sbdb) {
		this.sbdb = sbdb;
        this.parentComponent = parent;
		// Both tables must exist before initComponents, because initTabbedPane wraps them in
		// scroll panes and sets the inner table's model.
		jTablePTG = new PropertiesTable();
		jTablePanelTaxon = new PropertiesTable();
		initComponents();

	}

	private void initComponents() {
		// Stacks toolbar, inner panel list and tabbed pane vertically, separated by fixed struts.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(4));

		// toolbar
		JToolBar toolbar = initToolBar();
		add(toolbar);
		add(Box.createVerticalStrut(6));

		// outer panel list
		initOuterPanelDisplayListeners();
		JScrollPane listPane = new JScrollPane((Component)groupDisplay);
		// BoxLayout on the Y axis aligns children by alignmentX, so the toolbar, list and tabs all
		// use left alignment to line up.
		listPane.setAlignmentX(Component.LEFT_ALIGNMENT); //LEFT_ALIGNMENT = 0
		add(listPane);
		add(Box.createVerticalStrut(6));

		//properties tabbed pane
		initTabbedPane();
		add(tabbedPanePTG);
		setPreferredSize(new Dimension(452, 150));

		// The copy and paste items share copiedOcc; they are shown or hidden per popup in
		// doPTGPopup.
		jMenuItemCopyInnerPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				copyOcc();
			}
		});
		jPopupMenuPanelTaxonOcc.add(jMenuItemCopyInnerPanel);

		jMenuItemPasteInnerPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				pasteOcc();
			}
		});
		jPopupMenuPanelTaxonOcc.add(jMenuItemPasteInnerPanel);
	}

	private JToolBar initToolBar() {
		JToolBar jToolbarPTG = new JToolBar();
		jToolbarPTG.setFloatable(false);
		jToolbarPTG.setBackground(PropertiesTable.TITLE_COLOUR);

		//popup for 'new' button
		final JPopupMenu popup = new JPopupMenu();
		JMenuItem jMenuItemAddPanelTaxon = new JMenuItem("<html><strong>Add taxon inner panel</strong></html>");
		// The height is taken from the bold HTML item before its icon is set. All three items then
		// get that height but keep their own widths, so the rows are equal in height.
		Dimension preferredSize = jMenuItemAddPanelTaxon.getPreferredSize();
		jMenuItemAddPanelTaxon.setIcon(IconFactory.getIcon(PANEL_ICON_ROOT, "pt_taxon.png"));
		jMenuItemAddPanelTaxon.setPreferredSize(new Dimension(jMenuItemAddPanelTaxon.getPreferredSize().width,
			preferredSize.height));
		jMenuItemAddPanelTaxon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addTaxonPanel(PanelTaxonType.TAXON);
			}
		});
		JMenuItem jMenuItemAddPanelSamples = new JMenuItem("Add analyses inner panel",
			IconFactory.getIcon(PANEL_ICON_ROOT, "pt_samples.png"));
		jMenuItemAddPanelSamples.setPreferredSize(new Dimension(jMenuItemAddPanelSamples.getPreferredSize().width,
			preferredSize.height));
		jMenuItemAddPanelSamples.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addTaxonPanel(PanelTaxonType.SAMPLES);
			}
		});
		JMenuItem jMenuItemAddPanelDendrogram = new JMenuItem("Add clustering inner panel",
			IconFactory.getIcon(PANEL_ICON_ROOT, "pt_dendro.png"));
		jMenuItemAddPanelDendrogram.setPreferredSize(new Dimension(jMenuItemAddPanelDendrogram.getPreferredSize().width,
			preferredSize.height));
		jMenuItemAddPanelDendrogram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addTaxonPanel(PanelTaxonType.DENDRO);
			}
		});

		popup.add(jMenuItemAddPanelTaxon);
		popup.add(jMenuItemAddPanelSamples);
		popup.add(jMenuItemAddPanelDendrogram);

		// A toggle button is used so the popup opens on selection; the popup listener below clears
		// the selection on close, so the next click opens it again.
		JToggleButton addButton = new JToggleButton(IconFactory.getIcon("addTaxonPanel.png"));
		addButton.setRolloverIcon(IconFactory.getIcon("addTaxonPanelRollover.png"));
		addButton.setSelectedIcon(IconFactory.getIcon("addTaxonPanelRollover.png"));
		addButton.setToolTipText("Add new inner panel");
		addButton.setFocusable(false);
		addButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The x offset is the button's x minus the popup's preferred width; for a
					// button at x 0 and a popup 180 wide, the popup is shown at x -180.
					popup.show(addButton, addButton.getX() - (int)(popup.getPreferredSize().getWidth()),
						addButton.getY());
				}
			}
		});
		popup.addPopupMenuListener(new PopupMenuListener () {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e){}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
				// Deselecting on every close or cancel keeps the toggle state in step with the
				// popup's visibility.
				addButton.setSelected(false);
			}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e){
				addButton.setSelected(false);
			}
		});
		UIManager.put("PopupMenu.consureEventOnClose", Boolean.TRUE);
		jToolbarPTG.add(addButton);

		JButton leftButton = new JButton(IconFactory.getIcon("moveTaxonPanelL"));
		leftButton.setToolTipText("Move selected inner panel left");
		// true moves the selected inner panel left and false moves it right; all three buttons act
		// on the list's current selection.
		leftButton.addActionListener(evt -> moveTaxonPanel(true));
		JButton rightButton = new JButton(IconFactory.getIcon("moveTaxonPanelR"));
		rightButton.setToolTipText("Move selected inner panel right");
		rightButton.addActionListener(evt -> moveTaxonPanel(false));
		JButton deleteButton = new JButton(IconFactory.getIcon("deleteTaxonPanel"));
		deleteButton.setToolTipText("Remove selected inner panel");
		deleteButton.addActionListener(evt -> deleteTaxonPanel());
		for (JButton button : new JButton[] { leftButton, rightButton, deleteButton }) {
			button.setOpaque(false);
			button.setFocusable(false);
			jToolbarPTG.add(button);
		}

		jButtonPTGSave = new JButton(IconFactory.getIcon("save24.png"));
		jButtonPTGSave.setBackground(jToolbarPTG.getBackground());
		jButtonPTGSave.setRolloverIcon(IconFactory.getIcon("save24rollover.png"));
		jButtonPTGSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saving applies only to a template in editing state. A FrameChart parent may veto
				// through checkPanelSave; the template is then written with update and committed,
				// and the tree node and button visibility are refreshed.
				try {
					PanelTemplate templ = panelPropModel.getPanelTemplate();
					if(!templ.isEditing()) { //should never happen
						assert(false);
						return;
					}
					if(parentComponent instanceof FrameChart) {
						if(!((FrameChart)parentComponent).checkPanelSave(templ)) {
							return;
						}
					}
					// update runs before commit, so if update throws, the commit and the refresh
					// steps are skipped and the error is shown.
					templ.update(sbdb);
					sbdb.commit();
					fireTreeNodeChanged(templ);
					firePanelTaxonSaveButtonChange(templ);
				}
				catch(SBPermissionException | SQLException sql) {
					FrameRensaza.showStackError("SQL Error", sql, sbdb);
				}
			}
		});
		jButtonPTGSave.setBorderPainted(false);
		jButtonPTGSave.setVisible(false);

		jButtonPTGRestore = new JButton(IconFactory.getIcon("restore24"));
		jButtonPTGRestore.setBackground(jToolbarPTG.getBackground());
		jButtonPTGRestore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Restore works on the same template as save and discards its edits only after an
				// explicit Yes; closing the dialog or choosing No leaves it untouched.
				PanelTemplate templ = panelPropModel.getPanelTemplate();
				if(!templ.isEditing()) { //should never happen
					assert(false);
					return;
				}

				int option = JOptionPane.showConfirmDialog(parentComponent,
					"Really discard all changes?", "Restore Saved Properties", JOptionPane.YES_NO_OPTION);
				if(option != JOptionPane.YES_OPTION) {
					return;
				}

				// After restoring, the tree node and the save and restore visibility are refreshed
				// from the template's state.
				templ.restoreSavedProperties();
				fireTreeNodeChanged(templ);
				firePanelTaxonSaveButtonChange(templ);
			}
		});

		jButtonPTGRestore.setToolTipText("Undo changes");
		jButtonPTGRestore.setFocusable(false);
		jButtonPTGRestore.setVisible(false);
		jButtonPTGRestore.setBorderPainted(false);
		jToolbarPTG.add(Box.createHorizontalGlue());
		jToolbarPTG.add(jButtonPTGRestore);
		jToolbarPTG.add(jButtonPTGSave);
		jToolbarPTG.setAlignmentX(Component.LEFT_ALIGNMENT);  //0.0
		return jToolbarPTG;
	}

	private void initTabbedPane() {
		// Only the Outer tab is added here; the inner tab is added and removed in
		// onDisplaySelectionChanged.
		JScrollPane outerTab = new JScrollPane(jTablePTG);
		outerTab.setBorder(BorderFactory.createEmptyBorder());
		tabbedPanePTG.addTab("Outer", outerTab);
		panelTaxonModel = new PanelTaxonPropertiesTableModel(sbdb, this);
		panelTaxonModel.addSaveButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the model's own templ field, so the button state follows the template the
				// inner table is editing.
				firePanelTaxonSaveButtonChange(panelTaxonModel.templ);
			}
		});
		jTablePanelTaxon.setModel(panelTaxonModel);
		jScrollPanePanelTaxonTab = new JScrollPane(jTablePanelTaxon);
		jScrollPanePanelTaxonTab.setBorder(BorderFactory.createEmptyBorder());
		tabbedPanePTG.setAlignmentX(Component.LEFT_ALIGNMENT);  //0.0
	}

	private void initOuterPanelDisplayListeners() {
		groupDisplay.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				doPTGPopup(evt);
			}
			@Override
			public void mouseReleased(MouseEvent evt) {
				doPTGPopup(evt);
			}
			private void doPTGPopup(MouseEvent evt) {
				// Handled on both press and release because isPopupTrigger is true on press on
				// some platforms and on release on others.
				if(!evt.isPopupTrigger()) {
					return;
				}
				// The row under the mouse is selected first so the copy item acts on the row that
				// was clicked.
				groupDisplay.setSelectedAtLocationOfEvent(evt);
				// Copy needs a bound template and a selection, and paste needs a template and a
				// copied inner panel. When a panel is edited directly, both items are hidden but
				// the popup is still shown.
				jMenuItemCopyInnerPanel.setVisible(templ != null && groupDisplay.getSelection() != null);
				jMenuItemPasteInnerPanel.setVisible(templ != null && copiedOcc != null);

				jPopupMenuPanelTaxonOcc.show((Component)groupDisplay, evt.getX(), evt.getY());
			}
		});

		groupDisplay.addSelectionListener(this::onDisplaySelectionChanged);
	}

	private void onDisplaySelectionChanged() {
		// Selection events raised while the display is rebuilding its data are ignored.
		if(groupDisplay.isInitialising()) {
			return;
		}

		PanelTaxonOcc occ = groupDisplay.getSelection();
		if(occ != null) {
			// A template takes precedence; otherwise the inner table edits the directly bound
			// panel group.
			if(panelPropModel.getPanelTemplate() != null) {
				panelTaxonModel.setPanel(occ, panelPropModel.getPanelTemplate());
			}
			else {
				panelTaxonModel.setPanel(occ, (PanelTaxonGroup) panelPropModel.getPanel());
			}
			jTablePanelTaxon.fireTableDataChanged();
			String tabTitle = getPanelProperties().getOccCaption(occ);
			// The first selection adds the inner tab and selects it; later selections only retitle
			// it and change its icon, leaving the current tab choice alone.
			int index = tabbedPanePTG.indexOfComponent(jScrollPanePanelTaxonTab);
			if(index < 0) {
				tabbedPanePTG.addTab(tabTitle, occ.getIcon(), jScrollPanePanelTaxonTab);
				index = tabbedPanePTG.indexOfComponent(jScrollPanePanelTaxonTab);
				tabbedPanePTG.setSelectedIndex(index);
			}
			else {
				tabbedPanePTG.setTitleAt(index, tabTitle);
				tabbedPanePTG.setIconAt(index, occ.getIcon());
			}
		}
		else {
			// With no selection the inner tab is removed entirely.
			tabbedPanePTG.remove(jScrollPanePanelTaxonTab);
		}

		//highlight selected panel in chart
		if(panelPropModel.getPanel() != null) {
			((PanelTaxonGroup)panelPropModel.getPanel()).setSelectedPanels(occ);

			if(parentComponent instanceof FrameChart) {
				((FrameChart)parentComponent).fireChartMightHaveChanged();
			}
			else {
				panelPropModel.getPanel().notifyListeners();
			}
		}
	}

	public PanelTemplate getTempl() {
		return templ;
	}

	public PanelTaxonGroup getPanel() {
		return panel;
	}

	PanelTaxonGroupProperties getPanelProperties() {
		// The template's editable properties win over the panel's properties; null is returned
		// when neither is bound.
		if(templ != null) {
			return (PanelTaxonGroupProperties)templ.getEditableProp();
		}
		if(panel != null) {
			return (PanelTaxonGroupProperties)panel.getProperties();
		}
		return null;
	}

	/*
	 * can change it to null to initialise panel; setting the same value only re-syncs the selection
	 *   with the panel selected in the chart.
	 */
	private void setTemplate(PanelTemplate templ) {
		//no change
		if(this.templ == templ) {
			// Rebinding the same template only copies the selected inner panel of the chart's
			// currently selected block into the list; nothing happens without a FrameChart parent.
			if(parentComponent instanceof FrameChart) {
				FrameChart frameChart = (FrameChart)parentComponent;
				ChartPanel p = (ChartPanel) frameChart.getSelectedChart().getSelectedBlock()
					.map(b -> ((ChartBlockBase<?,?>)b).getSelectedPanel().orElse(null))
					.orElse(null);
				if(p instanceof PanelTaxonGroup) {
					PanelTaxonGroup panelTaxonGroup = (PanelTaxonGroup)p;
					groupDisplay.setSelection(panelTaxonGroup.getSelectedPanel());
				}
			}
			return;
		}

		if(this.templ != null) {
			// Stop listening to the previous template before switching, so its events no longer
			// rebuild this list.
			this.templ.deleteListener(this);
		}

		if(templ == null) {
			// Binding null clears the template and rebuilds the list for the unbound state.
			this.templ = null;
			groupDisplay.initData();
			return;
		}

		if(!PanelType.isTaxonPanel(templ.getType())) {
			throw new IllegalArgumentException("Attempt to set ptg list to non taxon panel");
		}

		// The list is cleared before templ changes, then rebuilt once the new template is bound
		// and listened to.
		groupDisplay.clearData();
		this.templ = templ;
		templ.addListener(this);

		groupDisplay.initData();

		// Any inner tab belongs to the previous template's selection, so it is dropped.
		int index = tabbedPanePTG.indexOfComponent(jScrollPanePanelTaxonTab);
		if(index > -1) {
			tabbedPanePTG.remove(index);
		}
		firePanelTaxonSaveButtonChange(templ);
	}

	/**
	 * True only when the list sits directly in a viewport whose width and height are both 0, as
	 * before the viewport is laid out.
	 */
	public boolean hasGroupDisplayViewportWithNoDimensions() {
		return  ((Component)this.groupDisplay).getParent() instanceof JViewport
			&&
			(((Component)this.groupDisplay).getParent().getWidth() == 0
				&&
				((Component)this.groupDisplay).getParent().getHeight() == 0);
	}

	void setPanel(PanelTaxonGroup panel) {
		// Expects no template to be bound; templ is not cleared here, and getPanelProperties would
		// still prefer it.
		this.panel = panel;
		assert(templ == null);
		groupDisplay.initData();
	}

	/**
	 * With a template, the inner panel is added after a permission check that shows its own
	 * message. Without one, it is added to a copy of the panel's properties, which are written
	 * back before the list is rebuilt. Either way the new inner panel becomes the selection.
	 */
	private void addTaxonPanel(PanelTaxonType type) {
		PanelTaxonOcc newOcc;
		PanelTemplate template = panelPropModel.getPanelTemplate();
		if(template != null) {
			if(!template.isTaxonPanelTemplate()) {
				assert(false);
				return;
			}
			if(!checkCanWrite(template, true)) {
				return;
			}
			newOcc = template.addInnerPanel(type);
		}
		else {
			PanelTaxonGroupProperties panelTaxonGroupProp = (PanelTaxonGroupProperties)panelPropModel.getPanel().getProperties();
			newOcc = panelTaxonGroupProp.addInnerPanel(panelPropModel.getPanel(), type);
			panelPropModel.getPanel().setProperties(panelTaxonGroupProp);
			groupDisplay.initData();
		}
		groupDisplay.setSelectedValue(newOcc);
		// With no template, both calls below pass null: the tree notification still reaches a
		// FrameChart, and the button refresh returns at once.
		fireTreeNodeChanged(template);
		firePanelTaxonSaveButtonChange(template);
	}

	private void deleteTaxonPanel() {
		PanelTaxonOcc occ = groupDisplay.getSelection();
		if(occ == null) {
			return;
		}
		PanelTemplate template = panelPropModel.getPanelTemplate();
		if(template != null) {
			if(!template.isTaxonPanelTemplate()) {
				assert(false);
				return;
			}
			if(!checkCanWrite(template, true)) {
				return;
			}
			// InvalidFieldException from deleteInnerPanel is shown as a warning, and the tab and
			// tree are left as they were.
			try {
				template.deleteInnerPanel(occ);
				tabbedPanePTG.remove(jScrollPanePanelTaxonTab);
				fireTreeNodeChanged(template);
				firePanelTaxonSaveButtonChange(template);
			}
			catch(InvalidFieldException ife) {
				JOptionPane.showMessageDialog(this, ife.getMessage(), "Remove Inner Panel", JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			// On a directly bound panel, the inner panel is removed from its properties, the list
			// is rebuilt and the properties are set again so the panel's listeners see the change.
			PanelTaxonGroup panel = (PanelTaxonGroup)panelPropModel.getPanel();
			((PanelTaxonGroupProperties)panel.getProperties()).removeInnerPanel(panelPropModel.getPanel(), occ);
			groupDisplay.initData();
			panel.setProperties(panel.getProperties());
			panel.notifyListeners();
		}
	}

	/**
	 * Moves the selected inner panel one place left or right, either through the template after a
	 * permission check or through the panel's properties; the panel path rebuilds the list, then
	 * restores the selection and updates the panel.
	 */
	private void moveTaxonPanel(boolean left) {
		PanelTaxonOcc occ = groupDisplay.getSelection();
		if(occ == null) {
			return;
		}
		PanelTemplate template = panelPropModel.getPanelTemplate();
		if(template != null) {
			if(!template.isTaxonPanelTemplate()) {
				assert(false);
				return;
			}
			if(!checkCanWrite(template, true)) {
				return;
			}
			template.moveInnerPanel(occ, left);
			fireTreeNodeChanged(template);
			firePanelTaxonSaveButtonChange(template);
		}
		else {
			((PanelTaxonGroupProperties)panelPropModel.getPanel().getProperties()).moveInnerPanel(panelPropModel.getPanel(), occ, left);
			groupDisplay.initData();
			groupDisplay.setSelectedValue(occ);
			((PanelTaxonGroup)panelPropModel.getPanel()).update(null, panelPropModel.getPanel().getProperties());
		}
	}

	public void setSelectedValue(PanelTaxonOcc occ) {
		groupDisplay.setSelectedValue(occ);
	}

	/*
	 * can change the template to null to initialise panel; setting the same value only re-syncs the selection.
	 */
	public void setModelTemplate(PanelPropertiesTableModel panelPropModel, PanelTemplate panelTemplate) {
		// The model is installed before setTemplate so any selection callback raised while
		// rebinding reads the new model.
		this.panelPropModel = panelPropModel;
		jTablePTG.setModel(panelPropModel);
		setTemplate(panelTemplate);
	}

	public void setPanel(PanelPropertiesTableModel panelPropModel, PanelTaxonGroup panel) {
		this.panelPropModel = panelPropModel;
		jTablePTG.setModel(panelPropModel);
		setPanel(panel);
	}

	public rensaza.chart.properties.PropertiesTable getTable() {
		return jTablePTG;
	}

	/**
	 * Commits any cell edit in progress in either table so its value reaches the models.
	 */
	public void stopCellEditing() {
		if(jTablePTG.isEditing()) {
			jTablePTG.getCellEditor().stopCellEditing();
		}
		if(jTablePanelTaxon.isEditing()) {
			jTablePanelTaxon.getCellEditor().stopCellEditing();
		}
	}

	public void firePanelTaxonSaveButtonChange(PanelTemplate p) {
		// Null is ignored; for a taxon template, save and restore are both visible exactly while
		// it is in editing state.
		if(p == null) {
			return;
		}
		if(PanelType.isTaxonPanel(p.getType())) {
			jButtonPTGSave.setVisible(p.isEditing());
			jButtonPTGRestore.setVisible(p.isEditing());
		}
	}

	public JComponent getBalloonTipComponent() { //NO_UCD
		return tabbedPanePTG;
	}

	JFrame getFrameParent() {
		return (JFrame)parentComponent;
	}

	/**
	 * Any SQLException is reported and counts as a denial; with showMessage true, the template's
	 * denial reason is shown as a warning.
	 */
	private boolean checkCanWrite(SBRestrictable template, boolean showMessage) {
		try {
			if(template.canWrite(sbdb, null)) {
				return true;
			}
			if(showMessage) {
				JOptionPane.showMessageDialog(parentComponent, template.getDeniedReason(sbdb, "template", false),
					"Template", JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
		catch(SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return false;
		}
	}

	/*
	 * do not call for panel - does nothing if parent not FrameChart
	 */
	void fireTreeNodeChanged(Object templ) {
		if(parentComponent instanceof FrameChart) {
			((FrameChart)parentComponent).fireTreeNodeChanged(templ);
		}
	}

	void repaintList() {
		((Component)groupDisplay).repaint();
	}

	/*
	 * restore properties for currently selected panel, plus selected inner panel
	 */
	public void restoreProperties() {
		// Runs the restore button's own handler, including its editing check and confirmation
		// dialog.
		jButtonPTGRestore.doClick();
	}

	void copyOcc() {
		// Holds the selection itself; with no selection the stored copy becomes null and paste is
		// disabled.
		copiedOcc = groupDisplay.getSelection();
	}

	/**
	 * Pasting needs a bound template and a copied inner panel; the new inner panel is selected,
	 * and the tree and buttons are refreshed.
	 */
	void pasteOcc() {
		if(getTempl() == null) {
			return;
		}
		if(copiedOcc == null) {
			return;
		}
		PanelTaxonOcc newOcc = getTempl().addTaxonPanelCopy(copiedOcc);
		groupDisplay.setSelectedValue(newOcc);
		fireTreeNodeChanged(getTempl());
		firePanelTaxonSaveButtonChange(getTempl());
	}

	public void update() {
		// Rebuilds the list from current properties and then reselects the inner panel that was
		// selected before.
		PanelTaxonOcc selected = groupDisplay.getSelection();
		groupDisplay.initData();
		groupDisplay.setSelection(selected);
	}

	@Override
	public void onTemplateEditingStarted(PanelProperties newEditableProperties) {
		update();
	}

	@Override
	public void onTemplateEditingFinished(boolean finished) {
		update();
	}

	@Override
	public void onTemplatePropertyChanged(PanelProperties propertiesThatChanged) {
		update();
	}

	@Override
	public void onInnerPanelMoved(PanelProperties pp) {
		update();
	}
}
