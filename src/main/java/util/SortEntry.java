package util;

public interface SortEntry {
}
