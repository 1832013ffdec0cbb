package util;

public class SbugsInputVerifier {
}
