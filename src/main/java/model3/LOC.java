package model3;

public class LOC {
}
