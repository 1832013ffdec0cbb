/*
 * Lets the user pick a Scampi distribution chart in a dialog, downloads that chart's per-well data
 * and writes it into the workspace database as wells, samples, analyses, taxon occurrences and
 * image sets. The constructor chooses the service: the first SCAMPI description stored in the main
 * database, or otherwise the default service configured from the managed-auth preference.
 * startScampiImport shows the dialog, fetches the data and hands it to parseWorkspace, which adds
 * one workspace well per chart entry and fills it through parseScampiWell. The image loader
 * created at the start of parseWorkspace is shared by every image step of that import, and specID
 * keeps rising across all taxon lookups for the controller's lifetime.
 */
package rensaza.webservices.scampi;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.SystemPreferences;
import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceDescriptionService;
import com.stratadata.model3.external.WebServiceType;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.OccurrenceImage;
import com.stratadata.model3.image.StringCacheImageLoader;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.DialogBase;

import java.awt.Cursor;
import java.awt.Window;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.webservices.scampi.model.ScampiDistributionChartHeader;
import rensaza.webservices.scampi.model.ScampiHistogram;
import rensaza.webservices.scampi.model.ScampiHistogramCropCount;
import rensaza.webservices.scampi.model.ScampiSearchResultImage;
import rensaza.webservices.scampi.model.ScampiWellDistributionChart;

import model3.AnalystHeader;
import model3.Audit;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.WsWell;
import model3.exception.SuppressedSQLException;

import util.SBException;
import util.SBPermissionException;

public class ScampiImportController {
	private static final String WINDOW_TITLE = "Scampi Import";
	private static final Logger LOGGER = Logger.getLogger(ScampiImportController.class.getName());

	private final ScampiService scampiService;
	private final Window parentWindow;
	private final SBdb db;
	private final SBdb ws;
	/**
	 * Replaced on each parseWorkspace call and also given to the workspace, so image ids handed
	 * out during one import resolve against the same loader that stored their data.
	 */
	private StringCacheImageLoader imageLoader;

	/**
	 * Building a ScampiService contacts the server, so a ScampiException thrown there propagates
	 * unchanged to the caller. A failure to obtain the description service is only logged and
	 * leads to the default service.
	 */
	public ScampiImportController(Window parentWindow, SBdb db, SBdb ws) throws ScampiException {
		this.parentWindow = parentWindow;
		this.db = db;
		this.ws = ws;

		// See if there is a remote service description in the database
		WebServiceDescriptionService webServiceDescriptionService = null;
		try {
			webServiceDescriptionService = db.getWebServiceDescriptionService();
		} catch (SuppressedSQLException e) {
			LOGGER.warning("Failed to get Scampi service description from database: " + e.getMessage());
		}

		try {
			WebServiceDescription scampiServiceDescription = null;

			if (webServiceDescriptionService != null) {
				// Only the first stored description is used; an empty list yields null, which
				// falls through to the default service.
				scampiServiceDescription = webServiceDescriptionService.getServiceDescriptions(WebServiceType.SCAMPI)
						.stream().findFirst().orElse(null);
			}

			if (scampiServiceDescription != null) {
				// Use the service description from the database
				scampiService = ScampiService.CustomScampiService(scampiServiceDescription);
			} else {
				// Create a default service using settings from preferences
				boolean useManagedAuth = SystemPreferences.getInstance().getBooleanPreference(
						ScampiService.PREF_KEY_AUTHORITY, ScampiService.MANAGED_AUTH_DEFAULT);
				scampiService = ScampiService.DefaultScampiService(useManagedAuth);
			}
		} catch (SuppressedSQLException e) {
			LOGGER.warning("Failed to get Scampi service description from database: " + e.getMessage());
			// A SuppressedSQLException while listing descriptions ends construction here, so a
			// controller never exists without a service.
			throw new ScampiException("Scampi configuration not found");
		}
	}

	/**
	 * Returns true only when a chart was chosen, non-empty data came back and parsing let no
	 * exception through; the wait cursor is reset in the finally block on every path. Errors on
	 * single samples, occurrences or images are shown inside parseScampiWell and do not make this
	 * return false.
	 */
	public boolean startScampiImport() {
		DialogScampiCharts dialog = new DialogScampiCharts(parentWindow, scampiService);

		dialog.setLocationRelativeTo(parentWindow);
		dialog.setVisible(true);
		if (dialog.getReturnCode() != DialogBase.ReturnCode.SUCCESS) {
			return false;
		}

		ScampiDistributionChartHeader chartHeader = dialog.getSelection();

		parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// A null result means the service already logged a failure, so it is reported the same
			// way as an empty chart.
			List<ScampiWellDistributionChart> distributionChartData = scampiService.getDistributionChartData(
					chartHeader.getId(), dialog.getNBestMatchImages());
			if (distributionChartData == null || distributionChartData.isEmpty()) {
				JOptionPane.showMessageDialog(parentWindow, "No chart data found", WINDOW_TITLE,
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

			parseWorkspace(distributionChartData);
		} catch (Exception e) {
			SbugsExceptionHandler.showStackError(e, parentWindow);
			return false;
		} finally {
			parentWindow.setCursor(Cursor.getDefaultCursor());
		}
		return true;
	}

	/**
	 * Well ids are assigned 1, 2, 3 and so on in list order, so the third chart entry becomes
	 * workspace well 3.
	 */
	private void parseWorkspace(List<ScampiWellDistributionChart> distributionChartData) {
		imageLoader = new StringCacheImageLoader();
		ws.setImageLoader(imageLoader);

		int wellID = 0;
		for (ScampiWellDistributionChart scampiWellChart : distributionChartData) {
			wellID++;
			parseScampiWell(scampiWellChart, wellID);
		}
	}

	/**
	 * Each histogram is one taxon. The first loop turns every depth count into a count occurrence
	 * on that depth's sample; the second attaches best-match images to the occurrences just made,
	 * so it depends on the first loop having created the sample, analysis and occurrence at the
	 * same depth.
	 */
	private void parseScampiWell(ScampiWellDistributionChart scampiWellChart, int wellID) {
		WellHeader wellHeader = new WellHeader();
		wellHeader.setWellName(scampiWellChart.getUwbi());
		wellHeader.setWellCode(scampiWellChart.getUwbi());

		WsWell ws_well = ws.addWellToWorkspace(wellID, null, wellHeader);

		try {
			// A failure to load interpretations is shown to the user but the well import carries
			// on.
			ws_well.loadInterps();
		} catch (SQLException | SBException e) {
			SbugsExceptionHandler.showStackError(e, parentWindow);
		}

		for (ScampiHistogram histogram : scampiWellChart.getHistograms()) {
			Taxon taxon = getTaxon(histogram.getHeaderValue(), histogram.getCategory());
			if (taxon == null) {
				// No taxon found
				continue;
			}

			// Add taxon occurrence
			for (ScampiHistogramCropCount cropCount : histogram.getCropCountsByDepth()) {
				// Get or create sample
				Sample sample = getSample(ws_well, cropCount.getDepth(), scampiWellChart.getSlideScanTags());
				// Null comes from a depth that cannot be parsed or a sample insert that failed;
				// only that count is skipped.
				if (sample == null) {
					// No sample
					continue;
				}

				// Get analysis
				Smpdtl smpdtl;
				try {
					smpdtl = getSmpdtl(ws_well, sample);
				} catch (SQLException | SBException e) {
					SbugsExceptionHandler.showStackError("Error adding analysis", e, parentWindow);
					continue;
				}

				try {
					// Add taxon occurrence
					TaxonOcc.Builder taxonOccBuilder = new TaxonOcc.Builder(ws, taxon, Situation.INSITU, false, 0)
							.count(cropCount.getCount().intValue());
					smpdtl.insertOccurrence(taxonOccBuilder, ws_well.getWellID(), false);

					// Mark the sample as fully analysed
					smpdtl.updateBarren(ws_well.getWellID(), Smpdtl.AnalysisType.ANALYSED, false);
				} catch (SQLException | SBException | RuntimeException e) {
					SbugsExceptionHandler.showStackError("Error adding taxon occurrence", e, parentWindow);
				}
			}

			// Add images
			for (ScampiSearchResultImage image : histogram.getBestMatchImages()) {
				// Add scampi image to loader and get new id's
				int imageID = imageLoader.addImageData(image.getImageString());
				// The id returned by the loader also serves as the record's key string, for
				// example id 7 gives "7".
				ImageRecord ir = new ImageRecord(imageID, image.getBlobName(), "" + imageID);

				try {
					// Get existing sample
					Sample sample = getSample(ws_well, image.getDepth(), scampiWellChart.getSlideScanTags());
					Smpdtl smpdtl = getSmpdtl(ws_well, sample);

					// Get taxon occurrence
					TaxonOcc taxonOcc = smpdtl.getOccurUnsorted().stream()
							.filter(occ -> occ.getSpecID() == taxon.getSpecID()).findFirst().orElse(null);
					if (taxonOcc == null) {
						LOGGER.warning("No occurrence found");
						// No occ - not sure what to do here
						continue;
					}

					int imageSetID = taxonOcc.getImageSetID();
					// A positive id means the occurrence already owns a set: its stored records
					// are extended and written back under the same id. Otherwise storing with id 0
					// produces a new id, which is linked to the occurrence and registered as a
					// taxon image.
					if (imageSetID > 0) {
						// Existing image set
						List<ImageRecord> imageSetRecords = ws.getImageRecordService().getImageRecords(imageSetID);
						imageSetRecords.add(ir);
						ws.getImageRecordService().storeImageSet(imageSetID, imageSetRecords, imageLoader);
					} else {
						// Store the new image set
						imageSetID = ws.getImageRecordService().storeImageSet(0, List.of(ir), imageLoader);
						taxonOcc.setImageSetID(imageSetID);
						ws.getTaxonImageService().addTaxonImageSet(taxonOcc.getSpecID(), new OccurrenceImage(
								imageSetID, taxonOcc.getSpecID(), ws_well, sample, smpdtl, false));
					}
				} catch (SQLException | SBException | RuntimeException e) {
					SbugsExceptionHandler.showStackError("Error adding image", e, parentWindow);
				}
			}
		}
	}

	/**
	 * Uses the first slide scan tag containing the depth text, or the depth text itself when none
	 * does. Only the piece after the first underscore is read as the type string, for example
	 * "1500_abc_def" gives "abc". Returns null when the depth cannot be parsed or the sample
	 * cannot be added.
	 */
	private Sample getSample(WsWell well, String depthString, List<String> slideScanTags) {
		String slideScanTag = slideScanTags.stream().filter(tag -> tag.contains(depthString)).findFirst()
				.orElse(depthString);

		String typeString = "";
		if (slideScanTag.contains("_")) {
			String[] parts = slideScanTag.split("_");
			typeString = parts[1];
		}
		// Metres and CU are kept whenever the type string yields no recognised units; the sample
		// type is only parsed when units were found.
		DepthUnits depthUnits = DepthUnits.M;
		SampleType sampleType = SampleType.CU;

		double depth;
		try {
			DepthUnits parsedDepthUnits = DepthUnits.getDepthUnitsFromString(typeString).orElse(null);
			if (parsedDepthUnits != null) {
				depthUnits = parsedDepthUnits;

				String strippedTypeString = DepthUnits.stripDepthUnitsFromString(typeString);
				sampleType = SampleType.parseType(strippedTypeString);
			}

			depth = DepthUtils.parseDepthString(depthString, depthUnits);
		} catch (DepthParseException e) {
			return null;
		}

		// The sample-tops preference decides whether the depth is matched as a top or a base; the
		// other bound stays null.
		Double topDepth = null;
		Double baseDepth = null;
		if (SystemPreferences.getInstance().useSampleTops()) {
			topDepth = depth;
		} else {
			baseDepth = depth;
		}

		// Check to see if the sample is already loaded in the well
		Sample sample = well.getSample(topDepth, baseDepth, sampleType, false);
		if (sample == null) {
			try {
				// Add depth tag
				sample = well.addSample(null, depth, sampleType, slideScanTag);
			} catch (SQLException | SBException | SBPermissionException e) {
				SbugsExceptionHandler.showStackError("Error adding sample", e, parentWindow);
				sample = null;
			}
		}
		return sample;
	}

	/**
	 * Looks up the palynology analyst header for the current user's abbreviation and returns that
	 * analyst's analysis on the sample. A missing analysis is created empty, marked BARREN and
	 * attached to the sample, so a second call for the same sample returns the same object.
	 */
	private Smpdtl getSmpdtl(WsWell well, Sample sample) throws SBException, SQLException {
		AnalystHeader header = well.getAnalystHeader(db.getUser().getAbr(), Discipline.PALY.getChar(), 1, true);
		Smpdtl smpdtl = sample.getSmpdtl(header.getAnalyID());
		if (smpdtl == null) {
			// Add analysis
			// aux data, leave empty for now
			smpdtl = new Smpdtl(ws, sample, header, null, null, null, null, 0, 0, 0, 0F, 0F, 0F, 0F, new Audit(),
					Smpdtl.AnalysisType.BARREN);
			sample.addDtl(smpdtl);
		}
		return smpdtl;
	}

	/**
	 * Starts at 1 and is never reset, so a later import through the same controller continues the
	 * numbering.
	 */
	private int specID = 1;

	private Taxon getTaxon(String histogramHeader, String category) {
		// Each call passes a new spec ID
		return ws.getTaxon(histogramHeader, specID++, true);
	}
}
