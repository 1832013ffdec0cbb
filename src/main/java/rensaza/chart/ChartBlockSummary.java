/*
 * Wraps a chart block and the chart properties to supply display strings and icons for list rows:
 * target, caption, template and project names, and version. The project name and version query the
 * session database on every call. An SQL failure is logged and replaced by a fallback value, so it
 * is never thrown.
 */
package rensaza.chart;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.ChartProperties;

import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsSession;

import model3.InterpHdr;

public class ChartBlockSummary {

    private static final Logger LOGGER = Logger.getLogger(ChartBlockSummary.class.getName());

    private final ChartBlockBase block;
    private final ChartProperties cp;

    public ChartBlockSummary(ChartBlockBase block, ChartProperties cp) {
        this.block = block;
        this.cp = cp;
    }

    public BlockType getType() {
        return block.getBlockType();
    }

    public String getTarget() {
        // Stays empty for block types other than well or project, or when the well or well list is
        // missing.
        String target = "";
        if (getType() == BlockType.WELL && block.getWell() != null) {
            target = block.getWell().getWellName();
        } else if (getType() == BlockType.PROJECT && block.getWellList() != null) {
            target = block.getWellList().getName();
        }
        return target;
    }

    public String getCaption() {
        return block.getTemplatedCaption(cp);
    }

    public String getTemplateName() {
        return block.getTemplate().getName();
    }

    public boolean isGlobalProject() {
        // A project ID of 0 marks a global template; this controls both the project name and the
        // project icon.
        return block.getTemplate().getProjID() == 0;
    }

    public String getProjectName() {
        String projectName = "Global";

        if (!isGlobalProject()) {
            try {
                projectName = SbugsSession.getDb().getProject(block.getTemplate().getProjID()).getName();
            } catch (SQLException ex) {
                LOGGER.log(
                        Level.SEVERE,
                        "Error while retriving project name for project id: " + block.getTemplate().getProjID(),
                        ex);
                // On failure the exception message is returned as the project name, so the error
                // text shows in place of a name.
                projectName = ex.getMessage();
            }
        }
        return projectName;
    }

    public String getVersion() {
        // Stays "?" when the lookup fails.
        String version = "?";
        try {
            InterpHdr hdr = SbugsSession.getDb().getInterp(block.getInterpID());
            version = hdr.toString();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return version;
    }

    public ChartBlockBase getBlock() {
        return block;
    }

    Icon getTypeIcon() {
        return getType().getIcon();
    }

    Icon getProjectIcon() {
        // Unlocked project icon by default, switched to the global icon for templates with project
        // ID 0.
        String name = "panelProjectUnlocked.png";
        if (isGlobalProject()) {
            name = "panelGlobalUnlocked.png";
        }
        return IconFactory.getIcon(name);
    }

}
