package rensaza.util;

public class SBFrame {
}
