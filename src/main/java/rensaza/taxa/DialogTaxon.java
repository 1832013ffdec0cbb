/*
 * Provides a Swing dialog that adds a new taxon or edits an existing one. A taxon is built from
 * category, genus, sub-genus, species and sub-species names, eight qualifier slots, author and
 * alphanumeric code. Both constructors run initComponents and then init, which fills the qualifier
 * combos and the category list and copies any given taxon into the widgets. Each qualifier combo
 * reports its picks to handleQualifierSelection, which keeps per-slot state in the fields array.
 * On OK, getTaxonFromFields turns that state into a fresh Taxon. An edit is validated, checked for
 * duplicates across categories, given a resolved or updated genus and written back, with an
 * optional junior synonym and event-name rename; a new taxon is handed to a TaxonAdd process.
 */
package rensaza.taxa;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.Qualifier;
import com.stratadata.model3.taxon.SearchMode;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonQual;
import com.stratadata.model3.taxon.process.TaxonAdd;
import com.stratadata.model3.validation.FieldLengthProperties;
import com.stratadata.model3.validation.SbugsValidator;
import com.stratadata.model3.well.analysis.SpeciesType;
import util.process.ProcessMessage;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import jsbchart.core.ChartManager;

import rensaza.DialogGenusUpdate;
import rensaza.DialogList;
import rensaza.DialogMergeTaxa;
import rensaza.InternalFrameTaxa;
import rensaza.list.CategoryComboBox;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.SBEvent;
import model3.SBRestrictable;
import model3.SBdb;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import util.SBException;
import util.SBPermissionException;

/**
 * Holds the taxon being edited, or null while adding, plus the database handle used by every
 * lookup and save. The static lastCatSelection is shared by all instances, so "Use last" works
 * across separate openings of the dialog.
 */
public class DialogTaxon extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(DialogTaxon.class.getName());

    /**
     * Text-field length limits looked up per model field; initComponents passes each to
     * buildLimitedLengthTextField so typed names cannot exceed the stored column size.
     */
    private static final int GEN_LEN = FieldLengthProperties.getFieldLength(Genus.class, "genusName", 50);
    private static final int SUB_GEN_LEN = FieldLengthProperties.getFieldLength(Genus.class, "subGenus", 30);
    private static final int SPEC_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "species", 50);
    private static final int SUB_SPEC_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "subSpecies", 50);
    private static final int AUTH_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "author", 100);
    private static final int ALPHA_CODE_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "alphaCode", 30);
    /**
     * Null while adding a taxon and when a template was used; set when editing. After a successful
     * add it is reloaded from the database by the new spec ID.
     */
    public model3.Taxon taxon;
    private final SBdb db;
    /**
     * Eight qualifier slots: 0 and 1 for genus, 2 and 3 for sub-genus, 4 and 5 for species, 6 and
     * 7 for sub-species. This order must match the combo array in fillQualifiers and the indices
     * the combo handlers pass.
     */
    private final static int NFIELDS = 8;
    /**
     * Per-slot selection: null, a single TaxonQual, or a Qualifier combination built in
     * handleQualifierSelection. setFields turns every entry into a Qualifier before a taxon or
     * genus lookup is built from it.
     */
    private final Object[] fields = new Object[NFIELDS];
    /**
     * Category mnemonic of the last taxon saved by any instance; stays null until the first
     * successful save, so "Use last" does nothing before then.
     */
    private static String lastCatSelection = null;
    private final ChartManager chartManager;
    /**
     * Set only by the private constructor, so a taxon added through newDialogTaxonToAddDomainTaxon
     * keeps the reference, notes and URL of the taxon it was given.
     */
    private RefsAndNotes refsAndNotes;

    /**
     * initComponents must run before init, because init fills and selects widgets that
     * initComponents creates. With useAsTemplate the given taxon's values are copied in, but init
     * then clears taxon, so OK adds a new taxon instead of updating this one.
     */
    public DialogTaxon(Frame parent, boolean modal, SBdb db, model3.Taxon taxon, boolean useAsTemplate, ChartManager chartManager) {
        super(parent, modal);
        this.taxon = taxon;
        this.db = db;
        this.chartManager = chartManager;
        initComponents();
        init(useAsTemplate);
    }

    /**
     * Opens the dialog pre-filled from a taxon while leaving this.taxon null, so OK takes the add
     * path and the entered values become a new record.
     */
    public static DialogTaxon newDialogTaxonToAddDomainTaxon(JDialog parent, boolean modal, SBdb db,
                                                             Taxon taxon) {
        return new DialogTaxon(parent, modal, db, taxon);
    }

    private DialogTaxon(JDialog parent, boolean modal, SBdb db, Taxon taxon) {
        super(parent, modal);
        this.db = db;
        this.chartManager = null;
        // Kept null so init shows the "Add" state and jButtonOKActionPerformed adds instead of
        // updating; the given taxon only seeds the widgets below.
        this.taxon = null;
        initComponents();
        init(false);

        // Prefers the category stored on the given genus; when there is none, the next block falls
        // back to a genus-name lookup.
        if (taxon.getGenus().getCategory() != null) {
            categoryComboBox.setSelectedCategory(taxon.getGenus().getCategory().getMnemonic());
        }
        // getSelectedCategory yields an Optional that is empty when nothing is chosen. In that
        // case genera with the same name are searched, and the first match's category is used, so
        // a genus known in the database lands in its usual category.
        if (categoryComboBox.getSelectedCategory().isEmpty() && !StringUtils.isBlank(taxon.getGenus().getGenusName())) {
            Genus lookup = new Genus();
            lookup.setGenusName(taxon.getGenus().getGenusName());
            List<Genus> matchingGenera = db.getGenusService().findMatchingGenera(lookup, SearchMode.SEARCH);
            if (!matchingGenera.isEmpty()) {
                categoryComboBox.setSelectedCategory(matchingGenera.get(0).getCategory().getMnemonic());
            }
        }
        jTextFieldGenus.setText(taxon.getGenus().getGenusName());
        jTextFieldSubGenus.setText(taxon.getGenus().getSubGenus());
        jTextFieldSpecies.setText(taxon.getSpecies());
        jTextFieldSubSpecies.setText(taxon.getSubSpecies());
        jTextFieldAlphanumericCode.setText(taxon.getAlphaCode());
        jTextFieldAuthor.setText(taxon.getAuthor());

        // Genus qualifiers Q1 to Q4 fill the two genus and two sub-genus combos; the taxon's own
        // Q1 to Q4 fill the species and sub-species combos, matching the slot numbering of the
        // fields array.
        selectQualifier(jComboBoxGenusQualifier1, taxon.getGenus().getQ1());
        selectQualifier(jComboBoxGenusQualifier2, taxon.getGenus().getQ2());
        selectQualifier(jComboBoxSubGenusQualifier1, taxon.getGenus().getQ3());
        selectQualifier(jComboBoxSubGenusQualifier2, taxon.getGenus().getQ4());
        selectQualifier(jComboBoxSpeciesQualifier1, taxon.getQ1());
        selectQualifier(jComboBoxSpeciesQualifier2, taxon.getQ2());
        selectQualifier(jComboBoxSubSpeciesQualifier1, taxon.getQ3());
        selectQualifier(jComboBoxSubSpeciesQualifier2, taxon.getQ4());

        // Kept aside because these values have no widgets; jButtonOKActionPerformed copies them
        // onto the new taxon before doTaxonAdd.
        refsAndNotes = new RefsAndNotes(taxon.getReference(), taxon.getNotes(), taxon.getUrl());
    }

    /**
     * Immutable carrier for the reference, notes and URL of the taxon passed to the private
     * constructor.
     */
    private record RefsAndNotes(String reference, String notes, String url) {

    }

    /**
     * Fills the qualifier combos and the full category list, sets the "Add" title and blanks the
     * sub-type label, then copies taxon (if any) into the widgets. In edit mode it also shows the
     * name, ID, audit line and a background sub-type query. It finishes by choosing the default
     * button according to write permission and packing.
     */
    private void init(boolean useAsTemplate) {
        fillQualifiers();
        categoryComboBox.setCategoryService(db.getCategoryService());
        categoryComboBox.fill();
        categoryComboBox.setSelectedIndex(0);
        setTitle("Taxon : Add");
        jLabelSpecTypes.setText("");
        if (taxon != null) {
            if (taxon.getGenus() != null) {
                // setDiscipline clears and refills the category combo and selects index 0, so it
                // must run before the category is selected on the next lines; in the reverse order
                // the chosen category would be lost.
                setDiscipline(taxon.getDisc());
                jTextFieldGenus.setText(taxon.getGenus().getGenus());
                jTextFieldSubGenus.setText(taxon.getGenus().getSubGenus());
                categoryComboBox.setSelectedCategory(taxon.getGenus().getCategoryMnemonic());
            }
            jTextFieldSpecies.setText(taxon.getSpecies());
            jTextFieldSubSpecies.setText(taxon.getSubSpecies());
            jTextFieldAuthor.setText(taxon.getAuthor());
            // The genus may be null here, so each genus qualifier read is guarded and falls back
            // to null, which leaves the combo without a qualifier.
            selectQualifier(jComboBoxGenusQualifier1, taxon.getGenus() == null ? null : taxon.getGenus().getQ1());
            selectQualifier(jComboBoxGenusQualifier2, taxon.getGenus() == null ? null : taxon.getGenus().getQ2());
            selectQualifier(jComboBoxSubGenusQualifier1, taxon.getGenus() == null ? null : taxon.getGenus().getQ3());
            selectQualifier(jComboBoxSubGenusQualifier2, taxon.getGenus() == null ? null : taxon.getGenus().getQ4());
            selectQualifier(jComboBoxSpeciesQualifier1, taxon.getQ1());
            selectQualifier(jComboBoxSpeciesQualifier2, taxon.getQ2());
            selectQualifier(jComboBoxSubSpeciesQualifier1, taxon.getQ3());
            selectQualifier(jComboBoxSubSpeciesQualifier2, taxon.getQ4());
            jTextFieldAlphanumericCode.setText(taxon.getAlphaCode());
            // In template mode the values stay in the widgets, but taxon is dropped, so the dialog
            // behaves as an add and shows no audit line.
            if (useAsTemplate) {
                taxon = null;
                jLabelAudit.setText("");
            } else {
                jTextFieldCurrentTaxon.setText(taxon.toString(true));
                jTextFieldID.setText("" + taxon.getSpecID());
                setTitle("Taxon : Edit - " + taxon);
                jLabelAudit.setText(taxon.getAudit().toString(db, true));
                // Runs only in edit mode, because searchSpecTypes needs the spec ID of the current
                // taxon.
                searchSpecTypes();
            }
        } else { // new taxon
            // Greys out the name and ID boxes, which stay empty, to show that a new taxon has no
            // current name or ID yet.
            jTextFieldCurrentTaxon.setBackground(Color.lightGray);
            jTextFieldID.setBackground(Color.gray);
            jLabelAudit.setText("");
        }

        // Without write permission, OK is disabled and Enter triggers Cancel instead, so the
        // dialog can still be opened to view a taxon.
        if (!SBRestrictable.canWrite(db)) {
            jButtonOK.setEnabled(false);
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
        // Packs again because the texts set above change the preferred sizes computed by the
        // earlier pack in initComponents.
        pack();
    }

    /**
     * Queries the sub-types recorded for this species on a background thread so the dialog opens
     * without waiting for the database. The label is filled only when the query returns a
     * non-empty list.
     */
    private void searchSpecTypes() {
        if (taxon == null) {
            return;
        }

        new SwingWorker<Object, Object>() {

            @Override
            protected List<SpeciesType> doInBackground() throws Exception {
                // Runs off the event thread; the result is passed to done through get().
                return db.getSpecTypes(taxon.getSpecID());
            }

            @Override
            protected void done() {
                try {
                    // get() returns the list from doInBackground, or throws when the query failed.
                    // The catch below only logs, leaving the label blank.
                    List<SpeciesType> specTypes = (List<SpeciesType>) get();
                    // An empty list leaves the label at the blank text set in init, so no sub-type
                    // line appears.
                    if (!specTypes.isEmpty()) {
                        jLabelSpecTypes.setText("Sub-types in database: " + StringUtils.join(specTypes, ", "));
                        // Packs and repaints because the label becomes wider once the sub-type
                        // names are filled in.
                        pack();
                        repaint();
                    }
                } catch (Exception e) {
                    LOGGER.warning("Error querying species types: " + e.getMessage());
                }
            }
        }.execute();

    }

    /**
     * First tries to select the qualifier as an existing combo entry. If no entry equals it and it
     * holds qualifiers, a single qualifier is selected as its plain TaxonQual entry. A combination
     * is added as a copy, so later in-place edits by handleQualifierSelection do not change the
     * caller's object. JComboBox.setSelectedItem also fires the combo's action event, which routes
     * the pick through handleQualifierSelection and updates the slot in fields.
     */
    private void selectQualifier(JComboBox combo, Qualifier qual) {
        combo.setSelectedItem(qual);
        // if not an existing qualifier, include combinations containing sub-qualifiers, or add a new combination
        if ((combo.getSelectedIndex() < 0) && qual != null && qual.hasQuals()) {
            if (qual.getSingle() != null) { // just a single, no combination
                combo.setSelectedItem(qual.getSingle());
            } else { // make a new combination on the fly
                Qualifier copy = qual.copy();
                combo.addItem(copy);
                combo.setSelectedItem(copy);
            }
        }
    }

    /**
     * Array order fixes the slot index for each combo, and it must follow NFIELDS' numbering. Each
     * combo gets a leading null entry, meaning no qualifier, followed by only the TaxonQual values
     * whose useAt accepts that slot.
     */
    private void fillQualifiers() {
        JComboBox[] qualBoxes = new JComboBox[]{
                jComboBoxGenusQualifier1, jComboBoxGenusQualifier2,
                jComboBoxSubGenusQualifier1, jComboBoxSubGenusQualifier2,
                jComboBoxSpeciesQualifier1, jComboBoxSpeciesQualifier2,
                jComboBoxSubSpeciesQualifier1, jComboBoxSubSpeciesQualifier2
        };
        for (int i = 0; i < NFIELDS; i++) {
            JComboBox box = qualBoxes[i];
            box.addItem(null);
            for (TaxonQual q : TaxonQual.values()) {
                if (q.useAt(i)) {
                    box.addItem(q);
                }
            }
            // Starts every slot with no selection, whatever the combos reported while they were
            // being filled.
            fields[i] = null;
        }
    }

    // handle taxon qualifier selection & combines objects
    private void handleQualifierSelection(JComboBox combo, int index) {
        Object item = combo.getSelectedItem();
        Object field = fields[index];
        if (item != null) {
            // existing qualifier selected, add selected item to that, use it for this field
            if (field instanceof Qualifier) {
                // When the slot already holds a combination, the picked TaxonQual is added to that
                // same object in place. Its list entry therefore changes too, and the result of
                // addQual is not checked.
                if (item instanceof TaxonQual) {
                    Qualifier existingQualifier = (Qualifier) field;
                    existingQualifier.addQual((TaxonQual) item);

                    // ensure there is only ever one instance of a given combination of options
                    for (int i = 0; i < combo.getItemCount(); i++) {
                        Object existing = combo.getItemAt(i);
                        if ((existing instanceof Qualifier) && (existing != existingQualifier) && ((Qualifier) existing).equals(existingQualifier)) {
                            combo.removeItem(existing);
                        }
                    }
                    item = field;
                }
            } else if (field instanceof TaxonQual && item instanceof TaxonQual && item != field) {
                // single qualifier selected before, add current one to that, test and replace if it is a valid combo, add to list
                Qualifier qualifier = new Qualifier(index);
                qualifier.addQual((TaxonQual) field);
                if (qualifier.addQual((TaxonQual) item)) {
                    boolean exists = false;
                    // Reuses an equal combination already in the list, so picking the same pair
                    // twice does not add duplicate entries.
                    for (int i = 0; i < combo.getItemCount(); i++) {
                        if (combo.getItemAt(i) instanceof Qualifier && ((Qualifier) combo.getItemAt(i)).equals(qualifier)) {
                            qualifier = (Qualifier) combo.getItemAt(i);
                            exists = true;
                        }
                    }
                    if (!exists) {
                        combo.addItem(qualifier);
                    }
                    item = qualifier;
                }
            }
        }
        // Stores the resolved item and reselects it, so the combo shows the combination rather
        // than the single qualifier just clicked.
        fields[index] = item;
        combo.setSelectedItem(item);
    }

    /**
     * Lets a caller preset the species name before showing the dialog.
     */
    public void setSpecies(String species) {
        jTextFieldSpecies.setText(species);
    }

    /**
     * Wraps the given qualifier in a Qualifier for slot 4 (first species qualifier) and lets
     * selectQualifier find or add the matching entry.
     */
    public void setSq1(TaxonQual tq) {
        Qualifier q = new Qualifier(4, tq);
        selectQualifier(jComboBoxSpeciesQualifier1, q);
    }

    /**
     * Same as setSq1, but for slot 5, the second species qualifier.
     */
    public void setSq2(TaxonQual tq) {
        Qualifier q = new Qualifier(5, tq);
        selectQualifier(jComboBoxSpeciesQualifier2, q);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Supplies the localized texts for the OK, Help and Cancel buttons.
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");

        jLabel1 = new JLabel();
        jTextFieldCurrentTaxon = new JTextField();
        jTextFieldID = new JTextField();
        jLabelSpecTypes = new JLabel();
        jLabelAudit = new JLabel();
        panel1 = new JPanel();
        jLabel11 = new JLabel();
        jRadioButtonMicro = new JRadioButton();
        jRadioButtonNanno = new JRadioButton();
        jRadioButtonPaly = new JRadioButton();
        jRadioButtonMacro = new JRadioButton();
        jLabel2 = new JLabel();
        categoryComboBox = new CategoryComboBox();
        jButtonUseLastCat = new JButton();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel5 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxGenusQualifier1 = new JComboBox<>();
        jComboBoxGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        // Each name field is built with its length limit from the static constants above.
        jTextFieldGenus = TextFieldUtils.buildLimitedLengthTextField(GEN_LEN);
        jComboBoxGenusQualifier2 = new JComboBox<>();
        jComboBoxGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jButtonGenera = new JButton();
        jLabel4 = new JLabel();
        jComboBoxSubGenusQualifier1 = new JComboBox<>();
        jComboBoxSubGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jTextFieldSubGenus = TextFieldUtils.buildLimitedLengthTextField(SUB_GEN_LEN);
        jComboBoxSubGenusQualifier2 = new JComboBox<>();
        jComboBoxSubGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jLabel8 = new JLabel();
        jComboBoxSpeciesQualifier1 = new JComboBox<>();
        jComboBoxSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jTextFieldSpecies = TextFieldUtils.buildLimitedLengthTextField(SPEC_LEN);
        jComboBoxSpeciesQualifier2 = new JComboBox<>();
        jComboBoxSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jButtonSpecies = new JButton();
        jLabel9 = new JLabel();
        jComboBoxSubSpeciesQualifier1 = new JComboBox<>();
        jComboBoxSubSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jTextFieldSubSpecies = TextFieldUtils.buildLimitedLengthTextField(SUB_SPEC_LEN);
        jComboBoxSubSpeciesQualifier2 = new JComboBox<>();
        jComboBoxSubSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jLabel10 = new JLabel();
        jTextFieldAuthor = TextFieldUtils.buildLimitedLengthTextField(AUTH_LEN);
        jLabel13 = new JLabel();
        jTextFieldAlphanumericCode = TextFieldUtils.buildLimitedLengthTextField(ALPHA_CODE_LEN);
        separator1 = new JSeparator();
        jButtonBlankTaxon = new JButton();
        jButtonBlankSpecies = new JButton();
        jButtonConvertCase = new JButton();
        hSpacer1 = new JPanel(null);
        panel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jButtonCancel = new JButton();
        buttonGroupDiscipline = new ButtonGroup();

        //======== this ========
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        Container contentPane = getContentPane();
        // Five columns hold labels, the first qualifier combo, the growing name field, the second
        // qualifier combo and the lookup buttons. Each "cell c r w h" constraint below places a
        // component by column, row and span.
        contentPane.setLayout(new MigLayout(
                "insets dialog,hidemode 3,gap 5 5",
                // columns
                "[right][left]rel[grow,fill]rel[left][fill]",
                // rows
                "[][fill][]para" +
                        "[][]para" +
                        "[][][]rel" +
                        "[][]para" +
                        "[][]para" +
                        "[fill]rel" +
                        "[]"));

        //---- jLabel1 ----
        jLabel1.setText("Current taxon:");
        contentPane.add(jLabel1, "cell 0 0");

        //---- jTextFieldCurrentTaxon ----
        jTextFieldCurrentTaxon.setEditable(false);
        jTextFieldCurrentTaxon.setBackground(new Color(0xffffcc));
        contentPane.add(jTextFieldCurrentTaxon, "cell 1 0 3 1,growx");

        //---- jTextFieldID ----
        jTextFieldID.setEditable(false);
        jTextFieldID.setBackground(new Color(0xffffcc));
        jTextFieldID.setText("No ID");
        contentPane.add(jTextFieldID, "cell 4 0");

        //---- jLabelSpecTypes ----
        jLabelSpecTypes.setText("Picked sub-types: big, small, round, blue");
        jLabelSpecTypes.setForeground(new Color(0x999999));
        jLabelSpecTypes.setToolTipText("These sub-types have been used with this species in wells");
        contentPane.add(jLabelSpecTypes, "cell 2 2 2 1,alignx right,growx 0");

        //---- jLabelAudit ----
        jLabelAudit.setForeground(new Color(0x999999));
        // Design-time sample text; init replaces it with the taxon's audit string or blanks it.
        jLabelAudit.setText("Created by: on:; Modified by: on:");
        contentPane.add(jLabelAudit, "cell 2 1 2 1,alignx right,growx 0");

        //======== panel1 ========
        {
            panel1.setLayout(new MigLayout(
                    "insets 0,hidemode 3,alignx left,gapx 5",
                    // columns
                    "[fill]",
                    // rows
                    "[]"));

            //---- jLabel11 ----
            jLabel11.setText("Category filter:");
            jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
            panel1.add(jLabel11, "cell 0 0,growx");

            //---- jRadioButtonMicro ----
            jRadioButtonMicro.setText("Micro");
            // Each discipline radio button reloads the category combo with that discipline's
            // categories through setDiscipline.
            jRadioButtonMicro.addActionListener(e -> jRadioButtonMicroActionPerformed(e));
            panel1.add(jRadioButtonMicro, "cell 0 0");

            //---- jRadioButtonNanno ----
            jRadioButtonNanno.setText("Nanno");
            jRadioButtonNanno.addActionListener(e -> jRadioButtonNannoActionPerformed(e));
            panel1.add(jRadioButtonNanno, "cell 0 0");

            //---- jRadioButtonPaly ----
            jRadioButtonPaly.setText("Paly");
            jRadioButtonPaly.addActionListener(e -> jRadioButtonPalyActionPerformed(e));
            panel1.add(jRadioButtonPaly, "cell 0 0");

            //---- jRadioButtonMacro ----
            jRadioButtonMacro.setText("Macro");
            jRadioButtonMacro.addActionListener(e -> jRadioButtonMacroActionPerformed(e));
            panel1.add(jRadioButtonMacro, "cell 0 0");
        }
        contentPane.add(panel1, "cell 1 3 2 1");

        //---- jLabel2 ----
        jLabel2.setText("Category:");
        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD));
        contentPane.add(jLabel2, "cell 0 4");
        contentPane.add(categoryComboBox, "cell 1 4 2 1,growx");

        //---- jButtonUseLastCat ----
        jButtonUseLastCat.setText("Use last");
        jButtonUseLastCat.addActionListener(e -> jButtonUseLastCatActionPerformed(e));
        contentPane.add(jButtonUseLastCat, "cell 3 4");

        //---- jLabel6 ----
        jLabel6.setText("Qualifiers:");
        contentPane.add(jLabel6, "cell 1 5");

        //---- jLabel7 ----
        jLabel7.setText("Name:");
        contentPane.add(jLabel7, "cell 2 5");

        //---- jLabel5 ----
        jLabel5.setText("Qualifiers:");
        contentPane.add(jLabel5, "cell 3 5");

        //---- jLabel3 ----
        jLabel3.setText("Genus:");
        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | Font.BOLD));
        contentPane.add(jLabel3, "cell 0 6");

        //---- jComboBoxGenusQualifier1 ----
        jComboBoxGenusQualifier1.setModel(new DefaultComboBoxModel<>(new String[]{}));
        jComboBoxGenusQualifier1.addActionListener(e -> jComboBoxGenusQualifier1ActionPerformed(e));
        contentPane.add(jComboBoxGenusQualifier1, "cell 1 6");
        // Ctrl+Space in the genus field runs the same lookup as the "Genera..." button, then trims
        // the field text.
        jTextFieldGenus.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "genus");
        jTextFieldGenus.getActionMap().put("genus", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonGeneraActionPerformed(e);
                jTextFieldGenus.setText(jTextFieldGenus.getText().trim());
            }
        });
        contentPane.add(jTextFieldGenus, "cell 2 6");

        //---- jComboBoxGenusQualifier2 ----
        jComboBoxGenusQualifier2.addActionListener(e -> jComboBoxGenusQualifier2ActionPerformed(e));
        contentPane.add(jComboBoxGenusQualifier2, "cell 3 6");

        //---- jButtonGenera ----
        jButtonGenera.setText("Genera...");
        jButtonGenera.addActionListener(e -> jButtonGeneraActionPerformed(e));
        contentPane.add(jButtonGenera, "cell 4 6");

        //---- jLabel4 ----
        jLabel4.setText("Sub-genus:");
        jLabel4.setFont(jLabel4.getFont().deriveFont(jLabel4.getFont().getStyle() & ~Font.BOLD));
        contentPane.add(jLabel4, "cell 0 7");

        //---- jComboBoxSubGenusQualifier1 ----
        jComboBoxSubGenusQualifier1.addActionListener(e -> jComboBoxSubGenusQualifier1ActionPerformed(e));
        contentPane.add(jComboBoxSubGenusQualifier1, "cell 1 7");
        contentPane.add(jTextFieldSubGenus, "cell 2 7");

        //---- jComboBoxSubGenusQualifier2 ----
        jComboBoxSubGenusQualifier2.addActionListener(e -> jComboBoxSubGenusQualifier2ActionPerformed(e));
        contentPane.add(jComboBoxSubGenusQualifier2, "cell 3 7");

        //---- jLabel8 ----
        jLabel8.setText("Species:");
        jLabel8.setFont(jLabel8.getFont().deriveFont(jLabel8.getFont().getStyle() | Font.BOLD));
        contentPane.add(jLabel8, "cell 0 8");

        //---- jComboBoxSpeciesQualifier1 ----
        jComboBoxSpeciesQualifier1.addActionListener(e -> jComboBoxSpeciesQualifier1ActionPerformed(e));
        contentPane.add(jComboBoxSpeciesQualifier1, "cell 1 8");
        // Ctrl+Space in the species field runs the species lookup, like the "Species..." button,
        // then trims the species text.
        jTextFieldSpecies.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "species");
        jTextFieldSpecies.getActionMap().put("species", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonSpeciesActionPerformed(e);
                jTextFieldSpecies.setText(jTextFieldSpecies.getText().trim());
            }
        });
        contentPane.add(jTextFieldSpecies, "cell 2 8");

        //---- jComboBoxSpeciesQualifier2 ----
        jComboBoxSpeciesQualifier2.addActionListener(e -> jComboBoxSpeciesQualifier2ActionPerformed(e));
        contentPane.add(jComboBoxSpeciesQualifier2, "cell 3 8");

        //---- jButtonSpecies ----
        jButtonSpecies.setText("Species...");
        jButtonSpecies.addActionListener(e -> jButtonSpeciesActionPerformed(e));
        contentPane.add(jButtonSpecies, "cell 4 8");

        //---- jLabel9 ----
        jLabel9.setText("Sub-species:");
        contentPane.add(jLabel9, "cell 0 9");

        //---- jComboBoxSubSpeciesQualifier1 ----
        jComboBoxSubSpeciesQualifier1.addActionListener(e -> jComboBoxSubSpeciesQualifier1ActionPerformed(e));
        contentPane.add(jComboBoxSubSpeciesQualifier1, "cell 1 9");
        contentPane.add(jTextFieldSubSpecies, "cell 2 9");

        //---- jComboBoxSubSpeciesQualifier2 ----
        jComboBoxSubSpeciesQualifier2.addActionListener(e -> jComboBoxSubSpeciesQualifier2ActionPerformed(e));
        contentPane.add(jComboBoxSubSpeciesQualifier2, "cell 3 9");

        //---- jLabel10 ----
        jLabel10.setText("Author/year:");
        contentPane.add(jLabel10, "cell 0 10");
        contentPane.add(jTextFieldAuthor, "cell 1 10 3 1,growx");

        //---- jLabel13 ----
        jLabel13.setText("Alphanumeric code:");
        contentPane.add(jLabel13, "cell 0 11");
        contentPane.add(jTextFieldAlphanumericCode, "cell 1 11 2 1,growx");

        //---- separator1 ----
        separator1.setPreferredSize(new Dimension(0, 5));
        contentPane.add(separator1, "cell 0 12 5 1,growx");

        //---- jButtonBlankTaxon ----
        jButtonBlankTaxon.setText("Clear taxon");
        jButtonBlankTaxon.addActionListener(e -> jButtonBlankTaxonActionPerformed(e));
        // The clear and convert buttons, the spacer and later panel2 all go into row 13. The
        // growing spacer separates the left-hand buttons from the OK, Help and Cancel panel.
        contentPane.add(jButtonBlankTaxon, "cell 0 13 5 1,alignx left,growx 0");

        //---- jButtonBlankSpecies ----
        jButtonBlankSpecies.setText("Clear species");
        jButtonBlankSpecies.addActionListener(e -> jButtonBlankSpeciesActionPerformed(e));
        contentPane.add(jButtonBlankSpecies, "cell 0 13 5 1,alignx left,growx 0");

        //---- jButtonConvertCase ----
        jButtonConvertCase.setText("Convert case");
        jButtonConvertCase.addActionListener(e -> jButtonConvertCaseActionPerformed(e));
        contentPane.add(jButtonConvertCase, "cell 0 13 5 1,alignx left,growx 0");
        contentPane.add(hSpacer1, "cell 0 13 5 1,growx");

        //======== panel2 ========
        {
            panel2.setLayout(new MigLayout(
                    "insets 0,hidemode 3",
                    // columns
                    "[fill]" +
                            "[fill]" +
                            "[fill]" +
                            "[fill]" +
                            "[fill]",
                    // rows
                    "[]"));

            //---- jButtonOK ----
            jButtonOK.setText(bundle.getString("button.ok"));
            jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));
            panel2.add(jButtonOK, "cell 0 0 5 1");

            //---- jButtonHelp ----
            jButtonHelp.setText(bundle.getString("button.help"));
            jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));
            panel2.add(jButtonHelp, "cell 0 0 5 1");

            //---- jButtonCancel ----
            jButtonCancel.setText(bundle.getString("button.cancel"));
            jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));
            panel2.add(jButtonCancel, "cell 0 0 5 1");
        }
        contentPane.add(panel2, "cell 0 13 5 1");
        // Packs and centres on the owner here; init packs again after it fills the texts.
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroupDiscipline ----
        buttonGroupDiscipline.add(jRadioButtonMicro);
        buttonGroupDiscipline.add(jRadioButtonNanno);
        buttonGroupDiscipline.add(jRadioButtonPaly);
        buttonGroupDiscipline.add(jRadioButtonMacro);
    }

    /**
     * Clears the species and sub-species names and their four qualifier combos. Each
     * setSelectedItem(null) fires the combo handler, which stores null for that slot in fields.
     */
    private void jButtonBlankSpeciesActionPerformed(ActionEvent evt) {
        jTextFieldSpecies.setText("");
        jTextFieldSubSpecies.setText("");
        jComboBoxSpeciesQualifier1.setSelectedItem(null);
        jComboBoxSpeciesQualifier2.setSelectedItem(null);
        jComboBoxSubSpeciesQualifier1.setSelectedItem(null);
        jComboBoxSubSpeciesQualifier2.setSelectedItem(null);
    }

    /**
     * Clears the genus part, author and alphanumeric code, then reuses the species clearing; the
     * category selection is left unchanged.
     */
    private void jButtonBlankTaxonActionPerformed(ActionEvent evt) {
        jTextFieldGenus.setText("");
        jTextFieldSubGenus.setText("");
        jTextFieldAuthor.setText("");
        jTextFieldAlphanumericCode.setText("");
        jComboBoxGenusQualifier1.setSelectedItem(null);
        jComboBoxGenusQualifier2.setSelectedItem(null);
        jComboBoxSubGenusQualifier1.setSelectedItem(null);
        jComboBoxSubGenusQualifier2.setSelectedItem(null);
        jButtonBlankSpeciesActionPerformed(null);
    }

    /**
     * Rewrites the four name fields with the case rules of Genus.toGenusCase and
     * Taxon.toSpeciesCase.
     */
    private void jButtonConvertCaseActionPerformed(ActionEvent evt) {
        jTextFieldGenus.setText(Genus.toGenusCase(jTextFieldGenus.getText()));
        jTextFieldSubGenus.setText(Genus.toGenusCase(jTextFieldSubGenus.getText()));
        jTextFieldSpecies.setText(Taxon.toSpeciesCase(jTextFieldSpecies.getText()));
        jTextFieldSubSpecies.setText(Taxon.toSpeciesCase(jTextFieldSubSpecies.getText()));
    }

    /**
     * Each combo handler passes its own slot number; these numbers must match the combo order used
     * in fillQualifiers.
     */
    private void jComboBoxSubSpeciesQualifier2ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSubSpeciesQualifier2, 7);
    }

    private void jComboBoxSpeciesQualifier2ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSpeciesQualifier2, 5);
    }

    private void jComboBoxSubSpeciesQualifier1ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSubSpeciesQualifier1, 6);
    }

    private void jComboBoxSpeciesQualifier1ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSpeciesQualifier1, 4);
    }

    private void jComboBoxSubGenusQualifier2ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSubGenusQualifier2, 3);
    }

    private void jComboBoxGenusQualifier2ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxGenusQualifier2, 1);
    }

    private void jComboBoxSubGenusQualifier1ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxSubGenusQualifier1, 2);
    }

    private void jComboBoxGenusQualifier1ActionPerformed(ActionEvent evt) {
        handleQualifierSelection(jComboBoxGenusQualifier1, 0);
    }

    /**
     * Looks up species names for the selected category, starting from the typed genus, and shows
     * them in a pick list. The current species text goes to lookupSpecies as typed and may be
     * empty. A category and some genus text are required first.
     */
    private void jButtonSpeciesActionPerformed(ActionEvent evt) {
        try {
            String cat_mnem = categoryComboBox.getSelectedMnemonic();
            if (cat_mnem.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Select a category", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            String genus = jTextFieldGenus.getText().trim();
            if (genus.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Enter start of genus name to look up", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String species = jTextFieldSpecies.getText();
            List<String> list = model3.Taxon.lookupSpecies(db, cat_mnem, genus, species);
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No species found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Modal pick list; getSelection() returns null when the user closes it without
            // choosing.
            DialogList<String> dialog = new DialogList<>(this, true, "Select Species", new UserPrefsHelper(db), list, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                String item = dialog.getSelection();
                String subsp = null;
                // A chosen entry that contains " subsp. " is split at its last occurrence. For
                // example, "alpha subsp. beta" gives species "alpha" and sub-species "beta".
                // Without the marker, the sub-species field is left as it was.
                String ss = " subsp. ";
                if (item.contains(ss)) {
                    int index = item.lastIndexOf(ss);
                    subsp = item.substring(index + ss.length());
                    item = item.substring(0, index);
                }
                jTextFieldSpecies.setText(item);
                if (subsp != null) {
                    jTextFieldSubSpecies.setText(subsp);
                }
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("Error looking up species", sql, this);
        }

    }

    /**
     * Makes every slot hold a Qualifier: a TaxonQual becomes a one-member Qualifier for its slot,
     * and null becomes an empty Qualifier. The casts in getTaxonFromFields and
     * jButtonGeneraActionPerformed rely on this. Because fields is rewritten in place, a later
     * pick in a slot goes through the Qualifier branch of handleQualifierSelection.
     */
    private void setFields() {
        for (int i = 0; i < NFIELDS; i++) {
            Object o = fields[i];
            if (o != null) {
                if (o instanceof TaxonQual) {
                    fields[i] = new Qualifier(i, (TaxonQual) o);
                }
            } else {
                fields[i] = new Qualifier(i);
            }
        }
    }

    /**
     * Builds a new Taxon and Genus from the widgets without touching the database. Slots 0 to 3 go
     * onto the genus and slots 4 to 7 onto the taxon. Names are trimmed, but author and
     * alphanumeric code are taken as typed; the category is null when none is selected.
     */
    private Taxon getTaxonFromFields() {
        setFields();

        Genus genus = new Genus();
        genus.setCategory(categoryComboBox.getSelectedCategory().orElse(null));
        genus.setGenusName(jTextFieldGenus.getText().trim());
        genus.setSubGenus(jTextFieldSubGenus.getText().trim());
        for (int i = 0; i < 4; i++) {
            genus.setQualifier(i, (Qualifier) fields[i]);
        }

        Taxon taxon = new Taxon();
        taxon.setGenus(genus);
        taxon.setSpecies(jTextFieldSpecies.getText().trim());
        taxon.setSubSpecies(jTextFieldSubSpecies.getText().trim());
        for (int i = 4; i < 8; i++) {
            taxon.setQualifier(i, (Qualifier) fields[i]);
        }
        taxon.setAuthor(jTextFieldAuthor.getText());
        taxon.setAlphaCode(jTextFieldAlphanumericCode.getText());
        return taxon;
    }

    /**
     * Searches genera using the current category, genus qualifiers and names as prefixes, and
     * copies the chosen genus back into the dialog. Only runtime exceptions from the services are
     * caught and reported.
     */
    private void jButtonGeneraActionPerformed(ActionEvent evt) {
        try {
            setFields();
            Genus lookup = new Genus();
            lookup.setCategory(categoryComboBox.getSelectedCategory().orElse(null));
            // use wildcard search for find genus/sub-genus
            lookup.setGenusName(jTextFieldGenus.getText().trim() + "%");
            lookup.setSubGenus(jTextFieldSubGenus.getText().trim() + "%");
            for (int i = 0; i < 4; i++) {
                lookup.setQualifier(i, (Qualifier) fields[i]);
            }
            List<Genus> list = db.getGenusService().findMatchingGenera(lookup, SearchMode.SEARCH);
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No genera found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Wraps each genus so the pick list displays genus.toString(true) while the chosen
            // Genus stays reachable.
            class CatGen {

                final Genus genus;

                CatGen(Genus genus) {
                    this.genus = genus;
                }

                @Override
                public String toString() {
                    return genus.toString(true);
                }
            }

            List<CatGen> newList = list.stream().map(g -> new CatGen(g)).collect(Collectors.toList());
            DialogList<CatGen> dialog = new DialogList<>(this, true, "Select Genus", new UserPrefsHelper(db), newList, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                // A chosen genus sets the category, both names and all four genus qualifier
                // combos; the species part is left as it is.
                Genus genus = dialog.getSelection().genus;
                categoryComboBox.setSelectedCategory(genus.getCategory().getMnemonic());
                jTextFieldGenus.setText(genus.getGenusName());
                jTextFieldSubGenus.setText(genus.getSubGenus());
                selectQualifier(jComboBoxGenusQualifier1, genus.getQ1());
                selectQualifier(jComboBoxGenusQualifier2, genus.getQ2());
                selectQualifier(jComboBoxSubGenusQualifier1, genus.getQ3());
                selectQualifier(jComboBoxSubGenusQualifier2, genus.getQ4());
            }
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Saves the entered taxon. When taxon is non-null, this method validates the data, checks for
     * duplicates, resolves the genus, updates the taxon and may create a junior synonym or rename
     * an event entry, all before the return at the end of the block. Otherwise the taxon is passed
     * to doTaxonAdd. Any refusal or No answer returns early and leaves the dialog open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        Taxon t = getTaxonFromFields();
        if (taxon != null) {
            // Closes without writing when the names and qualifiers are equivalent and the
            // alphanumeric code and author are equal (null-safe); the references are not compared.
            if (taxon.getTaxonCopy().equivalent(t) && StringUtils.equals(taxon.getAlphaCode(), t.getAlphaCode()) && StringUtils.equals(taxon.getAuthor(), t.getAuthor())) {
                dispose();
                return;
            }
            // Keeps the stored reference, notes and URL, which have no widgets in this dialog.
            t.setReference(taxon.getReference());
            t.setNotes(taxon.getNotes());
            t.setUrl(taxon.getURL());
            // Validation ignores the ID because t is a freshly built object that has no ID yet;
            // all messages are shown together.
            SbugsValidator validator = SbugsValidator.validate(t, SbugsValidator.ValidationStrategy.IGNORE_ID);
            List<String> validatorMessages = validator.getMessages();
            if (!validatorMessages.isEmpty()) {
                String message = "Invalid fields:\n";
                message = message + StringUtils.join(validator.getMessages(), "\n");
                JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // check for '?', asking only once
            boolean hasQ = false;
            for (int i = 0; i < NFIELDS; i++) {
                if (i < 4) {
                    hasQ = t.getGenus().getQualifier(i).hasQual(TaxonQual.Q);
                } else {
                    hasQ = t.getQualifier(i).hasQual(TaxonQual.Q);
                }
                if (hasQ) {
                    if (JOptionPane.showConfirmDialog(this, "The name contains a '?'. Consider using questionable occurrences rather than creating new species.\nDo you want to continue?",
                            getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                            != JOptionPane.YES_OPTION) {
                        return;
                    }
                    break;
                }
            }

            // not already existing taxon? check Species separately to avoid duplicates
            Category category = t.getGenus().getCategory();
            t.getGenus().setCategory(null);
            List<Taxon> matchingTaxaInAllCategories = db.getTaxonService().findMatchingTaxa(t, null, SearchMode.LOOKUP);
            if (!matchingTaxaInAllCategories.isEmpty()) {
                List<Category> existingCats = new ArrayList<>();
                for (Taxon match : matchingTaxaInAllCategories) {
                    // Skips the taxon being edited, so a taxon that only changes its author is not
                    // reported as a duplicate of itself.
                    if (taxon != null && match.getSpecID() == taxon.getSpecID()) {
                        continue;
                    }
                    // A match in the same category triggers an offer to merge this taxon into it;
                    // Yes opens the merge dialog and then closes this dialog without saving the
                    // edit.
                    if (match.getGenus().getCategory().equals(category)) {
                        String existsMsg = "This taxon already exists.";
                        if (taxon == null) {
                            JOptionPane.showMessageDialog(this, existsMsg, getTitle(), JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        existsMsg = existsMsg + "\nWould you like to merge '" + taxon.toString(false, false) + "' with '" + match + "'?";
                        int opt = JOptionPane.showConfirmDialog(this, existsMsg, getTitle(), JOptionPane.YES_NO_OPTION);
                        if (opt != JOptionPane.YES_OPTION) {
                            return;
                        }
                        merge(match);
                        dispose();
                        return;
                    } else {
                        // Matches in other categories are collected and reported together. Two
                        // categories produce "categories: X, Y", and the user may still continue.
                        existingCats.add(match.getGenus().getCategory());
                    }
                }
                if (!existingCats.isEmpty()) {
                    String msg = "This taxon already exists in categor" + ((existingCats.size() > 1) ? "ies: " : "y: ") + StringUtils.join(existingCats, ", ")
                            + "\nDo you still want to add it?";
                    int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            // Finds a genus with the entered name in the chosen category; if one exists, it
            // becomes the target genus instead of a new genus being created.
            Genus existingMatchingGenus = null;
            List<Genus> matchingGeneraInAllCategories = db.getGenusService().findMatchingGenera(t.getGenus(), SearchMode.LOOKUP);
            if (!matchingGeneraInAllCategories.isEmpty()) {
                existingMatchingGenus = matchingGeneraInAllCategories.stream()
                        .filter(matchingGenus -> matchingGenus.getCategory().equals(category))
                        .findAny().orElse(null);
                if (existingMatchingGenus == null) { // genus exists, but not in this category
                    // When the genus exists only elsewhere, other categories are listed by
                    // mnemonic. A comma in the joined text chooses the plural: "AB, CD" gives
                    // "categories".
                    String otherCategoriesWithGenus = matchingGeneraInAllCategories.stream()
                            .map(Genus::getCategory)
                            .filter(categoryOfMatchingGenus -> !categoryOfMatchingGenus.equals(category))
                            .map(Category::getMnemonic).collect(Collectors.joining(", "));
                    if (!otherCategoriesWithGenus.isEmpty()) { // genus exists in other categories
                        String msg = "Genus already exists in categor" + (otherCategoriesWithGenus.contains(",") ? "ies: " : "y: ") + otherCategoriesWithGenus
                                + "\nDo you still want to add it to " + category.getName() + "?";
                        int opt2 = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (opt2 != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                }
            }
            t.getGenus().setCategory(category);
            // Captured before the update so the event dictionary rename below can find the entry
            // by the old name.
            String originalName = (taxon != null) ? taxon.toString(false, false) : "";
            // Synonym scheme ID is read up front so a junior synonym can be linked after the
            // update.
            int synSchID = InternalFrameTaxa.getSynSchID(db);
            Taxon juniorSynonym = null;
            if (taxon != null) { // update
                int nOcc;
                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Counts sample occurrences of the current taxon; the finally block restores
                    // the cursor even when the count fails.
                    nOcc = taxon.checkOcc(false);
                } catch (SQLException ex) {
                    SbugsExceptionHandler.showStackError("Error checking occurrences of existing taxon", ex, this);
                    return;
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
                if (nOcc != 0) {
                    // Wording follows the count: 1 gives "There is 1 sample occurrence", and 3
                    // gives "There are 3 sample occurrences (maybe from different wells)".
                    String confirmMessage = "There " + ((nOcc > 1) ? "are " + nOcc + " sample occurrences (maybe from different wells)" : "is " + nOcc + " sample occurrence") + " of this taxon. Are you sure you want to update it?";
                    // A synonym is offered only when the name itself changes. The dialog has three
                    // choices, with "Yes (create synonym)" as the default.
                    if (!taxon.getTaxonCopy().equivalent(t)) { // might wish to create a synonym
                        String synSchName;
                        try {
                            synSchName = db.getSynSch(synSchID).getName();
                        } catch (SQLException e) {
                            SbugsExceptionHandler.showStackError("Error getting synonym scheme name", e, this);
                            return;
                        }
                        confirmMessage = confirmMessage + "\nYou can also create a new junior synonym for: " + originalName + " in scheme: " + synSchName;
                        String[] buttons = new String[]{"Yes (no synonym)", "Yes (create synonym)", "No"};
                        int opt = JOptionPane.showOptionDialog(this, confirmMessage, "Update taxon", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
                        // Choice 0 falls through with no action and continues as a plain update.
                        // Closing the dialog returns CLOSED_OPTION, which aborts like "No".
                        switch (opt) { // 0 : Yes, just update; 1 : Yes and make synonym; 2 : No
                            case 1:
                                // Copies the old taxon and its old genus before the update
                                // overwrites them; the copy is saved after the update as the
                                // junior synonym under the old name.
                                juniorSynonym = taxon.getTaxonCopy();
                                juniorSynonym.setGenus(taxon.getGenus().getGenusCopy());
                                break;
                            case JOptionPane.CLOSED_OPTION:
                            case 2:
                                return;
                        }
                    } else {
                        int opt = JOptionPane.showConfirmDialog(this, confirmMessage, "Update Taxon", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (opt != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                }
            }
            // Chooses the genus to store against: the matching genus in this category, a newly
            // added genus when adding, or a copy of the current genus when editing.
            Genus targetGenus = existingMatchingGenus;
            try {
                if (targetGenus == null) { // no matching genus in this category
                    if (taxon == null) { // new taxon
                        targetGenus = db.getGenusService().addGenus(t.getGenus());
                    } else { // existing taxon update
                        targetGenus = taxon.getGenus().getGenusCopy();
                    }
                }
                // When the target genus differs from the entered one, the update may touch other
                // species. With more than one species in the genus, DialogGenusUpdate lets the
                // user update the genus for all of them or not; with zero or one species the genus
                // is updated in place.
                if (!targetGenus.equivalent(t.getGenus(), false)) {
                    int nSpeciesOfGenus = db.getTaxonService().getTaxonCountForGenus(targetGenus.getGenID());
                    boolean update = true;
                    if (nSpeciesOfGenus > 1) {
                        DialogGenusUpdate dialog = new DialogGenusUpdate(this, targetGenus, nSpeciesOfGenus,
                                !targetGenus.equivalent(t.getGenus(), true)
                        );
                        dialog.setLocationRelativeTo(this);
                        dialog.setVisible(true);
                        if (!dialog.isOK()) {
                            return;
                        }
                        update = dialog.updateAll;
                    }
                    if (update) {
                        db.getGenusService().updateGenus(targetGenus.getGenID(), t.getGenus());
                        // Reloads the updated genus by ID. Optional.get throws
                        // NoSuchElementException, a RuntimeException, when the genus is missing,
                        // and the catch below reports it.
                        targetGenus = db.getGenusService().findGenus(targetGenus.getGenID()).get();
                    } else {
                        // Declining "update all" stores the entered genus as a new genus, so the
                        // other species keep the old one.
                        targetGenus = db.getGenusService().addGenus(t.getGenus());
                    }
                }
            } catch (RuntimeException ex) {
                SbugsExceptionHandler.showStackError("Error storing genus", ex);
                return;
            }
            // From here t refers to a stored genus, whose ID the assert checks when assertions are
            // enabled.
            t.setGenus(targetGenus);
            assert (t.getGenus().getGenID() > 0);

            if (taxon != null) {
                try {
                    db.getTaxonService().updateTaxon(taxon.getSpecID(), t);

                    // The confirmation dialog is shown only when its static showUpdated flag is
                    // set.
                    if (DialogTaxonAdded.showUpdated) {
                        DialogTaxonAdded dialog = new DialogTaxonAdded(this, taxon.getSpecID(), true);
                        dialog.setLocationRelativeTo(this);
                        dialog.setVisible(true);
                    }
                } catch (RuntimeException ex) {
                    SbugsExceptionHandler.showStackError("Error updating taxon", ex, this);
                    return;
                }

                // The junior synonym reuses the first genus matching its old genus, or adds one.
                // The synonym is then added as a taxon and linked as junior to this taxon's ID in
                // the chosen scheme. A failure here is reported, but the taxon update already
                // applied stays in place.
                if (juniorSynonym != null) {
                    List<Genus> matchingGenera = db.getGenusService().findMatchingGenera(juniorSynonym.getGenus(), SearchMode.LOOKUP);
                    Genus juniorSynonymGenus;
                    if (!matchingGenera.isEmpty()) {
                        juniorSynonymGenus = matchingGenera.get(0);
                    } else {
                        juniorSynonymGenus = db.getGenusService().addGenus(juniorSynonym.getGenus());
                    }
                    juniorSynonym.setGenus(juniorSynonymGenus);
                    try {
                        juniorSynonym = db.getTaxonService().addTaxon(juniorSynonym);
                        db.getSynonymService().addSynonym(synSchID, juniorSynonym.getSpecID(), taxon.getSpecID());
                    } catch (RuntimeException e) {
                        SbugsExceptionHandler.showStackError("Error updating synonymy - but taxon update applied", e);
                    }
                }
            } else {
                try {
                    taxon = db.getTaxon(db.getTaxonService().addTaxon(t).getSpecID());
                } catch (RuntimeException | SQLException e) {
                    SbugsExceptionHandler.showStackError("Error adding taxon", e, this);
                    return;
                }
                if (DialogTaxonAdded.showAdded) {
                    DialogTaxonAdded dialog = new DialogTaxonAdded(this, taxon.getSpecID(), false);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                }
            }

            // update the name of a matching event dictionary entry to prevent lost references
            if (!originalName.isEmpty()
                    && !originalName.equals(t.toString(false, false))) {
                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // look for matching event dictionary entry and update name
                    int id = SBEvent.getSBEventSQL(db, originalName);
                    SBEvent event = null;
                    if (id > 0) {
                        event = db.getSBEvent(id);
                    }
                    if (event != null
                            && event.getSpecID() == taxon.getSpecID()) { // may not be related to taxon - maybe another taxon with same name
                        if (JOptionPane.showConfirmDialog(this, "Do you want to update the Event Dictionary name associated with this taxon as well? (recommended)",
                                "Update taxon",
                                JOptionPane.YES_NO_OPTION
                        ) == JOptionPane.YES_OPTION) {
                            db.updateSBEventName(event, t.toString(false, false));
                            // Commits the rename explicitly once the user confirms.
                            db.commit();
                        }
                    }
                } catch (SQLException | SBException | SBPermissionException ex) {
                    SbugsExceptionHandler.showStackError("Error updating event names", ex);
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
            }

            // Remembers the saved category for the "Use last" button in later dialogs.
            lastCatSelection = category.getMnemonic();
            dispose();
            return;
        }
        // new taxon, not merging to existing one
        if (refsAndNotes != null) {
            t.setReference(refsAndNotes.reference);
            t.setNotes(refsAndNotes.notes);
            t.setUrl(refsAndNotes.url);
        }
        doTaxonAdd(t);
    }

    /**
     * Runs the TaxonAdd process step by step while it reports ready. A step that leaves a message
     * needs a Yes to continue; any other answer abandons the add and leaves the dialog open. The
     * final result decides the outcome: SUCCESS reloads the taxon, remembers its category and
     * closes; FAIL shows the message and keeps the dialog open for corrections.
     */
    private void doTaxonAdd(Taxon toAdd) {
        TaxonAdd process = new TaxonAdd(
                db.getTaxonService(),
                db.getGenusService(),
                toAdd
        );
        while (process.isReady()) {
            process.go();
            // for yes warnings only
            if (process.getCurrentMessage() != null) {
                int opt = JOptionPane.showConfirmDialog(this, process.getCurrentMessage().message, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.YES_OPTION) {
                    // Passes the Yes answer back so the next go() continues past the warning.
                    process.setResponse(ProcessMessage.Response.YES);
                } else {
                    return;
                }
            }
        }
        switch (process.getResult().result()) {
            case SUCCESS:
                if (DialogTaxonAdded.showAdded) {
                    DialogTaxonAdded dialog = new DialogTaxonAdded(this, process.getSpecID(), false);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                }
                try {
                    taxon = db.getTaxon(process.getSpecID());
                } catch (SQLException e) {
                    // A failed reload after a successful add is rethrown unchecked instead of
                    // being shown in a dialog.
                    throw new RuntimeException(e);
                }
                lastCatSelection = taxon.getCatMnem();
                dispose();
                break;
            case FAIL:
                JOptionPane.showMessageDialog(this, process.getResult().resultMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                break;
            default:
                break;
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogtaxon.html");
    }

    /**
     * Does nothing until some dialog instance has saved a taxon, because lastCatSelection starts
     * null.
     */
    private void jButtonUseLastCatActionPerformed(ActionEvent evt) {
        if (lastCatSelection != null) {
            categoryComboBox.setSelectedCategory(lastCatSelection);
        }
    }

    private void jRadioButtonMicroActionPerformed(ActionEvent evt) {
        setDiscipline(Discipline.MICRO);
    }

    private void jRadioButtonNannoActionPerformed(ActionEvent evt) {
        setDiscipline(Discipline.NANNO);
    }

    private void jRadioButtonPalyActionPerformed(ActionEvent evt) {
        setDiscipline(Discipline.PALY);
    }

    private void jRadioButtonMacroActionPerformed(ActionEvent evt) {
        setDiscipline(Discipline.MACRO);
    }

    /**
     * Refills the category combo with the discipline's categories, selects the first, and makes
     * the matching radio button the selected one. When the call comes from a radio click, that
     * button is already selected and nothing changes. setSelected does not fire action events, so
     * the radio handlers are not re-entered.
     */
    private void setDiscipline(Discipline discID) {
        categoryComboBox.removeAllItems();
        try {
            categoryComboBox.fill(discID);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        }

        categoryComboBox.setSelectedIndex(0);
        ButtonModel bm = buttonGroupDiscipline.getSelection();
        if (bm == null || (bm != getButtonModel(discID))) {
            switch (discID) {
                case MICRO:
                    jRadioButtonMicro.setSelected(true);
                    break;
                case NANNO:
                    jRadioButtonNanno.setSelected(true);
                    break;
                case PALY:
                    jRadioButtonPaly.setSelected(true);
                    break;
                case MACRO:
                    jRadioButtonMacro.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Maps a discipline to its radio button's model for the comparison in setDiscipline; any other
     * value gives null.
     */
    private ButtonModel getButtonModel(Discipline discID) {
        switch (discID) {
            case MICRO:
                return jRadioButtonMicro.getModel();
            case NANNO:
                return jRadioButtonNanno.getModel();
            case PALY:
                return jRadioButtonPaly.getModel();
            case MACRO:
                return jRadioButtonMacro.getModel();
        }
        return null;
    }

    /**
     * Opens the merge dialog with the current taxon and the target reloaded by spec ID, passing
     * the target again as its own argument. Merging a taxon with itself is not expected, and the
     * assert flags it when assertions are enabled.
     */
    private void merge(Taxon target) {
        if ((taxon != null) && (taxon.getSpecID() != target.getSpecID())) {
            try {
                model3.Taxon modelTarget = db.getTaxon(target.getSpecID());
                LinkedList<model3.Taxon> list = new LinkedList<>();
                list.add(taxon);
                list.add(modelTarget);
                DialogMergeTaxa dialog = new DialogMergeTaxa(this, true, db, list, modelTarget, chartManager);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Error merging taxa", sql, this);
            }
        } else {
            assert (false);
        }
    }

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JTextField jTextFieldCurrentTaxon;
    private JTextField jTextFieldID;
    private JLabel jLabelSpecTypes;
    private JLabel jLabelAudit;
    private JPanel panel1;
    private JLabel jLabel11;
    private JRadioButton jRadioButtonMicro;
    private JRadioButton jRadioButtonNanno;
    private JRadioButton jRadioButtonPaly;
    private JRadioButton jRadioButtonMacro;
    private JLabel jLabel2;
    private CategoryComboBox categoryComboBox;
    private JButton jButtonUseLastCat;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel5;
    private JLabel jLabel3;
    private JComboBox<String> jComboBoxGenusQualifier1;
    private JTextField jTextFieldGenus;
    private JComboBox jComboBoxGenusQualifier2;
    private JButton jButtonGenera;
    private JLabel jLabel4;
    private JComboBox jComboBoxSubGenusQualifier1;
    private JTextField jTextFieldSubGenus;
    private JComboBox jComboBoxSubGenusQualifier2;
    private JLabel jLabel8;
    private JComboBox jComboBoxSpeciesQualifier1;
    private JTextField jTextFieldSpecies;
    private JComboBox jComboBoxSpeciesQualifier2;
    private JButton jButtonSpecies;
    private JLabel jLabel9;
    private JComboBox jComboBoxSubSpeciesQualifier1;
    private JTextField jTextFieldSubSpecies;
    private JComboBox jComboBoxSubSpeciesQualifier2;
    private JLabel jLabel10;
    private JTextField jTextFieldAuthor;
    private JLabel jLabel13;
    private JTextField jTextFieldAlphanumericCode;
    private JSeparator separator1;
    private JButton jButtonBlankTaxon;
    private JButton jButtonBlankSpecies;
    private JButton jButtonConvertCase;
    private JPanel hSpacer1;
    private JPanel panel2;
    private JButton jButtonOK;
    private JButton jButtonHelp;
    private JButton jButtonCancel;
    private ButtonGroup buttonGroupDiscipline;
    // End of variables declaration

}
