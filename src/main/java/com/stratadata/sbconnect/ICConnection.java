package com.stratadata.sbconnect;

public class ICConnection {
}
