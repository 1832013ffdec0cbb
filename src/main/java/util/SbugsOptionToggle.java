package util;

public class SbugsOptionToggle {
}
