package model3;

public class TaxonOcc {
}
