/*
 * Builds and runs the taxonomic dictionary window: a project selector above a split pane whose
 * left side stacks the groups panel over the sets panel and whose right side is a desktop pane
 * holding the taxa list plus any group, event dictionary, genera, composite standard and chart
 * internal frames. Most menu and toolbar handlers only pass the request on to those panels and
 * frames; the rest open dialogs, write files, or change the database through the shared sbdb and
 * end with commit, or with doRollback when a step fails. The chosen project and the global-project
 * flag are saved through Lastval on every project change and restored by init. init must run after
 * initComponents, because it reads the widgets that method creates. Imports parse a file into a
 * separate SBdb workspace and then take the user through matching dialogs before the final commit.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.image.ZipFileImageLoader;
import com.stratadata.model3.ws.Workspace;
import com.stratadata.model3.ws.WorkspaceExportHelper;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;

import rensaza.io.DialogCSVExporOptions;
import rensaza.model2.event.InternalFrameCmpStd;
import rensaza.model2.taxon.DialogCategories;
import rensaza.sbdb.ProjectUtils;
import rensaza.slidestore.DialogCabinet;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.uiutil.icon.IconFactory;
import rensaza.uiutil.waitcursor.WaitCursorListenerFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.SBFrame;
import rensaza.util.UserPrefsHelper;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.DEXFile;
import model3.InterpHdr;
import model3.Lastval;
import model3.Lithdesc;
import model3.SBEvent;
import model3.SBRestrictable;
import model3.SBdb;
import model3.SynonymScheme;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;
import model3.project.Project;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.xml.sax.SAXParseException;

import util.FilePathUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.CellFormat;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;
import util.status.SbugsStatus;

/**
 * Taxon dictionary frame. Displays all taxa ever used (unless filtered)
 * 
 */
public class FrameTaxaDB extends SBFrame {

    /**
     * Database handle shared with every panel, internal frame and dialog built here. Each handler
     * that writes through it ends with commit, or with doRollback when a step throws, so changes
     * from one user action are stored or dropped together.
     */
    private final SBdb sbdb;
    /**
     * Owning main window, passed in by the caller. The overridden getParent returns it, and
     * handlers use it for the chart manager when opening chart templates, listing groups not in
     * charts and deleting unused events.
     */
    final FrameRensaza parent;
    /**
     * The taxa list frame is created once in the constructor and added to the desktop in init.
     * closeActiveWindow never closes it, so most taxon menu items can call it without a null
     * check.
     */
    private final InternalFrameTaxa frameTaxa;

    /**
     * These three frames are created lazily by their menu handlers and stay null until first
     * opened. frameChart is set back to null when its last template tab closes, so the next open
     * starts a new chart frame.
     */
    private InternalFrameGenera frameGenera = null;
    private InternalFrameEventDict frameEvents = null;
    private InternalFrameChart frameChart = null;

    /**
     * Left-hand panels, built in the constructor and placed in the vertical split pane by init.
     * Each receives this frame, and each is reloaded on every project change.
     */
    private final JPanelSets jPanelSets;
    private final JPanelGroups jPanelGroups;

    /**
     * Model behind the project combo box, set in initComponents. It holds two String entries, the
     * all-projects and global options, followed by Project objects, so code that reads the
     * selection checks the type with instanceof.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();

    private static final String EXPORT_IMAGE_QUESTION = "Export taxon images for type specimens?";
    /**
     * Lastval keys that keep the project selection between sessions: a project id (0 for a
     * non-project entry) and "Y" or "N" for the global-project check box.
     */
    private static final String LASTVAL_PROJ_STRING = "TAXADBPROJ";
    private static final String LASTVAL_PROJ_GLOBAL_STRING = "TAXADBPRGL";

    /**
     * Text of the two fixed combo entries. showAllProjects and setProject find them by string
     * equality, so the combo must show exactly these strings.
     */
    private static final String GLOBAL_PROJECT_OPTION = "Global";
    private static final String ALL_PROJECT_OPTION = "<all>";

    /**
     * Import kinds passed to importFile. They are final ints with constant initialisers, so the
     * switch in importFile can use them as case labels. Any other value is handled as a taxon or
     * synonymy list import.
     */
    final int IMPORT_GROUP = 1;
    final int IMPORT_SET = 2;
    final int IMPORT_LIST = 3;

    /**
     * initComponents runs first because init, called last, uses the widgets it creates. The taxa
     * frame and both panels are also built before init, since init adds and loads them.
     * SQLException from that loading is passed to the caller.
     */
    public FrameTaxaDB(FrameRensaza parent, SBdb sbdb) throws SQLException {
        initComponents();

        this.sbdb = sbdb;
        this.parent = parent;

        frameTaxa = new InternalFrameTaxa(this, sbdb);
        jPanelSets = new JPanelSets(this, sbdb);
        jPanelGroups = new JPanelGroups(this, sbdb);
        init();
    }

    @Override
    public FrameRensaza getParent() {
        // Returns the owner given to the constructor, typed as FrameRensaza, rather than the AWT
        // container parent that Component.getParent would normally return.
        return parent;
    }

    /**
     * @return true if all projects option selected
     */
    boolean showAllProjects() {
        // Only the all-projects String counts. A Project selection, the global String or an empty
        // combo (null) all give false.
        Object o = jComboBoxProject.getSelectedItem();
        if (o instanceof String) {
            return Objects.equals(o, ALL_PROJECT_OPTION);
        }
        return false;
    }

    /**
     * 
     * @return Project ID to show
     */
    int getProjID() {
        // A Project selection gives its id. Either String option, or no selection, gives 0. This
        // means the all-projects and global entries both come back as 0 here.
        final Object o = jComboBoxProject.getSelectedItem();
        if (o instanceof Project) {
            return ((Project) o).getID();
        }
        return 0;
    }

    /**
     * @return true if global project is to be shown
     */
    boolean showGlobal() {
        // The check box starts selected in initComponents; init may then change it from the stored
        // "Y" or "N" value.
        return jCheckBoxMenuItemViewGlobal.isSelected();
    }

    /**
     * Fill combo box contents
     * 
     * @throws SQLException
     */
    private void init() throws SQLException {
        setTitle("Taxonomic Database - StrataBugs");
        this.setIcons();

        // The groups panel takes the upper part of the vertical split and the sets panel the lower
        // part. Because resize weight is 0.8, most extra height goes to the groups panel.
        jSplitPane2.setBottomComponent(jPanelSets);
        jSplitPane2.setTopComponent(jPanelGroups);

        // setBounds sets the size the frame returns to when un-maximised. The extended state then
        // opens it maximised, and the minimum size keeps the toolbar, project selector and desktop
        // usable.
        setBounds(0, 0, 1000, 728); // initial size
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setMinimumSize(new Dimension(850, 420));
        jSplitPane2.setMinimumSize(new Dimension(200, 0));
        jDesktopPane.setMinimumSize(new Dimension(625, 0));

        // A proportional location of 0.01 pushes the divider almost all the way left. The
        // 200-pixel minimum width on the left split pane stops it there, so the groups and sets
        // panels stay visible.
        jSplitPane1.setDividerLocation(0.01);// as far left as possible (but not zero width)

        // The taxa frame is the first internal frame on the desktop. createInternalFrameGroup
        // later uses its width to place group windows to its right.
        jDesktopPane.add(frameTaxa);
        frameTaxa.setVisible(true);

        // The combo is filled before the stored selection is restored. If the stored id is
        // positive but getProject returns null, the selection stays on the first entry that
        // fillProjectCombo added, the all-projects option. Since projectChange stores 0 for both
        // String options, a stored 0 always comes back as the global option.
        fillProjectCombo();
        int lastProjID = Lastval.getInt(sbdb, LASTVAL_PROJ_STRING);
        if (lastProjID > 0) {
            Project project = sbdb.getProject(lastProjID);
            if (project != null) {
                jComboBoxProject.setSelectedItem(project);
            }
        } else {
            jComboBoxProject.setSelectedItem(GLOBAL_PROJECT_OPTION);
        }

        // Starts with the project column off even though initComponents selected it. This item
        // uses an ActionListener, which setSelected does not fire, so the panel's column handler
        // is not called here.
        jCheckBoxMenuItemShowProjectColumn.setSelected(false); // initial default OFF

        // An empty string means no value was stored yet, and the initComponents default (selected)
        // is kept. The check box's ItemListener is already attached, so if this call changes the
        // state, projectChange runs at once.
        String showGlobal = Lastval.getString(sbdb, LASTVAL_PROJ_GLOBAL_STRING);
        if (!showGlobal.isEmpty()) {
            jCheckBoxMenuItemViewGlobal.setSelected(showGlobal.equals("Y"));
        }
        // The listener is added only after the stored selection is restored, so restoring does not
        // reload the panels or write Lastval again. Only SELECTED events are handled, because each
        // change also fires a DESELECTED event for the old item, and handling both would reload
        // twice.
        jComboBoxProject.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    projectChange();
                }
            }
        });
        // Keeps the combo up to date when sbdb announces a Project. Entries are compared by
        // identity. If the announced Project object is not already in the list, the combo is
        // rebuilt and the previous selection is put back. Notifications from other sources, or
        // with any other argument, are ignored.
        sbdb.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // notified when a change occurs to project (i.e. added/changed)
                if (o != sbdb) {
                    return;
                }
                if (arg instanceof Project) {
                    boolean found = false;
                    for (int i = 0; i < jComboBoxProject.getItemCount(); i++) {
                        if (jComboBoxProject.getItemAt(i) == arg) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // need to refresh list
                        Object o2 = jComboBoxProject.getSelectedItem();
                        fillProjectCombo();
                        jComboBoxProject.setSelectedItem(o2);
                    }
                }
            }
        });

        // Initial load of the two panels for the restored project. After this point, projectChange
        // is the only place in this class that reloads them.
        jPanelGroups.loadGroups();
        jPanelSets.loadSets();

        // For a database the user cannot write to, menu items that add, import, export, insert
        // into or delete groups, sets and taxa are disabled. Other items keep their state from
        // initComponents.
        if (!SBRestrictable.canWrite(sbdb)) {
            jMenuItemDelete.setEnabled(false);

            jMenuItemImportGroup.setEnabled(false);
            jMenuItemImportSet.setEnabled(false);
            jMenuItemExportGroup.setEnabled(false);
            jMenuItemExportSet.setEnabled(false);
            jMenuItemGroupInsertWell.setEnabled(false);
            jMenuItemDeleteGroup.setEnabled(false);
            jMenuItemAddGroup.setEnabled(false);

            jMenuItemSetDelete.setEnabled(false);
        }

        // On the Mac platform, the combo gets the pop-down client property, and two menu labels
        // get different text.
        if (FrameRensaza.isMacPlatform()) {
            this.jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

            jMenuHelp.setText("Help ");
            jMenuItemExit.setText("Close Taxonomic Database");
        }

        initGroupFilterMenu();

        // This menu item is created here rather than in initComponents and is added last to the
        // Groups menu, after the legacy-charts item. Its field is therefore null until init has
        // run.
        jMenuItemGroupSetUsages = new JMenuItem();
        jMenuItemGroupSetUsages.setText("Show sets...");
        jMenuItemGroupSetUsages.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupSetUsagesActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupSetUsages);
    }

    /**
     * Initialise discipline filter menu (all disciplines)
     */
    private void initGroupFilterMenu() {

        // The array is one longer than Discipline.values() and the values are copied starting at
        // index 1, leaving index 0 null. With N disciplines this gives N+1 items, starting with a
        // "None" item that calls filterGroups(null).
        Discipline[] disciplines = new Discipline[Discipline.values().length + 1];
        System.arraycopy(Discipline.values(), 0, disciplines, 1, Discipline.values().length);
        for (final Discipline disc : disciplines) {
            JCheckBoxMenuItem discItem = new JCheckBoxMenuItem(disc != null ? disc.getNoun() : "None");

            ActionListener filterAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    filterGroups(disc);
                }
            };
            // The filter action is wrapped so that the wait-cursor factory handles the cursor for
            // this frame while filterGroups reloads the groups.
            ActionListener filterActionCurosrWrapper = WaitCursorListenerFactory.createListener(this, filterAction);
            discItem.addActionListener(filterActionCurosrWrapper);

            // All items share one ButtonGroup, so picking a discipline clears the previous choice
            // and only one filter is active at a time.
            buttonGroupGroupDiscFilter.add(discItem);
            jMenuGroupDiscFilter.add(discItem);

            discItem.setSelected(disc == null); // 'None' selected by default
        }
    }

    /**
     * Set icons for this frame
     */
    private void setIcons() {
        // The frame icon is always set from the SVG. The toolbar buttons keep the PNG icons from
        // initComponents unless the session asks for high-resolution icons; in that case they are
        // replaced with SVG icons loaded in the background, most of them at size 24.
        setMultiResIconImage("frameTaxa.svg");

        if (SbugsSession.getSession().useHiResIcons()) {
            IconFactory.setButtonIconsInBackground(
                    List.of(
                            new IconFactory.ButtonIconInfo(jButtonTaxonAdd, "FrameTaxa_AddTaxon.svg"),
                            new IconFactory.ButtonIconInfo(jButtonTaxonSearch, "findTaxon.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonTaxonEdit, "FrameTaxa_EditTaxon.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonGroupAdd, "FrameTaxa_AddGroup.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonGroupEdit, "FrameTaxa_EditGroup.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonCloseWindow, "windowClose.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonCascade, "windowCascade.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonOverlay, "overlay.svg", 24),
                            new IconFactory.ButtonIconInfo(jButtonOpenTemplate, "openSchemeTemplate.svg", 24))
            );
        }
    }

    /**
     * Fill the project combo with the 'all' and 'global' options and the projects. Show an error dialog if unable to
     * load the projects
     */
    private void fillProjectCombo() {
        // Calling removeAllItems on the combo clears projectModel, because it is the combo's
        // model. The two String options are added first, so they always stay at index 0 and 1,
        // ahead of the projects that ProjectUtils appends.
        jComboBoxProject.removeAllItems();
        projectModel.addElement(ALL_PROJECT_OPTION);
        projectModel.addElement(GLOBAL_PROJECT_OPTION);
        try {
            // If loading the projects throws a RuntimeException, an error dialog is shown and the
            // combo keeps only the two String options.
            ProjectUtils.loadProjectCombo(sbdb, projectModel, false);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error loading projects", e, this);
        }
    }

    /**
     * Project choice changed - reload groups, sets etc
     */
    private void projectChange() {
        try {
            // The panels are reloaded before the selection is stored, so the display follows the
            // new choice even if the later Lastval write or commit fails. A SQLException from any
            // step is shown in a dialog.
            jPanelGroups.loadGroups();
            jPanelSets.loadSets();

            final Object o = jComboBoxProject.getSelectedItem();
            // Stores the project id, or 0 for either String option, together with "Y" or "N" for
            // the global check box. Both values are committed at once so that init can restore
            // them next session.
            Lastval.putInt(sbdb, LASTVAL_PROJ_STRING, o instanceof Project ? ((Project) o).getID() : 0);
            Lastval.putString(sbdb, LASTVAL_PROJ_GLOBAL_STRING, showGlobal() ? "Y" : "N");
            sbdb.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    public boolean isProjectCurrentlyVisible(int projectId) {
        // Worked cases: with the all-projects option selected, every id is visible. With project 7
        // selected and global shown, ids 0 and 7 are visible but 5 is not. With the global option
        // selected, getProjID is 0, so id 0 is visible even when the global check box is off.
        if (showAllProjects()) {
            return true;
        } else if (projectId == 0 && showGlobal()) {
            return true;
        } else {
            return getProjID() == projectId;
        }
    }

    /**
     * Set project (from user selection)
     * 
     * @param projID
     */
    void setProject(int projID) {
        // Because getProjID returns 0 for both String options, setProject(0) returns here whenever
        // either of them is selected, so it does not switch from the all-projects option to the
        // global option.
        if (projID == getProjID()) {
            return; // no change
        }
        try {
            if (projID > 0) {
                // Changing the selection fires the combo's item listener, which reloads the panels
                // and stores the new project through projectChange.
                jComboBoxProject.setSelectedItem(sbdb.getProject(projID));
            } else {
                jComboBoxProject.setSelectedItem(GLOBAL_PROJECT_OPTION);
            }

            // show balloon tip
            BalloonTipStyle style = new EdgedBalloonStyle(new Color(255, 255, 204), Color.BLACK);
            // A pale-yellow tip anchored on the combo box tells the user that another window
            // changed the project. It closes itself after 5000 milliseconds.
            BalloonTip bTip = new BalloonTip(jComboBoxProject, "Project changed", style, false);
            TimingUtils.showTimedBalloon(bTip, 5000);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Get internal frame for specified group
     * 
     * @param group
     * @return associated frame or null
     */
    InternalFrameGroup getGroupFrame(TxGroup group) {
        // Checks every desktop frame for the exact class InternalFrameGroup, so subclasses are not
        // matched. Groups are compared by reference, so a null group matches a frame whose
        // getGroup() is null. The first match in desktop order is returned, or null if there is
        // none.
        JInternalFrame[] frames = jDesktopPane.getAllFrames();
        for (JInternalFrame frame : frames) {
            if (frame.getClass().equals(InternalFrameGroup.class)) {
                InternalFrameGroup groupFrame = (InternalFrameGroup) frame;
                if (groupFrame.getGroup() == group) {
                    return groupFrame;
                }
            }
        }
        return null;
    }

    /**
     * Remove internal frame window for specified group
     * 
     * @param group
     */
    void removeInternalFrameGroup(TxGroup group) {
        try {
            // Does nothing when no frame shows the group. Otherwise the frame is taken off the
            // desktop and disposed, and then validate and repaint make the desktop redraw without
            // it.
            InternalFrameGroup groupFrame = getGroupFrame(group);
            if (groupFrame != null) {
                jDesktopPane.remove(groupFrame);
                groupFrame.dispose();
                jDesktopPane.validate();
                jDesktopPane.repaint();
            }
        } catch (RuntimeException ex) {
            // A RuntimeException during removal is only printed to standard output; the caller is
            // not told.
            System.out.println("Exception removing internal group frame: " + ex.getMessage());
        }
    }

    /**
     * Create internal frame for specified group. If a frame for it already exists and is iconified, restore it first
     * 
     * @param group
     * @return true - frame created
     */
    boolean createInternalFrameGroup(TxGroup group) {

        // restore previous instance if iconified
        InternalFrameGroup groupFrame = getGroupFrame(group);
        // If a window for the group exists and is minimised to an icon, it is restored first. A
        // veto of that change is logged at SEVERE and the method carries on.
        if (groupFrame != null && groupFrame.isIcon()) {
            try {
                groupFrame.setIcon(false);
            } catch (PropertyVetoException ex) {
                Logger.getLogger(FrameTaxaDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The new frame is added and selected before it is sized. This matters to createMenu,
        // which reads the desktop's selected frame right after this method returns.
        JInternalFrame frame = new InternalFrameGroup(this, sbdb, group, jPanelGroups);
        jDesktopPane.add(frame);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        frame.setTitle("Group: " + group.getName());

        JInternalFrame[] frames = jDesktopPane.getAllFrames();
        // Each frame is placed 24 pixels further down and right per frame on the desktop, and
        // shifted right past the taxa frame when that frame is showing. Example: with two frames
        // in total and a 400-pixel-wide taxa frame, margin is 24, x is 2 + 24 + 400 = 426 and y is
        // 2 + 24 = 26.
        int margin = 24 * (frames.length - 1);
        int xMargin = margin;
        if (frameTaxa.isShowing()) {
            xMargin += frameTaxa.getWidth();
        }
        // The size is a quarter of the desktop width and two thirds of its height, each less 24
        // pixels. Example: a 1200 x 900 desktop gives a 276 x 576 frame.
        int width = jDesktopPane.getBounds().width * 1 / 4 - 24;
        int height = jDesktopPane.getBounds().height * 2 / 3 - 24;
        frame.setBounds(frames.length + xMargin, frames.length + margin, width, height);
        setCursor(Cursor.getDefaultCursor());
        return true;
    }

    /**
     * Add new item to 'View' menu (i.e. new open frame)
     */
    private void createMenu() {

        // Requires a selected internal frame. Its title becomes the text of a new checked entry in
        // the View menu, and menuItemActionPerformed later uses that text to find the frame again.
        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(frame.getTitle(), true);
        jMenuWindows.add(menuItem);
        // Putting the entry in buttonGroupWindows means only one window entry is checked at a
        // time, which is the one menuItemActionPerformed looks for.
        buttonGroupWindows.add(menuItem);
        menuItem.addActionListener((ActionEvent evt) -> {
            menuItemActionPerformed(evt);
        });
    }

    /**
     * Change window position
     * 
     * @param evt
     */
    private void menuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JInternalFrame[] frames = jDesktopPane.getAllFrames();
        JCheckBoxMenuItem item = null;
        // Scans the View menu for the first JCheckBoxMenuItem that is checked. JMenu.getItem
        // returns null for separators, so those are skipped, and plain JMenuItems fail the
        // exact-class test. If nothing is checked, the method returns without selecting anything.
        for (int m = 0; m < jMenuWindows.getItemCount(); m++) {
            if (jMenuWindows.getItem(m) != null) {
                JMenuItem menuItem = jMenuWindows.getItem(m);
                if (menuItem.getClass()
                        == JCheckBoxMenuItem.class) {
                    item = (JCheckBoxMenuItem) menuItem;
                    if (item.isSelected()) {
                        break;
                    } else {
                        item = null;
                    }
                }
            }
        }
        if (item == null) {
            return;
        }

        // Frames are matched by title text, not by reference. Every frame whose title equals the
        // entry's text is selected in turn, so when titles repeat, the last matching frame ends up
        // selected.
        for (JInternalFrame frame : frames) {
            if (item.getText()
                    .equals(frame.getTitle())) {
                try {
                    frame.setSelected(true);
                } catch (java.beans.PropertyVetoException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Apply discipline filter to all visible groups
     * 
     * @param disc
     */
    private void filterGroups(Discipline disc) {
        try {
            // A null discipline, from the "None" item, is passed straight to the groups panel. A
            // SQLException from the reload is shown in a dialog.
            jPanelGroups.setDiscFilter(disc);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error filtering groups", sql, sbdb);
        }
    }

    /**
     * Open group blank frame
     */
    private void openGroupFrame() {
        try {
            // Opens a group window for a null group and then adds a View menu entry for it. Any
            // exception is shown as an error message with the frame title.
            createInternalFrameGroup(null);
            createMenu();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Close active frame (except taxa frame)
     */
    private void closeActiveWindow() {
        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        // Does nothing when no frame is selected, or when the selected frame is the taxa frame.
        // This keeps the taxa frame on the desktop for the handlers that rely on it.
        if (frame == null || frame == frameTaxa) {
            return;
        }
        try {
            // setClosed starts the internal frame's normal closing steps. A PropertyVetoException,
            // raised when a listener refuses the close, is only printed.
            frame.setClosed(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        buttonGroupWindows = new ButtonGroup();
        buttonGroupShowTaxa = new ButtonGroup();
        buttonGroupGroupDiscFilter = new ButtonGroup();
        jSeparator19 = new JSeparator();
        jPopupMenu2 = new JPopupMenu();
        jMenuItem2 = new JMenuItem();
        jToolBar1 = new JToolBar();
        jButtonTaxonAdd = new JButton();
        jButtonTaxonSearch = new JButton();
        jButtonTaxonEdit = new JButton();
        jSeparator10 = new JSeparator();
        jButtonGroupAdd = new JButton();
        jButtonGroupEdit = new JButton();
        jSeparator11 = new JSeparator();
        jButtonCascade = new JButton();
        jButtonCloseWindow = new JButton();
        jSeparator12 = new JSeparator();
        jButtonOverlay = new JButton();
        jButtonOpenTemplate = new JButton();
        jSplitPane1 = new JSplitPane();
        jSplitPane2 = new JSplitPane();
        jDesktopPane = new JDesktopPane();
        jButtonProjects = new JButton();
        jComboBoxProject = new JComboBox<>();
        jLabelProject = new JLabel();
        filler1 = new Box.Filler(new Dimension(0, 3), new Dimension(0, 3), new Dimension(32767, 3));
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemOverlays = new JMenuItem();
        jMenuItemSIPMCodes = new JMenuItem();
        jMenuItemCharts = new JMenuItem();
        jMenuItemFileSlideStore = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        jMenuItemExit = new JMenuItem();
        jMenuTaxa = new JMenu();
        jMenuItemSelectTaxa = new JMenuItem();
        jMenuItemSelectTaxaFromWell = new JMenuItem();
        jMenuItemAdvancedSearch = new JMenuItem();
        jMenuItemAdvancedSearchDict = new JMenuItem();
        jMenuItemSearchCode = new JMenuItem();
        jMenuItemSelectTaxaImages = new JMenuItem();
        jMenuItemSelectTaxaInSlideStore = new JMenuItem();
        jSeparator21 = new JPopupMenu.Separator();
        jMenuItemExportTaxa = new JMenuItem();
        jMenuItemSaveList = new JMenuItem();
        jMenuItemImportTaxa = new JMenuItem();
        jMenuItemPrintImages = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemAddTaxon = new JMenuItem();
        jMenuItemMerge = new JMenuItem();
        jMenuItemDeleteAll = new JMenuItem();
        jMenuItemFindSimilar = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jMenuTaxon = new JMenu();
        jMenuItemEditTaxon = new JMenuItem();
        jMenuItemDelete = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        jMenuItemTaxonWebLookup = new JMenuItem();
        jMenuItemTaxonURL = new JMenuItem();
        jMenuItemOccurences = new JMenuItem();
        jMenuItemTaxonSearchDB = new JMenuItem();
        jSeparator16 = new JPopupMenu.Separator();
        jMenuItemImages = new JMenuItem();
        jMenuItemSlideStore = new JMenuItem();
        jMenuItemLinkedEvents = new JMenuItem();
        jMenuItemNumericalCodes = new JMenuItem();
        jMenuItemGroupMembership = new JMenuItem();
        jMenuItemReferenceNotes = new JMenuItem();
        jMenuItemSynonymy = new JMenuItem();
        jMenuItemEditOccTypes = new JMenuItem();
        jSeparator20 = new JPopupMenu.Separator();
        jMenuItemGenerateCodes = new JMenuItem();
        jSeparator15 = new JPopupMenu.Separator();
        jMenuItemCategories = new JMenuItem();
        jMenuItemGenera = new JMenuItem();
        jMenuGroup = new JMenu();
        jMenuItemAddGroup = new JMenuItem();
        jMenuItemImportGroup = new JMenuItem();
        jMenuItemShowNoCharts = new JMenuItem();
        jSeparator14 = new JPopupMenu.Separator();
        jMenuItemRename = new JMenuItem();
        jMenuItemEditGroup = new JMenuItem();
        jMenuItemGroupInsertWell = new JMenuItem();
        jMenuItemDeleteGroup = new JMenuItem();
        jMenuItemGroupPermissions = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        jMenuItemGroupLogSheet = new JMenuItem();
        jMenuItemExportGroup = new JMenuItem();
        jMenuItemExportGroupText = new JMenuItem();
        jSeparator8 = new JPopupMenu.Separator();
        jMenuGroupDiscFilter = new JMenu();
        jSeparator18 = new JPopupMenu.Separator();
        jMenuItemGroupUsages = new JMenuItem();
        jMenuItemShowCharts = new JMenuItem();
        jMenuSet = new JMenu();
        jMenuItemSetAdd = new JMenuItem();
        jMenuItemImportSet = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItemSetEdit = new JMenuItem();
        jMenuItemSetDelete = new JMenuItem();
        jMenuItemSetsPermissions = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        jMenuItemSetPrintLoggingSheet = new JMenuItem();
        jMenuItemExportSet = new JMenuItem();
        jSeparator13 = new JPopupMenu.Separator();
        jMenuItemSetShowGroups = new JMenuItem();
        jMenuItemSetUsages = new JMenuItem();
        jMenuItemSetShowCharts = new JMenuItem();
        jMenuEvents = new JMenu();
        jMenuItemEventAdd = new JMenuItem();
        jMenuItemEventDict = new JMenuItem();
        jMenuItemMergeEvents = new JMenuItem();
        jMenuItemShowEventUsage = new JMenuItem();
        jMenuItemDeleteNonOccEvents = new JMenuItem();
        jMenuItemCmpStd = new JMenuItem();
        jMenuItemCmpStdNew = new JMenuItem();
        jMenuItemCmpStdStats = new JMenuItem();
        jMenuWindows = new JMenu();
        jMenuItemCascade = new JMenuItem();
        jMenuItemCloseWindow = new JMenuItem();
        jSeparator17 = new JPopupMenu.Separator();
        jCheckBoxMenuItemViewGlobal = new JCheckBoxMenuItem();
        jCheckBoxMenuItemShowProjectColumn = new JCheckBoxMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemContents = new JMenuItem();
        jSeparator7 = new JPopupMenu.Separator();
        jMenuItemHelpMenu = new JMenuItem();
        jMenuItemHelpGuide = new JMenuItem();

        jMenuItem1.setText("Item");
        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setText("jMenuItem2");

        // The window does not close by itself. The windowClosing listener below decides, using
        // checkComposites, so unsaved composite standards can stop the close.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(850, 420));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                FrameTaxaDB.this.windowClosing(evt);
            }
        });

        jToolBar1.setBorder(null);

        // Each toolbar button gets a PNG icon from the class path here. setIcons may later replace
        // it with an SVG icon.
        jButtonTaxonAdd.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_AddTaxon.png"))); // NOI18N
        jButtonTaxonAdd.setToolTipText("Add new taxon");
        // Most toolbar buttons only forward to a menu handler with a null event. Those handlers
        // never read the event, so the null is harmless.
        jButtonTaxonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonTaxonAddActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonAdd);

        jButtonTaxonSearch.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_FindTaxon.png"))); // NOI18N
        jButtonTaxonSearch.setToolTipText("Search for taxa");
        jButtonTaxonSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonTaxonSearchActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonSearch);

        jButtonTaxonEdit.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_EditTaxon.png"))); // NOI18N
        jButtonTaxonEdit.setToolTipText("Edit selected taxon");
        jButtonTaxonEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonTaxonEditActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonTaxonEdit);

        jSeparator10.setBackground(new java.awt.Color(224, 225, 227));
        jSeparator10.setOrientation(SwingConstants.VERTICAL);
        jSeparator10.setMaximumSize(new java.awt.Dimension(5, 30));
        jSeparator10.setMinimumSize(new java.awt.Dimension(5, 10));
        jToolBar1.add(jSeparator10);

        jButtonGroupAdd.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_AddGroup.png"))); // NOI18N
        jButtonGroupAdd.setToolTipText("Add new group");
        jButtonGroupAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonGroupAddActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonGroupAdd);

        jButtonGroupEdit.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_EditGroup.png"))); // NOI18N
        jButtonGroupEdit.setToolTipText("Edit a group's taxa");
        jButtonGroupEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonGroupEditActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonGroupEdit);

        jSeparator11.setBackground(new java.awt.Color(224, 225, 227));
        jSeparator11.setOrientation(SwingConstants.VERTICAL);
        jSeparator11.setMaximumSize(new java.awt.Dimension(5, 30));
        jSeparator11.setMinimumSize(new java.awt.Dimension(5, 10));
        jToolBar1.add(jSeparator11);

        jButtonCascade.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Cascade.png"))); // NOI18N
        jButtonCascade.setToolTipText("Cascade internal windows");
        jButtonCascade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCascadeActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonCascade);

        jButtonCloseWindow.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_CloseWindow.png"))); // NOI18N
        jButtonCloseWindow.setToolTipText("Close active window");
        jButtonCloseWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonCloseWindowActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonCloseWindow);

        jSeparator12.setBackground(new java.awt.Color(224, 225, 227));
        jSeparator12.setOrientation(SwingConstants.VERTICAL);
        jSeparator12.setMaximumSize(new java.awt.Dimension(5, 30));
        jSeparator12.setMinimumSize(new java.awt.Dimension(5, 10));
        jToolBar1.add(jSeparator12);

        jButtonOverlay.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_Overlay.png"))); // NOI18N
        jButtonOverlay.setToolTipText("Overlays...");
        jButtonOverlay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonOverlayActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOverlay);

        jButtonOpenTemplate.setIcon(new ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png"))); // NOI18N
        jButtonOpenTemplate.setToolTipText("Open chart template...");
        jButtonOpenTemplate.setFocusable(false);
        jButtonOpenTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenTemplate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonOpenTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenTemplate);

        jSplitPane1.setBorder(null);
        // The horizontal split gives 33 percent of extra width to the left panels. One-touch
        // arrows let the user collapse either side.
        jSplitPane1.setDividerSize(10);
        jSplitPane1.setResizeWeight(0.33);
        jSplitPane1.setOneTouchExpandable(true);

        jSplitPane2.setBorder(null);
        jSplitPane2.setDividerSize(10);
        // The left side is itself a vertical split, filled with the groups and sets panels in
        // init. The 0.8 resize weight gives most extra height to the upper (groups) side.
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setResizeWeight(0.8);
        jSplitPane2.setMinimumSize(new java.awt.Dimension(0, 0));
        jSplitPane2.setOneTouchExpandable(true);
        jSplitPane1.setLeftComponent(jSplitPane2);

        jDesktopPane.setBackground(new java.awt.Color(102, 102, 102));
        jSplitPane1.setRightComponent(jDesktopPane);

        jButtonProjects.setFont(jButtonProjects.getFont());
        jButtonProjects.setText("...");
        jButtonProjects.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonProjectsActionPerformed(evt);
            }
        });

        jComboBoxProject.setMaximumRowCount(30);
        // The combo uses the shared projectModel. fillProjectCombo changes the combo's contents by
        // adding to that model directly.
        jComboBoxProject.setModel(projectModel);

        // The project label uses a bold version of its own font, two points larger.
        jLabelProject.setFont(jLabelProject.getFont().deriveFont(jLabelProject.getFont().getStyle() | Font.BOLD, jLabelProject.getFont().getSize()+2));
        jLabelProject.setText("Project:");

        jMenuFile.setText("File");

        jMenuItemOverlays.setText("Overlays...");
        jMenuItemOverlays.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemOverlaysActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOverlays);

        jMenuItemSIPMCodes.setText("Numeric code dictionaries...");
        jMenuItemSIPMCodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSIPMCodesActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSIPMCodes);

        jMenuItemCharts.setText("Open chart template...");
        jMenuItemCharts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemChartsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCharts);

        jMenuItemFileSlideStore.setText("Slide store...");
        jMenuItemFileSlideStore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemFileSlideStoreActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemFileSlideStore);
        jMenuFile.add(jSeparator6);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuTaxa.setText("Taxa");

        // The shortcut uses the platform's menu shortcut key, Ctrl on most systems and Command on
        // Mac.
        jMenuItemSelectTaxa.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemSelectTaxa.setText("Select taxa...");
        jMenuItemSelectTaxa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSelectTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxa);

        jMenuItemSelectTaxaFromWell.setText("Select taxa from wells/outcrops...");
        jMenuItemSelectTaxaFromWell.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSelectTaxaFromWellActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxaFromWell);

        jMenuItemAdvancedSearch.setText("Advanced search in wells...");
        jMenuItemAdvancedSearch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemAdvancedSearchActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAdvancedSearch);

        jMenuItemAdvancedSearchDict.setText("Search by date entered ...");
        jMenuItemAdvancedSearchDict.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemAdvancedSearchDictActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAdvancedSearchDict);

        jMenuItemSearchCode.setText("Search by numeric code...");
        jMenuItemSearchCode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSearchCodeActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSearchCode);

        jMenuItemSelectTaxaImages.setText("Select all taxa linked to images");
        jMenuItemSelectTaxaImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSelectTaxaImagesActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxaImages);

        jMenuItemSelectTaxaInSlideStore.setText("Select all taxa in slide store");
        jMenuItemSelectTaxaInSlideStore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSelectTaxaInSlideStoreActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSelectTaxaInSlideStore);
        jMenuTaxa.add(jSeparator21);

        jMenuItemExportTaxa.setText("Export list (including synonymy) ...");
        jMenuItemExportTaxa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemExportTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemExportTaxa);

        jMenuItemSaveList.setText("Save list as text...");
        jMenuItemSaveList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSaveListActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemSaveList);

        jMenuItemImportTaxa.setText("Import (synonymy) ...");
        jMenuItemImportTaxa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemImportTaxaActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemImportTaxa);

        jMenuItemPrintImages.setText("Image gallery...");
        jMenuItemPrintImages.setToolTipText("Review images of selected taxa in list");
        jMenuItemPrintImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemPrintImagesActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemPrintImages);
        jMenuTaxa.add(jSeparator2);

        jMenuItemAddTaxon.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemAddTaxon.setText("Add...");
        jMenuItemAddTaxon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemAddTaxonActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemAddTaxon);

        jMenuItemMerge.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemMerge.setText("Merge...");
        jMenuItemMerge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemMergeActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemMerge);

        jMenuItemDeleteAll.setText("Delete all non-occurring taxa...");
        jMenuItemDeleteAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemDeleteAllActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemDeleteAll);

        jMenuItemFindSimilar.setText("Find similar taxa...");
        jMenuItemFindSimilar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemFindSimilarActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemFindSimilar);
        jMenuTaxa.add(jSeparator3);

        jMenuTaxon.setText("Taxon");

        jMenuItemEditTaxon.setText("Edit...");
        jMenuItemEditTaxon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemEditTaxonActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemEditTaxon);

        jMenuItemDelete.setText("Delete");
        jMenuItemDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemDeleteActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemDelete);
        jMenuTaxon.add(jSeparator4);

        jMenuItemTaxonWebLookup.setText("Search web...");
        jMenuItemTaxonWebLookup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemTaxonWebLookupActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonWebLookup);

        jMenuItemTaxonURL.setText("Go to URL...");
        jMenuItemTaxonURL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemTaxonURLActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonURL);

        jMenuItemOccurences.setText("Search wells...");
        jMenuItemOccurences.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemOccurencesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemOccurences);

        jMenuItemTaxonSearchDB.setText("Search database...");
        jMenuItemTaxonSearchDB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemTaxonSearchDBActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemTaxonSearchDB);
        jMenuTaxon.add(jSeparator16);

        jMenuItemImages.setText("Images...");
        jMenuItemImages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemImagesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemImages);

        jMenuItemSlideStore.setText("Slide store...");
        jMenuItemSlideStore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSlideStoreActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemSlideStore);

        jMenuItemLinkedEvents.setText("Linked Events...");
        jMenuItemLinkedEvents.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemLinkedEventsActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemLinkedEvents);

        jMenuItemNumericalCodes.setText("Numeric codes...");
        jMenuItemNumericalCodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemNumericalCodesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemNumericalCodes);

        jMenuItemGroupMembership.setText("Group membership...");
        jMenuItemGroupMembership.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGroupMembershipActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemGroupMembership);

        jMenuItemReferenceNotes.setText("References and Notes...");
        jMenuItemReferenceNotes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemReferenceNotesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemReferenceNotes);

        jMenuItemSynonymy.setText("Synonymy...");
        jMenuItemSynonymy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSynonymyActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemSynonymy);

        jMenuItemEditOccTypes.setText("Edit occurrences...");
        jMenuItemEditOccTypes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemEditOccTypesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemEditOccTypes);
        jMenuTaxon.add(jSeparator20);

        jMenuItemGenerateCodes.setText("Generate alphanumeric codes...");
        jMenuItemGenerateCodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGenerateCodesActionPerformed(evt);
            }
        });
        jMenuTaxon.add(jMenuItemGenerateCodes);

        jMenuTaxa.add(jMenuTaxon);
        jMenuTaxa.add(jSeparator15);

        jMenuItemCategories.setText("Categories...");
        jMenuItemCategories.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCategoriesActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemCategories);

        jMenuItemGenera.setText("Genera...");
        jMenuItemGenera.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGeneraActionPerformed(evt);
            }
        });
        jMenuTaxa.add(jMenuItemGenera);

        jMenuBar1.add(jMenuTaxa);

        jMenuGroup.setText("Groups");

        jMenuItemAddGroup.setText("Add...");
        jMenuItemAddGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemAddGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemAddGroup);

        jMenuItemImportGroup.setText("Import...");
        jMenuItemImportGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemImportGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemImportGroup);

        jMenuItemShowNoCharts.setText("Show groups not in charts...");
        jMenuItemShowNoCharts.setToolTipText("Show groups with NO chart association (or in a set in a chart)...");
        jMenuItemShowNoCharts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemShowNoChartsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemShowNoCharts);
        jMenuGroup.add(jSeparator14);

        jMenuItemRename.setText("Edit details...");
        jMenuItemRename.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemRenameActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemRename);

        jMenuItemEditGroup.setText("Edit taxa...");
        jMenuItemEditGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemEditGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemEditGroup);

        jMenuItemGroupInsertWell.setText("Insert taxa from wells/outcrops...");
        jMenuItemGroupInsertWell.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGroupInsertWellActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupInsertWell);

        jMenuItemDeleteGroup.setText("Delete");
        jMenuItemDeleteGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemDeleteGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemDeleteGroup);

        jMenuItemGroupPermissions.setText("Permissions...");
        jMenuItemGroupPermissions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGroupPermissionsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupPermissions);
        jMenuGroup.add(jSeparator9);

        jMenuItemGroupLogSheet.setText("Print logging sheet...");
        jMenuItemGroupLogSheet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGroupLogSheetActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupLogSheet);

        jMenuItemExportGroup.setText("Export ...");
        jMenuItemExportGroup.setToolTipText("Export the selected group as a StrataBugs file");
        jMenuItemExportGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemExportGroupActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemExportGroup);

        jMenuItemExportGroupText.setText("Export as text...");
        jMenuItemExportGroupText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemExportGroupTextActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemExportGroupText);
        jMenuGroup.add(jSeparator8);

        jMenuGroupDiscFilter.setText("Filter by discipline");
        jMenuGroup.add(jMenuGroupDiscFilter);
        jMenuGroup.add(jSeparator18);

        jMenuItemGroupUsages.setText("Show chart panels...");
        jMenuItemGroupUsages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemGroupUsagesActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemGroupUsages);

        jMenuItemShowCharts.setText("Show legacy charts...");
        jMenuItemShowCharts.setToolTipText("Show which charts include a reference to selected group");
        jMenuItemShowCharts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemShowChartsActionPerformed(evt);
            }
        });
        jMenuGroup.add(jMenuItemShowCharts);

        jMenuBar1.add(jMenuGroup);

        jMenuSet.setText("Sets");

        jMenuItemSetAdd.setText("Add...");
        jMenuItemSetAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetAddActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetAdd);

        jMenuItemImportSet.setText("Import...");
        jMenuItemImportSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemImportSetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemImportSet);
        jMenuSet.add(jSeparator1);

        jMenuItemSetEdit.setText("Edit...");
        jMenuItemSetEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetEditActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetEdit);

        jMenuItemSetDelete.setText("Delete");
        jMenuItemSetDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetDeleteActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetDelete);

        jMenuItemSetsPermissions.setText("Permissions...");
        jMenuItemSetsPermissions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetsPermissionsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetsPermissions);
        jMenuSet.add(jSeparator5);

        jMenuItemSetPrintLoggingSheet.setText("Print logging sheet...");
        jMenuItemSetPrintLoggingSheet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetPrintLoggingSheetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetPrintLoggingSheet);

        jMenuItemExportSet.setText("Export...");
        jMenuItemExportSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemExportSetActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemExportSet);
        jMenuSet.add(jSeparator13);

        // Unlike the other shortcuts, this one always uses Ctrl together with Shift, whatever the
        // platform.
        jMenuItemSetShowGroups.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        jMenuItemSetShowGroups.setText("Show groups...");
        jMenuItemSetShowGroups.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetShowGroupsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetShowGroups);

        jMenuItemSetUsages.setText("Show chart panels...");
        jMenuItemSetUsages.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetUsagesActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetUsages);

        jMenuItemSetShowCharts.setText("Show legacy charts...");
        jMenuItemSetShowCharts.setToolTipText("Disply a list of charts that reference the selected set");
        jMenuItemSetShowCharts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemSetShowChartsActionPerformed(evt);
            }
        });
        jMenuSet.add(jMenuItemSetShowCharts);

        jMenuBar1.add(jMenuSet);

        jMenuEvents.setText("Events ");

        jMenuItemEventAdd.setText("Add event...");
        jMenuItemEventAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemEventAddActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemEventAdd);

        jMenuItemEventDict.setText("Open event dictionary");
        jMenuItemEventDict.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemEventDictActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemEventDict);

        jMenuItemMergeEvents.setText("Merge...");
        jMenuItemMergeEvents.setToolTipText("Select events linked to the same taxon before merging");
        jMenuItemMergeEvents.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemMergeEventsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemMergeEvents);

        jMenuItemShowEventUsage.setText("Show usage...");
        jMenuItemShowEventUsage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemShowEventUsageActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemShowEventUsage);

        jMenuItemDeleteNonOccEvents.setText("Delete all non-occurring events...");
        jMenuItemDeleteNonOccEvents.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemDeleteNonOccEventsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemDeleteNonOccEvents);

        jMenuItemCmpStd.setText("Composite standards...");
        jMenuItemCmpStd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCmpStdActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStd);

        jMenuItemCmpStdNew.setText("New composite standard...");
        jMenuItemCmpStdNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCmpStdNewActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStdNew);

        jMenuItemCmpStdStats.setText("Composite standard/well age statistics ...");
        jMenuItemCmpStdStats.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCmpStdStatsActionPerformed(evt);
            }
        });
        jMenuEvents.add(jMenuItemCmpStdStats);

        jMenuBar1.add(jMenuEvents);

        jMenuWindows.setText("View");

        jMenuItemCascade.setText("Cascade windows");
        jMenuItemCascade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCascadeActionPerformed(evt);
            }
        });
        jMenuWindows.add(jMenuItemCascade);

        jMenuItemCloseWindow.setText("Close active window");
        jMenuItemCloseWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemCloseWindowActionPerformed(evt);
            }
        });
        jMenuWindows.add(jMenuItemCloseWindow);
        jMenuWindows.add(jSeparator17);

        // Global projects are shown by default. The ItemListener added below also fires when code
        // calls setSelected, so both user toggles and the restore in init run projectChange.
        jCheckBoxMenuItemViewGlobal.setSelected(true);
        jCheckBoxMenuItemViewGlobal.setText("Show global project");
        jCheckBoxMenuItemViewGlobal.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                jCheckBoxMenuItemViewGlobalItemStateChanged(evt);
            }
        });
        jMenuWindows.add(jCheckBoxMenuItemViewGlobal);

        // Selected here, but init sets it to false. Because it only has an ActionListener, that
        // programmatic change does not call the show or hide handler; only user clicks do.
        jCheckBoxMenuItemShowProjectColumn.setSelected(true);
        jCheckBoxMenuItemShowProjectColumn.setText("Show project column");
        jCheckBoxMenuItemShowProjectColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxMenuItemShowProjectColumnActionPerformed(evt);
            }
        });
        jMenuWindows.add(jCheckBoxMenuItemShowProjectColumn);

        jMenuBar1.add(jMenuWindows);

        jMenuHelp.setText("Help");

        jMenuItemContents.setText("Taxonomic Database help...");
        jMenuItemContents.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemContentsActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemContents);
        jMenuHelp.add(jSeparator7);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);

        jMenuItemHelpGuide.setText("Guide to main window...");
        jMenuItemHelpGuide.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItemHelpGuideActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpGuide);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the 394-pixel toolbar sits on the left, a stretchable gap follows, and the
        // project label, the 141-pixel combo and the 40-pixel button are right-aligned under a
        // 222-pixel filler. The split pane spans the full width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            	.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 394, GroupLayout.PREFERRED_SIZE)
            	.addPreferredGap(LayoutStyle.RELATED, 53, Short.MAX_VALUE)
            	.add(layout.createParallelGroup(GroupLayout.TRAILING)
            		.add(filler1, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)
            		.add(layout.createSequentialGroup()
            			.add(jLabelProject)
            			.addPreferredGap(LayoutStyle.RELATED)
            			.add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
            			.addPreferredGap(LayoutStyle.RELATED)
            			.add(jButtonProjects, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
            	.addContainerGap())
            .add(jSplitPane1)
        );
        // Vertically, the toolbar (34 pixels) and the project row share the top band. The split
        // pane starts at a preferred 367 pixels and takes all remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            	.add(layout.createParallelGroup(GroupLayout.TRAILING)
            		.add(layout.createSequentialGroup()
            			.add(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            			.addPreferredGap(LayoutStyle.RELATED)
            			.add(layout.createParallelGroup(GroupLayout.BASELINE)
            				.add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            				.add(jLabelProject)
            				.add(jButtonProjects)))
            		.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
            	.addPreferredGap(LayoutStyle.RELATED)
            	.add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE))
        );
        // pack sizes the frame to the layout's preferred size. init then sets the bounds and the
        // maximised state over it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemSelectTaxaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSelectTaxaActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSelectTaxaActionPerformed
        // The Select taxa menu item and the search toolbar button take the same path: a taxa-frame
        // search with a null argument.
        jButtonTaxonSearchActionPerformed(null);
    }//GEN-LAST:event_jMenuItemSelectTaxaActionPerformed

    private void jMenuItemCloseWindowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCloseWindowActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCloseWindowActionPerformed

        closeActiveWindow();
    }//GEN-LAST:event_jMenuItemCloseWindowActionPerformed

    private void jButtonCloseWindowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCloseWindowActionPerformed
    {//GEN-HEADEREND:event_jButtonCloseWindowActionPerformed
        closeActiveWindow();
    }//GEN-LAST:event_jButtonCloseWindowActionPerformed

    private void jMenuItemCascadeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCascadeActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCascadeActionPerformed

        SB.cascade(jDesktopPane);
    }//GEN-LAST:event_jMenuItemCascadeActionPerformed

    private void jButtonCascadeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCascadeActionPerformed
    {//GEN-HEADEREND:event_jButtonCascadeActionPerformed

        SB.cascade(jDesktopPane);
    }//GEN-LAST:event_jButtonCascadeActionPerformed

    private void jButtonGroupAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonGroupAddActionPerformed
    {//GEN-HEADEREND:event_jButtonGroupAddActionPerformed
        // SBException, SBPermissionException and SQLException are reported through the
        // database-aware error dialog. Any other RuntimeException gets a plain stack dialog with
        // no title text.
        try {
            jPanelGroups.addGroup();
        } catch (SBException | SBPermissionException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonGroupAddActionPerformed

    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemDeleteActionPerformed
    {//GEN-HEADEREND:event_jMenuItemDeleteActionPerformed
        // Delegates to the taxa frame. init disables this item when the database cannot be
        // written.
        frameTaxa.delete();
    }//GEN-LAST:event_jMenuItemDeleteActionPerformed

    private void jButtonTaxonEditActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonTaxonEditActionPerformed
    {//GEN-HEADEREND:event_jButtonTaxonEditActionPerformed
        jMenuItemEditTaxonActionPerformed(null);
    }//GEN-LAST:event_jButtonTaxonEditActionPerformed

    private void jButtonTaxonAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonTaxonAddActionPerformed
    {//GEN-HEADEREND:event_jButtonTaxonAddActionPerformed
        jMenuItemAddTaxonActionPerformed(null);
    }//GEN-LAST:event_jButtonTaxonAddActionPerformed

    private void jButtonTaxonSearchActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonTaxonSearchActionPerformed
    {//GEN-HEADEREND:event_jButtonTaxonSearchActionPerformed
        frameTaxa.search(null);
    }//GEN-LAST:event_jButtonTaxonSearchActionPerformed

    private void jMenuItemAdvancedSearchActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemAdvancedSearchActionPerformed
    {//GEN-HEADEREND:event_jMenuItemAdvancedSearchActionPerformed
        frameTaxa.searchAdv();
    }//GEN-LAST:event_jMenuItemAdvancedSearchActionPerformed

    private void jMenuItemMergeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemMergeActionPerformed
    {//GEN-HEADEREND:event_jMenuItemMergeActionPerformed
        frameTaxa.merge();
    }//GEN-LAST:event_jMenuItemMergeActionPerformed

    private void jButtonProjectsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonProjectsActionPerformed
    {//GEN-HEADEREND:event_jButtonProjectsActionPerformed
        try {
            // The dialog is modal, so setVisible blocks until it closes. A null selection means
            // the user cancelled. Otherwise, setting the combo selection fires the item listener,
            // which reloads the panels and stores the choice.
            DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb, true, parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                jComboBoxProject.setSelectedItem(dialog.selection);
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }//GEN-LAST:event_jButtonProjectsActionPerformed

    private void jMenuItemCategoriesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCategoriesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCategoriesActionPerformed
        try {
            // A RuntimeException raised while building or showing the categories dialog is
            // reported in an error dialog rather than passed up to the Swing event thread.
            DialogCategories dialog = new DialogCategories(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, this);
        }
    }//GEN-LAST:event_jMenuItemCategoriesActionPerformed

    private void jMenuItemGroupMembershipActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupMembershipActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupMembershipActionPerformed
        frameTaxa.groupMembership();
    }//GEN-LAST:event_jMenuItemGroupMembershipActionPerformed

    private void jMenuItemReferenceNotesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemReferenceNotesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemReferenceNotesActionPerformed
        frameTaxa.notes();
    }//GEN-LAST:event_jMenuItemReferenceNotesActionPerformed

    private void jMenuItemSynonymyActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSynonymyActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSynonymyActionPerformed
        frameTaxa.synonymy();
    }//GEN-LAST:event_jMenuItemSynonymyActionPerformed

    private void jMenuItemEditTaxonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemEditTaxonActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEditTaxonActionPerformed
        frameTaxa.edit();
    }//GEN-LAST:event_jMenuItemEditTaxonActionPerformed

    private void jMenuItemAddTaxonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemAddTaxonActionPerformed
    {//GEN-HEADEREND:event_jMenuItemAddTaxonActionPerformed
        frameTaxa.add();
    }//GEN-LAST:event_jMenuItemAddTaxonActionPerformed

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExitActionPerformed
    {//GEN-HEADEREND:event_jMenuItemExitActionPerformed
        // The Exit item closes the window through the same unsaved-composite check that closing
        // the window uses.
        if (checkComposites()) {
            dispose();
        }
    }//GEN-LAST:event_jMenuItemExitActionPerformed

    /**
     * Check if any open composite standard frames have unsaved data. If found, get pemission from the user and dispose
     * of the frames the user agrees to discard
     * 
     * @return true - ok to proceed.
     */
    private boolean checkComposites() {
        // Frames the user agrees to discard are collected first and disposed only after the loop.
        // If the user declines at any later frame, the method returns false before disposing
        // anything. Example: with unsaved frames A and B, answering Yes for A and No for B leaves
        // both open.
        LinkedList<JInternalFrame> frames = new LinkedList<>();
        for (JInternalFrame frame : jDesktopPane.getAllFrames()) {
            // Any composite standard frame whose status is not STORED counts as unsaved, and the
            // user is asked about each one in turn.
            if (frame instanceof InternalFrameCmpStd
                    && ((InternalFrameCmpStd) frame).getStatus() != SbugsStatus.STORED) {
                int opt = JOptionPane.showConfirmDialog(this, "Exit without saving changes to composite?",
                        getTitle(), JOptionPane.YES_NO_OPTION);
                if (opt != JOptionPane.YES_OPTION) {
                    return false;
                }
                frames.add(frame);
            }
        }
        for (JInternalFrame frame : frames) {
            frame.dispose();
        }
        return true;
    }

    /**
     * Set taxon on taxon frame (from other external frames)
     * 
     * @param taxon
     */
    void setTaxon(Taxon taxon) {
        // Used by other frames to show one taxon. The taxon is wrapped in a one-item list for
        // addTaxa, and the taxa frame is made visible again if it had been hidden.
        ArrayList<Taxon> taxa = new ArrayList<>();
        taxa.add(taxon);
        frameTaxa.addTaxa(taxa);
        if (!frameTaxa.isVisible()) {
            frameTaxa.setVisible(true);
        }
    }

    private void jButtonGroupEditActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonGroupEditActionPerformed
    {//GEN-HEADEREND:event_jButtonGroupEditActionPerformed
        jPanelGroups.editGroup();
    }//GEN-LAST:event_jButtonGroupEditActionPerformed

    private void jMenuItemEditOccTypesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemEditOccTypesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEditOccTypesActionPerformed
        frameTaxa.editOccType();
    }//GEN-LAST:event_jMenuItemEditOccTypesActionPerformed

    private void jMenuItemAddGroupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemAddGroupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemAddGroupActionPerformed
        try {
            jPanelGroups.addGroup();
        } catch (SBException | SBPermissionException | SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemAddGroupActionPerformed

    private void jMenuItemEditGroupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemEditGroupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEditGroupActionPerformed
        jPanelGroups.editGroup();
    }//GEN-LAST:event_jMenuItemEditGroupActionPerformed

    private void jMenuItemRenameActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemRenameActionPerformed
    {//GEN-HEADEREND:event_jMenuItemRenameActionPerformed
        jPanelGroups.editGroupHeader();
    }//GEN-LAST:event_jMenuItemRenameActionPerformed

    private void jMenuItemDeleteGroupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemDeleteGroupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemDeleteGroupActionPerformed
        jPanelGroups.deleteGroup();
    }//GEN-LAST:event_jMenuItemDeleteGroupActionPerformed

    private void jMenuItemGroupInsertWellActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupInsertWellActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupInsertWellActionPerformed
        // The target group is chosen from two places: the selected desktop window, if it is a
        // group window, and the group list selection. If only the list has a group, that group is
        // used. If both have one and they differ, the user is told the choice is ambiguous and
        // nothing is inserted.
        TxGroup group = null;

        JInternalFrame frame = jDesktopPane.getSelectedFrame();
        if (frame != null && frame.getClass() == InternalFrameGroup.class) {
            group = ((InternalFrameGroup) frame).getGroup();
        }
        TxGroup listGroup = jPanelGroups.getSelectedGroup();
        if (group == null) {
            group = listGroup;
        } else if (group != listGroup) {
            JOptionPane.showMessageDialog(this,
                    "Group selection ambiguous: select the same group window as group list selection.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Reached when no group window is selected and the list has no selection either.
        if (group == null) {
            JOptionPane.showMessageDialog(this, "Select a group", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogWellDisc dialog = new DialogWellDisc(this, true, sbdb, null, false);
        SB.centreDialog(dialog);
        dialog.setTitle(dialog.getTitle() + " Group : " + group.getName());
        dialog.setVisible(true);
        // Taxa from every chosen well are inserted first, and a single commit follows. A failure
        // on any well rolls back the inserts from all wells, so the group is never left
        // half-filled.
        if (dialog.isOK) {
            try {
                for (Well well : dialog.wells) {
                    sbdb.insertGroupTaxa(group, well, dialog.discID, dialog.analyst);
                }
                sbdb.commit();
                // Observers of the group are told after the commit so that open views show the
                // inserted taxa.
                group.notifyObservers();
            } catch (SQLException | SBException | SBPermissionException e) {
                JOptionPane.showMessageDialog(this,
                        "Error inserting into group: " + e.getMessage(),
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                sbdb.doRollback();
            }
        }
    }//GEN-LAST:event_jMenuItemGroupInsertWellActionPerformed

    private void jButtonOverlayActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOverlayActionPerformed
    {//GEN-HEADEREND:event_jButtonOverlayActionPerformed
        jMenuItemOverlaysActionPerformed(null);
    }//GEN-LAST:event_jButtonOverlayActionPerformed

    private void jMenuItemSetEditActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetEditActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetEditActionPerformed
        jPanelSets.editSet();
    }//GEN-LAST:event_jMenuItemSetEditActionPerformed

    private void jMenuItemSetDeleteActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetDeleteActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetDeleteActionPerformed
        jPanelSets.deleteSet();
    }//GEN-LAST:event_jMenuItemSetDeleteActionPerformed

    private void jMenuItemOpenOverlayActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemOpenOverlayActionPerformed
    {//GEN-HEADEREND:event_jMenuItemOpenOverlayActionPerformed
    }//GEN-LAST:event_jMenuItemOpenOverlayActionPerformed

    private void jMenuItemCmpStdActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCmpStdActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCmpStdActionPerformed
        try {
            // Opens a modal chooser. A null selection means the user cancelled, and the finally
            // block still resets the cursor.
            final DialogSelectCmpStd dialog = new DialogSelectCmpStd(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.selection != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // if the chosen composite standard is already shown, don't open another one
                JInternalFrame frames[] = jDesktopPane.getAllFrames();

                // Frames are compared with the chosen standard by reference. If one already shows
                // it, that frame is brought to the front and the method returns early; the finally
                // block still restores the cursor.
                for (JInternalFrame frame : frames) {
                    if (frame instanceof InternalFrameCmpStd && ((InternalFrameCmpStd) frame).getCmpStd() == dialog.selection) {
                        frame.toFront();
                        return; // bring to front and get out
                    }
                }
                InternalFrameCmpStd internalFrame = new InternalFrameCmpStd(dialog.selection, sbdb);
                jDesktopPane.add(internalFrame);
                // If setSelected is vetoed, the PropertyVetoException is printed and the frame is
                // left on the desktop without being made visible here.
                internalFrame.setSelected(true);
                internalFrame.setVisible(true);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (PropertyVetoException pve) {
            pve.printStackTrace();
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }//GEN-LAST:event_jMenuItemCmpStdActionPerformed

    private void jMenuItemContentsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemContentsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemContentsActionPerformed
        // Each help item opens a fixed help page by file name.
        HelpUtils.openHelp("taxadb.html");
    }//GEN-LAST:event_jMenuItemContentsActionPerformed

    private void jMenuItemDeleteAllActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemDeleteAllActionPerformed
    {//GEN-HEADEREND:event_jMenuItemDeleteAllActionPerformed
        // The modal dialog carries out the whole deletion itself; this handler only shows it.
        final DialogTaxaUnusedDelete dialog = new DialogTaxaUnusedDelete(this, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItemDeleteAllActionPerformed

    private void jMenuItemOccurencesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemOccurencesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemOccurencesActionPerformed
        frameTaxa.searchWellOcc();
    }//GEN-LAST:event_jMenuItemOccurencesActionPerformed

    private void jMenuItemNumericalCodesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemNumericalCodesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemNumericalCodesActionPerformed
        frameTaxa.numericCodes();
    }//GEN-LAST:event_jMenuItemNumericalCodesActionPerformed

    private void jMenuItemOverlaysActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemOverlaysActionPerformed
    {//GEN-HEADEREND:event_jMenuItemOverlaysActionPerformed
        final DialogOverlays dialog;

        // Any exception from building or showing the overlays dialog is shown as an error message
        // with the frame title and printed.
        try {
            dialog = new DialogOverlays(this, parent, true, sbdb, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItemOverlaysActionPerformed

    private void jMenuItemSelectTaxaImagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSelectTaxaImagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSelectTaxaImagesActionPerformed
        frameTaxa.searchForImages();
    }//GEN-LAST:event_jMenuItemSelectTaxaImagesActionPerformed

    private void jMenuItemHelpMenuActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpMenuActionPerformed
    {//GEN-HEADEREND:event_jMenuItemHelpMenuActionPerformed
        HelpUtils.openHelp("taxa_menu.html");
    }//GEN-LAST:event_jMenuItemHelpMenuActionPerformed

    private void jMenuItemHelpGuideActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpGuideActionPerformed
    {//GEN-HEADEREND:event_jMenuItemHelpGuideActionPerformed
        HelpUtils.openHelp("frametaxa_guide.html");
    }//GEN-LAST:event_jMenuItemHelpGuideActionPerformed

    private void jMenuItemEventAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemEventAddActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEventAddActionPerformed
        DialogEvent dialog = new DialogEvent(this, true, sbdb, null, null);
        dialog.setLocationRelativeTo(this);
        // If a taxon is selected in the taxa list, the new event starts linked to it. The created
        // event is added to the event dictionary only when that frame is already open; otherwise
        // nothing is added here.
        Taxon taxon = frameTaxa.getSelectedTaxon().orElse(null);
        if (taxon != null) {
            dialog.setTaxon(taxon);
        }
        dialog.setVisible(true);
        if (dialog.isOK() && frameEvents != null) {
            frameEvents.addEvent(dialog.sbEvent);
        }
    }//GEN-LAST:event_jMenuItemEventAddActionPerformed

    private void jMenuItemExportGroupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExportGroupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemExportGroupActionPerformed
        final TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "No group selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The group is passed alone; the set and list are null, and -1 means no synonymy.
        export(group, null, null, -1);
    }//GEN-LAST:event_jMenuItemExportGroupActionPerformed

    /**
     * Write XML file of group contents using SbugsIO.saveSBGfile supply EITHER : group : the group to export OR groupSet : the group set to export OR list : the list of taxa to export
     * 
     * @param group
     * @param groupSet
     * @param list
     * @param synSch - if positive, export synonymy linked to this scheme.
     */

    private void export(TxGroup group, TxGroupSet groupSet, List<Taxon> list, int synSch) {
        // If the user's privilege flags have the 0x4000 bit set, export is refused before any file
        // is chosen. The text export of groups applies the same test.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        File file;
        // The suggested file name is the group's or set's text form, or a fixed name when
        // exporting a taxon list. Exactly one of group, groupSet and list is expected to be
        // non-null; group takes precedence over groupSet.
        String fileName = list == null
                ? (group == null ? groupSet.toString() : group.toString())
                : "StrataBugsTaxonDictionary";
        // A null result means the user cancelled the file chooser. The key string passed here is
        // the same one that importFile reads and writes for its starting path.
        if ((file = FileChooserUtils.chooseFileToWrite(sbdb, this, "JZIPFILE",
                new String[]{"sbg"},
                new String[]{"StrataBugs SBG/XML"}, fileName)) == null) {
            return;
        }
        try {
            // The export is built in a separate SBdb made from the live one, with the same image
            // loader, and then filled with only the chosen group or set by id. The live database
            // is only read.
            SBdb ws = new SBdb(sbdb);
            ws.setImageLoader(sbdb.getImageLoader());

            if (group != null) {
                ws.fillTxGroup(sbdb, group.getID());
            } else if (groupSet != null) {
                ws.fillTxGroupSet(sbdb, groupSet.getID());
            } else {
                // assume taxon list - need to copy taxa into a new workspace object with correct link chain
                ws = new Workspace();
                ws.setImageLoader(sbdb.getImageLoader());
                
                // helper class for correctly copying taxa and images as required
                WorkspaceExportHelper exportHelper = new WorkspaceExportHelper(sbdb, ws);
                
                // checks whether user wants type images exporting
                exportHelper.setRequestTaxonImageOption(new Runnable() {
                    @Override
                    public void run() {
                        int opt = JOptionPane.showConfirmDialog(FrameTaxaDB.this, EXPORT_IMAGE_QUESTION, "Export Type Images", JOptionPane.YES_NO_OPTION);
                        exportHelper.setCopyTaxonTypeImages(opt == JOptionPane.YES_OPTION);
                    }
                });
                
                // checks whether user wants references and notes exporting
                exportHelper.setRequestReferencesAndNotesOption(new Runnable() {
                    @Override
                    public void run() {
                        int opt = JOptionPane.showConfirmDialog(FrameTaxaDB.this, "Export references and notes?", "Export References", JOptionPane.YES_NO_OPTION);
                        exportHelper.setCopyReferencesAndNotes(opt == JOptionPane.YES_OPTION);
                    }
                });
                
                // let the helper fill the taxon list
                exportHelper.fillTaxonList(list.stream().map(t -> t.getTaxonCopy()).toList(), synSch);
            }
            // now to export workspace to XML file
            SbugsIO.saveSBGfile(sbdb, null, ws, file, this, null, true);
        } catch (SBPermissionException pe) {
            // A permission failure is shown as a warning containing its own message, not as a
            // stack dialog.
            JOptionPane.showMessageDialog(this, pe.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (IOException sbe) {
            StackError.showStackError("Error writing file", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Open a StrataBugs zip file, extract contents and open as an XML file
     * 
     * @param file
     */
    private SBdb openZipArchive(File file) {

        try {
            // The first catch handles errors during reading; the outer one handles a failure to
            // open the zip or to close it.
            ZipFile zipFile = new ZipFile(file);
            try {
                // try and read XML with same name as Zip archive
                String rootName = file.getName();
                // The archive's base name is its file name without the last extension. importFile
                // only sends .zip and .sbg names here, so there is always a dot to strip.
                rootName = rootName.substring(0, rootName.lastIndexOf('.'));
                System.out.println("File root name: " + rootName);

                ZipEntry entry = null;
                String entryName = rootName + ".xml";
                // Looks for an entry named after the archive plus ".xml", ignoring case. Only
                // exact entry names match: for "Samples.sbg", "samples.xml" matches but
                // "data/Samples.xml" does not. The first match wins.
                Enumeration<? extends ZipEntry> en = zipFile.entries();
                while (en.hasMoreElements()) {
                    ZipEntry e = (ZipEntry) en.nextElement();
                    if (e.getName().equalsIgnoreCase(entryName)) {
                        entry = e;
                        break;
                    }
                }
                // When no entry matches, the warning lists the name that was expected and every
                // entry in the archive so the user can see what is there, and the method returns
                // null.
                if (entry == null) {
                    String msg = "Zip file does not contain XML entry.\n(ensure that zip file contains an XML file of the same name)\n"
                            + "Expected: " + entryName + "\n\nContents: ";
                    en = zipFile.entries();
                    while (en.hasMoreElements()) {
                        ZipEntry e = (ZipEntry) en.nextElement();
                        msg += e.getName() + "\n";
                    }
                    JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                // The XML entry is copied to a temporary file because openXMLfile reads from a
                // File. The copy uses a 32767-byte buffer until read returns no more bytes.
                File tempXML = File.createTempFile(
                        "SBUGS" + rootName, ".xml");
                FileOutputStream fos = new FileOutputStream(tempXML);
                InputStream fis = zipFile.getInputStream(entry);
                byte[] bytes = new byte[0x7FFF];
                int nBytes;
                while ((nBytes = fis.read(bytes, 0, bytes.length)) > 0) {
                    fos.write(bytes, 0, nBytes);
                }
                fis.close();
                fos.close();
                System.out.println("Opening file: " + tempXML);
                // The open archive is passed on so parsing can read files stored beside the XML.
                // The finally block closes it only after openXMLfile has returned.
                return openXMLfile(tempXML, zipFile);
            } catch (Exception ex) {
                StackError.showStackError(ex.getMessage(), ex);
                ex.printStackTrace();
            } finally {
                zipFile.close();
            }
        } catch (Exception ex) {
            StackError.showStackError(ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Export set menu option
     * 
     * @param evt
     */
    private void jMenuItemExportSetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExportSetActionPerformed
    {//GEN-HEADEREND:event_jMenuItemExportSetActionPerformed
        // With no set selected, the handler returns silently, unlike the group export, which shows
        // a message.
        TxGroupSet set = jPanelSets.getSelectedSet();
        if (set == null) {
            return;
        }
        export(null, set, null, -1);
    }//GEN-LAST:event_jMenuItemExportSetActionPerformed

    private void jMenuItemImportSetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemImportSetActionPerformed
    {//GEN-HEADEREND:event_jMenuItemImportSetActionPerformed
        importFile(IMPORT_SET);
    }//GEN-LAST:event_jMenuItemImportSetActionPerformed

    private void jMenuItemImportGroupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemImportGroupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemImportGroupActionPerformed
        importFile(IMPORT_GROUP);
    }//GEN-LAST:event_jMenuItemImportGroupActionPerformed

    /**
     * Show legacy charts that reference the selected group
     * 
     * @param evt
     */
    private void jMenuItemShowChartsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemShowChartsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemShowChartsActionPerformed
        jPanelGroups.showLegacyCharts();
    }//GEN-LAST:event_jMenuItemShowChartsActionPerformed

    private void jMenuItemSetShowChartsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetShowChartsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetShowChartsActionPerformed
        jPanelSets.showLegacyCharts();
    }//GEN-LAST:event_jMenuItemSetShowChartsActionPerformed

    /**
     * Show group not linked to any chart
     * 
     * @param evt
     */

    private void jMenuItemShowNoChartsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemShowNoChartsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemShowNoChartsActionPerformed
        try {
            // The chart manager supplies the groups. An empty list is reported with a message
            // instead of an empty list dialog.
            List<TxGroup> groups = parent.getChartManager().getTxGroupsNotInCharts();
            if (groups.isEmpty()) {
                JOptionPane.showMessageDialog(this, "All groups are used in chart panels", "Groups not in charts", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogList.displayListDialog(this, "Groups Not Associated with Charts", new UserPrefsHelper(sbdb), groups, null);
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }//GEN-LAST:event_jMenuItemShowNoChartsActionPerformed

    private void jMenuItemSelectTaxaFromWellActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSelectTaxaFromWellActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSelectTaxaFromWellActionPerformed
        frameTaxa.searchWell();
    }//GEN-LAST:event_jMenuItemSelectTaxaFromWellActionPerformed

    /**
     * Merge currently selected events
     * 
     * @param evt
     */
    private void jMenuItemMergeEventsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemMergeEventsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemMergeEventsActionPerformed
        // Merging needs events selected in the event dictionary, so that frame must have been
        // opened first.
        if (frameEvents == null) {
            JOptionPane.showMessageDialog(this, "Show the event dictionary to select events", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frameEvents.merge();
    }//GEN-LAST:event_jMenuItemMergeEventsActionPerformed

    private void jMenuItemEventDictActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemEventDictActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEventDictActionPerformed
        try {
            // The dictionary frame is created on first use, 50 pixels down and right of the taxa
            // frame. Later calls refresh its synonym scheme, show it and restore it from an icon.
            // setIcon can throw PropertyVetoException, which the catch-all reports.
            if (frameEvents == null) {
                frameEvents = new InternalFrameEventDict(this, sbdb);
                frameEvents.setLocation(frameTaxa.getLocation().x + 50, frameTaxa.getLocation().y + 50);
                jDesktopPane.add(frameEvents);
                frameEvents.setVisible(true);
            } else {
                frameEvents.setSynSch();
                frameEvents.setVisible(true);
                frameEvents.setIcon(false);
            }
            frameEvents.toFront();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItemEventDictActionPerformed

    /**
     * Show where currently selected event is used
     * 
     * @param evt
     */
    private void jMenuItemShowEventUsageActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemShowEventUsageActionPerformed
    {//GEN-HEADEREND:event_jMenuItemShowEventUsageActionPerformed
        if (frameEvents == null) {
            JOptionPane.showMessageDialog(this, "Show the event dictionary and select an event", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frameEvents.eventUsage();
    }//GEN-LAST:event_jMenuItemShowEventUsageActionPerformed

    /**
     * Write selected group contents to a text file
     * 
     * @param evt
     */

    private void jMenuItemExportGroupTextActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExportGroupTextActionPerformed
    {//GEN-HEADEREND:event_jMenuItemExportGroupTextActionPerformed
        // The same 0x4000 privilege test as export refuses the text export before any file is
        // chosen.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "No group selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        // The wait cursor is set before the file chooser opens and is reset at the end whether or
        // not a file was written.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The chooser starts from the last path stored under GRPTXTFILE.
        File file = FileChooserUtils.saveAsDialogWithFilters(this,
                Lastval.tryGetString(sbdb, "GRPTXTFILE"), new FileNameExtensionFilter[]{FileChooserUtils.TEXT_FILTER});
        if (file != null) {
            try {
                String fileName = file.getPath();
                // A ".txt" extension is added when missing, checked without regard to case.
                // Example: "taxa" becomes "taxa.txt", while "taxa.TXT" is kept as it is.
                if (!fileName.toLowerCase().endsWith(".txt")) {
                    fileName += ".txt";
                    file = new File(fileName);
                }
                FileWriter out = new FileWriter(fileName);
                // The file has a dated header line (day-month-year) and the group name, each
                // followed by a blank line, then one taxon per line. Lines end in CR LF.
                out.write("StrataBugs output: " + df.format(date) + "\r\n\r\n");
                out.write("Group name: " + group.getName() + "\r\n\r\n");
                Collection<Taxon> c = sbdb.getTxGroupTaxa(group);
                // sort by category for writing to text file
                LinkedList<Taxon> list = new LinkedList(c);
                // The group's taxa are copied into a list and sorted by category before writing,
                // so the file's order differs from the order they are stored in.
                Taxon.sort(list, Taxon.SortOrder.SORT_CATEGORY);
                for (Iterator<Taxon> it = list.iterator(); it.hasNext();) {
                    String text = (it.next()).toString();
                    out.write(text + "\r\n");
                }
                out.close();
                // The path is remembered, and committed, only when the user presses OK on the
                // confirmation. Cancel leaves the stored path as it was.
                if (JOptionPane.showConfirmDialog(this,
                        "File '" + fileName + "' written", "File Saved", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    Lastval.putString(sbdb, "GRPTXTFILE", fileName);
                    sbdb.commit();
                }
            } catch (SQLException | IOException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jMenuItemExportGroupTextActionPerformed

    private void jMenuItemSetShowGroupsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetShowGroupsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetShowGroupsActionPerformed
        jPanelSets.showGroups();
    }//GEN-LAST:event_jMenuItemSetShowGroupsActionPerformed

    private void jMenuItemSetAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetAddActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetAddActionPerformed
        jPanelSets.addSet();
    }//GEN-LAST:event_jMenuItemSetAddActionPerformed

    private void jMenuItemSearchCodeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSearchCodeActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSearchCodeActionPerformed
        frameTaxa.searchCode();
    }//GEN-LAST:event_jMenuItemSearchCodeActionPerformed

    private void jMenuItemSaveListActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSaveListActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSaveListActionPerformed
        String[] extensions = {"txt", "csv"};
        String[] descriptions = {"TAB delimited text files", "Commas Separated Values text files"};
        final File file;
        if ((file = FrameRensaza.chooseFile(sbdb, this, "CSVFILE", "CSVFILE", extensions, descriptions, null)) != null) {
            String fileName;
            try {
                char delim = '\t';
                // Delimiter rule, ignoring case: ".txt" gives tab, ".csv" gives comma, and any
                // other name gets ".txt" added and uses tab. Example: "list" becomes "list.txt"
                // with tabs, and "list.CSV" keeps its name and uses commas.
                if (!(fileName = file.getPath()).toLowerCase().endsWith(".txt")) {
                    if (!fileName.toLowerCase().endsWith(".csv")) {
                        fileName += ".txt";
                    } else {
                        delim = ',';
                    }
                }
                // The chosen path is stored and committed before the file is written, so it is
                // remembered even if writing fails.
                Lastval.putString(sbdb, "CSVFILE", fileName);
                sbdb.commit();
                frameTaxa.writeCSV(new File(fileName), delim);
                JOptionPane.showMessageDialog(this, "File '" + fileName + "' written", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } catch (RuntimeException | IOException | SQLException ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
        }
    }//GEN-LAST:event_jMenuItemSaveListActionPerformed

    private void jMenuItemFindSimilarActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemFindSimilarActionPerformed
    {//GEN-HEADEREND:event_jMenuItemFindSimilarActionPerformed
        frameTaxa.findSimilar();
    }//GEN-LAST:event_jMenuItemFindSimilarActionPerformed

    private void jMenuItemGroupLogSheetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupLogSheetActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupLogSheetActionPerformed
        TxGroup group = jPanelGroups.getSelectedGroup();
        if (group == null) {
            JOptionPane.showMessageDialog(this, "Select a group", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A single group is wrapped in a list because the logging-sheet printer takes a list of
        // groups; the set handler passes all the set's groups.
        LinkedList<TxGroup> groups = new LinkedList();
        groups.add(group);
        printLoggingSheetCodes(groups, "Group: " + group.getName());
    }//GEN-LAST:event_jMenuItemGroupLogSheetActionPerformed

    /**
     * Print logging sheet for codes
     * 
     * @param groups
     * @param sheetName
     */
    private void printLoggingSheetCodes(LinkedList<TxGroup> groups, String sheetName) {
        PrinterJob job;
        PageFormat pf;
        // The steps are: options dialog, system print dialog, default page, build the sheet,
        // preview, print. Cancelling any dialog stops the process before the next step.
        DialogTaxonCodePrint dialog = new DialogTaxonCodePrint(this, true, sbdb, groups);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (!dialog.isOK()) {
            return;
        }
        job = PrinterJob.getPrinterJob();
        if (!job.printDialog()) {
            return;
        }
        pf = job.defaultPage();

        List<LoggingSheetCodes> logSheets = new LinkedList();
        try {
            // If building the sheet throws, the error is shown and the preview receives the empty
            // sheet list.
            logSheets.add(new LoggingSheetCodes(groups, sbdb, dialog.model.dict, dialog.nEmpty, sheetName));
        } catch (Exception e) {
            StackError.showStackError("Error creating logging sheet", e);
        }
        PrintJPanel printPanel = new PrintJPanel(logSheets, pf);
        DialogPrintPreview ppdialog = new DialogPrintPreview(this, true, logSheets, printPanel, job, pf, sbdb);
        ppdialog.setVisible(true);
        if (!ppdialog.isPrint) {
            return;
        }
        // The page format comes from the preview dialog, so any page changes made there are used
        // for printing.
        job.setPrintable(printPanel, ppdialog.pf);
        try {
            job.print();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(FrameTaxaDB.this, "Problem printing");
            exp.printStackTrace();
        }
    }

    private void jMenuItemAdvancedSearchDictActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemAdvancedSearchDictActionPerformed
    {//GEN-HEADEREND:event_jMenuItemAdvancedSearchDictActionPerformed
        frameTaxa.searchAdvDict();
    }//GEN-LAST:event_jMenuItemAdvancedSearchDictActionPerformed

    private void jMenuItemSetPrintLoggingSheetActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetPrintLoggingSheetActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetPrintLoggingSheetActionPerformed
        TxGroupSet set = jPanelSets.getSelectedSet();
        if (set == null) {
            return;
        }
        try {
            // The set's groups are cast to LinkedList for the printer. Any exception here,
            // including a failed cast, is reported as an error getting the groups.
            printLoggingSheetCodes((LinkedList<TxGroup>) set.getGroups(), "Set: " + set.getName());
        } catch (Exception e) {
            StackError.showStackError("Error getting groups from set", e);
        }
    }//GEN-LAST:event_jMenuItemSetPrintLoggingSheetActionPerformed

    private void jMenuItemSIPMCodesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSIPMCodesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSIPMCodesActionPerformed
        try {
            // Building the numeric-code dictionaries dialog can throw SQLException, which is
            // reported in an error dialog.
            DialogNumericDicts dialog = new DialogNumericDicts(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jMenuItemSIPMCodesActionPerformed

    private void jMenuItemCmpStdNewActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCmpStdNewActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCmpStdNewActionPerformed
        try {
            // A null standard opens an empty composite-standard frame. Unlike the open handler,
            // this one does not check for frames already on the desktop.
            InternalFrameCmpStd frame = new InternalFrameCmpStd(null, sbdb);
            jDesktopPane.add(frame);
            frame.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jMenuItemCmpStdNewActionPerformed

    private void windowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_windowClosing
    {//GEN-HEADEREND:event_windowClosing
        // Closing the window follows the same rule as the Exit item: it is cancelled if the user
        // keeps any unsaved composite standard.
        if (!checkComposites()) {
            return;
        }
        dispose();
    }//GEN-LAST:event_windowClosing

    private void jMenuItemTaxonWebLookupActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemTaxonWebLookupActionPerformed
    {//GEN-HEADEREND:event_jMenuItemTaxonWebLookupActionPerformed
        frameTaxa.webLookup();
    }//GEN-LAST:event_jMenuItemTaxonWebLookupActionPerformed

    private void jMenuItemTaxonSearchDBActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemTaxonSearchDBActionPerformed
    {//GEN-HEADEREND:event_jMenuItemTaxonSearchDBActionPerformed
        frameTaxa.searchFromList();
    }//GEN-LAST:event_jMenuItemTaxonSearchDBActionPerformed

    /**
     * Open a scheme chart template in the chart frame, or re-show the existing chart frame.
     * 
     * @param evt
     */

    private void jButtonOpenTemplateActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOpenTemplateActionPerformed
    {//GEN-HEADEREND:event_jButtonOpenTemplateActionPerformed

        // If a chart frame exists, the handler either shows it again (when hidden) or opens
        // another template in it (when visible), and returns without adding listeners or changing
        // its position.
        if (frameChart != null) {
            if (!frameChart.isVisible()) {
                frameChart.setVisible(true);
            } else {
            frameChart.openTemplate(); // open another template slide
            }
            return;
        }

        // detect when last template is closed
        Action lastTabClosedAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // last tab closed - remove chart frame
                frameChart.dispose();
                frameChart = null;
            }           
        };
        try {
            // first check to see if session is for loading up a chart
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // First tries to restore a saved chart session under the "TXDB" key. A null result
            // means there was nothing to restore. The wait cursor is reset in finally even if this
            // throws.
            frameChart = InternalFrameChart.createLoadedInstance("TXDB", this, sbdb, parent.getChartManager(),
                    "Scheme Chart Blocks", lastTabClosedAction);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        
        if (frameChart == null) {
            DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(),
                    BlockType.SCHEME, null, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            // Nothing opens unless the user picks exactly one item and that item is a
            // BlockTemplate. Cancelling, choosing several items or choosing another kind all leave
            // frameChart null.
            if (dialog.selection == null || dialog.selection.size() != 1
                    || !(dialog.selection.get(0) instanceof BlockTemplate)) {
                // nothing chosen
            } else {
                BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
                frameChart = new InternalFrameChart(this, sbdb, parent.getChartManager(), "Scheme Chart Blocks",
                        lastTabClosedAction, "TXDB");
                frameChart.addBlockTemplateTab(templ, null, null, true, null, null, 0);
            }
        }

        if (frameChart == null) {
            return;
        } 
        
        // Closing the chart frame through its own controls hides it, so the next request shows the
        // same frame again instead of building a new one.
        frameChart.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                System.out.println("internal frame closing");
                frameChart.setVisible(false);
            }
        });
        // The chart frame fills the right half of the desktop at full height. Example: on a
        // 1000-pixel-wide desktop it starts at x = 500 and is 500 pixels wide.
        int width = jDesktopPane.getWidth() / 2;
        frameChart.reshape(jDesktopPane.getWidth() - width, jDesktopPane.getY(), width, jDesktopPane.getHeight());
        jDesktopPane.add(frameChart);
        frameChart.setVisible(true);
    }//GEN-LAST:event_jButtonOpenTemplateActionPerformed

    private void jCheckBoxMenuItemViewGlobalItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_jCheckBoxMenuItemViewGlobalItemStateChanged
    {//GEN-HEADEREND:event_jCheckBoxMenuItemViewGlobalItemStateChanged
        // Handles both checking and unchecking: each change reloads the panels and stores the "Y"
        // or "N" flag.
        projectChange();
    }//GEN-LAST:event_jCheckBoxMenuItemViewGlobalItemStateChanged

    /**
     * Show charts that use this group
     * 
     * @param evt
     */
    private void jMenuItemGroupUsagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupUsagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupUsagesActionPerformed
        jPanelGroups.showChartUsages();
    }//GEN-LAST:event_jMenuItemGroupUsagesActionPerformed

    private void jMenuItemGroupSetUsagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupSetUsagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupSetUsagesActionPerformed
        jPanelGroups.showSetUsages();
    }//GEN-LAST:event_jMenuItemGroupSetUsagesActionPerformed

    private void jMenuItemSetUsagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetUsagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetUsagesActionPerformed
        jPanelSets.showChartUsages();
    }//GEN-LAST:event_jMenuItemSetUsagesActionPerformed

    private void jMenuItemTaxonURLActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemTaxonURLActionPerformed
    {//GEN-HEADEREND:event_jMenuItemTaxonURLActionPerformed
        frameTaxa.openUrl();
    }//GEN-LAST:event_jMenuItemTaxonURLActionPerformed

    private void jMenuItemGroupPermissionsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGroupPermissionsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGroupPermissionsActionPerformed
        jPanelGroups.permissions();
    }//GEN-LAST:event_jMenuItemGroupPermissionsActionPerformed

    private void jMenuItemSetsPermissionsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSetsPermissionsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSetsPermissionsActionPerformed
        jPanelSets.permissions();
    }//GEN-LAST:event_jMenuItemSetsPermissionsActionPerformed

    private void jMenuItemChartsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemChartsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemChartsActionPerformed
        // The File menu item and the toolbar button share the chart-template handler.
        jButtonOpenTemplateActionPerformed(evt);
    }//GEN-LAST:event_jMenuItemChartsActionPerformed

    private void jMenuItemGeneraActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGeneraActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGeneraActionPerformed
        // The genera frame is created and added only once. Later requests show it, bring it to the
        // front and restore it from an icon; a veto on the restore is only printed.
        if (frameGenera == null) {
            frameGenera = new InternalFrameGenera(this, sbdb);
            jDesktopPane.add(frameGenera);

            frameGenera.setVisible(true);
        } else {
            frameGenera.setVisible(true);
            frameGenera.moveToFront();
            try {
                frameGenera.setIcon(false);
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_jMenuItemGeneraActionPerformed

    private void jMenuItemDeleteNonOccEventsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemDeleteNonOccEventsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemDeleteNonOccEventsActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            List<SBEvent> list = sbdb.getSBEvents(true);

            // A first pass counts the events with no composite-standard occurrences, no well
            // occurrences and no correlation occurrences. The confirmation message shows this
            // count.
            int nDeletions = 0;

            for (SBEvent event : list) {
                if (event.getCmpstdOccs().isEmpty() && event.getWellOccs().isEmpty() && event.getNcorrOccs() == 0) {
                    nDeletions++;
                }
            }
            if (nDeletions > 0) {
                int opt = JOptionPane.showConfirmDialog(this,
                        "This will delete: " + nDeletions + " unused events from the dictionary.\n"
                        + "(Events which are not in wells, Composite Standards or correlations). Continue?",
                        getTitle(), JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes goes ahead; No or closing the dialog cancels the deletion.
                if (opt != JOptionPane.YES_OPTION) {
                    return;
                }
                // The deletion pass uses the same test as the counting pass, so the number deleted
                // matches the number shown. Each deleted event's correlation lines are also
                // unloaded from the chart manager.
                for (SBEvent event : list) {
                    if (event.getCmpstdOccs().isEmpty() && event.getWellOccs().isEmpty() && event.getNcorrOccs() == 0) {
                        sbdb.deleteSBEvent(event);
                        parent.getChartManager().unloadEventCorrelationLines(event);
                    }
                }
                // One commit covers every deletion. An exception from any deletion rolls back all
                // of them in the catch below.
                sbdb.commit();
                JOptionPane.showMessageDialog(this, nDeletions + " Events deleted.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, "No events to delete", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException | SBException | SBPermissionException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error deleting events", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemDeleteNonOccEventsActionPerformed

    private void jCheckBoxMenuItemShowProjectColumnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxMenuItemShowProjectColumnActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxMenuItemShowProjectColumnActionPerformed
        // Called only for user clicks; it shows or hides the project column in the groups panel to
        // match the check box.
        if (jCheckBoxMenuItemShowProjectColumn.isSelected()) {
            jPanelGroups.showProjectColumn();
        } else {
            jPanelGroups.hideProjectColumn();
        }
    }//GEN-LAST:event_jCheckBoxMenuItemShowProjectColumnActionPerformed

    private void jMenuItemGenerateCodesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemGenerateCodesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemGenerateCodesActionPerformed

        // Runs only when the user's privilege flags have the 0x40 bit set. The masked value is 0
        // or 64, so "<= 0" means the bit is clear.
        if ((sbdb.getUser().getPriv() & 0x40) <= 0) {
            JOptionPane.showMessageDialog(this, "You must be a super user to do this.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "This option will generate a unique code attribute "
                + "for every taxon which does not currently have a code.\n"
                + "Proceed?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            return;
        }

        // Two further Yes/No choices control which taxa get codes and whether matching event names
        // are renamed. Any answer other than Yes leaves that option off.
        boolean limitToEventTaxa = false;
        if (JOptionPane.showConfirmDialog(this, "Do you want to restrict it to taxa linked to events?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            limitToEventTaxa = true;
        }

        boolean updateEventNames = false;
        if (JOptionPane.showConfirmDialog(this, "Do you want to update existing event NAMES with the new codes?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            updateEventNames = true;
        }
        
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            System.out.println("Loading taxa...");
            // All taxa are loaded first because each new code is checked against every taxon's
            // current code.
            sbdb.loadTaxa();

            int nUpdated = 0;
            int nEventsUpdated = 0;
            for (Taxon taxon : sbdb.getTaxa()) {
                // skip taxa that already have a code
                if (taxon.getAlphaCode() != null && !taxon.getAlphaCode().isEmpty()) {
                    continue;
                }
                // The taxon's events are read even when not limiting by events, because the
                // renaming step below also uses them.
                List<SBEvent> events = sbdb.getSBEvents(taxon.getSpecID());
                if (limitToEventTaxa && events.isEmpty()) {
                    continue;
                }
                // does not have a code so generate one and check uniqueness
                int uqGen = 3;
                int uqSpe = 3;
                boolean codeUnique = false;
                String newCode = null;
                while (!codeUnique) {
                    newCode = "";
                    // Genus qualifiers Q1 to Q4 go in front of the genus part (Q2, Q3 and Q4 are
                    // prepended in turn), and subgenus letters are added only when there is a
                    // subgenus. Species qualifiers are added after the species or subspecies
                    // letters. A single space separates the genus part from the species part.
                    if (taxon.getGenus().getQ1() != null) {
                        newCode = taxon.getGenus().getQ1().toString();
                    }

                    newCode += taxon.getGenusName().substring(0, Math.min(uqGen, taxon.getGenusName().length()));

                    if (taxon.getGenus().getQ2() != null) {
                        newCode = taxon.getGenus().getQ2() + newCode;
                    }
                    if (taxon.getGenus().getSubGenus() != null && !taxon.getGenus().getSubGenus().isEmpty()) {
                        if (taxon.getGenus().getQ3() != null) {
                            newCode = taxon.getGenus().getQ3() + newCode;
                        }

                        newCode += taxon.getGenus().getSubGenus().substring(0, Math.min(uqGen, taxon.getGenus().getSubGenus().length()));
                        if (taxon.getGenus().getQ4() != null) {
                            newCode = taxon.getGenus().getQ4() + newCode;
                        }
                    }
                    newCode += " ";
                    if (taxon.getQ1() != null) {
                        newCode += taxon.getQ1();
                    }
                    newCode += taxon.getSpecies().substring(0, Math.min(uqSpe, taxon.getSpecies().length()));
                    if (taxon.getQ2() != null) {
                        newCode += taxon.getQ2();
                    }
                    if (taxon.getSubSpecies() != null && !taxon.getSubSpecies().isEmpty()) {
                        if (taxon.getQ3() != null) {
                            newCode += taxon.getQ3();
                        }
                        newCode += taxon.getSubSpecies().substring(0, Math.min(uqSpe, taxon.getSubSpecies().length()));
                        if (taxon.getQ4() != null) {
                            newCode += taxon.getQ4();
                        }
                    }
                    // check length > limit
                    if (newCode.length() > 30) {
                        newCode = null;
                        break;
                    }
                    // check for uniqueness
                    codeUnique = true;
                    // The comparison ignores case and covers every loaded taxon, including codes
                    // set earlier in this run, because setAlphaCode below changes the same Taxon
                    // objects this loop reads.
                    for (Taxon t : sbdb.getTaxa()) {
                        if (t != taxon
                                && newCode.equalsIgnoreCase(t.getAlphaCode())) {
                            // not unique - increase unique choice
                            if (uqGen <= uqSpe && uqGen < taxon.getGenusName().length()) {
                                uqGen++;
                            } else if (uqSpe < taxon.getSpecies().length()) {
                                uqSpe++;
                            } else {
                                newCode = null;
                                break;
                            }
                            codeUnique = false;
                            break;
                        }
                    }
                }
                if (newCode != null) {
                    System.out.println("Setting code: " + newCode + " for taxon: " + taxon.toString());
                    taxon.setAlphaCode(newCode);
                    nUpdated++;
                    // Only events whose name equals the taxon's plain text form are renamed to the
                    // new code. Other events linked to the taxon keep their names.
                    if (updateEventNames) {
                        for (SBEvent event : events) {
                            if (event.getName().equals(taxon.toString(false, false, false))) {
                                // assume [String] 'toString' matches event name
                                System.out.println("Updating event name: " + event.toString());
                                nEventsUpdated++;
                                sbdb.updateSBEventName(event, newCode);
                            }
                        }                        
                    }
                }
            }
            // If any code was set, the user chooses commit or rollback. After a rollback the Taxon
            // objects still hold the codes set above, which is why the message tells the user to
            // reopen the program.
            if (nUpdated > 0) {
                if (JOptionPane.showConfirmDialog(this, "Updated " + nUpdated + " taxon codes.\n" + 
                        (nEventsUpdated > 0 ? "Updated " + nEventsUpdated + " event names.\n" : "") +
                        "Commit?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    sbdb.commit();
                } else {
                    sbdb.doRollback();
                    JOptionPane.showMessageDialog(this, "You must close StrataBugs and reopen to refresh taxon codes",
                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (SQLException | SBException | SBPermissionException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError(e.getMessage(), e, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemGenerateCodesActionPerformed

    private void jMenuItemLinkedEventsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemLinkedEventsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemLinkedEventsActionPerformed
        frameTaxa.openEvents();
    }//GEN-LAST:event_jMenuItemLinkedEventsActionPerformed

    private void jMenuItemImagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemImagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemImagesActionPerformed
        frameTaxa.showImages();
    }//GEN-LAST:event_jMenuItemImagesActionPerformed

    private void jMenuItemExportTaxaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemExportTaxaActionPerformed
    {//GEN-HEADEREND:event_jMenuItemExportTaxaActionPerformed
        // The taxon list must be non-empty. Use the taxa window to select taxa first.
        if (frameTaxa == null || frameTaxa.modelTaxa == null || frameTaxa.modelTaxa.taxonList.isEmpty()) {
            JOptionPane.showMessageDialog(this, 
                    "No taxa selected for export. Select the taxa into the taxon window first",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Synonymy is offered for the scheme currently shown in the taxa list.
        int synSch = frameTaxa.modelTaxa.getSynSchemeID();
        boolean exportSynonymy = false;
        try {
            final List<Taxon> list = frameTaxa.getAllTaxa();

            // Synonymy is exported only if at least one taxon has a preferred name in the current
            // scheme and the user does not answer No. Example: with scheme 5 and no taxon having a
            // preferred name in it, -1 is passed even when the user answers Yes.
            for (Taxon taxon : list) {
                if (taxon.getPreferred(synSch) != null) {
                    // found synonymy
                    exportSynonymy = true;
                    break;
                }
            }
            if (JOptionPane.showConfirmDialog(this, "Export synonymy?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                exportSynonymy = false;
            }
            export(null, null, list, exportSynonymy ? synSch : -1);

        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemExportTaxaActionPerformed

    private void jMenuItemImportTaxaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemImportTaxaActionPerformed
    {//GEN-HEADEREND:event_jMenuItemImportTaxaActionPerformed
        importFile(IMPORT_LIST);
    }//GEN-LAST:event_jMenuItemImportTaxaActionPerformed

    private void jMenuItemCmpStdStatsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemCmpStdStatsActionPerformed
    {//GEN-HEADEREND:event_jMenuItemCmpStdStatsActionPerformed
        try {
            // A chain of modal dialogs picks the composite standard, the project, the
            // interpretation version and the output file. Cancelling any of them returns, and the
            // finally block resets the cursor.
            final DialogSelectCmpStd dialog = new DialogSelectCmpStd(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.selection == null) {
                return;
            }
            CompositeStandard cmpStd = dialog.selection;
            
            Project project = null;
            
            DialogSelectProject dialogProject = new DialogSelectProject(this, true, sbdb, false, null);
            dialogProject.setLocationRelativeTo(this);
            dialogProject.setVisible(true);
            
            if (dialogProject.getSelection() == null) {
                return;
            }
            project = dialogProject.getSelection();
            
            DialogSelectVersion dialogVersion = new DialogSelectVersion(this, true, sbdb, new LinkedList<>());
            dialogVersion.setLocationRelativeTo(this);
            dialogVersion.setVisible(true);
            
            if (dialogVersion.selection == null || dialogVersion.selection.isEmpty()){
                return;
            }
            
            // Only the first chosen version is used, even if several are selected.
            InterpHdr interp = dialogVersion.selection.get(0);
            
            File outputFile = FileChooserUtils.saveAsGridDataDialog(this, null);
            
            if (outputFile == null){
                return;
            }
            
            GridWriter gw = new GridWriter();

            // Spreadsheet names (.xls or .xlsx) get a sheet name and author. Any other name gets
            // CSV options from a dialog, and cancelling that dialog stops the export.
            if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})){
                gw.getXLSOptions().setSheetName("Calculated Ages");
                gw.getXLSOptions().setAuthorName(sbdb.getUser().getName());
            } else {
                CSVExportOptions options = DialogCSVExporOptions.showNewCSVOptionsDialog(this, this);
                if (options == null){
                    return;
                }
                gw.setCSVOptions(options);
            }
            
            // The user is asked before an existing file is overwritten. Refusing ends the export
            // with nothing written.
            if (!FileOverwriteCheck.checkForGridFileOverwriting(this, this, outputFile, gw)){
                return;
            }
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            GridSheet gb = new GridSheet();
            
            // Only the header row is bold; clearFormat resets the format so data rows are plain.
            gb.setFormat(new CellFormat().setBold(true));

            gb.append(new Object[]{"Project", "Version", "Type", "Event", "Error minus", "Cmp. Std. Age", "Error plus", 
                    "Project Mean Age", "Project Median Age", "Number of wells with event and depth/age curve in version"});

            gb.clearFormat();

            cmpStd.loadEvents();

            // Well occurrences are looked up once per event id for the chosen version and project.
            // If the same event id appears in the list more than once, it is not queried again.
            HashMap<Integer, List> eventOccs = new HashMap<Integer, List>();

            for (CompositeStandardEvent event : cmpStd.getEventsByCSU(true, true)) {

                if (eventOccs.get(event.getEvID()) == null) {
                    eventOccs.put(event.getEvID(), event.getEvent().getWellOccs(interp.getInterpID(), project.getID()));
                }

            }

            for (CompositeStandardEvent event : cmpStd.getEventsByCSU(true, true)) {
                
                // Each event in the standard gets its own row. The first seven columns are the
                // project, version, event type, event name and the standard's ages at the
                // minus-error, event and plus-error positions, left empty when there is no error
                // position.
                gb.addRow();

                double[] stats = SBEvent.getAgeStats(sbdb, event.getType(), eventOccs.get(event.getEvID()));

                gb.append(new Object[]{project.getName(), interp.getDescription(), event.getType().toString(),
                        event.getName(), event.getErrMinus() != null ? cmpStd.getAge(event.getErrMinus()) : null,
                        cmpStd.getAge(event.getCSU()), event.getErrPlus() != null ? cmpStd.getAge(event.getErrPlus()) : null});
                // The last three statistics are written only when the first two are positive. They
                // are rounded to three decimals, and the count to a whole number; for example
                // 12.34567 becomes 12.346. Otherwise the two age cells are left empty and the
                // count is 0.
                if (stats[0] > 0 && stats[1] > 0) {
                    gb.append(new Object[]{Math.round(stats[0] * 1000d) / 1000d, Math.round(stats[1] * 1000d) / 1000d, Math.round(stats[2])});
                } else {
                    gb.append(new Object[]{null, null, 0});
                }
            }
            
            gw.write(outputFile, gb.getObjectArray());
            JOptionPane.showMessageDialog(this, "File " + outputFile.getName() + " written", getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (IOException | SBException | SQLException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jMenuItemCmpStdStatsActionPerformed

    private void jMenuItemPrintImagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemPrintImagesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemPrintImagesActionPerformed
        // The wait cursor is set first, and the gallery call is queued with invokeLater. The
        // cursor change can then be painted before the long call runs on the event thread, and the
        // same queued task resets it afterwards.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frameTaxa.showImageGalleryForSelectedTaxa();
                
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }//GEN-LAST:event_jMenuItemPrintImagesActionPerformed

    private void jMenuItemSelectTaxaInSlideStoreActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSelectTaxaInSlideStoreActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSelectTaxaInSlideStoreActionPerformed
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Uses the same queued pattern as the image gallery so the wait cursor appears before the
        // slide-store search runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frameTaxa.searchForSlideStoreTaxa();
                
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }//GEN-LAST:event_jMenuItemSelectTaxaInSlideStoreActionPerformed

    private void jMenuItemFileSlideStoreActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemFileSlideStoreActionPerformed
    {//GEN-HEADEREND:event_jMenuItemFileSlideStoreActionPerformed
        try {
            // A RuntimeException raised while building or showing the slide-store dialog is
            // reported in an error dialog.
            DialogCabinet dialog = new DialogCabinet(this, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, this);
        }
    }//GEN-LAST:event_jMenuItemFileSlideStoreActionPerformed

    private void jMenuItemSlideStoreActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jMenuItemSlideStoreActionPerformed
    {//GEN-HEADEREND:event_jMenuItemSlideStoreActionPerformed
        frameTaxa.openSlideStore();
    }//GEN-LAST:event_jMenuItemSlideStoreActionPerformed

    private void importFile(int importType) {
        String importFileTypes;
        // The import kind sets only the label of the file filter. Every kind accepts the same five
        // extensions.
        switch (importType) {
            case IMPORT_GROUP -> {
                importFileTypes = "Group files";
            }
            case IMPORT_SET -> {
                importFileTypes = "Group Set files";
            }
            default -> {
                importFileTypes = "Taxon dictionary/synonymy files";
            }
        }
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                importFileTypes + " (sbg, xml, zip, dex, txt)",
                "sbg", "xml", "zip", "dex", "txt");

        // The chooser starts from the path stored under JZIPFILE. The chosen path is stored back
        // under that key before parsing.
        File file = FileChooserUtils.chooseReadableFile(this, filter, new File(Lastval.tryGetString(sbdb, "JZIPFILE")));

        if (file == null) {
            return;
        }

        SBdb ws = null;
        try {
            Lastval.tryPutString(sbdb, "JZIPFILE", file.getPath());
            String fileName = file.getPath();
            // The reader is picked from the lowercased text after the last dot. A name with no
            // dot, or with an extension not listed, leaves ws null, so the method returns without
            // importing.
            String fileType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().trim();

            switch (fileType) {
                case "dex" ->
                    ws = openDEXfile(file);
                case "xml" ->
                    ws = openXMLfile(file, null);
                case "zip", "sbg" ->
                    ws = openZipArchive(file);
                case "txt" ->
                    ws = openTextfile(file);
            }

            if (ws == null) {
                return;
            }
            // Set imports need at least one group set in the file, and group imports at least one
            // group. Otherwise the user is told and nothing is matched.
            if (importType == IMPORT_SET && (ws.getTxGroupSets() == null || ws.getTxGroupSets().isEmpty())) {
                JOptionPane.showMessageDialog(this, "No group sets found in import file", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (importType == IMPORT_GROUP && (ws.getTxGroups() == null || ws.getTxGroups().isEmpty())) {
                JOptionPane.showMessageDialog(this, "No groups found in import file", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Genera are matched only when the workspace has a group collection, and the dialog is
            // shown only when there are genera to match. Cancelling it stops the import.
            if (ws.getTxGroups() != null) {
                // match imported genera against the database
                DialogMatchGenera dialogMatchGenera = new DialogMatchGenera(this, true, ws, sbdb, true);
                if (dialogMatchGenera.hasGenera()) {
                    SB.centreDialog(dialogMatchGenera);
                    dialogMatchGenera.setVisible(true);
                    if (!dialogMatchGenera.isOK()) {
                        return;
                    }
                }
            }

            // match imported taxa against the database
            DialogMatchTaxa dialogMatchTaxa = new DialogMatchTaxa(this, true, ws, null, sbdb, true);
            // Every import kind goes through taxon matching. Cancelling it ends the import before
            // any group, set or synonymy step.
            SB.centreDialog(dialogMatchTaxa);
            dialogMatchTaxa.setVisible(true);

            if (!dialogMatchTaxa.isOK()) {
                return;
            }

            if (importType == IMPORT_SET) {
                // Only the first group set from the workspace is imported. Each of its groups is
                // matched in turn, and cancelling any group dialog stops the whole set import
                // before the set itself is matched.
                TxGroupSet set = ws.getTxGroupSets().iterator().next();
                boolean inWizard = true;
                for (TxGroup group : set.getGroups()) {
                    DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, sbdb, getProjID(), inWizard);
                    SB.centreDialog(dialog);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        inWizard = false;
                    }
                    if (!inWizard) {
                        break;
                    }
                }
                // abandoned part way through the group wizard
                if (!inWizard) {
                    return;
                }
                DialogMatchTxGroupSet dialog = new DialogMatchTxGroupSet(this, true, false, ws, sbdb, set, getProjID());
                SB.centreDialog(dialog);
                dialog.setVisible(true);
                // When the imported set has a link, sbdb observers are told about that link, so
                // open views can refresh.
                if (set.getLink() != null) {
                    sbdb.notifyObservers(set.getLink());
                }
            } else if (importType == IMPORT_GROUP) {
                List<TxGroup> groups = new LinkedList(ws.getTxGroups());
                final TxGroup group;
                // When the file holds several groups, the user picks one to import. One group is
                // taken directly; the earlier check ensures there is at least one.
                if (groups.size() > 1) {
                    DialogList<TxGroup> dialogList = new DialogList<TxGroup>(this, true, "Select Group", null,
                            groups, true, false);
                    SB.centreDialog(dialogList);
                    dialogList.setVisible(true);
                    if (dialogList.getSelection() == null) {
                        return;
                    }
                    group = dialogList.getSelection();
                } else {
                    group = groups.get(0);
                }
                DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, sbdb, getProjID(), false);
                SB.centreDialog(dialog);
                dialog.setVisible(true);
            } else {
                // import SYNONYMY
                if (!ws.getSynSchemes().isEmpty()) {
                    // Each scheme that has synonyms needs its own confirmation. The message shows
                    // how many synonyms were added, and the taxa frame's scheme combo is refreshed
                    // after each one.
                    for (SynonymScheme synSch : ws.getSynSchemes()) {
                        if (!synSch.getSynonyms().isEmpty()) {
                            int opt = JOptionPane.showConfirmDialog(this,
                                    "Import synonym scheme: " + synSch.getName() + "?", getTitle(),
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (opt == JOptionPane.YES_OPTION) {
                                int nUpdated = sbdb.addWsSynonymScheme(ws, synSch);
                                if (nUpdated > 0) {
                                    JOptionPane.showMessageDialog(this, "Number of synonyms added: " + nUpdated, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(this, "No synonyms added - all synonyms were already in the database.",
                                            getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                }
                                frameTaxa.setSynSchemeCombo();
                            }
                        }
                    }
                }
            }
            // One commit covers everything the matching dialogs and synonym merges did. Any
            // checked exception from those steps rolls everything back instead.
            sbdb.commit();
        } catch (java.sql.SQLException | SBException | InvalidFieldException | SBPermissionException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error importing file", ex, sbdb);
        } catch (RuntimeException e) {
            StackError.showStackError("", e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Open an XML file and enter data into workspace object
     * 
     * @param xmlFile
     */
    private SBdb openXMLfile(File xmlFile, ZipFile zipFile) {
        // Returns the parsed workspace, or null after any reported failure. The cursor is reset in
        // finally on every path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Document xmlDocument = SbugsMLdocument.getXmlDocument(xmlFile);
            String fileName = "";
            if (zipFile != null) {

                // For an archive, the name shown is "..." plus the part from the last path
                // separator. Example on a Unix system: "/data/in.sbg" becomes ".../in.sbg". A
                // plain XML file is shown by its own name.
                String temp = zipFile.getName().substring(zipFile.getName().lastIndexOf(File.separatorChar));
                if (temp.length() > 0) {
                    fileName = "..." + temp;
                } else {
                    fileName = zipFile.getName();
                }
            } else if (xmlFile != null) {
                fileName = xmlFile.getName();
            }
            // collect non-fatal errors found while parsing, so the user can be warned
            List<SBException> exceptions = new LinkedList();
            Logger logger = Logger.getLogger(FrameTaxaDB.class.getName() + " XML File Read");

            // Parsing goes into a fresh SBdb made from the live one. For archives, the image
            // loader is given the archive's path name, not the open handle that openZipArchive
            // closes afterwards.
            SBdb ws = new SBdb(sbdb);
            if (zipFile != null) {
                ws.setImageLoader(new ZipFileImageLoader(zipFile.getName()));
            }

            // Problems that do not stop parsing are added to the exceptions list, and reading goes
            // on.
            ws.parseXMLDocument(xmlDocument, new HashSet(), zipFile, fileName, 0, exceptions);
            if (!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                // Every collected problem is logged as a warning, but the dialog lists only the
                // first 19. Example: with 25 problems, 19 appear in the message and all 25 are
                // logged.
                for (SBException sb : exceptions) {
                    if (++exCount < 20) {
                        msg += "\n" + sb.getMessage();
                    }
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            System.out.println(xmlFile + " is well-formed and valid. Contains: " + xmlDocument.getContentSize() + " elements.");

            // The path is stored under the pair of Lastval keys and committed before the workspace
            // is returned.
            Lastval.putString(sbdb, "WINXMLFILE", "UNXXMLFILE", xmlFile.getPath());
            sbdb.commit();

            return ws;

        } catch (JDOMException sbe) {
            JOptionPane.showMessageDialog(this, xmlFile + " is not well-formed or invalid.\n" + sbe.getMessage());
            sbe.printStackTrace();
            return null;
        } catch (IOException sbe) {
            JOptionPane.showMessageDialog(this, "Could not check " + xmlFile + ".\n" + sbe.getMessage());
            return null;
        } catch (OutOfMemoryError bounded) {
            // After running out of memory, garbage collection is requested and the message reports
            // the maximum heap as maxMemory divided by 1,024,000, labelled MB.
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: "
                    + (Runtime.getRuntime().maxMemory() / (1024 * 1000)) + "MB\n"
                    + "Contact Lithoware for workaround or reduce size of import file");
            return null;
        } catch (SAXParseException ex) {
            JOptionPane.showMessageDialog(this, "Error during XML parsing: " + ex.getMessage() +
                    "\nCheck that file is a Stratabugs XML file, or send to Lithoware for advice.", getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            StackError.showStackError("Error during file read.", ex);
            ex.printStackTrace();
            return null;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Open a DEX file and enter data into workspace object
     * 
     * @param dexFile
     */
    private SBdb openDEXfile(File dexFile) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Unlike the other readers, DEX import builds its result through the DEXFile
            // constructor, which fills ws. The new object itself is not kept.
            SBdb ws = new SBdb(sbdb);
            Set<Integer> dataTypes = new HashSet(); // empty set to import all data

            // The (Lithdesc) cast on null picks the constructor overload that takes a Lithdesc.
            new DEXFile(ws, sbdb.getUser(), dexFile.getPath(), dataTypes, (Lithdesc) null, 0);
            return ws;
        } catch (java.lang.OutOfMemoryError bounded) {
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: "
                    + (Runtime.getRuntime().maxMemory() / (1024 * 1000)) + "MB\n"
                    + "Contact Lithoware for workaround or reduce size of import file");
        } catch (Exception ex) {
            StackError.showStackError("Error during file read.", ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        return null;
    }

    /**
     * Open a text file of taxa and enter data into workspace object.
     * 
     * @param textFile
     */
    private SBdb openTextfile(File textFile) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The text file of taxa is parsed into a fresh SBdb made from the live database. Any
            // failure is shown in a stack dialog and null is returned.
            SBdb ws = new SBdb(sbdb);
            ws.parseTaxonList(textFile);
            return ws;
        } catch (IOException ioe) {
            StackError.showStackError("Error reading in taxa list file", ioe);
        } catch (SBException | SBPermissionException | SQLException e) {
            StackError.showStackError("SQLException parsing taxon list", e);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        return null;
    }

    // Synonym scheme currently shown in the taxon list (0 if none)
    public int getSynSchID() {
        if (frameTaxa != null && frameTaxa.modelTaxa != null) {
            return frameTaxa.modelTaxa.getSynSchemeID();
        }
        return 0;
    }

    // <editor-fold defaultstate="collapsed" desc="Variable declarations">//GEN-BEGIN:variables
    private ButtonGroup buttonGroupGroupDiscFilter;
    private ButtonGroup buttonGroupShowTaxa;
    /**
     * Holds the window entries that createMenu adds to the View menu, so only one of them is
     * checked at a time.
     */
    private ButtonGroup buttonGroupWindows;
    private Box.Filler filler1;
    private JButton jButtonCascade;
    private JButton jButtonCloseWindow;
    private JButton jButtonGroupAdd;
    private JButton jButtonGroupEdit;
    private JButton jButtonOpenTemplate;
    private JButton jButtonOverlay;
    private JButton jButtonProjects;
    private JButton jButtonTaxonAdd;
    private JButton jButtonTaxonEdit;
    private JButton jButtonTaxonSearch;
    private JCheckBoxMenuItem jCheckBoxMenuItemShowProjectColumn;
    private JCheckBoxMenuItem jCheckBoxMenuItemViewGlobal;
    /**
     * Raw-typed because it holds both the two String options and Project objects.
     */
    private JComboBox jComboBoxProject;
    private JDesktopPane jDesktopPane;
    private JLabel jLabelProject;
    private JMenuBar jMenuBar1;
    private JMenu jMenuEvents;
    private JMenu jMenuFile;
    private JMenu jMenuGroup;
    private JMenu jMenuGroupDiscFilter;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItemAddGroup;
    private JMenuItem jMenuItemAddTaxon;
    private JMenuItem jMenuItemAdvancedSearch;
    private JMenuItem jMenuItemAdvancedSearchDict;
    private JMenuItem jMenuItemCascade;
    private JMenuItem jMenuItemCategories;
    private JMenuItem jMenuItemCharts;
    private JMenuItem jMenuItemCloseWindow;
    private JMenuItem jMenuItemCmpStd;
    private JMenuItem jMenuItemCmpStdNew;
    private JMenuItem jMenuItemCmpStdStats;
    private JMenuItem jMenuItemContents;
    private JMenuItem jMenuItemDelete;
    private JMenuItem jMenuItemDeleteAll;
    private JMenuItem jMenuItemDeleteGroup;
    private JMenuItem jMenuItemDeleteNonOccEvents;
    private JMenuItem jMenuItemEditGroup;
    private JMenuItem jMenuItemEditOccTypes;
    private JMenuItem jMenuItemEditTaxon;
    private JMenuItem jMenuItemEventAdd;
    private JMenuItem jMenuItemEventDict;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportGroup;
    private JMenuItem jMenuItemExportGroupText;
    private JMenuItem jMenuItemExportSet;
    private JMenuItem jMenuItemExportTaxa;
    private JMenuItem jMenuItemFileSlideStore;
    private JMenuItem jMenuItemFindSimilar;
    private JMenuItem jMenuItemGenera;
    private JMenuItem jMenuItemGenerateCodes;
    private JMenuItem jMenuItemGroupInsertWell;
    private JMenuItem jMenuItemGroupLogSheet;
    private JMenuItem jMenuItemGroupMembership;
    private JMenuItem jMenuItemGroupPermissions;
    private JMenuItem jMenuItemGroupUsages;
    private JMenuItem jMenuItemHelpGuide;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemImages;
    private JMenuItem jMenuItemImportGroup;
    private JMenuItem jMenuItemImportSet;
    private JMenuItem jMenuItemImportTaxa;
    private JMenuItem jMenuItemLinkedEvents;
    private JMenuItem jMenuItemMerge;
    private JMenuItem jMenuItemMergeEvents;
    private JMenuItem jMenuItemNumericalCodes;
    private JMenuItem jMenuItemOccurences;
    private JMenuItem jMenuItemOverlays;
    private JMenuItem jMenuItemPrintImages;
    private JMenuItem jMenuItemReferenceNotes;
    private JMenuItem jMenuItemRename;
    private JMenuItem jMenuItemSIPMCodes;
    private JMenuItem jMenuItemSaveList;
    private JMenuItem jMenuItemSearchCode;
    private JMenuItem jMenuItemSelectTaxa;
    private JMenuItem jMenuItemSelectTaxaFromWell;
    private JMenuItem jMenuItemSelectTaxaImages;
    private JMenuItem jMenuItemSelectTaxaInSlideStore;
    private JMenuItem jMenuItemSetAdd;
    private JMenuItem jMenuItemSetDelete;
    private JMenuItem jMenuItemSetEdit;
    private JMenuItem jMenuItemSetPrintLoggingSheet;
    private JMenuItem jMenuItemSetShowCharts;
    private JMenuItem jMenuItemSetShowGroups;
    private JMenuItem jMenuItemSetUsages;
    private JMenuItem jMenuItemSetsPermissions;
    private JMenuItem jMenuItemShowCharts;
    private JMenuItem jMenuItemShowEventUsage;
    private JMenuItem jMenuItemShowNoCharts;
    private JMenuItem jMenuItemSlideStore;
    private JMenuItem jMenuItemSynonymy;
    private JMenuItem jMenuItemTaxonSearchDB;
    private JMenuItem jMenuItemTaxonURL;
    private JMenuItem jMenuItemTaxonWebLookup;
    private JMenu jMenuSet;
    private JMenu jMenuTaxa;
    private JMenu jMenuTaxon;
    private JMenu jMenuWindows;
    private JPopupMenu jPopupMenu1;
    private JPopupMenu jPopupMenu2;
    private JPopupMenu.Separator jSeparator1;
    private JSeparator jSeparator10;
    private JSeparator jSeparator11;
    private JSeparator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator16;
    private JPopupMenu.Separator jSeparator17;
    private JPopupMenu.Separator jSeparator18;
    private JSeparator jSeparator19;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator20;
    private JPopupMenu.Separator jSeparator21;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JToolBar jToolBar1;
    private JMenuItem jMenuItemGroupSetUsages;
    // End of variables declaration//GEN-END:variables

}
