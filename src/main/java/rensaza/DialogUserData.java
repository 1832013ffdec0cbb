/*
 * Shows one user's data for a chosen well in a dialog and lets the user delete it. The well list
 * on the left is filled once from the user's wells, sorted. Show loads four things for the
 * selected well: its zone versions, its comment versions, its analyses (one discipline at a time
 * on the Analyses tab) and the analysis suites the user owns. Each of the other tabs has its own
 * Show and Delete buttons. Every delete commits once after all its changes and rolls back if any
 * step throws. Show must run before the tab-level Show and Delete handlers have anything to act
 * on. Those handlers record which well and version is on display, so a later Delete acts on the
 * data shown in the table.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableRowSorter;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.Biocom;
import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WellInterp;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;

/**
 * The dialog holds its state in package-private fields. The Swing components are generated fields
 * declared at the end of the class.
 */
public class DialogUserData extends JDialog {

    /**
     * Each model is bound to its table twice: by setModel in initComponents, then again through
     * setupTable in init, which also adds a row sorter.
     */
    TableModelAnalyses modelAnalyses = new TableModelAnalyses();
    ZonesTableModel modelIGD = new ZonesTableModel();
    BiocomTableModel modelBiocom = new BiocomTableModel();

    /**
     * Filled in init from the user's wells and sorted in place. Show reads the selected entry from
     * jListWell, not from this list.
     */
    List<Well> wells = null;
    /**
     * Every filter in this dialog keeps only rows whose analyst or owner id equals this user's
     * getUsrID().
     */
    Userdef user = null;

    /**
     * Set by Show and again by the zone and comment Show handlers from the current well selection.
     * The analyses delete and the suite filter read it.
     */
    Well well;
    WellInterp wellInterp;
    /**
     * The well and version whose zones are on display.
     */
    Well igdWell;
    /**
     * Assigned together with igdWell only after the zones were filtered and handed to the model. A
     * failed load therefore leaves the previous pair in place.
     */
    WellInterp igdInterp;
    /**
     * The well and version whose comments are on display.
     */
    Well biocomWell;
    /**
     * Assigned together with biocomWell only after the comments were filtered without error,
     * matching what modelBiocom holds.
     */
    WellInterp biocomInterp;
    /**
     * Show assigns it twice: first the zone versions, then the comment versions. After Show it
     * refers to the comment version list.
     */
    List<WellInterp> versions = new LinkedList();

    /**
     * Holds every analysis of the user for the current well, across all disciplines. discAnalyses
     * holds the subset for the chosen discipline and is what the table model receives.
     */
    List<Smpdtl> analyses = new LinkedList();
    List<Smpdtl> discAnalyses = new LinkedList();
    /**
     * Display strings kept index for index with suites, so a selected list index also picks the
     * matching Suite.
     */
    DefaultListModel suiteModel = new DefaultListModel();

    /**
     * Pairs a well with one of its analyst headers, so a suite chosen by list index can be deleted
     * without searching again.
     */
    class Suite {

        Well well;
        AnalystHeader hdr;

        Suite(Well well, AnalystHeader hdr) {
            this.well = well;
            this.hdr = hdr;
        }
    }
    /**
     * Cleared and refilled in the same loop as suiteModel, and shrunk at the same index on delete.
     * Element i always describes suiteModel entry i.
     */
    List<Suite> suites = new LinkedList();

    /**
     * Creates new form DialogUserData
     */
    public DialogUserData(JDialog parent, boolean modal, Userdef user) throws SQLException, SBException {
        // The parent is a JDialog, so this dialog stacks over another dialog. The modal flag is
        // passed through unchanged.
        super(parent, modal);
        // The title is set from the user's name. Later warnings and confirmations reuse it through
        // getTitle().
        setTitle("Analyst Data : " + user.getName());
        this.user = user;
        // initComponents must come first, because init uses the tables, lists and Close button
        // that it creates.
        initComponents();
        init();
    }

    /**
     * Adds a TableRowSorter and a sort-reset handler to each table. Because the view order can
     * then differ from the model order, every delete handler converts selected rows with
     * convertRowIndexToModel.
     */
    private void init() throws SQLException, SBException {

        modelAnalyses.setupTable(jTableAnalyses, null);
        modelIGD.setupTable(jTableIGD, null);
        modelBiocom.setupTable(jTableComments, null);

        jTableAnalyses.setRowSorter(new TableRowSorter(modelAnalyses));
        new ColumnSortResetHandler(jTableAnalyses).attach();

        jTableIGD.setRowSorter(new TableRowSorter(modelIGD));
        new ColumnSortResetHandler(jTableIGD).attach();

        jTableComments.setRowSorter(new TableRowSorter(modelBiocom));
        new ColumnSortResetHandler(jTableComments).attach();

        // Collections.sort reorders the list returned by the user in place, using the natural
        // ordering of Well.
        wells = user.getWellOccs();
        Collections.sort(wells);
        jListWell.setListData(wells.toArray());

        // Makes Enter trigger Close unless a focused component uses it.
        getRootPane().setDefaultButton(jButtonClose);
    }

    /**
     * Rebuilds the suite list for the current well. The user's analyst-header wells are fetched,
     * and only the entry that is the same object as well is kept. Of that entry's headers, only
     * those whose analyst id matches the user's id are listed. Each label has the form "name
     * (code) abr analyst (number)".
     */
    private void setupSuiteList() throws SQLException, SBException {

        List<Well> suiteWells = user.getAnalystHeaders();

        suiteModel.clear();
        suites.clear();
        Iterator<Well> it = suiteWells.iterator();
        while (it.hasNext()) {
            Well w = it.next();
            // This is a reference comparison, so the entry matches only when getAnalystHeaders
            // returns the same Well instance that well holds.
            if (w == well) {
                Iterator<AnalystHeader> h = w.getAnalystHeaderIterator();
                while (h.hasNext()) {
                    AnalystHeader hdr = h.next();
                    // Headers written by other analysts on the same well are skipped, so they can
                    // never be selected for deletion.
                    if (hdr.getAnalystUsrid() == user.getUsrID()) {
                        suites.add(new Suite(w, hdr));
                        suiteModel.addElement(w.getWellName() + " (" + w.getWellCode() + ") "
                                + hdr.getDiscipline().getAbr(true) + " " + hdr.getAnalyst() + " ("
                                + hdr.getAnalyNumber() + ")");
                    }
                }
            }
        }
        // Forces a redraw after the model was rebuilt element by element.
        jListSuites.repaint();

    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT
     * modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every component and wires each event to its handler method. Layout is done with
        // the GroupLayout from the jdesktop layout library.
        buttonGroupDiscipline = new ButtonGroup();
        jButtonShow = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanelAnalyses = new JPanel();
        jRadioButtonMicro = new JRadioButton();
        jRadioButtonNanno = new JRadioButton();
        jRadioButtonPaly = new JRadioButton();
        jRadioButtonMacro = new JRadioButton();
        jButtonDelete = new JButton();
        jScrollPane2 = new JScrollPane();
        jTableAnalyses = new JTable();
        jPanelSuites = new JPanel();
        jScrollPane7 = new JScrollPane();
        jListSuites = new JList<String>();
        jButtonDeleteSuite = new JButton();
        jPanelIGD = new JPanel();
        jButtonShowIGD = new JButton();
        jScrollPane4 = new JScrollPane();
        jTableIGD = new JTable();
        jButtonDelete2 = new JButton();
        jScrollPane3 = new JScrollPane();
        jListVersion = new JList<WellInterp>();
        jPanelBiostratComments = new JPanel();
        jButtonShowBiocom = new JButton();
        jScrollPane6 = new JScrollPane();
        jTableComments = new JTable();
        jButtonDelete3 = new JButton();
        jScrollPane5 = new JScrollPane();
        jListVersionComments = new JList<WellInterp>();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jScrollPane1 = new JScrollPane();
        jListWell = new JList<Well>();

        // Closing the window disposes the dialog, as the Close button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Sets the smallest size the dialog can be dragged down to. pack can still choose a larger
        // preferred size.
        setMinimumSize(new Dimension(800, 400));

        jButtonShow.setText("Show >");
        jButtonShow.setMargin(new Insets(2, 8, 2, 8));
        jButtonShow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShowActionPerformed(evt);
            }
        });

        // Putting the four discipline buttons in one group means selecting one clears the others.
        // Each button reloads the table for its own discipline letter.
        buttonGroupDiscipline.add(jRadioButtonMicro);
        jRadioButtonMicro.setText("Micro.");
        jRadioButtonMicro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonMicro.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonMicro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMicroActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonNanno);
        jRadioButtonNanno.setText("Nanno.");
        jRadioButtonNanno.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonNanno.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonNanno.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonNannoActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonPaly);
        jRadioButtonPaly.setText("Paly.");
        jRadioButtonPaly.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonPaly.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonPaly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPalyActionPerformed(evt);
            }
        });

        buttonGroupDiscipline.add(jRadioButtonMacro);
        jRadioButtonMacro.setText("Macro.");
        jRadioButtonMacro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonMacro.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonMacro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMacroActionPerformed(evt);
            }
        });

        // The Delete button beside the analyses table removes the selected rows after a
        // confirmation.
        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        // The model is set here. The sorter that reorders its rows is added later in init.
        jTableAnalyses.setModel(modelAnalyses);
        jScrollPane2.setViewportView(jTableAnalyses);

        // On the Analyses tab the radio row sits above, and the table grows in both directions
        // with Delete at its right.
        GroupLayout jPanelAnalysesLayout = new GroupLayout(jPanelAnalyses);
        jPanelAnalyses.setLayout(jPanelAnalysesLayout);
        jPanelAnalysesLayout.setHorizontalGroup(
                jPanelAnalysesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanelAnalysesLayout.createSequentialGroup()
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonDelete))
                .add(jPanelAnalysesLayout.createSequentialGroup()
                .add(jRadioButtonMicro)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonNanno)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonPaly)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonMacro)))
                .addContainerGap())
        );
        jPanelAnalysesLayout.setVerticalGroup(
                jPanelAnalysesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanelAnalysesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAnalysesLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jRadioButtonMicro)
                .add(jRadioButtonNanno)
                .add(jRadioButtonPaly)
                .add(jRadioButtonMacro))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelAnalysesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jButtonDelete)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Tabs are added in this order: Analyses, Analysis Suites, Zones, Biostrat Comments.
        jTabbedPane1.addTab("Analyses", jPanelAnalyses);

        jListSuites.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The list reads suiteModel directly, so entries added or removed there appear without
        // calling setListData again.
        jListSuites.setModel(suiteModel);
        jScrollPane7.setViewportView(jListSuites);

        jButtonDeleteSuite.setText("Delete");
        jButtonDeleteSuite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteSuiteActionPerformed(evt);
            }
        });

        // On the suites tab the list takes the free width and Delete sits to its right.
        GroupLayout jPanelSuitesLayout = new GroupLayout(jPanelSuites);
        jPanelSuites.setLayout(jPanelSuitesLayout);
        jPanelSuitesLayout.setHorizontalGroup(
                jPanelSuitesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanelSuitesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane7, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jButtonDeleteSuite)
                .addContainerGap())
        );
        jPanelSuitesLayout.setVerticalGroup(
                jPanelSuitesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanelSuitesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSuitesLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane7, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .add(jButtonDeleteSuite))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Analysis Suites", jPanelSuites);

        // This Show button loads the zones of the version selected in jListVersion.
        jButtonShowIGD.setText("Show >");
        jButtonShowIGD.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShowIGDActionPerformed(evt);
            }
        });

        jTableIGD.setModel(modelIGD);
        jScrollPane4.setViewportView(jTableIGD);

        jButtonDelete2.setText("Delete");
        jButtonDelete2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDelete2ActionPerformed(evt);
            }
        });

        // A double click on a zone version acts like the zone Show button.
        jListVersion.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListVersionMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jListVersion);

        // The zones tab reads, from left to right: version list, Show, zone table, Delete.
        GroupLayout jPanelIGDLayout = new GroupLayout(jPanelIGD);
        jPanelIGD.setLayout(jPanelIGDLayout);
        jPanelIGDLayout.setHorizontalGroup(
                jPanelIGDLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanelIGDLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jButtonShowIGD)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonDelete2)
                .addContainerGap())
        );
        jPanelIGDLayout.setVerticalGroup(
                jPanelIGDLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanelIGDLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelIGDLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jButtonDelete2)
                .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .add(jButtonShowIGD)
                .add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Zones", jPanelIGD);

        // This Show button loads the comments of the version selected in jListVersionComments.
        jButtonShowBiocom.setText("Show >");
        jButtonShowBiocom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShowBiocomActionPerformed(evt);
            }
        });

        jTableComments.setModel(modelBiocom);
        jScrollPane6.setViewportView(jTableComments);

        jButtonDelete3.setText("Delete");
        jButtonDelete3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDelete3ActionPerformed(evt);
            }
        });

        // A double click on a comment version acts like the comment Show button.
        jListVersionComments.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListVersionCommentsMouseClicked(evt);
            }
        });
        jScrollPane5.setViewportView(jListVersionComments);

        // The comments tab uses the same left-to-right order as the zones tab.
        GroupLayout jPanelBiostratCommentsLayout = new GroupLayout(jPanelBiostratComments);
        jPanelBiostratComments.setLayout(jPanelBiostratCommentsLayout);
        jPanelBiostratCommentsLayout.setHorizontalGroup(
                jPanelBiostratCommentsLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanelBiostratCommentsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane5, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonShowBiocom)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane6, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonDelete3)
                .addContainerGap())
        );
        jPanelBiostratCommentsLayout.setVerticalGroup(
                jPanelBiostratCommentsLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanelBiostratCommentsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelBiostratCommentsLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(GroupLayout.LEADING, jScrollPane5, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jScrollPane6, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jButtonDelete3)
                .add(GroupLayout.LEADING, jButtonShowBiocom))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Biostrat Comments", jPanelBiostratComments);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // A double click on a well acts like the main Show button.
        jListWell.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListWellMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListWell);

        // The main layout places the well list, the Show button and the tabs side by side, with
        // Help and Close beneath them on the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonShow)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTabbedPane1))
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(jButtonHelp)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonClose)))
                .addContainerGap())
        );

        // Gives Close and Help the same width.
        layout.linkSize(new Component[]{jButtonClose, jButtonHelp}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jButtonShow)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane1)
                .add(jTabbedPane1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jButtonClose)
                .add(jButtonHelp))))
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout, no smaller than the minimum set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Releases the dialog. Nothing is saved here, because each delete has already committed on
        // its own.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page for this dialog by name.
        HelpUtils.openHelp("dialoguserdata.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Loads everything for the selected well. The handler is also called with a null event from a
     * double click and after a suite delete; it never reads the event.
     */
    private void jButtonShowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShowActionPerformed
        if (jListWell.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, "No well selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The wait cursor is reset after the try/catch rather than in a finally. Any exception of
        // the caught kinds still reaches the reset.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            versions.clear();
            well = (Well) jListWell.getSelectedValue();

            // The version list and then the comment list are each given a snapshot array.
            // Reassigning versions afterwards does not change what the lists show.
            versions = user.getWellIGDInterps(well);
            jListVersion.setListData(versions.toArray());
            jListVersion.repaint();

            versions = user.getWellBiocomInterps(well);
            jListVersionComments.setListData(versions.toArray());
            jListVersionComments.repaint();

            // The old analyses list is emptied before the field is pointed at the freshly loaded
            // one.
            analyses.clear();
            analyses = user.getWellAnalyses(well);
            Iterator<Smpdtl> it = analyses.iterator();

            // All four discipline buttons start cleared and disabled. The loop below enables only
            // those for disciplines present in this well's analyses.
            jRadioButtonMacro.setSelected(false);
            jRadioButtonMacro.setEnabled(false);
            jRadioButtonMicro.setSelected(false);
            jRadioButtonMicro.setEnabled(false);
            jRadioButtonNanno.setSelected(false);
            jRadioButtonNanno.setEnabled(false);
            jRadioButtonPaly.setSelected(false);
            jRadioButtonPaly.setEnabled(false);

            // The discipline selected is the one of the first analysis in list order, not a fixed
            // priority. For example, disc IDs N, P, N enable Nanno and Paly and select Nanno, so
            // selectedDiscipline is 'N'.
            boolean selectionMade = false;
            char selectedDiscipline = 0;
            it = analyses.iterator();
            while (it.hasNext()) {
                Smpdtl analysis = it.next();
                switch (analysis.getDiscID()) {
                    case 'P':
                        jRadioButtonPaly.setEnabled(true);
                        if (selectionMade == false) {
                            jRadioButtonPaly.setSelected(true);
                            selectionMade = true;
                            selectedDiscipline = 'P';
                        }
                        break;
                    case 'M':
                        jRadioButtonMicro.setEnabled(true);
                        if (selectionMade == false) {
                            jRadioButtonMicro.setSelected(true);
                            selectionMade = true;
                            selectedDiscipline = 'M';
                        }
                        break;
                    case 'N':
                        jRadioButtonNanno.setEnabled(true);
                        if (selectionMade == false) {
                            jRadioButtonNanno.setSelected(true);
                            selectionMade = true;
                            selectedDiscipline = 'N';
                        }
                        break;
                    case 'A':
                        jRadioButtonMacro.setEnabled(true);
                        if (selectionMade == false) {
                            jRadioButtonMacro.setSelected(true);
                            selectionMade = true;
                            selectedDiscipline = 'A';
                        }
                        break;
                    // Analyses with any other disc ID enable no button, so they never reach the
                    // analyses table.
                    default:
                        break;
                }
            }
            // With no recognised discipline the table is emptied instead. The null check covers a
            // model that has never been given a list.
            if (selectionMade == true) {
                // The well's units are stored on the model here. The radio handlers reuse them
                // later.
                loadAnalyses(selectedDiscipline, well.getWellUnits());
            } else {
                discAnalyses.clear();
                if (modelAnalyses.getSmpdtls() != null) {
                    modelAnalyses.getSmpdtls().clear();
                }
                modelAnalyses.fireTableDataChanged();
            }
            // Rebuilds the suite tab for the well just loaded.
            setupSuiteList();

            // Write permission is checked once per Show, and the result enables or disables all
            // four Delete buttons together. If an earlier step throws, the buttons keep their
            // previous state.
            boolean canWrite = well.canWrite(well.getDataModel(), null);
            JButton[] buttons = new JButton[]{jButtonDelete, jButtonDeleteSuite, jButtonDelete2, jButtonDelete3};
            for (JButton b : buttons) {
                b.setEnabled(canWrite);
            }

        } catch (SQLException | SBException | RuntimeException ex) {
            // Errors are shown to the user with a stack trace; the dialog stays open with whatever
            // loaded before the failure.
            SbugsExceptionHandler.showStackError(ex, this);
        }
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jButtonShowActionPerformed

    /**
     * Copies the analyses whose disc ID matches into discAnalyses, preserving order. It then gives
     * them to the model with the current well and sets the units before the refresh. For example,
     * disc IDs M, P, M with 'M' leave two rows.
     */
    void loadAnalyses(char discID, char units) {
        discAnalyses.clear();
        Iterator<Smpdtl> it = analyses.iterator();
        while (it.hasNext()) {
            Smpdtl analysis = it.next();
            if (analysis.getDiscID() == discID) {
                discAnalyses.add(analysis);
            }
        }
        // The list is set before the units so the refresh that follows draws the new rows with the
        // matching units.
        modelAnalyses.setSmpdtls(well, discAnalyses, null);
        modelAnalyses.units = units;
        it = analyses.iterator();
        // Fires a full refresh, because the row count can change arbitrarily between disciplines.
        modelAnalyses.fireTableDataChanged();
    }

    private void jListWellMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListWellMouseClicked
        // A single click only selects. Only a double or faster click loads the well.
        if (evt.getClickCount() > 1) {
            jButtonShowActionPerformed(null);
        }
    }//GEN-LAST:event_jListWellMouseClicked

    /**
     * Loads the chosen comment version, keeping only comments whose analyst is this user. The
     * three guards run in order: an empty version list, then no well selected, then no version
     * selected. Each shows its own warning and stops.
     */
    private void jButtonShowBiocomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShowBiocomActionPerformed
        if (jListVersionComments.getModel().getSize() == 0) {
            JOptionPane.showMessageDialog(this, "No data to display.", "User Data", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jListWell.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, "Select a well name from the list", "User Data",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jListVersionComments.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "Select a version from the list", "User Data",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            WellInterp interp = (WellInterp) jListVersionComments.getSelectedValue();
            // The well is read again from the current list selection, and the version is loaded
            // into it before its comments are read.
            well = (Well) jListWell.getSelectedValue();
            well.loadInterp(interp);
            LinkedList<Biocom> biocoms = new LinkedList();
            // For example, if three comments come from analysts 7, 9 and 7 and the user's id is 7,
            // the table gets two rows.
            for (Biocom biocom : interp.getComments()) {
                if (biocom.getAnalyst() == user.getUsrID()) {
                    biocoms.add(biocom);
                }
            }
            // A fresh list replaces the model's comments, so stale rows from an earlier version
            // cannot remain.
            modelBiocom.comments = biocoms;
            // The pair is recorded only after the filtering succeeded, so comment Delete acts on
            // exactly this well and version.
            biocomWell = well;
            biocomInterp = interp;
            modelBiocom.fireTableDataChanged();
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        } finally {
            // The finally restores the cursor on every path, including the caught errors.
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonShowBiocomActionPerformed

    private void jListVersionCommentsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListVersionCommentsMouseClicked
        if (evt.getClickCount() > 1) {
            jButtonShowBiocomActionPerformed(null);
        }
    }//GEN-LAST:event_jListVersionCommentsMouseClicked

    /**
     * Works like the comment Show but for zones. It keeps a zone when the user is its top analyst
     * or its base analyst, or both.
     */
    private void jButtonShowIGDActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShowIGDActionPerformed
        if (jListVersion.getModel().getSize() == 0) {
            JOptionPane.showMessageDialog(this, "No data to display.", "User Data", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (jListWell.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, "Select a well name from the list", "User Data",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jListVersion.getSelectedValue() == null) {
            JOptionPane.showMessageDialog(this, "Select a version from the list", "User Data",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            WellInterp interp = (WellInterp) jListVersion.getSelectedValue();
            well = (Well) jListWell.getSelectedValue();
            well.loadInterp(interp);
            List<IGDIntervalZone> zones = new LinkedList();
            // The arguments to getIGDList are used as given. Each returned zone is then tested
            // against the user's id.
            for (IGDIntervalZone zone : interp.getIGDList(4, 0)) {
                // For example, a zone whose top analyst is the user and whose base analyst is
                // someone else is kept.
                if (zone.getTopAnalyst() == user.getUsrID() || zone.getBaseAnalyst() == user.getUsrID()) {
                    zones.add(zone);
                }
            }
            // The well is passed along with the zones so the model can read from it while drawing.
            modelIGD.setZones(zones, well);
            // Recorded only after setZones, so zone Delete targets the version whose zones the
            // table now holds.
            igdWell = well;
            igdInterp = interp;
            modelIGD.fireTableDataChanged();
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonShowIGDActionPerformed

    private void jListVersionMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jListVersionMouseClicked
        if (evt.getClickCount() > 1) {
            jButtonShowIGDActionPerformed(null);
        }
    }//GEN-LAST:event_jListVersionMouseClicked

    /**
     * Deletes the selected analyses. It does nothing when no rows are selected and asks for
     * confirmation first.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        int[] selection = jTableAnalyses.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No analyses selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        LinkedList<Smpdtl> toDelete = new LinkedList();
        for (int i = 0; i < selection.length; i++) {
            // Row indices come from the sorted view and are mapped to the model. With a descending
            // sort, for example, view row 0 may be model row 3.
            toDelete.add(modelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selection[i])));
        }

        int option = JOptionPane.showConfirmDialog(this, "Really delete these: " + toDelete.size() + " analyses?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            try {
                Sample sample;
                Sample lastSample = null;
                // Each analysis is deleted through its own sample and removed both from the
                // table's list and from analyses. This keeps a later discipline switch from
                // bringing the deleted rows back.
                for (Smpdtl smpdtl : toDelete) {
                    sample = smpdtl.getSample();
                    // The well field is used here, which is the well last loaded by a Show
                    // handler.
                    sample.deleteDtl(well.getWellID(), smpdtl.getAnalyID(), smpdtl);
                    modelAnalyses.getSmpdtls().remove(smpdtl);
                    analyses.remove(smpdtl);
                    lastSample = sample;
                }
                // One commit after all deletes makes the batch a single change. A failure before
                // it is rolled back as a whole in the catch.
                well.getDataModel().commit();
                // The audit entry records the count and well, for example "DELETE 2 from <well>
                // [<id>]".
                well.getDataModel().updateAuditTrail("ANALYSES", new String[]{"DELETE " + toDelete.size()
                    + " from " + well.toString() + " [" + well.getWellID() + "]"});
                // Only the sample of the last deleted analysis notifies its observers. It is
                // non-null because the empty selection returned earlier.
                lastSample.notifyObservers();
                modelAnalyses.fireTableDataChanged();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Error deleting: " + e.getMessage(), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                // The rollback comes after the message and trace, and undoes the deletes done
                // before the failure.
                well.getDataModel().doRollback();
            }
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Deletes the selected zones from the version whose zones are on display, even if the list
     * selection changed after Show.
     */
    private void jButtonDelete2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDelete2ActionPerformed
        // An empty selection returns before any index is converted.
        int[] selection = jTableIGD.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No zones selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        LinkedList<IGDIntervalZone> toDelete = new LinkedList();
        for (int i = 0; i < selection.length; i++) {
            // Each view row is mapped back through the sorter before looking up the zone in the
            // model's list.
            toDelete.add(modelIGD.getZones().get(jTableIGD.convertRowIndexToModel(selection[i])));
        }

        int option = JOptionPane.showConfirmDialog(this, "Really delete these: " + toDelete.size() + " zones?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            // The local well shadows the field, so both the delete and the rollback use the well
            // recorded with the displayed zones.
            Well well = igdWell;
            try {
                WellInterp interp = igdInterp;
                Object arg = null;
                // observers get the zone while the deleted zones share type and scheme, otherwise the zone type
                for (IGDIntervalZone zone : toDelete) {
                    // For example, with zone types 2, 2, 3: the first zone sets arg to itself, the
                    // second replaces it as it has the same type, and the third changes arg to the
                    // boxed type 3. From then on arg follows the type of each later zone. For type
                    // 4 the scheme ids must match as well.
                    if (arg != null && (!(arg instanceof IGDIntervalZone)
                            || ((IGDIntervalZone) arg).getIGDType() != zone.getIGDType()
                            || zone.getIGDType() == 4 && ((IGDIntervalZone) arg).getSchID() != zone.getSchID())) {
                        arg = zone.getIGDType();
                    } else {
                        arg = zone;
                    }
                }
                // The zones are deleted through the version, then dropped from the model's list so
                // the table matches before the commit.
                interp.deleteZones(well, toDelete);
                modelIGD.getZones().removeAll(toDelete);

                well.getDataModel().commit();
                // Observers are notified only after the commit succeeds.
                interp.notifyObservers(arg);
                modelIGD.fireTableDataChanged();

            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Error deleting: " + e.getMessage(), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                // Rolls back through the recorded well's data model, so a failure leaves the
                // database unchanged.
                well.getDataModel().doRollback();
            }
        }
    }//GEN-LAST:event_jButtonDelete2ActionPerformed

    /**
     * Deletes the selected comments from the version whose comments are on display and commits
     * once. The warning text says zones even though this tab holds comments.
     */
    private void jButtonDelete3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDelete3ActionPerformed
        int[] selection = jTableComments.getSelectedRows();
        if (selection.length == 0) {
            JOptionPane.showMessageDialog(this, "No zones selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        LinkedList<Biocom> toDelete = new LinkedList();
        for (int i = 0; i < selection.length; i++) {
            // Each view row is mapped to the model before looking up the comment.
            toDelete.add(modelBiocom.comments.get(jTableComments.convertRowIndexToModel(selection[i])));
        }

        int option = JOptionPane.showConfirmDialog(this, "Really delete these: " + toDelete.size() + " comments?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            // The local well shadows the field, tying the delete to the pair recorded by the
            // comment Show.
            Well well = biocomWell;
            try {
                Biocom last = null;
                WellInterp interp = biocomInterp;
                // A single call deletes all selected comments for this well's id. The table's list
                // is then trimmed to match.
                interp.deleteBiocoms(toDelete, well.getWellID());
                for (Biocom biocom : toDelete) {
                    modelBiocom.comments.remove(biocom);
                    // last ends as the final comment in selection order. That comment is passed to
                    // the observers.
                    last = biocom;
                }
                well.getDataModel().commit();
                interp.notifyObservers(last);
                modelBiocom.fireTableDataChanged();

            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Error deleting: " + e.getMessage(), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                // Undoes the uncommitted deletes when any step, including the commit itself,
                // throws.
                well.getDataModel().doRollback();
            }
        }
    }//GEN-LAST:event_jButtonDelete3ActionPerformed

    /**
     * Deletes one whole suite, meaning an analyst header and its analyses. Exactly one list entry
     * must be selected; zero or several selections get the same message.
     */
    private void jButtonDeleteSuiteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteSuiteActionPerformed
        if (jListSuites.getSelectedIndices().length != 1) {
            JOptionPane.showMessageDialog(this, "Select a suite to delete", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int index = jListSuites.getSelectedIndex();

        // The list index maps straight into suites because both were filled in the same order.
        Suite suite = suites.get(index);
        Well w = suite.well;
        SBdb db = w.getDataModel();
        try {
            AnalystHeader hdr = suite.hdr;

            // When a suite has no analyses it is deleted without a prompt. Otherwise the user must
            // confirm the count shown.
            int nAnalyses = w.getAnalysesOccs(hdr);
            if (nAnalyses > 0) {
                int option = JOptionPane.showConfirmDialog(this, "There are " + nAnalyses
                        + " analyses in this suite.\nDo you want to delete them all?", getTitle(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    // Returning here is safe for the data because nothing has been changed yet, so
                    // nothing needs a rollback.
                    return;
                }
            }

            w.deleteAnalyses(hdr);
            // The suite is removed from the lists only after the commit succeeds.
            db.commit();
            // Both lists drop the entry at the same position, keeping them parallel after the
            // commit.
            suites.remove(suite);
            suiteModel.remove(index);
            // Re-running Show reloads analyses, versions and suites for the selected well, so the
            // Analyses tab drops the deleted rows. If no well is selected it only shows the
            // warning.
            jButtonShowActionPerformed(null);

        } catch (SQLException | SBException | RuntimeException ex) {
            // The rollback happens before the error dialog, so the data is restored before the
            // user is told.
            db.doRollback();
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonDeleteSuiteActionPerformed

    private void jRadioButtonMicroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMicroActionPerformed
        // Each discipline button reloads with the units stored by the last Show. Show always sets
        // those units before any button can be enabled.
        loadAnalyses('M', modelAnalyses.units);
    }//GEN-LAST:event_jRadioButtonMicroActionPerformed

    private void jRadioButtonNannoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNannoActionPerformed
        loadAnalyses('N', modelAnalyses.units);
    }//GEN-LAST:event_jRadioButtonNannoActionPerformed

    private void jRadioButtonPalyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPalyActionPerformed
        loadAnalyses('P', modelAnalyses.units);
    }//GEN-LAST:event_jRadioButtonPalyActionPerformed

    private void jRadioButtonMacroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMacroActionPerformed
        loadAnalyses('A', modelAnalyses.units);
    }//GEN-LAST:event_jRadioButtonMacroActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupDiscipline;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonDelete2;
    private JButton jButtonDelete3;
    private JButton jButtonDeleteSuite;
    private JButton jButtonHelp;
    private JButton jButtonShow;
    private JButton jButtonShowBiocom;
    private JButton jButtonShowIGD;
    /**
     * Declared as raw JList although built with type arguments. Handlers therefore cast
     * getSelectedValue to Well or WellInterp.
     */
    private JList jListSuites;
    private JList jListVersion;
    private JList jListVersionComments;
    private JList jListWell;
    private JPanel jPanelAnalyses;
    private JPanel jPanelBiostratComments;
    private JPanel jPanelIGD;
    private JPanel jPanelSuites;
    private JRadioButton jRadioButtonMacro;
    private JRadioButton jRadioButtonMicro;
    private JRadioButton jRadioButtonNanno;
    private JRadioButton jRadioButtonPaly;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JTabbedPane jTabbedPane1;
    private JTable jTableAnalyses;
    private JTable jTableComments;
    private JTable jTableIGD;
    // End of variables declaration//GEN-END:variables
}
