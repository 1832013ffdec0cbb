package util;

/**
 * Conversion of ages between Ma (as stored) and an {@link AgeFormat}. Null stays null.
 */
public class AgeUtils {

    private AgeUtils() {
    }

    public static Double convertFromMa(Double ageMa, AgeFormat format) {
        return ageMa == null ? null : ageMa * format.getMultiplyer();
    }

    public static Float convertFromMa(Float ageMa, AgeFormat format) {
        // The product is computed in double and cast back, so 1.5f Ma gives 1500.0f Ka.
        return ageMa == null ? null : (float) (ageMa * format.getMultiplyer());
    }

    /**
     * Inverse of convertFromMa: 1500 Ka gives 1.5 Ma.
     */
    public static Double convertToMa(Double age, AgeFormat format) {
        return age == null ? null : age / format.getMultiplyer();
    }

    public static Float convertToMa(Float age, AgeFormat format) {
        return age == null ? null : (float) (age / format.getMultiplyer());
    }
}
