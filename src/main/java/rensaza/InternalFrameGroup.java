/*
 * Shows one taxon group in an internal frame and keeps it current. The list holds the group's
 * taxa, fetched from the database and sorted by the chosen radio button, followed by the group's
 * genera. The frame observes the group and every listed taxon, so changes elsewhere refresh the
 * list, repaint it, or update the header and footer labels. Users can drag taxa, remove selected
 * members through a popup menu or the Delete key after a permission check and a confirmation, and
 * double-click a taxon to open its detail dialog. Activating the frame selects the same group in
 * the groups panel.
 */
package rensaza;

import com.stratadata.model3.Discipline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import rensaza.taxa.DialogTaxon;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import com.stratadata.model3.taxon.Genus;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.taxa.TaxonListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBPermissionException;
import util.exception.StackError;

/**
 * A window in which a Taxon Group is defined (i.e. the members)
 * or updated.
 * 
 */
public class InternalFrameGroup extends JInternalFrame
implements Observer, TaxonListener {
    
    /**
     * Holds one TaxonListMember wrapper per row, taxa first and then genera. Its indices are the
     * jListTaxa indices that the delete and double-click handlers read back. It is created by the
     * field initializer, so it already exists when initComponents installs it as the list model.
     */
    private final DefaultListModel taxaModel = new DefaultListModel();

    /**
     * Set to true for the span of refreshList and reset in a finally block, so it is false again
     * even when loading fails.
     */
    private boolean duringRefresh = false;
    private final SBdb db;
    private final TxGroup group;
    private final JPanelGroups jPanelGroups;
    /**
     * Used as the parent of the error dialog when refreshList fails.
     */
    FrameTaxaDB frameTaxa;

    /**
     * Creates new form InternalFrameGroup
     */
    public InternalFrameGroup(FrameTaxaDB frameTaxa, SBdb db, TxGroup group, JPanelGroups jPanelGroups) {
        // initComponents must run first, because init and setDetails write to the widgets it
        // creates. db and group must be assigned before init, because refreshList reads them.
        initComponents();
        this.db = db;
        this.group = group;
        this.jPanelGroups = jPanelGroups;
        this.frameTaxa = frameTaxa;
        init();
    }
    
    TxGroup getGroup() {return group;}

    /**
     * This is called when the membership of the Taxon Group changes
     * (obj is null), when a genus in the group changes (obj is a Genus),
     * or when the metadata for the group is updated
     * (e.g. name changed, colour changed).
     *
     */
    @Override
    public void update(Observable obs, Object obj) {
        // Notifications from any other Observable are ignored.
        if (obs == group) {
            if (obj == null) {
                // Membership of group changed: refresh list
                Taxon.SortOrder sort;
                // Reads the sort order from the radio buttons, so a membership change keeps the
                // order the user chose. Species is the fallback when neither Category nor Genus is
                // selected.
                if (jRadioButtonCategory.isSelected())
                    sort = Taxon.SortOrder.SORT_CATEGORY;
                else if (jRadioButtonGenus.isSelected())
                    sort = Taxon.SortOrder.SORT_GENUS;
                else
                    sort = Taxon.SortOrder.SORT_SPECIES;
                refreshList(sort);
            } else if (obj instanceof Genus) {
                // A genus change only needs a repaint, because the renderer fetches the genus
                // species count each time a cell is painted.
                jListTaxa.repaint();
            } else {
                // Group metadata changed
                setDetails();
            }
        }
    }    

    SBdb getDatabase() {return db;}

    /**
     * Fills the colour strip, the title, and the project label and icon from the group. A project
     * id of 0 or less shows "Global" with the global icon. A positive id shows the project's name,
     * looked up in the database, with the project icon.
     */
    private void setDetails() {
        jPanelColour.setBackground(group.getColour());
        setTitle("Group: " + group.getName());
        try {
            jLabelProject.setText((group.getProjID() > 0) ?
                db.getProject(group.getProjID()).getName() : "Global");
            jLabelProject.setIcon((group.getProjID() > 0) ?
                IconFactory.getIconProject() : IconFactory.getIconGlobal());
        } catch (SQLException sql) {
            // On a database error the project label keeps its previous text and icon. The modified
            // and discipline labels below are still refreshed.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        setModifiedLabel();
        refreshDisciplineLabel();
    }

    /**
     * Category order is loaded first, which matches the radio button that initComponents selects
     * by default.
     */
    private void init() {
        // Fill the list with the group members
        refreshList(Taxon.SortOrder.SORT_CATEGORY);
        // Set drag and drop of list
        jListTaxa.setDragEnabled(true);
        // The list is a drag source whose handler is bound to this database and group.
        jListTaxa.setTransferHandler(new TaxonTransferHandler(db, group));
        // Removing the list's own drop target means the list itself does not accept drops. The
        // frame gets its own handler for the same group on the next line.
        jListTaxa.setDropTarget(null);
        setTransferHandler(new TaxonTransferHandler(db, group));
        // From here on, update() receives this group's membership, genus and metadata
        // notifications.
        group.addObserver(this);
        setDetails();      
        taxaModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }
        });
        // Replaces the default renderer so genera appear in italics with a species count.
        jListTaxa.setCellRenderer(new TxGroupMbrRenderer(jListTaxa));
    }
    
    /**
     * Called for each taxon that refreshList registered this frame with. If the taxon has left the
     * group, the frame unregisters and returns without a repaint. If the membership check fails
     * with a database error, the error is shown and the labels and list are still refreshed.
     */
    @Override
    public void onTaxonDetailsUpdated(Taxon taxon) {
        try {
            if (!group.isMember(taxon.getSpecID(), 0)) {
                // Taxon is no longer in this group: stop listening to it
                taxon.deleteListener(this);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
        refreshDisciplineLabel();
        jListTaxa.repaint();
    }

    @Override
    public void onTaxonDelete(Taxon taxon) {
    }
    
    /**
     * A single JLabel is reused for every cell. Each call overwrites its font, text and colours,
     * so no state leaks from one row to the next.
     */
    private class TxGroupMbrRenderer extends JLabel implements ListCellRenderer {
        private final Font font;
        private final Font italicFont;
        TxGroupMbrRenderer(JList list) {
            font = list.getFont();
            italicFont = font.deriveFont(Font.ITALIC);
            // The label must be opaque, or the background set for selected rows would not be
            // drawn.
            setOpaque(true);
        }
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // If value is a genus
            if (value != null && value instanceof TaxonListMember
                    && ((TaxonListMember)value).object instanceof Genus) {
                // Genus rows are detected through the wrapped object, not the wrapper. The species
                // count is queried from the taxon service on every paint, so it stays current
                // without a list refresh.
                Genus genus = (Genus)((TaxonListMember)value).object;
                setFont(italicFont);
                setText(value.toString() + " (" +
                    db.getTaxonService().getTaxonCountForGenus(genus.getGenID())
                    + " species)");
            } else {
                setFont(font);
                // A null value renders as an empty row instead of failing.
                setText((value != null) ? value.toString() : "");
            }
            // Uses the list's own selection colours, so selected rows look the same as in a
            // default JList.
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }
    }

    /**
     * The audit text comes from the group's audit record formatted against this database.
     */
    private void setModifiedLabel() {
        jLabelModified.setText(group.getAudit().toString(db, false));
    }

    /**
     * Returns true if the given component is the taxa list
     * of this window.
     * 
     */
    boolean hasList(JComponent comp) {
        // Compares by identity, so only this frame's own list instance matches.
        return jListTaxa == comp;
    }
    
    /**
     * The count shown comes from the group, not from taxaModel, whose rows include the genera
     * appended after the taxa.
     */
    private void refreshSizeLabel() throws SQLException {
        int size = group.getSize();
        jLabelNTaxa.setText("" + size);
    }
    
    /**
     * The label is hidden when the group has no discipline. On a database error it shows "Error"
     * and keeps its current visibility.
     */
    private void refreshDisciplineLabel() {
        try {
            Discipline discipline = group.getDiscipline(db);
            jLabelDiscipline.setVisible(discipline != null);
            if (discipline != null) {
                jLabelDiscipline.setText(discipline.getAdj());
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
            jLabelDiscipline.setText("Error");
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        buttonGroupSort = new ButtonGroup();
        jPopupMenuGroup = new JPopupMenu();
        jMenuItemDeleteSelected = new JMenuItem();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        // The list is an SBList created here and installed in the scroll pane below.
        jListTaxa = new SBList(true);
        jLabelNTaxa = new JLabel();
        jPanelColour = new JPanel();
        jLabel3 = new JLabel();
        jRadioButtonCategory = new JRadioButton();
        jRadioButtonSpecies = new JRadioButton();
        jRadioButtonGenus = new JRadioButton();
        jLabelModified = new JLabel();
        jLabelProject = new JLabel();
        jLabelDiscipline = new JLabel();

        jMenuItemDeleteSelected.setText("Remove");
        jMenuItemDeleteSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDeleteSelectedActionPerformed(evt);
            }
        });
        jPopupMenuGroup.add(jMenuItemDeleteSelected);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // The frame icon is loaded from the classpath resources.
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/frameicon/16Taxa.png")));
        setMinimumSize(new Dimension(280, 250));
        setPreferredSize(new Dimension(400, 150));
        setVisible(true);
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
                formInternalFrameActivated(evt);
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        jLabel1.setText("Taxa:");

        jListTaxa.setBorder(BorderFactory.createLineBorder(new Color(255, 255, 255), 2));
        // The model set here is the same taxaModel instance that refreshList clears and fills.
        jListTaxa.setModel(taxaModel);
        jListTaxa.setToolTipText("Drag and drop taxa to edit groups, hold CTRL and drag to copy");
        // Both press and release go to evaluatePopup, because Swing reports the popup trigger on
        // press on some platforms and on release on others.
        jListTaxa.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jListTaxaMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jListTaxaMouseReleased(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                jListTaxaMouseClicked(evt);
            }
        });
        // The Delete key reuses the popup menu's remove action.
        jListTaxa.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jListTaxaKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jListTaxa);

        jLabelNTaxa.setFont(jLabelNTaxa.getFont().deriveFont(jLabelNTaxa.getFont().getStyle() | Font.BOLD, jLabelNTaxa.getFont().getSize()+1));
        jLabelNTaxa.setText("jLabel3");

        GroupLayout jPanelColourLayout = new GroupLayout(jPanelColour);
        jPanelColour.setLayout(jPanelColourLayout);
        jPanelColourLayout.setHorizontalGroup(
            jPanelColourLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 264, Short.MAX_VALUE)
        );
        jPanelColourLayout.setVerticalGroup(
            jPanelColourLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 16, Short.MAX_VALUE)
        );

        jLabel3.setText("Sort by:");

        buttonGroupSort.add(jRadioButtonCategory);
        // This default must match the SORT_CATEGORY order that init loads first. Otherwise a later
        // membership refresh would switch the order.
        jRadioButtonCategory.setSelected(true);
        jRadioButtonCategory.setText("Category");
        jRadioButtonCategory.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonCategory.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonCategory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCategoryActionPerformed(evt);
            }
        });

        buttonGroupSort.add(jRadioButtonSpecies);
        jRadioButtonSpecies.setText("Species");
        jRadioButtonSpecies.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonSpecies.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonSpecies.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonSpeciesActionPerformed(evt);
            }
        });

        buttonGroupSort.add(jRadioButtonGenus);
        jRadioButtonGenus.setText("Genus");
        jRadioButtonGenus.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonGenus.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonGenus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonGenusActionPerformed(evt);
            }
        });

        jLabelModified.setForeground(new Color(102, 102, 102));
        // Placeholder text that setDetails replaces during construction.
        jLabelModified.setText("Modified by: On:");

        jLabelProject.setForeground(new Color(102, 102, 102));
        jLabelProject.setText("Project label");

        jLabelDiscipline.setForeground(new Color(102, 102, 102));
        jLabelDiscipline.setText("Microfaunal");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelColour, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jRadioButtonCategory)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonSpecies)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jRadioButtonGenus)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelNTaxa)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabelModified))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jLabelDiscipline)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabelProject)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanelColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(10, 10, 10)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jRadioButtonCategory)
                    .add(jRadioButtonSpecies)
                    .add(jRadioButtonGenus))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelProject)
                    .add(jLabelDiscipline))
                .add(1, 1, 1)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelNTaxa)
                    .add(jLabel1)
                    .add(jLabelModified))
                .addContainerGap())
        );

        // Sizes the frame to its layout's preferred sizes.
        pack();
    }// </editor-fold>                        

    /**
     * Rebuilds the whole model from the database. The taxa are copied into a LinkedList so
     * Taxon.sort can reorder them. Each taxon is wrapped and appended, and this frame registers as
     * its listener. The genera are then appended without sorting. Finally the count, discipline
     * and modified labels are refreshed. Example: two taxa and one genus give three rows, with the
     * genus last.
     */
    private void refreshList(Taxon.SortOrder sortOrder) {
        duringRefresh = true;
        try {
            // Get a LinkedList for sorting
            Collection<Taxon> c = db.getTxGroupTaxa(group, false);
            LinkedList<Taxon> list = new LinkedList<>(c);
            Taxon.sort(list, sortOrder);
            // Add taxa to the list model
            taxaModel.clear();
            for (Taxon taxon : list) {
                taxaModel.addElement(new TaxonListMember(taxon));
                // Registration lets onTaxonDetailsUpdated repaint the list or drop a taxon that
                // has left the group.
                taxon.registerListener(this);
            }
            // Add genera
            for (Genus genus : db.getTxGroupGenera(group)) {
                taxaModel.addElement(new TaxonListMember(genus));
            }
            jListTaxa.repaint();
            refreshSizeLabel();
            refreshDisciplineLabel();
            setModifiedLabel();
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error refreshing group window", ex, frameTaxa);
        } finally {
            duringRefresh = false;
        }
    }

    /**
     * Each sort button reloads the members from the database, not just reorders the rows already
     * in the model.
     */
    private void jRadioButtonCategoryActionPerformed(ActionEvent evt) {                                                     
        refreshList(Taxon.SortOrder.SORT_CATEGORY);
    }                                                    

    private void jRadioButtonSpeciesActionPerformed(ActionEvent evt) {                                                    
        refreshList(Taxon.SortOrder.SORT_SPECIES);
    }                                                   

    private void jRadioButtonGenusActionPerformed(ActionEvent evt) {                                                  
        refreshList(Taxon.SortOrder.SORT_GENUS);
    }                                                 

    private void jListTaxaMouseReleased(MouseEvent evt) {                                        
        evaluatePopup(evt);
    }                                       

    private void jListTaxaMousePressed(MouseEvent evt) {                                       
        evaluatePopup(evt);
    }                                      

    /**
     * Acts only when the event is the platform's popup trigger. With two or more rows selected,
     * the selection is kept, so all of them can be removed together. Otherwise the row under the
     * mouse is selected. Example: with three rows selected, a right-click on a fourth row keeps
     * the three selected.
     */
    private void evaluatePopup(MouseEvent evt) {
       if (evt.isPopupTrigger()) {
            // If List has >= 2 items selected, don't alter selection
            if (jListTaxa.getSelectedIndices().length <= 1) {
                // Only one selected, so select the one over which the mouse event occurred
                jListTaxa.setSelectedIndex(jListTaxa.locationToIndex(evt.getPoint()));
            }
            // Display the Pop-up Menu
            Point popupPoint = evt.getPoint();
            // The menu opens at the click coordinates, which are relative to the component that
            // received the event.
            jPopupMenuGroup.show(evt.getComponent(), (int)popupPoint.getX(), (int)popupPoint.getY());
        }
    }

    /**
     * The write check runs before the user is asked anything. If it is denied, the group's denial
     * reason is shown and nothing is removed. If the check fails with a database error, the error
     * is shown and the handler goes on to the confirmation.
     */
    private void jMenuItemDeleteSelectedActionPerformed(ActionEvent evt) {                                                        
        // Check permission in current project
        try {
            if (!group.canWrite(db, null)) {
                JOptionPane.showMessageDialog(this, group.getDeniedReason(db, "group", false), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error getting group permissions", sql, db);
        }
        // Confirm removal from group
        int[] selection = jListTaxa.getSelectedIndices();
        String msg = "Really remove";
        // Example: with three rows selected, the message reads "Really remove these 3 items from
        // the group?". An empty selection takes the singular wording.
        if (selection.length > 1)
            msg += " these " + selection.length + " items ";
        else
            msg += " this item ";
        msg += " from the group?";
        // 0 is JOptionPane.YES_OPTION. Choosing No or closing the dialog returns without any
        // change.
        if (JOptionPane.showConfirmDialog(this, msg, getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0) {
            return;
        }
        List<TaxonListMember> toDelete = new LinkedList<>();
        // Walks the selection from the highest index down and collects wrappers, not indices. The
        // model is later edited by element, so shifting indices cannot pick the wrong row.
        for (int i = selection.length-1; i >= 0;  i--) {
            TaxonListMember taxon = (TaxonListMember)taxaModel.get(selection[i]);
            toDelete.add(taxon);
        }
        // Remove selected items
        List<Taxon> toDeleteTaxa = new LinkedList<>();
        List<Genus> toDeleteGenera = new LinkedList<>();
        // Splits the wrappers by the object they hold, because the group removes taxa and genera
        // through separate calls.
        for (TaxonListMember element : toDelete) {
            if (element.object instanceof Taxon)
                toDeleteTaxa.add((Taxon)element.object);
            else if (element.object instanceof Genus)
                toDeleteGenera.add((Genus)element.object);
        }
        try {
            // Taxa are removed before genera, and the commit runs only if both calls succeed. A
            // permission failure shows its message, and a database error shows a stack dialog.
            group.deleteTaxa(toDeleteTaxa);
            group.deleteGenera(toDeleteGenera);
            db.commit();
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // Each collected wrapper is removed from the model by equality.
        for (TaxonListMember mbr : toDelete) {
            taxaModel.removeElement(mbr);
        }
        jListTaxa.repaint();
    }                                                       

    private void formInternalFrameActivated(InternalFrameEvent evt) {                                            
        // Keeps the groups panel's selection in step with whichever group frame is active.
        jPanelGroups.setSelectedGroup(group);
    }                                           

    /**
     * A click count above one is treated as a double click. The row opened is the current
     * selection, set by the first click, not the row at the click point. Genus rows are ignored.
     */
    private void jListTaxaMouseClicked(MouseEvent evt) {                                       
        // Check for double click
        if (evt.getClickCount() > 1) {
            // Get element over which the click was made
            if (jListTaxa.getSelectedIndex() < 0)
                return;
            Object o = ((TaxonListMember)taxaModel.get(jListTaxa.getSelectedIndex())).object;
            // Don't respond to click on a Genus object
            if (!(o instanceof Taxon))
                return;
            Taxon taxon = (Taxon)o;
            try {
                // Find a taxa database frame in the ancestors
                Container parent = getParent();
                while (!(parent instanceof FrameTaxaDB)) {
                    parent = parent.getParent();
                    if (parent == null)
                        throw new IllegalStateException("No TaxaDB container parent in InternalFrameGroup");
                }
                // The dialog opens for the selected taxon and is centred on this frame's
                // container.
                DialogTaxon dialog = new DialogTaxon((FrameTaxaDB)parent, true, db, taxon, false, ((FrameTaxaDB)parent).parent.getChartManager());
                dialog.setLocationRelativeTo(getParent());
                dialog.setVisible(true);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        }
    }                                      

    private void jListTaxaKeyPressed(KeyEvent evt) {                                     
        // Passes a null event, which the delete handler never reads.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE)
            jMenuItemDeleteSelectedActionPerformed(null);
    }                                    

    // Variables declaration - do not modify                     
    private ButtonGroup buttonGroupSort;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabelDiscipline;
    private JLabel jLabelModified;
    private JLabel jLabelNTaxa;
    private JLabel jLabelProject;
    /**
     * Assigned an SBList in initComponents and backed by taxaModel.
     */
    private JList jListTaxa;
    private JMenuItem jMenuItemDeleteSelected;
    private JPanel jPanelColour;
    private JPopupMenu jPopupMenuGroup;
    private JRadioButton jRadioButtonCategory;
    private JRadioButton jRadioButtonGenus;
    private JRadioButton jRadioButtonSpecies;
    private JScrollPane jScrollPane1;
    // End of variables declaration                   
}
