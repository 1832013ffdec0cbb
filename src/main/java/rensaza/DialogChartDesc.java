/*
 * Runs a modal dialog that collects a chart template's name, description, owning project and
 * optional default well list. A constructor builds the widgets and applies the access flags. The
 * caller must then fill the project combo through one of the restrictProject methods before
 * calling setVisible(true), which throws otherwise. Each change of the project combo reloads the
 * well-list combo for the chosen project. When OK passes validation, the results are copied into
 * the package-visible fields name, comments, projID and wellListID for the caller to read, and
 * setOK() is called.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import jsbchart.core.TemplateDescr;

import rensaza.uiutil.audit.JPanelAuditColumn;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import util.SB;

/*
 * Enter name, description, project and default well list of a chart template.
 */

@SuppressWarnings("serial")
public class DialogChartDesc extends SBDialog {
    /**
     * Upper bound on the name, used both by the key-typed check and by the truncation in the OK
     * handler; a 200-character name is cut to its first 149 characters there, because the cut ends
     * at NAME_LENGTH - 1.
     */
    private static final int NAME_LENGTH = 150;
    /**
     * Same role as NAME_LENGTH for the description; a 300-character description is stored as its
     * first 254 characters.
     */
    private static final int COMMENT_LENGTH = 255;
    /**
     * Placeholder entry meaning "no project"; it is a String rather than a Project, so the OK
     * handler maps it to projID 0.
     */
    private static final String GLOBAL_STRING = "Global";

    /**
     * Backing model of jComboBoxProject, so model.addElement and jComboBoxProject.addItem both
     * append to the same list, and removeAllItems empties this model too.
     */
    private final DefaultComboBoxModel model = new DefaultComboBoxModel();
    /**
     * Backing model of jComboBoxWellist, refilled by refreshWellList each time the project
     * selection changes.
     */
    private final DefaultComboBoxModel modelWellList = new DefaultComboBoxModel();
    /**
     * Set only by the restrictProject methods; setVisible(true) refuses to show the dialog until
     * one of them has run.
     */
    private boolean projectsInitialised;

    /**
     * Results read by the caller; they are only assigned when OK passes validation, so after
     * Cancel they keep their previous values (null at first).
     */
    String name, comments;
    int projID;
    /**
     * 0 means no well list was chosen, either because none was selected or because the combo held
     * no WellList.
     */
    int wellListID = 0;
    /**
     * Gates both setWellList and refreshWellList; when false the well-list combo is never filled
     * and stays disabled.
     */
    boolean canUseWellList = false;

    /**
     * Edit-template variant: takes the name and comments from descr, and hides the audit panel.
     */
    public DialogChartDesc(JDialog parent, SBdb sbdb, TemplateDescr descr, boolean canWrite, boolean canUseWelllist) {
        super(parent, true);
        initComponents();
        init("Edit Template : " + descr.getName(), descr.getName(), descr.getComments(), canWrite, true, canUseWelllist);
    }

    /**
     * Variant for free-form title and comments, also with the audit panel hidden.
     */
    public DialogChartDesc(Frame parent, String dialogTitle, String title, String comments, boolean canWrite, boolean canUseWellList) {
        super(parent, true);
        initComponents();
        init(dialogTitle, title, comments, canWrite, true, canUseWellList);
    }

    /**
     * Chart-frame variant that keeps the audit panel visible and fills it from descr's creator and
     * modification details.
     */
    public DialogChartDesc(FrameChart parent, String dialogTitle, TemplateDescr descr, boolean canWrite, boolean canUseWellList) {
        super(parent, true);
        initComponents();
        init(dialogTitle, descr.getName(), descr.getComments(), canWrite, false, canUseWellList);
        // Runs after init, so the well-list widgets that init disabled stay disabled until
        // refreshWellList runs; that happens on the next project selection change or on
        // setWellList, which re-enable them when a Project is selected.
        if (descr.hasWellList())
            this.canUseWellList = true;
        jPanelAudit.setAuditText(descr.getCreator(), descr.getCreated(), descr.getModifier(), descr.getModified());

    }

    /**
     * Shared tail of all constructors; it must run after initComponents because it writes into the
     * widgets that initComponents creates.
     */
    private void init(String dialogTitle, String title, String comments, boolean canWrite, boolean hideAudit, boolean canUseWellList) {
        this.canUseWellList = canUseWellList;
        if (title != null) 
            jTextFieldName.setText(title);
        if (comments != null)
            jTextAreaDescription.setText(comments);
        // Makes Enter in the name field trigger OK; this still applies when OK is disabled for
        // read-only templates, and a disabled button does not fire.
        getRootPane().setDefaultButton(jButtonOK);
        setTitle(dialogTitle);
        
        // Only the initial state; refreshWellList later re-enables or disables these widgets
        // according to the selected project.
        if (!canUseWellList) {
            jLabelWellList.setEnabled(false);
            jComboBoxWellist.setEnabled(false);
        }

        if (!canWrite) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText("This template is read-only. Use Permissions... menu option to change status.");
        }
        
        // Packs again after hiding the audit panel so the dialog shrinks to the remaining fields.
        if (hideAudit) {
          jPanelAudit.setVisible(false);
          pack();
        }
        
    }

    /**
     * Offers Global plus every project that loadProjectCombo appends to the model. Adding Global
     * to the empty model selects it, so Global stays selected unless preferredProject is positive
     * and the fetched Project equals one of the loaded entries; a non-editable JComboBox ignores
     * setSelectedItem for an object it does not contain.
     */
    void restrictProjectToAny(int preferredProject) throws SQLException {
        jComboBoxProject.removeAllItems();
        model.addElement(GLOBAL_STRING);
        SbugsSession.getDb().loadProjectCombo(model, false);
        
        if (preferredProject>0)
            jComboBoxProject.setSelectedItem(SbugsSession.getDb().getProject(preferredProject));
        projectsInitialised = true;
    }

    /**
     * Passing projID 0 makes restrictProjectToProject add only the Global entry, so Global becomes
     * the sole and selected choice.
     */
    void restrictProjectToGlobal() throws SQLException {
        restrictProjectToProject(0, true);
    }

    /**
     * Selects the well list with the given ID after reloading the lists for the current project.
     * The scan compares IDs rather than objects and stops at the first match; if no list matches,
     * or well lists are disabled, the combo keeps whatever refreshWellList left selected.
     */
    void setWellList(int wellListID) {
        if (canUseWellList) {
            this.refreshWellList();

            for (int i = 0; i < modelWellList.getSize(); i++) {
                Object o = modelWellList.getElementAt(i);
                if (o instanceof WellList) {
                    WellList wl = (WellList) o;
                    if (wl.getID()==wellListID) {
                        jComboBoxWellist.setSelectedItem(wl);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the well-list combo from the database for the selected project. Only a Project
     * selection loads lists; Global or an empty combo disables the widgets. The old selection is
     * offered back afterwards, and it only takes effect if an equal list is among the newly loaded
     * ones.
     */
    void refreshWellList() {
        if (canUseWellList) {
            // Captured before clearing, because removeAllItems drops the selection.
            Object origWellList = jComboBoxWellist.getSelectedItem();
            jComboBoxWellist.removeAllItems();
            modelWellList.removeAllElements();
            jComboBoxWellist.repaint();
            if (jComboBoxProject.getSelectedItem() instanceof Project) {
                jLabelWellList.setEnabled(true);
                jComboBoxWellist.setEnabled(true);
                Project p = (Project) jComboBoxProject.getSelectedItem();
                // Database lookup runs on every project change, keyed by the project's ID.
                List<WellList> wellLists = SbugsSession.getDb().getWellListService().getWellLists(p.getID());
                modelWellList.addAll(wellLists);
                jComboBoxWellist.setSelectedItem(origWellList);
            } else {
                jLabelWellList.setEnabled(false);
                jComboBoxWellist.setEnabled(false);
            }
        }
    }
    
    /**
     * Builds a combo with at most two entries. For example, projID 7 with includeGlobal false
     * gives just project 7, selected; projID 7 with includeGlobal true gives Global then project
     * 7, with project 7 selected; projID 0 always gives only Global.
     */
    void restrictProjectToProject(int projID, boolean includeGlobal) throws SQLException {
        jComboBoxProject.removeAllItems();
        if (includeGlobal || projID==0) 
            model.addElement(GLOBAL_STRING);
        if (projID>0) {
            Project p = SbugsSession.getDb().getProject(projID);
            // Added to the same shared model, after Global when Global is present.
            jComboBoxProject.addItem(p);
            jComboBoxProject.setSelectedItem(p);
        }
        projectsInitialised = true;
    }
    
    /*
     * Preloads the combo with the projects of the well specified.
     */
    void restrictProjectToWell(Well well, boolean includeGlobal) throws SQLException {
        restrictProjectToWell(well, includeGlobal, 0);
    }
    
    /*
     * Preloads the combo with the projects of the well specified
     * or preferredProject.
     */
    void restrictProjectToWell(Well well, boolean includeGlobal, int preferredProject) throws SQLException {
        jComboBoxProject.removeAllItems();
        if (includeGlobal) 
            model.addElement(GLOBAL_STRING);
        
        // One getProject lookup per ID; each added Project fires selection events that refresh the
        // well lists.
        for (int id : well.getDataModel().getProjIDs(well)) {
        	Project project = SbugsSession.getDb().getProject(id);
            jComboBoxProject.addItem(project);
        }

        // select the first project, after the global entry if present
        if (well.getDataModel().getProjIDs(well).size()>0)
            jComboBoxProject.setSelectedIndex(includeGlobal ? 1 : 0);
        else if (preferredProject>0)
            jComboBoxProject.setSelectedItem(SbugsSession.getDb().getProject(preferredProject));
        // Set even when the well has no projects, so the dialog may open with only Global or an
        // empty combo.
        projectsInitialised = true;
    }
    
    /**
     * Enforces the required call order: a restrictProject method first, then showing the dialog;
     * hiding the dialog is never blocked.
     */
    @Override
	public void setVisible(boolean b) {
        if (b && !projectsInitialised)
            throw new IllegalStateException("Projects not initialised in DialogChartDesc");
        super.setVisible(b);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds every widget, wires each listener to the private handler methods below, binds the
        // two combos to their models and lays everything out. The widget fields are null until
        // this runs, which is why each constructor calls it first.
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaDescription = new JTextArea();
        jTextFieldName = new JTextField();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel3 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        // Fixed 7-pixel-high spacer that stretches horizontally and pushes the OK, Help and Cancel
        // buttons to the right.
        filler1 = new Box.Filler(new Dimension(0, 7), new Dimension(0, 7),
                new Dimension(32767, 7));
        jButtonHelp = new JButton();
        jLabelWellList = new JLabel();
        jComboBoxWellist = new JComboBox<>();

        jPanelAudit = new JPanelAuditColumn();

        // Closing from the title bar disposes the dialog like Cancel, without setting any results.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Minimum size keeps the fields usable when the user shrinks the window.
        setMinimumSize(new Dimension(412, 250));
        jLabel1.setText("Name:");

        jLabel2.setText("Description:");

        jTextAreaDescription.setColumns(20);
        jTextAreaDescription.setFont(jTextAreaDescription.getFont());
        jTextAreaDescription.setLineWrap(true);
        jTextAreaDescription.setRows(5);
        jTextAreaDescription.setWrapStyleWord(true);
        // Checks the length limit as each key is typed; text pasted in is only cut later, in the
        // OK handler.
        jTextAreaDescription.addKeyListener(new KeyAdapter() {
            @Override
			public void keyTyped(KeyEvent evt) {
                jTextAreaDescriptionKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTextAreaDescription);

        jTextFieldName.addKeyListener(new KeyAdapter() {
            @Override
			public void keyTyped(KeyEvent evt) {
                jTextFieldNameKeyTyped(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel3.setText("Project:");

        jComboBoxProject.setMaximumRowCount(30);
        // Binding the shared model here is what lets the restrictProject methods fill the combo
        // through model.addElement.
        jComboBoxProject.setModel(model);
        jComboBoxProject.putClientProperty("JComboBox.isPopDown",
                Boolean.TRUE);
        // Item events fire for both deselection and selection, so one user change can reload the
        // well lists twice.
        jComboBoxProject.addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent evt) {
                jComboBoxProjectItemStateChanged(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabelWellList.setText("Default well list:");

        jComboBoxWellist.setMaximumRowCount(30);
        jComboBoxWellist.setModel(modelWellList);
        jComboBoxWellist.setToolTipText("Default for selection and searching (optional)");

        jComboBoxProject.putClientProperty("JComboBox.isPopDown",
                Boolean.TRUE);
        jPanelAudit.setBorder(BorderFactory
                .createEtchedBorder());

        // Two columns (labels on the left, fields on the right) above a row holding the buttons;
        // the text area and audit panel take the extra space.
        GroupLayout layout = new GroupLayout(
                getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING)
                .addGroup(layout
                        .createSequentialGroup()
                        .addGroup(layout
                                .createParallelGroup(
                                        GroupLayout.Alignment.LEADING)
                                .addGroup(layout
                                        .createSequentialGroup()
                                        .addGap(78, 78, 78)
                                        .addComponent(filler1,
                                                javax.swing.GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonOK)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonHelp)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonCancel))
                                .addGroup(
                                        layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(
                                                        layout.createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabel2)
                                                                .addComponent(jLabel3,
                                                                        GroupLayout.Alignment.TRAILING)
                                                                .addComponent(jLabel1,
                                                                        GroupLayout.Alignment.TRAILING))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(
                                                                        layout.createSequentialGroup()
                                                                                .addComponent(
                                                                                        jLabelWellList)
                                                                                .addPreferredGap(
                                                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(
                                                                                        jComboBoxWellist,
                                                                                        0,
                                                                                        GroupLayout.DEFAULT_SIZE,
                                                                                        Short.MAX_VALUE))
                                                                .addComponent(
                                                                        jTextFieldName)
                                                                .addComponent(
                                                                				jPanelAudit, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                                .addComponent(jScrollPane1)
                                                                .addComponent(
                                                                        jComboBoxProject,
                                                                        0,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)))).addContainerGap()));
        // Gives the three buttons a common width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jButtonCancel,
                jButtonHelp, jButtonOK });

        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(jTextFieldName,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(jComboBoxProject,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabelWellList)
                                .addComponent(jComboBoxWellist, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1,
                                        GroupLayout.DEFAULT_SIZE,
                                        137, Short.MAX_VALUE)
                                .addComponent(jLabel2))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelAudit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(
                                layout.createParallelGroup(
                                        GroupLayout.Alignment.LEADING)
                                        .addComponent(filler1,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGroup(
                                                layout.createParallelGroup(
                                                        GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jButtonCancel)
                                                        .addComponent(jButtonOK)
                                                        .addComponent(
                                                                jButtonHelp)))
                        .addContainerGap()));
        // Sizes the dialog to its preferred layout; init may pack again after hiding the audit
        // panel.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Discards the dialog without touching the result fields or calling setOK.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Validates and then publishes the results. A name that is blank after trimming shows a
     * warning and leaves the dialog open. Otherwise the name and description are trimmed to their
     * limits, and non-Project or non-WellList selections become 0.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        name = jTextFieldName.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a name", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (name.length() > NAME_LENGTH)
            name = name.substring(0, NAME_LENGTH - 1);
        // Unlike the name, the description is kept without trimming whitespace.
        comments = jTextAreaDescription.getText();
        if (comments.length() > COMMENT_LENGTH)
            comments = comments.substring(0, COMMENT_LENGTH - 1);
        // The combo mixes the Global String with Project objects, so the type decides the ID;
        // Global yields 0.
        if (jComboBoxProject.getSelectedItem() instanceof Project) {
            Project project = (Project) jComboBoxProject.getSelectedItem();
            projID = project.getID();
        } else
            projID = 0;
        // The combo can be empty or disabled, so any non-WellList selection, null included, stores
        // 0.
        if (jComboBoxWellist.getSelectedItem() instanceof WellList) {
            WellList wellList = (WellList) jComboBoxWellist.getSelectedItem();
            wellListID = wellList.getID();
        } else
            wellListID = 0;
        // Only reached after every result field has been assigned.
        setOK();
    }

    /**
     * Beeps whenever SB.lenField reports true for this keystroke against the 255 limit.
     */
    private void jTextAreaDescriptionKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextAreaDescription, COMMENT_LENGTH, evt))
            getToolkit().beep();
    }

    /**
     * Same check as the description, against the 150-character name limit.
     */
    private void jTextFieldNameKeyTyped(KeyEvent evt) {
        if (SB.lenField(jTextFieldName, NAME_LENGTH, evt))
            getToolkit().beep();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("charts_overview.html#templates");
    }

    /**
     * Every project selection change, including those made from code by the restrictProject
     * methods, reloads the well lists.
     */
    private void jComboBoxProjectItemStateChanged(ItemEvent evt) {
        this.refreshWellList();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Box.Filler filler1;
    private JButton jButtonCancel;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    /**
     * Raw type because it holds the Global String alongside Project objects; readers check with
     * instanceof.
     */
    private JComboBox jComboBoxProject;
    /**
     * Holds WellList objects for the selected project, or nothing when Global is selected.
     */
    private JComboBox jComboBoxWellist;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabelWellList;
    /**
     * Shown only by the chart-frame constructor; the other constructors hide it through init.
     */
    private JPanelAuditColumn jPanelAudit;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaDescription;
    private JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables

}
