package util;

public class SbugsFileFilter {
}
