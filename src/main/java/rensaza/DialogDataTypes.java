/*
 * Shows a modal-capable dialog where the user ticks which numbered data types to work with, plus
 * one flag for including references and notes. The constructor receives the current codes and
 * flag, builds the check boxes, then ticks the box for each code it recognises. OK turns each
 * ticked box back into its code in newDTypes, stores the flag in includeReferences and calls
 * setOK; Cancel only disposes the window. Callers read newDTypes and includeReferences afterwards,
 * so the code-to-box mapping in selectTypes and in the OK handler must stay identical.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JCheckBox;

/**
 * Builds on SBDialog, which supplies the parent and modal constructor and the setOK call the OK
 * handler ends with.
 */
public class DialogDataTypes extends SBDialog {

// -------------------------------------------------------------------------------------------
// Instance variables
    private final JCheckBox[] boxes = new JCheckBox[26];
    /**
     * boxes holds exactly 26 slots, and addBoxes fills all of them; maxBox records how many were
     * filled so the Select all and Clear all loops stop there. Adding a data type box means
     * growing the array as well, or addBoxes throws ArrayIndexOutOfBoundsException.
     */
    private int maxBox = 0;
    /**
     * The caller's set of starting codes, stored as passed and only read by selectTypes; a null
     * set would throw when selectTypes iterates it.
     */
    private final Set<Integer> dataTypes;
    /**
     * Starts empty and is filled only when OK is pressed, so after Cancel or closing the window it
     * is still empty; as a Set it holds each code at most once.
     */
    Set<Integer> newDTypes = new HashSet<>();
    /**
     * Holds the caller's starting value until OK overwrites it with the check box state, so after
     * Cancel it still equals what was passed in.
     */
    boolean includeReferences;
// -------------------------------------------------------------------------------------------
 
// -------------------------------------------------------------------------------------------
// Gui variables
    private javax.swing.JButton jButtonCancel;
    /**
     * Swing components created in initComponents; the data type check boxes are also referenced
     * from boxes, but jCheckBoxIncludeRefs and the buttons are not.
     */
    private javax.swing.JButton jButtonClear;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSelect;
    private javax.swing.JCheckBox jCheckBoxBiozones;
    private javax.swing.JCheckBox jCheckBoxCasing;
    private javax.swing.JCheckBox jCheckBoxChrono;
    private javax.swing.JCheckBox jCheckBoxCores;
    private javax.swing.JCheckBox jCheckBoxCurves;
    private javax.swing.JCheckBox jCheckBoxEnv;
    private javax.swing.JCheckBox jCheckBoxEvents;
    private javax.swing.JCheckBox jCheckBoxFaults;
    private javax.swing.JCheckBox jCheckBoxIncludeRefs;
    private javax.swing.JCheckBox jCheckBoxIntLith;
    private javax.swing.JCheckBox jCheckBoxIntcom;
    private javax.swing.JCheckBox jCheckBoxLOC;
    private javax.swing.JCheckBox jCheckBoxLithostrat;
    private javax.swing.JCheckBox jCheckBoxMacroAnalyses;
    private javax.swing.JCheckBox jCheckBoxMacroComms;
    private javax.swing.JCheckBox jCheckBoxMarkers;
    private javax.swing.JCheckBox jCheckBoxMicroAnalyses;
    private javax.swing.JCheckBox jCheckBoxMicroComms;
    private javax.swing.JCheckBox jCheckBoxNannoAnalyses;
    private javax.swing.JCheckBox jCheckBoxNannoComms;
    private javax.swing.JCheckBox jCheckBoxPalyAnalyses;
    private javax.swing.JCheckBox jCheckBoxPalyComms;
    private javax.swing.JCheckBox jCheckBoxSampleLithologies;
    private javax.swing.JCheckBox jCheckBoxSamples;
    private javax.swing.JCheckBox jCheckBoxSequencePicks;
    private javax.swing.JCheckBox jCheckBoxTVD;
    private javax.swing.JCheckBox jCheckBoxTWT;
    private javax.swing.JPanel jPanelBiostrat;
    private javax.swing.JPanel jPanelComments;
    private javax.swing.JPanel jPanelInt;
    private javax.swing.JPanel jPanelOuter;
    private javax.swing.JPanel jPanelSamples;
// -------------------------------------------------------------------------------------------

public DialogDataTypes(Frame parent, boolean modal, Set<Integer> dataTypes, boolean includeReferences) {
    super(parent, modal);
    this.dataTypes = dataTypes;
    this.includeReferences = includeReferences;
    // initComponents must run before init, because addBoxes and selectTypes read the check box
    // fields, which are null until initComponents creates them.
    initComponents();
    init();
}

private void init() {
    // Register the boxes first so that maxBox is set before any button can use it.
    addBoxes();
    setTitle("Choose Data Types");
    // Makes Enter in the dialog fire the OK button, so keyboard users commit the selection through
    // the same handler.
    getRootPane().setDefaultButton(jButtonOK);
    // Ticks boxes from the incoming codes; boxes start unticked, so an empty set leaves everything
    // cleared.
    selectTypes();
    jCheckBoxIncludeRefs.setSelected(includeReferences);
    pack();
}

// Collects the data type check boxes so they can be set or cleared together.
private void addBoxes() {
    // The order here is not the code order: for example boxes[14] is the interval comments box,
    // whose code is 18. Nothing may rely on an index matching a code; the order only decides the
    // loop order of Select all and Clear all.
    int n = 0;
    boxes[n++] = jCheckBoxSamples;
    boxes[n++] = jCheckBoxMicroAnalyses;
    boxes[n++] = jCheckBoxMicroComms;
    boxes[n++] = jCheckBoxNannoAnalyses;
    boxes[n++] = jCheckBoxNannoComms;
    boxes[n++] = jCheckBoxPalyAnalyses;
    boxes[n++] = jCheckBoxPalyComms;
    boxes[n++] = jCheckBoxMacroAnalyses;
    boxes[n++] = jCheckBoxMacroComms;
    boxes[n++] = jCheckBoxChrono;
    boxes[n++] = jCheckBoxBiozones;
    boxes[n++] = jCheckBoxLithostrat;
    boxes[n++] = jCheckBoxSequencePicks;
    boxes[n++] = jCheckBoxEnv;
    boxes[n++] = jCheckBoxIntcom;
    boxes[n++] = jCheckBoxLOC;
    boxes[n++] = jCheckBoxEvents;
    boxes[n++] = jCheckBoxCasing;
    boxes[n++] = jCheckBoxCores;
    boxes[n++] = jCheckBoxIntLith;
    boxes[n++] = jCheckBoxMarkers;
    boxes[n++] = jCheckBoxTVD;
    boxes[n++] = jCheckBoxSampleLithologies;
    boxes[n++] = jCheckBoxFaults;
    boxes[n++] = jCheckBoxCurves;
    boxes[n++] = jCheckBoxTWT;
    // After the 26 assignments n is 26, the full array length.
    maxBox = n;

}

/**
 * Maps each code to its check box and ticks it; it never unticks, so it relies on the boxes
 * starting cleared. For example {1, 13, 27} ticks Samples and Disconformities and prints a message
 * for 13.
 */
private void selectTypes() {
    for (int dType : dataTypes) {
        switch (dType) {
        case 1:
            jCheckBoxSamples.setSelected(true);
            break;
        case 2:
            jCheckBoxMicroAnalyses.setSelected(true);
            break;
        case 3:
            jCheckBoxMicroComms.setSelected(true);
            break;
        case 4:
            jCheckBoxNannoAnalyses.setSelected(true);
            break;
        case 5:
            jCheckBoxNannoComms.setSelected(true);
            break;
        case 6:
            jCheckBoxPalyAnalyses.setSelected(true);
            break;
        case 7:
            jCheckBoxPalyComms.setSelected(true);
            break;
        case 8:
            jCheckBoxMacroAnalyses.setSelected(true);
            break;
        case 9:
            jCheckBoxMacroComms.setSelected(true);
            break;
        case 10:
            jCheckBoxChrono.setSelected(true);
            break;
        case 11:
            jCheckBoxBiozones.setSelected(true);
            break;
        case 12:
            jCheckBoxLithostrat.setSelected(true);
            break;
        // Code 13 has no case, so it reaches the default branch like any other unknown value; the
        // accepted codes are 1 to 12 and 14 to 27.
        case 14:
            jCheckBoxSequencePicks.setSelected(true);
            break;
        case 15:
            jCheckBoxEnv.setSelected(true);
            break;
        case 16:
            jCheckBoxEvents.setSelected(true);
            break;
        case 17:
            jCheckBoxLOC.setSelected(true);
            break;
        case 18:
            jCheckBoxIntcom.setSelected(true);
            break;
        case 19:
            jCheckBoxCores.setSelected(true);
            break;
        case 20:
            jCheckBoxCasing.setSelected(true);
            break;
        case 21:
            jCheckBoxIntLith.setSelected(true);
            break;
        case 22:
            jCheckBoxSampleLithologies.setSelected(true);
            break;
        case 23:
            jCheckBoxCurves.setSelected(true);
            break;
        case 24:
            jCheckBoxMarkers.setSelected(true);
            break;
        case 25:
            jCheckBoxTVD.setSelected(true);
            break;
        case 26:
            jCheckBoxTWT.setSelected(true);
            break;
        case 27:
            jCheckBoxFaults.setSelected(true);
            break;
        default:
            // An unknown code is reported on standard output and otherwise ignored, so the dialog
            // still opens with the remaining codes ticked.
            System.out.println("DialogDataTypes: Unrecognised data type: " + dType);
        }

    }
}

// Builds the dialog's components and layout.
@SuppressWarnings("unchecked")
private void initComponents() {

    jPanelOuter = new javax.swing.JPanel();
    jPanelSamples = new javax.swing.JPanel();
    jCheckBoxSamples = new javax.swing.JCheckBox();
    jCheckBoxCores = new javax.swing.JCheckBox();
    jCheckBoxCasing = new javax.swing.JCheckBox();
    jCheckBoxIntLith = new javax.swing.JCheckBox();
    jCheckBoxMarkers = new javax.swing.JCheckBox();
    jCheckBoxTVD = new javax.swing.JCheckBox();
    jCheckBoxSampleLithologies = new javax.swing.JCheckBox();
    jCheckBoxCurves = new javax.swing.JCheckBox();
    jCheckBoxTWT = new javax.swing.JCheckBox();
    jPanelBiostrat = new javax.swing.JPanel();
    jCheckBoxMicroAnalyses = new javax.swing.JCheckBox();
    jCheckBoxNannoAnalyses = new javax.swing.JCheckBox();
    jCheckBoxPalyAnalyses = new javax.swing.JCheckBox();
    jCheckBoxMacroAnalyses = new javax.swing.JCheckBox();
    jPanelComments = new javax.swing.JPanel();
    jCheckBoxMicroComms = new javax.swing.JCheckBox();
    jCheckBoxNannoComms = new javax.swing.JCheckBox();
    jCheckBoxPalyComms = new javax.swing.JCheckBox();
    jCheckBoxMacroComms = new javax.swing.JCheckBox();
    jPanelInt = new javax.swing.JPanel();
    jCheckBoxChrono = new javax.swing.JCheckBox();
    jCheckBoxLithostrat = new javax.swing.JCheckBox();
    jCheckBoxBiozones = new javax.swing.JCheckBox();
    jCheckBoxEnv = new javax.swing.JCheckBox();
    jCheckBoxSequencePicks = new javax.swing.JCheckBox();
    jCheckBoxIntcom = new javax.swing.JCheckBox();
    jCheckBoxLOC = new javax.swing.JCheckBox();
    jCheckBoxEvents = new javax.swing.JCheckBox();
    jCheckBoxFaults = new javax.swing.JCheckBox();
    jButtonCancel = new javax.swing.JButton();
    jButtonClear = new javax.swing.JButton();
    jButtonSelect = new javax.swing.JButton();
    jButtonOK = new javax.swing.JButton();
    jCheckBoxIncludeRefs = new javax.swing.JCheckBox();

    // Closing the window through the title bar disposes it without running the OK handler, which
    // has the same effect as Cancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);

    // One row of four equal-width columns with 5 pixels between them, holding the four titled
    // panels added below in order from left to right.
    jPanelOuter.setLayout(new java.awt.GridLayout(1, 4, 5, 0));

    jPanelSamples.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Samples & Misc", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
    jPanelSamples.setLayout(new javax.swing.BoxLayout(jPanelSamples, javax.swing.BoxLayout.PAGE_AXIS));

    jCheckBoxSamples.setText("Samples");
    jPanelSamples.add(jCheckBoxSamples);

    jCheckBoxCores.setText("Cored intervals & shifts");
    jPanelSamples.add(jCheckBoxCores);

    jCheckBoxCasing.setText("Casing points");
    jPanelSamples.add(jCheckBoxCasing);

    jCheckBoxIntLith.setText("Interpreted lithology");
    jPanelSamples.add(jCheckBoxIntLith);

    jCheckBoxMarkers.setText("Seismic Markers");
    jPanelSamples.add(jCheckBoxMarkers);

    jCheckBoxTVD.setText("Deviation Survey");
    jPanelSamples.add(jCheckBoxTVD);

    jCheckBoxSampleLithologies.setText("Sample lithology");
    jPanelSamples.add(jCheckBoxSampleLithologies);

    jCheckBoxCurves.setText("Wireline Logs");
    jPanelSamples.add(jCheckBoxCurves);

    jCheckBoxTWT.setText("Two way time");
    jPanelSamples.add(jCheckBoxTWT);

    jPanelOuter.add(jPanelSamples);

    jPanelBiostrat.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Biostratigraphy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
    jPanelBiostrat.setLayout(new javax.swing.BoxLayout(jPanelBiostrat, javax.swing.BoxLayout.PAGE_AXIS));

    jCheckBoxMicroAnalyses.setText("Microfossil analyses");
    jPanelBiostrat.add(jCheckBoxMicroAnalyses);

    jCheckBoxNannoAnalyses.setText("Nannofossil analyses");
    jPanelBiostrat.add(jCheckBoxNannoAnalyses);

    jCheckBoxPalyAnalyses.setText("Palynological analyses");
    jPanelBiostrat.add(jCheckBoxPalyAnalyses);

    jCheckBoxMacroAnalyses.setText("Macrofossil analyses");
    jPanelBiostrat.add(jCheckBoxMacroAnalyses);

    jPanelOuter.add(jPanelBiostrat);

    jPanelComments.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Biostratigraphic Comments", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
    // Fixed preferred size for the comments panel; GridLayout still gives every column the same
    // width, so mainly the height matters here.
    jPanelComments.setPreferredSize(new java.awt.Dimension(210, 146));
    jPanelComments.setLayout(new javax.swing.BoxLayout(jPanelComments, javax.swing.BoxLayout.PAGE_AXIS));

    jCheckBoxMicroComms.setText("Microfossil comments");
    jPanelComments.add(jCheckBoxMicroComms);

    jCheckBoxNannoComms.setText("Nannofossil comments");
    jPanelComments.add(jCheckBoxNannoComms);

    jCheckBoxPalyComms.setText("Palynological comments");
    jPanelComments.add(jCheckBoxPalyComms);

    jCheckBoxMacroComms.setText("Macrofossil comments");
    jPanelComments.add(jCheckBoxMacroComms);

    jPanelOuter.add(jPanelComments);

    jPanelInt.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Interpreted Geological Data", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
    // Gives the interpreted data panel a taller preferred height than the comments panel, since it
    // lists nine boxes against four.
    jPanelInt.setPreferredSize(new java.awt.Dimension(210, 230));
    jPanelInt.setLayout(new javax.swing.BoxLayout(jPanelInt, javax.swing.BoxLayout.PAGE_AXIS));

    jCheckBoxChrono.setText("Chronostratigraphy");
    jPanelInt.add(jCheckBoxChrono);

    jCheckBoxLithostrat.setText("Lithostratigraphy");
    jPanelInt.add(jCheckBoxLithostrat);

    jCheckBoxBiozones.setText("Biozones");
    jPanelInt.add(jCheckBoxBiozones);

    jCheckBoxEnv.setText("Palaeoenvironments");
    jPanelInt.add(jCheckBoxEnv);

    jCheckBoxSequencePicks.setText("Sequence picks");
    jPanelInt.add(jCheckBoxSequencePicks);

    jCheckBoxIntcom.setText("Interval comments");
    jPanelInt.add(jCheckBoxIntcom);

    jCheckBoxLOC.setText("Depth/age curves");
    jPanelInt.add(jCheckBoxLOC);

    jCheckBoxEvents.setText("Events");
    jPanelInt.add(jCheckBoxEvents);

    jCheckBoxFaults.setFont(jCheckBoxFaults.getFont());
    jCheckBoxFaults.setText("Disconformities");
    jPanelInt.add(jCheckBoxFaults);

    jPanelOuter.add(jPanelInt);

    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonCancelActionPerformed(evt);
        }
    });

    jButtonClear.setText("Clear all");
    jButtonClear.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonClearActionPerformed(evt);
        }
    });

    jButtonSelect.setText("Select all");
    jButtonSelect.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonSelectActionPerformed(evt);
        }
    });

    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonOKActionPerformed(evt);
        }
    });

    // This box is laid out apart from the four panels and is left out of boxes, so Select all and
    // Clear all never change it.
    jCheckBoxIncludeRefs.setText("Include references & notes with dictionaries and schemes");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // Horizontally, the panel row spans the width, the buttons are pushed to the right by a
    // stretching gap, and the references check box sits on the left with a stretching gap after
    // it.
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelOuter, javax.swing.GroupLayout.PREFERRED_SIZE, 687, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jButtonOK)
                    .addGap(10, 10, 10)
                    .addComponent(jButtonSelect)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonClear)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButtonCancel))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jCheckBoxIncludeRefs)
                    .addGap(0, 0, Short.MAX_VALUE)))
            .addContainerGap())
    );

    // Forces the four buttons to one common width so their differing labels do not give them
    // different sizes.
    layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonClear, jButtonOK, jButtonSelect});

    // Vertically, the panels come first, then the references check box, then the buttons aligned
    // on their text baseline; the stretching gap before the buttons takes any extra height.
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jPanelOuter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jCheckBoxIncludeRefs)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonClear)
                .addComponent(jButtonOK)
                .addComponent(jButtonSelect)
                .addComponent(jButtonCancel))
            .addContainerGap())
    );

    // Sizes the window to the preferred layout; init packs again after the boxes have been ticked.
    pack();
}

/**
 * Closes without touching newDTypes or includeReferences, so the caller sees an empty newDTypes
 * and its own flag value.
 */
private void jButtonCancelActionPerformed(ActionEvent evt) {
    dispose();
}

/**
 * Ticks every data type box through the boxes array; it relies on addBoxes having set maxBox,
 * otherwise the loop runs zero times.
 */
private void jButtonSelectActionPerformed(ActionEvent evt) {
    for (int i = 0; i < maxBox; i++) {
        boxes[i].setSelected(true);
    }
}

/**
 * Unticks every data type box the same way as Select all, leaving the references check box as it
 * is.
 */
private void jButtonClearActionPerformed(ActionEvent evt) {
    for (int i = 0; i < maxBox; i++) {
        boxes[i].setSelected(false);
    }
}

/**
 * Rebuilds the selection from the box states, one code per ticked box, using the same mapping as
 * selectTypes. The order of the checks does not matter because newDTypes is a set. For example,
 * with only Samples and Disconformities ticked, newDTypes becomes {1, 27}.
 */
private void jButtonOKActionPerformed(ActionEvent evt) {
    if (jCheckBoxSamples.isSelected()) {
        newDTypes.add(1);
    }
    if (jCheckBoxMicroAnalyses.isSelected()) {
        newDTypes.add(2);
    }
    if (jCheckBoxMicroComms.isSelected()) {
        newDTypes.add(3);
    }
    if (jCheckBoxNannoAnalyses.isSelected()) {
        newDTypes.add(4);
    }
    if (jCheckBoxNannoComms.isSelected()) {
        newDTypes.add(5);
    }
    if (jCheckBoxPalyAnalyses.isSelected()) {
        newDTypes.add(6);
    }
    if (jCheckBoxPalyComms.isSelected()) {
        newDTypes.add(7);
    }
    if (jCheckBoxMacroAnalyses.isSelected()) {
        newDTypes.add(8);
    }
    if (jCheckBoxMacroComms.isSelected()) {
        newDTypes.add(9);
    }
    if (jCheckBoxChrono.isSelected()) {
        newDTypes.add(10);
    }
    if (jCheckBoxBiozones.isSelected()) {
        newDTypes.add(11);
    }
    if (jCheckBoxLithostrat.isSelected()) {
        newDTypes.add(12);
    }
    if (jCheckBoxSequencePicks.isSelected()) {
        newDTypes.add(14);
    }
    if (jCheckBoxEnv.isSelected()) {
        newDTypes.add(15);
    }
    // The depth/age curves box gives 17 and events gives 16, matching the 16 and 17 cases in
    // selectTypes despite the order of these checks.
    if (jCheckBoxLOC.isSelected()) {
        newDTypes.add(17);
    }
    if (jCheckBoxEvents.isSelected()) {
        newDTypes.add(16);
    }
    if (jCheckBoxIntcom.isSelected()) {
        newDTypes.add(18);
    }
    // Casing gives 20 and cored intervals give 19, the same pairing as in selectTypes; a new box
    // needs a matching case there and a check here.
    if (jCheckBoxCasing.isSelected()) {
        newDTypes.add(20);
    }
    if (jCheckBoxCores.isSelected()) {
        newDTypes.add(19);
    }
    if (jCheckBoxIntLith.isSelected()) {
        newDTypes.add(21);
    }
    // The codes from here on are not in ascending order: markers 24, deviation survey 25, sample
    // lithology 22, disconformities 27, wireline logs 23, two way time 26, each as in selectTypes.
    if (jCheckBoxMarkers.isSelected()) {
        newDTypes.add(24);
    }
    if (jCheckBoxTVD.isSelected()) {
        newDTypes.add(25);
    }
    if (jCheckBoxSampleLithologies.isSelected()) {
        newDTypes.add(22);
    }
    if (jCheckBoxFaults.isSelected()) {
        newDTypes.add(27);
    }
    if (jCheckBoxCurves.isSelected()) {
        newDTypes.add(23);
    }
    if (jCheckBoxTWT.isSelected()) {
        newDTypes.add(26);
    }
    // The flag is copied only on OK, which is why Cancel leaves the caller's original value in
    // place.
    includeReferences = jCheckBoxIncludeRefs.isSelected();
    // Called last, after both newDTypes and includeReferences hold their final values, so anything
    // setOK triggers sees the finished selection.
    setOK();
}

}
