/*
 * Lets the user view and edit the server configuration record in a Swing dialog. The constructor
 * builds the widgets and then fills them from a given ServerConfig, a list of interpretation
 * headers and a list of synonym schemes. OK packs the current widget values into a new
 * ServerConfig held in newConfig and calls setOK. Cancel only disposes the dialog. getNewConfig
 * returns the packed config, or null if OK was never pressed; nothing here persists it.
 */
package rensaza.tools;

import model3.SynonymScheme;
import com.stratadata.util.ui.SBDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import model3.InterpHdr;

import net.miginfocom.swing.MigLayout;

public class DialogSbugsServer extends SBDialog {

    /**
     * Stays null until OK is pressed, so a null result means the dialog was cancelled or closed.
     */
    private SbugsServerConfigController.ServerConfig newConfig;

    public DialogSbugsServer(java.awt.Frame parent, boolean modal, SbugsServerConfigController.ServerConfig config,
            List<InterpHdr> interpHdrs, List<SynonymScheme> synonymSchemes) {
        super(parent, modal);
        // Must run before init, because init writes into the widgets that initComponents creates.
        initComponents();
        init(config, interpHdrs, synonymSchemes);
    }

    private void init(SbugsServerConfigController.ServerConfig config, List<InterpHdr> interpHdrs,
            List<SynonymScheme> synonymSchemes) {
        setTitle("StrataBugs Server Configuration");
        
        // set filter parameters
        jTextFieldWellCodeFilter.setText(config.filter());
        jCheckBoxCorrectDepths.setSelected(config.correctDepths());
        jCheckBoxCorrectCuttings.setSelected(config.correctCuttings());

        // build interpretation versions list
        jComboBoxVersion.setModel(new DefaultComboBoxModel<>(interpHdrs.toArray()));

        // select stored interpretation, if set
        InterpHdr selectedHdr = interpHdrs.stream()
                .filter(interpHdr -> interpHdr.getInterpID() == config.interpID()) //
                .findFirst().orElse( //
                    // or default interpretation if none matches
                    interpHdrs.stream().filter(interpHdr -> interpHdr.getInterpID() == 0) //
                        .findFirst().orElseThrow() //
                );
        // The header is the one whose ID equals the stored interpID, or else the one with ID 0.
        // Because orElse's argument is evaluated before the call, the ID-0 search runs every time.
        // interpHdrs must therefore hold a header with ID 0, or NoSuchElementException is thrown,
        // even when the stored ID matches.
        jComboBoxVersion.setSelectedItem(selectedHdr);

        // build synonymy schemes list
        List<Object> synItems = new ArrayList<>(synonymSchemes);
        // The String placeholder stands for "no scheme", so the model mixes a String with
        // SynonymScheme items. OK tells them apart by type and maps the placeholder to scheme ID
        // 0.
        var noScheme = "<none>";
        synItems.add(0, noScheme);
        jComboBoxSynonymy.setModel(new DefaultComboBoxModel<>(synItems.toArray()));

        // select stored synonymy, if set
        var selectedSch = synonymSchemes.stream()
                .filter(synonymScheme -> synonymScheme.getSchID() == config.synSchID()) //
                .findFirst()
                .orElse(null);
        if(selectedSch != null) {
            jComboBoxSynonymy.setSelectedItem(selectedSch);
        } else {
            jComboBoxSynonymy.setSelectedItem(noScheme);
        }
    }

    private void cancel(ActionEvent e){
        this.dispose();
    }

    private void jButtonOkActionPerformed(ActionEvent e){
        // Only surrounding whitespace is removed; case is left as typed.
        String filter = jTextFieldWellCodeFilter.getText().trim();
        // The cast relies on init having selected an InterpHdr.
        int interpID = ((InterpHdr) jComboBoxVersion.getSelectedItem()).getInterpID();
        int synSchID = (jComboBoxSynonymy.getSelectedItem() instanceof SynonymScheme synSch) ? synSch.getSchID() : 0;

        this.newConfig = new SbugsServerConfigController.ServerConfig(interpID, filter,
                jCheckBoxCorrectDepths.isSelected(), jCheckBoxCorrectCuttings.isSelected(), synSchID);
        // newConfig is assigned first, so it is already in place when setOK runs.
        setOK();
    }

    public SbugsServerConfigController.ServerConfig getNewConfig(){
        return newConfig;
    }

    private void initComponents(){
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents  @formatter:off
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        label6 = new JLabel();
        separator3 = new JSeparator();
        label1 = new JLabel();
        jComboBoxVersion = new JComboBox();
        label2 = new JLabel();
        label5 = new JLabel();
        jTextFieldWellCodeFilter = new JTextField();
        label4 = new JLabel();
        label3 = new JLabel();
        jComboBoxSynonymy = new JComboBox();
        jCheckBoxCorrectDepths = new JCheckBox();
        jCheckBoxCorrectCuttings = new JCheckBox();
        separator2 = new JSeparator();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setMinimumSize(new Dimension(460, 290));
        var contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Column 0 holds right-aligned labels that never shrink; column 1 starts at 284
                // pixels and grows to fill the width. The eight rows are the notice, separator,
                // version, filter, synonymy, two check boxes and a 6-pixel separator row.
                contentPanel.setLayout(new MigLayout(
                    "fillx,insets dialog,hidemode 3",
                    // columns
                    "[shrink 0,right]" +
                    "[284,grow,fill]",
                    // rows
                    "[]rel" +
                    "[]unrel" +
                    "[]" +
                    "[]" +
                    "[]unrel" +
                    "[]" +
                    "[]" +
                    "[6]"));

                //---- label6 ----
                label6.setText("These settings will affect any instance of StrataBugs Server using this database.");
                label6.setForeground(new Color(0x3366cc));
                // The notice spans both columns but keeps its natural width.
                contentPanel.add(label6, "cell 0 0 2 1,alignx leading,growx 0");
                contentPanel.add(separator3, "cell 0 1 2 1,growx");

                //---- label1 ----
                label1.setText("Interpretation version:");
                contentPanel.add(label1, "cell 0 2");
                contentPanel.add(jComboBoxVersion, "cell 1 2");

                //---- label2 ----
                label2.setText("Well code filter:");
                contentPanel.add(label2, "cell 0 3");

                //---- label5 ----
                label5.setText("%");
                // Row 3, column 1 holds three components in order: a fixed 10-pixel "%" label, the
                // filter field and a second fixed "%" label.
                contentPanel.add(label5, "cell 1 3,width 10:10:10");
                contentPanel.add(jTextFieldWellCodeFilter, "cell 1 3");

                //---- label4 ----
                label4.setText("%");
                contentPanel.add(label4, "cell 1 3,width 10:10:10");

                //---- label3 ----
                label3.setText("Synonym scheme:");
                contentPanel.add(label3, "cell 0 4");
                contentPanel.add(jComboBoxSynonymy, "cell 1 4");

                //---- jCheckBoxCorrectDepths ----
                jCheckBoxCorrectDepths.setText("Correct sample depths");
                contentPanel.add(jCheckBoxCorrectDepths, "cell 0 5 2 1,alignx left,growx 0");

                //---- jCheckBoxCorrectCuttings ----
                jCheckBoxCorrectCuttings.setText("Correct cuttings");
                contentPanel.add(jCheckBoxCorrectCuttings, "cell 0 6 2 1,alignx left,growx 0");
                contentPanel.add(separator2, "cell 0 7 2 1,growx");
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setLayout(new MigLayout(
                    "insets dialog,alignx right",
                    // columns
                    "[button,fill]" +
                    "[button,fill]",
                    // rows
                    "[]"));

                //---- okButton ----
                okButton.setText("OK");
                // OK only records the values; persisting them is left to whoever reads
                // getNewConfig.
                okButton.addActionListener(e -> jButtonOkActionPerformed(e));
                buttonBar.add(okButton, "cell 0 0");

                //---- cancelButton ----
                cancelButton.setText("Cancel");
                // Disposing without touching newConfig leaves getNewConfig returning null.
                cancelButton.addActionListener(e -> cancel(e));
                buttonBar.add(cancelButton, "cell 1 0");
            }
            dialogPane.add(buttonBar, BorderLayout.PAGE_END);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack must come first, because centering on the owner uses the dialog's packed size.
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents  @formatter:on
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables  @formatter:off
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label6;
    private JSeparator separator3;
    private JLabel label1;
    /**
     * Holds InterpHdr items only, and one is always selected by init.
     */
    private JComboBox jComboBoxVersion;
    private JLabel label2;
    private JLabel label5;
    private JTextField jTextFieldWellCodeFilter;
    private JLabel label4;
    private JLabel label3;
    private JComboBox jComboBoxSynonymy;
    private JCheckBox jCheckBoxCorrectDepths;
    private JCheckBox jCheckBoxCorrectCuttings;
    private JSeparator separator2;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables  @formatter:on
}
