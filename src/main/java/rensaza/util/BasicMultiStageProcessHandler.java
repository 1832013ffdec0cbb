package rensaza.util;

import com.stratadata.util.process.AbstractMultiStageProcess;
import util.process.ProcessMessage;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JOptionPane;

/**
 * Runs an {@link AbstractMultiStageProcess}, handling message
 * confirmation dialog(s) and the process result.
 */
public class BasicMultiStageProcessHandler {

    private final AbstractMultiStageProcess process;
    private final Component messageParent;
    private final String messageTitle;

    /**
     * @param process the <code>AbstractMultiStageProcess</code> to handle
     * @param messageParent the parent component for message displays
     * @param messageTitle the title to display on message dialogs
     */
    public BasicMultiStageProcessHandler(AbstractMultiStageProcess process, Component messageParent,
            String messageTitle) {
        this.process = process;
        this.messageParent = messageParent;
        this.messageTitle = messageTitle;
    }

    /**
     * Runs the <code>AbstractMultiStageProcess</code>, working through to completion,
     * displaying intermediate messages where they occur, and finally a success or failure message.
     */
    public void runProcess() {
        // Each pass runs one stage; the loop ends when the process no longer reports ready,
        // normally after a confirmation response has been set or the last stage has run.
        while (process.isReady()) {
            try {
                // The wait cursor is restored in the finally block, so an exception from go() does
                // not leave the parent stuck with it.
                messageParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                process.go();
            } finally {
                messageParent.setCursor(Cursor.getDefaultCursor());
            }
            if (process.getCurrentMessage() != null) {
                int opt = JOptionPane.showConfirmDialog(messageParent,
                        process.getCurrentMessage().message,
                        messageTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Closing the dialog or choosing No both count as CANCEL; only an explicit Yes
                // continues the process.
                if (opt == JOptionPane.YES_OPTION) {
                    process.setResponse(ProcessMessage.Response.YES);
                } else {
                    process.setResponse(ProcessMessage.Response.CANCEL);
                }
            }
        }
        // The switch has no default, so the result enum is expected to hold only SUCCESS and FAIL.
        int messageType = switch (process.getResult().result()) {
            case SUCCESS -> JOptionPane.INFORMATION_MESSAGE;
            case FAIL -> JOptionPane.ERROR_MESSAGE;
        };
        JOptionPane.showMessageDialog(messageParent, process.getResult().resultMessage(), messageTitle, messageType);
    }

}
