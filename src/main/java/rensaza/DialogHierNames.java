/*
 * Lets the user edit the display names of hierarchy levels for a fixed set of interval types,
 * shown one type at a time in a two-column table. init loads the current names of every type into
 * the hierNames map, and the table model reads and writes those arrays in place. Picking a type in
 * the combo changes igdType and refreshes the table, so edits made under one type survive
 * switching to another. OK validates the names of all types, not just the one on screen, and then
 * writes and commits them in one go, while Cancel discards everything.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.SBdb;

import util.SB;
import util.exception.StackError;

/**
 * Allows editing of hierarchy level (or zone) names.
 */
public class DialogHierNames extends JDialog {
    /**
     * Header text and preferred width for column 0 (level number) and column 1 (name); both arrays
     * must match getColumnCount.
     */
    private static final String[] titles = {"Level", "Name"};
    private static final int[] widths = {20, 80};
    /**
     * Used only when OK is pressed, for the update and the commit.
     */
    private final SBdb sbdb;
    /**
     * Reads and writes hierNames for the currently selected igdType. When igdType is 0 the table
     * has no rows and no values.
     */
    private class HierNamesTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            if (igdType == 0) {
                return 0;
            }
            // The row count comes from IGDIntervalZone, so the names array for this type must have
            // at least that many entries or getValueAt would index past its end.
            return IGDIntervalZone.getNHier(igdType, true);
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (igdType == 0) {
                return null;
            }
            // Column 0 shows a 1-based level number, e.g. row 0 shows "1"; column 1 shows the
            // stored name.
            switch (col) {
                case 1:
                    return hierNames.get(igdType)[row];
                default:
                    return "" + (row+1);
            }
        }

        @Override
        public void setValueAt(final Object o, final int row, final int col) {
            switch (col) {
                case 1:
                    String s = o.toString().trim();
                    if (s.length() > 30) {
                        s = s.substring(0, 30);
                    }
                    hierNames.get(igdType)[row] = s;
                    break;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case 1:
                    return true;
                default:
                    return false;
            }
        }
    }
    /**
     * Maps each interval type code to its array of level names. The arrays are edited in place by
     * the table model, and the whole map is passed to updateHierNames on OK.
     */
    private final HashMap<Integer, String[]> hierNames = new HashMap<>();
    /**
     * The type whose names the table is showing; 0 gives an empty table.
     */
    private int igdType;
    private final HierNamesTableModel model = new HierNamesTableModel();
    private final DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    // order to put into combo
    private static final int[] igdTypes = {3, 2, 4, 10, 26};

    /**
     * initComponents must run before init, since init fills the combo and styles the table that
     * initComponents creates.
     */
    public DialogHierNames(final Frame parent, final boolean modal, final SBdb sbdb) {
        super(parent, modal);
        this.sbdb = sbdb;
        initComponents();
        init();
    }

    /**
     * Adds the "<Select>" entry, then one entry per type in igdTypes order, loading each type's
     * current names once. Those loaded arrays are what the user edits until OK or Cancel.
     */
    private void init() {
        comboModel.addElement("<Select>");
        for (Integer i : igdTypes) {
            comboModel.addElement(IGDInterval.getIGDName(i));
            hierNames.put(i, IGDIntervalZone.getHierNames(i));
        }
        jComboBoxType.setSelectedIndex(0);

        SB.setTableHeaderBold(jTableHierNames);
        TableColumnModel columnModel = jTableHierNames.getTableHeader().getColumnModel();
        // Header titles and widths are applied through the column model, not taken from the table
        // model.
        for (int i = 0; i < model.getColumnCount(); ++i) {
            columnModel.getColumn(i).setHeaderValue(titles[i]);
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
        }
        setTitle("Hierarchy Level Labels");
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Creates the widgets and wires each control to its handler method. The table uses the shared
     * model and the combo uses comboModel, so both are already populated by init when the dialog
     * opens.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTableHierNames = new JTable();
        jLabel1 = new JLabel();
        jComboBoxType = new JComboBox<>();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jTableHierNames.setModel(model);
        jScrollPane1.setViewportView(jTableHierNames);

        jLabel1.setText("Type:");

        jComboBoxType.setModel(comboModel);
        jComboBoxType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxTypeActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // Gives the three buttons equal widths.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Nothing is written before OK, so disposing here drops every edit.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        // Commits a cell that is still being typed in through setValueAt; without this the last
        // edit would be missed by the check and the save.
        if (jTableHierNames.isEditing()) {
            jTableHierNames.getCellEditor().stopCellEditing();
        }
        // Checks every type, not only the one displayed. The first blank name shows a warning and
        // returns, leaving the dialog open; since HashMap order is unspecified, which type is
        // reported first can vary.
        for (Map.Entry<Integer, String[]> entry : hierNames.entrySet()) {
            for (String s : entry.getValue()) {
                if (s.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Blank name in " + IGDInterval.getIGDName(entry.getKey()), getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                assert(s.length() <= 30);
            }
        }
        // save the data
        try {
            // Writes all types and then commits. The dialog closes only if both succeed; on an
            // error it stays open with the edits intact.
            IGDIntervalZone.updateHierNames(sbdb, hierNames);
            sbdb.commit();
            dispose();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jComboBoxTypeActionPerformed(ActionEvent evt) {
        // Maps the chosen display name back to its type code. fireTableDataChanged makes the table
        // re-query the row count and values for that type.
        igdType = IGDIntervalZone.getIGDType(jComboBoxType.getSelectedItem().toString());
        model.fireTableDataChanged();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        // Opens the help page for this dialog by file name.
        HelpUtils.openHelp("dialogHierNames.html");
    }
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JComboBox jComboBoxType;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTableHierNames;
}
