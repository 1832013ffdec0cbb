package model3;

import com.stratadata.model3.user.Userdef;
import java.util.Set;
import util.SBException;

/**
 * Reader of a DEX data exchange file into a workspace. Nothing in this program tells the layout
 * of a DEX file, so the reader refuses every file with a message rather than guess at one.
 */
public class DEXFile {

    /**
     * @param ws        the workspace to fill
     * @param user      the user reading the file
     * @param fileName  the DEX file
     * @param dataTypes data types to import (empty for all)
     * @param lithdesc  lithology dictionary for matching lithologies, or null
     * @param projID    project of the import, 0 for none
     */
    public DEXFile(SBdb ws, Userdef user, String fileName, Set<Integer> dataTypes, Lithdesc lithdesc, int projID)
            throws SBException {
        // The constructor always throws, so no DEXFile is ever made and the workspace is never
        // changed.
        throw new SBException("Reading DEX files is not available: " + fileName);
    }
}
