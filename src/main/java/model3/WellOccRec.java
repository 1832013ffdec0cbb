package model3;

public class WellOccRec {
}
