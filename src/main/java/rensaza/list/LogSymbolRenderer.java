/*
 * Renders list entries that are integer symbol indexes as pictures of wireline log symbols. The
 * constructor draws one image in advance for each entry of LogDef.symbols, 10 pixels wide and
 * symbolHeight high, using PanelWirelineLog.drawSymbol on a white background. The render method
 * then only picks the cached icon by index and applies the list's normal or selection colours.
 */
package rensaza.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jsbchart.graphics.SBGraphics;
import jsbchart.panel.PanelWirelineLog;

import model3.LogDef;

public class LogSymbolRenderer extends JLabel implements ListCellRenderer
{
    /**
     * Indexed the same way as LogDef.symbols and filled once in init.
     */
    private ImageIcon[] images;
    
    public LogSymbolRenderer(int symbolHeight)
    {
        init(symbolHeight);
    }
    
    private void init(int symbolHeight)
    {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
        images = new ImageIcon[LogDef.symbols.length];
        float symbolSize = 5f;
        // The image width is twice the symbol size, so 10 pixels for the size of 5.
        int width = (int) (2 * symbolSize);
        int height = symbolHeight;
        // for each symbol
        for (int i = 0; i < LogDef.symbols.length; i++)
        {
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedImage.createGraphics();
            AffineTransform tnf = new AffineTransform();
            tnf.scale(0.01f, 0.01f);
            g.transform(tnf);
            
            // SBGraphics wraps the already transformed context, so everything drawn through sbg
            // uses the 0.01 scale set just above.
            SBGraphics sbg = new SBGraphics(g, null, true, true);
            
            sbg.setStroke(1.0f);
            sbg.setColor(Color.WHITE);
            sbg.fillRect(0f, 0f, width, height);
            sbg.setColor(Color.BLACK);
            
            // Symbol number i is drawn centred in its image at symbolSize.
            PanelWirelineLog.drawSymbol(sbg, width / 2, height / 2, i, symbolSize, 45f);

            ImageIcon icon = new ImageIcon(bufferedImage);
            images[i] = icon;
            if (images[i] != null)
            {
                // The symbol name becomes the icon description, the text that assistive tools read
                // for an image.
                images[i].setDescription(LogDef.symbols[i]);
            }
            
        }
    }
    
// This is the only method defined by ListCellRenderer. We just
// reconfigure the Jlabel each time we're called.
    
    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value, // value to display
            int index, // cell index
            boolean isSelected, // is the cell selected
            boolean cellHasFocus) // the list and the cell have the focus
    {
        // The value must be an Integer from 0 to LogDef.symbols.length - 1; anything else fails
        // with a cast or index exception.
        int selectedIndex = (Integer) value;
        
        // The label is opaque, so these colours fill the whole cell around the icon.
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        ImageIcon icon = images[selectedIndex];
        if (icon == null)
        {
            setText("Icon null");
        }
        setIcon(icon);
        return this;
    }
}
