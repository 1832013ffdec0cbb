package com.stratadata.model3.ws.reader;

public class ParsedWorkspace {
}
