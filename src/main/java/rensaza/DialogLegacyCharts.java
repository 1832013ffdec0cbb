/*
 * A Swing dialog that lets the user search legacy charts by name, well name and type, pick rows
 * from the results, and choose a target project and panel-template option for converting them.
 * Search reads the three filter fields, asks the ChartManager for matches, and swaps the list into
 * the table model. Convert copies the selected rows into `selection`, records the project ID and
 * panel option, then disposes the dialog. The caller reads `selection`, `convertToProjID` and
 * `panelOption` once the dialog closes; `selection` stays null unless Convert completes. The
 * constructor must build the components before `init()` configures them.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import jsbchart.core.ChartManager;
import jsbchart.legacy.LegacyChart;
import jsbchart.legacy.LegacyChartPanelOption;
import jsbchart.legacy.LegacyChartType;

import model3.SBdb;
import model3.project.Project;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Results are handed back through package-visible fields rather than a return value; a null
 * `selection` after closing means nothing is to be converted.
 */
public class DialogLegacyCharts extends JDialog {

    /**
     * Read-only table model over the last search result; rows are never edited in place, the whole
     * list is replaced on each search.
     */
    private class TableModelLegCharts extends AbstractTableModel {

        /**
         * These indices must match the order of `colNames` and `colWidths`, since the header text
         * and widths are applied by the same index.
         */
        private final static int COL_DESCR = 0;
        private final static int COL_TYPE = 1;
        private final static int COL_WELL = 2;

        /**
         * Null until the first search, then replaced by each search; Convert indexes into it with
         * model (not view) row numbers.
         */
        private List<LegacyChart> charts;

        @Override
        public int getRowCount() {
            // A null list shows an empty table before any search has run.
            if (charts == null)
                return 0;
            return charts.size();
        }

        @Override
        public int getColumnCount() {
            // The column count comes from `colNames`, so adding a column means extending
            // `colNames`, `colWidths` and the switch in `getValueAt` together.
            return colNames.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (charts == null)
                return null;
            // Each column maps to one field of the chart in that row; unknown columns yield null.
            switch (columnIndex) {
                case COL_DESCR:
                    return charts.get(rowIndex).name;
                case COL_TYPE:
                    return charts.get(rowIndex).type;
                case COL_WELL:
                    return charts.get(rowIndex).wellName;
                default:
                    return null;
            }
        }

        /**
         * Must run after the table's model is set, because the column model's columns are created
         * from `getColumnCount()`; `getColumn(i)` would fail for an index with no column.
         */
        void setupTable(JTable table) {
            for (int i = 0; i < colNames.length; i++) {
                table.getColumnModel().getColumn(i).setHeaderValue(colNames[i]);
                table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            }
            SB.setTableHeaderBold(table);
        }
    }


    /**
     * Parallel arrays: entry i of each describes column i.
     */
    private static final String[] colNames = {"Name", "Type", "Well"};
    private static final int[] colWidths = {100, 20, 40};
    /**
     * Maximum length passed to `SB.lenField` for both the name and well-name fields.
     */
    private static final int NAMELEN = 150;
    /**
     * The only String placed in the type combo; search treats any String selection as "no type
     * filter".
     */
    private static final String ALL_STRING = "All types";
    /**
     * First project entry; being a String rather than a Project, Convert treats it as the global
     * target and asks for confirmation.
     */
    private static final String PROJ_GLOABL = "Global";
    /**
     * Raw models mixing a String sentinel with typed entries, so readers must test with instanceof
     * before casting.
     */
    private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    private final TableModelLegCharts model = new TableModelLegCharts();
    private final ChartManager chartManager;
    private final SBdb sbdb;

    /**
     * Set by Convert and read by the caller after the dialog closes; reset to null if the user
     * declines the global confirmation.
     */
    List<LegacyChart> selection;
    /**
     * Stays 0 when the Global entry is chosen, since Convert only assigns it for a Project
     * selection.
     */
    int convertToProjID = 0; // global
    /**
     * Kept as is when the "default panel templates" radio is chosen, because Convert only
     * overwrites it for the other two radios.
     */
    LegacyChartPanelOption panelOption = LegacyChartPanelOption.DEFAULT_TEMPLATES;
    private ButtonGroup buttonGroup1;
    private JButton jButtonCancel;
    private JButton jButtonConvert;
    private JButton jButtonHelp;
    private JButton jButtonSearch;
    private JComboBox jComboBoxProject;
    private JComboBox jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonTemplDecoupled;
    private JRadioButton jRadioButtonTemplDefault;
    private JRadioButton jRadioButtonTemplNew;
    private JScrollPane jScrollPane1;
    private JTable jTableCharts;
    private JTextField jTextFieldName;
    private JTextField jTextFieldWellName;

    /**
     * `initComponents()` must precede `init()`, which configures the table and combos it creates.
     */
    public DialogLegacyCharts(Frame parent, boolean modal, ChartManager chartManager, SBdb sbdb) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        initComponents();
        init();
    }

    private void init() {
        setTitle("Legacy Charts");
        // Pressing Enter anywhere in the dialog triggers Convert.
        getRootPane().setDefaultButton(jButtonConvert);
        initTypeCombo();
        initProjectCombo();
        model.setupTable(jTableCharts);
        // With a sorter installed, view row indices differ from model indices, which is why
        // Convert converts them before reading `model.charts`.
        jTableCharts.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableCharts).attach();
        jTableCharts.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The sentinel goes in at index 0 before the enum values, and index 0 is selected, so the
     * default search has no type filter.
     */
    private void initTypeCombo() {
        typeModel.insertElementAt(ALL_STRING, 0);
        for (LegacyChartType t : LegacyChartType.values())
            typeModel.addElement(t);
        jComboBoxType.setSelectedIndex(0);
    }

    /**
     * Global is added first so it heads the list; if loading projects fails, the error is shown
     * and the combo holds only Global, but the dialog still opens.
     */
    private void initProjectCombo() {
        projectModel.addElement(PROJ_GLOABL);
        try {
            sbdb.loadProjectCombo(projectModel, false);
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }


    /**
     * Creates every component, wires each listener to its handler method, and lays out the filter
     * row, results table, options panel and buttons.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        jTableCharts = new JTable();
        jLabel1 = new JLabel();
        jTextFieldName = new JTextField();
        jLabel2 = new JLabel();
        jComboBoxType = new JComboBox<>();
        jButtonSearch = new JButton();
        jButtonCancel = new JButton();
        jButtonConvert = new JButton();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        jRadioButtonTemplDefault = new JRadioButton();
        jRadioButtonTemplNew = new JRadioButton();
        jRadioButtonTemplDecoupled = new JRadioButton();
        jLabel4 = new JLabel();
        jTextFieldWellName = new JTextField();
        jButtonHelp = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(380, 450));

        // The model is attached here so that `setupTable` in `init()` finds its columns already
        // created.
        jTableCharts.setModel(model);
        jScrollPane1.setViewportView(jTableCharts);

        jLabel1.setText("Chart name:");

        // "%" is the default filter; search treats a "%" well name as no filter and passes the
        // chart name through unchanged.
        jTextFieldName.setText("%");
        jTextFieldName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldNameFocusGained(evt);
            }
        });
        jTextFieldName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jLabel2.setText("Type:");

        jComboBoxType.setModel(typeModel);

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonConvert.setText("Convert...");
        jButtonConvert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonConvertActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Conversion Options",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        jLabel3.setText("Convert to Project:");

        // Allows a long project list to show up to 30 entries before scrolling.
        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);

        buttonGroup1.add(jRadioButtonTemplDefault);
        jRadioButtonTemplDefault.setText("Use default panel templates for type");

        buttonGroup1.add(jRadioButtonTemplNew);
        jRadioButtonTemplNew.setText("Create new panel templates where necessary");

        buttonGroup1.add(jRadioButtonTemplDecoupled);
        // Decoupled is the initial choice; Convert maps it to `INVISIBLE_TEMPLATES`.
        jRadioButtonTemplDecoupled.setSelected(true);
        jRadioButtonTemplDecoupled.setText("Use decoupled panel templates");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jRadioButtonTemplDecoupled)
                                                        .addComponent(jRadioButtonTemplNew)
                                                        .addComponent(jRadioButtonTemplDefault))
                                                .addGap(0, 97, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonTemplDefault)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonTemplDecoupled)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonTemplNew)
                                .addGap(20, 20, 20))
        );

        jLabel4.setText("Well name:");

        jTextFieldWellName.setText("%");
        jTextFieldWellName.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldWellNameFocusGained(evt);
            }
        });
        jTextFieldWellName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextFieldWellNameKeyTyped(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jLabel1)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(6, 6, 6)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jLabel4)
                                                                        .addComponent(jLabel2))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jComboBoxType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jTextFieldWellName))))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jButtonSearch, GroupLayout.Alignment.TRAILING)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addComponent(jButtonConvert)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonHelp)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonCancel)))))
                                .addContainerGap())
        );

        // Cancel and Help are forced to the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonHelp});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextFieldWellName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2)
                                        .addComponent(jButtonSearch))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonConvert)
                                        .addComponent(jButtonHelp))
                                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the minimum size set above still bounds user
        // resizing.
        pack();
    }

    /**
     * Moving the caret to the start on focus keeps the beginning of a long entry visible.
     */
    private void jTextFieldNameFocusGained(FocusEvent evt) {
        jTextFieldName.setCaretPosition(0);
    }

    /**
     * Beeps when `SB.lenField` reports true for this field against the `NAMELEN` limit.
     */
    private void jTextFieldNameKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextFieldName, NAMELEN, evt))
            getToolkit().beep();
    }

    /**
     * Validates the selection, resolves the target project and template option, and closes the
     * dialog; any early return leaves the dialog open.
     */
    private void jButtonConvertActionPerformed(ActionEvent evt) {
        // With nothing selected, a warning is shown and the fields set by an earlier attempt are
        // left as they were.
        if (jTableCharts.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Select a chart", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        selection = new LinkedList<>();
        // `getSelectedRows` gives view indices; after sorting by Name, view row 0 may be model row
        // 3, so each index is mapped back before lookup.
        for (int i : jTableCharts.getSelectedRows())
            selection.add(model.charts.get(jTableCharts.convertRowIndexToModel(i)));
        // A Project entry supplies its ID; the Global String falls to the else branch and leaves
        // `convertToProjID` at its current value (0 unless set by an earlier attempt).
        if (jComboBoxProject.getSelectedItem() instanceof Project) {
            convertToProjID = ((Project) jComboBoxProject.getSelectedItem()).getID();
        } else {
            int opt = JOptionPane.showConfirmDialog(
                    this,
                    "New panel, block and chart templates will be global.\nAre you sure you want to continue?",
                    getTitle(),
                    JOptionPane.YES_NO_OPTION);
            // Both No and closing the confirm box end up here, clearing `selection` so a later
            // close reads as no conversion.
            if (opt != JOptionPane.YES_OPTION) {
                selection = null;
                return;
            }
        }
        // Only the New and Decoupled radios change `panelOption`; the Default radio relies on the
        // field's initial value.
        if (jRadioButtonTemplNew.isSelected())
            panelOption = LegacyChartPanelOption.CREATE_TEMPLATES;
        else if (jRadioButtonTemplDecoupled.isSelected())
            panelOption = LegacyChartPanelOption.INVISIBLE_TEMPLATES;

        // Disposing ends a modal `setVisible(true)` call, letting the caller read the result
        // fields.
        dispose();

    }

    /**
     * Builds the search filters from the three inputs, warns before an unrestricted search, and
     * loads the results into the table.
     */
    private void jButtonSearchActionPerformed(ActionEvent evt) {
        try {
            LegacyChartType type = null;
            Object o = jComboBoxType.getSelectedItem();
            // The only String in the type combo is the "All types" sentinel, so a String means
            // type stays null (no filter).
            if (!(o instanceof String)) // a specific type rather than "All types"
                type = (LegacyChartType) o;
            String wellName = jTextFieldWellName.getText().trim();
            // A "%" well name becomes null, meaning no well filter; the chart name keeps its "%"
            // and is passed as entered.
            if (wellName.equals("%"))
                wellName = null;
            // The warning appears only when nothing narrows the search: type is not TEMPLATE
            // (including "All types"), no well name, and name "%". For example All types/"%"/"%"
            // prompts, while TEMPLATE/"%"/"%" does not.
            if (type != LegacyChartType.TEMPLATE && wellName == null &&
                jTextFieldName.getText().trim().equals("%")) {
                int opt = JOptionPane.showConfirmDialog(
                        this,
                        "It may take a long time to do an unrestricted search for all legacy charts.\nDo you want to continue?",
                        getTitle(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Only an explicit No aborts; closing the prompt returns CLOSED_OPTION and the
                // search goes ahead. The finally block still runs on this return.
                if (opt == JOptionPane.NO_OPTION)
                    return;
            }
            // The wait cursor is restored in the finally block whether the search succeeds, fails
            // or is cancelled.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Replacing the list and firing a data-changed event rebuilds all rows and clears the
            // current table selection.
            model.charts = chartManager.searchLegacyCharts(jTextFieldName.getText().trim(), wellName, type);
            model.fireTableDataChanged();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Closes without setting `selection`, so the caller sees no conversion request.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Same caret reset as the chart-name field, for the well-name field.
     */
    private void jTextFieldWellNameFocusGained(FocusEvent evt) {
        jTextFieldWellName.setCaretPosition(0);
    }

    /**
     * Beeps when `SB.lenField` reports true for the well-name field against the same `NAMELEN`
     * limit.
     */
    private void jTextFieldWellNameKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextFieldWellName, NAMELEN, evt))
            getToolkit().beep();
    }

    /**
     * Opens the help page for legacy charts.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("charts_legacy.html");
    }
}
