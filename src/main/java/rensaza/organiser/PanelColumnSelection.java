package rensaza.organiser;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A selection panel for showing a description and a combo box of column selection options
 */
public class PanelColumnSelection extends javax.swing.JPanel {

    public static final String UNSELECTED_TEXT = "Not Selected";
    private Color colour = null; //description highlight colour, if used
    private Color defaultBackground = null; //for resetting highlight colour

    /**
     * Creates new form PanelColumnSelection
     */
    public PanelColumnSelection() {
        initComponents();
        // Captured once, after the label exists, so the highlight can later be undone back to the
        // look-and-feel background.
        defaultBackground = jLabel1.getBackground();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jComboBoxOptions = new javax.swing.JComboBox<>();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new java.awt.BorderLayout(5, 5));

        jLabel1.setText("Column Name");
        jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        jLabel1.setMaximumSize(new java.awt.Dimension(100, 14));
        jLabel1.setMinimumSize(new java.awt.Dimension(100, 14));
        jLabel1.setPreferredSize(new java.awt.Dimension(100, 14));
        add(jLabel1, java.awt.BorderLayout.LINE_START);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        // The unselected entry sits at index 0; getSelectedColumn and clearSelection both depend
        // on that position.
        jComboBoxOptions.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { UNSELECTED_TEXT }));
        jComboBoxOptions.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);
        jComboBoxOptions.setMaximumSize(new java.awt.Dimension(100, 23));
        jComboBoxOptions.setMinimumSize(new java.awt.Dimension(10, 23));
        jComboBoxOptions.setPreferredSize(new java.awt.Dimension(200, 20));
        jComboBoxOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxOptionsActionPerformed(evt);
            }
        });
        jPanel1.add(jComboBoxOptions);

        add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void jComboBoxOptionsActionPerformed(java.awt.event.ActionEvent evt) {
        // Runs on every combo change, so the highlight follows the selection; with no colour set
        // the label always stays unhighlighted.
        if (isSelected() && colour != null) {
            jLabel1.setBackground(colour);
            // A JLabel paints no background while transparent, so opacity must be switched on for
            // the colour to show.
            jLabel1.setOpaque(true);
        } else {
            jLabel1.setBackground(defaultBackground);
            jLabel1.setOpaque(false);
        }
    }

    public String getDescription() {
        return jLabel1.getText();
    }

    public void setDescription(String description) {
        jLabel1.setText(description);
    }

    public void setMaxComboboxSize(Dimension maximumSize) {
        jComboBoxOptions.setMaximumSize(maximumSize);
    }

    public Dimension getMaxComboboxSize() {
        return jComboBoxOptions.getMaximumSize();
    }

    public JComboBox getOptionsBox() {
        return jComboBoxOptions;
    }

    /**
     * Sets the list of column names which can be selected.  There should not be
     * a "No column selected" option on the input.
     *
     * @param options column names
     */
    public void setSelectionOptions(List<String> options) {
        List<String> cboOptions = new ArrayList<>();
        cboOptions.add(UNSELECTED_TEXT);
        // Options follow the unselected entry, so option i is at combo index i + 1. A null list
        // throws here.
        cboOptions.addAll(options);
        // Replacing the model drops any previous selection; the combo box selects the first item,
        // the unselected entry.
        jComboBoxOptions.setModel(new javax.swing.DefaultComboBoxModel(cboOptions.toArray()));
    }

    public boolean isSelected() {
        // An empty model has no selected item, which counts as not selected.
        if (jComboBoxOptions.getSelectedItem() == null) { return false; }
        String selectedText = (String) jComboBoxOptions.getSelectedItem();
        // Matching is by text, so an option named exactly "Not Selected" also reads as unselected.
        return !selectedText.equals(UNSELECTED_TEXT);
    }

    /**
     * Gets the column in the database or matrix which should be used.  Calls to
     * isSelected() should be made before interpreting this value.
     *
     * @return 0 or more if a column is selected, or -1 if no column is selected.
     */
    public int getSelectedColumn() {
        if (!isSelected()) { return -1; }
        // Removes the leading unselected entry: combo index 3 gives column 2.
        return getOptionsBox().getSelectedIndex() - 1;
    }

    public void clearSelection() {
        // Index 0 is the unselected entry, so this fires the action listener and clears any
        // highlight.
        jComboBoxOptions.setSelectedIndex(0);
    }

    public Color getColour() {
        return colour;
    }

    /**
     * If set the colour will be used as the label background when a column is
     * selected, and the default background restored when not.
     */
    public void setColour(Color colour) {
        // Takes effect only at the next combo change; the label's current background is left as it
        // is.
        this.colour = colour;
    }


    private javax.swing.JComboBox<String> jComboBoxOptions;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;

}
