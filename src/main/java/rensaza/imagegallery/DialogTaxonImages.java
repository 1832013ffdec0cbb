/*
 * Shows image sets linked to taxon occurrences in a modal dialog, with a sortable table of one row
 * per set and a large preview of the selected set's first image above it. Three static factories
 * build a TaxonImageGallery for one taxon, several taxa or several analyses; the private
 * constructor builds the Swing components, wraps the gallery in the table model and then runs
 * init, which wires renderers, sorting, the selection listener and the controls allowed by the
 * database's permissions. A table selection sets selectedImage, and displaySelectedImage scales
 * that image to the preview label; window and label resize handlers put off this redraw until the
 * size settles or the mouse moves. The action handlers delete, add, edit, mark as type and
 * reassign image sets through the database and its services, then refresh the model and the
 * totals. A caller may call enableAnalysisSelection before showing the dialog and, once it closes,
 * read getSelectedAnalysis.
 */
package rensaza.imagegallery;

import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.OccurrenceImage;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import rensaza.DialogSelectTaxa;
import rensaza.FrameRensaza;
import rensaza.image.DialogImageSet;
import rensaza.image.DialogImageSetOverview;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.SBRestrictable;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;
import util.table.TableEventUtils;
import util.table.TextAreaRenderer;

/**
 * Dialog showing tables of images relating to occurrences of taxa or types
 */
@SuppressWarnings("unused")
public class DialogTaxonImages extends javax.swing.JDialog {

    private static final Logger LOGGER = Logger.getLogger(DialogTaxonImages.class.getName());
    /**
     * Edge in pixels of the square thumbnail requested for the Image column; init also uses it as
     * the row height so each row fits one thumbnail.
     */
    private static final int IMAGE_SIZE = 80;
    private final SBdb db;
    private final TableModelTaxonImage model;
    /**
     * Null when the dialog was built for several taxa or for analyses; init then hides the
     * taxon-only controls, and the double-click handler skips type toggling.
     */
    private final Taxon taxon;          // taxon to manage images for
    /**
     * Appended to "Images : " in the window title and handed to the gallery print as its heading.
     */
    private final String title;

    /**
     * Model for table of images
     *
     */
    private static class TableModelTaxonImage extends AbstractTableModel {

        /**
         * Used only to turn each set's species ID into the display name for the Taxon column.
         */
        final TaxonService taxonService;
        /**
         * The only source of rows: a model row index is passed straight to gallery.getImageSet,
         * and getRowCount asks the gallery for its number of sets.
         */
        final TaxonImageGallery gallery;

        public TableModelTaxonImage(TaxonService taxonService, TaxonImageGallery gallery) {
            this.taxonService = taxonService;
            this.gallery = gallery;
        }

        /**
         * Titles, widths and the COL_ constants below are parallel, indexed by model column; init
         * copies titles and widths onto the column model by index, so all three must be kept in
         * step (eleven entries each).
         */
        static String[] colTitles = {"Well", "Depth", "Sample Type", "Disc", "Analyst", "Analy.No.", "Name", "Caption to 1st image", "No. in Set", "Image", "Type?"};
        static int[] colWidth = {50, 30, 20, 15, 20, 10, 50, 100, 10, 80, 10};
        /**
         * Model column indexes; the table view works in view indexes, so code that maps a model
         * column onto the view converts with convertColumnIndexToView.
         */
        static final int COL_WELL = 0;
        static final int COL_DEPTH = 1;
        static final int COL_TYPE = 2;
        static final int COL_DISC = 3;
        static final int COL_ANALYST = 4;
        static final int COL_ANALYNO = 5;
        static final int COL_TAXON = 6;
        static final int COL_CAPTION = 7;
        static final int COL_NIMAGES = 8;
        static final int COL_IMAGE = 9;
        static final int COL_TXTYPE = 10;

        /*
    TaxonImage columns:
    Well;
    Depth - from sample;
    Sample type - from sample;
    Disc - from analysis;
    Analyst - from analysis;
    Analyno - from analysis;
    Taxon;
    Caption of the first image;
    No of images;
    Image (thumbnail);
    Type Specimen (Y || "");
         */
        public int getColumnCount() {
            // The column count comes from the titles array, so adding a title adds a column and
            // needs a matching width and constant.
            return colTitles.length;
        }

        /**
         * Builds each cell from the set at the model row plus the well, sample and analysis the
         * gallery finds for it; these can be null for a set with no analysis, so each column
         * checks the object it reads.
         */
        public Object getValueAt(int row, int col) {
            TaxonImageSet item = gallery.getImageSet(row);

            Well itemWell = gallery.getImageSetWell(item);
            Sample itemSample = gallery.getImageSetSample(item);
            Smpdtl itemSmpdtl = gallery.getImageSetAnalysis(item);

            try {
                switch (col) {
                    case COL_WELL:
                        return itemWell == null ? null : itemWell.getHeader().getWellNameString();
                    // Only the sample is checked here; the depth is formatted with the well
                    // header's units, two decimals and the well's section type.
                    case COL_DEPTH:
                        return itemSample == null ? null :
                                DepthUtils.depthString(itemSample.getDepth(), itemWell.getHeader().getDepthUnits(),
                                        2, itemWell.getSectionType());
                    case COL_TYPE:
                        return itemSample != null ? itemSample.getType().getAbr() : null;
                    case COL_DISC:
                        return itemSmpdtl != null ? SBdb.getDiscAbr(itemSmpdtl.getDiscID()) : null;
                    case COL_ANALYST:
                        return itemSmpdtl != null ? itemSmpdtl.getAnalystAbr() : null;
                    case COL_ANALYNO:
                        return itemSmpdtl != null ? itemSmpdtl.getAnalyNo() : null;
                    case COL_TAXON:
                        // Falls back to an empty string when the taxon service has no taxon for
                        // the set's species ID.
                        return taxonService.findTaxon(item.getSpecID()).map(t -> t.toString(false)).orElse("");
                    case COL_CAPTION:
                        // Caption and count both re-read the set's records from the record
                        // service; for an empty set get(0) throws and the catch below puts the
                        // exception's message in the cell.
                        return item.getImageRecords(gallery.imageRecordService).get(0).caption();
                    case COL_NIMAGES:
                        return item.getImageRecords(gallery.imageRecordService).size();
                    case COL_IMAGE:
                        // The first image is fetched already scaled to the thumbnail square and
                        // wrapped in an ImageIcon, which JTable draws with its own icon renderer
                        // because getColumnClass reports ImageIcon for this column.
                        return new ImageIcon(item.getFirstImage(gallery.imageRecordService,
                                gallery.imageLoader, new Dimension(IMAGE_SIZE, IMAGE_SIZE)));
                    case COL_TXTYPE:
                        return item.isType() ? "Y" : "";
                }

            } catch (Exception e) {
                // A failure in any column becomes that cell's text, so one bad set does not stop
                // the rest of the table from painting.
                return e.getMessage();
            }

            // Reached only for a column index outside the eleven cases.
            return "";
        }

        /**
         * The class chooses which renderer registered in init paints the cell and how the row
         * sorter compares values; COL_TAXON has no case and falls to the default, String.
         */
        public Class getColumnClass(int col) {
            Class c;
            switch (col) {
                case COL_WELL:
                    c = String.class;
                    break;
                case COL_DEPTH:
                    c = Float.class;
                    break;
                case COL_TYPE:
                case COL_DISC:
                case COL_ANALYST:
                case COL_CAPTION:
                case COL_TXTYPE:
                    c = String.class;
                    break;
                case COL_ANALYNO:
                case COL_NIMAGES:
                    c = Integer.class;
                    break;
                case COL_IMAGE:
                    // Keeps this column out of the TextAreaRenderer that init registers for
                    // String, Float and Integer.
                    c = ImageIcon.class;
                    break;

                default:
                    c = String.class;
                    break;
            }
            return c;
        }

        public int getRowCount() {
            // Passing false gives the number of image sets, as setTotals shows; passing true there
            // gives the number of images.
            return gallery.getTotalImageCount(false);
        }
    }

    /**
     * The image record drawn in the large preview; init sets it to the first record of the first
     * type set, the selection listener to the first record of the selected set, and null hides the
     * preview.
     */
    private ImageRecord selectedImage = null;

    /**
     * Passes the taxon to the constructor so the taxon-only controls stay visible, then hides the
     * Taxon column, since the taxon is already shown in the name field above the table.
     */
    public static DialogTaxonImages imageGalleryDialogForTaxon(Window parent, Taxon taxon, SBdb db) {
        TaxonImageGallery imageGallery = TaxonImageGallery.ImageGalleryForTaxa(List.of(taxon),
                                                                               db.getTaxonImageService(),
                                                                               db.getImageRecordService(),
                                                                               db.getImageLoader());
        String title = taxon.toString(false, true);
        DialogTaxonImages dialog = new DialogTaxonImages(parent, db, taxon, imageGallery, title);

        // Hide the taxon column
        TableColumn taxonCol = dialog.jTableTaxonImage.getColumnModel().getColumn(dialog.jTableTaxonImage.convertColumnIndexToView(TableModelTaxonImage.COL_TAXON));
        // The model index is turned into a view index first because the column model is ordered by
        // view; pinning both widths to zero with resizing off hides the column while it stays in
        // the model.
        taxonCol.setMinWidth(0);
        taxonCol.setMaxWidth(0);
        taxonCol.setResizable(false);
        return dialog;
    }

    /**
     * Passes a null taxon, so init hides the taxon name, Add and Mark as Type controls for this
     * multi-taxon view.
     */
    public static DialogTaxonImages imageGalleryDialogForTaxa(Window parent, List<Taxon> taxa, SBdb db) {
        TaxonImageGallery imageGallery = TaxonImageGallery.ImageGalleryForTaxa(taxa,
                                                                               db.getTaxonImageService(),
                                                                               db.getImageRecordService(),
                                                                               db.getImageLoader());
        String title = "Taxa";
        return new DialogTaxonImages(parent, db, null, imageGallery, title);
    }

    /**
     * Also passes a null taxon; the title names the well of the first analysis's sample only.
     */
    public static DialogTaxonImages imageGalleryDialogForAnalyses(Window parent, List<Smpdtl> smpdtls, SBdb db) {
        TaxonImageGallery imageGallery = TaxonImageGallery.ImageGalleryForAnalyses(smpdtls,
                                                                                   db.getTaxonImageService(),
                                                                                   db.getImageRecordService(),
                                                                                   db.getImageLoader());
        String title = "Analyses";

        if (!smpdtls.isEmpty()) {
            try {
                // A failed well lookup is printed and the title stays "Analyses"; the dialog is
                // still built.
                Well well = db.getWell(smpdtls.get(0).getSample().getWellID());
                title += " in " + well.getWellName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new DialogTaxonImages(parent, db, null, imageGallery, title);
    }

    /**
     * Application-modal, so setVisible(true) blocks the caller until dispose, which is what lets
     * getSelectedAnalysis be read afterwards. initComponents must run before init, and the fields
     * must be set before init because init reads taxon, db, model and title.
     */
    private DialogTaxonImages(Window parent, SBdb db, Taxon taxon, TaxonImageGallery gallery, String title) {
        super(parent, ModalityType.APPLICATION_MODAL);

        initComponents();

        this.taxon = taxon;
        this.db = db;
        this.model = new TableModelTaxonImage(db.getTaxonService(), gallery);
        this.title = title;
        init();
    }

    private void init() {
        setTitle("Images : " + title);
        jTableTaxonImage.setModel(model);
        // Relies on setModel having rebuilt the column model in model order, so view column i is
        // model column i at this point.
        for (int i = 0; i < model.getColumnCount(); i++) {
            jTableTaxonImage.getColumnModel().getColumn(i).setHeaderValue(model.colTitles[i]);
            jTableTaxonImage.getColumnModel().getColumn(i).setPreferredWidth(model.colWidth[i]);
        }
        jTableTaxonImage.setDefaultRenderer(String.class, new TextAreaRenderer(false));
        jTableTaxonImage.setDefaultRenderer(Well.class, new TextAreaRenderer(false));
        jTableTaxonImage.setDefaultRenderer(Float.class, new TextAreaRenderer(false));
        jTableTaxonImage.setDefaultRenderer(Integer.class, new TextAreaRenderer(false));

        TableUtils.setTableHeaderBold(jTableTaxonImage);

        // Enable popup menu on table
        jTableTaxonImage.add(jPopupMenuImages);

        // From here on view rows can differ from model rows, so every gallery lookup from a
        // selected row converts with convertRowIndexToModel.
        jTableTaxonImage.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableTaxonImage).attach();

        // One set at a time; the action handlers still check for exactly one selected row because
        // none may be selected.
        jTableTaxonImage.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getRootPane().setDefaultButton(jButtonClose);
        jTableTaxonImage.setRowHeight(IMAGE_SIZE);

        // This just prints the total number of image sets and the number of images in those sets (sum of set size)
        setTotals();

        // Makes the table re-read the gallery now that the model, renderers and sorter are in
        // place.
        model.fireTableDataChanged();

        // If we have a specific taxon, select the first type image set
        if (taxon != null) {
            jTextFieldTaxonName.setText(taxon.toString(true, true));

            // Walks the gallery's data in order to the first type set and uses its position as the
            // row to select.
            int row = 0;
            for (TaxonImageSet images : model.gallery.getData()) {
                if (images.isType()) {
                    // The selection listener is only added further down, so selecting the row here
                    // does not update selectedImage; it is set by hand first.
                    selectedImage = images.getImageRecords(model.gallery.imageRecordService).get(0);
                    jTableTaxonImage.getSelectionModel().setSelectionInterval(row, row);
                    break;
                }
                row++;
            }
            // Runs even when no type set was found, in which case selectedImage stays null and the
            // preview is hidden; before the dialog is laid out the label may be too small, and the
            // image is then drawn by the resize handlers.
            displaySelectedImage();

        } else {
            // These controls act on the single taxon field, which is null here.
            jTextFieldTaxonName.setVisible(false);
            jLabel1.setVisible(false);
            jButtonAdd.setVisible(false);
            jButtonMarkAsType.setVisible(false);
        }

        // The caller might not provide us with a context that is connected to the database
        // so these operations would not be available
        if (!SBRestrictable.canWrite(db)) {
            // Without write permission the dialog is view-only for deleting, marking and adding.
            jButtonDelete.setEnabled(false);
            jButtonMarkAsType.setEnabled(false);
            jButtonAdd.setEnabled(false);

        } else if (!db.isConnected()) {
            // A writable but unconnected source cannot add images; Delete is relabelled "Exclude"
            // but still runs the same delete handler.
            jButtonAdd.setEnabled(false);
            jButtonDelete.setText("Exclude");
        }

        // Shown only once the caller calls enableAnalysisSelection()
        jButtonGoToAnalysis.setVisible(false);

        // Maps the selected view row to its model set, takes that set's first record and redraws
        // the preview; a cleared selection (row -1) is ignored, so the preview keeps the last
        // image.
        jTableTaxonImage.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (jTableTaxonImage.getSelectedRow() >= 0) {
                    selectedImage = model.gallery
                            .getImageSet(jTableTaxonImage.getRowSorter().convertRowIndexToModel(jTableTaxonImage.getSelectedRow()))
                            .getImageRecords(model.gallery.imageRecordService).get(0);
                    displaySelectedImage();
                }
            }
        });

        // Hi res icons
        if (SbugsSession.getSession().useHiResIcons()) {
            // Replaces the PNG icons set in initComponents with scalable 16-pixel ones.
            jButtonPrint.setIcon(IconFactory.getIcon("/resources/icon/", "print.svg", 16));
            jButtonExport.setIcon(IconFactory.getIcon("/resources/icon/", "exportVector.svg", 16));
        }
    }

    /**
     * Must be called before setVisible(true), because the dialog is application-modal and
     * setVisible blocks the caller until it closes.
     */
    public void enableAnalysisSelection() {
        jButtonGoToAnalysis.setVisible(true);
    }

    private void setTotals() {
        // First field counts image sets, second counts images summed over the sets.
        jTextFieldTotalImageSets.setText("" + model.gallery.getTotalImageCount(false));
        jTextFieldTotalImages.setText("" + model.gallery.getTotalImageCount(true));
    }

    /**
     * Returns null when no row is selected; otherwise converts the view row so the set matches the
     * row the user sees under any sort.
     */
    private TaxonImageSet getSelectedImageSet() {
        if (jTableTaxonImage.getSelectedRow() > -1) {
            return model.gallery.getImageSet(jTableTaxonImage.convertRowIndexToModel(jTableTaxonImage.getSelectedRow()));
        }
        return null;
    }

    /**
     * Initialises and displays the selected image (at top of dialog).
     */
    private void displaySelectedImage() {
        // With no sets there is nothing to show, whatever selectedImage holds.
        if (model.gallery.isEmpty()) {
            jLabelTypeImage.setVisible(false);
            return;
        }

        if (selectedImage == null) {
            jLabelTypeImage.setVisible(false);
        } else {
            jLabelTypeImage.setVisible(true);
            // Clears any "Resizing" text left by formComponentResized.
            jLabelTypeImage.setText(null);

            Rectangle bounds = jLabelTypeImage.getBounds();

            // Before layout, or with the split pane collapsed, the label can be tiny or zero in
            // size, so no image is loaded until it has real room.
            if (bounds.width > 10 && bounds.height > 10) {
                // Finds the set holding the selected record by scanning every set's records;
                // orElseThrow raises NoSuchElementException when none holds it.
                TaxonImageSet imageSet = model.gallery.getData().stream()
                        .filter(taxonImageSet -> taxonImageSet.getImageRecords(model.gallery.imageRecordService).contains(selectedImage))
                        .findFirst()
                        .orElseThrow();
                ImageIcon icon = null;
                // Asks for that one image scaled to the label's current bounds; a null result
                // leaves a null icon.
                Image image = imageSet.getImage(model.gallery.imageRecordService, model.gallery.imageLoader,
                        selectedImage.imageID(), new Dimension(bounds.width, bounds.height));
                if (image != null) {
                    icon = new ImageIcon(image);
                }
                // Set even when null so a previous image does not stay on screen.
                jLabelTypeImage.setIcon(icon);

                jLabelTypeImage.setHorizontalAlignment(JLabel.CENTER);
                jLabelTypeImage.setVerticalAlignment(JLabel.CENTER);
            }
        }

    }

    /**
     * This method is called from within the constructor to initialise the form. WARNING: Do NOT modify this
     * code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPopupMenuImages = new JPopupMenu();
        jMenuItemEdit = new JMenuItem();
        jMenuItemDelete = new JMenuItem();
        jMenuItemReassignImage = new JMenuItem();
        jLabel1 = new JLabel();
        jTextFieldTaxonName = new JTextField();
        jButtonClose = new JButton();
        jButtonMarkAsType = new JButton();
        jButtonDelete = new JButton();
        jButtonEdit = new JButton();
        jButtonAdd = new JButton();
        jButtonHelp = new JButton();
        jSplitPane1 = new JSplitPane();
        jLabelTypeImage = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableTaxonImage = new JTable();
        jLabel2 = new JLabel();
        jTextFieldTotalImageSets = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldTotalImages = new JTextField();
        jButtonGoToAnalysis = new JButton();
        jButtonPrint = new JButton();
        jButtonExport = new JButton();

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditActionPerformed(evt);
            }
        });
        jPopupMenuImages.add(jMenuItemEdit);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jPopupMenuImages.add(jMenuItemDelete);

        jMenuItemReassignImage.setText("Reassign image to a different taxon...");
        jMenuItemReassignImage.setToolTipText("Moves the selected image set to a different occurrence in the selected analysis only.");
        jMenuItemReassignImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReassignImageActionPerformed(evt);
            }
        });
        jPopupMenuImages.add(jMenuItemReassignImage);

        // Closing from the window frame disposes the dialog without setting selectedItem, so
        // getSelectedAnalysis returns null.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 300));
        // Mouse movement runs any preview redraw put off by a resize.
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jLabel1.setText("Taxon:");

        jTextFieldTaxonName.setEditable(false);
        jTextFieldTaxonName.setBackground(new Color(255, 255, 204));

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonMarkAsType.setText("Mark as \"Type\"");
        jButtonMarkAsType.setToolTipText("Mark selected image set as notable \"type\" specimen");
        jButtonMarkAsType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMarkAsTypeActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete selected image set");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.setToolTipText("Edit selected image set");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.setToolTipText("Add new images to link to taxon");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(10);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The preview on top gets 30% of extra height and the table 70%.
        jSplitPane1.setResizeWeight(0.3);
        jSplitPane1.setOneTouchExpandable(true);

        jLabelTypeImage.setToolTipText("");
        jLabelTypeImage.setPreferredSize(new Dimension(37, 500));
        jLabelTypeImage.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                jLabelTypeImageComponentResized(evt);
            }
        });
        jSplitPane1.setLeftComponent(jLabelTypeImage);

        jTableTaxonImage.setToolTipText("");
        // Clicks drive double-click editing; press and release both go to the popup helper because
        // the popup trigger arrives on either event depending on platform.
        jTableTaxonImage.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableTaxonImageMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jTableTaxonImageMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jTableTaxonImageMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTableTaxonImage);

        jSplitPane1.setRightComponent(jScrollPane1);

        jLabel2.setText("Total number of image sets: ");

        jTextFieldTotalImageSets.setEditable(false);
        jTextFieldTotalImageSets.setText("0");

        jLabel3.setText("Total number of images:");

        jTextFieldTotalImages.setEditable(false);
        jTextFieldTotalImages.setText("0");

        jButtonGoToAnalysis.setText("Go to analysis...");
        jButtonGoToAnalysis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGoToAnalysisActionPerformed(evt);
            }
        });

        jButtonPrint.setIcon(new ImageIcon(getClass().getResource("/resources/icon/print16.png")));
        jButtonPrint.setToolTipText("Send image gallery to printer");
        jButtonPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPrintActionPerformed(evt);
            }
        });

        jButtonExport.setIcon(new ImageIcon(getClass().getResource("/resources/icon/export16.png")));
        jButtonExport.setToolTipText("Export image gallery to PDF");
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonGoToAnalysis)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonPrint, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonExport, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 105, Short.MAX_VALUE)
                        .add(jButtonAdd)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonMarkAsType)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose))
                    .add(jSplitPane1)
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldTotalImageSets, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldTotalImages, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextFieldTaxonName)))
                .addContainerGap())
        );

        // Gives the main action buttons one shared width.
        layout.linkSize(new Component[] {jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp}, GroupLayout.HORIZONTAL);

        layout.linkSize(new Component[] {jTextFieldTotalImageSets, jTextFieldTotalImages}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldTaxonName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldTotalImageSets, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(jTextFieldTotalImages, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 762, Short.MAX_VALUE)
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonClose)
                    .add(jButtonMarkAsType)
                    .add(jButtonDelete)
                    .add(jButtonEdit)
                    .add(jButtonAdd)
                    .add(jButtonHelp)
                    .add(jButtonGoToAnalysis)
                    .add(jButtonPrint)
                    .add(jButtonExport))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred sizes, within the 600 by 300 minimum set
        // above.
        pack();
    }
    // </editor-fold>

    private void jButtonCloseActionPerformed(ActionEvent evt) {

        // Leaves selectedItem unset, so a caller reading getSelectedAnalysis gets null.
        dispose();
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {

        // Also covers the empty-selection case, so getSelectedImageSet below does not return null.
        if (jTableTaxonImage.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one item", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TaxonImageSet taxonImageSet = getSelectedImageSet();

        // A zero set ID marks a set that, as the message says, comes from the external image
        // folder and is not deleted here.
        if (taxonImageSet.getImageSetID() == 0) {
            JOptionPane.showMessageDialog(this, "To delete this image set, you must delete the image files from the external image folder.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The records are fetched only to count them for the confirmation text, e.g. three records
        // give "Really delete this set of 3 images?".
        List<ImageRecord> imageRecords = taxonImageSet.getImageRecords(model.gallery.imageRecordService);

        try {
            String msg =
                    "Really delete this set of " + imageRecords.size() + " image" + ((imageRecords.size() > 1) ? "s" : "");
            if (taxonImageSet.getAnalysisID().isPresent()) {
                msg += ", which is linked to an analysis?";
            } else {
                msg += "?";
            }

            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                // Delete the selected image set
                db.deleteTaxonImageSet(taxonImageSet.getSpecID(), taxonImageSet);
                // The database delete comes first; if it throws, the gallery, table and totals are
                // left as they were.
                model.gallery.removeImageSet(taxonImageSet);
                model.fireTableDataChanged();
                setTotals();
            }
        } catch (SBException | SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error deleting images", e, this);
        }
    }

    /**
     * Reachable only with a non-null taxon, since init hides Add otherwise. On OK the new set is
     * linked to the taxon as a non-type set, committed, and the gallery is reloaded from the
     * database for that taxon.
     */
    private void jButtonAddActionPerformed(ActionEvent evt) {

        // Dialog to load or capture new images
        DialogImageSet dialog = new DialogImageSet(this, true, db, null, true, 0);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (dialog.isOK()) {
            try {
                db.getTaxonImageService()
                        .addTaxonImageSet(taxon.getSpecID(), new TaxonImageSet(dialog.getImageSetID(),
                                taxon.getSpecID(), false));
                db.commit();

                model.gallery.setData(db.getTaxonImages(taxon.getSpecID()));
                setTotals();

            } catch (Exception e) {
                SbugsExceptionHandler.showStackError(e);
            }

            // Refresh table model to include new image(s)
            model.fireTableDataChanged();
            // Runs even after a failed save; selecting the first view row fires the selection
            // listener, which previews that set's first image.
            jTableTaxonImage.clearSelection();
            jTableTaxonImage.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Sends the negated type flag, so each use toggles the selected set between type and not type;
     * it is also reached by double-clicking the Type? column.
     */
    private void jButtonMarkAsTypeActionPerformed(ActionEvent evt) {

        if (jTableTaxonImage.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one item", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TaxonImageSet item = getSelectedImageSet();

        try {
            // Uses the dialog's taxon, which is non-null on both paths here: the button is hidden
            // without it and the double-click path checks it.
            db.getTaxonImageService().setTaxonImageSetType(taxon.getSpecID(), item, !item.isType());
            model.fireTableDataChanged();
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jButtonEditActionPerformed(ActionEvent evt) {

        if (jTableTaxonImage.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one item", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TaxonImageSet item = getSelectedImageSet();
        boolean allowEdit;
        try {
            // Editing needs write permission, a stored set (ID above zero) and, for a set tied to
            // an analysis, write access to that occurrence's well; otherwise the overview opens
            // read-only.
            allowEdit = SBRestrictable.canWrite(db)
                        && item.getImageSetID() > 0
                        && (item.getAnalysisID().isEmpty() || ((OccurrenceImage) item).getWell().canWrite(db, null));
        } catch (SQLException sql) {
            // A database failure while checking the well shows the error and opens no dialog.
            SbugsExceptionHandler.showStackError(sql, this);
            return;
        }

        DialogImageSetOverview dialog = new DialogImageSetOverview(this, true, item, db, allowEdit);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Listeners for the set's species are told after the overview closes, whether or not
        // anything changed.
        db.getTaxonImageService().notifyListeners(item.getSpecID());
    }

    private void jTableTaxonImageMouseClicked(MouseEvent evt) {

        // A double-click on the Type? column toggles the type when a single taxon is shown; any
        // other double-click opens the edit dialog.
        if (evt.getClickCount() > 1) {
            if (taxon != null && jTableTaxonImage.getSelectedColumn() == TableModelTaxonImage.COL_TXTYPE) {
                jButtonMarkAsTypeActionPerformed(null);
            } else {
                jButtonEditActionPerformed(null);
            }
        }

    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {

        HelpUtils.openHelp("dialogtaxonimages.html");
    }

    /**
     * Size seen at the previous resize event, compared by formComponentResized to tell when
     * resizing has stopped; the flag marks a preview redraw still pending.
     */
    int formWidth = 0;
    int formHeight = 0;
    boolean toSetSelectedImage = false;

    /**
     * A resize event reporting the same size as the last one redraws at once; a changed size
     * blanks the preview with "Resizing" and leaves the redraw to the next mouse move, so the full
     * image is reloaded once rather than on each step.
     */
    private void formComponentResized(ComponentEvent evt) {
        try {
            // Test to check whether component has already been resized
            if ((this.getWidth() == formWidth) && (this.getHeight() == formHeight)) {
                displaySelectedImage();
                toSetSelectedImage = false;
            }
            else {  // Indicate that Selected image needs resizing
                jLabelTypeImage.setIcon(null);
                jLabelTypeImage.setText("Resizing");
                toSetSelectedImage = true;
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
        // Stored after the comparison so the next event is compared with this one.
        formWidth = this.getWidth();
        formHeight = this.getHeight();
    }
  
    private void formMouseMoved(MouseEvent evt) {
        try {
            if (toSetSelectedImage){
                // Cleared before redrawing so further mouse moves do not reload the image again.
                toSetSelectedImage = false;
                displaySelectedImage();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * On the Mac the label's own resize also triggers the pending redraw.
     */
    private void jLabelTypeImageComponentResized(ComponentEvent evt) {
        // Only handled on the Mac platform
        if (FrameRensaza.isMacPlatform()) {
            try {
                if (toSetSelectedImage){
                    displaySelectedImage();
                    toSetSelectedImage = false;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                e.printStackTrace();
            }
        }
    }

    private JButton jButtonAdd;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonExport;
    private JButton jButtonGoToAnalysis;
    private JButton jButtonHelp;
    private JButton jButtonMarkAsType;
    private JButton jButtonPrint;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabelTypeImage;
    private JMenuItem jMenuItemDelete;
    private JMenuItem jMenuItemEdit;
    private JMenuItem jMenuItemReassignImage;
    private JPopupMenu jPopupMenuImages;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JTable jTableTaxonImage;
    private JTextField jTextFieldTaxonName;
    private JTextField jTextFieldTotalImageSets;
    private JTextField jTextFieldTotalImages;
    // End of variables declaration//GEN-END:variables

    public record SelectedAnalysis(Well well, Smpdtl smpdtl) {
    }

    /**
     * Set only by the Go to analysis action just before the dialog disposes; null otherwise.
     */
    private SelectedAnalysis selectedItem;

    /**
     * Get selected analysis for user to navigate to, to view.
     *
     * @return the selected analysis, or null if none was chosen
     */
    public SelectedAnalysis getSelectedAnalysis() {
        return selectedItem;
    }

    private void jButtonGoToAnalysisActionPerformed(ActionEvent evt) {

        if (jTableTaxonImage.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one item", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TaxonImageSet selectedImageSet = getSelectedImageSet();
        // Only an occurrence image with an analysis yields a result; any other set leaves the
        // dialog open with nothing selected.
        if (selectedImageSet instanceof OccurrenceImage occImage && occImage.getSmpdtl() != null) {
            selectedItem = new SelectedAnalysis(occImage.getWell(), occImage.getSmpdtl());
            dispose();
        }
    }

    private void jButtonPrintActionPerformed(ActionEvent evt) {
        // Prints the whole gallery, with the sort order taken from the table as worked out in
        // createGalleryPrint.
        createGalleryPrint().print(this, db);
    }

    private void jButtonExportActionPerformed(ActionEvent evt) {
        // Make sure we have a connected database
        SBdb sbdb = db;
        // An unconnected source falls back to the session's database for the PDF export.
        if (!db.isConnected()) {
            sbdb = SbugsSession.getSession().getDB();
        }
        createGalleryPrint().exportPdfPDFBox(this, sbdb);
    }

    /**
     * Moves the selected image set from the occurrence that holds it to an occurrence of another
     * taxon in the same analysis, creating that occurrence when the analysis has none.
     */
    private void jMenuItemReassignImageActionPerformed(ActionEvent evt) {

        int row = jTableTaxonImage.convertRowIndexToModel(jTableTaxonImage.getSelectedRow());

        // Copy of code taken from rendering of taxon image table
        TaxonImageGallery gallery = model.gallery;
        TaxonImageSet item = gallery.getImageSet(row);

        Well itemWell = gallery.getImageSetWell(item);
        Sample itemSample = gallery.getImageSetSample(item);
        Smpdtl itemSmpdtl = gallery.getImageSetAnalysis(item);

        String messageTitle = "Reassign Taxon Image Set";

        // This does not work if there is no occurrence...
        if (itemSmpdtl == null) {
            JOptionPane.showMessageDialog(this, "Can't reassign an image which is not linked to an occurrence",
                    messageTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Get the new taxon
        DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, 0, true, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Cancelling the taxon choice leaves everything unchanged.
        if (!dialog.isOK()) {
            return;
        }

        model3.Taxon targetTaxon = dialog.getSelectedItem();

        // Look up the source occurrence before making changes
        final TaxonOcc sourceOcc = itemSmpdtl.getOccurUnsorted()
                .stream()
                .filter(occ -> occ.getImageSetID() == item.getImageSetID())
                .findAny()
                .orElse(null);
        // No occurrence in the analysis points at this set's ID, so there is nothing to move it
        // from.
        if (sourceOcc == null) {
            JOptionPane.showMessageDialog(this, "Can't find original occurrence",
                    messageTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The target taxon must differ from the original
        if (sourceOcc.getSpecID() == targetTaxon.getSpecID()) {
            JOptionPane.showMessageDialog(this, "Selected taxon is the same as the original",
                    messageTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Find an occurrence of the target taxon in this analysis, preferring an in situ one.
        // The reassign only continues if that occurrence does not already have image(s).
        List<TaxonOcc> occsWithTargetSpecID = itemSmpdtl.getOccurUnsorted()
                .stream()
                .filter(occ -> occ.getImageSetID() != item.getImageSetID() && occ.getSpecID() == targetTaxon.getSpecID())
                .toList();
        // Prefers an in situ occurrence of the target taxon, then any other, then null; e.g. with
        // one reworked and one in situ occurrence, the in situ one is chosen.
        final TaxonOcc targetOcc = occsWithTargetSpecID.stream()
                .filter(occ -> occ.getSituation() == Situation.INSITU)
                .findFirst()
                .orElse(occsWithTargetSpecID.stream().findFirst().orElse(null));

        // An image set ID above zero means that occurrence already points to a set.
        if (targetOcc != null && targetOcc.getImageSetID() > 0) {
            JOptionPane.showMessageDialog(this, "Selected taxon already has images assigned",
                    messageTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // If the target taxon has no occurrence in this analysis
            // then create one now.
            if (targetOcc == null) {
                // The new occurrence copies the source's situation, questionable flag, specimen
                // type, coarse, medium and fine counts and marker flag, and points at the moved
                // set.
                TaxonOcc.Builder builder = new TaxonOcc
                    .Builder(db, db.getTaxon(targetTaxon.getSpecID()),
                           sourceOcc.getSituation(),
                           sourceOcc.getQuestionable(),
                           sourceOcc.getSpecType())
                    .count(sourceOcc.getCoarse(), sourceOcc.getMedium(), sourceOcc.getFine())
                    .marker(sourceOcc.isMarker())
                    .imageSet(item.getImageSetID());
                itemSmpdtl.insertOccurrence(builder, itemWell.getWellID(), true);
            } else {
                // Change the occurrence to point to the transferred image
                targetOcc.updateImageSet(itemWell.getWellID(),
                        itemSmpdtl.getAnalyID(), itemSample.getSampID(),
                        item.getImageSetID());
            }

            // Next change the source occurrence to remove reference to the image
            sourceOcc.updateImageSet(itemWell.getWellID(),
                    itemSmpdtl.getAnalyID(), itemSample.getSampID(),
                    0);

            // The target occurrence is updated before the source is cleared, so a failure between
            // the two leaves the set linked to both rather than to neither. It is then dropped
            // from this gallery even though it still exists under the target taxon.
            gallery.removeImageSet(item);
            model.fireTableDataChanged();

            // Observers of the well are told which analysis changed.
            itemWell.notifyObservers(itemSmpdtl);
            
            JOptionPane.showMessageDialog(this, "Image set reassigned to " + (targetOcc == null ? "new" :"existing") + " occurrence of '" + targetTaxon + "'.", messageTitle, JOptionPane.INFORMATION_MESSAGE);
        }catch (SBException | SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }

    }

    private void jTableTaxonImageMousePressed(MouseEvent evt) {
        // Press and release are both passed on because which of them is the popup trigger depends
        // on platform.
        TableEventUtils.setRowSelectionPopup(jTableTaxonImage, evt, jPopupMenuImages);
    }

    private void jTableTaxonImageMouseReleased(MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(jTableTaxonImage, evt, jPopupMenuImages);
    }

    private void jMenuItemEditActionPerformed(ActionEvent evt) {
        // Delegates so the menu item gets the same selection and permission checks as the button.
        jButtonEditActionPerformed(evt);
    }

    private void jMenuItemDeleteActionPerformed(ActionEvent evt) {
        // Same delete flow, confirmations included, as the button.
        jButtonDeleteActionPerformed(evt);
    }

    private TaxonImageGalleryPrint createGalleryPrint() {
        // Starts from the stored print settings and overrides their sort only when the table's
        // first sort key is the Taxon or Caption column, e.g. a table sorted by Caption prints in
        // caption order; any other sort keeps the stored order.
        ImageGalleryPrintProperties printProperties = ImageGalleryPrintProperties.getDecodedProperties(db);
        // Use the table's primary sort column as the print sort order
        if (jTableTaxonImage.getRowSorter().getSortKeys().stream().findFirst().filter(sortKey -> sortKey.getColumn() == TableModelTaxonImage.COL_TAXON).isPresent()) {
            printProperties.setSortOrder(ImageGalleryPrintProperties.Sort.TAXON);
        } else if (jTableTaxonImage.getRowSorter().getSortKeys().stream().findFirst().filter(sortKey -> sortKey.getColumn() == TableModelTaxonImage.COL_CAPTION).isPresent()) {
            printProperties.setSortOrder(ImageGalleryPrintProperties.Sort.CAPTION);
        }
        return new TaxonImageGalleryPrint(this.model.gallery, printProperties, this.db.getTaxonService(), this.title);
    }
}
