/*
 * Asks, when an export would write to an Excel file that already has a worksheet of the same name,
 * whether to replace the whole file or only that worksheet. showDialog resets the answer to
 * Cancel, centres the dialog and shows it. When modal, the call blocks until a button or the close
 * box hides it. Each button goes through answer, which stores its Response and hides the dialog.
 */
package rensaza.io;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Asks what to do when an export would write to an Excel file that exists: replace the whole file or only the worksheet of the same name.
 */
public class DialogExcelFileOrSheetReplace extends JDialog {

    /**
     * The answers showDialog can return; Cancel also covers closing the window.
     */
    public enum Response {
        Cancel, ReplaceFile, ReplaceWorksheet
    }

    private Response response = Response.Cancel;

    public DialogExcelFileOrSheetReplace(Window parent, boolean modal, String fileName, String sheetName) {
        // The boolean picks APPLICATION_MODAL, which blocks the application's other windows, or
        // MODELESS.
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        initComponents();
        setTitle("Replace File");
        // The HTML label lets the <br> split the message over two lines; the names are put in as
        // given.
        jLabelMessage.setText("<html>The file '" + fileName + "' already has a worksheet '" + sheetName + "'.<br>Replace the whole file, or only that worksheet?</html>");
        pack();
    }

    /**
     * Shows the dialog centred on a component and waits for the answer; closing it cancels.
     */
    public Response showDialog(Component centerOn) {
        // Reset on each show, because the close box hides the dialog without calling answer.
        response = Response.Cancel;
        setLocationRelativeTo(centerOn);
        setVisible(true);
        return response;
    }

    /**
     * Hiding lets a blocked showDialog return the Response just stored.
     */
    private void answer(Response r) {
        response = r;
        setVisible(false);
    }

    private void initComponents() {
        jLabelMessage = new javax.swing.JLabel();
        jButtonReplaceFile = new javax.swing.JButton("Replace file");
        jButtonReplaceWorksheet = new javax.swing.JButton("Replace worksheet");
        jButtonCancel = new javax.swing.JButton("Cancel");

        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jButtonReplaceFile.addActionListener(evt -> answer(Response.ReplaceFile));
        jButtonReplaceWorksheet.addActionListener(evt -> answer(Response.ReplaceWorksheet));
        jButtonCancel.addActionListener(evt -> answer(Response.Cancel));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The message label prefers 380 pixels wide and may stretch; the buttons sit in a row at
        // the trailing edge below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jButtonReplaceFile)
                .addComponent(jButtonReplaceWorksheet)
                .addComponent(jButtonCancel))
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jLabelMessage)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonReplaceFile)
                .addComponent(jButtonReplaceWorksheet)
                .addComponent(jButtonCancel))
        );
    }

    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JButton jButtonReplaceFile;
    private javax.swing.JButton jButtonReplaceWorksheet;
    private javax.swing.JButton jButtonCancel;
}
