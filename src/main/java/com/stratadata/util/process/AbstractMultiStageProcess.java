package com.stratadata.util.process;

import util.process.ProcessMessage;

/**
 * A process run in stages by a handler: while {@link #isReady()}, the handler calls
 * {@link #go()}, which runs the current stage. A stage may ask the user a question
 * ({@link #askUser}); the handler shows it and records the answer with {@link #setResponse},
 * and the next go() runs the stage that follows with that answer. A CANCEL answer ends the
 * process with FAIL. A stage ends the process with {@link #finish}.
 */
public abstract class AbstractMultiStageProcess {

    /** Outcome of a process. */
    public enum ResultType {
        SUCCESS, FAIL
    }

    /** Outcome and the message shown for it. */
    public record ProcessResult(ResultType result, String resultMessage) {
    }

    private int stage = 0;
    private ProcessMessage currentMessage;
    private ProcessMessage.Response response;
    private ProcessResult result;

    /**
     * Runs one stage.
     *
     * @param stage the stage number, from 0
     * @param lastResponse the answer to the question asked by the stage before, or null
     */
    protected abstract void runStage(int stage, ProcessMessage.Response lastResponse);

    /** @return true while the process is not finished and is not waiting for an answer */
    public boolean isReady() {
        // A stage that neither asks nor finishes leaves the process ready, so the handler runs the
        // following stage straight away.
        return result == null && (currentMessage == null || response != null);
    }

    /** Runs the next stage. */
    public void go() {
        if (!isReady()) {
            return;
        }
        // The answer is taken and both fields are cleared before the stage runs, so a stage that
        // calls askUser sets a fresh question that waits for a new answer.
        ProcessMessage.Response last = response;
        currentMessage = null;
        response = null;
        // A cancelled question ends the process without running another stage, and the stage
        // counter does not move on.
        if (last == ProcessMessage.Response.CANCEL) {
            finish(ResultType.FAIL, "Cancelled");
            return;
        }
        // The counter moves on before the stage runs, so a stage that throws is not run again by
        // the next go().
        int s = stage++;
        runStage(s, last);
    }

    /** Asks the user a question; the process waits for the answer. */
    protected void askUser(String message) {
        currentMessage = new ProcessMessage(message, null);
    }

    /** Ends the process. */
    protected void finish(ResultType type, String message) {
        result = new ProcessResult(type, message);
    }

    /** @return the question waiting for an answer, or null */
    public ProcessMessage getCurrentMessage() {
        return currentMessage;
    }

    public void setResponse(ProcessMessage.Response response) {
        this.response = response;
    }

    /** @return the outcome, or null while the process runs */
    public ProcessResult getResult() {
        return result;
    }
}
