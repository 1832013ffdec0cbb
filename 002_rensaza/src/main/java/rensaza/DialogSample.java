/*
 * Swing dialog that adds a new sample to a well or edits an existing one, taking a type, a top
 * and/or base depth and a label. The constructor stores the collaborators, builds the widgets in
 * initComponents and then fills them in init, whose combo selection drives
 * jComboBoxTypeActionPerformed to enable one or both depth fields. On OK the depths are checked,
 * converted to metres and written through the Well, then the database is committed. Three static
 * fields (lastType, lastBaseDepth, autoFill) are shared by every instance, so one add dialog seeds
 * the defaults of the next. The resulting sample is left in the package-visible field sample.
 */
package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rensaza.list.SampleTypeListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 *  This class handles adding and editing a single sample entry for
 *  a well.
 */
@SuppressWarnings("serial")
public class DialogSample  extends SBDialog
{
    /**
     * Maximum length of a depth field, passed to SB.floatFieldVal on each keystroke; the call
     * beeps when it returns true.
     */
    private static final int DEPTHLEN = 10;
    /**
     * Maximum length of the label field, enforced keystroke by keystroke through SB.lenField.
     */
    private static final int LABELEN = 30;
    /**
     * Type chosen in the last successful OK, in any instance; a later add dialog preselects it.
     */
    private static SampleType lastType = null;
    /**
     * Base depth of the last sample added, as typed in that dialog's units, before conversion to
     * metres. It seeds the grey top-depth default for the next cuttings (CU) add. Editing a
     * sample, typing in the top field or turning auto-fill off sets it back to null.
     */
    private static Double lastBaseDepth = null;

    /**
     * Offers every SampleType value. With nothing selected explicitly, the model holds its first
     * item.
     */
    private final DefaultComboBoxModel typeModel =
            new DefaultComboBoxModel<>(SampleType.values());

    private final Well well;
    private final SBdb db;
    private final DepthUnits units;
    /**
     * Stays null in add mode; init, the OK handler and the type listener all branch on this.
     */
    private final Sample original; // null if adding
    /**
     * Result of a successful OK: the new sample or the edited original. It stays null after Cancel
     * or a failed OK.
     */
    Sample sample;

    /**
     * Whether the add analysis option is offered when adding a sample.
     */
    private final boolean allowAnalysis;
    /**
     * Tri-state cache of the auto-fill preference: null until the first dialog loads it in init,
     * then shared by all later dialogs.
     */
    private static Boolean autoFill = null;
    private static Logger LOGGER =  Logger.getLogger(DialogSample.class.getName());


    /**
     * Frame-parented entry point that can offer the add-analysis checkbox. The sample argument is
     * null to add, or the sample to edit.
     */
    public DialogSample(Frame parent, boolean modal,
                        SBdb db, Well well, char units, Sample sample, boolean allowAddAnalysis ) {
        this( parent, modal, db, well, sample, units, allowAddAnalysis);
    }

    /**
     * Construct for adding or editing a sample.
     * @param parent
     * @param modal
     * @param db
     * @param well
     * @param sample
     * @param units
     */
    public DialogSample(Dialog parent, boolean modal,
                        SBdb db, Well well, char units, Sample sample) {
        // Dialog-parented entry point; add-analysis is never offered here.
        this(parent, modal, db, well, sample, units, false);
    }

    /**
     * Construct for adding new sample.
     * @param parent
     * @param db
     * @param well
     */
    public DialogSample(JDialog parent, boolean modal, SBdb db, Well well, char units) {
        // Add-only entry point: passes a null sample and never offers add-analysis.
        this(parent, modal, db, well, null, units, false) ;
    }

    /**
     *  Creates the dialog.
     *
     * @param parent The parent window of the dialog
     * @param modal  How the popup window interacts with the rest of the application
     * @param db     Database connection
     * @param units  fields depths in this units
     * @param sample Sample to edit or null to add new
     * @param allowAddAnalysis true display the add analysis selection
     */
    private DialogSample(Window parent, boolean modal,
                        SBdb db, Well well, Sample sample, char units, boolean allowAddAnalysis ){

        super(parent, modal);
        this.db = db;
        this.well = well;
        original = sample;
        // Converts the single-character unit code once; every depth shown or parsed by this dialog
        // is in these units.
        this.units = DepthUnits.getUnits(units);
        // Widgets must exist before the dialog is positioned and before init fills them.
        initComponents();
        this.setLocation( parent.getLocation().x + 25, parent.getLocation().y + 25);
        // Must be assigned before init runs, because init's combo selection fires the type
        // listener, which reads allowAnalysis to enable the checkbox.
        allowAnalysis = allowAddAnalysis;

        init() ;
    }




    /**
     * Fills the widgets from either the shared statics (add) or the original sample (edit), then
     * applies write permission, the TD label and the type renderer. It runs once, from the private
     * constructor.
     */
    private void init() {
        // Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        // The primary depth field, top or base, follows the database's sample-tops setting;
        // setSingleField and setDepth use the same rule.
        if (db.useSampleTops()) {
            jTextFieldTopDepth.requestFocusInWindow();
        } else {
            jTextFieldBaseDepth.requestFocusInWindow();
        }

        // Loaded only once per run: SMPFILL with default 1 means on. A read error or a
        // disconnected database falls back to on, so autoFill is never null after this block.
        if (autoFill == null) {
            if (db.isConnected()) {
                try {
                    autoFill = Lastval.getInt(db, "SMPFILL", 1) == 1;
                } catch (SQLException e) {
                    LOGGER.log(Level.WARNING, "Error getting sample dialog autofill val: ", e);
                    autoFill = true;
                }
            } else {
                autoFill = true;
            }
        }
        jCheckBoxAutoFill.setSelected(autoFill);

        // Add mode. No sample fields are copied; defaults come from the statics or the section
        // type.
        if (original == null) {
            setTitle("Sample : Add");
            if (lastType != null) {
                jComboBoxType.setSelectedItem(lastType);
                // Auto-fill applies only when the previous add was cuttings. For example, last add
                // was CU with base 152.5 m: the new dialog opens with CU selected and top 152.5
                // shown in grey. The grey colour marks the text as a default that typing or
                // unticking auto-fill replaces.
                if (lastType == SampleType.CU && lastBaseDepth != null
                        && autoFill) {
                    jTextFieldTopDepth.setText(SB.floatString(lastBaseDepth, getDepthPrec()).trim());
                    jTextFieldTopDepth.setForeground(Color.gray);
                }
            } else if (well.getSectionType() == SectionType.OUTCROP) {
                jComboBoxType.setSelectedItem(SampleType.OC);   // For outcrop sections auto select outcrop
            }
            // The add-analysis choice is remembered in ADDANALY; any positive value ticks the box.
            // A read error leaves it unticked.
            if (allowAnalysis) {
                try {
                    int add = Lastval.getInt(db, "ADDANALY");
                    jCheckBoxAnalysis.setSelected(add > 0);
                } catch (SQLException ignored) {
                }
            } else {
                jCheckBoxAnalysis.setEnabled(false);
            }
        } else {    //   modifying existing sample
            setTitle("Sample : Edit");
            jCheckBoxAnalysis.setEnabled(false);
            jComboBoxType.setSelectedItem(original.getType());
            // Single-depth types disable the secondary depth field before the depths are filled
            // in.
            if (!original.getType().isDepthRange()) {
                setSingleField();
            }
            if (original.hasTopDepth()) {
                jTextFieldTopDepth.setText(SB.floatString(original.getTopDepth(units.getChar()), getDepthPrec()).trim());
            }
            if (original.hasBaseDepth()) {
                jTextFieldBaseDepth.setText(SB.floatString(original.getBaseDepth(units.getChar()), getDepthPrec()).trim());
            }
            jTextFieldLabel.setText(original.getLabel());
            if (original.getModified() != null) {
                jTextFieldModified.setText(SB.df.format(original.getModified()));
            }
            // IDs of 0 or less are treated as unknown and leave the user fields blank. A lookup
            // failure also leaves them blank, silently.
            if (original.getModifierID() > 0) {
                try {
                    jTextFieldModifier.setText(db.getUser(original.getModifierID()).getAbr());
                } catch (SQLException ignored) {
                }
            }
            if (original.getCreated() != null) {
                jTextFieldCreated.setText(SB.df.format(original.getCreated()));
            }
            if (original.getCreatorID() > 0) {
                try {
                    jTextFieldCreator.setText(db.getUser(original.getCreatorID()).getAbr());
                } catch (SQLException ignored) {
                }
            }
        }
        jLabelUnitsTop.setText(units.getAbr());
        jLabelUnitsBase.setText(units.getAbr());

        try {
            // If the well cannot be written, OK is disabled and its tooltip carries the reason
            // from getDeniedReason. The rest of the dialog stays usable for viewing.
            if (!well.canWrite(db, null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
            }
        } catch (SQLException sql ) {
            SbugsExceptionHandler.showStackError( sql, this) ;
        }

        // Display TD for wells.
        if (well.getSectionType() == SectionType.WELL) {
            jLabelTD.setText("<html><strong>TD: </strong>" + SB.floatString(DepthUtils.convFromM(
                    well.getTD(), units), getDepthPrec()) + " " + units.getAbr() + "</html>");
        } else {
            jLabelTD.setText("");
        }

        jComboBoxType.setRenderer(new SampleTypeListRenderer());
    }





    /**
     * Sets the depth of this sample.
     * The given depth should be in metres, and will be converted to the units of this dialog.
     */
    public void setDepth( double depth )
    {
        // The metre value goes into the primary field (top when sample tops are used, otherwise
        // base), converted with the section type. Example: 30.48 m in units F is shown as 100 to
        // two decimals, since getDepthPrec gives 2 for F.
        if ( db.useSampleTops() )
        {
            jTextFieldTopDepth.setText( SB.floatString( DepthUtils.convFromM( depth, units, well.getSectionType()), getDepthPrec()) );
        }
        else
        {
            jTextFieldBaseDepth.setText( SB.floatString( DepthUtils.convFromM( depth, units, well.getSectionType()), getDepthPrec()) );
        }
    }

    /**
     * Selects the type of this sample.
     */
    public void setType( SampleType type )
    {
        // Selecting a type fires the combo listener, so the depth fields and the analysis checkbox
        // are adjusted as well.
        jComboBoxType.setSelectedItem( type );
    }



    /**
     * Decimal places used for every depth written into a field: 2 when the units are DepthUnits.F,
     * and 3 for any other units.
     */
    private int getDepthPrec()
    {
        return units == DepthUnits.F ? 2 : 3;
    }

/**
 * This method is called from within the constructor to 
 * initialize the form.
 * WARNING: Do NOT modify this code. The content of this method is 
 * always regenerated by the Form Editor.
 */
private void initComponents()//GEN-BEGIN:initComponents
{
    jLabel1 = new JLabel();
    jButtonOK = new JButton();
    jButtonCancel = new JButton();
    jLabelTopDepth = new JLabel();
    jTextFieldTopDepth = new JTextField();
    jLabelUnitsTop = new JLabel();
    jLabelUnitsBase = new JLabel();
    jTextFieldBaseDepth = new JTextField();
    jLabelBaseDepth = new JLabel();
    jLabel4 = new JLabel();
    jComboBoxType = new JComboBox<SampleType>();
    // Client property asking the look and feel to open the type list as a pop-down.
    jComboBoxType.putClientProperty("JComboBox.isPopDown",
            Boolean.TRUE);
    jTextFieldLabel = new JTextField();
    jLabel5 = new JLabel();
    jPanel2 = new JPanel();
    jLabel10 = new JLabel();
    jTextFieldCreated = new JTextField();
    jLabel12 = new JLabel();
    jTextFieldCreator = new JTextField();
    jLabel11 = new JLabel();
    jTextFieldModified = new JTextField();
    jLabel13 = new JLabel();
    jTextFieldModifier = new JTextField();
    jSeparator1 = new JSeparator();
    jButtonHelp = new JButton();
    jCheckBoxAnalysis = new JCheckBox();
    jLabelTD = new JLabel();
    jCheckBoxAutoFill = new JCheckBox();

    jLabel1.setText("jLabel1");

    // Closing the window disposes the dialog the same way Cancel does, leaving sample null.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt) {
            jButtonOKActionPerformed(evt);
        }
    });

    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt) {
            jButtonCancelActionPerformed(evt);
        }
    });

    jLabelTopDepth.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabelTopDepth.setText("Top depth:");
    jTextFieldTopDepth.addFocusListener(new FocusAdapter()
    {
        public void focusGained(FocusEvent evt) {
            jTextFieldTopDepthFocusGained(evt);
        }
    });
    jTextFieldTopDepth.addKeyListener(new KeyAdapter()
    {
        public void keyTyped(KeyEvent evt) {
            jTextFieldTopDepthKeyTyped(evt);
        }
    });

    jLabelUnitsTop.setText("m");
    jLabelUnitsBase.setText("m");
    jTextFieldBaseDepth.addFocusListener(new FocusAdapter()
    {
        public void focusGained(FocusEvent evt) {
            jTextFieldBaseDepthFocusGained(evt);
        }
    });
    jTextFieldBaseDepth.addKeyListener(new KeyAdapter()
    {
        public void keyTyped(KeyEvent evt) {
            jTextFieldBaseDepthKeyTyped(evt);
        }
    });

    jLabelBaseDepth.setHorizontalAlignment(SwingConstants.TRAILING);
    jLabelBaseDepth.setText("Base depth:");
    jLabel4.setText("Type:");
    // The model is installed before the action listener is attached, so the listener only reacts
    // to selections made after this point.
    jComboBoxType.setModel(typeModel);
    jComboBoxType.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt) {
            jComboBoxTypeActionPerformed(evt);
        }
    });

    jTextFieldLabel.addKeyListener(new KeyAdapter()
    {
        public void keyTyped(KeyEvent evt) {
            jTextFieldLabelKeyTyped(evt);
        }
    });

    jLabel5.setText("Label:");
    jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Dates", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
    jLabel10.setText("Created:");
    jTextFieldCreated.setEditable(false);
    jLabel12.setText("By user:");
    jTextFieldCreator.setEditable(false);
    jLabel11.setText("Modified:");
    jTextFieldModified.setEditable(false);
    jLabel13.setText("By user:");
    jTextFieldModifier.setEditable(false);
    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout( jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)    .add(jPanel2Layout.createSequentialGroup()        .addContainerGap()        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)            .add(jLabel10)            .add(jLabel11))        .addPreferredGap(LayoutStyle.RELATED)        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)            .add(jTextFieldCreated, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)            .add(jTextFieldModified))        .addPreferredGap(LayoutStyle.RELATED)        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)            .add(jLabel12)            .add(jLabel13))        .addPreferredGap(LayoutStyle.RELATED)        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)            .add(jTextFieldModifier)            .add(jTextFieldCreator))        .addContainerGap())
    );
    jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)    .add(jPanel2Layout.createSequentialGroup()        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)            .add(jLabel10)            .add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)            .add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)            .add(jLabel12))        .addPreferredGap(LayoutStyle.RELATED)        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)            .add(jLabel11)            .add(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)            .add(jLabel13)            .add(jTextFieldModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))        .addContainerGap(39, Short.MAX_VALUE))
    );
    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt) {
            jButtonHelpActionPerformed(evt);
        }
    });

    jCheckBoxAnalysis.setText("Add analysis");
    jLabelTD.setText("TD: 9999m");
    jCheckBoxAutoFill.setText("Auto-fill top depth");
    jCheckBoxAutoFill.setToolTipText("Make the default top depth of Cutting samples the base depth of the previous sample entered");
    jCheckBoxAutoFill.addActionListener(new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt) {
            jCheckBoxAutoFillActionPerformed(evt);
        }
    });

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout( layout) ;
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add( GroupLayout.TRAILING, layout.createSequentialGroup()
                    .add(jCheckBoxAnalysis)
                    .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jLabelTD)
                    .add(18, 18, 18)
                    .add(jButtonOK)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jButtonHelp)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jButtonCancel))
                    .add(jSeparator1)
                    .add(layout.createSequentialGroup()
                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jLabel4)
                                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(layout.createSequentialGroup()
                                                            .add(5, 5, 5)
                                                            .add(jLabelTopDepth))
                                                    .add(jLabelBaseDepth)))
                                    .add(2, jLabel5))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                                    .add(1, jComboBoxType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .add(1, jTextFieldBaseDepth, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                                                    .add(1, jTextFieldTopDepth))
                                            .addPreferredGap(LayoutStyle.RELATED)
                                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(2, jLabelUnitsBase)
                                                    .add(2, jLabelUnitsTop))))
                            .add(18, 18, 18)
                            .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(jCheckBoxAutoFill))
                    .add(0, 0, Short.MAX_VALUE)))
            .addContainerGap())
    );
    // OK, Help and Cancel share one width.
    layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)    .add(layout.createSequentialGroup()        .addContainerGap()        .add(layout.createParallelGroup(GroupLayout.LEADING)            .add(layout.createSequentialGroup()                .add(layout.createParallelGroup(GroupLayout.BASELINE)                    .add(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)                    .add(jLabel4))                .add(6, 6, 6)                .add(layout.createParallelGroup(GroupLayout.BASELINE)                    .add(jLabelTopDepth)                    .add(jTextFieldTopDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)                    .add(jLabelUnitsTop))                .addPreferredGap(LayoutStyle.RELATED)                .add(layout.createParallelGroup(GroupLayout.BASELINE)                    .add(jLabelBaseDepth)                    .add(jTextFieldBaseDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)                    .add(jLabelUnitsBase))                .add(8, 8, 8)                .add(layout.createParallelGroup(GroupLayout.BASELINE)                    .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)                    .add(jLabel5)))            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)        .add(jCheckBoxAutoFill)        .addPreferredGap(LayoutStyle.RELATED)        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)        .addPreferredGap(LayoutStyle.RELATED)        .add(layout.createParallelGroup(GroupLayout.LEADING)            .add(layout.createParallelGroup(GroupLayout.BASELINE)                .add(jButtonOK)                .add(jButtonHelp)                .add(jButtonCancel)                .add(jLabelTD))            .add(jCheckBoxAnalysis))        .addContainerGap())
    );
    pack();
}//GEN-END:initComponents

    /**
     * Uses SB.lenField to keep the label within LABELEN characters; the call returns true when it
     * rejects the key, and the dialog then beeps.
     */
    private void jTextFieldLabelKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLabelKeyTyped
        if( SB.lenField( jTextFieldLabel, LABELEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldLabelKeyTyped

    private void jTextFieldTopDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldTopDepthKeyTyped
        // The first keystroke in the top field takes ownership of the grey auto-filled value: the
        // text turns black and the shared lastBaseDepth is cleared. That also stops the auto-fill
        // checkbox handler from blanking the text later.
        if( lastBaseDepth != null) {
            jTextFieldTopDepth.setForeground( Color.black);
            lastBaseDepth = null;
        }

        // SB.floatFieldVal limits the field to DEPTHLEN characters of numeric input; a true result
        // means the key was refused.
        if( SB.floatFieldVal( jTextFieldTopDepth, DEPTHLEN, evt, true)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldTopDepthKeyTyped

    /**
     * Selecting all text on focus lets a typed value replace the old one, including a grey
     * auto-filled default.
     */
    private void jTextFieldTopDepthFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldTopDepthFocusGained
        jTextFieldTopDepth.setSelectionStart( 0);
        jTextFieldTopDepth.setSelectionEnd( jTextFieldTopDepth.getText().length());
    }//GEN-LAST:event_jTextFieldTopDepthFocusGained

    private void jTextFieldBaseDepthFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldBaseDepthFocusGained
        jTextFieldBaseDepth.setSelectionStart( 0);
        jTextFieldBaseDepth.setSelectionEnd( jTextFieldBaseDepth.getText().length());
    }//GEN-LAST:event_jTextFieldBaseDepthFocusGained

    /**
     * Same numeric and length filter as the top field, but with no auto-fill handling, since only
     * the top depth is ever prefilled.
     */
    private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldBaseDepthKeyTyped

        if( SB.floatFieldVal( jTextFieldBaseDepth, DEPTHLEN, evt, true)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldBaseDepthKeyTyped

    /**
     * Validates the entry, then adds or updates the sample through the Well and commits. Each
     * early return leaves the dialog open with nothing written. A non-numeric depth makes
     * parseDouble throw NumberFormatException, which the RuntimeException branch of the catch
     * below reports.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        try {
            SampleType type = (SampleType) jComboBoxType.getSelectedItem();
            Double topDepth = null;

            Double baseDepth = null;

            // An empty field means no depth at that end; the text is parsed in the dialog's units,
            // not metres.
            if( jTextFieldTopDepth.getText().length() > 0)
            {
                topDepth = Double.parseDouble(jTextFieldTopDepth.getText());

                // An out-of-range depth is only a warning: answering Yes keeps going with the
                // value, No abandons the OK.
                if(!well.depthInScope( topDepth, units.getChar(), type) && JOptionPane.showConfirmDialog(this,
                        "Top depth is out of depth range for section, Continue?", getTitle(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) ==
                        JOptionPane.NO_OPTION)
                {
                    return;
                }
            }

            if( jTextFieldBaseDepth.getText().length() > 0)
            {
                baseDepth = Double.parseDouble(jTextFieldBaseDepth.getText());

                if(!well.depthInScope( baseDepth, units.getChar(), type) && JOptionPane.showConfirmDialog(this,
                        "Base depth is out of depth range for section, Continue?", getTitle(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) ==
                        JOptionPane.NO_OPTION)
                {
                    return;
                }
            }

            // At least one depth is required; either end alone is accepted.
            if( topDepth == null && baseDepth == null)
            {
                JOptionPane.showMessageDialog(this, "No depth entered", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Ordering is checked only when both depths are given, and the rule depends on the
            // well type. For type W depths grow downward, so top 120 with base 100 is rejected.
            // For type O the values are heights, so top 100 with base 120 is rejected. Any other
            // type skips the check.
            if( topDepth != null && baseDepth != null)
            {
                String msg = "";
                if (well.getType() == 'W') {
                    if (topDepth > baseDepth) {
                        msg = "Top depth is greater than base depth";
                    }
                } else if (well.getType() == 'O') {
                    if (topDepth < baseDepth) {
                        msg = "Top height is less than base";
                    }
                }
                if (!msg.isEmpty()) {
                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // Depths are converted to metres here, so the builder and the duplicate lookup always
            // work in metres whatever units the dialog shows.
            Sample.Builder builder = new Sample.Builder()
                    .topDepth( topDepth != null ? DepthUtils.convToM(topDepth, units, well.getSectionType()) : null )
                    .baseDepth( baseDepth != null ? DepthUtils.convToM(baseDepth, units, well.getSectionType()) : null )
                    .type( type )
                    .label( jTextFieldLabel.getText() );

            // Looks up a sample already on the well that matches the builder's depth and type; a
            // null result means there is no clash.
            Sample existingSample = well.getSample(builder) ;

            if( original == null)
            {
                // In add mode any match is a duplicate and blocks the add.
                if( existingSample != null)
                {
                    JOptionPane.showMessageDialog( this, "A sample already exists at this depth/type", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                sample = well.addSample(builder, 0, null);
                sample.displayUnits = units.getChar();
                // Remembers the base depth, or null if none was entered, for the next dialog's
                // auto-fill.
                lastBaseDepth = baseDepth;
            }
            else
            {
                // In edit mode a match that is the very object being edited (compared by identity)
                // is not a clash. Only a different sample blocks the update.
                if( original != null && existingSample != null && existingSample != original)
                {
                    JOptionPane.showMessageDialog( this, "Another sample already exists at this depth/type", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The original object is updated in place and becomes the result, so callers that
                // hold it see the new values.
                well.updateSample(original, builder);
                sample = original;
                sample.displayUnits = units.getChar();
                // An edit must not seed the next add's top depth.
                lastBaseDepth = null;
            }

            // The checkbox state is persisted only when it was offered, that is, while the
            // checkbox is enabled.
            if( jCheckBoxAnalysis.isEnabled() && db.isConnected()) {
                Lastval.putInt(db, "ADDANALY", (addAnalysis() ? 1 : 0));

            }

            // Saved only after a successful write, so a rejected or failed OK does not change the
            // next dialog's default type.
            lastType = type;

            // Observers hear of the change before the commit; commit is attempted only with a live
            // connection.
            well.notifyObservers(sample);
            if (db.isConnected()) {
                db.commit();                // handle commit here
            }
            setOK();
        } catch (SBPermissionException | SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, this);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed


    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Nothing is written, sample stays null, and the statics are unchanged.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Runs on every selection, including the ones made by init and setType. It switches between
     * one and two depth fields and recomputes whether add-analysis may be offered.
     */
    private void jComboBoxTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTypeActionPerformed
        SampleType type = (SampleType) jComboBoxType.getSelectedItem();

        if( type.isDepthRange())
        {
            setDualField();
        }
        else
        {
            setSingleField();
        }

        // Add analysis is offered only for analysis types, and only when adding a sample with
        // analysis allowed.
        jCheckBoxAnalysis.setEnabled( type.isAnalysis() && allowAnalysis && original == null);
    }//GEN-LAST:event_jComboBoxTypeActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("howtoaddsamples.html#dialogsample");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Saves a changed auto-fill choice in the shared static and, when connected, in SMPFILL. A
     * write error is only logged, so the in-memory value still changes.
     */
    private void jCheckBoxAutoFillActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAutoFillActionPerformed
        boolean b = jCheckBoxAutoFill.isSelected();

        // Compares against the shared value, which init has already made non-null; re-clicking to
        // the same state does nothing.
        if (b != autoFill) {
            autoFill = b;
            if( db.isConnected()) {
                try {
                    Lastval.putInt(db, "SMPFILL", (autoFill ? 1 : 0));
                } catch (SQLException e) {
                    LOGGER.log(Level.WARNING, "Error setting sample dialog autofill val: ", e);
                }
            }

            // Turning auto-fill off while a default is pending blanks the top field only if it
            // still shows the grey default. Text the user typed is kept. lastBaseDepth is then
            // cleared so later dialogs start empty.
            if (!autoFill && lastBaseDepth != null) {
                if( jTextFieldTopDepth.getForeground() == Color.gray)// clear default depth
                {
                    jTextFieldTopDepth.setText( "");
                }

                jTextFieldTopDepth.setForeground( Color.black);
                lastBaseDepth = null;
            }
        }
    }//GEN-LAST:event_jCheckBoxAutoFillActionPerformed



    /**
     * Makes  this sample a single-depth depth sample (eg Cuttings).
     */
    private void setSingleField()
    {
        // Disables the secondary field, the one that is not primary under db.useSampleTops(). Its
        // text is cleared so a hidden value cannot reach the OK handler; the primary field stays
        // untouched.
        if( db.useSampleTops())
        {
            jTextFieldBaseDepth.setText("");
            jTextFieldBaseDepth.setEnabled( false);
            jLabelBaseDepth.setEnabled( false);
            jLabelUnitsBase.setEnabled( false);
        }
        else
        {
            jTextFieldTopDepth.setText("");
            jTextFieldTopDepth.setEnabled( false);
            jLabelTopDepth.setEnabled( false);
            jLabelUnitsTop.setEnabled( false);
        }
    }


    /**
     * Makes  this sample a range sample (eg a core sample)
     */
    private void setDualField()
    {
        // Re-enables only the secondary field and its labels. Text cleared by setSingleField is
        // not restored; the field comes back empty.
        if( db.useSampleTops())
        {
            if( !jTextFieldBaseDepth.isEnabled())
            {
                jTextFieldBaseDepth.setEnabled( true);
                jLabelBaseDepth.setEnabled( true);
                jLabelUnitsBase.setEnabled( true);
            }
        }
        else
        {
            if( !jTextFieldTopDepth.isEnabled())
            {
                jTextFieldTopDepth.setEnabled( true);
                jLabelTopDepth.setEnabled( true);
                jLabelUnitsTop.setEnabled( true);
            }
        }
    }

    /**
     *
     * @return true if the selected type allows analyses and add analysis is selected
     */
    public boolean addAnalysis()
    {
        // Returns false for a non-analysis type even if the checkbox is still ticked. For an
        // analysis type it returns whatever the checkbox shows.
        if( !((SampleType) jComboBoxType.getSelectedItem()).isAnalysis()) return false;
        return jCheckBoxAnalysis.isSelected();
    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxAnalysis;
    private JCheckBox jCheckBoxAutoFill;
    private JComboBox<SampleType> jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelBaseDepth;
    private JLabel jLabelTD;
    private JLabel jLabelTopDepth;
    private JLabel jLabelUnitsBase;
    private JLabel jLabelUnitsTop;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldCreated;
    private JTextField jTextFieldCreator;
    private JTextField jTextFieldLabel;
    private JTextField jTextFieldModified;
    private JTextField jTextFieldModifier;
    private JTextField jTextFieldTopDepth;
// End of variables declaration//GEN-END:variables

}
