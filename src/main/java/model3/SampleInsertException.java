package model3;

public class SampleInsertException extends Exception {
}
