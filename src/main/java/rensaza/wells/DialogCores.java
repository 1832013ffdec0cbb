/*
 * Shows one well's cored intervals in a table and lets the user add, edit or delete them, and open
 * the image, shift and master-match dialogs. The constructor builds the widgets first, then init
 * binds the table model to the well, selects the depth-unit radio button from the well's units,
 * checks the master cores table and registers the dialog as an observer of the well's cores. Rows
 * are read from the Cores object each time the table asks for them, so a change reaches the screen
 * once fireTableDataChanged runs. That happens through update when the cores notify, after the
 * shifts and match dialogs, and when the depth-unit radio buttons change the model's unit
 * character.
 */
package rensaza.wells;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.DialogCoreImages;
import rensaza.DialogCoreShifts;
import rensaza.DialogMatchCores;

import model3.CoredInterval;
import model3.Cores;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Dialog for listing cores for a well. Also allows add, edit and delete.
 *
 * testMaster() checks the cored intervals against cores_master.
 */
public class DialogCores extends JDialog implements ModelessWellInfoDialog, Observer {

    /**
     * The one model instance is shared by the table and every handler, which read model.cores to
     * turn a selected row into a CoredInterval and model.units to pass the display units to child
     * dialogs.
     */
    private final TableModelCores model = new TableModelCores();
    private final Well well;
    private final static Logger LOGGER = Logger.getLogger(DialogCores.class.getName());
    private JButton jButtonAdd;
    private JButton jButtonEdit;
    private JButton jButtonDelete;
    private JButton jButtonClose;
    private JScrollPane jScrollPane1;
    private JTable jTableCores;
    private JButton jButtonImages;
    private JSeparator jSeparator1;
    private JButton jButtonHelp;
    private JButton jButtonShifts;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonMetres;
    private JRadioButton jRadioButtonFeet;
    private JButton jButtonMatch;
    private ButtonGroup buttonGroupDepthUnits;

    /**
     * Read-only table view of the well's cores, with rows in the order of Cores.getCore indexes;
     * every cell value is computed again on each call rather than cached.
     */
    private static class TableModelCores extends AbstractTableModel {

        /**
         * Display unit code, 'F' or 'M' as set by setModelUnits, taken from the well in setWell
         * and passed to SB.getDepthString so every depth column is formatted in the same units.
         */
        char units;
        Cores cores;
        Well well;
        /**
         * Shared Boolean values returned by column 3; since getColumnClass reports Boolean for
         * that column, JTable's default renderer draws them as check boxes.
         */
        static Boolean recovered = true;
        static Boolean notRecovered = false;

        /**
         * Parallel arrays indexed by column: getColumnCount uses titles.length and init reads
         * widths[i] with the same index, so both arrays must stay the same length.
         */
        static String[] titles = {"Top", "Base", "Number", "Recovered?", "+/- top", "+/- base"};
        static int[] widths = {30, 30, 30, 15, 20, 20};

        @Override
        public int getColumnCount() {
            return titles.length;
        }

        @Override
        public int getRowCount() {
            // Until setWell has run, cores is null, so the table shows no rows instead of failing
            // while the widgets are first built.
            if (cores == null) {
                return 0;
            }
            return cores.getSize();
        }

        /**
         * Must run before any use of cores or units; it propagates SQLException or SBException if
         * the well cannot load its cores or units.
         */
        void setWell(Well well) throws SQLException, SBException {
            this.well = well;
            cores = well.getCores();
            units = well.getWellUnits();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // The row number is used directly as the index into cores; column 2 returns the
            // interval itself, so the table shows whatever its toString gives.
            CoredInterval core = cores.getCore(row);
            switch (col) {
                case 0:
                    return SB.getDepthString(core.getTopDepth(), units, 2);
                case 1:
                    return SB.getDepthString(core.getBaseDepth(), units, 2);
                case 2:
                    return core;
                case 3:
                    return (core.getRecovered() ? recovered : notRecovered);
                // The top offset is shown blank when the well gives no value; getValueAt cannot
                // throw a checked exception, so an SQLException is logged and its message is put
                // in the cell.
                case 4:
                    try {
                        Float deltaTop = core.getDeltaTop(well);
                        if (deltaTop != null) {
                            return SB.getDepthString(deltaTop, units, 2);
                        }
                        return "";
                    } catch (SQLException ex) {
                        LOGGER.log(Level.WARNING, "Exception in table cores.getValueAt ", ex);
                        return ex.getMessage();
                    }
                case 5:
                    try {
                        // Same handling as the top offset, using the base offset for the well.
                        Float deltaBase = core.getDeltaBase(well);
                        if (deltaBase != null) {
                            return SB.getDepthString(deltaBase, units, 2);
                        }
                        return "";
                    } catch (SQLException ex) {
                        LOGGER.log(Level.WARNING, "Exception in table cores.getValueAt ", ex);
                        return ex.getMessage();
                    }
                default:
                    return "";
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col) {
            switch (col) {
                default:
                    break;
            }
        }

        @Override
        public Class getColumnClass(int c) {
            switch (c) {
                case 0:
                case 1:
                case 4:
                case 5:
                    return String.class;
                case 2:
                    return CoredInterval.class;
                case 3:
                case 6:
                    return Boolean.class;
                default:
                    return Object.class;
            }
        }

        /**
         * Replaces the row source without firing a table event, so a caller has to call
         * fireTableDataChanged for the table to show the new cores.
         */
        public void load(Cores cores, char wellUnits) {
            this.cores = cores;
        }
    };

    /**
     * Creates new form DialogCores
     */
    public DialogCores(java.awt.Frame parent, boolean modal, Well well) throws SQLException, SBException {
        // well is assigned before initComponents and init because init reads it; either step may
        // throw, in which case no dialog is returned.
        super(parent, modal);
        this.well = well;
        initComponents();
        init();
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Only notifications from the well's Cores object, compared by identity, refresh the
        // table; an error while fetching the cores is logged and the table is left as it was.
        try {
            if (obs == well.getCores()) {
                model.fireTableDataChanged();
            }
        } catch (SQLException | SBException ex) {
            LOGGER.log(Level.WARNING, "Exception in update method: ", ex);
        }
    }

    @Override
    public Well getWell() {
        return well;
    }

    /**
     * Step order matters: model.setWell fills units and cores, which the radio selection and
     * addObserver then read; testMaster runs before the observer is registered, so notifications
     * raised during it do not reach this dialog.
     */
    private void init() throws SQLException, SBException {
        SB.setTableHeaderBold(jTableCores);
        TableColumnModel columnModel = jTableCores.getTableHeader().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Header titles and widths are copied from the model's arrays column by column.
            columnModel.getColumn(i).setHeaderValue(model.titles[i]);
            columnModel.getColumn(i).setWidth(model.widths[i]);
        }
        setTitle("Cores : " + well.getWellName());
        jTableCores.repaint();
        model.setWell(well);
        // 'F' selects Feet; any other unit character selects Metres.
        buttonGroupDepthUnits.setSelected((model.units == 'F' ? jRadioButtonFeet.getModel() : jRadioButtonMetres.getModel()), true);
        testMaster();
        model.cores.addObserver(this);
        // Enter in the dialog activates Close.
        this.getRootPane().setDefaultButton(jButtonClose);

        // Without write access to the well's data model, the Delete button is disabled; the other
        // buttons keep their state.
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonDelete.setEnabled(false);
        }
    }

    /**
     * Builds and lays out the widgets, with the table and depth-unit panel on the left and a
     * column of buttons on the right; labels come from the locale.UiText bundle, and a missing key
     * raises MissingResourceException from ResourceBundle.getString.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");

        jButtonAdd = new JButton();
        jButtonEdit = new JButton();
        jButtonDelete = new JButton();
        jButtonClose = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableCores = new JTable();
        jButtonImages = new JButton();
        jSeparator1 = new JSeparator();
        jButtonHelp = new JButton();
        jButtonShifts = new JButton();
        jPanel1 = new JPanel();
        jRadioButtonMetres = new JRadioButton();
        jRadioButtonFeet = new JRadioButton();
        jButtonMatch = new JButton();
        buttonGroupDepthUnits = new ButtonGroup();

        // Closing the window disposes the dialog, the same as the Close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(550, 335));

        Container contentPane = this.getContentPane();

        jButtonAdd.setText(bundle.getString("button.add"));
        jButtonAdd.addActionListener(this::jButtonAddActionPerformed);

        jButtonEdit.setText(bundle.getString("button.edit"));
        jButtonEdit.addActionListener(this::jButtonEditActionPerformed);

        jButtonDelete.setText(bundle.getString("button.delete"));
        jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);

        jButtonClose.setText(bundle.getString("button.close"));
        jButtonClose.addActionListener(this::jButtonCloseActionPerformed);

        jTableCores.setModel(model);
        // Double-clicks on the table are forwarded to the Edit handler.
        jTableCores.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                jTableCoresMouseClicked(e);
            }
        });
        jScrollPane1.setViewportView(jTableCores);

        jButtonImages.setText(bundle.getString("button.images"));
        jButtonImages.setMargin(new Insets(2, 12, 2, 12));
        jButtonImages.addActionListener(this::jButtonImagesActionPerformed);

        jButtonHelp.setText(bundle.getString("button.help"));
        jButtonHelp.addActionListener(this::jButtonHelpActionPerformed);

        jButtonShifts.setText(bundle.getString("DialogCores.button.shifts"));
        jButtonShifts.setToolTipText("Show core shifts/corrections");
        jButtonShifts.addActionListener(this::jButtonShiftsActionPerformed);

        jPanel1.setBorder(new TitledBorder("Depth Units"));

        jRadioButtonMetres.setText(bundle.getString("depth.units.m"));
        jRadioButtonMetres.addActionListener(this::jRadioButtonMetresActionPerformed);

        jRadioButtonFeet.setText(bundle.getString("depth.units.f"));
        jRadioButtonFeet.addActionListener(this::jRadioButtonFeetActionPerformed);

      // The depth-units panel holds the Metres and Feet radio buttons side by side, with Feet held
      // at 85 pixels wide.
      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
          jPanel1Layout.createParallelGroup()
          .addGroup(jPanel1Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(jRadioButtonMetres)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(jRadioButtonFeet, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
              .addContainerGap(263, Short.MAX_VALUE))
      );
      jPanel1Layout.setVerticalGroup(
          jPanel1Layout.createParallelGroup()
          .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
              .addGap(5, 5, 5)
              .addGroup(jPanel1Layout.createParallelGroup()
                  .addComponent(jRadioButtonMetres, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(jRadioButtonFeet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addContainerGap())
      );

        jButtonMatch.setText(bundle.getString("button.match"));
        jButtonMatch.addActionListener(this::jButtonMatchActionPerformed);

        GroupLayout contentPaneLayout = new GroupLayout(contentPane);
        contentPane.setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(contentPaneLayout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPaneLayout.createParallelGroup()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(contentPaneLayout.createParallelGroup()
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jButtonAdd, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonEdit, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonDelete, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jButtonMatch)
                    .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
                        .addComponent(jButtonShifts, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonImages, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        contentPaneLayout.setVerticalGroup(contentPaneLayout.createParallelGroup()
            .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(contentPaneLayout.createParallelGroup()
                    .addGroup(contentPaneLayout.createSequentialGroup()
                        .addComponent(jButtonAdd)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonMatch)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonImages)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonShifts)
                        .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonClose))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );

        // pack sizes the dialog first, so setLocationRelativeTo can centre it on its owner using
        // the real size.
        pack();
        setLocationRelativeTo(getOwner());

        // The button group makes Metres and Feet mutually exclusive; init decides which one starts
        // selected.
        buttonGroupDepthUnits.add(jRadioButtonMetres);
        buttonGroupDepthUnits.add(jRadioButtonFeet);
    }

    private void jTableCoresMouseClicked(MouseEvent evt) {
        // A click count above one is a double-click; the Edit handler ignores its event argument,
        // so null is passed.
        if (evt.getClickCount() > 1) {
            jButtonEditActionPerformed(null);
        }
    }

    private void jButtonEditActionPerformed(ActionEvent evt) {
        int row;
        // getSelectedRow returns -1 when no row is selected, which gives a message instead of an
        // edit.
        if ((row = jTableCores.getSelectedRow()) < 0) {
            JOptionPane.showMessageDialog(this, "No cores selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The view row is used as the model index; the table has no row sorter installed, so the
        // two coincide.
        CoredInterval core = model.cores.getCore(row);

        try {
            // A modal DialogCoredInterval blocks here until it closes; it gets the current display
            // units so depths are entered in the same units the table shows.
            DialogCoredInterval dialog = new DialogCoredInterval(this, true, well, core, model.units);
            dialog.setLocation(this.getLocation().x + 20, this.getLocation().y + 20);
            dialog.setVisible(true);
        } catch (SQLException | SBException ex) {
            JOptionPane.showMessageDialog(this, "Error constructing cores dialog", this.getTitle(), JOptionPane.ERROR_MESSAGE);
            LOGGER.log(Level.WARNING, "Error constructing cores dialog", ex);
        }
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
        try {
            // Passing null for the interval opens the dialog to create a new cored interval.
            DialogCoredInterval dialog = new DialogCoredInterval(this, true, well, null, model.units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SBException | SQLException sbe) {
            StackError.showStackError("Error opening cores dialog", sbe);
            LOGGER.log(Level.WARNING, "Error opening cores dialog", sbe);
        }
    }

    /**
     * Deletes every selected row after one confirmation; for example, with three rows selected the
     * prompt reads "Really delete these 3 cored intervals?".
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        if (jTableCores.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "No cores selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            LinkedList<CoredInterval> toDelete = new LinkedList<>();
            // Intervals are collected before anything is deleted, because deleting shifts the
            // indexes of the rows that follow.
            for (int row : jTableCores.getSelectedRows()) {
                CoredInterval core = model.cores.getCore(row);
                toDelete.add(core);
            }
            if (toDelete.isEmpty()) {
                return;
            }
            String msg = "Really delete " + (toDelete.size() == 1 ? "this cored interval?" : "these " + toDelete.size() + " cored intervals?");
            int option = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {

                // After the delete, the selection is cleared since its row indexes no longer
                // match; setDataChanged comes before well.notifyObservers, since an Observable
                // only notifies when its changed flag is set, and observers receive the first
                // deleted interval as the argument.
                well.deleteCoredIntervals(toDelete);
                jTableCores.clearSelection();
                model.cores.notifyObservers();
                well.setDataChanged();
                well.notifyObservers(toDelete.get(0));
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);

        } catch (SQLException | SBException sql) {
            well.getDataModel().doRollback();
            LOGGER.log(Level.WARNING, "Error", sql);
            StackError.showStackError("Error", sql);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void jButtonImagesActionPerformed(ActionEvent evt) {
        try {
            // The parent is cast to Frame to match the DialogCoreImages constructor; that dialog
            // is opened non-modal, so this dialog stays usable beside it.
            DialogCoreImages dialog = new DialogCoreImages((Frame) this.getParent(), false, well);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | SBException sql) {
            LOGGER.log(Level.WARNING, "Error", sql);
            StackError.showStackError("Error", sql);
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        com.stratadata.util.ui.HelpUtils.openHelp("dialogcores.html");
    }

    private void jButtonShiftsActionPerformed(ActionEvent evt) {
        try {
            // The shifts dialog goes to the right of this one when the screen has room, or is
            // centred otherwise; for example, with a 1920-pixel maximum window width, x at 800 and
            // width 550, 570 pixels remain, so a 500-pixel dialog is placed at x 1350.
            DialogCoreShifts dialog = new DialogCoreShifts(this, true, well, model.units);
            if (GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width - this.getX() - this.getWidth() > dialog.getWidth()) {
                dialog.setLocation(this.getX() + this.getWidth(), this.getY());
            } else {
                dialog.setLocationRelativeTo(this);
            }
            dialog.setVisible(true);
            // The shifts dialog is modal, so this refresh runs after it closes and picks up any
            // changed offsets.
            model.fireTableDataChanged();
        } catch (SQLException sql) {
            LOGGER.log(Level.WARNING, "Error", sql);
            StackError.showStackError("Error", sql);
        }
    }

    /**
     * Checks the cores against the master cores table. Without a master table the
     * Match button is hidden; otherwise the cores are updated from the master and
     * the user is warned when they differ.
     */
    @Override
    public void testMaster() {
        try {
            // Without a master cores table, Match is hidden; otherwise updateFromMaster returning
            // false means the well's cores differ from the master, and the user is told to use
            // Match.
            if (!well.getDataModel().hasCoresMaster()) {
                jButtonMatch.setVisible(false);
            } else {
                if (!well.getCores().updateFromMaster(well.getWellID(), well.getWellCode())) {
                    JOptionPane.showMessageDialog(this.getParent(), "Master cores table is different: use Match for comparison", "Cores", JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (SBException | SQLException | SBPermissionException e) {
            // Messages are parented to the owner because testMaster runs from init, before this
            // dialog is shown; an error here is reported and logged, and construction continues.
            JOptionPane.showMessageDialog(this.getParent(), "Error from cores_master update: " + e.getMessage(), "Cores", JOptionPane.WARNING_MESSAGE);
            LOGGER.log(Level.WARNING, "Error", e);
        }
    }

    private void jRadioButtonMetresActionPerformed(ActionEvent evt) {
        // Changes only the display units of the table, not the stored depths.
        setModelUnits('M');
    }

    private void jRadioButtonFeetActionPerformed(ActionEvent evt) {
        // Changes only the display units of the table, not the stored depths.
        setModelUnits('F');
    }

    private void jButtonMatchActionPerformed(ActionEvent evt) {
        try {
            // A workspace is built over the well's data model and the well's interpretations are
            // loaded before the well is added to it, so the match dialog can compare the cores
            // against it.
            SBdb ws = new SBdb(well.getDataModel());
            well.loadInterps();
            WsWell wsWell = ws.addWellToWorkspace(well);
            DialogMatchCores dialog = new DialogMatchCores(this, false, ws, wsWell, well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            // DialogMatchCores is non-modal, so setVisible returns at once and the refresh below
            // runs when the dialog opens, not when it closes.
            dialog.load();
            dialog.setVisible(true);
            model.fireTableDataChanged();
        } catch (SBException | SQLException se) {
            StackError.showStackError(se);
        }
    }

    private void setModelUnits(char c) {
        // The table is refreshed only when the units really change, and depths are reformatted by
        // getValueAt on the next repaint; choosing the unit already shown does nothing.
        if (model.units != c) {
            model.units = c;
            model.fireTableDataChanged();
        }
    }
}
