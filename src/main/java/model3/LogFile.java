package model3;

public class LogFile {
}
