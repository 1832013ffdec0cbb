package rensaza.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.IBlockProperties;
import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.graphics.map.CrsCode;
import jsbchart.graphics.map.DefaultMapLayerBuilder;
import jsbchart.graphics.map.SelectedWellIdsFilter;
import jsbchart.graphics.map.WellEnvelopeHelper;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartUpdate;
import jsbchart.panel.spatial.LayerWellLocationWithSelection;
import jsbchart.panel.spatial.LayerWellLocationWithSelectionProperties;

import rensaza.uiutil.UIColours;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.UserPrefsHelper;

import model3.SBdb;
import model3.Well;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Coordinate;

import util.SBException;

/**
 * A JPanel containing a MapBlock for use with well selection.
 * 
 * Handles recording of wells on the chart and updating selected wells when
 * clicked on.
 * 
 */
public class WellSelectionMapJPanel extends JPanel implements LayerWellLocationWithSelectionProperties.PropertyChangeListener {

	private int MAX_WELLS_TO_SHOW_LABELS = 500; //no label is drawn after number of points is greater than this, due to performance
	
	private final static Logger LOGGER = Logger.getLogger(WellSelectionMapJPanel.class.getName());

	private final List<Well> wells = new ArrayList<Well>(); //wells to be shown on map
	private final List<Well> wellsSelected = new ArrayList<Well>(); // selected wells on map
	private SelectedWellIdsFilter selectedWellIdsFilter = new SelectedWellIdsFilter();

	private StretchyMapBlockPanel scjp;
	private OutsideMarkerPanel outsideMarkerPanel;
	private ListSelectionModel selectionModel;

	private JPopupMenu mapPopupMenu;
	private Consumer<MouseEvent> wellPopupMenuHandler = null;
	private Consumer<List<Well>> wellDoubleClickHandler = null;

	private LayerWellLocationWithSelection wellLocLayer;
	private javax.swing.ListModel<Well> listModel;
	private UserPrefsHelper helper;
	private SBdb sbdb;
	private ChartManager cm;

	private boolean showLabels = false; //show well labels on map?
	private boolean enableUpdates = true; //when false, changes to the well list model are ignored

	private Integer projID = null; //can be null 
	
	/**
	 * extracts the SBdb and ChartManager from SbugsSession and then calls setup as usual.
	 * @param projID the project ID (can be null) we are showing the map for. 
	 * @throws SQLException
	 * @throws SBException
	 * @throws IOException
	 */
	public void setup(Integer projID) throws SQLException, SBException, IOException{
		// Without a connected database the helper stays null, so no background, projection or
		// preference is loaded or saved.
		UserPrefsHelper h = null; 
		SBdb sbdb = SbugsSession.getDb(); 
		if(sbdb != null && sbdb.isConnected()) {
			h = new UserPrefsHelper(sbdb); 
		}
		this.projID = projID;
		this.setup(sbdb, SbugsSession.getSession().getChartManager(), h);
	}

	/**
	 * sets the limit on the maximum number of wells to show labels for. if the number of wells on the map is greater than this then no label is shown.
	 * @param maxWellsToShowLabels maximum number of wells to show labels for.
	 */
	public void setMaxWellsToShowLabels(int maxWellsToShowLabels) {
		this.MAX_WELLS_TO_SHOW_LABELS = maxWellsToShowLabels;
	}

	/**
	 * the maximum number of wells allowed to show labels for
	 * @return the maximum number of wells to show labels for
	 */
	public int getMaxWellsToShowLabels() {
		return MAX_WELLS_TO_SHOW_LABELS;
	}

	/**
	 * this will set up the well panel for the specified project, this will include loading the project specific background.
	 * @param projID the project ID.
	 */
	public void setProject(Integer projID) {
		// The background only reloads when the project really changes and preferences are
		// available; a null project keeps the current map but still clears projID.
		if(projID != null && !projID.equals(this.projID) && helper != null) {

			//update background template:
			Integer mapTemplateID = helper.getWellSelectionMapBackgroundTemplateId(projID);
			// Template IDs that are zero or negative are treated as no saved background.
			if(mapTemplateID != null && mapTemplateID > 0) {
				try {
					BlockTemplate t = cm.getBlockTemplate(mapTemplateID);
					if(t != null) {
						setBackgroundMap(t);
					}
				} catch (SBException | IOException | SQLException e) {
					LOGGER.log(Level.WARNING, "Error loading background map block for ID: "+mapTemplateID+". ", e);
				}
			}
		}
		this.projID = projID;
	}

	/**
	 * Sets up the panel by creating the stretchy map panel and the outside marker panel around it, 
	 * then loads the initial background map, projection and popup menu.
	 * 
	 * @param sbdb
	 * @param cm
	 * @param helper preferences helper for saving out user preferences per project, can be null
	 *
	 */
	public void setup(SBdb sbdb, ChartManager cm,UserPrefsHelper helper) throws SQLException, SBException, IOException {	
		this.sbdb = sbdb;
		this.cm = cm;
		this.helper = helper;
		
		//create stretchy map panel
		this.scjp = new StretchyMapBlockPanel();
		scjp.setBackground(Color.white);
		scjp.setMapUpdateListener(this::onMapUpdate);
		scjp.getMouseListener().setClickableObjectHandler(this::onWellClick);

		//create outside marker panel
		this.outsideMarkerPanel = new OutsideMarkerPanel();
		outsideMarkerPanel.setBackground(Color.white);
		outsideMarkerPanel.addInnerPanel(scjp);

		//create layout
		this.setLayout(new BorderLayout());
		this.add(outsideMarkerPanel, BorderLayout.CENTER);

		//add listener to update viewport when size of panel changes.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Resizing changes the viewport, so marker and click positions are worked out
				// again from the map coordinates.
				super.componentResized(e);
				scjp.updateMapBlockViewport();
				onMapUpdate();
			}
		});

		// The background has to be loaded before the projection is set, because setMapCRS changes
		// the current map block.
		loadInitialMapBackground();
		setInitialMapProjection();
		this.setupPopupMenu();
	}

	private void loadInitialMapBackground() {
		Integer templateId = null;
		if(helper != null) {
			templateId = helper.getWellSelectionMapBackgroundTemplateId(projID);
		}
		try
		{
			BlockTemplate backgroundTemplate = null; 
			if (templateId != null){
				backgroundTemplate = this.cm.getBlockTemplate(templateId);
			}
			//if we managed to load the background template successfully, apply it to the map panel
			if (backgroundTemplate != null){ 
				setBackgroundMap(backgroundTemplate);
			}
			else { //load the default chart
				this.loadDefaultMap();
			}
		}
		catch(Exception ex) {
			this.loadDefaultMap();
			LOGGER.log(Level.WARNING, "Failed to restore shape store with ID "+templateId+" as well selection map background.", ex);
			String message = "An error occurred while loading the selected background map, a default map has been loaded instead. Please see log for details.";
			JOptionPane.showMessageDialog(null, message, "Error loading map", JOptionPane.WARNING_MESSAGE);
		}
	}

	private void setInitialMapProjection() {
		if(helper != null) {
			CrsCode code = helper.getWellSelectionMapProjection(projID); 
			if(code != null) {
				try {
					this.setMapCRS(code);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Error setting initial selection map background to "+code, e);
				}
			}
		}
	}

	/**
	 * Each call adds another listener to the given model and does not remove listeners from an
	 * earlier model.
	 */
	public void setWellsListModel(ListModel<Well> listModelWells) {
		this.listModel = listModelWells;
		listModelWells.addListDataListener(new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e) {
				if(enableUpdates) {
					updateWellList();	
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				if(enableUpdates) {
					updateWellList();	
				}
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				if(enableUpdates) {
					updateWellList();	
				}
			}

		});
	}

	/**
	 * updates the list of wells to be shown on the map:
	 * - update well list
	 * - add click points for wells on map
	 * - update well markers
	 * - repaint
	 */
	public void updateWellList() {
		wells.clear();
		for(int i = 0; i < listModel.getSize(); i++) {
			wells.add(listModel.getElementAt(i));
		}

		// Only the preference is checked here; the visible-count check in
		// checkNumberOfWellsAndSetLabelsIfNeeded can still turn labels off after the map updates.
		if(showLabels) { 
			wellLocLayer.getProperties().setShowLabels(wells.size() <= MAX_WELLS_TO_SHOW_LABELS);
		}
		setDataOnMapBlock(scjp.getMapBlock());

		addMapClickPointsForWells();
		updateWellMarkers();
		repaint();
	}

	private void setMapBlockDataRange(){
		// Both limits start at zero, so the range always includes depth 0. E.g. tops of 100 and
		// 200 with bases of 900 and 1500 give the range 0 to 1500. If a lookup fails, the range
		// keeps whatever was reached so far.
		double top = 0;
		double base = 0;
		try
		{
			for(Well w : wells){
				top = Math.min(top, w.getTopSampleDepth());
				base = Math.max(base, w.getBaseSampleDepth());
			}

		}
		catch (SQLException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting top and base samples.", e);
		}

		scjp.getMapBlock().setPropDataRangeStyle(MapBlockProperties.DataRangeStyle.BOUNDARIES);
		scjp.getMapBlock().setPropDataScaleLimit(IBlockProperties.ScaleLimitType.MIN, (float)top);
		scjp.getMapBlock().setPropDataScaleLimit(IBlockProperties.ScaleLimitType.MAX, (float)base);
		scjp.getMapBlock().setScaleType(BlockProperties.ScaleType.MD);
	}

	/**
	 * the popup menu handler for wells, this will take a MouseEvent and show a popup menu at the event point
	 * @param handler
	 */
	public void setWellPopupMenuHandler(Consumer<MouseEvent> handler) {
		this.wellPopupMenuHandler = handler;
	}

	/**
	 * a handler for double click events on a well or wells
	 */
	public void setWellDoubleClickHandler(Consumer<List<Well>> handler) {
		this.wellDoubleClickHandler = handler;
	}

	/**
	 * set the initial well map positions
	 */
	public void setInitialWellMapPositions(){
		scjp.updateMapBlockViewport();
		onMapUpdate();
	}

	/**
	 * removes cursor from the map
	 */
	public void clearCursor(){
		this.outsideMarkerPanel.setCursor(null);
		this.scjp.setCursor(null);
		this.setCursor(null);
	}

	/**
	 * creates the popup menu for the map
	 */
	private void setupPopupMenu(){
		JPopupMenu menu = new JPopupMenu();

		JMenuItem resetMap = new JMenuItem("Reset map");
		resetMap.addActionListener(e -> this.resetMapBounds());
		menu.add(resetMap);

		this.mapPopupMenu = menu;
	}

	/**
	 * the handler for when a well marker on the map is clicked on 
	 * @param e
	 */
	private void onWellClick(MouseEvent e, List<Object> objList) {
		// Only Well objects among the clicked map objects are kept; an empty list clears the
		// selection.
		List<Well> wells = objList.stream().filter(o -> o instanceof Well).map(o -> (Well)o).toList();
		setSelectedWells(wells);

		// The popup check comes before the double-click check, so a popup-trigger click never
		// reaches the double-click handler.
		if(e.isPopupTrigger()){
			showPopupMenu(e, wells);
		}
		else if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
			if(wellDoubleClickHandler != null && !wells.isEmpty()) { 
				wellDoubleClickHandler.accept(wells);
			}
		}
	}

	/**
	 * if a well is being clicked on pass the event to the well popup menu handler, if there isn't a well under the click point show a menu to reset the map bounds to fit 
	 * all the wells
	 * 
	 * @param evt
	 */
	private void showPopupMenu(MouseEvent evt, List<Well> wells) {
		if(!wells.isEmpty() && wellPopupMenuHandler != null) { //if well underneath click point show the well menu
			setSelectedWells(wells);
			wellPopupMenuHandler.accept(evt);
		}
		else if(mapPopupMenu != null)
		{
			mapPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	public void resetMapBounds() {
		this.setMapBoundsToFitWells();
		repaint();
	}
	
	/**
	 * Sets the map extent to fit all the wells.
	 */
	private void setMapBoundsToFitWells(){
		ReferencedEnvelope wellEnvelope = WellEnvelopeHelper.getWellEnvelope(wells);
		// The extent is only applied when a map block exists.
		if(scjp.getMapBlock() != null) {
			scjp.getMapBlock().setMapExtent(wellEnvelope);
			scjp.getMapBlock().notifyListeners();
		}
	}
	
	private void onMapUpdate(){
		updateWellMarkers();
		addMapClickPointsForWells();
		checkNumberOfWellsAndSetLabelsIfNeeded();
	}
	
	public void checkNumberOfWellsAndSetLabelsIfNeeded() {
		boolean redrawNeeded = false; 

		// Wells whose markers were drawn outside the visible map are not counted, so labels come
		// back once zooming or panning leaves at most MAX_WELLS_TO_SHOW_LABELS wells on the map.
		// E.g. with a limit of 500, 800 wells and 350 drawn outside, 450 are on the map and labels
		// are shown.
		int wellsOnMap = wells.size() - this.outsideMarkerPanel.getOutsidePointsDrawn();
		// Hiding labels happens whatever the user preference is; turning them back on needs
		// showLabels, so a user who switched labels off never has them switched on here.
		if(wellsOnMap > MAX_WELLS_TO_SHOW_LABELS && wellLocLayer.getProperties().showLabels()) {
			wellLocLayer.getProperties().setShowLabels(false);
			redrawNeeded = true; 
		}
		else if(showLabels && !wellLocLayer.getProperties().showLabels() && wellsOnMap <= MAX_WELLS_TO_SHOW_LABELS) {
			wellLocLayer.getProperties().setShowLabels(true);
			redrawNeeded = true; 
		}
		// Cached layers are cleared before data is set again, otherwise the map keeps drawing the
		// old labelled or unlabelled layer.
		if(redrawNeeded) {
			scjp.getMapBlock().clearCachedLayers();
			setDataOnMapBlock(scjp.getMapBlock());
			repaint();
		}
	}

	/**
	 * Selection goes through the shared selection model, so its listener calls
	 * updateSelectedWells, which fills wellsSelected and redraws markers. Wells not in the current
	 * list are skipped; for a duplicate well, indexOf selects only its first position.
	 */
	private void setSelectedWells(List<Well> wellsToSelect){
		selectionModel.clearSelection();
		for(Well w : wellsToSelect) {
			if(wells.contains(w)) { 
				int i = wells.indexOf(w);
				selectionModel.addSelectionInterval(i,i);
			}
		}
	}

	private void updateWellMarkers() {
		this.outsideMarkerPanel.clearAllMarkers();
		if(scjp.getMapBlock() != null) { 
			MapBlock block = scjp.getMapBlock();		
			// Unselected markers are added first and selected ones afterwards, so selected markers
			// are drawn over unselected ones. Wells without a location get no marker.
			wells.stream().filter(w -> w.getHeader().hasLocation()).filter(w -> !wellsSelected.contains(w)).forEach(w -> {
				Coordinate c = WellEnvelopeHelper.getWellCoordinate(w);
				var p = block.getMMPositionFromLatLon(c);
				this.outsideMarkerPanel.addMarker(p);
			});
	
			wellsSelected.stream().filter(w -> w.getHeader().hasLocation()).forEach(w -> {
				Coordinate c = WellEnvelopeHelper.getWellCoordinate(w);
				var p = block.getMMPositionFromLatLon(c);
				this.outsideMarkerPanel.addSelectedMarker(p);
			});
		}
		this.outsideMarkerPanel.repaint();
	}

	private void addMapClickPointsForWells() {
		scjp.getMouseListener().clearMapObjects();
		MapBlock block = scjp.getMapBlock();
		if(block != null) {
			wells.stream().filter(w -> w.getHeader().hasLocation()).forEach(w -> {
				Coordinate c = WellEnvelopeHelper.getWellCoordinate(w);

				//convert from latlon to panel coordinates.
				var p = block.getMMPositionFromLatLon(c);
				// A well whose position cannot be worked out on this map gets no click point, so
				// clicking cannot select it.
				if(p != null) {
					scjp.getMouseListener().addClickableObject(p, w);
				}
			});
		}
	}

	private List<Well> getWells() {
		return wells;
	}


	public void setSelectionModel(ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel; 
		selectionModel.addListSelectionListener(e -> updateSelectedWells());
	}

	public void updateSelectedWells(){
		int[] selectedIndices = selectionModel.getSelectedIndices();
		wellsSelected.clear();
		for(int i = 0; i < selectedIndices.length; i++){
			int index = selectedIndices[i];
			// Indices from the selection model may refer to a list of a different length when
			// updates are disabled, so out-of-range indices are dropped.
			if(index >= 0 && index < wells.size()){ 
				wellsSelected.add(wells.get(index));
			}
		}
		scjp.getMapBlock().setSelectedWells(wellsSelected);
		updateWellMarkers();
		this.setDataOnMapBlock(scjp.getMapBlock());
	}

	public void showBackgroundSelectDialog() {
		Integer lastTemplateId = null; 
		if(helper != null) {
			lastTemplateId = helper.getWellSelectionMapBackgroundTemplateId(projID);
		}
		this.showBackgroundSelectDialog(lastTemplateId);
	}
	
	private void showBackgroundSelectDialog(Integer id) {
		// Without a connected database the dialog is not shown.
		if(sbdb != null && sbdb.isConnected()) {
			DialogMapBlockSelect dialog = new DialogMapBlockSelect(null, true, cm, sbdb);
			try{
				dialog.setWellSupplier(this::getWells);
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
				if (dialog.isOK() && dialog.getSelectedTemplate() != null){
					this.setBackgroundMap(dialog.getSelectedTemplate());
					if(helper != null) {
						helper.setWellSelectionMapBackgroundTemplateId(dialog.getSelectedTemplate().getID(), projID); 
					}
				}
			}
			catch(Exception e){
				SbugsExceptionHandler.showStackError(e, null);
				this.resetMapBackground();
			}
			finally{
				dialog.dispose();
			}
		}
	}

	private void setBackgroundMap(BlockTemplate template) throws SQLException, SBException, IOException {
		if(template.getType() == BlockType.MAP){
			MapBlock newBlock = (MapBlock)ChartFactory.createBlock(this.sbdb, template, null);
			newBlock.disableWellDataPreload();
			newBlock.setPropLegendOrientation(MapBlockProperties.LegendOrientation.NONE);
			
			PanelOcc panelOcc = new PanelOcc(-1);
			// The old layer's listener is removed before the layer is replaced, so the discarded
			// layer can no longer update the marker colours.
			if(this.wellLocLayer != null) wellLocLayer.getProperties().clearPropertyChangeListener();
			wellLocLayer = new LayerWellLocationWithSelection(null, panelOcc, newBlock); 
			this.wellLocLayer.getProperties().setPropertyChangeListener(this);
			newBlock.clearDataLayers();
			newBlock.addLocationWithSelectionPanel(wellLocLayer);
		
			// The label preference is taken from the template's layer settings, while the default
			// map always starts with labels on.
			showLabels = this.wellLocLayer.getProperties().showLabels();
			this.wellLocLayer.getProperties().notifyListenerOfPropertyChanged();

			// The block is installed on the panel before data is set, bounds are fitted and the
			// viewport is updated, because those steps read scjp.getMapBlock() and the panel's
			// chart properties.
			scjp.setMapBlock(newBlock);
			newBlock.setChartWellsSupplier(this::getWells);
			setDataOnMapBlock(newBlock);
			// A new background always zooms to fit the current wells, and any earlier extent is
			// dropped.
			setMapBoundsToFitWells();
			scjp.updateMapBlockViewport();
			updateOutsideMarkerColours();
			onMapUpdate();
			this.repaint();
		}
	}

	public MapBlock getBlock(){
		return scjp.getMapBlock();
	}

	public void resetMapBackground() {
		if(helper != null) {
			// The saved template is cleared for the current projID.
			helper.setWellSelectionMapBackgroundTemplateId(null, projID);
		}

		this.loadDefaultMap();
		setDataOnMapBlock(scjp.getMapBlock());
		repaint();
	}

	private void loadDefaultMap() {
		try {
			setupDefaultBackgroundMapBlock();
		} catch (SQLException | SBException | IOException e) {
			LOGGER.log(Level.SEVERE, "Error resetting well selection panel to default map", e);
		}
	}

	private void setupDefaultBackgroundMapBlock() throws SQLException, SBException, IOException {
		MapBlock block = new MapBlock(this.sbdb, null, null);
		block.disableWellDataPreload();
		PanelOcc p2 = new PanelOcc(-1);
		if(this.wellLocLayer != null) wellLocLayer.getProperties().clearPropertyChangeListener();
		wellLocLayer = new LayerWellLocationWithSelection(null, p2, block); 
		this.wellLocLayer.getProperties().setPropertyChangeListener(this);
		showLabels = true;
		block.addMember(wellLocLayer);
		
		block.getProp().setLegendOrientation(MapBlockProperties.LegendOrientation.NONE);		
		block.addMember(DefaultMapLayerBuilder.buildDefaultMapLayerShape(block, UIColours.DEFAULT_MAP_FILL));
		
		this.scjp.setMapBlock(block);
		block.setChartWellsSupplier(this::getWells);
		setDataOnMapBlock(block);
		updateOutsideMarkerColours();
	}

	private void setDataOnMapBlock(MapBlock b) {
		// No block means nothing to update, and errors while setting data are only logged, so
		// callers carry on.
		if(b == null) return; 
		try{
			b.setData(scjp.getChartProperties());
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "Error setting data on well selection map block",e);
		}
	}

	private void updateOutsideMarkerColours() {
		this.outsideMarkerPanel.setPointColour(wellLocLayer.getProperties().pinColour());
		this.outsideMarkerPanel.setSelectedPointColour(wellLocLayer.getProperties().selectedPinColour());
		this.outsideMarkerPanel.repaint();
	}

	@Override
	public void onPropertyChanged() {
		updateOutsideMarkerColours();
	}

	/*
	 * MAP PROJECTION CODE 
	 */
	public void setMapCRS(CrsCode code) throws SQLException, SBException, IOException {
		this.scjp.getMapBlock().getProp().setCrsCode(code);
		// The block gets a property-change event so it redraws with the new projection before the
		// projection is saved as the user preference.
		this.scjp.getMapBlock().setData(ChartEvent.createPropertyChangeChartEvent(null), new ChartUpdate(scjp.getChartProperties()));
		if(helper != null) {
			helper.setWellSelectionMapProjection(code, projID);
		}
	}

	public boolean isWGS84Projection() {
		if(scjp != null && scjp.getMapBlock() != null) {
			return scjp.getMapBlock().getProp().getCrsCode() == CrsCode.WGS84;
		}
		// With no map block yet, the panel reports WGS84.
		return true; 
	}
	
	/**
	 * disables updates to the list of wells when the list model changes.
	 */
	public void disableUpdates() {
		// While updates are disabled, wells stays as it was until updateWellList is called
		// directly or updates are enabled and the model changes again.
		this.enableUpdates = false;
	}
	
	/**
	 * enables updates to the list of wells, see comment in disableUpdates().
	 */
	public void enableUpdates() {
		this.enableUpdates = true; 
	}
}
