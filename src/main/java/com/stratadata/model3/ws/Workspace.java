package com.stratadata.model3.ws;

public class Workspace {
}
