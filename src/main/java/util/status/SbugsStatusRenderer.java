package util.status;

/**
 * Renders any status value as its text in its status colour.
 */
public class SbugsStatusRenderer extends BaseStatusRenderer {

    @Override
    public String getTextFromItem(Object dbItem) {
        if (dbItem == null) {
            return "";
        }
        if (dbItem instanceof SbugsStatus) {
            String s = ((SbugsStatus) dbItem).statusString();
            return s == null ? "" : s;
        }
        // Values without a status still render as text, in the table's foreground colour.
        return dbItem.toString();
    }
}
