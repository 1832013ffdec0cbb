/*
 * Stores chart, block and panel templates through one SBdb connection and reads them back through
 * new ChartManager instances on other connections, each test on its own fresh in-memory H2
 * database. storeTemplates builds a chain in which each link refers to the one before it by ID:
 * panel template, then block template, then chart template. Because of this, each object must be
 * added before the next one is built from its getID(). The tests check the round trip of names,
 * types, captions and properties, then the path from template to live Chart and back through
 * updateChartTemplate. Two further tests cover child block templates and well deletion.
 */
package jsbchart.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.panel.PanelType;
import jsbchart.panel.PanelZones;
import model3.SBdb;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Chart, block and panel templates stored through SBdb on an H2 database made from schema.sql,
 * read back by a new ChartManager, and a chart built from them.
 */
class ChartTemplateStoreTest {

    /**
     * Static so that it keeps counting across the fresh test instance JUnit makes for each test
     * method; every instance therefore builds a different database name in url.
     */
    private static final AtomicInteger N = new AtomicInteger();
    private final String url = "jdbc:h2:mem:charts" + N.incrementAndGet();
    private Connection holder;

    @BeforeEach
    void createDatabase() throws Exception {
        // H2 runs the INIT script only through this URL, when this connection creates the
        // database. The SBdb connections opened later use the plain url and find the schema
        // already there, and an in-memory H2 database lasts only while some connection to it is
        // open.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // Each test has its own database name, so whatever is left after this close cannot mix
        // with another test's data.
        holder.close();
    }

    private SBdb connect() throws Exception {
        SBdb sbdb = new SBdb();
        sbdb.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        // Every helper connection logs in as SYS, so each ChartManager below works under that
        // user.
        sbdb.login("SYS", "SYSTEM");
        return sbdb;
    }

    /** Stores a zones panel template, a well block template holding it and a chart of that block. */
    private ChartTemplate storeTemplates(SBdb db, ChartManager cm) throws Exception {
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Chrono zones", "for wells", 0, null, null, true);
        // Built with 0 where the ID goes; the test reads block.getID() only after
        // addBlockTemplate, and relies on that being the stored ID which the chart occurrence then
        // points to.
        BlockTemplate block = new BlockTemplate(0, "Well summary", "one well", 0, BlockType.WELL, null,
                List.of(new PanelOcc(zones.getID(), null, "Chrono", null, BlockTemplate.CaptionOrientation.VERTICAL, null)));
        cm.addBlockTemplate(block);
        ChartProperties cp = new ChartProperties();
        cp.setMargin(12f);
        cp.setBackground(Color.YELLOW);
        // The properties travel as cp.getProperties() and are turned back by the two-argument
        // ChartProperties constructor in the checks, so margin 12 and a yellow background are what
        // the round trip must keep.
        ChartTemplate chart = new ChartTemplate(cm, 0, "Correlation chart", "two blocks", 0, 0, cp.getProperties(), 0,
                null, null, List.of(new ChartTemplate.BlockOcc(block.getID(), 0, 0, 0, null, null)), 0);
        cm.addChartTemplate(chart);
        // Without this commit the second connections in the tests could not see the rows just
        // written.
        db.commit();
        return chart;
    }

    @Test
    void templatesSavedThroughSBdbAreReadBackByANewManager() throws Exception {
        SBdb db = connect();
        ChartTemplate stored = storeTemplates(db, new ChartManager(db));

        // A separate connection and manager, so everything read comes from the committed rows;
        // assertNotSame shows the template was rebuilt rather than returned from the first
        // manager.
        SBdb db2 = connect();
        ChartManager cm2 = new ChartManager(db2);
        ChartTemplate read = cm2.getChartTemplate(stored.getID());
        assertNotSame(stored, read);
        assertEquals("Correlation chart", read.getName());
        assertEquals(1, read.getBlocks().size());
        // The test follows the references by ID at each level: from the chart's block occurrence
        // to the block template, then from the block's panel occurrence to the panel template.
        BlockTemplate block = cm2.getBlockTemplate(read.getBlocks().get(0).getBlockID());
        assertEquals(BlockType.WELL, block.getType());
        PanelOcc occ = block.getPanels().get(0);
        assertEquals("Chrono", occ.getCaption());
        assertEquals(BlockTemplate.CaptionOrientation.VERTICAL, occ.getCapOrient());
        PanelTemplate panel = cm2.getPanelTemplate(occ.getPanelID());
        assertEquals(PanelType.CHRONOZONE, panel.getType());
        assertEquals(12f, new ChartProperties(read.getProperties(), 0).margin);
    }

    @Test
    void chartBuiltFromTemplateKeepsPanelsAndPropertiesAndStoresChanges() throws Exception {
        SBdb db = connect();
        ChartManager cm = new ChartManager(db);
        ChartTemplate template = storeTemplates(db, cm);

        // The chart is built from the stored template, so its properties, well block and panel
        // type all come from the three templates.
        Chart chart = ChartFactory.createChart(template, db, cm);
        assertEquals(12f, chart.getProperties().margin);
        assertEquals(Color.YELLOW, chart.getProperties().background);
        WellBlock block = chart.getWellBlock();
        assertEquals(template.getBlocks().get(0).getBlockID(), block.getTemplate().getID());
        PanelZones panel = assertInstanceOf(PanelZones.class, block.getPanels().get(0));
        assertEquals("Chrono", panel.getCaption());
        // The width must exceed twice the margin of 12, one margin on each side, so the block adds
        // width of its own.
        assertTrue(chart.getMMwidth() > 2 * 12f);

        // These edits change only the live chart and its single block. They reach the store
        // through updateChartTemplate, which takes the margin and the block scale back from the
        // chart.
        chart.getProperties().setMargin(20f);
        ((ChartBlock) chart.getBlockSingle()).getProp().setScale(500f);
        cm.updateChartTemplate(chart);
        db.commit();
        // Reread through a fresh connection and manager, so the 20 and 500 must come from the
        // database and not from cm's objects.
        ChartTemplate reread = new ChartManager(connect()).getChartTemplate(template.getID());
        assertEquals(20f, new ChartProperties(reread.getProperties(), 0).margin);
        assertEquals(500f, new jsbchart.block.BlockProperties(reread.getBlocks().get(0).getBProp()).getSingleScale());
    }

    @Test
    void aChildBlockTemplateIsNotHandedOutAsAParent() throws Exception {
        SBdb db = connect();
        ChartManager cm = new ChartManager(db);
        BlockTemplate parent = new BlockTemplate(0, "Parent", null, 0, BlockType.WELL, null, null);
        cm.addBlockTemplate(parent);
        // The child is stored with the parent's ID and the value 7. searchBlockTemplateChildren(7)
        // later gives back the parent's ID for that value.
        BlockTemplateChild child = new BlockTemplateChild(0, "Parent", null, 0, BlockType.WELL, null, parent.getID(), 7, null);
        cm.addBlockTemplate(child);
        db.commit();

        ChartManager cm2 = new ChartManager(connect());
        // getBlockTemplate refuses a child's ID with BlockTemplateChildException. Code holding an
        // ID that may be a child's must call getParentBlockTemplate instead.
        assertThrows(BlockTemplateChildException.class, () -> cm2.getBlockTemplate(child.getID()));
        assertEquals(parent.getID(), cm2.getParentBlockTemplate(child.getID()).getID());
        assertEquals(List.of(parent.getID()), cm2.searchBlockTemplateChildren(7));
    }

    @Test
    void deletingAWellRemovesItsBlocksAndChartsLeftEmpty() throws Exception {
        SBdb db = connect();
        ChartManager cm = new ChartManager(db);
        BlockTemplate block = new BlockTemplate(0, "Well", null, 0, BlockType.WELL, null, null);
        cm.addBlockTemplate(block);
        // Wells 5 and 6 are plain IDs in the block occurrences; the test adds no well rows before
        // using them.
        ChartTemplate onlyWell5 = new ChartTemplate(cm, 0, "One well", null, 0, 0, null, 0, null, null,
                List.of(new ChartTemplate.BlockOcc(block.getID(), 5, 0, 0, null, null)), 0);
        ChartTemplate wells5and6 = new ChartTemplate(cm, 0, "Two wells", null, 0, 0, null, 0, null, null,
                List.of(new ChartTemplate.BlockOcc(block.getID(), 5, 0, 0, null, null),
                        new ChartTemplate.BlockOcc(block.getID(), 6, 0, 0, null, null)), 0);
        cm.addChartTemplate(onlyWell5);
        cm.addChartTemplate(wells5and6);
        db.commit();

        assertEquals(List.of(onlyWell5.getID(), wells5and6.getID()), cm.searchChartMember(5, null).stream().sorted().toList());
        // The first element of the returned array is expected to be 2, the two charts that held
        // well 5. After the commit, the chart whose only block was for well 5 is gone, while the
        // other chart keeps its well 6 occurrence.
        assertEquals(2, cm.deleteWell(5, null)[0]);
        db.commit();

        ChartManager cm2 = new ChartManager(connect());
        assertNull(cm2.getChartTemplate(onlyWell5.getID()));
        assertEquals(List.of(6), cm2.getChartTemplate(wells5and6.getID()).getBlocks().stream().map(ChartTemplate.BlockOcc::getWellID).toList());
    }
}
