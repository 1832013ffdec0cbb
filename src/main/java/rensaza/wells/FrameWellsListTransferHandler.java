package rensaza.wells;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.TransferHandler;

public class FrameWellsListTransferHandler extends TransferHandler {

    //This transfer handler can import using lists of files -
    //i.e. for dragging files from a file browser (eg. Windows Explorer)
    //to the imports lists.

    private final Consumer<File> fileImportFunction;

    private static final MimetypesFileTypeMap MIMETYPES_FILE_TYPE_MAP;

    //Add a mime-type mapping for LAS files
    static {
        MIMETYPES_FILE_TYPE_MAP = new MimetypesFileTypeMap();
        // Files ending in .las or .LAS are mapped to the type "logfile", which is the value
        // isLasFile checks for.
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("logfile LAS las");
    }

    /**
     * Create a new instance of FrameWellsListTransferHandler
     *
     * @param fileImportFunction Function to call when a LAS file is dropped on
     * the list
     */
    public FrameWellsListTransferHandler(Consumer<File> fileImportFunction) {
        this.fileImportFunction = fileImportFunction;
    }

    @Override
    public boolean canImport(TransferSupport transferSupport) {
        for (DataFlavor f : transferSupport.getDataFlavors()) {
            if (f.isFlavorJavaFileListType()) {
                try {
                    // The list is read during the drag so that the drop is accepted only if at
                    // least one file is a LAS file.
                    List<File> files = (List<File>) transferSupport.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File file : files) {
                        if (isLasFile(file)) {
                            return true;
                        }
                    }
                } catch (InvalidDnDOperationException iae) {
                    // Some platforms do not let the data be read before the drop, so the drag is
                    // accepted here and checked again in importData.
                    return true; //Cannot read data until we've dropped
                } catch (UnsupportedFlavorException | IOException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport transferSupport) {
        // canImport runs again at drop time, when the file list can be read.
        if (!canImport(transferSupport)) {
            return false;
        }

        List<File> files;

        try {
            files = (List<File>) transferSupport.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        } catch (UnsupportedFlavorException ufe) {
            return false;
        } catch (IOException e) {
            return false;
        }

        //Import the first LAS file in the dropped list
        for (File file : files) {
            if (isLasFile(file)) {
                // Only the first LAS file is imported; any other dropped files are ignored.
                fileImportFunction.accept(file);
                return true;
            }
        }

        return false;
    }

    private boolean isLasFile(File f) {
        // The file type is found from the file name extension only; the file's contents are not
        // read.
        return MIMETYPES_FILE_TYPE_MAP.getContentType(f).equals("logfile");
    }

}
