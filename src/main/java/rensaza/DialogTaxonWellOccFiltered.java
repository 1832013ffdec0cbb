/*
 * Shows one well's taxon occurrences, filtered to those that are markers, have a comment, or have
 * an image set, in a sortable table. The constructor builds the Swing components first, then
 * configures the table, sorter, depth units and image tooltip. filterButton turns the selected
 * radio button into a filter code, and filter walks every analysis of the well, pairing each
 * matching occurrence with its analysis. The list is handed to the table model, which derives each
 * cell on demand from that pair. Every radio click repeats the whole load from the well.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.DepthRenderer;
import rensaza.table.ImageIconRenderer;
import rensaza.table.MarkerRenderer;
import rensaza.uiutil.ImageCacheTooltip;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;

public class DialogTaxonWellOccFiltered extends JDialog {

    /**
     * Pairs an occurrence with the analysis it came from, so the model can read both sample fields
     * (via smpdtl.getSample()) and occurrence fields for one row.
     */
    private record Occurrence(Smpdtl smpdtl, TaxonOcc occ) {

    }

    /**
     * Read-only model whose rows are Occurrence pairs and whose columns are fixed by the COL_
     * constants; nothing is cached, every cell is recomputed when the table asks for it.
     */
    private static class TableModelTaxonOccurrence extends AbstractTableModel {

        /**
         * Stays null until setList is called; getRowCount and getValueAt treat null as an empty
         * table.
         */
        LinkedList<Occurrence> occs = null;
        /**
         * Defaults to metres until setUnits is called; it affects only the two depth columns.
         */
        DepthUnits units = DepthUnits.M;

        /**
         * Order must match the COL_ constants and columnWidths. getColumnCount uses this length,
         * and setupTable reads columnWidths with the same index, so both arrays must stay the same
         * length.
         */
        static final String[] columnTitles = {
                "Top Depth",
                "Base Depth",
                "Type",
                "Disc.",
                "Analyst",
                "Suite",
                "Name",
                "Abund.",
                "Situation",
                "?",
                "Mkr",
                "Comments",
                "Images"
        };

        /**
         * Preferred widths applied one per column in setupTable, by the same index as
         * columnTitles.
         */
        static final int[] columnWidths = {
                25,
                25,
                10,
                20,
                20,
                10,
                100,
                20,
                15,
                10,
                10,
                100,
                50
        };

        /**
         * Indexes shared by columnTitles, columnWidths, getValueAt, getColumnClass and setupTable;
         * inserting a column means shifting every later constant and both arrays together.
         */
        static final int //
                COL_TOP_DEPTH = 0,
                COL_BASE_DEPTH = 1,
                COL_TYPE = 2,
                COL_DISC = 3,
                COL_ANALYST = 4,
                COL_SUITE = 5,
                COL_NAME = 6,
                COL_ABUND = 7,
                COL_SITUATION = 8,
                COL_QUEST = 9,
                COL_MKR = 10,
                COL_COMMENTS = 11,
                COL_IMAGE = 12;

        @Override
        public int getColumnCount() {
            return columnTitles.length;
        }

        @Override
        public int getRowCount() {
            if (occs == null) {
                return 0;
            }
            return occs.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (occs == null) {
                return null;
            }

            // row is a model index; with the row sorter installed, JTable converts view rows to
            // model rows before calling this.
            Occurrence occ = occs.get(row);
            Sample sample = occ.smpdtl.getSample();
            // Data-access failures become the cell text (the exception message), so one bad lookup
            // shows in its cell instead of stopping the table from painting.
            try {
                switch (col) {

                    case COL_TOP_DEPTH:
                        // A missing depth shows as an empty cell; a present one is formatted to 2
                        // decimals in the current units, also passing the sample's section type.
                        if (sample.hasTopDepth()) {
                            return DepthUtils.depthString(sample.getTopDepth().doubleValue(), units, 2, sample.getSectionType());
                        } else {
                            return "";
                        }
                    case COL_BASE_DEPTH:
                        if (sample.hasBaseDepth()) {
                            return DepthUtils.depthString(sample.getBaseDepth().doubleValue(), units, 2, sample.getSectionType());
                        } else {
                            return "";
                        }
                    case COL_TYPE:
                        return sample.getType().getAbr();
                    case COL_DISC:
                        return SBdb.getDiscAbr(occ.smpdtl.getDiscID());
                    case COL_ANALYST:
                        return occ.smpdtl.getAnalystAbr();
                    case COL_SUITE:
                        // Concatenation turns the number into a String, as getColumnClass declares
                        // for this column.
                        return "" + occ.smpdtl.getAnalyNo();
                    case COL_NAME:
                        return occ.occ.getTaxon().toString(false, false, false);
                    case COL_ABUND:
                        // The sub-abundance text wins when present; only when it is empty is the
                        // split count string used, e.g. "" becomes the split count, while any
                        // non-empty value ignores the split count.
                        String abn = occ.occ.getSubAbund(true);
                        if (abn.isEmpty()) {
                            abn += occ.occ.getSplitCountString();
                        }
                        return abn;
                    case COL_SITUATION:
                        return occ.occ.getSituation().getAbr();
                    case COL_QUEST:
                        // Only an identification type of '?' shows a question mark; every other
                        // type leaves the cell blank.
                        if (occ.occ.getIdentType() == '?') {
                            return "?";
                        } else {
                            return "";
                        }
                    case COL_MKR:
                        // Returns a Boolean, matching getColumnClass for this column;
                        // the MarkerRenderer set in setupTable handles the value.
                        return occ.occ.isMarker();
                    case COL_COMMENTS:
                        return occ.occ.getComment();
                    case COL_IMAGE:
                        // Returned as the image set id, which getColumnClass declares as Integer
                        // for the image renderer; the Images filter keeps only ids above zero.
                        return occ.occ.getImageSetID();
                    default:
                        // An index outside the COL_ constants yields a visible error string
                        // instead of an exception.
                        return "Error col: " + col;
                }
            } catch (SBException | SQLException e) {
                return e.getMessage();
            }

        }

        /**
         * Only the image and marker columns are non-String, so the sorter compares every other column as text,
         * including the depth strings.
         */
        @Override
        public Class getColumnClass(int col) {
            Class c;
            switch (col) {
                case COL_IMAGE: {
                    c = Integer.class;
                    break;
                }
                case COL_MKR: {
                    c = Boolean.class;
                    break;
                }
                default: {
                    c = String.class;
                    break;
                }
            }
            return c;
        }

        /**
         * Replaces the list reference only; callers must fire a table change afterwards, as filter
         * does.
         */
        void setList(LinkedList<Occurrence> occs) {
            this.occs = occs;
        }

        /**
         * Fires no event; init sets units before the first load, so the first paint already uses
         * them.
         */
        void setUnits(DepthUnits units) {
            this.units = units;
        }

        /**
         * Needs the table's column model to exist, which JTable builds from the model in setModel,
         * so this must run after initComponents. The model does not override getColumnName, so
         * these header values supply the titles. A structure change would rebuild the columns and
         * drop these headers, widths and renderers.
         */
        void setupTable(JTable jTableOccs) {
            for (int i = 0; i < getColumnCount(); i++) {
                jTableOccs.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
                jTableOccs.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
            }

            jTableOccs.getColumnModel().getColumn(COL_TOP_DEPTH).setCellRenderer(new DepthRenderer());
            jTableOccs.getColumnModel().getColumn(COL_BASE_DEPTH).setCellRenderer(new DepthRenderer());
            jTableOccs.getColumnModel().getColumn(COL_MKR).setCellRenderer(new MarkerRenderer());

            // Two 14-pixel camera icons, one for normal rows and one for selected rows, given to
            // the image column renderer.
            Icon cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", 14);
            Icon cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", 14);
            jTableOccs.getColumnModel().getColumn(COL_IMAGE).setCellRenderer(new ImageIconRenderer(cameraOutlineIcon, cameraOutlineIconSelected));

            TableUtils.setTableHeaderBold(jTableOccs);
        }

    }

    /**
     * Created during field initialisation, before the constructor body, so initComponents can
     * install it with setModel.
     */
    private final TableModelTaxonOccurrence model = new TableModelTaxonOccurrence();
    private final Well well;

    /**
     * Filter codes produced by filterButton and consumed by filter; a code outside these three
     * leaves the list empty.
     */
    static final int FILTER_MKR = 0,
            FILTER_COMM = 1,
            FILTER_IMG = 2;
    /**
     * Created once by initImageTooltip; the null check keeps a second call from adding duplicate
     * listeners.
     */
    private ImageCacheTooltip tooltip;

    private ButtonGroup buttonGroup1;
    private JButton jButtonClose;
    private JButton jButtonHelp;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonComms;
    private JRadioButton jRadioButtonImgs;
    private JRadioButton jRadioButtonMkrs;
    private JScrollPane jScrollPane1;
    private JTable jTableOccs;

    /**
     * Creates new form DialogTaxonWellOccFiltered
     */
    public DialogTaxonWellOccFiltered(Frame parent, boolean modal, Well well, DepthUnits units) {
        // initComponents must run before init, because init uses the table, buttons and radio
        // buttons it creates.
        super(parent, modal);
        this.well = well;
        initComponents();
        init(units);
    }

    private void init(DepthUnits units) {
        setTitle("Filtered Taxon Occurrences : " + well.getWellName());
        // Pressing Enter in the dialog activates Close.
        getRootPane().setDefaultButton(jButtonClose);
        model.setupTable(jTableOccs);
        model.setUnits(units);

        // The sorter compares cells through getColumnClass, so depth columns sort as text.
        jTableOccs.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableOccs).attach();
        // Markers is selected in initComponents, so the first list shown is the marker
        // occurrences.
        filterButton();
        model.fireTableDataChanged();

        initImageTooltip();
        jScrollPane1.scrollRectToVisible(jTableOccs.getVisibleRect());
    }

    private void initImageTooltip() {
        if (tooltip == null) {
            // The tooltip takes the image record service and image loader from the well's data
            // model, and is registered for both mouse motion and mouse events on the table.
            tooltip = new ImageCacheTooltip(
                    jTableOccs,
                    12,
                    well.getDataModel().getImageRecordService(),
                    well.getDataModel().getImageLoader());
            jTableOccs.addMouseMotionListener(tooltip);
            jTableOccs.addMouseListener(tooltip);
        }
    }

    private void filterButton() {
        int i;
        // Checks Comments, then Images, and falls back to Markers; the button group keeps exactly
        // one selected.
        if (jRadioButtonComms.isSelected()) {
            i = FILTER_COMM;
        } else if (jRadioButtonImgs.isSelected()) {
            i = FILTER_IMG;
        } else {
            i = FILTER_MKR;
        }
        filter(i);
    }

    /**
     * Builds a fresh list on every call, so switching filters never mixes rows from an earlier
     * filter.
     */
    private void filter(int filter) {
        LinkedList<Occurrence> occs = new LinkedList<>();
        try {
            // Fetches every analysis of the well on each call; rows keep the analysis order and
            // then the order of getOccurUnsorted until the user sorts.
            List<Smpdtl> allSmpdtls = well.getAnalyses(null, null, 0);
            switch (filter) {
                case FILTER_MKR:
                    for (Smpdtl smpdtl : allSmpdtls) {
                        for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                            // Each occurrence is tested separately, so one analysis can contribute
                            // several rows or none.
                            if (occ.isMarker()) {
                                occs.add(new Occurrence(smpdtl, occ));
                            }
                        }
                    }
                    break;

                case FILTER_COMM:
                    for (Smpdtl smpdtl : allSmpdtls) {
                        for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                            // Any non-empty comment qualifies, so even a single space counts.
                            if (!occ.getComment().isEmpty()) {
                                occs.add(new Occurrence(smpdtl, occ));
                            }
                        }
                    }
                    break;

                case FILTER_IMG:
                    for (Smpdtl smpdtl : allSmpdtls) {
                        for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                            // Only positive ids count, so zero or negative image set ids are
                            // excluded.
                            if (occ.getImageSetID() > 0) {
                                occs.add(new Occurrence(smpdtl, occ));
                            }
                        }
                    }
                    break;
            }
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
        // Runs even after a failure, so the occurrences collected before the error are still
        // shown.
        model.setList(occs);
        model.fireTableDataChanged();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        jTableOccs = new JTable();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jPanel1 = new JPanel();
        jRadioButtonMkrs = new JRadioButton();
        jRadioButtonImgs = new JRadioButton();
        jRadioButtonComms = new JRadioButton();

        // Closing the window disposes it, the same as the Close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 300));

        // Installing the model here makes JTable create one column per model column, which
        // setupTable later configures.
        jTableOccs.setModel(model);
        jScrollPane1.setViewportView(jTableOccs);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Show all:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        // Grouping makes the three filter buttons mutually exclusive.
        buttonGroup1.add(jRadioButtonMkrs);
        // This default selection decides the first filter applied by init.
        jRadioButtonMkrs.setSelected(true);
        jRadioButtonMkrs.setText("Markers");
        jRadioButtonMkrs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMkrsActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonImgs);
        jRadioButtonImgs.setText("Images");
        jRadioButtonImgs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonImgsActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonComms);
        jRadioButtonComms.setText("Comments");
        jRadioButtonComms.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCommsActionPerformed(evt);
            }
        });

        // Stacks the buttons vertically in the order Markers, Comments, Images.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonMkrs)
                    .addComponent(jRadioButtonComms)
                    .addComponent(jRadioButtonImgs))
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonMkrs)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonComms)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonImgs)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table takes the spare width; the non-resizable trailing group makes the filter panel
        // and both buttons share one width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The flexible gap below the filter panel pushes Help and Close to the bottom of the
        // right-hand column.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );

        // Sizes the dialog from the layout; setMinimumSize above keeps it at least 400 by 300.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Releases the dialog; the table model and its list go with it.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jRadioButtonMkrsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMkrsActionPerformed

        // Re-reads the selection and reloads from the well, so each click queries the analyses
        // again.
        filterButton();
    }//GEN-LAST:event_jRadioButtonMkrsActionPerformed

    private void jRadioButtonCommsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCommsActionPerformed

        filterButton();
    }//GEN-LAST:event_jRadioButtonCommsActionPerformed

    private void jRadioButtonImgsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonImgsActionPerformed

        filterButton();
    }//GEN-LAST:event_jRadioButtonImgsActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed

        // Opens this dialog's page through the shared help utility.
        HelpUtils.openHelp("dialogtaxonwelloccfiltered.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed
}
