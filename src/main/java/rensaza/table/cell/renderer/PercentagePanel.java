/*
 * A panel with a centred label that shows a value as a percentage over a bar filled in proportion
 * to that value. setValue stores the value and sets the label text. paintComponent then reads the
 * same stored value to size the fill, so the text and the bar always come from one value.
 */
package rensaza.table.cell.renderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PercentagePanel extends javax.swing.JPanel {

    private Object value = null;
    /**
     * This is the default fill colour, and setColour replaces it.
     */
    private Color fillColour = new Color(173, 216, 230);


    /**
     * Creates new form PercentagePanel
     */
    public PercentagePanel() {
        initComponents();
    }


    /**
     * The percent sign makes the formatter multiply by 100 and keep at most one decimal. For
     * example, 0.256 becomes "25.6 %" and 0.5 becomes "50 %".
     */
    NumberFormat formatter = new DecimalFormat("0.# %");


    public void setColour(Color c) {
        this.fillColour = c;
    }


    public void setTextColour(Color c) {
        jLabelPercentage.setForeground(c);
    }

    public void setValue(Object value) {
        this.value = value;
        if (value == null) {
            this.setText("");
            return;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Zero and negative values show no text. Positive values below 0.001 would round to "0
            // %", so they show "< 0.1 %" instead. For example, 0.0004 shows "< 0.1 %".
            if (n.floatValue() <= 0) {
                this.setText("");
            } else if (n.floatValue() < 0.001F) {
                this.setText("< 0.1 %");
            } else {
                this.setText(formatter.format(value));
            }
        } else {
            // A value that is not a number is shown as its string form and gets no fill bar.
            this.setText(value.toString());
        }

        this.invalidate();
    }


    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The fraction is clamped to the range 0 to 1, and the fill width is the panel width times
        // that fraction, truncated. For example, a width of 200 and a value of 0.256 give a
        // 51-pixel fill, and 1.5 fills the whole width. The label is painted after this method
        // runs, so its text appears over the bar.
        if ((value instanceof Number)) {
            float f = ((Number) value).floatValue();
            if (f > 1) {
                f = 1;
            } else if (f < 0) {
                f = 0;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(fillColour);
            g2.fillRect(0, 0, (int) (this.getWidth() * f), this.getHeight());
        }
    }


    private void setText(String text) {
        jLabelPercentage.setText(text);
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The label fills the centre of a BorderLayout. Its placeholder text is replaced when
        // setValue is called.
        jLabelPercentage = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jLabelPercentage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelPercentage.setText("jLabel1");
        add(jLabelPercentage, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelPercentage;
    // End of variables declaration//GEN-END:variables
}
