package com.stratadata.util.depth;

public class DepthParseException extends Exception {

    public DepthParseException(String message) {
        super(message);
    }
}
