package util.process;

public class SbugsProcess {
}
