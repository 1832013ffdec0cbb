/*
 * Displays the PanelTaxonOcc entries of the parent's PanelTaxonGroupProperties in a list, as a
 * PanelTaxonGroupDisplay. initData refills the model from the parent's inner panels and sets
 * isSettingList while it does so, which isInitialising reports to callers. Selection is matched by
 * object identity. setSelection also accepts an entry that was copied from, or copied to, the
 * given one.
 */
package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;

import util.ColourUtils;

/**
 * JList implementation of PanelTaxonGroupDisplay
 *
 */
class JListPTG extends JList implements PanelTaxonGroupDisplay {

   private final PanelTaxonPropertiesPanel parent;

   /**
    * True only while initData is rebuilding the model.
    */
   private boolean isSettingList;

   JListPTG(PanelTaxonPropertiesPanel parent) {

      super(new DefaultListModel());
      this.parent = parent;

      setSelectionBackground(ColourUtils.getLighterColour(getSelectionBackground(), 0.2f));
      setCellRenderer(new PanelTaxonGroupPropertiesRenderer(parent));
   }

   @Override
   public void clearData() {
      DefaultListModel model = (DefaultListModel) getModel();
      model.clear();
   }

   @Override
   public void initData() {
      isSettingList = true;

      DefaultListModel model = (DefaultListModel) getModel();
      model.clear();

      PanelTaxonGroupProperties ptgProp = parent.getPanelProperties();
      // With no properties the list is left empty, and the flag is cleared before returning so
      // that isInitialising does not stay true.
      if (ptgProp == null) {
         isSettingList = false;
         return;
      }
      for (PanelTaxonOcc occ : ptgProp.getInnerPanels()) {
         model.addElement(occ);
      }
      isSettingList = false;
   }

   @Override
   public boolean isInitialising() {
      return isSettingList;
   }

   @Override
   public void setSelectedValue(Object anObject, boolean shouldScroll) {
      if (anObject == null) {
         setSelectedIndex(-1);
      }
      else if (anObject != getSelectedValue()) {
         ListModel dm = getModel();
         for (int i = 0; i < dm.getSize(); i++) {
            if (anObject == dm.getElementAt(i)) {
               setSelectedIndex(i);
               if (shouldScroll) {
                  ensureIndexIsVisible(i);
               }
               repaint();
               return;
            }
         }
         setSelectedIndex(-1);
      }
      repaint();
   }

   @Override
   public void setSelectedValue(Object anObject) {
      setSelectedValue(anObject, true);
   }

   @Override
   public void setSelectedAtLocationOfEvent(MouseEvent evt) {
      this.setSelectedIndex(locationToIndex(evt.getPoint()));
   }

   @Override
   public PanelTaxonOcc getSelection() {
      return (PanelTaxonOcc) getSelectedValue();
   }

   @Override
   public void addSelectionListener(PanelTaxonGroupDisplaySelectionListener listener) {
      // Each registration adds a separate list listener. The wrapped listener is called on every
      // list selection event, including intermediate ones, and receives no event details.
      this.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            listener.valueChanged();
         }

      });
   }

   @Override
   public void setSelection(PanelTaxonOcc selected) {
      if (selected != null) {
         for (int i = 0; i < this.getModel().getSize(); i++) {
            PanelTaxonOcc occ = (PanelTaxonOcc) this.getModel().getElementAt(i);
            // A copy relationship in either direction counts as a match, and the first matching
            // row wins. A null argument or no match leaves the current selection unchanged.
            if (occ == selected || occ.wasCopiedFrom(selected) || selected.wasCopiedFrom(occ)) {
               setSelectedIndex(i);
               return;
            }
         }
      }
   }

}
