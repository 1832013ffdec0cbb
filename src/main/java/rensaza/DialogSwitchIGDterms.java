/*
 * Builds one case-insensitive pattern matching the first term, whitespace, then the second term,
 * and walks every unit of every scheme in the workspace database. Each unit whose name matches is
 * copied into a builder with the renamed text and passed to its scheme's updateUnit. The OK
 * handler only checks that both terms are filled in, calls switchTerms and reports the count.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/**
 * Changes the order of two qualifier terms in the unit names of the workspace's schemes, so that
 * imported names can match the database's ("Upper Miocene" and "Miocene Upper"): every name where
 * the first term is followed by the second gets them the other way round.
 */
public class DialogSwitchIGDterms extends javax.swing.JDialog {

    /**
     * Set only after switchTerms finishes without an exception.
     */
    public boolean isOK = false;
    private final SBdb ws;

    public DialogSwitchIGDterms(Dialog parent, boolean modal, SBdb ws) {
        super(parent, modal);
        this.ws = ws;
        initComponents();
        setTitle("Switch scheme qualifier terms");
    }

    /**
     * @return the number of unit names changed
     */
    int switchTerms(String first, String second) throws SQLException, SBException, InvalidFieldException {
        // Pattern.quote makes each term literal, so dots or brackets in a term don't act as regex
        // syntax. The \b at each outer end keeps the terms whole words, and group 1 captures the
        // whitespace between them.
        Pattern p = Pattern.compile("\\b" + Pattern.quote(first) + "(\\s+)" + Pattern.quote(second) + "\\b", Pattern.CASE_INSENSITIVE);
        int n = 0;
        for (IGDScheme scheme : ws.getIGDSchemes()) {
            for (IGDUnitBase unit : scheme.getUnitBases()) {
                Matcher m = p.matcher(unit.getName());
                // find is only a test here. The rename below uses replaceAll, so every occurrence
                // of the pair in one name is swapped, yet n counts that unit once.
                if (m.find()) {
                    IGDUnitBase.Builder b = IGDUnitBase.Builder.copyOf(unit, ws);
                    // quoteReplacement keeps any $ or \ in the terms literal, and $1 puts the
                    // original whitespace back between them. Matching ignores case, but the new
                    // text uses the terms as typed: with first "Upper" and second "Miocene",
                    // "upper  miocene" becomes "Miocene  Upper".
                    b.name(m.replaceAll(Matcher.quoteReplacement(second) + "$1" + Matcher.quoteReplacement(first)));
                    scheme.updateUnit(b);
                    n++;
                }
            }
        }
        return n;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        String first = jTextFieldFirst.getText().trim();
        String second = jTextFieldSecond.getText().trim();
        // Blank terms are refused here because switchTerms itself does not check them.
        if (first.isEmpty() || second.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter both terms.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            int n = switchTerms(first, second);
            JOptionPane.showMessageDialog(this, n + " unit names changed.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            isOK = true;
            dispose();
        } catch (SQLException | SBException | InvalidFieldException ex) {
            // On failure the dialog stays open with isOK false.
            FrameRensaza.showStackError("Can't switch the terms.", ex, ws);
        }
    }

    private void initComponents() {
        jLabelFirst = new javax.swing.JLabel("Change the order of");
        jTextFieldFirst = new javax.swing.JTextField(12);
        jLabelSecond = new javax.swing.JLabel("followed by");
        jTextFieldSecond = new javax.swing.JTextField(12);
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonOK.addActionListener(this::jButtonOKActionPerformed);
        jButtonCancel.addActionListener(evt -> dispose());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelFirst).addComponent(jTextFieldFirst)
                        .addComponent(jLabelSecond).addComponent(jTextFieldSecond))
                .addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelFirst).addComponent(jTextFieldFirst)
                        .addComponent(jLabelSecond).addComponent(jTextFieldSecond))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelFirst;
    private javax.swing.JLabel jLabelSecond;
    private javax.swing.JTextField jTextFieldFirst;
    private javax.swing.JTextField jTextFieldSecond;
}
