/*
 * Runs the well model against a fresh in-memory H2 database for each test. Each test builds wells,
 * samples, cores, lithology, surveys or interpretations through db and commits. It then reads them
 * back and compares values, either through a second logged-in session from connect() or through a
 * workspace rebuilt from written XML. Pick-file readers and the LAS reader run on files written
 * into the JUnit temp folder. The holder connection opened before each test creates the tables and
 * keeps the database alive, and its SHUTDOWN after each test discards it.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Wells, samples, cores and deviation surveys on an H2 database made from schema.sql, and the
 * pick file readers.
 */
class WellsModelTest {

    /**
     * Shared across instances, and each test instance takes the next number, so every test gets a
     * differently named in-memory database and none sees another's rows: the first instance uses
     * wells1, the next wells2, and so on.
     */
    private static final AtomicInteger N = new AtomicInteger();
    private final String url = "jdbc:h2:mem:wells" + N.incrementAndGet();
    /**
     * Opened first and held for the whole test: its INIT clause runs schema.sql, and while it
     * stays open the in-memory database lives on around the SBdb sessions; tests also use it for
     * plain SQL inserts.
     */
    private Connection holder;
    /**
     * The session the tests write through; connect() opens further ones on the same URL for
     * reading back.
     */
    private SBdb db;

    @TempDir
    Path dir;

    @BeforeEach
    void createDatabase() throws Exception {
        // Runs before connect() so the schema is already in place when the SBdb session opens the
        // same database.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
        db = connect();
    }

    /**
     * Opens a new SBdb on the same in-memory URL through H2 connection details and logs in as SYS;
     * tests call it after commit() so reads come from the database through a separate session
     * rather than from objects db already holds.
     */
    private SBdb connect() throws Exception {
        SBdb sbdb = new SBdb();
        sbdb.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        sbdb.login("SYS", "SYSTEM");
        return sbdb;
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // SHUTDOWN closes the in-memory database for all its connections at once, so no rows from
        // one test survive into the next even though the SBdb sessions are left open.
        holder.createStatement().execute("SHUTDOWN");
    }

    /**
     * Builds the minimum header a well is added with; the code comes from Well.makeCode, which the
     * tests show turning "Brent A-1" into "BRENTA1".
     */
    private static WellHeader header(String name, SectionType type, DepthUnits units) {
        WellHeader h = new WellHeader();
        h.setWellName(name);
        h.setWellCode(Well.makeCode(name));
        h.setSectionType(type);
        h.setUnits(units);
        return h;
    }

    /**
     * Starts a sample builder with an empty label, so tests set a label only where they check it;
     * with a null top only the base is set, and getDepth returns that base in the ordering tests.
     */
    private static Sample.Builder sample(Double top, Double base, SampleType type) {
        return new Sample.Builder().topDepth(top).baseDepth(base).type(type).label("");
    }

    /**
     * Stores a header with country, terminal depth and position, two samples, a core and an
     * analyst header, commits, reads everything back in a second session, then deletes the well
     * and checks that a later session no longer finds it.
     */
    @Test
    void wellWithHeaderSamplesAndCoresIsWrittenAndReadBack() throws Exception {
        WellHeader h = header("Brent A-1", SectionType.WELL, DepthUnits.F);
        h.setCountry("NORWAY");
        h.setTerminalDepth(3000.0);
        h.setLat_dec(61.5);
        h.setLong_dec(1.75);
        Well well = db.addWell(h);
        well.addSample(sample(1000.0, 1010.0, SampleType.CU).label("C1"), 0, null);
        // Only a base depth: at 995.5 it lies above the 1000–1010 sample, so it comes back at
        // index 0 and the C1 sample at index 1.
        well.addSample(sample(null, 995.5, SampleType.SC), 0, null);
        well.getCores().add(new CoredInterval(1500, 1518.5, "1", true, null));
        AnalystHeader suite = well.getAnalystHeader("SYS", 'P', 1, true);
        db.commit();

        SBdb other = connect();
        Well back = other.getWell(well.getWellID());
        assertEquals("Brent A-1", back.getWellName());
        assertEquals("BRENTA1", back.getWellCode());
        assertEquals('F', back.getWellUnits());
        assertEquals("NORWAY", back.getHeader().getCountry());
        assertEquals(3000.0, back.getTD(), 1e-9);
        assertEquals(61.5, back.getHeader().getLat_dec(), 1e-9);
        // The list holds just NORWAY because this database was made for this test alone and has a
        // single well.
        assertEquals(List.of("NORWAY"), WellHeader.getCountries(other));
        List<Sample> samples = back.getSamples();
        assertEquals(2, samples.size());
        assertEquals(995.5, samples.get(0).getBaseDepth(), 1e-9);
        assertEquals("C1", samples.get(1).getLabel());
        assertEquals(1, back.getCores().getSize());
        assertEquals("1", back.getCores().getCore(0).getCorenum());
        assertEquals(suite.getAnalyID(), back.getAnalystHeaders().get(0).getAnalyID());
        assertEquals('P', back.getAnalystHeaders().get(0).getDiscID());

        other.deleteWell(back);
        other.commit();
        // connect() runs inside the lambda, so the lookup goes through a session opened after the
        // delete was committed.
        assertThrows(WellHeader.MissingWellException.class, () -> connect().getWell(well.getWellID()));
    }

    /**
     * Depth order is kept whatever the insert order, and a second CU sample at an existing depth
     * is refused; on an outcrop section the order runs by height, highest first.
     */
    @Test
    void samplesAreOrderedByDepthAndDuplicatesRefused() throws Exception {
        Well well = db.addWell(header("W1", SectionType.WELL, DepthUnits.M));
        well.addSample(sample(null, 1200.0, SampleType.CU), 0, null);
        well.addSample(sample(null, 900.0, SampleType.CU), 0, null);
        well.addSample(sample(null, 1050.0, SampleType.SC), 0, null);
        // Inserted as 1200, 900, 1050 and read back as 900, 1050, 1200.
        assertEquals(List.of(900.0, 1050.0, 1200.0), well.getSamples().stream().map(Sample::getDepth).toList());
        assertThrows(SampleInsertException.class, () -> well.addSample(sample(null, 900.0, SampleType.CU), 0, null));
        // A ranged SC sample at 10–20 is refused as well.
        assertThrows(SampleInsertException.class, () -> well.addSample(sample(10.0, 20.0, SampleType.SC), 0, null));

        // outcrops are measured in heights: the highest sample comes first
        Well outcrop = db.addWell(header("Cliff", SectionType.OUTCROP, DepthUnits.M));
        outcrop.addSample(sample(null, 5.0, SampleType.OC), 0, null);
        outcrop.addSample(sample(null, 30.0, SampleType.OC), 0, null);
        // The 5 m sample was added first, yet the 30 m one is at index 0.
        assertEquals(30.0, outcrop.getSamples().get(0).getDepth(), 1e-9);
    }

    /**
     * With no samples both ends of the range are 0.0 rather than null; with a 1000–1010 sample and
     * a base-only 1200 one, the top end is 1000 and the base end 1200.
     */
    @Test
    void sampleRangeSpansTheTopDepthsAndIsZeroWithoutSamples() throws Exception {
        Well well = db.addWell(header("Range-1", SectionType.WELL, DepthUnits.M));
        assertEquals(0.0, well.getTopSampleDepth());
        assertEquals(0.0, well.getBaseSampleDepth());
        well.addSample(sample(1000.0, 1010.0, SampleType.CU), 0, null);
        well.addSample(sample(null, 1200.0, SampleType.SC), 0, null);
        assertEquals(1000.0, well.getTopSampleDepth());
        assertEquals(1200.0, well.getBaseSampleDepth());
    }

    @Test
    void sampleDepthsAreConvertedBetweenMetresAndFeet() throws Exception {
        Well well = db.addWell(header("W2", SectionType.WELL, DepthUnits.F));
        // The builder takes metres, hence Sample.toM: 1000 ft × 0.3048 = 304.8 m and 1030 ft =
        // 313.944 m; the getters that take a unit convert back on request.
        Sample s = well.addSample(sample(Sample.toM(1000.0, 'F'), Sample.toM(1030.0, 'F'), SampleType.CU), 0, null);
        assertEquals(304.8, s.getTopDepth(), 1e-9);
        assertEquals(1000.0, s.getTopDepth('F'), 1e-9);
        assertEquals(1030.0, s.getBaseDepth('F'), 1e-9);
        assertEquals(313.944, s.getBaseDepth('M'), 1e-9);
        assertTrue(well.depthInScope(100.0, 'F', SampleType.CU));

        // feet to metres with "convert": 1000 ft becomes 1000 m
        well.updateDepthUnits();
        db.commit();
        // Read through a new session after commit: the top stored as 304.8 now comes back as 1000,
        // so the conversion rewrote the stored numbers.
        assertEquals(1000.0, connect().getWell(well.getWellID()).getSamples().get(0).getTopDepth(), 1e-6);
    }

    @Test
    void tvdIsInterpolatedBetweenStationsAndStored() throws Exception {
        Well well = db.addWell(header("Deviated", SectionType.WELL, DepthUnits.M));
        TVDList tvd = well.getTVDlist(false);
        tvd.add(new TVDepth(0, 0.0, 0f, 0f, 0.0, 0.0, 0.0));
        tvd.add(new TVDepth(2000, 1800.0, 60f, 90f, 500.0, 0.0, 500.0));
        // Stations need not arrive sorted: the 2000 station is added before the 1000 one, yet
        // back.get(1) is the 1000 station.
        tvd.add(new TVDepth(1000, 1000.0, 0f, 0f, 0.0, 0.0, 0.0));
        // Sets sea level as the datum, which reads back as isIsTVDSS() true.
        tvd.setHeader("survey", com.stratadata.model3.well.WellDatum.SEA_LEVEL.getDbInt());
        // Writes the stations for this well; the commit after it makes them visible to the new
        // session.
        tvd.store(well.getWellID());
        db.commit();

        TVDList back = connect().getWell(well.getWellID()).getTVDlist(false);
        assertEquals(3, back.getSize());
        assertTrue(back.isIsTVDSS());
        assertEquals(1000.0, back.get(1).getDDepth(), 1e-9);
        // Linear interpolation between stations: MD 500 lies halfway from 0 to 1000, giving TVD
        // 500; MD 1500 lies halfway from 1000 (TVD 1000, east 0) to 2000 (TVD 1800, east 500),
        // giving TVD 1400 and east 250.
        assertEquals(500.0, back.getTVD(500).getTVDepth(), 1e-9);
        assertEquals(1400.0, back.getTVD(1500).getTVDepth(), 1e-9);
        assertEquals(250.0, back.getTVD(1500).getEast(), 1e-9);
        // below the last station the hole goes on at its inclination (60 degrees)
        assertEquals(1850.0, back.getTVD(2100).getTVDepth(), 1e-9);
        // The surveyed span ends at the last station, 2000, so 1999 is inside it and 2001 is not.
        assertTrue(back.isDDwithinTVD(1999));
        assertTrue(!back.isDDwithinTVD(2001));
        // With true instead of false, this same well gives back the measured depth as the vertical
        // depth, 700 for 700.
        assertEquals(700.0, well.getTVDlist(true).getTVD(700).getTVDepth(), 1e-9);
    }

    /**
     * Every reader type gets the same CSV of well, surface and measured depth plus an extra
     * column, read in feet with country UK. A one-row spreadsheet is then read in metres, and a
     * file without the expected columns must raise SBException.
     */
    @Test
    void pickFilesOfEachReaderTypeAreReadIntoWellsAndSamples() throws Exception {
        for (ImportFileReaderType type : ImportFileReaderType.values()) {
            File file = dir.resolve(type.name() + ".csv").toFile();
            Files.writeString(file.toPath(), "Well,Surface,MD,Extra\nA-1,Top Chalk,1000,x\nA-1,Base Chalk,1250.5,\nB-2,Top Chalk,3280.84,\n");
            // Each pass reads into its own SBdb made from db.
            SBdb ws = new SBdb(db);
            List<WsWell> wells = type.getReader().read(file, ws, 'F', "UK");
            // Wells come back in file order, one per distinct name, with both A-1 picks gathered
            // under it; the type name labels any failure.
            assertEquals(List.of("A-1", "B-2"), wells.stream().map(Well::getWellName).toList(), type.name());
            assertEquals(2, wells.get(0).getSamples().size());
            Sample first = wells.get(0).getSamples().get(0);
            assertEquals(SampleType.LOG, first.getType());
            assertEquals("Top Chalk", first.getLabel());
            // Depths are read in the 'F' units passed to read and stored in metres: 1000 ft gives
            // 304.8, and 3280.84 ft gives 1000.000032, hence the 1e-3 tolerance on the next line.
            assertEquals(304.8, first.getDepth(), 1e-6);
            assertEquals(1000.0, wells.get(1).getSamples().get(0).getDepth(), 1e-3);
            assertEquals("UK", wells.get(1).getHeader().getCountry());
        }

        File xlsx = dir.resolve("picks.xlsx").toFile();
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sh = wb.createSheet();
            Row r = sh.createRow(0);
            r.createCell(0).setCellValue("Well name");
            r.createCell(1).setCellValue("Horizon");
            r.createCell(2).setCellValue("MD");
            r = sh.createRow(1);
            r.createCell(0).setCellValue("C-3");
            r.createCell(1).setCellValue("Top Brent");
            r.createCell(2).setCellValue(2500);
            wb.write(out);
        }
        // Read in metres, so the 2500 in the MD cell is kept as it is.
        List<WsWell> wells = new WellLstratPickXLS().read(xlsx, new SBdb(db), 'M', "");
        assertEquals(2500.0, wells.get(0).getSamples().get(0).getDepth(), 1e-9);

        File bad = dir.resolve("bad.csv").toFile();
        // Only Name and Depth columns, with no surface column.
        Files.writeString(bad.toPath(), "Name,Depth\nA,1\n");
        assertThrows(util.SBException.class, () -> new WellSQPickPetrelXLS().read(bad, new SBdb(db), 'M', ""));
    }

    /**
     * A core that overlaps an existing one, or whose top is below its base, is refused; cores
     * added to the workspace well reach the stored well only when store is called with the cores
     * data type.
     */
    @Test
    void overlappingCoresAreRefusedAndWorkspaceCoresAreStoredIntoTheLinkedWell() throws Exception {
        Well well = db.addWell(header("Cored", SectionType.WELL, DepthUnits.M));
        well.getCores().add(new CoredInterval(100, 110, "1", true, null));
        assertThrows(util.SBException.class, () -> well.getCores().add(new CoredInterval(105, 120, "2", true, null)));
        // 130 to 120 runs upward, so it fails even though it overlaps nothing.
        assertThrows(util.SBException.class, () -> well.getCores().add(new CoredInterval(130, 120, "3", true, null)));

        SBdb ws = new SBdb(db);
        WsWell wsWell = ws.addWellToWorkspace(well);
        wsWell.getCores().add(new CoredInterval(200, 210.5, "2", false, null));
        wsWell.getCores().add(new CoredInterval(100, 110, "1", true, null));
        wsWell.updateCoreStatus(false);
        // Until store, the linked well still holds only its own 100–110 core.
        assertEquals(1, well.getCores().getSize());
        // The set tells store which data types to write; here it holds only the cores code.
        wsWell.store(new java.util.HashSet<>(List.of(DataType.CORES.getCode())));
        db.commit();
        List<CoredInterval> back = connect().getWell(well.getWellID()).getCores().getList();
        // Read back ordered by depth, core 1 at 100 then core 2 at 200, with no second copy of
        // core 1; core 2 keeps its recovered flag of false.
        assertEquals(List.of("1", "2"), back.stream().map(CoredInterval::getCorenum).toList());
        assertEquals(false, back.get(1).getRecovered());
    }

    @Test
    void lithologyIntervalsAreAddedCutBackAndUndone() throws Exception {
        // Dictionary rows go in with plain SQL through holder and are then looked up by a
        // description in another case and by an abbreviation.
        holder.createStatement().execute("INSERT INTO LITHDESC (abr, descr, qual) VALUES ('SST','Sandstone',FALSE),('SH','Shale',FALSE)");
        Lithdesc dict = db.getLithdesc();
        Lithology sand = dict.getLithologyFromDescription("sandstone");
        Lithology shale = dict.getLithologyFromDescription("SH");
        Well well = db.addWell(header("Lith", SectionType.WELL, DepthUnits.M));
        well.addLithInterval(sand, 100, 200);
        // Shale given as 150 then 120 lands at 120–150 inside the 100–200 sand, which is cut into
        // 100–120 and 150–200; the returned edit reverses just this insert.
        javax.swing.undo.UndoableEdit edit = well.addLithInterval(shale, 150, 120);
        db.commit();
        List<LithBase> back = connect().getWell(well.getWellID()).getLithIntervals();
        assertEquals(List.of(100.0, 120.0, 150.0), back.stream().map(LithBase::getTopDepth).toList());
        assertEquals("Shale", back.get(1).getLithology().getDescr());
        assertEquals(200.0, ((LithInterval) back.get(2)).getBaseDepth(), 1e-9);
        // After undo, a new session again finds a single interval.
        edit.undo();
        assertEquals(1, connect().getWell(well.getWellID()).getLithIntervals().size());
    }

    @Test
    void lasFileIsReadIntoACurve() throws Exception {
        // A LAS 2.0 file in feet with a null value of -999.25; the 1000.5 row carries that null,
        // so the curve keeps only the rows at 1000 and 1001.
        File las = dir.resolve("w.las").toFile();
        Files.writeString(las.toPath(), "~Version\nVERS. 2.0 :\n~Well\nSTRT.FT 1000 : start\nNULL. -999.25 : null\n"
                + "~Curve\nDEPT.FT : depth\nGR.GAPI : gamma\n~A\n1000 50\n1000.5 -999.25\n1001 70\n");
        LogFile lf = new LogFile(las);
        assertEquals('F', lf.getDepthUnits());
        // The depth channel is not among the curve headers: the first one is GR.
        assertEquals("GR", lf.getCurveHeaders().next().getMnem());
        var curve = lf.parseCurve('F', new LogDef(db, "GR"), 0, 0.0, 'W', "");
        assertEquals(2, curve.getSize());
        // Curve depths are held in metres: 1000 ft × 0.3048 = 304.8.
        assertEquals(304.8, curve.getTopDepth(), 1e-9);
        // A fresh LogFile with nothing parsed reports no unread columns; the ternary turns the
        // boolean into null so that assertNull can check it.
        assertNull(new LogFile(las).hasUnreadColumns() ? "unread" : null);
    }

    /**
     * Writes the database's wells as XML into a string, parses it back with JDOM and rebuilds a
     * workspace with XmlReader, checking that the well ID, its sample, the analysis detail and the
     * analyst's user all survive the round trip.
     */
    @Test
    void wellsWrittenToAWorkspaceFileAreReadBackIntoAWorkspace() throws Exception {
        Well well = db.addWell(header("Forth 2", SectionType.WELL, DepthUnits.M));
        Sample s = well.addSample(sample(null, 1200.0, SampleType.CU).label("C7"), 0, null);
        AnalystHeader suite = well.getAnalystHeader("SYS", 'P', 1, true);
        // Adds one analysed detail labelled slide 1 under the analyst header; the other arguments
        // stay empty or zero.
        s.addDtl(well.getWellID(), suite, Smpdtl.AnalysisType.ANALYSED, "slide 1", "", "", "", 0f, 0, 0, 0, 0, 0, 0);
        db.commit();

        java.io.StringWriter out = new java.io.StringWriter();
        java.util.Set<Integer> types = new java.util.HashSet<>();
        db.writeXML(out, types, db, new java.util.ArrayList<>(), true, false);
        org.jdom2.Document doc = new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(out.toString()));
        com.stratadata.model3.ws.reader.XmlReader reader = new com.stratadata.model3.ws.reader.XmlReader(doc, null);

        // The message supplier lists the reader's exceptions only when the assertion fails.
        assertTrue(reader.getExceptions().isEmpty(), () -> reader.getExceptions().toString());
        SBdb ws = reader.getWorkspace();
        assertEquals(1, ws.getnLoadedWells());
        Well back = ws.getWellAt(0);
        assertEquals("Forth 2", back.getWellName());
        assertEquals(well.getWellID(), back.getWellID());
        assertEquals(1200.0, back.getSamples().get(0).getBaseDepth(), 1e-9);
        assertEquals("C7", back.getSamples().get(0).getLabel());
        List<Smpdtl> dtls = back.getAnalyses('P', "SYS", 1);
        assertEquals(1, dtls.size());
        assertEquals("slide 1", dtls.get(0).getLabel());
        // The analyst user ID held in the read-back header resolves to the SYS user inside the
        // rebuilt workspace.
        assertEquals("SYS", ws.getUser(dtls.get(0).getHeader().getAnalystUsrid()).getAbr());
    }

    /**
     * Builds one well carrying many interpretation and well parts, writes it as XML and parses it
     * into a new SBdb, checking that each part is rebuilt. The parts are zones in two linked
     * schemes, an environment interval, a comment, a sequence pick, an event, an interval comment,
     * a fault, a line of correlation, cores, casing, a marker, lithology, a curve and a survey
     * station.
     */
    @Test
    void versionsAndWellPartsWrittenToAWorkspaceFileAreReadBackIntoAWorkspace() throws Exception {
        Well well = db.addWell(header("Forth 3", SectionType.WELL, DepthUnits.M));
        Sample top = well.addSample(sample(null, 1000.0, SampleType.CU), 0, null);
        Sample base = well.addSample(sample(null, 1100.0, SampleType.CU), 0, null);
        InterpHdr hdr = db.addInterp("Version A", null);
        IGDScheme chrono = db.addIGDScheme(3, "Timescale", "");
        IGDUnitBase miocene = chrono.addUnit(new IGDUnit.Builder(db).age(5.3, 23.0).name("Miocene"));
        // The second scheme is built by hand with chrono as its parent, then stored and registered
        // with db; the read-back checks that its parent is Timescale.
        IGDScheme zones = new IGDScheme(db, 4, "Zones", "", com.stratadata.model3.Discipline.getDisc('M'), null, chrono.getID());
        zones.storeDetails();
        db.addIGDScheme(zones);
        IGDUnitBase n1 = zones.addUnit(new IGDUnit.Builder(db).age(5.3, 10.0).name("N1"));
        IGDScheme seq = db.addIGDScheme(10, "Sequences", "");
        Surface mfs = seq.addSurface(new Surface.Builder(db).name("MFS 1").age(10.0));
        EnvScheme env = db.addEnvScheme("Bathymetry", List.of("Shelf", "Slope"), List.of(), List.of());
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("LO Event"));
        // All the interpretation parts below hang off this well's entry under Version A.
        WellInterp wi = well.getAddInterp(hdr);
        wi.addZone(new IGDIntervalZone.Builder(db, 3, top, base, 1, chrono.getID()).zones(miocene, null), well);
        wi.addZone(new IGDIntervalZone.Builder(db, 4, top, base, 1, zones.getID()).zones(n1, null), well);
        wi.addIGDHdr(well.getWellID(), chrono.getID(), "picked on logs", "", "");
        wi.addEnvInterval(new IGDIntervalEnv.Builder(db, top, base, env.getID()).up(2), well.getWellID());
        wi.addBiocom(new Biocom.Builder(db, com.stratadata.model3.Discipline.getDisc('M'), db.getUserID(), top, "barren"), well.getWellID());
        wi.addSQPick(well, new SQPick.Builder(db, mfs, base, 1));
        wi.addEvent(new WellEvent.Builder().event(event).type(com.stratadata.model3.event.EventType.TOP).sample(top), well.getWellID());
        wi.copyIntcom(well, new Intcom(db, 3, 1000, 1100, "condensed"), wi, false);
        wi.addFault(well, base, com.stratadata.model3.scheme.Boundary.FAULT, 12, "F1");
        CompositeStandard std = db.addCompositeStandard("Standard", 0, 20, 0, 20, true,
                List.of(new CompositeStandardEvent.Builder().event(event).type(com.stratadata.model3.event.EventType.TOP).csu(7)), null, 0, null);
        // getAge(1050) is later expected to give 7.5, midway between 6 and 9, just as 1050 is
        // midway between 1000 and 1100.
        wi.addLOC(well, std, 9, 1100, 6, 1000);
        well.getCores().add(new CoredInterval(1000, 1010, "C1", true, null));
        well.getCasing().add(new CasingPoint(900, "9 5/8"));
        well.addMarker(950, "Top chalk", java.awt.Color.RED);
        // The dictionary row must exist before getLithologyFromDescription can find it.
        holder.createStatement().execute("INSERT INTO LITHDESC (abr, descr, qual) VALUES ('SST','Sandstone',FALSE)");
        Lithology sand = db.getLithdesc().getLithologyFromDescription("Sandstone");
        well.addLithInterval(sand, 1000, 1050);
        // Also gives the top sample an 80 percent sandstone share, read back through getPercent.
        top.getLithology().addUnit(sand, 80);
        well.addCurve(new com.stratadata.model3.well.curve.Curve(0, "GR", "GR", "w.las", "", true,
                List.of(new com.stratadata.model3.well.curve.Curve.CurveValue(1000, 50), new com.stratadata.model3.well.curve.Curve.CurveValue(1001, 70)), null));
        well.getTVDlist(false).add(new TVDepth(1000, 990.0, 5f, 90f, null, null, null), well.getWellID());
        db.commit();

        java.io.StringWriter out = new java.io.StringWriter();
        db.writeXML(out, new java.util.HashSet<>(), db, new java.util.ArrayList<>(), true, false);
        SBdb ws = new SBdb(db);
        java.util.Set<Integer> types = new java.util.HashSet<>();
        List<util.SBException> problems = new java.util.ArrayList<>();
        // Parses into a new SBdb made from db, with f.sbg as the file name; the data-type codes
        // found go into types and any parsing problems into problems.
        ws.parseXMLDocument(new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(out.toString())), types, null, "f.sbg", 0, problems);

        assertTrue(problems.isEmpty(), problems::toString);
        // Each of these data-type codes must have been seen while parsing; the failure message
        // shows the set that was found.
        assertTrue(types.containsAll(List.of(1, 3, 10, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 27)), types::toString);
        Well back = ws.getWellAt(0);
        // The version is looked up by name in the parsed SBdb, and getAddInterp gives this well's
        // interpretation under it.
        WellInterp read = back.getAddInterp(ws.getInterp("Version A"));
        IGDIntervalZone zone = read.getIGDList(3).get(0);
        assertEquals("Miocene", zone.getNameString());
        assertEquals("Timescale", ws.getIGDScheme(zone.getSchID()).getName());
        assertEquals(1100.0, zone.getBaseSample().getDepth(), 1e-9);
        assertEquals("picked on logs", read.getHeaders(back.getWellID()).get(0).getComments());
        IGDScheme readZones = ws.getIGDScheme(read.getIGDList(4).get(0).getSchID());
        assertEquals("Timescale", ws.getIGDScheme(readZones.getParentSchID()).getName());
        assertEquals("N1", read.getIGDList(4).get(0).getNameString());
        // Compares terms, not indices: the term at the read-back up index must equal term 2 of the
        // original scheme.
        assertEquals(env.getTerm(2), ws.getEnvScheme(env.getID()).getTerm(read.getEnvs().get(0).getUp()));
        assertEquals("barren", read.getComments().get(0).getText());
        assertEquals("MFS 1", read.getSQPicks().get(0).getSurface().getName());
        assertEquals("LO Event", read.getEvents().get(0).getEvent().getName());
        assertEquals("condensed", read.getIntcoms().get(0).getComments());
        assertEquals(12, read.getFaults().get(0).getThrow(), 1e-9);
        assertEquals(7.5, read.getLOC().getAge(1050, true), 1e-9);
        assertEquals(7, ws.getCompositeStandard(read.getLOC().getStdID()).getEvents(false).get(0).getCSU(), 1e-9);
        assertEquals("C1", back.getCores().getList().get(0).getCorenum());
        assertEquals("9 5/8", back.getCasing().getList().get(0).getDiameter());
        assertEquals("Top chalk", back.getMarkers().getList().get(0).getName());
        assertEquals("Sandstone", back.getLithIntervals().get(0).getLithology().getDescr());
        assertEquals(80, back.getSamples().get(0).getLithology().getLithology().get(0).getPercent());
        assertEquals(70, back.getCurves().getCurves(false).get(0).getTrace().get(1).value(), 1e-9);
        assertEquals(990.0, back.getTVDlist(false).getTVD(1000).getTVDepth(), 1e-9);
    }
}
