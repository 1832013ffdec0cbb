package rensaza.table;

/**
 * Shows a colour spectrum cell with the button that opens the spectrum editor.
 */
public class SpectrumRenderer extends ButtonRenderer {

    public SpectrumRenderer() {
        // Only the text passed to ButtonRenderer differs; everything else is inherited.
        super("Not defined");
    }
}
