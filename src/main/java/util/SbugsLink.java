package util;

public interface SbugsLink {
}
