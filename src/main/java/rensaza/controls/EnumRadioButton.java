package rensaza.controls;

public class EnumRadioButton {
}
