package model3.organiser;

public class PaleoRangeImportRecord {
}
