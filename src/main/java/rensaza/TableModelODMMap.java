/*
 * Backs a three-column Swing table that pairs each ODM metadata entry held by an ODMReader with a
 * StrataBugs data type and hierarchy level. setupTable builds the choice list through setupCombo
 * and installs it as the editor of the third column, the only editable one. Picking a choice makes
 * setValueAt copy its type, IGD type and level into the metadata entry. setOdmReader attaches the
 * entries and restores earlier choices saved as Lastval strings, taking each label from the choice
 * list, so setupTable must run first for restored rows to show a name.
 */
package rensaza;

import com.stratadata.model3.Discipline;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.Lastval;
import model3.ODMReader;
import model3.SBdb;

import util.SB;
import util.SBException;

class TableModelODMMap extends AbstractTableModel
{
    /**
     * While null, the table reports no rows and ignores edits.
     */
    ODMReader odmReader=null;
    
    /**
     * Database that setOdmReader reads the saved Lastval mappings from.
     */
    SBdb db;

    String colTitles[]=
    {
        "IC Type","Column name","StrataBugs type & level"
    };

    /**
     * Preferred widths, in the same order as colTitles and the COL_ constants.
     */
    final int colWidths[] = {30, 30, 80};

    final int COL_ODMTYPE=0;
    final int COL_ODMNAME=1;
    final int COL_SBUGSTYPE=2;

    /**
     * Holds the built combo only during setupTable; afterwards it is replaced by an empty one,
     * while the cell editor keeps the built combo.
     */
    JComboBox dataTypeComboBox = null;

    final String NONE_STRING="<None>";
    
    /**
     * One choice in the editor: toString returns the label so JComboBox shows it, and the three
     * numbers are copied into a metadata entry on selection and matched against when restoring.
     */
    class ComboEntry
    {
        String sbugsName;
        int dType;
        int igdType;
        int hier;
        
        ComboEntry(String sbugsName, int dType, int igdType, int hier)
        {
            this.sbugsName=sbugsName;
            this.dType=dType;
            this.igdType=igdType;
            this.hier=hier;
        }
        
        @Override
        public String toString()
        {
            return sbugsName;
        }
    }
    
    /**
     * Filled by setupCombo, which appends on every call, so repeated calls accumulate entries.
     */
    List<ComboEntry> comboEntries = new LinkedList<>();

    // -------------- Table model ---------------
    
    @Override
    public int getRowCount()
    {
        if(odmReader==null)
            return 0;

        // Returning zero rows here means the table never asks getValueAt about a null metadata
        // list.
        if(odmReader.metadata==null)
            return 0;

        return odmReader.metadata.size();
    }

    @Override
    public int getColumnCount()
    {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(odmReader==null)
            return null;

        ODMReader.ODMMetadataEntry entry = odmReader.metadata.get(rowIndex);
        
        if(entry==null)
            return null;

        switch(columnIndex)
        {
            case COL_ODMTYPE:
                return entry.getODMTableDescrip();

            case COL_ODMNAME:
                return entry.getODMColumnDescrip();
                
            case COL_SBUGSTYPE:
                return entry.getSbugsName();

            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        if(odmReader==null)
            return;
        
        ODMReader.ODMMetadataEntry entry = odmReader.metadata.get(row);
        if(entry==null)
            return;
        
        switch(col)
        {
            case COL_SBUGSTYPE:
                try
                {
                    // The "<None>" item is a plain String: choosing it clears only the name and
                    // leaves dtype, igdType and hier as they were, while any other String is
                    // ignored.
                    if(obj instanceof String)
                    {
                        String dataType = (String) obj;
                        if(dataType.equals(NONE_STRING))
                        {
                            entry.setSbugsName("");
                            break;
                        }                            
                    }
                    else
                    {
                        // A ComboEntry sets all four fields; an object of another type throws
                        // ClassCastException, which is caught and printed below.
                        setSbugsColumnData(entry, (ComboEntry)obj);
                    }
                    
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;                    
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col)
    {
        switch (col)
        {
            case COL_SBUGSTYPE:
                return true;
                
            default:
                return false;
        }
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            default:
                return String.class;
        }
    }
    
    // ----

    void setupTable(JTable jTable)throws SBException
    {
        SB.setTableHeaderBold(jTable);
        
        for(int i = 0; i < getColumnCount(); i++)
        {
            jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
            jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        }

        TableColumnModel model = jTable.getColumnModel();

        setupCombo();
        // The editor keeps a reference to the combo built just above, so the reassignment after
        // this line does not change what the editor shows.
        model.getColumn(COL_SBUGSTYPE).setCellEditor(new DefaultCellEditor(dataTypeComboBox));
        model.getColumn(COL_SBUGSTYPE).setCellRenderer(new ComboCellRenderer());
        dataTypeComboBox = new JComboBox(); // clear it until needed
    }

    void setupCombo() throws SBException
    {
        // two level list filtered on a various things...
        for(String igdTypeString : IGDInterval.igdTypes)
        {
            int igdType = IGDInterval.getIGDType(igdTypeString);
            // Adds one entry per hierarchy level from 1 to nHier; with nHier 3 it adds three
            // entries labelled "type - level name" with hier 1, 2 and 3.
            if( (igdType > 0) && (igdType != 10) )
            {
                int nHier = IGDIntervalZone.getNHier(igdType, true);
                for(int i = 1; i <= nHier; i++)
                {
                    String entry = igdTypeString;
                    
                    entry += (" - " + IGDIntervalZone.getHierName(igdType,i));
                    comboEntries.add(new ComboEntry(entry, IGDInterval.igdType2dType(igdType), igdType, i));
                }
            }
            else if(igdTypeString.equals("Biostratigraphic Comments"))
            {
                // Adds one entry per discipline whose character is M, N, P or A, each with a fixed
                // dType and hier 0 to 3; other disciplines add nothing, and igdType is whatever
                // getIGDType returned for this string.
                for(Discipline disc : Discipline.values())
                {
                    String entry = igdTypeString;
                    
                    entry += (" - " + disc.getNoun());
                    switch(disc.getChar())
                    {
                        case 'M':
                            comboEntries.add(new ComboEntry(entry, 3, igdType, 0));
                            break;

                        case 'N':
                            comboEntries.add(new ComboEntry(entry, 5, igdType, 1));
                            break;

                        case 'P':
                            comboEntries.add(new ComboEntry(entry, 7, igdType, 2));
                            break;

                        case 'A':
                            comboEntries.add(new ComboEntry(entry, 9,igdType, 3));
                            break;
                    }
                }
            }
            else if(igdTypeString.equals("Interpreted Lithology"))
            {
                comboEntries.add(new ComboEntry(igdTypeString, 21,12, 0));
            }
            else if(igdTypeString.equals("Events"))
            {
                comboEntries.add(new ComboEntry(igdTypeString, 16,20, 0));                
            }
            else if(igdType != 10)
            {
                System.out.println("No IGDtype for: "+igdTypeString);
                comboEntries.add(new ComboEntry(igdTypeString, 0, 0, 0));                                
            }
        }
        
        dataTypeComboBox = new JComboBox();
        // The clearing choice comes first, at index 0, before the typed entries.
        dataTypeComboBox.addItem(NONE_STRING); // none
        
        for(ComboEntry entry : comboEntries)
        {
            dataTypeComboBox.addItem(entry);
        }
        dataTypeComboBox.setMaximumRowCount(30);
    }
    
    private void setSbugsColumnData(ODMReader.ODMMetadataEntry entry, ComboEntry comboEntry) throws SBException
    {
        entry.setSbugsName(comboEntry.sbugsName);
        entry.setDtype(comboEntry.dType);
        entry.setIgdType(comboEntry.igdType);
        entry.setHier(comboEntry.hier);
    }
    
    void setOdmReader(ODMReader odmReader) throws SQLException
    {
        this.odmReader = odmReader;
        
        // pre-fill from Lastvals if any
        int nEntries = Lastval.getInt(db, "ODM2SBNN");
        for(int n = 1; n <= nEntries; n++)
        {
            String entryString = Lastval.getString(db, "ODM2SB"+n);
            if( (entryString==null) || (entryString.isEmpty()) )
                continue;
            
            // The character class makes the pipe literal, since a bare | is regex alternation. The
            // fields are ODM data type, table ID, dType, igdType and hier; "2|7|5|3|1" sets dType
            // 5, igdType 3 and hier 1 on rows with data type 2 and table ID 7. split drops
            // trailing empty fields, so such strings fail the length check.
            String entries[] = entryString.split("[|]");
            if(entries.length != 5)
                continue;
            
            // A non-numeric field throws NumberFormatException out of this method.
            int odmDataType = Integer.parseInt(entries[0]);
            int odmTableID = Integer.parseInt(entries[1]);
            
            for(Object e : odmReader.metadata)
            {
                ODMReader.ODMMetadataEntry entry = (ODMReader.ODMMetadataEntry) e;
                
                // Every row matching both keys is updated, not just the first.
                if( (entry.getODMDataType() == odmDataType) && (entry.getODMTableID() == odmTableID) )
                {
                    entry.setDtype(Integer.parseInt(entries[2]));
                    entry.setIgdType(Integer.parseInt(entries[3]));
                    entry.setHier(Integer.parseInt(entries[4]));
                    
                    // The first choice matching all three numbers supplies the name; if none
                    // matches, the name stays as it was even though the three fields were
                    // overwritten.
                    for(ComboEntry comboEntry : comboEntries)
                    {
                        if( (comboEntry.dType==entry.getDtype()) && (comboEntry.hier==entry.getHier()) && (comboEntry.igdType==entry.getIgdType()))
                        {
                            entry.setSbugsName(comboEntry.sbugsName);
                            break;
                        }
                    }
                }
            }
        }
    }
}
