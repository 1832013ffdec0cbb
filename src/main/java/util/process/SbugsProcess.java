package util.process;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import util.InvalidFieldException;
import util.SBException;

/**
 * A process run in passes by a handler. Each {@link #go()} validates once, then runs
 * {@link #process()} until it completes, then {@link #postProcess()}. A pass that needs the
 * user's consent queues a message with {@link #addProcessMessage} and returns; the handler shows
 * it, records the answer with {@link #setResponse}, and calls go() again while
 * {@link #isReady()}. The next pass reads the answer with {@link #getResponse}.
 *
 * @param <S> the steps at which questions are asked
 */
public abstract class SbugsProcess<S extends Enum<S> & SbugsProcessStep> {

    /** Outcome of the process. */
    public enum ProcessResult {
        NOT_DONE, SUCCESS, FAIL
    }

    /**
     * Kept by step for the whole run, so a later pass sees every earlier answer; a step answered
     * twice keeps the last.
     */
    private final Map<S, ProcessMessage.Response> responses = new HashMap<>();
    private ProcessMessage currentMessage;
    private S currentStep;
    /**
     * Set only when validate() returns true; later passes then skip validation.
     */
    private boolean validated = false;
    /**
     * Set once process() returns without queueing a message; later passes go straight to
     * postProcess().
     */
    private boolean processed = false;
    private ProcessResult result = ProcessResult.NOT_DONE;

    /**
     * Checks the input before anything is changed.
     *
     * @return false to stop without a message
     * @throws InvalidFieldException with the message shown to the user
     */
    protected abstract boolean validate() throws InvalidFieldException, SQLException, SBException;

    /** The main work; it may queue a message and return before completing. */
    protected abstract void process() throws SQLException, SBException;

    /** Work after process() completed; it may queue a message. Ends the process with SUCCESS. */
    protected void postProcess() throws SQLException, SBException {
        result = ProcessResult.SUCCESS;
    }

    /** Runs one pass. */
    public void go() throws InvalidFieldException, SQLException, SBException {
        // A finished or failed process ignores further passes.
        if (result != ProcessResult.NOT_DONE) {
            return;
        }
        // Cleared so that a message seen after this pass was queued by this pass.
        currentMessage = null;
        try {
            if (!validated) {
                validated = validate();
                if (!validated) {
                    return;
                }
            }
            if (!processed) {
                process();
                // A queued message means process() waits for an answer; the next pass runs it
                // again from the start.
                if (currentMessage != null) {
                    return;
                }
                processed = true;
            }
            // Runs again on every pass until it sets a result, so an override that queues a
            // message must cope with being repeated.
            postProcess();
        } catch (InvalidFieldException | SQLException | SBException | RuntimeException e) {
            // Any exception ends the process as FAIL before being rethrown, so isReady() turns
            // false.
            result = ProcessResult.FAIL;
            throw e;
        }
    }

    /** @return true when the input passed validation */
    public boolean isValidated() {
        return validated;
    }

    /** @return true while the process is not done and can run another pass */
    public boolean isReady() {
        // With a question pending, another pass is allowed only once that step has an answer.
        return result == ProcessResult.NOT_DONE && validated
                && (currentMessage == null || responses.containsKey(currentStep));
    }

    /** @return the question queued by the last pass, or null */
    public ProcessMessage getCurrentMessage() {
        return currentMessage;
    }

    /** Records the user's answer to the current message. */
    public void setResponse(ProcessMessage.Response response) {
        // An answer given before any message was queued is dropped.
        if (currentStep != null) {
            responses.put(currentStep, response);
        }
    }

    public ProcessResult getResult() {
        return result;
    }

    /** Queues a question for the user at a step. */
    protected void addProcessMessage(String message, String title, S step) {
        currentMessage = new ProcessMessage(message, title);
        currentStep = step;
    }

    /** @return true when the user has answered the question of the step */
    protected boolean hasResponse(S step) {
        return responses.containsKey(step);
    }

    /** @return the user's answer at the step, or null */
    protected ProcessMessage.Response getResponse(S step) {
        return responses.get(step);
    }
}
