package model3;

public class Fault {
}
