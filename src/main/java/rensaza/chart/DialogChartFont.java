/*
 * Edits a ChartProperties object through a tabbed modal dialog and, when a chart block is
 * supplied, also edits that block's depth or age limits, scale, scale type and units. The
 * constructor builds the controls in initComponents, and then init copies cp and the block into
 * them. The Copy button runs init again with another chart's properties. OK and Apply both check
 * the block limits with checkBlockAgeValues and then call applyChanges, which writes the controls
 * back into cp and the block. It encodes cp through sbdb only when something changed or
 * alwaysEncode is set. setUnits, scaleTypeChange, updateAges and setScaleCombo keep the depth
 * fields, units, scaleType and the scale list in step.
 */
package rensaza.chart;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jsbchart.block.WellBlock;
import jsbchart.core.PanelWellHeader;
import rensaza.uiutil.ComboboxItem;
import rensaza.uiutil.EnumCombo;
import util.SbugsInputVerifier;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.SBDialog;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import javax.swing.JTextField;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import rensaza.FrameRensaza;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import util.SB;
import jsbchart.core.ChartProperties;
import com.stratadata.util.ui.HelpUtils;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import rensaza.DialogChartBlockImport;
import rensaza.DialogChartTemplates;
import rensaza.DialogList;
import rensaza.DialogSelectIGDType;
import rensaza.FrameChart;
import rensaza.list.RestrictableListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import org.apache.commons.lang3.StringUtils;
import util.InvalidFieldException;
import util.exception.StackError;
import com.stratadata.model3.well.SectionType;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import jsbchart.block.BlockProperties.ScaleType;
import jsbchart.core.ChartProperties.ChartDatum;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelWellHeader.HeaderStyle;
import jsbchart.core.PanelWellHeader.Orientation;
import jsbchart.core.PanelWellHeader.WellNameDisplay;
import model3.InterpHdr;
import model3.Well;
import model3.project.WellList;
import util.AgeFormat;
import util.SBException;

/**
 * Dialog for chart font, layout, header and key settings.
 */
@SuppressWarnings("serial")
public class DialogChartFont extends com.stratadata.util.ui.SBDialog {

    /**
     * The block whose limits, scale and units the Block tab edits. When it is null, init removes
     * that tab, and applyChanges and checkBlockAgeValues skip every block step, so units,
     * scaleType and both verifiers stay unset.
     */
    private final jsbchart.block.ChartBlock block;
    /**
     * Database handle used to look up the background scheme, interpretations, chart scales and
     * well lists. applyChanges passes it to cp.encode when changes are stored.
     */
    private final model3.SBdb sbdb;
	// for schemes etc
    private model3.IGDScheme scheme;
	// backgound scheme selected
    private final DefaultComboBoxModel interpModel = new DefaultComboBoxModel();

    /**
     * The unit the Top and Base fields are currently shown in. init sets it from the block, and
     * only setUnits switches it afterwards. applyChanges and checkBlockAgeValues assert that it
     * matches the Feet/Metres radio before converting the fields to metres with it.
     */
    private com.stratadata.util.depth.DepthUnits units;
    /**
     * The scale type the dialog currently works in. scaleTypeChange compares the clicked type with
     * it before overwriting it. applyChanges and checkBlockAgeValues read this field, not the
     * radio, to decide whether the limit fields hold ages or depths.
     */
    private jsbchart.block.BlockProperties.ScaleType scaleType;
    /**
     * Input verifiers for the editor of the editable vertical scale combo. init and setScaleCombo
     * attach the age verifier in age mode and the depth verifier otherwise. Both are built only
     * when a block exists.
     */
    private util.SbugsInputVerifier ageVerifier;
    private util.SbugsInputVerifier depthVerifier;
    /**
     * The pending well source for a scheme block. It holds what the block already has (its
     * WellList, or else its well), the object returned by DialogChartBlockImport, or null after
     * Clear. applyChanges compares it with the block's current object by reference, attaches it
     * when it is a WellList, and otherwise casts it to a List of Well.
     */
    private Object wellObj;
	// well or wellList that is associated with this block
    private final boolean allowSchemeSetWell;

    /**
     * The chart properties dialog for chart and block properties; its fields are the ones
     * DialogChartProperties sets in the same way.
     */
    public DialogChartFont(javax.swing.JFrame parent, boolean modal, ChartProperties cp, model3.SBdb sbdb, jsbchart.block.ChartBlock block,
            boolean allowSchemeSetWell, boolean allowEdit, boolean canWrite, boolean alwaysEncode) {
        // Field initialisers such as interpModel, hierModel, scaleModel and fontSizeModel run
        // right after this super call, so they exist before initComponents attaches them to
        // combos. init must follow initComponents because it writes cp's values into the controls
        // that initComponents creates.
        super(parent, modal);
        this.cp = cp;
        this.sbdb = sbdb;
        this.block = block;
        this.allowSchemeSetWell = allowSchemeSetWell;
        this.alwaysEncode = alwaysEncode;
        initComponents();
        // allowEdit and canWrite are used only in init. allowEdit false strips the chart-wide
        // tabs, and canWrite false disables OK. Neither is stored, so Copy later passes true and
        // the OK button's enabled state instead.
        init(cp, allowEdit, canWrite);
    }

    /**
     * Called by Apply after applyChanges reports a stored change. It is still null when init first
     * runs, so the Apply button starts hidden until setApplyActionListener supplies a listener.
     */
    private java.awt.event.ActionListener applyListener = null;
    /**
     * applyChanges saves the selected tab index here, and init selects it on the next dialog if
     * the pane has enough tabs. Because the value is a position, a dialog with fewer tabs can land
     * on a different tab. For example, without a block, index 1 is Colours instead of Fonts.
     */
    private static int tab = 0;
	// tab to select, shared by all instances
    private EnumCombo enumComboChartDatum;
    private JButton jButtonApply;
    private JButton jButtonCopy;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxBgPinchouts;
    private JCheckBox jCheckBoxBlankRelative;
    private JCheckBox jCheckBoxBorder;
    private JCheckBox jCheckBoxCaptions;
    private JCheckBox jCheckBoxChartBorder;
    private JCheckBox jCheckBoxClientName;
    private JCheckBox jCheckBoxComments;
    private JCheckBox jCheckBoxCorrTick;
    private JCheckBox jCheckBoxCorrectCuttings;
    private JCheckBox jCheckBoxCorrectDepth;
    private JCheckBox jCheckBoxDepthInterval;
    private JCheckBox jCheckBoxDrawDisconfDuration;
    private JCheckBox jCheckBoxDrawDisconfs;
    private JCheckBox jCheckBoxDrawEmptyPanels;
    private JCheckBox jCheckBoxGreyscale;
    private JCheckBox jCheckBoxHdrTemplDate;
    private JCheckBox jCheckBoxHdrTemplDescr;
    private JCheckBox jCheckBoxHdrTemplName;
    private JCheckBox jCheckBoxHdrWellList;
    private JCheckBox jCheckBoxKey;
    private JCheckBox jCheckBoxKeyAbn;
    private JCheckBox jCheckBoxKeyBnd;
    private JCheckBox jCheckBoxKeyBorder;
    private JCheckBox jCheckBoxKeyCats;
    private JCheckBox jCheckBoxKeyCorr;
    private JCheckBox jCheckBoxKeyEnvSchs;
    private JCheckBox jCheckBoxKeyLithBase;
    private JCheckBox jCheckBoxKeyLithQual;
    private JCheckBox jCheckBoxKeySamp;
    private JCheckBox jCheckBoxKeyText;
    private JCheckBox jCheckBoxKeyTxGroup;
    private JCheckBox jCheckBoxLocation;
    private JCheckBox jCheckBoxLogo;
    private JCheckBox jCheckBoxMapAlign;
    private JCheckBox jCheckBoxOperator;
    private JCheckBox jCheckBoxScale;
    private JCheckBox jCheckBoxSpud;
    private JCheckBox jCheckBoxTD;
    private JCheckBox jCheckBoxWellCode;
    private JCheckBox jCheckBoxbgBlocks;
    /**
     * Typed as ComboboxItem of WellNameDisplay. applyChanges casts the selected item back to that
     * type, so the models init installs must hold only such items.
     */
    private JComboBox<ComboboxItem<PanelWellHeader.WellNameDisplay>> jComboBoxBCWellNames;
    private JComboBox jComboBoxBlockCapFontSize;
    private JComboBox jComboBoxFont;
    private JComboBox jComboBoxHier;
    private JComboBox jComboBoxVersion;
    private JComboBox jComboBoxVerticalScale;
    private JComboBox<ComboboxItem<PanelWellHeader.WellNameDisplay>> jComboBoxWellName;
    private JLabel jLabelBaseDepth;
    private JLabel jLabelLOCMaxAge;
    private JLabel jLabelLOCMinAge;
    private JLabel jLabelTopDepth;
    private JPanel jPanelBlockProperties;
    private JPanel jPanelBlockScaleType;
    private JPanel jPanelBlockUnits;
    private JPanel jPanelColours;
    private JPanel jPanelData;
    private JPanel jPanelDimensions;
    private JPanel jPanelFonts;
    private JPanel jPanelHeader;
    private JPanel jPanelKey;
    private JPanel jPanelWellObj;
    private JRadioButton jRadioButtonAFKA;
    private JRadioButton jRadioButtonAFMA;
    private JRadioButton jRadioButtonAGE;
    private JRadioButton jRadioButtonCapAlignBlocks;
    private JRadioButton jRadioButtonCapAlignChart;
    private JRadioButton jRadioButtonCapBase;
    private JRadioButton jRadioButtonCapTop;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonHdrBottom;
    private JRadioButton jRadioButtonHdrFree;
    private JRadioButton jRadioButtonHdrNone;
    private JRadioButton jRadioButtonHdrTop;
    private JRadioButton jRadioButtonHdrWell;
    private JRadioButton jRadioButtonKeyBottom;
    private JRadioButton jRadioButtonKeyLeft;
    private JRadioButton jRadioButtonKeyRight;
    private JRadioButton jRadioButtonKeyTop;
    private JRadioButton jRadioButtonLocDMS;

    /**
     * Loads cp and, if present, the block into every control. The constructor calls it, and Copy
     * from... calls it again with freshly parsed properties. For that reason each control is set
     * explicitly rather than relying on its state after initComponents. It does not change this.cp
     * itself, except to reset bgSchID when the background scheme cannot be loaded.
     */
    private void init(jsbchart.core.ChartProperties cp,
        boolean allowEdit, boolean canWrite) {
        // Two separate models are needed because a DefaultComboBoxModel holds its own selected
        // item. One shared model would tie the header well-name choice to the block-caption
        // choice. Both models get the same four WellNameDisplay values in the same order, each
        // paired with display text.
        DefaultComboBoxModel[] models = new DefaultComboBoxModel[]{
            new DefaultComboBoxModel(), new DefaultComboBoxModel()};
        for (DefaultComboBoxModel model : models) {
            model.addElement(new ComboboxItem<jsbchart.core.PanelWellHeader.WellNameDisplay>(
                jsbchart.core.PanelWellHeader.WellNameDisplay.NORMAL, "Use primary well name"));
            model.addElement(new ComboboxItem<jsbchart.core.PanelWellHeader.WellNameDisplay>(
                jsbchart.core.PanelWellHeader.WellNameDisplay.ALTERNATIVE, "Use alternate well name"));
            model.addElement(new ComboboxItem<jsbchart.core.PanelWellHeader.WellNameDisplay>(
                jsbchart.core.PanelWellHeader.WellNameDisplay.BOTH, "Use primary, show both"));
            model.addElement(new ComboboxItem<jsbchart.core.PanelWellHeader.WellNameDisplay>(
                jsbchart.core.PanelWellHeader.WellNameDisplay.CONCAT, "Use primary + alternate"));
        }
        // New models are installed on every run of init, so on a Copy rerun the old selections
        // disappear. The setComboBoxItemByValue calls further down then choose from these fresh
        // lists.
        jComboBoxWellName.setModel(models[0]);
        jComboBoxBCWellNames.setModel(models[1]);

        // Keeps Apply hidden while no listener is set. setApplyActionListener shows the button
        // later, and a rerun from Copy keeps whatever visibility the listener state gives.
        jButtonApply.setVisible(applyListener != null);

        // fill in fonts
        java.awt.GraphicsEnvironment env = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontFamilies = env.getAvailableFontFamilyNames();
        // DefaultComboBoxModel selects the first element of a non-empty array. That first font
        // family is therefore the selection until the setSelectedItem call below succeeds.
        jComboBoxFont.setModel(new DefaultComboBoxModel(fontFamilies));
        // On a non-editable JComboBox, setSelectedItem ignores an item that is not in the list. If
        // cp.font is not installed here, the first family stays selected, and applyChanges stores
        // that family in cp. The spinner below receives cp's size divided by 0.3527, for example
        // 3.0 / 0.3527 ≈ 8.506, before SB.round with 1. It is passed as a Float, which
        // applyChanges casts back.
        jComboBoxFont.setSelectedItem(cp.font);
        // convert font size to points for display
        jSpinnerFontSize.setValue((float) util.SB.round(cp.getFontSize() / 0.3527f, 1));

        // The data, dimension and colour controls below take cp's values one to one. applyChanges
        // reads the same controls back through cp's setters.
        jCheckBoxCorrectCuttings.setSelected(cp.correctCuttings);
        jCheckBoxCorrectDepth.setSelected(cp.correctDepths);
        jCheckBoxDrawEmptyPanels.setSelected(cp.drawEmptyPanels);
        jCheckBoxDrawDisconfs.setSelected(cp.drawDisconformities);
        jCheckBoxDrawDisconfDuration.setSelected(cp.drawDisconfDuration);
        jCheckBoxCorrTick.setSelected(cp.isDrawCorrelationTicks());
        // Only MA and KA have radios. Any other format leaves the radios as they were, with none
        // selected on a first open. applyChanges stores KA whenever the Ma radio is not selected.
        switch (cp.ageFormat) {
            case MA:
                jRadioButtonAFMA.setSelected(true);
                break;
            case KA:
                jRadioButtonAFKA.setSelected(true);
                break;
        }
        // The int casts keep these spinners' values as Integer, matching their integer
        // SpinnerNumberModels. applyChanges casts getValue() to Integer, so a Float or Double
        // stored here would throw ClassCastException there.
        jSpinnerCaption.setValue((int) cp.panelCaptionHeight);
        jSpinnerExtCaption.setValue((int) cp.panelExtCaptionHeight);
        jSpinnerSubHeader.setValue((int) cp.panelSubHeaderHeight);
        // Called directly because the spinners' change listeners fire only when a value actually
        // differs. For example, a cp holding the same 0 and 80 the spinners start with would
        // otherwise leave the total field blank.
        setTotalHeaderHeight();
        jSpinnerMargin.setValue((int) cp.margin);
        jSpinnerBlankSpace.setValue((int) cp.blankPanel);
        jCheckBoxBlankRelative.setSelected(cp.blankPanelRelative);
        jSpinnerVfreeze.setValue(cp.getnVfreeze());
        jCheckBoxChartBorder.setSelected(cp.border);
        jCheckBoxMapAlign.setSelected(cp.alignMaps);
        // Colours are stored as the background of these non-editable text fields, which act as
        // swatches. The colour buttons change that background, and applyChanges reads it back.
        jTextFieldForeground.setBackground(cp.foreground);
        jTextFieldBackground.setBackground(cp.background);
        jTextFieldGapHatchColour.setBackground(cp.gapHatchColour);
        jCheckBoxGreyscale.setSelected(cp.greyscale);

        // get scheme
        if (cp.bgSchID > 0) {
            try {
                scheme = sbdb.getIGDScheme(cp.bgSchID);
                if (scheme != null) {
                    jTextFieldbgScheme.setText(scheme.toString());
                    fillHierCombo();
                    // Hierarchy levels start at 1 and combo indexes at 0, so level 3 selects index
                    // 2. This overrides the last-level choice made by fillHierCombo. A stored
                    // level of 0 gives -1, which clears the selection. A level past the list end
                    // makes setSelectedIndex throw IllegalArgumentException.
                    jComboBoxHier.setSelectedIndex(cp.bgHier - 1);
                } else {
                    cp.bgSchID = 0;	// ensure scheme goes off if can't find it in the database
                }
            } catch (java.sql.SQLException sql) {
                // A database error is handled like a missing scheme: cp loses the id, the error is
                // shown, and init continues with the remaining tabs.
                cp.bgSchID = 0;
                rensaza.FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        }
        jCheckBoxbgBlocks.setSelected(cp.bgBlocks);
        // cp keeps density as a fraction and the slider shows 0 to 100. For example, 0.3 shows as
        // 30 and 0.257 is cut by the int cast to 25. applyChanges divides by 100 to convert back.
        jSliderbgDensity.setValue((int) (cp.bgDensity * 100.0f));
        jCheckBoxBgPinchouts.setSelected(cp.bgPinchouts);
        // Must come after the scheme lookup, since it enables the level, density, blocks and
        // pinchout controls only while scheme is non-null.
        enableBG();

        // Data panel
        jCheckBoxCaptions.setSelected(cp.plotBlockCaptions);
        if (cp.blockCapTop) {
            jRadioButtonCapTop.setSelected(true);
        } else {
            jRadioButtonCapBase.setSelected(true);
        }
        // The int cast matches the caption spinner's integer model (10, from 5 to 100).
        // applyChanges casts the value back to Integer.
        jSpinnerCapHeight.setValue((int) cp.blockCapHeight);
        if (cp.blockCapAlignChart) {
            jRadioButtonCapAlignChart.setSelected(true);
        } else {
            jRadioButtonCapAlignBlocks.setSelected(true);
        }
        // The font-size combo's model holds the FontSize constants. applyChanges casts the
        // selection to ChartProperties.FontSize, so this call only changes the selection when cp's
        // value is one of those constants.
        jComboBoxBlockCapFontSize.setSelectedItem(cp.blockcapFontSize);

        ComboboxItem.<jsbchart.core.PanelWellHeader.WellNameDisplay>setComboBoxItemByValue(
                jComboBoxBCWellNames, cp.blockCapWellNameDisplay);
        
        // Hidden by default, and shown again only for a SchemeBlock when allowSchemeSetWell is
        // set. applyChanges checks the same two conditions before touching the block's well.
        jPanelWellObj.setVisible(false);
        if (block != null) {	// we have a block associated with this form
            // Block properties: min and max values for scaling blocks
            ageVerifier = new SbugsInputVerifier((float) (0.1f / cp.ageFormat.getMultiplyer()),
                (float) (1000.0 / cp.ageFormat.getMultiplyer()),
                block.getProp().getSingleScale());
            // The age bounds above shrink as the age format's multiplier grows: a multiplier of 1
            // gives 0.1 to 1000, and 1000 gives 0.0001 to 1. Depth bounds are fixed at 1 to
            // 100000. Both verifiers also receive the block's current single scale.
            depthVerifier = new SbugsInputVerifier(1.0f, 100000.0f, block.getProp().getSingleScale());
            // A WellBlock's stored limits are shown in the block's depth units. convFromM gets
            // both the unit and the well's section type, so block.getWell() must not be null on
            // this path.
            if (block instanceof WellBlock) {
            	jsbchart.block.WellBlock wBlock = (jsbchart.block.WellBlock) block;
                double blockMin = com.stratadata.util.depth.DepthUtils.convFromM(wBlock.getProp().getMin(),
                	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                double blockMax = com.stratadata.util.depth.DepthUtils.convFromM(wBlock.getProp().getMax(),
                	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                // Only AGE replaces the converted values. MD and TVD keep the stored limits
                // converted directly from metres.
                switch (block.getProp().getScaleType()) {
                    case AGE:
                        // For age-scaled blocks the stored ages are turned into metre depths
                        // through the LOC and then into display units. The final flag differs for top and base, so each end is
                        // resolved on its own side.
                        blockMin = com.stratadata.util.depth.DepthUtils.convFromM((float) block.getInterp().getLOC().getDepth(wBlock.getProp().getMin(), null, null, true),
                        	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                        blockMax = com.stratadata.util.depth.DepthUtils.convFromM((float) block.getInterp().getLOC().getDepth(wBlock.getProp().getMax(), null, null, false),
                        	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                        break;
                }
                // The Top and Base fields now hold display-unit depths, even in age mode.
                // updateAges reads them back and converts them to metres for the LOC.
                jTextFieldTopDepth.setText(util.SB.floatString(blockMin, 2));
                jTextFieldBaseDepth.setText(util.SB.floatString(blockMax, 2));
            } else if (block instanceof jsbchart.block.SchemeBlock) {
                // A SchemeBlock's limits are ages, so the same two fields are relabelled and
                // receive the raw values. Up to 999.99 they use Java's float text, for example
                // 65.5 shows as "65.5". Larger values go through SB.floatString with 0.
                jLabelTopDepth.setText("Min age:");
                jLabelBaseDepth.setText("Max age:");
                jTextFieldTopDepth.setText((block.getProp().getMin() > 999.99) ? 
                    util.SB.floatString(block.getProp().getMin(), 0) : "" + block.getProp().getMin());
                jTextFieldBaseDepth.setText((block.getProp().getMax() > 999.99) ? 
                    util.SB.floatString(block.getProp().getMax(), 0) : "" + block.getProp().getMax());
                // The scheme block has no depth scale type or units to choose, so both panels are
                // hidden. Their radios are still set below from the block's properties.
                jPanelBlockScaleType.setVisible(false);
                jPanelBlockUnits.setVisible(false);
            }
            // 'F' selects Feet, and any other unit character selects Metres. units then comes from
            // getDepthUnits, which the later assertions compare with this radio.
            if (block.getProp().getUnits() == 'F') {
                jRadioButtonFeet.setSelected(true);
            } else {
                jRadioButtonMetres.setSelected(true);
            }
            // units and scaleType are set before setScaleCombo and updateAges run below, because
            // both convert the field values with units.
            units = block.getProp().getDepthUnits();
            scaleType = block.getProp().getScaleType();
            // A scale type other than AGE, MD or TVD fails the assertion only when assertions are
            // enabled. Otherwise no scale radio changes here.
            switch (block.getProp().getScaleType()) {
                case AGE:
                    jRadioButtonAGE.setSelected(true);
                    break;
                case MD:
                    jRadioButtonMD.setSelected(true);
                    break;
                case TVD:
                    jRadioButtonTVD.setSelected(true);
                    break;
                default:
                    assert false : "Illegal value";
            }
            // Skipped for scheme blocks so the Min/Max age labels set above are not replaced, and
            // skipped for blocks without a well.
            if (block.getWell() != null && !(block instanceof jsbchart.block.SchemeBlock)) {
                updateDepthLabels();
            }
            ((javax.swing.JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent()).
                setInputVerifier((scaleType ==
                jsbchart.block.BlockProperties.ScaleType.AGE ? ageVerifier : depthVerifier));
            // setAgeVisible and updateAges both read the scale radio chosen above, so they must
            // come after it. updateAges fills the age fields before setScaleCombo can read them.
            setAgeVisible();
            updateAges();

            // false keeps the block's stored single scale instead of computing a default from the
            // limits. The limit fields filled above must already parse as numbers, and in depth
            // mode the block must have a well.
            setScaleCombo(false);
            // Shows the LOC's full age span next to the age fields. Without a well or LOC, the Age
            // radio is disabled, since updateAges and setAgeVisible need the LOC to work.
            if (block.getWell() != null && block.getInterp().getLOC() != null) {
                jLabelLOCMinAge.setText("(min: " + util.SB.round(block.getInterp().getLOC().getMinAge(), 2) + ")");
                jLabelLOCMaxAge.setText("(max: " + util.SB.round(block.getInterp().getLOC().getMaxAge(), 2) + ")");
            } else {
                jRadioButtonAGE.setSelected(false);
                jRadioButtonAGE.setEnabled(false);
            }
            // Records the scheme block's current well source so applyChanges can tell, by
            // reference, whether the user picked another one. A well list takes precedence over a
            // single well.
            if (block instanceof jsbchart.block.SchemeBlock && allowSchemeSetWell) {
                wellObj = block.getWellList() != null ? block.getWellList() : block.getWell();
                jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");
                try {
                    // Lists every interpretation from sbdb and then preselects the one whose id
                    // the block holds. The Version combo is the only way applyChanges changes the
                    // block's interpretation.
                    for (model3.InterpHdr interp : sbdb.getInterps()) {
                        interpModel.addElement(interp);
                    }
                    // setSelectedItem selects this object only if an equal item is in the model.
                    // Otherwise the first interpretation stays selected, and applyChanges compares
                    // that one's id with the block's.
                    jComboBoxVersion.setSelectedItem(sbdb.getInterp(block.getInterpID()));
                } catch (java.sql.SQLException sql) {
                    rensaza.FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
                jPanelWellObj.setVisible(true);
            }
        } else {
            // no block, remove block tab
            jTabbedPane1.remove(jPanelBlockProperties);
        }

        //
        // Header Panel
        //
        jsbchart.core.PanelWellHeader hdr = cp.header != null ? cp.header : new jsbchart.core.PanelWellHeader();
    	// hdr falls back to a default PanelWellHeader, so every header control gets a value even
    	// when the chart has no header. Whether a header exists is decided by cp.header below. The
    	// height shows only its integer part, so 45.8 shows as "45".
    	jTextFieldHdrHeight.setText("" + Float.valueOf(hdr.height).intValue());
        if (hdr.centreName) {
    		jRadioButtonWellNameCentre.setSelected(true);
    	} else {
    		jRadioButtonWellNameLeft.setSelected(true);
    	}
        jCheckBoxWellCode.setSelected(hdr.wellCode);
        jCheckBoxLocation.setSelected(hdr.location);
        if (hdr.decimalLocation) {
        	jRadioButtonLocDec.setSelected(true);
        } else {
        	jRadioButtonLocDMS.setSelected(true);
        }
        // Called directly with a null event so the Decimal/DMS radios are enabled to match the
        // Location box. The handler does not use its event.
        jCheckBoxLocationActionPerformed(null);
        jCheckBoxOperator.setSelected(hdr.operator);
        jCheckBoxSpud.setSelected(hdr.spud);
        jCheckBoxLogo.setSelected(hdr.logo);
        jCheckBoxBorder.setSelected(hdr.border);
        jCheckBoxScale.setSelected(hdr.scale);
        jCheckBoxComments.setSelected(hdr.comments);
        jCheckBoxDepthInterval.setSelected(hdr.depthInterval);
        jCheckBoxTD.setSelected(hdr.td);
        // The style radio is selected first and its handler is then run by hand, because
        // setSelected does not fire action events. The handler switches the header card and sets
        // the header fields' enabled state. Any style other than WELL shows the free-text card.
        if (cp.header != null) {
            if (cp.header.style == jsbchart.core.PanelWellHeader.HeaderStyle.WELL) {
                jRadioButtonHdrWell.setSelected(true);
                jRadioButtonHdrWellActionPerformed(null);
            } else {
                jRadioButtonHdrFree.setSelected(true);
                jRadioButtonHdrFreeActionPerformed(null);
            }
        } else {
            jRadioButtonHdrNone.setSelected(true);
            jRadioButtonHdrNoneActionPerformed(null);
        }
        // The title always comes from hdr, so with no header the free-text area shows the default
        // header's title.
        jTextAreaHdrTitle.setText(hdr.title);
        // Only TOP and BOTTOM have radios. Top is preselected by initComponents, so another
        // orientation leaves the earlier choice in place.
        switch (hdr.orientation) {
        	case TOP:
        		jRadioButtonHdrTop.setSelected(true);
        		break;
        	case BOTTOM:
        		jRadioButtonHdrBottom.setSelected(true);
        		break;
        }
        jTextFieldHdrAuthor.setText(hdr.author);
        jTextFieldHdrEnclosure.setText(hdr.enclosure);
        jCheckBoxHdrTemplName.setSelected(hdr.templName);
        jCheckBoxHdrTemplDescr.setSelected(hdr.templDescr);
        jCheckBoxHdrTemplDate.setSelected(hdr.templDate);
        jCheckBoxClientName.setSelected(hdr.clientName);
        jCheckBoxHdrWellList.setSelected(hdr.wellListName);
        
       	ComboboxItem.<jsbchart.core.PanelWellHeader.WellNameDisplay>setComboBoxItemByValue(
       			jComboBoxWellName, hdr.wellNameDisplay);

        // Repeats the enabled state the style handler has already set, but keyed on cp.header.
        // Both agree because the None radio is selected exactly when cp.header is null.
        enableHeaderFields(cp.header != null);

        // Key
        jsbchart.core.PanelKey key = cp.key != null ? cp.key : new jsbchart.core.PanelKey();
        // Whether a key exists depends only on cp.key being non-null. The fallback PanelKey just
        // supplies values for the controls.
        jCheckBoxKey.setSelected(cp.key != null);
        jCheckBoxKeyText.setSelected(key.text);
        jCheckBoxKeyBnd.setSelected(key.bndKey);
        // The integer part of the height is shown, so 60.5 shows as "60". applyChanges parses it
        // back and raises anything under 20 to 20.
        jTextFieldKeyHeight.setText("" + (int) key.height);
 		jCheckBoxKeyBorder.setSelected(key.border);
		// The four orientation radios share a group in which Bottom starts selected, so an
		// orientation outside these cases leaves the earlier selection.
		switch (key.orientation) {
            case TOP:
                jRadioButtonKeyTop.setSelected(true);
                break;
            case BOTTOM:
                jRadioButtonKeyBottom.setSelected(true);
                break;
            case RIGHT:
                jRadioButtonKeyRight.setSelected(true);
                break;
            case LEFT:
                jRadioButtonKeyLeft.setSelected(true);
                break;
        }
        jCheckBoxKeyLithBase.setSelected(key.lithBase);
        jCheckBoxKeyLithQual.setSelected(key.lithQual);
        jCheckBoxKeySamp.setSelected(key.sampling);
        jCheckBoxKeyAbn.setSelected(key.abnSchemes);
        jCheckBoxKeyCorr.setSelected(key.correlationLines);
        jCheckBoxKeyTxGroup.setSelected(key.txGroups);
        jCheckBoxKeyEnvSchs.setSelected(key.envSchemes);
        jCheckBoxKeyCats.setSelected(key.categories);

        // Greys out the key options when there is no key. Afterwards, the Display key checkbox
        // keeps them in step through jCheckBoxKeyActionPerformed.
        enableKeyFields(cp.key != null);

        // Without edit rights only the Block tab can remain. If there is also no block, the pane
        // ends up with no tabs. Copy is disabled as well, which also keeps init from being rerun
        // with allowEdit true.
        if (!allowEdit) {
            jTabbedPane1.remove(jPanelData);
            jTabbedPane1.remove(jPanelColours);
            jTabbedPane1.remove(jPanelFonts);
            jTabbedPane1.remove(jPanelDimensions);
            jTabbedPane1.remove(jPanelHeader);
            jTabbedPane1.remove(jPanelKey);
            jButtonCopy.setEnabled(false);
        }

        setTitle("Block Layout Properties");
        // With write rights, OK becomes the default button, so Enter confirms. Otherwise OK is
        // disabled and explains why in its tooltip, while Apply is unaffected.
        if (canWrite) {
            getRootPane().setDefaultButton(jButtonOK);
        } else {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText("Template is read-only");
        }
        // Skips an index saved from a dialog with more tabs. For example, 6 (Data, with all seven
        // tabs) is ignored when only six exist because there is no block.
        if (jTabbedPane1.getTabCount() > tab) {
            jTabbedPane1.setSelectedIndex(tab);
        }

        // The combo is filled from the ChartDatum constants on every init run and then set to cp's
        // datum. applyChanges reads it back only when the selection is a ChartDatum.
        enumComboChartDatum.init(jsbchart.core.ChartProperties.ChartDatum.class);
        enumComboChartDatum.setSelectedItem(cp.getChartDatum());
        
    }

    /**
     * Sums the caption and sub-header heights into the read-only total, for example 20 + 80 =
     * "100". The extended caption height is not included. Both values go through toString and
     * parseInt, so the spinners must keep whole-number models.
     */
    private void setTotalHeaderHeight() {
        int capHeight, subHeaderHeight;
        capHeight = Integer.parseInt(jSpinnerCaption.getValue().toString());
        subHeaderHeight = Integer.parseInt(jSpinnerSubHeader.getValue().toString());
        jTextFieldTotalHeaderHeight.setText("" + (capHeight + subHeaderHeight));
    }

   /**
    * Sets the listener for the Apply button; the button is hidden when the listener is null.
    * @param listener
    */
    public void setApplyActionListener(java.awt.event.ActionListener listener) {
        // Storing the listener and showing the button are the only effects. The listener is called
        // from Apply with a null event and only after applyChanges reports a stored change.
        applyListener = listener;
        jButtonApply.setVisible(listener != null);
    }

    /**
     * Every background-shading option except the scheme pick and clear buttons depends on a
     * scheme. init and both scheme handlers call this method after they change scheme.
     */
    private void enableBG() {
        jSliderbgDensity.setEnabled(scheme != null);
        jCheckBoxbgBlocks.setEnabled(scheme != null); // ie blocks bg only make sense if (scheme != null)
        jComboBoxHier.setEnabled(scheme != null);
        jCheckBoxBgPinchouts.setEnabled(scheme != null);
    }

    /**
     * Model behind jComboBoxHier, refilled by fillHierCombo. Its selected index plus one is the
     * hierarchy level that applyChanges stores in cp.
     */
    private final DefaultComboBoxModel hierModel=new DefaultComboBoxModel<>();
    /**
     * Model behind the editable vertical scale combo. setScaleCombo refills it from the age list
     * or the database depth list and may append the block's own scale.
     */
    private final DefaultComboBoxModel scaleModel=new DefaultComboBoxModel<>();
    private JLabel jLabelHdrAuthor;
    private JLabel jLabelHdrEnclosure;
    private JLabel jLabelHdrHeight;
    private JLabel jLabelHdrTitlePos;
    private JLabel jLabelKeyOrientation;
    private JLabel jLabelKeySize;
    private JLabel jLabelMaxAge;
    private JLabel jLabelMinAge;
    private JLabel jLabelScale;
    private JLabel jLabelWellName;
    private JRadioButton jRadioButtonMD;
    private JRadioButton jRadioButtonTVD;
    private JRadioButton jRadioButtonWellNameCentre;
    private JRadioButton jRadioButtonWellNameLeft;
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldHdrAuthor;
    private JTextField jTextFieldHdrEnclosure;
    private JTextField jTextFieldHdrHeight;
    private JTextField jTextFieldKeyHeight;
    private JTextField jTextFieldMaxAge;
    private JTextField jTextFieldMinAge;
    private JTextField jTextFieldTopDepth;


    /**
     * Emptying the model first means a null scheme leaves an empty list, whose index -1
     * applyChanges stores as level 0. For example, a type with three levels gets the names for
     * levels 1 to 3, with index 2 selected.
     */
    private void fillHierCombo() {
        hierModel.removeAllElements();
        if(scheme==null) return;
        final int nHier=IGDIntervalZone.getNHier(scheme.getIGDType(),true);
        //add each hier name to combo box, hier numbers start at 1
        for(int i=1; i<=nHier; i++) hierModel.addElement(IGDIntervalZone.getHierName(scheme.getIGDType(),i));
        // Selecting the last level is the default for a newly picked scheme. init overrides it
        // with cp's stored level right after calling this method.
        jComboBoxHier.setSelectedIndex(nHier-1);  //select last
    }

    /**
     * Age fields, their "Ma" labels, the "m/ma" label and the LOC span labels appear only for a
     * WellBlock whose interpretation has a LOC while Age is chosen. Scheme blocks show ages in the
     * Top/Base fields instead.
     */
    private void setAgeVisible() {
        final boolean b=block!=null && block instanceof WellBlock //only well blocks have age display
                && block.getInterp().getLOC()!=null  //and also if no LOC
                && jRadioButtonAGE.isSelected();
        jTextFieldMinAge.setVisible(b);
        jTextFieldMaxAge.setVisible(b);
        jLabelScale.setVisible(b);
        jLabelMinAge.setVisible(b);
        jLabelMaxAge.setVisible(b);
        jLabelLOCMaxAge.setVisible(b);
        jLabelLOCMinAge.setVisible(b);
    }

    /**
     * Refills the scale list for the selected scale radio, points the combo editor at the matching
     * verifier, and selects a scale. With change true, the scale is a new default computed from
     * the limits. With false, it is the block's stored single scale. A non-numeric limit field
     * throws NumberFormatException.
     */
    private void setScaleCombo(boolean change) { //false if no change to top & base depth text fields
        float scale=0;
        if(jRadioButtonAGE.isSelected()) { //ages
            SchemeBlock.fillScaleCombo(scaleModel); //ages scale list
            // In age mode a well block's ages are in the age fields, other blocks hold ages in the
            // top and base fields; a blank or non-numeric entry makes parseFloat throw NumberFormatException.
            final float minAge=Float.parseFloat(((block instanceof WellBlock) ? jTextFieldMinAge : jTextFieldTopDepth).getText());
            final float maxAge=Float.parseFloat(((block instanceof WellBlock) ? jTextFieldMaxAge : jTextFieldBaseDepth).getText());
            // When change is true, the ideal scale for the age span, as computed by
            // calcIdealScale, replaces the 0 default.
            if(change) scale=SchemeBlock.calcIdealScale(minAge,maxAge);
            ((JTextField)jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(ageVerifier);
        } else {  //depth
            // Depth scales come from the database. On an SQL error, the error is shown and the
            // method still computes and selects a scale.
            try {
                sbdb.getChartScales(scaleModel);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            //depths used for default scale calculation, converted to M
            final float topDepth=(float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()),units,block.getWell().getSectionType());
            final float baseDepth=(float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()),units,block.getWell().getSectionType());
            // getDefaultScale receives the metre depths together with the display unit's
            // character.
            if(change) scale= WellBlock.getDefaultScale(topDepth,baseDepth,units.getChar());
            ((JTextField)jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(depthVerifier);
        }
        //set combo box to scale value, either existing value if no change, or default
        if(!change) scale=block.getProp().getSingleScale();
        // The combo lists a scale only if the model contains it, so an unlisted value is appended
        // as its integer part (2500.0 becomes 2500). The selection itself is set to the float
        // value.
        if(scaleModel.getIndexOf(scale)<0) scaleModel.addElement(Float.valueOf(scale).intValue()); //add new scale to combo list in case not found
        scaleModel.setSelectedItem(scale);
    }



    /**
     * Works only for a block with a well and a LOC while Age is selected. Otherwise the age fields
     * keep their text. It is called from init, from both depth fields' focus loss, and before
     * setScaleCombo when switching to Age.
     */
    private void updateAges() {
        if(!(block==null || block.getWell()==null || block.getInterp().getLOC()==null)
                && jRadioButtonAGE.isSelected()) {
            // These fields must parse as numbers here, or parseDouble throws.
            // The top and base fields are in display units; the LOC works in metres.
            final double topDepth=DepthUtils.convToM(Double.parseDouble(jTextFieldTopDepth.getText()),units,block.getWell().getSectionType());
            final double baseDepth=DepthUtils.convToM(Double.parseDouble(jTextFieldBaseDepth.getText()),units,block.getWell().getSectionType());
            // Both depths are in metres here. The range's x fills the min-age field and y fills
            // the max-age field, which the tooltips describe as the ages at top and base depth.
            final Point2D ageRange=block.getInterp().getLOC().getAgeRange(topDepth,baseDepth);
            jTextFieldMinAge.setText(""+ SB.round(ageRange.getX(),2));
            jTextFieldMaxAge.setText(""+ SB.round(ageRange.getY(),2));
        }
    }


    /**
     * Enables the controls shared by both header styles. The checkboxes inside the well and
     * free-text cards are not toggled, since the None card replaces them on screen.
     */
    private void enableHeaderFields(final boolean b) {
        jLabelHdrHeight.setEnabled(b);
        jTextFieldHdrHeight.setEnabled(b);
        jRadioButtonHdrBottom.setEnabled(b);
        jRadioButtonHdrTop.setEnabled(b);
        jCheckBoxLogo.setEnabled(b);
        jCheckBoxScale.setEnabled(b);
        jCheckBoxBorder.setEnabled(b);
        jCheckBoxHdrTemplName.setEnabled(b);
        jCheckBoxHdrTemplDescr.setEnabled(b);
        jCheckBoxHdrTemplDate.setEnabled(b);
        jTextFieldHdrAuthor.setEnabled(b);
        jTextFieldHdrEnclosure.setEnabled(b);
        jLabelHdrTitlePos.setEnabled(b);
        jRadioButtonWellNameLeft.setEnabled(b);
        jRadioButtonWellNameCentre.setEnabled(b);
        jLabelHdrAuthor.setEnabled(b);
        jLabelHdrEnclosure.setEnabled(b);
        jLabelWellName.setEnabled(b);
        jComboBoxWellName.setEnabled(b);
        jCheckBoxHdrWellList.setEnabled(b);
    }

    /**
     * Covers everything on the Key tab except the Display key checkbox itself, which has to stay
     * enabled so the key can be turned back on.
     */
    private void enableKeyFields(final boolean b) {
        jCheckBoxKeyText.setEnabled(b);
        jCheckBoxKeyBnd.setEnabled(b);
        jRadioButtonKeyTop.setEnabled(b);
        jRadioButtonKeyBottom.setEnabled(b);
        jRadioButtonKeyLeft.setEnabled(b);
        jRadioButtonKeyRight.setEnabled(b);
        jLabelKeyOrientation.setEnabled(b);
        jLabelKeySize.setEnabled(b);
        jTextFieldKeyHeight.setEnabled(b);
        jCheckBoxKeyBorder.setEnabled(b);
        jCheckBoxKeyLithBase.setEnabled(b);
        jCheckBoxKeyLithQual.setEnabled(b);
        jCheckBoxKeySamp.setEnabled(b);
        jCheckBoxKeyAbn.setEnabled(b);
        jCheckBoxKeyCorr.setEnabled(b);
        jCheckBoxKeyCats.setEnabled(b);
        jCheckBoxKeyTxGroup.setEnabled(b);
        jCheckBoxKeyEnvSchs.setEnabled(b);
    }


    /**
     * Age mode keeps the depth labels because the Top/Base fields still hold depths for well
     * blocks. If no scale radio is selected, the assertion fails when assertions are on.
     */
    private void updateDepthLabels() {
        if(jRadioButtonTVD.isSelected()) {
            jLabelTopDepth.setText("Top TVD:");
            jLabelBaseDepth.setText("Base TVD:");
        } else if(jRadioButtonMD.isSelected() || jRadioButtonAGE.isSelected()) {
            jLabelTopDepth.setText("Top Depth:");
            jLabelBaseDepth.setText("Base Depth:");
        } else assert(false);
    }
    /**
     * Built from every FontSize constant. applyChanges casts the block-caption font selection back
     * to ChartProperties.FontSize.
     */
    private final DefaultComboBoxModel fontSizeModel = new DefaultComboBoxModel(ChartProperties.FontSize.values());

    /** Builds all tabs of the dialog and their layouts. */
    private void initComponents() {
        // All controls are created first and configured afterwards, because the layout groups
        // below refer to components from several panels at once.
        AgeFormat_2 = new javax.swing.ButtonGroup();
        buttonGroupCapAlign = new javax.swing.ButtonGroup();
        buttonGroupUnits = new javax.swing.ButtonGroup();
        buttonGroupScaleType = new javax.swing.ButtonGroup();
        buttonGroupHdrPlacement = new javax.swing.ButtonGroup();
        buttonGroupKeyPlacement = new javax.swing.ButtonGroup();
        buttonGroupHeader = new javax.swing.ButtonGroup();
        buttonGroupTitlePos = new javax.swing.ButtonGroup();
        jPanelBlockAltScale = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jComboBoxAltScale = new javax.swing.JComboBox();
        jTextFieldAltMin = new javax.swing.JTextField();
        jTextFieldAltMax = new javax.swing.JTextField();
        jCheckBoxAltAgeLTR = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        buttonGroupCapPos = new javax.swing.ButtonGroup();
        buttonGroupHdrLocation = new javax.swing.ButtonGroup();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelBlockProperties = new javax.swing.JPanel();
        jPanelWellObj = new javax.swing.JPanel();
        jLabelWellObj = new javax.swing.JLabel();
        jTextFieldWellObj = new javax.swing.JTextField();
        jButtonWellObj = new javax.swing.JButton();
        jLabel23 = new javax.swing.JLabel();
        jComboBoxVersion = new javax.swing.JComboBox();
        jButtonWellObjClear = new javax.swing.JButton();
        jLabel22 = new javax.swing.JLabel();
        jLabelTopDepth = new javax.swing.JLabel();
        jLabelBaseDepth = new javax.swing.JLabel();
        jComboBoxVerticalScale = new javax.swing.JComboBox();
        jTextFieldTopDepth = new javax.swing.JTextField();
        jTextFieldBaseDepth = new javax.swing.JTextField();
        jPanelBlockUnits = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jTextFieldMaxAge = new javax.swing.JTextField();
        jTextFieldMinAge = new javax.swing.JTextField();
        jLabelMinAge = new javax.swing.JLabel();
        jLabelLOCMinAge = new javax.swing.JLabel();
        jLabelMaxAge = new javax.swing.JLabel();
        jLabelLOCMaxAge = new javax.swing.JLabel();
        jPanelBlockScaleType = new javax.swing.JPanel();
        jRadioButtonMD = new javax.swing.JRadioButton();
        jRadioButtonTVD = new javax.swing.JRadioButton();
        jRadioButtonAGE = new javax.swing.JRadioButton();
        jLabelScale = new javax.swing.JLabel();
        // A filler 3 pixels high that can stretch wide. It sits between the limit fields and the
        // scale-type and unit panels on the Block tab.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 3), new java.awt.Dimension(0, 3), new java.awt.Dimension(32767, 3));
        jPanelFonts = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jComboBoxFont = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        jSpinnerFontSize = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        jButtonDefaultFont = new javax.swing.JButton();
        jPanelColours = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        jTextFieldForeground = new javax.swing.JTextField();
        jButtonForeground = new javax.swing.JButton();
        jTextFieldBackground = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        jButtonBackground = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        jTextFieldbgScheme = new javax.swing.JTextField();
        jButtonSelectScheme = new javax.swing.JButton();
        jButtonClearScheme = new javax.swing.JButton();
        jLabel17 = new javax.swing.JLabel();
        jComboBoxHier = new javax.swing.JComboBox();
        jCheckBoxbgBlocks = new javax.swing.JCheckBox();
        jSliderbgDensity = new javax.swing.JSlider();
        jLabel18 = new javax.swing.JLabel();
        jCheckBoxBgPinchouts = new javax.swing.JCheckBox();
        jLabel9 = new javax.swing.JLabel();
        jTextFieldGapHatchColour = new javax.swing.JTextField();
        jButtonGapHatchColour = new javax.swing.JButton();
        jCheckBoxGreyscale = new javax.swing.JCheckBox();
        jPanelDimensions = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonCapTop = new javax.swing.JRadioButton();
        jRadioButtonCapBase = new javax.swing.JRadioButton();
        jSpinnerCapHeight = new javax.swing.JSpinner();
        jLabel20 = new javax.swing.JLabel();
        jCheckBoxCaptions = new javax.swing.JCheckBox();
        jRadioButtonCapAlignChart = new javax.swing.JRadioButton();
        jRadioButtonCapAlignBlocks = new javax.swing.JRadioButton();
        jLabel21 = new javax.swing.JLabel();
        jComboBoxBlockCapFontSize = new javax.swing.JComboBox();
        jComboBoxBCWellNames = new javax.swing.JComboBox<>();
        jLabelWellName1 = new javax.swing.JLabel();
        jSpinnerVfreeze = new javax.swing.JSpinner();
        jLabel7 = new javax.swing.JLabel();
        jCheckBoxChartBorder = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        jSpinnerBlankSpace = new javax.swing.JSpinner();
        jCheckBoxBlankRelative = new javax.swing.JCheckBox();
        jCheckBoxMapAlign = new javax.swing.JCheckBox();
        jPanel4 = new javax.swing.JPanel();
        jLabel19 = new javax.swing.JLabel();
        jSpinnerCaption = new javax.swing.JSpinner();
        jSpinnerExtCaption = new javax.swing.JSpinner();
        jLabel10 = new javax.swing.JLabel();
        jLabel25 = new javax.swing.JLabel();
        jSpinnerSubHeader = new javax.swing.JSpinner();
        jTextFieldTotalHeaderHeight = new javax.swing.JTextField();
        jLabel26 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jSpinnerMargin = new javax.swing.JSpinner();
        jPanelHeader = new javax.swing.JPanel();
        jCheckBoxBorder = new javax.swing.JCheckBox();
        jCheckBoxLogo = new javax.swing.JCheckBox();
        jTextFieldHdrHeight = new javax.swing.JTextField();
        jLabelHdrHeight = new javax.swing.JLabel();
        jCheckBoxScale = new javax.swing.JCheckBox();
        jRadioButtonHdrBottom = new javax.swing.JRadioButton();
        jRadioButtonHdrTop = new javax.swing.JRadioButton();
        jRadioButtonHdrWell = new javax.swing.JRadioButton();
        jRadioButtonHdrFree = new javax.swing.JRadioButton();
        jRadioButtonHdrNone = new javax.swing.JRadioButton();
        jPanelHdrCards = new javax.swing.JPanel();
        jPanelHdrWell = new javax.swing.JPanel();
        jCheckBoxSpud = new javax.swing.JCheckBox();
        jCheckBoxWellCode = new javax.swing.JCheckBox();
        jCheckBoxLocation = new javax.swing.JCheckBox();
        jCheckBoxOperator = new javax.swing.JCheckBox();
        jRadioButtonLocDec = new javax.swing.JRadioButton();
        jRadioButtonLocDMS = new javax.swing.JRadioButton();
        jCheckBoxComments = new javax.swing.JCheckBox();
        jCheckBoxDepthInterval = new javax.swing.JCheckBox();
        jCheckBoxClientName = new javax.swing.JCheckBox();
        jCheckBoxTD = new javax.swing.JCheckBox();
        jPanelHdrFree = new javax.swing.JPanel();
        jLabel24 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // The header title area and the author and enclosure fields come from TextFieldUtils with
        // 400 and 40 passed in. applyChanges trims all three before storing them in the header.
        jTextAreaHdrTitle = rensaza.uiutil.TextFieldUtils.buildLimitedLengthTextArea(400);
        jPanelHdrNone = new javax.swing.JPanel();
        jRadioButtonWellNameCentre = new javax.swing.JRadioButton();
        jRadioButtonWellNameLeft = new javax.swing.JRadioButton();
        jLabelHdrTitlePos = new javax.swing.JLabel();
        jLabelHdrAuthor = new javax.swing.JLabel();
        jTextFieldHdrAuthor = rensaza.uiutil.TextFieldUtils.buildLimitedLengthTextField(40);
        jCheckBoxHdrTemplName = new javax.swing.JCheckBox();
        jCheckBoxHdrTemplDescr = new javax.swing.JCheckBox();
        jCheckBoxHdrTemplDate = new javax.swing.JCheckBox();
        jLabelHdrEnclosure = new javax.swing.JLabel();
        jTextFieldHdrEnclosure = rensaza.uiutil.TextFieldUtils.buildLimitedLengthTextField(40);
        jComboBoxWellName = new javax.swing.JComboBox<>();
        jLabelWellName = new javax.swing.JLabel();
        jCheckBoxHdrWellList = new javax.swing.JCheckBox();
        jPanelKey = new javax.swing.JPanel();
        jRadioButtonKeyTop = new javax.swing.JRadioButton();
        jRadioButtonKeyBottom = new javax.swing.JRadioButton();
        jRadioButtonKeyLeft = new javax.swing.JRadioButton();
        jRadioButtonKeyRight = new javax.swing.JRadioButton();
        jCheckBoxKey = new javax.swing.JCheckBox();
        jLabelKeyOrientation = new javax.swing.JLabel();
        jLabelKeySize = new javax.swing.JLabel();
        jTextFieldKeyHeight = new javax.swing.JTextField();
        jPanelKeyOptions = new javax.swing.JPanel();
        jCheckBoxKeyText = new javax.swing.JCheckBox();
        jCheckBoxKeyBnd = new javax.swing.JCheckBox();
        jCheckBoxKeyLithBase = new javax.swing.JCheckBox();
        jCheckBoxKeyLithQual = new javax.swing.JCheckBox();
        jCheckBoxKeySamp = new javax.swing.JCheckBox();
        jCheckBoxKeyAbn = new javax.swing.JCheckBox();
        jCheckBoxKeyCorr = new javax.swing.JCheckBox();
        jCheckBoxKeyTxGroup = new javax.swing.JCheckBox();
        jCheckBoxKeyEnvSchs = new javax.swing.JCheckBox();
        jCheckBoxKeyCats = new javax.swing.JCheckBox();
        jCheckBoxKeyBorder = new javax.swing.JCheckBox();
        jPanelData = new javax.swing.JPanel();
        jCheckBoxCorrectDepth = new javax.swing.JCheckBox();
        jCheckBoxCorrectCuttings = new javax.swing.JCheckBox();
        jLabel11 = new javax.swing.JLabel();
        jRadioButtonAFMA = new javax.swing.JRadioButton();
        jRadioButtonAFKA = new javax.swing.JRadioButton();
        jCheckBoxDrawEmptyPanels = new javax.swing.JCheckBox();
        jCheckBoxDrawDisconfs = new javax.swing.JCheckBox();
        jCheckBoxDrawDisconfDuration = new javax.swing.JCheckBox();
        jCheckBoxCorrTick = new javax.swing.JCheckBox();
        enumComboChartDatum = new rensaza.uiutil.EnumCombo();
        jLabel27 = new javax.swing.JLabel();
        jButtonApply = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonCopy = new javax.swing.JButton();

        jLabel2.setText("Min:");

        jLabel3.setText("Max:");

        jLabel4.setText("Scale:");

        jComboBoxAltScale.setEditable(true);

        jCheckBoxAltAgeLTR.setText("Left to Right");

        javax.swing.GroupLayout jPanelBlockAltScaleLayout = new javax.swing.GroupLayout(jPanelBlockAltScale);
        jPanelBlockAltScale.setLayout(jPanelBlockAltScaleLayout);
        jPanelBlockAltScaleLayout.setHorizontalGroup(
            jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockAltScaleLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelBlockAltScaleLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxAltScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelBlockAltScaleLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldAltMax)
                            .addComponent(jTextFieldAltMin))
                        .addContainerGap())
                    .addComponent(jCheckBoxAltAgeLTR, javax.swing.GroupLayout.PREFERRED_SIZE, 177, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
        jPanelBlockAltScaleLayout.setVerticalGroup(
            jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockAltScaleLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldAltMin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldAltMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelBlockAltScaleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jComboBoxAltScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxAltAgeLTR)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel6.setText("jLabel6");

        // Closing the window disposes the dialog without applying anything, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jLabelWellObj.setText("Well/Project:");

        jTextFieldWellObj.setEditable(false);
        // Read-only with a pale yellow background, as are the age and scheme fields. Its text
        // changes only through the "..." and Clear buttons, which also set wellObj.
        jTextFieldWellObj.setBackground(new java.awt.Color(255, 255, 204));
        jButtonWellObj.setText("...");
        jButtonWellObj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWellObjActionPerformed(evt);
            }
        });

        jLabel23.setText("Version:");

        // Shares interpModel, which init fills only for scheme blocks when allowSchemeSetWell is
        // set.
        jComboBoxVersion.setMaximumRowCount(30);
        jComboBoxVersion.setModel(interpModel);
        jComboBoxVersion.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jButtonWellObjClear.setText("Clear");
        jButtonWellObjClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWellObjClearActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelWellObjLayout = new javax.swing.GroupLayout(jPanelWellObj);
        jPanelWellObj.setLayout(jPanelWellObjLayout);
        jPanelWellObjLayout.setHorizontalGroup(
            jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelWellObjLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel23)
                    .addComponent(jLabelWellObj))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jTextFieldWellObj)
                    .addComponent(jComboBoxVersion, 0, 172, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonWellObj, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonWellObjClear)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelWellObjLayout.setVerticalGroup(
            jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelWellObjLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWellObj)
                    .addComponent(jTextFieldWellObj, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonWellObj)
                    .addComponent(jButtonWellObjClear))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelWellObjLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel23)
                    .addComponent(jComboBoxVersion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel22.setText("Scale:");

        jLabelTopDepth.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelTopDepth.setText("Top depth:");

        jLabelBaseDepth.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelBaseDepth.setText("Base depth:");

        // Editable so the user can type a scale that is not listed. applyChanges parses whatever
        // number or text is selected, and the editor field gets the age or depth verifier.
        jComboBoxVerticalScale.setEditable(true);
        jComboBoxVerticalScale.setModel(scaleModel);
        jComboBoxVerticalScale.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        // Losing focus on either depth field recomputes the ages, so in age mode the read-only age
        // fields follow the depths as they are typed.
        jTextFieldTopDepth.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldTopDepthFocusLost(evt);
            }
        });
        jTextFieldTopDepth.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldTopDepthKeyTyped(evt);
            }
        });

        jTextFieldBaseDepth.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldBaseDepthFocusLost(evt);
            }
        });
        jTextFieldBaseDepth.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldBaseDepthKeyTyped(evt);
            }
        });

        jPanelBlockUnits.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Depth Units", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        // Both unit radios share one group and call setUnits, which converts the field values only
        // when the selected unit differs from units. Metres starts selected until init reads the
        // block.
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

        javax.swing.GroupLayout jPanelBlockUnitsLayout = new javax.swing.GroupLayout(jPanelBlockUnits);
        jPanelBlockUnits.setLayout(jPanelBlockUnitsLayout);
        jPanelBlockUnitsLayout.setHorizontalGroup(
            jPanelBlockUnitsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockUnitsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonMetres)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonFeet)
                .addContainerGap(22, Short.MAX_VALUE))
        );
        jPanelBlockUnitsLayout.setVerticalGroup(
            jPanelBlockUnitsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockUnitsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jRadioButtonMetres)
                .addComponent(jRadioButtonFeet))
        );

        // The age fields are read-only because updateAges derives them from the depth fields.
        // applyChanges and checkBlockAgeValues read them as the limits of a well block in age
        // mode.
        jTextFieldMaxAge.setEditable(false);
        jTextFieldMaxAge.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldMaxAge.setToolTipText("Age at base depth");

        jTextFieldMinAge.setEditable(false);
        jTextFieldMinAge.setBackground(new java.awt.Color(255, 255, 204));
        jTextFieldMinAge.setToolTipText("Age at top depth");

        // This fixed "Ma" label stays the same whether ages are displayed in Ma or Ka on the Data
        // tab.
        jLabelMinAge.setText("Ma");

        jLabelLOCMinAge.setForeground(new java.awt.Color(153, 153, 153));
        jLabelLOCMinAge.setText("(min: )");

        jLabelMaxAge.setText("Ma");

        jLabelLOCMaxAge.setForeground(new java.awt.Color(153, 153, 153));
        jLabelLOCMaxAge.setText("(max: )");

        jPanelBlockScaleType.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Scale Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        // The three scale radios share a group, so at most one is selected. Each calls
        // scaleTypeChange with its own type, which does nothing when that type is already current.
        buttonGroupScaleType.add(jRadioButtonMD);
        jRadioButtonMD.setText("Measured Depth");
        jRadioButtonMD.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMDActionPerformed(evt);
            }
        });

        buttonGroupScaleType.add(jRadioButtonTVD);
        jRadioButtonTVD.setText("True Vertical Depth");
        jRadioButtonTVD.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTVDActionPerformed(evt);
            }
        });

        buttonGroupScaleType.add(jRadioButtonAGE);
        jRadioButtonAGE.setText("Age");
        jRadioButtonAGE.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAGEActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelBlockScaleTypeLayout = new javax.swing.GroupLayout(jPanelBlockScaleType);
        jPanelBlockScaleType.setLayout(jPanelBlockScaleTypeLayout);
        jPanelBlockScaleTypeLayout.setHorizontalGroup(
            jPanelBlockScaleTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockScaleTypeLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlockScaleTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonMD)
                    .addComponent(jRadioButtonTVD)
                    .addComponent(jRadioButtonAGE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelBlockScaleTypeLayout.setVerticalGroup(
            jPanelBlockScaleTypeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockScaleTypeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonMD)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonTVD)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonAGE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Shown only in age mode, through setAgeVisible, beside the vertical scale combo.
        jLabelScale.setText("m/ma");

        javax.swing.GroupLayout jPanelBlockPropertiesLayout = new javax.swing.GroupLayout(jPanelBlockProperties);
        jPanelBlockProperties.setLayout(jPanelBlockPropertiesLayout);
        jPanelBlockPropertiesLayout.setHorizontalGroup(
            jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, 354, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTopDepth, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelBaseDepth, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel22, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jTextFieldTopDepth, javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldBaseDepth, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jComboBoxVerticalScale, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                                .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldMinAge, javax.swing.GroupLayout.PREFERRED_SIZE, 82, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jTextFieldMaxAge, javax.swing.GroupLayout.PREFERRED_SIZE, 82, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                                        .addComponent(jLabelMaxAge)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabelLOCMaxAge))
                                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                                        .addComponent(jLabelMinAge)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabelLOCMinAge))))
                            .addComponent(jLabelScale)))
                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                        .addComponent(jPanelBlockScaleType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addComponent(jPanelBlockUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanelWellObj, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(86, Short.MAX_VALUE))
        );
        jPanelBlockPropertiesLayout.setVerticalGroup(
            jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                .addGap(23, 23, 23)
                .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelTopDepth)
                            .addComponent(jTextFieldTopDepth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelBaseDepth)
                            .addComponent(jTextFieldBaseDepth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel22)
                            .addComponent(jComboBoxVerticalScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelScale)))
                    .addGroup(jPanelBlockPropertiesLayout.createSequentialGroup()
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldMinAge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelMinAge)
                            .addComponent(jLabelLOCMinAge))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelMaxAge)
                            .addComponent(jTextFieldMaxAge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelLOCMaxAge))
                        .addGap(25, 25, 25)))
                .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelBlockPropertiesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelBlockUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanelBlockScaleType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanelWellObj, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(56, Short.MAX_VALUE))
        );

        // Block is added first, so it is tab 0 whenever a block exists. init removes it when there
        // is none, shifting every later tab down by one.
        jTabbedPane1.addTab("Block", jPanelBlockProperties);

        jLabel8.setText("pt");

        // Placeholder entries that init replaces with the installed font families before the
        // dialog is shown.
        jComboBoxFont.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxFont.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel1.setText("Font face name:");

        // The Float initial value, bounds and step keep the spinner's values Float, which
        // applyChanges casts to. Restore default sets the same 8.5.
        jSpinnerFontSize.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(8.5f), Float.valueOf(2.0f), Float.valueOf(42.0f), Float.valueOf(0.5f)));

        jLabel5.setText("Base font size:");

        // Resets only the size spinner. The font family is left unchanged.
        jButtonDefaultFont.setText("Restore default");
        jButtonDefaultFont.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDefaultFontActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelFontsLayout = new javax.swing.GroupLayout(jPanelFonts);
        jPanelFonts.setLayout(jPanelFontsLayout);
        jPanelFontsLayout.setHorizontalGroup(
            jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFontsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel5)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanelFontsLayout.createSequentialGroup()
                        .addComponent(jSpinnerFontSize)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel8)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonDefaultFont))
                    .addComponent(jComboBoxFont, javax.swing.GroupLayout.PREFERRED_SIZE, 218, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(151, Short.MAX_VALUE))
        );
        jPanelFontsLayout.setVerticalGroup(
            jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFontsLayout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxFont, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerFontSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(jLabel5)
                    .addComponent(jButtonDefaultFont))
                .addContainerGap(302, Short.MAX_VALUE))
        );

        // Fonts is the second tab, followed by Colours, Dimensions, Header, Key and Data. The
        // static tab index counts in this order.
        jTabbedPane1.addTab("Fonts", jPanelFonts);

        jLabel13.setText("Foreground:");

        // Not editable, because only its background matters, as a colour swatch.
        jTextFieldForeground.setEditable(false);

        jButtonForeground.setText("...");
        jButtonForeground.putClientProperty("JComponent.sizeVariant", "small");
        jButtonForeground.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonForegroundActionPerformed(evt);
            }
        });

        jTextFieldBackground.setEditable(false);

        jLabel14.setText("Background:");

        jButtonBackground.setText("...");
        jButtonBackground.putClientProperty("JComponent.sizeVariant", "small");
        jButtonBackground.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBackgroundActionPerformed(evt);
            }
        });

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Background Shading", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        jLabel16.setText("From scheme:");

        // The scheme name field is filled and cleared by the select and clear handlers.
        // applyChanges uses the scheme field, not this text.
        jTextFieldbgScheme.setBackground(new java.awt.Color(255, 255, 204));

        jButtonSelectScheme.setText("...");
        jButtonSelectScheme.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSelectScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectSchemeActionPerformed(evt);
            }
        });

        jButtonClearScheme.setText("Clear");
        jButtonClearScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearSchemeActionPerformed(evt);
            }
        });

        jLabel17.setText("From level:");

        // Bound to hierModel, so fillHierCombo updates the list without replacing the model.
        jComboBoxHier.setModel(hierModel);
        jComboBoxHier.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jCheckBoxbgBlocks.setText("Plot within blocks");

        // Uses JSlider's default 0 to 100 range with 30 as the initial value. init overwrites it
        // with cp's density times 100.
        jSliderbgDensity.setValue(30);

        jLabel18.setText("Density:");

        jCheckBoxBgPinchouts.setText("Pinchouts");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel17, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel16, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel18, javax.swing.GroupLayout.Alignment.TRAILING))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jCheckBoxbgBlocks)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxBgPinchouts)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jComboBoxHier, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSliderbgDensity, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldbgScheme))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSelectScheme, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClearScheme)))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16)
                    .addComponent(jTextFieldbgScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectScheme)
                    .addComponent(jButtonClearScheme))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel17)
                    .addComponent(jComboBoxHier, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSliderbgDensity, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel18))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxbgBlocks)
                    .addComponent(jCheckBoxBgPinchouts))
                .addContainerGap())
        );

        jLabel9.setText("Interval sample gap:");

        jButtonGapHatchColour.setText("...");
        jButtonGapHatchColour.putClientProperty("JComponent.sizeVariant", "small");
        jButtonGapHatchColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonGapHatchColourActionPerformed(evt);
            }
        });

        // Stored through cp.setGreyscale. The tooltip states that all colours become grey.
        jCheckBoxGreyscale.setText("Greyscale");
        jCheckBoxGreyscale.setToolTipText("All colours will be converted to shades of grey.");

        javax.swing.GroupLayout jPanelColoursLayout = new javax.swing.GroupLayout(jPanelColours);
        jPanelColours.setLayout(jPanelColoursLayout);
        jPanelColoursLayout.setHorizontalGroup(
            jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelColoursLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelColoursLayout.createSequentialGroup()
                        .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel14)
                            .addComponent(jLabel13))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldForeground, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldBackground, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelColoursLayout.createSequentialGroup()
                                .addComponent(jButtonBackground, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(310, 310, 310))
                            .addGroup(jPanelColoursLayout.createSequentialGroup()
                                .addComponent(jButtonForeground, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxGreyscale)
                                .addContainerGap())))
                    .addGroup(jPanelColoursLayout.createSequentialGroup()
                        .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(jPanelColoursLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldGapHatchColour, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonGapHatchColour, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanelColoursLayout.setVerticalGroup(
            jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelColoursLayout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(jTextFieldForeground, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonForeground)
                    .addComponent(jCheckBoxGreyscale))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jTextFieldBackground, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonBackground))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelColoursLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(jTextFieldGapHatchColour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonGapHatchColour))
                .addContainerGap(133, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Colours", jPanelColours);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Block Captions", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        // Top and Bottom share a group, so exactly one remains selected after init sets one from
        // cp.blockCapTop.
        buttonGroupCapPos.add(jRadioButtonCapTop);
        jRadioButtonCapTop.setText("Top");

        buttonGroupCapPos.add(jRadioButtonCapBase);
        jRadioButtonCapBase.setText("Bottom");

        // Integer model (10, 5 to 100, step 1). applyChanges casts its value to Integer.
        jSpinnerCapHeight.setModel(new javax.swing.SpinnerNumberModel(10, 5, 100, 1));

        jLabel20.setText("Height:");

        jCheckBoxCaptions.setText("Plot captions");

        buttonGroupCapAlign.add(jRadioButtonCapAlignChart);
        jRadioButtonCapAlignChart.setText("Align with chart");

        buttonGroupCapAlign.add(jRadioButtonCapAlignBlocks);
        jRadioButtonCapAlignBlocks.setText("Align with blocks");

        jLabel21.setText("Font size:");

        // fontSizeModel is built before initComponents runs, so the caption font combo lists every
        // FontSize constant from the start.
        jComboBoxBlockCapFontSize.setModel(fontSizeModel);
        jComboBoxBlockCapFontSize.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabelWellName1.setText("Well Names:");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxBCWellNames, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelWellName1)
                            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(jRadioButtonCapTop)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jRadioButtonCapBase))
                                    .addComponent(jCheckBoxCaptions)
                                    .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(jLabel20)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerCapHeight, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jRadioButtonCapAlignChart)
                                    .addComponent(jRadioButtonCapAlignBlocks))))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel21)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxBlockCapFontSize, 0, 133, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxCaptions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCapTop)
                    .addComponent(jRadioButtonCapBase))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerCapHeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel20))
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonCapAlignChart)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonCapAlignBlocks)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel21)
                    .addComponent(jComboBoxBlockCapFontSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabelWellName1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxBCWellNames, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Integer model (1, 1 to 8). applyChanges casts its value to Integer for cp.setNvFreeze.
        jSpinnerVfreeze.setModel(new javax.swing.SpinnerNumberModel(1, 1, 8, 1));
        jSpinnerVfreeze.setToolTipText("Used with the freeze panels option  in Samples & Interpretations");

        jLabel7.setText("No. panels to freeze:");

        jCheckBoxChartBorder.setText("Chart border");

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Block Spacing"));
        jLabel15.setText("Between blocks:");

        // Integer model (100, 10 to 1000, step 10). applyChanges sends it to cp.setBlankPanel
        // together with the relative-spacing checkbox.
        jSpinnerBlankSpace.setModel(new javax.swing.SpinnerNumberModel(100, 10, 1000, 10));
        jSpinnerBlankSpace.setToolTipText("The gap between adjacent vertical blocks");

        jCheckBoxBlankRelative.setText("Relative spacing");
        jCheckBoxBlankRelative.setToolTipText("Vary the space between blocks using the well header coordinates.");

        jCheckBoxMapAlign.setText("Align map blocks");
        jCheckBoxMapAlign.setToolTipText("Attempt to position map blocks relative to their age bracket");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel15)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerBlankSpace))
                    .addComponent(jCheckBoxBlankRelative)
                    .addComponent(jCheckBoxMapAlign))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerBlankSpace, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxBlankRelative)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMapAlign)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Panel Headers"));
        jLabel19.setText("Panel caption height:");

        // The caption and sub-header spinners both refresh the total. The extended caption spinner
        // has no listener because the total leaves it out.
        jSpinnerCaption.setModel(new javax.swing.SpinnerNumberModel(0, 0, 200, 1));
        jSpinnerCaption.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerCaptionStateChanged(evt);
            }
        });

        // Integer model (80, 0 to 500, step 5), read by applyChanges as the extended caption
        // height.
        jSpinnerExtCaption.setModel(new javax.swing.SpinnerNumberModel(80, 0, 500, 5));

        jLabel10.setText("Extended caption height:");

        jLabel25.setText("Sub-header height:");

        jSpinnerSubHeader.setModel(new javax.swing.SpinnerNumberModel(80, 0, 500, 5));
        jSpinnerSubHeader.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerSubHeaderStateChanged(evt);
            }
        });

        // Display only. setTotalHeaderHeight is its only writer, and applyChanges never reads it.
        jTextFieldTotalHeaderHeight.setEditable(false);
        jTextFieldTotalHeaderHeight.setHorizontalAlignment(javax.swing.JTextField.TRAILING);

        jLabel26.setText("Total panel header height:");

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel26)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldTotalHeaderHeight, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel19, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jSpinnerExtCaption)
                            .addComponent(jSpinnerCaption)))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel25)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerSubHeader)))
                .addGap(0, 11, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel19)
                    .addComponent(jSpinnerCaption, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerExtCaption, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel25)
                    .addComponent(jSpinnerSubHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel26)
                    .addComponent(jTextFieldTotalHeaderHeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 9, Short.MAX_VALUE))
        );

        jLabel12.setText("Chart margin:");
        jLabel12.setToolTipText("The margin/border around the whole chart");

        // Integer model (3, 0 to 20). applyChanges casts the value to Integer before converting it
        // to float for cp.setMargin.
        jSpinnerMargin.setModel(new javax.swing.SpinnerNumberModel(3, 0, 20, 1));

        javax.swing.GroupLayout jPanelDimensionsLayout = new javax.swing.GroupLayout(jPanelDimensions);
        jPanelDimensions.setLayout(jPanelDimensionsLayout);
        jPanelDimensionsLayout.setHorizontalGroup(
            jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                        .addComponent(jLabel12)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerMargin, javax.swing.GroupLayout.PREFERRED_SIZE, 56, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBoxChartBorder))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerVfreeze, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(55, 55, 55))
        );
        jPanelDimensionsLayout.setVerticalGroup(
            jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                .addGap(33, 33, 33)
                .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel7)
                            .addComponent(jSpinnerVfreeze, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelDimensionsLayout.createSequentialGroup()
                        .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelDimensionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel12)
                            .addComponent(jSpinnerMargin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxChartBorder)
                        .addGap(113, 113, 113))))
        );

        jTabbedPane1.addTab("Dimensions", jPanelDimensions);

        jCheckBoxBorder.setText("Border");

        jCheckBoxLogo.setText("Logo");
        jCheckBoxLogo.setToolTipText("Display \"logo.jpg\" from StrataBugs folder");

        // Typed characters are checked through SB.intFieldVal with 3 and false, and a true result
        // beeps. applyChanges still parses the final text as a float.
        jTextFieldHdrHeight.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldHdrHeightKeyTyped(evt);
            }
        });

        jLabelHdrHeight.setText("Height:");

        jCheckBoxScale.setText("Scale");

        // Top is preselected, so a new header is placed at the top unless cp says otherwise.
        buttonGroupHdrPlacement.add(jRadioButtonHdrBottom);
        jRadioButtonHdrBottom.setText("Bottom");

        buttonGroupHdrPlacement.add(jRadioButtonHdrTop);
        jRadioButtonHdrTop.setSelected(true);
        jRadioButtonHdrTop.setText("Top");

        // The three style radios share one group. Each handler shows its card and sets the header
        // fields' enabled state from whether None is selected.
        buttonGroupHeader.add(jRadioButtonHdrWell);
        jRadioButtonHdrWell.setText("Well Header");
        jRadioButtonHdrWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonHdrWellActionPerformed(evt);
            }
        });

        buttonGroupHeader.add(jRadioButtonHdrFree);
        jRadioButtonHdrFree.setText("Free text");
        jRadioButtonHdrFree.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonHdrFreeActionPerformed(evt);
            }
        });

        buttonGroupHeader.add(jRadioButtonHdrNone);
        jRadioButtonHdrNone.setText("No header");
        jRadioButtonHdrNone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonHdrNoneActionPerformed(evt);
            }
        });

        // The card names registered below ("cardWell", "cardFree", "cardNone") must match the
        // strings that the three style handlers pass to CardLayout.show.
        jPanelHdrCards.setLayout(new java.awt.CardLayout());

        jPanelHdrWell.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Well Header", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        jCheckBoxSpud.setText("Spud/Completion");

        jCheckBoxWellCode.setText("Well code");

        // Toggling Location enables or disables the Decimal and DMS radios. init calls the same
        // handler after loading the header.
        jCheckBoxLocation.setText("Location:");
        jCheckBoxLocation.setToolTipText("Latitude and Longitude");
        jCheckBoxLocation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLocationActionPerformed(evt);
            }
        });

        jCheckBoxOperator.setText("Operator");

        buttonGroupHdrLocation.add(jRadioButtonLocDec);
        jRadioButtonLocDec.setText("Decimal");

        buttonGroupHdrLocation.add(jRadioButtonLocDMS);
        jRadioButtonLocDMS.setText("DMS");

        jCheckBoxComments.setText("Comments");
        jCheckBoxComments.setToolTipText("These comments are in the well header details from editing the well in Wells & Outcrops");

        jCheckBoxDepthInterval.setText("Depth interval");

        jCheckBoxClientName.setText("Client Name");

        jCheckBoxTD.setText("Total Depth (TD)");

        javax.swing.GroupLayout jPanelHdrWellLayout = new javax.swing.GroupLayout(jPanelHdrWell);
        jPanelHdrWell.setLayout(jPanelHdrWellLayout);
        jPanelHdrWellLayout.setHorizontalGroup(
            jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHdrWellLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelHdrWellLayout.createSequentialGroup()
                        .addComponent(jCheckBoxLocation)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonLocDec)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonLocDMS, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                        .addGap(33, 33, 33))
                    .addGroup(jPanelHdrWellLayout.createSequentialGroup()
                        .addComponent(jCheckBoxWellCode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxOperator, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(41, 41, 41))
                    .addGroup(jPanelHdrWellLayout.createSequentialGroup()
                        .addComponent(jCheckBoxSpud)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxDepthInterval)
                            .addComponent(jCheckBoxComments))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelHdrWellLayout.createSequentialGroup()
                        .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxClientName)
                            .addComponent(jCheckBoxTD, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanelHdrWellLayout.setVerticalGroup(
            jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHdrWellLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxWellCode)
                    .addComponent(jCheckBoxOperator))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxLocation)
                    .addComponent(jRadioButtonLocDec)
                    .addComponent(jRadioButtonLocDMS))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSpud)
                    .addComponent(jCheckBoxComments))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelHdrWellLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxClientName)
                    .addComponent(jCheckBoxDepthInterval))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                .addComponent(jCheckBoxTD))
        );

        // The well-header card holds the options used only by the WELL style. enableHeaderFields
        // does not toggle them.
        jPanelHdrCards.add(jPanelHdrWell, "cardWell");

        jPanelHdrFree.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Free text header", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        jLabel24.setText("Title:");

        jTextAreaHdrTitle.setColumns(20);
        jTextAreaHdrTitle.setRows(5);
        jScrollPane1.setViewportView(jTextAreaHdrTitle);

        javax.swing.GroupLayout jPanelHdrFreeLayout = new javax.swing.GroupLayout(jPanelHdrFree);
        jPanelHdrFree.setLayout(jPanelHdrFreeLayout);
        jPanelHdrFreeLayout.setHorizontalGroup(
            jPanelHdrFreeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHdrFreeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel24)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelHdrFreeLayout.setVerticalGroup(
            jPanelHdrFreeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHdrFreeLayout.createSequentialGroup()
                .addGroup(jPanelHdrFreeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelHdrFreeLayout.createSequentialGroup()
                        .addComponent(jLabel24)
                        .addGap(0, 133, Short.MAX_VALUE))
                    .addComponent(jScrollPane1))
                .addContainerGap())
        );

        // The free-text card holds the title area, which applyChanges stores trimmed for any
        // header that is not None.
        jPanelHdrCards.add(jPanelHdrFree, "cardFree");

        javax.swing.GroupLayout jPanelHdrNoneLayout = new javax.swing.GroupLayout(jPanelHdrNone);
        jPanelHdrNone.setLayout(jPanelHdrNoneLayout);
        jPanelHdrNoneLayout.setHorizontalGroup(
            jPanelHdrNoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 259, Short.MAX_VALUE)
        );
        jPanelHdrNoneLayout.setVerticalGroup(
            jPanelHdrNoneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 178, Short.MAX_VALUE)
        );

        // The None card is an empty panel, so choosing No header hides both sets of style options.
        jPanelHdrCards.add(jPanelHdrNone, "cardNone");

        buttonGroupTitlePos.add(jRadioButtonWellNameCentre);
        jRadioButtonWellNameCentre.setText("Centre");

        buttonGroupTitlePos.add(jRadioButtonWellNameLeft);
        jRadioButtonWellNameLeft.setText("Left");

        jLabelHdrTitlePos.setText("Title position:");

        jLabelHdrAuthor.setText("Author:");

        jCheckBoxHdrTemplName.setText("Chart name");

        jCheckBoxHdrTemplDescr.setText("Comments");
        jCheckBoxHdrTemplDescr.setToolTipText("Chart comments from Chart -> Edit Details.. menu");

        jCheckBoxHdrTemplDate.setText("Date");

        jLabelHdrEnclosure.setText("Enclosure text:");

        jLabelWellName.setText("Well Name:");

        jCheckBoxHdrWellList.setText("Project (Well list)");
        // The tooltip ties this option to the chart's default well list name.
        jCheckBoxHdrWellList.setToolTipText("<html>This option will show the chart <strong>default well list</strong> name (from Chart details)");

        javax.swing.GroupLayout jPanelHeaderLayout = new javax.swing.GroupLayout(jPanelHeader);
        jPanelHeader.setLayout(jPanelHeaderLayout);
        jPanelHeaderLayout.setHorizontalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelHeaderLayout.createSequentialGroup()
                        .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jPanelHdrCards, javax.swing.GroupLayout.PREFERRED_SIZE, 259, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelHdrAuthor)
                                    .addComponent(jLabelHdrTitlePos)
                                    .addComponent(jLabelHdrEnclosure)
                                    .addComponent(jLabelWellName))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldHdrEnclosure)
                                    .addGroup(jPanelHeaderLayout.createSequentialGroup()
                                        .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                                                .addComponent(jRadioButtonWellNameLeft)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jRadioButtonWellNameCentre))
                                            .addComponent(jTextFieldHdrAuthor, javax.swing.GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
                                            .addComponent(jComboBoxWellName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGap(0, 0, Short.MAX_VALUE)))))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxBorder)
                            .addComponent(jCheckBoxScale)
                            .addComponent(jCheckBoxLogo)
                            .addComponent(jCheckBoxHdrTemplDescr)
                            .addComponent(jCheckBoxHdrTemplName)
                            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                                .addComponent(jLabelHdrHeight)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldHdrHeight, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jCheckBoxHdrTemplDate)
                            .addComponent(jCheckBoxHdrWellList))
                        .addGap(187, 187, 187))
                    .addGroup(jPanelHeaderLayout.createSequentialGroup()
                        .addComponent(jRadioButtonHdrNone)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonHdrWell)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonHdrFree)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonHdrTop)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonHdrBottom)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanelHeaderLayout.setVerticalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonHdrWell)
                    .addComponent(jRadioButtonHdrFree)
                    .addComponent(jRadioButtonHdrNone)
                    .addComponent(jRadioButtonHdrTop)
                    .addComponent(jRadioButtonHdrBottom))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanelHeaderLayout.createSequentialGroup()
                        .addComponent(jPanelHdrCards, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelHdrTitlePos)
                            .addComponent(jRadioButtonWellNameLeft)
                            .addComponent(jRadioButtonWellNameCentre)))
                    .addGroup(jPanelHeaderLayout.createSequentialGroup()
                        .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelHdrHeight)
                            .addComponent(jTextFieldHdrHeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jCheckBoxHdrWellList)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxHdrTemplName)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxHdrTemplDescr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxHdrTemplDate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxLogo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxBorder)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxScale)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHdrAuthor)
                    .addComponent(jTextFieldHdrAuthor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldHdrEnclosure, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelHdrEnclosure))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxWellName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelWellName))
                .addContainerGap(43, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Header", jPanelHeader);

        // The four key orientations share a group in which Bottom starts selected. applyChanges
        // checks Left, Right, Top and Bottom in that order.
        buttonGroupKeyPlacement.add(jRadioButtonKeyTop);
        jRadioButtonKeyTop.setText("Top");

        buttonGroupKeyPlacement.add(jRadioButtonKeyBottom);
        jRadioButtonKeyBottom.setSelected(true);
        jRadioButtonKeyBottom.setText("Bottom");

        buttonGroupKeyPlacement.add(jRadioButtonKeyLeft);
        jRadioButtonKeyLeft.setText("Left");

        buttonGroupKeyPlacement.add(jRadioButtonKeyRight);
        jRadioButtonKeyRight.setText("Right");

        // The checkbox decides whether applyChanges builds a key. Its handler only enables or
        // disables the other key controls.
        jCheckBoxKey.setText("Display key");
        jCheckBoxKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxKeyActionPerformed(evt);
            }
        });

        jLabelKeyOrientation.setText("Orientation:");

        jLabelKeySize.setText("Size:");

        // Uses the same digit check as the header height. applyChanges raises values below 20 to
        // 20.
        jTextFieldKeyHeight.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldKeyHeightKeyTyped(evt);
            }
        });

        jPanelKeyOptions.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Keys", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
        jCheckBoxKeyText.setText("Unplaced text");

        jCheckBoxKeyBnd.setText("Boundary types");

        jCheckBoxKeyLithBase.setText("Base lithology");

        jCheckBoxKeyLithQual.setText("Lithology qualifiers");

        jCheckBoxKeySamp.setText("Sample types");

        jCheckBoxKeyAbn.setText("Abundance schemes");

        jCheckBoxKeyCorr.setText("Correlation lines");

        jCheckBoxKeyTxGroup.setText("Taxon groups");

        jCheckBoxKeyEnvSchs.setText("Palaeoenvironment schemes");

        jCheckBoxKeyCats.setText("Taxon categories");

        javax.swing.GroupLayout jPanelKeyOptionsLayout = new javax.swing.GroupLayout(jPanelKeyOptions);
        jPanelKeyOptions.setLayout(jPanelKeyOptionsLayout);
        jPanelKeyOptionsLayout.setHorizontalGroup(
            jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelKeyOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxKeyText)
                    .addComponent(jCheckBoxKeyBnd)
                    .addComponent(jCheckBoxKeyLithBase)
                    .addComponent(jCheckBoxKeyLithQual)
                    .addComponent(jCheckBoxKeySamp))
                .addGap(18, 18, 18)
                .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxKeyCats)
                    .addComponent(jCheckBoxKeyTxGroup)
                    .addComponent(jCheckBoxKeyCorr)
                    .addComponent(jCheckBoxKeyAbn)
                    .addComponent(jCheckBoxKeyEnvSchs))
                .addContainerGap(121, Short.MAX_VALUE))
        );

        // The two checkbox columns are each sized to their widest member, and the vertical
        // linkSize calls below give equal heights.
        jPanelKeyOptionsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jCheckBoxKeyBnd, jCheckBoxKeyLithBase, jCheckBoxKeyLithQual, jCheckBoxKeySamp, jCheckBoxKeyText});

        jPanelKeyOptionsLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jCheckBoxKeyAbn, jCheckBoxKeyCats, jCheckBoxKeyCorr, jCheckBoxKeyEnvSchs, jCheckBoxKeyTxGroup});

        jPanelKeyOptionsLayout.setVerticalGroup(
            jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelKeyOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxKeyText)
                    .addComponent(jCheckBoxKeyAbn))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelKeyOptionsLayout.createSequentialGroup()
                        .addComponent(jCheckBoxKeyCorr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxKeyTxGroup))
                    .addGroup(jPanelKeyOptionsLayout.createSequentialGroup()
                        .addComponent(jCheckBoxKeyBnd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxKeyLithBase)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxKeyLithQual)
                            .addComponent(jCheckBoxKeyCats))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelKeyOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxKeySamp)
                    .addComponent(jCheckBoxKeyEnvSchs))
                .addContainerGap(109, Short.MAX_VALUE))
        );

        jPanelKeyOptionsLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jCheckBoxKeyBnd, jCheckBoxKeyLithBase, jCheckBoxKeyLithQual, jCheckBoxKeySamp, jCheckBoxKeyText});

        jPanelKeyOptionsLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jCheckBoxKeyAbn, jCheckBoxKeyCats, jCheckBoxKeyCorr, jCheckBoxKeyEnvSchs, jCheckBoxKeyTxGroup});

        jCheckBoxKeyBorder.setText("Border");

        javax.swing.GroupLayout jPanelKeyLayout = new javax.swing.GroupLayout(jPanelKey);
        jPanelKey.setLayout(jPanelKeyLayout);
        jPanelKeyLayout.setHorizontalGroup(
            jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelKeyLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelKeyOptions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelKeyLayout.createSequentialGroup()
                        .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxKey)
                            .addGroup(jPanelKeyLayout.createSequentialGroup()
                                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabelKeySize)
                                    .addComponent(jLabelKeyOrientation))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jRadioButtonKeyTop, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jTextFieldKeyHeight, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelKeyLayout.createSequentialGroup()
                                        .addComponent(jRadioButtonKeyBottom)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonKeyLeft)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonKeyRight))
                                    .addComponent(jCheckBoxKeyBorder))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelKeyLayout.setVerticalGroup(
            jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelKeyLayout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addComponent(jCheckBoxKey)
                .addGap(18, 18, 18)
                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonKeyTop)
                    .addComponent(jRadioButtonKeyBottom)
                    .addComponent(jRadioButtonKeyLeft)
                    .addComponent(jRadioButtonKeyRight)
                    .addComponent(jLabelKeyOrientation))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelKeyLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldKeyHeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelKeySize)
                    .addComponent(jCheckBoxKeyBorder))
                .addGap(18, 18, 18)
                .addComponent(jPanelKeyOptions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Key", jPanelKey);

        jCheckBoxCorrectDepth.setText("Use corrected depths");

        jCheckBoxCorrectCuttings.setText("Correct cuttings");

        jLabel11.setText("Display ages in:");

        // Ma and Ka share one group. applyChanges stores MA when Ma is selected and KA otherwise.
        AgeFormat_2.add(jRadioButtonAFMA);
        jRadioButtonAFMA.setText("Ma");

        AgeFormat_2.add(jRadioButtonAFKA);
        jRadioButtonAFKA.setText("Ka");

        jCheckBoxDrawEmptyPanels.setText("Draw panels with no data");

        jCheckBoxDrawDisconfs.setText("Draw disconformities derived from Depth/Age curve");
        jCheckBoxDrawDisconfs.setToolTipText("Show disconformities as defined by well blocks' depth/age curves.");

        jCheckBoxDrawDisconfDuration.setText("Draw disconformity duration");

        jCheckBoxCorrTick.setText("Draw correlation ticks");

        // Labels the chart datum combo, which init fills from ChartDatum on each run.
        jLabel27.setText("Default chart datum");

        javax.swing.GroupLayout jPanelDataLayout = new javax.swing.GroupLayout(jPanelData);
        jPanelData.setLayout(jPanelDataLayout);
        jPanelDataLayout.setHorizontalGroup(
            jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDataLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxCorrTick)
                    .addComponent(jCheckBoxDrawDisconfDuration)
                    .addComponent(jCheckBoxDrawEmptyPanels)
                    .addComponent(jCheckBoxCorrectCuttings)
                    .addComponent(jCheckBoxCorrectDepth)
                    .addGroup(jPanelDataLayout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonAFMA)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonAFKA))
                    .addComponent(jCheckBoxDrawDisconfs, javax.swing.GroupLayout.PREFERRED_SIZE, 414, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelDataLayout.createSequentialGroup()
                        .addComponent(jLabel27)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(enumComboChartDatum, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelDataLayout.setVerticalGroup(
            jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDataLayout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addComponent(jCheckBoxCorrectDepth)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxCorrectCuttings)
                .addGap(18, 18, 18)
                .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(jRadioButtonAFMA)
                    .addComponent(jRadioButtonAFKA))
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxDrawEmptyPanels)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDrawDisconfs)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDrawDisconfDuration)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxCorrTick)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelDataLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel27)
                    .addComponent(enumComboChartDatum, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(123, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Data", jPanelData);

        // Apply stays hidden until a listener is set, and then runs the same checks and storing as
        // OK without closing.
        jButtonApply.setText("Apply");
        jButtonApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApplyActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // OK may become the default button or be disabled by init, depending on canWrite.
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // Disabled by init when editing is not allowed.
        jButtonCopy.setText("Copy from...");
        jButtonCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopyActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 464, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonApply)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCopy, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // Gives OK, Help and Cancel the same width. Apply and Copy keep their own sizes.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 417, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonApply)
                    .addComponent(jButtonCopy))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the dialog to these layouts. setResizable(false) earlier keeps that size.
        pack();
    }
    private javax.swing.ButtonGroup AgeFormat_2;
    private javax.swing.ButtonGroup buttonGroupCapAlign;
    private javax.swing.ButtonGroup buttonGroupCapPos;
    private javax.swing.ButtonGroup buttonGroupHdrLocation;
    private javax.swing.ButtonGroup buttonGroupHdrPlacement;
    private javax.swing.ButtonGroup buttonGroupHeader;
    private javax.swing.ButtonGroup buttonGroupKeyPlacement;
    private javax.swing.ButtonGroup buttonGroupScaleType;
    private javax.swing.ButtonGroup buttonGroupTitlePos;
    private javax.swing.ButtonGroup buttonGroupUnits;
    private javax.swing.JButton jButtonBackground;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonClearScheme;
    private javax.swing.JButton jButtonDefaultFont;
    private javax.swing.JButton jButtonForeground;
    private javax.swing.JButton jButtonGapHatchColour;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonSelectScheme;
    private javax.swing.JButton jButtonWellObj;
    private javax.swing.JButton jButtonWellObjClear;
    private javax.swing.JCheckBox jCheckBoxAltAgeLTR;
    private javax.swing.JComboBox jComboBoxAltScale;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.Box.Filler filler1;
    /**
     * Holds the three header cards under CardLayout. The style handlers cast its layout to
     * CardLayout to switch cards.
     */
    private JPanel jPanelHdrCards;
    private JRadioButton jRadioButtonLocDec;
    private JSpinner jSpinnerFontSize;
    /**
     * Tab pane whose tabs init may remove. Copy restores the open tab by component, so the choice
     * survives even when tab positions differ.
     */
    private JTabbedPane jTabbedPane1;
    private JTextField jTextFieldBackground;
    private JTextField jTextFieldForeground;
    private JTextField jTextFieldGapHatchColour;
    private JTextField jTextFieldWellObj;
    private JTextField jTextFieldbgScheme;

    /**
     * Leaves cp and the block as they were, since edits live only in the controls until
     * applyChanges runs.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * The limit check runs first, so a reversed range never reaches applyChanges. If applyChanges
     * throws InvalidFieldException, it is logged and shown and the dialog stays open. setOK is
     * called only when something was stored, but the dialog closes either way.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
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

        if (changed) {
            setOK();
        }
        dispose();
    }

    /**
     * JColorChooser returns null on cancel, which leaves the swatch unchanged. The same applies to
     * the background and gap colour buttons.
     */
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
     * Clearing empties the level list and disables the background options. applyChanges then
     * stores scheme id 0 and level 0, which is index -1 plus one.
     */
    private void jButtonClearSchemeActionPerformed(ActionEvent evt) {
        scheme = null;
        jTextFieldbgScheme.setText("");
        fillHierCombo();
        enableBG();
    }

    /**
     * Picking a scheme takes two steps: first a scheme type, then one scheme of that type from a
     * sorted list. Cancelling either dialog leaves scheme, its level list and cp unchanged.
     */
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
        // Sorted in IGDScheme's natural order before display. A load error has already returned
        // after showing it.
        Collections.sort(igdSchemes);

        DialogList<IGDScheme> dialog
                = new DialogList<IGDScheme>(this, true, "Select Scheme", null, igdSchemes, true, false, new RestrictableListRenderer());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // A new choice refills the levels with the last one selected and re-enables the background
        // options. Nothing is written to cp until applyChanges.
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
        if (SB.floatFieldVal(jTextFieldTopDepth, 8, evt, true)) {
            getToolkit().beep();
        }
    }

    private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) {
        if (SB.floatFieldVal(jTextFieldBaseDepth, 8, evt, true)) {
            getToolkit().beep();
        }
    }

    /**
     * Both unit radios go through setUnits, which changes nothing when the clicked unit is already
     * the current one.
     */
    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {
        setUnits();
    }

    /**
     * Each scale radio passes its own type. The action fires after the group has selected the
     * radio, so scaleTypeChange already sees the new selection.
     */
    private void jRadioButtonMDActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.MD);
    }

    private void jRadioButtonTVDActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.TVD);
    }

    /**
     * Switching to Age recomputes the ages and suggests a new age scale, which needs numeric depth
     * fields and a LOC.
     */
    private void jRadioButtonAGEActionPerformed(ActionEvent evt) {
        scaleTypeChange(BlockProperties.ScaleType.AGE);
    }

    /**
     * Leaving the Top or Base field recomputes the ages, but only in age mode for a block with a
     * LOC.
     */
    private void jTextFieldTopDepthFocusLost(FocusEvent evt) {
        updateAges();
    }

    private void jTextFieldBaseDepthFocusLost(FocusEvent evt) {
        updateAges();
    }

    /**
     * Reachable only for scheme blocks, because the panel holding this button is shown only then.
     * A cancelled import leaves wellObj unchanged, and a chosen object reaches the block only
     * through applyChanges.
     */
    private void jButtonWellObjActionPerformed(ActionEvent evt) {
        assert block.getBlockType() == BlockType.SCHEME;
        DialogChartBlockImport dialog = new DialogChartBlockImport(this, true, sbdb, block.getBlockType());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            wellObj = dialog.getObject();
            jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");
        }
    }

    /**
     * A null wellObj makes applyChanges call setWell(null) if the block currently holds a well or
     * well list.
     */
    private void jButtonWellObjClearActionPerformed(ActionEvent evt) {
        wellObj = null;
        jTextFieldWellObj.setText("");
    }

    /**
     * Called from init with a null event as well as from the checkbox itself.
     */
    private void jCheckBoxLocationActionPerformed(ActionEvent evt) {
        jRadioButtonLocDMS.setEnabled(jCheckBoxLocation.isSelected());
        jRadioButtonLocDec.setEnabled(jCheckBoxLocation.isSelected());
    }

    /**
     * Uses the same digit check as the key height. applyChanges parses the text and raises
     * anything under 20 to 20.
     */
    private void jTextFieldHdrHeightKeyTyped(KeyEvent evt) {
        if (SB.intFieldVal(jTextFieldHdrHeight, 3, evt, false)) {
            getToolkit().beep();
        }
    }

    /**
     * None is the selected radio when this runs, so it passes false. The well and free-text
     * handlers pass true by the same test.
     */
    private void jRadioButtonHdrNoneActionPerformed(ActionEvent evt) {
        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        CardLayout cardL = (CardLayout) (jPanelHdrCards.getLayout());
        cardL.show(jPanelHdrCards, "cardNone");
    }

    /**
     * Also called from init after the radio is set, because setSelected alone does not fire this
     * handler.
     */
    private void jRadioButtonHdrWellActionPerformed(ActionEvent evt) {
        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        CardLayout cardL = (CardLayout) (jPanelHdrCards.getLayout());
        cardL.show(jPanelHdrCards, "cardWell");
    }

    /**
     * The free-text card shows the title area. applyChanges stores the FREE style for any selected
     * radio other than Well and None.
     */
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

    /**
     * Only the enabled state changes here. applyChanges reads the checkbox itself to decide
     * whether a key is stored.
     */
    private void jCheckBoxKeyActionPerformed(ActionEvent evt) {
        enableKeyFields(jCheckBoxKey.isSelected());
    }

    /**
     * Sets the same 8.5 the spinner model starts with, as a Float to match the model.
     */
    private void jButtonDefaultFontActionPerformed(ActionEvent evt) {
        jSpinnerFontSize.setValue(8.5f);
    }

    /**
     * Opens the help page with that file name.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogchartproperties.html");
    }

    /**
     * Same pattern as the other colour buttons. The swatch's background is the stored value.
     */
    private void jButtonGapHatchColourActionPerformed(ActionEvent evt) {
        java.awt.Color c = JColorChooser.showDialog(this, "Interval Sample Gap Colour", jTextFieldGapHatchColour.getBackground());
        if (c != null) {
            jTextFieldGapHatchColour.setBackground(c);
        }
    }

    /**
     * Stores the same way as OK but keeps the dialog open. The listener is told only when
     * applyChanges stored something, and it receives a null event.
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

        // A null listener never occurs while the button is visible, but the check also covers a
        // listener set to null later.
        if (applyListener != null && changed) {
            applyListener.actionPerformed(null);
        }
    }

    /**
     * Both header spinners refresh the read-only total on every change.
     */
    private void jSpinnerSubHeaderStateChanged(ChangeEvent evt) {
        setTotalHeaderHeight();
    }

    private void jSpinnerCaptionStateChanged(ChangeEvent evt) {
        setTotalHeaderHeight();
    }

    /**
     * Templates come from the owning FrameChart's chart manager when this dialog's parent is a
     * FrameChart, and otherwise from the session's.
     */
    private void jButtonCopyActionPerformed(ActionEvent evt) {
        ChartManager cm = SbugsSession.getSession().getChartManager();
        if (getParent() instanceof FrameChart) {
            cm = ((FrameChart) getParent()).getChartManager();
        }
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, cm, null, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Only the first selected template is used. An empty or null selection does nothing.
        if (dialog.selection != null && dialog.selection.size() > 0) {
            ChartTemplateBase b = dialog.selection.get(0);
            Component openTab = jTabbedPane1.getSelectedComponent();

            if (b instanceof ChartTemplateBase) {
                // A null type marks a whole chart. Any other type is a block template and is
                // refused with a message.
                if (b.getType() == null) {
                    try {
                        ChartTemplate chart = cm.getChartTemplate(b.getID());
                        if (chart != null) {
                            String props = chart.getProperties();
                            // newCp is parsed from the chosen chart's property string, with the
                            // current background scheme id passed in, and its header is parsed
                            // separately when present. It only fills the controls: this.cp stays
                            // the object being edited and changes only on OK or Apply.
                            ChartProperties newCp = new ChartProperties(props, scheme != null ? scheme.getID() : 0);
                            String header = chart.getHeaderProperties();
                            if (StringUtils.isNotBlank(header)) {
                                newCp.header = new PanelWellHeader(header);
                            }
                            // Runs again with allowEdit true and the OK button's current state as
                            // canWrite, so a read-only dialog stays read-only. The open tab is
                            // restored afterwards because init selects the saved static tab.
                            this.init(newCp, true, jButtonOK.isEnabled());
                            jTabbedPane1.setSelectedComponent(openTab);
                        }
                    } catch (SQLException e) {
                        StackError.showStackError(e);
                    }
                } else {
                    // A chart the manager cannot find is ignored. An SQL error is shown and leaves
                    // the controls as they were.
                    JOptionPane.showMessageDialog(this, "Select a CHART to copy from, not a block template", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }
	/**
	 * The properties object that applyChanges edits in place and encodes. Copy never replaces it.
	 */
	private final ChartProperties cp;
	/**
	 * When true, applyChanges encodes cp even if no setting changed. Its return value is then
	 * true, so OK calls setOK and Apply notifies its listener.
	 */
	private final boolean alwaysEncode;
	private JSpinner jSpinnerMargin;
	private JTextArea jTextAreaHdrTitle;
	/**
	 * Integer-model spinners. applyChanges casts their values to Integer, so the models must keep
	 * integer values.
	 */
	private JSpinner jSpinnerSubHeader, jSpinnerCaption, jSpinnerExtCaption, jSpinnerVfreeze;
	private JSpinner jSpinnerBlankSpace;
	/**
	 * 0 to 100 slider whose value applyChanges divides by 100 to get cp's background density.
	 */
	private JSlider jSliderbgDensity;
	private JSpinner jSpinnerCapHeight;

	/**
	 * Writes the controls back into cp, then the header and key, then the block. It returns true
	 * after cp.encode when anything changed or alwaysEncode is set, and false otherwise.
	 * InvalidFieldException is declared for the calls below. A non-numeric height or limit makes
	 * parse throw NumberFormatException, which neither caller catches.
	 */
	private boolean applyChanges() throws InvalidFieldException {

		// extract fonts
		boolean hasChanged = false;

		// ChartProperties
		hasChanged |= cp.setFont((String) jComboBoxFont.getSelectedItem());

		// Each setter's boolean result is folded into hasChanged. On booleans, |= does not
		// short-circuit, and the if-form below behaves the same, so every setter runs and stores
		// its value even after an earlier change was found.
		hasChanged |= cp.setFontSize((Float)jSpinnerFontSize.getValue());

		// The Integer casts rely on the integer spinner models and the int values init sets.
		// floatValue then gives the float the setters take.
		if (cp.setMargin(((Integer) jSpinnerMargin.getValue()).floatValue()))
			hasChanged = true;

		if (cp.setPanelSubHeaderHeight(((Integer) jSpinnerSubHeader.getValue()).floatValue()))
			hasChanged = true;

		// Caption and extended caption heights are stored separately even though the total field
		// sums only caption and sub-header.
		hasChanged |= cp.setPanelCaptionHeight(((Integer) jSpinnerCaption.getValue()).floatValue());

		hasChanged |= cp.setPanelExtCaptionHeight(((Integer) jSpinnerExtCaption.getValue()).floatValue());

		// Both correction flags go through one setter, which reports a change for the pair.
		if (cp.setCorrections(jCheckBoxCorrectDepth.isSelected(), jCheckBoxCorrectCuttings.isSelected()))
			hasChanged = true;

		// A state with Ka selected, or with neither radio selected, stores KA.
		if (cp.setAgeFormat(jRadioButtonAFMA.isSelected() ? AgeFormat.MA : AgeFormat.KA))
			hasChanged = true;

		// The colours come from the swatch fields' backgrounds, which only the colour choosers
		// change.
		if (cp.setForeground(jTextFieldForeground.getBackground()))
			hasChanged = true;
		if (cp.setBackground(jTextFieldBackground.getBackground()))
			hasChanged = true;

		// Same swatch rule for the interval sample gap colour.
		if (cp.setGapHatchColour(jTextFieldGapHatchColour.getBackground()))
			hasChanged = true;

		if (cp.setGreyscale(jCheckBoxGreyscale.isSelected()))
			hasChanged = true;

		// Spacing and its relative flag go through one setter together.
		hasChanged |= cp.setBlankPanel(((Integer) jSpinnerBlankSpace.getValue()).floatValue(),
				jCheckBoxBlankRelative.isSelected());

		// No scheme stores id 0. With the emptied level list, the level below then becomes 0.
		if (cp.setSchID((scheme == null) ? 0 : scheme.getID()))
			hasChanged = true;

		// Index to level: index 2 stores level 3, and an empty selection (-1) stores 0.
		if (cp.setHier(jComboBoxHier.getSelectedIndex() + 1))
			hasChanged = true;

		// Casting to float before dividing keeps the fraction, so 30 stores 0.3. Integer division
		// would store 0.
		if (cp.setbgDensity((float) jSliderbgDensity.getValue() / 100))
			hasChanged = true;

		if (cp.setbgBlocks(jCheckBoxbgBlocks.isSelected()))
			hasChanged = true;

		if (cp.setbgPinchouts(jCheckBoxBgPinchouts.isSelected()))
			hasChanged = true;

		if (cp.setDrawEmptyPanels(jCheckBoxDrawEmptyPanels.isSelected()))
			hasChanged = true;

		if (cp.setDrawDisconfs(jCheckBoxDrawDisconfs.isSelected()))
			hasChanged = true;

		if (cp.setDrawDisconfDuration(jCheckBoxDrawDisconfDuration.isSelected()))
			hasChanged = true;

		// The datum is compared with cp's current value by identity and set directly. Any
		// selection that is not a ChartDatum is ignored.
		if(enumComboChartDatum.getSelectedItem() instanceof ChartDatum) {
			ChartDatum selected = (ChartDatum)enumComboChartDatum.getSelectedItem();
			if(selected != cp.getChartDatum()) {
				cp.setChartDatum(selected);
				hasChanged = true;
			}
		}

		// The chart border and correlation-tick flags use the same folded change test as the other
		// setters.
		hasChanged |= cp.setBorder(jCheckBoxChartBorder.isSelected());
		
		hasChanged |= cp.setDrawCorrelationTicks(jCheckBoxCorrTick.isSelected());
		
		// All block-caption settings go through one call: plotting, height, top or bottom,
		// alignment and font size.
		hasChanged |= cp.setBlockCap(
				jCheckBoxCaptions.isSelected(),
				((Integer)jSpinnerCapHeight.getValue()).floatValue(),
				jRadioButtonCapTop.isSelected(),
				jRadioButtonCapAlignChart.isSelected(),
				(ChartProperties.FontSize)jComboBoxBlockCapFontSize.getSelectedItem() );

		// Cast to ComboboxItem of WellNameDisplay, which holds for every item init puts in this
		// combo.
		ComboboxItem<WellNameDisplay> display = (ComboboxItem<WellNameDisplay>)jComboBoxBCWellNames.getSelectedItem();
		hasChanged |= cp.setBlockCapWellNameDisplay(display.getValue());
		
		// The freeze count spinner holds Integers from 1 to 8.
		if (cp.setNvFreeze((Integer) jSpinnerVfreeze.getValue()))
			hasChanged = true;

		hasChanged |= cp.setMapAlign(jCheckBoxMapAlign.isSelected());

		// Header panel
		PanelWellHeader hdrPanel = null;
		// A header exists unless None is selected. The object is rebuilt from the controls each
		// time, so any header field not set here takes the PanelWellHeader default.
		if (!jRadioButtonHdrNone.isSelected()) {
			hdrPanel = new PanelWellHeader();
			// Heights below 20 are raised to 20, so "12" is stored as 20 and "45" as 45. An empty
			// field makes parseFloat throw.
			float height = Float.parseFloat(jTextFieldHdrHeight.getText());
			if (height < 20f)
				height = 20f;
			hdrPanel.height = height;
			// Title position, well-header options and orientation are copied even for the
			// free-text style. The style itself decides which of them matter.
			hdrPanel.centreName = jRadioButtonWellNameCentre.isSelected();
			hdrPanel.wellCode = jCheckBoxWellCode.isSelected();
			hdrPanel.location = jCheckBoxLocation.isSelected();
			hdrPanel.decimalLocation = jRadioButtonLocDec.isSelected();
			hdrPanel.operator = jCheckBoxOperator.isSelected();
			hdrPanel.spud = jCheckBoxSpud.isSelected();
			hdrPanel.logo = jCheckBoxLogo.isSelected();
			hdrPanel.border = jCheckBoxBorder.isSelected();
			hdrPanel.scale = jCheckBoxScale.isSelected();
			hdrPanel.comments = jCheckBoxComments.isSelected();
			hdrPanel.depthInterval = jCheckBoxDepthInterval.isSelected();
			hdrPanel.td = jCheckBoxTD.isSelected();
			// Top selected gives TOP. Anything else gives BOTTOM.
			if (jRadioButtonHdrTop.isSelected())
				hdrPanel.orientation = Orientation.TOP;
			else
				hdrPanel.orientation = Orientation.BOTTOM;
			// Well selected gives WELL. Since None was excluded above, the remaining case is Free,
			// giving FREE.
			if (jRadioButtonHdrWell.isSelected())
				hdrPanel.style = HeaderStyle.WELL;
			else
				hdrPanel.style = HeaderStyle.FREE;

			// Text values are trimmed, so a title of only spaces is stored as an empty string.
			hdrPanel.title = jTextAreaHdrTitle.getText().trim();
			hdrPanel.author = jTextFieldHdrAuthor.getText().trim();
			hdrPanel.enclosure = jTextFieldHdrEnclosure.getText().trim();
			hdrPanel.templName = jCheckBoxHdrTemplName.isSelected();
			hdrPanel.templDescr = jCheckBoxHdrTemplDescr.isSelected();
			hdrPanel.templDate = jCheckBoxHdrTemplDate.isSelected();
			hdrPanel.clientName = jCheckBoxClientName.isSelected();
			hdrPanel.wellListName = jCheckBoxHdrWellList.isSelected();

			@SuppressWarnings("unchecked")
			ComboboxItem<WellNameDisplay> item = (ComboboxItem<WellNameDisplay>) jComboBoxWellName.getSelectedItem();
			// The header well-name combo holds the same four display values as the block-caption
			// combo, in its own model.
			hdrPanel.wellNameDisplay = item.getValue();
		}

		// The old and new headers are compared with SB.equal before cp.header is replaced. null on
		// either side stands for no header.
		if (!SB.equal(cp.header, hdrPanel))
			hasChanged = true;
		cp.header = hdrPanel;

		// Key panel
		PanelKey keyPanel = null;
		// The key is rebuilt the same way as the header. If no orientation radio is selected, the
		// PanelKey default orientation stays.
		if (jCheckBoxKey.isSelected()) {
			keyPanel = new PanelKey();
			// The radios are tested in the order Left, Right, Top, Bottom, and the first selected
			// one wins.
			if (jRadioButtonKeyLeft.isSelected())
				keyPanel.orientation = PanelKey.Orientation.LEFT;
			else if (jRadioButtonKeyRight.isSelected())
				keyPanel.orientation = PanelKey.Orientation.RIGHT;
			else if (jRadioButtonKeyTop.isSelected())
				keyPanel.orientation = PanelKey.Orientation.TOP;
			else if (jRadioButtonKeyBottom.isSelected())
				keyPanel.orientation = PanelKey.Orientation.BOTTOM;
			keyPanel.text = jCheckBoxKeyText.isSelected();
			keyPanel.bndKey = jCheckBoxKeyBnd.isSelected();
			// Same floor as the header height: "8" is stored as 20. An empty field makes
			// parseFloat throw.
			float height = Float.parseFloat(jTextFieldKeyHeight.getText());
			if (height < 20f)
				height = 20f;
			keyPanel.height = height;
			keyPanel.border = jCheckBoxKeyBorder.isSelected();
			keyPanel.lithBase = jCheckBoxKeyLithBase.isSelected();
			keyPanel.lithQual = jCheckBoxKeyLithQual.isSelected();
			keyPanel.sampling = jCheckBoxKeySamp.isSelected();
			keyPanel.abnSchemes = jCheckBoxKeyAbn.isSelected();
			keyPanel.correlationLines = jCheckBoxKeyCorr.isSelected();
			keyPanel.txGroups = jCheckBoxKeyTxGroup.isSelected();
			keyPanel.envSchemes = jCheckBoxKeyEnvSchs.isSelected();
			keyPanel.categories = jCheckBoxKeyCats.isSelected();
		}
		// The old and new keys are compared with SB.equal before cp.key is replaced. null means no
		// key.
		if (!SB.equal(cp.key, keyPanel))
			hasChanged = true;
		cp.key = keyPanel;

		// Block properties - units, limits, scale and scaleType which
		// affect the block's prop
		boolean blockChange = false;
		// Block edits are tracked in blockChange, separate from hasChanged. Either one leads to
		// the same cp.encode at the end.
		if (block != null) {
			// setUnits keeps units in step with the radio, and this assertion checks that when
			// assertions are on.
			assert units == (jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);
			if (block.getProp().setUnits(units.getChar())) blockChange = true;
			
			float min;
			float max;
			// scaleType decides what the limits mean. In age mode they come from a well block's
			// age fields, or from other blocks' Top/Base fields, and pass through SB.round with 3.
			// Otherwise the fields are display-unit depths, converted to metres with the well's
			// section type.
			if (scaleType==ScaleType.AGE) {
				min = (float)SB.round(Double.parseDouble(( (block instanceof WellBlock) ?
						jTextFieldMinAge : jTextFieldTopDepth ).getText()),3);
				max = (float)SB.round(Double.parseDouble(( (block instanceof WellBlock) ?
						jTextFieldMaxAge : jTextFieldBaseDepth ).getText()),3);
			} else {
				min = (float) DepthUtils.convToM(Float.parseFloat(
						jTextFieldTopDepth.getText()), units, 
						block.getWell().getSectionType());
				max = (float) DepthUtils.convToM(Float.parseFloat(
						jTextFieldBaseDepth.getText()), units, 
						block.getWell().getSectionType());
			}
			// The selected item may be a listed number or typed text, so it is made a string
			// before parsing. For example, Integer 500 becomes 500.0.
			float scale = Float.parseFloat("" + jComboBoxVerticalScale.getSelectedItem());
			if(block.getProp().setLimits(min, max)) blockChange = true;
			if (scale == 0)
				scale = max - min; // set to actual depth of data
			// A scale of 0 has already been replaced by the limit span, so limits 1000 and 3500
			// give 2500.
			if (block.getProp().setScale(scale)) blockChange = true;
			if (block.getProp().setScaleType(scaleType)) blockChange = true; 

			// Called on the block every time and not counted as a change. A unit change was
			// already counted through the prop's setUnits above.
			block.setUnits(units);
			
			// extract scheme, well and interp if allowed
			if(allowSchemeSetWell && block instanceof jsbchart.block.SchemeBlock) {
				// The block's current source, found the same way init found it, with the well list
				// taking precedence.
				Object blockObj = null;
				if(block.getWellList()!=null) {
					blockObj = block.getWellList();
				} else {
					blockObj = block.getWell();
				}
				// Compared by reference. If the object init read is kept, the block is not
				// reassigned. Any import pick or Clear counts as a block change, even one naming
				// the same well.
				if(blockObj != wellObj) {
					blockChange = true;
					try {
						if(wellObj instanceof WellList) {
							WellList wellList = (WellList) wellObj;
							sbdb.getWellIterator(wellList.getID()); // ensure wells etc cached
							block.setWellList(wellList);
						} else {
							// Any non-WellList value reaching here is cast to a List of Well. Only
							// the first well is attached, after loading its samples and interps. A
							// null or empty list attaches no well.
							List<Well> wells = (List<Well>) wellObj;
							Well well = null;
							if(wells != null && !wells.isEmpty()) {
								well = wells.get(0);
								well.loadSamples();
								well.loadInterps();
							}
							block.setWell(well);
						}
					} catch(SQLException | SBException sql) {
						// The error is shown, but blockChange is already true, so cp is still
						// encoded.
						SbugsExceptionHandler.showStackError(sql, this);
					}
				}
				// The Version combo's interpretation replaces the block's when the ids differ. It
				// counts as a block change even if setInterpID then fails.
				InterpHdr interp = (InterpHdr) jComboBoxVersion.getSelectedItem();
				if (interp.getInterpID() != block.getInterpID()) {
					blockChange = true;
					try {
						block.setInterpID(interp.getInterpID());
					} catch (SQLException sql) {
						FrameRensaza.showStackError("SQL Error", sql, sbdb);
					} catch(SBException sbe) {
						StackError.showStackError("Error", sbe);
					}
				}
			}
		}
		// Saved before the early return, so the next dialog reopens on this tab even when nothing
		// was stored.
		tab = jTabbedPane1.getSelectedIndex();
		// Returning false skips encoding. OK then skips setOK, and Apply does not call its
		// listener.
		if (!hasChanged && !blockChange && !alwaysEncode)
			return false;

		// Reached when anything changed or alwaysEncode is set. Block properties were changed in
		// place above.
		cp.encode(sbdb);	// store the updated chart properties
		return true;
	}

	/**
	 * scaleType still holds the old type while this runs, which is how a switch away from AGE is
	 * told apart from a switch between MD and TVD. It is updated last.
	 */
	private void scaleTypeChange(ScaleType newType) {

		// A click on the type already in effect does nothing, so the scale is not recomputed.
		if (newType == scaleType)
			return;
		// When switching to AGE, the ages are computed from the depth fields first, because
		// setScaleCombo then parses a well block's age fields to suggest a scale.
		if (newType==ScaleType.AGE) {
			updateAges();
			setScaleCombo(true);
		} else {	// was AGE just now
			// From AGE to a depth type, the scale list and default scale are rebuilt from depths.
			// From MD to TVD or back, the current scale is kept.
			if(scaleType==ScaleType.AGE)
				setScaleCombo(true);
		}
		// Both read the radio, which already shows newType. Only scaleType lags until the last
		// step.
		setAgeVisible();
		
		updateDepthLabels();
		// From here on, applyChanges and checkBlockAgeValues read the limits according to the new
		// type.
		scaleType = newType;
	}

	/**
	 * Converts the depth fields in place whenever the unit radio changes; unparseable text becomes
	 * "0.0". The metre branch treats the shown values as feet; selecting the unit already current
	 * changes nothing.
	 */
	private void setUnits() {
		
		if (jRadioButtonFeet.isSelected() && units!=DepthUnits.F) {
			units = DepthUnits.F;
			try {
				// units is switched before the fields, so it already names the new unit even if a
				// field cannot be parsed and falls back to "0.0".
				jTextFieldTopDepth.setText(""+ DepthUtils.convFromM(Float.parseFloat(
					jTextFieldTopDepth.getText()),DepthUnits.F));
			} catch (NumberFormatException e) {
				jTextFieldTopDepth.setText("0.0");
			}
			try {
				jTextFieldBaseDepth.setText(""+ DepthUtils.convFromM(Float.parseFloat(
					jTextFieldBaseDepth.getText()),DepthUnits.F));
			} catch (NumberFormatException e) {
				jTextFieldBaseDepth.setText("0.0");
			}
		} else if (jRadioButtonMetres.isSelected() && units!=DepthUnits.M) {
			// Same order in the metre branch. Each field is converted on its own, so one bad field
			// does not stop the other.
			units =  DepthUnits.M;
			try {
				jTextFieldTopDepth.setText(""+ DepthUtils.convToM(Float.parseFloat(
					jTextFieldTopDepth.getText()), DepthUnits.F));
			} catch (NumberFormatException e) {
				jTextFieldTopDepth.setText("0.0");
			}
			try {
				jTextFieldBaseDepth.setText(""+ DepthUtils.convToM(Float.parseFloat(
					jTextFieldBaseDepth.getText()), DepthUnits.F));
			} catch (NumberFormatException e) {
				jTextFieldBaseDepth.setText("0.0");
			}
		}
		
	}

	/**
	 * Reads the limits the same way applyChanges does and refuses a range whose min exceeds max.
	 * Equal limits pass. With no block, the check passes. Returning false stops OK and Apply
	 * before anything is stored.
	 */
	private boolean checkBlockAgeValues() {
		if (block != null) {
			assert units==(jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);
			float min;
			float max;
			if(scaleType==ScaleType.AGE) {
				min = (float)SB.round(Double.parseDouble(
						((block instanceof WellBlock) ? jTextFieldMinAge : jTextFieldTopDepth ).getText()),3);
				max = (float)SB.round(Double.parseDouble(
						((block instanceof WellBlock) ? jTextFieldMaxAge : jTextFieldBaseDepth).getText()),3);
			} else {
				min = (float) DepthUtils.convToM(Float.parseFloat(
					jTextFieldTopDepth.getText()), units, block.getWell().getSectionType());
				max = (float) DepthUtils.convToM(Float.parseFloat(
					jTextFieldBaseDepth.getText()), units,
					block.getWell().getSectionType());
			}
			// Compares metres in depth mode and rounded ages in age mode. A non-numeric field
			// makes parse throw before this point.
			if (min > max) {
				// Well blocks get a depth message whose wording depends on whether the section
				// type is WELL. Every other block gets the age message.
				if(block instanceof WellBlock) {
					if(block.getWell().getSectionType() == SectionType.WELL)
						JOptionPane.showMessageDialog(this, "Top depth is greater than base depth", getTitle(),
								JOptionPane.WARNING_MESSAGE);
					else
						JOptionPane.showMessageDialog(this, "Top depth is less than base depth", getTitle(),
								JOptionPane.WARNING_MESSAGE);
					
				}
				else
					JOptionPane.showMessageDialog(this, "Max age must be greater than min age", getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

    // Components of the form that the code above uses and no other declaration holds
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabelWellName1;
    private javax.swing.JLabel jLabelWellObj;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanelBlockAltScale;
    private javax.swing.JPanel jPanelHdrFree;
    private javax.swing.JPanel jPanelHdrNone;
    private javax.swing.JPanel jPanelHdrWell;
    private javax.swing.JPanel jPanelKeyOptions;
    /**
     * Read together with jRadioButtonFeet by setUnits and by the unit assertions in applyChanges
     * and checkBlockAgeValues.
     */
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jTextFieldAltMax;
    private javax.swing.JTextField jTextFieldAltMin;
    private javax.swing.JTextField jTextFieldTotalHeaderHeight;
}
