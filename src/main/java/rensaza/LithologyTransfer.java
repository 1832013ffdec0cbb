package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import model3.Lithology;

/**
 * Transferable wrapping a lithology, so it can be dragged between panels.
 */
public class LithologyTransfer implements Transferable {

    /**
     * Risky business copying only a reference of a lithology.
     */
    Lithology lithology;
    private DataFlavor[] flavors;

    /**
     * @param lithology The lithology to transfer.
     */
    LithologyTransfer(Lithology lithology) {
        // The reference is stored, so the drop target receives the very object that was dragged.
        this.lithology = lithology;
        try {
            // The class parameter in the MIME type must load. If it does not, the flavor list is
            // empty, and getTransferDataFlavors reports no flavors.
            flavors = new DataFlavor[]{new DataFlavor(LithologyTransferHandler.lithologyMimeType)};
        }
        catch(ClassNotFoundException e) {
            System.out.println("Error setting up data flavor array in LithologyTransfer");
            flavors = new DataFlavor[]{};
        }
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data
     * can be provided in. The array should be ordered according to preference
     * for providing the data (from most richly descriptive to least descriptive).
     * @return an array of data flavors in which this data can be transferred
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * Returns whether or not the specified data flavor is supported for this
     * object.
     * @param flavor the requested flavor for the data
     * @return boolean indicating whether or not the data flavor is supported
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // isMimeTypeEqual compares only primary type and subtype, not the class parameter.
        // Importers therefore check instanceof Lithology on the returned data.
        if(flavor.isMimeTypeEqual(LithologyTransferHandler.lithologyMimeType)) {
            return true;
        }
        return false;
    }

    /**
     * Returns an object which represents the data to be transferred. The class
     * of the object returned is defined by the representation class of the
     * flavor.
     * @param flavor the requested flavor for the data
     * @return the lithology, or null if the flavor is not supported
     * @throws UnsupportedFlavorException if the requested data flavor is not
     * supported
     * @throws IOException if the data is no longer available in the requested
     * flavor
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if(flavor.isMimeTypeEqual(LithologyTransferHandler.lithologyMimeType)) {
            return lithology;
        }
        // An unsupported flavor returns null rather than throwing. The handler's instanceof checks
        // reject that null.
        return null;
    }
}
