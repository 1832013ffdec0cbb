/*
 * Shows the database's group sets in a list and runs the user's actions on the selected set: add,
 * edit, delete, permissions, opening its groups, and finding charts that use it. loadSets fills
 * the list model, sorting sets with project ID 0 ahead of the rest. The panel observes the
 * database. A change reported by a set only repaints the list, while a database notification
 * carrying a set reloads it on the event thread. Each action starts with getSelected, which warns
 * and returns null when nothing is selected. Deletion checks chart usage first, deletes and
 * commits, and rolls back on failure.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import jsbchart.core.PanelTemplate;

import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.SBChart;
import model3.SBRestrictable;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class JPanelSets extends JPanel implements Observer
{
	/**
	 * Owning frame; it supplies the project filter, the open group frames and, through its own
	 * parent, the chart manager.
	 */
	private final FrameTaxaDB parent;
	private final SBdb sbdb;
	/**
	 * Backing model of jListSets; loadSets rebuilds it and deleteSet removes from it.
	 */
	private final DefaultListModel setModel = new DefaultListModel();

	@Override
	public void update(Observable obs, Object obj)
	{
		// A set reporting its own change is still the same object in the model, so repainting is
		// enough to show it; any other observable must pass a set as the argument to force a full
		// reload.
		if (obs instanceof TxGroupSet)
		{
			// Observer callbacks can come from any thread, but Swing components must only be
			// touched on the event dispatch thread, so the work is queued with invokeLater.
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					jListSets.repaint();
				}
			});
		}
		else if (obj != null && obj instanceof TxGroupSet)
		{
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						loadSets();
					}
					catch (SQLException sql)
					{
						// run() cannot throw checked exceptions, so a failed reload is reported
						// here instead of reaching the caller of update.
						FrameRensaza.showStackError("SQL Error", sql, sbdb);
					}
				}
			});
		}
	}

	/** Creates new form JPanelSets */
	public JPanelSets(FrameTaxaDB parent, SBdb db) throws SQLException
	{
		this.parent = parent;
		sbdb = db;
		// initComponents must come first because init uses jListSets and jMenuItemDelete. Neither
		// call loads any sets, so the list stays empty until loadSets runs or a notification
		// arrives.
		initComponents();
		init();
	}

	private void init() throws SQLException
	{
		sbdb.addObserver(this);
		jListSets.setCellRenderer(new RestrictableProjectListCellRenderer());
		jListSets.repaint();

		//can it be deleted
		if (!SBRestrictable.canWrite(sbdb))
		{
			// Without write access only Delete is disabled; the other menu items stay available.
			jMenuItemDelete.setEnabled(false);
		}
	}

	/**
	 * Puts sets with project ID 0 first and keeps the sets' natural order within each group. For
	 * example, sets with project IDs 5, 0, 3, 0 sort as the two 0 sets in compareTo order, then 3
	 * and 5 in compareTo order.
	 */
	private static class TxGroupSetComparator implements Comparator<TxGroupSet>
	{

		@Override
		public int compare(TxGroupSet o1, TxGroupSet o2)
		{

			if (o1.getProjID() == 0 && o2.getProjID() == 0)
			{
				return o1.compareTo(o2);
			}
			else if (o1.getProjID() == 0)
			{
				return -1;
			}
			else if (o2.getProjID() == 0)
			{
				return 1;
			}
			else
			{
				return o1.compareTo(o2);
			}

		}

	}

	/**
	 * Clears the model first, so repeated calls replace the list rather than append to it. The
	 * source of sets depends on the parent's "show all projects" choice.
	 */
	void loadSets() throws SQLException
	{
		setModel.clear();
		List<TxGroupSet> sets;
		if (parent.showAllProjects())
		{
			// Sorting happens in place, so the unfiltered collection is copied first and the
			// database's own collection is never reordered.
			sets = new ArrayList<>(sbdb.getTxGroupSets());
		}
		else
		{
			// This list is sorted directly, without a copy.
			sets = sbdb.getTxGroupSets(parent.getProjID(), parent.showGlobal());
		}

		Collections.sort(sets, new TxGroupSetComparator());

		for (TxGroupSet set : sets)
		{
			setModel.addElement(set);
		}
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes. A non-null dialog.set means a set
	 * was created. The list is then reloaded, the new set selected, and the parent switched to its
	 * project if that project is hidden.
	 */
	void addSet()
	{
		try
		{
			DialogSet dialog = new DialogSet(parent, true, sbdb, null);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			if (dialog.set != null)
			{
				//have set
				loadSets();
				jListSets.setSelectedValue(dialog.set, true);
				if (!parent.isProjectCurrentlyVisible(dialog.set.getProjID()))
				{
					parent.setProject(dialog.set.getProjID());
				}
			}
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (final RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}

	/**
	 * Edits the selected set in a modal dialog. The model keeps the same object, so after OK a
	 * repaint shows a new name without a reload. The parent's project switches if the set's
	 * project is not visible.
	 */
	void editSet()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}
		try
		{
			final DialogSet dialog = new DialogSet(parent, true, sbdb, set);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			if (dialog.isOK())
			{
				if (!parent.isProjectCurrentlyVisible(set.getProjID()))
				{
					parent.setProject(set.getProjID());
				}
				//set may have changed name
				jListSets.repaint();
			}
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (final RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}

	/**
	 * For each group in the set, an existing internal frame is de-iconified, shown and moved to
	 * (50, 50); otherwise a new frame is created. The wait cursor is reset in finally on every
	 * path.
	 */
	void showGroups()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}

		//show open Internal frame
		try
		{
			InternalFrameGroup f;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			for (TxGroup group : set.getGroups())
			{
				if ((f = parent.getGroupFrame(group)) != null)
				{
					f.setIcon(false);
					f.setVisible(true);
					f.setLocation(50, 50);
				}
				else
				{
					parent.createInternalFrameGroup(group);
				}
			}
			return;
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
			return;
		}
		catch (PropertyVetoException e)
		{
			// A veto from setIcon is only printed, and it ends the loop with the remaining groups
			// not opened.
			e.printStackTrace();
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**Show legacy charts containing set*/
	void showLegacyCharts()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}
		
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			List<SBChart> groupSetCharts = new LinkedList<>();
			List<SBChart> charts = new LinkedList<>();
			
			SBChart.load(sbdb, charts, "%");
			for (SBChart chart : charts)
			{
				//need to load into group
				chart.loadData();
				if (chart.hasSet(set.getID()))
				{
					groupSetCharts.add(chart);
				}
			}
			
			if (!groupSetCharts.isEmpty())
			{
				DialogList.displayListDialog(parent, "Charts containing set: " + set.toString(), new UserPrefsHelper(sbdb), groupSetCharts, null);
			}
			else
			{
				JOptionPane.showMessageDialog(parent, "Set does not appear in any charts", set.getName(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (SQLException | SBException | RuntimeException re)
		{
			SbugsExceptionHandler.showStackError(re, parent);
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The order of checks is: confirm, refuse if the chart manager reports the set in use, then
	 * optionally scan legacy charts. Deletion goes ahead only if no legacy chart references the
	 * set or the scan is skipped.
	 */
	void deleteSet()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "Really delete set: " + set + "?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
		{
			return;
		}

		try
		{
			//check not used by charts
			if (!parent.parent.getChartManager().checkDeleteTxGroupSet(set.getID()))
			{
				JOptionPane.showMessageDialog(this, "Set is used in charts and cannot be deleted.", "Delete Group Set", JOptionPane.WARNING_MESSAGE);
				return;
			}
			int opt = JOptionPane.showConfirmDialog(this, "Check legacy charts for this set?", parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Closing the dialog is treated the same as Cancel and aborts the delete; choosing No
			// skips the legacy scan and deletes at once.
			if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
			{
				return;
			}
			else if (opt == JOptionPane.YES_OPTION)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				List<SBChart> setCharts = new LinkedList<>();
				List<SBChart> charts = new LinkedList<>();
				
				SBChart.load(sbdb, charts, "%");
				for (SBChart chart : charts)
				{
					//need to load into group
					chart.loadData();
					if (chart.hasSet(set.getID()))
					{
						setCharts.add(chart);
					}
				}
				
				if (!setCharts.isEmpty())
				{
					// Finding any legacy chart that uses the set stops the delete; the list is
					// shown so those charts can be reviewed.
					DialogList.displayListDialog(parent, "Charts containing set: " + set.toString(), new UserPrefsHelper(sbdb), setCharts, null);
					return;
				}
				else if (JOptionPane.showConfirmDialog(this, "Set not linked to charts.\nContinue to delete?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			
			// The database delete comes before the model update and the commit; a failure at any
			// step goes to the rollback below.
			sbdb.deleteTxGroupSet(set);
			setModel.removeElement(set);
			sbdb.commit();
			jListSets.repaint();
		}
		catch (SBException | SBPermissionException | SQLException sql)
		{
			// Rolls back the uncommitted database delete before reporting SBException,
			// SBPermissionException or SQLException alike.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (final RuntimeException re)
		{
			StackError.showStackError("", re);
		}
		finally
		{
			
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/** This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor. */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{

		jPopupMenu1 = new JPopupMenu();
		jMenuItemOpenGroups = new JMenuItem();
		jSeparator1 = new JPopupMenu.Separator();
		jMenuItemDelete = new JMenuItem();
		jMenuItemPermissions = new JMenuItem();
		jScrollPane3 = new JScrollPane();
		jListSets = new JList<TxGroupSet>();
		jLabel1 = new JLabel();

		jMenuItemOpenGroups.setText("Open groups");
		jMenuItemOpenGroups.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jMenuItemOpenGroupsActionPerformed(evt);
			}
		});
		jPopupMenu1.add(jMenuItemOpenGroups);
		jPopupMenu1.add(jSeparator1);

		jMenuItemDelete.setText("Delete");
		jMenuItemDelete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jMenuItemDeleteActionPerformed(evt);
			}
		});
		jPopupMenu1.add(jMenuItemDelete);

		jMenuItemPermissions.setText("Permissions...");
		jMenuItemPermissions.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jMenuItemPermissionsActionPerformed(evt);
			}
		});
		jPopupMenu1.add(jMenuItemPermissions);

		// Minimum height 100 with zero width lets the panel shrink horizontally in a split layout.
		setMinimumSize(new Dimension(0, 100));
		setPreferredSize(new Dimension(100, 429));

		jScrollPane3.setMinimumSize(new Dimension(0, 0));
		jScrollPane3.setPreferredSize(new Dimension(100, 130));

		jListSets.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		jListSets.setModel(setModel);
		// The popup is checked on both press and release because platforms differ over which mouse
		// event is the popup trigger.
		jListSets.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				jListSetsMousePressed(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt)
			{
				jListSetsMouseReleased(evt);
			}

			@Override
			public void mouseClicked(MouseEvent evt)
			{
				jListSetsMouseClicked(evt);
			}
		});
		jScrollPane3.setViewportView(jListSets);

		// Label font is bold and two points larger than the default.
		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
		jLabel1.setText("Sets:");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The scroll pane stretches to fill the width and height under the "Sets:" label, with a
		// minimum width of 80 and a preferred height of 387.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE).addComponent(jLabel1)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(11, 11, 11).addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE).addContainerGap()));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Returns null after showing a warning dialog when nothing is selected, so callers can simply
	 * return.
	 */
	private TxGroupSet getSelected()
	{
		// The list is a raw JList, so a cast is needed here.
		final TxGroupSet set = (TxGroupSet) jListSets.getSelectedValue();
		if (set == null)
		{
			JOptionPane.showMessageDialog(parent, "No set selected", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		return set;
	}

	private void jListSetsMouseClicked(MouseEvent evt)//GEN-FIRST:event_jListSetsMouseClicked
	{//GEN-HEADEREND:event_jListSetsMouseClicked
		// A double-click, or any higher click count, opens the edit dialog for the selected set.
		if (evt.getClickCount() > 1)
		{
			editSet();
		}
	}//GEN-LAST:event_jListSetsMouseClicked

	/**
	 * Same loop as showGroups, used by the "Open groups" popup item; the wait cursor is set before
	 * the try so finally always restores it.
	 */
	private void jMenuItemOpenGroupsActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemOpenGroupsActionPerformed
	{//GEN-HEADEREND:event_jMenuItemOpenGroupsActionPerformed
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			InternalFrameGroup f;
			for (TxGroup group : set.getGroups())
			{
				if ((f = parent.getGroupFrame(group)) != null)
				{
					f.setIcon(false);
					f.setVisible(true);
					f.setLocation(50, 50);
				}
				else
				{
					parent.createInternalFrameGroup(group);
				}
			}
			return;
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jMenuItemOpenGroupsActionPerformed

	private void jListSetsMouseReleased(MouseEvent evt)//GEN-FIRST:event_jListSetsMouseReleased
	{//GEN-HEADEREND:event_jListSetsMouseReleased
		if (evt.isPopupTrigger())
		{
			jPopupMenu1.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}//GEN-LAST:event_jListSetsMouseReleased

	private void jMenuItemDeleteActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemDeleteActionPerformed
	{//GEN-HEADEREND:event_jMenuItemDeleteActionPerformed
		deleteSet();
	}//GEN-LAST:event_jMenuItemDeleteActionPerformed

	private void jMenuItemPermissionsActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemPermissionsActionPerformed
	{//GEN-HEADEREND:event_jMenuItemPermissionsActionPerformed
		permissions();
	}//GEN-LAST:event_jMenuItemPermissionsActionPerformed

	private void jListSetsMousePressed(MouseEvent evt)//GEN-FIRST:event_jListSetsMousePressed
	{//GEN-HEADEREND:event_jListSetsMousePressed
		if (evt.isPopupTrigger())
		{
			jPopupMenu1.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}//GEN-LAST:event_jListSetsMousePressed

	void permissions()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			JOptionPane.showMessageDialog(this, "Select one set", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		try
		{
			final DialogPermissions dialog = new DialogPermissions(parent, true, sbdb, set, null);
			dialog.setLocationRelativeTo(parent);
			// DOCUMENT_MODAL blocks input only to windows in the same document hierarchy, not the
			// whole application.
			dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			dialog.setVisible(true);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
	}

	/**
	 * Exposes the selection to other classes; like getSelected, it shows the warning dialog when
	 * nothing is selected.
	 */
	public TxGroupSet getSelectedSet()
	{
		return  getSelected();
	}

	/**Show the chart panels that use this set*/
	void showChartUsages()
	{
		final TxGroupSet set = getSelected();
		if (set == null)
		{
			return;
		}

		try
		{
			List<PanelTemplate> panels = parent.parent.getChartManager().getTxGroupSetPanels(set.getID());
			if (panels.isEmpty())
			{
				JOptionPane.showMessageDialog(parent, "This set is not used in any chart panels.", "Set Usage", JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				//display TableModel to show panels containing this set
				final TableModelPanelTemplates model = new TableModelPanelTemplates(sbdb, parent.parent.getChartManager());
				model.setTemplates(panels);
				final DialogTable dialog = new DialogTable(parent, true, model, "Chart Panels Using Set : " + set.getName(), false);
				// The table comes from the dialog, so the model can only configure it after the
				// dialog has been built.
				model.setupTable(dialog.getTable());
				dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
			}
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (final RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel jLabel1;
	private JList jListSets;
	private JMenuItem jMenuItemDelete;
	private JMenuItem jMenuItemOpenGroups;
	private JMenuItem jMenuItemPermissions;
	private JPopupMenu jPopupMenu1;
	private JScrollPane jScrollPane3;
	private JPopupMenu.Separator jSeparator1;
	// End of variables declaration//GEN-END:variables
}
