/*
 * A modal Swing dialog that edits one untemplated chart block: its top and base depths, vertical
 * scale, depth units and ordered list of panels. The constructor builds the widgets, loads the
 * block's current values into them, then sets a fixed tab order. Edits stay in the dialog's own
 * models (panelModel, scaleModel and the units field) until OK, which converts the depths to
 * metres, checks them, and writes panels, units, limits and scale back to the block. Cancel
 * discards everything; Reset discards the edits and only raises the resetPanels flag. The unit
 * radio buttons rewrite both depth fields in place so the text always matches the units field.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import jsbchart.block.WellBlock;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.panel.SBPanel;

import rensaza.chart.DialogChartProperties;

import model3.SBdb;
import model3.WellInterp;

import util.SB;
import util.SbugsInputVerifier;

/**
 * Properties dialog for an untemplated chart
 */
public class DialogAHDchart extends SBDialog {

    /**
     * Passed to SB.floatFieldVal as the length argument for both depth fields on every keystroke.
     */
    private static final int DEPTHLEN = 8;
    /**
     * The chart block being edited; it supplies the initial values and receives the accepted ones
     * in the OK handler.
     */
    private final WellBlock block;
    /**
     * Units the depth fields currently show; setUnits keeps it in step with the radio buttons, and
     * the OK handler converts from it to metres.
     */
    private DepthUnits units;
    private final SBdb db;
    /**
     * Backs the editable scale combo; init fills it from the database and adds the block's own
     * scale if it is missing.
     */
    private final DefaultComboBoxModel scaleModel = new DefaultComboBoxModel();
    /**
     * Working copy of the block's panel order; add, remove and move act only on this model until
     * OK copies it back.
     */
    private final DefaultListModel panelModel = new DefaultListModel();
    /**
     * Chart properties handed to the Options dialog, which edits them directly rather than through
     * this dialog.
     */
    private final ChartProperties cp;
    private final WellInterp wellInterp;
    private final ChartManager chartManager;
    SbugsFocusTraversalPolicy focusPolicy = null;
    /**
     * Set by the OK handler when either depth differs from the block's stored value by more than
     * 0.001 m.
     */
    boolean ahdDepthsSet = false;
    /**
     * Every panel taken out with Remove is appended here, in removal order, even if OK is never
     * pressed.
     */
    LinkedList<SBPanel> removedPanels = new LinkedList<>();
    /**
     * Set only by the Reset button, which then closes the dialog without applying any other edit.
     */
    boolean resetPanels = false;

    public DialogAHDchart(JFrame parent, boolean modal, SBdb db, WellBlock block, ChartProperties cp,
            WellInterp wellInterp, ChartManager chartManager) throws SQLException {
        // initComponents has to run before init and initFocus, because those two use the widget
        // fields it creates, which are null until then.
        super(parent, modal);
        this.chartManager = chartManager;
        this.block = block;
        this.db = db;
        this.cp = cp;
        this.wellInterp = wellInterp;
        initComponents();
        init();
        initFocus();
    }

    /**
     * The block stores depths in metres; each depth is converted to the block's display units for
     * the section type and formatted with 2 as the digits argument.
     */
    private void init() throws SQLException {
        jTextFieldTopDepth.setText(SB.floatString(DepthUtils.convFromM(block.getTopDepth(),
                block.getProp().getDepthUnits(), block.getWell().getSectionType()), 2));
        jTextFieldBaseDepth.setText(SB.floatString(DepthUtils.convFromM(block.getBaseDepth(),
                block.getProp().getDepthUnits(), block.getWell().getSectionType()), 2));

        // scale
        ((JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(new SbugsInputVerifier(
                1.0f, 100000f, block.getScale()));
        // The verifier above accepts values from 1 to 100000, with the block's current scale as
        // its fallback.
        db.getChartScales(scaleModel);
        String sScale = Integer.toString(block.getScale());
        // The current scale is compared as a String; if the database list lacks it, it is added so
        // that it can be shown as selected.
        if (scaleModel.getIndexOf(sScale) < 0) {
            scaleModel.addElement(sScale);
        }
        scaleModel.setSelectedItem(sScale);

        // A units char of 'F' selects Feet; any other value falls back to Metres.
        if (block.getProp().getUnits() == 'F') {
            jRadioButtonFeet.setSelected(true);
        } else {
            jRadioButtonMetres.setSelected(true);
        }
        // This seeds the units field, so that a later radio click converts only when the chosen
        // unit actually differs.
        units = block.getProp().getDepthUnits();
        setTitle("Untemplated Chart Properties");
        getRootPane().setDefaultButton(jButtonOK);

        // panels whose properties differ from their template are shown in bold
        jListPanels.setCellRenderer(new ListCellRenderer() {

            JLabel label = new JLabel();

            {
                label.setOpaque(true);
            }
            private final Font plainFont = label.getFont().deriveFont(Font.PLAIN);
            private final Font boldFont = label.getFont().deriveFont(Font.BOLD);

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                label.setIcon(null);
                SBPanel panel;
                if ((value != null) && value instanceof SBPanel) {
                    panel = (SBPanel) value;
                    label.setIcon(panel.getPanelType().getIcon());
                    label.setText(value.toString());
                    try {
                        // Compared by reference: a panel is bold when its properties are a
                        // different object from its template's properties, not when their values
                        // differ.
                        if (panel.getProperties() != chartManager.getPanelTemplate(panel.getTemplateID()).getProperties()) {
                            label.setFont(boldFont);
                        } else {
                            label.setFont(plainFont);
                        }
                    } catch (Exception e) {
                        label.setFont(plainFont);
                        e.printStackTrace();
                    }
                } else {
                    assert false;
                    label.setText("null");
                }
                label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                return label;
            }
        });

        // Loaded last, after the renderer is set, so that the first paint already uses the bold
        // and plain fonts.
        initPanelList();
    }

    /**
     * Tab order runs through the depth and scale fields, the unit buttons and Options, then the
     * panel list and its buttons, and ends with OK, Help and Cancel.
     */
    private void initFocus() {
        List<Component> focusOrder = new LinkedList<>();
        focusOrder.add(jTextFieldTopDepth);
        focusOrder.add(jTextFieldBaseDepth);
        focusOrder.add(jComboBoxVerticalScale);
        focusOrder.add(jRadioButtonMetres);
        focusOrder.add(jRadioButtonFeet);
        focusOrder.add(jButtonFonts);

        focusOrder.add(jListPanels);
        focusOrder.add(jButtonAddPanel);
        focusOrder.add(jButtonRemovePanel);
        focusOrder.add(jButtonMoveUp);
        focusOrder.add(jButtonMoveDown);

        focusOrder.add(jButtonOK);
        focusOrder.add(jButtonHelp);
        focusOrder.add(jButtonCancel);
        focusPolicy = new SbugsFocusTraversalPolicy(focusOrder);
        setFocusTraversalPolicy(focusPolicy);
    }

    /**
     * Clears the model and refills it from the block, which discards any unsaved panel edits.
     */
    private void initPanelList() {
        panelModel.clear();
        for (SBPanel panel : block.getPanels()) {
            panelModel.addElement(panel);
        }
        jListPanels.repaint();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupUnits = new javax.swing.ButtonGroup();
        buttonGroupAgeAxis = new javax.swing.ButtonGroup();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxVerticalScale = new javax.swing.JComboBox();
        jTextFieldTopDepth = new javax.swing.JTextField();
        jTextFieldBaseDepth = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListPanels = new javax.swing.JList();
        jLabel4 = new javax.swing.JLabel();
        jButtonRemovePanel = new javax.swing.JButton();
        jButtonFonts = new javax.swing.JButton();
        jButtonAddPanel = new javax.swing.JButton();
        jButtonMoveUp = new javax.swing.JButton();
        jButtonMoveDown = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jButtonHelp = new javax.swing.JButton();
        jButtonReset = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The form can be shrunk no smaller than 465 by 420 pixels.
        setMinimumSize(new java.awt.Dimension(465, 420));
        setModal(true);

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

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("Top depth:");

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("Base depth:");

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3.setText("Scale:");

        // The scale combo is editable, so a value not in scaleModel can be typed and later parsed
        // in the OK handler.
        jComboBoxVerticalScale.setEditable(true);
        jComboBoxVerticalScale.setModel(scaleModel);

        jTextFieldTopDepth.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldTopDepthKeyTyped(evt);
            }
        });

        jTextFieldBaseDepth.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldBaseDepthKeyTyped(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Depth units", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        // Both radio buttons share one ButtonGroup, so selecting one clears the other; Metres is
        // the default until init sets the block's units.
        buttonGroupUnits.add(jRadioButtonMetres);
        jRadioButtonMetres.setSelected(true);
        jRadioButtonMetres.setText("Metres");
        jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMetresActionPerformed(evt);
            }
        });

        buttonGroupUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFeetActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonMetres)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonFeet)
                .addContainerGap(22, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jRadioButtonMetres)
                .add(jRadioButtonFeet))
        );

        jListPanels.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // The list shows panelModel directly, so adding, removing or moving panels in the model
        // updates the list.
        jListPanels.setModel(panelModel);
        jListPanels.setToolTipText("Panels with bold names have modified properties");
        jScrollPane1.setViewportView(jListPanels);

        jLabel4.setText("Panels:");

        jButtonRemovePanel.setText("Remove");
        jButtonRemovePanel.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonRemovePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemovePanelActionPerformed(evt);
            }
        });

        jButtonFonts.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png"))); // NOI18N
        jButtonFonts.setText("Options...");
        jButtonFonts.setToolTipText("Chart display options, including fonts and core corrections");
        jButtonFonts.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonFonts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFontsActionPerformed(evt);
            }
        });

        jButtonAddPanel.setText("Add...");
        jButtonAddPanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddPanelActionPerformed(evt);
            }
        });

        jButtonMoveUp.setText("Move up");
        jButtonMoveUp.setToolTipText("Panel moves left in chart");
        jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveUpActionPerformed(evt);
            }
        });

        jButtonMoveDown.setText("Move down");
        jButtonMoveDown.setToolTipText("Panel moves right in chart");
        jButtonMoveDown.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveDownActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonReset.setText("Reset chart...");
        jButtonReset.setToolTipText("Recreate chart using default panel templates for all available data types");
        jButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonResetActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel4)
                        .add(410, 410, 410))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel1)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel2)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                        .add(org.jdesktop.layout.GroupLayout.LEADING, jTextFieldTopDepth)
                                        .add(org.jdesktop.layout.GroupLayout.LEADING, jTextFieldBaseDepth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 106, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jComboBoxVerticalScale, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 106, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jButtonFonts))
                                .add(0, 0, Short.MAX_VALUE))
                            .add(jSeparator2)
                            .add(jSeparator1)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jButtonReset)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jButtonOK)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonHelp)
                                .add(6, 6, 6)
                                .add(jButtonCancel))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jScrollPane1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonRemovePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonMoveUp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonMoveDown, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jButtonAddPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap())))
        );

        // OK, Help and Cancel are held to one shared width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(jTextFieldTopDepth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel2)
                            .add(jTextFieldBaseDepth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel3)
                            .add(jComboBoxVerticalScale, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jButtonFonts)))
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAddPanel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonRemovePanel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonMoveUp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonMoveDown)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK)
                    .add(jButtonHelp)
                    .add(jButtonReset))
                .addContainerGap())
        );

        // pack sizes the dialog to the preferred layout above, bounded below by the minimum size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Closes without touching the block; the panel, depth, scale and unit edits are all lost.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        boolean change = false;
        // Float.parseFloat throws on an empty or non-numeric field, so the handler stops before
        // any change reaches the block.
        float topDepth = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()), units,
                block.getWell().getSectionType());
        float baseDepth = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()), units,
                block.getWell().getSectionType());
        // The selected item may be a typed String or a model element; appending an empty string
        // turns either into text before it is parsed.
        float scale = Float.parseFloat(jComboBoxVerticalScale.getSelectedItem() + "");
        // Both depths are compared in metres after conversion, so the check holds whichever unit
        // is shown; returning here leaves the dialog open, and the panel and unit changes below
        // are not yet applied to the block.
        if (topDepth > baseDepth) {
            // The message wording depends on the well type char, with 'W' choosing the "greater
            // than" text; either way the dialog stays open.
            if (block.getWell().getType() == 'W') {
                JOptionPane.showMessageDialog(this, "Top depth is greater than base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "Top depth is less than base depth", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            return;
        }
        // When the model does not equal the block's panels, the block is cleared and refilled in
        // model order, so the list order becomes the chart order.
        if (!panelModel.equals(block.getPanels())) {
            block.clearPanels();
            for (int i = 0; i < panelModel.size(); ++i) {
                block.addPanel((SBPanel) panelModel.getElementAt(i));
            }
            change = true;
        }

        // Holds because setUnits updates units on every radio click.
        assert (units == (jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M));
        if (block.getProp().setUnits(units.getChar())) {
            change = true;
        }
        // 0.001 m tolerance: a stored top of 1000.0 against 1000.0005 m is not flagged, while
        // 1000.002 m is.
        if ((Math.abs(block.getTopDepth() - topDepth) > 0.001) || (Math.abs(block.getBaseDepth() - baseDepth) > 0.001)) {
            ahdDepthsSet = true;
        }

        if (block.getProp().setLimits(topDepth, baseDepth)) {
            change = true;
        }
        // A scale of zero means the whole depth range: top 1000 m and base 1500 m give a scale of
        // 500.
        if (scale == 0.0f) {
            scale = (baseDepth - topDepth);
        }
        // Each setter on the block properties returns true when the value changed; any true marks
        // the edit as changed.
        if (block.getProp().setScale(scale)) {
            change = true;
        }
        block.setUnits((units));
        // With no change the dialog simply closes; otherwise setOK from SBDialog marks the result.
        if (change) {
            setOK();
        } else {
            dispose();
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jTextFieldTopDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldTopDepthKeyTyped
        // floatFieldVal returns true when the typed key would make the text invalid, and the
        // handler then beeps.
        if (SB.floatFieldVal(jTextFieldTopDepth, DEPTHLEN, evt, true)) // beep if invalid float
        {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldTopDepthKeyTyped

    private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldBaseDepthKeyTyped
        if (SB.floatFieldVal(jTextFieldBaseDepth, DEPTHLEN, evt, true)) // beep if invalid float
        {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldBaseDepthKeyTyped

    /**
     * Both radio handlers delegate to setUnits, which decides the direction from the selection and
     * the current units.
     */
    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMetresActionPerformed
        setUnits();
    }//GEN-LAST:event_jRadioButtonMetresActionPerformed

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFeetActionPerformed
        setUnits();
    }//GEN-LAST:event_jRadioButtonFeetActionPerformed

    private void jButtonRemovePanelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemovePanelActionPerformed
        if (jListPanels.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "No panel selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Multiple selection is allowed; each selected panel is removed from the model and
        // remembered in removedPanels.
        Object[] panels = jListPanels.getSelectedValues();
        for (Object panel1 : panels) {
            if (panel1 instanceof SBPanel) {
                SBPanel panel = (SBPanel) panel1;
                panelModel.removeElement(panel);
                removedPanels.add(panel);
            }
        }
        // updateUI refreshes the list's look after the removals.
        jListPanels.updateUI();
    }//GEN-LAST:event_jButtonRemovePanelActionPerformed

    private void jButtonFontsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFontsActionPerformed
        // The wait cursor covers only the construction of the Options dialog and is reset before
        // the modal dialog blocks.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DialogChartProperties dialog = new DialogChartProperties(this, true, cp, db);
        dialog.setLocationRelativeTo(this);
        setCursor(Cursor.getDefaultCursor());
        dialog.setVisible(true);
        // Whatever the result, the edits in cp are not copied into the block here; the line only
        // logs when nothing changed.
        if (!dialog.isOK()) {
            System.out.println("no changes to chartproperts");
        }
    }//GEN-LAST:event_jButtonFontsActionPerformed

    private void jButtonAddPanelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddPanelActionPerformed
        // Panel selection needs an interpretation version; without one the user is told and
        // nothing is added.
        if (wellInterp == null) {
            JOptionPane.showMessageDialog(this, "No version selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogSelectIGDPanel dialog = new DialogSelectIGDPanel(this, true, db, block, "Select panels", wellInterp, chartManager);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Only a confirmed dialog that returned a panel adds to the model, always at the end of
        // the list.
        if (dialog.isOK() && dialog.panel != null) {
            panelModel.addElement(dialog.panel);
        }
    }//GEN-LAST:event_jButtonAddPanelActionPerformed

    private void jButtonMoveUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveUpActionPerformed
        // getOnePanel only warns when the selection count is not one; movePanel still runs and
        // uses the lowest selected index.
        getOnePanel(jListPanels.getSelectedIndices().length);
        movePanel(true, jListPanels.getSelectedIndex());
    }//GEN-LAST:event_jButtonMoveUpActionPerformed

    private void jButtonMoveDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveDownActionPerformed
        getOnePanel(jListPanels.getSelectedIndices().length);
        movePanel(false, jListPanels.getSelectedIndex());
    }//GEN-LAST:event_jButtonMoveDownActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens a fixed help topic.
        HelpUtils.openHelp("samples_chartstab.html#standardchart");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetActionPerformed
        // Any answer but OK, including closing the prompt, leaves the dialog open and unchanged.
        int opt = JOptionPane.showConfirmDialog(this, "Chart will be recreated using available data types with default panel templates.", getTitle(), JOptionPane.OK_CANCEL_OPTION);
        if (opt != JOptionPane.OK_OPTION) {
            return;
        }
        // The panel, depth, scale and unit edits are not applied; only the flag is left for the
        // caller.
        resetPanels = true;
        dispose();
    }//GEN-LAST:event_jButtonResetActionPerformed

    /**
     * Rewrites both depth fields when the selected unit differs from units, then records the new
     * unit so that a repeat click is ignored.
     */
    private void setUnits() {
        if (jRadioButtonFeet.isSelected() && (units != DepthUnits.F)) {
            units = DepthUnits.F;
            try {
                // Metres to feet, formatted with 2 as the digits argument; text that fails to
                // parse becomes "0.0".
                jTextFieldTopDepth.setText("" + SB.floatString(DepthUtils.convFromM(
                        Double.parseDouble(jTextFieldTopDepth.getText()), DepthUnits.F), 2));
            } catch (Exception e) {
                jTextFieldTopDepth.setText("0.0");
            }
            try {
                jTextFieldBaseDepth.setText("" + SB.floatString(DepthUtils.convFromM(
                        Double.parseDouble(jTextFieldBaseDepth.getText()), DepthUnits.F), 2));
            } catch (Exception e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        } else if (jRadioButtonMetres.isSelected() && (units != DepthUnits.M)) {
            units = DepthUnits.M;
            try {
                // Feet to metres, using DepthUnits.F as the source unit; a field that fails to
                // parse is reset to "0.0".
                jTextFieldTopDepth.setText("" + SB.floatString(DepthUtils.convToM(
                        Double.parseDouble(jTextFieldTopDepth.getText()), DepthUnits.F), 2));
            } catch (Exception e) {
                jTextFieldTopDepth.setText("0.0");
            }
            try {
                jTextFieldBaseDepth.setText("" + SB.floatString(DepthUtils.convToM(
                        Double.parseDouble(jTextFieldBaseDepth.getText()), DepthUnits.F), 2));
            } catch (Exception e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        }
    }

    /**
     * Swaps the panel at index with its neighbour: in a list of three, moving index 1 up puts it
     * at index 0 and moves the selection with it.
     */
    private void movePanel(boolean up, int index) {
        // nothing selected
        if (index < 0) {
            return;
        }
        // The last row cannot move down; with three panels, index 2 and down gives a warning and
        // leaves the list as it is.
        if ((index == panelModel.getSize() - 1) && !up) {
            JOptionPane.showMessageDialog(this, "Can't move down", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if ((index == 0) && up) {
            JOptionPane.showMessageDialog(this, "Can't move up", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Remove then insert: after the removal the neighbour has shifted, so inserting at index
        // minus or plus one swaps the two.
        Object panel = panelModel.remove(index);
        panelModel.add(up ? index - 1 : index + 1, panel);
        jListPanels.repaint();
        jListPanels.setSelectedIndex(up ? index - 1 : index + 1);
    }

    /**
     * Only warns: a count above one asks for a single panel, and zero asks for one to be chosen.
     */
    private void getOnePanel(int len) {
        if (len != 1) {
            JOptionPane.showMessageDialog(this, ((len > 1) ? "Select one panel" : "Select a panel"), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupAgeAxis;
    private javax.swing.ButtonGroup buttonGroupUnits;
    private javax.swing.JButton jButtonAddPanel;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonFonts;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonMoveDown;
    private javax.swing.JButton jButtonMoveUp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRemovePanel;
    private javax.swing.JButton jButtonReset;
    private javax.swing.JComboBox jComboBoxVerticalScale;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JList jListPanels;
    private javax.swing.JPanel jPanel1;
    /**
     * The two unit radio buttons, kept in buttonGroupUnits; the chosen one sets units through
     * setUnits.
     */
    private javax.swing.JRadioButton jRadioButtonFeet;
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextField jTextFieldBaseDepth;
    private javax.swing.JTextField jTextFieldTopDepth;
    // End of variables declaration//GEN-END:variables
}
