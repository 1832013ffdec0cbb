/*
 * Tests the taxa side of SBdb on a fresh in-memory H2 database, logged in as SYS, with the FO
 * category added before each test. It covers name parsing and qualifier rules, synonymy, merging,
 * groups, images, the staged add process, and workspaces. A workspace is an SBdb built on db that
 * holds taxa of its own: read from a text list, matched against the database, or written to XML
 * and read back. The add and occurrence helpers store taxa and occurrences so that later checks
 * compare against what the database holds.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.image.DatabaseImageLoader;
import com.stratadata.model3.image.EditableImageSet;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Qualifier;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.model3.taxon.TaxonQual;
import com.stratadata.model3.taxon.process.SynonymyUpdate;
import com.stratadata.model3.taxon.process.TaxonAdd;
import com.stratadata.util.process.AbstractMultiStageProcess;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeImpl;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import util.SBException;
import util.process.ProcessMessage;

/**
 * The taxa part of the data model on an H2 database made from schema.sql: names, synonymy,
 * merging, groups and images.
 */
class TaxaModelTest {

    private static final AtomicInteger N = new AtomicInteger();
    /**
     * The counter gives each test instance its own database name.
     */
    private final String url = "jdbc:h2:mem:taxa" + N.incrementAndGet();
    private Connection holder;
    private SBdb db;

    @BeforeEach
    void createDatabase() throws Exception {
        // INIT runs schema.sql only when this first connection creates the database; the holder
        // also keeps it open while db is used.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
        db = new SBdb();
        db.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        db.login("SYS", "SYSTEM");
        // The parser reads the category from the first word, so "FO" must be a stored category
        // before any taxon is added.
        db.getCategoryService().addCategory(new Category("FO", Discipline.MICRO, "Foraminifera", Color.RED));
    }

    @AfterEach
    void dropDatabase() throws Exception {
        holder.createStatement().execute("SHUTDOWN");
    }

    /** Stores the taxon written as name and returns it as held by the database. */
    private Taxon add(String name) throws Exception {
        // Reads the taxon back by its new ID, so tests compare and group the database's copy
        // rather than the parsed object.
        return db.getTaxon(db.getTaxonService().addTaxon(TaxonFactory.parse(name)).getSpecID());
    }

    private TaxonOcc occurrence(Taxon taxon, int analyID, int count) throws Exception {
        // The analysis ID is the one argument the tests vary; two occurrences with the same
        // analysis ID put both taxa in one analysis.
        return TaxonOcc.insert(db, 1, 10, analyID, new TaxonOcc.Builder(db, taxon, Situation.INSITU, false, 0).count(count));
    }

    @Test
    void nameIsParsedIntoCategoryGenusSpeciesQualifiersAndAuthor() {
        // The words split into category, genus, subgenus in brackets, a qualifier before the
        // species (slot 4), the species, a qualifier after it (slot 5), and the rest as author.
        Taxon t = TaxonFactory.parse("FO Globigerina (Sub) cf. bulloides ? Smith 1900");

        assertEquals("FO", t.getCatMnem());
        assertEquals("Globigerina", t.getGenusName());
        assertEquals("Sub", t.getSubGenus());
        assertEquals("bulloides", t.getSpecies());
        assertTrue(t.getQualifier(4).hasQual(TaxonQual.CF), "cf. stands before the species");
        assertTrue(t.getQualifier(5).hasQual(TaxonQual.Q), "? stands after the species");
        assertFalse(t.getGenus().getQualifier(0).hasQuals());
        assertEquals("Smith 1900", t.getAuthor());
        // These toString flags leave the author out; the check also keeps the qualifiers in their
        // places.
        assertEquals("FO Globigerina (Sub) cf. bulloides ?", t.toString(false, false, true));
        // A blank name gives null rather than an empty taxon.
        assertNull(TaxonFactory.parse("   "));
    }

    @Test
    void qualifierSlotsRefuseMisplacedOrConflictingWords() {
        // A qualifier for slot 4, the place before the species, already holding cf.
        Qualifier beforeSpecies = new Qualifier(4, TaxonQual.CF);

        assertFalse(beforeSpecies.addQual(TaxonQual.AFF), "cf. and aff. exclude each other");
        assertFalse(beforeSpecies.addQual(TaxonQual.GRP), "gr. stands after a name");
        assertTrue(beforeSpecies.addQual(TaxonQual.Q));
        // When printed, ? comes before cf. even though it was added after it.
        assertEquals("? cf.", beforeSpecies.toString());
    }

    @Test
    void synonymIsResolvedToItsSeniorName() throws Exception {
        Taxon senior = add("FO Globigerina bulloides");
        Taxon junior = add("FO Globigerina apertura");
        Taxon older = add("FO Globigerina falconensis");
        Taxon another = add("FO Globigerina praebulloides");
        int sch = 1;

        // older points at junior, which then becomes a synonym of senior: older moves with it
        db.getSynonymService().addSynonym(sch, older.getSpecID(), junior.getSpecID());
        db.getSynonymService().addSynonym(sch, junior.getSpecID(), senior.getSpecID());
        // The update works on another in scheme 1, and m -> true accepts every message the update
        // raises.
        SynonymyUpdate update = new SynonymyUpdate(db.getSynonymService(), db.getTaxonService(), another, sch, m -> true);
        // Making senior the preferred term and committing joins another to the synonymy, so all
        // three names now resolve to senior.
        update.setPreferredTerm(senior);
        update.commitUpdate();

        for (Taxon t : List.of(junior, older, another)) {
            assertEquals(senior.getSpecID(), t.getPreferred(sch).getSpecID(), t.toString());
        }
        assertEquals(senior, senior.getPreferred(sch), "a senior name is its own preferred name");
        // Scheme 2 holds no synonymy, so no preferred term is found for junior there.
        assertTrue(db.getSynonymService().getPreferredTerm(2, junior.getSpecID(), db.getTaxonService()).isEmpty(),
                "synonymy holds in its own scheme only");

        Taxon other = add("FO Orbulina universa");
        SynonymyUpdate second = new SynonymyUpdate(db.getSynonymService(), db.getTaxonService(), other, sch, m -> true);
        // junior is already in a synonymy of scheme 1, so adding it to the update for other throws
        // SynUpdateException.
        assertThrows(SynonymyUpdate.SynUpdateException.class, () -> second.addSynonym(junior),
                "a taxon already in a synonymy of the scheme is refused");
    }

    @Test
    void mergedTaxonHandsOverItsOccurrencesAndGroupsAndIsDeleted() throws Exception {
        Taxon donor = add("FO Globigerina bulloides");
        Taxon target = add("FO Globigerina bulloidez");
        occurrence(donor, 100, 5);
        occurrence(target, 200, 2);
        TxGroup group = db.addTxGroup("Planktics", List.of(donor), 0, 0, Color.BLUE);

        // After the merge, the target holds both occurrences, the donor holds none and has no row,
        // and the group holds the target in the donor's place.
        db.mergeTaxa(donor, target, -1, 0);

        assertEquals(2, target.checkOcc(false));
        assertEquals(0, donor.checkOcc(false));
        assertTrue(db.getTaxonService().findTaxon(donor.getSpecID()).isEmpty());
        assertEquals(Set.of(target.getSpecID()), db.getTxGroup(group.getID()).getSpecIDs());
    }

    @Test
    void mergeIsRefusedWithTheCoOccurrencesWhenBothTaxaAreInOneAnalysis() throws Exception {
        Taxon donor = add("FO Globigerina bulloides");
        Taxon target = add("FO Globigerina bulloidez");
        TaxonOcc d = occurrence(donor, 100, 5);
        occurrence(target, 100, 2);

        // Both taxa occur in analysis 100, so the merge is refused. The exception carries, through
        // getData, a list of CoOccurrence with one entry per clash, each naming the donor's
        // occurrence.
        SBException ex = assertThrows(SBException.class, () -> db.mergeTaxa(donor, target, -1, 0));

        List<?> coOccs = (List<?>) ex.getData();
        assertEquals(1, coOccs.size());
        assertEquals(d.getOccID(), ((CoOccurrence) coOccs.get(0)).donor.getOccID());
        assertEquals(1, donor.checkOcc(false), "nothing moved");
    }

    @Test
    void groupHoldsItsTaxaAndTheTaxaOfItsGenera() throws Exception {
        Taxon own = add("FO Orbulina universa");
        Taxon inGenus1 = add("FO Globigerina bulloides");
        Taxon inGenus2 = add("FO Globigerina falconensis");
        Taxon junior = add("FO Orbulina suturalis");
        db.getSynonymService().addSynonym(1, junior.getSpecID(), own.getSpecID());
        TxGroup group = db.addTxGroup("Mixed", null, 0, 0, null);
        // The group gets own directly, and the whole genus of inGenus1, which brings in every
        // Globigerina taxon, inGenus2 included.
        group.addTaxa(List.of(own));
        group.addDomainGenera(List.of(inGenus1.getGenus()));

        TxGroup read = db.getTxGroup(group.getID());
        assertEquals(Set.of(own, inGenus1, inGenus2), Set.copyOf(db.getTxGroupTaxa(read)));
        // With false, only taxa added directly are listed, without the genus members.
        assertEquals(List.of(own), new ArrayList<>(db.getTxGroupTaxa(read, false)));
        assertTrue(read.isMember(inGenus2.getSpecID(), 0));
        assertFalse(read.isMember(junior.getSpecID(), 0));
        // junior is a synonym of own only in scheme 1, so it counts as a member in scheme 1 but
        // not in scheme 0.
        assertTrue(read.isMember(junior.getSpecID(), 1), "a junior synonym of a member counts in its scheme");

        List<Object> dropped = new ArrayList<>(List.of(own, junior));
        // removeMembers changes the list it is given; afterwards the list keeps only the taxa that
        // were not in the group.
        read.removeMembers(dropped);
        assertEquals(List.of(junior), dropped, "only the taxa not yet in the group remain");
    }

    @Test
    void imageIsStoredAndLoadedBack() throws Exception {
        Taxon taxon = add("FO Orbulina universa");
        BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // One orange pixel at (2, 1) of a 3 × 2 picture, so the check after loading shows that the
        // pixel data survived storage.
        picture.setRGB(2, 1, Color.ORANGE.getRGB());
        EditableImageSet edit = new EditableImageSet(db.getImageLoader());
        edit.addNewImage(0, picture);
        edit.setCaption(0, "Holotype");

        // 0 where the set ID goes; the call returns the ID of the stored set, which the rest of
        // the test uses.
        int setID = db.getImageRecordService().storeImageSet(0, edit.getImageRecords(), edit);
        // The set is linked to the taxon with true, and getTypeImageSetID later reports this set
        // for the taxon.
        db.getTaxonImageService().addTaxonImageSet(taxon.getSpecID(), new TaxonImageSet(setID, taxon.getSpecID(), true));

        ImageSet stored = new ImageSet(setID);
        ImageRecord record = stored.getImageRecord(0, db.getImageRecordService());
        assertTrue(record.imageID() > 0);
        assertEquals("Holotype", record.caption());
        BufferedImage loaded = (BufferedImage) new DatabaseImageLoader(db).loadImage(record);
        assertNotNull(loaded);
        assertEquals(3, loaded.getWidth());
        assertEquals(Color.ORANGE.getRGB(), loaded.getRGB(2, 1));
        assertEquals(setID, db.getTaxonImageService().getTypeImageSetID(taxon.getSpecID()));

        // Deleting the set's records also clears the taxon's link, so getTypeImageSetID falls back
        // to 0.
        db.getImageRecordService().deleteImageRecords(setID);
        assertEquals(0, db.getTaxonImageService().getTypeImageSetID(taxon.getSpecID()));
        assertEquals(0, db.getImageRecordService().getImageRecords(setID).size());
    }

    @Test
    void addingATaxonRefusesADuplicateAndAsksBeforeAddingASimilarOne() throws Exception {
        add("FO Globigerina bulloides");

        TaxonAdd duplicate = TaxonAdd.attemptAddWithoutConfirmations(db.getTaxonService(), db.getGenusService(),
                TaxonFactory.parse("FO Globigerina bulloides"));
        // An exact duplicate fails without asking, and the taxon count stays at 1.
        assertEquals(AbstractMultiStageProcess.ResultType.FAIL, duplicate.getResult().result());
        assertEquals(1, db.getTaxonService().getTaxonCount());

        TaxonAdd similar = new TaxonAdd(db.getTaxonService(), db.getGenusService(), TaxonFactory.parse("FO Globigerina buloides"));
        // The process runs stage by stage while isReady. It stops at a message that needs an
        // answer, here because the new name is close to bulloides.
        while (similar.isReady()) {
            similar.go();
        }
        assertNotNull(similar.getCurrentMessage(), "a similar-sounding name needs confirmation");
        // Answering YES lets the same loop run on to SUCCESS, and the new taxon keeps the spelling
        // buloides.
        similar.setResponse(ProcessMessage.Response.YES);
        while (similar.isReady()) {
            similar.go();
        }
        assertEquals(AbstractMultiStageProcess.ResultType.SUCCESS, similar.getResult().result());
        assertEquals("buloides", db.getTaxon(similar.getSpecID()).getSpecies());
    }

    @Test
    void taxonListIsReadIntoAWorkspaceAndMatchedToTheDatabase(@TempDir Path dir) throws Exception {
        Taxon stored = add("FO Globigerina bulloides");
        Path file = dir.resolve("taxa.txt");
        Files.writeString(file, "FO Globigerina bulloides\n\nFO Orbulina universa\n");

        SBdb ws = new SBdb(db);
        // The blank line in the file is skipped, so two taxa are read into the workspace.
        ws.parseTaxonList(file.toFile());
        List<Taxon> wsTaxa = new ArrayList<>(ws.getTaxa());
        for (Taxon t : wsTaxa) {
            // Matching sets a link to the database taxon where one exists. The unknown taxon keeps
            // no link, but its donor string still holds the name as read.
            db.matchTaxon(t, false);
        }

        assertEquals(2, wsTaxa.size());
        Taxon known = wsTaxa.stream().filter(t -> t.getSpecies().equals("bulloides")).findFirst().orElseThrow();
        Taxon unknown = wsTaxa.stream().filter(t -> t.getSpecies().equals("universa")).findFirst().orElseThrow();
        assertEquals(stored, known.getLink());
        assertNull(unknown.getLink());
        assertEquals("FO Orbulina universa", unknown.getDonorString());
        // Reading and matching add nothing to the database; only the taxon stored by add is there.
        assertEquals(1, db.getTaxonService().getTaxonCount(), "the workspace keeps its own taxa");
    }

    @Test
    void abundanceClassesGiveCountsAndCountsGiveClasses() throws Exception {
        AbundanceSchemeImpl scheme = new AbundanceSchemeImpl(0);
        scheme.setName("RCA");
        scheme.addEntry(new AbundanceScheme.AbundanceSchemeEntry("Common", "C", 5, 10));
        scheme.addEntry(new AbundanceScheme.AbundanceSchemeEntry("Rare", "R", 1, 2));
        // The entries are added out of order; the results below go by each class's range: Rare
        // 1–2, Common 5–10, Abundant 20–50.
        scheme.addEntry(new AbundanceScheme.AbundanceSchemeEntry("Abundant", "A", 20, 50));
        AbundanceScheme stored = db.getAbundanceSchemeService().findAbundanceScheme(
                db.getAbundanceSchemeService().addAbundanceScheme(scheme).getAbnSchID()).orElseThrow();
        Taxon taxon = add("FO Orbulina universa");

        TaxonOcc semiQuant = TaxonOcc.insert(db, 1, 10, 100,
                new TaxonOcc.Builder(db, taxon, Situation.INSITU, false, 0).subjAbund("c"));
        TaxonOcc counted = occurrence(taxon, 200, 7);

        assertEquals(10, semiQuant.getDerivedCount(stored));
        // A count of 7 lies within 5–10, so it maps to Common.
        assertEquals("C", counted.getSubAbund(stored), "7 falls in the class from 5");
        assertEquals("A", stored.getSubjAbundByCount(20));
        // 20 is the bottom of the Abundant range and maps to A; 0 lies below Rare's 1 and maps to
        // an empty string.
        assertEquals("", stored.getSubjAbundByCount(0));
        // A, the highest class, cannot be raised further; R can.
        assertFalse(stored.canIncrementSubjAbund("A"));
        assertTrue(stored.canIncrementSubjAbund("R"));
    }

    @Test
    void workspaceTaxaAreWrittenToAFileAndReadBackKeepingTheirIDs(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("taxa.txt");
        Files.writeString(file, "FO Globigerina bulloides\nFO Orbulina universa\n");
        SBdb ws = new SBdb(db);
        ws.parseTaxonList(file.toFile());
        java.io.StringWriter out = new java.io.StringWriter();
        // The workspace's taxa are written as XML into a string, so the test needs no second file.
        ws.writeXML(out, Set.of(), db, new ArrayList<>(), true, false);

        SBdb read = new SBdb(db);
        List<SBException> problems = new ArrayList<>();
        // Errors found while reading go into problems instead of being thrown, so the check below
        // shows them all at once.
        read.parseXMLDocument(new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(out.toString())),
                new java.util.HashSet<>(), null, "taxa.sbg", 0, problems);

        assertTrue(problems.isEmpty(), problems.toString());
        for (Taxon t : ws.getTaxa()) {
            // Each taxon is looked up in the new workspace by the ID it had in the first
            // workspace, so the IDs survive the round trip.
            assertEquals(t.toString(), read.getTaxon(t.getSpecID()).toString());
        }
        Taxon added = read.getTaxonService().addTaxon(TaxonFactory.parse("FO Globorotalia menardii"));
        // The taxon added after reading takes a number that does not replace either read taxon, so
        // the workspace holds three.
        assertEquals(3, read.getTaxa().size(), "a taxon added after reading gets a new number: " + added.getSpecID());
    }
}
