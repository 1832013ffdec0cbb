/*
 * Displays a TableData in a scrolling JTable: the constructor builds the components, then wraps
 * the data in a TableDataTableModel and sets it as the table's model, and the dialog disposes
 * itself when closed.
 */
package rensaza.sampleage;

import java.awt.Dialog;

import javax.swing.JDialog;

import util.gridreader.TableData;

/**
 * Shows the rows of a file read for import, as read.
 */
public class DialogViewTableData extends JDialog {

    public DialogViewTableData(Dialog parent, boolean modal, TableData data) {
        super(parent, modal);
        initComponents();
        // The model is set only after initComponents, because jTableData is created there and is
        // still null before it.
        jTableData.setModel(new TableDataTableModel(data));
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableData = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With auto-resize off, columns keep their own widths and the scroll pane scrolls
        // sideways, instead of squeezing every column into the 600-pixel default width.
        jTableData.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPane1.setViewportView(jTableData);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableData;
}
