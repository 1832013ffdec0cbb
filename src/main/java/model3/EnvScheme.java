package model3;

public class EnvScheme {
}
