/*
 * Checks SbugsProcess's question-and-answer cycle: a process stops to ask a question, takes the
 * answer, and process runs again from its start. Update asks on its first run and acts on the
 * answer on its second, and handle drives go, the answer and the ready check in a loop. The tests
 * trace a YES through two runs to SUCCESS and a CANCEL to the exception and FAIL.
 */
package util.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SbugsProcessTest {

    enum Step implements SbugsProcessStep { CONFIRM }

    /** Asks once before its work; refuses to go on without YES. */
    static class Update extends SbugsProcess<Step> {
        /**
         * Counts calls to process, so the tests can show the rerun after the answer.
         */
        int runs = 0;
        boolean done = false;

        @Override
        protected boolean validate() {
            // Always true, so handle never returns at the validation check.
            return true;
        }

        @Override
        protected void process() {
            runs++;
            // First run: no answer is held yet, so the question is posted and the run ends,
            // leaving it as the current message.
            if (!hasResponse(Step.CONFIRM)) {
                addProcessMessage("Continue?", "Confirm", Step.CONFIRM);
                return;
            }
            // Any answer but YES, such as CANCEL, stops the process by throwing.
            if (getResponse(Step.CONFIRM) != ProcessMessage.Response.YES) {
                throw new IllegalStateException("Avoiding update");
            }
            done = true;
        }
    }

    /** The loop of rensaza.util.SbugsProcessHandler, answering every message with the answer. */
    static void handle(SbugsProcess<?> p, ProcessMessage.Response answer) throws Exception {
        // Each pass runs go and answers a waiting message; the loop ends once isReady turns false,
        // which the YES test shows happens after the second run.
        do {
            p.go();
            if (!p.isValidated()) {
                return;
            }
            if (p.getCurrentMessage() != null) {
                p.setResponse(answer);
            }
        } while (p.isReady());
    }

    @Test
    void questionAnsweredYesResumesAndSucceeds() throws Exception {
        Update u = new Update();
        // First go posts the question (runs 1); YES is set and isReady holds, so the second go
        // finishes the work (runs 2).
        handle(u, ProcessMessage.Response.YES);
        assertEquals(2, u.runs);
        assertEquals(true, u.done);
        assertEquals(SbugsProcess.ProcessResult.SUCCESS, u.getResult());
        assertFalse(u.isReady());
    }

    @Test
    void cancelStopsTheProcessWithFailure() {
        Update u = new Update();
        // The second go throws on CANCEL, the exception leaves handle, and the result is FAIL.
        assertThrows(IllegalStateException.class, () -> handle(u, ProcessMessage.Response.CANCEL));
        assertFalse(u.done);
        assertEquals(SbugsProcess.ProcessResult.FAIL, u.getResult());
    }
}
