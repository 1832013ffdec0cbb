package model3;

public class LithTrnEntry {
}
