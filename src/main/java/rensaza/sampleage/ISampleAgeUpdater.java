package rensaza.sampleage;

import model3.Sample;

/**
 * Writes a sample's age values (in Ma) for the interpretation being edited.
 */
public interface ISampleAgeUpdater {

    /**
     * Every argument is boxed, so any of them can be passed as null.
     */
    void setSampleAge(Sample s, Double age, Double ageBelow, Float errorPlus, Float errorMinus, Double ratio);
}
