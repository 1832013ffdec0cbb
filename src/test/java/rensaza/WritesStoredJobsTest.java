package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;

import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.TaxonImageSet;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;

import rensaza.abnsch.DialogAbnScheme;

/**
 * Writes whose callers commit nothing are stored by the operation: each job is done through its
 * window and read back through a second connection.
 */
class WritesStoredJobsTest extends ProgramJobsTestBase {

    @Test
    void abundanceSchemeIsAddedAndEdited() throws Exception {
        FrameSamples samples = openFrame("jButtonSamples", FrameSamples.class);
        handlers.put("DialogAbnScheme", w -> {
            DialogAbnScheme d = (DialogAbnScheme) w;
            if (d.getTitle().endsWith("Add")) {
                text(w, "jTextFieldName", "Abn test");
                String[][] levels = {{"R", "1", "1", "Rare"}, {"C", "10", "2", "Common"}};
                for (int row = 0; row < levels.length; row++) {
                    click(w, "jButtonAdd");
                    for (int col = 0; col < 4; col++) {
                        table(w, "jTableAbn").getModel().setValueAt(levels[row][col], row, col);
                    }
                }
            } else {
                text(w, "jTextFieldName", "Abn edited");
            }
            click(w, "jButtonOK");
        });
        handlers.put("DialogAbnSchemes", w -> {
            click(w, "jButtonAdd");
            try {
                ((JList<?>) field(w, "jListSchemes")).setSelectedIndex(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonEdit");
            w.dispose();
        });
        run(((AbstractButton) field(samples, "jMenuItemAbnSchemes"))::doClick);
        String id = queryString("SELECT scheme_id FROM ABNSCHME WHERE name=?", "Abn edited");
        assertEquals("C", queryString("SELECT abr FROM ABNSCHMBR WHERE scheme_id=? AND cnt=10", id));
        assertEquals("2", queryString("SELECT COUNT(*) FROM ABNSCHMBR WHERE scheme_id=?", id));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void panelTemplatesAreMerged() throws Exception {
        ChartManager cm = main.getChartManager();
        PanelTemplate a = cm.addPanelTemplate(PanelType.CHRONOZONE, "Merge A", "", 0, null, null, true);
        PanelTemplate b = cm.addPanelTemplate(PanelType.CHRONOZONE, "Merge B", "", 0, null, null, true);
        cm.addBlockTemplate(new BlockTemplate(0, "Merge block", "", 0, BlockType.WELL, null, List.of(new PanelOcc(b.getID()))));
        db.commit();
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        handlers.put("DialogPanelTemplates", w -> {
            click(w, "jButtonSearch");
            JTable t = table(w, "jTablePanels");
            List<?> templates = ((TableModelPanelTemplates) field(w, "model")).getTemplates();
            for (int r = 0; r < t.getRowCount(); r++) {
                int id = ((PanelTemplate) templates.get(t.convertRowIndexToModel(r))).getID();
                if (id == a.getID() || id == b.getID()) {
                    t.addRowSelectionInterval(r, r);
                }
            }
            click(w, "jButtonMerge");
            w.dispose();
        });
        // the input pane's own OK takes the template chosen to keep
        answers.add("OK");
        messages.clear();
        run(((AbstractButton) field(charts, "jButtonPanelTemplates"))::doClick);
        assertEquals("Merge successful.", messages.get(messages.size() - 1));
        String kept = queryString("SELECT panel_id FROM CHTPANL WHERE name IN ('Merge A', 'Merge B')");
        assertEquals("1", queryString("SELECT COUNT(*) FROM CHTPANL WHERE name IN ('Merge A', 'Merge B')"));
        assertEquals(kept, queryString("SELECT m.panel_id FROM CHTBLOCKMBR m JOIN CHTBLOCK k ON m.block_id=k.block_id WHERE k.name='Merge block'"));
        assertTrue(List.of(a.getID(), b.getID()).contains(Integer.parseInt(kept)));
    }

    @Test
    void imageCaptionEditedInTheTaxonImagesIsStored() throws Exception {
        int id = addTaxon("Sphaeroidinella", "dehiscens");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        int set = db.getImageRecordService().storeImageSet(0, List.of(new ImageRecord(0, "Old caption", "old.png")), r -> png.toByteArray());
        db.getTaxonImageService().addTaxonImageSet(id, new TaxonImageSet(set, id, false));
        db.commit();
        select(row(id), row(id));
        handlers.put("DialogImageSetOverview", w -> {
            table(w, "jTableImageSet").getModel().setValueAt("New caption", 0, 2);
            click(w, "jButtonClose");
        });
        handlers.put("DialogTaxonImages", w -> {
            table(w, "jTableTaxonImage").setRowSelectionInterval(0, 0);
            click(w, "jButtonEdit");
            w.dispose();
        });
        run(((AbstractButton) field(taxaFrame, "jMenuItemImages"))::doClick);
        assertEquals("New caption", queryString("SELECT i.caption FROM SBIMAGE i JOIN IMAGE_SETMBR m ON i.image_id=m.image_id WHERE m.image_set_id=?", set));
    }

    @Test
    void curveSetInactiveInTheWirelineLogsIsStored() throws Exception {
        model3.Well well = addWell("Curve well");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:" + dir.resolve("db").toAbsolutePath());
                java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO LOG_CURVE (well_id, abr) VALUES (?, 'GR')")) {
            ps.setInt(1, well.getWellID());
            ps.executeUpdate();
        }
        List<Boolean> done = new java.util.ArrayList<>();
        handlers.put("DialogCurves", w -> {
            table(w, "jTableCurves").getModel().setValueAt(false, 0, 7);
            done.add(true);
            w.dispose();
        });
        FrameWells wells = openFrame("jButtonWells", FrameWells.class);
        edt(() -> {
            wells.addWellSelection(List.of(well));
            ((JList<?>) field(wells, "jListWells")).setSelectedValue(well, true);
            return null;
        });
        javax.swing.JMenu menu = (javax.swing.JMenu) field(wells, "jMenuWells");
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && "Wireline logs...".equals(menu.getItem(i).getText())) {
                run(menu.getItem(i)::doClick);
            }
        }
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("FALSE", queryString("SELECT active FROM LOG_CURVE WHERE well_id=?", well.getWellID()));
    }

    static JTable table(Window w, String name) {
        try {
            return (JTable) field(w, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
