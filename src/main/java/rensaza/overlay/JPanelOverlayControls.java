/*
 * A Swing panel lays out a single row of buttons in a GridBagLayout for tagging an entry. It
 * offers marker, caved, reworked and questionable toggles, a coarse/medium/fine size choice, and a
 * Q/SQ switch that swaps the size buttons for semiquantitative buttons built from an abundance
 * scheme. It also has image and numpad toggles, plus Design and Enter buttons. Each toggle keeps a
 * boolean field and recolours its button; callers read the state through getters such as
 * getSituation, getSelectedSize and getAbundanceEntry. Clicks on numpad, image, Design and Enter
 * reach the outside only through the listener set by setListener, and the Q/SQ button stays inert
 * until enableQSQSelection has been called.
 */
package rensaza.overlay;

import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.ui.SbugsLookAndFeelSetup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import rensaza.ITaxonSelectionChangedListener;

import model3.Taxon;

/**
 * Implementing ITaxonSelectionChangedListener lets the panel be registered for taxon selection,
 * whose result is written onto the name button that takes up the row's spare width.
 */
public class JPanelOverlayControls extends javax.swing.JPanel implements ITaxonSelectionChangedListener {

    // Status of control items
    private boolean mkrSelected = false; // if the marker button has been clicked
    /**
     * Kept mutually exclusive with rwSelected: toggleCaved and toggleReworked each switch the
     * other off when turning their own flag on.
     */
    private boolean cvSelected = false; // if the caved button has been clicked
    /**
     * Checked before cvSelected in getSituation, although the toggle methods never leave both
     * flags true.
     */
    private boolean rwSelected = false; // if the reworked button has been clicked
    private boolean questionableSelected = false; // if the questionable button has been clicked
    private boolean numpadSelected = false; //if the numpad button has been clicked
    private boolean imagesSelected = false; //if the images button has been clicked
    /**
     * Forced back to MEDIUM whenever the size buttons are hidden, including on entering
     * semiquantitative mode, so a coarse or fine choice does not survive a Q/SQ round trip.
     */
    private SizeFactor selectedSize = SizeFactor.MEDIUM; //the currently selected size factor

    // abundance scheme semiquant buttons
    private List<JButton> semiQuantButtons = new ArrayList<>();

    // custom colours for program
    private static final Color PALE_BLUE = new Color(230,230,255); //the colour the image and numpad selector buttons go when clicked

    /**
     * True means quantitative mode; false means semiquantitative buttons have been inserted into
     * the panel and the size buttons are hidden.
     */
    private boolean displayQuant = true; //whether the quantitative display should be shown.
    // size factors are only displayed when the quantitative display is shown

    private boolean showSizeFactors = false; //whether size factors should be displayed.

    /**
     * When null, semiquantitative mode shows one prompt button instead of entry buttons.
     */
    private AbundanceScheme abundanceScheme; //the current abundance scheme
    /**
     * Stays null until entry buttons are first built from a scheme, and keeps its last value after
     * those buttons are removed or replaced by the prompt button.
     */
    private String selectedSQEntry; //the current selected semiquantitative value
    /**
     * While false, toggleQSQVisible returns at once, so the Q/SQ button does nothing; no method
     * sets it back to false.
     */
    private boolean enableQSQSelection = false; //if the integated q/sq should be shown

    /**
     * May be null; every handler that notifies it checks first, so clicks without a listener only
     * change local state.
     */
    private IOverlayControlsListener listener; //a listener interface to other classes.
    //standard panel constructor
    public JPanelOverlayControls() {
        // Builds and lays out all buttons before visibility is adjusted, because
        // setSizeFractionButtonsVisible works on the created buttons.
        initComponents();
        // showSizeFactors stays false here, so returning from semiquantitative mode keeps the size
        // buttons hidden too.
        setSizeFractionButtonsVisible(false);
    }

    //constructor to specify whether the control should show Size Factor buttons
    public JPanelOverlayControls(boolean showCMF) {
        initComponents();
        // Stored as well as applied, because leaving semiquantitative mode restores size-button
        // visibility from this field.
        showSizeFactors = showCMF;
        setSizeFractionButtonsVisible(showCMF);
    }

//Property Methods
    //returns the currently selected situation state
    public Situation getSituation()
    {
        // Because a reworked flag wins, INSITU is returned only when neither the reworked nor the
        // caved flag is set.
        if(rwSelected)
        {
            return Situation.RW;
        }
        else if(cvSelected)
        {
            return Situation.CV;
        }
        return Situation.INSITU;
    }

    /**
     * These getters report the flags as last flipped by the buttons or the public toggle methods;
     * there are no direct setters for them.
     */
    public boolean isMkr()
    {
        return mkrSelected;
    }
    public boolean isCaved()
    {
        return cvSelected;
    }
    public boolean isReworked()
    {
        return rwSelected;
    }
    public boolean isQuestionable()
    {
        return questionableSelected;
    }

    //sets whether images are shown and updates the image button colour
    public void setShowImages(boolean value)
    {
         // Unlike a click on the image button, this sets the state and colour without notifying
         // the listener.
         imagesSelected = value;
         updateImageButtonColour();
         revalidate();
         repaint();
    }
    //instructs the panel to allow displaying the q/sq button
    public void enableQSQSelection()
    {
        // One-way switch; once called, Q/SQ clicks alternate between the two modes.
        enableQSQSelection = true;
    }
    //clears the abundance scheme from this selector
    public void clearAbundanceScheme()
    {
        // Only a change from a set scheme to none does any work; calling it again with no scheme
        // is a no-op.
        if(abundanceScheme!= null)
        {
            abundanceScheme = null;

            // Buttons exist only in semiquantitative mode; in quantitative mode the null scheme is
            // just remembered until the next switch.
            if(!displayQuant)
            {
                // Removing before adding prevents old entry buttons from staying next to the new
                // prompt button built for the null scheme.
                removeSemiQuantButtons();
                addSemiQuantButtons();
            }
        }
    }

    //sets the numpad button to the highlighted colour to represent
    public void setNumpadButtonHighlighted()
    {
        // Sets state as well as colour so the next click on the button turns it off; the listener
        // is not told.
        jButtonNumpad.setBackground(PALE_BLUE);
        numpadSelected = true;
    }

    /**
     * Shows or hides all three size buttons together; on showing, it recolours them from
     * selectedSize, and on hiding, it resets the choice to MEDIUM without recolouring.
     */
    private void setSizeFractionButtonsVisible(boolean value)
    {
        jButtonFine.setVisible(value);
        jButtonMedium.setVisible(value);
        jButtonCoarse.setVisible(value);
        if(value)
        {
            updateSizeFractionButtons();
        }
        else
        {
            selectedSize = SizeFactor.MEDIUM;
        }
    }

    /**
     * Called from the three size-button handlers; the listener is not notified of size changes.
     */
    private void setSelectedSize(SizeFactor size)
    {
        selectedSize = size;

        updateSizeFractionButtons();
    }


    private void updateSizeFractionButtons()
    {

        // Every button is reset first so exactly one ends up coloured as selected.
        for(JButton b: Arrays.asList(jButtonCoarse,jButtonMedium,jButtonFine))
        {
            colourButtonUnselected(b);
        }

        JButton selected;
        switch(selectedSize)
        {
            case COARSE:
                selected = jButtonCoarse;
                break;
            case FINE:
                selected = jButtonFine;
                break;
            // The default branch covers MEDIUM and any other value, so some button is always
            // highlighted.
            default:
                selected = jButtonMedium;

        }

        colourButtonSelected(selected);
    }

    private void colourButtonSelected(JButton selected) {
        // Under the native look and feel the selection is shown as a dark grey background with
        // white text; otherwise only the text turns red.
        if(SbugsLookAndFeelSetup.isNativeLAF())
        {
            selected.setBackground(new Color(102, 102, 102));
            // Opaque is set so the background colour is actually painted, since the buttons have
            // content-area filling turned off.
            selected.setOpaque(true);
            selected.setForeground(Color.WHITE);
        }else
        {
            selected.setForeground(Color.RED);
        }
    }

    /**
     * Mirror of colourButtonSelected: light grey background with black text under the native look
     * and feel, otherwise just black text.
     */
    private void colourButtonUnselected(JButton b) {
        if(SbugsLookAndFeelSetup.isNativeLAF())
        {
            b.setBackground(new Color(204, 204, 204));
            b.setOpaque(true);
            b.setForeground(Color.BLACK);
        }else
        {
            b.setForeground(Color.BLACK);
        }
    }
    /**
     * Entering semiquantitative mode hides the size buttons (resetting size to MEDIUM) and inserts
     * the entry buttons; leaving removes them and shows size buttons only if showSizeFactors is
     * set.
     */
    private void toggleQSQVisible()
    {
        if(!enableQSQSelection) return;

        if(displayQuant)
        {
            setSizeFractionButtonsVisible(false);
            addSemiQuantButtons();
            displayQuant = false;
        }
        else
        {
            setSizeFractionButtonsVisible(showSizeFactors);
            removeSemiQuantButtons();
            displayQuant = true;
        }

    }

    /**
     * Builds buttons for the current scheme and records each in semiQuantButtons, so
     * removeSemiQuantButtons can later take out exactly these, the prompt button included.
     */
    private void addSemiQuantButtons()
    {
        if(abundanceScheme == null)
        {
            // The prompt button uses a smaller font and gets no action listener, so clicking it
            // changes no selection.
            final JButton b = buildSQButton("Select abundance scheme for suite.",12);
                    addSQButton(b);
            semiQuantButtons.add(b);
        }
        else
        {
            // Iterates backwards while always inserting at panel index 4, so each new button lands
            // before the previous one; for three entries, 2 then 1 then 0 are inserted, leaving
            // them in scheme order 0, 1, 2.
            for(int i=abundanceScheme.getEntryCount()-1; i>=0;i--)
            {
                String s = abundanceScheme.getEntry(i).abr();
                final JButton b = buildSQButton(s,18);

                addSQButton(b);

                // Each entry button shares one handler, which works out the chosen entry from the
                // event source.
                b.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {

                        semiquantButtonClick((JButton)evt.getSource());
                    }
                });

                // Entry 0 is preselected, and because it is built last, its abbreviation is what
                // selectedSQEntry holds after the loop.
                if(i == 0)
                {
                    selectedSQEntry = s;
                    colourButtonSelected(b);
                }else
                {
                    colourButtonUnselected(b);
                }
                semiQuantButtons.add(b);
            }
        }

        // Revalidate is needed because components were added after the panel was laid out.
        this.revalidate();
        this.repaint();
    }
    /**
     * Single-selection behaviour: all tracked buttons are drawn unselected, then the clicked one
     * selected, and its text becomes the stored entry.
     */
    private void semiquantButtonClick(JButton sender)
    {
        for(JButton b : semiQuantButtons)
        {
            colourButtonUnselected(b);
        }
        colourButtonSelected(sender);
        // The entry is stored as the button's displayed abbreviation, not an index, so two entries
        // with the same abbreviation cannot be told apart.
        selectedSQEntry = sender.getText();

    }

    /**
     * Same fill and vertical weight as the buttons in initComponents, and no horizontal weight, so
     * the taxon name button still absorbs the extra width.
     */
    private void addSQButton(JButton b) {
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;


        // Index 4 is where jButtonFine sits in the panel's child order from initComponents, so
        // inserted buttons come after Design, Q/SQ and the hidden Coarse and Medium buttons, ahead
        // of the hidden Fine button and the taxon name.
        this.add(b, c, 4);
    }

    /**
     * Styled like the buttons in initComponents; the caller chooses the font size, 18 for entries
     * and 12 for the prompt.
     */
    private JButton buildSQButton(String text, int fontSize) {
        JButton b = new JButton();

        b.setBackground(new java.awt.Color(255, 255, 255));
        b.setFont(new java.awt.Font("Tahoma", 0, fontSize)); // NOI18N
        b.setText(text);
        b.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        b.setContentAreaFilled(false);
        b.setFocusPainted(false);
        // The preferred size is read only after text and font are set, so the width fits the label
        // plus 16 pixels of padding; making preferred equal to minimum fixes the button at that
        // size.
        b.setMinimumSize(new java.awt.Dimension(b.getPreferredSize().width+16, b.getPreferredSize().height));
        b.setPreferredSize(b.getMinimumSize());
        b.setOpaque(true);
        return b;
    }

    /**
     * Clears the list after removal so the next add starts from an empty list and the selection
     * loop in semiquantitativeButtonClick sees only live buttons.
     */
    private void removeSemiQuantButtons()
    {
        for(JButton b : semiQuantButtons)
            this.remove(b);

        semiQuantButtons.clear();
        this.revalidate();
        this.repaint();
    }
    /**
     * Pale blue marks images as on and white as off, keeping the button in step with
     * imagesSelected.
     */
    private void updateImageButtonColour()
    {
        if(imagesSelected)
            jButtonImage.setBackground(PALE_BLUE);
        else
            jButtonImage.setBackground(Color.white);
    }
    /**
     * Creates thirteen buttons and adds them in a fixed order; that child order is what the
     * insertion index in addSQButton relies on.
     */
    private void initComponents() {

        jButtonDesign = new javax.swing.JButton();
        jButtonQSQ = new javax.swing.JButton();
        jButtonCoarse = new javax.swing.JButton();
        jButtonMedium = new javax.swing.JButton();
        jButtonFine = new javax.swing.JButton();
        jButtonTaxonName = new javax.swing.JButton();
        jButtonMkr = new javax.swing.JButton();
        jButtonCv = new javax.swing.JButton();
        jButtonRw = new javax.swing.JButton();
        jButtonQuestionable = new javax.swing.JButton();
        jButtonImage = new javax.swing.JButton();
        jButtonNumpad = new javax.swing.JButton();
        jButtonEnter = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Minimum height 50 matches the 50-pixel height used by most buttons.
        setMinimumSize(new java.awt.Dimension(544, 50));
        // No grid positions are set on any constraints, so the layout places components left to
        // right in the order they were added.
        setLayout(new java.awt.GridBagLayout());

        jButtonDesign.setBackground(new java.awt.Color(255, 255, 255));
        jButtonDesign.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonDesign.setText("Design");
        jButtonDesign.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonDesign.setContentAreaFilled(false);
        jButtonDesign.setFocusPainted(false);
        jButtonDesign.setMinimumSize(new java.awt.Dimension(60, 50));
        jButtonDesign.setOpaque(true);
        jButtonDesign.setPreferredSize(new java.awt.Dimension(75, 50));
        jButtonDesign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDesignActionPerformed(evt);
            }
        });
        // The property-change handler attached here has an empty body.
        jButtonDesign.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jButtonDesignPropertyChange(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonDesign, gridBagConstraints);

        jButtonQSQ.setBackground(new java.awt.Color(255, 255, 255));
        jButtonQSQ.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonQSQ.setText("Q/SQ");
        jButtonQSQ.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonQSQ.setContentAreaFilled(false);
        jButtonQSQ.setFocusPainted(false);
        jButtonQSQ.setMinimumSize(new java.awt.Dimension(60, 50));
        jButtonQSQ.setOpaque(true);
        jButtonQSQ.setPreferredSize(new java.awt.Dimension(60, 50));
        jButtonQSQ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonQSQActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonQSQ, gridBagConstraints);

        // Coarse and Fine start grey, matching the unselected look under the native look and feel.
        jButtonCoarse.setBackground(new java.awt.Color(204, 204, 204));
        jButtonCoarse.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonCoarse.setText("Coarse");
        jButtonCoarse.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonCoarse.setContentAreaFilled(false);
        jButtonCoarse.setFocusPainted(false);
        jButtonCoarse.setMinimumSize(new java.awt.Dimension(70, 50));
        jButtonCoarse.setOpaque(true);
        jButtonCoarse.setPreferredSize(new java.awt.Dimension(70, 50));
        jButtonCoarse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCoarseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonCoarse, gridBagConstraints);

        // Medium starts dark grey with white text, matching the default MEDIUM selection before
        // updateSizeFractionButtons has run.
        jButtonMedium.setBackground(new java.awt.Color(102, 102, 102));
        jButtonMedium.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonMedium.setForeground(new java.awt.Color(255, 255, 255));
        jButtonMedium.setText("Medium");
        jButtonMedium.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonMedium.setContentAreaFilled(false);
        jButtonMedium.setFocusPainted(false);
        jButtonMedium.setMinimumSize(new java.awt.Dimension(80, 50));
        jButtonMedium.setOpaque(true);
        jButtonMedium.setPreferredSize(new java.awt.Dimension(80, 50));
        jButtonMedium.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMediumActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonMedium, gridBagConstraints);

        jButtonFine.setBackground(new java.awt.Color(204, 204, 204));
        jButtonFine.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonFine.setText("Fine");
        jButtonFine.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonFine.setContentAreaFilled(false);
        jButtonFine.setFocusPainted(false);
        jButtonFine.setMinimumSize(new java.awt.Dimension(60, 50));
        jButtonFine.setOpaque(true);
        jButtonFine.setPreferredSize(new java.awt.Dimension(60, 50));
        jButtonFine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFineActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonFine, gridBagConstraints);

        // Has no text until selectedTaxonChanged sets one.
        jButtonTaxonName.setBackground(new java.awt.Color(255, 255, 255));
        jButtonTaxonName.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonTaxonName.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonTaxonName.setContentAreaFilled(false);
        jButtonTaxonName.setFocusPainted(false);
        jButtonTaxonName.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The only component with horizontal weight, so it takes all extra width in the row.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonTaxonName, gridBagConstraints);

        jButtonMkr.setBackground(new java.awt.Color(255, 255, 255));
        jButtonMkr.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonMkr.setText("Mkr");
        jButtonMkr.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonMkr.setContentAreaFilled(false);
        jButtonMkr.setFocusPainted(false);
        jButtonMkr.setMinimumSize(new java.awt.Dimension(40, 50));
        jButtonMkr.setOpaque(true);
        jButtonMkr.setPreferredSize(new java.awt.Dimension(40, 50));
        jButtonMkr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMkrActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonMkr, gridBagConstraints);

        jButtonCv.setBackground(new java.awt.Color(255, 255, 255));
        jButtonCv.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonCv.setText("Cv");
        jButtonCv.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonCv.setContentAreaFilled(false);
        jButtonCv.setFocusPainted(false);
        jButtonCv.setMinimumSize(new java.awt.Dimension(40, 50));
        jButtonCv.setOpaque(true);
        jButtonCv.setPreferredSize(new java.awt.Dimension(40, 50));
        jButtonCv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCvActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonCv, gridBagConstraints);

        jButtonRw.setBackground(new java.awt.Color(255, 255, 255));
        jButtonRw.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonRw.setText("Rw");
        jButtonRw.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonRw.setContentAreaFilled(false);
        jButtonRw.setFocusPainted(false);
        jButtonRw.setMinimumSize(new java.awt.Dimension(40, 50));
        jButtonRw.setOpaque(true);
        jButtonRw.setPreferredSize(new java.awt.Dimension(40, 50));
        jButtonRw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRwActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonRw, gridBagConstraints);

        jButtonQuestionable.setBackground(new java.awt.Color(255, 255, 255));
        jButtonQuestionable.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonQuestionable.setText("?");
        jButtonQuestionable.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonQuestionable.setContentAreaFilled(false);
        jButtonQuestionable.setFocusPainted(false);
        jButtonQuestionable.setMinimumSize(new java.awt.Dimension(40, 50));
        jButtonQuestionable.setOpaque(true);
        jButtonQuestionable.setPreferredSize(new java.awt.Dimension(40, 50));
        jButtonQuestionable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonQuestionableActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonQuestionable, gridBagConstraints);

        jButtonImage.setBackground(new java.awt.Color(255, 255, 255));
        jButtonImage.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        // The icon comes from a classpath resource.
        jButtonImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/camera.png"))); // NOI18N
        jButtonImage.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonImage.setContentAreaFilled(false);
        jButtonImage.setFocusPainted(false);
        jButtonImage.setMinimumSize(new java.awt.Dimension(50, 50));
        jButtonImage.setOpaque(true);
        jButtonImage.setPreferredSize(new java.awt.Dimension(50, 50));
        jButtonImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImageActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonImage, gridBagConstraints);

        jButtonNumpad.setBackground(new java.awt.Color(255, 255, 255));
        jButtonNumpad.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonNumpad.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/numpad.png"))); // NOI18N
        jButtonNumpad.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonNumpad.setContentAreaFilled(false);
        jButtonNumpad.setFocusPainted(false);
        jButtonNumpad.setMinimumSize(new java.awt.Dimension(50, 50));
        jButtonNumpad.setOpaque(true);
        jButtonNumpad.setPreferredSize(new java.awt.Dimension(50, 50));
        jButtonNumpad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNumpadActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonNumpad, gridBagConstraints);

        jButtonEnter.setBackground(new java.awt.Color(255, 255, 255));
        jButtonEnter.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonEnter.setText("Enter");
        jButtonEnter.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonEnter.setContentAreaFilled(false);
        jButtonEnter.setFocusPainted(false);
        jButtonEnter.setMinimumSize(new java.awt.Dimension(60, 50));
        jButtonEnter.setOpaque(true);
        jButtonEnter.setPreferredSize(new java.awt.Dimension(75, 31));
        jButtonEnter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEnterActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jButtonEnter, gridBagConstraints);
    }

    private void jButtonDesignPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jButtonDesignPropertyChange

    }//GEN-LAST:event_jButtonDesignPropertyChange


    //Event Handling Methods
    private void jButtonMkrActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMkrActionPerformed
        toggleMarker();
    }//GEN-LAST:event_jButtonMkrActionPerformed

    private void jButtonCvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCvActionPerformed
       toggleCaved();
    }//GEN-LAST:event_jButtonCvActionPerformed


    private void jButtonRwActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRwActionPerformed
        toggleReworked();
    }//GEN-LAST:event_jButtonRwActionPerformed


    private void jButtonQuestionableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonQuestionableActionPerformed
        toggleQuestionable();
    }//GEN-LAST:event_jButtonQuestionableActionPerformed

    private void jButtonNumpadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNumpadActionPerformed
        // Flips the state and its colour, then reports the new state so the listener can show or
        // hide its numpad.
        if(numpadSelected)
        {
                jButtonNumpad.setBackground(Color.white);
                numpadSelected = false;
        }
        else
            {
                jButtonNumpad.setBackground(PALE_BLUE);
                numpadSelected = true;
        }

        if(listener != null)
            listener.numpadDisplayChanged(numpadSelected);
    }//GEN-LAST:event_jButtonNumpadActionPerformed

    private void jButtonImageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonImageActionPerformed

        // Flips the flag before recolouring so the colour and the value sent to the listener
        // agree.
        imagesSelected = !imagesSelected;
        updateImageButtonColour();

        if(listener != null)
            listener.imagesDisplayChanged(imagesSelected);
    }//GEN-LAST:event_jButtonImageActionPerformed

    private void jButtonQSQActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonQSQActionPerformed
        // The toggle itself checks enableQSQSelection, so before that call this click is ignored.
        toggleQSQVisible();
    }//GEN-LAST:event_jButtonQSQActionPerformed

    private void jButtonCoarseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCoarseActionPerformed
        setSelectedSize(SizeFactor.COARSE);
    }//GEN-LAST:event_jButtonCoarseActionPerformed

    private void jButtonMediumActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMediumActionPerformed
        setSelectedSize(SizeFactor.MEDIUM);
    }//GEN-LAST:event_jButtonMediumActionPerformed

    private void jButtonFineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFineActionPerformed
        setSelectedSize(SizeFactor.FINE);
    }//GEN-LAST:event_jButtonFineActionPerformed

    private void jButtonEnterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEnterActionPerformed
        // Enter and Design carry no state of their own; they only forward to the listener.
        if(listener != null) listener.onEnterPressed();
    }//GEN-LAST:event_jButtonEnterActionPerformed

    private void jButtonDesignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDesignActionPerformed
        if(listener != null) listener.onDesignToggle();
    }//GEN-LAST:event_jButtonDesignActionPerformed
    //displays the name of the newly selected taxon.
    @Override
    public void selectedTaxonChanged(Taxon taxon) {
        // A null taxon blanks the name rather than reaching toString.
        if(taxon == null)
        {
            jButtonTaxonName.setText("");
            return;
        }

        // The label is the taxon's toString(false, false) result.
        jButtonTaxonName.setText(taxon.toString(false,false));
    }
    @Override
    public void paintComponent(java.awt.Graphics g)
    {
        // Delegates only, so painting behaves as for a plain JPanel.
        super.paintComponent(g);
    }

    //Size Fraction Methods
    //instructs the panel to display size factors when quantitative mode is enabled.
    public void displaySizeFactors()
    {
        // Stored even in semiquantitative mode so the size buttons reappear on returning to
        // quantitative mode.
        this.showSizeFactors = true; //save this information
        if(displayQuant) setSizeFractionButtonsVisible(true); //show size factors if it quant
    }
    //hides size factors when quantitative mode is displayed
    public void hideSizeFactors()
    {
        // Same pattern as displaySizeFactors: remembered now, applied immediately only in
        // quantitative mode.
        this.showSizeFactors = false;
        if(displayQuant) setSizeFractionButtonsVisible(false);
    }
    /**
     * Replaces the scheme, rebuilding the semiquantitative buttons only when they are on screen
     * and would actually change; otherwise the new scheme is just stored for the next switch into
     * semiquantitative mode.
     */
    public void setAbundanceScheme(AbundanceScheme scheme)
    {

        if(scheme == null)
        {
            // Rebuilds only when a scheme was set and entry buttons are showing; the rebuild then
            // yields the prompt button.
            if(abundanceScheme != null &&isSemiQuantMode() ) //only need to regenerate if currently displaying
            {
                removeSemiQuantButtons();
                abundanceScheme = scheme;
                addSemiQuantButtons();
                 //is switching to a q only mode.
            }
            // Harmless repeat after the branch; it also covers the quantitative-mode case, where
            // only the field changes.
            abundanceScheme = scheme;
        }
        else
        {
            // Rebuilds when showing entry buttons and either there was no scheme or getAbnSchID
            // differs under !=; an object reporting the same ID just replaces the reference,
            // keeping the current buttons and selection.
            if(isSemiQuantMode() && (abundanceScheme == null || scheme.getAbnSchID() != abundanceScheme.getAbnSchID())) //only regenerate if suites have changed
            {
                removeSemiQuantButtons();
                abundanceScheme = scheme;
                // Rebuilding reselects entry 0, so a user's earlier semiquantitative choice is
                // replaced.
                addSemiQuantButtons();
            }else
            {
                abundanceScheme = scheme;
            }
        }

    }
//Getters
    //returns the current selected size from the Size Factor button set
    public SizeFactor getSelectedSize()
    {
        // Reports MEDIUM whenever the size buttons are hidden, because hiding resets the choice.
        return selectedSize;
    }
    //returns if the panel is in a mode showing semi-quantitive options
    public boolean isSemiQuantMode()
    {
        // Both mode getters read the same flag, so exactly one of them is true at any time.
        return !displayQuant;
    }
    //returns if the panel is in a mode showing quanitive options
    public boolean isQuantativeMode()
    {
        return displayQuant;
    }
    /**
     * Replaces any earlier listener; null is allowed and silences notifications.
     */
    public void setListener(IOverlayControlsListener listener)
    {
        this.listener = listener;
    }

    //returns the abundance entry selected if the panel is in semiquantitative mode
    public String getAbundanceEntry()
    {
        // Meaningful only after entry buttons have been built; in quantitative mode it still
        // returns the last semiquantitative choice.
        return selectedSQEntry;
    }
    //Toggles the Questionable button
    public void toggleQuestionable()
    {
        // Like the other toggles, it relies on setToggle returning the flipped state for
        // assignment back to the field.
        questionableSelected = setToggle(questionableSelected, jButtonQuestionable);
    }

    /**
     * Takes the current state, recolours the button for the opposite state and returns that
     * opposite; passing true always draws the button as off and returns false. Native look and
     * feel shows "on" as a red background and "off" as white; otherwise only the text colour
     * changes.
     */
    boolean setToggle(boolean toggleSelected,JButton button) {
        if(SbugsLookAndFeelSetup.isNativeLAF())
        {
            if(toggleSelected){
                button.setBackground(Color.white);
                //Set off
            }
            else
            {
                button.setBackground(java.awt.Color.red);
          //Set On
            }
        }
        else {
            if(toggleSelected)
            button.setForeground(Color.black);
            else
            button.setForeground(Color.red);
        }
        return !toggleSelected;
    }
    //Toggle the Reworked button
    public void toggleReworked() {
        // Turning reworked on first forces caved off; for example, with caved on, clicking Rw sets
        // cvSelected to false, repaints Cv as off, then sets rwSelected true. Turning reworked off
        // leaves caved alone.
        if(!rwSelected) cvSelected = setToggle(true, jButtonCv);
        rwSelected = setToggle(rwSelected, jButtonRw);

    }

    //Toggle the Caved button
    public void toggleCaved() {
        // Same exclusion from the caved side: turning caved on forces reworked off before caved
        // itself flips.
        if(!cvSelected) rwSelected  = setToggle(true, jButtonRw);
        cvSelected = setToggle(cvSelected, jButtonCv);

    }
    //Toggle the Marker button
    public void toggleMarker() {
        // Independent of the situation flags, so a marker can be combined with caved or reworked.
        mkrSelected = setToggle(mkrSelected,jButtonMkr);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCoarse;
    /**
     * The button fields are assigned only in initComponents, which every constructor calls first.
     */
    private javax.swing.JButton jButtonCv;
    private javax.swing.JButton jButtonDesign;
    private javax.swing.JButton jButtonEnter;
    private javax.swing.JButton jButtonFine;
    private javax.swing.JButton jButtonImage;
    private javax.swing.JButton jButtonMedium;
    private javax.swing.JButton jButtonMkr;
    private javax.swing.JButton jButtonNumpad;
    private javax.swing.JButton jButtonQSQ;
    private javax.swing.JButton jButtonQuestionable;
    private javax.swing.JButton jButtonRw;
    private javax.swing.JButton jButtonTaxonName;
    // End of variables declaration//GEN-END:variables

}
