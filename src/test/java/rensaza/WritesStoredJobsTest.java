/*
 * Performs stored writes through the program's own dialogs, table models and private methods, then
 * reads them back with queryString and count, so each write is shown to be stored without the test
 * committing it. Dialogs that a job opens are steered by handlers registered beforehand under
 * their names, and answers holds the replies that option panes receive. The Organiser tests build
 * a workspace with new model3.SBdb, tie its objects to stored ones with setLink, and build a match
 * dialog whose save method is then invoked through call. The helpers unchecked, table and
 * matchArrows wrap reflection and checked exceptions so the lambdas stay short.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.TaxonImageSet;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;

import rensaza.abnsch.DialogAbnScheme;

/**
 * Writes whose callers commit nothing are stored by the operation: each job is done through its
 * window and read back through a second connection.
 */
class WritesStoredJobsTest extends ProgramJobsTestBase {

    @Test
    void abundanceSchemeIsAddedAndEdited() throws Exception {
        FrameSamples samples = openFrame("jButtonSamples", FrameSamples.class);
        // One handler serves both openings. A title ending in Add marks the new scheme, which gets
        // two levels; any other title is the edit, which only renames.
        handlers.put("DialogAbnScheme", w -> {
            DialogAbnScheme d = (DialogAbnScheme) w;
            if (d.getTitle().endsWith("Add")) {
                text(w, "jTextFieldName", "Abn test");
                // Each level has four cells, written into columns 0 to 3. Each Add click comes
                // before its row's values, because setValueAt writes at row index row.
                String[][] levels = {{"R", "1", "1", "Rare"}, {"C", "10", "2", "Common"}};
                for (int row = 0; row < levels.length; row++) {
                    click(w, "jButtonAdd");
                    for (int col = 0; col < 4; col++) {
                        table(w, "jTableAbn").getModel().setValueAt(levels[row][col], row, col);
                    }
                }
            } else {
                text(w, "jTextFieldName", "Abn edited");
            }
            click(w, "jButtonOK");
        });
        // The edit goes to list index 0, so the new scheme must be listed first for the rename to
        // reach it.
        handlers.put("DialogAbnSchemes", w -> {
            click(w, "jButtonAdd");
            try {
                ((JList<?>) field(w, "jListSchemes")).setSelectedIndex(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonEdit");
            w.dispose();
        });
        run(((AbstractButton) field(samples, "jMenuItemAbnSchemes"))::doClick);
        // Finding the scheme by its edited name and then its levels by that ID shows that the add
        // and the edit changed the same scheme.
        String id = queryString("SELECT scheme_id FROM ABNSCHME WHERE name=?", "Abn edited");
        assertEquals("C", queryString("SELECT abr FROM ABNSCHMBR WHERE scheme_id=? AND cnt=10", id));
        // Exactly two member rows means the edit kept both levels and added none.
        assertEquals("2", queryString("SELECT COUNT(*) FROM ABNSCHMBR WHERE scheme_id=?", id));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void panelTemplatesAreMerged() throws Exception {
        // a well's chart in Samples listens to the chart engine for deleted templates
        openInSamples(addWell("Merge well"));
        ChartManager cm = main.getChartManager();
        PanelTemplate a = cm.addPanelTemplate(PanelType.CHRONOZONE, "Merge A", "", 0, null, null, true);
        PanelTemplate b = cm.addPanelTemplate(PanelType.CHRONOZONE, "Merge B", "", 0, null, null, true);
        // The block uses template B, so after the merge its member row must point to whichever
        // template was kept.
        cm.addBlockTemplate(new BlockTemplate(0, "Merge block", "", 0, BlockType.WELL, null, List.of(new PanelOcc(b.getID()))));
        db.commit();
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        // Rows are mapped through convertRowIndexToModel because the view's order may differ from
        // the model's list of templates. Rows for A and B are added to the selection before Merge.
        handlers.put("DialogPanelTemplates", w -> {
            click(w, "jButtonSearch");
            JTable t = table(w, "jTablePanels");
            List<?> templates = ((TableModelPanelTemplates) field(w, "model")).getTemplates();
            for (int r = 0; r < t.getRowCount(); r++) {
                int id = ((PanelTemplate) templates.get(t.convertRowIndexToModel(r))).getID();
                if (id == a.getID() || id == b.getID()) {
                    t.addRowSelectionInterval(r, r);
                }
            }
            click(w, "jButtonMerge");
            w.dispose();
        });
        // the input pane's own OK takes the template chosen to keep
        answers.add("OK");
        // Cleared so that the last message read below comes from this merge.
        messages.clear();
        run(((AbstractButton) field(charts, "jButtonPanelTemplates"))::doClick);
        assertEquals("Merge successful.", messages.get(messages.size() - 1));
        // Exactly one of the two templates remains, the block's member points to it, and its ID is
        // one of the two originals.
        String kept = queryString("SELECT panel_id FROM CHTPANL WHERE name IN ('Merge A', 'Merge B')");
        assertEquals("1", queryString("SELECT COUNT(*) FROM CHTPANL WHERE name IN ('Merge A', 'Merge B')"));
        assertEquals(kept, queryString("SELECT m.panel_id FROM CHTBLOCKMBR m JOIN CHTBLOCK k ON m.block_id=k.block_id WHERE k.name='Merge block'"));
        assertTrue(List.of(a.getID(), b.getID()).contains(Integer.parseInt(kept)));
    }

    @Test
    void imageCaptionEditedInTheTaxonImagesIsStored() throws Exception {
        int id = addTaxon("Sphaeroidinella", "dehiscens");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Stores a one-image set; the function supplies the PNG bytes for the record.
        int set = db.getImageRecordService().storeImageSet(0, List.of(new ImageRecord(0, "Old caption", "old.png")), r -> png.toByteArray());
        db.getTaxonImageService().addTaxonImageSet(id, new TaxonImageSet(set, id, false));
        db.commit();
        select(row(id), row(id));
        handlers.put("DialogImageSetOverview", w -> {
            // Column 2 of the set's table holds the caption; writing through the model is the edit
            // under test.
            table(w, "jTableImageSet").getModel().setValueAt("New caption", 0, 2);
            click(w, "jButtonClose");
        });
        // Editing the selected taxon image opens the image-set overview, which the handler above
        // steers and closes.
        handlers.put("DialogTaxonImages", w -> {
            table(w, "jTableTaxonImage").setRowSelectionInterval(0, 0);
            click(w, "jButtonEdit");
            w.dispose();
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemImages"))::doClick);
        assertEquals("New caption", queryString("SELECT i.caption FROM SBIMAGE i JOIN IMAGE_SETMBR m ON i.image_id=m.image_id WHERE m.image_set_id=?", set));
    }

    @Test
    void curveSetInactiveInTheWirelineLogsIsStored() throws Exception {
        // Column 7 of the curves table takes the active flag; H2 returns the stored boolean as the
        // text FALSE.
        int wellID = inWirelineLogs("Curve well", w -> table(w, "jTableCurves").getModel().setValueAt(false, 0, 7));
        assertEquals("FALSE", queryString("SELECT active FROM LOG_CURVE WHERE well_id=?", wellID));
    }

    @Test
    void curveEditedInTheWirelineLogsIsStored() throws Exception {
        // Registered before inWirelineLogs, because the Edit click inside that helper opens this
        // dialog.
        handlers.put("DialogCurve", w -> {
            ((javax.swing.JTextArea) field(w, "jTextAreaComments")).setText("Edited");
            click(w, "jButtonOK");
        });
        int wellID = inWirelineLogs("Edit curve well", w -> {
            table(w, "jTableCurves").setRowSelectionInterval(0, 0);
            click(w, "jButtonEdit");
        });
        assertEquals("Edited", queryString("SELECT comments FROM LOG_CURVE WHERE well_id=?", wellID));
    }

    /** Wells > Wireline logs... for a new well with one curve: the job is done in DialogCurves, which is then closed. */
    private int inWirelineLogs(String wellName, Consumer<Window> job) throws Exception {
        model3.Well well = addWell(wellName);
        // Inserts the curve row through a separate JDBC connection to the database file, giving
        // the well one curve without reading a log.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO LOG_CURVE (well_id, abr) VALUES (?, 'GR')")) {
            ps.setInt(1, well.getWellID());
            ps.executeUpdate();
        }
        // Filled by the handler once the job has run, and polled below as the sign that the dialog
        // was handled.
        List<Boolean> done = new java.util.ArrayList<>();
        handlers.put("DialogCurves", w -> {
            job.accept(w);
            done.add(true);
            w.dispose();
        });
        FrameWells wells = openFrame("jButtonWells", FrameWells.class);
        // edt takes a value-returning lambda, so null is returned for a block that only selects.
        edt(() -> {
            wells.addWellSelection(List.of(well));
            ((JList<?>) field(wells, "jListWells")).setSelectedValue(well, true);
            return null;
        });
        javax.swing.JMenu menu = (javax.swing.JMenu) field(wells, "jMenuWells");
        // getItem returns null for separators, hence the null check; each item with the matching
        // text is clicked.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && "Wireline logs...".equals(menu.getItem(i).getText())) {
                run(menu.getItem(i)::doClick);
            }
        }
        // Returns once the handler has run, or after about ten seconds of 100 ms sleeps.
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(100);
        }
        return well.getWellID();
    }

    @Test
    void overlayDesignedAndOkIsStored() throws Exception {
        int specID = addTaxon("Globigerinoides", "ruber");
        JPanelWell panel = openInSamples(addWell("Overlay design well"));
        handlers.put("DialogOverlay", w -> {
            text(w, "jTextFieldName", "Designed");
            click(w, "jButtonOK");
        });
        // Calls the menu action by reflection with a null event; the DialogOverlay handler names
        // the new overlay and confirms it.
        run(() -> call(panel.parent, "jMenuItemNewOverlayActionPerformed", (Object) null));
        FrameOverlay designer = main.getFrameOverlay();
        // Places the taxon at cell 0,0 of the designer's overlay before OK, so the stored overlay
        // has this taxon as a member.
        designer.getOverlay().setCell(specID, 0, 0);
        run(designer::okButtonClicked);
        assertEquals(String.valueOf(specID), queryString("SELECT m.spec_id FROM OVERLAY_MBR m JOIN OVERLAY o ON m.overlay_id=o.overlay_id WHERE o.name='Designed'"));
    }

    @Test
    void lineOfCorrelationNodeEditedInTheVersionTabIsStored() throws Exception {
        model3.Well well = addWell("LOC well");
        JPanelWellInterp interps = openInSamples(well).jPanelInterpretations;
        edt(() -> {
            interps.loadDefaultVersion();
            interps.getInterp().addLOCNode(3, 100, 5, well.getWellID());
            // Observers are notified after the node is added so the version tab's tables pick it
            // up before locModel is edited.
            interps.getInterp().notifyObservers();
            return null;
        });
        LOCTableModel loc = field(interps, "locModel");
        edt(() -> {
            // Row 0, column 0 is edited as text "150"; the stored depth reads back as 150.0.
            loc.setValueAt("150", 0, 0);
            return null;
        });
        assertEquals("150.0", queryString("SELECT depth FROM LOC WHERE well_id=?", well.getWellID()));
    }

    @Test
    void commentEditedInTheVersionTabIsStored() throws Exception {
        model3.Well well = addWell("Comment well");
        model3.Sample sample = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        db.commit();
        JPanelWellInterp interps = openInSamples(well).jPanelInterpretations;
        edt(() -> {
            interps.loadDefaultVersion();
            interps.getInterp().addBiocom(new model3.Biocom.Builder(db, com.stratadata.model3.Discipline.values()[0],
                    db.getUserID(), sample, "Old comment"), well.getWellID());
            db.commit();
            interps.getInterp().notifyObservers();
            return null;
        });
        handlers.put("DialogBiocom", w -> {
            ((javax.swing.JTextArea) field(w, "jTextAreaComment")).setText("New comment");
            click(w, "jButtonOK");
        });
        // The pair that holds the comments table gives its tab index in pairs, which editRow takes
        // as its argument.
        Object pair = interps.getTablePair((TableModelSB) field(interps, "biocomsModel")).get(0);
        int tab = ((List<?>) field(interps, "pairs")).indexOf(pair);
        run(() -> {
            ((JTable) field(pair, "table")).setRowSelectionInterval(0, 0);
            call(interps, "editRow", tab);
        });
        assertEquals("New comment", queryString("SELECT comments FROM BCMMNTS WHERE well_id=?", well.getWellID()));
    }

    @Test
    void occurrenceImageSetFromSamplesIsStored() throws Exception {
        int specID = addTaxon("Orbulina", "suturalis");
        model3.Well well = addWell("Occurrence image well");
        model3.Sample sample = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        model3.Smpdtl analysis = sample.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true),
                model3.Smpdtl.AnalysisType.ANALYSED, "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        db.commit();
        JPanelWell panel = openInSamples(well);
        run(() -> {
            panel.setSmpdtl(analysis);
            unchecked(() -> {
                // Adds the taxon as an occurrence to the sample's analysis set just above, so
                // jTableOccurrences has a row 0.
                JPanelPicklist.addToSample(db.getTaxon(specID), 3, "", com.stratadata.model3.well.analysis.Situation.INSITU, false, panel.parent, db);
                return null;
            });
        });
        java.io.File png = dir.resolve("occ.png").toFile();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The image file choice opens a plain JDialog. The handler finds its JFileChooser, selects
        // the PNG and approves it.
        handlers.put("JDialog", w -> {
            javax.swing.JFileChooser chooser = find(((JDialog) w).getContentPane(), javax.swing.JFileChooser.class);
            chooser.setSelectedFiles(new java.io.File[]{png});
            chooser.approveSelection();
        });
        // Select image opens the file dialog handled above, and OK then saves the set.
        handlers.put("DialogImageSet", w -> {
            click(w, "jButtonSelectImage");
            click(w, "jButtonOK");
        });
        answers.add(JOptionPane.NO_OPTION); // not made the taxon's type image
        run(() -> {
            ((JTable) field(panel, "jTableOccurrences")).setRowSelectionInterval(0, 0);
            call(panel, "jButtonTaxonImageActionPerformed", (Object) null);
        });
        assertTrue(count("SELECT image_set_id FROM TAXONOCC WHERE spec_id=?", specID) > 0, errors.toString());
    }

    /** The Organiser's matches of cores and casing save the workspace well's into the linked database well. */
    @Test
    void coresAndCasingSavedFromTheOrganiserMatchAreStored() throws Exception {
        model3.Well well = addWell("Organiser cores well");
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.getCores().add(new model3.CoredInterval(1000, 1010, "1", true, null));
        // The dialog is built and its private save is called through reflection, without showing
        // the dialog.
        run(() -> call(unchecked(() -> new DialogMatchCores(main, false, ws, wsWell, 'M')), "save"));
        assertEquals(1, count("SELECT COUNT(*) FROM CORES WHERE well_id=?", well.getWellID()));
        wsWell.getCasing().add(new model3.CasingPoint(500, "9 5/8"));
        // Casing is saved by invoking the Save button's action method with a null event.
        run(() -> call(unchecked(() -> new DialogMatchCasing(main, false, ws, wsWell, 'M')), "jButtonSaveActionPerformed", (Object) null));
        assertEquals(1, count("SELECT COUNT(*) FROM CASING WHERE well_id=?", well.getWellID()));
    }

    /** The Organiser's match of well events: Save stores the accepted event, not the one whose new sample the user did not create. */
    @Test
    void eventSkippedInTheOrganiserMatchIsNotStored() throws Exception {
        model3.Well well = addWell("Organiser events well");
        model3.Sample top = well.addSample(1000.0, 1010.0, com.stratadata.model3.well.sample.SampleType.CO, "S1");
        model3.InterpHdr version = db.addInterp("Events version", null);
        model3.SBEvent event = db.addSBEvent(new model3.SBEvent.Builder().name("LO Skipped event"));
        well.getAddInterp(version);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        model3.Sample wsTop = wsWell.addSample(1000.0, 1010.0, "CO", "S1");
        // S1 is linked to the stored sample, but S2 has no link, so saving its event would need a
        // new sample.
        wsTop.setLink(top);
        model3.Sample wsNew = wsWell.addSample(1100.0, 1110.0, "CO", "S2");
        model3.SBEvent wsEvent = ws.addSBEvent(new model3.SBEvent.Builder().name("LO Skipped event"));
        wsEvent.setLink(event);
        model3.InterpHdr wsVersion = ws.addInterp("Events version", null);
        wsVersion.setLink(version);
        model3.WellInterp interp = wsWell.getAddInterp(wsVersion);
        for (model3.Sample s : List.of(wsTop, wsNew)) {
            interp.addEvent(new model3.WellEvent.Builder().event(wsEvent).type(com.stratadata.model3.event.EventType.TOP).sample(s), wsWell.getWellID());
        }
        // One accepted event is expected, the one on S1; messages are shown when the count
        // differs.
        answers.add(JOptionPane.NO_OPTION); // S2 not created: its event skipped
        run(() -> call(unchecked(() -> new DialogMatchWellEvents(main, false, ws, db, wsWell, 'M', wsVersion)), "jButtonSaveActionPerformed", (Object) null));
        assertEquals(1, count("SELECT COUNT(*) FROM EVENTS WHERE well_id=?", well.getWellID()), messages.toString());
    }

    /** The Organiser's match of a well's header: Replace writes the workspace value into the linked well. */
    @Test
    void headerValueReplacedFromTheOrganiserMatchIsStored() throws Exception {
        model3.Well well = addWell("Organiser header well");
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.getHeader().setOperator("Workspace operator");
        run(() -> {
            JDialog d = unchecked(() -> new DialogMatchWellHeader(main, false, ws, db, wsWell));
            ((JTable) field(d, "jTableMatchWellHeader")).setRowSelectionInterval(5, 5);
            // Replace acts on the selected row and writes the workspace operator into the linked
            // stored well.
            click(d, "jButtonReplace");
            d.dispose();
        });
        assertEquals("Workspace operator", queryString("SELECT operator FROM WELLS WHERE well_id=?", well.getWellID()));
    }

    /** The Organiser's match of a group set: Save adds the workspace set's matched groups to the linked database set. */
    @Test
    void groupsSavedFromTheOrganiserSetMatchAreStored() throws Exception {
        model3.TxGroup group = db.addTxGroup("Saved group", List.of(), 0, 0, java.awt.Color.RED);
        model3.TxGroupSet set = db.addTxGroupSet("Saved set", "", 0, new java.util.LinkedList<>(), false);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.TxGroup wsGroup = ws.addTxGroup("Saved group", List.of(), 0, 0, java.awt.Color.RED);
        wsGroup.setLink(group);
        model3.TxGroupSet wsSet = ws.addTxGroupSet("Saved set", "", 0, new java.util.LinkedList<>(List.of(wsGroup)), false);
        wsSet.setLink(set);
        // saveGroups is private and is invoked by reflection; the linked group must then appear in
        // SETMBR for the set.
        run(() -> call(unchecked(() -> new DialogMatchTxGroupSet(main, false, false, ws, db, wsSet, 0)), "saveGroups"));
        assertEquals(String.valueOf(group.getID()), queryString("SELECT grp_id FROM SETMBR WHERE grpset_id=?", set.getID()));
    }

    /** The Organiser's match of a group set: a workspace group linked to a database group of another name shows its own name. */
    @Test
    void linkedGroupShowsItsWorkspaceNameInTheOrganiserSetMatch() throws Exception {
        model3.TxGroup group = db.addTxGroup("Database named group", List.of(), 0, 0, java.awt.Color.RED);
        model3.TxGroupSet set = db.addTxGroupSet("Named set", "", 0, new java.util.LinkedList<>(List.of(group)), false);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.TxGroup wsGroup = ws.addTxGroup("Workspace named group", List.of(), 0, 0, java.awt.Color.RED);
        wsGroup.setLink(group);
        model3.TxGroupSet wsSet = ws.addTxGroupSet("Named set", "", 0, new java.util.LinkedList<>(List.of(wsGroup)), false);
        wsSet.setLink(set);
        // Built on the event thread; cell 0,0 of the match table gives the donor name shown for
        // the first row.
        assertEquals("Workspace named group", edt(() -> {
            JDialog d = new DialogMatchTxGroupSet(main, false, false, ws, db, wsSet, 0);
            Object donor = table(d, "jTableMatch").getValueAt(0, 0);
            d.dispose();
            return String.valueOf(donor);
        }));
    }

    /** The Organiser's match of a group set: Save adds a new workspace group, whose taxa are matched, to the database and to the linked set. */
    @Test
    void newGroupSavedFromTheOrganiserSetMatchIsStored() throws Exception {
        model3.Taxon taxon = db.getTaxon(addTaxon("Novella", "gruppa"));
        model3.TxGroupSet set = db.addTxGroupSet("New group set", "", 0, new java.util.LinkedList<>(), false);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        // The new group is not linked to a stored group, so saving must create it and then add it
        // to the linked set.
        model3.TxGroup wsGroup = ws.addTxGroup("Brand new group", List.of(ws.fillTaxon(db, taxon)), 0, 0, java.awt.Color.RED);
        model3.TxGroupSet wsSet = ws.addTxGroupSet("New group set", "", 0, new java.util.LinkedList<>(List.of(wsGroup)), false);
        wsSet.setLink(set);
        run(() -> call(unchecked(() -> new DialogMatchTxGroupSet(main, false, false, ws, db, wsSet, 0)), "saveGroups"));
        // Checks both the set membership by group name and the group's membership of the matched
        // taxon.
        assertEquals("Brand new group", queryString("SELECT g.name FROM SETMBR m JOIN TXGROUP g ON g.grp_id=m.grp_id WHERE m.grpset_id=?", set.getID()),
                messages.toString());
        assertEquals(String.valueOf(taxon.getSpecID()), queryString("SELECT m.spec_id FROM GROUPMBR m JOIN TXGROUP g ON g.grp_id=m.grp_id WHERE g.name=?",
                "Brand new group"));
    }

    /**
     * Runs the callable and rethrows any checked exception as IllegalStateException with it as the
     * cause, for lambdas that cannot throw checked exceptions.
     */
    static <T> T unchecked(java.util.concurrent.Callable<T> make) {
        try {
            return make.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the named field as a JTable and wraps any reflection failure in IllegalStateException.
     */
    static JTable table(Window w, String name) {
        try {
            return (JTable) field(w, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Organiser's cores match reads a file whose first row already holds a cored interval: Save stores every row. */
    @Test
    void coresReadFromAFileWithoutTitlesAreAllStored() throws Exception {
        model3.Well well = addWell("Organiser cores file well");
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        java.io.File file = dir.resolve("cores.csv").toFile();
        // Two rows with no title line; the first row is data, so both must be stored.
        java.nio.file.Files.writeString(file.toPath(), "1000,1010,1\n1020,1030,2\n");
        chooseFile = file;
        run(() -> {
            JDialog d = unchecked(() -> new DialogMatchCores(main, false, ws, wsWell, 'M'));
            // readGrid loads the chosen file, then save writes the rows, both through reflection
            // on the same dialog.
            call(d, "readGrid");
            call(d, "save");
            d.dispose();
        });
        assertEquals(2, count("SELECT COUNT(*) FROM CORES WHERE well_id=?", well.getWellID()), errors.toString());
    }

    /** The Organiser's markers match: closing Delete's confirmation instead of answering keeps the database marker. */
    @Test
    void markerKeptWhenTheDeleteConfirmationIsClosed() throws Exception {
        model3.Well well = addWell("Organiser markers well");
        well.addMarker(1100, "M1", java.awt.Color.RED);
        db.commit();
        model3.WsWell wsWell = new model3.SBdb(db).addWellToWorkspace(well);
        // The queued reply is CLOSED_OPTION, as if the confirmation were closed without an answer.
        answers.add(JOptionPane.CLOSED_OPTION);
        run(() -> {
            JDialog d = unchecked(() -> new DialogMatchMarkers(main, false, db, wsWell, 'M'));
            table(d, "jTableMarkers").setRowSelectionInterval(0, 0);
            click(d, "jButtonDelete");
            d.dispose();
        });
        // One marker row still present shows that closing the confirmation did not delete the
        // marker.
        assertEquals(1, count("SELECT COUNT(*) FROM WELLSMARK WHERE well_id=?", well.getWellID()), messages.toString());
    }

    /** The Organiser's interval lithology match: a database interval with no workspace interval beside it shows unlinked. */
    @Test
    void databaseOnlyLithologyIntervalShowsUnlinked() throws Exception {
        model3.Well well = addWell("Organiser lithology well");
        well.addLithInterval(db.getLithdesc().getLithologyFromDescription("Sandstone"), 1000, 1050);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(well);
        assertEquals(Boolean.FALSE, edt(() -> {
            JDialog d = new DialogMatchIntLith(main, false, wsWell, 'M', ws, db);
            // The arrow column reads FALSE for the only row, the stored interval with no workspace
            // interval beside it.
            Object arrow = table(d, "jTableMatchIntLith").getModel().getValueAt(0, TableModelMatchIntLith.COL_ARROW);
            d.dispose();
            return arrow;
        }));
    }

    /** The Organiser's interval lithology match reads an Openworks fixed file whose LITH line ends with its description. */
    @Test
    void openworksFixedLithologyLineEndingWithItsDescriptionIsRead() throws Exception {
        model3.SBdb ws = new model3.SBdb(db);
        model3.WsWell wsWell = ws.addWellToWorkspace(addWell("Organiser Openworks lithology well"));
        java.io.File file = dir.resolve("lith.lst").toFile();
        // One fixed-width line: LITH padded to 12 columns, top and base to 13 each, then the
        // description up to the line end.
        java.nio.file.Files.writeString(file.toPath(), String.format("%-12s%-13s%-13s%s%n", "LITH", "1000", "1010", "Sandstone"));
        chooseFile = file;
        handlers.put("DialogFilePreviewSelect", w -> {
            ((javax.swing.JComboBox<?>) field(w, "jComboBoxType")).setSelectedIndex(3);
            click(w, "jButtonOK");
        });
        handlers.put("DialogMatchLithology", w -> click(w, "jButtonOK"));
        List<Integer> rows = new java.util.ArrayList<>();
        run(() -> {
            JDialog d = unchecked(() -> new DialogMatchIntLith(main, false, wsWell, 'M', ws, db));
            click(d, "jButtonRead");
            // The row count is collected inside run and handed back through the list for the
            // assertion outside.
            rows.add(table(d, "jTableMatchIntLith").getRowCount());
            d.dispose();
        });
        assertEquals(List.of(1), rows, errors.toString());
    }

    /** The Organiser's match of a group: of two workspace taxa linked to one database taxon, Save's auto-exclude keeps one. */
    @Test
    void duplicateTaxaAreExcludedFromTheOrganiserGroupMatch() throws Exception {
        model3.Taxon alpha = db.getTaxon(addTaxon("Duplica", "alpha"));
        model3.TxGroup group = db.addTxGroup("Duplicates group", List.of(), 0, 0, java.awt.Color.RED);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.Taxon second = ws.fillTaxon(db, db.getTaxon(addTaxon("Duplica", "beta")));
        // Linking the second workspace taxon to alpha gives the workspace group two taxa that both
        // stand for one stored taxon.
        second.setLink(alpha);
        model3.TxGroup wsGroup = ws.addTxGroup("Duplicates group", List.of(ws.fillTaxon(db, alpha), second), 0, 0, java.awt.Color.RED);
        wsGroup.setLink(group);
        run(() -> call(unchecked(() -> new DialogMatchTxGroup(main, false, wsGroup, db, 0, false)), "saveTaxa"));
        // After saveTaxa, one workspace taxon is left in the group, and the stored group holds
        // alpha.
        assertEquals(1, ws.getTxGroupTaxa(wsGroup, false).size());
        assertEquals(String.valueOf(alpha.getSpecID()), queryString("SELECT spec_id FROM GROUPMBR WHERE grp_id=?", group.getID()));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** The Organiser's match of a group: workspace taxa stored in another order than the database's show matched. */
    @Test
    void workspaceGroupTaxaInAnotherOrderShowMatchedInTheOrganiserGroupMatch() throws Exception {
        model3.Taxon first = db.getTaxon(addTaxon("Ordinata", "alpha"));
        model3.Taxon second = db.getTaxon(addTaxon("Ordinata", "beta"));
        model3.TxGroup group = db.addTxGroup("Order group", List.of(first, second), 0, 0, java.awt.Color.RED);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        model3.Taxon wsSecond = ws.fillTaxon(db, second);
        // The workspace group lists the taxa in reverse of the stored group's order, second then
        // first.
        model3.TxGroup wsGroup = ws.addTxGroup("Order group", List.of(wsSecond, ws.fillTaxon(db, first)), 0, 0, java.awt.Color.RED);
        wsGroup.setLink(group);
        assertEquals(List.of(true, true), edt(() -> {
            JDialog d = new DialogMatchTxGroup(main, false, wsGroup, db, 0, false);
            List<Object> arrows = matchArrows(d);
            d.dispose();
            return arrows;
        }));
    }

    /** The Organiser's match of a group: database members kept on Save, not deleted, show matched to their workspace copies. */
    @Test
    void databaseMembersKeptOnSaveShowMatchedInTheOrganiserGroupMatch() throws Exception {
        model3.Taxon kept = db.getTaxon(addTaxon("Retenta", "alpha"));
        model3.Taxon both = db.getTaxon(addTaxon("Retenta", "beta"));
        model3.TxGroup group = db.addTxGroup("Kept group", List.of(kept, both), 0, 0, java.awt.Color.RED);
        db.commit();
        model3.SBdb ws = new model3.SBdb(db);
        // The workspace group holds only one of the two stored members; the NO reply queued below
        // keeps the other.
        model3.TxGroup wsGroup = ws.addTxGroup("Kept group", List.of(ws.fillTaxon(db, both)), 0, 0, java.awt.Color.RED);
        wsGroup.setLink(group);
        answers.add(JOptionPane.NO_OPTION);
        List<Object> arrows = new java.util.ArrayList<>();
        run(() -> {
            JDialog d = unchecked(() -> new DialogMatchTxGroup(main, false, wsGroup, db, 0, false));
            call(d, "saveTaxa");
            arrows.addAll(matchArrows(d));
            d.dispose();
        });
        // Both rows must show matched after the save: the kept member and the shared one.
        assertEquals(List.of(true, true), arrows, errors.toString());
    }

    /** The arrow column of a group match's rows: whether each row is matched. */
    private static List<Object> matchArrows(JDialog d) {
        List<Object> arrows = new java.util.ArrayList<>();
        // The table is looked up again on each pass; column 2 of the model is read for each row
        // the view counts.
        for (int r = 0; r < table(d, "jTableMatch").getRowCount(); r++) {
            arrows.add(table(d, "jTableMatch").getModel().getValueAt(r, 2));
        }
        return arrows;
    }

    /** A caption typed for an occurrence's image stays with it when another image is added from file. */
    @Test
    void captionTypedBeforeAnotherImageIsAddedIsStoredWithItsImage() throws Exception {
        int specID = addTaxon("Orbulina", "bilobata");
        model3.Well well = addWell("Caption image well");
        model3.Sample sample = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        model3.Smpdtl analysis = sample.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true),
                model3.Smpdtl.AnalysisType.ANALYSED, "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
        db.commit();
        JPanelWell panel = openInSamples(well);
        run(() -> {
            panel.setSmpdtl(analysis);
            unchecked(() -> {
                JPanelPicklist.addToSample(db.getTaxon(specID), 3, "", com.stratadata.model3.well.analysis.Situation.INSITU, false, panel.parent, db);
                return null;
            });
        });
        java.util.List<java.io.File> files = new java.util.ArrayList<>();
        // Writes two 4x4 PNG files and keeps them in order in files.
        for (String name : new String[]{"first.png", "second.png"}) {
            files.add(dir.resolve(name).toFile());
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", files.get(files.size() - 1));
        }
        String first = files.get(0).getPath();
        // Each file dialog takes and removes the head of files, so the first opening gets
        // first.png and the second gets second.png.
        handlers.put("JDialog", w -> {
            javax.swing.JFileChooser chooser = find(((JDialog) w).getContentPane(), javax.swing.JFileChooser.class);
            chooser.setSelectedFiles(new java.io.File[]{files.remove(0)});
            chooser.approveSelection();
        });
        // Selects the first image, types its caption, then selects the second image before OK; the
        // caption must stay with the first.
        handlers.put("DialogImageSet", w -> {
            click(w, "jButtonSelectImage");
            ((javax.swing.JTextArea) field(w, "jTextAreaCaption")).setText("First image");
            click(w, "jButtonSelectImage");
            click(w, "jButtonOK");
        });
        answers.add(JOptionPane.NO_OPTION); // not made the taxon's type image
        run(() -> {
            ((JTable) field(panel, "jTableOccurrences")).setRowSelectionInterval(0, 0);
            call(panel, "jButtonTaxonImageActionPerformed", (Object) null);
        });
        // The caption is looked up by the first file's path, so it must not have moved to the
        // second image.
        assertEquals("First image", queryString("SELECT caption FROM SBIMAGE WHERE pic_path=?", first));
    }
}
