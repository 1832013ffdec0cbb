/*
 * Drives the interpretation and scheme windows end to end on top of ProgramJobsTestBase. Each test
 * seeds wells, samples, schemes or events in the database and opens a window through its button or
 * menu item. Handlers registered under a dialog's name fill in and close the modal dialogs that
 * the action raises. The test then checks both the stored rows through SQL and what the open Swing
 * table, list or chart shows. The helpers addSample, addScheme and addZone commit after each
 * insert so that windows opened later read the new rows. Every test ends by requiring the shared
 * errors list to be empty, so anything collected there fails the case even when the visible checks
 * pass.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.core.BlockTemplate;

import org.junit.jupiter.api.Test;

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.SBEvent;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

/**
 * Schemes and interpretations from the program's start: an open interpretation's zone tab, the
 * event picker's search, the palaeoenvironment and stratigraphic schemes windows of Int, and the
 * well tab's Interpretations panel in Samples (the licence checks refuse; the tries start just
 * behind them).
 */
class SchemesInterpsJobsTest extends ProgramJobsTestBase {

    @Test
    void zonesAddedAndDeletedShowAtOnceInTheOpenInterpretation() throws Exception {
        // The two samples at 100 and 200 are the top and base given to the zone dialog, and
        // addScheme stores one unit named Unit, which the name typed into the dialog matches.
        Well well = addWell("Zones A-1");
        Sample top = addSample(well, 100);
        Sample base = addSample(well, 200);
        IGDScheme scheme = addScheme("Open Zonation");
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        // behind File > Open project interpretation...: a chronostratigraphy frame of the default version
        InternalFrameIGD frame = edt(() -> {
            // createInternalFrame is reached reflectively through call, with the same arguments
            // the existing comment describes; building the frame and adding the well's pane both
            // happen inside edt, on the event thread.
            InternalFrameIGD f = (InternalFrameIGD) call(ints, "createInternalFrame", 3, 0);
            f.addPane(well);
            return f;
        });
        // This table reference is kept and read after both the add and the delete, so the row
        // counts show that the open component itself changed.
        JTable table = find(frame.getContentPane(), JTable.class);
        // topSample and baseSample are plain fields with no component to type into, so they are
        // set by reflection before the scheme and upper unit name are chosen and OK is pressed.
        handlers.put("DialogInterval", w -> {
            try {
                for (String f : new String[]{"topSample", "baseSample"}) {
                    java.lang.reflect.Field field = DialogInterval.class.getDeclaredField(f);
                    field.setAccessible(true);
                    field.set(w, f.equals("topSample") ? top : base);
                }
                ((JComboBox<?>) field(w, "jComboBoxScheme")).setSelectedItem(scheme);
                ((JTextField) field(w, "jTextFieldUpperUnitName")).setText("Unit");
            } catch (Exception e) {
                // The reflection calls throw checked exceptions, which the handler lambda cannot
                // pass on, so they are wrapped.
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(frame::addInterval);
        // The interp_id 0 filter checks that the zone went into the default version, the one the
        // frame was created for.
        assertEquals("1", queryString("SELECT COUNT(*) FROM IGD WHERE well_id = ? AND interp_id = 0", well.getWellID()));
        assertEquals(1, table.getRowCount(), "added zone listed");
        // Row 0 is selected on the event thread before deleteIntervals runs, so the delete acts on
        // the zone just added.
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        run(frame::deleteIntervals);
        // This count has no interp_id filter, so it also proves that no copy of the zone is left
        // in any other version.
        assertEquals("0", queryString("SELECT COUNT(*) FROM IGD WHERE well_id = ?", well.getWellID()));
        assertEquals(0, table.getRowCount(), "deleted zone gone");
        assertEquals(List.of(), errors);
    }

    @Test
    void eventPickerFindsEventsWithTheWildcard() throws Exception {
        // Only the first name starts with "Orb", so the wildcard search should narrow 2 rows to 1;
        // the 2 assumes these are the only dictionary events.
        db.addSBEvent(new SBEvent.Builder().name("Orbulina universa"));
        db.addSBEvent(new SBEvent.Builder().name("Globigerina bulloides"));
        db.commit();
        // found records, in order, the search field's starting text, the rows found with that
        // text, and the rows found with "Orb%", giving the expected list % , 2, 1.
        List<Object> found = new ArrayList<>();
        handlers.put("DialogSelectEvent", w -> {
            try {
                JTextField search = (JTextField) field(w, "jTextFieldSearch");
                JTable events = (JTable) field(w, "jTableSBEvents");
                found.add(search.getText());
                click(w, "jButtonSearch");
                found.add(events.getRowCount());
                search.setText("Orb%");
                click(w, "jButtonSearch");
                found.add(events.getRowCount());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonCancel");
        });
        // The event dictionary is opened first; its Search button then raises DialogSelectEvent,
        // which the handler above answers.
        run(((AbstractButton) field(taxaFrame, "jMenuItemEventDict"))::doClick);
        run(((AbstractButton) field(field(taxaFrame, "frameEvents"), "jButtonSearch"))::doClick);
        assertEquals(List.of("%", 2, 1), found);
        assertEquals(List.of(), errors);
    }

    @Test
    void newPalaeoenvironmentSchemeIsListedAtOnce() throws Exception {
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        // This is a check-box menu item, so it is clicked only when unselected; a click on a
        // selected item would close the environment schemes window instead of opening it.
        AbstractButton item = (AbstractButton) field(ints, "jCheckBoxMenuItemEnvScheme");
        if (!item.isSelected()) {
            run(item::doClick);
        }
        Object schemes = field(ints, "frameEnvSchemes");
        // The handler names the scheme, adds one class row, and writes Neritic into column 1 of
        // row 0 through the table model before OK.
        handlers.put("DialogEnvScheme", w -> {
            text(w, "jTextFieldName", "Shelf Environments");
            click(w, "jButtonAdd");
            try {
                ((JTable) field(w, "jTable")).getModel().setValueAt("Neritic", 0, 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(schemes, "jButtonAdd"))::doClick);
        assertEquals("1", queryString("SELECT COUNT(*) FROM ENV_SCH WHERE sch_name = ?", "Shelf Environments"));
        // The list's selected value being the new name shows that the list was refreshed and the
        // new scheme selected without reopening the window.
        assertEquals("Shelf Environments", String.valueOf(((JList<?>) field(schemes, "jListSchemes")).getSelectedValue()));
        assertEquals(List.of(), errors);
    }

    @Test
    void schemeChartOpensFromTheSchemesWindow() throws Exception {
        IGDScheme scheme = addScheme("Charted Zonation");
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        Object schemes = openSchemes(ints);
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        // The scheme must be selected before the Chart button is pressed, and the selection is
        // made on the event thread.
        EventQueue.invokeAndWait(() -> list.setSelectedValue(scheme, true));
        // "No global panel template ... create one?" is answered Yes
        run(((AbstractButton) field(schemes, "jButtonChart"))::doClick);
        // frameChart is read after run returns, and it is checked for null first so that a missing
        // chart fails with its own message.
        InternalFrameChart chart = (InternalFrameChart) field(ints, "frameChart");
        assertNotNull(chart, "scheme chart made");
        assertTrue(chart.isVisible() && chart.hasCharts(), "scheme chart shown");
        // A CHTPANL row named after the scheme is the panel template created by answering Yes.
        assertEquals("1", queryString("SELECT COUNT(*) FROM CHTPANL WHERE name = ?", "Charted Zonation"));
        assertEquals(List.of(), errors);
    }

    @Test
    void wellTabShowsTheDefaultVersionAndAVersionAddedThere() throws Exception {
        Well well = addWell("Versions B-1");
        Sample top = addSample(well, 100);
        Sample base = addSample(well, 200);
        IGDScheme scheme = addScheme("Versioned Zonation");
        // One zone in version 0 is stored before the samples tab opens, so it must be listed when
        // the panel first loads.
        addZone(well, 0, scheme, top, base);
        main.addSamplesWell(well, true);
        // settle runs before the panel is read, so the well tab is fully built when its zone table
        // is looked up.
        settle();
        JPanelWellInterp interps = edt(main.samplesFrame::getWellPanel).jPanelInterpretations;
        // the first zone table: chronostratigraphy
        JTable zones = interps.getTablePair((TableModelSB) ((Object[]) field(interps, "zoneModels"))[0]).get(0).table;
        assertEquals(1, zones.getRowCount(), "default version's zone shown at open");

        // Move data... > version "..." > All > Add...
        handlers.put("DialogVersionHeader", w -> {
            text(w, "jTextFieldName", "Second");
            click(w, "jButtonOK");
        });
        handlers.put("DialogSelectVersion", w -> {
            click(w, "jRadioButtonAll");
            click(w, "jButtonAdd");
            click(w, "jButtonCancel");
        });
        handlers.put("DialogMoveInterp", w -> {
            click(w, "jButtonVersionSelect");
            click(w, "jButtonClose");
        });
        run(((AbstractButton) field(interps, "jButtonMove"))::doClick);
        // The new version is looked up by its name, and its interp_id is used below to place the
        // zones.
        InterpHdr second = db.getInterp("Second");
        assertNotNull(queryString("SELECT interp_id FROM INTERP WHERE descrip = ?", "Second"), "version stored");
        JComboBox<?> versions = (JComboBox<?>) field(interps, "jComboBoxVersion");
        // The popup event is fired as a user opening the list would, before the items are read, so
        // the list holds whatever the combo box loads at that moment.
        EventQueue.invokeAndWait(versions::firePopupMenuWillBecomeVisible);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < versions.getItemCount(); i++) {
            offered.add(versions.getItemAt(i));
        }
        assertTrue(offered.contains(second), "added version offered");

        // Each zone spans a single sample, top to top and base to base, so choosing Second should
        // show 2 rows against the default version's 1.
        addZone(well, second.getInterpID(), scheme, top, top);
        addZone(well, second.getInterpID(), scheme, base, base);
        EventQueue.invokeAndWait(() -> versions.setSelectedItem(second));
        settle();
        assertEquals(2, zones.getRowCount(), "chosen version's zones shown");
        assertEquals(List.of(), errors);
    }

    /** Opens Int > Schemes > Stratigraphic Schemes..., reloaded if it was open. */
    private Object openSchemes(FrameInterpretations ints) throws Exception {
        // When the window is already open, the first click closes it, so the following click opens
        // it anew and it reads the schemes stored so far.
        AbstractButton item = (AbstractButton) field(ints, "jCheckBoxMenuScheme");
        if (item.isSelected()) {
            run(item::doClick);
        }
        run(item::doClick);
        return field(ints, "frameSchemes");
    }

    private Sample addSample(Well well, double depth) throws Exception {
        // The sample runs from depth to depth plus 10 with an empty label, so the samples at 100
        // and 200 do not overlap.
        Sample s = well.addSample(new Sample.Builder().topDepth(depth).baseDepth(depth + 10).type(SampleType.CU).label(""), 0, null);
        db.commit();
        return s;
    }

    /** A chronostratigraphic scheme with one unit. */
    private IGDScheme addScheme(String name) throws Exception {
        // The scheme is stored with type 3, the same igd_type that addZone writes, and its only
        // unit is 'Unit' at hier 1, the value addZone stores as upp_inf.
        IGDScheme scheme = db.addIGDScheme(3, name, "");
        try (Statement st = db.getDatabase().createStatement()) {
            // Only numeric IDs from the database are concatenated into this SQL.
            st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, hier) VALUES (" + scheme.getID() + ", 'Unit', 1)");
        }
        db.commit();
        return scheme;
    }

    private void addZone(Well well, int interpID, IGDScheme scheme, Sample top, Sample base) throws Exception {
        try (Statement st = db.getDatabase().createStatement()) {
            // The zone row ties the well, the version, the scheme and the two sample IDs together
            // at hier 1 with upper unit 'Unit', matching the single unit that addScheme stores.
            st.executeUpdate("INSERT INTO IGD (well_id, interp_id, igd_type, sch_id, hier, top_id, base_id, upp_inf) VALUES ("
                    + well.getWellID() + ", " + interpID + ", 3, " + scheme.getID() + ", 1, " + top.getSampID() + ", "
                    + base.getSampID() + ", 'Unit')");
        }
        db.commit();
    }

    @Test
    void schemeChartSavedAsTemplateIsStoredWithItsWell() throws Exception {
        IGDScheme scheme = addScheme("Saved Zonation");
        Well well = addWell("Scheme C-1");
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        Object schemes = openSchemes(ints);
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        EventQueue.invokeAndWait(() -> list.setSelectedValue(scheme, true));
        run(((AbstractButton) field(schemes, "jButtonChart"))::doClick);
        InternalFrameChart chart = (InternalFrameChart) field(ints, "frameChart");
        JTabbedPane tabs = (JTabbedPane) field(chart, "jTabbedPaneChart");
        // the untemplated scheme chart shows a well, and is saved as a global scheme block template
        edt(() -> {
            tabs.setSelectedIndex(0);
            ((ChartBlock) ((JScrollPaneChart) tabs.getSelectedComponent()).getChart().getBlockSingle()).setWell(well);
            return null;
        });
        handlers.put("DialogChartDesc", w -> {
            text(w, "jTextFieldName", "Saved scheme");
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(chart, "jButtonSaveStandardAsTemplate"))::doClick);
        // The join by block name finds the CHTPREF_SCH row that belongs to the template just
        // saved, and its well_id must be the well set above.
        assertEquals(String.valueOf(well.getWellID()), queryString("SELECT p.well_id FROM CHTPREF_SCH p JOIN CHTBLOCK b"
                + " ON b.block_id = p.block_id WHERE b.name = ?", "Saved scheme"), "the tab is stored with its well");
        assertEquals(List.of(), errors);
    }

    @Test
    void deletedSchemeTemplateClosesTheTaxaWindowsSchemeChart() throws Exception {
        // The template is built with ID 0, and the ID read in the final query is whatever it holds
        // after addBlockTemplate and the commit.
        BlockTemplate template = new BlockTemplate(0, "Deleted scheme", "", 0, BlockType.SCHEME, null, List.of());
        main.getChartManager().addBlockTemplate(template);
        db.commit();
        // TaxaDB: open chart template, the scheme block template picked; its tab is the only one
        handlers.put("DialogChartTemplates", w -> {
            text(w, "jTextFieldName", "Deleted scheme");
            click(w, "jButtonSearch");
            ((JTable) field(w, "jTableBlocks")).setRowSelectionInterval(0, 0);
            click(w, "jButtonOpen");
        });
        run(((AbstractButton) field(taxaFrame, "jButtonOpenTemplate"))::doClick);
        InternalFrameChart chart = (InternalFrameChart) field(taxaFrame, "frameChart");
        // hasCharts being true first shows that a tab was open, so the later false result comes
        // from the delete and not from a failed open.
        assertTrue(chart.hasCharts(), "template tab opened");

        // deleteTemplate is called through run so that any dialog it raises is answered; its
        // checked exception is wrapped because the Runnable cannot throw it.
        run(() -> {
            try {
                main.getChartManager().deleteTemplate(template);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertFalse(chart.hasCharts(), "the deleted template's tab closed");
        assertEquals("0", queryString("SELECT COUNT(*) FROM CHTPREF_SCH WHERE block_id = ?", template.getID()));
        assertEquals(List.of(), errors);
    }

    /** A lithostratigraphic scheme's dialog reopens with the block template chosen last, not the one before. */
    @Test
    void lithostratSchemeReopensWithTheTemplateChosenLast() throws Exception {
        // Two scheme block templates are stored, and each pass of the loop below picks one, so the
        // second pick has to replace the first.
        IGDScheme scheme = db.addIGDScheme(2, "Litho Scheme", "");
        List<BlockTemplate> templates = new ArrayList<>();
        for (String name : List.of("Litho first", "Litho second")) {
            BlockTemplate t = new BlockTemplate(0, name, "", 0, BlockType.SCHEME, null, List.of());
            main.getChartManager().addBlockTemplate(t);
            templates.add(t);
        }
        db.commit();
        // the scheme dialogs are driven here
        handlers.put("DialogIGDScheme", w -> { });
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        Object schemes = openSchemes(ints);
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        // The type selection is switched before the list is used, so the list holds this scheme.
        EventQueue.invokeAndWait(() -> ((JComboBox<?>) field(schemes, "jComboBoxType")).setSelectedIndex(1));
        for (BlockTemplate t : templates) {
            EventQueue.invokeAndWait(() -> list.setSelectedValue(scheme, true));
            // clickLater returns without waiting for the modal dialog, which lets this thread wait
            // for the dialog and then drive it on the event thread.
            clickLater(schemes, "jButtonEdit");
            javax.swing.JDialog dialog = waitFor(rensaza.model2.igdscheme.DialogIGDScheme.class);
            // The handler is replaced on each pass, so the template search in this pass uses the
            // name of that pass's template.
            handlers.put("DialogChartTemplates", w -> {
                text(w, "jTextFieldName", t.getName());
                click(w, "jButtonSearch");
                ((JTable) field(w, "jTableBlocks")).setRowSelectionInterval(0, 0);
                click(w, "jButtonOpen");
            });
            edt(() -> {
                click(dialog, "jButtonLstratTemplate");
                click(dialog, "jButtonCancel");
                return null;
            });
        }
        EventQueue.invokeAndWait(() -> list.setSelectedValue(scheme, true));
        clickLater(schemes, "jButtonEdit");
        javax.swing.JDialog dialog = waitFor(rensaza.model2.igdscheme.DialogIGDScheme.class);
        // After both passes the dialog is opened once more, and the template ID of its chart's
        // single block is read. Cancel is pressed inside the same event-thread task so that the
        // modal dialog is closed before the result returns.
        int shown = edt(() -> {
            ChartJPanel view = (ChartJPanel) find(dialog.getContentPane(), c -> c instanceof ChartJPanel);
            click(dialog, "jButtonCancel");
            return view.chart.getBlockSingle().getTemplate().getID();
        });
        // The handler is removed so that later dialogs of this name are not left unanswered by
        // this test's empty handler.
        handlers.remove("DialogIGDScheme");
        assertEquals(templates.get(1).getID(), shown, "the template chosen last is shown");
        assertEquals(List.of(), errors);
    }

    /** A unit drawn with Ctrl on a lithostratigraphic scheme's chart is dropped when its name is not given. */
    @Test
    void lithostratUnitDrawnAndLeftUnnamedIsNotKept() throws Exception {
        // The scheme starts with no units, so any row in modelUnits afterwards would be the drawn
        // unit.
        IGDScheme scheme = db.addIGDScheme(2, "Litho Draw", "");
        db.commit();
        handlers.put("DialogIGDScheme", w -> { });
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        Object schemes = openSchemes(ints);
        EventQueue.invokeAndWait(() -> ((JComboBox<?>) field(schemes, "jComboBoxType")).setSelectedIndex(1));
        EventQueue.invokeAndWait(() -> ((JList<?>) field(schemes, "jListSchemes")).setSelectedValue(scheme, true));
        clickLater(schemes, "jButtonEdit");
        javax.swing.JDialog dialog = waitFor(rensaza.model2.igdscheme.DialogIGDScheme.class);
        ChartJPanel view = edt(() -> (ChartJPanel) find(dialog.getContentPane(), c -> c instanceof ChartJPanel));
        jsbchart.panel.ChartPanel panel = field(view, "panel");
        // The origin is the panel's top-left corner in millimetres, and the drag is placed from
        // it.
        Point2D.Float o = edt(() -> {
            // as the chart engine does (its stand-in does neither): the column width as a number, the units loaded
            panel.getProperties().setProperty(1, panel.getMMwidth());
            call(panel, "setData", view.chart.getProperties());
            return view.chart.getMmPanelOrigin(panel, view.hMode(), view.vMode(), 0);
        });
        // The drag runs from 2 mm inside the column's left edge at 5 mm down to 2 mm short of its
        // right edge at 15 mm down, a box about 10 mm tall, converted to pixels by getPosition.
        Point from = view.getPosition(new Point2D.Float(o.x + 2, o.y + 5));
        Point to = view.getPosition(new Point2D.Float(o.x + panel.getMMwidth() - 2, o.y + 15));
        long t = System.currentTimeMillis();
        // Ctrl is pressed and both drag points are sent in a single event-thread task, so no other
        // event runs between them.
        EventQueue.invokeAndWait(() -> {
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, t, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
            for (Point p : List.of(from, to)) {
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, 0, p.x, p.y, 0, false, MouseEvent.BUTTON1));
            }
        });
        // the name asked for is not given
        run(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1)));
        // Ctrl is released, and the unit count is read before Cancel discards the dialog.
        int rows = edt(() -> {
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, t, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
            int n = ((javax.swing.table.TableModel) field(dialog, "modelUnits")).getRowCount();
            click(dialog, "jButtonCancel");
            return n;
        });
        handlers.remove("DialogIGDScheme");
        // The last message must be the unit name prompt, which shows that the release reached the
        // naming step.
        assertTrue(messages.get(messages.size() - 1).contains("new unit name"), messages.toString());
        assertEquals(0, rows, "no unit kept");
        assertEquals(List.of(), errors);
    }

    @Test
    void eventsDeletedOnAnEventsTabAreGoneAtOnce() throws Exception {
        Well well = addWell("Events C-1");
        Sample top = addSample(well, 100);
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("LO Orbulina universa"));
        db.commit();
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        // a well events frame of the default version, with one event added to the open tab
        InternalFrameIGD frame = edt(() -> {
            // The frame type is the one the existing comment describes; the event is added to the
            // default version, and notifyObservers passes the result of addEvent so the open tab
            // lists it.
            InternalFrameIGD f = (InternalFrameIGD) call(ints, "createInternalFrame", 20, 0);
            f.addPane(well);
            WellInterp interp = well.getInterp(0);
            interp.notifyObservers(interp.addEvent(new WellEvent.Builder().event(event).type(EventType.TOP).sample(top), well.getWellID()));
            db.commit();
            return f;
        });
        JTable table = find(frame.getContentPane(), JTable.class);
        assertEquals(1, table.getRowCount(), "added event listed");
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        // The same deleteIntervals used for zones removes the selected event row here.
        run(frame::deleteIntervals);
        assertEquals("0", queryString("SELECT COUNT(*) FROM EVENTS WHERE well_id = ?", well.getWellID()));
        // The row count is captured before the dictionary entry is removed, so the assertion
        // reflects deleteIntervals alone.
        int shown = table.getRowCount();
        // the event picker's test counts every dictionary event
        db.deleteSBEvent(event);
        db.commit();
        assertEquals(0, shown, "deleted event gone");
        assertEquals(List.of(), errors);
    }

    @Test
    void usedEnvClassIsKeptAfterAnEarlierClassIsRemoved() throws Exception {
        Well well = addWell("Env D-1");
        Sample top = addSample(well, 100);
        // The three classes sit on rows 0 to 2 of the scheme's table, and the stored interval uses
        // one of them through up(3).
        EnvScheme env = db.addEnvScheme("Depth Classes", List.of("Shelf", "Slope", "Basin"), List.of(), List.of());
        well.getInterp(0).addEnvInterval(new IGDIntervalEnv.Builder(db, top, null, env.getID()).up(3), well.getWellID());
        db.commit();
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        AbstractButton item = (AbstractButton) field(ints, "jCheckBoxMenuItemEnvScheme");
        // As in openSchemes, an open window is closed first so the next click opens it anew with
        // the new scheme.
        if (item.isSelected()) {
            run(item::doClick);
        }
        run(item::doClick);
        Object schemes = field(ints, "frameEnvSchemes");
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        EventQueue.invokeAndWait(() -> list.setSelectedValue(env, true));
        List<Integer> rows = new ArrayList<>();
        // Slope (unused) is removed, then Basin, which the well uses, now on the same row
        handlers.put("DialogEnvScheme", w -> {
            try {
                JTable table = (JTable) field(w, "jTable");
                table.setRowSelectionInterval(1, 1);
                click(w, "jButtonRemove");
                table.setRowSelectionInterval(1, 1);
                click(w, "jButtonRemove");
                rows.add(table.getRowCount());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonCancel");
        });
        run(((AbstractButton) field(schemes, "jButtonEdit"))::doClick);
        assertEquals(List.of(2), rows, "the used class stays");
        // The refusal is shown as this message, so the count of 2 comes from the check rather than
        // from a lost click.
        assertTrue(messages.contains("This class is used in wells."), messages::toString);
        assertEquals(List.of(), errors);
    }
}
