package rensaza.chart;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.SBDialog;
import java.sql.SQLException;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jsbchart.block.BlockProperties.ScaleType;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartProperties.ChartDatum;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelWellHeader;
import jsbchart.core.PanelWellHeader.HeaderStyle;
import jsbchart.core.PanelWellHeader.Orientation;
import jsbchart.core.PanelWellHeader.WellNameDisplay;
import rensaza.FrameRensaza;
import rensaza.uiutil.ComboboxItem;
import rensaza.uiutil.EnumCombo;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.project.WellList;

import util.AgeFormat;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

public class DialogChartFont extends SBDialog {
	private final ChartProperties cp;	// reference to the chart we are editing - must be supplied
	private final ChartBlock block;		// the block we are editing - may be null
	private final SBdb sbdb;
	private IGDScheme scheme;
	private DepthUnits units;
	private ScaleType scaleType;
	private Object wellObj;
	private final boolean allowSchemeSetWell;
	private final boolean alwaysEncode;
	private static int tab = 0;	// last selected tab, kept between dialogs

	// Variables declaration
	private JTabbedPane jTabbedPane1;

	// font pane
	private JComboBox jComboBoxFont;
	private JSpinner jSpinnerFontSize;
	private JSpinner jSpinnerMargin;
	private JTextField jTextFieldForeground;
	private JTextField jTextFieldBackground;
	private JTextField jTextFieldGapHatchColour;
	private JCheckBox jCheckBoxGreyscale;

	// header pane
	private JRadioButton jRadioButtonHdrTop, jRadioButtonHdrNone;
	private JRadioButton jRadioButtonHdrWell;
	private JComboBox<ComboboxItem<WellNameDisplay>> jComboBoxWellName;
	private JTextArea jTextAreaHdrTitle;
	private JTextField jTextFieldHdrAuthor;
	private JTextField jTextFieldHdrEnclosure;
	private JTextField jTextFieldHdrHeight;
	private JCheckBox jCheckBoxWellCode, jCheckBoxLocation, jCheckBoxOperator, jCheckBoxSpud;
	private JCheckBox jCheckBoxTD, jCheckBoxScale, jCheckBoxLogo, jCheckBoxBorder, jCheckBoxComments;
	private JCheckBox jCheckBoxHdrTemplName, jCheckBoxHdrTemplDescr, jCheckBoxHdrTemplDate;
	private JCheckBox jCheckBoxClientName, jCheckBoxHdrWellList;
	private JRadioButton jRadioButtonWellNameCentre;
	private JCheckBox jCheckBoxDepthInterval;
	private JRadioButton jRadioButtonLocDec;

	// key pane
	private JCheckBox jCheckBoxKey;
	private JRadioButton jRadioButtonKeyLeft, jRadioButtonKeyRight;
	private JRadioButton jRadioButtonKeyTop, jRadioButtonKeyBottom;
	private JCheckBox jCheckBoxKeyText, jCheckBoxKeyBnd;
	private JTextField jTextFieldKeyHeight;
	private JCheckBox jCheckBoxKeyBorder;
	private JSpinner jSpinnerSubHeader, jSpinnerCaption, jSpinnerExtCaption, jSpinnerVfreeze;
	private JSpinner jSpinnerBlankSpace;
	private JCheckBox jCheckBoxBlankRelative;

	private JCheckBox jCheckBoxKeyLithBase, jCheckBoxKeyLithQual, jCheckBoxKeySamp;
	private JCheckBox jCheckBoxKeyAbn, jCheckBoxKeyCorr, jCheckBoxKeyTxGroup;
	private JCheckBox jCheckBoxKeyCats, jCheckBoxKeyEnvSchs;

	// age models
	private JTextField jTextFieldMinAge, jTextFieldMaxAge;
	private JComboBox jComboBoxVersion;
	private JComboBox jComboBoxVerticalScale;

	private JRadioButton jRadioButtonFeet;
	private JRadioButton jRadioButtonAFMA;

	// background
	private JComboBox jComboBoxHier;
	private JCheckBox jCheckBoxbgBlocks;
	private JCheckBox jCheckBoxBgPinchouts;
	private JSlider jSliderbgDensity;
	private JCheckBox jCheckBoxDrawEmptyPanels;
	private JCheckBox jCheckBoxDrawDisconfs;
	private JCheckBox jCheckBoxDrawDisconfDuration;

	private JCheckBox jCheckBoxCorrectDepth;
	private JCheckBox jCheckBoxCorrectCuttings;

	private JCheckBox jCheckBoxChartBorder;
	private JCheckBox jCheckBoxCaptions;
	private JRadioButton jRadioButtonCapTop;
	private JRadioButton jRadioButtonCapAlignChart;
	private JSpinner jSpinnerCapHeight;
	private JComboBox jComboBoxBlockCapFontSize;
	private JCheckBox jCheckBoxMapAlign;
	private JCheckBox jCheckBoxCorrTick;
	private JComboBox<ComboboxItem<WellNameDisplay>> jComboBoxBCWellNames;
	private JTextField jTextFieldTopDepth, jTextFieldBaseDepth;
	private EnumCombo<ChartDatum> enumComboChartDatum;

	private boolean applyChanges() throws InvalidFieldException {

		// extract fonts
		boolean hasChanged = false;

		// ChartProperties
		hasChanged |= cp.setFont((String) jComboBoxFont.getSelectedItem());

		hasChanged |= cp.setFontSize((Float)jSpinnerFontSize.getValue());

		// Each setter returns true only when it changed the stored value, so hasChanged records
		// whether anything differs from what was loaded.
		if (cp.setMargin(((Integer) jSpinnerMargin.getValue()).floatValue()))
			hasChanged = true;

		if (cp.setPanelSubHeaderHeight(((Integer) jSpinnerSubHeader.getValue()).floatValue()))
			hasChanged = true;

		hasChanged |= cp.setPanelCaptionHeight(((Integer) jSpinnerCaption.getValue()).floatValue());

		hasChanged |= cp.setPanelExtCaptionHeight(((Integer) jSpinnerExtCaption.getValue()).floatValue());

		if (cp.setCorrections(jCheckBoxCorrectDepth.isSelected(), jCheckBoxCorrectCuttings.isSelected()))
			hasChanged = true;

		if (cp.setAgeFormat(jRadioButtonAFMA.isSelected() ? AgeFormat.MA : AgeFormat.KA))
			hasChanged = true;

		// Colours are read from each text field's background, which holds the chosen colour; the
		// field text is not used.
		if (cp.setForeground(jTextFieldForeground.getBackground()))
			hasChanged = true;
		if (cp.setBackground(jTextFieldBackground.getBackground()))
			hasChanged = true;

		if (cp.setGapHatchColour(jTextFieldGapHatchColour.getBackground()))
			hasChanged = true;

		if (cp.setGreyscale(jCheckBoxGreyscale.isSelected()))
			hasChanged = true;

		hasChanged |= cp.setBlankPanel(((Integer) jSpinnerBlankSpace.getValue()).floatValue(),
				jCheckBoxBlankRelative.isSelected());

		if (cp.setSchID((scheme == null) ? 0 : scheme.getID()))
			hasChanged = true;

		if (cp.setHier(jComboBoxHier.getSelectedIndex() + 1))
			hasChanged = true;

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

		if(enumComboChartDatum.getSelectedItem() instanceof ChartDatum) {
			ChartDatum selected = (ChartDatum)enumComboChartDatum.getSelectedItem();
			if(selected != cp.getChartDatum()) {
				cp.setChartDatum(selected);
				hasChanged = true;
			}
		}

		hasChanged |= cp.setBorder(jCheckBoxChartBorder.isSelected());
		
		hasChanged |= cp.setDrawCorrelationTicks(jCheckBoxCorrTick.isSelected());
		
		hasChanged |= cp.setBlockCap(
				jCheckBoxCaptions.isSelected(),
				((Integer)jSpinnerCapHeight.getValue()).floatValue(),
				jRadioButtonCapTop.isSelected(),
				jRadioButtonCapAlignChart.isSelected(),
				(ChartProperties.FontSize)jComboBoxBlockCapFontSize.getSelectedItem() );

		ComboboxItem<WellNameDisplay> display = (ComboboxItem<WellNameDisplay>)jComboBoxBCWellNames.getSelectedItem();
		hasChanged |= cp.setBlockCapWellNameDisplay(display.getValue());
		
		if (cp.setNvFreeze((Integer) jSpinnerVfreeze.getValue()))
			hasChanged = true;

		hasChanged |= cp.setMapAlign(jCheckBoxMapAlign.isSelected());

		// Header panel
		PanelWellHeader hdrPanel = null;
		if (!jRadioButtonHdrNone.isSelected()) {
			hdrPanel = new PanelWellHeader();
			// A non-numeric height throws NumberFormatException out of this method; heights below
			// 20 are raised to 20, so typing 5 stores 20.
			float height = Float.parseFloat(jTextFieldHdrHeight.getText());
			if (height < 20f)
				height = 20f;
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
			if (jRadioButtonHdrTop.isSelected())
				hdrPanel.orientation = Orientation.TOP;
			else
				hdrPanel.orientation = Orientation.BOTTOM;
			if (jRadioButtonHdrWell.isSelected())
				hdrPanel.style = HeaderStyle.WELL;
			else
				hdrPanel.style = HeaderStyle.FREE;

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
			hdrPanel.wellNameDisplay = item.getValue();
		}

		// The new panel is compared with the old one before being assigned, so an unchanged header
		// does not count as a change; selecting "none" stores null.
		if (!SB.equal(cp.header, hdrPanel))
			hasChanged = true;
		cp.header = hdrPanel;

		// Key panel
		PanelKey keyPanel = null;
		if (jCheckBoxKey.isSelected()) {
			keyPanel = new PanelKey();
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
		if (!SB.equal(cp.key, keyPanel))
			hasChanged = true;
		cp.key = keyPanel;

		// Block properties - units, limits, scale and scaleType which
		// affect the block's prop
		boolean blockChange = false;
		if (block != null) {
			// The units field must already match the feet radio button; setUnits keeps the two in
			// step whenever the selection changes, and block limits below are converted using this
			// field.
			assert units == (jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);
			if (block.getProp().setUnits(units.getChar())) blockChange = true;
			
			float min;
			float max;
			// For an age scale a well block takes its limits from the age fields and any other
			// block from the depth fields, rounded to 3 decimals; otherwise the depths are
			// converted from the shown units to metres.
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
			float scale = Float.parseFloat("" + jComboBoxVerticalScale.getSelectedItem());
			if(block.getProp().setLimits(min, max)) blockChange = true;
			// A scale of 0 means fit the whole range, so limits of 1000 and 1500 give a scale of
			// 500.
			if (scale == 0)
				scale = max - min; // set to actual depth of data
			if (block.getProp().setScale(scale)) blockChange = true;
			if (block.getProp().setScaleType(scaleType)) blockChange = true; 

			block.setUnits(units);
			
			// extract scheme, well and interp if allowed
			if(allowSchemeSetWell) {
				Object blockObj = null;
				if(block.getWellList()!=null) {
					blockObj = block.getWellList();
				} else {
					blockObj = block.getWell();
				}
				// This is a reference comparison, so choosing the same well list or well again is
				// no change; for a list of wells only the first is used, and an empty or null list
				// clears the well.
				if(blockObj != wellObj) {
					blockChange = true;
					try {
						if(wellObj instanceof WellList) {
							WellList wellList = (WellList) wellObj;
							// The iterator is fetched only so the list's wells are loaded before
							// the block uses them.
							sbdb.getWellIterator(wellList.getID()); // ensure wells etc cached
							block.setWellList(wellList);
						} else {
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
					} catch(SBException sbe) {
						StackError.showStackError("Error", sbe);
					}
				}
			}
		}
		// The tab is remembered even when nothing changed, so the next dialog reopens on it.
		tab = jTabbedPane1.getSelectedIndex();
		// alwaysEncode forces the properties to be stored even when nothing differs.
		if (!hasChanged && !blockChange && !alwaysEncode)
			return false;

		cp.encode(sbdb);	// store the updated chart properties
		return true;
	}

	/**
	 * Leaving or entering an age scale resets the scale combo; the old type is still needed for
	 * that test, so scaleType is updated last.
	 */
	private void scaleTypeChange(ScaleType newType) {

		if (newType == scaleType)
			return;
		if (newType==ScaleType.AGE) {
			updateAges();
			setScaleCombo(true);
		} else {	// was AGE just now
			if(scaleType==ScaleType.AGE)
				setScaleCombo(true);
		}
		setAgeVisible();
		
		updateDepthLabels();
		scaleType = newType;
	}

	/**
	 * Converts the depth fields in place whenever the unit radio changes; unparseable text becomes
	 * "0.0". The metre branch treats the shown values as feet and also runs when feet is selected
	 * and already current.
	 */
	private void setUnits() {
		
		if (jRadioButtonFeet.isSelected() && units!=DepthUnits.F) {
			units = DepthUnits.F;
			try {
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
		} else {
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
	 * Parses the limits the same way as applyChanges, and returns false after a warning when min
	 * exceeds max; a null block always passes.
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
			if (min > max) {
				// The message text depends on the section type, as top and base compare in
				// opposite directions for non-well sections.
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

}
