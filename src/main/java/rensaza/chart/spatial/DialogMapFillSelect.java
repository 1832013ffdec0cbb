/*
 * Builds a dialog in which a user edits a polygon fill and sees the result on a small preview map.
 * A map block with a graticule and one quadrilateral polygon layer is built first, and the inner
 * table model copies the layer's nine fill properties into editable rows. Each accepted edit is
 * written back onto the polygon layer's fill object, and the map is rebuilt and repainted. setFill
 * seeds the table and the preview from a caller's fill, and getFill returns the layer's fill once
 * OK or Cancel has hidden the dialog. A private helper copies a shapefile's folder into a
 * temporary directory.
 */
package rensaza.chart.spatial;

import com.stratadata.util.ui.SBDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;
import jsbchart.core.PanelOcc;
import jsbchart.graphics.FillType;
import jsbchart.graphics.text.MapFill;
import jsbchart.panel.spatial.GraticuleLayer;
import jsbchart.panel.spatial.PolygonLayer;

import rensaza.chart.StretchyMapBlockPanel;
import rensaza.chart.properties.PropertiesTable;
import rensaza.chart.properties.PropertiesTableModel;
import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.FloatEditor;
import rensaza.table.IntegerEditor;
import rensaza.uiutil.ComboboxItem;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.locationtech.jts.geom.Coordinate;

import util.NumberUtils;

public class DialogMapFillSelect extends SBDialog {

    private static Logger LOGGER = Logger.getLogger(DialogMapFillSelect.class.getName() );

    /**
     * Preview panel; setupMapBlockPanel gives it its map block, and tableDataChanged rebuilds that
     * block's data after each edit.
     */
    StretchyMapBlockPanel mapBlockPanel = new StretchyMapBlockPanel();
    
    /**
     * Single polygon whose fill object is the dialog's working copy: edits and setFill write into
     * it, and getFill returns it. It stays null unless setupMapBlockPanel finds a database
     * session.
     */
    private PolygonLayer polyLayer = null;
    
    /**
     * Holds the row values shown in the table; the nine getters are read when copying values onto
     * polyLayer's fill.
     */
    private MapFillPropertiesTableModel tableModel;
    
    
    public DialogMapFillSelect(JFrame parent, boolean modal) {
        super(parent, modal);
        init();
    }
    
    /**
     * The map must be set up before the table, because the table model is seeded from
     * polyLayer.getFill(), and polyLayer is only assigned inside setupMapBlockPanel.
     */
    private void init() {
        setTitle("Select fill");
        
        setupMapBlockPanel();
        
        setLayout(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(mapBlockPanel, BorderLayout.CENTER);
        
        PropertiesTable table = new PropertiesTable();
        tableModel = new MapFillPropertiesTableModel(SbugsSession.getDb());
        tableModel.setProperties(polyLayer.getFill());
        table.setModel(tableModel);
        // Any model change event pushes the table's values onto the preview; setValueAt also calls
        // tableDataChanged directly after each accepted edit.
        tableModel.addTableModelListener((TableModelEvent e) -> {
            tableDataChanged();
        });
        
        innerPanel.add(table, BorderLayout.SOUTH);
        add(innerPanel, BorderLayout.CENTER);
        
        add(buildButtonPanel(), BorderLayout.SOUTH);
        
        // Sizes the dialog to the preferred sizes of the map panel, the table and the button row.
        pack();
    }
    
    public void setFill(MapFill fill){
        // The caller's fill is copied onto the layer's own fill object, so table edits leave it untouched.
        tableModel.setProperties(fill);
        // The float marker size and margin are truncated by the int casts, so a marker size of
        // 10.7 becomes 10 on the fill.
        MapFill layerFill = polyLayer.getFill();
        layerFill.setFillColour(tableModel.getFillColour());
        layerFill.setType(tableModel.getFillType());
        layerFill.setBackgroundColour(tableModel.getBackgorundColour());
        layerFill.setMarkerSize((int)tableModel.getMarkerSize());
        layerFill.setStrokeColour(tableModel.getLineColour());
        layerFill.setStrokeSize(tableModel.getLineWidth());
        layerFill.setMarkerGap((int)tableModel.getMargin());
        layerFill.setMarkerStrokeColour(tableModel.getMarkerLineColour());
        layerFill.setMarkerStrokeSize(tableModel.getMarkerLineWidth());
        // The cached rendering is dropped before setData so the preview is drawn with the new fill
        // rather than a stored image.
        polyLayer.clearCachedLayer();
        try {
            mapBlockPanel.getMapBlock().setData(mapBlockPanel.getChartProperties());
        } catch (Exception ex) {
            // A failed rebuild here is only logged at WARNING, so setFill still goes on to repaint
            // and reseed the table.
            LOGGER.log(Level.WARNING, "Exception while updating the dialog map after setting the fill.");
        }
        mapBlockPanel.repaint();
        
        // Reseeds the table model from the same fill once the preview has been rebuilt.
        tableModel.setProperties(fill);
    }
    
    /**
     * Copies every table value onto the layer's fill, not only the one just edited, so the fill
     * always matches all nine rows. Any failure while rebuilding the map is rethrown unchecked.
     */
    private void tableDataChanged(){
        polyLayer.getFill().setFillColour(tableModel.getFillColour());
        polyLayer.getFill().setType(tableModel.getFillType());
        polyLayer.getFill().setBackgroundColour(tableModel.getBackgorundColour());
        polyLayer.getFill().setMarkerSize((int)tableModel.getMarkerSize());
        polyLayer.getFill().setStrokeColour(tableModel.getLineColour());
        polyLayer.getFill().setStrokeSize(tableModel.getLineWidth());
        polyLayer.getFill().setMarkerGap((int)tableModel.getMargin());
        polyLayer.getFill().setMarkerStrokeColour(tableModel.getMarkerLineColour());
        polyLayer.getFill().setMarkerStrokeSize(tableModel.getMarkerLineWidth());
        
        try {
            // Cached layers are cleared on the whole block before setData, so both the graticule
            // and the polygon are redrawn.
            mapBlockPanel.getMapBlock().clearCachedLayers();
            mapBlockPanel.getMapBlock().setData(mapBlockPanel.getChartProperties());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        mapBlockPanel.repaint();

    }
    
    /**
     * With no database session nothing is built: the panel gets no block and polyLayer stays null,
     * which init depends on not happening.
     */
    private void setupMapBlockPanel(){
        SBdb sbdb = SbugsSession.getDb();
        
        
        try {
            if (sbdb != null) {
                // Create a map block
                MapBlock block = new MapBlock(sbdb, null, null);

                // Add a graticule
                block.addMember(new GraticuleLayer(null, new PanelOcc(-1), block));
                
                // Add the polygon layer
                polyLayer = new PolygonLayer(null, new PanelOcc(-1), block);
                // A closed ring: the last point repeats the first. Its corners span longitude -9
                // to 9 and latitude 46 to 64, so inside the -10 to 10 by 45 to 65 view set below,
                // about one degree of graticule shows around the shape.
                polyLayer.setCoordinates(new Coordinate[]{
                    new Coordinate(-8, 46),
                    new Coordinate(-9, 63),
                    new Coordinate(9, 64),
                    new Coordinate(8, 47),
                    new Coordinate(-8, 46)
                });
                block.addMember(polyLayer);
                
                // Hide the legend
                block.getProp().setLegendOrientation(MapBlockProperties.LegendOrientation.NONE);
                
                // The block is handed to the panel before its bounds are set and before setData,
                // so setData gets this panel's chart properties.
                mapBlockPanel.setMapBlock(block);
                block.getProp().setLongMin(-10D);
                block.getProp().setLongMax(10D);
                block.getProp().setLatMin(45D);
                block.getProp().setLatMax(65D);
                block.setData(mapBlockPanel.getChartProperties());
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
         
    } 
    /**
     * Right-aligned row with OK before Cancel; both buttons only record the choice and hide the
     * dialog.
     */
    private JPanel buildButtonPanel(){
        JPanel buttonPanel = new JPanel();
        FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
        buttonPanel.setLayout(fl);        
        
        JButton okJButton = new JButton("OK");
        okJButton.addActionListener((ActionEvent e) -> {
            onOKPress();
        });
         
        JButton cancelJButton = new JButton("Cancel");
        cancelJButton.addActionListener((ActionEvent e) -> {
            onCancelPress();
        });
         
        buttonPanel.add(okJButton);
        buttonPanel.add(cancelJButton);
        return buttonPanel;
    }  
    
    /**
     * Edits already written to the layer's fill are not undone; a caller has to check the recorded
     * OK flag before using getFill.
     */
    private void onCancelPress(){
        setIsOK(false);
        setVisible(false);
    }
    
    private void onOKPress(){
        setIsOK(true);
        setVisible(false);
    }
    
    /**
     * Returns the layer's own fill object, which holds every edit made while the dialog was open,
     * whichever button closed it.
     */
    public MapFill getFill(){
        return polyLayer.getFill();
    }
    
    /**
     * Two-column table: column 0 holds the names from propertyNames and column 1 holds the values.
     * Row indices 0 to 8 follow the order of propertyNames, and getValueAt, setValueAt,
     * getCellRenderer and getCellEditor all switch on that same order, so adding or moving a
     * property means changing all four together.
     */
    private class MapFillPropertiesTableModel extends PropertiesTableModel{

        private String[] propertyNames = new String[]{
            "Type", "Fill colour", "Marker size", "Line colour", "Line width", "Background",
            "Margin", "Marker line colour", "Marker line width", 
        };
        private Class[] propertyClasses = new Class[]{
            String.class, Color.class, Integer.class, Color.class, Double.class, 
            Color.class,  Integer.class, Color.class, Float.class
        };
        
        /**
         * These constants are compared with column indices: 0 matches the name column and 1
         * matches the value column, whatever their names say.
         */
        private static final int COL_TEXTURE = 0;
        private static final int COL_FILL_COLOUR = 1;
        private static final int COL_MARKER_SIZE = 2;
        private static final int COL_LINE_COLOUR = 3;
        private static final int COL_LINE_WIDTH = 4;
        private static final int COL_BACKGROUND_COLOUR = 5;
        private static final int COL_MARGIN = 6;
        private static final int COL_MARKER_LINE_COLOUR = 7;
        private static final int COL_MARKER_LINE_WIDTH = 8;
        
        /**
         * Start-up values; init replaces them straight away through setProperties with the layer's
         * fill.
         */
        private FillType texture = FillType.CIRCLES;
        private Color fillColour = Color.red;
        private Color markerLineColour = Color.black;
        private float markerLineWidth = 0.1f;
        private Color lineColour = Color.black;
        private float lineWidth = 0.1f;
        private Color backgorundColour = Color.green;
        /**
         * Margin and marker size are held as floats, but setValueAt only accepts whole numbers for
         * them, and they are cast to int when copied onto the fill.
         */
        private float margin = 1.0f;
        private float markerSize = 10f;
        
        public Color getFillColour() {
            return fillColour;
        }

        public FillType getFillType() {
            return texture;
        }

        public Color getLineColour() {
            return lineColour;
        }

        public float getLineWidth() {
            return lineWidth;
        }
        
        public Color getBackgorundColour() {
            return backgorundColour;
        }

        public float getMarkerSize() {
            return markerSize;
        }

        public float getMargin() {
            return margin;
        }

        public Color getMarkerLineColour() {
            return markerLineColour;
        }

        public float getMarkerLineWidth() {
            return markerLineWidth;
        }

        
        public MapFillPropertiesTableModel(SBdb sbdb) {
            super(sbdb);
        }
        
        
        /*
        Checks whether a given row is a label row belonging to a group eg the Title group.
        E.g. "(group)Title"
        */
        @Override
        protected boolean isTitleRow(int row) {
            return false;
        }
        
        
        /*
        Checks whether a given row is the Title row which contains the button to add a new title.
        This is required because by default, a row with only one item will automatically have its
        column width expanded to fill all columns.
        E.g. "Title, Add New Title"
        */
        @Override
        protected boolean isTitleButtonRow(int row) {
            return false;
        }
        
        /*
        Checks whether a particular row is a Title Inner Row Entry. If it is it will contain the
        selector used to select between the different titles. E.g. "Titles, [selector] , is active"
        */
        @Override
        protected boolean isTitleInnerRow(int row) {
            return false;
        }
         
        /*
        Checks whether a value for a given row can be set to null. Not allowed here.
        */
        @Override
        protected boolean allowNull(int row){
            return false;
        }
        
        
        /**
         * A new combo is built for each editor request, so its selection reflects the current
         * type. Items pair each FillType with its display name, and the current type is found by
         * identity; if none matches, the combo keeps its default selection.
         */
        private JComboBox<ComboboxItem<FillType>> buildFillTypeCombo(){
            
            List<ComboboxItem<FillType>> options = new ArrayList();
            for(FillType value : FillType.values()){
                ComboboxItem<FillType> item = new ComboboxItem(value, value.getDisplayName());
                options.add(item);
            }
            
            ComboboxItem<FillType>[] optionsArr = options.toArray(new ComboboxItem[]{});
            ComboBoxModel<ComboboxItem<FillType>> comboBoxModel = new DefaultComboBoxModel(optionsArr);       
            JComboBox<ComboboxItem<FillType>> comboBox = new JComboBox(comboBoxModel); 
            ComboboxItem<FillType> selected = null;
            for(ComboboxItem<FillType> item : options){
                if(item.getValue() == texture){
                    selected = item;
                    break;
                }
            }
            if(selected != null){
                comboBox.setSelectedItem(selected);
            }
            return comboBox;
        }
        
        /*
        Accepts the row and column index of the proposed renderer. If null is returned then the default
        renderer is used for that cell.
        */
        @Override
        protected TableCellRenderer getCellRenderer(int row, int column){
            DefaultTableCellRenderer renderer;
            
            // The name column gets the table's default renderer.
            if(column == COL_TEXTURE){
                return null;
            }
            else if(column == COL_FILL_COLOUR){
                // Colour rows get a colour-button renderer, and row 0 gets a combo renderer; the
                // numeric rows fall back to the default. Row 5 uses the nullable variant so a
                // cleared background shows "No background".
                switch(row){ //Property
                    case 0:
                        renderer = new ComboRenderer();
                        break;
                    case 1:
                        renderer = new ColourButtonRenderer();
                        break;
                    case 2:
                        renderer = null;
                        break;
                    case 3:
                        renderer = new ColourButtonRenderer();
                        break;
                    case 4:
                        renderer = null;
                        break;
                    case 5:
                        renderer = new ColourButtonRenderer(true);
                        ((ColourButtonRenderer) renderer).setNullString("No background");
                        break;
                    case 6:
                        renderer = null;
                        break;
                    case 7:
                        renderer = new ColourButtonRenderer();
                        break;
                    case 8:
                        renderer = null;
                        break;
                    
                    default:
                        renderer = null;
                }
                return renderer;
            }
            
            return null;
        }
        
        @Override
        protected TableCellEditor getCellEditor(int row, int column){
            TableCellEditor editor;
            
            // Names in column 0 get no custom editor.
            if(column == COL_TEXTURE){
                return null;
            }
            else if(column == COL_FILL_COLOUR){
                // Row 0 edits through the FillType combo, so the value handed to setValueAt is a
                // ComboboxItem rather than the display string getValueAt shows. Marker size and
                // margin use integer editors, the two line widths float editors, and row 5 a
                // colour chooser that can clear the colour.
                switch(row){
                    case 0:
                        editor = new DefaultCellEditor(buildFillTypeCombo());
                        break;
                    case 1:
                        editor = new ColourChooserEditor();
                        break;
                    case 2:
                        editor = new IntegerEditor(false);
                        break;
                    case 3:
                        editor = new ColourChooserEditor();
                        break;
                    case 4:
                        editor = new FloatEditor(false);
                        break;
                    case 5:
                        editor = new ColourChooserEditor(true);
                        ((ColourChooserEditor) editor).setRendererNullString("No background");
                        break;
                    case 6:
                        editor = new IntegerEditor(false);
                        break;
                    case 7:
                        editor = new ColourChooserEditor();
                        break;
                    case 8:
                        editor = new FloatEditor(false);
                        break;
                    default:
                        editor = null;
                        break;
                }
                
                return editor;
            }
            return null;
        }
        
        @Override
        public int getRowCount() {
            return propertyNames.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 returns the property name for the row.
            if(columnIndex == 0){
                return propertyNames[rowIndex];
            }
            if(columnIndex == 1){
                Object displayName;
                switch(rowIndex){
                    case 0:
                        // The type is shown as its display name; the other rows return the raw
                        // Color or number for their renderer.
                        displayName = texture.getDisplayName();
                        break;
                    case 1:
                        displayName =fillColour;
                        break;
                    case 2:
                        displayName = markerSize;
                        break;
                    case 3:
                        displayName = lineColour;
                        break;
                    case 4:
                        displayName =lineWidth;
                        break;
                    case 5:
                        displayName =backgorundColour;
                        break;
                    case 6:
                        displayName =margin;
                        break;
                    case 7:
                        displayName =markerLineColour;
                        break;
                    case 8:
                        displayName =markerLineWidth;
                        break;
                    default:
                        displayName = null;
                        break;
                }
                
                return displayName;
            }
            
            return null;
        }
        
         @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Only the value column is editable; writes to the name column are ignored.
            if(columnIndex != 1)
                return;
            
            
            switch(rowIndex) {
                case 0: //Type
                    // Any value that fails its row's type or parse check is dropped silently,
                    // keeping the old value and skipping the preview refresh.
                    if(value instanceof ComboboxItem){
                        ComboboxItem<FillType> v = (ComboboxItem<FillType>)value;
                        texture = v.getValue();
                        tableDataChanged();
                    }
                    break;
                case 1: //Fill colour
                    if(value instanceof Color){
                        fillColour = (Color)value;
                        tableDataChanged();
                    }
                    break;
                case 2: //Marker size:
                    // The text form is checked with NumberUtils first and then parsed again with
                    // Integer.parseInt; "12" is stored as 12.0f.
                    if(NumberUtils.tryParseInteger(value.toString()) != null){
                        markerSize = Integer.parseInt(value.toString());
                        tableDataChanged();                        
                    }
                    break;
                case 3: //Line colour
                    if(value instanceof Color){
                        lineColour = (Color)value;
                        tableDataChanged();
                    }
                    break;
                case 4: //Line width
                    if(NumberUtils.tryParseFloat(value.toString()) != null){
                        lineWidth = Float.parseFloat(value.toString());
                        tableDataChanged();
                    }
                    break;
                case 5: //Background colour
                    if(value instanceof Color){
                        backgorundColour = (Color)value;
                        tableDataChanged();
                    }
                    else if(value == null){
                        backgorundColour = null;
                        tableDataChanged();
                    }
                    break;
                case 6: //Margin
                    // Same integer check as marker size; the whole number is widened into the
                    // float margin field.
                    if(NumberUtils.tryParseInteger(value.toString()) != null){
                        margin = Integer.parseInt(value.toString());
                        tableDataChanged();                        
                    }
                    break;
                case 7: //Marker line colour
                    if(value instanceof Color){
                        markerLineColour = (Color)value;
                        tableDataChanged();
                    }
                    break;
                case 8: //Marker line width
                    if(NumberUtils.tryParseFloat(value.toString()) != null){
                        markerLineWidth = Float.parseFloat(value.toString());
                        tableDataChanged();
                    }
                    break;
                    
                default:
            }
        }
        
        
        /**
         * Only copies the nine values; it neither rebuilds the preview nor calls tableDataChanged,
         * so callers that need the map updated do that themselves, as setFill does.
         */
        public void setProperties(MapFill fill) {
            this.texture = fill.getType();
            this.fillColour = fill.getFillColour();
            this.markerSize = fill.getMarkerSize();
            this.lineColour = fill.getStrokeColour();
            this.lineWidth = fill.getStrokeSize();
            this.backgorundColour = fill.getBackgroundColour();
            this.margin = fill.getMarkerGap();
            this.markerLineWidth = fill.getMarkerStrokeSize();
            this.markerLineColour = fill.getMarkerStrokeColour();
        }
    }
    
    
    /**
     * Mirrors the shapefile's whole parent folder into java.io.tmpdir/sbugs_shapefiles/<base
     * name>. For example, /data/roads.shp is copied to sbugs_shapefiles/roads, together with every
     * other file in /data.
     */
    private void copyShapefileToTempDirectory(String pathToShapefile)throws IOException{
        File shapeFile = new File(pathToShapefile);
        String name = shapeFile.getName();
        File sourceDir = shapeFile.getParentFile();
        
        String baseName = FilenameUtils.getBaseName(name);
        
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File tempShapeFileDir = new File(tempDir, "sbugs_shapefiles");
        
        // mkdir creates only the last path element, which is enough because the temporary
        // directory itself already exists.
        if(!tempShapeFileDir.exists()){
            tempShapeFileDir.mkdir();
        }
        
        File shapeFileDir = new File(tempShapeFileDir, baseName);
        // An existing copy is reused only if it holds <base name>.shp; otherwise the folder is
        // removed before copying. File.delete succeeds only on an empty directory.
        if(shapeFileDir.exists()){
            File shpFile = new File(shapeFileDir, baseName + ".shp");
            if(shpFile.exists()){
                LOGGER.log(Level.INFO, "Temporary directory already exists for shapefile: {0}", shapeFileDir.getPath());
                return;
            }
            else{
                shapeFileDir.delete();
            }
        }
        shapeFileDir.mkdir();
        
        // Copies every file in the source folder, not only those sharing the shapefile's base
        // name.
        FileUtils.copyDirectory(sourceDir, shapeFileDir);
    }
}
