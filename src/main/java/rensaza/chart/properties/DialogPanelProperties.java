/*
 * Edits the properties of a panel template or a chart panel in a properties table, or shows
 * several templates' properties side by side. The edit constructor builds a
 * PanelPropertiesTableModel for the template or panel. The compare constructor uses a
 * PanelPropertiesTableModelBase and leaves editModel null, which the OK and Cancel handlers check,
 * so in compare mode they only close. Saving and restoring apply only when a template is edited
 * without a chart panel.
 */
package rensaza.chart.properties;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jsbchart.core.PanelTemplate;
import jsbchart.panel.ChartPanel;

import model3.SBdb;

/**
 * Shows the properties of a panel template, or of one panel of a chart, for editing; or, read
 * only, the properties of several templates of one type side by side for comparing.
 */
public class DialogPanelProperties extends JDialog {

    /**
     * Null in compare mode; every use checks it first.
     */
    private final PanelPropertiesTableModel editModel;

    /**
     * Edits a template (panel null) or a chart's panel (templ null). Edits go to the panel or
     * template at once; a template is saved with OK, and Cancel or closing the window restores
     * its saved properties.
     */
    public DialogPanelProperties(JFrame parent, boolean modal, SBdb sbdb, PanelTemplate templ, ChartPanel panel) {
        super(parent, modal);
        // The components come first because the model is set on the table built here.
        initComponents();
        editModel = new PanelPropertiesTableModel(parent, sbdb);
        editModel.setTemplate(templ, panel);
        jTableProperties.setModel(editModel);
        // The title uses the template, else the panel, else nothing after the colon.
        String name = (templ != null) ? templ.toString() : (panel != null ? panel.toString() : "");
        setTitle("Panel Properties : " + name);
        pack();
    }

    /**
     * Compares the properties of templates that all have the same type.
     */
    public DialogPanelProperties(Dialog parent, SBdb sbdb, List<PanelTemplate> panels) {
        super(parent, true);
        initComponents();
        editModel = null;
        jTableProperties.setModel(new PanelPropertiesTableModelBase(sbdb, panels));
        // Only OK is left, and it only closes the dialog because editModel is null.
        jButtonCancel.setVisible(false);
        setTitle("Compare Panel Properties");
        pack();
    }

    private void stopEditing() {
        // Commits a cell still being edited so its value reaches the model; without this, the last
        // typed value would be lost on save.
        if (jTableProperties.isEditing())
            jTableProperties.getCellEditor().stopCellEditing();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        stopEditing();
        // Saved only for a template with no chart panel; a chart panel's edits are already
        // applied.
        if (editModel != null && editModel.getPanelTemplate() != null && editModel.getPanel() == null)
            editModel.saveTemplate();
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // An open cell edit is dropped, not committed, before the template's saved properties are
        // restored.
        if (jTableProperties.isEditing())
            jTableProperties.getCellEditor().cancelCellEditing();
        if (editModel != null && editModel.getPanelTemplate() != null && editModel.getPanel() == null)
            editModel.restoreTemplate();
        dispose();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableProperties = new PropertiesTable();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing the window runs the Cancel handler first, so an edited template is restored;
        // DISPOSE_ON_CLOSE then disposes the dialog as well.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                jButtonCancelActionPerformed(null);
            }
        });
        jScrollPane1.setViewportView(jTableProperties);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // OK and Cancel share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private PropertiesTable jTableProperties;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
