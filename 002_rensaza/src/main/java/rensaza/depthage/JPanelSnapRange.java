/*
 * Swing panel with two decimal fields, an age range and a depth range, used for snapping nodes.
 * setupPanel must run first: it stores the age format and depth unit, sets the unit labels and
 * field limits, attaches document listeners, and then loads the last ranges from the user
 * preferences or the defaults. Each edit to either field is read back through getAgeRange or
 * getDepthRange, cached in the matching field and published as a property change named AGE_RANGE
 * or DEPTH_RANGE, so callers observe the panel with a PropertyChangeListener.
 */
package rensaza.depthage;

import com.stratadata.util.depth.DepthUnits;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rensaza.uiutil.DecimalTextField;
import rensaza.util.UserPrefsHelper;

import util.AgeFormat;

/**
 * This Jpanel Contains the text fields needed to show/edit the data for a Snap Range.
 */
public class JPanelSnapRange extends javax.swing.JPanel {

	/**
	 * Property names passed to firePropertyChange; listeners must register for these exact
	 * strings.
	 */
	public static final String AGE_RANGE = "age range";
	public static final String DEPTH_RANGE = "depth range";

	private static final double DEFAULT_DEPTH_RANGE = 2;
	private static final double MAX_DEPTH_RANGE = 1000000;

	private static final double DEFAULT_AGE_RANGE = 0.500;

	private AgeFormat ageFormat;
	private char depthUnits;
	
	/**
	 * Last values written to or read from the fields; each serves as the old value of the next
	 * property change event.
	 */
	private double  depthRange;
	private double  ageRange;
	
	/** Creates new form JPanelSnapRange */
	public JPanelSnapRange() {
		initComponents();
	}

	
	/**
	 * Must be called before setAgeRange or setDepthRange, since those read ageFormat. Calling it a
	 * second time attaches a second pair of listeners, so each edit runs its change handler twice.
	 */
	public void setupPanel(UserPrefsHelper prefs, char depthUnits, final AgeFormat ageFormat) {

		this.depthUnits = depthUnits;
		this.ageFormat = ageFormat;

		// -- Set Labels
		jLabelAgeUnits.setText(ageFormat.getDescr());
		// Overwrites the fixed label texts set in initComponents.
		jLabelDistanceUnits.setText(DepthUnits.getUnits(depthUnits).getAbr());

		// -- Setup Fields
		((DecimalTextField) jTextFieldAgeRange).init(false, 4600.0, ageFormat.getPrecision());
		((DecimalTextField) jTextFieldAgeRange).setDisplayUnitsMultipler(ageFormat.getMultiplyer());

		((DecimalTextField) jTextFieldDepthRange).init(false, MAX_DEPTH_RANGE, 2);

		// -- Special case for units == feet.
		if (DepthUnits.getUnits(depthUnits) == DepthUnits.F) {
			((DecimalTextField) jTextFieldDepthRange).setDisplayUnitsMultipler(3.280839895013123);
		}

		// -- Listen to the text fields and push changes to the listeners
		jTextFieldDepthRange.getDocument().addDocumentListener(new DocumentListener() {
			// Every kind of document change, including each half of a text replace, re-reads the
			// whole field.
			public void insertUpdate(DocumentEvent e) {
				depthRangeChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				depthRangeChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				depthRangeChanged();
			}
		});
		jTextFieldAgeRange.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				ageRangeChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				ageRangeChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				ageRangeChanged();
			}
		});

		// -- Load the data from the prefs file or it's default
		setAgeRange(prefs.getLastNodeSnapAgeRange(DEFAULT_AGE_RANGE));
		// The listeners are attached before these loads, so loading the preferences can already
		// fire property changes to anyone listening.
		setDepthRange(prefs.getLastNodeSnapDepthRange(DEFAULT_DEPTH_RANGE));

	}

	/**
	 * Writes the value to the field at the format's precision, then caches the unrounded argument,
	 * so the cache may hold more digits than the field shows.
	 */
	public void setAgeRange(double ageRange) {
		((DecimalTextField) jTextFieldAgeRange).setDoubleValue(ageRange, ageFormat.getPrecision());
		this.ageRange = ageRange;
	}

	public void setDepthRange(double depthRange) {
		((DecimalTextField) jTextFieldDepthRange).setDoubleValue(depthRange, 2);
		this.depthRange = depthRange;
	}

	/**
	 * The new value comes from the field text, so an empty or unparsable field is reported as 0.
	 * Component.firePropertyChange sends nothing when old and new are equal, for example when 0.5
	 * is replaced by 0.5.
	 */
	private void ageRangeChanged() {
		double oldValue = this.ageRange;
		double newValue = getAgeRange();
		this.ageRange = newValue;
		firePropertyChange(AGE_RANGE, oldValue, newValue);
	}

	private void depthRangeChanged() {
		double oldValue = this.depthRange;
		double newValue = getDepthRange();
		this.depthRange = newValue;
		firePropertyChange(DEPTH_RANGE, oldValue, newValue);
	}

	/**
	 * Returns 0 rather than null when the field holds no number, so callers cannot tell an empty
	 * field from a zero range.
	 */
	public double getAgeRange() {
		Double result = null;
		result = ((DecimalTextField) jTextFieldAgeRange).getDoubleValue();
		if (result == null) {
			return 0;
		}
		return result;
	}

	public double getDepthRange() {
		Double result = null;
		result = ((DecimalTextField) jTextFieldDepthRange).getDoubleValue();
		if (result == null) {
			return 0;
		}
		return result;
	}

	private void initComponents() {

		jLabel1 = new JLabel();
		jTextFieldAgeRange = new DecimalTextField();
		jLabelAgeUnits = new JLabel();
		jLabel2 = new JLabel();
		jTextFieldDepthRange = new DecimalTextField();
		jLabelDistanceUnits = new JLabel();

		// The -4 left inset offsets the 4-pixel gap that FlowLayout puts before the first
		// component, so the first label lines up with the panel edge.
		setBorder(BorderFactory.createEmptyBorder(0, -4, 0, 0));
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

		jLabel1.setText("Snap within");
		jLabel1.setToolTipText("");
		add(jLabel1);

		jTextFieldAgeRange.setColumns(8);
		add(jTextFieldAgeRange);

		jLabelAgeUnits.setText("Ma");
		add(jLabelAgeUnits);

		jLabel2.setText("and");
		jLabel2.setToolTipText("");
		add(jLabel2);

		jTextFieldDepthRange.setColumns(6);
		jTextFieldDepthRange.setMinimumSize(new Dimension(100, 20));
		add(jTextFieldDepthRange);

		jLabelDistanceUnits.setText("m");
		add(jLabelDistanceUnits);
	}

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabelAgeUnits;
	private JLabel jLabelDistanceUnits;
	private JTextField jTextFieldAgeRange;
	private JTextField jTextFieldDepthRange;

}
