package model3;

public class WsWell {
}
