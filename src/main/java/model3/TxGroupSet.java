package model3;

public class TxGroupSet {
}
