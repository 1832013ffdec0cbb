/*
 * Applies edited chart properties to one template tab, deferring the work to the Swing event
 * thread. The template is marked unsaved, its background is taken from the chart properties and
 * the title of its tab is refreshed before the chart reloads its data.
 */
package rensaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

import rensaza.userconnect.SbugsExceptionHandler;

import util.SBException;

class ChartTemplateApplyListener implements ActionListener {

    final int tabIndex;

    ChartTemplateApplyListener(final FrameChart.JScrollPaneChartTemplate template, final int tabIndex) {
        this.tabIndex = tabIndex;
        this.template = template;
    }

    final FrameChart.JScrollPaneChartTemplate template;

    @Override
    public void actionPerformed(ActionEvent e) {

        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        template.isSaved = false;

                        template.view.setBackground(
                        template.view.chart.getProperties().background);
                        template.frameChart.jTabbedPaneChart.updateTitleAt(tabIndex);

                        // A data error is shown in a dialog, but the refresh and repaint below
                        // still run.
                        try {
                            template.view.chart.setData();
                        } catch (SQLException | SBException | IOException ex) {
                            SbugsExceptionHandler.showStackError(
                                    "Error applying changes", ex, template.frameChart
                            );
                        }

                        template.refreshView();
                        template.repaint(); // fuerza el repintado
                    }
                });
    }

}
