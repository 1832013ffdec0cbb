/*
 * A Runnable that, when run, configures one step of a HintSequence for the Charts tab. It sets the
 * hint text, adds a final link that opens the Charts help page and hides the hint, and attaches a
 * balloon tip to the panel's AHD-to-template button.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.java.balloontip.BalloonTip;

/** Sets up the hints for the Charts tab.
 * 
 */
class JPanelChartsAHDtoTemplateHint implements Runnable {
   final HintSequence hintSequence;
   final JPanelCharts charts;
   JPanelChartsAHDtoTemplateHint(final JPanelCharts charts, final HintSequence sequence) {
      this.hintSequence = sequence;
      this.charts = charts;
   }
   
   @Override
   public void run() {
      hintSequence.setHintText("Click here to save your Untemplated chart tab as well block template.");
      hintSequence.setFinalHint("Click here for more about the Charts tab...",
                                new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            HelpUtils.openHelp("samples_chartstab.html");
            hintSequence.hideHint();
         }
      });
      // The balloon points at the bottom of the template button and uses the shared chart hint
      // style. The values 0 and 20 are BalloonTip's horizontal and vertical offsets, and true
      // turns on its close button.
      hintSequence.setHint(new BalloonTip(charts.jButtonAHDtoTemplate,
                                 hintSequence.getHintComponent(),
                                 HintSequence.chartHintStyle,
                                 BalloonTip.Orientation.RIGHT_BELOW, 
                                 BalloonTip.AttachLocation.SOUTH, 0, 20, true));
      
   }

}
