package model3;

public class IGDColMap {
}
