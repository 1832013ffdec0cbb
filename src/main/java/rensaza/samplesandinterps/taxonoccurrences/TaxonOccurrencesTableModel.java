/*
 * Table model behind DialogTaxonOccurrences, in which each column is a SimpleTableColumn bundling
 * a title, a width, a value class, a getter over a TaxonOccurrencesTableRow and an editable flag.
 * The constructor chooses which columns appear, and getValueAt, getColumnClass and isCellEditable
 * delegate to the chosen column. setValueAt writes edits back into the row's public fields,
 * keeping a subjective abundance and numeric counts from coexisting in one row. The row list and
 * the abundance scheme are set after construction, and the table stays empty until setRows runs.
 * getCorrespondingRow lets the dialog map stored occurrences back to their edited rows.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;
import rensaza.uiutil.ComboboxItem;

import model3.TaxonOcc;

public class TaxonOccurrencesTableModel extends AbstractTableModel {

    /**
     * Shows the situation's abbreviation; not editable.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> situationColumn = new SimpleTableColumn("Situation", 70, String.class, row -> ((TaxonOccurrencesTableRow) row).situation.getAbr());
    private final SimpleTableColumn<TaxonOccurrencesTableRow> questionableColumn = new SimpleTableColumn("?", 20, String.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return row.questionable ? "?" : "";
        }
    });
    /**
     * The Boolean class lets the dialog's MarkerRenderer draw this column; it is not editable.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> markerColumn = new SimpleTableColumn("Mkr?", 10, Boolean.class, row -> ((TaxonOccurrencesTableRow) row).marker);
    /**
     * Editable because of the trailing true; the dialog installs a combo box editor on it when a
     * scheme is available.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> subjectiveColumn = new SimpleTableColumn("Abund.", 30, String.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return row.subjective;
        }
    }, true);
    /**
     * The type text shows only when the spec type is positive, otherwise the cell is blank.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> typeColumn = new SimpleTableColumn("Type", 10, String.class, row -> ((TaxonOccurrencesTableRow) row).specType > 0 ? ((TaxonOccurrencesTableRow) row).specTypeString : "");
    /**
     * Coarse, medium and fine are editable Integer columns whose values may be null.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> coarseColumn = new SimpleTableColumn("Coarse", 30, Integer.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return row.coarse;
        }
    }, true);
    private final SimpleTableColumn<TaxonOccurrencesTableRow> mediumColumn = new SimpleTableColumn("Medium", 30, Integer.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return row.medium;
        }
    }, true);
    private final SimpleTableColumn<TaxonOccurrencesTableRow> fineColumn = new SimpleTableColumn("Fine", 30, Integer.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return row.fine;
        }
    }, true);
    /**
     * Read-only, recomputed from the row each time the cell is drawn.
     */
    private final SimpleTableColumn<TaxonOccurrencesTableRow> totalColumn = new SimpleTableColumn("Total", 30, String.class, new IGetValue<TaxonOccurrencesTableRow>() {
        @Override
        public Object getValue(TaxonOccurrencesTableRow row) {
            return buildTotalString(row);
        }
    });

    /**
     * Visible columns in display order; table column indexes map straight into this list.
     */
    List<SimpleTableColumn<TaxonOccurrencesTableRow>> columns = new ArrayList<>();

    /**
     * Null until setRows is called, which the null checks below rely on.
     */
    public List<TaxonOccurrencesTableRow> rows;
    private AbundanceScheme abundanceScheme;

    /**
     * The four fixed columns always come first. semiQuantOnly then shows only the subjective
     * column. Split factors add coarse, medium, fine and total, preceded by the subjective column
     * when semi-quant is also present. Semi-quant without split factors shows subjective plus
     * medium, and neither flag shows medium alone. In those last two cases medium is retitled
     * "Count"; the rename touches only this model's own column objects.
     */
    public TaxonOccurrencesTableModel(boolean includeSplitFactions, boolean includeSemiquant, boolean semiQuantOnly) {
        columns.addAll(Arrays.asList(
                markerColumn,
                situationColumn,
                questionableColumn,
                typeColumn));
        if (semiQuantOnly) {
            columns.add(subjectiveColumn);
        } else if (includeSplitFactions || includeSemiquant) {
            if (includeSemiquant) {
                columns.add(subjectiveColumn);
            }
            if (includeSplitFactions) {
                columns.add(coarseColumn);
                columns.add(mediumColumn);
                columns.add(fineColumn);
                columns.add(totalColumn);
            } else {
                columns.add(mediumColumn);
                mediumColumn.setTitle("Count");
            }
        } else {
            columns.add(mediumColumn);
            mediumColumn.setTitle("Count");
        }
    }

    public void setRows(List<TaxonOccurrencesTableRow> rows) {
        this.rows = rows;
    }

    public void setAbundanceScheme(AbundanceScheme abundanceScheme) {
        this.abundanceScheme = abundanceScheme;
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getTitle();
    }

    @Override
    public int getRowCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rows == null) {
            return null;
        }
        TaxonOccurrencesTableRow r = rows.get(rowIndex);
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.getValueFromRow(r);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.getValueClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        SimpleTableColumn<TaxonOccurrencesTableRow> column = columns.get(columnIndex);
        return column.isColumnEditable();
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rows == null) {
            return;
        }
        TaxonOccurrencesTableRow r = rows.get(rowIndex);
        SimpleTableColumn column = columns.get(columnIndex);

        if (column.isColumnEditable()) {
            // Choosing any non-null item stores it and clears all three counts, while the blank
            // item clears only the subjective value; values that are not a ComboboxItem are
            // ignored.
            if (column.equals(subjectiveColumn)) {
                if (aValue instanceof ComboboxItem) {
                    ComboboxItem<String> item = (ComboboxItem<String>) aValue;
                    if (item.getValue() == null) {
                        r.subjective = null;
                    } else if (item.getValue().equals("+")) {
                        r.subjective = item.getValue();
                        r.coarse = null;
                        r.fine = null;
                        r.medium = null;
                    } else {
                        r.subjective = item.getValue();
                        r.coarse = null;
                        r.fine = null;
                        r.medium = null;
                    }
                }
            } else if (column.equals(coarseColumn)) {
                if (aValue == null) {
                    r.coarse = null;
                } else {
                    r.subjective = null;
                    r.coarse = Integer.parseInt(aValue.toString());
                }
            } else if (column.equals(mediumColumn)) {
                if (aValue == null) {
                    r.medium = null;
                } else {
                    r.subjective = null;
                    r.medium = Integer.parseInt(aValue.toString());
                }
            } else if (column.equals(fineColumn)) {
                if (aValue == null) {
                    r.fine = null;
                } else {
                    r.subjective = null;
                    r.fine = Integer.parseInt(aValue.toString());
                }
            }
            // Refreshes the whole table so the total column reflects the edit.
            fireTableDataChanged();
        }
    }

    /**
     * Returns the first row whose situation (compared with ==), questionable flag and spec type
     * equal the occurrence's, or null when rows are unset or nothing matches.
     */
    TaxonOccurrencesTableRow getCorrespondingRow(TaxonOcc occ) {
        if (rows == null) {
            return null;
        }
        return rows.stream()
                .filter(row -> row.situation == occ.getSituation()
                && row.questionable == occ.getQuestionable()
                && row.specType == occ.getSpecType())
                .findFirst()
                .orElse(null);
    }

    /**
     * With coarse 3, medium null and fine 2 the total is "5"; all three at 0 give "+", and all
     * three null give "(deleted)". A subjective value shows the scheme's count for it when a
     * scheme is set, while "+" or any value with no scheme is shown as its own text.
     */
    private String buildTotalString(TaxonOccurrencesTableRow r) {
        String total = "";

        if (r.subjective != null && !r.subjective.isEmpty()) {
            if (abundanceScheme != null && !"+".equals(r.subjective)) {
                total = Integer.toString(abundanceScheme.getCountBySubjAbund(r.subjective));
            } else {
                total = r.subjective;
            }
        } else if (r.coarse == null && r.medium == null && r.fine == null) {
            total = "(deleted)";
        } else {
            int t = 0;
            if (r.coarse != null) {
                t += r.coarse;
            }
            if (r.medium != null) {
                t += r.medium;
            }
            if (r.fine != null) {
                t += r.fine;
            }

            if (t == 0) {
                total = "+";
            } else {
                total = Integer.toString(t);
            }
        }

        return total;
    }

    /**
     * Returns -1 when the subjective column is not among the visible columns.
     */
    public int getSubjectiveColumnIndex() {
        return columns.indexOf(subjectiveColumn);
    }

}
