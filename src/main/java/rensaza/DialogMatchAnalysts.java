/*
 * Shows a dialog that matches each analyst in a source model (ws) to an analyst in a target
 * database (db), one table row per source user. When a LinkedWorkspace is given, links are read
 * and written through it; otherwise each link is stored on the source Userdef fetched from ws by
 * user ID. The table model reads links through getLink and writes them through setLink when a host
 * abbreviation is chosen in the cell combo. Buttons link by equal abbreviation, create missing db
 * users, or set all unmatched rows to one db analyst. Closing runs checkForConflictingMatches,
 * which can veto the close and otherwise applies the links to the source users.
 */
package rensaza;

import static rensaza.userconnect.SbugsExceptionHandler.showStackError;
import static org.apache.commons.lang3.StringUtils.isBlank;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.user.User;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.ws.LinkedWorkspace;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ComboRenderer;
import rensaza.userconnect.DialogUserdef;

import model3.SBdb;

import net.miginfocom.swing.MigLayout;

import util.SBException;
import util.status.SbugsStatusRenderer;

/**
 * isOK reports true only when the dialog was left through the OK button after every check passed;
 * closing the window leaves it false.
 */
public class DialogMatchAnalysts extends JDialog {

    // a list of all analysts in the source database using the source abbr.
    // as the match field
    private class TableModelMatchAnalysts
        extends AbstractTableModel {
        /**
         * setupTable copies these titles onto the column headers and indexes COL_WIDTHS with the
         * same loop counter, so both arrays must keep one entry per column; the empty title
         * belongs to the arrow column.
         */
        private static final String[] COL_TITLES = {
            "Abr.", "Name", "", "Abr.", "Name"};

        /**
         * The column indices must match positions in COL_TITLES and COL_WIDTHS: columns 0 and 1
         * show the source (donor) user, column 2 the link arrow, and columns 3 and 4 the linked
         * target (host) user.
         */
        static final int COL_DONOR_ABR = 0;
        static final int COL_DONOR_NAME = 1;
        static final int COL_ARROW = 2;
        static final int COL_HOST_ABR = 3;
        static final int COL_HOST_NAME = 4;

        /**
         * These are preferred pixel widths; setupTable also caps the arrow column's maximum width
         * separately.
         */
        private static final int[] COL_WIDTHS = {50, 150, 20, 50, 150};

        /**
         * Rows follow the order of this list. setupTable replaces it with the users of ws, and the
         * button handlers iterate over it, so it stays empty if loading fails.
         */
        List<User> sourceUsers = new ArrayList<>();

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        @Override
        public int getRowCount() {
            return sourceUsers.size();
        }

        /**
         * Each host-side cell calls getLink again, so without a linked workspace every repaint of
         * a row looks the user up in ws; an unmatched row shows "<select>" as its abbreviation and
         * no name.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                final User sourceUser = sourceUsers.get(rowIndex);

                final Object abr;
                switch (columnIndex) {
                case COL_DONOR_ABR:
                    abr = sourceUser.getAbr();
                    break;
                case COL_DONOR_NAME:
                    abr = sourceUser.getName();
                    break;
                case COL_ARROW:
                    // The value is a TableModelSB marker rather than a Boolean, but getColumnClass
                    // reports Boolean for this column, so the ArrowCellRenderer registered for
                    // Boolean.class is the one that draws it.
                    abr = (getLink(sourceUser).isPresent()) ? TableModelSB.linked : TableModelSB.unlinked;
                    break;
                case COL_HOST_ABR:
                    abr = getLink(sourceUser).map(User::getAbr).orElse("<select>");
                    break;
                case COL_HOST_NAME:
                    abr = getLink(sourceUser).map(User::getName).orElse(null);
                    break;
                default:
                    abr= "";
                }

                return abr;
            }
            catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        // needed for renderers
        @SuppressWarnings("unchecked")
        @Override
        public Class getColumnClass(int columnIndex) {
            // JTable picks its default renderer from the class returned here, which is why the
            // arrow column must report Boolean to reach ArrowCellRenderer.
            final Class columnClass;
            switch (columnIndex) {
            case COL_ARROW:
                columnClass = Boolean.class;
                break;
            case COL_DONOR_ABR:
                columnClass = User.class;
                break;
            case COL_HOST_NAME:
            case COL_HOST_ABR:
                columnClass = String.class;
                break;
            default:
                columnClass = Object.class;
            }

            return columnClass;
        }

        @Override
        public boolean isCellEditable(int row, int columnIndex) {
            // Only the host abbreviation is editable, through the combo editor that setupTable
            // installs; the name beside it follows from the link.
            return columnIndex == COL_HOST_ABR;
        }

        // setting the host abbreviation
        @Override
        public void setValueAt(Object obj, int row, int col) {
            // The value arrives as the String chosen in analystComboBox, possibly the blank first
            // entry, and is handed to setLink. A RuntimeException is only logged, so the row keeps
            // showing its previous link.
            if (col == COL_HOST_ABR) {
                try {
                    final User sourceUser = sourceUsers.get(row);
                    final String targetUserAbr = (String) obj;

                    setLink(sourceUser, targetUserAbr);
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This single model instance is shared by the table, its row sorter and every handler that
     * walks sourceUsers.
     */
    private final TableModelMatchAnalysts model = new TableModelMatchAnalysts();
    /**
     * This combo is the cell editor for the host abbreviation column; refreshUserCombo refills it
     * with db abbreviations plus a leading blank.
     */
    private final JComboBox<String> analystComboBox = new JComboBox<>();
    /**
     * The field initializer runs before the constructor calls initComponents, so the panel's paint
     * override already has the image when it first paints.
     */
    private final Image backgroundImage = DialogMatch.getBackgroundImage();
    /**
     * In wizard mode the OK button reads "Continue", every row must be matched before leaving, and
     * closing the window first asks to exit the guided import.
     */
    private final boolean inWizard;
    /**
     * This flag stays true until init ends, so the action events that jComboBoxSetUnmatched fires
     * while it is filled and reset during setup are ignored.
     */
    private boolean inStartup = true;
    private boolean OK = false;
    /**
     * ws supplies the source users that form the rows; db (below) supplies the target analysts
     * offered in the combos.
     */
    private final SBdb ws;
    private final SBdb db;

    /**
     * A null value selects the Userdef-based path in getLink, setLink and the button handlers.
     */
    private final LinkedWorkspace linkedWorkspace;


    public DialogMatchAnalysts(Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard)
        throws SQLException {
        // initComponents must come first because it creates the table and combos that init fills;
        // ws and db must be set before init because setupTable reads both.
        super(parent, modal);
        initComponents();

        this.inWizard = inWizard;

        this.ws = ws;
        this.db = db;

        linkedWorkspace = null;

        init();
    }

    public DialogMatchAnalysts(Frame parent, boolean modal, LinkedWorkspace linkedWorkspace, boolean inWizard) {
        super(parent, modal);
        initComponents();

        this.inWizard = inWizard;

        this.linkedWorkspace = linkedWorkspace;

        // The source side of the linked workspace supplies the rows, and its target side supplies
        // the analysts offered for matching.
        ws = linkedWorkspace.sourceModel;
        db = linkedWorkspace.targetModel;

        init();
    }

    @SuppressWarnings("unchecked")
    private void init() {
        // setupTable loads the rows before the row sorter is attached, so the sorter starts from
        // the full list.
        setupTable();

        // With a sorter, view row indices can differ from model indices, which is why the Add
        // handler converts the selected row before indexing sourceUsers.
        jTableAnalysts.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableAnalysts).attach();

        model.fireTableDataChanged();

        jTableAnalysts.getTableHeader().setReorderingAllowed(false);

        jButtonOK.setText((inWizard) ? "Continue" : "Close");
        setTitle("Match Analysts/Personnel");

        // Selecting the blank entry while inStartup is still true keeps the set-unmatched handler
        // from prompting during setup.
        jComboBoxSetUnmatched.setSelectedIndex(0);

        inStartup = false;
    }

    void setupTable() {
        // If loading throws a RuntimeException, sourceUsers keeps its previous list, which at
        // construction is empty, and the table shows no rows.
        try {
            model.sourceUsers = ws.getUserService().getAllUsers();
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        refreshUserCombo();

        final JTable table = jTableAnalysts;
        for (int i = 0; i < TableModelMatchAnalysts.COL_TITLES.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(TableModelMatchAnalysts.COL_TITLES[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(
                TableModelMatchAnalysts.COL_WIDTHS[i]);
        }

        // make middle column go (nearly) away
        table.getColumnModel().getColumn(TableModelMatchAnalysts.COL_ARROW).setMaxWidth(
            TableModelMatchSamples.colWidths[2]);

        // These renderers are chosen by the class that getColumnClass reports for each column.
        table.setDefaultRenderer(Userdef.class, new SbugsStatusRenderer());
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

        // DefaultCellEditor commits the chosen combo item through the model's setValueAt, which is
        // how a single pick creates the link.
        table.getColumnModel().getColumn(TableModelMatchAnalysts.COL_HOST_ABR).setCellEditor(
            new DefaultCellEditor(analystComboBox));
        table.getColumnModel().getColumn(TableModelMatchAnalysts.COL_HOST_ABR).setCellRenderer(
            new ComboRenderer());

        TableUtils.setTableHeaderBold(table);
        table.setToolTipText("Click on blank database abbreviation to select");
    }

    // combobox listing analysts in the *SB database*, not the workspace
    void refreshUserCombo() {
        // Both combos are emptied and refilled in the order getAllUsers returns, then given a
        // blank first entry. The set-unmatched handler reads its selection later through
        // invokeLater, so the final reset to the blank entry makes any deferred run it fired
        // during refilling return without prompting.
        analystComboBox.removeAllItems();

        jComboBoxSetUnmatched.removeAllItems();

        // populate combo box
        final List<String> userAbrs = db.getUserService().getAllUsers().stream()
            .map(User::getAbr).toList();
        for (String abr : userAbrs) {
            analystComboBox.addItem(abr);
            jComboBoxSetUnmatched.addItem(abr);
        }

        analystComboBox.insertItemAt("", 0);
        jComboBoxSetUnmatched.insertItemAt("", 0);

        jComboBoxSetUnmatched.setSelectedIndex(0);
    }

    /**
     * Without a linked workspace the link is read from the source Userdef in ws and returned as a
     * User copy of the linked target Userdef. An SQLException is logged and gives an empty result,
     * so the row counts as unmatched.
     */
    private Optional<User> getLink(User sourceUser) {
        if (linkedWorkspace != null) {
            return linkedWorkspace.getUserLink(sourceUser);
        } else {
            try {
                final Userdef sourceUserdef;
                sourceUserdef = ws.getUser(sourceUser.getUserID());
                final Userdef targetUserdef = sourceUserdef.getLink();
                if (targetUserdef != null) {
                    return Optional.of(targetUserdef.getUserCopy());
                } else {
                    return Optional.empty();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
                return Optional.empty();
            }
        }
    }

    /**
     * For each unlinked row, a db user with the same abbreviation is linked; otherwise a new db
     * user is created from the source abbreviation, name, discipline and colour and linked. Rows
     * lacking a name or discipline stay unmatched. The whole batch is committed once at the end,
     * and any failure rolls all of it back; the table refreshes either way.
     */
    private void jButtonAddAll(ActionEvent e) {
        try {
            if (linkedWorkspace != null) {
                linkedWorkspace.addUnmatchedUsers();
            } else {
                for (User sourceUser : model.sourceUsers) {
                    final Userdef sourceUserdef = ws.getUser(sourceUser.getUserID());

                    // check for existing link
                    if (sourceUserdef.getLink() == null) {
                        // check for existing abr
                        final Userdef dbUser = db.getUser(sourceUserdef.getAbr());
                        if (dbUser != null) {
                            sourceUserdef.setLink(dbUser);
                        } else // transfer it
                        {
                            if ((sourceUserdef.getName() != null) &&
                                (sourceUserdef.getDiscipline() != null)) {
                                sourceUserdef
                                    .setLink(
                                        db.addUser(sourceUserdef.getAbr(), sourceUserdef.getName(), null,
                                                sourceUserdef.getDiscipline(), sourceUserdef.getColour(), null, 0));
                            }
                        }
                    }
                }
            }
            db.commit();
        }
        catch (SBException | SQLException | RuntimeException ex) {
            showStackError("Error getting personnel", ex, this);
            db.doRollback();
        }
        model.fireTableDataChanged();
    }

    /**
     * In linked mode the abbreviation is resolved to a target user ID, and an abbreviation not
     * found passes a null ID to setUserLink. Otherwise the db user fetched by that abbreviation is
     * stored as the link on the source Userdef, and an SQLException is only logged.
     */
    private void setLink(User sourceUser, String targetUserAbr) {
        if (linkedWorkspace != null) {
            linkedWorkspace.setUserLink(
                    sourceUser.getUserID(),
                    linkedWorkspace.targetModel.getUserService()
                        .findUserByAbr(targetUserAbr)
                        .map(User::getUserID).orElse(null));
        } else {
            try {
                final Userdef sourceUserdef = ws.getUser(sourceUser.getUserID());
                final Userdef dbUser = db.getUser(targetUserAbr);

                sourceUserdef.setLink(dbUser);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void initComponents() {
        // The panel paints the background image stretched to its own size after its normal
        // painting, so the table and buttons appear over it.
        jPanel1 = new JPanel() {

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                 g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableAnalysts = new JTable();
        jButtonMatchAll = new JButton();
        jButtonAdd = new JButton();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jLabel3 = new JLabel();
        jComboBoxSetUnmatched = new JComboBox<>();
        jButtonAddAll = new JButton();

        // The window does not close by itself; the listener routes the close through
        // windowClosing, which can refuse it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(400, 250));
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                DialogMatchAnalysts.this.windowClosing(e);
            }
        });

        final Container contentPane = getContentPane();
        contentPane.setLayout(new MigLayout("fill,insets 0,hidemode 3", "[fill]", "[fill]"));

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2f));
        jLabel1.setForeground(Color.white);
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize() + 2f));
        jLabel2.setText("...Database");

        jScrollPane1.setToolTipText("Select the database abbreviation to match");
        jScrollPane1.setViewportBorder(new LineBorder(Color.white));

        jTableAnalysts.setModel(model);
        jScrollPane1.setViewportView(jTableAnalysts);

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(e -> jButtonMatchAllActionPerformed(e));

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(e -> jButtonAddActionPerformed(e));

        jButtonOK.setText("Close");
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));

        jLabel3.setText("<html>Set <strong>all </strong>unmatched to:</html>");

        // refreshUserCombo, called from setupTable during init, removes these four items before
        // the dialog is shown.
        jComboBoxSetUnmatched.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxSetUnmatched.setToolTipText("");
        jComboBoxSetUnmatched.addActionListener(e -> jComboBoxSetUnmatchedActionPerformed(e));

        jButtonAddAll.setText("Add all...");
        jButtonAddAll.addActionListener(e -> jButtonAddAll(e));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2)))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(jButtonMatchAll)
                    .addComponent(jButtonAdd)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonHelp)
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxSetUnmatched, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAddAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The listed buttons, the label and the combo share one width in the right-hand column.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAdd, jButtonHelp, jButtonMatchAll, jButtonOK, jComboBoxSetUnmatched, jLabel3});
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup()
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonMatchAll)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonAdd)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonAddAll)
                        .addGap(38, 38, 38)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSetUnmatched, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonOK))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE))
                .addContainerGap())
        );

        contentPane.add(jPanel1, "cell 0 0");

        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * This only links existing db users and never creates any. A db user with the source
     * abbreviation is linked at once when the source name is blank or the names match ignoring
     * case: "JS"/"John Smith" against "JS"/"john smith" links without asking, while "J. Smith"
     * asks first. Yes links (JOptionPane's OK_OPTION equals YES_OPTION), No or closing the prompt
     * skips the row, and Cancel leaves at once with earlier links kept and no table refresh. No
     * commit happens here.
     */
    private void jButtonMatchAllActionPerformed(ActionEvent evt) {
        if (linkedWorkspace == null) {
            try {
                for (User sourceUser : model.sourceUsers) {
                    final Userdef sourceUserdef = ws.getUser(sourceUser.getUserID());

                    // check for existing link
                    if (sourceUserdef.getLink() == null) {
                        // check for existing abr
                        final Userdef dbUser = db.getUser(sourceUserdef.getAbr());

                        // if it exists, link to it (asking first when the names differ)
                        if (dbUser != null) {
                            if (!isBlank(sourceUserdef.getName()) &&
                                !dbUser.getName().equalsIgnoreCase(sourceUserdef.getName())) {
                                final int opt = JOptionPane
                                    .showConfirmDialog(
                                        this,
                                        "The source name '" + sourceUserdef.getName() +
                                            "' does not match the database name '" +
                                            dbUser.getName() +
                                            "'.\nDo you want to match this item anyway?",
                                            "Warning", JOptionPane.YES_NO_CANCEL_OPTION);

                                if (opt == JOptionPane.CANCEL_OPTION) {
                                    return;
                                }

                                if (opt == JOptionPane.OK_OPTION) {
                                    sourceUserdef.setLink(dbUser);
                                }
                            } else {
                                sourceUserdef.setLink(dbUser);
                            }
                        }
                    }
                }
            }
            catch (SQLException | RuntimeException ex) {
                showStackError("Error getting personnel", ex, this);
            }
        } else {
            // The linked workspace does its own matching of unmatched users here, without the name
            // prompt used in the other branch.
            linkedWorkspace.matchUnmatchedUsers();
        }
        model.fireTableDataChanged();
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
        // Exactly one selected row is required; the view index is then converted because of the
        // row sorter.
        if (jTableAnalysts.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this,
                "Select one row from the table to add", getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final User sourceUser = model.sourceUsers.get(jTableAnalysts.convertRowIndexToModel(jTableAnalysts.getSelectedRow()));

        if (getLink(sourceUser).isPresent()) {
            JOptionPane.showMessageDialog(this,
                "This user is already linked", getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The Userdef dialog is pre-filled with the source user's name and discipline;
        // addUserFromDialog adds the abbreviation.
        addUserFromDialog(sourceUser, sourceUser.getName(), sourceUser.getDiscipline());
    }

    private void addUserFromDialog(User wsUser, String name, Discipline discipline) {
        // Cancelling a combo edit that is still open keeps it from committing its pending value
        // after the new link is set.
        if (jTableAnalysts.getCellEditor() != null) {
            jTableAnalysts.getCellEditor().cancelCellEditing();
        }

        final DialogUserdef dialog = new DialogUserdef(this, true,
            db, wsUser.getAbr(), name, discipline);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // The new user's abbreviation is linked to the source row, then both combos are refilled
        // so that abbreviation can be chosen, and the table is repainted.
        if (dialog.isOK()) {
            try {
                setLink(wsUser, dialog.getUser().getAbr());
                refreshUserCombo();
                jTableAnalysts.repaint();
            }
            catch (RuntimeException sql) {
                showStackError("Error getting personnel", sql, this);
            }
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        try {
            // check: all analysts matched?
            for (User sourceUser : model.sourceUsers) {
                if (!getLink(sourceUser).isEmpty()) {
                    continue;
                }

                if (inWizard) {
                    JOptionPane.showMessageDialog(this,
                        "You must match all personnel.", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    final Object[] options = {"Close", "Cancel"};
                    final int opt = JOptionPane.showOptionDialog(this,
                        "Warning: not all personnel are matched.",
                        getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, null);
                    if (opt != 0) {
                        return;
                    }
                }
                break;
            }

            try { // returns false if it's not ok to continue
                // The conflict check also applies the links to the source users, so OK is set and
                // the dialog disposed only after it returns true.
                if(!checkForConflictingMatches())
                    return;
            } catch (SQLException | SBException e) {
                showStackError("Error checking for match conflicts", e);
                return;
            }

            OK = true;
            dispose();
        }
        catch (RuntimeException re) {
            showStackError(re);
        }

    }

    public boolean isOK() {
        return OK;
    }

    // returns true if we can continue, false if we cannot
    private boolean checkForConflictingMatches() throws SQLException, SBException{
        for (User sourceUser1 : model.sourceUsers) {
            final User link1 = getLink(sourceUser1).orElse(null);

            if(link1 == null)
                continue;

            for (User sourceUser2 : model.sourceUsers) {
                final User link2 = getLink(sourceUser2).orElse(null);

                // Rows are compared by reference, so only the same list element is skipped, not
                // two rows with equal IDs.
                if(sourceUser2 == sourceUser1 || link2 == null)
                    continue;

                if(link1.getUserID() == link2.getUserID() &&
                    !ws.checkAnalystConflicts(sourceUser1.getUserID(), sourceUser2.getUserID())) {
                    JOptionPane.showMessageDialog(this,
                            "You cannot match these two analysts: " +
                                    sourceUser1.getAbr() + "/" + sourceUser2.getAbr() +
                                    " to the same database analyst because it would create conflicting analyses or comment data.",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }

        // With a linked workspace each matched source User takes its target's abbreviation;
        // otherwise setFromLink is called on every source Userdef, matched or not.
        if (linkedWorkspace != null) {
            for (User sourceUser : model.sourceUsers) {
                getLink(sourceUser).ifPresent(link -> sourceUser.setAbr(link.getAbr()));
            }
        } else {
            for (User sourceUser : model.sourceUsers) {
                final Userdef sourceUserdef = ws.getUser(sourceUser.getUserID());
                sourceUserdef.setFromLink();
            }
        }

        return true;
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        // The argument names the help page to open.
        HelpUtils.openHelp("dialogmatchanalysts.html");
    }

    private void windowClosing(WindowEvent evt) {
        // In wizard mode anything other than Yes keeps the dialog open.
        if (inWizard) {
            final int opt = JOptionPane.showConfirmDialog(this,
                "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            // Closing also runs the conflict check and applies the links, but leaves OK false, so
            // a caller can still tell a close from a confirmed OK.
            if(!checkForConflictingMatches())
                return;
        } catch (SQLException | SBException e) {
            showStackError("Error checking for match conflicts", e, this);
            return;
        }

        dispose();
    }

    private void jComboBoxSetUnmatchedActionPerformed(ActionEvent evt) {
        // Events fired while init fills and resets the combo are ignored here.
        if (inStartup) {
            return;
        }

        // The work is deferred until the combo's own event handling has finished, and the
        // selection is read only when the deferred task runs.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    String analyst = (String)jComboBoxSetUnmatched.getSelectedItem();
                    if ((analyst == null) || analyst.isEmpty()) {
                        return;
                    }

                    // The abbreviation is looked up in db; a missing user shows a message and
                    // changes nothing.
                    final Userdef dbUser = db.getUser(analyst);
                    if (dbUser == null) {
                        JOptionPane.showMessageDialog(jScrollPane1, "Error getting user in Match Analyst");
                        return;
                    }

                    final int opt = JOptionPane.showConfirmDialog(jScrollPane1,
                            "Set all unmatched analysts to: " + dbUser.getAbr() + "/" + dbUser.getName() + "?\n(A check will be made for potential conflicts on OK)",
                            getTitle(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt != JOptionPane.YES_OPTION)
                        return;

                    // Only rows without a link are changed, and all of them get the same db
                    // analyst; conflicts this creates are caught later by the check run on OK or
                    // close.
                    for (User sourceUser : model.sourceUsers) {
                        if (getLink(sourceUser).isEmpty()) {
                            setLink(sourceUser, analyst);
                        }
                    }
                    model.fireTableDataChanged();

                }
                catch (SQLException | RuntimeException sql) {
                    showStackError("Error getting personnel", sql, DialogMatchAnalysts.this);
                }
            }

        });
    }

    private JButton jButtonAdd;
    private JButton jButtonAddAll;
    private JButton jButtonHelp;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JComboBox<String> jComboBoxSetUnmatched;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable jTableAnalysts;

}
