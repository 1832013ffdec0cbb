package rensaza.uiutil;

import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jsbchart.panel.spatial.LayerShape;

/**
 * Shows the wait overlay only if a task is still running 250 ms after the request, so short
 * operations never flash it.
 */
public class GlassPaneTimer {

	private static final Logger LOGGER = Logger.getLogger(LayerShape.class.getName());

	private final GlassPaneWrapper panel;
	private Timer t;
	private TimerTask pending;

	public GlassPaneTimer(GlassPaneWrapper panel) {
		this.panel = panel;
		t = new Timer();
	}

	public synchronized void showGlassPaneDelayed() {
		// A cancelled Timer can't schedule again, so each show starts a new one.
		t.cancel();
		t = new Timer();
		pending = new TimerTask() {
			@Override
			public void run() {
				// Hands the show to the Swing event thread; a hide that came first keeps it from
				// showing.
				SwingUtilities.invokeLater(() -> {
					synchronized (GlassPaneTimer.this) {
						if (pending == this) {
							showGlassPane();
						}
					}
				});
			}
		};
		t.schedule(pending, 250);
	}

	public synchronized void hideGlassPane() {
		pending = null;
		t.cancel();
		panel.hideGlassPanel();
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	private void showGlassPane() {
		panel.showGlassPanel();
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
}
