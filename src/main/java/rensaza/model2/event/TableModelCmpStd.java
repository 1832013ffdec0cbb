/*
 * Swing table model for editing the events of a composite standard. It keeps every event builder
 * in a master list and shows a CSU-sorted subset, which leaves out events inherited from the
 * parent when inherited display is off. Cell edits, and setters for the standard's name, age
 * range, CSU range, scale type and parent, are reported through a PropertyChangeSupport using
 * descriptive property names such as "csu for <event>". The Age column is worked out on each read
 * from the row's CSU and the current range fields. Events arrive through setEvents, the importTaxa
 * and importEvent methods, or addEvent, and leave through removeEvents.
 */
package rensaza.model2.event;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.FloatRenderer;
import rensaza.table.ColouredRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.EnumEditor;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.EventCompareCSU;
import model3.IGDScheme;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;

import util.InvalidFieldException;
import util.SB;
import util.SBPermissionException;

public class TableModelCmpStd extends AbstractTableModel {
    /**
     * Master list of every event, including inherited ones hidden from the view. Both lists hold
     * the same builder instances, so an edit made through a displayed row also changes the entry
     * here.
     */
    private final LinkedList<CompositeStandardEvent.Builder> allEvents = new LinkedList<>();
    /**
     * Displayed rows in CSU order; every row index used by the table methods refers to this list,
     * not to allEvents.
     */
    private final LinkedList<CompositeStandardEvent.Builder> cmpStd = new LinkedList<>();

    /**
     * Range and scale fields read by getAge and validateCSU. They are package-private, so
     * assigning them directly skips the property change events that the setters fire.
     */
    double minAge, maxAge, topCSU, baseCSU;
    boolean isAgeScale = true;
    String stdName = "";
    IGDScheme parentScheme; // null if standard unlinked
    private CompositeStandard parentCmpStd;
    private boolean showInherited = true;

    /**
     * Synonym scheme used to look up preferred taxon names; setSynSchemeID never stores 0, so it
     * stays non-zero.
     */
    private int synSchemeID = 1;

    private final TaxonService taxonService;
    private final SynonymService synonymService;

    public TableModelCmpStd(final TaxonService taxonService, final SynonymService synonymService) {
        this.taxonService = taxonService;
        this.synonymService = synonymService;
    }

    public void setSynSchemeID(final int synSchemeID) {
        if (synSchemeID == 0) { // 0 means unassigned; fall back to the default scheme
            this.synSchemeID = 1;
        } else {
            this.synSchemeID = synSchemeID;
        }
    }

    public int getSynSchemeID() {
        return synSchemeID;
    }

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Column indexes must match the order of the 14 entries in columnHeaders, tooltips and
     * columnWidths.
     */
    final static int COL_EVENT = 0, COL_TYPE = 1, COL_ERR_MINUS = 2, COL_CSU = 3, COL_ERR_PLUS = 4, COL_AGE = 5, COL_CONFIDENCE = 6, COL_DISCIPLINE = 7, COL_TAXON = 8, COL_PREF = 9, COL_GEN = 10, COL_COMMENT = 11, COL_MODIFIED = 12, COL_MODIFIER = 13;
    private final static String[] columnHeaders = new String[]{"Name", "Type", "Error -", "Age/CSU", "Error +", "Age", "Confidence", "Discipline", "Taxon", "Pref", "Top/Base?", "Comment", "Modified", "By"};
    final static String tooltips[] = new String[]{"Event name (check box to include or exclude inherited events)", "Top (last appearance datum) or Base (first appearance datum)", "Lower extent of error bar", "Age (in Ma or Composite Standard Units)", "Upper extent of error bar", "Age (Ma)", "Confidence in age value", "Discipline of linked taxon", "Taxon to which dictionary event is linked (can be null)", "Preferred name of taxon (if a junior synonym in current scheme)", "Is dictionary event flagged for generating events?", "Comment/reference", "", ""};
    private final int[] columnWidths = new int[]{180, 20, 20, 20, 20, 20, 25, 25, 100, 25, 20, 40, 30, 10};

    public int getColumnCount() {
        return columnHeaders.length;
    }

    public int getRowCount() {
        return cmpStd.size();
    }

    public Object getValueAt(int row, int col) {
        CompositeStandardEvent.Builder event = cmpStd.get(row);
        switch (col) {
            case COL_EVENT:
                // Returns the whole builder so that the event renderer and editor installed in
                // setupTable can draw the name together with the inherited checkbox.
                return event;
            case COL_TYPE:
                return CompositeStandardEvent.getEvTypeString(event.getType());
            case COL_ERR_MINUS:
                return event.getErrMinus();
            case COL_CSU:
                return event.getCSU();
            case COL_ERR_PLUS:
                return event.getErrPlus();
            case COL_AGE:
                // Not stored on the event: it is computed from the row's CSU each time it is read,
                // so changing the range or scale fields changes this column without touching any
                // event.
                return getAge(event.getCSU());
            case COL_CONFIDENCE:
                return event.getConfidence();
            case COL_DISCIPLINE:
                return event.getEvent().getTaxon() != null ? event.getEvent().getTaxon().getDisc().getAbr(false) : "";
            case COL_TAXON:
                // A leading space is always added, so a row with no taxon shows " " rather than an
                // empty string.
                String string = " ";
                string += event.getEvent().getTaxon() != null ? event.getEvent().getTaxon() : "";
                return string;
            case COL_PREF:
                final Taxon taxon = event.getEvent().getTaxon();
                if (taxon != null) {
                    // Looked up again on every read in the current synonym scheme; it yields ""
                    // when there is no taxon or the service returns no preferred term.
                    final Optional<model3.Taxon> preferredTerm = synonymService.getPreferredTerm(synSchemeID, taxon.getSpecID(), taxonService);
                    if (preferredTerm.isPresent()) {
                        return preferredTerm.get().toString(false, false, false);
                    }
                }
                return "";
            case COL_GEN:
                return event.getEvent().isGenerate();
            case COL_COMMENT:
                return event.getComments();
            case COL_MODIFIED:
                return event.getModified();
            case COL_MODIFIER:
                // The modifier name needs the parent scheme's database, so an unlinked standard
                // shows "".
                if (parentScheme != null && parentScheme.getDatabase() != null) {
                    return event.getModifier(parentScheme.getDatabase());
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    // note must set confidence etc. in the event as well as listed value
    public void setValueAt(Object obj, int row, int col) {
        // Each editable case updates the displayed builder, which is also the one in allEvents,
        // clears its audit modifier, and notifies listeners only when the value actually changed.
        switch (col) {
            case COL_EVENT: {
                // check box ticked means the inherited event is included
                Boolean checked = (Boolean) obj;
                // A ticked box means the inherited event is kept, so the stored flag is the
                // inverse of the checkbox value.
                boolean excluded = !checked;
                CompositeStandardEvent.Builder inheritedEvent = cmpStd.get(row);
                Boolean initialExcluded = inheritedEvent.excluded;
                if (!initialExcluded.equals(excluded)) {
                    inheritedEvent.excluded = excluded;
                    inheritedEvent.clearAuditModifier();
                    pcs.firePropertyChange("notInherited for " + inheritedEvent.getEvent(), initialExcluded, (Boolean) excluded);
                }
                break;
            }
            case COL_ERR_MINUS:
                // Parsing via toString accepts both a Float from the editor and typed text.
                // Non-numeric text throws NumberFormatException before anything is changed.
                double errMinus = Double.parseDouble(obj.toString());
                CompositeStandardEvent.Builder b = cmpStd.get(row);
                Double initial = b.getErrMinus();
                b.errMinus(errMinus);
                // The new value is stored and the audit modifier cleared even when the change is
                // within tolerance; only the event is suppressed. For example, going from 1.2 to
                // 1.2005 differs by 0.0005, so no event is fired.
                b.clearAuditModifier();
                // only fire property change if value different
                if ((initial == null) || (Math.abs(initial - errMinus) > 0.001))
                    pcs.firePropertyChange("errMinus for " + b.getEvent(), initial, errMinus);
                break;
            case COL_CSU:
                double csu = Double.parseDouble(obj.toString());
                b = cmpStd.get(row);
                // CSU is held as a primitive double, so unlike the error bars there is no null
                // initial value to test for.
                double initialValue = b.getCSU();
                b.csu(csu);
                b.clearAuditModifier();
                // only fire property change if value different
                if (Math.abs(initialValue - csu) > 0.001)
                    pcs.firePropertyChange("csu for " + b.getEvent(), initialValue, csu);
                break;
            case COL_ERR_PLUS:
                double errPlus = Double.parseDouble(obj.toString());
                b = cmpStd.get(row);
                initial = b.getErrPlus();
                b.errPlus(errPlus);
                b.clearAuditModifier();
                // only fire property change if value different
                if ((initial == null) || (Math.abs(initial - errPlus) > 0.001))
                    pcs.firePropertyChange("errPlus for " + b.getEvent(), initial, errPlus);
                break;
            case COL_CONFIDENCE:
                Object orig = cmpStd.get(row).getConfidence();
                // Confidence values are compared by reference, and the event fires only when a
                // different value was chosen.
                if (obj != orig) {
                    cmpStd.get(row).confidence((Confidence) obj);
                    cmpStd.get(row).clearAuditModifier();
                    pcs.firePropertyChange("confidence for " + cmpStd.get(row).getEvent(), orig, obj);
                }
                break;
            case COL_COMMENT:
                String origComment = cmpStd.get(row).getComments();
                if (!SB.equal(origComment, obj)) {
                    cmpStd.get(row).comment((String) obj);
                    cmpStd.get(row).clearAuditModifier();
                    pcs.firePropertyChange("comment for " + cmpStd.get(row), origComment, obj);
                }
        }
    }

    @SuppressWarnings("unchecked")
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_EVENT:
                return CompositeStandardEvent.Builder.class;
            case COL_ERR_MINUS:
            case COL_ERR_PLUS:
                return Float.class;
            case COL_CSU:
            case COL_AGE:
                return Double.class;
            case COL_CONFIDENCE:
                return Confidence.class;
            case COL_GEN:
                return Boolean.class;
            case COL_TAXON:
                return Taxon.class;
            case COL_MODIFIED:
                return Date.class;
        }
        return String.class;
    }

    /**
     * Inherited rows allow only the include checkbox to be edited. Local rows allow the error,
     * CSU, confidence and comment cells. Every other cell is read-only.
     */
    public boolean isCellEditable(int r, int col) {
        CompositeStandardEvent.Builder b = cmpStd.get(r);
        switch (col) {
            case COL_EVENT:
                return b.inheritedFromParent;
            case COL_ERR_MINUS:
            case COL_CSU:
            case COL_ERR_PLUS:
            case COL_CONFIDENCE:
            case COL_COMMENT:
                return !b.inheritedFromParent;
        }
        return false;
    }

    /**
     * Define column headers, preferred widths, default renderers
     *
     * @param table Table to use model
     */
    void setupTable(JTable table) {
        // Column objects are looked up by index, so the table must already use this model and have
        // all 14 columns. Per-column renderers set below take precedence over the class default.
        TableUtils.setTableHeaderBold(table);
        for (int i = 0; i < getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(columnHeaders[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        table.setBackground(Color.WHITE);
        table.setDefaultRenderer(Double.class, new ColouredRenderer(false, ColouredRenderer.GREY, 11));
        table.getColumnModel().getColumn(COL_ERR_MINUS).setCellRenderer(new FloatRenderer());
        table.getColumnModel().getColumn(COL_ERR_PLUS).setCellRenderer(new FloatRenderer());
        table.getColumnModel().getColumn(COL_CSU).setCellRenderer(new FloatRenderer());
        table.getColumnModel().getColumn(COL_CONFIDENCE).setCellRenderer(new ComboRenderer());
        table.getColumnModel().getColumn(COL_CONFIDENCE).setCellEditor(new EnumEditor(new JComboBox<>(), Confidence.class, null));
        table.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(COL_EVENT).setCellRenderer(new CmpStdEventRenderer());
        table.getColumnModel().getColumn(COL_EVENT).setCellEditor(new CmpStdEventEditor());
        table.setRowHeight(20);
    }

    boolean highlightCells(int column) {
        return !(column == COL_ERR_PLUS || column == COL_ERR_MINUS || column == COL_CSU); // no highlighting for the user-editable value columns
    }

    /**
     * Linear search of the displayed rows only, matching both dictionary event ID and event type;
     * returns null when there is no match. The import methods rely on it to avoid duplicate rows.
     */
    CompositeStandardEvent.Builder getEvent(int evID, EventType type) {
        for (CompositeStandardEvent.Builder b : cmpStd)
            if ((b.getEvent().getEvID() == evID) && (b.getType() == type))
                return b;
        return null;
    }

    /**
     * The index is a displayed row position in CSU order, not a position in allEvents.
     */
    public CompositeStandardEvent.Builder getEvent(int index) {
        return cmpStd.get(index);
    }

    public void updateFields(String name, double minAge, double maxAge, double topCSU, double baseCSU, boolean isAgeScale, IGDScheme parentScheme, CompositeStandard parentCmpStd) {
        // A null name is stored as "".
        this.stdName = Objects.requireNonNullElse(name, "");
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.topCSU = topCSU;
        this.baseCSU = baseCSU;
        this.isAgeScale = isAgeScale;
        this.parentScheme = parentScheme;
        this.parentCmpStd = parentCmpStd;
        // Fires a single catch-all event whose old and new values are fixed placeholder strings.
        // Because those strings differ, it always fires, and listeners must read the fields
        // themselves.
        pcs.firePropertyChange("All fields", "oldFields", "newFields");
    }

    public void setMinAge(double minAge) {
        double oldMin = this.minAge;
        this.minAge = minAge;
        // PropertyChangeSupport does not fire when the old and new values are equal, so setting
        // the same value again notifies no one. The same holds for the setters that follow.
        pcs.firePropertyChange("min age", oldMin, minAge);
    }

    public void setMaxAge(double minAge) {
        double old = this.maxAge;
        this.maxAge = minAge;
        pcs.firePropertyChange("max age", old, minAge);
    }

    public void setTopCSU(double topCSU) {
        double old = this.topCSU;
        this.topCSU = topCSU;
        pcs.firePropertyChange("top CSU", old, topCSU);
    }

    public void setBaseCSU(double baseCSU) {
        double old = this.baseCSU;
        this.baseCSU = baseCSU;
        pcs.firePropertyChange("base CSU", old, baseCSU);
    }

    public void setNameField(String name) {
        String old = stdName;
        this.stdName = Objects.requireNonNullElse(name, "");
        pcs.firePropertyChange("name", old, stdName);
    }

    public void setAgeScale(boolean isAgeScale) {
        boolean old = this.isAgeScale;
        this.isAgeScale = isAgeScale;
        pcs.firePropertyChange("scale type", old, isAgeScale);
    }

    private double getAge(double CSU) {
        // Delegates to CompositeStandard.getAge using the current scale type and ranges, so the
        // result depends on whichever range fields are set at the time of the call.
        return CompositeStandard.getAge(CSU, isAgeScale, minAge, maxAge, topCSU, baseCSU);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Determine if any events fall outside the section defined by topCSU, baseCSU
     */
    public void validateCSU() throws InvalidFieldException {
        // On an age scale the bounds come from minAge and maxAge, otherwise from topCSU and
        // baseCSU. Taking min and max makes the order of the pair irrelevant: with topCSU 100 and
        // baseCSU 0 the range is 0 to 100, and an event whose max CSU is 120 throws.
        double min = isAgeScale ? minAge : topCSU;
        double max = isAgeScale ? maxAge : baseCSU;
        // Only displayed rows are checked, so inherited events hidden from the view are not
        // validated.
        for (CompositeStandardEvent.Builder event : cmpStd) {
            if (event.getMinCSU() < Math.min(min, max) || event.getMaxCSU() > Math.max(min, max))
                throw new InvalidFieldException("'" + CompositeStandardEvent.getEvTypeString(event.getType()) + " " + event.getEvent() + "' falls outside Age/CSU range of section");
        }
    }

    /**
     * For each taxon it reuses the dictionary's generating event, or creates and commits one, and
     * then imports it. Returns the number of rows added. An exception stops the loop, but rows
     * added for earlier taxa stay in place.
     */
    public int importTaxa(Collection<Taxon> taxa, SBdb db) throws SQLException, SBPermissionException {
        int nAdded = 0;
        for (Taxon taxon : taxa) {
            SBEvent event = db.getSBEventGenerate(taxon.getSpecID());
            if (event == null) {
                event = db.addSBEvent(new SBEvent.Builder().name(taxon.toString()).taxon(taxon).isGenerate(true));
                db.commit();
            }
            nAdded += importEvent(event);
        }
        return nAdded;
    }

    /**
     * Adds one row for each of SINGLE, TOP and BASE that the dictionary event supports and that is
     * not already displayed, so it returns 0 to 3. Rows are appended unsorted and no table event
     * is fired.
     */
    public int importEvent(SBEvent event) {
        int nAdded = 0;
        if (event.hasEvType(EventType.SINGLE) && getEvent(event.getEvID(), EventType.SINGLE) == null) {
            CompositeStandardEvent.Builder csEvent = new CompositeStandardEvent.Builder().event(event).type(EventType.SINGLE);
            allEvents.add(csEvent);
            cmpStd.add(csEvent);
            nAdded++;
        }
        if (event.hasEvType(EventType.TOP) && getEvent(event.getEvID(), EventType.TOP) == null) {
            CompositeStandardEvent.Builder csEvent = new CompositeStandardEvent.Builder().event(event).type(EventType.TOP);
            allEvents.add(csEvent);
            cmpStd.add(csEvent);
            nAdded++;
        }
        if (event.hasEvType(EventType.BASE) && getEvent(event.getEvID(), EventType.BASE) == null) {
            // TOP is handled before BASE, so a TOP row created just above is found here, and the
            // new BASE row copies its CSU. Without a TOP row the base starts at 0.
            double csu = 0d;
            CompositeStandardEvent.Builder fEvent;
            if ((fEvent = getEvent(event.getEvID(), EventType.TOP)) != null)
                csu = fEvent.getCSU(); // default base at top
            CompositeStandardEvent.Builder csEvent = new CompositeStandardEvent.Builder().event(event).csu(csu).type(EventType.BASE);
            allEvents.add(csEvent);
            cmpStd.add(csEvent);
            nAdded++;
        }
        return nAdded;
    }

    /**
     * Copies the builder's fields into a new builder, so the caller's builder is never shared.
     * Adds to both lists, so the row survives the next initEvents.
     */
    public boolean importEvent(CompositeStandardEvent.Builder event) {
        if (getEvent(event.getEvent().getEvID(), event.getType()) == null) {
            // Copies the event, type, CSU, comment and both error bars. Confidence and the
            // inherited and excluded flags are not carried over.
            CompositeStandardEvent.Builder csEvent = new CompositeStandardEvent.Builder().event(event.getEvent()).type(event.getType()).csu(event.getCSU()).comment(event.getComments()).errMinus(event.getErrMinus()).errPlus(event.getErrPlus());
            allEvents.add(csEvent);
            cmpStd.add(csEvent);
            return true;
        }
        return false;
    }

    int getParentSchID() {
        // An unlinked standard reports scheme ID 0.
        if (parentScheme != null) return parentScheme.getID();
        else return 0;
    }

    IGDScheme getParentScheme() {
        return parentScheme;
    }

    /**
     * Replaces the master list with the given events, then rebuilds the view using the current
     * inherited-display setting.
     */
    public void setEvents(final Collection<CompositeStandardEvent.Builder> events) {
        allEvents.clear();
        allEvents.addAll(events);
        initEvents(showInherited);
    }

    /**
     * Update cmpStd with allEvents
     *
     * @param includeInherited whether events inherited from the parent are shown
     */
    public void initEvents(boolean includeInherited) {
        cmpStd.clear();
        // contains both included and excluded inherited events
        if (includeInherited) cmpStd.addAll(allEvents);
        else
            cmpStd.addAll(allEvents.stream().filter(e -> !e.inheritedFromParent).toList());
        // Sorting happens before the data-changed event, so listeners never see rows in insertion
        // order.
        sort();
        this.showInherited = includeInherited;
        fireTableDataChanged();
    }

    // excludes inherited events (except excluded ones); for saving cmpStd
    List<CompositeStandardEvent.Builder> getEvents() {
        // The saved list holds local events plus any inherited events marked as excluded, so the
        // exclusions persist. Inherited events that are still included come from the parent and
        // are left out.
        return allEvents.stream().filter(e -> !e.inheritedFromParent || e.excluded).toList();
    }

    // events can be inherited from parent or local
    void removeEvents(List<CompositeStandardEvent.Builder> toDelete) {
        // Removed from both lists so the rows do not come back on the next initEvents; removal
        // matches by equals.
        allEvents.removeAll(toDelete);
        cmpStd.removeAll(toDelete);
        fireTableDataChanged();
    }

    void addEvent(CompositeStandardEvent.Builder toAdd) {
        allEvents.add(toAdd);
        // An inherited event is kept in the master list but appears in the view only while
        // inherited events are shown.
        if (!toAdd.inheritedFromParent || showInherited) cmpStd.add(toAdd);
        sort();
        fireTableDataChanged();
    }

    void sort() { // sort by CSU
        // Sorts the displayed list in place; allEvents keeps its insertion order.
        Collections.sort(cmpStd, new EventCompareCSU(true));
    }

    boolean hasEvents() {
        // check allEvents to include hidden local and additional inherited
        return !allEvents.isEmpty();
    }

    int indexOf(CompositeStandardEvent.Builder b) {
        // Returns -1 when the builder is not displayed, for example an inherited event while
        // inherited display is off.
        return cmpStd.indexOf(b);
    }

    public CompositeStandard getParentCmpStd() {
        return parentCmpStd;
    }

    public void setParentCmpStd(final CompositeStandard parentCmpStd) {
        final CompositeStandard old = this.parentCmpStd;
        this.parentCmpStd = parentCmpStd;
        // As with the other setters, no event fires when the new parent equals the old one.
        pcs.firePropertyChange("parentComposite", old, parentCmpStd);
    }
}
