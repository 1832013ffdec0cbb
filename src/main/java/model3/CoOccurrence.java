package model3;

public class CoOccurrence {
}
