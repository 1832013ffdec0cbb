package util;

public class SbugsEdit {
}
