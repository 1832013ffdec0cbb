/*
 * Runs Samples-window jobs in the program as started on a database made from the schema. Most
 * tests add a well through openWell, register handlers for the dialogs a job raises, and call the
 * panel's action methods by name through call. Outcomes are checked by querying stored rows rather
 * than screen tables, so each job must have written to the database. addSuiteAndAnalysis supplies
 * the analyst header and the single analysis several tests count into. After every test,
 * noErrorsShown fails it if any error message was gathered, so tests that expect an error clear
 * the list themselves.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeImpl;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import model3.Sample;
import model3.Smpdtl;
import model3.Well;

/**
 * Samples jobs from the program's start on a database made from the schema: the window opens,
 * a suite is made for a new well and an analysis added to it, edited samples, undone
 * occurrences and the analysed state are committed, overlays show and count, the tablet page
 * serves and counts, a sample report keeps the extension typed, a sample is given lithologies from
 * the new database's dictionary.
 */
class SamplesJobsTest extends ProgramJobsTestBase {

    /**
     * The errors are copied and cleared before the assertion so the list is empty even when this
     * check fails.
     */
    @AfterEach
    void noErrorsShown() {
        List<String> shown = List.copyOf(errors);
        errors.clear();
        assertEquals(List.of(), shown);
    }

    /** A new well with one sample, opened in Samples (the licence refusals are answered). */
    private JPanelWell openWell(String name) throws Exception {
        // Gives the well one sample from 100 to 110 of type CU with an empty label.
        Well well = addWell(name);
        well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0).type(SampleType.CU).label(""), 0, null);
        return openWell(well);
    }

    /** The well, committed and opened in Samples, with its first sample selected. */
    private JPanelWell openWell(Well well) throws Exception {
        // The commit stores the well and its sample before Samples is asked to open it.
        db.commit();
        run(() -> {
            try {
                main.addSamplesWell(well, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JPanelWell panel = null;
        // The loop polls up to 100 times at 100 ms until the Samples frame exists and its panel
        // holds this very well. The identity check passes over a panel still showing a previous
        // well.
        for (int i = 0; i < 100 && (panel == null || panel.getWell() != well); i++) {
            Thread.sleep(100);
            FrameSamples samples = (FrameSamples) field(main, "samplesFrame");
            panel = samples == null ? null : edt(samples::getWellPanel);
        }
        run(() -> { });
        assertNotNull(panel, "well opened in Samples");
        // Row 0 is selected so later panel actions apply to the well's first sample.
        selectRow(panel, "jTableSamples", 0);
        return panel;
    }

    private static void selectRow(JPanelWell panel, String table, int row) throws Exception {
        JTable t = (JTable) field(panel, table);
        // The selection is made on the event thread. The task returns null because edt takes a
        // task that yields a value.
        edt(() -> {
            t.setRowSelectionInterval(row, row);
            return null;
        });
    }

    /**
     * A double click on the lithology cell offers the lithologies a new database holds: 60 %
     * Sandstone + 30 % Shale is refused, 60 + 40 stored.
     */
    @Test
    void aSampleIsGivenLithologiesOfANewDatabase() throws Exception {
        JPanelWell panel = openWell("Lith A-1");
        handlers.put("DialogSampleLithology", w -> {
            JComboBox<?> liths = field(w, "jComboBoxLith");
            JTable parts = field(w, "jTable");
            // Each name is chosen by matching the combo items' toString and is then added as a row
            // of the parts table.
            for (String name : List.of("Sandstone", "Shale")) {
                for (int i = 0; i < liths.getItemCount(); i++) {
                    if (liths.getItemAt(i).toString().equals(name)) {
                        liths.setSelectedIndex(i);
                    }
                }
                click(w, "jButtonAdd");
            }
            // Column 1 holds the percentages. 60 + 30 = 90, so the first OK is refused with a
            // message containing "(now 90)". Raising Shale to 40 makes 100, and the second OK
            // stores it.
            parts.setValueAt(60, 0, 1);
            parts.setValueAt(30, 1, 1);
            click(w, "jButtonOK");
            parts.setValueAt(40, 1, 1);
            click(w, "jButtonOK");
        });
        JTable samples = field(panel, "jTableSamples");
        run(() -> {
            // Model column 11 is converted to its view index, so the click still reaches the
            // lithology cell if columns were moved. The event carries a click count of 2, making
            // it a double click.
            samples.changeSelection(0, samples.convertColumnIndexToView(11), false, false);
            samples.dispatchEvent(new MouseEvent(samples, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        assertTrue(messages.stream().anyMatch(m -> m.contains("(now 90)")), messages::toString);
        // Ordering by percent descending fixes the list as "Sandstone 60, Shale 40".
        assertEquals("Sandstone 60, Shale 40", queryString("SELECT LISTAGG(l.descr || ' ' || s.percent, ', ') WITHIN GROUP (ORDER BY s.percent DESC)"
                + " FROM SBSLITH s JOIN LITHDESC l ON l.lith_id = s.lith_id WHERE s.well_id = ?", panel.getWell().getWellID()));
    }

    /** A suite made through the suites dialog, then an analysis added to the sample with it. */
    private Smpdtl addSuiteAndAnalysis(JPanelWell panel) throws Exception {
        // The first handler adds a header and cancels. The second replaces it for the addAnalysis
        // call: it selects header row 0 and presses OK, so the new analysis uses that suite.
        handlers.put("DialogAnalystHeaders", w -> {
            click(w, "jButtonAdd");
            click(w, "jButtonCancel");
        });
        run(() -> click(panel, "jButtonAnalystHeader"));
        handlers.put("DialogAnalystHeaders", w -> {
            try {
                ((JTable) field(w, "jTableAnalystHeader")).setRowSelectionInterval(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        handlers.put("DialogAnalysis", w -> click(w, "jButtonOK"));
        run(() -> call(panel, "addAnalysis", true));
        // The returned analysis is the first one on the well's first sample, the one just added.
        return panel.getWell().getSamples().get(0).getSmpdtls().get(0);
    }

    @Test
    void samplesOpensOnANewDatabase() throws Exception {
        openFrame("jButtonSamples", FrameSamples.class);
    }

    @Test
    void aSuiteIsMadeAndAnAnalysisAddedToANewWell() throws Exception {
        JPanelWell panel = openWell("Suite A-1");
        addSuiteAndAnalysis(panel);
        int wellID = panel.getWell().getWellID();
        // The header's analyst is TA, the analyst who logged in at start.
        assertEquals("TA", queryString("SELECT u.abr FROM ANALY_HDR h JOIN USERDEF u ON u.user_id = h.usrid WHERE h.well_id = ?", wellID));
        assertEquals("1", queryString("SELECT COUNT(*) FROM SMPDTL WHERE well_id = ?", wellID));
    }

    @Test
    void editSelectionStoresTheLabel() throws Exception {
        JPanelWell panel = openWell("Edit A-1");
        handlers.put("DialogEditSamples", w -> {
            try {
                ((JRadioButton) field(w, "jRadioButtonLabel")).setSelected(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            text(w, "jTextFieldLabel", "L1");
            click(w, "jButtonOK");
        });
        run(() -> call(panel, "jButtonEditSelectionActionPerformed", (Object) null));
        assertEquals("L1", queryString("SELECT label FROM SAMPLES WHERE well_id = ?", panel.getWell().getWellID()));
    }

    /** An occurrence counted into a prepared analysis, then undone: both states are stored. */
    @Test
    void countedAndUndoneOccurrencesStoreTheirStates() throws Exception {
        JPanelWell panel = openWell("Count A-1");
        Smpdtl smpdtl = addSuiteAndAnalysis(panel);
        int specID = addTaxon("Globigerina", "bulloides");
        run(() -> panel.setSmpdtl(smpdtl));
        run(() -> {
            try {
                JPanelPicklist.addToSample(taxon(specID), 3, "", Situation.INSITU, false, panel.parent, db);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Adding the occurrence to the prepared analysis sets anal_type to A. Undo removes the
        // TAXONOCC row and returns the state to P, and redo brings the row back.
        String state = "SELECT anal_type FROM SMPDTL WHERE well_id = " + panel.getWell().getWellID();
        assertEquals("A", queryString(state));
        run(() -> call(panel, "undoRedoOccs", true));
        assertEquals("0", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = ?", specID));
        assertEquals("P", queryString(state));
        run(() -> call(panel, "undoRedoOccs", false));
        assertEquals("1", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = ?", specID));
    }

    /**
     * Wraps the checked lookup failure so the call can sit inside lambdas and List.of.
     */
    private model3.Taxon taxon(int specID) {
        try {
            return db.getTaxon(specID);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aSampleReportSavedAsCsvIsACsv() throws Exception {
        JPanelWell panel = openWell("Report A-1");
        File csv = dir.resolve("alpha_samples.csv").toFile();
        chooseFile = csv;
        handlers.put("DialogSampleReport", w -> {
            click(w, "jButtonSave");
            w.dispose();
        });
        // chooseFile is reset in finally so a later test never gets this report's file.
        try {
            run(() -> call(panel, "jButtonSaveSamplesActionPerformed", (Object) null));
        } finally {
            chooseFile = null;
        }
        assertTrue(csv.isFile(), "report written to the name typed");
        assertTrue(java.nio.file.Files.readString(csv.toPath()).contains(","), "CSV");
    }

    /** Picks the overlay of the name in DialogOverlays. */
    private void selectOverlay(String name) {
        // Only registers the handler, which acts when the overlay dialog next opens. If several
        // overlays share the name, the last one in the list stays selected.
        handlers.put("DialogOverlays", w -> {
            try {
                javax.swing.JList<?> list = (javax.swing.JList<?>) field(w, "jListOverlays");
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (((model3.Overlay) list.getModel().getElementAt(i)).getName().equals(name)) {
                        list.setSelectedIndex(i);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonSelect");
        });
    }

    /**
     * File > Overlay > Add... designs an overlay (a taxon put in a cell, as dragged in; saved on
     * close), Select... counts a cell into the analysis, and after closing it opens again.
     */
    @Test
    void anOverlayIsDesignedCountedClosedAndOpenedAgain() throws Exception {
        JPanelWell panel = openWell("Overlay A-1");
        Smpdtl smpdtl = addSuiteAndAnalysis(panel);
        int specID = addTaxon("Orbulina", "universa");
        handlers.put("DialogOverlay", w -> {
            text(w, "jTextFieldName", "Forams");
            click(w, "jButtonOK");
        });
        run(() -> call(panel.parent, "jMenuItemNewOverlayActionPerformed", (Object) null));
        FrameOverlay designer = main.getFrameOverlay();
        assertTrue(designer.isShowing(), "designer shown");
        // Cell (0,0) is set directly in the overlay model, as a drag would set it.
        designer.getOverlay().setCell(specID, 0, 0);
        // A WINDOW_CLOSING event goes through the frame's close handling, which dispose would
        // skip. That handling saves the overlay and makes the main window release its reference.
        run(() -> designer.dispatchEvent(new java.awt.event.WindowEvent(designer, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertNull(main.getFrameOverlay(), "let go of when closed");

        run(() -> panel.setSmpdtl(smpdtl));
        selectRow(panel, "jTableAnalyses", 0);
        selectOverlay("Forams");
        run(() -> panel.openOverlay());
        FrameOverlay counter = main.getFrameOverlay();
        assertTrue(counter.isShowing(), "overlay shown for counting");
        // Cell 0 is marked as selected directly. Incrementing it by 1 then writes one TAXONOCC row
        // for the cell's taxon.
        counter.jPanelOverlay.selectedCell = 0;
        run(() -> call(counter, "incrementTaxonCount", 1));
        assertEquals("1", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = ?", specID));
        run(counter::dispose);
        // After dispose, opening the same overlay again must show a new frame.
        run(() -> panel.openOverlay());
        assertTrue(main.getFrameOverlay() != null && main.getFrameOverlay().isShowing(), "opened again");
        run(main.getFrameOverlay()::dispose);
    }

    /**
     * A new overlay whose pasted description is too long to store is refused; with the description
     * shortened, OK again stores it.
     */
    @Test
    void aNewOverlayRefusedOnceIsStoredOnTheNextOK() throws Exception {
        JPanelWell panel = openWell("Overlay B-1");
        handlers.put("DialogOverlay", w -> {
            text(w, "jTextFieldName", "Nannos");
            javax.swing.JTextArea descrip = field(w, "jTextAreaDescription");
            // The 300-character description is too long to store, so the first OK yields an SQL
            // error. The same dialog gets the shorter text and a second OK.
            descrip.setText("x".repeat(300));
            click(w, "jButtonOK");
            descrip.setText("Nannofossils");
            click(w, "jButtonOK");
        });
        run(() -> call(panel.parent, "jMenuItemNewOverlayActionPerformed", (Object) null));
        assertTrue(errors.stream().anyMatch(e -> e.contains("SQL Error")), "first OK refused: " + errors);
        errors.clear();
        // Exactly one row shows that the refused attempt left nothing behind.
        assertEquals("1", queryString("SELECT COUNT(*) FROM OVERLAY WHERE name = 'Nannos'"));
        run(main.getFrameOverlay()::dispose);
    }

    /**
     * Three taxa dropped in row insert mode on the second cell of a 2 by 2 overlay fill that cell
     * and the next row from its first column.
     */
    @Test
    void taxaDroppedInRowModeFillTheNextRowFromItsStart() throws Exception {
        JPanelWell panel = openWell("Overlay C-1");
        List<model3.Taxon> taxa = List.of(taxon(addTaxon("Discoaster", "brouweri")), taxon(addTaxon("Discoaster", "pentaradiatus")),
                taxon(addTaxon("Discoaster", "surculus")));
        handlers.put("DialogOverlay", w -> {
            text(w, "jTextFieldName", "Discoasters");
            ((javax.swing.JSpinner) field(w, "jSpinnerRows")).setValue(2);
            ((javax.swing.JSpinner) field(w, "jSpinnerColumns")).setValue(2);
            click(w, "jButtonOK");
        });
        run(() -> call(panel.parent, "jMenuItemNewOverlayActionPerformed", (Object) null));
        FrameOverlay designer = main.getFrameOverlay();
        rensaza.overlay.OverlayJPanel grid = designer.jPanelOverlay;
        edt(() -> {
            // The point lies at three quarters of the width and a quarter of the height. In the 2
            // by 2 grid that is row 0, column 1. Three taxa fill (0,1), then wrap to (1,0) and
            // (1,1).
            grid.fillSpecies(new java.awt.Point(grid.getWidth() * 3 / 4, grid.getHeight() / 4), taxa);
            return null;
        });
        model3.Overlay overlay = designer.getOverlay();
        // A spec ID above 0 marks a filled cell.
        assertTrue(overlay.getSpecID(0, 1) > 0 && overlay.getSpecID(1, 0) > 0 && overlay.getSpecID(1, 1) > 0, "three cells filled");
        run(designer::dispose);
    }

    /** Select for tablet...: the page loads and a posted cell counts into the analysis. */
    @Test
    void theTabletPageLoadsAndAPostedCellCounts() throws Exception {
        JPanelWell panel = openWell("Tablet A-1");
        Smpdtl smpdtl = addSuiteAndAnalysis(panel);
        int specID = addTaxon("Globorotalia", "menardii");
        // The overlay is built in the model rather than the designer, and committed so the tablet
        // page reads it from the database.
        model3.Overlay overlay = new model3.Overlay(db, "Tablet", "", 2, 2, false, false);
        overlay.insert();
        overlay.setCell(specID, 0, 0);
        overlay.storeMap();
        db.commit();
        run(() -> panel.setSmpdtl(smpdtl));
        int port;
        // Opening a server socket on port 0 gets a port from the system. Closing it leaves that
        // number for the overlay server.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        selectOverlay("Tablet");
        handlers.put("DialogOverlayWeb", w -> {
            try {
                ((javax.swing.JSpinner) field(w, "jSpinnerPort")).setValue(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(() -> call(panel, "openOverlayBrowser"));
        try {
            String page = http(port, "GET", "");
            assertTrue(page.startsWith("<!DOCTYPE html>") && page.contains("id='r0c0'") && page.endsWith("</html>"), page);
            // A POST to /r0c0 counts cell (0,0). The reply names the cell's taxon, and one
            // occurrence is stored.
            String cell = http(port, "POST", "r0c0");
            assertTrue(cell.contains("menardii"), cell);
            assertEquals("1", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = ?", specID));
        } finally {
            // The overlay server is closed in finally so its port is released even when an
            // assertion fails.
            run(() -> call(panel, "closeOverlayServer"));
        }
    }

    /**
     * Asserts status 200 before reading the body as UTF-8. The 10 s read timeout makes a server
     * that never answers fail the test instead of hanging it.
     */
    private static String http(int port, String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/" + path).toURL().openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(10000);
        assertEquals(200, c.getResponseCode());
        try (var in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void aSampleReportHasAHeadingForEachField() throws Exception {
        JPanelWell panel = openWell("Report B-1");
        File csv = dir.resolve("bravo_samples.csv").toFile();
        chooseFile = csv;
        handlers.put("DialogSampleReport", w -> {
            click(w, "jButtonSave");
            w.dispose();
        });
        try {
            run(() -> call(panel, "jButtonSaveSamplesActionPerformed", (Object) null));
        } finally {
            chooseFile = null;
        }
        // the title, a blank line, the headings, then the sample's row
        List<String> lines = java.nio.file.Files.readAllLines(csv.toPath());
        // split with limit -1 keeps trailing empty fields, so an empty last value still counts.
        // The heading line and the sample line must have the same number of fields.
        assertEquals(lines.get(2).split(",", -1).length, lines.get(3).split(",", -1).length, lines.get(2) + " / " + lines.get(3));
    }

    /** Flag barren analyses unticked: the report leaves a barren analysis unflagged, and the box opens unticked again. */
    @Test
    void aSampleReportKeepsFlagBarrenAnalysesUnticked() throws Exception {
        JPanelWell panel = openWell("Report C-1");
        addSuiteAndAnalysis(panel).setBarren(true);
        File csv = dir.resolve("charlie_samples.csv").toFile();
        chooseFile = csv;
        // A one-element array lets the handler lambda hand back the checkbox state.
        boolean[] ticked = {true};
        handlers.put("DialogSampleReport", w -> {
            ((JCheckBox) field(w, "jCheckBoxAnalysesBarren")).setSelected(false);
            click(w, "jButtonSave");
            w.dispose();
        });
        try {
            run(() -> call(panel, "jButtonSaveSamplesActionPerformed", (Object) null));
            // The second opening only reads the checkbox and disposes without saving, so the
            // report on disk is the one from the first opening.
            handlers.put("DialogSampleReport", w -> {
                ticked[0] = ((JCheckBox) field(w, "jCheckBoxAnalysesBarren")).isSelected();
                w.dispose();
            });
            run(() -> call(panel, "jButtonSaveSamplesActionPerformed", (Object) null));
        } finally {
            chooseFile = null;
        }
        String report = java.nio.file.Files.readString(csv.toPath());
        assertFalse(report.contains("barren"), report);
        assertFalse(ticked[0], "unticked when opened again");
    }

    /** Counts and a scheme abundance on an occurrence, the abundance ignored (Yes): it is not stored. */
    @Test
    void anOccurrenceEditedWithCountsStoresNoIgnoredAbundance() throws Exception {
        JPanelWell panel = openWell("Abundance A-1");
        Smpdtl smpdtl = addSuiteAndAnalysis(panel);
        // The scheme has a single entry, "Rare" with code "R". The header is given the ID that
        // addAbundanceScheme returns for the stored scheme.
        AbundanceSchemeImpl scheme = new AbundanceSchemeImpl(0);
        scheme.setName("Rare only");
        scheme.addEntry(new AbundanceScheme.AbundanceSchemeEntry("Rare", "R", 1, 1));
        smpdtl.getHeader().setAbnScheme(db.getAbundanceSchemeService().addAbundanceScheme(scheme).getAbnSchID());
        db.commit();
        int specID = addTaxon("Globigerinoides", "sacculifer");
        run(() -> panel.setSmpdtl(smpdtl));
        run(() -> {
            try {
                JPanelPicklist.addToSample(taxon(specID), 3, "", Situation.INSITU, false, panel.parent, db);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        handlers.put("DialogOccurrence", w -> {
            ((JComboBox<?>) field(w, "jComboBoxAbundance")).setSelectedIndex(1);
            click(w, "jButtonOK");
        });
        run(() -> call(panel, "editOccurrence", smpdtl.getOccurUnsorted().get(0)));
        // COALESCE makes both a null and an empty subabund read as "".
        assertEquals("", queryString("SELECT COALESCE(subabund, '') FROM TAXONOCC WHERE spec_id = ?", specID));
    }

    /**
     * Two samples merged from the well tab (Samples > Merge, keeping the upper one): the lower
     * one's analysis moves up with its occurrence, which stays stored after the lower is deleted.
     */
    @Test
    void mergedSamplesKeepTheMovedAnalysisOccurrences() throws Exception {
        int specID = addTaxon("Globoquadrina", "dehiscens");
        Well well = addWell("Merge A-1");
        Sample upper = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0).type(SampleType.CU).label(""), 0, null);
        Sample lower = well.addSample(new Sample.Builder().topDepth(110.0).baseDepth(120.0).type(SampleType.CU).label(""), 0, null);
        // The analysis is made on the lower sample under TA's header, and one occurrence with a
        // count of 2 is put into it.
        Smpdtl dtl = lower.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true), Smpdtl.AnalysisType.PREPARED,
                "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        dtl.insertOccurrence(new model3.TaxonOcc.Builder(db, taxon(specID), Situation.INSITU, false, 0).count(2), well.getWellID());
        JPanelWell panel = openWell(well);
        JTable table = field(panel, "jTableSamples");
        edt(() -> {
            // Rows 0 and 1 are the upper sample (100 to 110) and the lower one (110 to 120).
            table.setRowSelectionInterval(0, 1);
            return null;
        });
        handlers.put("DialogMergeSamples", w -> click(w, "jButtonOK"));
        run(() -> call(panel, "mergeSamples"));
        assertEquals("1", queryString("SELECT COUNT(*) FROM SAMPLES WHERE well_id = ?", well.getWellID()));
        // The occurrence now refers to the upper sample's ID, so it survived the lower sample's
        // deletion.
        assertEquals("1", queryString("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = ? AND samp_id = ?", specID, upper.getSampID()));
    }

    /** Suites... > Add on a well that is public read-only: the suite is refused and not stored. */
    @Test
    void aSuiteIsNotAddedToAReadOnlyWell() throws Exception {
        JPanelWell panel = openWell("Locked A-1");
        Well well = panel.getWell();
        // The public read-only access mode is stored for the well and committed before Add is
        // tried.
        db.storeAcm(well.getAclType(), well.getWellID(), model3.SBRestrictable.ACM_PUBLIC_RO);
        db.commit();
        handlers.put("DialogAnalystHeaders", w -> {
            click(w, "jButtonAdd");
            click(w, "jButtonCancel");
        });
        run(() -> click(panel, "jButtonAnalystHeader"));
        assertEquals("0", queryString("SELECT COUNT(*) FROM ANALY_HDR WHERE well_id = ?", well.getWellID()));
        assertTrue(errors.stream().anyMatch(e -> e.contains("permission")), errors::toString);
        // The expected permission error is cleared so noErrorsShown does not fail the test.
        errors.clear();
    }

    /**
     * A PDF added in the Documents tab and shown there fills the tab's preview (Samples, left on
     * the tab change's licence refusal, is shown again).
     */
    @Test
    void aWellDocumentShownFillsTheDocumentsPreview() throws Exception {
        JPanelWell panel = openWell("Doc A-1");
        chooseFile = dir.resolve("doc.pdf").toFile();
        // PDFBox writes a blank one-page PDF to the file the add-document dialog will be given,
        // and try-with-resources closes the document.
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            pdf.save(chooseFile);
        }
        handlers.put("DialogWellDoc", w -> click(w, "jButtonOK"));
        run(() -> call(panel, "jButtonAddDocActionPerformed", (Object) null));
        chooseFile = null;
        run(() -> ((javax.swing.JTabbedPane) field(panel, "jTabbedPaneSampleData")).setSelectedComponent(field(panel, "jPanelDocuments")));
        run(() -> main.samplesFrame.setVisible(true));
        selectRow(panel, "jTableDocuments", 0);
        run(() -> call(panel, "openWellDocument"));
        java.awt.Component viewer = field(field(panel, "jPanelPdfPreview"), "viewerComponentPanel");
        // The check waits until the preview's viewer is both on screen and laid out with a width
        // above 0.
        until(() -> viewer.isShowing() && viewer.getWidth() > 0);
        run(main.samplesFrame::dispose);
        // the PDF viewer puts Bouncy Castle among the first security providers, which the stand-in
        // server's TLS in this JVM fails with in later test classes
        java.security.Security.removeProvider("BC");
    }
}
