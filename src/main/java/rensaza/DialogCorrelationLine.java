/*
 * Shows a modal dialog for editing one correlation line: which data type the line follows and an
 * optional style override. The constructor builds the Swing controls first, then init fills them
 * from the given CorrelationLine, or from defaults for the correlation type when there is no line.
 * Enabling of controls depends on two checkboxes, "Use template default" and "Label", and is
 * recomputed whenever either is toggled. After OK succeeds, callers read the result through
 * getSelectedType and getStyle, which turn the control states back into a type object and a
 * CorrLineStyle or null.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.ui.DialogBase;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import jsbchart.core.ChartProperties;
import jsbchart.correlation.CorrLineStyle;
import jsbchart.correlation.CorrelationLine;
import jsbchart.correlation.CorrelationType;
import jsbchart.graphics.text.HorizontalAlignment;

import rensaza.uiutil.EnumCombo;

import model3.IGDIntervalZone;
import model3.WellEvent;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class DialogCorrelationLine extends DialogBase {

    // Array of buttons to select correlation object type, event/chrono/lith
    private JObjectRadioButton[] buttons;
    /**
     * Must match the three radio buttons rButton0 to rButton2 created in initComponents, because
     * init copies exactly that many into the buttons array.
     */
    private static final int NBUTTONS = 3;
    /**
     * Holds only the type buttons that are used, so hidden buttons can never join the mutual
     * exclusion; jButtonOKActionPerformed checks its selection.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();

    // Boundary and label position preference
    private static final String INHERIT_BND = "Inherit";
    /**
     * Stands in for a null label position in the position combo; getStyle compares by identity
     * (==) against this same constant, so the combo must hold this exact instance and not an equal
     * string.
     */
    private static final String DEFAULT_POS = "Default";
    /**
     * Built in a field initializer, so it already exists when initComponents attaches it to
     * jComboBoxPosition; init later puts DEFAULT_POS in front of the enum values.
     */
    private final DefaultComboBoxModel labelPositionModel = new DefaultComboBoxModel(
            CorrLineStyle.LabelPosition.values());

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods

    public DialogCorrelationLine(Frame parent, CorrelationType type, Object o, CorrelationLine line, boolean showObjectTypes) {
        // initComponents must run before init, which reads and fills every control it creates; the
        // OK listener is attached afterwards so validation runs before the dialog reports success.
        super(parent);
        initComponents();
        super.addOkButtonActionListener(this::jButtonOKActionPerformed);
        init(type, o, line, showObjectTypes);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void init(CorrelationType type, Object o, CorrelationLine line, boolean showObjectTypes) {

        setTitle("Line Properties");

        // Initialise button array
        buttons = new JObjectRadioButton[NBUTTONS];
        // The casts hold because initComponents creates the three fields as JObjectRadioButton
        // even though they are declared as JRadioButton.
        buttons[0] = (JObjectRadioButton) rButton0;
        buttons[1] = (JObjectRadioButton) rButton1;
        buttons[2] = (JObjectRadioButton) rButton2;

        // Set text and value of each radio button..
        Object[] buttonTypes;
        String[] buttonText;

        // When showObjectTypes is false, or the type has no case below, both arrays are empty and
        // every type button is hidden later on.
        if (showObjectTypes) {
            switch (type) {
                case CHRONO:
                case LITHO:
                case BIOZONE:
                    // For the three interval-based types each button stands for one
                    // IGDIntervalZone.BoundaryType constant, and its text is that constant's
                    // toString.
                    buttonTypes = IGDIntervalZone.BoundaryType.values();
                    buttonText = new String[buttonTypes.length];
                    for (int i=0; i<buttonText.length; i++) {
                        buttonText[i] = IGDIntervalZone.BoundaryType.values()[i].toString();
                    }
                    break;
                case EVENT:
                    // Event lines offer top, base and single; the labels come from
                    // WellEvent.getType on each event type's character code, so the text may
                    // differ from the enum names.
                    buttonTypes = new Object[] {EventType.TOP, EventType.BASE, EventType.SINGLE};
                    buttonText = new String[] {
                            WellEvent.getType(EventType.TOP.getChar()),
                            WellEvent.getType(EventType.BASE.getChar()),
                            WellEvent.getType(EventType.SINGLE.getChar())};
                    break;
                default:
                    buttonTypes = new Object[0];
                    buttonText = new String[0];
            }
        }
        else {
            buttonTypes = new Object[0];
            buttonText  = new String[0];
        }

        // Checked only when assertions are enabled; either way the loop below visits just NBUTTONS
        // slots, so any further types get no button.
        assert(NBUTTONS >= buttonTypes.length);

        // Set text and object for each button, or hide it
        for (int i=0; i<NBUTTONS; i++) {
            if (i < buttonTypes.length) {
                // Each used button keeps its type object in field o, which getSelectedType returns
                // later.
                buttons[i].o = buttonTypes[i];
                buttons[i].setText(buttonText[i]);
                // Only used buttons join buttonGroup, so a hidden button never takes part in
                // selection.
                buttonGroup.add(buttons[i]);
                // If line was specified, find corresponding button and select it
                if (line != null && buttonTypes[i] == line.getObjectType())
                    buttons[i].setSelected(true);
            }
            else {
                // Hidden buttons are never selected, so getSelectedType can return only a shown
                // type or null.
                buttons[i].setVisible(false);
            }
        }

        // If only one button is visible, make sure it is selected
        if (buttonTypes.length == 1) buttons[0].setSelected(true);

        // Init boundary combo
        jComboBoxBnd.removeAllItems();
        // The sentinel sits at index 0, ahead of the Boundary constants, and stands for a null
        // boundary meaning "inherit".
        jComboBoxBnd.addItem(INHERIT_BND);
        for (Boundary bnd : Boundary.values())
            jComboBoxBnd.addItem(bnd);

        // Init position combo, including default
        labelPositionModel.insertElementAt(DEFAULT_POS, 0);

        // Init font size combo
        jComboBoxLabelFontSize.removeAllItems();
        // Replaces the empty placeholder model set in initComponents with one entry per FontSize
        // constant.
        for (ChartProperties.FontSize fontSize : ChartProperties.FontSize.values()) jComboBoxLabelFontSize.addItem(fontSize);

        // Set up style controls if a line is provided
        if (line != null && line.getStyle() != null) {
            // A null boundary in the stored style maps back to the INHERIT_BND entry, the reverse
            // of the mapping in getStyle.
            jComboBoxBnd.setSelectedItem(line.getStyle().getBnd() == null ?
                    INHERIT_BND : line.getStyle().getBnd());
            jSpinnerWeight.setValue(line.getStyle().getWeight());
            // A null colour means "inherit from data"; otherwise the colour is kept only as the
            // background of the read-only text field, which getStyle reads back.
            if (line.getStyle().getColour() != null) {
                jTextFieldColour.setBackground(line.getStyle().getColour());
                jRadioButtonColourSet.setSelected(true);
            }
            else
                jRadioButtonColourInherit.setSelected(true);
            jCheckBoxLabel.setSelected(line.getStyle().getLabel());
            jCheckBoxLabelAbr.setSelected(line.getStyle().getLabelAbr());
            jCheckBoxShowLabelType.setSelected(line.getStyle().getShowLabelType());
            // If labelPos null then show default
            jComboBoxPosition.setSelectedItem(line.getStyle().getLabelPosition() == null ?
                    DEFAULT_POS : line.getStyle().getLabelPosition());
            // The font size is selected as stored; if the style has none, setSelectedItem(null)
            // leaves the combo with no selection and getStyle then gets a null size.
            jComboBoxLabelFontSize.setSelectedItem(line.getStyle().getFontSize());
        }
        else {
            // Use default bnd for this correlation type
            Boundary defaultBnd = CorrLineStyle.getDefaultBnd(type);
            // Without a stored style the boundary defaults from the correlation type, and a null
            // default shows as "Inherit"; colour, weight and the label checkboxes keep their
            // initial states.
            jComboBoxBnd.setSelectedItem(defaultBnd == null ? INHERIT_BND : defaultBnd);

            // Use default font
            jComboBoxLabelFontSize.setSelectedItem(ChartProperties.FontSize.SMALL);

            // For a new style the top/base label defaults to on, unlike the other label
            // checkboxes.
            jCheckBoxShowLabelType.setSelected(true);
        }

        // Init style default checkbox
        jCheckBoxStyleDefault.setSelected(line == null || line.getStyle() == null);

        // Init alignment
        enumComboAlignment.init(HorizontalAlignment.class);
        // Centre is the fallback when the line, its style or its alignment is null.
        if (line != null && line.getStyle() != null && line.getStyle().getAlignment() != null) {
            enumComboAlignment.setSelectedItem(line.getStyle().getAlignment());
        }
        else {
            enumComboAlignment.setSelectedItem(HorizontalAlignment.Centre);
        }

        // enableAbr runs after enableStyle and sets the abbreviation checkbox from the Label
        // checkbox alone, so its rule overrides the one enableStyle just applied.
        enableStyle();
        enableAbr();

        // Packs again because hiding type buttons and refilling combos changes the preferred size
        // computed in initComponents.
        pack();
    }

    /////////////////////////////////////////////////////////////////////////////

    private void enableStyle() {

        // When true, the user is overriding the template; every style control needs this, and the
        // label-detail controls also need Label ticked.
        boolean b = !jCheckBoxStyleDefault.isSelected();

        jLabelColour.setEnabled(b);
        jLabelStyle.setEnabled(b);
        jLabelWeight.setEnabled(b);

        jRadioButtonColourInherit.setEnabled(b);
        jRadioButtonColourSet.setEnabled(b);
        jTextFieldColour.setEnabled(b);
        jButtonColour.setEnabled(b);
        jSpinnerWeight.setEnabled(b);
        jComboBoxBnd.setEnabled(b);
        jCheckBoxLabel.setEnabled(b);
        jCheckBoxLabelAbr.setEnabled(b);
        jCheckBoxShowLabelType.setEnabled(b);
        // Position, font size and alignment only matter for a drawn label, so they also need the
        // Label checkbox; for example, with the override on and Label off, the weight spinner is
        // enabled but the position combo is not.
        jLabelPosition.setEnabled(b && (jCheckBoxLabel.isSelected()));
        jComboBoxPosition.setEnabled(b && (jCheckBoxLabel.isSelected()));
        jComboBoxLabelFontSize.setEnabled(b && jCheckBoxLabel.isSelected());
        jLabelFontSize.setEnabled(b && jCheckBoxLabel.isSelected());
        enumComboAlignment.setEnabled(b && jCheckBoxLabel.isSelected());
        jLabelAlignment.setEnabled(b && jCheckBoxLabel.isSelected());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void enableAbr() {
        // Depends only on the Label checkbox, not on the template-default checkbox.
        jCheckBoxLabelAbr.setEnabled(jCheckBoxLabel.isSelected());
    }

    /////////////////////////////////////////////////////////////////////////////
    // GENERATED CODE

    private void initComponents() {

        // Generated layout code: creates every control and arranges it in two nested GroupLayouts,
        // the "Line Style" panel above the type radio buttons and a separator.
        jPanel1 = new JPanel();
        jLabelColour = new JLabel();
        jLabelWeight = new JLabel();
        jLabelStyle = new JLabel();
        jTextFieldColour = new JTextField();
        jButtonColour = new JButton();
        jSpinnerWeight = new JSpinner();
        jComboBoxBnd = new JComboBox<>();
        jRadioButtonColourSet = new JRadioButton();
        jRadioButtonColourInherit = new JRadioButton();
        jCheckBoxStyleDefault = new JCheckBox();
        jCheckBoxLabel = new JCheckBox();
        jLabelPosition = new JLabel();
        jComboBoxPosition = new JComboBox();
        jCheckBoxLabelAbr = new JCheckBox();
        jLabelFontSize = new JLabel();
        jComboBoxLabelFontSize = new JComboBox<>();
        enumComboAlignment = new EnumCombo();
        jLabelAlignment = new JLabel();
        jCheckBoxShowLabelType = new JCheckBox();
        // Created as the Object-carrying subclass so that init can cast them and store a type
        // object in each.
        rButton0 = new JObjectRadioButton();
        rButton1 = new JObjectRadioButton();
        rButton2 = new JObjectRadioButton();
        jSeparator1 = new JSeparator();

        // A separate group for the two colour radio buttons, kept apart from buttonGroup, which
        // holds the type buttons.
        buttonGroupColour = new ButtonGroup();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Controls go into the content panel supplied by DialogBase rather than straight into the
        // dialog's own content pane.
        JPanel contentPanel = getContentPanel();

        jPanel1.setBorder(new TitledBorder("Line Style"));

        jLabelColour.setText("Colour:");

        jLabelWeight.setText("Weight:");

        jLabelStyle.setText("Style:");

        // Read-only: the colour is chosen only through jButtonColour and is stored as this field's
        // background.
        jTextFieldColour.setEditable(false);

        jButtonColour.setText("...");
        jButtonColour.addActionListener(e -> jButtonColourActionPerformed(e));

        // Float bounds so the spinner's value is a Float that getStyle can parse; it starts at 0.2
        // and steps by 0.1 between 0.1 and 10.0.
        jSpinnerWeight.setModel(new SpinnerNumberModel(0.2f, 0.1f, 10.0f, 0.1f));

        // Placeholder items; init removes them and loads the real boundary list.
        jComboBoxBnd.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        jRadioButtonColourInherit.setSelected(true);
        jRadioButtonColourInherit.setText("Inherit from data");

        jCheckBoxStyleDefault.setText("Use template default");
        jCheckBoxStyleDefault.addActionListener(e -> jCheckBoxStyleDefaultActionPerformed(e));

        jCheckBoxLabel.setText("Label");
        jCheckBoxLabel.addActionListener(e -> jCheckBoxLabelActionPerformed(e));

        jLabelPosition.setText("Position:");

        // Uses the shared model, so the DEFAULT_POS entry that init inserts shows up in this
        // combo.
        jComboBoxPosition.setModel(labelPositionModel);

        jCheckBoxLabelAbr.setText("Label abbreviations");
        jCheckBoxLabelAbr.setToolTipText("No effect for Surfaces");

        jLabelFontSize.setText("Font size:");

        // Empty here; init fills it with the font sizes.
        jComboBoxLabelFontSize.setModel(new DefaultComboBoxModel<>(new String[] {}));

        enumComboAlignment.addActionListener(e -> enumComboAlignmentActionPerformed(e));

        jLabelAlignment.setText("Alignment:");
        jCheckBoxShowLabelType.setText("Show label top/base");
        jCheckBoxShowLabelType.setToolTipText("Only for interval based lines");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup()
                                        .addComponent(jCheckBoxStyleDefault, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGap(7, 7, 7)
                                                .addComponent(jLabelColour)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup()
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jRadioButtonColourInherit)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jRadioButtonColourSet)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jTextFieldColour)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jButtonColour, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup()
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addGap(10, 10, 10)
                                                                .addComponent(jLabelStyle))
                                                        .addComponent(jLabelWeight))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup()
                                                        .addComponent(jComboBoxBnd, GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jSpinnerWeight, GroupLayout.Alignment.TRAILING)))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup()
                                                        .addComponent(jCheckBoxLabelAbr)
                                                        .addComponent(jCheckBoxLabel)
                                                        .addComponent(jCheckBoxShowLabelType))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jLabelFontSize)
                                                        .addComponent(jLabelPosition)
                                                        .addComponent(jLabelAlignment))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup()
                                                        .addComponent(jComboBoxPosition)
                                                        .addComponent(jComboBoxLabelFontSize)
                                                        .addComponent(enumComboAlignment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jCheckBoxStyleDefault)
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jRadioButtonColourInherit)
                                        .addComponent(jLabelColour))
                                .addGap(4, 4, 4)
                                .addGroup(jPanel1Layout.createParallelGroup()
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jTextFieldColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jButtonColour))
                                        .addComponent(jRadioButtonColourSet))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jSpinnerWeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelWeight))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxBnd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelStyle))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxLabelAbr)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxShowLabelType)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelPosition)
                                        .addComponent(jComboBoxPosition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelFontSize)
                                        .addComponent(jComboBoxLabelFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(enumComboAlignment, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelAlignment))
                                .addContainerGap(7, Short.MAX_VALUE))
        );

        // Placeholder texts; init replaces them with type names or hides the buttons.
        rButton0.setText("jRadioButton1");

        rButton1.setText("jRadioButton2");

        rButton2.setText("jRadioButton3");

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup()
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup()
                                                        .addComponent(rButton2)
                                                        .addComponent(rButton1)
                                                        .addComponent(rButton0))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jSeparator1))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup()
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rButton0)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rButton1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(rButton2)
                                .addGap(18, 18, 18)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
        // Centres the dialog on its owner; this happens before init repacks, so the final size may
        // differ from the one used for centring.
        setLocationRelativeTo(getOwner());

        // Grouping makes the two colour choices mutually exclusive, so selecting "Set" in
        // jButtonColourActionPerformed deselects "Inherit".
        buttonGroupColour.add(jRadioButtonColourSet);
        buttonGroupColour.add(jRadioButtonColourInherit);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void jCheckBoxStyleDefaultActionPerformed(ActionEvent evt) {
        // Re-applies the enabling rules whenever the template-default box is toggled.
        enableStyle();
    }

    /**
     * Runs on OK; a type is required only when type buttons are shown, so with no type buttons OK
     * always succeeds.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        // If buttons[0] is visible, type buttons are shown and one of them must be selected
        if (buttons[0].isVisible() && buttonGroup.getSelection() == null) {
            // Keeps the dialog open after the warning, so the user can pick a type and press OK
            // again.
            JOptionPane.showMessageDialog(this, "Select a data type.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        returnWithCode(ReturnCode.SUCCESS);
    }

    private void jButtonColourActionPerformed(ActionEvent evt) {
        // Returns null when the chooser is cancelled, which leaves both the current colour and the
        // radio selection unchanged.
        Color c = JColorChooser.showDialog(this, "Colour : Select", null);
        if (c != null) {
            jTextFieldColour.setBackground(c);
            // Picking a colour switches the mode to "Set", so getStyle reads the new background
            // instead of returning a null colour.
            jRadioButtonColourSet.setSelected(true);
        }
    }

    /**
     * Sets the label-detail controls from the Label checkbox alone, without the template-default
     * test that enableStyle also applies.
     */
    private void jCheckBoxLabelActionPerformed(ActionEvent evt) {
        jLabelPosition.setEnabled(jCheckBoxLabel.isSelected());
        jComboBoxPosition.setEnabled(jCheckBoxLabel.isSelected());
        jLabelFontSize.setEnabled(jCheckBoxLabel.isSelected());
        jComboBoxLabelFontSize.setEnabled(jCheckBoxLabel.isSelected());
        enumComboAlignment.setEnabled(jCheckBoxLabel.isSelected());
        jLabelAlignment.setEnabled(jCheckBoxLabel.isSelected());

        // Brings the abbreviation checkbox in line with the new Label state.
        enableAbr();
    }

    private void enumComboAlignmentActionPerformed(ActionEvent evt) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    Object getSelectedType() {
        // Return the object of the selected button
        for (JObjectRadioButton button : buttons)
            if (button.isSelected()) return button.o;
        // No type buttons shown, or none selected
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    CorrLineStyle getStyle() {

        // Null tells the caller to use the template default; otherwise every field below is read
        // from the controls.
        if (jCheckBoxStyleDefault.isSelected()) return null;

        // Inherit mode gives a null colour; otherwise the colour is the text field's background,
        // set by init or the chooser.
        Color colour = jRadioButtonColourInherit.isSelected() ?
                null : jTextFieldColour.getBackground();

        // Identity test against the sentinel placed at index 0; any other item is a Boundary
        // constant.
        Boundary bnd = jComboBoxBnd.getSelectedItem() == INHERIT_BND ?
                null : (Boundary) jComboBoxBnd.getSelectedItem();

        // Same sentinel scheme as the boundary: DEFAULT_POS becomes null, anything else is a
        // LabelPosition.
        CorrLineStyle.LabelPosition labelPos = jComboBoxPosition.getSelectedItem() == DEFAULT_POS ?
                null : (CorrLineStyle.LabelPosition) jComboBoxPosition.getSelectedItem();

        // Reads by index; with no selection the index is -1 and getItemAt yields null, so
        // labelSize can be null.
        ChartProperties.FontSize labelSize = (ChartProperties.FontSize) jComboBoxLabelFontSize.getItemAt(jComboBoxLabelFontSize.getSelectedIndex());

        HorizontalAlignment alignment = (HorizontalAlignment)enumComboAlignment.getSelectedItem();

        // The weight goes through its string form, for example a spinner value of 0.2f becomes
        // "0.2" and then 0.2f again.
        return new CorrLineStyle(colour,
                Float.parseFloat(jSpinnerWeight.getValue().toString()),
                bnd, jCheckBoxLabel.isSelected(), labelPos, jCheckBoxLabelAbr.isSelected(),
                labelSize, alignment, jCheckBoxShowLabelType.isSelected());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Variables declaration - do not modify
    private JPanel jPanel1;
    private JLabel jLabelColour;
    private JLabel jLabelWeight;
    private JLabel jLabelStyle;
    private JTextField jTextFieldColour;
    private JButton jButtonColour;
    private JSpinner jSpinnerWeight;
    private JComboBox<Object> jComboBoxBnd;
    private JRadioButton jRadioButtonColourSet;
    private JRadioButton jRadioButtonColourInherit;
    private JCheckBox jCheckBoxStyleDefault;
    private JCheckBox jCheckBoxLabel;
    private JLabel jLabelPosition;
    private JComboBox jComboBoxPosition;
    private JCheckBox jCheckBoxLabelAbr;
    private JLabel jLabelFontSize;
    private JComboBox<Object> jComboBoxLabelFontSize;
    private EnumCombo enumComboAlignment;
    private JLabel jLabelAlignment;
    private JCheckBox jCheckBoxShowLabelType;
    private JRadioButton rButton0;
    private JRadioButton rButton1;
    private JRadioButton rButton2;
    private JSeparator jSeparator1;

    private ButtonGroup buttonGroupColour;

    /**
     * Radio button that also stores the type object it stands for, so a selection maps straight
     * back to an EventType or BoundaryType without matching on text.
     */
    private static class JObjectRadioButton extends JRadioButton {
        Object o;
    }

}
