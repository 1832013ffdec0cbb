/*
 * Shows a colour in a read-only, unfocusable text field used as a swatch, with a button that opens
 * the standard colour dialog. The chosen colour is held in one field, and every change goes
 * through setColour, which also repaints the swatch. With no colour, the swatch takes the panel's
 * own background.
 */
package rensaza.uiutil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JColorChooser;

/**
 * A colour swatch with a button that lets the user choose another colour.
 */
public class ColourChooser extends javax.swing.JPanel {

    /**
     * Null means no colour is chosen; it is also the starting value.
     */
    private Color colour = null;

    public ColourChooser() {
        initComponents();
        // Paints the swatch for the empty state as soon as the components exist.
        setColour(null);
    }

    public Color getColour() {
        return colour;
    }

    /**
     * @param colour the colour shown, or null for none
     */
    public void setColour(Color colour) {
        this.colour = colour;
        // The panel background stands in for null so an empty choice looks blank rather than
        // keeping the last colour shown.
        jTextFieldColour.setBackground(colour == null ? getBackground() : colour);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTextFieldColour = new javax.swing.JTextField();
        jButtonColour = new javax.swing.JButton();

        jTextFieldColour.setEditable(false);
        jTextFieldColour.setFocusable(false);
        jTextFieldColour.setPreferredSize(new Dimension(30, 20));

        jButtonColour.setText("...");
        jButtonColour.setToolTipText("Choose colour");
        jButtonColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonColourActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jTextFieldColour, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonColour))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jTextFieldColour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jButtonColour)
        );
    }

    private void jButtonColourActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog opens on the current colour and returns null on cancel, which leaves the
        // colour unchanged, so this button cannot clear a colour.
        Color chosen = JColorChooser.showDialog(this, "Colour", colour);
        if (chosen != null) {
            setColour(chosen);
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonColour;
    private javax.swing.JTextField jTextFieldColour;
    // End of variables declaration
}
