/*
 * Swing dialog that adds a new sequence pick to a well interpretation, or edits an existing one.
 * Both constructors store the context, build the widgets, then call init. init fills the fields
 * from the pick being edited or from the sample and surface passed in, picks a starting scheme,
 * and disables OK when the well cannot be written. The sample and surface buttons open modal
 * selectors that replace the sample and surface fields. OK requires both, saves through the well
 * interpretation, commits, notifies observers, records the scheme for next time, and marks the
 * dialog OK so getPick can return the saved pick.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.Lastval;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Surface;
import model3.Well;
import model3.WellInterp;
import model3.wellinterp.InterpEdit;

import org.jdesktop.layout.GroupLayout;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Add or edit a sequence pick in a well interpretation
 *
 */

public class DialogSQPick extends SBDialog {

	/**
	 * Used for every scheme lookup, the Lastval read and write, the permission check and both
	 * commits in the OK handler.
	 */
	private final SBdb db;
	private final Well well;
    private final WellInterp wellInterp;
	/**
	 * Passed to Sample.toString whenever the depth field is filled, both in init and after a new
	 * sample is chosen.
	 */
	private final char units; 					// depth units for display
	/**
	 * Starts as the constructor argument, is replaced by the pick's own sample when editing, and
	 * is replaced again by the sample selector; OK refuses to save while it is null.
	 */
	private Sample sample;
	/**
	 * Same lifecycle as sample: overwritten from the pick in edit mode and by the surface
	 * selector; OK refuses to save while it is null.
	 */
	private Surface surface=null;  				// surface assignment
	/**
	 * Static, so it is shared by every instance of this dialog. It is set only when the surface
	 * selector returns a surface different from the current one. It then serves as the preselected
	 * row when the current surface is absent from the list.
	 */
	private static Surface lastSurface=null;		// remember last surface so can default to it
	/**
	 * Null means add mode; init and the OK handler branch on it. After a successful save it holds
	 * the pick returned by the interpretation.
	 */
	private SQPick pick;							// the pick inserted/edited

	/**
	 * Installed on jComboBoxScheme in initComponents and filled by fillSchemeCombo.
	 */
	private final DefaultComboBoxModel comboModelScheme = new DefaultComboBoxModel();
	/**
	 * Character limit handed to TextFieldUtils when the informal-name field is built.
	 */
	private static final int INF_LEN = 80;			// maximum length for informal name text field 

	/**
	 * Add sequence pick to well
	 *
	 * @param parent Frame
	 * @param modal Is Dialog modal?
	 * @param db DB
	 * @param scheme Scheme with which to initialize sequence pick; if null use last 
	 * @param well Well in well interpretation
	 * @param wellInterp Well interpretation in which to add pick
	 * @param units depth units for display
	 * @param pick Pick to edit
	 * @param sample Selected sample (user picked in interpretation editor)
	 * @param surface Surface selected in interpretation editor 
	 * @throws SQLException on DB error 
	 */
	public DialogSQPick(Frame parent, boolean modal, SBdb db, IGDScheme scheme, Well well, WellInterp 
            wellInterp, char units, SQPick pick, Sample sample, Surface surface ) throws SQLException {
		super(parent, modal);
		this.db = db;
		this.well = well;
		this.units = units;
        this.wellInterp = wellInterp;
		this.sample = sample;
		this.surface = surface;
		this.pick = pick;
		// Fields must be assigned before init, which reads pick, sample, surface and well.
		// initComponents must run before init, because init writes into the widgets it creates.
		initComponents();
		init(scheme); 
	}

	/**
	 * Add sequence pick to well
	 *
	 * @param parent Dialog
	 * @param modal Is Dialog modal?
	 * @param db DB
	 * @param scheme If not null set the starting scheme to this one 
	 * @param well Well in well interpretation
	 * @param wellInterp Well interpretation in which to add pick
	 * @param units depth units for display
	 * @param pick Pick to edit
	 * @param sample Selected sample (user picked in interpretation editor)
	 * @param surface Surface selected in interpretation editor
	 * @throws SQLException on DB error 
	 */
	public DialogSQPick(Dialog parent, boolean modal, SBdb db, IGDScheme scheme, Well well, WellInterp 
        wellInterp, char units, SQPick pick, Sample sample, Surface surface ) throws SQLException {
		super(parent, modal);
		this.db = db;
		this.well = well;
		this.units = units;
		this.wellInterp = wellInterp;
		this.sample = sample;
		this.surface = surface;
		this.pick = pick;
		// Same sequence as the Frame constructor; only the parent type differs.
		initComponents();
		init(scheme);
	}

	/**
	 * Requires non-null well and wellInterp; in edit mode the pick's surface must be non-null,
	 * since its scheme ID is read below.
	 */
	private void init(IGDScheme scheme) throws SQLException {
		if (pick == null) {
			this.setTitle("Sequence Pick : Add to Well");
		} else {
			// In edit mode the sample and surface passed to the constructor are discarded in
			// favour of the pick's own values.
			sample = pick.getSample();			// retrieve Sample from pick
			surface = pick.getSurface();
			jCheckBoxQuestionable.setSelected(pick.isQuestionable());

			this.setTitle("Sequence Pick : Edit in well");
			// A null informal name is shown as an empty field rather than the text "null".
			if (pick.getInfName() != null) {
				jTextFieldInformal.setText(pick.getInfName());
			} else {
				jTextFieldInformal.setText("");
			}
			jCheckBoxObserved.setSelected(pick.isObserved());
		}
		// With no sample the depth field stays blank, and OK will report that a sample must be
		// selected.
		if (sample != null) {
			jTextFieldDepth.setText(sample.toString(units));
		}
		// The boundary is only set when a surface is known; otherwise the combo keeps the first
		// entry of IGDIntervalZone.bnds, which DefaultComboBoxModel selects on construction.
		if (surface != null) {
			jTextFieldSurface.setText(surface.toString());
			jTextFieldSurfaceType.setText(surface.getTypeString());
			if (pick != null) {
				jComboBoxBoundary.setSelectedItem(pick.getBnd()); // boundary of the pick being edited
			} else {
				setBndDefault();					// auto-set the boundary value based on surface type
			}
		}

		// The combo must be filled first, because JComboBox.setSelectedItem on a non-editable
		// combo only selects an item equal to one already in the list. Unknown schemes are
		// silently ignored.
		fillSchemeCombo();
		if (pick != null) {
			// When editing, the scheme is the one owning the pick's surface, whatever scheme was
			// passed in.
			jComboBoxScheme.setSelectedItem(db.getIGDScheme(pick.getSurface().getSchID()));
		} else if (scheme != null) {
			jComboBoxScheme.setSelectedItem(scheme);
		} else {									// default to the last scheme saved
			// The same key is written by the OK handler, so a new pick starts on the scheme last
			// saved. A value of zero or less is treated as none stored.
			int lastSchID = Lastval.getInt(db, "SCH_ID:21");
			if (lastSchID > 0) {
				IGDScheme lastScheme = db.getIGDScheme(lastSchID);
				if (lastScheme != null) {
					jComboBoxScheme.setSelectedItem(lastScheme);
				}
			}
		}
		// When the well is read-only, OK is disabled and its tooltip gives the reason. Cancel
		// becomes the default button, so Enter closes the dialog instead of pressing a disabled
		// button.
		if (!well.canWrite(db, null)) {				// cannot write to well?
			jButtonOK.setEnabled(false);			// disable the OK button
			jButtonOK.setToolTipText(well.getDeniedReason(db, "well", false));
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
		// Packed again after the text fields are filled so the window fits their contents.
		pack();
	}

	/**
	 * Asks the database for scheme objects matching the interpretation's schemes (both calls take
	 * 10), copies them into a new list and sorts it by IGDScheme's natural order. Sorting the copy
	 * leaves coll itself unchanged. Items are appended without clearing the model; init calls this
	 * once, on an empty model.
	 */
	private void fillSchemeCombo() throws SQLException {
        Collection<IGDScheme> coll = db.getIGDSchemes(10, wellInterp.getIGDSchemes(
            10));
        List<IGDScheme> sortedList = new LinkedList<>(coll);
        Collections.sort(sortedList);
        for (IGDScheme scheme : sortedList) {
            jComboBoxScheme.addItem(scheme);
        }
        jComboBoxScheme.repaint();
    }

	// set surface boundary default
	private void setBndDefault() {
		switch (surface.getType()) {
			case CC:
			case SB:
				jComboBoxBoundary.setSelectedItem(IGDIntervalZone.getBoundary(4));
				break;
			case MFS:
				jComboBoxBoundary.setSelectedItem(IGDIntervalZone.getBoundary(3));
				break;
			case TS:
				jComboBoxBoundary.setSelectedItem(IGDIntervalZone.getBoundary(2));
				break;
			default:
				break;
		}
	}

	// build the dialog's components and layout
	private void initComponents() 
    {
        // Widgets are created before any property or listener is set, since the layout below
        // refers to all of them.
        jLabel2 = new javax.swing.JLabel();
        jTextFieldDepth = new javax.swing.JTextField();
        jButtonSample = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldSurface = new javax.swing.JTextField();
        jButtonSurface = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jComboBoxScheme = new javax.swing.JComboBox();
        jLabel4 = new javax.swing.JLabel();
        jCheckBoxQuestionable = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldSurfaceType = new javax.swing.JTextField();
        jComboBoxBoundary = new javax.swing.JComboBox();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        // Built by TextFieldUtils instead of a plain JTextField so that input is capped at
        // INF_LEN, 80 characters.
        jTextFieldInformal = TextFieldUtils.buildLimitedLengthTextField(INF_LEN);
        jCheckBoxObserved = new javax.swing.JCheckBox();

        // Closing the window disposes it without calling setOK, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Sample depth:");

        // The depth field is read-only; it changes only through init or the sample selector, which
        // keeps it in step with the sample field.
        jTextFieldDepth.setEditable(false);
        jTextFieldDepth.setBackground(new java.awt.Color(255, 255, 204));

        jButtonSample.setText("...");
        jButtonSample.setToolTipText("Select sample");
        // Look-and-feel client property requesting the small button size; look and feels that do
        // not read it ignore it.
        jButtonSample.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSample.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSampleActionPerformed(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("Surface:");

        jTextFieldSurface.setEditable(false);
        jTextFieldSurface.setBackground(new java.awt.Color(255, 255, 204));

        jButtonSurface.setText("...");
        jButtonSurface.setToolTipText("Select surface / type");
        jButtonSurface.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSurface.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSurfaceActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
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

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // Shows up to 30 schemes before the popup scrolls.
        jComboBoxScheme.setMaximumRowCount(30);
        jComboBoxScheme.setModel(comboModelScheme);
        jComboBoxScheme.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText("Scheme:");

        jCheckBoxQuestionable.setText("Questionable");

        jLabel1.setText("Type:");

        jTextFieldSurfaceType.setEditable(false);
        jTextFieldSurfaceType.setBackground(new java.awt.Color(255, 255, 204));

        // Items come from IGDIntervalZone.bnds, and the OK handler casts the selection to String
        // before converting it back to a boundary type.
        jComboBoxBoundary.setModel(new DefaultComboBoxModel(IGDIntervalZone.bnds));
        jComboBoxBoundary.setToolTipText("Select boundary type");
        jComboBoxBoundary.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel5.setText("Boundary:");

        jLabel6.setText("Informal:");

        jTextFieldInformal.setToolTipText("Enter informal name (optional)");

        // New picks default to observed; init overwrites this with the pick's flag when editing.
        jCheckBoxObserved.setSelected(true);
        jCheckBoxObserved.setText("Observed");

        // Uses the org.jdesktop swing-layout GroupLayout: labels in a trailing-aligned column,
        // fields to their right, and the three buttons right-aligned on the bottom row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, jSeparator1)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel2)
                                        .add(GroupLayout.TRAILING, jLabel4))
                                    .add(GroupLayout.TRAILING, jLabel3)
                                    .add(GroupLayout.TRAILING, jLabel6))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                            .add(jTextFieldInformal, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                                            .add(jTextFieldSurface))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jLabel5)
                                            .add(jLabel1))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                .add(jTextFieldSurfaceType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 68, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                            .add(jComboBoxBoundary, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                                    .add(layout.createSequentialGroup()
                                        .add(jCheckBoxObserved)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(jCheckBoxQuestionable))
                                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(jTextFieldDepth, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
                                        .add(7, 7, 7)
                                        .add(jButtonSample, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                    .add(GroupLayout.TRAILING, jComboBoxScheme, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(0, 0, Short.MAX_VALUE)))
                        .add(0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );

        // Forces the three labels to one width so their fields start at the same x position.
        layout.linkSize(new java.awt.Component[] {jLabel2, jLabel3, jLabel4}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(11, 11, 11)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jButtonSample)
                    .add(jTextFieldDepth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(4, 4, 4)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(jComboBoxScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextFieldSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jButtonSurface)
                    .add(jTextFieldSurfaceType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxBoundary, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5)
                    .add(jTextFieldInformal, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jCheckBoxQuestionable)
                    .add(jCheckBoxObserved))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 11, Short.MAX_VALUE)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(jButtonOK))
                .addContainerGap())
        );
        // Gives the dialog its preferred size before init runs; init packs again after filling the
        // fields.
        pack();
    }

	/**
	 * Opens the sample selector on the current well, preselecting the current sample. Its table
	 * model is tied to this interpretation before display.
	 */
	private void jButtonSampleActionPerformed(java.awt.event.ActionEvent evt) 
    {
		DialogSelectSample dialog;
		try {
			dialog = new DialogSelectSample(this,true,db,well,sample,units,true);
			dialog.getTableModel().setInterp(well, wellInterp, db);
		} catch (SBException ex) {				
			// Errors are routed to different handlers by exception type, and either kind aborts
			// without changing the sample.
			StackError.showStackError("Error opening dialog", ex);
			return;
		} catch (SQLException ex) {				
			FrameRensaza.showStackError("Error opening dialog", ex, db);
			return;
		}	
		dialog.setLocation(jButtonSample.getLocationOnScreen());			// place dialog at button
		// The selector is modal, so setVisible blocks until it closes. The result is read only
		// after that.
		dialog.setVisible(true);
		if (dialog.isOK()) {
			// Cancelling the selector leaves the previous sample and depth text untouched.
			sample = dialog.selection;
			jTextFieldDepth.setText(sample.toString(units));
		}
	}

	/**
	 * Lists the surfaces of whatever scheme the combo currently shows, so changing the scheme
	 * first changes the choices offered.
	 */
	private void jButtonSurfaceActionPerformed(java.awt.event.ActionEvent evt) 
    {	
		TableModelSurfaces model = new TableModelSurfaces((IGDScheme)jComboBoxScheme.getSelectedItem());
		DialogTable dialog = new DialogTable(this, true, model,"Select Surface", true);			// Surface selector dialog		
		model.setupTable(dialog.getTable());
		try {							// default to surface assigned to pick or surface last used
			// Preselection order: the current surface if it is in this scheme's list, otherwise
			// the last surface chosen in any instance, otherwise no row.
			if ((surface != null) && (model.getIndexOf(surface) >= 0)) {			// is current surface in list?
				dialog.setSelectedRow(model.getIndexOf(surface));
			} else if	((lastSurface != null) &&			// use last value if it is non-undefined and is in list
					(model.getIndexOf(lastSurface) >= 0)) {
				dialog.setSelectedRow(model.getIndexOf(lastSurface));
			}
		} catch (SQLException sqle) {
			// A lookup failure is only printed; the selector still opens, just without a
			// preselected row.
			sqle.printStackTrace();
		}
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			// The selected row index is mapped back through scheme.getSurfacesX(), which relies on
			// the table rows following that list's order.
			Surface s = model.scheme.getSurfacesX().get(dialog.getSelectedRow());
			if (s != null) {			
				// This is a reference comparison. Reselecting the same surface leaves the informal
				// name and boundary untouched. A different surface clears the informal name,
				// resets the boundary from its type and updates the shared lastSurface.
				if (s != surface) {
					lastSurface = s;
					surface = s;
					jTextFieldSurface.setText(surface.toString());
					jTextFieldSurfaceType.setText(surface.getTypeString());
					jTextFieldInformal.setText("");
					setBndDefault();					// auto-set the boundary value based on surface type
				}
			}
		}
	}//GEN-LAST:event_jButtonSurfaceActionPerformed

	/**
	 * Checks the surface first, then the sample, and stops at the first missing one with an error
	 * message, leaving the dialog open.
	 */
	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) 
    {
		if (surface == null) {
			JOptionPane.showMessageDialog(this,
				"Select a surface", this.getTitle(),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (sample == null) {
			JOptionPane.showMessageDialog(this,
				"Select a sample", this.getTitle(),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Converts the displayed boundary string back to the integer type the builder expects.
		int bndInt = IGDIntervalZone.getBoundaryTypeFromString((String) jComboBoxBoundary.getSelectedItem());

		// The builder carries all the user's choices. The interpretation performs the actual
		// insert or update, so the same builder serves both modes.
		SQPick.Builder builder = new SQPick.Builder(db, surface, sample, bndInt);
		builder.informalName(jTextFieldInformal.getText())
				.questionable(jCheckBoxQuestionable.isSelected())
				.observed(jCheckBoxObserved.isSelected());
		try {
			if (pick != null) {				// existing pick
			    // An update returns an edit record, and its notifier is taken as the updated pick,
			    // so later calls to getPick see the new state.
			    InterpEdit<SQPick>  edit = wellInterp.updateSQPick(pick,well, builder);
			    pick = edit.getNotifier();
			} else {						// new pick
				pick = wellInterp.addSQPick(well,builder);
			}
            // The pick is committed before observers are told, and separately from the scheme
            // bookkeeping. A failure while storing the last scheme therefore cannot roll back the
            // saved pick.
            db.commit();
            wellInterp.notifyObservers(pick);
			// Stores the scheme of the saved pick's surface, which init reads back for the next
			// new pick.
			Lastval.putInt(db, "SCH_ID:21", pick.getSurface().getSchID());		// remember the last scheme saved
            db.commit();
			// Reached only when every step succeeded. Any listed exception shows an error and
			// leaves the dialog open, so the user can correct the input or cancel.
			setOK();
		} catch (SQLException | SBException | SBPermissionException | InvalidFieldException | RuntimeException ex) {
			SbugsExceptionHandler.showStackError("Error saving pick", ex, this);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	/**
	 * Disposes without setOK; pick keeps whatever value it held.
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	/**
	 * Opens the help page for this dialog.
	 */
	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
		HelpUtils.openHelp("dialogsqpick.html" );
	}//GEN-LAST:event_jButtonHelpActionPerformed
	/**
	 * Get the pick
	 *
	 * @return Pick inserted or edited, or the pick passed in (possibly null) if not saved 
	 */
    SQPick getPick()
    {
        // After a successful OK, this is the pick returned by the interpretation rather than the
        // object passed to the constructor.
        return (pick);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSample;
    private javax.swing.JButton jButtonSurface;
    private javax.swing.JCheckBox jCheckBoxObserved;
    private javax.swing.JCheckBox jCheckBoxQuestionable;
    /**
     * Holds the boundary strings from IGDIntervalZone.bnds; its selection is read as a String by
     * the OK handler.
     */
    private javax.swing.JComboBox jComboBoxBoundary;
    /**
     * Holds IGDScheme objects sorted by fillSchemeCombo; the surface button casts the selection
     * back to IGDScheme.
     */
    private javax.swing.JComboBox jComboBoxScheme;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField jTextFieldDepth;
    private javax.swing.JTextField jTextFieldInformal;
    private javax.swing.JTextField jTextFieldSurface;
    private javax.swing.JTextField jTextFieldSurfaceType;
    // End of variables declaration
}
