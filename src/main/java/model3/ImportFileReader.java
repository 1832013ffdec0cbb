package model3;

public class ImportFileReader {
}
