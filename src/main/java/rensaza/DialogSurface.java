/*
 * Edits the type and age of one sequence surface. The constructor fills a type combo and an age
 * field from the surface. On OK the row in SURFACE is updated and committed before the Surface
 * object is changed, and the flag that isOK reports is set. A bad age, or a database error, keeps
 * the dialog open and leaves the surface as it was.
 */
package rensaza;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.IGDScheme;
import model3.Surface;

/**
 * Type and age of a sequence surface of a scheme, written and committed on OK.
 */
public class DialogSurface extends JDialog {

	private final Surface surface;
	private final IGDScheme scheme;
	private boolean ok = false;

	public DialogSurface(Frame parent, boolean modal, Surface surface, IGDScheme scheme) throws SQLException {
		super(parent, modal);
		this.surface = surface;
		// When no scheme is given, the surface's own scheme supplies the database. The title still
		// reads the parameter, so it names a scheme only when one was passed.
		this.scheme = scheme != null ? scheme : surface.getScheme();
		initComponents();
		setTitle("Surface : " + surface.getName() + (scheme != null ? " (" + scheme + ")" : ""));
		// One entry per surface type, added after initComponents has created the combo.
		for (Surface.SurfaceType t : Surface.SurfaceType.values())
			jComboBoxType.addItem(t);
		jComboBoxType.setSelectedItem(surface.getType());
		jTextFieldAge.setText(Double.toString(surface.getAge()));
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		double age;
		try {
			// The text is trimmed before parsing. A value that is not a number shows a warning and
			// returns with nothing written.
			age = Double.parseDouble(jTextFieldAge.getText().trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The age must be a number.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Surface.SurfaceType type = (Surface.SurfaceType) jComboBoxType.getSelectedItem();
		try {
			try (PreparedStatement ps = scheme.getDatabase().getDatabase().prepareStatement(
					"UPDATE " + scheme.getDatabase().DBTableName("SURFACE") + " SET surf_type=?, age=? WHERE surface_id=?")) {
				// A null type is written as SQL null. Otherwise its ordinal is stored.
				ps.setObject(1, type == null ? null : type.ordinal());
				ps.setDouble(2, age);
				ps.setInt(3, surface.getSurfaceID());
				ps.executeUpdate();
			}
			// The in-memory surface is changed only after the commit succeeds, so it never shows a
			// value that was not saved.
			scheme.getDatabase().commit();
			surface.setType(type);
			surface.setAge(age);
			ok = true;
			dispose();
		} catch (SQLException e) {
			// On failure the transaction is rolled back. ok stays false and the dialog stays open.
			scheme.getDatabase().doRollback();
			FrameRensaza.showStackError("SQL Error", e, scheme.getDatabase());
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxType = new javax.swing.JComboBox<>();
		jTextFieldAge = new javax.swing.JTextField(10);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Type:"));
		jPanelFields.add(jComboBoxType);
		jPanelFields.add(new javax.swing.JLabel("Age (Ma):"));
		jPanelFields.add(jTextFieldAge);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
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
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Surface.SurfaceType> jComboBoxType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldAge;
	// End of variables declaration//GEN-END:variables
}
