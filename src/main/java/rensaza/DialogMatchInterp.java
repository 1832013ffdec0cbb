/*
 * Lets the user pair each workspace interp header that actually holds data with a database interp
 * header, using a three-column table of workspace name, link arrow and an editable database name.
 * The constructor builds the Swing components first. It then fills the shared combo box with
 * database descriptions under a "<Select>" placeholder and collects the workspace headers before
 * the table shows them. Links are stored on the InterpHdr objects through setLink, and the table
 * model reads them straight back. The buttons can match by equal description or create database
 * headers singly or in bulk. OK and close both reject a database header linked twice, then reset
 * each well's data monitors for the linked headers, and only the OK path sets isOK to true.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import jsbchart.core.ChartManager;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.InterpHdr;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import net.miginfocom.swing.MigLayout;

import util.InvalidFieldException;
import util.SB;
import util.SBException;

public class DialogMatchInterp extends JDialog {
    /**
     * The middle column has an empty title because it only shows the link arrow; these widths are
     * preferred widths, and the arrow's width is also its maximum.
     */
    private final static String[] COL_TITLES = new String[]{"Name", "", "Name"};
    private final static int[] COL_WIDTHS = new int[]{100, 20, 100};
    /**
     * These indices address both arrays above and the column switches in the table model, so the
     * three must stay in step.
     */
    private final static int COL_DONOR = 0, COL_ARROW = 1, COL_HOST = 2;
    /**
     * One combo box serves as the editor for every host cell; index 0 is the placeholder, and
     * names created in this dialog are inserted at index 1.
     */
    private final JComboBox interpComboBox = new JComboBox();
    /**
     * Shown in the host column for an unlinked row; if picked, setValueAt looks it up like any
     * other name and clears the link when the lookup returns null.
     */
    private static final String NULL_DEFAULT = "<Select>";
    private static final Logger LOGGER = Logger.getLogger(DialogMatchInterp.class.getName());
    private final SBdb ws;
    private final SBdb db;

    /**
     * Holds no rows of its own: every call reads wsInterps and the links on its headers, so any
     * code that changes them must fire a table change for the view to refresh.
     */
    private class TableModelMatchInterp extends AbstractTableModel {
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        public int getRowCount() {
            // Reports zero rows while wsInterps is still null, since initComponents sets this
            // model on the table before initHdrs has built the list.
            return ws == null || wsInterps == null ? 0 : wsInterps.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (ws == null || wsInterps == null)
                return null;

            // rowIndex is a model index; JTable converts sorted view rows before calling the
            // model.
            InterpHdr hdr = wsInterps.get(rowIndex);
            switch (columnIndex) {
                case COL_DONOR:
                    return hdr.getDescription();
                case COL_ARROW:
                    // Picks one of two TableModelSB markers by whether a link exists; the column
                    // reports Boolean.class, so the ArrowCellRenderer registered for Boolean in
                    // setupTable paints it.
                    return hdr.getLink() != null ? TableModelSB.linked : TableModelSB.unlinked;
                case COL_HOST:
                    return hdr.getLink() == null ? NULL_DEFAULT : hdr.getLink().getDescription();
            }
            return "";
        }

        public Class getColumnClass(int c) {
            switch (c) {
                case COL_DONOR:
                    return String.class;
                case COL_ARROW:
                    return Boolean.class;
                case COL_HOST:
                    return String.class;
            }
            return Object.class;
        }

        /**
         * Only the database-name column can be edited; the workspace name and the arrow are
         * read-only.
         */
        public boolean isCellEditable(int row, int columnIndex) {
            switch (columnIndex) {
                case COL_ARROW:
                    return false;
                case COL_HOST:
                    return true;
            }
            return false;
        }

        /**
         * obj is the description string the combo editor committed. A name with no matching
         * database header clears the link. Any exception is only printed and leaves the previous
         * link in place.
         */
        public void setValueAt(Object obj, int row, int col) {
            try {
                switch (col) {
                    case COL_DONOR:
                        break;
                    case COL_HOST:
                        InterpHdr hdr = wsInterps.get(row);
                        InterpHdr dbHdr = db.getInterp((String)obj);
                        if (dbHdr != null)
                            hdr.setLink(dbHdr);
                        else
                            hdr.setLink(null);
                        break;
                    default:
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        /**
         * Must run after this model is set on the table, because it indexes the columns the table
         * built from getColumnCount.
         */
        private void setupTable(JTable table) throws java.sql.SQLException {
            for (int i = 0; i < COL_TITLES.length; i++) {
                table.getColumnModel().getColumn(i).setHeaderValue(COL_TITLES[i]);
                table.getColumnModel().getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
            }
            // Capping the arrow column at its preferred width keeps it from widening when the
            // dialog is resized.
            table.getColumnModel().getColumn(COL_ARROW).setMaxWidth(COL_WIDTHS[COL_ARROW]);
            table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
            // The host column edits through the shared interpComboBox and draws its cells with
            // ComboCellRenderer.
            table.getColumnModel().getColumn(COL_HOST).setCellEditor(new DefaultCellEditor(interpComboBox));
            table.getColumnModel().getColumn(COL_HOST).setCellRenderer(new ComboCellRenderer());

            SB.setTableHeaderBold(table);
        }
    }

    private final TableModelMatchInterp model = new TableModelMatchInterp();
    private Image backgroundImage;
    /**
     * Kept for parent.dataTypes, which resetMonitors passes to every well.
     */
    private final FrameOrganiser parent;
    /**
     * In a wizard, OK reads "Continue", every row must be linked, and closing the window asks for
     * confirmation first.
     */
    private final boolean inWizard;
    /**
     * Read by the caller after the dialog is disposed; it is set only by a successful OK.
     */
    public boolean isOK = false;
    private List<InterpHdr> wsInterps; //list of workspace interps with data
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JTable jTableInterps;
    private JButton jButtonMatchAll;
    private JButton jButtonAdd;
    private JButton jButtonOK;
    private JButton jButtonHelp;
    private JButton jButtonAddAll;

    /**
     * initComponents must run before init, because init configures the table and buttons that
     * initComponents creates; database reads can throw SQLException.
     */
    public DialogMatchInterp(FrameOrganiser parent, boolean modal, SBdb ws, SBdb db,
                             ChartManager wsCM, boolean inWizard) throws SQLException {
        super(parent, modal);
        this.parent = parent;
        this.db = db;
        this.ws = ws;
        this.inWizard = inWizard;

        initComponents();

        init(wsCM);
    }

    private void init(ChartManager wsCM) throws SQLException {
        setTitle("Match Versions");

        // The columns are configured before the combo box and rows are loaded.
        model.setupTable(jTableInterps);

        interpComboBox.removeAllItems();
        for (Iterator it = db.getInterps().iterator(); it.hasNext();)
            interpComboBox.addItem(((InterpHdr)it.next()).getDescription());
        // The placeholder is inserted after the loop so it sits at index 0, above the database
        // names in the order db.getInterps returns them.
        interpComboBox.insertItemAt(NULL_DEFAULT, 0);

        // The rows are built before the sorter is attached and the change is fired, so the first
        // display already shows every header with data.
        initHdrs(wsCM);
        jTableInterps.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableInterps).attach();
        model.fireTableDataChanged();

        jTableInterps.getTableHeader().setReorderingAllowed(false);
        // The same background image is used by DialogMatch; jPanel1 paints it stretched across
        // itself.
        backgroundImage = DialogMatch.getBackgroundImage();
        getRootPane().setDefaultButton(jButtonOK);
        jButtonOK.setText(inWizard ? "Continue" : "Close");
    }

    /**
     * Only an unlinked header whose description matches no database header is acted on: a new
     * database header is created and linked. For example, with unlinked "A" already in the
     * database and "B" not in it, only B is added and linked, while A waits for Match all. All
     * additions are committed together, or rolled back on failure.
     */
    private void jButtonAddAll(java.awt.event.ActionEvent e) {
        try {
            for (InterpHdr hdr : wsInterps) {
                // check that we're not doing this one twice in same session
                if (hdr.getLink() == null) {
                    // get the first one found with the same name, adding it to the database if none exists
                    InterpHdr dbHdr = db.getInterp(hdr.getDescription());
                    if (dbHdr == null) {
                        dbHdr = db.addInterp(hdr.getDescription(), null);
                        hdr.setLink(dbHdr);
                        // Inserted directly under the placeholder so the new name can be chosen in
                        // the host column straight away.
                        interpComboBox.insertItemAt(dbHdr.getDescription(), 1);
                        hdr.setLink(dbHdr);
                    }
                }
            }
            db.commit();
            model.fireTableDataChanged();
        } catch (InvalidFieldException | SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
            db.doRollback();
        }
    }

    //build list of headers with data
    private void initHdrs(ChartManager wsCM) throws SQLException {
        wsInterps = new ArrayList<>();
        iloop:
            for (InterpHdr hdr : ws.getInterps()) {
                for (Iterator<Well> wellIterator = ws.getWellIterator();
                     wellIterator.hasNext(); ) {
                    Well well = wellIterator.next();
                    try {
                        WellInterp interp = well.getInterp(hdr.getInterpID());
                        if (interp.hasData()) {
                            wsInterps.add(hdr);
                            continue iloop;
                        }
                    } catch (SBException ses) {
                    }
                }
                if (wsCM != null && wsCM.hasInterpOccs(hdr.getInterpID())) {
                    wsInterps.add(hdr);
                }
            }
    }

    private void initComponents() {
        // Paints the background image over the panel's whole area after the normal painting, and
        // the child components are drawn on top of it.
        jPanel1 = new JPanel() {

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g
                    .drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableInterps = new JTable();
        jButtonMatchAll = new JButton();
        jButtonAdd = new JButton();
        jButtonOK = new JButton();
        jButtonHelp = new JButton();
        jButtonAddAll = new JButton();

        // Closing is routed through windowClosing below, which can keep the dialog open when the
        // user declines or a duplicate link is found.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(400, 250));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                DialogMatchInterp.this.windowClosing(e);
            }
        });
        Container contentPane = getContentPane();
        // A single filled MigLayout cell holds jPanel1 with no insets.
        contentPane.setLayout(new MigLayout("fill,insets 0,hidemode 3", "[fill]", "[fill]"));

        // OR-ing the style with 1 adds bold, and the size is raised by two points; the same is
        // done for jLabel2.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | 1, jLabel1.getFont().getSize() + 2.0F));
        jLabel1.setForeground(Color.white);
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | 1, jLabel2.getFont().getSize() + 2.0F));
        jLabel2.setText("...Database");

        jScrollPane1.setToolTipText("Select the database abbreviation to match");
        jScrollPane1.setViewportBorder(new LineBorder(Color.white));

        jTableInterps.setModel(model);
        jScrollPane1.setViewportView(jTableInterps);

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(e -> jButtonMatchAllActionPerformed(e));

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(e -> jButtonAddActionPerformed(e));

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));

        jButtonAddAll.setText("Add all...");
        jButtonAddAll.addActionListener(e -> jButtonAddAll(e));

        // The table and its two labels are on the left and the button column on the right; the
        // stretchable gap above Help pushes Help and OK to the bottom.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup()
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jLabel2)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(jButtonAdd, GroupLayout.Alignment.LEADING)
                                                .addComponent(jButtonOK, GroupLayout.Alignment.LEADING)
                                                .addComponent(jButtonHelp, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonAddAll, GroupLayout.Alignment.LEADING))
                                        .addComponent(jButtonMatchAll))
                                .addContainerGap())
        );
        // Gives all five buttons the same width.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonAdd, jButtonAddAll, jButtonHelp, jButtonMatchAll, jButtonOK});

        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup()
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jButtonMatchAll)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonAdd)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonAddAll)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 121, Short.MAX_VALUE)
                                                .addComponent(jButtonHelp)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonOK))
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE))
                                .addContainerGap())
        );

        contentPane.add(jPanel1, "cell 0 0");
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Links each unlinked header to the database header with the same description, when one
     * exists. It never creates headers or commits, and it leaves already-linked headers as they
     * are.
     */
    private void jButtonMatchAllActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            for (InterpHdr hdr : wsInterps) {
                // check that we're not doing this one twice in same session
                if (hdr.getLink() == null) {
                    InterpHdr dbHdr = db.getInterp(hdr.getDescription());// get the first one found with the same name...
                    if (dbHdr != null)
                        hdr.setLink(dbHdr);
                }
            }
            model.fireTableDataChanged();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
        // Exactly one row must be selected, because the new database header is named after that
        // single row.
        if (jTableInterps.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this,
                    "Select one row from the table to add.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            // The selection is a view row, so it is converted to a model row first, because the
            // sorter may have reordered the table.
            InterpHdr hdr = wsInterps.get(jTableInterps.convertRowIndexToModel(jTableInterps.getSelectedRow()));
            if (hdr.getLink() != null) {
                JOptionPane.showMessageDialog(this,
                        "Item to be added is already linked.",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The dialog is modal, so setVisible blocks until it closes, and isOK and interpHdr
            // can then be read from it.
            DialogVersionHeader dialog = new DialogVersionHeader(this, true, db, hdr.getDescription());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK) {
                // On success the new name goes under the placeholder in the combo box and the row
                // is linked to the created header.
                interpComboBox.insertItemAt(dialog.interpHdr.getDescription(), 1);
                hdr.setLink(dialog.interpHdr);
                model.fireTableDataChanged();
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        // In a wizard, the first unlinked row stops OK with a warning.
        if (inWizard) {
            for (InterpHdr hdr : wsInterps)
                if (hdr.getLink() == null) {
                    JOptionPane
                            .showMessageDialog(this, "You must match all versions.",
                                    getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
        }
        // Short-circuit order: monitors are reset only when there are no duplicate links, and the
        // dialog closes only when both steps succeed.
        if (checkLinks() && resetMonitors()) {
            isOK = true;
            dispose();
        }
    }

    /**
     * Loops over every well and every workspace header, not just the rows shown. Each linked pair
     * has its monitors reset against the linked database interp ID and its interp status updated,
     * so 3 wells with 2 linked headers give 6 updates. An SBException is logged and the loop goes
     * on, while SQLException or NullPointerException ends it and returns false. Each well is cast
     * to WsWell.
     */
    private boolean resetMonitors() {
        try {
            for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
                WsWell well = (WsWell)it.next();
                for (InterpHdr hdr : ws.getInterps())
                    if (hdr.getLink() != null) {
                        try {
                            WellInterp wellInterp = well.getInterp(hdr.getInterpID());
                            well.resetInterpDataMonitors(parent.dataTypes, hdr.getLink().getInterpID());
                            well.updateInterpStatus(wellInterp, well.getWellUnits());
                        } catch (SBException se) {
                            LOGGER.log(Level.WARNING, "Error getting well interp from ", se);
                        }
                    }
            }
            return true;
        } catch (SQLException | NullPointerException e) {
            SbugsExceptionHandler.showStackError(e, this);
            return false;
        }
    }

    private boolean checkLinks() {
        try {
            // HashSet.add returns false for a database header already present, which exposes the
            // duplicate; equality follows InterpHdr's equals and hashCode.
            HashSet<InterpHdr> set = new HashSet();
            for (InterpHdr hdr : ws.getInterps())
                if (hdr.getLink() != null && !set.add(hdr.getLink())) {
                    JOptionPane.showMessageDialog(this,
                            "You cannot match more than one version " +
                                    "to the same database version.",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            return true;
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
            return false;
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogmatchinterp.html");
    }

    /**
     * Unlike OK, this path does not require full matching and ignores whether resetMonitors
     * succeeded. A duplicate link still keeps the window open, and isOK stays false.
     */
    private void windowClosing(WindowEvent evt) {
        if (inWizard) {
            int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?",
                    getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION)
                return;
        }
        if (checkLinks()) {
            resetMonitors();
            dispose();
        }
    }
}
