/*
 * Shows an overlay as a grid of taxon cells and lets the user work with it in one of two modes:
 * count mode, where one cell is selected and each cell shows its occurrence counts, and design
 * mode, where a block of cells can be selected, dragged to a new place, filled or removed. Every
 * paint rebuilds the layout helper, the per-genus colours and the list of occupied cells. Later
 * hit tests such as hasData and the drop checks read that list. Mouse input goes to an
 * OverlayMouseSelectionManager, which stores the lasso and drag cells that this panel reads back
 * when painting and moving. The panel observes both the overlay and the current sample detail and
 * repaints on any change to either.
 */
package rensaza.overlay;

import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.well.analysis.Situation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rensaza.FrameRensaza;
import rensaza.ITaxonSelectionChangedListener;
import rensaza.TaxonTransferHandler;

import model3.Overlay;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;
import util.SBPermissionException;

public class OverlayJPanel extends JPanel implements Observer
{

   private final static Logger LOGGER = Logger.getLogger(OverlayJPanel.class.getName());

   private final int lasooStrokeWidth = 2;
   /**
    * Solid stroke for the lasso outline; its width is also passed to the layout helper so the
    * border sits inside the selected cells.
    */
   private final Stroke lasooStroke = new BasicStroke ( this.lasooStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );

   private final int dragTargetStrokeWidth = 3;
   /**
    * Dashed pattern of 3 pixels on and 3 off, used to outline the single cell under the end of a
    * drag.
    */
   private final Stroke dragTargetStroke = new BasicStroke ( this.dragTargetStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {3, 3}, 0 );

   private final int dragAreaWidth = 2;
   private final Stroke dragAreaStroke = new BasicStroke ( this.dragAreaWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
   private final Color dragAreaColour = Color.RED;

   private Overlay overlay;

   public float zoom = 1.0f;
   /**
    * Pixels per millimetre at 72 dots per inch: 72 × 0.03937 inches per mm ≈ 2.835.
    */
   public static final float pixPerMM = 72f * 0.0393700787f;
   public boolean antialias = true;

   final int nControls = 16;

   static final float BAR_HEIGHT = 50f;

   final Color selectedColour = new Color ( 255, 255, 150 );
   final Color loggedColour = new Color ( 230, 230, 255 );
   final Color SBUGSPURPLE = new Color ( 148, 49, 99 );
   final Color bgGrey = new Color ( 240, 240, 240 );

   /**
    * selectedCell holds a cell number, col + row × overlay columns, or -1 when no cell is
    * selected.
    */
   public int selectedCell = -1, lastCell = -1;

   /**
    * True for count mode and false for design mode; the paint code and the selection colouring
    * branch on it.
    */
   boolean countMode = true;
   Smpdtl smpdtl;
   Well well;
   private SBdb db;
   int nCategories = 0;
   /**
    * Maps a genus ID to its border colour. setupTaxonColours rebuilds it on every paint, and it is
    * only read when the overlay has fewer than two categories.
    */
   HashMap<Integer,Color> genColours = new HashMap<Integer,Color>();
   boolean isQuant = true;
   Situation situation = Situation.INSITU;
   boolean isMarker = false;
   boolean isQuestionable = false;
   /**
    * True fills empty cells row by row (left to right, then down); false fills them column by
    * column (top to bottom, then right).
    */
   private boolean insertRow = true;

   private int totaliser = 0;
   boolean showCMF = false;

   private GridLayoutHelper helper;
   private final OverlayCellArtist artist;

   /**
    * Occupied cells found by the last paint; hasData and willMoveDropFit read it, so they reflect
    * the grid as it was last drawn.
    */
   private List<OverlayCellData> cellDataList;
   private final OverlayMouseSelectionManager selectionManager;

   /**
    * Registers the selection manager for both click and motion events before the sample detail is
    * attached. Without a well the panel starts in design mode. The panel adds itself as an
    * observer of the overlay so overlay edits trigger a repaint.
    */
   public OverlayJPanel(SBdb db, Overlay overlay, Well well, Smpdtl smpdtl, boolean cmf) {
      setBackground( Color.WHITE );
      this.db = db;
      this.overlay = overlay;
      this.artist = new OverlayCellArtist(db.getImageRecordService(), db.getImageLoader());

      this.selectionManager = new OverlayMouseSelectionManager(this, overlay, db);
      this.addMouseListener(selectionManager);
      this.addMouseMotionListener(selectionManager);

      this.setSmpdtl(well, smpdtl);
      if(well == null)
         countMode = false;
      this.setTransferHandler ( new TaxonTransferHandler ( db, null ) );
      overlay.addObserver(this);
   }

   public Overlay getOverlay()
   {
      return overlay;
   }

   public void setTotaliser(int n) {
      this.totaliser = n;
   }

   public int getTotaliser() {
      return this.totaliser;
   }

   /**
    * Turns the selected cell number back into a row and column. It returns null when nothing is
    * selected or when that cell is empty.
    */
   public Taxon getSelectedTaxon() throws SQLException {
      if (selectedCell < 0 || overlay == null)
         return null;
      else {
         return overlay.getTaxon(getRow(selectedCell), getCol(selectedCell));
      }
   }

   public TaxonOcc getSelectedOccurrence() throws SQLException {
      if (getSelectedTaxon() != null)
         return smpdtl.getFss(getSelectedTaxon(), situation, isQuestionable ? '?' : 'P',0);
      else
         return null;
   }

   public void moveSelectionDown() {
      moveUpDown(false);
   }

   public void moveSelectionUp() {
      moveUpDown(true);
   }

   public void moveSelectionLeft() {
      moveLeftRight(true);
   }

   public void moveSelectionRight() {
      moveLeftRight(false);
   }

   /**
    * Moves the selection one row only when the new row is inside the grid and holds a taxon;
    * otherwise selectedCell is left as it was. The listeners are told about the taxon in the
    * selected cell either way, so a blocked move still reports the current taxon.
    */
   private void moveUpDown(boolean up) {
      if (selectedCell >= 0) {
         int row = getRow(selectedCell) + (up ? -1 : 1);
         int col = getCol(selectedCell);
         try {
            // Moving up only needs a lower-bound check and moving down only an upper-bound check,
            // since the row changed by just one step in that direction.
            if ((up && row >= 0 )
               || (!up && row < overlay.getRows()))
            {
               // Can only move the cell if it has a taxon
               if (overlay.getTaxon(row, col) != null)
               {
                  // Rebuilds the cell number from the new position; for example, row 2, column 3
                  // in a 5-column grid gives 3 + 2 × 5 = 13.
                  selectedCell = col + row * overlay.getCols();
                  repaint();
               }
            }
            Taxon taxon = overlay.getTaxon(getRow(selectedCell), getCol(selectedCell));
            notifyTaxonSelectionListeners(taxon);
         }
         catch(SQLException ex) {
            Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

   /**
    * Same as moveUpDown but across columns. A blocked move still notifies the listeners with the
    * taxon that is already selected.
    */
   private void moveLeftRight(boolean left) {
      if (selectedCell >= 0) {
         int row = getRow(selectedCell);
         int col = getCol(selectedCell) + (left ? -1 : 1);
         try {
           if ((left && col >= 0)
             || (!left && col <  overlay.getCols()))
           {
             // Can only move the cell if it has a taxon
             if (overlay.getTaxon(row, col) != null)
             {
                selectedCell = col + row * overlay.getCols();
                repaint();
             }
          }
           Taxon taxon = overlay.getTaxon(getRow(selectedCell), getCol(selectedCell));
           notifyTaxonSelectionListeners(taxon);
         }
         catch(SQLException ex) {
           Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

   public void close() {
      // deleteObservers removes every observer of the overlay, not just this panel; the sample
      // detail has only this panel removed.
      overlay.deleteObservers();
      if (smpdtl != null)
         smpdtl.deleteObserver(this);
   }

   public boolean isCountMode()
   {
      return countMode;
   }

   /**
    * Moves the observer registration from the old sample detail to the new one, so only the
    * current sample detail triggers repaints. Passing null detaches the panel without attaching
    * anything.
    */
   public void setSmpdtl(Well w, Smpdtl d) {
      if (w != well) {
         well = w;
      }
      if (d != smpdtl) {
         if (smpdtl != null) smpdtl.deleteObserver(this);
         smpdtl = d;
         if (smpdtl != null)
            smpdtl.addObserver(this);
      }
      repaint();
   }

   @Override
   public void update(Observable obs, Object obj) {
      repaint();
   }

   /**
    * Called during a drag: it records the cell under the drop point as the drag end. It repaints
    * only when that cell changes, so moving within one cell does not redraw the grid. It returns
    * whether the selected block would fit at the new position.
    */
   public boolean setCellMoveDropRange(Point lastPoint, Point dropPoint) throws SQLException {
      Point dropCell = getCell(dropPoint);
      if(selectionManager.getDragEndCell() == null ||
              !selectionManager.getDragEndCell().equals(dropCell))
      {
         selectionManager.setDragEndCell(dropCell);
         repaint();
      }
      return willMoveDropFit();
   }

   /**
    * Returns the bounding box, in cells, of every selected cell. With nothing selected, the
    * minimums stay at the grid size and the maximums at -1, so the width comes out as -columns and
    * the height as -rows.
    */
   private Rectangle getSelectionOutlineRectangle()
   {
      int minCol = overlay.getCols();
      int maxCol = -1;
      int minRow = overlay.getRows();
      int maxRow = -1;
      for (int row = 0; row < overlay.getRows(); row++)
      {
         for (int col = 0; col < overlay.getCols(); col++)
         {
            if (overlay.getSelection(row, col))
            {
               if(col < minCol)
                  minCol = col;
               if(col > maxCol)
                  maxCol = col;
               if(row < minRow)
                  minRow = row;
               if(row > maxRow)
                  maxRow = row;
            }
         }
      }

      return new Rectangle(minCol, minRow, maxCol-minCol+1, maxRow-minRow+1);
   }

   /**
    * Moves the selection's bounding box so that the cell where the drag started lands on the drag
    * end cell. Example: a selection at column 2, row 1, with a drag from (3,2) to (5,4), gives a
    * target starting at column 5-(3-2)=4, row 4-(2-1)=3, with the same size as the selection.
    */
   private Rectangle getDragTargetRectangle()
   {
      if(!selectionManager.areDragCellsSet())
         return null;
      Rectangle selection = getSelectionOutlineRectangle();
      Point dragStart = selectionManager.getDragStartCell();
      Point dragEnd = selectionManager.getDragEndCell();

      int startCol = dragEnd.x - (dragStart.x - selection.x);
      int startRow = dragEnd.y - (dragStart.y - selection.y);

      return new Rectangle(startCol, startRow, selection.width, selection.height);
   }

   /**
    * A drop fits only if the whole target box is inside the grid and every occupied cell in it is
    * itself part of the selection. Overlap with the block's own cells is allowed, because those
    * cells are emptied before the block is written back.
    */
   private boolean willMoveDropFit()
   {
      if(!selectionManager.areDragCellsSet())
         return false;
      Rectangle targetArea = getDragTargetRectangle();
      if(targetArea == null)
         return false;

      if(targetArea.x < 0 || targetArea.x + targetArea.width > overlay.getCols() ||
         targetArea.y < 0 || targetArea.y + targetArea.height > overlay.getRows())
         return false;
      // Now check if the target cells are blank, or are part of the move
      for(int x = targetArea.x; x < targetArea.x + targetArea.width; x++)
      {
         for(int y = targetArea.y; y < targetArea.y + targetArea.height; y++)
         {
            if(hasData(y, x) && !overlay.getSelection(y, x))
               return false;
         }
      }
      return true;
   }

   /**
    * Uses two passes through a grid-sized buffer, so a move onto cells that overlap the block's
    * own position cannot overwrite taxa that have not yet been read. The first pass clears each
    * selected source cell and puts its species at source + offset in the buffer. The second pass
    * writes the buffered IDs into the overlay. The willMoveDropFit check keeps every buffer index
    * inside the grid.
    */
   public void moveSelectedTaxa(Point start) throws SQLException, SBException
   {
      if(!willMoveDropFit() || !selectionManager.areDragCellsSet())
      {
         return;
      }
      Rectangle selection = getSelectionOutlineRectangle();

      Point dragStart = selectionManager.getDragStartCell();
      Point dragEnd = selectionManager.getDragEndCell();
      // The offset is the drag distance in cells; for example, a drag from (3,2) to (5,4) moves
      // every selected taxon 2 columns right and 2 rows down.
      int rowOffset = dragEnd.y - dragStart.y;
      int columnOffset = dragEnd.x - dragStart.x;
      int[][] map = new int[overlay.getRows()][overlay.getCols()];
      // Pull out the selected cells and copy to a buffer
      for(int row = selection.y; row < selection.y + selection.height; row++)
      {
         for(int col = selection.x; col < selection.x + selection.width; col++)
         {
            int speciesId = overlay.getSpecID(row, col);
            if(speciesId > 0 && overlay.getSelection(row, col))
            {
               // Remove the species from the original location
               overlay.setCell(0, row, col);
               // Copy to the target location in the buffer
               map[row + rowOffset][col + columnOffset] = speciesId;
            }
         }
      }
      // Now copy back from the buffer - only when the original location is marked as selected
      for(int row = selection.y + rowOffset; row < selection.y + selection.height + rowOffset; row++)
      {
         for(int col = selection.x + columnOffset; col < selection.x + selection.width + columnOffset; col++)
         {
            if(map[row][col] > 0 && overlay.getSelection(row - rowOffset, col - columnOffset))
            {
               overlay.setCell(map[row][col], row, col);
            }
         }
      }
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }

   /**
    * Paints straight onto the component's graphics instead of calling repaint: the previous drop
    * range is painted white and the new one gray. Both ranges are measured from the current cell
    * contents.
    */
   public void setCellDropRange(Point lastPoint, Point dropPoint, int nItems) throws SQLException
   {
      Graphics2D g = (Graphics2D) getGraphics();
      if (lastPoint != null)
      {
         g.setColor(Color.white);
         paintCellDropRange(g, getCell(lastPoint), nItems);
      }
      g.setColor(Color.gray);
      paintCellDropRange(g, getCell(dropPoint), nItems);
      g.setColor(Color.BLACK);

   }

   /**
    * Marks up to nItems empty cells, starting at the given cell and following the fill order that
    * insertRow selects, which is the same order fillSpecies uses. It stops at the grid's end if
    * there are fewer empty cells than items.
    */
   private void paintCellDropRange ( Graphics2D g, Point cell, int nItems ) throws SQLException
   {
      int x, y, filled = 0;

      if ( insertRow )
      {
         for ( y = cell.y; y < overlay.getRows(); y++ )
         {
            for ( x = cell.x; x < overlay.getCols(); x++ )
            {
               if ( overlay.getSpecID(y,x) == 0 )
               {
                  Rectangle r = helper.getCell(y, x);
                  g.fillRect ( r.x, r.y, r.width, r.height );
                  if ( ++filled >= nItems )
                     return;
               }
            }
            // After the first row the scan restarts at column 0, so only the first row begins
            // part-way along. The Point comes from getCell, so changing it affects only this call.
            cell.x = 0;
         }
      }
      else
      {
         for ( x = cell.x; x < overlay.getCols(); x++ )
         {
            for ( y = cell.y; y < overlay.getRows(); y++ )
            {
               if ( overlay.getSpecID(y,x) == 0 )
               {
                  Rectangle r = helper.getCell(y, x);
                  g.fillRect ( r.x, r.y, r.width, r.height );
                  if ( ++filled >= nItems )
                     return;
               }
            }
            cell.y = 0;
         }
      }
   }

   /**
    * Sorts the taxa using their natural ordering, then places them one per empty cell, starting at
    * the drop cell and following the insertRow order. Taxa whose species ID is already on the
    * overlay are skipped without using up a cell. It returns as soon as the iterator runs out,
    * even if empty cells remain.
    */
   public void fillSpecies(Point start, Collection<Taxon> list) throws SQLException, SBException {
      List taxonList = new ArrayList<Taxon>(list);
      Collections.sort(taxonList);

      Iterator<Taxon> it = taxonList.iterator();
      int x, y;
      Point cell = getCell(start);

      if ( insertRow )
      {
         for ( y = cell.y; y < overlay.getRows(); y++ )
         {
            for ( x = cell.x; x < overlay.getCols(); x++ )
            {
               if ( overlay.getSpecID(y,x) == 0 )
               {
                  while ( it.hasNext() )
                  {
                     int specID = it.next().getSpecID();
                     if ( overlay.hasSpecID(specID) ) continue;
                     overlay.setCell(specID, y,x);
                     break;
                  }
                  if ( !it.hasNext() )
                     return;
               }
            }
            cell.x = 0;
         }
      }
      else
      {
         for ( x = cell.x; x < overlay.getCols(); x++ )
         {
            for ( y = cell.y; y < overlay.getRows(); y++ )
            {
               if ( overlay.getSpecID(y,x) == 0 )
               {
                  while ( it.hasNext() )
                  {
                     int specID = it.next().getSpecID();
                     if ( overlay.hasSpecID(specID) ) continue;
                     overlay.setCell(specID, y,x);
                     break;
                  }
                  if ( !it.hasNext() )
                     return;
               }
            }
            cell.y = 0;
         }
      }
   }

   public void setCountMode() {
      countMode = true;
   }

   /**
    * Clears the single-cell selection, which is only meaningful in count mode, before switching to
    * design mode.
    */
   public void setDesignMode() {
      selectedCell = -1;
      countMode = false;
      repaint();
   }

   /**
    * Discards design edits by clearing the selection and reloading the overlay, then flips the
    * mode. A SQL failure is reported and the mode is left as it was.
    */
   public void overlayEditCancel() {
      try {
         selectedCell = -1;
         overlay.clearSelection();
         overlay.reload();
      countMode = !countMode;
      } catch ( SQLException sql ) {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
   }

   /**
    * Saves the overlay layout and commits the database transaction. A permission failure is shown
    * as a warning, but the mode still flips. A SQL failure skips the flip.
    */
   public void overlayEditOk() {
      try {
         selectedCell = -1;
         overlay.clearSelection();
         try {
            overlay.storeMap();
            commit();
         }
         catch ( SBPermissionException pe )
         {
            JOptionPane.showMessageDialog( this, "Can't update overlay:\n" + pe.getMessage(), "Update Overlay", JOptionPane.WARNING_MESSAGE );
         }
         countMode = !countMode;
      } catch ( SQLException sql ) {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
   }

   public void autoArrange() {
      overlay.clearSelection();
      overlay.autoArrange(insertRow);
      repaint();
   }

   public void removeSelectedTaxon() {
      overlay.clearSelected();
      overlay.clearSelection();
      repaint();
   }

   public void setInsertRowMode() {
      insertRow = true;
   }

   public void setInsertColumnMode() {
      insertRow = false;
   }

   public void commit() throws SQLException {
      db.commit();
   }

   @Override
   public void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      if (overlay == null) return;
      Cursor cursor = null;
      // Shows a wait cursor while painting with images, since drawing them may load images, and
      // restores the previous cursor afterwards.
      if ( overlay.showImages() )
      {
         cursor = getCursor();
         setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
      }
      drawOverlay ( (Graphics2D)g );
      if ( overlay.showImages() )
         setCursor ( cursor );
   }

   /**
    * Linear search through the cells found by the last paint; it returns false before the first
    * paint.
    */
   protected boolean hasData(int row, int col)
   {
      if(this.cellDataList == null || this.cellDataList.isEmpty())
         return false;
      for(OverlayCellData d: cellDataList)
      {
         if(d.getRow() == row && d.getColumn() == col)
            return true;
      }
      return false;
   }

   /**
    * Order matters here. The layout helper and colours must be rebuilt before anything is drawn.
    * The selection fills go down before the cell contents so the text stays on top. The lasso and
    * drag outlines are drawn last so they are not covered.
    */
   private void drawOverlay ( Graphics2D g )
   {
      Rectangle thisVisibleRect = getVisibleRect();
      int lineWidth = 2;
      Dimension visibleSize = new Dimension(thisVisibleRect.width, thisVisibleRect.height);
      // The grid is always stretched to the visible area, so cell sizes change whenever the panel
      // is resized or scrolled.
      this.helper = new GridLayoutHelper(visibleSize, overlay.getRows(), overlay.getCols(), lineWidth);
      setupTaxonColours();

      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      // Draw cell grid
      drawGridlines(g, lineWidth);

      //Find out what cells have taxa in them
      this.cellDataList = buildCellDataList();

      // draw selection outlines when not count Mode
      drawDesignCellSelection(g);
      drawSelectedCell(g);
      //Use cellDataList to determine the text size
      this.artist.setupFontSize(g, this.cellDataList.toArray(new OverlayCellData[this.cellDataList.size()]),
               helper.getBaseCellSize(), overlay.useCodes(), overlay.getMaximiseText());
      for (OverlayCellData cellData: cellDataList)
      {
         Rectangle location = helper.getCell(cellData.getRow(), cellData.getColumn());
         try {
            Taxon taxon = overlay.getTaxon(cellData.getRow(), cellData.getColumn());
            // Cell is only hi-lighted if it contains a count
            if (cellData.getCount().length() > 0)
            {
               int cellNo = getCellNumber(cellData.getRow(), cellData.getColumn());
               // selection cell is different when design mode
               boolean isSelected = false;
               if (countMode)
               {
                  isSelected = (cellNo == selectedCell);
               }
               else
               {
                  isSelected = overlay.getSelection(cellData.getRow(), cellData.getColumn());
               }
               // A cell is shaded only when it holds a count and is not selected: pink if that
               // taxon has a marker occurrence, otherwise the logged colour. Selected cells keep
               // the fill drawn earlier.
               if(!isSelected)
               {
                  g.setColor ( isOccMkr ( taxon ) ? Color.PINK : this.loggedColour );
                  Rectangle cell = helper.getCell(cellData.getRow(), cellData.getColumn());
                  g.fillRect(cell.x, cell.y, cell.width, cell.height);
               }
            }

            g.setColor(getTaxonColour(taxon));
            int boxBorderSize = 2;
            g.setStroke(new BasicStroke(boxBorderSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            // Draw border around the cell
            Rectangle outline = helper.getCellOutline(cellData.getRow(), cellData.getColumn(), boxBorderSize);
            g.drawRect(outline.x, outline.y, outline.width, outline.height);

            artist.drawGridCell(g, location, cellData, overlay.showImages(), overlay.useCodes() );
         }
         catch ( Exception e )
         {
            Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, "Error drawing overlay cell.", e);
            drawStringTokenized ( g, e.getMessage(), location.x, location.y, location.width, location.height );
         }
      }
      if ( !countMode )
      {
         drawSelectionLasoo(g);
         drawDragMoveOutline(g);
      }
   }

   private void drawGridlines(Graphics2D g, int lineWidth) {
     g.setColor(Color.LIGHT_GRAY);
     g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
     for(Line l : helper.getGridlines())
     {
       g.drawLine(l.start.x, l.start.y, l.end.x, l.end.y);
     }
   }

   /**
    * Collects display data for every cell that holds a taxon, in row-major order. A cell whose
    * lookup fails is logged and left out.
    */
   private List<OverlayCellData> buildCellDataList()
   {
      List<OverlayCellData> data = new ArrayList<OverlayCellData>();
      for(int row = 0; row < overlay.getRows(); row++)
      {
         for(int col = 0; col < overlay.getCols(); col++)
         {
            try
            {
               Taxon taxon = overlay.getTaxon(row, col);
               if(taxon == null) continue;
               OverlayCellData d = getTaxonData(row, col, taxon);
               data.add(d);
            }
            catch (SQLException ex)
            {
               Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, "Error occurred retriving overlay taxon.", ex);
            }
         }
      }
      return data;
   }

   private void drawSelectedCell ( Graphics2D g )
   {
      if ( selectedCell < 0 ) return;
      g.setColor ( this.selectedColour );
      int row = getRow(selectedCell),
          col = getCol(selectedCell);
      Rectangle cell = helper.getCell(row, col);
      g.fillRect(cell.x, cell.y, cell.width, cell.height);
   }

   private void drawDesignCellSelection ( Graphics2D g )
   {
      if ( countMode ) return;  // in count mode the selection cell is handled differently
      g.setColor ( this.selectedColour );
      for ( int row = 0; row < overlay.getRows(); row++ )
      {
         for ( int col = 0; col < overlay.getCols(); col++ )
         {
            if ( overlay.getSelection(row, col) )
            {
               Rectangle cell = helper.getCell(row, col);
               g.fillRect(cell.x, cell.y, cell.width, cell.height );
            }
         }
      }
   }

   /**
    * Draws a dashed box on the cell under the drag end. The red outline of the whole destination
    * block is added only when the drop would fit, so the red box shows whether a drop is allowed.
    */
   private void drawDragMoveOutline(Graphics2D g)
   {
      if(!selectionManager.areDragCellsSet())
         return;
      // Draw drag target - a small square at the end of the drag cells
      Point dragEnd = selectionManager.getDragEndCell();

      // Draw drop position
      g.setStroke(this.dragTargetStroke);
      g.setColor(Color.BLACK);
      Rectangle r = helper.getCellOutline(dragEnd.y, dragEnd.x, this.dragTargetStrokeWidth);
      g.drawRect(r.x, r.y, r.width, r.height);

      // Draw drop destination if it will fit
      if(willMoveDropFit())
      {
         Rectangle targetArea = getDragTargetRectangle();
         // Draw destination area
         g.setStroke(this.dragAreaStroke);
         g.setColor(this.dragAreaColour);

         r = helper.getSelectionBorder(targetArea, this.dragTargetStrokeWidth);
         g.drawRect(r.x, r.y, r.width, r.height);
      }
   }

   // Draws the selection box (lasoo)
   private void drawSelectionLasoo(Graphics2D g)
   {
      if(selectionManager.getSelectionStartCell() == null ||
              selectionManager.getSelectionEndCell() == null)
         return;

      Point start = selectionManager.getSelectionStartCell();
      Point end =selectionManager.getSelectionEndCell();

      int minX = Math.min(start.x, end.x);
      int maxX = Math.max(start.x, end.x);
      int minY = Math.min(start.y, end.y);
      int maxY = Math.max(start.y, end.y);

      Rectangle lasoo = new Rectangle(minX,minY,maxX - minX + 1,maxY - minY + 1);
      g.setColor(Color.BLACK);
      g.setStroke(this.lasooStroke);

      Rectangle border = helper.getSelectionBorder(lasoo, this.lasooStrokeWidth);
      g.drawRect(border.x, border.y, border.width, border.height);
   }

   /**
    * The genus text is removed from the front of the full name, and the author string is removed
    * from the end when present, leaving the epithet part as the taxon text. A type image set is
    * looked up only when images are shown; a runtime failure there is logged and the cell is drawn
    * without an image.
    */
   private OverlayCellData getTaxonData(int row, int col, Taxon taxon)
   {
      String taxonString = null;
      String genusString = null;

      if ( taxonString == null || taxonString.length() == 0 )
      {
         genusString = taxon.getGenus().toString(false);
            taxonString = taxon.toString(false, false);
            taxonString = taxonString.substring(genusString.length()).trim();
            String author = taxon.getAuthorString(false);
            if (author != null && author.length() > 0 && taxonString.endsWith(author)) {
               taxonString = taxonString.substring(0, taxonString.length() - author.length());
            }
      }

      ImageSet imageSet = null;
      if ( overlay.showImages() )
      {
         try {
           int typeImageSetID = db.getTaxonImageService().getTypeImageSetID(taxon.getSpecID());
           if (typeImageSetID > 0)
           {
             imageSet = new ImageSet(typeImageSetID);
           }
         } catch (RuntimeException ex) {
           Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, "Error retrieving taxon type image", ex);
         }
      }
      return new OverlayCellData(row, col, genusString, taxonString, taxon.getAlphaCode(), getOccurrenceString(taxon), imageSet);
   }

   /**
    * Joins every occurrence of this exact Taxon object (compared by reference) with commas. Each
    * part shows the total count, or the sub-abundance when the total is zero, followed by '?' for
    * questionable identification and 'Rw' for reworked. For example, totals 12 (questionable) and
    * 3 give "12?,3". ' Cv' is added when the last matching occurrence is caved. Without a sample
    * detail the result is empty.
    */
   private String getOccurrenceString(Taxon taxon) {
      String occString = "";
      if(smpdtl != null)
      {
         boolean cv = false; //assume loose
         for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
            if (occ.getTaxon() == taxon ) {
               cv = occ.getCaved();
               if (occ.getTotalCount() > 0) {
                  occString += (occString.length() > 0 ? "," : "") + occ.getTotalCount();
                  occString += occ.getIdentType() == '?' ? "?" : "";
                  occString += occ.getReworked() ? "Rw" : "";
               } else {
                  occString += (occString.length() > 0 ? "," : "") + occ.getSubAbund(true);
                  occString += occ.getIdentType() == '?' ? "?" : "";
                  occString += occ.getReworked() ? "Rw" : "";
               }
            }
         }
         if (cv) {
            occString += " Cv";
         }
      }
      return occString;
   }

   /**
    * True if any occurrence of this Taxon object is flagged as a marker. It is only called when
    * the count string is non-empty, which requires a sample detail.
    */
   private boolean isOccMkr(Taxon taxon) {
      boolean mkr = false;
      for ( TaxonOcc occ : smpdtl.getOccurUnsorted() ) {
         if ( occ.getTaxon() == taxon  ) {
            if ( occ.isMarker() ) {
               mkr = true;
               break;
            }
         }
      }
      return mkr;
   }

   /**
    * With two or more categories the border colour comes from the taxon's category, or white if
    * that category has no colour. Otherwise the colour comes from the genus map that
    * setupTaxonColours fills during the same paint.
    */
   private Color getTaxonColour(Taxon taxon) throws SQLException
   {
     if(nCategories >= 2) {
       Color c = db.getCategory(taxon.getCatMnem()).getColour();
       if (c == null)
         return Color.WHITE;
       else
         return c;
     }
     else {
       return genColours.get(taxon.getGenID());
     }
   }

   /**
    * Counts the distinct categories on the grid and collects every genus ID. Only when there are
    * fewer than two categories does it give each genus its own colour.
    */
   private void setupTaxonColours() {
     HashSet<String> cats = new HashSet<String>();
     genColours.clear();
     for (int row = 0; row < overlay.getRows(); row++)
     {
       for (int col = 0; col < overlay.getCols(); col++)
       {
          try
          {
             Taxon taxon = overlay.getTaxon ( row, col );
             if (taxon == null)
                continue;

             String catMnem = taxon.getCatMnem();
             cats.add(catMnem);

            genColours.put(taxon.getGenID(), Color.WHITE);
          }
          catch (SQLException ex)
          {
             Logger.getLogger(OverlayJPanel.class.getName()).log(Level.SEVERE, "Exception in setupTaxonColours()", ex);
         }
       }
     }
     nCategories = cats.size();
     // Create the colours if there ia no category or only one category
     if(nCategories < 2)
     {
       int nGenera = genColours.size();
       //Find a colour increment
       int colourInc = 0x1000000 / ( nGenera + 4 );
       Iterator<Integer> it = genColours.keySet().iterator();
       int i = 0;
       Color c = null;
       while(it.hasNext()) {
         if(c == null)
           c = Color.black;
           else
           c = new Color(c.getRGB() + colourInc);
           genColours.put(it.next(), c);
       }
     }

  }

  /**
   * Fits an error message into a cell. Text that fits is centred horizontally. Text with several
   * words is split into one line per word, and each line is drawn by a recursive call in a band of
   * height/words, with the font reduced if the lines would not fit. A single word that is too wide
   * is either cut one character at a time (when maximised text is on) or drawn in a font made 1
   * point smaller each pass until it fits.
   */
  private void drawStringTokenized ( Graphics2D g, String string, int left, int top, int width, int height ) {
      int fWidth = g.getFontMetrics().stringWidth(string);
      int fHeight = g.getFontMetrics().getHeight();
      if (fWidth < width) {
        left = left + width / 2 - fWidth / 2;
      }
      else {
        StringTokenizer tok = new StringTokenizer(string);
        if (tok.countTokens() > 1) {
          Font saveFont = g.getFont();
          if (height < fHeight * tok.countTokens()) {
            g.setFont(new Font(saveFont.getFontName(), saveFont.getStyle(), (int) ( (float) height / tok.countTokens())));
          }
          // Each word gets an equal band; for example, height 60 with 3 words gives bands of 20,
          // each line starting 16 pixels below the last.
          height = (int) ( (float) height / tok.countTokens());
          while (tok.hasMoreTokens()) {
            drawStringTokenized(g, tok.nextToken(), left, top - height / 6, width, height);
            top += height * 5 / 6;
          }
          g.setFont(saveFont);
          return;
        }
        if (overlay.getMaximiseText()) {
         do {
           if (string.length() < 2)
             break;
           string = string.substring(0, string.length() - 1);
           fWidth = g.getFontMetrics().stringWidth(string);
         }
         while (fWidth > width);
      }
      else {
         do {
          Font saveFont = g.getFont();
          g.setFont(new Font(saveFont.getFontName(), saveFont.getStyle(), saveFont.getSize() -1 ));
          fWidth = g.getFontMetrics().stringWidth(string);
        }
        while (fWidth > width);
      }
    }
    // Centres the text vertically using the font height measured before any font shrink.
    top += height / 2 + fHeight / 2;
    g.drawString(string, left, top);

  }

  /**
   * Maps a pixel to a cell in proportion to the visible size; for example, y = 130 in a
   * 400-pixel-high view with 8 rows gives (130/400) × 8 = 2.6, which is truncated to row 2.
   */
  Point getCell(MouseEvent evt) {
    Rectangle grid = new Rectangle(getVisibleRect().x, getVisibleRect().y, getVisibleRect().width, getVisibleRect().height);
    int row = (int) ( (float) evt.getY() / (float) grid.height * overlay.getRows());
    int col = (int) ( (float) evt.getX() / (float) grid.width * overlay.getCols());
    return new Point ( col, row );
  }

  protected int getCellNumber ( MouseEvent evt ) {
    Point cellPoint = getCell(evt);
    return cellPoint.x + cellPoint.y * overlay.getCols();
  }

  Point getCell ( Point location ) {
    Rectangle grid = new Rectangle(getVisibleRect().x, getVisibleRect().y, getVisibleRect().width, getVisibleRect().height);
    int row = (int) ( (float) location.getY() / (float) grid.height * overlay.getRows());
    int col = (int) ( (float) location.getX() / (float) grid.width * overlay.getCols());
    return new Point ( col, row );
  }

  /**
   * Splits a cell number into row and column; for example, cell 13 in a 5-column grid gives row
   * 13/5 = 2 and column 13 − 10 = 3.
   */
  private int getRow(int selectedCell) {
    return selectedCell / overlay.getCols();
  }

  private int getCol(int selectedCell) {
    return selectedCell - getRow ( selectedCell ) * overlay.getCols();
  }

  private int getCellNumber ( int row, int col ) {
    return col + ( row * overlay.getCols() );
  }

  private final List<ITaxonSelectionChangedListener> taxonListeners = new ArrayList();

  /**
   * Ignores a listener that is already registered, so each listener is notified at most once per
   * change.
   */
  public void addTaxonSelectionListener(ITaxonSelectionChangedListener listener)
  {
      if(!this.taxonListeners.contains(listener))
            this.taxonListeners.add(listener);
  }

  public void clearSelectionListeners() {
    this.taxonListeners.clear();
  }

  protected void notifyTaxonSelectionListeners(Taxon selectedTaxon)
  {
    for(ITaxonSelectionChangedListener listener : this.taxonListeners)
    {
        listener.selectedTaxonChanged(selectedTaxon);
    }
  }

  private final List<ITaxonDoubleClickListener> taxonClickListeners = new ArrayList();
  public void addTaxonDoubleClickListener(ITaxonDoubleClickListener listener) {
    if(!this.taxonClickListeners.contains(listener))
      this.taxonClickListeners.add(listener);
  }

  public void clearClickListeners() {
    this.taxonClickListeners.clear();
  }

  /**
   * Passes which mouse button was used on to every registered double-click listener, in the order
   * they were added.
   */
  protected void notifyTaxonClickListeners(Taxon selectedTaxon, boolean isLeftMouseButton)
  {
    for(ITaxonDoubleClickListener listener : this.taxonClickListeners)
    {
      listener.taxonDoubleClicked(selectedTaxon, isLeftMouseButton);
    }
  }

}
