/*
 * Makes zones from a well version's depth/age curve (LOC) for the units of one hierarchy level of
 * a scheme. For each unit of that level whose ages overlap the curve, its ages are clipped to the
 * curve's range and turned into a top and a base depth. A zone is then built between samples at
 * those depths, with boundaries taken from the curve, added to the version and committed.
 * Observers are told once at the end, and the count of zones added is shown. An exception rolls
 * back only the zone in progress, because earlier zones are already committed.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LOC;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.SBException;

/**
 * Makes zones of a scheme in a well version from its depth/age curve: each unit of the chosen
 * hierarchy level whose ages fall within the curve becomes a zone between the depths of its top
 * and base ages. Samples are added at depths that have none. Each zone is committed.
 */
public class DialogLOCIntervals extends JDialog {

	private final Well well;
	private final SBdb db;
	private final WellInterp wellInterp;
	private final IGDScheme scheme;

	public DialogLOCIntervals(Frame parent, boolean modal, Well well, int interpID, IGDScheme scheme) throws SBException {
		super(parent, modal);
		this.well = well;
		this.db = well.getDataModel();
		// The version is looked up by interpID, and OK treats a null result as having no curve.
		this.wellInterp = well.getInterp(interpID);
		this.scheme = scheme;
		initComponents();
		setTitle("Zones from Depth/Age Curve : " + scheme);
		// Names are listed in level order; OK maps the index back to a level number.
		for (String name : IGDIntervalZone.getHierNames(scheme.getIGDType()))
			jComboBoxLevel.addItem(name);
	}

	/**
	 * Reuses the sample found at this depth if there is one. Otherwise it adds a LOG sample at
	 * that depth labelled "from depth/age".
	 */
	private Sample sampleAt(double depth) throws Exception {
		Sample sample = well.getSample(depth, null, true);
		if (sample == null)
			sample = well.addSample(depth, SampleType.LOG, "from depth/age");
		return sample;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		LOC loc = wellInterp != null ? wellInterp.getLOC() : null;
		// A curve needs at least two points to turn ages into depths.
		if (loc == null || loc.getSize() < 2) {
			JOptionPane.showMessageDialog(this, "There is no depth/age curve defined.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Combo index 0 is level 1. With no selection the index is -1, giving level 0.
		int hier = jComboBoxLevel.getSelectedIndex() + 1;
		int nAdded = 0;
		try {
			List<IGDUnitBase> units = scheme.getUnitBases();
			for (IGDUnitBase unit : units) {
				// Units of another level, or without both ages set, are skipped.
				if (unit.getHier() != hier || unit.getUage() == null || unit.getLage() == null)
					continue;
				// Skips units wholly outside the curve. With curve ages 10 to 50, a unit with Uage
				// 60 is skipped, while Uage 5 and Lage 20 overlaps.
				if (unit.getLage() < loc.getMinAge() || unit.getUage() > loc.getMaxAge())
					continue;
				// Clips the top age up to the curve's minimum. In the example above, the top age 5
				// becomes 10 and the base age stays 20.
				double top = loc.getDepth(Math.max(unit.getUage(), loc.getMinAge()), null, null, true);
				double base = loc.getDepth(Math.min(unit.getLage(), loc.getMaxAge()), null, null, false);
				// A negative depth, or a base at or above the top, skips the unit.
				if (top < 0 || base < 0 || base <= top)
					continue;
				IGDIntervalZone.Builder builder = new IGDIntervalZone.Builder(db, scheme.getIGDType(), sampleAt(top), sampleAt(base), hier, scheme.getID())
						.zones(unit, unit).topBnd(loc.getBoundary(top)).baseBnd(loc.getBoundary(base));
				wellInterp.addZone(builder, well);
				// Committed per zone, so zones already added stay if a later unit fails.
				db.commit();
				nAdded++;
			}
			// Observers are notified once, after all zones, and not at all if an exception occurs.
			wellInterp.notifyObservers();
			well.notifyObservers();
			JOptionPane.showMessageDialog(this, "Number of zones added: " + nAdded, getTitle(), JOptionPane.INFORMATION_MESSAGE);
			dispose();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error adding zones", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxLevel = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelFields.add(new javax.swing.JLabel("Units of level:"));
		jPanelFields.add(jComboBoxLevel);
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
	private javax.swing.JComboBox<String> jComboBoxLevel;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
