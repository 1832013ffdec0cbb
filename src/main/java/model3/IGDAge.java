package model3;

public class IGDAge {
}
