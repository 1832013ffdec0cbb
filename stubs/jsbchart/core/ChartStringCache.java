// Stand-in for the chart engine (jsbchart): the strings drawn on a chart and where, for finding text.
package jsbchart.core;

import java.awt.geom.Point2D;

import java.util.ArrayList;
import java.util.List;

public class ChartStringCache {

    /** A string drawn on the chart and where (in mm). */
    public record StringCacheEntry(String s, Point2D.Float p) {

        @Override
        public String toString() {
            return s;
        }
    }

    private final List<StringCacheEntry> entries = new ArrayList<>();

    /** Records a string drawn at a point. */
    public void add(String s, float x, float y) {
        entries.add(new StringCacheEntry(s, new Point2D.Float(x, y)));
    }

    /** The drawn strings containing the text (ignoring case), in drawing order. */
    public List<StringCacheEntry> findMatches(String text) {
        List<StringCacheEntry> l = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return l;
        }
        String t = text.toLowerCase();
        for (StringCacheEntry e : entries) {
            if (e.s().toLowerCase().contains(t)) {
                l.add(e);
            }
        }
        return l;
    }
}
