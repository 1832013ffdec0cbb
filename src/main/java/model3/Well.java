package model3;

public class Well {
}
