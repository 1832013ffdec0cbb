/*
 * Drives the taxa window through its buttons, menu items and frame methods, then checks the
 * database rows each job leaves behind. A test first puts a lambda into handlers under a dialog's
 * name; the lambda fills that dialog's fields and clicks its buttons. The test then fires the
 * action through run and afterwards reads the tables with queryString, or changes them with update
 * over a separate JDBC connection. State shared with the base class includes db, the frames,
 * chooseFile for file choosers, answers for option-pane replies, and errors, which most tests
 * require to be empty at the end. Each handler is put before the run call that opens its dialog.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.sbconnect.ConnectionParameters;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import model3.SBdb;
import rensaza.userconnect.SbugsSession;

/**
 * The taxa database jobs as the program joins them: start, main window, TaxaDB button, then the
 * frame's own actions, with the dialogs they open filled in and answered by a watcher thread.
 */
class FrameTaxaDBJobsTest extends ProgramJobsTestBase {

    @Test
    void addEditAndDeleteTaxon() throws Exception {
        // addTaxon returns the new spec_id, and the test relies on it storing the author Auth
        // 1900, so the edit below is seen as a change from that value.
        int id = addTaxon("Globorotalia", "menardii");
        assertEquals("Auth 1900", queryString("SELECT author FROM SPECIES WHERE spec_id=?", id));

        // select is given a first and last row; passing row(id) twice makes the range the single
        // row of this taxon, so Edit and Delete act on it alone.
        select(row(id), row(id));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldAuthor", "Changed 2000");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);
        assertEquals("Changed 2000", queryString("SELECT author FROM SPECIES WHERE spec_id=?", id));

        select(row(id), row(id));
        run(frameTaxa::delete);
        // A null from queryString here means no SPECIES row matched, so the taxon's row is gone.
        assertEquals(null, queryString("SELECT species FROM SPECIES WHERE spec_id=?", id));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void addRefusedWithoutCategory() throws Exception {
        // No category is chosen, so OK should be refused; the handler then disposes the window
        // itself, and the check is that no GENUS row named Nocat was written.
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldGenus", "Nocat");
            text(w, "jTextFieldSpecies", "nocat");
            click(w, "jButtonOK");
            w.dispose();
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonAdd"))::doClick);
        assertEquals(null, queryString("SELECT genus FROM GENUS WHERE genus=?", "Nocat"));
    }

    @Test
    void synonymyStoresJuniorUnderPreferredName() throws Exception {
        int pref = addTaxon("Orbulina", "universa");
        int junior = addTaxon("Orbulina", "suturalis");
        synonymise(pref, junior);
        // The junior's SYNONYMY row under sch_id 1 must hold the preferred taxon's id in pref;
        // queryString gives text, hence String.valueOf.
        assertEquals(String.valueOf(pref), queryString("SELECT pref FROM SYNONYMY WHERE sch_id=1 AND spec_id=?", junior));
    }

    @Test
    void mergeMovesTaxaIntoTheKeptOne() throws Exception {
        int keep = addTaxon("Globigerina", "bulloides");
        int donor = addTaxon("Globigerina", "bulloidez");
        // The two taxa are selected as one contiguous range, lowest row first, whatever order the
        // table has sorted them in.
        select(Math.min(row(keep), row(donor)), Math.max(row(keep), row(donor)));
        // The test takes the merge dialog's rows to follow the table's order, so the kept taxon is
        // row 0 when it sorts above the donor, else row 1; e.g. keep at row 5 and donor at row 6
        // gives keepRow 0.
        int keepRow = row(keep) < row(donor) ? 0 : 1;
        handlers.put("DialogMergeTaxa", w -> {
            try {
                ((JTable) field(w, "jTableMerge")).setRowSelectionInterval(keepRow, keepRow);
            } catch (Exception e) {
                // Any failure inside the handler is rethrown unchecked, since the lambda cannot
                // declare checked exceptions.
                throw new IllegalStateException(e);
            }
            click(w, "jButtonMerge");
        });
        run(frameTaxa::merge);
        assertEquals(null, queryString("SELECT species FROM SPECIES WHERE spec_id=?", donor));
        assertEquals("bulloides", queryString("SELECT species FROM SPECIES WHERE spec_id=?", keep));
    }

    @Test
    void groupAddedIsSelectedAndDeletedGoes() throws Exception {
        JPanelGroups groups = (JPanelGroups) field(taxaFrame, "jPanelGroups");
        handlers.put("DialogTxGroup", w -> {
            text(w, "jTextFieldName", "Test group");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemAddGroup"))::doClick);
        assertNotNull(queryString("SELECT grp_id FROM TXGROUP WHERE name=?", "Test group"));
        // The new group becomes the panel's selected group, and Delete Group is then clicked with
        // nothing else selected, so it acts on this group.
        assertEquals("Test group", groups.getSelectedGroup().getName());

        run(((AbstractButton) field(taxaFrame, "jMenuItemDeleteGroup"))::doClick);
        assertEquals(null, queryString("SELECT grp_id FROM TXGROUP WHERE name=?", "Test group"));
        JTable table = (JTable) field(groups, "jTableGroup");
        // Both the TXGROUP row and the panel's table row must go; the loop compares column 0 of
        // every row with the group's name.
        for (int r = 0; r < table.getRowCount(); r++) {
            assertNotEquals("Test group", String.valueOf(table.getValueAt(r, 0)));
        }
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** Search > Advanced... restricted to a zone leaves out the taxa of the exclusion group set. */
    @Test
    void advancedZoneSearchLeavesOutTheExcludedSet() throws Exception {
        // Two taxa of one genus: only the second is put into the exclusion group below, so the
        // restricted search should return the first alone.
        int kept = addTaxon("Zonella", "retenta");
        int excluded = addTaxon("Zonella", "exclusa");
        model3.Well well = addWell("Zone search A-1");
        model3.Sample top = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        model3.Sample base = well.addSample(new model3.Sample.Builder().topDepth(200.0).baseDepth(210.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        // The scheme's type argument is 3, matching the igd_type written into IGD below.
        model3.IGDScheme scheme = db.addIGDScheme(3, "Search Zonation", "");
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, hier) VALUES (" + scheme.getID() + ", 'Search unit', 1)");
            // The IGD row spans the top and base samples and takes sch_id and unit_id from
            // IGD_DICT through INSERT ... SELECT, so the generated unit_id never has to be read
            // back.
            st.executeUpdate("INSERT INTO IGD (well_id, interp_id, igd_type, sch_id, hier, top_id, base_id, upp_zone) SELECT "
                    + well.getWellID() + ", 0, 3, sch_id, 1, " + top.getSampID() + ", " + base.getSampID() + ", unit_id FROM IGD_DICT WHERE sch_id="
                    + scheme.getID());
            // Both taxa occur at the top sample, inside the zone, so only the exclusion set tells
            // them apart.
            for (int specID : new int[]{kept, excluded}) {
                st.executeUpdate("INSERT INTO TAXONOCC (well_id, samp_id, analy_id, spec_id, coarse) VALUES (" + well.getWellID() + ", "
                        + top.getSampID() + ", 1, " + specID + ", 3)");
            }
        }
        model3.TxGroup group = db.addTxGroup("Excluded group", List.of(db.getTaxon(excluded)), 0, 0, java.awt.Color.RED);
        db.addTxGroupSet("Excluded set", "", 0, new java.util.LinkedList<>(List.of(group)), false);
        // Committed before the search so the added wells, zone, occurrences and groups are in the
        // database it reads.
        db.commit();
        List<Object> found = new ArrayList<>();
        handlers.put("DialogSelectTaxaAdv", w -> {
            javax.swing.JComboBox<?> sets = field(w, "jComboBoxExcludeSet");
            javax.swing.JComboBox<?> schemes = field(w, "jComboBoxScheme");
            javax.swing.JComboBox<?> units = field(w, "jComboBoxUnit");
            // Each combo is scanned for any of the three labels; the last matching item in a combo
            // is the one left selected, and a combo with no match keeps its current choice.
            for (javax.swing.JComboBox<?> combo : List.of(sets, schemes, units)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (List.of("Excluded set", "Search Zonation", "Search unit").contains(String.valueOf(combo.getItemAt(i)))) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
            click(w, "jRadioButtonRestrictZone");
            click(w, "okButton");
            w.dispose();
        });
        handlers.put("DialogList", w -> {
            // The result dialog's items are copied out before it is disposed, so the assertion can
            // read them after run returns.
            found.addAll((List<?>) field(w, "items"));
            w.dispose();
        });
        run(frameTaxa::searchAdv);
        assertEquals(List.of(db.getTaxon(kept)), found);
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void listExportedWithSynonymyBringsItsSynonymsOnImport() throws Exception {
        int pref = addTaxon("Hastigerina", "pelagica");
        int junior = addTaxon("Hastigerina", "aequilateralis");
        synonymise(pref, junior);
        File file = dir.resolve("synonymy.sbg").toFile();
        chooseFile = file;
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        // The export file may appear after run returns, so its existence is polled up to 100 times
        // at 100 ms, about ten seconds, before the database is changed.
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });

        // a database that has the taxa but not their synonymy
        update("DELETE FROM SYNONYMY WHERE spec_id=?", junior);
        // All the file's taxa are matched to the existing ones, so the import can bring back the
        // deleted SYNONYMY row, which is the row checked.
        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemImportTaxa"))::doClick);
        assertEquals(String.valueOf(pref), queryString("SELECT pref FROM SYNONYMY WHERE sch_id=1 AND spec_id=?", junior));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void taxonImagesMarkedTypeAndDeletedAreStored() throws Exception {
        int id = addTaxon("Pulleniatina", "obliquiloculata");
        byte[] png = png();
        for (String name : new String[]{"one.png", "two.png"}) {
            // Two image sets are stored for the taxon, neither marked as type; the reader lambda
            // gives the same PNG bytes for every record.
            int set = db.getImageRecordService().storeImageSet(0, List.of(new ImageRecord(0, name, name)), r -> png);
            db.getTaxonImageService().addTaxonImageSet(id, new TaxonImageSet(set, id, false));
        }
        db.commit();
        select(row(id), row(id));
        // Holds the image set ids of row 0, marked as type, and row 1, deleted; they are read from
        // the dialog's selection so the checks need not know the table's order.
        int[] marked = new int[2];
        List<Object> typeColumn = new ArrayList<>();
        handlers.put("DialogTaxonImages", w -> {
            try {
                JTable table = (JTable) field(w, "jTableTaxonImage");
                table.setRowSelectionInterval(0, 0);
                marked[0] = ((TaxonImageSet) call(w, "getSelectedImageSet")).getImageSetID();
                click(w, "jButtonMarkAsType");
                // The last column of row 0 is read right after marking; the test expects it to
                // show Y.
                typeColumn.add(table.getValueAt(0, table.getColumnCount() - 1));
                table.setRowSelectionInterval(1, 1);
                marked[1] = ((TaxonImageSet) call(w, "getSelectedImageSet")).getImageSetID();
                click(w, "jButtonDelete");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            w.dispose();
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemImages"))::doClick);
        assertEquals(List.of("Y"), typeColumn);
        // The marked set must read TRUE, while the deleted one gives null because its TAXONIMAGE
        // row is gone.
        assertEquals("TRUE", queryString("SELECT is_type FROM TAXONIMAGE WHERE spec_id=? AND image_set_id=?", id, marked[0]));
        assertEquals(null, queryString("SELECT is_type FROM TAXONIMAGE WHERE spec_id=? AND image_set_id=?", id, marked[1]));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void typeImageExportedWithListReachesSecondDatabase() throws Exception {
        int id = addTaxon("Globigerinoides", "ruber");
        byte[] png = png();
        int set = db.getImageRecordService().storeImageSet(0, List.of(new ImageRecord(0, "Type", "ruber-type.png")), r -> png);
        // The single image set is marked as type from the start (the true argument), so the
        // export's type-image step has something to write.
        db.getTaxonImageService().addTaxonImageSet(id, new TaxonImageSet(set, id, true));
        db.commit();
        File file = dir.resolve("types.sbg").toFile();
        chooseFile = file;
        // Yes to the synonymy, type images and references questions
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        assertTrue(file.isFile() && errors.isEmpty(), errors.toString());

        // A second H2 database named types is registered and chosen through the session property,
        // and restart brings the program up on it; the finally block points the property back at
        // taxa and restarts, so later tests run on the first database.
        ConnectionParameters.addConnection(new ConnectionParameters("types", SBdb.MODEL_VERSION,
                ConnectionDetailsHelper.getConnectionDetails(DBDriverType.H2, "localhost", false, makeDatabase("types").toString(), null, null, null, false)));
        System.setProperty(SbugsSession.CONNECTION_PROPERTY, "types");
        try {
            restart();
            handlers.put("DialogMatchTaxa", w -> {
                click(w, "jButtonMatchAll");
                click(w, "jButtonAddAll");
                click(w, "jButtonOK");
            });
            // Yes to "Import type images?"
            run(((AbstractButton) field(taxaFrame, "jMenuItemImportTaxa"))::doClick);
            assertTrue(errors.isEmpty(), errors.toString());
            // The image is reached through genus and species names rather than an id, since ids in
            // the second database need not match those in the first.
            String image = "SELECT i.image FROM SPECIES s JOIN GENUS g ON s.gen_id=g.gen_id JOIN TAXONIMAGE t ON t.spec_id=s.spec_id"
                    + " JOIN IMAGE_SETMBR m ON m.image_set_id=t.image_set_id JOIN SBIMAGE i ON i.image_id=m.image_id WHERE g.genus=? AND s.species=?";
            try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("types").toAbsolutePath());
                    PreparedStatement ps = con.prepareStatement(image)) {
                ps.setString(1, "Globigerinoides");
                ps.setString(2, "ruber");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next(), "type image stored");
                    // The stored bytes must equal the exported PNG byte for byte.
                    assertArrayEquals(png, rs.getBytes(1));
                }
            }
        } finally {
            System.setProperty(SbugsSession.CONNECTION_PROPERTY, "taxa");
            restart();
        }
    }

    /**
     * A 4 by 4 RGB image encoded as PNG gives small but real image bytes for the image records.
     */
    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /**
     * Runs one statement on the db database file through its own connection, binding params in
     * order to placeholders 1, 2 and so on; the connection is closed after each call.
     */
    void update(String sql, Object... params) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    @Test
    void generaWindowLists() throws Exception {
        run(((AbstractButton) field(taxaFrame, "jMenuItemGenera"))::doClick);
        boolean shown = false;
        for (JInternalFrame f : ((JDesktopPane) field(taxaFrame, "jDesktopPane")).getAllFrames()) {
            // Any visible InternalFrameGenera among the desktop's frames counts, and |= keeps
            // shown true once one is found.
            shown |= f instanceof InternalFrameGenera && f.isVisible();
        }
        assertTrue(shown);
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** Makes the junior taxon a synonym of the preferred one through the taxa window's Synonymy. */
    private void synonymise(int pref, int junior) throws Exception {
        // The preferred taxon is selected so the synonymy dialog opens on it.
        select(row(pref), row(pref));
        handlers.put("DialogSynonymy", w -> {
            try {
                Object process = field(w, "process");
                // The junior is added by calling addSynonym through reflection, with a
                // model3.Taxon parameter type, since the process field is read as a plain Object.
                process.getClass().getMethod("addSynonym", model3.Taxon.class).invoke(process, db.getTaxon(junior));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(frameTaxa::synonymy);
    }

    /** Closing the question of Delete all non-occurring events deletes none. */
    @Test
    void nonOccurringEventsStayWhenTheQuestionIsClosed() throws Exception {
        db.addSBEvent(new model3.SBEvent.Builder().name("LO Globorotalia tumida"));
        db.commit();
        // answers queues the value the next option pane returns; CLOSED_OPTION is the JOptionPane
        // result for closing it without choosing.
        answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
        run(((AbstractButton) field(taxaFrame, "jMenuItemDeleteNonOccEvents"))::doClick);
        // COUNT(*) comes back as text, so one surviving event row reads as 1.
        assertEquals("1", queryString("SELECT COUNT(*) FROM EVENTDIC WHERE ev_name=?", "LO Globorotalia tumida"));
    }

    /** Closing the update question of a taxon that occurs in samples leaves its name as it was. */
    @Test
    void taxonEditStopsWhenTheUpdateQuestionIsClosed() throws Exception {
        int id = addTaxon("Globoquadrina", "dehiscens");
        // The occurrence row makes the taxon occur in a sample, which is what brings up the update
        // question.
        update("INSERT INTO TAXONOCC (well_id, samp_id, analy_id, spec_id) VALUES (0, 0, 0, ?)", id);
        select(row(id), row(id));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldSpecies", "dehiscenz");
            click(w, "jButtonOK");
            w.dispose();
        });
        // The closed reply is queued before the edit runs so it answers that question.
        answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);
        assertEquals("dehiscens", queryString("SELECT species FROM SPECIES WHERE spec_id=?", id));
    }

    /** A list whose synonymy reverses the database's: the former senior points at its junior, not at itself. */
    @Test
    void importedReversedSynonymyLeavesNoSelfSynonym() throws Exception {
        int pref = addTaxon("Neogloboquadrina", "dutertrei");
        int junior = addTaxon("Neogloboquadrina", "eggeri");
        synonymise(pref, junior);
        File file = dir.resolve("reversed.sbg").toFile();
        chooseFile = file;
        run(((AbstractButton) field(taxaFrame, "jMenuItemExportTaxa"))::doClick);
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(100);
        }
        run(() -> { });

        // the database holds the reverse: the junior as senior
        update("UPDATE SYNONYMY SET spec_id=?, pref=? WHERE spec_id=?", pref, junior, junior);
        handlers.put("DialogMatchTaxa", w -> {
            click(w, "jButtonMatchAll");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemImportTaxa"))::doClick);
        assertEquals(String.valueOf(pref), queryString("SELECT pref FROM SYNONYMY WHERE sch_id=1 AND spec_id=?", junior));
        // Any row whose spec_id equals its own pref would be counted here.
        assertEquals("0", queryString("SELECT COUNT(*) FROM SYNONYMY WHERE spec_id=pref"));
    }

    /** An author with an apostrophe (d'Orbigny) shows as written in the taxa table's name column. */
    @Test
    void authorWithApostropheShowsInTaxaTable() throws Exception {
        int id = addTaxon("Globigerinella", "siphonifera");
        select(row(id), row(id));
        handlers.put("DialogTaxon", w -> {
            text(w, "jTextFieldAuthor", "d'Orbigny 1839");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonTaxonEdit"))::doClick);
        JTable table = field(frameTaxa, "jTableTaxa");
        // The renderer is prepared through edt, since the table and label are Swing objects.
        String shown = edt(() -> {
            int r = row(id);
            // The model column is converted to its view index because the table's columns can be
            // moved.
            int c = table.convertColumnIndexToView(TaxonTableModel.COL_NAME);
            javax.swing.JLabel label = (javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(r, c), r, c);
            // The cell is rendered as HTML, so the shown text is read from the View document that
            // BasicHTML keeps on the label, not from getText, which would hold the markup.
            javax.swing.text.View view = (javax.swing.text.View) label.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
            return view.getDocument().getText(0, view.getDocument().getLength());
        });
        assertTrue(shown.contains("siphonifera d'Orbigny 1839"), shown);
    }
}
