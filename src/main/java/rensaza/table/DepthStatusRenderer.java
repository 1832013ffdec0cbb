/*
 * Builds display text for depth cells under a status renderer. A DoubleStatus item is formatted
 * from its double value to dps decimal places and gets the unit abbreviation added when units are
 * set. Any other non-null item is formatted as it is.
 */
package rensaza.table;

import org.apache.commons.lang3.StringUtils;

import com.stratadata.util.depth.DepthUnits;
import util.status.BaseStatusRenderer;
import util.status.DoubleStatus;

/**
 * Renderer for depth values.
 */
public class DepthStatusRenderer extends BaseStatusRenderer {
   private final int dps;
   private final DepthRendererStringFormatter formatter;
   private Character units = null;

   /** Constructs a new DepthStatusRenderer with the specified number of decimal places */
   public DepthStatusRenderer(int dps) {
      formatter = new DepthRendererStringFormatter();
      this.dps = dps;
   }

   public String getTextFromItem(Object dbItem) {
      String text = "";
      // A null item gives an empty string and never reaches the formatter.
      if (dbItem == null) return text;
      if (dbItem instanceof DoubleStatus) {
         DoubleStatus s = (DoubleStatus) dbItem;
         text = formatter.getFormattedString(s.getDoubleValue(), dps);
         if (units != null && StringUtils.isNotEmpty(text)) {
            text = text + DepthUnits.getUnits(units).getAbr();
         }
      } else {
         // No unit is added on this path, so a plain Number shows no abbreviation.
         text = formatter.getFormattedString(dbItem, dps);
      }
      return text;
   }

   public Character getUnits() {
      return units;
   }

   public void setUnits(DepthUnits units) {
      this.units = units == null ? null : units.getChar();
   }
}
