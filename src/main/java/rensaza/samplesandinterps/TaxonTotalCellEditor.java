/*
 * Edits a table cell holding an AnalysisTaxonTotal and turns the user's input into a
 * TaxonOccurrenceChanges value. When the total has no occurrence or one occurrence, the cell shows
 * a text field, and stopCellEditing parses its text into an addition, a deletion or a count
 * update. When it has several, the cell shows a flat button and opens the shared modal
 * DialogTaxonOccurrences beneath it; that dialog hands its changes back through
 * setCellEditorValue. getTableCellEditorComponent must run before stopCellEditing, because it sets
 * the total that the parse reads.
 */
package rensaza.samplesandinterps;

import com.stratadata.model3.well.analysis.Situation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import rensaza.TaxonOccurrenceChanges;
import rensaza.samplesandinterps.taxonoccurrences.DialogTaxonOccurrences;
import rensaza.table.AnalysisTaxonTotal;
import rensaza.uiutil.UIColours;
import rensaza.userconnect.SbugsSession;

import model3.TaxonOcc;
import model3.TaxonOccCountUpdate;

public class TaxonTotalCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JTextField textField = new JTextField();
    private final JButton button = new JButton();
    /**
     * Result read by the table after editing stops; it is reset to null each time editing starts,
     * so a cancelled dialog leaves null here.
     */
    private Object value;
    /**
     * Total currently being edited, set by getTableCellEditorComponent and read by
     * stopCellEditing.
     */
    private AnalysisTaxonTotal total;
    /**
     * A single modal dialog with no owner frame, reused for every multi-occurrence cell; the
     * constructor links it back to this editor so its OK button can push changes here.
     */
    private DialogTaxonOccurrences dialog = new DialogTaxonOccurrences(null, true);

    public TaxonTotalCellEditor() {
        textField.setHorizontalAlignment(SwingConstants.RIGHT);
        textField.setBorder(BorderFactory.createLineBorder(Color.black));
        button.setBorderPainted(false);
        button.setOpaque(true);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setBackground(UIColours.EDITABLE_CELL_BACKGROUND);
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        dialog.setEditor(this);
    }

    /**
     * Mouse clicks start editing only on a double click (click count 2 or more); keyboard and
     * other events start it at once.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            return me.getClickCount() >= 2;
        }
        return true;
    }

    /**
     * Parses the trimmed text according to how many occurrences the total already has. For an
     * empty total, "12" adds a new in-situ occurrence with count 12, "0" or "+" adds one with
     * count 0, and text matching a scheme entry adds a subjective abundance stored upper-case. For
     * a single occurrence, empty text deletes it and any other text replaces its values with one
     * update. Text such as "abc", which is neither zero, plus, a scheme entry nor an integer,
     * throws NumberFormatException and leaves the flag false.
     */
    @Override
    public boolean stopCellEditing() {
        String s = textField.getText().trim();
        boolean validValue = false;

        TaxonOccurrenceChanges changes = new TaxonOccurrenceChanges();

        try {
            if (total.isEmptyOccurrences()) {
                if (s.isEmpty()) {
                    // Empty text on an empty total records nothing, but the assignment after
                    // validation still replaces this null with an empty change set.
                    value = null;
                    validValue = true;
                } else {
                    TaxonOcc.Builder builder = new TaxonOcc.Builder(SbugsSession.getDb(), total.getTaxon(), Situation.INSITU, false, 0);
                    if (s.equals("0") || s.equals("+")) {
                        builder.count(0);
                    } else if ((total.getAbundanceScheme() != null) && (total.getAbundanceScheme().findEntryBySubjAbund(s).isPresent())) {
                        builder.subjAbund(s.toUpperCase());
                    } else {
                        builder.count(Integer.parseInt(s));
                    }
                    changes.addAddition(builder);
                    validValue = true;
                }
            } else if (total.isSingleOccurrence()) {
                if (s.isEmpty()) {
                    TaxonOcc occ = total.getFirstOccurrence();
                    changes.addDeletion(occ);
                    validValue = true;
                } else {
                    int count = 0;
                    String subjectAbund = null;
                    if (s.equals("0") || s.equals("+")) {
                        count = 0;
                        validValue = true;
                    } else if ((total.getAbundanceScheme() != null) && (total.getAbundanceScheme().findEntryBySubjAbund(s).isPresent())) {
                        subjectAbund = s.toUpperCase();
                        validValue = true;
                    } else {
                        count = Integer.parseInt(s);
                        validValue = true;
                    }
                    TaxonOcc occ = total.getFirstOccurrence();
                    // The entered count goes in the third argument with zeros on either side;
                    // subjectAbund stays null unless a scheme entry matched.
                    changes.addUpdate(new TaxonOccCountUpdate(occ, 0, count, 0, subjectAbund));
                    validValue = true;
                }
            }
        } catch (NumberFormatException e) {
            validValue = false;
        } catch (Exception e) {
            validValue = false;
            Logger.getLogger(TaxonTotalCellEditor.class.getName()).log(Level.WARNING, "Exception while trying to generate new cell value", e);
        }
        // Returning false keeps the editor open with a red border so the user can correct the
        // text; the black border is restored the next time editing starts.
        if (!validValue) {
            textField.setBorder(new LineBorder(Color.red));
            return false;
        }
        value = changes;
        return super.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
        this.value = null;
        // A null cell gets no editor component.
        if (value == null) {
            return null;
        }
        textField.setBorder(BorderFactory.createLineBorder(Color.black));
        if (value instanceof AnalysisTaxonTotal) {
            total = (AnalysisTaxonTotal) value;

            if (total.isEmptyOccurrences()) {
                textField.setText("");
            } else if (total.isSingleOccurrence() && total.areAllSubjectAbundance()) {
                textField.setText(total.getFirstOccurrenceSubjectAbundance());
                // this only deals with single occurrence that are subject abundance (no coarse, medium, fine, etc)
            } else if (total.isSingleOccurrence()) {
                textField.setText(Integer.toString(total.getFirstOccurrenceTotalCount()));
            } else {
                // multiple occurrences: show a placeholder button and open the occurrences dialog beneath it
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {

                        // set model
                        dialog.setTotal(total);

                        // position dialog
                        Point p = button.getLocationOnScreen();
                        dialog.pack();
                        // The dialog's horizontal centre lands on the button's left edge and its
                        // top just below the button; for a button at x 400 and a dialog 300 pixels
                        // wide, the dialog starts at x 250.
                        dialog.setLocation(p.x - (int) (dialog.getSize().width * 0.5), p.y + button.getHeight());

                        // launch dialog; the modal dialog blocks, so editing stops only after ok/cancel
                        dialog.setVisible(true);
                        // Runs only after the modal setVisible returns, telling the table to read
                        // the value the OK button stored, or null after Cancel.
                        fireEditingStopped();
                    }
                });
                return button;
            }
        } else {
            throw new IllegalArgumentException("TaxonTotalCellEditor requires value to be an instance of AnalysisTaxonTotal.");
        }
        return textField;
    }

    /**
     * Called by the dialog's OK button before the dialog hides.
     */
    public void setCellEditorValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

}
