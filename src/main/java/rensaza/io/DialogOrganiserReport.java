/*
 * Shows a dialog where the user picks a text file to write a report for a list of wells, and lists
 * warnings about wells that lack samples or analyses. The constructor builds the components, then
 * prefills the path from the folder of the remembered last report file plus a suggested name, then
 * scans the wells for warnings. OK needs a non-empty path that passes the overwrite check; it
 * stores that path as the last report file and sets the OK flag. Cancel clears the flag, and both
 * buttons only hide the dialog. The caller reads the chosen path through getSelectedSettings
 * afterwards.
 */
package rensaza.io;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import rensaza.uiutil.FileOverwriteCheck;
import rensaza.util.UserPrefsHelper;

import model3.SBdb;
import model3.Sample;
import model3.Well;

public class DialogOrganiserReport extends SBDialog {

    /**
     * Used both as the window title and as the title of the "No file selected" message box.
     */
    private static String TITLE = "Report Options";
    private static String DEFAULT_REPORT_NAME = "report";
    private static Logger log = Logger.getLogger(DialogOrganiserReport.class.getName());

    /**
     * Holds only the text filter; it limits the save dialog and decides the extension in
     * getSuggestedFileName.
     */
    private static FileNameExtensionFilter[] supportedFileTypes = {
            FileChooserUtils.TEXT_FILTER
    };

    /**
     * Built from the database handed to the constructor; it supplies and stores the last report
     * file.
     */
    private UserPrefsHelper prefs;
    /**
     * Read by checkWellData for warnings and by getSuggestedFileName for the default name.
     */
    private List<Well> wells;

    /**
     * Creates new form DialogOrganiserReport
     */
    public DialogOrganiserReport(java.awt.Frame parent, boolean modal, SBdb sbdb, List<Well> wells) {
        super(parent, modal);
        // Must run first, because setupDefaultPath and checkWellData write to the path field, the
        // list and the warnings panel, which stay null until initComponents creates them.
        initComponents();
        setTitle(TITLE);

        // Both fields are set before the two calls below because those calls read them.
        this.wells = wells;
        prefs = new UserPrefsHelper(sbdb);

        setupDefaultPath();
        checkWellData();
    }

    /**
     * Keeps the folder of the last report file but swaps its name for a fresh suggestion; e.g.
     * last file /data/old.txt with one well named A gives /data, a separator and "A." plus the
     * chosen extension. With no stored file, or one without a parent, the field stays empty.
     */
    private void setupDefaultPath() {
        File f = prefs.getLastOrganiserReportFile();
        if (f != null && f.getParent() != null) {
            jTextFieldFilePath.setText(f.getParent() + File.separator + getSuggestedFileName());
        }
    }

    /**
     * Collects at most one warning per well and shows them in jList1, or hides the warnings panel
     * when there are none.
     */
    private void checkWellData() {
        List<String> warnings = new ArrayList<>();
        try {
            // Warn if any well has no samples or analyses
            for (Well w : wells) {
                // check for no samples
                if (w.getSamples().isEmpty()) {
                    warnings.add(String.format("The well %s has no samples loaded.", w.getWellName()));
                    // Skips the analysis count, so a well with no samples gets only the no-samples
                    // warning.
                    continue;
                }
                // check for no analyses on any sample
                int total = 0;
                // Counts samples whose analysis list is empty; e.g. 5 samples with 2 empty gives
                // no warning, while 3 samples all empty gives the "no analyses present on the 3
                // samples" warning.
                int empty = 0;
                for (Sample s : w.getSamples()) {
                    total++;
                    if (s.getAnalysesCopy().isEmpty()) {
                        empty++;
                    }
                }
                // total is at least 1 here, because a well with no samples has already been
                // skipped.
                if (empty == total) {
                    warnings.add(String.format("There are no analyses present on the %d samples in well %s.", total, w.getWellName()));
                }
            }
        } catch (Exception e) {
            // An exception ends the scan of the remaining wells. The warnings gathered so far are
            // kept, and one error line is added after them.
            log.log(Level.WARNING, "Error reading well data", e);
            warnings.add("Error reading well data. " + e.getMessage());
        }
        if (warnings.isEmpty()) {
            jPanelWarnings.setVisible(false);
        } else {
            jList1.removeAll();
            // A new model is built on each call, so it replaces any items shown before.
            DefaultListModel m = new DefaultListModel();
            for (String w : warnings) {
                m.addElement(w);
            }
            jList1.setModel(m);
            jPanelWarnings.setVisible(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jLabel1 = new JLabel();
        jTextFieldFilePath = new JTextField();
        jButtonFileBrowse = new JButton();
        jPanelWarnings = new JPanel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jLabel1.setText("File :");

        // The field can't be typed into; only setupDefaultPath and the browse button fill it.
        jTextFieldFilePath.setEditable(false);
        jTextFieldFilePath.setBackground(new Color(255, 255, 204));

        jButtonFileBrowse.setText("...");
        jButtonFileBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFileBrowseActionPerformed(evt);
            }
        });

        jPanelWarnings.setBorder(BorderFactory.createTitledBorder(null, "Warnings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        // The list only displays warnings and takes no focus.
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList1.setFocusable(false);
        // Three rows are shown; the scroll pane handles more warnings.
        jList1.setVisibleRowCount(3);
        jScrollPane1.setViewportView(jList1);

        GroupLayout jPanelWarningsLayout = new GroupLayout(jPanelWarnings);
        jPanelWarnings.setLayout(jPanelWarningsLayout);
        jPanelWarningsLayout.setHorizontalGroup(
                jPanelWarningsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanelWarningsLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
        );
        jPanelWarningsLayout.setVerticalGroup(
                jPanelWarningsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        // With no border, and with the text area non-opaque, non-editable and unfocusable, the
        // intro text looks like a label.
        jScrollPane2.setBorder(null);

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(4);
        jTextArea1.setText("This will generate a report on the samples analyses for wells currently loaded into the workspace. Please make sure all the desired data has been loaded into the workspace before generating the report.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setFocusable(false);
        jTextArea1.setOpaque(false);
        jScrollPane2.setViewportView(jTextArea1);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(jScrollPane2))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanelWarnings, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jButtonCancel))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jTextFieldFilePath)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jButtonFileBrowse)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(jTextFieldFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonFileBrowse))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jPanelWarnings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonOK))
                                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout, with the warnings panel still
        // visible.
        pack();
    }// </editor-fold>

    /**
     * Clears the OK flag and hides the dialog. Closing by the window's close button disposes it
     * instead and skips this handler.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        setIsOK(false);
        setVisible(false);
    }

    /**
     * Checks in order: a non-empty path, then the overwrite check. Either failure leaves the
     * dialog open without storing anything.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (jTextFieldFilePath.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "No file selected.", TITLE, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // When this check returns false, the method returns before prefs or the OK flag change.
        if (!FileOverwriteCheck.checkForFileOverwrite(new File(jTextFieldFilePath.getText()), this)) {
            return;
        }
        // Stored only after both checks pass, so the next dialog opens in this file's folder and
        // reuses its extension.
        prefs.setLastOrganiserReportFile((new File(jTextFieldFilePath.getText())));

        setIsOK(true);
        setVisible(false);
    }

    /**
     * Opens the save dialog at the last stored report file with a freshly suggested name. A null
     * result leaves the field unchanged, and the preference is not updated until OK.
     */
    private void jButtonFileBrowseActionPerformed(ActionEvent evt) {
        String lastFile = null;
        if (prefs.getLastOrganiserReportFile() != null) {
            lastFile = prefs.getLastOrganiserReportFile().getPath();
        }
        File f = FileChooserUtils.saveAsDialogWithFilters(this, lastFile, getSuggestedFileName(), supportedFileTypes);
        if (f != null) {
            jTextFieldFilePath.setText(f.getPath());
        }
    }

    /**
     * Reads the field text at call time. It can be empty after Cancel, so callers should check the
     * OK flag first.
     */
    public OrganiserReportSettings getSelectedSettings() {
        return new OrganiserReportSettings(jTextFieldFilePath.getText());
    }

    // Variables declaration
    private JButton jButtonCancel;
    private JButton jButtonFileBrowse;
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JList<String> jList1;
    private JPanel jPanel1;
    private JPanel jPanelWarnings;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jTextArea1;
    private JTextField jTextFieldFilePath;
    // End of variables declaration

    private String getSuggestedFileName() {
        // A single well gives that well's name; zero or several wells give "report", e.g. three
        // wells give "report." followed by the extension.
        String suggestedName;
        if (wells.size() == 1) {
            suggestedName = wells.get(0).getWellName();
        } else {
            suggestedName = DEFAULT_REPORT_NAME;
        }
        String lastFile = null;
        File f = prefs.getLastOrganiserReportFile();
        if (f != null) {
            lastFile = f.getPath();
        }
        // The extension comes from the last stored path and the supported filters. lastFile stays
        // null when nothing is stored yet.
        String ext = FileChooserUtils.getSelectedExtension(lastFile, supportedFileTypes);
        return suggestedName + "." + ext;
    }

}
