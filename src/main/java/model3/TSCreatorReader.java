package model3;

public class TSCreatorReader {
}
