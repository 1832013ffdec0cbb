/*
 * Shows a dialog that asks, for each of six kinds of project content (chart, block, panel and
 * correlation templates, taxon groups and group sets), whether to delete it or make it global. The
 * constructor first builds the widgets. It then retitles each section with the count the caller
 * passed and hides every section whose count is zero. Pressing OK checks that each visible section
 * has a choice, then stores one Boolean per kind in the delete fields and calls setOK from the
 * superclass. Cancel or closing the window disposes the dialog without touching those fields.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Holds six Delete / Make global radio pairs, each pair in its own ButtonGroup inside a titled
 * JPanel, so at most one choice per kind can be on. No button starts selected, which is why OK has
 * to check for a missing choice before reading any result.
 */
public class DialogDeleteProject extends SBDialog {

   /**
    * Result for chart templates: true when Delete was chosen, false when Make global was chosen,
    * and null while OK has not passed validation or when the section was hidden because its count
    * was zero. The other five fields follow the same three-state rule for their own section.
    */
   Boolean deleteCharts;
   Boolean deleteBlocks;
   Boolean deletePanels;
   Boolean deleteCorr;
   Boolean deleteGroups;
   Boolean deleteSets;

   /** Creates new form DialogDeleteProject */
   public DialogDeleteProject(Dialog parent, boolean modal, final int nGroups, final int nSets, final int nCharts, final int nBlocks, final int nPanels, final int nCorr) {
      // The counts are only read by init and nothing stores them, so afterwards a section's
      // visibility is the only trace of whether its count was zero.
      super(parent, modal);
      // initComponents must run first: init sets borders and visibility on panels that stay null
      // until initComponents creates them, and init's borders replace the placeholder titles set
      // there.
      initComponents();
      init(nGroups, nSets, nCharts, nBlocks, nPanels, nCorr);
   }

   /**
    * Turns the counts into section titles and visibility, then resizes the dialog. Each count is
    * only tested against zero and one. For example, nBlocks 1 gives '1 Block Template', nBlocks 4
    * gives '4 Block Templates', and a negative count keeps the section shown with a singular
    * title.
    */
   private void init(final int nGroups, final int nSets, final int nCharts, final int nBlocks, final int nPanels, final int nCorr) {
      setTitle("Delete Project");

      // The plural 's' is added only for counts above one, so a count of 0 would read '0 Chart
      // Template', but such a section is hidden below. Font and colour come from the current look
      // and feel, matching the placeholder borders from initComponents.
      jPanelCharts.setBorder(BorderFactory.createTitledBorder(null, nCharts + " Chart Template" + (nCharts > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
      jPanelBlocks.setBorder(BorderFactory.createTitledBorder(null, nBlocks + " Block Template" + (nBlocks > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
      jPanelPanels.setBorder(BorderFactory.createTitledBorder(null, nPanels + " Panel Template" + (nPanels > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
      jPanelCorr.setBorder(BorderFactory.createTitledBorder(null, nCorr + " Correlation Template" + (nCorr > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
      jPanelGroups.setBorder(BorderFactory.createTitledBorder(null, nGroups + " Taxon Group" + (nGroups > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));
      jPanelSets.setBorder(BorderFactory.createTitledBorder(null, nSets + " Group Set" + (nSets > 1 ? "s" : ""), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

      // Hiding a section also drops it from the OK checks, which skip invisible panels. Its button
      // group stays unselected, so its result field becomes null when OK succeeds.
      if (nCharts == 0) {
         jPanelCharts.setVisible(false);
      }
      if (nBlocks == 0) {
         jPanelBlocks.setVisible(false);
      }
      if (nPanels == 0) {
         jPanelPanels.setVisible(false);
      }
      if (nCorr == 0) {
         jPanelCorr.setVisible(false);
      }
      if (nGroups == 0) {
         jPanelGroups.setVisible(false);
      }
      if (nSets == 0) {
         jPanelSets.setVisible(false);
      }
      // Packing again after hiding lets GroupLayout, which by default leaves invisible components
      // out of the layout, shrink the window to the sections still shown. The pack at the end of
      // initComponents sized it with all six.
      pack();
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   @SuppressWarnings("unchecked")
    private void initComponents() {

        // Each of the six kinds gets one ButtonGroup. Adding both radios of a kind to it makes
        // them mutually exclusive, while none starts selected.
        buttonGroupChart = new javax.swing.ButtonGroup();
        buttonGroupBlock = new javax.swing.ButtonGroup();
        buttonGroupPanel = new javax.swing.ButtonGroup();
        buttonGroupCorr = new javax.swing.ButtonGroup();
        buttonGroupGroups = new javax.swing.ButtonGroup();
        buttonGroupSets = new javax.swing.ButtonGroup();
        // Panels are created in this order, but their on-screen positions come from the outer
        // layout further down, not from creation order.
        jPanelPanels = new javax.swing.JPanel();
        jRadioButtonPanelDel = new javax.swing.JRadioButton();
        jRadioButtonPanelGlob = new javax.swing.JRadioButton();
        jPanelBlocks = new javax.swing.JPanel();
        jRadioButtonBlockDel = new javax.swing.JRadioButton();
        jRadioButtonBlockGlob = new javax.swing.JRadioButton();
        jPanelCharts = new javax.swing.JPanel();
        jRadioButtonChartDel = new javax.swing.JRadioButton();
        jRadioButtonChartGlob = new javax.swing.JRadioButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jPanelCorr = new javax.swing.JPanel();
        jRadioButtonCorrDel = new javax.swing.JRadioButton();
        jRadioButtonCorrGlob = new javax.swing.JRadioButton();
        jPanelGroups = new javax.swing.JPanel();
        jRadioButtonGroupDel = new javax.swing.JRadioButton();
        jRadioButtonGroupGlob = new javax.swing.JRadioButton();
        jPanelSets = new javax.swing.JPanel();
        jRadioButtonSetDel = new javax.swing.JRadioButton();
        jRadioButtonSetGlob = new javax.swing.JRadioButton();

        // Closing the window from its title bar disposes the dialog without running the OK
        // handler, so the result fields keep the values they had.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder title without a count; init overwrites it with the counted title.
        jPanelPanels.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Panel Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        // Grouping these two radios means that choosing Make global clears Delete and vice versa,
        // so once the user has chosen, exactly one of them is on.
        buttonGroupPanel.add(jRadioButtonPanelDel);
        jRadioButtonPanelDel.setText("Delete");

        buttonGroupPanel.add(jRadioButtonPanelGlob);
        jRadioButtonPanelGlob.setText("Make global");

        // Each section uses its own GroupLayout. The two radios sit in one left-aligned column,
        // with Delete above Make global and an unrelated-size gap between them. A trailing
        // container gap can grow to any width.
        javax.swing.GroupLayout jPanelPanelsLayout = new javax.swing.GroupLayout(jPanelPanels);
        jPanelPanels.setLayout(jPanelPanelsLayout);
        jPanelPanelsLayout.setHorizontalGroup(
            jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPanelsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonPanelDel)
                    .addComponent(jRadioButtonPanelGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelPanelsLayout.setVerticalGroup(
            jPanelPanelsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPanelsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonPanelDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonPanelGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelBlocks.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Block Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupBlock.add(jRadioButtonBlockDel);
        jRadioButtonBlockDel.setText("Delete");

        buttonGroupBlock.add(jRadioButtonBlockGlob);
        jRadioButtonBlockGlob.setText("Make global");

        javax.swing.GroupLayout jPanelBlocksLayout = new javax.swing.GroupLayout(jPanelBlocks);
        jPanelBlocks.setLayout(jPanelBlocksLayout);
        jPanelBlocksLayout.setHorizontalGroup(
            jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlocksLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonBlockDel)
                    .addComponent(jRadioButtonBlockGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelBlocksLayout.setVerticalGroup(
            jPanelBlocksLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlocksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonBlockDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonBlockGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelCharts.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Chart Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupChart.add(jRadioButtonChartDel);
        jRadioButtonChartDel.setText("Delete");

        buttonGroupChart.add(jRadioButtonChartGlob);
        jRadioButtonChartGlob.setText("Make global");

        javax.swing.GroupLayout jPanelChartsLayout = new javax.swing.GroupLayout(jPanelCharts);
        jPanelCharts.setLayout(jPanelChartsLayout);
        jPanelChartsLayout.setHorizontalGroup(
            jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelChartsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonChartDel)
                    .addComponent(jRadioButtonChartGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Here the stretchable gap is at the top rather than the bottom, so if this panel were
        // given extra height its radios would sit low. In the outer layout, however, each section
        // is held at its preferred height, where both arrangements look alike.
        jPanelChartsLayout.setVerticalGroup(
            jPanelChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelChartsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonChartDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonChartGlob))
        );

        // Both buttons forward to private handlers below. Cancel disposes at once, while OK may
        // keep the dialog open when a choice is missing.
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jPanelCorr.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Correlation Templates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupCorr.add(jRadioButtonCorrDel);
        jRadioButtonCorrDel.setText("Delete");

        buttonGroupCorr.add(jRadioButtonCorrGlob);
        jRadioButtonCorrGlob.setText("Make global");

        javax.swing.GroupLayout jPanelCorrLayout = new javax.swing.GroupLayout(jPanelCorr);
        jPanelCorr.setLayout(jPanelCorrLayout);
        jPanelCorrLayout.setHorizontalGroup(
            jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonCorrDel)
                    .addComponent(jRadioButtonCorrGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelCorrLayout.setVerticalGroup(
            jPanelCorrLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonCorrDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonCorrGlob))
        );

        jPanelGroups.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Taxon Groups", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupGroups.add(jRadioButtonGroupDel);
        jRadioButtonGroupDel.setText("Delete");

        buttonGroupGroups.add(jRadioButtonGroupGlob);
        jRadioButtonGroupGlob.setText("Make global");

        javax.swing.GroupLayout jPanelGroupsLayout = new javax.swing.GroupLayout(jPanelGroups);
        jPanelGroups.setLayout(jPanelGroupsLayout);
        jPanelGroupsLayout.setHorizontalGroup(
            jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGroupsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonGroupDel)
                    .addComponent(jRadioButtonGroupGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelGroupsLayout.setVerticalGroup(
            jPanelGroupsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGroupsLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonGroupDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonGroupGlob))
        );

        jPanelSets.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Group Sets", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        buttonGroupSets.add(jRadioButtonSetDel);
        jRadioButtonSetDel.setText("Delete");

        buttonGroupSets.add(jRadioButtonSetGlob);
        jRadioButtonSetGlob.setText("Make global");

        javax.swing.GroupLayout jPanelSetsLayout = new javax.swing.GroupLayout(jPanelSets);
        jPanelSets.setLayout(jPanelSetsLayout);
        jPanelSetsLayout.setHorizontalGroup(
            jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSetsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonSetDel)
                    .addComponent(jRadioButtonSetGlob))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelSetsLayout.setVerticalGroup(
            jPanelSetsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSetsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonSetDel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonSetGlob)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The column of sections and buttons is a non-resizable parallel group whose panels may
        // stretch up to Short.MAX_VALUE. Every section therefore takes the width of the widest one
        // and lines up with the others, while the button row keeps its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanelCharts, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelPanels, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelBlocks, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jPanelCorr, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelGroups, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelSets, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking the buttons gives OK and Cancel the same width, that of the wider label.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});

        // Sections stack in the order taxon groups, group sets, charts, blocks, panels,
        // correlation, then the two buttons on a shared baseline. The gap after group sets may
        // stretch, so extra height opens space between the first two sections and the rest. This
        // visual order differs from the order in which OK checks the sections.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelGroups, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelSets, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanelCharts, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelBlocks, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelPanels, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCorr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the window with all six sections; init packs again after hiding some.
        pack();
    }//GEN-END:initComponents

   /**
    * Disposes without validating or writing any result field, so after Cancel each field keeps
    * whatever it held, which is null if OK never succeeded.
    */
   private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
      dispose();
   }//GEN-LAST:event_jButtonCancelActionPerformed

   /**
    * Checks the shown sections one by one and stops at the first without a choice, showing a
    * warning titled with the dialog title and leaving the dialog open. Only when every shown
    * section has a choice are the result fields written and setOK called.
    */
   private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
      // ButtonGroup.getSelection returns null while neither radio of the group is selected. Checks
      // run charts, blocks, panels, correlation, groups, sets, so if both charts and sets lack a
      // choice, only the charts warning appears and the user must press OK again.
      if (jPanelCharts.isVisible() && buttonGroupChart.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for charts", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (jPanelBlocks.isVisible() && buttonGroupBlock.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for block templates", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (jPanelPanels.isVisible() && buttonGroupPanel.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for panel templates", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (jPanelCorr.isVisible() && buttonGroupCorr.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for correlation templates", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (jPanelGroups.isVisible() && buttonGroupGroups.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for taxon groups", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (jPanelSets.isVisible() && buttonGroupSets.getSelection() == null) {
         JOptionPane.showMessageDialog(this, "Select an option for group sets", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }

      // At this point a null selection can only mean a hidden section, since the checks above
      // returned for every visible one without a choice. The conditional has type Boolean, so the
      // null branch is stored as null rather than unboxed. A selected group yields true for Delete
      // and false for Make global.
      deleteCharts = buttonGroupChart.getSelection() != null ? jRadioButtonChartDel.isSelected() : null;
      deleteBlocks = buttonGroupBlock.getSelection() != null ? jRadioButtonBlockDel.isSelected() : null;
      deletePanels = buttonGroupPanel.getSelection() != null ? jRadioButtonPanelDel.isSelected() : null;
      deleteCorr = buttonGroupCorr.getSelection() != null ? jRadioButtonCorrDel.isSelected() : null;
      deleteGroups = buttonGroupGroups.getSelection() != null ? jRadioButtonGroupDel.isSelected() : null;
      deleteSets = buttonGroupSets.getSelection() != null ? jRadioButtonSetDel.isSelected() : null;

      // Called only after all six result fields have been assigned, so whatever setOK does in the
      // superclass sees the final choices.
      setOK();
   }//GEN-LAST:event_jButtonOKActionPerformed

   //GEN-BEGIN:variables
   private javax.swing.ButtonGroup buttonGroupBlock;
   /**
    * These widgets are assigned in initComponents and stay null until the constructor has run it,
    * which is why init and the handlers rely on that call order.
    */
   private javax.swing.ButtonGroup buttonGroupChart;
   private javax.swing.ButtonGroup buttonGroupCorr;
   private javax.swing.ButtonGroup buttonGroupGroups;
   private javax.swing.ButtonGroup buttonGroupPanel;
   private javax.swing.ButtonGroup buttonGroupSets;
   private javax.swing.JButton jButtonCancel;
   private javax.swing.JButton jButtonOK;
   private javax.swing.JPanel jPanelBlocks;
   private javax.swing.JPanel jPanelCharts;
   private javax.swing.JPanel jPanelCorr;
   private javax.swing.JPanel jPanelGroups;
   private javax.swing.JPanel jPanelPanels;
   private javax.swing.JPanel jPanelSets;
   private javax.swing.JRadioButton jRadioButtonBlockDel;
   private javax.swing.JRadioButton jRadioButtonBlockGlob;
   private javax.swing.JRadioButton jRadioButtonChartDel;
   private javax.swing.JRadioButton jRadioButtonChartGlob;
   private javax.swing.JRadioButton jRadioButtonCorrDel;
   private javax.swing.JRadioButton jRadioButtonCorrGlob;
   private javax.swing.JRadioButton jRadioButtonGroupDel;
   private javax.swing.JRadioButton jRadioButtonGroupGlob;
   private javax.swing.JRadioButton jRadioButtonPanelDel;
   private javax.swing.JRadioButton jRadioButtonPanelGlob;
   private javax.swing.JRadioButton jRadioButtonSetDel;
   private javax.swing.JRadioButton jRadioButtonSetGlob;
   //GEN-END:variables
}
