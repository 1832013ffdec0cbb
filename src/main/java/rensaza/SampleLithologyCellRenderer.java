/*
 * Draws the lithology list of a SampleLithology table cell as patterns scaled into the cell. Swing
 * calls getTableCellRendererComponent to store the cell's list and choose a border, then paints
 * this same panel, so one instance serves every cell and paintComponent draws whatever liths was
 * last stored.
 */
package rensaza;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import jsbchart.core.LithologyPattern;
import jsbchart.graphics.SBGraphics;

import model3.SampleLithology;

public class SampleLithologyCellRenderer extends JPanel implements TableCellRenderer 
{
	List liths = null;
	
	Border selectedBorder = null;
	
	private static final Logger LOGGER = Logger.getLogger(SampleLithologyCellRenderer.class.getName());

	@Override
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) 
	{  
		if (object instanceof SampleLithology)
		{
			liths = ((SampleLithology)object).getLithology();
		}
		else
			LOGGER.log(Level.WARNING, "No SampleLihology object sent to renderer: " + object);
		
		if (isSelected) 
		{
                    // The border is built once, using the table's selection background at the
                    // first selected cell, then reused; it draws two pixels above and below only.
                    if (selectedBorder == null)
                    {
                        selectedBorder = BorderFactory.createMatteBorder(2,0,2,0, 
                            table.getSelectionBackground());
                    }
			setBorder(selectedBorder);
		}
		else 
		{
			setBorder(null);
		}
	
		return this;  
	} 

	@Override
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);

		if(liths != null && liths.size() > 0)
		{
			//Picture files need to be scaled
			AffineTransform tnf = new AffineTransform();
			tnf.scale(0.028346456587314606, 0.028346456587314606);
			((Graphics2D)g).transform(tnf);

			boolean monochrome = false;
			boolean drawOutline = false;//Now use this for outline
			boolean noPattern = false;//Put true to not draw most patterns

			// The drawing area starts at the origin and spans the panel size divided by 2.8346457
			// each way; monochrome, outline and pattern suppression are all off.
			LithologyPattern.drawList(liths, new SBGraphics((Graphics2D)g, null, false, true), 0f, 0f, getWidth()/2.8346457f, getHeight()/2.8346457f, monochrome, drawOutline, noPattern);	
		}
	}

}
