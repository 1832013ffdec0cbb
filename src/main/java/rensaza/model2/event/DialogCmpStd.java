/*
 * A Swing dialog that creates a composite standard or edits one: its header values, its table of
 * events with CSU values, and how those events relate to a parent composite standard. Each
 * constructor loads the standard's events, records when the standard was last updated, builds the
 * table model and components, then calls init, which fills the header, merges parent events and
 * applies write permissions. The table model is the state that every handler shares: buttons add,
 * edit, delete, prune, rescale and retarget events in it. OK writes the model back by updating the
 * standard or by adding a new one, then commits; callers read isOK and getCmpStdAdded once the
 * dialog has closed.
 */
package rensaza.model2.event;

import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.event.EventType;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import rensaza.DialogSelectGroup;
import rensaza.InternalFrameEventDict;
import rensaza.uiutil.audit.JPanelAuditLine;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Audit;
import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.LOC;
import model3.Lastval;
import model3.SBEvent;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.WellEvent;
import model3.WellInterp;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.table.ColumnHeaderToolTips;

/**
 * UI for creating/editing composite standard definition.
 */
public class DialogCmpStd extends JDialog {

    /**
     * Database used for lookups, permission checks, saves and commits. It can differ from
     * cmpStd.getDatabase() when the standard comes from an offline workspace, and the OK handler
     * and getEventCopy branch on that difference.
     */
    private final SBdb db;
    /**
     * Holds the header values (name, ages, CSU range, parent scheme and parent standard) and the
     * list of event builders. The table, the header panel and every button handler read and write
     * this one object.
     */
    private final TableModelCmpStd model;
    /**
     * Set to true only after a save and commit succeed in the OK handler, so a cancel, a
     * validation failure or a save error all leave it false.
     */
    private boolean isOK = false;
    /**
     * The standard being edited, or null when a new one is being added. Whether it is null chooses
     * the title, the save path, the cancel comparison and whether parent events are merged.
     */
    private final CompositeStandard cmpStd;
    /**
     * Audit update time of the standard when the dialog opened, or null for a new standard. OK
     * compares it with the current time to detect changes made elsewhere while the dialog was
     * open.
     */
    private final Date cmpStdUpdated;

    public boolean isOK() {
        return isOK;
    }

    /**
     * Set only when OK creates a standard: a brand-new one, or a copy of an offline one added to
     * db. It stays null when an existing connected standard is updated in place.
     */
    CompositeStandard cmpStdAdded = null;
    /**
     * Used by the prune handler to record a failure to load the parent's events.
     */
    static final Logger LOGGER = Logger.getLogger(DialogCmpStd.class.getName());

    /**
     * The events are loaded before the update time is captured and before init runs, because
     * initEvents and the cancel check read them. The model must exist before initComponents, which
     * builds the table on it, and init needs those components, so these steps must stay in this
     * order.
     */
    public DialogCmpStd(java.awt.Frame parent, boolean modal, SBdb db, CompositeStandard std) throws SQLException, SBException {
        super(parent, modal);
        if (std != null) {
            std.loadEvents();
            cmpStdUpdated = std.getAudit().getUpdated();
        } else {
            cmpStdUpdated = null;
        }
        this.cmpStd = std;
        this.db = db;
        model = new TableModelCmpStd(db.getTaxonService(), db.getSynonymService());
        initComponents();
        init();
    }

    /**
     * Follows the frame-owned constructor step for step and differs only in the owner type, so a
     * change to one belongs in the other too.
     */
    public DialogCmpStd(javax.swing.JDialog parent, boolean modal, SBdb db, CompositeStandard std) throws SQLException, SBException {
        super(parent, modal);
        if (std != null) {
            std.loadEvents();
            cmpStdUpdated = std.getAudit().getUpdated();
        } else {
            cmpStdUpdated = null;
        }
        this.cmpStd = std;
        this.db = db;
        model = new TableModelCmpStd(db.getTaxonService(), db.getSynonymService());
        initComponents();
        init();
    }

    /**
     * Reads the last used synonym scheme id from Lastval under the key "SYNSCHID", falling back to
     * 1. It passes the id to the model, which the move-to-preferred handler relies on, and shows
     * the scheme name. An SQL error is only logged, so the model keeps whatever scheme id it had
     * before.
     */
    public void setSynSch() {
        try {
            int synSchID = Lastval.getInt(db, "SYNSCHID", 1);
            model.setSynSchemeID(synSchID);
            jLabelSynonymScheme.setText(db.getSynSch(synSchID).getName());
        } catch (SQLException e) {
            Logger.getLogger(InternalFrameEventDict.class.getName()).log(Level.WARNING, null, e);
        }
    }

    /**
     * Runs after initComponents because it configures components that must already exist. It ends
     * with pack so the size fits the header and title set here.
     */
    private void init() throws SQLException, SBException {
        // This check runs only when the JVM has assertions enabled. Otherwise a disconnected db
        // surfaces later through the calls below.
        assert db.isConnected();
        model.setupTable(jTableCmpStd);
        setSynSch();
        // When the table has focus, ENTER triggers OK rather than Edit
        this.getRootPane().setDefaultButton(jButtonOK);
        // With a row sorter in place, view rows and model rows can differ. That is why every
        // handler converts selected view indexes with convertRowIndexToModel before calling
        // model.getEvent, and converts back with convertRowIndexToView when it selects a row.
        jTableCmpStd.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableCmpStd).attach();
        jTableCmpStd.getTableHeader().addMouseMotionListener(
                ColumnHeaderToolTips.createColumnHeaderToolTips(TableModelCmpStd.tooltips, jTableCmpStd));

        // The first setFields shows the model's initial values. In edit mode it is called again
        // after updateFields has loaded the stored header.
        panelHdr.init(this, model, db, cmpStd);
        panelHdr.setFields();

        if (cmpStd != null) {
            this.setTitle("Composite Standard : Edit");
            IGDScheme parentScheme = null;
            // The parent scheme is looked up only for a positive id. If the lookup fails, the
            // error is shown and editing continues with a null parent scheme.
            if (cmpStd.getParentSchID() > 0) {
                try {
                    parentScheme = db.getIGDScheme(cmpStd.getParentSchID());
                } catch (SQLException sql) {
                    SbugsExceptionHandler.showStackError(sql);
                }
            }
            // Copies the stored header into the model so that the header panel and the later OK
            // save both work from the model rather than from cmpStd.
            model.updateFields(cmpStd.getName(), cmpStd.getMinAge(), cmpStd.getMaxAge(),
                    cmpStd.getTopCSU(), cmpStd.getBaseCSU(), cmpStd.isAgeScale(), parentScheme, cmpStd.getParentCmpStd());
            panelHdr.setFields();

            // The listener re-runs the merge whenever the model reports a change to its
            // "parentComposite" property, so choosing another parent in the header rebuilds the
            // inherited rows. It is registered only in edit mode, because initEvents dereferences
            // cmpStd.
            initEvents();
            model.addPropertyChangeListener(evt -> {
                if ("parentComposite".equals(evt.getPropertyName())) {
                    initEvents();
                }
            });
            // Disables OK for a standard this user cannot write. The later permission check
            // disables it again and replaces this tooltip with the standard's denial reason.
            if (!cmpStd.canWrite(db, null)) {
                jButtonOK.setEnabled(false);
                jButtonOK.setToolTipText("This is a read-only Composite Standard");
            }
            Audit audit = cmpStd.getAudit();
            String creator = "";
            // Creator and modifier abbreviations are looked up only when the audit holds a
            // positive user id and the standard has a database. Otherwise the audit line shows a
            // blank name.
            if (audit.getCreator() > 0 && cmpStd.getDatabase() != null) {
                creator = cmpStd.getDatabase().getUser(audit.getCreator()).getAbr();
            }

            String modifier = "";
            if (audit.getModifier() > 0 && cmpStd.getDatabase() != null) {
                modifier = cmpStd.getDatabase().getUser(audit.getModifier()).getAbr();
            }
            jPanelAudit.setAuditText(creator, audit.getCreated(), modifier, audit.getModified());
            jCheckBoxArchived.setSelected(cmpStd.isArchived());
        } else {
            this.setTitle("Composite Standard : Add");
        }

        model.fireTableDataChanged();

        // For an existing standard, that standard's own write permission decides. For a new one,
        // the general write permission on db decides. In both cases the denial reason becomes the
        // OK tooltip.
        if ((cmpStd != null && !cmpStd.canWrite(db, null)) || (cmpStd == null && !SBRestrictable.canWrite(db))) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(cmpStd != null ? cmpStd.getDeniedReason(db, "composite standard", false) : SBRestrictable.getDeniedReason(false));
        }
        // Inserting a group depends only on write permission for db, whatever the permission on
        // this particular standard.
        if (!SBRestrictable.canWrite(db)) {
            jButtonInsertGroup.setEnabled(false);
        }
        pack();
    }

    /**
     * Call when parent changes
     */
    private void initEvents() {
        // we split these into ones we own, and ours that are also in the parent, and ones that the parent has
        // initially none of our explicit ones are from the parent.
        // We just add all the parent events, but mark them as from parent
        try {
            // The event list is rebuilt from the stored standard and the current parent. Own
            // events come first, then inherited parent events, then explicit exclusions, and
            // model.setEvents receives the result.
            cmpStd.loadEvents();
            List<CompositeStandardEvent.Builder> events = new LinkedList<>();
            for (CompositeStandardEvent event : cmpStd.getEvents(false)) {
                events.add(getEventCopy(event));
            }
            // Each parent event falls into one of three cases. If it has no own match and is not
            // excluded, a copy marked as inherited is added. If an own event matches, the own row
            // stays and the parent copy is attached to the first matching own event as
            // matchingParentEvent. If it is excluded with no own match, nothing is added here.
            // Example: own {A}, excluded {B}, parent {A, B, C} gives A (with parent A attached),
            // then C inherited, then the exclusion entry for B.
            if (model.getParentCmpStd() != null) {
                // we need to loop through the parents events and see if they are different to all our events
                List<CompositeStandardEvent.Builder> excludedEvents = this.cmpStd.getEventsNotInherited();

                List<CompositeStandardEvent.Builder> inheritedEvents = new LinkedList<>();
                for (CompositeStandardEvent parentEvent : model.getParentCmpStd().getEvents(true)) {
                    boolean hasMatch = events.stream().anyMatch(e -> e.matches(parentEvent));
                    boolean excludes = excludedEvents.stream().anyMatch(e -> e.matches(parentEvent));
                    if (!hasMatch && !excludes) {
                        CompositeStandardEvent.Builder eventCopy = getEventCopy(parentEvent);
                        eventCopy.inheritedFromParent = true;
                        inheritedEvents.add(eventCopy);
                    } else if (hasMatch) {
                        CompositeStandardEvent.Builder parentEventCopy = getEventCopy(parentEvent);
                        parentEventCopy.inheritedFromParent = true;
                        events.stream().filter(e -> e.matches(parentEvent)).findFirst().ifPresent(overridingEvent -> overridingEvent.matchingParentEvent = parentEventCopy);
                    }
                }
                // Inherited events go after own events, and exclusions are appended last, so every
                // exclusion entry shows up in the table.
                events.addAll(inheritedEvents);
                // having added the explicitly exclude events from the list, we know where they are
                events.addAll(excludedEvents);
            }
            model.setEvents(events);
        } catch (SQLException | SBException e) {
            // Checked errors are wrapped unchecked. From init this escapes the constructor, and
            // from the property listener it reaches whatever fired the change.
            throw new RuntimeException(e);
        }
    }

    /**
     * Moves each selected event to a dictionary event based on its taxon's preferred name under
     * the model's synonym scheme. Rows are first sorted into three skip counts and a work list,
     * the user confirms a summary, and then each row is matched to an existing dictionary event or
     * given a newly added one.
     */
    private void jButtonSetPref(ActionEvent e) {
        int[] selection = jTableCmpStd.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No row(s) selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // list of selected rows to update
        List<CompositeStandardEvent.Builder> toUpdate = new LinkedList<>();
        int noTaxon = 0;
        int noPref = 0;
        int noNameMatch = 0;
        try {
            for (int i = 0; i < selection.length; i++) {
                CompositeStandardEvent.Builder csEvent = model.getEvent(jTableCmpStd.convertRowIndexToModel(selection[i]));
                SBEvent sbEvent = csEvent.getEvent();
                // The tests run in this order because the later two dereference the taxon. An
                // event whose name does not contain the taxon's plain name is skipped, because the
                // replacement below substitutes exactly that text.
                if (sbEvent.getTaxon() == null) {
                    noTaxon++;
                    continue;
                } else if (sbEvent.getTaxon().getPreferred(model.getSynSchemeID()) == null) {
                    noPref++;
                    continue;
                } else if (!sbEvent.getName().contains(sbEvent.getTaxon().toString(false, false, false))) {
                    noNameMatch++;
                    continue;
                }
                toUpdate.add(csEvent);
            }
            // Default message provides information about events that will not be switched ...
            String msg = "";
            // When nothing qualifies, the user gets a warning and no confirmation is asked.
            // Example: 3 rows selected, 1 with no taxon and 2 with no preferred name, ends here.
            if (toUpdate.isEmpty()) {
                msg = "No selected rows are suitable for switching.";
                JOptionPane.showMessageDialog(this, msg, this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (noTaxon > 0) {
                msg += noTaxon + " event(s) will not be switched (no taxon)\n";
            }
            if (noPref > 0) {
                msg += noPref + " event(s) will not be switched (taxon has no preferred name)\n";
            }
            if (noNameMatch > 0) {
                msg += noNameMatch + " event(s) will not be switched (taxon name does not match event name)\n";
            }
            // Example: 5 rows selected, 1 with no taxon and 1 with no preferred name, gives two
            // skip lines followed by "3 will be switched."
            msg += toUpdate.size() + " will be switched.\nContinue?";
            // Only an explicit No cancels the switch. Closing the confirmation box without
            // choosing goes ahead.
            if (JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                return;
            }
            msg = "The following have been switched:\n\n";

            int nUpdated = 0;
            for (CompositeStandardEvent.Builder csEvent : toUpdate) {
                // The dictionary is searched for events on the preferred taxon, and an existing
                // event is reused only when the combined prefix, the name qualifiers around the
                // taxon name and the generate flag all match case-insensitively.
                int[] specIDs = {csEvent.getEvent().getTaxon().getPreferred(model.getSynSchemeID()).getSpecID()};
                List<SBEvent> prefEvents = SBEvent.search(db, specIDs);
                boolean matchFound = false;
                if (!prefEvents.isEmpty()) {
                    for (SBEvent sbEvent : prefEvents) {
                        if (sbEvent.getCombinedPrefix().equalsIgnoreCase(csEvent.getEvent().getCombinedPrefix())
                                && sbEvent.isGenerate() == csEvent.getEvent().isGenerate()) {
                            // The qualifiers are each name with its own taxon text removed.
                            // Example: a name "Foo bar acme" with taxon text "Foo bar" leaves "
                            // acme", and the dictionary name must leave the same text, ignoring
                            // case.
                            String prefEventNameQualifiers = sbEvent.getName().replace(sbEvent.getTaxon().toString(false, false, false), "");
                            String csEventNameQualifiers = csEvent.getEvent().getName().replace(csEvent.getEvent().getTaxon().toString(false, false, false), "");
                            if (prefEventNameQualifiers.equalsIgnoreCase(csEventNameQualifiers)) {
                                // The summary lists at most 50 switches. When the count reaches
                                // 50, one "etc" line is added and later switches add nothing. The
                                // same nUpdated counter is used for both matched and created
                                // events, so the limit covers both paths together.
                                if (nUpdated < 50) {
                                    msg += csEvent.getType().toString() + " " + csEvent.getEvent().getName() + " -> " + sbEvent.getName() + "\n";
                                } else if (nUpdated == 50) {
                                    msg += "etc...(first " + nUpdated + " only listed)\n";
                                }
                                // Replaces the row's event in place. The builder object stays in
                                // the model, so the table shows the new event after the final
                                // refresh.
                                csEvent.event(sbEvent);
                                nUpdated++;
                                matchFound = true;
                                break;
                            }
                        }
                    }
                }
                // With no dictionary match, a generated event is built whose name replaces the old
                // taxon text with the preferred taxon's text. It takes its discipline from the
                // preferred taxon and copies each EventType flag along with its well and scheme
                // prefixes.
                if (!matchFound) {
                    Taxon pref = csEvent.getEvent().getTaxon().getPreferred(model.getSynSchemeID());
                    if (csEvent.getEvent().getName().contains(csEvent.getEvent().getTaxon().toString(false, false, false))) {
                        String newEventName = csEvent.getEvent().getName().replace(csEvent.getEvent()
                                .getTaxon().toString(false, false, false), pref.toString(false, false, false));
                        SBEvent.Builder sbEventBuilder = new SBEvent.Builder().name(newEventName).taxon(pref).isGenerate(true).disc(pref.getDisc());
                        // Copy the event types and their prefixes
                        for (EventType evType : EventType.values()) {
                            sbEventBuilder.setUpType(evType, csEvent.getEvent().hasEvType(evType),
                                    csEvent.getEvent().getPrefix(evType, EventContext.WELL, false),
                                    csEvent.getEvent().getPrefix(evType, EventContext.SCHEME, false));
                        }
                        if (nUpdated < 50) {
                            msg += csEvent.getType().toString() + " " + csEvent.getEvent().getName() + " -> " + sbEventBuilder.getName() + "\n";
                        } else if (nUpdated == 50) {
                            msg += "etc...(first " + nUpdated + " only listed)\n";
                        }
                        // The new dictionary event is added through db at once, before the
                        // composite standard itself is saved by OK.
                        csEvent.event(db.addSBEvent(sbEventBuilder));
                        nUpdated++;
                    }
                }
            }
            model.fireTableDataChanged();
            // A row counts as not updated only when no dictionary event matched and no new event
            // was built for it.
            if (nUpdated < toUpdate.size()) {
                msg += "(one or more events were not updated because no dictionary event match found for preferred taxon and prefixed)";
            }

            JOptionPane.showMessageDialog(this, msg, this.getTitle(), JOptionPane.WARNING_MESSAGE);

        } catch (SBPermissionException | SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /**
     * Clone an event in either live or offline mode
     *
     * @param event
     * @return
     * @throws SQLException
     * @throws SBException
     */
    private CompositeStandardEvent.Builder getEventCopy(CompositeStandardEvent event) throws SQLException, SBException {
        // Builder copies are made so that table edits do not touch the stored events. A connected
        // database keeps the same event. Offline, the event is replaced by its linked event in db
        // and the audit is rebuilt against db. An unlinked offline event throws, because it would
        // have no counterpart in db. This reads cmpStd, so it is only usable in edit mode.
        CompositeStandardEvent.Builder copy = CompositeStandardEvent.Builder.copyOf(event);
        if (cmpStd.getDatabase().isConnected()) {
            copy.event(event.getEvent());
        } else {
            if (event.getEvent().getLink() == null) {
                throw new IllegalStateException("Unlinked event in workspace composite: " + event.getEvent());
            }
            copy.event(event.getEvent().getLink());
            copy.audit(new Audit(db, cmpStd.getDatabase(), event.getAudit()));
        }
        return copy;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // The custom table is built on the model, and setModel below assigns the same model again.
        jTableCmpStd = new JTableCmpStd(model);
        jButtonAdd = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonModify = new javax.swing.JButton();
        jButtonInsertGroup = new javax.swing.JButton();
        jButtonSaveAsGroup = new javax.swing.JButton();
        jPanelAudit = new JPanelAuditLine();
        jCheckBoxArchived = new javax.swing.JCheckBox();
        panelHdr = new rensaza.model2.event.JPanelCmpStdHeader();
        jButtonPrune = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabelSynonymScheme = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jButtonSetPref = new javax.swing.JButton();

        // Closing the window disposes it directly, so the unsaved-changes check in the Cancel
        // handler does not run.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(585, 400));

        java.awt.Container contentPane = getContentPane();

        jTableCmpStd.setModel(model);
        // A double-click on a row opens the edit dialog for it.
        jTableCmpStd.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableCmpStdMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableCmpStd);

        jButtonAdd.setText("Add event...");
        jButtonAdd.addActionListener(evt -> jButtonAddActionPerformed(evt));

        jButtonDelete.setText("Delete");
        jButtonDelete.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonDelete.addActionListener(evt -> jButtonDeleteActionPerformed(evt));

        jButtonEdit.setText("Edit event...");
        jButtonEdit.addActionListener(evt -> jButtonEditActionPerformed(evt));

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(evt -> jButtonHelpActionPerformed(evt));

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        jButtonModify.setText("Modify...");
        jButtonModify.setToolTipText("Adjust all CSU values");
        jButtonModify.addActionListener(evt -> jButtonModifyActionPerformed(evt));

        jButtonInsertGroup.setText("Insert group...");
        jButtonInsertGroup.setToolTipText("Insert a top/base event for all the taxa in a group");
        jButtonInsertGroup.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonInsertGroup.addActionListener(evt -> jButtonInsertGroupActionPerformed(evt));

        jButtonSaveAsGroup.setText("Save as group...");
        jButtonSaveAsGroup.setToolTipText("Create a group from selected event linked taxa");
        jButtonSaveAsGroup.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonSaveAsGroup.addActionListener(evt -> jButtonSaveAsGroupActionPerformed(evt));

        jCheckBoxArchived.setText("Archived");

        jButtonPrune.setText("Prune");
        jButtonPrune.setToolTipText("Remove all the events that are duplicated in a parent Composite Standard");
        jButtonPrune.addActionListener(evt -> jButtonPruneActionPerformed(evt));

        jLabelSynonymScheme.setText("Synonym Scheme Label");

        jLabel1.setText("Syn. Sch.:");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelSynonymScheme, javax.swing.GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
                        .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup()
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelSynonymScheme)
                                .addComponent(jLabel1))
                        .addContainerGap())
        );

        jButtonSetPref.setText("Move to pref...");
        jButtonSetPref.setToolTipText("Move selected events to events based on the taxon's preferred term");
        jButtonSetPref.setMargin(new java.awt.Insets(2, 8, 2, 8));
        // The method reference goes to jButtonSetPref, which shares its name with the button
        // field.
        jButtonSetPref.addActionListener(evt -> jButtonSetPref(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(contentPane);
        contentPane.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup()
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup()
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jPanelAudit, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonOK)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonHelp, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jButtonCancel))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addContainerGap()
                                                        .addComponent(jScrollPane1)))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup()
                                                .addComponent(jButtonSaveAsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonEdit, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonDelete, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonPrune, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonModify, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonInsertGroup, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jCheckBoxArchived)
                                                .addComponent(jButtonSetPref, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(panelHdr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );

        // Gives OK, Help and Cancel equal widths.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
                layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addComponent(panelHdr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup()
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jButtonAdd)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonEdit)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonDelete)
                                        .addGap(9, 9, 9)
                                        .addComponent(jButtonPrune)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonModify)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonInsertGroup)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonSaveAsGroup)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonSetPref)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 74, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxArchived))
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(jPanelAudit, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonHelp)
                                        .addComponent(jButtonOK)))
                        .addContainerGap())
        );

        pack();
        // The dialog is centred on its owner. init calls pack again afterwards and does not
        // reposition the dialog.
        setLocationRelativeTo(getOwner());
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // For a new standard any event counts as a change. For an existing one the model's events
        // are compared with the stored ones. Only the event list is checked, so a change to the
        // header alone closes without asking.
        if (((cmpStd == null) && model.hasEvents()) || ((cmpStd != null) && !cmpStd.equalsCompositeEvents(model.getEvents()))) {
            if (JOptionPane.showConfirmDialog(this, "Discard changes to event list?", this.getTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        this.dispose();
    }

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        HelpUtils.openHelp("howtousecmpstds.html#dialogcmpstd");
    }

    /**
     * The conflict check runs only when an update time was captured, which also guarantees that
     * cmpStd is non-null. Validation failures keep the dialog open.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        if (cmpStdUpdated != null && cmpStd.getAudit().getUpdated().after(cmpStdUpdated)) {
            int opt = JOptionPane.showConfirmDialog(this,
                    "Data refresh task has detected changes in the composite standard since you opened this dialog.\n"
                    + "If you continue, you will overwrite these changes.\nAre you sure you want to continue?",
                    getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            panelHdr.validateFields(db, cmpStd);
            model.validateCSU();
        } catch (InvalidFieldException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        boolean isAgeScale = panelHdr.isAgeScale();
        try {
            if (cmpStd != null) {
                // A standard from an offline workspace is not updated in place. It is added to db
                // as a new standard carrying its original audit, and it becomes cmpStdAdded.
                if (cmpStd.getDatabase() != db && !cmpStd.getDatabase().isConnected()) {  // this.cmpStd is offline
                    cmpStdAdded = db.addCompositeStandard(model.stdName, model.minAge, model.maxAge,
                            model.topCSU, model.baseCSU, isAgeScale, model.getEvents(),
                            new Audit(db, cmpStd.getDatabase(), cmpStd.getAudit()), model.getParentSchID(),
                            model.getParentCmpStd());
                } else {
                    cmpStd.update(model.stdName, model.minAge, model.maxAge, model.topCSU,
                            model.baseCSU, isAgeScale, model.getEvents(), model.getParentSchID(),
                            model.getParentCmpStd());
                    // The archived flag is written only on the in-place update path, and only when
                    // the checkbox differs from the stored value.
                    if (jCheckBoxArchived.isSelected() != cmpStd.isArchived()) {
                        cmpStd.setArchived(jCheckBoxArchived.isSelected());
                    }
                }
            } else {
                cmpStdAdded = db.addCompositeStandard(model.stdName, model.minAge, model.maxAge, model.topCSU,
                        model.baseCSU, isAgeScale, model.getEvents(), null, model.getParentSchID(),
                        model.getParentCmpStd());
            }
            // The commit comes after every write path, and observers of an existing standard are
            // notified only once the commit succeeds.
            db.commit();
            if (cmpStd != null) {
                cmpStd.notifyObservers();
            }
            isOK = true;
            dispose();
        } catch (IllegalStateException | InvalidFieldException | SBPermissionException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            ife.printStackTrace();
        } catch (SBException | SQLException sql) {
            db.doRollback();
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // A null builder makes the event dialog create a new event, which is then read from
            // dialog.builder.
            DialogCmpStdEvent dialog = new DialogCmpStdEvent(this, true, db, null, panelHdr.isAgeScale());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                model.addEvent(dialog.builder);
                // Following is needed since the Event selector does not provide a callback option
                // (i.e., event added not necessarily same as event selected)
                int index = jTableCmpStd.convertRowIndexToView(model.indexOf(dialog.builder));
                jTableCmpStd.getSelectionModel().setSelectionInterval(index, index);
            }
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re);
        }
    }

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
        // Editing needs exactly one selected row. Zero or several rows produce a warning.
        if (jTableCmpStd.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one row to edit", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selectedRow = jTableCmpStd.getSelectedRow();
        CompositeStandardEvent.Builder toEdit = model.getEvent(jTableCmpStd.convertRowIndexToModel(selectedRow));
        if (toEdit.inheritedFromParent) {
        }
        try {
            DialogCmpStdEvent dialog = new DialogCmpStdEvent(this, true, db, toEdit, panelHdr.isAgeScale());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            int index;
            if (dialog.isOK()) {
                model.sort(); // ensure updated event is placed correctly
                model.fireTableDataChanged();
                // Following needed since the model sort means that the item may no longer be at the selected index
                // nor, indeed, is it necessarily the same object!
                index = jTableCmpStd.convertRowIndexToView(model.indexOf(dialog.builder));
            } else {
                // After a cancelled edit, the original view row is selected again.
                index = selectedRow;
            }
            jTableCmpStd.getSelectionModel().setSelectionInterval(index, index);
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re);
        }
    }

    private void jTableCmpStdMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            // The edit handler ignores its event argument, so null is passed.
            jButtonEditActionPerformed(null);
        }
    }

    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        // Handle delete multirows.
        int[] selection = jTableCmpStd.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No row(s) selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // All builders are collected before any are removed. Removing by index one at a time would
        // shift the positions of the rows still selected.
        List<CompositeStandardEvent.Builder> toRemove = new LinkedList<>();
        for (int i = 0; i < selection.length; i++) {
            toRemove.add(model.getEvent(jTableCmpStd.convertRowIndexToModel(selection[i])));
        }
        model.removeEvents(toRemove);
    }

    private void jButtonModifyActionPerformed(java.awt.event.ActionEvent evt) {

        DialogCmpStdUnits dialog = new DialogCmpStdUnits(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            String topString = panelHdr.getTopCSUString();
            String baseString = panelHdr.getBaseCSUString();
            // Top and base are rescaled only when both header fields hold text, and that text must
            // parse as a double. The rescaled values go back into the model and then into the
            // header panel.
            if (!topString.isEmpty() && !baseString.isEmpty()) {
                double top = Double.parseDouble(topString);
                top = dialog.reFactor(top);
                double base = Double.parseDouble(baseString);
                base = dialog.reFactor(base);
                model.updateFields(model.stdName, model.minAge, model.maxAge, top, base,
                        model.isAgeScale, model.getParentScheme(), model.getParentCmpStd());
                try {
                    panelHdr.setFields();
                } catch (SQLException sqle) {
                    SbugsExceptionHandler.showStackError(sqle);
                }
            }
            // Events inherited from the parent are not adjusted
            for (CompositeStandardEvent.Builder event : model.getEvents()) {
                if (event.inheritedFromParent) {
                    continue;
                }
                event.csu(dialog.reFactor(event.getCSU()));
            }
            model.fireTableDataChanged();
        }
    }

    private void jButtonInsertGroupActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                // The wait cursor covers the group lookup and import. The finally block restores
                // the default cursor on every exit, including when no group was chosen.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                TxGroup group = dialog.getSelection();
                LinkedList<Taxon> taxa = new LinkedList<>(db.getTxGroupTaxa(group));
                // importTaxa returns how many events it added, and that count decides which
                // message is shown.
                int nAdded = model.importTaxa(taxa, db);
                model.fireTableDataChanged();
                if (nAdded > 0) {
                    JOptionPane.showMessageDialog(this, "Number of events added: " + nAdded, this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, "No new events added.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (SBPermissionException | SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonSaveAsGroupActionPerformed(java.awt.event.ActionEvent evt) {

        boolean restrict = false;
        int[] selection = jTableCmpStd.getSelectedRows();
        // The restrict question is asked only when some rows, but not all, are selected.
        // Cancelling or closing the question ends the handler before the group dialog opens.
        if (jTableCmpStd.getSelectedRowCount() > 0 && jTableCmpStd.getSelectedRowCount() < jTableCmpStd.getRowCount()) {
            int opt = JOptionPane.showConfirmDialog(this, "Restrict to selected events only?", this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (opt == JOptionPane.YES_OPTION) {
                restrict = true;
            }
        }
        try {
            DialogSelectGroup dialog = new DialogSelectGroup(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getSelection() != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                TxGroup group = dialog.getSelection();
                List<Taxon> toAdd = new LinkedList<>();
                for (int i = 0; i < model.getRowCount(); i++) {
                    CompositeStandardEvent.Builder ev = model.getEvent(i);
                    if (restrict) {
                        boolean selected = false;
                        for (int ind = 0; ind < selection.length; ind++) {
                            // The loop walks model indexes, so each selected view row is converted
                            // to its model index for the comparison.
                            if (i == jTableCmpStd.convertRowIndexToModel(selection[ind])) {
                                selected = true;
                                break;
                            }
                        }
                        if (!selected) {
                            continue;
                        }
                    }
                    Taxon taxon;
                    // A taxon is added once, only if the event has a taxon and the group does not
                    // already hold its spec id. Example: three events sharing one taxon contribute
                    // a single entry.
                    if ((taxon = ev.getEvent().getTaxon()) != null
                            && !toAdd.contains(taxon)
                            && !group.isMember(taxon.getSpecID(), 0)) {
                        toAdd.add(taxon);
                    }
                }
                if (toAdd.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No new taxa added to group: " + group.toString(), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    group.addTaxa(toAdd);
                    group.notifyObservers();
                    // The group change is committed here, separately from the composite standard,
                    // which is saved only by OK.
                    db.commit();
                    JOptionPane.showMessageDialog(this, "Number of taxa added: " + toAdd.size(), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (SBPermissionException | SQLException e) {
            SbugsExceptionHandler.showStackError(e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Compare against parent composite standard and delete any common events.
     *
     * @param evt
     */
    private void jButtonPruneActionPerformed(java.awt.event.ActionEvent evt) {

        try {
            // The header is validated first, so that a parent entered in the header is accepted
            // before it is used.
            panelHdr.validateFields(db, cmpStd);
            model.validateCSU();
        } catch (InvalidFieldException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (model.getParentCmpStd() == null) {
            JOptionPane.showMessageDialog(this, "No parent Composite Standard specified.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The parent's events are loaded before lookup. A load failure is logged and shown,
            // and nothing is pruned.
            model.getParentCmpStd().loadEvents();
        } catch (SQLException sql) {
            LOGGER.log(Level.SEVERE, "Error loading events", sql);
            JOptionPane.showMessageDialog(this, sql.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<CompositeStandardEvent.Builder> toDelete = new LinkedList<>();
        for (CompositeStandardEvent.Builder b : model.getEvents()) {
            if (b.inheritedFromParent) {
                continue;
            }
            // Own rows are compared with the parent event that has the same event id and type.
            // Inherited rows are skipped because they are parent data already.
            CompositeStandardEvent parentEvent = model.getParentCmpStd().getEvent(b.getEvent().getEvID(), b.getType());
            if (parentEvent == null) {
                continue;
            }
            // A row counts as a duplicate when its CSU differs from the parent's by less than
            // 0.001 and both errors agree under isEqual. Example: 12.3456 against 12.3460 differs
            // by 0.0004 and is pruned.
            if (Math.abs(parentEvent.getCSU() - b.getCSU()) < 0.001
                    && isEqual(parentEvent.getErrMinus(), b.getErrMinus())
                    && isEqual(parentEvent.getErrPlus(), b.getErrPlus())) {
                toDelete.add(b);
            }
        }
        if (!toDelete.isEmpty()) {
            if (JOptionPane.showConfirmDialog(this, "This will remove " + toDelete.size() + " events. Continue?",
                    "Composite Standard", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                model.removeEvents(toDelete);
                model.fireTableDataChanged();
            }
        } else {
            JOptionPane.showMessageDialog(this, "No duplicate entries found.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Compares optional error values to within 0.001, and a null matches any value below 0.001,
     * negatives included. Examples: null and null gives true, null and 0.0005 gives true, 1.0 and
     * 1.002 gives false.
     */
    private boolean isEqual(Double d1, Double d2) {
        if (d1 == null) {
            if (d2 == null) {
                return true;
            } else {
                return d2 < 0.001;
            }
        }
        if (d2 == null) {
            return d1 < 0.001;
        }
        return Math.abs(d1 - d2) < 0.001;
    }

    /**
     * Non-null only after OK created a new standard, either a new one or a copy of an offline one.
     */
    public CompositeStandard getCmpStdAdded() {
        return cmpStdAdded;
    }

    /**
     * Fills the name field from the well interpretation's header and adds one event per well
     * event. The minimum and maximum ages come from the interpretation's LOC.
     */
    public void loadWellEvents(WellInterp interp) throws java.sql.SQLException {
        panelHdr.setNameField(interp.getHeader().toString());
        LOC loc = interp.getLOC();
        Double minAge = null;
        Double maxAge = null;
        for (WellEvent event : interp.getEvents()) {
            double csu = 0.0;
            // With a LOC, the CSU is the age at the sample depth, and every such age feeds the
            // minimum and maximum, including values of zero or below.
            if (loc != null) {
                csu = loc.getAge(event.getSample().getDepth(), false);
                if (minAge == null || csu < minAge) {
                    minAge = csu;
                }
                if (maxAge == null || csu > maxAge) {
                    maxAge = csu;
                }
            }
            // When there is no LOC, or the age is zero or below, the sample depth is used as the
            // CSU instead. Example: an age of 0.0 at depth 1500.0 gives a CSU of 1500.0.
            if (csu <= 0.0) {
                csu = event.getSample().getDepth();
            }
            CompositeStandardEvent.Builder csEvent = new CompositeStandardEvent.Builder().event(event.getEvent()).csu(csu).type(event.getTypeObj());
            model.addEvent(csEvent);
        }
        model.fireTableDataChanged();
        // The age range is written to the model rounded to 2 decimal places, then shown by
        // setFields. Example: ages 10.123 and 25.678 give 10.12 and 25.68. Without a LOC, the
        // model keeps its previous ages.
        if (minAge != null) {
            model.minAge = SB.round(minAge, 2);
        }
        if (maxAge != null) {
            model.maxAge = SB.round(maxAge, 2);
        }
        panelHdr.setFields();
    }

    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonInsertGroup;
    private javax.swing.JButton jButtonModify;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonPrune;
    private javax.swing.JButton jButtonSaveAsGroup;
    private javax.swing.JButton jButtonSetPref;
    private javax.swing.JCheckBox jCheckBoxArchived;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelSynonymScheme;
    private javax.swing.JPanel jPanel1;
    private JPanelAuditLine jPanelAudit;
    private JScrollPane jScrollPane1;
    /**
     * Declared as JTable but created by initComponents as a JTableCmpStd bound to the model.
     */
    private JTable jTableCmpStd;
    private rensaza.model2.event.JPanelCmpStdHeader panelHdr;
}
