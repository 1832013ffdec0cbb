/*
 * Defines what a printable item must provide: a page count and per-page drawing.
 */
package rensaza;

import java.awt.Graphics;

public abstract class SBPrint {


	public abstract int getnPages(int WPIXELS, int HPIXELS);
	public abstract void draw(Graphics g, int x, int y, int w, int h, int page);

}
