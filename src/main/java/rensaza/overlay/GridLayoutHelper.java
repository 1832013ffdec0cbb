package rensaza.overlay;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Utility class for positioning graphics components at regular subdivisions of an area.  The
 * "cells" are positioned in rows and columns with a defined size for the gridlines between them,
 * such that a set area is covered evenly along the horizontal and vertical.
 *
 */
public class GridLayoutHelper {

	private final Dimension size;
	private final int columns;
	private final int rows;
	private final int gridlineWidth;
	private final Dimension baseCellSize;
	private final int remainingHorizontalPixels;
	private final int remainingVerticalPixels;

	/**
	 * Initialise the layout helper class to draw a grid of the given number of rows and columns,
	 * covering the given size on the screen.
	 *
	 * @param size total grid size
	 * @param rows number of rows
	 * @param columns number of columns
	 * @param gridlineWidth size of gridlines between the items
	 */
	public GridLayoutHelper(Dimension size, int rows, int columns, int gridlineWidth) {
		this.size = size;
		this.columns = columns;
		this.rows = rows;
		this.gridlineWidth = gridlineWidth;
		// Needs size, rows and columns set first; zero rows or columns divides by zero.
		this.baseCellSize = baseCellSize(gridlineWidth);

		// Calculate based on the base size how many spare pixels if any there are - as there will
		// usually be some
		remainingHorizontalPixels = size.width - ((gridlineWidth * (columns + 1)) + (baseCellSize.width * columns)) ;
		remainingVerticalPixels = size.height - ((gridlineWidth * (rows + 1)) + (baseCellSize.height * rows)) ;
	}

	/**
	 * Returns the size of a grid cell.  This should be used when deciding sizes of things to draw,
	 * font sizes etc.  Note that where the size of the overall screen does not divide evenly into
	 * cells and gridlines of the given width, the actual size of the cell may be slightly larger.
	 */
	public Dimension getBaseCellSize() {
		return baseCellSize;
	}

	/** Returns the position of all the gridlines to draw the grid. */
	public Line[] getGridlines() {
		// Horizontal lines fill indices 0 to rows, vertical lines follow at rows + 1 onward.
		Line[] lines = new Line[rows + columns + 2];
		for (int row = 0; row <= rows; row++) {
			lines[row] = getHorizontalGridline(row);
		}
		for (int column = 0; column <= columns; column++) {
			lines[rows + 1 + column] = getVerticalGridline(column);
		}
		return lines;
	}

	/**
	 * Returns the position of all the lines separating the rows in the grid, from top to bottom.
	 */
	public Line[] getHorizontalGridlines() {
		Line[] lines = new Line[rows + 1];
		for (int row = 0; row <= rows; row++) {
			lines[row] = getHorizontalGridline(row);
		}
		return lines;
	}

	/** Returns the position of the row separating line, from top to bottom. */
	public Line getHorizontalGridline(int row) {
		return getHorizontalGridline(row, gridlineWidth);
	}

	/**
	 * Returns the position of the row separating line, from top to bottom.
	 *
	 * @param row position of the line above the row being requested
	 * @param lineWidth width of the gridlines
	 * @return line describing position of the gridline
	 */
	public Line getHorizontalGridline(int row, int lineWidth) {
		int y = 0;
		// Horizontal grid component
		int cellHeightBefore = baseCellSize(lineWidth).height * row;
		
		//recalculate remaining pixels using param linewidth
        int remainingPixels =  size.height - ((lineWidth * (rows + 1)) + (baseCellSize(lineWidth).height * rows)) ;
		
		if (remainingPixels > 0) {
			// The first remainingPixels rows are one pixel taller, so the offset grows by one per
			// row until the spare runs out.
			if (row > remainingPixels) {
				cellHeightBefore += remainingPixels;
			} else {
				cellHeightBefore += row;
			}
		}

		// Gridline position
		int totGridLineWidth = lineWidth * row;
		// Shifts to the line's centre so a stroke of lineWidth covers the gridline gap.
		int gridAdjust = lineWidth / 2;

		y = cellHeightBefore + totGridLineWidth + gridAdjust;
		return new Line(new Point(0, y), new Point(size.width, y));
	}

	/**
	 * Returns the position of all the lines separating the columns in the grid, from left to
	 * right.
	 */
	public Line[] getVerticalGridlines() {
		Line[] lines = new Line[columns + 1];
		for (int column = 0; column <= columns; column++) {
			lines[column] = getVerticalGridline(column);
		}
		return lines;
	}

	/** Returns the position of the column separating line, from left to right. */
	public Line getVerticalGridline(int column) {
		return getVerticalGridline(column, gridlineWidth);
	}
	
	/** 
	 * Returns the position of the column separating line, from left to right.
	 * 
	 * @param column position of the line to the left of the column being requested
	 * @param lineWidth width of the gridlines
	 * @return line describing position of the gridline
	 */
	public Line getVerticalGridline(int column, int lineWidth) {

		int x = 0;
		// Vertical grid component
		int cellWidthBefore = baseCellSize(lineWidth).width * column;
		
		//recalculate remaining pixels using param linewidth
        int remainingPixels =  size.width - ((lineWidth * (columns + 1)) + (baseCellSize(lineWidth).width * columns)) ;

		if (remainingPixels > 0) {
			if (column > remainingPixels) {
				cellWidthBefore += remainingPixels;
			} else {
				cellWidthBefore += column;
			}
		}

		// Gridline position
		int totGridLineWidth = lineWidth * column;
		int gridAdjust = lineWidth / 2;
		
		x = cellWidthBefore + totGridLineWidth + gridAdjust;
		return new Line(new Point(x, 0), new Point(x, size.height));
	}

	/**
	 * Gets the area to be drawn to indicate a particular cell selection in the grid.  This must
	 * take in the full range of vertical and horizontal position of the specified cell selection,
	 * since it may encompass multiple cells.
	 *
	 * @param cellSelection coordinates of the cells to be included within the selection border
	 * @param borderWidthPx width of the border to draw around the entirety of the specified range
	 *        of cells
	 * @return rectangle describing an area to draw the border along
	 */
	public Rectangle getSelectionBorder(Rectangle cellSelection, int borderWidthPx) {
		int xStart = getVerticalGridline(cellSelection.x, borderWidthPx).start.x;
		int xEnd = getVerticalGridline(cellSelection.x + cellSelection.width, borderWidthPx).end.x;

		int yStart = getHorizontalGridline(cellSelection.y, borderWidthPx).start.y;
		int yEnd = getHorizontalGridline(cellSelection.y + cellSelection.height, borderWidthPx).end.y;

		return new Rectangle(xStart, yStart, xEnd - xStart, yEnd - yStart);
	}

	/**
	 * Gets the area to be highlighted around a particular cell, to indicate a selected position
	 * in the grid.
	 *
	 * @param outlineWidthPx width of the outline to draw
	 * @return the cell area inset by half the outline width on each side, so that an outline of
	 *         the specified width drawn along it stays within the cell.
	 */
	public Rectangle getCellOutline(int row, int column, int outlineWidthPx) {
		// Get the standard cell area
		Rectangle cell = getCell(row, column);

		// Inset the position and size by half the outline width on each side
		int adjust = outlineWidthPx / 2;
		// Width and height shrink by the full outline width, half per side; an odd width drops one
		// pixel on the right and bottom.
		return new Rectangle(cell.x + adjust, cell.y + adjust, cell.width - outlineWidthPx,
				cell.height - outlineWidthPx);
	}

	/**
	 * Gets a cell in the grid, as an area in which graphics to be
	 * shown in the cell should be drawn.
	 *
	 * @param row row number to get, from 0 to n rows - 1; row 0 is top
	 * @param column column number to get, from 0 to n columns - 1; column 0 is left
	 * @return rectangle describing the area of the image to use
	 */
	public Rectangle getCell(int row, int column) {
		int width = baseCellSize.width;
		int height = baseCellSize.height;
		int cellHeightBefore = baseCellSize.height * row;
		int cellWidthBefore = baseCellSize.width * column;

		// Check if the current width or height is wider than normal and add these extra
		// widths
		// to the offset
		if (remainingHorizontalPixels > 0) {
			// Columns before remainingHorizontalPixels each take one spare pixel, so later columns
			// shift by the full remainder.
			if (column >= remainingHorizontalPixels) {
				cellWidthBefore += remainingHorizontalPixels;
			} else {
				cellWidthBefore += column;
				width += 1;
			}
		}
		if (remainingVerticalPixels > 0) {
			if (row >= remainingVerticalPixels) {
				cellHeightBefore += remainingVerticalPixels;
			} else {
				cellHeightBefore += row;
				height += 1;
			}
		}

		// Adds the gridline above each row, including the outer top line; the names are swapped
		// relative to the axes.
		int totVerticalGridlineWidth = gridlineWidth * (row + 1);
		int totHorizontalGridlineWidth = gridlineWidth * (column + 1);

		int x = cellWidthBefore + totHorizontalGridlineWidth;
		int y = cellHeightBefore + totVerticalGridlineWidth;
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Checks what cell was clicked on from the given screen coords.
	 *
	 * @param x screen x coord
	 * @param y screen y coord
	 * @return column of the cell as x and row of the cell as y
	 */
	public Point getClickedCell(int x, int y) {
		// Defaults to the last row and column, so clicks past the grid, or on its outer border,
		// land there.
		int cellRow = rows - 1;
		int cellColumn = columns - 1;

		//Check if the y was below any of the rows
		for (int i = 0; i < rows - 1; i++) {
			// Boundary is the middle of the gridline before the next cell, splitting the line
			// between neighbours.
			if (y < getCell(i + 1, 0).y - gridlineWidth / 2) {
				cellRow = i;
				break;
			}
		}
		
		//Check if the x was to the left of any of the columns
		for (int i = 0; i < columns - 1; i++) {
			if (x < getCell(0, i + 1).x - gridlineWidth / 2) {
				cellColumn = i;
				break;
			}
		}
		

		return new Point(cellColumn, cellRow);
	}

	private Dimension baseCellSize(int gridlineSize) {
		// Subtract rows + 1 lines, outer borders included, then split the rest evenly, truncating.
		int totalCellHeight = size.height - ((rows + 1) * gridlineSize);
		int totalCellWidth = size.width - ((columns + 1) * gridlineSize);
		int cellHeight = totalCellHeight / rows;
		int cellWidth = totalCellWidth / columns;
		return new Dimension(cellWidth, cellHeight);
	}
}
