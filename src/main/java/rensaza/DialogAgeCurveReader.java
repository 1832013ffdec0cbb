/*
 * Collects the settings for reading an age curve from a given file: it shows the file path
 * read-only with a preview button, lets the user pick a scheme from database lists, and takes a
 * title, units and line style. The constructor stores the path and database, builds the widgets,
 * then fills them in. The scheme picker sets schID. The properties dialog sets colour, style and
 * lineWidth. OK checks the scheme, title and units before calling setOK. The result fields are
 * package-visible, so same-package code can read them from the dialog.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.IGDScheme;
import model3.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DialogAgeCurveReader extends SBDialog {

    /**
     * Set once by the constructor, then shown in the read-only filename field and handed to the
     * preview dialog.
     */
    String filePath;
    private final SBdb db;

    /**
     * Line style defaults: these keep their values unless the properties dialog is closed with OK,
     * which overwrites colour, style and lineWidth together.
     */
    Color colour = Color.BLACK;
    int style = 0;
    float lineWidth = 0.1f;
    /**
     * title and units stay null until OK reads their fields. Each is assigned before its own blank
     * check, so a failed check can still leave the untrimmed text stored.
     */
    String title;
    String units;
    /**
     * -1 means no scheme chosen yet. OK refuses any negative value, and only a selection from the
     * scheme list changes it.
     */
    int schID = -1;

    /** Creates new form DialogAgeCurveReader */
    public DialogAgeCurveReader(java.awt.Dialog parent, boolean modal, SBdb db, String filepath) {
        super(parent, modal);

        this.filePath = filepath;
        this.db = db;

        // initComponents must run first, because init uses jButtonScheme and jTextFieldFilename,
        // which are null until it creates them.
        initComponents();
        init();

    }

    private void init() {
        setTitle("Age Curve Reader");
        // Enter triggers the scheme button rather than OK, opening the scheme picker.
        getRootPane().setDefaultButton(jButtonScheme);
        jTextFieldFilename.setText(filePath);
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabel1 = new JLabel();
        jTextFieldFilename = new JTextField();
        jButtonView = new JButton();
        jLabel2 = new JLabel();
        jTextFieldScheme = new JTextField();
        jButtonScheme = new JButton();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        // The title and units fields come from the project helper, which is passed lengths of 80
        // and 25 rather than using plain JTextFields.
        jTextFieldTitle = TextFieldUtils.buildLimitedLengthTextField(80);
        jTextFieldUnits = TextFieldUtils.buildLimitedLengthTextField(25);
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();
        jButtonProps = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        jLabel1.setText("Filename:");

        // The filename cannot be edited here; the grey background marks the field as display-only.
        jTextFieldFilename.setEditable(false);
        jTextFieldFilename.setBackground(new java.awt.Color(240, 240, 240));

        jButtonView.setText("View...");
        jButtonView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonViewActionPerformed(evt);
            }
        });

        jLabel2.setText("Scheme:");

        // The pale yellow scheme field is not editable; its text changes only when a scheme is
        // chosen from the list.
        jTextFieldScheme.setEditable(false);
        jTextFieldScheme.setBackground(new java.awt.Color(255, 255, 204));

        jButtonScheme.setText("...");
        jButtonScheme.setToolTipText("Select scheme from a list");
        jButtonScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeActionPerformed(evt);
            }
        });

        jLabel3.setText("Title:");

        jLabel4.setText("Units:");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonProps.setText("Style properties...");
        jButtonProps.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPropsActionPerformed(evt);
            }
        });

        // Horizontal layout: the labels sit right-aligned in one column and the inputs in a second
        // column that stretches with the dialog width. OK, Help and Cancel sit together at the
        // trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(4, 4, 4)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel4)
                            .add(jLabel3)
                            .add(jLabel2)
                            .add(jLabel1))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(GroupLayout.LEADING, jTextFieldTitle, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                                            .add(jTextFieldScheme, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jButtonScheme, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED, 9, Short.MAX_VALUE))
                                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                        .add(jTextFieldFilename, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.RELATED)))
                                .add(jButtonView))
                            .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE)
                            .add(jButtonProps)))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())        );

        // Gives OK, Help and Cancel the same width whatever their label lengths.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        // Vertical layout: each label lines up with its field on the text baseline. A gap that can
        // grow without limit sits before the separator, pushing the buttons to the bottom, which
        // keeps a 16-pixel bottom margin.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonView)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonScheme))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextFieldTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jTextFieldUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonProps)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .add(16, 16, 16))        );

        pack();
    }// </editor-fold>                        

    /**
     * The properties dialog is modal, so setVisible blocks until it closes. The new values are
     * copied only if it reports OK, so cancelling keeps the earlier colour, style and width.
     */
    private void jButtonPropsActionPerformed(java.awt.event.ActionEvent evt) {
        DialogAgeCurveProperties dialog = new DialogAgeCurveProperties(this, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            colour = dialog.colour;
            style = dialog.style;
            lineWidth = dialog.lineWidth;
        }
    }

    /**
     * Checks run in a fixed order: scheme, then title, then units. The first failure shows a
     * message and returns with the dialog still open. For example, with a scheme chosen and title
     * "   ", trim gives an empty string, the title message appears, focus moves to the title
     * field, and units are never read.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {

        if (schID < 0) {
            JOptionPane.showMessageDialog(this, "You must select a scheme", "Select a scheme", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        title = jTextFieldTitle.getText();
        if (title.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a title", "Title", JOptionPane.INFORMATION_MESSAGE);
            jTextFieldTitle.requestFocusInWindow();
            return;
        }

        units = jTextFieldUnits.getText();
        if (units.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter units", "Units", JOptionPane.INFORMATION_MESSAGE);
            jTextFieldUnits.requestFocusInWindow();
            return;
        }

        // Reached only when a scheme is set and both title and units contain a non-space
        // character.
        setOK();

    }

    private void jButtonViewActionPerformed(java.awt.event.ActionEvent evt) {
        // The preview is opened non-modal, so it can stay open while the user keeps working in
        // this dialog.
        DialogFilePreview dialog = new DialogFilePreview(this, false, filePath);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jButtonSchemeActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Schemes of type 3 and type 10 are fetched and sorted separately, then joined. The
            // list therefore shows every type 3 scheme before any type 10 one, instead of mixing
            // them in one sorted order.
            List<IGDScheme> schemes = db.getIGDSchemes(3);
            Collections.sort(schemes);
            List<IGDScheme> sqSchemes = db.getIGDSchemes(10);
            Collections.sort(sqSchemes);
            // addAll appends to the list returned by the first query, so that list becomes the
            // combined list passed to the picker.
            schemes.addAll(sqSchemes);
            DialogList<IGDScheme> dialog = new DialogList<IGDScheme>(this, true, "Select Scheme", new UserPrefsHelper(db), schemes, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null selection means the picker closed without a choice, and the earlier schID and
            // scheme text are kept. getSelection is called again for each use, so the ID and
            // displayed label come from the same selection.
            if (dialog.getSelection() != null) {
                schID = dialog.getSelection().getID();
                jTextFieldScheme.setText(dialog.getSelection().toString());
            }
        } catch (SQLException sql) {
            // If loading fails, the error is shown with its stack, and the scheme state is left
            // unchanged.
            SbugsExceptionHandler.showStackError("Error loading schemes",sql,this);
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes the dialog without calling setOK. The result fields keep whatever they held, so
        // title and units may still be null.
        dispose();
    }

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the help page for adding age curves, by file name, through the shared help helper.
        HelpUtils.openHelp("howtoaddagecurves.html");     }

    // Variables declaration                     
    private JButton jButtonCancel;
    /**
     * Widget fields created in initComponents; code that uses them must run after the constructor
     * has called it.
     */
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonProps;
    private JButton jButtonScheme;
    private JButton jButtonView;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSeparator jSeparator1;
    private JTextField jTextFieldFilename;
    private JTextField jTextFieldScheme;
    private JTextField jTextFieldTitle;
    private JTextField jTextFieldUnits;
    // End of variables declaration                   

}
