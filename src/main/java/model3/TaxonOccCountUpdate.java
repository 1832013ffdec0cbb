package model3;

public class TaxonOccCountUpdate {
}
