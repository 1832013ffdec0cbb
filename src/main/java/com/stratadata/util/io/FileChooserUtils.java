package com.stratadata.util.io;

public class FileChooserUtils {
}
