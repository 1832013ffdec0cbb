package util.process;

/**
 * A question that a process puts to the user before it goes on, and the answers it can get.
 */
public class ProcessMessage {

    /** The user's answer to a message. */
    public enum Response {
        /**
         * Stored per step by SbugsProcess.setResponse; the process reading it decides what each
         * answer does.
         */
        YES, CANCEL
    }

    public final String message;
    public final String title;

    public ProcessMessage(String message, String title) {
        this.message = message;
        this.title = title;
    }

    @Override
    public String toString() {
        return message;
    }
}
