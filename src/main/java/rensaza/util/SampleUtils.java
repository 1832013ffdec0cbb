package rensaza.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model3.Sample;

public class SampleUtils {

    /**
     * Finds the nearest sample contained in the supplied list, to the depth supplied.
     * When two samples are of equal distance to the supplied depth, null is returned.
     *
     * @param depth the depth to search around
     * @param samples the list of samples to search
     * @return the nearest sample to the supplied depth, or null
     */
    public static Sample findNearestSample(double depth, List<Sample> samples) {

        // A null or empty list yields null, as does an equal-distance tie.
        if (samples == null || samples.isEmpty()) {
            return null;
        }
        // samples should really already be sorted, but if not, do it
        ArrayList<Sample> localSamples = new ArrayList<>(samples);
        // Sorting a copy keeps the caller's list untouched and lets the scan stop at the first
        // sample deeper than the target.
        Collections.sort(localSamples, new Comparator<Sample>() {
            @Override
            public int compare(Sample o1, Sample o2) {
                return Double.compare(o1.getDepth(), o2.getDepth());
            }
        });

        Sample closest = null;
        Double closestDistance = null;
        for (Sample s : localSamples) {
            // Samples at or above the target overwrite closest in turn, so the last one, the
            // deepest not exceeding the target, is kept; a sample exactly at the target is kept
            // too.
            double distance = Math.abs(depth - s.getDepth());
            // Only the first deeper sample is compared; e.g. target 10 with samples 8 and 12 gives
            // a tie and returns null, while 9 and 12 returns 9.
            if (s.getDepth() > depth) { // passed it
                // exceeding the depth looks good, but it might be equal to or further
                // away than the previous sample, so we need to check that 'closest' is defined,
                // we don't compare to null
                if (closestDistance == null || distance < closestDistance) {
                    closestDistance = distance;
                    closest = s;
                } else if (distance == closestDistance) {
                    // two samples at same distance: no single nearest sample
                    return null;
                }
                // we must return the closest, look no further
                break;
            } else { // not exceeded it yet, so this is the closest so far
                closest = s;
                closestDistance = distance;
            }

        }

        return closest;
    }

}
