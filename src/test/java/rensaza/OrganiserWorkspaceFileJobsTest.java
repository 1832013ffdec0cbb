package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.model3.well.curve.Curve;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import model3.Biocom;
import model3.CoredInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

/**
 * A workspace file written from a database holding two wells with samples, analyses,
 * occurrences, a version with a zone, a well event and a comment, a core and a log is opened in
 * the Organiser: the version reaches the workspace and shows as a tab, its scheme is added to the
 * database from the scheme match dialog, and the JSON export of a version writes it.
 */
class OrganiserWorkspaceFileJobsTest extends ProgramJobsTestBase {

    @Test
    void openedFileBringsItsVersion() throws Exception {
        int taxon = addTaxon("Orbulina", "universa");
        InterpHdr version = db.addInterp("Version A", null);
        IGDScheme scheme = db.addIGDScheme(3, "Timescale", "");
        IGDUnit.Builder unit = new IGDUnit.Builder(db);
        unit.name("Neogene").hier(2);
        IGDUnitBase neogene = scheme.addUnit(unit.age(2.6, 23.0));
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("LO Orbulina universa"));
        for (String name : List.of("File A-1", "File A-2")) {
            WellHeader h = new WellHeader();
            h.setWellName(name);
            h.setWellCode(Well.makeCode(name));
            h.setSectionType(SectionType.WELL);
            h.setUnits(DepthUnits.M);
            Well well = db.addWell(h);
            Sample top = well.addSample(1000.0, 1010.0, SampleType.CO, "S1");
            Sample base = well.addSample(null, 1200.0, SampleType.CU, "S2");
            Smpdtl analysis = top.addDtl(well.getWellID(), well.getAnalystHeader("TA", 'M', 1, true), Smpdtl.AnalysisType.ANALYSED,
                    "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
            analysis.insertOccurrence(new TaxonOcc.Builder(db, db.getTaxon(taxon), null, false, 0).count(5), well.getWellID());
            WellInterp interp = well.getAddInterp(version);
            interp.addZone(new IGDIntervalZone.Builder(db, 3, top, base, 2, scheme.getID()).zones(neogene, null), well);
            interp.addEvent(new WellEvent.Builder().event(event).type(EventType.TOP).sample(top), well.getWellID());
            interp.addBiocom(new Biocom.Builder(db, com.stratadata.model3.Discipline.getDisc('M'), db.getUserID(), base, "barren"),
                    well.getWellID());
            well.getCores().add(new CoredInterval(1000, 1010, "C1", true, null));
            well.addCurve(new Curve(0, "GR", "GR", "", "", true, List.of(new Curve.CurveValue(1000, 50)), null));
        }
        db.commit();
        File file = dir.resolve("database.sbg").toFile();
        run(() -> {
            try {
                SbugsIO.saveSBGfile(db, null, db, file, main, Set.of(), false);
            } catch (Exception e) {
                errors.add(e.toString());
            }
        });

        FrameOrganiser organiser = openOrganiser();
        chooseFile = file;
        run(((AbstractButton) field(organiser, "jButtonOpen"))::doClick);
        for (int i = 0; i < 100 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        assertTrue(errors.isEmpty(), errors.toString());
        JTabbedPane tabs = (JTabbedPane) field(organiser, "jTabbedPaneWells");
        assertTrue(tabs.indexOfTab("Version A") >= 0, "version tab shown");
        SBdb ws = (SBdb) field(organiser, "ws");
        InterpHdr wsVersion = ws.getInterp("Version A");
        Iterator<Well> wells = ws.getWellIterator();
        for (String name : List.of("File A-1", "File A-2")) {
            Well wsWell = wells.next();
            assertEquals(name, wsWell.getWellName());
            WellInterp interp = wsWell.getAddInterp(wsVersion);
            assertEquals("Neogene", interp.getIGDList(3).get(0).getNameString());
            assertEquals("LO Orbulina universa", interp.getEvents().get(0).getEvent().getName());
            assertEquals("barren", interp.getComments().get(0).getText());
            assertEquals("C1", wsWell.getCores().getList().get(0).getCorenum());
            assertEquals("GR", wsWell.getCurves().getCurves(false).get(0).getAbr());
            assertEquals(1, wsWell.getSamples().get(0).getSmpdtls().get(0).getOccurUnsorted().size());
        }

        // the file's scheme, with its unit, is added to the database as a new scheme
        handlers.put("DialogMatchIGDScheme", w -> {
            try {
                ((javax.swing.JComboBox<?>) field(w, "jComboBoxDb")).setSelectedIndex(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonAddScheme");
            click(w, "jButtonOK");
        });
        handlers.put("DialogIGDScheme", w -> {
            text(w, "jTextFieldName", "Timescale 2");
            click(w, "jButtonOK");
        });
        IGDScheme wsScheme = ws.getIGDScheme("Timescale", 3);
        run(() -> organiser.matchIGDScheme(wsScheme));
        assertEquals("Neogene", queryString("SELECT d.unit_name FROM IGD_DICT d, IGD_SCH s WHERE d.sch_id=s.sch_id AND s.sch_name=?",
                "Timescale 2"));

        File json = dir.resolve("wells.json").toFile();
        chooseFile = json;
        for (Component c : ((JMenu) field(organiser, "jMenuExport")).getMenuComponents()) {
            if (c instanceof JMenuItem item && item.getText().equals("JSON File...")) {
                run(item::doClick);
            }
        }
        assertTrue(errors.isEmpty(), errors.toString());
        String text = Files.readString(json.toPath());
        assertTrue(text.contains("File A-2") && text.contains("Neogene"), text);
    }
}
