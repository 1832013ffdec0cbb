/*
 * A dialog that defines a new shape data source, either a web feature service URL or a shapefile,
 * or edits an existing source's name and longitude-first flag. The constructor builds the widgets,
 * hooks the OK handler and stores the service and any existing store. After that, init picks the
 * card for the store type and, when editing, locks the type and source. OK turns the field values
 * into an SBShapeStore, then stores or updates it through the service and closes with SUCCESS,
 * after which getShapeStore returns the result. The test button opens the WFS source through
 * ShapeDataStoreProvider and reports its feature type count or the error. The file chooser
 * remembers the last shapefile under the Lastval key "SHPFILE".
 */
package rensaza.chart.spatial;

import com.stratadata.util.ui.DialogBase;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.panel.spatial.ShapeDataStoreException;
import jsbchart.panel.spatial.ShapeDataStoreProvider;
import jsbchart.panel.spatial.ShapeStoreService;

import rensaza.userconnect.SbugsSession;

import model3.Lastval;

import net.miginfocom.swing.MigLayout;

import org.geotools.api.data.DataStore;

import util.SbugsFileFilter;

public class DialogSBShapeStore extends DialogBase implements ActionListener {

    /**
     * Persists the store on OK: storeShapeStore in create mode, updateShapeStore in edit mode.
     */
    private final ShapeStoreService shapeStoreService;
    /**
     * Null means create mode. It is replaced on OK by whatever the service returns, so
     * getShapeStore reflects the saved store.
     */
    private SBShapeStore shapeStore;

    /**
     * Creates new form DialogSBShapeStore. If shapeDataStore argument is null, creates a dialog for entry of new ShapeDataSource.
     * Otherwise, edits an existing ShapeDataSource.
     * @param shapeDataStore existing SBShapeStore to edit, or null to create a new SBShapeStore
     */
    public DialogSBShapeStore(Window parent, boolean modal, ShapeStoreService shapeStoreService, SBShapeStore shapeDataStore) {
        super(parent);
        initComponents();
        // The OK button is handled by DialogBase, so the handler is attached through it rather
        // than to a local button.
        super.addOkButtonActionListener(this::jButtonOKActionPerformed);
        this.shapeStoreService = shapeStoreService;
        this.shapeStore = shapeDataStore;
        
        // Must run after shapeStore is assigned, because the title, the initial card and the
        // edit-mode locks all depend on whether it is null.
        init();
    }
    
    /**
     * Create-mode shortcut: passing a null store gives a "New" dialog with every field enabled.
     */
    public DialogSBShapeStore(Window parent, boolean modal, ShapeStoreService shapeStoreService) {
        this(parent, modal, shapeStoreService, null);
    }

    
    private void init() {
        setTitle("Shape Data Source" + (shapeStore != null ? " : Edit" : " : New"));
        
        // Cards are keyed by StoreType names so selectCard can show one with storeType.name(). The
        // radio buttons' action commands "WFS" and "FILE" must equal these names for valueOf to
        // work.
        jPanelCards.add(SBShapeStore.StoreType.WFS.name(), jPanelWFS);
        jPanelCards.add(SBShapeStore.StoreType.FILE.name(), jPanelShapefile);
        // Defaulting to WFS matches the radio button that initComponents preselects, so the card
        // shown and the selected button agree.
        SBShapeStore.StoreType initialStoreType = shapeStore != null ? shapeStore.getStoreType() : SBShapeStore.StoreType.WFS;
        
        // set initial enabled state
        onShapeStoreTypeSelect(initialStoreType);
        
        // for an existing datasource, the type and source cannot be changed
        if (shapeStore != null) {
            // disable type and source selection
            jRadioButtonTypeShapefile.setEnabled(false);
            jRadioButtonTypeWFS.setEnabled(false);
            jTextFieldShapefilePath.setEnabled(false);
            jButtonShapefileImport.setEnabled(false);
            jTextFieldWFSURL.setEnabled(false);
            
            // initialize fields from the existing store
            jTextFieldName.setText(shapeStore.getName());
            // In edit mode the name and longitude flag stay editable, and OK sends them to
            // updateShapeStore.
            jCheckBoxLongitudeFirst.setSelected(shapeStore.isLongitudeFirst());
            
            // Selecting the matching radio button matters because createShapeStoreFromFieldValues
            // reads the type from the button group, not from the stored shapeStore.
            switch (shapeStore.getStoreType()) {
                case FILE -> {
                    jRadioButtonTypeShapefile.setSelected(true);
                    jTextFieldShapefilePath.setText(shapeStore.getUrl());
                }
                case WFS -> {
                    jRadioButtonTypeWFS.setSelected(true);
                    jTextFieldWFSURL.setText(shapeStore.getUrl());
                }
            }
        }

        // The dialog receives each button's action command and maps it to a StoreType to switch
        // the card and the test button.
        jRadioButtonTypeWFS.addActionListener(this);
        jRadioButtonTypeShapefile.addActionListener(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // valueOf throws IllegalArgumentException for a command that is not a StoreType name; only
        // the two type radio buttons register this listener.
        onShapeStoreTypeSelect(SBShapeStore.StoreType.valueOf(e.getActionCommand()));
    }
        
    private void onShapeStoreTypeSelect(SBShapeStore.StoreType storeType) {
        // Testing is offered only for WFS; a shapefile source cannot be tested from this dialog.
        jButtonTest.setEnabled(storeType == SBShapeStore.StoreType.WFS);
        selectCard(storeType);
    }

    private void jRadioButtonTypeWFSActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTypeWFSActionPerformed
        
    }//GEN-LAST:event_jRadioButtonTypeWFSActionPerformed

    private void jRadioButtonTypeShapefileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTypeShapefileActionPerformed
        
    }//GEN-LAST:event_jRadioButtonTypeShapefileActionPerformed

    /**
     * Relies on jPanelCards having the CardLayout set in initComponents; any other layout would
     * make this cast fail.
     */
    private void selectCard(SBShapeStore.StoreType storeType) {
        ((CardLayout)jPanelCards.getLayout()).show(jPanelCards, storeType.name());
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        JPanel jPanelType = new JPanel();
        jRadioButtonTypeWFS = new JRadioButton();
        jRadioButtonTypeShapefile = new JRadioButton();
        jCheckBoxLongitudeFirst = new JCheckBox();
        jPanelCards = new JPanel();
        jLabel2 = new JLabel();
        jTextFieldName = new JTextField();
        jButtonTest = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaTest = new JTextArea();
        jPanelWFS = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldWFSURL = new JTextField();
        jPanelShapefile = new JPanel();
        jButtonShapefileImport = new JButton();
        jLabel3 = new JLabel();
        jTextFieldShapefilePath = new JTextField();
        buttonGroup1 = new ButtonGroup();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(300, 350));
        setPreferredSize(new Dimension(400, 350));

        JPanel contentPanel = getContentPanel();
        // Rows, top to bottom: name, type panel, source card, longitude checkbox, test button, and
        // the test output, which takes the extra height.
        contentPanel.setLayout(new MigLayout(
            "fill,insets dialog,hidemode 3,gap 5 5",
            "[fill][grow]",
            "[fill]rel[fill]rel[fill][fill]unrel[fill]rel[grow,fill]"));

        //======== jPanelType ========
        {
            jPanelType.setBorder(new TitledBorder("Data source type"));
            jPanelType.setLayout(new MigLayout(
                "insets panel,hidemode 3,gap 3 3",
                "[fill][fill]",
                "[fill]"));

            //---- jRadioButtonTypeWFS ----
            jRadioButtonTypeWFS.setActionCommand("WFS");
            // WFS starts selected, so buttonGroup1.getSelection() is never null when the fields
            // are read.
            jRadioButtonTypeWFS.setSelected(true);
            jRadioButtonTypeWFS.setText("URL (web feature source)");
            jRadioButtonTypeWFS.addActionListener(e -> jRadioButtonTypeWFSActionPerformed(e));
            jPanelType.add(jRadioButtonTypeWFS, "cell 0 0");

            //---- jRadioButtonTypeShapefile ----
            jRadioButtonTypeShapefile.setActionCommand("FILE");
            jRadioButtonTypeShapefile.setText("Shapefile");
            jRadioButtonTypeShapefile.addActionListener(e -> jRadioButtonTypeShapefileActionPerformed(e));
            jPanelType.add(jRadioButtonTypeShapefile, "cell 1 0");
        }
        // Spans both columns of row 1; the cards and checkbox below use the same two-column span.
        contentPanel.add(jPanelType, "cell 0 1 2 1");

        //---- jCheckBoxLongitudeFirst ----
        jCheckBoxLongitudeFirst.setSelected(true);
        jCheckBoxLongitudeFirst.setText("Coordinates are longitude first");
        contentPanel.add(jCheckBoxLongitudeFirst, "cell 0 3 2 1");

        //======== jPanelCards ========
        {
            jPanelCards.setLayout(new CardLayout());
        }
        contentPanel.add(jPanelCards, "cell 0 2 2 1");

        //---- jLabel2 ----
        jLabel2.setText("Name:");
        contentPanel.add(jLabel2, "cell 0 0");
        contentPanel.add(jTextFieldName, "cell 1 0, growx");

        //---- jButtonTest ----
        jButtonTest.setText("Test connection");
        jButtonTest.addActionListener(e -> jButtonTestActionPerformed(e));
        // Fixed at 180 pixels (minimum, preferred and maximum) so the button does not stretch
        // across the dialog.
        contentPanel.add(jButtonTest, "cell 0 4 2 1,width 180:180:180");

        //---- jTextAreaTest ----
        jTextAreaTest.setEditable(false);
        jTextAreaTest.setColumns(20);
        jTextAreaTest.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTest);
        contentPanel.add(jScrollPane1, "cell 0 5 2 1");
        pack();
        setLocationRelativeTo(getOwner());

        //======== jPanelWFS ========
        {
            jPanelWFS.setLayout(new MigLayout(
                "insets 0,hidemode 3,gap 3 3",
                "[fill][grow]",
                "[fill]"));

            //---- jLabel1 ----
            jLabel1.setText("URL:");
            jPanelWFS.add(jLabel1, "cell 0 0");
            jPanelWFS.add(jTextFieldWFSURL, "cell 1 0, growx");
        }

        //======== jPanelShapefile ========
        {
            jPanelShapefile.setLayout(new MigLayout(
                "insets 0,hidemode 3,gap 3 3",
                "[fill][grow][fill]",
                "[fill]"));

            //---- jButtonShapefileImport ----
            jButtonShapefileImport.setText("...");
            jButtonShapefileImport.addActionListener(e -> jButtonShapefileImportActionPerformed(e));
            jPanelShapefile.add(jButtonShapefileImport, "cell 2 0");

            //---- jLabel3 ----
            jLabel3.setText("File:");
            jPanelShapefile.add(jLabel3, "cell 0 0");

            //---- jTextFieldShapefilePath ----
            jTextFieldShapefilePath.setEditable(false);
            // Read-only, so the path can only come from the file chooser.
            jTextFieldShapefilePath.setToolTipText("Choose the .shp file. This file and required associated files will be stored to your database.");
            jPanelShapefile.add(jTextFieldShapefilePath, "cell 1 0, growx");
        }

        //---- buttonGroup1 ----
        buttonGroup1.add(jRadioButtonTypeWFS);
        // Grouping makes the two type buttons mutually exclusive, so exactly one action command
        // describes the store type.
        buttonGroup1.add(jRadioButtonTypeShapefile);
    }// </editor-fold>//GEN-END:initComponents

    // Create a SBShapeStore from data in the editor fields.
    // Returns null on error.
    private SBShapeStore createShapeStoreFromFieldValues(boolean blockEmptyName) {
        // Trimmed, so a name of only spaces counts as empty.
        String name = jTextFieldName.getText().trim();

        // OK passes true and the test passes false, so a connection can be tested before a name is
        // entered.
        if (blockEmptyName && name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a name for this shape data source", getTitle(),  JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Converts the selected button's action command, for example "WFS", into StoreType.WFS.
        SBShapeStore.StoreType type = SBShapeStore.StoreType.valueOf(buttonGroup1.getSelection().getActionCommand());
        boolean longitudeFirst = jCheckBoxLongitudeFirst.isSelected();

        String URL;
        switch (type) {
            case FILE -> {
                // Not trimmed, since the field is filled only from the chooser's File path.
                URL = jTextFieldShapefilePath.getText();
                if (URL.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please choose a shapefile to import", getTitle(), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
            case WFS -> {
                // The WFS URL is trimmed, so pasted leading or trailing spaces do not reach the
                // store.
                URL = jTextFieldWFSURL.getText().trim();
                if (URL.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Please enter the data source URL, e.g. \"https://example.com/mapserver\"", getTitle(), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
            // Only FILE and WFS are handled; any other StoreType selected here throws.
            default -> throw new UnsupportedOperationException();
        }

        return SBShapeStore.createShapeStore(type, name, URL, longitudeFirst);
    }
    
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        SBShapeStore ss = createShapeStoreFromFieldValues(true);
        // A null return means a message has already been shown, and the dialog stays open for
        // correction.
        if (ss == null) return;

        if (shapeStore == null) {
            shapeStore = shapeStoreService.storeShapeStore(ss);
        }
        else {
            // The old store and the new field values are passed together, and the service's result
            // becomes the dialog's store.
            shapeStore = shapeStoreService.updateShapeStore(shapeStore, ss);
        }

        // Closes the dialog. Callers check the return code before reading getShapeStore.
        super.returnWithCode(DialogBase.ReturnCode.SUCCESS);
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonTestActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTestActionPerformed
        // Cleared first, so output from an earlier test never sits beside a new validation
        // message.
        jTextAreaTest.setText("");
        SBShapeStore ss = createShapeStoreFromFieldValues(false);
        if (ss == null) return;
        
        StringBuilder sb = new StringBuilder();
        // The success colour is used unless an error branch below switches it to red.
        Color textColor = new Color(33, 182, 168);

        try {
            // The test runs on the calling event thread, so the wait cursor signals the blocked
            // UI; finally restores the cursor on every path.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DataStore dataStore = ShapeDataStoreProvider.testDataStore(ss);

            sb.append("Connection successful.\n");
            try {
                // Reaching this line means the connection opened. A failure to list feature types
                // is reported in red but does not skip dispose.
                String[] typeNames = dataStore.getTypeNames();
                sb.append("Source has ").append(typeNames.length).append(" feature types.");
            }
            catch (IOException ioe) {
                sb.append("Error reading data source:");
                sb.append(ioe.getMessage());
                ioe.printStackTrace();
                textColor = Color.RED;
            }

            // Releases the data store opened only for this test.
            dataStore.dispose();

        } catch (ShapeDataStoreException ex) {
            sb.append("Connection failed.");
            sb.append("\n\n");
            sb.append(ex.getMessage());
            // Appends the underlying cause, because the wrapper message alone may not say what
            // went wrong.
            if (ex.getCause() != null) {
                sb.append("\nCaused by: ").append(ex.getCause().toString());
            }
            ex.printStackTrace();
            textColor = Color.RED;
        }
        finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

        // Text and colour are set together after the cursor reset, so the colour always matches
        // the final message.
        jTextAreaTest.setText(sb.toString());
        jTextAreaTest.setForeground(textColor);
    }//GEN-LAST:event_jButtonTestActionPerformed

    private void jButtonShapefileImportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShapefileImportActionPerformed
        JFileChooser jFileChooser = new JFileChooser();
        File setDir = null;
        try {
            // "SHPFILE" holds the last chosen shapefile path; a database error leaves setDir null
            // and triggers the fallback below.
            setDir = new File(Lastval.getString(SbugsSession.getDb(), "SHPFILE"));
        } catch (SQLException sqle) {

        }
        // Falls back to the working directory when there is no saved path, the path has no parent,
        // or that parent folder no longer exists.
        if((setDir == null) || (setDir.getParent() == null) || (!setDir.getParentFile().exists()))
            setDir = new File(".");
        try {
            // JFileChooser uses the parent folder when given a file, so a saved "/maps/a.shp"
            // starts browsing in "/maps".
            jFileChooser.setCurrentDirectory(setDir);
        } catch (Exception e) {

        }

        SbugsFileFilter filter = new SbugsFileFilter();
        // Offers only .shp files; the tooltip notes that the required associated files are stored
        // along with the chosen file.
        filter.addExtension("shp");

        jFileChooser.setFileFilter(filter);
        jFileChooser.setMultiSelectionEnabled(false);
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            String filePath = file.getPath();
            // This path becomes the FILE store's URL in createShapeStoreFromFieldValues.
            jTextFieldShapefilePath.setText(filePath);
            // Save location so it will be the default next time a shapefile is imported.
            try {
                Lastval.putString(SbugsSession.getDb(), "SHPFILE", filePath);
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
        }
    }//GEN-LAST:event_jButtonShapefileImportActionPerformed

    /**
     * Before OK this returns the store passed in, or null in create mode; after OK it returns the
     * store the service saved.
     */
    public SBShapeStore getShapeStore () {
        return shapeStore;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private JCheckBox jCheckBoxLongitudeFirst;
    private JPanel jPanelCards;
    private JLabel jLabel2;
    private JTextField jTextFieldName;
    private JButton jButtonTest;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaTest;
    private JPanel jPanelWFS;
    private JLabel jLabel1;
    private JTextField jTextFieldWFSURL;
    private JPanel jPanelShapefile;
    private JButton jButtonShapefileImport;
    private JLabel jLabel3;
    private JTextField jTextFieldShapefilePath;
    private JRadioButton jRadioButtonTypeWFS;
    private JRadioButton jRadioButtonTypeShapefile;
    // End of variables declaration//GEN-END:variables
}
