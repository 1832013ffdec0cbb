package com.stratadata.model3.image;

public class ImageRecordServiceDbImpl {
}
