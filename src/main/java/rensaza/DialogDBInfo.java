/*
 * Shows a table of record counts per data type, either for the whole database or for one project.
 * Each constructor stores the database handle, builds the Swing components and then calls init,
 * which fetches one comma-separated string of counts and pairs each token with a label by
 * position. In database mode, blank spacer rows are inserted after selected labels. The table
 * model reads the shared items list, and the renderer blanks the count cell of spacer rows.
 */
package rensaza;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import model3.SBdb;
import model3.project.Project;

import util.SB;

public class DialogDBInfo extends javax.swing.JDialog {

    /**
     * Labels for database mode, in the same order as the tokens returned by getDatabaseInfo; token
     * i is shown beside TABLES[i], so adding or reordering entries must follow that string's
     * order.
     */
    private static final String TABLES[] = new String[] {
        "Wells",
        "Projects",
        "Well Lists",
        "Samples",
        "Analyses",
        "Occurrences",
        "Images",
        "Versions",
        "Depth/Age Curves",
        "Stratigraphic Intervals",
        "Environment Intervals",
        "Events",
        "Biostratigraphic Comments",
        "Sequence Picks",
        "Interval Comments",
        "Faults",
        "Wireline Log Curves",
        "Users/analysts",
        "Species",
        "Genera",
        "Categories",
        "Taxon Groups",
        "Stratigraphic Schemes",
        "Composite Standards",
        "Palaeoenvironment Schemes",
        "Age Curves",
        "Charts",
        "Block Templates",
        "Panel Templates",
        "Correlation Templates",
    };
    /**
     * Labels after which init inserts an empty spacer row in database mode; they are matched with
     * equals, so each must spell a TABLES entry exactly.
     */
    private static final String BLANK_AFTER[] = new String[] {
        "Images", 
        "Wireline Log Curves", 
        "Taxon Groups", 
        "Age Curves"
    };
    /**
     * Labels for project mode, paired by position with the tokens from getProjectInfo under the
     * same ordering rule as TABLES.
     */
    private static final String PROJECT_TABLES[] = new String[] {
        "Wells",
        "Taxon Groups",
        "Group Sets",
        "Charts",
        "Block Templates",
        "Panel Templates",
        "Correlation Templates"
    };

    /**
     * Created at field initialisation so that initComponents can bind it to the table before init
     * fills it; until then items is null and the table shows no rows.
     */
    private final TableModelInfo model = new TableModelInfo();
    private final SBdb db;
    
    /**
     * Creates new form DialogDBInfo
     */
    public DialogDBInfo(java.awt.Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        
        initComponents();
        // Must run after initComponents, because it uses jButtonClose and jTableInfo; passing null
        // selects database-wide mode.
        init(null);
    }

    public DialogDBInfo(java.awt.Dialog parent, boolean modal, SBdb db, Integer projID) throws SQLException {
        super(parent, modal);
        this.db = db;
        
        initComponents();
        // A non-null project ID selects project mode, which also replaces the title with the
        // project's name.
        init(projID);
    }
    
    private void init(Integer projID) throws SQLException {
        setTitle("Database Statistics");
        getRootPane().setDefaultButton(jButtonClose);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        model.items = new LinkedList<>();

        String info = (projID != null 
                ? db.getProjectInfo(projID)
                : db.getDatabaseInfo());
        
        if (projID != null) {
            Project project = db.getProject(projID);
            setTitle(project.getName());
        }
        
        final String tokens[] = info.split(",");
        // Checked only when assertions are enabled; otherwise more tokens than labels throws
        // ArrayIndexOutOfBoundsException, and fewer leave the trailing labels unshown.
        assert tokens.length == (projID != null 
                ? PROJECT_TABLES.length 
                : TABLES.length);
        for(int i = 0; i < tokens.length; i++) {
            // Integer.parseInt does not trim, so tokens must be bare digits; a string such as "12,
            // 3" fails with NumberFormatException on " 3".
            model.items.add(new InfoItem(
                    projID != null ? PROJECT_TABLES[i] : TABLES[i], 
                    Integer.parseInt(tokens[i])));
            // For example, when i reaches "Images", its count row is followed by a ("", 0) spacer;
            // the four BLANK_AFTER names turn 30 count rows into 34 table rows.
            if (projID == null) {
                for(String blank : BLANK_AFTER) {
                    if (TABLES[i].equals(blank)) {
                        model.items.add(new InfoItem("", 0));
                    }
                }
            }
        }
        
        SB.setTableHeaderBold(jTableInfo);
        final TableColumnModel columnModel = jTableInfo.getTableHeader().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Headers and widths come from the model's static arrays, indexed by column, so both
            // arrays need one entry per column.
            columnModel.getColumn(i).setHeaderValue(TableModelInfo.titles[i]);
            columnModel.getColumn(i).setWidth(TableModelInfo.widths[i]);
        }
        // Only the count column gets the custom renderer; the name column already renders the
        // spacer's empty name as a single space.
        columnModel.getColumn(1).setCellRenderer(new InfoRenderer());
        setCursor(Cursor.getDefaultCursor());
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonClose = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableInfo = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(250, 300));

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jTableInfo.setModel(model);
        jScrollPane1.setViewportView(jTableInfo);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
                .addGap(11, 11, 11)
                .addComponent(jButtonClose)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Closing via the button and via the window frame both dispose the dialog, since the close
        // operation is DISPOSE_ON_CLOSE.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableInfo;
    // End of variables declaration//GEN-END:variables

    private static class InfoItem {
        String name;
        int number;

        InfoItem(String name, int number) {
            this.name = name;
            this.number = number;
        }
    }
    
    /**
     * Expects values in the model's " " + number form; " 0" is shown as empty, so spacer rows
     * appear blank, and so does any real count of zero.
     */
    private static class InfoRenderer extends DefaultTableCellRenderer {
        @Override
        protected void setValue(Object value) {
            if (value.toString().equals(" 0")) {
                setText("");
            } else {
                setText("" + value);
            }
        }
    }
  
    private static class TableModelInfo extends AbstractTableModel {
        
        List<InfoItem> items;
        static String titles[] = {"Data type", "No. records"};
        static int widths[] = {100, 30};

        @Override
        public int getRowCount() {
            // Guards the window before init assigns the list.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (items == null) return null;
            switch (columnIndex) {
                case 0:
                    // Both columns prefix a space as padding, and InfoRenderer compares against
                    // that exact form, so changing the prefix here changes which cells are
                    // blanked.
                    return " " + items.get(rowIndex).name;
                case 1:
                    return " " + items.get(rowIndex).number;
            }
            // Unreachable for the two columns reported by getColumnCount; any other index yields
            // an empty cell.
            return null;
        }
        
    }
    
}
