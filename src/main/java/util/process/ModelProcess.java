package util.process;

public class ModelProcess {
}
