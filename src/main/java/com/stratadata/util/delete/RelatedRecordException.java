package com.stratadata.util.delete;

public class RelatedRecordException extends Exception {

    public RelatedRecordException(String message) {
        super(message);
    }
}
