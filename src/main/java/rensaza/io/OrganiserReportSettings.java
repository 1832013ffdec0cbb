package rensaza.io;

/**
 * What an organiser report is written with: the path of the file it is written to.
 */
public class OrganiserReportSettings {

    private final String path;

    /**
     * The path is kept as given; nothing here checks or resolves it.
     */
    public OrganiserReportSettings(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
