package com.stratadata.model3.validation;

public class SbugsValidator {
}
