/*
 * Offers the well panel types that are interpretation panels, together with the schemes that
 * interp.getIGDSchemes(4) returns, and builds a chart panel for the given block from the chosen
 * type's default template. The scheme box only matters for biozone types: typeChanged enables it
 * for those, and the OK handler binds the scheme only then. On success, panel holds the new panel
 * and isOK reports true. On failure or Cancel, panel stays null.
 */
package rensaza;

import java.awt.Dialog;

import javax.swing.JDialog;

import jsbchart.block.BlockType;
import jsbchart.block.WellBlock;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;

import model3.IGDScheme;
import model3.SBdb;
import model3.WellInterp;

/**
 * Picks an interpretation panel type (and, for a biozone panel, its scheme) to add to an
 * untemplated well block; panel is the new panel (made from the type's default template) after
 * isOK.
 */
public class DialogSelectIGDPanel extends JDialog {

	private final SBdb db;
	private final WellBlock block;
	private final ChartManager chartManager;
	/**
	 * Becomes true only after PanelFactory returns a panel, so isOK being true implies that panel
	 * is set.
	 */
	private boolean ok = false;
	public SBPanel panel = null;

	public DialogSelectIGDPanel(Dialog parent, boolean modal, SBdb db, WellBlock block, String title, WellInterp interp, ChartManager chartManager) {
		super(parent, modal);
		this.db = db;
		this.block = block;
		this.chartManager = chartManager;
		initComponents();
		setTitle(title);
		for (PanelType t : PanelType.getPanelTypes(BlockType.WELL))
			if (t.isInterpPanel())
				jComboBoxType.addItem(t);
		for (IGDScheme s : interp.getIGDSchemes(4))
			jComboBoxScheme.addItem(s);
		// The listener is attached after the boxes are filled, so the addItem calls don't trigger
		// typeChanged. The explicit call then sets the scheme box's enabled state for the first
		// type.
		jComboBoxType.addActionListener(evt -> typeChanged());
		typeChanged();
	}

	private void typeChanged() {
		PanelType t = (PanelType) jComboBoxType.getSelectedItem();
		jComboBoxScheme.setEnabled(t != null && PanelType.isBiozonePanel(t));
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		PanelType type = (PanelType) jComboBoxType.getSelectedItem();
		// With no panel type in the box, OK does nothing and the dialog stays open.
		if (type == null)
			return;
		try {
			PanelTemplate template = chartManager.getDefaultPanelTemplate(type);
			PanelOcc occ = null;
			// The scheme is read even when its box is disabled, but it is used only for a biozone
			// type. A biozone type with an empty scheme box gets a null occurrence, like any other
			// type.
			IGDScheme scheme = (IGDScheme) jComboBoxScheme.getSelectedItem();
			if (PanelType.isBiozonePanel(type) && scheme != null) {
				// The scheme's units are loaded before the panel is created from it.
				scheme.loadUnits();
				occ = new PanelOcc(template.getID(), null, null, null, null, scheme.getID());
			}
			panel = (SBPanel) PanelFactory.createPanel(block, template, occ);
			ok = true;
			dispose();
		} catch (Exception e) {
			// Any failure leaves the dialog open with ok false and panel still null, so the user
			// can pick another type or cancel.
			FrameRensaza.showStackError("Error adding panel", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxType = new javax.swing.JComboBox<>();
		jComboBoxScheme = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Panel:"));
		jPanelFields.add(jComboBoxType);
		jPanelFields.add(new javax.swing.JLabel("Biozone scheme:"));
		jPanelFields.add(jComboBoxScheme);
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
	private javax.swing.JComboBox<IGDScheme> jComboBoxScheme;
	private javax.swing.JComboBox<PanelType> jComboBoxType;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
