/*
 * Lists the interpretation schemes of the interval type chosen in the combo box and reloads that
 * list through reInit whenever the type changes or a modal scheme dialog closes. Each button
 * handler that needs a scheme goes through getSelectedScheme, which warns and returns null when
 * nothing is selected. Deletion runs its usage checks in a fixed order before anything is written,
 * then commits and notifies the scheme's observers. The frame's close box and the Close button
 * share one path: the frame is hidden and its menu item unticked, so the same instance can be
 * shown again.
 */
package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import model3.IGDHdr;
import model3.IGDInterval;
import model3.IGDScheme;
import model3.SBdb;

import rensaza.list.RestrictableListRenderer;
import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsSession;

import jsbchart.core.ChartManager;

import util.SBException;

/**
 * The interpretation schemes (chronostratigraphy, lithostratigraphy, biozones, sequences) of the
 * database, one type at a time: add a scheme, open one in the scheme editor, delete it, show its
 * usage in wells, draw the selected schemes in the Int window's scheme chart, or edit the hierarchy
 * level labels. Closing the frame only hides it and unticks its menu item.
 */
public class InternalFrameIGDSchemes extends JInternalFrame {

	/**
	 * The combo box items are added in this array's order, so the box's selected index is also an
	 * index into this array.
	 */
	private static final int[] IGD_TYPES = {3, 2, 4, 10};

	private final FrameInterpretations parent;
	private final SBdb sbdb;
	private final JCheckBoxMenuItem menuCheckBox;
	/**
	 * Backs jListSchemes, which is created in initComponents; reInit clears and refills it, so the
	 * list selection is lost on every reload.
	 */
	private final DefaultListModel<IGDScheme> model = new DefaultListModel<>();

	public InternalFrameIGDSchemes(FrameInterpretations parent, SBdb sbdb, JCheckBoxMenuItem menuCheckBox) {
		this.parent = parent;
		this.sbdb = sbdb;
		this.menuCheckBox = menuCheckBox;
		initComponents();
		setTitle("Schemes");
		for (int type : IGD_TYPES)
			jComboBoxType.addItem(IGDInterval.getIGDName(type));
		// Added only after the items, so filling the box fires no reload; the constructor then
		// loads the list once itself.
		jComboBoxType.addActionListener(evt -> reInit());
		jListSchemes.setCellRenderer(new RestrictableListRenderer());
		reInit();
	}

	private int getIGDType() {
		// With nothing selected the index is -1, and Math.max falls back to the first type instead
		// of throwing.
		return IGD_TYPES[Math.max(0, jComboBoxType.getSelectedIndex())];
	}

	/** Reloads the schemes of the chosen type. */
	void reInit() {
		model.clear();
		try {
			// If the query fails part way, the list keeps the schemes added before the failure.
			for (IGDScheme s : sbdb.getIGDSchemes(getIGDType()))
				model.addElement(s);
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	private void openScheme(IGDScheme scheme) {
		try {
			// A null scheme asks the dialog for a new one, as the Add button does. The dialog is
			// modal, so setVisible blocks until it closes and the reload then shows any change.
			DialogIGDScheme dialog = new DialogIGDScheme(parent, true, sbdb, scheme, getIGDType(), SbugsSession.getSession().getChartManager());
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			reInit();
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error opening scheme", e, sbdb);
		}
	}

	/** The selected scheme, or null (with a warning) when there is none. */
	private IGDScheme getSelectedScheme() {
		IGDScheme scheme = jListSchemes.getSelectedValue();
		// The warning is shown here, so each caller only has to check for null.
		if (scheme == null)
			JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
		return scheme;
	}

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
		IGDScheme scheme = getSelectedScheme();
		if (scheme != null)
			openScheme(scheme);
	}//GEN-LAST:event_jButtonEditActionPerformed

	/**
	 * Deletes the selected scheme when no interval, scheme, composite, curve or chart uses it. Notes
	 * on the scheme in wells are listed first (DialogIGDHdrOccs): they are removed with it, or the
	 * chosen well is opened in Samples instead.
	 */
	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		IGDScheme scheme = getSelectedScheme();
		if (scheme == null)
			return;
		try {
			// The checks stop at the first that fails: interval occurrences, then the three parent
			// collections that the message names as schemes, composites and curves, then chart
			// use.
			int occs = scheme.getNoccs();
			Collection<Integer>[] parentOccs = scheme.getParentOccs();
			String msg = null;
			if (occs > 0)
				msg = "You cannot delete this scheme because it occurs " + occs + " times in well intervals.";
			else if (!parentOccs[0].isEmpty() || !parentOccs[1].isEmpty() || !parentOccs[2].isEmpty())
				msg = "You can't delete this scheme because it is the parent of schemes/composites/curves.";
			else if (!ChartManager.checkDeleteIGDScheme(sbdb, scheme.getID()))
				msg = "You can't delete this scheme because it is used in charts.";
			if (msg != null) {
				JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// When notes exist, their dialog takes the place of the yes/no confirmation. A well
			// picked there is opened in Samples even if the delete is then cancelled, because that
			// happens before isOK is checked.
			if (!IGDHdr.getOccs(sbdb, scheme.getID()).isEmpty()) {
				DialogIGDHdrOccs dialog = new DialogIGDHdrOccs(parent, true, sbdb, scheme);
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				if (dialog.selectedWell != null)
					parent.parent.setSamplesWell(dialog.selectedWell);
				if (!dialog.isOK())
					return;
			} else if (JOptionPane.showConfirmDialog(this, "Really delete scheme: " + scheme + "?", getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
			// The commit comes before the notification, so observers see the scheme already
			// deleted; observers are detached only after they have had this last notification.
			sbdb.deleteIGDScheme(scheme);
			sbdb.commit();
			scheme.notifyObservers();
			scheme.deleteObservers();
			reInit();
		} catch (SQLException e) {
			// Undoes a partly applied delete; the SBException path below does not roll back.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		} catch (SBException e) {
			FrameRensaza.showStackError("Error deleting scheme", e, sbdb);
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void jButtonUsageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUsageActionPerformed
		IGDScheme scheme = getSelectedScheme();
		if (scheme == null)
			return;
		try {
			DialogSchemeUsage dialog = new DialogSchemeUsage(parent, true, scheme);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error opening scheme usage", e, sbdb);
		}
	}//GEN-LAST:event_jButtonUsageActionPerformed

	private void jButtonChartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChartActionPerformed
		// Used only to warn on an empty selection; every selected scheme is then copied into a new
		// list and passed on.
		if (getSelectedScheme() == null)
			return;
		try {
			parent.drawScheme(new ArrayList<>(jListSchemes.getSelectedValuesList()));
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonChartActionPerformed

	private void jButtonHierNamesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHierNamesActionPerformed
		DialogHierNames dialog = new DialogHierNames(parent, true, sbdb);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}//GEN-LAST:event_jButtonHierNamesActionPerformed

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		// Unticking the menu item keeps it matching the hidden frame, so ticking it again can show
		// this same instance.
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
		jButtonDelete = new javax.swing.JButton();
		jButtonUsage = new javax.swing.JButton();
		jButtonChart = new javax.swing.JButton();
		jButtonHierNames = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		// With DO_NOTHING_ON_CLOSE and the listener below, the close box runs the Close button's
		// handler, so the frame is hidden rather than disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
			public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
				jButtonCloseActionPerformed(null);
			}
		});
		getContentPane().add(jComboBoxType, java.awt.BorderLayout.NORTH);
		jListSchemes.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// The first click of a double-click has already selected the row, so the edit
				// handler finds a selection.
				if (evt.getClickCount() > 1)
					jButtonEditActionPerformed(null);
			}
		});
		jScrollPane.setViewportView(jListSchemes);
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		// Passing null makes openScheme create a new scheme of the current type.
		jButtonAdd.addActionListener(evt -> openScheme(null));
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(this::jButtonEditActionPerformed);
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);
		jButtonUsage.setText("Usage...");
		jButtonUsage.addActionListener(this::jButtonUsageActionPerformed);
		jButtonChart.setText("Chart...");
		jButtonChart.addActionListener(this::jButtonChartActionPerformed);
		jButtonHierNames.setText("Hierarchy labels...");
		jButtonHierNames.addActionListener(this::jButtonHierNamesActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(this::jButtonCloseActionPerformed);
		// Zero rows with three columns: the seven buttons fill three rows, and the last row holds
		// only Close.
		jPanelButtons.setLayout(new java.awt.GridLayout(0, 3, 4, 4));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonEdit);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonUsage);
		jPanelButtons.add(jButtonChart);
		jPanelButtons.add(jButtonHierNames);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		setSize(350, 400);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonChart;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JButton jButtonHierNames;
	private javax.swing.JButton jButtonUsage;
	private javax.swing.JComboBox<String> jComboBoxType;
	private javax.swing.JList<IGDScheme> jListSchemes;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
