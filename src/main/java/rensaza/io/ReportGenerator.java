/*
 * Opens a file at the path from the settings, wraps it in a TextWriter and has the
 * OrganiserReportWriter write the wells, stamped with the user's name and the current time.
 * try-with-resources closes the file even when writing throws.
 */
package rensaza.io;

import com.stratadata.model3.user.Userdef;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import model3.SBdb;
import model3.Well;

import util.ITextWriter;
import util.SBException;
import util.TextWriter;

public class ReportGenerator {
	private static Logger log = Logger.getLogger(ReportGenerator.class.getName());
	private final OrganiserReportWriter organiserWriter;

	public ReportGenerator(SBdb db) {
		organiserWriter = new OrganiserReportWriter(db);
	}

	public void generateOrganiserReport(List<Well> wells, OrganiserReportSettings settings,
			Userdef currentUser, char units) throws IOException, SQLException, SBException {
		try (FileWriter out = new FileWriter(settings.getPath())){
			ITextWriter writer = new TextWriter(out);
			// Units are stored on the shared writer, so they carry over to later reports until set
			// again.
			organiserWriter.setUnits(units);
			organiserWriter.writeReport(writer, wells, currentUser.getName(), new Date());
		}
	}
}
