package util;

public enum AgeFormat {
}
