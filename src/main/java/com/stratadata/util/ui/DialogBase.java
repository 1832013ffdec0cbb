package com.stratadata.util.ui;

public class DialogBase {
}
