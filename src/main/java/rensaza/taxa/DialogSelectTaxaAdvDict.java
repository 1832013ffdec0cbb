/*
 * Dialog for searching the taxon dictionary by a required start date, an optional end date and an
 * optional analyst abbreviation. The constructor builds the widgets in initComponents and then
 * init wires the dialog's OK button, labelled Search, to jButtonSearchActionPerformed. That
 * handler checks the inputs, resolves the abbreviation to a user ID and runs Taxon.search. The
 * dialog closes only when at least one taxon is found, and the caller then reads the results
 * through getSelection. The analyst picker button and the start-date focus handler only fill in
 * fields that the search later reads.
 */
package rensaza.taxa;

import com.stratadata.model3.user.User;
import com.stratadata.util.ui.DialogBase;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.DialogSelectAnalyst;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.Taxon;

import net.miginfocom.swing.MigLayout;

import util.SBException;

public class DialogSelectTaxaAdvDict extends DialogBase {

    private final SBdb sbdb;
    /**
     * Holds the result of the latest search. getSelection returns this same list instance, so it
     * reflects whatever the last search left in it.
     */
    private final List<Taxon> selection = new ArrayList<>();

    /**
     * Creates new form DialogSelectTaxaAdvDict
     */
    public DialogSelectTaxaAdvDict(Frame parent, SBdb sbdb) {
        super(parent);

        this.sbdb = sbdb;

        // Must run before init, which installs date formatters on the text fields created here.
        initComponents();

        init();
    }

    private void init() {
        setTitle("Search Taxon Dictionary");

        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldDateTo, null);
        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldDateFrom, null);

        // The OK button becomes the Search button, so pressing it runs validation and the query
        // rather than simply closing.
        addOkButtonActionListener(e -> jButtonSearchActionPerformed(e));
    }

    private void jButtonUserActionPerformed() {
        try {
            DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Only a chosen analyst's abbreviation is copied into the text field. The search
            // resolves that abbreviation again, so typing it by hand works the same way.
            if (dialog.selectedUser != null) {
                jTextFieldUser.setText(dialog.selectedUser.getAbr());
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");
        jLabel3 = new JLabel();
        jFormattedTextFieldDateFrom = new JFormattedTextField();
        jLabel1 = new JLabel();
        jFormattedTextFieldDateTo = new JFormattedTextField();
        label1 = new JLabel();
        jTextFieldUser = new JTextField();
        jButtonUser = new JButton();
        separator1 = new JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // This is the label of the OK button that init wires to the search.
        setOkText(bundle.getString("button.search"));

        JPanel contentPanel = getContentPanel();
        // Three columns and three rows; each "cell x y" constraint below places a component in
        // that grid.
        contentPanel.setLayout(new MigLayout("insets dialog,hidemode 3,gap 5 5", "[fill][left][fill]", "[fill][][]"));

        //---- jLabel3 ----
        jLabel3.setText("Created or modified between:");
        contentPanel.add(jLabel3, "cell 0 0");

        //---- jFormattedTextFieldDateFrom ----
        jFormattedTextFieldDateFrom.setPreferredSize(new Dimension(120, 22));
        jFormattedTextFieldDateFrom.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                jFormattedTextFieldDateFromFocusLost(e);
            }
        });
        contentPanel.add(jFormattedTextFieldDateFrom, "cell 1 0");

        //---- jLabel1 ----
        jLabel1.setText("and");
        contentPanel.add(jLabel1, "cell 2 0");

        //---- jFormattedTextFieldDateTo ----
        jFormattedTextFieldDateTo.setToolTipText("Leave blank for today");
        jFormattedTextFieldDateTo.setPreferredSize(new Dimension(120, 22));
        // Shares cell 2 0 with the "and" label, so the two flow side by side.
        contentPanel.add(jFormattedTextFieldDateTo, "cell 2 0");

        //---- label1 ----
        label1.setText("By user:");
        contentPanel.add(label1, "cell 0 1,alignx right,growx 0");

        //---- jTextFieldUser ----
        jTextFieldUser.setPreferredSize(new Dimension(80, 22));
        jTextFieldUser.setToolTipText("Leave blank for any user");
        contentPanel.add(jTextFieldUser, "cell 1 1,alignx left,growx 0");

        //---- jButtonUser ----
        jButtonUser.setText(bundle.getString("ellipsis"));
        jButtonUser.setPreferredSize(new Dimension(30, 22));
        jButtonUser.addActionListener(e -> jButtonUserActionPerformed());
        // Shares cell 1 1 with the user field, so the picker button sits right after it.
        contentPanel.add(jButtonUser, "cell 1 1");
        // "cell 0 2 3 1" makes the separator span all three columns of the last row.
        contentPanel.add(separator1, "cell 0 2 3 1");
        pack();
        setLocationRelativeTo(getOwner());
    }
    // </editor-fold>//GEN-END:initComponents

    private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSearchActionPerformed

        // The cast to Date relies on the formatter installed in init. A blank field yields null,
        // which stops the search with a warning.
        Date fromDate = (Date) jFormattedTextFieldDateFrom.getValue();
        if (fromDate == null) {
            JOptionPane.showMessageDialog(this, "Enter a start date", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Date toDate = (Date) jFormattedTextFieldDateTo.getValue();
        // A blank end date means "now". For example, with a start date and an empty end field, the
        // search covers everything up to the moment Search is pressed.
        if (toDate == null) {
            toDate = new Date();
        }

        Integer modifier = null;
        if (!jTextFieldUser.getText().isEmpty()) {
            // The abbreviation is uppercased and trimmed before lookup, so "jd " is searched as
            // "JD".
            modifier = sbdb.getUserService().findUserByAbr(jTextFieldUser.getText().toUpperCase().trim())
                    .map(User::getUserID)
                    .orElse(null);
            // An unknown abbreviation aborts the search instead of silently searching all users.
            // When the field is empty, modifier stays null.
            if (modifier == null) {
                JOptionPane.showMessageDialog(this, "Unrecognised analyst", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        try {
            // The list is cleared first, so an empty result or an exception leaves it empty rather
            // than holding results from an earlier search.
            selection.clear();
            selection.addAll(Taxon.search(sbdb, fromDate, toDate, modifier));

            if(selection.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The dialog closes only when taxa were found; otherwise it stays open so the criteria
            // can be edited.
            dispose();
        }
        catch(SQLException | SBException | RuntimeException e) {
            // Database, application and runtime errors are all reported, and the dialog stays
            // open.
            SbugsExceptionHandler.showStackError("Error searching for taxa", e, this);
        }
    }//GEN-LAST:event_jButtonSearchActionPerformed

    private void jFormattedTextFieldDateFromFocusLost(FocusEvent evt) {//GEN-FIRST:event_jFormattedTextFieldDateFromFocusLost

        // The end date is filled in only while it is empty, so an end date the user typed is never
        // overwritten.
        if (jFormattedTextFieldDateFrom.getValue() != null && jFormattedTextFieldDateTo.getValue() == null) {
            jFormattedTextFieldDateTo.setValue(new Date());
        }
    }//GEN-LAST:event_jFormattedTextFieldDateFromFocusLost

    public List<Taxon> getSelection() {
        return selection;
    }


    private JLabel jLabel3;
    private JFormattedTextField jFormattedTextFieldDateFrom;
    private JLabel jLabel1;
    private JFormattedTextField jFormattedTextFieldDateTo;
    private JLabel label1;
    private JTextField jTextFieldUser;
    private JButton jButtonUser;
    private JSeparator separator1;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
