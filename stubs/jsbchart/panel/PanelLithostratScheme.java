// Stand-in for the chart engine (jsbchart): a panel showing a lithostratigraphic scheme's units as shapes; keeps its unit shapes and paints their outlines.
package jsbchart.panel;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.core.ChartProperties;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.graphics.SBGraphics;
import model3.IGDScheme;
import model3.LithostratUnitClass;
import util.SBException;

public class PanelLithostratScheme extends SBPanel {

    /** A unit drawn as a four-cornered shape in the panel, with the units inside it. */
    protected static class UnitForeground {

        protected final PanelLithostratScheme panel;
        protected final LithostratUnitClass unit;
        protected final float[] xPoints;
        protected final float[] yPoints;
        protected List<UnitForeground> children;

        public UnitForeground(PanelLithostratScheme panel, LithostratUnitClass unit, float[] xPoints, float[] yPoints) {
            this.panel = panel;
            this.unit = unit;
            this.xPoints = xPoints;
            this.yPoints = yPoints;
        }

        private Path2D.Float path(float x, float y) {
            Path2D.Float p = new Path2D.Float();
            for (int i = 0; i < xPoints.length; i++) {
                if (i == 0) {
                    p.moveTo(x + xPoints[i], y + yPoints[i]);
                } else {
                    p.lineTo(x + xPoints[i], y + yPoints[i]);
                }
            }
            p.closePath();
            return p;
        }

        /** The innermost unit (this or a child) whose shape holds a point, or null. */
        protected UnitForeground containsPoint(float x, float y) {
            if (!path(0f, 0f).contains(x, y)) {
                return null;
            }
            if (children != null) {
                for (UnitForeground c : children) {
                    UnitForeground f = c.containsPoint(x, y);
                    if (f != null) {
                        return f;
                    }
                }
            }
            return this;
        }

        /** Takes a unit lying inside this one as a child; false when it does not lie inside. */
        protected boolean addChild(UnitForeground child) {
            Area mine = new Area(path(0f, 0f));
            Area other = new Area(child.path(0f, 0f));
            other.subtract(mine);
            if (!other.isEmpty()) {
                return false;
            }
            if (children == null) {
                children = new ArrayList<>();
            }
            for (UnitForeground c : children) {
                if (c.addChild(child)) {
                    return true;
                }
            }
            children.add(child);
            return true;
        }

        /** Paints the unit's outline at (x, y) and its children; returns the corner points as drawn. */
        protected float[][] draw(SBGraphics g, ChartProperties cp, Area parentArea, float x, float y) {
            g.setColor(cp != null && cp.foreground != null ? cp.foreground : Color.BLACK);
            g.getGraphics().draw(path(x, y));
            if (children != null) {
                for (UnitForeground c : children) {
                    c.draw(g, cp, new Area(path(x, y)), x, y);
                }
            }
            float[] xs = new float[xPoints.length];
            float[] ys = new float[yPoints.length];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = x + xPoints[i];
                ys[i] = y + yPoints[i];
            }
            return new float[][] {xs, ys};
        }
    }

    private IGDScheme scheme;
    private List<UnitForeground> units = new ArrayList<>();

    public PanelLithostratScheme(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }

    public PanelLithostratScheme(SchemeBlock block, PanelOcc occ) {
        super(null, block, occ);
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    public void setScheme(IGDScheme scheme) {
        this.scheme = scheme;
    }

    /** Builds the unit shapes for the block's age sections; the stand-in has none of its own to build. */
    protected List<UnitForeground> setData(ChartProperties cp, double[][] sections, BlockProperties bp) throws SBException {
        return new ArrayList<>();
    }

    /** Builds the unit shapes again and keeps them for painting. */
    public void setData(ChartProperties cp) throws SBException {
        BlockProperties bp = getBlock().getProp();
        units = setData(cp, new double[][] {{bp.getMin(), bp.getMax()}}, bp);
    }

    @Override
    public void draw(SBGraphics g, ChartProperties cp, float x, float y, float height) {
        super.draw(g, cp, x, y, height);
        for (UnitForeground u : units) {
            u.draw(g, cp, null, x, y);
        }
    }
}
