/*
 * Runs one step of a chart-frame hint sequence. It sets the hint text and a final link that opens
 * the panels help page and hides the hint. It then selects the first child under PanelType.SCALE
 * in the panels tree. Last, it anchors a balloon tip to the properties table, below and to the
 * right.
 */
package rensaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jsbchart.panel.PanelType;

import com.stratadata.util.ui.HelpUtils;

import net.java.balloontip.BalloonTip;

class FrameChartClosure130 implements Runnable {

    final HintSequence hintSequence;
    final FrameChart frameChart;

    FrameChartClosure130(final FrameChart frameChart, final HintSequence sequence) {
        this.hintSequence = sequence;
        this.frameChart = frameChart;
    }

    @Override
    public void run() {
        hintSequence.setHintText("To display data from a well in your block template, open it on the Charts tab in Samples & Interpretations.");
        hintSequence.setFinalHint("Click here for more about panel templates...", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                HelpUtils.openHelp("charts_panels.html");
                hintSequence.hideHint();
            }
        });
        // The selection is made before the balloon tip is created, so the properties table
        // reflects the selected scale panel when the hint appears.
        frameChart.jTreePanels.setSelectionPath(frameChart.treeModel.getPath(frameChart.treeModel.getChild(PanelType.SCALE, 0)));
        hintSequence.setHint(new BalloonTip(frameChart.jTableProperties, hintSequence.getHintComponent(), HintSequence.chartHintStyle, BalloonTip.Orientation.RIGHT_BELOW,
                BalloonTip.AttachLocation.SOUTH, 0, 20, true));
    }

}
