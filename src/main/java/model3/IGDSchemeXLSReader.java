package model3;

public class IGDSchemeXLSReader {
}
