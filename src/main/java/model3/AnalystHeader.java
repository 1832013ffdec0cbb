package model3;

public class AnalystHeader {
}
