package rensaza;

import javax.swing.JList;

/** a JList based class with optional support for re-ordering drag and drop */
public class SBList extends JList  {
    
    /**
     * When this flag is true, the list supports drag and drop for reordering its items.
     */
    final boolean supportTransferMove;
    
    SBList(boolean supportTransferMove) {
        super();        
        this.supportTransferMove = supportTransferMove;
    }
 
}
