/*
 * Shows a modal form for adding a taxon or editing one: genus, sub-genus, species and sub-species
 * names, eight qualifier combo boxes, author/year and an alphanumeric code, under a category
 * narrowed by a discipline filter. The constructors build the widgets, then init and
 * selectQualifier copy a given taxon into them. Each qualifier combo reports through
 * handleQualifierSelection, which keeps the shared fields array in step. On OK, getTaxonFromFields
 * turns the form into a new Taxon. An edit is checked, confirmed and written in the OK handler
 * itself, while an add goes through doTaxonAdd. The static lastCatSelection carries the last saved
 * category between dialogs.
 */
package rensaza;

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
import util.process.ProcessMessage;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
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

import jsbchart.core.ChartManager;

import rensaza.list.CategoryComboBox;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.SBEvent;
import model3.SBRestrictable;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.layout.GroupLayout;

import util.SBException;
import util.SBPermissionException;

public class DialogTaxon extends JDialog {

	/**
	 * Length limits for the six text fields that initComponents builds with
	 * TextFieldUtils.buildLimitedLengthTextField. They are looked up once, when the class loads,
	 * from the field-length properties for the named Genus and Taxon properties.
	 */
	private static final int GEN_LEN = FieldLengthProperties.getFieldLength(Genus.class, "genusName", 50);
	private static final int SUB_GEN_LEN = FieldLengthProperties.getFieldLength(Genus.class, "subGenus", 30);
	private static final int SPEC_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "species", 50);
	private static final int SUB_SPEC_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "subSpecies", 50);
	private static final int AUTH_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "author", 100);
	private static final int ALPHA_CODE_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "alphaCode", 30);
	
	/**
	 * The taxon under edit. It is null while adding: in plain add mode, after init clears it for a
	 * template, and in the domain-taxon constructor. That null is what sends
	 * jButtonOKActionPerformed down the add path. After a successful add, doTaxonAdd points it at
	 * the stored taxon reloaded from the database.
	 */
	model3.Taxon taxon;
	private final SBdb db;
	
	/**
	 * Number of qualifier slots, one per qualifier combo box. Slots 0 and 1 are the genus, 2 and 3
	 * the sub-genus, 4 and 5 the species, and 6 and 7 the sub-species. The same index is passed to
	 * TaxonQual.useAt, to new Qualifier(index) and to setQualifier.
	 */
	private static final int NFIELDS = 8;
	/**
	 * Last value recorded for each qualifier combo, indexed as above. A slot holds null for the
	 * blank entry, a single TaxonQual, or a Qualifier that combines several.
	 * handleQualifierSelection reads the old value here to decide whether a new pick replaces it
	 * or joins it. setFields later turns every slot into a Qualifier.
	 */
	private final Object[] fields = new Object[NFIELDS];
	
	/**
	 * Mnemonic of the category of the last taxon a dialog saved. Because it is static, every
	 * DialogTaxon instance shares it. It stays null until the first successful save, and the "Use
	 * last" button copies it into the category combo.
	 */
	private static String lastCatSelection = null;
	
	/**
	 * Only handed on to DialogMergeTaxa when an edit is merged into an existing taxon. The
	 * domain-taxon constructor sets it to null.
	 */
	private final ChartManager chartManager;
	
	/**
	 * Reference, notes and URL copied from a domain taxon by the private constructor; it stays
	 * null for the public constructor. The form has no fields for these values, so the add path of
	 * the OK handler copies them onto the new taxon, but only when this is set.
	 */
	private RefsAndNotes refsAndNotes;
	
	/** Creates new form DialogTaxon */
	public DialogTaxon(Frame parent, boolean modal, SBdb db, model3.Taxon taxon, boolean useAsTemplate, ChartManager chartManager) {
		// initComponents has to run before init, because init fills and selects values in the
		// combo boxes and text fields that initComponents creates. With useAsTemplate true, the
		// given taxon's values are copied in, but OK still adds a new taxon.
		super(parent, modal);
		this.taxon = taxon;
		this.db = db;
		this.chartManager = chartManager;
		initComponents();
		init(useAsTemplate);
	}
	
	/**
	 * Opens the dialog in add mode with its fields filled from domainTaxon rather than from a
	 * stored taxon, so OK creates a new taxon through doTaxonAdd.
	 */
	public static DialogTaxon newDialogTaxonToAddDomainTaxon(JDialog parent, boolean modal, SBdb db, Taxon domainTaxon) {
		return new DialogTaxon(parent, modal, db, domainTaxon);
	}
	
	private DialogTaxon(JDialog parent, boolean modal, SBdb db, Taxon domainTaxon) {
		super(parent, modal);
		this.db = db;
		this.chartManager = null;
		// taxon stays null, so init(false) takes its add-mode branch: grey current-taxon and ID
		// boxes and an empty audit label. The domain values below are then written over that blank
		// form.
		this.taxon = null;
		initComponents();
		init(false);
		// The domain genus's own category is tried first. The name lookup below runs only when
		// nothing ends up selected.
		if (domainTaxon.getGenus().getCategory() != null) {
			categoryComboBox.setSelectedCategory(domainTaxon.getGenus().getCategory().getMnemonic());
		}
		// Fallback when no category got selected but the domain genus has a non-blank name. Genera
		// are searched by that name alone in SEARCH mode, and the category of the first match is
		// taken. With no match the category combo is left unchanged.
		if (categoryComboBox.getSelectedCategory().isEmpty() && !StringUtils.isBlank(domainTaxon.getGenus().getGenusName())) {
			Genus lookup = new Genus();
			lookup.setGenusName(domainTaxon.getGenus().getGenusName());
			List<Genus> matchingGenera = db.getGenusService().findMatchingGenera(lookup, SearchMode.SEARCH);
			if (!matchingGenera.isEmpty()) {
				categoryComboBox.setSelectedCategory(matchingGenera.get(0).getCategory().getMnemonic());
			}
		}
		jTextFieldGenus.setText(domainTaxon.getGenus().getGenusName());
		jTextFieldSubGenus.setText(domainTaxon.getGenus().getSubGenus());
		
		jTextFieldSpecies.setText(domainTaxon.getSpecies());
		jTextFieldSubSpecies.setText(domainTaxon.getSubSpecies());
		
		jTextFieldAlphanumericCode.setText(domainTaxon.getAlphaCode());
		jTextFieldAuthor.setText(domainTaxon.getAuthor());
		
		// Genus Q1 to Q4 fill slots 0 to 3, and the taxon's Q1 to Q4 fill slots 4 to 7. Each
		// selection also reaches fields through the combo's action listener.
		selectQualifier(jComboBoxGenusQualifier1, domainTaxon.getGenus().getQ1());
		selectQualifier(jComboBoxGenusQualifier2, domainTaxon.getGenus().getQ2());
		selectQualifier(jComboBoxSubGenusQualifier1, domainTaxon.getGenus().getQ3());
		selectQualifier(jComboBoxSubGenusQualifier2, domainTaxon.getGenus().getQ4());

		selectQualifier(jComboBoxSpeciesQualifier1, domainTaxon.getQ1());
		selectQualifier(jComboBoxSpeciesQualifier2, domainTaxon.getQ2());
		selectQualifier(jComboBoxSubSpeciesQualifier1, domainTaxon.getQ3());		
		selectQualifier(jComboBoxSubSpeciesQualifier2, domainTaxon.getQ4());
		
		// Kept aside because the form cannot show reference, notes or URL. The OK handler copies
		// them onto the taxon it adds.
		refsAndNotes = new RefsAndNotes(domainTaxon.getReference(), domainTaxon.getNotes(), domainTaxon.getUrl());
	}
	
	/**
	 * Holds the three text values of a domain taxon that have no widget in the form.
	 */
	private record RefsAndNotes(String reference, String notes, String url) {}
	
	private void init(boolean useAsTemplate) {
		// The qualifier combos must hold their choices before any selectQualifier call, since
		// selection only succeeds against items already in the list. The category combo is then
		// filled through the category service and its first entry selected.
		fillQualifiers();
		categoryComboBox.setCategoryService(db.getCategoryService());
		categoryComboBox.fill();
		categoryComboBox.setSelectedIndex(0);

		// Default title. Only a non-template edit replaces it with the Edit title below.
		setTitle("Taxon : Add");
		if (taxon != null) {
			// Discipline, genus names and category are copied only when the taxon has a genus.
			// When it has none, the genus qualifier calls below pass null, which selects the blank
			// entry in those combos.
			if (taxon.getGenus() != null) {				
				// setDiscipline empties and refills the category combo and selects its first
				// entry. It therefore has to run before setSelectedCategory; the other order would
				// wipe the chosen category.
				setDiscipline(taxon.getDisc());
				jTextFieldGenus.setText(taxon.getGenus().getGenus());
				jTextFieldSubGenus.setText(taxon.getGenus().getSubGenus());
				categoryComboBox.setSelectedCategory(taxon.getGenus().getCategoryMnemonic());
			} 
			jTextFieldSpecies.setText(taxon.getSpecies());
			jTextFieldSubSpecies.setText(taxon.getSubSpecies());
			jTextFieldAuthor.setText(taxon.getAuthor());
			
			selectQualifier(jComboBoxGenusQualifier1, taxon.getGenus()==null ? null : taxon.getGenus().getQ1());
			selectQualifier(jComboBoxGenusQualifier2, taxon.getGenus()==null ? null : taxon.getGenus().getQ2());
			selectQualifier(jComboBoxSubGenusQualifier1, taxon.getGenus()==null ? null : taxon.getGenus().getQ3());
			selectQualifier(jComboBoxSubGenusQualifier2, taxon.getGenus()==null ? null : taxon.getGenus().getQ4());

			selectQualifier(jComboBoxSpeciesQualifier1, taxon.getQ1());
			selectQualifier(jComboBoxSpeciesQualifier2, taxon.getQ2());
			selectQualifier(jComboBoxSubSpeciesQualifier1, taxon.getQ3());		
			selectQualifier(jComboBoxSubSpeciesQualifier2, taxon.getQ4());
			
			jTextFieldAlphanumericCode.setText(taxon.getAlphaCode());
			// A template keeps the copied values in the form but drops the link to the source
			// taxon, so OK adds a new taxon instead of updating this one. The audit text is
			// cleared to match.
			if (useAsTemplate) {
				taxon = null;
				jLabelAudit.setText("");
			} else {
				// Editing: the read-only boxes show the full name from toString(true) and the
				// numeric species ID. The audit label shows the record's audit text, resolved
				// against the database.
				jTextFieldCurrentTaxon.setText(taxon.toString(true));
				jTextFieldID.setText("" + taxon.getSpecID());
				setTitle("Taxon : Edit - " + taxon);
				jLabelAudit.setText(taxon.getAudit().toString(db, true));
			}
			
		} else {
			// Add mode: the current-taxon and ID boxes are greyed, and the ID box keeps the "No
			// ID" text set in initComponents.
			jTextFieldCurrentTaxon.setBackground(Color.lightGray);
			jTextFieldID.setBackground(Color.gray);
			jLabelAudit.setText("");
		}
		// Without write access OK is disabled, and Enter triggers Cancel instead.
		if (!SBRestrictable.canWrite(db)) {
			jButtonOK.setEnabled(false);
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
		// Packed again because the texts set above can change preferred sizes.
		pack();
	}
	
	/**
	 * Shows qual in combo, adding an entry when no existing one matches. setSelectedItem selects
	 * the list item equal to qual, or leaves the selection alone when none is equal, since the
	 * combo is not editable. The index check then catches a qual that is still not shown. A qual
	 * with one TaxonQual in it (getSingle) selects that constant; any other non-empty qual is
	 * added through qual.copy() and selected. A null qual selects the blank entry.
	 */
	private void selectQualifier(JComboBox combo, Qualifier qual) {
		combo.setSelectedItem(qual);
		if (combo.getSelectedIndex() < 0 && qual != null && qual.hasQuals()) {
			// add
			if (qual.getSingle() != null) {
				combo.setSelectedItem(qual.getSingle());
			} else {
				Qualifier copy = qual.copy();
				combo.addItem(copy);
				combo.setSelectedItem(copy);
			}
		}
	}

	/**
	 * The array order fixes each combo's slot index, which must agree with the handler each combo
	 * calls. Each combo gets a null entry first as the blank choice. It then gets only the
	 * TaxonQual constants that useAt accepts for its slot, in declaration order, and its fields
	 * slot is reset to null.
	 */
	private void fillQualifiers() {
		JComboBox[] qualBoxes = {jComboBoxGenusQualifier1, jComboBoxGenusQualifier2, jComboBoxSubGenusQualifier1, jComboBoxSubGenusQualifier2,
								jComboBoxSpeciesQualifier1, jComboBoxSpeciesQualifier2, jComboBoxSubSpeciesQualifier1, jComboBoxSubSpeciesQualifier2};
		for (int i=0; i<NFIELDS; ++i) {
			JComboBox box = qualBoxes[i];
			box.addItem(null);
			for (TaxonQual q : TaxonQual.values()) {
				if (q.useAt(i)) {
					box.addItem(q);
				}
			}
			fields[i] = null;
		}
	}

	/**
	 * Stores a combo's new selection in fields[index] and lets qualifiers build up. Picking the
	 * blank entry clears the slot. Picking a TaxonQual while the slot holds a Qualifier adds it to
	 * that Qualifier in place. Picking a different TaxonQual while the slot holds a TaxonQual
	 * joins both in a new Qualifier(index), or reuses an equal entry already listed. Example: the
	 * slot holds A and the user picks B, so the combo gains and shows an entry for A with B.
	 * Picking C then adds C to that same entry.
	 */
	private void handleQualifierSelection(JComboBox combo, int index) {
		Object item = combo.getSelectedItem();
		Object field = fields[index];
		if (item != null) {
			if (field instanceof Qualifier) {
				if (item instanceof TaxonQual newQual) {
					Qualifier existingQualifier = (Qualifier)field;
					existingQualifier.addQual(newQual);
					// Other Qualifier entries that now equal the enlarged one are dropped, so the
					// list holds that combination once. The enlarged object itself is spared by
					// the identity check.
					for (int i=0; i< combo.getItemCount(); ++i) {
						Object existing = combo.getItemAt(i);
						if (existing instanceof Qualifier) {
							if (existing != existingQualifier) {
								if (((Qualifier)existing).equals(existingQualifier)) {
									combo.removeItem(existing);
								}
							}
						}
					}
					// The combo shows the enlarged Qualifier rather than the bare TaxonQual that
					// was clicked.
					item = field;
				}
			} else if (field instanceof TaxonQual && item instanceof TaxonQual) {
				if (item != field) {
					Qualifier qualifier = new Qualifier(index);
					qualifier.addQual((TaxonQual)field);
					// When this addQual call returns false, item is left as the picked TaxonQual,
					// which then simply replaces the old value in the slot.
					if (qualifier.addQual((TaxonQual)item)) {
						boolean exists = false;
						// ensure a single qualifier
						for (int i=0; i<combo.getItemCount(); ++i) {
							if (combo.getItemAt(i) instanceof Qualifier) {
								if (((Qualifier)combo.getItemAt(i)).equals(qualifier)) {
									qualifier = (Qualifier)combo.getItemAt(i);
									exists = true;
								}
							}
						}
						if (!exists) {
							combo.addItem(qualifier);
						}
						item = qualifier;
					} 
				}
			}
		}
		fields[index] = item;
		// Reselecting from inside the listener does not run this method again, because JComboBox
		// does not fire a new action event while it is already firing one.
		combo.setSelectedItem(item);
	}

    /**
     * Lets other classes in the package prefill the species name before the dialog is shown.
     */
    void setSpecies(String species) {
    	jTextFieldSpecies.setText(species);
    }
    
    void setSq1(TaxonQual tq) {
    	// Wraps tq for slot 4, the first species qualifier, so selectQualifier either matches an
    	// existing entry or adds one.
    	Qualifier q = new Qualifier(4, tq);
    	selectQualifier(jComboBoxSpeciesQualifier1, q);
    }

    void setSq2(TaxonQual tq) {
    	// Same as setSq1, but for slot 5, the second species qualifier.
    	Qualifier q = new Qualifier(5, tq);
    	selectQualifier(jComboBoxSpeciesQualifier2, q);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupDiscipline;
    private CategoryComboBox categoryComboBox;
    private JButton jButtonBlankSpecies;
    private JButton jButtonBlankTaxon;
    private JButton jButtonCancel;
    private JButton jButtonConvertCase;
    private JButton jButtonGenera;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonSpecies;
    private JButton jButtonUseLastCat;
    private JComboBox jComboBoxGenusQualifier1;
    private JComboBox jComboBoxGenusQualifier2;
    private JComboBox jComboBoxSpeciesQualifier1;
    private JComboBox jComboBoxSpeciesQualifier2;
    private JComboBox jComboBoxSubGenusQualifier1;
    private JComboBox jComboBoxSubGenusQualifier2;
    private JComboBox jComboBoxSubSpeciesQualifier1;
    private JComboBox jComboBoxSubSpeciesQualifier2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel13;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelAudit;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JRadioButton jRadioButtonMacro;
    private JRadioButton jRadioButtonMicro;
    private JRadioButton jRadioButtonNanno;
    private JRadioButton jRadioButtonPaly;
    private JSeparator jSeparator1;
    private JTextField jTextFieldAlphanumericCode;
    private JTextField jTextFieldAuthor;
    private JTextField jTextFieldCurrentTaxon;
    private JTextField jTextFieldGenus;
    private JTextField jTextFieldID;
    private JTextField jTextFieldSpecies;
    private JTextField jTextFieldSubGenus;
    private JTextField jTextFieldSubSpecies;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupDiscipline = new ButtonGroup();
        jPanel1 = new JPanel();
        // Author and alphanumeric-code fields get the limits read into AUTH_LEN and
        // ALPHA_CODE_LEN.
        jTextFieldAuthor = TextFieldUtils.buildLimitedLengthTextField(AUTH_LEN);
        jLabel10 = new JLabel();
        jTextFieldAlphanumericCode = TextFieldUtils.buildLimitedLengthTextField(ALPHA_CODE_LEN);
        jLabel13 = new JLabel();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonConvertCase = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jButtonBlankTaxon = new JButton();
        jButtonBlankSpecies = new JButton();
        jPanel2 = new JPanel();
        jButtonSpecies = new JButton();
        jComboBoxSpeciesQualifier2 = new JComboBox<>();
        {
        	// Look-and-feel client property asking for a pop-down style list; look and feels that
        	// do not read it ignore it. Every qualifier combo gets the same setting.
        	jComboBoxSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jTextFieldSpecies = TextFieldUtils.buildLimitedLengthTextField(SPEC_LEN);
        jComboBoxSpeciesQualifier1 = new JComboBox<>();
        {
        	jComboBoxSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jComboBoxSubSpeciesQualifier1 = new JComboBox<>();
        {
        	jComboBoxSubSpeciesQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jTextFieldSubSpecies = TextFieldUtils.buildLimitedLengthTextField(SUB_SPEC_LEN);
        jComboBoxSubSpeciesQualifier2 = new JComboBox<>();
        {
        	jComboBoxSubSpeciesQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jComboBoxSubGenusQualifier2 = new JComboBox<>();
        {
        	jComboBoxSubGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jTextFieldSubGenus = TextFieldUtils.buildLimitedLengthTextField(SUB_GEN_LEN);
        jComboBoxSubGenusQualifier1 = new JComboBox<>();
        {
        	jComboBoxSubGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jLabel4 = new JLabel();
        jTextFieldGenus = TextFieldUtils.buildLimitedLengthTextField(GEN_LEN);
        jComboBoxGenusQualifier2 = new JComboBox<>();
        {
        	jComboBoxGenusQualifier2.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jButtonGenera = new JButton();
        jComboBoxGenusQualifier1 = new JComboBox<>();
        {
        	jComboBoxGenusQualifier1.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        }
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        jLabel6 = new JLabel();
        jLabel5 = new JLabel();
        jRadioButtonPaly = new JRadioButton();
        jButtonUseLastCat = new JButton();
        jRadioButtonMacro = new JRadioButton();
        jRadioButtonNanno = new JRadioButton();
        jRadioButtonMicro = new JRadioButton();
        jLabel2 = new JLabel();
        categoryComboBox = new CategoryComboBox();
        jLabel11 = new JLabel();
        jPanel3 = new JPanel();
        jLabelAudit = new JLabel();
        jTextFieldCurrentTaxon = new JTextField();
        jLabel1 = new JLabel();
        jTextFieldID = new JTextField();

        // These override the constructor arguments. The dialog is always modal, whatever modal
        // value was passed to super, is disposed when closed and cannot be resized.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        jPanel1.setPreferredSize(new Dimension(490, 100));

        jLabel10.setText("Author/year:");

        jLabel13.setText("Alphanumeric code:");

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel13)
                    .add(jLabel10))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jTextFieldAlphanumericCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 133, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldAuthor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 515, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(jTextFieldAuthor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel13)
                    .add(jTextFieldAlphanumericCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(30, 30, 30))
        );

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonConvertCase.setText("Convert case");
        jButtonConvertCase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonConvertCaseActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonBlankTaxon.setText("Clear taxon");
        jButtonBlankTaxon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBlankTaxonActionPerformed(evt);
            }
        });

        jButtonBlankSpecies.setText("Clear species");
        jButtonBlankSpecies.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBlankSpeciesActionPerformed(evt);
            }
        });

        jButtonSpecies.setText("Species...");
        jButtonSpecies.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSpeciesActionPerformed(evt);
            }
        });

        jComboBoxSpeciesQualifier2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSpeciesQualifier2ActionPerformed(evt);
            }
        });

        // Ctrl+Space while the species field has focus runs the same lookup as the Species...
        // button and then trims the field's text.
        jTextFieldSpecies.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "species");
        jTextFieldSpecies.getActionMap().put("species", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonSpeciesActionPerformed(e);
				jTextFieldSpecies.setText(jTextFieldSpecies.getText().trim());
			}
		});

        jComboBoxSpeciesQualifier1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSpeciesQualifier1ActionPerformed(evt);
            }
        });

        jLabel8.setText("Species:");

        jLabel9.setText("Sub-species:");

        jComboBoxSubSpeciesQualifier1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSubSpeciesQualifier1ActionPerformed(evt);
            }
        });

        jComboBoxSubSpeciesQualifier2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSubSpeciesQualifier2ActionPerformed(evt);
            }
        });

        jComboBoxSubGenusQualifier2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSubGenusQualifier2ActionPerformed(evt);
            }
        });

        jComboBoxSubGenusQualifier1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSubGenusQualifier1ActionPerformed(evt);
            }
        });


        jLabel4.setText("Sub-genus:");

        // Ctrl+Space in the genus field runs the genus lookup of the Genera... button and then
        // trims the text.
        jTextFieldGenus.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "genus");
        jTextFieldGenus.getActionMap().put("genus", new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonGeneraActionPerformed(e);
				jTextFieldGenus.setText(jTextFieldGenus.getText().trim());
			}
		});

        jComboBoxGenusQualifier2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxGenusQualifier2ActionPerformed(evt);
            }
        });

        jButtonGenera.setText("Genera...");
        jButtonGenera.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGeneraActionPerformed(evt);
            }
        });

        jComboBoxGenusQualifier1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxGenusQualifier1ActionPerformed(evt);
            }
        });

        jLabel3.setText("Genus:");

        jLabel7.setText("Name:");

        jLabel6.setText("Qualifiers:");

        jLabel5.setText("Qualifiers:");

        // One ButtonGroup for the four disciplines keeps at most one selected, and setDiscipline
        // compares against the group's selection.
        buttonGroupDiscipline.add(jRadioButtonPaly);
        jRadioButtonPaly.setText("Paly");
        jRadioButtonPaly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPalyActionPerformed(evt);
            }
        });


        jButtonUseLastCat.setText("Use last");
        jButtonUseLastCat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonUseLastCatActionPerformed(evt);
            }
        });


        buttonGroupDiscipline.add(jRadioButtonMacro);
        jRadioButtonMacro.setText("Macro");
        jRadioButtonMacro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMacroActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonNanno);
        jRadioButtonNanno.setText("Nanno");
        jRadioButtonNanno.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonNannoActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonMicro);
        jRadioButtonMicro.setText("Micro");
        jRadioButtonMicro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMicroActionPerformed(evt);
            }
        });

        jLabel2.setText("Category:");

        jLabel11.setText("Category filter:");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jLabel11)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jRadioButtonMicro)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jRadioButtonNanno)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jRadioButtonPaly)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jRadioButtonMacro))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3)
                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel4)
                                .add(jLabel9))
                            .add(jLabel8)
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jPanel2Layout.createSequentialGroup()
                                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(jComboBoxSubSpeciesQualifier1, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jComboBoxSpeciesQualifier1, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jComboBoxGenusQualifier1, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jComboBoxSubGenusQualifier1, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jTextFieldSubGenus)
                                    .add(jTextFieldSubSpecies)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jTextFieldSpecies)
                                    .add(jPanel2Layout.createSequentialGroup()
                                        .add(jLabel7)
                                        .add(0, 0, Short.MAX_VALUE))
                                    .add(jTextFieldGenus))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                    .add(jComboBoxSpeciesQualifier2, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jComboBoxSubGenusQualifier2, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jComboBoxGenusQualifier2, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jComboBoxSubSpeciesQualifier2, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .add(categoryComboBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jButtonUseLastCat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonGenera, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonSpecies, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(8, 8, 8)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonPaly)
                    .add(jRadioButtonMacro)
                    .add(jRadioButtonNanno)
                    .add(jRadioButtonMicro)
                    .add(jLabel11))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jButtonUseLastCat)
                        .add(jLabel2))
                    .add(categoryComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(jLabel6)
                    .add(jLabel5))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextFieldGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxGenusQualifier2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonGenera)
                    .add(jComboBoxGenusQualifier1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxSubGenusQualifier2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldSubGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxSubGenusQualifier1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .add(18, 18, 18)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonSpecies)
                    .add(jComboBoxSpeciesQualifier2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxSpeciesQualifier1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel8))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(jComboBoxSubSpeciesQualifier1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldSubSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxSubSpeciesQualifier2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(12, 12, 12))
        );

        // Placeholder only. init replaces it in every branch: cleared for add and template, filled
        // with the audit text for an edit.
        jLabelAudit.setForeground(new Color(153, 153, 153));
        jLabelAudit.setText("Created by: on:; Modified by: on:");

        jTextFieldCurrentTaxon.setEditable(false);
        jTextFieldCurrentTaxon.setBackground(new Color(255, 255, 204));

        jLabel1.setText("Current taxon:");

        jTextFieldID.setEditable(false);
        jTextFieldID.setBackground(new Color(255, 255, 204));
        // Stays in add mode; init writes the species ID over it when editing.
        jTextFieldID.setText("No ID");

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabelAudit)
                    .add(jTextFieldCurrentTaxon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 497, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jTextFieldID, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldCurrentTaxon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldID, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAudit))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jSeparator1)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(jButtonBlankTaxon)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonBlankSpecies)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonConvertCase)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonOK)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonHelp)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonCancel)))))
                .addContainerGap())
        );

        // Cancel, Help and OK are given the same width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonConvertCase)
                    .add(jButtonBlankTaxon)
                    .add(jButtonBlankSpecies)
                    .add(jButtonOK))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

	/**
	 * Selecting null picks each combo's blank entry. The action event this raises runs
	 * handleQualifierSelection, which sets the matching fields slot back to null.
	 */
	private void jButtonBlankSpeciesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonBlankSpeciesActionPerformed
		jTextFieldSpecies.setText("");
		jTextFieldSubSpecies.setText("");
		jComboBoxSpeciesQualifier1.setSelectedItem(null);
		jComboBoxSpeciesQualifier2.setSelectedItem(null);
		jComboBoxSubSpeciesQualifier1.setSelectedItem(null);
		jComboBoxSubSpeciesQualifier2.setSelectedItem(null);
	}//GEN-LAST:event_jButtonBlankSpeciesActionPerformed

	/**
	 * Clears genus, sub-genus, author, code and genus qualifiers, then reuses the species handler,
	 * which ignores its event argument, for the rest. The category and discipline filter stay as
	 * they are.
	 */
	private void jButtonBlankTaxonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonBlankTaxonActionPerformed
		jTextFieldGenus.setText("");
		jTextFieldSubGenus.setText("");
		jTextFieldAuthor.setText("");
		jTextFieldAlphanumericCode.setText("");
		jComboBoxGenusQualifier1.setSelectedItem(null);
		jComboBoxGenusQualifier2.setSelectedItem(null);
		jComboBoxSubGenusQualifier1.setSelectedItem(null);
		jComboBoxSubGenusQualifier2.setSelectedItem(null);
		jButtonBlankSpeciesActionPerformed(null);
	}//GEN-LAST:event_jButtonBlankTaxonActionPerformed

	/**
	 * Only rewrites the four name boxes through the model's toGenusCase and toSpeciesCase helpers;
	 * nothing is stored until OK.
	 */
	private void jButtonConvertCaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonConvertCaseActionPerformed
		jTextFieldGenus.setText(Genus.toGenusCase(jTextFieldGenus.getText()));
		jTextFieldSubGenus.setText(Genus.toGenusCase(jTextFieldSubGenus.getText()));
		jTextFieldSpecies.setText(Taxon.toSpeciesCase(jTextFieldSpecies.getText()));
		jTextFieldSubSpecies.setText(Taxon.toSpeciesCase(jTextFieldSubSpecies.getText()));
	}//GEN-LAST:event_jButtonConvertCaseActionPerformed

	/**
	 * Each qualifier combo forwards to handleQualifierSelection with its own fixed slot: genus 0
	 * and 1, sub-genus 2 and 3, species 4 and 5, sub-species 6 and 7. These must match the array
	 * order in fillQualifiers.
	 */
	private void jComboBoxSubSpeciesQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubSpeciesQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSubSpeciesQualifier2, 7);
	}//GEN-LAST:event_jComboBoxSubSpeciesQualifier2ActionPerformed

	private void jComboBoxSpeciesQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSpeciesQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSpeciesQualifier2, 5);
	}//GEN-LAST:event_jComboBoxSpeciesQualifier2ActionPerformed

	private void jComboBoxSubSpeciesQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubSpeciesQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSubSpeciesQualifier1, 6);
	}//GEN-LAST:event_jComboBoxSubSpeciesQualifier1ActionPerformed

	private void jComboBoxSpeciesQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSpeciesQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSpeciesQualifier1, 4);
	}//GEN-LAST:event_jComboBoxSpeciesQualifier1ActionPerformed

	private void jComboBoxSubGenusQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubGenusQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxSubGenusQualifier2, 3);
	}//GEN-LAST:event_jComboBoxSubGenusQualifier2ActionPerformed

	private void jComboBoxGenusQualifier2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxGenusQualifier2ActionPerformed
		handleQualifierSelection(jComboBoxGenusQualifier2, 1);
	}//GEN-LAST:event_jComboBoxGenusQualifier2ActionPerformed

	private void jComboBoxSubGenusQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSubGenusQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxSubGenusQualifier1, 2);
	}//GEN-LAST:event_jComboBoxSubGenusQualifier1ActionPerformed

	private void jComboBoxGenusQualifier1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxGenusQualifier1ActionPerformed
		handleQualifierSelection(jComboBoxGenusQualifier1, 0);
	}//GEN-LAST:event_jComboBoxGenusQualifier1ActionPerformed

	/**
	 * Needs a selected category and non-empty genus text; otherwise it shows a message and changes
	 * nothing. The category mnemonic, the trimmed genus and the untrimmed species text go to the
	 * lookup, and an empty result only shows "No species found".
	 */
	private void jButtonSpeciesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSpeciesActionPerformed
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

			DialogList<String> dialog = new DialogList<String>(this, true, "Select Species", new UserPrefsHelper(db), list, true, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Closing the list without a pick leaves the form unchanged.
			if (dialog.getSelection() != null) {
				String item = dialog.getSelection();
				String subsp = null;
				String ss = " subsp. ";
				// A pick containing " subsp. " is split at its last occurrence. Example: "alpha
				// subsp. beta" puts "alpha" in the species box and "beta" in the sub-species box.
				// Without the marker the sub-species box keeps its old text.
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
			// Only SQLException is caught and shown here.
			SbugsExceptionHandler.showStackError("Error looking up species",sql, this);
		}
	}//GEN-LAST:event_jButtonSpeciesActionPerformed

	/**
	 * Turns every qualifier slot into a Qualifier so the casts in getTaxonFromFields and
	 * jButtonGeneraActionPerformed succeed. Null becomes an empty Qualifier(i), a lone TaxonQual
	 * is wrapped in Qualifier(i, q), and an existing Qualifier is left as it is. Example: slot 4
	 * holding TaxonQual X becomes new Qualifier(4, X).
	 */
	private void setFields() {
		for (int i=0; i<NFIELDS; ++i) {
			Object o = fields[i];
			if (o != null) {
				if (o instanceof TaxonQual) {
					fields[i] = new Qualifier(i, (TaxonQual)o);
				}
			} else {
				fields[i] = new Qualifier(i);
			}
		}
	}

	/**
	 * Builds a fresh Genus and Taxon from the current form without touching the database. Genus
	 * and species names are trimmed, while author and alphanumeric code are taken as typed. With
	 * no category selected, the genus category is null. Slots 0 to 3 go onto the genus and 4 to 7
	 * onto the taxon, each keeping its absolute index.
	 */
	private Taxon getTaxonFromFields() {
		setFields();
		Genus genus = new Genus();
		genus.setCategory(categoryComboBox.getSelectedCategory().orElse(null));
		genus.setGenusName(jTextFieldGenus.getText().trim());
		genus.setSubGenus(jTextFieldSubGenus.getText().trim());
		for (int i=0; i<4; ++i) {
			genus.setQualifier(i, (Qualifier)fields[i]);
		}
		
		
		Taxon taxon = new Taxon();
		taxon.setGenus(genus);
		taxon.setSpecies(jTextFieldSpecies.getText().trim());
		taxon.setSubSpecies(jTextFieldSubSpecies.getText().trim());
		for (int i=4; i<NFIELDS; ++i) {
			taxon.setQualifier(i, (Qualifier)fields[i]);
		}
		
		taxon.setAuthor(jTextFieldAuthor.getText());
		taxon.setAlphaCode(jTextFieldAlphanumericCode.getText());
		return taxon;
	}
	
	private void jButtonGeneraActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGeneraActionPerformed
		try {
			// setFields runs first because the loop below casts every genus slot to Qualifier.
			setFields();
			Genus lookup = new Genus();
			lookup.setCategory(categoryComboBox.getSelectedCategory().orElse(null));
			// Both names get a trailing %, the SQL LIKE wildcard for any remaining characters; an
			// empty box becomes % alone.
			lookup.setGenusName(jTextFieldGenus.getText().trim()+"%");
			lookup.setSubGenus(jTextFieldSubGenus.getText().trim() +"%");
			for (int i=0; i<4; ++i) {
				lookup.setQualifier(i, (Qualifier)fields[i]);
			}
			List<Genus> list = db.getGenusService().findMatchingGenera(lookup, SearchMode.SEARCH);
			if (list.isEmpty()) {
				JOptionPane.showMessageDialog(this, "No genera found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// Wraps each Genus so the list dialog shows genus.toString(true) for every row.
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
			// A pick overwrites the category, the genus and sub-genus names, and the four genus
			// qualifiers; species fields are not touched.
			if (dialog.getSelection() != null) {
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
			// Only runtime exceptions from the lookup or the list dialog are caught and shown.
			SbugsExceptionHandler.showStackError(e, this);
		}
	}//GEN-LAST:event_jButtonGeneraActionPerformed

	/**
	 * Saves the form. The candidate t is always built first. When a taxon is being edited, the
	 * whole update runs inside the first branch and returns; only in add mode does control reach
	 * doTaxonAdd.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Check for changes
		Taxon t = getTaxonFromFields();
			
		// An edit that changes nothing closes the dialog at once. Besides equivalent on the taxon
		// copy, author and alphanumeric code are compared null-safely, so a change to either of
		// them alone still counts as a change.
		if (taxon != null) {
			if (taxon.getTaxonCopy().equivalent(t)
							&& StringUtils.equals(taxon.getAlphaCode(), t.getAlphaCode())
							&& StringUtils.equals(taxon.getAuthor(), t.getAuthor())) {
				dispose();
				return;
			}
			
			// The form cannot show reference, notes or URL, so the existing taxon's values are
			// carried onto t before validation and saving.
			t.setReference(taxon.getReference());
			t.setNotes(taxon.getNotes());
			t.setUrl(taxon.getURL());
			
			// t was built without a species ID, so validation runs with IGNORE_ID. Any messages
			// are listed one per line in a warning, and the save stops there.
			SbugsValidator validator = SbugsValidator.validate(t, SbugsValidator.ValidationStrategy.IGNORE_ID);
			
			List<String> validatorMessages = validator.getMessages();
			
			if (!validatorMessages.isEmpty()) {
				String message = "Invalid fields:\n";
				message += StringUtils.join(validator.getMessages(), "\n");
				JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			boolean hasQ = false;
			// check qualifiers
			for (int i=0; i<NFIELDS; ++i) {
				// For i < 4 this reads the genus qualifiers, and for i >= 4 the taxon's species
				// qualifiers. Together that covers all eight slots. One confirmation for the Q
				// qualifier is enough, so the loop stops at the first hit.
				if (i < 4) {
					hasQ = t.getGenus().getQualifier(i).hasQual(TaxonQual.Q);
				} else {
					hasQ = t.getQualifier(i).hasQual(TaxonQual.Q);
				}
				if (hasQ) {
					if (JOptionPane.showConfirmDialog(this, 
							"The name contains a '?'. Consider using questionable occurrences rather than creating new species.\nDo you want to continue?",
							getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
						// Answering No, or closing the confirmation, keeps the dialog open with
						// nothing saved.
						return;
					}
					break;
				}
			}
			
			// The category is taken off t's genus so findMatchingTaxa compares the name across
			// every category. It is put back once both duplicate checks have finished, and returns
			// in between only leave this local t altered.
			Category category = t.getGenus().getCategory();
			t.getGenus().setCategory(null);
			List<Taxon> matchingTaxaInAllCategories = db.getTaxonService().findMatchingTaxa(t, null, SearchMode.LOOKUP);
			if (!matchingTaxaInAllCategories.isEmpty()) {
				List<Category> existingCats = new ArrayList<>();
				for (Taxon match : matchingTaxaInAllCategories) {
					// The edited taxon can match its own record; skipping it by species ID keeps
					// it from being reported as a duplicate of itself.
					if (taxon != null && match.getSpecID() == taxon.getSpecID()) {
						continue;
					}
					// A match in the same category is a true duplicate. When editing, the user may
					// merge the edited taxon into it, which opens the merge dialog and then closes
					// this one without saving the form.
					if (match.getGenus().getCategory().equals(category)) {
						String existsMsg = "This taxon already exists.";
						if (taxon == null) {
							JOptionPane.showMessageDialog(this, existsMsg, getTitle(), JOptionPane.WARNING_MESSAGE);
							return;
						} else {
							existsMsg += "\nWould you like to merge '" + taxon.toString(false, false) + "' with '" + match + "'?";
							int opt = JOptionPane.showConfirmDialog(this, existsMsg, getTitle(), JOptionPane.YES_NO_OPTION);
							if (opt != JOptionPane.YES_OPTION) {
								return;
							} else {
								merge(match);
								dispose();
								return;
							}
						}
					} else {
						// Matches in other categories only lead to a warning below.
						existingCats.add(match.getGenus().getCategory());
					}
				}
				// One other category reads "category: X", and two or more read "categories: X, Y",
				// joined through each category's toString. No stops the save; Yes goes on.
				if (!existingCats.isEmpty()) {
					String msg = "This taxon already exists in categor";
					msg += (existingCats.size() > 1 ? "ies: " : "y: ");
					msg += StringUtils.join(existingCats, ", ") + "\nDo you still want to add it?";
					int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (opt != JOptionPane.YES_OPTION) {
						return;
					}
					
				}
			}

			// Looks for stored genera equal to t's genus. Any one of them in the same category
			// becomes existingMatchingGenus, which is reused below instead of updating the current
			// genus.
			Genus existingMatchingGenus = null;
			List<Genus> matchingGeneraInAllCategories = db.getGenusService().findMatchingGenera(t.getGenus(), SearchMode.LOOKUP);
			if (!matchingGeneraInAllCategories.isEmpty()) { 
				existingMatchingGenus = matchingGeneraInAllCategories.stream()
						.filter(matchingGenus -> matchingGenus.getCategory().equals(category))
						.findAny().orElse(null);
				if (existingMatchingGenus == null) {
					String otherCategoriesWithGenus = matchingGeneraInAllCategories.stream()
							.map(matchingGenus -> matchingGenus.getCategory())
							.filter(categoryOfMatchingGenus -> !categoryOfMatchingGenus.equals(category))
							.map(Category::getMnemonic)
							.collect(Collectors.joining(", "));
					// The plural is chosen by looking for a comma in the joined mnemonics, so "A"
					// gives "category: A" and "A, B" gives "categories: A, B".
					if (!otherCategoriesWithGenus.isEmpty()) {
						String msg = "Genus already exists in categor";
						msg += (otherCategoriesWithGenus.contains(",") ? "ies: " : "y: ");
						msg += otherCategoriesWithGenus + "\nDo you still want to add it to " + category.getName() + "?";
						int opt2 = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt2 != JOptionPane.YES_OPTION) {
							return;
						}	
					}
				}
			} 
			// Restores the category removed before the duplicate checks; every store step below
			// needs it.
			t.getGenus().setCategory(category);

			// taxon is null for new
			String originalName = (taxon != null ? taxon.toString(false, false) : "");

			// Scheme used if the user asks for a junior synonym. It is read before the prompt so
			// its name can be shown there.
			int synSchID = InternalFrameTaxa.getSynSchID(db);
			Taxon juniorSynonym = null;
			if (taxon != null) {
				int nOcc;
				// Counts stored sample occurrences of the edited taxon under a wait cursor, which
				// the finally block resets. A failure aborts the save.
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					nOcc = taxon.checkOcc(false);
				} catch (SQLException ex) {
					SbugsExceptionHandler.showStackError("Error checking occurrences of existing taxon", ex, this);
					return;
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
				// Only a taxon with occurrences needs this confirmation. A count of 1 gives "There
				// is 1 sample occurrence", and 3 gives "There are 3 sample occurrences (maybe from
				// different wells)".
				if (nOcc != 0) {
					String confirmMessage = "There " + (nOcc > 1 ? "are " + nOcc + " sample occurrences (maybe from different wells)"
							: "is " + nOcc + " sample occurrence") + " of this taxon. Are you sure you want to update it?";
					// When the name itself changed, the user may also keep the old name as a
					// junior synonym. The second button, the default, copies the old taxon and its
					// old genus before they are overwritten, to be stored after the update. The
					// third button, or closing the dialog, cancels.
					if (!taxon.getTaxonCopy().equivalent(t)) {
						String synSchName;
						try {
							synSchName = db.getSynSch(synSchID).getName();
						} catch (SQLException e) {
							SbugsExceptionHandler.showStackError("Error getting synonym scheme name", e, this);
							return;
						}
						confirmMessage += "\nYou can also create a new junior synonym for: " + originalName + " in scheme: " + synSchName;
						String[] buttons = {"Yes (no synonym)", "Yes (create synonym)", "No"};
						int opt = JOptionPane.showOptionDialog(this, confirmMessage, "Update taxon", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
						switch (opt) {
						case 0: break;
						case 1:
							juniorSynonym = taxon.getTaxonCopy();
							juniorSynonym.setGenus(taxon.getGenus().getGenusCopy());
							break;
						default: return;
						}
					} else {
						// The name is unchanged here, so only author or code differ, and a plain
						// Yes/No is enough.
						int opt = JOptionPane.showConfirmDialog(this, confirmMessage, "Update Taxon", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (opt != JOptionPane.YES_OPTION) {
							return;
						}
					}
				}
			}
			
			// The saved taxon will point at an existing equal genus in the same category if one
			// was found. Otherwise it points at a copy of the edited taxon's current genus.
			Genus targetGenus = existingMatchingGenus;
			try {
				if (targetGenus == null) {
					// taxon is null for new
					if (taxon == null) {
						targetGenus = db.getGenusService().addGenus(t.getGenus());
					} else {
						targetGenus = taxon.getGenus().getGenusCopy();
					}
				}
				// If that genus differs from the form's genus, it must be changed or replaced. A
				// genus shared by more than one taxon goes through DialogGenusUpdate, whose
				// updateAll choice selects between updating it in place and adding a separate
				// genus. With one or no taxa it is updated in place. After an update the genus is
				// reread by ID, so t points at the stored version.
				if (!targetGenus.equivalent(t.getGenus(), false)) {
					int nSpeciesOfGenus = db.getTaxonService().getTaxonCountForGenus(targetGenus.getGenID());
					boolean update = true;
					if (nSpeciesOfGenus > 1) {
						DialogGenusUpdate dialog = new DialogGenusUpdate(this, true, targetGenus, nSpeciesOfGenus, !targetGenus.equivalent(t.getGenus(), true));
						dialog.setLocationRelativeTo(this);
						dialog.setVisible(true);
						if (!dialog.isOK()) {
							return;
						}
						update = dialog.updateAll;
					}				
					if (update) {
						db.getGenusService().updateGenus(targetGenus.getGenID(), t.getGenus());
						targetGenus = db.getGenusService().findGenus(targetGenus.getGenID()).get();
					} else {
						targetGenus = db.getGenusService().addGenus(t.getGenus());
					}
				}
			} catch (RuntimeException ex) {
				// Any runtime failure while storing the genus stops the save before the taxon
				// itself is written.
				SbugsExceptionHandler.showStackError("Error storing genus", ex);
				return;
			}
			
			// t now points at a stored genus; the assert checks for a positive genus ID, but only
			// when assertions are enabled.
			t.setGenus(targetGenus); 
			assert t.getGenus().getGenID() > 0;
			
			if (taxon != null) {
				try {
					// Writes t over the edited record by its species ID. The confirmation dialog
					// appears only when the static showUpdated flag is set. A failure here stops
					// before synonyms, event names and lastCatSelection are touched.
					db.getTaxonService().updateTaxon(taxon.getSpecID(), t);
					if (DialogTaxonAdded.showUpdated) {
						DialogTaxonAdded dialog = new DialogTaxonAdded(this, true, taxon.getSpecID(), true);
						dialog.setLocationRelativeTo(this);
						dialog.setVisible(true);
					}
				} catch (RuntimeException ex) {
					SbugsExceptionHandler.showStackError("Error updating taxon", ex, this);
					return;
				}
				
				// The junior synonym's genus is reused when a LOOKUP finds one, taking the first
				// match in any category, and added otherwise. The synonym taxon is then added and
				// linked to the updated taxon in the chosen scheme. A failure is reported but does
				// not stop the steps below.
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
					DialogTaxonAdded dialog = new DialogTaxonAdded(this, true, taxon.getSpecID(), false);
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
				}
			}

			// Runs only for an edit whose displayed name changed. An event dictionary entry found
			// under the old name is renamed, after a Yes, only when it belongs to this taxon's
			// species ID, and the rename is committed at once. Any failure is reported and the
			// save still completes.
			if (!originalName.isEmpty() && !originalName.equals(t.toString(false, false))) {
				// name has been updated
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Only a positive ID leads to the event being loaded; otherwise event stays
					// null and no question is asked.
					int id = SBEvent.getSBEventSQL(db, originalName);
					SBEvent event = null;
					if (id > 0) {
						event = db.getSBEvent(id);
					}
				
					if (event != null
							&& event.getSpecID() == taxon.getSpecID()
							&& JOptionPane.showConfirmDialog(this,
									"Do you want to update the Event Dictionary name associated with this taxon as well? (recommended)",
									"Update taxon", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						db.updateSBEventName(event, t.toString(false, false));
						db.commit();
					}
				} catch (SQLException | SBException | SBPermissionException ex) {
					SbugsExceptionHandler.showStackError("Error updating event names", ex);
				}
				finally {
					setCursor(Cursor.getDefaultCursor());
				}
			}

			// Recorded only after a completed edit; doTaxonAdd records it for adds.
			lastCatSelection = category.getMnemonic();
			
			dispose();
			return;
		}

		if (refsAndNotes != null) {
			// Add mode: values kept from a domain taxon go onto t before the add process runs.
			t.setReference(refsAndNotes.reference);
			t.setNotes(refsAndNotes.notes);
			t.setUrl(refsAndNotes.url);
		}
		doTaxonAdd(t);
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Runs a TaxonAdd process step by step. After each go, a pending message is asked as a Yes/No
	 * question. Yes answers the process and the loop continues while it reports ready; any other
	 * answer leaves the dialog open with nothing more done. On SUCCESS the added taxon is reloaded
	 * into taxon, its category remembered and the dialog closed. On FAIL the result message is
	 * shown and the dialog stays open.
	 */
	private void doTaxonAdd(Taxon toAdd) {
		TaxonAdd process = new TaxonAdd(db.getTaxonService(), db.getGenusService(), toAdd);
		while (process.isReady()) {
			process.go();
			if (process.getCurrentMessage() != null) {
				int opt = JOptionPane.showConfirmDialog(this, process.getCurrentMessage().message, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (opt == JOptionPane.YES_OPTION) {
					process.setResponse(ProcessMessage.Response.YES);
				} else {
					return;
				}
			}
		}
		switch (process.getResult().result()) {
		case SUCCESS:
		{
			// The confirmation is shown only when the static showAdded flag is set.
			if (DialogTaxonAdded.showAdded) {
				DialogTaxonAdded dialog = new DialogTaxonAdded(this, true, process.getSpecID(), false);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
			try {
				taxon = db.getTaxon(process.getSpecID());
			} catch (SQLException e) {
				// A reload failure after the process reported SUCCESS is rethrown unchecked on the
				// event thread, so the dialog is not disposed.
				throw new RuntimeException(e);
			}
			lastCatSelection = taxon.getCatMnem();
			dispose();
			break;
		}
		case FAIL:
		{
			JOptionPane.showMessageDialog(this, process.getResult().resultMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		}

	}
	
	private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the dialog's help page through HelpUtils.
		HelpUtils.openHelp("dialogtaxon.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jButtonUseLastCatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUseLastCatActionPerformed
		// Does nothing until some dialog instance has saved a taxon, since lastCatSelection starts
		// as null.
		if (lastCatSelection != null) {
			categoryComboBox.setSelectedCategory(lastCatSelection);
		}
	}//GEN-LAST:event_jButtonUseLastCatActionPerformed

	private void jRadioButtonMicroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMicroActionPerformed
		setDiscipline(Discipline.MICRO);
	}//GEN-LAST:event_jRadioButtonMicroActionPerformed

	private void jRadioButtonNannoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNannoActionPerformed
		setDiscipline(Discipline.NANNO);
	}//GEN-LAST:event_jRadioButtonNannoActionPerformed

	private void jRadioButtonPalyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPalyActionPerformed
		setDiscipline(Discipline.PALY);
	}//GEN-LAST:event_jRadioButtonPalyActionPerformed

	private void jRadioButtonMacroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMacroActionPerformed
		setDiscipline(Discipline.MACRO);
	}//GEN-LAST:event_jRadioButtonMacroActionPerformed
	
	/**
	 * Refills the category combo with the categories of the given discipline and selects its first
	 * entry, then makes the matching radio button selected. A fill failure is shown, and the
	 * method carries on.
	 */
	private void setDiscipline(Discipline discID) {
		categoryComboBox.removeAllItems();
		try {
			categoryComboBox.fill(discID);
		} catch (RuntimeException e) {
			SbugsExceptionHandler.showStackError(e);
		}
		categoryComboBox.setSelectedIndex(0);
		// When called from init, no radio button has been clicked, so the group may have no
		// selection or a different one. setSelected then marks the right button; it does not fire
		// an ActionEvent, so setDiscipline is not called again.
		ButtonModel bm = buttonGroupDiscipline.getSelection();
		if (bm != null) {
			if (bm == getButtonModel(discID)) {
				return;
			}
		}
		// make sure the correct button is clicked
		switch (discID) {
		case MICRO: jRadioButtonMicro.setSelected(true); break;
		case NANNO: jRadioButtonNanno.setSelected(true); break;
		case PALY: jRadioButtonPaly.setSelected(true); break;
		case MACRO: jRadioButtonMacro.setSelected(true); break;
		}
	}
	
	/**
	 * Maps a discipline to its radio button's model. Any other constant gives null, which cannot
	 * equal the non-null selection it is compared with.
	 */
	private ButtonModel getButtonModel(Discipline discID) {
		switch (discID) {
		case MICRO: return jRadioButtonMicro.getModel(); 
		case NANNO: return jRadioButtonNanno.getModel(); 
		case PALY: return jRadioButtonPaly.getModel();
		case MACRO: return jRadioButtonMacro.getModel();
		}
		return null;
	}
	
	/**
	 * Opens DialogMergeTaxa with the edited taxon and the given target, reloaded from the database
	 * as a model3.Taxon. The target is passed in the list and again as a separate argument. This
	 * applies only while editing a taxon other than target, and the OK handler closes this dialog
	 * right after it returns.
	 */
	private void merge(Taxon target) {
		if (taxon != null && taxon.getSpecID() != target.getSpecID()) {
			try {
				model3.Taxon modelTarget = db.getTaxon(target.getSpecID());
				LinkedList<model3.Taxon> list = new LinkedList<model3.Taxon>();
				list.add(taxon);
				list.add(modelTarget);
				DialogMergeTaxa dialog = new DialogMergeTaxa(this, true, db, list, modelTarget, chartManager);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			} catch (SQLException sql) {
				SbugsExceptionHandler.showStackError("Error merging taxa", sql, this);
			}
			return;
		}
		// Reached only when not editing or when the target is the edited taxon itself. It fails
		// only when assertions are enabled.
		assert false;
	}
}
