package rensaza.uiutil.waitcursor;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import rensaza.uiutil.FillLayout;

/**
 * This class is used to add GlassPane functionality.
 * <p>
 * The class allows covering any JComponent with a glass panel,
 * blocking mouse events from reaching it.
 */
public class GlassPaneWrapper extends JLayeredPane
{
    /**
     * Sits above the wrapped component in PALETTE_LAYER and covers it while visible.
     */
    private JPanel glassPanel;
    private JComponent wrappedPanel;
    
    /**
     * Create GlassPane for covering any JComponent.
     * 
     * @param panel - panel to wrap
     */
    public GlassPaneWrapper(JComponent panel)
    {
        glassPanel = new GPane();
        this.wrappedPanel = panel;
        init();
    }

    
    
    private void init()
    {
        glassPanel.setOpaque( false );
        glassPanel.setVisible( false );
        // Fully transparent, so the wrapped content stays visible beneath it.
        glassPanel.setBackground( new Color(0,0,0,0) );
        glassPanel.setLayout( new GridBagLayout() );
        // swallows mouse events while the glass panel is visible
        glassPanel.addMouseListener( new MouseAdapter() 
        {} );
        glassPanel.setFocusable( true );
        
        // FillLayout lets both children cover the whole pane, so the glass panel lines up with the
        // wrapped component.
        setLayout( new FillLayout() );
        add( wrappedPanel );
        add( glassPanel );

        // The higher layer paints and receives events first.
        setLayer( wrappedPanel, JLayeredPane.DEFAULT_LAYER );
        setLayer( glassPanel, JLayeredPane.PALETTE_LAYER );
    }


    /**
     * Shows the glass panel.
     */
    public void showGlassPanel()
    {
        setGlassPanelEnabled( true );
    }


    /**
     * Hides GlassPanel.
     */
    public void hideGlassPanel()
    {
        setGlassPanelEnabled( false );
    }

    
    
    /**
     * Change operation state (turn on or off glass panel).
     *
     * @param enabled - on or off
     */
    public void setGlassPanelEnabled( boolean enabled )
    {
        glassPanel.setVisible( enabled );
        if( enabled )
        {
            // Taking focus keeps keyboard input away from the wrapped component; Tab traversal is
            // disabled as well.
            glassPanel.requestFocusInWindow();
            glassPanel.setFocusTraversalKeysEnabled( false );
        }
    }


}
