/*
 * Parses a datapack once, in the constructor, into three lists: block or sequence schemes, event
 * lists and curves. Lines are read in order against a current column. A line whose first field is
 * not empty opens a column of its type, a blank line closes it, and tab-led rows are added to
 * whatever column is open. Every scheme holds the reader's single list of event columns, so each
 * sees all event lists of the file, including ones read after it. A number that will not parse
 * stops the reading with an SBException naming the line.
 */
package model3;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import util.SBException;

/**
 * Reads a TimeScale Creator datapack (tab separated text). A column starts with a line
 * "name TAB type" (block, sequence, event or point); its rows follow, each starting with a tab:
 * blocks "TAB name TAB base age", sequence boundaries "TAB name TAB SB|MFS|TS TAB age", events
 * "TAB name TAB age" (after FAD/LAD/EVENTS marker rows), curve points "TAB age TAB value".
 */
public class TSCreatorReader {

    /** A block (zone) of a column: name and base age (Ma), with the hierarchy level chosen for import. */
    public static class TSCBlockBase {

        private final String name;
        private final double age;
        /**
         * Stays 0 until it is set for import.
         */
        private int hier;

        TSCBlockBase(String name, double age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public double getAge() {
            return age;
        }

        public int getHier() {
            return hier;
        }

        public void setHier(int hier) {
            this.hier = hier;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An event list column: event names with their ages and kinds (FAD, LAD or other). */
    public static class TSCEventList {

        private final String name;
        /**
         * Parallel lists: index i of names, ages and kinds describes the same event.
         */
        private final List<String> names = new ArrayList<>();
        private final List<Double> ages = new ArrayList<>();
        private final List<String> kinds = new ArrayList<>();

        TSCEventList(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return names.size();
        }

        public String getEventName(int i) {
            return names.get(i);
        }

        public double getAge(int i) {
            return ages.get(i);
        }

        public String getKind(int i) {
            return kinds.get(i);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A block or sequence column, to become a scheme of the chosen interpretation type. */
    public static class TSCScheme {

        private final String name;
        private final List<TSCBlockBase> blocks = new ArrayList<>();
        /**
         * Counts the rows read as sequence boundaries; blocks holds both those rows and ordinary
         * block rows.
         */
        private int sequenceCount;
        private int igdType;
        /**
         * Shared with the reader and with every other scheme, not copied.
         */
        private final List<TSCEventList> eventLists;

        TSCScheme(String name, List<TSCEventList> eventLists) {
            this.name = name;
            this.eventLists = eventLists;
        }

        public int getBlockCount() {
            return blocks.size();
        }

        public TSCBlockBase getBlock(int i) {
            return blocks.get(i);
        }

        public int getSequenceCount() {
            return sequenceCount;
        }

        public int getIGDType() {
            return igdType;
        }

        public void setIGDType(int igdType) {
            this.igdType = igdType;
        }

        /** The event list columns of the file. */
        public List<TSCEventList> getEventLists() {
            return eventLists;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A point column: a curve of values against age. */
    public static class TSCCurve {

        private final String title;
        private final List<double[]> points = new ArrayList<>();

        TSCCurve(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Both arrays are built afresh on each call, in file order, so getAges()[i] pairs with
         * getValues()[i].
         */
        public double[] getAges() {
            return points.stream().mapToDouble(p -> p[0]).toArray();
        }

        public double[] getValues() {
            return points.stream().mapToDouble(p -> p[1]).toArray();
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private final List<TSCScheme> lists = new ArrayList<>();
    private final List<TSCEventList> eventLists = new ArrayList<>();
    private final List<TSCCurve> curves = new ArrayList<>();

    public TSCreatorReader(SBdb db, String path) throws IOException, SBException {
        try (BufferedReader in = Files.newBufferedReader(Path.of(path), StandardCharsets.UTF_8)) {
            String line;
            // Column that rows are added to; null between columns or in a column of an unknown
            // type, whose rows are then skipped.
            Object column = null;
            // Kind given to the next events read; it is reset for each event column and changed by
            // marker rows.
            String eventKind = "";
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    column = null;
                    continue;
                }
                // The -1 limit keeps trailing empty fields, so a row starting with a tab has an
                // empty first field, and a row ending in a tab still counts its last empty field.
                String[] f = line.split("\t", -1);
                if (!f[0].isEmpty()) {
                    // A header with no second field gets the type "" and, like any other unknown
                    // type, leaves no column open.
                    String type = f.length > 1 ? f[1].trim().toLowerCase() : "";
                    switch (type) {
                        // A "trend" column is read the same way as a block column.
                        case "block", "sequence", "trend" -> {
                            TSCScheme s = new TSCScheme(f[0].trim(), eventLists);
                            lists.add(s);
                            column = s;
                        }
                        case "event" -> {
                            TSCEventList e = new TSCEventList(f[0].trim());
                            eventLists.add(e);
                            column = e;
                            eventKind = "";
                        }
                        case "point" -> {
                            TSCCurve c = new TSCCurve(f[0].trim());
                            curves.add(c);
                            column = c;
                        }
                        default -> column = null;
                    }
                    continue;
                }
                // A two-field row in an event column, such as "TAB FAD", is a marker: it sets the
                // kind of the events below it and adds no event.
                if (column instanceof TSCEventList e && f.length > 1 && f.length < 3) {
                    eventKind = f[1].trim().toUpperCase();
                    continue;
                }
                // Rows with fewer than three fields carry no age and are skipped.
                if (f.length < 3) {
                    continue;
                }
                try {
                    if (column instanceof TSCScheme s) {
                        // For example, "TAB SB3 TAB SB TAB 10.5" splits into four fields with SB
                        // third, so it counts as a sequence boundary aged 10.5. "TAB Zone A TAB
                        // 12.0" has only three fields and takes 12.0 as its base age. The type
                        // test ignores case and also accepts SEQ.
                        if (f.length > 3 && f[2].trim().matches("(?i)SB|MFS|TS|SEQ")) {
                            s.sequenceCount++;
                            s.blocks.add(new TSCBlockBase(f[1].trim(), Double.parseDouble(f[3].trim())));
                        } else {
                            s.blocks.add(new TSCBlockBase(f[1].trim(), Double.parseDouble(f[2].trim())));
                        }
                    } else if (column instanceof TSCEventList e) {
                        e.names.add(f[1].trim());
                        e.ages.add(Double.parseDouble(f[2].trim()));
                        e.kinds.add(eventKind);
                    } else if (column instanceof TSCCurve c) {
                        c.points.add(new double[]{Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim())});
                    }
                } catch (NumberFormatException ex) {
                    // The message carries the whole raw line so that it can be found in the file.
                    throw new SBException("Bad number in line: " + line);
                }
            }
        }
    }

    /** The block and sequence columns. */
    public List<TSCScheme> getLists() {
        return lists;
    }

    public List<TSCCurve> getCurves() {
        return curves;
    }
}
