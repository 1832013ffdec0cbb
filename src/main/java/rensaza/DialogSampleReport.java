/*
 * Shows a dialog that writes a CSV report of a well's samples and lets the user choose which
 * sample fields and analysis summaries to include, and in what form lithology appears. The
 * constructor builds the controls. It then calls init, which loads the option string last stored
 * for this well under key SMPRPO and pushes it into the controls through setOptions. On Save,
 * buildReportOptions reads the controls back into a SampleReportOptions, and TextExporterSamples
 * writes the file. The path and encoded options are then stored for the well, so the next dialog
 * opens with the same choices. Lithology travels as an int code (0 none, 1 fractions, 2
 * percentage) that is mapped the same way in both directions.
 */
package rensaza;

import java.awt.Cursor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.io.SampleReportOptions;
import rensaza.io.TextExporterSamples;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Well;

import util.SBException;

public class DialogSampleReport extends JDialog
{
    /**
     * Database handle used for the per-well option store, passed on to the exporter and the file
     * chooser.
     */
    SBdb sbdb;
    Well well;
    /**
     * Samples to export, or null to export every sample of the well, fetched only when Save is
     * pressed.
     */
    List<Sample> samples;

    /**
     * initComponents must run first so the controls exist. The fields must be assigned before
     * init, because init reads sbdb and well.getWellID() to load the saved options. filename only
     * seeds the read-only path field.
     */
    public DialogSampleReport(java.awt.Frame parent, boolean modal, Well well, String filename, SBdb sbdb, List<Sample> samples)
            throws SQLException
    {
        super(parent, modal);
        initComponents();
        this.well = well;
        this.sbdb = sbdb;
        this.samples = samples;
        init(filename);
    }
    
    /**
     * Both a null and an empty stored string count as nothing saved, so a well that has never been
     * exported starts from a default SampleReportOptions instead of parsing an empty string.
     */
    private void init(String filename)
    {
        jTextFieldFile.setText(filename);

        // Report options
        String optstr = Lastval.tryGetString(sbdb, well.getWellID(), "SMPRPO");
        SampleReportOptions options;
        if (optstr != null && optstr.length() > 0)
        {
            options = new SampleReportOptions(optstr);
        }
        else
        {
            options = new SampleReportOptions();
        }
        // This replaces the initial selections made in initComponents, including the enabled state
        // of the analysis sub-boxes.
        setOptions(options);
        
        // Other settings
        this.setTitle("Save Sample Report");
        // Pressing Enter anywhere in the dialog triggers Save.
        getRootPane().setDefaultButton(jButtonSave);
    }
    
    /**
     * Writes the report to the path shown in the field, then records that path and the options for
     * the well. An IOException is shown in a message box. SQLException and SBException go to the
     * stack-error dialog. In every case the finally block restores the normal cursor, and the
     * dialog stays open afterwards.
     */
    private void save()
    {
        String fileName = jTextFieldFile.getText();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            List<Sample> samples;
            // The well's own samples are loaded only when no list was handed to the constructor.
            // Any SQLException or SBException from these calls is caught by the handlers below.
            if (this.samples == null)
            {
                samples = well.getSamples();
            }
            else
            {
                samples = this.samples;
            }
            
            // try-with-resources closes the writer even if the export throws. The two store calls
            // come after writeSamplesCSV, so a failed export leaves the previously saved path and
            // options unchanged.
            try (FileWriter out = new FileWriter(fileName))
            {
                TextExporterSamples exporter = new TextExporterSamples();
                // Options come from the current state of the controls, not from the values loaded
                // in init.
                SampleReportOptions options = buildReportOptions();
                exporter.writeSamplesCSV(out, samples, sbdb, this.well.getWellName(), this.well.getWellUnits(), options);

                Lastval.tryPutString(this.sbdb, this.well.getWellID(), "SMPRPT", fileName);
                // Stored in encoded form so init can rebuild the same options with the string
                // constructor the next time this well's dialog opens.
                Lastval.tryPutString(this.sbdb, this.well.getWellID(), "SMPRPO", options.encode());
            }

            // Reached only when the export and both store calls completed without an exception.
            JOptionPane.showMessageDialog(DialogSampleReport.this, "File written.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
        catch (IOException ioe)
        {
            JOptionPane.showMessageDialog(this,
                    "Error writing file: \n" + ioe.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            System.out.println("IOE ERROR: " + ioe.getMessage());
            return;
        }
        catch (SQLException | SBException ex)
        {
            SbugsExceptionHandler.showStackError(ex, this);
            return;
        }
        finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Copies each control into a new options object. The analyst and barren flags are copied even
     * when their boxes are disabled, because disabling a box does not clear its selection.
     */
    private SampleReportOptions buildReportOptions()
    {
        SampleReportOptions options = new SampleReportOptions();
        options.setIncludeDepthRange(jCheckBoxSampleDepthRange.isSelected());
        options.setIncludeSampleType(jCheckBoxSampleType.isSelected());
        options.setIncludeLabel(jCheckBoxSampleLabel.isSelected());
        options.setIncludeAnalysisSummary(jCheckBoxAnalyses.isSelected());
        options.setIncludeAnalysts(jCheckBoxAnalysesAnylists.isSelected());
        options.setFlagBarren(jCheckBoxAnalysesBarren.isSelected());

        // The three radio buttons share a ButtonGroup, so at most one of these tests is true.
        // Example: with Percentage (0-100) selected, the first test fails, the second passes and
        // lith becomes 2. With No lithology selected, both fail and lith stays 0.
        int lith = 0;
        if (jRadioButtonLithFractions.isSelected())
        {
            lith = 1;
        }
        else if (jRadioButtonLithPercentage.isSelected())
        {
            lith = 2;
        }
        options.setLithology(lith);
        
        // Fill zeros is read whatever lithology code was chosen.
        options.setFillZeros(checkBoxZeros.isSelected());
        return options;
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // These defaults (depth range, sample type and analysis summary checked, No lithology
        // selected) are visible only until init calls setOptions.
        jLabel1 = new javax.swing.JLabel();
        jTextFieldFile = new javax.swing.JTextField();
        jButtonFile = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jCheckBoxSampleDepthRange = new javax.swing.JCheckBox();
        jCheckBoxSampleType = new javax.swing.JCheckBox();
        jCheckBoxSampleLabel = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jCheckBoxAnalyses = new javax.swing.JCheckBox();
        jCheckBoxAnalysesAnylists = new javax.swing.JCheckBox();
        jCheckBoxAnalysesBarren = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jPanelLithology = new javax.swing.JPanel();
        jRadioButtonLithFractions = new javax.swing.JRadioButton();
        jRadioButtonLithPercentage = new javax.swing.JRadioButton();
        jRadioButtonNoLith = new javax.swing.JRadioButton();
        checkBoxZeros = new javax.swing.JCheckBox();

        // Closing the window disposes the dialog, the same as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Six-column, four-row grid: row 0 holds the path label, field and chooser button; row 1
        // the three option panels; row 2 a full-width separator; row 3 the Save and Close buttons.
        getContentPane().setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3,gap 5 5", "[fill][fill][fill][fill][fill][fill]", "[fill][fill][fill][fill]"));

        jLabel1.setText("File:");
        getContentPane().add(jLabel1, "cell 0 0");

        // The path is read-only here, so its text comes only from the constructor argument or the
        // ... chooser button.
        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new java.awt.Color(255, 255, 204));
        getContentPane().add(jTextFieldFile, "cell 1 0 4 1");

        jButtonFile.setText("...");
        jButtonFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButtonFileActionPerformed(e);
            }
        });
        getContentPane().add(jButtonFile, "cell 5 0");

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButtonCloseActionPerformed(e);
            }
        });
        getContentPane().add(jButtonClose, "cell 4 3 2 1");

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jButtonSaveActionPerformed(e);
            }
        });
        getContentPane().add(jButtonSave, "cell 3 3");

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Samples"));

        jCheckBoxSampleDepthRange.setSelected(true);
        jCheckBoxSampleDepthRange.setText("Depth range");

        jCheckBoxSampleType.setSelected(true);
        jCheckBoxSampleType.setText("Sample type");

        jCheckBoxSampleLabel.setText("Label");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxSampleDepthRange)
                    .addComponent(jCheckBoxSampleType)
                    .addComponent(jCheckBoxSampleLabel))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        // Gives the three sample check boxes the same width so they line up in the panel.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jCheckBoxSampleDepthRange, jCheckBoxSampleLabel, jCheckBoxSampleType});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxSampleDepthRange)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSampleType)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSampleLabel)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, "cell 0 1 2 1");

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Analyses summary"));

        jCheckBoxAnalyses.setSelected(true);
        jCheckBoxAnalyses.setText("Analysis summary");
        // Toggling the summary box enables or disables the analyst and barren boxes beneath it.
        jCheckBoxAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jCheckBoxAnalysesActionPerformed(e);
            }
        });

        jCheckBoxAnalysesAnylists.setText("Analysts");

        jCheckBoxAnalysesBarren.setText("Flag barren analyses");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxAnalyses)
                    .addComponent(jCheckBoxAnalysesAnylists, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAnalysesBarren))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jCheckBoxAnalyses, jCheckBoxAnalysesAnylists, jCheckBoxAnalysesBarren});

        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(jCheckBoxAnalyses)
                .addGap(5, 5, 5)
                .addComponent(jCheckBoxAnalysesAnylists)
                .addGap(5, 5, 5)
                .addComponent(jCheckBoxAnalysesBarren))
        );

        getContentPane().add(jPanel2, "cell 2 1");
        getContentPane().add(jSeparator1, "cell 0 2 6 1");

        jPanelLithology.setBorder(javax.swing.BorderFactory.createTitledBorder("Sample lithology"));

        jRadioButtonLithFractions.setText("Fractions (0-1)");

        jRadioButtonLithPercentage.setText("Percentage (0-100)");

        jRadioButtonNoLith.setText("No lithology");
        jRadioButtonNoLith.setSelected(true);

        checkBoxZeros.setText("Fill zeros");

        javax.swing.GroupLayout jPanelLithologyLayout = new javax.swing.GroupLayout(jPanelLithology);
        jPanelLithology.setLayout(jPanelLithologyLayout);
        jPanelLithologyLayout.setHorizontalGroup(
            jPanelLithologyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelLithologyLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelLithologyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonLithPercentage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jRadioButtonLithFractions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jRadioButtonNoLith, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(checkBoxZeros, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelLithologyLayout.setVerticalGroup(
            jPanelLithologyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelLithologyLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonNoLith)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonLithFractions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonLithPercentage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                .addComponent(checkBoxZeros))
        );

        getContentPane().add(jPanelLithology, "cell 3 1 3 1");

        pack();
        setLocationRelativeTo(getOwner());

        // The group makes the lithology buttons mutually exclusive. Both buildReportOptions and
        // setOptions rely on this, so that exactly one code corresponds to one selected button.
        ButtonGroup buttonGroupLith = new ButtonGroup();
        buttonGroupLith.add(jRadioButtonLithFractions);
        buttonGroupLith.add(jRadioButtonLithPercentage);
        buttonGroupLith.add(jRadioButtonNoLith);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        this.dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        save();
    }//GEN-LAST:event_jButtonSaveActionPerformed

    private void jButtonFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFileActionPerformed
        // Opens a CSV file chooser; the two key strings are passed through unchanged. A null
        // result, such as a cancelled dialog, keeps the current path.
        File file = FrameRensaza.chooseFile(sbdb, this,
                "SMPRPRTWIN", "SMPRPRTUNX",
                new String[]{"csv"},
                new String[]{"CSV files"},
                null);
        if (file != null)
            jTextFieldFile.setText(file.getPath());
    }//GEN-LAST:event_jButtonFileActionPerformed

    private void jCheckBoxAnalysesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAnalysesActionPerformed
        enableAnalyses(jCheckBoxAnalyses.isSelected());
    }//GEN-LAST:event_jCheckBoxAnalysesActionPerformed

    /**
     * Changes only the enabled state. Selections are kept, so re-enabling the boxes brings back
     * the user's earlier choices.
     */
    private void enableAnalyses(boolean enabled)
    {
        jCheckBoxAnalysesAnylists.setEnabled(enabled);
        jCheckBoxAnalysesBarren.setEnabled(enabled);
    }



    /**
     * Each control below is created in initComponents, written by setOptions and read by
     * buildReportOptions.
     */
    private JLabel jLabel1;
    private JTextField jTextFieldFile;
    private JButton jButtonFile;
    private JButton jButtonClose;
    private JButton jButtonSave;
    private JPanel jPanel1;
    private JCheckBox jCheckBoxSampleDepthRange;
    private JCheckBox jCheckBoxSampleType;
    private JCheckBox jCheckBoxSampleLabel;
    private JPanel jPanel2;
    private JCheckBox jCheckBoxAnalyses;
    private JCheckBox jCheckBoxAnalysesAnylists;
    private JCheckBox jCheckBoxAnalysesBarren;
    private JSeparator jSeparator1;
    private JPanel jPanelLithology;
    private JRadioButton jRadioButtonLithFractions;
    private JRadioButton jRadioButtonLithPercentage;
    private JRadioButton jRadioButtonNoLith;
    private JCheckBox checkBoxZeros;
    // End of variables declaration//GEN-END:variables

    private void setOptions(SampleReportOptions options)
    {
        // Reverse of buildReportOptions: each stored option sets its matching control.
        jCheckBoxSampleDepthRange.setSelected(options.includeDepthRange());
        jCheckBoxSampleType.setSelected(options.includeSampleType());
        jCheckBoxSampleLabel.setSelected(options.includeLabel());
        jCheckBoxAnalyses.setSelected(options.includeAnalysisSummary());
        // The enabled state has to be set directly, because setSelected does not fire the action
        // listener that normally keeps the sub-boxes in step with the summary box.
        enableAnalyses(options.includeAnalysisSummary());
        jCheckBoxAnalysesAnylists.setSelected(options.includeAnalysts());
        jCheckBoxAnalysesBarren.setSelected(options.flagBarren());
        // Codes 1 and 2 select their buttons. Any other value, including 0 or an unexpected
        // number, selects No lithology, so a later save turns it into 0.
        switch (options.lithology())
        {
            case 1:
                jRadioButtonLithFractions.setSelected(true);
                break;
            case 2:
                jRadioButtonLithPercentage.setSelected(true);
                break;
            default:
                jRadioButtonNoLith.setSelected(true);
                break;
        }
        
        // Restored last, independently of the lithology choice, matching how buildReportOptions
        // reads it.
        checkBoxZeros.setSelected(options.fillZeros());
    }
}
