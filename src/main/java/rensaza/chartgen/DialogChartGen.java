/*
 * Lets the user write chart PDFs for the wells of one well list in a chosen project, either by
 * exporting the named charts already tagged with that list or by building one chart per well from
 * a selected template, into an output folder. A single modeless dialog is obtained through
 * getInstance; init fills the project combo and restores project, well list, template and folder
 * from static fields or, when those are null, from Lastval preferences. Choices are held in static
 * fields so a recreated dialog shows them again, and confirmed choices are written back to
 * Lastval. Generate checks the inputs in a fixed order, configures a reused ChartGenerator and
 * runs it on a SwingWorker whose done step reports counts and re-enables the controls.
 */
package rensaza.chartgen;

import com.stratadata.util.ui.HelpUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartPropertiesFactory;
import jsbchart.core.ChartTemplateBase;

import rensaza.DialogChartTemplates;
import rensaza.chart.DialogChartProperties;
import rensaza.sbdb.ProjectUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.Lastval;
import model3.project.Project;
import model3.project.WellList;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.exception.StackError;

/**
 * The DialogChartGen dialog is used to configure and run an exporter task for
 * all well charts in a well list.
 */
public class DialogChartGen extends JDialog {

    /**
     * Holds the Project objects loaded by ProjectUtils plus the "<select>" placeholder string that
     * init puts at index 0, so code reading the selection tests it with instanceof instead of
     * casting.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    /**
     * Holds the WellList entries for the current project only; initWellList refills it, and both
     * initWellList and the Generate handler cast its entries to WellList.
     */
    private final DefaultComboBoxModel wellListModel = new DefaultComboBoxModel();
    /**
     * Created on the first Generate of this dialog instance and reused afterwards, with path,
     * scale type, well list, project and, in template mode, template and chart properties set
     * again before each run.
     */
    private ChartGenerator chartGenerator;
    /**
     * Non-null while a generation run is in progress; because it is static it also stops a second
     * run started from a newly created dialog, and the worker's done step clears it.
     */
    private static SwingWorker workerTask;
    /**
     * This field and the static selections below outlive the dialog instance, so a dialog rebuilt
     * after Close shows the earlier choices; each init method reads Lastval only when its static
     * value is null.
     */
    private static ChartTemplateBase template;
    private static File folder;
    private static Project project;
    private static WellList wellList;
    private static ChartProperties chartProperties;
    /**
     * Stays true through init so that action events fired by setSelectedItem on the project combo
     * during setup do not reach the project handler, which would reload the well list and rewrite
     * the folder text.
     */
    private boolean initialising = true;
    /**
     * Keys in the Lastval preference store for the template ID, project ID, well list ID and
     * folder path, read when the matching static value is null and written when the user picks or
     * confirms a value.
     */
    private static final String LASTVAL_KEY_TEMPLATE = "CHTGENTMPL";
    private static final String LASTVAL_KEY_PROJECT = "CHTGENPROJ";
    private static final String LASTVAL_KEY_WELLIST = "CHTGENWLL";
    private static final String LASTVAL_KEY_FOLDER = "CHTGENDIR";
    private static final Logger LOGGER = Logger.getLogger(DialogChartGen.class.getName());
    private static DialogChartGen instance;

    /**
     * Get single instance of dialog (Singleton).
     */
    public static DialogChartGen getInstance(Frame parent) {
        // The dialog is built on the first call and again after Close has cleared instance;
        // otherwise the existing dialog is returned with its current selections.
        if (instance == null) {
            instance = new DialogChartGen(parent);
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private DialogChartGen(Frame parent) {
        // Passing false makes the dialog modeless, so the owner frame stays usable while it is
        // open and while a run is in progress.
        super(parent, false);
        // initComponents has to run first because init fills and selects the widgets it creates.
        initComponents();
        init();
    }

    /**
     * Initialise dialog contents.
     */
    private void init() {
        setTitle("Chart Generator");
        // projects
        try {
            // The placeholder is inserted after loading so it sits ahead of all projects; if
            // loading throws, the error is shown and init carries on with whatever the model
            // holds.
            ProjectUtils.loadProjectCombo(SbugsSession.getDb(), projectModel, false);
            jComboBoxProject.insertItemAt("<select>", 0);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error loading projects", ex, this);
        }
        // Order matters: initProject also loads the well list, and selecting a list fires
        // wellList, whose setFolder sees the folder text still blank and changes nothing;
        // initFolder then fills the text from the static or saved folder.
        initProject();
        initTemplate();
        initFolder();
        initialising = false; // project selection now updates the well list
    }

    /**
     * Select the previously used project.
     */
    private void initProject() {
        if (project == null) {
            // Last used project
            try {
                // A saved ID of zero or below is treated as no saved project.
                int projID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_PROJECT);
                if (projID > 0) {
                    Project proj = SbugsSession.getDb().getProject(projID);
                    if (proj != null) {
                        project = proj;
                        // A non-editable JComboBox only changes its selection if an entry in its
                        // model equals the given object, so this relies on the loaded Project
                        // matching one loaded into projectModel.
                        jComboBoxProject.setSelectedItem(project);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        if (project != null) {
            jComboBoxProject.setSelectedItem(project);
            initWellList();
        } else {
            // Index 0 is the "<select>" placeholder, so with no project the combo shows it and the
            // well list model is left as it was built.
            jComboBoxProject.setSelectedIndex(0);
        }
    }

    /**
     * load well lists for selected project and select previously used one as
     * needed.
     */
    private void initWellList() {
        // Reached when the placeholder is picked, so the well list combo empties rather than
        // keeping lists of the previous project.
        if (project == null) {
            wellListModel.removeAllElements();
        } else {
            ProjectUtils.loadWellListCombo(SbugsSession.getDb().getWellListService(), wellListModel, false, project.getID());
            try {
                int wellistID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_WELLIST);
                if (wellistID > 0) {
                    // Scans the loaded lists for the saved ID; for saved ID 42 and lists with IDs
                    // 7 and 42, the second is selected, and with no match the combo keeps whatever
                    // selection loading left.
                    for (int i = 0; i < wellListModel.getSize(); i++) {
                        WellList wl = (WellList) wellListModel.getElementAt(i);
                        if (wl.getID() == wellistID) {
                            comboBoxWellList.setSelectedItem(wl);
                        }
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        comboBoxWellList.repaint();
    }

    /**
     * init the chart template text
     */
    private void initTemplate() {
        // One Lastval key stores both kinds of template, so the saved ID is tried first as a block
        // (well) template and then as a chart template, and the first hit wins.
        if (template == null) {
            try {
                int templID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE);
                if (templID > 0) {
                    // try to find it among the well templates
                    template = SbugsSession.getSession().getChartManager().getBlockTemplate(templID);
                    if (template == null) {
                        // not a well template, try the chart templates
                        template = SbugsSession.getSession().getChartManager().getChartTemplate(templID);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        if (template != null) {
            jTextFieldTemplate.setText(template.getName());
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent e) {
        HelpUtils.openAdminSupport("admin-chartgen.html");
    }

    private void templateSelected(ActionEvent e) {
        configureOptions();
    }

    /**
     * Shared by both mode radios and by enableButtons, so the template controls follow the mode
     * radios whatever state the other controls are in.
     */
    private void configureOptions() {
        // The well list combo is used in both modes, and the template controls only outside
        // "existing charts" mode. When neither radio is selected, the template controls are enabled.
        boolean enableTemplate = !radioButtonExisting.isSelected();
        jLabelTemplate.setEnabled(enableTemplate);
        jTextFieldTemplate.setEnabled(enableTemplate);
        jButtonTemplate.setEnabled(enableTemplate);
        jButtonChartProperties.setEnabled(enableTemplate);
        jRadioButtonAge.setEnabled(enableTemplate);
        jRadioButtonDepth.setEnabled(enableTemplate);
        // Enabled, the field takes the pale yellow of the location field set in initComponents;
        // disabled, it takes the dialog background so it reads as inactive.
        jTextFieldTemplate.setBackground(enableTemplate ? jTextFieldFile.getBackground() : this.getBackground());
        // Tying the well list to the project combo means enableButtons(false) leaves both disabled
        // during a run and enableButtons(true) re-enables both.
        comboBoxWellList.setEnabled(jComboBoxProject.isEnabled());
    }

    private void existingSelected(ActionEvent e) {
        configureOptions();
    }

    /**
     * Ignored during init; afterwards the placeholder or any other non-Project item clears
     * project, which empties the well list model.
     */
    private void jComboBoxProject(ActionEvent e) {
        if (!initialising) {
            // update the well list model
            Object pItem = jComboBoxProject.getSelectedItem();
            if (pItem instanceof Project) {
                project = (Project) pItem;
            } else {
                project = null;
            }
            initWellList();
            // The output folder is then renamed after whichever well list the reload left
            // selected.
            setFolder();
        }
    }

    /**
     * Fires on every well list selection change, including those made by initWellList, so the
     * folder name follows the list.
     */
    private void wellList(ActionEvent e) {
        setFolder();
    }

    /**
     * Set the output folder name by adding the well list name to the current
     * folder.
     */
    private void setFolder() {
        String currentFileName = jTextFieldFile.getText();
        if (!StringUtils.isBlank(currentFileName)) {
            // Keeps everything up to the last separator and replaces the last path element; with
            // text "/data/charts/ListA" and list "North" the folder becomes "/data/charts/" plus
            // SB.makeFileName("North"). The text is only ever set from getAbsolutePath, so it
            // holds a separator, and blank text leaves folder as it is.
            String parentFolder = currentFileName.substring(0, currentFileName.lastIndexOf(File.separator));
            if (comboBoxWellList.getSelectedItem() != null) {
                // Unlike a chooser selection this derived folder is not stored in Lastval; only
                // the static folder changes, which Generate uses and offers to create if it does
                // not exist.
                folder = new File(parentFolder + File.separator + SB.makeFileName(comboBoxWellList.getSelectedItem().toString()));
                jTextFieldFile.setText(folder.getAbsolutePath());
            }
        }
    }

    /**
     * init the folder text from saved preference
     */
    private void initFolder() {
        if (folder == null) {
            // last used folder name
            try {
                // A saved path is only restored if it still exists on disk.
                String path = Lastval.getString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER);
                if (!StringUtils.isBlank(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        folder = file;
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        if (folder != null) {
            jTextFieldFile.setText(folder.getAbsolutePath());
        }
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        // Clearing instance makes the next getInstance build a fresh dialog, which takes up the
        // static selections kept from this one.
        instance = null;
        dispose();
    }

    /**
     * Run the chart generation task
     */
    private void jButtonGenerateActionPerformed(ActionEvent evt) {
        if (workerTask != null) {
            return; // already a task running
        }
        // The mode radios start with neither selected, so the user has to choose one before
        // anything runs.
        if (!(radioButtonExisting.isSelected() || radioButtonTemplate.isSelected())) {
            JOptionPane.showMessageDialog(this, "You must select the option to generate from saved named charts, or a template.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // must select project
        Object pItem = jComboBoxProject.getSelectedItem();
        if (pItem instanceof Project) {
            project = (Project) pItem;
            try {
                // The project preference is stored as soon as a Project is selected, before the
                // later checks, so it is kept even if a later check aborts.
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_PROJECT, project.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing project pref", sql);
            }
        } else {
            project = null;
        }
        if (project == null) {
            JOptionPane.showMessageDialog(this, "You must select a project.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // must select well list in both modes
        boolean existingCharts = radioButtonExisting.isSelected();
        {
            // A well list is required both for exporting named charts and for template charts.
            wellList = (WellList) comboBoxWellList.getSelectedItem();
            if (wellList == null) {
                JOptionPane.showMessageDialog(this, "You must select a well list.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            try {
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_WELLIST, wellList.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing project pref", sql);
            }
        }
        // Only template mode needs a template; export of named charts skips this check.
        if (!existingCharts && template == null) {
            // must select template if doing template based charts
            JOptionPane.showMessageDialog(this, "You must select a template.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (folder == null) {
            JOptionPane.showMessageDialog(this, "You must select a file location.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        } else if (!folder.exists()) {
            int opt = JOptionPane.showConfirmDialog(this, "Folder does not exist, create it?", getTitle(), JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                // Files.createDirectory makes only the last path element; a missing parent makes
                // it throw an IOException, which is shown here and ends the attempt.
                Files.createDirectory(folder.toPath());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Error creating folder: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        int opt = JOptionPane.showConfirmDialog(this, "This process may take a long time. Existing chart files may be overwritten.\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }
        // update the chart generator
        if (chartGenerator == null) {
            // The scale is AGE when the age radio is selected and MD otherwise; the depth radio is
            // the default.
            chartGenerator = new ChartGenerator(SbugsSession.getSession().getChartManager(), SbugsSession.getDb(),
                    folder.getAbsolutePath(), null, jRadioButtonAge.isSelected() ? BlockProperties.ScaleType.AGE : BlockProperties.ScaleType.MD);
        } else {
            chartGenerator.setFilePath(folder.getAbsolutePath());
            chartGenerator.setScaleType(jRadioButtonAge.isSelected() ? BlockProperties.ScaleType.AGE : BlockProperties.ScaleType.MD);
        }
        // Template and chart properties are only passed in template mode; chartProperties is still
        // null if the Chart properties button was never used.
        if (!existingCharts) {
            chartGenerator.setTemplate(template);
            chartGenerator.setChartProperties(chartProperties);
        }
        chartGenerator.setWellList(wellList);
        chartGenerator.setProject(project);
        // Wait cursor and disabled controls are set before the worker starts and undone in its
        // done step.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        enableButtons(false);
        workerTask = new SwingWorker() {
            // Written on the background thread and read in done only after get() has returned, and
            // Future.get makes those writes visible to the event thread.
            private ChartGenerationResult result;

            @Override
            public Exception doInBackground() throws Exception {
                try {
                    if (existingCharts) {
                        result = chartGenerator.generateNamedCharts();
                    } else {
                        result = chartGenerator.generateCharts();
                    }
                    return null;
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void done() {
                // Runs on the event dispatch thread once doInBackground has finished, so it can
                // update the dialog directly.
                try {
                    LOGGER.info("Chart generation task complete.");
                    Exception ex = (Exception) get();
                    if (ex != null) {
                        LOGGER.log(Level.SEVERE, "Chart generation task threw exception.", ex);
                        StackError.showStackError("Exception from chart generator: " + ex.getMessage(), ex);
                    } else {
                        String msg = "Chart generation complete. ";
                        // For 3 created, 0 updated and 1 error the text reads "Chart generation
                        // complete.", "3 new chart PDFs created.", "No charts updated." and "1
                        // chart PDF was not created due to error." on separate lines.
                        if (result.getnCreated() > 0) {
                            msg += "\n" + result.getnCreated() + " new chart PDF" + (result.getnCreated() > 1 ? "s" : "") + " created.";
                        } else {
                            msg += "\nNo new charts created. ";
                        }
                        if (result.getnUpdated() > 0) {
                            msg += "\n" + result.getnUpdated() + " chart PDF" + (result.getnUpdated() > 1 ? "s" : "") + " updated.";
                        } else {
                            msg += "\nNo charts updated. ";
                        }
                        if (result.getnErrors() > 0) {
                            msg += "\n" + result.getnErrors() + " chart PDF" + (result.getnErrors() > 1 ? "s were" : " was") + " not created due to error.";
                        }
                        JOptionPane.showMessageDialog(DialogChartGen.this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (ExecutionException ex) {
                    SbugsExceptionHandler.showStackError("Error generating charts", ex, DialogChartGen.this);
                } catch (InterruptedException e) {
                    LOGGER.log(Level.WARNING, "Chart generation task interrupted", e);
                } finally {
                    // Done in finally so that after an error or interruption the next Generate is
                    // accepted and the controls come back.
                    workerTask = null;
                    enableButtons(true);
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        };
        // Starts doInBackground on a worker thread and returns at once, leaving the event thread
        // free.
        workerTask.execute();
    }

    /**
     * Enable/disable dialog buttons
     */
    private void enableButtons(boolean enable) {
        // The Generate button itself is not toggled; the workerTask check at the top of its
        // handler blocks repeat runs instead.
        jButtonClose.setEnabled(enable);
        jButtonFile.setEnabled(enable);
        jComboBoxProject.setEnabled(enable);
        comboBoxWellList.setEnabled(enable);
        // configureOptions runs after the combo boxes are set, and keeps the well list's
        // enabled state in step with the project combo. This holds whether enable is true or
        // false.
        configureOptions();
    }

    /**
     * Select new template from DB
     */
    private void jButtonTemplateActionPerformed(ActionEvent evt) {
        // Opened modal, so setVisible blocks until the template dialog closes and its selection
        // can be read straight after; only well templates are offered.
        DialogChartTemplates dialog = new DialogChartTemplates(
                this, true, SbugsSession.getDb(), SbugsSession.getSession().getChartManager(), BlockType.WELL, false, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A null selection leaves the current template; otherwise the first selected template is
        // used and its ID saved.
        if (dialog.selection != null) {
            template = dialog.selection.get(0);
            try {
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE, template.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing template pref", sql);
            }
        }
        // Refreshed either way, so the field shows the current template or is empty when there is
        // none.
        jTextFieldTemplate.setText(template != null ? template.getName() : "");
    }

    private void jButtonFileActionPerformed(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        // Only directories can be chosen; an approved choice becomes folder, is saved to Lastval
        // and shown.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            folder = fileChooser.getSelectedFile();
            try {
                Lastval.putString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER, folder.getAbsolutePath());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing file location pref", sql);
            }
            jTextFieldFile.setText(folder.getAbsolutePath());
        }
    }

    private void jButtonChartPropertiesActionPerformed(ActionEvent evt) {
        // Created once from the factory and kept in a static field, so the same object goes to the
        // properties dialog on each open and to the generator in template mode.
        if (chartProperties == null) {
            chartProperties = ChartPropertiesFactory.newInstance(SbugsSession.getDb());
        }
        DialogChartProperties dialog = new DialogChartProperties(this, true, chartProperties, SbugsSession.getDb());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

    }

    /**
     * Builds the widgets and layout; the project and well list combos are bound to the models
     * declared above, and every button and radio forwards to a handler in this class.
     */
    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        jLabel1 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        label1 = new JLabel();
        comboBoxWellList = new JComboBox();
        jLabel3 = new JLabel();
        jTextFieldFile = new JTextField();
        jButtonFile = new JButton();
        radioButtonExisting = new JRadioButton();
        radioButtonTemplate = new JRadioButton();
        jLabelTemplate = new JLabel();
        jTextFieldTemplate = new JTextField();
        jButtonTemplate = new JButton();
        jRadioButtonDepth = new JRadioButton();
        jRadioButtonAge = new JRadioButton();
        buttonBar = new JPanel();
        jButtonGenerate = new JButton();
        jButtonChartProperties = new JButton();
        hSpacer1 = new JPanel(null);
        jButtonHelp = new JButton();
        jButtonClose = new JButton();
        buttonGroup1 = new ButtonGroup();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Three columns (label, filling field, trailing button) and seven rows: project,
                // well list, location, the two mode radios, template and scale.
                contentPanel.setLayout(new MigLayout(
                        "hidemode 3",
                        // columns
                        "[shrink 0,left]" +
                                "[fill]" +
                                "[shrink 0,left]",
                        // rows
                        "[]" +
                                "[]" +
                                "[]unrel" +
                                "[]rel" +
                                "[]rel" +
                                "[]" +
                                "[]"));

                //---- jLabel1 ----
                jLabel1.setText("Project:");
                contentPanel.add(jLabel1, "cell 0 0,alignx right,growx 0");

                //---- jComboBoxProject ----
                jComboBoxProject.setModel(projectModel);
                jComboBoxProject.addActionListener(e -> jComboBoxProject(e));
                contentPanel.add(jComboBoxProject, "cell 1 0 2 1");

                //---- label1 ----
                label1.setText("Well list:");
                contentPanel.add(label1, "cell 0 1,alignx right,growx 0");

                //---- comboBoxWellList ----
                comboBoxWellList.setModel(wellListModel);
                comboBoxWellList.addActionListener(e -> wellList(e));
                contentPanel.add(comboBoxWellList, "cell 1 1 2 1");

                //---- jLabel3 ----
                jLabel3.setText("Location:");
                contentPanel.add(jLabel3, "cell 0 2,alignx right,growx 0");

                //---- jTextFieldFile ----
                jTextFieldFile.setEditable(false);
                jTextFieldFile.setBackground(new Color(0xffffcc));
                contentPanel.add(jTextFieldFile, "cell 1 2");

                //---- jButtonFile ----
                jButtonFile.setText("...");
                jButtonFile.addActionListener(e -> jButtonFileActionPerformed(e));
                contentPanel.add(jButtonFile, "cell 2 2");

                //---- radioButtonExisting ----
                radioButtonExisting.setText("Export all named charts in project tagged with selected well list");
                radioButtonExisting.addActionListener(e -> existingSelected(e));
                contentPanel.add(radioButtonExisting, "cell 1 3");

                //---- radioButtonTemplate ----
                radioButtonTemplate.setText("Create a chart for each well in well list using the template selected below");
                radioButtonTemplate.addActionListener(e -> templateSelected(e));
                contentPanel.add(radioButtonTemplate, "cell 1 4");

                //---- jLabelTemplate ----
                jLabelTemplate.setText("Template:");
                contentPanel.add(jLabelTemplate, "cell 0 5");

                //---- jTextFieldTemplate ----
                jTextFieldTemplate.setEditable(false);
                jTextFieldTemplate.setBackground(new Color(0xffffcc));
                contentPanel.add(jTextFieldTemplate, "cell 1 5");

                //---- jButtonTemplate ----
                jButtonTemplate.setText("...");
                jButtonTemplate.addActionListener(e -> jButtonTemplateActionPerformed(e));
                contentPanel.add(jButtonTemplate, "cell 2 5");

                //---- jRadioButtonDepth ----
                jRadioButtonDepth.setSelected(true);
                jRadioButtonDepth.setText("Vertical scale is Measured Depth");
                contentPanel.add(jRadioButtonDepth, "cell 1 6");

                //---- jRadioButtonAge ----
                jRadioButtonAge.setText("Vertical scale is AGE");
                jRadioButtonAge.setToolTipText("Plot charts with a vertical scale of Age, where age ragne is defined by depth/age curve");
                // Both scale radios share cell 1 6, so they sit side by side on one row.
                contentPanel.add(jRadioButtonAge, "cell 1 6");
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                // The second column grows, pushing Generate, Help and Close to the right while
                // Chart properties stays at the left.
                buttonBar.setLayout(new MigLayout(
                        "hidemode 3",
                        // columns
                        "[fill]" +
                                "[grow,fill]" +
                                "[fill]" +
                                "[fill]" +
                                "[fill]",
                        // rows
                        "para[24]"));

                //---- jButtonGenerate ----
                jButtonGenerate.setFont(new Font("Tahoma", Font.BOLD, 11));
                jButtonGenerate.setText("Generate");
                jButtonGenerate.addActionListener(e -> jButtonGenerateActionPerformed(e));
                buttonBar.add(jButtonGenerate, "cell 2 0,growy");

                //---- jButtonChartProperties ----
                jButtonChartProperties.setText("Chart properties...");
                jButtonChartProperties.setIcon(new ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png")));
                jButtonChartProperties.addActionListener(e -> jButtonChartPropertiesActionPerformed(e));
                buttonBar.add(jButtonChartProperties, "cell 0 0,growy");
                buttonBar.add(hSpacer1, "cell 1 0");

                //---- jButtonHelp ----
                jButtonHelp.setText("Help");
                jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));
                buttonBar.add(jButtonHelp, "cell 3 0");

                //---- jButtonClose ----
                jButtonClose.setText("Close");
                jButtonClose.addActionListener(e -> jButtonCloseActionPerformed(e));
                buttonBar.add(jButtonClose, "cell 4 0,alignx right,grow 0 100");
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroup ----
        var buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(radioButtonExisting);
        buttonGroup2.add(radioButtonTemplate);
        buttonGroup1.add(jRadioButtonDepth);
        buttonGroup1.add(jRadioButtonAge);
    }

    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel jLabel1;
    /**
     * Declared with String items, but the model holds Project objects and the placeholder, so the
     * selection is read as Object and tested with instanceof.
     */
    private JComboBox<String> jComboBoxProject;
    private JLabel label1;
    private JComboBox comboBoxWellList;
    private JLabel jLabel3;
    private JTextField jTextFieldFile;
    private JButton jButtonFile;
    private JRadioButton radioButtonExisting;
    private JRadioButton radioButtonTemplate;
    private JLabel jLabelTemplate;
    private JTextField jTextFieldTemplate;
    private JButton jButtonTemplate;
    private JRadioButton jRadioButtonDepth;
    private JRadioButton jRadioButtonAge;
    private JPanel buttonBar;
    private JButton jButtonGenerate;
    private JButton jButtonChartProperties;
    private JPanel hSpacer1;
    private JButton jButtonHelp;
    private JButton jButtonClose;
    private ButtonGroup buttonGroup1;
}
