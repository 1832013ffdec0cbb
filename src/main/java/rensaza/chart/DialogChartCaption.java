/*
 * Edits a chart caption in a multi-line text area. OK and Default set caption and mark the dialog
 * accepted before hiding it. Cancel and closing the window hide it with caption left as it came
 * in. The caller reads the result from getCaption once the dialog is hidden.
 */
package rensaza.chart;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;

/**
 * Edits a caption over several lines; an empty caption (or Default) hands back null, which means
 * the default caption.
 */
public class DialogChartCaption extends SBDialog {

    private String caption;

    public DialogChartCaption(Frame parent, boolean modal, String caption) {
        super(parent, modal);
        this.caption = caption;
        initComponents();
        setTitle("Caption");
        // A null caption is shown as an empty text area.
        jTextAreaCaption.setText(caption == null ? "" : caption);
        pack();
    }

    public String getCaption() {
        return caption;
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Carriage returns are removed, so a pasted Windows line break becomes a plain "\n".
        String text = jTextAreaCaption.getText().replace("\r", "");
        // Blank or whitespace-only text becomes null; any other text is kept untrimmed, so "
        // Title\n" stays as typed.
        caption = text.trim().isEmpty() ? null : text;
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonDefaultActionPerformed(java.awt.event.ActionEvent evt) {
        caption = null;
        setIsOK(true);
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Leaves caption as passed in and does not call setIsOK, so the caller gets back the value
        // it gave.
        setVisible(false);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaCaption = new javax.swing.JTextArea(5, 30);
        jButtonDefault = new javax.swing.JButton("Default");
        jButtonOK = new javax.swing.JButton("OK");
        jButtonCancel = new javax.swing.JButton("Cancel");

        // The dialog is hidden rather than disposed, so getCaption still works after the window is
        // closed; closing it acts as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jScrollPane1.setViewportView(jTextAreaCaption);
        jButtonDefault.setToolTipText("Use the default caption");
        jButtonDefault.addActionListener(evt -> jButtonDefaultActionPerformed(evt));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonDefault)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonOK)
                .addComponent(jButtonCancel))
        );
        // The three buttons share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonDefault, jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonDefault).addComponent(jButtonOK).addComponent(jButtonCancel))
        );
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaCaption;
    private javax.swing.JButton jButtonDefault;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
