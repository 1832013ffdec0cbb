package model3;

public class WellOccQueryResult {
}
