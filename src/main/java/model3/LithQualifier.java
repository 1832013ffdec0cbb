package model3;

public class LithQualifier {
}
