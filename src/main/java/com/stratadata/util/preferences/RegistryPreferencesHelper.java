package com.stratadata.util.preferences;

public class RegistryPreferencesHelper {
}
