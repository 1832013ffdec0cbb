/*
 * Shows a modal dialog where the user picks one well list of a project, and can also add, rename
 * or delete the project's well lists. A fixed project may be passed in; otherwise the user picks
 * one from a combo box, and each change of project reloads the list through initWellLists. The
 * chosen list ends up in the selection field, which callers read through getSelection or
 * getWellList after the dialog closes. Edits are committed to the SBdb at once, and a failed
 * delete is rolled back.
 */
package rensaza;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import jsbchart.core.ChartManager;

import rensaza.sbdb.ProjectUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBRestrictable;
import model3.SBdb;
import model3.exception.SuppressedSQLException;
import model3.project.Project;
import model3.project.WellList;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * DialogSelectProjectWellList - Dialog for selecting, adding, editing or deleting the well lists of a project.
 */
public class DialogSelectProjectWellList extends JDialog
{
   /**
    * Database handle used for loading, adding, updating and deleting well lists and for the
    * write-permission check.
    */
   private final SBdb sbdb;
   /**
    * Checks whether charts still use a well list before it is deleted; when null, the Delete
    * button is hidden because the delete handler calls it unconditionally.
    */
   private final ChartManager chartManager;
   /**
    * Backs the project combo box once init replaces the placeholder model set in initComponents.
    */
   private final DefaultComboBoxModel comboBoxModelProjects = new DefaultComboBoxModel();
   /**
    * Backs jListWellLists; initWellLists refills it in sorted order each time the project changes
    * or a list is deleted.
    */
   private final DefaultListModel        model               = new DefaultListModel();
   /**
    * Project whose well lists are shown, or null when none is chosen, in which case the list stays
    * empty and Add is refused.
    */
   private Project project;
   /**
    * Result of the dialog: set by OK to the highlighted list or by Add to the new list, and left
    * null on Cancel or on closing the window.
    */
   private WellList selection = null;

   /**
    * Creates new form DialogSelectProjectWellList
    */
   public DialogSelectProjectWellList(Window parent, SBdb inSBdb, Project inProject, ChartManager chartManager)
      throws SuppressedSQLException
   {
      // The default modality type blocks the caller's setVisible(true) until dispose, so the
      // caller can read the selection right after.
      super(parent, Dialog.DEFAULT_MODALITY_TYPE);
      this.sbdb = inSBdb;
      this.chartManager = chartManager;

      // Components must exist before init, which configures them and loads data into them.
      initComponents();
      init(inProject);
   }

   private void init(Project inProject) throws SuppressedSQLException
   {
      setTitle("Well List : Select");

      // Replaces the placeholder string items that initComponents put in the combo.
      jComboBoxProject.setModel(comboBoxModelProjects);

      if (inProject != null)
      {
         // project is set before the element is added, so the combo action fired by that first
         // addElement finds no change and does not reload; the single load happens at
         // initWellLists below.
         this.project = inProject;
         comboBoxModelProjects.addElement(inProject);
         comboBoxModelProjects.setSelectedItem(inProject);
         // With a project given by the caller, the project choice is locked: the combo, the "..."
         // button and the label are all disabled.
         jComboBoxProject.setEnabled(false);
         jButtonProjects.setEnabled(false);
         jLabelProject.setEnabled(false);
      }
      else
      {
         initProjectList();
      }

      initWellLists();

      // Enter triggers the Close button, which is labelled Cancel, so pressing Enter closes the
      // dialog without a selection.
      getRootPane().setDefaultButton(jButtonClose);
      jListWellLists.repaint();

      if (chartManager == null)
      {
         jButtonDelete.setVisible(false);
      }

      // Add, Edit and Delete are disabled together, and the Delete button may already be hidden
      // for a missing chartManager.
      if (!SBRestrictable.canWrite(sbdb))      // don't allow update without update permissions
      {
         jButtonAdd.setEnabled(false);
         jButtonEdit.setEnabled(false);
         jButtonDelete.setEnabled(false);
      }
   }

   /**
    * Reloads the project combo while trying to keep the current choice. Clearing and reselecting
    * change the combo's selection, which fires jComboBoxProjectActionPerformed and so may switch
    * the shown well lists.
    */
   private void initProjectList() throws SuppressedSQLException
   {
      Project selectedProject = null;

      // Only a Project counts as a choice; any other item leaves selectedProject null, so nothing
      // is reselected after the reload.
      if (jComboBoxProject.getSelectedItem() instanceof Project p)
      {
         selectedProject = p;
      }

      comboBoxModelProjects.removeAllElements();
      ProjectUtils.loadProjectCombo(sbdb, comboBoxModelProjects, true);
      jComboBoxProject.setSelectedItem(selectedProject);
   }

   /**
    * Refills the list with the current project's well lists, sorted by WellList's natural order.
    * If exactly one list is found it is selected; otherwise the earlier selection is restored when
    * an equal item is still present.
    */
   private void initWellLists()
   {
      // Read before clearing, because removeAllElements drops the selection.
      Object pSelection = jListWellLists.getSelectedValue();

      model.removeAllElements();

      if (project != null)
      {
         List<WellList> list = sbdb.getWellListService().getWellLists(project.getID());
         Collections.sort(list);
         model.addAll(list);
         if (model.getSize() == 1)
         {
            // A single entry is preselected so OK or a double-click works at once. With 3 entries
            // and none selected before, nothing is selected.
            jListWellLists.setSelectedIndex(0);
         }
         else if (pSelection != null)
         {
            // The true argument scrolls the restored item into view.
            jListWellLists.setSelectedValue(pSelection, true);
         }
      }

      jListWellLists.repaint();
   }

   /**
    * This method is called from within the constructor to initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is always
    * regenerated by the Form Editor.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jButtonAdd = new JButton();
      jButtonEdit = new JButton();
      jButtonDelete = new JButton();
      jButtonClose = new JButton();
      jScrollPane1 = new JScrollPane();
      jListWellLists = new JList<WellList>();
      jButtonOK = new JButton();
      jLabelProject = new JLabel();
      jComboBoxProject = new JComboBox<String>();
      jButtonProjects = new JButton();

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setMinimumSize(new Dimension(300, 300));

      jButtonAdd.setFont(jButtonAdd.getFont());
      jButtonAdd.setText("Add...");
      jButtonAdd.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonAddActionPerformed(evt);
         }
      });

      jButtonEdit.setFont(jButtonEdit.getFont());
      jButtonEdit.setText("Edit...");
      jButtonEdit.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonEditActionPerformed(evt);
         }
      });

      jButtonDelete.setFont(jButtonDelete.getFont());
      jButtonDelete.setText("Delete");
      jButtonDelete.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonDeleteActionPerformed(evt);
         }
      });

      jButtonClose.setFont(jButtonClose.getFont());
      jButtonClose.setText("Cancel");
      jButtonClose.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonCloseActionPerformed(evt);
         }
      });

      jListWellLists.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
      jListWellLists.setModel(model);
      jListWellLists.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            jListWellListsMouseClicked(evt);
         }
      });
      jScrollPane1.setViewportView(jListWellLists);

      jButtonOK.setFont(jButtonOK.getFont());
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonOKActionPerformed(evt);
         }
      });

      jLabelProject.setText("Project:");

      jComboBoxProject.setMaximumRowCount(60);
      // Placeholder items only; init swaps in comboBoxModelProjects before the dialog is shown.
      jComboBoxProject.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
      jComboBoxProject.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jComboBoxProjectActionPerformed(evt);
         }
      });

      jButtonProjects.setText("...");
      jButtonProjects.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonProjectsActionPerformed(evt);
         }
      });

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(layout.createSequentialGroup()
                  .add(jLabelProject)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(jButtonProjects))
               .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
               .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .add(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .add(jButtonClose))
            .addContainerGap())
      );
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
               .add(jLabelProject)
               .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(jButtonProjects))
            .add(7, 7, 7)
            .add(layout.createParallelGroup(GroupLayout.LEADING)
               .add(layout.createSequentialGroup()
                  .add(jButtonAdd)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(jButtonEdit)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(jButtonDelete)
                  .addPreferredGap(LayoutStyle.RELATED, 56, Short.MAX_VALUE)
                  .add(jButtonOK)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(jButtonClose))
               .add(jScrollPane1))
            .addContainerGap())
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

   private void jButtonOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
   {//GEN-HEADEREND:event_jButtonOKActionPerformed
      // The field is assigned even when nothing is highlighted, so an empty OK leaves selection
      // null and keeps the dialog open.
      selection = jListWellLists.getSelectedValue();
      if (selection == null)
      {
         JOptionPane.showMessageDialog(this, 
            "Select a well list", getTitle(), JOptionPane.ERROR_MESSAGE);
         return;
      }

      dispose();
   }//GEN-LAST:event_jButtonOKActionPerformed

   private void jListWellListsMouseClicked(MouseEvent evt)//GEN-FIRST:event_jListWellListsMouseClicked
   {//GEN-HEADEREND:event_jListWellListsMouseClicked
      // A double-click behaves like OK, so the same no-selection check and dispose apply; the null
      // event is fine because the OK handler ignores it.
      if (evt.getClickCount() > 1)
      {
         jButtonOKActionPerformed(null);
      }
   }//GEN-LAST:event_jListWellListsMouseClicked

   private void jButtonEditActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonEditActionPerformed
   {//GEN-HEADEREND:event_jButtonEditActionPerformed
      try
      {
         WellList wellList = jListWellLists.getSelectedValue();
         if (wellList == null)
         {
            JOptionPane.showMessageDialog(this, "Select a well list to edit", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
         }

         // Reuses DialogProject as a generic name-and-description editor, prefilled with the
         // list's current values.
         DialogProject dialog = new DialogProject(this, "Well List : Edit Details", wellList.getName(), wellList.getDescription(), true);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
         if (dialog.isOK())
         {
            // The name comes from getProjectName because DialogProject serves both projects and
            // well lists. The list object is updated in place, so a repaint is enough to show the
            // new name, though the list is not re-sorted.
            wellList.update(sbdb, dialog.getProjectName(), dialog.getDescr());
            sbdb.commit();
            jListWellLists.repaint();
         }
      }
      catch (SBPermissionException | SQLException e)
      {
         SbugsExceptionHandler.showStackError(e, this);
      }
   }//GEN-LAST:event_jButtonEditActionPerformed

   private void jButtonAddActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddActionPerformed
   {//GEN-HEADEREND:event_jButtonAddActionPerformed
      // A new list needs a project ID, so Add is refused when no project is chosen.
      if (project == null)
      {
         JOptionPane.showMessageDialog(this, "Select a project", getTitle(), JOptionPane.ERROR_MESSAGE);
         return;
      }

      DialogProject dialog = new DialogProject(this, "Well List : Add", null, null, true);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      if (dialog.isOK())
      {
         try
         {
            // The new list becomes the dialog's result and the dialog closes, just as if it had
            // been chosen with OK. On failure the assignment never happens and the dialog stays
            // open.
            selection = sbdb.addWellList(dialog.getProjectName(), dialog.getDescr(), project.getID());
            sbdb.commit();
            dispose();
         }
         catch (InvalidFieldException | SBPermissionException | SQLException e)
         {
            SbugsExceptionHandler.showStackError(e, this);
         }
      }
   }//GEN-LAST:event_jButtonAddActionPerformed

   private void jButtonDeleteActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonDeleteActionPerformed
   {//GEN-HEADEREND:event_jButtonDeleteActionPerformed
      // Keeps at least one well list per project: with only one entry the delete is refused before
      // anything else is checked.
      if (jListWellLists.getModel().getSize() < 2)
      {
         JOptionPane.showMessageDialog(this, "You must have at least one well list in a project", getTitle(), JOptionPane.ERROR_MESSAGE);
         return;
      }

      WellList wellList = jListWellLists.getSelectedValue();
      if (wellList == null)
      {
         JOptionPane.showMessageDialog(this, "Select a well list", getTitle(), JOptionPane.ERROR_MESSAGE);
         return;
      }

      int opt = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this well list?", "Delete Well List", JOptionPane.YES_NO_OPTION);
      // 0 is JOptionPane.YES_OPTION; No or closing the prompt cancels.
      if (opt != 0)
      {
         return;
      }

      try
      {
         // The chart manager signals through InvalidFieldException that a chart still uses this
         // list; its message is shown as a warning and nothing is deleted.
         chartManager.checkWellListDelete(wellList.getID());
      }
      catch (InvalidFieldException ife)
      {
         JOptionPane.showMessageDialog(this, "Can't delete well list:\n" + ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      catch (SQLException sql)
      {
         SbugsExceptionHandler.showStackError("SQL Error checking for well list in charts", sql, this);
         return;
      }

      try
      {
         sbdb.deleteWellList(wellList.getID());
         sbdb.commit();
         // Reloads from the database so the deleted entry disappears and the remaining entries
         // stay sorted.
         initWellLists();
      }
      catch (SBPermissionException | SQLException | SBException sql)
      {
         // Undoes a partial delete before the error is shown, so later commits do not include it.
         sbdb.doRollback();
         SbugsExceptionHandler.showStackError(sql, this);
      }
   }//GEN-LAST:event_jButtonDeleteActionPerformed

   private void jButtonCloseActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCloseActionPerformed
   {//GEN-HEADEREND:event_jButtonCloseActionPerformed
      dispose();
   }//GEN-LAST:event_jButtonCloseActionPerformed

   private void jButtonProjectsActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonProjectsActionPerformed
   {//GEN-HEADEREND:event_jButtonProjectsActionPerformed
      try
      {
         // Opens the project manager 25 pixels below and to the right of this dialog's top-left
         // corner.
         DialogSelectProject dialogProjects = new DialogSelectProject(this, true, sbdb);
         Point p = getLocation();
         dialogProjects.setLocation(p.x + 25, p.y + 25);
         dialogProjects.setVisible(true);
         // Reloads the combo after the project dialog closes, so projects added or renamed there
         // appear, and the earlier choice is kept where possible.
         initProjectList();

         if (dialogProjects.selection != null)
         {
            // Selecting the project the user picked there fires the combo action, which switches
            // the shown well lists.
            jComboBoxProject.setSelectedItem(dialogProjects.selection);
         }
      }
      catch (SQLException | SBException sql)
      {
         StackError.showStackError("Error", sql);
      }
   }//GEN-LAST:event_jButtonProjectsActionPerformed

   /**
    * Runs on every change of the combo's selection, including those made from code in
    * initProjectList and init.
    */
   private void jComboBoxProjectActionPerformed(ActionEvent evt)//GEN-FIRST:event_jComboBoxProjectActionPerformed
   {//GEN-HEADEREND:event_jComboBoxProjectActionPerformed
      Object o = jComboBoxProject.getSelectedItem();
      // Non-Project items, such as null after the combo is cleared, count as no project, so the
      // list is emptied.
      if (!(o instanceof Project))
      {
         o = null;
      }

      Project p = (Project)o;
      // Compared by reference, so reselecting the same object does not reload the list or lose its
      // selection.
      if (p != project)
      {
         project = p;
         initWellLists();
      }
   }//GEN-LAST:event_jComboBoxProjectActionPerformed

   /**
    * Returns the same field as getSelection: null unless the dialog closed through OK or a
    * successful Add.
    */
   public WellList getWellList()
   {
       return selection;
   }

   public WellList getSelection()
   {
      return selection;
   }
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton jButtonAdd;
   private JButton jButtonClose;
   private JButton jButtonDelete;
   private JButton jButtonEdit;
   private JButton jButtonOK;
   private JButton jButtonProjects;
   private JComboBox<String> jComboBoxProject;
   private JLabel jLabelProject;
   private JList<WellList> jListWellLists;
   private JScrollPane jScrollPane1;
   // End of variables declaration//GEN-END:variables

}
