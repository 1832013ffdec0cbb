package rensaza.depthage;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import rensaza.uiutil.DecimalCellEditor;
import rensaza.uiutil.TextFieldUtils;

import util.AgeFormat;

/**
 * Builds the text fields and table cell editors used to enter node depths and ages, so every
 * dialog and table applies the same limits and decimal precision.
 */
public class DepthAgeTextFieldBuilder {

    //----
    //Constants
    public static final double NODE_AGE_MAX_MA = 4600.0;
    /**
     * The same 4600 Ma ceiling expressed in ka, so switching age format does not change the
     * largest age that can be entered.
     */
    public static final long NODE_AGE_MAX_KA = 4600000;
    public static final int NODE_AGE_PRECISION_MA = 3;

    /**
     * The depth limit is held in metres and converted to the display unit before use, so feet
     * fields allow the same physical depth.
     */
    public static final double NODE_DEPTH_MAX = 99999.0;
    public static final int NODE_DEPTH_M_PRECISION = 3;
    public static final int NODE_DEPTH_F_PRECISION = 2;


    //----
    //Node age
    public static JTextField BuildNodeAgeTextField(AgeFormat af) {
        // KA ages are whole numbers, so that field accepts integers only. Any other format gets
        // the decimal field with the MA precision.
        if (af == AgeFormat.KA) {
            return TextFieldUtils.buildIntegerOnlyTextField(false, NODE_AGE_MAX_KA);
        } else {
            return TextFieldUtils.buildDecimalOnlyTextField(false, NODE_AGE_MAX_MA, NODE_AGE_PRECISION_MA);
        }
    }

    public static void UpdateTextFieldToNodeAgeField(JTextField field, AgeFormat af) {
        if (af == AgeFormat.KA) {
            TextFieldUtils.updateTextFieldToIntegerOnly(field, false, NODE_AGE_MAX_KA);
        } else {
            TextFieldUtils.updateTextFieldToDecimalOnly(field, false, NODE_AGE_MAX_MA, NODE_AGE_PRECISION_MA);
        }
    }

    public static DefaultCellEditor BuildNodeAgeCellEditor(AgeFormat af) {
        var tf = BuildNodeAgeTextField(af);
        tf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tf.setHorizontalAlignment(SwingConstants.LEADING);
        // A KA editor gets precision 0, which matches the integer-only field built above.
        int precision = 0;
        if (af == AgeFormat.MA) {
            precision = NODE_AGE_PRECISION_MA;
        }
        return new DecimalCellEditor(tf, precision);
    }

    //----
    //Node depth
    public static void UpdateTextFieldToNodeDepthField(JTextField field, DepthUnits units) {
        TextFieldUtils.updateTextFieldToDecimalOnly(field,
                false,
                DepthUtils.convFromM(NODE_DEPTH_MAX, units),
                getDepthPrecision(units));
    }

    public static JTextField BuildNodeDepthTextField(DepthUnits units) {
        return TextFieldUtils.buildDecimalOnlyTextField(false,
                DepthUtils.convFromM(NODE_DEPTH_MAX, units),
                getDepthPrecision(units));
    }

    /**
     * Units arrive as a char here, while the other depth builders take DepthUnits. The char is
     * resolved with DepthUnits.getUnits for both the field and the editor precision.
     */
    public static DefaultCellEditor BuildNodeDepthCellEditor(char units) {
        var tf = BuildNodeDepthTextField(DepthUnits.getUnits(units));
        tf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        tf.setHorizontalAlignment(SwingConstants.LEADING);

        return new DecimalCellEditor(tf, getDepthPrecision(DepthUnits.getUnits(units)));
    }

    /**
     * This switch covers only M and F. Adding a unit to DepthUnits will stop it compiling until
     * the new case is given a precision here.
     */
    private static int getDepthPrecision(DepthUnits units) {
        return switch (units) {
            case M -> NODE_DEPTH_M_PRECISION;
            case F -> NODE_DEPTH_F_PRECISION;
        };
    }
}
