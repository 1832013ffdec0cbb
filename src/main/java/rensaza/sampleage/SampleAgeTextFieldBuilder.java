/*
 * Builds and reconfigures decimal-only text fields for sample age, age error and isotope ratio
 * input through TextFieldUtils. Age and age-error fields get the same limit, SAMPLE_AGE_MAX scaled
 * by the AgeFormat multiplier, and a precision of 3 digits for KA or 6 for any other format; the
 * builders without an argument use MA. The ratio field has its own limit, RATIO_MAX, with 6
 * digits.
 */
package rensaza.sampleage;

import javax.swing.JTextField;

import rensaza.uiutil.TextFieldUtils;

import util.AgeFormat;

public class SampleAgeTextFieldBuilder {

    /**
     * Unscaled age cap, also applied by SampleAgeImportRecord when values are set.
     */
    public final static double SAMPLE_AGE_MAX = 4600d;
    final static double RATIO_MAX = 9.999999999999998E09;

    public static final int SAMPLE_AGE_PRECISION_MA = 6;
    public static final int SAMPLE_AGE_PRECISION_KA = 3;

    public static JTextField BuildSampleAgeTextField() {
        return BuildSampleAgeTextField(AgeFormat.MA);
    }

    public static JTextField BuildSampleAgeTextField(AgeFormat af) {
        return TextFieldUtils.buildDecimalOnlyTextField(
                false,
                SAMPLE_AGE_MAX * af.getMultiplyer(),
                getPrecision(af));
    }

    public static JTextField BuildSampleAgeErrorTextField(){
        return BuildSampleAgeErrorTextField(AgeFormat.MA);
    }

    public static JTextField BuildSampleAgeErrorTextField(AgeFormat af){
        return TextFieldUtils.buildDecimalOnlyTextField(
                false,
                SAMPLE_AGE_MAX * af.getMultiplyer(),
                getPrecision(af));
    }

    public static JTextField BuildIsotopeRatioTextField(){
        return TextFieldUtils.buildDecimalOnlyTextField(true, RATIO_MAX, SAMPLE_AGE_PRECISION_MA);
    }

    /**
     * Swaps in a new decimal document, so the age limits change without building a new field.
     */
    public static void UpdateTextFieldDocumentForSampleAge(JTextField tf, AgeFormat af) {
        tf.setDocument(
                TextFieldUtils.buildDecimalDocument(
                        false,
                        SAMPLE_AGE_MAX * af.getMultiplyer(),
                        getPrecision(af)));
    }

    /**
     * Adjusts the existing field through TextFieldUtils instead of replacing its document.
     */
    public static void UpdateTextFieldForSampleAge(JTextField tf, AgeFormat af) {
        TextFieldUtils.updateTextFieldToDecimalOnly(tf, false, SAMPLE_AGE_MAX * af.getMultiplyer(), getPrecision(af));
    }

    public static void UpdateTextFieldDocumentForSampleAgeError(JTextField tf, AgeFormat af) {
        tf.setDocument(
                TextFieldUtils.buildDecimalDocument(
                        false,
                        SAMPLE_AGE_MAX * af.getMultiplyer(),
                        getPrecision(af)));
    }

    /**
     * Example: KA gives 3; MA or any other format gives 6.
     */
    private static int getPrecision(AgeFormat af) {
        //when dealing with ka we're going from 6 to 3 digits after the dot
        if (af == AgeFormat.KA) return SAMPLE_AGE_PRECISION_KA;
        return SAMPLE_AGE_PRECISION_MA;
    }

}
