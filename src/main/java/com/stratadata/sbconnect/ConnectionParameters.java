package com.stratadata.sbconnect;

public class ConnectionParameters {
}
