/*
 * Shows a Swing dialog that collects the settings for importing a BugWare file and holds the
 * user's choices in package-visible fields for the caller to read once the dialog closes. The
 * constructor stores the two databases and the file name, builds the widgets in initComponents,
 * and then runs init. init selects defaults from the database preference and the file extension,
 * scans the file for analyst header lines, and disables the event-type buttons. The OK handler
 * checks the radio groups, copies the selections into the fields, sets isOK and disposes. Cancel
 * or closing the window disposes and leaves isOK false, so callers should test isOK before using
 * any other field.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import model3.BugWareReader;
import model3.SBdb;

import net.miginfocom.swing.MigLayout;

import util.exception.StackError;

/**
 *
 * Import parameters for a BugWare file
 *
 */
public class DialogBugWareReader
    extends JDialog {
  /**
   * Gives the default for the single-depth samples choice through useSampleTops in init.
   */
  SBdb db = null;
  /**
   * Used by matchAnalysts to look up or add users, and handed to DialogMatchAnalysts together with
   * db.
   */
  SBdb ws = null;
  String fileName = null;
  /**
   * Becomes true only on the last step of the OK handler, after every check has passed, so Cancel,
   * the window close button and a failed check all leave it false.
   */
  boolean isOK; //Did user exit via the OK button
  /**
   * Set from the check box when OK is pressed, and from the matching radio buttons for the next
   * two fields.
   */
  boolean ignoreSemiQuant;
  boolean useBioStratComments;
  boolean usePrimaryEvents;
  /**
   * Assigned only when primary comments are treated as events at OK time, so it stays null
   * otherwise, unless an earlier OK press set it.
   */
  EventType eventType = null; //Top, base, or single, on event
  boolean useSampleLithology;
  boolean useSampleTops; //Use single depth as top or base
  /**
   * 'M' when Metres is selected at OK, otherwise 'F'; the OK checks make sure one of the two is
   * selected.
   */
  char units; //Data units (F or M) in file
  /**
   * Set to 'M' for micro, 'A' for macro, 'N' for nanno or 'P' for palynology; OK refuses to close
   * until one discipline is chosen.
   */
  char discID; //Discpline to use
  /**
   * Sorted, duplicate-free analyst strings taken from the file header; init assigns the set only
   * after the file has been opened.
   */
  Set<String> analysts;
  /**
   * Becomes true only when the matching dialog reports OK; an SQLException leaves it false.
   */
  boolean analystsMatched = false;

//Variables declaration
  private JPanel jPanel1;
  private JRadioButton jRadioButtonMicro;
  private JRadioButton jRadioButtonNanno;
  private JRadioButton jRadioButtonPaly;
  private JRadioButton jRadioButtonMacro;
  private JPanel jPanel2;
  private JRadioButton jRadioButtonMetres;
  private JRadioButton jRadioButtonFeet;
  private JPanel jPanel4;
  private JRadioButton jRadioButtonTop;
  private JRadioButton jRadioButtonBase;
  private JPanel jPanel6;
  private JRadioButton jRadioButtonAnalysisComments1;
  private JRadioButton jRadioButtonBiostratComments1;
  private JPanel jPanel7;
  private JRadioButton jRadioButtonPrimeEvents;
  private JRadioButton jRadioButtonPrimeComments;
  private JLabel jLabel3;
  private JRadioButton jRadioButtonEventTop;
  private JRadioButton jRadioButtonEventBase;
  private JRadioButton jRadioButtonEventSingle;
  private JPanel jPanel5;
  private JRadioButton jRadioButtonSampleLithology;
  private JRadioButton jRadioButtonLithologyAsComments;
  private JPanel jPanel3;
  private JTextField jTextFieldFileAnalyst;
  private JLabel jLabel1;
  private JCheckBox jCheckBoxIgnoreSemiQuant;
  private JButton jButtonOK;
  private JButton jButtonPreview;
  private JButton jButtonHelp;
  private JButton jButtonCancel;
  private ButtonGroup buttonGroupDisc;
  private ButtonGroup buttonGroupUnits;
  private ButtonGroup buttonGroupSamples;
  private ButtonGroup buttonGroupComments;
  private ButtonGroup buttonGroupEventSelection;
  private ButtonGroup buttonGroupEventType;
  private ButtonGroup buttonGroupLithology;
//End of variables declaration

  public DialogBugWareReader(Frame parent, boolean modal, SBdb db, SBdb ws, String fileName) {
    super(parent, modal);
    this.db = db;
    this.ws = ws;
    this.fileName = fileName;
    initComponents();
    init();
  }

  /**
   * Makes sure each analyst named in the file header exists as a user in ws, by passing an
   * abbreviation derived from the header text to findOrAddUser. It then opens the modal
   * analyst-matching dialog. Any SQLException from the user service goes to StackError instead of
   * propagating.
   */
  private void matchAnalysts(ActionEvent e) {
    try {
      for (String analyst : analysts) {
        ws.getUserService().findOrAddUser(BugWareReader.getAbrFromAnalystString(analyst));
      }
      // Created with no parent frame and as modal; its isOK result is read straight after
      // construction.
      DialogMatchAnalysts dialog = new DialogMatchAnalysts(null, true, ws, db, false);
      if (dialog.isOK()) {
        analystsMatched = true;
      }
    }
    catch (SQLException ex) {
      StackError.showStackError("Error: ", ex);
    }
  }

  /**
   * Runs after initComponents, because it selects buttons and fills fields that must already
   * exist.
   */
  private void init() {
    setTitle("BugWare File Import Parameters");
    // Makes Enter fire the OK handler, so Enter goes through the same checks as a click.
    getRootPane().setDefaultButton(jButtonOK);
    // Only one of the two single-depth buttons is ever selected here, so that group always has a
    // selection and OK never needs to check it.
    if (db.useSampleTops()) { //Use preference
      jRadioButtonTop.setSelected(true);
    }
    else {
      jRadioButtonBase.setSelected(true);
    }

    //Set disc based on file extension
    if ( (fileName != null) && (fileName.toLowerCase().endsWith("def"))) {
      jRadioButtonMicro.setSelected(true);
    }
    else if ( (fileName != null) && (fileName.toLowerCase().endsWith("den"))) {
      jRadioButtonNanno.setSelected(true);
    }

    //Scan file to get paleontologist(s)
    BufferedReader in;
    String buff;
    try {
      in = new BufferedReader(new FileReader(fileName));
      // A TreeSet drops repeated names and keeps them in sorted order.
      analysts = new TreeSet<>();
      while ( (buff = in.readLine()) != null) {
        // Case-insensitive prefix test; the value is everything after the first colon, trimmed, so
        // "Paleontologist:  AB " adds "AB".
        if (buff.toUpperCase().startsWith("PALEONTOLOGIST:")) {
          analysts.add(buff.substring(buff.indexOf(':') + 1).trim());
        }
        // Rewritten after every line, so when the loop ends the field shows every name found,
        // joined by commas: {"AB","CD"} gives "AB,CD". A file with no such line leaves the field
        // empty.
        jTextFieldFileAnalyst.setText(analysts.stream().distinct().collect(Collectors.joining(",")));
      }
      in.close();
    }
    catch (Exception eio) {
      JOptionPane.showMessageDialog(null, "Problem reading file: " +
                                    eio.getMessage(), getTitle(),
                                    JOptionPane.ERROR_MESSAGE);
      eio.printStackTrace();
    }
    //Event type controls start disabled
    setEventTypeControls(false);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    jPanel1 = new JPanel();
    jRadioButtonMicro = new JRadioButton();
    jRadioButtonNanno = new JRadioButton();
    jRadioButtonPaly = new JRadioButton();
    jRadioButtonMacro = new JRadioButton();
    jPanel2 = new JPanel();
    jRadioButtonMetres = new JRadioButton();
    jRadioButtonFeet = new JRadioButton();
    jPanel4 = new JPanel();
    jRadioButtonTop = new JRadioButton();
    jRadioButtonBase = new JRadioButton();
    jPanel6 = new JPanel();
    jRadioButtonAnalysisComments1 = new JRadioButton();
    jRadioButtonBiostratComments1 = new JRadioButton();
    jPanel7 = new JPanel();
    jRadioButtonPrimeEvents = new JRadioButton();
    jRadioButtonPrimeComments = new JRadioButton();
    jLabel3 = new JLabel();
    jRadioButtonEventTop = new JRadioButton();
    jRadioButtonEventBase = new JRadioButton();
    jRadioButtonEventSingle = new JRadioButton();
    jPanel5 = new JPanel();
    jRadioButtonSampleLithology = new JRadioButton();
    jRadioButtonLithologyAsComments = new JRadioButton();
    jPanel3 = new JPanel();
    jTextFieldFileAnalyst = new JTextField();
    jLabel1 = new JLabel();
    jCheckBoxIgnoreSemiQuant = new JCheckBox();
    jButtonOK = new JButton();
    jButtonPreview = new JButton();
    jButtonHelp = new JButton();
    jButtonCancel = new JButton();
    buttonGroupDisc = new ButtonGroup();
    buttonGroupUnits = new ButtonGroup();
    buttonGroupSamples = new ButtonGroup();
    buttonGroupComments = new ButtonGroup();
    buttonGroupEventSelection = new ButtonGroup();
    buttonGroupEventType = new ButtonGroup();
    buttonGroupLithology = new ButtonGroup();

    // Closing the window only disposes it, with the same outcome as Cancel: isOK stays false.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    Container contentPane = getContentPane();
    // Four columns and six rows; each panel below is placed with "cell column row [spanX spanY]"
    // constraints that refer to this grid.
    contentPane.setLayout(new MigLayout("insets 0,hidemode 3,gap 5 5", "unrel[163,fill][80,shrink 0,fill]unrel[215,fill][fill]", "[144,fill][85,fill][87,fill][fill][fill]unrel[fill]"));

    // Discipline panel; none of its buttons is selected by default unless the file extension
    // matched in init.
    jPanel1.setBorder(new TitledBorder("Discipline"));

    jRadioButtonMicro.setText("Micropalaeontology");

    jRadioButtonNanno.setText("Nannopalaeontology");

    jRadioButtonPaly.setText("Palynology");

    jRadioButtonMacro.setText("Macropalaeontology");

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup()
        .addGroup(jPanel1Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel1Layout.createParallelGroup()
                            .addComponent(jRadioButtonNanno)
                            .addComponent(jRadioButtonMicro)
                            .addComponent(jRadioButtonPaly)
                            .addComponent(jRadioButtonMacro))
                  .addContainerGap(45, Short.MAX_VALUE))
        );

    // Gives the four discipline buttons the same width so they line up inside the border.
    jPanel1Layout.linkSize(SwingConstants.HORIZONTAL,
                           new Component[] {jRadioButtonMacro, jRadioButtonMicro, jRadioButtonNanno, jRadioButtonPaly});

    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup()
        .addGroup(jPanel1Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonMicro)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonNanno)
                  .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(jRadioButtonPaly)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonMacro)
                  .addGap(12, 12, 12))
        );

    // Top-left cell, beside the units panel in column 1 and the single-depth panel in column 2.
    contentPane.add(jPanel1, "cell 0 0");

    // Neither unit is preselected anywhere, so the user must always choose one before OK passes.
    jPanel2.setBorder(new TitledBorder("Depth units"));

    jRadioButtonMetres.setText("Metres");

    jRadioButtonFeet.setText("Feet");

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
        jPanel2Layout.createParallelGroup()
        .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(jRadioButtonFeet)
                  .addContainerGap())
        .addGroup(jPanel2Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonMetres)
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

    jPanel2Layout.linkSize(SwingConstants.HORIZONTAL,
                           new Component[] {jRadioButtonFeet, jRadioButtonMetres});

    jPanel2Layout.setVerticalGroup(
        jPanel2Layout.createParallelGroup()
        .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonMetres)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonFeet)
                  .addContainerGap(69, Short.MAX_VALUE))
        );

    contentPane.add(jPanel2, "cell 1 0");

    // These two buttons control whether a sample's one recorded depth becomes useSampleTops true
    // or false.
    jPanel4.setBorder(new TitledBorder("Samples with single depths"));

    jRadioButtonTop.setText("Use as top depth");

    jRadioButtonBase.setText("Use as base depth");

    GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
        jPanel4Layout.createParallelGroup()
        .addGroup(jPanel4Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel4Layout.createParallelGroup()
                            .addComponent(jRadioButtonTop)
                            .addComponent(jRadioButtonBase))
                  .addContainerGap(105, Short.MAX_VALUE))
        );

    jPanel4Layout.setVerticalGroup(
        jPanel4Layout.createParallelGroup()
        .addGroup(jPanel4Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonTop)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonBase)
                  .addContainerGap(69, Short.MAX_VALUE))
        );

    contentPane.add(jPanel4, "cell 2 0");

    // Chooses useBioStratComments; OK refuses to close until one option here is selected.
    jPanel6.setBorder(new TitledBorder("Comments destination"));

    jRadioButtonAnalysisComments1.setText("Sample analyses");

    jRadioButtonBiostratComments1.setText("Biostratigraphic comments");

    GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
    jPanel6.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
        jPanel6Layout.createParallelGroup()
        .addGroup(jPanel6Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel6Layout.createParallelGroup()
                            .addComponent(jRadioButtonAnalysisComments1)
                            .addComponent(jRadioButtonBiostratComments1))
                  .addContainerGap(14, Short.MAX_VALUE))
        );

    jPanel6Layout.setVerticalGroup(
        jPanel6Layout.createParallelGroup()
        .addGroup(jPanel6Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonAnalysisComments1)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonBiostratComments1)
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

    contentPane.add(jPanel6, "cell 0 1");

    // The upper pair decides whether primary comments become events, and the lower three give the
    // event type used in that case.
    jPanel7.setBorder(new TitledBorder("Events"));

    jRadioButtonPrimeEvents.setText("events");
    jRadioButtonPrimeEvents.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonPrimeEventsActionPerformed(e);
      }
    });

    jRadioButtonPrimeComments.setText("comments");
    jRadioButtonPrimeComments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonPrimeCommentsActionPerformed(e);
      }
    });



    // Label text for the primary events/comments choice on the same row.
    jLabel3.setText("Primary comments are:");

    jRadioButtonEventTop.setText("Top");

    jRadioButtonEventBase.setText("Base");

    jRadioButtonEventSingle.setText("Single");
    // Its listener calls a handler whose body is empty.
    jRadioButtonEventSingle.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonEventSingleActionPerformed(e);
      }
    });

    GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
    jPanel7.setLayout(jPanel7Layout);
    jPanel7Layout.setHorizontalGroup(
        jPanel7Layout.createParallelGroup()
        .addGroup(jPanel7Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel7Layout.createParallelGroup()
                            .addGroup(jPanel7Layout.createSequentialGroup()
                                      .addComponent(jLabel3)
                                      .addGap(2, 2, 2)
                                      .addComponent(jRadioButtonPrimeComments)
                                      .addPreferredGap(ComponentPlacement.UNRELATED)
                                      .addComponent(jRadioButtonPrimeEvents))
                            .addGroup(jPanel7Layout.createSequentialGroup()
                                      .addComponent(jRadioButtonEventTop)
                                      .addGap(10, 10, 10)
                                      .addComponent(jRadioButtonEventBase)
                                      .addGap(10, 10, 10)
                                      .addComponent(jRadioButtonEventSingle)))
                  .addContainerGap(40, Short.MAX_VALUE))
        );
    jPanel7Layout.setVerticalGroup(
        jPanel7Layout.createParallelGroup()
        .addGroup(jPanel7Layout.createSequentialGroup()
                  .addGap(5,5,5)
                  .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jRadioButtonPrimeEvents)
                            .addComponent(jRadioButtonPrimeComments)
                            .addComponent(jLabel3))
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jRadioButtonEventTop)
                            .addComponent(jRadioButtonEventBase)
                            .addComponent(jRadioButtonEventSingle))
                  .addContainerGap(11, Short.MAX_VALUE))
        );

    // Spans columns 1 and 2 of row 1, under the units and single-depth panels.
    contentPane.add(jPanel7, "cell 1 1 2 1");

    // Chooses useSampleLithology; OK refuses to close until one option here is selected.
    jPanel5.setBorder(new TitledBorder("Lithology processing"));

    jRadioButtonSampleLithology.setText("Into sample lithology %");

    jRadioButtonLithologyAsComments.setText("Store lithology as comments");

    GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    jPanel5Layout.setHorizontalGroup(
        jPanel5Layout.createParallelGroup()
        .addGroup(jPanel5Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel5Layout.createParallelGroup()
                            .addComponent(jRadioButtonSampleLithology)
                            .addComponent(jRadioButtonLithologyAsComments))
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

    jPanel5Layout.setVerticalGroup(
        jPanel5Layout.createParallelGroup()
        .addGroup(jPanel5Layout.createSequentialGroup()
                  .addContainerGap()
                  .addComponent(jRadioButtonSampleLithology)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jRadioButtonLithologyAsComments)
                  .addContainerGap(12, Short.MAX_VALUE))
        );

    contentPane.add(jPanel5, "cell 0 2");

    jPanel3.setBorder(new TitledBorder("Analyst"));

    // Read-only and filled by init from the file's header lines, so the user can see the names but
    // not edit them.
    jTextFieldFileAnalyst.setEditable(false);
    jTextFieldFileAnalyst.setBackground(new Color(255, 255, 204));

    jLabel1.setText("Analyst name(s) in file header:");

    GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
        jPanel3Layout.createParallelGroup()
        .addGroup(jPanel3Layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(jPanel3Layout.createParallelGroup()
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                      .addComponent(jLabel1)
                                      .addGap(0, 170, Short.MAX_VALUE))
                            .addComponent(jTextFieldFileAnalyst, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE))
                  .addContainerGap())
        );

    jPanel3Layout.setVerticalGroup(
        jPanel3Layout.createParallelGroup()
        .addGroup(jPanel3Layout.createSequentialGroup()
                  .addGap(4, 4, 4)
                  .addComponent(jLabel1)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(jTextFieldFileAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addContainerGap(16, Short.MAX_VALUE))
        );

    // Spans columns 1 and 2 of row 2, beside the lithology panel.
    contentPane.add(jPanel3, "cell 1 2 2 1");

    jCheckBoxIgnoreSemiQuant.setText("Ignore semi-quantitative abundances");

    // Spans the first three columns of row 3.
    contentPane.add(jCheckBoxIgnoreSemiQuant, "cell 0 3 3 1");

    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOKActionPerformed(e);
      }
    });
    // OK sits alone in column 1; Preview, Help and Cancel share the cell in column 2 of the same
    // row.
    contentPane.add(jButtonOK, "cell 1 4");

    jButtonPreview.setText("Preview...");
    jButtonPreview.setToolTipText("Preview file contents in separate window");
    jButtonPreview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPreviewActionPerformed(e);
      }
    });
    contentPane.add(jButtonPreview, "cell 2 4");

    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonHelpActionPerformed(e);
      }
    });
    contentPane.add(jButtonHelp, "cell 2 4");

    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCancelActionPerformed(e);
      }
    });
    // Kept at its preferred width and centred in the shared cell rather than stretched.
    contentPane.add(jButtonCancel, "cell 2 4,alignx center,growx 0");

    // Sizes the dialog from the preferred sizes set above, then centres it on its owner.
    pack();

    setLocationRelativeTo(getOwner());

    // Groups are filled after layout; until a button in a group is selected, getSelection returns
    // null, which the OK handler tests for.
    buttonGroupDisc.add(jRadioButtonMicro);
    buttonGroupDisc.add(jRadioButtonNanno);
    buttonGroupDisc.add(jRadioButtonPaly);
    buttonGroupDisc.add(jRadioButtonMacro);

    buttonGroupUnits.add(jRadioButtonMetres);
    buttonGroupUnits.add(jRadioButtonFeet);

    buttonGroupSamples.add(jRadioButtonTop);
    buttonGroupSamples.add(jRadioButtonBase);

    buttonGroupComments.add(jRadioButtonAnalysisComments1);
    buttonGroupComments.add(jRadioButtonBiostratComments1);

    // Neither primary option starts selected, so usePrimaryEvents is false at OK unless the user
    // picks "events".
    buttonGroupEventSelection.add(jRadioButtonPrimeEvents);
    buttonGroupEventSelection.add(jRadioButtonPrimeComments);

    buttonGroupEventType.add(jRadioButtonEventTop);
    buttonGroupEventType.add(jRadioButtonEventBase);
    buttonGroupEventType.add(jRadioButtonEventSingle);

    buttonGroupLithology.add(jRadioButtonSampleLithology);
    buttonGroupLithology.add(jRadioButtonLithologyAsComments);
  }

  /**
   * Disposes without touching any result field, so isOK stays false.
   */
  private void jButtonCancelActionPerformed(ActionEvent evt) {
    dispose();
  }

  private void jButtonPreviewActionPerformed(ActionEvent evt) {
    // Non-modal, so the preview can stay open while the user sets parameters in this dialog.
    DialogFilePreview dialog = new DialogFilePreview(this, false, fileName);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  /**
   * The four group checks run in order: units, discipline, comments destination, lithology. The
   * first empty group shows a warning and returns before any field is written, leaving the dialog
   * open.
   */
  private void jButtonOKActionPerformed(ActionEvent evt) {
    if (buttonGroupUnits.getSelection() == null) {
      JOptionPane.showMessageDialog(this, "Select units used in file", getTitle(),
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (buttonGroupDisc.getSelection() == null) {
      JOptionPane.showMessageDialog(this, "Select discipline used in file", getTitle(),
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (buttonGroupComments.getSelection() == null) {
      JOptionPane.showMessageDialog(this, "Select comments destination", getTitle(),
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (buttonGroupLithology.getSelection() == null) {
        JOptionPane.showMessageDialog(this, "Select lithology destination", getTitle(),
                                      JOptionPane.WARNING_MESSAGE);
        return;
      }
    // From here on, fields are written before the event-type check, so that check can return with
    // these values already updated while isOK is still false.
    ignoreSemiQuant = jCheckBoxIgnoreSemiQuant.isSelected();
    useBioStratComments = jRadioButtonBiostratComments1.isSelected();
    usePrimaryEvents = jRadioButtonPrimeEvents.isSelected();
    // Event type is checked only when primary comments are treated as events; a disabled
    // event-type selection made earlier is otherwise ignored.
    if (usePrimaryEvents) {
      if (buttonGroupEventType.getSelection() == null) {
        JOptionPane.showMessageDialog(this, "Select event type", getTitle(),
                                      JOptionPane.WARNING_MESSAGE);
        return;
      }
      if (jRadioButtonEventTop.isSelected()) {
        eventType = EventType.TOP;
      }
      else if (jRadioButtonEventBase.isSelected()) {
        eventType = EventType.BASE;
      }
      else {
        eventType = EventType.SINGLE;
      }
    }
    useSampleLithology = jRadioButtonSampleLithology.isSelected();
    useSampleTops = jRadioButtonTop.isSelected();
    // The units check above guarantees one button is selected, so Feet is the only other case.
    units = jRadioButtonMetres.isSelected() ? 'M' : 'F';
    // No final else is needed because the discipline check has already rejected an empty group.
    if (jRadioButtonMicro.isSelected()) {
      discID = 'M';
    }
    else if (jRadioButtonMacro.isSelected()) {
      discID = 'A';
    }
    else if (jRadioButtonNanno.isSelected()) {
      discID = 'N';
    }
    else if (jRadioButtonPaly.isSelected()) {
      discID = 'P';
    }
    // Set last, after every check and field assignment, then the dialog closes so a modal caller
    // resumes.
    isOK = true; //All parameters set OK
    dispose();
  }

  private void jButtonHelpActionPerformed(ActionEvent evt) {
    // Opens the help page for this dialog through the shared help utility.
    HelpUtils.openHelp("dialogbugwarereader.html");

  }

  private void jRadioButtonEventSingleActionPerformed(ActionEvent evt) {

  }

  /**
   * Disables the event-type buttons without clearing them; any earlier choice stays selected but
   * has no effect while comments are chosen.
   */
  private void jRadioButtonPrimeCommentsActionPerformed(ActionEvent evt) {
    setEventTypeControls(false);
  }

  /**
   * Enables the event-type buttons so the user can pick one, which OK then requires.
   */
  private void jRadioButtonPrimeEventsActionPerformed(ActionEvent evt) {
    setEventTypeControls(true);
  }

  /**
   * Switches only the enabled state of the three event-type buttons and never their selection;
   * init calls it with false because neither primary option starts selected.
   */
  private void setEventTypeControls(boolean toSet) {
    jRadioButtonEventTop.setEnabled(toSet);
    jRadioButtonEventBase.setEnabled(toSet);
    jRadioButtonEventSingle.setEnabled(toSet);
  }
}
