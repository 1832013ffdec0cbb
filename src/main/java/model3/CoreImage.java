package model3;

public class CoreImage {
}
