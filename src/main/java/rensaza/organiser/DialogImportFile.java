/*
 * Shows the chosen import file's path and lets the user pick an ImportFileReaderType, then tells
 * the caller how to read the file. Each time the type changes, fileType refreshes the description,
 * the extension list, the column header list and whether the units and country controls are
 * enabled. The constructor registers the OK handler, builds the widgets and then runs init, which
 * loads every type into the combo box. OK succeeds only once validation passes; the caller then
 * reads getSelected, getDepthUnits and getCountry. The country is picked from a list that
 * countrySelected loads from the database.
 */
package rensaza.organiser;

import com.stratadata.util.ui.DialogBase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import rensaza.DialogList;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.ImportFileReader;
import model3.ImportFileReaderType;
import model3.SBdb;
import model3.WellChronoPickXLS;
import com.stratadata.model3.well.WellHeader;
import model3.WellLstratPetrelXLS;
import model3.WellLstratPickXLS;
import model3.WellSQPickPetrelXLS;

import net.miginfocom.swing.MigLayout;

/**
 * Ask user for type of file being selected 
 */
public class DialogImportFile extends DialogBase {
    /**
     * Holds every ImportFileReaderType in enum order; columnHeaderModel is emptied and refilled on
     * each type change.
     */
    DefaultComboBoxModel fileTypeModel = new DefaultComboBoxModel();
    DefaultComboBoxModel columnHeaderModel = new DefaultComboBoxModel();

    private File importFile;
    SBdb db;

    public DialogImportFile(Window owner, SBdb db, File importFile) {
        super(owner);
        super.addOkButtonActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okButtonMethod(e);
            }
        });
        
        this.importFile = importFile;
        this.db = db;
        // initComponents must run before init, because init sets models and text on widgets that
        // initComponents creates; the other order would throw NullPointerException.
        initComponents();
        init();
    }

    private void init() {
        setTitle("StrataBugs: File Import");
        
        for(ImportFileReaderType type : ImportFileReaderType.values()) {
            fileTypeModel.addElement(type);
        }

        comboBoxFileType.setModel(fileTypeModel);
        comboBoxColumnHeaders.setModel(columnHeaderModel);

        // When this changes the selection, the combo box fires its action listener, so fileType
        // fills the dependent fields for the last type before the dialog is shown.
        comboBoxFileType.setSelectedIndex(fileTypeModel.getSize() - 1);

        // importFile must be non-null here, or getAbsolutePath throws.
        textFieldFilePath.setText(importFile.getAbsolutePath());
    }

    /**
     * Returning before returnWithCode leaves the dialog open with no return code, so the user can
     * pick units and press OK again.
     */
    private void okButtonMethod(ActionEvent e) {
        ImportFileReaderType type = getSelected();

        // validation stuff
        if(type.isNeedsUnits()) {
            if(!radioButtonFeet.isSelected() && ! radioButtonMetres.isSelected()) {
                JOptionPane.showMessageDialog(this, "No units selected", "Import File Units", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // Checks pass, or the type needs no units, so the dialog closes with SUCCESS.
        super.returnWithCode(DialogBase.ReturnCode.SUCCESS);
    }

    /**
     * Runs on each selection change in comboBoxFileType and assumes a type is selected, since
     * getSelected's result is dereferenced at once.
     */
    private void fileType(ActionEvent e) {
        ImportFileReaderType type = getSelected();

        // write description:
        textAreaDescription.setText(type.getDescription());

        String exts = "";
        for(String s: type.getFileExtensions())
            exts += s + ", ";

        // Removes the trailing ", ": {"xls","xlsx"} builds "xls, xlsx, " and becomes "xls, xlsx".
        // getFileExtensions must return at least one entry; with none, exts stays empty and
        // substring(0, -2) throws StringIndexOutOfBoundsException.
        exts = exts.substring(0, exts.length() - 2);

        textFieldExtensions.setText(exts);

        // Disabling the radio buttons keeps their selection, so getDepthUnits still returns a
        // value for types that ignore units.
        radioButtonFeet.setEnabled(type.isNeedsUnits());
        radioButtonMetres.setEnabled(type.isNeedsUnits());

        textFieldCountry.setEnabled(type.isNeedsCountry());
        buttonCountry.setEnabled(type.isNeedsCountry());
        
        // set columns:
        columnHeaderModel.removeAllElements();
        
        // The switch expression has no default, so every ImportFileReaderType constant needs a
        // case here. Each branch builds a fresh reader only to read its column definitions.
        ImportFileReader.ImportFileReaderColumn[] columns = switch (type) {
            case PETREL_SEQUENCE -> new WellSQPickPetrelXLS().getColumns();
            case PETREL_LSTRAT -> new WellLstratPickXLS().getColumns();
            case PETREL_CHRONO -> new WellChronoPickXLS().getColumns();
            case AKERBP_PETREL_LSTRAT -> new WellLstratPetrelXLS().getColumns();
        };
        
        // Adds each column's toString; the combo box is editable, so the user can also type a
        // header.
        for (ImportFileReader.ImportFileReaderColumn column : columns) {
            columnHeaderModel.addElement(column.toString());
        }
    }

    /**
     * @return Selection of import file type
     */
    public ImportFileReaderType getSelected() {
        // Returns null if nothing is selected; the cast holds because fileTypeModel holds only
        // ImportFileReaderType values.
        return (ImportFileReaderType) comboBoxFileType.getSelectedItem();
    }

    /**
     * @return Depth units of the import file
     */
    public char getDepthUnits() {
        // 'M' only when Metres is selected; any other state, including both buttons unselected or
        // disabled, gives 'F'.
        return radioButtonMetres.isSelected() ? 'M' : 'F';
    }

    /**
     * @return Country name
     */
    public String getCountry() {
        // Returns the text even when the field is disabled; it starts as "NORWAY" and changes only
        // through countrySelected.
        return textFieldCountry.getText();
    }

    /**
     * Loads the country names from db and shows them in a DialogList. A null selection leaves the
     * current country unchanged. An SQLException is shown to the user and also leaves the field
     * unchanged.
     */
    private void countrySelected(ActionEvent e) {
        try {
            List<String> list = WellHeader.getCountries(db);
            DialogList<String> dialog = new DialogList<>(this,
                true, "Select Country", new UserPrefsHelper(db), list, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.getSelection() != null)
                textFieldCountry.setText(dialog.getSelection());
        } catch(SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void initComponents() {
        label4 = new JLabel();
        textFieldFilePath = new JTextField();
        label1 = new JLabel();
        comboBoxFileType = new JComboBox<>();
        label6 = new JLabel();
        comboBoxColumnHeaders = new JComboBox<>();
        label2 = new JLabel();
        textFieldExtensions = new JTextField();
        panel2 = new JPanel();
        radioButtonMetres = new JRadioButton();
        radioButtonFeet = new JRadioButton();
        panel1 = new JPanel();
        label5 = new JLabel();
        textFieldCountry = new JTextField();
        buttonCountry = new JButton();
        label3 = new JLabel();
        scrollPane1 = new JScrollPane();
        textAreaDescription = new JTextArea();

        //======== this ========
        setPreferredSize(new Dimension(930, 410));
        var contentPanel = getContentPanel();
        // Three columns, the first a fixed 98-wide label column. Seven rows, of which only the
        // last, the description, grows vertically.
        contentPanel.setLayout(new MigLayout(
            "fill,insets panel,hidemode 3",
            // columns
            "[98,fill]" +
            "[grow,fill]" +
            "[grow,fill]",
            // rows
            "[]" +
            "[34]" +
            "[]" +
            "[]" +
            "[]" +
            "[]" +
            "[grow,fill]"));

        //---- label4 ----
        label4.setText("File name:");
        contentPanel.add(label4, "cell 0 0");
        contentPanel.add(textFieldFilePath, "cell 1 0");

        //---- label1 ----
        label1.setText("Import as file:");
        contentPanel.add(label1, "cell 0 1");

        //---- comboBoxFileType ----
        comboBoxFileType.addActionListener(e -> fileType(e));
        contentPanel.add(comboBoxFileType, "cell 1 1");

        //---- label6 ----
        label6.setText("Column headers:");
        contentPanel.add(label6, "cell 0 2");

        //---- comboBoxColumnHeaders ----
        comboBoxColumnHeaders.setEditable(true);
        contentPanel.add(comboBoxColumnHeaders, "cell 1 2");

        //---- label2 ----
        label2.setText("Extensions:");
        contentPanel.add(label2, "cell 0 3");

        //---- textFieldExtensions ----
        textFieldExtensions.setEditable(false);
        contentPanel.add(textFieldExtensions, "cell 1 3");

        //======== panel2 ========
        {
            panel2.setBorder(new TitledBorder("Depth Units"));
            panel2.setLayout(new BorderLayout());

            //---- radioButtonMetres ----
            radioButtonMetres.setText("Metres");
            radioButtonMetres.setSelected(true);
            radioButtonMetres.setHorizontalAlignment(SwingConstants.LEFT);
            panel2.add(radioButtonMetres, BorderLayout.CENTER);

            //---- radioButtonFeet ----
            radioButtonFeet.setText("Feet");
            radioButtonFeet.setHorizontalAlignment(SwingConstants.LEFT);
            panel2.add(radioButtonFeet, BorderLayout.SOUTH);
        }
        contentPanel.add(panel2, "cell 1 4");

        //======== panel1 ========
        {
            panel1.setLayout(new BorderLayout());
        }
        // panel1 holds nothing and shares cell 1 4 with panel2; its wmin 50% constraint sets its
        // minimum width in that cell beside the units panel.
        contentPanel.add(panel1, "cell 1 4,wmin 50%");

        //---- label5 ----
        label5.setText("Country:");
        contentPanel.add(label5, "cell 0 5");

        //---- textFieldCountry ----
        textFieldCountry.setText("NORWAY");
        // Not editable, so only the "..." button can change the country.
        textFieldCountry.setEditable(false);
        contentPanel.add(textFieldCountry, "cell 1 5");

        //---- buttonCountry ----
        buttonCountry.setText("...");
        buttonCountry.addActionListener(e -> countrySelected(e));
        contentPanel.add(buttonCountry, "cell 2 5");

        //---- label3 ----
        label3.setText("Description:");
        contentPanel.add(label3, "cell 0 6,aligny top,growy 0");

        //---- textAreaDescription ----
        textAreaDescription.setLineWrap(true);
        textAreaDescription.setEditable(false);
        scrollPane1.setViewportView(textAreaDescription);
        contentPanel.add(scrollPane1, "cell 1 6");
        // Packed only after every component is added, so the size fits the full layout before the
        // dialog is centred on its owner.
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        // The ButtonGroup makes Metres and Feet mutually exclusive; Metres starts selected, set
        // earlier in this method.
        buttonGroup1.add(radioButtonMetres);
        buttonGroup1.add(radioButtonFeet);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    private JLabel label4;
    private JTextField textFieldFilePath;
    private JLabel label1;
    /**
     * Raw type: this combo box holds ImportFileReaderType values, and comboBoxColumnHeaders holds
     * column name Strings.
     */
    private JComboBox comboBoxFileType;
    private JLabel label6;
    private JComboBox comboBoxColumnHeaders;
    private JLabel label2;
    private JTextField textFieldExtensions;
    private JPanel panel2;
    private JRadioButton radioButtonMetres;
    private JRadioButton radioButtonFeet;
    private JPanel panel1;
    private JLabel label5;
    private JTextField textFieldCountry;
    private JButton buttonCountry;
    private JLabel label3;
    private JScrollPane scrollPane1;
    private JTextArea textAreaDescription;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
