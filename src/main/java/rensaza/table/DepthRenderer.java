/*
 * Shows a depth value as leading-aligned text in an opaque table cell. Each setValue call formats
 * the value through DepthRendererStringFormatter to the set number of decimal places. It then adds
 * the unit abbreviation when units are set and the text is not empty.
 */
package rensaza.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.StringUtils;

import com.stratadata.util.depth.DepthUnits;

/**
 * Renderer for depth values.
 */
public class DepthRenderer extends DefaultTableCellRenderer {

   private int decimalPlaces = 2;
   /**
    * Holds the unit's character, not the DepthUnits value. Null means no suffix is added.
    */
   private Character units = null;

   /** Constructs a new DepthRenderer().  */
   public DepthRenderer() {
      this(2);
   }

   /** Constructs a new DepthRenderer with the specified number of decimal places */
   public DepthRenderer(int decimalPlaces) {
      init();
      this.decimalPlaces = decimalPlaces;
   }

   // ==========================================================================

   private void init() {
      setHorizontalAlignment(SwingConstants.LEADING);
      setOpaque(true);
   }

   @Override
   public void setValue(Object value) {
      String text = (new DepthRendererStringFormatter()).getFormattedString(value, decimalPlaces);
      // Empty text, such as from a null value, gets no suffix, so a blank cell never shows a lone
      // abbreviation.
      if (units != null && StringUtils.isNotEmpty(text)) {
         text = text + DepthUnits.getUnits(units).getAbr();
      }
      setText(text);
   }

   public Character getUnits() {
      return units;
   }

   public void setUnits(DepthUnits units) {
      this.units = units == null ? null : units.getChar();
   }
}
