/*
 * Shows one radio button per SURFACEGEN constant, labelled from the depthScheme flag, and on OK
 * stores the constant whose button is selected in selection before disposing the dialog.
 */
package rensaza.model2.igdscheme;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * Chooses how units are made from a scheme's surfaces: between sequence boundaries or maximum flooding surfaces, each surface at the top or
 * base of a unit. The choice is in selection, null when cancelled.
 */
public class DialogSurfaceOption extends JDialog {

    /**
     * Constants are in the same order as the labels and buttons; OK maps button i to values()[i],
     * so reordering one side changes what is returned.
     */
    public enum SURFACEGEN {
        TOPSB, BASESB, TOPMFS, BASEMFS
    }

    /**
     * Stays null on Cancel and when the window is closed before OK is pressed.
     */
    public SURFACEGEN selection = null;

    /**
     * Sized from SURFACEGEN, so the labels array must hold at least as many entries.
     */
    private final JRadioButton[] radioButtons = new JRadioButton[SURFACEGEN.values().length];

    /**
     * @param depthScheme true when the scheme's units are ordered by depth (top/base), false when
     * by age (youngest/oldest)
     */
    public DialogSurfaceOption(Dialog parent, boolean modal, boolean depthScheme) {
        super(parent, modal);
        // For an age scheme the first label reads "Units between sequence boundaries, boundary at
        // the youngest of each unit".
        String top = depthScheme ? "top" : "youngest";
        String base = depthScheme ? "base" : "oldest";
        String[] labels = {"Units between sequence boundaries, boundary at the " + top + " of each unit",
            "Units between sequence boundaries, boundary at the " + base + " of each unit",
            "Units between maximum flooding surfaces, surface at the " + top + " of each unit",
            "Units between maximum flooding surfaces, surface at the " + base + " of each unit"};
        initComponents(labels);
        setTitle("Create Units from Surfaces");
        // Preselecting the first button, with all buttons in one group, means OK always finds
        // exactly one selected button.
        radioButtons[0].setSelected(true);
        pack();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Selecting the third button, for example, yields TOPMFS.
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isSelected())
                selection = SURFACEGEN.values()[i];
        }
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancel clears any earlier choice, so a reused dialog cannot return a choice from a
        // previous showing.
        selection = null;
        dispose();
    }

    private void initComponents(String[] labels) {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel("Create:");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = new JRadioButton(labels[i]);
            buttonGroup1.add(radioButtons[i]);
        }

        // Closing the window disposes it without touching selection.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        javax.swing.GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1);
        javax.swing.GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup()
            .addComponent(jLabel1);
        // Each button gets its own row, under the Create label and above the OK and Cancel row.
        for (JRadioButton rb : radioButtons) {
            hGroup.addComponent(rb);
            vGroup.addComponent(rb);
        }
        hGroup.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(jButtonOK)
            .addComponent(jButtonCancel));
        vGroup.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonOK)
            .addComponent(jButtonCancel));
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
