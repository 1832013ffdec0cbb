/*
 * Edits one lithostratigraphic unit through a LithostratUnit.Builder. setup loads the builder's
 * name, abbreviation and colour into the fields and has the youngest and oldest limit panels fill
 * themselves from it, so setup must be called before the dialog is shown. OK checks the name and
 * then each panel, and only when every check passes writes the fields and panel values into the
 * builder and sets isOK. Cancel, or a failed check, leaves the builder untouched by this dialog.
 */
package rensaza.igdunits;

import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LithostratUnit;

import util.InvalidFieldException;
import util.SBException;

/**
 * Edits a lithostratigraphic unit: its name, abbreviation and colour, and the ages, %E and
 * boundaries of its youngest and oldest limits. The edits are handed back through getBuilder when
 * isOK; the caller saves them.
 */
public class DialogLithostratUnit extends SBDialog {

    /**
     * Set by setup and null before it; OK writes into this builder.
     */
    private LithostratUnit.Builder builder;
    /**
     * Held apart from the button so the colour chooser starts from it and OK writes it to the
     * builder.
     */
    private Color colour;

    public DialogLithostratUnit(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Each panel is told which limit of the unit it edits before any builder is loaded into
        // it.
        panelYoungest.setPosition(PanelLithostratUnitEastWest.Position.YONGEST);
        panelOldest.setPosition(PanelLithostratUnitEastWest.Position.OLDEST);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Edits a copy of a stored unit of the scheme.
     */
    public void setup(LithostratUnit unit, IGDScheme scheme) throws SQLException, SBException {
        // The builder returned by copyOf, read with the scheme's database, is cast to a
        // lithostratigraphic builder and passed to the other setup; a builder of another kind
        // fails the cast with ClassCastException.
        setup((LithostratUnit.Builder) IGDUnitBase.Builder.copyOf(unit, scheme.getDatabase()), scheme);
    }

    /**
     * Edits the builder of a unit; it is changed only when OK is pressed.
     */
    public void setup(LithostratUnit.Builder builder, IGDScheme scheme) {
        this.builder = builder;
        // A null scheme gives a title with nothing after the colon.
        setTitle("Lithostratigraphic Unit : " + (scheme != null ? scheme.getName() : ""));
        jTextFieldName.setText(builder.getName());
        // A null abbreviation is shown empty, and OK then writes it back as an empty string, not
        // null.
        jTextFieldAbr.setText(builder.getAbr() != null ? builder.getAbr() : "");
        setColour(builder.getColour());
        panelYoungest.populateFromBuilder(builder);
        panelOldest.populateFromBuilder(builder);
        // Packed after filling so the window fits the loaded values.
        pack();
    }

    public LithostratUnit.Builder getBuilder() {
        return builder;
    }

    private void setColour(Color colour) {
        this.colour = colour;
        // The button shows the colour as its background; a null colour leaves the button with its
        // parent's background.
        jButtonColour.setBackground(colour);
    }

    private void jButtonColourActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser starts at the current colour and returns null when cancelled, in which case
        // the colour is kept.
        Color c = JColorChooser.showDialog(this, "Unit Colour", colour);
        if (c != null)
            setColour(c);
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // A name of only spaces counts as empty, so "  " is rejected.
            if (jTextFieldName.getText().trim().isEmpty())
                throw new InvalidFieldException("Name can't be empty.");
            // Checked in order name, youngest, oldest; the first failure is reported and the later
            // checks are skipped.
            panelYoungest.validateInputs();
            panelOldest.validateInputs();
        } catch (InvalidFieldException e) {
            // The dialog stays open so the entry can be corrected.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Name and abbreviation are written trimmed; an empty abbreviation is written too.
        builder.name(jTextFieldName.getText().trim());
        builder.abr(jTextFieldAbr.getText().trim());
        builder.colour(colour);
        // Panels write their limits after the fields, so anything they set in the builder is
        // written last.
        panelYoungest.updateBuilder(builder);
        panelOldest.updateBuilder(builder);
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Hides without touching the builder or setting isOK.
        setVisible(false);
    }

    private void initComponents() {
        jLabelName = new javax.swing.JLabel("Name:");
        jLabelAbr = new javax.swing.JLabel("Abbreviation:");
        jLabelColour = new javax.swing.JLabel("Colour:");
        jTextFieldName = new javax.swing.JTextField(25);
        jTextFieldAbr = new javax.swing.JTextField(8);
        jButtonColour = new javax.swing.JButton("   ");
        panelYoungest = new PanelLithostratUnitEastWest();
        panelOldest = new PanelLithostratUnitEastWest();
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // Closing hides the dialog without setting isOK, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        panelYoungest.setBorder(javax.swing.BorderFactory.createTitledBorder("Youngest"));
        panelOldest.setBorder(javax.swing.BorderFactory.createTitledBorder("Oldest"));
        jButtonColour.addActionListener(evt -> jButtonColourActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels share a right-aligned column beside the fields; the abbreviation field keeps its
        // preferred size, and OK and Cancel sit at the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelName)
                    .addComponent(jLabelAbr)
                    .addComponent(jLabelColour))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextFieldName)
                    .addComponent(jTextFieldAbr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonColour)))
            .addComponent(panelYoungest)
            .addComponent(panelOldest)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // OK and Cancel are given the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelName).addComponent(jTextFieldName))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAbr).addComponent(jTextFieldAbr))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelColour).addComponent(jButtonColour))
            .addComponent(panelYoungest)
            .addComponent(panelOldest)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
        pack();
    }

    private javax.swing.JLabel jLabelName;
    private javax.swing.JLabel jLabelAbr;
    private javax.swing.JLabel jLabelColour;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JTextField jTextFieldAbr;
    private javax.swing.JButton jButtonColour;
    private PanelLithostratUnitEastWest panelYoungest;
    private PanelLithostratUnitEastWest panelOldest;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
