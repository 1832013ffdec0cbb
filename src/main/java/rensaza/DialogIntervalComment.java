/*
 * Adds an interval comment to a well version when intcom is null, or edits the given one. Depths
 * are typed in the display units and stored in metres. When editing, the fields are filled from
 * the existing comment, converted from metres. OK parses and checks the two depths, then runs an
 * INSERT or UPDATE on the INTCMMNTS table with the current user and time. It then commits and
 * reloads the version so its data reflect the change. An SQL error rolls back, shows the stack,
 * and leaves the dialog open with ok false.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.Intcom;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

/**
 * Adds or edits an interval comment of a well version: top and base depth (in the display units)
 * and the text. Written and committed on OK, then the version is read again.
 */
public class DialogIntervalComment extends JDialog {

	private final SBdb sbdb;
	private final Well well;
	private final WellInterp interp;
	private final Intcom intcom;
	private final DepthUnits units;
	private final int igdType;
	/**
	 * Set only after the row is written, committed and the version reloaded.
	 */
	private boolean ok = false;

	public DialogIntervalComment(Frame parent, boolean modal, SBdb sbdb, Well well, WellInterp interp, Intcom intcom, char units, int igdType) {
		super(parent, modal);
		this.sbdb = sbdb;
		this.well = well;
		this.interp = interp;
		this.intcom = intcom;
		this.units = DepthUnits.getUnits(units);
		// When editing, the existing comment's type wins; the igdType argument is used only for a
		// new comment.
		this.igdType = intcom != null ? intcom.getIGDType() : igdType;
		initComponents();
		setTitle((intcom == null ? "Interval Comment : Add : " : "Interval Comment : Edit : ") + well.toString());
		if (intcom != null) {
			// The stored metres are shown in the display units.
			jTextFieldTop.setText(Double.toString(DepthUtils.convFromM(intcom.getTopDepth(), this.units)));
			jTextFieldBase.setText(Double.toString(DepthUtils.convFromM(intcom.getBaseDepth(), this.units)));
			jTextAreaComments.setText(intcom.getComments());
		}
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		double top, base;
		try {
			// Surrounding spaces are trimmed. An empty or non-numeric field throws here and gives
			// the warning below.
			top = DepthUtils.convToM(Double.parseDouble(jTextFieldTop.getText().trim()), units);
			base = DepthUtils.convToM(Double.parseDouble(jTextFieldBase.getText().trim()), units);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The depths must be numbers.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The check is made on the converted metre values. Equal depths pass, so top 100 and base
		// 100 is accepted, while top 120 with base 100 is refused.
		if (base < top) {
			JOptionPane.showMessageDialog(this, "The base must be below the top.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Both statements share parameters 1 to 5, so the same setters fill either one. An update
		// leaves the well, version and type of the row unchanged.
		String sql = intcom == null
				? "INSERT INTO " + sbdb.DBTableName("INTCMMNTS") + " (top_depth, base_depth, comments, modifier, modified, well_id, interp_id, igd_type) VALUES (?,?,?,?,?,?,?,?)"
				: "UPDATE " + sbdb.DBTableName("INTCMMNTS") + " SET top_depth=?, base_depth=?, comments=?, modifier=?, modified=? WHERE intcom_id=?";
		try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
			ps.setDouble(1, top);
			ps.setDouble(2, base);
			ps.setString(3, jTextAreaComments.getText().trim());
			ps.setInt(4, sbdb.getUserID());
			// The modified time comes from this machine's clock.
			ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			if (intcom == null) {
				ps.setInt(6, well.getWellID());
				ps.setInt(7, interp.getHeader().getInterpID());
				// These three values are needed only for an insert, at positions 6 to 8.
				ps.setInt(8, igdType);
			} else {
				// In an update, parameter 6 is the row's id in the WHERE clause.
				ps.setInt(6, intcom.getID());
			}
			ps.executeUpdate();
			sbdb.commit();
			// If load throws, the rollback below comes after the commit, so the written row stays
			// while ok remains false.
			interp.load();
			ok = true;
			dispose();
		} catch (SQLException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldTop = new javax.swing.JTextField(10);
		jTextFieldBase = new javax.swing.JTextField(10);
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaComments = new javax.swing.JTextArea(5, 35);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Top depth:"));
		jPanelFields.add(jTextFieldTop);
		jPanelFields.add(new javax.swing.JLabel("Base depth:"));
		jPanelFields.add(jTextFieldBase);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.NORTH);
		jTextAreaComments.setLineWrap(true);
		jTextAreaComments.setWrapStyleWord(true);
		jScrollPane.setViewportView(jTextAreaComments);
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
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextArea jTextAreaComments;
	private javax.swing.JTextField jTextFieldBase;
	private javax.swing.JTextField jTextFieldTop;
	// End of variables declaration//GEN-END:variables
}
