/*
 * Lays a list of SBPrint items out as consecutive pages, both for a printer job through Printable
 * and for an on-screen preview of one chosen page. Each item reports how many pages it needs at
 * the imageable size. A global page index becomes an item and a page within it by walking those
 * counts in order. The page total and the width and height fields are recomputed from each
 * PageFormat passed to print, so the preview uses the format seen last.
 */
package rensaza;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

import javax.swing.JPanel;

public class PrintJPanel extends JPanel implements Printable {

    List<? extends SBPrint> prints;
    private int pages = 0;
    /**
     * Global page index shown by paintComponent, set through setViewPage.
     */
    private int viewPage = 0;
    int width;
    int height;
    double marginLeft;
    double marginRight;
    double marginTop;
    double marginBottom;
    Paper paper;

    public PrintJPanel(List<? extends SBPrint> prints, PageFormat pf) {
        this.prints = prints;
        calcnPages(pf);
        setDimensions(pf);
    }

    public void setViewPage(int page) {
        this.viewPage = page;
    }

    /**
     * Sums every item's page count, passing height before width; with a null format the total
     * stays zero.
     */
    public void calcnPages(PageFormat pf) {
        pages = 0;
        if (pf != null) {
            for (SBPrint print : prints) {
                pages += print.getnPages((int) pf.getImageableHeight(), (int) pf.getImageableWidth());
            }
        }
    }

    public int getPages() {
        return pages;
    }

    public void setDimensions(PageFormat pf) {
        width = (int) pf.getImageableWidth();
        height = (int) pf.getImageableHeight();
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        int imageWidth = (int) pf.getImageableWidth();
        int imageHeight = (int) pf.getImageableHeight();
        g.translate((int) pf.getImageableX(), (int) pf.getImageableY());

        // These are recomputed here because the printer may supply a different PageFormat than the
        // constructor's, and getItem depends on width and height matching the page total.
        calcnPages(pf);
        setDimensions(pf);

        if (pageIndex >= pages) {
            return Printable.NO_SUCH_PAGE;
        } else {
            Point p = getItem(pageIndex);
            // Draws inset by one unit on each side of the imageable area, after the origin has
            // been translated to it.
            prints.get(p.x).draw(g, 1, 1, imageWidth - 1, imageHeight - 1, p.y);
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * Maps a global page index to (item index, page within item). With items of 2 and 3 pages,
     * index 3 passes item 0's pages 0 and 1 and item 1's page 0, then returns (1, 1). Indexes past
     * the total yield (-1, -1).
     */
    private Point getItem(int pageIndex) {
        int item = 0;
        int page = 0;
        for (SBPrint print : prints) {
            int nPages = print.getnPages(height, width);

            for (int i = 0; i <= nPages - 1; i++) {
                if (page == pageIndex) {
                    return new Point(item, i);
                }
                page++;
            }
            item++;
        }
        return new Point(-1, -1);
    }

    @Override
    public void paintComponent(Graphics g) {
        Rectangle thisVisibleRect = getVisibleRect();
        g.setColor(Color.WHITE);
        g.fillRect(thisVisibleRect.x, thisVisibleRect.y, thisVisibleRect.width, thisVisibleRect.height);

        int margin = 5;

        g.setColor(Color.BLACK);

        Point p = getItem(viewPage);
        prints.get(p.x).draw(g, thisVisibleRect.x + margin, thisVisibleRect.y + margin,
                width, height, p.y);
    }

}
