/*
 * Swing dialog that lets the user find events by a name pattern or by chosen taxa, narrow them by
 * a composite standard if wanted, and pick one or several. Each constructor creates the table
 * model, builds the widgets, then runs init. Init loads a starting list, restores the last
 * composite filter saved in Lastval, and sets up the selection and default button. Search, taxon
 * selection and the composite combobox each replace or refilter the model's event list and then
 * fire a table refresh. OK copies the picks into selection or selected, and stores size and toggle
 * state in static fields that the next dialog reuses.
 */
package rensaza;

import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.TableRowSorter;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.ItemSelectorDialog;

import model3.CompositeStandard;
import model3.Lastval;
import model3.SBEvent;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SbugsOptionToggle;

/**
 * Hands back SBEvent picks through the two ItemSelectorDialog accessors at the end; the event list
 * itself lives in the table model.
 */
public class DialogSelectEvent extends ItemSelectorDialog<SBEvent> {

    /**
     * Limit passed to SB.lenField for the search field, and the length after which
     * setEventsFromSpecies may cut off the list of taxon names.
     */
    private final static int NAMELEN = 100;
    /**
     * First combobox entry; since it is not a CompositeStandard, choosing it sends the combobox
     * handler down its clear-filter branch.
     */
    private final static String NO_FILTER_SELECTED = "<No filter selected>";
    private static final Logger LOGGER = Logger.getLogger(DialogSelectEvent.class.getName());
    /**
     * Holds the event list that the table shows; it is created before initComponents because the
     * generated code installs it on the table.
     */
    private final SBEventsTableModel model;
    private final SBdb db;
    /**
     * records the Taxon that has been most recently sent via setEventsFromSpecies
     */
    private Taxon searchedTaxon = null; 
    /**
     * Static, so it is shared by every dialog: the state of the toggle that shows Add and Edit,
     * saved only when OK is pressed.
     */
    private static boolean showButtons = false;
    /**
     * Static width and height, saved only by OK and applied by init, so the next dialog opens at
     * the last confirmed size; Cancel and closing the window leave them unchanged.
     */
    private static Integer dialogWidth;
    private static Integer dialogHeight;
    
    /**
     * Combobox model for composite filter
     */
    DefaultComboBoxModel modelCmpStd = new DefaultComboBoxModel();
    
    /**
     * In init flag so Composite filter ignored
     */
    private boolean inInit = true;

    /**
     * The single picked event; constructor four presets it to fill the search and highlight a row,
     * and OK in single mode or a successful Add overwrites it.
     */
    SBEvent selection;
    /**
     * Stays null until OK runs in multi-select mode, so getSelectedItems returns an empty list
     * before that.
     */
    List<SBEvent> selected = null;
    /**
     * Read by init to replace the table's single-selection model, so it must be set before init
     * runs, as every constructor does.
     */
    boolean multiSelect = false;
    
    /**
     * Display-only variant: init gets displayOnly true, so OK is hidden and Cancel becomes Close;
     * the list starts empty and single-select.
     */
    public DialogSelectEvent(Frame parent, boolean modal, SBdb db, boolean allowCmpStdFilter) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.model = new SBEventsTableModel(db.getTaxonService(), db.getSynonymService());
        multiSelect = false;
        initComponents();
        init(null, null, true, allowCmpStdFilter);
    }

    /**
     * Empty starting list; selection mode comes from the caller, and the composite filter only if
     * allowed.
     */
    public DialogSelectEvent(Frame parent, boolean modal, SBdb db, boolean multiSelect, boolean allowCmpStdFilter) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        model = new SBEventsTableModel(db.getTaxonService(), db.getSynonymService());
        initComponents();
        this.multiSelect = multiSelect;
        init(null, null, false, allowCmpStdFilter);
    }

    /**
     * Starts with the caller's event list instead of a search; the composite filter is always
     * offered here.
     */
    public DialogSelectEvent(Frame parent, boolean modal, SBdb db, List<SBEvent> eventList, boolean multiSelect) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.model = new SBEventsTableModel(db.getTaxonService(), db.getSynonymService());
        initComponents();
        this.multiSelect = multiSelect;
        init(eventList, null, false, true);

    }

    /**
     * Child of another dialog, with a preselected event and a search string; if the event has a
     * name, init replaces the search text with a pattern built from that name.
     */
    public DialogSelectEvent(JDialog parent, boolean modal, SBdb db, SBEvent selection, String searchString, boolean allowCmpStdFilter) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        this.model = new SBEventsTableModel(db.getTaxonService(), db.getSynonymService());
        this.selection = selection;
        initComponents();
        init(null, searchString, false, allowCmpStdFilter);
    }

    /**
     * Must run after initComponents, since it uses the widgets. It clears inInit only at the end,
     * so combobox events fired while it fills and selects the composite list are ignored.
     */
    private void init(List<SBEvent> eventList, String searchString, boolean displayOnly, boolean allowCmpStdFilter) throws SQLException, SBException {
        this.setTitle("Event : Select");
        // initialize dialog size (used so dialog is same size as previously opened)
        if (dialogWidth != null && dialogHeight != null) {
            // Nothing is applied until some earlier dialog has been confirmed with OK, because
            // both sizes start null.
            this.setSize(dialogWidth, dialogHeight);
        }

        if (searchString != null) {
            // Appends the trailing % that the search text carries, so "abc" becomes "abc%".
            jTextFieldSearch.setText(searchString + "%");
        }

        if (multiSelect) {
            // This local shadows the field model; it is only the new selection model, which allows
            // several disjoint ranges.
            DefaultListSelectionModel model = new DefaultListSelectionModel();
            model.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            jTableSBEvents.setSelectionModel(model);
        }

        // The sorter makes view rows differ from model indices, which is why every row lookup
        // below goes through convertRowIndexToView or convertRowIndexToModel.
        jTableSBEvents.setRowSorter(new TableRowSorter<>(this.model));
        new ColumnSortResetHandler(jTableSBEvents).attach();

        this.model.setupTable(jTableSBEvents);
        
        // search before filling Composite combobox
        List<SBEvent> events;
        // Picks the starting list: the caller's list first, then a search on the preset event's
        // name, else an empty list.
        if (eventList != null) {
            events = eventList;
        } else if (selection != null && selection.getName() != null) {
            // Names shorter than 10 characters are used as they are; longer ones are cut to 10
            // characters plus %, so "ABCDEFGHIJKL" becomes "ABCDEFGHIJ%". A name of exactly 10
            // characters keeps all 10 and gains a %.
            String string = (selection.getName().length() < 10) ? selection.getName()
                    : selection.getName().substring(0, 10) + "%";
            jTextFieldSearch.setText(string);
            events = SBEvent.search(db, string);
        } else {
            events = new LinkedList<>();
        }

        // The list is set before the composite setup so a restored filter has events to act on.
        this.model.setEvents(events);
        
        // Set up Composites combobox
        if (allowCmpStdFilter) {
            // get composites list from db
            List<CompositeStandard> list = db.getCompositeStandards();
            // Sorted before the combobox is filled, so composites appear in their natural order
            // after the placeholder.
            Collections.sort(list);
            // The placeholder goes in first, so the combobox can later be set back to no filter.
            modelCmpStd.addElement(NO_FILTER_SELECTED); // needed for clear option
            modelCmpStd.addAll(list);
            
            // retrieve composite filter, if any
            int cmpStdID;
            // Lastval keeps the composite id under "CMPSTDFILT"; 0 or less means no filter was
            // saved, and the combobox handler writes 0 when the filter is cleared.
            if ((cmpStdID = Lastval.getInt(db, "CMPSTDFILT")) > 0) {
                // get composite and set
                CompositeStandard cmpStd = db.getCompositeStandard(cmpStdID);
                // A saved id with no matching composite is removed from Lastval, so the lookup is
                // not repeated next time.
                if (cmpStd == null) {
                    // wasn't there, clear the filter
                    Lastval.delete(db, "CMPSTDFILT");
                } else {
                    // While inInit is true this selection does not reach the handler, so the
                    // filter is applied here directly, in Include mode, matching the radio default
                    // set below.
                    jComboBoxCmpStd.setSelectedItem(cmpStd);
                    cmpStd.loadEvents();
                    model.filterEvents(cmpStd, true);
                }
            }
            
            // default to Include
            jRadioButtonIncludeCSEvents.setSelected(true);
        } else {
            // Not needed, disable.
            jComboBoxCmpStd.removeAllItems();
            // Without composites the combobox is emptied, so the handler's null check makes it do
            // nothing.
            jComboBoxCmpStd.setEnabled(false);
            jRadioButtonExcludeCSEvents.setEnabled(false);
            jRadioButtonIncludeCSEvents.setEnabled(false);
        }
        
        // One refresh after the list and any filter are set, so the table shows the final
        // contents.
        model.fireTableDataChanged();

        // manage selection
        if (selection != null) {
            // The preset event is only highlighted if it is in the list; its model index is
            // converted to a view row, and the table scrolls to it.
            if (this.model.getEvents().indexOf(selection) >= 0) {
                int index = jTableSBEvents.convertRowIndexToView(this.model.getEvents().indexOf(selection));
                jTableSBEvents.setRowSelectionInterval(index, index);
                jTableSBEvents.scrollRectToVisible(jTableSBEvents.getCellRect(index, 0, true));
            }
        } else if (events != null && events.size() == 1 && jTableSBEvents.getRowCount() > 0) {
            jTableSBEvents.setRowSelectionInterval(0, 0);
        }

        // In display-only mode no item is returned, because OK is hidden and Close only disposes.
        if (displayOnly) { // change button name and don't return anything
            jButtonCancel.setText("Close");
            jButtonOK.setVisible(false);
            this.setTitle("Events");
        } else {
            // Enter presses OK when a row is already selected, and Search otherwise.
            if (jTableSBEvents.getSelectedRowCount() > 0) {
                getRootPane().setDefaultButton(jButtonOK);
            } else {
                getRootPane().setDefaultButton(jButtonSearch);
            }
        }

        // put cursor at the end of the text, before the % sign
        jTextFieldSearch.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                // Deferred so the caret is placed after the pending focus handling; for "abc%"
                // (length 4) the caret goes to position 3, just before the %.
                EventQueue.invokeLater(() -> {
                    if (jTextFieldSearch.getText().endsWith("%")) {
                        jTextFieldSearch.setCaretPosition(jTextFieldSearch.getText().length() - 1);
                    }
                });
            }
        });

        ((SbugsOptionToggle)jToggleButton1).addComponents(showButtons, new JComponent[]{jButtonAdd, jButtonEdit});

        inInit = false;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated widget setup; init depends on the default states set here, such as single
        // selection and the initial "%" search text.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableSBEvents = new javax.swing.JTable();
        jButtonAdd = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldSearch = new javax.swing.JTextField();
        jButtonSearch = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldSearchTaxa = new javax.swing.JTextField();
        jButtonSelectTaxa = new javax.swing.JButton();
        jToggleButton1 = new SbugsOptionToggle();
        jButtonTrim = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxCmpStd = new javax.swing.JComboBox<>();
        jRadioButtonIncludeCSEvents = new javax.swing.JRadioButton();
        jRadioButtonExcludeCSEvents = new javax.swing.JRadioButton();

        // Closing the window disposes the dialog without running OK, so no pick and no size are
        // stored.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(325, 375));

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // Uses this.model, so every constructor creates the model before calling this method.
        jTableSBEvents.setModel(this.model);
        // Default single selection; init swaps in a multiple-interval selection model when
        // multiSelect is true.
        jTableSBEvents.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableSBEvents.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableSBEventsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableSBEvents);

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jLabel1.setText("Search event name:");

        // Starts as "%", so a plain Search passes only the % and no name text.
        jTextFieldSearch.setText("%");
        jTextFieldSearch.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldSearchKeyTyped(evt);
            }
        });

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jLabel2.setText("Search taxon/taxa:");

        // Read-only; it is filled only by setEventsFromSpecies and cleared by a name search.
        jTextFieldSearchTaxa.setEditable(false);

        jButtonSelectTaxa.setText("...");
        jButtonSelectTaxa.setToolTipText("Select taxa and search for events");
        jButtonSelectTaxa.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSelectTaxa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectTaxaActionPerformed(evt);
            }
        });

        jToggleButton1.setText(">");

        jButtonTrim.setText("(trim)");
        jButtonTrim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTrimActionPerformed(evt);
            }
        });

        jLabel3.setText("Filter by Composite:");

        // The combobox shares modelCmpStd, which init fills after this runs.
        jComboBoxCmpStd.setModel(modelCmpStd);
        jComboBoxCmpStd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxCmpStdActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonIncludeCSEvents);
        jRadioButtonIncludeCSEvents.setText("<html><strong>Include</strong> only from Composite</html>");
        jRadioButtonIncludeCSEvents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonIncludeCSEventsActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonExcludeCSEvents);
        jRadioButtonExcludeCSEvents.setText("<html><strong>Exclude</strong> if in Composite</html>");
        jRadioButtonExcludeCSEvents.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonExcludeCSEventsActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(jButtonCancel)
                                .add(jButtonHelp)
                                .add(jButtonOK))
                            .add(jToggleButton1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(jButtonAdd)
                                .add(jButtonEdit)))
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(jLabel2)
                                .add(jLabel1))
                            .add(jLabel3))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jRadioButtonIncludeCSEvents, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 207, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(jRadioButtonExcludeCSEvents))
                            .add(jTextFieldSearchTaxa)
                            .add(layout.createSequentialGroup()
                                .add(jTextFieldSearch)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonTrim, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 62, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jComboBoxCmpStd, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jButtonSearch)
                            .add(jButtonSelectTaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(58, 58, 58))))
        );

        // Gives the five side buttons equal widths.
        layout.linkSize(new java.awt.Component[] {jButtonAdd, jButtonCancel, jButtonEdit, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldSearch, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSearch)
                    .add(jButtonTrim))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldSearchTaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSelectTaxa))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jComboBoxCmpStd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRadioButtonIncludeCSEvents, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jRadioButtonExcludeCSEvents, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jToggleButton1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonAdd)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jTableSBEventsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableSBEventsMouseClicked
        // A double click acts like OK; the null event is safe because the OK handler never reads
        // it.
        if (evt.getClickCount() > 1) {
            jButtonOKActionPerformed(null);
        }
    }//GEN-LAST:event_jTableSBEventsMouseClicked

    /**
     * Creates a new event and, if one is saved, adds it to the list as the selection and closes
     * the dialog. The taxon for the new event comes first from the selected row's event, then from
     * the last single-taxon search.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed

        // get the selected event, if any
        SBEvent selectedEvent = null;
        int selectedRow = jTableSBEvents.getSelectedRow();
        if (selectedRow >= 0) {
            // The selected view row is converted to a model index before indexing the event list.
            selectedEvent = this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(selectedRow));
        }
        
        // get Taxon object
        Taxon taxon;
        if (selectedEvent != null && selectedEvent.getTaxon() != null) {
            taxon = selectedEvent.getTaxon().getTaxonCopy();
        } else {
            // Taken from the last single-taxon search; it is null after a name search, which
            // resets it.
            taxon = searchedTaxon;
        }
        
        // convert to model3.Taxon
        model3.Taxon modelTx = null;
        if (taxon != null) {
            try {
                // Reloads the taxon from the database by its species id; on a database error the
                // Add is abandoned after the error is shown.
                modelTx = db.getTaxon(taxon.getSpecID());
            } catch (SQLException sqlException) {
                SbugsExceptionHandler.showStackError(sqlException);
                return;
            }
        }
        
        // edit new event
        DialogEvent dialog = new DialogEvent(this, true, db, null, modelTx);
        if (taxon == null) {
            // use the search text as event name if no taxon is known
            dialog.setEventName(jTextFieldSearch.getText().replaceAll("%", ""));
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A non-null sbEvent means the event dialog saved a new event. Its model index equals the
        // old list size, because it is appended at the end; that index is converted to a view row
        // for the selection.
        if (dialog.sbEvent != null) {
            selection = dialog.sbEvent;
            int size = this.model.getEvents().size();
            this.model.getEvents().add(selection);
            this.model.fireTableDataChanged();
            int index = jTableSBEvents.convertRowIndexToView(size);
            jTableSBEvents.setRowSelectionInterval(index, index);
            dispose();
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // At least one row must be selected; otherwise the user is told and the dialog stays open.
        if (jTableSBEvents.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(this, "Select an event", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (multiSelect) {
            selected = new LinkedList<>();
            // Each selected view row is mapped to its model index, so the list follows view order,
            // not model order.
            for (int i : jTableSBEvents.getSelectedRows()) {
                selected.add(this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(i)));
            }
        } else if (jTableSBEvents.getSelectedRowCount() == 1) {
            selection = this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(jTableSBEvents.getSelectedRow()));
        }

        // Saved to the shared static fields, so the next dialog reuses this toggle state and size.
        showButtons = jToggleButton1.isSelected();
        dialogWidth = getWidth();
        dialogHeight = getHeight();
        
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Opens the selected event for editing, then refreshes the table, since the edit may change
     * the shown values.
     */
    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        int row = jTableSBEvents.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Select an event", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        SBEvent event = this.model.getEvents().get(jTableSBEvents.convertRowIndexToModel(row));
        DialogEvent dialog = new DialogEvent(this, true, db, event);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        this.model.fireTableDataChanged();
        // Reselects the same view row number after the refresh.
        jTableSBEvents.getSelectionModel().setSelectionInterval(row, row);
    }//GEN-LAST:event_jButtonEditActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogselectevent.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSearchActionPerformed
        search();
    }//GEN-LAST:event_jButtonSearchActionPerformed

    private void jTextFieldSearchKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldSearchKeyTyped
        // SB.lenField checks the typed key against NAMELEN; a true result makes the beep.
        if (SB.lenField(jTextFieldSearch, NAMELEN, evt)) {
            getToolkit().beep();
        }
    }//GEN-LAST:event_jTextFieldSearchKeyTyped

    /**
     * Reset first, so a cancelled or failed taxon pick leaves no earlier taxon for Add to use.
     */
    private void jButtonSelectTaxaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectTaxaActionPerformed
        searchedTaxon = null;

        try {
            Taxon taxon = null;
            if (!jTextFieldSearch.getText().isEmpty()){
                String searchString = jTextFieldSearch.getText().trim();
                // Cuts the text at the first %, unless the % is the first character; "abc%"
                // becomes "abc", while "%" stays "%".
                if (searchString.indexOf("%") > 0) {
                    searchString = searchString.substring(0, searchString.indexOf("%"));
                }
                // The parsed taxon is passed on to preset the taxon selection dialog.
                taxon = TaxonFactory.parse(searchString);
            }
            
            DialogSelectTaxa dialog = new DialogSelectTaxa(
                    this, true, db, Lastval.getInt(db, "SYNSCHID", 1), false, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // An empty pick changes nothing: the list, the taxa field and searchedTaxon stay as
            // they are, apart from the reset above.
            if (!dialog.getSelectedItems().isEmpty()) {
                setEventsFromSpecies(dialog.getSelectedItems(), false);
            }
        } catch (RuntimeException | SQLException ex) {
           SbugsExceptionHandler.showStackError(ex);
        }

    }//GEN-LAST:event_jButtonSelectTaxaActionPerformed

    /**
     * Widens the name search by shortening the pattern. A bracketed part is cut off, otherwise the
     * last character: "Name (x)%" becomes "Name%", and "Abcd%" becomes "Abc%". An empty or "%"
     * text gives "%".
     */
    private void jButtonTrimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonTrimActionPerformed
        String searchText = jTextFieldSearch.getText().trim();

        // trim off the % character (if it's there)
        if (searchText.endsWith("%")) {
            searchText = searchText.substring(0, searchText.length() - 1);
        }

        // Parentheses are checked before square brackets, and the cut is made at the first "(" or
        // "[".
        if (searchText.matches(".*\\(.*\\).*")) {
            // remove the '( )'
            searchText = searchText.substring(0, searchText.indexOf('('));
        } else if (searchText.matches(".*\\[.*\\].*")) {
            // remove the '[ ]'
            searchText = searchText.substring(0, searchText.indexOf('['));
        } else if (!searchText.isEmpty()) {
            // remove the last character
            searchText = searchText.substring(0, searchText.length() - 1);
        }

        searchText = searchText.trim() + "%";

        jTextFieldSearch.setText(searchText);
        // Focus goes back to the field so its focus listener puts the caret before the new %.
        jTextFieldSearch.requestFocusInWindow();        
    }//GEN-LAST:event_jButtonTrimActionPerformed

    /**
     * Applies or clears the composite filter, stores the choice in Lastval and commits it. The
     * radio buttons also call this to reapply the filter in their mode.
     */
    private void jComboBoxCmpStdActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxCmpStdActionPerformed
        // Skipped during init, and when the combobox has no selection, as after removeAllItems.
        if (!inInit && jComboBoxCmpStd.getSelectedItem() != null) {
            try {
                if (jComboBoxCmpStd.getSelectedItem() instanceof CompositeStandard) {
                    CompositeStandard cmpStd = (CompositeStandard) jComboBoxCmpStd.getSelectedItem();
                    // load the events
                    cmpStd.loadEvents();
                    // The Include radio decides the mode: true keeps only events that are in the
                    // composite, false drops them.
                    model.filterEvents(cmpStd, jRadioButtonIncludeCSEvents.isSelected());
                    model.fireTableDataChanged();
                    
                    // write new filter to lastval
                    Lastval.putInt(db, "CMPSTDFILT", cmpStd.getStdID());
                    db.commit();
                    // enable the radiobuttons
                    enableRadioButtons(true);
                } else {
                    // No filter, clear the filter and lastval
                    model.filterClear();
                    model.fireTableDataChanged();
                    
                    // clear lastval
                    Lastval.putInt(db, "CMPSTDFILT", 0);
                    db.commit();
                    // disable the radiobuttons
                    enableRadioButtons(false);
                }
            } catch (SQLException se) {
                SbugsExceptionHandler.showStackError(se);
                LOGGER.log(Level.WARNING, MessageFormat.format("Error in: {0}", se));
                // Rolls back the Lastval write that was not committed; the on-screen filter may
                // already have changed.
                db.doRollback();
            }
        }
    }//GEN-LAST:event_jComboBoxCmpStdActionPerformed

    private void jRadioButtonIncludeCSEventsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonIncludeCSEventsActionPerformed
        // Reruns the combobox handler, so the current composite is filtered again in Include mode
        // and its id is stored again.
        jComboBoxCmpStdActionPerformed(null);
    }//GEN-LAST:event_jRadioButtonIncludeCSEventsActionPerformed

    private void jRadioButtonExcludeCSEventsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonExcludeCSEventsActionPerformed
        // Same path as Include; the handler reads which radio button is selected.
        jComboBoxCmpStdActionPerformed(null);
    }//GEN-LAST:event_jRadioButtonExcludeCSEventsActionPerformed

    private void enableRadioButtons(boolean b) {
        jRadioButtonIncludeCSEvents.setEnabled(b);
        jRadioButtonExcludeCSEvents.setEnabled(b);
    }
    
    /**
     * Search for events for a list of selected taxa.
     * @param selection the selected taxa
     * @param limitSpeciesNames if true then limit the number of species names shown in the taxon name field
     */
    public void setEventsFromSpecies(List<Taxon> selection, boolean limitSpeciesNames){
        // run event search and set events list
        int[] specIDs = selection.stream().mapToInt(Taxon::getSpecID).toArray();
        
        try {
            // If the search fails, the error is shown, the taxa field is cleared, and the list
            // stays as it was.
            model.setEvents(SBEvent.search(db, specIDs));
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error searching for events", e, this);
            jTextFieldSearchTaxa.setText("");
            return;
        }

        if (model.getEvents().isEmpty()) {
            // The wording follows the count: one taxon gives "this taxon.", more give "these
            // taxa."
            String msg = "No events linked to " + (selection.size() > 1 ? "these taxa." : "this taxon.");
            JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
        }

        String species = "";
        if (selection.size() == 1) {
            // Only a one-taxon selection sets searchedTaxon, which Add may then use for a new
            // event.
            searchedTaxon = selection.get(0);
        }
        for (Taxon t : selection) {
            // The length is checked before each name is added, so the text can pass NAMELEN by one
            // name before "..." ends it; when limitSpeciesNames is false every name is listed.
            if (limitSpeciesNames && species.length() > NAMELEN) {
                species += "...";
                break;
            }
            if (!species.isEmpty()) {
                species += ", ";
            }
            species += t.toString(false, false, false);
        }
        jTextFieldSearchTaxa.setText(species);
        if (jComboBoxCmpStd.getSelectedItem() instanceof CompositeStandard) {
            // setEvents replaced the list, so an active composite filter has to be applied again.
            model.filterEvents((CompositeStandard) jComboBoxCmpStd.getSelectedItem(), jRadioButtonIncludeCSEvents.isSelected());
        }
        model.fireTableDataChanged();
        
    }


    /**
     * Runs a name search with the field text as typed, including any %, shows a wait cursor, and
     * restores the cursor in finally even when the search fails.
     */
    private void search() {
        String text = jTextFieldSearch.getText();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            model.setEvents(SBEvent.search(db, text));
            // As in setEventsFromSpecies, a selected composite is reapplied to the new list in the
            // chosen mode.
            if (jComboBoxCmpStd.getSelectedItem() instanceof CompositeStandard) {
                model.filterEvents((CompositeStandard) jComboBoxCmpStd.getSelectedItem(), jRadioButtonIncludeCSEvents.isSelected());
            }
            model.fireTableDataChanged();
            // A name search drops the taxon context: the taxa field is cleared and Add no longer
            // uses the earlier taxon.
            jTextFieldSearchTaxa.setText("");
            searchedTaxon = null;
        } catch (SQLException | SBException | RuntimeException ex) {
           SbugsExceptionHandler.showStackError(ex);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JButton jButtonSelectTaxa;
    private javax.swing.JButton jButtonTrim;
    private javax.swing.JComboBox<String> jComboBoxCmpStd;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JRadioButton jRadioButtonExcludeCSEvents;
    private javax.swing.JRadioButton jRadioButtonIncludeCSEvents;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableSBEvents;
    private javax.swing.JTextField jTextFieldSearch;
    private javax.swing.JTextField jTextFieldSearchTaxa;
    private javax.swing.JToggleButton jToggleButton1;
    // End of variables declaration//GEN-END:variables

    @Override
    public SBEvent getSelectedItem() {
        // May be the preset event, a picked row or a newly added event; it stays null if nothing
        // was set.
        return selection;
    }

    @Override
    public List<SBEvent> getSelectedItems() {
        // The empty list means OK has not run in multi-select mode.
        if (selected == null){
            return Collections.emptyList();
        }
        return selected;
    }


}
