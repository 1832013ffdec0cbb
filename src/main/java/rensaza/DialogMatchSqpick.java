/*
 * Shows a workspace well's sequence picks beside the picks of its linked database well in one
 * table, and lets the user copy, exclude, delete or import picks. The constructor builds the Swing
 * components first. Then init checks that versions and schemes are linked, loads the two
 * interpretations and fills the MatchData held by the nested table model. After a change, each
 * button handler re-initialises that MatchData from both pick lists and fires a table refresh, so
 * the table shows the lists it reads. Reading a text file goes through importTextFile, which adds
 * samples, surfaces and picks to the workspace before pick statuses are recomputed.
 */
package rensaza;

import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.SampleRenderer;
import rensaza.table.SampleStatusRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.Lastval;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Surface;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import util.InvalidFieldException;
import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Holds both databases and the workspace well for its whole life. wsInterp and dbInterp stay null
 * when the matching interpretation is not loaded, and the read and save handlers check for that
 * before using them.
 */
public class DialogMatchSqpick extends JDialog {

    /**
     * Workspace well whose link gives the database well used by save and delete.
     */
    private final WsWell wsWell;

    /**
     * Each row is one MatchData pair, with a workspace pick on the left and the matching database
     * pick on the right. Either side can be null, which leaves that half of the row empty.
     */
    private static class TableModelMatchSqpick extends AbstractTableModel {

        /**
         * Indices 0 to 8 describe the workspace pick, 9 is the arrow column, and 10 to 18 mirror
         * the first nine for the database pick. colTitles and colWidths are indexed by these same
         * numbers.
         */
        final static int COL_WS_SCHEME = 0;
        final static int COL_WS_SAMPLE = 1;
        final static int COL_WS_SURFACE = 2;
        final static int COL_WS_TYPE = 3;
        final static int COL_WS_INFNAME = 4;
        final static int COL_WS_AGE = 5;
        final static int COL_WS_BND = 6;
        final static int COL_WS_OBS = 7;
        final static int COL_WS_QUAL = 8;
        final static int COL_ARROW = 9;
        final static int COL_DB_SCHEME = 10;
        final static int COL_DB_SAMPLE = 11;
        final static int COL_DB_SURFACE = 12;
        final static int COL_DB_TYPE = 13;
        final static int COL_DB_INFNAME = 14;
        final static int COL_DB_AGE = 15;
        final static int COL_DB_BND = 16;
        final static int COL_DB_OBS = 17;
        final static int COL_DB_QUAL = 18;

        /**
         * getColumnCount returns this array's length, and init reads colWidths with the same
         * index, so both arrays must keep 19 entries in step with the COL_ constants.
         */
        final static String[] colTitles = {"Scheme", "Depth", "Surface", "Type", "Informal name", "Age", "Boundary", "Observed", "Qualifier",
            "", "Scheme", "Depth", "Surface", "Type", "Informal name", "Age", "Boundary", "Observed", "Qualifier"
        };

        final static int[] colWidths = {30, 60, 60, 20, 25, 20, 30, 20, 20, 20,
            30, 60, 60, 20, 25, 20, 30, 20, 20
        };

        /**
         * Display units written into every sample before it is rendered; the constructor replaces
         * this default with the caller's units.
         */
        char units = 'M';

        /**
         * Pairs workspace and database picks; it is re-initialised from both interpretations' pick
         * lists after each load, import, save or removal.
         */
        MatchData data = new MatchData();

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        /**
         * Sets displayUnits on both samples before returning any cell, so the sample renderers
         * format depths in the dialog's units. This writes to the Sample objects the picks return.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // A missing pair yields an empty string for every column rather than null.
            MatchData.MatchPair pair = data.get(rowIndex);
            if (pair == null) {
                return "";
            }

            SQPick ws = (SQPick) pair.getWs();
            SQPick db = (SQPick) pair.getDb();
            if (ws != null) {
                ws.getSample().displayUnits = units;
            }
            if (db != null) {
                db.getSample().displayUnits = units;
            }

            try {
                // Workspace cells are wrapped in StringStatus with the pick's status so the status
                // renderer can mark each cell; database cells are plain values. A null returned
                // for a missing side renders as an empty cell.
                switch (columnIndex) {
                    case COL_WS_SCHEME:
                        return ws == null ? null : new StringStatus(ws.getSchemeName(true), ws.getStatus());
                    case COL_WS_SAMPLE:
                        return ws == null ? null : ws.getSample();
                    case COL_WS_SURFACE:
                        return ws == null ? null : new StringStatus(ws.getSurface().toString(), ws.getStatus());
                    case COL_WS_TYPE:
                        return ws == null ? null : new StringStatus(ws.getSurface().getTypeString(), ws.getStatus());
                    case COL_WS_INFNAME:
                        return ws == null ? null : new StringStatus(ws.getInfName(), ws.getStatus());
                    case COL_WS_AGE:
                        return ws == null ? null : new StringStatus(SB.floatString(ws.getSurface().getAge(), 2), ws.getStatus());
                    case COL_WS_BND:
                        return ws == null ? null : new StringStatus(ws.getBnd(), ws.getStatus());
                    case COL_WS_OBS:
                        return ws == null ? null : new StringStatus(ws.isObserved() ? "Yes" : "No", ws.getStatus());
                    case COL_WS_QUAL:
                        return ws == null ? null : new StringStatus(ws.getQualifier(), ws.getStatus());
                    case COL_ARROW:
                        // True only when both sides exist and the workspace pick is STORED; for
                        // example, a workspace-only row gives false. ArrowCellRenderer draws this
                        // Boolean.
                        return (ws != null && db != null && ws.getStatus() == Sample.STORED);
                    case COL_DB_SCHEME:
                        return db != null ? db.getSurface().getScheme().toString() : null;
                    case COL_DB_SAMPLE:
                        return db != null ? db.getSample() : null;
                    case COL_DB_SURFACE:
                        return db != null ? db.getSurface().toString() : null;
                    case COL_DB_TYPE:
                        return db != null ? db.getSurface().getTypeString() : null;
                    case COL_DB_INFNAME:
                        return db != null ? db.getInfName() : null;
                    case COL_DB_AGE:
                        return db != null ? SB.floatString(db.getSurface().getAge(), 2) : null;
                    case COL_DB_BND:
                        return db != null ? db.getBnd() : null;
                    case COL_DB_OBS:
                        return db != null ? (db.isObserved() ? "Yes" : "No") : null;
                    case COL_DB_QUAL:
                        return db != null ? db.getQualifier() : null;
                }
            } catch (Exception e) {
                // A failure while reading a cell, such as a null surface, shows the exception
                // message as the cell text instead of stopping the paint.
                e.printStackTrace();
                return e.getMessage();
            }
            // Reached only for a column index outside 0 to 18.
            return "";
        }

        /**
         * Drives the choice of default renderer: StringStatus cells get SbugsStatusRenderer and
         * the Boolean arrow column gets ArrowCellRenderer, both registered in init. The two sample
         * columns get explicit renderers there, and the database text columns fall to String.
         */
        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_WS_SCHEME:
                case COL_WS_SURFACE:
                case COL_WS_TYPE:
                case COL_WS_INFNAME:
                case COL_WS_AGE:
                case COL_WS_BND:
                case COL_WS_OBS:
                case COL_WS_QUAL:
                    return StringStatus.class;
                case COL_DB_SAMPLE:
                case COL_WS_SAMPLE:
                    return Sample.class;
                case COL_ARROW:
                    return Boolean.class;
            }
            return String.class;
        }
    }

    /**
     * Single model instance shared by the table and every handler; its units field is set before
     * initComponents attaches it to the table.
     */
    private final TableModelMatchSqpick model = new TableModelMatchSqpick();
    /**
     * Drawn stretched over jPanel1; it is assigned in init, after the panel has been created.
     */
    private Image backgroundImage;
    /**
     * Workspace and database versions of the same interpretation. Either stays null when not
     * loaded, which empties that side of every row.
     */
    private WellInterp wsInterp;
    private WellInterp dbInterp;
    /**
     * dbDB supplies the Lastval settings, the sample-top rule and the database for new surfaces'
     * picks; wsDB supplies schemes and interpretation headers.
     */
    private final SBdb dbDB;
    private final SBdb wsDB;

    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonExclude;
    private JButton jButtonRead;
    private JButton jButtonSave;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTableMatchSqpick;

    /**
     * Calls initComponents before init because init configures columns of the table created there.
     * An SBException from the link checks propagates, so no dialog is returned when versions or
     * schemes are unmatched.
     */
    public DialogMatchSqpick(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well, char units, InterpHdr hdr) throws SBException, SQLException {
        super(parent, modal);
        this.wsWell = well;
        this.dbDB = db;
        this.wsDB = ws;
        this.model.units = units;
        initComponents();
        init(hdr);
    }

    /**
     * hdr identifies the workspace interpretation; its link, when present, identifies the database
     * interpretation of the linked well.
     */
    private void init(InterpHdr hdr) throws SBException, SQLException {
        backgroundImage = DialogMatch.getBackgroundImage();
        this.setTitle("Match Sequence Picks");
        getRootPane().setDefaultButton(jButtonClose);
        int interpID = hdr.getInterpID();
        // Only an interpretation already loaded in the workspace well is used; otherwise wsInterp
        // stays null.
        if (wsWell.hasInterpLoaded(interpID)) {
            wsInterp = wsWell.getInterp(interpID);
        }
        // Runs after wsInterp is set and before the linked well's interpretations are loaded, so a
        // failed check stops construction early.
        checkLinks();
        if (wsWell.getLink() != null && hdr.getLink() != null) {
            // The linked well's interpretations are loaded first so hasInterpLoaded can find the
            // linked one; loadInterp is then called on it before its picks are read.
            wsWell.getLink().loadInterps();
            int linkInterpID = hdr.getLink().getInterpID();
            if (wsWell.getLink().hasInterpLoaded(linkInterpID)) {
                dbInterp = wsWell.getLink().getInterp(linkInterpID);
                wsWell.getLink().loadInterp(dbInterp);
            }
        }
        // A null list stands for a side with no loaded interpretation.
        model.data.init(wsInterp != null ? wsInterp.getSQPicks() : null,
                dbInterp != null ? dbInterp.getSQPicks() : null);
        SB.setTableHeaderBold(jTableMatchSqpick);
        TableColumnModel columnModel = jTableMatchSqpick.getTableHeader().getColumnModel();
        // The arrow column is capped at its 20-pixel width, so it stays a narrow divider between
        // the two halves.
        columnModel.getColumn(TableModelMatchSqpick.COL_ARROW).setMaxWidth(TableModelMatchSqpick.colWidths[TableModelMatchSqpick.COL_ARROW]);
        // Header text is set from colTitles because the model does not override getColumnName,
        // whose AbstractTableModel default gives letters. The widths set here are preferred sizes
        // only.
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(TableModelMatchSqpick.colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(TableModelMatchSqpick.colWidths[i]);
        }
        // Both sample renderers are built with the units fixed at this point.
        columnModel.getColumn(TableModelMatchSqpick.COL_WS_SAMPLE).setCellRenderer(new SampleStatusRenderer(model.units));
        columnModel.getColumn(TableModelMatchSqpick.COL_DB_SAMPLE).setCellRenderer(new SampleRenderer(model.units));
        jTableMatchSqpick.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        jTableMatchSqpick.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        // Sorting reorders view rows, which is why deleteSqpick converts selected indices back to
        // model rows.
        jTableMatchSqpick.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableMatchSqpick).attach();
        // Reordering is turned off so the workspace half stays under the left label and the
        // database half under the right.
        jTableMatchSqpick.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Checks only when the workspace well has a database link. It throws if any workspace
     * interpretation without a link holds data, and then if any pick in wsInterp has a surface
     * whose scheme has no link.
     */
    private void checkLinks() throws SQLException, SBException {
        if (wsWell.getLink() != null) {
            for (InterpHdr interpHdr : wsDB.getInterps()) {
                if (interpHdr.getLink() == null) {
                    WellInterp wellInterp = wsWell.getInterp(interpHdr.getInterpID());
                    if (wellInterp != null && wellInterp.hasData()) {
                        throw new SBException("Cannot open dialog, Versions not Matched");
                    }
                }
            }
            // This loop reads wsInterp, so it is skipped when the interpretation is not loaded.
            if (wsInterp != null) {
                for (SQPick pick : wsInterp.getSQPicks()) {
                    // Picks without a surface are passed over rather than rejected.
                    if (pick.getSurface() != null && pick.getSurface().getScheme().getLink() == null) {
                        throw new SBException("Cannot open dialog, Stratigraphic Schemes not Matched");
                    }
                }
            }
        }
    }

    /**
     * Builds the panel, buttons and GroupLayout; it attaches the model to the table but leaves
     * column setup to init.
     */
    private void initComponents() {

        // Paints the background image scaled to the panel's current size, on top of the normal
        // panel background.
        jPanel1 = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jScrollPane1 = new JScrollPane();
        jTableMatchSqpick = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jButtonExclude = new JButton();
        jButtonDelete = new JButton();
        jButtonClose = new JButton();
        jButtonRead = new JButton();
        jSeparator1 = new JSeparator();
        jButtonSave = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 300));
        // Makes the dialog modal whatever modal flag was given to the constructor.
        setModal(true);

        jTableMatchSqpick.setModel(model);
        jScrollPane1.setViewportView(jTableMatchSqpick);

        // Both heading labels are bold and two points larger. The white left label sits over the
        // background image and marks the workspace columns.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize() + 2));
        jLabel2.setText("...Database");

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude selected data from workspace");
        jButtonExclude.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected data from database");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read...");
        jButtonRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonSave.setText("Save");
        jButtonSave.setToolTipText("Save ALL unsaved intervals from workspace into database");
        jButtonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The table fills the left and the button column sits on the right; the stretchable 380
        // gap pushes the two labels to opposite ends above the table.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 380, Short.MAX_VALUE)
                                        .addComponent(jLabel2))
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 559, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addComponent(jButtonExclude, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addComponent(jButtonRead, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                .addComponent(jButtonSave, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))
                        .addGap(13, 13, 13))
        );
        // Gives all buttons and the separator the same width.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonClose, jButtonDelete, jButtonExclude, jButtonRead, jButtonSave, jSeparator1});

        // Exclude, Delete and Save stack at the top and Read sits below the separator. A
        // stretchable 224-pixel gap keeps Close at the bottom.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jButtonExclude)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonDelete)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonSave)
                                        .addGap(13, 13, 13)
                                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonRead)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 224, Short.MAX_VALUE)
                                        .addComponent(jButtonClose))
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE))
                        .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to its preferred layout before init fills the table.
        pack();
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Exclude removes the selected workspace picks; Delete removes the selected database picks.
     */
    private void jButtonExcludeActionPerformed(ActionEvent evt) {
        deleteSqpick(false);
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        deleteSqpick(true);
    }

    /**
     * Imports picks into wsInterp, so it refuses to start when that interpretation is not loaded.
     * After the user picks a file and a format, the matching column layout is passed to
     * importTextFile, and then statuses and the table are refreshed.
     */
    private void jButtonReadActionPerformed(ActionEvent evt) {
        if (wsInterp == null) {
            JOptionPane.showMessageDialog(this, "Version not loaded in workspace well - cannot read picks.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Starts at the path last stored under the JIGDFILE key; the chosen path is stored back
        // there below, so the next read opens at the same place.
        File file = FileChooserUtils.chooseReadableFile(this,
                new FileNameExtensionFilter("Text files", "txt", "csv", "lst", "prn"),
                new File(Lastval.tryGetString(dbDB, "JIGDFILE")));
        if (file == null) {
            return;
        }
        String fileName = file.getPath();
        // Labels shown by the preview dialog. The index of the chosen label selects a case in the
        // switch below, so their order must match.
        String[] types = {"CSV well | depth | pick (no header)",
            "CSV well | depth | pick | boundary/confidence (no header)",
            "CSV depth | pick (1 header lines)",
            "CSV well | pick | depth | age (1 header line)",
            "Tabbed well | well | * | * | pick | age | depth"
        };
        BufferedReader in;
        try {
            Lastval.tryPutString(dbDB, "JIGDFILE", fileName);
            DialogFilePreviewSelect selector = new DialogFilePreviewSelect(this, true, fileName, types);
            selector.setLocationRelativeTo(this);
            selector.setVisible(true);
            // Nothing is read or created when the preview dialog is not confirmed.
            if (selector.isOK()) {
                int selectedFileType = selector.selectedItem;
                in = new BufferedReader(new FileReader(fileName));

                // Named after the file up to its first dot; for example, picks.v2.csv gives picks.
                // The scheme addIGDScheme returns receives any new surfaces.
                String schemeName = file.getName();
                schemeName = schemeName.substring(0, schemeName.indexOf('.'));
                IGDScheme scheme = wsDB.addIGDScheme(10, schemeName, "");
                HashSet<Integer> dummy = new HashSet<>();
                dummy.add(1);
                wsWell.fillData(dummy, 0);
                // The arguments after the scheme are the delimiter, the number of header lines and
                // the column count, then the well, top, base, pick, age and boundary column
                // indices, with -1 for an absent column. For example, case 4 reads tabbed lines
                // after one header, with the well in column 0, the pick in 4, the age in 5 and the
                // depth in 6.
                switch (selectedFileType) {
                    case 0:     //CSV well | depth | pick (no header)
                        importTextFile(in, scheme, ',', 0, 3, 0, 1, -1, 2, -1, -1);
                        break;
                    case 1:     //CSV well | depth | pick | boundary/confidence (no header)
                        importTextFile(in, scheme, ',', 0, 4, 0, 1, -1, 2, -1, 3);
                        break;
                    case 2:     //CSV depth | pick (1 header line)
                        importTextFile(in, scheme, ',', 1, 2, -1, 0, -1, 1, -1, -1);
                        break;
                    case 3:     //CSV well | pick | depth | age (1 header line)
                        importTextFile(in, scheme, ',', 1, 4, 0, 2, -1, 1, 3, -1);
                        break;
                    case 4:     //Tabbed well | well | * | * | pick | age | depth
                        importTextFile(in, scheme, '\t', 1, 7, 0, 6, -1, 4, 5, -1);
                        break;
                    // Reached only if the preview dialog returns an index outside the five types;
                    // the reader is still closed and the table rebuilt.
                    default:
                        JOptionPane.showMessageDialog(this,
                                "Cannot recognise file type. Please select a file type from the list of types at the base of the dialog",
                                "Import", JOptionPane.WARNING_MESSAGE);
                        break;
                }
                in.close();

                // Recomputes pick statuses against the linked well, so the arrow and status cells
                // reflect the newly added picks.
                if (wsInterp != null) {
                    wsInterp.updateSQPickStatus(wsWell.getMonitor(wsInterp.getHeader().getInterpID(), 14),
                            wsWell.getLink(), wsWell.getWellUnits());
                    wsWell.updateSQPickStatus(wsInterp, dbInterp != null ? dbInterp.getHeader() : null,
                            model.units, true);
                }
                model.data.init(wsInterp != null ? wsInterp.getSQPicks() : null,
                        dbInterp != null ? dbInterp.getSQPicks() : null);
                model.fireTableDataChanged();
            }
        } catch (IOException eio) {
            // A read failure is only reported; picks added before it stay in the workspace.
            JOptionPane.showMessageDialog(null, "Problem reading file: " + eio.getMessage());
            eio.printStackTrace();
        } catch (SQLException | SBException | DepthParseException | RuntimeException e) {
            // Database, parse and runtime errors, including the permission error importTextFile
            // wraps as unchecked, go to the stack error dialog.
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * Copies each workspace-only pick into dbInterp on the linked well. Paired rows are not
     * written and database-only rows are ignored. Each copied pick is committed as it is added, so
     * a later stop keeps the earlier ones.
     */
    private void jButtonSaveActionPerformed(ActionEvent evt) {
        if (wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No linked well - use Match | Wells from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (dbInterp == null) {
            JOptionPane.showMessageDialog(this, "Version not linked - use Match | Versions from main menu.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        boolean samplesCreated = false;
        SQPick added = null;
        try {
            Well dbWell = wsWell.getLink();
            Statement stmt = null;
            for (int row = 0; row < model.data.size(); row++) {
                MatchData.MatchPair pair = model.data.get(row);
                SQPick ws = (SQPick) pair.getWs();
                SQPick db = (SQPick) pair.getDb();
                if (ws == null) {
                    continue;   //db only
                }
                if (db != null) {   //both
                    // A partly stored pair only triggers a message; nothing is written for it.
                    if (ws.getStatus() == Sample.PARTSTORED) {
                        JOptionPane.showMessageDialog(null, "Not implemented - can't update picks from workspace.");
                    }
                    continue;
                }
                // A missing scheme ID, a missing or unlinked scheme, or an unlinked surface stops
                // the loop at this row. Rows after it are not saved, but the statement close,
                // final commit and table refresh still run.
                if (ws.getSurface().getSchID() == 0) {
                    JOptionPane.showMessageDialog(this, "Interval: " + ws.toString() + " not linked to a scheme. Use Match | Stratigraphic intervals from menu.");
                    break;
                }
                IGDScheme wsScheme = wsDB.getIGDScheme(ws.getSurface().getSchID());
                if (wsScheme == null) {
                    JOptionPane.showMessageDialog(this, "Scheme for pick: " + ws.toString() + " not found in workspace. Use Match | Stratigraphic intervals from menu.");
                    break;
                }
                IGDScheme dbScheme = wsScheme.getLink();
                if (dbScheme == null) {
                    JOptionPane.showMessageDialog(this, "Pick: " + ws.toString() + " scheme not found in workspace. Use Match | Stratigraphic intervals from menu.");
                    break;
                }
                // The database pick needs a database sample with the same top, base and type; a
                // missing one is created only with the user's consent.
                if (ws.getSurface().getLink() != null) {
                    Sample sample = dbWell.getSample(ws.getSample().getTopDepth(), ws.getSample().getBaseDepth(), ws.getSample().getType());
                    if (sample == null) {
                        int opt = JOptionPane.showConfirmDialog(this, "Sample: " + String.valueOf(ws.getSample()) + " does not exist: create it?",
                                getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // No skips just this pick; Cancel or closing the prompt stops the whole
                        // save.
                        if (opt == JOptionPane.NO_OPTION) {
                            continue;
                        } else if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                            break;
                        }
                        // One Statement is created on first need, reused for every new sample and
                        // closed after the loop.
                        if (stmt == null) {
                            stmt = dbWell.getDataModel().getDatabase().createStatement();
                        }
                        sample = dbWell.addSampleCopy(stmt, ws.getSample());
                        samplesCreated = true;
                    }
                    // The new pick uses the database surface linked to the workspace surface, and
                    // copies the boundary, informal name and the questionable and observed flags.
                    SQPick.Builder pickBuilder = new SQPick.Builder(dbDB, ws.getSurface().getLink(), sample, ws.getBndInt())
                            .informalName(ws.getInfName())
                            .questionable(ws.isQuestionable())
                            .observed(ws.isObserved());
                    // added keeps only the latest pick, so only that one is sent to observers in
                    // the finally block.
                    added = dbInterp.addSQPick(dbWell, pickBuilder);

                    // Committing per pick means a later failure rolls back only the uncommitted
                    // sample and pick.
                    dbWell.getDataModel().commit();
                } else {
                    JOptionPane.showMessageDialog(this, "Pick: " + ws.toString() + " surface not linked to database. Use Match | Stratigraphic intervals from menu.");
                    break;
                }
            }
            if (stmt != null) {
                stmt.close();
            }
            wsWell.getLink().getDataModel().commit();
        } catch (Exception e) {
            // Any failure is reported, and then whatever is not yet committed is rolled back.
            JOptionPane.showMessageDialog(this, "Error saving interval: " + e.getMessage(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            wsWell.getLink().getDataModel().doRollback();
        } finally {
            try {
                model.data.init(wsInterp != null ? wsInterp.getSQPicks() : null,
                        dbInterp != null ? dbInterp.getSQPicks() : null);
                model.fireTableDataChanged();
                if (added != null) {
                    dbInterp.notifyObservers(added);
                }
                if (samplesCreated) {
                    wsWell.getLink().notifyObservers(Sample.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads delimited lines into workspace picks for the single well named in the file. Each line
     * is split field by field: the top column finds or creates a workspace sample, the pick column
     * finds or creates a surface in scheme, and the age and boundary columns refine them. When
     * both a sample and a surface exist, a pick is added to wsInterp, and a failed add asks
     * whether to continue.
     */
    void importTextFile(BufferedReader in, IGDScheme scheme,
            char delim, int nHeaders, int nColumns, int wellColumn, int topColumn, int baseColumn, int pickColumn, int ageColumn, int boundaryColumn)
            throws IOException, SBException, SQLException, DepthParseException {
        //skip header(s)
        for (int i = 0; i < nHeaders; i++) {
            in.readLine();
        }
        // The first line after the headers is also the one used to choose the delimiter.
        String buff = in.readLine();    //read first line
        //file may use semicolons instead of commas
        if (delim == ',' && buff != null) {
            String[] splitComma = buff.split(",");
            String[] splitSemiColon = buff.split(";");
            // Only this first data line is tested. For example, W1;1200;TopA splits into one part
            // by comma and three by semicolon, so ';' is used for the whole file. A tab delimiter
            // is never switched.
            if (splitSemiColon.length > splitComma.length) {
                delim = ';';
            }
        }
        // Set from the first well value seen; any later line with a different value throws, ending
        // the import while keeping the picks already added.
        String wellUWI = null;
        while (buff != null) {
            // Lines with no delimiter, or with one at position 0, are skipped entirely.
            if (buff.indexOf(delim) > 0) { //ignore incomplete lines
                Sample sample = null;
                Surface surface = null;
                // Per-line values. bnd stays -1 when no boundary is read, in which case the
                // surface's default boundary is used.
                double age = 0;
                double depth = 0;
                int column = 0, bnd = -1;
                // Consumes the line one field at a time, cutting buff after each delimiter. column
                // counts the fields and stops at nColumns, so extra trailing fields are ignored.
                while (column < nColumns && buff != null && !buff.isEmpty()) {
                    String value;
                    if (buff.indexOf(delim) >= 0) {
                        value = buff.substring(0, buff.indexOf(delim)).trim();
                    } else {    //should be last column
                        value = buff.trim();
                    }
                    // With wellColumn -1, as for the depth | pick type, no field matches and no
                    // well check is made.
                    if (column == wellColumn) {
                        if (wellUWI == null) {
                            wellUWI = value;
                        }
                        if (!wellUWI.equals(value)) {
                            throw new SBException("Well identifier changes in file - edit file to separate");
                        }
                    } else if (column == topColumn) {
                        // The depth text is parsed in the dialog's units.
                        depth = DepthUtils.parseDepthString(value, DepthUnits.getUnits(model.units));
                        //skip lines with a depth below the minimum
                        if (depth < 0.0029f) {
                            // Nulling buff ends the field loop with sample still null, so no pick
                            // is added and the next line is read.
                            buff = null;
                            continue;
                        }

                        // An existing sample at this depth is reused. Otherwise a LOG sample is
                        // added, using the depth as its top when dbDB uses sample tops and as its
                        // base when it does not.
                        if ((sample = wsWell.getSample(depth, null, true)) == null) {
                            sample = wsWell.addSample(dbDB.useSampleTops() ? depth : null, dbDB.useSampleTops() ? null : depth, "LOG", null);
                        }
                    } else if (column == baseColumn) {
                        // Every file type offered by the read handler passes -1 for the base
                        // column, so this branch is not reached from there.
                        throw new SBException("Base column reading not supported");
                    } else if (column == pickColumn) {
                        // The pick name is the field up to the next delimiter, the same text as
                        // value.
                        String pickName = buff.substring(0).trim();
                        if (pickName.indexOf(delim) >= 0) {
                            pickName = pickName.substring(0, pickName.indexOf(delim)).trim();
                        }
                        // A name not yet in the scheme becomes a new surface. Its type is parsed
                        // from the name with MFS as the fallback, and its age is whatever an
                        // earlier age field gave, otherwise 0.
                        surface = scheme.getSurface(pickName, null);
                        if (surface == null) {
                            try {
                                surface = scheme.addSurface(new Surface.Builder(scheme.getDatabase())
                                        .name(pickName)
                                        .age(age)
                                        .type(Surface.SurfaceType.parseType(pickName, Surface.SurfaceType.MFS)));
                            } catch (InvalidFieldException ife) {
                                // If building the surface fails, surface stays null and the line
                                // adds no pick.
                                ife.printStackTrace();
                            }
                        }
                    } else if (column == ageColumn && !value.isEmpty()) {
                        // An empty age field is skipped; a non-numeric one throws
                        // NumberFormatException, which ends the import.
                        age = Double.parseDouble(value);
                        // When the age column follows the pick column, as in the well | pick |
                        // depth | age type, the age is written onto the surface found or created
                        // just before.
                        if (surface != null) {
                            surface.setAge(age);
                        }
                    } else if (column == boundaryColumn) {
                        if (value != null && !value.isEmpty()) {
                            bnd = IGDIntervalZone.getBoundaryTypeFromString(value);
                        }
                    }

                    // No delimiter left means the field just read was the last one.
                    if (buff.indexOf(delim) < 0) {
                        break;
                    }
                    buff = buff.substring(buff.indexOf(delim) + 1);
                    column++;
                }
                // Both the top column and the pick column must have produced a result; otherwise
                // the line is only logged to standard output.
                if (sample != null && surface != null) {
                    try {
                        wsInterp.addSQPick(wsWell, sample, surface, surface.getName(), false,
                                bnd >= 0 ? bnd : surface.getBndDefault());
                    } catch (IllegalStateException | InvalidFieldException ex) {
                        // Answering No stops the import at this line; the caller still closes the
                        // reader.
                        if (!handleException(ex)) {
                            return;
                        }
                    } catch (SBPermissionException pe) {
                        // Wrapped as unchecked, so the read handler reports it through its
                        // RuntimeException branch.
                        throw new IllegalStateException(pe);
                    }
                } else {
                    System.out.println("Can't add pick for depth: " + depth + ", surface: " + surface);
                }
            }
            // Each line, including a skipped one, is followed by reading the next until the end of
            // the file.
            buff = in.readLine();
        }
    }

    /**
     * Returns true only for Yes; No or closing the prompt stops the import.
     */
    private boolean handleException(Exception ex) {
        int opt = JOptionPane.showConfirmDialog(this,
                "Error reading file: " + ex.getMessage() + "\nContinue reading?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return opt == JOptionPane.YES_OPTION;
    }
    
    /**
     * Removes the selected rows' database picks when fromDatabase is true, and their workspace
     * picks when it is false. Selected rows missing that side are skipped. Database deletion asks
     * for confirmation and is committed, while exclusion recomputes the statuses of the remaining
     * workspace picks.
     */
    private void deleteSqpick(boolean fromDatabase) {
        if (fromDatabase && wsWell.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jTableMatchSqpick.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selected = jTableMatchSqpick.getSelectedRows();
        SQPick sqpick;
        LinkedList<SQPick> toRemove = new LinkedList<SQPick>();
        for (int i : selected) {
            if (fromDatabase) {
                // Selection indices are view rows; converting them finds the right pair under
                // sorting.
                sqpick = (SQPick) model.data.get(jTableMatchSqpick.convertRowIndexToModel(i)).getDb();
            } else {
                sqpick = (SQPick) model.data.get(jTableMatchSqpick.convertRowIndexToModel(i)).getWs();
            }
            if (sqpick != null) {
                toRemove.add(sqpick);
            }
        }
        // Exclusion, and a database selection with no database picks, skip the confirmation.
        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete ";
            // For example, one pick gives "Really delete this pick?" and three give "Really delete
            // these 3 picks?".
            msg += (toRemove.size() == 1 ? "this pick" : "these " + toRemove.size() + " pick");
            msg += (toRemove.size() == 1 ? "?" : "s?");
            if (JOptionPane.showConfirmDialog(this, msg,
                    getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            Well deleteFromWell = fromDatabase ? wsWell.getLink() : wsWell;
            WellInterp deleteFromInterp = fromDatabase ? dbInterp : wsInterp;
            // The well ID passed is that of the well the picks are removed from.
            deleteFromInterp.delete(toRemove, deleteFromWell.getWellID());
            if (fromDatabase) {
                wsWell.getLink().getDataModel().commit();
            }
            String text = fromDatabase ? "deleted" : "excluded";
            JOptionPane.showMessageDialog(this, "Picks " + text + ": " + toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            if (fromDatabase) {
                deleteFromWell.getDataModel().commit();
                deleteFromInterp.notifyObservers(Integer.valueOf(21));
            } else {
                wsWell.updateSQPickStatus(wsInterp, dbInterp != null ? dbInterp.getHeader() : null,
                        model.units, true);
            }
            model.data.init(wsInterp != null ? wsInterp.getSQPicks() : null,
                    dbInterp != null ? dbInterp.getSQPicks() : null);
            model.fireTableDataChanged();
        } catch (SQLException | SBException e) {
            // Only database deletion is rolled back; exclusion is not part of a transaction here.
            if (fromDatabase) {
                wsWell.getLink().getDataModel().doRollback();
            }
            FrameRensaza.showStackError("Error " + (fromDatabase ? "deleting" : "excluding") + " picks", e, wsWell.getLink().getDataModel());
        } catch (SBPermissionException p) {
            // Permission and runtime errors are only reported, and the table is not rebuilt.
            SbugsExceptionHandler.showStackError(p);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }
}
