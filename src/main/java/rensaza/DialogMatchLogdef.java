/*
 * Lets the user pair each log definition from a workspace database with a log definition in a
 * target database, shown as a table with workspace fields on the left, an arrow, and the linked
 * target fields on the right. The constructor loads and sorts the workspace definitions, then
 * fills a combo of target definitions. It also pre-links rows by abbreviation before building the
 * table model. The model reads and writes links directly on the shared LogDef list. A row with no
 * match can be added to the target through an editing dialog, and in wizard mode OK refuses to
 * close while any row is unlinked.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ArrowCellRenderer;

import model3.LogDef;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;

public class DialogMatchLogdef extends DialogMatch {

    /**
     * Column indices used by the model, the header loop and the editor setup; each must equal the
     * position of its entry in colTitles and colWidths.
     */
    private static final int COL_DONOR_ABR = 0;
    private static final int COL_DONOR_NAME = 1;
    private static final int COL_DONOR_UNITS = 2;
    private static final int COL_DONOR_STYLE = 3;
    private static final int COL_ARROW = 4;
    private static final int COL_HOST_ABR = 5;
    private static final int COL_HOST_NAME = 6;    
    private static final int COL_HOST_UNITS = 7;
    private static final int COL_HOST_STYLE = 8;

    private static final String[] colTitles = {
        "Abr", "Name", "Units", "Style", "",
        "Abr", "Name", "Units", "Style" };
    
    /**
     * The loop in init reads colWidths by the same index as colTitles, so both arrays must have
     * one entry per column.
     */
    private static final int[] colWidths = {
        20, 30, 30, 30, 20,
        20, 30, 30, 30 
    };

    /**
     * ***********************************************************************************************************
     * TABLE MODEL *
     * *********************************************************************************************************
     */
    private class TableModelMatchLogdef extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return logDef.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int row, int columnIndex) {
            // Swing can still ask for a value while the list is empty, and the get below would
            // then throw.
            if (logDef.isEmpty()) {
                return null;
            }
            LogDef l = logDef.get(row);
            switch (columnIndex) {
                case COL_DONOR_ABR:
                    return l.getAbr();
                case COL_DONOR_NAME:
                    return l.getTitle();
                case COL_DONOR_UNITS:
                    return l.getUnits();
                case COL_DONOR_STYLE:
                    // The style column hands back the whole LogDef so a renderer can draw from all
                    // of its fields.
                    return l; // for renderer.
                case COL_ARROW:
                    // True turns on the arrow renderer for rows that already have a link.
                    return (l.getLink() != null) ? true : false;
                case COL_HOST_ABR:
                    // An unlinked row shows a prompt here, while the other host columns stay
                    // blank.
                    return (l.getLink() != null) ? l.getLink().getAbr(): "<Select>";
                case COL_HOST_NAME:
                    return (l.getLink() != null) ? l.getLink().getTitle() : null;
                case COL_HOST_UNITS:
                    return (l.getLink() != null) ? l.getLink().getUnits() : null;
                case COL_HOST_STYLE:
                    return l.getLink();
                default:
                    assert false;
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int columnIndex) {
            switch (columnIndex) {
                // Only the host abbreviation cell is editable, and its editor is the
                // target-definition combo.
                case COL_HOST_ABR: return true;
                default: return false;
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            switch (col) {
                case COL_HOST_ABR:                    
                    // Picking "<None>" passes a String rather than a LogDef, so the row's link is
                    // cleared.
                    logDef.get(row).setLink((obj instanceof LogDef) ? (LogDef) obj : null);
                    break;
                default:
            }
        }

        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_ARROW: return Boolean.class;            
                default: return String.class;
            }
        }
    }
    private final List<LogDef> logDef = new ArrayList<>();
    private final JComboBox dbCombo = new JComboBox();

    /**
     * The workspace database `ws` is used only in the constructor, while this target is read again
     * by fillCombo, matchAll and add.
     */
    private final SBdb db; // target database.

    public DialogMatchLogdef(Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard) throws SQLException {
        super(parent, modal, inWizard);
        this.db = db;
        logDef.addAll(ws.getLogDefs());
        Collections.sort(logDef);
        // Runs after the list is filled, because matchAll and the table model both read logDef.
        init();
    }

    private void init() throws SQLException {
        // The combo is filled before the table so the host-column editor already holds every
        // target definition.
        fillCombo();
        matchAll();

        TableModelMatchLogdef model = new TableModelMatchLogdef();
        final ActionListener addAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                add();
            }
        };

        // Only the add action is wired here, and it calls add() for the selected row.
        super.init(model, "Match Wireline Log Headers",null,null,null,addAction,null,null,null,null,null) ;

        for (int i = 0; i < colTitles.length; i++) {
            jTableMatch.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            jTableMatch.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);

        }
        // Caps the arrow column so it stays narrow when the table is resized.
        jTableMatch.getColumnModel().getColumn(COL_ARROW).setMaxWidth(TableModelMatchSamples.colWidths[COL_ARROW]);

        jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        jTableMatch.getColumnModel().getColumn(COL_HOST_ABR).setCellEditor(new DefaultCellEditor(dbCombo));
        jTableMatch.getColumnModel().getColumn(COL_HOST_ABR).setCellRenderer(new ComboCellRenderer());

        SB.setTableHeaderBold(jTableMatch);
    }
    
    private void fillCombo() throws SQLException {
        dbCombo.removeAllItems();
        dbCombo.addItem("<None>");
        // Copied into a fresh list and sorted, so the choices appear in the same order as the
        // workspace rows.
        ArrayList logDefs = new ArrayList(db.getLogDefs());
        Collections.sort(logDefs);
        for (Object o : logDefs) {
            dbCombo.addItem((o));
        }        

    }

    private void matchAll() throws SQLException {
        for (LogDef l : logDef) {
            // Rows that are already linked keep their link, and only empty rows get a match looked
            // up by abbreviation.
            if (l.getLink() == null) {
                l.setLink(db.getLogDef(l.getAbr()));               
            }
        }        
    }

    private void add() {
        // Exactly one row must be selected; with zero or several selected the user is told and
        // nothing changes.
        if (jTableMatch.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one row from the table to add.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        LogDef wsLD = logDef.get(getSeletedRows().get(0));
        // Adding a row that already has a link would create a second target definition for it, so
        // that case is refused.
        if (wsLD.getLink() != null) {
            JOptionPane.showMessageDialog(this, "This item is already linked!", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The editing dialog gets a copy, and the values saved to the database are read from that
        // copy, so edits in the dialog reach the stored definition.
        LogDef copy = new LogDef(wsLD);
        DialogLogDef dialog = new DialogLogDef(this, true, copy,null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);        
        if (dialog.isOK()) {
            // This may be a new log definition so stash in the db now:
            try {
                // The row is linked only after the commit succeeds, so a failed insert leaves it
                // unlinked.
                LogDef dbDef = db.addLogDef(copy.getAbr(), copy.getTitle(), copy.getUnits(), copy.getMinval(), copy.getMaxval(),
                        copy.isAsLog(), copy.getBackColour(), copy.getLineColour(), copy.getPenStyle(), copy.getTraceStyle(),
                        copy.getPenWidth(), copy.getWrapTrace(), copy.getSymbol() );
                db.commit();
                wsLD.setLink(dbDef);
                refreshSorter();
                // The new definition must appear among the choices for other rows, so the combo is
                // filled again.
                fillCombo();
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException | SBException sql) {
                FrameRensaza.showStackError("SQL Error", sql,db);
            }

        }

    }


    @Override
    void OK() {
        // Outside the wizard, rows may be left unlinked and OK closes at once.
        if (inWizard) {
            for (LogDef ld : logDef) {
                if (ld.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match every item.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        }
        super.OK();
    }

    
}
