/*
 * Shows a well's cored intervals in a table and lets the user add, edit, delete, match and inspect
 * them through child dialogs. The nested table model computes every cell on demand from the well's
 * Cores collection and formats depths in its current unit character. The dialog observes that
 * collection, so a notification from it redraws the whole table. The constructor must run
 * initComponents before init: init labels the columns, loads the well into the model, selects the
 * unit button, checks the master cores table and only then subscribes to the cores. The unit radio
 * buttons change only how depths are shown, never the stored values.
 */
package rensaza.wells;

import com.stratadata.util.ui.HelpUtils;

import java.awt.GraphicsEnvironment;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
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
 * Dialog listing the cored intervals of a well
 */
public class DialogCores extends ModelessWellInfoDialog implements Observer
{
    /**
     * Shared by the dialog and the nested model to log failed database lookups as warnings instead
     * of letting them escape from Swing callbacks.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogCores.class.getName());


    /**
     * Built when the field is initialised, so it already exists when initComponents installs it on
     * the table. It stays empty until init calls setWell.
     */
    private final TableModelCores model = new TableModelCores();
    /**
     * The well whose cores are listed. It is also used for the permission check, the delete writes
     * and as the argument to every child dialog.
     */
    private final Well well;



    /**
     * Reports its row count from the size of the cores collection and builds each cell from the
     * CoredInterval at that row. It caches nothing, so any change to the collection shows once
     * fireTableDataChanged runs.
     */
    private static class TableModelCores extends AbstractTableModel
    {
        /**
         * Unit character passed to SB.getDepthString. setWell takes it from the well, and the
         * radio buttons later set it to 'M' or 'F'. init treats 'F' as feet and any other value as
         * metres.
         */
        char units;
        /**
         * Null until setWell runs, and getRowCount reports zero while it is null.
         */
        Cores cores;
        Well well;

        /**
         * Shared Boolean objects returned for column 3, so the Boolean column class always
         * receives a Boolean value.
         */
        static Boolean recovered = true;
        static Boolean notRecovered = false;

        /**
         * One header label per column. Its length is the column count, and init reads widths with
         * the same index, so the two arrays must stay the same length.
         */
        static String[] titles =
        {
            "Top",
            "Base",
            "Number",
            "Recovered?",
            "+/- top",
            "+/- base",
        };
        /**
         * Column widths, matched to titles by index.
         */
        static int[] widths =
        {
            30,
            30,
            30,
            15,
            20,
            20,
        };

        @Override
        public int getColumnCount()
        {
            return titles.length;
        }

        @Override
        public int getRowCount()
        {
            // Lets the table be laid out and painted before any well has been loaded.
            if (cores == null)
                return 0;
            return cores.getSize();
        }

        /**
         * Takes the cores and the unit from the well. Database errors are not caught here and pass
         * up through init to the constructor.
         */
        void setWell(Well well) throws SQLException, SBException
        {
            this.well = well;
            cores = well.getCores();
            units = well.getWellUnits();
        }

        @Override
        public Object getValueAt(int row, int col)
        {            
            // The view row is used directly as the collection index. This holds because no sorter
            // or filter is set on the table, so the table shows the cores in collection order.
            CoredInterval core = cores.getCore(row);
            switch (col)
            {
                case 0:      // top
                    // Formats the depth in the current units, passing 2 as the last argument.
                    // Switching units therefore re-renders the depths without changing the stored
                    // values.
                    return SB.getDepthString(core.getTopDepth(), units, 2);
                case 1:       // base
                    return SB.getDepthString(core.getBaseDepth(), units, 2);
                case 2:     // number 
                    // Returns the interval object itself. Its column class is CoredInterval, so
                    // JTable's default renderer shows the object's toString text.
                    return core;
                case 3:     //  Recovered
                    // Maps the flag to the shared constants so the Boolean column shows a check
                    // box.
                    return core.getRecovered() ? recovered : notRecovered;
                case 4:    //  depth adjust top
                {
                    try
                    {
                        // The adjustment needs the well, and it may be null. Null means there is
                        // no shift, so the cell is left blank rather than showing zero.
                        Float deltaTop = core.getDeltaTop(well);
                        if (deltaTop == null)
                            return "";
                        return SB.getDepthString(deltaTop, units, 2);
                    }
                    catch (SQLException e)
                    {
                        // Logs the failure and puts the exception message in the cell, so one bad
                        // lookup does not stop the rest of the table from painting.
                        LOGGER.log(Level.WARNING, "Exception in table cores.getValueAt ", e);
                        return e.getMessage();
                    }
                }
               case 5:    //  depth adjust base
                {
                    try
                    {
                        // Same handling as the top adjustment, but for the base depth.
                        Float deltaBase = core.getDeltaBase(well);
                        if (deltaBase == null)
                            return "";
                        return SB.getDepthString(deltaBase, units, 2);
                    }
                    catch (SQLException e)
                    {
                        LOGGER.log(Level.WARNING, "Exception in table cores.getValueAt ", e);
                        return e.getMessage();
                    }
                }
                default:
                    // Any column beyond the six defined ones is shown blank.
                    return "";
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int col)
        {
            switch (col)
            {

            }
        }
        
        /**
         * Tells JTable which renderer to use. The formatted depths and adjustments are Strings,
         * the interval column uses its own class, and the recovered flag is Boolean, which the
         * table draws as a check box.
         */
        @Override
        public Class getColumnClass(int col)
        {
            switch (col)
            {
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
         * Swaps the listed collection without firing any event, so the table shows the new rows
         * only after a later fireTableDataChanged.
         */
        public void load(Cores cores, char units)
        {
            this.cores = cores;
        }

    }

    
    /**
     * Create cores dialog
     */
    public DialogCores(java.awt.Frame parent, boolean modal, Well well) throws SQLException, SBException
    {
        // The well is assigned after super and before initComponents and init, because init and
        // the model both read it.
        super(parent, modal);
        this.well = well;
        // Creates the widgets and installs the model. init then configures them, so the two calls
        // must stay in this order.
        initComponents();
        init();
   }

    /**
     * Called when the well's cores notify their observers
     */
    @Override
    public void update(Observable obs, Object obj)
    {
        // Catches the lookup errors from well.getCores and logs them, so a failed refresh never
        // propagates into the notifying code.
        try
        {
            // Compares by identity: only a notification from the collection the well currently
            // returns refreshes the table. Any other observable is ignored.
            if (obs == well.getCores())
                model.fireTableDataChanged();
        }
        catch (SQLException | SBException e)
        {
            LOGGER.log(Level.WARNING, "Exception in update method: ", e);
        }
    }
    
    @Override
    public Well getWell()
    {
        return well;
    }

    /**
     * Runs once after initComponents. The model must be loaded before the unit button is selected
     * and before the observer is added, because both steps read model.units and model.cores.
     */
    private void init() throws SQLException, SBException
    {
        SB.setTableHeaderBold(jTableCores);

        // Uses the header's column model, whose columns were created from the table model, so
        // there is one header column for each entry in titles.
        TableColumnModel columnModel = jTableCores.getTableHeader().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderValue(TableModelCores.titles[i]);
            // Sets each column's current width from the matching entry in widths.
            columnModel.getColumn(i).setWidth(TableModelCores.widths[i]);
        }

        setTitle("Cores : " + well.getWellName());
        jTableCores.repaint();

        // Fills model.cores and model.units from the well. The radio selection below then reflects
        // the well's stored unit: 'F' selects Feet and anything else selects Metres.
        model.setWell(well);
        // update dialog from units
        buttonGroupDepthUnits.setSelected(model.units == 'F' ? jRadioButtonFeet.getModel() : jRadioButtonMetres.getModel(), true);

        // Either hides the Match button or checks the cores against the master table before the
        // dialog is shown.
        testMaster();

        // From here on, update() runs whenever the cores notify their observers. This must come
        // after setWell, because cores is null before it.
        model.cores.addObserver(this);
        // Pressing Enter in the dialog activates Close.
        getRootPane().setDefaultButton(jButtonClose);

        // When the well is not writable in its data model, only the Delete button is disabled
        // here.
        if (!well.canWrite(well.getDataModel(), null))
            jButtonDelete.setEnabled(false);
        
    }
    
 	// <editor-fold defaultstate="collapsed" desc="Generated Code">
        private void initComponents()
        {

                // Creates every widget before any property or listener is set on it.
                buttonGroupDepthUnits = new javax.swing.ButtonGroup();
                jButtonAdd = new javax.swing.JButton();
                jButtonEdit = new javax.swing.JButton();
                jButtonDelete = new javax.swing.JButton();
                jButtonClose = new javax.swing.JButton();
                jScrollPane1 = new javax.swing.JScrollPane();
                jTableCores = new javax.swing.JTable();
                jButtonImages = new javax.swing.JButton();
                jSeparator1 = new javax.swing.JSeparator();
                jButtonHelp = new javax.swing.JButton();
                jButtonShifts = new javax.swing.JButton();
                jPanel1 = new javax.swing.JPanel();
                jRadioButtonMetres = new javax.swing.JRadioButton();
                jRadioButtonFeet = new javax.swing.JRadioButton();
                jButtonMatch = new javax.swing.JButton();

                // Closing the window disposes the dialog, just as the Close button does.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setMinimumSize(new java.awt.Dimension(550, 335));

                // Button and border texts come from this bundle, while the shifts tooltip and the
                // message boxes use literal text.
                java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("locale/UiText"); // NOI18N
                jButtonAdd.setText(bundle.getString("button.add")); // NOI18N
                jButtonAdd.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonAddActionPerformed(evt);
                        }
                });

                jButtonEdit.setText(bundle.getString("button.edit")); // NOI18N
                jButtonEdit.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonEditActionPerformed(evt);
                        }
                });

                jButtonDelete.setText(bundle.getString("button.delete")); // NOI18N
                jButtonDelete.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonDeleteActionPerformed(evt);
                        }
                });

                jButtonClose.setText(bundle.getString("button.close")); // NOI18N
                jButtonClose.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonCloseActionPerformed(evt);
                        }
                });

                // Installs the shared model, so every later fireTableDataChanged call redraws this
                // table.
                jTableCores.setModel(model);
                // A double-click on a row opens the same editor as the Edit button.
                jTableCores.addMouseListener(new java.awt.event.MouseAdapter()
                {
                        @Override
                        public void mouseClicked(java.awt.event.MouseEvent evt)
                        {
                                jTableCoresMouseClicked(evt);
                        }
                });
                jScrollPane1.setViewportView(jTableCores);

                jButtonImages.setText(bundle.getString("button.images")); // NOI18N
                jButtonImages.setMargin(new java.awt.Insets(2, 12, 2, 12));
                jButtonImages.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonImagesActionPerformed(evt);
                        }
                });

                jButtonHelp.setText(bundle.getString("button.help")); // NOI18N
                jButtonHelp.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonHelpActionPerformed(evt);
                        }
                });

                jButtonShifts.setText(bundle.getString("DialogCores.button.shifts")); // NOI18N
                // The tooltip is literal text, unlike the button caption above, which comes from
                // the bundle.
                jButtonShifts.setToolTipText("Show core shifts/corrections");
                jButtonShifts.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonShiftsActionPerformed(evt);
                        }
                });

                // A titled panel groups the two unit radio buttons.
                jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("DialogCores.depthUnits"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

                // Adding both buttons to one group keeps exactly one unit selected.
                buttonGroupDepthUnits.add(jRadioButtonMetres);
                jRadioButtonMetres.setText(bundle.getString("depth.units.m")); // NOI18N
                jRadioButtonMetres.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jRadioButtonMetresActionPerformed(evt);
                        }
                });

                buttonGroupDepthUnits.add(jRadioButtonFeet);
                jRadioButtonFeet.setText(bundle.getString("depth.units.f")); // NOI18N
                jRadioButtonFeet.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jRadioButtonFeetActionPerformed(evt);
                        }
                });

                // Places the Metres and Feet buttons side by side inside the unit panel.
                org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .add(jRadioButtonMetres)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jRadioButtonFeet)
                                .add(0, 0, Short.MAX_VALUE))
                );
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(jRadioButtonMetres, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(jRadioButtonFeet, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                jButtonMatch.setText(bundle.getString("button.match")); // NOI18N
                jButtonMatch.addActionListener(new java.awt.event.ActionListener()
                {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                                jButtonMatchActionPerformed(evt);
                        }
                });

                // Puts the unit panel and the table on the left and a column of buttons on the
                // right. Only the table stretches vertically.
                org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonClose, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jButtonHelp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                        .add(jButtonMatch)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jSeparator1)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonShifts, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonImages, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap())
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(jButtonAdd)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonEdit)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonDelete)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonMatch)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonImages)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonShifts)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                                                .add(jButtonHelp)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonClose))
                                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addContainerGap())
                );

                // Sizes the window to its preferred layout, but never below the minimum size set
                // above.
                pack();
        }// </editor-fold>

    private void jTableCoresMouseClicked(java.awt.event.MouseEvent evt) {                                         
        // Only a click count above one opens the editor. A null event is passed because the edit
        // handler never reads it.
        if (evt.getClickCount() > 1)
            jButtonEditActionPerformed(null);
    }                                        

    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {                                            
        int row;
        // getSelectedRow gives the lowest selected index, so with several rows selected only the
        // first one is edited.
        if ((row = jTableCores.getSelectedRow()) < 0)
        {
            JOptionPane.showMessageDialog(this, "No cores selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        CoredInterval core = model.cores.getCore(row);
        try
        {
            // The editor is modal, so setVisible blocks until it closes. It receives the current
            // display units rather than the well's stored ones.
            DialogCoredInterval dialog = new DialogCoredInterval(this, true, well, core, model.units);
            // Offsets the editor 20 pixels right and down from this dialog's corner.
            dialog.setLocation(this.getLocation().x + 20, this.getLocation().y + 20);
            dialog.setVisible(true);
        }
        catch (SQLException | SBException e)
        {
             JOptionPane.showMessageDialog(this, "Error constructing cores dialog", this.getTitle(), JOptionPane.ERROR_MESSAGE);
                LOGGER.log(Level.WARNING, "Error constructing cores dialog", e);
        }

    }                                           

        private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt)
        {
            try
            {
                    // A null interval tells the shared editor to create a new core instead of
                    // editing an existing one.
                    DialogCoredInterval dialog = new DialogCoredInterval(this, true, well, null, model.units);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);

            }
            catch (SBException | SQLException sbe)
            {
                // Errors while building the editor are shown with their stack trace and also
                // logged.
                StackError.showStackError("Error opening cores dialog", sbe);
                LOGGER.log(Level.WARNING, "Error opening cores dialog", sbe);
            }
        }

        private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt)
        {
            if (jTableCores.getSelectedRow() < 0)
            {
                JOptionPane.showMessageDialog(this, "No cores selected", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            try
            {
                LinkedList<CoredInterval> toDelete = new LinkedList<>();
                // Collects every selected interval before anything is deleted, so the row indices
                // stay valid while the list is built.
                for (int row : jTableCores.getSelectedRows())
                {
                    CoredInterval core = model.cores.getCore(row);
                    toDelete.add(core);
                }
                
                if (toDelete.isEmpty())
                    return;

                // The prompt is worded for one or many intervals. For example, three selected rows
                // give "Really delete these 3 cored intervals?".
                String msg = "Really delete " + (toDelete.size() == 1 ? "this cored interval?" : "these " + toDelete.size() + " cored intervals?");
                int option = JOptionPane.showConfirmDialog(this, msg, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION)
                {
                    // Deletes the whole batch in one call. A permission failure only shows its
                    // message, while any other SQL or SB failure rolls back the data model.
                    well.deleteCoredIntervals(toDelete);
                    // Clears the selection before observers are notified, so no selected row index
                    // points past the shortened table.
                    jTableCores.clearSelection();
                    model.cores.notifyObservers();
                    well.setDataChanged();
                    // Marks the well as changed and notifies its observers, passing the first
                    // deleted interval as the argument.
                    well.notifyObservers(toDelete.get(0));
                }
            }
            catch(SBPermissionException pe)
            {
                JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            catch (SQLException | SBException sql)
            {
                well.getDataModel().doRollback();
                LOGGER.log(Level.WARNING, "Error", sql);
                StackError.showStackError("Error", sql);
            }
            catch (RuntimeException re)
            {
                // Runtime failures are shown with an empty title and are not logged.
                StackError.showStackError("", re);
            }

        }

        private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt)
        {
                // Disposes the dialog, the same action as closing the window.
                this.dispose();
        }

        private void jButtonImagesActionPerformed(java.awt.event.ActionEvent evt)
        {
            try
            {
                // Opens the core images dialog without modality, with this dialog's parent cast to
                // a Frame as its owner. The user can therefore keep using this table while it is
                // open.
                DialogCoreImages dialog = new DialogCoreImages((java.awt.Frame)this.getParent(), false, well);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            }
            catch (SQLException | SBException sql)
            {
                LOGGER.log(Level.WARNING, "Error", sql);
                StackError.showStackError("Error", sql);
            }

        }

        private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)
        {
                // Opens the help page for this dialog.
                HelpUtils.openHelp("dialogcores.html");
        }

    private void jButtonShiftsActionPerformed(java.awt.event.ActionEvent evt) {                                              
        try
        {
            // Places the shifts dialog flush to the right of this one when it fits on screen. For
            // example, with a usable screen width of 1920, this dialog at x 400 and 600 wide
            // leaves 920 pixels, so a 500-wide shifts dialog goes at x 1000. Otherwise it is
            // centred over this dialog.
            DialogCoreShifts dialog = new DialogCoreShifts(this, true, well, model.units);
            // place the shifts dialog to the right of this one if it fits on screen
            if (GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width - this.getX() - this.getWidth() > dialog.getWidth())
                dialog.setLocation(this.getX() + this.getWidth(), this.getY());

            else
                dialog.setLocationRelativeTo(this);
            
            dialog.setVisible(true);
            // The shifts dialog is modal, so this refresh runs after it closes, and the adjustment
            // columns then show any edited shifts.
            model.fireTableDataChanged();
        }
        catch(SQLException sql)
        {
            LOGGER.log(Level.WARNING, "Error", sql);
            StackError.showStackError("Error", sql);
        }
    }                                             

    /**
     * Called from init. With no master cores table, Match is hidden. With one, the cores are
     * updated from it, and a false result warns that the two differ.
     */
    @Override
    public void testMaster()
    {
        try
        {
            if (!well.getDataModel().hasCoresMaster())
                jButtonMatch.setVisible(false);
            
            else if (!well.getCores().updateFromMaster(well.getWellID(), well.getWellCode()))
                JOptionPane.showMessageDialog(this.getParent(), "Master cores table is different: use Match for comparison", "Cores", JOptionPane.WARNING_MESSAGE);
        } 
        catch (SBException | SQLException | SBPermissionException e)
        {
            // Any failure while reading the master table is shown to the user and logged. The
            // dialog still opens afterwards.
            JOptionPane.showMessageDialog(this.getParent(),"Error from cores_master update: " + e.getMessage(), "Coes", JOptionPane.WARNING_MESSAGE);
            LOGGER.log(Level.WARNING, "Error", e);
        }
    }

    private void jRadioButtonMetresActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        // Shows depths in metres by changing only the model's unit.
        this.setModelUnits('M');
    }                                                  

    private void jRadioButtonFeetActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // Shows depths in feet by changing only the model's unit.
        this.setModelUnits('F');
    }                                                

    private void jButtonMatchActionPerformed(java.awt.event.ActionEvent evt) {                                             
        try
        {
            // Builds a workspace over the well's data model, loads the well's interpretations and
            // adds the well to the workspace. The match dialog then compares the workspace copy.
            SBdb ws = new SBdb(well.getDataModel());
            well.loadInterps();
            WsWell wsWell = ws.addWellToWorkspace(well);

            // The match dialog is opened without modality and receives the well's stored unit, not
            // the unit currently shown. load runs before it is shown.
            DialogMatchCores dialog = new DialogMatchCores(this, false, ws, wsWell, well.getWellUnits());
            dialog.setLocationRelativeTo(this);
            dialog.load();
            dialog.setVisible(true);

            // Because the match dialog is not modal, this refresh runs as soon as it appears, not
            // when it closes.
            model.fireTableDataChanged();

        }
        catch(SBException | SQLException se)
        {
            StackError.showStackError(se);
        }
    }                                            

    private void setModelUnits(char units)
    {
        // Fires only when the unit actually changes, which re-renders all four depth columns. The
        // stored values are never changed.
        if (model.units !=  units)
        {
            model.units = units;
            model.fireTableDataChanged();
        }

    }
        // Variables declaration - do not modify
        private javax.swing.ButtonGroup buttonGroupDepthUnits;
        /**
         * Widget fields assigned by initComponents. Every handler above assumes initComponents has
         * already run.
         */
        private javax.swing.JButton jButtonAdd;
        private javax.swing.JButton jButtonClose;
        private javax.swing.JButton jButtonDelete;
        private javax.swing.JButton jButtonEdit;
        private javax.swing.JButton jButtonHelp;
        private javax.swing.JButton jButtonImages;
        private javax.swing.JButton jButtonMatch;
        private javax.swing.JButton jButtonShifts;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JRadioButton jRadioButtonFeet;
        private javax.swing.JRadioButton jRadioButtonMetres;
        private javax.swing.JScrollPane jScrollPane1;
        private javax.swing.JSeparator jSeparator1;
        private javax.swing.JTable jTableCores;
        // End of variables declaration
}
