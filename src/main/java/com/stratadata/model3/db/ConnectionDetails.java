package com.stratadata.model3.db;

public class ConnectionDetails {
}
