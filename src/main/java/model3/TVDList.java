package model3;

public class TVDList {
}
