package model3;

public class Source {
}
