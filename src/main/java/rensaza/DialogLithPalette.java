/*
 * Shows the base lithologies of a database in a single-selection list and exposes the current
 * choice through getSelectedLithology. The list is filled once, in the constructor, and its first
 * entry is selected so a choice exists whenever the database has any lithology.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;

import model3.Lithology;
import model3.SBdb;

import util.SBException;

/**
 * A floating palette of the lithologies of the database; the chart's lithology tools use the
 * lithology selected in it.
 */
public class DialogLithPalette extends JDialog {

	/**
	 * Initialized with the instance, before the constructor body runs, so initComponents can build
	 * the JList on it.
	 */
	private final DefaultListModel<Lithology> model = new DefaultListModel<>();

	public DialogLithPalette(Frame parent, boolean modal, SBdb sbdb) throws SQLException, SBException {
		super(parent, modal);
		initComponents();
		setTitle("Lithology Palette");
		for (Lithology l : sbdb.getLithdesc().getBase())
			model.addElement(l);
		// With no lithologies nothing is selected and getSelectedLithology returns null.
		if (!model.isEmpty())
			jListLithologies.setSelectedIndex(0);
	}

	/** The lithology selected, or null. */
	public Lithology getSelectedLithology() {
		return jListLithologies.getSelectedValue();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListLithologies = new javax.swing.JList<>(model);

		// Closing only hides the palette, so it can be shown again with its selection kept; not
		// taking focus leaves keyboard focus in the window that opened it.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		setFocusableWindowState(false);
		jListLithologies.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jListLithologies.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Lithology l = (Lithology) value;
				setText(l.getAbr() + "  " + l.getDescr());
				// A lithology's own background colour is applied only to unselected rows, so the
				// selection highlight stays visible; a null colour keeps the default.
				if (!isSelected && l.getBackColour() != null)
					setBackground(l.getBackColour());
				return this;
			}
		});
		jScrollPane.setViewportView(jListLithologies);
		jScrollPane.setPreferredSize(new java.awt.Dimension(220, 360));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JList<Lithology> jListLithologies;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
