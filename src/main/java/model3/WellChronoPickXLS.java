package model3;

public class WellChronoPickXLS {
}
