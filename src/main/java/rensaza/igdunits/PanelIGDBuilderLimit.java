/*
 * Provides a Swing panel that edits one age limit (youngest or oldest) of an IGD unit. The age is
 * either typed by hand or derived from a reference unit at a percentage between that unit's Uage
 * and Lage. setup loads an existing IGDAge and optional reference, and the "..." button opens
 * DialogIGDAge to pick a new reference. Typing a different age into the focused field drops the
 * reference. getIGDAge builds the result from the shared refUnit/refPercentage pair and the field
 * contents.
 */
package rensaza.igdunits;

import com.stratadata.model3.scheme.Confidence;

import java.awt.Window;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rensaza.DialogIGDAge;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.IGDAge;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.IGDUnitClass;

/**
 *
 * Panel to manage IGD youngest / oldest limits
 *
 */
public class PanelIGDBuilderLimit extends javax.swing.JPanel {

   
    /**
     * Offers every Confidence constant in the combo.
     */
    private final DefaultComboBoxModel<Confidence> modelConfidence1 = new DefaultComboBoxModel<>(Confidence.values());
    /**
     * Tolerance for comparing the typed age with the derived age; differences up to 0.00001 count
     * as equal, so rounding to 5 decimals does not drop the reference.
     */
    private final static double DELTA = 0.00001;

    
    /**
     * Null means the limit is a manual age; non-null means it is derived. refPercentage belongs
     * with it and is reset to 0 whenever refUnit is cleared.
     */
    private IGDUnitClass refUnit;
    private int refPercentage;
    
    
    private IGDScheme scheme;
    private IGDUnitClass editingObject;
    /**
     * Candidate reference units handed to the dialog, filtered by hier when a provider is set.
     */
    private List<IGDUnitBase.Builder> possibleRefUnits;
    /**
     * Optional; when null the dialog receives the unfiltered candidate list.
     */
    private ISelectedHierProvider selectedHierProvider;
    private javax.swing.JButton jButton1;
    private javax.swing.JComboBox<com.stratadata.model3.scheme.Confidence> jComboBoxConfidence;
    private rensaza.uiutil.DecimalTextField jDecimalTextFieldAge;
    private javax.swing.JLabel jLabelConfidence;
    private javax.swing.JLabel jLabelDerived;
    private javax.swing.JLabel jLabelLimitName;
    private javax.swing.JTextField jTextFieldDerived;


    public PanelIGDBuilderLimit() {
        initComponents();
        jDecimalTextFieldAge.init(false, Double.MAX_VALUE,5);
        // Every text change in the age field runs decimalAgeValueChanged, including changes made
        // from code.
        TextFieldUtils.addChangeListener(jDecimalTextFieldAge, new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                decimalAgeValueChanged();
            }
        });
    }

    public void setSelectedHierProvider(ISelectedHierProvider selectedHierProvider) {
        this.selectedHierProvider = selectedHierProvider;
    }
    
    
    /**
     * Rejects a percentage outside 0..100 before touching any field, so a failed call leaves the
     * panel as it was.
     */
    public void setup(IGDScheme scheme, IGDUnitClass editingObject, List<IGDUnitBase.Builder> possibleRefUnits, 
            IGDAge igdAge, IGDUnitClass refUnit)
    {
        if(igdAge.getPercent() > 100){
            throw new IllegalArgumentException("reference percentage can't be above 100%");
        } else if(igdAge.getPercent() < 0){
            throw new IllegalArgumentException("reference percentage can't be below 0%");
        }
        this.scheme = scheme;
        this.editingObject = editingObject;
        this.possibleRefUnits = possibleRefUnits;
        
        this.refPercentage = igdAge.getPercent();
        this.refUnit = refUnit;
        jComboBoxConfidence.setSelectedItem(igdAge.getConfidence());
        
        // With no reference the stored age is shown; otherwise the age is recomputed from the
        // reference at 5 decimals and the derived text reads like "25% " plus the unit.
        if(refUnit == null){
            jDecimalTextFieldAge.setDoubleValue(igdAge.getAge());
        } else {
            jDecimalTextFieldAge.setDoubleValue(calculateRefAge(),5);
            jTextFieldDerived.setText(refPercentage + "% " + refUnit);
        }
    }
    
    private void decimalAgeValueChanged(){
        // Clears the reference only if one is set, the field has focus and the value is empty or
        // off by more than DELTA. The focus test keeps values set from code in setup or after the
        // dialog from clearing it. Example: derived 12.5 and the user types 12.6, so the
        // difference of 0.1 exceeds DELTA and the limit becomes manual at 12.6.
        if(refUnit != null && jDecimalTextFieldAge.hasFocus() &&
                (jDecimalTextFieldAge.getDoubleValue() == null || Math.abs(jDecimalTextFieldAge.getDoubleValue() -  calculateRefAge()) > DELTA)){
            refUnit = null;
            refPercentage = 0;
            jTextFieldDerived.setText("");
        }
    }


    
    /**
     * Lays out one row: limit label, age field, "Derived:" label, read-only derived text, "..."
     * button, then confidence label and combo.
     */
    private void initComponents() {
        jLabelLimitName = new javax.swing.JLabel();
        jLabelDerived = new javax.swing.JLabel();
        jTextFieldDerived = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jLabelConfidence = new javax.swing.JLabel();
        jComboBoxConfidence = new javax.swing.JComboBox<>();
        jDecimalTextFieldAge = new rensaza.uiutil.DecimalTextField();

        jLabelLimitName.setText("Youngest:");

        jLabelDerived.setText("Derived:");

        // Read-only, so the reference can change only through the button or by retyping the age.
        jTextFieldDerived.setEditable(false);

        jButton1.setText("...");
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabelConfidence.setText("Confidence:");

        jComboBoxConfidence.setModel(modelConfidence1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelLimitName)
                .addGap(18, 18, 18)
                .addComponent(jDecimalTextFieldAge, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDerived)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldDerived, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelConfidence)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxConfidence, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jComboBoxConfidence, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelLimitName)
                .addComponent(jLabelDerived)
                .addComponent(jTextFieldDerived, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jButton1)
                .addComponent(jLabelConfidence)
                .addComponent(jDecimalTextFieldAge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }


    /**
     * Opens the modal reference dialog and applies its choice to refUnit, refPercentage and the
     * age field.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        IGDScheme parentScheme = null;

        try {
            // A parent scheme is loaded only for a positive parent ID; otherwise null goes to the
            // dialog.
            if (this.scheme.getParentSchID() > 0) {
                parentScheme = SbugsSession.getDb().getIGDScheme(this.scheme.getParentSchID());
            }

            Window topWindow = SwingUtilities.getWindowAncestor(this);
            
            List<IGDUnitBase.Builder> filteredList = new LinkedList<>();
            if(selectedHierProvider != null){
                for (IGDUnitBase.Builder b : possibleRefUnits){
                    // Keeps only units whose hier is strictly below the selected one; with
                    // selected hier 3, units of hier 3 or higher are left out.
                    if(b.getHier() < selectedHierProvider.getSelectedHier()){
                        filteredList.add(b);
                    }
                }
            } else {
                filteredList = possibleRefUnits;
            }

            DialogIGDAge dialog = new DialogIGDAge(topWindow, true, parentScheme, null, filteredList, scheme.getName(), refUnit, refPercentage, editingObject);
            dialog.setLocationRelativeTo(this);
            // The dialog is modal, so this call blocks until it closes and the results below are
            // read afterwards.
            dialog.setVisible(true);

            if (dialog.isOK()) {
                if (dialog.ageRef != null && dialog.ageRef instanceof IGDUnitClass) {
                    this.refUnit = dialog.ageRef;
                    this.refPercentage = dialog.refVal;
                    // this is a derived age
                    jTextFieldDerived.setText(this.refPercentage + "% " + dialog.ageRef);
                    // Runs after refUnit and refPercentage are assigned, so calculateRefAge uses
                    // the new pair.
                    jDecimalTextFieldAge.setDoubleValue(calculateRefAge(),5);

                } else {
                    //Reset the manual age to 0 so the user updates it
                    if(refUnit != null){
                        jDecimalTextFieldAge.setDoubleValue(0.0);
                    }
                    clearRefUnit();
                }
            }

        } catch (Exception ex) {
            // Any failure from the scheme lookup or the dialog is logged and shown to the user
            // instead of propagating.
            Logger.getLogger(PanelIGDBuilderLimit.class.getName()).log(Level.SEVERE, null, ex);
            SbugsExceptionHandler.showStackError("An error occurred accessing the refferenced unit.", ex);
        }
    }
    
    /**
     * Returns the panel to manual mode without changing the age value in the field.
     */
    public void clearRefUnit(){
        this.jTextFieldDerived.setText("");
        this.refUnit = null;
        this.refPercentage = 0;
    }
    
    /**
     * Computes Uage + (Lage - Uage) * percent/100. Example: Uage 10, Lage 20, 25% gives 10 + 10 *
     * 0.25 = 12.5; 0% gives Uage. It returns 0.0 when there is no reference or its Uage is null.
     */
    private double calculateRefAge(){
        if(this.refUnit == null || this.refUnit.getUage() == null){
            return 0.0;
        }
        double age = this.refUnit.getUage();
        age += (this.refUnit.getLage() - this.refUnit.getUage()) * (this.refPercentage > 0 ? (double) this.refPercentage/100 : 0);
        return age;
    }
    

    public void setLimitName(String name) {
        jLabelLimitName.setText(name);
    }
    
    public JLabel getFirstLabel(){
        return jLabelLimitName;
    }
    
    /**
     * May be null when the field holds no number.
     */
    public Double getAge(){
        return jDecimalTextFieldAge.getDoubleValue();
    }
    
    /**
     * In manual mode this wraps the typed age and confidence. When derived, it stores the unit ID
     * (0 unless the reference is an IGDUnit), the percentage, the typed age and the confidence,
     * then passes the reference to calcAge.
     */
    IGDAge getIGDAge(){
        Confidence confidence = (Confidence) jComboBoxConfidence.getSelectedItem();
        IGDAge age;
        
        if(refUnit == null){
            age = new IGDAge(jDecimalTextFieldAge.getDoubleValue());
            age.setConfidence(confidence);
        } else {
            int unitID = 0;
            if(refUnit instanceof IGDUnit){
                unitID = ((IGDUnit)refUnit).getUnitID();
            }
            
            age = new IGDAge(unitID,refPercentage , jDecimalTextFieldAge.getDoubleValue(), confidence);
            age.calcAge(refUnit);
        }
        return age;
    }
    
    /**
     * Null while the limit is a manual age.
     */
    public IGDUnitClass getRefUnit(){
        return this.refUnit;
    }
}
