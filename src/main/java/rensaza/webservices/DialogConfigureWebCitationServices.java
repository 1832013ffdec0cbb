/*
 * Shows one check box per entry of WebCitationService.SERVICE_NAMES, ticks them from a stored
 * preference, and on OK writes the ticks back and records the ticked positions. The box at index i
 * stands for service i everywhere: in parsePreference, the check box array, the stored string and
 * the returned list. The constructor reads the preference through Lastval.tryGetString, and OK
 * writes it through Lastval.tryPutString, both against the db given to the constructor. Callers
 * show the dialog and then read getSelectedServices.
 */
package rensaza.webservices;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import model3.Lastval;
import model3.SBdb;

/**
 * Lets the user choose which web citation services taxa are looked up in. The choice is kept in
 * the TXWEBSRV preference as a comma list of 1/0 by service position (every service is on until
 * chosen otherwise). getSelectedServices is empty when the dialog was cancelled.
 */
public class DialogConfigureWebCitationServices extends JDialog {

    /**
     * Package-private, so other classes in this package can use the same preference key.
     */
    static final String PREF_KEY = "TXWEBSRV";

    private final SBdb db;
    /**
     * One box per service name, created in initComponents. The array's length fixes how many
     * entries parsePreference reads and how many OK writes.
     */
    private final JCheckBox[] checkBoxes = new JCheckBox[WebCitationService.SERVICE_NAMES.length];
    /**
     * Starts empty, so closing the window without pressing OK also yields an empty list.
     */
    private List<Integer> selectedServices = Collections.emptyList();

    public DialogConfigureWebCitationServices(Window parent, boolean modal, SBdb db) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.db = db;
        initComponents();
        setTitle("Web Citation Services");
        // parsePreference returns one flag per service, the same length as checkBoxes, so the loop
        // below indexes both arrays alike.
        boolean[] on = parsePreference(Lastval.tryGetString(db, PREF_KEY));
        for (int i = 0; i < checkBoxes.length; i++)
            checkBoxes[i].setSelected(on[i]);
        // Sized here, once initComponents has placed every box.
        pack();
    }

    /**
     * @return the IDs of the services chosen, in query order; empty when cancelled
     */
    public List<Integer> getSelectedServices() {
        return selectedServices;
    }

    /**
     * Reads the preference: a service is on unless its entry is a number of 0 or less.
     */
    static boolean[] parsePreference(String pref) {
        boolean[] on = new boolean[WebCitationService.SERVICE_NAMES.length];
        java.util.Arrays.fill(on, true);
        // A null preference becomes a single empty entry, which fails to parse, so every service
        // stays on. With four services, "1,0,x" gives on, off, on (unreadable entry) and on (no
        // entry). Entries past the last service are ignored, and " 2 " counts as on after
        // trimming.
        String[] entries = (pref == null ? "" : pref).split(",");
        for (int i = 0; i < entries.length && i < on.length; i++) {
            try {
                on[i] = Integer.parseInt(entries[i].trim()) > 0;
            } catch (NumberFormatException e) {
                // an unreadable entry keeps the default
            }
        }
        return on;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        List<Integer> selection = new ArrayList<>();
        StringJoiner pref = new StringJoiner(",");
        for (int i = 0; i < checkBoxes.length; i++) {
            // Every box writes one entry, so the string has exactly one entry per service. With
            // three services and the first and third ticked, this gives "1,0,1" and the list [0,
            // 2].
            pref.add(checkBoxes[i].isSelected() ? "1" : "0");
            if (checkBoxes[i].isSelected())
                selection.add(i);
        }
        // Unticking every box also leaves the selection empty, the same as Cancel.
        Lastval.tryPutString(db, PREF_KEY, pref.toString());
        selectedServices = selection;
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        selectedServices = Collections.emptyList();
        dispose();
    }

    private void initComponents() {
        jLabel1 = new javax.swing.JLabel("Query these services for taxon citations:");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");
        // The boxes are created here, in service order, before the layout loop below adds them.
        for (int i = 0; i < checkBoxes.length; i++)
            checkBoxes[i] = new JCheckBox(WebCitationService.SERVICE_NAMES[i]);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        javax.swing.GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1);
        javax.swing.GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup()
            .addComponent(jLabel1);
        // Each box joins both the horizontal and the vertical group, since GroupLayout needs every
        // component on both axes. The boxes stack in a single column.
        for (JCheckBox cb : checkBoxes) {
            hGroup.addComponent(cb);
            vGroup.addComponent(cb);
        }
        // The button row sits at the right edge, below the boxes.
        hGroup.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(jButtonOK)
            .addComponent(jButtonCancel));
        vGroup.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonOK)
            .addComponent(jButtonCancel));
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
