package model3;

public class IGDInterval {
}
