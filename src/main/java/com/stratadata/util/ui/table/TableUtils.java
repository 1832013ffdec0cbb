package com.stratadata.util.ui.table;

public class TableUtils {
}
