/*
 * Supplies a Swing table of taxa for a merge, one TaxonCount per row, showing ID, category, name
 * with alpha code, analysis count and a target qualifier. Only the qualifier column can be edited;
 * setupTable installs a combo box editor there. The chosen combo item is stored as it is in the
 * row's targetSpecType. While taxa is null, the table shows no rows.
 */
package rensaza;

import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ComboRenderer;

import model3.SBdb;
import model3.Taxon;

class MergeTaxonTableModel extends AbstractTableModel {
    
  List <TaxonCount> taxa;
  int synSchemeID = 1;
  
  static final String SPEC_TYPE_DEFAULT="";
  
  
  private static final String[] columnTitles = {
    "ID", "Category", "Name", "No. Analyses", "To sub-type/qualifier"
  };

  /**
   * setupTable loops up to getColumnCount, so only the first five widths are applied.
   */
  private static final int[] columnWidths = {
    25, 25, 150, 40, 60, 60
  };

  private static final int COL_ID = 0;
  private static final int COL_CAT = 1;
  private static final int COL_NAME = 2;
  private static final int COL_NOCCS = 3;
  private static final int COL_QUAL = 4;
  
  private final JComboBox specTypeCombo = new JComboBox<>(); 
  
  @Override
  public int getColumnCount() {
    return columnTitles.length;
  }
    
  @Override
  public Object getValueAt(int row, int col) {
    if (taxa == null) return "";
    
    TaxonCount taxon = taxa.get(row);

    switch (col) {
      case COL_ID:
        return taxon.taxon.getSpecID();
      case COL_CAT:
        return taxon.taxon.getCatMnem();    
      case COL_NAME:
        String strg = taxon.taxon.toString(true,false);
        // The alpha code is added in parentheses only when it is not empty.
        if (!taxon.taxon.getAlphaCode().isEmpty()) strg += " (" + taxon.taxon.getAlphaCode() + ")";
        return strg;
      case COL_NOCCS:
        return taxon.nOccs;    
      case COL_QUAL:
        return taxon.targetSpecType;
    }
    return "";
  }
  
  @Override
  public void setValueAt(Object obj, int row, int col) {
    
    TaxonCount taxonCount = taxa.get(row);
    
    switch (col) {
      case COL_QUAL: 
        // Stores the combo item unchanged: either the blank default, an OccType constant or a
        // species type description string.
        taxonCount.targetSpecType = obj;
        break;
    }
    
  }

  @Override
  public int getRowCount() {
    if (taxa == null) return 0;
    return taxa.size();
  }
  
  @Override
  public Class getColumnClass(int col) {
    switch (col) {
      default:
        return String.class;
    }
  }
  
  @Override
  public boolean isCellEditable(int row, int col) {
    
    switch (col) {
      case COL_QUAL:
        return true;
      default:
        return false;
    }
  }
  
  void setupTable(JTable jTableMerge, SBdb sbdb) throws SQLException {
    // set title and column width
    for (int i=0; i<getColumnCount(); ++i) {
      jTableMerge.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
      jTableMerge.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
    }
    TableUtils.setTableHeaderBold(jTableMerge);
    
    // Combo order is the blank default, then reworked, caved and questionable at indexes 1 to 3,
    // then the descriptions of species types with an ID above zero. Each call adds the items
    // again, so calling this twice on the same model gives duplicate entries.
    specTypeCombo.addItem(SPEC_TYPE_DEFAULT);
    specTypeCombo.insertItemAt(Taxon.OccType.REWORKED,1);
    specTypeCombo.insertItemAt(Taxon.OccType.CAVED,2);
    specTypeCombo.insertItemAt(Taxon.OccType.QUESTIONABLE,3);
    for (SpeciesType specType: sbdb.getSpeciesTypeService().getAllSpeciesTypes()) {
       if (specType.specTypeID() > 0)
        specTypeCombo.addItem(specType.description());
    }

    jTableMerge.getColumnModel().getColumn(COL_QUAL).setCellEditor(new DefaultCellEditor(specTypeCombo));
    jTableMerge.getColumnModel().getColumn(COL_QUAL).setCellRenderer(new ComboRenderer());
    
  }
  
}
