/*
 * Swing action that forwards every event to chartProperties on the ChartActions instance given at
 * construction.
 */
package rensaza;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that opens the chart properties.
 */
class ChartPropertiesAction extends AbstractAction{

        ChartActions chartActions;

        public ChartPropertiesAction(ChartActions ca) {
            chartActions = ca;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            chartActions.chartProperties();
        }
    }
