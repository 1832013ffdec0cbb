package model3;

public class TxGroup {
}
