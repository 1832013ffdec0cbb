/*
 * A Swing dialog that adds a sample to a well or edits one, collecting its type, top depth, base
 * depth and label. Each public constructor passes to the private one, which builds the widgets,
 * places the dialog just off its parent and then runs init to fill fields from the edited sample
 * or from remembered values. The OK handler parses the depths in display units, checks them,
 * converts them to metres and passes a Sample.Builder to the well to add or update; it then
 * notifies observers and commits. The static fields lastType, lastBaseDepth and autoFill are
 * shared by every instance, so one dialog's entries preset the next Add dialog.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import rensaza.list.SampleTypeListRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;

public class DialogSample extends SBDialog {

	/**
	 * Length limit passed to SB.floatFieldVal for both depth fields on every keystroke.
	 */
	private static final int DEPTHLEN = 10;
	/**
	 * Length limit passed to SB.lenField for the label field.
	 */
	private static final int LABELEN = 30;
	/**
	 * Type from the last successful OK in any dialog; init preselects it when adding.
	 */
	private static SampleType lastType = null;
	/**
	 * Base depth of the last added sample, kept in display units because it is taken before
	 * conversion to metres. It is null after an edit, after typing in the top field, or after
	 * unticking auto-fill. Example: add a CU sample with base 120.5; the next Add dialog with
	 * auto-fill on shows 120.5 in grey as its top depth.
	 */
	private static Double lastBaseDepth = null;
	/**
	 * Offers every SampleType value, in enum order, to the type combo.
	 */
	private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel(SampleType.values());
	private final Well well;
	private final SBdb db;
	/**
	 * Display unit code: 'M' keeps the "m" labels, any other value shows "ft", and 'F' selects two
	 * decimals instead of three.
	 */
	private final char units;
	/**
	 * Null means Add mode; otherwise the sample being edited, which is updated in place on OK.
	 */
	private final Sample original;
	/**
	 * Result for the caller, set by the OK handler; it stays null when Cancel is pressed before
	 * any OK.
	 */
	Sample sample; //return value
	private final boolean allowAnalysis;

	/**
	 * Auto-fill preference shared by all dialogs; it stays null until the first init loads it, and
	 * after that init never reads the database for it again.
	 */
	private static Boolean autoFill = null;

	private static Logger LOGGER = Logger.getLogger(DialogSample.class.getName());

	/**
	 * Frame parents may offer the add-analysis option; this constructor passes the flag through.
	 */
	public DialogSample(Frame parent, boolean modal, SBdb db, Well well, char units, Sample original, boolean allowAddAnalysis) {
		this((Window) parent, modal, db, well, original, units, allowAddAnalysis);
	}

	/**
	 * Dialog parents never offer add-analysis; original may be null for Add or a sample for Edit.
	 */
	public DialogSample(Dialog parent, boolean modal, SBdb db, Well well, char units, Sample original) {
		this(parent, modal, db, well, original, units, false);
	}

	/**
	 * Add-only entry point: no original sample and no analysis option.
	 */
	public DialogSample(javax.swing.JDialog parent, boolean modal, SBdb db, Well well, char units) {
		this(parent, modal, db, well, (Sample) null, units, false);
	}

	/**
	 * initComponents must run before setLocation and init, because both use the widgets and the
	 * packed size. allowAnalysis is assigned before init because init selects items in the type
	 * combo, which can run jComboBoxTypeActionPerformed, and that handler reads allowAnalysis and
	 * original.
	 */
	private DialogSample(Window parent, boolean modal, SBdb db, Well well, Sample original, char units, boolean allowAddAnalysis) {
		super(parent, modal);
		this.db = db;
		this.well = well;
		this.original = original;
		this.units = units;

		initComponents();
		// Offsets the dialog 25 pixels right of and below the parent's top-left corner.
		setLocation(parent.getLocation().x + 25, parent.getLocation().y + 25);
		allowAnalysis = allowAddAnalysis;
		init();
	}

	private void init() {
		// Enter in any field triggers OK.
		getRootPane().setDefaultButton(jButtonOK);
		// useSampleTops decides which depth field is primary: it gets focus here and stays enabled
		// for single-depth types.
		if (db.useSampleTops()) {
			jTextFieldTopDepth.requestFocusInWindow();
		} else {
			jTextFieldBaseDepth.requestFocusInWindow();
		}
		// The preference is loaded only once per run; later dialogs reuse the static value.
		if (autoFill == null) {
			if (db.isConnected()) {
				try {
					// Reads the stored SMPFILL value with a default of 1, and 1 means auto-fill
					// on.
					autoFill = (Lastval.getInt(db, "SMPFILL", 1) == 1);
				} catch (SQLException ex) {
					LOGGER.log(Level.WARNING, "Error getting sample dialog autofill val: ", ex);
					// On a read failure auto-fill falls back to on, and because autoFill is now
					// non-null no later dialog retries the read.
					autoFill = true;
				}
			} else {
				autoFill = true;
			}
		}
		jCheckBoxAutoFill.setSelected(autoFill);
		if (original == null) {
			setTitle("Sample : Add");
			if (lastType != null) {
				jComboBoxType.setSelectedItem(lastType);
				// Only CU samples get the suggested top depth. The grey colour marks the text as a
				// suggestion, which the key and checkbox handlers check before clearing it.
				if (lastType == SampleType.CU && lastBaseDepth != null && autoFill) {
					jTextFieldTopDepth.setText(SB.floatString(lastBaseDepth,
							getDepthPrec()).trim());
					jTextFieldTopDepth.setForeground(Color.gray);
				}
			} else if (well.getType() == 'O') {
				jComboBoxType.setSelectedItem(SampleType.OC);
			}
			// Restores the last stored ADDANALY choice, where any positive value means ticked; if
			// the read fails the box is simply left unticked.
			if (allowAnalysis) {
				try {
					int add = Lastval.getInt(db, "ADDANALY");
					jCheckBoxAnalysis.setSelected(add > 0);
				} catch (SQLException ex) {
				}
			} else {
				jCheckBoxAnalysis.setEnabled(false);
			}
		} else {
			// Edit mode never offers analysis, and depths stored in metres are shown converted to
			// the display units.
			setTitle("Sample : Edit");
			jCheckBoxAnalysis.setEnabled(false);
			jComboBoxType.setSelectedItem(original.getType());
			// Types that are not depth ranges show only the primary depth field.
			if (!original.getType().isDepthRange()) {
				setSingleField();
			}
			if (original.hasTopDepth()) {
				jTextFieldTopDepth.setText(SB.floatString(
						original.getTopDepth(units), getDepthPrec()).trim());
			}
			if (original.hasBaseDepth()) {
				jTextFieldBaseDepth.setText(SB.floatString(
						original.getBaseDepth(units), getDepthPrec()).trim());
			}
			jTextFieldLabel.setText(original.getLabel());
			if (original.getModified() != null) {
				// Creation and modification stamps are filled only in Edit mode and formatted with
				// SB.df.
				jTextFieldModified.setText(SB.df.format(original.getModified()));
			}
			// User abbreviations are looked up only for positive IDs; a failed lookup leaves the
			// field blank.
			if (original.getModifierID() > 0) {
				try {
					jTextFieldModifier.setText(db.getUser(original.getModifierID()).getAbr());
				} catch (SQLException e) {
				}
			}
			if (original.getCreated() != null) {
				jTextFieldCreated.setText(SB.df.format(original.getCreated()));
			}
			if (original.getCreatorID() > 0) {
				try {
					jTextFieldCreator.setText(db.getUser(original.getCreatorID()).getAbr());
				} catch (SQLException e) {
				}
			}
		}
		// initComponents labels both unit fields "m", so only non-'M' units need relabelling.
		if (units != 'M') {
			jLabelUnitsTop.setText("ft");
			jLabelUnitsBase.setText("ft");
		}
		try {
			// Without write permission OK is disabled and its tooltip gives the reason; an SQL
			// error here is reported, but the dialog still opens.
			if (!well.canWrite(db, null)) {
				jButtonOK.setEnabled(false);
				jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			}
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
		// Total depth is shown only for 'W' wells, converted from metres into the display units;
		// for any other well type the placeholder text is cleared.
		if (well.getType() == 'W') {
			jLabelTD.setText("<html><strong>TD: </strong>"
					+ SB.floatString(DepthUtils.convFromM(well.getTD(), units),
							getDepthPrec()) + " "
					+ DepthUnits.getUnits(units).getAbr()
					+ "</html>");
		} else {
			jLabelTD.setText("");
		}
		jComboBoxType.setRenderer(new SampleTypeListRenderer());
	}

	/**
	 * Takes a depth in metres, converts it using the well type and writes it untrimmed into the
	 * primary depth field, the same one init focuses.
	 */
	public void setDepth(double depth) {
		if (db.useSampleTops()) {
			jTextFieldTopDepth.setText(SB.floatString(
					DepthUtils.convFromM(depth, units, well.getType()), getDepthPrec()));
		} else {
			jTextFieldBaseDepth.setText(SB.floatString(
					DepthUtils.convFromM(depth, units, well.getType()), getDepthPrec()));
		}
	}

	/**
	 * Selecting the type runs the combo handler, which switches between one and two depth fields.
	 */
	public void setType(SampleType type) {
		jComboBoxType.setSelectedItem(type);
	}

	/**
	 * Decimal places for displayed depths: 'F' gives 2, so 12.3456 shows with two decimals; 'M' or
	 * any other code gives 3.
	 */
	private int getDepthPrec() {
		return (units == 'F' ? 2 : 3);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        jLabel1 = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jLabelTopDepth = new JLabel();
        jTextFieldTopDepth = new JTextField();
        jLabelUnitsTop = new JLabel();
        jLabelUnitsBase = new JLabel();
        jTextFieldBaseDepth = new JTextField();
        jLabelBaseDepth = new JLabel();
        jLabel4 = new JLabel();
        jComboBoxType = new JComboBox();
        // Client property for look-and-feels that honour it; others ignore unknown keys.
        jComboBoxType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jTextFieldLabel = new JTextField();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        jLabel10 = new JLabel();
        jTextFieldCreated = new JTextField();
        jLabel12 = new JLabel();
        jTextFieldCreator = new JTextField();
        jLabel11 = new JLabel();
        jTextFieldModified = new JTextField();
        jLabel13 = new JLabel();
        jTextFieldModifier = new JTextField();
        jSeparator1 = new JSeparator();
        jButtonHelp = new JButton();
        jCheckBoxAnalysis = new JCheckBox();
        jLabelTD = new JLabel();
        jCheckBoxAutoFill = new JCheckBox();

        jLabel1.setText("jLabel1");

        // The dialog is made modal here whatever modal flag the constructor passed to super, and
        // closing it by the window frame disposes it the same way Cancel does.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setModal(true);
        this.setResizable(false);
        jButtonOK.setText("OK");
        // Each button only forwards to a handler method further down.
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabelTopDepth.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelTopDepth.setText("Top depth:");

        // Gaining focus selects the whole text, so typing replaces the old depth; each key is
        // checked by the typed-key handler.
        jTextFieldTopDepth.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                jTextFieldTopDepthFocusGained(evt);
            }
        });
        jTextFieldTopDepth.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextFieldTopDepthKeyTyped(evt);
            }
        });

        jLabelUnitsTop.setText("m");

        jLabelUnitsBase.setText("m");

        jTextFieldBaseDepth.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                jTextFieldBaseDepthFocusGained(evt);
            }
        });
        jTextFieldBaseDepth.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextFieldBaseDepthKeyTyped(evt);
            }
        });

        jLabelBaseDepth.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelBaseDepth.setText("Base depth:");

        jLabel4.setText("Type:");

        // Changing the type shows or hides the second depth field and updates the analysis
        // checkbox.
        jComboBoxType.setModel(typeModel);
        jComboBoxType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxTypeActionPerformed(evt);
            }
        });

        jTextFieldLabel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextFieldLabelKeyTyped(evt);
            }
        });

        jLabel5.setText("Label:");

        // The Dates panel holds four read-only fields, which init fills only when editing.
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Dates", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        jLabel10.setText("Created:");

        jTextFieldCreated.setEditable(false);

        jLabel12.setText("By user:");

        jTextFieldCreator.setEditable(false);

        jLabel11.setText("Modified:");

        jTextFieldModified.setEditable(false);

        jLabel13.setText("By user:");

        jTextFieldModifier.setEditable(false);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel10)
                    .add(jLabel11))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jTextFieldCreated, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                    .add(jTextFieldModified))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel12)
                    .add(jLabel13))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jTextFieldModifier)
                    .add(jTextFieldCreator))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(jTextFieldCreated, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jTextFieldCreator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel12))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel11)
                    .add(jTextFieldModifier, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel13)
                    .add(jTextFieldModified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(39, Short.MAX_VALUE))
        );

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jCheckBoxAnalysis.setText("Add analysis");

        // Placeholder text only; init always replaces it.
        jLabelTD.setText("TD: 9999m");

        jCheckBoxAutoFill.setText("Auto-fill top depth");
        jCheckBoxAutoFill.setToolTipText("Make the default top depth of Cutting samples the base depth of the previous sample entered");
        jCheckBoxAutoFill.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAutoFillActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jCheckBoxAnalysis)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabelTD)
                        .add(18, 18, 18)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jSeparator1)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jLabel4)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(layout.createSequentialGroup()
                                                .add(5, 5, 5)
                                                .add(jLabelTopDepth))
                                            .add(jLabelBaseDepth)))
                                    .add(GroupLayout.TRAILING, jLabel5))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                            .add(GroupLayout.LEADING, jComboBoxType, 0, -1, Short.MAX_VALUE)
                                            .add(GroupLayout.LEADING, jTextFieldBaseDepth, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                                            .add(GroupLayout.LEADING, jTextFieldTopDepth))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(GroupLayout.TRAILING, jLabelUnitsBase)
                                            .add(GroupLayout.TRAILING, jLabelUnitsTop))))
                                .add(18, 18, 18)
                                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(jCheckBoxAutoFill))
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Gives the OK, Help and Cancel buttons the same width.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jComboBoxType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel4))
                        .add(6, 6, 6)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelTopDepth)
                            .add(jTextFieldTopDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelUnitsTop))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelBaseDepth)
                            .add(jTextFieldBaseDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelUnitsBase))
                        .add(8, 8, 8)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jTextFieldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel5)))
                    .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jCheckBoxAutoFill)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jButtonOK)
                        .add(jButtonHelp)
                        .add(jButtonCancel)
                        .add(jLabelTD))
                    .add(jCheckBoxAnalysis))
                .addContainerGap())
        );

        // Sizes the dialog here, before the constructor positions it relative to the parent.
        pack();
    } // </editor-fold>//GEN-END:initComponents

	private void jTextFieldLabelKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldLabelKeyTyped
		// Beeps whenever SB.lenField returns true for this keystroke, with LABELEN as the limit.
		if (SB.lenField(jTextFieldLabel, LABELEN, evt)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldLabelKeyTyped

	private void jTextFieldTopDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldTopDepthKeyTyped
		// Any typing in the top field ends the auto-filled state: the text turns black and the
		// shared lastBaseDepth is cleared, so later dialogs no longer suggest it.
		if (lastBaseDepth != null) {
			jTextFieldTopDepth.setForeground(Color.black);
			lastBaseDepth = null;
		}
		if (SB.floatFieldVal(jTextFieldTopDepth, DEPTHLEN, evt, true)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldTopDepthKeyTyped

	private void jTextFieldTopDepthFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldTopDepthFocusGained
		// Selects all the text so that the first keystroke overwrites the suggested or existing
		// value.
		jTextFieldTopDepth.setSelectionStart(0);
		jTextFieldTopDepth.setSelectionEnd(jTextFieldTopDepth.getText().length());
	}//GEN-LAST:event_jTextFieldTopDepthFocusGained

	private void jTextFieldBaseDepthFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldBaseDepthFocusGained
		jTextFieldBaseDepth.setSelectionStart(0);
		jTextFieldBaseDepth.setSelectionEnd(jTextFieldBaseDepth.getText().length());
	}//GEN-LAST:event_jTextFieldBaseDepthFocusGained

	private void jTextFieldBaseDepthKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextFieldBaseDepthKeyTyped
		if (SB.floatFieldVal(jTextFieldBaseDepth, DEPTHLEN, evt, true)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldBaseDepthKeyTyped

	private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Depths are held in display units until the builder converts them to metres.
		SampleType type;
		Double topDepth = null;
		Double baseDepth = null;

		try {
			// The type is read first because depthInScope checks depths against it.
			type = (SampleType) jComboBoxType.getSelectedItem();
			if (jTextFieldTopDepth.getText().length() > 0) {
				// A non-numeric entry throws NumberFormatException, which is caught at the end of
				// this method and shown as an error while the dialog stays open.
				topDepth = Double.parseDouble(jTextFieldTopDepth.getText());
				if (!well.depthInScope(topDepth, units, type)) {
					// An out-of-range depth only warns. Only an explicit No aborts; closing the
					// prompt returns CLOSED_OPTION and the save goes on.
					if (JOptionPane.showConfirmDialog(this, "Top depth is out "
							+ "of depth range for section, Continue?",
							getTitle(), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
						return;
					}
				}
			}
			if (jTextFieldBaseDepth.getText().length() > 0) {
				baseDepth = Double.parseDouble(jTextFieldBaseDepth.getText());
				if (!well.depthInScope(baseDepth, units, type)) {
					if (JOptionPane.showConfirmDialog(this, "Base depth is out "
							+ "of depth range for section, Continue?",
							getTitle(), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
						return;
					}
				}
			}
			// At least one depth is required; a single top or base depth is accepted.
			if (topDepth == null && baseDepth == null) {
				JOptionPane.showMessageDialog(this, "No depth entered",
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (topDepth != null && baseDepth != null) {
				String msg = "";
				// The order rule depends on well type. For 'W', top 100 with base 90 is rejected.
				// For 'O' those values pass, and top 90 with base 100 is rejected. Equal values
				// pass both checks.
				if (well.getType() == 'W' && topDepth > baseDepth) {
					msg = "Top depth is greater than base depth";
				} else if (well.getType() == 'O' && topDepth < baseDepth) {
					msg = "Top height is less than base";
				}
				if (!msg.isEmpty()) {
					JOptionPane.showMessageDialog(this, msg, getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			// Depths are converted to metres using the well type; empty fields stay null, and the
			// label is stored exactly as typed, even when empty.
			Sample.Builder builder = new Sample.Builder().
					topDepth(topDepth != null ? DepthUtils.convToM(topDepth, units, well.getType()) : null)
					.baseDepth(baseDepth != null ? DepthUtils.convToM(baseDepth, units, well.getType()) : null)
					.type(type)
					.label(jTextFieldLabel.getText());
			// Any non-null match is a clash for Add mode. When editing, a match only counts if it
			// is a different object from original.
			Sample existingSample = well.getSample(builder);
			if (original == null) {
				if (existingSample != null) {
					JOptionPane.showMessageDialog(this, "A sample already exists at this depth/type",
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The new sample gets the display units, and its base depth, or null, becomes the
				// next dialog's auto-fill source.
				sample = well.addSample(builder, 0, null);
				sample.displayUnits = units;
				lastBaseDepth = baseDepth;
			} else {
				// Identity comparison lets an edited sample keep its own depth and type without
				// clashing with itself.
				if (original != null && existingSample != null && existingSample != original) {
					JOptionPane.showMessageDialog(this, "Another sample already exists at this depth/type",
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				well.updateSample(original, builder);
				sample = original;
				sample.displayUnits = units;
				// An edit never feeds auto-fill, so the next Add starts without a suggested top
				// depth.
				lastBaseDepth = null;
			}
			// The analysis choice is stored only when the box is enabled, that is, when adding an
			// analysis type with analysis allowed, and only while connected.
			if (jCheckBoxAnalysis.isEnabled() && db.isConnected()) {
				Lastval.putInt(db, "ADDANALY", addAnalysis() ? 1 : 0);
			}
			// remember what we finally entered
			lastType = type;

			// Observers are told before the commit; when not connected nothing is committed, but
			// the sample is still set.
			well.notifyObservers(sample);
			if (db.isConnected()) {
				db.commit();
			}
			setOK();
		} catch (SBPermissionException | SQLException | SBException | RuntimeException e) {
			SbugsExceptionHandler.showDialogStackError(e, this);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Disposes without touching sample, so a caller sees null unless an earlier OK attempt set
		// it.
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jComboBoxTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTypeActionPerformed
		// Range types enable both depth fields; other types clear and disable the non-primary
		// field.
		SampleType type = (SampleType) jComboBoxType.getSelectedItem();

		if (type.isDepthRange()) {
			setDualField();
		} else {
			setSingleField();
		}
		// The analysis checkbox follows the type, and is offered only when adding a sample with
		// analysis allowed.
		jCheckBoxAnalysis.setEnabled(type.isAnalysis() && allowAnalysis && original == null);
	}//GEN-LAST:event_jComboBoxTypeActionPerformed

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page for this dialog.
		HelpUtils.openHelp("howtoaddsamples.html#dialogsample");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jCheckBoxAutoFillActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAutoFillActionPerformed
		boolean b = jCheckBoxAutoFill.isSelected();
		// The handler acts only when the choice really changes; the new value is shared at once
		// and stored under SMPFILL while connected.
		if (b != autoFill) {
			autoFill = b;
			if (db.isConnected()) {
				try {
					Lastval.putInt(db, "SMPFILL", (autoFill ? 1 : 0));
				} catch (SQLException ex) {
					LOGGER.log(Level.WARNING, "Error setting sample dialog autofill val: ", ex);
				}
			}
			// Unticking drops a pending suggestion. Grey text was put there by init and is
			// cleared, while black text was typed by the user and is kept. The == test works
			// because init sets the Color.gray constant itself.
			if (!autoFill && lastBaseDepth != null) {
				if (jTextFieldTopDepth.getForeground() == Color.gray) {
					jTextFieldTopDepth.setText("");
				}
				jTextFieldTopDepth.setForeground(Color.black);
				lastBaseDepth = null;
			}
		}
	}//GEN-LAST:event_jCheckBoxAutoFillActionPerformed

	/**
	 * When tops are primary the base field is cleared and disabled; otherwise the top field is.
	 * Its label and unit label are greyed out with it.
	 */
	private void setSingleField() {
		if (db.useSampleTops()) {
			jTextFieldBaseDepth.setText("");
			jTextFieldBaseDepth.setEnabled(false);
			jLabelBaseDepth.setEnabled(false);
			jLabelUnitsBase.setEnabled(false);
		} else {
			jTextFieldTopDepth.setText("");
			jTextFieldTopDepth.setEnabled(false);
			jLabelTopDepth.setEnabled(false);
			jLabelUnitsTop.setEnabled(false);
		}
	}

	/**
	 * Re-enables the non-primary field only if it is disabled; text cleared earlier by
	 * setSingleField is not restored.
	 */
	private void setDualField() {
		if (db.useSampleTops()) {
			if (!jTextFieldBaseDepth.isEnabled()) { // change detected
				jTextFieldBaseDepth.setEnabled(true);
				jLabelBaseDepth.setEnabled(true);
				jLabelUnitsBase.setEnabled(true);
			}
		} else {
			if (!jTextFieldTopDepth.isEnabled()) { // change detected
				jTextFieldTopDepth.setEnabled(true);
				jLabelTopDepth.setEnabled(true);
				jLabelUnitsTop.setEnabled(true);
			}
		}
	}

	/**
	 * Public so callers can ask after OK whether to add an analysis. It is false for non-analysis
	 * types even when the box is ticked, and the OK handler stores this value.
	 */
	public boolean addAnalysis() {
		if (!((SampleType) jComboBoxType.getSelectedItem()).isAnalysis()) {
			return false;
		}
		return jCheckBoxAnalysis.isSelected();
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    /**
     * Its enabled state also decides whether the OK handler stores the ADDANALY choice.
     */
    private JCheckBox jCheckBoxAnalysis;
    /**
     * Mirrors the shared autoFill flag; its handler stores every change.
     */
    private JCheckBox jCheckBoxAutoFill;
    /**
     * Uses typeModel and the SampleTypeListRenderer set at the end of init.
     */
    private JComboBox jComboBoxType;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabelBaseDepth;
    /**
     * Shows the well's total depth in display units for 'W' wells; it is empty for other wells.
     */
    private JLabel jLabelTD;
    private JLabel jLabelTopDepth;
    private JLabel jLabelUnitsBase;
    private JLabel jLabelUnitsTop;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    /**
     * Disabled and cleared for single-depth types when sample tops are primary.
     */
    private JTextField jTextFieldBaseDepth;
    private JTextField jTextFieldCreated;
    private JTextField jTextFieldCreator;
    private JTextField jTextFieldLabel;
    private JTextField jTextFieldModified;
    private JTextField jTextFieldModifier;
    /**
     * Grey text here marks an auto-filled suggestion; black text was typed by the user or loaded
     * from an edited sample.
     */
    private JTextField jTextFieldTopDepth;
    // End of variables declaration//GEN-END:variables
}
