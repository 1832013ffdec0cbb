/*
 * Writes geological schemes, well interpretations, lines of correlation, composite standards,
 * events and palaeoenvironment intervals through one SBdb connection. It then reads them back
 * through another connection, so every check sees committed rows and not objects cached by the
 * writer. Each test builds its data in a fixed order. The scheme row is stored before its units,
 * the well and its samples before interpretations refer to them, and events before the wells or
 * standards using them. The helpers unit, well and at keep builders, sample depths and sample
 * lookup in one place.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.model3.wellinterp.LOCNode;
import com.stratadata.util.depth.DepthUnits;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import util.InvalidFieldException;

/**
 * Schemes, well interpretations, lines of correlation and composite standards on an H2 database
 * made from schema.sql; what is written is read back through a second connection.
 */
class InterpsModelTest {

    /**
     * Static, so each new test instance gets the next number and a database name of its own.
     */
    private static final AtomicInteger N = new AtomicInteger();
    private final String url = "jdbc:h2:mem:interps" + N.incrementAndGet();
    private Connection holder;

    @BeforeEach
    void createDatabase() throws Exception {
        // Only this first connection carries INIT, so schema.sql runs once when H2 creates the
        // in-memory database; later connections use the plain url.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // SHUTDOWN closes the database for every connection, including the SBdb ones the tests
        // never close, so the in-memory data is dropped at once.
        holder.createStatement().execute("SHUTDOWN");
    }

    private SBdb connect() throws Exception {
        SBdb sbdb = new SBdb();
        sbdb.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        sbdb.login("SYS", "SYSTEM");
        return sbdb;
    }

    /**
     * Only builds a unit; nothing is stored until IGDScheme.addUnit. The two ages go in as upper
     * then lower, and hier is the level that orders units sharing an upper age in the first test.
     */
    private static IGDUnit.Builder unit(SBdb db, String name, int hier, Double upper, Double lower) {
        IGDUnit.Builder b = new IGDUnit.Builder(db);
        b.name(name).hier(hier);
        return b.age(upper, lower);
    }

    /**
     * Each depth becomes one sample whose top and base are both that depth, so at can find it with
     * an exact comparison.
     */
    private static Well well(SBdb db, double... depths) throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName("Well A");
        h.setWellCode("A");
        h.setUnits(DepthUnits.M);
        Well w = db.addWell(h);
        for (double d : depths) {
            // The empty string is the last argument of every sample added here.
            w.addSample(d, d, SampleType.CU, "");
        }
        return w;
    }

    private static Sample at(Well w, double depth) throws Exception {
        for (Sample s : w.getSamples()) {
            // Exact == on doubles holds because the depth read back is the one passed to addSample
            // in well.
            if (s.getDepth() == depth) {
                return s;
            }
        }
        // Throws instead of returning null, so a missing sample fails the test at the lookup.
        throw new AssertionError("no sample at " + depth);
    }

    @Test
    void schemeUnitsComeBackInAgeOrderWithLevelsBeforeTheirSubdivisions() throws Exception {
        SBdb db = connect();
        IGDScheme scheme = new IGDScheme(db, 3, "Timescale", "", null, null, 0);
        // The scheme row must exist before any unit is added to it.
        scheme.storeDetails();
        scheme.addUnit(unit(db, "Late", 4, 5.0, 10.0));
        scheme.addUnit(unit(db, "Early", 4, 10.0, 20.0));
        // Added after the units below it, so the expected order cannot come from insertion order.
        scheme.addUnit(unit(db, "Upper System", 2, 0.0, 10.0));
        scheme.addUnit(unit(db, "Top", 4, 0.0, 5.0));
        db.commit();

        List<String> names = new ArrayList<>();
        for (IGDUnitBase u : connect().getIGDScheme(scheme.getID()).getUnitBases()) {
            names.add(u.getName());
        }
        // The units sort by upper age: 0, 0, 5, 10. Of the two starting at 0, Upper System at
        // level 2 comes before Top at level 4.
        assertEquals(List.of("Upper System", "Top", "Late", "Early"), names);
    }

    @Test
    void derivedAgeFollowsItsReferenceUnitAndBadUnitsAreRefused() throws Exception {
        SBdb db = connect();
        IGDScheme scheme = new IGDScheme(db, 3, "Timescale", "", null, null, 0);
        scheme.storeDetails();
        IGDUnitBase ref = scheme.addUnit(unit(db, "Stage", 1, 10.0, 20.0));
        IGDUnit.Builder sub = unit(db, "Substage", 2, null, 20.0);
        // u_age_ref holds the reference unit itself, while ageRef stores its ID for the upper age
        // and ageVal the value 30. The upper age passed to unit is null, so it is left to be
        // derived.
        sub.u_age_ref = ref;
        sub.ageRef(true, ref.getUnitID()).ageVal(true, 30);
        scheme.addUnit(sub);
        db.commit();

        IGDUnit read = connect().getIGDScheme(scheme.getID()).findUnit("Substage");
        // 13.0 is 30 percent of the way from the reference's upper age 10 to its lower age 20: 10
        // + 0.3 × (20 − 10) = 13.
        assertEquals(13.0, read.getUage(), 1e-9);
        assertEquals(ref.getUnitID(), read.getAgeRef(true));

        // "A" and "a" are refused together, so names that differ only in case count as duplicates.
        // A unit with upper age 5 above lower age 2 is refused too. checkSchemeUnits is static and
        // checks builders before anything is stored.
        List<IGDUnitBase.Builder> twice = List.of(unit(db, "A", 1, 1.0, 2.0), unit(db, "a", 1, 2.0, 3.0));
        assertThrows(InvalidFieldException.class, () -> IGDScheme.checkSchemeUnits(twice));
        assertThrows(InvalidFieldException.class, () -> IGDScheme.checkSchemeUnits(List.of(unit(db, "B", 1, 5.0, 2.0))));
    }

    @Test
    void zonesAreWrittenAndReadBackWithTheirDepthsInDepthOrder() throws Exception {
        SBdb db = connect();
        Well w = well(db, 100, 150, 200, 300);
        InterpHdr hdr = db.addInterp("Version 1", null);
        IGDScheme scheme = new IGDScheme(db, 4, "Zones", "", null, null, 0);
        scheme.storeDetails();
        IGDUnitBase z1 = scheme.addUnit(unit(db, "Zone 1", 1, 1.0, 2.0));
        IGDUnitBase z2 = scheme.addUnit(unit(db, "Zone 2", 1, 2.0, 3.0));
        WellInterp interp = w.getAddInterp(hdr);
        // Zone 2 is added before Zone 1, so depth order on reading cannot come from insertion
        // order. baseBnd marks its base with the UNCF boundary, which later shows on the zone and
        // on the sample.
        interp.addZone(new IGDIntervalZone.Builder(db, 4, at(w, 200), at(w, 300), 1, scheme.getID()).zones(z2, null)
                .baseBnd(Boundary.UNCF.getBndInt()), w);
        interp.addZone(new IGDIntervalZone.Builder(db, 4, at(w, 100), at(w, 150), 1, scheme.getID()).zones(z1, null)
                .qUzone(true), w);
        // Top at 300 and base at 200 is refused with InvalidFieldException, so only the two
        // earlier zones exist when the commit runs.
        assertThrows(InvalidFieldException.class, () -> interp.addZone(
                new IGDIntervalZone.Builder(db, 4, at(w, 300), at(w, 200), 1, scheme.getID()).zones(z1, null), w));
        db.commit();

        SBdb other = connect();
        Well read = other.getWell(w.getWellID());
        WellInterp readInterp = read.getAddInterp(other.getInterp(hdr.getInterpID()), true);
        // The list is in depth order: Zone 1 from 100 to 150, then Zone 2 from 200 to 300.
        List<IGDIntervalZone> zones = readInterp.getIGDList(4, scheme.getID());
        assertEquals(2, zones.size());
        assertEquals(100, zones.get(0).getTopSample().getDepth(), 1e-9);
        assertEquals(150, zones.get(0).getBaseSample().getDepth(), 1e-9);
        assertEquals("?Zone 1", zones.get(0).getNameString());
        assertEquals(200, zones.get(1).getTopSample().getDepth(), 1e-9);
        assertEquals(300, zones.get(1).getBaseSample().getDepth(), 1e-9);
        assertEquals(z2.getUnitID(), zones.get(1).getUppZone());
        assertEquals(Boundary.UNCF.getBndInt(), zones.get(1).getBaseBndInt());
        assertEquals(Boundary.UNCF.getBndInt(), readInterp.getBoundaryAtSample(4, zones.get(1).getBaseSample()));
    }

    @Test
    void anEventDepthIsConvertedToAnAgeThroughTheLineOfCorrelation() throws Exception {
        SBdb db = connect();
        Well w = well(db, 100, 200, 250, 400);
        InterpHdr hdr = db.addInterp("Version 1", null);
        WellInterp interp = w.getAddInterp(hdr);
        // Nodes: (100, age 10) and (300, age 20) conformable, then (300, age 25) unconformable,
        // and (400, age 30). The two nodes at depth 300 give a jump in age at one depth.
        interp.addLOCNode(Boundary.CONF.getBndInt(), 100, 10, w.getWellID());
        interp.addLOCNode(Boundary.CONF.getBndInt(), 300, 20, w.getWellID());
        interp.addLOCNode(Boundary.UNCF.getBndInt(), 300, 25, w.getWellID());
        interp.addLOCNode(Boundary.CONF.getBndInt(), 400, 30, w.getWellID());
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("Event X"));
        interp.addEvent(new WellEvent.Builder().event(event).type(EventType.TOP).sample(at(w, 250)), w.getWellID());
        db.commit();

        SBdb other = connect();
        WellInterp read = other.getWell(w.getWellID()).getAddInterp(other.getInterp(hdr.getInterpID()), true);
        WellEvent e = read.getEvents().get(0);
        LOC loc = read.getLOC();
        // Between (100, 10) and (300, 20): 10 + (250 − 100) / (300 − 100) × (20 − 10) = 17.5.
        assertEquals(17.5, loc.getAge(e.getSample().getDepth(), true), 1e-9);
        assertEquals(20, loc.getAge(300, true), 1e-9);
        // With false, getAge at 300 gives the second node's age 25 instead of 20, and the boundary
        // at that depth is the unconformity.
        assertEquals(25, loc.getAge(300, false), 1e-9);
        assertEquals(Boundary.UNCF.getBndInt(), loc.getBoundary(300));
        // getDepth inverts the same segment, taking 17.5 back to 250. Age 40 lies beyond the last
        // node's age 30 and gives −1.
        assertEquals(250, loc.getDepth(17.5, null, null, true), 1e-9);
        assertEquals(-1, loc.getDepth(40, null, null, true), 1e-9);
    }

    @Test
    void movingALineOfCorrelationNodeIsUndoneInTheDatabase() throws Exception {
        SBdb db = connect();
        Well w = well(db, 100, 200);
        InterpHdr hdr = db.addInterp("Version 1", null);
        WellInterp interp = w.getAddInterp(hdr);
        interp.addLOC(w, null, 20, 200, 10, 100);
        // Node 1 is the one at depth 200, age 20, as the checks after undo confirm.
        LOCNode node = interp.getLOC().getNode(1);
        // The returned edit is kept so the same move can be undone below; the move itself is
        // written to the database at once.
        javax.swing.undo.UndoableEdit edit = interp.updateLOCNode(node, 250, 30, Boundary.CONF.getBndInt(), w.getWellID());
        db.commit();
        assertEquals(30, connect().getWell(w.getWellID()).getAddInterp(hdr, true).getLOC().getAge(250, true), 1e-9);

        // undo writes the old depth and age back through db, and needs its own commit before
        // another connection can see them.
        edit.undo();
        db.commit();
        LOC read = connect().getWell(w.getWellID()).getAddInterp(hdr, true).getLOC();
        assertEquals(200, read.getNode(1).getDepth(), 1e-9);
        assertEquals(20, read.getNode(1).getAge(), 1e-9);
    }

    @Test
    void aCompositeStandardIsBuiltFromItsEventsAndInheritsItsParentsOthers() throws Exception {
        SBdb db = connect();
        SBEvent a = db.addSBEvent(new SBEvent.Builder().name("A"));
        SBEvent b = db.addSBEvent(new SBEvent.Builder().name("B"));
        SBEvent c = db.addSBEvent(new SBEvent.Builder().name("C"));
        List<CompositeStandardEvent.Builder> events = new ArrayList<>();
        events.add(new CompositeStandardEvent.Builder().event(b).type(EventType.BASE).csu(80));
        events.add(new CompositeStandardEvent.Builder().event(a).type(EventType.TOP).csu(20));
        // The numbers 10, 20, 0 and 100 set the age span 10–20 against the CSU span 0–100. B is
        // listed before A on purpose, to check the order on reading.
        CompositeStandard parent = db.addCompositeStandard("Parent", 10, 20, 0, 100, false, events, null, 0, null);

        List<CompositeStandardEvent.Builder> own = new ArrayList<>();
        own.add(new CompositeStandardEvent.Builder().event(b).type(EventType.BASE).csu(60));
        own.add(new CompositeStandardEvent.Builder().event(c).type(EventType.SINGLE).csu(90));
        CompositeStandard child = db.addCompositeStandard("Child", 10, 20, 0, 100, false, own, null, 0, parent);
        db.commit();

        SBdb other = connect();
        CompositeStandard readParent = other.getCompositeStandard(parent.getStdID());
        readParent.loadEvents();
        // Read back in CSU order, so A at 20 comes before B at 80.
        List<CompositeStandardEvent> pe = readParent.getEvents(false);
        assertEquals(2, pe.size());
        assertEquals("A", pe.get(0).getEvent().getName());
        // The ages map linearly from CSU: 10 + 20 / 100 × (20 − 10) = 12 for A, and 18 for B at
        // 80.
        assertEquals(12.0, readParent.getAge(pe.get(0).getCSU()), 1e-9);
        assertEquals(18.0, readParent.getAge(pe.get(1).getCSU()), 1e-9);

        CompositeStandard readChild = other.getCompositeStandard(child.getStdID());
        readChild.loadEvents();
        // With true, the list merges in the parent's events. A is inherited at 20, the child's own
        // B at 60 replaces the parent's B at 80, and C is at 90.
        List<CompositeStandardEvent> ce = readChild.getEvents(true);
        assertEquals(3, ce.size());
        assertEquals("A", ce.get(0).getEvent().getName());
        assertEquals(60, ce.get(1).getCSU(), 1e-9);
        assertEquals("C", ce.get(2).getEvent().getName());
        // A exists in the child only by inheritance, so it is found only when inherited events are
        // included.
        assertNull(readChild.getEvent(a.getEvID(), EventType.TOP, false));
        assertNotNull(readChild.getEvent(a.getEvID(), EventType.TOP, true));
        assertTrue(readChild.hasEvent(c.getEvID()));
    }

    @Test
    void aTaxonHasOneGeneratedEventOnly() throws Exception {
        SBdb db = connect();
        db.getCategoryService().addCategory(new com.stratadata.model3.taxon.Category("FO",
                com.stratadata.model3.Discipline.MICRO, "Foraminifera", java.awt.Color.RED));
        Taxon taxon = db.getTaxonService().addTaxon(com.stratadata.model3.taxon.TaxonFactory.parse("FO Globigerina bulloides"));
        SBEvent top = db.addSBEvent(new SBEvent.Builder().name("G. bulloides").taxon(taxon));
        SBEvent acme = db.addSBEvent(new SBEvent.Builder().name("G. bulloides acme").taxon(taxon));

        // The flag is stored through db, as the read from a new connection shows.
        top.setGenerate(true);
        db.commit();

        // Only one event per taxon may carry the generate flag, so the second attempt throws
        // GenerateUniqueException and leaves acme unflagged.
        assertThrows(SBEvent.GenerateUniqueException.class, () -> acme.setGenerate(true));
        assertTrue(connect().getSBEvent(top.getEvID()).isGenerate());
        assertTrue(!acme.isGenerate());
    }

    @Test
    void aPalaeoenvironmentTopIsNotMovedBelowItsBase() throws Exception {
        SBdb db = connect();
        Well w = well(db, 100, 200, 300);
        InterpHdr hdr = db.addInterp("Version 1", null);
        EnvScheme env = db.addEnvScheme("Bathymetry", List.of("Shelf", "Slope"), List.of(), List.of());
        WellInterp interp = w.getAddInterp(hdr);
        // The interval runs from sample 100 to sample 200 in the Bathymetry scheme.
        interp.addEnvInterval(new IGDIntervalEnv.Builder(db, at(w, 100), at(w, 200), env.getID()).up(1), w.getWellID());
        db.commit();

        // Moving the top to 300 would put it below the base at 200, so the update throws
        // SBException. The commit afterwards and the read through a new connection show that the
        // top stays at 100.
        assertThrows(util.SBException.class, () -> interp.updateEnvBoundary(at(w, 100), at(w, 300), w.getWellID()));
        db.commit();
        IGDIntervalEnv read = connect().getWell(w.getWellID()).getAddInterp(hdr, true).getEnvs().get(0);
        assertEquals(100, read.getTopSample().getDepth(), 1e-9);
    }
}
