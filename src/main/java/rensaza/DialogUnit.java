/*
 * Adds a new stratigraphic unit to a scheme, or edits an existing one, through a Swing form. The
 * form is first filled from the unit and a builder is chosen or copied from it: scheme type 2 gets
 * a LithostratUnit builder, 26 a Chron builder, any other an IGDUnit builder. Each later edit goes
 * into that one builder, which the OK handler checks and then saves with scheme.addUnit or
 * scheme.updateUnit. When an edited IGDUnit's top or base age moves, other units whose ages
 * matched the old value can be moved with it, part before and part after the save, and everything
 * ends in one database commit. setAgeRef lets an age be derived from a unit in the parent scheme,
 * and enableRefFields then makes that age field read-only.
 */
package rensaza;

import com.stratadata.model3.scheme.Confidence;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import model3.Chron;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.IGDUnitClass;
import model3.LithostratUnit;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Dialog for adding or editing a unit
 */
public class DialogUnit extends SBDialog 
{
    /**
     * Scheme the unit belongs to; it supplies the database, the scheme type that drives the form
     * layout, the unit list searched for age links and the add/update calls.
     */
    private final IGDScheme		scheme;
    /**
     * Passed to SB.floatFieldVal by both age key handlers.
     */
    private static final int		AGELEN		= 8;		// Max number of digits
    /**
     * Passed to SB.lenField by the unit name key handler.
     */
    private static final int		NAMELEN		= 80;		// Max unit name length
    /**
     * Passed to SB.lenField by the abbreviation key handler.
     */
    private static final int		ABBLEN		= 80;		// Max abbreviation length
    /**
     * Starts empty and is filled by setHierCombo, so list index i stands for hierarchy level i+1.
     */
    private final DefaultComboBoxModel	modelHier	= new DefaultComboBoxModel();
    private final DefaultComboBoxModel	modelPolarity	= new DefaultComboBoxModel(Chron.Polarity.values());
    /**
     * The two confidence combos get separate models because a Swing combo model holds the
     * selection, so a shared model would make youngest and oldest confidence always show the same
     * value.
     */
    private final DefaultComboBoxModel	modelConfidence1= new DefaultComboBoxModel(Confidence.values());
    private final DefaultComboBoxModel	modelConfidence2= new DefaultComboBoxModel(Confidence.values());

    /**
     * Null means the dialog is in Add mode; after a successful OK it holds the unit returned by
     * addUnit or updateUnit.
     */
    IGDUnitBase				unit;				// Same class as builder, bu can't be sure at runtime
    /**
     * Holds every pending change, including the resolved age reference units u_age_ref and
     * l_age_ref, until OK saves it.
     */
    private IGDUnitBase.Builder		builder;			// or prevent them being different
    
    /**
     * initComponents must run before init, because init fills and hides the components it creates.
     */
    public DialogUnit(JDialog parent, boolean modal, IGDScheme scheme, IGDUnitBase unit) {
        super(parent, modal);
	this.unit  = unit;
	this.scheme = scheme;
	initComponents();
	init();
    }
    
    /**
     * Same as the JDialog constructor apart from the parent type.
     */
    public DialogUnit(JFrame parent, boolean modal, IGDScheme scheme, IGDUnitBase unit) {
        super(parent, modal);
	this.unit  = unit;
	this.scheme = scheme;
	initComponents();
	init();
    }
    
    /**
     * Runs in a fixed order: fill the level list, then pick or copy the builder and fill the
     * fields, then check write permission, then hide controls by scheme type, then pack and set
     * which age fields can be edited.
     */
    private void init(){
	setHierCombo();
	
	// Add mode: nothing is loaded and the builder class depends only on the scheme type.
	if ( unit == null ){
	    setTitle("Unit : Add");
	    switch (scheme.getIGDType()) {
		case 2 -> builder = new LithostratUnit.Builder(scheme.getDatabase());
		case 26 -> builder = new Chron.Builder(scheme.getDatabase());
		default -> builder = new IGDUnit.Builder(scheme.getDatabase());
	    }
	}
	else {
	    setTitle("Unit : Edit");
	    try {
		// Edit mode copies the unit into a builder, so the unit itself is not changed until OK
		// saves the builder; errors are shown and init carries on.
		builder = IGDUnitBase.Builder.copyOf(unit, scheme.getDatabase());
	    } catch (SQLException sql){
		FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
	    }
	    catch (SBException sbe) {
		StackError.showStackError("Error", sbe);
	    }
	    
	    // Inject unit details into the page.
	    
	    jComboBoxUnitType.setSelectedIndex(unit.getHier() - 1);
	    // The abbreviation, comments, age and confidence fields are filled only for the unit types
	    // that have them.
	    jTextFieldUnitName.setText(unit.getName());
    
	    if ( unit instanceof IGDUnit ) {
		jTextFieldAbbreviation.setText(((IGDUnit)unit).getAbr());
		jTextAreaComments.setText(((IGDUnit)unit).getComments());
	    }
	    else if ( unit instanceof LithostratUnit) {
		jTextFieldAbbreviation.setText(((LithostratUnit)unit).getAbr());
	    }

	    // Ages are optional; a null age leaves its field empty.
	    if ( unit.getUage() != null )
		jTextFieldYoungest.setText(""+unit.getUage());
	    if ( unit.getLage() != null )
		jTextFieldOldest.setText(""+unit.getLage());

	    // For a derived age the reference unit is looked up by ID in this scheme first, then in
	    // the parent scheme, and stored in the builder so that the OK checks and the reference
	    // text use the same object.
	    try {
		if ( unit instanceof IGDUnit && ((IGDUnit)unit).isAgeDerived(true) ) {
		    IGDUnit.Builder b = (IGDUnit.Builder) builder;
		    b.u_age_ref=scheme.findUnit(((IGDUnit)unit).getAgeRef(true));
		    if ( b.u_age_ref == null ) {
			// Not found in this scheme, so search the parent scheme.
			IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(scheme.getParentSchID());
			b.u_age_ref = parentScheme.findUnit(((IGDUnit)unit).getAgeRef(true));
		    }
		    // Shows the percentage followed by the reference unit, for example a percent of 25
		    // gives "25% " then the unit's text.
		    jTextFieldYoungestRef.setText(((IGDUnit)unit).getAgePercent(true)+"% "+b.u_age_ref);
		    // A derived top age replaces the plain value written above with the value from
		    // SB.roundToSignificantFigures with 4.
		    jTextFieldYoungest.setText(""+ SB.roundToSignificantFigures(unit.getUage(),4));
		}
		if ( unit instanceof IGDUnit && ((IGDUnit)unit).isAgeDerived(false) ) {
		    IGDUnit.Builder b = (IGDUnit.Builder) builder;
		    b.l_age_ref=scheme.findUnit(((IGDUnit)unit).getAgeRef(false));
		    if ( b.l_age_ref == null ) {
			// Not found in this scheme, so search the parent scheme.
			IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(scheme.getParentSchID());
			b.l_age_ref = parentScheme.findUnit(((IGDUnit)unit).getAgeRef(false));
		    }
		    jTextFieldOldestRef.setText(((IGDUnit)unit).getAgePercent(false)+"% "+b.l_age_ref);
		    jTextFieldOldest.setText(""+SB.roundToSignificantFigures(unit.getLage(),4));
		}
	    } catch (SQLException sql) { 
		FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
	    }
	    
	    // The colour is kept only as this read-only field's background, which the OK handler reads
	    // back.
	    jTextFieldColour.setBackground(unit.getColour());

	    // Chron units show polarity, lithostratigraphic units get their confidence combos
	    // disabled, and any other unit is treated as an IGDUnit for its two confidence values.
	    if ( unit instanceof Chron ) {
		jComboBoxPolarity.setSelectedItem(((Chron)unit).getPolarity());
	    } else if ( unit instanceof LithostratUnit) {
		jComboBoxYoungestConf.setEnabled(false);
		jComboBoxOldestConf.setEnabled(false);
	    } else {
		jComboBoxYoungestConf.setSelectedItem(((IGDUnit)unit).getConfidence(true));
		jComboBoxOldestConf.setSelectedItem(((IGDUnit)unit).getConfidence(false));
	    }
	}
		
	try {
	    // Without write permission OK is disabled and a tooltip explains why; with it, OK becomes
	    // the default button so Enter confirms. If the check itself fails, the trace is printed
	    // and OK stays enabled but is not the default button.
	    if ( !scheme.canWrite(scheme.getDatabase(), null) ) {
		jButtonOK.setEnabled(false);
		jButtonOK.setToolTipText("You do not have permission to edit this scheme");
	    }
	    else
		getRootPane().setDefaultButton(jButtonOK);
	} catch (SQLException sqle){
	    sqle.printStackTrace();
	}

	// Case 2 has no break, so it disables the confidence combos and also falls into default, which
	// hides polarity; case 26 keeps polarity but hides the abbreviation, colour, derived-reference
	// and confidence controls.
	switch (scheme.getIGDType()) {
	    case 2:
		jComboBoxOldestConf.setEnabled(false);
		jComboBoxYoungestConf.setEnabled(false);
	    default:
		jComboBoxPolarity.setVisible(false);
		jLabelPolarity.setVisible(false);
		break;
	    case 26:
		jTextFieldAbbreviation.setVisible(false);
		jTextAreaComments.setVisible(false);
		jLabelAbr.setVisible(false);
		jTextFieldColour.setVisible(false);
		jButtonChooseColour.setVisible(false);
		jLabelColour.setVisible(false);
		jTextFieldYoungestRef.setVisible(false);
		jButtonYoungestRef.setVisible(false);
		jLabelYoungestRef.setVisible(false);
		jTextFieldOldestRef.setVisible(false);
		jButtonOldestRef.setVisible(false);
		jLabelOldestRef.setVisible(false);
		jLabelOldestConf.setVisible(false);
		jLabelYoungestConf.setVisible(false);
		jComboBoxOldestConf.setVisible(false);
		jComboBoxYoungestConf.setVisible(false);
		break;
	}
	pack();		// If this comes too soon invisible fields don't get counted!
	// Must come after the builder is set, since the editable state depends on whether the
	// builder's ages have a reference ID.
	enableRefFields();
    }
    
    /**
     * Adds one name per level from 1 to the scheme's level count, so with 3 levels the combo gets
     * 3 entries and index 0 means level 1; the Edit path and OK depend on this offset of one.
     */
    private void setHierCombo() {
	int nHier = IGDIntervalZone.getNHier(scheme.getIGDType(), true);
	for ( int hier =1; hier <= nHier; hier++){
	    modelHier.addElement(IGDIntervalZone.getHierName(scheme.getIGDType(), hier));
	}
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code.
     * The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxUnitType = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldUnitName = new javax.swing.JTextField();
        jLabelAbr = new javax.swing.JLabel();
        jTextFieldAbbreviation = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldYoungest = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jTextFieldOldest = new javax.swing.JTextField();
        jLabelColour = new javax.swing.JLabel();
        jTextFieldColour = new javax.swing.JTextField();
        jButtonChooseColour = new javax.swing.JButton();
        jLabelPolarity = new javax.swing.JLabel();
        jComboBoxPolarity = new javax.swing.JComboBox<>();
        jLabelYoungestRef = new javax.swing.JLabel();
        jTextFieldYoungestRef = new javax.swing.JTextField();
        jButtonYoungestRef = new javax.swing.JButton();
        jLabelOldestRef = new javax.swing.JLabel();
        jTextFieldOldestRef = new javax.swing.JTextField();
        jButtonOldestRef = new javax.swing.JButton();
        jLabelYoungestConf = new javax.swing.JLabel();
        jComboBoxYoungestConf = new javax.swing.JComboBox<>();
        jLabelOldestConf = new javax.swing.JLabel();
        jComboBoxOldestConf = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComments = new javax.swing.JTextArea();

        // Closing the window just disposes it, which has the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jButtonOK.setText("OK");
        // The listeners forward each event to the private handler of the same name further down.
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

        jLabel1.setText("Unit type:");

        // The level combo and the polarity and confidence combos use the model fields, so their
        // entries come from setHierCombo and the enums.
        jComboBoxUnitType.setModel(modelHier);

        jLabel2.setText("Unit name:");

        // Each text field gets a focus handler that selects its text and a key handler that checks
        // each typed key.
        jTextFieldUnitName.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldUnitNameFocusGained(evt);
            }
        });
        jTextFieldUnitName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldUnitNameKeyTyped(evt);
            }
        });

        jLabelAbr.setText("Abbreviation:");

        jTextFieldAbbreviation.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldAbbreviationFocusGained(evt);
            }
        });
        jTextFieldAbbreviation.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldAbbreviationKeyTyped(evt);
            }
        });

        jLabel4.setText("Youngest:");

        jTextFieldYoungest.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldYoungestFocusGained(evt);
            }
        });
        jTextFieldYoungest.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldYoungestKeyTyped(evt);
            }
        });

        jLabel5.setText("Oldest:");

        jTextFieldOldest.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldOldestFocusGained(evt);
            }
        });
        jTextFieldOldest.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldOldestKeyTyped(evt);
            }
        });

        jLabelColour.setText("Colour:");

        // Not editable; the colour can only be changed through the chooser button.
        jTextFieldColour.setEditable(false);

        jButtonChooseColour.setText("...");
        jButtonChooseColour.setToolTipText("Select colour");
        jButtonChooseColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChooseColourActionPerformed(evt);
            }
        });

        jLabelPolarity.setText("Polarity:");

        jComboBoxPolarity.setModel(modelPolarity);
        jComboBoxPolarity.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxPolarityActionPerformed(evt);
            }
        });

        jLabelYoungestRef.setText("Derived:");

        // The reference text fields are read-only and are written only by init and setAgeRef.
        jTextFieldYoungestRef.setEditable(false);

        jButtonYoungestRef.setText("...");
        jButtonYoungestRef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonYoungestRefActionPerformed(evt);
            }
        });

        jLabelOldestRef.setText("Derived:");

        jTextFieldOldestRef.setEditable(false);
        jTextFieldOldestRef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldOldestRefActionPerformed(evt);
            }
        });

        jButtonOldestRef.setText("...");
        jButtonOldestRef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOldestRefActionPerformed(evt);
            }
        });

        jLabelYoungestConf.setText("Confidence:");

        jComboBoxYoungestConf.setModel(modelConfidence1);

        jLabelOldestConf.setText("Confidence:");

        jComboBoxOldestConf.setModel(modelConfidence2);

        jLabel3.setText("Comments:");

        jTextAreaComments.setColumns(20);
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setRows(5);
        jScrollPane1.setViewportView(jTextAreaComments);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonOK)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonCancel)
                .add(10, 10, 10))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabelPolarity)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabelColour)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel5)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel4)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel2)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jTextFieldOldest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jTextFieldYoungest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .add(jLabelYoungestRef)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jTextFieldYoungestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 92, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(jLabelOldestRef)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jTextFieldOldestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 92, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jButtonYoungestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabelYoungestConf)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jComboBoxYoungestConf, 0, 70, Short.MAX_VALUE))
                            .add(layout.createSequentialGroup()
                                .add(jButtonOldestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabelOldestConf)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jComboBoxOldestConf, 0, 70, Short.MAX_VALUE))))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jComboBoxUnitType, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jTextFieldUnitName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 192, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(jLabelAbr)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jTextFieldAbbreviation))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jComboBoxPolarity, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonChooseColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jScrollPane1))
                .addContainerGap())
        );
        // Gives OK and Cancel the same width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxUnitType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextFieldUnitName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jLabelAbr)
                    .add(jTextFieldAbbreviation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jTextFieldYoungest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabelYoungestRef)
                    .add(jTextFieldYoungestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonYoungestRef)
                    .add(jLabelYoungestConf)
                    .add(jComboBoxYoungestConf, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jTextFieldOldest, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabelOldestRef)
                    .add(jTextFieldOldestRef, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonOldestRef)
                    .add(jLabelOldestConf)
                    .add(jComboBoxOldestConf, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelColour)
                    .add(jTextFieldColour, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonChooseColour))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabelPolarity)
                    .add(jComboBoxPolarity, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonChooseColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChooseColourActionPerformed
        // The chooser opens on the current colour and returns null when cancelled, in which case
        // the old colour stays.
        Color colour = JColorChooser.showDialog(this, "Unit Colour : Select", jTextFieldColour.getBackground());
	if ( colour != null ){
	    jTextFieldColour.setBackground(colour);
	}
    }//GEN-LAST:event_jButtonChooseColourActionPerformed

    private void jTextFieldAbbreviationFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldAbbreviationFocusGained
	// Selecting all the text on focus means typing replaces the value.
	jTextFieldAbbreviation.setSelectionStart(0);
	jTextFieldAbbreviation.setSelectionEnd(jTextFieldAbbreviation.getText().length());
    }//GEN-LAST:event_jTextFieldAbbreviationFocusGained

    private void jTextFieldAbbreviationKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldAbbreviationKeyTyped
	// Beeps whenever SB.lenField returns true for the key just typed.
	if (SB.lenField(jTextFieldAbbreviation,ABBLEN,evt) ) getToolkit().beep();
    }//GEN-LAST:event_jTextFieldAbbreviationKeyTyped

    private void jTextFieldUnitNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldUnitNameKeyTyped
	// Beeps whenever SB.lenField returns true, using the 80 character name limit.
	if (SB.lenField(jTextFieldUnitName,NAMELEN,evt) ) getToolkit().beep();
    }//GEN-LAST:event_jTextFieldUnitNameKeyTyped

    private void jTextFieldUnitNameFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldUnitNameFocusGained
	jTextFieldUnitName.setSelectionStart(0);
	jTextFieldUnitName.setSelectionEnd(jTextFieldUnitName.getText().length());
    }//GEN-LAST:event_jTextFieldUnitNameFocusGained

    /**
     * Beeps whenever SB.floatFieldVal returns true, using the 8 digit limit.
     */
    private void jTextFieldOldestKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldOldestKeyTyped
	if (SB.floatFieldVal(jTextFieldOldest, AGELEN, evt, false) ) getToolkit().beep();
    }//GEN-LAST:event_jTextFieldOldestKeyTyped

    private void jTextFieldOldestFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldOldestFocusGained
	jTextFieldOldest.setSelectionStart(0);
	jTextFieldOldest.setSelectionEnd(jTextFieldOldest.getText().length());
    }//GEN-LAST:event_jTextFieldOldestFocusGained

    private void jTextFieldYoungestFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextFieldYoungestFocusGained
	jTextFieldYoungest.setSelectionStart(0);
	jTextFieldYoungest.setSelectionEnd(jTextFieldYoungest.getText().length());
    }//GEN-LAST:event_jTextFieldYoungestFocusGained

    private void jTextFieldYoungestKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldYoungestKeyTyped
	// Same check as the oldest age field.
	if (SB.floatFieldVal(jTextFieldYoungest, AGELEN, evt, false) ) getToolkit().beep();
    }//GEN-LAST:event_jTextFieldYoungestKeyTyped

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
	// Nothing has been written to the database before OK, so disposing is enough to drop all
	// edits.
	dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Checks the form, copies it into the builder, moves matching ages of other units if the user
     * agrees, saves, then commits once; any warning return leaves the dialog open for correction.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
	try {
	    String	name = jTextFieldUnitName.getText();
	    // Only an empty name is refused; a name of spaces is let through.
	    if ( name.isEmpty() ) {
		JOptionPane.showMessageDialog(this, "Enter a unit name", "Warning", JOptionPane.WARNING_MESSAGE);
		return;
	    }
	    builder .name(name);
	    // Turns the combo index back into a level, for example index 2 becomes level 3.
	    builder .hier(jComboBoxUnitType.getSelectedIndex()+1);

	    // A blank field becomes null, meaning no age; text that is not a number makes
	    // Double.valueOf throw NumberFormatException, which is reported by the RuntimeException
	    // handler below.
	    Double uAge= jTextFieldYoungest.getText().isBlank()?null:Double.valueOf(jTextFieldYoungest.getText());
	    Double lAge= jTextFieldOldest.getText().isBlank()?null:Double.valueOf(jTextFieldOldest.getText());

	    // Oldest must not be less than youngest: youngest 10 with oldest 5 is refused, equal ages
	    // are allowed, and the check is skipped when either is empty.
	    if ( ((lAge)!= null) && (uAge != null) 
		    && (lAge < uAge) ) {
		JOptionPane.showMessageDialog(this, "Oldest age is less than youngest age", "Warning", JOptionPane.WARNING_MESSAGE);
		return;
	    }

	    // Prepare to deal with re-setting other unit ages to match new age of this unit

	    List<IGDUnit> toUpdateUageToNewTop=null;
	    // These lists and flags are shared between the prompts before the save and the updates
	    // after it, so they are declared outside the branches; lists left null are ignored by
	    // updateAgeList.
	    List<IGDUnit> toUpdateUageToNewBase=null;
	    List<IGDUnit> toUpdateLageToNewTop=null;
	    List<IGDUnit> toUpdateLageToNewBase=null;

	    boolean updateTopAge=false;
	    boolean updateBaseAge=false;
	    double  origUage=0;
	    double  origLage=0;

	    // Ages closer than this are treated as equal when spotting changes and matching other
	    // units.
	    final double AGEMIN = 0.000001;

	    if ( builder instanceof IGDUnit.Builder) {			// Regular IGDUnit
		IGDUnit.Builder unitBuilder = (IGDUnit.Builder) builder;
		// Abbreviation, colour, comments and both confidences are copied for every IGDUnit,
		// whether or not its ages are derived.
		unitBuilder .abr (jTextFieldAbbreviation.getText())
			    .colour(jTextFieldColour.getBackground())
			    .comments(jTextAreaComments.getText());
		unitBuilder.getigdAge(true).setConfidence((Confidence) jComboBoxYoungestConf.getSelectedItem());
		unitBuilder.getigdAge(false).setConfidence((Confidence) jComboBoxOldestConf.getSelectedItem());

		// An age is taken from the text field only when it has no reference ID, so a derived age
		// keeps the value computed from its reference.
		if ( unitBuilder.getigdAge(true).getRefID() == 0 ) unitBuilder.age(true, uAge);	// Set the manual age
		if ( unitBuilder.getigdAge(false).getRefID() == 0 ) unitBuilder.age(false, lAge);

		// We must ensure that ALL derived units are of HIGHER level that base unit
		// This should prevent any circular references

		if( (unitBuilder.u_age_ref != null) 
			&& (scheme.findUnit(unitBuilder.u_age_ref.getName())) != null 
			&& (unitBuilder.u_age_ref.getHier() >= builder.getHier()) ) {
		    // ERROR - must return before setting age
		    JOptionPane.showMessageDialog(this,
			    "Illegal youngest boundary unit reference: boundary age must be derived from higher level unit.\n"
				    +"Update unit type or youngest boundary unit relationship",
			    getTitle(), JOptionPane.WARNING_MESSAGE);
		    // An age may only come from a unit of a lower level number; for example a level 3 unit
		    // may use a level 2 reference but not another level 3 one. The check runs only when
		    // the reference is found by name in this scheme, so references from the parent scheme
		    // pass.
		    return;
		}
		if( (unitBuilder.l_age_ref != null) 
			&& (scheme.findUnit(unitBuilder.l_age_ref.getName())) != null 
			&& (unitBuilder.l_age_ref.getHier() >= builder.getHier()) ) {
		    // ERROR - must return before setting age
		    JOptionPane.showMessageDialog(this,
			    "Illegal oldest boundary unit reference: boundary age must be derived from higher level unit.\n"
				    +"Update unit type or oldest boundary unit relationship",
			    getTitle(), JOptionPane.WARNING_MESSAGE);
		    // Same rule for the oldest boundary reference.
		    return;
		}
    
		// Find units referenced and warn of any errors

		if ( unit != null ){
		    // Edit mode: if any unit in the scheme takes its top or base age from this unit and
		    // sits at the same or a lower level number than the new level, the change is refused.
		    // For example a level 2 referrer blocks moving this unit to level 2 or 3.
		    for ( IGDUnit base:scheme.getUnits() )
			for ( boolean b: new boolean[] {true,false} )
			    if ( base.getAgeRef(b) == unit.getUnitID() && base.getHier() <= builder.getHier() ) {
				JOptionPane.showMessageDialog(this, "Can't change unit type because this unit is referenced by '" 
					+ base 
					+ "' at "
					+ IGDIntervalZone.getHierName(scheme.getIGDType(),base.getHier())
					+" level\n(boundary age must be derived from higher level unit)",
					getTitle(), JOptionPane.WARNING_MESSAGE );
				// Returning here leaves the database untouched, since no unit has been written
				// yet.
				return;
			    }

		    // Both original ages are read only when the unit has ages, which keeps null values
		    // from being unboxed.
		    if ( unit.hasAges()) {
			origUage = ((IGDUnit)unit).getUage();
			origLage = ((IGDUnit)unit).getLage();
			// A change counts only when the new age is set and differs by more than AGEMIN; for
			// example 10.0 to 10.5 differs by 0.5, so updateTopAge becomes true.
			updateTopAge = (builder.getUage() != null && Math.abs(origUage - builder.getUage()) > AGEMIN);
			updateBaseAge = (builder.getLage() != null && Math.abs(origLage - builder.getLage()) > AGEMIN);
			if ( updateTopAge ) {
			    toUpdateUageToNewTop = new LinkedList<>();
			    toUpdateLageToNewTop = new LinkedList<>();

			    // Remember, units can refer to themselves so we cannot re-set this unit's age until we've checked for matches affected by old age		

			    for ( IGDUnit base:scheme.getUnits() ) {
				if ( base.getUnitID() != builder.getOriginalID() && !base.isAgeDerived(true)) {
				    if ( ((base.getUage() != null && Math.abs(origUage - base.getUage()) < AGEMIN )) && !base.isAgeDerived(true) )
					toUpdateUageToNewTop.add(base);
				    if ( ( (base.getLage() != null &&  Math.abs(origUage - base.getLage()) < AGEMIN )) && !base.isAgeDerived(false) )
					toUpdateLageToNewTop.add(base);
				}
			    }
			    // Only ask the question if there is something to do
			    if ( !toUpdateUageToNewTop.isEmpty() || !toUpdateLageToNewTop.isEmpty() ){
				String msg = "Update other unit ages to new upper age?\n";
				for ( IGDUnit u: toUpdateUageToNewTop )
				    msg = msg + "Top: "+u.getName()+"\n";
				for ( IGDUnit u: toUpdateLageToNewTop )
				    msg = msg + "Base: "+u.getName()+"\n";
				int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);

				// Cancel stops before anything is written.
				if ( opt == JOptionPane.CANCEL_OPTION ) return;
				// On Yes one list is applied now and the other after this unit is saved. For
				// example with an old top of 10 moved to 8, units whose base was 10 get base 8 now
				// and units whose top was 10 get top 8 after the save; a move from 8 to 10 does it
				// the other way round.
				if ( opt == JOptionPane.YES_OPTION ) {

				    // Work out which units need updating - only those from top in need of changes
				    // Always update old age first to avoid age reference problems

				    if ( origUage > builder.getUage() ){
					// Updating old age; units above must be to new age below
					updateAgeList(false, builder.getUage(), toUpdateLageToNewTop);
				    }
				    else if ( origUage < builder.getUage() ){
					updateAgeList(true, builder.getUage(), toUpdateUageToNewTop);
				    }
				}
				else {
				    // On No the lists are emptied, so the updates after the save do nothing and
				    // only this unit changes.
				    toUpdateUageToNewTop.clear();
				    toUpdateLageToNewTop.clear();
				}
			    }
			}

			// Same search for the base age, except that here each unit's derived flag is checked
			// only for the top or base it would change.
			if ( updateBaseAge ) {
			    toUpdateUageToNewBase = new LinkedList<>();
			    toUpdateLageToNewBase = new LinkedList<>();

			    for ( IGDUnit base:scheme.getUnits() ) {
				if ( base.getUnitID() != builder.getOriginalID() ) {
				    if ( ((base.getUage() != null && Math.abs(origLage - base.getUage()) < AGEMIN ))
					    && !base.isAgeDerived(true) )
					toUpdateUageToNewBase.add(base);
				    if ( ((base.getLage() != null && Math.abs(origLage - base.getLage()) < AGEMIN))
					    && !base.isAgeDerived(false) )
					toUpdateLageToNewBase.add(base);
				}
			    }
			    // Only ask the question if there is something to do
			    if ( !toUpdateUageToNewBase.isEmpty() || !toUpdateLageToNewBase.isEmpty() ){
				String msg = "Update other unit ages to new lower age?\n";
				for ( IGDUnit u: toUpdateUageToNewBase )
				    msg = msg + "Top: "+u.getName()+"\n";
				for ( IGDUnit u: toUpdateLageToNewBase )
				    msg = msg + "Base: "+u.getName()+"\n";
				int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);

				// Cancel here rolls back, which also undoes any neighbour ages already written in
				// the top-age step, and returns.
				if ( opt == JOptionPane.CANCEL_OPTION ) {
				    scheme.getDatabase().doRollback();
				    return;
				}
				// On Yes, if the base moves older (say 20 to 25), tops that matched 20 are set to
				// 25 now and bases that matched 20 after the save; if it moves younger, bases go
				// now and tops after the save.
				if ( opt == JOptionPane.YES_OPTION ) {				
				    // Work out which units need updating - only those from top in need of changes
				    // Units below we always update old age
				    if ( origLage < builder.getLage() ){
					// Updating old age
					updateAgeList(true, builder.getLage(), toUpdateUageToNewBase);
				    }
				    else if ( origLage > builder.getLage() ){
					updateAgeList(false, builder.getLage(), toUpdateLageToNewBase);
				    }
				}
				else {
				    // No leaves both lists empty, so only this unit's own base age changes.
				    toUpdateUageToNewBase.clear();
				    toUpdateLageToNewBase.clear();
				}
			    }
			}
		    }
		}
	    } else if ( builder instanceof LithostratUnit.Builder ){	// Lithostratgraphy
		// Lithostratigraphic units have no comments, confidence or age references; only
		// abbreviation, colour and ages are copied.
		LithostratUnit.Builder unitBuilder = (LithostratUnit.Builder) builder;
		unitBuilder.abr(jTextFieldAbbreviation.getText()).colour(jTextFieldColour.getBackground());
		// Four age values: the first two take the youngest age and the last two the oldest, with
		// empty fields turned into 0; for example youngest 5 and oldest empty gives 5, 5, 0, 0.
		double[] age = new double[4];
		age[0] = age[1] = (uAge==null) ? 0 :uAge;
		age[2] = age[3] = (lAge==null) ? 0 :lAge;
		unitBuilder.age(age);
	    }	    
	    else if ( builder instanceof Chron.Builder) {			// Chronostratigraphy
		// Chron units take the polarity and both ages, which may be null.
		Chron.Builder chronBuilder = (Chron.Builder) builder;
		chronBuilder.polarity((Chron.Polarity) jComboBoxPolarity.getSelectedItem());
		chronBuilder.uAge(uAge).lAge(lAge);
	    }
	    // Add or update by mode; the returned unit replaces the field, so a second OK in the same
	    // dialog would update it instead of adding another.
	    if ( unit == null )
		unit = scheme.addUnit(builder);
	    else {
		unit = scheme.updateUnit(builder);
		// Applies the list not used before the save; updateAgeList empties each list it processes,
		// so no unit is updated twice.
		if (updateTopAge) {
		    if ( origUage > builder.getUage() ){
			// Updating old age; units above must be to new age below
			updateAgeList(true, builder.getUage(), toUpdateUageToNewTop);
		    }
		    else if ( origUage < builder.getUage() ){
			updateAgeList(false, builder.getUage(), toUpdateLageToNewTop);
		    }
		}

		// Second half of the base-age update, again using the list not already applied.
		if ( updateBaseAge ) {
		    if ( origLage < builder.getLage() ){
			// Updating old age
			updateAgeList(false, builder.getLage(), toUpdateLageToNewBase);
		    }
		    else if ( origLage > builder.getLage() ){
			updateAgeList(true, builder.getLage(), toUpdateUageToNewBase);
		    }
		}
	    }
	    // All writes above, the neighbour updates included, are committed here together; observers
	    // and setOK follow only when every step has succeeded.
	    scheme.getDatabase().commit();
	    scheme.notifyObservers();
	    setOK();
	} catch (InvalidFieldException e) {
	    // Field errors keep the dialog open with the message, and nothing is committed.
	    JOptionPane.showMessageDialog(this, "Cannot update unit:\n"+e.getMessage(), 
		getTitle(), JOptionPane.WARNING_MESSAGE);
	} catch (SQLException ex) {
	    // On a database error the whole transaction is rolled back before the error is shown.
	    scheme.getDatabase().doRollback();
	    FrameRensaza.showStackError("SQL Error", ex, scheme.getDatabase());
	} catch (SBException sbe) {
	    // SBException and RuntimeException, bad number text included, are shown without a
	    // rollback.
	    StackError.showStackError("Error", sbe);
	} catch (RuntimeException re) {
	    StackError.showStackError("", re);
	}
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Gives each listed unit the new top age (updateTop true) or base age (false) by copying it
     * into a builder, setting that age and calling scheme.updateUnit. Each unit is removed once
     * saved, so the list is empty afterwards and a second call with it does nothing; nothing is
     * committed here.
     */
    private void updateAgeList (boolean updateTop, double newAge, List<IGDUnit> toUpdate) 
    	throws SQLException, SBException, InvalidFieldException {
	// Lists that were never created because no age changed arrive as null and are skipped.
	if ( toUpdate == null ) return;
	Iterator<IGDUnit> it = toUpdate.iterator();
	while ( it.hasNext() ){
	    final IGDUnit u = it.next();
	    IGDUnit.Builder updateBuilder = (IGDUnit.Builder)IGDUnit.Builder.copyOf(u, scheme.getDatabase());
	    updateBuilder.age(updateTop, newAge);
	    scheme.updateUnit(updateBuilder);
	    // Removing through the iterator is what lets the same list be passed again safely after
	    // the save.
	    it.remove();
	}
    }
    
    private void jButtonYoungestRefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonYoungestRefActionPerformed
	// Opens the reference picker for the youngest age.
	setAgeRef(true);
    }//GEN-LAST:event_jButtonYoungestRefActionPerformed

    private void jButtonOldestRefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOldestRefActionPerformed
	// Opens the reference picker for the oldest age.
	setAgeRef(false);
    }//GEN-LAST:event_jButtonOldestRefActionPerformed

    private void jTextFieldOldestRefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldOldestRefActionPerformed
    }//GEN-LAST:event_jTextFieldOldestRefActionPerformed

    private void jComboBoxPolarityActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxPolarityActionPerformed
    }//GEN-LAST:event_jComboBoxPolarityActionPerformed

    /**
     * Lets the user choose a parent-scheme unit and percentage from which the top (upper true) or
     * base age is derived, or clear the reference, and writes the result into the builder and the
     * form without saving anything.
     */
    private void setAgeRef(boolean upper){
	try {
	    // Type 2 schemes cannot use derived ages.
	    if ( scheme.getIGDType()==2 ) {
		JOptionPane.showMessageDialog(this, "Derived ages are not available for Lithostratigraphy schemes.",
		    getTitle(), JOptionPane.WARNING_MESSAGE);
		return;
	    }
	    IGDScheme parentScheme = scheme.getDatabase().getIGDScheme(scheme.getParentSchID());
	    // References come from the parent scheme, so without one there is nothing to choose from.
	    if ( parentScheme == null ) {
		JOptionPane.showMessageDialog(this, "You must set a parent scheme.",
		    getTitle(), JOptionPane.WARNING_MESSAGE);
		return;
	    }

	    // We need to check to see if ageRef has already been set and if so find it
	    IGDUnitClass ageRef=null;
	    // Finds the current reference in this scheme first and then in the parent, so the picker
	    // can open on it.
	    if ( unit != null && ((IGDUnit)unit).isAgeDerived(upper) ) {		
		ageRef = scheme.findUnit(((IGDUnit)unit).getAgeRef(upper));
		if ( ageRef == null ) {
		    ageRef = parentScheme.findUnit(((IGDUnit)unit).getAgeRef(upper));
		}
	    }
	    // Loads the parent scheme's units before the picker opens.
	    parentScheme.loadUnits();
	    // For a new unit the starting percentage is 100 for the top and 0 for the base; when
	    // editing it is the unit's stored percentage.
	    DialogIGDAge dialog = new DialogIGDAge(this, true, parentScheme, scheme, null, scheme.getName(), ageRef,
		(unit==null)?(upper?100:0):((IGDUnit)unit).getAgePercent(upper) , unit);
	    dialog.setLocationRelativeTo(this);
	    dialog.setVisible(true);
	    if ( dialog.isOK() ) {
		// The age is read before the builder changes, so clearing the reference can put the same
		// value back as a plain manual age.
		Double currentAge = (upper)? ((IGDUnit.Builder)builder).getUage():((IGDUnit.Builder)builder).getLage();

		IGDUnit.Builder unitBuilder = (IGDUnit.Builder) builder;
		// Picking an IGDUnit stores its ID; any other result sets the reference ID to 0 and
		// restores the age read above.
		if ( dialog.ageRef instanceof IGDUnit ) {
		    unitBuilder.ageRef(upper,((IGDUnit)dialog.ageRef).getUnitID());
		} else {
		    unitBuilder.ageRef(upper, 0);
		    if ( upper )
			unitBuilder.age(true, currentAge);
		    else
			unitBuilder.age(false, currentAge);
		}
		// The percentage is always stored, and when a reference exists calcAge recomputes the age
		// from that reference unit.
		unitBuilder.ageVal(upper, dialog.refVal);
		if ( dialog.ageRef != null ){
		    unitBuilder.getigdAge(upper).calcAge(dialog.ageRef);
		}

		// Fill in the derived age
		(upper?jTextFieldYoungest:jTextFieldOldest).setText(""+unitBuilder.getigdAge(upper).getAge());
		(upper?jTextFieldYoungestRef:jTextFieldOldestRef).setText(
		    (unitBuilder.getigdAge(upper).getRefID() > 0)
			?unitBuilder.getigdAge(upper).getPercent()+"% "+dialog.ageRef:"");
		// Keeping the object in the builder lets the OK level check use it.
		if (upper)
		    unitBuilder.u_age_ref = dialog.ageRef;
		else
		    unitBuilder.l_age_ref = dialog.ageRef;
	    }
	    // Updates which age fields can be edited to match the new reference state.
	    enableRefFields();
	} catch (SQLException sql) {
	    FrameRensaza.showStackError("SQL Error", sql, scheme.getDatabase());
	}	
    }
    
    /**
     * An age field is editable unless the builder is an IGDUnit builder whose age on that side has
     * a reference ID; for example after choosing a reference with ID 57 the youngest field becomes
     * read-only, and it is editable again once the ID is 0.
     */
    private void enableRefFields() {
	jTextFieldYoungest.setEditable(!(builder instanceof IGDUnit.Builder) || (((IGDUnit.Builder)builder).getigdAge(true).getRefID() == 0));
	jTextFieldOldest.setEditable(!(builder instanceof IGDUnit.Builder) || (((IGDUnit.Builder)builder).getigdAge(false).getRefID() == 0));
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonChooseColour;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonOldestRef;
    private javax.swing.JButton jButtonYoungestRef;
    private javax.swing.JComboBox jComboBoxOldestConf;
    private javax.swing.JComboBox jComboBoxPolarity;
    private javax.swing.JComboBox jComboBoxUnitType;
    private javax.swing.JComboBox jComboBoxYoungestConf;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabelAbr;
    private javax.swing.JLabel jLabelColour;
    private javax.swing.JLabel jLabelOldestConf;
    private javax.swing.JLabel jLabelOldestRef;
    private javax.swing.JLabel jLabelPolarity;
    private javax.swing.JLabel jLabelYoungestConf;
    private javax.swing.JLabel jLabelYoungestRef;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaComments;
    private javax.swing.JTextField jTextFieldAbbreviation;
    private javax.swing.JTextField jTextFieldColour;
    private javax.swing.JTextField jTextFieldOldest;
    private javax.swing.JTextField jTextFieldOldestRef;
    private javax.swing.JTextField jTextFieldUnitName;
    private javax.swing.JTextField jTextFieldYoungest;
    private javax.swing.JTextField jTextFieldYoungestRef;
    // End of variables declaration//GEN-END:variables
}
