/*
 * Shows a Swing dialog that edits the synonymy of one taxon within a chosen synonym scheme. The
 * constructor builds a SynonymyUpdate that holds all pending edits. Each button handler calls one
 * method on that process and then calls updateFromProcess, which redraws the preferred name and
 * the junior list from the process state. Nothing is written until OK calls commitUpdate; Cancel
 * and the window close button just dispose the dialog. When the process needs a yes/no answer, it
 * calls back through showConfirmDialog.
 */
package rensaza;

import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.model3.taxon.process.SynonymyUpdate;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import rensaza.table.TaxonNameRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBRestrictable;
import model3.SBdb;
import model3.SynonymScheme;
import model3.exception.SuppressedSQLException;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for updating synonymies for the selected taxon.
 */
public class DialogSynonymy extends com.stratadata.util.ui.SBDialog {

    /**
     * Used to look up scheme names, to check write permission and to pass on to the child
     * selection dialogs.
     */
    private final SBdb db;
    /**
     * The single source of the pending preferred term, synonyms and scheme ID; the widgets only
     * mirror it and are rebuilt from it after each change.
     */
    private final SynonymyUpdate process;
    /**
     * Backs jListJunior; it is cleared and refilled in full on every refresh, so its order follows
     * process.getSynonyms().
     */
    private final DefaultListModel<Taxon> listModel = new DefaultListModel<>();

    private javax.swing.JButton jButtonAddJuniors;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonClearPref;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonPreferred;
    private javax.swing.JButton jButtonRemoveJunior;
    private javax.swing.JButton jButtonScheme;
    private javax.swing.JButton jButtonSwitch;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JList jListJunior;
    private javax.swing.JPanel jPanelSyn;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTextPane jTextPanePreferredName;
    private javax.swing.JTextPane jTextPaneTaxonName;


    /**
     * A synSchID of 0 falls back to scheme 1, so passing 0 opens scheme 1 while passing 7 opens
     * scheme 7. The parent is dereferenced for positioning, so it must not be null.
     */
    public DialogSynonymy(java.awt.Frame parent, boolean modal, SBdb db, Taxon taxon, int synSchID) throws java.sql.SQLException,
            SuppressedSQLException {
        super(parent, modal);
        this.db = db;
        // The confirmation callback is handed to the process so its prompts appear as modal
        // dialogs over this window.
        this.process = new SynonymyUpdate(db.getSynonymService(), db.getTaxonService(),
                taxon, synSchID != 0 ? synSchID : 1, this::showConfirmDialog);

        // Offsets the dialog 25 pixels right of and below the parent's top-left corner.
        setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
        // initComponents must run before init, because init sets content types, renderers and text
        // on widgets created there and fills listModel, which is already attached to the list.
        initComponents();
        init();
    }

    private void init() throws java.sql.SQLException {

        setTitle("Synonymy");
        // The content type is set before any setText call so the HTML returned by
        // TaxonNameRenderer is rendered rather than shown as raw tags.
        jTextPanePreferredName.setContentType("text/html");
        jTextPaneTaxonName.setContentType("text/html");
        jTextPaneTaxonName.setText(TaxonNameRenderer.getHtmlFormattedTaxonName(process.getSubjectTaxon(), true));
        // Replaces the placeholder border title; the scheme lookup can throw SQLException, which
        // propagates out of the constructor.
        setSynPanelTitle();

        // The renderer's predicate is true for any list entry whose specID equals the subject
        // taxon's specID.
        jListJunior.setCellRenderer(new TaxonNameRenderer(taxon -> taxon.getSpecID() == process.getSubjectTaxon().getSpecID()));
        // A fixed prototype lets the JList size its cells from one sample value instead of
        // measuring every element.
        jListJunior.setPrototypeCellValue(TaxonFactory.parse("SP Genus Species"));
        updateFromProcess();

        // Permissions
        if (!SBRestrictable.canWrite(db)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(SBRestrictable.getDeniedReason(false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }

    /**
     * Returns true only for Yes; No, or closing the prompt, returns false.
     */
    private boolean showConfirmDialog(String message) {
        int opt = JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.YES_NO_OPTION);
        return opt == JOptionPane.YES_OPTION;
    }

    /**
     * Assumes jPanelSyn still has the TitledBorder set in initComponents; any other border would
     * make the cast fail. The name is read from the database for the process's current scheme ID
     * each time.
     */
    private void setSynPanelTitle() throws SQLException {
        ((javax.swing.border.TitledBorder) jPanelSyn.getBorder()).setTitle("Synonymy for scheme '"
                + db.getSynSch(process.getSynSchID()).getName() + "'");
    }

    /**
     * The preferred name is rendered with its flag set only when the preferred term is the subject
     * taxon itself; with no preferred term, an italic placeholder is shown. The list is then
     * rebuilt from the process's synonyms.
     */
    private void updateFromProcess() {
        jTextPanePreferredName.setText(process.getPreferredTerm() != null
                ? TaxonNameRenderer.getHtmlFormattedTaxonName(
                process.getPreferredTerm(), process.getPreferredTerm().getSpecID() == process.getSubjectTaxon().getSpecID())
                : "<html><i>no preferred name</i></html>");
        listModel.clear();
        process.getSynonyms().forEach(listModel::addElement);
        jListJunior.updateUI();
    }

    /**
     * Creates every widget, wires each button to its handler, and arranges them with the
     * org.jdesktop GroupLayout.
     */
    private void initComponents() {
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonScheme = new javax.swing.JButton();
        jPanelSyn = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListJunior = new javax.swing.JList<>();
        jLabel3 = new javax.swing.JLabel();
        jButtonPreferred = new javax.swing.JButton();
        jButtonRemoveJunior = new javax.swing.JButton();
        jButtonAddJuniors = new javax.swing.JButton();
        jButtonSwitch = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPanePreferredName = new javax.swing.JTextPane();
        jButtonClearPref = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTextPaneTaxonName = new javax.swing.JTextPane();

        // Disposing on close means the window close button behaves like Cancel and nothing is
        // committed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(553, 300));

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonScheme.setText("Select synonym scheme...");
        jButtonScheme.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonSchemeActionPerformed(evt);
            }
        });

        // The placeholder title is overwritten by setSynPanelTitle during init.
        jPanelSyn.setBorder(javax.swing.BorderFactory.createTitledBorder("Synonymy in <scheme name>"));

        jLabel2.setText("Preferred name:");

        jListJunior.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // The list uses the shared listModel, so later model changes appear in it without
        // replacing the model.
        jListJunior.setModel(listModel);
        jScrollPane1.setViewportView(jListJunior);

        jLabel3.setText("Junior synonyms:");

        jButtonPreferred.setText("...");
        jButtonPreferred.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonPreferredActionPerformed(evt);
            }
        });

        jButtonRemoveJunior.setText("Remove");
        jButtonRemoveJunior.setMargin(new Insets(2, 10, 2, 10));
        jButtonRemoveJunior.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonRemoveJuniorActionPerformed(evt);
            }
        });

        jButtonAddJuniors.setText("Add...");
        jButtonAddJuniors.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonAddJuniorsActionPerformed(evt);
            }
        });

        jButtonSwitch.setText("Make preferred");
        jButtonSwitch.setToolTipText("Make this junior synonym the preferred term (current preferred name becomes a junior synonym)");
        jButtonSwitch.setMargin(new Insets(2, 8, 2, 8));
        jButtonSwitch.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonSwitchActionPerformed(evt);
            }
        });

        jScrollPane2.setMinimumSize(new java.awt.Dimension(16, 20));

        jTextPanePreferredName.setEditable(false);
        // The preferred-name pane is read-only and given a pale yellow background.
        jTextPanePreferredName.setBackground(new java.awt.Color(255, 255, 204));
        jScrollPane2.setViewportView(jTextPanePreferredName);

        jButtonClearPref.setText("Clear");
        jButtonClearPref.setMargin(new Insets(2, 10, 2, 10));
        jButtonClearPref.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonClearPrefActionPerformed(evt);
            }
        });

        // The horizontal layout uses three columns: right-aligned labels, a middle column of
        // scroll panes that stretch with the dialog (the junior list prefers 317 pixels), and a
        // right column of action buttons.
        GroupLayout jPanelSynLayout = new GroupLayout(jPanelSyn);
        jPanelSyn.setLayout(jPanelSynLayout);
        jPanelSynLayout.setHorizontalGroup(
                jPanelSynLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING,
                                jPanelSynLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .add(jPanelSynLayout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(jLabel2)
                                                .add(jLabel3))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanelSynLayout.createParallelGroup(GroupLayout.LEADING)
                                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
                                                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanelSynLayout.createParallelGroup(GroupLayout.LEADING, false)
                                                .add(jButtonAddJuniors, GroupLayout.PREFERRED_SIZE, 98,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .add(jPanelSynLayout.createSequentialGroup()
                                                        .add(jButtonPreferred)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(jButtonClearPref, GroupLayout.DEFAULT_SIZE, 
                                                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .add(jButtonRemoveJunior, GroupLayout.PREFERRED_SIZE, 
                                                        98, GroupLayout.PREFERRED_SIZE)
                                                .add(jButtonSwitch))
                                        .addContainerGap())
        );
        // Vertically, the preferred-name row sits first; below it, the junior list grows to fill
        // the space while the Add, Remove and Make preferred buttons stack beside it above a
        // stretchable gap.
        jPanelSynLayout.setVerticalGroup(
                jPanelSynLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanelSynLayout.createSequentialGroup()
                                .add(9, 9, 9)
                                .add(jPanelSynLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jPanelSynLayout.createParallelGroup(GroupLayout.BASELINE)
                                                .add(jButtonPreferred)
                                                .add(jLabel2)
                                                .add(jButtonClearPref))
                                        .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(8, 8, 8)
                                .add(jPanelSynLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .add(jPanelSynLayout.createSequentialGroup()
                                                .add(jPanelSynLayout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jPanelSynLayout.createSequentialGroup()
                                                                .add(jButtonAddJuniors)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jButtonRemoveJunior))
                                                        .add(jLabel3))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonSwitch)
                                                .add(0, 45, Short.MAX_VALUE)))
                                .addContainerGap())
        );

        jTextPaneTaxonName.setEditable(false);
        jScrollPane3.setViewportView(jTextPaneTaxonName);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(jButtonScheme)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jButtonOK)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonHelp)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonCancel))
                                        .add(jPanelSyn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(GroupLayout.TRAILING, jScrollPane3))
                                .addContainerGap())
        );

        // OK, Help and Cancel are linked so they share the widest of their preferred widths.
        layout.linkSize(new Component[]{jButtonCancel, jButtonHelp, jButtonOK},
                GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jPanelSyn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonCancel)
                                        .add(jButtonHelp)
                                        .add(jButtonOK)
                                        .add(jButtonScheme))
                                .addContainerGap())
        );

        // Packing sizes the window to its preferred layout, bounded below by the 553x300 minimum
        // set above.
        pack();
    }

    /**
     * Every selected entry is removed, not just the first one. An empty selection returns early
     * without a refresh.
     */
    private void jButtonRemoveJuniorActionPerformed(java.awt.event.ActionEvent evt) {
        if (jListJunior.getSelectedValue() == null) return;
        for (Object taxon : jListJunior.getSelectedValuesList()) {
            // Removal is by specID, so any synonym in the process with that ID is targeted,
            // whatever Taxon instance the list holds.
            process.removeSynonym(((Taxon) taxon).getSpecID());
        }
        updateFromProcess();
    }

    /**
     * Acts only when a preferred term exists; the process's confirm step may prompt through
     * showConfirmDialog before clearing.
     */
    private void jButtonClearPrefActionPerformed(java.awt.event.ActionEvent evt) {
        if (process.getPreferredTerm() != null) {
            process.clearSynonymyWithConfirm();
            updateFromProcess();
        }
    }

    /**
     * With several entries selected, only the first one (lowest index) is swapped. Per the
     * button's tooltip, the current preferred name becomes a junior synonym.
     */
    private void jButtonSwitchActionPerformed(java.awt.event.ActionEvent evt) {
        if (jListJunior.getSelectedValue() == null) return;
        Taxon selected = (Taxon) jListJunior.getSelectedValue();
        process.swapPreferredTermWithSynonym(selected);
        updateFromProcess();
    }

    /**
     * The scheme dialog is modal, so setVisible blocks until it closes; a null selection means no
     * change. Otherwise the process switches scheme, and the title and lists are refreshed for the
     * new scheme.
     */
    private void jButtonSchemeActionPerformed(ActionEvent evt) {
        try {
            DialogSelectSynonymScheme dialog = new DialogSelectSynonymScheme(this, true, db);
            dialog.setLocation(getLocation().x + 25, getLocation().y + 25);
            dialog.setVisible(true);
            if (dialog.getSelectedItem() != null) {
                SynonymScheme scheme = dialog.getSelectedItem();
                process.setSynSchID(scheme.getSchID());
                setSynPanelTitle();
                updateFromProcess();
                jPanelSyn.repaint();
            }
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * The subject taxon is passed to the selection dialog along with the current scheme; several
     * taxa can be returned, and each is added in turn.
     */
    private void jButtonAddJuniorsActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, process.getSynSchID(),
                    false, process.getSubjectTaxon());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            for (Taxon t : dialog.getSelectedItems()) {
                // Each taxon is tried on its own: if one is rejected, a warning is shown and the
                // loop goes on. For example, if three taxa are chosen and the second is rejected,
                // the first and third are still added.
                try {
                    process.addSynonym(t);
                } catch (SynonymyUpdate.SynUpdateException ex) {
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Cannot Add Synonym", JOptionPane.WARNING_MESSAGE);
                }
            }
            // The list is refreshed once after all additions, not after each one.
            updateFromProcess();
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * The selection dialog is opened for a single taxon in the current scheme; a null result means
     * nothing was chosen, and the pending state is left as it was.
     */
    private void jButtonPreferredActionPerformed(java.awt.event.ActionEvent evt) {
        DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, process.getSynSchID(), true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        Taxon selectedItem = dialog.getSelectedItem();
        if (selectedItem != null) {
            process.setPreferredTerm(selectedItem);
            updateFromProcess();
        }
    }

    /**
     * Disposing without calling commitUpdate discards every pending change held by the process.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Only this handler writes changes, through commitUpdate. If it fails with a runtime
     * exception, the error is shown and the method returns before setOK, so the dialog stays open
     * for another attempt or a Cancel.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            process.commitUpdate();
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re, this);
            return;
        }
        setOK();
    }

    /**
     * Opens the help page for this dialog by its file name.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogsynonymy.html");
    }
}
