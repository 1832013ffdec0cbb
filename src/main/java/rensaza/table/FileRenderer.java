package rensaza.table;

import java.io.File;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for files.
 * Null and non-file values are shown as an empty string. Files are
 * shown by their absolute path.
 */
public class FileRenderer extends DefaultTableCellRenderer {

   /** Constructs a new FileRenderer.  */
   public FileRenderer() {
      init();
   }

   // ==========================================================================

   private void init() {
      setHorizontalAlignment(SwingConstants.LEFT);
   }

   @Override
   public void setValue(Object value) {
      // Any non-File value, including null, shows as empty text.
      if (value != null && value instanceof File) {
         setText(((File)value).getAbsolutePath());
      } else {
         setText("");
      }
   }
}
