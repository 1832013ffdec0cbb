package model3;

public class Lithdesc {
}
