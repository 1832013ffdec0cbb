package com.stratadata.util.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A modal dialog with a content panel for the subclass's fields and a button bar of OK, Cancel
 * and (when a help page is set) Help. It is closed with a return code that the caller reads
 * afterwards: the subclass's OK action calls {@link #returnWithCode}; Cancel and closing the
 * window give CANCEL.
 */
public class DialogBase extends SBDialog {

    /** How the dialog was closed. */
    public enum ReturnCode {
        SUCCESS, CANCEL
    }

    /**
     * CANCEL until a code is set, so a dialog closed any way other than returnWithCode(SUCCESS)
     * reads as cancelled.
     */
    private ReturnCode returnCode = ReturnCode.CANCEL;
    private final JPanel contentPanel = new JPanel();
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton helpButton = new JButton("Help");
    private String helpLocation = null;

    public DialogBase(Window owner) {
        super(owner, true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        buttons.add(helpButton);
        // Hidden until setHelpLocation gives a page.
        helpButton.setVisible(false);
        cancelButton.addActionListener(e -> returnWithCode(ReturnCode.CANCEL));
        helpButton.addActionListener(e -> {
            if (helpLocation != null) {
                HelpUtils.openHelp(helpLocation);
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the dialog presses OK, which runs the listeners added with
        // addOkButtonActionListener.
        getRootPane().setDefaultButton(okButton);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing by the window frame only sets the code; the dialog's close operation
                // does the hiding.
                returnCode = ReturnCode.CANCEL;
            }
        });
    }

    /** @return the panel that holds the dialog's own fields */
    public JPanel getContentPanel() {
        return contentPanel;
    }

    /** Adds the action run when OK is pressed; it closes the dialog with returnWithCode. */
    public void addOkButtonActionListener(ActionListener listener) {
        // Listeners are added, not replaced, and each one added runs on every press.
        okButton.addActionListener(listener);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    /**
     * Enables or disables OK.
     *
     * @param reason tooltip saying why OK is disabled ("" for none)
     */
    public void enbaleOkButton(boolean enabled, String reason) {
        okButton.setEnabled(enabled);
        // A null or empty reason clears the tooltip rather than showing an empty one.
        okButton.setToolTipText(reason == null || reason.isEmpty() ? null : reason);
    }

    /** Shows a Help button that opens the given help page. */
    public void setHelpLocation(String page) {
        helpLocation = page;
        helpButton.setVisible(page != null);
    }

    /** @return the code the dialog was closed with; CANCEL when closed any other way */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Closes the dialog with the given code. */
    protected void returnWithCode(ReturnCode code) {
        returnCode = code;
        // setOK records OK and disposes the dialog; any other code clears the OK flag first, so
        // isOK() agrees with the return code.
        if (code == ReturnCode.SUCCESS) {
            setOK();
        } else {
            setIsOK(false);
            dispose();
        }
    }
}
