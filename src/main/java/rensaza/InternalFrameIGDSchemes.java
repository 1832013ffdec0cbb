package rensaza;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import model3.IGDInterval;
import model3.IGDScheme;
import model3.SBdb;

import rensaza.list.RestrictableListRenderer;
import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsSession;

import util.SBException;

/**
 * The interpretation schemes (chronostratigraphy, lithostratigraphy, biozones, sequences) of the
 * database, one type at a time: add a scheme or open one in the scheme editor. Closing the frame
 * only hides it and unticks its menu item.
 */
public class InternalFrameIGDSchemes extends JInternalFrame {

	private static final int[] IGD_TYPES = {3, 2, 4, 10};

	private final FrameInterpretations parent;
	private final SBdb sbdb;
	private final JCheckBoxMenuItem menuCheckBox;
	private final DefaultListModel<IGDScheme> model = new DefaultListModel<>();

	public InternalFrameIGDSchemes(FrameInterpretations parent, SBdb sbdb, JCheckBoxMenuItem menuCheckBox) {
		this.parent = parent;
		this.sbdb = sbdb;
		this.menuCheckBox = menuCheckBox;
		initComponents();
		setTitle("Schemes");
		for (int type : IGD_TYPES)
			jComboBoxType.addItem(IGDInterval.getIGDName(type));
		jComboBoxType.addActionListener(evt -> reInit());
		jListSchemes.setCellRenderer(new RestrictableListRenderer());
		reInit();
	}

	private int getIGDType() {
		return IGD_TYPES[Math.max(0, jComboBoxType.getSelectedIndex())];
	}

	/** Reloads the schemes of the chosen type. */
	void reInit() {
		model.clear();
		try {
			for (IGDScheme s : sbdb.getIGDSchemes(getIGDType()))
				model.addElement(s);
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	private void openScheme(IGDScheme scheme) {
		try {
			DialogIGDScheme dialog = new DialogIGDScheme(parent, true, sbdb, scheme, getIGDType(), SbugsSession.getSession().getChartManager());
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			reInit();
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error opening scheme", e, sbdb);
		}
	}

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
		IGDScheme scheme = jListSchemes.getSelectedValue();
		if (scheme == null) {
			JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		openScheme(scheme);
	}//GEN-LAST:event_jButtonEditActionPerformed

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		menuCheckBox.setSelected(false);
		setVisible(false);
	}//GEN-LAST:event_jButtonCloseActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jComboBoxType = new javax.swing.JComboBox<>();
		jScrollPane = new javax.swing.JScrollPane();
		jListSchemes = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
			public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
				jButtonCloseActionPerformed(null);
			}
		});
		getContentPane().add(jComboBoxType, java.awt.BorderLayout.NORTH);
		jListSchemes.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				if (evt.getClickCount() > 1)
					jButtonEditActionPerformed(null);
			}
		});
		jScrollPane.setViewportView(jListSchemes);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(evt -> openScheme(null));
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(this::jButtonEditActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(this::jButtonCloseActionPerformed);
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonEdit);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		setSize(350, 400);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JComboBox<String> jComboBoxType;
	private javax.swing.JList<IGDScheme> jListSchemes;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
