/*
 * Sets the minus and plus depth errors of a list of well events in one step. The user can clear
 * them, take them from WellEvent.getEventError, or apply two typed values to every event. The
 * constructor stores the well, the interpretation, the events and the depth units, builds the
 * GroupLayout form and relabels the units for metric input. Choosing a radio button enables the
 * two value fields only for the typed-value option. On OK each event is rebuilt through a
 * WellEvent.Builder and passed to WellInterp.updateEvent, and the whole batch is committed once,
 * or rolled back if any step throws.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

/**
 * Dialog to set the depth error values of a list of well events.
 */
public class DialogEditWellEventError extends JDialog {
 /**
  * Events to update; each is processed in list order inside one transaction.
  */
 List<WellEvent> events;
 Well well;
 WellInterp wellInterp;
 /**
  * Set true only after a successful commit, just before the dialog closes, so a caller can tell
  * whether anything was saved.
  */
 boolean isOK = false;
 /**
  * Units of the typed error values; they are converted to metres before being passed to the
  * builder.
  */
 private DepthUnits units;
 
 public DialogEditWellEventError(Frame parent, boolean modal, 
        Well well, WellInterp wi,
        List<WellEvent> events,
        char units) {
  super(parent, modal);       
  this.well = well;
  this.wellInterp = wi;
  this.events = events;  
  this.units = DepthUnits.getUnits( units);   
  initComponents();
  // The unit labels start as ft in initComponents, and only the unit character M switches them to
  // m, so this must run after initComponents.
  if(units=='M'){
   jLabelUnits1.setText("m");
   jLabelUnits2.setText("m");
  }
  setTitle("Set Event Error");
 }

      
 /**
  * Builds the form with GroupLayout. The three radio buttons share buttonGroup1, so at most one is
  * selected, and the minus and plus fields with their unit labels sit on one baseline row below
  * them.
  */
 private void initComponents() {
  buttonGroup1 = new ButtonGroup();
  jButtonOK = new JButton();
  jButtonCancel = new JButton();
  jRadioButtonClear = new JRadioButton();
  jRadioButtonNextSample = new JRadioButton();
  jRadioButtonSet = new JRadioButton();
  jTextFieldMinus = new JTextField();
  jLabel1 = new JLabel();
  jLabel2 = new JLabel();
  jTextFieldPlus = new JTextField();
  jLabelUnits1 = new JLabel();
  jLabelUnits2 = new JLabel();

  //======== this ========
  setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

  //---- jButtonOK ----
  jButtonOK.setText("OK");
  jButtonOK.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jButtonOKActionPerformed(e);
   }
  });

  //---- jButtonCancel ----
  jButtonCancel.setText("Cancel");
  jButtonCancel.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jButtonCancelActionPerformed(e);
   }
  });

  //---- jRadioButtonClear ----
  buttonGroup1.add(jRadioButtonClear);
  jRadioButtonClear.setText("Clear depth error values");
  jRadioButtonClear.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jRadioButtonClearActionPerformed(e);
   }
  });

  //---- jRadioButtonNextSample ----
  buttonGroup1.add(jRadioButtonNextSample);
  jRadioButtonNextSample.setText("Set depth error to next or previous sample");
  jRadioButtonNextSample.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jRadioButtonNextSampleActionPerformed(e);
   }
  });

  //---- jRadioButtonSet ----
  buttonGroup1.add(jRadioButtonSet);
  jRadioButtonSet.setText("Set all errors to:");
  jRadioButtonSet.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jRadioButtonSetActionPerformed(e);
   }
  });

  //---- jTextFieldMinus ----
  jTextFieldMinus.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    jTextFieldMinusActionPerformed(e);
   }
  });

  //---- jLabel1 ----
  jLabel1.setText("Minus:");

  //---- jLabel2 ----
  jLabel2.setText("Plus:");

  //---- jLabelUnits1 ----
  jLabelUnits1.setText("ft");

  //---- jLabelUnits2 ----
  jLabelUnits2.setText("ft");

  GroupLayout layout = new GroupLayout(this.getContentPane());
  this.getContentPane().setLayout(layout);
  layout.setHorizontalGroup(
   layout.createParallelGroup()
   .addGroup(layout.createSequentialGroup()
             .addGroup(layout.createParallelGroup()
                       .addGroup(layout.createSequentialGroup()
                                 .addContainerGap()
                                 .addGroup(layout.createParallelGroup()
                                           .addComponent(jRadioButtonClear)
                                           .addComponent(jRadioButtonNextSample)
                                           .addComponent(jRadioButtonSet)
                                           )
                                 )
                       .addGroup(layout.createSequentialGroup()
                                 .addGap(41, 41, 41)
                                 .addComponent(jLabel1)
                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                 .addComponent(jTextFieldMinus, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                                 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                           .addGroup(layout.createSequentialGroup()
                                                     .addComponent(jButtonOK)
                                                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                     .addComponent(jButtonCancel)
                                                     )
                                           .addGroup(layout.createSequentialGroup()
                                                     .addComponent(jLabelUnits2)
                                                     .addGap(12, 12, 12)
                                                     .addComponent(jLabel2)
                                                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                     .addComponent(jTextFieldPlus, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                                                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                     .addComponent(jLabelUnits1)
                                                     .addGap(0, 2, Short.MAX_VALUE)
                                                     )
                                           )
                                 )
                       )
             .addGap(21, 21, 21)
             )
  );
  layout.setVerticalGroup(
   layout.createParallelGroup()
   .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
             .addGap(19, 19, 19)
             .addComponent(jRadioButtonClear)
             .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
             .addComponent(jRadioButtonNextSample)
             .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
             .addComponent(jRadioButtonSet)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(jTextFieldMinus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addComponent(jLabel1)
                       .addComponent(jLabel2)
                       .addComponent(jTextFieldPlus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                       .addComponent(jLabelUnits1)
                       .addComponent(jLabelUnits2))
             .addGap(18, 18, 18)
             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                       .addComponent(jButtonOK)
                       .addComponent(jButtonCancel))
             .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             )
  );
  pack();
 }

 private void jTextFieldMinusActionPerformed(ActionEvent e) {

 }

 /**
  * Each radio button's action routes to setTextFields, so the state of the value fields follows
  * the current choice.
  */
 private void jRadioButtonClearActionPerformed(ActionEvent e) {
  setTextFields();
 }

 private void jRadioButtonNextSampleActionPerformed(ActionEvent e) {
  setTextFields();
 }

 private void jRadioButtonSetActionPerformed(ActionEvent e) {
  setTextFields();
 }
 
 /**
  * Closes without updating any event; isOK stays false.
  */
 private void jButtonCancelActionPerformed(ActionEvent e) {
  dispose();
 }

 private void jButtonOKActionPerformed(ActionEvent e) {
  // Before any option is chosen the group has no selection, so OK only shows a message and the
  // dialog stays open.
  if (buttonGroup1.getSelection() == null) {
   JOptionPane.showMessageDialog(this, "No option selected",
                                 getTitle(), JOptionPane.INFORMATION_MESSAGE);
   return;
  }
  try {
   for (WellEvent event : events) {
    // The builder copies every attribute of the event except its error values, so the errors come
    // only from the option branch below.
    WellEvent.Builder builder = new WellEvent.Builder()
        .event(event.getEvent())
        .sample(event.getSample())
        .type(event.getTypeObj())
        .confidence(event.getConfidence());

    builder.analyst(event.getAnalyst()).
        qualifier(event.getQualifier()).
        source(event.getSource()).
        comments(event.getComments()).
        company(event.getCompany()).
        audit(event.getAudit()).
        discID(event.getDiscipline());

    // with the clear option no error values are set, which removes them
    if (jRadioButtonSet.isSelected()) {
     // An empty field yields null for that side. A typed value is parsed and converted to metres
     // from the dialog units, and the same pair is applied to every event. A non-numeric entry
     // throws from Double.valueOf and lands in the catch below.
     Double errMinus = jTextFieldMinus.getText().isEmpty() ? null :
         DepthUtils.convToM(Double.valueOf(jTextFieldMinus.getText()),units);
     Double errPlus = jTextFieldPlus.getText().isEmpty() ? null :
         DepthUtils.convToM(Double.valueOf(jTextFieldPlus.getText()),units);

     builder.errMinus(errMinus);
     builder.errPlus(errPlus);

    }
    else if (jRadioButtonNextSample.isSelected()) {
     // Only the side matching the event type is set: a TOP gets errMinus and a BASE gets errPlus,
     // each from WellEvent.getEventError for that well, sample, discipline and type. Events of
     // other types get neither.
     if (event.getTypeObj() == EventType.TOP) {
      builder.errMinus(WellEvent.getEventError(well, event.getSample(),
                                               event.getDiscipline(), event.getTypeObj()));
     }
     if (event.getTypeObj() == EventType.BASE) {
      builder.errPlus(WellEvent.getEventError(well, event.getSample(),
                                              event.getDiscipline(), event.getTypeObj()));
     }
    }

    // may be returning new instance of event
    event = wellInterp.updateEvent(event, builder,
                                   well.getWellID());
   }
   // Commit runs once after the loop, so the events are saved together or, on failure, none are.
   well.getDataModel().commit();
   isOK = true;
   dispose();
  }
  catch (Exception ex) {
   // Any failure, including a parse error, rolls back every event updated so far and leaves the
   // dialog open with isOK still false.
   well.getDataModel().doRollback();
   FrameRensaza.showStackError(ex.getMessage(),ex,well.getDataModel());
  }
 }

 /**
  * The value fields are enabled only while the Set option is selected; e.g. switching to Clear
  * greys them out but keeps their text.
  */
 private void setTextFields() {
  jTextFieldMinus.setEnabled(jRadioButtonSet.isSelected());
  jTextFieldPlus.setEnabled(jRadioButtonSet.isSelected());
 }

 // Variables declaration
 private ButtonGroup buttonGroup1;
 private JButton jButtonCancel;
 private JButton jButtonOK;
 private JLabel jLabel1;
 private JLabel jLabel2;
 private JLabel jLabelUnits1;
 private JLabel jLabelUnits2;
 private JRadioButton jRadioButtonClear;
 private JRadioButton jRadioButtonNextSample;
 private JRadioButton jRadioButtonSet;
 private JTextField jTextFieldMinus;
 private JTextField jTextFieldPlus;
 // End of variables declaration
}
