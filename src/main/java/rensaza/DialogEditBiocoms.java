/*
 * A dialog that applies one bulk edit to a list of Biocom comments belonging to a well: it changes
 * their discipline, changes their analyst, or appends text to each. The constructor stores the
 * well, interpretation and list, builds the widgets, then preselects the discipline and analyst
 * that all comments share. On OK, the chosen option is checked against existing comments in the
 * WellInterp before anything is written. Each comment is then rebuilt through Biocom.Builder and
 * passed to updateBiocom, with one observer notification and one commit at the end, or a rollback
 * if a database error occurs. The "..." button opens DialogSelectAnalyst and adds the picked
 * abbreviation to the analyst list.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import rensaza.userconnect.DialogSelectAnalyst;

import model3.AnalystHeader;
import model3.Biocom;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import util.SBException;
import util.exception.StackError;

/**
 * Edit a list of biocom comments
 *
 */
public class DialogEditBiocoms extends SBDialog {
	/**
	 * Holds every Discipline enum value, so the discipline choices are fixed when the dialog is
	 * built.
	 */
	private final DefaultComboBoxModel comboModelDiscipline=new DefaultComboBoxModel(Discipline.values());
	/**
	 * Filled by fillAnalystCombo; index 0 is always the empty string, which stands for no analyst
	 * chosen.
	 */
	private final DefaultComboBoxModel comboModelAnalyst=new DefaultComboBoxModel();
	/**
	 * Character limit for the text option. It applies both to the appended text, after any ", "
	 * prefix is added, and to each comment's existing text plus that appended text.
	 */
	private static final int MAXLEN=240;

	Well well;
	SBdb db;
	WellInterp wellInterp;
	/**
	 * The comments being edited, kept as passed in by the caller; every handler iterates this same
	 * list.
	 */
	List<Biocom> biocoms;
	
    /**
     * initComponents must run before init, because init fills and selects items in combos that
     * initComponents creates.
     */
    public DialogEditBiocoms(java.awt.Frame parent, boolean modal, Well well, WellInterp wellInterp, List<Biocom>biocoms) throws SQLException, SBException {
        super(parent, modal);
        this.well=well;
        this.wellInterp=wellInterp;
        this.biocoms=biocoms;
        db=well.getDataModel();
        initComponents();
        init();
    }
    
    /**
     * Preselects values shared by every comment. For example, analysts "AB", "AB", "CD" end with
     * analyst null, while disciplines X, X, X keep X. With an empty list both stay null, so
     * neither combo shows a common value.
     */
    private void init() throws SQLException, SBException {
    	setTitle("Biostratigraphic comments");
    	fillAnalystCombo();
    	//find common values
    	Discipline disc=null;
    	String analyst=null;
    	boolean first=true;
    	for (Biocom biocom : biocoms) {
    		//take the values of the first comment, then clear them on any mismatch
			if (disc==null && first)
				disc=biocom.getDiscipline();
			else if (disc != biocom.getDiscipline()) // have a discrepancy
				disc=null;
			// The analyst is taken from the first comment only; after that it is cleared on the
			// first comment whose analyst string differs, and once null it stays null.
			if (analyst==null && first)
				analyst=biocom.getAnalystString();
			else if (analyst != null && !analyst.equals(biocom.getAnalystString()))
				analyst=null;
			first=false;
    	}
    	// On a non-editable combo, a value that is not in the model leaves the current selection
    	// unchanged; null clears the selection.
    	jComboBoxAnalyst.setSelectedItem(analyst);
    	jComboBoxDisc.setSelectedItem(disc);
    }
    
    /**
     * Rebuilds the analyst list from the well's analyst headers, keeping one entry per
     * abbreviation in iteration order after the leading empty entry.
     */
    private void fillAnalystCombo() throws SQLException, SBException {
    	Iterator<AnalystHeader> itr=well.getAnalystHeaderIterator();
    	comboModelAnalyst.removeAllElements();
    	comboModelAnalyst.addElement(""); //add a no selection item
    	while (itr.hasNext()) {
    		AnalystHeader hdr=itr.next();
    		String abr=hdr.getAnalyst();
        	// getIndexOf compares with equals, so an abbreviation that appears in several headers
        	// is added only once.
        	if (comboModelAnalyst.getIndexOf(abr)<0)
        		comboModelAnalyst.addElement(abr);
    	}
    	jComboBoxAnalyst.repaint();
    	// Starts on the empty entry; init may then replace it with the analyst common to all
    	// comments.
    	jComboBoxAnalyst.setSelectedIndex(0);// select no selection item
    }
    
    /**
     * Creates the widgets and lays them out. The three radio buttons share buttonGroup1, so at
     * most one edit option is chosen, and none is chosen when the dialog opens.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        buttonGroup1 = new ButtonGroup();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jRadioButtonAnalyst = new JRadioButton();
        jComboBoxAnalyst = new JComboBox<>();
        jButtonAnalyst = new JButton();
        jRadioButtonText = new JRadioButton();
        jScrollPane2 = new JScrollPane();
        jTextAreaBiocom = new JTextArea();
        jComboBoxDisc = new JComboBox<>();
        jRadioButtonDisc = new JRadioButton();

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonAnalyst);
        jRadioButtonAnalyst.setText("Change analyst to:");

        jComboBoxAnalyst.setModel(comboModelAnalyst);
        jComboBoxAnalyst.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxAnalyst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxAnalystActionPerformed(evt);
            }
        });

        jButtonAnalyst.setText("...");
        jButtonAnalyst.setToolTipText("Select analyst");
        jButtonAnalyst.putClientProperty("JComponent.sizeVariant", "small");
        jButtonAnalyst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAnalystActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonText);
        jRadioButtonText.setText("Add text:");

        jTextAreaBiocom.setColumns(20);
        jTextAreaBiocom.setRows(5);
        jScrollPane2.setViewportView(jTextAreaBiocom);

        jComboBoxDisc.setModel(comboModelDiscipline);
        jComboBoxDisc.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        buttonGroup1.add(jRadioButtonDisc);
        jRadioButtonDisc.setText("change discipline to:");

        // Rows from top to bottom: discipline radio and combo, analyst radio with combo and "..."
        // button, the text radio, the text area, and OK and Cancel at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jScrollPane2)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jRadioButtonText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jRadioButtonAnalyst, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(jRadioButtonDisc))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxDisc, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE
                            )
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonAnalyst, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                            )
                        .addGap(0, 71, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxDisc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonDisc))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonAnalyst)
                    .addComponent(jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAnalyst))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonText)
                .addGap(7, 7, 7)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Each option first runs a checking loop that can return early, then an updating loop. A clash
     * or bad input therefore leaves every comment unchanged and the dialog open.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {

    	// Reached when the user has not picked any of the three radio buttons.
    	if (buttonGroup1.getSelection()==null){
    		JOptionPane.showMessageDialog(this, "No option selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    	try {
        	// Stays null when the list is empty; in that case nothing is notified or committed,
        	// but setOK is still reached.
        	Biocom last=null; //keep last entry to make sure it is notified
    		if (jRadioButtonDisc.isSelected()) {
        		Discipline disc=(Discipline)jComboBoxDisc.getSelectedItem();
        		if (disc == null) {
               		JOptionPane.showMessageDialog(this, "No discipline selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
        		}
        		//have a discipline selected
        		//first check that there are no clashes:
        		for (Biocom biocom : biocoms) {
        			// Only comments whose discipline would change are checked. A clash is an
        			// existing comment of the target discipline whose sample is the same object,
        			// since the samples are compared with ==.
        			if (biocom.getDiscipline() != disc) {
        				List<Biocom> existing=wellInterp.getComments(disc.getChar());
        				for (Biocom b : existing) {
        					if (b.getSample() == biocom.getSample()){
        		        		JOptionPane.showMessageDialog(this, "Cannot edit: already an existing comment for: "+disc.getNoun()+" for sample: "+b.getSample().toString(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
        		        		return;
        					}
        				}
        			}
        		}
        		//if reached here then OK
        		for (Biocom biocom : biocoms) {
	        		// Rebuilds the comment with the new discipline, keeping its analyst, top and
	        		// base samples, text and source.
	        		Biocom.Builder builder=new Biocom.Builder(well.getDataModel(), disc, biocom.getAnalyst(), biocom.getTopSample(), biocom.getText())
	        								.baseSample(biocom.getBaseSample())
	    									.source(biocom.getSource());
	        		wellInterp.updateBiocom(biocom, builder, well.getWellID());
	        		last=biocom;
        		}
        	}
        	else if (jRadioButtonAnalyst.isSelected()) {
        		String analyst=(String)jComboBoxAnalyst.getSelectedItem();
        		// The first combo entry is the empty string, not null, so it is refused here along
        		// with null.
        		if (analyst == null || analyst.isEmpty()) {
               		JOptionPane.showMessageDialog(this, "No analyst selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
        		}
        		//have an analyst selected
        		//first check that there are no clashes:
        		for (Biocom biocom : biocoms) {
        			// Comments already by the chosen analyst are skipped. A clash needs an
        			// existing comment in the same discipline with the same sample object and the
        			// chosen analyst.
        			if (!analyst.equals(biocom.getAnalystString())) {
        				List<Biocom> existing=wellInterp.getComments(biocom.getDiscID());
        				for (Biocom b : existing) {
        					if (b.getSample() == biocom.getSample() && b.getAnalystString().equals(analyst)){
        		        		JOptionPane.showMessageDialog(this, "Cannot edit: already an existing comment for: "+analyst+" for sample: "+b.getSample().toString(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
        		        		return;
        					}
        				}
        			}
        		}
        		//if reached here then OK
        		for (Biocom biocom : biocoms) {
	        		// The chosen abbreviation is turned into a user ID through the data model,
	        		// because the builder takes that value where the other branches pass
	        		// biocom.getAnalyst().
	        		Biocom.Builder builder=new Biocom.Builder(well.getDataModel(), biocom.getDiscipline(), well.getDataModel().getUserID(analyst), biocom.getTopSample(), biocom.getText())
	        								.baseSample(biocom.getBaseSample())
	    									.source(biocom.getSource());
	        		wellInterp.updateBiocom(biocom, builder, well.getWellID());
	        		last=biocom;
        		}
        	}
        	else if (jRadioButtonText.isSelected()) {
        		String text=jTextAreaBiocom.getText();
        		if (text==null || text.isEmpty()){
               		JOptionPane.showMessageDialog(this, "No text entered", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
        		}
        		else {
        			// Text not starting with a space or comma gets ", " in front, so "reworked"
        			// becomes ", reworked", which is 10 characters; the length checks below see
        			// the prefixed form.
        			if (text.charAt(0) != ' ' && text.charAt(0) != ',') //add a separator if needed
        				text=", "+text; //start with a comma to separate from biocom
        			if (text.length()>MAXLEN) {
                   		JOptionPane.showMessageDialog(this, "Length of text exceeds "+MAXLEN, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                        return;
        			}
        			for (Biocom biocom : biocoms) {
        				// For example, an existing text of 200 characters plus ", reworked" gives
        				// 210, which passes. Any comment over 240 blocks the edit for the whole
        				// list.
        				if ((biocom.getText()+text).length() > MAXLEN) {
                       		JOptionPane.showMessageDialog(this, "Length of new text for comment: "+biocom+" exceeds "+MAXLEN, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                            return;
        				}
        			}
        			//if does not return, then can just edit the lot
            		for (Biocom biocom : biocoms) {
    	        		// Stores the old text, a space, then the new text, so "Zone A" becomes
    	        		// "Zone A , reworked".
    	        		Biocom.Builder builder=new Biocom.Builder(well.getDataModel(), biocom.getDiscipline(), biocom.getAnalyst(), biocom.getTopSample(), biocom.getText()+ " " +text)
    	        								.baseSample(biocom.getBaseSample())
    	    									.source(biocom.getSource());
    	        		wellInterp.updateBiocom(biocom, builder, well.getWellID());
    	        		last=biocom;
            		}
        		}
        	}
        	// Each updateBiocom call leaves its change uncommitted, so a single commit here
        	// applies the whole batch, and observers are told once using the last edited comment.
        	if (last != null) {
	  			wellInterp.notifyObservers(last); //only need to do once
	  			db.commit(); //commit all in one go
        	}
   			setOK();
    	}
        catch (SQLException | SBException sql){
  			// Rolls back every update already made in this pass, so a failure partway through the
  			// list leaves none of the comments changed.
  			db.doRollback();
  			FrameRensaza.showStackError("Error adding sample", sql, db);
        }
        catch (RuntimeException re) {
		// setOK is not reached here, so the dialog stays open after the error is shown.
		StackError.showStackError("", re);
    	}
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
    	// Closes the dialog without writing anything.
    	dispose();
    }

    /**
     * Opens the analyst picker and reads selectedUser after setVisible returns; a null
     * selectedUser leaves the combo as it was.
     */
    private void jButtonAnalystActionPerformed(ActionEvent evt) {
     	DialogSelectAnalyst dialog;
		try {
			dialog = new DialogSelectAnalyst(this, true, db, true);
		} catch (SQLException sql) { 
			FrameRensaza.showStackError("SQL Error", sql, db);
			return;
		}
		dialog.setVisible(true);
		if (dialog.selectedUser != null){
        	if (comboModelAnalyst.getIndexOf(dialog.selectedUser.getAbr())<0) {
        		//not there, so have to insert it at the right place
        		int pos=0;
        		// Finds the first entry that the new abbreviation sorts before, using
        		// String.compareTo. The leading "" never stops the search because any non-empty
        		// string sorts after it. For example, with "", "AB" and "CD", the new entry "BC"
        		// stops at index 2; if nothing sorts higher, pos ends at the size and the entry is
        		// appended.
        		for (pos=0; pos<comboModelAnalyst.getSize(); pos++){
        			String abr=(String)comboModelAnalyst.getElementAt(pos);
        			if (dialog.selectedUser.getAbr().compareTo(abr)<0)
        				break;
        		}
        		comboModelAnalyst.insertElementAt(dialog.selectedUser.getAbr(), pos);
        		jComboBoxAnalyst.repaint();
        	}
    		// Selects the abbreviation whether it was just inserted or was already listed.
    		jComboBoxAnalyst.setSelectedItem(dialog.selectedUser.getAbr());
		}
    }

    private void jComboBoxAnalystActionPerformed(ActionEvent evt) {
    }

    private ButtonGroup buttonGroup1;
    private JButton jButtonAnalyst;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    /**
     * Raw combo types; the OK handler casts the selected item to String for analysts and to
     * Discipline for disciplines.
     */
    private JComboBox jComboBoxAnalyst;
    private JComboBox jComboBoxDisc;
    private JRadioButton jRadioButtonAnalyst;
    private JRadioButton jRadioButtonDisc;
    private JRadioButton jRadioButtonText;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jTextArea1;
    private JTextArea jTextAreaBiocom;
}
