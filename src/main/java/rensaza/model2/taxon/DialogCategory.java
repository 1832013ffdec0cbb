/*
 * Swing dialog that adds a new category or edits an existing one, depending on whether a Category
 * was passed in. Each constructor builds the widgets and then calls init, which fills them from
 * the caller's defaults or from the original category, and disables OK when the user lacks the
 * checked privilege bit. Pressing OK builds a fresh Category from the fields and validates it
 * locally. It then checks through the category service for a duplicate and for a required
 * two-character parent, and finally adds or updates the category. The caller reads the saved
 * category through getResult; it stays null after Cancel, a window close or any failed check.
 */
package rensaza.model2.taxon;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.exception.SuppressedSQLException;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;

public class DialogCategory extends SBDialog {

    /**
     * Maximum lengths passed to the limited-length field builder; MNEM_LEN also feeds the mnemonic
     * tooltip and the key handler.
     */
    private static final int NAME_LEN = 30;
    private static final int MNEM_LEN = 5;

    private final SBdb db;
    /**
     * Lists every Discipline constant in declaration order; init selects by value, so any
     * discipline passed in must be one of these constants to be shown.
     */
    private final DefaultComboBoxModel<Discipline> model = new DefaultComboBoxModel<>(Discipline.values());
    /**
     * Null means add mode; otherwise it is the category being edited, whose mnemonic is the key
     * for the update and which the duplicate and parent checks compare against.
     */
    private final Category original;
    /**
     * Set only after the service call succeeds, so getResult returns null for any dialog that was
     * cancelled or failed to save.
     */
    private Category updatedCategory = null;
    private boolean changedMnem = false;
    private JButton jButtonCancel;
    private JButton jButtonColour;
    private JButton jButtonOK;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JSeparator jSeparator1;
    private JTextField jTextFieldAbb;
    private JTextField jTextFieldColour;
    private JTextField jTextFieldName;

    /**
     * Edit constructor: the fields are filled from cat, but passing null falls through to add mode
     * with empty fields, because init tests original.
     */
    public DialogCategory(final JDialog parent, final boolean modal, final SBdb db, final Category cat) {

        super(parent, modal);
        this.db = db;
        this.original = cat;
        initComponents();
        init(null, null, null);
    }

    /**
     * Add constructor: each non-null argument pre-fills its widget, for example a mnemonic
     * suggested by the caller; a null leaves that widget at its default.
     */
    public DialogCategory(final JDialog parent, final boolean modal, final SBdb db, final String name, final String mnem, final Discipline discID) {
        super(parent, modal);
        this.db = db;
        original = null;
        initComponents();
        init(name, mnem, discID);
    }

    private void init(final String name, final String mnem, final Discipline discID) {
        if (original == null) {
            // add
            setTitle("Category : Add");
            if (name != null) {
                jTextFieldName.setText(name);
            }
            if (mnem != null) {
                jTextFieldAbb.setText(mnem);
            }
            if (discID != null) {
                jComboBoxDiscipline.setSelectedItem(discID);
            }

        } else {
            // edit
            setTitle("Category : Edit");
            jTextFieldAbb.setText(original.getMnemonic());
            jTextFieldName.setText(original.getName());
            jComboBoxDiscipline.setSelectedItem(original.getDiscipline());
            // The swatch's background is the only place the chosen colour is kept; the OK handler
            // reads it back from here.
            jTextFieldColour.setBackground(original.getColour());
        }

        // check manage category permission
        if ((db.getUser().getPriv() & 0x400) == 0) {
            // When the tested privilege bit is clear, the dialog still opens and shows the values,
            // but OK cannot be pressed, so nothing is saved.
            jButtonOK.setEnabled(false);
        }

        // Enter in any field triggers OK, which runs the same validation as a click.
        getRootPane().setDefaultButton(jButtonOK);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        jComboBoxDiscipline = new JComboBox<>();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        // The limits come from the field builder, so the OK handler only has to check the lower
        // bound of the mnemonic length.
        jTextFieldName = TextFieldUtils.buildLimitedLengthTextField(NAME_LEN);
        jTextFieldAbb = TextFieldUtils.buildLimitedLengthTextField(MNEM_LEN);
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel6 = new JLabel();
        jTextFieldColour = new JTextField();
        jButtonColour = new JButton();

        // Closing from the title bar disposes the dialog the same way Cancel does, leaving the
        // result null.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setText("Discipline:");

        jComboBoxDiscipline.setModel(model);

        jLabel2.setText("Name:");

        jLabel3.setText("Mnemonic:");

        jTextFieldAbb.setFont(new Font("Segoe UI", 1, 12)); // NOI18N
        jTextFieldAbb.setToolTipText("Category code or abbreviation (limited to " + MNEM_LEN + " characters)");
        // keyTyped runs for each typed character, so the mnemonic is adjusted as it is entered
        // rather than on OK.
        jTextFieldAbb.addKeyListener(
                new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent evt
                    ) {
                        jTextFieldAbbKeyTyped(evt);
                    }
                });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt
                    ) {
                        jButtonCancelActionPerformed(evt);
                    }
                });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt
                    ) {
                        jButtonOKActionPerformed(evt);
                    }
                });

        jLabel6.setText("Colour:");

        // Not editable: the colour changes only through the chooser button, and black is the
        // starting colour for a new category.
        jTextFieldColour.setEditable(false);
        jTextFieldColour.setBackground(new Color(0, 0, 0));
        jTextFieldColour.setToolTipText("Colour displayed on multi-analyst sample charts");

        jButtonColour.setText("...");
        jButtonColour.setToolTipText("Open colour chooser");
        jButtonColour.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt
                    ) {
                        jButtonColourActionPerformed(evt);
                    }
                });

        // Rows run top to bottom as mnemonic, discipline, name, colour, separator, then OK and
        // Cancel pushed to the right; the labels share one right-aligned column.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                                        .add(layout.createSequentialGroup()
                                                .add(0, 0, Short.MAX_VALUE)
                                                .add(jButtonOK)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(jButtonCancel))
                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(jLabel1)
                                                        .add(jLabel2)
                                                        .add(jLabel3)
                                                        .add(jLabel6))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jTextFieldName, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                                                        .add(jComboBoxDiscipline, 0, 249, Short.MAX_VALUE)
                                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                                .add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jButtonColour, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                                                .add(0, 0, Short.MAX_VALUE))
                                                        .add(jTextFieldAbb))))
                                .addContainerGap())
        );

        // Links the sizes of OK and Cancel so the two buttons match.
        layout.linkSize(new Component[]{jButtonCancel, jButtonOK}, GroupLayout.LEADING);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(4, 4, 4)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel3)
                                        .add(jTextFieldAbb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel1)
                                        .add(jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel2)
                                        .add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonColour)
                                        .add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel6))
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jButtonCancel)
                                        .add(jButtonOK))
                                .addContainerGap())
        );

        pack();
    }

    /**
     * Delegates to SB.uCaseField with the mnemonic limit and beeps whenever that call returns
     * true.
     */
    private void jTextFieldAbbKeyTyped(final KeyEvent evt) {
        // ensure upper case
        if (SB.uCaseField(jTextFieldAbb, MNEM_LEN, evt)) {
            this.getToolkit().beep();
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {

        // A new Category is built even in edit mode, so the original object is never modified;
        // every failed check below returns early and keeps the dialog open with the typed values.
        final Category category = new Category(jTextFieldAbb.getText());
        category.setDiscipline((Discipline) jComboBoxDiscipline.getSelectedItem());
        category.setName(jTextFieldName.getText());
        category.setColour(jTextFieldColour.getBackground());

        //<editor-fold defaultstate="collapsed" desc="errorCheck">
        // check mnemonic entered
        if (category.getMnemonic().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Enter category abbreviation", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // check at least two characters long
        if (category.getMnemonic().length() < 2) {
            // A one-letter mnemonic such as "A" reaches this message, while "AB" continues to the
            // checks below.
            JOptionPane.showMessageDialog(this,
                    "Abbreviation must be at least 2 characters", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // check name entered
        if (category.getName().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Enter category name", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // notify that mnemonic change is not recommended
        if ((original != null) && !(original.getMnemonic().equals(category.getMnemonic()))) {
            String msg = "Changing the category abbreviation is not advised.\n"
                    + "You should use existing categories if possible, or create a new category.\n"
                    + "Do you want to continue?";
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            changedMnem = true;
        }
        //</editor-fold>
        try {
            // A stored category with the same mnemonic blocks the save unless it equals the one
            // being edited, which lets an edit keep its own mnemonic.
            final Category existing = db.getCategoryService().findCategory(category.getMnemonic()).orElse(null);
            if (existing != null && !existing.equals(original)) {
                JOptionPane.showMessageDialog(this,
                        "This category already exists!", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Worked case: mnemonic "ABC" requires category "AB" to exist, and it is refused when
            // "AB" is missing or is the very category being edited; two-character mnemonics skip
            // this check.
            if (category.getMnemonic().length() > 2) {
                final Category existingSuper = db.getCategoryService().findCategory(category.getMnemonic().substring(0, 2)).orElse(null);
                if (existingSuper == null || (original != null && existingSuper.equals(original))) {
                    JOptionPane.showMessageDialog(this,
                            "Categories with more than two characters must be sub-categories.\nEnter a higher level category.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            // The update is keyed by the original mnemonic, and a changed mnemonic travels only
            // inside the new category object.
            if (original != null) {
                db.getCategoryService().updateCategory(original.getMnemonic(), category);
            } else {
                db.getCategoryService().addCategory(category);
            }

            // The result is recorded before setOK, so it is already available when the dialog
            // finishes.
            updatedCategory = category;
            setOK();

        } catch (SuppressedSQLException se) {
            // A database failure shows the error and leaves the dialog open with the result
            // unchanged, so the user can retry or cancel.
            SbugsExceptionHandler.showStackError(se);
        }
    }

    private void jButtonColourActionPerformed(ActionEvent evt) {

        final Color colour = JColorChooser.showDialog(this,
                "Colour : Select", jTextFieldColour.getBackground());
        // The chooser returns null when cancelled, in which case the previous colour stays.
        if (colour != null) {
            jTextFieldColour.setBackground(colour);
        }
    }

    /**
     * Null unless OK completed a save; in edit mode it is the newly built object, not the category
     * passed to the constructor.
     */
    public Category getResult() {
        return updatedCategory;
    }

}
