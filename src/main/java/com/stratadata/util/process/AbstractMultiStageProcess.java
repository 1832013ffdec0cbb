package com.stratadata.util.process;

public class AbstractMultiStageProcess {
}
