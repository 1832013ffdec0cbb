/*
 * Edits one composite standard in a table model that holds both its header values and its event
 * rows. The constructor fills the model from a given standard, then listens for table changes to
 * mark the frame unsaved; the three import methods, used by drag and drop, add rows and do the
 * same. Save validates the header panel and the CSU values, then updates the standard or creates
 * it, commits and notifies observers. The title shows the name and a trailing asterisk while
 * changes are unsaved.
 */
package rensaza.model2.event;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import rensaza.TaxonTransferHandler;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatus;

/**
 * Desktop frame for editing a composite standard (or a new one when none is given). Events, taxa
 * and other standards' events can be dropped on it; Save writes the standard through the model.
 */
public class InternalFrameCmpStd extends JInternalFrame implements SbugsStatus {

    private static final Logger LOGGER = Logger.getLogger(InternalFrameCmpStd.class.getName());

    private final SBdb db;
    /**
     * Null for a new standard until the first successful add, after which later saves update the
     * stored standard instead of adding another.
     */
    private CompositeStandard cmpStd;
    /**
     * Holds the header values (name, age range, top and base CSU, parents) and the event rows that
     * Save writes.
     */
    private final TableModelCmpStd model;
    /**
     * STORED or NOTSTORED; any value other than STORED makes the title carry an asterisk and makes
     * Close ask first.
     */
    private Color status;

    public InternalFrameCmpStd(CompositeStandard std, SBdb db) throws SQLException {
        super("", true, true, true, true);
        this.db = db;
        this.cmpStd = std;
        // The model must exist before initComponents, which builds the table from it.
        model = new TableModelCmpStd(db.getTaxonService(), db.getSynonymService());
        initComponents();
        // panelHdr is created in initComponents, so it can only be initialised after that call.
        panelHdr.init(this, model, db, cmpStd);
        model.setupTable(jTableCmpStd);
        // Events are dragged out of the table, but drops land on the frame itself, which is the
        // target the transfer handler imports into.
        jTableCmpStd.setTransferHandler(new TaxonTransferHandler(db, null));
        jTableCmpStd.setDropTarget(null);
        setTransferHandler(new TaxonTransferHandler(db, null));
        if (cmpStd != null) {
            cmpStd.loadEvents();
            // A parent scheme id of zero or less means no parent scheme, so null is passed.
            IGDScheme parentScheme = cmpStd.getParentSchID() > 0 ? db.getIGDScheme(cmpStd.getParentSchID()) : null;
            model.updateFields(cmpStd.getName(), cmpStd.getMinAge(), cmpStd.getMaxAge(),
                    cmpStd.getTopCSU(), cmpStd.getBaseCSU(), cmpStd.isAgeScale(), parentScheme, cmpStd.getParentCmpStd());
            // Each stored event becomes a builder row carrying its dictionary event, in the order
            // getEvents returns them.
            List<CompositeStandardEvent.Builder> events = new LinkedList<>();
            for (CompositeStandardEvent event : cmpStd.getEvents(false)) {
                events.add(CompositeStandardEvent.Builder.copyOf(event).event(event.getEvent()));
            }
            model.setEvents(events);
        }
        panelHdr.setFields();
        // A new standard starts unsaved, so its title reads "Composite Standard : <new> *".
        status = (cmpStd == null) ? SbugsStatus.NOTSTORED : SbugsStatus.STORED;
        // Registered only after the initial fill, so loading does not count as an edit; any later
        // change to the table marks the frame unsaved.
        model.addTableModelListener(e -> setStatus(SbugsStatus.NOTSTORED));
        updateTitle();
        pack();
    }

    public CompositeStandard getCmpStd() {
        return cmpStd;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    private void setStatus(Color status) {
        this.status = status;
        updateTitle();
    }

    /**
     * For a stored standard named A, the title is "Composite Standard : A"; after an edit it
     * becomes "Composite Standard : A *".
     */
    private void updateTitle() {
        String name = (cmpStd == null) ? "<new>" : cmpStd.getName();
        setTitle("Composite Standard : " + name + (status == SbugsStatus.STORED ? "" : " *"));
    }

    /**
     * Adds the dropped events of another composite standard, with their CSU values.
     */
    public void importCmpStdEvents(Collection<?> events) {
        // Counts only builders the model accepts; other dropped objects and rejected builders are
        // skipped, and when nothing is added the table and status stay untouched.
        int nAdded = 0;
        for (Object obj : events) {
            if (obj instanceof CompositeStandardEvent.Builder builder && model.importEvent(builder))
                nAdded++;
        }
        if (nAdded > 0) {
            model.fireTableDataChanged();
            setStatus(SbugsStatus.NOTSTORED);
        }
    }

    /**
     * Adds a row for each type of each dropped dictionary event.
     */
    public void importEvents(Collection<?> events) {
        // importEvent returns how many rows an event added, so nAdded sums rows, not events;
        // non-event objects are ignored.
        int nAdded = 0;
        for (Object obj : events) {
            if (obj instanceof SBEvent event)
                nAdded += model.importEvent(event);
        }
        if (nAdded > 0) {
            model.fireTableDataChanged();
            setStatus(SbugsStatus.NOTSTORED);
        }
    }

    /**
     * Adds the generating events of the dropped taxa, creating them where missing.
     *
     * @return true when any row was added
     */
    @SuppressWarnings("unchecked")
    public boolean importTaxa(Collection<?> taxa) {
        try {
            // Only Taxon objects are passed on, and the model receives db along with the list.
            List<Taxon> list = new LinkedList<>();
            for (Object obj : taxa) {
                if (obj instanceof Taxon taxon)
                    list.add(taxon);
            }
            int nAdded = model.importTaxa(list, db);
            if (nAdded > 0) {
                model.fireTableDataChanged();
                setStatus(SbugsStatus.NOTSTORED);
            }
            return nAdded > 0;
        } catch (SQLException | SBPermissionException ex) {
            SbugsExceptionHandler.showStackError(ex);
            return false;
        }
    }

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Both checks run before anything is written; an invalid field shows a warning and
            // leaves the standard and the database untouched.
            panelHdr.validateFields(db, cmpStd);
            model.validateCSU();
        } catch (InvalidFieldException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The age-scale flag comes from the header panel, while the other values come from the
            // model.
            boolean isAgeScale = panelHdr.isAgeScale();
            // An existing standard is updated in place; otherwise the new one is kept in cmpStd,
            // so the next Save takes the update path.
            if (cmpStd != null) {
                cmpStd.update(model.stdName, model.minAge, model.maxAge, model.topCSU,
                        model.baseCSU, isAgeScale, model.getEvents(), model.getParentSchID(),
                        model.getParentCmpStd());
            } else {
                cmpStd = db.addCompositeStandard(model.stdName, model.minAge, model.maxAge, model.topCSU,
                        model.baseCSU, isAgeScale, model.getEvents(), null, model.getParentSchID(),
                        model.getParentCmpStd());
            }
            // Observers are notified only after the commit, and the frame is marked stored last,
            // so a failing commit leaves the asterisk showing.
            db.commit();
            cmpStd.notifyObservers();
            setStatus(SbugsStatus.STORED);
        } catch (IllegalStateException | InvalidFieldException | SBPermissionException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBException | SQLException sql) {
            db.doRollback();
            LOGGER.log(Level.WARNING, null, sql);
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        // Only an unsaved frame asks; any answer other than Yes, including closing the prompt,
        // keeps the frame open.
        if (status != SbugsStatus.STORED
                && JOptionPane.showConfirmDialog(this, "Close without saving changes to composite?",
                        getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        dispose();
    }

    private void initComponents() {
        panelHdr = new JPanelCmpStdHeader();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCmpStd = new JTableCmpStd(model);
        jButtonSave = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableCmpStd);

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(evt -> jButtonSaveActionPerformed(evt));

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(evt -> jButtonCloseActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelHdr, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonSave)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonClose, jButtonSave});
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelHdr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSave)
                    .addComponent(jButtonClose))
                .addContainerGap())
        );
    }

    /**
     * These components are assigned in initComponents, which the constructor calls before any
     * other use of them.
     */
    private JPanelCmpStdHeader panelHdr;
    private javax.swing.JScrollPane jScrollPane1;
    private JTableCmpStd jTableCmpStd;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonClose;
}
