/*
 * Collects one sample from a well together with an age, plus and minus errors and an isotope
 * ratio, and holds them for the caller to read after the dialog closes. The number fields each
 * have a document listener. On every edit it reparses the whole text into a field, and the three
 * age values go through AgeUtils.convertToMa with the chosen AgeFormat. Each edit then calls
 * updateAddButtonEnabled, which sets the Add button and the red error borders. The sample comes
 * from a modal DialogSelectSample that hides samples already holding age data for interpId. Add
 * sets isOK and hides the dialog, and the caller reads the getters afterwards.
 */
package rensaza.sampleage;

import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rensaza.DialogSelectSample;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.Sample;
import model3.Well;

import util.AgeFormat;
import util.AgeUtils;
import util.NumberUtils;
import util.SBException;

public class DialogSampleAgeAdd extends SBDialog {

    /**
     * Used only to log an SQLException raised while gathering samples that already have age data.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogSampleAgeAdd.class.getName());
    
    /**
     * db, well and units are passed unchanged to DialogSelectSample, and units also formats the
     * chosen sample's text.
     */
    private final SBdb db;
    private final Well well;
    private final char units;
    
    /**
     * Input state, rewritten by the listeners and the sample selection; a null sample or age keeps
     * Add disabled, while null errors or ratio do not.
     */
    private Sample sample = null;
    private Double age = null;
    private Float errorPlus = null;
    private Float errorMinus = null;
    private Double ratio = null;
    /**
     * Only decides which of the well's samples count as already dated, and so are hidden from the
     * selection dialog.
     */
    private final int interpId;
    /**
     * Drives the field setup, the unit labels and the conversion of the age and error fields.
     */
    private final AgeFormat ageUnits;
    /**
     * Saved in init so a red error border can be put back to the field's own colour once the input
     * is valid.
     */
    private Color originalAgeBorderColor = null;
    private Color originalSampleBorderColor = null;
    
    /**
     * Creates new form DialogSampleAgeAdd
     */
    public DialogSampleAgeAdd(Frame parent, boolean modal, SBdb db, Well well, char units, int interpId, AgeFormat ageUnits) {
        
        super(parent, modal);
        // Must run before init, because init reads the components this creates.
        initComponents();
        
        this.db = db;
        this.well = well;
        this.units = units;
        this.ageUnits = ageUnits;
        this.interpId = interpId;

        // Called last so that ageUnits and the components are both set before the fields and
        // listeners are configured.
        init();
    }
    
    
    private void init(){
               
        // The listeners are added further down, after these calls, so they attach to whatever
        // document each field holds once these calls return.
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAge(jTextFieldAge, ageUnits);
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorPlus, ageUnits);
        SampleAgeTextFieldBuilder.UpdateTextFieldDocumentForSampleAgeError(jTextFieldErrorMinus, ageUnits);
        
        // Replaces the "Ma" text that initComponents put in the three unit labels.
        jLabelAgeUnits.setText(ageUnits.getDescr());
        jLabelErrorMinusUnits.setText(ageUnits.getDescr());
        jLabelErrorPlusUnits.setText(ageUnits.getDescr());

        // If the border is not a LineBorder there is no line colour to read, so light gray is used
        // as the colour to restore.
        if (jTextFieldAge.getBorder() instanceof LineBorder) {
            originalAgeBorderColor = ((LineBorder) jTextFieldAge.getBorder()).getLineColor();
        } else {
            originalAgeBorderColor = Color.LIGHT_GRAY;
        }
        if (jTextFieldSample.getBorder() instanceof LineBorder) {
            originalSampleBorderColor = ((LineBorder) jTextFieldSample.getBorder()).getLineColor();
        } else {
            originalSampleBorderColor = Color.LIGHT_GRAY;
        }
        
        // All three event kinds go to the same handler, so insertions, deletions and attribute
        // changes all reparse the full text.
        jTextFieldAge.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                ageValueChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                ageValueChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                ageValueChanged();
            }
        });
        
        // The error fields get the same listener pattern as the age field, each writing to its own
        // value.
        jTextFieldErrorPlus.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                errorPlusChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                errorPlusChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                errorPlusChanged();
            }
        });
        
        jTextFieldErrorMinus.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                errorMinusChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                errorMinusChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                errorMinusChanged();
            }
        });
        
        // The ratio listener also refreshes the Add state, though the ratio itself never changes
        // whether Add is enabled.
        jTextFieldIsotopeRatio.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                ratioChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                ratioChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                ratioChanged();
            }
        });
        
    }
    
    /**
     * Rebuilds age from the whole field on every keystroke, so it always matches the current text.
     * No order between fields matters, because each handler ends in the same full recheck.
     */
    private void ageValueChanged(){
        
        Double ageInUnits = NumberUtils.tryParseDouble(jTextFieldAge.getText());
        age = AgeUtils.convertToMa(ageInUnits, ageUnits);
        
        updateAddButtonEnabled();
        
    }
    
    private void errorPlusChanged(){
        
        // Parsed as a Float and converted with the same AgeFormat as the age, so the error is
        // stored in the same units as age.
        Float errorInUnits = NumberUtils.tryParseFloat(jTextFieldErrorPlus.getText());
        errorPlus = AgeUtils.convertToMa(errorInUnits, ageUnits);
        
        updateAddButtonEnabled();
    }
    
    private void errorMinusChanged(){
        
        Float errorInUnits = NumberUtils.tryParseFloat(jTextFieldErrorMinus.getText());
        errorMinus = AgeUtils.convertToMa(errorInUnits, ageUnits);
        
        updateAddButtonEnabled();
    }
    
    private void ratioChanged(){
        
        // Stored exactly as parsed, with no unit conversion.
        ratio = NumberUtils.tryParseDouble(jTextFieldIsotopeRatio.getText());
        
        updateAddButtonEnabled();
    }
    
    /**
     * Add is enabled only when both a sample and an age are present. For example, with a sample
     * chosen and age "12.5" Add is enabled; clearing the age text sets age from the empty string
     * and re-runs this check.
     */
    private void updateAddButtonEnabled(){
        
        // Does not enforce isotope ratio
        if ((getSample() != null) && (getAge() != null)){
            jButtonAdd.setEnabled(true);
        } else {
            jButtonAdd.setEnabled(false);
        }
        
        // Each call installs a new line border, so after the first call a field's border is always
        // a LineBorder in red or its saved colour.
        if (getAge() == null){
            jTextFieldAge.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else {
            jTextFieldAge.setBorder(BorderFactory.createLineBorder(originalAgeBorderColor));
        }
        
        // The sample field only turns red once some update runs. Right after opening, no check has
        // happened yet, and Add is disabled only by its initial setting.
        if (getSample() == null){
            jTextFieldSample.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else {
            jTextFieldSample.setBorder(BorderFactory.createLineBorder(originalSampleBorderColor));
        }
        
    }
    
    /**
     * Get a list of samples for this well that currently have dates
     * Primarily used to exclude samples that already have age data
     * @return A list of samples in this well that have age data
     */
    private List<Sample> getSamplesWithAge(){
        // On an SQLException the error is logged and the samples collected so far are returned.
        // The selection dialog may then show samples that do have ages.
        List<Sample> samples = new ArrayList<>();
        try {
            for (Sample s : well.getSamples()){
                if (s.hasAgeData(interpId)){
                    samples.add(s);
                }
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);      
        }
        return samples;
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout code: the number fields come from SampleAgeTextFieldBuilder, and the
        // rest are plain Swing components.
        jTextFieldSample = new JTextField();
        jButtonCancel = new JButton();
        jButtonAdd = new JButton();
        jTextFieldAge = SampleAgeTextFieldBuilder.BuildSampleAgeTextField();
        jTextFieldErrorPlus = SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField();
        jTextFieldErrorMinus = SampleAgeTextFieldBuilder.BuildSampleAgeErrorTextField();
        jTextFieldIsotopeRatio = SampleAgeTextFieldBuilder.BuildIsotopeRatioTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jButtonSelectSample = new JButton();
        jLabelAgeUnits = new JLabel();
        jLabelErrorPlusUnits = new JLabel();
        jLabelErrorMinusUnits = new JLabel();
        jSeparator1 = new JSeparator();

        // Closing the window through its frame disposes it without going through either button
        // handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sample Age : Add");
        setResizable(false);

        // The sample field is disabled, so it can be filled only through the "..." selection
        // dialog. A black disabled-text colour keeps the chosen name readable.
        jTextFieldSample.setBackground(new Color(255, 255, 204));
        jTextFieldSample.setDisabledTextColor(new Color(0, 0, 0));
        jTextFieldSample.setEnabled(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add");
        // Add starts disabled, and only updateAddButtonEnabled can enable it once a sample and an
        // age are present.
        jButtonAdd.setEnabled(false);
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jLabel1.setText("Sample:");

        jLabel2.setText("Age:");

        jLabel3.setText("Error plus:");

        jLabel4.setText("Error minus:");

        jLabel5.setText("Isotope ratio:");

        jButtonSelectSample.setText("...");
        jButtonSelectSample.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectSampleActionPerformed(evt);
            }
        });

        // These "Ma" texts are only defaults, and init overwrites them with the AgeFormat
        // description.
        jLabelAgeUnits.setText("Ma");

        jLabelErrorPlusUnits.setText("Ma");

        jLabelErrorMinusUnits.setText("Ma");

        // Rows from top to bottom are sample, age, error plus, error minus and isotope ratio, then
        // a separator and the Add and Cancel buttons. The unit labels and the "..." button share
        // one right-hand column, 28 pixels wide.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGap(28, 28, 28)
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldSample))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldIsotopeRatio, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel4)
                                    .addComponent(jLabel3)
                                    .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jTextFieldErrorPlus)
                                        .addComponent(jTextFieldErrorMinus, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelAgeUnits, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelErrorMinusUnits, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelErrorPlusUnits, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jButtonSelectSample, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jButtonSelectSample))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldAge, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelAgeUnits)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldErrorPlus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(jLabelErrorPlusUnits))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldErrorMinus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jLabelErrorMinusUnits))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldIsotopeRatio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonAdd))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the layout's preferred sizes, since the dialog is not resizable.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The selection dialog is built modal, so setVisible blocks until it closes. The selection is
     * read only after that.
     */
    private void jButtonSelectSampleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectSampleActionPerformed
        
        try {
            // Samples that already have age data for interpId are hidden, so one sample cannot be
            // dated twice through this dialog.
            DialogSelectSample dialog = new DialogSelectSample(this, true, db, well, null, units, false);
            dialog.hideSamples(getSamplesWithAge());
            dialog.setLocationRelativeTo(this);
            dialog.pack();
            dialog.setVisible(true);
            // If the selection is cancelled, the previous sample and its text stay unchanged.
            if (dialog.isOK()) {
                sample = dialog.getSelection();
                // Shows the sample in the chosen units, trimmed of surrounding spaces.
                jTextFieldSample.setText(getSample().toString(units).trim());
            }
        } catch (SQLException | SBException ex) {
            // Database and application errors are shown in an error dialog instead of being
            // thrown, and the current selection is kept.
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
        
       // Runs on every path, including cancel and failure, so the button and borders always match
       // the current sample.
       updateAddButtonEnabled();
    }//GEN-LAST:event_jButtonSelectSampleActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Hides without calling setIsOK, so isOK is left as it was when the dialog opened.
        setVisible(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        // isOK is set before hiding, because hiding a modal dialog returns control to the caller,
        // which can then check it.
        setIsOK(true);
        setVisible(false);
    }//GEN-LAST:event_jButtonAddActionPerformed
 
    
    /**
     * The getters return whatever the fields last held. Errors and ratio may be null even after
     * Add, since only sample and age are required.
     */
    public Sample getSample() {
        return sample;
    }

    /**
     * age holds what AgeUtils.convertToMa returned for the typed value in ageUnits, not the raw
     * text.
     */
    public Double getAge() {
        return age;
    }

    public Float getErrorPlus() {
        return errorPlus;
    }

    public Float getErrorMinus() {
        return errorMinus;
    }

    /**
     * ratio is the parsed text with no conversion, or null when parsing gave no value.
     */
    public Double getRatio() {
        return ratio;
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAdd;
    /**
     * Generated component fields, created only in initComponents and read by init and the event
     * handlers.
     */
    private JButton jButtonCancel;
    private JButton jButtonSelectSample;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelAgeUnits;
    private JLabel jLabelErrorMinusUnits;
    private JLabel jLabelErrorPlusUnits;
    private JSeparator jSeparator1;
    private JTextField jTextFieldAge;
    private JTextField jTextFieldErrorMinus;
    private JTextField jTextFieldErrorPlus;
    private JTextField jTextFieldIsotopeRatio;
    private JTextField jTextFieldSample;
    // End of variables declaration//GEN-END:variables
}
