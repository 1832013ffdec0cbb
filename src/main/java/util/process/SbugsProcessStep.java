package util.process;

/**
 * Marks the enum of the steps of an {@link SbugsProcess} at which the user may be asked a
 * question.
 */
public interface SbugsProcessStep {
}
