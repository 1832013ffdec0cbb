package com.stratadata.model3.well;

/**
 * A latitude or longitude as degrees, minutes and seconds with its hemisphere indicator
 * ('N'/'S' or 'E'/'W').
 */
public record DegreesMinutesSecondsCoordinate(int degrees, int minutes, double seconds, char ind) {

    /** The decimal degrees, negative in the south or west. */
    public double getDecimalDegrees() {
        double d = degrees + minutes / 60.0 + seconds / 3600.0;
        // Only 'S' and 'W' negate; any other indicator gives a positive value.
        return ind == 'S' || ind == 'W' ? -d : d;
    }

    /** Splits decimal degrees; positive values get posInd ('N' or 'E'), negative ones negInd. */
    public static DegreesMinutesSecondsCoordinate fromDecimal(double dec, char posInd, char negInd) {
        double abs = Math.abs(dec);
        int deg = (int) abs;
        double minFull = (abs - deg) * 60.0;
        int min = (int) minFull;
        double sec = (minFull - min) * 60.0;
        // Seconds that would show as 60 carry into the minutes. For example, 10.9999999 gives
        // 11°0'0" rather than 10°59'60".
        if (sec >= 59.9995) {
            sec = 0;
            min++;
        }
        if (min >= 60) {
            min = 0;
            deg++;
        }
        // Zero and -0.0 both get posInd.
        return new DegreesMinutesSecondsCoordinate(deg, min, sec, dec < 0 ? negInd : posInd);
    }
}
