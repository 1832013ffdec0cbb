package rensaza;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import jsbchart.core.ChartManager;

import model3.SBEvent;
import model3.SBdb;

/**
 * Merges dictionary events: the user picks the event to keep; the well events, composite standard
 * events and source links of the others are moved to it, and the others are deleted. A composite
 * standard that already holds the kept event keeps its own entry. Committed at once.
 */
public class DialogMergeEvents extends JDialog {

	private final SBdb db;
	private final List<SBEvent> events;
	private final DefaultListModel<SBEvent> model = new DefaultListModel<>();
	/**
	 * This is set only after the commit succeeds. It stays false on Cancel, close or error.
	 */
	public boolean isOK = false;

	public DialogMergeEvents(Window parent, boolean modal, List<SBEvent> events, SBdb db, ChartManager chartManager) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.events = events;
		initComponents();
		setTitle("Merge Events");
		for (SBEvent e : events)
			model.addElement(e);
		// With an empty list nothing gets selected, and OK then returns without doing anything.
		jListEvents.setSelectedIndex(0);
	}

	/**
	 * The target ID always binds to the first placeholder and the donor ID to the second. Every
	 * statement passed in must list them in that order.
	 */
	private void update(String sql, int target, int donor) throws SQLException {
		try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
			ps.setInt(1, target);
			ps.setInt(2, donor);
			ps.executeUpdate();
		}
	}

	/** Moves the donor's uses to the target and deletes the donor. */
	void merge(SBEvent donor, SBEvent target) throws Exception {
		int d = donor.getEvID();
		int t = target.getEvID();
		update("UPDATE " + db.DBTableName("EVENTS") + " SET ev_id=? WHERE ev_id=?", t, d);
		// A standard with both events keeps the target's entry.
		update("DELETE FROM " + db.DBTableName("CMPSTDEV") + " WHERE std_id IN (SELECT std_id FROM "
				+ db.DBTableName("CMPSTDEV") + " WHERE ev_id=?) AND ev_id=?", t, d);
		// This runs after the delete above, so no standard ends up with two entries for the target
		// event.
		update("UPDATE " + db.DBTableName("CMPSTDEV") + " SET ev_id=? WHERE ev_id=?", t, d);
		update("UPDATE " + db.DBTableName("SOURCE_EVENT") + " SET ev_id=? WHERE ev_id=?", t, d);
		// The donor is deleted last, once the listed tables no longer refer to its ID.
		db.deleteSBEvent(donor);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		SBEvent target = jListEvents.getSelectedValue();
		if (target == null)
			return;
		if (JOptionPane.showConfirmDialog(this, "Merge the other events into " + target.getName() + "?\nThey will be deleted.",
				getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			// The target is the list element itself, so an identity test skips it. Nothing is
			// committed between donors, so a failure on any donor rolls back all of them.
			for (SBEvent e : events)
				if (e != target)
					merge(e, target);
			db.commit();
			isOK = true;
			dispose();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error merging events", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListEvents = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jListEvents.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane.setViewportView(jListEvents);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Event to keep"));
		jScrollPane.setPreferredSize(new java.awt.Dimension(350, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("Merge");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JList<SBEvent> jListEvents;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
