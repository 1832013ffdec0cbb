/*
 * Lets the user search map block templates by name pattern and project, pick one from a sortable
 * table, and see a preview map of it. Each final table selection starts a background SwingWorker
 * that builds a block from the template and installs it in the preview panel. Until that worker
 * finishes, the table is disabled and map updates are paused. Search queries the ChartManager and
 * replaces the table model's templates. OK and Cancel record the outcome and only hide the dialog,
 * so the caller reads getSelectedTemplate afterwards. A well supplier given through
 * setWellSupplier is applied to the current preview block and to map previews built later.
 */
package rensaza.chart;

import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableRowSorter;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.TemplateDescr;
import jsbchart.graphics.map.WellEnvelopeHelper;
import jsbchart.panel.spatial.LayerWellLocation;
import jsbchart.panel.spatial.LayerWellLocationWithSelection;

import rensaza.TableModelBlockTemplates;
import rensaza.sbdb.ProjectUtils;
import rensaza.uiutil.waitcursor.GlassPaneTimer;
import rensaza.uiutil.waitcursor.GlassPaneWrapper;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;
import model3.Well;
import model3.project.Project;

import org.geotools.geometry.jts.ReferencedEnvelope;

import util.SBException;

public class DialogMapBlockSelect extends SBDialog {

	/**
	 * Shared by all instances; preview timings are logged at CONFIG, load failures at SEVERE and
	 * preview setup failures at WARNING.
	 */
	private static Logger LOGGER = Logger.getLogger(DialogMapBlockSelect.class.getName());
	
    private final ChartManager cm;
    private final JFrame parent;
    private final SBdb sbdb;
    private TableModelBlockTemplates tableModelBlockTemplates;
    /**
     * Created eagerly so init can attach its model; once the row sorter reorders rows, view and
     * model indices differ.
     */
    private JTable jTableBlockTemplates = new JTable();
    /**
     * Panel whose map block is replaced each time a MapBlock template is previewed.
     */
    private StretchyMapBlockPanel previewMap;
    /**
     * Wraps the control panel so a wait glass pane can cover both the table and the preview while
     * a preview loads.
     */
    private GlassPaneWrapper controlPanelGlass;
    /**
     * Placeholder block installed at construction, so the panel holds a block before any template
     * is chosen.
     */
    private MapBlock previewBlock;
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    private JComboBox jComboBoxProject = new JComboBox();
    /**
     * Starts as "%", the same value Reset restores; its text is passed unchanged as the name
     * argument of searchBlocks.
     */
    private JTextField jTextFieldName = new JTextField("%");

    /**
     * Null until setWellSupplier is called; while null, previews keep the template's own extent.
     */
    private Supplier<List<Well>> chartWellSupplier = null;
    /**
     * Holds the latest preview worker so a new selection can cancel one that is still running.
     */
    private SwingWorker updatePreviewMapWorker = null;
           
    /**
     * Takes the chart manager and database from the current session.
     */
    public DialogMapBlockSelect(JFrame parent, boolean modal) {
        this(parent, modal, SbugsSession.getSession().getChartManager(), SbugsSession.getSession().getDB());
    }

    /** Creates new form DialogMapBlockSelect */
    public DialogMapBlockSelect(JFrame parent, boolean modal, ChartManager cm, SBdb sbdb) {
        super(parent, modal);
        this.parent = parent;
        this.sbdb = sbdb;
        this.cm = cm;
        // Runs after the fields are assigned, because init builds the table model and project
        // combo from sbdb.
        init();            
    }
    
    /**
     * Order matters: setupPreviewMap must run before the split pane is built, since previewMap
     * becomes its right component.
     */
    private void init() {
        // set up block template table
        tableModelBlockTemplates = new TableModelBlockTemplates(sbdb);
        jTableBlockTemplates.setModel(tableModelBlockTemplates);
        tableModelBlockTemplates.setupTable(jTableBlockTemplates, sbdb);    
        // Users can re-sort rows, which is why getSelectedTemplate converts view indices to model
        // indices.
        jTableBlockTemplates.setRowSorter(new TableRowSorter(tableModelBlockTemplates));
        new ColumnSortResetHandler(jTableBlockTemplates).attach();
        jTableBlockTemplates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        jTableBlockTemplates.setRowSelectionAllowed(true);      
        // Every selection change is routed to onTableSelectionChanged, which filters out adjusting
        // events.
        jTableBlockTemplates.getSelectionModel().addListSelectionListener(e -> onTableSelectionChanged(e));
        
        // Closing from the window frame only hides the dialog, like OK and Cancel, so it can be
        // shown again with its search results intact.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle("Select map block template");
        setLayout(new BorderLayout());
        
        // create project combo - only once       
        initProjectCombo();

        setupPreviewMap();

        // controls panel - this will receive the wait glass pane       
        JPanel controlPanel = new JPanel(new BorderLayout());
        
        // add the filter panel - consisting of the filter controls and search button 
        JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBackground(Color.blue);
        
        JPanel filterControls = buildFilterControlPanel();
        filterPanel.add(filterControls, BorderLayout.CENTER);
        filterPanel.add(buildSearchButtonPanel(), BorderLayout.SOUTH);   
        
        // build panel for the table with filter controls
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(filterPanel, BorderLayout.NORTH);
        // add table
        JScrollPane jsp = new JScrollPane();
        jsp.setViewportView(jTableBlockTemplates);
        tablePanel.add(jsp, BorderLayout.CENTER);

        // build the button panel
        JPanel buttonPanel = buildButtonPanel();

        JSplitPane splitPane = new JSplitPane();         
        // Gives 80% of any extra width to the table side and 20% to the preview.
        splitPane.setResizeWeight(0.8);
        splitPane.setBorder(new EmptyBorder(5, 5, 0, 5));
        splitPane.setLeftComponent(tablePanel);        
        splitPane.setRightComponent(previewMap);       
        controlPanel.add(splitPane, BorderLayout.CENTER);
       
        
        // set up the wait glass pane to display over controlPanel
        controlPanelGlass = new GlassPaneWrapper(controlPanel);
        
        // add control panel and buttons to the dialog
        add(controlPanelGlass, BorderLayout.CENTER);          
        add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
        // pack lays out the components first; the fixed 800x600 size then replaces the packed
        // size.
        setSize(new Dimension(800, 600));
    }

    /**
     * Stores the supplier for later previews and applies it to the block already shown; the
     * current block's extent is not refitted, since only updatePreviewMap sets the extent.
     */
    public void setWellSupplier(Supplier<List<Well>> wellSupplier) {
        chartWellSupplier = wellSupplier;
        if (previewMap.getMapBlock() != null) {
            previewMap.getMapBlock().setChartWellsSupplier(wellSupplier);
        }
    }

    /**
     * "All" and "Global" precede the loaded projects; onSearchPress maps a Project to its ID,
     * "Global" to 0 and "All" to a null project filter.
     */
    private void initProjectCombo()  {
        // set up project combo        
        projectModel.addElement("All");
        projectModel.addElement("Global");        
        ProjectUtils.loadProjectCombo(sbdb, projectModel, false);
        jComboBoxProject.setModel(projectModel);        
    }
    
    /**
     * Row 0 holds the Name label, a 4-pixel strut and the text field, row 1 a vertical strut, and
     * row 2 the Project label and combo; weightx 1.0 gives column 2 all extra width.
     */
    private JPanel buildFilterControlPanel() {
        // set up filter controls
        JPanel filterControls = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // name filter text box
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;            
        c.anchor = GridBagConstraints.LINE_END;
        c.gridx = 0;
        c.gridy = 0;
        JLabel nameLabel = new JLabel("Name:");
        filterControls.add(nameLabel, c);
       
        // horizontal separator
        c.weightx = 0.0;
        c.gridx = 1;
        c.gridy = 0;
        filterControls.add(Box.createHorizontalStrut(4), c);
        
        // The single constraints object is reused, so fill, anchor and weightx carry over unless
        // each add resets them.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 2;
        c.gridy = 0;      
        c.anchor = GridBagConstraints.CENTER;
        filterControls.add(jTextFieldName, c);

        // vertical separator
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        filterControls.add(Box.createVerticalStrut(4), c);
        
        // project filter combo box
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.LINE_END;
        JLabel projectLabel = new JLabel("Project:");
        filterControls.add(projectLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 2;
        c.gridy = 2;
        c.anchor = GridBagConstraints.CENTER;
        filterControls.add(jComboBoxProject, c);

        return filterControls;
    }
  
    private void onTableSelectionChanged(ListSelectionEvent e) {
        // Intermediate adjusting events are ignored so the preview is built once per final
        // selection; a null template, from a cleared selection or a non-template row, leaves the
        // preview unchanged.
        if (!e.getValueIsAdjusting()) {            
            BlockTemplate selectedTemplate = getSelectedTemplate();
            if (selectedTemplate != null) {
                showPreview(selectedTemplate);
            }
        }
    }

    /**
     * Cancels any earlier worker, locks the table and pauses map drawing, then loads the preview
     * off the event thread; done() undoes those steps on the event thread.
     */
    private void showPreview(BlockTemplate selectedTemplate) {
        LOGGER.log(Level.CONFIG, "Showing preview for {0}", selectedTemplate);
        final long start = System.currentTimeMillis();

        // stop worker preparing preview if needed
        if (updatePreviewMapWorker != null) {
            // cancel(true) may interrupt the old worker's thread; SwingWorker still calls that
            // worker's done(), which runs its own restore steps.
            updatePreviewMapWorker.cancel(true);
        }

        // show delayed glass panel to indicate loader is running
        final GlassPaneTimer waitTimer = new GlassPaneTimer(controlPanelGlass);
        jTableBlockTemplates.setEnabled(false);
        // Keeps the panel from drawing the block while the worker is still reconfiguring it.
        previewMap.pauseMapUpdates();
        updatePreviewMapWorker =  new SwingWorker() {
            // Exceptions are logged and swallowed, so the worker always completes and done()
            // restores the UI.
            protected Object doInBackground() throws Exception {
                try {
                    // load preview map in the background
                    updatePreviewMap(selectedTemplate);

                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Error showing preview of map block template {" +
                            selectedTemplate.getName() + "} (" + selectedTemplate.getID() + ")", e);
                }
                return null;
            }                

            // Runs on the event thread after doInBackground returns or the worker is cancelled,
            // restoring the table, map updates and glass pane in both cases.
            protected void done() {
                // Elapsed time is measured from start, captured before the worker was created.
                LOGGER.log(Level.CONFIG, "loaded preview in {0}ms", System.currentTimeMillis() - start);
                previewMap.resumeMapUpdates();
                previewMap.repaint();
                jTableBlockTemplates.setEnabled(true);
                waitTimer.hideGlassPane();
            }
        };
        
        // The timer is started before execute, so the hideGlassPane call in done() always follows
        // it.
        waitTimer.showGlassPaneDelayed();          
        updatePreviewMapWorker.execute();
    }

    /**
     * Builds a block from the template; only a MapBlock replaces the preview, and other block
     * types leave it as it was.
     */
    private void updatePreviewMap(BlockTemplate selectedTemplate) throws SQLException, SBException, IOException {
        ChartBlockBase block = ChartFactory.createBlock(sbdb, selectedTemplate, null);
        if (block instanceof MapBlock) {
            ((MapBlock)block).setPropLegendOrientation(MapBlockProperties.LegendOrientation.NONE);
            previewMap.setMapBlock((MapBlock)block);
            // Clears the block's data layers and turns off well data preload, so the preview does
            // not load data layers when it draws.
            previewMap.getMapBlock().clearDataLayers();
            previewMap.getMapBlock().disableWellDataPreload();
            // ensure well location layer is correctly set with proper display parameters
            Optional<LayerWellLocation> locLayer = previewMap.getMapBlock().getLayers().stream()
                    .filter(l -> l instanceof LayerWellLocation).map(l -> (LayerWellLocation)l).findFirst();
            // Without a location layer, wells would not be drawn, so a selection-capable layer
            // with red pins and correlation off is added.
            if (!locLayer.isPresent()) {
                // no location layer. add a simple location layer consisting of pins                
                PanelOcc panelOcc = new PanelOcc(-1);
                LayerWellLocationWithSelection defaultLocLayer = new LayerWellLocationWithSelection(null, panelOcc, previewMap.getMapBlock());
                defaultLocLayer.getProperties().setPinColour(Color.red);
                defaultLocLayer.getProperties().setCorrelation(false);
                previewMap.getMapBlock().addMember(defaultLocLayer);                
            } else {
                // existing location layer. disable correlations
                locLayer.get().getProperties().setShowCorrelation(false);
            }            

            // ensure extent is displayed when using a dynamic well set
            if (chartWellSupplier != null) {
                // ensure dynamic well selection supported
                previewMap.getMapBlock().setChartWellsSupplier(chartWellSupplier);
                // ensure map extent is preset
                final ReferencedEnvelope wellEnvelope = WellEnvelopeHelper.getWellEnvelope(chartWellSupplier.get());
                previewMap.getMapBlock().setMapExtent(wellEnvelope);
                previewMap.getMapBlock().notifyListeners();
            }
        }
    }

    private void setupPreviewMap() {
        previewMap = new StretchyMapBlockPanel();
        previewMap.setBackground(Color.white);
        previewMap.setBorder(new EmptyBorder(0, 0, 0, 0));
        // creates a preview map block. Do not display the legend
        previewBlock = new MapBlock(sbdb, null, null);
        previewBlock.getProp().setLegendOrientation(MapBlockProperties.LegendOrientation.NONE);
        try {
            // On failure the dialog still opens; the panel may then hold no block, which
            // setWellSupplier checks for.
            previewMap.setMapBlock(previewBlock);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error setting up layer shape preview", e);
        }
    }

    private JPanel buildSearchButtonPanel() {
        // set up the button panel
        JPanel buttonPanel = new JPanel();
        // Right-aligned with no horizontal gap and a 5-pixel vertical gap; the explicit strut puts
        // 5 pixels between Reset and Search.
        FlowLayout fl = new FlowLayout(FlowLayout.RIGHT, 0, 5);
        buttonPanel.setLayout(fl);
        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(e -> onResetPress());
        JButton searchButton = new JButton("Search");
        searchButton.addActionListener(e -> onSearchPress());
        
        buttonPanel.add(resetButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(searchButton);

        return buttonPanel;
    }
    
    private JPanel buildButtonPanel() {
        JPanel buttonPanel = new JPanel();
        FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
        buttonPanel.setLayout(fl);
        JButton okJButton = new JButton("OK");
        okJButton.addActionListener(e -> onOKPress());
        JButton cancelJButton = new JButton("Cancel");
        cancelJButton.addActionListener(e -> onCancelPress());
        buttonPanel.add(okJButton);
        buttonPanel.add(cancelJButton);

        return buttonPanel;
    }

    public void setSelectedMapBlock(Integer id) {
        // todo
    }
    
    /**
     * Converts the selected view row to a model row before indexing the templates; with three rows
     * sorted in reverse, view row 0 is model row 2. Returns null when nothing is selected or the
     * entry is a TemplateDescr that is not a BlockTemplate.
     */
    public BlockTemplate getSelectedTemplate() {
        if (jTableBlockTemplates.getSelectedRowCount() == 0)
            return null;
        TemplateDescr selected = tableModelBlockTemplates.getTemplates().get(
                jTableBlockTemplates.convertRowIndexToModel(
                jTableBlockTemplates.getSelectedRow()));
        if (selected instanceof BlockTemplate) {
            return (BlockTemplate)selected;
        }
       
        return null;
    }

    private void onOKPress() {
        // Only an empty selection is refused; a selected row that is not a BlockTemplate passes,
        // so getSelectedTemplate can still return null after OK.
        if (jTableBlockTemplates.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Please select a block template",
                this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // The flag is set before hiding, so a caller blocked in setVisible(true) on a modal dialog
        // sees it once control returns.
        setIsOK(true);
        setVisible(false);

    }

    private void onCancelPress() {
        setIsOK(false);
        setVisible(false);
        
    }

    /**
     * Builds the project filter from the combo (Project gives its ID, "Global" gives 0, "All"
     * gives null) and passes it to searchBlocks with the name text; the other filter arguments are
     * always null.
     */
    private void onSearchPress() {
        Object pItem = jComboBoxProject.getSelectedItem();
        Integer projID = null;
        if(pItem instanceof Project) {
            // specific project selected
            Project project = (Project)pItem;
            projID = project.getID();
        }
        else if(pItem == "Global") {
            // just global blocks (project id 0)
            projID = 0;
        }
        List<TemplateDescr> l = new LinkedList<>();
        try {
            l.addAll(cm.searchBlocks(BlockType.MAP,jTextFieldName.getText(), projID, null, null, null));    
            // Results are sorted by TemplateDescr's natural ordering before they replace the
            // model's list.
            Collections.sort(l);
            tableModelBlockTemplates.setTemplates(l);
            // A full data-changed event makes JTable clear its selection, so the preview keeps the
            // last template until a new row is picked.
            tableModelBlockTemplates.fireTableDataChanged();
        } catch (SQLException ex) {
            // On a failed search the table keeps its previous results.
            SbugsExceptionHandler.showStackError("Error from search", ex, this);
            
        }        
        // Runs whether or not the search succeeded.
        previewMap.resumeMapUpdates();
    }

    boolean paused = false;

    /**
     * Restores only the filter controls; the table keeps its rows until the next search.
     */
    private void onResetPress() {
        jTextFieldName.setText("%");
        jComboBoxProject.setSelectedItem("All");
    }   

}
