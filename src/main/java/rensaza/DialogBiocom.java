/*
 * Presents a dialog that adds, edits or deletes one biostratigraphic comment of a well
 * interpretation, and can step through the neighbouring comments of the same discipline. The
 * constructor stores its inputs and calls init, which fills the analyst list, loads the comment or
 * the Add-mode defaults, and finds the previous and next comments. The sample buttons, the analyst
 * button and OK change the dialog's state; saveComment validates it and turns it into an edit on
 * the WellInterp, commits the database, and posts that edit to undoSupport. Previous and Next save
 * first and then run init again on the neighbouring comment. The last analyst and discipline saved
 * are kept in static fields and reused by later dialogs.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEditSupport;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.DialogSelectAnalyst;

import model3.AnalystHeader;
import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Dialog to add or edit a biostratigraphic comment of a well interpretation.
 */
public class DialogBiocom extends SBDialog {

	private final Well well;
	private final WellInterp wellInterp;
	private final char units;
	private final SBdb db;
	/**
	 * The comment being edited, or null in Add mode; Previous and Next replace it with a neighbour
	 * before init runs again.
	 */
	private Biocom biocom;
	/**
	 * Neighbours of biocom in its discipline's comment list, recomputed by each init; null where
	 * there is none.
	 */
	private Biocom previous = null;
	private Biocom next = null;
	/**
	 * A null baseSample means the comment has no depth range; the code keeps it from ever holding
	 * the same object as topSample.
	 */
	private Sample topSample, baseSample;

	// To retain the last analyst and discipline chosen during a session
	private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
	/**
	 * Rebuilt by fillAnalystCombo on every init, with a blank entry first so that no analyst is
	 * chosen by default.
	 */
	private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
	/**
	 * Static, so shared by every dialog of this class in the running JVM; set only after
	 * saveComment produces an edit.
	 */
	private static String lastAnalystAbr = null;
	private static Discipline lastDisc = null;

	private static final int MAXLEN = 1200; // max field length in the database
	private static final int DSLEN = 50; // max length of data source
	/**
	 * Receives the edit made by each successful save, so that listeners registered on it can undo
	 * it.
	 */
	final UndoableEditSupport undoSupport = new UndoableEditSupport();
	/**
	 * The last edit returned by wellInterp; reset to null at the start of each save.
	 */
	WellInterp.BiocomEdit edit = null;

	/**
	 * Opens the dialog in Edit mode for an existing comment, or in Add mode when
	 * no comment is given.
	 *
	 * @param parent
	 *            The parent frame
	 * @param modal
	 *            This is passed in to this new Dialog
	 * @param db
	 *            The Database connector
	 * @param well
	 *            The well
	 * @param wellInterp
	 *            The WellInterp
	 * @param units
	 *            Units used to display the samples
	 * @param biocom
	 *            Existing Biocom to edit, or null to add new
	 * @param topSample
	 *            prefilled value of topSample or null
	 * @param baseSample
	 *            prefilled value of baseSample or null
	 * @throws java.sql.SQLException
	 */
	public DialogBiocom(Frame parent, boolean modal, SBdb db, Well well, WellInterp wellInterp, char units,
			Biocom biocom, Sample topSample, Sample baseSample) throws SQLException, SBException {
		// initComponents must run before init, because init fills and selects the components that
		// it creates.
		super(parent, modal);
		initComponents();
		this.db = db;
		this.biocom = biocom;
		this.topSample = topSample;
		// Set base to null if equals top, so text field remains blank
		if (baseSample != topSample) {
			// Compared by reference: passing the same Sample for top and base leaves baseSample
			// null, so the base field stays blank.
			this.baseSample = baseSample;
		}
		this.well = well;
		this.wellInterp = wellInterp;
		this.units = units;
		init();
	}

	private void init() throws SQLException, SBException {
		// Runs first so that the selections made below apply to the rebuilt list; it selects the
		// blank entry at index 0.
		fillAnalystCombo();
		if (biocom != null) {
			setTitle("Biostratigraphic Comment : Edit - " + wellInterp.getHeader().toString());
			// In Edit mode the comment's own samples override any samples passed to the
			// constructor.
			topSample = biocom.getTopSample();
			baseSample = biocom.getBaseSample();
			// An analyst stored on the comment may not be among the well's analysts, so it is
			// added to allow it to be selected.
			if (comboModelAnalyst.getIndexOf(biocom.getAnalystString()) < 0) {
				comboModelAnalyst.addElement(biocom.getAnalystString());
			}
			jComboBoxAnalyst.setSelectedItem(biocom.getAnalystString());
			jComboBoxDisc.setSelectedItem(Discipline.getDisc(biocom.getDiscID()));
			jTextFieldDataSource.setText(biocom.getSource());
			jTextAreaComment.setText(biocom.getText());
			jTextAreaComment.setCaretPosition(biocom.getText().length());

			// Walks the comment list keeping the element before the current one; found matches are
			// tested by reference. For [A, B, C] and biocom B this gives previous A and next C;
			// for C it runs to the end with previous B and next null.
			List<Biocom> list = wellInterp.getComments(biocom.getDiscID());
			Iterator<Biocom> it = list.iterator();
			Biocom current = null;
			previous = null;
			next = null;
			while (it.hasNext()) {
				previous = current;
				current = it.next();
				if (current == biocom && it.hasNext()) {
					next = it.next();
					break;
				}
			}
			jButtonPrevious.setEnabled(previous != null);
			jButtonNext.setEnabled(next != null);
		} else {
			setTitle("Biostratigraphic Comment : Add - " + wellInterp.getHeader().toString());
			// Default to the last analyst chosen during this session
			if (lastAnalystAbr != null) {
				// fillAnalystCombo has already added lastAnalystAbr to the model, so this
				// selection takes effect.
				comboModelAnalyst.setSelectedItem(lastAnalystAbr);
			}
			// Default to the last discipline chosen during this session
			if (lastDisc != null) {
				jComboBoxDisc.setSelectedItem(lastDisc);
			} else {
				// With no saved discipline this session, the discipline of the database user is
				// the default.
				jComboBoxDisc.setSelectedItem(db.getUser().getDiscipline());
			}
			// Add mode has no place in a list of comments, so both navigation buttons are hidden.
			jButtonPrevious.setVisible(false);
			jButtonNext.setVisible(false);
		}
		if (topSample != null) {
			jTextFieldTopSample.setText(topSample.toString(units));
		}
		if (baseSample != null) {
			jTextFieldBaseSample.setText(baseSample.toString(units));
		} else {
			// Cleared explicitly because init also runs again on Previous or Next, which would
			// otherwise leave the last comment's base sample on screen.
			jTextFieldBaseSample.setText(null);
		}
		jTextAreaComment.requestFocusInWindow();

		initFocus();

		// Disable editing rights but allow viewing comment
		if (!well.canWrite(db, null)) {
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
	}

	/**
	 * For keyboard access after modal dialog.
	 */
	private void initFocus() {
		// Tab order starts at the comment text and reaches OK next, then runs through the other
		// controls.
		List<Component> focusOrder = new LinkedList<>();
		focusOrder.add(jTextAreaComment);
		focusOrder.add(jButtonOK);
		focusOrder.add(jButtonHelp);
		focusOrder.add(jButtonCancel);
		focusOrder.add(jComboBoxDisc);
		focusOrder.add(jComboBoxAnalyst);
		focusOrder.add(jButtonAnalyst);
		focusOrder.add(jButtonTopSample);
		focusOrder.add(jButtonBaseSample);
		focusOrder.add(jTextFieldDataSource);
		SbugsFocusTraversalPolicy focusPolicy = new SbugsFocusTraversalPolicy(focusOrder);
		setFocusTraversalPolicy(focusPolicy);
	}

	private void fillAnalystCombo() throws SQLException, SBException {
		// fill with the analysts of the well
		Iterator<AnalystHeader> itr = well.getAnalystHeaderIterator();
		// The blank entry stays at index 0; jButtonAnalystActionPerformed relies on it sorting
		// before every abbreviation.
		comboModelAnalyst.removeAllElements();
		// first element (index=0) will be blank to force the user to always select an
		// analyst
		comboModelAnalyst.addElement("");
		while (itr.hasNext()) {
			AnalystHeader hdr = itr.next();
			String abr = hdr.getAnalyst();
			// Several headers can name the same analyst, so each abbreviation is added once.
			if (comboModelAnalyst.getIndexOf(abr) < 0) {
				comboModelAnalyst.addElement(abr);
			}
		}
		// Keeps the analyst used in this session available even when this well has no header for
		// them.
		if (lastAnalystAbr != null && comboModelAnalyst.getIndexOf(lastAnalystAbr) < 0) {
			comboModelAnalyst.addElement(lastAnalystAbr);
		}
		jComboBoxAnalyst.repaint();
		jComboBoxAnalyst.setSelectedIndex(0);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPaneComment = new javax.swing.JScrollPane();
		// The text area limits the UTF-8 byte length of its content to MAXLEN; saveComment and
		// addText also check the character length.
		jTextAreaComment = TextFieldUtils.buildByteLimitedUTF8TextArea(MAXLEN);
		jComboBoxAnalyst = new javax.swing.JComboBox<>();
		jLabel2 = new javax.swing.JLabel();
		jComboBoxDisc = new javax.swing.JComboBox<>();
		jLabel3 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		jTextFieldTopSample = new javax.swing.JTextField();
		jTextFieldBaseSample = new javax.swing.JTextField();
		jButtonBaseSample = new javax.swing.JButton();
		jButtonTopSample = new javax.swing.JButton();
		jButtonAnalyst = new javax.swing.JButton();
		jLabel5 = new javax.swing.JLabel();
		jTextFieldDataSource = new javax.swing.JTextField();
		jButtonCancel = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jButtonPrevious = new javax.swing.JButton();
		jButtonNext = new javax.swing.JButton();

		// Closing the window disposes the dialog, as Cancel does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(425, 350));

		jTextAreaComment.setColumns(20);
		jTextAreaComment.setFont(jTextAreaComment.getFont());
		jTextAreaComment.setLineWrap(true);
		jTextAreaComment.setRows(5);
		jTextAreaComment.setWrapStyleWord(true);
		jScrollPaneComment.setViewportView(jTextAreaComment);

		jComboBoxAnalyst.setModel(comboModelAnalyst);
		jComboBoxAnalyst.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel2.setText("Analyst:");

		jComboBoxDisc.setModel(comboModelDiscipline);
		jComboBoxDisc.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

		jLabel3.setText("To sample:");

		jLabel4.setText("From sample:");

		// The sample fields are read-only; they change only through the sample buttons and init.
		jTextFieldTopSample.setEditable(false);
		jTextFieldTopSample.setBackground(new java.awt.Color(255, 255, 204));

		jTextFieldBaseSample.setEditable(false);
		jTextFieldBaseSample.setBackground(new java.awt.Color(255, 255, 204));

		jButtonBaseSample.setText("...");
		jButtonBaseSample
				.setToolTipText("Select base sample - to clear depth range, select the same sample as top");
		jButtonBaseSample.putClientProperty("JComponent.sizeVariant", "small");
		jButtonBaseSample.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBaseSampleActionPerformed(evt);
			}
		});

		jButtonTopSample.setText("...");
		jButtonTopSample.setToolTipText("Select top sample");
		jButtonTopSample.putClientProperty("JComponent.sizeVariant", "small");
		jButtonTopSample.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonTopSampleActionPerformed(evt);
			}
		});

		jButtonAnalyst.setText("...");
		jButtonAnalyst.setToolTipText("Select analyst");
		jButtonAnalyst.putClientProperty("JComponent.sizeVariant", "small");
		jButtonAnalyst.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnalystActionPerformed(evt);
			}
		});

		jLabel5.setText("Data source:");

		jTextFieldDataSource.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyTyped(java.awt.event.KeyEvent evt) {
				jTextFieldDataSourceKeyTyped(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.setToolTipText("Press using CTRL + ENTER keys");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonPrevious.setText("Previous");
		jButtonPrevious.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonPreviousActionPerformed(evt);
			}
		});

		jButtonNext.setText("Next");
		jButtonNext.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNextActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(jLabel5)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jTextFieldDataSource, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(0, 0, Short.MAX_VALUE))
					.add(layout.createSequentialGroup()
						.add(jScrollPaneComment)
						.addContainerGap())
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(jButtonPrevious)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonNext)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonHelp)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonCancel)
						.add(11, 11, 11))
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
							.add(layout.createSequentialGroup()
								.add(jLabel2)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jComboBoxAnalyst, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jButtonAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(jComboBoxDisc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 180, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(18, 18, 18)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(jLabel4)
							.add(jLabel3))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
							.add(jTextFieldBaseSample)
							.add(jTextFieldTopSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 133, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(jButtonBaseSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(jButtonTopSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(15, Short.MAX_VALUE))))
		);

		// Makes Cancel, Help and OK equal in width.
		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(jTextFieldTopSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(jLabel4)
							.add(jButtonTopSample))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(jLabel3)
							.add(jTextFieldBaseSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(jButtonBaseSample)))
					.add(layout.createSequentialGroup()
						.add(jComboBoxDisc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(jLabel2)
							.add(jComboBoxAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.add(jButtonAnalyst))))
				.add(19, 19, 19)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel5)
					.add(jTextFieldDataSource, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(jScrollPaneComment, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
				.add(11, 11, 11)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonOK)
					.add(jButtonHelp)
					.add(jButtonPrevious)
					.add(jButtonNext))
				.addContainerGap())
		);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonAnalystActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnalystActionPerformed
		DialogSelectAnalyst dialog;
		try {
			// The dialog is modal, so setVisible below blocks until it closes; a null selectedUser
			// means that nothing was chosen.
			dialog = new DialogSelectAnalyst(this, true, db, true);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
			return;
		}
		dialog.setVisible(true);

		if (dialog.selectedUser != null) {
			// Add new analyst to combobox in alphabetical sequence if not already in list
			if (comboModelAnalyst.getIndexOf(dialog.selectedUser.getAbr()) < 0) {
				// Inserts before the first entry that sorts after the new abbreviation, or at the
				// end. With ["", "ABC", "XYZ"] and "LMN": "LMN" sorts after "" and after "ABC" and
				// before "XYZ", so it goes in at index 2. Because "" sorts first, the blank entry
				// stays at index 0.
				int pos;
				for (pos = 0; pos < comboModelAnalyst.getSize(); pos++) {
					String abr = (String) comboModelAnalyst.getElementAt(pos);
					if (dialog.selectedUser.getAbr().compareTo(abr) < 0) {
						break;
					}
				}
				comboModelAnalyst.insertElementAt(dialog.selectedUser.getAbr(), pos);
				jComboBoxAnalyst.repaint();
			}
			jComboBoxAnalyst.setSelectedItem(dialog.selectedUser.getAbr());
		}
	}//GEN-LAST:event_jButtonAnalystActionPerformed

	private void jButtonBaseSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBaseSampleActionPerformed
		try {
			// The selector opens on the current base sample, or on the top sample when no base has
			// been set.
			DialogSelectSample dialog = new DialogSelectSample(this, true, db,
					well, baseSample != null ? baseSample : topSample, units, false);
			dialog.setLocation(jButtonBaseSample.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				baseSample = dialog.selection;
				// Choosing the same sample as top clears the depth range, as the button's tooltip
				// tells the user.
				if (baseSample != null && baseSample == topSample) {
					baseSample = null;
					jTextFieldBaseSample.setText(null);
				} else {
					jTextFieldBaseSample.setText(baseSample.toString(units));
				}
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonBaseSampleActionPerformed

	private void jButtonTopSampleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonTopSampleActionPerformed
		try {
			// Opens on the current top sample, or on the base sample when no top has been set.
			DialogSelectSample dialog = new DialogSelectSample(this, true, db,
					well, topSample != null ? topSample : baseSample, units, false);
			dialog.setLocation(jButtonTopSample.getLocationOnScreen());
			dialog.setVisible(true);
			if (dialog.isOK()) {
				topSample = dialog.selection;
				jTextFieldTopSample.setText(topSample.toString(units));
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}//GEN-LAST:event_jButtonTopSampleActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// setOK is called only when the save succeeded or nothing had changed; otherwise the
		// dialog stays open with the user's input.
		if (saveComment()) {
			setOK();
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Validates in order (top sample, analyst, analyst id, comment text, length) and stops at the
	 * first failure with a warning. It then adds, deletes or updates the comment and commits. It
	 * returns true when an edit was made or when nothing changed, and false otherwise.
	 */
	private boolean saveComment() {
		if (topSample == null) {
			JOptionPane.showMessageDialog(this, "Select a top sample", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// If top and base are same sample, base is a null value
		if (baseSample == topSample) {
			baseSample = null;
		}
		String analy = (String) jComboBoxAnalyst.getSelectedItem();
		if ((analy == null) || (analy.length() == 0)) {
			JOptionPane.showMessageDialog(this, "Select an analyst", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		int analyst;
		try {
			// The chosen abbreviation is resolved to a user id, which is what the Builder and the
			// change check use.
			analyst = db.getUserID(analy);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error getting analyst", sql, db);
			return false;
		}
		String dataSource = jTextFieldDataSource.getText();
		String comment = jTextAreaComment.getText();
		// No text provided at all
		if (comment.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a comment", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Counts characters, while the text area limits UTF-8 bytes to the same MAXLEN.
		if (comment.length() > MAXLEN) {
			JOptionPane.showMessageDialog(this, "Comment is too long to store in database. The total length must be "
					+ MAXLEN + " characters or less.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		Discipline discID = (Discipline) jComboBoxDisc.getSelectedItem();
		edit = null;
		try {
			if (biocom == null) { // adding new
				// In Add mode a comment of only whitespace saves nothing; edit stays null, so the
				// method returns false and the dialog stays open.
				if (!comment.trim().isEmpty()) { // there is text to be saved so save it to db
					edit = wellInterp.addBiocom(new Biocom.Builder(db, discID, analyst, topSample, comment)
							.source(dataSource)
							.baseSample(baseSample),
							well.getWellID());
				}
				// If the user wants to edit an existing one and the comment has been deleted
				// then he wants to remove it from the DB.
			} else if (comment.trim().isEmpty()
					&& JOptionPane.showConfirmDialog(this, "Delete this comment?", getTitle(),
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Deletion happens only in Edit mode, when the text is blank and the user
				// confirms. If the user answers No, control moves to the change check and then to
				// the update below.
				edit = wellInterp.deleteBiocom(biocom, well.getWellID());
			} // update
				// Proceed with updating only if one of the fields was modified
			else if ((discID == biocom.getDiscipline()) && (comment.equals(biocom.getText()))
					&& (topSample == biocom.getTopSample())
					&& (baseSample == biocom.getBaseSample())
					&& (analyst == biocom.getAnalyst()) && (dataSource.equals(biocom.getSource()))) {
				// Do nothing if nothing in the dialog has changed from the original
				return true;
			} else {
				// Samples are compared by reference above, so choosing another Sample object for
				// the same sample still counts as a change.
				edit = wellInterp.updateBiocom(biocom,
						new Biocom.Builder(db, discID, analyst, topSample, comment)
						.source(dataSource)
						.baseSample(baseSample),
						well.getWellID());
			}
			// Commits only when none of the calls above threw, and also in Add mode when nothing
			// was added.
			db.commit();
		} catch (InvalidFieldException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		// An edit is posted whenever a wellInterp call returned one. Only then are the session's
		// last analyst and discipline saved, so an unchanged comment does not update them.
		if (edit != null) {
			undoSupport.postEdit(edit);
			lastAnalystAbr = jComboBoxAnalyst.getSelectedItem().toString();
			lastDisc = (Discipline) jComboBoxDisc.getSelectedItem();
			return true;
		}
		return false;
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		HelpUtils.openHelp("dialogbiocom.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jTextFieldDataSourceKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldDataSourceKeyTyped
		// Beeps when SB.lenField returns true for the data-source field and the DSLEN limit.
		if (SB.lenField(jTextFieldDataSource, DSLEN, evt)) {
			getToolkit().beep();
		}
	}//GEN-LAST:event_jTextFieldDataSourceKeyTyped

	private void jButtonPreviousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousActionPerformed
		// The current comment is saved first; if validation or the save fails, the dialog stays on
		// it. init then reloads every field and works out new neighbours for the comment reached.
		if (saveComment()) {
			biocom = previous;
			try {
				init();
			} catch (SBException sbe) {
				StackError.showStackError("Error", sbe);
			} catch (RuntimeException re) {
				StackError.showStackError("", re);
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
		}
	}//GEN-LAST:event_jButtonPreviousActionPerformed

	private void jButtonNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
		// Same sequence as Previous, but moving to the following comment of the same discipline.
		if (saveComment()) {
			biocom = next;
			try {
				init();
			} catch (SBException sbe) {
				StackError.showStackError("Error", sbe);
			} catch (RuntimeException re) {
				StackError.showStackError("", re);
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
		}
	}//GEN-LAST:event_jButtonNextActionPerformed

	/**
	 * Appends text to the comment, separated by ", ", so other code can build the comment up piece
	 * by piece.
	 */
	void addText(String text) {
		if (text.trim().length() == 0) { // skip all-whitespace, or blank
			return;
		}

		String existingText = jTextAreaComment.getText();
		if (existingText.length() > 0) {
			existingText += ", ";
		}
		existingText += text;
		// Cuts the text to MAXLEN - 1 characters. With 1195 existing characters plus ", " and
		// "abcd", the total of 1201 becomes 1199.
		if (existingText.length() > MAXLEN) {
			existingText = existingText.substring(0, MAXLEN - 1);
		}
		jTextAreaComment.setText(existingText);
		jTextAreaComment.repaint();
	}

	void setAnalyst(String analyst) {
		// The analyst combo is not set editable here, so an abbreviation missing from its list
		// leaves the selection unchanged.
		jComboBoxAnalyst.setSelectedItem(analyst);
	}

	void setDiscipline(Discipline disc) {
		jComboBoxDisc.setSelectedItem(disc);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAnalyst;
	private javax.swing.JButton jButtonBaseSample;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonNext;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonPrevious;
	private javax.swing.JButton jButtonTopSample;
	private javax.swing.JComboBox jComboBoxAnalyst;
	private javax.swing.JComboBox jComboBoxDisc;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JScrollPane jScrollPaneComment;
	private javax.swing.JTextArea jTextAreaComment;
	private javax.swing.JTextField jTextFieldBaseSample;
	private javax.swing.JTextField jTextFieldDataSource;
	private javax.swing.JTextField jTextFieldTopSample;
	// End of variables declaration//GEN-END:variables
}
