package rensaza.chart;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelWellHeader;

import rensaza.DialogChartBlockImport;
import rensaza.DialogChartTemplates;
import rensaza.DialogList;
import rensaza.DialogSelectIGDType;
import rensaza.FrameChart;
import rensaza.list.RestrictableListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.IGDScheme;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import util.InvalidFieldException;
import util.SB;
import util.exception.StackError;

/**
 * Interface for manipulating chart properties
 *
 */
public class DialogChartFont extends SBDialog {

    private IGDScheme scheme;
    private final ChartBlock block;
    private Object wellObj;
    private ActionListener applyListener = null;
    private final SBdb sbdb;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxKey;
    private JCheckBox jCheckBoxLocation;
    private JPanel jPanelHdrCards;
    private JRadioButton jRadioButtonHdrNone;
    private JRadioButton jRadioButtonLocDMS;
    private JRadioButton jRadioButtonLocDec;
    private JSpinner jSpinnerFontSize;
    private JTabbedPane jTabbedPane1;
    private JTextField jTextFieldBackground;
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldForeground;
    private JTextField jTextFieldGapHatchColour;
    private JTextField jTextFieldHdrHeight;
    private JTextField jTextFieldKeyHeight;
    private JTextField jTextFieldTopDepth;
    private JTextField jTextFieldWellObj;
    private JTextField jTextFieldbgScheme;

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * OK runs the same validation and apply steps as Apply. It differs only in closing the dialog
     * and in marking it OK when something actually changed. A failed age check or an invalid field
     * keeps the dialog open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        boolean valuesOK = checkBlockAgeValues();
        if (!valuesOK) {
            return;
        }

        // Starts as true so that an unchanged default would still count as a change. applyChanges
        // always either assigns it or throws before it is read.
        boolean changed = true;
        try {
            changed = applyChanges();
        } catch (InvalidFieldException ex) {
            Logger.getLogger(DialogChartFont.class.getName()).log(Level.WARNING, null, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The dialog is closed even when nothing changed, but callers only see isOK when
        // applyChanges reported a change.
        if (changed) {
            setOK();
        }
        dispose();
    }

    private void jButtonForegroundActionPerformed(ActionEvent evt) {
        java.awt.Color c = JColorChooser.showDialog(this, "Foreground Colour", jTextFieldForeground.getBackground());
        if (c != null) {
            jTextFieldForeground.setBackground(c);
        }
    }

    private void jButtonBackgroundActionPerformed(ActionEvent evt) {
        java.awt.Color c = JColorChooser.showDialog(this, "Background Colour", jTextFieldBackground.getBackground());
        if (c != null) {
            jTextFieldBackground.setBackground(c);
        }
    }

    /**
     * Clearing the scheme must also refresh the hierarchy combo and re-enable the background
     * controls, the same way a new selection does.
     */
    private void jButtonClearSchemeActionPerformed(ActionEvent evt) {
        scheme = null;
        jTextFieldbgScheme.setText("");
        fillHierCombo();
        enableBG();
    }

    private void jButtonSelectSchemeActionPerformed(ActionEvent evt) {
        DialogSelectIGDType typeDialog = new DialogSelectIGDType(this, true, false, false, false, false);
        typeDialog.setLocationRelativeTo(this);
        typeDialog.setVisible(true);
        if (!typeDialog.isOK()) {
            return;
        }

        List<IGDScheme> igdSchemes;
        try {
            igdSchemes = sbdb.getIGDSchemes(typeDialog.getIgdType());
        } catch (SQLException e) {
            SbugsExceptionHandler.showStackError("Error loading schemes", e, this);
            return;
        }
        // Schemes are sorted in their natural order before being listed, so the selection list
        // does not follow database order.
        Collections.sort(igdSchemes);

        DialogList<IGDScheme> dialog
                = new DialogList<IGDScheme>(this, true, "Select Scheme", null, igdSchemes, true, false, new RestrictableListRenderer());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // A closed or cancelled list dialog returns null and keeps the previous scheme. Only a
        // real pick refreshes the hierarchy combo and the background controls.
        if (dialog.getSelection() != null) {
            scheme = dialog.getSelection();
            jTextFieldbgScheme.setText(scheme.toString());
            fillHierCombo();
            enableBG();
        }
    }

    private void jTextFieldCaptionKeyTyped(KeyEvent evt) {
    }

    private void jTextFieldTopDepthKeyTyped(KeyEvent evt) {
        // The top and base depth fields accept float input limited to 8 characters. The helper
        // reports a rejected keystroke, which is signalled by a beep.
        if (SB.floatFieldVal(jTextFieldTopDepth, 8, evt, true)) {
            getToolkit().beep();
        }
    }

    private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) {
        if (SB.floatFieldVal(jTextFieldBaseDepth, 8, evt, true)) {
            getToolkit().beep();
        }
    }

    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonMDActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.MD);
    }

    private void jRadioButtonTVDActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.TVD);
    }

    private void jRadioButtonAGEActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.AGE);
    }

    /**
     * Ages shown for the block follow the depth fields, so they are recalculated whenever either
     * depth field loses focus.
     */
    private void jTextFieldTopDepthFocusLost(FocusEvent evt) {
        updateAges();
    }

    private void jTextFieldBaseDepthFocusLost(FocusEvent evt) {
        updateAges();
    }

    private void jButtonWellObjActionPerformed(ActionEvent evt) {
        // Importing a well object is only meant for scheme blocks. The block type is also passed
        // to the import dialog to limit what it offers.
        assert block.getBlockType() == BlockType.SCHEME;
        DialogChartBlockImport dialog = new DialogChartBlockImport(this, true, sbdb, block.getBlockType());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            wellObj = dialog.getObject();
            // The field shows an empty string rather than "null" when the import returns no
            // object.
            jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");
        }
    }

    private void jButtonWellObjClearActionPerformed(ActionEvent evt) {
        wellObj = null;
        jTextFieldWellObj.setText("");
    }

    /**
     * The DMS and decimal format choices only apply while location display is on.
     */
    private void jCheckBoxLocationActionPerformed(ActionEvent evt) {
        jRadioButtonLocDMS.setEnabled(jCheckBoxLocation.isSelected());
        jRadioButtonLocDec.setEnabled(jCheckBoxLocation.isSelected());
    }

    /**
     * Header and key heights accept integer input of at most 3 characters.
     */
    private void jTextFieldHdrHeightKeyTyped(KeyEvent evt) {
        if (SB.intFieldVal(jTextFieldHdrHeight, 3, evt, false)) {
            getToolkit().beep();
        }
    }

    /**
     * All three header radio handlers enable the header fields unless "none" is selected. Each
     * then shows the card named for its option, and these names must match the cards registered on
     * jPanelHdrCards.
     */
    private void jRadioButtonHdrNoneActionPerformed(ActionEvent evt) {
        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        CardLayout cardL = (CardLayout) (jPanelHdrCards.getLayout());
        cardL.show(jPanelHdrCards, "cardNone");
    }

    private void jRadioButtonHdrWellActionPerformed(ActionEvent evt) {
        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        CardLayout cardL = (CardLayout) (jPanelHdrCards.getLayout());
        cardL.show(jPanelHdrCards, "cardWell");
    }

    private void jRadioButtonHdrFreeActionPerformed(ActionEvent evt) {
        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        CardLayout cardL = (CardLayout) (jPanelHdrCards.getLayout());
        cardL.show(jPanelHdrCards, "cardFree");
    }

    private void jTextFieldKeyHeightKeyTyped(KeyEvent evt) {
        if (SB.intFieldVal(jTextFieldKeyHeight, 3, evt, false)) {
            getToolkit().beep();
        }
    }

    private void jCheckBoxKeyActionPerformed(ActionEvent evt) {
        enableKeyFields(jCheckBoxKey.isSelected());
    }

    private void jButtonDefaultFontActionPerformed(ActionEvent evt) {
        // Restores the default font size of 8.5. A float value is used so that it matches a float
        // spinner model.
        jSpinnerFontSize.setValue(8.5f);
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogchartproperties.html");
    }

    private void jButtonGapHatchColourActionPerformed(ActionEvent evt) {
        java.awt.Color c = JColorChooser.showDialog(this, "Interval Sample Gap Colour", jTextFieldGapHatchColour.getBackground());
        if (c != null) {
            jTextFieldGapHatchColour.setBackground(c);
        }
    }

    /**
     * Apply validates and stores the changes without closing. The listener is told only when
     * something changed, and it receives a null event.
     */
    private void jButtonApplyActionPerformed(ActionEvent evt) {
        boolean valuesOK = checkBlockAgeValues();
        if (!valuesOK) {
            return;
        }

        boolean changed = true;
        try {
            changed = applyChanges();
        } catch (InvalidFieldException ex) {
            Logger.getLogger(DialogChartFont.class.getName()).log(Level.WARNING, null, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (applyListener != null && changed) {
            applyListener.actionPerformed(null);
        }
    }

    /**
     * Changes to the sub-header and caption spinners feed into the total header height, so it is
     * recomputed on each change.
     */
    private void jSpinnerSubHeaderStateChanged(ChangeEvent evt) {
        setTotalHeaderHeight();
    }

    private void jSpinnerCaptionStateChanged(ChangeEvent evt) {
        setTotalHeaderHeight();
    }

    private void jButtonCopyActionPerformed(ActionEvent evt) {
        ChartManager cm = null;
        if (getParent() instanceof FrameChart) {
            cm = ((FrameChart) getParent()).getChartManager();
        }
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, cm, null, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (dialog.selection != null && dialog.selection.size() > 0) {
            ChartTemplateBase b = dialog.selection.get(0);
            Component openTab = jTabbedPane1.getSelectedComponent();

            if (b instanceof ChartTemplateBase) {
                // A null type marks a whole chart template. Any other type is a block template,
                // which cannot supply chart properties, so the user is told to pick a chart
                // instead.
                if (((ChartTemplateBase) b).getType() == null) {
                    try {
                        ChartTemplate chart = cm.getChartTemplate(b.getID());
                        if (chart != null) {
                            String props = chart.getProperties();
                            // The copied properties are bound to this dialog's current background
                            // scheme, or to 0 when none is set, rather than to the source chart's
                            // scheme.
                            ChartProperties newCp = new ChartProperties(props, scheme != null ? scheme.getID() : 0);
                            String header = chart.getHeaderProperties();
                            // A blank header string keeps whatever header the ChartProperties
                            // constructor produced, so a chart without saved header properties
                            // does not overwrite it with an empty one.
                            if (StringUtils.isNotBlank(header)) {
                                newCp.header = new PanelWellHeader(header);
                            }
                            // init rebuilds every tab from the copied properties. It is handed the
                            // current OK-button state so that copying cannot enable OK where it
                            // was disabled.
                            this.init(newCp, true, jButtonOK.isEnabled());
                            // init may change the visible tab, so the tab the user was on is
                            // restored afterwards.
                            jTabbedPane1.setSelectedComponent(openTab);
                        }
                    } catch (SQLException e) {
                        StackError.showStackError(e);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "Select a CHART to copy from, not a block template", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

}
