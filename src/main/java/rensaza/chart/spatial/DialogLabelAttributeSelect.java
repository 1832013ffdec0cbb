/*
 * Lets the user pick one attribute name from a list and a text size, and builds a
 * MapLabelAttribute from the two when OK is pressed. The constructor fills the list, ties the OK
 * button's enabled state to whether a name is selected, and fills the size combobox with every
 * FontSizeExtended value, preselecting SMALL. setSelectedAttribute can preload an existing choice.
 * getAttribute returns the new attribute once OK has succeeded and null before that.
 */
package rensaza.chart.spatial;

import com.stratadata.util.ui.DialogBase;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import jsbchart.core.ChartProperties;
import jsbchart.graphics.FillType;
import jsbchart.panel.spatial.MapLabelAttribute;

import rensaza.uiutil.ComboboxItem;

import net.miginfocom.swing.MigLayout;

public class DialogLabelAttributeSelect extends DialogBase {
    /**
     * Stays null until onOKPress succeeds, and is then a new instance built from the current
     * choices.
     */
    private MapLabelAttribute attribute = null;
    private DefaultListModel<String> listModel = new DefaultListModel<>();
    public DialogLabelAttributeSelect(Window owner, List<String> attributeNames) {
        super(owner);
        initComponents();
        // Names keep their given order, and duplicates are kept; setSelectedValue later picks the
        // first equal one.
        listModel.addAll(attributeNames);
        jListNames.setModel(listModel);
        jListNames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListNames.addListSelectionListener(e -> onSelectionChanged());
        setupFontSizeCombobox();
        // OK starts disabled, with its reason message, because nothing is selected yet.
        enbaleOkButton(false, "No attribute selected.");
        addOkButtonActionListener(this::onOKPress);
    }

    public void setSelectedAttribute(MapLabelAttribute attribute) {
        // A name missing from the list clears the selection, which disables OK through
        // onSelectionChanged.
        jListNames.setSelectedValue(attribute.getAttributeName(), true);
        for (int i = 0; i < comboBoxTextSize.getItemCount(); i++) {
            ComboboxItem<ChartProperties.FontSizeExtended> item = (ComboboxItem<ChartProperties.FontSizeExtended>)comboBoxTextSize.getItemAt(i);
            // Enum constants are compared by identity. If no item matches, the combobox keeps its
            // current choice, SMALL unless changed.
            if (item.getValue() == attribute.getFontSize()) {
                comboBoxTextSize.setSelectedItem(item);
                break;
            }
        }
    }

    private void onSelectionChanged() {
        // Runs on every list selection change, including a cleared selection.
        if (jListNames.getSelectedValue() != null) {
            enbaleOkButton(true, "");
        } else {
            enbaleOkButton(false, "No attribute selected.");
        }
    }

    private void onOKPress(ActionEvent e) {
        String name = (String) jListNames.getSelectedValue();
        // Without a selected name no attribute is built and the dialog stays open.
        if (name == null) {
            return;
        }
        // The combobox is seeded with SMALL selected, so an item is normally present here.
        ComboboxItem<ChartProperties.FontSizeExtended> item = (ComboboxItem<ChartProperties.FontSizeExtended>)comboBoxTextSize.getSelectedItem();
        ChartProperties.FontSizeExtended fontSize = item.getValue();
        attribute = new MapLabelAttribute(name, fontSize);
        returnWithCode(ReturnCode.SUCCESS);
    }

    public MapLabelAttribute getAttribute() {
        return attribute;
    }

    private void setupFontSizeCombobox() {
        List<ComboboxItem<ChartProperties.FontSizeExtended>> options = new ArrayList<>();
        ComboboxItem<ChartProperties.FontSizeExtended> defaultItem = null;
        // One item per enum constant, in declaration order, each labelled with its toString.
        for (ChartProperties.FontSizeExtended value : ChartProperties.FontSizeExtended.values()) {
            ComboboxItem<ChartProperties.FontSizeExtended> item = new ComboboxItem<>(value, value.toString());
            if (value == ChartProperties.FontSizeExtended.SMALL) {
                defaultItem = item;
            }
            options.add(item);
        }
        ComboboxItem<FillType>[] optionsArr = options.toArray(new ComboboxItem[0]);
        ComboBoxModel<ComboboxItem<FillType>> comboBoxModel = new DefaultComboBoxModel<>(optionsArr);
        // SMALL is selected in the model before it is installed, so the combobox opens on it.
        comboBoxModel.setSelectedItem(defaultItem);
        comboBoxTextSize.setModel(comboBoxModel);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents  @formatter:off
        ResourceBundle bundle = ResourceBundle.getBundle("locale.UiText");
        labelAttributeNames = new JLabel();
        scrollPane1 = new JScrollPane();
        jListNames = new JList<>();
        labelTextSize = new JLabel();
        comboBoxTextSize = new JComboBox<>();

        //======== this ========
        setTitle(bundle.getString("DialogLabelAttributeSelect.title"));
        setMinimumSize(new Dimension(350, 400));
        Container contentPanel = getContentPanel();
        // Two columns, the second growing; the middle row grows so that the name list takes the
        // spare height.
        contentPanel.setLayout(new MigLayout(
            "hidemode 3",
            // columns
            "[fill]" +
            "[grow, fill]",
            // rows
            "[]" +
            "[grow,fill]" +
            "[]"));

        //---- labelAttributeNames ----
        labelAttributeNames.setText(bundle.getString("DialogLabelAttributeSelect.nameList.label"));
        // Spans both columns of the first row.
        contentPanel.add(labelAttributeNames, "cell 0 0 2 1");

        //======== scrollPane1 ========
        {
            scrollPane1.setViewportView(jListNames);
        }
        // The list's scroll pane spans both columns in the growing row.
        contentPanel.add(scrollPane1, "cell 0 1 2 1");

        //---- labelTextSize ----
        labelTextSize.setText(bundle.getString("DialogLabelAttributeSelect.textSize.label"));
        contentPanel.add(labelTextSize, "cell 0 2");
        // The text-size label takes column 0 and the combobox the growing column 1 on the last
        // row.
        contentPanel.add(comboBoxTextSize, "cell 1 2");
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents  @formatter:on
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables  @formatter:off
    private JLabel labelAttributeNames;
    private JScrollPane scrollPane1;
    private JList jListNames;
    private JLabel labelTextSize;
    private JComboBox comboBoxTextSize;
    // JFormDesigner - End of variables declaration  //GEN-END:variables  @formatter:on
}
