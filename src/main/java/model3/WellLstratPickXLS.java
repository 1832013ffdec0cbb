package model3;

public class WellLstratPickXLS {
}
