/*
 * Lets the user pick an event for a taxon. It loads the taxon's events from the database for the
 * current synSchId. If none exist for a non-null taxon, the user is asked whether to create one,
 * and DialogEvent is opened for it; otherwise DialogSelectEvent lists the events. The result is
 * read once setVisible returns. Null is returned on a load error, a refusal or a failed selection
 * dialog.
 */
package rensaza.samplesandinterps;

import java.awt.Frame;
import java.awt.Point;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import rensaza.DialogEvent;
import rensaza.DialogSelectEvent;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;

import util.SBException;

public class EventSelectionController {

    private final SBdb sbdb;
    private final Frame windowParent;
    private final Point dialogLocation;
    /**
     * Stays 0 unless setSynSchId is called; it is passed with the taxon's spec id when events are
     * loaded.
     */
    private int synSchId = 0;

    public EventSelectionController(SBdb sbdb, Frame windowParent, Point dialogLocation) {
        this.sbdb = sbdb;
        this.windowParent = windowParent;
        // With no location given, dialogs open 25 pixels right of and below the parent's top-left
        // corner on screen. This needs the parent to be showing.
        if(dialogLocation == null){
            dialogLocation = windowParent.getLocationOnScreen();
            dialogLocation.translate(25, 25);
        }
        this.dialogLocation = dialogLocation;
    }

    /**
     * Returns this, so the value can be set right after construction in a chained call.
     */
    public EventSelectionController setSynSchId(int synSchId) {
        this.synSchId = synSchId;
        return this;
    }

    public SBEvent selectEvent(Taxon taxon) {
        List<SBEvent> existingEventsForTaxon;
        if (taxon == null) {
            existingEventsForTaxon = new LinkedList<>();
        } else {
            try {
                existingEventsForTaxon = sbdb.getSBEvents(taxon.getSpecID(), synSchId);
            } catch (SQLException | SBException | RuntimeException e) {
                SbugsExceptionHandler.showStackError("Error getting event list for taxon", e, windowParent);
                // When loading fails, the error dialog is shown and no selection dialog opens.
                return null;
            }
        }

        // A null taxon skips this branch and shows the selection dialog with an empty list.
        if (existingEventsForTaxon.isEmpty() && taxon != null) {
            int opt = JOptionPane.showConfirmDialog(windowParent, "There are no events available in the event dictionary for selected taxon.\nDo you want to add a new event to the dictionary?",
                    windowParent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Any answer other than yes, including closing the prompt, returns null without
            // opening DialogEvent.
            if (opt != JOptionPane.YES_OPTION) {
                return null;
            }
            DialogEvent dialogEvent = new DialogEvent(windowParent, true, sbdb, null, null);
            dialogEvent.setTaxon(taxon);
            dialogEvent.setLocation(dialogLocation);
            dialogEvent.setVisible(true);
            return dialogEvent.getEvent();
        } else {
            try {
                DialogSelectEvent dialog = new DialogSelectEvent(windowParent, true, sbdb, existingEventsForTaxon, false);
                dialog.setLocation(dialogLocation);
                dialog.setVisible(true);
                return dialog.getSelectedItem();
            } catch (SQLException | SBException | RuntimeException e) {
                // After the error is shown, control falls through to the final null return.
                SbugsExceptionHandler.showDialogStackError(e, windowParent);
            }
        }
        return null;
    }
}
