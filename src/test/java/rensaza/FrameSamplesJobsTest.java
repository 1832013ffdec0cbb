package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.depth.DepthUnits;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model3.Well;

/**
 * Samples jobs from the program's start: a well opened in Samples (as the Wells window does on
 * double-click), samples added, edited and deleted through the well tab's buttons and DialogSample.
 */
class FrameSamplesJobsTest {

    @TempDir
    Path dir;

    static Well addWell(RunningProgram p, String name) throws Exception {
        WellHeader h = new WellHeader();
        h.setWellName(name);
        h.setWellCode(Well.makeCode(name));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = p.db.addWell(h);
        p.db.commit();
        return well;
    }

    /**
     * Opens the well in Samples as the Wells window does. The well tab's first sub-tab selection
     * re-checks the licence, which the stand-in refuses: the refusal is shown and Samples exits.
     * The well panel built for it is answered, to drive the jobs the check guards.
     */
    static JPanelWell openInSamples(RunningProgram p, Well well) throws Exception {
        RunningProgram.later(() -> {
            p.frame.addSamplesWell(well, true);
            return null;
        });
        assertTrue(RunningProgram.dismissLicenceRefusals(1500) > 0, "licence refusal shown");
        RunningProgram.settle();
        return RunningProgram.edt(p.frame.samplesFrame::getWellPanel);
    }

    private static void fillSampleDialog(String top, String base, String label) throws Exception {
        DialogSample d = RunningProgram.waitFor(DialogSample.class);
        RunningProgram.edt(() -> {
            ((JTextField) RunningProgram.get(d, "jTextFieldTopDepth")).setText(top);
            ((JTextField) RunningProgram.get(d, "jTextFieldBaseDepth")).setText(base);
            ((JTextField) RunningProgram.get(d, "jTextFieldLabel")).setText(label);
            ((JButton) RunningProgram.get(d, "jButtonOK")).doClick();
            return null;
        });
        RunningProgram.settle();
    }

    static int count(RunningProgram p, String sql) throws Exception {
        try (var st = p.db.getDatabase().createStatement(); var rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void sampleIsAddedEditedAndDeletedInTheWellTab() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = addWell(p, "Test A-1");
            JPanelWell panel = openInSamples(p, well);
            JTable table = RunningProgram.get(panel, "jTableSamples");

            RunningProgram.later(() -> RunningProgram.call(panel, "jButtonAddSampleActionPerformed", (Object) null));
            fillSampleDialog("100", "110", "S1");
            assertEquals(1, count(p, "SELECT COUNT(*) FROM SAMPLES WHERE well_id = " + well.getWellID()));
            assertEquals(1, (int) RunningProgram.edt(table::getRowCount));

            RunningProgram.edt(() -> {
                table.setRowSelectionInterval(0, 0);
                return null;
            });
            RunningProgram.later(() -> RunningProgram.call(panel, "jButtonEditSampleActionPerformed", (Object) null));
            fillSampleDialog("100", "120", "S1b");
            assertEquals("S1b", well.getSamples().get(0).getLabel());

            RunningProgram.edt(() -> {
                table.setRowSelectionInterval(0, 0);
                return null;
            });
            RunningProgram.later(() -> RunningProgram.call(panel, "jButtonDeleteSamplesActionPerformed", (Object) null));
            RunningProgram.answer("Yes");
            RunningProgram.settle();
            assertEquals(0, count(p, "SELECT COUNT(*) FROM SAMPLES WHERE well_id = " + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }

    /**
     * An analysis added to the selected sample through the suite and analysis dialogs, then a
     * picklist taxon logged into it (the picklist's add path, as a click on a picklist taxon).
     */
    @Test
    void analysisIsAddedAndAnOccurrenceLoggedIntoIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = addWell(p, "Test B-1");
            well.addSample(new model3.Sample.Builder().topDepth(200.0).baseDepth(210.0)
                    .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
            well.getAnalystHeader("TA", 'M', 1, true);
            try (java.sql.Statement st = p.db.getDatabase().createStatement()) {
                st.executeUpdate("INSERT INTO GENUS (gen_id, genus) VALUES (1, 'Orbulina')");
                st.executeUpdate("INSERT INTO SPECIES (spec_id, gen_id, species) VALUES (1, 1, 'universa')");
            }
            p.db.commit();
            JPanelWell panel = openInSamples(p, well);
            JTable table = RunningProgram.get(panel, "jTableSamples");
            RunningProgram.edt(() -> {
                table.setRowSelectionInterval(0, 0);
                return null;
            });

            RunningProgram.later(() -> RunningProgram.call(panel, "addAnalysis", true));
            DialogAnalystHeaders headers = RunningProgram.waitFor(DialogAnalystHeaders.class);
            RunningProgram.edt(() -> {
                ((JTable) RunningProgram.get(headers, "jTableAnalystHeader")).setRowSelectionInterval(0, 0);
                ((JButton) RunningProgram.get(headers, "jButtonOK")).doClick();
                return null;
            });
            DialogAnalysis analysis = RunningProgram.waitFor(DialogAnalysis.class);
            RunningProgram.edt(() -> {
                ((JTextField) RunningProgram.get(analysis, "jTextFieldLabel")).setText("A1");
                ((JButton) RunningProgram.get(analysis, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, count(p, "SELECT COUNT(*) FROM SMPDTL"));
            assertEquals(1, well.getSamples().get(0).getSmpdtls().size());

            // showing the analysis's occurrences selects the Occurrences sub-tab: licence re-check
            RunningProgram.later(() -> {
                panel.setSmpdtl(well.getSamples().get(0).getSmpdtls().get(0));
                return null;
            });
            RunningProgram.dismissLicenceRefusals(1000);
            RunningProgram.settle();
            RunningProgram.edt(() -> {
                JPanelPicklist.addToSample(p.db.getTaxon(1), 3, "",
                        com.stratadata.model3.well.analysis.Situation.INSITU, false, p.frame.samplesFrame, p.db);
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, count(p, "SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = 1"));
            assertEquals(1, well.getSamples().get(0).getSmpdtls().get(0).getOccurUnsorted().size());
            assertEquals(List.of(), p.errors());
        }
    }
}
