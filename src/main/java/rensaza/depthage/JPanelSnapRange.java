package rensaza.depthage;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rensaza.uiutil.DecimalTextField;
import rensaza.util.UserPrefsHelper;

import util.AgeFormat;
import com.stratadata.util.depth.DepthUnits;

/**
 * "Snap within X age and Y depth" inputs; edits fire AGE_RANGE or DEPTH_RANGE property changes
 * with the old and new values.
 */
public class JPanelSnapRange extends javax.swing.JPanel {

    /**
     * These names must match the strings tested in DialogSnapToEvent's listener.
     */
    public static final String AGE_RANGE = "age range";
    public static final String DEPTH_RANGE = "depth range";

    private static final double DEFAULT_DEPTH_RANGE = 2.0;
    private static final double MAX_DEPTH_RANGE = 1000000;

    private static final double DEFAULT_AGE_RANGE = 0.5;
    
    private AgeFormat ageFormat;
    private char depthUnits;
    
    private double depthRange;
    private double ageRange;
    
    public JPanelSnapRange() {
        initComponents();
    }

    /**
     * Must be called once before use: the text fields and the age and depth formats are set up
     * here, and the range fields do not fire events until it runs.
     */
    public void setupPanel(UserPrefsHelper prefs, char depthUnits, AgeFormat ageFormat) {
        this.depthUnits = depthUnits;
        this.ageFormat = ageFormat;
        jLabelAgeUnits.setText(ageFormat.getDescr());

        jLabelDistanceUnits.setText(DepthUnits.getUnits(depthUnits).getAbr());

        ((DecimalTextField) jTextFieldAgeRange).init(false, 4600, ageFormat.getPrecision());
        ((DecimalTextField) jTextFieldAgeRange).setDisplayUnitsMultipler(ageFormat.getMultiplyer());
        ((DecimalTextField) jTextFieldDepthRange).init(false, MAX_DEPTH_RANGE, 2);
        // Depth is kept in meters and shown in feet when the units are F, so 2.0 m shows as about
        // 6.56 ft.
        if (DepthUnits.getUnits(depthUnits) == DepthUnits.F) {
            // Meters to feet
            ((DecimalTextField) jTextFieldDepthRange).setDisplayUnitsMultipler(3.280839895013123);
        }
        
        jTextFieldDepthRange.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                depthRangeChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                depthRangeChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                depthRangeChanged();
            }
        });
        
        jTextFieldAgeRange.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                ageRangeChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                ageRangeChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                ageRangeChanged();
            }
        });
        
        // These run after the listeners are added, so loading the saved values fires property
        // changes as well.
        setAgeRange(prefs.getLastNodeSnapAgeRange(DEFAULT_AGE_RANGE));
        setDepthRange(prefs.getLastNodeSnapDepthRange(DEFAULT_DEPTH_RANGE));

    }
    
    /**
     * Writes the field and the cached value together; the document listener may fire first and
     * then be overwritten with the same range.
     */
    public void setAgeRange(double range){
        ((DecimalTextField)this.jTextFieldAgeRange).setDoubleValue(range, ageFormat.getPrecision());
        this.ageRange = range;
    }
    
    public void setDepthRange(double range){
        ((DecimalTextField)this.jTextFieldDepthRange).setDoubleValue(range, 2);
        this.depthRange = range;
    }
    
    /**
     * The old value is the cached one, so the listener gets a real before and after pair;
     * firePropertyChange skips the event when both are equal.
     */
    private void ageRangeChanged(){
        double oldValue = this.ageRange;
        double newValue = getAgeRange();
        this.ageRange = newValue;
        firePropertyChange(AGE_RANGE, oldValue, newValue);
    }
    
    private void depthRangeChanged(){
        double oldValue = this.depthRange;
        double newValue = getDepthRange();
        this.depthRange = newValue;
        firePropertyChange(DEPTH_RANGE, oldValue, newValue);
    }
    
    /**
     * A blank or unparsable field counts as a range of 0.
     */
    public double getAgeRange(){
        Double result = ((DecimalTextField)jTextFieldAgeRange).getDoubleValue();
        if (result == null){
            return 0;
        }
        return result;
    }
    
    /**
     * Same as age: an empty field yields 0, not null.
     */
    public double getDepthRange(){
        Double result = ((DecimalTextField)jTextFieldDepthRange).getDoubleValue();
        if (result == null){
            return 0;
        }
        return result;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelAgeUnits;
    private javax.swing.JLabel jLabelDistanceUnits;
    private javax.swing.JTextField jTextFieldAgeRange;
    private javax.swing.JTextField jTextFieldDepthRange;
    // End of variables declaration//GEN-END:variables

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jTextFieldAgeRange = new DecimalTextField();
        jLabelAgeUnits = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldDepthRange = new DecimalTextField();
        jLabelDistanceUnits = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(0, -4, 0, 0));
        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 0));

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
        jTextFieldDepthRange.setMinimumSize(new java.awt.Dimension(100, 20));
        add(jTextFieldDepthRange);

        jLabelDistanceUnits.setText("m");
        add(jLabelDistanceUnits);
    }// </editor-fold>//GEN-END:initComponents
}
