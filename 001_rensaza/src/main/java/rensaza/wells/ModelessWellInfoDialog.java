package rensaza.wells;

import util.SBException;

/**
 * Subclasses must implement getWell to return their model3.Well.
 */
public abstract class ModelessWellInfoDialog extends javax.swing.JDialog {
    public ModelessWellInfoDialog(java.awt.Frame parent, boolean modal) throws java.sql.SQLException, SBException {
        super(parent, modal);
    }
    
    /**
     * Empty here, so calling it has no effect unless a subclass overrides it.
     */
    public void testMaster() {
    }
    
    public abstract model3.Well getWell();
}
