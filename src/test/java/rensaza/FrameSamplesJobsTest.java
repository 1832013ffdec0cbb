/*
 * Tests of sample jobs in the Samples window, each starting from a new well opened in its well
 * tab. Buttons and private handlers are invoked through reflection from later event-thread tasks,
 * so that this thread can wait for the dialog each one opens. Dialogs are filled through their
 * private fields, and settle lets the event queue finish before the result is checked. Results are
 * checked as row counts in the database and as values in the in-memory Well and the tables.
 * fillSampleDialog is shared by the add and edit steps, and every test ends by requiring an empty
 * errors list.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import model3.Well;

/**
 * Samples jobs from the program's start: a well opened in Samples (as the Wells window does on
 * double-click), samples added, edited and deleted through the well tab's buttons and DialogSample.
 */
class FrameSamplesJobsTest extends ProgramJobsTestBase {

    {
        closeStrayDialogs = false;
    }


    /**
     * Waits for the sample dialog, enters the depths and label as text, presses OK, then settles
     * so the saved sample is visible to the caller.
     */
    private static void fillSampleDialog(String top, String base, String label) throws Exception {
        DialogSample d = waitFor(DialogSample.class);
        edt(() -> {
            ((JTextField) field(d, "jTextFieldTopDepth")).setText(top);
            ((JTextField) field(d, "jTextFieldBaseDepth")).setText(base);
            ((JTextField) field(d, "jTextFieldLabel")).setText(label);
            ((JButton) field(d, "jButtonOK")).doClick();
            return null;
        });
        settle();
    }

    @Test
    void sampleIsAddedEditedAndDeletedInTheWellTab() throws Exception {
        Well well = addWell("Test A-1");
        JPanelWell panel = openInSamples(well);
        JTable table = field(panel, "jTableSamples");

        // The private action handler is called directly with a null event, from a later task,
        // because the dialog it opens is awaited here.
        later(() -> call(panel, "jButtonAddSampleActionPerformed", (Object) null));
        fillSampleDialog("100", "110", "S1");
        assertEquals(1, count("SELECT COUNT(*) FROM SAMPLES WHERE well_id = " + well.getWellID()));
        // The well tab's table must show the new sample as its one row.
        assertEquals(1, (int) edt(table::getRowCount));

        edt(() -> {
            // Edit and Delete act on the selected table row, so row 0 is selected before each.
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        later(() -> call(panel, "jButtonEditSampleActionPerformed", (Object) null));
        fillSampleDialog("100", "120", "S1b");
        // The edit is checked on the in-memory well, whose first sample now has the new label.
        assertEquals("S1b", well.getSamples().get(0).getLabel());

        edt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        later(() -> call(panel, "jButtonDeleteSamplesActionPerformed", (Object) null));
        // Confirms the deletion prompt with Yes.
        answer("Yes");
        settle();
        assertEquals(0, count("SELECT COUNT(*) FROM SAMPLES WHERE well_id = " + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    /** The untemplated chart's properties: feet chosen, OK refused (top below base), then Cancel leaves the chart's units. */
    @Test
    void untemplatedChartPropertiesCancelledAfterARefusedOKChangeNothing() throws Exception {
        Well well = addWell("Test D-1");
        JPanelWell panel = openInSamples(well);
        Object charts = field(panel, "jPanelCharts");
        // stateChanged is called so the well's chart panel builds its chart, whose block is read
        // next.
        run(() -> call(charts, "stateChanged"));
        jsbchart.block.WellBlock block = edt(() -> ((JScrollPaneChart) field(charts, "jScrollPaneAHD")).getChart().getWellBlock());
        // The starting units are remembered so the other units can be chosen and any change
        // detected.
        char units = block.getProp().getUnits();
        later(() -> call(charts, "chartProperties"));
        DialogAHDchart d = waitFor(DialogAHDchart.class);
        edt(() -> {
            // Picks the units the chart does not use: metres when it is in feet ('F'), feet
            // otherwise.
            click(d, units == 'F' ? "jRadioButtonMetres" : "jRadioButtonFeet");
            ((JTextField) field(d, "jTextFieldTopDepth")).setText("500");
            ((JTextField) field(d, "jTextFieldBaseDepth")).setText("100");
            ((JButton) field(d, "jButtonOK")).doClick();
            ((JButton) field(d, "jButtonCancel")).doClick();
            return null;
        });
        settle();
        // Cancel after the refused OK must leave the units as they were.
        assertEquals(units, block.getProp().getUnits(), "the chart's units stay");
        assertEquals(List.of(), errors);
    }

    /**
     * An analysis added to the selected sample through the suite and analysis dialogs, then a
     * picklist taxon logged into it (the picklist's add path, as a click on a picklist taxon).
     */
    @Test
    void analysisIsAddedAndAnOccurrenceLoggedIntoIt() throws Exception {
        Well well = addWell("Test B-1");
        well.addSample(new model3.Sample.Builder().topDepth(200.0).baseDepth(210.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        // Gives the well an analyst header, which the headers dialog lists as its first row.
        well.getAnalystHeader("TA", 'M', 1, true);
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            // Genus 1 and species 1 form the taxon that is logged later, by ID.
            st.executeUpdate("INSERT INTO GENUS (gen_id, genus) VALUES (1, 'Orbulina')");
            st.executeUpdate("INSERT INTO SPECIES (spec_id, gen_id, species) VALUES (1, 1, 'universa')");
        }
        db.commit();
        JPanelWell panel = openInSamples(well);
        JTable table = field(panel, "jTableSamples");
        edt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });

        // Opens the headers dialog and then the analysis dialog for the selected sample.
        later(() -> call(panel, "addAnalysis", true));
        DialogAnalystHeaders headers = waitFor(DialogAnalystHeaders.class);
        edt(() -> {
            ((JTable) field(headers, "jTableAnalystHeader")).setRowSelectionInterval(0, 0);
            ((JButton) field(headers, "jButtonOK")).doClick();
            return null;
        });
        DialogAnalysis analysis = waitFor(DialogAnalysis.class);
        edt(() -> {
            ((JTextField) field(analysis, "jTextFieldLabel")).setText("A1");
            ((JButton) field(analysis, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // One analysis row in the database and one analysis on the in-memory sample.
        assertEquals(1, count("SELECT COUNT(*) FROM SMPDTL"));
        assertEquals(1, well.getSamples().get(0).getSmpdtls().size());

        // showing the analysis's occurrences selects the Occurrences sub-tab: licence re-check
        later(() -> {
            // Selecting the analysis switches sub-tabs, which triggers the licence check awaited
            // next.
            panel.setSmpdtl(well.getSamples().get(0).getSmpdtls().get(0));
            return null;
        });
        licenceRefusalsShown(1000);
        settle();
        edt(() -> {
            // Logs taxon 1 into the analysis through the picklist's static add path, bypassing the
            // picklist's UI.
            JPanelPicklist.addToSample(db.getTaxon(1), 3, "",
                    com.stratadata.model3.well.analysis.Situation.INSITU, false, main.samplesFrame, db);
            return null;
        });
        settle();
        // The new occurrence must be stored with species 1 and appear on the in-memory analysis.
        assertEquals(1, count("SELECT COUNT(*) FROM TAXONOCC WHERE spec_id = 1"));
        assertEquals(1, well.getSamples().get(0).getSmpdtls().get(0).getOccurUnsorted().size());
        assertEquals(List.of(), errors);
    }

    /** Occurrences > Input logging sheet... opened again after Close lists the dictionaries again. */
    @Test
    void loggingSheetReopenedListsItsDictionary() throws Exception {
        // One dictionary exists, so the reopened sheet must list exactly one item.
        db.addSipmDict("Sheet codes");
        db.commit();
        openInSamples(addWell("Test D-1"));
        AbstractButton item = field(main.samplesFrame, "jMenuItemNumericCode");
        edt(() -> {
            // Open, Close and reopen run in one event-thread task, so the second open happens
            // straight after the close.
            item.doClick();
            click(main.samplesFrame.dialogTaxonCodeInput, "jButtonClose");
            item.doClick();
            return null;
        });
        DialogTaxonCodeInput sheet = main.samplesFrame.dialogTaxonCodeInput;
        assertEquals(true, edt(sheet::isVisible), "sheet shown again");
        assertEquals(1, edt(((JComboBox<?>) field(sheet, "jComboBoxDictionary"))::getItemCount), "dictionary listed");
        edt(() -> {
            sheet.dispose();
            return null;
        });
        assertEquals(List.of(), errors);
    }

    /** Enter in the logging sheet's empty code field, in point-count mode, logs nothing and fails nothing. */
    @Test
    void loggingSheetEnterOnAnEmptyCodeInPointCountMode() throws Exception {
        openInSamples(addWell("Test E-1"));
        // The occurrence count before the sheet is used is the baseline that must not change.
        int logged = count("SELECT COUNT(*) FROM TAXONOCC");
        AbstractButton item = field(main.samplesFrame, "jMenuItemNumericCode");
        edt(() -> {
            item.doClick();
            return null;
        });
        DialogTaxonCodeInput sheet = main.samplesFrame.dialogTaxonCodeInput;
        JTextField code = field(sheet, "jTextFieldCode");
        edt(() -> {
            click(sheet, "jRadioButtonPointCount");
            code.setText("");
            // A KEY_TYPED event must carry VK_UNDEFINED as its key code; the '\n' character stands
            // for Enter in the empty code field.
            code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
            click(sheet, "jRadioButtonTotals");
            sheet.dispose();
            return null;
        });
        assertEquals(logged, count("SELECT COUNT(*) FROM TAXONOCC"));
        assertEquals(List.of(), errors);
    }

    /** Enter on a dictionary code in point-count mode, with no analysis selected, asks for one. */
    @Test
    void loggingSheetEnterOnACodeWithoutAnAnalysisAsksForOne() throws Exception {
        // The new dictionary's ID ties code 7 to species 2 in SIPMCODE.
        int dictID = db.addSipmDict("Point codes");
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            st.executeUpdate("INSERT INTO GENUS (gen_id, genus) VALUES (2, 'Globorotalia')");
            st.executeUpdate("INSERT INTO SPECIES (spec_id, gen_id, species) VALUES (2, 2, 'menardii')");
            st.executeUpdate("INSERT INTO SIPMCODE (dict_id, spec_id, code) VALUES (" + dictID + ", 2, 7)");
        }
        db.commit();
        openInSamples(addWell("Test F-1"));
        AbstractButton item = field(main.samplesFrame, "jMenuItemNumericCode");
        edt(() -> {
            item.doClick();
            return null;
        });
        DialogTaxonCodeInput sheet = main.samplesFrame.dialogTaxonCodeInput;
        JComboBox<?> dicts = field(sheet, "jComboBoxDictionary");
        JTextField code = field(sheet, "jTextFieldCode");
        // Cleared, so only the message caused by this Enter is checked.
        messages.clear();
        later(() -> {
            for (int i = 0; i < dicts.getItemCount(); i++) {
                // Items are matched by their string form, and the dictionary named "Point codes"
                // is selected.
                if ("Point codes".equals(String.valueOf(dicts.getItemAt(i)))) {
                    dicts.setSelectedIndex(i);
                }
            }
            click(sheet, "jRadioButtonPointCount");
            code.setText("7");
            code.dispatchEvent(new KeyEvent(code, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
            click(sheet, "jRadioButtonTotals");
            sheet.dispose();
        });
        // The last step disposes the sheet, so once it is hidden the whole task has run.
        until(() -> !sheet.isVisible());
        // The only message must be the request to choose an analysis.
        assertEquals(List.of("Make a selection from list of analyses"), messages);
        assertEquals(List.of(), errors);
    }

    @Test
    void sampleTvdIsShownForASurveyWithoutInclinations() throws Exception {
        Well well = addWell("Test C-1");
        well.addSample(new model3.Sample.Builder().topDepth(500.0).baseDepth(510.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        // Two survey points with no inclination values: measured depth 0 at true vertical depth 0,
        // and measured depth 1000 at 990.
        well.getTVDlist(false).add(new model3.TVDepth(0, 0.0, null, null, null, null, null), well.getWellID());
        well.getTVDlist(false).add(new model3.TVDepth(1000, 990.0, null, null, null, null, null), well.getWellID());
        db.commit();
        JPanelWell panel = openInSamples(well);
        JTable table = field(panel, "jTableSamples");
        // The expected 495 is the straight-line value between the two points for the sample top of
        // 500: 500/1000 × 990.
        assertEquals(495.0, edt(() -> table.getModel().getValueAt(0, TableModelSamples.COLTOPTVD)));
        assertEquals(List.of(), errors);
    }

    /** The scheme chart's Open template... over a charted scheme template puts the new template's block in its place. */
    @Test
    void schemeTemplateChosenOverAChartedOneReplacesItsBlock() throws Exception {
        openInSamples(addWell("Test G-1"));
        FrameSamples frame = main.samplesFrame;
        jsbchart.core.Chart chart = ((ChartJPanel) field(frame, "schemeChartJPanel")).chart;
        // Templates 1 and then 2 are chosen in turn. The second choice is made while the first is
        // already charted.
        for (int id = 1; id <= 2; id++) {
            jsbchart.core.BlockTemplate templ = new jsbchart.core.BlockTemplate(id, "Scheme " + id, null, 0, jsbchart.block.BlockType.SCHEME, null, null);
            handlers.put("DialogChartTemplates", w -> {
                ((DialogChartTemplates) w).selection = List.of(templ);
                w.dispose();
            });
            run(((JButton) field(frame, "jButtonSelectSchemePanel"))::doClick);
        }
        // The chart must still hold one block, and it must be template 2's block.
        assertEquals(1, (int) edt(() -> chart.getBlocks().size()));
        assertEquals(2, (int) edt(() -> chart.getBlocks().get(0).getTemplate().getID()));
        assertEquals(List.of(), errors);
    }
}
