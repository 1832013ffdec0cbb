/*
 * Handles file drops on a Swing component. It accepts only dropped file lists with at least one
 * file whose extension the static type map assigns to "sbugsfile". importData checks again through
 * canImport, then passes only the first matching file to the FileImportAction given at
 * construction.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class OrganiserTransferHandler extends TransferHandler {
        
  static final MimetypesFileTypeMap mtftp; 
  static {
    mtftp = new MimetypesFileTypeMap();
    // Uses the mime.types line format: type name first, then its file extensions, so .sbg and .dex
    // files map to "sbugsfile". Other files get the map's default type and are skipped.
    mtftp.addMimeTypes("sbugsfile sbg dex");
  }
  
  private final FileImportAction doImportAction;
  
  public OrganiserTransferHandler(FileImportAction doImportAction)  {
    this.doImportAction = doImportAction;
  }
  
  @Override
  public boolean canImport(TransferHandler.TransferSupport info) {
            
    for (DataFlavor flavor: info.getDataFlavors()) {
      if (flavor.equals(DataFlavor.javaFileListFlavor) && info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
               try {
                   Transferable t = info.getTransferable();
                  Iterable<?> list = (Iterable<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
                  for (Iterator<?> files = list.iterator(); files.hasNext();) {
                      File file = (File) files.next();
                      String mimetype = mtftp.getContentType(file);
                      
                      if (mimetype.equals("sbugsfile")) return true;
                  }
               }
               catch (InvalidDnDOperationException dnde) {
                  System.out.println("Ignoring DnD exception");
                  return true;
               }
               catch (UnsupportedFlavorException | IOException e) {
                  e.printStackTrace();
                  return false;
               }
      }
    }
    
    return false;
  }
  
  @Override
  public boolean importData(TransferHandler.TransferSupport info) {
    // Only drops are handled; paste and other non-drop transfers are refused.
    if (!info.isDrop()) return false;
    
    // Check for a supported file
    if (!canImport(info)) {
      info.getComponent().getToolkit().beep();
      return false;
    }

    if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      return false;
    }

    // Get the fileList that is being dropped.
    try {
          Transferable t = info.getTransferable();
          Iterable<?> list = (Iterable<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
          for (Iterator<?> files = list.iterator(); files.hasNext();) {
            File file = (File)files.next();
            String mimetype = mtftp.getContentType(file);
            
            if (mimetype.equals("sbugsfile")) {
              doImportAction.importFile(file);
              // Returns after the first matching file, so any further files in the same drop are
              // not imported.
              return true;
            }
          }
    } catch (UnsupportedFlavorException | IOException e) {
          e.printStackTrace();
          return false;
    }
    
    return false;
  }
  
  @Override
  public int getSourceActions(JComponent c) {
    // As a drag source, this component offers only a link action, never copy or move.
    return LINK;

  }
  
  /**
   * Callback that receives the file chosen from a drop; the handler calls it at most once per
   * drop.
   */
  public static abstract class FileImportAction {
    public abstract void importFile(File file);
  }
  
}
