package rensaza.table;

public class DepthCorrectionRenderer {
}
