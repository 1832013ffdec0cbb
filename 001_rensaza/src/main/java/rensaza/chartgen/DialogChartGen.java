/*
 * A non-modal Swing dialog that collects a project, a chart template and an output folder, then
 * runs a ChartGenerator on a SwingWorker to produce chart PDFs for that project. The chosen
 * project, template, folder and chart properties live in static fields, so they survive closing
 * and reopening the dialog. When one is still null, the init methods restore it from a Lastval
 * key, and new project, template and folder choices are written back. Generate validates the three
 * choices and asks for confirmation before it configures the generator and disables the controls;
 * the worker's done() reports counts and re-enables them.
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

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

import util.exception.StackError;

public class DialogChartGen extends JDialog {

    /**
     * Filled with projects by ProjectUtils.loadProjectCombo in init, after which a "<select>"
     * placeholder is inserted at index 0 through the combo.
     */
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();

    /**
     * Built lazily on the first Generate and reused afterwards; later runs only reset its path,
     * scale type, template, project and chart properties.
     */
    private ChartGenerator chartGenerator;

    /**
     * Non-null while a generation run is in progress, which lets Generate refuse a second
     * concurrent run; the worker's done() clears it.
     */
    private static SwingWorker workerTask;

    /**
     * Static selections are shared by every dialog instance, and the init methods consult Lastval
     * only while the matching field is still null.
     */
    private static ChartTemplateBase template;
    private static File folder;
    private static Project project;
    private static ChartProperties chartProperties;

    /**
     * Keys under which the last template ID, project ID and folder path are stored in Lastval.
     */
    private static final String LASTVAL_KEY_TEMPLATE = "CHTGENTMPL";
    private static final String LASTVAL_KEY_PROJECT = "CHTGENPROJ";
    private static final String LASTVAL_KEY_FOLDER = "CHTGENDIR";

    private static final Logger LOGGER =
            Logger.getLogger(DialogChartGen.class.getName());

    private static DialogChartGen instance;

    /**
     * The parent is used only when no dialog exists yet; later calls return the existing dialog
     * whatever parent they pass.
     */
    public static DialogChartGen getInstance(java.awt.Frame parent) {
        if (instance == null) {
            instance = new DialogChartGen(parent);
        }
        return instance;
    }

    /**
     * Creates new form DialogChartGen
     */
    private DialogChartGen(java.awt.Frame parent) {
        // The false flag makes the dialog non-modal, so the rest of the application stays usable
        // while it is open.
        super(parent, false);
        initComponents();

        // Runs after initComponents because it fills the combo and text fields that initComponents
        // creates.
        init();
    }

    private void init() {
        setTitle("Chart Generator");
        try {
            // If loading fails, the error is shown and the placeholder is not inserted, but the
            // dialog still opens.
            ProjectUtils.loadProjectCombo(SbugsSession.getDb(), projectModel, false);
            jComboBoxProject.insertItemAt("<select>", 0);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error loading projects", ex, this);
        }

        // Each step restores one selection and shows it in its control.
        initProject();
        initTemplate();
        initFolder();
    }

    private void initProject() {
        if (project == null) {
            try {
                // A stored ID greater than zero counts as a saved choice; zero or a negative value
                // leaves the project unset.
                int projID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_PROJECT);
                if (projID > 0) {
                    Project proj = SbugsSession.getDb().getProject(projID);
                    if (proj != null) {
                        project = proj;
                        jComboBoxProject.setSelectedItem(project);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        // Selects the remembered project, or the "<select>" placeholder at index 0 when there is
        // none.
        if (project != null) {
            jComboBoxProject.setSelectedItem(project);
        } else {
            jComboBoxProject.setSelectedIndex(0);
        }
    }

    private void initTemplate() {
        if (template == null) {
            try {
                // Only consulted while the static template is null, so a template picked earlier
                // in the session takes precedence over the stored ID.
                int templID = Lastval.getInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE);
                if (templID > 0) {
                    // first look for a block template
                    template = SbugsSession.getSession().getChartManager().getBlockTemplate(templID);
                    // The same ID is tried as a block template first, so an ID that exists in both
                    // lists resolves to the block template.
                    if (template == null) {
                        // then look for a chart template
                        template = SbugsSession.getSession().getChartManager().getChartTemplate(templID);
                    }
                }
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error loading project pref", sql);
            }
        }
        // Shown in a read-only field; the only way to change it is the "..." button.
        if (template != null) {
            jTextFieldTemplate.setText(template.getName());
        }
    }

    private void jButtonHelpActionPerformed(ActionEvent e) {
        HelpUtils.openAdminSupport("admin-chartgen.html");
    }

    private void initFolder() {
        if (folder == null) {
            try {
                String path = Lastval.getString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER);
                // A blank path, or one that no longer exists on disk, leaves folder null, so
                // Generate will demand a location.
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

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        jLabel1 = new JLabel();
        jComboBoxProject = new JComboBox<>();
        jLabel2 = new JLabel();
        jButtonTemplate = new JButton();
        jTextFieldTemplate = new JTextField();
        jLabel3 = new JLabel();
        jTextFieldFile = new JTextField();
        jButtonFile = new JButton();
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
                // Three columns hold right-aligned labels, a filling middle column for the fields
                // and a narrow column for the "..." buttons; "unrel" adds a wider gap before the
                // radio-button row.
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
                    "[]"));

                //---- jLabel1 ----
                jLabel1.setText("Project:");
                contentPanel.add(jLabel1, "cell 0 0,alignx right,growx 0");

                //---- jComboBoxProject ----
                jComboBoxProject.setModel(projectModel);
                // Spans columns 1 and 2, because the project row has no "..." button.
                contentPanel.add(jComboBoxProject, "cell 1 0 2 1");

                //---- jLabel2 ----
                jLabel2.setText("Template:");
                contentPanel.add(jLabel2, "cell 0 1");

                //---- jButtonTemplate ----
                jButtonTemplate.setText("...");
                jButtonTemplate.addActionListener(e -> jButtonTemplateActionPerformed(e));
                contentPanel.add(jButtonTemplate, "cell 2 1");

                //---- jTextFieldTemplate ----
                jTextFieldTemplate.setEditable(false);
                jTextFieldTemplate.setBackground(new Color(0xffffcc));
                contentPanel.add(jTextFieldTemplate, "cell 1 1");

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

                //---- jRadioButtonDepth ----
                jRadioButtonDepth.setSelected(true);
                jRadioButtonDepth.setText("Vertical scale is Measured Depth");
                // Both radio buttons share cell 1 3, so they sit side by side in one row.
                contentPanel.add(jRadioButtonDepth, "cell 1 3");

                //---- jRadioButtonAge ----
                jRadioButtonAge.setText("Vertical scale is AGE");
                jRadioButtonAge.setToolTipText("Plot charts with a vertical scale of Age, where age ragne is defined by depth/age curve");
                contentPanel.add(jRadioButtonAge, "cell 1 3");
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                // Column 1 grows and holds hSpacer1, which keeps Chart properties at the left and
                // pushes Generate, Help and Close to the right.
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
        // The dialog is packed first so it has its final size before it is centred on its owner.
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        buttonGroup1.add(jRadioButtonDepth);
        buttonGroup1.add(jRadioButtonAge);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    /**
     * Clearing the singleton makes the next getInstance build a fresh dialog, while the static
     * selections carry over into it.
     */
    private void jButtonCloseActionPerformed(ActionEvent evt) {
        instance = null;
        dispose();
    }

    private void jButtonGenerateActionPerformed(ActionEvent evt) {
        // A run is already in progress.
        if (workerTask != null) {
            return;
        }
        // Only a Project entry counts as a selection; the "<select>" placeholder string leaves
        // project null.
        Object pItem = jComboBoxProject.getSelectedItem();
        if (pItem instanceof Project) {
            project = (Project) pItem;
            // save in lastval
            try {
                // The project is stored before the template and folder are checked, so it is
                // remembered even when Generate then stops on a missing choice.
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
        if (template == null) {
            JOptionPane.showMessageDialog(this, "You must select a template.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (folder == null) {
            JOptionPane.showMessageDialog(this, "You must select a file location.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Any answer other than Yes, including closing the prompt, cancels the run.
        int opt = JOptionPane.showConfirmDialog(this, "This process may take a long time. Existing chart files may be overwritten.\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }

        if (chartGenerator == null) {
            // The age radio button selects ScaleType.AGE; otherwise the scale is MD.
            chartGenerator = new ChartGenerator(SbugsSession.getSession().getChartManager(), SbugsSession.getDb(), folder.getAbsolutePath(), null, jRadioButtonAge.isSelected() ? BlockProperties.ScaleType.AGE : BlockProperties.ScaleType.MD);
        } else {
            chartGenerator.setFilePath(folder.getAbsolutePath());
            chartGenerator.setScaleType(jRadioButtonAge.isSelected() ? BlockProperties.ScaleType.AGE : BlockProperties.ScaleType.MD);
        }
        chartGenerator.setTemplate(template);
        chartGenerator.setProject(project);
        // Stays null unless Chart properties... has been opened at least once in this session.
        chartGenerator.setChartProperties(chartProperties);
        
        // The wait cursor and disabled controls stay in place until done() restores them in its
        // finally block.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        enableButtons(false);

        // do the work in a background thread, as it takes a long time
        workerTask = new SwingWorker() {
            @Override
            public Exception doInBackground() throws Exception {
                try {
                    result = chartGenerator.generateCharts();

                    return null;

                } catch (Exception ex) {
                    return ex;
                }
            }

            private ChartGenerationResult result;

            @Override
            protected void done() {
                try {
                    LOGGER.info("Chart generation task complete.");
                    // Null means generateCharts completed normally and result holds its counts.
                    Exception ex = (Exception) get();

                    if (ex != null) {
                        LOGGER.log(Level.SEVERE, "Chart generation task threw exception.", ex);
                        StackError.showStackError("Exception from chart generator: " + ex.getMessage(), ex);
                    } else {
                        String msg = "Chart generation complete. ";
                        // For example, 1 created, 0 updated and 2 errors gives "Chart generation
                        // complete.", then "1 new chart PDF created.", "No charts updated." and "2
                        // chart PDFs were not created due to error." on separate lines.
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
                        // The error line appears only when errors occurred; zero errors adds
                        // nothing.
                        if (result.getnErrors() > 0) {
                            msg += "\n" + result.getnErrors() + " chart PDF" + (result.getnErrors() > 1 ? "s were" : " was") + " not created due to error.";
                        }

                        // getTitle resolves to the dialog's title, since SwingWorker has no such
                        // method.
                        JOptionPane.showMessageDialog(DialogChartGen.this, msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    }

                } catch (ExecutionException | InterruptedException e) {
                    // Because doInBackground catches every Exception, an ExecutionException here
                    // can only wrap a Throwable that is not an Exception.
                    if (e instanceof ExecutionException) {
                        SbugsExceptionHandler.showStackError("Error generating charts", (ExecutionException) e, DialogChartGen.this);
                    } else {
                        // interrupted, only logged
                        LOGGER.log(Level.WARNING, "Chart generation task interrupted", e);
                    }
                } finally {
                    // This runs on every outcome, so a failed or interrupted run still frees
                    // Generate and restores the controls and the cursor.
                    workerTask = null;
                    enableButtons(true);
                    setCursor(Cursor.getDefaultCursor());                    
                }
            }
        };

        workerTask.execute();
    }

    /**
     * Toggles the controls that could change the inputs, start another run or close the dialog;
     * the radio buttons and Help are not in this list.
     */
    private void enableButtons(boolean enable) {
        jButtonGenerate.setEnabled(enable);
        jButtonClose.setEnabled(enable);
        jButtonFile.setEnabled(enable);
        jButtonTemplate.setEnabled(enable);
        jComboBoxProject.setEnabled(enable);   
        jButtonChartProperties.setEnabled(enable);
    }

    private void jButtonTemplateActionPerformed(ActionEvent evt) {
        // Opened modally, so setVisible blocks until the user closes the template chooser.
        DialogChartTemplates dialog = new DialogChartTemplates(this, true, SbugsSession.getDb(), SbugsSession.getSession().getChartManager(), BlockType.WELL, false, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // A null selection means the chooser was cancelled and the previous template is kept;
        // otherwise only the first selected entry is used.
        if (dialog.selection != null) {
            template = dialog.selection.get(0);
            // save in lastval
            try {
                Lastval.putInt(SbugsSession.getDb(), LASTVAL_KEY_TEMPLATE, template.getID());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing template pref", sql);
            }
        }
        // Refreshed either way, so the field always matches the static template.
        jTextFieldTemplate.setText(template != null ? template.getName() : "");
    }

    private void jButtonFileActionPerformed(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        // Only directories can be picked, because charts are written into the chosen folder.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int option = fileChooser.showOpenDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            // A cancelled chooser leaves the previous folder and the field unchanged.
            folder = fileChooser.getSelectedFile();
            // save in lastval
            try {
                Lastval.putString(SbugsSession.getDb(), LASTVAL_KEY_FOLDER, folder.getAbsolutePath());
            } catch (SQLException sql) {
                LOGGER.log(Level.WARNING, "Error storing file location pref", sql);
            }
            jTextFieldFile.setText(folder.getAbsolutePath());
        }
    }

    private void jButtonChartPropertiesActionPerformed(ActionEvent evt) {
        // Created once and then kept in the static field, so the same object goes to the
        // properties dialog and to every later run; unlike the other selections, it is not stored
        // in Lastval.
        if (chartProperties == null) {
            chartProperties = ChartPropertiesFactory.newInstance(SbugsSession.getDb());            
        }
        DialogChartProperties dialog = new DialogChartProperties(this, true, chartProperties, SbugsSession.getDb());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel jLabel1;
    /**
     * Holds the Project entries from projectModel plus the "<select>" string at index 0; Generate
     * tells them apart with instanceof.
     */
    private JComboBox<String> jComboBoxProject;
    private JLabel jLabel2;
    private JButton jButtonTemplate;
    private JTextField jTextFieldTemplate;
    private JLabel jLabel3;
    private JTextField jTextFieldFile;
    private JButton jButtonFile;
    private JRadioButton jRadioButtonDepth;
    private JRadioButton jRadioButtonAge;
    private JPanel buttonBar;
    private JButton jButtonGenerate;
    private JButton jButtonChartProperties;
    private JPanel hSpacer1;
    private JButton jButtonHelp;
    private JButton jButtonClose;
    private ButtonGroup buttonGroup1;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
