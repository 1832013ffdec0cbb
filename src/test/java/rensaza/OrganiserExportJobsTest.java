/*
 * Builds a one-well workspace file, opens it in the Organiser, adds a version carrying a Neogene
 * chronostratigraphic zone and an event pick, then runs each Export menu item and checks its
 * output. openWorkspace runs once before the tests and leaves the organiser field and its
 * workspace for all of them to share. export finds a menu item by its label, points chooseFile at
 * the target, clears errors and returns the result as text, flattening the first sheet of an .xlsx
 * into cells separated by a vertical bar. A test whose export opens an options dialog first
 * registers a handler that types the path into it and presses OK.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

/**
 * The Organiser's Export menu writes the open workspace's wells: a workspace file holding a well,
 * its samples and an analysis (written as the well tab writes one) is opened in the Organiser, a
 * version with a chronostratigraphic zone is added to it, and each export is run from the menu
 * and its file read.
 */
class OrganiserExportJobsTest extends ProgramJobsTestBase {

    FrameOrganiser organiser;

    @BeforeAll
    void openWorkspace() throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName("Export A-1");
        h.setWellCode(Well.makeCode("Export A-1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        // S1 spans 1000 to 1010 and S2 has no top and a base of 1200, the depths and types the
        // SPDC check later finds.
        Sample sample = well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
        well.addSample(null, 1200.0, SampleType.CU, "S2");
        // An analysis by TA at S1 with no occurrences, the row the occurrence flat file check
        // expects.
        Smpdtl analysis = sample.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true), Smpdtl.AnalysisType.ANALYSED,
                "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        db.commit();
        File file = dir.resolve("wells.sbg").toFile();
        // The workspace is built and saved inside run, and any exception goes into errors, so the
        // assertion at the end of setup reports it.
        run(() -> {
            try {
                SBdb ws = new SBdb(db);
                WsWell wsWell = ws.addWellToWorkspace(well);
                wsWell.fillData(new HashSet<>(Set.of(1)), 0);
                wsWell.fillAnalyses(List.of(analysis), true, 0);
                SbugsIO.saveSBGfile(db, null, ws, file, main, Set.of(1, 2), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });
        organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        // Opening is awaited by polling up to about ten seconds until the Organiser title contains
        // a colon.
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        // a version of the workspace, for the exports of a version
        SBdb ws = (SBdb) field(organiser, "ws");
        InterpHdr version = ws.addInterp("Export version", null);
        Well wsWell = ws.getWellIterator().next();
        IGDScheme scheme = db.addIGDScheme(3, "Timescale", "");
        IGDUnit.Builder unit = new IGDUnit.Builder(db);
        unit.name("Neogene").hier(2);
        // Neogene at hier 2 with ages 2.6 to 23.0 is the name most exports are checked for.
        IGDUnitBase neogene = scheme.addUnit(unit.age(2.6, 23.0));
        db.commit();
        WellInterp interp = wsWell.getAddInterp(version);
        // The zone runs from the well's first sample to its second under the new scheme.
        interp.addZone(new IGDIntervalZone.Builder(ws, 3, wsWell.getSamples().get(0),
                wsWell.getSamples().get(1), 2, scheme.getID()).zones(neogene, null), wsWell);
        interp.addEvent(new WellEvent.Builder().event(ws.addSBEvent(new SBEvent.Builder().name("LO Orbulina universa")))
                .type(EventType.TOP).sample(wsWell.getSamples().get(0)).qualifier("q"), wsWell.getWellID());
        // Chronostratigraphy and well events are added to the Organiser's data types so exports
        // carry the zone and the pick.
        organiser.dataTypes.add(DataType.CHRONOSTRAT.getCode());
        organiser.dataTypes.add(DataType.WELLEVENTS.getCode());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** Runs Export > text from the Organiser and returns the file's text. */
    String export(String text, String fileName) throws Exception {
        File file = dir.resolve(fileName).toFile();
        chooseFile = file;
        errors.clear();
        // Every item whose text equals the label is clicked; if none matches, nothing runs and the
        // file check below fails.
        for (Component c : ((JMenu) field(organiser, "jMenuExport")).getMenuComponents()) {
            if (c instanceof JMenuItem item && item.getText().equals(text)) {
                run(item::doClick);
            }
        }
        assertTrue(errors.isEmpty(), errors.toString());
        assertTrue(file.exists(), fileName + " written");
        if (!fileName.endsWith(".xlsx")) {
            // Text exports are read as ISO-8859-1, which maps every byte to a character, so
            // decoding cannot fail.
            return Files.readString(file.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        // For .xlsx, each first-sheet cell is formatted as displayed and followed by a vertical
        // bar, so rows run together; e.g. cells 1010 and CO yield 1010|CO|.
        StringBuilder cells = new StringBuilder();
        try (var book = org.apache.poi.ss.usermodel.WorkbookFactory.create(file)) {
            for (var row : book.getSheetAt(0)) {
                row.forEach(cell -> cells.append(new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(cell)).append('|'));
            }
        }
        return cells.toString();
    }

    @Test
    void organiserReport() throws Exception {
        handlers.put("DialogOrganiserReport", w -> {
            text(w, "jTextFieldFilePath", dir.resolve("report.txt").toString());
            click(w, "jButtonOK");
        });
        String report = export("Organiser Report...", "report.txt");
        assertTrue(report.contains("Export A-1"), report);
    }

    @Test
    void sampleDetails() throws Exception {
        handlers.put("DialogSampleDetailsExport", w -> {
            text(w, "jTextFieldFilePath", dir.resolve("samples.csv").toString());
            click(w, "jButtonOk");
        });
        String grid = export("Sample Details...", "samples.csv");
        assertTrue(grid.contains("Export A-1") && grid.contains("S1") && grid.contains("S2"), grid);
    }

    @Test
    void wordFile() throws Exception {
        handlers.put("DialogExportWord", w -> {
            text(w, "jTextFieldFile", dir.resolve("wells.docx").toString());
            click(w, "jButtonOK");
        });
        export("Word File...", "wells.docx");
        try (var doc = new org.apache.poi.xwpf.usermodel.XWPFDocument(Files.newInputStream(dir.resolve("wells.docx")));
                var text = new org.apache.poi.xwpf.extractor.XWPFWordExtractor(doc)) {
            assertTrue(text.getText().contains("Export A-1") && text.getText().contains("analysed by: TA")
                    && text.getText().contains("Neogene"), text.getText());
        }
    }

    @Test
    void textFile() throws Exception {
        handlers.put("DialogExportText", w -> {
            text(w, "jTextFieldFile", dir.resolve("picks.csv").toString());
            click(w, "jButtonOK");
        });
        String grid = export("Text File...", "picks.csv");
        assertTrue(grid.contains("Neogene"), grid);
        // the event's qualifier is given once
        assertTrue(grid.contains("Orbulina universa (q)") && !grid.contains("q (q)"), grid);
    }

    @Test
    void json() throws Exception {
        String json = export("JSON File...", "wells.json");
        assertTrue(json.contains("Export A-1") && json.contains("Neogene"), json);
    }

    @Test
    void igdWorkbook() throws Exception {
        handlers.put("DialogIGDWorksheetOptions", w -> {
            text(w, "jTextFieldFilePath", dir.resolve("igd.xlsx").toString());
            click(w, "jButtonOK");
        });
        String grid = export("IGD Workbook...", "igd.xlsx");
        assertTrue(grid.contains("Neogene"), grid);
    }

    @Test
    void bhpSummary() throws Exception {
        String grid = export("BHP Summary...", "bhp.xlsx");
        assertTrue(grid.contains("Neogene"), grid);
    }

    @Test
    void aduraSummary() throws Exception {
        String grid = export("Adura Summary...", "adura.xlsx");
        assertTrue(grid.contains("Neogene"), grid);
    }

    @Test
    void spdcWorkbooks() throws Exception {
        handlers.put("DialogSPDCSummaryWorkbook", w -> {
            text(w, "jTextFieldOutputFolderPath", dir.toString());
            click(w, "jButtonOK");
        });
        // a row at each sample of the chronostratigraphic zone
        String grid = export("SPDC Workbooks...", "Export A-1.xlsx");
        // Base depth and sample type must sit in adjacent cells: 1010 with CO for S1 and 1200 with
        // CU for S2.
        assertTrue(grid.contains("|1010|CO|") && grid.contains("|1200|CU|"), grid);
    }

    @Test
    void chronoBathy() throws Exception {
        String grid = export("Chronostratigraphy and Bathymetry...", "chrono.xlsx");
        assertTrue(grid.contains("Neogene"), grid);
    }

    @Test
    void occurrenceFlatFile() throws Exception {
        handlers.put("DialogOccurrenceFlatFileOptions", w -> {
            text(w, "jTextFieldFilePath", dir.resolve("occurrences.xlsx").toString());
            click(w, "jButtonOK");
        });
        // the analysis at S1, which holds no occurrences
        String grid = export("Occurrence Flat File...", "occurrences.xlsx");
        // The well name, its code, the analyst, a micro cell, 1, the base depth and the type must
        // appear as consecutive cells.
        assertTrue(grid.contains("|Export A-1|EXPORTA1|TA|micro|1|1010|CO|"), grid);
    }
}
