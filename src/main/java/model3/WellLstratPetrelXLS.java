package model3;

public class WellLstratPetrelXLS {
}
