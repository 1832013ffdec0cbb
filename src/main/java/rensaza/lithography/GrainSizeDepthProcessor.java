package rensaza.lithography;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model3.GrainSizeDepth;

import util.gridreader.TableData;
import util.gridreader.TableRow;

public class GrainSizeDepthProcessor {

    private int depthColumnIndex = 0;

    private int grainSizeColumnIndex = 1;

    /**
     * Converts raw grain size table data into a list
     * of GrainSizeDepth data suitable for creating a GrainSizeLog.
     * @return a valid list of GrainSizeDepth data.
     */
    public List<GrainSizeDepth> buildGrainSizeList(TableData inputTableData) {
        List<GrainSizeDepth> grainSizeList = extractGrainSizeFromTableData(inputTableData);
        return filterGrainSizeDepths(grainSizeList);
    }

    public void setDepthColumnIndex(int depthColumnIndex) {
        this.depthColumnIndex = depthColumnIndex;
    }

    public void setGrainSizeColumnIndex(int grainSizeColumnIndex) {
        this.grainSizeColumnIndex = grainSizeColumnIndex;
    }

    /**
     * Sort all GrainSizeDepth set data on ascending depth.
     * @param grainSizes list, in any order, of raw grain size data
     * in need of sorting.
     */
    private void sortGrainSizeDepths(List<GrainSizeDepth> grainSizes) {
        Collections.sort(grainSizes, new Comparator() {
            @Override
            public int compare(Object objectA, Object objectB) {
                GrainSizeDepth a = (GrainSizeDepth) objectA;
                GrainSizeDepth b = (GrainSizeDepth) objectB;
                return Double.compare(a.getDepth(), b.getDepth());
            }
        });
    }

    /**
     * Converts the contents of a table into a list of unsorted
     * GrainSize objects. 
     * @param table     table data to convert into a list.
     * @return  an unsorted list of GrainSize data.
     */
    private List<GrainSizeDepth> extractGrainSizeFromTableData(TableData table) {
        List<GrainSizeDepth> grainSizes = new ArrayList<>();
        for (TableRow row : table.getRows()) {
            // Rows missing either value are skipped.
            Double rawDepth = row.getDouble(depthColumnIndex);
            Double rawGrainSize = row.getDouble(grainSizeColumnIndex);
            if (rawDepth != null && rawGrainSize != null) {
                // Make sure the grainsize isn't some weird 'null' value.
                if (!(rawGrainSize <= -999 && rawGrainSize >= -999.99)) {
                    grainSizes.add(new GrainSizeDepth(rawDepth, rawGrainSize.floatValue()));
                }
            }
        }
        return grainSizes;
    }

    /**
     * Sorts and filters grain size data down to just those records
     * actually needed to build a valid grain size log object.
     *
     * a) Only the first and last samples for each unique grain size.
     * b) Remove any consecutive duplicate samples for any depths.
     *
     * @param grainSizeDepths a list of grain size samples to be filtered.
     * @return a filtered list of grain size samples.
     */
    private List<GrainSizeDepth> filterGrainSizeDepths(List<GrainSizeDepth> grainSizeDepths) {

        // The input list is sorted in place, so the caller's list is reordered.
        sortGrainSizeDepths(grainSizeDepths);
        List<GrainSizeDepth> filteredSizes = new ArrayList<>();
        // An empty list fails here with an index exception, since the first element is read
        // unconditionally.
        filteredSizes.add(grainSizeDepths.get(0));
        GrainSizeDepth lastGsd = grainSizeDepths.get(0);

        // The first and last samples are always kept; the loop only decides the interior ones.
        for (int i = 1; i < grainSizeDepths.size() - 1; i++) {
            GrainSizeDepth thisGsd = grainSizeDepths.get(i);
            GrainSizeDepth nextGsd = grainSizeDepths.get(i + 1);

            // A sample is kept when it differs from the previous one and starts or ends a run of
            // one grain size. For sizes 2,2,2,3 at rising depths, the middle 2 is dropped: it
            // matches both neighbours.
            if (!thisGsd.equals(lastGsd) &&
                    (thisGsd.getGrainSize() != lastGsd.getGrainSize()
                    || thisGsd.getGrainSize() != nextGsd.getGrainSize())) {
                filteredSizes.add(grainSizeDepths.get(i));
            }
            // The previous sample advances even when the current one is dropped, so comparisons
            // use the raw sorted neighbour.
            lastGsd = thisGsd;
        }
        GrainSizeDepth thisGsd = grainSizeDepths.get(grainSizeDepths.size() - 1);
        // The last sample is skipped only if equal to the one before it.
        if (!thisGsd.equals(lastGsd)) {
            filteredSizes.add(thisGsd);
        }
        return filteredSizes;
    }
}
