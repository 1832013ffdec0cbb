/*
 * Lets the user choose one or several categories from a list, with an optional "Show all" checkbox
 * that switches between a short list and a full list. selectedCategories is the result, and it
 * survives list switches. A user selection change updates it for the rows named in the event and
 * refreshes a read-only field that shows its mnemonics. When the displayed list is replaced,
 * listChanging suppresses selection events, and the list selection is rebuilt from
 * selectedCategories. In multi-select mode each click toggles a row, and the Order button opens
 * DialogCategoryOrder to reorder the chosen categories.
 */
package rensaza.chart.properties.taxon;

import com.stratadata.model3.taxon.Category;
import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import rensaza.list.CategoryListCellRenderer;
import rensaza.uiutil.UIColours;

/**
 * Displays list of available categories for a taxon to allow user to select the values to use.
 *
 */
public class DialogCategorySelect extends SBDialog {

   /**
    * Kept so that the ordering dialog can be created with the same owner frame.
    */
   private final Frame myParent;

   /**
    * While true, selection events come from reloading the list rather than from the user. They
    * must not change selectedCategories, or categories would be dropped, or looked up in the new
    * model at the indices of the old one.
    */
   private boolean listChanging = false; // flag to prevent unwanted ListSelectionEvents
   /**
    * Holds the chosen categories in the order they were chosen, not in list order. This order is
    * shown in the text field, can be changed with Order, and is what getCategories returns.
    */
   private List<Category> selectedCategories = new ArrayList<>();
   private List<Category> primaryCategoryList = new ArrayList<>();
   /**
    * Null means there is no full list, so checking "Show all" does nothing.
    */
   private List<Category> secondaryCategoryList = null;

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton jButton1;
   private javax.swing.JButton jButtonCancel;
   private javax.swing.JButton jButtonOk;
   private javax.swing.JButton jButtonSort;
   private javax.swing.JCheckBox jCheckBoxShowAll;
   private javax.swing.JLabel jLabelSelected;
   private javax.swing.JList<Category> jListCategories;
   private javax.swing.JPanel jPanelShowAll;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JSeparator jSeparator1;
   private javax.swing.JTextField jTextFieldSelectedCategories;
   // End of variables declaration//GEN-END:variables

   /**
    * Creates new DialogCategorySelect form.
    */
   public DialogCategorySelect(Frame parent, boolean modal, boolean allowMultiple) {
      super(parent, modal);
      myParent = parent;
      initComponents();
      init(allowMultiple);
   }

   private void init(boolean allowMultiple) {

      CategoryListCellRenderer categoryListCellRenderer = new CategoryListCellRenderer();
      // Adds 4 pixels of padding on the left and right of each cell.
      categoryListCellRenderer.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
      jListCategories.setCellRenderer(categoryListCellRenderer);
      if (allowMultiple) {
         setTitle("Select Categories");
         // In this model, a click toggles a single row instead of replacing the selection. Only
         // the first setSelectionInterval call of a press-and-drag gesture acts; later calls
         // during the drag are ignored until adjusting ends.
         jListCategories.setSelectionModel(new DefaultListSelectionModel() {

            boolean gestureStarted = false;

            @Override
            public void setSelectionInterval(int index0, int index1) {
               if (!gestureStarted) {
                  if (isSelectedIndex(index0)) {
                     super.removeSelectionInterval(index0, index1);
                  }
                  else {
                     super.addSelectionInterval(index0, index1);
                  }
               }
               gestureStarted = true;
            }

            @Override
            public void setValueIsAdjusting(boolean isAdjusting) {
               // The end of adjusting marks the end of a gesture, so the next click toggles again.
               if (!isAdjusting) {
                  gestureStarted = false;
               }
            }
         });
      }
      else {
         setTitle("Select Category");
         // Single mode uses the standard model, so a click replaces the selection and
         // selectedCategories holds at most one category.
         jListCategories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      }
      jListCategories.addListSelectionListener((ListSelectionEvent e) -> {
         listValueChanged(e);
      });
      jCheckBoxShowAll.addItemListener((ItemEvent e) -> {
         // Checking the box shows the full list, and unchecking it returns to the short list.
         changeListedCategories(e.getStateChange() == ItemEvent.SELECTED);
      });
      // The selection summary and the Order button only make sense when several categories can be
      // chosen.
      jLabelSelected.setVisible(allowMultiple);
      jTextFieldSelectedCategories.setVisible(allowMultiple);
      jButtonSort.setVisible(allowMultiple);
      
      // Replaces the white background set in initComponents, which runs before this method.
      jTextFieldSelectedCategories.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);      
      pack();
   }

   /**
    * Shows a single list with no "Show all" option. The caller's list is stored as it is, not
    * copied. Categories already selected are selected again in the new list.
    */
   public void setCategories(List<Category> categories) {
      jCheckBoxShowAll.setVisible(false);
      primaryCategoryList = categories;
      secondaryCategoryList = null;
      changeListedCategories(false);
   }

   public List<Category> getCategories() {
      return selectedCategories;
   }

   /**
    * Stores the given list itself, not a copy. Later clicks add to it and remove from it in place,
    * and getCategories returns this same object.
    */
   public void setSelectedCategories(List<Category> categories) {
      this.selectedCategories = categories;
      updateListSelectionToMatchSelectedCategories();
      // Needed even though the reselection fires events, because an empty selection or an empty
      // list fires none and the text would go stale.
      updateSelectedCategoryDisplay();
   }

   /**
    * Starts on the short list and shows the "Show all" checkbox for switching to the full list.
    * Both lists are stored without copying.
    */
   public void setCategories(List<Category> shortList, List<Category> fullList) {
      jCheckBoxShowAll.setVisible(true);
      primaryCategoryList = shortList;
      secondaryCategoryList = fullList;
      changeListedCategories(false);
   }

   private void listValueChanged(ListSelectionEvent e) {

      if (!listChanging) {
         // The event's first and last index cover every row whose selection may have changed, so
         // only that range is reconciled.
         updateSelectedCategoryList(e.getFirstIndex(), e.getLastIndex());
         updateSelectedCategoryDisplay();
      }
   }

   /**
    * Makes selectedCategories agree with the list selection for rows fromIndex to toIndex only.
    * Categories outside that range, including those not in the displayed list, are kept. For
    * example, with [A,X] selected and only [A,B] shown, deselecting A gives range 0..0 and removes
    * A, leaving [X].
    */
   private void updateSelectedCategoryList(int fromIndex, int toIndex) {

      // ensure selected categories list and current list selection match
      for (int i = fromIndex; i <= toIndex; i++) {

         Category c = jListCategories.getModel().getElementAt(i);
         if (jListCategories.isSelectedIndex(i)) { // add category to selected list if not already in the list 
            // Matching uses equals, and the check keeps a category from being added twice when an
            // event covers a row that is already recorded.
            if (!selectedCategories.contains(c)) {
               selectedCategories.add(c);
            }
         }
         else if (selectedCategories.contains(c)) { // remove it from selected list if present
            selectedCategories.remove(c); // but leave other categories from available list in tact
         }
      }
   }

   /**
    * Joins the selected categories' mnemonics with ", ", for example "AB, CD". An empty selection
    * gives an empty field.
    */
   private void updateSelectedCategoryDisplay() {

      StringBuilder sb = new StringBuilder();
      if (!selectedCategories.isEmpty()) {
         sb.append(selectedCategories.get(0).getMnemonic());
         for (int i = 1; i < selectedCategories.size(); i++) {
            sb.append(", ").append(selectedCategories.get(i).getMnemonic());
         }
      }
      jTextFieldSelectedCategories.setText(sb.toString());
   }

   /**
    * Replaces the displayed rows with the short or the full list. The result of selectedCategories
    * is kept, and it is then shown as a selection on the new rows.
    */
   private void changeListedCategories(boolean useSecondaryCategoriesList) {

      // A request for the full list when there is none leaves the display unchanged.
      if (useSecondaryCategoriesList && secondaryCategoryList == null) {
         return;
      }
      listChanging = true;     
      List<Category> listToUse;
      if (!useSecondaryCategoriesList) {
         listToUse = primaryCategoryList;
      }
      else {
         listToUse = secondaryCategoryList;
      }
      // setListData puts an array copy of the chosen list into a new model, so later changes to
      // the stored list do not show until the next call.
      jListCategories.setListData(listToUse.toArray(new Category[listToUse.size()]));
      // Resets anchor and lead to -1 so that no index from the previous list carries over to the
      // new rows.
      jListCategories.getSelectionModel().setAnchorSelectionIndex(-1);
      jListCategories.getSelectionModel().setLeadSelectionIndex(-1);
      jListCategories.clearSelection();
      updateListSelectionToMatchSelectedCategories();
      // Cleared only after the selection is rebuilt, so every event fired by the reload and
      // reselection is ignored.
      listChanging = false;
   }

   /**
    * Selects each row whose category is in selectedCategories. Matches are collected in list
    * order, then trimmed. For rows [A,B,C] and selected [C,A], toSelect becomes [0,2,0] with a
    * count of 2, and rows 0 and 2 are selected. If selectedCategories is empty, the existing list
    * selection is left as it is.
    */
   private void updateListSelectionToMatchSelectedCategories() {

      if (!selectedCategories.isEmpty()) {
         int[] toSelect = new int[jListCategories.getModel().getSize()];
         int nextSelectIndex = 0;
         for (int i = 0; i < jListCategories.getModel().getSize(); i++) {
            if (selectedCategories.contains(jListCategories.getModel().getElementAt(i))) {
               toSelect[nextSelectIndex] = i;
               nextSelectIndex++;
            }
         }
         jListCategories.setSelectedIndices(Arrays.copyOfRange(toSelect, 0, nextSelectIndex));
      }
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
   private void initComponents() {

      jButton1 = new javax.swing.JButton();
      jButtonCancel = new javax.swing.JButton();
      jButtonOk = new javax.swing.JButton();
      jScrollPane1 = new javax.swing.JScrollPane();
      jListCategories = new javax.swing.JList<Category>();
      jLabelSelected = new javax.swing.JLabel();
      jTextFieldSelectedCategories = new javax.swing.JTextField();
      jButtonSort = new javax.swing.JButton();
      jPanelShowAll = new javax.swing.JPanel();
      jCheckBoxShowAll = new javax.swing.JCheckBox();
      jSeparator1 = new javax.swing.JSeparator();

      jButton1.setText("jButton1");

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonCancelActionPerformed(evt);
         }
      });

      jButtonOk.setText("OK");
      jButtonOk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonOkActionPerformed(evt);
         }
      });

      jScrollPane1.setViewportView(jListCategories);

      jLabelSelected.setText("Selected:");

      // Display only: the field is changed through updateSelectedCategoryDisplay, not by typing.
      jTextFieldSelectedCategories.setEditable(false);
      jTextFieldSelectedCategories.setBackground(new java.awt.Color(255, 255, 255));

      jButtonSort.setText("Order");
      jButtonSort.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonSortActionPerformed(evt);
         }
      });

      jPanelShowAll.setLayout(new javax.swing.BoxLayout(jPanelShowAll, javax.swing.BoxLayout.LINE_AXIS));

      jCheckBoxShowAll.setText("Show all ");

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Layout, top to bottom: the "Show all" checkbox, the list, the selection summary with a
      // 60-pixel Order button, a separator, then OK and Cancel aligned right.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                     .addGap(0, 79, Short.MAX_VALUE)
                     .addComponent(jButtonOk)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jButtonCancel))
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                           .addComponent(jLabelSelected)
                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                           .addComponent(jTextFieldSelectedCategories)
                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                           .addComponent(jButtonSort, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                     .addGap(0, 0, 0)
                     .addComponent(jPanelShowAll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(jCheckBoxShowAll)
                     .addGap(0, 0, Short.MAX_VALUE))
                  .addComponent(jSeparator1))
               .addContainerGap())
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
               .addGap(6, 6, 6)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(jCheckBoxShowAll)
                  .addComponent(jPanelShowAll, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(jButtonSort)
                  .addComponent(jTextFieldSelectedCategories, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(jLabelSelected, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(jButtonCancel)
                  .addComponent(jButtonOk))
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      pack();
   }// </editor-fold>//GEN-END:initComponents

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

   private void jButtonSortActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSortActionPerformed
      // The dialog is modal, so setVisible blocks until it is closed and the result can be read
      // right after.
      DialogCategoryOrder orderDialog = new DialogCategoryOrder(myParent, true);
      // The ordering dialog copies this list into its own model, so reordering there does not
      // touch selectedCategories unless OK is chosen.
      orderDialog.setCategories(selectedCategories);
      orderDialog.setLocationRelativeTo(this);
      orderDialog.setVisible(true);
      if (orderDialog.isOK()) {
         // The reordered list holds the same categories, so the list selection still matches and
         // only the order of the summary and of the result changes.
         selectedCategories = orderDialog.getCategories();
         updateSelectedCategoryDisplay();
      }
   }//GEN-LAST:event_jButtonSortActionPerformed


}
