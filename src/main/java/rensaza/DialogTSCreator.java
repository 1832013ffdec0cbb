/*
 * Lets the user pick one section that a TSCreator reader supplies, optionally pick one of that
 * section's event lists, and choose a scheme type whose blocks are shown in a table. Selecting a
 * section in the list rebuilds the event-list combo, enables the scheme-type radio buttons from
 * the section's block and sequence counts, and clears both the table and the radio selection.
 * Choosing a radio button reloads the shared table model with a type code. OK checks the choices,
 * copies the model's type onto the scheme, sets useScheme and isOK, and disposes the dialog;
 * getEventList, useScheme and getScheme expose the result afterwards.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

import model3.SBdb;
import model3.TSCreatorReader;

/**
 * The dialog used to select which section in a TSCreator file you want to import. If that section has an event list
 * then you can select a composite standard also.
 */
public class DialogTSCreator extends javax.swing.JDialog {

    /**
     * Supplies the sections listed in jListTSC; init reads it, so it must be set before init runs.
     */
    TSCreatorReader reader;
    SBdb ws, db;
    /**
     * Becomes true only when OK passes every check; Cancel and closing the window leave it false.
     */
    boolean isOK = false;
    
    /** Creates new form DialogTSCreator */
    public DialogTSCreator(java.awt.Frame parent, boolean modal, SBdb db, SBdb ws, TSCreatorReader reader) {
        // The fields are assigned before initComponents and init, because init reads reader to
        // fill the section list.
        super(parent, modal);
        this.ws = ws;
        this.db = db;
        this.reader = reader;
        initComponents();
        // Runs after initComponents so it can replace the placeholder list model that
        // initComponents installs.
        init();
    }

    private void init()  {
        // Each element must be a TSCreatorReader.TSCScheme, because the selection handlers and OK
        // cast the selected value to that type.
        this.jListTSC.setListData(reader.getLists().toArray());
        // The table and model are already linked by initComponents; this lets the model set up the
        // table's own columns or renderers.
        model.setupTable(this.jTableTSC);
        setTitle("Read TSCreator File");
    }
    
    /**
     * A field initializer, so it runs before the constructor body and is non-null when
     * initComponents passes it to jTableTSC. The same instance is shared by loadScheme, which
     * reloads it, and the OK handler, which reads its igdType.
     */
    TableModelTSCreator model = new TableModelTSCreator();
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroupSchType = new javax.swing.ButtonGroup();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListTSC = new javax.swing.JList();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jRadioButtonChrono = new javax.swing.JRadioButton();
        jRadioButtonLitho = new javax.swing.JRadioButton();
        jRadioButtonBiozone = new javax.swing.JRadioButton();
        jRadioButtonSeq = new javax.swing.JRadioButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTableTSC = new javax.swing.JTable();
        jComboBoxCmpStd = new javax.swing.JComboBox();
        jRadioButtonChron = new javax.swing.JRadioButton();

        // Closing the window disposes it the same way Cancel does, so isOK stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jListTSC.setModel(new javax.swing.AbstractListModel() {
            // These placeholder items are only seen until init replaces the model with the
            // reader's sections.
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Single selection keeps getSelectedValue unambiguous for the handlers that cast it to one
        // scheme.
        jListTSC.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListTSC.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jListTSCValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListTSC);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel1.setText("Select stratigraphy from TSCreator file...");

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel2.setText("Composite Standard :");

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3.setText("Select StrataBugs scheme type: ");

        // All five scheme-type radios join this group, so at most one is selected, and loadScheme
        // and OK read the choice through the group's selection.
        buttonGroupSchType.add(jRadioButtonChrono);
        jRadioButtonChrono.setText("Chronostrat.");
        jRadioButtonChrono.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonChronoActionPerformed(evt);
            }
        });

        buttonGroupSchType.add(jRadioButtonLitho);
        jRadioButtonLitho.setText("Lithostrat.");
        jRadioButtonLitho.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonLithoActionPerformed(evt);
            }
        });

        buttonGroupSchType.add(jRadioButtonBiozone);
        jRadioButtonBiozone.setText("Biozone");
        jRadioButtonBiozone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonBiozoneActionPerformed(evt);
            }
        });

        buttonGroupSchType.add(jRadioButtonSeq);
        jRadioButtonSeq.setText("Sequence");
        jRadioButtonSeq.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSeqActionPerformed(evt);
            }
        });

        jTableTSC.setModel(model);
        jScrollPane2.setViewportView(jTableTSC);

        // Disabled until a section is selected, when jListTSCValueChanged fills it and enables it
        // if the section has event lists.
        jComboBoxCmpStd.setEnabled(false);

        buttonGroupSchType.add(jRadioButtonChron);
        jRadioButtonChron.setText("Chron");
        jRadioButtonChron.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonChronActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxCmpStd, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonBiozone)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonChrono, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonLitho)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonSeq)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonChron)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel one common width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        // The radio-button row is not part of the main vertical sequence; a separate parallel
        // sequence places it with fixed gaps of 209 above and 230 below.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxCmpStd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(37, 37, 37)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 178, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(209, 209, 209)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jRadioButtonBiozone)
                    .addComponent(jRadioButtonChrono)
                    .addComponent(jRadioButtonLitho)
                    .addComponent(jRadioButtonSeq)
                    .addComponent(jRadioButtonChron))
                .addGap(230, 230, 230))
        );
        // Sizes the dialog to its components' preferred sizes, for example 178 pixels of height
        // for the table.
        pack();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
       // Closes without setting isOK or useScheme, so the dialog reports nothing chosen.
       this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogtscreator.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Validates in order: a section must be selected when a scheme type is chosen; a Chron scheme
     * needs a table row; other types need at most one block per hier value and at least one block
     * or sequence. Finally, a scheme or an event list must be present. Each failed check shows a
     * warning and returns with the dialog still open.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        TSCreatorReader.TSCScheme sch;
        sch = (TSCreatorReader.TSCScheme)this.jListTSC.getSelectedValue();

        // if we have selected a scheme then make sure else we have only select one of each type.
        if ( buttonGroupSchType.getSelection() != null) {
            // A scheme type can be chosen while the list has no selection, so the null section is
            // caught here before any use of sch.
            if ( sch == null ) {
                JOptionPane.showMessageDialog(this, "Select a section to import", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            HashSet<Integer> set = new HashSet<Integer>();
            // All zones need to go in as same level. So you are allowed only one zone of each type for a scheme.
            if ( jRadioButtonChron.isSelected() ) {
                // For Chron, the single selected table row is the block to import; getSelectedRow
                // returns -1 when no row is selected.
                if ( this.jTableTSC.getSelectedRow() < 0 ) {
                    JOptionPane.showMessageDialog(this, "Select a block to import", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Marks the chosen block with hier 1. The duplicate check below is skipped in this
                // branch.
                sch.getBlock(this.jTableTSC.getSelectedRow()).setHier(1);
            } else {
                // Blocks whose hier is above zero count as chosen. Two chosen blocks with the same
                // hier are refused. For example, hier values 2, 0, 2 fail on the third block,
                // while 3, 0 pass with the set {3}.
                for ( int i = 0 ; i  < sch.getBlockCount() ; i++ ) {
                    TSCreatorReader.TSCBlockBase block = sch.getBlock(i);
                        if ( block.getHier() > 0 ) {
                            if ( set.contains(block.getHier()) ) {
                                JOptionPane.showMessageDialog(this, "You cannot select multiple columns of the same type in the scheme.\n" +
                                                                    "You must remove column(s) from the selection.", getTitle(), JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            set.add(block.getHier());
                        }
                }
                // Passes if the section has sequences, even when no block is chosen. A section
                // with no sequences and every hier at zero or below fails.
                if ( sch.getSequenceCount() == 0 && set.isEmpty() ) {
                    JOptionPane.showMessageDialog(this, "You have not selected any columns to add to your StrataBugs scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            // The igdType is the value the model holds after the last loadScheme call; only the
            // Chron branch there assigns it directly, to 26.
            sch.setIGDType(model.igdType);
            useScheme = true;
        };
        
        // When no scheme type is chosen, useScheme is still false. The dialog then needs an event
        // list from the combo, or it warns.
        if ( !useScheme && this.getEventList() == null) {
         
            JOptionPane.showMessageDialog(this,"You have not select any event lists or schemes.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        isOK = true;
        this.dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Returns the combo's selected event list, or null when the selection is a prompt or message
     * string or nothing at all. Strings sit in the same combo as the event lists, and the
     * instanceof test filters them out.
     */
    public TSCreatorReader.TSCEventList getEventList() {
        Object obj = this.jComboBoxCmpStd.getSelectedItem();
        if ( obj instanceof TSCreatorReader.TSCEventList ) {
            return (TSCreatorReader.TSCEventList) obj;
        }
        return null;
    }

    /**
     * Set only by a successful scheme path in the OK handler. Nothing here resets it.
     */
    private boolean useScheme = false;

    public boolean useScheme() {
         return this.useScheme;
    }
    
    /**
     * All five radio handlers call loadScheme, which reads the group's current selection rather
     * than the button that fired.
     */
    private void jRadioButtonSeqActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSeqActionPerformed
        loadScheme();
    }//GEN-LAST:event_jRadioButtonSeqActionPerformed

    /**
     * Runs on each list selection event. With a section selected, it rebuilds the combo, sets
     * which radios are enabled, and clears any earlier table and scheme-type choice. An empty
     * selection leaves everything as it was.
     */
    private void jListTSCValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_jListTSCValueChanged
        boolean isEnabled;

        TSCreatorReader.TSCScheme sch = (TSCreatorReader.TSCScheme)this.jListTSC.getSelectedValue();

        if ( sch != null ) {
            // Clearing first stops event lists from an earlier section staying in the combo.
            jComboBoxCmpStd.removeAllItems();
            List<TSCreatorReader.TSCEventList> lists = sch.getEventLists();
            if ( !lists.isEmpty() ) {
                // The prompt comes first, so a fresh combo selects this string and getEventList
                // returns null until the user picks a real list.
                jComboBoxCmpStd.addItem("<Select Event list for Composite Standard>");
                for ( TSCreatorReader.TSCEventList list : lists) {
                   jComboBoxCmpStd.addItem(list);
                }
                jComboBoxCmpStd.setEnabled(true);
            } else {
                jComboBoxCmpStd.addItem("No events in selected section");
                jComboBoxCmpStd.setEnabled(false);
            }
            // The radios follow the block count. For example, 0 blocks with 2 sequences leaves
            // only Sequence enabled, through the check below, and 3 blocks enables all five.
            isEnabled = (sch.getBlockCount() > 0);
            this.jRadioButtonBiozone.setEnabled(isEnabled);
            this.jRadioButtonChrono.setEnabled(isEnabled);
            this.jRadioButtonLitho.setEnabled(isEnabled);

            this.jRadioButtonSeq.setEnabled(isEnabled);
            this.jRadioButtonChron.setEnabled(isEnabled);
            if ( !isEnabled && sch.getSequenceCount() > 0 ) {
                this.jRadioButtonSeq.setEnabled(true);
            }
                // Empties the table and drops the radio choice. Otherwise a table and type loaded
                // for the previous section would stay and be checked by OK against the new one.
                model.load(null, 0);
                buttonGroupSchType.clearSelection();
                model.fireTableDataChanged();
        }

    }//GEN-LAST:event_jListTSCValueChanged

    private void jRadioButtonBiozoneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonBiozoneActionPerformed
        loadScheme();
    }//GEN-LAST:event_jRadioButtonBiozoneActionPerformed

    private void jRadioButtonChronoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonChronoActionPerformed
        loadScheme();

    }//GEN-LAST:event_jRadioButtonChronoActionPerformed

    private void jRadioButtonLithoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonLithoActionPerformed
        loadScheme();
    }//GEN-LAST:event_jRadioButtonLithoActionPerformed

    private void jRadioButtonChronActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonChronActionPerformed
        loadScheme();
    }//GEN-LAST:event_jRadioButtonChronActionPerformed


    /**
     * Returns the selected section, or null when none is selected. This is the same scheme whose
     * blocks and IGD type the OK handler updates.
     */
    TSCreatorReader.TSCScheme getScheme() {
        return (TSCreatorReader.TSCScheme)this.jListTSC.getSelectedValue();
    }


    /**
     * Maps the selected radio button to a type code for model.load: Biozone 4, Chronostrat 3,
     * Lithostrat 2, Sequence 10 and Chron 0. For example, choosing Lithostrat with a section
     * selected calls model.load(sch, 2).
     */
    void loadScheme() {
        TSCreatorReader.TSCScheme sch = (TSCreatorReader.TSCScheme)this.jListTSC.getSelectedValue();

        // With no section selected, the model is left as it is, but the table is still refreshed
        // below.
        if ( sch != null ) {
            if ( buttonGroupSchType.getSelection() == this.jRadioButtonBiozone.getModel() ) {
                model.load(sch, 4);
            } else if ( buttonGroupSchType.getSelection() == this.jRadioButtonChrono.getModel() ) {
                model.load(sch, 3);
            } else if ( buttonGroupSchType.getSelection() == this.jRadioButtonLitho.getModel() ) {
                model.load(sch, 2);
            } else if ( buttonGroupSchType.getSelection() == this.jRadioButtonSeq.getModel() ) {
                model.load(sch, 10);
            } else if ( buttonGroupSchType.getSelection() == this.jRadioButtonChron.getModel() ) {
                model.load(sch, 0);
                // Chron is the only branch that sets igdType here, after the load, and OK copies
                // this value onto the scheme.
                model.igdType = 26;
            }
        }
        // Runs even when nothing was loaded, so the table always redraws from the model's current
        // contents.
        model.fireTableDataChanged();

    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupSchType;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    /**
     * The items are a mix of String prompts and TSCreatorReader.TSCEventList objects, which is why
     * getEventList type-checks the selection.
     */
    private javax.swing.JComboBox jComboBoxCmpStd;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    /**
     * The items are the reader's sections, which the handlers cast to TSCreatorReader.TSCScheme.
     */
    private javax.swing.JList jListTSC;
    private javax.swing.JRadioButton jRadioButtonBiozone;
    private javax.swing.JRadioButton jRadioButtonChron;
    private javax.swing.JRadioButton jRadioButtonChrono;
    private javax.swing.JRadioButton jRadioButtonLitho;
    private javax.swing.JRadioButton jRadioButtonSeq;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Backed by the shared model field. In Chron mode, its selected row indexes the section's
     * blocks in the OK handler.
     */
    private javax.swing.JTable jTableTSC;
    // End of variables declaration//GEN-END:variables
    
}
