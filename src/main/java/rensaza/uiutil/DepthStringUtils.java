package rensaza.uiutil;

public class DepthStringUtils {
}
