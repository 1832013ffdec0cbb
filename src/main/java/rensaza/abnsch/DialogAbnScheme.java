/*
 * Provides a modal Swing dialog that edits an abundance scheme: a name plus an ordered list of
 * entries, each with an abbreviation, a minimum, an output value and a description. The static
 * factories choose the mode: add mode leaves originalScheme null, and edit mode keeps the source
 * scheme there. In both modes the dialog edits only a working copy held in scheme. The table model
 * reads and rewrites entries of that copy, and the buttons add, insert or remove rows. OK commits
 * any pending cell edit, validates the copy, runs usage checks in edit mode and then saves through
 * the database services. After the dialog closes, getScheme returns the saved scheme, or the
 * original one if nothing was saved.
 */
package rensaza.abnsch;

import com.stratadata.model3.audit.AuditImpl;
import com.stratadata.model3.validation.FieldLengthProperties;
import com.stratadata.model3.validation.SbugsValidator;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme.AbundanceSchemeEntry;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeImpl;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import rensaza.table.IntegerEditor;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBRestrictable;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.table.SbugsTable;

/**
 * Dialog for adding and editing abundance schemes.
 *
 * @see rensaza.abnsch.DialogAbnSchemeUsage
 */
public class DialogAbnScheme extends SBDialog
{

    /**
     * Table model over the working copy: row i is entry i of scheme, and each setValueAt replaces
     * the whole entry with a new immutable entry that differs only in the edited column.
     */
    private class AbnSchemeTableModel extends AbstractTableModel
    {
        @Override
        public int getColumnCount()
        {
            return COL_TITLES.length;
        }

        @Override
        public int getRowCount()
        {
            // The table is built in initComponents before the constructor assigns scheme, so the
            // row count must cope with a null scheme at that point.
            if (scheme == null)
            {
                return 0;
            }
            return scheme.getEntryCount();
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            // Rows past the end and unknown columns read as an empty string instead of throwing.
            if (row < scheme.getEntryCount())
            {
                AbundanceSchemeEntry entry = scheme.getEntry(row);
                switch (col)
                {
                    case COL_ABR:
                        return entry.abr();
                    case COL_MIN:
                        return entry.lowBound();
                    case COL_OUTPUT:
                        return entry.outputVal();
                    case COL_DESC:
                        return entry.entryName();
                }
            }
            return "";
        }

        @Override
        public void setValueAt(Object obj, int row, int col)
        {
            // A null value leaves the entry unchanged.
            if (obj == null)
            {
                return;
            }
            AbundanceSchemeEntry existingEntry = scheme.getEntry(row);
            try
            {
                switch (col)
                {
                    case COL_ABR:
                    {
                        // Abbreviations are upper-cased and cut to 4 characters, with a beep on
                        // truncation; for example "abcde" is stored as "ABCD".
                        String s = ((String) obj).toUpperCase();
                        if (s.length() > 4)
                        {
                            s = s.substring(0, 4);
                            DialogAbnScheme.this.getToolkit().beep();
                        }
                        scheme.setEntry(row, new AbundanceScheme.AbundanceSchemeEntry(
                                existingEntry.entryName(),
                                s,
                                existingEntry.lowBound(),
                                existingEntry.outputVal()));
                        break;
                    }
                    case COL_MIN:
                    {
                        // When the current output is 0 or less, the new minimum is copied into the
                        // output as well. A fresh entry (output 0) given minimum "5" gets output
                        // 5, but an entry whose output is already 3 keeps 3.
                        int min = Integer.parseInt((String) obj);
                        scheme.setEntry(row, new AbundanceScheme.AbundanceSchemeEntry(
                                existingEntry.entryName(),
                                existingEntry.abr(),
                                min,
                                (existingEntry.outputVal() > 0)
                                        ? existingEntry.outputVal() : min));
                        break;
                    }
                    case COL_OUTPUT:
                        scheme.setEntry(row, new AbundanceScheme.AbundanceSchemeEntry(
                                existingEntry.entryName(),
                                existingEntry.abr(),
                                existingEntry.lowBound(),
                                Integer.parseInt(obj.toString())));
                        break;
                    case COL_DESC:
                    {
                        // Descriptions are cut to 25 characters, with a beep when text is dropped.
                        String s = (String) obj;
                        if (s.length() > 25)
                        {
                            s = s.substring(0, 25);
                            DialogAbnScheme.this.getToolkit().beep();
                        }
                        scheme.setEntry(row, new AbundanceScheme.AbundanceSchemeEntry(
                                s,
                                existingEntry.abr(),
                                existingEntry.lowBound(),
                                existingEntry.outputVal()));
                        break;
                    }
                }
            } catch (RuntimeException pe)
            {
                // A value that cannot be cast or parsed throws a RuntimeException here; it is
                // printed, and the entry keeps its old values.
                pe.printStackTrace();
            }
        }

        /**
         * Integer for the two numeric columns makes the table use the IntegerEditor that init
         * registers for Integer.class.
         */
        @Override
        public Class getColumnClass(int col)
        {
            switch (col)
            {
                case COL_ABR:
                case COL_DESC:
                    return String.class;
                case COL_MIN:
                case COL_OUTPUT:
                    return Integer.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            return true;
        }
    }
    /**
     * Maximum length of the scheme name text field, looked up for the "name" field of
     * AbundanceSchemeImpl with 25 passed as the fallback.
     */
    private static final int NAME_LEN = FieldLengthProperties.getFieldLength(AbundanceSchemeImpl.class, "name", 25);
    /**
     * Column indexes shared by the model switch statements and by COL_TITLES and COL_WIDTHS, so
     * all three must keep the same order.
     */
    private static final int COL_ABR = 0,
            COL_MIN = 1,
            COL_OUTPUT = 2,
            COL_DESC = 3;
    private static final String[] COL_TITLES =
    {
        "Abr.",
        "Minimum",
        "Output",
        "Description"
    };
    private static final int[] COL_WIDTHS =
    {
        60, 60, 60, 150
    };
    /**
     * Created as a field initializer, which runs before the constructor body, so initComponents
     * can hand it to the table.
     */
    private final AbnSchemeTableModel model = new AbnSchemeTableModel();

    /**
     * Database handle used for the write-permission check, the usage checks and saving.
     */
    private final SBdb db;
    // Stores the original scheme.
    private AbundanceScheme originalScheme;
    // Working copy of the scheme that the dialog edits and adds entries to
    private AbundanceSchemeImpl scheme;

    /**
     * Creates a dialog to define a new abundance scheme.
     */
    public static DialogAbnScheme toAddNewScheme(JDialog parent, SBdb db)
    {
        // Add mode: an empty working copy with id 0 and no original scheme.
        return new DialogAbnScheme(parent, true, db, null, new AbundanceSchemeImpl(0));
    }

    /**
     * Creates a dialog to define a new abundance scheme. The scheme source is used as template for the new scheme
     */
    public static DialogAbnScheme toAddExistingScheme(JDialog parent, SBdb db, AbundanceScheme schemeToAdd)
    {
        // Still add mode, because originalScheme is null: the template's entries and name are
        // copied into a new scheme with id 0 and a fresh audit, so saving creates a new record
        // instead of changing the template.
        AbundanceSchemeImpl newScheme = new AbundanceSchemeImpl(0, new AuditImpl(), schemeToAdd.getEntries());
        newScheme.setName(schemeToAdd.getName());
        return new DialogAbnScheme(parent, true, db, null, newScheme);
    }

    /**
     * Creates a dialog to edit an existing abundance scheme.
     */
    public static DialogAbnScheme toEditScheme(JDialog parent, SBdb db, AbundanceScheme schemeToEdit)
    {
        // Edit mode: the original is kept for usage checks and for getScheme, while edits go to a
        // copy built from it.
        return new DialogAbnScheme(parent, true, db, schemeToEdit, new AbundanceSchemeImpl(schemeToEdit));
    }

    /**
     * Creates new form DialogAbnScheme as modal
     */
    private DialogAbnScheme(JDialog parent, boolean modal, SBdb db, AbundanceScheme originalScheme,
            AbundanceSchemeImpl newScheme)
    {
        super(parent, modal);
        // The widgets must exist before init configures them, and the fields must be set before
        // init reads scheme, originalScheme and db.
        initComponents();

        this.db = db;
        this.originalScheme = originalScheme;
        this.scheme = newScheme;

        init();
    }

    /**
     * Initializes the dialog: table columns, editor, title and buttons.
     */
    private void init()
    {
        TableUtils.setTableHeaderBold(jTableAbn);
        TableColumnModel columnModel = jTableAbn.getTableHeader().getColumnModel();

        // Column headers and widths are indexed by model column, so COL_WIDTHS needs at least as
        // many values as COL_TITLES.
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderValue(COL_TITLES[i]);
            columnModel.getColumn(i).setWidth(COL_WIDTHS[i]);
        }

        jTableAbn.setDefaultEditor(Integer.class, new IntegerEditor(false));
        jTextFieldName.setText(scheme.getName());
        // The scheme was still null when the table first asked for rows, so the table is refreshed
        // now that the working copy is in place.
        model.fireTableDataChanged();

        if (originalScheme != null)
        {
            setTitle("Abundance Scheme : Edit");
        }
        else
        {
            setTitle("Abundance Scheme : Add");
            // A new scheme has no stored record to look up usages for, so Show wells stays off in
            // add mode.
            jButtonShowWells.setEnabled(false);
        }
        // Without write access, OK is disabled and explains why, and Enter triggers Cancel
        // instead.
        if (!SBRestrictable.canWrite(db))
        {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            getRootPane().setDefaultButton(jButtonCancel);
        }
        else
        {
            getRootPane().setDefaultButton(jButtonOK);
        }

    }

    /**
     * The generated form initializer.
     */
    private void initComponents()
    {
        // The name field is limited to NAME_LEN characters as it is built.
        jLabel1 = new javax.swing.JLabel();
        jTextFieldName = TextFieldUtils.buildLimitedLengthTextField(NAME_LEN);
        jScrollPane1 = new javax.swing.JScrollPane();
        // The table is built over the shared model, which makes getRowCount run while scheme is
        // still null.
        jTableAbn = new SbugsTable(model);
        jButtonAdd = new javax.swing.JButton();
        jButtonInsert = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonRemove = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonShowWells = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(400, 300));
        setModal(true);

        jLabel1.setText("Name :");

        jTableAbn.setModel(model);
        jScrollPane1.setViewportView(jTableAbn);

        jButtonAdd.setText("Add");
        jButtonAdd.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonInsert.setText("Insert");
        jButtonInsert.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonInsertActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove");
        jButtonRemove.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonShowWells.setText("Show wells...");
        jButtonShowWells.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonShowWells.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                jButtonShowWellsActionPerformed(evt);
            }
        });

        // Form layout: the name row and the scrolling table fill the left side, and the buttons
        // stack in one column on the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextFieldName, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE))
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                .add(jButtonHelp, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(2, jButtonInsert, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(2, jButtonRemove, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(2, jButtonShowWells)
                .add(2, jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
                );
        // Vertically, the name row sits above the table and the button column, and a stretchable
        // gap pushes OK, Help and Cancel to the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(2, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jButtonAdd)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonInsert)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonRemove)
                .add(18, 18, 18)
                .add(jButtonShowWells)
                .addPreferredGap(LayoutStyle.RELATED, 54, Short.MAX_VALUE)
                .add(jButtonOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonHelp)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonCancel))
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
                .addContainerGap())
                );
        pack();
    }

    private void jButtonCancelActionPerformed(ActionEvent evt)
    {
        // Nothing is saved, so getScheme still returns the original scheme, or null in add mode.
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt)
    {
        //stop the current active cell editing (i.e. the user typed a value but did not pressed Enter)
        if (jTableAbn.isEditing())
        {
            // Commits a value still in the editor through setValueAt, so it is part of what gets
            // validated and saved.
            jTableAbn.getCellEditor().stopCellEditing();
        }
        //get the new name from the text field
        scheme.setName(jTextFieldName.getText());

        // Validation messages are shown together, and the dialog stays open so the user can
        // correct the scheme.
        SbugsValidator validator = SbugsValidator.validate(scheme, SbugsValidator.ValidationStrategy.IGNORE_ID);
        List<String> validatorMessages = validator.getMessages();
        if (!validatorMessages.isEmpty())
        {
            String message = "Cannot save scheme:\n";
            message += StringUtils.join(validatorMessages, "\n");
            JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        //persist the new or changed scheme
        try
        {
            // Edit mode runs two checks before updating; add mode skips both.
            if (originalScheme != null)
            {
                // Analysis suites using this scheme?
                int occurrences = db.getAbundanceSchemeInformationService().countAnalystHeaderUsages(originalScheme.getAbnSchID());
                // Linked analysis suites only need the user's confirmation, and answering No or
                // closing the prompt cancels the save.
                if (occurrences > 0)
                {
                    if (JOptionPane.showConfirmDialog(this,
                            "This scheme is linked to " + occurrences + " analysis suites. "
                            + "Are you sure you want to edit it?",
                            "Update Abundance Scheme",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                    {
                        return;
                    }
                }
                // Analyses ?
                HashMap<String, Integer> updatedClassOccurrences = db.getAbundanceSchemeInformationService()
                        .getUpdatedClassOccurrences(originalScheme, scheme);
                var updatedOccurrences = updatedClassOccurrences.entrySet().stream()
                        .filter(e -> e.getValue() > 0)
                        .count();
                if (updatedOccurrences > 0)
                {
                    var message = "You cannot make these changes to abbreviations in the scheme because they are recorded in analyses:\n"
                            + StringUtils.join(updatedClassOccurrences.entrySet().stream()
                                    .filter(e -> e.getValue() > 0)
                                    .map(e -> e.getKey() + " (" + e.getValue() + " times)")
                                    .toList(), "\n")
                            + "\nYou must reassign those analyses to a different scheme if you wish to change this scheme. Use 'Show wells' to explore these analyses and make changes.";
                    JOptionPane.showMessageDialog(this, message,
                            "Update Abundance Scheme",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                db.getAbundanceSchemeService().updateAbundanceScheme(scheme);
                // After a successful update, getScheme returns the edited copy.
                originalScheme = scheme;
            }
            else
            {
                // Entries are sorted before a new scheme is added, and the stored scheme returned
                // by the service becomes the result of getScheme.
                scheme.sortEntries();
                originalScheme = db.getAbundanceSchemeService().addAbundanceScheme(scheme);
            }
            // Only reached when the save succeeded; on an exception the error is shown and the
            // dialog stays open.
            setOK();
        } catch (SQLException | RuntimeException e)
        {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    private void jButtonAddActionPerformed(ActionEvent evt)
    {
        // Schemes are capped at 12 entries, and this check runs before any pending edit is
        // committed.
        if (scheme.getEntryCount() == 12)
        {
            JOptionPane.showMessageDialog(this, "You have reached the maximum number of classes.",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        //stop of any active editing
        if (jTableAbn.isEditing())
        {
            // The pending edit is committed while row positions are still unchanged, so it lands
            // on the row it was typed into.
            jTableAbn.getCellEditor().stopCellEditing();
        }

        //add a new empty entry at the end
        try
        {
            // The old entry count is the index of the appended row, which is then selected.
            int item = scheme.getEntryCount();
            // New entries start blank with minimum and output 0, so the first minimum typed also
            // sets the output.
            scheme.addEntry(new AbundanceSchemeEntry("", "", 0, 0));
            model.fireTableDataChanged();
            jTableAbn.setRowSelectionInterval(item, item);
        } catch (RuntimeException re)
        {
            SbugsExceptionHandler.showStackError(re, this);
        }
    }

    private void jButtonInsertActionPerformed(ActionEvent evt)
    {
        // Insert needs exactly one selected row, because the new entry goes at that row's index.
        if (jTableAbn.getSelectedRowCount() != 1)
        {
            JOptionPane.showMessageDialog(
                    this,
                    "Select one row to insert above", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (scheme.getEntryCount() == 12)
        {
            JOptionPane.showMessageDialog(this, "You have reached the maximum number of classes.",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        //stop of any active editing
        if (jTableAbn.isEditing())
        {
            jTableAbn.getCellEditor().stopCellEditing();
        }
        //insert a new empty entry above the selected row
        try
        {
            int index = jTableAbn.getSelectedRow();
            // The new blank entry takes the selected index and pushes the selected entry and those
            // below it down one row; reselecting the same index then selects the new row.
            scheme.insertEntry(index, new AbundanceSchemeEntry("", "", 0, 0));
            model.fireTableDataChanged();
            jTableAbn.setRowSelectionInterval(index, index);
        } catch (RuntimeException re)
        {
            SbugsExceptionHandler.showStackError(re, this);
        }
    }

    private void jButtonRemoveActionPerformed(ActionEvent evt)
    {
        // Any number of selected rows can be removed at once.
        if (jTableAbn.getSelectedRowCount() == 0)
        {
            JOptionPane.showMessageDialog(
                    this,
                    "Select a row", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        try
        {
            // Stop editing
            Optional.ofNullable(jTableAbn.getCellEditor())
                    .ifPresent(TableCellEditor::stopCellEditing);

            // Remove rows in inverted order to keep positioning
            int[] selection = jTableAbn.getSelectedRows();
            // JTable returns selected rows in ascending order, so removing from the end keeps the
            // indexes still to be removed valid. For selection {1, 3}, removing 1 first would move
            // old row 3 to index 2.
            for (int i = selection.length - 1; i >= 0; i--)
            {
                scheme.removeEntry(selection[i]);
            }

            model.fireTableDataChanged();
        } catch (RuntimeException re)
        {
            SbugsExceptionHandler.showStackError(re, this);
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt)
    {
        // Opens the help page for this dialog.
        HelpUtils.openHelp("dialogabnscheme.html");
    }

    private void jButtonShowWellsActionPerformed(ActionEvent evt)
    {
        try
        {
            // Passes the stored original scheme, which is set in edit mode; the button is disabled
            // in add mode.
            DialogAbnSchemeUsage dialog = new DialogAbnSchemeUsage(this, true, db, originalScheme);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | RuntimeException e)
        {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Get the dialog's requested scheme after showing the dialog.
     *
     * @return the saved scheme, or the original scheme if nothing was saved
     */
    public AbundanceScheme getScheme()
    {
        // Null when a scheme in add mode was never saved.
        return originalScheme;
    }

    // Variable declarations - do not modify                     
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonInsert;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JButton jButtonShowWells;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Built in initComponents as an SbugsTable over the shared model.
     */
    private javax.swing.JTable jTableAbn;
    private javax.swing.JTextField jTextFieldName;
    // End of variables declaration                   
}
