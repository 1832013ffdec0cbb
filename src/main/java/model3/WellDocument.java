package model3;

public class WellDocument {
}
