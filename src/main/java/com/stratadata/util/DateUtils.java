package com.stratadata.util;

public class DateUtils {
}
