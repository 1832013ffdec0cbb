/*
 * Backs a genus table in which each row pairs a Genus with its count of taxa, shown as category,
 * genus name, full name, colour and species count. Rows come in through addGenus, which rejects
 * repeated genIDs, and leave through remove or clear. The colour column is editable only when a
 * colour consumer was given. An edit passes a recoloured copy to that consumer and leaves the row
 * list as it is. The list changes only when updateGenus is later called with the new genus, and
 * that is the only method here that fires a table event.
 */
package rensaza;

import com.stratadata.model3.taxon.Genus;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTable;

import rensaza.table.ColourRenderer;

import model3.SBdb;

class GenusTableModel extends TableModelSB
{
    private final static String[] columnTitles =
    { "Category", "Genus", "Name", "Colour", "No. Species" };
    private final static int[] defaultColumnWidths =
    { 40, 60, 60, 20, 30 };

    /**
     * Ordering delegates to Genus's own compareTo; the taxa count plays no part in it.
     */
    record GenusRow(Genus genus, int nTaxa) implements Comparable<GenusRow>
    {
        @Override
        public int compareTo(GenusRow o)
        {
            return genus.compareTo(o.genus);
        }
    }

    final List<GenusRow> genusList = new LinkedList<>();

    static final int
        COL_CAT = 0,
        COL_GENUS = 1,
        COL_NAME = 2,
        COL_COLOUR = 3,
        COL_NSPECIES = 4;

    /**
     * Receives recoloured copies from setValueAt; when it is null, the colour column is read-only.
     */
    private final Consumer<Genus> colourUpdater;

    public GenusTableModel(Consumer<Genus> colourUpdater)
    {
        this.colourUpdater = colourUpdater;
    }

    @Override
    public int getRowCount()
    {
        return genusList.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        GenusRow gRow = genusList.get(row);
        Object mnemonic;
        switch (col)
        {
            case COL_CAT:
                mnemonic = gRow.genus.getCategory().getMnemonic();
                break;

            case COL_GENUS:
                mnemonic = gRow.genus.getGenusName();
                break;

            case COL_NAME:
                mnemonic = gRow.genus.toString();
                break;

            case COL_COLOUR:
                mnemonic = gRow.genus.getColour();
                break;

            case COL_NSPECIES:
                int n = gRow.nTaxa;
                // A count of zero or less shows as an empty cell rather than 0.
                mnemonic = n > 0 ? n : null;
                break;

            default:
                mnemonic = null;
                break;
        }
        return mnemonic;
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        Class c;
        switch (col)
        {
            // Reporting Color lets the ColourRenderer registered in setupTable draw this column,
            // and Integer gives the count column the JTable number renderer.
            case COL_COLOUR -> c = Color.class;
            case COL_NSPECIES -> c = Integer.class;

            default ->  c = String.class;
        }
        return c;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return columnIndex == COL_COLOUR && colourUpdater != null;
    }

    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        if (col == COL_COLOUR && colourUpdater != null && obj instanceof Color colour)
        {
            // The row keeps the old genus until updateGenus is called with the copy.
            final Genus existing = genusList.get(row).genus;
            // pass a copy with the new colour rather than editing the existing object in place
            final Genus updated = new Genus(existing.getGenID());
            Genus.copyFields(updated, existing);
            updated.setColour(colour);
            colourUpdater.accept(updated);
        }
    }

    public boolean addGenus(Genus genus, int nTaxa)
    {
        // A repeated genID returns false and leaves the list unchanged; adding a row fires no
        // table event.
        if (genusList.stream().map(GenusRow::genus).anyMatch(g -> g.getGenID() == genus.getGenID()))
            return false;
        genusList.add(new GenusRow(genus, nTaxa));
        return true;
    }

    @Override
    public String getPrefString()
    {
        return "TMGENUS";
    }

    @Override
    public String getPrefOrderString()
    {
        return "TOGENUS";
    }

    @Override
    public String getAutoResizeString()
    {
        return "TARGENUS";
    }

    @Override
    public int[] getDefaultColumnWidths()
    {
        return defaultColumnWidths;
    }

    @Override
    public String[] getColumnTitles()
    {
        return columnTitles;
    }

    @Override
    public void setupTable(JTable table, SBdb sbdb)
    {
        init(table, sbdb);
        final ColourRenderer renderer = new ColourRenderer(true);
        // This renderer applies to every column whose class is Color, which here is only
        // COL_COLOUR.
        table.setDefaultRenderer(Color.class, renderer);
    }

    Genus getGenus(int index)
    {
        return genusList.get(index).genus;
    }

    List<Genus> getGenera()
    {
        return genusList.stream().map(GenusRow::genus).toList();
    }

    void remove(List<Integer> toRemove)
    {
        // Each id removes at most the first row with that genID; ids with no matching row are
        // skipped.
        for (final var genID : toRemove)
            genusList.stream().filter(genusRow -> genusRow.genus.getGenID() == genID).findFirst().ifPresent(genusList::remove);
    }

    void updateNTaxa(Genus genus, int nTaxa)
    {
        for (int i = 0; i < genusList.size(); i++)
        {
            final GenusRow row = genusList.get(i);
            // Rows are matched with Genus.equals, not by genID; the record is replaced because
            // record fields are final, and only when the count differs.
            if (row.genus.equals(genus))
            {
                if (row.nTaxa != nTaxa)
                    genusList.set(i, new GenusRow(genus, nTaxa));
                return;
            }
        }
    }

    void updateGenus(Genus updatedGenus)
    {
        genusList.stream()
                .filter(genusRow -> genusRow.genus.equals(updatedGenus))
                .findFirst()
                .ifPresent(genusRow -> {
                    // The record is replaced in the same position, keeping its taxa count and
                    // taking the new genus.
                    genusList.set(genusList.indexOf(genusRow), new GenusRow(updatedGenus, genusRow.nTaxa));
                    fireTableDataChanged();
                });
    }

    void clear()
    {
        genusList.clear();
    }
}
