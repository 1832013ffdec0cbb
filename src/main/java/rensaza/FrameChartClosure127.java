/*
 * Runs one step of a hint sequence on the chart frame. It sets the hint text and adds a final link
 * that opens the panels help page and hides the hint. It then selects the first child of the scale
 * node in the panels tree and attaches a balloon tip to the properties table.
 */
package rensaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jsbchart.panel.PanelType;

import net.java.balloontip.BalloonTip;

class FrameChartClosure127 implements Runnable {

    final HintSequence hintSequence;

    FrameChartClosure127(final FrameChart frameChart, final HintSequence sequence) {
        this.hintSequence = sequence;
        this.frameChart = frameChart;
    }

    final FrameChart frameChart;

    @Override
    public void run() {
        hintSequence.setHintText("To display data from a well in your block template, " +
                        "open it on the Charts tab in Samples & Interpretations.");
        hintSequence.setFinalHint("Click here for more about panel templates...",
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        FrameRensaza.openHelp("charts_panels.html");
                        hintSequence.hideHint();
                    }
                });

        // scale hint
        frameChart.jTreePanels.setSelectionPath(
                frameChart.treeModel.getPath(
                        frameChart.treeModel.getChild(PanelType.SCALE, 0)));

        // The tip is anchored at the south of the properties table and opens right-below it, with
        // a vertical offset of 20 and a close button.
        hintSequence.setHint(new BalloonTip(frameChart.jTableProperties,
                hintSequence.getHintComponent(),
                HintSequence.chartHintStyle,
                BalloonTip.Orientation.RIGHT_BELOW,
                BalloonTip.AttachLocation.SOUTH,
                0, 20,
                true));
    }

}
