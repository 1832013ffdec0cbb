package rensaza.chartgen;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;

import rensaza.ChartExporter;
import rensaza.io.ImageFileType;
import rensaza.userconnect.SbugsSession;

import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.project.Project;
import model3.project.WellList;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SB;
import util.SBException;

/**
 * This is the object that generates charts from the command-line - this works
 * by generating a chart for every well in the WELLS table that is a chartable
 * well type.
 */
public class ChartGenerator {

    /**
     * The Logger used by this class.
     */
    private static final Logger LOGGER = Logger.getLogger(ChartGenerator.class.getName());

    /**
     * Chart manager.
     *
     * @see jsbchart.core.ChartManager
     */
    private final ChartManager chartManager;
    /**
     * Essential Stratabugs objects (database access.)
     *
     * @see model3.SBdb
     */
    private final SBdb sbdb;
    /**
     * The template used to build the chart URL stored for each well in the
     * database, or null if no URL is stored.
     */
    private final String urlTemplate;
    
    /**
     * Set to the project if this was set using {@link #setProject} or 
     * {@link #setProject(java.lang.String)}.
     */
    private Project project;
    
    /**
     * Set to the specific well list if this was set using {@link 
     * #setWellList}.
     */
    private WellList wellList;
    
    /**
     * The template used to generate the charts.
     *
     * @see #setTemplate
     */
    private ChartTemplateBase template;

    /**
     * The template used for the directory (and filename). The String may
     * contain "<" and ">" characters as place holders for certain fields -
     * these will be filled in with the appropriate values when making the
     * chart.
     *
     * @see #setFilePath
     */
    private String filePath;
    
    /**
     * The scale type used for the charts.
     */
    private BlockProperties.ScaleType scaleType = BlockProperties.ScaleType.MD;

    /**
     * This is not null if {@link #setChartProperties} has been called with a 
     * non null parameter. A null value assumes default properties.
     */
    private ChartProperties chartProperties;
    
    /**
     * Constructor. The filePath must contain the pattern to be converted to 
     * the file name.
     *
     * @param chartManager        The ChartManager to use, usually obtained
     *                            from {@link SbugsSession}.
     * @param sbdb                The SBdb to read data from.
     * @param filePath            The file path for the output - can contain
     *                            "<" and ">" characters for filling with
     *                            values.
     * @param urlTemplate         If not null, this is template used to supply
     *                            the URL for each well recorded in the
     *                            database.
     * @param scale               The scale type to use.
     */
    public ChartGenerator(ChartManager chartManager, SBdb sbdb, 
            String filePath, String urlTemplate, 
            BlockProperties.ScaleType scale) {
        // Validates filePath before any field is assigned, so a blank path throws
        // IllegalArgumentException and no half-built generator is ever returned; the later
        // assignment repeats what setFilePath already stored.
        setFilePath(filePath);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.filePath = filePath;
        // A blank or whitespace-only template becomes null, which saveChart treats as "store no
        // URL", so blank and absent behave the same.
        this.urlTemplate = StringUtils.stripToNull(urlTemplate);
        this.scaleType = scale;
    }

    /**
     * This generates all of the default charts for each well.
     *
     * @return                      The result of the operation.
     * @throws SQLException         For database error.
     * @throws SBException          For program error.
     */
    public ChartGenerationResult generateCharts() throws SQLException, SBException {
        final ChartGenerationResult result = new ChartGenerationResult();
        final Iterator<Well> it = getWellIterator();

        while (it.hasNext()) {
            final Well well = it.next();
            // wells with these ACM values are not charted
            if ((well.getAcm() != 512) && (well.getAcm() != 1024)) {
                final String filename = SB.makeFileName(well.getWellCode());
                final File file;

                // A "<" marks a filled-in path template that may create folders; otherwise
                // filePath is a plain folder and the name is the well code plus ".pdf", so two
                // wells whose codes give the same file name overwrite each other.
                if (filePath.contains("<")) {
                    file = getFile(filename);
                } else {
                    file = new File(filePath + File.separator + filename + ".pdf");
                }

                makeChart(well, file, result);
            }
        }
        LOGGER.info("Chart generation completed successfully.");
        return result;
    }
    
    /**
     * This generates charts according to all named charts associated with the
     * project and well list supplied with {@link #setProject} and {@link 
     * #setWellList}.
     * @return The result of the operation.
     * @throws SQLException         For database error.
     * @throws SBException          For program error.
     */
    public ChartGenerationResult generateNamedCharts() throws SQLException, SBException {
        final ChartGenerationResult result = new ChartGenerationResult();
        // Templates are searched through the session's chart manager, but charts are built with
        // the manager passed to the constructor; both must see the same templates.
        final ChartManager cm = SbugsSession.getSession().getChartManager();
        // Needs both setProject and setWellList to have been called with non-null values, or this
        // throws NullPointerException; "%" matches every chart name in the project.
        final ChartTemplate[] templates = cm.searchCharts("%",
                project.getID());
        for (ChartTemplate chartTemplate : templates) {
            // Only templates bound to the chosen well list are drawn; the rest of the project's
            // named charts are skipped without being counted.
            if (chartTemplate.getWellListID() == wellList.getID()) {
                try {
                    final Chart chart = ChartFactory.createChart(
                            chartTemplate, sbdb, this.chartManager);
                    chart.setData();
                    chart.doLayout();
                    final String filename = SB.makeFileName(chart.getTemplate().getName());
                    // Named charts always go to filePath as a plain folder, even if it holds "<"
                    // placeholders, and are named after the template rather than a well.
                    final File file = new File(filePath + File.separator + filename + ".pdf");
                    // Passing null for the well means no CHART_URL is written for named charts.
                    final boolean chartWasNew = saveChart(chart, file, null);
                    if (chartWasNew) {
                        result.incrementCreated();
                    } else {
                        result.incrementUpdated();
                    }
                } catch (IOException | SQLException | SBException | RuntimeException e) {
                    LOGGER.log(Level.WARNING, 
                            "Error saving chart - skipping this chart", e);
                    result.incrementErrors();
                }
            }
        }
        LOGGER.info("Chart generation completed successfully.");
        return result;
    }

    /**
     * This creates and saves a chart.
     *
     * @param well          The well to create.
     * @param file          The file to save the chart into.
     * @param result        The ChartGenerationResult used to keep track
     *                      of how many charts were saved.
     * @throws SQLException For database error.
     */
    private void makeChart(Well well, File file, ChartGenerationResult result) throws SQLException {
        LOGGER.log(Level.INFO, "Processing well: {0}", well);
        // The properties start as depth (MD) regardless of scaleType; age mode is switched on
        // further down, after the depth limits are set.
        final BlockProperties bp = new BlockProperties(
                BlockProperties.ScaleType.MD);
        // A positive header scale wins; zero or negative means none was entered, so a scale is
        // derived from the sample depth range and units.
        if (well.getHeader().getDefaultScale() > 0.0f) { // use default scale entry in well header if it's present
            bp.setScale(well.getHeader().getDefaultScale());
        } else {
            bp.setScale(WellBlock.getDefaultScale(well.getTopSampleDepth(), well.getBaseSampleDepth(), well.getWellUnits()));
        }
        bp.setUnits(well.getWellUnits());
        // The depth bounds depend on the single scale just set, so the scale must be set before
        // this call.
        final float[] depthBnds = ChartBlock.getDefaultDepthBounds(well, bp.getSingleScale());
        bp.setLimits(depthBnds[0], depthBnds[1]);

        try {
            // Age charts use a fixed scale of 20 in place of the depth scale chosen above.
            if (scaleType == BlockProperties.ScaleType.AGE) {
                bp.setScale(20.0f);
                bp.setScaleType(BlockProperties.ScaleType.AGE);
            }
            
            // Interps must be loaded before getInterp(0) is valid; a well with no interps fails
            // here and is counted as an error by the catch below.
            well.loadInterps();
            
            //load the first interp
            final WellInterp wellInterp = well.getInterp(0);
            
            well.loadInterp(wellInterp);
            // LOC must be loaded before its ages are read, both for age limits and for the
            // alternate age axis below.
            wellInterp.loadLOC(well.getWellID());

            if (scaleType == BlockProperties.ScaleType.AGE) {
                bp.setMax((float) wellInterp.getLOC().getMaxAge());
                bp.setMin((float) wellInterp.getLOC().getMinAge());
            }

            final ChartTemplate.BlockOcc bOcc = new ChartTemplate.BlockOcc(0,
                    well.getWellID(), 0, 0, bp.getProperties(), null);

            Chart chart;
            // A full ChartTemplate builds the whole chart, so chartProperties and the alternate
            // age axis are applied only when the template is a single block template.
            if (template instanceof ChartTemplate) {
                chart = ChartFactory.createChart((ChartTemplate) template, 
                        sbdb, this.chartManager, bOcc);
            } else {
                chart = new Chart();
                // Null chartProperties leaves the chart with its own default properties.
                if (this.chartProperties != null) {
                    chart.setProperties(this.chartProperties);
                }
                final ChartBlockBase chartBlock = ChartFactory.createBlock(sbdb, (BlockTemplate) template, bOcc);
                // The alternate age axis pads the LOC age range by 2 on each side, never going
                // below 0; for example, ages 5 to 40 give an axis of 3 to 42, and 1 to 10 gives 0
                // to 12.
                if (wellInterp.getLOC() != null && wellInterp.getLOC().getMaxAge() > 0) {
                    ((ChartBlock) chartBlock).setAltMax((float) wellInterp.getLOC().getMaxAge() + 2, BlockProperties.ScaleType.AGE);
                    ((ChartBlock) chartBlock).setAltMin(Math.max(0, (float) wellInterp.getLOC().getMinAge() - 2), BlockProperties.ScaleType.AGE);
                }
                chart.addBlock(chartBlock);
            }
            // Data must be set before layout, and layout must be done before export.
            chart.setData();
            chart.doLayout();
            final boolean chartWasNew = saveChart(chart, file, well);
            if (chartWasNew) {
                result.incrementCreated();
            } else {
                result.incrementUpdated();
            }
        } catch (InvalidFieldException | IOException | SQLException | SBException | RuntimeException e) {
            LOGGER.log(Level.WARNING,
                    "Error saving chart - skipping this chart", e);
            result.incrementErrors();
        }
    }

    /**
     * This method does the work of saving the chart into the file.
     *
     * @param chart         The chart to save.
     * @param file          The file to save it in (need not exist.)
     * @param well          The well for which the chart is generated, or
     *                      null for a named chart.
     * @return              true if this was a new chart, false if updated.
     * @throws IOException  If the file is unable to be accessed.
     * @throws SQLException For database error.
     */
    private boolean saveChart(Chart chart, File file, Well well) 
            throws IOException, SQLException {
        boolean retval = false;
        // Existence is checked before writing, because the export creates the file and would make
        // every chart look updated.
        if (!file.exists()) {
            retval = true;
        }
        ChartExporter.saveVectorImage(file, ImageFileType.PDF, chart, sbdb, false, true);
        // The URL is built from the file name made from the well code, not from the file actually
        // written, so both use the same name rule.
        if (urlTemplate != null && well != null) {
            final String fileName = SB.makeFileName(well.getWellCode());
            final String url = ParamDecoder.decodeParam(urlTemplate, fileName);
            final String updateStr = "UPDATE " + sbdb.DBTableName("WELLS")
                    + " SET " + "CHART_URL=" + SB.DBString(url)
                    + " WHERE WELL_CODE=" + SB.DBString(well.getWellCode());

            // Each URL update is committed at once, so charts already saved keep their URLs even
            // if a later well fails.
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(updateStr);
                sbdb.commit();
            }
        }

        if (well != null) {
            LOGGER.log(Level.INFO, "Saved chart of well: {0} in file: {1}", new Object[]{well.getWellName(), file.getName()});
        } else {
            LOGGER.log(Level.INFO, "Saved chart in file: {0}", file.getName());
        }
        return retval;
    }
    
    /**
     * Only wells from the supplied project will be processed.
     * @param project The project.
     */
    public void setProject(Project project) {
        this.project = project;
    }
    
    /**
     * Only wells in the supplied well list will be processed (and this should
     * be a list from the supplied project set with 
     * {@link #setProject(model3.project.Project)})
     * @param wellList The list of wells to use.
     */
    public void setWellList(WellList wellList) {
        this.wellList = wellList;
    }

    /**
     * Only wells from a project with a specific name will be processed.
     *
     * @param projString                The name of the project. This name may
     *                                  or may not correspond to an actual
     *                                  project name.
     * @throws java.sql.SQLException    For database access errors.
     */
    public void setProject(String projString) throws SQLException {
        // A blank name only logs a warning; the lookup still runs and may leave project null,
        // which then means every well is charted.
        if (StringUtils.isBlank(projString)) LOGGER.warning("No project string supplied");
        this.project = this.sbdb.getProject(projString);
        if (this.project != null) {
            LOGGER.log(Level.INFO, "Using project ''{0}''.",
                    this.project.getName());
        } else {
            LOGGER.log(Level.WARNING, "Project ''{0}'' not found.",
                    projString);
        }
    }

    /**
     * This returns the wells to generate charts for.
     *
     * @return                          If a project has been set, this will
     *                                  return an iterator over the wells of
     *                                  the set well list, or of the project's
     *                                  default well list. If no project has
     *                                  been set, an iterator over all wells in
     *                                  the database will be returned.
     * @throws java.sql.SQLException    If there is a database error.
     * @throws util.SBException         If there is a Stratabugs error.
     */
    private Iterator<Well> getWellIterator() throws SQLException, SBException {
        if (this.project != null) {
            // A well list set without a project is ignored, since this branch needs a project.
            if (wellList != null) {
                return this.sbdb.getWellIterator(
                        wellList.getID()
                );
            } else {
                return this.sbdb.getWellIterator(
                        this.sbdb.getDefaultWellList(
                        this.project.getID()).getID()
                );
            }
        } else {
            // With no project, every well is loaded up front in well_id order; wells that fail to
            // load are logged and left out rather than ending the run.
            LinkedList<Well> allWells = new LinkedList<Well>();
            String sql = "SELECT well_id FROM " 
                    + this.sbdb.DBTableName("WELLS") + " ORDER BY well_id";
            
            try (Statement stmt = this.sbdb.getDatabase().createStatement()) {
                    ResultSet rs = stmt.executeQuery(this.sbdb.modQuery(sql));

                while (rs.next()) {
                    final int wellID = rs.getInt("well_id");
                    try {
                        allWells.add(this.sbdb.getWell(wellID));
                    } catch (SBException sbe) {
                        Logger.getLogger(ChartGenerator.class.getName()).log(
                                Level.WARNING, 
                                "Exception loading well with wellID: " + wellID, 
                                sbe);
                    }
                } 
            }
            
            // Commit ends the read transaction opened by the query.
            this.sbdb.commit();
            return allWells.iterator();
        }
    }

    /**
     * This will decode the filePath to use as a file name and create a file
     * from this. Because a filePath may contain folders, this may also create
     * the necessary folders for the file.
     *
     * @param filename                  The file name made from the well code,
     *                                  used to fill in the filePath.
     * @return                          The file to use.
     * @throws RuntimeException         If the directories required to place the
     *                                  file cannot be created.
     */
    private File getFile(String filename) {
        final File file = new File(ParamDecoder.decodeParam(this.filePath, filename));
        final LinkedList<File> parents = new LinkedList<>();
        boolean makeResult;
        File parent = file;

        // Walks upward collecting missing folders; the push puts the highest missing folder first,
        // so pop creates parents before children.
        while ((parent = parent.getParentFile()) != null && !parent.exists()) {
            parents.push(parent);
        }
        while (!parents.isEmpty()) {
            parent = parents.pop();
            // mkdir makes one level only, which is why the folders are created top-down; a false
            // result, including a folder made by another process in between, throws.
            makeResult = parent.mkdir();
            if (!makeResult) {
                throw new RuntimeException("Cannot create folder: "
                        + parent.toString());
            }
        }

        return file;
    }
    
    /**
     * This gets the project used to select wells to chart. If this returns
     * null, then no project is used.
     * @return A project, or null if there is no project entered.
     */
    public Project getProject() {
        return this.project;
    }

    /**
     * This sets the ChartTemplate used to generate the charts.
     *
     * @param template      The template to set.
     * @throws NullPointerException If the supplied ChartTemplate is null.
     */
    public void setTemplate(ChartTemplateBase template) {
        // A null template is refused here, because makeChart needs a template for every well.
        if (template == null) {
            throw new NullPointerException(
                    "Tried to set template to null");
        }
        this.template = template;
        LOGGER.log(Level.INFO, "Using chart template: {0}", template.getName());
    }

    /**
     * The filePath can contain certain 'special' strings delimited by "<" and
     * ">". Fields that are surrounded with "<" and ">" will be replaced with
     * values for each well, and folders that do not exist will be created.
     * If the filePath contains no such field, it is used as the folder in
     * which the charts are saved.
     *
     * @param filePath                  The filePath to set.
     * @throws IllegalArgumentException If the supplied string is either null
     *                                  or blank.
     */
    public final void setFilePath(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            throw new IllegalArgumentException(
                    "File path cannot be blank");
        }
        this.filePath = filePath;
    }
    
    /**
     * If this is not called, then a null value for chart properties will be
     * passed to the chart generation method, which defaults to default 
     * properties. If a non-null parameter is passed, the chart will use these
     * properties.
     * @param chartProperties The chart properties to set.
     */
    public void setChartProperties(ChartProperties chartProperties) {
        this.chartProperties = chartProperties;
    }
    
    /**
     * If you wish to override the default scale type set in each well,
     * use this method.
     * @param type The scale type to use.
     */
    public void setScaleType(BlockProperties.ScaleType type) {
        // This only changes whether age mode is used; depth charts still start from each well's
        // own header or default scale.
        this.scaleType = type;
    }
}
