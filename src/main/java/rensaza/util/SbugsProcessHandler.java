package rensaza.util;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;

import util.InvalidFieldException;
import util.SBException;
import util.process.ProcessMessage;
import util.process.SbugsProcess;

/**
 * Handles a {@link SbugsProcess } displaying messages and other UI components
 * as required.
 */
public class SbugsProcessHandler {

    private final SbugsProcess process;
private final Component messageParent;

    public SbugsProcessHandler(SbugsProcess process, Component messageParent) {
        this.process = process;
        this.messageParent = messageParent;
    }

    /**
     * Causes the process to be handled, ie. executed, possibly displaying
     * intermediate dialogs.
     */
    public void handleProcess() {
        try {
            // go() runs at least once, even when the process is not yet ready.
            do {
                process.go();
                // A process that fails validation ends handling silently, without a message or
                // dialog from here.
                if (!process.isValidated()) {
                    return;
                }
                ProcessMessage m = process.getCurrentMessage();
                if (m != null) {
                    int opt = JOptionPane.showConfirmDialog(messageParent,
                            m.message,
                            m.title,
                            JOptionPane.YES_NO_OPTION
                    );
                    // Anything but Yes, including closing the dialog, is sent to the process as
                    // CANCEL.
                    switch (opt) {
                        case JOptionPane.YES_OPTION -> process.setResponse(ProcessMessage.Response.YES);
                        default -> process.setResponse(ProcessMessage.Response.CANCEL);
                    }
                }
            } while (process.isReady());
        } catch (InvalidFieldException | SQLException | SBException | RuntimeException e) {
            // this 'should' be where the exceptions are handled, it's a final-stage handler
            //  for exceptions from the process call, which we cannot catch at source
            SbugsExceptionHandler.showStackError(e, messageParent);
        }
    }


}
