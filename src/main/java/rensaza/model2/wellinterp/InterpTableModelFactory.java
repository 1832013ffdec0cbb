package rensaza.model2.wellinterp;

/**
 * Factory for the table models for tabbed interp data tables.
 *
 */
public class InterpTableModelFactory {

    /**
     * Only static use is intended.
     */
    private InterpTableModelFactory() {
    }

    /**
     * Creates new table model for IGD Item type in well interp data table tabs.
     *
     * @param igdType IGD Type key
     * @return Appropriate subclass of InterpItemTableModel.
     */
    public static InterpItemTableModel newTableModel(final int igdType) {

        // No igdType is mapped yet, so every call throws IllegalArgumentException.
        switch (igdType) {
            default:
                throw new IllegalArgumentException("Unknown IGD Type for well tab: " + igdType);
        }
    }

}
