/*
 * Shows a sortable table of genera in an internal frame, used for global edits such as setting
 * each genus colour. Genera come in through a selection dialog and leave with the Delete key. A
 * popup menu copies one genus colour and pastes it onto the selected genera. Cell edits reach the
 * genus service through the model's callback to updateGenus, and paste writes each genus through
 * the same service before a single commit. The frame listens to the genus service from
 * construction, so update and delete events keep the model in step, while copiedColour links the
 * copy and paste actions.
 */
package rensaza;

import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.GenusServiceListener;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.TableRowSorter;

import jsbchart.graphics.SBGraphics;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.taxa.GenusListener;

import util.table.ColorEditor;

/**
 * List of genera
 *
 * This is used for global data entry, e.g. setting genus colour, etc.
 */
public class InternalFrameGenera extends JInternalFrame implements GenusListener, GenusServiceListener {

    private final SBdb sbdb;
    /**
     * Built with this::updateGenus, so edits made in table cells are pushed to the genus service
     * rather than only changing the model.
     */
    private final GenusTableModel model;
    private final FrameTaxaDB parent;
    /**
     * Set only by Copy colour and null until then; paste does nothing while it is null and reuses
     * the last copy for any number of pastes.
     */
    private Color copiedColour;

    /**
     * Order matters: the model must exist before initComponents installs it on the table, and
     * setupTable and init both need the jTableGenera that initComponents creates.
     */
    public InternalFrameGenera(FrameTaxaDB parent, SBdb sbdb) {
        this.parent = parent;
        this.sbdb = sbdb;
        this.model = new GenusTableModel(this::updateGenus);
        initComponents();
        model.setupTable(jTableGenera, sbdb);
        init();
    }

    /**
     * With the row sorter installed, view row indexes differ from model indexes, so every lookup
     * below converts the selected row before asking the model.
     */
    private void init() {
        jTableGenera.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableGenera).attach();
        jTableGenera.setDragEnabled(true);
        jTableGenera.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        // The table still exports genera by drag through its transfer handler but has no drop
        // target; drops are handled by the frame's own handler.
        jTableGenera.setDropTarget(null);
        this.setTransferHandler(new TaxonTransferHandler(sbdb, null));

        // Custom colour editor for colour table cells
        ColorEditor.setUpColorEditor(jTableGenera);
        
        // From here genusUpdated and generaDeleted are called for service changes, including those
        // made by this frame.
        sbdb.getGenusService().addListener(this);
    }

    /**
     * Does nothing when no row is selected.
     */
    void clearSelected() {
        if (jTableGenera.getSelectedRowCount() == 0) {
            return;
        }
        // Collects all selected genera before changing anything, since removing rows one at a time
        // would shift the indexes still to be read; for example, with sorting, view rows 0 and 2
        // might map to model rows 4 and 1.
        List<Genus> toRemove = new LinkedList<>();
        int[] selection = jTableGenera.getSelectedRows();
        for (int i = 0; i < selection.length; i++) {
            toRemove.add(model.getGenus(jTableGenera.convertRowIndexToModel(selection[i])));
        }
        // An SQLException is only printed, and the rows are still removed from the table
        // afterwards.
        try {
            for (Genus genus: toRemove) {
                sbdb.getGenus(genus.getGenID()).deleteListener(this);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        model.remove(toRemove.stream().map(Genus::getGenID).toList());
        jTableGenera.clearSelection();
        model.fireTableDataChanged();
    }
    
    private void initComponents() {

        jPopupMenuGenera = new JPopupMenu();
        jMenuItemCopyColour = new JMenuItem();
        jMenuItemPasteColour = new JMenuItem();
        jToolBar1 = new JToolBar();
        jButtonSearch = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableGenera = new JTable();

        jMenuItemCopyColour.setText("Copy colour");
        jMenuItemCopyColour.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCopyColourActionPerformed(evt);
            }
        });
        jPopupMenuGenera.add(jMenuItemCopyColour);

        jMenuItemPasteColour.setText("Paste colour");
        jMenuItemPasteColour.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPasteColourActionPerformed(evt);
            }
        });
        jPopupMenuGenera.add(jMenuItemPasteColour);

        setClosable(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Genera");
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png"))); // NOI18N

        jToolBar1.setRollover(true);

        jButtonSearch.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_FindTaxon.png"))); // NOI18N
        jButtonSearch.setBorderPainted(false);
        jButtonSearch.setFocusable(false);
        jButtonSearch.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSearch.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSearch);

        jTableGenera.setModel(model);
        jTableGenera.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableGeneraKeyPressed(evt);
            }
        });
        jTableGenera.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableGeneraMouseClicked(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                jTableGeneraMouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTableGenera);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE))
        );

        pack();
    }

    private void jButtonSearchActionPerformed(ActionEvent evt) {
        search();
    }
    
    private void jTableGeneraMouseClicked(MouseEvent evt) {
        evaluatePopup(evt);
    }

    /**
     * Called from both click and release, because Swing platforms differ in which mouse event
     * reports the popup trigger. With no selection, the row under the cursor is selected first so
     * the menu actions have a target.
     */
    private void evaluatePopup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            if (jTableGenera.getSelectedRowCount() == 0) {
                // If nothing selected, select the item under the cursor
                int rowNumber = jTableGenera.rowAtPoint(evt.getPoint());
                jTableGenera.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
            }
            jPopupMenuGenera.show(evt.getComponent(), (int)evt.getPoint().getX(), (int)evt.getPoint().getY());
        }        
    }
    
    /**
     * Needs exactly one selected row, otherwise it only shows a message.
     */
    private void jMenuItemCopyColourActionPerformed(ActionEvent evt) {
        if (jTableGenera.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select one item to copy", "Genera", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = jTableGenera.getSelectedRow();
        if (row >= 0) {
            Genus genus = model.getGenus(jTableGenera.getRowSorter().convertRowIndexToModel(row));
            copiedColour = genus.getColour();
            // Builds a 10 by 10 image filled with the copied colour and sets it as the Paste
            // colour item's icon, so the menu shows what will be pasted.
            int size = 10;
            BufferedImage bufferedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedImage.createGraphics();
            AffineTransform t = new AffineTransform();
            t.scale(0.01f, 0.01f);
            g.transform(t);
            SBGraphics sbg = new SBGraphics(g, null, true, true);
            sbg.setColor(copiedColour);
            sbg.fillRect(0f, 0f, size, size);

            ImageIcon icon = new ImageIcon(bufferedImage);
            jMenuItemPasteColour.setIcon(icon);
        }        
    }

    /**
     * Each genus is copied into a new Genus with the new colour, and that copy is passed to the
     * service instead of changing the table's instance.
     */
    private void jMenuItemPasteColourActionPerformed(ActionEvent evt) {
        if (copiedColour == null) {
            return;
        }
        int[] rows = jTableGenera.getSelectedRows();
        try {
            List<Genus> toUpdate = new ArrayList<>();

            // All selected genera are gathered first, and only then is any update sent.
            for (int row: rows) {
                Genus genus = model.getGenus(jTableGenera.getRowSorter().convertRowIndexToModel(row));
                toUpdate.add(genus);
            }

            for (Genus genus: toUpdate) {
                Genus updated = new Genus(genus.getGenID());
                Genus.copyFields(updated, genus);
                updated.setColour(copiedColour);
                sbdb.getGenusService().updateGenus(genus.getGenID(), updated);
            }
            // One commit after every update, so an SQLException rolls back the whole paste. Other
            // runtime errors are shown through the parent frame without a rollback. The table is
            // refreshed in every case.
            sbdb.commit();
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error updating genus colour", e, parent);
        }
        model.fireTableDataChanged();
    }
    
    private void jTableGeneraMouseReleased(MouseEvent evt) {
        evaluatePopup(evt);
    }

    private void jTableGeneraKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            clearSelected();
        }
    }

    /**
     * The dialog is placed beside the right edge of this frame. Its selection is read after
     * setVisible returns and is passed to addGenera.
     */
    private void search() {
        DialogSelectGenus dialog = new DialogSelectGenus(parent, true, sbdb, false);
        dialog.setLocation(this.getX() + this.getWidth(), this.getY());
        dialog.setVisible(true);
        addGenera(dialog.getSelectedItems());
    }

    /**
     * A refresh fires only if the list grew. For example, adding 3 genera to a list of 5 fires
     * only if the size ends above 5, so a call that adds nothing triggers no refresh.
     */
    void addGenera(Collection<Genus> list) {
        int initialSize = model.genusList.size();
        for (Genus genus : list) {
            // Each genus gets its taxon count at once, so a row never appears without a count.
            model.addGenus(genus, sbdb.getTaxonService().getTaxonCountForGenus(genus.getGenID()));
        }

        if (model.genusList.size() > initialSize) {
            model.fireTableDataChanged();
        }

        // Then, on a worker thread, it loads the taxa of every listed genus, not only the new
        // ones, stores each recount in the model, and repaints the table.
        new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                for (Genus genus: model.getGenera()) {
                    sbdb.getTaxa(genus.getGenID());
                    model.updateNTaxa(genus, sbdb.getTaxonService().getTaxonCountForGenus(genus.getGenID()));
                }
                jTableGenera.repaint();
                return null;
            }
        }.execute();
    }

    /**
     * Receives cell edits from the model and sends them to the genus service. Runtime failures are
     * shown through the parent frame, and the table is not refreshed in that case.
     */
    private void updateGenus(Genus genus) {
        try {
            sbdb.getGenusService().updateGenus(genus.getGenID(), genus);
            model.fireTableDataChanged();
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error updating genus colour", e, parent);
        }
    }

    @Override
    public void onGenusDetailsUpdated(com.stratadata.model3.taxon.Genus genus) {
        // Event not handled
    }

    @Override
    public void onGenusSpeciesListUpdated(com.stratadata.model3.taxon.Genus genus, Collection<Integer> speciesAdded, Collection<Integer> speciesRemoved) {
        // Called when taxa added to genus
        if (model.genusList.contains(genus)) {
            repaint();
        } else {
            genus.deleteListener(this);
        }
    }

    @Override
    public void onGenusDelete(com.stratadata.model3.taxon.Genus genus) {
        // When the remove returns false, the genus was not in the table, so the frame only
        // unregisters from it; a real removal refreshes the table.
        boolean removed = model.genusList.remove(genus);
        if (!removed) {
            genus.deleteListener(this);
        } else {
            model.fireTableDataChanged();
        }
    }
    
    @Override
    public void genusUpdated(Genus updatedGenus) {
        // Service updates, including those sent by paste and cell edits, are passed to the model
        // so the matching row shows the stored values.
        model.updateGenus(updatedGenus);
    }

    @Override
    public void generaDeleted(Collection<Integer> deletedGenera) {
        // The deleted IDs are copied into a new list before the model removes the matching rows.
        model.remove(new ArrayList<>(deletedGenera));
    }

    /**
     * All Swing components are created in initComponents and stay null until the constructor calls
     * it.
     */
    private JButton jButtonSearch;
    private JMenuItem jMenuItemCopyColour;
    private JMenuItem jMenuItemPasteColour;
    private JPopupMenu jPopupMenuGenera;
    private JScrollPane jScrollPane1;
    private JTable jTableGenera;
    private JToolBar jToolBar1;
}
