package model3.taxa;

public class TaxonCompareGenus {
}
