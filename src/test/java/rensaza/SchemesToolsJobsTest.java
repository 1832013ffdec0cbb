/*
 * Exercises the scheme tools and the grain size import from the program's start, using the same
 * base as the other job tests. Tests set chooseFile to the path any file prompt should receive,
 * register handlers by dialog name, press the real button, and then read the written file or the
 * stored rows. The helper openSchemes reopens the schemes window and selects a scheme, and
 * addScheme seeds a scheme with one extra SQL row keyed to its ID. showSurfaceWells seeds a
 * sequence scheme surface with a well pick and presses Show wells on it. It restores the schemes
 * type afterwards, so later tests find biozone schemes listed.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.sample.SampleType;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import model3.IGDScheme;
import model3.SBEvent;
import model3.Sample;
import model3.Surface;
import model3.Well;

/**
 * Scheme tools from the program's start: Int > Schemes > Stratigraphic Schemes... lists a scheme's
 * wells to a file (Usage...), deletes a scheme with its well notes (Delete), and stores hierarchy
 * level labels (Hierarchy labels...); Wells > Lithology... > Grain size... reads a grain size log
 * from a file.
 */
class SchemesToolsJobsTest extends ProgramJobsTestBase {

    @Test
    void schemeUsageWellsAreSavedToAFile() throws Exception {
        Well well = addWell("Usage A-1");
        // The %d is replaced by the new scheme's ID, giving a zone in the well's default version
        // that names the scheme, so Usage lists that well.
        IGDScheme scheme = addScheme("Usage Zonation", "INSERT INTO IGD (well_id, interp_id, igd_type, sch_id, hier, top_id, base_id) VALUES ("
                + well.getWellID() + ", 0, 3, %d, 1, 0, 0)");
        InternalFrameIGDSchemes schemes = openSchemes(scheme);
        File file = dir.resolve("usage.csv").toFile();
        chooseFile = file;
        handlers.put("DialogSchemeUsage", w -> {
            // Save As writes to chooseFile; the dialog is disposed here directly.
            click(w, "jButtonSaveAs");
            w.dispose();
        });
        run(((AbstractButton) field(schemes, "jButtonUsage"))::doClick);
        assertTrue(file.exists(), "usage file written");
        assertTrue(Files.readString(file.toPath()).contains("Usage A-1"), "well listed");
        assertEquals(List.of(), errors);
    }

    @Test
    void surfaceUsageWellsAreSavedToAFile() throws Exception {
        File file = dir.resolve("surface-usage.csv").toFile();
        chooseFile = file;
        // The occurrence dialog writes its CSV to chooseFile and is then closed.
        handlers.put("DialogEventOcc", w -> {
            click(w, "jButtonWriteCSV");
            click(w, "jButtonClose");
        });
        showSurfaceWells("Pick D-1", "Saved Sequences");
        assertTrue(file.exists(), "surface usage file written");
        assertTrue(Files.readString(file.toPath()).contains("Pick D-1"), "well listed");
        assertEquals(List.of(), errors);
    }

    @Test
    void surfaceUsageOpensAfterAnEventUsageClosedOnItsStandardsTab() throws Exception {
        // The event exists only so that its usage dialog can be opened and closed on its second
        // tab before a surface usage is requested.
        SBEvent event = db.addSBEvent(new SBEvent.Builder().name("FO Tab carrier"));
        db.commit();
        run(((AbstractButton) field(taxaFrame, "jMenuItemEventDict"))::doClick);
        InternalFrameEventDict events = field(taxaFrame, "frameEvents");
        run(((AbstractButton) field(events, "jButtonLoadAll"))::doClick);
        JTable table = field(events, "jTableSBEvents");
        EventQueue.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                // The view row is converted to the model row because the table may be sorted, and
                // the name column is compared so that the selection lands on this event.
                if (event.getName().equals(table.getModel().getValueAt(table.convertRowIndexToModel(r), SBEventsTableModel.COLNAME))) {
                    table.setRowSelectionInterval(r, r);
                }
            }
        });
        // The first dialog is left on tab index 1 when closed; the second handler then records the
        // title of the next dialog of the same name.
        handlers.put("DialogEventOcc", w -> {
            ((JTabbedPane) field(w, "jTabbedPane1")).setSelectedIndex(1);
            click(w, "jButtonClose");
        });
        run(events::eventUsage);
        List<String> shown = new ArrayList<>();
        handlers.put("DialogEventOcc", w -> {
            shown.add(((JDialog) w).getTitle());
            click(w, "jButtonClose");
        });
        showSurfaceWells("Pick E-1", "Tabbed Sequences");
        // Exactly one title is expected, built from the surface name "MFS " plus the well name.
        assertEquals(List.of("Sequence Pick usage : MFS Pick E-1"), shown);
        assertEquals(List.of(), errors);
    }

    /**
     * Adds a well with a pick of a surface of a new sequence scheme, and presses Show wells... on
     * that surface in the scheme's dialog (Int > Schemes > Stratigraphic Schemes..., Sequence, Edit).
     */
    private void showSurfaceWells(String wellName, String schemeName) throws Exception {
        Well well = addWell(wellName);
        Sample sample = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0).type(SampleType.CU).label(""), 0, null);
        // Type 10 is the scheme type this helper is documented to make, and the surface's name
        // carries the well name so that each caller's dialog can be told apart.
        IGDScheme scheme = db.addIGDScheme(10, schemeName, "");
        Surface surface = scheme.addSurface(new Surface.Builder(db).name("MFS " + wellName).age(10.0));
        try (Statement st = db.getDatabase().createStatement()) {
            // The SQPICK row picks the surface in the well's default version at the sample, with
            // bnd 1; only numeric IDs are concatenated.
            st.executeUpdate("INSERT INTO SQPICK (well_id, interp_id, surface_id, smp_id, bnd) VALUES (" + well.getWellID()
                    + ", 0, " + surface.getSurfaceID() + ", " + sample.getSampID() + ", 1)");
        }
        db.commit();
        // null means no scheme is selected when the window opens; the type index is then changed
        // so the new scheme's list is shown before it is selected.
        InternalFrameIGDSchemes schemes = openSchemes(null);
        JComboBox<?> type = (JComboBox<?>) field(schemes, "jComboBoxType");
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        EventQueue.invokeAndWait(() -> {
            type.setSelectedIndex(3);
            list.setSelectedValue(scheme, true);
        });
        // Selecting the first surface row is needed before Wells is pressed, because the scheme
        // has only this surface.
        handlers.put("DialogIGDScheme", w -> {
            try {
                ((JTable) field(w, "jTableSurfaces")).setRowSelectionInterval(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonWells");
            w.dispose();
        });
        run(((AbstractButton) field(schemes, "jButtonEdit"))::doClick);
        // the Schemes window is kept: back to the biozone schemes that the other cases choose from
        EventQueue.invokeAndWait(() -> type.setSelectedIndex(0));
    }

    @Test
    void schemeWithWellNotesIsDeleted() throws Exception {
        Well well = addWell("Notes B-1");
        // The IGD_HDR row is a note on the well for this scheme, which the delete should list and
        // remove.
        IGDScheme scheme = addScheme("Noted Zonation", "INSERT INTO IGD_HDR (well_id, interp_id, sch_id, comments) VALUES ("
                + well.getWellID() + ", 0, %d, 'Picked from logs')");
        InternalFrameIGDSchemes schemes = openSchemes(scheme);
        // A one-element array lets the handler write the count; -1 stays when the dialog never
        // appears.
        int[] listed = {-1};
        handlers.put("DialogIGDHdrOccs", w -> {
            try {
                listed[0] = ((JTable) field(w, "jTableIGDHdrOccs")).getRowCount();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(schemes, "jButtonDelete"))::doClick);
        assertEquals(1, listed[0], "notes listed");
        // Both the scheme row and its note must be gone, so the delete removed the dependent rows
        // too.
        assertEquals("0", queryString("SELECT COUNT(*) FROM IGD_SCH WHERE sch_name = ?", "Noted Zonation"));
        assertEquals("0", queryString("SELECT COUNT(*) FROM IGD_HDR WHERE sch_id = ?", scheme.getID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void hierarchyLabelIsStored() throws Exception {
        InternalFrameIGDSchemes schemes = openSchemes(null);
        // The hierarchy dialog's type is set to index 1, and the label for row 0 is written in
        // column 1 through the model before OK.
        handlers.put("DialogHierNames", w -> {
            try {
                ((JComboBox<?>) field(w, "jComboBoxType")).setSelectedIndex(1);
                ((JTable) field(w, "jTableHierNames")).getModel().setValueAt("Eonothem", 0, 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(schemes, "jButtonHierNames"))::doClick);
        // The stored label is read back for igd_type 3 at hier 1, which is where the edit above is
        // expected to land.
        assertEquals("Eonothem", queryString("SELECT hier_name FROM IGD_DEF WHERE igd_type = 3 AND hier = 1"));
        assertEquals(List.of(), errors);
    }

    @Test
    void grainSizeLogIsReadFromAFile() throws Exception {
        Well well = addWell("Grain C-1");
        File file = dir.resolve("grainsize.csv").toFile();
        // The file has four depths: three with grain size 2 and 130 with size 3, so three rows are
        // expected.
        Files.writeString(file.toPath(), "Depth,Grain size\n100,2\n110,2\n120,2\n130,3\n");
        run(((AbstractButton) field(main, "jButtonWells"))::doClick);
        FrameWells wells = null;
        // The Wells window is found among all frames by type and visibility; when several match,
        // the last one wins.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrameWells && f.isShowing()) {
                wells = (FrameWells) f;
            }
        }
        assertNotNull(wells, "Wells window shown");
        FrameWells w = wells;
        JList<?> list = (JList<?>) field(w, "jListWells");
        JComboBox<?> project = (JComboBox<?>) field(w, "jComboBoxProject");
        // The first project is chosen, and the well is added to the selection and selected in one
        // event-thread task before the menu is used.
        EventQueue.invokeAndWait(() -> {
            project.setSelectedIndex(0);
            w.addWellSelection(List.of(well));
            list.setSelectedValue(well, true);
        });
        chooseFile = file;
        // The grain size dialog reads chooseFile and saves; the lithology dialog opens it through
        // its Grain size button and is then disposed.
        handlers.put("DialogGrainSize", d -> {
            click(d, "jButtonRead");
            click(d, "jButtonSave");
        });
        handlers.put("DialogIntLith", d -> {
            click(d, "jButtonGrainSize");
            d.dispose();
        });
        AbstractButton item = null;
        // The Lithology item is found by its text among the menu's components.
        for (Component c : ((JMenu) field(w, "jMenuWells")).getMenuComponents()) {
            if (c instanceof JMenuItem && "Lithology...".equals(((JMenuItem) c).getText())) {
                item = (AbstractButton) c;
            }
        }
        assertNotNull(item, "Lithology... menu item");
        run(item::doClick);
        String sql = "SELECT COUNT(*) FROM SBGS WHERE well_id = ?";
        // The count is polled up to 50 times at 100 ms, about 5 s, because the rows may be stored
        // after run returns; the following assertion fails if 3 is never reached.
        for (int i = 0; i < 50 && !"3".equals(queryString(sql, well.getWellID())); i++) {
            Thread.sleep(100);
        }
        // 110 m lies inside the run of grain size 2 and is left out
        assertEquals("3", queryString(sql, well.getWellID()));
        // The 130 m row keeps the change to size 3, read back as the decimal 3.0.
        assertEquals("3.0", queryString("SELECT grain_size FROM SBGS WHERE well_id = ? AND depth = 130", well.getWellID()));
        assertEquals(List.of(), errors);
    }

    /** Adds a biozone scheme and runs the SQL with its ID in place of %d. */
    private IGDScheme addScheme(String name, String sql) throws Exception {
        // The scheme is made with type 3, and the caller's SQL is formatted with its ID, so the
        // SQL must contain exactly one %d.
        IGDScheme scheme = db.addIGDScheme(3, name, "");
        try (Statement st = db.getDatabase().createStatement()) {
            st.executeUpdate(String.format(sql, scheme.getID()));
        }
        db.commit();
        return scheme;
    }

    /** Opens Int > Schemes > Stratigraphic Schemes... (reloaded) with the scheme selected. */
    private InternalFrameIGDSchemes openSchemes(IGDScheme scheme) throws Exception {
        FrameInterpretations ints = openFrame("jButtonInt", FrameInterpretations.class);
        AbstractButton item = (AbstractButton) field(ints, "jCheckBoxMenuScheme");
        if (item.isSelected()) {
            run(item::doClick);
        }
        run(item::doClick);
        // The list selection happens after the window is reopened, so the scheme is picked from
        // the freshly loaded list; a null scheme leaves nothing selected.
        InternalFrameIGDSchemes schemes = (InternalFrameIGDSchemes) field(ints, "frameSchemes");
        JList<?> list = (JList<?>) field(schemes, "jListSchemes");
        EventQueue.invokeAndWait(() -> list.setSelectedValue(scheme, true));
        return schemes;
    }
}
