package model3;

public class AgeCurve {
}
