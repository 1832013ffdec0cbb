package rensaza.uiutil;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JOptionPaneUtils {
    
    /**
     * Prompts the user to enter a text value for an empty string.
     * @param title A dialog title to show to the user
     * @return The string value entered by the user
     */
    public static String showEditTextDialog(String title) {
        return showEditTextDialog(title, "");
    }
    
    /**
     * Prompts the user to edit a string value.
     * @param title A dialog title to show to the user
     * @param initialText The initial value of the string
     * @return The string value entered by the user, or null if cancelled
     */
    public static String showEditTextDialog(String title, String initialText) {
        var textArea = new JTextArea(); 
        textArea.setRows(5);
        textArea.setText(initialText); 
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        
        JScrollPane scrollPane = new JScrollPane(textArea);
        
        // Overriding selectInitialValue puts focus in the text area instead of the OK button when
        // the dialog opens.
        JOptionPane pane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {

            @Override
            public void selectInitialValue() {
                textArea.requestFocusInWindow();
            }
        };
        
        var dialog = pane.createDialog(null, title);
        // The dialog is modal, so this call blocks until it closes.
        dialog.setVisible(true);
        Object opt = pane.getValue();
        // getValue is an Integer only when a button was pressed; closing the window leaves a
        // non-Integer value, which is treated as cancel.
        if (opt instanceof Integer iOpt && iOpt == JOptionPane.OK_OPTION) {
            return textArea.getText();
        } else {
            return null;
        }
    }
    
}
