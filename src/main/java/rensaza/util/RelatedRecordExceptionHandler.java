package rensaza.util;

import com.stratadata.util.delete.RelatedRecordException;
import com.stratadata.util.delete.RelatedRecordInfo;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Static class that presents a message dialog to explain that a delete operation 
 * has failed because of related records in the database.  The dialog contains
 * a list of the related records found.
 */
public class RelatedRecordExceptionHandler {
    
    private RelatedRecordExceptionHandler() {}

    /**
     *
     * @param ex the exception to handle
     * @param parentComponent the dialog parent
     * @param itemForDeletion a description of the item to be deleted
     */
    public static void handle(RelatedRecordException ex, Component parentComponent, String itemForDeletion) {
        // Each related record group is listed on its own line through its toString() after a blank
        // line.
        String message = "You can't delete this " + itemForDeletion + " because there are related records:\n\n";
        RelatedRecordInfo rrInfo = ex.getRelatedRecordInfo();
        // The text is shown as it stands, however many related records there are.
        for (RelatedRecordInfo.RelatedRecords rr : rrInfo.relatedRecords()) {
            message += rr.toString() + "\n";
        }
        JOptionPane.showMessageDialog(parentComponent, message, "Delete Failed", JOptionPane.ERROR_MESSAGE);
    }


}
