/*
 * Shows one well's lithology records in an editable table and writes them back to the database
 * only when OK is pressed. The inner table model works on a private list built by initList from
 * the well's records. Each row is either an interval, with top and base depth, or a qualifier,
 * with top depth, alignment and position. Depths are held in metres and converted to the well's
 * depth units for display and edit. The buttons insert, append or delete rows in that list, while
 * OK sorts, checks, stores and commits it. The dialog observes the well and rebuilds the list when
 * lithology changes are announced.
 */
package rensaza.wells;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.DialogGrainSize;
import rensaza.FrameRensaza;
import rensaza.LithologyCellRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.DepthRenderer;

import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.Lithdesc;
import model3.Lithology;
import model3.SBdb;
import model3.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.table.SbugsTable;

/**
 * Dialog to show/edit interval lithologies.
 */
public class DialogIntLith extends JDialog implements ModelessWellInfoDialog, Observer {

    /**
     * Table model over model.list, where each row is a LithInterval or a LithQualifier;
     * getValueAt, setValueAt and isCellEditable choose per cell by testing which of the two the
     * row is.
     */
    private class TableModelIntLith extends AbstractTableModel {

        /**
         * Column indices, used both for the switch statements and as positions in colTitles and
         * colWidths, so all three must stay in step.
         */
        static final int COL_TOP = 0;
        static final int COL_BASE = 1;
        static final int COL_LITH = 2;
        static final int COL_PATTERN = 3;
        static final int COL_ALIGNMENT = 4;
        static final int COL_POSITION = 5;
        final String[] colTitles = new String[]{"Top", "Base", "Lithology", "Pattern",
            "Alignment", "Position/Size"};
        /**
         * Preferred widths in the same order as colTitles; setupTable applies each one by index,
         * so the lithology column starts four times as wide as a depth column.
         */
        final int[] colWidths = new int[]{30, 30, 120, 40, 40, 40};

        /**
         * Display units and section type for depth conversion; these defaults are replaced by the
         * well's own values in the dialog constructor.
         */
        DepthUnits units = DepthUnits.M;
        SectionType type = SectionType.WELL;
        /**
         * Stays null until initList runs; getRowCount reports zero rows while it is null, so the
         * table can be attached before data is loaded.
         */
        List<LithBase> list = null;
        /**
         * Translates between Lithology objects and the description strings shown and chosen in the
         * lithology column.
         */
        Lithdesc lithdesc;
        /**
         * Editors for the lithology and alignment columns; setupTable wraps them in
         * DefaultCellEditor, so they must be assigned before it is called.
         */
        JComboBox intervalComboBox = null;
        JComboBox alignmentComboBox = null;

        @Override
        public int getRowCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A null entry in the list shows as an empty string in every column.
            LithBase lith = list.get(rowIndex);
            if (lith == null) {
                return "";
            }
            try {
                switch (columnIndex) {
                    case COL_TOP:
                        // Depths are stored in metres and converted to the model's units on each
                        // read, so changing units only needs a repaint.
                        return DepthUtils.convFromM(lith.getTopDepth(), units, type);

                    case COL_BASE:
                        // Qualifiers have no base depth, so the cell is blank for them; only
                        // intervals are cast here.
                        if (lith instanceof LithQualifier) {
                            return null;
                        }
                        LithInterval lithInterval = (LithInterval) lith;
                        return DepthUtils.convFromM(lithInterval.getBaseDepth(), units, type);

                    case COL_LITH:
                        if (lith.getLithology() == null) {
                            return "";
                        }
                        // The lithology column shows the qualified description text, while the
                        // pattern column below returns the Lithology itself for
                        // LithologyCellRenderer to draw.
                        return lithdesc.getQualifiedLithdesc(lith.getLithology());

                    case COL_PATTERN:
                        return lith.getLithology();

                    case COL_ALIGNMENT:
                        if (lith instanceof LithInterval) {
                            return "";
                        }
                        LithQualifier lithQualifier = (LithQualifier) lith;
                        // Alignment text is shown only for qualifiers whose type is 'S'; any other
                        // qualifier shows blank even if an alignment is set.
                        if (lithQualifier.getType() == 'S') {
                            return lithQualifier.getAlignmentString();
                        } else {
                            return "";
                        }

                    case COL_POSITION:
                        if (lith instanceof LithInterval) {
                            return null;
                        }
                        LithQualifier lithQual = (LithQualifier) lith;
                        return lithQual.getXpos();

                    default:
                        return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            // Parsing errors, such as a non-numeric depth, land in the catch below; the record is
            // left unchanged and the error is only printed.
            try {
                LithBase lith = list.get(row);
                if (lith == null) {
                    return;
                }

                switch (col) {
                    case COL_TOP:
                        // Typed values are in display units and converted back to metres before
                        // being stored, the reverse of getValueAt.
                        lith.setTopDepth(DepthUtils.convToM(Double.parseDouble(obj.toString()), units, type));
                        break;

                    case COL_BASE:
                        if (lith instanceof LithInterval) {
                            double d = DepthUtils.convToM(Double.parseDouble(obj.toString()), units, type);
                            LithInterval lithInterval = (LithInterval) lith;
                            lithInterval.setBaseDepth(d);

                            // When an interval's base is set, the following row's top is filled in
                            // with the same depth, but only when that row is an interval whose top
                            // is still below 0.0029, so a top already entered is left as is.
                            if (list.size() > row + 1) {
                                LithBase nextLith = list.get(row + 1);
                                if (nextLith instanceof LithInterval && nextLith.getTopDepth() < 0.0029F) {
                                    nextLith.setTopDepth(d);
                                }
                            }
                        }
                        break;

                    case COL_LITH:
                        // The chosen description is mapped back to a Lithology, which is kept only
                        // when its qualifier flag matches the row type: qualifier lithologies on
                        // qualifier rows, others on interval rows; a mismatch or unknown text
                        // clears the lithology to null.
                        Lithology descr = lithdesc.getLithologyFromDescription(obj.toString());
                        if (descr != null) {
                            if ((lith instanceof LithQualifier) && (descr.isQual())) {
                                lith.setLithology(descr);
                            } else if (lith instanceof LithInterval && !descr.isQual()) {
                                lith.setLithology(descr);
                            } else {
                                lith.setLithology(null);
                            }
                        } else {
                            lith.setLithology(null);
                        }
                        break;

                    case COL_ALIGNMENT:
                        if (lith instanceof LithQualifier) {
                            String strg = "";
                            // Only the first character of the chosen text is stored, so "Left"
                            // becomes 'L'; an empty string leaves the alignment unchanged.
                            if (obj.toString().length() > 0) {
                                strg = obj.toString();
                                LithQualifier lithQualifier = (LithQualifier) lith;
                                lithQualifier.setAlignment(strg.charAt(0));
                            }
                        }
                        break;

                    case COL_POSITION:
                        if (lith instanceof LithQualifier) {
                            String strg = "";
                            if (obj.toString().length() > 0) {
                                strg = obj.toString();
                                // Positions above 100 are capped, so typing 150 stores 100.0; the
                                // string is parsed again after any capping.
                                if (Float.parseFloat(strg) > 100) {
                                    strg = "100.0";
                                }
                                LithQualifier lithQualifier = (LithQualifier) lith;
                                lithQualifier.setXpos(Float.parseFloat(strg));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_TOP:
                case COL_BASE:
                    return Double.class;
                case COL_LITH:
                    return String.class;
                case COL_PATTERN:
                    return Lithology.class;
                case COL_ALIGNMENT:
                    return String.class;
                case COL_POSITION:
                    return Float.class;
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            LithBase lith = list.get(row);
            switch (col) {
                case COL_TOP:
                case COL_LITH:
                    return true;
                case COL_BASE:
                    if (lith instanceof LithQualifier) {
                        return false;
                    } else {
                        return true;
                    }
                case COL_ALIGNMENT:
                case COL_POSITION:
                    if (lith instanceof LithQualifier) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return false;
            }
        }

        /**
         * Applies titles and widths by index, then installs renderers and editors; must run after
         * the combo boxes are assigned and after the table has its columns from setModel.
         */
        void setupTable(JTable jTable) {
            SB.setTableHeaderBold(jTable);
            for (int i = 0; i < getColumnCount(); i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            }
            TableColumnModel model = jTable.getColumnModel();
            model.getColumn(COL_TOP).setCellRenderer(new DepthRenderer());
            model.getColumn(COL_BASE).setCellRenderer(new DepthRenderer());
            model.getColumn(COL_PATTERN).setCellRenderer(new LithologyCellRenderer());
            model.getColumn(COL_LITH).setCellEditor(new DefaultCellEditor(intervalComboBox));
            model.getColumn(COL_LITH).setCellRenderer(new ComboRenderer());
            model.getColumn(COL_ALIGNMENT).setCellEditor(new DefaultCellEditor(alignmentComboBox));
            model.getColumn(COL_ALIGNMENT).setCellRenderer(new ComboRenderer());
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private final TableModelIntLith model = new TableModelIntLith();
    /**
     * The well whose lithology is edited; its records are loaded into the list and stored back
     * from it on OK.
     */
    private final Well well;
    /**
     * Database used for lithology lookups, write permission checks, saving, commit and rollback.
     */
    private final SBdb db;
    private JScrollPane jScrollPane1;
    private JTable jTableLith;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonInsertInterval;
    private JButton jButtonAddInterval;
    private JButton jButtonRemove;
    private JButton jButtonAddQual;
    private JButton jButtonInsertQual;
    private JButton jButtonGrainSize;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonDepthLog;
    private JRadioButton jRadioButtonDepthDrilled;
    private JSeparator jSeparator1;
    private ButtonGroup buttonGroup1;
    // End of variables declaration//GEN-END:variables

    /**
     * Create the dialog.
     */
    public DialogIntLith(java.awt.Frame parent, boolean modal, SBdb db, Well well) throws SQLException, SBException {
        super(parent, modal);
        this.well = well;
        this.db = db;
        // Units and section type are copied into the model before initComponents attaches it to
        // the table, since every depth cell is converted with them.
        model.units = well.getHeader().getDepthUnits();
        model.type = well.getSectionType();

        initComponents();
        init();
    }

    /**
     * Order matters here: the list is loaded, then the lookup and combo boxes are fetched, and
     * only then setupTable builds the editors from those combo boxes.
     */
    private void init() throws SQLException, SBException {
        setTitle("Interval Lithology : " + well.getWellName());
        getRootPane().setDefaultButton(jButtonOK);

        initList(false);

        model.lithdesc = db.getLithdesc();

        model.intervalComboBox = db.getLithologyCombo(true);
        model.alignmentComboBox = new JComboBox<>(new String[]{"Left", "Right", "Centre"});

        model.setupTable(jTableLith);

        jTableLith.setRowSorter(new TableRowSorter<>(model));
        // Adds column sorting; the remove handler maps selected view rows back to model rows
        // because of this sorter.
        new ColumnSortResetHandler(jTableLith).attach();

        // Registers for well notifications so that update can reload the table when lithology
        // changes.
        well.addObserver(this);

        // The two radio buttons share a group, so selecting Drilled here clears the default Logged
        // choice made in initComponents.
        jRadioButtonDepthDrilled.setSelected(well.getHeader().lithologyDepthsAreDrilled());

        // Without write permission the table can still be edited, but OK is disabled and its
        // tooltip shows the denial reason from the well.
        if (!well.canWrite(db, null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
        }
    }

    @Override
    public Well getWell() {
        return well;
    }

    /**
     * Replaces the model's list with new objects built from each of the well's records, keeping
     * each one's interval or qualifier kind; the table edits these objects and OK later hands the
     * whole list to storeLithology. With forceReload the well first reloads its lithology before
     * the list is built.
     */
    void initList(boolean forceReload) throws SQLException, SBException {
        model.list = new LinkedList<>();
        if (forceReload) {
            well.loadLithology();
        }
        for (LithBase interval : well.getLithIntervals()) {
            if (interval instanceof LithInterval) {
                model.list.add(new LithInterval(null, (LithInterval) interval));
            } else {
                model.list.add(new LithQualifier(null, (LithQualifier) interval));
            }
        }
        model.fireTableDataChanged();
    }

    // WARNING: this method regenerated by the GUI builder/design tool.
    // Attempting to customise it will result in your changes being overwritten
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTableLith = new SbugsTable();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jButtonInsertInterval = new JButton();
        jButtonAddInterval = new JButton();
        jButtonRemove = new JButton();
        jButtonAddQual = new JButton();
        jButtonInsertQual = new JButton();
        jButtonGrainSize = new JButton();
        jPanel1 = new JPanel();
        jRadioButtonDepthLog = new JRadioButton();
        jRadioButtonDepthDrilled = new JRadioButton();
        jSeparator1 = new JSeparator();
        buttonGroup1 = new ButtonGroup();

        // Closing the window disposes it without storing anything, just as Cancel does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(500, 400));
        Container contentPane = getContentPane();

        jTableLith.setModel(model);
        jScrollPane1.setViewportView(jTableLith);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        jButtonInsertInterval.setText("Insert interval");
        jButtonInsertInterval.setMargin(new Insets(2, 8, 2, 8));
        jButtonInsertInterval.addActionListener(e -> jButtonInsertIntervalActionPerformed(e));

        jButtonAddInterval.setText("Add Interval");
        jButtonAddInterval.setMargin(new Insets(2, 8, 2, 8));
        jButtonAddInterval.addActionListener(e -> jButtonAddIntervalActionPerformed(e));

        jButtonRemove.setText("Delete");
        jButtonRemove.addActionListener(e -> jButtonRemoveActionPerformed(e));

        jButtonAddQual.setText("Add qualifier");
        jButtonAddQual.setMargin(new Insets(2, 8, 2, 8));
        jButtonAddQual.addActionListener(e -> jButtonAddQualActionPerformed(e));

        jButtonInsertQual.setText("Insert qualifier");
        jButtonInsertQual.setMargin(new Insets(2, 8, 2, 8));
        jButtonInsertQual.addActionListener(e -> jButtonInsertQualActionPerformed(e));

        jButtonGrainSize.setText("Grain size...");
        jButtonGrainSize.addActionListener(e -> jButtonGrainSizeActionPerformed(e));

        jPanel1.setBorder(new TitledBorder("Depths"));

        jRadioButtonDepthLog.setSelected(true);
        jRadioButtonDepthLog.setText("Logged");

        jRadioButtonDepthDrilled.setText("Drilled");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup()
                    .addComponent(jRadioButtonDepthLog)
                    .addComponent(jRadioButtonDepthDrilled))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonDepthLog)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonDepthDrilled)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(contentPaneLayout.createParallelGroup()
                            .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(contentPaneLayout.createParallelGroup()
                                    .addComponent(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jButtonAddInterval, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addComponent(jButtonInsertInterval, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(jButtonAddQual, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonInsertQual, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(jButtonRemove, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jButtonGrainSize, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1))
                .addContainerGap())
        );
        // Gives the main buttons one shared width so the button column lines up.
        contentPaneLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAddInterval, jButtonAddQual, jButtonCancel, jButtonHelp, jButtonInsertInterval, jButtonInsertQual, jButtonOK, jButtonRemove});
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
            .addGroup(contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(contentPaneLayout.createSequentialGroup()
                        .addComponent(jButtonAddInterval)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonInsertInterval)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonAddQual)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonInsertQual)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonRemove)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonGrainSize)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
        setLocationRelativeTo(getOwner());

        // Grouping makes Logged and Drilled mutually exclusive; OK reads only whether Drilled is
        // selected.
        buttonGroup1.add(jRadioButtonDepthLog);
        buttonGroup1.add(jRadioButtonDepthDrilled);
    }// </editor-fold>//GEN-END:initComponents

    // Add an interval ABOVE the selected one
    private void jButtonInsertIntervalActionPerformed(ActionEvent evt) {
        // getSelectedRow returns -1 when nothing is selected, so the user is warned and nothing is
        // inserted.
        if (jTableLith.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int row = jTableLith.getSelectedRow();
        // Adding at index row pushes the selected entry and everything after it down one, so the
        // new blank interval takes the selected row's place.
        model.list.add(row, new LithInterval(null));
        model.fireTableDataChanged();
        // make new row visible and selected
        jTableLith.scrollRectToVisible(jTableLith.getCellRect(row, 0, true));
        jTableLith.setRowSelectionInterval(row, row);
    }

    // Add an interval at the bottom of the table
    private void jButtonAddIntervalActionPerformed(ActionEvent evt) {
        // The new interval goes at the end of the list; with 5 rows it becomes index 4, and that
        // row is scrolled to and selected.
        model.list.add(new LithInterval(null));
        model.fireTableDataChanged();
        // make new row visible and selected
        int addedRow = model.list.size() - 1;
        jTableLith.scrollRectToVisible(jTableLith.getCellRect(addedRow, 0, true));
        jTableLith.setRowSelectionInterval(addedRow, addedRow);
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // The list is rebuilt from the well's records so all unsaved edits are dropped before the
        // dialog closes.
        try {
            initList(false);
            model.fireTableDataChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dispose();
    }

    // Save changes & dispose
    private void jButtonOKActionPerformed(ActionEvent evt) {
        try {
            // Entries are sorted before checking, so LithBase.check sees them in list order and is
            // told the units by their character code.
            Collections.sort(model.list);
            // An SBException thrown here or while storing is reported as a possible overlap and
            // leaves the dialog open with the edits intact.
            LithBase.check(model.list, model.units.getChar());
            well.storeLithology(model.list);
            // Passes LithBase.class, one of the two argument forms update reacts to by reloading.
            well.notifyObservers(LithBase.class);

            // Records in the well header whether lithology depths are drilled or logged, as chosen
            // by the radio buttons.
            well.getHeader().updateLithologyDepths(db, jRadioButtonDepthDrilled.isSelected());

            // Commit happens only after storing and the header update both succeed; a SQLException
            // in any of them rolls the transaction back.
            db.commit();
            initList(false);
            model.fireTableDataChanged();
            dispose();
        } catch (SBException ex) {
            JOptionPane.showMessageDialog(this, "Check overlapping intervals: "
                    + ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (java.sql.SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    // Add a qualifier, at bottom regardless of selection
    private void jButtonAddQualActionPerformed(ActionEvent evt) {
        // A new qualifier always goes at the end of the list, whether or not a row is selected,
        // and is scrolled into view but not selected.
        model.list.add(new LithQualifier(null));
        model.fireTableDataChanged();
        // make new row visible
        jTableLith.scrollRectToVisible(jTableLith.getCellRect(model.getRowCount() - 1, 0, true));
    }

    // Add a qualifier, ABOVE selected row.
    private void jButtonInsertQualActionPerformed(ActionEvent evt) {
        if (jTableLith.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No row selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int row = jTableLith.getSelectedRow();
        // The blank qualifier takes the selected row's index, pushing the selected entry down one.
        model.list.add(row, new LithQualifier(null));
        model.fireTableDataChanged();
        // make new row visible
        jTableLith.scrollRectToVisible(jTableLith.getCellRect(row, 0, true));
    }

    // Delete the selected row(s) from the table
    private void jButtonRemoveActionPerformed(ActionEvent evt) {
        if (jTableLith.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selection = jTableLith.getSelectedRows();
        String msg = "Really delete " + (selection.length == 1 ? "this row?" : "these " + selection.length + " rows?");
        // Make it clear: will be saved to db only when "OK" pressed.
        msg += "\nData are not deleted from the database until you press OK.";

        // Nothing is deleted unless the user answers Yes, whose result value is 0.
        int response = JOptionPane.showConfirmDialog(this, msg, getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response != 0) {
            return;
        }

        // From selected rows, retrieve lith objects to be deleted
        LinkedList<LithBase> toRemove = new LinkedList<>();
        for (int i = 0; i < selection.length; i++) {
            // Each selected view row is converted to its model index, since sorting can make table
            // rows differ from list positions.
            toRemove.add(model.list.get(jTableLith.convertRowIndexToModel(selection[i])));
        }
        // Remove lith object. (If remove by selected row number, may get IndexOutOfBounds.)
        for (LithBase lith : toRemove) {
            // Removing by object avoids shifting indices: with rows 2 and 5 selected, removing
            // index 2 first would move the old row 5 to index 4.
            model.list.remove(lith);
        }
        // The selection is cleared before the data change event, since the old selected indices
        // may no longer exist.
        jTableLith.clearSelection();
        model.fireTableDataChanged();
    }

    // Open html help
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogintlith.html");
    }

    /**
     * Dialog to add/edit grainsize data to lithologies
     *
     * @param evt
     */
    private void jButtonGrainSizeActionPerformed(ActionEvent evt) {
        try {
            // Opens a modal grain size dialog for the same well and database, passing the depth
            // unit character; it returns only after being closed.
            DialogGrainSize dialog = new DialogGrainSize(this, true, db, well, model.units.getChar());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (Exception ex) {
            StackError.showStackError(ex.toString(), ex);
        }
    }

    @Override
    public void update(Observable o, Object arg) {

        // Notifications from anything other than a Well are ignored.
        if (!(o instanceof Well)) {
            return;
        }
        if (well.getWellID() != well.getWellID()) {
            return;
        } // not me
        // Reload: modifying one record may have altered >1 row
        if (arg instanceof LithBase || arg == LithBase.class) {
            // The list is rebuilt from the well's current records, discarding any unsaved edits in
            // the table.
            try {
                initList(false);
                model.fireTableDataChanged();
                jTableLith.repaint();
            } catch (SQLException sql) {
                sql.printStackTrace();
            } catch (SBException sql) {
                sql.printStackTrace();
            }
        }
    }
}
