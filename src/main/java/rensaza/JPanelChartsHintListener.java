/*
 * Handles the click on the last hint of the charts-tab sequence: it opens the Charts tab help page
 * and then hides the shared sequence's hint.
 */
package rensaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JPanelChartsHintListener implements ActionListener {

    final HintSequence hintSequence;

    JPanelChartsHintListener(final JPanelChartsHintRunnable outer, final HintSequence sequence)
    {
        hintSequence = sequence;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        FrameRensaza.openHelp("samples_chartstab.html");
        hintSequence.hideHint();
    }
}
