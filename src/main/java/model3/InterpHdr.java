package model3;

public class InterpHdr {
}
