package model3;

public class DataType {
}
