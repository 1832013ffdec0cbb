/*
 * Lets the user search well and outcrop headers with wildcard patterns and a section-type filter,
 * shows the matches in a table, and turns the chosen rows into full Well objects loaded through
 * SBdb. Both constructors build the widgets with initComponents and then call init. init wires the
 * OK action, binds the table model, sets single or multiple selection, and prefills the filters
 * either from the pipe-delimited "JWSEARCH" value or from a partial well name. Search replaces
 * model.results and refreshes the table. OK, or a double-click, maps the selected view rows to
 * model rows, loads each well, commits, saves the search defaults and returns SUCCESS; on failure
 * it rolls back and leaves selection null. Callers read getSelection or getSelected once the
 * dialog has closed.
 */
package rensaza.wellheader;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.WellSearchService;
import com.stratadata.util.ui.DialogBase;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import rensaza.DialogList;
import rensaza.table.PermissionRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.Lastval;
import model3.SBdb;
import model3.Well;

import net.miginfocom.swing.MigLayout;

import util.SBException;

/**
 * A dialog for selecting a well.
 */
@SuppressWarnings({"checkstyle:MemberName", "PMD.MethodArgumentCouldBeFinal", "this-escape"})
public class DialogSelectWell extends DialogBase {

    // When false, init limits the table to single-row selection, and the "no well selected"
    // warning drops its plural "s".
    private final boolean multiSelect;
    // Holds the results of the last search; the OK handler indexes model.results with model-row
    // indices converted from the table's view rows.
    private final TableModelWells model = new TableModelWells(true);
    private final SBdb sbdb;
    // Null until OK succeeds, and set back to null when loading fails. It is package-private, so
    // other classes in this package can read it directly.
    List<Well> selection = null;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField jTextFieldWellName;
    private JTextField jTextFieldWellCode;
    private JTextField jTextFieldCountry;
    private JTextField jTextFieldField;
    private JTextField jTextFieldOperator;
    private JTextField jTextFieldCounty;
    private JLabel jLabel6;
    private JScrollPane jScrollPane1;
    private JTable jTableWells;
    private JButton jButtonSelectCountry;
    private JLabel jLabel7;
    private JTextField jTextFieldBasin;
    private JLabel jLabel8;
    private JTextField jTextFieldArea;
    private JLabel jLabel9;
    private JTextField jTextFieldState;
    private JLabel jLabel10;
    private JTextField jTextFieldClient;
    private JPanel panel1;
    private JButton jButtonSearch;
    private JButton jButtonClear;
    private JRadioButton jRadioButtonAllSections;
    private JRadioButton jRadioButtonWellsOnly;
    private JRadioButton jRadioButtonOutcropsOnly;
    private ButtonGroup buttonGroup1;

    /**
     * Creates well select dialog.
     *
     * @param parent      the parent frame.
     * @param modal       not used.
     * @param sbdb        database connection.
     * @param multiSelect can select more than one well.
     */
    public DialogSelectWell(final Frame parent, final boolean modal, final SBdb sbdb, final boolean multiSelect) {
        super(parent);
        this.sbdb = sbdb;
        this.multiSelect = multiSelect;

        // init must run after initComponents because it sets up the table and text fields created
        // there. Passing null makes it prefill the filters from the stored search defaults.
        initComponents();
        init(null);
    }

    /**
     * Create actual dialog.
     *
     * @param parent dialog parent.
     */
    public DialogSelectWell(JDialog parent, final boolean modal,
                            SBdb sbdb, final boolean multiSelect, final String wellName) {
        super(parent);

        this.sbdb = sbdb;
        this.multiSelect = multiSelect;

        initComponents();

        // Sits 25 pixels right of and below the parent. This runs after initComponents has centred
        // the dialog on its owner, so it overrides that placement.
        setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
        init(wellName);
    }

    // Sets up the OK action and the table, then prefills the filters. With a null wellName it
    // restores the saved search; otherwise it seeds the name filter with the given prefix.
    private void init(String wellName) {
        setTitle("Well : Select");

        // Enter in any filter field runs a search rather than confirming a selection.
        this.getRootPane().setDefaultButton(this.jButtonSearch);
        super.addOkButtonActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                jButtonOKActionPerformed(e);
            }
        });

        // Set permission column renderer
        jTableWells.getColumnModel().getColumn(TableModelWells.COL_PERMISSION).setCellRenderer(new PermissionRenderer());
        // Connect to model
        model.setupTable(jTableWells, false, sbdb);
        // "All" is the starting choice, which the search turns into a null section type.
        jRadioButtonAllSections.setSelected(true);

        if (!multiSelect) {
            jTableWells.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        if (wellName == null) {
            // Fill previous values
            String defaults = Lastval.tryGetString(sbdb, "JWSEARCH");
            // The fallback yields four "%" tokens, enough for the four unconditional nextElement
            // calls below.
            if (defaults == null || defaults.length() == 0) {
                defaults = "%|%|%|%|";
            }

            try {
                // StringTokenizer treats adjacent delimiters as one and returns no empty tokens,
                // so a field saved empty shifts later values one slot left. saveDefaults writes
                // its placeholders as single spaces so they still count as tokens.
                StringTokenizer tok = new StringTokenizer(defaults, "|");

                // If fewer than four tokens exist, nextElement throws NoSuchElementException,
                // which the catch below absorbs; fields not yet reached keep the "%" set in
                // initComponents.
                jTextFieldWellName.setText((String) tok.nextElement());
                // The caret goes at length minus one, just before the last character; for "AB%"
                // that is position 2, ready to type in front of the wildcard.
                jTextFieldWellName.setCaretPosition(jTextFieldWellName.getText().length() - 1);

                jTextFieldWellCode.setText((String) tok.nextElement());
                jTextFieldWellCode.setCaretPosition(jTextFieldWellCode.getText().length() - 1);

                jTextFieldField.setText((String) tok.nextElement());
                jTextFieldField.setCaretPosition(jTextFieldField.getText().length() - 1);

                jTextFieldCountry.setText((String) tok.nextElement());
                jTextFieldCountry.setCaretPosition(jTextFieldCountry.getText().length() - 1);

                // A stored value with only four fields ends here, and county and operator keep
                // "%".
                if (!tok.hasMoreElements()) {
                    return;
                }
                jTextFieldCounty.setText((String) tok.nextElement());
                jTextFieldCounty.setCaretPosition(jTextFieldCounty.getText().length() - 1);

                if (!tok.hasMoreElements()) {
                    return;
                }
                // These are the three single-space placeholder tokens that saveDefaults writes
                // between county and operator.
                tok.nextElement(); // not used

                if (!tok.hasMoreElements()) {
                    return;
                }
                tok.nextElement(); // not used

                if (!tok.hasMoreElements()) {
                    return;
                }
                tok.nextElement(); // not used

                // Operator is the ninth token, after name, code, field, country, county and the
                // three placeholders.
                if (tok.hasMoreElements()) {
                    jTextFieldOperator.setText((String) tok.nextElement());
                    jTextFieldOperator.setCaretPosition(jTextFieldOperator.getText().length() - 1);
                }
            } catch (RuntimeException e) {
                // Ignore runtime exception from string tokenizer
                e.printStackTrace();
            }
        } else {
            // Assume string is partial well name
            jTextFieldWellName.setText(wellName + "%");
            // The caret goes right after the given prefix, in front of the appended "%"; "AB"
            // becomes "AB%" with the caret at 2.
            jTextFieldWellName.setCaretPosition(wellName.length() > 0 ? wellName.length() : 0);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Every label, button text and tooltip below is looked up in this bundle by key.
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jTextFieldWellName = new JTextField();
        jTextFieldWellCode = new JTextField();
        jTextFieldCountry = new JTextField();
        jTextFieldField = new JTextField();
        jTextFieldOperator = new JTextField();
        jTextFieldCounty = new JTextField();
        jLabel6 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableWells = new JTable();
        jButtonSelectCountry = new JButton();
        jButtonSelectCountry.putClientProperty("JComponent.sizeVariant", "small");
        jLabel7 = new JLabel();
        jTextFieldBasin = new JTextField();
        jLabel8 = new JLabel();
        jTextFieldArea = new JTextField();
        jLabel9 = new JLabel();
        jTextFieldState = new JTextField();
        jLabel10 = new JLabel();
        jTextFieldClient = new JTextField();
        panel1 = new JPanel();
        jButtonSearch = new JButton();
        jButtonClear = new JButton();
        jRadioButtonAllSections = new JRadioButton();
        jRadioButtonWellsOnly = new JRadioButton();
        jRadioButtonOutcropsOnly = new JRadioButton();
        buttonGroup1 = new ButtonGroup();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 400));
        setHelpLocation("dialogselectwell.html");
        JPanel contentPanel = getContentPanel();
        // Three label/field column pairs. Rows 0 to 2 hold the filters, row 3 the button panel,
        // and row 4 the table, which takes all extra height.
        contentPanel.setLayout(new MigLayout(
            "fill,insets panel,hidemode 3",
            // columns
            "[shrink 0,right][120,grow,fill]unrel"
            + "[shrink 0,right][120,grow,fill]unrel"
            + "[right][120,grow,fill]",
            // rows
            "[]"
            + "[]"
            + "[]para"
            + "[]unrel"
            + "[grow]"));

        //---- jLabel1 ----
        jLabel1.setText(bundle.getString("DialogSelectWell.name.label"));
        contentPanel.add(jLabel1, "cell 0 0");

        //---- jLabel2 ----
        jLabel2.setText(bundle.getString("DialogSelectWell.code.label"));
        contentPanel.add(jLabel2, "cell 0 1");

        //---- jLabel3 ----
        jLabel3.setText(bundle.getString("DialogWell.location.country.label"));
        contentPanel.add(jLabel3, "cell 0 2");

        //---- jLabel4 ----
        jLabel4.setText(bundle.getString("DialogWell.location.field"));
        contentPanel.add(jLabel4, "cell 2 0");

        //---- jLabel5 ----
        jLabel5.setText(bundle.getString("DialogWell.details.operator"));
        contentPanel.add(jLabel5, "cell 2 1");

        //---- jTextFieldWellName ----
        jTextFieldWellName.setText("%");
        contentPanel.add(jTextFieldWellName, "cell 1 0");

        //---- jTextFieldWellCode ----
        jTextFieldWellCode.setText("%");
        contentPanel.add(jTextFieldWellCode, "cell 1 1");

        //---- jTextFieldCountry ----
        jTextFieldCountry.setText("%");
        contentPanel.add(jTextFieldCountry, "cell 1 2,growx");

        //---- jTextFieldField ----
        jTextFieldField.setText("%");
        contentPanel.add(jTextFieldField, "cell 3 0");

        //---- jTextFieldOperator ----
        jTextFieldOperator.setText("%");
        contentPanel.add(jTextFieldOperator, "cell 3 1,growx");

        //---- jTextFieldCounty ----
        jTextFieldCounty.setText("%");
        contentPanel.add(jTextFieldCounty, "cell 3 2");

        //---- jLabel6 ----
        jLabel6.setText(bundle.getString("DialogWell.location.county"));
        contentPanel.add(jLabel6, "cell 2 2");

        //======== jScrollPane1 ========
        {

            //---- jTableWells ----
            jTableWells.setModel(model);
            jTableWells.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            jTableWells.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    jTableWellsMouseClicked(e);
                }
            });
            jScrollPane1.setViewportView(jTableWells);
        }
        // The table spans all six columns of row 4 and grows in both directions.
        contentPanel.add(jScrollPane1, "cell 0 4 6 1,grow");

        //---- jButtonSelectCountry ----
        jButtonSelectCountry.setText(bundle.getString("ellipsis"));
        jButtonSelectCountry.setPreferredSize(new Dimension(30, 22));
        jButtonSelectCountry.setToolTipText(bundle.getString("DialogWell.location.country.toolTipText"));
        jButtonSelectCountry.addActionListener(e -> jButtonSelectCountryActionPerformed(e));
        // The ellipsis button shares cell 1 2 with the country field and opens a country picker
        // that fills that field.
        contentPanel.add(jButtonSelectCountry, "cell 1 2");

        //---- jLabel7 ----
        jLabel7.setText(bundle.getString("DialogWell.location.basin"));
        contentPanel.add(jLabel7, "cell 4 0");

        //---- jTextFieldBasin ----
        jTextFieldBasin.setText("%");
        contentPanel.add(jTextFieldBasin, "cell 5 0");

        //---- jLabel8 ----
        jLabel8.setText(bundle.getString("DialogWell.location.area"));
        contentPanel.add(jLabel8, "cell 4 1");

        //---- jTextFieldArea ----
        jTextFieldArea.setText("%");
        contentPanel.add(jTextFieldArea, "cell 5 1");

        //---- jLabel9 ----
        jLabel9.setText(bundle.getString("DialogWell.location.state"));
        contentPanel.add(jLabel9, "cell 4 2");

        //---- jTextFieldState ----
        jTextFieldState.setText("%");
        contentPanel.add(jTextFieldState, "cell 5 2");

        //---- jLabel10 ----
        jLabel10.setText(bundle.getString("DialogWell.details.client"));
        contentPanel.add(jLabel10, "cell 3 1");

        //---- jTextFieldClient ----
        jTextFieldClient.setText("%");
        contentPanel.add(jTextFieldClient, "cell 3 1,growx");

        //======== panel1 ========
        {
            panel1.setLayout(new MigLayout(
                "fillx,insets 0,hidemode 3",
                // columns
                "[left]"
                + "[right]",
                // rows
                "[]"));

            //---- jButtonSearch ----
            jButtonSearch.setText(bundle.getString("button.search"));
            jButtonSearch.addActionListener(e -> jButtonSearchActionPerformed(e));
            panel1.add(jButtonSearch, "cell 0 0");

            //---- jButtonClear ----
            jButtonClear.setText(bundle.getString("button.clear"));
            jButtonClear.setToolTipText(bundle.getString("DialogSelectWell.clear.button.toolTip"));
            jButtonClear.addActionListener(e -> jButtonClearActionPerformed(e));
            panel1.add(jButtonClear, "cell 0 0");

            //---- jRadioButtonAllSections ----
            jRadioButtonAllSections.setText(bundle.getString("DialogSelectWell.sectiontype.all"));
            panel1.add(jRadioButtonAllSections, "cell 1 0");

            //---- jRadioButtonWellsOnly ----
            jRadioButtonWellsOnly.setText(bundle.getString("DialogSelectWell.sectiontype.well"));
            panel1.add(jRadioButtonWellsOnly, "cell 1 0");

            //---- jRadioButtonOutcropsOnly ----
            jRadioButtonOutcropsOnly.setText(bundle.getString("DialogSelectWell.sectiontype.outcrop"));
            panel1.add(jRadioButtonOutcropsOnly, "cell 1 0");
        }
        // The Search/Clear buttons and the section-type radios span all six columns of row 3.
        contentPanel.add(panel1, "cell 0 3 6 1,growx");
        setSize(870, 645);
        // The dialog is centred on its owner here; the JDialog constructor moves it afterwards.
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        buttonGroup1.add(jRadioButtonAllSections);
        buttonGroup1.add(jRadioButtonWellsOnly);
        buttonGroup1.add(jRadioButtonOutcropsOnly);
    }// </editor-fold>

    private void jTableWellsMouseClicked(MouseEvent evt) {// GEN-FIRST:event_jTableWellsMouseClicked
        // A double-click acts like OK on the current selection; its first click has already
        // selected the row under the mouse.
        if (evt.getClickCount() > 1) {
            jButtonOKActionPerformed(null);
        }
    }// GEN-LAST:event_jTableWellsMouseClicked

    private void jButtonClearActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonClearActionPerformed
        // Resets all ten filter fields to the "%" wildcard, each with the caret at 0 in front of
        // it, and leaves the section-type radios unchanged.
        jTextFieldWellName.setText("%");
        jTextFieldWellName.setCaretPosition(jTextFieldWellName.getText().length() - 1);
        jTextFieldWellCode.setText("%");
        jTextFieldWellCode.setCaretPosition(jTextFieldWellCode.getText().length() - 1);
        jTextFieldField.setText("%");
        jTextFieldField.setCaretPosition(jTextFieldField.getText().length() - 1);
        jTextFieldCountry.setText("%");
        jTextFieldCountry.setCaretPosition(jTextFieldCountry.getText().length() - 1);
        jTextFieldCounty.setText("%");
        jTextFieldCounty.setCaretPosition(jTextFieldCounty.getText().length() - 1);
        jTextFieldOperator.setText("%");
        jTextFieldOperator.setCaretPosition(jTextFieldOperator.getText().length() - 1);
        jTextFieldClient.setText("%");
        jTextFieldClient.setCaretPosition(jTextFieldClient.getText().length() - 1);
        jTextFieldState.setText("%");
        jTextFieldState.setCaretPosition(jTextFieldState.getText().length() - 1);
        jTextFieldArea.setText("%");
        jTextFieldArea.setCaretPosition(jTextFieldArea.getText().length() - 1);
        jTextFieldBasin.setText("%");
        jTextFieldBasin.setCaretPosition(jTextFieldBasin.getText().length() - 1);
        jTextFieldWellName.requestFocusInWindow();
    }// GEN-LAST:event_jButtonClearActionPerformed

    private void jButtonSearchActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSearchActionPerformed
        // Builds a WellHeader as a query-by-example, passing each field's raw text, wildcards
        // included. The section type is null for "All", WELL for "Wells only", and OUTCROP
        // otherwise.
        WellHeader params = new WellHeader();
        params.setWellName(jTextFieldWellName.getText());
        params.setWellCode(jTextFieldWellCode.getText());
        params.setCountry(jTextFieldCountry.getText());
        params.setCounty(jTextFieldCounty.getText());
        params.setField(jTextFieldField.getText());
        params.setBasin(jTextFieldBasin.getText());
        params.setArea(jTextFieldArea.getText());
        params.setLocState(jTextFieldState.getText());
        params.setOperator(jTextFieldOperator.getText());
        params.setClient(jTextFieldClient.getText());
        // Section type
        params.setSectionType(
            jRadioButtonAllSections.isSelected() ? null
                : jRadioButtonWellsOnly.isSelected() ? SectionType.WELL : SectionType.OUTCROP);

        // Shows a wait cursor while the query runs; both the success path and the SQLException
        // path reach the reset below.
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            // The new list replaces the old results; if the search throws SQLException, the
            // previous results stay in the model.
            model.results = new WellSearchService(sbdb).search(params);
            if (model.results.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No wells/outcrops found",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
            // Fired even for an empty result so the table clears rather than showing old rows.
            model.fireTableDataChanged();
        } catch (SQLException sqle) {
            SbugsExceptionHandler.showStackError(sqle, this);
        }

        this.setCursor(java.awt.Cursor.getDefaultCursor());

    }// GEN-LAST:event_jButtonSearchActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonOKActionPerformed
        // With nothing selected, a warning is shown and the dialog stays open with selection
        // unchanged.
        if (this.jTableWells.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No well" + (multiSelect ? "s" : "") + " selected", getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        // A fresh list on every attempt, so rows from an earlier failed attempt never carry over.
        selection = new LinkedList<>();
        // Keeps the ID of the well being loaded when an exception is thrown, so the key-holder
        // lookup below names that well; it stays 0 if the failure comes before the first lookup.
        int wellID = 0; // for error messages
        try {
            int[] selected = this.jTableWells.getSelectedRows();
            for (int i = 0; i < selected.length; ++i) {
                // Convert from view to model
                wellID = model.results.get(jTableWells.convertRowIndexToModel(selected[i])).getWellID();
                Well well = sbdb.getWell(wellID);
                selection.add(well);
            }
            // Commits the read transaction first; saveDefaults then stores the search and column
            // widths and commits again.
            sbdb.commit();
            this.saveDefaults();
            // Returns SUCCESS only after every selected well has loaded and selection is complete.
            super.returnWithCode(DialogBase.ReturnCode.SUCCESS);
        } catch (SQLException | SBException | RuntimeException e) {
            // Rolls back whatever the failed loads left open. A message containing "permission to
            // access" is treated as a restricted well, and every other error gets the stack-trace
            // dialog.
            sbdb.doRollback();
            if (e.getMessage() != null && e.getMessage().contains("permission to access")) {
                try { // handle permission violation with informational dialog
                    String msg = "You cannot select a restricted well. ";
                    String holders = Well.getKeyHolders(sbdb, wellID);
                    // A comma in the key-holder string means more than one holder, so the plural
                    // wording is used.
                    msg += holders.contains(",") ? "Keyholders are: " : "Keyholder is: ";
                    msg += holders;
                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                } catch (SQLException ex) {
                    SbugsExceptionHandler.showStackError(ex, this);
                }
            } else {
                SbugsExceptionHandler.showStackError(e, this);
            }
            // After a failure, getSelection returns null and the dialog stays open for another
            // attempt.
            selection = null;
        } finally {
            this.setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }// GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonSelectCountryActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectCountryActionPerformed
        try {
            // Offers the countries returned by WellHeader.getCountries in a modal list dialog.
            List<String> list = WellHeader.getCountries(sbdb);
            DialogList<String> dialog = new DialogList<>(this, true, "Select Country", new UserPrefsHelper(sbdb), list,
                true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null selection means the list dialog was closed without a choice, so the country
            // field keeps its text.
            if (dialog.getSelection() != null) {
                jTextFieldCountry.setText(dialog.getSelection());
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }// GEN-LAST:event_jButtonSelectCountryActionPerformed

    /**
     * Save parameters for default value.
     */
    void saveDefaults() {
        // WELLNAME|WCODE|FIELD|COUNTRY|COUNTY| | | |OPERATOR|
        String defaults = jTextFieldWellName.getText().trim() + "|"
            + jTextFieldWellCode.getText().trim() + "|"
            + jTextFieldField.getText().trim() + "|"
            + jTextFieldCountry.getText().trim() + "|";
        // Example: name "AB%", country "NOR" and all other fields "%" give "AB%|%|%|NOR|%| | |
        // |%|". The client, state, area and basin fields are not stored.
        defaults += jTextFieldCounty.getText().trim() + "| | | |"
            + jTextFieldOperator.getText().trim() + "|";

        try {
            // Written under the same "JWSEARCH" key that init reads.
            Lastval.putString(sbdb, "JWSEARCH", defaults);
            // Column widths are saved as well. An SQLException here is swallowed, so OK still
            // succeeds without the defaults being stored.
            model.putTableColumnWidths(sbdb, jTableWells);
            sbdb.commit();
        } catch (SQLException e) {
            // Ignore
        }
    }

    /**
     * Get selected list of wells.
     *
     * @return selection list.
     */
    public List<Well> getSelection() {
        // Null before OK has succeeded and after a failed OK; otherwise the wells in the order of
        // the table's selected view rows.
        return selection;
    }

    /**
     * Utility method to get a single well from the dialog.
     *
     * @return selected well or null.
     */
    public Well getSelected() {
        // The first well in that order; the ternary returns null when selection is null or empty.
        return selection != null && !selection.isEmpty() ? selection.get(0) : null;
    }
}
