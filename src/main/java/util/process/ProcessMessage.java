package util.process;

public class ProcessMessage {
}
