package rensaza;

/**
 * Commands a chart view exposes: property editing, zoom and undo/redo.
 */
interface ChartActions
{
    /**
     * Opens the chart property editor.
     */
    void chartProperties();
    /**
     * zoom in if zoomIn true, else zoom out
     */
    void zoom(boolean zoomIn);
    /**
     * undo the last operation if undo true else redo
     */
    void undoRedo(boolean undo);
}
