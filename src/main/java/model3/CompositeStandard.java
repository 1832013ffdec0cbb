package model3;

public class CompositeStandard {
}
