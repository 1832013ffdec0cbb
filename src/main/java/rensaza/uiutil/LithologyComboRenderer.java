/*
 * Renders combo box entries that are lithologies as a small pattern swatch beside the item's text,
 * reusing one label for every cell. Swatches are drawn once per lithology, plus one white swatch
 * for the null entry, and kept in a map, so each value's image is built only on its first render.
 * Values of other types show only their text.
 */
package rensaza.uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jsbchart.core.LithologyPattern;
import jsbchart.graphics.SBGraphics;

import model3.Lithology;

/**
 * Renderer for a combo box where the items are Lithology objects
 */
public class LithologyComboRenderer extends JLabel implements ListCellRenderer {

	private Font warningFont;

	/**
	 * Keyed by lithology, with a null key for the empty entry; entries are never removed.
	 */
	HashMap<Lithology, ImageIcon> iconCache = new HashMap<>();

	/**
	 * This is the swatch size in pixels that makeIcon uses.
	 */
	private int width = 60;
	private int height = 30;
	
	public LithologyComboRenderer() {
		super();
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}

	@Override
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

		// The colours are set on every call because the same label is returned for every row.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		//Get the icon
		if (value == null) {
			if (!iconCache.containsKey(null)) {
				iconCache.put(null, makeIcon(null));
			}
			
			ImageIcon icon = iconCache.get(null);
			setText("(empty)");
			setIcon(icon);
		}
		else if (value instanceof Lithology) {
			Lithology l = (Lithology)value;
			if (!iconCache.containsKey(value)) {				
				iconCache.put(l, makeIcon(l));
			}
			
			ImageIcon icon = iconCache.get(l);		
			String text = l.toString();
			setIcon(icon);
			setFont(list.getFont());

			if (icon != null) {
				setText(text);
			} else {
				setWarningText(text + " (no image available)", list.getFont());
			}

		}
		else if (value != null) {
			setText(value.toString());
		}

		return this;
	}

	protected void setWarningText(String uhOhText, Font normalFont) {
		if (warningFont == null) {
			// The italic font is derived once from the first font passed in and reused after that.
			warningFont = normalFont.deriveFont(Font.ITALIC);
		}

		setFont(warningFont);
		setText(uhOhText);
	}

	private ImageIcon makeIcon(Lithology lithology) {
		// Create an image to draw into.
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = null;
		try {			
			g2d = bufferedImage.createGraphics();
			
			if (lithology != null) {
				// Scale the graphics before drawing the pattern
				AffineTransform tnf = new AffineTransform();
				// The pattern is drawn under a scaled transform, with its width and height given
				// as the swatch size divided by a fixed constant.
				double scaleFactor = 0.028346456587314606;
				tnf.scale(scaleFactor, scaleFactor);
				g2d.transform(tnf);				
				
				LithologyPattern.draw(
					lithology,
					new SBGraphics(g2d, null, true, true),
					0, 0,
					width / 2.8346457F, height / 2.8346457F,
					false,
					false
				);
			} else {
				// just fill with white
				g2d.setColor(Color.WHITE);
				
				g2d.fillRect(0, 0, width, height);
			}
		} finally {
			// Disposing in finally releases the graphics context even if drawing throws.
			if (g2d != null) {
				g2d.dispose();
			}
		}

		// Create an icon from the image:
		return new ImageIcon(bufferedImage);
	}
	
}
