/*
 * Builds a file-based H2 database holding a chart template chain and two wells with one sample
 * each, then closes it. The chain is one chrono-zone panel inside a well block inside a chart
 * named Global chart. ChartGen then runs in a child JVM with key=value arguments, and the test
 * checks that it exits with 0 and leaves ALPHA1.pdf and BETA2.pdf in the output folder.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model3.SBdb;
import model3.Sample;
import model3.Well;

/**
 * The console chart generator run as its own program (it ends with System.exit) on an H2 database
 * holding a global chart template and two wells: one PDF per well is written into the folder.
 */
class ChartGenTest {

    @TempDir
    Path dir;

    @Test
    void globalChartTemplateGivesOnePdfPerWell() throws Exception {
        // A file database rather than an in-memory one, so the child process can open the same
        // data once this process lets go of it.
        String dbPath = dir.resolve("sbugs").toAbsolutePath().toString();
        try (Connection init = DriverManager.getConnection("jdbc:h2:" + dbPath + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'")) {
            SBdb db = new SBdb();
            db.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                    DBDriverType.H2, "localhost", false, dbPath, null, null, null, false)));
            db.login("SYS", "SYSTEM");
            ChartManager cm = new ChartManager(db);
            PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Chrono zones", "", 0, null, null, true);
            // Templates link by ID: the block takes zones.getID() and the chart takes
            // block.getID(), each read after that template has been added.
            BlockTemplate block = new BlockTemplate(0, "Well summary", "", 0, BlockType.WELL, null, List.of(new PanelOcc(zones.getID())));
            cm.addBlockTemplate(block);
            cm.addChartTemplate(new ChartTemplate(cm, 0, "Global chart", "", 0, 0, new ChartProperties().getProperties(), 0, null, null,
                    List.of(new ChartTemplate.BlockOcc(block.getID(), 0, 0, 0, null, null)), 0));
            for (String name : new String[]{"Alpha 1", "Beta 2"}) {
                WellHeader h = new WellHeader();
                h.setWellName(name);
                h.setWellCode(Well.makeCode(name));
                h.setSectionType(SectionType.WELL);
                h.setUnits(DepthUnits.M);
                Well well = db.addWell(h);
                well.addSample(new Sample.Builder().baseDepth(1000.0).type(SampleType.CU).label(""), 0, null);
            }
            // Committed and closed, and init closed by the try block, before the child starts,
            // since embedded H2 lets only one process hold a database file at a time.
            db.commit();
            db.close();
        }
        Path out = Files.createDirectory(dir.resolve("charts"));

        // Uses the same Java installation, runs headless so no display is needed, and passes this
        // run's class path; output and errors go to log.txt, which is shown in any failure
        // message.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", classPath(), ChartGen.class.getName(),
                "driver=h2", "host=localhost", "instance=" + dbPath, "sbugslogin=SYS", "sbugspassword=SYSTEM",
                "template=Global chart", "path=" + out)
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // Fails after 120 seconds instead of hanging if ChartGen never exits.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "ChartGen ends");
        String log = Files.readString(dir.resolve("log.txt"));
        assertEquals(0, p.exitValue(), log);
        for (String code : new String[]{"ALPHA1", "BETA2"}) {
            // File names are the well codes that Well.makeCode gives for Alpha 1 and Beta 2.
            File pdf = out.resolve(code + ".pdf").toFile();
            assertTrue(pdf.isFile(), code + ".pdf missing\n" + log);
            // ISO-8859-1 maps each byte to one char, so any PDF bytes decode and the %PDF header
            // can be checked.
            assertTrue(Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }

    /** The class path of this test run, with that of a launcher's own class loader. */
    private static String classPath() throws Exception {
        // Each URL of a URLClassLoader is turned into a file path and appended; with any other
        // loader, java.class.path is returned alone.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (ChartGenTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                cp.append(File.pathSeparator).append(Path.of(url.toURI()));
            }
        }
        return cp.toString();
    }
}
