/*
 * Command-line program that connects to a database, finds a named chart or WELL block template and
 * has a ChartGenerator write charts into a directory. It parses key=value arguments in one pass,
 * and if a required value is missing it prints a hint and exits with status 1. After connecting
 * and logging in, it preloads interval zone hierarchy names. It then searches for the template
 * first in the chosen project and then with project ID 0, trying chart templates before block
 * templates. On success the process exits with status 0.
 */
package rensaza;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetails;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;

import rensaza.chartgen.ChartGenerator;

import model3.IGDIntervalZone;
import model3.SBdb;

import util.SBException;
import util.exception.SqlCache;
import util.exception.StackError;

/**
 * Console app to generate charts from a chart template
 */
public class ChartGen {

    /**
     * An exception not handled in an earlier step is printed with its stack trace, and main then
     * returns without calling System.exit.
     */
    public static void main(String args[]) {
        try {
            System.out.println("Running ChartGen on: " + new Date());
            String driverName = null;
            String hostName = null;
            String instanceName = null;
            String instanceLogin = null;
            String password = null;
            String sbugslogin = null;
            String sbugspwd = null;
            String filePath = null;
            String projString = null;
            String chartTemplateName = null;
            String urlTemplate = null;
            // Used when no scaletype argument is given.
            BlockProperties.ScaleType scaleType = BlockProperties.ScaleType.MD;
            // Keys are matched case-insensitively but values keep their case. A repeated key
            // overwrites the earlier value, and unrecognised arguments are ignored.
            for (String arg : args) {
                if (arg.equalsIgnoreCase("-showSql")) {
                    SqlCache.setShowSql(true);
                } else if (arg.toLowerCase().startsWith("driver=")) {
                    driverName = arg.substring("driver=".length());
                } else if (arg.toLowerCase().startsWith("host=")) {
                    hostName = arg.substring("host=".length());
                } else if (arg.toLowerCase().startsWith("instance=")) {
                    instanceName = arg.substring("instance=".length());
                } else if (arg.toLowerCase().startsWith("password=")) {
                    password = arg.substring("password=".length());
                } else if (arg.toLowerCase().startsWith("path=")) {
                    filePath = arg.substring("path=".length());
                } else if (arg.toLowerCase().startsWith("instancelogin=")) {
                    instanceLogin = arg.substring("instancelogin=".length());
                } else if (arg.toLowerCase().startsWith("project=")) {
                    projString = arg.substring("project=".length());
                } else if (arg.toLowerCase().startsWith("sbugslogin=")) {
                    sbugslogin = arg.substring("sbugslogin=".length());
                } else if (arg.toLowerCase().startsWith("sbugspassword=")) {
                    sbugspwd = arg.substring("sbugspassword=".length());
                } else if (arg.toLowerCase().startsWith("template=")) {
                    chartTemplateName = arg.substring("template=".length());
                } else if (arg.toLowerCase().startsWith("url=")) {
                    urlTemplate = arg.substring("url=".length());
                } else if (arg.toLowerCase().startsWith("scaletype=")) {
                    try {
                        // After trimming, the value must match a ScaleType constant name exactly.
                        // Any other text ends the process with status -1.
                        scaleType = BlockProperties.ScaleType.valueOf(arg.substring("scaletype=".length()).trim());
                    } catch (IllegalArgumentException ie) {
                        System.out.println("Error parsing scale type: " + ie.toString());
                        ie.printStackTrace();
                        System.exit(-1);
                    }
                }
            }

            // The instance login, password and login password are not among these required values.
            if (driverName == null || hostName == null || instanceName == null || sbugslogin == null || chartTemplateName == null) {
                System.out.println("One or more connection parameters are missing.");
                if (driverName == null) {
                    System.out.println("Check driver name.");
                }
                if (hostName == null) {
                    System.out.println("Check host name.");
                }
                if (instanceName == null) {
                    System.out.println("Check instance name.");
                }
                if (sbugslogin == null) {
                    System.out.println("Check StrataBugs login name.");
                }
                if (chartTemplateName == null) {
                    System.out.println("Check template is a global chart template.");
                }
                System.exit(1);
            }

            // For drivers other than h2, a missing instance login or password only prints a hint,
            // and execution continues.
            if (!driverName.equalsIgnoreCase("h2")) {
                if (instanceLogin == null || password == null) {
                    if (instanceLogin == null) {
                        System.out.println("Check instance login.");
                    }
                    if (password == null) {
                        System.out.println("Check password.");
                    }
                }
            }

            // The path must be an existing directory unless it contains '<', in which case the
            // directory check is skipped. For example, path=/out/<x> passes even though no such
            // directory exists.
            if (filePath == null || (!(new File(filePath).isDirectory()) && !filePath.contains("<"))) {
                System.out.println("You must specify an existing directory for generated files using the 'path' parameter.");
                System.exit(1);
            }

            StackError.setNoGui();// allow stderr dump without gui

            SBdb db = new SBdb();
            try {
                ConnectionDetails connectionDetails = ConnectionDetailsHelper.getConnectionDetails(DBDriverType.getDriverType(driverName), hostName, false, instanceName, instanceLogin, password, null, false);
                db.connect(new BasicConnectionFactory(connectionDetails));

                db.getDefaultUser(instanceLogin);
                // Without a sbugspassword argument, the instance password is reused for this
                // login.
                db.login(sbugslogin, sbugspwd != null ? sbugspwd : password);

            } catch (SQLException | SBException | RuntimeException e) {
                // A connection or login failure ends the process with status -1.
                System.out.println("Error connecting to database.");
                e.printStackTrace();
                System.exit(-1);
            }

            System.out.println("Connected to database");

            // preload IG hierarchy names
            IGDIntervalZone.loadHierNames(db);

            ChartManager chartManager = new ChartManager(db);
            ChartGenerator cg = new ChartGenerator(chartManager, db, filePath, urlTemplate, scaleType);
            // The project must be set before the template searches, which read its ID; if there is
            // no project, ID 0 is used.
            cg.setProject(projString);

            // We need a chart template
            List<ChartTemplate> templates = chartManager.searchCharts(chartTemplateName, cg.getProject() == null ? 0 : cg.getProject().getID(), null, true, null,
                    (Integer) null, null, null, null);
            // If the project search finds nothing, it is retried with project ID 0.
            if (templates.isEmpty()) {
                templates = chartManager.searchCharts(chartTemplateName, 0, null, true, null, (Integer) null, null, null, null);
            }

            // Chart templates take priority. WELL block templates are searched only when no chart
            // template matched, and the first match of either kind is used.
            ChartTemplateBase template = null;
            if (templates.isEmpty()) {
                List<BlockTemplate> bTempls = chartManager.searchBlocks(BlockType.WELL, chartTemplateName, cg.getProject() == null ? 0 : cg.getProject().getID(), null, null, null);
                if (bTempls.isEmpty()) {
                    bTempls = chartManager.searchBlocks(BlockType.WELL, chartTemplateName, 0, null, null, null);
                }
                if (!bTempls.isEmpty()) {
                    template = bTempls.get(0);
                }
            } else {
                template = templates.get(0);
            }
            if (template == null) {
                System.out.println("No templates found with name: " + chartTemplateName);
                System.exit(1);
            }

            cg.setTemplate(template);
            cg.generateCharts();

            // Exits explicitly once generation has finished.
            System.exit(0);

        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
