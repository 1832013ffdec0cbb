package util.status;

public class SbugsStatusRenderer {
}
