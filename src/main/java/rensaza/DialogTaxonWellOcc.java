/*
 * Searches for the wells that hold occurrences of one taxon and shows each matching occurrence as
 * a table row, with sample, age, stratigraphy and count details. Search passes the project, the
 * depth range (converted to metres when feet is chosen), a minimum abundance and extra SQL to the
 * taxon's search, then fills a sorted well list with per-well totals or placeholder text for wells
 * that cannot be opened. Show and Show all rebuild the shared table model by scanning well
 * analyses in searchWell, which applies the abundance and depth filters again but not the SQL. Go
 * to sample stores the chosen row and closes the dialog so the caller can read it. Save as writes
 * the table rows to a grid file and remembers the chosen path.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.sbdb.ProjectUtils;
import rensaza.table.ColouredRenderer;
import rensaza.table.CountRenderer;
import rensaza.table.ImageIconRenderer;
import rensaza.table.MarkerRenderer;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.uiutil.ImageCacheTooltip;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;
import com.stratadata.model3.well.WellHeader;
import model3.WellInterp;
import model3.project.Project;

import com.stratadata.util.depth.DepthUtils;
import util.FilePathUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;

/**
 * Callers construct it with a parent frame, the database and the taxon, show it, and after it
 * closes read getSelectedSmpdtl. The value is null unless the user picked a row with Go to sample.
 */
public class DialogTaxonWellOcc extends javax.swing.JDialog
{
    /**
     * Length limit passed to SB.floatFieldVal by the key handlers of both depth fields.
     */
    private static final int DEPTHLEN = 8;

    /**
     * Read-only table model whose rows are TaxonWellOccItem entries. Every cell is worked out from
     * the item when asked for, so changing a row means replacing the list and firing a data
     * change. The constructor is private, so only the enclosing dialog creates it.
     */
    static class TableModelTaxonWellOcc extends AbstractTableModel
    {
        /**
         * Written directly by the dialog's Show handlers, and each write must be followed by
         * fireTableDataChanged. Null is allowed and counts as an empty table in getRowCount and
         * getValueAt.
         */
        List<TaxonWellOccItem> occs;

        private TableModelTaxonWellOcc()
        {
        }

        /**
         * Bundles everything one row needs. wellInterp can be null, and the age column checks for
         * that before using it.
         */
        record TaxonWellOccItem(Well well, Sample sample, WellInterp wellInterp, Smpdtl smpdtl, TaxonOcc occ)
        {
        }

        /**
         * The order must match the COL_ constants and columnWidths, and the array length sets the
         * column count. The export uses the entries from index 2 onward as its own headers, after
         * its five fixed columns.
         */
        final static String columnTitles[] = new String[]
                {
                        "Well", "Sample", "Age", "Stratigraphy", "Discipline", "Analyst", "Suite",
                        "Mkr?", "Image",
                        "Situation", "?", "Abund.", "Coarse", "Medium", "Fine", "Type", "Preserv.", "Colour", "Comments"
                };

        /**
         * Must be at least as long as columnTitles, because setupTable reads one width per title.
         * Each value is doubled there, so Well gets 50 × 2 = 100 pixels.
         */
        final static int columnWidths[] = new int[]
                {
                        50, 60, 25, 80, 20, 20, 10,
                        20, 20,
                        20, 20, 20, 20, 20, 20, 40, 50, 20, 80
                };

        /**
         * Indexes into columnTitles, used by getValueAt, getColumnClass, setupTable and the image
         * tooltip set up in init.
         */
        final static int COL_WELL = 0;
        final static int COL_SAMPLE = 1;
        final static int COL_LOCAGE = 2;
        final static int COL_LOCSTRAT = 3;
        final static int COL_DISC = 4;
        final static int COL_ANALYST = 5;
        final static int COL_SUITE = 6;
        final static int COL_MARKER = 7;
        final static int COL_IMAGE = 8;
        final static int COL_SITUATION = 9;
        final static int COL_QUESTION = 10;
        final static int COL_ABUND = 11;
        final static int COL_COARSE = 12;
        final static int COL_MEDIUM = 13;
        final static int COL_FINE = 14;
        final static int COL_SPECTYPE = 15;
        final static int COL_PRESERV = 16;
        final static int COL_COLOUR = 17;
        final static int COL_COMMENTS = 18;

        @Override
        public int getColumnCount()
        {
            return columnTitles.length;
        }

        @Override
        public int getRowCount()
        {
            // A null list gives zero rows; the Show handler sets it to null when a placeholder
            // entry is chosen.
            if (occs == null)
                return 0;
            return occs.size();
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            if (occs == null)
                return null;
            TaxonWellOccItem item = occs.get(row);
            TaxonOcc fss = item.occ;
            Sample sample = item.sample;
            WellInterp wellInterp = item.wellInterp;

            switch (col)
            {
                case COL_WELL:
                    return occs.get(row).well.getWellName();
                case COL_SAMPLE:
                    // Returns the Sample object itself rather than text, which matches the Sample
                    // class that getColumnClass reports for this column.
                    return sample;
                case COL_LOCAGE:
                    // Left blank when the well has no default interpretation or that
                    // interpretation has no LOC.
                    if (wellInterp == null || wellInterp.getLOC() == null)
                        return "";
                    // Age at the sample's depth from the interpretation's LOC. Values of zero or
                    // below are shown blank, and positive ages go through SB.floatString with 3 as
                    // the precision argument.
                    double age = wellInterp.getLOC().getAge(sample.getDepth(), false);
                    if (age > 0)
                        return SB.floatString(age, 3);
                    else
                        return "";
                case COL_LOCSTRAT:
                    // Errors become the cell text so one bad row shows a message instead of
                    // breaking the painting of the whole table.
                    try
                    {
                        return sample.getStratigraphy(wellInterp, false);
                    } catch (Exception ex)
                    {
                        return ex.getMessage();
                    }
                case COL_DISC:
                    // Unlike its neighbours, this case has no try block, so an exception here goes
                    // to the table's caller.
                    return occs.get(row).smpdtl.getHeader().getDiscipline().getAbr(true);
                case COL_ANALYST:
                    try
                    {
                        return occs.get(row).smpdtl.getAnalystAbr();
                    } catch (Exception ex)
                    {
                        return ex.getMessage();
                    }
                case COL_SUITE:
                    try
                    {
                        return occs.get(row).smpdtl.getAnalyNo();
                    } catch (Exception ex)
                    {
                        return ex.getMessage();
                    }
                case COL_MARKER:
                    // Boolean value drawn by the MarkerRenderer set in setupTable.
                    return fss.isMarker();
                case COL_IMAGE:
                    // Image set ID, drawn as a camera icon by the ImageIconRenderer and read by
                    // the image tooltip.
                    return item.occ.getImageSetID();
                case COL_SITUATION:
                    return fss.getSituation().getAbr();
                case COL_QUESTION:
                    // Only an ident type of '?' shows a mark; every other type is blank.
                    if (fss.getIdentType() == '?')
                        return "?";
                    return "";
                case COL_ABUND:
                    // An occurrence outside the count shows "+" in place of its sub-abundance.
                    if (fss.isOutsideCount())
                        return "+";
                    return fss.getSubAbund();
                case COL_COARSE:
                    return fss.getCoarse();
                case COL_MEDIUM:
                    return fss.getMedium();
                case COL_FINE:
                    return fss.getFine();
                case COL_SPECTYPE:
                    try
                    {
                        return fss.getSpecTypeString();
                    } catch (Exception e)
                    {
                        return e.getMessage();
                    }
                case COL_PRESERV:
                    return fss.getPreservation();
                case COL_COLOUR:
                    return fss.getColour();
                case COL_COMMENTS:
                    return fss.getComment();
                default:
                    return "Error col: " + col;
            }
        }

        @Override
        public Class getColumnClass(int col)
        {
            Class c;
            switch (col)
            {
                case COL_SAMPLE:
                    c = Sample.class;
                    break;
                case COL_IMAGE:
                    c = Integer.class;
                    break;
                case COL_MARKER:
                    c = Boolean.class;
                    break;
                case COL_COARSE:
                case COL_FINE:
                case COL_MEDIUM:
                    c = Integer.class;
                    break;
                default:
                    c = String.class;
                    break;
            }
            return c;
        }

        /**
         * Must run after the table has this model, since it looks up columns that were created
         * from it; init calls it right after initComponents. It sets the header titles, the
         * doubled widths, the renderers and the header tooltip.
         */
        void setupTable(JTable jTableOccurrences)
        {
            TableUtils.setTableHeaderBold(jTableOccurrences);
            for (int i = 0; i < getColumnCount(); i++)
            {
                jTableOccurrences.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
                jTableOccurrences.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i] * 2);
            }

            // Set marker colour renderer
            jTableOccurrences.getColumnModel().getColumn(COL_MARKER).setCellRenderer(
                    new MarkerRenderer());

            // Each of the three count columns gets its own CountRenderer instance.
            jTableOccurrences.getColumnModel().getColumn(COL_COARSE).setCellRenderer(new CountRenderer(false));
            jTableOccurrences.getColumnModel().getColumn(COL_MEDIUM).setCellRenderer(new CountRenderer(false));
            jTableOccurrences.getColumnModel().getColumn(COL_FINE).setCellRenderer(new CountRenderer(false));

            // Age and stratigraphy get the grey-background renderer, which sets them apart as
            // values taken from the default version.
            jTableOccurrences.getColumnModel().getColumn(COL_LOCAGE).setCellRenderer(
                    new ColouredRenderer(true, new Color(220, 220, 220)));
            jTableOccurrences.getColumnModel().getColumn(COL_LOCSTRAT).setCellRenderer(
                    new ColouredRenderer(true, new Color(220, 220, 220)));

            // The outline icon and its selected-row form, passed as the pair the ImageIconRenderer
            // takes.
            Icon cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", 14);
            Icon cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", 14);
            jTableOccurrences.getColumnModel().getColumn(COL_IMAGE).setCellRenderer(
                    new ImageIconRenderer(cameraOutlineIcon, cameraOutlineIconSelected));

            jTableOccurrences.getTableHeader().setToolTipText("(age and Stratigraphy from Default Version)");
        }
    }

    /**
     * Holds either TaxonWellOccWellTotal entries or placeholder Strings for wells that could not
     * be opened. It is cleared at the start of every search.
     */
    private final DefaultListModel modelWells = new DefaultListModel();
    /**
     * Filled by ProjectUtils in init. When the selected item is not a Project, the search is run
     * with a null project.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    /**
     * The one model instance shared by the table, its sorter, both Show handlers and the export.
     */
    private final TableModelTaxonWellOcc model = new TableModelTaxonWellOcc();

    private final SBdb db;
    private final Taxon taxon;

    /**
     * Makes searchWell show the note about ignored SQL parameters only once per dialog.
     */
    private boolean addWarn = false;
    /**
     * Set only by the Go to sample handler just before dispose; getSelectedSmpdtl reads it.
     */
    TableModelTaxonWellOcc.TaxonWellOccItem selectedItem = null;
    /**
     * The last well passed to searchWell; each Show handler overwrites it.
     */
    Well well = null;

    /**
     * A well list entry that pairs a well with its occurrence count. Its toString is both the
     * displayed text and the sort key.
     */
    class TaxonWellOccWellTotal
    {
        Well well;
        int nOcc;
        boolean isFirstInList = false;

        @Override
        public String toString()
        {
            // For nOcc 3, the first entry reads "NAME (3 samples)", nOcc 1 gives "(1 sample)", and
            // every later entry reads only "NAME (3)". The flag is set after sorting, so the extra
            // word never affects the order.
            return well.getWellName() + " (" + nOcc + (isFirstInList ? " sample" + (nOcc != 1 ? "s" : "") + ")" : ")");
        }
    }

    /**
     * Creates new form DialogTaxonWellOcc
     */
    public DialogTaxonWellOcc(Frame parent, boolean modal, SBdb db, Taxon taxon) throws SQLException, SBException
    {
        // The fields are set before initComponents and init because init reads both db and taxon,
        // and initComponents must create the components before init configures them.
        super(parent, modal);
        this.db = db;
        this.taxon = taxon;
        initComponents();
        init();
    }

    private void init() throws SQLException, SBException
    {
        jTextFieldTaxon.setText(taxon.toString());
        // The final true argument is passed through to ProjectUtils.loadProjectCombo.
        ProjectUtils.loadProjectCombo(db, projectModel, true);

        model.setupTable(jTableWellOcc);
        // Installed after setupTable; the sorter means selected view rows must be converted to
        // model rows before indexing occs.
        jTableWellOcc.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableWellOcc).attach();

        setTitle("Well Occurrences : " + taxon.toString(true, false, true));
        jLabelTotalOcc.setText("");

        // Pressing Enter triggers Close, which leaves selectedItem null.
        getRootPane().setDefaultButton(jButtonClose);

        // One listener object handles both motion and clicks over the image column, loading images
        // through the database's image service and loader.
        ImageCacheTooltip tooltip = new ImageCacheTooltip(jTableWellOcc, TableModelTaxonWellOcc.COL_IMAGE, db.getImageRecordService(), db.getImageLoader());
        jTableWellOcc.addMouseMotionListener(tooltip);
        jTableWellOcc.addMouseListener(tooltip);
    }

    /**
     * Creates every component and both GroupLayouts, and routes each listener to a handler method
     * below. It is called once from the constructor, before init.
     */
    private void initComponents()
    {

        jScrollPane1 = new JScrollPane();
        jListWell = new JList();
        jButtonShowWell = new JButton();
        jScrollPane2 = new JScrollPane();
        jTableWellOcc = new JTable();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jPanel1 = new JPanel();
        jComboBoxProject = new JComboBox();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jTextFieldDepth1 = new JTextField();
        jLabel4 = new JLabel();
        jTextFieldDepth2 = new JTextField();
        jLabel6 = new JLabel();
        jTextFieldAbundance = new JTextField();
        jLabel7 = new JLabel();
        jComboBoxUnits = new JComboBox();
        jScrollPane3 = new JScrollPane();
        jTextAreaSql = new JTextArea();
        // Fixed 10×20 spacer between the filter fields and the SQL area.
        filler1 = new Box.Filler(new Dimension(10, 20), new Dimension(10, 20), new Dimension(10, 20));
        jButtonShowSample = new JButton();
        jButtonShowAllWells = new JButton();
        jLabel5 = new JLabel();
        jButtonSaveAs = new JButton();
        jLabelTotalOcc = new JLabel();
        jTextFieldTaxon = new JTextField();
        jButtonSearch = new JButton();

        // Closing from the window frame disposes the dialog without setting selectedItem.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(715, 400));

        jListWell.setModel(modelWells);
        jListWell.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                jListWellMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListWell);

        jButtonShowWell.setText("Show >");
        jButtonShowWell.setMargin(new Insets(2, 8, 2, 8));
        jButtonShowWell.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonShowWellActionPerformed(evt);
            }
        });

        // With AUTO_RESIZE_OFF the doubled preferred widths are kept, and the scroll pane scrolls
        // sideways when the columns are wider than the view.
        jTableWellOcc.setModel(model);
        jTableWellOcc.setToolTipText("");
        jTableWellOcc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableWellOcc.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                jTableWellOccMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTableWellOcc);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Search Parameters"));

        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);

        jLabel2.setText("Within project:");

        jLabel3.setText("Between depths:");

        jTextFieldDepth1.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent evt)
            {
                jTextFieldDepth1FocusGained(evt);
            }
        });
        jTextFieldDepth1.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                jTextFieldDepth1KeyTyped(evt);
            }
        });

        jLabel4.setText("to:");

        jTextFieldDepth2.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent evt)
            {
                jTextFieldDepth2FocusGained(evt);
            }
        });
        jTextFieldDepth2.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                jTextFieldDepth2KeyTyped(evt);
            }
        });

        jLabel6.setText("With abundance greater than:");

        jTextFieldAbundance.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent evt)
            {
                jTextFieldAbundanceKeyTyped(evt);
            }
        });

        jLabel7.setText("Additional SQL parameters:");

        // Choosing "ft" here makes getDepth convert both depth fields to metres.
        jComboBoxUnits.setModel(new DefaultComboBoxModel(new String[]{"m", "ft"}));

        jTextAreaSql.setColumns(20);
        jTextAreaSql.setRows(3);
        jScrollPane3.setViewportView(jTextAreaSql);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel6)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldAbundance))
                                .addGroup(jPanel1Layout.createSequentialGroup().addGap(9, 9, 9)
                                        .addComponent(jLabel2)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel3)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldDepth1, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel4)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldDepth2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxUnits, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(filler1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jScrollPane3))
                        .addContainerGap()));
        // Keeps the two depth fields the same width.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jTextFieldDepth1, jTextFieldDepth2});

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                                .addGroup(Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jScrollPane3))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                                                .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                        .addGap(0, 0, Short.MAX_VALUE)
                                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                                                .addComponent(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jLabel2))
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                                                .addComponent(jTextFieldDepth1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jLabel3)
                                                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                                                        .addComponent(jLabel4)
                                                                        .addComponent(jTextFieldDepth2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(jComboBoxUnits, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                                                .addComponent(jLabel6)
                                                                .addComponent(jTextFieldAbundance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
                        .addGap(65, 65, 65)));

        jButtonShowSample.setText("Go to sample...");
        jButtonShowSample.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonShowSampleActionPerformed(evt);
            }
        });

        jButtonShowAllWells.setText("Show all >");
        jButtonShowAllWells.setMargin(new Insets(2, 8, 2, 8));
        jButtonShowAllWells.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonShowAllWellsActionPerformed(evt);
            }
        });

        jLabel5.setText("* note: age and stratigraphy are from the default version");

        jButtonSaveAs.setText("Save as...");
        jButtonSaveAs.setToolTipText("Save the list of occurrences to a file");
        jButtonSaveAs.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSaveAsActionPerformed(evt);
            }
        });

        jLabelTotalOcc.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabelTotalOcc.setText("jLabel8");

        // Read-only display of the taxon, filled in init.
        jTextFieldTaxon.setEditable(false);
        jTextFieldTaxon.setBackground(new Color(255, 255, 204));

        jButtonSearch.setFont(new Font("Segoe UI", 1, 12));
        jButtonSearch.setText("Search");
        jButtonSearch.setMargin(new Insets(2, 10, 2, 10));
        jButtonSearch.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonSearchActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(jTextFieldTaxon)
                                .addGroup(layout.createSequentialGroup().addGap(4, 4, 4)
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                                                                .addComponent(jButtonShowAllWells, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                .addComponent(jButtonShowWell, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                .addComponent(jButtonSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                                                .addComponent(jLabelTotalOcc))
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                                                        .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addGap(35, 35, 35)
                                                                        .addComponent(jButtonSaveAs)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jButtonShowSample)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jButtonHelp, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jButtonClose))
                                                                .addComponent(jScrollPane2))))))
                        .addContainerGap()));
        // Close, Help and Save as share one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonClose, jButtonHelp, jButtonSaveAs});

        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jTextFieldTaxon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jButtonSearch)
                                        .addGap(18, 18, 18)
                                        .addComponent(jButtonShowWell)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jButtonShowAllWells)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jScrollPane1)
                                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jButtonHelp)
                                        .addComponent(jButtonShowSample)
                                        .addComponent(jButtonSaveAs))
                                .addComponent(jButtonClose)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabelTotalOcc)))
                        .addContainerGap()));

        // Sizes the dialog to the layout's preferred sizes, within the 715×400 minimum set above.
        pack();
    }

    /**
     * Selecting all the text on focus means typing replaces the old depth.
     */
    private void jTextFieldDepth2FocusGained(FocusEvent evt)
    {
        jTextFieldDepth2.setSelectionStart(0);
        jTextFieldDepth2.setSelectionEnd(jTextFieldDepth2.getText().length());
    }

    private void jTextFieldDepth2KeyTyped(KeyEvent evt)
    {
        // When SB.floatFieldVal returns true for the typed key, the toolkit beeps.
        if (SB.floatFieldVal(jTextFieldDepth2, DEPTHLEN, evt, true))
            getToolkit().beep();
    }

    private void jTextFieldDepth1FocusGained(FocusEvent evt)
    {
        jTextFieldDepth1.setSelectionStart(0);
        jTextFieldDepth1.setSelectionEnd(jTextFieldDepth1.getText().length());
    }

    private void jTextFieldDepth1KeyTyped(KeyEvent evt)
    {
        if (SB.floatFieldVal(jTextFieldDepth1, DEPTHLEN, evt, true))
            getToolkit().beep();
    }

    private void jTextFieldAbundanceKeyTyped(KeyEvent evt)
    {
        // The abundance field uses the integer check with 5 as the length argument.
        if (SB.intFieldVal(jTextFieldAbundance, 5, evt, false))
            getToolkit().beep();
    }

    private void jButtonCloseActionPerformed(ActionEvent evt)
    {
        // Closing here leaves selectedItem null, so getSelectedSmpdtl returns null.
        dispose();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt)
    {
        HelpUtils.openHelp("dialogtaxonwellocc.html");
    }

    private void jListWellMouseClicked(MouseEvent evt)
    {
        // Only double-clicks count; they run the same code as the Show button, with a null event.
        if (evt.getClickCount() > 1)
            jButtonShowWellActionPerformed(null);
    }

    /**
     * Rebuilds the table from the one selected well only, replacing any rows from an earlier Show
     * or Show all.
     */
    private void jButtonShowWellActionPerformed(ActionEvent evt)
    {
        if (jListWell.getSelectedIndex() < 0)
        {
            JOptionPane.showMessageDialog(this, "Select a well", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Placeholder strings carry no well, so choosing one simply empties the table.
        if (!(jListWell.getSelectedValue() instanceof TaxonWellOccWellTotal))
        {
            model.occs = null;
            model.fireTableDataChanged();
            return;
        }
        well = ((TaxonWellOccWellTotal) jListWell.getSelectedValue()).well;
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            well.loadAnalyses();
            // A fresh list must be in place before searchWell, which appends to model.occs.
            model.occs = new LinkedList<TableModelTaxonWellOcc.TaxonWellOccItem>();
            searchWell(well);
            model.fireTableDataChanged();
        } catch (SQLException | SBException | RuntimeException e)
        {
            SbugsExceptionHandler.showStackError(e, this);
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Turns a depth field into metres. A blank field gives null, meaning no bound, and text that
     * is not a number throws NumberFormatException to the caller. The units combo applies to both
     * fields, so "ft" converts either value through DepthUtils.convToM with 'F'.
     */
    private Double getDepth(JTextField field)
    {
        Double depth = null;
        if (field.getText().length() > 0)
            depth = Double.parseDouble(field.getText());
        if (jComboBoxUnits.getSelectedItem().equals("ft") && depth != null)
            depth = DepthUtils.convToM(depth, 'F');
        return depth;
    }

    /**
     * Runs the database search for the taxon and refills the well list. The table is not touched
     * until the user presses Show or Show all.
     */
    private void jButtonSearchActionPerformed(ActionEvent evt)
    {
        try
        {
            modelWells.clear();
            jLabelTotalOcc.setText("");
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Project project = jComboBoxProject.getSelectedItem() instanceof Project
                    ? (Project) jComboBoxProject.getSelectedItem() : null;
            // -1 means no abundance filter; taxon.search receives it as it is.
            int abund = -1;
            if (jTextFieldAbundance.getText().length() > 0)
                abund = Integer.parseInt(jTextFieldAbundance.getText());
            Double upper = getDepth(jTextFieldDepth1);
            Double lower = getDepth(jTextFieldDepth2);
            String addSql = jTextAreaSql.getText();

            List<Taxon.TaxonWellOccTotal> selection = taxon.search(db, project, upper, lower, abund, addSql);
            // For an empty result, the finally block still restores the cursor after this return.
            if (selection == null || selection.isEmpty())
            {
                JOptionPane.showMessageDialog(this, "No occurrences found",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Add wells to sortable list
            LinkedList sortWells = new LinkedList();
            for (Taxon.TaxonWellOccTotal i : selection)
            {
                try
                {
                    // A missing well becomes "<Not visible>". An SBException caused by
                    // SBPermissionException becomes "<Restricted>", and one whose message contains
                    // "Cannot create well" becomes "<Not visible>". Any other SBException is
                    // rethrown, which stops the search before anything is added to the emptied
                    // list.
                    Well w = db.getWell(i.getWellID());

                    TaxonWellOccWellTotal wt = new TaxonWellOccWellTotal();
                    wt.well = w;
                    wt.nOcc = i.getNOcc();
                    sortWells.add(wt);
                } catch (WellHeader.MissingWellException e)
                {
                    sortWells.add("<Not visible> (" + i.getNOcc() + ")");
                } catch (SBException e)
                {
                    // The permission cause is checked first, so a permission failure is labelled
                    // restricted whatever its message says.
                    if (e.getCause() instanceof SBPermissionException)
                    {
                        sortWells.add("<Restricted> (" + i.getNOcc() + ")");
                        continue;
                    }
                    if (e.getMessage().contains("Cannot create well"))
                    {
                        sortWells.add("<Not visible> (" + i.getNOcc() + ")");
                        continue;
                    }
                    throw e;
                }
            }

            // The count includes placeholder entries, so 5 readable wells plus 2 restricted ones
            // shows "7 wells/outcrops".
            jLabelTotalOcc.setText(sortWells.size() + " wells/outcrops");

            // Sort well list
            Collections.sort(sortWells, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    return o1.toString().compareTo(o2.toString());

                }
            });

            // add to model
            boolean first = true;
            // Marks only the first real well entry after sorting, so the word "sample(s)" appears
            // once at the top. Placeholder strings are skipped.
            for (Object w : sortWells)
            {
                if (first && w instanceof TaxonWellOccWellTotal)
                {
                    first = false;
                    ((TaxonWellOccWellTotal) w).isFirstInList = true;
                }
                modelWells.addElement(w);
            }
            jListWell.repaint();
        } catch (SQLException | SBException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, this);
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonShowSampleActionPerformed(ActionEvent evt)
    {
        // Needs exactly one selected row, and it is converted to a model index because the sorter
        // may have reordered the view.
        if (jTableWellOcc.getSelectedRowCount() != 1)
        {
            JOptionPane.showMessageDialog(this, "Select one occurrence.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        selectedItem = model.occs.get(jTableWellOcc.convertRowIndexToModel(jTableWellOcc.getSelectedRow()));
        // Disposing ends the dialog, and the caller then reads the choice through
        // getSelectedSmpdtl.
        dispose();
    }

    private void jTableWellOccMouseClicked(MouseEvent evt)
    {
        // Double-clicking a row works the same as Go to sample.
        if (evt.getClickCount() > 1)
            jButtonShowSampleActionPerformed(null);
    }

    /**
     * Collects rows from every well entry in the list into one new table list, skipping
     * placeholder strings.
     */
    private void jButtonShowAllWellsActionPerformed(ActionEvent evt)
    {
        if (jListWell.getModel().getSize() == 0)
        {
            JOptionPane.showMessageDialog(this, "No wells to show", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The old rows are replaced before the loop starts, and the table is only told of the
        // change after every well has been scanned. If an exception stops the loop, the table is
        // not refreshed.
        model.occs = new LinkedList<>();
        int i = 0;
        try
        {
            for (; i < jListWell.getModel().getSize(); i++)
            {
                Object o = jListWell.getModel().getElementAt(i);
                if (o instanceof TaxonWellOccWellTotal)
                {
                    well = ((TaxonWellOccWellTotal) o).well;
                    searchWell(well);
                }
            }
            model.fireTableDataChanged();
        } catch (SQLException | SBException e)
        {
            SbugsExceptionHandler.showStackError(e, this);
        } finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * True for any file name that has neither Excel extension, so an unknown extension counts as
     * CSV.
     */
    private boolean csvFileSelected(File file)
    {
        return !FilePathUtils.isFileExtension(file.getName(), FileChooserUtils.EXCEL_FILTER.getExtensions()) && !FilePathUtils.isFileExtension(file.getName(), FileChooserUtils.LEGACY_EXCEL_FILTER.getExtensions());
    }

    private void jButtonSaveAsActionPerformed(ActionEvent evt)
    {
        // Nothing is written unless a Show has filled the table with at least one row.
        if (model == null || model.occs == null || model.occs.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "There are no occurrence data to save", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try
        {
            String fileName = Lastval.getString(db, "OCCCSVFILE");
            // The last saved path is offered as the start; a null result means the user cancelled.
            File file = FileChooserUtils.saveAsGridDataDialog(jPanel1, fileName);
            if (file == null) return;

            fileName = file.getPath();

            boolean isCSV = csvFileSelected(file);

            GridWriter gw = new GridWriter();
            // Sheet name and author are set on the spreadsheet options of the writer.
            gw.getXLSOptions().setSheetName("StrataBugs Occurrences");
            gw.getXLSOptions().setAuthorName(db.getUser().getName());

            // The overwrite check decides whether to go on; false ends the save without writing.
            boolean continueSave = FileOverwriteCheck.checkForGridFileOverwriting(this, this, file, gw);
            if (!continueSave)
                return;

            isCSV = FilePathUtils.isFileExtension(fileName, FileChooserUtils.CSV_FILTER.getExtensions());

            GridSheet gb = new GridSheet();
            CellFormat format = new CellFormat().setBold(true).setBorder(2);

            // Write column header as bold
            gb.addRow();
            // Header row: five fixed columns, then the table titles from Age onward, then Taxon.
            // That is 5 + 17 + 1 = 23 columns, matching the data rows built below.
            gb.append(format, "Well name", "Well code", "Sample", "Top Depth", "Base Depth");
            for (int i = 2; i < model.getColumnCount(); i++)
            {
                gb.appendFormatted(format, model.columnTitles[i]);
            }

            // Taxon column
            gb.append(format, "Taxon");

            // Write each row, starting at row 1
            for (int row = 0; row < model.getRowCount(); row++)
            {
                TableModelTaxonWellOcc.TaxonWellOccItem occ = model.occs.get(row);
                gb.addRow(occ.well.getWellName());
                gb.append(occ.well.getWellCode());
                gb.append(occ.sample.toString()); // Sample column
                // Depths use the sample's display units, which searchWell sets to the well's
                // units. A missing depth leaves an empty cell so the columns stay aligned.
                gb.append(occ.sample.hasTopDepth() ? occ.sample.getTopDepth(occ.sample.displayUnits) : "");
                gb.append(occ.sample.hasBaseDepth() ? occ.sample.getBaseDepth(occ.sample.displayUnits) : "");
                for (int i = 2; i < model.getColumnCount(); i++)
                {
                    // Uses getValueAt, so exported cells match the table, including any error text
                    // a cell shows.
                    gb.append(model.getValueAt(row, i));
                }
                gb.append(taxon.toString());
            }

            gw.write(file, gb.getObjectArray());

            // Save filename
            Lastval.putString(db, "OCCCSVFILE", fileName);
            db.commit();

            JOptionPane.showMessageDialog(this, "File written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException | IOException sqle)
        {
            SbugsExceptionHandler.showStackError(sqle, this);
        }
    }

    /**
     * Appends to model.occs every occurrence of this taxon in the well's analyses that passes the
     * abundance and depth filters. The caller must first set model.occs to a list and afterwards
     * call fireTableDataChanged.
     */
    void searchWell(Well well) throws SQLException, SBException
    {
        well.loadAnalyses();
        List<Smpdtl> list = well.getAnalyses((char) 0, null, 0);
        // The extra SQL only affects the well search, so the user is told once that it plays no
        // part in picking the rows.
        if (jTextAreaSql.getText().length() > 0 && !addWarn)
        {
            JOptionPane.showMessageDialog(this, "Note: additional SQL parameters are not used in occurrence display",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            addWarn = true;
        }
        int abund = -1;
        if (jTextFieldAbundance.getText().length() > 0)
            abund = Integer.parseInt(jTextFieldAbundance.getText());
        // The filters are read again from the fields here, so edits made after Search apply to the
        // rows shown.
        Double upper = getDepth(jTextFieldDepth1);
        Double lower = getDepth(jTextFieldDepth2);

        for (Smpdtl smpdtl : list)
        {
            for (TaxonOcc occ : smpdtl.getOccurSorted())
            {
                // Compares by identity, so only occurrences that hold this same Taxon object are
                // kept.
                if (occ.getTaxon() == taxon)
                {
                    boolean include = true;

                    // With a limit of 5, a total count of 4 is left out and a count of 5 is kept.
                    // A blank field (-1) or 0 turns the filter off.
                    if (abund > 0 && occ.getTotalCount() < abund)
                        include = false;
                    // Both bounds are inclusive. With upper 1000 and lower 1500, depths 999 and
                    // 1501 are left out while 1000 and 1500 are kept.
                    if (upper != null && smpdtl.getSample().getDepth() < upper)
                        include = false;
                    if (lower != null && smpdtl.getSample().getDepth() > lower)
                        include = false;
                    if (include)
                    {
                        // Load well interp
                        if (!well.hasInterpLoaded(0))
                        {
                            well.loadInterps();
                            well.loadInterp(well.getInterp(0));
                        }

                        TableModelTaxonWellOcc.TaxonWellOccItem item = new TableModelTaxonWellOcc.TaxonWellOccItem(well, smpdtl.getSample(), well.getInterp(0), smpdtl, occ);
                        // Sets the display units on the sample object that the row holds, and the
                        // export reads them for its depth columns.
                        item.sample.displayUnits = well.getWellUnits();
                        model.occs.add(item);
                    }
                }
            }
        }
    }

    /**
     * Meant to be read after the dialog has closed. It returns the chosen row's analysis record,
     * or null when the dialog closed without Go to sample.
     */
    public Smpdtl getSelectedSmpdtl()
    {
        if (selectedItem != null)
        {
            return selectedItem.smpdtl;
        } else
        {
            return null;
        }
    }
    // Variables declaration - do not modify
    private Box.Filler filler1;
    private JButton jButtonClose;
    private JButton jButtonHelp;
    private JButton jButtonSaveAs;
    private JButton jButtonSearch;
    private JButton jButtonShowAllWells;
    private JButton jButtonShowSample;
    private JButton jButtonShowWell;
    private JComboBox jComboBoxProject;
    private JComboBox jComboBoxUnits;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabelTotalOcc;
    private JList jListWell;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTable jTableWellOcc;
    private JTextArea jTextAreaSql;
    private JTextField jTextFieldAbundance;
    private JTextField jTextFieldDepth1;
    private JTextField jTextFieldDepth2;
    private JTextField jTextFieldTaxon;
    // End of variables declaration
}
