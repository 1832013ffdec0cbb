/*
 * A modal dialog that edits a correlation line's object type and drawing style. The constructor
 * calls initComponents to build and lay out the widgets, hooks the OK button to a validation step,
 * then calls init. init fills up to three type radio buttons from the CorrelationType and loads
 * either the line's existing style or per-type defaults. The "Use template default" and "Label"
 * checkboxes decide which controls are enabled. The caller reads the result through
 * getSelectedType and getStyle, which turn sentinel combo entries and the inherit choices into
 * null fields.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.ui.DialogBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import jsbchart.core.ChartProperties;
import jsbchart.correlation.CorrLineStyle;
import jsbchart.correlation.CorrelationLine;
import jsbchart.correlation.CorrelationType;
import jsbchart.graphics.text.HorizontalAlignment;

import model3.IGDIntervalZone;
import model3.WellEvent;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog's state lives entirely in its widgets; nothing is copied back into the
 * CorrelationLine passed in.
 */
public class DialogCorrelationLine extends DialogBase {

  /**
   * Filled in init from rButton0 to rButton2. Each button carries the type value it stands for in
   * its o field.
   */
  private JObjectRadioButton[] buttons;
  /**
   * Matches the three rButton fields. The EVENT case supplies exactly three types, and interval
   * types must number no more than this.
   */
  private static final int NBUTTONS = 3;
  /**
   * Only the visible type buttons join this group, so a null getSelection means no offered type is
   * chosen.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();

  /**
   * First entry of the boundary combo, meaning "no boundary set". getStyle compares the selection
   * by reference, so this exact constant must be the item added.
   */
  private static final String INHERIT_BND = "Inherit";

  /**
   * Inserted at index 0 of labelPositionModel in init, and mapped back to a null position by a
   * reference comparison in getStyle.
   */
  private static final String DEFAULT_POS = "Default";

  /**
   * Raw model because it holds LabelPosition constants plus the DEFAULT_POS string.
   */
  private final DefaultComboBoxModel labelPositionModel = new DefaultComboBoxModel<Object>(CorrLineStyle.LabelPosition.values());
  /**
   * getStyle reads the chosen size by selected index from this model, not from the combo's
   * selected item.
   */
  private final DefaultComboBoxModel<ChartProperties.FontSizeExtended> fontSizeModel = new DefaultComboBoxModel<>(ChartProperties.FontSizeExtended.values());
  private final DefaultComboBoxModel<HorizontalAlignment> alignmentModel = new DefaultComboBoxModel<>(HorizontalAlignment.values());

  /**
   * Creates the line properties dialog.
   */
  public DialogCorrelationLine(java.awt.Frame parent, CorrelationType type, Object o, CorrelationLine line, boolean showObjectTypes) {
    // initComponents must run before init, because init casts and fills the widgets it creates.
    super(parent);
    initComponents();
    addOkButtonActionListener(this::jButtonOKActionPerformed);
    init(type, o, line, showObjectTypes);
  }

  /**
   * Fills the type buttons, the boundary and position combos, and the style controls, then sets
   * the enabled states. Runs once per dialog, so the DEFAULT_POS insertion is not repeated.
   */
  private void init(CorrelationType type, Object o, CorrelationLine line, boolean showObjectTypes) {
    setTitle("Line Properties");
    buttons = new JObjectRadioButton[NBUTTONS];
    buttons[0] = (JObjectRadioButton) rButton0;
    buttons[1] = (JObjectRadioButton) rButton1;
    buttons[2] = (JObjectRadioButton) rButton2;

    Object[] buttonTypes;
    String[] buttonText;
    // With showObjectTypes false, both arrays stay empty, so all three buttons are hidden and the
    // OK check does not ask for a type.
    if (showObjectTypes) {
      switch (type) {
        case EVENT:
          buttonTypes = new Object[]{EventType.TOP, EventType.BASE, EventType.SINGLE};
          // Button labels come from WellEvent.getType applied to each event type's character code.
          buttonText = new String[]{WellEvent.getType(EventType.TOP.getChar()), WellEvent.getType(EventType.BASE.getChar()), WellEvent.getType(EventType.SINGLE.getChar())};
          break;
        case CHRONO:
        case LITHO:
        case BIOZONE:
          // Every BoundaryType constant becomes one button, labelled by its toString.
          buttonTypes = IGDIntervalZone.BoundaryType.values();
          buttonText = new String[buttonTypes.length];
          for (int i = 0; i < buttonText.length; i++) {
            buttonText[i] = IGDIntervalZone.BoundaryType.values()[i].toString();
          }
          break;
        default:
          buttonTypes = new Object[]{};
          buttonText = new String[]{};
          break;
      }
    } else {
      buttonTypes = new Object[]{};
      buttonText = new String[]{};
    }
    // Checked only when assertions are enabled. Otherwise a fourth boundary type would be silently
    // ignored by the loop below.
    assert NBUTTONS >= buttonTypes.length;
    for (int i = 0; i < NBUTTONS; i++) {
      if (i < buttonTypes.length) {
        buttons[i].o = buttonTypes[i];
        buttons[i].setText(buttonText[i]);
        buttonGroup.add(buttons[i]);
        if (line != null) {
          // Identity comparison, which matches the line's object type when both are the same enum
          // constant.
          if (buttonTypes[i] == line.getObjectType()) {
            buttons[i].setSelected(true);
          }
        }
      } else {
        // Unused buttons are hidden. Under the "hidemode 3" layout they take no space.
        buttons[i].setVisible(false);
      }
    }
    // When only one type is offered it is preselected, so OK is never blocked by an empty choice.
    if (buttonTypes.length == 1) {
      buttons[0].setSelected(true);
    }

    // populate boundary combo
    jComboBoxBnd.removeAllItems();
    jComboBoxBnd.addItem(INHERIT_BND);
    for (Boundary bnd : Boundary.values()) {
      jComboBoxBnd.addItem(bnd);
    }
    labelPositionModel.insertElementAt(DEFAULT_POS, 0);

    if (line != null && line.getStyle() != null) {
      // A null boundary in the stored style shows as the Inherit entry.
      jComboBoxBnd.setSelectedItem(line.getStyle().getBnd() != null ? line.getStyle().getBnd() : INHERIT_BND);
      jSpinnerWeight.setValue(line.getStyle().getWeight());
      if (line.getStyle().getColour() != null) {
        // The read-only text field's background doubles as the colour swatch that getStyle reads
        // back.
        jTextFieldColour.setBackground(line.getStyle().getColour());
        jRadioButtonColourSet.setSelected(true);
      } else {
        jRadioButtonColourInherit.setSelected(true);
      }
      jCheckBoxLabel.setSelected(line.getStyle().getLabel());
      jCheckBoxLabelAbr.setSelected(line.getStyle().getLabelAbr());
      jCheckBoxShowLabelType.setSelected(line.getStyle().getShowLabelType());
      // A null label position shows as the Default entry.
      jComboBoxPosition.setSelectedItem(line.getStyle().getLabelPosition() != null ? line.getStyle().getLabelPosition() : DEFAULT_POS);
      jComboBoxLabelFontSize.setSelectedItem(line.getStyle().getFontSize());
      jCheckBoxLabelsColour.setSelected(line.getStyle().colourLabels());
      jComboBoxLabelAlignment.setSelectedItem(line.getStyle().getAlignment());
    } else {
      // No stored style: the boundary comes from the type's default, falling back to Inherit.
      // Weight stays at the spinner's initial 0.2, and the colour stays on the preselected
      // "Inherit from data".
      Boundary defaultBnd = CorrLineStyle.getDefaultBnd(type);
      jComboBoxBnd.setSelectedItem(defaultBnd != null ? defaultBnd : INHERIT_BND);
      jComboBoxLabelFontSize.setSelectedItem(ChartProperties.FontSizeExtended.SMALL);
      jComboBoxLabelAlignment.setSelectedItem(HorizontalAlignment.Centre);
      jCheckBoxShowLabelType.setSelected(true);
    }

    // Ticked when there is no line or no style, which makes getStyle return null unless the user
    // unticks it.
    jCheckBoxStyleDefault.setSelected(line == null || line.getStyle() == null);
    enableStyle();
    // Runs after enableStyle, so the abbreviation checkbox ends up enabled whenever Label is
    // ticked.
    enableAbr();

    pack();
  }

  /**
   * b is true only when the template default is off. Label sub-options additionally need Label
   * ticked. For example, with the default off and Label unticked, only the Label checkbox and the
   * colour, weight and boundary controls are enabled.
   */
  private void enableStyle() {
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
    jCheckBoxLabelAbr.setEnabled(b && jCheckBoxLabel.isSelected());
    jCheckBoxShowLabelType.setEnabled(b && jCheckBoxLabel.isSelected());
    jLabelPosition.setEnabled(b && jCheckBoxLabel.isSelected());
    jComboBoxPosition.setEnabled(b && jCheckBoxLabel.isSelected());
    jComboBoxLabelFontSize.setEnabled(b && jCheckBoxLabel.isSelected());
    jLabelFontSize.setEnabled(b && jCheckBoxLabel.isSelected());
    jComboBoxLabelAlignment.setEnabled(b && jCheckBoxLabel.isSelected());
    jLabelAlignment.setEnabled(b && jCheckBoxLabel.isSelected());
    jCheckBoxLabelsColour.setEnabled(b &&  jCheckBoxLabel.isSelected());
  }

  private void createUIComponents() {
  }

  /**
   * Ties the abbreviation option to the Label checkbox alone.
   */
  private void enableAbr() {
    jCheckBoxLabelAbr.setEnabled(jCheckBoxLabel.isSelected());
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    jPanel1 = new JPanel();
    jLabelColour = new JLabel();
    jLabelWeight = new JLabel();
    jLabelStyle = new JLabel();
    jSpinnerWeight = new JSpinner();
    jComboBoxBnd = new JComboBox<>();
    jCheckBoxStyleDefault = new JCheckBox();
    jRadioButtonColourInherit = new JRadioButton();
    jRadioButtonColourSet = new JRadioButton();
    jTextFieldColour = new JTextField();
    jButtonColour = new JButton();
    jCheckBoxLabel = new JCheckBox();
    jLabelPosition = new JLabel();
    jComboBoxPosition = new JComboBox<>();
    jCheckBoxLabelAbr = new JCheckBox();
    jLabelFontSize = new JLabel();
    jComboBoxLabelAlignment = new JComboBox<>();
    jLabelAlignment = new JLabel();
    jCheckBoxShowLabelType = new JCheckBox();
    jComboBoxLabelFontSize = new JComboBox<>();
    jCheckBoxLabelsColour = new JCheckBox();
    rButton0 = new JObjectRadioButton();
    rButton1 = new JObjectRadioButton();
    rButton2 = new JObjectRadioButton();
    jSeparator1 = new JSeparator();
    buttonGroupColour = new ButtonGroup();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);

    JPanel contentPanel = getContentPanel();
    // One column. Row 0 holds the style panel, rows 1 to 3 the type buttons, row 4 a separator.
    contentPanel.setLayout(new MigLayout(
        "insets dialog,hidemode 3,gap 5 5",
        // columns
        "[fill]",
        // rows
        "[fill][fill][fill][fill][fill]"));

    jPanel1.setBorder(new TitledBorder("Line Style"));
    jPanel1.setLayout(new MigLayout(
        "insets panel,hidemode 3,gap 5 5",
        // columns
        "[right][fill]",
        // rows
        "[fill]unrel[fill][fill]rel[fill][fill]unrel[fill][fill][fill]rel[fill][fill][fill][]"));

    //---- jLabelColour ----
    jLabelColour.setText("Colour:");
    jPanel1.add(jLabelColour, "cell 0 1");

    //---- jLabelWeight ----
    jLabelWeight.setText("Weight:");
    jPanel1.add(jLabelWeight, "cell 0 3");

    //---- jLabelStyle ----
    jLabelStyle.setText("Style:");
    jPanel1.add(jLabelStyle, "cell 0 4");

    //---- jSpinnerWeight ----
    jSpinnerWeight.setModel(new SpinnerNumberModel(0.2f, 0.1f, 10.0f, 0.1f));
    jPanel1.add(jSpinnerWeight, "cell 1 3");

    //---- jComboBoxBnd ----
    jComboBoxBnd.setModel(new DefaultComboBoxModel<>(new String[] {
      "Item 1",
      "Item 2",
      "Item 3",
      "Item 4"
    }));
    jPanel1.add(jComboBoxBnd, "cell 1 4");

    //---- jCheckBoxStyleDefault ----
    jCheckBoxStyleDefault.setText("Use template default");
    jCheckBoxStyleDefault.addActionListener(e -> jCheckBoxStyleDefaultActionPerformed(e));
    jPanel1.add(jCheckBoxStyleDefault, "cell 0 0 2 1,alignx left,growx 0");

    //---- jRadioButtonColourInherit ----
    jRadioButtonColourInherit.setSelected(true);
    jRadioButtonColourInherit.setText("Inherit from data");
    jPanel1.add(jRadioButtonColourInherit, "cell 1 1");

    //---- jRadioButtonColourSet ----
    jPanel1.add(jRadioButtonColourSet, "cell 1 2");

    //---- jTextFieldColour ----
    jTextFieldColour.setEditable(false);
    // The "set" radio, the swatch field and the "..." button share cell 1 2, so they sit side by
    // side on one row.
    jPanel1.add(jTextFieldColour, "cell 1 2");

    //---- jButtonColour ----
    jButtonColour.setText("...");
    jButtonColour.addActionListener(e -> jButtonColourActionPerformed(e));
    jPanel1.add(jButtonColour, "cell 1 2");

    //---- jCheckBoxLabel ----
    jCheckBoxLabel.setText("Label");
    jCheckBoxLabel.setFont(jCheckBoxLabel.getFont().deriveFont(jCheckBoxLabel.getFont().getStyle() | Font.BOLD));
    jCheckBoxLabel.addActionListener(e -> jCheckBoxLabelActionPerformed(e));
    jPanel1.add(jCheckBoxLabel, "cell 0 5 2 1,alignx left,growx 0");

    //---- jLabelPosition ----
    jLabelPosition.setText("Position:");
    jPanel1.add(jLabelPosition, "cell 0 8");

    //---- jComboBoxPosition ----
    jComboBoxPosition.setModel(labelPositionModel);
    jPanel1.add(jComboBoxPosition, "cell 1 8");

    //---- jCheckBoxLabelAbr ----
    jCheckBoxLabelAbr.setText("Use abbreviations");
    jCheckBoxLabelAbr.setToolTipText("No effect for Surfaces");
    jPanel1.add(jCheckBoxLabelAbr, "cell 0 6 2 1,alignx left,growx 0");

    //---- jLabelFontSize ----
    jLabelFontSize.setText("Font size:");
    jPanel1.add(jLabelFontSize, "cell 0 9");

    //---- jComboBoxLabelAlignment ----
    jComboBoxLabelAlignment.setModel(alignmentModel);
    jPanel1.add(jComboBoxLabelAlignment, "cell 1 10");

    //---- jLabelAlignment ----
    jLabelAlignment.setText("Alignment:");
    jPanel1.add(jLabelAlignment, "cell 0 10");

    //---- jCheckBoxShowLabelType ----
    jCheckBoxShowLabelType.setText("Include type");
    jCheckBoxShowLabelType.setToolTipText("Include \"top\" or \"base\" in the label text (only for interval based lines)");
    jPanel1.add(jCheckBoxShowLabelType, "cell 0 7 2 1,alignx left,growx 0");

    //---- jComboBoxLabelFontSize ----
    jComboBoxLabelFontSize.setModel(fontSizeModel);
    jPanel1.add(jComboBoxLabelFontSize, "cell 1 9");

    //---- jCheckBoxLabelsColour ----
    jCheckBoxLabelsColour.setText("Colour labels");
    jPanel1.add(jCheckBoxLabelsColour, "cell 0 11 2 1,alignx left,growx 0");
    contentPanel.add(jPanel1, "cell 0 0");

    //---- rButton0 ----
    rButton0.setText("jRadioButton1");
    contentPanel.add(rButton0, "cell 0 1");

    //---- rButton1 ----
    rButton1.setText("jRadioButton2");
    contentPanel.add(rButton1, "cell 0 2");

    //---- rButton2 ----
    rButton2.setText("jRadioButton3");
    contentPanel.add(rButton2, "cell 0 3");
    contentPanel.add(jSeparator1, "cell 0 4");
    // Sized and centred here; init packs again once the type button texts are known.
    pack();
    setLocationRelativeTo(getOwner());

    //---- buttonGroupColour ----
    buttonGroupColour.add(jRadioButtonColourInherit);
    buttonGroupColour.add(jRadioButtonColourSet);
  }

  private void jCheckBoxStyleDefaultActionPerformed(ActionEvent evt) {
    enableStyle();
  }

  /**
   * When the first type button is visible, types are on offer and one must be chosen. Otherwise a
   * warning is shown and the dialog stays open.
   */
  private void jButtonOKActionPerformed(ActionEvent evt) {
    if (buttons[0].isVisible() && buttonGroup.getSelection() == null) {
      JOptionPane.showMessageDialog(this, "Select a data type.", getTitle(), JOptionPane.WARNING_MESSAGE);
      return;
    }
    returnWithCode(ReturnCode.SUCCESS);
  }

  private void jButtonColourActionPerformed(ActionEvent evt) {
    // A null initial colour is passed. Cancelling returns null and leaves the swatch and radios
    // unchanged.
    Color c = JColorChooser.showDialog(this, "Colour : Select", null);
    if (c != null) {
      jTextFieldColour.setBackground(c);
      // Picking a colour also switches the colour choice to "set", so it is not discarded as
      // inherit.
      jRadioButtonColourSet.setSelected(true);
    }
  }

  /**
   * Toggles the label sub-options from the Label checkbox alone, then applies the same rule to the
   * abbreviation option.
   */
  private void jCheckBoxLabelActionPerformed(ActionEvent evt) {
    jLabelPosition.setEnabled(jCheckBoxLabel.isSelected());
    jComboBoxPosition.setEnabled(jCheckBoxLabel.isSelected());
    jLabelFontSize.setEnabled(jCheckBoxLabel.isSelected());
    jComboBoxLabelFontSize.setEnabled(jCheckBoxLabel.isSelected());
    jComboBoxLabelAlignment.setEnabled(jCheckBoxLabel.isSelected());
    jLabelAlignment.setEnabled(jCheckBoxLabel.isSelected());
    jCheckBoxShowLabelType.setEnabled(jCheckBoxLabel.isSelected());
    jCheckBoxLabelsColour.setEnabled(jCheckBoxLabel.isSelected());
    enableAbr();
  }

  /**
   * Returns the o value of the first selected button, or null when no type was offered or none was
   * chosen.
   */
  Object getSelectedType() {
    for (JObjectRadioButton button : buttons) {
      if (button.isSelected()) {
        return button.o;
      }
    }
    return null;
  }

  /**
   * A null result means the template default style applies. A null colour, boundary or position
   * inside the result means inherit or default for that field.
   */
  CorrLineStyle getStyle() {
    if (jCheckBoxStyleDefault.isSelected()) {
      return null;
    }
    Color colour = jRadioButtonColourInherit.isSelected() ? null : jTextFieldColour.getBackground();
    // Reference comparison against the sentinel. Any other item is a Boundary constant added in
    // init.
    Boundary bnd = jComboBoxBnd.getSelectedItem() == INHERIT_BND ? null : (Boundary) jComboBoxBnd.getSelectedItem();

    CorrLineStyle.LabelPosition labelPos = jComboBoxPosition.getSelectedItem() == DEFAULT_POS ? null : (CorrLineStyle.LabelPosition) jComboBoxPosition.getSelectedItem();
    // Size and alignment are looked up in their models by selected index, yielding the enum
    // constants directly.
    ChartProperties.FontSizeExtended labelSize = fontSizeModel.getElementAt(jComboBoxLabelFontSize.getSelectedIndex());

    HorizontalAlignment alignment = alignmentModel.getElementAt(jComboBoxLabelAlignment.getSelectedIndex());

    CorrLineStyle style = new CorrLineStyle(colour,
        Float.parseFloat(jSpinnerWeight.getValue().toString()),
        bnd,
        jCheckBoxLabel.isSelected(),
        labelPos, jCheckBoxLabelAbr.isSelected(), labelSize, alignment, jCheckBoxShowLabelType.isSelected(), jCheckBoxLabelsColour.isSelected());

    style.setColourLabels(jCheckBoxLabelsColour.isSelected());

    return style;
  }

  /**
   * Radio button that carries an arbitrary value: an EventType or a BoundaryType, set in init.
   */
  private static class JObjectRadioButton extends JRadioButton {

    Object o;
  }

  private JPanel jPanel1;
  private JLabel jLabelColour;
  private JLabel jLabelWeight;
  private JLabel jLabelStyle;
  private JSpinner jSpinnerWeight;
  private JComboBox<Object> jComboBoxBnd;
  private JCheckBox jCheckBoxStyleDefault;
  private JRadioButton jRadioButtonColourInherit;
  private JRadioButton jRadioButtonColourSet;
  private JTextField jTextFieldColour;
  private JButton jButtonColour;
  private JCheckBox jCheckBoxLabel;
  private JLabel jLabelPosition;
  private JComboBox jComboBoxPosition;
  private JCheckBox jCheckBoxLabelAbr;
  private JLabel jLabelFontSize;
  private JComboBox<HorizontalAlignment> jComboBoxLabelAlignment;
  private JLabel jLabelAlignment;
  private JCheckBox jCheckBoxShowLabelType;
  private JComboBox<ChartProperties.FontSizeExtended> jComboBoxLabelFontSize;
  private JCheckBox jCheckBoxLabelsColour;
  private JRadioButton rButton0;
  private JRadioButton rButton1;
  private JRadioButton rButton2;
  private JSeparator jSeparator1;
  private ButtonGroup buttonGroupColour;
}
