/*
 * A modal Swing dialog that gathers what is needed to read one age curve from a TSCreatorReader: a
 * scheme chosen from the database, one of the reader's curves, a units string and optional line
 * style. The reader's curves fill the combo box model once, when the dialog is built. The scheme
 * button queries SBdb and keeps the chosen scheme's ID. OK checks scheme, curve and units in that
 * order, and only then sets isOK and disposes. Cancel or closing the window disposes with isOK
 * left false, and the results stay in package-visible fields for reading afterwards.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.IGDScheme;
import model3.SBdb;
import model3.TSCreatorReader;

import org.jdesktop.layout.GroupLayout;

import util.SB;

public class DialogTSCAgeCurveReader extends javax.swing.JDialog
{
    /**
     * Style defaults. The properties dialog replaces them only when it ends with OK, so they keep
     * these values if that dialog is never opened or is cancelled.
     */
    Color   colour  = Color.BLACK;
    int     style   = 0;
    /**
     * Assigned from the text field on OK even when the blank-units check then fails, so it is
     * meaningful only when isOK is true.
     */
    String  units;
    float   lineWidth   = 0.1f;

    /**
     * Assigned on OK before the units check, so, like units, it is reliable only when isOK is
     * true.
     */
    TSCreatorReader.TSCCurve  curve   = null;
    /**
     * A value of -1 means no scheme has been chosen, and OK refuses to close while it is negative.
     */
    int   schID    = -1;
    boolean isOK = false;
    TSCreatorReader    reader;
    /**
     * The combo box uses this model directly, so curves added in init appear in the list without
     * any further wiring.
     */
    DefaultComboBoxModel  model = new DefaultComboBoxModel();
    /**
     * Used to look up schemes and to build the UserPrefsHelper handed to the list dialog.
     */
    SBdb  db;

    /** Creates new form DialogTSCAgeCurveReader */
    public DialogTSCAgeCurveReader(java.awt.Dialog parent, boolean modal, SBdb db, TSCreatorReader reader)
    {
        // initComponents must run before init, because init makes jButtonScheme the default button
        // and adds curves to a model that must already be attached to the combo box.
        super(parent, modal);
        this.db = db;
        this.reader = reader;
        initComponents();
        init();
    }

    private void init()
    {
        this.setTitle("Age Curve Reader");
        // Pressing Enter activates the scheme picker, not OK.
        getRootPane().setDefaultButton(jButtonScheme);
        // Curves are added in the reader's order. DefaultComboBoxModel selects the first element
        // added, so a non-empty reader starts with its first curve selected. An empty reader
        // leaves no selection, and OK then rejects it.
        for(TSCreatorReader.TSCCurve curve : reader.getCurves())
            model.addElement(curve);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jLabel2 = new JLabel();
        jTextFieldScheme = new JTextField();
        jButtonScheme = new JButton();
        jLabel3 = new JLabel();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jButtonProps = new JButton();
        jComboBoxCurves = new JComboBox();
        jLabel4 = new JLabel();
        jTextFieldUnits = new JTextField();

        // Closing from the title bar only disposes, so isOK stays false, exactly as with Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel2.setText("Scheme:");

        jTextFieldScheme.setBackground(new java.awt.Color(255, 255, 204));
        // The scheme can be set only through the list dialog, which keeps schID and this text in
        // step.
        jTextFieldScheme.setEditable(false);

        jButtonScheme.setText("...");
        jButtonScheme.setToolTipText("Select scheme from a list");
        jButtonScheme.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeActionPerformed(evt);
            }
        });

        jLabel3.setText("Curve:");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonProps.setText("Style properties...");
        jButtonProps.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPropsActionPerformed(evt);
            }
        });

        jComboBoxCurves.setModel(model);

        jLabel4.setText("Units:");

        // Each keystroke in the units field goes through the length check below.
        jTextFieldUnits.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextFieldUnitsKeyTyped(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel3)
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jTextFieldScheme, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jButtonScheme, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                            .add(jComboBoxCurves, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE)))
                    .add(layout.createSequentialGroup()
                        .add(13, 13, 13)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jButtonProps)
                            .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Forces OK, Help and Cancel to share one width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonScheme))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxCurves, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jButtonProps)
                .add(11, 11, 11)
                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 7, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap())
        );

        pack();
    }

    private void jButtonPropsActionPerformed(ActionEvent evt)
    {
        // The third constructor argument is null. Results are copied back only when that dialog
        // reports OK.
        DialogAgeCurveProperties dialog = new DialogAgeCurveProperties(this, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if(dialog.isOK())
        {
            colour = dialog.colour;
            style = dialog.style;
            lineWidth = dialog.lineWidth;
        }
    }

    private void jButtonOKActionPerformed(ActionEvent evt)
    {
        // Each failed check shows a message and returns, leaving this dialog open with isOK still
        // false.
        if(schID < 0)
        {
            JOptionPane.showMessageDialog(this, "You must select a scheme", "Select a scheme", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Object obj = jComboBoxCurves.getSelectedItem();
        if(obj == null)
        {
            JOptionPane.showMessageDialog(this, "You must select a curve", "Select a curve", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // init only ever adds TSCCurve objects to the model, so the cast matches.
        curve = (TSCreatorReader.TSCCurve)obj;
        units = jTextFieldUnits.getText();
        // Whitespace-only input counts as empty, but a value that passes is stored untrimmed,
        // keeping any surrounding spaces.
        if(units.trim().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Enter units", "Units", JOptionPane.INFORMATION_MESSAGE);
            jTextFieldUnits.requestFocusInWindow();
            return;
        }

        isOK = true;
        // Closes the window only after every field has been validated.
        dispose();
    }

    private void jButtonSchemeActionPerformed(ActionEvent evt)
    {
        try
        {
            // schemes of type 3 then type 10, each group sorted, offered in one list
            List<IGDScheme> schemes = db.getIGDSchemes(3);
            // Sorting relies on the natural ordering of IGDScheme and needs a modifiable list, as
            // does the addAll below. For example, type 3 schemes [B, A] and type 10 schemes [D, C]
            // are shown as A, B, C, D.
            Collections.sort(schemes);
            List<IGDScheme> sqSchemes = db.getIGDSchemes(10);
            Collections.sort(sqSchemes);
            schemes.addAll(sqSchemes);

            DialogList<IGDScheme> dialog = new DialogList<IGDScheme>(this, true, "Select Scheme", new UserPrefsHelper(db), schemes, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null selection leaves any earlier schID and scheme text unchanged.
            if(dialog.getSelection() != null)
            {
                // Only the ID is kept for the caller. The text field shows the scheme's toString
                // form.
                schID = dialog.getSelection().getID();
                jTextFieldScheme.setText(dialog.getSelection().toString());
            }
        }
        catch(SQLException sql)
        {
            // A database failure shows the stack error and leaves the current scheme as it was.
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt)
    {
        // Disposing without setting isOK marks the dialog as cancelled.
        dispose();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt)
    {
        // Opens the help page on adding age curves.
        HelpUtils.openHelp("howtoaddagecurves.html");
    }

    private void jTextFieldUnitsKeyTyped(KeyEvent evt)
    {
        // limit units to 25 characters
        if(SB.lenField(jTextFieldUnits, 25, evt))
            getToolkit().beep();
    }

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonProps;
    private JButton jButtonScheme;
    private JComboBox jComboBoxCurves;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSeparator jSeparator1;
    private JTextField jTextFieldScheme;
    private JTextField jTextFieldUnits;
    // End of variables declaration
}
