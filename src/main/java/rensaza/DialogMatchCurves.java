/*
 * Shows the curves of a workspace well beside those of its linked database well and copies
 * selected workspace curves into the database well. refresh reloads both lists; the copy handler
 * checks each selected curve for overlap, stores the rest together, commits and reloads, or rolls
 * back and reports any failure.
 */
package rensaza;

import com.stratadata.model3.well.curve.Curve;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.Well;
import model3.WsWell;

/**
 * The wireline log curves of a workspace well beside those of the matched database well: the
 * selected workspace curves are added to the database well (committed).
 */
public class DialogMatchCurves extends JDialog {

	/**
	 * The workspace well; its getLink gives the database well, or null when it is not matched.
	 */
	private final WsWell well;
	private final DefaultListModel<Curve> wsModel = new DefaultListModel<>();
	private final DefaultListModel<Curve> dbModel = new DefaultListModel<>();

	public DialogMatchCurves(Frame parent, boolean modal, WsWell well, char units) {
		super(parent, modal);
		this.well = well;
		initComponents();
		setTitle("Curves : " + well.toString());
		refresh();
	}

	private void refresh() {
		wsModel.clear();
		dbModel.clear();
		try {
			for (Curve c : well.getCurves().getCurves(false))
				wsModel.addElement(c);
			// Without a link the database list stays empty.
			if (well.getLink() != null)
				for (Curve c : well.getLink().getCurves().getCurves(false))
					dbModel.addElement(c);
		} catch (Exception e) {
			// A load error leaves in the lists whichever curves were added before it.
			FrameRensaza.showStackError("Error loading curves", e, well.getDataModel());
		}
	}

	private void jButtonCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopyActionPerformed
		Well dbWell = well.getLink();
		if (dbWell == null) {
			JOptionPane.showMessageDialog(this, "Match the well first.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			List<Curve> toCopy = new ArrayList<>();
			for (Curve c : jListWs.getSelectedValuesList()) {
				// Each curve is copied before the overlap check, so the check runs on the curve as
				// it would be stored.
				Curve copy = Curve.copyOf(c, 0, null, c.getAbr());
				// An overlapping curve is skipped with a warning while the others still go ahead;
				// the check is against the database well's existing curves.
				if (dbWell.getCurves().checkOverlap(copy)) {
					JOptionPane.showMessageDialog(this, c.getAbr() + " overlaps a curve of the database well and is not added.", getTitle(), JOptionPane.WARNING_MESSAGE);
					continue;
				}
				toCopy.add(copy);
			}
			// Stored in one call and committed once; a failure anywhere before the commit is
			// rolled back below.
			dbWell.addAndStoreCurves(toCopy);
			dbWell.getDataModel().commit();
			// Reloading shows the added curves in the database list.
			refresh();
		} catch (Exception e) {
			dbWell.getDataModel().doRollback();
			FrameRensaza.showStackError("Error adding curves", e, dbWell.getDataModel());
		}
	}//GEN-LAST:event_jButtonCopyActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jSplitPane = new javax.swing.JSplitPane();
		jListWs = new javax.swing.JList<>(wsModel);
		jListDb = new javax.swing.JList<>(dbModel);
		jPanelButtons = new javax.swing.JPanel();
		jButtonCopy = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		javax.swing.JScrollPane wsPane = new javax.swing.JScrollPane(jListWs);
		wsPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Workspace"));
		javax.swing.JScrollPane dbPane = new javax.swing.JScrollPane(jListDb);
		dbPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Database"));
		jSplitPane.setLeftComponent(wsPane);
		jSplitPane.setRightComponent(dbPane);
		// Extra width is shared evenly between the two lists.
		jSplitPane.setResizeWeight(0.5);
		jSplitPane.setPreferredSize(new java.awt.Dimension(600, 300));
		getContentPane().add(jSplitPane, java.awt.BorderLayout.CENTER);
		jButtonCopy.setText("Add Selected to Database");
		jButtonCopy.addActionListener(this::jButtonCopyActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonCopy);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonCopy;
	private javax.swing.JList<Curve> jListDb;
	private javax.swing.JList<Curve> jListWs;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JSplitPane jSplitPane;
	// End of variables declaration//GEN-END:variables
}
