package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model3.Well;

/**
 * The WITSML log import as the program joins it, against the stand-in store (stubs/standin):
 * Wells window, Wells > Wireline logs..., WITSML. Runs only in a JVM started with the stand-in's
 * hosts file and trust store, where port 443 can be opened.
 */
class WellsWitsmlJobsTest extends ProgramJobsTestBase {

    @BeforeAll
    void standInServer() {
        startStandIn();
    }

    @Test
    void witsmlCurvesOfTheWellNamedAreLinked() throws Exception {
        // The well header gets its code from makeCode and depths in metres.
        WellHeader h = new WellHeader();
        h.setWellName("Standin-1");
        h.setWellCode(Well.makeCode("Standin-1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        // GR defined as a log type, so the imported GR curve has a definition to match.
        db.addLogDef("GR", "Gamma ray", "gAPI", 0f, 150f, false, Color.WHITE, Color.BLACK, 0, 0, 1f, false, 0);
        db.commit();

        // with no WITSML server stored yet, the import dialog opens the servers list to add one
        handlers.put("DialogWebServices", w -> {
            // Adds a server, whose dialog is handled below, then selects it for the import.
            click(w, "jButtonAdd");
            click(w, "jButtonSelect");
        });
        handlers.put("DialogWebService", w -> {
            text(w, "jTextFieldName", "Stand-in store");
            text(w, "jTextFieldURL", "https://witsml.example/witsml");
            // field throws checked exceptions, which the handler lambda cannot pass on, so they
            // are wrapped.
            try {
                ((AbstractButton) field(w, "jCheckBoxCredentials")).setSelected(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "okButton");
        });
        handlers.put("DialogCredentials", w -> {
            text(w, "jTextFieldUser", "witsml");
            text(w, "jPasswordField", "standin");
            click(w, "jButtonOK");
        });
        // Filled by the import handler, in order, with one entry per combo and then one per curve
        // row.
        List<String> shown = new ArrayList<>();
        handlers.put("DialogWitsmlImport", w -> {
            try {
                // the log comes chosen with an empty curve table; choosing it again lists its curves
                ((JComboBox<?>) field(w, "jComboBoxLog")).setSelectedIndex(0);
                // Each combo is recorded as its item list followed by its selected item.
                for (String combo : new String[]{"jComboBoxWell", "jComboBoxWellBore", "jComboBoxLog"}) {
                    JComboBox<?> c = (JComboBox<?>) field(w, combo);
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < c.getItemCount(); i++) {
                        items.add(String.valueOf(c.getItemAt(i)));
                    }
                    shown.add(items + " " + c.getSelectedItem());
                }
                JTable table = (JTable) field(w, "jTableWTCurves");
                for (int r = 0; r < table.getRowCount(); r++) {
                    // Each curve row as its column 1 and column 6 values.
                    shown.add(table.getValueAt(r, 1) + " " + table.getValueAt(r, 6));
                }
                // the user picks the depth index curve in the Abr column and ticks GR for import
                table.getModel().setValueAt("Depth index", 0, 6);
                // Column 8 of row 1, the GR row, is set true.
                table.getModel().setValueAt(true, 1, 8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        List<String> listed = new ArrayList<>();
        handlers.put("DialogCurves", w -> {
            // The WITSML click runs the whole import chain; the rows listed after it include the
            // imported curve.
            click(w, "jButtonWITSML");
            JTable table;
            try {
                table = (JTable) field(w, "jTableCurves");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                // Each row as its columns 0, 2 and 5.
                listed.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 2) + " " + table.getValueAt(r, 5));
            }
            w.dispose();
        });

        run(((AbstractButton) field(main, "jButtonWells"))::doClick);
        FrameWells wells = null;
        // Among the frames, a showing FrameWells is looked for; if several show, the last one
        // found is kept.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrameWells && f.isShowing()) {
                wells = (FrameWells) f;
            }
        }
        assertNotNull(wells, "Wells & Outcrops window shown");
        FrameWells frame = wells;
        // The well is put in the list and selected on the event thread, waiting until that is
        // done.
        EventQueue.invokeAndWait(() -> {
            frame.addWellSelection(List.of(well));
            try {
                ((JList<?>) field(frame, "jListWells")).setSelectedValue(well, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JMenuItem item = null;
        JMenu menu = (JMenu) field(wells, "jMenuWells");
        for (int i = 0; i < menu.getItemCount(); i++) {
            // getItem gives null for entries that are not menu items, such as separators, so those
            // are passed over.
            if (menu.getItem(i) != null && "Wireline logs...".equals(menu.getItem(i).getText())) {
                item = menu.getItem(i);
            }
        }
        assertNotNull(item, "Wells > Wireline logs...");
        run(item::doClick);
        // Waits up to 200 times 100 ms, 20 seconds, for the DialogCurves handler to record its
        // rows.
        for (int i = 0; i < 200 && listed.isEmpty(); i++) {
            Thread.sleep(100);
        }

        // Three combo entries, then the three curves: DEPT and RHOB show no Abr value and GR shows
        // GR.
        assertEquals(List.of("[Standin-1, Standin-2] Standin-1", "[Standin-1, Standin-1 ST1] Standin-1",
                "[Standin-1 wireline] Standin-1 wireline", "DEPT ", "GR GR", "RHOB "), shown);
        // Ordered by hdr_id, the stored headers of log-1 are DEPT, the chosen depth index, then
        // the ticked GR; RHOB is not stored.
        assertEquals("DEPT,GR", queryString("SELECT LISTAGG(mnemonic, ',') WITHIN GROUP (ORDER BY hdr_id) FROM WITSMLHDR"
                + " WHERE well_id=? AND log_uid='log-1'", well.getWellID()));
        // One curve row, GR, linked to the WITSML service by the name the server was given.
        assertEquals(List.of("GR GR WITSML service 'Stand-in store'"), listed);
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
