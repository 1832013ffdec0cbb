/*
 * Shows a dialog of bulk clean-up options for a list of taxa and applies the chosen options
 * through the database object. The constructor stores the list and database, builds the widgets,
 * and makes OK the default button so Enter triggers it. On OK, the radio buttons are turned into a
 * three-state flag, and each taxon whose link is null is passed to cleanTaxon together with the
 * three checkbox states. The isOK flag is set only after every taxon has been processed without a
 * runtime exception, so a caller can read it once the dialog closes to learn whether the edit ran.
 */
package rensaza;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import model3.SBdb;
import model3.Taxon;

import util.exception.StackError;

public class DialogMatchTaxaEdit extends JDialog {

   /**
    * The caller's list is kept by reference and read only when OK is pressed, so changes made to
    * it before then are seen.
    */
   private final List<Taxon> list;
   private final SBdb ws;
   /**
    * Package-private result flag read by the caller after the dialog closes; it stays false on
    * Cancel, on closing the window, on the empty-selection warning and on any runtime exception.
    */
   boolean isOK = false;

    public DialogMatchTaxaEdit(JDialog parent, boolean modal, SBdb ws, List<Taxon> list) {
        super(parent, modal);
        this.list = list;
        this.ws = ws;
        setTitle("Match Taxon : Edit List");
        initComponents();
        // Must follow initComponents, because jButtonOK is created there and would still be null
        // before it.
        getRootPane().setDefaultButton(jButtonOK);
    }


    /**
     * Builds the two radio buttons inside a titled panel, the three checkboxes, a separator and
     * the OK/Cancel row, then sizes and centres the dialog.
     */
    private void initComponents() {
        panel1 = new JPanel();
        jRadioButtonSpSpp = new JRadioButton();
        jRadioButtonSpSp = new JRadioButton();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jSeparator1 = new JSeparator();
        jCheckBoxConvertCase = new JCheckBox();
        jCheckBoxClearCat = new JCheckBox();
        jCheckBoxClearGenusDots = new JCheckBox();
        buttonGroup1 = new ButtonGroup();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        Container contentPane = getContentPane();

        panel1.setBorder(new TitledBorder(""));

        jRadioButtonSpSpp.setText("<html><strong>Use spp.</strong> Change all unmatched instances of \"Genus sp\" and \"Genus sp.\" to \"Genus spp.\"</html>");

        jRadioButtonSpSp.setText("<html><strong>Keep sp. & spp.</strong> Change all unmatched instances of \"Genus sp\" to \"Genus sp.\" & \"spp\" to \"spp.\"</html>");

        GroupLayout panel1Layout = new GroupLayout(panel1);
        panel1.setLayout(panel1Layout);
        panel1Layout.setHorizontalGroup(
            panel1Layout.createParallelGroup()
            .addGroup(panel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panel1Layout.createParallelGroup()
                    .addComponent(jRadioButtonSpSpp, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE)
                    .addGroup(panel1Layout.createSequentialGroup()
                        .addComponent(jRadioButtonSpSp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        panel1Layout.setVerticalGroup(
            panel1Layout.createParallelGroup()
            .addGroup(panel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonSpSpp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonSpSp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));

        jCheckBoxConvertCase.setText("Convert all unmatched taxa to standard upper/lower case");

        jCheckBoxClearCat.setText("Clear categories from all unmatched taxa");

        jCheckBoxClearGenusDots.setText("Clear trailing \".\" from genus names");

        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
            .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup()
                    .addComponent(jCheckBoxConvertCase, GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                    .addComponent(jCheckBoxClearGenusDots, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(contentPaneLayout.createSequentialGroup()
                        .addGroup(contentPaneLayout.createParallelGroup()
                            .addComponent(panel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxClearCat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSeparator1))
                        .addContainerGap())))
        );

        // Makes OK and Cancel the same width, so the shorter label does not give a narrower
        // button.
        contentPaneLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
            .addGroup(contentPaneLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(panel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxConvertCase)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxClearCat)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxClearGenusDots)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Packing first gives the dialog its final size, which setLocationRelativeTo needs in
        // order to centre it over the owner.
        pack();
        setLocationRelativeTo(getOwner());

        // Grouping makes the two radio buttons mutually exclusive; neither is selected at the
        // start, so getSelection returns null until the user picks one.
        buttonGroup1.add(jRadioButtonSpSpp);
        buttonGroup1.add(jRadioButtonSpSp);
    }

    /**
     * Closes the dialog without touching any taxon and leaves isOK false.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {

        // If no radio button and no checkbox is set, there is nothing to apply, so the user is
        // warned and the dialog stays open.
        if (buttonGroup1.getSelection()==null && !jCheckBoxClearCat.isSelected() && !jCheckBoxConvertCase.isSelected() && !jCheckBoxClearGenusDots.isSelected()) {
            JOptionPane.showMessageDialog(this, "No option selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Three-state flag: true for the spp. option, false for the sp./spp. option, and null when
        // only checkboxes are ticked. For example, with only the case checkbox ticked, each call
        // becomes cleanTaxon(id, true, false, false, null).
        Boolean spSpp = null;

        if (jRadioButtonSpSpp.isSelected()) {
            spSpp = true;
        }

        if (jRadioButtonSpSp.isSelected()) {
            spSpp = false;
        }

        try {
            Iterator<Taxon> it = list.iterator();
            while (it.hasNext()) {
                Taxon taxon = it.next();

                // Only taxa with a null link are passed to cleanTaxon; linked taxa are skipped,
                // which matches the word "unmatched" in the option labels.
                if (taxon.getLink()==null ) {
                    // Arguments follow the order convert case, clear categories, clear genus dots,
                    // then the sp./spp. flag; all taxa in one pass get the same settings.
                    ws.cleanTaxon(taxon.getSpecID(),
                        jCheckBoxConvertCase.isSelected(),
                        jCheckBoxClearCat.isSelected(),
                        jCheckBoxClearGenusDots.isSelected(),
                        spSpp);
                }

            }

            // Reached only after the whole loop finishes, so isOK means every eligible taxon was
            // processed.
            isOK = true;

            dispose();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    // Variables declaration - do not modify
    private ButtonGroup buttonGroup1;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    /**
     * Its state is passed as the third cleanTaxon argument.
     */
    private JCheckBox jCheckBoxClearCat;
    /**
     * Its state is passed as the fourth cleanTaxon argument.
     */
    private JCheckBox jCheckBoxClearGenusDots;
    /**
     * Its state is passed as the second cleanTaxon argument.
     */
    private JCheckBox jCheckBoxConvertCase;
    /**
     * When selected, it makes spSpp false.
     */
    private JRadioButton jRadioButtonSpSp;
    /**
     * When selected, it makes spSpp true.
     */
    private JRadioButton jRadioButtonSpSpp;
    private JSeparator jSeparator1;
    private JPanel panel1;
    // End of variables declaration
}
