package model3;

public class EventCompareCSU {
}
