package rensaza;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A component that takes taxa dropped on it (through TaxonTransferHandler).
 */
public interface TaxonDropTarget {

	/**
	 * Failures while reading the transferable's data propagate to the caller.
	 */
	void acceptTransfer(Transferable transferable) throws UnsupportedFlavorException, IOException;
}
