/*
 * A Swing panel with two combo boxes that let the user choose the CSV column delimiter (comma,
 * semicolon or tab) and the decimal separator (dot or comma). The getters map the selected combo
 * index to a character, and getSelectedOptions packages both into CSVExportOptions. Each change of
 * selection fires a property change under DELIMITER or SEPARATOR, carrying the old and new
 * characters, so other components can react. Defaults follow the default locale's decimal
 * separator.
 */
package rensaza.io;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import util.gridwriter.CSVExportOptions;

/**
 * JPanel that enables the user to choose the CSV export format.
 *
 */
public class JPanelCSVOptions extends JPanel {

    /**
     * Property names passed to firePropertyChange; listeners must register under these exact
     * strings.
     */
    public static final String DELIMITER = "delimiter";
    public static final String SEPARATOR = "separator";

    /**
     * These remember the last reported value, so that a change event can carry the old value. The
     * getters ignore them and read the combo boxes directly.
     */
    private char delimiter = ',';
    private char separator = '.';
    private JComboBox<String> jComboBoxColumnDelimiter;
    private JComboBox<String> jComboBoxDecimalSymbol;
    private JLabel jLabelColumnDelimiter;
    private JLabel jLabelDecimalSymbol;
    private JPanel jPanel1;
    private JPanel jPanel2;

    public JPanelCSVOptions() {
        // initComponents must run first, because setDefaults selects items in combo boxes that it
        // creates.
        initComponents();
        setDefaults();
    }

    public void setDefaults() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

        // A comma decimal separator would clash with a comma column delimiter, so a locale with
        // ',' gets ';' columns and ',' decimals, and any other locale gets ',' columns and '.'
        // decimals.
        if (symbols.getDecimalSeparator() == ',') {
            jComboBoxDecimalSymbol.setSelectedIndex(1);
            delimiter = ';';
            jComboBoxColumnDelimiter.setSelectedIndex(1);
            separator = ',';
        } else {
            jComboBoxDecimalSymbol.setSelectedIndex(0);
            delimiter = ',';
            jComboBoxColumnDelimiter.setSelectedIndex(0);
            separator = '.';
        }
    }

    /**
     *
     * @return new instance of
     * <code>CSVExportOptions</code>
     */
    public CSVExportOptions getSelectedOptions() {
        return new CSVExportOptions()
                .setColumnDelimiter(getColumnDelimiter())
                .setDecimalSeparator(getDecimalSeparator());
    }

    @Override
    public void setEnabled(boolean bln) {
        // Only the two combo boxes are switched; super is not called and the labels stay as they
        // are.
        jComboBoxColumnDelimiter.setEnabled(bln);
        jComboBoxDecimalSymbol.setEnabled(bln);
    }

    public char getColumnDelimiter() {
        // The indexes follow the item order set in initComponents (comma, semicolon, tab), so
        // reordering those items means changing this mapping too. Any other index, including -1
        // when nothing is selected, gives ','.
        switch (jComboBoxColumnDelimiter.getSelectedIndex()) {
            case 1:
                return ';';
            case 2:
                return '\t';
            default:
                return ',';
        }
    }

    public char getDecimalSeparator() {
        // Index 1 is ", comma" in the model, and anything else, including no selection, falls back
        // to '.'.
        switch (jComboBoxDecimalSymbol.getSelectedIndex()) {
            case 1:
                return ',';
            default:
                return '.';
        }
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabelColumnDelimiter = new JLabel();
        jComboBoxColumnDelimiter = new JComboBox<>();
        jPanel2 = new JPanel();
        jLabelDecimalSymbol = new JLabel();
        jComboBoxDecimalSymbol = new JComboBox<>();

        setMinimumSize(new Dimension(200, 55));
        setPreferredSize(new Dimension(200, 55));
        setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

        jLabelColumnDelimiter.setText("Column Delimiter :");
        // Only the delimiter label gets the 8-pixel left inset.
        jLabelColumnDelimiter.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        jLabelColumnDelimiter.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelColumnDelimiter.setMaximumSize(new Dimension(100, 14));
        jLabelColumnDelimiter.setMinimumSize(new Dimension(100, 14));
        jLabelColumnDelimiter.setPreferredSize(new Dimension(135, 14));
        jPanel1.add(jLabelColumnDelimiter);

        // The "\\t" literal shows a backslash and t as text; the tab character itself comes from
        // getColumnDelimiter.
        jComboBoxColumnDelimiter.setModel(new DefaultComboBoxModel<String>(new String[]{", comma", "; semi-colon", "\\t tab"}));
        jComboBoxColumnDelimiter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxColumnDelimiterActionPerformed(evt);
            }
        });
        jPanel1.add(jComboBoxColumnDelimiter);

        add(jPanel1);

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.LINE_AXIS));

        jLabelDecimalSymbol.setText("Decimal Separator :");
        jLabelDecimalSymbol.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabelDecimalSymbol.setMaximumSize(new Dimension(100, 14));
        jLabelDecimalSymbol.setMinimumSize(new Dimension(100, 14));
        jLabelDecimalSymbol.setPreferredSize(new Dimension(135, 14));
        jPanel2.add(jLabelDecimalSymbol);

        jComboBoxDecimalSymbol.setModel(new DefaultComboBoxModel<String>(new String[]{". dot", ", comma"}));
        jComboBoxDecimalSymbol.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDecimalSymbolActionPerformed(evt);
            }
        });
        jPanel2.add(jComboBoxDecimalSymbol);

        add(jPanel2);
    }

    private void jComboBoxColumnDelimiterActionPerformed(ActionEvent evt) {
        char oldValue = delimiter;
        char newValue = getColumnDelimiter();
        delimiter = newValue;
        // Component.firePropertyChange with char arguments only notifies when the old and new
        // characters differ, so reselecting the same entry fires nothing.
        firePropertyChange(DELIMITER, oldValue, newValue);
    }

    private void jComboBoxDecimalSymbolActionPerformed(ActionEvent evt) {
        char oldValue = separator;
        char newValue = getDecimalSeparator();
        separator = newValue;
        firePropertyChange(SEPARATOR, oldValue, newValue);
    }
}
