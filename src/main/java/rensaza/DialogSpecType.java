/*
 * Shows the species types from the database's species type service, leaving out any whose ID is
 * not positive, and lets the user add new ones by description. Each add checks for an existing
 * type with the same trimmed description, writes and commits the new one, then reloads the list.
 * Nothing is returned to the caller.
 */
package rensaza;

import com.stratadata.model3.well.analysis.SpeciesType;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;

/**
 * The species (specimen) sub-types of the database; new ones can be added (committed).
 */
public class DialogSpecType extends JDialog {

	private final SBdb sbdb;
	private final DefaultListModel<SpeciesType> model = new DefaultListModel<>();

	public DialogSpecType(Frame parent, boolean modal, SBdb sbdb) throws SQLException {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Species Types");
		loadList();
	}

	/**
	 * The list is rebuilt from the service each time, so after an add it shows the types in
	 * whatever order the service returns, not with the new one appended locally.
	 */
	private void loadList() {
		model.clear();
		for (SpeciesType t : sbdb.getSpeciesTypeService().getAllSpeciesTypes())
			if (t.specTypeID() > 0)
				model.addElement(t);
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		String description = JOptionPane.showInputDialog(this, "Description:", getTitle(), JOptionPane.QUESTION_MESSAGE);
		// A cancelled prompt or blank text adds nothing. The trimmed description is used both for
		// the duplicate check and for the insert.
		if (description == null || description.trim().isEmpty())
			return;
		try {
			if (sbdb.getSpeciesTypeService().findSpeciesType(description.trim()).isPresent()) {
				// An existing match only triggers a warning. The dialog stays open and nothing is
				// written.
				JOptionPane.showMessageDialog(this, "That type already exists.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			sbdb.getSpeciesTypeService().addSpeciesType(description.trim());
			sbdb.commit();
			loadList();
		} catch (Exception e) {
			// Any exception, including one from the lookup, triggers a rollback before the error
			// is shown.
			sbdb.doRollback();
			FrameRensaza.showStackError("Error adding type", e, sbdb);
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListTypes = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jListTypes);
		jScrollPane.setPreferredSize(new java.awt.Dimension(280, 220));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JList<SpeciesType> jListTypes;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
