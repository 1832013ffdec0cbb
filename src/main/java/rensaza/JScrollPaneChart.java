/*
 * Shows one chart in a scroll pane whose column header, row header and upper-left corner are
 * separate ChartJPanel instances bound to the same Chart and drawing only header regions, so the
 * headers stay fixed while the body scrolls. Listeners, crosshair drawing, drag recognition, zoom
 * and teardown are fanned out from the body `view` to the header panels, and zoom also reaches the
 * corner. setHeader moves a header between its own fixed strip (body drawn in NO_HEADER mode) and
 * inline drawing inside the body (NORMAL mode). Mouse and drag events are sent back to whichever
 * panel raised them for tooltips and hit testing.
 */
package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JScrollPane;
import javax.swing.undo.UndoManager;

import jsbchart.block.ChartBlock;
import jsbchart.core.Chart;
import jsbchart.panel.SBPanel;

import rensaza.chart.component.ChartToolTipUtils;
import rensaza.chart.component.JScrollPaneChartBase;

/**
 * JScroll for Chart component
 * 
 */
public class JScrollPaneChart extends JScrollPaneChartBase {

  /**
   * Column header panel, with its horizontal mode locked to HEADER_ONLY in the constructor.
   */
  private final ChartJPanel header;
  /**
   * Row header panel, either passed in by the caller or made by the one-argument constructor; its
   * vertical mode is locked to HEADER_ONLY.
   */
  private final ChartJPanel rHeader;
  /**
   * Upper-left corner panel, locked to HEADER_ONLY on both axes so it only shows where the two
   * header regions cross.
   */
  private final ChartJPanel corner;

  /**
   * base constructor.
   */
  public JScrollPaneChart(ChartJPanel view) {
    // Creates a fresh row header panel on the view's chart and delegates to the two-argument
    // constructor.
    this(view, new ChartJPanel(view.chart));
  }

  /**
   * basic constructor
   */
  public JScrollPaneChart(ChartJPanel view, ChartJPanel rowHeader) {
    super(view);

    this.header = new ChartJPanel(view.chart);
    this.header.setChartMode(true, Chart.Mode.HEADER_ONLY);
    this.header.lockHorzMode();

    this.rHeader = rowHeader;
    // The supplied row header is rebound to the view's chart even if it was built on another one,
    // so every panel draws the same Chart.
    rowHeader.setChart(view.chart);
    rowHeader.setChartMode(false, Chart.Mode.HEADER_ONLY);
    rowHeader.lockVertMode();

    corner = new ChartJPanel(view.chart);
    corner.setChartMode(true, Chart.Mode.HEADER_ONLY);
    corner.setChartMode(false, Chart.Mode.HEADER_ONLY);
    corner.lockHorzMode();
    corner.lockVertMode();
    this.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);

    // init runs last, once header, rHeader and corner are all assigned, so anything it reaches
    // finds them set.
    init();
  }

  @Override
  public void terminate() {
    // The base teardown runs first, then each of the three extra panels is terminated, including
    // the corner, which gets no listeners here.
    super.terminate();
    this.header.terminate();
    this.rHeader.terminate();
    this.corner.terminate();
  }

  private void init() {
    this.initListeners();
  }

  @Override
  public void addJPanelMouseMotionListener(MouseMotionListener l) {
    // Listeners go to the body and both headers but not to the corner, so motion over the corner
    // reaches none of them; the two methods below follow the same pattern.
    view.addMouseMotionListener(l);
    header.addMouseMotionListener(l);
    rHeader.addMouseMotionListener(l);
  }

  @Override
  public void addJPanelMouseListener(MouseListener l) {
    view.addMouseListener(l);
    header.addMouseListener(l);
    rHeader.addMouseListener(l);
  }

  @Override
  public void addJPanelMouseWheelListener(MouseWheelListener l) {
    view.addMouseWheelListener(l);
    header.addMouseWheelListener(l);
    rHeader.addMouseWheelListener(l);
  }

  @Override
  public void drawXHair(MouseEvent evt) {
    // Only the body receives true for the second argument. All three panels get the same origin,
    // so each can tell which panel the pointer is over.
    view.drawCrosshair(evt, true, this.getEvtOrigin(evt));
    header.drawCrosshair(evt, false, this.getEvtOrigin(evt));
    rHeader.drawCrosshair(evt, false, this.getEvtOrigin(evt));
  }

  /**
   * Maps the event source to an EvtOrigin. A null event, or an event from any other component such
   * as the corner, yields null.
   */
  private ChartJPanel.EvtOrigin getEvtOrigin(MouseEvent evt) {
    if (evt == null) {
      return null;
    } else if (evt.getSource() == view) {
      return ChartJPanel.EvtOrigin.VIEW;
    } else if (evt.getSource() == header) {
      return ChartJPanel.EvtOrigin.COLUMN_HEADER;
    } else if (evt.getSource() == rHeader) {
      return ChartJPanel.EvtOrigin.ROW_HEADER;
    }
    return null;
  }

  /**
   * Walks every SBPanel of every block through corner.chart, which is the view's chart because the
   * constructor bound the corner to it; setPanelsToNotExpectChange below clears the same flag.
   */
  public void setPanelsToExpectChange() {
    for (ChartBlock chartBlock : corner.chart.getChartBlocks()) {
      for (SBPanel panel : chartBlock.getPanels()) {
        panel.setExpectingUrgentChange();
      }
    }
  }

  public void setPanelsToNotExpectChange() {
    for (ChartBlock chartBlock : corner.chart.getChartBlocks()) {
      for (SBPanel panel : chartBlock.getPanels()) {
        panel.setDontExpectingUrgentChange();
      }
    }
  }

  /**
   * colHeader picks the axis. h1 is the header being shown or hidden, and h2 is the opposite
   * header, whose mode on this axis must follow the body's.
   */
  public void setHeader(boolean colHeader, boolean display) {

    int w, h;
    ChartJPanel h1, h2;
    h1 = colHeader ? this.header : this.rHeader;
    h2 = colHeader ? this.rHeader : this.header;

    // Rebinds the toggled header to the view's current chart before it is sized or shown.
    h1.setChart(this.view.chart);

    // Hiding removes the header strip and switches the body and the other header to NORMAL on this
    // axis. For example, hiding the column header lets the row header strip draw its own column
    // header part, just as the body does.
    if (!display) {
      if (colHeader) {
        this.setColumnHeaderView(null);
      } else {
        this.setRowHeaderView(null);
      }
      this.view.setChartMode(colHeader, Chart.Mode.NORMAL);
      h2.setChartMode(colHeader, Chart.Mode.NORMAL);
      this.view.setSize();


      return;
    }

    if (colHeader) {

      // The width follows the viewport's view width so the strip spans the scrolled content. The
      // height is the chart header height times the constant and the zoom, plus 1 to cover
      // truncation by the int cast: height 10 at zoom 1 gives (int)28.35 + 1 = 29.
      w = (int) (this.getViewport().getViewSize().getWidth());
      h = (int) (h1.chart.getHeaderHeight() * 2.8346457F * h1.getZoom()) + 1;

      h1.setPreferredSize(new Dimension(w, h));

      this.setColumnHeaderView(this.header);



    } else {
      // Same sizing for the row header on the other axis: width from the row header width, height
      // from the viewport view.
      w = (int) (h1.chart.getRowHeaderWidth() * 2.8346457F * h1.getZoom()) + 1;
      h = (int) (this.getViewport().getViewSize().getHeight());

      h1.setPreferredSize(new Dimension(w, h));

      this.setRowHeaderView(this.rHeader);

    }

    // Showing the strip switches the body and the other header to NO_HEADER on this axis so the
    // header is not drawn twice.
    this.view.setChartMode(colHeader, Chart.Mode.NO_HEADER);
    h2.setChartMode(colHeader, Chart.Mode.NO_HEADER);
    this.view.setSize();

  }

  @Override
  public void setColumnHeaderView(Component comp) {
    // Accepts only null or this pane's own column header; the assertion is checked only when
    // assertions are enabled.
    assert (comp == null || comp == this.header);
    super.setColumnHeaderView(comp);
  }

  @Override
    public void setRowHeaderView(Component comp) {
        assert (comp == null || comp == this.rHeader);
        super.setRowHeaderView(comp);
    }
    
    /**
     * Each of the body and both headers gets its own DragSource recognizer for copy drags, so a
     * drag may start in any of them but not in the corner.
     */
    void registerDragRecognizer(DragGestureListener listener) {
        new DragSource().createDefaultDragGestureRecognizer(this.view,
        DnDConstants.ACTION_COPY, listener);
        new DragSource().createDefaultDragGestureRecognizer(this.header,
        DnDConstants.ACTION_COPY, listener);
        new DragSource().createDefaultDragGestureRecognizer(this.rHeader,
        DnDConstants.ACTION_COPY, listener);
    }

  @Override
  public void zoom(boolean zoomIn) {
    if (zoomIn) {
      this.view.getZoomManager().zoomIn();
      this.header.getZoomManager().zoomIn();
      this.rHeader.getZoomManager().zoomIn();
      this.corner.getZoomManager().zoomIn();
    } else {
      this.view.getZoomManager().zoomOut();
      this.header.getZoomManager().zoomOut();
      this.rHeader.getZoomManager().zoomOut();
      this.corner.getZoomManager().zoomOut();
    }
  }

  @Override
  public void zoomAt(boolean zoomIn, int x, int y) {
    // Only the body zooms about (x, y); the headers and corner take a plain step, so they follow
    // the level without a focus point.
    if (zoomIn) {
      this.view.getZoomManager().zoomInAt(x, y);
      this.header.getZoomManager().zoomIn();
      this.rHeader.getZoomManager().zoomIn();
      this.corner.getZoomManager().zoomIn();
    } else {
      this.view.getZoomManager().zoomOutAt(x, y);
      this.header.getZoomManager().zoomOut();
      this.rHeader.getZoomManager().zoomOut();
      this.corner.getZoomManager().zoomOut();
    }
  }

  @Override
  public void zoomToNatural() {
    this.view.getZoomManager().resetZoom();
    this.header.getZoomManager().resetZoom();
    this.rHeader.getZoomManager().resetZoom();
    this.corner.getZoomManager().resetZoom();
  }

  @Override
  public void fitToScreen() {
    super.fitToScreen();
    this.header.getZoomManager().setZoom(this.view.getZoom());
    this.rHeader.getZoomManager().setZoom(this.view.getZoom());
    this.corner.getZoomManager().setZoom(this.view.getZoom());
  }

  @Override
  public void zoomToRect(Rectangle2D.Float rect) {
    // The body zooms to the rectangle, and the other panels copy its resulting zoom value.
    this.view.getZoomManager().zoomToRect(rect);
    this.header.getZoomManager().setZoom(this.view.getZoom());
    this.rHeader.getZoomManager().setZoom(this.view.getZoom());
    this.corner.getZoomManager().setZoom(this.view.getZoom());
  }

  /**
   * Reads the body's horizontal mode: NO_HEADER means setHeader last showed the column header
   * strip. hasRowHeader does the same for the vertical mode.
   */
  public boolean hasHeader() {
    return this.view.getMode(true) == Chart.Mode.NO_HEADER;
  }

  public boolean hasRowHeader() {
    return this.view.getMode(false) == Chart.Mode.NO_HEADER;
  }

  @Override
  protected void setToolTipText(MouseEvent evt) {

    if (evt.getComponent() == header) {
      header.setToolTipText(header.getTooltip(evt));
    } else if (evt.getComponent() == rHeader) {
      rHeader.setToolTipText(rHeader.getTooltip(evt));
    } else {
      this.view.setToolTipText(this.view.getTooltip(evt));
    }
  }

  /**
   * Hit-tests the panel under the pointer, defaulting to the body for any other source; the drag
   * overload below does the same with the drag origin point.
   */
  Object getObject(MouseEvent evt) {
    if (evt.getComponent() == header) {
      return header.getObject(evt);
    } else if (evt.getComponent() == rHeader) {
      return rHeader.getObject(evt);
    }

    return view.getObject(evt);
  }

  Object getObject(DragGestureEvent dge) {
    if (dge.getComponent() == header) {
      return header.getObject(dge.getDragOrigin());
    } else if (dge.getComponent() == rHeader) {
      return rHeader.getObject(dge.getDragOrigin());
    }

    return view.getObject(dge.getDragOrigin());
  }

  @Override
  public void refreshView() {
    // Panel sizes are recomputed only when calcChartSize reports true, and a header is resized
    // only while its strip is shown. Backgrounds are refreshed on every call for all panels except
    // the corner.
    if (this.view.chart.calcChartSize()) {
      GUI.setScrollPaneSize(this.view, this.view.getZoom(), 1.25f);
      if (this.hasHeader()) {
        GUI.setScrollPaneSize(this.header, this.header.getZoom(), 1.25f);
      }
      if (this.hasRowHeader()) {
        GUI.setScrollPaneSize(this.rHeader, this.rHeader.getZoom(), 1.25f);
      }
    }

    this.view.setBackground(this.view.chart.getProperties().background);
    this.header.setBackground(this.header.chart.getProperties().background);
    this.rHeader.setBackground(this.rHeader.chart.getProperties().background);
    
  }

  public UndoManager getUndoManager() {
    return (this.view.getUndoManager());
  }
  
    @Override
    public void decommissionMagnifier() {
        super.decommissionMagnifier();
        for (ChartJPanel chartJPanel : new ChartJPanel[] {this.header, this.rHeader}) {
            ChartToolTipUtils.removeListeners(chartJPanel);
        }
    }


}
