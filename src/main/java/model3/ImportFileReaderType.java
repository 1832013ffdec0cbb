package model3;

public enum ImportFileReaderType {
}
