package rensaza.model2.wellinterp;

import com.stratadata.util.depth.DepthUnits;

import java.util.List;

import rensaza.TableModelSB;
import rensaza.table.SampleRenderer;

import model3.wellinterp.InterpItem;
import model3.wellinterp.InterpListViewer;

/**
 * Abstract <code>TableModel</code> to support viewing objects implementing
 * <code>InterpItem</code>. Data is presented as row for each item in a 
 * <code>InterpListViewer</code>. The specific
 * class represented by <code>InterpItem</code> object in each row is defined
 * as generic class <code>T</code>
 * implemented for a specific table model representing a particular interp item type.
 * The table model provides access to the object in each row via
 * <code>getItem()</code>.
 * Current implementation handles only one object class in each instance 
 * of the model.
 * Subclasses implement <code>setupTable()</code> to initialise columns and other
 * super class resources.
 */
public abstract class InterpItemTableModel<T extends InterpItem> extends TableModelSB {

    /**
     * Kept alongside T because the type parameter is erased at runtime.
     */
    private final Class<? extends InterpItem> typeParameterClass;

    /**
     * Create new abstract model. 
     */
    public InterpItemTableModel (Class<? extends InterpItem> typeParameterClass) {
        this.typeParameterClass = typeParameterClass;
    }

    /**
     * On instantiation, each subclass must set the concrete class of
     * its generic type parameter.
     * This method can also be used in templates where generic
     * type parameter class access is required.
     * @return type parameter class
     */
    public Class<? extends InterpItem> getTypeParameterClass() {
        return typeParameterClass;
    }    
    
    private InterpListViewer<T> items;

    /**
     * Set the <code>InterpListViewer</code> that provides access to the collection
     * of  <code>T</code> objects accessible to this model.
     * Subclasses should call <code>init()</code> to complete minimum setup.
     * @param items list viewer providing the rows
     */
    public void setItems(InterpListViewer<T> items) {
        this.items = items;
    }

    /**
     * Get the <code>InterpItem</code> object in the data row.
     * @param row table row index
     * @return Interpitem object for the data row, or null if the row
     * is beyond the end of the items
     */
    public T getItem(int row) {
        // A row past the end gives null. This needs items to be set first, or a
        // NullPointerException results, and negative rows are not checked here.
        if (row > this.items.size()-1) return null;
        return (T) items.get(row);
    }
    
    /**
     * Get the list of objects from the list viewer.
     * @return list of items
     */
    public List<T> getItems() {
        // Unlike getRowCount and indexOf, this has no null check and fails if setItems has not
        // been called.
        return this.items.getList();
    }

    @Override
    public int getRowCount() {
        if (items == null) return 0;
        return items.size();
    }
    
    /**
     * Find the index of an object in this table model.
     * @param item to find
     * @return index of match, else -1 if
     * no match or if items not initialised.
     */
    public int indexOf(T item) {
        if (items == null) return -1;
        return items.getList().indexOf(item);
    }
    
    private SampleRenderer topSampleRenderer;
    private SampleRenderer baseSampleRenderer;
    /**
     * Depth units default to metres until setUnits is called.
     */
    private DepthUnits units = DepthUnits.M;

    
    /**
     * Get sample renderer for top columns.
     * @return new sample renderer, which is not shared
     * by objects at the base.
     */
    SampleRenderer initTopSampleRenderer() {
        // Each renderer is created only once, so that setUnits can keep updating the single
        // instance the table is using.
        if (topSampleRenderer != null) {
            throw new IllegalStateException("Top sample renderer already initialised");
        }
        topSampleRenderer = new SampleRenderer(units.getChar());
        return topSampleRenderer;
    }
    
    /**
     * Get sample renderer for base columns.
     * @return new sample renderer, which is not shared
     * by objects at the top.
     */
    SampleRenderer initBaseSampleRenderer() {
        if (baseSampleRenderer != null) {
            throw new IllegalStateException("Base sample renderer already initialised");
        }
        baseSampleRenderer = new SampleRenderer(units.getChar());
        return baseSampleRenderer;
    }
    
    /**
     * Set the depth units for the model altering top and base sample renderer
     * display units if appropriate.
     * @param units depth units character
     */
    public void setUnits(char units) {
        final DepthUnits newUnits =  DepthUnits.getUnits(units);
        // Renderers are updated only on a real change of units. Renderers created later pick up
        // the current units when they are built.
        if (newUnits != this.units) {
            this.units = newUnits;
            if (topSampleRenderer != null) topSampleRenderer.setUnits(units);
            if (baseSampleRenderer != null) baseSampleRenderer.setUnits(units);
        }
    }
    
    public DepthUnits getUnits() {
        return this.units; 
    }    
}
