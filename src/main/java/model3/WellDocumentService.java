package model3;

public class WellDocumentService {
}
