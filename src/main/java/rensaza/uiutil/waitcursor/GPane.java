/*
 * Panel type that GlassPaneWrapper uses as its transparent glass layer.
 */
package rensaza.uiutil.waitcursor;

import java.awt.Graphics;

import javax.swing.JPanel;

class GPane extends JPanel
{
    /**
     * Only delegates to JPanel, so painting is unchanged.
     */
    @Override
    public void paintComponent( Graphics g )
    {
        super.paintComponent( g );
    }
}
