/*
 * Shows one well's seismic markers in a read-only table whose inner model reads straight from the
 * well's shared Markers collection. The constructor builds the widgets, then init loads the
 * markers, depth units and type, checks the casing master and registers the dialog as an Observer
 * of the markers, so update refreshes the table when they change. Add and Edit open
 * DialogSeismicMarker modally and refresh when it reports success. Delete removes the selected
 * rows in one commit. Master opens a match dialog on a workspace copy. Closing by button or window
 * removes the observer before disposing.
 */
package rensaza.wells;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.DialogMatchMarkers;
import rensaza.FrameRensaza;
import rensaza.table.ColourRenderer;

import model3.Markers;
import model3.SBdb;
import model3.SeismicMarker;
import model3.Well;
import model3.WsWell;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * List seismic markers
 */
public class DialogMarkers extends ModelessWellInfoDialog implements Observer {

    /** Table model */
    private class TableModelMarkers extends AbstractTableModel {

        /**
         * Column count comes from titles, so titles, widths and the cases in getValueAt and
         * getColumnClass must all keep the same three columns.
         */
        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public int getRowCount() {
            // markers is still null while initComponents attaches the model to the table, before
            // init assigns it, so the table may ask for rows early and gets 0.
            if (markers == null) {
                return 0;
            }
            return markers.getSize();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Row indices here are model indices into markers; the table installs no sorter, so
            // they equal the rows the user sees.
            final SeismicMarker m = markers.get(row);
            switch (col) {
                case 0:
                    // Depths are held in metres and converted to the well's display units and type
                    // on every repaint, then passed to SB.floatString with 2 as the digit count.
                    return SB.floatString(DepthUtils.convFromM(m.getDepth(), units, type), 2);
                case 1:
                    // The marker object itself is returned; with no renderer registered for
                    // SeismicMarker, JTable falls back to its Object renderer, which shows
                    // toString().
                    return m;
                case 2:
                    // Shown by the ColourRenderer that init registers for Color.class.
                    return m.getColour();
                default:
                    return "";
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            // Every edit is ignored; AbstractTableModel also reports cells as not editable, so
            // changes go only through the Edit dialog.
            switch (col) {
                default:
                    return;
            }
        }

        /**
         * These classes choose the renderer per column, so column 2 must stay Color.class to get
         * ColourRenderer.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case 0:
                    return String.class;
                case 1:
                    return SeismicMarker.class;
                case 2:
                    return Color.class;
                default:
                    return Object.class;
            }
        }
    }
    private final TableModelMarkers model = new TableModelMarkers();
    private static final String[] titles = {"Depth", "Name", "Colour"};
    /**
     * Starting widths for the three columns, applied in init.
     */
    private static final int[] widths = {30, 30, 20};
    /**
     * units and type are passed to DepthUtils.convFromM for every depth cell; init() takes them
     * from the well.
     */
    char units;
    char type;
    /**
     * The well's shared marker collection; this dialog observes it while open and reads rows from
     * it on demand.
     */
    Markers markers;

    private final Well well;

    /**
     * initComponents must run first because init configures jTableMarkers and the buttons it
     * creates; SQLException from init reaches the caller.
     */
    public DialogMarkers(Frame parent, boolean modal, Well well) throws SQLException, SBException {
        super(parent, modal);

        this.well = well;
        initComponents();
        init();
    }

    private void init() throws SQLException {

        SB.setTableHeaderBold(jTableMarkers);

        final TableColumnModel columnModel = jTableMarkers.getTableHeader().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(titles[i]);
            columnModel.getColumn(i).setWidth(widths[i]);
        }
        jTableMarkers.setDefaultRenderer(Color.class, new ColourRenderer(true));
        setTitle("Seismic Markers : " + well.getWellName());

        // markers, units and type are all set before fireTableDataChanged so the first repaint
        // uses the right conversion.
        markers = well.getMarkers();
        units = well.getWellUnits();
        type = well.getType();
        model.fireTableDataChanged();
        // testMaster may refresh markers from the master and show a warning before the dialog is
        // visible.
        testMaster();
        // The observer added here is removed only in jButtonCloseActionPerformed.
        markers.addObserver(this);

        getRootPane().setDefaultButton(jButtonClose);

        // Without write permission only Delete is disabled here; Add and Edit still open
        // DialogSeismicMarker, which disables its own OK button.
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonDelete.setEnabled(false);
        }
    }

    @Override
    public void update(Observable obs, Object obj) {
        try {
            // Reference comparison, so only notifications from the well's current markers object
            // refresh the table.
            if (obs == well.getMarkers()) {
                model.fireTableDataChanged();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed so they do not propagate back into the
            // notifying call.
            System.out.println("Exception in update method: " + e);
        }
    }

    @Override
    public Well getWell() {
        return well;
    }

    @Override
    public void testMaster() {
        try {
            // With no casing master the Master button is hidden. Otherwise markers are refreshed
            // from the master, and a false result means the two sets differ.
            if (!well.getDataModel().hasCasingMaster()) {
                jButtonMatch.setVisible(false);
            } else if (!well.getMarkers().updateFromMaster(well.getWellID(), well.getWellCode())) {
                JOptionPane.showMessageDialog(getParent(), "Master seismic markers table is different: use Match for comparison", "Markers", JOptionPane.WARNING_MESSAGE);
            }
        } catch (SBException | SQLException | SBPermissionException ex) {
            // Failures from the master update are reported and logged but leave the dialog usable.
            JOptionPane.showMessageDialog(getParent(), "Error from casing_master update: " + ex.getMessage(), "Markers", JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
    }

    /** Following Netbeans GUI builder generated code: edit carefully if edit using Netbeans GUI builder */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jButtonClose = new JButton();
        jButtonDelete = new JButton();
        jButtonHelp = new JButton();
        jButtonAdd = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableMarkers = new JTable();
        jButtonEdit = new JButton();
        jButtonMatch = new JButton();

        // Disposal on close is paired with the window listener below, which routes closing through
        // the Close handler so the observer is removed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(237, 285));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.setMaximumSize(new Dimension(59, 23));
        jButtonHelp.setMinimumSize(new Dimension(59, 23));
        jButtonHelp.setPreferredSize(new Dimension(59, 23));
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add..");
        jButtonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        // The table uses the inner model, which reads rows from markers.
        jTableMarkers.setModel(model);
        jTableMarkers.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableMarkersMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableMarkers);

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonMatch.setText("Master...");
        jButtonMatch.setToolTipText("");
        jButtonMatch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonMatchActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jButtonMatch))
                .addContainerGap())
        );

        // All six buttons share one width.
        layout.linkSize(new Component[] {jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp, jButtonMatch}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jButtonMatch)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonHelp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose)
                        .add(11, 11, 11))))
        );

        pack();
    }// </editor-fold>

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        // Without deleteObserver the markers collection would keep a reference to the disposed
        // dialog and keep calling update.
        markers.deleteObserver(this);
        dispose();
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {

        // getSelectedRow returns -1 when nothing is selected.
        if (jTableMarkers.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No row selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final LinkedList<SeismicMarker> toDelete = new LinkedList<>();
        // Markers are collected before deleting because removing rows would shift the remaining
        // indices.
        for (int row : jTableMarkers.getSelectedRows()) {
            toDelete.add(markers.get(row));
        }

        // With 3 rows selected the prompt reads "Really delete these 3 markers?"; with 1 it reads
        // "Really delete this marker?".
        final int option = JOptionPane.showConfirmDialog(this,
            "Really delete " + (toDelete.size() > 1 ? "these " + toDelete.size() + " markers?" : "this marker?"),
            this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        try {
            // Delete and commit happen first, then observers are notified. The selection is
            // cleared because its rows no longer exist, and the table is refreshed directly
            // whatever the notification does.
            well.deleteMarkers(toDelete);
            well.getDataModel().commit();
            well.getMarkers().notifyObservers();
            jTableMarkers.clearSelection();
            model.fireTableDataChanged();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            // A database failure rolls back the pending deletion before the error is shown.
            getWell().getDataModel().doRollback();
            rensaza.FrameRensaza.showStackError("Error", sql, getWell().getDataModel());
        }
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
        try {
            // A null marker puts the dialog in add mode.
            final DialogSeismicMarker dialog = new DialogSeismicMarker(this, true, well, well.getWellUnits(), null);
            dialog.setLocation(this.getLocation().x + 25, this.getLocation().y + 25);
            dialog.setVisible(true);

            // isOK is true only after the child dialog committed, so a cancel or error causes no
            // refresh.
            if (dialog.isOK) {
                model.fireTableDataChanged();
            }
        } catch (SQLException sql) {
            rensaza.FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {

        FrameRensaza.openHelp("dialogmarkers.html");
    }

    private void formWindowClosing(WindowEvent evt) {
        // Closing the window takes the same path as the Close button.
        jButtonCloseActionPerformed(null);
    }

    private void jButtonEditActionPerformed(ActionEvent evt) {
        // Edit needs exactly one selected row; 0 or 2 or more rows show the message.
        if (jTableMarkers.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Please select a single row to edit", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final SeismicMarker marker = markers.get(jTableMarkers.getSelectedRow());
        try {
            final DialogSeismicMarker dialog = new DialogSeismicMarker(this, true, well, well.getWellUnits(), marker);
            dialog.setLocation(this.getLocation().x + 25, this.getLocation().y + 25);
            dialog.setVisible(true);

            if (dialog.isOK) {
                model.fireTableDataChanged();
            }
        } catch (SQLException sql) {
            rensaza.FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        }
    }

    // Double click edits the row
    private void jTableMarkersMouseClicked(MouseEvent evt) {
        // A click count of 2 or more counts as a double click and runs Edit.
        if (evt.getClickCount() > 1) {
            jButtonEditActionPerformed(null);
        }
    }

    private void jButtonMatchActionPerformed(ActionEvent evt) {
        try {
            // Builds a workspace on the well's data model. Interpretations are loaded before the
            // well is added to it.
            final SBdb ws = new SBdb(well.getDataModel());
            well.loadInterps();
            final WsWell wsWell = ws.addWellToWorkspace(well);
            // The match dialog is non-modal, so setVisible returns at once and the refresh below
            // runs as it opens, not after it closes.
            final DialogMatchMarkers dialog = new DialogMatchMarkers(this, false, ws, wsWell, well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            dialog.load();
            dialog.setVisible(true);
            model.fireTableDataChanged();

        } catch (SBException | SQLException se) {
            StackError.showStackError(se);
        }
    }

    // Variables declaration - do not modify
    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonHelp;
    private JButton jButtonMatch;
    private JScrollPane jScrollPane1;
    private JTable jTableMarkers;
    // End of variables declaration
}
