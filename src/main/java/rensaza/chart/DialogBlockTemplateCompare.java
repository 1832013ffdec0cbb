/*
 * Builds a comparison grid of block templates. buildRows collects each template's name, type,
 * project, properties and the name of each of its panels into parallel title and value lists. The
 * table then shows one row per property and one column per template. Rows are built once in the
 * constructor before the table is made, and a title gets a leading "* " when its values are not
 * all equal.
 */
package rensaza.chart;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;

/**
 * Shows block templates of one type side by side: their names, project, properties and panels,
 * one template a column, with the rows whose values differ marked.
 */
public class DialogBlockTemplateCompare extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(DialogBlockTemplateCompare.class.getName());

    private final BlockTemplateParent[] templates;
    /**
     * Parallel lists: entry i of rowTitles labels the value array at entry i of rowValues.
     */
    private final List<String> rowTitles = new ArrayList<>();
    private final List<String[]> rowValues = new ArrayList<>();

    public DialogBlockTemplateCompare(Dialog parent, boolean modal, ChartManager chartManager, BlockTemplateParent[] templates) {
        super(parent, modal);
        this.templates = templates;
        buildRows(chartManager);
        initComponents();
        setTitle("Compare Block Templates");
        pack();
    }

    private void addRow(String title, String[] values) {
        // Compares each value with the first using Objects.equals, so nulls compare too. Names "A"
        // and "B" give "* Name", while a single template never differs.
        boolean differ = false;
        for (String v : values)
            differ |= !Objects.equals(v, values[0]);
        rowTitles.add(differ ? "* " + title : title);
        rowValues.add(values);
    }

    private void buildRows(ChartManager chartManager) {
        int n = templates.length;
        String[] names = new String[n];
        String[] types = new String[n];
        String[] projects = new String[n];
        String[] properties = new String[n];
        int nPanels = 0;
        for (int i = 0; i < n; i++) {
            names[i] = templates[i].getName();
            types[i] = String.valueOf(templates[i].getType());
            // A project ID of 0 or less is shown as "<global>".
            projects[i] = templates[i].getProjID() > 0 ? Integer.toString(templates[i].getProjID()) : "<global>";
            // A parent that isn't a BlockTemplate has no properties or panels, so its property and
            // panel cells stay null.
            if (templates[i] instanceof BlockTemplate bt) {
                properties[i] = bt.getProperties();
                // The panel rows run to the longest panel list among the templates.
                nPanels = Math.max(nPanels, bt.getPanels().size());
            }
        }
        addRow("Name", names);
        addRow("Type", types);
        addRow("Project", projects);
        addRow("Properties", properties);
        for (int p = 0; p < nPanels; p++) {
            String[] panels = new String[n];
            for (int i = 0; i < n; i++) {
                // A template with fewer panels leaves null in the later rows, which marks them:
                // with 3 and 2 panels the third row is "* Panel 3".
                if (templates[i] instanceof BlockTemplate bt && p < bt.getPanels().size())
                    panels[i] = panelName(chartManager, bt.getPanels().get(p));
            }
            addRow("Panel " + (p + 1), panels);
        }
    }

    /**
     * Gives the panel template's text, or the bare panel ID when no template is found or reading
     * it fails. Failures are logged as warnings and the row is still built.
     */
    private static String panelName(ChartManager chartManager, PanelOcc occ) {
        try {
            PanelTemplate panel = chartManager.getPanelTemplate(occ.getPanelID());
            if (panel != null)
                return panel.toString();
        } catch (SQLException | util.SBException ex) {
            LOGGER.log(Level.WARNING, "Error reading panel template " + occ.getPanelID(), ex);
        }
        return Integer.toString(occ.getPanelID());
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCompare = new javax.swing.JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return rowTitles.size();
            }

            @Override
            public int getColumnCount() {
                // Column 0 holds the row titles, so template i is in column i + 1, headed by its
                // name.
                return templates.length + 1;
            }

            @Override
            public String getColumnName(int column) {
                return column == 0 ? "" : templates[column - 1].getName();
            }

            @Override
            public Object getValueAt(int row, int column) {
                return column == 0 ? rowTitles.get(row) : rowValues.get(row)[column - 1];
            }
        });
        jButtonClose = new javax.swing.JButton("Close");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableCompare);
        jButtonClose.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
            .addComponent(jButtonClose)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addComponent(jButtonClose)
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCompare;
    private javax.swing.JButton jButtonClose;
}
