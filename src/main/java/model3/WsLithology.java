package model3;

public class WsLithology {
}
