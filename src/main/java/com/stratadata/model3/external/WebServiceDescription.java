package com.stratadata.model3.external;

public class WebServiceDescription {
}
