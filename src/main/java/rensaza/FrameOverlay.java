/*
 * A Swing window for counting taxon occurrences in a sample by picking taxa on an overlay panel,
 * and for editing that overlay's layout in a design mode. The overlay panel and a hidden numpad
 * share a layered pane in the centre, and a card layout in the south swaps between count controls
 * and design controls. Counting keys, double clicks on the overlay and control callbacks go
 * through incrementTaxonCount or setOutsideTheCount. These read the selected taxon and the control
 * settings and pass them to a TaxonCountManager. The window observes the current Well, refreshing
 * its title and abundance scheme when that well notifies, and setSmpdtl moves the registration
 * when the sample changes well.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoableEditSupport;

import rensaza.overlay.IOverlayControlsListener;
import rensaza.overlay.IOverlayDesignControlsListener;
import rensaza.overlay.ITaxonDoubleClickListener;
import rensaza.overlay.JPanelOverlayControls;
import rensaza.overlay.JPanelOverlayDesignControls;
import rensaza.overlay.JPanelOverlayNumpad;
import rensaza.overlay.OverlayJPanel;
import rensaza.overlay.TaxonCountManager;
import rensaza.userconnect.SbugsSession;

import model3.Overlay;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.Well;

import org.jdesktop.layout.GroupLayout;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Serves as listener for both control panels and as Observer of the current well, so all of their
 * callbacks land on the methods below.
 */
public class FrameOverlay extends javax.swing.JFrame
        implements IOverlayControlsListener,IOverlayDesignControlsListener,Observer
{
    /**
     * Assigned in both constructors before init runs, because init lays out, binds and listens to
     * this panel.
     */
    final OverlayJPanel jPanelOverlay;
    /**
     * Records counts for the same db, well and sample as the overlay panel; setSmpdtl keeps the
     * two in step.
     */
    private TaxonCountManager countManager;
    private JPanelOverlayControls pControls;
    private JPanelOverlayDesignControls pDesignControls = new JPanelOverlayDesignControls();
    private JPanelOverlayNumpad numpadPanel = new JPanelOverlayNumpad();
    private JPanel controlsPanel = new JPanel();
    private FrameSamples frameSamples;
    /**
     * Handed to SB.playSound on every occurrence and replaced by whatever clip that call returns.
     */
    private Clip soundClip;
    private Smpdtl smpdtl;
    private JLayeredPane layeredPane;
    /**
     * Null in designer mode. It also tracks which well currently holds this frame as an observer.
     */
    private Well well;
    /**
     * Counting constructor. well, smpdtl and frameSamples are assigned before init so that init
     * can register the well observer and pick the always-on-top setting; setAbundanceScheme runs
     * last because it needs pControls.
     */
    public FrameOverlay(GraphicsConfiguration gc,Frame parent, SBdb db,Well well,Smpdtl smpdtl,Overlay overlay,boolean showCMF,FrameSamples frameSamples) {
        super(gc);
        initComponents();
        jPanelOverlay = new OverlayJPanel(db,overlay,well,smpdtl,showCMF);
        countManager = new TaxonCountManager(db,well,smpdtl);
        pControls = new JPanelOverlayControls(showCMF);
        pControls.enableQSQSelection();
        this.well = well;
        this.smpdtl = smpdtl;
        this.frameSamples = frameSamples;
        init();
        setAbundanceScheme();
    }
    /**
     * Designer constructor with no well or sample: the title shows the designer form, and counting
     * returns early because smpdtl is null.
     */
    public FrameOverlay(GraphicsConfiguration gc,Frame parent, SBdb db,Overlay overlay,boolean showCMF, FrameSamples frameSamples) {
        initComponents();
        jPanelOverlay = new OverlayJPanel(db,overlay,null,null,showCMF);
        countManager = new TaxonCountManager(db,null,null);
        pControls = new JPanelOverlayControls(showCMF);
        this.well = null;
        this.smpdtl = null;
        this.frameSamples = frameSamples;
        init();
    }
    public void setSmpdtl(Well newWell,Smpdtl smpdtl) {
        jPanelOverlay.setSmpdtl(newWell,smpdtl);
        countManager.setSmpdtl(newWell,smpdtl);
        this.smpdtl = smpdtl;
        // Moves the observer from the old well to the new one only when the well actually changes,
        // so update hears only from the well now shown.
        if ( well == null || !(well.equals(newWell)) ) {
            if ( well != null )	
                well.deleteObserver(this);
            well = newWell;
            well.addObserver(this);
        }        
        setAbundanceScheme();
        if ( smpdtl != null )
            pControls.enableQSQSelection();
        setTitle();
    }
    /**
     * In count mode the title reads "Overlay : name : well : sample : analyst", with "/n" appended
     * only when the analyst number exceeds 1; for example, number 2 adds "/2". If reading the
     * sample throws, the title is set without the sample part, since the += never completes.
     */
    private void setTitle() {
        if ( well != null ) {
            String title = "Overlay : ";
            if ( jPanelOverlay.getOverlay() != null )
                title += jPanelOverlay.getOverlay().getName();
            title += " : " + well.getWellName();
            if ( smpdtl != null ) {
                try {
                    title += " : " + smpdtl.getSample().toString() + " : " + smpdtl.getAnalystAbr() + 
                            (smpdtl.getHeader().getAnalyNumber() > 1 ? "/" + smpdtl.getHeader().getAnalyNumber() : "");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } catch (SBException ex) {
                    ex.printStackTrace();
                }
            }
            setTitle(title);
        } else {
            if ( jPanelOverlay.getOverlay() != null )
                setTitle("StrataBugs Overlay Designer: " + jPanelOverlay.getOverlay().getName());
            else
                setTitle("StrataBugs Overlay Designer"); 
        }
    }
    
    /**
     * Order matters: pack gives the layered pane its size from the BorderLayout, and only then can
     * layoutOverlayAndNumpad place the children, because the layered pane does not lay them out
     * itself.
     */
    private void init() {
        // Follows the samples window preference; with no samples window the frame is always on
        // top.
        setAlwaysOnTop(frameSamples == null ? true : frameSamples.overlayWindowOnTop);
        setMinimumSize(new Dimension(500,300));
        BorderLayout bl = new BorderLayout();
        this.getContentPane().setLayout(bl);
        layeredPane = new JLayeredPane();
        // numpad sits on a layer above the overlay
        layeredPane.add(jPanelOverlay,Integer.valueOf(1));
        layeredPane.add(numpadPanel,Integer.valueOf(2));
        getContentPane().add(layeredPane,BorderLayout.CENTER);
        // Stays hidden until a digit key is typed or the numpad control is switched on.
        numpadPanel.setVisible(false);
        numpadPanel.setFocusable(false);
        CardLayout cl = new CardLayout();
        controlsPanel.setLayout(cl);
        controlsPanel.add(pControls,"COUNT");
        controlsPanel.add(pDesignControls,"DESIGN");
        // Keeps the control panels from taking keyboard focus, so the root-pane key bindings set
        // up below handle the keys.
        controlsPanel.setFocusable(false);
        pControls.setFocusable(false);
        pDesignControls.setFocusable(false);
        getContentPane().add(controlsPanel,BorderLayout.SOUTH);
        jPanelOverlay.addTaxonSelectionListener(pControls);
        if ( well != null )
            well.addObserver(this);
        setTitle();
        // Icons are loaded from the classpath in three sizes, so the platform can choose the size
        // it needs.
        LinkedList<Image> imageList = new LinkedList<Image>();
        String[] icons = {"resources/frameicon/32Overlay.png","resources/frameicon/24Overlay.png","resources/frameicon/16Overlay.png"};
        for ( String png : icons ) {
            URL url = FrameRensaza.class.getResource("/" + png);
            Image im = Toolkit.getDefaultToolkit().createImage(url);
            imageList.add(im);
        }    
        setIconImages(imageList);
        pack();
        layoutOverlayAndNumpad();
        // A second resize listener, alongside the repaint one from initComponents, that re-places
        // the overlay and numpad whenever the frame changes size.
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent componentEvent) {
                layoutOverlayAndNumpad();
            }});
        jPanelOverlay.setFocusable(false);
        setupKeyActions();
        // A left double click adds one and any other button subtracts one, the same as Enter and
        // Delete.
        jPanelOverlay.addTaxonDoubleClickListener(new ITaxonDoubleClickListener() {
            public void taxonDoubleClicked(Taxon t,boolean isLeftMouseButton) {
                incrementTaxonCount(isLeftMouseButton ? 1 : -1);
            }});
        pControls.setListener(this);
        pDesignControls.setListener(this);
    }
    private void setupKeyActions() {
        // These bindings fire while any component inside the window has focus, which is why the
        // panels above are made unfocusable.
        InputMap im = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"incrementBy1");                
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),"decrementBy1");
        // VK_ADD is the plus key on the numeric keypad; it records the selected taxon outside the
        // count.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0),"setOutsideTheCount");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),"moveDown");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0),"moveUp");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0),"moveLeft");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0),"moveRight");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q,0),"toggleQuestionable");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,0),"toggleRework");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,0),"toggleCaved");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_M,0),"toggleMarker");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0),"numpadClear");
                
        ActionMap am = getRootPane().getActionMap();
        am.put("incrementBy1",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                incrementTaxonCount(1);
            }
        });
        am.put("decrementBy1",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                incrementTaxonCount(-1);
            }
        });
        am.put("setOutsideTheCount",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setOutsideTheCount();
            }
        });
        am.put("moveDown",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jPanelOverlay.moveSelectionDown();
            }
        });
        am.put("moveUp",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jPanelOverlay.moveSelectionUp();
            }
        });
        am.put("moveLeft",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jPanelOverlay.moveSelectionLeft();
            }
        });
        am.put("moveRight",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jPanelOverlay.moveSelectionRight();
            }
        });
        am.put("toggleQuestionable",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pControls.toggleQuestionable();
            }
        });
        am.put("toggleRework",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pControls.toggleReworked();
            }
        });
        am.put("toggleCaved",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pControls.toggleCaved();
            }
        });
        am.put("toggleMarker",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pControls.toggleMarker();
            }
        });
        am.put("numpadClear",new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                numpadPanel.setPlaceholderNumber();
            }
        });
        
        // KeyStroke.getKeyStroke(char) gives a key-typed stroke. Typing 1 then 2 shows the numpad,
        // highlights its button once and appends both digits, so the next count uses the typed
        // value instead of the default of one.
        for (final char c : Arrays.asList('1','2','3','4','5','6','7','8','9','0','-') ) {   
            im.put(KeyStroke.getKeyStroke(c),"numpad" + c);   
            am.put("numpad" + c,new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if ( !numpadPanel.isVisible() ) {
                        numpadPanel.setVisible(true);                    
                        pControls.setNumpadButtonHighlighted();
                    }
                    numpadPanel.appendNumber(c);
                }
            });
        }
    }
    
    Overlay getOverlay() {
        if ( jPanelOverlay == null )
            return null;
        return jPanelOverlay.getOverlay();
    }
    
    /**
     * Exposes the count manager's undo support so other windows can attach undo listeners to count
     * edits.
     */
    UndoableEditSupport getUndoSupport() {
        if ( countManager == null )
            return null;
        return countManager.getUndoSupport();
    }
    
    /**
     * Installs a GroupLayout that init later replaces with a BorderLayout, and wires the resize,
     * close and key listeners. With DISPOSE_ON_CLOSE, windowClosing runs first and windowClosed
     * follows the dispose.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 852, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 636, Short.MAX_VALUE)
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Releases the overlay panel and stops observing the well once the window is gone.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        jPanelOverlay.close();
        if ( well != null )
            well.deleteObserver(this);
    }//GEN-LAST:event_formWindowClosed

    /**
     * Asks whether to save only when the overlay map has changed. Yes stores the map and commits;
     * No reloads the overlay so unsaved edits are dropped. Any failure is shown in an error
     * dialog, and the window still closes.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            if ( jPanelOverlay.getOverlay().mapChanged() ) {
                if ( JOptionPane.showConfirmDialog(this,"Save changes to overlay?",this.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION ) {
                    jPanelOverlay.getOverlay().storeMap();
                    jPanelOverlay.commit();
                } else {
                     jPanelOverlay.getOverlay().reload();
                }
            }
        } catch (Exception ex) {
            StackError.showStackError(ex.getMessage(), ex);
        }
    }//GEN-LAST:event_formWindowClosing

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        if ( jPanelOverlay != null )
            jPanelOverlay.repaint();
    }//GEN-LAST:event_formComponentResized

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
    }//GEN-LAST:event_formKeyPressed

    /**
     * Shows or hides the size factors, then invalidates and repaints so the controls re-lay out at
     * their new size.
     */
    void setCMF(boolean cmf) {
        if ( cmf )
            pControls.displaySizeFactors();
        else
            pControls.hideSizeFactors();
        pControls.invalidate();
        pControls.repaint();
    }
    /**
     * Looks up the scheme by the sample header's scheme id and passes null when none is found. A
     * runtime failure is only logged, leaving the controls as they were.
     */
    private void setAbundanceScheme() {
        if ( smpdtl == null ) {
            pControls.clearAbundanceScheme();
            return;
        }
        try {
            AbundanceScheme scheme = SbugsSession.getDb().getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).orElse(null);
            pControls.setAbundanceScheme(scheme);
        } catch (RuntimeException ex) {
            Logger.getLogger(FrameOverlay.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Adds an occurrence for the selected taxon outside the count, using the current situation,
     * questionable and marker flags; nothing happens without a selection.
     */
    private void setOutsideTheCount() {
        try {
            Taxon t = jPanelOverlay.getSelectedTaxon();
            if ( t == null )
                return;
            countManager.addOutsideTheCountOcc(t,pControls.getSituation(),pControls.isQuestionable(),pControls.isMkr());
        }
        catch (SBException ex) {
            Logger.getLogger(FrameOverlay.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(FrameOverlay.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Returns without effect when there is no sample or no selected taxon. If the numpad holds a
     * typed value, that value replaces the increment passed in, whatever its sign.
     */
    private void incrementTaxonCount(int increment) {
        if ( smpdtl == null )
            return;
        try {
            Taxon t = jPanelOverlay.getSelectedTaxon();
            if ( t == null )
                return;
            if ( !numpadPanel.isPlaceholderNumber() ) {
                increment = numpadPanel.getIncrementNumber();                
            }
            // Quantitative mode adds the increment at the selected size. Semi-quantitative mode
            // records the chosen abundance entry and ignores the increment.
            if ( pControls.isQuantativeMode() ) {
                countManager.addQuantitativeCount(t,pControls.getSelectedSize(),increment,pControls.getSituation(),pControls.isQuestionable(),pControls.isMkr());
            } 
            else {
                // Semi-quantitative counts need an abundance scheme on the sample header; without
                // one the user is told, a beep sounds and nothing is recorded.
                if ( SbugsSession.getDb().getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).isEmpty() ) {
                    JOptionPane.showMessageDialog(this,"Select abundance scheme for suite","Overlay",JOptionPane.INFORMATION_MESSAGE);
                    getToolkit().beep();
                    return;
                }
                countManager.setSemiQuantCount(t,pControls.getSituation(),pControls.isQuestionable(),pControls.isMkr(),pControls.isCaved(),pControls.getAbundanceEntry());
            }
            // The numpad resets only after quantitative counts, so a value typed in
            // semi-quantitative mode stays in place.
            if ( pControls.isQuantativeMode() )
                numpadPanel.setPlaceholderNumber();            
            if ( frameSamples.playOccSounds() )
                playSound();
        } catch (SQLException ex) {
            Logger.getLogger(FrameOverlay.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SBException ex) {
            Logger.getLogger(FrameOverlay.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * With exactly two cards, next flips from COUNT to DESIGN before the overlay enters design
     * mode.
     */
    public void onDesignToggle() {
        pDesignControls.setShowImages(jPanelOverlay.getOverlay().showImages());
        CardLayout cl = (CardLayout)controlsPanel.getLayout();
        cl.next(controlsPanel);
        jPanelOverlay.setDesignMode();
    }
    public void onEnterPressed() {
        incrementTaxonCount(1);
    }
    private void playSound() {
        soundClip = SB.playSound(frameSamples,soundClip,"/resources/wav/Swat.wav","win.sound.exclamation");
    }
    @Override
    public void imagesDisplayChanged(boolean visible) {
        jPanelOverlay.getOverlay().setImages(visible);
        repaint();
    }
    @Override
    public void numpadDisplayChanged(boolean visible) {
        numpadPanel.setVisible(visible);
        jPanelOverlay.repaint();
    }

    public void showTaxonImagesChanged(boolean shown) {
        imagesDisplayChanged(shown);
    }

    public void okButtonClicked() {
        jPanelOverlay.overlayEditOk();
        switchToCountControls();
    }

    public void cancelButtonClicked() {
        jPanelOverlay.overlayEditCancel();
        switchToCountControls();
        jPanelOverlay.repaint();
    }
    /**
     * Called from OK and Cancel while DESIGN is showing, so next returns to COUNT; it then copies
     * the image setting to the count controls and puts the overlay back in count mode.
     */
    public void switchToCountControls() {
        pControls.setShowImages(jPanelOverlay.getOverlay().showImages());
        CardLayout cl = (CardLayout)controlsPanel.getLayout();
        cl.next(controlsPanel);
        jPanelOverlay.setCountMode();
    }

    public void removeSelectedClick() {
        jPanelOverlay.removeSelectedTaxon();
    }

    public void autoArrangeClick() {
        jPanelOverlay.autoArrange();
    }

    public void setInsertByRow() {
        jPanelOverlay.setInsertRowMode();
    }

    public void setInsertByColumn() {
        jPanelOverlay.setInsertColumnMode();
    }

    /**
     * Shows DESIGN by name, so it works whichever card is current, unlike the next-based toggles.
     */
    void setDesignMode() {
        pDesignControls.setShowImages(jPanelOverlay.getOverlay().showImages());
        CardLayout cl = (CardLayout)controlsPanel.getLayout();
        cl.show(controlsPanel,"DESIGN");
        jPanelOverlay.setDesignMode();
    }
    /**
     * The overlay fills the pane, and the numpad sits at its preferred size in the bottom-right
     * corner; for a 800x500 pane and a 200x250 numpad the bounds are (600,250,200,250).
     */
    private void layoutOverlayAndNumpad() {
        jPanelOverlay.setBounds(0,0,layeredPane.getWidth(),layeredPane.getHeight());
        Dimension pref = numpadPanel.getPreferredSize();
        numpadPanel.setBounds(layeredPane.getWidth() - pref.width,layeredPane.getHeight() - pref.height,pref.width,pref.height);
    }

    /**
     * Ignores notices from any other observable. The scheme is re-read only when the notice
     * carries the current sample's header, while the title is refreshed on every notice from the
     * well.
     */
    public void update(Observable o, Object arg) {
        if ( o != null && o.equals(well) ) {
            if ( arg != null && smpdtl != null && arg.equals(smpdtl.getHeader()) )
                this.setAbundanceScheme();
            setTitle();
        }
    }
}
