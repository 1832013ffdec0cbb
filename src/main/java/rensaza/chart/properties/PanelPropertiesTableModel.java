/*
 * A two-column Swing table model that shows and edits the properties of either a panel template or
 * a chart panel that has no template. The table starts with eight fixed rows: two header rows and
 * six panel-occurrence rows (caption, subcaption, caption orientation, overplot, interpretation,
 * scheme). The panel properties follow, with optional title rows mixed in, and
 * convertRowIndexToPanelProperties maps each table row back to a property index. setTemplate picks
 * the data source, and getProperties prefers the template's editable copy over the panel's own
 * properties. Edits go to the panel occurrence, the template (followed by notifications to a
 * FrameChart parent), or the panel properties directly. Cell editors are looked up by cell class
 * from a shared map and are loaded with database context just before each use.
 */
package rensaza.chart.properties;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import model3.Taxon;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.Color;
import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.CaptionTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiozones;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelZones;
import jsbchart.panel.PanelZonesProperties;
import jsbchart.panel.SBPanel;
import jsbchart.panel.spatial.MapLabelAttribute;
import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.util.LogInfo;
import jsbchart.util.colour.ColourScale;
import jsbchart.util.colour.ColourSpectrum;

import rensaza.FrameChart;
import rensaza.FrameOrganiser;
import rensaza.FrameSamples;
import rensaza.table.AgeCurveEditor;
import rensaza.table.AllowNullEditor;
import rensaza.table.AnalystCollectionEditor;
import rensaza.table.BlockTemplateEditor;
import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ColourScaleEditor;
import rensaza.table.ColumnWidthRendererEditor;
import rensaza.table.CompositeStandardEditor;
import rensaza.table.DisciplineCollectionEditor;
import rensaza.table.EnumCollectionEditor;
import rensaza.table.EnumEditor;
import rensaza.table.EnvSchEditor;
import rensaza.table.FileChooserEditor;
import rensaza.table.FillableEditor;
import rensaza.table.FloatEditor;
import rensaza.table.GrpSetEditor;
import rensaza.table.HierarchyEditor;
import rensaza.table.IntegerCollectionEditor;
import rensaza.table.IntegerEditor;
import rensaza.table.InterpEditor;
import rensaza.table.ItemSelectorEditor;
import rensaza.table.LabelAttributeEditor;
import rensaza.table.ListEditor;
import rensaza.table.LogDefCollectionEditor;
import rensaza.table.LogDefEditor;
import rensaza.table.LogDefSelectorEditor;
import rensaza.table.PanelEventsCatFilterEditor;
import rensaza.table.PanelTaxonOccFilterEditor;
import rensaza.table.ScaleEditor;
import rensaza.table.SchemeButtonEditor;
import rensaza.table.SchemeEditor;
import rensaza.table.ShapeStoreEditor;
import rensaza.table.SpectrumEditor;
import rensaza.table.SynonymSchemeEditor;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.AgeCurve;
import model3.CompositeStandard;
import model3.DataType;
import model3.EnvScheme;
import model3.IGDColMap;
import model3.IGDScheme;
import model3.InterpHdr;
import model3.Lastval;
import model3.LogDef;
import model3.SBEvent;
import model3.SBdb;
import model3.SynonymScheme;
import model3.TxGroupSet;
import model3.Well;

import util.NegativeFloat;
import util.SBException;
import util.SBPermissionException;

/** A PanelProperties properties table. Encompasses a template or a panel
 * with no template.
 * Row 0 is panelocc properties stored in the block, or template name
 * if in a block regulated by a template
 * Rows 1-6 are panelocc properties for caption, subcaption, caption orientation,
 * overplot, interpretation and scheme.
 * Row 7 is the template Save/Restore button row.
 * The remaining rows are the panel properties.
 * Where panel properties have titles
 * then some table rows are flagged as titles. 
 */
@SuppressWarnings("serial")
public class PanelPropertiesTableModel extends PanelPropertiesTableModelBase
{

    private static final Logger LOGGER = Logger.getLogger(PanelPropertiesTableModel.class.getName());

    /**
     * Set together by setTemplate. A non-null templ means the template's editable properties are
     * shown. A null panel hides the panel-occurrence rows, because showRow requires a panel for
     * each of them.
     */
    private PanelTemplate templ;
    private ChartPanel panel;

    /** available editors */
    private final HashMap<Class<?>, TableCellEditor> editors = new HashMap<>();

    /**
     * Used only for the value column of the scheme row, so that a stored scheme or the for-each
     * text can be displayed there.
     */
    private final ButtonRenderer buttonRenderer = new ButtonRenderer();
    /**
     * One shared list editor for the scheme row. getCellEditor replaces its list each time it is
     * requested, so the choices reflect the current well or template.
     */
    private final ListEditor schemeListEditor;

    private final JFrame parent;
    private final ChartManager chartManager;

    /**
     * When false, isCellEditable refuses every cell, whatever the parent or the permissions.
     */
    private boolean editable = true;

    //number of non-panelproperties rows at the top of this model
    private static final int ROW_T1 = 0;
    /**
     * Rows 1 to 6 map to panel-occurrence property indices by subtracting ROW_CAPTION. For
     * example, ROW_SCHEME (6) becomes index 5.
     */
    private static final int ROW_CAPTION = 1;
    private static final int ROW_SUBCAPTION = 2;
    private static final int ROW_CAPORIENT = 3;
    private static final int ROW_OVERPLOT = 4;
    private static final int ROW_INTERP = 5;
    private static final int ROW_SCHEME = 6;
    private static final int ROW_T2 = 7;
    /**
     * Count of the fixed rows 0 to 7. Every panel property or title row sits this far below its
     * position in the property list.
     */
    private static final int NPANELOCCROWS = 8;

    /**
     * The chart manager is taken from the parent's type: a FrameSamples goes through its own
     * parent frame, and a FrameOrganiser uses its workspace manager. Any other parent is rejected
     * before the editors are built.
     */
    public PanelPropertiesTableModel(JFrame parent, SBdb sbdb)
    {
        super(sbdb, null);
        this.parent = parent;
        if(parent instanceof FrameChart)
        {
            chartManager = ((FrameChart)parent).getChartManager();
        }
        else if(parent instanceof FrameSamples)
        {
            chartManager = ((FrameSamples)parent).getParent().getChartManager();
        }
        else if(parent instanceof FrameOrganiser)
        {
            chartManager = ((FrameOrganiser)parent).getWsChartManager();
        }
        else
        {
            throw new IllegalArgumentException("Unexpected parent for PanelPropertiesTableModel: should be FrameChart or FrameSamples");
        }
        // Must run after chartManager is assigned, because the shape store editor is built from
        // chartManager's shape store service.
        initEditors();
        schemeListEditor = new ListEditor(parent, "Select Biozone Scheme");
    }

    /**
     * Constructor with an explicitly supplied chart manager.
     */
    public PanelPropertiesTableModel(JFrame parent, ChartManager cm, SBdb sbdb)
    {
        super(sbdb, null);
        this.parent = parent;
        this.chartManager = cm;
        initEditors();
        schemeListEditor = new ListEditor(parent, "Select Biozone Scheme");
    }

    /**
     * Keys are the classes that getCellClass reports for the value column, so a property row is
     * edited by whichever editor is registered for its declared class. Float and NegativeFloat
     * both map to FloatEditor and differ only in the flag passed to it. Classes with no entry here
     * and no enum type get no editor.
     */
    private void initEditors()
    {
        editors.put(InterpHdr.class, new InterpEditor(sbdb));
        editors.put(Discipline[].class, new DisciplineCollectionEditor(parent));
        editors.put(Userdef[].class, new AnalystCollectionEditor(parent, sbdb));
        editors.put(IGDScheme.class, new SchemeEditor());
        final SchemeButtonEditor schemeButtonEditor = new SchemeButtonEditor(parent, sbdb);
        // Lets the scheme-array editor's renderer offer clearing of the selection.
        schemeButtonEditor.renderer.canClear(true);
        editors.put(IGDScheme[].class, schemeButtonEditor);
        editors.put(CompositeStandard.class, new CompositeStandardEditor(sbdb));
        editors.put(EnvScheme.class, new EnvSchEditor(sbdb));
        editors.put(BlockProperties.ScaleType.class, new ScaleEditor(new JComboBox<>()));
        editors.put(SampleType.class, new EnumCollectionEditor(parent, SampleType.class));
        editors.put(SynonymScheme.class, new SynonymSchemeEditor());
        editors.put(TxGroupSet.class, new GrpSetEditor());
        editors.put(AgeCurve.class, new AgeCurveEditor(new JComboBox<>(),sbdb));
        editors.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());
        editors.put(CaptionTemplate.class, new CaptionEditor(parent));
        editors.put(SchemeBlock.class, new BlockTemplateEditor(new JComboBox<>()));
        editors.put(IGDColMap.class, new HierarchyEditor(new JComboBox<>()));
        editors.put(LogDef[].class, new LogDefCollectionEditor(parent, sbdb));
        editors.put(LogDef.class, new LogDefEditor(parent, sbdb));
        editors.put(LogInfo.class, new LogDefSelectorEditor(parent, sbdb));
        editors.put(PanelTaxonOcc.Filter.class, new PanelTaxonOccFilterEditor(parent, "<not restricted>", false));
        editors.put(Category.class, new PanelEventsCatFilterEditor(parent, null));
        editors.put(SBShapeStore.class, new ShapeStoreEditor(parent,
            chartManager.getShapeStoreService()));
        editors.put(Taxon.class, ItemSelectorEditor.taxonSelectorEditor(parent, "<select>"));
        editors.put(SBEvent.class, ItemSelectorEditor.eventSelectorEditor(parent, "<select>"));
        editors.put(MapLabelAttribute.class,
            new LabelAttributeEditor(parent, () -> getProperties(0)));
        editors.put(File.class, new FileChooserEditor());
        editors.put(Color.class, new ColourChooserEditor());
        editors.put(ColourScale.class, new ColourScaleEditor(parent));
        editors.put(ColourSpectrum.class, new SpectrumEditor(parent));
        editors.put(Boolean.class, new CheckBoxEditor());
        editors.put(Float.class, new FloatEditor(false));
        editors.put(NegativeFloat.class, new FloatEditor(true));
        editors.put(Integer.class, new IntegerEditor(false));
        editors.put(Integer[].class, new IntegerCollectionEditor(parent));
    }

    //returns true if this is a new template
    public boolean setTemplate(PanelTemplate templ, ChartPanel panel)
    {
        // Compares by identity and reports false when both the template and the panel are
        // unchanged, so a caller can avoid rebuilding the table.
        if(this.templ==templ && this.panel==panel)
        {
            return false;
        }
        this.templ = templ;
        this.panel = panel;
        return true;
    }

    public void setEditable(boolean value)
    {
        editable = value;
    }

    @Override
    public PanelProperties getProperties(int n)
    {
        // The index n is ignored: one properties object backs every row. The template's editable
        // properties win even when a panel is also set. Null means the table is empty.
        if(templ!=null)
        {
            return templ.getEditableProp();
        }
        else if(panel!=null)
        {
            return panel.getProperties(); //panel without a template
        }
        else
        {
            return null; //empty table
        }
    }

    @Override
    public int getRowCount()
    {
        // The total is property count plus title rows plus the eight fixed rows. For example, 10
        // properties and 2 title rows give 20 rows. Without a template or panel, or with a
        // template that has no editable properties, the count is 0.
        if(templ==null)
        {
            if(panel!=null)
            {
                final int titleRows = panel.getProperties().getTitleRows()!=null?panel.getProperties().getTitleRows().length:0;
                return panel.getProperties().getnProps() + titleRows + NPANELOCCROWS;
            }
            else
            {
                return 0; // empty
            }
        }
        else if(templ.getEditableProp()==null)
        {
            return 0;
        }
        int titleRows = 0;
        if(templ.getEditableProp().getTitleRows()!=null)
        {
            titleRows = templ.getEditableProp().getTitleRows().length;
        }
        return templ.getEditableProp().getnProps()+titleRows+NPANELOCCROWS;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    protected boolean showRow(int row)
    {
        // Rows 0 to 2 need a panel. Rows 3 to 6 also depend on flags of the panel type, and the
        // scheme row only appears for biozone panels. Any other row is a title or a property row.
        switch(row)
        {
            case ROW_T1:
            case ROW_CAPTION:
            case ROW_SUBCAPTION:
                return panel!=null; // NOT if in template editor (because it doesnt hold panelocc too)
            case ROW_CAPORIENT:
                return panel!=null && panel.getPanelType().allowCaptionOrientationChange;
            case ROW_OVERPLOT:
                return panel!=null && panel.getPanelType().allowOverplot;
            case ROW_INTERP:
                return panel!=null && panel.getPanelType().isInterpPanel();
            case ROW_SCHEME:
                return panel!=null && panel instanceof PanelBiozones;
            default:
                // Title rows are always shown. Property rows defer to the properties' own
                // visibility rule, using the converted property index.
                final PanelProperties prop = getProperties(0);
                if(prop.getTitleRows()!=null)
                {
                    final int titleRow = row - NPANELOCCROWS;
                    for(int i: prop.getTitleRows())
                    {
                        if(i==titleRow)
                        {
                            return true;
                        }
                    }
                }
                return prop.showRow(convertRowIndexToPanelProperties(row));
        }
    }

    @Override
    int convertRowIndexToPanelProperties(int row)
    {
        // Subtracts the fixed rows, then one for each title row at or before that position.
        // Example: with title rows {0, 4}, table row 13 gives position 5; both titles are at or
        // before it, so it maps to property 3. Table row 9 gives position 1, one title precedes
        // it, so it maps to property 0.
        final int propRow = row - NPANELOCCROWS;
        if(getProperties(0).getTitleRows()!=null)
        {
            int nTitles = 0;
            for(int titleRow: getProperties(0).getTitleRows())
            {
                if(titleRow<=propRow)
                {
                    nTitles++;
                }
            }
            return propRow - nTitles;
        }
        else
        {
            return propRow;
        }
    }

    /** returns the index position of the given row in the table if it is a panel title, otherwise -1 */
    private int getnTitleRow(int row)
    {
        // Returns the index into the title-row array, which getTitleName uses to look up the title
        // text. The fixed rows are never inner titles.
        if(row<NPANELOCCROWS)
        {
            return -1;
        }
        final int[] titleRows = getProperties(0).getTitleRows();
        if(titleRows==null)
        {
            return -1;
        }
        final int titleRow = row - NPANELOCCROWS;
        for(int i=0;i<titleRows.length;i++)
        {
            if(titleRow==titleRows[i])
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // Returning null for hidden rows also keeps the panel-occurrence branches below from
        // running when panel is null, since showRow hides those rows without a panel.
        if(getProperties(0)==null)
        {
            return null;
        }
        if(!showRow(row))
        {
            return null;
        }

        switch(row)
        {
            case ROW_T1: //PanelOcc property row
            {
                // Shows the block template's parent name when it has one, otherwise the template's
                // own name. If the database lookup fails, the own name is kept.
                final ChartBlockBase block = panel.getBlock();
                if(block!=null && block.getTemplate()!=null)
                {
                    String blockTemplateName = block.getTemplate().getName();
                    try
                    {
                        //this may be a templated block for a different template
                        final String parentName = block.getTemplate().getParentName();
                        if(parentName!=null)
                        {
                            blockTemplateName = parentName;
                        }
                    }
                    catch(SQLException ex)
                    {
                        ex.printStackTrace();
                    }
                    return "Properties in block template ["+blockTemplateName+"]";
                }
                else
                {
                    return "Properties in block (no template)";
                }
            }

            case ROW_CAPTION:
            case ROW_SUBCAPTION:
            case ROW_CAPORIENT:
            case ROW_OVERPLOT:
            case ROW_INTERP:
            case ROW_SCHEME:
                switch(col)
                {
                    case 0:
                        // Column 0 shows the panel-occurrence property name at index row minus
                        // one, matching the value column's index.
                        return PanelOcc.getPropertyName(row-1);
                    case 1:
                        final PanelOcc panelOcc = panel.getPanelOcc();
                        switch(row)
                        {
                            case ROW_CAPTION: return panelOcc.getCaption();
                            case ROW_SUBCAPTION: return panelOcc.getSubCaption();
                            case ROW_CAPORIENT: return panelOcc.getCapOrient();
                            case ROW_OVERPLOT:
                            {
                                //have to return something consistent here:
                                // - Boolean is the class value of table row
                                // as it may be edited with a checkbox editor
                                return panelOcc.getCapOrient()!=BlockTemplate.CaptionOrientation.getDefault();
                            }
                            case ROW_INTERP:
                            {
                                // A missing interpretation ID is shown as the text "Inherited".
                                // Otherwise the interpretation header is loaded from the database,
                                // and a failed lookup shows an empty cell.
                                if(panelOcc.getInterpID()!=null)
                                {
                                    try
                                    {
                                        return sbdb.getInterp(panelOcc.getInterpID());
                                    }
                                    catch(SQLException sql)
                                    {
                                        sql.printStackTrace();
                                        return null;
                                    }
                                }
                                else
                                {
                                    return "Inherited";
                                }
                            }
                            case ROW_SCHEME:
                            {
                                // A positive scheme ID is resolved to the scheme record. Zero or
                                // less shows the zones properties' for-each text; the cast relies
                                // on the row appearing only for biozone panels.
                                if(panelOcc.getSchID()>0)
                                {
                                    try
                                    {
                                        return sbdb.getIGDScheme(panelOcc.getSchID());
                                    }
                                    catch(SQLException e)
                                    {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }
                                else
                                {
                                    return ((PanelZonesProperties)getProperties(0)).getForEachString(true);
                                }
                            }
                        }

                    default: assert(false);
                }

            case ROW_T2: //t2 template button if in a template manager
                // With a template, the template object itself is the value. Without one, a fixed
                // label is returned and no template action applies.
                if(templ==null)
                {
                    return "Local panel properties"; //or something
                }
                else
                {
                    //a template, set last col to template so button renderer
                    //can distinguish set or hide button
                    return templ;
                }
            default: {
                // Title rows carry their name in column 0 and nothing in column 1. Other rows are
                // converted to a property index before lookup.
                final int nTitleRow = getnTitleRow(row);
                if(nTitleRow>-1)
                {
                    if(col==0)
                    {
                        return getProperties(0).getTitleName(nTitleRow); // a panel title row
                    }
                    else
                    {
                        return null;
                    }
                }
                row = convertRowIndexToPanelProperties(row);
                switch(col)
                {
                    case 0: return getProperties(0).getPropertyName(row);
                    case 1: return getProperties(0).getProperty(row);
                    default: return null;
                }
            }
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Nothing is editable from an organiser frame or after setEditable(false). Column 0,
        // holding names, is never editable.
        if(!editable || parent instanceof FrameOrganiser)
        {
            return false;
        }

        switch(col)
        {
            case 1:
            {
                // Neither the two header rows nor inner title rows accept input.
                if(isTitleRow(row) || getnTitleRow(row)>-1)
                {
                    return false;
                }
                try
                {
                    //check we can modify this template
                    BlockTemplate blockTemplate = null;
                    // When a template is being edited, the selected chart's single block template
                    // is also found, and write permission on it is required as well.
                    if(templ!=null)
                    {
                        //see if there is a well block template that also needs to be saved
                        final FrameChart cParent = (FrameChart)parent;
                        if(cParent.getSelectedChart()!=null && cParent.getSelectedChart().getBlockSingle()!=null)
                        {
                            blockTemplate = cParent.getSelectedChart().getBlockSingle().getTemplate();
                        }
                    }

                    switch(row)
                    {
                        case ROW_CAPTION:
                        case ROW_SUBCAPTION:
                        case ROW_CAPORIENT:
                        case ROW_OVERPLOT:
                        case ROW_INTERP: //interp stored as panelocc for local properties
                        case ROW_SCHEME:
                            // Panel-occurrence rows need only the block template's permission,
                            // since they are stored with the panel occurrence rather than in the
                            // panel template.
                            if(blockTemplate!=null && !blockTemplate.canWrite(sbdb, null))
                            {
                                return false;
                            }
                            return true;

                        default:
                            if(blockTemplate!=null && !blockTemplate.canWrite(sbdb, null))
                            {
                                return false;
                            }
                            // Property rows also need write permission on the panel template
                            // itself.
                            return !(templ!=null && !templ.canWrite(sbdb, null));
                    }
                }
                catch(SQLException sqle)
                {
                    sqle.printStackTrace();
                    return false;
                }
            }
            case 0:
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object o, int row, int col)
    {
        // Names cannot be edited, so values written to column 0 are ignored.
        if(col==0)
        {
            return;
        }
        if(row < NPANELOCCROWS) //is a panelocc property
        {
            switch(row)
            {
                case ROW_SCHEME:
                    // Any value that is not a scheme becomes ID 0. This includes the for-each text
                    // placed first in the scheme list, and getValueAt shows ID 0 as the for-each
                    // text again.
                    int schID = 0;
                    if(o!=null && o instanceof IGDScheme)
                    {
                        schID = ((IGDScheme)o).getID();
                    }
                    o = schID;
                    // the scheme ID is then stored like the other panelocc properties
                case ROW_CAPTION:
                case ROW_SUBCAPTION:
                case ROW_CAPORIENT:
                case ROW_OVERPLOT: //nb: Boolean class value will indicate the checkbox editor
                case ROW_INTERP:
                    // Rows 1 to 6 become panel-occurrence indices 0 to 5. A chart frame is told
                    // the chart may have changed.
                    panel.setPanelOccProperty(row-ROW_CAPTION, o);
                    if(parent instanceof FrameChart)
                    {
                        ((FrameChart)parent).fireChartMightHaveChanged();
                    }
                    // The panel is refreshed from its occurrence straight away only when it has no
                    // template.
                    if(templ==null)
                    {
                        panel.update(panel.getPanelOcc(), null);
                    }
                    // caption or orientation changed: keep track of the preference
                    if((row==ROW_CAPTION || row==ROW_CAPORIENT) &&
                        getProperties(0).getPanelType().captionPreference)
                    {
                        try
                        {
                            Lastval.putString(sbdb, "CAP_"+getProperties(0).getPanelType().ordinal(),
                                            CaptionTemplate.getDbString(panel.getPanelOcc().getCaption()));
                            Lastval.putString(sbdb, "CAPOR_"+getProperties(0).getPanelType().ordinal(),
                                            panel.getPanelOcc().getCapOrient().name());
                            sbdb.commit();
                        }
                        catch(SQLException sql)
                        {
                            sql.printStackTrace();
                        }
                    }
                    break;
            }
            return;
        }
        final int propertyRow = convertRowIndexToPanelProperties(row);

        // Template path: the template is updated, then the edited cell, the save/restore row and
        // the scheme row are refreshed. A chart frame is told about the change, and it reloads the
        // whole table when other rows' visibility depends on this property.
        if(templ!=null)
        {
            templ.updateProperty(o, propertyRow);
            fireTableCellUpdated(row, col);
            if(showRow(ROW_T2))
            {
                fireTableCellUpdated(ROW_T2,0);
            }
            if(showRow(ROW_SCHEME))
            {
                fireTableCellUpdated(ROW_SCHEME,col);
            }
            if(parent instanceof FrameChart)
            {
                final FrameChart cParent = (FrameChart)parent;
                if(templ.getProperties().hasShowRowDependencies(propertyRow))
                {
                    cParent.firePropertiesTableDataChanged();
                }
                cParent.fireTreeNodeChanged(templ);
                cParent.firePanelTaxonSaveButtonChange(templ);
                // Editing a template that is not visible refreshes the chart, so the template's
                // status is shown again.
                if(!templ.isVisible())
                {
                    cParent.fireChartMightHaveChanged(); // updates template status
                }
            }
        }
        else
        {
            // Without a template, the panel's own properties are changed directly. The whole table
            // is redrawn when this property controls whether other rows are shown, and then
            // listeners are notified.
            panel.getProperties().setProperty(propertyRow, o);
            fireTableCellUpdated(row, col);
            if(panel.getProperties().hasShowRowDependencies(propertyRow))
            {
                fireTableDataChanged();
            }
            //notify property change listeners
            panel.doPropertyChangeNotify();
        }
    }

    @Override
    protected void doTitleButtonRowAction(){
        // The template's visibility chooses between saving and restoring. templ is used without a
        // null check, so a template must be set.
        if(templ.isVisible())
        {
            saveTemplate();
        }
        else
        {
            restoreTemplate();
        }
    }

    void saveTemplate()
    {
        // If another user has changed the template, the user must confirm the overwrite first. A
        // chart frame may then cancel the save through checkPanelSave. On a permission or database
        // error the transaction is rolled back and the error is shown.
        if(templ.hasBeenRefreshed())
        {
            final int opt = JOptionPane.showConfirmDialog(parent, "This template has been changed by another user.\nSaving your changes will overwrite theirs.\nContinue?", "Save Template", JOptionPane.YES_NO_OPTION);
            if(opt != JOptionPane.YES_OPTION)
            {
                return;
            }
        }

        try
        {
            if(parent instanceof FrameChart && !((FrameChart) parent).checkPanelSave(templ))
            {
                return;
            }

            templ.update(sbdb);
            sbdb.commit();
            if(parent instanceof FrameChart)
            {
                ((FrameChart)parent).fireTreeNodeChanged(templ);
            }
        }
        catch(SBPermissionException | SQLException sql)
        {
            sbdb.doRollback();
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }

    void restoreTemplate()
    {
        // The saved properties are put back, then the save/restore row and the tree node are
        // refreshed so the new state is shown.
        templ.restoreSavedProperties();
        if(showRow(ROW_T2)) //the t2 row would now have the potentially different text
        {
            fireTableCellUpdated(ROW_T2,0);
        }
        if(parent instanceof FrameChart)
        {
            ((FrameChart)parent).fireTreeNodeChanged(templ);
        }
    }

    public PanelTemplate getPanelTemplate()
    {
        return templ;
    }

    public ChartPanel getPanel()
    {
        return panel;
    }

    @Override
    public Class<?> getCellClass(int row, int col)
    {
        switch(col)
        {
            case 1:
                if(isTitleRow(row) || getnTitleRow(row)>-1)
                {
                    return String.class;
                }
                if(row<NPANELOCCROWS)
                {
                    return PanelOcc.getPropertyClass(row-ROW_CAPTION);
                }
                else
                {
                    return getProperties(0).getPropertyClass(convertRowIndexToPanelProperties(row));
                }
            default:
                return getColumnClass(col);
        }
    }

    @Override
    public boolean isTitleRow(int row)
    {
        // Includes both header rows, unlike isTitleInnerRow, which reports only title rows inside
        // the property list.
        if(row==ROW_T1 || row==ROW_T2)
        {
            return true;
        }
        return getnTitleRow(row)>-1;
    }

    @Override
    protected boolean isTitleInnerRow(int row)
    {
        return getnTitleRow(row)>-1;
    }

    @Override
    public boolean isTitleButtonRow(int row)
    {
        return row==ROW_T2;
    }

    @Override
    public boolean allowNull(int row)
    {
        // Panel-occurrence values may always be cleared. Property rows follow each property's own
        // rule.
        if(row < NPANELOCCROWS) // is a panelocc property
        {
            return true; // captions and interp can be null
        }
        return getProperties(0).allowNull(convertRowIndexToPanelProperties(row));
    }

    @Override
    String getToolTipText(int row)
    {
        // Panel-occurrence rows have no tooltip. Property rows use the properties' tooltip text.
        if(row < NPANELOCCROWS)// is a panelocc property
        {
            return null;
        }
        return getProperties(0).getToolTipText(convertRowIndexToPanelProperties(row));
    }

    /**
     * Only defined when a template is set; the scheme editor uses it to choose which schemes to
     * offer.
     */
    DataType getDataType()
    {
        if(templ!=null)
        {
            return templ.getEditableProp().getDataType();
        }
        else
        {
            throw new IllegalStateException("Template is null in PanelProperties table model");
        }
    }

    /**
     * Returns false for the listed panel types, so their scheme editor does not offer an empty
     * choice. Every other type allows one.
     */
    private boolean allowNullScheme()
    {
        switch(getProperties(0).getPanelType())
        {
            case SURFACE:
            case SEQUENCE:
            case CHRONOSCHEME:
            case LITHOSCHEME:
            case BIOSCHEME:
            case VS:
                return false;
        }
        return true;
    }

    @Override
    protected TableCellRenderer getCellRenderer(int row, int column)
    {
        // Only the scheme value cell gets the button renderer. All other cells use the base class
        // renderer.
        switch(row)
        {
            case ROW_SCHEME: //need button renderer to display null forEach and a text area for values
                if(column==1)
                {
                    return buttonRenderer;
                }
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableCellEditor getCellEditor(int row, int column)
    {
        // The choices are the schemes found in the panel's well for zone panels. If that yields
        // nothing, the choices are the biozone schemes for the template's discipline. The list is
        // sorted first, and the for-each text is then inserted at position 0 so it stays at the
        // top.
        switch(row)
        {
            case ROW_SCHEME:
                //need to build a new list from current list
                //- it may have changed since
                List list = null;
                if(panel!=null && panel instanceof PanelZones)
                {
                    try
                    {
                        list = ((PanelZones)panel).getSchemesInWell();
                    }
                    catch(SQLException| SBException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(list==null)
                {
                    list = new LinkedList<>();
                    try
                    {
                        list.addAll(sbdb.getBiozoneSchemes(((PanelZonesProperties)templ.getProperties()).getDisc()));
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                Collections.sort(list);
                // put forEach value at the top of the list
                final PanelTemplate template =  templ!=null?templ:panel.getTemplate();
                list.add(0,((PanelZonesProperties)template.getEditableProp()).getForEachString(false));
                schemeListEditor.setList(list);
                return schemeListEditor;

            default:
                //property editors are cell-class determined
                final TableCellEditor e = editors.get(getCellClass(row,column));
                if(e!=null)
                {
                    if(e instanceof FillableEditor)
                    {
                        ((FillableEditor)e).fill(sbdb);
                    }
                    // Offered interpretation versions come from the panel's well when it has no
                    // template, or from the block template's project otherwise. With no panel the
                    // list is null, as it is after a lookup failure.
                    if(e instanceof InterpEditor)
                    {
                        try
                        {
                            Collection<InterpHdr> versions = null;
                            if(templ==null && panel!=null)
                            {
                                versions = ((SBPanel)panel).getVersionsInWell();
                            }
                            else if(panel!=null)
                            {
                                versions = sbdb.getVersionsInProject(panel.getBlock().getTemplate().getProjID());
                            }
                            ((InterpEditor)e).restrictCombo(versions);
                        }
                        catch(SQLException | SBException err)
                        {
                            err.printStackTrace();
                            ((InterpEditor)e).restrictCombo(null);
                        }
                    }
                    if(e instanceof AllowNullEditor)
                    {
                        ((AllowNullEditor)e).allowNullValue(allowNull(row));
                    }
                    if(e instanceof GrpSetEditor)
                    {
                        // The project ID is the template's, or else the first project ID found for
                        // the panel block's well. It stays 0 when there is no well or no project.
                        int projID = 0;
                        if(templ!=null)
                        {
                            projID = templ.getProjID();
                        }
                        else
                        {
                            final Well well = panel.getBlock().getWell();
                            if(well!=null)
                            {
                                for(int id: well.getDataModel().getProjIDs(well))
                                {
                                    projID = id;
                                    break;
                                }
                            }
                        }
                        ((GrpSetEditor)e).fill(sbdb,projID);
                    }
                    else if(e instanceof DisciplineCollectionEditor)
                    {
                        ((DisciplineCollectionEditor)e).allowNullValue(allowNull(row));
                    }
                    else if(e instanceof SchemeEditor)
                    {
                        ((SchemeEditor)e).fill(getDataType(), allowNullScheme(), sbdb);
                    }
                    else if(e instanceof BlockTemplateEditor)
                    {
                        ((BlockTemplateEditor)e).fill(chartManager, BlockType.SCHEME, templ.getProjID());
                    }
                    else if(e instanceof ScaleEditor)
                    {
                        // The scale editor starts from the cell's current Float value. Depth-age
                        // panels use the age scale type; every other panel uses TVD.
                        final float scale = (Float)getValueAt(row, column);
                        try
                        {
                            ((ScaleEditor)e).setScale(scale, sbdb,
                                                      (panel instanceof PanelWellDepthAge)?
                                                      BlockProperties.ScaleType.AGE:BlockProperties.ScaleType.TVD);
                        }
                        catch(SQLException sql)
                        {
                            sql.printStackTrace();
                        }
                    }
                    else if(e instanceof HierarchyEditor)
                    {
                        // The hierarchy editor is only filled when the template has a data type.
                        if(templ.getEditableProp().getDataType()!=null)
                        {
                            ((HierarchyEditor)e).fill(DataType.getIGDType(templ.getEditableProp().getDataType()));
                        }
                    }
                    else if(e instanceof AnalystCollectionEditor)
                    {
                        try
                        {
                            // Analysts come from the panel's well when it has no template, from
                            // the block template's project with a panel, or from the template's
                            // project alone. A lookup failure lifts the restriction by passing
                            // null.
                            List<Userdef> analysts = null;
                            if(templ==null && panel!=null)
                            {
                                analysts = ((SBPanel)panel).getAnalystsInWell();
                            }
                            else if(panel!=null)
                            {
                                analysts = sbdb.getAnalystsInProject(panel.getBlock().getTemplate().getProjID(),
                                                                panel.getPanelType().getDiscipine());
                            }
                            else if(templ!=null)
                            {
                                analysts = sbdb.getAnalystsInProject(templ.getProjID(),templ.getType().getDiscipine());
                            }
                            ((AnalystCollectionEditor)e).restrictList(analysts);
                        }
                        catch(SQLException|SBException ex)
                        {
                            ex.printStackTrace();
                            ((AnalystCollectionEditor)e).restrictList(null);
                        }
                    }
                    else if(e instanceof PanelTaxonOccFilterEditor)
                    {
                        // The project ID is found as for group sets, except that an empty project
                        // set leaves it at 0. The discipline comes from the template type if
                        // present, else from the panel type.
                        int projID = 0;
                        if(templ!=null)
                        {
                            projID = templ.getProjID();
                        }
                        else if(panel!=null && panel.getBlock().getWell()!=null)
                        {
                            final Set<Integer> projIDs = panel.getBlock().getWell().getDataModel().getProjIDs(panel.getBlock().getWell());
                            if(!projIDs.isEmpty())
                            {
                                projID = projIDs.iterator().next();
                            }
                        }
                        ((PanelTaxonOccFilterEditor)e).setContext(null,
                                            templ!=null?templ.getType().getDiscipine():panel.getPanelType().getDiscipine(),
                                            projID);
                    }
                    if(e instanceof ColourChooserEditor)
                    {
                        // Nullable colour cells show the property's own null text in place of an
                        // empty colour.
                        if(allowNull(row))
                        {
                            ((ColourChooserEditor)e).setRendererNullString(getProperties(0).getNullText(convertRowIndexToPanelProperties(row)));
                        }
                    }
                }

                // see if we have to create an editor for an enum
                if(e == null && getCellClass(row, column).isEnum())
                {
                    final Class<? extends Enum> cellClass = (Class<? extends Enum>) getCellClass(row, column);
                    final EnumEditor enumEditor = new EnumEditor(new JComboBox<>(), cellClass, null);
                    editors.put(cellClass, enumEditor);
                    return enumEditor;
                }

                return e;
        }
    }

    @Override
    public void addTableModelListener(TableModelListener l)
    {
        // Only forwards to the base class and adds no behaviour of its own.
        super.addTableModelListener(l);
    }
}
