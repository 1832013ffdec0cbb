/*
 * Swing dialog for adding a new well record or editing an existing one, laid out over three tabs
 * for details, location and depths. A constructor stores the database handle and the well to edit,
 * then initComponents builds every control and init fills the combo models, picks add or edit mode
 * and loads a WellHeader into the controls through initDetails. On OK, jButtonOKActionPerformed
 * reads the controls back into a new WellHeader through getFieldDataAsDomain, runs validation and
 * confirmation prompts, then adds or updates the well, commits, refreshes linked data from the
 * wells master and saves the unit and section-type defaults. The well and parentWell fields carry
 * state between these steps, and the radio handlers keep the enabled coordinate fields and the
 * depth labels in line with the current choices.
 */
package rensaza.wellheader;

import com.stratadata.model3.validation.FieldLengthProperties;
import com.stratadata.model3.validation.SbugsValidator;
import com.stratadata.model3.well.DegreesMinutesSecondsCoordinate;
import com.stratadata.model3.well.GeoDatum;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellDatum;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.DateUtils;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.DialogBase;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import rensaza.DialogList;
import rensaza.uiutil.DepthStringUtils;
import rensaza.uiutil.TextFieldUtils;
import rensaza.uiutil.audit.AuditUiUtilities;
import rensaza.uiutil.audit.JPanelAuditColumn;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.Lastval;
import model3.SBdb;
import model3.Well;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * GUI for adding/editing a Well.
 *
 */
public class DialogWell extends DialogBase {
    /**
     * Maximum input lengths, one per WellHeader property, looked up through FieldLengthProperties.
     * initComponents passes each one to the limited-length builder for the matching field, or to
     * the text-area builder for the comment, so each form limit follows the value looked up for
     * its property.
     */
    private static final int WELL_NAME_LEN       = FieldLengthProperties.getFieldLength(WellHeader.class, "wellName",    80);
    private static final int WELL_ALT_NAME_LEN   = FieldLengthProperties.getFieldLength(WellHeader.class, "wellAltName", 80);
    private static final int WELL_CODE_LEN       = FieldLengthProperties.getFieldLength(WellHeader.class, "wellCode",    80);
    private static final int OPERATOR_LEN        = FieldLengthProperties.getFieldLength(WellHeader.class, "operator",    50);
    private static final int CLIENT_LEN          = FieldLengthProperties.getFieldLength(WellHeader.class, "client",      100);
    private static final int COUNTRY_LEN         = FieldLengthProperties.getFieldLength(WellHeader.class, "country",     40);
    private static final int COUNTY_LEN          = FieldLengthProperties.getFieldLength(WellHeader.class, "county",      30);
    private static final int OCS_LEN             = FieldLengthProperties.getFieldLength(WellHeader.class, "ocs",         40);
    private static final int FIELD_LEN           = FieldLengthProperties.getFieldLength(WellHeader.class, "field",       40);
    private static final int BASIN_LEN           = FieldLengthProperties.getFieldLength(WellHeader.class, "basin",       80);
    private static final int AREA_LEN            = FieldLengthProperties.getFieldLength(WellHeader.class, "area",        80);
    private static final int STATE_LEN           = FieldLengthProperties.getFieldLength(WellHeader.class, "state",       40);
    private static final int UTM_ZONE_LEN        = FieldLengthProperties.getFieldLength(WellHeader.class, "utmZone",     80);
    private static final int COMMENT_LEN         = FieldLengthProperties.getFieldLength(WellHeader.class, "description", 1000);

    /**
     * Bundle used after construction, by setDepthLabels and the OK handler; initComponents loads
     * its own local bundle for the layout texts.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    /** The scale model for the chart scale combo box*/
    private final DefaultComboBoxModel scaleModel = new DefaultComboBoxModel();
    /** The Geodatum model for the Geo datum combo */
    private final DefaultComboBoxModel getDatumModel = new DefaultComboBoxModel();

    /** Our connection to the database */
    final private SBdb sbdb;
    /**
     * Well being edited; it is null while adding until a successful OK stores the result of
     * sbdb.addWell, which getWell then returns. Whether it is null is what switches init and the
     * OK handler between add mode and edit mode.
     */
    private Well well;
    /**
     * Parent wellbore for a sidetrack: loaded in init from the header's parent ID, set by the
     * select-parent button and cleared by the clear button. Only its well ID goes into the saved
     * header, and its TD is used on OK to reject a kick-off below it.
     */
    private Well parentWell;

    /**
     * Instantiates a DialogWell and sets the reference to the database and the Well to edit.
     * @param parent parent Frame
     * @param modal not used
     * @param sbdb The database connection
     * @param well The well header to display
     * @throws SQLException for DB connection errors
     */
    public DialogWell(Frame parent, boolean modal, SBdb sbdb, Well well)
    throws SQLException {
        // Unlike the JDialog constructor, this one never uses the passed well as a template: a
        // non-null well is always edited, init always receives null, and the window is centred
        // afterwards.
        super(parent);
        this.sbdb = sbdb;
        this.well = well;
        initComponents();
        init(null);
        DialogBase.centreWindow(this);
    }

    /**
     * Instantiates a DialogWell and sets the reference to the database and the Well to edit.
     * @param parent parent JDialog
     * @param modal not used
     * @param sbdb The database connection
     * @param well The well header to display
     * @throws SQLException for DB connection errors
     */
    public DialogWell(JDialog parent, boolean modal, SBdb sbdb, Well well)
    throws SQLException {
        super(parent);
        this.sbdb = sbdb;
        // A well that belongs to this database is edited in place. A well from another data model
        // is instead passed to init as initOnly, so its header prefills an Add dialog while
        // this.well stays null. Setting the local parameter to null in the first case stops init
        // from also treating the edited well as a template.
        if (well != null) {
            if (well.getDataModel() == sbdb) {
                this.well = well;
                well = null;
            }
        }
        initComponents();
        init(well);
        // Resizes the window to fit the content init has filled in; no centring follows here, so
        // the position set near the end of initComponents stands.
        pack();
    }

    // <editor-fold desc="Generated UI components">
    //GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: builds the details, location and depths tabs, wires each button and
        // radio to its handler, and adds the radios to their button groups at the very end. All
        // layout texts come from this local bundle.
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText"); // NOI18N
        buttonGroupType = new ButtonGroup();
        buttonGroupCoordinates = new ButtonGroup();
        buttonGroupDepthUnits = new ButtonGroup();
        buttonGroupDatum = new ButtonGroup();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelDetails = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        // Text fields for header properties are built with the length limits looked up above, so
        // typed text is capped at the same sizes.
        jTextFieldWellName = TextFieldUtils.buildLimitedLengthTextField(WELL_NAME_LEN);
        jButtonCopyToCode = new javax.swing.JButton();
        jTextFieldWellCode = TextFieldUtils.buildLimitedLengthTextField(WELL_CODE_LEN);
        jLabel3 = new javax.swing.JLabel();
        jTextFieldOperator = TextFieldUtils.buildLimitedLengthTextField(OPERATOR_LEN);
        jLabel4 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jRadioButtonWell = new javax.swing.JRadioButton();
        jRadioButtonOutcrop = new javax.swing.JRadioButton();
        jTextFieldOCS = TextFieldUtils.buildLimitedLengthTextField(OCS_LEN);
        jLabel5 = new javax.swing.JLabel();
        // The spud and completion dates are free text; nothing checks them until OK, when
        // parseDate accepts either the display format or the UK format.
        jTextFieldSpud = new JTextField();
        jLabel7 = new javax.swing.JLabel();
        jTextFieldCompletion = new JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaComment = TextFieldUtils.buildLimitedLengthTextArea(COMMENT_LEN);
        jButtonMakeCode = new javax.swing.JButton();
        jLabel31 = new javax.swing.JLabel();
        jButtonSelectMaster = new javax.swing.JButton();
        jLabel13 = new javax.swing.JLabel();
        jTextFieldWellAltName = TextFieldUtils.buildLimitedLengthTextField(WELL_ALT_NAME_LEN);
        label1 = new javax.swing.JLabel();
        jTextFieldParent = new javax.swing.JTextField();
        jButtonSelectParent = new javax.swing.JButton();
        jButtonClearParent = new javax.swing.JButton();
        jLabel34 = new javax.swing.JLabel();
        jTextFieldClient = TextFieldUtils.buildLimitedLengthTextField(CLIENT_LEN);
        jPanel9 = new javax.swing.JPanel();
        jButtonColour = new javax.swing.JButton();
        jTextFieldColour = new JTextField();
        // Shows who created and last modified the well; init fills it only when a header is
        // loaded, so a blank Add leaves it empty.
        jPanelAudit = new JPanelAuditColumn();
        jPanelLocation = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jTextFieldCountry = TextFieldUtils.buildLimitedLengthTextField(COUNTRY_LEN);
        jTextFieldCounty = TextFieldUtils.buildLimitedLengthTextField(COUNTY_LEN);
        jTextFieldField = TextFieldUtils.buildLimitedLengthTextField(FIELD_LEN);
        jLabel24 = new javax.swing.JLabel();
        jLabel25 = new javax.swing.JLabel();
        // Grid X and Y accept decimals up to 9999999.999. A blank field is saved as 0 through
        // nullNumber, and initDetails leaves the field blank when the stored value is 0, so blank
        // and 0 round-trip as the same value.
        jTextFieldGridX = TextFieldUtils.buildDecimalOnlyTextField(true, 9999999.999d, 3);
        jTextFieldGridY = TextFieldUtils.buildDecimalOnlyTextField(true, 9999999.999d, 3);
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonDMS = new javax.swing.JRadioButton();
        jRadioButtonDecimalDegrees = new javax.swing.JRadioButton();
        jLabel16 = new javax.swing.JLabel();
        // Degrees-minutes-seconds parts are built with limits of 90 for latitude degrees, 180 for
        // longitude degrees, and 60 for minutes and seconds. The hemisphere is not typed into
        // these fields; it comes from the North/South and East/West combos.
        jTextFieldLatDeg = TextFieldUtils.buildIntegerOnlyTextField(false, 90);
        jLabel18 = new javax.swing.JLabel();
        jTextFieldLatMin = TextFieldUtils.buildIntegerOnlyTextField(false, 60);
        jLabel19 = new javax.swing.JLabel();
        jTextFieldLatSec = TextFieldUtils.buildDecimalOnlyTextField(false, 60.0d, 3);
        jLabel23 = new javax.swing.JLabel();
        jComboBoxLat = new javax.swing.JComboBox();
        // Client property asking a look-and-feel that supports it to show the combo list as a
        // drop-down; look-and-feels that do not read it ignore it.
        jComboBoxLat.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel17 = new javax.swing.JLabel();
        jTextFieldLongDeg = TextFieldUtils.buildIntegerOnlyTextField(false, 180);
        jLabel21 = new javax.swing.JLabel();
        jTextFieldLongMin = TextFieldUtils.buildIntegerOnlyTextField(false, 60);
        jLabel22 = new javax.swing.JLabel();
        jTextFieldLongSec = TextFieldUtils.buildDecimalOnlyTextField(false, 60.0d, 3);
        jLabel20 = new javax.swing.JLabel();
        jComboBoxLong = new javax.swing.JComboBox();
        jComboBoxLong.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel28 = new javax.swing.JLabel();
        // Decimal-degree fields use a third argument of 6, which matches the six-place rounding
        // initDetails applies when it shows stored values.
        jTextFieldLatDec = TextFieldUtils.buildDecimalOnlyTextField(true, 90.0d, 6);
        jLabel29 = new javax.swing.JLabel();
        jTextFieldLongDec = TextFieldUtils.buildDecimalOnlyTextField(true, 180.0d, 6);
        jLabel15 = new javax.swing.JLabel();
        jComboBoxGeoDatum = new javax.swing.JComboBox();
        jButtonCountry = new javax.swing.JButton();
        // Client property requesting the small size variant from look-and-feels that support it;
        // it has no effect elsewhere.
        jButtonCountry.putClientProperty("JComponent.sizeVariant", "small");

        jLabel26 = new javax.swing.JLabel();
        jTextFieldBasin = TextFieldUtils.buildLimitedLengthTextField(BASIN_LEN);
        jLabel27 = new javax.swing.JLabel();
        jTextFieldArea = TextFieldUtils.buildLimitedLengthTextField(AREA_LEN);
        jLabel30 = new javax.swing.JLabel();
        jTextFieldState = TextFieldUtils.buildLimitedLengthTextField(STATE_LEN);
        jLabel32 = new javax.swing.JLabel();
        jTextFieldUTMZone = TextFieldUtils.buildLimitedLengthTextField(UTM_ZONE_LEN);
        jPanelDepths = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jRadioButtonMetres = new javax.swing.JRadioButton();
        jRadioButtonFeet = new javax.swing.JRadioButton();
        jPanel7 = new javax.swing.JPanel();

        // All five depth fields (RTE, SL, SB, KO and TD) come from buildWellHeaderDepthField so
        // they share identical numeric limits.
        jTextFieldRTE = buildWellHeaderDepthField();

        jTextFieldSL = buildWellHeaderDepthField();

        jTextFieldSB = buildWellHeaderDepthField();

        jLabelKickOff = new javax.swing.JLabel();
        jLabelTD = new javax.swing.JLabel();
        jTextFieldKO = buildWellHeaderDepthField();

        jTextFieldTD = buildWellHeaderDepthField();

        jLabelRTE = new javax.swing.JLabel();
        jLabelSL = new javax.swing.JLabel();
        jLabelDSB = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jRadioButtonRTE = new javax.swing.JRadioButton();
        jRadioButtonSL = new javax.swing.JRadioButton();
        jRadioButtonSB = new javax.swing.JRadioButton();
        jLabel33 = new javax.swing.JLabel();
        jComboBoxChartScale = new javax.swing.JComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setHelpLocation("dialogwell.html#dialogwell");

        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new java.awt.FlowLayout());

        // MigLayout cell constraints read as cell column row width height, so "cell 1 0 2 1"
        // places the name field at column 1, row 0, spanning two columns. Labels in red (name,
        // code, country and TD) stand out from the rest; setDepthLabels later moves the red
        // between TD and kick-off as the section type changes.
        jPanelDetails.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3,gap 5 5", "[right]rel[grow,fill][fill]rel[fill]", "rel[fill][fill][fill]rel[]unrel[fill][fill][fill][fill][fill]unrel[41,fill]rel[fill][fill]unrel[fill]")); // NOI18N
        jLabel1.setForeground(new java.awt.Color(204, 0, 0));
        jLabel1.setText(bundle.getString("label.name")); // NOI18N
        jPanelDetails.add(jLabel1, "cell 0 0");

        jLabel2.setForeground(new java.awt.Color(204, 0, 0));
        jLabel2.setText(bundle.getString("DialogWell.details.code.label")); // NOI18N
        jPanelDetails.add(jLabel2, "cell 0 2");
        jPanelDetails.add(jTextFieldWellName, "cell 1 0 2 1");

        jButtonCopyToCode.setText(bundle.getString("DialogWell.details.button.copynametocode")); // NOI18N
        // Copies the name text exactly as typed; the OK path later trims and upper-cases the code.
        jButtonCopyToCode.addActionListener(e -> jButtonCopyToCodeActionPerformed());
        jPanelDetails.add(jButtonCopyToCode, "cell 3 0");
        jPanelDetails.add(jTextFieldWellCode, "cell 1 2 2 1");

        jLabel3.setText(bundle.getString("DialogWell.details.operator")); // NOI18N
        jPanelDetails.add(jLabel3, "cell 0 4");
        jPanelDetails.add(jTextFieldOperator, "cell 1 4 3 1");

        jLabel4.setText(bundle.getString("DialogWell.details.OCS")); // NOI18N
        jPanelDetails.add(jLabel4, "cell 0 6");

        jPanel5.setBorder(new javax.swing.border.TitledBorder(bundle.getString("DialogWell.details.sectiontype"))); // NOI18N

        // Well is preselected so a section type exists before init runs; init or initDetails may
        // then select Outcrop instead.
        jRadioButtonWell.setSelected(true);
        jRadioButtonWell.setText(bundle.getString("DialogWell.details.well")); // NOI18N
        jRadioButtonWell.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonWell.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonWell.addActionListener(e -> jRadioButtonWellActionPerformed(e));

        jRadioButtonOutcrop.setText(bundle.getString("DialogWell.details.outcrop")); // NOI18N
        jRadioButtonOutcrop.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonOutcrop.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonOutcrop.addActionListener(e -> jRadioButtonOutcropActionPerformed(e));

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup()
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonWell)
                .addGap(17, 17, 17)
                .addComponent(jRadioButtonOutcrop)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup()
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonWell)
                    .addComponent(jRadioButtonOutcrop))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The section-type panel spans columns 0 and 1 of row 9, sharing that row with the colour
        // panel placed in column 2.
        jPanelDetails.add(jPanel5, "cell 0 9 2 1,growx");
        jPanelDetails.add(jTextFieldOCS, "cell 1 6 3 1");

        jLabel5.setText(bundle.getString("DialogWell.details.spud")); // NOI18N
        jPanelDetails.add(jLabel5, "cell 0 7");

        jTextFieldSpud.setToolTipText("DD-Mon-YYYY");
        jPanelDetails.add(jTextFieldSpud, "cell 1 7 3 1");

        jLabel7.setText(bundle.getString("DialogWell.details.completion")); // NOI18N
        jPanelDetails.add(jLabel7, "cell 0 8");

        jTextFieldCompletion.setToolTipText("DD-Mon-YYYY");
        jPanelDetails.add(jTextFieldCompletion, "cell 1 8 3 1");

        jTextAreaComment.setColumns(20);
        jTextAreaComment.setFont(jTextAreaComment.getFont());
        jTextAreaComment.setLineWrap(true);
        jTextAreaComment.setRows(5);
        jTextAreaComment.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaComment);

        jPanelDetails.add(jScrollPane1, "cell 0 11 4 1,growx");

        jButtonMakeCode.setText(bundle.getString("DialogWell.details.button.makecode")); // NOI18N
        jButtonMakeCode.setToolTipText(bundle.getString("DialogWell.details.button.makecode.tooltipText")); // NOI18N
        jButtonMakeCode.addActionListener(e -> jButtonMakeCodeActionPerformed(e));
        // The make-code and select-master buttons share cell 3 2, so MigLayout places them side by
        // side; init hides the master button when the database has no wells master.
        jPanelDetails.add(jButtonMakeCode, "cell 3 2");

        jLabel31.setForeground(new java.awt.Color(51, 102, 204));
        jLabel31.setText(bundle.getString("label.comments")); // NOI18N
        jPanelDetails.add(jLabel31, "cell 0 10,alignx left,growx 0");

        jButtonSelectMaster.setText(bundle.getString("button.select")); // NOI18N
        jButtonSelectMaster.addActionListener(e -> jButtonSelectMasterActionPerformed(e));
        jPanelDetails.add(jButtonSelectMaster, "cell 3 2");

        jLabel13.setText(bundle.getString("DialogWell.details.alternate")); // NOI18N
        jPanelDetails.add(jLabel13, "cell 0 1");
        jPanelDetails.add(jTextFieldWellAltName, "cell 1 1 3 1");

        label1.setText("Parent well:");
        label1.setToolTipText("For sidetracks, select the original wellbore here");
        jPanelDetails.add(label1, "cell 0 3");

        // The parent field only displays parentWell.toString() and is never read back on save. The
        // select and clear buttons share its cell and are the only way to change the parent.
        jPanelDetails.add(jTextFieldParent, "cell 1 3 3 1");

        jButtonSelectParent.setText(bundle.getString("ellipsis")); // NOI18N
        jButtonSelectParent.setPreferredSize(new java.awt.Dimension(30, 22));
        jButtonSelectParent.addActionListener(e -> jButtonSelectParentActionPerformed());
        jPanelDetails.add(jButtonSelectParent, "cell 1 3 3 1,alignx right,growx 0");

        jButtonClearParent.setText(bundle.getString("button.clear")); // NOI18N
        jButtonClearParent.addActionListener(e -> jButtonClearParentActionPerformed());
        jPanelDetails.add(jButtonClearParent, "cell 1 3 3 1,alignx right,growx 0");

        jLabel34.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel34.setText(bundle.getString("DialogWell.details.client")); // NOI18N
        jPanelDetails.add(jLabel34, "cell 0 5");

        jTextFieldClient.setToolTipText(bundle.getString("DialogWell.details.client.toolTipText")); // NOI18N
        jPanelDetails.add(jTextFieldClient, "cell 1 5 3 1");

        jPanel9.setBorder(new javax.swing.border.TitledBorder(bundle.getString("title.colour"))); // NOI18N

        jButtonColour.setText(bundle.getString("ellipsis")); // NOI18N
        jButtonColour.setToolTipText("More colours");
        jButtonColour.setPreferredSize(new java.awt.Dimension(30, 22));
        jButtonColour.addActionListener(e -> jButtonColourActionPerformed(e));

        // The colour field's background is the colour value itself: initDetails sets it from the
        // header, the chooser updates it, and getFieldDataAsDomain reads it back. It is not
        // focusable so it cannot be typed into, and black is the starting colour for a blank Add.
        jTextFieldColour.setBackground(java.awt.Color.black);
        jTextFieldColour.setFocusable(false);

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup()
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTextFieldColour, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonColour, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(34, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup()
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldColour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonColour, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelDetails.add(jPanel9, "cell 2 9,growx");

        jPanelAudit.setBorder(new EtchedBorder());
        jPanelAudit.setNameFormat(AuditUiUtilities.UserNameFormat.FULL);
        // The audit panel spans all four columns of the last row, below the comment area.
        jPanelDetails.add(jPanelAudit, "cell 0 12 4 1,growx");

        jTabbedPane1.addTab(bundle.getString("DialogWell.details.tab"), jPanelDetails); // NOI18N

        jPanelLocation.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3,gap 5 5", "[right][134,grow,fill]unrel[241,grow,fill][shrink 0,left]", "rel[fill][fill][fill][fill][fill][fill]unrel[fill]unrel[fill][fill]")); // NOI18N
        jLabel9.setForeground(new java.awt.Color(204, 0, 0));
        jLabel9.setText(bundle.getString("DialogWell.location.country.label"));
        jPanelLocation.add(jLabel9, "cell 0 0,alignx right,growx 0");

        jLabel10.setText(bundle.getString("DialogWell.location.county")); // NOI18N
        jPanelLocation.add(jLabel10, "cell 0 1,alignx right,growx 0");

        jLabel11.setText(bundle.getString("DialogWell.location.field")); // NOI18N
        jPanelLocation.add(jLabel11, "cell 0 3,alignx right,growx 0");

        // Ctrl+Space in the country field opens the same country picker as the ellipsis button,
        // then trims whatever text is left in the field.
        jTextFieldCountry.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
                java.awt.event.KeyEvent.VK_SPACE, java.awt.event.InputEvent.CTRL_DOWN_MASK), "country");
        jTextFieldCountry.getActionMap().put("country", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonCountryActionPerformed(e);
                // Trimming after the picker also tidies text the user typed when the picker was
                // cancelled.
                jTextFieldCountry.setText(jTextFieldCountry.getText().trim());
            }
        });
        jPanelLocation.add(jTextFieldCountry, "cell 1 0 2 1");
        jPanelLocation.add(jTextFieldCounty, "cell 1 1 2 1");

        jPanelLocation.add(jTextFieldField, "cell 1 3 2 1");

        jLabel24.setText(bundle.getString("DialogWell.location.gridx"));
        jPanelLocation.add(jLabel24, "cell 0 7");

        jLabel25.setText(bundle.getString("DialogWell.location.gridy"));
        jPanelLocation.add(jLabel25, "cell 0 8");
        jPanelLocation.add(jTextFieldGridX, "cell 1 7");
        jPanelLocation.add(jTextFieldGridY, "cell 1 8");

        jPanel1.setBorder(new javax.swing.border.TitledBorder(bundle.getString("DialogWell.location.coords.panel"))); // NOI18N
        jPanel1.setLayout(new net.miginfocom.swing.MigLayout("insets 0 5 5 5,hidemode 3,gap 5 5", "[fill][fill][fill][left][48,fill][left][85,fill][left][97,fill]", "rel[fill][fill][fill][fill][fill][fill][fill]")); // NOI18N
        jRadioButtonDMS.setText(bundle.getString("DialogWell.location.coords.dms")); // NOI18N
        jRadioButtonDMS.addActionListener(e -> jRadioButtonDMSActionPerformed(e));
        jPanel1.add(jRadioButtonDMS, "cell 0 0 5 1");

        jRadioButtonDecimalDegrees.setText(bundle.getString("DialogWell.location.coords.dd")); // NOI18N
        // Decimal degrees is the initial mode; init calls setCoordinateControls(false) to match,
        // so only the decimal fields start enabled, even though initDetails also fills the DMS
        // fields.
        jRadioButtonDecimalDegrees.setSelected(true);
        jRadioButtonDecimalDegrees.addActionListener(e -> jRadioButtonDecimalDegreesActionPerformed(e));
        jPanel1.add(jRadioButtonDecimalDegrees, "cell 0 3 2 1");

        jLabel16.setText(bundle.getString("DialogWell.location.latitude")); // NOI18N
        jPanel1.add(jLabel16, "cell 0 1,alignx right,growx 0");
        jPanel1.add(jTextFieldLatDeg, "cell 1 1 2 1");

        jLabel18.setText("d");
        jPanel1.add(jLabel18, "cell 3 1");
        jPanel1.add(jTextFieldLatMin, "cell 4 1");

        jLabel19.setText("m");
        jPanel1.add(jLabel19, "cell 5 1");
        jPanel1.add(jTextFieldLatSec, "cell 6 1");

        jLabel23.setText("s");
        jPanel1.add(jLabel23, "cell 7 1");

        // Index 0 is North here, and index 0 is East in the longitude combo below. initDetails and
        // getFieldDataAsDomain both rely on these positions rather than on the item text.
        jComboBoxLat.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "North", "South" }));
        jPanel1.add(jComboBoxLat, "cell 8 1");

        jLabel17.setText(bundle.getString("DialogWell.location.longitude")); // NOI18N
        jPanel1.add(jLabel17, "cell 0 2,alignx right,growx 0");
        jPanel1.add(jTextFieldLongDeg, "cell 1 2 2 1,growx");

        jLabel21.setText("d");
        jPanel1.add(jLabel21, "cell 3 2");
        jPanel1.add(jTextFieldLongMin, "cell 4 2");

        jLabel22.setText("m");
        jPanel1.add(jLabel22, "cell 5 2");
        jPanel1.add(jTextFieldLongSec, "cell 6 2");

        jLabel20.setText("s");
        jPanel1.add(jLabel20, "cell 7 2");

        jComboBoxLong.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "East", "West" }));
        jPanel1.add(jComboBoxLong, "cell 8 2");

        jLabel28.setText(bundle.getString("DialogWell.location.latitude")); // NOI18N
        jPanel1.add(jLabel28, "cell 0 4,alignx right,growx 0");
        jPanel1.add(jTextFieldLatDec, "cell 1 4 8 1");

        jLabel29.setText(bundle.getString("DialogWell.location.longitude")); // NOI18N
        jPanel1.add(jLabel29, "cell 0 5,alignx right,growx 0");
        jPanel1.add(jTextFieldLongDec, "cell 1 5 8 1");

        jLabel15.setText(bundle.getString("DialogWell.location.geodatum")); // NOI18N
        jPanel1.add(jLabel15, "cell 0 6 2 1");

        jComboBoxGeoDatum.setModel(getDatumModel);
        // Editable, so the user may type a datum that is not in the list; the OK handler warns
        // when the typed text is not recognised.
        jComboBoxGeoDatum.setEditable(true);
        jPanel1.add(jComboBoxGeoDatum, "cell 2 6 5 1");

        jPanelLocation.add(jPanel1, "cell 0 6 4 1,growx");

        jButtonCountry.setText(bundle.getString("ellipsis")); // NOI18N
        jButtonCountry.setToolTipText(bundle.getString("DialogWell.location.country.toolTipText"));
        jButtonCountry.setPreferredSize(new java.awt.Dimension(30, 22));
        jButtonCountry.addActionListener(e -> jButtonCountryActionPerformed(e));
        jPanelLocation.add(jButtonCountry, "cell 3 0");

        jLabel26.setText(bundle.getString("DialogWell.location.basin")); // NOI18N
        jPanelLocation.add(jLabel26, "cell 0 4");
        jPanelLocation.add(jTextFieldBasin, "cell 1 4 2 1");

        jLabel27.setText(bundle.getString("DialogWell.location.area")); // NOI18N
        jPanelLocation.add(jLabel27, "cell 0 5");
        jPanelLocation.add(jTextFieldArea, "cell 1 5 2 1");

        jLabel30.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel30.setText(bundle.getString("DialogWell.location.state")); // NOI18N
        jLabel30.setToolTipText("");
        jPanelLocation.add(jLabel30, "cell 0 2,alignx right,growx 0");
        jPanelLocation.add(jTextFieldState, "cell 1 2 2 1");

        jLabel32.setText(bundle.getString("DialogWell.location.utm")); // NOI18N
        // The UTM label and field share cell 2 7, so the label sits inline before the field on the
        // grid Y row.
        jPanelLocation.add(jLabel32, "pad 0,cell 2 7 2 1,alignx label,growx 0");
        jPanelLocation.add(jTextFieldUTMZone, "cell 2 7 2 1");

        jTabbedPane1.addTab(bundle.getString("DialogWell.location.tab"), jPanelLocation); // NOI18N
        jPanelDepths.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3,gap 5 5", "[fill][57,fill][fill]", "rel[fill][fill]unrel[fill]")); // NOI18N

        jPanel6.setBorder(new javax.swing.border.TitledBorder(bundle.getString("DialogWell.depths.depthunits.panel"))); // NOI18N

        // Neither unit radio is preselected; init selects one from the loaded header or from the
        // stored WELL_UNITS default.
        jRadioButtonMetres.setText(bundle.getString("depth.units.m")); // NOI18N
        jRadioButtonMetres.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonMetres.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jRadioButtonFeet.setText(bundle.getString("depth.units.f")); // NOI18N
        jRadioButtonFeet.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonFeet.setMargin(new java.awt.Insets(0, 0, 0, 0));

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup()
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup()
                    .addComponent(jRadioButtonMetres)
                    .addComponent(jRadioButtonFeet))
                .addContainerGap(94, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup()
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonMetres)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFeet)
                .addContainerGap(46, Short.MAX_VALUE))
        );

        jPanelDepths.add(jPanel6, "cell 0 0 2 1");

        jPanel7.setBorder(new javax.swing.border.TitledBorder(bundle.getString("DialogWell.depths.refpoints.panel"))); // NOI18N

        jPanel7.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3,gap 5 5", "[right][162,grow,fill]", "[fill][fill][fill][fill][fill]")); // NOI18N

        jTextFieldRTE.setPreferredSize(new java.awt.Dimension(60, 20));
        // These "Well" tooltips are the defaults; setDepthLabels clears them for an outcrop and
        // sets them again for a well.
        jTextFieldRTE.setToolTipText(bundle.getString("DialogWell.jTextFieldRTE.toolTipTextWell")); // NOI18N
        jPanel7.add(jTextFieldRTE, "cell 1 0");

        jTextFieldSL.setPreferredSize(new java.awt.Dimension(60, 20));
        jTextFieldSL.setToolTipText(bundle.getString("DialogWell.jTextFieldSL.toolTipTextWell")); // NOI18N
        jPanel7.add(jTextFieldSL, "cell 1 1");

        jTextFieldSB.setPreferredSize(new java.awt.Dimension(60, 20));
        jTextFieldSB.setToolTipText(bundle.getString("DialogWell.jTextFieldSB.toolTipTextWell")); // NOI18N
        jPanel7.add(jTextFieldSB, "cell 1 2");

        jLabelKickOff.setText(bundle.getString("DialogWell.depths.refpoints.kickoff")); // NOI18N
        jPanel7.add(jLabelKickOff, "cell 0 3");

        jLabelTD.setForeground(new java.awt.Color(204, 0, 0));
        jLabelTD.setText(bundle.getString("DialogWell.depths.refpoints.td.label")); // NOI18N
        jPanel7.add(jLabelTD, "cell 0 4");

        jTextFieldKO.setPreferredSize(new java.awt.Dimension(60, 20));
        jTextFieldKO.setToolTipText(bundle.getString("DialogWell.jTextFieldKO.toolTipTextWell")); // NOI18N
        jPanel7.add(jTextFieldKO, "cell 1 3");

        jTextFieldTD.setPreferredSize(new java.awt.Dimension(60, 20));
        jTextFieldTD.setToolTipText(bundle.getString("DialogWell.jTextFieldTD.toolTipTextWell")); // NOI18N
        jPanel7.add(jTextFieldTD, "cell 1 4");

        jLabelRTE.setText(bundle.getString("DialogWell.depths.refpoints.rte")); // NOI18N
        jPanel7.add(jLabelRTE, "cell 0 0");

        jLabelSL.setText(bundle.getString("DialogWell.depths.refpoints.rigelevation")); // NOI18N
        jPanel7.add(jLabelSL, "cell 0 1");

        jLabelDSB.setText(bundle.getString("DialogWell.depths.refpoints.sbdepth")); // NOI18N
        jPanel7.add(jLabelDSB, "cell 0 2");

        jPanelDepths.add(jPanel7, "cell 0 1 3 1");

        jPanel8.setBorder(new javax.swing.border.TitledBorder(bundle.getString("DialogWell.depths.depthdatum.panel"))); // NOI18N
        jPanel8.setToolTipText("The point from which the sample depths are measured");

        // Rotary table is the initial depth datum; initDetails replaces it from the header, and
        // setDepthLabels forces sea level for an outcrop.
        jRadioButtonRTE.setSelected(true);
        jRadioButtonRTE.setText(bundle.getString("DialogWell.depths.depthdatum.rt")); // NOI18N
        jRadioButtonRTE.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonRTE.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jRadioButtonSL.setText(bundle.getString("DialogWell.depths.depthdatum.sl")); // NOI18N
        jRadioButtonSL.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonSL.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jRadioButtonSB.setText(bundle.getString("DialogWell.depths.depthdatum.sb")); // NOI18N
        jRadioButtonSB.setBorder(BorderFactory.createEmptyBorder());
        jRadioButtonSB.setMargin(new java.awt.Insets(0, 0, 0, 0));

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup()
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup()
                    .addComponent(jRadioButtonRTE)
                    .addComponent(jRadioButtonSL)
                    .addComponent(jRadioButtonSB))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel8Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jRadioButtonRTE, jRadioButtonSB, jRadioButtonSL});

        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup()
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonRTE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSB)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        jPanelDepths.add(jPanel8, "cell 2 0");

        jLabel33.setText(bundle.getString("DialogWell.depths.defaultscale")); // NOI18N
        jPanelDepths.add(jLabel33, "cell 0 2,gapx 5");

        jComboBoxChartScale.setModel(scaleModel);
        // Editable so a scale missing from the list can be typed; getFieldDataAsDomain saves null
        // when the text does not parse as a number.
        jComboBoxChartScale.setEditable(true);
        jComboBoxChartScale.setToolTipText("Chart scale used in generating charts from well blocks, and when opening blocks");
        jPanelDepths.add(jComboBoxChartScale, "cell 1 2 2 1");

        jTabbedPane1.addTab(bundle.getString("DialogWell.depths.tab"), jPanelDepths); // NOI18N

        contentPanel.add(jTabbedPane1);

        // Packing here sizes the window before init fills any values; the JDialog constructor
        // packs again after init.
        pack();
        setLocationRelativeTo(getOwner());

        // Grouping makes the radios in each group mutually exclusive. The preselections made above
        // (well, decimal degrees and rotary table) stay in force.
        buttonGroupType.add(jRadioButtonWell);
        buttonGroupType.add(jRadioButtonOutcrop);

        buttonGroupCoordinates.add(jRadioButtonDMS);
        buttonGroupCoordinates.add(jRadioButtonDecimalDegrees);

        buttonGroupDepthUnits.add(jRadioButtonMetres);
        buttonGroupDepthUnits.add(jRadioButtonFeet);

        buttonGroupDatum.add(jRadioButtonRTE);
        buttonGroupDatum.add(jRadioButtonSL);
        buttonGroupDatum.add(jRadioButtonSB);
    }//GEN-END:initComponents

    // </editor-fold>
    private void init(Well initOnly)
    throws SQLException {
        // Stays null for a blank Add, in which case only the stored defaults are applied and
        // initDetails is skipped.
        WellHeader header = null;

        jTextFieldWellName.requestFocusInWindow();

        // Without a wells master there is nothing to select from, so the button is hidden rather
        // than disabled.
        if (!sbdb.hasWellsMaster()) {
            jButtonSelectMaster.setVisible(false);
        }

        // Handle the OK button press
        super.addOkButtonActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonOKActionPerformed();
            }
        });

        // Build the default scale list with options from database
        List<Integer> chartScales = sbdb.getChartScales();
        // Rebuilds the scale list with "<Select>" at index 0 followed by each database scale as
        // text, so [1000, 2500] gives "<Select>", "1000", "2500". initDetails appends a stored
        // scale that is missing from this list.
        scaleModel.removeAllElements();
        scaleModel.addElement("<Select>");
        for (Integer iScale : chartScales) {
            scaleModel.addElement(iScale.toString());
        }
        jComboBoxChartScale.setSelectedIndex(0);

        // set up the datum combo box
        getDatumModel.removeAllElements();
        // The blank first entry means no datum. The OK check skips blank values, so a blank datum
        // is saved as an empty string without any warning.
        getDatumModel.addElement("");
        for (GeoDatum g : GeoDatum.values()) {
            getDatumModel.addElement(g.getName());
        }

        if (well == null) {
            this.setTitle("Well : Add");
            // Template mode: the foreign well's header prefills the form, but the dialog still
            // adds a new well.
            if (initOnly != null) {
                header = initOnly.getHeader();
            } else {
                try {
                    // Set defaults
                    char units = Lastval.getChar(sbdb, "WELL_UNITS");
                    if (units == 'F') {
                        jRadioButtonFeet.setSelected(true);
                    } else {
                        jRadioButtonMetres.setSelected(true);
                    }
                    char sectionType = Lastval.getChar(sbdb, "WELL_TYPE");
                    if (sectionType == 'O') {
                        jRadioButtonOutcrop.setSelected(true);
                    } else {
                        jRadioButtonWell.setSelected(true);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            this.setTitle("Well : Edit : " + well.getWellName());
            // A read-only well still opens for viewing, but OK is disabled and the denial reason
            // is passed to the button.
            if (!well.canWrite(sbdb, null)) {
                //Disable OK button
                super.enbaleOkButton(false, well.getDeniedReason(sbdb, "well", false));
            }
            header = well.getHeader();
        }

        if (header != null) {
            // The form is filled from getWellHeaderCopy(), while the audit text comes from the
            // loaded header itself.
            WellHeader domainHeader = header.getWellHeaderCopy();
            initDetails(domainHeader, false);
            // enable audit panel
            jPanelAudit.setAuditText(header.getCreator(), header.getCreated(),
                    header.getModifier(), header.getModified());
            // Load the parent well, if any
            if (domainHeader.getParentWellID() > 0) {
                try {
                    this.parentWell = sbdb.getWell(domainHeader.getParentWellID());
                    jTextFieldParent.setText(parentWell.toString());
                } catch (SQLException | SBException | RuntimeException ex) {
                    SbugsExceptionHandler.showStackError("Could not load parent well", ex, this);
                }
            }
        }

        // Matches the decimal-degrees radio preselected in initComponents.
        setCoordinateControls(false);       //Disabled by default
        // Applies the section type just loaded, because selecting a radio in code does not fire
        // its action listener.
        setDepthLabels();

        // With no connection, the country list cannot be read, so the picker button is disabled.
        if (!sbdb.isConnected()) {
            jButtonCountry.setEnabled(false);
        }
    }

    /**
     * Copies a header into the controls. With isParent true, used when copying from a chosen
     * parent, the name, alternate name, code, dates, comment, colour, TD and kick-off are left as
     * they are, so only location, operator, OCS, client, section type, reference elevations,
     * units, datum and chart scale are inherited.
     */
    private void initDetails(WellHeader header, boolean isParent) {
        if (!isParent) {
            jTextFieldWellName.setText(header.getWellName());
            jTextFieldWellAltName.setText(header.getWellAltName());
            jTextFieldWellCode.setText(header.getWellCode());
            jTextFieldSpud.setText(header.getSpudDate() == null ? ""
                    : header.getSpudDate().format(DateUtils.DISPLAY_FORMAT));
            jTextFieldCompletion.setText(header.getCompletionDate() == null ? ""
                    : header.getCompletionDate().format(DateUtils.DISPLAY_FORMAT));
            jTextAreaComment.setText(header.getDescription());
            jTextFieldColour.setBackground(header.getColour());
        }

        jTextFieldOCS.setText(header.getOcs());
        jTextFieldOperator.setText(header.getOperator());
        jTextFieldClient.setText(header.getClient());
        // Exactly one of the two radios ends up selected for a WELL or OUTCROP value; setSelected
        // does not run the radio handlers, so init calls setDepthLabels afterwards.
        jRadioButtonWell.setSelected(header.getSectionType() == SectionType.WELL);
        jRadioButtonOutcrop.setSelected(header.getSectionType() == SectionType.OUTCROP);
        jTextFieldCountry.setText(header.getCountry());
        jTextFieldCounty.setText(header.getCounty());
        jTextFieldField.setText(header.getField());
        jTextFieldState.setText(header.getLocState());
        jTextFieldBasin.setText(header.getBasin());
        jTextFieldArea.setText(header.getArea());
        // Geo datum combo
        jComboBoxGeoDatum.setSelectedItem(header.getGeoDatum());

        // Latitude:
        DegreesMinutesSecondsCoordinate lat = header.getLatitudeCoordinate();
        if (lat != null) {
            // Seconds are shown to three places through SB.floatString and trimmed of padding.
            this.jTextFieldLatDeg.setText(String.valueOf(lat.degrees()));
            this.jTextFieldLatMin.setText(String.valueOf(lat.minutes()));
            this.jTextFieldLatSec.setText(SB.floatString(lat.seconds(), 3).trim());
            Double latDec = header.getLat_dec();
            if (latDec != null) {
                // Rounds the stored value to six places HALF_UP for display, so 51.1234565 is
                // shown as 51.123457.
                latDec = BigDecimal.valueOf(latDec)
                        .setScale(6, RoundingMode.HALF_UP).doubleValue();
            }
            this.jTextFieldLatDec.setText(String.valueOf(latDec));
        }
        // Selects North only for a present coordinate marked 'N'; a missing latitude or any other
        // marker selects South.
        this.jComboBoxLat.setSelectedIndex(lat != null && lat.ind() == 'N' ? 0 : 1);

        // Longitude:
        DegreesMinutesSecondsCoordinate longC = header.getLongitudeCoordinate();
        if (longC != null) {
            this.jTextFieldLongDeg.setText(String.valueOf(longC.degrees()));
            this.jTextFieldLongMin.setText(String.valueOf(longC.minutes()));
            this.jTextFieldLongSec.setText(SB.floatString(longC.seconds(), 3).trim());
            Double longDec = header.getLong_dec();
            if (longDec!=null) {
                longDec = BigDecimal.valueOf(longDec)
                        .setScale(6, RoundingMode.HALF_UP).doubleValue();
            }
            this.jTextFieldLongDec.setText(String.valueOf(longDec));
        }
        // Likewise, East only for a present coordinate marked 'E', otherwise West.
        this.jComboBoxLong.setSelectedIndex(longC != null && longC.ind() == 'E' ? 0 : 1);
        // Grid coordinates and UTM zone
        if (header.getGridX() != 0.0) {
            this.jTextFieldGridX.setText(String.valueOf(header.getGridX()));
        }
        if (header.getGridY() != 0.0) {
            this.jTextFieldGridY.setText(String.valueOf(header.getGridY()));
        }
        this.jTextFieldUTMZone.setText(header.getUtmZone());
        //
        // Depth 
        //
        jTextFieldRTE.setText(DepthStringUtils.getDepthStringValueOrEmpty(
                header.getRotaryTableElevation(), header.getUnits()));
        jTextFieldSL.setText(DepthStringUtils.getDepthStringValueOrEmpty(
                header.getSeaLevel(), header.getUnits()));
        jTextFieldSB.setText(DepthStringUtils.getDepthStringValueOrEmpty(
                header.getSeaBed(), header.getUnits()));
        // TD and kick-off also pass the section type to the formatter and are skipped when copying
        // from a parent, because they belong to this well.
        if (!isParent) {
            jTextFieldTD.setText(DepthStringUtils.getDepthStringValueOrEmpty(
                    header.getTerminalDepth(), header.getUnits(),
                    header.getSectionType()));
            jTextFieldKO.setText(DepthStringUtils.getDepthStringValueOrEmpty(
                    header.getKickOff(), header.getUnits(),
                    header.getSectionType()));
        }

        // Feet is selected only for DepthUnits.F; any other unit selects metres.
        buttonGroupDepthUnits.setSelected(header.getUnits() == DepthUnits.F
                ? jRadioButtonFeet.getModel()
                : jRadioButtonMetres.getModel(), true);
        // Depth datum
        switch (header.getDatum()) {
            case SEA_LEVEL:
                buttonGroupDatum.setSelected(jRadioButtonSL.getModel(), true);
                break;
            case SEA_BED:
                buttonGroupDatum.setSelected(jRadioButtonSB.getModel(), true);
                break;
            default:
                buttonGroupDatum.setSelected(jRadioButtonRTE.getModel(), true);
                break;
        }
        // Default chart scale
        if (header.getDefaultChartScale() != null
                && header.getDefaultChartScale() > 0f) {
            String sScale = Integer.toString(header.getDefaultChartScale().intValue());
            if (scaleModel.getIndexOf(sScale) < 0) {
                scaleModel.addElement(sScale);
            }
            scaleModel.setSelectedItem(sScale);
        }
    }

    /**
     * Lists wells to choose a parent from, passing the current trimmed name to the selection
     * dialog. Any return code other than SUCCESS leaves the parent unchanged.
     */
    private void jButtonSelectParentActionPerformed() {
        DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb,
                false, jTextFieldWellName.getText().trim());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS) {
            return;
        }
        this.parentWell = dialog.getSelected();
        jTextFieldParent.setText(parentWell.toString());
        // After a parent is chosen, the user may copy its header into the form; initDetails with
        // isParent true keeps this well's own name, code, dates, comment, colour, TD and kick-off.
        int opt = JOptionPane.showConfirmDialog(this,
                "Copy header data from parent?", "Select Parent Well",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (opt == JOptionPane.YES_OPTION) {
            initDetails(parentWell.getHeader().getWellHeaderCopy(), true);
        }
    }

    private void jButtonClearParentActionPerformed() {
        // Clearing only drops the field value; the parent ID is left out of the header built on
        // the next save.
        this.parentWell = null;
        jTextFieldParent.setText(StringUtils.EMPTY);
    }

    /**
     * Stores the unit and section-type choices that init reads back for the next blank Add. With
     * no connection nothing is written.
     */
    private void saveDefaults()
            throws SQLException {
        if (sbdb.isConnected()) {
            // Save the defaults
            Lastval.putChar(sbdb, "WELL_UNITS", jRadioButtonFeet.isSelected() ? 'F' : 'M');
            Lastval.putChar(sbdb, "WELL_TYPE", jRadioButtonOutcrop.isSelected() ? 'O' : 'W');
        }
    }

    /**
     * Returns null for an empty string, so a blank date field clears the date rather than raising
     * an error.
     */
    private LocalDate parseDate(String s) {
        LocalDate d;
        try {
            d = !s.isEmpty()
                    ? LocalDate.parse(s, DateUtils.DISPLAY_FORMAT)
                    : null;
        } catch (DateTimeParseException e) {
            // A second try with the UK format before any error is reported.
            try {
                d = LocalDate.parse(s, DateUtils.DISPLAY_FORMAT_UK);
            } catch (DateTimeParseException e2) {
                // The example in the message is a fixed date formatted in the display format, so
                // it always shows the expected layout.
                JOptionPane.showMessageDialog(this, "Can't parse date: " + s
                        + ".\n\n"
                        + "Example format: " + LocalDate.parse("2024-09-01")
                        .format(DateUtils.DISPLAY_FORMAT), this.getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                // Rethrows the exception from the first format. The message has already been
                // shown, so the OK handler catches it and returns without showing anything more.
                throw e;
            }
        }
        return d;
    }

    /**
     * Builds a new WellHeader from the controls alone, with no ID set, which is why the OK handler
     * validates with IGNORE_ID. Most text is trimmed; number fields go through nullNumber so
     * blanks become 0. A date that fails both formats throws DateTimeParseException, and a
     * non-numeric coordinate or grid entry throws NumberFormatException.
     */
    private WellHeader getFieldDataAsDomain()
    throws DateTimeParseException {
        WellHeader header = new WellHeader();
        header.setWellName(jTextFieldWellName.getText().trim());
        // The code is both trimmed and upper-cased, so " ab-1 " is saved as "AB-1".
        header.setWellCode(jTextFieldWellCode.getText().trim().toUpperCase());
        header.setWellAltName(jTextFieldWellAltName.getText().trim());
        header.setOcs(jTextFieldOCS.getText().trim());
        header.setOperator(jTextFieldOperator.getText().trim());
        header.setClient(jTextFieldClient.getText().trim());
        header.setSectionType(jRadioButtonWell.isSelected()
                ? SectionType.WELL : SectionType.OUTCROP);
        // The parent ID is set only while a parent is chosen; after a clear it is left at the new
        // header's default.
        if (this.parentWell != null) {
            header.setParentWellID(parentWell.getWellID());
        }
        
        // Either date can throw here, ending the build before any later field is read.
        header.setSpudDate(parseDate(jTextFieldSpud.getText().trim()));
        header.setCompletionDate(parseDate(jTextFieldCompletion.getText().trim()));

        // The country is upper-cased unless the database allows mixed case. Unlike most fields it
        // is not trimmed here.
        header.setCountry(this.sbdb.allowCountryCase() ? jTextFieldCountry.getText()
                : jTextFieldCountry.getText().toUpperCase());
        
        header.setCounty(jTextFieldCounty.getText().trim());
        header.setField(jTextFieldField.getText().trim());
        header.setLocState(jTextFieldState.getText().trim());
        header.setBasin(jTextFieldBasin.getText().trim());
        header.setArea(jTextFieldArea.getText().trim());
        header.setGeoDatum(jComboBoxGeoDatum.getSelectedItem().toString());

        // Latitude and longitude
        if (jRadioButtonDecimalDegrees.isSelected()) {
            if (!jTextFieldLatDec.getText().isBlank()) {
                double latValue = Double.parseDouble(jTextFieldLatDec.getText().trim());
                header.setLat_dec(Double.valueOf(latValue));
            } else {
                header.setLat_dec(null);
            }
            if (!jTextFieldLongDec.getText().isBlank()) {
                double longValue = Double.parseDouble(jTextFieldLongDec.getText());
                header.setLong_dec(Double.valueOf(longValue));
            } else {
                header.setLong_dec(null);
            }
        } else {
            // Degres minutes seconds
            String latDegStr = jTextFieldLatDeg.getText();
            String latMinStr = jTextFieldLatMin.getText();
            String latSecStr = jTextFieldLatSec.getText();
            if (latDegStr.isBlank() && latMinStr.isBlank() && latSecStr.isBlank()) {
                if (header.getLat_dec() != null) {
                    header.setLat_dec(null);
                }
            } else {
                short latDeg = Short.parseShort(nullNumber(latDegStr));
                short latMin = Short.parseShort(nullNumber(latMinStr));
                float latSec = Float.parseFloat(nullNumber(latSecStr));
                var latC = new DegreesMinutesSecondsCoordinate(
                        latDeg, latMin, latSec,
                        this.jComboBoxLat.getSelectedIndex() == 0 ? 'N' : 'S');
                double decimalLat = latC.getDecimalDegrees();
                // Set as long as it differs by more than 1e-5
                if (header.getLat_dec() == null
                        || Math.abs(decimalLat - header.getLat_dec()) > 1e-5) {
                    header.setLat_dec(decimalLat);
                }
            }

            // Longitude
            String longDegStr = jTextFieldLongDeg.getText();
            String longMinStr = jTextFieldLongMin.getText();
            String longSecStr = jTextFieldLongSec.getText();
            if (longDegStr.isBlank() && longMinStr.isBlank()
                    && longSecStr.isBlank()) {
                if (header.getLong_dec() != null) {
                    header.setLong_dec(null);
                }
            } else {
                short longDeg = Short.parseShort(nullNumber(longDegStr));
                short longMin = Short.parseShort(nullNumber(longMinStr));
                float longSec = Float.parseFloat(nullNumber(longSecStr));
                var longC = new DegreesMinutesSecondsCoordinate(
                        longDeg, longMin, longSec,
                        this.jComboBoxLong.getSelectedIndex() == 0 ? 'E' : 'W');
                double decimalLong = longC.getDecimalDegrees();
                // Set as long as it differs by more than 1e-5
                if (header.getLong_dec() == null
                        || Math.abs(decimalLong - header.getLong_dec()) > 1e-5) {
                    header.setLong_dec(decimalLong);
                }
            }
        }

        // Blank grid fields are saved as 0, and the UTM zone is saved untrimmed.
        header.setGridX(Double.parseDouble(nullNumber(jTextFieldGridX.getText())));
        header.setGridY(Double.parseDouble(nullNumber(jTextFieldGridY.getText())));
        header.setUtmZone(jTextFieldUTMZone.getText());

        // Depths - always store as metres
        header.setUnits(jRadioButtonFeet.isSelected() ? DepthUnits.F : DepthUnits.M);
        // TD is never null: a blank field parses as 0 before conversion. Kick-off and the three
        // reference elevations instead go through the nullable converter, so a blank field stays
        // null.
        header.setTerminalDepth(DepthUtils.convToM(
                Double.parseDouble(nullNumber(jTextFieldTD.getText())),
                header.getUnits(), header.getSectionType()));
        header.setKickOff(DepthStringUtils.getNullableDepthFromString(
                jTextFieldKO.getText(),
                header.getUnits(), header.getSectionType()));
        header.setRotaryTableElevation(DepthStringUtils.getNullableDepthFromString(
                jTextFieldRTE.getText(), header.getUnits()));
        header.setSeaLevel(DepthStringUtils.getNullableDepthFromString(
                jTextFieldSL.getText(), header.getUnits()));
        header.setSeaBed(DepthStringUtils.getNullableDepthFromString(
                jTextFieldSB.getText(), header.getUnits()));
        // Depth datum
        if (jRadioButtonRTE.isSelected()) {
            header.setDatum(WellDatum.ROTARY_TABLE);
        } else if (jRadioButtonSL.isSelected()) {
            header.setDatum(WellDatum.SEA_LEVEL);
        } else if (jRadioButtonSB.isSelected()) {
            header.setDatum(WellDatum.SEA_BED);
        }

        // Default chart scale
        try {
            header.setDefaultChartScale(Float.parseFloat(jComboBoxChartScale.getSelectedItem().toString()));
        } catch (NumberFormatException ex) {
            header.setDefaultChartScale(null);
        }

        // The comment is saved as typed, with no trimming.
        header.setDescription(jTextAreaComment.getText());
        header.setColour(jTextFieldColour.getBackground());

        return header;
    }

    /**
     * Runs the save in order: TD check, reading the form, validation, the parent kick-off check,
     * the geo datum warning and the zero-coordinate warning, then add or update and commit. Each
     * failed check or declined prompt returns early, leaving the dialog open with the user's
     * entries intact.
     */
    private void jButtonOKActionPerformed() {
        // A terminal depth is required for wells
        if (jRadioButtonWell.isSelected() && jTextFieldTD.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    resources.getString("DialogWell.message.musthaveentry")
                    + " " + resources.getString("DialogWell.depths.refpoints.td"), this.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        WellHeader fieldData;
        try {
            fieldData = this.getFieldDataAsDomain();
        } catch (DateTimeParseException e) {
            // The parse error has already been reported by parseDate, so the handler only stops
            // here.
            return;
        }

        // The validator is run with IGNORE_ID because the header built from the form has no ID
        // yet. Its messages are joined one per line under "Invalid data:".
        SbugsValidator validator = SbugsValidator.validate(fieldData, SbugsValidator.ValidationStrategy.IGNORE_ID);
        if (!validator.isValid()) {
            String message = "Invalid data: \n" + StringUtils.join(validator.getMessages(), "\n");
            JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Additional validation for parent
        if (parentWell != null) {
            // A kick-off deeper than the parent's TD is rejected. The parent TD in the message is
            // formatted in this form's units to two places.
            if (fieldData.getKickOff() != null && fieldData.getKickOff() > parentWell.getTD()) {
                String message = "Kick-off depth should be above the parent well's terminal depth ("
                        + DepthUtils.depthString(parentWell.getTD(),
                                fieldData.getUnits(), 2, SectionType.WELL, true).trim() + ")";
                JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Check geodatum
        String geoDatum = jComboBoxGeoDatum.getSelectedItem().toString();
        // A non-blank datum for which parseEpsgCode returns blank is treated as unrecognised, and
        // the user must confirm keeping it.
        if (!geoDatum.isBlank() && (GeoDatum.parseEpsgCode(geoDatum, false)).isBlank()) {
            int opt = JOptionPane.showConfirmDialog(this,
                    "Warning: coordinate reference system (geo datum): " + geoDatum +
                            " is not recognised.\n" +
                            "Continue to use this value?",
                    "Well Header",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // NO or CANCEL stops the save; any other answer continues.
            if (opt == JOptionPane.NO_OPTION || opt == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }

        // Check for 0,0 latitude and/or longitude.
        if ((fieldData.getLat_dec() != null && Math.abs(fieldData.getLat_dec()) < 1e-7)
                || (fieldData.getLong_dec() != null && Math.abs(fieldData.getLong_dec()) < 1e-7)) {
            int result = JOptionPane.showConfirmDialog(this,
                    "The latitude or longitude is set to 0, are you sure you want to continue?",
                    getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            if (well == null) {
                // On success the new well is stored in this.well, which getWell returns to the
                // caller.
                this.well = sbdb.addWell(fieldData);
            } else {
                // Depth units changed?
                if (fieldData.getUnits() != this.well.getHeader().getDepthUnits()
                        && well.hasDepthData()) {
                    String convString;
                    String leaveString;
                    if (well.getWellUnits() == 'M') {
                        convString = "1m becomes 1ft";
                        leaveString = "1m becomes 3.28ft";
                    } else {
                        convString = "1ft becomes 1m";
                        leaveString = "1ft becomes 0.38m";
                    }
                    String strg = "You have changed the depth units.";
                    strg += "\nDo you want to convert existing samples and well data, e.g. "
                            + convString + "?";
                    strg += "\n(Press NO to not convert, and leave existing data e.g. "
                            + leaveString + ")";
                    int opt = JOptionPane.showConfirmDialog(this, strg, getTitle(),
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                        return;
                    } else if (opt == JOptionPane.YES_OPTION) {
                        // Convert
                        well.updateDepthUnits();
                    }
                }
                // The update uses the form's header regardless of the unit answer; only
                // updateDepthUnits, on YES, touches existing depths.
                well.update(fieldData);
            }

            // The save is committed first, then the header, casing, cores and markers are
            // refreshed from the master using the well's ID and code, the defaults are saved, and
            // a second commit keeps those later changes. With no connection none of this runs.
            if (sbdb.isConnected()) {
                sbdb.commit();
                well.getHeader().updateFromMaster(this.sbdb, true, well.getWellID());
                well.getCasing().updateFromMaster(well.getWellID(), well.getWellCode());
                well.getCores().updateFromMaster(well.getWellID(), well.getWellCode());
                well.getMarkers().updateFromMaster(well.getWellID(), well.getWellCode());
                // Save the defaults
                saveDefaults();
                sbdb.commit();
            }

            // Reached only after the add or update succeeded, so callers see SUCCESS only for a
            // saved well.
            super.returnWithCode(ReturnCode.SUCCESS);
        } catch (SQLException | SBException | InvalidFieldException
                | RuntimeException | SBPermissionException e) {
            // Any failure is shown with its stack trace and the dialog stays open for another
            // attempt.
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    @SuppressWarnings("checkstyle:LineLength")
    private void jButtonCountryActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Offers the countries known to the database in a list dialog that uses the user's
            // saved preferences.
            List<String> list = WellHeader.getCountries(this.sbdb);
            DialogList<String> dialog = new DialogList<>(this, true, "Select Country",
                    new UserPrefsHelper(this.sbdb), list, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null selection, such as after a cancel, leaves the country text unchanged.
            if (dialog.getSelection() != null) {
                jTextFieldCountry.setText(dialog.getSelection());
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jRadioButtonDecimalDegreesActionPerformed(java.awt.event.ActionEvent evt) {
        // Enables only the decimal fields; values in the DMS fields stay but are ignored on save.
        setCoordinateControls(false);
    }

    private void jRadioButtonDMSActionPerformed(java.awt.event.ActionEvent evt) {
        // Enables only the DMS fields and hemisphere combos; the decimal fields are ignored on
        // save in this mode.
        setCoordinateControls(true);
    }

    private void jButtonColourActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser opens on the current colour and returns null on cancel, which leaves the
        // colour unchanged.
        Color colour = JColorChooser.showDialog(this, "Colour : Select",
                jTextFieldColour.getBackground());
        if (colour != null) {
            jTextFieldColour.setBackground(colour);
        }
    }

    private void jButtonSelectMasterActionPerformed(java.awt.event.ActionEvent evt) {
        // The master list is searched with the current name. Nothing changes unless the dialog
        // returns a selected well code.
        DialogSelectWellMaster dialog = new DialogSelectWellMaster(this, true,
                sbdb, jTextFieldWellName.getText());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selectedWellCode != null) {
            // set the info
            try {
                // Starts from the current form so typed values survive, swaps in the chosen code,
                // lets updateFromMaster fill in master data, then shows the full result. An
                // unparseable date or number here is a RuntimeException and is reported through
                // the catch below.
                WellHeader fieldData = this.getFieldDataAsDomain();
                fieldData.setWellCode(dialog.selectedWellCode);
                WellHeader.updateFromMaster(this.sbdb, fieldData);
                initDetails(fieldData, false);
            } catch (SQLException | RuntimeException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
        }
    }

    private void jButtonMakeCodeActionPerformed(java.awt.event.ActionEvent evt) {
        // Replaces the code with Well.makeCode applied to the current code text.
        jTextFieldWellCode.setText(Well.makeCode(jTextFieldWellCode.getText()));
    }

    private void jButtonCopyToCodeActionPerformed() {
        // Copies the name untrimmed; trimming and upper-casing happen only when the header is
        // built.
        jTextFieldWellCode.setText(jTextFieldWellName.getText());
    }

    private void jRadioButtonOutcropActionPerformed(java.awt.event.ActionEvent evt) {
        // Both section-type radios rerun setDepthLabels so the depth labels, fields and datum
        // radios follow the new type.
        setDepthLabels();
    }
    private void jRadioButtonWellActionPerformed(java.awt.event.ActionEvent evt) {
        setDepthLabels();
    }

    private void setDepthLabels() {
        // Switches the depths tab between well and outcrop meanings: for an outcrop TD becomes the
        // base and kick-off the top of section, the red emphasis moves from TD to kick-off, and
        // the rotary table and sea bed fields are disabled.
        Color red = new Color(240, 0, 0);
        // Depth reference labels depend on the section type
        this.jLabelTD.setText(resources.getString(jRadioButtonOutcrop.isSelected()
                ? "DialogWell.depths.refpoints.tdbase"
                : "DialogWell.depths.refpoints.td.label"));
        this.jLabelTD.setForeground(jRadioButtonOutcrop.isSelected() ? Color.BLACK : red);
        this.jLabelKickOff.setText(resources.getString(jRadioButtonOutcrop.isSelected()
                ? "DialogWell.depths.refpoints.topofsection.label"
                : "DialogWell.depths.refpoints.kickoff"));
        this.jLabelKickOff.setForeground(jRadioButtonOutcrop.isSelected() ? red : Color.BLACK);
        this.jLabelRTE.setEnabled(!jRadioButtonOutcrop.isSelected());
        this.jTextFieldRTE.setEnabled(!jRadioButtonOutcrop.isSelected());
        this.jLabelDSB.setEnabled(!jRadioButtonOutcrop.isSelected());
        this.jTextFieldSB.setEnabled(!jRadioButtonOutcrop.isSelected());
        this.jLabelSL.setText(resources.getString(jRadioButtonOutcrop.isSelected()
                ? "DialogWell.depths.refpoints.datumheight"
                : "DialogWell.depths.refpoints.rigelevation"));
        // Datum
        if (jRadioButtonOutcrop.isSelected()) {
            jRadioButtonSL.setText(resources.getString("DialogWell.depths.depthdatum.outcrop"));
            this.jRadioButtonSL.setSelected(true);
            this.jRadioButtonRTE.setEnabled(false);
            this.jRadioButtonSB.setEnabled(false);
            this.jTextFieldTD.setToolTipText(null);
            this.jTextFieldKO.setToolTipText(null);
            this.jTextFieldRTE.setToolTipText(null);
            this.jTextFieldSB.setToolTipText(null);
            this.jTextFieldSL.setToolTipText(null);
        } else {
            // Reset defaults for well
            jRadioButtonSL.setText(resources.getString("DialogWell.depths.depthdatum.sl"));
            this.jRadioButtonSB.setEnabled(true);
            this.jRadioButtonRTE.setEnabled(true);
            this.jTextFieldTD.setToolTipText(resources.getString("DialogWell.jTextFieldTD.toolTipTextWell"));
            this.jTextFieldKO.setToolTipText(resources.getString("DialogWell.jTextFieldKO.toolTipTextWell"));
            this.jTextFieldRTE.setToolTipText(resources.getString("DialogWell.jTextFieldRTE.toolTipTextWell"));
            this.jTextFieldSB.setToolTipText(resources.getString("DialogWell.jTextFieldSB.toolTipTextWell"));
            this.jTextFieldSL.setToolTipText(resources.getString("DialogWell.jTextFieldSL.toolTipTextWell"));
        }
    }

    /**
     * Gets the current well. The well will be null if this is an 'Add' and the
     * user has not yet pressed 'Ok'.
     *
     * @return current well
     */
    public Well getWell() {
        return well;
    }

    /**
     * Enables the DMS parts and hemisphere combos when dms is true and the decimal fields
     * otherwise, so exactly one coordinate mode is editable at a time.
     */
    private void setCoordinateControls(boolean dms) {
        jTextFieldLatDeg.setEnabled(dms);
        jTextFieldLatMin.setEnabled(dms);
        jTextFieldLatSec.setEnabled(dms);
        jComboBoxLat.setEnabled(dms);
        jTextFieldLatDec.setEnabled(!dms);
        jTextFieldLongDeg.setEnabled(dms);
        jTextFieldLongMin.setEnabled(dms);
        jTextFieldLongSec.setEnabled(dms);
        jComboBoxLong.setEnabled(dms);
        jTextFieldLongDec.setEnabled(!dms);
    }

    /**
     * Returns "0" for a null, empty or blank String, otherwise the stripped
     * string that we are passed.
     *
     * @param s the text to check
     * @return "0" or the stripped string that we've been passed
     */
    private static String nullNumber(String s) {
        // Lets the parse calls treat a blank field as zero instead of throwing; "  12 " becomes
        // "12" and null becomes "0".
        s = StringUtils.stripToEmpty(s);
        if (s.isEmpty()) {
            s = "0";
        }
        return s;
    }

    /**
     * Shared builder so the five depth fields have the same numeric limits; changing a limit here
     * changes it for all of them.
     */
    private static JTextField buildWellHeaderDepthField() {
        return TextFieldUtils.buildDecimalOnlyTextField(
                true,
                99999999.999, // Max value - approx 100 million
                3
        );
    }

    // Variables declaration - do not modify
    private ButtonGroup buttonGroupType;
    private ButtonGroup buttonGroupCoordinates;
    private ButtonGroup buttonGroupDepthUnits;
    /**
     * Groups the rotary-table, sea-level and sea-bed radios; initDetails selects through this
     * group, and getFieldDataAsDomain reads the individual radios.
     */
    private ButtonGroup buttonGroupDatum;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel jPanelDetails;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField jTextFieldWellName;
    private javax.swing.JButton jButtonCopyToCode;
    private javax.swing.JTextField jTextFieldWellCode;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField jTextFieldOperator;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JRadioButton jRadioButtonWell;
    private javax.swing.JRadioButton jRadioButtonOutcrop;
    private javax.swing.JTextField jTextFieldOCS;
    private javax.swing.JLabel jLabel5;
    private JTextField jTextFieldSpud;
    private javax.swing.JLabel jLabel7;
    private JTextField jTextFieldCompletion;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaComment;
    private javax.swing.JButton jButtonMakeCode;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JButton jButtonSelectMaster;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JTextField jTextFieldWellAltName;
    private javax.swing.JLabel label1;
    /**
     * Display only; parentWell holds the actual parent, and this text is never parsed.
     */
    private javax.swing.JTextField jTextFieldParent;
    private javax.swing.JButton jButtonSelectParent;
    private javax.swing.JButton jButtonClearParent;
    private javax.swing.JLabel jLabel34;
    private javax.swing.JTextField jTextFieldClient;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JButton jButtonColour;
    /**
     * Its background colour is the well colour that is saved, not a decoration.
     */
    private javax.swing.JTextField jTextFieldColour;
    private JPanelAuditColumn jPanelAudit;
    private javax.swing.JPanel jPanelLocation;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JTextField jTextFieldCountry;
    private javax.swing.JTextField jTextFieldCounty;
    private javax.swing.JTextField jTextFieldField;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JTextField jTextFieldGridX;
    private javax.swing.JTextField jTextFieldGridY;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonDMS;
    private javax.swing.JRadioButton jRadioButtonDecimalDegrees;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JTextField jTextFieldLatDeg;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JTextField jTextFieldLatMin;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JTextField jTextFieldLatSec;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JComboBox<String> jComboBoxLat;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JTextField jTextFieldLongDeg;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JTextField jTextFieldLongMin;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JTextField jTextFieldLongSec;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JComboBox<String> jComboBoxLong;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JTextField jTextFieldLatDec;
    private javax.swing.JLabel jLabel29;
    private javax.swing.JTextField jTextFieldLongDec;
    private javax.swing.JLabel jLabel15;
    /**
     * Holds the blank entry followed by every GeoDatum name, and is editable for unlisted values.
     */
    private javax.swing.JComboBox<String> jComboBoxGeoDatum;
    private javax.swing.JButton jButtonCountry;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JTextField jTextFieldBasin;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JTextField jTextFieldArea;
    private javax.swing.JLabel jLabel30;
    private javax.swing.JTextField jTextFieldState;
    private javax.swing.JLabel jLabel32;
    private javax.swing.JTextField jTextFieldUTMZone;
    private javax.swing.JPanel jPanelDepths;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JRadioButton jRadioButtonMetres;
    private javax.swing.JRadioButton jRadioButtonFeet;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JTextField jTextFieldRTE;
    private javax.swing.JTextField jTextFieldSL;
    private javax.swing.JTextField jTextFieldSB;
    private javax.swing.JLabel jLabelKickOff;
    private javax.swing.JLabel jLabelTD;
    private javax.swing.JTextField jTextFieldKO;
    private javax.swing.JTextField jTextFieldTD;
    private javax.swing.JLabel jLabelRTE;
    private javax.swing.JLabel jLabelSL;
    private javax.swing.JLabel jLabelDSB;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JRadioButton jRadioButtonRTE;
    private javax.swing.JRadioButton jRadioButtonSL;
    private javax.swing.JRadioButton jRadioButtonSB;
    private javax.swing.JLabel jLabel33;
    /**
     * Holds the "<Select>" placeholder at index 0, then database scales as text, plus any stored
     * scale appended by initDetails.
     */
    private javax.swing.JComboBox<String> jComboBoxChartScale;
    // End of variables declaration                   
}
