/*
 * Lists the database's schemes of one fixed scheme type in a list backed by a shared model,
 * loading them when the dialog opens. Add opens the modal scheme editor with no scheme, and Edit
 * opens it with the selected one. Once the editor closes, the list is reloaded so that new or
 * changed schemes show. Database and scheme errors from the editor are reported through the main
 * frame's error display rather than thrown.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.IGDScheme;
import model3.SBdb;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsSession;

import util.SBException;

/**
 * The chron (magnetic polarity) schemes of the database: add one or open one in the scheme
 * editor.
 */
public class DialogChronSchemes extends JDialog {

	/** Scheme type of chron schemes. */
	private static final int CHRON_TYPE = 26;

	private final SBdb sbdb;
	/**
	 * Created as a field initializer, so it already exists when initComponents hands it to the
	 * list.
	 */
	private final DefaultListModel<IGDScheme> model = new DefaultListModel<>();

	public DialogChronSchemes(Frame parent, boolean modal, SBdb sbdb) throws SQLException {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Chron Schemes");
		// An SQLException while loading aborts construction and reaches the caller.
		loadList();
	}

	private void loadList() throws SQLException {
		// Clears first so a reload after the editor replaces the entries instead of appending
		// duplicates.
		model.clear();
		for (IGDScheme s : sbdb.getIGDSchemes(CHRON_TYPE))
			model.addElement(s);
	}

	private void openScheme(IGDScheme scheme) {
		try {
			// A null scheme asks the editor for a new scheme of the chron type.
			DialogIGDScheme dialog = new DialogIGDScheme(this, true, sbdb, scheme, CHRON_TYPE, SbugsSession.getSession().getChartManager());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Runs after the modal editor has closed, whether or not anything was saved.
			loadList();
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error opening scheme", e, sbdb);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListSchemes = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jListSchemes);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 220));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(evt -> openScheme(null));
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(evt -> {
			// Warns and opens nothing when no scheme is selected.
			if (jListSchemes.getSelectedValue() == null)
				JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				openScheme(jListSchemes.getSelectedValue());
		});
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonEdit);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JList<IGDScheme> jListSchemes;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
