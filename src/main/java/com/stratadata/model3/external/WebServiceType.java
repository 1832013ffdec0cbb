package com.stratadata.model3.external;

public enum WebServiceType {
}
