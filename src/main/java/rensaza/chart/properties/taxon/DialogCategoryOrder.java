/*
 * Lets the user reorder a list of categories in a single-selection list backed by a
 * DefaultListModel. setCategories copies the caller's list into a new model. Move Up and Move Down
 * swap the selected row with its neighbour and keep it selected. Sort applies Category's natural
 * ordering and restores the selection. getCategories reads the model back into a fresh list, so
 * callers read the result after the dialog has been shown and check isOK, which OK sets through
 * setOK while Cancel only disposes.
 */
package rensaza.chart.properties.taxon;

import com.stratadata.model3.taxon.Category;
import com.stratadata.util.ui.SBDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

/**
 * Simple dialog to allow for changing the order of categories.
 *
 */
public class DialogCategoryOrder extends SBDialog {

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton jButtonCancel;
   private JButton jButtonMoveDown;
   private JButton jButtonMoveUp;
   private JButton jButtonOk;
   private JButton jButtonSortList;
   private JList<Category> jListCategories;
   private JScrollPane jScrollPane1;
   private JSeparator jSeparator1;
   // End of variables declaration//GEN-END:variables

   /**
    * Creates new DialogCategoryOrder form.
    */
   public DialogCategoryOrder(Frame parent, boolean modal) {
      super(parent, modal);
      // Must run before any other method, because it creates jListCategories, which every other
      // method dereferences.
      initComponents();
   }

   /**
    * Copies the given categories into a new DefaultListModel and installs it, replacing the old
    * model and its selection. Later changes to the caller's list do not reach the dialog. A null
    * list throws NullPointerException in the loop.
    */
   public void setCategories(List<Category> categories) {

      // A DefaultListModel is required because swapListItems casts the model to this type to
      // remove and insert rows.
      DefaultListModel<Category> model = new DefaultListModel<>();
      for (Category c : categories) {
         model.addElement(c);
      }
      jListCategories.setModel(model);
   }

   /**
    * Returns a new list holding the rows in their displayed order, so the caller may change it
    * without touching the dialog's model.
    */
   public List<Category> getCategories() {

      List<Category> categories = new ArrayList<>();
      for (int i = 0; i < jListCategories.getModel().getSize(); i++) {
         categories.add(jListCategories.getModel().getElementAt(i));
      }
      return categories;
   }

   /**
    * Cancel, closing the dialog without applying changes.
    */
   private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
      dispose();
   }//GEN-LAST:event_jButtonCancelActionPerformed

   /**
    * Apply the selection.
    */
   private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
      setOK();
   }//GEN-LAST:event_jButtonOkActionPerformed

   /**
    * Sorts the rows into Category's natural order, so Category must be Comparable, and reselects
    * the row that was selected before.
    */
   private void jButtonSortListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSortListActionPerformed

      Category selected = null;
      // The selected value must be captured first, because setCategories installs a new model and
      // the selection is lost.
      if (!jListCategories.isSelectionEmpty()) { // preserve existing selection
         selected = jListCategories.getSelectedValue();
      }
      List<Category> categories = getCategories();
      Collections.sort(categories);
      setCategories(categories);
      if (selected != null) {
         // Finds the row by equals and scrolls it into view. If several rows are equal, the first
         // match is selected.
         jListCategories.setSelectedValue(selected, true);
      }
   }//GEN-LAST:event_jButtonSortListActionPerformed

   /**
    * Moves the selected row one place down and keeps it selected, so repeated clicks keep moving
    * the same category.
    */
   private void jButtonMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveDownActionPerformed
      if (!jListCategories.isSelectionEmpty()) {

         int index = jListCategories.getSelectedIndex();
         // The last row cannot move further down. With 5 rows and index 4, the test 4 < 4 fails
         // and nothing happens.
         if (index < jListCategories.getModel().getSize() - 1) {
            swapListItems(index, index + 1);

            // The swap removes and re-inserts rows, so the selection must be set again on the
            // row's new index.
            jListCategories.setSelectedIndex(index + 1);
         }
      }
   }//GEN-LAST:event_jButtonMoveDownActionPerformed

   private void jButtonMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMoveUpActionPerformed
      if (!jListCategories.isSelectionEmpty()) {
         int index = jListCategories.getSelectedIndex();
         // Row 0 is already at the top, so it is left where it is.
         if (index > 0) {
            swapListItems(index - 1, index);

            jListCategories.setSelectedIndex(index - 1);
         }
      }
   }//GEN-LAST:event_jButtonMoveUpActionPerformed

   /**
    * Exchanges the rows at two indices of the model. The indices may be given in either order,
    * because a reversed pair is swapped and passed back in. For example, with rows [A,B,C,D],
    * swap(0,2) removes index 2 giving [A,B,D], removes index 0 giving [B,D], inserts C at 0 giving
    * [C,B,D], then inserts A at 2 giving [C,B,A,D].
    */
   private void swapListItems(int index1, int index2) {
      if (index1 > index2) {
         swapListItems(index2, index1);
         return;
      }
      DefaultListModel<Category> model = (DefaultListModel) jListCategories.getModel();
      Category cat1 = model.getElementAt(index1);
      Category cat2 = model.getElementAt(index2);
      // The higher index is removed first so that the lower index still points at the same row.
      // The inserts then go lowest first, so each lands at its final position.
      model.removeElementAt(index2);
      model.removeElementAt(index1);
      model.add(index1, cat2);
      model.add(index2, cat1);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jScrollPane1 = new JScrollPane();
      jListCategories = new JList<Category>();
      jButtonCancel = new JButton();
      jButtonMoveUp = new JButton();
      jButtonMoveDown = new JButton();
      jButtonSortList = new JButton();
      jButtonOk = new JButton();
      jSeparator1 = new JSeparator();

      // Closing the window disposes it without calling setOK, so it has the same effect as Cancel.
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle("Order Categories");

      // Only one row can be selected, which the move handlers rely on when they read
      // getSelectedIndex.
      jListCategories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jScrollPane1.setViewportView(jListCategories);

      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonCancelActionPerformed(evt);
         }
      });

      jButtonMoveUp.setText("Move Up");
      // Move Up has a fixed size here, while the other buttons in the column stretch to the widest
      // of them.
      jButtonMoveUp.setMaximumSize(new Dimension(89, 23));
      jButtonMoveUp.setMinimumSize(new Dimension(89, 23));
      jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonMoveUpActionPerformed(evt);
         }
      });

      jButtonMoveDown.setText("Move Down");
      jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonMoveDownActionPerformed(evt);
         }
      });

      jButtonSortList.setText("Sort");
      jButtonSortList.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonSortListActionPerformed(evt);
         }
      });

      jButtonOk.setText("OK");
      jButtonOk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonOkActionPerformed(evt);
         }
      });

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // The list fills the left side with a preferred width of 101 and grows with the dialog. The
      // three action buttons share one column to its right, and OK and Cancel sit right-aligned
      // below a separator.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(jSeparator1)
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jButtonMoveDown, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonMoveUp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSortList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                  .addGroup(layout.createSequentialGroup()
                     .addGap(0, 0, Short.MAX_VALUE)
                     .addComponent(jButtonOk)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jButtonCancel)))
               .addContainerGap())
      );
      // The list has a preferred height of 149. A flexible gap pushes Sort to the bottom of the
      // button column, away from Move Up and Move Down.
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(jButtonMoveUp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jButtonMoveDown)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(jButtonSortList))
                  .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(jButtonOk)
                  .addComponent(jButtonCancel))
               .addContainerGap())
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents


}
