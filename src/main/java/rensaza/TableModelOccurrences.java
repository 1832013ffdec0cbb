/*
 * Presents the occurrences of one sample detail (smpdtl) as rows of a Swing table. Saved TaxonOcc
 * entries come first, followed by TaxonOcc.Builder entries from the unsaved list, so any row index
 * at or above smpdtl.getNOccs() is offset into unsaved. getValueAt serves display values. Edits to
 * the coarse, medium and fine counts go through setValueAt, which posts an undoable edit, commits
 * the well's data model and refreshes the table; an unsaved row stops being unsaved by being
 * inserted. smpdtl and well must be set, and setupTable run, before rows are shown or edited,
 * while pruneUnsaved drops builders that now match saved occurrences.
 */
package rensaza;

import com.stratadata.model3.well.analysis.Situation;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoableEditSupport;

import rensaza.table.CountRenderer;
import rensaza.table.ImageIconRenderer;
import rensaza.table.MarkerRenderer;
import rensaza.table.cell.renderer.PercentageFillCellRenderer;
import rensaza.uiutil.ImageCacheTooltip;
import rensaza.uiutil.icon.IconFactory;

import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

public class TableModelOccurrences extends TableModelSB {
    
	private static final Logger LOGGER = Logger.getLogger(TableModelOccurrences.class.getName());
	
	/**
	 * Indexed by the COL_ constants below, and getColumnCount returns this array's length, so the
	 * constants, these titles and defaultColumnWidths must stay in the same order and have the
	 * same count.
	 */
	static final String[] columnTitles    = {"Mkr?", "Cat.", "Image", "Name", "Code",  "Situation", "?", "Abund.", "Coarse", "Medium", "Fine", "Total", "Type", "Preserv.", "Colour", "Comments", "Ratio"};
	/**
	 * One width per title, in model order; setDefaultColumnWidths copies it into the working
	 * widths before zeroing columns that are hidden without splits.
	 */
	private static final int[] defaultColumnWidths = {     10,     20,      20,    120,   30,   10,    10,     20,     20,       20,    20,     20,     40,      50,       20,        70,   20};
    
    /**
     * Model column indices; they stay fixed when the user drags columns, so code that touches view
     * columns converts them with convertColumnIndexToView.
     */
    static final int COL_MARKER = 0;
    static final int COL_CAT = 1;
    static final int COL_IMAGE = 2;
    static final int COL_NAME = 3;
    static final int COL_ALPHACODE = 4;
    static final int COL_SITU = 5;
    static final int COL_QUESTION = 6;
    static final int COL_ABUND= 7;
    static final int COL_COARSE = 8;
    static final int COL_MEDIUM = 9;
    static final int COL_FINE = 10;
    static final int COL_AGG = 11;
    static final int COL_SPECTYPE = 12;
    static final int COL_PRESERV = 13;
    static final int COL_COLOUR = 14;
    static final int COL_COMMENTS = 15;
    static final int COL_PERCENTAGE = 16;

    private ImageCacheTooltip imageTooltip;

    @Override
    public String[] getColumnTitles() {
    	return columnTitles;
    }
    @Override
    String[] getColumnTitles(JTable table) {
        String titles = "";
        for (int i = 0; i<columnTitles.length; i++)
            titles += table.getColumnModel().getColumn(table.convertColumnIndexToView(i)).getHeaderValue() + ",";
        return titles.split(",");
    }
    @Override
    public final String getPrefString() { // used for pref file keys
        return "TMOCCURREN";
    }
    @Override
    public final String getPrefOrderString() {
        return "TOOCCURREN";
    }
    @Override
    public final String getAutoResizeString() {
        return "TAROCCUR";
    }
    
    @Override
    public int[] getDefaultColumnWidths() { return defaultColumnWidths; }

	/**
	 * The sample detail whose occurrences form the rows; while it is null the table reports zero
	 * rows and getValueAt returns null.
	 */
	Smpdtl smpdtl = null;
    /**
     * Needed only for edits: it supplies the well ID, the write-permission check, and the data
     * model that is committed or rolled back.
     */
    Well well = null;
    /**
     * When false, the coarse and fine columns are read-only and setDefaultColumnWidths hides them
     * together with the total column.
     */
    boolean splits = false;
    /**
     * Combined with splits to decide which count columns are editable and how their renderers are
     * built.
     */
    private boolean logging = false;
    /**
     * Collects the edits returned by incrementOcc and insertOccurrence, so registered listeners
     * can undo count changes.
     */
    final UndoableEditSupport undoSupport = new UndoableEditSupport();
    /**
     * Builders shown after the saved rows; created lazily by addUnsaved, so it stays null until
     * the first unsaved occurrence is added.
     */
    LinkedList<TaxonOcc.Builder> unsaved = null;

    public void addUnsaved(TaxonOcc.Builder occ) {
        if (unsaved==null)
            unsaved = new LinkedList<>();
        unsaved.add(occ);
    }
    
    /**
     * Acts only on an actual change, then reapplies setSplits with the current splits value so the
     * count renderers are rebuilt with the new logging flag.
     */
    public void setLogging(boolean logging, JTable table) {
        if (logging != this.logging){
            this.logging = logging;
            setSplits(table, splits);
        }
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getRowCount() {
    	if( smpdtl == null )
            return 0;
        // Example: with 5 saved occurrences and 2 unsaved builders the table has 7 rows, and rows
        // 5 and 6 map to unsaved indices 0 and 1.
        return smpdtl.getNOccs() + (unsaved != null ? unsaved.size() : 0);
    }

    @Override
    public Object getValueAt( int row, int col ) {
        if( smpdtl == null )
            return null;
       
        final TaxonOcc occurrence;
        final TaxonOcc.Builder builder;
        final boolean saved;
        // Exactly one of occurrence or builder is set, and saved records which one each case below
        // reads.
        if (row < smpdtl.getNOccs()){
            occurrence = smpdtl.getOccur(row);
            builder = null;
            saved = true;
        } else {
            occurrence = null;
            builder =  unsaved.get(row - smpdtl.getNOccs());
            saved = false;
        }

        if( occurrence == null && builder == null )
            return null;
        
        switch( col ) {
            case COL_CAT:
                return saved ? occurrence.getTaxon().getCatMnem() : builder.getTaxon().getCatMnem();
            case COL_MARKER:
                return saved ? occurrence.isMarker() : builder.isMarker();
            case COL_SITU:
                return saved ? occurrence.getSituation().getAbr() : builder.getSituation().getAbr();
            case COL_NAME:
                return saved ? occurrence.getTaxon() : builder.getTaxon();
            case COL_ALPHACODE:
                return (saved ? occurrence.getTaxon() : builder.getTaxon()).getAlphaCode();
            case COL_ABUND:
                // show a + sign for occurrences outside the count
                if (saved && occurrence.isOutsideCount())
                    return "+";
                else
                    return saved ? occurrence.getSubAbund() : builder.getSubAbund();
            // The total is computed only for saved rows; unsaved rows show an empty string, and a
            // database failure is shown as the exception text in the cell.
            case COL_AGG:
                try {
                    return saved ? "" + getOccDerivedCount(occurrence) : "";
                } catch (SQLException sqle){
                    return sqle.toString();
                }
            case COL_SPECTYPE:
                try {
                    return saved ? occurrence.getSpecTypeString() : builder.getSpecTypeString();
                } catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_COLOUR:
                return saved ? occurrence.getColour() : builder.getColour();
            case COL_PRESERV:
                return saved ? occurrence.getPreservation() : builder.getPreservation();
            case COL_COMMENTS:
                return saved ? occurrence.getComment() : builder.getComment();
            // Share of this occurrence's derived count in the sum over all saved rows. For
            // example, 12 out of a total of 48 gives 0.25. The cell is null for unsaved rows, when
            // the total is zero (which avoids dividing by zero), and when a failure is logged.
            case COL_PERCENTAGE:
                if (occurrence != null) {
                    try {
                        int occTotal = getOccDerivedCount(occurrence);
                        int totalCount = getTotalDerivedCount();
                        if(totalCount == 0)
                            return null;
                        return (float)occTotal / totalCount;
                    } catch( Exception e ) {LOGGER.log(Level.SEVERE, null, e );}
                }
                return null;
            case COL_FINE:
                return saved ? occurrence.getFine() : builder.getFine();
            case COL_MEDIUM:
                return saved ? occurrence.getMedium() : builder.getMedium();
            case COL_COARSE:
                return saved ? occurrence.getCoarse() : builder.getCoarse();
            // Saved occurrences are questionable when their identification type is '?', and
            // builders report it through isQuestionable.
            case COL_QUESTION:
                if (saved ? occurrence.getIdentType() == '?' : builder.isQuestionable())
                    return "?";
                else
                    return "";
            // The cell holds the image set ID that ImageIconRenderer and ImageCacheTooltip use for
            // this column; unsaved rows have none.
            case COL_IMAGE:
                return saved ? occurrence.getImageSetID() : null;
            // Every index from 0 to 16 has a case above, so this is reached only for column
            // indices outside the model.
            default:
                return "Error col: " + col;
        }
    }
    
    /**
     * Counting artifacts contribute nothing. Other occurrences get their count from the abundance
     * scheme found through the sample header's scheme ID (null if none is found) and the sample's
     * coarse, medium and fine values, and the result is truncated to int.
     */
    private int getOccDerivedCount(TaxonOcc occ) throws SQLException {
        if (occ.isCountingArtifact())
            return 0;
        else
            return (int)occ.getDerivedCount(
                            smpdtl.getDatabase().getAbundanceSchemeService().findAbundanceScheme(
                                                    smpdtl.getHeader().getAbnSchID()).orElse(null),
                                    smpdtl.getCoarse(),smpdtl.getMedium(),smpdtl.getFine());
    }
    /**
     * Loops over all rows but adds only saved, non-artifact occurrences, so unsaved builders never
     * affect the percentage column.
     */
    private int getTotalDerivedCount() throws SQLException {
        int total = 0;
        for (int row = 0; row < getRowCount(); row++) {
            if (row < smpdtl.getNOccs()) {
                TaxonOcc occ = smpdtl.getOccur(row);
                if (!occ.isCountingArtifact())
                    total += getOccDerivedCount(occ);
            }
        }
        return total;
    }

    /**
     * Returns a TaxonOcc for saved rows and a TaxonOcc.Builder for unsaved ones, so callers must
     * check the type or use getSaved; it returns null when smpdtl is null.
     */
    public Object getOcc(int row) {
        Object occurrence = null;
         if( smpdtl != null )
            if (row < smpdtl.getNOccs())
                occurrence = smpdtl.getOccur(row);
            else
                occurrence = unsaved.get(row - (smpdtl.getNOccs()));
        else
            System.out.println("Warning: smpdtl null in TableModelOcc.getOcc");
        return occurrence;
    }

    public boolean getSaved(int row) {
        return row < smpdtl.getNOccs() ? true : false;
    }
    
    /**
     * Taxon and situation are compared by reference here, whereas pruneUnsaved compares taxa by
     * spec ID.
     */
    public boolean hasUnsaved(Taxon taxon, boolean isQuestionable, Situation situation, int specType) {
        if( unsaved != null) {
            for(TaxonOcc.Builder occ : unsaved) {
                if (occ.getTaxon()==taxon && occ.isQuestionable() == isQuestionable &&
                        occ.getSituation()==situation && occ.getSpecType()==specType)
                    return true;
            }
        }
        return false;
    }
    
   
    /**
     * Only the three count columns are handled; other columns fall through the switch unchanged. A
     * null value counts as 0, and text that is not an integer throws NumberFormatException, which
     * reaches the catch below and causes a rollback.
     */
    @Override
    public void setValueAt(Object obj, int row, int col) {
        try {
            if( smpdtl == null )
                return;
            if( well == null )
                System.out.println("Warning: well null in TableModelOcc.setValueAt");
            else {
                final TaxonOcc occurrence;
                final TaxonOcc.Builder builder;
                final boolean saved;
                if (row < smpdtl.getNOccs()){
                    occurrence = smpdtl.getOccur(row);
                    builder = null;
                    saved = true;
                } else {
                    occurrence = null;
                    builder =  unsaved.get(row - smpdtl.getNOccs());
                    saved = false;
                }
                
                switch( col ) {
                    case COL_COARSE: // coarse
                        final int coarse = ((obj!=null) ? Integer.parseInt(obj.toString()) : 0);
                        // A saved occurrence is changed by the difference from its stored value.
                        // For example, a stored coarse count of 3 and an entry of 5 give an
                        // increment of 2. An unsaved builder is inserted for any nonzero entry.
                        if (saved && coarse != occurrence.getCoarse() || !saved && coarse != 0) {
                            if (saved)
                                undoSupport.postEdit(smpdtl.incrementOcc( well.getWellID(), smpdtl.getSample().getSampID(), occurrence, 1,
                                                            coarse - occurrence.getCoarse(), true ));
                            else {
                                // The builder leaves the unsaved list before insertion so that,
                                // once saved, it is not listed twice; the new value is set on it
                                // first so it is inserted with that count.
                                unsaved.remove(builder);
                                builder.coarse(coarse);
                                undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                            }
                            // The commit is followed by notifying observers and firing a data
                            // change, so getRowCount is re-evaluated once the inserted builder has
                            // moved to the saved rows.
                            well.getDataModel().commit();
                            smpdtl.notifyObservers();
                            fireTableDataChanged();
                        }
                        break;
                    case COL_MEDIUM: // medium
                        final int medium = ((obj!=null) ? Integer.parseInt(obj.toString()) : 0);
                        if (saved && medium != occurrence.getMedium() || !saved && medium > 0) {
                            // an unsaved occurrence is only inserted once it has a positive medium count
                            if (saved)
                                undoSupport.postEdit(smpdtl.incrementOcc( well.getWellID(), smpdtl.getSample().getSampID(), occurrence, 2,
                                                            medium - occurrence.getMedium(), true ));
                            else {
                                unsaved.remove(builder);
                                // The medium count is written through the builder's count setter
                                // rather than a dedicated medium setter.
                                builder.count(medium);
                                undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                            }

                            smpdtl.notifyObservers();

                            well.getDataModel().commit();
                            fireTableDataChanged();
                        }
                        break;
                    case COL_FINE: // fine
                        final int fine = ((obj!=null) ? Integer.parseInt(obj.toString()) : 0);
                        // Uses the same rule as the coarse column: saved rows change by the
                        // difference, and unsaved rows are inserted for any nonzero entry.
                        if (saved && fine != occurrence.getFine() || !saved && fine != 0) {
                            if (saved)
                                undoSupport.postEdit(smpdtl.incrementOcc( well.getWellID(), smpdtl.getSample().getSampID(), occurrence, 3,
                                                            fine - occurrence.getFine(), true ));
                            else {
                                unsaved.remove(builder);
                                builder.fine(fine);
                                undoSupport.postEdit(smpdtl.insertOccurrence(builder, well.getWellID()));
                            }
                            well.getDataModel().commit();

                            smpdtl.notifyObservers();

                            fireTableDataChanged();
                        }
                        break;
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
            // Any failure during an edit, including bad number input, rolls back the well's data
            // model so a partial change is not kept.
            well.getDataModel().doRollback();
        }
    }
    
    /**
     * Coarse and fine need splits, logging and write permission; medium needs only logging and
     * write permission. If the permission check itself fails with SQLException, the cell is
     * treated as read-only.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        try {
            switch (col) {
                case COL_COARSE:
                case COL_FINE:
                    return splits && logging && well.canWrite(well.getDataModel(), null);
                case COL_MEDIUM:
                    return logging && well.canWrite(well.getDataModel(), null);
                default:
                    return false;
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
            return false;
        }
    }

    /**
     * The Integer class for the image column lets its renderer receive the image set ID; Float
     * matches the percentage values, and Boolean matches the marker flag.
     */
    @Override
    public Class getColumnClass( int col ) {
        switch( col ) {
            case COL_NAME:
                return Taxon.class;
            case COL_MARKER:
                return Boolean.class;
            case COL_COARSE:
            case COL_MEDIUM:
            case COL_FINE:
            case COL_IMAGE:
                return Integer.class;
            case COL_PERCENTAGE:
                return Float.class;
            default:
                return String.class;
        }
    }
    
    void setupTable(JTable jTableOccurrences, boolean splits, boolean logging, final SBdb sbdb) {
        
        // Base-class initialisation runs first; the renderers, the editor and the column flags are
        // configured next, and the saved column order is restored last.
        init(jTableOccurrences, sbdb);

        jTableOccurrences.setBackground(Color.WHITE);
        
        jTableOccurrences.getColumnModel().getColumn(COL_MARKER).setCellRenderer(new MarkerRenderer());
        jTableOccurrences.getColumnModel().getColumn(COL_PERCENTAGE).setCellRenderer(new PercentageFillCellRenderer());

        // A single borderless, left-aligned text editor is shared by the three count columns; the
        // text it yields is parsed by setValueAt.
        JTextField f = new JTextField();
        f.setHorizontalAlignment(SwingConstants.LEFT);
        f.setBorder(null);
        DefaultCellEditor dce = new DefaultCellEditor(f);
        jTableOccurrences.getColumnModel().getColumn(COL_COARSE).setCellEditor(dce);
        jTableOccurrences.getColumnModel().getColumn(COL_MEDIUM).setCellEditor(dce);
        jTableOccurrences.getColumnModel().getColumn(COL_FINE).setCellEditor(dce);
        
        // Assigned directly rather than through setLogging so the renderers built by the following
        // setSplits call already see the new flag.
        this.logging = logging;
        
        // initialise table
        setSplits(jTableOccurrences, splits);

        // show saved and unsaved occurrences differently
        jTableOccurrences.getColumnModel().getColumn(COL_NAME).setCellRenderer(new DefaultTableCellRenderer() {
            // Background colours used only for unsaved rows, with one for selected and one for
            // unselected rows.
            private final Color unsavedSelected = new Color(51,102,204);
            private final Color unsavedUnselected = new Color(255, 255, 204);
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int viewRow, int column) {

                // Taxa are shown through their toString variant with the alpha-code flag; any
                // other value is passed through unchanged.
                Object rendererValue = value instanceof Taxon ? ((Taxon)value).toString(false,Taxon.includeAlphaInString,false) : value;

                if (table.getModel() instanceof TableModelOccurrences) {
                    // The view row is converted to a model row so that sorting cannot mix up saved
                    // and unsaved rows; unsaved names also get " UNSAVED" appended.
                    int row = table.convertRowIndexToModel(viewRow);
                    final boolean saved = row < smpdtl.getNOccs();
                    setBackground(saved ?
                                    isSelected ? table.getSelectionBackground() : table.getBackground() :
                                    isSelected ? unsavedSelected : unsavedUnselected);
                    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                    setValue(saved ? rendererValue : rendererValue + " UNSAVED");
                    return this;
                } else
                    return super.getTableCellRendererComponent(table, rendererValue, true, true, viewRow, column);
            }            
        });
        
        // Outline camera icons at 14 pixels, with one variant for selected cells.
        Icon cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", 14);
        Icon cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", 14);
        jTableOccurrences.getColumnModel().getColumn(COL_IMAGE).setCellRenderer(new ImageIconRenderer(cameraOutlineIcon,cameraOutlineIconSelected));
        
        // The tooltip handles both mouse motion and mouse clicks on the image column, and it is
        // kept in a field so its cached images can be cleared later.
        imageTooltip = new ImageCacheTooltip(jTableOccurrences, COL_IMAGE, sbdb.getImageRecordService(), sbdb.getImageLoader());
        jTableOccurrences.addMouseMotionListener(imageTooltip);
        jTableOccurrences.addMouseListener(imageTooltip);
        
        restoreColumnOrder(jTableOccurrences);
    }
    
    /**
     * Columns are looked up by converting model indices to view positions, so this still works
     * after the user reorders them. Each CountRenderer gets the same flag combination that
     * isCellEditable checks, minus the write permission.
     */
    void setSplits(JTable jTableOccurrences, boolean splits) {
                
        this.splits = splits;
        
        TableColumnModel columns = jTableOccurrences.getColumnModel();
        TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_COARSE));
        TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_MEDIUM));
        TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(COL_FINE));
        
        coarseCol.setCellRenderer(new CountRenderer(logging && splits));
        mediumCol.setCellRenderer(new CountRenderer(logging));
        fineCol.setCellRenderer(new CountRenderer(logging && splits));        
        
        // without splits the "Medium" column is headed "Counts"
        mediumCol.setHeaderValue(splits ? columnTitles[COL_MEDIUM] : "Counts");
    }
    
    /**
     * Requires setupTable to have run first, since imageTooltip is created there.
     */
    public void clearCachedImage(int imageSetID) {
        imageTooltip.clearImageSet(imageSetID);
    }
    /**
     * Drops the cached images of all occurrences of the current smpdtl.
     */
    public void clearCachedImagesForCurrentSmpdtl() {
        for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
            imageTooltip.clearImageSet(occ.getImageSetID());
        }
    }
    
    @Override
    void setDefaultColumnWidths() {
        // Starts the working widths from the defaults on every call, so widths hidden while splits
        // were off reappear once splits are on again.
        System.arraycopy(getDefaultColumnWidths(), 0, getColumnWidths(), 0, getDefaultColumnWidths().length);
        
        // without splits, hide the coarse, fine and total columns
        if (splits==false){
            getColumnWidths()[COL_COARSE] = 0;
            getColumnWidths()[COL_FINE] = 0;
            getColumnWidths()[COL_AGG] = 0;
        }
    }
    
    @Override
    public void setupTable(JTable table, final SBdb sb) { // never use this instead of the one with logging flag
        // When Java assertions are disabled this call does nothing, so the table is left
        // unconfigured.
        assert false;
    }
    
    /**
     * go through the unsaved list of TaxonOccs for the current smpdtl (global),
     * and if they now exist in the (saved) occurrence list, remove them from the
     * unsaved list.
     */
    public boolean pruneUnsaved() { 
        if (unsaved==null)
            return false;
        boolean wasPruned = false;
        for (ListIterator<TaxonOcc.Builder> it = unsaved.listIterator(); it.hasNext();) {
            TaxonOcc.Builder unsavedOcc = it.next();
            // Taxa are matched by spec ID, so equal taxa held as different objects still count as
            // the same.
            for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                // taxon, situ, question, and spec type match
                if (occ.getTaxon().getSpecID() == unsavedOcc.getTaxon().getSpecID() &&
                      occ.getSituation() == unsavedOcc.getSituation() &&
                      occ.getQuestionable()==unsavedOcc.isQuestionable() &&
                      occ.getSpecType() == unsavedOcc.getSpecType() ) {
                    // Removing through the iterator avoids ConcurrentModificationException, and
                    // the break stops checking further saved occurrences for a builder already
                    // removed.
                    it.remove();
                    wasPruned = true;
                    break;
                }
            }
        }
        // True when at least one builder was dropped, which tells callers whether the row count
        // has shrunk.
        return wasPruned;
    }
}
