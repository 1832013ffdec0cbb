package rensaza.table;

public class SpectrumRenderer {
}
