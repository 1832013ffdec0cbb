/*
 * Lets the user pick any number of strings from a sorted list. The caller fills the list with
 * setStringItems and may preselect entries with setSelectedItems, then shows the dialog.
 * Afterwards it reads getSelected, which returns the picks in list order. The OK handler sets the
 * OK flag before hiding; Cancel and the close box only hide the dialog.
 */
package rensaza.io.welldata;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

/**
 * Lets the user pick some of a list of strings; the strings picked are handed back as a set.
 */
public class DialogListSelection extends SBDialog {

    /**
     * The dialog owns this model; setStringItems refills it, and the list shows it from the
     * constructor onwards.
     */
    private final DefaultListModel<String> listModel = new DefaultListModel<>();

    public DialogListSelection(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Set after initComponents, which creates the list.
        jListItems.setModel(listModel);
        setTitle("Select");
    }

    /**
     * Lists the items, sorted; a null collection lists nothing.
     */
    public void setStringItems(Collection<String> items) {
        // Cleared first, so each call replaces the entries rather than adding to them.
        listModel.clear();
        if (items == null)
            return;
        List<String> sorted = new ArrayList<>(items);
        // A null comparator sorts by natural String order, so {"b","a","c"} lists as a, b, c;
        // items must not hold null, which that ordering cannot compare.
        sorted.sort(null);
        sorted.forEach(listModel::addElement);
    }

    /**
     * Selects the listed items that are in the collection; null selects them all.
     */
    public void setSelectedItems(Collection<String> selected) {
        // Clearing first leaves unselected every entry that is not in the collection.
        jListItems.clearSelection();
        for (int i = 0; i < listModel.size(); i++) {
            // Membership uses the collection's contains, so each list entry equal to a wanted
            // string is selected, duplicates included.
            if (selected == null || selected.contains(listModel.get(i)))
                jListItems.addSelectionInterval(i, i);
        }
    }

    public Set<String> getSelected() {
        // The LinkedHashSet keeps the list's sorted order and merges duplicate entries into one.
        return new LinkedHashSet<>(jListItems.getSelectedValuesList());
    }

    private void jButtonAllActionPerformed(java.awt.event.ActionEvent evt) {
        // Passing null selects every entry.
        setSelectedItems(null);
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListItems = new javax.swing.JList<>();
        jButtonAll = new javax.swing.JButton("Select all");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Lets the user pick entries that are not next to each other.
        jListItems.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jListItems);
        jButtonAll.addActionListener(evt -> jButtonAllActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The list prefers 250 by 300 pixels and stretches. The gap pushes OK and Cancel to the
        // trailing edge, while Select all stays leading.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonAll)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonAll)
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // Packing happens here, while the list is still empty, so the size comes from the
        // preferred 250 by 300 and not from the items added later.
        pack();
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<String> jListItems;
    private javax.swing.JButton jButtonAll;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
