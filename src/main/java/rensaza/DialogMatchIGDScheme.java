/*
 * Lets the user match a workspace stratigraphic scheme against a scheme stored in the database,
 * showing their units, and for type 10 schemes also their surfaces, side by side in sortable
 * tables. Construction gives both table models the same workspace scheme, builds the widgets, then
 * init fills the database combo and links a same-named database scheme when none is linked yet.
 * Choosing a combo entry relinks the workspace scheme at once and reloads the tables. The add,
 * update, delete, edit and add-scheme buttons change the database side and then rebuild the tables
 * from it. The link held when init ran is kept so that closing the window can restore it.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableRowSorter;

import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.SBdb;
import model3.Surface;

import util.InvalidFieldException;
import util.SBException;
import util.exception.StackError;
import util.status.SbugsStatus;

/**
 * The workspace scheme lives in both table models, and the handlers read its current link through
 * model.scheme, so changing that link changes what add, update, delete, edit and draw work on.
 */
public class DialogMatchIGDScheme extends SBDialog {

    /**
     * Unit comparison model; its scheme field is set in the constructors before initComponents
     * attaches the model to jTableMatchUnits.
     */
    private final TableModelMatchIGDSchemeUnits model
            = new TableModelMatchIGDSchemeUnits();
    /**
     * Surface comparison model; it gets the same scheme object as model, but its rows are only
     * loaded in init when the scheme type is 10.
     */
    private final TableModelMatchIGDSchemeSurfaces surfaceModel
            = new TableModelMatchIGDSchemeSurfaces();
    /**
     * Drawn stretched over the whole of jPanel1 by that panel's paintComponent override; assigned
     * in init.
     */
    private Image backgroundImage;

    /**
     * Used to list and look up schemes, to copy workspace surfaces when adding them, and to commit
     * or roll back those adds.
     */
    private final SBdb db;
    /**
     * When true, the OK button reads "Continue", OK refuses to finish without a link, and closing
     * the window first asks whether to leave the guided import.
     */
    private final boolean inWizard;
    /**
     * The workspace scheme's link when init began; formWindowClosing compares the current link
     * with it by reference, and cancel puts it back.
     */
    private IGDScheme origLink;

    /**
     * Labels for the add and update buttons, swapped by init and jTabbedPane1StateChanged so the
     * buttons name the tab they act on.
     */
    private static final String UNIT_ADD = "Add units";
    private static final String UNIT_UPDATE = "Update units";
    private static final String SURFACE_ADD = "Add surfaces";
    private static final String SURFACE_UPDATE = "Update surfaces";

    /**
     * Create the dialog.
     *
     * @param parent parent frame
     * @param modal whether modal
     * @param scheme IGDScheme from workspace
     * @param db database
     * @param inWizard whether running in guided import wizard
     * @throws java.sql.SQLException on database error
     * @throws util.SBException on data error
     */
    public DialogMatchIGDScheme(Frame parent, boolean modal,
                                IGDScheme scheme, SBdb db, boolean inWizard)
            throws SQLException, SBException {
        // The scheme must be on both models before initComponents, which attaches them to the
        // tables, and before init, which reads model.scheme throughout.
        super(parent, modal);
        model.scheme = scheme;
        surfaceModel.scheme = scheme;
        this.db = db;
        this.inWizard = inWizard;
        // initComponents creates every widget that init fills, so these two calls must stay in
        // this order.
        initComponents();
        init();
    }

    /**
     *
     * @param parent parent dialog
     * @param modal whether modal
     * @param scheme IGDScheme from workspace
     * @param db database
     * @param inWizard whether running in guided import wizard
     * @throws java.sql.SQLException on database error
     * @throws util.SBException on data error
     */
    public DialogMatchIGDScheme(Dialog parent, boolean modal,
                                IGDScheme scheme, SBdb db, boolean inWizard)
            throws SQLException, SBException {
        // Same steps as the Frame constructor, only with a Dialog as owner.
        super(parent, modal);
        model.scheme = scheme;
        this.surfaceModel.scheme = scheme;
        this.db = db;
        this.inWizard = inWizard;
        initComponents();
        init();
    }

    /**
     * Initialise dialog
     *
     * @throws SQLException on database error
     * @throws SBException on data error
     */
    private void init() throws SQLException, SBException {
        // The title and the read-only field both show the workspace scheme's toString.
        setTitle("Match Stratigraphic Scheme : " + model.scheme.toString());
        getRootPane().setDefaultButton(jButtonOK);
        // Shares the background image used by DialogMatch.
        backgroundImage = DialogMatch.getBackgroundImage();
        jTextFieldScheme.setText(model.scheme.toString());

        // combo with existing schemes in db
        jComboBoxDb.removeAllItems();
        // The placeholder string sits at index 0; it is not an IGDScheme, so picking it makes
        // jComboBoxDbActionPerformed unlink the workspace scheme.
        jComboBoxDb.insertItemAt("<Select>", 0);

        // Saved before the automatic link below, so a link made by init itself still counts as a
        // change that closing the window can undo.
        origLink = model.scheme.getLink(); // for "cancel"

        // Only database schemes of the same type are offered, copied into a list and sorted by
        // their natural order before being added after the placeholder.
        List<IGDScheme> list = new LinkedList<>(
            db.getIGDSchemes(model.scheme.getIGDType(), true));
        Collections.sort(list);
        for (IGDScheme igd : list) {
            jComboBoxDb.addItem(igd);
        }

        jTableMatchUnits.setRowSorter(new TableRowSorter(model));
        new ColumnSortResetHandler(jTableMatchUnits).attach();

        // With no link yet, a database scheme with the same name and type is searched for and, if
        // found, linked without asking.
        if (model.scheme.getLink() == null) { // find matching scheme in db
            IGDScheme dbScheme = db.getIGDScheme(model.scheme.getName(),
                model.scheme.getIGDType());
            if (dbScheme != null) { // load units
                model.scheme.setLink(dbScheme);
                // JComboBox.setSelectedItem fires the combo's action listener, so
                // jComboBoxDbActionPerformed runs here as well and loads the tables; init loads
                // them again further down.
                jComboBoxDb.setSelectedItem(model.scheme.getLink());
                // preload occurrence counts
                for (IGDUnit unit : model.scheme.getLink().getUnits()) {
                    // The returned count is dropped; the call is made only so the counts are in
                    // place before the table asks for them.
                    unit.getNoccs(true);
                }
                // Surfaces take part in the comparison only for type 10 schemes, so only then are
                // their counts loaded.
                if (model.scheme.getIGDType() == 10) {
                    for (Surface surface : model.scheme.getLink().getSurfaces()) {
                        surface.getNoccs(true);
                    }
                }
            }
        }

        // load unit compare table
        model.setUpTable(jTableMatchUnits, model.scheme.getIGDType(), null);

        // The database side is null when no scheme is linked, for example when no same-named
        // scheme was found above.
        model.initData(model.scheme.getUnitBases(), model.scheme.getLink() != null
                ? model.scheme.getLink().getUnitBases() : null);
        jTableMatchUnits.setRowSorter(new TableRowSorter<TableModelMatchIGDSchemeUnits>(model));
        model.fireTableDataChanged();

        // surfaces tab only for surface schemes
        if (model.scheme.getIGDType() != 10) {
            // For any type other than 10 the Surfaces tab is removed, leaving only Units, and the
            // add and update buttons get unit labels in place of the surface labels set in
            // initComponents.
            jScrollPaneSurfaces.setEnabled(false);
            jTabbedPane1.remove(jScrollPaneSurfaces);
            jButtonAddUnits.setText(UNIT_ADD);
            jButtonUpdate.setText(UNIT_UPDATE);
        } else {
            // Switching away from the first tab fires the tab listener, which puts the surface
            // labels on the add and update buttons.
            jTabbedPane1.setSelectedComponent(jScrollPaneSurfaces);
            surfaceModel.setUpTable(jTableMatchSurfaces);
            // Mirrors the unit load: workspace surfaces against the linked scheme's surfaces, or
            // null for the database side when nothing is linked.
            surfaceModel.data.init(model.scheme.getSurfaces(),
                model.scheme.getLink() != null
                ? model.scheme.getLink().getSurfaces() : null);
            jTableMatchSurfaces.setRowSorter(new TableRowSorter<TableModelMatchIGDSchemeSurfaces>(surfaceModel));
            new ColumnSortResetHandler(jTableMatchSurfaces).attach();
            surfaceModel.fireTableDataChanged();
        }

        // Outside the wizard the same button is offered as "Close".
        jButtonOK.setText(inWizard ? "Continue" : "Close");
    } // init

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Paints the normal panel first, then the background image scaled to the panel's current
        // width and height.
        jPanel1 = new javax.swing.JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        };
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonDraw = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jComboBoxDb = new javax.swing.JComboBox<>();
        jTextFieldScheme = new javax.swing.JTextField();
        jButtonAddUnits = new javax.swing.JButton();
        jButtonUpdate = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonAddScheme = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchUnits = new javax.swing.JTable();
        jScrollPaneSurfaces = new javax.swing.JScrollPane();
        jTableMatchSurfaces = new javax.swing.JTable();

        // The window's close button does nothing by itself; formWindowClosing decides whether to
        // ask, restore the link and dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 400));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setMinimumSize(new java.awt.Dimension(600, 300));

        // Bold and two points larger than the label's default font; only the workspace label is
        // also made white.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()+2));
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setText("Workspace:");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()+2));
        jLabel2.setText("Database:");

        // Placeholder text; init replaces it with "Continue" or "Close" depending on inWizard.
        jButtonOK.setText("Continue");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonDraw.setText("Draw...");
        jButtonDraw.setToolTipText("Plot both schemes for comparison");
        jButtonDraw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDrawActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected units/surfaces from database scheme");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        // Up to 30 schemes show in the drop-down before it scrolls.
        jComboBoxDb.setMaximumRowCount(30);
        jComboBoxDb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDbActionPerformed(evt);
            }
        });

        // The workspace scheme name is display only.
        jTextFieldScheme.setEditable(false);

        // Starts with surface wording; init or the tab listener sets the final label.
        jButtonAddUnits.setText("Add surfaces");
        jButtonAddUnits.setToolTipText("Add selected units/surfaces from workspace to database scheme");
        jButtonAddUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddUnitsActionPerformed(evt);
            }
        });

        jButtonUpdate.setText("Update surfaces");
        jButtonUpdate.setToolTipText("Update units/surfaces in database from matching selected units/surfaces in workspace");
        jButtonUpdate.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdateActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit scheme...");
        jButtonEdit.setToolTipText("Edit database scheme");
        jButtonEdit.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonAddScheme.setText("Add scheme...");
        jButtonAddScheme.setToolTipText("Add workspace scheme to database");
        jButtonAddScheme.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonAddScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSchemeActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // Keeps the add and update labels in step with whichever tab is showing.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jTableMatchUnits.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The models are attached here, which is why the constructors set their scheme before
        // calling initComponents.
        jTableMatchUnits.setModel(model);
        jScrollPane1.setViewportView(jTableMatchUnits);

        // Units is the first tab and is shown by default; the handlers test whether jScrollPane1
        // is the selected component to choose between units and surfaces.
        jTabbedPane1.addTab("Units", jScrollPane1);

        jTableMatchSurfaces.setModel(surfaceModel);
        jScrollPaneSurfaces.setViewportView(jTableMatchSurfaces);

        jTabbedPane1.addTab("Surfaces", jScrollPaneSurfaces);

        // Horizontally: a top row of workspace label, scheme field, database label and combo, the
        // tabbed pane below it, and a column of buttons on the right.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldScheme, javax.swing.GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxDb, 0, 238, Short.MAX_VALUE))
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 670, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jButtonAddScheme)
                        .addComponent(jButtonDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonUpdate, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAddUnits, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonDraw, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonEdit)))
                .addContainerGap())
        );

        // All eight buttons are forced to the same width.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAddScheme, jButtonAddUnits, jButtonDelete, jButtonDraw, jButtonEdit, jButtonHelp, jButtonOK, jButtonUpdate});

        // Vertically: the top row, then the buttons stacked beside the tabbed pane, with Help and
        // OK pushed to the bottom by a stretching gap.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldScheme, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxDb, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(30, 30, 30)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jButtonAddScheme)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDraw)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddUnits)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUpdate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOK))
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE))
                .addContainerGap())
        );

        // The content pane holds only jPanel1, which fills it in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * switch the IGDScheme that this scheme is linked to
     */
    private void jComboBoxDbActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxDbActionPerformed
        try {
            // Any selection that is not an IGDScheme, which here means the placeholder, leads to
            // unlinking.
            Object obj = jComboBoxDb.getSelectedItem();
            IGDScheme dbScheme;
            if (obj instanceof IGDScheme) { // else select <Select>
                dbScheme = (IGDScheme) obj;
                // Units of the chosen scheme are loaded before it is linked and its unit bases are
                // read for the table.
                dbScheme.loadUnits();
            } else {
                dbScheme = null;
            }

            // The link changes as soon as the combo changes, not when OK is pressed;
            // formWindowClosing later compares it with origLink to offer an undo.
            model.scheme.setLink(dbScheme);

            // Rebuilds unit rows for the new pairing; with no database scheme only the workspace
            // side is passed.
            model.initData(model.scheme.getUnitBases(), dbScheme != null
                    ? dbScheme.getUnitBases() : null);

            // preload occurrence counts
            if (dbScheme != null) {
                for (IGDUnit unit : dbScheme.getUnits()) {
                    unit.getNoccs(true);
                }
            }
            model.fireTableDataChanged();

            // surfaces only for surface schemes
            if (model.scheme.getIGDType() == 10) {
                surfaceModel.data.init(model.scheme.getSurfaces(),
                    dbScheme != null ? dbScheme.getSurfaces() : null);
                if (dbScheme != null) {
                    for (Surface surface : dbScheme.getSurfaces()) {
                        surface.getNoccs(true);
                    }
                }
                surfaceModel.fireTableDataChanged();
            }

        } catch (SBException | SQLException ex) {
            // Either failure is shown to the user; steps after the throwing one are skipped, while
            // a setLink already done stays in place.
            SbugsExceptionHandler.showStackError(ex, DialogMatchIGDScheme.this);
        }
    }//GEN-LAST:event_jComboBoxDbActionPerformed

    /**
     * OK to allow cancel option
     *
     * @param evt
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // In the wizard, OK is refused while no database scheme is linked; outside the wizard
        // setOK is reached with or without a link.
        if (inWizard && model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this,
                "You must match this scheme.", getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Nothing here restores origLink, so the current link is what the caller gets.
        setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Confirm closing; reset link if the match is cancelled
     *
     * @param evt
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // In the wizard, answering anything but Yes returns without disposing, so the dialog stays
        // open.
        if (inWizard) {
            int opt = JOptionPane.showConfirmDialog(this,
                "Exit guided import?", getTitle(),
                JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Compared by reference: if init auto-linked a scheme while origLink is null, or the user
        // picked any other combo entry, the user is asked whether to cancel the match.
        if (model.scheme.getLink() != origLink) {
            int opt = JOptionPane.showConfirmDialog(this,
                "Cancel match?", getTitle(),
                JOptionPane.YES_NO_OPTION);
            // Answering No keeps the new link; either way the dialog is disposed below.
            if (opt == JOptionPane.YES_OPTION) {
                cancel();
            }
        }
        // Reached in every case except declining to leave the wizard.
        dispose();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Reset link
     */
    private void cancel() {
        try {
            // If setLink throws, the error is shown and the dialog still closes.
            model.scheme.setLink(origLink);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /**
     * Delete unit / surface from database. unit / surface selected and only if
     * has no occurrences in interpreted intervals.
     *
     * @param evt from button
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // The visible tab decides whether units or surfaces are deleted.
        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;
        String unitsString = units ? "units" : "surfaces";
        if ((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount()
                == 0) {
            JOptionPane.showMessageDialog(this, "No " + unitsString + " selected",
                getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Selected rows are view indices and are converted to model indices below, since both
        // tables can be sorted.
        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        LinkedList<Object> toRemove = new LinkedList<>();
        int nOccs = 0;
        int nCorrLines = 0;
        for (int i : selected) {

            Object unit;
            if (units) {
                // false picks the database side of the row, the opposite of the true that add and
                // update pass.
                unit = model.getData(jTableMatchUnits.convertRowIndexToModel(i),
                    false);
            } else {
                // For surfaces the database side is the row's getDb value.
                unit = surfaceModel.data.get(jTableMatchSurfaces.convertRowIndexToModel(i)).getDb();
            }

            // error if nOccs > 0 - DO whole numbers and show total at end
            int thisOccs = 0;
            int thisCorrLines = 0;
            // If a count lookup throws, the exception is ignored, both counts stay at zero, and
            // the item remains a candidate.
            try {
                if (unit instanceof IGDUnitBase) {
                    thisOccs += ((IGDUnitBase) unit).getNoccs(false);
                } else if (unit instanceof Surface) {
                    thisOccs += ((Surface) unit).getNoccs(false);
                    thisCorrLines += ((Surface) unit).getNCorrLines(false);
                }
            } catch (Exception e) { // surface in workspace
            }
            // Items still used are dropped and their counts summed for one warning; for example,
            // with three rows selected and one having 2 occurrences, nOccs becomes 2 and two items
            // stay in toRemove.
            if (thisOccs > 0 || thisCorrLines > 0) {
                nOccs += thisOccs;
                nCorrLines += thisCorrLines;
                unit = null;
            }

            if (unit != null) {
                toRemove.add(unit);
            }
        }

        // The warning is shown before any deletion, even when other selected items can still be
        // deleted.
        if (nOccs > 0 || nCorrLines > 0) {
            JOptionPane.showMessageDialog(this, "Some " + unitsString
                + " cannot be deleted because they occur in "
                + (units ? "interpreted intervals." : "picks.")
                + "\nand " + nCorrLines + " correlation line templates.",
                getTitle(), JOptionPane.WARNING_MESSAGE);
        }

        // Only items with no occurrences reach here, and the user can still decline, which leaves
        // everything unchanged.
        if (toRemove.size() > 0) {

            // confirm deletion
            String msg = "Really delete " + (toRemove.size() == 1 ? "this "
                + (units ? "unit" : "surface") : "these " + unitsString)
                + "? (no occurrence in database)";
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                != JOptionPane.YES_OPTION) {
                return;
            }

            int nUnits = 0;
            try {
                // A commit follows each item; an SQLException ends the loop, triggers the
                // rollback, and nUnits keeps the number deleted before it.
                for (Object unit : toRemove) {
                    if (unit instanceof IGDUnitBase) {
                        model.scheme.getLink().deleteUnit((IGDUnitBase) unit);
                        nUnits++;
                    } else if (unit instanceof Surface) {
                        model.scheme.getLink().deleteSurface((Surface) unit);
                        nUnits++;
                    }
                    model.scheme.getLink().getDatabase().commit();
                }
            } catch (SQLException sql) {
                model.scheme.getLink().getDatabase().doRollback();
                SbugsExceptionHandler.showStackError("SQL Error deleting units",
                    sql, this);
            }

            // The count is reported even after an SQL error.
            JOptionPane.showMessageDialog(this, (units
                ? "Units" : "Surfaces") + " deleted: " + nUnits,
                getTitle(), JOptionPane.INFORMATION_MESSAGE);

            try {
                // Rebuilds the tab's table from the linked scheme, then notifies the linked
                // scheme's observers.
                refreshSchemeLinksAndTable(units);
                model.scheme.getLink().notifyObservers();
            } catch (SQLException | SBException | RuntimeException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }

        } // if toRemove
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Add either unit or surface to database
     *
     * @param evt from button
     */
    private void jButtonAddUnitsActionPerformed(
        java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddUnitsActionPerformed

        // Adding needs a linked database scheme to receive the items.
        if (model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this,
                "Select a database scheme", getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;

        if ((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No " + (units
                ? "units" : "surfaces") + " selected",
                getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        LinkedList<SbugsStatus> toAdd = new LinkedList<>();
        for (int i : selected) {

            Object data;
            if (units) {
                // true picks the workspace side of the row, the item to be copied into the
                // database.
                data = model.getData(jTableMatchUnits.convertRowIndexToModel(i),
                    true); // unit base, ws
            } else {
                data = surfaceModel.data.get(jTableMatchSurfaces.convertRowIndexToModel(i)).getWs();
            }

            // Rows without a workspace side are skipped.
            if (data != null) {
                ((LinkedList) toAdd).add(data);
            }
        }

        // check
        for (SbugsStatus unit : toAdd) {
            // Everything is refused if any selected item has a status other than NOTSTORED; none
            // are added in that case.
            if (unit.getStatus() != IGDUnit.NOTSTORED) {
                JOptionPane.showMessageDialog(this,
                    "You can only add " + (units ? "units" : "surfaces")
                    + " which are new and do not conflict with the "
                    + "database scheme units", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        try {
            for (Object unit : toAdd) {
                try {
                    if (unit instanceof IGDUnitBase) {
                        IGDUnitBase wsUnit = (IGDUnitBase) unit;
                        // A copy of the workspace unit, built against the linked scheme's
                        // database, is checked and then added; the workspace unit is not stored
                        // itself.
                        IGDUnitBase.Builder copy = IGDUnitBase.Builder.copyOf(wsUnit,
                            model.scheme.getLink().getDatabase());
                        model.scheme.getLink().checkNewUnit(copy);
                        model.scheme.getLink().addUnit(copy);
                    } else {
                        Surface surface = (Surface) unit;
                        // Surfaces are copied with this dialog's db and added to the same linked
                        // scheme, since surfaceModel holds the same scheme as model.
                        surfaceModel.scheme.getLink()
                            .addSurface(Surface.Builder.copyOf(db, surface));
                    }
                } catch (InvalidFieldException e) {
                    JOptionPane.showMessageDialog(this, "Cannot add '"
                        + unit + "':\n" + e.getMessage(), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                    continue;
                } catch (SQLException | SBException sql) {
                    db.doRollback();
                    SbugsExceptionHandler.showStackError("Error",
                        sql, this);
                    continue;
                }
                db.commit();
            }
            // The table is rebuilt after the loop, whether or not every item was added.
            refreshSchemeLinksAndTable(units);
            model.scheme.getLink().notifyObservers();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonAddUnitsActionPerformed

    /**
     * Update IGDScheme units / surfaces lists and table
     * @param units units or surfaces
     * @throws SQLException on database error
     * @throws SBException on data error
     */
    private void refreshSchemeLinksAndTable(boolean units)
            throws SQLException, SBException {
        // Relinks the workspace units to the database scheme, recomputes the status, then reloads
        // the rows from both lists and redraws; a database scheme must be linked, as getLink is
        // read here.
        if (units) {
            model.scheme.linkUnits();
            model.scheme.updateStatus();
            model.initData(model.scheme.getUnitBases(),
                model.scheme.getLink().getUnitBases());
            model.fireTableDataChanged();
        } else {
            // surfaceModel.scheme is the same object as model.scheme, so both branches act on one
            // workspace scheme.
            surfaceModel.scheme.linkSurfaces();
            surfaceModel.scheme.updateStatus();
            surfaceModel.data.init(model.scheme.getSurfaces(),
                model.scheme.getLink().getSurfaces());
            surfaceModel.fireTableDataChanged();
        }
    }

    /**
     * Display dialog for editing linked db scheme value
     *
     * @param evt
     */
    private void jButtonEditActionPerformed(
        java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        // The editor works on the linked database scheme, so one must be linked.
        if (model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // Opens the scheme editor on the linked database scheme, using that scheme's own type.
            DialogIGDScheme dialog = new DialogIGDScheme(this, true,
                db, model.scheme.getLink(), model.scheme.getLink().getIGDType(), null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Only after the editor reports OK are the unit rows reloaded and the status
            // recomputed.
            if (dialog.isOK()) {
                model.initData(model.scheme.getUnitBases(), model.scheme.getLink().getUnitBases());
                model.scheme.updateStatus();
                model.fireTableDataChanged();
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            // A database failure rolls back before the error is shown.
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * Update either unit or surface list in database from selected units at
     * equivalent positions in database schem
     *
     * @param evt from button
     */
    private void jButtonUpdateActionPerformed(
        java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUpdateActionPerformed

        boolean units = jTabbedPane1.getSelectedComponent() == jScrollPane1;

        if ((units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this,
                "No " + (units ? "units" : "surfaces") + " selected", getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        int[] selected = (units ? jTableMatchUnits : jTableMatchSurfaces).getSelectedRows();
        // Raw list holding either workspace unit bases or workspace surfaces, depending on the
        // tab, handed to the editor below.
        LinkedList toUpdate = new LinkedList<>();
        for (int i : selected) {

            if (units) {
                // true picks the workspace side; rows with no workspace item are left out.
                IGDUnitBase unit = model.getData(jTableMatchUnits.convertRowIndexToModel(i),
                    true); // unit base, ws
                if (unit != null) {
                    toUpdate.add(unit);
                }
            } else {
                Surface surface = surfaceModel.data.get(jTableMatchSurfaces.convertRowIndexToModel(i)).getWs();
                if (surface != null) {
                    toUpdate.add(surface);
                }
            }
        }

        try {
            // use editing dialog
            DialogIGDScheme dialog = new DialogIGDScheme(this, true, db,
                model.scheme.getLink(), model.scheme.getLink().getIGDType(), null);
            dialog.setLocationRelativeTo(this);

            if (units) {
                dialog.setUpdateUnits(toUpdate, model.scheme.getUnitBases());
            } else {
                dialog.setUpdateSurfaces(toUpdate);
            }

            dialog.setVisible(true);

            if (dialog.isOK()) {
                // The table is rebuilt only if the editor reports OK.
                refreshSchemeLinksAndTable(units);
            }

        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonUpdateActionPerformed

    /**
     * Plot units for both schemes for comparison
     *
     * @param evt from button
     */
    private void jButtonDrawActionPerformed(
        java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDrawActionPerformed
        // Drawing compares two schemes, so a database scheme must be linked.
        if (model.scheme.getLink() == null) {
            JOptionPane.showMessageDialog(this,
                "Select a database scheme", getTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The plot is opened with false as its modal flag, alongside the workspace scheme, the
            // linked scheme and the database.
            DialogDrawIGDScheme dialog = new DialogDrawIGDScheme(this, 
                false, model.scheme, model.scheme.getLink(), db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonDrawActionPerformed

    /**
     * Add workspace scheme to database and link to it
     * @param evt from button
     */
    private void jButtonAddSchemeActionPerformed(
        java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddSchemeActionPerformed
        try {
            // The editor is given the workspace scheme itself and the workspace scheme's type.
            DialogIGDScheme dialog = new DialogIGDScheme(this, true,
                db, model.scheme, model.scheme.getIGDType(), null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.isOK()) {
                // After OK the workspace scheme links to the newly added scheme, which joins the
                // combo and is selected; the selection fires the combo listener, which reloads the
                // tables for the new link.
                model.scheme.setLink(dialog.getSchemeAdded());
                jComboBoxDb.addItem(model.scheme.getLink());
                jComboBoxDb.setSelectedItem(model.scheme.getLink());
            }
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonAddSchemeActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        HelpUtils.openHelp("dialogmatchigdscheme.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Change text on units / surfaces buttons
     *
     * @param evt
     */
    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
        // Also runs when init selects the Surfaces tab, so the labels are right from the start.
        if (jTabbedPane1.getSelectedComponent() == jScrollPaneSurfaces) {
            jButtonAddUnits.setText(SURFACE_ADD);
            jButtonUpdate.setText(SURFACE_UPDATE);
        } else {
            jButtonAddUnits.setText(UNIT_ADD);
            jButtonUpdate.setText(UNIT_UPDATE);
        }
    }//GEN-LAST:event_jTabbedPane1StateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddScheme;
    private javax.swing.JButton jButtonAddUnits;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonDraw;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonUpdate;
    /**
     * Holds the placeholder string at index 0 followed by IGDScheme items, hence the untyped
     * combo.
     */
    private javax.swing.JComboBox jComboBoxDb;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    /**
     * Its identity is the test the handlers use for the Units tab.
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Removed from the tabbed pane by init for any scheme type other than 10.
     */
    private javax.swing.JScrollPane jScrollPaneSurfaces;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTable jTableMatchSurfaces;
    private javax.swing.JTable jTableMatchUnits;
    private javax.swing.JTextField jTextFieldScheme;
    // End of variables declaration//GEN-END:variables

}
