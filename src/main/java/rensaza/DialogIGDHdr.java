/*
 * Dialog that adds or edits one notes header (comment, source, authorised) for an IGD scheme on a
 * well interpretation. The constructor stores the well, interpretation and optional header, builds
 * the widgets, then init fills them: a non-null header means edit mode, a null one means add mode.
 * OK checks that at least one text field has content. In add mode it also refuses a scheme that
 * already has a header for this well. It then adds or updates through the WellInterp, commits the
 * well's data model and calls setOK. Cancel only disposes.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDHdr;
import model3.IGDScheme;
import model3.Well;
import model3.WellInterp;

import util.SBException;

public class DialogIGDHdr extends SBDialog {

	/**
	 * Sizes handed to the TextFieldUtils builders for the source, authorised and comment inputs
	 * (25, 25 and 240).
	 */
	private static final int SOURCE_LEN = 25;
	private static final int AUTH_LEN = 25;
    private static final int COMM_LEN = 240;
	/**
	 * The well supplies its ID for the add, update and header lookup calls, and its data model for
	 * scheme lookup and commit.
	 */
	private final Well well;

	/**
	 * Interpretation that receives the new or updated header and is searched for existing headers.
	 */
	private final WellInterp wellInterp;
	/**
	 * Null selects add mode; non-null selects edit mode and is passed unchanged to updateIGDHdr.
	 */
	private final IGDHdr hdr;

	
    /**
     * initComponents must run before init, because init writes into the combo and text widgets
     * that initComponents creates; an SQLException from the scheme lookups in init leaves the
     * constructor.
     */
    public DialogIGDHdr(javax.swing.JDialog parent, boolean modal, Well well, WellInterp wellInterp, IGDHdr hdr) throws SQLException {
        super(parent, modal);
        this.well = well;
        this.wellInterp = wellInterp;
        this.hdr = hdr;
        initComponents();
        init();
     }

	private void init() throws SQLException {
		// Emptying the combo first means it holds only the items added by the branch below.
		jComboBoxIGDSchemes.removeAllItems();
        if (hdr != null) {
        	this.setTitle("Notes : Edit");
        	
        	jTextAreaComment.setText(hdr.getComments());
        	jTextFieldSource.setText(hdr.getSource());
        	jTextFieldAuthorised.setText(hdr.getAuthorised());
        	
        	// In edit mode the combo shows just the header's own scheme and is disabled, so the
        	// scheme cannot change; the OK handler never reads the combo in this mode.
        	jComboBoxIGDSchemes.addItem(well.getDataModel().getIGDScheme(hdr.getSchID()));
        	jComboBoxIGDSchemes.setEnabled(false);
        }
        else {
        	this.setTitle("Notes : Add");
        	
        	// Add mode offers every scheme from the data model, in the order getIGDSchemes returns
        	// them.
        	List<IGDScheme> schemes = well.getDataModel().getIGDSchemes();
        	for (IGDScheme scheme : schemes) {
        		jComboBoxIGDSchemes.addItem(scheme);
        	}
        }
	}

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        jComboBoxIGDSchemes = new JComboBox();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        // The comment area and both text fields come from TextFieldUtils with the length constants
        // rather than from plain Swing constructors.
        jTextAreaComment = TextFieldUtils.buildLimitedLengthTextArea(COMM_LEN);
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jTextFieldSource = TextFieldUtils.buildLimitedLengthTextField(SOURCE_LEN);
        jTextFieldAuthorised = TextFieldUtils.buildLimitedLengthTextField(AUTH_LEN);
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jSeparator1 = new JSeparator();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Scheme:");

        // Lets the drop-down show up to 50 schemes before it scrolls.
        jComboBoxIGDSchemes.setMaximumRowCount(50);

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Comment:");

        jTextAreaComment.setColumns(20);
        jTextAreaComment.setRows(5);
        jScrollPane1.setViewportView(jTextAreaComment);

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("Source:");

        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText("Authorised:");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, a zero-to-max gap pushes OK and Cancel to the right edge; labels form one
        // column and inputs a second; the authorised field keeps a fixed 305 width aligned to the
        // trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jSeparator1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel2, Alignment.TRAILING)
                                .addComponent(jLabel3, Alignment.TRAILING)
                                .addComponent(jLabel4, Alignment.TRAILING))
                            .addComponent(jLabel1))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jScrollPane1, Alignment.TRAILING)
                            .addComponent(jComboBoxIGDSchemes, Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jTextFieldSource, Alignment.LEADING)
                            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)   
                                .addComponent(jTextFieldAuthorised, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );

        // Linking sizes gives OK and Cancel one width, and the four labels one width so the input
        // column starts at the same x.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2, jLabel3, jLabel4});

    	// Vertically: scheme row, comment pane (preferred 115, may grow), 7-pixel gaps between the
    	// text rows, a 14-pixel gap, a 10-pixel separator, then the buttons.
    	layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
           .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxIGDSchemes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                .addGap(7,7,7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7,7,7)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(jTextFieldAuthorised, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addGap(14,14,14)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)               
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // pack fixes the size from the preferred sizes; since setResizable(false) was called, that
        // size stays.
        pack();
    }

    /**
     * Closes without saving and without calling setOK.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
    	dispose();
    }

    /**
     * Any early return or caught error leaves the dialog open so the user can correct the input.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        
    	// Rejects only when all three trimmed fields are blank; for example, comment "  " with
    	// source "A" passes, and blank fields are then saved as empty strings.
    	if (jTextAreaComment.getText().trim().isEmpty() && jTextFieldAuthorised.getText().trim().isEmpty() && jTextFieldSource.getText().trim().isEmpty()) {
    		JOptionPane.showMessageDialog(this, "No data entered", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    	
    	try {
        	if (hdr == null) {
        		// The scheme comes from the combo selection only in add mode.
        		int schID = ((IGDScheme)jComboBoxIGDSchemes.getSelectedItem()).getID();
        		
	        	//check for comments for this scheme
	    		List<IGDHdr> hdrs = wellInterp.getHeaders(well.getWellID());
	    		// Any header in this interpretation for the same well and scheme ID stops the add
	    		// with a message, so this dialog never creates a second header for one scheme.
	    		for (IGDHdr h : hdrs) {
	    			if (h.getSchID() == schID) {
	    		    	JOptionPane.showMessageDialog(this, "Comments for the selected scheme already exist.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	    				return;
	    			}
	    		}
	    		
	    		// All three values are trimmed before storing, as in the update branch.
	    		wellInterp.addIGDHdr(well.getWellID(), schID, jTextAreaComment.getText().trim(), jTextFieldSource.getText().trim(), jTextFieldAuthorised.getText().trim());
        	}
        	else
        		wellInterp.updateIGDHdr(well.getWellID(),hdr, jTextAreaComment.getText().trim(), jTextFieldSource.getText().trim(), jTextFieldAuthorised.getText().trim());
        	
        	// Commit runs after either branch; if add or update throws, the commit and setOK are
        	// skipped.
        	well.getDataModel().commit();
            setOK();
    	}
    	catch (SQLException | SBException | RuntimeException e) {
    		// SQL, SB and runtime failures are all shown in the stack dialog instead of
    		// propagating out of the button handler.
    		SbugsExceptionHandler.showStackError(e, this);
    	}
    }


    /**
     * Widgets created and laid out by initComponents.
     */
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JComboBox jComboBoxIGDSchemes;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTextArea jTextAreaComment;
    private JTextField jTextFieldAuthorised;
    private JTextField jTextFieldSource;
}
