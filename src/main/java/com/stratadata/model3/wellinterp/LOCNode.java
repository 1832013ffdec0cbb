package com.stratadata.model3.wellinterp;

public class LOCNode {
}
