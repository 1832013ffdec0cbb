/*
 * Swing dialog for adding or editing one event of a composite standard: the event picked from a
 * dictionary, its type (top, base or single), a CSU or age value, a confidence and a comment. Both
 * constructors settle a CompositeStandardEvent.Builder and a title, then call initComponents to
 * build the controls and init to fill them from the builder. The event chooser and setEventType
 * keep the type radio buttons in line with what the chosen event supports. OK validates the
 * controls and writes them into the builder; with no composite it simply calls setOK, otherwise it
 * adds or updates the event in the composite, commits the database and notifies the composite's
 * observers.
 */
package rensaza.model2.event;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rensaza.DialogSelectEvent;
import rensaza.FrameRensaza;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogCmpStdEvent extends SBDialog {

	/**
	 * Length limits handed to the SB key-filter helpers in the key handlers; a true result from
	 * those helpers makes the dialog beep.
	 */
	private static final int NAMELEN = 100;
	private static final int CSULEN = 6;
	private static final int COMMENTSLEN = 1000;

	private final SBdb db;
	/**
	 * Null when built from the JDialog constructor; OK then skips the duplicate and CSU-order
	 * checks and writes nothing to the database.
	 */
	private final CompositeStandard cmpStd;
	/**
	 * Non-null only when the JFrame constructor is given an existing event to edit; init then
	 * locks the type and event controls, and OK updates this event instead of adding a new one.
	 */
	final CompositeStandardEvent cmpStdEvent;
	/**
	 * Receives the control values when OK is pressed; in the JDialog constructor a non-null
	 * builder from the caller is stored as is, so the caller's own object is the one that gets
	 * changed.
	 */
	final CompositeStandardEvent.Builder builder;

	/**
	 * Offers every Confidence constant in the combo box, so the cast of the selected item in OK
	 * holds.
	 */
	private final DefaultComboBoxModel confModel = new DefaultComboBoxModel(Confidence.values());

	/**
	 * Works on a builder alone, with no composite and no stored event; a null builder means a new
	 * event, and the title ("Add" or "Edit") is set before init, which reads it.
	 */
	public DialogCmpStdEvent(JDialog parent, boolean modal, SBdb db, CompositeStandardEvent.Builder builder, 
			boolean isAgeScale) {
		super(parent,modal);
		this.db = db;
		this.cmpStd = null;
		this.cmpStdEvent = null;
		if (builder == null) { // adding new
			setTitle("Event : Add");
			this.builder = new CompositeStandardEvent.Builder();
		} else {
			setTitle("Event : Edit");
			this.builder = builder;
		}
		// initComponents has to run first, because init writes into the controls that it creates.
		initComponents();
		init(isAgeScale);
		// Runs after init because init's setEventType may have re-enabled the radio buttons; an
		// inherited builder keeps its event and type fixed.
		if (this.builder.inheritedFromParent) {
			jButtonEvent.setEnabled(false);
			jRadioButtonBase.setEnabled(false);
			jRadioButtonTop.setEnabled(false);
			jRadioButtonSingle.setEnabled(false);
		}
	}
	
	/** 
	 * create instance showing modal window
	 * @param parent
	 * @param modal 
	 * @param db
	 * @param cmpStd
	 * @param event - if null this is an add, else an edit
	 * @param builder - if not null then put in composite
	 * @throws SQLException 
	 */
	public DialogCmpStdEvent(JFrame parent, boolean modal, SBdb db, CompositeStandard cmpStd,
			CompositeStandardEvent event, CompositeStandardEvent.Builder builder) throws SQLException {
		
		// The composite is required; the builder and event arguments pick one of three modes
		// below, and the title chosen there also steers init.
		super(parent,modal);
		if (cmpStd == null) {
			throw new IllegalArgumentException("Composite is null");
		}
			
		this.db = db;
		this.cmpStd = cmpStd;
		this.cmpStdEvent = event;
		// A supplied builder means an add with values already filled in; an event alone means an
		// edit, whose builder is built with copyOf and then given the event explicitly; neither
		// means a blank add.
		if (builder != null) {
			assert event == null; // only one of these must be set
			this.builder = builder;
			setTitle("Event : Add");
		} else if (event != null) { // edit
			this.builder = CompositeStandardEvent.Builder.copyOf(event);
			this.builder.event(event.getEvent());
			setTitle("Event : Edit");
		} else { // add
			this.builder = new CompositeStandardEvent.Builder();
			setTitle("Event : Add");
		}
		initComponents();
		init(cmpStd.isAgeScale());
		// Runs after init, so when writing is denied this tooltip, which gives the composite's
		// stated reason, replaces the read-only text that init may have set.
		if (!cmpStd.canWrite(db, null)){
			jButtonOK.setEnabled(false); 
			jButtonOK.setToolTipText(cmpStd.getDeniedReason(db, "composite standard", false) );
		}
	}


	/** Fills the controls from the builder. */
	private void init(boolean isAgeScale) {
		
		// An already chosen event shows its name and limits the type buttons to the types that
		// event supports.
		if (builder.getEvent() != null) {
			jTextFieldEventName.setText(builder.getEvent().toString(true, false, false, false));
			setEventType();
		}

		if (builder.getType() != null) {
			switch (builder.getType()) {
			case TOP: jRadioButtonTop.setSelected(true); break;
			case BASE: jRadioButtonBase.setSelected(true); break;
			case SINGLE: jRadioButtonSingle.setSelected(true); break;
			default: assert false; break;
			}
		}
		
		// The CSU field is left blank only when adding with a CSU that is not above zero, so a new
		// event needs a value typed in; an edit shows the stored value, zero included.
		if (!getTitle().contains("Add") || builder.getCSU() > 0)
			jTextFieldCSU.setText(builder.getCSU()+"");
		jComboBoxConfidence.setSelectedItem(builder.getConfidence());
		// In edit mode the event and its type cannot change, which matches OK's update path, as
		// that path only writes CSU, error limits, confidence and comment.
		if (cmpStdEvent != null) {
			jRadioButtonBase.setEnabled(false);
			jRadioButtonSingle.setEnabled(false);
			jRadioButtonTop.setEnabled(false);
			jButtonEvent.setEnabled(false);			
		}
		jTextAreaComment.setText(builder.getComments());
		// Only the top and base labels come from CompositeStandardEvent; the single label keeps
		// the text set in initComponents.
		jRadioButtonTop.setText(CompositeStandardEvent.getEvTypeString(EventType.TOP));
		jRadioButtonBase.setText(CompositeStandardEvent.getEvTypeString(EventType.BASE));
		if (isAgeScale)
			jLabelCSUAge.setText("Age:");
		else
			jLabelCSUAge.setText("CSU:");
		// Enter triggers OK only when the composite can be written or there is no composite; if
		// the permission check throws, the trace is printed and neither branch runs, so there is
		// no default button and OK stays enabled.
		try {
			if (cmpStd != null && db.isConnected() && 
				!cmpStd.canWrite(db, null)) {
				jButtonOK.setEnabled(false); 
				jButtonOK.setToolTipText("This is a read-only Composite Standard");
			} else {
				this.getRootPane().setDefaultButton(jButtonOK);
			}
		} catch (SQLException sqle) { sqle.printStackTrace(); }
	}

	/**
	 * Each type button is enabled only when the current event supports that type; the caller must
	 * make sure the builder already holds an event.
	 */
	private void setEventType() {
		jRadioButtonTop.setEnabled(builder.getEvent().hasEvType(EventType.TOP));
		jRadioButtonBase.setEnabled(builder.getEvent().hasEvType(EventType.BASE));
		jRadioButtonSingle.setEnabled(builder.getEvent().hasEvType(EventType.SINGLE));
	}
	
	/**
	 * Controls created by initComponents; they stay null until it runs.
	 */
	private ButtonGroup buttonGroupType;
	private JButton jButtonCancel;
	private JButton jButtonEvent;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JComboBox jComboBoxConfidence;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabelCSUAge;
	private JPanel jPanel1;
	private JRadioButton jRadioButtonBase;
	private JRadioButton jRadioButtonSingle;
	private JRadioButton jRadioButtonTop;
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaComment;
	private JTextField jTextFieldCSU;
	private JTextField jTextFieldEventName;
	
	/**
	 * Creates the controls, connects each listener to its handler method below, lays everything
	 * out with GroupLayout and packs the dialog, which cannot be resized.
	 */
	private void initComponents() {
		buttonGroupType = new ButtonGroup();
		jButtonEvent = new JButton();
		jTextFieldCSU = new JTextField();
		jTextFieldEventName = new JTextField();
		jLabelCSUAge = new JLabel();
		jLabel2 = new JLabel();
		jPanel1 = new JPanel();
		jRadioButtonTop = new JRadioButton();
		jRadioButtonBase = new JRadioButton();
		jRadioButtonSingle = new JRadioButton();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTextAreaComment = new JTextArea();
		jLabel3 = new JLabel();
		jComboBoxConfidence = new JComboBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		jButtonEvent.setText("...");
		jButtonEvent.setToolTipText("Choose name from Event Dictionary");
		jButtonEvent.putClientProperty("JComponent.sizeVariant", "small");
		jButtonEvent.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonEventActionPerformed(evt);
			}
		});
		jTextFieldCSU.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent evt) {
				jTextFieldCSUFocusGained(evt);
			}
		});
		jTextFieldCSU.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent evt) {
				jTextFieldCSUKeyTyped(evt);
			}
		});
		// The name cannot be typed; it is set only from the event chooser or from the builder in
		// init.
		jTextFieldEventName.setEditable(false);
		jTextFieldEventName.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent evt) {
				jTextFieldEventNameKeyTyped(evt);
			}
		});
		jLabelCSUAge.setText("CSU/Age:");
		jLabel2.setText("Event name:");
		jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Event Type",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"),
				UIManager.getColor("TitledBorder.titleColor")));
		buttonGroupType.add(jRadioButtonTop);
		jRadioButtonTop.setText("Top event");
		jRadioButtonTop.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonTop.setMargin(new Insets(0, 0, 0, 0));
		buttonGroupType.add(jRadioButtonBase);
		jRadioButtonBase.setText("Base event");
		jRadioButtonBase.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonBase.setMargin(new Insets(0, 0, 0, 0));
		buttonGroupType.add(jRadioButtonSingle);
		jRadioButtonSingle.setText("Single event");
		jRadioButtonSingle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonSingle.setMargin(new Insets(0, 0, 0, 0));
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout
				.createSequentialGroup().addContainerGap().add(jRadioButtonTop).addPreferredGap(
						LayoutStyle.UNRELATED).add(jRadioButtonBase).addPreferredGap(LayoutStyle.UNRELATED).add(
						jRadioButtonSingle).addContainerGap(123, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jRadioButtonTop).add(
						jRadioButtonBase).add(jRadioButtonSingle)).addContainerGap()));
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jLabel1.setText("Comment / reference:");
		jTextAreaComment.setColumns(20);
		jTextAreaComment.setFont(jTextAreaComment.getFont());
		jTextAreaComment.setLineWrap(true);
		jTextAreaComment.setRows(3);
		jTextAreaComment.setWrapStyleWord(true);
		jTextAreaComment.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent evt) {
				jTextAreaCommentKeyTyped(evt);
			}
		});
		jScrollPane1.setViewportView(jTextAreaComment);
		jLabel3.setText("Confidence:");
		jComboBoxConfidence.setModel(confModel);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING,
								layout.createSequentialGroup().add(
										layout.createParallelGroup(GroupLayout.TRAILING).add(jLabel2).add(jLabelCSUAge)).addPreferredGap(
										LayoutStyle.RELATED).add(
										layout.createParallelGroup(GroupLayout.LEADING).add(
												layout.createSequentialGroup().add(jTextFieldCSU, GroupLayout.PREFERRED_SIZE,
														84, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jLabel3).addPreferredGap(
														LayoutStyle.RELATED).add(jComboBoxConfidence, 0, GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)).add(jTextFieldEventName, GroupLayout.DEFAULT_SIZE, 281,
														Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(
										jButtonEvent, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).add(
								GroupLayout.TRAILING,
								layout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(jButtonOK).addPreferredGap(
										LayoutStyle.RELATED).add(jButtonHelp).addPreferredGap(LayoutStyle.RELATED).add(
										jButtonCancel)).add(layout.createSequentialGroup().add(jLabel1).add(0, 0,
								Short.MAX_VALUE)).add(jScrollPane1)).addContainerGap()));
		// Gives OK, Help and Cancel the same width.
		layout.linkSize(new Component[] { jButtonCancel, jButtonHelp, jButtonOK }, GroupLayout.HORIZONTAL);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelCSUAge).add(jTextFieldCSU,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jLabel3).add(
								jComboBoxConfidence, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
						layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(jButtonEvent).add(
								jTextFieldEventName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(jPanel1,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED).add(jLabel1)
						.addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE,
								63, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(
								layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonCancel).add(jButtonHelp).add(
										jButtonOK)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		pack();
	}

	/**
	 * The wait cursor covers building the chooser and is reset before the modal chooser is shown;
	 * finally resets it again when construction fails. If the chooser closes with nothing
	 * selected, the builder and the name field are left unchanged.
	 */
	private void jButtonEventActionPerformed(ActionEvent evt) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DialogSelectEvent dialog =new DialogSelectEvent(this,true, db, builder.getEvent(), null, false);
			dialog.setLocationRelativeTo( this);
			setCursor(Cursor.getDefaultCursor());

			dialog.setVisible(true);
			if (dialog.getSelectedItem() != null) {
				builder.event(dialog.getSelectedItem());
				jTextFieldEventName.setText(builder.getEvent().toString(true, false, false, false));
				setEventType();
			}
		} catch (SBException | SQLException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e) ;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * Selecting the whole text on focus makes the first typed key replace the old value.
	 */
	private void jTextFieldCSUFocusGained(FocusEvent evt) {
		jTextFieldCSU.setSelectionStart(0);
		jTextFieldCSU.setSelectionEnd(jTextFieldCSU.getText().length());
	}

	/**
	 * CSULEN and the false flag are passed to SB.floatFieldVal; a true result means a beep.
	 */
	private void jTextFieldCSUKeyTyped(KeyEvent evt) {
		if (SB.floatFieldVal(jTextFieldCSU,CSULEN,evt,false))
			this.getToolkit().beep();
	}

	private void jTextFieldEventNameKeyTyped(KeyEvent evt) {
		if (SB.lenField(jTextFieldEventName,NAMELEN, evt))
			this.getToolkit().beep();

	}

	/**
	 * Checks the type selection, then the event, then a non-empty CSU; each failure shows a
	 * message and returns with the dialog still open and the builder not yet written. Then it
	 * fills the builder, runs the composite checks and saves, and only a successful save reaches
	 * setOK.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		EventType type;

		if (buttonGroupType.getSelection() == null) {
			JOptionPane.showMessageDialog(this, "Select an event type", 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (builder.getEvent() == null) {
			JOptionPane.showMessageDialog(this, "Select an event", 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (jTextFieldCSU.getText().trim().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a value for Age/CSU", 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Defaulting to SINGLE is sound because the null check on the group selection above
		// ensures that one of the three buttons is selected.
		if (jRadioButtonTop.isSelected()) type = EventType.TOP;
		else if (jRadioButtonBase.isSelected()) type = EventType.BASE;
		else type = EventType.SINGLE;
		this.builder.type(type);
		// The key filter on this field limits what can be typed, but text can still be pasted, so
		// parseDouble may throw NumberFormatException. That is reported here and the dialog stays
		// open.
		try {
			this.builder.csu(Double.parseDouble(jTextFieldCSU.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "Enter a number for Age/CSU", 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// confModel holds only Confidence values, so this cast cannot fail on a selected item.
		this.builder.confidence((Confidence) jComboBoxConfidence.getSelectedItem());
		this.builder.comment(jTextAreaComment.getText());

		// Without a composite the dialog does no checks of its own; the flag is cleared so the
		// builder no longer counts as inherited.
		if (cmpStd == null) { // no composite to check against
			builder.inheritedFromParent = false;
			setOK();
			return;
		}
		// The composite is given both the builder and the event being edited (null when adding); a
		// match keeps the dialog open with an error.
		if (cmpStd.hasEvent(builder, cmpStdEvent)) { // event already present
			JOptionPane.showMessageDialog(this, "Event already exists in composite standard", 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The message is chosen by type: a top event gets the top wording and any other type gets
		// the base wording.
		if (!cmpStd.checkCSU(builder)) {
			String msg;
			if (type == EventType.TOP)
				msg = "Top event cannot be older than existing base event";
			else msg = "Base event cannot be younger than existing top event";
			JOptionPane.showMessageDialog(this, msg, 
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Edit mode changes only the CSU, error limits, confidence and comment of the stored
		// event; add mode hands the whole builder to the composite. The commit comes before
		// notifyObservers, so observers are notified only after the change is saved.
		try {
			if (cmpStdEvent != null) {
				cmpStd.updateCsu(cmpStdEvent, builder.getCSU(), 
						builder.getErrPlus(), builder.getErrMinus(), builder.getConfidence());
				cmpStd.updateEventComment(cmpStdEvent, builder.getComments());
			} else {
				cmpStd.addEvent(builder);
			}
			db.commit();
			cmpStd.notifyObservers();
			setOK();
		} catch (SBException | InvalidFieldException | SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), 
					getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			// Only SQL failures roll back; the validation and permission exceptions above are
			// shown as warnings with nothing rolled back and the dialog left open for another try.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * Closes without committing; any values OK had already copied into the builder before a failed
	 * check stay there.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	/**
	 * Opens the help page for this dialog.
	 */
	private void jButtonHelpActionPerformed(ActionEvent evt) {
		HelpUtils.openHelp("dialogeventcomposite.html");
	}

	/**
	 * Limits the comment to COMMENTSLEN through SB.lenField, beeping when it returns true.
	 */
	private void jTextAreaCommentKeyTyped(KeyEvent evt) {
		if (SB.lenField(jTextAreaComment,COMMENTSLEN, evt))
			this.getToolkit().beep();
	}
}
