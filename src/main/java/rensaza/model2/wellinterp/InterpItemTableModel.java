package rensaza.model2.wellinterp;

import java.util.List;

import rensaza.TableModelSB;
import rensaza.table.SampleRenderer;

import model3.wellinterp.InterpItem;
import model3.wellinterp.InterpListViewer;

/**
 * Interpretation item table Model
 *
 * @param <T> The interp item class type
 */
public abstract class InterpItemTableModel<T extends InterpItem> extends TableModelSB {

    /**
     * Class of first type parameter passed to InterpItemTableModel.
     */
    private final Class<? extends InterpItem> typeParameterClass;
    /**
     * Interp items in this table model.
     */
    private InterpListViewer<T> items;
    /**
     * Both renderers are created lazily and are kept so that setUnits can update them later.
     */
    private SampleRenderer topSampleRenderer;
    private SampleRenderer baseSampleRenderer;
    /**
     * 'M' is the starting units code, matching the metre values converted through DepthUtils.
     */
    private char units = 'M';


    /**
     * Table model constructor
     * @param typeParameterClass The class of the first type parameter (T) passed to this class.
     */
    public InterpItemTableModel(final Class<? extends InterpItem> typeParameterClass) {
        this.typeParameterClass = typeParameterClass;
    }



    public Class<? extends InterpItem> getTypeParameterClass() {
        return typeParameterClass;
    }

    /**
     * Sets the list containing the items (i.e. the data) for the table
     * @param items The list containing the items
     */
    public void setItems(final InterpListViewer<T> items) {
        this.items = items;
    }

    /**
     * Gets item at given row
     * @param row The table row
     * @return The required item
     */
    public T getItem(final int row) {
        // A row past the end returns null; a negative row, or a null list, is not guarded here.
        if (row > items.size() - 1) return null;
        
        return items.get(row);
    }

    /**
     * Gets all of the interpretation items in this table.
     *
     * @return The items list.
     */
    public List<T> getItems() {
        // Throws if setItems has not been called, unlike getRowCount and indexOf, which treat a
        // null list as empty.
        return items.getList();
    }


    @Override
    public int getRowCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Gets index of an item in table.
     *
     * @param item The item to find.
     * @return The index of the item in the table or -1 if it is not in the table.
     */
    public int indexOf(final T item) {
        if (items == null) {
            return -1;
        }

        return items.getList().indexOf(item);
    }

    /**
     * Get the top sample renderer and ensure units is set correctly.
     * <p>
     * May only be called once; a second call throws an IllegalStateException.
     *
     * @return The top sample renderer.
     */
    SampleRenderer initTopSampleRenderer() {
        if (topSampleRenderer != null) {
            throw new IllegalStateException("Top sample renderer already initialised");
        }

        // The renderer takes the units in force now; later changes reach it through setUnits.
        topSampleRenderer = new SampleRenderer(units);
        return topSampleRenderer;
    }

    /**
     * Get the base sample renderer and ensure units is set correctly.
     * <p>
     * May only be called once; a second call throws an IllegalStateException.
     *
     * @return The base sample renderer.
     */
    SampleRenderer initBaseSampleRenderer() {
        if (baseSampleRenderer != null) {
            throw new IllegalStateException("Base sample renderer already initialised");
        }

        baseSampleRenderer = new SampleRenderer(units);
        return baseSampleRenderer;
    }

    /**
     * Set the units for any depths.
     *
     * @param units The new units code.
     */
    public void setUnits(final char units) {

        // only perform update if required
        if (units != this.units) {
            this.units = units;

            // update units in any cell depth renderers
            if (topSampleRenderer != null) {
                topSampleRenderer.setUnits(units);
            }
            if (baseSampleRenderer != null) {
                baseSampleRenderer.setUnits(units);
            }
        }
    }

    /**
     * Get current units setting.
     *
     * @return The units code.
     */
    public char getUnits() {
        return units;
    }

}
