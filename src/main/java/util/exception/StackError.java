package util.exception;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Reports an exception to the user: a dialog with the message, the stack trace and the last SQL
 * statement cached by {@link SqlCache}. Without a GUI (setNoGui, or a headless run) the report is
 * written to stderr instead.
 */
public class StackError {

    private static final Logger log = Logger.getLogger(StackError.class.getName());
    private static boolean noGui = false;

    private StackError() {
    }

    /** Reports to stderr from now on, for console programs. */
    public static void setNoGui() {
        noGui = true;
    }

    public static void showStackError(Throwable ex) {
        showStackError(ex == null ? "" : ex.toString(), ex);
    }

    public static void showStackError(String message, Throwable ex) {
        // Logged first, since the dialog below is modal and blocks until closed.
        log.log(Level.SEVERE, message, ex);
        String report = buildReport(message, ex);
        // Without this check JOptionPane would throw HeadlessException on a headless run.
        if (noGui || GraphicsEnvironment.isHeadless()) {
            System.err.println(report);
            return;
        }
        JTextArea text = new JTextArea(report);
        text.setEditable(false);
        // With the caret at 0 the scroll pane opens at the message rather than the end of the
        // trace.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(600, 300));
        JOptionPane.showMessageDialog(null, scroll, "Error", JOptionPane.ERROR_MESSAGE);
    }

    static String buildReport(String message, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (message != null && !message.isEmpty()) {
            pw.println(message);
        }
        if (ex != null) {
            ex.printStackTrace(pw);
        }
        // This is the statement most recently cached. When the error came from a recorded
        // connection, it is the one that failed.
        String sql = SqlCache.getSql();
        if (sql != null && !sql.isEmpty()) {
            pw.println("SQL: " + sql);
        }
        pw.flush();
        return sw.toString();
    }
}
