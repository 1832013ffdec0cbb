/*
 * Shows a modal Swing dialog that adds a new interval zone to a well interpretation or edits an
 * existing one: its top and base samples, boundary types, analysts, scheme, upper and lower units,
 * level and separator. Each constructor stores its inputs, builds the widgets with initComponents
 * and then calls init. init fills the scheme, level and analyst lists and pre-fills the widgets
 * from the zone, from the caller's scheme and unit, or from remembered last values. The picker
 * buttons change the shared fields topSample, baseSample, upperUnit and lowerUnit and keep the
 * boundary and level combos in step with them. OK validates these, builds an
 * IGDIntervalZone.Builder, saves through the WellInterp, commits and notifies its observers, while
 * Delete removes the zone being edited.
 */
package rensaza;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.userconnect.DialogSelectAnalyst;

import model3.Fault;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WellInterp;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.BalloonTipPositioner;
import net.java.balloontip.positioners.LeftAbovePositioner;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * OK saves the fields topSample, baseSample, upperUnit and lowerUnit, not the text fields that
 * display them. The text fields only mirror those fields, except the two free unit name fields,
 * which the user may edit and which OK falls back on when no unit was picked.
 */
public class DialogInterval extends SBDialog {
	/**
	 * Cap passed with the separator field to SB.lenField on each typed key; a true result makes
	 * the dialog beep.
	 */
	private static final int SEPLEN = 10;		// separator length
	/**
	 * One cap shared by all four unit name fields, upper and lower, formal and free text.
	 */
	private static final int UNITNAMELEN = 80;	// unit name length
	/**
	 * Cap used by the key handlers of the two sample fields.
	 */
	private static final int SAMPLENAMELEN = 10;
	/**
	 * Top and base analyst lists are separate models so that each combo keeps its own selection.
	 * fillAnalystCombo gives both the same entries, but each analyst picker button inserts into
	 * one model only.
	 */
	private final DefaultComboBoxModel analystTopModel = new DefaultComboBoxModel();
	private final DefaultComboBoxModel analystBaseModel = new DefaultComboBoxModel();
	/**
	 * Filled once by fillSchemeCombo. The combo can only select a scheme already in this model, so
	 * filling must come before any selection in init.
	 */
	private final DefaultComboBoxModel schemeModel = new DefaultComboBoxModel();
	/**
	 * Level names in order, so index i holds level i + 1, and every read and write of the level
	 * combo converts with this offset; for example level 3 sits at index 2.
	 */
	private final DefaultComboBoxModel hierModel = new DefaultComboBoxModel();
	private final SBdb db;
	private final Well well;
	private final WellInterp wellInterp;
	/**
	 * Unit code passed to Sample.toString and to the sample picker, so sample text is shown in
	 * these units.
	 */
	private final char units;
	/**
	 * Besides the levels shown, it decides which schemes are listed, whether the analyst controls
	 * work (only for type 4), the default boundaries, and the key under which the last scheme is
	 * remembered.
	 */
	private final int igdType;						// used for column levels displayed
	/**
	 * Lets the builder constructor tell whether init already fixed the level from a unit; the
	 * builder's own level is applied only while this is still -1.
	 */
	private int setHier = -1;						// level preset from a unit, -1 if none
	/**
	 * After a successful OK this holds the zone returned by addZone or updateZone, so pressing OK
	 * again on the same dialog updates instead of adding a second zone.
	 */
	IGDIntervalZone zone;							// if null - add
	/**
	 * The sample pickers replace these and keep the top no deeper than the base by collapsing the
	 * interval to one sample when the two would cross; in edit mode init overwrites them from the
	 * zone.
	 */
	Sample topSample, baseSample;					// copies of boundary samples
	/**
	 * Set by the upper unit picker, by init from a caller's unit or the edited zone, or at OK from
	 * the typed name; OK checks that it still belongs to the selected scheme.
	 */
	private IGDUnitBase upperUnit = null;			// selected upper unit
	/**
	 * Left null when the lower unit is the same as the upper one; the lower picker clears it when
	 * the upper unit itself is chosen.
	 */
	private IGDUnitBase lowerUnit = null;			// selected lower unit
	
	/**
	 * A null zone means add, with topSample, baseSample and the caller's unit and scheme as
	 * presets. A non-null zone means edit, and then the passed samples are ignored because init
	 * reads them from the zone. SQLException and SBException raised while init loads lists and
	 * values reach the caller.
	 */
	public DialogInterval(
			Frame parent,
			boolean modal,
			int igdType,
			SBdb db,
			Well well,
			WellInterp wellInterp,
			char units,
			IGDIntervalZone zone,
			Sample topSample,			// top boundary sample if adding
			Sample baseSample,			// base boundary sample if adding
			IGDUnitBase unit,			// upper unit
			IGDScheme scheme,
			boolean allowDelete) throws SQLException, SBException {
		super(parent, modal);
		this.db = db;
		this.units = units;
		this.zone = zone;
		this.well = well;
		this.wellInterp = wellInterp;
		this.igdType = igdType;
		if (zone == null) {
			this.topSample = topSample;
			this.baseSample = baseSample;
		} 
		// initComponents must run before init, because it creates the widgets and binds the models
		// that init fills and selects.
		initComponents();
		init(unit, scheme);
		// Delete appears only when editing and only if the caller allows it; init may already have
		// disabled it for a well without write access.
		jButtonDelete.setVisible(zone != null && allowDelete);
	}
	
	// add dialog pre-filled from builder settings
	public DialogInterval(
			Frame parent,
			boolean modal,
			SBdb db,
			Well well,
			WellInterp wellInterp,
			char units,
			IGDIntervalZone.Builder settings) throws SQLException, SBException {
		// zone is never assigned here, so it stays null and the dialog opens in add mode with the
		// builder's samples and type.
		super(parent, modal);
		this.db = db;
		this.units = units;
		this.well = well;
		this.wellInterp = wellInterp;
		this.topSample = settings.getTopSample();
		this.baseSample = settings.getBaseSample();
		this.igdType = settings.igdType;
		initComponents();
		// A positive scheme ID loads that scheme and looks up the builder's upper unit in it.
		// Otherwise init falls back to the default level and the last scheme used for this type.
		if (settings.getSchID() > 0) {
			IGDScheme scheme = db.getIGDScheme(settings.getSchID());
			init(scheme.findUnitBase(settings.getUppZone()), scheme);
		} else
			init(null, null);
		// The builder's level is applied only if no unit fixed it during init; for example
		// getHier() of 2 selects index 1.
		if (setHier < 0)
			jComboBoxColumn.setSelectedIndex(settings.getHier() - 1);
		// A zone being added has nothing to delete yet.
		jButtonDelete.setVisible(false);
	}

	// dialog opened from another dialog, without preset unit or scheme
	public DialogInterval(
			JDialog parent,
			boolean modal,
			int igdType,
			SBdb db,
			Well well,
			WellInterp wellInterp,
			char units,
			IGDIntervalZone zone) throws SQLException, SBException {
		// No scheme or unit is preset. When zone is null no samples are preset either, so the user
		// must pick both samples before OK accepts.
		super(parent, modal);
		this.db = db;
		this.units = units;
		this.zone = zone;
		this.well = well;
		this.wellInterp = wellInterp;
		this.igdType = igdType;
		initComponents();
		init(null, null);
		jButtonDelete.setVisible(false);
	}

	
	/**
	 * Fills the lists, then pre-fills the widgets; iunit and ischeme are used only in add mode.
	 * The final permission check runs in both modes and decides which button Enter triggers.
	 */
	private void init(IGDUnitBase iunit, IGDScheme ischeme) throws SQLException, SBException {
		// Analyst controls work only for type 4. For other types they are disabled and their
		// models are not filled here, so in add mode OK reads a null analyst selection.
		if (igdType == 4)
			fillAnalystCombo();
		else {
			jComboBoxAnalystTop.setEnabled(false);
			jComboBoxAnalystBase.setEnabled(false);
			jButtonAnalystTop.setEnabled(false);
			jButtonAnalystBase.setEnabled(false);
		}
		// Both lists must be filled before the selections below. A non-editable JComboBox ignores
		// setSelectedItem for an item not in its model, and setSelectedIndex needs the index to
		// exist.
		fillSchemeCombo();
		fillHierCombo();
		// Restores the sync choice saved by the last OK, defaulting to checked (1) when none was
		// stored; without a connection the box keeps the checked state set in initComponents.
		if (db.isConnected())
			jCheckBoxSyncBnd.setSelected(Lastval.getInt(db, "SYNCBND", 1) == 1);
		if (zone == null) {
			setTitle("Interval : Add");
			// Both boundary combos default to the bnds entry at index 3 for type 10 and at index 2
			// for every other type; a boundary found at a preset sample below overrides this.
			if (igdType == 10) {
				jComboBoxBoundaryTop.setSelectedItem(IGDIntervalZone.bnds[3]);
				jComboBoxBoundaryBase.setSelectedItem(IGDIntervalZone.bnds[3]);
			} else {
				jComboBoxBoundaryTop.setSelectedItem(IGDIntervalZone.bnds[2]);
				jComboBoxBoundaryBase.setSelectedItem(IGDIntervalZone.bnds[2]);
			}
			
			// In the branch without a caller's scheme the level defaults to the second to last:
			// with 5 levels the index is 5 - 2 = 3, which is level 4.
			if (ischeme != null) {
				// scheme supplied by caller
				jComboBoxScheme.setSelectedItem(ischeme);
				// The caller's unit fills both name fields and fixes the level. setHier records it
				// so the builder constructor does not overwrite it; a unit of level 2 selects
				// index 1.
				if (iunit != null) {
					// upper unit supplied by caller
					upperUnit = iunit;
					jTextFieldUpperUnitFormal.setText(upperUnit.toString());
					jTextFieldUpperUnitName.setText(upperUnit.toString());
					setHier = upperUnit.getHier();
					jComboBoxColumn.setSelectedIndex(setHier - 1);
				}
			} else {
				// no scheme supplied: default level and last used scheme
				jComboBoxColumn.setSelectedIndex(IGDIntervalZone.getNHier(igdType, true) - 2);
				// Reads the scheme ID that the last OK saved under "SCH_ID:" plus the type. Zero
				// or less means none was saved, and a scheme not in the list leaves the combo
				// unchanged.
				int lastSchID = Lastval.getInt(db, "SCH_ID:"+igdType);
				if (lastSchID > 0) {
					IGDScheme lastScheme = db.getIGDScheme(lastSchID);
					if (lastScheme != null)
						jComboBoxScheme.setSelectedItem(lastScheme);
				}
			}
			// A positive result from getBoundaryAtSample is a 1-based boundary number and moves
			// the combo to index bnd - 1, for example 3 to index 2. Zero or less keeps the default
			// chosen above.
			if (topSample != null) {
				int bnd = wellInterp.getBoundaryAtSample(this.igdType, topSample);
				if (bnd > 0)
					jComboBoxBoundaryTop.setSelectedIndex(bnd - 1);
			}
			if (baseSample != null) {
				int bnd = wellInterp.getBoundaryAtSample(this.igdType, baseSample);
				if (bnd > 0)
					jComboBoxBoundaryBase.setSelectedIndex(bnd - 1);
			}
		} else {
			setTitle("Interval : Edit");
			// Edit mode takes its samples from the zone, whatever the constructor was given.
			topSample = zone.getTopSample();
			baseSample = zone.getBaseSample();
			jComboBoxBoundaryTop.setSelectedItem(zone.getTopBnd());
			jComboBoxBoundaryBase.setSelectedItem(zone.getBaseBnd());
			// An analyst string absent from the list is added first, because the combo would
			// otherwise ignore the selection. This happens even when the analyst controls are
			// disabled.
			if (analystTopModel.getIndexOf(zone.getTopAnalystString()) < 0)
				analystTopModel.addElement(zone.getTopAnalystString());
			jComboBoxAnalystTop.setSelectedItem(zone.getTopAnalystString());
			if (analystBaseModel.getIndexOf(zone.getBaseAnalystString()) < 0)
				analystBaseModel.addElement(zone.getBaseAnalystString());
			jComboBoxAnalystBase.setSelectedItem(zone.getBaseAnalystString());
			// The scheme is fetched by ID and type; when it is null, no units are resolved and
			// both formal name fields stay empty.
			IGDScheme scheme = db.getIGDScheme(zone.getSchID(), zone.getIGDType());
			jComboBoxScheme.setSelectedItem(scheme);
			if (scheme != null) {
				// Units are loaded before the zone's upper and lower unit IDs are resolved; an ID
				// that is not found leaves that unit field null.
				scheme.loadUnits();
				upperUnit = scheme.findUnitBase(zone.getUppZone());
				lowerUnit = scheme.findUnitBase(zone.getLowZone());
				if (upperUnit != null)
					jTextFieldUpperUnitFormal.setText(upperUnit.toString());
				// The lower formal name is shown only for a different unit, matching the rule that
				// a lower unit equal to the upper one means a single-unit interval.
				if (lowerUnit != null && lowerUnit != upperUnit)
					jTextFieldLowerUnitFormal.setText(lowerUnit.toString());
			}
			// The zone's level is selected at index hier - 1, and setHier records it.
			jComboBoxColumn.setSelectedIndex(zone.getHier() - 1);
			setHier = zone.getHier();
			// The free name fields show the zone's stored text, which may differ from the units'
			// formal names.
			jTextFieldUpperUnitName.setText(zone.getUppInf());
			jTextFieldLowerUnitName.setText(zone.getLowInf());
			jCheckBoxUpperUnit.setSelected(zone.getQUzone());
			jCheckBoxLowerUnit.setSelected(zone.getQLzone());
			jTextFieldSeparator.setText(zone.getSep());
			// A creator or modifier ID of zero or less is shown as "Unknown", and each date is
			// filled through SB.df only when present; all four fields are read-only.
			if (zone.getModifier() > 0)
				jTextFieldLastModified.setText(db.getUser(zone.getModifier()).getName());
			else
				jTextFieldLastModified.setText("Unknown");
			if (zone.getModified() != null)
				jTextFieldDate.setText(SB.df.format(zone.getModified()));
			if (zone.getCreator() > 0)
				jTextFieldCreator.setText(db.getUser(zone.getCreator()).getName());
			else
				jTextFieldCreator.setText("Unknown");
			if (zone.getCreated() != null)
				jTextFieldCreated.setText(SB.df.format(zone.getCreated()));
		}
		// Sample text is filled in both modes from whichever samples were set above. A null sample
		// leaves its field blank, and OK then refuses to save.
		if (topSample != null)
			jTextFieldSampleTop.setText(topSample.toString(units));
		if (baseSample != null)
			jTextFieldSampleBase.setText(baseSample.toString(units));
		// Without write access to the well, OK and Delete are disabled, OK's tooltip gives the
		// denial reason, and Enter triggers Cancel instead of OK.
		if (!well.canWrite(db, null)) {
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			jButtonDelete.setEnabled(false);
			getRootPane().setDefaultButton(jButtonCancel);
		} else
			getRootPane().setDefaultButton(jButtonOK);
	}
	
	/**
	 * Lists the schemes the database returns for this type, given the interpretation's own schemes
	 * for it, sorted by their natural order. It appends without clearing, and init calls it once
	 * per dialog.
	 */
	private void fillSchemeCombo() throws SQLException {
		final List<IGDScheme> schemes = db.getIGDSchemes(igdType, wellInterp.getIGDSchemes(igdType));
		Collections.sort(schemes);
		schemeModel.addAll(schemes);
		jComboBoxScheme.repaint();
	}
	
	
	/**
	 * Collects the distinct analyst abbreviations from the well's analyses into both analyst
	 * models, after a leading empty entry, and selects that empty entry in both. Duplicates are
	 * detected in the top model only, which works because both models receive the same entries in
	 * the same order: analyses by A, B and A give "", A, B.
	 */
	private void fillAnalystCombo() throws SQLException, SBException {
		final List<Smpdtl> smpdtls = well.getAnalyses('\0', null, 0);
		analystTopModel.removeAllElements();
		analystTopModel.addElement("");
		analystBaseModel.removeAllElements();
		analystBaseModel.addElement("");
		for (Smpdtl s : smpdtls)
			if (analystTopModel.getIndexOf(s.getAnalystAbr()) < 0) {
				analystTopModel.addElement(s.getAnalystAbr());
				analystBaseModel.addElement(s.getAnalystAbr());
			}
		jComboBoxAnalystTop.repaint();
		jComboBoxAnalystTop.setSelectedIndex(0);
		jComboBoxAnalystBase.repaint();
		jComboBoxAnalystBase.setSelectedIndex(0);
	}
	
	/**
	 * Adds one name per level from 1 to the type's level count, so a type with 4 levels fills
	 * indices 0 to 3 with levels 1 to 4.
	 */
	private void fillHierCombo() {
		final int nHier = IGDIntervalZone.getNHier(this.igdType, true);
		for (int i = 1; i <= nHier; i++)
			hierModel.addElement(IGDIntervalZone.getHierName(this.igdType, i));
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		jComboBoxScheme = new JComboBox<IGDScheme>();
		jLabel6 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jTextFieldUpperUnitName = new JTextField();
		jTextFieldUpperUnitFormal = new JTextField();
		jCheckBoxUpperUnit = new JCheckBox();
		jButtonUpperUnitName = new JButton();
		jLabel10 = new JLabel();
		jTextFieldSeparator = new JTextField();
		jTextFieldLowerUnitName = new JTextField();
		jLabel11 = new JLabel();
		jLabel12 = new JLabel();
		jTextFieldLowerUnitFormal = new JTextField();
		jCheckBoxLowerUnit = new JCheckBox();
		jButtonLowerUnitName = new JButton();
		jLabel13 = new JLabel();
		jTextFieldLastModified = new JTextField();
		jLabel14 = new JLabel();
		jTextFieldDate = new JTextField();
		jSeparator1 = new JSeparator();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();
		jPanel1 = new JPanel();
		jLabel2 = new JLabel();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		jTextFieldSampleTop = new JTextField();
		jTextFieldSampleBase = new JTextField();
		jButtonSampleBase = new JButton();
		jButtonSampleTop = new JButton();
		jComboBoxBoundaryBase = new JComboBox<String>();
		jComboBoxBoundaryTop = new JComboBox<String>();
		jLabel4 = new JLabel();
		jComboBoxAnalystBase = new JComboBox<String>();
		jComboBoxAnalystTop = new JComboBox<String>();
		jButtonAnalystTop = new JButton();
		jButtonAnalystBase = new JButton();
		jLabel5 = new JLabel();
		jCheckBoxSyncBnd = new JCheckBox();
		jLabel7 = new JLabel();
		jComboBoxColumn = new JComboBox<String>();
		// Fixed spacer 5 pixels wide that stretches only vertically; the layout places it beside
		// the upper unit rows.
		filler1 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
		jButtonDelete = new JButton();
		jLabel15 = new JLabel();
		jTextFieldCreator = new JTextField();
		jLabel16 = new JLabel();
		jTextFieldCreated = new JTextField();

		// Closing the window disposes the dialog without saving, the same as Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		jComboBoxScheme.setMaximumRowCount(30);
		// Binds the shared scheme model, so init and OK work on the same list that fillSchemeCombo
		// fills.
		jComboBoxScheme.setModel(schemeModel);
		jComboBoxScheme.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel6.setText("Scheme:");

		jLabel8.setText("Upper unit name:");

		jLabel9.setText("(Formal name):");

		jTextFieldUpperUnitName.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldUpperUnitNameFocusGained(evt);
			}
		});
		jTextFieldUpperUnitName.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldUpperUnitNameKeyTyped(evt);
			}
		});

		// Formal names are read-only and change only through the unit pickers and init.
		jTextFieldUpperUnitFormal.setEditable(false);
		jTextFieldUpperUnitFormal.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldUpperUnitFormalFocusGained(evt);
			}
		});
		jTextFieldUpperUnitFormal.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldUpperUnitFormalKeyTyped(evt);
			}
		});

		jCheckBoxUpperUnit.setText("?");
		jCheckBoxUpperUnit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxUpperUnit.setMargin(new Insets(0, 0, 0, 0));

		jButtonUpperUnitName.setText("...");
		jButtonUpperUnitName.setToolTipText("Select unit");
		jButtonUpperUnitName.putClientProperty("JComponent.sizeVariant", "small");
		jButtonUpperUnitName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonUpperUnitNameActionPerformed(evt);
			}
		});

		jLabel10.setText("Separator:");

		// Default separator for a new interval; edit mode replaces it with the zone's own
		// separator.
		jTextFieldSeparator.setText("-");
		jTextFieldSeparator.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldSeparatorFocusGained(evt);
			}
		});
		jTextFieldSeparator.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldSeparatorKeyTyped(evt);
			}
		});

		jTextFieldLowerUnitName.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldLowerUnitNameFocusGained(evt);
			}
		});
		jTextFieldLowerUnitName.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldLowerUnitNameKeyTyped(evt);
			}
		});

		jLabel11.setText("Lower unit name:");

		jLabel12.setText("(Formal name):");

		jTextFieldLowerUnitFormal.setEditable(false);
		jTextFieldLowerUnitFormal.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldLowerUnitFormalFocusGained(evt);
			}
		});
		jTextFieldLowerUnitFormal.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldLowerUnitFormalKeyTyped(evt);
			}
		});

		jCheckBoxLowerUnit.setText("?");
		jCheckBoxLowerUnit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jCheckBoxLowerUnit.setMargin(new Insets(0, 0, 0, 0));

		jButtonLowerUnitName.setText("...");
		jButtonLowerUnitName.setToolTipText("Select unit");
		jButtonLowerUnitName.putClientProperty("JComponent.sizeVariant", "small");
		jButtonLowerUnitName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonLowerUnitNameActionPerformed(evt);
			}
		});

		jLabel13.setText("Last modified by:");

		jTextFieldLastModified.setEditable(false);

		jLabel14.setText("On:");

		jTextFieldDate.setEditable(false);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonOKActionPerformed(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createEtchedBorder());

		jLabel2.setText("Base:");

		jLabel1.setText("Top:");

		jLabel3.setText("Sample/Depth:");

		// Sample fields are read-only and highlighted. Their text changes only through the sample
		// pickers and init, which keeps it in step with topSample and baseSample.
		jTextFieldSampleTop.setEditable(false);
		jTextFieldSampleTop.setBackground(new Color(255, 255, 204));
		jTextFieldSampleTop.setColumns(35);
		jTextFieldSampleTop.setMaximumSize(new Dimension(6, 20));
		jTextFieldSampleTop.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldSampleTopFocusGained(evt);
			}
		});
		jTextFieldSampleTop.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldSampleTopKeyTyped(evt);
			}
		});

		jTextFieldSampleBase.setEditable(false);
		jTextFieldSampleBase.setBackground(new Color(255, 255, 204));
		jTextFieldSampleBase.setColumns(35);
		jTextFieldSampleBase.setMaximumSize(new Dimension(6, 20));
		jTextFieldSampleBase.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent evt)
			{
				jTextFieldSampleBaseFocusGained(evt);
			}
		});
		jTextFieldSampleBase.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldSampleBaseKeyTyped(evt);
			}
		});

		jButtonSampleBase.setText("...");
		jButtonSampleBase.putClientProperty("JComponent.sizeVariant", "small");
		jButtonSampleBase.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonSampleBaseActionPerformed(evt);
			}
		});

		jButtonSampleTop.setText("...");
		jButtonSampleTop.putClientProperty("JComponent.sizeVariant", "small");
		jButtonSampleTop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonSampleTopActionPerformed(evt);
			}
		});

		// Both boundary combos list the same bnds array through separate models, so their
		// selections are independent. OK saves the selected index plus one as the boundary number.
		jComboBoxBoundaryBase.setModel(new DefaultComboBoxModel<String>(IGDIntervalZone.bnds));
		jComboBoxBoundaryBase.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jComboBoxBoundaryBase.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jComboBoxBoundaryBaseActionPerformed(evt);
			}
		});

		jComboBoxBoundaryTop.setModel(new DefaultComboBoxModel<String>(IGDIntervalZone.bnds));
		jComboBoxBoundaryTop.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		jComboBoxBoundaryTop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jComboBoxBoundaryTopActionPerformed(evt);
			}
		});

		jLabel4.setText("Boundary:");

		// The analyst combos use the field models, so fillAnalystCombo and the picker buttons can
		// change their entries directly.
		jComboBoxAnalystBase.setModel(analystBaseModel);
		jComboBoxAnalystBase.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jComboBoxAnalystTop.setModel(analystTopModel);
		jComboBoxAnalystTop.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jButtonAnalystTop.setText("...");
		jButtonAnalystTop.setToolTipText("Select top boundary analyst");
		jButtonAnalystTop.putClientProperty("JComponent.sizeVariant", "small");
		jButtonAnalystTop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonAnalystTopActionPerformed(evt);
			}
		});

		jButtonAnalystBase.setText("...");
		jButtonAnalystBase.setToolTipText("Select base boundary analyst");
		jButtonAnalystBase.putClientProperty("JComponent.sizeVariant", "small");
		jButtonAnalystBase.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonAnalystBaseActionPerformed(evt);
			}
		});

		jLabel5.setText("Analyst:");

		// Starts checked; when connected, init replaces this with the remembered choice.
		jCheckBoxSyncBnd.setSelected(true);
		jCheckBoxSyncBnd.setText("Synchronise boundary changes across schemes");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
					.add(jLabel2)
					.add(jLabel1))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
					.add(jPanel1Layout.createSequentialGroup()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jTextFieldSampleTop, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
							.add(jTextFieldSampleBase, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
							.add(jButtonSampleTop, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
							.add(jButtonSampleBase, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
						.add(4, 4, 4))
					.add(jPanel1Layout.createSequentialGroup()
						.add(jLabel3)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
					.add(jPanel1Layout.createSequentialGroup()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
								.add(jComboBoxBoundaryTop, 0, 110, Short.MAX_VALUE)
								.add(jComboBoxBoundaryBase, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.add(jLabel4))
						.add(14, 14, 14)
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel1Layout.createSequentialGroup()
								.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
									.add(jComboBoxAnalystTop, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(jComboBoxAnalystBase, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
									.add(jButtonAnalystTop, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
									.add(jButtonAnalystBase, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)))
							.add(jLabel5)))
					.add(jCheckBoxSyncBnd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel3)
					.add(jLabel4)
					.add(jLabel5))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel1)
					.add(jTextFieldSampleTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jButtonSampleTop)
					.add(jComboBoxBoundaryTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jComboBoxAnalystTop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jButtonAnalystTop))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel2)
					.add(jTextFieldSampleBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jButtonSampleBase)
					.add(jComboBoxBoundaryBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jButtonAnalystBase)
					.add(jComboBoxAnalystBase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jCheckBoxSyncBnd)
				.addContainerGap())
		);

		jLabel7.setText("Level:");

		// The level combo uses hierModel, so the index offset of one applies to every selection
		// made on it.
		jComboBoxColumn.setModel(hierModel);
		jComboBoxColumn.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonDeleteActionPerformed(evt);
			}
		});

		jLabel15.setText("First created by:");

		jTextFieldCreator.setEditable(false);

		jLabel16.setText("On:");

		jTextFieldCreated.setEditable(false);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jSeparator1)
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabel11)
								.add(jLabel12))
							.add(jLabel13)
							.add(jLabel15))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(jTextFieldLastModified, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED, 26, Short.MAX_VALUE)
								.add(jLabel14)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jTextFieldDate, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
							.add(layout.createSequentialGroup()
								.add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(jLabel16)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
							.add(jTextFieldLowerUnitName)
							.add(jTextFieldLowerUnitFormal))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jCheckBoxLowerUnit)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonLowerUnitName, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
					.add(layout.createSequentialGroup()
						.add(jButtonDelete)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonHelp)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonCancel))
					.add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
							.add(jLabel9)
							.add(jLabel8)
							.add(jLabel10)
							.add(jLabel6))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
							.add(jComboBoxScheme, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, jTextFieldUpperUnitName)
							.add(GroupLayout.LEADING, jTextFieldUpperUnitFormal)
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
								.add(jTextFieldSeparator, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabel7)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jComboBoxColumn, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(GroupLayout.TRAILING, layout.createSequentialGroup()
								.add(jCheckBoxUpperUnit)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jButtonUpperUnitName, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
							.add(GroupLayout.TRAILING, filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
				.addContainerGap())
		);

		// Gives the four buttons one common width, and the creator and modifier fields another.
		layout.linkSize(new Component[] {jButtonCancel, jButtonDelete, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

		layout.linkSize(new Component[] {jTextFieldCreator, jTextFieldLastModified}, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED, 119, Short.MAX_VALUE))
					.add(layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(jLabel6)
							.add(jComboBoxScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(jLabel8)
							.add(jCheckBoxUpperUnit)
							.add(jButtonUpperUnitName)
							.add(jTextFieldUpperUnitName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(jLabel9)
							.add(jTextFieldUpperUnitFormal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(jLabel10)
							.add(jTextFieldSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(jLabel7)
							.add(jComboBoxColumn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.add(18, 18, 18)))
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel11)
					.add(jCheckBoxLowerUnit)
					.add(jButtonLowerUnitName)
					.add(jTextFieldLowerUnitName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel12)
					.add(jTextFieldLowerUnitFormal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel15)
					.add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel16))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel13)
					.add(jTextFieldLastModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jTextFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel14))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.add(1, 1, 1)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonHelp)
					.add(jButtonOK)
					.add(jButtonDelete))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Sizes the dialog to its layout; with setResizable(false) above, this stays the final
		// size.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Requires a selected scheme, then opens the unit picker on it with the current upper unit
	 * preselected. When a unit is chosen, the free name is replaced only if it is empty or still
	 * equal, trimmed and ignoring case, to the previous unit's name: with previous unit "Alpha", a
	 * field holding "alpha" is replaced, while "Alpha upper" is kept.
	 */
	private void jButtonUpperUnitNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUpperUnitNameActionPerformed
		final IGDScheme scheme = (IGDScheme)jComboBoxScheme.getSelectedItem();
		if (scheme == null) {
			JOptionPane.showMessageDialog(this, "Select a scheme", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			final DialogSelectUnit dialog = new DialogSelectUnit(this, true, scheme, upperUnit);
			dialog.setLocationRelativeTo(jButtonUpperUnitName);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				if (dialog.selection != null) {
					// keep a name the user typed; reset it only if empty or still the previous unit's name
					boolean resetInf = true;
					final String orig = jTextFieldUpperUnitName.getText().trim();
					if (!orig.isEmpty())
						if (upperUnit == null || !upperUnit.toString().equalsIgnoreCase(orig))
							resetInf = false;
					upperUnit = dialog.selection;
					jTextFieldUpperUnitFormal.setText(upperUnit.toString());
					if (resetInf)
						jTextFieldUpperUnitName.setText(upperUnit.toString());
					// Moves the level combo to the new unit's level by name, which equals index
					// hier - 1 because names are listed in level order.
					jComboBoxColumn.setSelectedItem(IGDIntervalZone.getHierName(igdType, upperUnit.getHier()));
				} else {
					// Confirming with no unit clears the formal name but keeps the free name, so
					// OK will try to resolve the unit from that name.
					upperUnit = null;
					jTextFieldUpperUnitFormal.setText("");
				}
			}
		} catch (SQLException sql) {
			// Errors are shown, and the dialog stays open with its previous values.
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonUpperUnitNameActionPerformed

	/**
	 * Opens the unit picker preselected on the current lower unit, or on the upper unit when there
	 * is no lower one, and applies the choice to the lower unit fields.
	 */
	private void jButtonLowerUnitNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonLowerUnitNameActionPerformed
		final IGDScheme scheme = (IGDScheme)jComboBoxScheme.getSelectedItem();
		final DialogSelectUnit dialog;
		try {
			dialog = new DialogSelectUnit(this, true, scheme, lowerUnit != null ? lowerUnit : upperUnit);
			dialog.setLocationRelativeTo(jButtonLowerUnitName);
			dialog.setVisible(true);
			if (dialog.selection != null) {
				// Choosing the upper unit itself clears the lower unit and both lower fields,
				// since the interval then spans a single unit.
				if (dialog.selection == upperUnit) {
					lowerUnit = null;
					jTextFieldLowerUnitFormal.setText(null);
					jTextFieldLowerUnitName.setText(null);
				} else {
					// keep a name the user typed; reset it only if empty or still the previous unit's name
					boolean resetInf = true;
					final String orig = jTextFieldLowerUnitName.getText().trim();
					if (!orig.isEmpty())
						if (lowerUnit == null || !lowerUnit.toString().equalsIgnoreCase(orig))
							resetInf = false;
					lowerUnit = dialog.selection;
					jTextFieldLowerUnitFormal.setText(lowerUnit.toString());
					if (resetInf)
						jTextFieldLowerUnitName.setText(lowerUnit.toString());
					// The level follows the lower unit only when its level number exceeds the
					// upper unit's: with the upper unit at level 2, a lower unit at level 3 moves
					// the combo to level 3, while one at level 1 leaves it unchanged.
					if (upperUnit != null && lowerUnit.getHier() > upperUnit.getHier())
						jComboBoxColumn.setSelectedItem(IGDIntervalZone.getHierName(igdType, lowerUnit.getHier()));
				}
			} else {
				// No selection clears the lower unit and its formal name but keeps the free name,
				// which OK may then resolve by name.
				lowerUnit = null;
				jTextFieldLowerUnitFormal.setText("");
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonLowerUnitNameActionPerformed

	/**
	 * Adds the picked analyst to the base list if it is missing, then selects it. The insert point
	 * is the first entry that sorts after the abbreviation, so a list already in ascending order
	 * stays ordered and the leading empty entry stays first. With "", "AB", "CD", picking "BC"
	 * stops at "CD" and inserts at position 2; the top list is left unchanged.
	 */
	private void jButtonAnalystBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystBaseActionPerformed
		try {
			final DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, db, true);
			dialog.setVisible(true);
			if (dialog.selectedUser != null) {
				if (analystBaseModel.getIndexOf(dialog.selectedUser.getAbr()) < 0) {
					int pos = 0;
					while (pos < analystBaseModel.getSize())
						if (dialog.selectedUser.getAbr().compareTo((String)analystBaseModel.getElementAt(pos)) < 0)
							break;
						else
							pos++;
					analystBaseModel.insertElementAt(dialog.selectedUser.getAbr(), pos);
					jComboBoxAnalystBase.repaint();
				}
				// Selection now succeeds because the abbreviation is in the model.
				jComboBoxAnalystBase.setSelectedItem(dialog.selectedUser.getAbr());
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}//GEN-LAST:event_jButtonAnalystBaseActionPerformed

	/**
	 * Same ordered insert, but into the top list only; this picker opens at the button's screen
	 * position.
	 */
	private void jButtonAnalystTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystTopActionPerformed
		try {
			final DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, db, true);
			dialog.setLocation(jButtonAnalystTop.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.selectedUser != null) {
				if (analystTopModel.getIndexOf(dialog.selectedUser.getAbr()) < 0) {
					int pos = 0;
					while (pos < analystTopModel.getSize())
						if (dialog.selectedUser.getAbr().compareTo((String)analystTopModel.getElementAt(pos)) < 0)
							break;
						else
							pos++;
					analystTopModel.insertElementAt(dialog.selectedUser.getAbr(), pos);
					jComboBoxAnalystTop.repaint();
					jComboBoxAnalystBase.repaint();
				}
				jComboBoxAnalystTop.setSelectedItem(dialog.selectedUser.getAbr());
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}//GEN-LAST:event_jButtonAnalystTopActionPerformed

	/**
	 * Opens the sample picker starting from the base sample, or from the top sample when no base
	 * is set, and on OK stores the chosen sample as the new base.
	 */
	private void jButtonSampleBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSampleBaseActionPerformed
		try {
			final DialogSelectSample dialog = new DialogSelectSample(this, true, db, well,
					baseSample != null ? baseSample : topSample, units, false);
			dialog.setLocation(jButtonSampleBase.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				baseSample = dialog.selection;
				jTextFieldSampleBase.setText(baseSample.toString(units));
				// When the interpretation has a boundary at the new sample and the base combo
				// shows a different one, the combo is changed and a balloon points out the change
				// for 5000 ms.
				final int bnd = wellInterp.getBoundaryAtSample(igdType, baseSample);
				if (bnd > 0 && jComboBoxBoundaryBase.getSelectedIndex() != bnd - 1) {
					jComboBoxBoundaryBase.setSelectedIndex(bnd - 1);
					final BalloonTipStyle style = new EdgedBalloonStyle(new Color(204, 255, 204), Color.BLACK);
					final BalloonTipPositioner positioner = new LeftBelowPositioner(jComboBoxBoundaryBase.getWidth(), 10);
					final BalloonTip bTip = new BalloonTip(
							jComboBoxBoundaryBase, new JLabel("<html>Boundary updated to agree\nwith disconformity"), style, positioner, null);
					TimingUtils.showTimedBalloon(bTip, 5000);
				}
				// Keeps the top no deeper than the base. If the top is missing or deeper, for
				// example top at depth 120 and the new base at 100, the top becomes the same
				// sample at 100 and also takes its boundary.
				if (topSample == null || topSample.getDepth() > baseSample.getDepth()) {
					// collapse the interval to a single point
					topSample = baseSample;
					jTextFieldSampleTop.setText(topSample.toString(units));
					if (bnd > 0)
						jComboBoxBoundaryTop.setSelectedIndex(bnd - 1);

				}
			}
		} catch (SBException sbe) {
			// Errors are reported and the dialog stays open; a sample stored before the failing
			// call stays stored.
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}//GEN-LAST:event_jButtonSampleBaseActionPerformed

	/**
	 * Mirrors the base picker: it starts from the top sample or the base, stores the new top, and
	 * moves the top boundary combo when the sample's boundary differs, with the balloon shown
	 * above the combo.
	 */
	private void jButtonSampleTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSampleTopActionPerformed
		try {
			final DialogSelectSample dialog = new DialogSelectSample(this, true, db, well,
					topSample != null ? topSample : baseSample, units, false);
			dialog.setLocation(jButtonSampleTop.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				topSample = dialog.selection;
				jTextFieldSampleTop.setText(topSample.toString(units));
				final int bnd = wellInterp.getBoundaryAtSample(igdType, topSample);
				if (bnd > 0 && jComboBoxBoundaryTop.getSelectedIndex() != bnd - 1) {
					jComboBoxBoundaryTop.setSelectedIndex(bnd - 1);
					final BalloonTipStyle style = new EdgedBalloonStyle(new Color(204, 255, 204), Color.BLACK);
					final BalloonTipPositioner positioner = new LeftAbovePositioner(jComboBoxBoundaryTop.getWidth(), 10);
					final BalloonTip bTip = new BalloonTip(
							jComboBoxBoundaryTop, new JLabel("<html>Boundary updated to agree\nwith disconformity"), style, positioner, null);
					TimingUtils.showTimedBalloon(bTip, 5000);
				}
				// If the base is missing or shallower than the new top, for example base at 80 and
				// new top at 100, the base becomes the top sample and takes its boundary.
				if (baseSample == null || baseSample.getDepth() < topSample.getDepth()) {
					// collapse the interval to a single point
					baseSample = topSample;
					jTextFieldSampleBase.setText(baseSample.toString(units));
					if (bnd > 0)
						jComboBoxBoundaryBase.setSelectedIndex(bnd - 1);
				}
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}//GEN-LAST:event_jButtonSampleTopActionPerformed

	/**
	 * Each key handler beeps when SB.lenField returns true for its field and cap; the two sample
	 * fields use SAMPLENAMELEN.
	 */
	private void jTextFieldSampleBaseKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSampleBaseKeyTyped
		if (SB.lenField(jTextFieldSampleBase, SAMPLENAMELEN, evt))
			getToolkit().beep();
	}//GEN-LAST:event_jTextFieldSampleBaseKeyTyped

	private void jTextFieldSampleTopKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSampleTopKeyTyped
		if (SB.lenField(jTextFieldSampleTop, SAMPLENAMELEN, evt))
			getToolkit().beep();
	}//GEN-LAST:event_jTextFieldSampleTopKeyTyped

	/**
	 * All four unit name fields share UNITNAMELEN.
	 */
	private void jTextFieldLowerUnitFormalKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLowerUnitFormalKeyTyped
		if (SB.lenField(jTextFieldLowerUnitFormal, UNITNAMELEN, evt))
			getToolkit().beep();
	}//GEN-LAST:event_jTextFieldLowerUnitFormalKeyTyped

	private void jTextFieldLowerUnitNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLowerUnitNameKeyTyped
		if (SB.lenField(jTextFieldLowerUnitName, UNITNAMELEN, evt))
			getToolkit().beep();
	}//GEN-LAST:event_jTextFieldLowerUnitNameKeyTyped

	/**
	 * The separator field uses SEPLEN.
	 */
	private void jTextFieldSeparatorKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldSeparatorKeyTyped
		if (SB.lenField(jTextFieldSeparator, SEPLEN, evt))
			getToolkit().beep();
	}//GEN-LAST:event_jTextFieldSeparatorKeyTyped

	private void jTextFieldUpperUnitFormalKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldUpperUnitFormalKeyTyped
		if (SB.lenField(jTextFieldUpperUnitFormal, UNITNAMELEN, evt))
			getToolkit().beep();	
	}//GEN-LAST:event_jTextFieldUpperUnitFormalKeyTyped

	private void jTextFieldUpperUnitNameKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldUpperUnitNameKeyTyped
		if (SB.lenField(jTextFieldUpperUnitName, UNITNAMELEN, evt))
			getToolkit().beep();	
	}//GEN-LAST:event_jTextFieldUpperUnitNameKeyTyped

	/**
	 * Each focus handler selects the whole text, so typing into an editable field replaces it.
	 */
	private void jTextFieldLowerUnitFormalFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldLowerUnitFormalFocusGained
		jTextFieldLowerUnitFormal.setSelectionStart(0);
        jTextFieldLowerUnitFormal.setSelectionEnd(jTextFieldLowerUnitFormal.getText().length());
	}//GEN-LAST:event_jTextFieldLowerUnitFormalFocusGained

	private void jTextFieldLowerUnitNameFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldLowerUnitNameFocusGained
		jTextFieldLowerUnitName.setSelectionStart(0);
        jTextFieldLowerUnitName.setSelectionEnd(jTextFieldLowerUnitName.getText().length());
	}//GEN-LAST:event_jTextFieldLowerUnitNameFocusGained

	private void jTextFieldSeparatorFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldSeparatorFocusGained
		jTextFieldSeparator.setSelectionStart(0);
        jTextFieldSeparator.setSelectionEnd(jTextFieldSeparator.getText().length());
	}//GEN-LAST:event_jTextFieldSeparatorFocusGained

	private void jTextFieldUpperUnitFormalFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldUpperUnitFormalFocusGained
		jTextFieldUpperUnitFormal.setSelectionStart(0);
        jTextFieldUpperUnitFormal.setSelectionEnd(jTextFieldUpperUnitFormal.getText().length());
	}//GEN-LAST:event_jTextFieldUpperUnitFormalFocusGained

	private void jTextFieldUpperUnitNameFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldUpperUnitNameFocusGained
		jTextFieldUpperUnitName.setSelectionStart(0);
        jTextFieldUpperUnitName.setSelectionEnd(jTextFieldUpperUnitName.getText().length());
	}//GEN-LAST:event_jTextFieldUpperUnitNameFocusGained

	private void jTextFieldSampleBaseFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldSampleBaseFocusGained
		jTextFieldSampleBase.setSelectionStart(0);
        jTextFieldSampleBase.setSelectionEnd(jTextFieldSampleBase.getText().length());
	}//GEN-LAST:event_jTextFieldSampleBaseFocusGained

	private void jTextFieldSampleTopFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldSampleTopFocusGained
		jTextFieldSampleTop.setSelectionStart(0);
        jTextFieldSampleTop.setSelectionEnd(jTextFieldSampleTop.getText().length());
	}//GEN-LAST:event_jTextFieldSampleTopFocusGained

	/**
	 * Closes without saving or touching the database, so nothing changed in the dialog is kept.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Validates the input, builds the zone and saves it. Each failed check shows a warning and
	 * returns with the dialog still open, so the user can correct the input and press OK again.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		try {
			if (topSample == null) {
				JOptionPane.showMessageDialog(this, "Top sample blank", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (baseSample == null) {
				JOptionPane.showMessageDialog(this, "Base sample blank", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Boundary numbers are the combo indices plus one, the reverse of the bnd - 1
			// conversion used when selecting.
			final int topBnd = jComboBoxBoundaryTop.getSelectedIndex() + 1;
			final int baseBnd = jComboBoxBoundaryBase.getSelectedIndex() + 1;
			// For each entry of getFaults() at the top or base sample whose boundary differs from
			// the chosen one, the user must confirm. Answering No cancels the save, and several
			// mismatches ask several times.
			if (!wellInterp.getFaults().isEmpty()) {
				Boundary tBnd = Boundary.getBnd(topBnd);
				for (Fault fault : wellInterp.getFaults())
					if (fault.getSample() == topSample)
						if (fault.getBnd() != tBnd) {
							String msg = "Top boundary type disagrees with disconformity - should be '" +
									fault.getBnd() + "'.\nDo you want to continue?";
							if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
								return;
						}
				Boundary bBnd = Boundary.getBnd(baseBnd);
				for (Fault fault : wellInterp.getFaults())
					if (fault.getSample() == baseSample)
						if (fault.getBnd() != bBnd) {
							String msg = "Base boundary type disagrees with disconformity - should be '" +
									fault.getBnd() + "'.\nDo you want to continue?";
							if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
								return;
						}
			}			
			// With the analyst controls disabled these can be null, and the empty entry gives an
			// empty string; both are passed to db.getUserID unchanged.
			final String topAnaly = (String) jComboBoxAnalystTop.getSelectedItem();
			final String baseAnaly = (String) jComboBoxAnalystBase.getSelectedItem();
			// Level is the index plus one, so index 2 saves level 3.
			final int hier = jComboBoxColumn.getSelectedIndex() + 1;
			final String uppInf = jTextFieldUpperUnitName.getText();
			// The upper free name is mandatory; the lower one may stay empty.
			if (uppInf.length() == 0) {
				JOptionPane.showMessageDialog(this, "A unit name is required.",
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			final String lowInf = jTextFieldLowerUnitName.getText();
			final IGDScheme scheme = (IGDScheme)jComboBoxScheme.getSelectedItem();
			if (scheme == null) {
				JOptionPane.showMessageDialog(this, "Select a scheme",
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// A picked upper unit must exist by ID in the currently selected scheme, since the
			// scheme can be changed after picking. With none picked, the unit is looked up by the
			// typed name, and the result, possibly null, is kept in the field.
			if (upperUnit != null) {
				if (scheme.findUnitBase(upperUnit.getUnitID()) == null) {
					JOptionPane.showMessageDialog(this, "Upper unit not in selected scheme",
							getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
			} else
				upperUnit = scheme.findUnitBase(uppInf);
			// The lower unit is checked the same way, but it is looked up by name only when a
			// lower name was typed; otherwise it stays null.
			if (lowerUnit != null) {
				if (scheme.findUnitBase(lowerUnit.getUnitID()) == null) {
					JOptionPane.showMessageDialog(this, "Lower unit not in selected scheme",
							getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
			} else if (lowInf.length() > 0)
				lowerUnit = scheme.findUnitBase(lowInf);
			final String sep = jTextFieldSeparator.getText();
			final boolean qu = jCheckBoxUpperUnit.isSelected();
			final boolean ql = jCheckBoxLowerUnit.isSelected();
			// The builder takes the samples, level and scheme ID, then the analysts as user IDs,
			// the boundary numbers, both units and names, the two "?" checkbox states and the
			// separator.
			final IGDIntervalZone.Builder builder = new IGDIntervalZone.Builder(db, igdType, topSample, baseSample, hier, scheme.getID());
			builder.topAnalyst(db.getUserID(topAnaly)).baseAnalyst(db.getUserID(baseAnaly)).topBnd(topBnd).baseBnd(baseBnd);
			builder.zones(upperUnit, lowerUnit).uppInf(uppInf).lowInf(lowInf).qUzone(qu).qLzone(ql).sep(sep);

			// A null zone is added and an existing one updated; boundary changes are synchronised
			// across schemes only when connected and the box is checked. Either way the field
			// keeps the returned zone.
			if (zone == null)
				zone = wellInterp.addZone(builder, well);
			else
				zone = wellInterp.updateZone(zone, builder, well, db.isConnected() && jCheckBoxSyncBnd.isSelected());

			// Observers are notified only after the commit succeeds; without a connection nothing
			// is committed.
			if (db.isConnected())
				db.commit();
			wellInterp.notifyObservers(zone);

			// Remembers the scheme and the sync choice for init to read next time, then commits
			// them separately.
			if (db.isConnected()) {
				Lastval.putInt(db, "SCH_ID:" + igdType, scheme.getID());
				Lastval.putInt(db, "SYNCBND", jCheckBoxSyncBnd.isSelected() ? 1 : 0);
				db.commit();
			}

			// setOK is reached only after every check and save step has succeeded.
			setOK();
		} catch (InvalidFieldException ex) {
			// An invalid field is reported with its message as a warning, and the dialog stays
			// open for correction.
			JOptionPane.showMessageDialog(this, "Error saving interval: " + ex.getMessage(),
					getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SBException ex) {
			StackError.showStackError("Error saving interval", ex);
		} catch (SQLException ex) {
			// A failed SQL step rolls back uncommitted work before the error is shown; the dialog
			// stays open.
			db.doRollback();
			FrameRensaza.showStackError("Error saving interval", ex, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Opens this dialog's help page through HelpUtils.
	 */
	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		HelpUtils.openHelp("dialoginterval.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jComboBoxBoundaryTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxBoundaryTopActionPerformed
	}//GEN-LAST:event_jComboBoxBoundaryTopActionPerformed

	private void jComboBoxBoundaryBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxBoundaryBaseActionPerformed
	}//GEN-LAST:event_jComboBoxBoundaryBaseActionPerformed

	/**
	 * Deletes the zone being edited after the user confirms; in add mode there is nothing to
	 * delete, so it returns at once.
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		if (zone == null)
			return;
		int opt = JOptionPane.showConfirmDialog(this, "Really delete this interval?", getTitle(), JOptionPane.YES_NO_OPTION);
		if (opt != JOptionPane.YES_OPTION)
			return;
		// deleteZones takes a list, so the single zone is wrapped in one.
		final List<IGDIntervalZone> list = new LinkedList<>();
		list.add(zone);
		try {
			wellInterp.deleteZones(well, list);		
			// Commit and notify follow the same order as in OK, and any error rolls back and is
			// shown.
			db.commit();
			wellInterp.notifyObservers(zone);
		} catch (SQLException | SBException sql) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
		// The dialog closes after any delete attempt, whether or not it succeeded, and setOK is
		// not called.
		dispose();
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private Box.Filler filler1;
	private JButton jButtonAnalystBase;
	private JButton jButtonAnalystTop;
	private JButton jButtonCancel;
	private JButton jButtonDelete;
	private JButton jButtonHelp;
	private JButton jButtonLowerUnitName;
	private JButton jButtonOK;
	private JButton jButtonSampleBase;
	private JButton jButtonSampleTop;
	private JButton jButtonUpperUnitName;
	private JCheckBox jCheckBoxLowerUnit;
	private JCheckBox jCheckBoxSyncBnd;
	private JCheckBox jCheckBoxUpperUnit;
	private JComboBox<String> jComboBoxAnalystBase;
	private JComboBox<String> jComboBoxAnalystTop;
	private JComboBox<String> jComboBoxBoundaryBase;
	private JComboBox<String> jComboBoxBoundaryTop;
	private JComboBox<String> jComboBoxColumn;
	private JComboBox<IGDScheme> jComboBoxScheme;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private JLabel jLabel16;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	private JSeparator jSeparator1;
	private JTextField jTextFieldCreated;
	private JTextField jTextFieldCreator;
	private JTextField jTextFieldDate;
	private JTextField jTextFieldLastModified;
	private JTextField jTextFieldLowerUnitFormal;
	private JTextField jTextFieldLowerUnitName;
	private JTextField jTextFieldSampleBase;
	private JTextField jTextFieldSampleTop;
	private JTextField jTextFieldSeparator;
	private JTextField jTextFieldUpperUnitFormal;
	private JTextField jTextFieldUpperUnitName;
	// End of variables declaration//GEN-END:variables

}
