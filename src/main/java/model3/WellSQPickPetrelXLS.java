package model3;

public class WellSQPickPetrelXLS {
}
