/*
 * Lets the user pick a taxon dictionary or synonymy file (sbg, xml or zip), parses it into a
 * workspace and prints its taxon, genus and user counts to standard output. It also prints each
 * taxon with its preferred string. It then links the parsed workspace to the database, asks the
 * user to match any analysts left unmatched and finally shows the taxon-matching dialog.
 * Cancelling the analyst step ends the wizard before the taxa are shown.
 */
package rensaza.io;

import model3.Taxon;
import com.stratadata.model3.ws.LinkedWorkspace;
import com.stratadata.model3.ws.Workspace;
import com.stratadata.model3.ws.reader.ParsedWorkspace;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import rensaza.DialogMatchAnalysts;
import rensaza.DialogMatchTaxa;
import rensaza.SbugsIO;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

public class ImportWizard {

	private final Frame parent;
	private final SBdb sbdb;

	public ImportWizard(Frame parent, SBdb sbdb) {
		this.parent = parent;
		this.sbdb = sbdb;
	}
	
	public void startWizard() {
		File file = SbugsIO.chooseFileToOpen(sbdb, parent, "JZIPFILE",
				"Taxon dictionary/synonymy files",  "sbg", "xml", "zip");
		// Parse the file
		try {
			// IOException and RuntimeException thrown anywhere in this block end up in the outer
			// handler below.
			ParsedWorkspace parsedWorkspace = SbugsIO.getWorkspace(file, parent);
			Workspace workspace = parsedWorkspace.getWorkspace();
			System.out.println("Taxon count: "+workspace.getTaxonService().getTaxonCount());
			for (Taxon t : workspace.getTaxonService().getAllTaxa()) {
				System.out.println(t.toString()+" : "+workspace.getSynonymService().getPrefString(1, t.getSpecID(), workspace.getTaxonService()));
			}
			System.out.println("Genus count: "+workspace.getGenusService().getGenusCount());
			System.out.println("User count: "+workspace.getUserService().getAllUsers().size());
			LinkedWorkspace linkedWorkspace = new LinkedWorkspace(parsedWorkspace, sbdb);
			// Users are matched automatically first, so the dialog below only appears for users
			// still unmatched afterwards.
			linkedWorkspace.matchUnmatchedUsers();
			
			
			if (linkedWorkspace.hasUnmatchedUsers()) {
				DialogMatchAnalysts dialogMatchAnalysts = new DialogMatchAnalysts(parent, true, linkedWorkspace, true);
				dialogMatchAnalysts.setLocationRelativeTo(parent);
				dialogMatchAnalysts.setVisible(true);
				// isOK is read as soon as setVisible returns; if it is false, the taxon step is
				// never reached.
				if (!dialogMatchAnalysts.isOK()) {
					return;
				}
			}
			
			DialogMatchTaxa dialogMatchTaxa;
			// An SQLException here is only possible from building the taxa dialog. It is reported
			// through its own dialog handler, because the outer catch covers only IOException and
			// RuntimeException.
			try {
				dialogMatchTaxa = new DialogMatchTaxa(parent, true, linkedWorkspace, true);
			} catch (SQLException e) {
				SbugsExceptionHandler.showDialogStackError(e, parent);
				return;
			}
			dialogMatchTaxa.setLocationRelativeTo(parent);
			dialogMatchTaxa.setVisible(true);
		} catch (IOException | RuntimeException e) {
			SbugsExceptionHandler.showStackError(e, parent);
		}
	}
}
