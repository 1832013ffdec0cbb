/*
 * Serves as the two-column Swing table model behind a property sheet for one taxon occurrence
 * inside a taxon group panel. Edits go either through a panel template, which this model observes
 * for changes, or straight to a panel on the chart. Six fixed occurrence rows come first, followed
 * by the occurrence's own properties with its title rows placed among them; the convert methods
 * translate table rows into occurrence or property indexes. Renderers and editors are looked up by
 * cell class in maps built once, and getCellEditor gives some editors their context before
 * returning them. setPanel must run before most methods, and enum and checkbox edits are validated
 * through a shared verifier that shows balloon tips.
 */
package rensaza.chart.properties.taxon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.block.ChartBlockBase;
import jsbchart.core.BlockTemplate;
import jsbchart.core.CaptionTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelTaxonProperties;
import jsbchart.panel.PanelTaxonSamplesProperties;
import jsbchart.panel.PanelType;
import jsbchart.util.colour.ColourSpectrum;

import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.FrameOrganiser;
import rensaza.chart.properties.PropertiesTableModel;
import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.table.ButtonRenderer;
import rensaza.table.ButtonRendererNoClear;
import rensaza.table.CaptionEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.CheckBoxRenderer;
import rensaza.table.ColourButtonRenderer;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ColumnWidthRendererEditor;
import rensaza.table.ComboRenderer;
import rensaza.table.CompositeStandardEditor;
import rensaza.table.EnumEditor;
import rensaza.table.FloatEditor;
import rensaza.table.IntegerEditor;
import rensaza.table.ListEditor;
import rensaza.table.PanelTaxonOccFilterEditor;
import rensaza.table.SchemeButtonEditor;
import rensaza.table.SliderEditor;
import rensaza.table.SliderRenderer;
import rensaza.table.SpecTypeCollectionEditor;
import rensaza.table.SpecTypeRenderer;
import rensaza.table.SpectrumEditor;
import rensaza.table.SpectrumRenderer;

import com.stratadata.model3.taxon.Category;
import model3.CompositeStandard;
import model3.IGDScheme;
import model3.SBdb;
import model3.TxGroup;
import model3.TxGroupSet;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

/**
 * Implements Observer so that update can follow template changes that replace the occurrence
 * object this model displays.
 */
public class PanelTaxonPropertiesTableModel extends PropertiesTableModel implements Observer {
    /**
     * The owning panel supplies the parent frame, the balloon tip anchor and repaintList.
     */
    private final PanelTaxonPropertiesPanel parent;
    /**
     * templ and panel are exclusive: each setPanel overload sets one of them and nulls the other,
     * and getEditableProp and setValueAt branch on which one is set.
     */
    PanelTemplate templ;// the panel template of this property sheet
    private PanelTaxonGroup panel;// the panel of this property sheet

    /**
     * Stays null until setPanel runs; most methods dereference it without a check, so setPanel is
     * a precondition for them.
     */
    PanelTaxonOcc ptOcc;// the panel under editing
    
    /**
     * Fixed rows 0 to 5 are the title, caption, filter, sub-categories, link and overplot rows;
     * MAXPANELOCCROWS is therefore 6, and occurrence property rows start at table row 6.
     */
    private final static int ROW_T1=0;
    private final static int ROW_CAPTION=ROW_T1+1;
    private final static int ROW_FILTER=ROW_CAPTION+1;
    private final static int ROW_SUBCATS=ROW_FILTER+1;
    private final static int ROW_ISDEFAULT=ROW_SUBCATS+1;
    private final static int ROW_OVERPLOT=ROW_ISDEFAULT+1;
    private final static int MAXPANELOCCROWS=ROW_OVERPLOT+1;

    /**
     * Keyed by the exact class returned by getCellClass; a class with no entry yields null from
     * get.
     */
    private final HashMap<Class<?>, TableCellRenderer> renderers=new HashMap<>();
    private final HashMap<Class<?>, TableCellEditor> editors=new HashMap<>();

    /**
     * parent is assigned before initRendererEditors because that method calls
     * parent.getFrameParent() for several editors and also reads sbdb, which the superclass holds.
     */
    PanelTaxonPropertiesTableModel(SBdb sbdb, PanelTaxonPropertiesPanel parent){
        super(sbdb);
        this.parent=parent;
        initRendererEditors();
    }

    /**
     * Switches the sheet to an occurrence edited through a template and returns true, or returns
     * false when ptOcc is unchanged, even if templ differs. The panel type is checked before any
     * field is touched, so an IllegalArgumentException leaves the previous state intact.
     */
    boolean setPanel(PanelTaxonOcc ptOcc, PanelTemplate templ){
        if(ptOcc!=this.ptOcc) {// a request for the same occurrence is ignored
            if(!PanelType.isTaxonPanel(templ.getType())) throw new IllegalArgumentException("Attempt to set wrong panel type on PanelTaxonPropertiesTableModel");
            this.ptOcc=ptOcc;
            setupCompositeStandardEditor();
            // Detaches from the previous template so its notifications stop reaching update once
            // another occurrence is shown.
            if(this.templ!=null) this.templ.deleteObserver(this);
            this.templ=templ; this.panel=null;
            templ.addObserver(this);
            return true;
        } else{
            return false;
        }
    }

    /**
     * Variant for editing a chart panel directly; no observer is registered, because changes go
     * straight to the panel's properties in setValueAt.
     */
    boolean setPanel(PanelTaxonOcc ptOcc, PanelTaxonGroup panel){
        if(ptOcc!=this.ptOcc) {// a request for the same occurrence is ignored
            if(!PanelType.isTaxonPanel(panel.getPanelType())) throw new IllegalArgumentException("Attempt to set wrong panel type on PanelTaxonPropertiesTableModel");
            this.ptOcc=ptOcc;
            setupCompositeStandardEditor();
            if(this.templ!=null) this.templ.deleteObserver(this);
            this.templ=null; this.panel=panel;
            return true;
        } else{
            return false;
        }
    }
    
    /**
     * Fills the renderer and editor maps once. The single verifier is shared by every enum and
     * checkbox editor, so verify uses whichever row and occurrence the last getCellEditor call set
     * on it.
     */
    private void initRendererEditors(){
        PanelTaxonInputVerifier verifier=new PanelTaxonInputVerifier();

        // single object renderers/editors:
        renderers.put(CompositeStandard.class, new ComboRenderer("<none>"));
        CompositeStandardEditor compositeStandardEditor=new CompositeStandardEditor(sbdb);
        compositeStandardEditor.allowNullValue(true);
        editors.put(CompositeStandard.class, compositeStandardEditor);
        renderers.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());
        editors.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());
        renderers.put(Color.class, new ColourButtonRenderer());
        editors.put(Color.class, new ColourChooserEditor());
        renderers.put(Boolean.class, new CheckBoxRenderer());
        editors.put(Boolean.class, new PanelTaxonCheckBoxEditor(verifier));
        editors.put(Float.class, new FloatEditor(false));
        editors.put(Integer.class, new IntegerEditor(false));
        // Integer[] cells hold species type collections, drawn and edited through the species type
        // service.
        renderers.put(Integer[].class, new SpecTypeRenderer(sbdb.getSpeciesTypeService()));
        editors.put(Integer[].class, new SpecTypeCollectionEditor(parent.getFrameParent(), sbdb.getSpeciesTypeService()));

        // VERY specific renderers:
        renderers.put(PanelTaxonOcc.Filter.class, new ButtonRenderer("<not restricted>"));
        editors.put(PanelTaxonOcc.Filter.class, new PanelTaxonOccFilterEditor(parent.getFrameParent(), "<not restricted>", true));
        renderers.put(JSlider.class, new SliderRenderer());
        editors.put(JSlider.class, new SliderEditor());

        // enum renderers/editors
        renderers.put(PanelTaxonProperties.Abundance.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.Abundance.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Abundance.class, null, verifier));
        renderers.put(PanelTaxonProperties.Group.class, new ComboRenderer());
        JComboBox groupBox=new JComboBox();
        // Sets the row count to the number of Group values so the drop-down shows every option
        // without scrolling.
        groupBox.setMaximumRowCount(PanelTaxonProperties.Group.values().length);
        editors.put(PanelTaxonProperties.Group.class, new PanelTaxonEnumEditor(groupBox, PanelTaxonProperties.Group.class, null, verifier));
        renderers.put(PanelTaxonProperties.SubGroup.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.SubGroup.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.SubGroup.class, null, verifier));
        renderers.put(PanelTaxonProperties.Plot.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.Plot.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Plot.class, null, verifier));
        renderers.put(PanelTaxonProperties.Calc.class, new ComboRenderer());
        PanelTaxonEnumEditor ene=new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Calc.class, null, verifier);
        // When the database has no relative group set, the RELATIVE_GROUP_SET calculation cannot
        // be chosen in the editor.
        if(!sbdb.hasRelativeGroupSet()){
            ene.removeEnumOption(PanelTaxonProperties.Calc.RELATIVE_GROUP_SET);
        }
        editors.put(PanelTaxonProperties.Calc.class, ene);
        renderers.put(PanelTaxonProperties.Track.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.Track.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Track.class, null, verifier));
        renderers.put(PanelTaxonProperties.Justify.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.Justify.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Justify.class, null, verifier));
        renderers.put(PanelTaxonProperties.Sort.class, new ComboRenderer());
        editors.put(PanelTaxonProperties.Sort.class, new PanelTaxonEnumEditor(new JComboBox(), PanelTaxonProperties.Sort.class, null, verifier));

        // list renderers/editors (their lists are filled in getCellEditor):
        ButtonRenderer groupRenderer=new ButtonRenderer("<none>");
        // canClear lets the user reset the group to null; the list editors below also get
        // allowNullValue(true) in getCellEditor.
        groupRenderer.canClear(true);
        renderers.put(TxGroup.class, groupRenderer);
        editors.put(TxGroup.class, new ListEditor(parent.getFrameParent(), "Select Group", new RestrictableProjectListCellRenderer()));
        ButtonRenderer groupSetRenderer=new ButtonRenderer("<none>");
        groupSetRenderer.canClear(true);
        renderers.put(TxGroupSet.class, groupSetRenderer);
        editors.put(TxGroupSet.class, new ListEditor(parent.getFrameParent(), "Select Set", new RestrictableProjectListCellRenderer()));
        ButtonRenderer schemeRenderer=new ButtonRenderer("<none>");
        schemeRenderer.canClear(true);
        renderers.put(IGDScheme.class, schemeRenderer);
        SchemeButtonEditor schemeEditor=new SchemeButtonEditor(parent.getFrameParent(), sbdb);
        // The scheme editor draws its button with its own renderer, so clearing must be enabled
        // there too, not only on the table renderer.
        schemeEditor.renderer.canClear(true);
        editors.put(IGDScheme.class, schemeEditor);

        // other renderers:
        renderers.put(CaptionTemplate.class, new ButtonRendererNoClear("<default>"));
        editors.put(CaptionTemplate.class, new CaptionEditor(parent.getFrameParent()));

        // extras:
        renderers.put(PanelTaxonProperties.OccFilter.class, new ComboRenderer("<all>"));
        // The occurrence filter uses a plain EnumEditor, so its choices bypass the verifier and
        // balloon tips.
        editors.put(PanelTaxonProperties.OccFilter.class, new EnumEditor(new JComboBox(), PanelTaxonProperties.OccFilter.class,"<all>"));
        renderers.put(ColourSpectrum.class, new SpectrumRenderer());
        editors.put(ColourSpectrum.class, new SpectrumEditor(parent.getFrameParent()));
    }
    
    /**
     * The template's editable copy takes precedence over the panel's live properties; the result
     * is null when neither is set, and callers assume one of them is.
     */
    private PanelTaxonGroupProperties getEditableProp(){
        if(templ!=null) return (PanelTaxonGroupProperties)templ.getEditableProp();
        else if(panel!=null) return (PanelTaxonGroupProperties)panel.getProperties();
        else return null;
    }

    /**
     * Narrows the composite standard editor to the occurrence's filter when that filter is a
     * CompositeStandard, and otherwise lists every standard from the database. It runs on setPanel
     * and after filter or overplot changes.
     */
    private void setupCompositeStandardEditor(){
        CompositeStandardEditor cEd=(CompositeStandardEditor)editors.get(CompositeStandard.class);
        if(ptOcc.getFilter() instanceof CompositeStandard) cEd.filter((CompositeStandard)ptOcc.getFilter());
        else cEd.fill(sbdb);
    }
    
    @Override
    public boolean isTitleRow(int row){
        // Row 0 is the sheet's top title; inner title rows are found by getnTitleRow.
        if(row==ROW_T1) return true;
        return getnTitleRow(row)>-1;
    }
    
    @Override
    public boolean isTitleButtonRow(int row){
        return false;
    }
    
    @Override
    public boolean isTitleInnerRow(int row){
        return getnTitleRow(row)>-1;
    }
    
    /**
     * Returns the position of the row in the properties' title row array, or -1. Title row values
     * count positions after the fixed rows, title rows included: with titles {0, 5}, table row 11
     * gives 11-6=5 and returns 1.
     */
    private int getnTitleRow(int row){
        if(row<MAXPANELOCCROWS) return -1;

        int[] titleRows=ptOcc.getProperties().getTitleRows();
        if(titleRows==null) return -1;
        
        int titleRow=row-MAXPANELOCCROWS;
        for(int i=0;i<titleRows.length;i++) if(titleRow==titleRows[i]) return i;
        return -1;
    }
    
    @Override
    public boolean allowNull(int row){
        return ptOcc.getProperties().allowNull(convertRowIndexToPanelProperties(row));
    }
    
    // maps a table row to an index in the occurrence's property list, skipping the title rows before it
    private int convertRowIndexToPanelProperties(int row){
        // Example with titles {0, 5}: row 9 gives propRow 3, and one title (0) is at or before it,
        // so property 2. Row 12 gives propRow 6, two titles precede it, so property 4.
        int propRow=row-MAXPANELOCCROWS;
        
        if(ptOcc.getProperties().getTitleRows()!=null){
            int nTitles=0;
            for(int titleRow:ptOcc.getProperties().getTitleRows()) if(titleRow<=propRow) nTitles++;
            return propRow-nTitles;
        }
        return propRow;
    }
    
    @Override
    protected TableCellRenderer getCellRenderer(int row, int column) {
        // Picks the renderer by value class, so every row holding the same type shares one
        // renderer instance.
        return renderers.get(getCellClass(row, column));
    }
    
    @Override
    protected TableCellEditor getCellEditor(int row, int column) {
        // The editor is chosen by class and then given per-row context, because instances are
        // shared across rows and occurrences.
        TableCellEditor ed=editors.get(getCellClass(row,column));
        if(ed instanceof PanelTaxonOccFilterEditor){
            // Stays 0 when there is neither a template nor a well to take a project from.
            int projID=0;
            if(templ!=null){
                projID=templ.getProjID();
            } else if(panel!=null && panel.getBlock().getWell()!=null){
                Set<Integer> projIDs=panel.getBlock().getWell().getDataModel().getProjIDs(panel.getBlock().getWell());
                if(!projIDs.isEmpty()) projID=projIDs.iterator().next();// a handy guess which will be right if there's only one set up
            }
            ((PanelTaxonOccFilterEditor)ed).setContext(getEditableProp().getFilterSet(), getEditableProp().getPanelType().getDiscipine(), projID);
        } else if(ed instanceof VerifiedEditor    ){
            ((VerifiedEditor)ed).setVerifierProp(row,ptOcc);
        } else if(ed instanceof ListEditor){
            // After this conversion the switch below works on property indexes, not table rows.
            row=convertRowIndexToPanelProperties(row);// index within the occurrence's properties
            try{
                LinkedList list; switch(row){
                    // Property index 16 gets group sets and every other list-edited property gets
                    // groups. The template's project is passed, or null when editing a panel
                    // directly.
                    case 16:// the group set property
                        list=new LinkedList(sbdb.getTxGroupSets(templ!=null ? templ.getProjID() : null,true));
                        break;
                    default:
                        list=new LinkedList(sbdb.getTxGroups(templ!=null ? templ.getProjID() : null, true));
                }
                // Sorting relies on the natural ordering of the groups or group sets returned by
                // the database.
                Collections.sort(list);
                ((ListEditor)ed).setList(list);
                ((ListEditor)ed).allowNullValue(true);
            } catch(SQLException sql){
                // On failure the error is shown, and the editor is returned with whatever list it
                // held before.
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        }
        return ed;
    }

    // returns the class of the value at row/col
    public Class<?> getCellClass(int row, int col){
        switch(col){
            case 0: return getColumnClass(col);
            case 1: 
                if(isTitleRow(row)) return String.class;
                else if(row<MAXPANELOCCROWS){
                    return PanelTaxonOcc.getPropertyClass(convertRowToPTOccProp(row));
                } else{
                    row=convertRowIndexToPanelProperties(row);
                    return ptOcc.getProperties().getPropertyClass(row);
                }
            default: return getColumnClass(col);
        }
    }

    @Override
    public int getRowCount() {
        // Before setPanel, or when the occurrence has no properties, the table is empty.
        if(ptOcc==null || ptOcc.getProperties()==null) return 0;
        int titleRows=0;
        if(ptOcc.getProperties().getTitleRows()!=null) titleRows=ptOcc.getProperties().getTitleRows().length;
        // Example: 20 properties and 3 title rows give 6+20+3=29 rows.
        return MAXPANELOCCROWS+ptOcc.getProperties().getnProps()+titleRows;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Decides visibility per row: the filter row is hidden for sample properties, and
     * sub-categories show only for a Category filter. The link row shows only for a non-overplot
     * occurrence that has similar panels and is not an overplot base, and the overplot row only
     * for PanelTaxonProperties. Title rows are always shown, and other rows defer to the
     * properties.
     */
    @Override
    protected boolean showRow(int row) {
        if(row==0) return true;// always show top title row
        if(row==1) return true;// always show caption row

        switch(row){
            case 2: return ptOcc!=null && !(ptOcc.getProperties() instanceof PanelTaxonSamplesProperties);
            case 3: return ptOcc!=null && ptOcc.getFilter()!=null && ptOcc.getFilter() instanceof Category;
            case 4: return !ptOcc.isOverplot() && getEditableProp().hasOtherPanelsLike(ptOcc) && !PanelTaxonGroupProperties.isOverplotBase(getEditableProp().getInnerPanels(), ptOcc);
            case 5: return ptOcc!=null && ptOcc.getProperties() instanceof PanelTaxonProperties;
            default : {// otherwise the properties of ptOcc
                int nTitleRow=getnTitleRow(row);
                if(nTitleRow>-1) return true;

                row=convertRowIndexToPanelProperties(row);
                return ptOcc.getProperties().showRow(row);
            }
        }
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        // Hidden rows return null in both columns, so the table shows them empty.
        if(ptOcc.getProperties()==null) return null;
        if(!showRow(row)) return null;
        
        switch (row) {
            case 0: {
                // The top title takes its label from the group properties' caption for this
                // occurrence, while column 1 shows the occurrence's own caption.
                if(col==0) return getEditableProp().getOccCaption(ptOcc);
                else return ptOcc.getCaption();
            }
            case 1: {
                if(col==0) return "Caption";
                else return ptOcc.getCaption();
            }
            case 2: {
                if(col==0) return "Restrict data to";
                else return ptOcc.getFilterObj();
            }
            case 3: {
                if(col==0) return "Include sub-categories";
                else return ptOcc.getIncludeSubCats();
            }
            case 4: {
                if(col==0) return "Link properties";
                else return ptOcc.isDefault();
            }
            case 5: {
               if(col==0) return "Overplot";
                else return ptOcc.isOverplot();
            }
            default : {// otherwise the properties of ptOcc
                int nTitleRow=getnTitleRow(row);
                if(nTitleRow>-1){
                    if(col==0){
                        return ptOcc.getProperties().getTitleName(nTitleRow);
                    }
                    else{
                        // Inner title rows carry no value, only a name in column 0.
                        return null;
                    }
                }

                row=convertRowIndexToPanelProperties(row);

                switch(col){
                    case 0:
                        return ptOcc.getProperties().getPropertyName(row);
                    case 1:
                        return ptOcc.getProperties().getProperty(row);
                }
            }
        }
        return null;
    }

    /**
     * Read-only under the organiser frame and in column 0. Title rows are never editable,
     * overplots restrict some rows, direct panel edits are otherwise allowed, and template edits
     * need write permission.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if(parent.getFrameParent() instanceof FrameOrganiser) return false;
        
        switch (col) {
            case 0: return false;
            case 1: {
                if(isTitleRow(row) || getnTitleRow(row)>-1) return false;
                
                try {
                    if(ptOcc.isOverplot()){ // overplots: filter rows are editable only for TOTAL grouping, overplot-specific rows never
                        switch(row){
                            case ROW_FILTER: case ROW_SUBCATS:
                                // Property index 12 holds the grouping; an overplot may change its
                                // filter and sub-category rows only when the grouping is TOTAL.
                                if(ptOcc.getProperties().getProperty(12)==PanelTaxonProperties.Group.TOTAL) return true;
                                else return false;
                            default:
                                // Properties flagged as overplot rows are locked for overplot
                                // occurrences; other rows fall through to the permission checks.
                                if(row>MAXPANELOCCROWS && PanelTaxonProperties.isOverplotRow(convertRowIndexToPanelProperties(row))) return false;
                        }
                    }

                    // With no template the panel is edited directly, so no write permission is
                    // checked.
                    if(templ==null) return true;
                    
                    // a template not visible in the chart is not editable if a block showing it can't be written
                    if(!templ.isVisible() && (parent.getFrameParent() instanceof FrameChart)){
                        // When the chart shows a single block, only that block's template is
                        // checked. Otherwise each block whose template includes a panel with this
                        // template's ID must be writable.
                        if(((FrameChart)parent.getFrameParent()).getSelectedChart().getBlockSingle()!=null){
                            BlockTemplate blockTemplate=((FrameChart)parent.getFrameParent()).getSelectedChart().getBlockSingle().getTemplate();
                            if(blockTemplate!=null && !blockTemplate.canWrite(sbdb, null)) return false;
                        } else if(((FrameChart)parent.getFrameParent()).getSelectedChart().getBlocks()!=null){
                            // if any block containing the template can't be written, prevent editing its properties
                            List<ChartBlockBase> chartBlocks=((FrameChart)parent.getFrameParent()).getSelectedChart().getBlocks();
                            for(ChartBlockBase chartBlock:chartBlocks){
                                BlockTemplate blockTemplate=chartBlock.getTemplate();
                                if(blockTemplate==null) continue;
                                for(PanelOcc panelOcc:blockTemplate.getPanels()){
                                    if(panelOcc.getPanelID()==templ.getID() && !blockTemplate.canWrite(sbdb, null)) return false;
                                }
                            }
                        }
                    }

                    // The final decision rests on the template's own write permission; an
                    // SQLException is reported and the cell treated as read-only.
                    return templ.canWrite(sbdb, null);
                } catch(SQLException sql){
                    FrameRensaza.showStackError("SQL Error checking template.canWrite", sql, sbdb);
                    return false;
                }
            }
            default: return false;
        }
    }

    /**
     * Fixed rows update the occurrence itself, while later rows update its properties, through the
     * template when one is set or directly on the panel. The finally block runs even if an update
     * throws, so the tree and the save listeners are always notified.
     */
    @Override
    public void setValueAt(Object o, int row, int col) {
        if(col==0) return;
            
        try{
            if(row<MAXPANELOCCROWS){
                // Row 0 is a title row and never editable, so only rows 1 to 5 reach this
                // conversion.
                row=convertRowToPTOccProp(row);

                if(templ!=null){
                    templ.updateInnerPanelProperty(ptOcc, true, row, o);
                } else{
                    getEditableProp().updateOcc(panel, ptOcc, row, o);
                    parent.repaintList();

                    // to get chart to update
                    panel.setProperties(panel.getProperties());
                }

                // After conversion, 1 is the filter and 4 the overplot flag. Both change which
                // rows show and which composite standards apply, so the structure is refreshed and
                // the editor refilled.
                if(row==1 || row==4){
                    fireTableStructureChanged();
                    setupCompositeStandardEditor();
                }
            } else{
                row=convertRowIndexToPanelProperties(row);

                if(templ!=null){
                    templ.updateInnerPanelProperty(ptOcc, false, row, o);
                } else{
                    ptOcc.getProperties().setProperty(row, o);
                    panel.doPropertyChangeNotify();
                }

                // Only properties that other rows' visibility depends on trigger a full structure
                // refresh.
                if(ptOcc.getProperties().hasShowRowDependencies(row)) fireTableStructureChanged();
            }
        } finally{
            // fireTreeNodeChanged gets templ, which is null when a panel is edited directly.
            if(parent.getFrameParent() instanceof FrameChart) ((FrameChart)parent.getFrameParent()).fireTreeNodeChanged(templ);

            // notify any observer that needs to know about the change in this model
            for(ActionListener l:saveButtonListeners) l.actionPerformed(null);
        }   
    }

    /**
     * Maps table rows 1 to 5 to occurrence properties 0 to 4. Any other row fails the assert when
     * assertions are enabled and otherwise returns -1.
     */
    private int convertRowToPTOccProp(int row){
        int ptOccProp=-1;
        switch(row){
            case ROW_CAPTION: ptOccProp=0; break;
            case ROW_FILTER: ptOccProp=1; break;
            case ROW_SUBCATS: ptOccProp=2; break;
            case ROW_ISDEFAULT: ptOccProp=3; break;
            case ROW_OVERPLOT: ptOccProp=4; break;
            default: assert(false);
        }
        return ptOccProp;
    }
    
    /**
     * Each listener is called after every setValueAt, whether or not the update succeeded.
     */
    private final ArrayList<ActionListener> saveButtonListeners=new ArrayList<>();
    void addSaveButtonListener(ActionListener listener){
        saveButtonListeners.add(listener);
    }
    
    /**
     * Reacts only to notifications from the current template that carry properties. If ptOcc is
     * still among the inner panels nothing changes; otherwise the inner panel copied from it, or
     * that it was copied from, replaces it.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Updates to inner occurrences can change their values, such as removing occurrences that are still represented from other block levels.
        // Therefore must ensure our occurrence is updated to the copy within panel.properties so the model can represent the state.
        if(o==templ && arg instanceof PanelProperties){
            System.out.println("Inner panel model updating...");
            PanelTaxonGroupProperties ptgProp=(PanelTaxonGroupProperties)arg;
            for(PanelTaxonOcc occ:ptgProp.getInnerPanels()){
                if(occ==ptOcc){ System.out.println("Inner panel: no change to ptOcc");return; }// the table model is still in sync with the ptOcc reference representing it
            }
            // no copy of ptOcc within PTGProp... find it in PTGProp by ancestor
            if(ptOcc==null) return;
            PanelTaxonOcc ours=ptOcc;
            // Cleared first, so that when no related copy exists ptOcc stays null and getRowCount
            // reports an empty table instead of showing a stale occurrence.
            ptOcc=null;
            for(PanelTaxonOcc occ:ptgProp.getInnerPanels()){
                if(occ.wasCopiedFrom(ours) || ours.wasCopiedFrom(occ)){
                    ptOcc=occ;
                    System.out.println("Inner panel model ptOcc reset");
                    return;
                }
            }
        }
    }
    
    // an inner class to store information set on the editor between calling getTableCellEditor & verifying
    private class PanelTaxonInputVerifier{
        /**
         * Holds the raw table row from setVerifierProp; verify converts it to a property index
         * each time.
         */
        Integer row=null;
        PanelTaxonOcc ptOcc=null;
        
        void setRow(int row, PanelTaxonOcc occ){
            this.row=row; this.ptOcc=occ;
        }
        
        private String reason;// the reason for failing validation, which may be displayed in a balloon tip
        /**
         * Messages about dependent properties that the accepted value also changes; null after a
         * failed check.
         */
        private String[] updated;

        String getReason(){
            return reason;
        }

        String[] getUpdated(){
            return updated;
        }

        /**
         * A non-null reason from the group properties means the value is rejected; otherwise the
         * dependent updates are collected for the green balloon.
         */
        public boolean verify(Object o){
            reason=getEditableProp().verifyInnerPanelProperty(ptOcc, PanelTaxonPropertiesTableModel.this.convertRowIndexToPanelProperties(row), o);
            if(reason!=null){
                updated=null;
                return false;
            } else{
                updated=getEditableProp().getDependentInnerPanelPropertyUpdates(ptOcc,PanelTaxonPropertiesTableModel.this.convertRowIndexToPanelProperties(row), o);
                reason=null;
                return true;
            }
        }
    }

    // classes & method for showing a balloontip for editors:
    private static interface VerifiedEditor{
        /**
         * getCellEditor calls this with the table row and occurrence before each edit.
         */
        void setVerifierProp(int prop,PanelTaxonOcc occ);
    }

    /**
     * Returns false only when verification fails: it then shows a red balloon on the editor
     * component for 3.5 s and gives that component a red border. On success, any dependent updates
     * appear in a green balloon on the verified component for 5 s. A null verifier always passes.
     */
    private static boolean showBalloon(PanelTaxonInputVerifier verifier, JComponent balloontipUnverifiedComp, Object value, JComponent balloontipVerifiedComp){
        if(verifier!=null){
            if(!verifier.verify(value)){// if invalid value
                BalloonTipStyle style=new EdgedBalloonStyle(new Color(255,204,204),Color.BLACK);
                BalloonTip bTip=new BalloonTip(balloontipUnverifiedComp,
                    new JLabel(verifier.getReason()),
                    style, BalloonTip.Orientation.RIGHT_ABOVE, BalloonTip.AttachLocation.ALIGNED, 0, 0, false);

                // flag the invalid component with a red border
                balloontipUnverifiedComp.setBorder(BorderFactory.createLineBorder(Color.RED));
                TimingUtils.showTimedBalloon(bTip, 3500);// display the bubble for 3.5s
                return false;// keeps the editor alive when invalid
            } else if(verifier.getUpdated()!=null){
                String updatedText;
                if(verifier.getUpdated().length==1){
                    updatedText=verifier.getUpdated()[0];
                } else{
                    // Several messages are stacked as HTML lines: {"a","b"} becomes
                    // "<html>a<br>b<br></html>".
                    updatedText="<html>";
                    for(String s:verifier.getUpdated()) updatedText+=s+"<br>";
                    updatedText+="</html>";
                }
                BalloonTipStyle style=new EdgedBalloonStyle(new Color(204,255,204),Color.BLACK);
                BalloonTip bTip=new BalloonTip(balloontipVerifiedComp,new JLabel(updatedText),
                    style, BalloonTip.Orientation.RIGHT_ABOVE, BalloonTip.AttachLocation.ALIGNED, 0, 0, false);
                TimingUtils.showTimedBalloon(bTip, 5000);
            }
        }
        return true;// if verified ok;
    }

    /**
     * Enum combo editor that runs the shared verifier before letting an edit finish.
     */
    private class PanelTaxonEnumEditor extends EnumEditor implements VerifiedEditor{
        private final PanelTaxonInputVerifier verifier;

        @SuppressWarnings({"unchecked","rawtypes"})
        PanelTaxonEnumEditor(JComboBox combo, Class<? extends Enum> c, String nullValue, PanelTaxonInputVerifier verifier){
            super(combo,c,nullValue);
            this.verifier=verifier;
        }
        
        @Override
        public boolean stopCellEditing(){
            // Returning false keeps the editor open, so without a balloon anchor an enum edit
            // cannot be committed.
            if(parent.getBalloonTipComponent()==null) return false;// no component to attach the balloon tip to
            if(!PanelTaxonPropertiesTableModel.showBalloon(verifier, editorComponent, ((JComboBox)editorComponent).getSelectedItem(), parent.getBalloonTipComponent())) return false;
            else editorComponent.setBorder(BorderFactory.createEmptyBorder());// clear any border flagging an error
            return super.stopCellEditing();
        }

        @Override
        public void setVerifierProp(int prop,PanelTaxonOcc occ){
            if(verifier!=null) verifier.setRow(prop,occ);
        }
    }

    /**
     * Checkbox editor that verifies on each click rather than when editing stops.
     */
    private class PanelTaxonCheckBoxEditor extends CheckBoxEditor implements VerifiedEditor{
        private final PanelTaxonInputVerifier verifier;

        PanelTaxonCheckBoxEditor(PanelTaxonInputVerifier verifier){
            this.verifier=verifier;
        }

        @Override
        public boolean stopCellEditing(){
            // Clears any red error border before the edit ends.
            renderer.panel.setBorder(BorderFactory.createEmptyBorder());
            return super.stopCellEditing();
        }

        @Override
        public void setVerifierProp(int prop,PanelTaxonOcc occ){
            if(verifier!=null) verifier.setRow(prop,occ);
        }
        
        @Override
        public void actionPerformed(ActionEvent e){// same as CheckBoxEditor#actionPerformed but with verify insertion!
            if(!PanelTaxonPropertiesTableModel.showBalloon(verifier, renderer.panel, renderer.isSelected(), PanelTaxonPropertiesTableModel.this.parent.getBalloonTipComponent())){
                // Editing is not stopped here, so the rejected value is never committed.
                renderer.changeSelection();// invalid: revert the checkbox
            } else{
                fireEditingStopped();
            }
        }
    }
}
