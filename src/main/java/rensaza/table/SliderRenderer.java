package rensaza.table;

public class SliderRenderer {
}
