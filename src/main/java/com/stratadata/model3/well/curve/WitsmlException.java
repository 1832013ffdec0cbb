package com.stratadata.model3.well.curve;

public class WitsmlException extends Exception {
}
