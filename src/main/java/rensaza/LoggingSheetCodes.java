/*
 * Builds a printable logging sheet listing taxa codes for one dictionary, with columns for code,
 * count and qualifier. The constructor reads saved layout settings in decode, then initMaster
 * flattens the groups into master: Taxon rows, String heading rows and null blank rows. getnPages
 * must run before draw, because it splits master into pages of up to nColumns columns and stores
 * them in pages, which draw and getTaxonString both read. draw paints the rows first, then a
 * clipped second pass adds column titles and grid lines, skipping the heading bands.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;

import util.SBException;

public class LoggingSheetCodes extends SBPrint {

    /**
     * draw shrinks the graphics by this factor, so all layout values are in units twice the
     * printed size; an 800-unit page is laid out as 1600.
     */
    double scale = 0.5d;
    static final int MIN_COL_WIDTH;
    boolean abbreviateGenus = true;
    boolean includeCat = true;
    static final int SORT_CODE = 0;
    static final int SORT_CAT = 1;
    static final int SORT_GENUS = 2;
    static final int SORT_SPECIES = 3;
    /**
     * Read from the saved settings in decode; any value other than the four SORT_ constants sorts
     * by category in initMaster.
     */
    int sortOrder = SORT_CAT;
    boolean subHeadings = true;
    boolean totalsCol = false;
    /**
     * Mixed row list: a Taxon is a data row, a String is a heading band and null is an empty ruled
     * row.
     */
    List<Object> master;
    /**
     * Filled by getnPages, one inner list per printed page, in print order.
     */
    LinkedList<LinkedList<Object>> pages;
    int dictID;
    LinkedList<TxGroup> groups;
    final String font = "Arial";
    private int fontSize = 14;
    /**
     * Always even after setFontSize; each drawn row is fontSize + pad high, split into two pad/2
     * halves.
     */
    int pad;
    final int fontSizeLarge;
    Font fontPlain;
    Font fontBold;
    Font fontLarge;
    final int headerHeight;
    final String dictTitle;
    int nColumns = 3;
    final int nEmpty;
    final String sheetName;

    static {
        MIN_COL_WIDTH = 275;
    }

    {
        fontSizeLarge = 20;
        fontPlain = new Font("Arial", Font.PLAIN, fontSize);
        fontBold = new Font("Arial", Font.BOLD, fontSize);
        fontLarge = new Font("Arial", Font.BOLD, fontSizeLarge);
        headerHeight = 60;
    }

    LoggingSheetCodes(LinkedList<TxGroup> groups, SBdb sbdb, int dictID, int nEmpty, String sheetName) throws SQLException, SBException {
        this.dictID = dictID;
        this.dictTitle = sbdb.getSipmDict(dictID);
        this.groups = groups;
        this.nEmpty = nEmpty;
        this.sheetName = sheetName;
        // Runs in the constructor, after the instance initializer has built the three fonts at
        // size 14.
        init(sbdb);
    }

    private void init(SBdb sbdb) throws SQLException, SBException {
        // decode must run first because it sets sortOrder, subHeadings and the font size that
        // initMaster and the pagination use.
        decode(sbdb);
        initMaster(sbdb);
        // Covers the case where the settings held no font size: pad is still 0 at that point, and
        // with the default 14 it becomes 10.
        setFontSize(fontSize); // recalculates pad
    }

    void initMaster(SBdb sbdb) throws SQLException, SBException {
        LinkedList<Taxon> masterList = new LinkedList<>();
        Taxon.SortOrder order;
        switch (sortOrder) {
            case SORT_CODE -> order = Taxon.SortOrder.SORT_SIPMCODE;
            case SORT_GENUS -> order = Taxon.SortOrder.SORT_GENUS;
            case SORT_SPECIES -> order = Taxon.SortOrder.SORT_SPECIES;
            default -> order = Taxon.SortOrder.SORT_CATEGORY;
        }

        // create master, sorted per group when there are group subheadings

        for (TxGroup group : groups) {
            Collection<Taxon> txGroupTaxa = sbdb.getTxGroupTaxa(group);
            // With several groups and subheadings, each group is sorted on its own and appended in
            // group order, so each heading can sit directly above its group's taxa.
            if (subHeadings && groups.size() > 1) {
                LinkedList<Taxon> txGroupTaxaList = new LinkedList<>(txGroupTaxa);
                Taxon.sort(txGroupTaxaList, order, dictID);
                masterList.addAll(txGroupTaxaList);
            } else {
                masterList.addAll(txGroupTaxa);
            }
        }
        if (!subHeadings || groups.size() <= 1) {
            Taxon.sort(masterList, order, dictID);

        }

        // master with headings
        master = new LinkedList<>();
        master.addAll(masterList);

        // insert group headings or category headings
        if (subHeadings) {
            // Heading positions assume group.getSize() equals the number of taxa returned for that
            // group. Example: sizes 3 and 2 put heading A at index 0, then heading B at 0 + 3 + 1
            // = 4.
            if (groups.size() > 1) {
                int totalIndex = 0;
                for (TxGroup group : groups) {
                    master.add(totalIndex, group.getName());
                    totalIndex += group.getSize() + 1;
                }
            } else if (order == Taxon.SortOrder.SORT_CATEGORY) {
                // insert category headings
                ListIterator it = master.listIterator();
                String current = null;
                while (it.hasNext()) {
                    Taxon t = (Taxon) it.next();
                    // On each category change, the iterator steps back over t, inserts the heading
                    // before it, then steps forward again so t is not revisited. Categories X, X,
                    // Y give X-heading, t1, t2, Y-heading, t3.
                    if (current == null || !t.getCatMnem().equals(current)) {
                        it.previous();
                        it.add(t.getCatMnem());
                        it.next();
                    }
                    current = t.getCatMnem();
                }
            }
        }

        // add blank rows
        for (int i = 0; i < nEmpty; ++i) {
            // Blank rows go after all taxa and are drawn as empty ruled lines.
            master.add(null);
        }

    }

    @Override
    public int getnPages(int unscaledHeight, int unscaledWidth) {
        int pageHeight = (int) (unscaledHeight / this.scale);
        int pageWidth = (int) (unscaledWidth / this.scale);

        pages = new LinkedList<>();
        // Each call replaces pages, so a new page size also produces a new layout.
        return getnPages(pageHeight, pageWidth, fontSize, nColumns, pages);

    }

    int getnPages(int pageHeight, int pageWidth, int fontSize, int nColumns, LinkedList<LinkedList<Object>> pages) {

        // Row height is fontSize plus 75% of it, truncated: 14 + 10 = 24, matching fontSize + pad
        // in draw.
        int txLineHeight = fontSize + (int) (fontSize * .75);
        LinkedList<Object> page = new LinkedList<>();
        // The first column starts below the sheet header and the column title row.
        int colHeight = headerHeight + txLineHeight; // column header height
        int cols = 1;

        for (Object o : master) {
            // When the next row would pass the page bottom, layout moves to the next column; after
            // nColumns columns the page is closed and a new one begins.
            if (colHeight + txLineHeight > pageHeight) {
                if (++cols > nColumns) {
                    pages.add(page);
                    page = new LinkedList<>();
                    cols = 1;
                }
                // The sheet header sits only on the first page, so columns there keep headerHeight
                // reserved; while pages is still empty, every column belongs to page 0.
                colHeight = (pages.size() > 0 ? 0 : headerHeight) + txLineHeight; // go after column header
            }
            page.add(o);
            colHeight += txLineHeight;
        }
        // The last page is always added, so an empty master still gives one empty page.
        pages.add(page);

        return pages.size();
    }

    @Override
    public void draw(Graphics graphics, int x, int y, int unscaledWidth, int unscaledHeight, int pageIndex) {

        Graphics2D g = (Graphics2D) graphics;
        // The width and height below are divided by scale, so the rest of the drawing works in
        // scaled units.
        g.scale(this.scale, this.scale); // scale all size measurements
        int width = (int) (unscaledWidth / this.scale);
        int pageHeight = (int) (unscaledHeight / this.scale);
        final int vertPad = 2;

        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(0.75f));

        int ypos = y;

        // header

        if (pageIndex == 0) { // first page only

            g.setFont(fontLarge);
            String header2 = sheetName + " (" + dictTitle + ")";
            String header1 = "Well:                       Sample:                     Type:            Discipline:             Analyst:";
            g.drawString(header1, x + vertPad, y + fontSizeLarge);
            g.drawString(header2, x + vertPad, y + 2 * fontSizeLarge + pad / 2);
            // Rows on the first page start below the two-line sheet header.
            ypos += headerHeight;
        }

        // columns header

        int totalUnits = 20;
        // Each column is 20 units wide, with a 1-unit gap between columns. A width of 1600 with 3
        // columns gives 1600 / (60 + 2) = 25.
        int unit = width / (totalUnits * nColumns + (nColumns - 1));

        float[] widths;
        String[] titles;
        if (totalsCol) {
            // Both width sets add up to totalUnits (20) and match titles entry by entry.
            widths = new float[]{unit * 3.5f, unit * 6.0f, unit * 1.0f, unit * 1.0f, unit * 8.5f};
            titles = new String[]{"Code", "Count", "Q", "\u03a3", "Species Name"};
        } else {
            widths = new float[]{unit * 3.5f, unit * 7.0f, unit * 1.0f, unit * 8.5f};
            titles = new String[]{"Code", "Count", "Q", "Species Name"};
        }

        int xpos = x;

        List<Object> taxa = pages.get(pageIndex);

        ypos += fontSize + pad;

        g.setFont(fontPlain);

        Area pageArea = new Area(new Rectangle(0, 0, width, pageHeight));


        try {

            for (int i = 0; i < taxa.size(); ++i) {
                Object o = taxa.get(i);
                // Moves to this row's text baseline; the line drawn after the row adds the other
                // pad/2.
                ypos += fontSize + pad / 2;

                if (o != null) {
                    if (o instanceof Taxon) {

                        Taxon t = (Taxon) o;

                        // col 1 - Sipm code centered
                        int ix = xpos + 2;

                        String codeString = "" + t.getSipmCode(dictID);
                        g.drawString(codeString, (int) (xpos + widths[0] / 2f - g.getFontMetrics().stringWidth(codeString) / 2), ypos);
                        // Adds every width except the last, so the name starts at the left edge of
                        // the Species Name column.
                        for (int k = 0; k < widths.length - 1; ++k) {
                            ix += widths[k];
                        }
                        String tString = getTaxonString(t, g, widths[widths.length - 1]);
                        g.drawString(tString, ix, ypos);


                    } else if (o instanceof String) { // heading row
                        g.setColor(Color.LIGHT_GRAY);

                        // subtract this region from pageArea
                        pageArea.subtract(new Area(new Rectangle(xpos, ypos - fontSize - pad / 2, unit * totalUnits, fontSize + pad)));
                        g.fillRect(xpos, ypos - fontSize - pad / 2, unit * totalUnits, fontSize + pad);
                        g.setColor(Color.BLACK);
                        g.setFont(fontBold);
                        g.drawString((String) o, xpos + unit * totalUnits / 2 - g.getFontMetrics().stringWidth((String) o) / 2, ypos);
                        g.setFont(fontPlain);
                    }
                }
                g.setColor(Color.DARK_GRAY);
                // ypos gets its pad/2 increase in the second argument, so both ends of the row
                // separator use the new value.
                g.drawLine(xpos, ypos += pad / 2, xpos + unit * totalUnits, ypos);
                g.setColor(Color.BLACK);

                // Wraps to the next column by the same height rule as getnPages; if the two rules
                // differ, rows spill past the page or leave gaps.
                if (ypos - y + (fontSize + pad) > pageHeight) { // next col circuit
                    ypos = y + (pageIndex == 0 ? headerHeight : 0) + fontSize + pad;
                    xpos += unit * (totalUnits + 1);
                }


            }

        } catch (SQLException sql) {
            // A SQLException ends the row loop, so any rows after it on this page are left blank,
            // but the grid is still drawn.
            SbugsExceptionHandler.showStackError(sql, null);
        }
        // second pass: grid

        int nRowsLeft = taxa.size();
        g.setFont(fontBold);

        // write column heads and lines on all columns used

        g.setClip(pageArea);

        for (int j = 0; j < nColumns; ++j) {
            xpos = x + j * unit * (totalUnits + 1);
            int ix = xpos;

            ypos = y + ((pageIndex == 0) ? headerHeight : 0) + fontSize + pad / 2;
            for (int k = 0; k < widths.length; ++k) { // headings all columns
                g.drawString(titles[k], (int) (ix + (widths[k] / 2f - g.getFontMetrics().stringWidth(titles[k]) / 2)), ypos);
                ix += widths[k];
            }
            g.drawLine(xpos, ypos + pad / 2, xpos + unit * totalUnits, ypos + pad / 2);

            // now rows, breaking if last column filled in, or remaining rows filled

            int totalHeight = fontSize + pad;

            // Adds one row height per remaining row while the column still has room. The starting
            // value covers the column title row.
            while (totalHeight < pageHeight - (pageIndex == 0 ? headerHeight : 0) - fontSize - pad && nRowsLeft > 0) {
                totalHeight += fontSize + pad;
                --nRowsLeft;

            } // possible to fit on this page excluding header
            ypos = (pageIndex == 0) ? y + headerHeight : y;

            // draw columns
            int jx = xpos;

            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < widths.length - 1; ++i) {
                // Draws one divider between each pair of neighbouring sub-columns; jx moves to
                // each boundary as the call runs.
                g.drawLine(jx = (int) (jx + widths[i]), ypos, jx, ypos + totalHeight);
            }
            g.setColor(Color.BLACK);

            // draw rect
            g.drawRect(xpos, ypos, unit * totalUnits, totalHeight);
            // Stops after the column where the rows run out, so unused columns stay empty.
            if (nRowsLeft == 0) {
                break;
            }
        }

    }

    /**
     * Uses the abbreviated name unless a different taxon anywhere in pages gives the same
     * abbreviated text. In that case it uses the full genus instead, so the names can be told
     * apart.
     */
    String getTaxonString(Taxon t, Graphics2D g, float maxWidth) {

        // if abbreviation requested, make sure taxonString doesn't match same in other columns

        String taxonString = t.toGenString(this.abbreviateGenus, this.includeCat);


        if (abbreviateGenus) {
            l1:
            for (List<Object> page : pages) {
                for (Object taxon : page) {
                    if (taxon == null || taxon instanceof String) continue; // ignore headings
                    if (((Taxon) taxon).toGenString(abbreviateGenus, includeCat).equals(taxonString)) {
                        // Identity comparison, so the taxon's own entry never counts as a clash.
                        if (taxon != t) { // we found it on another page or in another column
                            // use full string
                            taxonString = t.toGenString(false, includeCat);
                            break l1;
                        }
                    }
                }
            }
        }

        float width = g.getFontMetrics().stringWidth(taxonString);
        if (width > maxWidth) {
            // Drops characters from the front until the text plus "..." fits within maxWidth - 2.
            // The ellipsis then goes in front, so the end of the name is kept. It returns null
            // once fewer than 2 characters remain.
            while (g.getFontMetrics().stringWidth(taxonString + "...") > maxWidth - 2) {
                if (taxonString.length() < 2)
                    return null;
                else
                    taxonString = taxonString.substring(1, taxonString.length());
                if (taxonString.isEmpty())
                    return "";
            }

            taxonString = "..." + taxonString.trim();
        }
        return taxonString;
    }

    private void decode(SBdb sbdb) {

        try {
            // Settings are stored as pipe-separated integers in this order: abbreviate genus (1 =
            // yes), include category, sort order, font size, column count, subheadings, totals
            // column. Missing trailing fields keep their defaults. For example, "1|0|2|16|4" sets
            // genus sort, font 16 with pad 12 and 4 columns.
            String params = Lastval.getString(sbdb, "LOGSHTCODE");
            if (params.isEmpty()) return;
            StringTokenizer tok = new StringTokenizer(params, "|");
            // A non-numeric field throws NumberFormatException, which is not caught here.
            if (tok.hasMoreTokens()) this.abbreviateGenus = Integer.parseInt(tok.nextToken()) == 1;
            if (tok.hasMoreTokens()) this.includeCat = Integer.parseInt(tok.nextToken()) == 1;
            if (tok.hasMoreTokens()) this.sortOrder = Integer.parseInt(tok.nextToken());
            if (tok.hasMoreTokens()) this.setFontSize(Integer.parseInt(tok.nextToken())); // includes pad
            if (tok.hasMoreTokens()) this.nColumns = Integer.parseInt(tok.nextToken());
            if (tok.hasMoreTokens()) this.subHeadings = Integer.parseInt(tok.nextToken()) == 1;
            if (tok.hasMoreTokens()) this.totalsCol = Integer.parseInt(tok.nextToken()) == 1;

        } catch (SQLException ex) {
            // If reading the settings fails, the field defaults stay in place.
            ex.printStackTrace();
        }
    }

    void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // Pad is 75% of the font size, truncated, then lowered to an even number. 18 gives 13,
        // which becomes 12. Because it is even, two pad/2 steps add up to exactly pad in draw.
        this.pad = (int) (fontSize * .75);
        if (pad % 2 > 0) pad--; // make sure it's even
    }

    int getFontSize() {
        return fontSize;
    }

    /**
     * Unlike getTaxonString, this keeps the start of the text, removing characters from the end
     * and adding "...". Empty input is returned as it is.
     */
    private String getString(Graphics2D g, String string, float maxWidth) {
        if (string.isEmpty()) return string;
        float width = g.getFontMetrics().stringWidth(string);
        if (width > maxWidth) {
            while (g.getFontMetrics().stringWidth(string + "...") > maxWidth - 2) {
                if (string.length() < 2)
                    return null;
                string = string.substring(0, string.length() - 1);
                if (string.isEmpty())
                    return "";
            }
            string = string.trim();
            string = string + "...";
        }
        return string;
    }



}
