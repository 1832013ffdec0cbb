/*
 * Builds the main window, which opens each module frame on the session's database and keeps each
 * open module in its own field, so that a second click brings the existing frame forward instead
 * of building a new one. init reads the session database once. When that database is null, every
 * database-bound button and menu item is disabled and no refresh timer starts. Before exit or
 * reconnect, closeModules asks the samples module first, because it alone can refuse, and then
 * disposes the rest. reconnect replaces this whole window with a new one on a fresh session, so no
 * state held here carries over; the static helpers below are shared with other frames.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.stratadata.model3.db.DBType;
import com.stratadata.sblicense.SbugsLicense;

import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplateBase;

import rensaza.refresh.DialogRefresh;
import rensaza.refresh.RefreshHelper;
import rensaza.tools.DeadlockDetectorHelper;
import rensaza.tools.DialogLogging;
import rensaza.tools.DialogSbugsServer;
import rensaza.tools.SbugsServerConfigController;
import rensaza.imagestorage.DialogManageImages;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.DialogSelectAnalyst;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.WjsbugsAuthenticator;
import rensaza.webservices.scampi.ScampiServiceConfigController;

import model3.InterpHdr;
import model3.Lastval;
import model3.SBdb;
import model3.Smpdtl;
import model3.SynonymScheme;
import model3.Taxon;
import model3.Well;
import model3.project.Project;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;

/**
 * The control panel: the main window of the program. Its buttons open the modules (Wells, Samples
 * &amp; Interpretations, Schemes &amp; Interpretations, Taxa database, Organiser and Charts), each
 * on the database of the session. Below them a line tells when shared data were last refreshed.
 */
public class FrameRensaza extends javax.swing.JFrame {

    /**
     * Used only by chooseFile, to note at FINE level that no last file location could be read for
     * a key.
     */
    private static final Logger LOGGER = Logger.getLogger(FrameRensaza.class.getName());
    /**
     * Classpath folder from which setButtonIcon loads the SVG icons of the six module buttons.
     */
    private static final String ICON_DIR = "/resources/icon/";

    /**
     * Set once in init from the session. It stays null when the session has no connection, which
     * is why the handlers that use it are disabled rather than null-checked.
     */
    private SBdb sbdb;
    /**
     * Handed to the Schemes & Interpretations frame when that frame is created; null means no
     * project.
     */
    private Project project = null;
    /**
     * True by default, so hints show when there is no connection or when reading the user's
     * setting fails.
     */
    private boolean hints = true;

    /**
     * The Wells button reuses this frame whenever the field is non-null; createWellsFrame sets it
     * back to null when construction fails, so the next click tries again.
     */
    private FrameWells wellsFrame = null;
    /** The Samples &amp; Interpretations module, while it is open */
    FrameSamples samplesFrame = null;
    /**
     * Replaced by a new frame when the old one is no longer displayable, and disposed by
     * closeModules.
     */
    private FrameInterpretations intFrame = null;
    private FrameTaxaDB taxaFrame = null;
    /**
     * Reused by the Organiser button only while it is still displayable; a disposed frame is
     * replaced by a new FrameOrganiser on the same database.
     */
    private FrameOrganiser organiserFrame = null;
    private FrameChart chartFrame = null;
    /**
     * Set only through setFrameOverlay, and cleared either by the overlay's own close listener or
     * by closeModules.
     */
    private FrameOverlay frameOverlay = null;

    /**
     * Creates the control panel on the database of the current session (none when the session
     * could not connect).
     */
    public FrameRensaza() {
        // Must run before init, because init enables, disables and decorates the components that
        // initComponents creates.
        initComponents();
        init();
    }

    private void init() {
        // A later change of database does not update this field: reconnect builds a new
        // FrameRensaza, whose own init reads the new session.
        sbdb = SbugsSession.getDb();
        setIcons();
        // Every enablement below depends on this flag, so with no connection only File, Help and
        // the window itself stay usable.
        boolean connected = sbdb != null;
        jButtonWells.setEnabled(connected);
        jButtonSamples.setEnabled(connected);
        jButtonInt.setEnabled(connected);
        jButtonTaxaDB.setEnabled(connected);
        jButtonOrganiser.setEnabled(connected);
        jButtonCharts.setEnabled(connected);
        jMenuItemPersonnel.setEnabled(connected);
        jMenuItemScampi.setEnabled(connected);
        jMenuItemLogging.setEnabled(connected);
        jMenuItemRefresh.setEnabled(connected);
        jMenuItemServer.setEnabled(connected);
        jMenuItemAuditTrail.setEnabled(connected);
        jMenuItemImageStorage.setEnabled(connected);
        jMenuItemAutoMergeTaxa.setEnabled(connected);
        // the detector looks for blocked processes of SQL Server only
        jCheckBoxMenuItemDeadlock.setEnabled(connected && sbdb.getDBType() == DBType.MSSQLSERVER);
        // proxy and server credentials for the web connections
        Authenticator.setDefault(new WjsbugsAuthenticator());
        // The stored settings are read only with a connection. Without one, hints keep their
        // default of true and the refresh timer is never started.
        if (connected) {
            try {
                // The title carries the connected user's name, which tells users which identity
                // their edits are saved under.
                setTitle("Rensaza - " + sbdb.getUser().getName());
                // Hints stay on until the user turns them off
                hints = Lastval.getInt(sbdb, "NOHINTS") <= 0;
                // the user's auto refresh interval, in seconds
                RefreshHelper.setRefreshInterval(Lastval.getInt(sbdb, "DMONITOR") * 1000L);
            } catch (SQLException sql) {
                // If the first read fails, the refresh interval is not set either, and the timer
                // below starts with whatever interval RefreshHelper already held.
                FrameRensaza.showStackError("Error reading user settings", sql, sbdb);
            }
            // Runs after the interval is set, so the first period uses the user's value. The label
            // receives the text about the last refresh.
            RefreshHelper.startRefresh(jLabelRefresh);
        } else {
            // Only the title marks the disconnected state; the disabled buttons and items show the
            // rest.
            setTitle("Rensaza - not connected");
        }
    }

    /**
     * Each of the six module buttons gets an icon; the buttons keep their text, which
     * setButtonIcon moves below the picture.
     */
    private void setIcons() {
        setButtonIcon(jButtonWells, "FrameRensaza_jButtonWells.svg");
        setButtonIcon(jButtonSamples, "FrameRensaza_jButtonSamples.svg");
        setButtonIcon(jButtonInt, "FrameRensaza_jButtonInt.svg");
        setButtonIcon(jButtonTaxaDB, "FrameRensaza_jButtonTaxaDB.svg");
        setButtonIcon(jButtonOrganiser, "FrameRensaza_jButtonOrganiser.svg");
        setButtonIcon(jButtonCharts, "FrameRensaza_jButtonCharts.svg");
    }

    /**
     * Centres the text horizontally and puts it under the icon, so the label sits below the
     * picture inside the 90 by 80 buttons that the layout fixes.
     */
    private static void setButtonIcon(JButton button, String name) {
        button.setIcon(IconFactory.getIcon(ICON_DIR, name));
        button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonWells = new javax.swing.JButton();
        jButtonSamples = new javax.swing.JButton();
        jButtonInt = new javax.swing.JButton();
        jButtonTaxaDB = new javax.swing.JButton();
        jButtonOrganiser = new javax.swing.JButton();
        jButtonCharts = new javax.swing.JButton();
        jMenuBar = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemReconnect = new javax.swing.JMenuItem();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuConfig = new javax.swing.JMenu();
        jMenuItemPersonnel = new javax.swing.JMenuItem();
        jMenuItemScampi = new javax.swing.JMenuItem();
        jMenuItemLogging = new javax.swing.JMenuItem();
        jMenuItemRefresh = new javax.swing.JMenuItem();
        jMenuItemServer = new javax.swing.JMenuItem();
        jMenuItemAuditTrail = new javax.swing.JMenuItem();
        jMenuItemImageStorage = new javax.swing.JMenuItem();
        jMenuItemAutoMergeTaxa = new javax.swing.JMenuItem();
        jCheckBoxMenuItemDeadlock = new javax.swing.JCheckBoxMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemHelp = new javax.swing.JMenuItem();
        jMenuItemAbout = new javax.swing.JMenuItem();
        jLabelRefresh = new javax.swing.JLabel();

        // The close button does nothing by itself. The listener below sends it through
        // formWindowClosing, which can refuse when a module will not close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Rensaza");
        // The window has a fixed size, since pack sizes it from the fixed-size buttons and the
        // label.
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonWells.setText("Wells");
        jButtonWells.setToolTipText("Wells & Outcrops");
        jButtonWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWellsActionPerformed(evt);
            }
        });

        jButtonSamples.setText("Samples");
        jButtonSamples.setToolTipText("Samples & Interpretations");
        jButtonSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSamplesActionPerformed(evt);
            }
        });

        jButtonInt.setText("Int");
        jButtonInt.setToolTipText("Schemes & Interpretations");
        jButtonInt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonIntActionPerformed(evt);
            }
        });

        jButtonTaxaDB.setText("TaxaDB");
        jButtonTaxaDB.setToolTipText("Taxa database");
        jButtonTaxaDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTaxaDBActionPerformed(evt);
            }
        });

        jButtonOrganiser.setText("Organiser");
        jButtonOrganiser.setToolTipText("Organiser");
        jButtonOrganiser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOrganiserActionPerformed(evt);
            }
        });

        jButtonCharts.setText("Charts");
        jButtonCharts.setToolTipText("Charts");
        jButtonCharts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartsActionPerformed(evt);
            }
        });

        jMenuFile.setText("File");

        jMenuItemReconnect.setText("Change database...");
        jMenuItemReconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemReconnectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemReconnect);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar.add(jMenuFile);

        jMenuConfig.setText("Config");

        jMenuItemPersonnel.setText("Personnel...");
        jMenuItemPersonnel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPersonnelActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemPersonnel);

        jMenuItemScampi.setText("Scampi...");
        jMenuItemScampi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemScampiActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemScampi);

        jMenuItemLogging.setText("Logging...");
        jMenuItemLogging.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLoggingActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemLogging);

        jMenuItemRefresh.setText("Data refresh...");
        jMenuItemRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRefreshActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemRefresh);

        jMenuItemServer.setText("Server settings...");
        jMenuItemServer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemServerActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemServer);

        jMenuItemAuditTrail.setText("Audit trail...");
        jMenuItemAuditTrail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAuditTrailActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemAuditTrail);

        jMenuItemImageStorage.setText("Image storage...");
        jMenuItemImageStorage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemImageStorageActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemImageStorage);

        jMenuItemAutoMergeTaxa.setText("Auto-merge taxa...");
        jMenuItemAutoMergeTaxa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAutoMergeTaxaActionPerformed(evt);
            }
        });
        jMenuConfig.add(jMenuItemAutoMergeTaxa);

        jCheckBoxMenuItemDeadlock.setText("Deadlock detection");
        jCheckBoxMenuItemDeadlock.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemDeadlockActionPerformed(evt);
            }
        });
        jMenuConfig.add(jCheckBoxMenuItemDeadlock);

        jMenuBar.add(jMenuConfig);

        jMenuHelp.setText("Help");

        jMenuItemHelp.setText("Help");
        jMenuItemHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelp);

        jMenuItemAbout.setText("About...");
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAboutActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemAbout);

        jMenuBar.add(jMenuHelp);

        setJMenuBar(jMenuBar);

        // A single space rather than empty text gives the label a line of height in the layout
        // before any refresh text arrives.
        jLabelRefresh.setText(" ");

        // One horizontal row holds the six buttons, each 90 wide and 80 high, with the refresh
        // label on its own row beneath them.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonWells, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSamples, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonInt, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonTaxaDB, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOrganiser, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCharts, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelRefresh)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonWells, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSamples, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonInt, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonTaxaDB, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonOrganiser, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCharts, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelRefresh)
                .addContainerGap())
        );

        // pack sizes the window to the layout's preferred sizes. Because the window is not
        // resizable, this size is final.
        pack();
    }

    private void jButtonWellsActionPerformed(java.awt.event.ActionEvent evt) {
        // The first click builds the frame. Later clicks show it again, call restoreFrame on it
        // and raise it, without checking whether it is still displayable.
        if (wellsFrame == null) {
            createWellsFrame();
        } else {
            wellsFrame.setVisible(true);
            wellsFrame.restoreFrame();
            wellsFrame.toFront();
        }
    }

    private void jButtonSamplesActionPerformed(java.awt.event.ActionEvent evt) {
        // isDisplayable is false once a frame has been disposed. A closed frame is therefore
        // rebuilt, while an open one is only brought to the front.
        if (samplesFrame != null && samplesFrame.isDisplayable()) {
            samplesFrame.setVisible(true);
            samplesFrame.toFront();
            return;
        }
        // The wait cursor is reset in finally, so it returns to normal even when building the
        // frame throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A null well opens the module without choosing a well. addSamplesWell builds the same
            // frame with a real well.
            samplesFrame = new FrameSamples(this, sbdb, null, true);
            samplesFrame.setVisible(true);
        } catch (SQLException | SBException | RuntimeException ex) {
            FrameRensaza.showStackError("Error opening Samples & Interpretations", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonIntActionPerformed(java.awt.event.ActionEvent evt) {
        if (intFrame != null && intFrame.isDisplayable()) {
            intFrame.setVisible(true);
            intFrame.toFront();
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The project is read only here. setProject does not reach a frame that is already
            // open, so a new project shows only in the next Schemes & Interpretations frame.
            intFrame = new FrameInterpretations(this, sbdb, project);
            intFrame.setVisible(true);
        } catch (RuntimeException ex) {
            FrameRensaza.showStackError("Error opening Schemes & Interpretations", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonTaxaDBActionPerformed(java.awt.event.ActionEvent evt) {
        // A null taxon opens or raises the taxa database without selecting a taxon.
        openTaxaDBFrame(null);
    }

    private void jButtonOrganiserActionPerformed(java.awt.event.ActionEvent evt) {
        if (organiserFrame != null && organiserFrame.isDisplayable()) {
            organiserFrame.setVisible(true);
            organiserFrame.toFront();
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Each new Organiser is given this window, so that it can later reach getChartManager,
            // and the session database.
            organiserFrame = new FrameOrganiser(this, sbdb);
            organiserFrame.setVisible(true);
        } catch (RuntimeException ex) {
            FrameRensaza.showStackError("Error opening Organiser", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jButtonChartsActionPerformed(java.awt.event.ActionEvent evt) {
        // A null template opens or raises the Charts module without opening any template.
        openCharts(null);
    }

    private void jMenuItemReconnectActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The modules are closed first, and false lets the user choose a connection. When this
            // succeeds, this window is disposed and a new one replaces it.
            reconnect(true, false);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error changing database", sql, sbdb);
        }
    }

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt) {
        // Exit takes the same path as the window's close button. The null event is fine because
        // formWindowClosing never reads it.
        formWindowClosing(null);
    }

    private void jMenuItemPersonnelActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error opening personnel", sql, sbdb);
        }
    }

    private void jMenuItemScampiActionPerformed(java.awt.event.ActionEvent evt) {
        // Runs the Scampi configuration against the database's web service description service.
        // The menu item is enabled only when connected, so sbdb is non-null here.
        new ScampiServiceConfigController(sbdb.getWebServiceDescriptionService(), this, sbdb).doScampiConfig();
    }

    private void jMenuItemLoggingActionPerformed(java.awt.event.ActionEvent evt) {
        DialogLogging dialog = new DialogLogging(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * After the dialog closes, the timer is restarted only when the dialog was accepted.
     */
    private void jMenuItemRefreshActionPerformed(java.awt.event.ActionEvent evt) {
        DialogRefresh dialog = new DialogRefresh(this);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // the running timer keeps its period until it is started again; the label then shows the
        // next refresh
        if (dialog.isOK() && RefreshHelper.startRefresh(jLabelRefresh)) {
            // The old text is cleared so that a stale last-refresh line does not stay after the
            // timer restarts.
            jLabelRefresh.setText(" ");
        }
    }

    private void jMenuItemServerActionPerformed(java.awt.event.ActionEvent evt) {
        SbugsServerConfigController controller = new SbugsServerConfigController(sbdb);
        try {
            // The versions and synonym schemes are loaded before the dialog is built. A SQL
            // failure in either one means the dialog never shows.
            List<InterpHdr> interps = sbdb.getInterps();
            List<SynonymScheme> synSchemes = sbdb.getSynSchemes();
            DialogSbugsServer dialog = new DialogSbugsServer(this, true, controller.loadConfig(), interps, synSchemes);
            dialog.setVisible(true);
            // The configuration is written back only when the dialog hands back a new one;
            // otherwise the stored settings stay as they were.
            if (dialog.getNewConfig() != null) {
                controller.updateConfig(dialog.getNewConfig());
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error in server settings", sql, sbdb);
        }
    }

    private void jMenuItemAuditTrailActionPerformed(java.awt.event.ActionEvent evt) {
        DialogAuditTrail dialog = new DialogAuditTrail(this, true, sbdb);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jMenuItemImageStorageActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            DialogManageImages dialog = new DialogManageImages(this, true, sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException | IllegalStateException ex) {
            FrameRensaza.showStackError("Error in image storage", ex, sbdb);
        }
    }

    private void jMenuItemAutoMergeTaxaActionPerformed(java.awt.event.ActionEvent evt) {
        // The session's chart manager is passed in, not one cached here, so the dialog works with
        // the same templates as the Charts module.
        DialogAutoMergeTaxa dialog = new DialogAutoMergeTaxa(this, true, sbdb, getChartManager());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jCheckBoxMenuItemDeadlockActionPerformed(java.awt.event.ActionEvent evt) {
        if (jCheckBoxMenuItemDeadlock.isSelected()) {
            // The tick follows the result of starting detection, so a start that fails unticks the
            // box again.
            jCheckBoxMenuItemDeadlock.setSelected(DeadlockDetectorHelper.startDeadlockDetection());
        } else {
            DeadlockDetectorHelper.stopDeadlockDetection();
        }
    }

    private void jMenuItemHelpActionPerformed(java.awt.event.ActionEvent evt) {
        openHelp("index.html");
    }

    private void jMenuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog receives the licence expiry and support level read from SbugsLicense at the
        // moment it opens.
        DialogHelpAbout dialog = new DialogHelpAbout(this, true, sbdb, SbugsLicense.getLicenseExpiry(), SbugsLicense.getSupportLevel());
        dialog.setVisible(true);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // A refusal keeps this window and every module open, and the database connection stays
        // unclosed.
        if (!closeModules()) {
            return;
        }
        // sbdb is null when the session never connected, so there is nothing to close.
        if (sbdb != null) {
            sbdb.close();
        }
        dispose();
        // Exiting the JVM also ends the refresh timer and any other background threads, which the
        // window's dispose alone would not stop.
        System.exit(0);
    }

    /**
     * Closes the open modules.
     *
     * @return false when a module refused to close (e.g. unsaved picklists)
     */
    private boolean closeModules() {
        // The samples module is asked first because exit(false) may leave it open. If it is still
        // displayable afterwards, it refused, and all other modules are left untouched.
        if (samplesFrame != null && samplesFrame.isDisplayable()) {
            samplesFrame.exit(false);
            if (samplesFrame.isDisplayable()) {
                return false;
            }
        }
        // Cleared even when the frame was already disposed, so that addSamplesWell builds a new
        // frame later.
        samplesFrame = null;
        // From here on, each remaining module is disposed without being asked, and its field is
        // set to null.
        if (frameOverlay != null) {
            frameOverlay.dispose();
            frameOverlay = null;
        }
        if (wellsFrame != null) {
            wellsFrame.dispose();
            wellsFrame = null;
        }
        if (intFrame != null) {
            intFrame.dispose();
            intFrame = null;
        }
        if (taxaFrame != null) {
            taxaFrame.dispose();
            taxaFrame = null;
        }
        if (organiserFrame != null) {
            organiserFrame.dispose();
            organiserFrame = null;
        }
        if (chartFrame != null) {
            chartFrame.dispose();
            chartFrame = null;
        }
        // Returns true once the samples module has agreed, or was not open, and every other frame
        // has been disposed.
        return true;
    }

    /**
     * Closes the modules and this control panel, starts a new session and opens a new control
     * panel on it.
     *
     * @param closeModules whether the open modules are closed first
     * @param sameConnection true to reopen the session's own connection (e.g. after users were
     * merged), false to choose a connection
     */
    public void reconnect(boolean closeModules, boolean sameConnection) throws SQLException {
        // When closeModules is false, the module frames are not touched. When it is true and the
        // samples module refuses, nothing else happens: the session and this window stay as they
        // are.
        if (closeModules && !closeModules()) {
            return;
        }
        // Both background jobs are stopped before the database closes. The new window's init
        // starts the refresh timer again, while deadlock detection stays off until its item is
        // ticked again.
        RefreshHelper.stopRefresh();
        DeadlockDetectorHelper.stopDeadlockDetection();
        if (sbdb != null) {
            sbdb.close();
        }
        // The session must start before the new frame is built, because FrameRensaza's init reads
        // its database from SbugsSession.getDb.
        SbugsSession.startSession(sameConnection);
        FrameRensaza frame = new FrameRensaza();
        // The replacement window opens where this one was, so the control panel seems to stay in
        // place.
        frame.setLocation(getLocation());
        // Only this window is disposed, not the process, which carries on under the new frame.
        dispose();
        frame.setVisible(true);
    }

    public ChartManager getChartManager() {
        // Fetched from the session on each call, not cached, so callers receive the chart manager
        // of the session that is current at that moment.
        return SbugsSession.getSession().getChartManager();
    }

    /**
     * Sets the current project, which the modules opened next start with; an open taxa database
     * follows it.
     */
    public void setProject(Project project) {
        this.project = project;
        // Only an open taxa database follows the change. Other open modules keep the project they
        // started with.
        if (taxaFrame != null && taxaFrame.isDisplayable()) {
            // A null project is passed on as 0.
            taxaFrame.setProject(project == null ? 0 : project.getID());
        }
    }

    /**
     * Opens the well in Samples &amp; Interpretations, opening that module when needed.
     *
     * @param select whether the well's tab is brought to the front
     */
    public void addSamplesWell(Well well, boolean select) throws SQLException, SBException {
        // With no open samples frame, a new one is built straight on the well. Otherwise the well
        // is added as a tab to the open frame.
        if (samplesFrame == null || !samplesFrame.isDisplayable()) {
            samplesFrame = new FrameSamples(this, sbdb, well, true);
        } else {
            JPanelWell panel = samplesFrame.addWellTab(well);
            // The new tab is selected only on request, so callers that add several wells can leave
            // the current tab in front.
            if (select) {
                samplesFrame.setSelectedWellTab(panel);
            }
        }
        // Shown in both branches. With select false, the frame is not raised above other windows.
        samplesFrame.setVisible(true);
        if (select) {
            samplesFrame.toFront();
        }
    }

    /**
     * Opens the well in Samples &amp; Interpretations and brings its tab to the front.
     */
    public void setSamplesWell(Well well) throws SQLException, SBException {
        addSamplesWell(well, true);
    }

    /**
     * Opens the well in Samples &amp; Interpretations with the analysis selected and its
     * occurrences shown.
     */
    public void setSamplesSmpdtl(Well well, Smpdtl smpdtl) throws SQLException, SBException {
        // addSamplesWell opens and selects the well first. addWellTab is then called again to
        // obtain the well's panel, which is what receives the analysis.
        addSamplesWell(well, true);
        JPanelWell panel = samplesFrame.addWellTab(well);
        samplesFrame.setSelectedWellTab(panel);
        // Runs last, once the panel is both present and selected, so the analysis is shown in the
        // tab the user sees.
        panel.setSmpdtl(smpdtl);
    }

    public FrameWells getWellsFrame() {
        return wellsFrame;
    }

    /**
     * Opens the Wells &amp; Outcrops module, with the project of its last session.
     */
    public void createWellsFrame() {
        // Public, so other modules can open Wells & Outcrops too. Unlike the Wells button, it
        // builds a new frame even when one is already held.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            wellsFrame = new FrameWells(this, sbdb, true);
            wellsFrame.setVisible(true);
        } catch (SQLException | SBException | RuntimeException ex) {
            // Cleared so that a half-built frame is not reused; the next Wells click then retries
            // construction.
            wellsFrame = null;
            FrameRensaza.showStackError("Error opening Wells & Outcrops", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Opens the taxa database, showing the taxon when one is given.
     */
    public void openTaxaDBFrame(Taxon taxon) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The frame is rebuilt only when it is missing or disposed. An open one keeps its
            // state and is only raised.
            if (taxaFrame == null || !taxaFrame.isDisplayable()) {
                taxaFrame = new FrameTaxaDB(this, sbdb);
            }
            taxaFrame.setVisible(true);
            taxaFrame.toFront();
            // The taxon is set after the frame is visible and in front, so the selection appears
            // in the window the user is looking at.
            if (taxon != null) {
                taxaFrame.setTaxon(taxon);
            }
        } catch (SQLException | RuntimeException ex) {
            FrameRensaza.showStackError("Error opening Taxa database", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Opens the Charts module, with the chart or block template when one is given.
     */
    public void openCharts(ChartTemplateBase template) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // An open Charts frame is reused. A new one is built on the session's chart manager,
            // the same one getChartManager returns to the other modules.
            if (chartFrame == null || !chartFrame.isDisplayable()) {
                chartFrame = new FrameChart(this, sbdb, getChartManager());
            }
            chartFrame.setVisible(true);
            chartFrame.toFront();
            // A null template only opens or raises the module; otherwise the template is opened in
            // the frame that was shown just above.
            if (template != null) {
                chartFrame.openTemplate(template);
            }
        } catch (RuntimeException ex) {
            FrameRensaza.showStackError("Error opening Charts", ex, sbdb);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public FrameOverlay getFrameOverlay() {
        return frameOverlay;
    }

    /** Shows the overlay window handed over; it is let go of when it closes. */
    public void setFrameOverlay(FrameOverlay frameOverlay) {
        // Replacing the field does not dispose an earlier overlay. A null value just clears the
        // field, with no listener added and nothing shown.
        this.frameOverlay = frameOverlay;
        if (frameOverlay == null) {
            return;
        }
        // The listener clears the field only when it still holds this overlay. An older overlay
        // that closes after a newer one was set therefore leaves the newer one in place.
        frameOverlay.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                if (FrameRensaza.this.frameOverlay == frameOverlay) {
                    FrameRensaza.this.frameOverlay = null;
                }
            }
        });
        frameOverlay.setVisible(true);
    }

    /**
     * @return the configuration of another screen than the control panel's, for the overlay
     * (e.g. a tablet); this screen's when there is only one
     */
    public GraphicsConfiguration getAltGC() {
        // Example: with two screens and the control panel on screen A, the first device that is
        // not A is B, whose default configuration is returned. With one screen, the loop finds
        // nothing and returns this window's own configuration.
        GraphicsConfiguration gc = getGraphicsConfiguration();
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            // When this window has no configuration yet, the first screen device is taken.
            if (gc == null || device != gc.getDevice()) {
                return device.getDefaultConfiguration();
            }
        }
        return gc;
    }

    public boolean showHints() {
        return hints;
    }

    /**
     * Turns the hints on or off, for this user from now on.
     */
    public void setHints(boolean hints) {
        // The in-memory flag changes even without a connection. In that case the choice lasts only
        // until the program ends.
        this.hints = hints;
        if (sbdb == null) {
            return;
        }
        try {
            // Stores 0 for hints on and 1 for off, so init's check of 0 or less reads the stored
            // value back as on.
            Lastval.putInt(sbdb, "NOHINTS", hints ? 0 : 1);
            // Committed straight away, so the setting survives even when the user's next edit is
            // rolled back.
            sbdb.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error saving hints setting", sql, sbdb);
        }
    }

    /**
     * Shows an error to the user: permission, field and file errors as a message, SQL errors
     * after rolling back the database, network errors with the offer to reconnect.
     *
     * @param db the database the error came from (for the rollback); may be null
     */
    public static void showStackError(String msg, Throwable ex, SBdb db) {
        // Example: a SQLException from a workspace database, which is not the session's, rolls
        // that database back. The same error from the session database is left to the handler. A
        // network error rolls back nothing, since the connection is broken anyway.
        if (db != null && db != SbugsSession.getDb() && ex instanceof SQLException && !SbugsSession.isNetworkError((SQLException) ex)) {
            // a workspace or second database is rolled back here, the session's by the handler
            db.doRollback();
        }
        // Every error reaches the shared handler, whether or not a rollback happened above.
        SbugsExceptionHandler.showStackError(msg, ex);
    }

    public static boolean isMacPlatform() {
        // Tests the os.name system property for a leading Mac, which is how the JVM reports macOS.
        return System.getProperty("os.name").startsWith("Mac");
    }

    public static void openHelp(String page) {
        HelpUtils.openHelp(page);
    }

    /**
     * Lets the user choose a file to write, starting in the folder last used for the key.
     *
     * @param winKey Lastval key of the last file on Windows
     * @param unxKey Lastval key of the last file elsewhere
     * @param extensions the file types offered, one filter each
     * @param descriptions the descriptions of the file types
     * @param defaultName the file name offered, or null
     * @return the chosen file, or null when cancelled
     */
    public static File chooseFile(SBdb db, Component parent, String winKey, String unxKey, String[] extensions, String[] descriptions, String defaultName) {
        // The extensions and descriptions arrays are read in pairs by index, so descriptions must
        // hold at least as many entries as extensions.
        JFileChooser chooser = new JFileChooser();
        for (int i = 0; i < extensions.length; i++) {
            SbugsFileFilter filter = new SbugsFileFilter();
            filter.addExtension(extensions[i]);
            filter.setDescription(descriptions[i]);
            chooser.addChoosableFileFilter(filter);
            // The first filter is made the active one, so the chooser opens showing the first file
            // type.
            if (i == 0) {
                chooser.setFileFilter(filter);
            }
        }
        File setDir = null;
        try {
            // Lastval.getString takes both keys, one for Windows and one for other systems, and
            // looks up the last file written under them.
            setDir = new File(Lastval.getString(db, winKey, unxKey));
        } catch (SQLException sql) {
            LOGGER.log(Level.FINE, "No last file for {0}", winKey);
        }
        // Falls back to the working directory when nothing was stored or when the stored file's
        // folder no longer exists.
        if (setDir == null || setDir.getParentFile() == null || !setDir.getParentFile().exists()) {
            setDir = new File(".");
        }
        // Example: a stored path ending in out.xlsx, whose folder still exists, opens the chooser
        // in that folder. A stored path that is itself a folder opens that folder directly.
        chooser.setCurrentDirectory(setDir.isDirectory() ? setDir : setDir.getParentFile());
        if (defaultName != null) {
            // The offered name is placed in the starting folder, so accepting it at once writes
            // there.
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultName));
        }
        // Cancelling, or closing the dialog with no file chosen, returns null without touching the
        // stored location.
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        File file = chooser.getSelectedFile();
        try {
            // The chosen path is stored and committed at once, so the next chooser for these keys
            // starts in the same folder. A failure to store it still returns the file.
            Lastval.putString(db, winKey, unxKey, file.getPath());
            db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error saving file location", sql, db);
        }
        return file;
    }

    /**
     * Opens a connection to the URL over TLS 1.2 or later.
     */
    public static URLConnection getSecureUrlConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        // Only HTTPS connections get the context below. Any other kind of connection is returned
        // as it was opened.
        if (conn instanceof HttpsURLConnection) {
            try {
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                // Passing null for all three arguments lets JSSE use its default key managers,
                // trust managers and random source.
                context.init(null, null, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // Wrapping the security failure in IOException means callers handle a single
                // exception type for every connection problem.
                throw new IOException("Secure connection not available: " + e.getMessage(), e);
            }
        }
        return conn;
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonCharts;
    private javax.swing.JButton jButtonInt;
    private javax.swing.JButton jButtonOrganiser;
    private javax.swing.JButton jButtonSamples;
    private javax.swing.JButton jButtonTaxaDB;
    private javax.swing.JButton jButtonWells;
    /**
     * Enabled only for a connected SQL Server session; its tick follows whether detection actually
     * started.
     */
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemDeadlock;
    /**
     * Shows the refresh timer's text; it starts as a single space so it keeps its row in the
     * layout.
     */
    private javax.swing.JLabel jLabelRefresh;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenu jMenuConfig;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenuItem jMenuItemAuditTrail;
    private javax.swing.JMenuItem jMenuItemAutoMergeTaxa;
    private javax.swing.JMenuItem jMenuItemImageStorage;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JMenuItem jMenuItemHelp;
    private javax.swing.JMenuItem jMenuItemLogging;
    private javax.swing.JMenuItem jMenuItemPersonnel;
    private javax.swing.JMenuItem jMenuItemReconnect;
    private javax.swing.JMenuItem jMenuItemRefresh;
    private javax.swing.JMenuItem jMenuItemScampi;
    private javax.swing.JMenuItem jMenuItemServer;
    // End of variables declaration
}
