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

/**
 * Dialog for chart font, layout, header and key settings.
 */
@SuppressWarnings("serial")
public class DialogChartFont extends com.stratadata.util.ui.SBDialog {

    private final jsbchart.block.ChartBlock block;
    private final model3.SBdb sbdb;	// for schemes etc
    private model3.IGDScheme scheme;	// backgound scheme selected
    private final DefaultComboBoxModel interpModel = new DefaultComboBoxModel();

    private com.stratadata.util.depth.DepthUnits units;
    private jsbchart.block.BlockProperties.ScaleType scaleType;
    private util.SbugsInputVerifier ageVerifier;
    private util.SbugsInputVerifier depthVerifier;
    private Object wellObj;	// well or wellList that is associated with this block
    private final boolean allowSchemeSetWell;

    private java.awt.event.ActionListener applyListener = null;
    private static int tab = 0;	// tab to select, shared by all instances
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

    private void init(jsbchart.core.ChartProperties cp,
        boolean allowEdit, boolean canWrite) {
        // Two separate models are built because one Swing model shared by two combo boxes would
        // tie their selections together.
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
        jComboBoxWellName.setModel(models[0]);
        jComboBoxBCWellNames.setModel(models[1]);

        // The Apply button is shown only when a listener has already been set;
        // setApplyActionListener updates it later.
        jButtonApply.setVisible(applyListener != null);

        // fill in fonts
        java.awt.GraphicsEnvironment env = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontFamilies = env.getAvailableFontFamilyNames();
        jComboBoxFont.setModel(new DefaultComboBoxModel(fontFamilies));
        jComboBoxFont.setSelectedItem(cp.font);
        // convert font size to points for display
        jSpinnerFontSize.setValue((float) util.SB.round(cp.getFontSize() / 0.3527f, 1));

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

        // get scheme
        if (cp.bgSchID > 0) {
            try {
                scheme = sbdb.getIGDScheme(cp.bgSchID);
                if (scheme != null) {
                    jTextFieldbgScheme.setText(scheme.toString());
                    fillHierCombo();
                    // The hierarchy combo is zero-based while bgHier is one-based, so bgHier 1
                    // selects the first entry. This relies on fillHierCombo having filled the
                    // combo first.
                    jComboBoxHier.setSelectedIndex(cp.bgHier - 1);
                } else {
                    // Clearing the ID changes the passed-in properties, not just the dialog, so
                    // the background scheme stays off if it cannot be read.
                    cp.bgSchID = 0;	// ensure scheme goes off if can't find it in the database
                }
            } catch (java.sql.SQLException sql) {
                // A database error is handled like a missing scheme: the background is turned off
                // before the error is shown.
                cp.bgSchID = 0;
                rensaza.FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        }
        jCheckBoxbgBlocks.setSelected(cp.bgBlocks);
        // Density is a 0..1 fraction scaled to a 0..100 slider, so 0.25 shows as 25; the cast
        // truncates rather than rounds.
        jSliderbgDensity.setValue((int) (cp.bgDensity * 100.0f));
        jCheckBoxBgPinchouts.setSelected(cp.bgPinchouts);
        // Runs after the scheme lookup so the background controls are enabled only when a scheme
        // was actually loaded.
        enableBG();

        // Data panel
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

        ComboboxItem.<jsbchart.core.PanelWellHeader.WellNameDisplay>setComboBoxItemByValue(
                jComboBoxBCWellNames, cp.blockCapWellNameDisplay);
        
        jPanelWellObj.setVisible(false);
        if (block != null) {	// we have a block associated with this form
            // Block properties: min and max values for scaling blocks
            ageVerifier = new SbugsInputVerifier((float) (0.1f / cp.ageFormat.getMultiplyer()),
                (float) (1000.0 / cp.ageFormat.getMultiplyer()),
                block.getProp().getSingleScale());
            // Depth scale must lie between 1 and 100000; the current single scale is passed as the
            // starting value.
            depthVerifier = new SbugsInputVerifier(1.0f, 100000.0f, (int) block.getProp().getSingleScale());
            if (block instanceof WellBlock) {
            	jsbchart.block.WellBlock wBlock = (jsbchart.block.WellBlock) block;
                // Block limits are stored in metres and converted to the block's display units for
                // the given section type.
                double blockMin = com.stratadata.util.depth.DepthUtils.convFromM(wBlock.getProp().getMin(),
                	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                double blockMax = com.stratadata.util.depth.DepthUtils.convFromM(wBlock.getProp().getMax(),
                	block.getProp().getDepthUnits(), block.getWell().getSectionType());
                switch (block.getProp().getScaleType()) {
                    case AGE:
                        // For age-scaled blocks the converted values are turned into depths
                        // through the LOC. The final flag differs for top and base, so each end is
                        // resolved on its own side.
                        blockMin = block.getInterp().getLOC().getDepth(blockMin, null, null, true);
                        blockMax = block.getInterp().getLOC().getDepth(blockMax, null, null, false);
                        break;
                }
                jTextFieldTopDepth.setText(util.SB.floatString(blockMin, 2));
                jTextFieldBaseDepth.setText(util.SB.floatString(blockMax, 2));
            } else if (block instanceof jsbchart.block.SchemeBlock) {
                jLabelTopDepth.setText("Min age:");
                jLabelBaseDepth.setText("Max age:");
                // Scheme blocks show ages: values above 999.99 are printed with no decimals,
                // smaller ones in full.
                jTextFieldTopDepth.setText((block.getProp().getMin() > 999.99) ? 
                    util.SB.floatString(block.getProp().getMin(), 0) : "" + block.getProp().getMin());
                jTextFieldBaseDepth.setText((block.getProp().getMax() > 999.99) ? 
                    util.SB.floatString(block.getProp().getMax(), 0) : "" + block.getProp().getMax());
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
                    // Only AGE, MD and TVD are expected; any other scale type trips the assertion
                    // when assertions are enabled and otherwise leaves no radio button selected.
                    assert false : "Illegal value";
            }
            // Depth labels need a well, and scheme blocks show ages instead of depths.
            if (block.getWell() != null && !(block instanceof jsbchart.block.SchemeBlock)) {
                updateDepthLabels();
            }
            ((javax.swing.JTextField) jComboBoxVerticalScale.getEditor().getEditorComponent()).
                setInputVerifier((scaleType ==
                jsbchart.block.BlockProperties.ScaleType.AGE ? ageVerifier : depthVerifier));
            // The verifier is chosen from the block's scale type, so the vertical scale is checked
            // in age or depth units to match.
            setAgeVisible();
            updateAges();

            setScaleCombo(false);
            if (block.getWell() != null && block.getInterp().getLOC() != null) {
                jLabelLOCMinAge.setText("(min: " + util.SB.round(block.getInterp().getLOC().getMinAge(), 2) + ")");
                jLabelLOCMaxAge.setText("(max: " + util.SB.round(block.getInterp().getLOC().getMaxAge(), 2) + ")");
            } else {
                // Without a well or a LOC there is no age-depth conversion, so age scaling is
                // turned off and cannot be chosen.
                jRadioButtonAGE.setSelected(false);
                jRadioButtonAGE.setEnabled(false);
            }
            if (block instanceof jsbchart.block.SchemeBlock && allowSchemeSetWell) {
                // A well list takes precedence over a single well when both are present.
                wellObj = block.getWellList() != null ? block.getWellList() : block.getWell();
                jTextFieldWellObj.setText(wellObj != null ? wellObj.toString() : "");
                try {
                    for (model3.InterpHdr interp : sbdb.getInterps()) {
                        interpModel.addElement(interp);
                    }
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
        // Called directly so the location format buttons match the checkbox state just set.
        jCheckBoxLocationActionPerformed(null);
        jCheckBoxOperator.setSelected(hdr.operator);
        jCheckBoxSpud.setSelected(hdr.spud);
        jCheckBoxLogo.setSelected(hdr.logo);
        jCheckBoxBorder.setSelected(hdr.border);
        jCheckBoxScale.setSelected(hdr.scale);
        jCheckBoxComments.setSelected(hdr.comments);
        jCheckBoxDepthInterval.setSelected(hdr.depthInterval);
        jCheckBoxTD.setSelected(hdr.td);
        if (cp.header != null) {
            if (cp.header.style == jsbchart.core.PanelWellHeader.HeaderStyle.WELL) {
                jRadioButtonHdrWell.setSelected(true);
                // The action handlers are called by hand because setSelected does not fire action
                // events, and the dependent fields must still update.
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
        
       	ComboboxItem.<jsbchart.core.PanelWellHeader.WellNameDisplay>setComboBoxItemByValue(
       			jComboBoxWellName, hdr.wellNameDisplay);

        // The header fields are editable only when the chart has a header.
        enableHeaderFields(cp.header != null);

        // Key
        jsbchart.core.PanelKey key = cp.key != null ? cp.key : new jsbchart.core.PanelKey();
        jCheckBoxKey.setSelected(cp.key != null);
        jCheckBoxKeyText.setSelected(key.text);
        jCheckBoxKeyBnd.setSelected(key.bndKey);
        jTextFieldKeyHeight.setText("" + (int) key.height);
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

        // Read-only mode keeps only the tabs that are left after these removals, and Copy is
        // disabled.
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
        if (canWrite) {
            getRootPane().setDefaultButton(jButtonOK);
        } else {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText("Template is read-only");
        }
        // The remembered tab is shared by all instances, and a dialog may have fewer tabs, so an
        // index out of range is ignored.
        if (jTabbedPane1.getTabCount() > tab) {
            jTabbedPane1.setSelectedIndex(tab);
        }

        enumComboChartDatum.init(jsbchart.core.ChartProperties.ChartDatum.class);
        enumComboChartDatum.setSelectedItem(cp.getChartDatum());
        
    }

    /**
     * Shows caption height plus sub-header height; parseInt assumes both spinners hold integer
     * values.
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
        applyListener = listener;
        jButtonApply.setVisible(listener != null);
    }

    /**
     * All background options depend on a loaded scheme, so they are disabled while scheme is null.
     */
    private void enableBG() {
        jSliderbgDensity.setEnabled(scheme != null);
        jCheckBoxbgBlocks.setEnabled(scheme != null); // ie blocks bg only make sense if (scheme != null)
        jComboBoxHier.setEnabled(scheme != null);
        jCheckBoxBgPinchouts.setEnabled(scheme != null);
    }

}
