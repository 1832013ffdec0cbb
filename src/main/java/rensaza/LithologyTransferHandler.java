package rensaza;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelIntLith;

import model3.Lithology;

/**
 * Handles dragging lithologies from the lithology panel and dropping them on
 * a chart's lithology panel. Drops are posted as undoable edits.
 */
public class LithologyTransferHandler extends TransferHandler {

    /**
     * Mime type used to identify a lithology transferred inside the
     * application.
     */
    static String lithologyMimeType = "application/x-java-jvm-local-objectref;class=model3.Lithology";

    /**
     * For undo stuff
     */
    UndoableEditSupport undoSupport = new UndoableEditSupport();

    /**
     * Lithologies are only dragged as links.
     *
     * @param c Source component.
     * @return The supported source action.
     */
    @Override
    public int getSourceActions(JComponent c) {
        // This must agree with the ACTION_LINK passed to the drag gesture recognizer in
        // LithologyJPanel.
        return DnDConstants.ACTION_LINK;
    }

    /**
     *
     * @param c Component. We will cast to LithologyJPanel to see if anything
     * has been selected.
     * @return A transfer of the selected lithology, or null if none.
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        if (c instanceof LithologyJPanel) {
            
            /*Nothing is dragged when no lithology is selected.
            */
            LithologyJPanel panel = (LithologyJPanel) c;
            // With no selection there is nothing to drag, and null is returned.
            if (panel.selected.getLithology() != null) {
                return new LithologyTransfer(panel.selected.getLithology());
            }
        }
        return null;
    }

    /**
     * Checks whether a lithology may be dropped at the drop location.
     *
     * @param info Transfer support.
     * @return True if the drop is allowed.
     */
    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {

        //Is the drop on a panel that supports the lithology?
        PanelIntLith panel = getPanelIntLith(info);
        if (panel == null) {
            return false;
        }

        //Get the lithology (if it can be gotten)
        try {
            // A non-null panel implies the component is an InteractiveChartJPanel, so the cast
            // below holds. DataFlavor construction and getDropLocation can throw, and that
            // exception rejects the drop in the catch below.
            Object o = info.getTransferable().getTransferData(new DataFlavor(lithologyMimeType));
            if (!(o instanceof Lithology)) {
                return false;
            }
            Lithology lith = (Lithology) o;

            //Is the drop below the top of the panel?
            InteractiveChartJPanel chartJPanel = (InteractiveChartJPanel) info.getComponent();
            Point2D point = chartJPanel.getPoint(info.getDropLocation().getDropPoint());

            Point2D.Float panelOrigin = chartJPanel.chart.getMmPanelOrigin(panel,
                    chartJPanel.hMode(), chartJPanel.vMode(), (float) point.getX());

            // A negative value means the drop point lies above the panel's origin.
            float ypos = (float) (point.getY() - panelOrigin.getY());
            if (ypos < 0) {
                return false;
            }

            //'N' lithologies need room for a new interval; the others are always accepted
            switch (lith.getCmp()) {
                // A, S and Y are accepted at any depth. N needs the panel to have room for an
                // interval. Any other code trips the assert when assertions are enabled, and is
                // rejected otherwise.
                case 'A':
                case 'S':
                case 'Y':
                    return true;
                case 'N':
                    return panel.canInsertInterval(ypos);
                default:
                    assert (false);
                    return false;
            }

        } catch (Exception e) {
            // canImport runs repeatedly during a drag, so a failing transfer prints its trace on
            // every call.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts the dropped lithology as a qualifier or a new interval.
     *
     * @param info Transfer support.
     * @return True if the lithology was inserted.
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        // This re-runs the drag-time checks, so a drop obeys the same rules as the hover feedback.
        if (!canImport(info)) {
            return false;
        }

        // The panel is looked up again because canImport does not return it.
        PanelIntLith panelIntLith = getPanelIntLith(info);
        if (panelIntLith == null) {
            return false;
        }

        try {
            //Get the lithology
            Object o = info.getTransferable().getTransferData(new DataFlavor(lithologyMimeType));
            if (!(o instanceof Lithology)) {
                return false;
            }
            Lithology lith = (Lithology) o;

            //Get the drop position relative to the panel
            InteractiveChartJPanel chartJPanel = (InteractiveChartJPanel) info.getComponent();
            Point2D point = chartJPanel.getPoint(info.getDropLocation().getDropPoint());
            Point2D.Float panelOrigin = chartJPanel.chart.getMmPanelOrigin(panelIntLith,
                    chartJPanel.hMode(), chartJPanel.vMode(), (float) point.getX());
            float ypos = (float) (point.getY() - panelOrigin.getY());

            //If it's a qualifier, have the panel insert it
            if (lith.isQual()) {
                float xpos = (float) (point.getX() - panelOrigin.getX());
                // The edit returned by the panel is posted, so each successful drop adds exactly
                // one undoable edit.
                undoSupport.postEdit(panelIntLith.insertQualifier(lith, xpos, ypos));
            } //Otherwise, insert a new interval at the drop depth
            else {
                double depth = panelIntLith.getBlock().getDepth(ypos);
                undoSupport.postEdit(panelIntLith.getBlock().getWell().insertInterval(lith, depth));

            }

            // True is returned only once an edit has been posted. Any exception above yields
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get the lithology panel under the drop location, if any.
     *
     * @param info Transfer support.
     * @return The panel that the lithology is being moved over, or null.
     */
    private PanelIntLith getPanelIntLith(TransferHandler.TransferSupport info) {
        Component target = info.getComponent();
        if (target instanceof InteractiveChartJPanel) {
            ChartJPanel chartJPanel = (ChartJPanel) target;
            ChartPanel panel = chartJPanel.chart.getPanel(chartJPanel.getPoint(info.getDropLocation().getDropPoint()), chartJPanel.hMode(), chartJPanel.vMode());
            if (panel instanceof PanelIntLith) {
                return (PanelIntLith) panel;
            }
        }
        return null;
    }
}
