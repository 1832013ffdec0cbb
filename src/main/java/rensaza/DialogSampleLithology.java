/*
 * Edits the lithology of one sample as a list of lithology/percentage units, shown in a table and
 * drawn as a proportional bar above it. The constructor copies the sample's units into a working
 * list shared by the table model and the bar, so Add and Remove change only that copy until OK. OK
 * checks that a non-empty list totals 100. It then deletes the sample's SBSLITH rows, inserts one
 * row per unit, commits, and copies the new lithology onto the sample. An SQL error rolls back and
 * keeps the dialog open.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import model3.Lithdesc;
import model3.Lithology;
import model3.SBdb;
import model3.Sample;
import model3.SampleLithology;
import model3.SampleLithologyUnit;
import model3.Well;

import util.SBException;

/**
 * The lithology of one sample: lithologies with their percentages, drawn as a bar. Written to the
 * sample's lithology rows and committed on OK.
 */
public class DialogSampleLithology extends JDialog {

	/** Draws the sample's lithologies as one bar, each part as wide as its percentage. */
	class SampleLithologyPanel extends JPanel {

		/**
		 * Widths are truncated by integer division: a 333-pixel panel with a 50% unit gives 166.
		 * Parts are laid out left to right, so a total under 100 leaves the right end unpainted.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			int x = 0;
			for (SampleLithologyUnit u : units) {
				int w = getWidth() * u.getPercent() / 100;
				Lithology l = u.getDescription();
				// Uses light grey when the unit has no lithology or the lithology has no
				// background colour.
				g.setColor(l != null && l.getBackColour() != null ? l.getBackColour() : Color.lightGray);
				g.fillRect(x, 0, w, getHeight());
				g.setColor(Color.darkGray);
				// Height - 1 keeps the outline's bottom edge inside the panel.
				g.drawRect(x, 0, w, getHeight() - 1);
				x += w;
			}
		}
	}

	private final SBdb sbdb;
	private final Well well;
	private final Sample sample;
	private final Lithdesc lithdesc;
	/**
	 * The working copy that the table model and the bar also read. Changes show in them only after
	 * fireTableDataChanged and repaint.
	 */
	private final List<SampleLithologyUnit> units = new ArrayList<>();
	private final TableModelSampleLithology model = new TableModelSampleLithology();
	/**
	 * Set only after the commit and the update of the sample both succeed.
	 */
	private boolean ok = false;

	public DialogSampleLithology(Frame parent, boolean modal, SBdb sbdb, Well well, Sample sample) throws SQLException, SBException {
		super(parent, modal);
		this.sbdb = sbdb;
		this.well = well;
		this.sample = sample;
		this.lithdesc = sbdb.getLithdesc();
		// New unit objects are made, so percentage edits don't reach the sample's own units. The
		// Lithology objects themselves are shared.
		for (SampleLithologyUnit u : sample.getLithology().getLithology())
			units.add(new SampleLithologyUnit(u.getDescription(), u.getPercent()));
		initComponents();
		setTitle("Sample Lithology : " + sample.toString());
		// Wired after initComponents because jPanelBar exists only from then. The model gets the
		// shared list, the lithology dictionary and the bar to repaint.
		model.liths = units;
		model.lithdesc = lithdesc;
		model.lithPanel = jPanelBar;
		jTable.setModel(model);
		for (Lithology l : lithdesc.getBase())
			jComboBoxLith.addItem(l);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		Lithology l = (Lithology) jComboBoxLith.getSelectedItem();
		if (l == null)
			return;
		// The new unit takes the share still free: units of 60 and 25 leave 15. When they already
		// total 100 or more, it gets 0.
		int used = 0;
		for (SampleLithologyUnit u : units)
			used += u.getPercent();
		units.add(new SampleLithologyUnit(l, Math.max(0, 100 - used)));
		model.fireTableDataChanged();
		jPanelBar.repaint();
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
		int row = jTable.getSelectedRow();
		if (row < 0)
			return;
		// The selected row is used directly as the list index. No sorter is set on the table, so
		// view rows and model rows match.
		units.remove(row);
		model.fireTableDataChanged();
		jPanelBar.repaint();
	}//GEN-LAST:event_jButtonRemoveActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// A cell still being edited is stopped first, so its typed value reaches the model before
		// summing.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		int total = 0;
		for (SampleLithologyUnit u : units)
			total += u.getPercent();
		// An empty list is accepted and clears the sample's lithology. A list totalling 60 + 30 =
		// 90 is rejected.
		if (!units.isEmpty() && total != 100) {
			JOptionPane.showMessageDialog(this, "The percentages must add up to 100 (now " + total + ").", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			// All rows of the sample are deleted and re-inserted rather than updated. Both steps
			// run before one commit, so a failure rolls both back.
			try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
					"DELETE FROM " + sbdb.DBTableName("SBSLITH") + " WHERE well_id=? AND samp_id=?")) {
				ps.setInt(1, well.getWellID());
				ps.setInt(2, sample.getSampID());
				ps.executeUpdate();
			}
			// Built in step with the inserts and given to the sample only after the commit, so the
			// in-memory sample changes only once the database has.
			SampleLithology lith = new SampleLithology();
			try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
					"INSERT INTO " + sbdb.DBTableName("SBSLITH") + " (well_id, samp_id, lith_id, percent) VALUES (?,?,?,?)")) {
				for (SampleLithologyUnit u : units) {
					ps.setInt(1, well.getWellID());
					ps.setInt(2, sample.getSampID());
					ps.setInt(3, u.getDescription().getLithID());
					ps.setInt(4, u.getPercent());
					ps.executeUpdate();
					lith.addUnit(u.getDescription(), u.getPercent());
				}
			}
			sbdb.commit();
			sample.copyLithology(lith);
			ok = true;
			dispose();
		} catch (SQLException e) {
			// The dialog stays open with the user's edits, so OK can be tried again.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelBar = new SampleLithologyPanel();
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jComboBoxLith = new javax.swing.JComboBox<>();
		jButtonAdd = new javax.swing.JButton();
		jButtonRemove = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelBar.setPreferredSize(new java.awt.Dimension(400, 30));
		getContentPane().add(jPanelBar, java.awt.BorderLayout.NORTH);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(400, 180));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonRemove.setText("Remove");
		jButtonRemove.addActionListener(this::jButtonRemoveActionPerformed);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jComboBoxLith);
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonRemove);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonRemove;
	private javax.swing.JComboBox<Lithology> jComboBoxLith;
	private SampleLithologyPanel jPanelBar;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
