package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import model3.Lithology;

/**
 * this is a {@code JPanel} which contains lithologies represented as cell
 * renderer. The {@code JPanel}'s layout is {@code FlowLayout} and has a
 * transfer handler. When components are added with method {@code
 * addLithologies(List<Lithology> liths)}, the lithology is rendered to panel
 * and added to the layout. Selection is set manually.
 */
public class LithologyJPanel extends JPanel implements DragGestureListener {

    /**
     * This is one Observable for the panel's lifetime. Observers attach to it, and
     * LithologyTransferHandler reads the selection from it when a drag starts.
     */
    final SelectedLithology selected;   //currently selected

    /**
     * Width of the rendered lithology
     */
    static final int CELL_WIDTH = 50;
    /**
     * Height of the rendered lithology
     */
    static final int CELL_HEIGHT = 30;
    /**
     * Margin around the rendered lithology. On four sides.
     */
    static final int MARGIN = 3;

    /**
     * Both borders are MARGIN thick: the empty border is MARGIN-1 plus a 1 pixel gray line.
     * Toggling selection therefore never resizes or shifts a cell.
     */
    static final Border SELECTED_BORDER = BorderFactory.createMatteBorder(MARGIN, MARGIN, MARGIN, MARGIN, Color.RED);
    static final Border EMPTY_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(MARGIN - 1, MARGIN - 1, MARGIN - 1, MARGIN - 1),
            BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));

    /**
     * This is the container wearing SELECTED_BORDER, or null before the first click.
     */
    private LithologyContainer selectedContainer;

    LithologyJPanel(List<Lithology> liths) {
        // There are zero gaps, so each container is exactly 50+2*3 by 30+2*3, that is 56x36.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        selected = new SelectedLithology();

        addLithologies(liths);

        //transfer handler
        setTransferHandler(new LithologyTransferHandler());

        //Drag and drop
        DragSource ds = new DragSource();
        // The link action must agree with LithologyTransferHandler.getSourceActions.
        ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, this);

        //Mouse gestures
        this.addMouseListener(new MouseAdapter() {

            // Selection happens on press, before any drag motion, so a drag started on a cell
            // carries that cell's lithology.
            @Override
            public void mousePressed(MouseEvent evt) {
                mClicked(evt);
            }
        });
    }

    /**
     * Fill the panel with one bordered square for each lithology.
     */
    private void addLithologies(List<Lithology> liths) {
        // A null list throws NullPointerException here. An empty list leaves the panel empty.
        this.removeAll();
        for (Lithology lith : liths) {
            LithologyCellRenderer lcr = new LithologyCellRenderer();
            lcr.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT));
            // The lithology is set directly, so the renderer's own border stays null. Selection is
            // shown on the container instead.
            lcr.lithology = lith;

            LithologyContainer container = new LithologyContainer(lcr);
            container.setBorder(EMPTY_BORDER);
            // This goes through the overridden add below, which accepts only containers.
            add(container);
        }
    }

    /**
     * Only lithology containers may be added; anything else is ignored.
     *
     * @param comp Component to add. Must be instance
     * {@code LithologyJPanel.LithologyContainer} to work.
     * @return The added component, or null if it was ignored.
     */
    @Override
    public Component add(Component comp) {
        // Anything that is not a container is dropped silently.
        if (comp instanceof LithologyContainer) {
            return super.add(comp);
        } else {
            return null;
        }
    }

    /**
     * This determines the preferred size of the renderer panel.
     * 
     * The height is that needed to lay out the cells in rows no wider than the
     * given width. The width is always 200.
     *
     * @param d Dimension
     */
    @Override
    //FIXME: this has to block the user from achieving size less than width occupied by
    //one lithology. If so, it simply clips wider than setup.
    public void setPreferredSize(Dimension d) {

        // Only the width of d is used. The height is recomputed by wrapping cells the way
        // FlowLayout does.
        double width = d.getWidth();
        double height = 0;
        double rowWidth = 0;
        
        for (Component c : this.getComponents()) {
            // With width 120 and 56 pixel cells, five cells wrap into rows of 2, 2 and 1. The two
            // wraps add 72, and the last row adds 36, giving 108.
            if (rowWidth + c.getPreferredSize().width > width) {
                height += c.getPreferredSize().height;
                rowWidth = 0;
            }
            rowWidth += c.getPreferredSize().width;
        }

        //adds the height of one more row if the above loop ended with a positive rowWidth
        if (rowWidth > 0) {
            // The last row uses the fixed cell size, not the component's, so all cells are assumed
            // to be 56x36.
            height += CELL_HEIGHT + (2 * MARGIN);
        }
        
        //we'll pretend width can be as small as we want, as rendered panels will be clipped
        super.setPreferredSize(new Dimension(200, (int)height));
    }
    
    /**
     * Track what was selected by mouse click. Observers are notified when the
     * selected lithology changes.
     */
    class SelectedLithology extends Observable {

        /**
         * The selected lithology. When there is no selection, this is {@code
         * null}.
         *
         * @see #setLithology
         */
        private Lithology selected;

        void setLithology(Lithology l) {
            // Only a different reference marks a change. Re-clicking the same cell makes
            // notifyObservers send nothing.
            if (selected != l) {
                selected = l;
                setChanged();
            }
        }

        Lithology getLithology() {
            return selected;
        }
    }

    /**
     * The mouse was clicked on the panel. Find out what was clicked and record
     * selections.
     */
    private void mClicked(MouseEvent evt) {

        //Select the lithology cell renderer under the mouse
        Component c = getComponentAt(evt.getPoint());

        // getComponentAt returns the direct child. A press on empty panel area returns the panel
        // itself, which is ignored, so the selection is kept.
        if (c instanceof LithologyContainer) {
            LithologyContainer cont = (LithologyContainer) c;

            //Unselect the previous selection
            if (selectedContainer != null) {
                selectedContainer.setBorder(EMPTY_BORDER);
            }

            cont.setBorder(SELECTED_BORDER);
            selectedContainer = cont;
            LithologyCellRenderer r = cont.lcr;
            
            selected.setLithology(r.lithology);

            selected.notifyObservers();

        }
    }

    /**
     * Starts dragging the selected lithology.
     *
     * @param dge Drag gesture event.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // The cast assumes the handler set in the constructor has not been replaced.
        LithologyTransferHandler h = (LithologyTransferHandler) getTransferHandler();
        // createTransferable is protected but reachable because both classes are in package
        // rensaza. A null cursor selects the default drag cursor.
        dge.startDrag(null, h.createTransferable(this));

    }

    /*
     * 
     * Inner classes
     */
    /**
     * Simple wrapper around a renderer. This is what actually gets added to the
     * layout.
     */
    private class LithologyContainer extends JPanel {

        LithologyCellRenderer lcr;

        /**
         * super.add is needed because this class's own add discards everything.
         */
        LithologyContainer(LithologyCellRenderer lcr) {
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            this.lcr = lcr;
            super.add(lcr);
        }

        /**
         * Restrict adding stuff. Nothing else can be added to it.
         *
         * @param comp Component.
         * @return null.
         */
        @Override
        public Component add(Component comp) {
            return null;
        }

    }
    
}
