/*
 * Holds a dialog for editing one stratigraphic unit: its type level (hier), name, abbreviation,
 * youngest and oldest age limits, colour and comments. The caller builds it, calls setup with the
 * scheme, type, the builder to edit and the other units' builders, then shows it; setup fills the
 * type combo before populateControls selects an entry in it. OK and Cancel record the result
 * through setIsOK and hide the dialog, and getBuilder then copies the control values into a
 * builder. The two limit panels ask this dialog for the selected hier through
 * ISelectedHierProvider, and changing the type clears any reference unit whose hier is at or above
 * the new one.
 */
package rensaza.igdunits;

import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import rensaza.uiutil.ColourChooser;
import rensaza.userconnect.SbugsSession;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;

public class DialogIGDUnitBuilder extends SBDialog
        implements ISelectedHierProvider
{
    /**
     * Model behind jComboBoxType (attached at 497); entry i holds the name of hier i+1, which is
     * why getSelectedHier adds one to the index.
     */
    private final DefaultComboBoxModel modelHier = new DefaultComboBoxModel();
    private IGDScheme scheme;
    private int igdType;
    private IGDUnit.Builder builder;  // The unit being edited, or null if adding a new unit
    /**
     * Builders of the other units; a panel's reference unit is only checked against the selected
     * hier when it is one of these.
     */
    private List<IGDUnitBase.Builder> otherBuilders;
    
    /**
     * Creates new form DialogIGDUnitBuilder
     */
    public DialogIGDUnitBuilder(Frame parent, boolean modal) {
        // initComponents must run first, because every later line reads the components it creates.
        super(parent, modal);
        initComponents();
        setTitle("Edit Stratigraphic Unit");
        // Pressing Enter anywhere in the dialog triggers the OK handler and its validation.
        getRootPane().setDefaultButton(jButtonOk);
        
        panelIGDBuilderLimitOldest.setLimitName("Oldest:");
        GroupLayout gl = (GroupLayout)getContentPane().getLayout();
        // Makes OK and Cancel the same width.
        gl.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonOk, jButtonCancel});
        // The youngest panel's first label sets a shared minimum width, so the labels of the
        // oldest panel and of the name, type and colour rows line up in one column.
        int width = panelIGDBuilderLimitYoungest.getFirstLabel().getPreferredSize().width;
        panelIGDBuilderLimitOldest.getFirstLabel().setMinimumSize(new Dimension(width, panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelName.setMinimumSize(new Dimension(width, panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelType.setMinimumSize(new Dimension(width, panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        jLabelColour.setMinimumSize(new Dimension(width, panelIGDBuilderLimitOldest.getFirstLabel().getPreferredSize().height));
        
        //If the type changes due to user interaction, then if the selected ref unit has a hier above or equal to the new type, then set the refunit to none.
        jComboBoxType.addActionListener(new ActionListener() {
            // JComboBox also fires this when code changes the selection, as populateControls does
            // at 384, so the fields checkRefUnitHierValue reads must be assigned before that call.
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedTypeChanged();
            }
        });
    }
    
    
    /**
     * The order matters: fields first (otherBuilders is read by the type listener, igdType by
     * setHierCombo), then panel wiring, then filling the combo, and only then selecting the
     * builder's hier in it.
     */
    public void setup(IGDScheme scheme, final int igdType, IGDUnit.Builder builder, List<IGDUnitBase.Builder> otherBuilders) {
        
        this.scheme = scheme;
        this.igdType = igdType;
        this.otherBuilders = otherBuilders;
        
        panelIGDBuilderLimitOldest.setSelectedHierProvider(this);
        panelIGDBuilderLimitYoungest.setSelectedHierProvider(this);
        
        // Must precede populateControls: setSelectedIndex throws IllegalArgumentException for an
        // index outside the filled combo, so the builder's hier has to lie in 1..nHier, or be 0,
        // which gives index -1 and no selection.
        setHierCombo();
        populateControls(builder, otherBuilders);
    }


    private void populateControls(IGDUnit.Builder builder, List<IGDUnitBase.Builder> otherBuilders) {

        jTextFieldName.setText(builder.getName());
        // Hier 1 maps to index 0, hier 3 to index 2; this call fires the type listener.
        jComboBoxType.setSelectedIndex(builder.getHier() - 1);
        this.builder = builder;
        jTextFieldAbbreviation.setText(builder.getAbr());
        jTextAreaComments.setText(builder.getComments());
        colourChooser1.setColour(builder.getColour());

        // The youngest panel takes the upper age (true) and u_age_ref and the oldest takes the
        // lower age (false) and l_age_ref; getBuilder writes them back with the same pairing.
        panelIGDBuilderLimitYoungest.setup(scheme, builder, otherBuilders, builder.getigdAge(true), builder.u_age_ref);
        panelIGDBuilderLimitOldest.setup(scheme, builder, otherBuilders, builder.getigdAge(false), builder.l_age_ref);
    }
    
    private void setHierCombo() {
        // Clearing first keeps a repeated setup call from appending a second copy of the names.
        modelHier.removeAllElements();
        final int nHier = IGDIntervalZone.getNHier(igdType, true);
        // Hiers are numbered from 1 to nHier inclusive; with nHier 3 the combo holds three names
        // at indices 0, 1 and 2.
        for(int hier = 1; hier <= nHier; ++hier) {
            modelHier.addElement(IGDIntervalZone.getHierName(igdType, hier));
        }
    }
    
    
    /**
     * Runs both limit panels through the same check against the newly selected hier.
     */
    public void selectedTypeChanged() {
        checkRefUnitHierValue(this.panelIGDBuilderLimitOldest);
        checkRefUnitHierValue(this.panelIGDBuilderLimitYoungest);
    }
    
    
    /**
     * Check that given panel doesn't have a Ref Unit set with a hier above or equal to the selected hier.
     * @param panel The limit panel to check.
     */
    public void checkRefUnitHierValue(PanelIGDBuilderLimit panel) {
        //If we have a set ref unit, and it's one of the other builders...
        if(panel.getRefUnit() != null && otherBuilders.contains(panel.getRefUnit()) && 
            panel.getRefUnit() instanceof IGDUnit.Builder) {
            
                // A lower hier number counts as above: with hier 2 selected, a reference unit of
                // hier 1 or 2 is cleared and one of hier 3 is kept.
                final IGDUnit.Builder b = (IGDUnit.Builder)panel.getRefUnit();
                //...and its hier is above or equal to the selected hier...
                if(getSelectedHier() <= b.getHier())
                {
                    //...then clear the ref unit field.
                    panel.clearRefUnit();
                }
        }
    }
    

    /**
     * Reads the controls at call time and does not look at the OK state; when a builder was passed
     * in, that same instance is changed in place and returned, otherwise a new one is made for the
     * session database.
     */
    public IGDUnit.Builder getBuilder() {
        IGDUnit.Builder newBuilder;
        
        if(builder == null)     // Creating a new IGD
        {
            newBuilder = new IGDUnit.Builder(SbugsSession.getDb());
        }
        else    // Editing an existing IGD
        {
            newBuilder = builder;
        }

        newBuilder.name(jTextFieldName.getText());
        newBuilder.abr(jTextFieldAbbreviation.getText());
        newBuilder.comments(jTextAreaComments.getText());
        newBuilder.colour(colourChooser1.getColour());

        newBuilder.age(true, panelIGDBuilderLimitYoungest.getIGDAge());
        newBuilder.age(false, panelIGDBuilderLimitOldest.getIGDAge());

        newBuilder.u_age_ref = panelIGDBuilderLimitYoungest.getRefUnit();
        newBuilder.l_age_ref = panelIGDBuilderLimitOldest.getRefUnit();

        // Hier comes from the combo index, so with no entry selected it is written as 0.
        newBuilder.hier(getSelectedHier());

        return newBuilder;
    }


    /**
     *
     * @return The hier selected in the type combo box.
     * This will be 1-based.
     */
    @Override
    public int getSelectedHier() {
        // getSelectedIndex returns -1 with nothing selected, which gives 0 here.
        return jComboBoxType.getSelectedIndex() + 1;
    }


    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelType = new JLabel();
        jComboBoxType = new JComboBox<String>();
        jLabelName = new JLabel();
        jTextFieldName = new JTextField();
        panelIGDBuilderLimitYoungest = new PanelIGDBuilderLimit();
        panelIGDBuilderLimitOldest = new PanelIGDBuilderLimit();
        jLabel1 = new JLabel();
        jTextFieldAbbreviation = new JTextField();
        jLabelColour = new JLabel();
        colourChooser1 = new ColourChooser();
        jButtonCancel = new JButton();
        jButtonOk = new JButton();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaComments = new JTextArea();

        // Closing from the window frame disposes the dialog without running either button handler,
        // so setIsOK is not called on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Minimum size in pixels, width by height.
        setMinimumSize(new Dimension(470, 240));

        jLabelType.setText("Unit type:");

        // Shares modelHier, so setHierCombo changes what this combo lists.
        jComboBoxType.setModel(modelHier);

        jLabelName.setText("Unit name:");

        jLabel1.setText("Abbreviation:");

        jLabelColour.setText("Colour:");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jLabel2.setText("Comments:");

        jTextAreaComments.setColumns(20);
        jTextAreaComments.setRows(5);
        jScrollPane1.setViewportView(jTextAreaComments);

        GroupLayout layout = new GroupLayout(getContentPane());
        // The constructor casts the content pane layout to GroupLayout at 349, which depends on
        // this layout being set here.
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabelColour))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(colourChooser1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPane1))
                .addContainerGap())
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonOk)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addGap(6, 6, 6))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelIGDBuilderLimitOldest, GroupLayout.DEFAULT_SIZE, 502, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelIGDBuilderLimitYoungest, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelType)
                        .addGap(18, 18, 18)
                        .addComponent(jComboBoxType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelName)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldName)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldAbbreviation, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Gives the Comments and Colour labels one width so their fields start at the same x
        // position.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel2, jLabelColour});

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelType)
                    .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelName)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldAbbreviation, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(panelIGDBuilderLimitYoungest, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(panelIGDBuilderLimitOldest, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelColour)
                    .addComponent(colourChooser1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addGap(0, 102, Short.MAX_VALUE))
                    .addComponent(jScrollPane1))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOk))
                .addContainerGap())
        );

        // Sizes the window to the preferred sizes of the laid-out components.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Hides rather than disposes, so the caller can still query the dialog after it returns.
        setIsOK(false);
        setVisible(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Collects every validation error first so that all of them appear in one message.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed

        // Check for errors.
        List<String> validationErrors = new ArrayList<String>();
        
        // Only an empty string fails; a name made of spaces passes.
        if(jTextFieldName.getText().isEmpty()) {
            validationErrors.add("No name specified.");
        }
        
        // The ages are compared only when both limits are set; youngest 10 with oldest 5 is
        // rejected, while equal ages pass.
        if(panelIGDBuilderLimitYoungest.getAge() != null &&
                panelIGDBuilderLimitOldest.getAge() != null &&
                panelIGDBuilderLimitYoungest.getAge() > panelIGDBuilderLimitOldest.getAge())
        {
            validationErrors.add("Yougest age is greater than oldest age.");
        }

        // Cancel close if there are errors
        if(validationErrors.size()>0)
        {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Cannot update unit:\n");

            // Show validation errors
            for(String error : validationErrors) {
                errorMessage.append(error).append("\n");
            }
            
            // The warning leaves the dialog open so the user can correct the fields; isOK is not
            // changed.
            JOptionPane.showMessageDialog(
                this,
                errorMessage.toString(),
                getTitle(),JOptionPane.WARNING_MESSAGE);
        }
        else {
            setIsOK(true);
            // Hides the dialog so a modal caller resumes and can call getBuilder.
            setVisible(false);
        }

    }//GEN-LAST:event_jButtonOkActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ColourChooser colourChooser1;
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JComboBox<String> jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelColour;
    private JLabel jLabelName;
    private JLabel jLabelType;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaComments;
    private JTextField jTextFieldAbbreviation;
    private JTextField jTextFieldName;
    /**
     * Limit panel for the lower (oldest) age and its reference unit.
     */
    private PanelIGDBuilderLimit panelIGDBuilderLimitOldest;
    /**
     * Limit panel for the upper (youngest) age and its reference unit.
     */
    private PanelIGDBuilderLimit panelIGDBuilderLimitYoungest;
    // End of variables declaration//GEN-END:variables

}
