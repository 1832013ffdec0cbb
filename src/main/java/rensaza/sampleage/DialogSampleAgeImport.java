/*
 * Lets the user load sample ages from an Excel or delimited text file, map its columns to sample
 * fields, and preview how each row pairs with existing samples before storing ages. Opening a file
 * fills every mapping combo box with the file's headers and preselects columns by keyword. Each
 * selection change rebuilds the import records from all rows and reruns the matcher; the checkbox
 * can turn unmatched rows that have a depth into requests for new samples. Accept splits the
 * previewed pairs into update records for existing samples and creation records for new ones, then
 * shows a confirm dialog. Depths are converted to metres and ages to Ma as rows are read, so the
 * records hold those units whatever the display units are.
 */
package rensaza.sampleage;

import com.stratadata.model3.well.sample.SampleProperties;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import rensaza.io.DialogCSVOptions;
import rensaza.table.ArrowCellRenderer;
import rensaza.table.DecimalRenderer;
import rensaza.table.DepthRenderer;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;

import util.AgeFormat;
import util.AgeUtils;
import util.SB;
import util.exception.StackError;
import util.gridreader.GridReaderException;
import util.gridreader.TableData;
import util.gridreader.TableReader;
import util.gridreader.TableRow;

/**
 * Keeps the loaded table, the current column mapping and the last import records between events;
 * updateMatchTable is the one place where the preview rows are replaced, and the Accept handler
 * reads them back from the table model.
 */
public class DialogSampleAgeImport extends SBDialog {

    /**
     * Key under which Lastval stores the path of the last file opened; the parent folder of that
     * path becomes the file chooser's starting folder.
     */
    public static final String LAST_WINDOWS_SAMPLE_AGE_IMPORT_KEY = "WINSAGEIMP";

    /**
     * Window showing the raw file contents; it is null when no such window has been opened or
     * after closeFileContentsDialog has run.
     */
    private DialogViewTableData viewDialog;
    /**
     * Samples the import rows are matched against; the same list goes to the matcher on every
     * refresh.
     */
    private final List<Sample> existingSamples;
    /**
     * Starts empty, so the preview built in the constructor has no import rows; it is replaced as
     * a whole by mappingSelectionChanged.
     */
    private List<SampleAgeImportRecord> importRecords = new ArrayList();
    /**
     * Filled only by the Accept handler, with one entry per import row paired with a
     * SampleCreationRequest.
     */
    private List<SampleAgeCreationRecord> creationReocrds = new ArrayList();
    private final SamplePropsListMatcher sampleListMatcher = new SamplePropsListMatcher();
    /**
     * Placeholder placed first in every combo model after a file opens; choosing it maps the field
     * to column -1, meaning not imported.
     */
    private static String NO_COLUMN_TEXT = "<No Column>";
    /**
     * Units in which depths in the file are read; buildImportRecords converts them to metres using
     * this value.
     */
    private DepthUnits units = DepthUnits.M;
    /**
     * Filled only by the Accept handler, with one entry per import row paired with an existing
     * Sample.
     */
    private List<SampleAgeUpdateRecord> updateRecords = new ArrayList();
    /**
     * Units in which ages and errors in the file are read; buildImportRecords converts them to Ma.
     */
    private AgeFormat ageUnits = AgeFormat.MA;
    private final SBdb sbdb;
    /**
     * Mirrors the checkbox and is read in updateMatchTable to decide whether unmatched rows get a
     * SampleCreationRequest.
     */
    private boolean generateMissingSamples = false;
    /**
     * Supplies the column delimiter and decimal separator; openNewDataFile reads them only when a
     * text file is opened.
     */
    private DialogCSVOptions dlgOptions;
    /**
     * Null until a file has been read; buildImportRecords, the view window and the combo contents
     * all depend on it.
     */
    private TableData data = null;
    private String filename; 
    /**
     * The eight mapping combo boxes, kept together so that new models and listeners can be applied
     * to all of them in one loop.
     */
    private  List<JComboBox> mappingComboBoxes = null;
    private Frame parent;

    /**
     * initComponents must run first because every combo box, label and the table used below are
     * created there. The char units code is resolved to a DepthUnits value once and stored.
     */
    public DialogSampleAgeImport(java.awt.Frame parent, boolean modal, List<Sample> existingSamples, char units, AgeFormat ageUnits, SBdb sbdb) {
        super(parent, modal);
        this.setTitle("Read Sample Age Data");
        initComponents();

        this.existingSamples = existingSamples;
        this.units = DepthUnits.getUnits(units);
        this.ageUnits = ageUnits;
        this.sbdb = sbdb;
        this.dlgOptions = new DialogCSVOptions(this, true);

        // Order in this list has no effect on the mapping; buildImportRecords names each combo box
        // directly.
        mappingComboBoxes = new ArrayList<>();
        mappingComboBoxes.add(jComboBoxDepth);
        mappingComboBoxes.add(jComboBoxBaseDepth);
        mappingComboBoxes.add(jComboBoxLabel);
        mappingComboBoxes.add(jComboBoxType);
        mappingComboBoxes.add(jComboBoxAge);
        mappingComboBoxes.add(jComboBoxPositiveError);
        mappingComboBoxes.add(jComboBoxNegativeError);
        mappingComboBoxes.add(jComboBoxIsotopeRatio);

        // Kept hidden until openNewDataFile has put the file's headers into the combo boxes.
        jPanelColumnMappings.setVisible(false);

        // Field labels show the input units so the user knows how the file's values will be read.
        jLabelBaseDepth.setText("Base Depth (" + DepthUnits.getUnits(units).getAbr() + ")");
        jLabelTopDepth.setText("Top Depth (" + DepthUnits.getUnits(units).getAbr() + ")");
        jLabelAge.setText("Age (" + ageUnits.getDescr() + ")");
        jLabelPositiveError.setText("Positive Error (" + ageUnits.getDescr() + ")");
        jLabelNegativeError.setText("Negative Error (" + ageUnits.getDescr() + ")");

        // The preview model is given both unit settings, so values stored in metres and Ma can be
        // shown in the user's units.
        ImportSampleAgePreviewTableModel model = new ImportSampleAgePreviewTableModel();
        model.setUnits(DepthUnits.getUnits(units));

        model.setAgeUnits(ageUnits);

        jTableImportSampleAgePreview.setModel(model);

        SB.setTableHeaderBold(jTableImportSampleAgePreview);
        // Preferred widths listed in column order of the preview model.
        TableUtils.setPrefferedWidths(jTableImportSampleAgePreview, new int[]{100, 105, 60, 40, 70, 100, 100, 100, 20, 96, 106, 60, 40});

        TableColumnModel columnModel = jTableImportSampleAgePreview.getTableHeader().getColumnModel();

        // Each column's current width then comes from the model's colWidth array at the same
        // column position.
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setWidth(model.colWidth[i]);
        }
        // Depth columns on both sides share the depth renderer.
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_SAMPLE_BASE_DEPTH).setCellRenderer(new DepthRenderer());
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_SAMPLE_TOP_DEPTH).setCellRenderer(new DepthRenderer());
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_BASE_DEPTH).setCellRenderer(new DepthRenderer());
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_TOP_DEPHT).setCellRenderer(new DepthRenderer());
        // The match arrow column gets its own renderer, and equal minimum and maximum widths pin
        // it at 20 pixels.
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_MATCH_ARROW).setCellRenderer(new ArrowCellRenderer());
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_MATCH_ARROW).setMaxWidth(20);
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_MATCH_ARROW).setMinWidth(20);

        // Age, both errors and isotope ratio share one decimal renderer type, each column with its
        // own instance.
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_AGE).setCellRenderer(new DecimalRenderer(false));

        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_NEGATIVE_ERROR).setCellRenderer(new DecimalRenderer(false));
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_POSITIVE_ERROR).setCellRenderer(new DecimalRenderer(false));
        columnModel.getColumn(ImportSampleAgePreviewTableModel.COL_RECORD_ISOTOPE_RATIO).setCellRenderer(new DecimalRenderer(false));

        // update the match groups
        updateMatchTable();

        // setInitialSelection changes selections through setSelectedItem, which fires these
        // listeners, so keyword preselection after a file opens also rebuilds the records and the
        // preview.
        for (JComboBox cbo : mappingComboBoxes) {
            cbo.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    mappingSelectionChanged();
                }
            });
        }

    }

    /**
     * The records must be rebuilt before updateMatchTable runs, because the matcher reads the
     * importRecords field.
     */
    private void mappingSelectionChanged() {

        importRecords = buildImportRecords();

        updateMatchTable();
    }

    /**
     * Keys for the field-to-column index map built in buildImportRecords.
     */
    public enum SampleAgeMappings {

        TOP_DEPTH,
        BASE_DEPTH,
        LABEL,
        TYPE,
        AGE,
        POSITIVE_ERROR,
        NEGATIVE_ERROR,
        ISOTOPE_RATIO
    }

    /**
     * Resolves each combo box to a column index once, then reads the mapped cells of every row
     * into a record; fields with index -1 stay unset. For example, with headers [Sample, Top, Age]
     * and those three boxes set, LABEL maps to 0, TOP_DEPTH to 1 and AGE to 2, and a row ["A1",
     * "12.5", "3.2"] gives a record with label A1, top depth 12.5 converted to metres and age 3.2
     * converted to Ma, with base depth, type, errors and ratio unset.
     */
    private List<SampleAgeImportRecord> buildImportRecords() {

        Map<SampleAgeMappings, Integer> map = new HashMap<>();
        map.put(SampleAgeMappings.TOP_DEPTH, getMappingFromComboBox(jComboBoxDepth, data.getHeaders()));
        map.put(SampleAgeMappings.BASE_DEPTH, getMappingFromComboBox(jComboBoxBaseDepth, data.getHeaders()));
        map.put(SampleAgeMappings.LABEL, getMappingFromComboBox(jComboBoxLabel, data.getHeaders()));
        map.put(SampleAgeMappings.TYPE, getMappingFromComboBox(jComboBoxType, data.getHeaders()));
        map.put(SampleAgeMappings.AGE, getMappingFromComboBox(jComboBoxAge, data.getHeaders()));
        map.put(SampleAgeMappings.ISOTOPE_RATIO, getMappingFromComboBox(jComboBoxIsotopeRatio, data.getHeaders()));
        map.put(SampleAgeMappings.POSITIVE_ERROR, getMappingFromComboBox(jComboBoxPositiveError, data.getHeaders()));
        map.put(SampleAgeMappings.NEGATIVE_ERROR, getMappingFromComboBox(jComboBoxNegativeError, data.getHeaders()));

        List<SampleAgeImportRecord> records = new ArrayList<>();

        for (TableRow row : data.getRows()) {

            SampleAgeImportRecord record = new SampleAgeImportRecord();

            // An index below zero means the box shows the placeholder or its header is not found;
            // the field is then skipped for every row.
            if (map.get(SampleAgeMappings.TOP_DEPTH) >= 0) {
                Double topDepth = row.getDouble(map.get(SampleAgeMappings.TOP_DEPTH));
                // A null cell value leaves the top depth unset instead of storing a converted
                // value.
                if (topDepth != null) {
                    // The depth is first converted from the input units to metres, then passed
                    // through SampleCreationRequest.getDepthValue before being stored.
                    record.setTopDepth(SampleCreationRequest.getDepthValue(DepthUtils.convToM(topDepth, units)));
                }
            }
            if (map.get(SampleAgeMappings.BASE_DEPTH) >= 0) {

                Double baseDepth = row.getDouble(map.get(SampleAgeMappings.BASE_DEPTH));
                if (baseDepth != null) {
                    record.setBaseDepth(SampleCreationRequest.getDepthValue(DepthUtils.convToM(baseDepth, units)));
                }
            }
            if (map.get(SampleAgeMappings.AGE) >= 0) {
                // The age is converted from the input age units to Ma, the same units the errors
                // use below.
                record.setAge(AgeUtils.convertToMa(row.getDouble(map.get(SampleAgeMappings.AGE)), ageUnits));
            }
            if (map.get(SampleAgeMappings.POSITIVE_ERROR) >= 0) {
                // Both error values are read with getFloat, unlike age and ratio, which are read
                // as doubles.
                record.setPositiveError(AgeUtils.convertToMa(row.getFloat(map.get(SampleAgeMappings.POSITIVE_ERROR)), ageUnits));
            }
            if (map.get(SampleAgeMappings.NEGATIVE_ERROR) >= 0) {
                record.setNegativeError(AgeUtils.convertToMa(row.getFloat(map.get(SampleAgeMappings.NEGATIVE_ERROR)), ageUnits));
            }
            if (map.get(SampleAgeMappings.ISOTOPE_RATIO) >= 0) {
                // The isotope ratio is stored as read, with no unit conversion.
                record.setIsotopeRatio(row.getDouble(map.get(SampleAgeMappings.ISOTOPE_RATIO)));
            }
            if (map.get(SampleAgeMappings.TYPE) >= 0) {

                // Type text that parseType cannot resolve leaves the type unset; updateMatchTable
                // then uses SampleType.CU if a new sample is generated for the row.
                String typeStr = row.get(map.get(SampleAgeMappings.TYPE));
                if (typeStr != null) {
                    SampleType type = SampleType.parseType(typeStr);
                    if (type != null) {
                        record.setType(type);
                    }
                }

            }
            if (map.get(SampleAgeMappings.LABEL) >= 0) {
                // The label is the raw cell text, with no parsing.
                record.setLabel(row.get(map.get(SampleAgeMappings.LABEL)));
            }

            // Records that isEmpty reports as empty are dropped, so they never reach the matcher
            // or the preview.
            if (!record.isEmpty()) {
                records.add(record);
            }

        }
        return records;
    }

    /**
     * Get the index of the column that is mapped to the given combo box,
     * or -1 if no column is mapped.
     */
    private int getMappingFromComboBox(JComboBox box, List<String> columnHeaders) {
        // A null selection or the placeholder both give -1, which buildImportRecords reads as not
        // mapped.
        if (box.getSelectedItem() == null || ((String) box.getSelectedItem()).equals(NO_COLUMN_TEXT)) {
            return -1;
        }

        String selectedColumn = (String) box.getSelectedItem();

        // indexOf returns the first header equal to the selection, so when header names repeat,
        // the first column of that name is used; a name not among the headers also gives -1.
        return columnHeaders.indexOf(selectedColumn);
    }

    /**
     * Pairs import records with existing samples and puts the pairs into the preview model. Each
     * entry's key is cast to SampleAgeImportRecord, and the key may be null for an existing sample
     * with no import row. When generating is on, an unmatched record with a depth is paired with a
     * new SampleCreationRequest, so it is shown and accepted as a sample to create.
     */
    private void updateMatchTable() {

        // do the matching
        List<Map.Entry<SampleProperties, SampleProperties>> matchResults = sampleListMatcher.matchLists(importRecords, existingSamples);

        // Becomes true once any pair has both sides; it controls the Accept button.
        boolean oneMatch = false;

        List<Map.Entry<SampleAgeImportRecord, SampleProperties>> results = new ArrayList<>();

        for (Map.Entry<SampleProperties, SampleProperties> entry : matchResults) {
            SampleAgeImportRecord record = (SampleAgeImportRecord) entry.getKey();
            SampleProperties sample = entry.getValue();
            // Rows without depth stay unpaired even when generating is on, because a new sample
            // needs a depth.
            if (sample == null && generateMissingSamples) {
                if (record.hasDepth()) {
                    SampleType type;
                    if (record.getType() != null) {
                        type = record.getType();
                    } else {
                        // SampleType.CU is the default for generated samples when the file has no
                        // usable type.
                        type = SampleType.CU;
                    }
                    // The request takes its top depth, base depth and label from the record, so
                    // these values are already in metres.
                    sample = new SampleCreationRequest(record.getTopDepth(), record.getBaseDepth(), record.getLabel(), type);
                }
            }

            // Unpaired entries are kept as well, so unmatched rows on either side still show in
            // the preview.
            results.add(new AbstractMap.SimpleEntry<SampleAgeImportRecord, SampleProperties>(record, sample));

            // A generated creation request counts as a match, so turning on generation can enable
            // Accept.
            oneMatch = oneMatch || (record != null && sample != null);
        }

        ((ImportSampleAgePreviewTableModel) jTableImportSampleAgePreview.getModel()).setRows(results);

        ((ImportSampleAgePreviewTableModel) jTableImportSampleAgePreview.getModel()).fireTableDataChanged();

        // Accept stays disabled while no row has both sides, so the Accept handler always has at
        // least one pair to pass on.
        jButtonAccept1.setEnabled(oneMatch);

    }

    /**
     * Chooses the reader by file extension: .xls and .xlsx, in any letter case, are read directly,
     * and every other file uses the delimiter and decimal separator set in the CSV options dialog
     * at this moment. Changed options therefore take effect only when a file is opened again. A
     * read error shows a message and returns before the combo boxes are touched, so the previous
     * mappings stay in place.
     */
    private void openNewDataFile(File file) {
        filename = file.getName();

        try {

            TableReader reader = new TableReader();

            if (file.getName().toLowerCase().endsWith(".xls") || file.getName().toLowerCase().endsWith(".xlsx")) {
                this.data = reader.readTableData(file);                
            } else {
                // use the csv import options
                reader.setDelimiter(dlgOptions.getColumnDelimiter());

                // read the data
                data = reader.readTableData(file) ;


                // Starts from the default locale's number format and replaces only its decimal
                // separator with the one chosen in the options dialog; the table data gets this
                // format.
                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
                dfs.setDecimalSeparator(dlgOptions.getDecimalSeparator());
                df.setDecimalFormatSymbols(dfs);
                data.setNumberFormat(df);
            }

        } catch (IOException | GridReaderException ex) {
            StackError.showStackError("An error occurred while opening the file. \n" + ex.getMessage(), ex);
            return;
        }

        // reset the combo box contents
        List<String> options = new ArrayList<>(data.getHeaders());
        options.add(0, NO_COLUMN_TEXT);

        for (JComboBox cbo : mappingComboBoxes) {
            // Each box gets its own model; one shared model holds one selected item, which would
            // tie all eight selections together.
            DefaultComboBoxModel model = new DefaultComboBoxModel(options.toArray());
            cbo.setModel(model);
        }

        // set some default values
        setInitialSelection(jComboBoxDepth, options, new String[]{"top"});
        setInitialSelection(jComboBoxBaseDepth, options, new String[]{"base"});
        setInitialSelection(jComboBoxLabel, options, new String[]{"sample","label"});
        setInitialSelection(jComboBoxType, options, new String[]{"type"});
        setInitialSelection(jComboBoxAge, options, new String[]{"age"});
        setInitialSelection(jComboBoxPositiveError, options, new String[]{"+ve","pos","positive","error"});
        setInitialSelection(jComboBoxNegativeError, options, new String[]{"-ve","neg","negative"});
        setInitialSelection(jComboBoxIsotopeRatio, options, new String[]{"ratio","isotope"});
        
        // The mapping panel and the view button become usable only after a successful read, when
        // data is set.
        jPanelColumnMappings.setVisible(true);
        jButtonViewData.setEnabled(true);

        jLabelDataFile.setText("Opened file " + filename);

    }
    
    /**
     * Checks options in order and, for each one, every keyword as a case-insensitive whole word,
     * so the first matching header wins, not the first keyword. For example, with keyword sample,
     * Sample ID matches but Samples does not, because \b needs a word end right after the keyword.
     * Keywords go into the pattern as regex text, not as quoted literals.
     */
    private void setInitialSelection(JComboBox box, List<String> options, String[] keywords) {
        
        // select the first option containing one of the keywords as a word
        for (String option : options) {
            for (String keyword : keywords) {
                Pattern p = Pattern.compile("\\b" + keyword + "\\b", Pattern.CASE_INSENSITIVE); 
                Matcher m = p.matcher(option);
                if (m.find()) {
                    box.setSelectedItem(option);
                    return;
                }
            }
        }
        
    }

    /**
     * Closes any earlier view window first, so at most one exists when the window is opened
     * through this method.
     */
    private void showFileContentsDialog() {

        // close the dialog if it is already open
        closeFileContentsDialog();

        // create and show the new dialog
        viewDialog = new DialogViewTableData(this, false, data);
        viewDialog.pack();
        viewDialog.setLocationRelativeTo(parent);
        viewDialog.setTitle("Contents of " + filename);
        viewDialog.setVisible(true);

    }

    /**
     * Hides and disposes the window, then clears the field, so a second call returns at once.
     */
    private void closeFileContentsDialog() {
        if (viewDialog == null) {
            return;
        }
        viewDialog.setVisible(false);
        viewDialog.dispose();
        viewDialog = null;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonAccept = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jButtonOpenFile = new javax.swing.JButton();
        jPanelColumnMappings = new javax.swing.JPanel();
        jLabelTopDepth = new javax.swing.JLabel();
        jLabelBaseDepth = new javax.swing.JLabel();
        jLabelLabel = new javax.swing.JLabel();
        jLabelType = new javax.swing.JLabel();
        jComboBoxBaseDepth = new javax.swing.JComboBox<>();
        jComboBoxDepth = new javax.swing.JComboBox<>();
        jComboBoxLabel = new javax.swing.JComboBox<>();
        jComboBoxType = new javax.swing.JComboBox<>();
        jLabelAge = new javax.swing.JLabel();
        jLabelPositiveError = new javax.swing.JLabel();
        jLabelNegativeError = new javax.swing.JLabel();
        jLabelIsotopeRatio = new javax.swing.JLabel();
        jComboBoxPositiveError = new javax.swing.JComboBox<>();
        jComboBoxNegativeError = new javax.swing.JComboBox<>();
        jComboBoxIsotopeRatio = new javax.swing.JComboBox<>();
        jComboBoxAge = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        // The preview uses the inner table subclass, so its row colouring applies.
        jTableImportSampleAgePreview = new ImportSampleAgePreviewTable();
        jButtonCancel = new javax.swing.JButton();
        jButtonAccept1 = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabelDataFile = new javax.swing.JLabel();
        jButtonViewData = new javax.swing.JButton();
        jCheckBoxGenerateMissingSamples = new javax.swing.JCheckBox();
        jButtonImportOptions = new javax.swing.JButton();

        jButtonAccept.setText("Accept");
        jButtonAccept.setEnabled(false);

        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel2.setText("Existing Samples");

        // Closing the window from its frame disposes the dialog; no update or creation records are
        // built on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(550, 395));
        setPreferredSize(new java.awt.Dimension(900, 450));

        jButtonOpenFile.setText("Open file ...");
        jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenFileActionPerformed(evt);
            }
        });

        // The mapping panel's titled border uses the look and feel's default title font and
        // colour.
        jPanelColumnMappings.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Column Mappings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jLabelTopDepth.setText("Top Depth");

        jLabelBaseDepth.setText("Base Depth");

        jLabelLabel.setText("Label");

        jLabelType.setText("Type");

        // Placeholder items that openNewDataFile replaces with the file's headers before the panel
        // is shown.
        jComboBoxBaseDepth.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxDepth.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxLabel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabelAge.setText("Age");

        jLabelPositiveError.setText("Positive Error");

        jLabelNegativeError.setText("Negative Error");

        jLabelIsotopeRatio.setText("Isotope Raito");

        jComboBoxPositiveError.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxNegativeError.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxIsotopeRatio.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jComboBoxAge.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        javax.swing.GroupLayout jPanelColumnMappingsLayout = new javax.swing.GroupLayout(jPanelColumnMappings);
        jPanelColumnMappings.setLayout(jPanelColumnMappingsLayout);
        jPanelColumnMappingsLayout.setHorizontalGroup(
            jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelColumnMappingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelLabel)
                    .addComponent(jLabelBaseDepth)
                    .addComponent(jLabelTopDepth)
                    .addComponent(jLabelType))
                .addGap(37, 37, 37)
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jComboBoxDepth, 0, 100, Short.MAX_VALUE)
                        .addComponent(jComboBoxLabel, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jComboBoxBaseDepth, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jComboBoxType, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(65, 65, 65)
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelColumnMappingsLayout.createSequentialGroup()
                        .addComponent(jLabelAge)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jComboBoxAge, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelColumnMappingsLayout.createSequentialGroup()
                        .addComponent(jLabelPositiveError)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 37, Short.MAX_VALUE)
                        .addComponent(jComboBoxPositiveError, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelColumnMappingsLayout.createSequentialGroup()
                        .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelIsotopeRatio)
                            .addComponent(jLabelNegativeError))
                        .addGap(31, 31, 31)
                        .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBoxIsotopeRatio, 0, 100, Short.MAX_VALUE)
                            .addComponent(jComboBoxNegativeError, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap(414, Short.MAX_VALUE))
        );
        jPanelColumnMappingsLayout.setVerticalGroup(
            jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelColumnMappingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTopDepth)
                    .addComponent(jComboBoxDepth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelAge)
                    .addComponent(jComboBoxAge, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBaseDepth)
                    .addComponent(jComboBoxBaseDepth, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPositiveError)
                    .addComponent(jComboBoxPositiveError, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLabel)
                    .addComponent(jComboBoxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelNegativeError)
                    .addComponent(jComboBoxNegativeError, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelColumnMappingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelType)
                    .addComponent(jComboBoxType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIsotopeRatio)
                    .addComponent(jComboBoxIsotopeRatio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // A placeholder model that the constructor replaces with the preview model after
        // initComponents returns.
        jTableImportSampleAgePreview.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(jTableImportSampleAgePreview);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // The Accept button that is placed in the layout; it starts disabled, and updateMatchTable
        // enables it.
        jButtonAccept1.setText("Accept");
        jButtonAccept1.setEnabled(false);
        jButtonAccept1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAccept1ActionPerformed(evt);
            }
        });

        jLabel3.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel3.setText("Existing Samples");

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jLabel1.setText("Imported Sample Age Data");

        jLabelDataFile.setText("No sample age file loaded.");

        jButtonViewData.setText("View data");
        // Disabled until a file has been read, since the view window shows the loaded data.
        jButtonViewData.setEnabled(false);
        jButtonViewData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonViewDataActionPerformed(evt);
            }
        });

        jCheckBoxGenerateMissingSamples.setText("Generate missing samples");
        // The checkbox handler reruns matching without rereading the file.
        jCheckBoxGenerateMissingSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxGenerateMissingSamplesActionPerformed(evt);
            }
        });

        jButtonImportOptions.setText("CSV import options ...");
        jButtonImportOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportOptionsActionPerformed(evt);
            }
        });

        // The content pane stacks the file controls, the mapping panel, the preview, the checkbox
        // and the buttons from top to bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxGenerateMissingSamples)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPanelColumnMappings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonAccept1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOpenFile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonImportOptions)
                        .addGap(15, 15, 15)
                        .addComponent(jLabelDataFile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonViewData))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel3)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOpenFile)
                    .addComponent(jLabelDataFile)
                    .addComponent(jButtonViewData)
                    .addComponent(jButtonImportOptions))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelColumnMappings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxGenerateMissingSamples)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonAccept1))
                .addContainerGap())
        );

        // pack sizes the dialog to the layout, respecting the minimum and preferred sizes set
        // above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the chooser in the folder of the last file used, when one is stored.
     */
    private void jButtonOpenFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenFileActionPerformed

        // select a file to open
        String lastFileOpened = Lastval.tryGetString(sbdb, LAST_WINDOWS_SAMPLE_AGE_IMPORT_KEY);
        File initialDir = null;
        if (lastFileOpened != null) {
            initialDir = new File(lastFileOpened).getParentFile();
        }

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Excel or CSV file", "csv", "xls", "xlsx");

        // A null result means the chooser was cancelled, and nothing changes.
        File file = FileChooserUtils.chooseReadableFile(this, filter, initialDir);

        if (file != null) {

            // The path is stored before the file is read, so even a file that fails to read sets
            // the next starting folder.
            Lastval.tryPutString(sbdb, LAST_WINDOWS_SAMPLE_AGE_IMPORT_KEY, file.getPath());

            this.openNewDataFile(file);
        }

    }//GEN-LAST:event_jButtonOpenFileActionPerformed

    /**
     * Hides the dialog, closes any view window, then disposes. Only a confirmed accept calls
     * setIsOK(true); cancel leaves in place any lists built by an earlier unconfirmed accept.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed

        // close the dialog when cancel is selected

        this.setVisible(false);
        if (viewDialog != null) {
            closeFileContentsDialog();
        }
        this.dispose();


    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Opens a non-modal window over the current data, titled with the file name, and keeps it in
     * viewDialog so that cancel can close it.
     */
    private void jButtonViewDataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonViewDataActionPerformed
        // show the table of contents in the file
        viewDialog = new DialogViewTableData(this, false, data);
        viewDialog.pack();
        viewDialog.setLocationRelativeTo(parent);
        viewDialog.setTitle("Contents of " + filename);
        viewDialog.setVisible(true);
    }//GEN-LAST:event_jButtonViewDataActionPerformed

    /**
     * Rebuilds both lists from the preview rows, skipping pairs that lack either side; the class
     * of the paired value decides the list. For example, a record paired with an existing Sample
     * becomes an update, a record paired with a SampleCreationRequest becomes a creation, and a
     * record paired with null is dropped. Values are copied from the record, so ages and errors
     * are already in Ma.
     */
    private void jButtonAccept1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAccept1ActionPerformed
        // take the updates / creations from the table and pass them on for storage

        this.updateRecords = new ArrayList<>();
        this.creationReocrds = new ArrayList<>();

        List<Map.Entry<SampleAgeImportRecord, SampleProperties>> results = ((ImportSampleAgePreviewTableModel) jTableImportSampleAgePreview.getModel()).getRows();

        for (Map.Entry<SampleAgeImportRecord, SampleProperties> res : results) {
            if (res.getKey() != null && res.getValue() != null) {

                if (res.getValue() instanceof Sample) {
                    updateRecords.add(new SampleAgeUpdateRecord((Sample) res.getValue(),
                            res.getKey().getAge(),
                            res.getKey().getPositiveError(),
                            res.getKey().getNegativeError(),
                            res.getKey().getIsotopeRatio()));

                } else if (res.getValue() instanceof SampleCreationRequest) {
                    creationReocrds.add(new SampleAgeCreationRecord((SampleCreationRequest) res.getValue(),
                            res.getKey().getAge(),
                            res.getKey().getPositiveError(),
                            res.getKey().getNegativeError(),
                            res.getKey().getIsotopeRatio()));

                }
            }
        }

        // show the confirm dialog
        DialogSampleAgeImportConfirm confirmDialog = new DialogSampleAgeImportConfirm(this, true, getCreationRecords(), getUpdateRecords(), units, ageUnits);
        confirmDialog.pack();
        confirmDialog.setLocationRelativeTo(this);
        confirmDialog.setVisible(true);

        // close the dialog
        if (confirmDialog.isOK) {
            this.setIsOK(true);
            this.setVisible(false);
        }


    }//GEN-LAST:event_jButtonAccept1ActionPerformed

    /**
     * Only creation requests depend on this flag, so rerunning the match is enough and the records
     * are not rebuilt.
     */
    private void jCheckBoxGenerateMissingSamplesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxGenerateMissingSamplesActionPerformed
        // show missing samples or not
        generateMissingSamples = jCheckBoxGenerateMissingSamples.isSelected();
        updateMatchTable();
    }//GEN-LAST:event_jCheckBoxGenerateMissingSamplesActionPerformed

    /**
     * Changes made here apply at the next file open, because openNewDataFile reads the options
     * only then.
     */
    private void jButtonImportOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImportOptionsActionPerformed

        dlgOptions.setLocationRelativeTo(this);
        dlgOptions.pack();
        dlgOptions.setVisible(true);

    }//GEN-LAST:event_jButtonImportOptionsActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAccept;
    private javax.swing.JButton jButtonAccept1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonImportOptions;
    private javax.swing.JButton jButtonOpenFile;
    private javax.swing.JButton jButtonViewData;
    private javax.swing.JCheckBox jCheckBoxGenerateMissingSamples;
    private javax.swing.JComboBox<String> jComboBoxAge;
    private javax.swing.JComboBox<String> jComboBoxBaseDepth;
    private javax.swing.JComboBox<String> jComboBoxDepth;
    private javax.swing.JComboBox<String> jComboBoxIsotopeRatio;
    private javax.swing.JComboBox<String> jComboBoxLabel;
    private javax.swing.JComboBox<String> jComboBoxNegativeError;
    private javax.swing.JComboBox<String> jComboBoxPositiveError;
    private javax.swing.JComboBox<String> jComboBoxType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelAge;
    private javax.swing.JLabel jLabelBaseDepth;
    private javax.swing.JLabel jLabelDataFile;
    private javax.swing.JLabel jLabelIsotopeRatio;
    private javax.swing.JLabel jLabelLabel;
    private javax.swing.JLabel jLabelNegativeError;
    private javax.swing.JLabel jLabelPositiveError;
    private javax.swing.JLabel jLabelTopDepth;
    private javax.swing.JLabel jLabelType;
    private javax.swing.JPanel jPanelColumnMappings;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Declared as JTable, but it holds an ImportSampleAgePreviewTable instance created in
     * initComponents.
     */
    private javax.swing.JTable jTableImportSampleAgePreview;
    // End of variables declaration//GEN-END:variables

    public List<SampleAgeUpdateRecord> getUpdateRecords() {
        // Returns the list built by the most recent Accept, or the initial empty list if Accept
        // has not run.
        return updateRecords;
    }

    public List<SampleAgeCreationRecord> getCreationRecords() {
        // Returns the list built by the most recent Accept, or the initial empty list if Accept
        // has not run.
        return creationReocrds;
    }

    /**
     * Colours preview cells by column side and row state, so rows proposing new samples stand out
     * from rows matched to existing samples.
     */
    private class ImportSampleAgePreviewTable extends JTable {

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
            Component c = super.prepareRenderer(renderer, row, col);

            // Selected rows are sorted first because binarySearch requires a sorted array.
            int[] selectedRows = this.getSelectedRows();
            Arrays.sort(selectedRows);
            if (Arrays.binarySearch(selectedRows, row) >= 0) {
                c.setBackground(this.getSelectionBackground());
                c.setForeground(this.getSelectionForeground());
            } else {
                c.setForeground(this.getForeground());    // default foreground color
                // Columns above 8 show the sample side; their colour depends on whether the row's
                // sample is a creation request. Column 8 is the arrow column and lower columns
                // show the import record.
                if (col > 8) {
                    // The row index is used directly against the model's row list.
                    Map.Entry<SampleAgeImportRecord, SampleProperties> rowObject = ((ImportSampleAgePreviewTableModel) this.getModel()).getRows().get(row);

                    if (rowObject.getValue() instanceof SampleCreationRequest) {
                        // Pale green marks a sample that will be created, not updated.
                        c.setBackground(new Color(200, 255, 200));
                    } else {
                        c.setBackground(this.getBackground());    // default background color
                    }

                } else if (col < 8) {
                    c.setBackground(this.getBackground());    // default background color
                } else if (col == 8) {
                    // Light grey sets the arrow column apart from the two data sides.
                    c.setBackground(new Color(240, 240, 240));    // arrow column
                }
            }

            return c;
        }
    }
}
