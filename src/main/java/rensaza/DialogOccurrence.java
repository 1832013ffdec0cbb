/*
 * Shows a dialog for adding a taxon occurrence to a sample analysis detail, or editing an existing
 * one. It covers situation, identification confidence, sub-type, split or single counts, a
 * semi-quantitative abundance, free-text notes and an attached image set. The constructor builds
 * the widgets, then init loads the analyst's abundance scheme and the species types, and for an
 * existing occurrence copies its stored values into the widgets through initFss. OK reads the
 * widgets back and inserts or updates the occurrence through the Smpdtl. It may also spread a
 * reworked or caved change to other samples of the well through the check and do method pairs,
 * then commits, or rolls back on failure. Cancel and closing the window delete an image set that
 * the occurrence does not already link.
 */
package rensaza;

import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.undo.UndoableEditSupport;

import rensaza.image.DialogImageSet;
import rensaza.image.TableModelImageSet;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.DontAskMeAgainFactory;

import model3.AnalystHeader;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * TaxonOcc edit dialog
 */
public class DialogOccurrence extends SBDialog {

	/**
	 * Maximum lengths handed to SB.lenField by the key handlers of the preservation, colour and
	 * comments fields; the dialog beeps when that call reports true.
	 */
	private static final int LENPRESERVATION = 20;
	private static final int LENCOLOUR = 20;
	private static final int LENCOMMENT = 255;
	/**
	 * Upper bound of all three count spinners, whose lower bound is 0, so the sum of the three
	 * counts read in OK stays at most 2999997 and cannot overflow an int.
	 */
	private static final int spinnerLimit = 999999;

	private final SBdb db;
	/**
	 * The occurrence being edited, or null when the dialog adds a new one; nearly every method
	 * branches on this, and taxon reassignment can swap it for another occurrence of the same
	 * detail.
	 */
	private TaxonOcc fss = null;
	private final Smpdtl smpdtl;
	private final Well well;
	/**
	 * Taxon shown in the name field and used for a new occurrence; replaced by the stored
	 * occurrence's taxon in initFss and by the target of a reassignment.
	 */
	private Taxon taxon;
	/**
	 * Abundance scheme of the analyst header, left null when the header has no scheme ID above
	 * zero or the lookup finds nothing; the abundance combo then holds only its blank entry.
	 */
	private AbundanceScheme abn = null;

	/**
	 * Holds the image set currently shown in the table; its image set ID is what OK stores on the
	 * occurrence and what Cancel may delete.
	 */
	private final TableModelImageSet imageTableModel;
	/**
	 * Backs the sub-type combo; filled from the species type service by initSpecTypeModel and read
	 * in OK as a SpeciesType.
	 */
	private final DefaultComboBoxModel specTypeModel = new DefaultComboBoxModel();

	/**
	 * Receives the add edit returned by insertOccurrence, so listeners added to this support
	 * object can undo the insertion; updates of existing occurrences are not posted here.
	 */
	final UndoableEditSupport undoSupport = new UndoableEditSupport();

	/**
	 * Set only when the image set dialog returns OK; OK uses it to decide whether to offer the new
	 * images as the taxon's type reference.
	 */
	private boolean imageSetChanged = false;

	/**
	 * Synonym scheme ID, passed unchanged to the taxon reassignment dialog.
	 */
	private final int synSchID;
	private javax.swing.ButtonGroup buttonGroupIdentification;
	private javax.swing.ButtonGroup buttonGroupSituation;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonEditImageSet;
	private javax.swing.JButton jButtonEditTaxon;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JCheckBox jCheckBoxMarker;
	private javax.swing.JCheckBox jCheckBoxPresentOutsideCount;
	private javax.swing.JComboBox jComboBoxAbundance;
	private javax.swing.JComboBox jComboBoxSpecType;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabelCoarse;
	private javax.swing.JLabel jLabelFine;
	private javax.swing.JLabel jLabelMedium;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel10;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JRadioButton jRadioButtonCaved;
	private javax.swing.JRadioButton jRadioButtonContamination;
	private javax.swing.JRadioButton jRadioButtonInSitu;
	private javax.swing.JRadioButton jRadioButtonPositive;
	private javax.swing.JRadioButton jRadioButtonQuestionable;
	private javax.swing.JRadioButton jRadioButtonReworked;
	private javax.swing.JRadioButton jRadioButtonTransported;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSpinner jSpinnerCoarse;
	private javax.swing.JSpinner jSpinnerFine;
	private javax.swing.JSpinner jSpinnerMedium;
	private javax.swing.JTable jTableImageSet;
	private javax.swing.JTextField jTextFieldColour;
	private javax.swing.JTextField jTextFieldComments;
	private javax.swing.JTextField jTextFieldPreservation;
	private javax.swing.JTextField jTextFieldTaxonName;

	/**
	 * Stores the context objects, then builds the widgets and fills them; situation, questionable
	 * and isMarker seed a new occurrence and are ignored when fss is non-null, because initFss
	 * overwrites those widgets from the stored record.
	 */
	public DialogOccurrence(Frame parent, boolean modal, SBdb db, int synSchID, Well well, Smpdtl smpdtl,
	                        TaxonOcc fss, Taxon taxon, Situation situation, boolean questionable,
	                        boolean isMarker, boolean showSplits) throws SQLException, SBException {
		super(parent, modal);
		this.db = db;
		this.taxon = taxon;
		this.fss = fss;
		this.well = well;
		this.smpdtl = smpdtl;
		this.synSchID = synSchID;
		// Must be created before initComponents, which installs this model on the image table.
		imageTableModel = new TableModelImageSet(db.getImageRecordService(), db.getImageLoader());
		initComponents();
		// Runs after initComponents because it writes into widgets that method creates.
		init(situation, questionable, isMarker, showSplits);
	}

	/**
	 * Loads reference data into the widgets, then either copies an existing occurrence into them
	 * or applies the defaults for a new one, and finally hides the split counts, loads the image
	 * set and sets OK according to write permission.
	 */
	private void init(Situation situation, boolean questionable, boolean isMarker, boolean showSplits)
			throws SQLException, SBException {
		// The analyst header of this detail decides which abundance scheme, if any, fills the
		// semi-quantitative combo.
		AnalystHeader analystHeader = well.getAnalystHeader(smpdtl.getAnalyID(), true);
		// A scheme ID of zero or below means no scheme, so abn stays null and only the blank entry
		// is added.
		if (analystHeader.getAbnSchID() > 0) {
			abn = db.getAbundanceSchemeService().findAbundanceScheme(analystHeader.getAbnSchID()).orElse(null);
		}
		// Index 0 is a blank entry meaning no semi-quantitative abundance; OK treats any index
		// above 0 as a scheme entry, and those exist only when abn was loaded.
		jComboBoxAbundance.addItem("");
		if (abn != null) {
			for (AbundanceScheme.AbundanceSchemeEntry entry : abn.getEntries()) {
				jComboBoxAbundance.addItem(entry.entryName());
			}
		}
		jComboBoxAbundance.setSelectedIndex(0);
		// Coarse and fine start at 0 and medium at 1, so a new occurrence defaults to a count of
		// one; for example, with splits hidden, pressing OK at once stores coarse 0, medium 1,
		// fine 0.
		SpinnerModel modelCoarse = new SpinnerNumberModel(0, 0, spinnerLimit, 1);
		SpinnerModel modelMedium = new SpinnerNumberModel(1, 0, spinnerLimit, 1);
		SpinnerModel modelFine = new SpinnerNumberModel(0, 0, spinnerLimit, 1);
		jSpinnerCoarse.setModel(modelCoarse);
		jSpinnerMedium.setModel(modelMedium);
		jSpinnerFine.setModel(modelFine);
		// Has to run before initFss, which selects the stored sub-type in this combo model.
		initSpecTypeModel();

		// initFss may turn the split display on when the stored record has coarse or fine counts
		// above zero, so its result replaces the caller's showSplits.
		if (fss != null) {
			showSplits = initFss(showSplits);
		} else {
			// New occurrence: the caller's situation, confidence and marker flags become the
			// starting selection.
			jRadioButtonQuestionable.setSelected(questionable);
			setSituationRadioButton(situation);
			jCheckBoxMarker.setSelected(isMarker);
			setTitle("Occurrence: Add - " + getWindowCaption());
		}

		// Set after initFss because that call can replace taxon with the stored occurrence's
		// taxon.
		jTextFieldTaxonName.setText(taxon.toString());

		// Without splits only the medium spinner stays visible and is relabelled as a single
		// count, while coarse and fine keep their values, 0 for a new occurrence.
		if (!showSplits) {
			jSpinnerCoarse.setVisible(false);
			jSpinnerFine.setVisible(false);
			jLabelMedium.setText("Count:");
			jLabelCoarse.setVisible(false);
			jLabelFine.setVisible(false);
		}
		// Only an occurrence with an image set ID above zero starts with images in the table;
		// otherwise the table stays empty until the image dialog returns one.
		imageTableModel.setupTable(jTableImageSet);
		if (fss != null && fss.getImageSetID() > 0) {
			imageTableModel.setImageSet(new ImageSet(fss.getImageSetID()));
		}
		pack();
		// On a well the user cannot write, OK is disabled, its tooltip gives the denial reason,
		// and Enter triggers Cancel instead of OK.
		if (!well.canWrite(db, null)) {
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
	}

	/**
	 * The situation radio buttons share one ButtonGroup, so selecting one clears the others; a
	 * value not listed in the switch leaves the current selection, which on a fresh dialog is
	 * In-situ.
	 */
	private void setSituationRadioButton(Situation situation) {
		switch (situation) {
			case RW:
				jRadioButtonReworked.setSelected(true);
				break;
			case INSITU:
				jRadioButtonInSitu.setSelected(true);
				break;
			case TR:
				jRadioButtonTransported.setSelected(true);
				break;
			case CV:
				jRadioButtonCaved.setSelected(true);
				break;
			case CN:
				jRadioButtonContamination.setSelected(true);
				break;
		}
	}

	/**
	 * Maps the selected situation button back to a Situation; when none of the four non-default
	 * buttons is selected the result is INSITU.
	 */
	private Situation getSituationRadioButton() {
		if (jRadioButtonReworked.isSelected()) {
			return Situation.RW;
		} else if (jRadioButtonCaved.isSelected()) {
			return Situation.CV;
		} else if (jRadioButtonTransported.isSelected()) {
			return Situation.TR;
		} else if (jRadioButtonContamination.isSelected()) {
			return Situation.CN;
		} else {
			return Situation.INSITU;
		}
	}


	/**
	 * Copies the stored occurrence into the widgets and returns showSplits, forced to true when
	 * the record holds coarse or fine counts so those values are not hidden; the title is switched
	 * to Edit here.
	 */
	private boolean initFss(boolean showSplits) throws SQLException, SBException {
		taxon = fss.getTaxon();
		jTextFieldPreservation.setText(fss.getPreservation());
		jTextFieldColour.setText(fss.getColour());
		jTextFieldComments.setText(fss.getComment());
		// For example, a record with coarse 2, medium 5, fine 0 turns the split display on even if
		// the caller asked for a single count.
		if (fss.getCoarse() > 0 || fss.getFine() > 0) {
			showSplits = true;
		}
		jSpinnerCoarse.getModel().setValue(fss.getCoarse());
		jSpinnerMedium.getModel().setValue(fss.getMedium());
		jSpinnerFine.getModel().setValue(fss.getFine());
		// Only an identification type of '?' selects Questionable; any other value leaves the
		// confidence buttons as they are, which on a fresh dialog is Positive.
		if (fss.getIdentType() == '?') {
			jRadioButtonQuestionable.setSelected(true);
		}
		setSituationRadioButton(fss.getSituation());
		jCheckBoxMarker.setSelected(fss.isMarker());
		// A stored semi-quantitative code selects the matching scheme entry by name; the lookup is
		// skipped when no scheme was loaded.
		if (fss.getSubAbund() != null && fss.getSubAbund().length() > 0) {
			if (abn != null) {
				int index = abn.getIndex(fss.getSubAbund());
				jComboBoxAbundance.setSelectedItem(abn.getEntry(index).entryName());
			}
		} else if (fss.getTotalCount() == 0) {
			// A record with no semi-quantitative code and a total count of 0 is shown as present
			// outside the sample count.
			jCheckBoxPresentOutsideCount.setSelected(true);
		}
		setTitle("Occurrence: Edit - " + getWindowCaption());
		// The combo model holds the objects returned by the species type service, so the stored
		// sub-type is selected by looking it up through the same service.
		jComboBoxSpecType.setSelectedItem(db.getSpeciesTypeService().getSpeciesType(fss.getSpecType()).get());
		return showSplits;
	}

	/**
	 * For window title : taxon (sample analyst)
	 */
	private String getWindowCaption() throws SQLException, SBException {
		// Builds the title suffix as taxon, then sample and analyst abbreviation in brackets,
		// adding the analysis number only above 1; for example taxon X, sample S, analyst AB and
		// number 2 give "X (S AB/2)", while number 1 gives "X (S AB)".
		return taxon.toString() + " ("
				+ smpdtl.getSample().toString()
				+ " " + smpdtl.getAnalystAbr() + (smpdtl.getAnalyNo() > 1 ? "/" + smpdtl.getAnalyNo() : "") + ")";
	}

	/**
	 * Reloads every species type into the sub-type model, clearing earlier contents first so
	 * repeated calls do not duplicate entries.
	 */
	private void initSpecTypeModel() throws SQLException {
		specTypeModel.removeAllElements();
		specTypeModel.addAll(db.getSpeciesTypeService().getAllSpeciesTypes());
		jComboBoxSpecType.repaint();
	}

	/**
	 * Creates every widget, wires each event to its handler method and lays out the panels with
	 * GroupLayout; it must run before init, which fills these widgets.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		buttonGroupIdentification = new javax.swing.ButtonGroup();
		buttonGroupSituation = new javax.swing.ButtonGroup();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();
		jPanel10 = new javax.swing.JPanel();
		jRadioButtonReworked = new javax.swing.JRadioButton();
		jRadioButtonInSitu = new javax.swing.JRadioButton();
		jCheckBoxMarker = new javax.swing.JCheckBox();
		jRadioButtonTransported = new javax.swing.JRadioButton();
		jRadioButtonCaved = new javax.swing.JRadioButton();
		jRadioButtonContamination = new javax.swing.JRadioButton();
		jLabel1 = new javax.swing.JLabel();
		jTextFieldTaxonName = new javax.swing.JTextField();
		jPanel1 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jTextFieldPreservation = new javax.swing.JTextField();
		jLabel3 = new javax.swing.JLabel();
		jTextFieldColour = new javax.swing.JTextField();
		jLabel4 = new javax.swing.JLabel();
		jTextFieldComments = new javax.swing.JTextField();
		jPanel2 = new javax.swing.JPanel();
		jLabelCoarse = new javax.swing.JLabel();
		jLabelMedium = new javax.swing.JLabel();
		jLabelFine = new javax.swing.JLabel();
		jSpinnerCoarse = new javax.swing.JSpinner();
		jSpinnerMedium = new javax.swing.JSpinner();
		jSpinnerFine = new javax.swing.JSpinner();
		jLabel8 = new javax.swing.JLabel();
		jComboBoxAbundance = new javax.swing.JComboBox();
		jCheckBoxPresentOutsideCount = new javax.swing.JCheckBox();
		jPanel3 = new javax.swing.JPanel();
		jRadioButtonPositive = new javax.swing.JRadioButton();
		jRadioButtonQuestionable = new javax.swing.JRadioButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableImageSet = new javax.swing.JTable();
		jButtonEditImageSet = new javax.swing.JButton();
		jLabel5 = new javax.swing.JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		jButtonHelp = new javax.swing.JButton();
		jComboBoxSpecType = new javax.swing.JComboBox();
		jLabel6 = new javax.swing.JLabel();
		jButtonEditTaxon = new javax.swing.JButton();

		// Closing through the window frame disposes the dialog, but the listener below first
		// routes the close through the Cancel handler so an unsaved image set is cleaned up.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(525, 500));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jPanel10.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Situation", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
		jPanel10.setMinimumSize(new java.awt.Dimension(480, 600));

		buttonGroupSituation.add(jRadioButtonReworked);
		jRadioButtonReworked.setText("Reworked");
		jRadioButtonReworked.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonReworked.setMargin(new java.awt.Insets(0, 0, 0, 0));

		buttonGroupSituation.add(jRadioButtonInSitu);
		// In-situ is the default situation until init or initFss selects another button.
		jRadioButtonInSitu.setSelected(true);
		jRadioButtonInSitu.setText("In-situ");
		jRadioButtonInSitu.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonInSitu.setMargin(new java.awt.Insets(0, 0, 0, 0));

		jCheckBoxMarker.setText("Marker");
		jCheckBoxMarker.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxMarker.setMargin(new java.awt.Insets(0, 0, 0, 0));

		buttonGroupSituation.add(jRadioButtonTransported);
		jRadioButtonTransported.setText("Transported");
		jRadioButtonTransported.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonTransported.setMargin(new java.awt.Insets(0, 0, 0, 0));

		buttonGroupSituation.add(jRadioButtonCaved);
		jRadioButtonCaved.setText("Caved");
		jRadioButtonCaved.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonCaved.setMargin(new java.awt.Insets(0, 0, 0, 0));

		buttonGroupSituation.add(jRadioButtonContamination);
		jRadioButtonContamination.setText("Contamination");
		jRadioButtonContamination.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonContamination.setMargin(new java.awt.Insets(0, 0, 0, 0));

		org.jdesktop.layout.GroupLayout jPanel10Layout = new org.jdesktop.layout.GroupLayout(jPanel10);
		jPanel10.setLayout(jPanel10Layout);
		jPanel10Layout.setHorizontalGroup(
			jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel10Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jRadioButtonInSitu)
					.add(jRadioButtonTransported)
					.add(jRadioButtonCaved)
					.add(jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
						.add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxMarker, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(org.jdesktop.layout.GroupLayout.LEADING, jRadioButtonReworked, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.add(jRadioButtonContamination))
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel10Layout.setVerticalGroup(
			jPanel10Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel10Layout.createSequentialGroup()
				.add(jRadioButtonInSitu)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonTransported, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonReworked, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonCaved)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonContamination)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jCheckBoxMarker)
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jLabel1.setText("Taxon:");

		jTextFieldTaxonName.setEditable(false);
		// Placeholder text only; init always overwrites it with the taxon name.
		jTextFieldTaxonName.setText("jTextField2");

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Comments", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

		jLabel2.setText("Preservation:");

		// Each of the three note fields checks its length limit on every typed key through its
		// handler method.
		jTextFieldPreservation.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldPreservationKeyTyped(evt);
			}
		});

		jLabel3.setText("Colour:");

		jTextFieldColour.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldColourKeyTyped(evt);
			}
		});

		jLabel4.setText("Comments:");

		jTextFieldComments.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldCommentsKeyTyped(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(jLabel2)
					.add(jLabel4)
					.add(jLabel3))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jTextFieldPreservation)
					.add(jTextFieldComments)
					.add(jTextFieldColour))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel4)
					.add(jTextFieldComments, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel2)
					.add(jTextFieldPreservation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel3)
					.add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Abundance", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

		jLabelCoarse.setText("Coarse:");

		jLabelMedium.setText("Medium:");

		jLabelFine.setText("Fine:");

		jLabel8.setText("Semi-quantitative:");

		jComboBoxAbundance.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jCheckBoxPresentOutsideCount.setText("Present but outside sample count");
		// Fires only on user clicks; initFss setting the checkbox programmatically does not run
		// this handler.
		jCheckBoxPresentOutsideCount.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxPresentOutsideCountActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel2Layout.createSequentialGroup()
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jPanel2Layout.createSequentialGroup()
						.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(jLabelMedium)
							.add(jLabelCoarse)
							.add(jLabelFine))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
							.add(jSpinnerFine)
							.add(jSpinnerMedium)
							.add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 79, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(jComboBoxAbundance, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(jLabel8)))
					.add(jPanel2Layout.createSequentialGroup()
						.add(jCheckBoxPresentOutsideCount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 265, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel2Layout.createSequentialGroup()
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabelCoarse)
					.add(jSpinnerCoarse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel8))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabelMedium)
					.add(jSpinnerMedium, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jComboBoxAbundance, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabelFine)
					.add(jSpinnerFine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 33, Short.MAX_VALUE)
				.add(jCheckBoxPresentOutsideCount)
				.addContainerGap())
		);

		jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Identification", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

		buttonGroupIdentification.add(jRadioButtonPositive);
		// Positive is the default confidence; getQuestionable comparisons in OK read only the
		// Questionable button.
		jRadioButtonPositive.setSelected(true);
		jRadioButtonPositive.setText("Positive");
		jRadioButtonPositive.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonPositive.setMargin(new java.awt.Insets(0, 0, 0, 0));

		buttonGroupIdentification.add(jRadioButtonQuestionable);
		jRadioButtonQuestionable.setText("Questionable");
		jRadioButtonQuestionable.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonQuestionable.setMargin(new java.awt.Insets(0, 0, 0, 0));

		org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jRadioButtonPositive)
					.add(jRadioButtonQuestionable))
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel3Layout.createSequentialGroup()
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jRadioButtonPositive)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jRadioButtonQuestionable))
		);

		// The table shows whatever image set imageTableModel currently holds.
		jTableImageSet.setModel(imageTableModel);
		jScrollPane1.setViewportView(jTableImageSet);

		jButtonEditImageSet.setText("...");
		jButtonEditImageSet.setToolTipText("Edit images");
		jButtonEditImageSet.putClientProperty("JComponent.sizeVariant", "small");
		jButtonEditImageSet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditImageSetActionPerformed(evt);
			}
		});

		jLabel5.setForeground(new java.awt.Color(51, 102, 204));
		jLabel5.setText("Images:");

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		// The sub-type combo shares specTypeModel, so initSpecTypeModel refills it without
		// touching the combo.
		jComboBoxSpecType.setModel(specTypeModel);
		jComboBoxSpecType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel6.setText("Sub-type:");

		jButtonEditTaxon.setText("Reassign...");
		jButtonEditTaxon.setToolTipText("Reassign the occurrences of this taxon to a different taxon");
		jButtonEditTaxon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditTaxonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1)
					.add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, jSeparator1)
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
						.add(jLabel1)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jTextFieldTaxonName)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonEditTaxon))
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
						.add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
							.add(jLabel6)
							.add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(jComboBoxSpecType, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
						.add(jLabel5)
						.add(0, 0, Short.MAX_VALUE))
					.add(layout.createSequentialGroup()
						.add(0, 0, Short.MAX_VALUE)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(layout.createSequentialGroup()
								.add(jButtonOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 47, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonHelp)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(jButtonEditImageSet, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 33, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
				.addContainerGap())
		);

		// Gives OK, Help and Cancel the same width.
		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel1)
					.add(jTextFieldTaxonName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jButtonEditTaxon))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jPanel10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
						.add(layout.createSequentialGroup()
							.add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(jLabel6)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jComboBoxSpecType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jLabel5)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jButtonEditImageSet)
				.add(8, 8, 8)
				.add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonHelp)
					.add(jButtonOK))
				.addContainerGap())
		);

		pack();
	}

	/**
	 * SB.lenField gets the field, its limit and the key event; when it reports true the key is
	 * signalled with a beep.
	 */
	private void jTextFieldCommentsKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldCommentsKeyTyped
		if (SB.lenField(jTextFieldComments, LENCOMMENT, evt)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldCommentsKeyTyped

	/**
	 * Same check as the comments field, with the preservation limit.
	 */
	private void jTextFieldPreservationKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldPreservationKeyTyped
		if (SB.lenField(jTextFieldPreservation, LENPRESERVATION, evt)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldPreservationKeyTyped

	/**
	 * Same check as the comments field, with the colour limit.
	 */
	private void jTextFieldColourKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldColourKeyTyped
		if (SB.lenField(jTextFieldColour, LENCOLOUR, evt)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldColourKeyTyped

	/**
	 * Deletes the table's image set when it is not linked from a saved record, then disposes; a
	 * RuntimeException from the delete is shown and the dialog stays open.
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed

		try {
			// The set counts as unlinked when adding a new occurrence or when the edited one had
			// no image set ID; in both cases only this dialog's image editing could have produced
			// it.
			if (imageTableModel.getImageSet() != null && (fss == null || fss.getImageSetID() == 0)) {
				System.out.println("Deleting unlinked image set: ID " + imageTableModel.getImageSet().getImageSetID());
				db.getImageRecordService().deleteImageRecords(imageTableModel.getImageSet().getImageSetID());
			}
			dispose();
		} catch (RuntimeException ex) {
			SbugsExceptionHandler.showStackError(ex, this);
		}
	}//GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Returns false when saving the edited occurrence would give it the same taxon, sub-type,
	 * situation and confidence as another occurrence of the same detail; a new occurrence and an
	 * edit that changes none of those three selections pass without a scan.
	 */
	boolean checkSituConfChange(int newSpecType) {
		if (fss != null) {
			// The scan runs only if confidence, situation or sub-type differs from the stored
			// record, since otherwise the combination is unchanged.
			if (fss.getQuestionable() != jRadioButtonQuestionable.isSelected()
					|| fss.getSituation() != getSituationRadioButton()
					|| fss.getSpecType() != newSpecType) {
				for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
					// Compares by the stored occurrence's taxon ID and skips the occurrence itself
					// by identity; for example, changing an in-situ positive entry of sub-type 1
					// to Reworked fails when the detail already has a reworked positive entry of
					// that taxon and sub-type 1.
					if (occ != fss
							&& occ.getTaxon().getSpecID() == fss.getTaxon().getSpecID()
							&& occ.getSpecType() == newSpecType
							&& occ.getSituation() == getSituationRadioButton()
							&& occ.getQuestionable() == jRadioButtonQuestionable.isSelected()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Asks whether a changed reworked flag should be copied to shallower samples, returning true
	 * only when the flag changed, some shallower occurrence of the taxon differs, and the user
	 * answers Yes.
	 */
	boolean checkRwUpdate() throws SQLException, SBException {
		if (fss == null) {
			return false;
		}
		// Compares the stored flag with the selected button, so this must run before the record is
		// saved; afterwards the two agree and no prompt appears.
		if (fss.getReworked() != jRadioButtonReworked.isSelected()) {
			boolean hasMultiSuites = false;
			boolean isDifferent = false;
			for (Sample sample : well.getSamples()) {
				// Stopping at the first sample as deep as or deeper than the current one relies on
				// getSamples listing samples in order of increasing depth; only shallower samples
				// are scanned.
				if (sample.getDepth() >= smpdtl.getSample().getDepth()) {
					break;
				}
				for (Smpdtl dtl : sample.getSmpdtls()) {
					for (TaxonOcc occ : dtl.getOccurUnsorted()) {
						// A differing occurrence in another analyst's detail also raises the
						// warning that the update reaches outside the current suite.
						if (occ.getSpecID() == fss.getSpecID() && occ.getReworked() != jRadioButtonReworked.isSelected()) {
							isDifferent = true;
							if (dtl.getAnalyID() != smpdtl.getAnalyID()) {
								hasMultiSuites = true;
							}
						}
					}
				}
			}
			if (isDifferent) {
				// The answer only decides whether doRwUpdate runs after the save; nothing is
				// changed here.
				int opt = JOptionPane.showConfirmDialog(this,
						"Do you want to set ALL higher occurrences to " + (jRadioButtonReworked.isSelected() ? "" : " NOT ") + " reworked?\n" + (hasMultiSuites ? "(Warning: this will affect analyses outside the current suite)" : "(Will affect current suite only)"),
						"Reworking",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				return opt == JOptionPane.YES_OPTION;
			}
		}
		return false;
	}

	/**
	 * Update all records higher in the well which have same taxon (per analysis).
	 */
	static int doRwUpdate(TaxonOcc fss,
	                      Well well,
	                      Smpdtl smpdtl,
	                      boolean isReworked,
	                      boolean includeCurrent,
	                      boolean currentOnly) throws SQLException, SBException, FileNotFoundException, IOException {
		// Makes the reworked state of this taxon in the current and shallower samples match
		// isReworked, one detail at a time, setting situation to RW or INSITU and copying every
		// other field unchanged; returns how many records were updated, and 0 when fss is null.
		if (fss == null) {
			return 0;
		}
		// When the current sample is excluded, the caller must already have saved the new flag on
		// fss; a stored value differing from isReworked throws instead of updating.
		if (!includeCurrent && fss.getReworked() != isReworked) {
			throw new SBException("Unexpected value of Rw flag in doRwUpdate.");
		}
		int nUpdated = 0;
		for (Sample sample : well.getSamples()) {
			// Example with samples at depths 100, 200 and 300 and the current one at 300: with
			// includeCurrent false, 100 and 200 are processed and the loop stops at 300; with it
			// true, 300 is also processed and the loop stops at the first deeper sample.
			if (sample.getDepth() > smpdtl.getSample().getDepth()
					|| (!includeCurrent && sample == smpdtl.getSample())) {
				break;
			}
			for (Smpdtl dtl : sample.getSmpdtls()) {
				// With currentOnly set, only smpdtl itself is processed, which the loop reaches
				// only when includeCurrent is true.
				if (currentOnly && dtl != smpdtl) {
					continue;
				}
				boolean hasSame = false;
				TaxonOcc diffOcc = null;
				// Records whether this detail already has an occurrence of the taxon in the target
				// state, and keeps the last one found in the other state.
				for (TaxonOcc occ : dtl.getOccurUnsorted()) {
					if (occ.getSpecID() == fss.getSpecID()) {
						if (occ.getReworked() != isReworked) {
							diffOcc = occ;
						} else {
							hasSame = true;
						}
					}
				}
				// A detail is updated only when it has no occurrence of the taxon in the target
				// state, and then only that one differing occurrence changes.
				if (diffOcc != null && !hasSame) {
					dtl.updateOcc(well.getWellID(),
							diffOcc,
							isReworked ? Situation.RW : Situation.INSITU,
							diffOcc.getQuestionable(),
							diffOcc.getSpecType(),
							diffOcc.isMarker(),
							diffOcc.getCoarse(),
							diffOcc.getMedium(),
							diffOcc.getFine(),
							diffOcc.getSubAbund(),
							diffOcc.getPreservation(),
							diffOcc.getColour(),
							diffOcc.getComment(),
							diffOcc.getImageSetID());
					nUpdated++;
				}
			}
		}
		return nUpdated;
	}

	/**
	 * Asks whether a changed caved flag should be copied to deeper cuttings samples, returning
	 * true only when the flag changed, some such occurrence of the taxon differs, and the user
	 * answers Yes.
	 */
	boolean checkCvUpdate() throws SQLException, SBException {
		if (fss == null) {
			return false;
		}
		if (fss.getCaved() != jRadioButtonCaved.isSelected()) {
			boolean hasMultiSuites = false;
			boolean isDifferent = false;
			for (Sample sample : well.getSamples()) {
				// Only samples whose type string is CU, compared without case, take part.
				if (!sample.getTypeString().equalsIgnoreCase("CU")) {
					continue;
				}
				// Uses continue rather than break, so samples at or above the current depth are
				// skipped without relying on their order.
				if (sample.getDepth() <= smpdtl.getSample().getDepth()) {
					continue;
				}
				for (Smpdtl dtl : sample.getSmpdtls()) {
					for (TaxonOcc occ : dtl.getOccurUnsorted()) {
						if (occ.getSpecID() == fss.getSpecID() && occ.getCaved() != jRadioButtonCaved.isSelected()) {
							isDifferent = true;
							if (dtl.getAnalyID() != smpdtl.getAnalyID()) {
								hasMultiSuites = true;
							}
						}
					}
				}
			}
			if (isDifferent) {
				// Like the reworking prompt, the answer only decides whether doCvUpdate runs after
				// the save.
				int opt = JOptionPane.showConfirmDialog(this,
						"Do you want to set ALL lower occurrences in Cuttings to " + (jRadioButtonCaved.isSelected() ? "" : " NOT ") + " caved?\n" + (hasMultiSuites ? "(Warning: this will affect analyses outside the current suite)" : "(Affects current suite only)"),
						"Caving",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				return opt == JOptionPane.YES_OPTION;
			}
		}
		return false;
	}

	/**
	 * Update all records in Cuttings which have same taxon and are below in the well (per analysis).
	 */
	static int doCvUpdate(TaxonOcc fss,
	                      Well well,
	                      Smpdtl smpdtl,
	                      boolean isCaved,
	                      boolean includeCurrent,
	                      boolean currentOnly) throws SQLException, SBException, FileNotFoundException, IOException {
		// Sets the situation of this taxon's occurrences in cuttings samples at or below the
		// current depth to CV, or back to INSITU, copying every other field; returns the number of
		// records updated, and 0 when fss is null.
		if (fss == null) {
			return 0;
		}
		// As in doRwUpdate, excluding the current sample requires fss to hold the new caved flag
		// already, else an exception is thrown.
		if (!includeCurrent && fss.getCaved() != isCaved) {
			throw new SBException("Unexpected value of Cv flag in doCvUpdate.");
		}
		int nUpdated = 0;
		for (Sample sample : well.getSamples()) {
			// Example with CU samples at 200, 300 and 400 and the current sample at 300: 200 is
			// skipped as shallower, 300 only with includeCurrent, and 400 is processed; non-CU
			// samples are skipped at any depth.
			if (!sample.getTypeString().equalsIgnoreCase("CU")
					|| sample.getDepth() < smpdtl.getSample().getDepth()
					|| (!includeCurrent && sample == smpdtl.getSample())) {
				continue;
			}
			for (Smpdtl dtl : sample.getSmpdtls()) {
				// Reset to false at the start of each pass; a pass that updates nothing ends the
				// loop for this detail.
				boolean changed = true;
				if (currentOnly && dtl != smpdtl) {
					continue;
				}
				while (changed) { // repeat until nothing is left to change; the occurrence list is re-read after each update
					changed = false;
					for (TaxonOcc occ : dtl.getOccurUnsorted()) {
						// Unlike doRwUpdate, every matching occurrence in the detail is changed,
						// one per pass: to caved, any not in CV; to not caved, only those in CV.
						if (occ.getSpecID() == fss.getSpecID()
								&& ((!isCaved && occ.getSituation() == Situation.CV)
								|| (isCaved && occ.getSituation() != Situation.CV))) {
							dtl.updateOcc(well.getWellID(),
									occ,
									isCaved ? Situation.CV : Situation.INSITU,
									occ.getQuestionable(),
									occ.getSpecType(),
									occ.isMarker(),
									occ.getCoarse(),
									occ.getMedium(),
									occ.getFine(),
									occ.getSubAbund(),
									occ.getPreservation(),
									occ.getColour(),
									occ.getComment(),
									occ.getImageSetID());
							nUpdated++;
							changed = true;
							break;
						}
					}
				}
			}
		}
		return nUpdated;
	}

	/**
	 * Validates and saves the occurrence, then commits; any SQL, SB or IO failure rolls the
	 * database back and shows the error, and the early returns on a declined prompt leave the
	 * dialog open with nothing committed.
	 */
	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

		try {
			// The finally block restores the normal cursor on every exit path, including the early
			// returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String subj = "";
			if (jComboBoxAbundance.getSelectedIndex() > 0) {
				// Converts the selected entry name back to its abbreviation; index 0, the blank
				// entry, leaves the code empty.
				subj = abn.findEntryByName((String) jComboBoxAbundance.getSelectedItem()).map(AbundanceScheme.AbundanceSchemeEntry::abr).orElseThrow();
			}
			int speciesType = ((SpeciesType) jComboBoxSpecType.getSelectedItem()).specTypeID();
			// Spinner values are turned into strings and parsed, giving integers within 0 to
			// spinnerLimit.
			int coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
			int medium = Integer.parseInt("" + jSpinnerMedium.getValue());
			int fine = Integer.parseInt("" + jSpinnerFine.getValue());
			String preserv = jTextFieldPreservation.getText();
			String colour = jTextFieldColour.getText();
			String comment = jTextFieldComments.getText();

			// Counts and a semi-quantitative code cannot both be stored; for example medium 3 with
			// a code selected asks the user, No returns without saving, and Yes saves the counts
			// with an empty code.
			if (coarse + medium + fine > 0 && subj.length() > 0) {
				if (JOptionPane.showConfirmDialog(this, "You can't mix semi-quantitative and quantitative abundance.\nIgnore semi-quantitative data?", getTitle(),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					return;
				}
				subj = "";
			}
			if (fss == null) {
				// A new occurrence is built from the dialog's current taxon, selections and notes,
				// with image set ID 0 when the table holds no set.
				TaxonOcc.Builder occ = new TaxonOcc.Builder(db, taxon, getSituationRadioButton(), jRadioButtonQuestionable.isSelected(), speciesType);
				occ.count(coarse, medium, fine).subjAbund(subj).marker(jCheckBoxMarker.isSelected())
						.preservation(preserv).colour(colour).comment(comment)
						.imageSet(imageTableModel.getImageSet() != null ? imageTableModel.getImageSet().getImageSetID() : 0);
				Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(occ, well.getWellID());
				// Posting the returned edit lets undo listeners reverse the insertion.
				undoSupport.postEdit(edit);
			} else {
				// Refuses to save an edit that would duplicate another occurrence's combination in
				// this detail; nothing has been written at this point.
				if (!checkSituConfChange(speciesType)) {
					JOptionPane.showMessageDialog(this, "Cannot save - this combination of taxon, situation, confidence and sub-type already exists in the analysis.", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				boolean rwUpdate = checkRwUpdate(); // check before updating
				// Both checks read the stored flags, so they and their prompts happen before the
				// update below.
				boolean cvUpdate = checkCvUpdate();
				// Rewrites the existing occurrence with every value from the widgets, including
				// the table's image set ID or 0.
				smpdtl.updateOcc(well.getWellID(),
						fss,
						getSituationRadioButton(),
						jRadioButtonQuestionable.isSelected(),
						speciesType,
						jCheckBoxMarker.isSelected(),
						coarse,
						medium,
						fine,
						subj,
						preserv,
						colour,
						comment,
						imageTableModel.getImageSet() != null ? imageTableModel.getImageSet().getImageSetID() : 0);
				// Offers the image set as the taxon's type reference only when it was chosen in
				// this dialog, has an ID above zero, and the taxon has no type image yet.
				if (imageSetChanged && imageTableModel.getImageSet() != null && imageTableModel.getImageSet().getImageSetID() > 0 && !db.getTaxonImageService().hasTypeImage(fss.getTaxon().getSpecID())) {
					int setAsType = DontAskMeAgainFactory.getConfirmOption("TAXONOCCTYPE", this, JOptionPane.YES_NO_OPTION,
							"There is no type reference image for this taxon. Use this image?", fss.getTaxon().toString(false), new int[]{JOptionPane.NO_OPTION});
					if (setAsType == JOptionPane.YES_OPTION) {
						db.getTaxonImageService().setTaxonImageSetType(fss.getTaxon().getSpecID(), new TaxonImageSet(imageTableModel.getImageSet().getImageSetID(), fss.getTaxon().getSpecID(), false), true);
					}
				}
				if (rwUpdate) {
					// Runs after the save with includeCurrent false, which requires fss to carry
					// the new reworked flag; the number of shallower records changed is reported.
					JOptionPane.showMessageDialog(this, doRwUpdate(fss, well, smpdtl, jRadioButtonReworked.isSelected(), false, false) + " higher record(s) updated.", "Reworking", JOptionPane.INFORMATION_MESSAGE);
				}
				if (cvUpdate) {
					// Same order as reworking: after the save, excluding the current sample,
					// reporting how many deeper cuttings records changed.
					JOptionPane.showMessageDialog(this, doCvUpdate(fss, well, smpdtl, jRadioButtonCaved.isSelected(), false, false) + " lower record(s) updated.", "Caving", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			// A single commit covers the insert or update, the type image choice and any
			// propagated changes, and the rollback in the catch discards all of them together.
			db.commit();
			// Observers of the detail are notified only after the commit succeeds, and setOK marks
			// the dialog as accepted.
			smpdtl.notifyObservers();
			setOK();
		} catch (SQLException | SBException | IOException e) {
			db.doRollback();
			SbugsExceptionHandler.showStackError(e, this);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Checking the box zeroes all three counts and blanks the abundance, which OK then stores as a
	 * total of zero; unchecking changes nothing.
	 */
	private void jCheckBoxPresentOutsideCountActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxPresentOutsideCountActionPerformed
		if (jCheckBoxPresentOutsideCount.isSelected()) {
			jSpinnerCoarse.setValue(0);
			jSpinnerMedium.setValue(0);
			jSpinnerFine.setValue(0);
			jComboBoxAbundance.setSelectedIndex(0);
		}
	}//GEN-LAST:event_jCheckBoxPresentOutsideCountActionPerformed

	/**
	 * Opens the image set dialog on the record's stored set, or on none, and on OK shows the
	 * returned set in the table and flags it as changed for the type image prompt.
	 */
	private void jButtonEditImageSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditImageSetActionPerformed
		ImageSet imageSet = null;
		if (fss != null && fss.getImageSetID() > 0) {
			imageSet = new ImageSet(fss.getImageSetID());
		}
		try {
			// The image dialog is told whether the well is writable, using the same permission
			// check as the OK button.
			DialogImageSet dialog = new DialogImageSet(this, true, db, imageSet, well.canWrite(db, null));

			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				// The returned ID replaces the table's set; Cancel later deletes it unless the
				// record already links an image set.
				imageTableModel.setImageSet(new ImageSet(dialog.getImageSetID()));
				imageSetChanged = true;
				imageTableModel.fireTableDataChanged();
			}

		} catch (SQLException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, this);
		}
	}//GEN-LAST:event_jButtonEditImageSetActionPerformed

	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		HelpUtils.openHelp("dialogoccurrence.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jButtonEditTaxonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditTaxonActionPerformed
		// Warns when the well is read-only for this user but general write access is allowed,
		// because the reassignment can still change a taxon that occurs in this well.
		try {
			// prompt if denied
			if (!well.canWrite(db, null) && SBRestrictable.canWrite(db)) {
				JOptionPane.showMessageDialog(this, "WARNING: you WILL be permitted to edit the name of a taxon which occurs in this read-only well.", getTitle(), JOptionPane.WARNING_MESSAGE);
			}

			// The reassignment dialog works on the dialog's current taxon; its isOK and target
			// fields give the outcome.
			DialogTaxonReassign dialog = new DialogTaxonReassign(this, true, db, synSchID, well, taxon);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK) {
				// The new taxon is shown at once, even if the matching occurrence below is not
				// found.
				taxon = dialog.target;
				jTextFieldTaxonName.setText(taxon.toString());
				if (fss != null) {
					boolean foundTarget = false;
					// Looks in this detail for an occurrence of the new taxon with the same
					// confidence and reworked flag as the edited one, and edits that occurrence
					// from now on.
					for (TaxonOcc occ : smpdtl.getOccurSorted()) {
						if (occ.getSpecID() == taxon.getSpecID()) {
							if (occ.getQuestionable() == fss.getQuestionable()) {
								if (occ.getReworked() == fss.getReworked()) {
									foundTarget = true;
									fss = occ;
									break;
								}
							}
						}
					}
					// Without a match the dialog keeps the old fss but shows the new taxon name.
					if (!foundTarget) {
						JOptionPane.showMessageDialog(this, "Failed to find reassigned taxon target", getTitle(), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Reloads every widget from the found occurrence, passing the current split
					// visibility; the returned value is not used, so the shown spinners stay as
					// they are.
					initFss(jSpinnerCoarse.isVisible());
				}
			}
		} catch (SQLException sql) {
			// SQL errors go to the main frame's error display with the database; any other
			// exception goes to the general stack error dialog.
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (Exception ex) {
			StackError.showStackError("Error", ex);
		}
	}//GEN-LAST:event_jButtonEditTaxonActionPerformed

	/**
	 * Closing the window follows the Cancel path, so an unlinked image set is deleted in the same
	 * way.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		jButtonCancelActionPerformed(null);
	}//GEN-LAST:event_formWindowClosing

}
