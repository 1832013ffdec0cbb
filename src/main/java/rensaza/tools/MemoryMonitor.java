/*
 * Shows JVM heap use on a progress bar, refreshed by a Swing Timer. attachInstance creates a
 * monitor for the bar and starts its timer; each tick reads Runtime figures and rewrites the bar's
 * maximum, value, colour and text. The timer's initial delay equals its period, so the bar stays
 * blank for the first 5 seconds.
 */
package rensaza.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;
import javax.swing.Timer;

public class MemoryMonitor {

    private final JProgressBar jProgressBarMemory;

    private Timer timer;

    static void attachInstance(JProgressBar jProgressBar) {
        MemoryMonitor memoryMonitor = new MemoryMonitor(jProgressBar);
        memoryMonitor.initTimer();
    }

    private MemoryMonitor(JProgressBar jProgressBarMemory){
        this.jProgressBarMemory = jProgressBarMemory;
    }

    private void initTimer() {

        ActionListener timerListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setMemoryMonitor();
            }
        };


        timer = new Timer(5000,timerListener);
        timer.start();
    }

    private void setMemoryMonitor(){
        //set the maximum value in the jProgressBarMemory
        long max = Runtime.getRuntime().maxMemory()/1000000;

        // Values are in units of 1,000,000 bytes, labelled "Mb".
        jProgressBarMemory.setMaximum((int) max);

        //set the current memory usage in the jProgressBarMemory
        long used = (Runtime.getRuntime().totalMemory()- Runtime.getRuntime().freeMemory())/1000000;

        // Above 90% of the maximum the bar turns red. For example, 950 of 1000 gives 0.95, so red;
        // 800 of 1000 stays green.
        if ((float) used / max > 0.9)
            jProgressBarMemory.setForeground(Color.red);
        else
            jProgressBarMemory.setForeground(Color.green);

        jProgressBarMemory.setValue((int) used);
        jProgressBarMemory.setStringPainted(true);
        jProgressBarMemory.setString(used + "Mb/" + max + "Mb");

    }
}
