/*
 * Lists the database's overlays in a single-selection list. This dialog works in one of two modes,
 * fixed at construction. In manage mode, Add and Edit open DialogOverlay; after a confirmed edit
 * the list is reloaded. Then, if the main frame has no overlay window open, the overlay is loaded
 * and opened in a new FrameOverlay in design mode, which is registered with FrameRensaza. In
 * select mode the Select button is shown, and Select or a double-click stores the chosen overlay
 * in selection and closes, for the caller to read after the modal dialog returns.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.Overlay;
import model3.SBdb;

/**
 * The counting overlays of the database: add, edit and design them, or (with select true) pick one
 * for counting (selection, null when cancelled).
 */
public class DialogOverlays extends JDialog {

	private final FrameRensaza rensaza;
	private final SBdb sbdb;
	/**
	 * Decides whether the Select button is visible and whether a double-click picks an overlay.
	 */
	private final boolean select;
	private final DefaultListModel<Overlay> model = new DefaultListModel<>();
	/**
	 * Stays null when the dialog is closed without a valid Select, so callers must treat null as
	 * cancelled.
	 */
	public Overlay selection = null;

	public DialogOverlays(Frame parent, FrameRensaza rensaza, boolean modal, SBdb sbdb, boolean select) throws SQLException {
		super(parent, modal);
		this.rensaza = rensaza;
		this.sbdb = sbdb;
		this.select = select;
		initComponents();
		setTitle(select ? "Select Overlay" : "Overlays");
		// In manage mode the button is hidden, and the double-click handler also checks select, so
		// nothing can set selection.
		jButtonSelect.setVisible(select);
		loadList();
	}

	private void loadList() throws SQLException {
		model.clear();
		// Kept in the order getOverlays returns; the list displays each Overlay through its
		// toString.
		for (Overlay o : sbdb.getOverlays())
			model.addElement(o);
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		edit(null);
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
		Overlay overlay = jListOverlays.getSelectedValue();
		if (overlay == null) {
			JOptionPane.showMessageDialog(this, "Select an overlay.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		edit(overlay);
	}//GEN-LAST:event_jButtonEditActionPerformed

	/** Name, size and text options of the overlay (new when null), then its cells in design mode. */
	private void edit(Overlay overlay) {
		// DialogOverlay is modal, so setVisible blocks until it closes, and only then are its
		// result and its overlay read; passing null asks it for a new overlay.
		DialogOverlay dialog = new DialogOverlay(this, true, sbdb, overlay);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A cancelled edit, or one that produced no overlay, leaves the list unchanged.
		if (!dialog.isOK() || dialog.overlay == null)
			return;
		try {
			// The list is reloaded first, so a new or renamed overlay appears even when a design
			// window is already open.
			loadList();
			// Only one overlay frame is kept by the main frame; if one is already open, the edited
			// overlay is not opened for design.
			if (rensaza.getFrameOverlay() == null) {
				// load is called before the frame is built and may throw SQLException, which is
				// reported below without closing this dialog.
				dialog.overlay.load();
				FrameOverlay frameOverlay = new FrameOverlay(rensaza.getAltGC(), rensaza, sbdb, dialog.overlay, false, null);
				frameOverlay.setDesignMode();
				rensaza.setFrameOverlay(frameOverlay);
			}
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	private void jButtonSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectActionPerformed
		// Assigned before the null check, so a failed Select leaves selection null and keeps the
		// dialog open with a prompt.
		selection = jListOverlays.getSelectedValue();
		if (selection == null) {
			JOptionPane.showMessageDialog(this, "Select an overlay.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		dispose();
	}//GEN-LAST:event_jButtonSelectActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListOverlays = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonSelect = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jListOverlays.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jListOverlays.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// Reuses the Select handler with a null event, which that handler never reads.
				if (evt.getClickCount() > 1 && select)
					jButtonSelectActionPerformed(null);
			}
		});
		jScrollPane.setViewportView(jListOverlays);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(this::jButtonEditActionPerformed);
		jButtonSelect.setText("Select");
		jButtonSelect.addActionListener(this::jButtonSelectActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonEdit);
		jPanelButtons.add(jButtonSelect);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JButton jButtonSelect;
	private javax.swing.JList<Overlay> jListOverlays;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
