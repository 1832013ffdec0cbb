package com.stratadata.util.delete;

public class RelatedRecordInfo {
}
