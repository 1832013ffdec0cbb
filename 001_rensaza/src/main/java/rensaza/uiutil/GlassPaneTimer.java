package rensaza.uiutil;

import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import jsbchart.panel.spatial.LayerShape;

/**
 * Shows the wait overlay only if a task is still running 250 ms after the request, so short
 * operations never flash it.
 */
public class GlassPaneTimer {

	private static final Logger LOGGER = Logger.getLogger(LayerShape.class.getName());

	private final GlassPaneWrapper panel;
	private final Timer t;

	public GlassPaneTimer(GlassPaneWrapper panel) {
		this.panel = panel;
		t = new Timer();
	}

	public void showGlassPaneDelayed() {
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, not the Swing event thread.
				showGlassPane();
			}
		}, 250);
	}

	public void hideGlassPane() {
		// Cancelling stops the Timer for good: this instance cannot schedule again after hide, and
		// a later showGlassPaneDelayed will throw.
		t.cancel();
		panel.hideGlassPanel();
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	private void showGlassPane() {
		panel.showGlassPanel();
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
}
