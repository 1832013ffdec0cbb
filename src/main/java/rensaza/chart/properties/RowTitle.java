package rensaza.chart.properties;

/**
 * Properties table row title interface. 
 * 
 */
interface RowTitle {
    /**
     * Text shown as the title of a properties table row.
     */
    public String getTitle();
}
