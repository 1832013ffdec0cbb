package rensaza.chart;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockProperties.ScaleType;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartProperties.ChartDatum;
import jsbchart.core.ChartProperties.FontSize;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelWellHeader;
import jsbchart.core.PanelWellHeader.HeaderStyle;
import jsbchart.core.PanelWellHeader.Orientation;
import jsbchart.core.PanelWellHeader.WellNameDisplay;

import rensaza.DialogChartBlockImport;
import rensaza.DialogChartTemplates;
import rensaza.DialogList;
import rensaza.DialogSelectIGDType;
import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.list.RestrictableListRenderer;
import rensaza.uiutil.ComboboxItem;
import rensaza.uiutil.EnumCombo;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.project.WellList;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import util.AgeFormat;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SbugsInputVerifier;
import util.exception.StackError;

/**
 * This dialog edits all attributes of a chart (or block properties) except for defining the blocks (or Wells)
 * that appear on the chart.
 * <ul>
 * <li>
 * Block properties to set the remaining items not set on the
 * block creation dialog, such as the depth range, font size etc.
 * <li>
 * Chart properties to set a wide range of both chart-only
 * properties and block properties (for when you don't need to go back and set each block on the
 * chart individually.)
 * </ul>
 * <p>
 * Block properties only get set if {@link #block} is not null
 */
public class DialogChartProperties extends JDialog {

    /**
     * Max chart (block) height
     */
    private static final float CHART_MAX_HEIGHT = 1e6f;
    private final ChartProperties cp;
    private final ChartBlock block;
    private final SBdb sbdb;
    private IGDScheme scheme;
    private final DefaultComboBoxModel hierModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel scaleModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel interpModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel fontSizeModel = new DefaultComboBoxModel(ChartProperties.FontSize.values());
    private DepthUnits units;
    /**
     * Blocks only. The scale type of the current block vertical units:
     * <li>AGE -- ages.
     * <li>MD - measured depths
     * <li>TVD - true vertical depths
     */
    private ScaleType scaleType;
    /**
     * Created only when a block is given; they check the editable scale combo.
     */
    private SbugsInputVerifier ageVerifier, depthVerifier;
    /**
     * A WellList, a list of wells, or null; used only for scheme blocks when allowSchemeSetWell is
     * set.
     */
    private Object wellObj;
    private final boolean allowSchemeSetWell;
    /**
     * Forces encoding on apply even when nothing changed.
     */
    private final boolean alwaysEncode;
    /**
     * Maximum length of a test box that will hold a depth
     */
    private static final int DEPTHLEN = 8;

    /**
     * Told after Apply when something changed; while null, Apply is hidden.
     */
    private ActionListener applyListener = null;
    /**
     * Current tab
     */
    private static int tab = 0;

    /**
     * Create the chart properties dialog ONLY editing chart properties. This constructor is used
     * when we edit a chart only and isn't associated with a block
     *
     * @param parent parent window
     * @param modal  Dialog is modal or not
     * @param cp     set of chart properties to edit
     * @param sbdb   database connection
     */
    public DialogChartProperties(JDialog parent, boolean modal, ChartProperties cp, SBdb sbdb) {

        super(parent, modal);
        this.cp = cp;
        this.sbdb = sbdb;
        block = null;
        allowSchemeSetWell = false;
        alwaysEncode = false;
        initComponents();
        init(cp, true, true);
    }

    /**
     * Create the chart properties dialog to set BOTH chart and block properties
     *
     * @param parent              parent panel
     * @param modal               whether this is a modal dialog
     * @param cp                  chart properties
     * @param sbdb                database connection
     * @param block               one of the blocks on the chart. Note that this may be null EVEN IF allowSchemeSetWell is true.
     * @param allowSchemeSetWell whether the well or well list of a scheme block can be set
     * @param allowEdit          flag that tells whether or not this template can be edited
     * @param canWrite           flag that says whether ths chart can be written out to the DB
     * @param alwaysEncode       always encode the chart properties when the changes are applied
     * @see ChartProperties#ChartProperties(String, int)
     */
    public DialogChartProperties(JFrame parent, boolean modal, ChartProperties cp, SBdb sbdb, ChartBlock block,
                                 boolean allowSchemeSetWell, boolean allowEdit, boolean canWrite, boolean alwaysEncode) {

        super(parent, modal);
        this.cp = cp;
        this.sbdb = sbdb;
        this.block = block;
        this.allowSchemeSetWell = allowSchemeSetWell;
        this.alwaysEncode = alwaysEncode;
        initComponents();
        init(cp, allowEdit, canWrite);
    }

    /**
     * Create the chart properties dialog to set BOTH chart and block properties
     *
     * @param parent              parent dialog
     * @param modal               whether this is a modal dialog
     * @param cp                  chart properties
     * @param sbdb                database connection
     * @param block               one of the blocks on the chart. Note that this may be null EVEN IF allowSchemeSetWell is true.
     * @param allowSchemeSetWell whether the well or well list of a scheme block can be set
     * @param allowEdit          flag that tells whether or not this template can be edited
     * @see ChartProperties#ChartProperties(String, int)
     */
    public DialogChartProperties(JDialog parent, boolean modal, ChartProperties cp, SBdb sbdb, ChartBlock block,
                                 boolean allowSchemeSetWell, boolean allowEdit) {

        super(parent, modal);
        this.cp = cp;
        this.sbdb = sbdb;
        this.block = block;
        this.allowSchemeSetWell = allowSchemeSetWell;
        alwaysEncode = false;
        initComponents();
        init(cp, allowEdit, true);
    }

    /**
     * Set by setOK when OK applied changes; callers read it after the dialog closes.
     */
    private boolean isOK = false;

    public final void setOK() {

        isOK = true;
        dispose();
    }

    public final boolean isOK() {

        return isOK;
    }

    public final void setIsOK(boolean value) {

        isOK = value;
    }

    /**
     * Sets up every setting
     *
     * @param cp       chart properties with values to set
     * @param allowEdit flag that tells whether or not this template can be edited
     * @param canWrite flag that says whether ths chart can be written out to the DB
     * @see ChartProperties
     */
    private void init(ChartProperties cp, boolean allowEdit, boolean canWrite) {
        //Ensure once it's been expanded, it can't shrink
        setMinimumSize(getPreferredSize());

        // on Mac, make small buttons small.
        jButtonForeground.putClientProperty("JComponent.sizeVariant", "small");
        jButtonBackground.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSelectScheme.putClientProperty("JComponent.sizeVariant", "small");
        jButtonGapHatchColour.putClientProperty("JComponent.sizeVariant", "small");

        // Set up the combo box models
        jComboBoxVersion.setModel(interpModel);
        jComboBoxVersion.putClientProperty("JComboBox.isPopDown", true);
        jComboBoxVerticalScale.setModel(scaleModel);
        jComboBoxVerticalScale.putClientProperty("JComboBox.isPopDown", true);

        jComboBoxHier.setModel(hierModel);
        jComboBoxHier.putClientProperty("JComboBox.isPopDown", true);
        jComboBoxHier.setModel(hierModel);
        jComboBoxBlockCapFontSize.setModel(fontSizeModel);
        jComboBoxBlockCapFontSize.putClientProperty("JComboBox.isPopDown", true);

        // The well name header combo box needs 2 different view models
        DefaultComboBoxModel[] models = {new DefaultComboBoxModel(), new DefaultComboBoxModel()};
        // Set up the combo box values. Each one will be called on to decode the appropriate property in PanelWellHeader
        for (DefaultComboBoxModel model : models) {
            model.addElement(new ComboboxItem<>(PanelWellHeader.WellNameDisplay.NORMAL, "Use primary well name"));
            model.addElement(new ComboboxItem<>(PanelWellHeader.WellNameDisplay.ALTERNATIVE,
                    "Use alternate well name"));
            model.addElement(new ComboboxItem<>(PanelWellHeader.WellNameDisplay.BOTH, "Use primary, show both"));
            model.addElement(new ComboboxItem<>(PanelWellHeader.WellNameDisplay.CONCAT, "Use primary + alternate"));
        }
        jComboBoxWellName.setModel(models[0]);
        jComboBoxBCWellNames.setModel(models[1]);

        // Apply cannot be used unless there's a listener
        jButtonApply.setVisible(applyListener != null);

        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // if there is a font that has been saved, then it is restored
        String[] fontFamilies = env.getAvailableFontFamilyNames();
        jComboBoxFont.setModel(new DefaultComboBoxModel(fontFamilies));
        jComboBoxFont.setSelectedItem(cp.font);
        // Stored font size is converted to points for display, 0.3527 being millimetres per point;
        // a stored 3.0 shows as 8.5 after rounding to one decimal.
        jSpinnerFontSize.setValue(SB.round(cp.getFontSize() / 0.3527f, 1));

        jCheckBoxCorrectCuttings.setSelected(cp.correctCuttings);
        jCheckBoxCorrectDepth.setSelected(cp.correctDepths);
        jCheckBoxDrawEmptyPanels.setSelected(cp.drawEmptyPanels);
        jCheckBoxDrawDisconfs.setSelected(cp.drawDisconformities);
        jCheckBoxDrawDisconfDuration.setSelected(cp.drawDisconfDuration);

        jCheckBoxCorrTick.setSelected(cp.isDrawCorrelationTicks());

        switch (cp.ageFormat) {
            case MA:
                jRadioButtonAFMA.setSelected(true);
                break;
            case KA:
                jRadioButtonAFKA.setSelected(true);
                break;
        }

        jSpinnerCaption.setValue((int) cp.panelCaptionHeight);
        jSpinnerExtCaption.setValue((int) cp.panelExtCaptionHeight);
        jSpinnerSubHeader.setValue((int) cp.panelSubHeaderHeight);
        setTotalHeaderHeight();

        jSpinnerMargin.setValue((int) cp.margin);
        jSpinnerBlankSpace.setValue((int) cp.blankPanel);
        jCheckBoxBlankRelative.setSelected(cp.blankPanelRelative);
        jSpinnerVfreeze.setValue(cp.getnVfreeze());
        jCheckBoxChartBorder.setSelected(cp.border);
        jCheckBoxMapAlign.setSelected(cp.alignMaps);

        jTextFieldForeground.setBackground(cp.foreground);
        jTextFieldBackground.setBackground(cp.background);
        jTextFieldGapHatchColour.setBackground(cp.gapHatchColour);
        jCheckBoxGreyscale.setSelected(cp.greyscale);

        // if there is a scheme that has been saved, then it is restored
        if (cp.bgSchID > 0) {
            try {
                scheme = sbdb.getIGDScheme(cp.bgSchID);
                if (scheme != null) {
                    jTextFieldbgScheme.setText(scheme.toString());
                    fillHierCombo();
                    // bgHier is 1-based while the combo index is 0-based; applyChanges adds the 1
                    // back.
                    jComboBoxHier.setSelectedIndex(cp.bgHier - 1);
                } else {
                    // The saved scheme no longer exists, so the ID is cleared and the next apply
                    // stores no scheme.
                    cp.bgSchID = 0;
                }
            } catch (SQLException sql) {
                // The ID is also cleared on a database error, so a later apply drops the
                // background scheme.
                cp.bgSchID = 0;
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        }
        jCheckBoxbgBlocks.setSelected(cp.bgBlocks);
        // Density is held as a fraction and the slider as a percentage; 0.3 shows as 30.
        jSliderbgDensity.setValue((int) (cp.bgDensity * 100));
        jCheckBoxBgPinchouts.setSelected(cp.bgPinchouts);

        enableBG();

        //block caption items
        jCheckBoxCaptions.setSelected(cp.plotBlockCaptions);
        if (cp.blockCapTop) {
            jRadioButtonCapTop.setSelected(true);
        } else {
            jRadioButtonCapBase.setSelected(true);
        }
        jSpinnerCapHeight.setValue((int) cp.blockCapHeight);
        if (cp.blockCapAlignChart) {
            jRadioButtonCapAlignChart.setSelected(true);
        } else {
            jRadioButtonCapAlignBlocks.setSelected(true);
        }
        jComboBoxBlockCapFontSize.setSelectedItem(cp.blockcapFontSize);
        ComboboxItem.setComboBoxItemByValue(jComboBoxBCWellNames, cp.blockCapWellNameDisplay);

        jPanelWellObj.setVisible(false);
        if (block != null) {
            // The age limits are scaled by the age format multiplier, so the 0.1 to 1000 bounds
            // follow the MA or KA setting.
            ageVerifier = new SbugsInputVerifier((float) (0.1f / cp.ageFormat.getMultiplyer()),
                    (float) (1000.0 / cp.ageFormat.getMultiplyer()), block.getProp().getSingleScale());
            depthVerifier = new SbugsInputVerifier(1, 100000.0f, block.getProp().getSingleScale());

            if (block instanceof WellBlock) {
                WellBlock wBlock = (WellBlock) block;

                // Limits are held in metres and shown in the block's own depth units.
                double blockMin = DepthUtils.convFromM(wBlock.getProp().getMin(), block.getProp().getDepthUnits(),
                        block.getWell().getSectionType());
                double blockMax = DepthUtils.convFromM(wBlock.getProp().getMax(), block.getProp().getDepthUnits(),
                        block.getWell().getSectionType());

                switch (block.getProp().getScaleType()) {
                    case AGE:
                        // On an age scale the stored limits are ages, turned into metre depths
                        // through the LOC and then into display units, so the top and base fields
                        // always hold depths for a well block.
                        blockMin = DepthUtils.convFromM(block.getInterp().getLOC().getDepth(wBlock.getProp().getMin(), null, null, true),
                                block.getProp().getDepthUnits(), block.getWell().getSectionType());
                        blockMax = DepthUtils.convFromM(block.getInterp().getLOC().getDepth(wBlock.getProp().getMax(), null, null, false),
                                block.getProp().getDepthUnits(), block.getWell().getSectionType());
                        break;
                    case MD:
                        break;
                    case TVD:
                        break;
                }

                jTextFieldTopDepth.setText(SB.floatString(blockMin, 2));
                jTextFieldBaseDepth.setText(SB.floatString(blockMax, 2));
            } else if (block instanceof SchemeBlock) {
                jLabelTopDepth.setText("Min age:");
                jLabelBaseDepth.setText("Max age:");
                // Values above 999.99 are shown without decimals; smaller ones keep their full
                // float text.
                jTextFieldTopDepth.setText(block.getProp().getMin() > 999.99
                        ? SB.floatString(block.getProp().getMin(), 0) : "" + block.getProp().getMin());
                jTextFieldBaseDepth.setText(block.getProp().getMax() > 999.99
                        ? SB.floatString(block.getProp().getMax(), 0) : "" + block.getProp().getMax());

                // Scheme blocks are measured in age only, so the scale type and depth unit panels
                // are hidden.
                jPanelBlockScaleType.setVisible(false);
                jPanelBlockUnits.setVisible(false);
            }

            if (block.getProp().getUnits() == 'F') {
                jRadioButtonFeet.setSelected(true);
            } else {
                jRadioButtonMetres.setSelected(true);
            }
            units = block.getProp().getDepthUnits();
            scaleType = block.getProp().getScaleType();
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
                    assert false;
            }

            // Scheme blocks keep the "Min age"/"Max age" labels set above.
            if (block.getWell() != null && !(block instanceof SchemeBlock)) {
                updateDepthLabels();
            }

            ((JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent())
                    .setInputVerifier(scaleType == ScaleType.AGE ? ageVerifier : depthVerifier);
            setAgeVisible();
            updateAges();
            // Passing false keeps the block's existing scale rather than working out a new
            // default.
            setScaleCombo(false);

            // LOC stuff
            if (block.getWell() != null && block.getInterp().getLOC() != null) {
                jLabelLOCMinAge.setText("(min: " + SB.round(block.getInterp().getLOC().getMinAge(), 2) + ")");
                jLabelLOCMaxAge.setText("(max: " + SB.round(block.getInterp().getLOC().getMaxAge(), 2) + ")");
            } else {
                // Without a well and a LOC, ages cannot be turned into depths, so the age scale
                // cannot be offered.
                jRadioButtonAGE.setSelected(false);
                jRadioButtonAGE.setEnabled(false);
            }

            // Only scheme blocks, and only when allowed, let the user pick a well or well list and
            // an interpretation version.
            if (block instanceof SchemeBlock && allowSchemeSetWell) {
                if (block.getWellList() != null) {
                    // A well list takes precedence over a single well.
                    wellObj = block.getWellList();
                } else {
                    wellObj = block.getWell();
                }
                jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");

                try {
                    for (InterpHdr interp : sbdb.getInterps()) {
                        interpModel.addElement(interp);
                    }
                    jComboBoxVersion.setSelectedItem(sbdb.getInterp(block.getInterpID()));
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
                jPanelWellObj.setVisible(true);
            }
        } else {
            // With no block there are no block properties to edit.
            jTabbedPane1.remove(jPanelBlockProperties);
        }

        // Initialises all the form items for editing the header panel settings
        PanelWellHeader hdr = cp.header != null ? cp.header : new PanelWellHeader();
        jTextFieldHdrHeight.setText("" + ((Float) hdr.height).intValue());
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
        // Called directly so the location format buttons match the restored checkbox.
        jCheckBoxLocationActionPerformed(null);
        jCheckBoxOperator.setSelected(hdr.operator);
        jCheckBoxSpud.setSelected(hdr.spud);

        jCheckBoxLogo.setSelected(hdr.logo);
        jCheckBoxBorder.setSelected(hdr.border);
        jCheckBoxScale.setSelected(hdr.scale);
        jCheckBoxComments.setSelected(hdr.comments);
        jCheckBoxDepthInterval.setSelected(hdr.depthInterval);
        jCheckBoxTD.setSelected(hdr.td);

        // A null header means the "None" style; otherwise the style picks the well or free card.
        if (cp.header != null) {
            if (cp.header.style == HeaderStyle.WELL) {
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
        jTextAreaHdrTitle.setText(hdr.title);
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
        ComboboxItem.setComboBoxItemByValue(jComboBoxWellName, hdr.wellNameDisplay);

        // Enable items if header panel not null
        enableHeaderFields(cp.header != null);

        // Key panel
        PanelKey key = cp.key != null ? cp.key : new PanelKey();
        jCheckBoxKey.setSelected(cp.key != null);
        jCheckBoxKeyText.setSelected(key.text);
        jCheckBoxKeyBnd.setSelected(key.bndKey);
        jTextFieldKeyHeight.setText("" + (int) key.height);
        textFieldSeparation.setText("" + (int) key.separatorWidth);
        jCheckBoxKeyBorder.setSelected(key.border);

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
        enableKeyFields(cp.key != null);

        // A non-editable template keeps only the block properties tab, and copying from another
        // chart is blocked.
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

        // A read-only template can still be viewed, but OK is disabled so nothing is written.
        if (canWrite) {
            getRootPane().setDefaultButton(jButtonOK);
        } else {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText("Template is read-only");
        }

        // Highlight the last selected tab
        if (jTabbedPane1.getTabCount() > tab) {
            jTabbedPane1.setSelectedIndex(tab);
        }

        enumComboChartDatum.init(ChartProperties.ChartDatum.class);
        enumComboChartDatum.setSelectedItem(cp.getChartDatum());
    }

    /**
     * Set the total header height text box value after one of the 2 spinners changes
     */
    private void setTotalHeaderHeight() {

        int capHeight = Integer.parseInt(jSpinnerCaption.getValue().toString());
        int subHeaderHeight = Integer.parseInt(jSpinnerSubHeader.getValue().toString());
        jTextFieldTotalHeaderHeight.setText("" + (capHeight + subHeaderHeight));
    }

    /**
     * Sets the apply button listener
     * @param listener apply button to listen for
     */
    public void setApplyActionListener(ActionListener listener) {

        applyListener = listener;
        jButtonApply.setVisible(listener != null);
    }

    /**
     * Sets the properties object enabled or disabled depending on the scheme
     */
    private void enableBG() {

        jSliderbgDensity.setEnabled(scheme != null);
        jCheckBoxbgBlocks.setEnabled(scheme != null);
        jComboBoxHier.setEnabled(scheme != null);
        jCheckBoxBgPinchouts.setEnabled(scheme != null);
    }

    /**
     * Rebuilds the hierarchy levels for the current scheme; with no scheme the combo is left
     * empty.
     */
    private void fillHierCombo() {

        // clear the input combo box
        hierModel.removeAllElements();
        // there is no scheme, so we do nothing else
        if (scheme == null) {
            return;
        }
        int nHier = IGDIntervalZone.getNHier(scheme.getIGDType(), true);
        // otherwise we load the hierarchy names into the input combo box
        for (int i = 1; i <= nHier; i++) {
            hierModel.addElement(IGDIntervalZone.getHierName(scheme.getIGDType(), i));
        }
        // Selects the last, deepest level by default; init overrides this with the saved level.
        jComboBoxHier.setSelectedIndex(nHier - 1);
    }

    /**
     * Sets the age min and max value visibility. The age values will only show
     * for a well block with a LOC when the age scale is selected
     */
    private void setAgeVisible() {

        // The instanceof test also excludes a null block.
        boolean b = block != null && block instanceof WellBlock && block.getInterp().getLOC() != null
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
     * Sets the range for the scale combo
     */
    private void setScaleCombo(boolean change) {

        float scale = 0.f;

        if (jRadioButtonAGE.isSelected()) {
            // The age scale list comes from SchemeBlock; depth scales come from the database.
            SchemeBlock.fillScaleCombo(scaleModel);
            // A well block's ages are in the age fields; other blocks hold ages in top and base.
            float minAge = Float.parseFloat((block instanceof WellBlock ? jTextFieldMinAge : jTextFieldTopDepth).getText());
            float maxAge = Float.parseFloat((block instanceof WellBlock ? jTextFieldMaxAge : jTextFieldBaseDepth).getText());
            if (change) {
                scale = SchemeBlock.calcIdealScale(minAge, maxAge);
            }
            ((JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(ageVerifier);
        } else {
            try {
                sbdb.getChartScales(scaleModel);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            // Depth fields are in display units and are converted to metres before the default
            // scale is worked out.
            float topDepth = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()),
                    units, block.getWell().getSectionType());
            float baseDepth = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()),
                    units, block.getWell().getSectionType());
            if (change) {
                scale = WellBlock.getDefaultScale(topDepth, baseDepth, units.getChar());
            }
            ((JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(depthVerifier);
        }

        if (!change) {
            scale = block.getProp().getSingleScale();
        }
        // Ensure the  item is there
        if (scaleModel.getIndexOf(scale) < 0) {
            scaleModel.addElement(Float.valueOf(scale).intValue());
        }

        scaleModel.setSelectedItem(scale);    // Highlight the scale
    }

    /**
     * Update the text of the age text fields from the LOC, when the block has a well with a LOC
     * and the age scale is selected.
     */
    private void updateAges() {

        // Ages can only be derived from depths through a LOC, and only on the age scale.
        if (block == null || block.getWell() == null || block.getInterp().getLOC() == null
                || !jRadioButtonAGE.isSelected()) {
            return;
        }

        // The top and base fields are in display units; the LOC works in metres.
        double topDepth = DepthUtils.convToM(Double.parseDouble(jTextFieldTopDepth.getText()), units,
                block.getWell().getSectionType());
        double baseDepth = DepthUtils.convToM(Double.parseDouble(jTextFieldBaseDepth.getText()), units,
                block.getWell().getSectionType());

        // The x of the range is the minimum age and the y the maximum.
        Point2D ageRange = block.getInterp().getLOC().getAgeRange(topDepth, baseDepth);

        jTextFieldMinAge.setText("" + SB.round(ageRange.getX(), 2));
        jTextFieldMaxAge.setText("" + SB.round(ageRange.getY(), 2));
    }

    /**
     * Enable/ disable header options (depending on whether there's a header or not)
     *
     * @param b Whether enabled or not
     */
    private void enableHeaderFields(boolean b) {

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
     * Enable/ disable  key options (depending on whether there's a key or not)
     *
     * @param b Whether enabled or not
     */
    private void enableKeyFields(boolean b) {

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
     * Updates the labels for the depth text fields.
     */
    private void updateDepthLabels() {

        if (jRadioButtonTVD.isSelected()) {
            jLabelTopDepth.setText("Top TVD:");
            jLabelBaseDepth.setText("Base TVD:");
        } else if (jRadioButtonMD.isSelected() || jRadioButtonAGE.isSelected()) {
            jLabelTopDepth.setText("Top Depth:");
            jLabelBaseDepth.setText("Base Depth:");
        } else {
            assert false;
        }
    }

    /**
     * Losing focus recalculates the read-only ages so they follow the edited depth.
     */
    private void jTextFieldTopDepthFocusLost(FocusEvent e) {

        updateAges();
    }

    private void jTextFieldTopDepthKeyTyped(KeyEvent e) {

        // Limits the field to DEPTHLEN characters of float input and beeps on a rejected key.
        if (SB.floatFieldVal(jTextFieldTopDepth, DEPTHLEN, e, true)) {
            getToolkit().beep();
        }
    }

    private void jTextFieldBaseDepthFocusLost(FocusEvent e) {

        updateAges();
    }

    private void jTextFieldBaseDepthKeyTyped(KeyEvent e) {

        if (SB.floatFieldVal(jTextFieldBaseDepth, DEPTHLEN, e, true)) {
            getToolkit().beep();
        }
    }

    private void jButtonDefaultFontActionPerformed(ActionEvent e) {

        // Resets to the spinner's default of 8.5 points.
        jSpinnerFontSize.setValue(8.5);
    }

    private void jButtonForegroundActionPerformed(ActionEvent e) {

        // A cancelled chooser returns null, which leaves the colour unchanged.
        Color c = JColorChooser.showDialog(this, "Foreground Colour", jTextFieldForeground.getBackground());
        if (c != null) {
            jTextFieldForeground.setBackground(c);
        }
    }

    private void jButtonBackgroundActionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(this, "Background Colour", jTextFieldBackground.getBackground());
        if (c != null) {
            jTextFieldBackground.setBackground(c);
        }
    }

    /**
     * The user picks a scheme type first, then a scheme of that type; cancelling either step
     * leaves the current scheme.
     */
    private void jButtonSelectSchemeActionPerformed(ActionEvent e) {
        // Process data for the scheme selection dialog
        DialogSelectIGDType typeDialog = new DialogSelectIGDType(this, true, false, false, false, false);
        typeDialog.setLocationRelativeTo(this);
        typeDialog.setVisible(true);

        if (!typeDialog.isOK()) {
            return;
        }

        // now the scheme type is selected
        List<IGDScheme> igdSchemes;
        try {
            igdSchemes = sbdb.getIGDSchemes(typeDialog.getIgdType());
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError("Error loading schemes", ex, this);
            return;
        }

        //Display the dialog so the user can select a scheme
        Collections.sort(igdSchemes);
        DialogList<IGDScheme> dialog = new DialogList<>(this, true, "Select Scheme",
                null, igdSchemes, true, false, new RestrictableListRenderer());

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (dialog.getSelection() != null) {
            scheme = dialog.getSelection();
            jTextFieldbgScheme.setText(scheme.toString());

            fillHierCombo();
            enableBG();
        }
    }


    /**
     * Clearing the scheme also empties the level combo and disables the background options.
     */
    private void jButtonClearSchemeActionPerformed(ActionEvent e) {
        scheme = null;
        jTextFieldbgScheme.setText("");
        fillHierCombo();
        enableBG();
    }

    private void jButtonGapHatchColourActionPerformed(ActionEvent e) {
        Color c = JColorChooser.showDialog(this, "Interval Sample Gap Colour", jTextFieldGapHatchColour.getBackground());
        if (c != null) {
            jTextFieldGapHatchColour.setBackground(c);
        }

    }

    private void jSpinnerCaptionStateChanged(ChangeEvent e) {
        setTotalHeaderHeight();
    }

    private void jSpinnerSubHeaderStateChanged(ChangeEvent e) {
        setTotalHeaderHeight();
    }

    private void jCheckBoxLocationActionPerformed(ActionEvent e) {
        jRadioButtonLocDMS.setEnabled(jCheckBoxLocation.isSelected());
        jRadioButtonLocDec.setEnabled(jCheckBoxLocation.isSelected());
    }

    private void jButtonWellObjActionPerformed(ActionEvent e) {
        // Only scheme blocks show the well object panel, so this is only reached for them.
        assert block.getBlockType() == BlockType.SCHEME;

        DialogChartBlockImport dialog = new DialogChartBlockImport(
                this, true, sbdb, block.getBlockType());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            wellObj = dialog.getObject();
            jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");
        }
    }


    private void jButtonWellObjClearActionPerformed(ActionEvent e) {
        wellObj = null;
        jTextFieldWellObj.setText("");
    }

    private void jRadioButtonMDActionPerformed(ActionEvent e) {
        scaleTypeChange(ScaleType.MD);
    }

    private void jRadioButtonTVDActionPerformed(ActionEvent e) {
        scaleTypeChange(ScaleType.TVD);
    }

    private void jRadioButtonAGEActionPerformed(ActionEvent e) {
        scaleTypeChange(ScaleType.AGE);
    }

    private void jRadioButtonMetresActionPerformed(ActionEvent e) {
        setUnits();
    }

    private void jRadioButtonFeetActionPerformed(ActionEvent e) {
        setUnits();
    }

    /**
     * The three header styles share one handler pattern: enable fields unless None is chosen, and
     * show the matching card.
     */
    private void jRadioButtonHdrNoneActionPerformed(ActionEvent e) {

        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        ((java.awt.CardLayout) jPanelHdrCards.getLayout()).show(jPanelHdrCards, "cardNone");
    }

    private void jRadioButtonHdrWellActionPerformed(ActionEvent e) {

        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        ((java.awt.CardLayout) jPanelHdrCards.getLayout()).show(jPanelHdrCards, "cardWell");
    }

    private void jRadioButtonHdrFreeActionPerformed(ActionEvent e) {

        enableHeaderFields(!jRadioButtonHdrNone.isSelected());
        ((java.awt.CardLayout) jPanelHdrCards.getLayout()).show(jPanelHdrCards, "cardFree");
    }

    /**
     * Sets all chart/ block specific properties
     *
     * @return {@code true} if we changed something that affects the chart immediately; where we need to repaint the screen
     */
    private boolean applyChanges() throws InvalidFieldException {

        // the flag which tells whether or not the chart properties changed
        boolean hasChanged;

        // Each setter returns whether its value differed, and the results are combined into one
        // change flag.
        hasChanged = cp.setFont((String) jComboBoxFont.getSelectedItem());

        hasChanged |= cp.setFontSize(((Double) jSpinnerFontSize.getValue()).floatValue());

        if (cp.setMargin(((Integer) jSpinnerMargin.getValue()).floatValue())) {
            hasChanged = true;
        }
        if (cp.setPanelSubHeaderHeight(((Integer) jSpinnerSubHeader.getValue()).floatValue())) {
            hasChanged = true;
        }
        hasChanged |= cp.setPanelCaptionHeight(((Integer) jSpinnerCaption.getValue()).floatValue());
        hasChanged |= cp.setPanelExtCaptionHeight(((Integer) jSpinnerExtCaption.getValue()).floatValue());

        if (cp.setCorrections(jCheckBoxCorrectDepth.isSelected(), jCheckBoxCorrectCuttings.isSelected())) {
            hasChanged = true;
        }

        if (cp.setAgeFormat(jRadioButtonAFMA.isSelected() ? AgeFormat.MA : AgeFormat.KA)) {
            hasChanged = true;
        }

        if (cp.setForeground(jTextFieldForeground.getBackground())) {
            hasChanged = true;
        }
        if (cp.setBackground(jTextFieldBackground.getBackground())) {
            hasChanged = true;
        }
        if (cp.setGapHatchColour(jTextFieldGapHatchColour.getBackground())) {
            hasChanged = true;
        }
        if (cp.setGreyscale(jCheckBoxGreyscale.isSelected())) {
            hasChanged = true;
        }

        hasChanged |= cp.setBlankPanel(((Integer) jSpinnerBlankSpace.getValue()).floatValue(),
                jCheckBoxBlankRelative.isSelected());

        // Set scheme properties: ID and discretization parameters
        if (cp.setSchID(scheme == null ? 0 : scheme.getID())) {
            hasChanged = true;
        }
        // Adds 1 back to the 0-based combo index; an empty combo gives level 0.
        if (cp.setHier(jComboBoxHier.getSelectedIndex() + 1)) {
            hasChanged = true;
        }

        if (cp.setbgDensity(jSliderbgDensity.getValue() / 100f)) {
            hasChanged = true;
        }
        // Set scheme properties: display checkboxes
        if (cp.setbgBlocks(jCheckBoxbgBlocks.isSelected())) {
            hasChanged = true;
        }
        if (cp.setbgPinchouts(jCheckBoxBgPinchouts.isSelected())) {
            hasChanged = true;
        }

        if (cp.setDrawEmptyPanels(jCheckBoxDrawEmptyPanels.isSelected())) {
            hasChanged = true;
        }

        if (cp.setDrawDisconfs(jCheckBoxDrawDisconfs.isSelected())) {
            hasChanged = true;
        }

        if (cp.setDrawDisconfDuration(jCheckBoxDrawDisconfDuration.isSelected())) {
            hasChanged = true;
        }

        // The instanceof test skips a null selection and leaves the datum unchanged.
        if (enumComboChartDatum.getSelectedItem() instanceof ChartDatum) {
            ChartDatum selected = (ChartDatum) enumComboChartDatum.getSelectedItem();
            if (selected != cp.getChartDatum()) {
                cp.setChartDatum(selected);
                hasChanged = true;
            }
        }

        hasChanged |= cp.setBorder(jCheckBoxChartBorder.isSelected());

        hasChanged |= cp.setDrawCorrelationTicks(jCheckBoxCorrTick.isSelected());

        //block caption items
        hasChanged |= cp.setBlockCap(jCheckBoxCaptions.isSelected(), ((Integer) jSpinnerCapHeight.getValue())
                .floatValue(), jRadioButtonCapTop.isSelected(), jRadioButtonCapAlignChart.isSelected(),
                (FontSize) jComboBoxBlockCapFontSize.getSelectedItem());
        // Each item holds a WellNameDisplay value behind a readable label.
        ComboboxItem<WellNameDisplay> display = (ComboboxItem) jComboBoxBCWellNames.getSelectedItem();
        hasChanged |= cp.setBlockCapWellNameDisplay(display.getValue());

        if (cp.setNvFreeze((Integer) jSpinnerVfreeze.getValue())) {
            hasChanged = true;
        }
        hasChanged |= cp.setMapAlign(jCheckBoxMapAlign.isSelected());

        //******
        // Set header data
        //******
        PanelWellHeader hdrPanel = null;
        // A header is built only for the Well or Free styles; None stores a null header.
        if (!jRadioButtonHdrNone.isSelected()) {
            hdrPanel = new PanelWellHeader();
            float height = Float.parseFloat(jTextFieldHdrHeight.getText());
            // Header height is at least 20; a typed 5 is stored as 20.
            if (height < 20) {
                height = 20;
            }
            hdrPanel.height = height;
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

            if (jRadioButtonHdrTop.isSelected()) {
                hdrPanel.orientation = Orientation.TOP;
            } else {
                hdrPanel.orientation = Orientation.BOTTOM;
            }

            if (jRadioButtonHdrWell.isSelected()) {
                hdrPanel.style = HeaderStyle.WELL;
            } else {
                hdrPanel.style = HeaderStyle.FREE;
            }
            hdrPanel.title = jTextAreaHdrTitle.getText().trim();
            hdrPanel.author = jTextFieldHdrAuthor.getText().trim();
            hdrPanel.enclosure = jTextFieldHdrEnclosure.getText().trim();
            hdrPanel.templName = jCheckBoxHdrTemplName.isSelected();
            hdrPanel.templDescr = jCheckBoxHdrTemplDescr.isSelected();
            hdrPanel.templDate = jCheckBoxHdrTemplDate.isSelected();
            hdrPanel.clientName = jCheckBoxClientName.isSelected();
            hdrPanel.wellListName = jCheckBoxHdrWellList.isSelected();
            // The well name combo uses its own model, so its selection is separate from the block
            // caption combo.
            ComboboxItem<WellNameDisplay> item = (ComboboxItem) jComboBoxWellName.getSelectedItem();
            hdrPanel.wellNameDisplay = item.getValue();
        }

        // The chart counts as changed only when the new header differs from the old one.
        if (!SB.equal(cp.header, hdrPanel)) {
            hasChanged = true;
        }
        cp.header = hdrPanel;
        //******

        //******
        // Set key data
        //******
        PanelKey keyPanel = null;
        if (jCheckBoxKey.isSelected()) {
            keyPanel = new PanelKey();
            if (jRadioButtonKeyLeft.isSelected()) {
                keyPanel.orientation = PanelKey.Orientation.LEFT;
            } else if (jRadioButtonKeyRight.isSelected()) {
                keyPanel.orientation = PanelKey.Orientation.RIGHT;
            } else if (jRadioButtonKeyTop.isSelected()) {
                keyPanel.orientation = PanelKey.Orientation.TOP;
            } else if (jRadioButtonKeyBottom.isSelected()) {
                keyPanel.orientation = PanelKey.Orientation.BOTTOM;
            }

            keyPanel.text = jCheckBoxKeyText.isSelected();
            keyPanel.bndKey = jCheckBoxKeyBnd.isSelected();

            // Key height is at least 20, as for the header.
            float height = Float.parseFloat(jTextFieldKeyHeight.getText());
            if (height < 20) {
                height = 20;
            }
            keyPanel.height = height;

            try {
                float separation = Float.parseFloat(textFieldSeparation.getText());
                // A separator wider than half the key height is cut to a twentieth of it; height
                // 100 and separation 60 gives 5.
                if (separation > height / 2) {
                    separation = (int) (height / 20);
                }
                if (separation < 0) {
                    separation = 0;
                }
                keyPanel.separatorWidth = separation;
            } catch (NumberFormatException ex) {
                keyPanel.separatorWidth = 0;
            }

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

        if (!SB.equal(cp.key, keyPanel)) {
            hasChanged = true;
        }
        cp.key = keyPanel;
        //******

        boolean blockChange = false;

        if (block != null) {
            assert this.units == (jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);
            if (block.getProp().setUnits(units.getChar())) {
                blockChange = true;
            }

            float min, max;
            // On an age scale a well block takes the derived read-only age fields, while a scheme
            // block takes its top and base fields directly.
            if (scaleType == ScaleType.AGE) {
                min = (float) SB.round(Double.parseDouble((block instanceof WellBlock ? jTextFieldMinAge
                        : jTextFieldTopDepth).getText()), 3);
                max = (float) SB.round(Double.parseDouble((block instanceof WellBlock ? jTextFieldMaxAge
                        : jTextFieldBaseDepth).getText()), 3);
            } else {
                // Depth limits are stored in metres whatever units are shown.
                min = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()),
                        units, block.getWell().getSectionType());
                max = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()),
                        units, block.getWell().getSectionType());
            }
            float scale = Float.parseFloat("" + jComboBoxVerticalScale.getSelectedItem());

            if (block.getProp().setLimits(min, max)) {
                blockChange = true;
            }
            // A scale of 0 is replaced by the range itself; min 100 and max 350 gives 250.
            if (scale == 0f) {
                scale = max - min;
            }
            if (block.getProp().setScale(scale)) {
                blockChange = true;
            }
            if (block.getProp().setScaleType(scaleType)) {
                blockChange = true;
            }
            block.setUnits(units);

            // A change of well or well list is only applied when the dialog allowed choosing one.
            if (allowSchemeSetWell && block instanceof SchemeBlock) {
                Object blockObj = block.getWellList() != null ? block.getWellList() : block.getWell();
                // Compared by reference, so only an object picked in this dialog counts as a
                // change.
                if (blockObj != wellObj) {
                    blockChange = true;

                    try {
                        if (wellObj instanceof WellList) {
                            WellList wellList = (WellList) wellObj;
                            // The wells of the list are loaded before the list is attached to the
                            // block.
                            sbdb.getWellIterator(wellList.getID());    // Load the wells
                            block.setWellList(wellList);
                        } else {
                            // Anything other than a well list is taken as a list of wells, and
                            // only the first is used; an empty or null list sets no well.
                            List<Well> wells = (List) wellObj;
                            Well well = wells != null && !wells.isEmpty() ? wells.get(0) : null;
                            if (well != null) {
                                well.loadSamples();
                                well.loadInterps();
                            }
                            block.setWell(well);
                        }
                    } catch (SQLException | SBException sql) {
                        SbugsExceptionHandler.showStackError(sql, this);
                    }
                }
                InterpHdr interp = (InterpHdr) jComboBoxVersion.getSelectedItem();
                if (interp.getInterpID() != block.getInterpID()) {
                    blockChange = true;
                    try {
                        block.setInterpID(interp.getInterpID());
                    } catch (SQLException sql) {
                        FrameRensaza.showStackError("SQL Error", sql, sbdb);
                    } catch (SBException sbe) {
                        StackError.showStackError("Error", sbe);
                    }

                }
            }
        }

        // Store the last displayed tab
        tab = jTabbedPane1.getSelectedIndex();

        // Encoding writes the new properties to the database.
        if (hasChanged || blockChange || alwaysEncode) {
            cp.encode(sbdb);
            return true;
        }
        return false;
    }

    /**
     * Updates the scale type, the text of the minimum and maximum age
     * text fields and possibly the scale combo box.
     */
    private void scaleTypeChange(ScaleType newType) {

        // Radio button actions fire on reselection too, so a repeat of the same type does nothing.
        if (newType == scaleType) {
            return;
        }

        if (newType == ScaleType.AGE) {
            // the new scale type is age
            // update the text of the minumum and maximum age displayed
            updateAges();
            // switch the range for the combo-box
            setScaleCombo(true);
        } else if (scaleType == ScaleType.AGE) {
            // changing from age to depth
            // switch the range for the combo-box
            setScaleCombo(true);
        }
        // age visibility may have changed
        setAgeVisible();
        // update the depth labels
        updateDepthLabels();
        // set the new scale type
        scaleType = newType;
    }

    /**
     * Convert the depths on the screen when the units change.
     */
    private void setUnits() {

        if (jRadioButtonFeet.isSelected() && units != DepthUnits.F) {
            units = DepthUnits.F;
            try {
                jTextFieldTopDepth
                        .setText("" + DepthUtils.convFromM(Float.parseFloat(jTextFieldTopDepth.getText()), DepthUnits.F));
            } catch (NumberFormatException e) {
                // Unparseable text is reset to 0.0 rather than left in the old units.
                jTextFieldTopDepth.setText("0.0");
            }
            try {
                jTextFieldBaseDepth
                        .setText("" + DepthUtils.convFromM(Float.parseFloat(jTextFieldBaseDepth.getText()), DepthUnits.F));
            } catch (NumberFormatException e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        } else if (jRadioButtonMetres.isSelected() && units != DepthUnits.M) {
            units = DepthUnits.M;
            try {
                jTextFieldTopDepth
                        .setText("" + DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()), DepthUnits.F));

            } catch (NumberFormatException e) {
                jTextFieldTopDepth.setText("0.0");
            }
            try {
                jTextFieldBaseDepth
                        .setText("" + DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()), DepthUnits.F));
            } catch (NumberFormatException e) {
                jTextFieldBaseDepth.setText("0.0");
            }
        }
    }

    /**
     * Checks block age values for validity and complete
     *
     * @return whether the values are valid and complete
     */
    private boolean checkBlockAgeValues() {

        if (block != null) {
            assert this.units == (jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);

            float min, max;
            if (scaleType == ScaleType.AGE) {
                min = (float) SB.round(Double.parseDouble((block instanceof WellBlock ? jTextFieldMinAge
                        : jTextFieldTopDepth).getText()), 3);
                max = (float) SB.round(Double.parseDouble((block instanceof WellBlock ? jTextFieldMaxAge
                        : jTextFieldBaseDepth).getText()), 3);
            } else {
                min = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()),
                        units, block.getWell().getSectionType());
                max = (float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()),
                        units, block.getWell().getSectionType());
            }

            // reject an inverted range
            if (min > max) {
                if (block instanceof WellBlock) {
                    // The warning text depends on the section type, since depth direction differs
                    // between a well and other sections.
                    if (block.getWell().getSectionType() == SectionType.WELL) {
                        JOptionPane.showMessageDialog(this, "Top depth is greater than base depth", getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this, "Top depth is less than base depth", getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "Max age must be greater than min age", getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the dialog from another chart's properties, keeping the current background scheme ID
     * and the OK button state.
     */
    private void jButtonCopyActionPerformed(ActionEvent e) {
        ChartManager cm = getParent() instanceof FrameChart ? ((FrameChart) getParent()).getChartManager()
                : SbugsSession.getSession().getChartManager();

        DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, cm, null, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (dialog.selection != null && dialog.selection.size() > 0) {
            ChartTemplateBase b = dialog.selection.get(0);
            Component openTab = jTabbedPane1.getSelectedComponent();
            if (b instanceof ChartTemplateBase) {
                // Only chart templates, which have no block type, can be copied.
                if (b.getType() == null) {
                    try {
                        ChartTemplate chart = cm.getChartTemplate(b.getID());
                        if (chart != null) {
                            String props = chart.getProperties();
                            ChartProperties newCp = new ChartProperties(props, scheme != null ? scheme.getID() : 0);
                            String header = chart.getHeaderProperties();
                            if (StringUtils.isNotBlank(header)) {
                                newCp.header = new PanelWellHeader(header);
                            }
                            init(newCp, true, jButtonOK.isEnabled());
                            // init can change the selected tab, so the tab open before the copy is
                            // restored.
                            jTabbedPane1.setSelectedComponent(openTab);
                        }
                    } catch (SQLException ex) {
                        StackError.showStackError(ex);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "Select a CHART to copy from, not a block template",
                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    /**
     * When we press Apply button, apply the requested properties and inform the apply listener
     * if something has changed.
     *
     * @param e <code>ActionEvent</code>
     */
    private void jButtonApplyActionPerformed(ActionEvent e) {
        boolean valuesOK = checkBlockAgeValues();
        if (!valuesOK) {
            return;
        }
        boolean changed = true;
        try {
            // Do the update and if something has actually changed, inform the listener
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


    private void jButtonHelpActionPerformed(ActionEvent e) {
        HelpUtils.openHelp("dialogchartproperties.html");
    }

    private void jCheckBoxKeyActionPerformed(ActionEvent e) {
        enableKeyFields(jCheckBoxKey.isSelected());
    }

    private void jTextFieldHdrHeightKeyTyped(KeyEvent e) {
        if (SB.intFieldVal(jTextFieldKeyHeight, 3, e, false)) {
            getToolkit().beep();
        }
    }

    /**
     * OK marks the dialog as confirmed only when something changed; otherwise it just closes and
     * isOK stays false.
     */
    private void jButtonOkActionPerformed(ActionEvent e) {
        boolean valuesOK = checkBlockAgeValues();
        if (!valuesOK) {
            return;
        }
        boolean changed = true;
        try {
            // Do the update and note whether something has actually changed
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


    private void jButtonCancelActionPerformed(ActionEvent e) {
        dispose();
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");
        dialogPane = new JPanel();
        buttonBar = new JPanel();
        jButtonApply = new JButton();
        jButtonCopy = new JButton();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jButtonCancel = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanelBlockProperties = new JPanel();
        panel2 = new JPanel();
        jLabelTopDepth = new JLabel();
        jTextFieldTopDepth = new JTextField();
        jTextFieldMinAge = new JTextField();
        jLabelMinAge = new JLabel();
        jLabelLOCMinAge = new JLabel();
        jLabelBaseDepth = new JLabel();
        jTextFieldBaseDepth = new JTextField();
        jTextFieldMaxAge = new JTextField();
        jLabelMaxAge = new JLabel();
        jLabelLOCMaxAge = new JLabel();
        jLabelBlockScale = new JLabel();
        jComboBoxVerticalScale = new JComboBox<>();
        jLabelScale = new JLabel();
        jPanelWellObj = new JPanel();
        jLabelWellObj = new JLabel();
        jTextFieldWellObj = new JTextField();
        jButtonWellObj = new JButton();
        jButtonWellObjClear = new JButton();
        jLabelBlockVersion = new JLabel();
        jComboBoxVersion = new JComboBox<>();
        panel3 = new JPanel();
        jPanelBlockScaleType = new JPanel();
        jRadioButtonMD = new JRadioButton();
        jRadioButtonTVD = new JRadioButton();
        jRadioButtonAGE = new JRadioButton();
        jPanelBlockUnits = new JPanel();
        jRadioButtonMetres = new JRadioButton();
        jRadioButtonFeet = new JRadioButton();
        jPanelFonts = new JPanel();
        jLabelFontName = new JLabel();
        jComboBoxFont = new JComboBox<>();
        jLabelFontSize = new JLabel();
        jSpinnerFontSize = new JSpinner();
        jLabelFontSizeUnits = new JLabel();
        jButtonDefaultFont = new JButton();
        jPanelColours = new JPanel();
        jLabelForeground = new JLabel();
        jTextFieldForeground = new JTextField();
        jButtonForeground = new JButton();
        jCheckBoxGreyscale = new JCheckBox();
        jLabelBackground = new JLabel();
        jTextFieldBackground = new JTextField();
        jButtonBackground = new JButton();
        jPanelBackgroundShading = new JPanel();
        jLabelFromScheme = new JLabel();
        jTextFieldbgScheme = new JTextField();
        jButtonSelectScheme = new JButton();
        jButtonClearScheme = new JButton();
        jLabelFromLevel = new JLabel();
        jComboBoxHier = new JComboBox<>();
        jLabelDensity = new JLabel();
        jSliderbgDensity = new JSlider();
        jCheckBoxbgBlocks = new JCheckBox();
        jCheckBoxBgPinchouts = new JCheckBox();
        jLabelIntervalGap = new JLabel();
        jTextFieldGapHatchColour = new JTextField();
        jButtonGapHatchColour = new JButton();
        jPanelDimensions = new JPanel();
        jPanelHeaders = new JPanel();
        jLabelPanelCaptionHeight = new JLabel();
        jSpinnerCaption = new JSpinner();
        jLabelExtendedCaptionHeight = new JLabel();
        jSpinnerExtCaption = new JSpinner();
        jLabelSubHeaderHeight = new JLabel();
        jSpinnerSubHeader = new JSpinner();
        jLabelTotalPanelHeaderHeight = new JLabel();
        jTextFieldTotalHeaderHeight = new JTextField();
        jPanelBlockCaptions = new JPanel();
        jCheckBoxCaptions = new JCheckBox();
        jRadioButtonCapTop = new JRadioButton();
        jRadioButtonCapBase = new JRadioButton();
        jLabelBlockCaptionsHeight = new JLabel();
        jSpinnerCapHeight = new JSpinner();
        jRadioButtonCapAlignChart = new JRadioButton();
        jRadioButtonCapAlignBlocks = new JRadioButton();
        jLabelBlockCaptionsFontSize = new JLabel();
        jComboBoxBlockCapFontSize = new JComboBox<>();
        jLabelBlockCaptionsWellNames = new JLabel();
        jComboBoxBCWellNames = new JComboBox<>();
        jPanelBlockSpacing = new JPanel();
        jLabelSpacingBetweenBlocks = new JLabel();
        jSpinnerBlankSpace = new JSpinner();
        jCheckBoxBlankRelative = new JCheckBox();
        jCheckBoxMapAlign = new JCheckBox();
        jLabelChartMargins = new JLabel();
        jSpinnerMargin = new JSpinner();
        jCheckBoxChartBorder = new JCheckBox();
        jLabelNumPanelsToFreeze = new JLabel();
        jSpinnerVfreeze = new JSpinner();
        jPanelHeader = new JPanel();
        panel1 = new JPanel();
        jRadioButtonHdrNone = new JRadioButton();
        jRadioButtonHdrWell = new JRadioButton();
        jRadioButtonHdrFree = new JRadioButton();
        jRadioButtonHdrTop = new JRadioButton();
        jRadioButtonHdrBottom = new JRadioButton();
        jPanelHdrCards = new JPanel();
        jPanelHdrWell = new JPanel();
        jCheckBoxWellCode = new JCheckBox();
        jCheckBoxOperator = new JCheckBox();
        jCheckBoxLocation = new JCheckBox();
        jRadioButtonLocDec = new JRadioButton();
        jRadioButtonLocDMS = new JRadioButton();
        jCheckBoxSpud = new JCheckBox();
        jCheckBoxComments = new JCheckBox();
        jCheckBoxClientName = new JCheckBox();
        jCheckBoxDepthInterval = new JCheckBox();
        jCheckBoxTD = new JCheckBox();
        jPanelHdrFree = new JPanel();
        jLabelHeaderTitle = new JLabel();
        scrollPane1 = new JScrollPane();
        jTextAreaHdrTitle = new JTextArea();
        jPanelHdrNone = new JPanel();
        jPanelHeaderHeight = new JPanel();
        jLabelHdrHeight = new JLabel();
        jTextFieldHdrHeight = new JTextField();
        jCheckBoxHdrWellList = new JCheckBox();
        jCheckBoxHdrTemplName = new JCheckBox();
        jCheckBoxHdrTemplDescr = new JCheckBox();
        jCheckBoxHdrTemplDate = new JCheckBox();
        jCheckBoxLogo = new JCheckBox();
        jCheckBoxBorder = new JCheckBox();
        jCheckBoxScale = new JCheckBox();
        panel8 = new JPanel();
        jLabelHdrTitlePos = new JLabel();
        jRadioButtonWellNameLeft = new JRadioButton();
        jRadioButtonWellNameCentre = new JRadioButton();
        jLabelHdrAuthor = new JLabel();
        jTextFieldHdrAuthor = new JTextField();
        jLabelHdrEnclosure = new JLabel();
        jTextFieldHdrEnclosure = new JTextField();
        jLabelWellName = new JLabel();
        jComboBoxWellName = new JComboBox<>();
        jPanelKey = new JPanel();
        jCheckBoxKey = new JCheckBox();
        jLabelKeyOrientation = new JLabel();
        jRadioButtonKeyTop = new JRadioButton();
        jRadioButtonKeyBottom = new JRadioButton();
        jRadioButtonKeyLeft = new JRadioButton();
        jRadioButtonKeyRight = new JRadioButton();
        jLabelKeySize = new JLabel();
        jTextFieldKeyHeight = new JTextField();
        label1 = new JLabel();
        textFieldSeparation = new JTextField();
        jCheckBoxKeyBorder = new JCheckBox();
        jPanelKeyOptions = new JPanel();
        jCheckBoxKeyText = new JCheckBox();
        jCheckBoxKeyAbn = new JCheckBox();
        jCheckBoxKeyBnd = new JCheckBox();
        jCheckBoxKeyCorr = new JCheckBox();
        jCheckBoxKeyLithBase = new JCheckBox();
        jCheckBoxKeyTxGroup = new JCheckBox();
        jCheckBoxKeyLithQual = new JCheckBox();
        jCheckBoxKeyCats = new JCheckBox();
        jCheckBoxKeySamp = new JCheckBox();
        jCheckBoxKeyEnvSchs = new JCheckBox();
        jPanelData = new JPanel();
        jCheckBoxCorrectDepth = new JCheckBox();
        jCheckBoxCorrectCuttings = new JCheckBox();
        jLabelDisplayAgesIn = new JLabel();
        jRadioButtonAFMA = new JRadioButton();
        jRadioButtonAFKA = new JRadioButton();
        jCheckBoxDrawEmptyPanels = new JCheckBox();
        jCheckBoxDrawDisconfs = new JCheckBox();
        jCheckBoxDrawDisconfDuration = new JCheckBox();
        jCheckBoxCorrTick = new JCheckBox();
        jLabelDefaultChartDatum = new JLabel();
        enumComboChartDatum = new EnumCombo();

        //======== this ========
        setTitle(bundle.getString("DialogChartProperties.title"));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                buttonBar.setLayout(new MigLayout(
                    "insets 0,hidemode 3,gap 3 3",
                    "[fill][fill][grow][fill][fill][fill]",
                    "[fill]"));

                //---- jButtonApply ----
                jButtonApply.setText(bundle.getString("button.apply"));
                jButtonApply.addActionListener(e -> jButtonApplyActionPerformed(e));
                buttonBar.add(jButtonApply, "cell 0 0");

                //---- jButtonCopy ----
                jButtonCopy.setText(bundle.getString("DialogChartProperties.jButtonCopy"));
                jButtonCopy.addActionListener(e -> jButtonCopyActionPerformed(e));
                buttonBar.add(jButtonCopy, "cell 1 0");

                //---- jButtonOK ----
                jButtonOK.setText(bundle.getString("button.ok"));
                jButtonOK.addActionListener(e -> jButtonOkActionPerformed(e));
                buttonBar.add(jButtonOK, "cell 3 0");

                //---- jButtonHelp ----
                jButtonHelp.setText(bundle.getString("button.help"));
                jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));
                buttonBar.add(jButtonHelp, "cell 4 0");

                //---- jButtonCancel ----
                jButtonCancel.setText(bundle.getString("button.cancel"));
                jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));
                buttonBar.add(jButtonCancel, "cell 5 0");
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);

            //======== jTabbedPane1 ========
            {

                //======== jPanelBlockProperties ========
                {
                    jPanelBlockProperties.setLayout(new MigLayout(
                        "fillx,hidemode 3",
                        "[fill]",
                        "[][][]"));

                    //======== panel2 ========
                    {
                        panel2.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill][fill][fill][fill]",
                            "[][][]"));

                        //---- jLabelTopDepth ----
                        jLabelTopDepth.setText(bundle.getString("label.topdepth"));
                        panel2.add(jLabelTopDepth, "cell 0 0");

                        //---- jTextFieldTopDepth ----
                        jTextFieldTopDepth.addFocusListener(new FocusAdapter() {
                            @Override
                            public void focusLost(FocusEvent e) {
                                DialogChartProperties.this.jTextFieldTopDepthFocusLost(e);
                            }
                        });
                        jTextFieldTopDepth.addKeyListener(new KeyAdapter() {
                            @Override
                            public void keyTyped(KeyEvent e) {
                                DialogChartProperties.this.jTextFieldTopDepthKeyTyped(e);
                            }
                        });
                        panel2.add(jTextFieldTopDepth, "cell 1 0");

                        //---- jTextFieldMinAge ----
                        jTextFieldMinAge.setEditable(false);
                        jTextFieldMinAge.setBackground(new Color(0xffffcc));
                        jTextFieldMinAge.setToolTipText(bundle.getString("DialogChartProperties.jTextFieldMinAge.toolTipText"));
                        panel2.add(jTextFieldMinAge, "cell 2 0");

                        //---- jLabelMinAge ----
                        jLabelMinAge.setText(bundle.getString("DialogChartProperties.jLabelMinAge.text"));
                        panel2.add(jLabelMinAge, "cell 3 0");

                        //---- jLabelLOCMinAge ----
                        jLabelLOCMinAge.setText(bundle.getString("DialogChartProperties.jLabelLOCMinAge.text"));
                        jLabelLOCMinAge.setForeground(new Color(0x999999));
                        panel2.add(jLabelLOCMinAge, "cell 4 0");

                        //---- jLabelBaseDepth ----
                        jLabelBaseDepth.setText(bundle.getString("label.basedepth"));
                        panel2.add(jLabelBaseDepth, "cell 0 1");

                        //---- jTextFieldBaseDepth ----
                        jTextFieldBaseDepth.addFocusListener(new FocusAdapter() {
                            @Override
                            public void focusLost(FocusEvent e) {
                                DialogChartProperties.this.jTextFieldBaseDepthFocusLost(e);
                            }
                        });
                        jTextFieldBaseDepth.addKeyListener(new KeyAdapter() {
                            @Override
                            public void keyTyped(KeyEvent e) {
                                DialogChartProperties.this.jTextFieldBaseDepthKeyTyped(e);
                            }
                        });
                        panel2.add(jTextFieldBaseDepth, "cell 1 1");

                        //---- jTextFieldMaxAge ----
                        jTextFieldMaxAge.setEditable(false);
                        jTextFieldMaxAge.setBackground(new Color(0xffffcc));
                        jTextFieldMaxAge.setToolTipText(bundle.getString("DialogChartProperties.jTextFieldMaxAge.toolTipText"));
                        panel2.add(jTextFieldMaxAge, "cell 2 1");

                        //---- jLabelMaxAge ----
                        jLabelMaxAge.setText(bundle.getString("DialogChartProperties.jLabelMaxAge.text"));
                        panel2.add(jLabelMaxAge, "cell 3 1");

                        //---- jLabelLOCMaxAge ----
                        jLabelLOCMaxAge.setText(bundle.getString("DialogChartProperties.jLabelLOCMaxAge.text"));
                        jLabelLOCMaxAge.setForeground(new Color(0x999999));
                        panel2.add(jLabelLOCMaxAge, "cell 4 1");

                        //---- jLabelBlockScale ----
                        jLabelBlockScale.setText(bundle.getString("label.scale"));
                        panel2.add(jLabelBlockScale, "cell 0 2");

                        //---- jComboBoxVerticalScale ----
                        jComboBoxVerticalScale.setEditable(true);
                        panel2.add(jComboBoxVerticalScale, "cell 1 2");

                        //---- jLabelScale ----
                        jLabelScale.setText(bundle.getString("DialogChartProperties.jLabelScale.text"));
                        panel2.add(jLabelScale, "cell 2 2");
                    }
                    jPanelBlockProperties.add(panel2, "cell 0 0 2 1");

                    //======== jPanelWellObj ========
                    {
                        jPanelWellObj.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill][fill][fill]",
                            "[][]"));

                        //---- jLabelWellObj ----
                        jLabelWellObj.setText(bundle.getString("DialogChartProperties.jLabelWellObj.text"));
                        jPanelWellObj.add(jLabelWellObj, "cell 0 0");
                        jPanelWellObj.add(jTextFieldWellObj, "cell 1 0");

                        //---- jButtonWellObj ----
                        jButtonWellObj.setText(bundle.getString("button.ellipsis"));
                        jButtonWellObj.addActionListener(e -> jButtonWellObjActionPerformed(e));
                        jPanelWellObj.add(jButtonWellObj, "cell 2 0");

                        //---- jButtonWellObjClear ----
                        jButtonWellObjClear.setText(bundle.getString("button.clear"));
                        jButtonWellObjClear.addActionListener(e -> jButtonWellObjClearActionPerformed(e));
                        jPanelWellObj.add(jButtonWellObjClear, "cell 3 0");

                        //---- jLabelBlockVersion ----
                        jLabelBlockVersion.setText(bundle.getString("label.version"));
                        jPanelWellObj.add(jLabelBlockVersion, "cell 0 1");

                        //---- jComboBoxVersion ----
                        jComboBoxVersion.setMaximumRowCount(30);
                        jPanelWellObj.add(jComboBoxVersion, "cell 1 1");
                    }
                    jPanelBlockProperties.add(jPanelWellObj, "cell 0 1 2 1");

                    //======== panel3 ========
                    {
                        panel3.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill]",
                            "[]"));

                        //======== jPanelBlockScaleType ========
                        {
                            jPanelBlockScaleType.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelBlockScaleType.border")));
                            jPanelBlockScaleType.setLayout(new MigLayout(
                                "hidemode 3",
                                "[fill]",
                                "[][][]"));

                            //---- jRadioButtonMD ----
                            jRadioButtonMD.setText(bundle.getString("DialogChartProperties.jRadioButtonMD.text"));
                            jRadioButtonMD.addActionListener(e -> jRadioButtonMDActionPerformed(e));
                            jPanelBlockScaleType.add(jRadioButtonMD, "cell 0 0");

                            //---- jRadioButtonTVD ----
                            jRadioButtonTVD.setText(bundle.getString("DialogChartProperties.jRadioButtonTVD.text"));
                            jRadioButtonTVD.addActionListener(e -> jRadioButtonTVDActionPerformed(e));
                            jPanelBlockScaleType.add(jRadioButtonTVD, "cell 0 1");

                            //---- jRadioButtonAGE ----
                            jRadioButtonAGE.setText(bundle.getString("DialogChartProperties.jRadioButtonAGE.text"));
                            jRadioButtonAGE.addActionListener(e -> jRadioButtonAGEActionPerformed(e));
                            jPanelBlockScaleType.add(jRadioButtonAGE, "cell 0 2");
                        }
                        panel3.add(jPanelBlockScaleType, "cell 0 0");

                        //======== jPanelBlockUnits ========
                        {
                            jPanelBlockUnits.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelBlockUnits.border")));
                            jPanelBlockUnits.setLayout(new MigLayout(
                                "hidemode 3",
                                "[fill][fill]",
                                "[]"));

                            //---- jRadioButtonMetres ----
                            jRadioButtonMetres.setText(bundle.getString("DialogChartProperties.jRadioButtonMetres.text"));
                            jRadioButtonMetres.setSelected(true);
                            jRadioButtonMetres.addActionListener(e -> jRadioButtonMetresActionPerformed(e));
                            jPanelBlockUnits.add(jRadioButtonMetres, "cell 0 0");

                            //---- jRadioButtonFeet ----
                            jRadioButtonFeet.setText(bundle.getString("DialogChartProperties.jRadioButtonFeet.text"));
                            jRadioButtonFeet.addActionListener(e -> jRadioButtonFeetActionPerformed(e));
                            jPanelBlockUnits.add(jRadioButtonFeet, "cell 1 0");
                        }
                        panel3.add(jPanelBlockUnits, "cell 1 0,aligny top,growy 0");
                    }
                    jPanelBlockProperties.add(panel3, "cell 0 2");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelBlockProperties.title"), jPanelBlockProperties);

                //======== jPanelFonts ========
                {
                    jPanelFonts.setLayout(new MigLayout(
                        "fillx,hidemode 3",
                        "[fill][fill][fill][fill][grow]",
                        "[][]"));

                    //---- jLabelFontName ----
                    jLabelFontName.setText(bundle.getString("DialogChartProperties.jLabelFontName.text"));
                    jPanelFonts.add(jLabelFontName, "cell 0 0");
                    jPanelFonts.add(jComboBoxFont, "cell 1 0 4 1");

                    //---- jLabelFontSize ----
                    jLabelFontSize.setText(bundle.getString("DialogChartProperties.jLabelFontSize.text"));
                    jLabelFontSize.setHorizontalAlignment(SwingConstants.RIGHT);
                    jPanelFonts.add(jLabelFontSize, "cell 0 1");

                    //---- jSpinnerFontSize ----
                    jSpinnerFontSize.setModel(new SpinnerNumberModel(8.5, 2.0, 42.0, 0.5));
                    jPanelFonts.add(jSpinnerFontSize, "cell 1 1");

                    //---- jLabelFontSizeUnits ----
                    jLabelFontSizeUnits.setText(bundle.getString("DialogChartProperties.jLabelFontSizeUnits.text"));
                    jPanelFonts.add(jLabelFontSizeUnits, "cell 2 1,gapx 0 20,gapy 0 0");

                    //---- jButtonDefaultFont ----
                    jButtonDefaultFont.setText(bundle.getString("DialogChartProperties.jButtonDefaultFont.text"));
                    jButtonDefaultFont.addActionListener(e -> jButtonDefaultFontActionPerformed(e));
                    jPanelFonts.add(jButtonDefaultFont, "cell 3 1");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelFonts.tab.title"), jPanelFonts);

                //======== jPanelColours ========
                {
                    jPanelColours.setLayout(new MigLayout(
                        "fillx,hidemode 3",
                        "[fill][fill][fill][fill,grow][fill]",
                        "[][][][]"));

                    //---- jLabelForeground ----
                    jLabelForeground.setText(bundle.getString("DialogChartProperties.jLabelForeground.text"));
                    jLabelForeground.setHorizontalAlignment(SwingConstants.TRAILING);
                    jPanelColours.add(jLabelForeground, "cell 0 0");

                    //---- jTextFieldForeground ----
                    jTextFieldForeground.setEditable(false);
                    jTextFieldForeground.setEnabled(false);
                    jTextFieldForeground.setMinimumSize(new Dimension(22, 22));
                    jTextFieldForeground.setPreferredSize(new Dimension(22, 22));
                    jPanelColours.add(jTextFieldForeground, "cell 1 0");

                    //---- jButtonForeground ----
                    jButtonForeground.setText(bundle.getString("button.ellipsis"));
                    jButtonForeground.addActionListener(e -> jButtonForegroundActionPerformed(e));
                    jPanelColours.add(jButtonForeground, "cell 2 0");

                    //---- jCheckBoxGreyscale ----
                    jCheckBoxGreyscale.setText(bundle.getString("DialogChartProperties.jCheckBoxGreyscale.text"));
                    jCheckBoxGreyscale.setHorizontalAlignment(SwingConstants.RIGHT);
                    jCheckBoxGreyscale.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxGreyscale.toolTipText"));
                    jPanelColours.add(jCheckBoxGreyscale, "cell 4 0");

                    //---- jLabelBackground ----
                    jLabelBackground.setText(bundle.getString("DialogChartProperties.jLabelBackground.text"));
                    jLabelBackground.setHorizontalAlignment(SwingConstants.TRAILING);
                    jPanelColours.add(jLabelBackground, "cell 0 1");

                    //---- jTextFieldBackground ----
                    jTextFieldBackground.setEditable(false);
                    jTextFieldBackground.setEnabled(false);
                    jTextFieldBackground.setMinimumSize(new Dimension(22, 22));
                    jTextFieldBackground.setPreferredSize(new Dimension(22, 22));
                    jPanelColours.add(jTextFieldBackground, "cell 1 1");

                    //---- jButtonBackground ----
                    jButtonBackground.setText(bundle.getString("button.ellipsis"));
                    jButtonBackground.addActionListener(e -> jButtonBackgroundActionPerformed(e));
                    jPanelColours.add(jButtonBackground, "cell 2 1");

                    //======== jPanelBackgroundShading ========
                    {
                        jPanelBackgroundShading.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelBackgroundShading.border")));
                        jPanelBackgroundShading.setLayout(new MigLayout(
                            "fillx,hidemode 3",
                            "[fill][fill,grow][fill,grow][fill][fill]",
                            "[][][][]"));

                        //---- jLabelFromScheme ----
                        jLabelFromScheme.setText(bundle.getString("DialogChartProperties.jLabelFromScheme.text"));
                        jPanelBackgroundShading.add(jLabelFromScheme, "cell 0 0");
                        jPanelBackgroundShading.add(jTextFieldbgScheme, "cell 1 0 2 1");

                        //---- jButtonSelectScheme ----
                        jButtonSelectScheme.setText(bundle.getString("button.ellipsis"));
                        jButtonSelectScheme.addActionListener(e -> jButtonSelectSchemeActionPerformed(e));
                        jPanelBackgroundShading.add(jButtonSelectScheme, "cell 3 0");

                        //---- jButtonClearScheme ----
                        jButtonClearScheme.setText(bundle.getString("button.clear"));
                        jButtonClearScheme.addActionListener(e -> jButtonClearSchemeActionPerformed(e));
                        jPanelBackgroundShading.add(jButtonClearScheme, "cell 4 0");

                        //---- jLabelFromLevel ----
                        jLabelFromLevel.setText(bundle.getString("DialogChartProperties.jLabelFromLevel.text"));
                        jPanelBackgroundShading.add(jLabelFromLevel, "cell 0 1");
                        jPanelBackgroundShading.add(jComboBoxHier, "cell 1 1 2 1");

                        //---- jLabelDensity ----
                        jLabelDensity.setText(bundle.getString("DialogChartProperties.jLabelDensity.text"));
                        jPanelBackgroundShading.add(jLabelDensity, "cell 0 2");

                        //---- jSliderbgDensity ----
                        jSliderbgDensity.setValue(30);
                        jPanelBackgroundShading.add(jSliderbgDensity, "cell 1 2 2 1");

                        //---- jCheckBoxbgBlocks ----
                        jCheckBoxbgBlocks.setText(bundle.getString("DialogChartProperties.jCheckBoxbgBlocks.text"));
                        jPanelBackgroundShading.add(jCheckBoxbgBlocks, "cell 1 3");

                        //---- jCheckBoxBgPinchouts ----
                        jCheckBoxBgPinchouts.setText(bundle.getString("DialogChartProperties.jCheckBoxBgPinchouts.text"));
                        jPanelBackgroundShading.add(jCheckBoxBgPinchouts, "cell 2 3");
                    }
                    jPanelColours.add(jPanelBackgroundShading, "cell 0 2 5 1");

                    //---- jLabelIntervalGap ----
                    jLabelIntervalGap.setText(bundle.getString("DialogChartProperties.jLabelIntervalGap.text"));
                    jPanelColours.add(jLabelIntervalGap, "cell 0 3");

                    //---- jTextFieldGapHatchColour ----
                    jTextFieldGapHatchColour.setMinimumSize(new Dimension(22, 22));
                    jTextFieldGapHatchColour.setEditable(false);
                    jTextFieldGapHatchColour.setEnabled(false);
                    jTextFieldGapHatchColour.setPreferredSize(new Dimension(22, 22));
                    jPanelColours.add(jTextFieldGapHatchColour, "cell 1 3");

                    //---- jButtonGapHatchColour ----
                    jButtonGapHatchColour.setText(bundle.getString("button.ellipsis"));
                    jButtonGapHatchColour.addActionListener(e -> jButtonGapHatchColourActionPerformed(e));
                    jPanelColours.add(jButtonGapHatchColour, "cell 2 3");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelColours.tab.title"), jPanelColours);

                //======== jPanelDimensions ========
                {
                    jPanelDimensions.setLayout(new MigLayout(
                        "hidemode 3",
                        "[fill][fill][fill, grow][fill][fill][fill,grow]",
                        "[][][][]"));

                    //======== jPanelHeaders ========
                    {
                        jPanelHeaders.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelHeaders.border")));
                        jPanelHeaders.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill][fill]",
                            "[][][][]"));

                        //---- jLabelPanelCaptionHeight ----
                        jLabelPanelCaptionHeight.setText(bundle.getString("DialogChartProperties.jLabelPanelCaptionHeight.text"));
                        jPanelHeaders.add(jLabelPanelCaptionHeight, "cell 0 0 2 1,alignx right,growx 0");

                        //---- jSpinnerCaption ----
                        jSpinnerCaption.setModel(new SpinnerNumberModel(0, 0, 200, 1));
                        jSpinnerCaption.addChangeListener(e -> jSpinnerCaptionStateChanged(e));
                        jPanelHeaders.add(jSpinnerCaption, "cell 2 0");

                        //---- jLabelExtendedCaptionHeight ----
                        jLabelExtendedCaptionHeight.setText(bundle.getString("DialogChartProperties.jLabelExtendedCaptionHeight.text"));
                        jPanelHeaders.add(jLabelExtendedCaptionHeight, "cell 0 1 2 1,alignx right,growx 0");

                        //---- jSpinnerExtCaption ----
                        jSpinnerExtCaption.setModel(new SpinnerNumberModel(80, 0, 500, 5));
                        jPanelHeaders.add(jSpinnerExtCaption, "cell 2 1");

                        //---- jLabelSubHeaderHeight ----
                        jLabelSubHeaderHeight.setText(bundle.getString("DialogChartProperties.jLabelSubHeaderHeight.text"));
                        jPanelHeaders.add(jLabelSubHeaderHeight, "cell 0 2");

                        //---- jSpinnerSubHeader ----
                        jSpinnerSubHeader.setModel(new SpinnerNumberModel(80, 0, 500, 5));
                        jSpinnerSubHeader.addChangeListener(e -> jSpinnerSubHeaderStateChanged(e));
                        jPanelHeaders.add(jSpinnerSubHeader, "cell 1 2 2 1");

                        //---- jLabelTotalPanelHeaderHeight ----
                        jLabelTotalPanelHeaderHeight.setText(bundle.getString("DialogChartProperties.jLabelTotalPanelHeaderHeight.text"));
                        jPanelHeaders.add(jLabelTotalPanelHeaderHeight, "cell 0 3 2 1,alignx right,growx 0");

                        //---- jTextFieldTotalHeaderHeight ----
                        jTextFieldTotalHeaderHeight.setEnabled(false);
                        jPanelHeaders.add(jTextFieldTotalHeaderHeight, "cell 2 3");
                    }
                    jPanelDimensions.add(jPanelHeaders, "cell 0 0 3 1");

                    //======== jPanelBlockCaptions ========
                    {
                        jPanelBlockCaptions.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelBlockCaptions.border")));
                        jPanelBlockCaptions.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill][fill]",
                            "[][][][][][][][]"));

                        //---- jCheckBoxCaptions ----
                        jCheckBoxCaptions.setText(bundle.getString("DialogChartProperties.jCheckBoxCaptions.text"));
                        jPanelBlockCaptions.add(jCheckBoxCaptions, "cell 0 0 2 1");

                        //---- jRadioButtonCapTop ----
                        jRadioButtonCapTop.setText(bundle.getString("button.top"));
                        jPanelBlockCaptions.add(jRadioButtonCapTop, "cell 0 1");

                        //---- jRadioButtonCapBase ----
                        jRadioButtonCapBase.setText(bundle.getString("button.bottom"));
                        jPanelBlockCaptions.add(jRadioButtonCapBase, "cell 1 1");

                        //---- jLabelBlockCaptionsHeight ----
                        jLabelBlockCaptionsHeight.setText(bundle.getString("DialogChartProperties.jLabelBlockCaptionsHeight.text"));
                        jPanelBlockCaptions.add(jLabelBlockCaptionsHeight, "cell 0 2");
                        jPanelBlockCaptions.add(jSpinnerCapHeight, "cell 1 2");

                        //---- jRadioButtonCapAlignChart ----
                        jRadioButtonCapAlignChart.setText(bundle.getString("DialogChartProperties.jRadioButtonCapAlignChart.text"));
                        jPanelBlockCaptions.add(jRadioButtonCapAlignChart, "cell 0 3 2 1");

                        //---- jRadioButtonCapAlignBlocks ----
                        jRadioButtonCapAlignBlocks.setText(bundle.getString("DialogChartProperties.jRadioButtonCapAlignBlocks.text"));
                        jPanelBlockCaptions.add(jRadioButtonCapAlignBlocks, "cell 0 4 2 1");

                        //---- jLabelBlockCaptionsFontSize ----
                        jLabelBlockCaptionsFontSize.setText(bundle.getString("DialogChartProperties.jLabelBlockCaptionsFontSize.text"));
                        jPanelBlockCaptions.add(jLabelBlockCaptionsFontSize, "cell 0 5");
                        jPanelBlockCaptions.add(jComboBoxBlockCapFontSize, "cell 1 5 2 1");

                        //---- jLabelBlockCaptionsWellNames ----
                        jLabelBlockCaptionsWellNames.setText(bundle.getString("DialogChartProperties.jLabelBlockCaptionsWellNames.text"));
                        jPanelBlockCaptions.add(jLabelBlockCaptionsWellNames, "cell 0 6 2 1");
                        jPanelBlockCaptions.add(jComboBoxBCWellNames, "cell 0 7 3 1");
                    }
                    jPanelDimensions.add(jPanelBlockCaptions, "cell 3 0 3 3,growy");

                    //======== jPanelBlockSpacing ========
                    {
                        jPanelBlockSpacing.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelBlockSpacing.border")));
                        jPanelBlockSpacing.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill]",
                            "[][][]"));

                        //---- jLabelSpacingBetweenBlocks ----
                        jLabelSpacingBetweenBlocks.setText(bundle.getString("DialogChartProperties.jLabelSpacingBetweenBlocks.text"));
                        jPanelBlockSpacing.add(jLabelSpacingBetweenBlocks, "cell 0 0");

                        //---- jSpinnerBlankSpace ----
                        jSpinnerBlankSpace.setModel(new SpinnerNumberModel(100, 10, 1000, 10));
                        jSpinnerBlankSpace.setToolTipText(bundle.getString("DialogChartProperties.jSpinnerBlankSpace.toolTipText"));
                        jPanelBlockSpacing.add(jSpinnerBlankSpace, "cell 1 0");

                        //---- jCheckBoxBlankRelative ----
                        jCheckBoxBlankRelative.setText(bundle.getString("DialogChartProperties.jCheckBoxBlankRelative.text"));
                        jCheckBoxBlankRelative.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxBlankRelative.toolTipText"));
                        jPanelBlockSpacing.add(jCheckBoxBlankRelative, "cell 0 1 2 1");

                        //---- jCheckBoxMapAlign ----
                        jCheckBoxMapAlign.setText(bundle.getString("DialogChartProperties.jCheckBoxMapAlign.text"));
                        jCheckBoxMapAlign.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxMapAlign.toolTipText"));
                        jPanelBlockSpacing.add(jCheckBoxMapAlign, "cell 0 2 2 1");
                    }
                    jPanelDimensions.add(jPanelBlockSpacing, "cell 0 1 3 1");

                    //---- jLabelChartMargins ----
                    jLabelChartMargins.setText(bundle.getString("DialogChartProperties.jLabelChartMargins.text"));
                    jPanelDimensions.add(jLabelChartMargins, "cell 0 2");

                    //---- jSpinnerMargin ----
                    jSpinnerMargin.setToolTipText(bundle.getString("DialogChartProperties.jSpinnerMargin.toolTipText"));
                    jSpinnerMargin.setModel(new SpinnerNumberModel(3, 0, 20, 1));
                    jPanelDimensions.add(jSpinnerMargin, "cell 1 2");

                    //---- jCheckBoxChartBorder ----
                    jCheckBoxChartBorder.setText(bundle.getString("DialogChartProperties.jCheckBoxChartBorder.text"));
                    jPanelDimensions.add(jCheckBoxChartBorder, "cell 0 3");

                    //---- jLabelNumPanelsToFreeze ----
                    jLabelNumPanelsToFreeze.setText(bundle.getString("DialogChartProperties.jLabelNumPanelsToFreeze.text"));
                    jPanelDimensions.add(jLabelNumPanelsToFreeze, "cell 3 3");

                    //---- jSpinnerVfreeze ----
                    jSpinnerVfreeze.setModel(new SpinnerNumberModel(1, 1, 8, 1));
                    jSpinnerVfreeze.setToolTipText(bundle.getString("DialogChartProperties.jSpinnerVfreeze.toolTipText"));
                    jPanelDimensions.add(jSpinnerVfreeze, "cell 4 3");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelDimensions.tab.title"), jPanelDimensions);

                //======== jPanelHeader ========
                {
                    jPanelHeader.setLayout(new MigLayout(
                        "fillx,hidemode 3",
                        "[fill][fill]",
                        "[][][][]"));

                    //======== panel1 ========
                    {
                        panel1.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill][fill][fill][fill]",
                            "[]"));

                        //---- jRadioButtonHdrNone ----
                        jRadioButtonHdrNone.setText(bundle.getString("DialogChartProperties.jRadioButtonHdrNone.text"));
                        jRadioButtonHdrNone.addActionListener(e -> jRadioButtonHdrNoneActionPerformed(e));
                        panel1.add(jRadioButtonHdrNone, "cell 0 0");

                        //---- jRadioButtonHdrWell ----
                        jRadioButtonHdrWell.setText(bundle.getString("DialogChartProperties.jRadioButtonHdrWell.text"));
                        jRadioButtonHdrWell.addActionListener(e -> jRadioButtonHdrWellActionPerformed(e));
                        panel1.add(jRadioButtonHdrWell, "cell 1 0");

                        //---- jRadioButtonHdrFree ----
                        jRadioButtonHdrFree.setText(bundle.getString("DialogChartProperties.jRadioButtonHdrFree.text"));
                        jRadioButtonHdrFree.addActionListener(e -> jRadioButtonHdrFreeActionPerformed(e));
                        panel1.add(jRadioButtonHdrFree, "cell 2 0");

                        //---- jRadioButtonHdrTop ----
                        jRadioButtonHdrTop.setText(bundle.getString("button.top"));
                        panel1.add(jRadioButtonHdrTop, "cell 3 0,gapx 10 0,gapy null 0");

                        //---- jRadioButtonHdrBottom ----
                        jRadioButtonHdrBottom.setText(bundle.getString("button.bottom"));
                        jRadioButtonHdrBottom.setSelected(true);
                        panel1.add(jRadioButtonHdrBottom, "cell 4 0");
                    }
                    jPanelHeader.add(panel1, "cell 0 0 2 1");

                    //======== jPanelHdrCards ========
                    {
                        jPanelHdrCards.setLayout(new CardLayout());

                        //======== jPanelHdrWell ========
                        {
                            jPanelHdrWell.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelHdrWell.border")));
                            jPanelHdrWell.setLayout(new MigLayout(
                                "hidemode 3",
                                "[fill][fill][fill]",
                                "[][][][][]"));

                            //---- jCheckBoxWellCode ----
                            jCheckBoxWellCode.setText(bundle.getString("DialogChartProperties.jCheckBoxWellCode.text"));
                            jPanelHdrWell.add(jCheckBoxWellCode, "cell 0 0 2 1");

                            //---- jCheckBoxOperator ----
                            jCheckBoxOperator.setText(bundle.getString("DialogChartProperties.jCheckBoxOperator.text"));
                            jPanelHdrWell.add(jCheckBoxOperator, "cell 2 0");

                            //---- jCheckBoxLocation ----
                            jCheckBoxLocation.setText(bundle.getString("DialogChartProperties.jCheckBoxLocation.text"));
                            jCheckBoxLocation.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxLocation.toolTipText"));
                            jCheckBoxLocation.addActionListener(e -> jCheckBoxLocationActionPerformed(e));
                            jPanelHdrWell.add(jCheckBoxLocation, "cell 0 1");

                            //---- jRadioButtonLocDec ----
                            jRadioButtonLocDec.setText(bundle.getString("DialogChartProperties.jRadioButtonLocDec.text"));
                            jPanelHdrWell.add(jRadioButtonLocDec, "cell 1 1");

                            //---- jRadioButtonLocDMS ----
                            jRadioButtonLocDMS.setText(bundle.getString("DialogChartProperties.jRadioButtonLocDMS.text"));
                            jPanelHdrWell.add(jRadioButtonLocDMS, "cell 2 1");

                            //---- jCheckBoxSpud ----
                            jCheckBoxSpud.setText(bundle.getString("DialogChartProperties.jCheckBoxSpud.text"));
                            jPanelHdrWell.add(jCheckBoxSpud, "cell 0 2 2 1");

                            //---- jCheckBoxComments ----
                            jCheckBoxComments.setText(bundle.getString("DialogChartProperties.jCheckBoxComments.text"));
                            jCheckBoxComments.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxComments.toolTipText"));
                            jPanelHdrWell.add(jCheckBoxComments, "cell 2 2");

                            //---- jCheckBoxClientName ----
                            jCheckBoxClientName.setText(bundle.getString("DialogChartProperties.jCheckBoxClientName.text"));
                            jPanelHdrWell.add(jCheckBoxClientName, "cell 0 3 2 1");

                            //---- jCheckBoxDepthInterval ----
                            jCheckBoxDepthInterval.setText(bundle.getString("DialogChartProperties.jCheckBoxDepthInterval.text"));
                            jPanelHdrWell.add(jCheckBoxDepthInterval, "cell 2 3");

                            //---- jCheckBoxTD ----
                            jCheckBoxTD.setText(bundle.getString("DialogChartProperties.jCheckBoxTD.text"));
                            jPanelHdrWell.add(jCheckBoxTD, "cell 0 4 2 1");
                        }
                        jPanelHdrCards.add(jPanelHdrWell, "cardWell");

                        //======== jPanelHdrFree ========
                        {
                            jPanelHdrFree.setLayout(new MigLayout(
                                "fill,hidemode 3,aligny top",
                                "[fill][fill,grow]",
                                "[grow]"));

                            //---- jLabelHeaderTitle ----
                            jLabelHeaderTitle.setText(bundle.getString("label.title"));
                            jPanelHdrFree.add(jLabelHeaderTitle, "cell 0 0,aligny top,growy 0");

                            //======== scrollPane1 ========
                            {

                                //---- jTextAreaHdrTitle ----
                                jTextAreaHdrTitle.setRows(5);
                                jTextAreaHdrTitle.setColumns(20);
                                scrollPane1.setViewportView(jTextAreaHdrTitle);
                            }
                            jPanelHdrFree.add(scrollPane1, "cell 1 0,aligny top,growy 0");
                        }
                        jPanelHdrCards.add(jPanelHdrFree, "cardFree");

                        //======== jPanelHdrNone ========
                        {
                            jPanelHdrNone.setLayout(new MigLayout(
                                "hidemode 3",
                                "[fill][fill]",
                                "[][][]"));
                        }
                        jPanelHdrCards.add(jPanelHdrNone, "cardNone");
                    }
                    jPanelHeader.add(jPanelHdrCards, "cell 0 1");

                    //======== jPanelHeaderHeight ========
                    {
                        jPanelHeaderHeight.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill]",
                            "[][][][][][][][]"));

                        //---- jLabelHdrHeight ----
                        jLabelHdrHeight.setText(bundle.getString("DialogChartProperties.jLabelHdrHeight.text"));
                        jPanelHeaderHeight.add(jLabelHdrHeight, "cell 0 0");
                        jPanelHeaderHeight.add(jTextFieldHdrHeight, "cell 1 0");

                        //---- jCheckBoxHdrWellList ----
                        jCheckBoxHdrWellList.setText(bundle.getString("DialogChartProperties.jCheckBoxHdrWellList.text"));
                        jCheckBoxHdrWellList.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxHdrWellList.toolTipText"));
                        jPanelHeaderHeight.add(jCheckBoxHdrWellList, "cell 0 1 2 1");

                        //---- jCheckBoxHdrTemplName ----
                        jCheckBoxHdrTemplName.setText(bundle.getString("DialogChartProperties.jCheckBoxHdrTemplName.text"));
                        jPanelHeaderHeight.add(jCheckBoxHdrTemplName, "cell 0 2 2 1");

                        //---- jCheckBoxHdrTemplDescr ----
                        jCheckBoxHdrTemplDescr.setText(bundle.getString("DialogChartProperties.jCheckBoxHdrTemplDescr.text"));
                        jCheckBoxHdrTemplDescr.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxHdrTemplDescr.toolTipText"));
                        jPanelHeaderHeight.add(jCheckBoxHdrTemplDescr, "cell 0 3 2 1");

                        //---- jCheckBoxHdrTemplDate ----
                        jCheckBoxHdrTemplDate.setText(bundle.getString("DialogChartProperties.jCheckBoxHdrTemplDate.text"));
                        jPanelHeaderHeight.add(jCheckBoxHdrTemplDate, "cell 0 4 2 1");

                        //---- jCheckBoxLogo ----
                        jCheckBoxLogo.setText(bundle.getString("DialogChartProperties.jCheckBoxLogo.text"));
                        jCheckBoxLogo.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxLogo.toolTipText"));
                        jPanelHeaderHeight.add(jCheckBoxLogo, "cell 0 5 2 1");

                        //---- jCheckBoxBorder ----
                        jCheckBoxBorder.setText(bundle.getString("DialogChartProperties.jCheckBoxBorder.text"));
                        jPanelHeaderHeight.add(jCheckBoxBorder, "cell 0 6 2 1");

                        //---- jCheckBoxScale ----
                        jCheckBoxScale.setText(bundle.getString("DialogChartProperties.jCheckBoxScale.text"));
                        jPanelHeaderHeight.add(jCheckBoxScale, "cell 0 7 2 1");
                    }
                    jPanelHeader.add(jPanelHeaderHeight, "cell 1 1 1 2,aligny top,growy 0");

                    //======== panel8 ========
                    {
                        panel8.setLayout(new MigLayout(
                            "fillx,hidemode 3",
                            "[fill][fill][fill][fill]",
                            "[][][][]"));

                        //---- jLabelHdrTitlePos ----
                        jLabelHdrTitlePos.setText(bundle.getString("DialogChartProperties.jLabelHdrTitlePos.text"));
                        panel8.add(jLabelHdrTitlePos, "cell 0 0");

                        //---- jRadioButtonWellNameLeft ----
                        jRadioButtonWellNameLeft.setText(bundle.getString("DialogChartProperties.jRadioButtonWellNameLeft.text"));
                        panel8.add(jRadioButtonWellNameLeft, "cell 1 0");

                        //---- jRadioButtonWellNameCentre ----
                        jRadioButtonWellNameCentre.setText(bundle.getString("DialogChartProperties.jRadioButtonWellNameCentre.text"));
                        panel8.add(jRadioButtonWellNameCentre, "cell 2 0");

                        //---- jLabelHdrAuthor ----
                        jLabelHdrAuthor.setText(bundle.getString("DialogChartProperties.jLabelHdrAuthor.text"));
                        panel8.add(jLabelHdrAuthor, "cell 0 1");
                        panel8.add(jTextFieldHdrAuthor, "cell 1 1 3 1");

                        //---- jLabelHdrEnclosure ----
                        jLabelHdrEnclosure.setText(bundle.getString("DialogChartProperties.jLabelHdrEnclosure.text"));
                        panel8.add(jLabelHdrEnclosure, "cell 0 2");
                        panel8.add(jTextFieldHdrEnclosure, "cell 1 2 3 1");

                        //---- jLabelWellName ----
                        jLabelWellName.setText(bundle.getString("DialogChartProperties.jLabelWellName.text"));
                        panel8.add(jLabelWellName, "cell 0 3");
                        panel8.add(jComboBoxWellName, "cell 1 3 3 1");
                    }
                    jPanelHeader.add(panel8, "cell 0 2");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelHeader.tab.title"), jPanelHeader);

                //======== jPanelKey ========
                {
                    jPanelKey.setLayout(new MigLayout(
                        "fillx,hidemode 3",
                        "[fill][fill][fill][fill][fill][fill][fill][grow,fill]",
                        "[][][][]"));

                    //---- jCheckBoxKey ----
                    jCheckBoxKey.setText(bundle.getString("DialogChartProperties.jCheckBoxKey.text"));
                    jCheckBoxKey.addActionListener(e -> jCheckBoxKeyActionPerformed(e));
                    jPanelKey.add(jCheckBoxKey, "cell 0 0 7 1");

                    //---- jLabelKeyOrientation ----
                    jLabelKeyOrientation.setText(bundle.getString("DialogChartProperties.jLabelKeyOrientation.text"));
                    jPanelKey.add(jLabelKeyOrientation, "cell 0 1,alignx right,growx 0");

                    //---- jRadioButtonKeyTop ----
                    jRadioButtonKeyTop.setText(bundle.getString("button.top"));
                    jPanelKey.add(jRadioButtonKeyTop, "cell 1 1");

                    //---- jRadioButtonKeyBottom ----
                    jRadioButtonKeyBottom.setText(bundle.getString("button.bottom"));
                    jPanelKey.add(jRadioButtonKeyBottom, "cell 2 1");

                    //---- jRadioButtonKeyLeft ----
                    jRadioButtonKeyLeft.setText(bundle.getString("button.left"));
                    jPanelKey.add(jRadioButtonKeyLeft, "cell 3 1");

                    //---- jRadioButtonKeyRight ----
                    jRadioButtonKeyRight.setText(bundle.getString("button.right"));
                    jPanelKey.add(jRadioButtonKeyRight, "cell 4 1");

                    //---- jLabelKeySize ----
                    jLabelKeySize.setText(bundle.getString("label.size"));
                    jPanelKey.add(jLabelKeySize, "cell 0 2,alignx right,growx 0");

                    //---- jTextFieldKeyHeight ----
                    jTextFieldKeyHeight.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyTyped(KeyEvent e) {
                            DialogChartProperties.this.jTextFieldHdrHeightKeyTyped(e);
                        }
                    });
                    jPanelKey.add(jTextFieldKeyHeight, "cell 1 2");

                    //---- label1 ----
                    label1.setText(" Left/right separator: ");
                    jPanelKey.add(label1, "cell 2 2 3 1");
                    jPanelKey.add(textFieldSeparation, "cell 2 2 3 1");

                    //---- jCheckBoxKeyBorder ----
                    jCheckBoxKeyBorder.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyBorder.text"));
                    jPanelKey.add(jCheckBoxKeyBorder, "cell 5 2");

                    //======== jPanelKeyOptions ========
                    {
                        jPanelKeyOptions.setBorder(new TitledBorder(bundle.getString("DialogChartProperties.jPanelKeyOptions.border")));
                        jPanelKeyOptions.setLayout(new MigLayout(
                            "hidemode 3",
                            "[fill][fill]",
                            "[][][][][]"));

                        //---- jCheckBoxKeyText ----
                        jCheckBoxKeyText.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyText.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyText, "cell 0 0");

                        //---- jCheckBoxKeyAbn ----
                        jCheckBoxKeyAbn.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyAbn.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyAbn, "cell 1 0");

                        //---- jCheckBoxKeyBnd ----
                        jCheckBoxKeyBnd.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyBnd.text"));
                        jCheckBoxKeyBnd.setActionCommand("Boundary types");
                        jPanelKeyOptions.add(jCheckBoxKeyBnd, "cell 0 1");

                        //---- jCheckBoxKeyCorr ----
                        jCheckBoxKeyCorr.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyCorr.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyCorr, "cell 1 1");

                        //---- jCheckBoxKeyLithBase ----
                        jCheckBoxKeyLithBase.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyLithBase.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyLithBase, "cell 0 2");

                        //---- jCheckBoxKeyTxGroup ----
                        jCheckBoxKeyTxGroup.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyTxGroup.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyTxGroup, "cell 1 2");

                        //---- jCheckBoxKeyLithQual ----
                        jCheckBoxKeyLithQual.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyLithQual.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyLithQual, "cell 0 3");

                        //---- jCheckBoxKeyCats ----
                        jCheckBoxKeyCats.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyCats.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyCats, "cell 1 3");

                        //---- jCheckBoxKeySamp ----
                        jCheckBoxKeySamp.setText(bundle.getString("DialogChartProperties.jCheckBoxKeySamp.text"));
                        jPanelKeyOptions.add(jCheckBoxKeySamp, "cell 0 4");

                        //---- jCheckBoxKeyEnvSchs ----
                        jCheckBoxKeyEnvSchs.setText(bundle.getString("DialogChartProperties.jCheckBoxKeyEnvSchs.text"));
                        jPanelKeyOptions.add(jCheckBoxKeyEnvSchs, "cell 1 4");
                    }
                    jPanelKey.add(jPanelKeyOptions, "cell 0 3 7 1");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelKey.tab.title"), jPanelKey);

                //======== jPanelData ========
                {
                    jPanelData.setLayout(new MigLayout(
                        "hidemode 3",
                        "[fill][fill][fill][fill]",
                        "[][][][][][][][]"));

                    //---- jCheckBoxCorrectDepth ----
                    jCheckBoxCorrectDepth.setText(bundle.getString("DialogChartProperties.jCheckBoxCorrectDepth.text"));
                    jPanelData.add(jCheckBoxCorrectDepth, "cell 0 0 4 1");

                    //---- jCheckBoxCorrectCuttings ----
                    jCheckBoxCorrectCuttings.setText(bundle.getString("DialogChartProperties.jCheckBoxCorrectCuttings.text"));
                    jPanelData.add(jCheckBoxCorrectCuttings, "cell 0 1 4 1");

                    //---- jLabelDisplayAgesIn ----
                    jLabelDisplayAgesIn.setText(bundle.getString("DialogChartProperties.jLabelDisplayAgesIn.text"));
                    jPanelData.add(jLabelDisplayAgesIn, "cell 0 2");

                    //---- jRadioButtonAFMA ----
                    jRadioButtonAFMA.setText(bundle.getString("DialogChartProperties.jRadioButtonAFMA.text"));
                    jPanelData.add(jRadioButtonAFMA, "cell 1 2");

                    //---- jRadioButtonAFKA ----
                    jRadioButtonAFKA.setText(bundle.getString("DialogChartProperties.jRadioButtonAFKA.text"));
                    jPanelData.add(jRadioButtonAFKA, "cell 2 2");

                    //---- jCheckBoxDrawEmptyPanels ----
                    jCheckBoxDrawEmptyPanels.setText(bundle.getString("DialogChartProperties.jCheckBoxDrawEmptyPanels.text"));
                    jPanelData.add(jCheckBoxDrawEmptyPanels, "cell 0 3 3 1");

                    //---- jCheckBoxDrawDisconfs ----
                    jCheckBoxDrawDisconfs.setText(bundle.getString("DialogChartProperties.jCheckBoxDrawDisconfs.text"));
                    jCheckBoxDrawDisconfs.setToolTipText(bundle.getString("DialogChartProperties.jCheckBoxDrawDisconfs.toolTipText"));
                    jPanelData.add(jCheckBoxDrawDisconfs, "cell 0 4 4 1");

                    //---- jCheckBoxDrawDisconfDuration ----
                    jCheckBoxDrawDisconfDuration.setText(bundle.getString("DialogChartProperties.jCheckBoxDrawDisconfDuration.text"));
                    jPanelData.add(jCheckBoxDrawDisconfDuration, "cell 0 5 4 1");

                    //---- jCheckBoxCorrTick ----
                    jCheckBoxCorrTick.setText(bundle.getString("DialogChartProperties.jCheckBoxCorrTick.text"));
                    jPanelData.add(jCheckBoxCorrTick, "cell 0 6 4 1");

                    //---- jLabelDefaultChartDatum ----
                    jLabelDefaultChartDatum.setText(bundle.getString("DialogChartProperties.jLabelDefaultChartDatum.text"));
                    jPanelData.add(jLabelDefaultChartDatum, "cell 0 7 2 1");
                    jPanelData.add(enumComboChartDatum, "cell 2 7");
                }
                jTabbedPane1.addTab(bundle.getString("DialogChartProperties.jPanelData.tab.title"), jPanelData);

            }
            dialogPane.add(jTabbedPane1, BorderLayout.NORTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroupScaleType ----
        ButtonGroup buttonGroupScaleType = new ButtonGroup();
        buttonGroupScaleType.add(jRadioButtonMD);
        buttonGroupScaleType.add(jRadioButtonTVD);
        buttonGroupScaleType.add(jRadioButtonAGE);

        //---- buttonGroupUnits ----
        ButtonGroup buttonGroupUnits = new ButtonGroup();
        buttonGroupUnits.add(jRadioButtonMetres);
        buttonGroupUnits.add(jRadioButtonFeet);

        //---- buttonGroupCapPos ----
        ButtonGroup buttonGroupCapPos = new ButtonGroup();
        buttonGroupCapPos.add(jRadioButtonCapTop);
        buttonGroupCapPos.add(jRadioButtonCapBase);

        //---- buttonGroupCapAlign ----
        ButtonGroup buttonGroupCapAlign = new ButtonGroup();
        buttonGroupCapAlign.add(jRadioButtonCapAlignChart);
        buttonGroupCapAlign.add(jRadioButtonCapAlignBlocks);

        //---- buttonGroupHeader ----
        ButtonGroup buttonGroupHeader = new ButtonGroup();
        buttonGroupHeader.add(jRadioButtonHdrNone);
        buttonGroupHeader.add(jRadioButtonHdrWell);
        buttonGroupHeader.add(jRadioButtonHdrFree);

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(jRadioButtonHdrTop);
        buttonGroup1.add(jRadioButtonHdrBottom);

        //---- buttonGroupHdrLocation ----
        ButtonGroup buttonGroupHdrLocation = new ButtonGroup();
        buttonGroupHdrLocation.add(jRadioButtonLocDec);
        buttonGroupHdrLocation.add(jRadioButtonLocDMS);

        //---- buttonGroupTitlePos ----
        ButtonGroup buttonGroupTitlePos = new ButtonGroup();
        buttonGroupTitlePos.add(jRadioButtonWellNameLeft);
        buttonGroupTitlePos.add(jRadioButtonWellNameCentre);

        //---- buttonGroupKeyPlacement ----
        ButtonGroup buttonGroupKeyPlacement = new ButtonGroup();
        buttonGroupKeyPlacement.add(jRadioButtonKeyTop);
        buttonGroupKeyPlacement.add(jRadioButtonKeyBottom);
        buttonGroupKeyPlacement.add(jRadioButtonKeyLeft);
        buttonGroupKeyPlacement.add(jRadioButtonKeyRight);

        //---- buttonGroupAgeFormat ----
        ButtonGroup buttonGroupAgeFormat = new ButtonGroup();
        buttonGroupAgeFormat.add(jRadioButtonAFMA);
        buttonGroupAgeFormat.add(jRadioButtonAFKA);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel buttonBar;
    private JButton jButtonApply;
    private JButton jButtonCopy;
    private JButton jButtonOK;
    private JButton jButtonHelp;
    private JButton jButtonCancel;
    private JTabbedPane jTabbedPane1;
    private JPanel jPanelBlockProperties;
    private JPanel panel2;
    private JLabel jLabelTopDepth;
    private JTextField jTextFieldTopDepth;
    private JTextField jTextFieldMinAge;
    private JLabel jLabelMinAge;
    private JLabel jLabelLOCMinAge;
    private JLabel jLabelBaseDepth;
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldMaxAge;
    private JLabel jLabelMaxAge;
    private JLabel jLabelLOCMaxAge;
    private JLabel jLabelBlockScale;
    private JComboBox jComboBoxVerticalScale;
    private JLabel jLabelScale;
    private JPanel jPanelWellObj;
    private JLabel jLabelWellObj;
    private JTextField jTextFieldWellObj;
    private JButton jButtonWellObj;
    private JButton jButtonWellObjClear;
    private JLabel jLabelBlockVersion;
    private JComboBox jComboBoxVersion;
    private JPanel panel3;
    private JPanel jPanelBlockScaleType;
    private JRadioButton jRadioButtonMD;
    private JRadioButton jRadioButtonTVD;
    private JRadioButton jRadioButtonAGE;
    private JPanel jPanelBlockUnits;
    private JRadioButton jRadioButtonMetres;
    private JRadioButton jRadioButtonFeet;
    private JPanel jPanelFonts;
    private JLabel jLabelFontName;
    private JComboBox jComboBoxFont;
    private JLabel jLabelFontSize;
    private JSpinner jSpinnerFontSize;
    private JLabel jLabelFontSizeUnits;
    private JButton jButtonDefaultFont;
    private JPanel jPanelColours;
    private JLabel jLabelForeground;
    private JTextField jTextFieldForeground;
    private JButton jButtonForeground;
    private JCheckBox jCheckBoxGreyscale;
    private JLabel jLabelBackground;
    private JTextField jTextFieldBackground;
    private JButton jButtonBackground;
    private JPanel jPanelBackgroundShading;
    private JLabel jLabelFromScheme;
    private JTextField jTextFieldbgScheme;
    private JButton jButtonSelectScheme;
    private JButton jButtonClearScheme;
    private JLabel jLabelFromLevel;
    private JComboBox jComboBoxHier;
    private JLabel jLabelDensity;
    private JSlider jSliderbgDensity;
    private JCheckBox jCheckBoxbgBlocks;
    private JCheckBox jCheckBoxBgPinchouts;
    private JLabel jLabelIntervalGap;
    private JTextField jTextFieldGapHatchColour;
    private JButton jButtonGapHatchColour;
    private JPanel jPanelDimensions;
    private JPanel jPanelHeaders;
    private JLabel jLabelPanelCaptionHeight;
    private JSpinner jSpinnerCaption;
    private JLabel jLabelExtendedCaptionHeight;
    private JSpinner jSpinnerExtCaption;
    private JLabel jLabelSubHeaderHeight;
    private JSpinner jSpinnerSubHeader;
    private JLabel jLabelTotalPanelHeaderHeight;
    private JTextField jTextFieldTotalHeaderHeight;
    private JPanel jPanelBlockCaptions;
    private JCheckBox jCheckBoxCaptions;
    private JRadioButton jRadioButtonCapTop;
    private JRadioButton jRadioButtonCapBase;
    private JLabel jLabelBlockCaptionsHeight;
    private JSpinner jSpinnerCapHeight;
    private JRadioButton jRadioButtonCapAlignChart;
    private JRadioButton jRadioButtonCapAlignBlocks;
    private JLabel jLabelBlockCaptionsFontSize;
    private JComboBox jComboBoxBlockCapFontSize;
    private JLabel jLabelBlockCaptionsWellNames;
    private JComboBox jComboBoxBCWellNames;
    private JPanel jPanelBlockSpacing;
    private JLabel jLabelSpacingBetweenBlocks;
    private JSpinner jSpinnerBlankSpace;
    private JCheckBox jCheckBoxBlankRelative;
    private JCheckBox jCheckBoxMapAlign;
    private JLabel jLabelChartMargins;
    private JSpinner jSpinnerMargin;
    private JCheckBox jCheckBoxChartBorder;
    private JLabel jLabelNumPanelsToFreeze;
    private JSpinner jSpinnerVfreeze;
    private JPanel jPanelHeader;
    private JPanel panel1;
    private JRadioButton jRadioButtonHdrNone;
    private JRadioButton jRadioButtonHdrWell;
    private JRadioButton jRadioButtonHdrFree;
    private JRadioButton jRadioButtonHdrTop;
    private JRadioButton jRadioButtonHdrBottom;
    private JPanel jPanelHdrCards;
    private JPanel jPanelHdrWell;
    private JCheckBox jCheckBoxWellCode;
    private JCheckBox jCheckBoxOperator;
    private JCheckBox jCheckBoxLocation;
    private JRadioButton jRadioButtonLocDec;
    private JRadioButton jRadioButtonLocDMS;
    private JCheckBox jCheckBoxSpud;
    private JCheckBox jCheckBoxComments;
    private JCheckBox jCheckBoxClientName;
    private JCheckBox jCheckBoxDepthInterval;
    private JCheckBox jCheckBoxTD;
    private JPanel jPanelHdrFree;
    private JLabel jLabelHeaderTitle;
    private JScrollPane scrollPane1;
    private JTextArea jTextAreaHdrTitle;
    private JPanel jPanelHdrNone;
    private JPanel jPanelHeaderHeight;
    private JLabel jLabelHdrHeight;
    private JTextField jTextFieldHdrHeight;
    private JCheckBox jCheckBoxHdrWellList;
    private JCheckBox jCheckBoxHdrTemplName;
    private JCheckBox jCheckBoxHdrTemplDescr;
    private JCheckBox jCheckBoxHdrTemplDate;
    private JCheckBox jCheckBoxLogo;
    private JCheckBox jCheckBoxBorder;
    private JCheckBox jCheckBoxScale;
    private JPanel panel8;
    private JLabel jLabelHdrTitlePos;
    private JRadioButton jRadioButtonWellNameLeft;
    private JRadioButton jRadioButtonWellNameCentre;
    private JLabel jLabelHdrAuthor;
    private JTextField jTextFieldHdrAuthor;
    private JLabel jLabelHdrEnclosure;
    private JTextField jTextFieldHdrEnclosure;
    private JLabel jLabelWellName;
    private JComboBox jComboBoxWellName;
    private JPanel jPanelKey;
    private JCheckBox jCheckBoxKey;
    private JLabel jLabelKeyOrientation;
    private JRadioButton jRadioButtonKeyTop;
    private JRadioButton jRadioButtonKeyBottom;
    private JRadioButton jRadioButtonKeyLeft;
    private JRadioButton jRadioButtonKeyRight;
    private JLabel jLabelKeySize;
    private JTextField jTextFieldKeyHeight;
    private JLabel label1;
    private JTextField textFieldSeparation;
    private JCheckBox jCheckBoxKeyBorder;
    private JPanel jPanelKeyOptions;
    private JCheckBox jCheckBoxKeyText;
    private JCheckBox jCheckBoxKeyAbn;
    private JCheckBox jCheckBoxKeyBnd;
    private JCheckBox jCheckBoxKeyCorr;
    private JCheckBox jCheckBoxKeyLithBase;
    private JCheckBox jCheckBoxKeyTxGroup;
    private JCheckBox jCheckBoxKeyLithQual;
    private JCheckBox jCheckBoxKeyCats;
    private JCheckBox jCheckBoxKeySamp;
    private JCheckBox jCheckBoxKeyEnvSchs;
    private JPanel jPanelData;
    private JCheckBox jCheckBoxCorrectDepth;
    private JCheckBox jCheckBoxCorrectCuttings;
    private JLabel jLabelDisplayAgesIn;
    private JRadioButton jRadioButtonAFMA;
    private JRadioButton jRadioButtonAFKA;
    private JCheckBox jCheckBoxDrawEmptyPanels;
    private JCheckBox jCheckBoxDrawDisconfs;
    private JCheckBox jCheckBoxDrawDisconfDuration;
    private JCheckBox jCheckBoxCorrTick;
    private JLabel jLabelDefaultChartDatum;
    private EnumCombo enumComboChartDatum;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
