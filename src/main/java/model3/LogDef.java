package model3;

public class LogDef {
}
