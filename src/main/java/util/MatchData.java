package util;

public class MatchData {
}
