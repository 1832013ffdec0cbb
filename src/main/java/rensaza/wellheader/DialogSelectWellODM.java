/*
 * Loads every well of every project from ODMReader once, then shows those whose text starts with
 * the typed filter and lets the user pick several. allWells is the full set, fixed in the
 * constructor. filter rebuilds listModel from it on each edit of the filter field. OK copies the
 * highlighted wells into selection and closes; Cancel and the window close leave it empty.
 */
package rensaza.wellheader;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;

import model3.ODMReader;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Picks wells of the connected interpretation database: every well of its projects is listed,
 * narrowed by the start of the name. getSelection is empty when the dialog was cancelled.
 */
public class DialogSelectWellODM extends JDialog {

    /**
     * Full list with repeats across projects removed; filter never changes it.
     */
    private final List<ODMReader.ODMWell> allWells = new ArrayList<>();
    private final DefaultListModel<ODMReader.ODMWell> listModel = new DefaultListModel<>();
    /**
     * Empty, never null, until OK copies the chosen wells.
     */
    private List<ODMReader.ODMWell> selection = Collections.emptyList();

    public DialogSelectWellODM(Dialog parent, boolean modal, SBdb db, ODMReader odmReader) {
        super(parent, modal);
        initComponents();
        setTitle("Select Wells");
        jListWells.setModel(listModel);
        try {
            // LinkedHashSet drops a well listed under more than one project, as ODMWell's equals
            // decides, and keeps first-seen order.
            Set<ODMReader.ODMWell> wells = new LinkedHashSet<>();
            for (ODMReader.Project project : odmReader.getProjects()) {
                wells.addAll(project.getWells());
            }
            allWells.addAll(wells);
        } catch (SQLException ex) {
            // A read failure aborts construction with an unchecked exception, since the
            // constructor declares no checked ones.
            throw SuppressedSQLException.withoutRollback(ex);
        }
        // The filter field is empty here, so every well is listed at first.
        filter();
    }

    public List<ODMReader.ODMWell> getSelection() {
        return selection;
    }

    /**
     * Case-insensitive prefix match on each well's toString: the filter "ab" keeps "Abc-1" but not
     * "X-Ab". Clearing listModel drops any highlight, so wells picked before the filter changed
     * are no longer selected.
     */
    private void filter() {
        String start = jTextFieldFilter.getText().trim().toUpperCase();
        listModel.clear();
        for (ODMReader.ODMWell well : allWells) {
            if (well.toString().toUpperCase().startsWith(start))
                listModel.addElement(well);
        }
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Copies the highlighted wells into a new list, which is empty when nothing is
        // highlighted.
        selection = new ArrayList<>(jListWells.getSelectedValuesList());
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        selection = Collections.emptyList();
        dispose();
    }

    private void initComponents() {
        jLabelFilter = new javax.swing.JLabel("Name starts with:");
        jTextFieldFilter = new javax.swing.JTextField(20);
        jScrollPane1 = new javax.swing.JScrollPane();
        jListWells = new javax.swing.JList<>();
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Several wells can be picked at once, hence the List result.
        jListWells.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jListWells);
        // Each insert, removal or attribute change of the text refilters the list, so it follows
        // every keystroke.
        jTextFieldFilter.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                filter();
            }
        });
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelFilter)
                .addComponent(jTextFieldFilter))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFilter).addComponent(jTextFieldFilter))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonOK).addComponent(jButtonCancel))
        );
        pack();
    }

    private javax.swing.JLabel jLabelFilter;
    private javax.swing.JTextField jTextFieldFilter;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<ODMReader.ODMWell> jListWells;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
