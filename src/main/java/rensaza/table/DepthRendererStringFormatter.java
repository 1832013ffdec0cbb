package rensaza.table;

import org.apache.commons.lang3.StringUtils;

import util.SB;

/** A class for rendering a depth value as a string. */
public class DepthRendererStringFormatter {
   /**
    * Null gives an empty string; numbers go through SB.floatString and other values through
    * toString, both trimmed of surrounding whitespace.
    */
   public String getFormattedString(Object value, int decimalPlaces) {
      if (value == null) return "";
      if (value instanceof Number) {
         return (StringUtils.stripToEmpty(SB.floatString(((Number) value).doubleValue(), decimalPlaces)));
      } else {
         return (StringUtils.stripToEmpty(value.toString()));
      }
   }
}
