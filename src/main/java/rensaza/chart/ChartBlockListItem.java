/*
 * Shows one chart block as a left-to-right row: a bold caption, then the template name with a
 * project icon, then the target with a type icon. setSummaryData fills the labels from a
 * ChartBlockSummary. The width setters pin each label to an exact width so that columns line up
 * across rows. setForeground passes the colour on to all three labels.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ChartBlockListItem extends JPanel {

    public ChartBlockListItem() {
        initComponents();
    }

    /**
     * Get the target text width in pixels.
     *
     * @param target target string
     *
     * @return width in pixels
     */
    public int measureTargetText(String target) {
        // Uses the target label's own font so that a caller can size the target column to the
        // widest string it will show.
        return getFontMetrics(jLabelBlockTarget.getFont()).stringWidth(target);
    }

    public void setSummaryData(ChartBlockSummary summary) {
        jLabelBlockTarget.setIcon(summary.getTypeIcon());
        jLabelBlockTarget.setText(summary.getTarget());
        jLabelBlockName.setIcon(summary.getProjectIcon());
        jLabelBlockName.setText(summary.getTemplateName());
        jLabelCaption.setText(summary.getCaption());
    }

    public void setCaptionWidth(int width) {
        // Minimum, maximum and preferred sizes are all set to the same width because BoxLayout
        // honours maximum size; this forces the label to exactly this width while keeping its
        // natural height.
        int height = jLabelCaption.getPreferredSize().height;
        jLabelCaption.setMaximumSize(new Dimension(width, height));
        jLabelCaption.setMinimumSize(new Dimension(width, height));
        jLabelCaption.setPreferredSize(new Dimension(width, height));
    }

    public void setTargetWidth(int width) {
        int height = jLabelBlockTarget.getPreferredSize().height;
        jLabelBlockTarget.setMaximumSize(new Dimension(width, height));
        jLabelBlockTarget.setMinimumSize(new Dimension(width, height));
        jLabelBlockTarget.setPreferredSize(new Dimension(width, height));
    }

    public void setNameWidth(int width) {
        int height = jLabelBlockTarget.getPreferredSize().height;
        jLabelBlockName.setMaximumSize(new Dimension(width, height));
        jLabelBlockName.setMinimumSize(new Dimension(width, height));
        jLabelBlockName.setPreferredSize(new Dimension(width, height));
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        // setForeground can run during the JPanel superclass constructor, before initComponents
        // has created the labels, so each label is checked for null.
        if (jLabelBlockName != null) {
            jLabelBlockName.setForeground(fg);
        }
        if (jLabelBlockTarget != null) {
            jLabelBlockTarget.setForeground(fg);
        }
        if (jLabelCaption != null) {
            jLabelCaption.setForeground(fg);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private JLabel jLabelBlockName;
    private JLabel jLabelBlockTarget;
    private JLabel jLabelCaption;

    private void initComponents() {
        jLabelCaption = new JLabel();
        jLabelBlockName = new JLabel();
        jLabelBlockTarget = new JLabel();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // X_AXIS places the labels in the order they are added: caption, then name, then target.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        jLabelCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
        // These initial texts are replaced when setSummaryData runs.
        jLabelCaption.setText("Well 1");
        add(jLabelCaption);

        jLabelBlockName.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelBlockName.setText("New Block Template");
        add(jLabelBlockName);

        jLabelBlockTarget.setText("Well 1");
        add(jLabelBlockTarget);
    }
    // </editor-fold>

}
