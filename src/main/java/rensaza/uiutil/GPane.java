package rensaza.uiutil;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Transparent filler panel used as the glass layer.
 */
class GPane extends JPanel {

	// By default, paintComponent in JPanel only paints its background.
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
