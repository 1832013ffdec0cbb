/*
 * Builds a start panel with an "Open Recent" list of template buttons above a "New..." group for
 * new blocks and a new chart, and routes clicks to three callbacks given at construction.
 * New-block buttons call NewBlockTemplateListener with a fixed BlockType, the chart button fires
 * the supplied ActionListener, and each recent button passes its template to TemplateHandler. One
 * shared mouse listener bolds a button's text and shows a hand cursor over the panel while the
 * pointer is on any button. initRecentButtons may be called repeatedly to rebuild the recent list.
 */
package rensaza.chart;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartTemplateBase;

import rensaza.uiutil.icon.IconFactory;

/**
 * Panel with shortcuts for opening recent templates and creating new blocks or charts.
 */
public class JPanelChartShortcuts extends javax.swing.JPanel {

    /**
     * Receives the BlockType of whichever new-block button is clicked; the generated action
     * handlers near the end of the class call it.
     */
    private final NewBlockTemplateListener newBlockTemplateListener;
    /**
     * Attached only to the new-chart button in init; the generated code gives that button no
     * listener of its own.
     */
    private final ActionListener newChartListener;
    /**
     * Receives the template bound to a recent button when that button is clicked.
     */
    private final TemplateHandler templateSelectionHandler;

    /**
     * One instance shared by all buttons, so the fonts it caches come from a single button; it
     * must be built before any call to initButton.
     */
    private MouseListener boldFontMouseListener;

    public JPanelChartShortcuts(NewBlockTemplateListener newBlockTemplateListener, ActionListener newChartListener, TemplateHandler templateHandler) {
        this.newBlockTemplateListener = newBlockTemplateListener; // listener method for clicking on new buttons here
        this.newChartListener = newChartListener;
        this.templateSelectionHandler = templateHandler;

        // Order matters: the generated components must exist before the hover listener reads the
        // well button's font, and the listener must exist before init attaches it to the buttons.
        initComponents();

        initBoldFontMouseListener();
        init();
    }

    private void init() {

        // The four new-block buttons already have listeners from initComponents; this wires the
        // remaining button to the caller's chart callback.
        jButtonNewChart.addActionListener(newChartListener);
        // All five buttons get the same hover styling, left alignment and click throttling.
        for (JButton button : new JButton[] { jButtonNewBlockWell, jButtonNewBlockScheme, jButtonNewBlockProject,
                jButtonNewBlockMap, jButtonNewChart }) {
            initButton(button);
        }
    }

    /**
     * Rebuilds the recent list from scratch: each non-null template becomes one flat button
     * labelled with its name, and null entries are skipped. For example, an array of a block
     * template, null and a chart template yields two buttons in that order. An empty array leaves
     * only the spacer, and a null array throws NullPointerException in the loop.
     */
    public void initRecentButtons(ChartTemplateBase[] templates) {
        // removeAll also drops filler1, which is why it is re-added after the buttons.
        jPanelStartRecent.removeAll();
        for (ChartTemplateBase template : templates) {
            if (template != null) {
                JButton button = new TemplateButton();
                initButton(button);
                button.setText(template.getName());
                // Block templates show their block type's icon; any other template falls back to
                // the generic chart icon.
                if (template instanceof BlockTemplate bt) {
                    button.setIcon(bt.getType().getIcon());
                } else {
                    button.setIcon(IconFactory.getIcon("chartTab"));
                }
                button.addActionListener((e) -> {
                    // Clears the hand cursor the hover listener set on this panel, so it does not
                    // linger after a selection.
                    setCursor(null);
                    templateSelectionHandler.templateSelected(template);
                });
                jPanelStartRecent.add(button);
            }
        }
        // The box layout stacks children in add order, so appending the spacer last keeps it below
        // the final button.
        jPanelStartRecent.add(filler1);
    }

    /**
     * Settings shared by generated and recent buttons. The 1000 ms multi-click threshold makes a
     * button ignore a click that follows the previous one within a second, so a quick double-click
     * opens one template or creates one block rather than two.
     */
    private void initButton(JButton button) {
        button.addMouseListener(boldFontMouseListener);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setMultiClickThreshhold(1000L);

    }

    /**
     * Builds the shared hover listener. Its font fields are set once, when the adapter is created,
     * from the well button's font, so every button is restored to that font on exit whatever font
     * it started with.
     */
    private void initBoldFontMouseListener() {
        boldFontMouseListener = new MouseAdapter() {

            private final Font normalFont = jButtonNewBlockWell.getFont();
            private final Font boldFont = normalFont.deriveFont(Font.BOLD);

            @Override
            public void mouseEntered(MouseEvent e) {
                // The cast holds because initButton attaches this listener only to JButtons.
                JButton button = (JButton) e.getComponent();
                button.setFont(boldFont);
                // setCursor here resolves to the enclosing panel, not the button, so the hand
                // cursor covers the whole panel until an exit or a recent-button click resets it.
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                JButton button = (JButton) e.getComponent();
                button.setFont(normalFont);
                setCursor(null);
            }
        };
    }

    /**
     * Callback for the new-block buttons; the argument is the fixed BlockType each button is wired
     * to.
     */
    @FunctionalInterface
    public static interface NewBlockTemplateListener {

        public void newBlockTemplate(BlockType type);
    }

    /**
     * Callback for the recent buttons; it receives the same template object passed to
     * initRecentButtons.
     */
    @FunctionalInterface
    public static interface TemplateHandler {

        public void templateSelected(ChartTemplateBase template);
    }

    /**
     * Button created at run time with no border, focus ring or filled background, matching the
     * flat look of the New buttons.
     */
    private static class TemplateButton extends JButton {

        private TemplateButton() {
            super();
            setBorderPainted(false);
            setFocusPainted(false);
            setContentAreaFilled(false);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.Box.Filler filler1;
    private javax.swing.JButton jButtonNewBlockMap;
    private javax.swing.JButton jButtonNewBlockProject;
    private javax.swing.JButton jButtonNewBlockScheme;
    private javax.swing.JButton jButtonNewBlockWell;
    private javax.swing.JButton jButtonNewChart;
    private javax.swing.JPanel jPanelStartNew;
    /**
     * Holds the recent-template buttons followed by filler1; its contents are replaced on every
     * initRecentButtons call.
     */
    private javax.swing.JPanel jPanelStartRecent;
    // End of variables declaration//GEN-END:variables

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelStartRecent = new javax.swing.JPanel();
        // A spacer fixed at 7 pixels tall that may stretch horizontally.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 7), new java.awt.Dimension(0, 7), new java.awt.Dimension(32767, 7));
        jPanelStartNew = new javax.swing.JPanel();
        jButtonNewBlockWell = new javax.swing.JButton();
        jButtonNewChart = new javax.swing.JButton();
        jButtonNewBlockScheme = new javax.swing.JButton();
        jButtonNewBlockProject = new javax.swing.JButton();
        jButtonNewBlockMap = new javax.swing.JButton();

        jPanelStartRecent.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Open Recent", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N
        // Vertical box layout, so children appear top to bottom in the order they are added.
        jPanelStartRecent.setLayout(new javax.swing.BoxLayout(jPanelStartRecent, javax.swing.BoxLayout.PAGE_AXIS));
        jPanelStartRecent.add(filler1);

        jPanelStartNew.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "New...", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N

        jButtonNewBlockWell.setForeground(new java.awt.Color(51, 102, 204));
        jButtonNewBlockWell.setIcon(BlockType.WELL.getIcon());
        jButtonNewBlockWell.setText("Well Block");
        jButtonNewBlockWell.setBorderPainted(false);
        jButtonNewBlockWell.setContentAreaFilled(false);
        jButtonNewBlockWell.setFocusPainted(false);
        jButtonNewBlockWell.setMargin(new java.awt.Insets(2, 0, 2, 0));
        jButtonNewBlockWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewBlockWellActionPerformed(evt);
            }
        });

        jButtonNewChart.setForeground(new java.awt.Color(51, 102, 204));
        jButtonNewChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/chartTab.png"))); // NOI18N
        jButtonNewChart.setText("Named Chart");
        jButtonNewChart.setBorderPainted(false);
        jButtonNewChart.setContentAreaFilled(false);
        jButtonNewChart.setFocusPainted(false);
        jButtonNewChart.setMargin(new java.awt.Insets(2, 0, 2, 0));

        jButtonNewBlockScheme.setForeground(new java.awt.Color(51, 102, 204));
        jButtonNewBlockScheme.setIcon(BlockType.SCHEME.getIcon());
        jButtonNewBlockScheme.setText("Scheme Block");
        jButtonNewBlockScheme.setBorderPainted(false);
        jButtonNewBlockScheme.setContentAreaFilled(false);
        jButtonNewBlockScheme.setFocusPainted(false);
        jButtonNewBlockScheme.setMargin(new java.awt.Insets(2, 0, 2, 0));
        jButtonNewBlockScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewBlockSchemeActionPerformed(evt);
            }
        });

        jButtonNewBlockProject.setForeground(new java.awt.Color(51, 102, 204));
        jButtonNewBlockProject.setIcon(BlockType.PROJECT.getIcon());
        jButtonNewBlockProject.setText("Project Block");
        jButtonNewBlockProject.setBorderPainted(false);
        jButtonNewBlockProject.setContentAreaFilled(false);
        jButtonNewBlockProject.setFocusPainted(false);
        jButtonNewBlockProject.setMargin(new java.awt.Insets(2, 0, 2, 0));
        jButtonNewBlockProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewBlockProjectActionPerformed(evt);
            }
        });

        jButtonNewBlockMap.setForeground(new java.awt.Color(51, 102, 204));
        jButtonNewBlockMap.setIcon(BlockType.MAP.getIcon());
        jButtonNewBlockMap.setText("Map Block");
        jButtonNewBlockMap.setBorderPainted(false);
        jButtonNewBlockMap.setContentAreaFilled(false);
        jButtonNewBlockMap.setFocusPainted(false);
        jButtonNewBlockMap.setMargin(new java.awt.Insets(2, 0, 2, 0));
        // Pinned to 76 by 22 pixels, which becomes this button's minimum and preferred size in the
        // layouts below.
        jButtonNewBlockMap.setMaximumSize(new java.awt.Dimension(76, 22));
        jButtonNewBlockMap.setMinimumSize(new java.awt.Dimension(76, 22));
        jButtonNewBlockMap.setPreferredSize(new java.awt.Dimension(76, 22));
        jButtonNewBlockMap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewBlockMapActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelStartNewLayout = new javax.swing.GroupLayout(jPanelStartNew);
        jPanelStartNew.setLayout(jPanelStartNewLayout);
        // Both inner parallel groups are non-resizable while each button may grow without limit,
        // so every button in the column is stretched to the widest preferred width; the trailing
        // gap prefers 281 pixels and absorbs extra width.
        jPanelStartNewLayout.setHorizontalGroup(
                jPanelStartNewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelStartNewLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanelStartNewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(jButtonNewBlockMap, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addGroup(jPanelStartNewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jButtonNewBlockWell, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonNewBlockScheme, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonNewBlockProject, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonNewChart, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap(281, Short.MAX_VALUE)));
        // Stacks the buttons as Well, Project, Scheme, Map, then Named Chart, with Scheme held at
        // exactly 22 pixels tall; the last gap takes any leftover height.
        jPanelStartNewLayout.setVerticalGroup(
                jPanelStartNewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelStartNewLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jButtonNewBlockWell)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonNewBlockProject)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonNewBlockScheme, javax.swing.GroupLayout.PREFERRED_SIZE, 22,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonNewBlockMap, javax.swing.GroupLayout.PREFERRED_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonNewChart)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Both titled panels stretch to the panel's width; the recent panel keeps a 4 pixel right
        // gap while the new panel uses the default container gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jPanelStartRecent, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGap(4, 4, 4))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jPanelStartNew, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addContainerGap()))));
        // Recent panel above new panel, each at its preferred height, with spare height left at
        // the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanelStartRecent, javax.swing.GroupLayout.PREFERRED_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanelStartNew, javax.swing.GroupLayout.PREFERRED_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    private void jButtonNewBlockWellActionPerformed(java.awt.event.ActionEvent evt) {
        newBlockTemplateListener.newBlockTemplate(BlockType.WELL);
    }

    private void jButtonNewBlockSchemeActionPerformed(java.awt.event.ActionEvent evt) {
        newBlockTemplateListener.newBlockTemplate(BlockType.SCHEME);
    }

    private void jButtonNewBlockProjectActionPerformed(java.awt.event.ActionEvent evt) {
        newBlockTemplateListener.newBlockTemplate(BlockType.PROJECT);
    }

    private void jButtonNewBlockMapActionPerformed(java.awt.event.ActionEvent evt) {
        newBlockTemplateListener.newBlockTemplate(BlockType.MAP);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns the live generated button rather than a copy, so changes a caller makes to it show
     * in this panel.
     */
    public JButton getNewWellBlockButton() {
        return jButtonNewBlockWell;
    }
}
