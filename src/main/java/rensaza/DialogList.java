/*
 * Shows a list of items in a dialog and, in select mode, reports which of them the user confirmed.
 * The constructor fills a list model from the items in their given order, so a row index in the
 * JList equals the item's index in items, and setSelectedItems relies on that to preselect. OK, or
 * a double click in select mode, sets ok, calls the selectionMade hook and disposes; Cancel, Close
 * or the window's close box leave ok false. After a modal dialog returns from setVisible, callers
 * read getSelection, getOptionalSelection or getSelected, each of which gives null or an empty
 * Optional unless OK was pressed.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import rensaza.util.UserPrefsHelper;

/**
 * Lists objects for the user to pick one (or several) of them. With select false the list is only
 * shown (displayListDialog) and closes with a Close button.
 */
public class DialogList<T> extends JDialog {

	/**
	 * The items shown, held as given and not copied, or a new empty list when null; its order is
	 * the row order of the list model.
	 */
	private final List<T> items;
	/**
	 * Set to true only by the OK path; the getters check it so a cancelled or closed dialog hands
	 * back nothing.
	 */
	private boolean ok = false;
	/**
	 * When false, OK is hidden, Cancel reads Close and a double click does nothing.
	 */
	private final boolean select;

	public DialogList(Window parent, boolean modal, String title, UserPrefsHelper prefs, List<T> list, boolean select, boolean multiple) {
		this(parent, modal, title, prefs, list, select, multiple, null);
	}

	public DialogList(Window parent, boolean modal, String title, UserPrefsHelper prefs, List<T> list, boolean select, boolean multiple, ListCellRenderer renderer) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// A null list gives an empty dialog instead of failing in the loop below.
		this.items = list == null ? new ArrayList<T>() : list;
		this.select = select;
		// Must run first: it creates jList and the buttons configured below.
		initComponents();
		setTitle(title);
		DefaultListModel<T> model = new DefaultListModel<>();
		for (T t : items)
			model.addElement(t);
		jList.setModel(model);
		if (renderer != null)
			jList.setCellRenderer(renderer);
		// multiple chooses between any mix of ranges and exactly one row, so in single mode
		// getSelected returns at most one item.
		jList.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		// Singular only for exactly one: 0 gives "0 items", 1 gives "1 item", 5 gives "5 items".
		jLabelCount.setText(items.size() + (items.size() == 1 ? " item" : " items"));
		if (!select) {
			jButtonOK.setVisible(false);
			jButtonCancel.setText("Close");
		}
		// Enter presses OK when selecting and Close otherwise, so the default button is always a
		// visible one.
		getRootPane().setDefaultButton(select ? jButtonOK : jButtonCancel);
	}

	/**
	 * Shows a list for information only (no selection is handed back).
	 */
	public static void displayListDialog(Component parent, String title, UserPrefsHelper prefs, List<?> list, ListCellRenderer renderer) {
		// A null or Window parent is used as the owner directly (null gives an ownerless dialog);
		// any other component is replaced by the window that contains it.
		Window w = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		// The list is copied into an ArrayList of Object so any element type fits; the dialog is
		// modal, so setVisible below blocks until Close.
		DialogList<Object> dialog = new DialogList<>(w, true, title, prefs, new ArrayList<Object>(list), false, true, renderer);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/** Preselects the given items. */
	public void setSelectedItems(Collection<T> selected) {
		// Clearing first makes the result exactly the given items, not a union with an earlier
		// selection.
		jList.clearSelection();
		for (T t : selected) {
			// Matching uses equals through indexOf and skips items not in the list; in
			// single-selection mode each added interval replaces the previous one, so the last
			// match wins.
			int i = items.indexOf(t);
			if (i >= 0)
				jList.addSelectionInterval(i, i);
		}
		// Scrolls so the first selected row is in view; with no match nothing scrolls.
		if (jList.getSelectedIndex() >= 0)
			jList.ensureIndexIsVisible(jList.getSelectedIndex());
	}

	public boolean isOK() {
		return ok;
	}

	/** The (first) selected item, or null when cancelled or nothing was selected. */
	public T getSelection() {
		// Null when not confirmed; otherwise the value at the smallest selected index, or null if
		// no row is selected.
		if (!ok)
			return null;
		return jList.getSelectedValue();
	}

	/**
	 * Wraps getSelection, so both a cancel and an empty selection give an empty Optional.
	 */
	public Optional<T> getOptionalSelection() {
		return Optional.ofNullable(getSelection());
	}

	/** All selected items, or null when cancelled. */
	public List<T> getSelected() {
		if (!ok)
			return null;
		// A fresh ArrayList, so callers may change it without touching the list widget; empty when
		// OK was pressed with nothing selected.
		return new ArrayList<>(jList.getSelectedValuesList());
	}

	/** Called when OK is pressed, before the dialog closes; subclasses copy the selection. */
	protected void selectionMade() {
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jList = new javax.swing.JList<>();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();
		jLabelCount = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jListMouseClicked(evt);
			}
		});
		jScrollPane.setViewportView(jList);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabelCount)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelCount)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		// Sizes the dialog from the layout, starting the scroll pane at about 320 by 300 with OK
		// and Cancel linked to the same width.
		pack();
	}//GEN-END:initComponents

	/**
	 * Ignored when not selecting or when no row is selected; the OK handler is called with a null
	 * event, which it does not read.
	 */
	private void jListMouseClicked(java.awt.event.MouseEvent evt) {
		// A double click on an item confirms it.
		if (select && evt.getClickCount() > 1 && jList.getSelectedIndex() >= 0)
			jButtonOKActionPerformed(null);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// ok is set before the hook and before dispose, so selectionMade and anything reacting to
		// the dialog closing both see a confirmed dialog.
		ok = true;
		selectionMade();
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Reset explicitly so the getters return null after Cancel or Close.
		ok = false;
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JLabel jLabelCount;
	private javax.swing.JList<T> jList;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
