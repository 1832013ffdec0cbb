/*
 * Assembles a spreadsheet workbook for one interpretation across a list of wells, with one sheet
 * per worksheet writer that finds data. buildWorkbookData first builds the list of writers, in a
 * fixed order, from the three "separate" flags, and then runs each writer over the wells through
 * buildWorksheetData. That method creates a sheet only when a well holding the interpretation has
 * data for the writer, so a writer with no data in any well adds no sheet. The flags are read on
 * every build, so their setters must be called before buildWorkbookData to take effect.
 */
package rensaza.io;

import com.stratadata.model3.Discipline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rensaza.io.igdxlsworkbook.IGDWorksheetWriterBiocom;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterEvents;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterIntcom;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterIntervalZone;
import rensaza.io.igdxlsworkbook.IGDWorksheetWriterSQPick;
import rensaza.io.igdxlsworkbook.IXLSWorksheetWriter;
import rensaza.io.igdxlsworkbook.SampleFormatter;
import rensaza.userconnect.ISBSession;
import rensaza.userconnect.SbugsSession;

import model3.IGDIntervalZone;
import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridBook;
import util.gridwriter.GridSheet;

public class IGDXLSWorkbookBuilder {

    /**
     * Passed only to the interval-zone writers; the events, SQ pick, comment and Intcom writers
     * are built without it.
     */
    private final ISBSession session;
    /**
     * Only lithostratigraphy is split per hierarchy by default; the other two levels get one
     * combined sheet each.
     */
    private boolean separateChronostrat = false;
    private boolean separateBiozone = false;
    private boolean separateLithostrat = true;
    private final SampleFormatter sampleFormatter;

    public IGDXLSWorkbookBuilder(SampleFormatter sampleFormatter) {
        // The session is fetched once, here at construction, not at each build.
        this(sampleFormatter, SbugsSession.getSession());
    }

    public IGDXLSWorkbookBuilder(SampleFormatter sampleFormatter, ISBSession session) {
        this.session = session;
        this.sampleFormatter = sampleFormatter;
    }

    /**
     * Sheet order follows writer order: the level 3 zones, the level 2 zones, the level 4 zones,
     * then events, SQ picks, three comment sheets and Intcom. Any exception from a writer
     * propagates, and no partial book is returned.
     */
    public GridBook buildWorkbookData(List<Well> wells, int interpretationId) throws Exception {
        GridBook book = new GridBook();

        List<IXLSWorksheetWriter> wsw = new ArrayList<>();
        if (separateChronostrat) {
            // One writer per hierarchy index, counted from 1 up to and including getNHier. For
            // example, if getNHier returns 3, three writers are named after getHierName for
            // indexes 1, 2 and 3, each filtered by setHierFilter to its index; if it returns 0,
            // this level gets no sheet at all.
            for (int i = 1; i <= IGDIntervalZone.getNHier(3, true); i++) {
                wsw.add(new IGDWorksheetWriterIntervalZone(IGDIntervalZone.getHierName(3, i), 3, sampleFormatter, session).setHierFilter(i));
            }
        } else {
            wsw.add(new IGDWorksheetWriterIntervalZone("Chronostratigraphy", 3, sampleFormatter, session));
        }

        if (separateLithostrat) {
            for (int i = 1; i <= IGDIntervalZone.getNHier(2, true); i++) {
                wsw.add(new IGDWorksheetWriterIntervalZone(IGDIntervalZone.getHierName(2, i), 2, sampleFormatter, session).setHierFilter(i));
            }
        } else {
            wsw.add(new IGDWorksheetWriterIntervalZone("Lithostratigraphy", 2, sampleFormatter, session));
        }

        if (separateBiozone) {
            for (int i = 1; i <= IGDIntervalZone.getNHier(4, true); i++) {
                wsw.add(new IGDWorksheetWriterIntervalZone(IGDIntervalZone.getHierName(4, i), 4, sampleFormatter, session)
                        .setHierFilter(i));
            }
        } else {
            // Only the combined biozone writer is told to include the discipline; the
            // per-hierarchy biozone writers are not.
            wsw.add(new IGDWorksheetWriterIntervalZone("Biozone", 4, sampleFormatter, session)
                    .setIncludeDiscipline(true));
        }

        wsw.add(new IGDWorksheetWriterEvents(sampleFormatter));
        wsw.add(new IGDWorksheetWriterSQPick(sampleFormatter));
        wsw.add(new IGDWorksheetWriterBiocom("Micro Comments", Discipline.MICRO, sampleFormatter));
        wsw.add(new IGDWorksheetWriterBiocom("Nanno Comments", Discipline.NANNO, sampleFormatter));
        wsw.add(new IGDWorksheetWriterBiocom("Paly Comments", Discipline.PALY, sampleFormatter));
        wsw.add(new IGDWorksheetWriterIntcom());

        for (IXLSWorksheetWriter writer : wsw) {
            GridSheet gs = buildWorksheetData(writer, wells, interpretationId);
            if (gs != null) {
                // A writer whose sheet came back null adds nothing, so the book can have fewer
                // sheets than there are writers.
                book.addSheet(writer.getName(), gs);
            }
        }
        return book;
    }

    /**
     * Creates the sheet lazily: wells are skipped until the first well that has the interpretation
     * and for which hasDataToWrite is true, and that well triggers the header. From then on
     * writeData runs for every later well with the interpretation, whether or not it has data. For
     * example, with wells A (no data), B (data) and C (no data), A is skipped, the header and B
     * are written, and writeData is still called for C. Returns null for an empty list or when no
     * well qualifies.
     */
    private GridSheet buildWorksheetData(IXLSWorksheetWriter writer, List<Well> wells, int interpretationId) throws Exception {
        GridSheet gs = null;
        for (Well w : wells) {
            // The membership test comes before getInterp, so getInterp is only asked for an
            // interpretation the well holds.
            if (!doesWellHaveInterp(w, interpretationId)) {
                continue;
            }
            WellInterp interp = w.getInterp(interpretationId);
            if (gs == null && writer.hasDataToWrite(w, interp)) {

                gs = new GridSheet();
                writer.writeHeader(gs);
            }

            if (gs != null) {
                writer.writeData(gs, w, interp);
            }
        }
        if (gs != null) {
            return gs;
        }
        return null;
    }

    /**
     * Linear scan of the well's interpretations by id; returns false when the well has none.
     */
    private boolean doesWellHaveInterp(Well w, int interpretationId) {
        Iterator<WellInterp> iterator = w.getInterpIterator();
        while (iterator.hasNext()) {
            WellInterp wi = iterator.next();
            if (wi.getInterpId() == interpretationId) {
                return true;
            }
        }
        return false;
    }

    public boolean getSeparateChronostrat() {
        return separateChronostrat;
    }

    public void setSeparateChronostrat(boolean separateChronostrat) {
        this.separateChronostrat = separateChronostrat;
    }

    public boolean getSeparateBiozone() {
        return separateBiozone;
    }

    public void setSeparateBiozone(boolean separateBiozone) {
        this.separateBiozone = separateBiozone;
    }

    public boolean getSeparateLithostrat() {
        return separateLithostrat;
    }

    public void setSeparateLithostrat(boolean separateLithostrat) {
        this.separateLithostrat = separateLithostrat;
    }
}
