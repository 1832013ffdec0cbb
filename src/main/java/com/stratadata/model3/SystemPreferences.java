package com.stratadata.model3;

public class SystemPreferences {
}
