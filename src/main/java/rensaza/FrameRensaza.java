package rensaza;

public class FrameRensaza {
}
