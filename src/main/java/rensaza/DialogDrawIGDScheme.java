/*
 * Paints two schemes side by side on a shared vertical age scale, placing each unit in a column
 * chosen by its hierarchy level, with level 1 leftmost. Before it sizes the window, the
 * constructor collects from both schemes the units that have both ages, widening one shared age
 * range and column count, so both halves use the same scale. Painting rescales to the panel's
 * current height each time.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;

import util.SBException;

/**
 * Draws a workspace scheme beside its matched database scheme on one age axis: each unit with
 * ages is a box from its top to its base age, in a column per hierarchy level.
 */
public class DialogDrawIGDScheme extends JDialog {

	private static final int COLUMN_WIDTH = 90;
	private static final int MARGIN = 30;

	private final List<IGDUnitBase> wsUnits = new ArrayList<>();
	private final List<IGDUnitBase> dbUnits = new ArrayList<>();
	private final String wsName;
	private final String dbName;
	/**
	 * Sentinels that stay inverted if no unit has both ages, which makes draw skip painting.
	 */
	private double minAge = Double.MAX_VALUE;
	private double maxAge = -Double.MAX_VALUE;
	/**
	 * Starts at 1 so each half is at least one column wide.
	 */
	private int maxHier = 1;

	/** Paints both schemes. */
	private class SchemePanel extends JPanel {

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.black);
			g.drawString(wsName, MARGIN, 15);
			// The second scheme starts after a margin, the first scheme's columns and another
			// margin; with maxHier 3 that is 30 + 270 + 30 = 330 pixels.
			g.drawString(dbName, MARGIN * 2 + maxHier * COLUMN_WIDTH, 15);
			draw(g, wsUnits, MARGIN);
			draw(g, dbUnits, MARGIN * 2 + maxHier * COLUMN_WIDTH);
		}

		private void draw(Graphics g, List<IGDUnitBase> units, int x0) {
			// Skips an empty or zero-span range, which would divide by zero below.
			if (maxAge <= minAge)
				return;
			// Pixels per unit of age; a panel 700 high over ages 0 to 64 gives (700 - 60) / 64 =
			// 10.
			double scale = (getHeight() - 2 * MARGIN) / (maxAge - minAge);
			for (IGDUnitBase u : units) {
				// Levels below 1 are drawn in the first column.
				int x = x0 + (Math.max(u.getHier(), 1) - 1) * COLUMN_WIDTH;
				// The top age maps higher up the panel: age 10 at scale 10 with minAge 0 gives y =
				// 30 + 100 = 130.
				int y1 = MARGIN + (int) ((u.getUage() - minAge) * scale);
				int y2 = MARGIN + (int) ((u.getLage() - minAge) * scale);
				g.setColor(u.getColour() != null ? u.getColour() : Color.white);
				// At least one pixel high, so units of zero length still show.
				g.fillRect(x, y1, COLUMN_WIDTH, Math.max(1, y2 - y1));
				g.setColor(Color.darkGray);
				g.drawRect(x, y1, COLUMN_WIDTH, Math.max(1, y2 - y1));
				// Labels only boxes taller than 12 pixels, which leaves room for one line of text.
				if (y2 - y1 > 12)
					g.drawString(u.getName(), x + 3, y1 + 12);
			}
		}
	}

	public DialogDrawIGDScheme(Dialog parent, boolean modal, IGDScheme wsScheme, IGDScheme dbScheme, SBdb db) throws SQLException, SBException {
		super(parent, modal);
		wsName = wsScheme.toString();
		dbName = dbScheme.toString();
		collect(wsScheme, wsUnits);
		collect(dbScheme, dbUnits);
		initComponents();
		setTitle("Schemes : " + wsName + " / " + dbName);
		// Room for three margins, both schemes' columns and 20 more pixels; with maxHier 2 that is
		// 90 + 360 + 20 = 470 wide.
		setSize(MARGIN * 3 + 2 * maxHier * COLUMN_WIDTH + 20, 700);
	}

	private void collect(IGDScheme scheme, List<IGDUnitBase> into) {
		for (IGDUnitBase u : scheme.getUnitBases()) {
			// Units missing either age are left out of both the drawing and the age range.
			if (u.getUage() == null || u.getLage() == null)
				continue;
			into.add(u);
			minAge = Math.min(minAge, u.getUage());
			maxAge = Math.max(maxAge, u.getLage());
			maxHier = Math.max(maxHier, u.getHier());
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelScheme = new SchemePanel();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelScheme.setBackground(Color.white);
		getContentPane().add(jPanelScheme, java.awt.BorderLayout.CENTER);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel jPanelScheme;
	// End of variables declaration//GEN-END:variables
}
