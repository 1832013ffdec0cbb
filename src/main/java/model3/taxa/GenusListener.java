package model3.taxa;

public interface GenusListener {
}
