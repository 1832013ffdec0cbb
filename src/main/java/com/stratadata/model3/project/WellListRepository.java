package com.stratadata.model3.project;

public class WellListRepository {
}
