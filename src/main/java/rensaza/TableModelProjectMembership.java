package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import util.SBException;

/**
 * Shows membership in well lists - lists the well lists the wells are in,
 * and shows which well lists a given well belongs to.
 *
 */
public class TableModelProjectMembership extends AbstractTableModel {
    /**
     * Well lists shown as columns after the first well column.
     */
    private final SBdb sbdb;
    private final List<Well> wells;

    private List<WellList> wellLists;

    /**
     * Create a data model to show what well lists there are across the provided wells.
     *
     * @param wells wells to show, one per row
     */
    public TableModelProjectMembership(List<Well> wells, SBdb sbdb) throws SQLException, SBException {
        super();
        this.wells = wells;
        this.sbdb = sbdb;
        init();
    }

    /**
     * Collects each distinct well list referenced by any well, fetching each ID from the service
     * only once even when many wells share it. The result is ordered by project ID, then by well
     * list name.
     */
    private void init() {
        TreeMap<Integer, WellList> wellListMap = new TreeMap<>();
        for (Well well : wells) {
            for (Integer wellListID : well.getHeader().getWellListIDs()) {
                wellListMap.putIfAbsent(wellListID, sbdb.getWellListService().getWellList(wellListID));
            }
        }
        // sort by project
        Comparator<WellList> sortByProjectID = Comparator.comparing(WellList::getProjID);
        // sort by well list name
        Comparator<WellList> sortByWellListName = Comparator.comparing(WellList::getName);           
        this.wellLists = wellListMap.values().stream()
                .sorted(
                        sortByProjectID.thenComparing(sortByWellListName)
                )
                .toList();
    }

    @Override
    public int getRowCount() {
        return wells.size();
    }

    @Override
    public int getColumnCount() {
        return 1 + wellLists.size();
    }

    /**
     * Column 0 is the well; column n shows whether the well belongs to the well list at index n-1.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) return wells.get(rowIndex).toString();
        int wellListID = wellLists.get(columnIndex - 1).getID();  // subtract 1 for well column
        try {
            return wells.get(rowIndex).getHeader().getWellListIDs().contains(wellListID);
        }
        catch (RuntimeException ex) {
            // A runtime failure shows its message in the cell instead of true or false.
            return ex.getMessage();
        }
    }


      /**
       * Column n holds well list n-1, so index starts at 0 and is incremented before use.
       */
      void setupTable(JTable table) throws SQLException {
          table.getColumnModel().getColumn(0).setHeaderValue("Well");
          int index = 0;
          for (WellList wellList : wellLists) {
              index++;

              Project project = sbdb.getProject(wellList.getProjID());
              String columnName = wellList.getName();
              // The project name is appended only when that project has more than one well list.
              if (sbdb.getWellListService().getWellLists(project.getID()).size() > 1)
                  columnName = columnName + " [" + project.getName() + "]";
              table.getColumnModel().getColumn(index).setHeaderValue(columnName);
          }
          TableUtils.setTableHeaderBold(table);
      }

    /**
     * Column specific types for renderer
     *
     * @param col model column index
     * @return String for the well column, Boolean for the well list columns
     */
    @Override
    public Class getColumnClass(int col) {
        return switch (col) {
            case 0 -> String.class;
            default -> Boolean.class;
        };
    }
}
