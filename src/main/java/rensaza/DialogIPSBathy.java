/*
 * Shows one well's IPS bathymetry depth rows in an editable table. The user can read the rows from
 * a text file, add blank rows or delete selected rows, and write them back to the database on OK.
 * A private table model holds nine parallel arrays, one per column and indexed by row, plus a row
 * count. The dialog's button handlers replace or grow those arrays directly and then fire a
 * data-changed event. Depths are held in the display units chosen at construction: load converts
 * them from metres and save converts them back to metres.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.IPSBathy;
import model3.Lastval;
import model3.SBdb;
import model3.Well;

import util.SB;
import util.SbugsFileFilter;

/**
 * Dialog for creating IPSBathy values from Integrated Paleontology System.
 *
 */
 public class DialogIPSBathy extends javax.swing.JDialog {

    /**
     * The well whose IPS bathymetry is shown; load reads its stored rows through getIPSBathy and
     * save stores the table back under its well ID.
     */
    Well well;
    /**
     * Database handle passed to save, then committed or rolled back by the OK handler.
     */
    SBdb db;
    /**
     * Created in the constructor before initComponents, because the generated code binds it to the
     * table.
     */
    IPSTableModel model;

    /**
     * Keeps one row per depth sample as nine parallel arrays, all indexed by row number. The
     * dialog's handlers swap in new arrays and set rowCount themselves, so every array must have
     * the same length and rowCount must equal that length; getRowCount reports rowCount and
     * getValueAt indexes the arrays with it.
     */
    private static class IPSTableModel extends AbstractTableModel {
        Double [] depth;
        Double [] divrs;
        Double [] bath;
        Double [] bavg;
        Integer [] blw;
        Integer [] bno;
        Integer [] ots;
        Integer [] cos;
        Integer [] total;
        /**
         * Titles in column order; the COL_ constants below are indexes into this array and into
         * every switch, so reordering one means reordering the other.
         */
        final static String [] colTitles = {"Depth", "Divrs", "Bath", "Bavg", "Blw", "Bno", "Ots", "Cos", "Total"};
        final static int COL_DEPTH = 0;
        final static int COL_DIVRS = 1;
        final static int COL_BATH = 2;
        final static int COL_BAVG = 3;
        final static int COL_BLW = 4;
        final static int COL_BNO = 5;
        final static int COL_OTS = 6;
        final static int COL_COS = 7;
        final static int COL_TOTAL = 8;

        /**
         * Display units for the depth column, set by load; values in the depth array are in these
         * units, not in metres.
         */
        DepthUnits units;
        /**
         * Set true by any accepted cell write, row removal or file read, and reset to false at the
         * end of load.
         */
        boolean isDirty = false;
        int rowCount = 0;

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public int getRowCount() {
            return rowCount;
        }

      @Override
        public String getColumnName(int col) {
            //return the column titles for the columns
            if (col == COL_DEPTH) return colTitles[col] + " (" + units.getAbr() + ")";
            // Only the depth column title carries the units abbreviation in parentheses; every
            // other column returns its plain title.
            return colTitles[col];
        }

        /**
         * Replaces all nine arrays with fresh ones of length i, every cell null, and sets rowCount
         * to match. Existing values are dropped, so a caller that grows the table, such as the add
         * handler, must keep the old arrays and copy them back.
         */
        public void setSize(int i) {
            depth = new Double[i];
            divrs = new Double[i];
            bath = new Double[i];
            bavg = new Double[i];
            blw = new Integer[i];
            bno = new Integer[i];
            ots = new Integer[i];
            cos = new Integer[i];
            total = new Integer[i];
            rowCount = i;
        }

        /**
         * A null cell renders as the empty string, doubles pass through SB.floatString with 2, and
         * integers become their decimal text. A column index outside the nine falls through to the
         * empty string.
         */
        @Override
        public Object getValueAt(int row, int col) {
            //return the values for the table, the row parameter determines which depth
            //is being displayed.
            switch (col) {
                case COL_DEPTH:
                    if (depth[row] == null) return "";
                    return SB.floatString(depth[row], 2);
                case COL_DIVRS:
                    if (divrs[row] == null) return "";
                    return SB.floatString(divrs[row], 2);
                case COL_BATH:
                    if (bath[row] == null) return "";
                    return SB.floatString(bath[row], 2);
                case COL_BAVG:
                    if (bavg[row] == null) return "";
                    return SB.floatString(bavg[row], 2);
                case COL_BLW:
                    if (blw[row] == null) return "";
                    return "" + blw[row];
                case COL_BNO:
                    if (bno[row] == null) return "";
                    return "" + bno[row];
                case COL_OTS:
                    if (ots[row] == null) return "";
                    return "" + ots[row];
                case COL_COS:
                    if (cos[row] == null) return "";
                    return "" + cos[row];
                case COL_TOTAL:
                    if (total[row] == null) return "";
                    return "" + total[row];
            }
            return "";
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            try {
                // Text typed into a cell arrives as a String and is parsed before the switch, to
                // Integer for the integer columns and to Double for the others. Unparseable text
                // throws NumberFormatException, which is swallowed, so the cell keeps its old value
                // and isDirty is not set.
                if (value.getClass().getName().contains("String"))
                    value = (col >= COL_BLW) ? (Object)Integer.valueOf(((String)value).trim())
                            : Double.parseDouble((String)value);
                switch(col) {
                    case COL_DEPTH:
                        depth[row] = (Double)value;
                            break;
                    case COL_BATH:
                        bath[row] = (Double)value;
                            break;
                    case COL_BAVG:
                        bavg[row] = (Double)value;
                            break;
                    case COL_DIVRS:
                        divrs[row] = (Double)value;
                            break;
                    case COL_BLW:
                        // Integer columns build their value from the text of the object. A typed
                        // "3" becomes the Integer 3 after the parse above and stores normally, as
                        // does a value passed in as an Integer, as load does.
                        blw[row] = new Integer(""+value);
                            break;
                    case COL_BNO:
                        bno[row] = new Integer(""+value);
                            break;
                    case COL_OTS:
                        ots[row] = new Integer(""+value);
                            break;
                    case COL_COS:
                        cos[row] = new Integer(""+value);
                            break;
                    case COL_TOTAL:
                        total[row] = new Integer(""+value);
                            break;
                }
                // Reached only when the parse and the store both succeeded, so a rejected edit
                // leaves the dirty flag as it was.
                isDirty = true;
            } catch (NumberFormatException e) {}
        }

        /**
         * With either class, JTable's default editor hands back the edited cell as a String, which
         * is why setValueAt parses strings for every column.
         */
        @Override
        public Class getColumnClass(int col) {
            //depth and divrs columns are handled as strings, the rest as objects
            switch(col) {
                case COL_DEPTH:
                case COL_DIVRS:
                    return String.class;
            }
            return Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            //allow all cells to be edited
            return true;
        }

        /**
         * Fills the model from stored depth rows. setSize allocates arrays for depths.size() rows,
         * then each item's fields are written through setValueAt, with the depth converted from
         * metres into the given units first. An empty list gives zero rows. Every setValueAt marks
         * the model dirty, so isDirty is cleared once the loop ends and a freshly loaded table
         * counts as unchanged.
         */
        public void load(List<IPSBathy.IPSBathyDepth> depths, DepthUnits units) {
            this.rowCount = depths.size();
            setSize(rowCount);
            this.units = units;
            for (int i = 0; i < rowCount; i++) {
                IPSBathy.IPSBathyDepth item = depths.get(i);
                // The table shows and edits depths in display units, so the stored metre value is
                // converted before it is written.
                setValueAt(DepthUtils.convFromM(item.getDepth(), units), i, COL_DEPTH);
                setValueAt(item.getDivrs(), i, COL_DIVRS);
                setValueAt(item.getBath(), i, COL_BATH);
                setValueAt(item.getBavg(), i, COL_BAVG);
                setValueAt(item.getBlw(), i, COL_BLW);
                setValueAt(item.getBno(), i, COL_BNO);
                setValueAt(item.getCos(), i, COL_COS);
                setValueAt(item.getOts(), i, COL_OTS);
                setValueAt(item.getTotal(), i, COL_TOTAL);
            }
            isDirty = false;
        }

        /**
         * Builds a new list of depth rows in table order and hands it to the well's IPSBathy store
         * with the well ID. A row is skipped when its depth is null, negative or NaN, since !(x >=
         * 0) is true for NaN. For example, depths {12.5, null, -1.0, 30.0} give a list of two
         * entries, from rows 0 and 3, each with its depth converted to metres. Store is called
         * even when the list ends up empty.
         */
        public void save(SBdb db, Well well) throws SQLException {
            IPSBathy ipsBathy = new IPSBathy();
            List<IPSBathy.IPSBathyDepth> list = new LinkedList<>();
            if (rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    try {
                        if (depth[i] == null || !(depth[i] >= 0)) continue;
                        list.add(ipsBathy.new IPSBathyDepth(DepthUtils.convToM(depth[i], units),
                                divrs[i], bath[i], bavg[i], blw[i], bno[i], ots[i], cos[i], total[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A SQLException from store propagates to the OK handler, which rolls back.
            well.getIPSBathy().store(db, well.getWellID(), list);
        }
    }

    /** Creates new form DialogIPSBathy */
    public DialogIPSBathy(Frame parent, boolean modal, SBdb db, Well well, char units)
            throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        // The model must exist before initComponents, which binds it to the table, and init then
        // fills it; these three steps need this order.
        model = new IPSTableModel();
        initComponents();
        // The units character is turned into DepthUnits here; it governs depth conversion in load
        // and save and the depth column title.
        init(DepthUnits.getUnits(units));
    }

    /**
     * Reads the well's stored rows into the model, and the fire tells the table to redraw with
     * them. A SQLException from the read propagates out of the constructor.
     */
    private void init(DepthUnits units) throws SQLException {
        setTitle("IPS Bathymetry");
        model.load(well.getIPSBathy().get(), units);
        model.fireTableDataChanged();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableIPS = new javax.swing.JTable();
        jButtonRead = new javax.swing.JButton();
        jButtonAdd = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonRemove = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        // Closing the window disposes the dialog without saving, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane1.setBorder(null);

        // The table shows and edits the model created in the constructor, so cell edits go
        // straight into its arrays.
        jTableIPS.setModel(model);
        jScrollPane1.setViewportView(jTableIPS);

        jButtonRead.setText("Read...");
        jButtonRead.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add row");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonRemove.setText("Remove selection");
        jButtonRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveActionPerformed(evt);
            }
        });

        jScrollPane2.setBorder(null);

        jTextArea1.setEditable(false);
        jTextArea1.setBackground(SystemColor.control);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextArea1.setForeground(new java.awt.Color(51, 102, 204));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("Read file or enter\nvalues from IPS \n(Integrated \nPaleontology \nSystem) to display \na curve of derived \nwater depth. The \ncurve can only be \ndisplayed with \nenvironment \nschemes of 9 \nclasses or more.\n\nNote: not restricted\nto current version");
        jTextArea1.setBorder(null);
        jScrollPane2.setViewportView(jTextArea1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonRead, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonOK, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonRemove, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAdd, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives all five buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonAdd, jButtonCancel, jButtonOK, jButtonRead, jButtonRemove});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonRead)
                        .addGap(4, 4, 4)
                        .addComponent(jButtonAdd)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemove)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane2)
                        .addGap(11, 11, 11)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 419, Short.MAX_VALUE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves all rows, commits and closes. On SQLException it rolls back, shows the error and
     * leaves the dialog open with its edits intact.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // A cell still being edited holds its text in the editor; stopping the edit pushes that
        // text through setValueAt so it is included in the save.
        if (jTableIPS.isEditing()) {
            jTableIPS.getCellEditor().stopCellEditing();
        }
        try {
            model.save(db, well);
            db.commit();
            dispose();
        } catch (SQLException ex) {
            db.doRollback();
            FrameRensaza.showStackError(ex.getMessage(), ex, db);
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Closes without calling save, so nothing from the table is written.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Grows the table by a user-entered number of blank rows and keeps the existing rows. For
     * example, 4 rows and an entry of 2 give setSize(6): rows 0 to 3 are copied back, rows 4 and 5
     * are all null, and rows 4 to 5 end up selected.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        try {
            // Cancelling the prompt returns null and ends here. Text that is not an integer throws
            // NumberFormatException, which the catch below prints, and the table is unchanged
            // because setSize has not run.
            String rows = JOptionPane.showInputDialog(this, "Enter number of rows to add", new Integer(1));
            if (rows == null) return;
            int nRows = Integer.parseInt(rows);
            // setSize allocates new arrays, so references to the current ones are kept here to
            // copy their values back afterwards.
            Double [] oldDepth = model.depth;
            Double [] oldBath = model.bath;
            Double [] oldBavg = model.bavg;
            Double [] oldDivrs = model.divrs;
            Integer [] oldBlw = model.blw;
            Integer [] oldBno = model.bno;
            Integer [] oldCos = model.cos;
            Integer [] oldOts = model.ots;
            Integer [] oldTotal = model.total;
            model.setSize(model.rowCount + nRows);
            // Copies up to the old depth array's length, which equals the old rowCount.
            for (int i = 0; i < oldDepth.length; i++) {
                model.depth[i] = oldDepth[i];
                model.bath[i] = oldBath[i];
                model.bavg[i] = oldBavg[i];
                model.divrs[i] = oldDivrs[i];
                model.blw[i] = oldBlw[i];
                model.bno[i] = oldBno[i];
                model.cos[i] = oldCos[i];
                model.ots[i] = oldOts[i];
                model.total[i] = oldTotal[i];
            }
            jTableIPS.clearSelection();
            model.fireTableDataChanged();
            // Selects the new rows and scrolls the viewport down by the table's height so they
            // come into view.
            jTableIPS.setRowSelectionInterval(model.rowCount - nRows, model.rowCount - 1);
            jScrollPane1.getViewport().setViewPosition(new Point(0, jTableIPS.getBounds().getSize().height));
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Deletes the selected rows after a yes/no confirmation. Rows are marked by setting their
     * depth to null, then every row whose depth is not null is copied, in order, into arrays sized
     * rowCount minus the number selected. For example, 5 rows with rows 1 and 3 selected give 3
     * rows holding old rows 0, 2 and 4.
     */
    private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
        int [] exclusions = jTableIPS.getSelectedRows();
        if (exclusions.length == 0) {
            JOptionPane.showMessageDialog(this, "Select rows to delete");
            return;
        }
        // showConfirmDialog returns 0 for Yes; any other answer, including closing the prompt,
        // cancels the deletion.
        if (JOptionPane.showConfirmDialog(this, "Really delete "
                + ((exclusions.length > 1)?"these ":"this ")
                + exclusions.length + ((exclusions.length > 1)?" rows?":" row?"),
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0)
            return;
        int newSize = model.rowCount - exclusions.length;
        Double [] newDepth = new Double[newSize];
        Double [] newDivrs = new Double[newSize];
        Double [] newBath = new Double[newSize];
        Double [] newBavg = new Double[newSize];
        Integer [] newBno = new Integer[newSize];
        Integer [] newBlw = new Integer[newSize];
        Integer [] newCos = new Integer[newSize];
        Integer [] newOts = new Integer[newSize];
        Integer [] newTotal = new Integer[newSize];
        // The null depth is the deletion mark that the copy loop below tests.
        for (int i = 0; i < exclusions.length; i++) {
            model.depth[exclusions[i]] = null;
        }
        for (int i = 0, j = 0; i < model.rowCount; i++) {
            if (model.depth[i] != null) {
                newDepth[j] = model.depth[i];
                newDivrs[j] = model.divrs[i];
                newBath[j] = model.bath[i];
                newBavg[j] = model.bavg[i];
                newBno[j] = model.bno[i];
                newBlw[j] = model.blw[i];
                newCos[j] = model.cos[i];
                newOts[j] = model.ots[i];
                newTotal[j] = model.total[i];
                j++;
            }
        }
        model.depth = newDepth;
        model.divrs = newDivrs;
        model.bath = newBath;
        model.bavg = newBavg;
        model.bno = newBno;
        model.blw = newBlw;
        model.cos = newCos;
        model.ots = newOts;
        model.total = newTotal;
        // The arrays and rowCount are replaced together, so their lengths agree again before the
        // table is refreshed.
        model.rowCount = newSize;
        model.isDirty = true;
        jTableIPS.clearSelection();
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonRemoveActionPerformed

    /**
     * Replaces every row with values parsed from a text file the user picks, then records that
     * file's path for next time. The chooser starts from the path stored under these keys; if that
     * path names a file, JFileChooser uses its parent directory. If the lookup throws, setDir
     * stays null and the chooser's default directory is used.
     */
    private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
        SbugsFileFilter filter = new SbugsFileFilter();
        JFileChooser jFileChooser = new JFileChooser();
        File setDir = null;
        try {setDir = new File(Lastval.getString(well.getDataModel(), "WINIPSIMP", "UNXIPSIMP"));}
        catch (SQLException e) {}
        jFileChooser.setCurrentDirectory(setDir);
        filter = new SbugsFileFilter();
        filter.addExtension("txt");
        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                BufferedReader in = new BufferedReader(new FileReader(file));
                double lastDepth = -100;
                String buff;
                LinkedList<String> values = new LinkedList<>();
                while ((buff = in.readLine()) != null) {
                    // Lines containing "depth" or "total" in any letter case are treated as
                    // headers and dropped before parsing.
                    if (buff.toLowerCase().contains("depth") || buff.toLowerCase().contains("total")) continue;
                    values.add(buff);
                }
                in.close();
                // A file holding nothing but such lines leaves the table unchanged and only shows
                // a warning.
                if (values.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No data available in file", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Arrays are sized from the count of kept lines, and rowCount is set to that same
                // count below.
                int newSize = values.size();
                Double [] depth = new Double[newSize];
                Double [] divrs = new Double[newSize];
                Double [] bath = new Double[newSize];
                Double [] bavg = new Double[newSize];
                Integer [] bno = new Integer[newSize];
                Integer [] blw = new Integer[newSize];
                Integer [] cos = new Integer[newSize];
                Integer [] ots = new Integer[newSize];
                Integer [] total = new Integer[newSize];
                int i = 0;
                for (String s : values) {
                    // Fields are split on spaces, commas, semicolons or tabs, in column order
                    // depth, divrs, bath, bavg, blw, bno, ots, cos, total. For example, "1250,
                    // 3.5, 120, 110, 4, 2, 1, 0, 7" fills all nine cells of one row. The depth is
                    // kept as read, in the current display units, with no metre conversion.
                    StringTokenizer tok = new StringTokenizer(s, " ,;\t");
                    if (! tok.hasMoreTokens()) continue;
                    // A non-numeric token throws NumberFormatException. The model is not touched
                    // yet; the catch below reports it, and the last-used path is not stored.
                    depth[i] = Double.parseDouble(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    divrs[i] = Double.parseDouble(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    bath[i] = Double.parseDouble(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    bavg[i] = Double.parseDouble(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    blw[i] = Integer.parseInt(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    bno[i] = Integer.parseInt(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    ots[i] = Integer.parseInt(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    cos[i] = Integer.parseInt(tok.nextToken());
                    if (! tok.hasMoreTokens()) continue;
                    total[i] = Integer.parseInt(tok.nextToken());
                    i++;
                }
                // The new arrays are installed only after every line has parsed, so a parse or
                // read error leaves the previous rows in place.
                model.depth = depth;
                model.divrs = divrs;
                model.bath = bath;
                model.bavg = bavg;
                model.bno = bno;
                model.blw = blw;
                model.cos = cos;
                model.ots = ots;
                model.total = total;
                model.rowCount = newSize;
                model.isDirty = true;
                jTableIPS.clearSelection();
                model.fireTableDataChanged();
                // The path is stored and committed through the well's data model only after a
                // successful read, so the chooser opens there next time.
                Lastval.putString(well.getDataModel(), "WINIPSIMP", "UNXIPSIMP", file.getPath());
                well.getDataModel().commit();
            } catch (Exception eio) {
                // Read and parse failures are shown in a message box with the exception's message.
                JOptionPane.showMessageDialog(null, "Problem reading file: " + eio.getMessage());
                eio.printStackTrace();
            } finally {
                // Restores the normal cursor whether the read succeeded, failed or returned early
                // for an empty file.
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRead;
    private javax.swing.JButton jButtonRemove;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * The table view bound to the model; its selection drives row removal and the add handler's
     * highlighting, and its editor is flushed before saving.
     */
    private javax.swing.JTable jTableIPS;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables

}
