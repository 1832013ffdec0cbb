package rensaza.chart;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.SBDialog;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.PanelWellHeader;
import rensaza.FrameRensaza;
import rensaza.uiutil.ComboboxItem;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import util.SB;
import util.SbugsInputVerifier;

public class DialogChartFont extends SBDialog {

    private final ChartBlock block;


    private final SBdb sbdb;

    private IGDScheme scheme;

    private final DefaultComboBoxModel hierModel=new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel scaleModel=new DefaultComboBoxModel<>();


    private DepthUnits units;

    private SbugsInputVerifier ageVerifier;
    private SbugsInputVerifier depthVerifier;



    private JCheckBox jCheckBoxBorder;
    private JCheckBox jCheckBoxHdrTemplDate;
    private JCheckBox jCheckBoxHdrTemplDescr;
    private JCheckBox jCheckBoxHdrTemplName;
    private JCheckBox jCheckBoxHdrWellList;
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
    private JCheckBox jCheckBoxLogo;
    private JCheckBox jCheckBoxScale;
    private JComboBox jComboBoxHier;
    private JComboBox jComboBoxVerticalScale;
    private JComboBox<ComboboxItem<PanelWellHeader.WellNameDisplay>> jComboBoxWellName;
    private JLabel jLabelBaseDepth;
    private JLabel jLabelHdrAuthor;
    private JLabel jLabelHdrEnclosure;
    private JLabel jLabelHdrHeight;
    private JLabel jLabelHdrTitlePos;
    private JLabel jLabelKeyOrientation;
    private JLabel jLabelKeySize;
    private JLabel jLabelLOCMaxAge;
    private JLabel jLabelLOCMinAge;
    private JLabel jLabelMaxAge;
    private JLabel jLabelMinAge;
    private JLabel jLabelScale;
    private JLabel jLabelTopDepth;
    private JLabel jLabelWellName;
    private JRadioButton jRadioButtonAGE;
    private JRadioButton jRadioButtonHdrBottom;
    private JRadioButton jRadioButtonHdrTop;
    private JRadioButton jRadioButtonKeyBottom;
    private JRadioButton jRadioButtonKeyLeft;
    private JRadioButton jRadioButtonKeyRight;
    private JRadioButton jRadioButtonKeyTop;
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


    private void fillHierCombo() {
        hierModel.removeAllElements();
        // With no scheme the combo stays empty rather than keeping levels from an earlier scheme.
        if(scheme==null) return;
        final int nHier=IGDIntervalZone.getNHier(scheme.getIGDType(),true);
        //add each hier name to combo box, hier numbers start at 1
        for(int i=1; i<=nHier; i++) hierModel.addElement(IGDIntervalZone.getHierName(scheme.getIGDType(),i));
        // Selects the deepest hierarchy level; with zero levels this would be index -1, which
        // clears the selection.
        jComboBoxHier.setSelectedIndex(nHier-1);  //select last
    }

    private void setAgeVisible() {
        // Age fields appear only for a well block whose interpretation has a LOC and when the age
        // radio button is chosen; the instanceof check also excludes null, so the null test is
        // redundant.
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
     * When change is true a default scale is computed from the top and base values, otherwise the
     * block's existing single scale is reselected.
     */
    private void setScaleCombo(boolean change) { //false if no change to top & base depth text fields
        float scale=0;
        if(jRadioButtonAGE.isSelected()) { //ages
            // The model is refilled on every call, so the scale list always matches the current
            // mode.
            SchemeBlock.fillScaleCombo(scaleModel); //ages scale list
            // In age mode the top and base fields hold ages, not depths; a blank or non-numeric
            // entry makes parseFloat throw NumberFormatException.
            final float minAge=Float.parseFloat(jTextFieldTopDepth.getText());
            final float maxAge=Float.parseFloat(jTextFieldBaseDepth.getText());
            if(change) scale=SchemeBlock.calcIdealScale(minAge,maxAge);
            ((JTextField)jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(ageVerifier);
        } else {  //depth
            // A SQL failure is shown to the user and the method carries on, so the combo may hold
            // only the selected scale.
            try {
                sbdb.getChartScales(scaleModel);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            //depths used for default scale calculation, converted to M
            final float topDepth=(float) DepthUtils.convToM(Float.parseFloat(jTextFieldTopDepth.getText()),units,block.getWell().getSectionType());
            final float baseDepth=(float) DepthUtils.convToM(Float.parseFloat(jTextFieldBaseDepth.getText()),units,block.getWell().getSectionType());
            if(change) scale= (float) WellBlock.getDefaultScale(topDepth,baseDepth,units.getChar());
            ((JTextField)jComboBoxVerticalScale.getEditor().getEditorComponent()).setInputVerifier(depthVerifier);
        }
        //set combo box to scale value, either existing value if no change, or default
        if(!change) scale=block.getProp().getSingleScale();
        // getIndexOf compares by equals, so a Float scale never matches an Integer entry; an int
        // copy is added, e.g. 2500.7f becomes 2500, yet the selection below still uses the float
        // value.
        if(scaleModel.getIndexOf(scale)<0) scaleModel.addElement(Float.valueOf(scale).intValue()); //add new scale to combo list in case not found
        scaleModel.setSelectedItem(scale);
    }



    /**
     * Refreshes the min and max age fields from the LOC age range between the top and base values,
     * rounded to two places; it does nothing unless a well and LOC exist and age mode is selected.
     */
    private void updateAges() {
        if(!(block==null || block.getWell()==null || block.getInterp().getLOC()==null)
                && jRadioButtonAGE.isSelected()) {
            // These fields must parse as numbers here, or parseDouble throws.
            final double topDepth=Double.parseDouble(jTextFieldTopDepth.getText());
            final double baseDepth=Double.parseDouble(jTextFieldBaseDepth.getText());
            final Point2D ageRange=block.getInterp().getLOC().getAgeRange(topDepth,baseDepth);
            jTextFieldMinAge.setText(""+ SB.round(ageRange.getX(),2));
            jTextFieldMaxAge.setText(""+ SB.round(ageRange.getY(),2));
        }
    }


    /**
     * Turns every header option on or off together, so header settings can only be edited while
     * the header is enabled.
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
     * Turns every key option on or off together, in the same way as the header fields.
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
     * Age mode keeps the plain depth labels; one of TVD, MD or AGE is assumed to be selected, and
     * the assert catches the case where none is.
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
}
