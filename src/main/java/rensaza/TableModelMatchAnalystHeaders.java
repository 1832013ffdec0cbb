/*
 * Compares analyst headers in a seven-column table, one MatchData pair per row, with the workspace
 * header on the left, an arrow column, and the database header on the right. Workspace cells are
 * StringStatus values carrying the header status and use wssbdb for scheme lookups, while database
 * cells are plain strings resolved through dbsbdb. setupTable sets titles and widths and registers
 * a status renderer and an arrow renderer for those column classes. Any exception while building a
 * cell is printed and its message shown in the cell.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;
import com.stratadata.util.ui.table.TableUtils;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model3.AnalystHeader;
import model3.EnvScheme;
import model3.SBdb;
import model3.Well;

import util.MatchData;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

class TableModelMatchAnalystHeaders extends AbstractTableModel {

    Well well;
    int rowCount = 0;
    static final int
            COL_WS_ANALYST = 0,
            COL_WS_ENVSCH = 1,
            COL_WS_ABNSCH = 2,
            COL_ARROW = 3,
            COL_DB_ANALYST = 4,
            COL_DB_ENVSCH = 5,
            COL_DB_ABNSCH = 6;
    /**
     * Titles follow the COL_ index order; the empty title belongs to the arrow column.
     */
    static String[] colTitle = {
        "Analyst/No.",
        "Environment Scheme",
        "Abundance Scheme",
        "",
        "Analyst/No.",
        "Environment Scheme",
        "Abundance Scheme",};
    /**
     * One width per column in the same order; the arrow entry also caps that column's width.
     */
    static int[] colWidths = {
        25, 30, 30, 20, 25, 30, 30,};
    MatchData data = new MatchData();
    SBdb dbsbdb;    //for the database side
    SBdb wssbdb;    //for processing workspace info

    @Override
    public int getColumnCount() {
        return colTitle.length;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MatchData.MatchPair pair = data.get(rowIndex);
        if (pair == null) {
            return "";
        }
        AnalystHeader ws = (AnalystHeader) pair.getWs();
        AnalystHeader db = (AnalystHeader) pair.getDb();

        try {
            switch (columnIndex) {
                case COL_WS_ANALYST:
                    return ws == null
                            ? null : new StringStatus(ws.getAnalyst() + "/" + ws.getAnalyNumber(), ws.getStatus());

                case COL_WS_ENVSCH: {
                    if (ws == null) {
                        return "";
                    }
                    // A scheme ID of zero or below shows blank; otherwise the cell shows the
                    // scheme that the workspace scheme links to, not the workspace scheme itself.
                    return ws.getEnvSchID() <= 0
                            ? new StringStatus("", ws.getStatus())
                            : new StringStatus(wssbdb.getEnvScheme(ws.getEnvSchID()).getLink().toString(), ws.getStatus());
                }
                case COL_WS_ABNSCH: {
                    if (ws == null) {
                        return null;
                    }
                    if (ws.getAbnSchID() <= 0) {
                        return new StringStatus("", ws.getStatus());
                    }
                    // The cast reaches getLink, which maps the workspace abundance scheme ID to
                    // its linked ID.
                    Integer linkID = ((AbundanceSchemeServiceImpl) wssbdb.getAbundanceSchemeService()).getLink(ws.getAbnSchID());
                    // orElseThrow throws NoSuchElementException when no linked scheme is found,
                    // and the catch below turns that into the cell text.
                    AbundanceScheme linkScheme = wssbdb.getAbundanceSchemeService().findAbundanceScheme(linkID)
                            .orElseThrow();
                    return new StringStatus(linkScheme.toString(), ws.getStatus());
                }
                case COL_ARROW:

                    // True whenever the workspace side exists, whether or not a database header is
                    // present.
                    return ws == null
                            ? false : true;

                case COL_DB_ANALYST:
                    return (db == null)
                            ? "" : db.getAnalyst() + "/" + db.getAnalyNumber();

                case COL_DB_ENVSCH: {
                    if (db == null) {
                        return "";
                    }
                    if (db.getEnvSchID() > 0) {
                        EnvScheme sch = dbsbdb.getEnvScheme(db.getEnvSchID());
                        // A missing scheme shows an error text with its ID, for example "Error
                        // getting scheme: 7".
                        return (sch == null)
                                ? "Error getting scheme: " + db.getEnvSchID()
                                : sch.toString();
                    }
                    return "";
                }
                case COL_DB_ABNSCH:
                    // Shows the scheme name, or "Not found" when no scheme matches the ID.
                    return (db == null)
                            ? ""
                            : dbsbdb.getAbundanceSchemeService().findAbundanceScheme(db.getAbnSchID())
                                    .map(AbundanceScheme::getName)
                                    .orElse("Not found");
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {

            case COL_WS_ENVSCH:
            case COL_WS_ABNSCH:
            case COL_WS_ANALYST:
                return StringStatus.class;

            case COL_DB_ABNSCH:
            case COL_DB_ANALYST:
            case COL_DB_ENVSCH:
                return String.class;

            case COL_ARROW:
                return Boolean.class;

            default:
                return Object.class;
        }
    }

    public void setupTable(JTable table) {
        TableUtils.setTableHeaderBold(table);
        final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // The cap is applied before the loop, so the arrow column cannot grow beyond 20 even
        // though its preferred width is set afterwards.
        columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
        for (int i = 0; i < getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(colTitle[i]);
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // These defaults pick up the StringStatus and Boolean column classes that getColumnClass
        // reports.
        table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
    }
}
