/*
 * When run, fills in the charts-tab hint, setting the sequence's text and its final help link,
 * whose listener opens help and closes the hint. It then attaches a balloon tip to the chart
 * panel's template button.
 */
package rensaza;

import net.java.balloontip.BalloonTip;

class JPanelChartsHintRunnable implements Runnable{

    final HintSequence hintSequence;
    final JPanelCharts jPanelCharts;

    JPanelChartsHintRunnable(final JPanelCharts jPanelCharts, final HintSequence sequence)
    {
        hintSequence = sequence;
        this.jPanelCharts = jPanelCharts;
    }

    @Override
    public void run()
    {
        hintSequence.setHintText("Click here to save your Untemplated chart tab as well block template.");

        hintSequence.setFinalHint("Click here for more about the Charts tab...", new JPanelChartsHintListener(this, hintSequence));

        // The balloon sits right-below the button, anchored at its south edge and offset 20 pixels
        // down, with a close button.
        hintSequence.setHint(new BalloonTip(jPanelCharts.jButtonAHDtoTemplate, hintSequence.getHintComponent(),
                HintSequence.chartHintStyle,
                BalloonTip.Orientation.RIGHT_BELOW,
                BalloonTip.AttachLocation.SOUTH, 0, 20, true));
    }
}
