/*
 * A horizontal strip of seven Swing buttons that turns clicks into calls on an optional
 * IOverlayDesignControlsListener. Two buttons form an exclusive pair that chooses the insert
 * order. That choice is held in insertByRow and shown by giving the active button the dark
 * colours. A camera button toggles imagesSelected and tints its own background. The remaining four
 * buttons only forward their click. Local state changes even while no listener is set.
 * setShowImages lets the owner push the image state in without any callback coming back.
 */
package rensaza.overlay;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class JPanelOverlayDesignControls extends JPanel {

    /**
     * Background of the camera button while the image toggle is on; white marks it off.
     */
    private static final Color PALE_BLUE = new Color(230, 230, 255);

    /**
     * Starts false, which matches the white background initComponents gives the camera button, so
     * no recolouring is needed at construction.
     */
    private boolean imagesSelected;
    /**
     * Stays null until setListener is called; every click handler checks for null, so clicks
     * before then only update the panel's own state.
     */
    private IOverlayDesignControlsListener listener;
    /**
     * Starts true to match initComponents, which paints Insert by Row dark gray with white text
     * and Insert by Column light gray. Changing this default without changing those colours would
     * show the wrong button as active until the first switch.
     */
    private boolean insertByRow = true;
    private JButton jButtonAutoArrange;
    private JButton jButtonCancel;
    private JButton jButtonInsertByColumn;
    private JButton jButtonInsertByRow;
    private JButton jButtonOk;
    private JButton jButtonRemoveSelected;
    private JButton jButtonTaxonImage;

    /**
     * Creates new form JPanelOverlayDesignControls
     */
    public JPanelOverlayDesignControls() {
        initComponents();
    }

    /**
     * Replaces any earlier listener; passing null silences all later notifications.
     */
    public void setListener(IOverlayDesignControlsListener listener) {
        this.listener = listener;
    }
    
    /**
     * Unlike a click on the camera button, this does not call showTaxonImagesChanged, so the owner
     * can sync the toggle without being notified of its own change.
     */
    public void setShowImages(boolean value) {
        this.imagesSelected = value;
        updateImageButtonColour();
    }

    /**
     * Same dark gray and white text that initComponents gives the initially active Insert by Row
     * button.
     */
    private void colourButtonSelected(JButton selected) {
        selected.setBackground(new java.awt.Color(102, 102, 102));
        selected.setForeground(Color.white);
    }

    /**
     * Same light gray that initComponents gives the initially inactive Insert by Column button;
     * text is black.
     */
    private void colourButtonUnselected(JButton button) {
        button.setBackground(new java.awt.Color(204, 204, 204));
        button.setForeground(Color.BLACK);
    }

    /**
     * Keeps exactly one of the two insert buttons in the dark selected colours, chosen by
     * insertByRow.
     */
    private void updateInsertButtonColours() {
        if (insertByRow) {
            colourButtonSelected(jButtonInsertByRow);
            colourButtonUnselected(jButtonInsertByColumn);
        } else {
            colourButtonSelected(jButtonInsertByColumn);
            colourButtonUnselected(jButtonInsertByRow);
        }
    }
    
    private void updateImageButtonColour() {
        if (imagesSelected) {
            jButtonTaxonImage.setBackground(PALE_BLUE);
        } else {
            jButtonTaxonImage.setBackground(Color.white);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="SuppressWarnings" desc="Generated Code">
    private void initComponents() {

        // All buttons must exist before the colour helpers run, because those helpers dereference
        // these fields; the constructor therefore calls this first.
        jButtonInsertByRow = new JButton();
        jButtonInsertByColumn = new JButton();
        jButtonRemoveSelected = new JButton();
        jButtonAutoArrange = new JButton();
        jButtonTaxonImage = new JButton();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // No gridx or gridy is set on any constraints, so each add lands in the next cell of a
        // single row. The order of the add calls below is the left-to-right order on screen.
        setLayout(new GridBagLayout());

        jButtonInsertByRow.setBackground(new java.awt.Color(102, 102, 102));
        jButtonInsertByRow.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonInsertByRow.setForeground(new java.awt.Color(255, 255, 255));
        jButtonInsertByRow.setText("Insert by Row");
        jButtonInsertByRow.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // With the look-and-feel content area not filled and the button opaque, the button's
        // background colour is what shows. This is what lets the colour helpers mark the selected
        // state.
        jButtonInsertByRow.setContentAreaFilled(false);
        jButtonInsertByRow.setFocusPainted(false);
        jButtonInsertByRow.setOpaque(true);
        jButtonInsertByRow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertByRowActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Every button gets weightx and weighty 1.0 with fill BOTH, so extra space is split
        // equally and each button stretches to fill its cell.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonInsertByRow, gridBagConstraints);

        jButtonInsertByColumn.setBackground(new java.awt.Color(204, 204, 204));
        jButtonInsertByColumn.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonInsertByColumn.setText("Insert by Column");
        jButtonInsertByColumn.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonInsertByColumn.setContentAreaFilled(false);
        jButtonInsertByColumn.setFocusPainted(false);
        jButtonInsertByColumn.setOpaque(true);
        jButtonInsertByColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertByColumnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonInsertByColumn, gridBagConstraints);

        jButtonRemoveSelected.setBackground(new java.awt.Color(255, 255, 255));
        jButtonRemoveSelected.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonRemoveSelected.setText("Remove Selected");
        jButtonRemoveSelected.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonRemoveSelected.setContentAreaFilled(false);
        jButtonRemoveSelected.setFocusPainted(false);
        jButtonRemoveSelected.setOpaque(true);
        jButtonRemoveSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveSelectedActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonRemoveSelected, gridBagConstraints);

        jButtonAutoArrange.setBackground(new java.awt.Color(255, 255, 255));
        jButtonAutoArrange.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonAutoArrange.setText("Auto Arrange");
        jButtonAutoArrange.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonAutoArrange.setContentAreaFilled(false);
        jButtonAutoArrange.setFocusPainted(false);
        jButtonAutoArrange.setOpaque(true);
        jButtonAutoArrange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAutoArrangeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonAutoArrange, gridBagConstraints);

        jButtonTaxonImage.setBackground(new java.awt.Color(255, 255, 255));
        jButtonTaxonImage.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        // The camera icon is loaded from the classpath at /resources/icon/camera.png; this button
        // has no text.
        jButtonTaxonImage.setIcon(new ImageIcon(getClass().getResource("/resources/icon/camera.png")));
        jButtonTaxonImage.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonTaxonImage.setContentAreaFilled(false);
        jButtonTaxonImage.setFocusPainted(false);
        jButtonTaxonImage.setOpaque(true);
        jButtonTaxonImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTaxonImageActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonTaxonImage, gridBagConstraints);

        jButtonOk.setBackground(new java.awt.Color(255, 255, 255));
        jButtonOk.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonOk.setText("OK");
        jButtonOk.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonOk.setContentAreaFilled(false);
        jButtonOk.setFocusPainted(false);
        jButtonOk.setOpaque(true);
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonOk, gridBagConstraints);

        jButtonCancel.setBackground(new java.awt.Color(255, 255, 255));
        jButtonCancel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        jButtonCancel.setText("Cancel");
        jButtonCancel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jButtonCancel.setContentAreaFilled(false);
        jButtonCancel.setFocusPainted(false);
        jButtonCancel.setOpaque(true);
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jButtonCancel, gridBagConstraints);
    }// </editor-fold>  

    /**
     * Clicking the mode that is already active does nothing, so the listener hears only real
     * changes. For example, starting from column mode, the first Row click switches, recolours and
     * calls setInsertByRow. A second Row click is ignored.
     */
    private void jButtonInsertByRowActionPerformed(ActionEvent evt) {   
        if (!insertByRow) {
            insertByRow = true;
            updateInsertButtonColours();
            if (listener != null)
                listener.setInsertByRow();
        }
    }

    /**
     * Mirror of the row handler. It acts only when row mode is active, then switches to column
     * mode, recolours the pair and calls setInsertByColumn.
     */
    private void jButtonInsertByColumnActionPerformed(ActionEvent evt) {
        if (insertByRow) {
            insertByRow = false;
            updateInsertButtonColours();
            if (listener != null)
                listener.setInsertByColumn();
        }
    }

    /**
     * Holds no selection state here; the listener decides what is removed.
     */
    private void jButtonRemoveSelectedActionPerformed(ActionEvent evt) {
        if (listener != null)
            listener.removeSelectedClick();
    }

    /**
     * Forwards the click only; the panel's own state is unchanged.
     */
    private void jButtonAutoArrangeActionPerformed(ActionEvent evt) {
        if (listener != null)
            listener.autoArrangeClick();
    }

    /**
     * Each click flips the toggle and reports the new value. For example, going from false to true
     * turns the background PALE_BLUE and calls showTaxonImagesChanged(true). The next click
     * restores white and passes false.
     */
    private void jButtonTaxonImageActionPerformed(ActionEvent evt) {
        imagesSelected = !imagesSelected;
        updateImageButtonColour();
        if (listener != null)
            listener.showTaxonImagesChanged(imagesSelected);
    }

    /**
     * Forwards the click without touching insertByRow or imagesSelected, so the listener reads any
     * mode it needs from its earlier callbacks.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {
        if (listener != null)
            listener.okButtonClicked();
    }

    /**
     * Like OK, this only forwards the click. Any undo of earlier mode or image changes is left to
     * the listener.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        if (listener != null)
            listener.cancelButtonClicked();
    }
}
