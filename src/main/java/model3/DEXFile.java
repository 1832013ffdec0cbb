package model3;

public class DEXFile {
}
