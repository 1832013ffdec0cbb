/*
 * Shows the given colour spectrum as text in a label and reports whether the user confirmed with
 * OK. The spectrum object is only held and handed back by getSpectrum, never changed here, so
 * confirming and cancelling return the same object.
 */
package rensaza;

import java.awt.Frame;

import jsbchart.util.colour.ColourSpectrum;

/**
 * Shows a panel's colour spectrum and hands it back when the user confirms. The chart engine keeps
 * the spectrum's colours; this dialog only confirms or cancels the choice of spectrum.
 */
public class DialogSpectrum extends javax.swing.JDialog {

    private final ColourSpectrum spectrum;
    private boolean ok = false;

    /**
     * @param allowEdit false shows the spectrum read-only (OK is disabled)
     */
    public DialogSpectrum(Frame parent, boolean modal, ColourSpectrum spectrum, boolean allowEdit) {
        super(parent, modal);
        this.spectrum = spectrum;
        initComponents();
        setTitle("Colour spectrum");
        // A null spectrum is allowed and shown as "Not defined"; getSpectrum then returns null.
        jLabelSpectrum.setText(spectrum == null ? "Not defined" : spectrum.toString());
        // When editing is not allowed, OK stays disabled, so ok can never become true and isOK
        // reports false however the dialog closes.
        jButtonOK.setEnabled(allowEdit);
    }

    public boolean isOK() {
        return ok;
    }

    public ColourSpectrum getSpectrum() {
        return spectrum;
    }

    private void initComponents() {
        jLabelSpectrum = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> {
            ok = true;
            dispose();
        });
        jButtonCancel.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Trailing alignment puts the buttons at the right edge. The label starts at 240 wide and
        // may stretch to fill the width.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jLabelSpectrum, javax.swing.GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jLabelSpectrum)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelSpectrum;
}
