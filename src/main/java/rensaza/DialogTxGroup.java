/*
 * Collects the fields of a taxon group, blank for a new group or filled from an existing one, and
 * hands them back in public fields without touching the database. The project combo mixes a
 * placeholder string with Project objects, so the OK handler maps the placeholder to project ID 0.
 * The colour is kept in a field that the colour button updates, and its value shows as that
 * button's background. The caller checks isOK() and then reads name, projID, colour and descr.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.TxGroup;
import model3.project.Project;

/**
 * Name, project, colour and description of a taxon group (new when group is null). The caller
 * checks the name and adds or updates the group with name, projID, colour and descr after isOK.
 */
public class DialogTxGroup extends JDialog {

	/**
	 * Placeholder first item of the project combo; if it is chosen, OK gives projID 0.
	 */
	private static final String GLOBAL = "<Global>";

	/**
	 * Set only when OK passes the name check; stays false on Cancel or close.
	 */
	private boolean ok = false;
	public String name;
	public int projID;
	/**
	 * Holds the current choice from the start, light grey for a new group, so it has a value even
	 * if the chooser is never opened.
	 */
	public Color colour;
	public String descr;

	public DialogTxGroup(Frame parent, boolean modal, TxGroup group, SBdb sbdb, Project project) throws SQLException {
		super(parent, modal);
		initComponents();
		setTitle(group == null ? "Group : Add" : "Group : Edit");
		// The placeholder goes in before the projects, so it is the selection whenever no project
		// is given or matched.
		jComboBoxProject.addItem(GLOBAL);
		for (Project p : sbdb.getProjects())
			jComboBoxProject.addItem(p);
		// JComboBox selects the given project only if it equals an entry from getProjects; with no
		// match the placeholder stays selected.
		if (project != null)
			jComboBoxProject.setSelectedItem(project);
		colour = group != null ? group.getColour() : Color.lightGray;
		if (group != null) {
			jTextFieldName.setText(group.getName());
			// The name is set as it is, while a null description shows as empty text.
			jTextAreaDescr.setText(group.getDescr() == null ? "" : group.getDescr());
		}
		jButtonColour.setBackground(colour);
		// Enter in the name field triggers OK.
		getRootPane().setDefaultButton(jButtonOK);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonColourActionPerformed
		// showDialog returns null on cancel, so the old colour and button background stay.
		Color c = JColorChooser.showDialog(this, "Group Colour", colour);
		if (c != null) {
			colour = c;
			jButtonColour.setBackground(c);
		}
	}//GEN-LAST:event_jButtonColourActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// The name is trimmed before the empty check, so a name of only spaces is rejected and the
		// dialog stays open.
		name = jTextFieldName.getText().trim();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a name.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Object p = jComboBoxProject.getSelectedItem();
		// Anything that is not a Project, that is the placeholder, becomes 0.
		projID = p instanceof Project ? ((Project) p).getID() : 0;
		// A blank description comes back as an empty string, not null.
		descr = jTextAreaDescr.getText().trim();
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldName = new javax.swing.JTextField(25);
		jComboBoxProject = new javax.swing.JComboBox<>();
		jButtonColour = new javax.swing.JButton();
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaDescr = new javax.swing.JTextArea(4, 25);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Name:"));
		jPanelFields.add(jTextFieldName);
		jPanelFields.add(new javax.swing.JLabel("Project:"));
		jPanelFields.add(jComboBoxProject);
		jPanelFields.add(new javax.swing.JLabel("Colour:"));
		jButtonColour.setText("...");
		jButtonColour.addActionListener(this::jButtonColourActionPerformed);
		jPanelFields.add(jButtonColour);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jTextAreaDescr.setLineWrap(true);
		jTextAreaDescr.setWrapStyleWord(true);
		jScrollPane.setViewportView(jTextAreaDescr);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Description"));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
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
	private javax.swing.JButton jButtonColour;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Object> jComboBoxProject;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaDescr;
	private javax.swing.JTextField jTextFieldName;
	// End of variables declaration//GEN-END:variables
}
