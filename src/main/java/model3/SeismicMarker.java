package model3;

public class SeismicMarker {
}
