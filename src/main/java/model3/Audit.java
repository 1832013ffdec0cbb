package model3;

public class Audit {
}
