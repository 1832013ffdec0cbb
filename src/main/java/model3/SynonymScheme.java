package model3;

public class SynonymScheme {
}
