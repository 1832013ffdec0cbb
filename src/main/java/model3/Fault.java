package model3;

import com.stratadata.model3.scheme.Boundary;

/**
 * A fault picked at a sample of a well's interpretation (FAULTS row): boundary kind, throw
 * (metres) and label.
 */
public class Fault implements model3.wellinterp.InterpItem {

    private final Sample sample;
    private final Boundary bnd;
    private final double throwDist;
    private final String label;

    public Fault(Sample sample, Boundary bnd, double throwDist, String label) {
        this.sample = sample;
        this.bnd = bnd;
        this.throwDist = throwDist;
        // A null label is kept as an empty string, so getLabel and toString never return null.
        this.label = label == null ? "" : label;
    }

    public Sample getSample() {
        return sample;
    }

    public Boundary getBnd() {
        return bnd;
    }

    public double getThrow() {
        return throwDist;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
