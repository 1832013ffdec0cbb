package util;

public class SbugsCompoundEdit {
}
