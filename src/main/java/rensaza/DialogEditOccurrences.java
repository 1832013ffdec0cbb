/*
 * Shows how many occurrences of one taxon fall into each situation type and each identification
 * type, and lets the user switch all of them to one chosen type. The constructor builds the
 * widgets in initComponents. Then init fills the read-only count fields from taxon.getStats and
 * disables the radio buttons whose switch is not offered; it also disables OK when the database is
 * not writable. On OK the selected radio button decides the database field, the new code character
 * and the count shown in the confirm prompt. After a yes, SBdb.updateOcc and commit run and the
 * dialog closes.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;

import net.miginfocom.swing.MigLayout;

import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Dialog to edit occurrences related to the given taxon.
 */
public class DialogEditOccurrences extends JDialog {

 /**
  * Taxon whose occurrences are counted and updated; it is passed to getStats and updateOcc, and
  * its text appears in the name field and the prompt.
  */
 private final Taxon taxon;
 /**
  * Database used for the write check, the update, the commit and the rollback.
  */
 private final SBdb db;
  
 public DialogEditOccurrences(Frame parent, boolean modal, 
              SBdb db, Taxon taxon) 
        throws java.sql.SQLException {
  super(parent, modal);
  this.db = db;
  this.taxon = taxon;
  // initComponents must run first because init writes into the fields it creates; init declares
  // SQLException, which the constructor passes on to the caller.
  initComponents();
  init();
 }

 private void init() 
        throws java.sql.SQLException {
  // Eight slots filled by getStats. Slot 0 is the total, 1 to 5 fill the In situ, Transported,
  // Reworked, Caved and Contamination fields, 6 is positive and 7 is questionable.
  int[] stats = new int[8];
  taxon.getStats(stats);
  jTextFieldTaxonName.setText( taxon.toString(true)); 
  setTitle("Edit Occurrences");
  // Pressing Enter in the dialog triggers OK.
  getRootPane().setDefaultButton(jButtonOK);
  
  jTextFieldTotal.setText(Integer.toString(stats[0]));
  {
   // situation types are stats[1] to stats[5]
   boolean has1to5 = false;
   // The loop stops at the second nonzero count, so hasMultiple is true when at least two
   // situation types are in use; e.g. counts 4,0,2,0,0 set has1to5 at index 1 and hasMultiple at
   // index 3.
   boolean hasMultiple = false;
   for(int i = 1; i < 6; i++){
    if(stats[i]>0){
     if(has1to5){
      hasMultiple = true;
      break;
     }
     has1to5 = true;
    }
   }
   // With two or more situation types present, no situation switch is offered at all.
   if(hasMultiple){
    jRadioButtonInSitu.setEnabled(false);
    jRadioButtonTransported.setEnabled(false);
    jRadioButtonRw.setEnabled(false);
    jRadioButtonCaved.setEnabled(false);
    jRadioButtonContamination.setEnabled(false);
   }
   else{
    // With at most one type present, only that type's own button is disabled; e.g. counts
    // 4,0,0,0,0 leave Transported, Reworked, Caved and Contamination enabled. With all counts zero
    // every situation button stays enabled.
    if(stats[1] > 0)
     jRadioButtonInSitu.setEnabled(false);
    if(stats[2] > 0)
     jRadioButtonTransported.setEnabled(false);
    if(stats[3] > 0)
     jRadioButtonRw.setEnabled(false);
    if(stats[4] > 0)
     jRadioButtonCaved.setEnabled(false);
    if(stats[5] > 0)
     jRadioButtonContamination.setEnabled(false);
   } 
  }
  jTextFieldInSitu.setText(Integer.toString(stats[1]));
  jTextFieldTransported.setText(Integer.toString(stats[2]));
  jTextFieldRw.setText(Integer.toString(stats[3]));
  jTextFieldCaved.setText(Integer.toString(stats[4]));
  jTextFieldContamination.setText(Integer.toString(stats[5]));
  // Same idea for identification type: when both counts are nonzero, both buttons are disabled.
  if(stats[6]>0 && stats[7] > 0){
   jRadioButtonPositive.setEnabled(false);
   jRadioButtonQuestionable.setEnabled(false);
  }
  else{
   // Otherwise a target is disabled when the other type has no records to move into it: no
   // positive records turns Questionable off, no questionable records turns Positive off, and with
   // both zero both are off.
   if(stats[6] == 0)
    jRadioButtonQuestionable.setEnabled(false);
   if(stats[7] == 0)
    jRadioButtonPositive.setEnabled(false);
  }
  jTextFieldPositive.setText(Integer.toString(stats[6]));
  jTextFieldQuestionable.setText(Integer.toString(stats[7]));
 
  // Without write permission the dialog still opens to show the counts, but OK is disabled and its
  // tooltip carries the reason from SBRestrictable.
  if(!SBRestrictable.canWrite(db)){
   jButtonOK.setEnabled(false);
   jButtonOK.setToolTipText( SBRestrictable.getDeniedReason(false));
  } 
 }
 
 /**
  * Builds the MigLayout grid. Column 1 holds the counts and column 2 the radio buttons; rows 2 to
  * 6 are the situation types, rows 7 and 8 the identification types, row 9 the separator and row
  * 10 the buttons. The note label spans columns 3 to 6 of rows 2 to 7.
  */
 private void initComponents() {
  jTextFieldTaxonName = new JTextField();
  jLabel1 = new JLabel();
  jLabel2 = new JLabel();
  jRadioButtonRw = new JRadioButton();
  jRadioButtonInSitu = new JRadioButton();
  jRadioButtonPositive = new JRadioButton();
  jRadioButtonQuestionable = new JRadioButton();
  jRadioButtonCaved = new JRadioButton();
  jTextFieldRw = new JTextField();
  jTextFieldInSitu = new JTextField();
  label1 = new JLabel();
  jTextFieldPositive = new JTextField();
  jTextFieldQuestionable = new JTextField();
  jTextFieldCaved = new JTextField();
  jTextFieldContamination = new JTextField();
  jButtonOK = new JButton();
  jButtonCancel = new JButton();
  jSeparator1 = new JSeparator();
  jButtonHelp = new JButton();
  jRadioButtonTransported = new JRadioButton();
  jRadioButtonContamination = new JRadioButton();
  jTextFieldTransported = new JTextField();
  jLabel3 = new JLabel();
  jTextFieldTotal = new JTextField();
  textField1 = new JTextField();
  buttonGroupOption = new ButtonGroup();

  //======== this ========
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  setResizable(false);
  Container contentPane = getContentPane();
  contentPane.setLayout(new MigLayout(
    "fill,insets dialog,hidemode 3,gap 5 5",
    // columns
    "para[fill][fill][151,fill][fill][fill][fill][fill]para",
    // rows
    "para[fill]"+
    "unrel[fill]"+
    "unrel[shrink 0,fill]"+
    "rel[shrink 0,fill]"+
    "[shrink 0,fill]"+
    "[shrink 0,fill]"+
    "[shrink 0,fill]"+
    "para[fill]"+
    "[fill]"+
    "para[10,fill]"+
    "[21]para"));

  //---- jTextFieldTaxonName ----
  jTextFieldTaxonName.setEditable(false);
  contentPane.add(jTextFieldTaxonName, "cell 1 0 6 1");

  //---- jLabel1 ----
  jLabel1.setText("Taxon name:");
  contentPane.add(jLabel1, "cell 0 0");

  //---- jLabel2 ----
  jLabel2.setText("Number of Occurrences, per type. Check one option to switch ALL occurrences. ");
  contentPane.add(jLabel2, "cell 1 1 6 1");

  //---- jRadioButtonRw ----
  jRadioButtonRw.setText("Reworked");
  contentPane.add(jRadioButtonRw, "cell 2 4");

  //---- jRadioButtonInSitu ----
  jRadioButtonInSitu.setText("In situ");
  jRadioButtonInSitu.setPreferredSize(new Dimension(55, 20));
  contentPane.add(jRadioButtonInSitu, "cell 2 2");

  //---- jRadioButtonPositive ----
  jRadioButtonPositive.setText("Positive");
  contentPane.add(jRadioButtonPositive, "cell 2 7");

  //---- jRadioButtonQuestionable ----
  jRadioButtonQuestionable.setText("Questionable");
  contentPane.add(jRadioButtonQuestionable, "cell 2 8");

  //---- jRadioButtonCaved ----
  jRadioButtonCaved.setText("Caved");
  contentPane.add(jRadioButtonCaved, "cell 2 5");

  //---- jTextFieldRw ----
  jTextFieldRw.setEditable(false);
  contentPane.add(jTextFieldRw, "cell 1 4");

  //---- jTextFieldInSitu ----
  jTextFieldInSitu.setEditable(false);
  contentPane.add(jTextFieldInSitu, "cell 1 2");

  //---- label1 ----
  label1.setText("<html>\nNote: Each set of types should add\n<br>\nup to the total number below.\n<br>\n\nSelect Questionable, for example, to\n<br>\nswitch all Positive occurrences to \n<br>\nquestionable occurrences\n<br>\nfor this taxon.\n<br>\n<br>\n\nYou cannot switch occurrences\n<br>\nif there are already some of each type of\n<br>\noccurrence in the database.\n<br>\n</html>");
  contentPane.add(label1, "cell 3 2 4 6");

  //---- jTextFieldPositive ----
  jTextFieldPositive.setEditable(false);
  contentPane.add(jTextFieldPositive, "cell 1 7");

    //---- jTextFieldQuestionable ----
    jTextFieldQuestionable.setEditable(false);
    contentPane.add(jTextFieldQuestionable, "cell 1 8");

  //---- jTextFieldCaved ----
  jTextFieldCaved.setEditable(false);
  contentPane.add(jTextFieldCaved, "cell 1 5");

  //---- jTextFieldContamination ----
  jTextFieldContamination.setEditable(false);
  contentPane.add(jTextFieldContamination, "cell 1 6");

  //---- jButtonOK ----
  jButtonOK.setText("OK");
  jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));
  contentPane.add(jButtonOK, "cell 4 10");

  //---- jButtonCancel ----
  jButtonCancel.setText("Cancel");
  jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));
  contentPane.add(jButtonCancel, "cell 6 10");
  contentPane.add(jSeparator1, "cell 0 9 7 1");

  //---- jButtonHelp ----
  jButtonHelp.setText("Help");
  jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));
  contentPane.add(jButtonHelp, "cell 5 10");

  //---- jRadioButtonTransported ----
  jRadioButtonTransported.setText("Transported");
  jRadioButtonTransported.setActionCommand("Transported");
  contentPane.add(jRadioButtonTransported, "cell 2 3");

  //---- jRadioButtonContamination ----
  jRadioButtonContamination.setText("Contamination");
  contentPane.add(jRadioButtonContamination, "cell 2 6");

  //---- jTextFieldTransported ----
  jTextFieldTransported.setEditable(false);
  contentPane.add(jTextFieldTransported, "cell 1 3");

  //---- jLabel3 ----
  jLabel3.setText("Total :");
  contentPane.add(jLabel3, "cell 3 8");

  //---- jTextFieldTotal ----
  jTextFieldTotal.setBackground(new Color(0xffffcc));
  jTextFieldTotal.setEditable(false);
  contentPane.add(jTextFieldTotal, "cell 4 8");
  // pack sizes the dialog before it is centred on the owner, so the centring uses the final size.
  pack();
  setLocationRelativeTo(getOwner());

  //---- buttonGroupOption ----
  buttonGroupOption.add(jRadioButtonRw);
  buttonGroupOption.add(jRadioButtonInSitu);
  buttonGroupOption.add(jRadioButtonPositive);
  buttonGroupOption.add(jRadioButtonQuestionable);
  buttonGroupOption.add(jRadioButtonCaved);
  buttonGroupOption.add(jRadioButtonTransported);
  buttonGroupOption.add(jRadioButtonContamination);
 }

 /**
  * Reads the counts back from the text fields filled by init, so the number in the prompt matches
  * what was displayed; parseInt relies on init having written integers there.
  */
 private void jButtonOKActionPerformed(ActionEvent evt) {
  String msg = "Really update all ";
  int nUpdate;
  String fromString,toString;
  String field;
  char newValue;
  if(jRadioButtonInSitu.isSelected()){
   // In situ is the only target that gathers from four sources, summing the Reworked, Transported,
   // Caved and Contamination counts.
   nUpdate = Integer.parseInt(jTextFieldRw.getText()) +
             Integer.parseInt(jTextFieldTransported.getText()) +
             Integer.parseInt(jTextFieldCaved.getText()) +
             Integer.parseInt(jTextFieldContamination.getText());
   fromString = "Tr/Rw/Cv/Cn";
   toString = "In Situ";
   field = "situation";
   newValue = 'I';
  }
  else if(jRadioButtonTransported.isSelected()){
   // Each of the other situation targets takes only the In situ records as its source.
   nUpdate = Integer.parseInt(jTextFieldInSitu.getText());
   fromString = "In Situ";
   toString = "Transported";
   field = "situation";
   newValue = 'T';
  }
  else if(jRadioButtonRw.isSelected()){
   nUpdate = Integer.parseInt(jTextFieldInSitu.getText());
   fromString = "In Situ";
   toString = "Reworked";
   field = "situation";
   newValue = 'R';
  }
  else if(jRadioButtonCaved.isSelected()){
   nUpdate = Integer.parseInt(jTextFieldInSitu.getText());
   fromString = "In Situ";
   toString = "Caved";
   field = "situation";
   newValue = 'C';
  }
  else if(jRadioButtonContamination.isSelected()){
   nUpdate = Integer.parseInt(jTextFieldInSitu.getText());
   fromString = "In Situ";
   toString = "Contamination";
   field = "situation";
   newValue = 'N';
  }
  else if(jRadioButtonPositive.isSelected()){
   // Each identification target takes the count of the opposite identification type.
   nUpdate = Integer.parseInt(jTextFieldQuestionable.getText());
   fromString = "Questionable";
   toString = "Positive";
   field = "ident_type";
   newValue = 'P';
  }
  else if(jRadioButtonQuestionable.isSelected()){
   nUpdate = Integer.parseInt(jTextFieldPositive.getText());
   fromString = "Positive";
   toString = "Questionable";
   field = "ident_type";
   newValue = '?';
  }
  else{
   // Reached when no radio button is selected; nothing is written and the dialog stays open.
   JOptionPane.showMessageDialog(this,
    "No update option selected.",
    getTitle(),JOptionPane.WARNING_MESSAGE);
   return;
  }
  // E.g. Caved with 3 in situ records gives a prompt asking to update all 3 In Situ occurrences of
  // the taxon to Caved.
  msg += nUpdate + " " + fromString + " occurrences ";
  msg += " of "+taxon.toString()+" to " + toString + "?";
  if(JOptionPane.showConfirmDialog(rootPane,msg,getTitle(),
        JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)
     == JOptionPane.YES_OPTION){
   try{
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The update is given only the taxon, the field and the new value; its returned count, not
    // nUpdate, is what the final message shows.
    int nUpdated = db.updateOcc(taxon,field,newValue);
    db.commit();
    JOptionPane.showMessageDialog(rootPane,
     "Number of records updated: " + nUpdated,
     getTitle(),JOptionPane.INFORMATION_MESSAGE);
    dispose();
   }
   catch(SBPermissionException pe){
    // A permission failure only shows its message: no rollback is done and the dialog stays open.
    JOptionPane.showMessageDialog(this,pe.getMessage(),
     getTitle(),JOptionPane.WARNING_MESSAGE);
   }
   catch(SQLException|SBException ex){
    // Database and application failures are rolled back before the stack error is shown, and the
    // dialog stays open.
    db.doRollback();
    FrameRensaza.showStackError("SQL Error",ex,db);
   }
   catch(RuntimeException re){
    // Unchecked exceptions are rolled back the same way.
    db.doRollback();
    StackError.showStackError("",re);
   }
   finally{ 
    // Runs on every path, including after dispose, so the wait cursor does not remain.
    setCursor(Cursor.getDefaultCursor());
   }
  }
 }

 /**
  * Closes without writing anything.
  */
 private void jButtonCancelActionPerformed(ActionEvent evt) {
  dispose();
 }

 private void jButtonHelpActionPerformed(ActionEvent evt) {
  HelpUtils.openHelp("dialogeditoccurrences.html");
 }
 
 //------------------------------------------------------------------------
 private JTextField jTextFieldTaxonName;
 private JLabel jLabel1;
 private JLabel jLabel2;
 private JRadioButton jRadioButtonRw;
 private JRadioButton jRadioButtonInSitu;
 private JRadioButton jRadioButtonPositive;
 private JRadioButton jRadioButtonQuestionable;
 private JRadioButton jRadioButtonCaved;
 private JTextField jTextFieldRw;
 private JTextField jTextFieldInSitu;
 private JLabel label1;
 private JTextField jTextFieldPositive;
 private JTextField jTextFieldQuestionable;
 private JTextField jTextFieldCaved;
 private JTextField jTextFieldContamination;
 private JButton jButtonOK;
 private JButton jButtonCancel;
 private JSeparator jSeparator1;
 private JButton jButtonHelp;
 private JRadioButton jRadioButtonTransported;
 private JRadioButton jRadioButtonContamination;
 private JTextField jTextFieldTransported;
 private JLabel jLabel3;
 private JTextField jTextFieldTotal;
 private JTextField textField1;
 private ButtonGroup buttonGroupOption;
 
}
