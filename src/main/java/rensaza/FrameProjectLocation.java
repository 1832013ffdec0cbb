/*
 * Shows a map-style location chart for a well list in its own frame, titled from the list's name.
 * The constructor builds the Swing form and then builds a Chart with one LocationBlock whose
 * PanelProjectLocation is tied to the list and the first well read for it. Later calls to
 * setupChart, from setProject or after the properties dialog returns OK, keep that chart and block
 * and swap in a new panel that carries over the previous well and units. Moving the mouse writes
 * the tooltip for the point under the cursor into a status label. The zoom buttons scale the chart
 * panel by a shared factor, and the File menu prints the chart or closes the frame.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.sql.SQLException;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import jsbchart.block.LocationBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.panel.PanelProjectLocation;

import rensaza.util.SBFrame;

import model3.SBdb;
import model3.Well;
import model3.project.WellList;

import util.SBException;
import util.exception.StackError;

public class FrameProjectLocation extends SBFrame {

    /**
     * Icon resource names in four sizes, passed with the title to the superclass init.
     */
    private static final String[] FRAME_ICONS = new String[]{
        "16Map.png",
        "24Map.png",
        "32Map.png",
        "48Map.png"
    };

    

    /**
     * List whose wells are charted; replaced by setProject, which then rebuilds the panel.
     */
    WellList wellList;
    /**
     * Created together with chart on the first setupChart call and kept for the life of the frame;
     * null until then.
     */
    ChartJPanel chartJPanel;
    Chart chart;
    SBdb sbdb;
    FrameRensaza parent;
    /**
     * Factor applied per zoom step: from 1, two zoom-ins give 2.25 and one zoom-out then gives
     * 1.5.
     */
    final float zoomIncrement = 1.5f;      
    /**
     * Cumulative zoom level passed with the increment each time the chart panel is resized.
     */
    float zoom = 1f;
    
    /**
     * Creates new form FrameProjectLocation
     */
    public FrameProjectLocation(FrameRensaza parent, SBdb sbdb, WellList wl) { 
        // Fields are set before initComponents and init because setupChart reads sbdb and
        // wellList.
        this.parent = parent;
        this.sbdb = sbdb;
        wellList = wl;
        
        // The form must exist first, since init writes to jLabelInfo and setupChart adds to the
        // scroll pane.
        initComponents();
        this.init();
    }

    private void init() {
        super.init("Sidetrack Chart : " + wellList.getName(), FRAME_ICONS);
        setupChart();
        // Clears the placeholder text that initComponents puts in the status label.
        jLabelInfo.setText("");
    }

    private void setupChart() {
        // The first call builds the chart, block, panel and mouse listener; later calls rebuild
        // only the panel inside the existing block.
        if (chart == null) {
            chart=new Chart();
            ChartProperties chartProperties = chart.getProperties();
            // Caption and header heights are zero while the block and panel are created; the
            // header is set to 20 just before layout.
            chartProperties.setPanelCaptionHeight(0f);
            chartProperties.setPanelHeaderHeight(0f);
            chartProperties.setMargin(10f);
            chartJPanel = new ChartJPanel(chart);
            // The chart panel sits in the scroll pane's viewport, so the zoom handlers can grow it
            // and scroll over it.
            jScrollPaneProjectLocation.getViewport().add(chartJPanel);
            LocationBlock block = new LocationBlock(sbdb);
            Well well=null;
            try {
                // Only the first well from the iterator is used; if an error is caught and shown,
                // well stays null and the panel is still built with it.
                well = sbdb.getWellIterator(wellList.getID()).next();

            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }

            PanelProjectLocation panel = new PanelProjectLocation(wellList, well, block);
            // Block and panel refer to each other; the else branch and the properties dialog read
            // the panel back through the block.
            block.panel = panel;
            chart.addBlock(block);

            chart.getProperties().setPanelHeaderHeight(20f);
            // Layout runs after the final header height is set, so it uses the 20 rather than the
            // 0 used during construction.
            chart.doLayout();
            
            chartJPanel.setSize();
            // Registered only on the first build, so repeated setupChart calls do not stack
            // duplicate listeners.
            chartJPanel.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent evt) {
                    chartJPanelMouseMoved(evt);
                }
            });
        } else {
            // The location block is the only block added to this chart, so it is taken as block
            // zero.
            LocationBlock block = (LocationBlock)chart.getBlocks().get(0);
            // The previous panel's well and units are read before clearPanel, so the replacement
            // keeps them while showing the new well list.
            Well well = block.panel.getWellIndex();
            char units = block.panel.getUnits();
            block.clearPanel();
            PanelProjectLocation panel = new PanelProjectLocation(wellList, well, block);
            block.panel = panel;
            // Units are restored after construction, overriding whatever the new panel starts
            // with.
            panel.setUnits(units);
        }
        
        // Repaints in both branches so a rebuilt panel shows at once.
        chartJPanel.repaint();
                
    }
    
    public void setProject(WellList p) {
        wellList = p;
        setupChart();
    }
    
    private void chartJPanelMouseMoved(MouseEvent evt) {
        try {

            Point2D.Float cursorLoc = chartJPanel.getPoint(evt.getPoint());  // mm
            String string = chartJPanel.getTooltip(evt);
            // Cursor y is in mm; anything inside the header plus margin band clears the label,
            // e.g. with a header of 20 and a margin of 10, any y below 30 shows nothing.
            if (cursorLoc.y < chart.getProperties().getPanelHeaderHeight() + chart.getProperties().margin) {
                string = "";
            }

            jLabelInfo.setText(string);

        } catch (Exception ex) {
            // Errors are only printed, leaving the label with its previous text.
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the
     * Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new JToolBar();
        jButtonZoomIn = new JButton();
        jButtonZoomOut = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButtonProperties = new JButton();
        jScrollPaneProjectLocation = new JScrollPane();
        jToolBar2 = new JToolBar();
        jLabelInfo = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemPrint = new JMenuItem();
        jMenuItemClose = new JMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemHelp = new JMenuItem();

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonZoomIn.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomIn24.png"))); // NOI18N
        jButtonZoomIn.setFocusable(false);
        jButtonZoomIn.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonZoomIn.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonZoomInActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomIn);

        jButtonZoomOut.setIcon(new ImageIcon(getClass().getResource("/resources/icon/ZoomOut24.png"))); // NOI18N
        jButtonZoomOut.setFocusable(false);
        jButtonZoomOut.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonZoomOut.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonZoomOutActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomOut);
        jToolBar1.add(jSeparator1);

        jButtonProperties.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ChartProperties.png"))); // NOI18N
        jButtonProperties.setToolTipText("Properties...");
        jButtonProperties.setFocusable(false);
        jButtonProperties.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonProperties.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPropertiesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonProperties);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        // Placeholder only; init clears it once the chart is built.
        jLabelInfo.setText("~~~~~~~");
        jToolBar2.add(jLabelInfo);

        jMenuFile.setText("File");

        jMenuItemPrint.setText("Print...");
        jMenuItemPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPrintActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemPrint);

        jMenuItemClose.setText("Close");
        jMenuItemClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCloseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemClose);

        jMenuBar1.add(jMenuFile);

        jMenuHelp.setText("Help");

        jMenuItemHelp.setText("Help with project mapping...");
        jMenuItemHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelp);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // The top toolbar and the bottom info bar have fixed heights of 25 and 20, and the scroll
        // pane takes all remaining height and width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
            .addComponent(jScrollPaneProjectLocation, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jToolBar2, GroupLayout.DEFAULT_SIZE, 644, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneProjectLocation, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
        // Disposes just this frame; the parent frame and database are left alone.
        this.dispose();
    }//GEN-LAST:event_jMenuItemCloseActionPerformed

    private void jButtonPropertiesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPropertiesActionPerformed
        // The dialog receives the live panel and the first block, so it can change them directly,
        // and the chart is rebuilt only when it reports OK.
        DialogProjectLocProps dialog = new DialogProjectLocProps(this, true, sbdb, wellList, 
                chartJPanel.chart.getLocationBlock().getPanel(),
                (LocationBlock)chart.getBlocks().get(0));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);        
        // isOK is read right after setVisible, which relies on the dialog being modal.
        if (dialog.isOK) {
            setupChart();
        }        
    }//GEN-LAST:event_jButtonPropertiesActionPerformed

    private void jButtonZoomInActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonZoomInActionPerformed
        // Zoom compounds, so each click multiplies the current level by 1.5.
        zoom*=zoomIncrement;
        GUI.setScrollPaneSize(chartJPanel, zoom, zoomIncrement);        
    }//GEN-LAST:event_jButtonZoomInActionPerformed

    private void jButtonZoomOutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonZoomOutActionPerformed
        // Division undoes a zoom-in exactly, returning to the earlier level.
        zoom/=zoomIncrement;
        GUI.setScrollPaneSize(chartJPanel, zoom, zoomIncrement);        
    }//GEN-LAST:event_jButtonZoomOutActionPerformed

    private void jMenuItemPrintActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemPrintActionPerformed
        if (chart==null)
            JOptionPane.showMessageDialog(this, "Problem printing: null chart");
        // Cancelling the print dialog ends printing before any page setup.
        PrinterJob job = PrinterJob.getPrinterJob();
        if(job.printDialog()==false)
            return;
       
        PageFormat pf = job.defaultPage();
        PageFormat newPf=null;
        // PrinterJob.pageDialog returns the same PageFormat object when the user cancels, so an
        // identical reference means cancel.
        if((newPf = job.pageDialog(pf)) == pf) {
            return;
        }
        // A fresh ChartJPanel on the same chart is the Printable, so the on-screen panel and its
        // zoom size are not used for printing.
        job.setPrintable(new ChartJPanel(chart), newPf);
        try {
            job.print();
        } catch(Exception exp) {
            JOptionPane.showMessageDialog(this, "Problem printing");
            exp.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItemPrintActionPerformed

    private void jMenuItemHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpActionPerformed
        HelpUtils.openHelp("projectmapping.html");
    }//GEN-LAST:event_jMenuItemHelpActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonProperties;
    private JButton jButtonZoomIn;
    private JButton jButtonZoomOut;
    private JLabel jLabelInfo;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemClose;
    private JMenuItem jMenuItemHelp;
    private JMenuItem jMenuItemPrint;
    private JScrollPane jScrollPaneProjectLocation;
    private JToolBar.Separator jSeparator1;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    // End of variables declaration//GEN-END:variables
}
