package util.gridwriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named worksheets, in the order added, to write as one workbook.
 */
public class GridBook {

    private final Map<String, GridSheet> sheets = new LinkedHashMap<>();

    public void addSheet(String name, GridSheet sheet) {
        // A name already used replaces that sheet, and the sheet keeps its original position.
        sheets.put(name, sheet);
    }

    public boolean isEmpty() {
        return sheets.isEmpty();
    }

    /** @return the sheets by name, in the order added */
    public Map<String, GridSheet> getSheets() {
        return sheets;
    }
}
