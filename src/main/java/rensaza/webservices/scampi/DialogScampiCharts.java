/*
 * A Swing dialog that fetches Scampi distribution chart headers from a ScampiService and shows
 * them in two tabs, one for the user's charts and one for public charts. The user picks one chart
 * and confirms the choice. Each tab has its own TableModelScampiChartHeaders, which the "Get
 * charts" button handlers refill through updateChartList. OK, or a double-click in the user table,
 * maps the selected view row to its model row, stores that header in selection and returns
 * SUCCESS. Callers then read getSelection and getNBestMatchImages. The "include public charts"
 * choice lives in a static field, so it carries over to later dialogs.
 */
package rensaza.webservices.scampi;

import com.stratadata.util.DateUtils;
import com.stratadata.util.ui.DialogBase;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.webservices.scampi.model.ScampiDistributionChartHeader;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * The dialog to display a list of the user's Scampi maps/charts/
 */
public class DialogScampiCharts extends DialogBase {

    /**
     * The TableModel to model and provide data for the Scampi Distribution Chart table
     */
    private static class TableModelScampiChartHeaders extends AbstractTableModel {

        /**
         * Both arrays are indexed by the COL_ constants below, so their order must stay in step
         * with those constants and with getValueAt.
         */
        private static final String[] COL_TITLES = new String[]{"Chart name", "Created", "Modified", "Owner"};
        private static final int[] COL_WIDTHS = new int[]{80, 30, 30, 80};

        private static final int COL_NAME = 0;
        private static final int COL_CREATED = 1;
        private static final int COL_MODIFIED = 2;
        private static final int COL_OWNER = 3;

        /**
         * The backing list is filled directly by the outer dialog's updateChartList, which must
         * fire a table-data change after each edit.
         */
        private final List<ScampiDistributionChartHeader> scampiCharts = new ArrayList<>();

        @Override
        public int getRowCount() {
            return scampiCharts.size();
        }

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Date columns return a LocalDateTime, or null when the text is blank or unparsable,
            // so the sorter can order them by time and ScampiDateTimeRenderer can format them. The
            // owner column falls back to the raw user id when no user object is attached.
            ScampiDistributionChartHeader chart = scampiCharts.get(rowIndex);
            Object chartName;
            switch (columnIndex) {
                case COL_NAME:
                    chartName = chart.getChartName();
                    break;
                case COL_CREATED:
                    chartName = parseJsonDate(chart.getTimeCreated());
                    break;
                case COL_MODIFIED:
                    chartName = parseJsonDate(chart.getTimeUpdated());
                    break;
                case COL_OWNER:
                    chartName = (chart.getScampiUser() != null) ? chart.getScampiUser().getFullName() : chart.getUserId();
                    break;
                default:
                    chartName = "";
            }
            return chartName;
        }

        /**
         * Convert the JSON date to a LocalDateTime
         * Return null if it fails for some reason
         */
        private static LocalDateTime parseJsonDate(String jsonDate) {
            // ISO_LOCAL_DATE_TIME must consume the whole text, so a value with an offset suffix
            // such as a trailing "Z" fails the parse, returns null and shows as a blank cell.
            if (!StringUtils.isBlank(jsonDate)) {
                try {
                    return LocalDateTime.parse(jsonDate, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                } catch (DateTimeParseException e) {
                    // Carry on
                }
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Declaring LocalDateTime for the two date columns makes the table choose
            // ScampiDateTimeRenderer for them. It also lets TableRowSorter compare them as
            // Comparable values instead of as strings.
            Class c;
            switch (columnIndex) {
                case COL_CREATED:
                case COL_MODIFIED:
                    c = LocalDateTime.class;
                    break;
                default:
                    c = String.class;
            }
            return c;
        }

    }

    /**
     * Keeping a separate model per tab lets each tab hold its own result list, and OK reads from
     * whichever tab is showing.
     */
    private final TableModelScampiChartHeaders userModel = new TableModelScampiChartHeaders();
    private final TableModelScampiChartHeaders publicModel = new TableModelScampiChartHeaders();

    /**
     * Being static, this flag is shared by every dialog instance for the life of the JVM, so the
     * checkbox starts in the last state the user chose.
     */
    private static boolean includePublicCharts = true;
    private final ScampiService scampiService;
    /**
     * This stays null until OK completes with a chosen row.
     */
    private ScampiDistributionChartHeader selection;

    public DialogScampiCharts(Window owner, ScampiService scampiService) {
        super(owner);
        this.scampiService = scampiService;
        // initComponents must run before init, because init sets models and listeners on the
        // components it creates.
        initComponents();
        init();
    }

    /**
     * Set up the checkbox and the table models for the user and public tables,
     * and hook up the OK button.
     */
    private void init() {
        jCheckBoxPublicCharts.setSelected(includePublicCharts);
        jTableUserCharts.setModel(userModel);
        jTablePublicCharts.setModel(publicModel);
        setupTable();
        super.addOkButtonActionListener((ActionEvent evt) -> jButtonOkActionPerformed(evt));
    }

    /**
     * Common setup for the user and public tabs
     */
    private void setupTable() {
        // Both tables get the same header titles, widths, date renderer and sorter, because they
        // share one column layout.
        JTable[] tables = new JTable[]{jTableUserCharts, jTablePublicCharts};
        for (JTable table : tables) {
            TableUtils.setTableHeaderBold(table);
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            for (int i = 0; i < table.getModel().getColumnCount(); i++) {
                columnModel.getColumn(i).setHeaderValue(TableModelScampiChartHeaders.COL_TITLES[i]);
                columnModel.getColumn(i).setPreferredWidth(TableModelScampiChartHeaders.COL_WIDTHS[i]);
            }
            // Set the JSON date renderers
            table.setDefaultRenderer(LocalDateTime.class, new ScampiDateTimeRenderer());
            // Once a sorter is installed, view rows can differ from model rows, which is why the
            // OK handler converts indices before reading the model list.
            table.setRowSorter(new TableRowSorter<>(table.getModel()));
            table.updateUI();
        }
    }

    private void jButtonUserChartsActionPerformed(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The request passes the checkbox flag, so the user tab may also list public charts
            // when that option is set.
            List<ScampiDistributionChartHeader> scampiCharts = scampiService.getDistributionChartHeadersForUser(includePublicCharts);
            // The cursor is restored before updateChartList, which may open a modal message box.
            // The finally block restores it again when the service throws.
            setCursor(Cursor.getDefaultCursor());
            updateChartList(userModel, scampiCharts);
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonPublicChartsActionPerformed(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // The public tab's request ignores includePublicCharts and always asks for public
            // charts only.
            List<ScampiDistributionChartHeader> scampiCharts = scampiService.getDistributionChartHeadersPublic();
            // As in the user handler, the cursor is reset before any modal message; the finally
            // block covers the error path.
            setCursor(Cursor.getDefaultCursor());
            updateChartList(publicModel, scampiCharts);
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void updateChartList(TableModelScampiChartHeaders model, List<ScampiDistributionChartHeader> scampiCharts) {
        // The list is cleared first, so a failed (null) or empty result leaves the table empty
        // rather than showing stale rows. Null is reported as a problem and an empty list only as
        // information.
        model.scampiCharts.clear();
        if (scampiCharts == null) {
            JOptionPane.showMessageDialog(this, "Problem getting Scampi Charts", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
        } else if (scampiCharts.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No charts found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } else {
            model.scampiCharts.addAll(scampiCharts);
        }
        // The change is fired in all three cases, so the cleared or refilled list always reaches
        // the table.
        model.fireTableDataChanged();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        // Tab index 1 is the public tab, the second one added in initComponents. Any other index
        // reads the user tab.
        int tab = tabbedPane1.getSelectedIndex();
        if (tab == 1) {
            if (jTablePublicCharts.getSelectedRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "Select a Scampi chart to import", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The selected view row is mapped through the sorter to its model index. Without this,
            // a sorted table would return the wrong chart.
            selection = publicModel.scampiCharts.get(
                    jTablePublicCharts.convertRowIndexToModel(jTablePublicCharts.getSelectedRow()));
        } else {
            if (jTableUserCharts.getSelectedRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "Select a Scampi chart to import", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            selection = userModel.scampiCharts.get(
                    jTableUserCharts.convertRowIndexToModel(jTableUserCharts.getSelectedRow()));
        }
        returnWithCode(ReturnCode.SUCCESS);
    }


    public ScampiDistributionChartHeader getSelection() {
        return selection;
    }

    /**
     * The spinner model is built from int arguments, so its value is an Integer between 0 and 10
     * with a default of 3.
     */
    public int getNBestMatchImages() {
        return (Integer) jSpinnerImages.getValue();
    }

    private void jCheckBoxPublicChartsActionPerformed(ActionEvent e) {
        // This only records the choice; it takes effect at the next click on the user tab's "Get
        // charts" button.
        includePublicCharts = jCheckBoxPublicCharts.isSelected();
    }

    private void jTableScampiChartsMouseClicked(MouseEvent e) {
        // Only the user table has this mouse listener. A double-click there runs the OK logic with
        // a null event, which the handler never reads.
        if (e.getClickCount() > 1) jButtonOkActionPerformed(null);
    }

    /**
     * JSON date time renderer for table cells
     */
    private static class ScampiDateTimeRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The superclass call supplies the selection and focus colours; only the text is
            // replaced here.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = "";
            // Null values, including dates that failed to parse, render as empty text.
            if (value != null) {
                if (value instanceof LocalDateTime localDateTime) {
                    // A date-time from today shows just its time; any other day uses the full
                    // display format.
                    if (LocalDate.now().isEqual(localDateTime.toLocalDate())) {
                        text = localDateTime.format(DateUtils.DISPLAY_FORMAT_TIME_ONLY);
                    } else {
                        text = localDateTime.format(DateUtils.DISPLAY_FORMAT);
                    }
                } else {
                    text = value.toString();
                }
            }
            label.setText(text);
            return label;
        }
    }

    private void jButtonQueryScampiActionPerformed(ActionEvent e) {
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        tabbedPane1 = new JTabbedPane();
        userTab = new JPanel();
        jButtonUserCharts = new JButton();
        jCheckBoxPublicCharts = new JCheckBox();
        scrollPaneUser = new JScrollPane();
        jTableUserCharts = new JTable();
        publicTab = new JPanel();
        jButtonPublicCharts = new JButton();
        scrollPanePublic = new JScrollPane();
        jTablePublicCharts = new JTable();
        label1 = new JLabel();
        jSpinnerImages = new JSpinner();

        //======== this ========
        setTitle("Scampi Distribution Chart Import");
        var contentPanel = getContentPanel();
        // The content panel has two rows: the tabbed pane on top and the best-match image spinner
        // row below.
        contentPanel.setLayout(new MigLayout(
            "fill,insets dialog,hidemode 3",
            // columns
            "[grow]",
            // rows
            "[grow,fill]unrel[grow,fill]"));

        //======== tabbedPane1 ========
        {

            //======== userTab ========
            {
                userTab.setLayout(new MigLayout(
                    "fillx,hidemode 3",
                    // columns
                    "[fill]",
                    // rows
                    "[]rel[]"));

                //---- jButtonUserCharts ----
                jButtonUserCharts.setText("Get charts...");
                jButtonUserCharts.addActionListener(e -> jButtonUserChartsActionPerformed(e));
                // The button and the checkbox share cell 0 0, so they sit side by side above the
                // table.
                userTab.add(jButtonUserCharts, "cell 0 0,alignx left,growx 0");

                //---- jCheckBoxPublicCharts ----
                jCheckBoxPublicCharts.setText("Include public charts");
                jCheckBoxPublicCharts.addActionListener(e -> jCheckBoxPublicChartsActionPerformed(e));
                userTab.add(jCheckBoxPublicCharts, "cell 0 0");

                //======== scrollPaneUser ========
                {

                    //---- jTableUserCharts ----
                    jTableUserCharts.setFillsViewportHeight(true);
                    jTableUserCharts.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            jTableScampiChartsMouseClicked(e);
                        }
                    });
                    scrollPaneUser.setViewportView(jTableUserCharts);
                }
                userTab.add(scrollPaneUser, "cell 0 1,growx");
            }
            tabbedPane1.addTab("My Charts", userTab);

            //======== publicTab ========
            {
                publicTab.setLayout(new MigLayout(
                    "fillx,hidemode 3",
                    // columns
                    "[fill][grow,fill]",
                    // rows
                    "[][]"));

                //---- jButtonPublicCharts ----
                jButtonPublicCharts.setText("Get charts...");
                jButtonPublicCharts.addActionListener(e -> jButtonPublicChartsActionPerformed(e));
                publicTab.add(jButtonPublicCharts, "cell 0 0");

                //---- jTablePublicCharts ----
                scrollPanePublic.setViewportView(jTablePublicCharts);
                // The public table's scroll pane spans both columns of the public tab's layout.
                publicTab.add(scrollPanePublic, "cell 0 1 2 1");
            }
            tabbedPane1.addTab("Public Charts", publicTab);
        }
        contentPanel.add(tabbedPane1, "cell 0 0,growx");

        //---- label1 ----
        label1.setText("Import best match images:");
        contentPanel.add(label1, "cell 0 1,alignx label,growx 0");

        //---- jSpinnerImages ----
        jSpinnerImages.setModel(new SpinnerNumberModel(3, 0, 10, 1));
        contentPanel.add(jSpinnerImages, "cell 0 1,alignx left,growx 0");
        pack();
        // After packing, the dialog is centred over its owner window.
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JTabbedPane tabbedPane1;
    private JPanel userTab;
    private JButton jButtonUserCharts;
    private JCheckBox jCheckBoxPublicCharts;
    private JScrollPane scrollPaneUser;
    private JTable jTableUserCharts;
    private JPanel publicTab;
    private JButton jButtonPublicCharts;
    private JScrollPane scrollPanePublic;
    private JTable jTablePublicCharts;
    private JLabel label1;
    private JSpinner jSpinnerImages;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
