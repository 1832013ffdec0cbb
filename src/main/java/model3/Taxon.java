package model3;

public class Taxon {
}
