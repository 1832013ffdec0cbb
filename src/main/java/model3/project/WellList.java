package model3.project;

public class WellList {
}
