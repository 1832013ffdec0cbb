/*
 * Stacks a component under a transparent glass panel in one layered pane, so that showing the
 * panel blocks mouse input to the component beneath.
 */
package rensaza.uiutil;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class GlassPaneWrapper extends JLayeredPane {

	/**
	 * GPane adds nothing to JPanel's painting, and init makes the panel non-opaque with a fully
	 * transparent background.
	 */
	private JPanel glassPanel = new GPane();
	private JComponent wrappedPanel;

	public GlassPaneWrapper(JComponent panel) {
		wrappedPanel = panel;
		init();
	}

	private void init() {
		glassPanel.setOpaque(false);
		glassPanel.setVisible(false);
		glassPanel.setBackground(new Color(0, 0, 0, 0));
		glassPanel.setLayout(new GridBagLayout());
		// Empty listener so the glass panel swallows mouse events
		glassPanel.addMouseListener(new MouseAdapter() {
		});
		glassPanel.setFocusable(true);

		setLayout(new FillLayout());
		add(wrappedPanel);
		add(glassPanel);

		setLayer(wrappedPanel, JLayeredPane.DEFAULT_LAYER);
		// The glass panel sits on the palette layer, above the default layer, so while it is
		// visible it gets mouse events first.
		setLayer(glassPanel, JLayeredPane.PALETTE_LAYER);
	}

	public void showGlassPanel() {
		setGlassPanelEnabled(true);
	}

	public void hideGlassPanel() {
		setGlassPanelEnabled(false);
	}

	public void setGlassPanelEnabled(boolean enabled) {
		glassPanel.setVisible(enabled);
		if (enabled) {
			glassPanel.requestFocusInWindow();
			// This keeps Tab from moving focus off the glass panel while it is shown.
			glassPanel.setFocusTraversalKeysEnabled(false);
		}
	}
}
