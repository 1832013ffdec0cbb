package util.process;

public interface SbugsProcessStep {
}
