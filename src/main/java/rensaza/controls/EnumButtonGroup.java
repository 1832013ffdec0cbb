package rensaza.controls;

public class EnumButtonGroup {
}
