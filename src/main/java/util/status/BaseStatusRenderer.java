package util.status;

public class BaseStatusRenderer {
}
