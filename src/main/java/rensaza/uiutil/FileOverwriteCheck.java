package rensaza.uiutil;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rensaza.io.DialogExcelFileOrSheetReplace;
import rensaza.io.DialogExcelFileReplace;

import util.FilePathUtils;
import util.exception.StackError;
import util.gridreader.GridReaderException;
import util.gridreader.XLSUtils;
import util.gridwriter.GridWriter;
import util.gridwriter.XLSExportOptions;

public class FileOverwriteCheck {

	/**
	 * Checks file f for overwriting. If an Excel file is being overwritten then
	 * options set on gw are updated to match what the user chooses.
	 * @param dialogParent parent for dialogs
	 * @param centerOn window to centre dialogs on
	 * @param f file to write to
	 * @param gw grid writer set up for write
	 * @return true if overwriting is allowed
	 */
	public static boolean checkForGridFileOverwriting(Frame dialogParent, Component centerOn,
			File f, GridWriter gw) {

		XLSExportOptions options = gw.getXLSOptions();

		DialogExcelFileOrSheetReplace fileOrSheetDialog = new DialogExcelFileOrSheetReplace(
				dialogParent, true, f.getName(), options.getSheetName());
		DialogExcelFileReplace fileReplaceDialog = new DialogExcelFileReplace(
				dialogParent, true, f.getName(), options.getSheetName());

		boolean continueWithExport = checkForGridFileOverwriting(
				fileOrSheetDialog, fileReplaceDialog,
				centerOn, f, gw);

		fileOrSheetDialog.dispose();
		fileReplaceDialog.dispose();

		return continueWithExport;
	}

	/**
	 * Checks file f for overwriting. If an Excel file is being overwritten then
	 * options set on gw are updated to match what the user chooses.
	 * @param dialogParent parent for dialogs
	 * @param centerOn window to centre dialogs on
	 * @param f file to write to
	 * @param gw grid writer set up for write
	 * @return true if overwriting is allowed
	 */
	public static boolean checkForGridFileOverwriting(JDialog dialogParent, Component centerOn,
			File f, GridWriter gw) {

		XLSExportOptions options = gw.getXLSOptions();

		DialogExcelFileOrSheetReplace fileOrSheetDialog = new DialogExcelFileOrSheetReplace(
				dialogParent, true, f.getName(), options.getSheetName());
		DialogExcelFileReplace fileReplaceDialog = new DialogExcelFileReplace(
				dialogParent, true, f.getName(), options.getSheetName());

		boolean continueWithExport = checkForGridFileOverwriting(
				fileOrSheetDialog, fileReplaceDialog,
				centerOn, f, gw);

		fileOrSheetDialog.dispose();
		fileReplaceDialog.dispose();

		return continueWithExport;
	}

	/**
	 * Shared body of both public overloads. It writes the user's choice into gw's XLS options, so
	 * it must run before gw writes. It disposes both dialogs, and the callers dispose them again
	 * afterwards.
	 */
	private static boolean checkForGridFileOverwriting(DialogExcelFileOrSheetReplace fileOrSheetDialog,
			DialogExcelFileReplace fileReplaceDialog, Component centerOn,
			File f, GridWriter gw) {

		boolean continueWithExport = true;

		// Only .xls and .xlsx targets get the sheet-aware dialogs; every other extension falls
		// back to a plain yes/no overwrite prompt.
		if (FilePathUtils.isFileExtension(f.getPath(), new String[]{"xls", "xlsx"})) {
			XLSExportOptions options = gw.getXLSOptions();

			if (f.exists()) {
				List<String> sheetNames = new ArrayList<>();
				try {
					// If reading fails, sheetNames stays the empty list, so the code below still
					// shows the file-replace dialog even though the export is already cancelled.
					// Its answer can clear the cancel or change the options.
					sheetNames = XLSUtils.readWorksheetNames(f);
				} catch (GridReaderException ex) {
					StackError.showStackError("An error occurred while trying read information from the existing file " + f.getName(), ex);
					continueWithExport = false;
				}

				// A matching sheet name offers replacing just that sheet (append plus overwrite);
				// otherwise the choice is between replacing the file and appending a new sheet.
				if (sheetNames.contains(options.getSheetName())) {
					DialogExcelFileOrSheetReplace.Response response = fileOrSheetDialog.showDialog(centerOn);

					switch (response) {
						case Cancel:		continueWithExport = false;
							break;
						case ReplaceFile:	options.setAppendSheetToWorkbook(false);
							options.setOverwirteSheet(false);
							break;
						case ReplaceWorksheet:	options.setAppendSheetToWorkbook(true);
							options.setOverwirteSheet(true);
							break;
						default:
							break;
					}

				} else {
					DialogExcelFileReplace.Response response = fileReplaceDialog.showDialog(centerOn);

					switch (response) {
						case Cancel:		continueWithExport = false;
							break;
						case ReplaceFile:	options.setAppendSheetToWorkbook(false);
							options.setOverwirteSheet(false);
							break;
						case AppendWorksheet:	options.setAppendSheetToWorkbook(true);
							options.setOverwirteSheet(false);
							break;
						default:
							break;
					}
				}
			}

		} else {
			// For a non-Excel file the dialogs are never shown, only disposed.
			continueWithExport = checkForFileOverwrite(f, centerOn);
		}

		fileOrSheetDialog.dispose();
		fileReplaceDialog.dispose();

		return continueWithExport;
	}

	/**
	 * Returns true when f does not exist. Closing the prompt counts as a refusal, the same as No.
	 */
	public static boolean checkForFileOverwrite(File f, Component centreOn) {
		if (f.exists()) {
			String confirmText = "The file " + f.getName() + " already exists."
					+ " Are you sure you want to overwrite it?";
			int response = JOptionPane.showConfirmDialog(centreOn,
					confirmText,
					"Overwrite file",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (response != JOptionPane.YES_OPTION) {
				return false;
			}
		}

		return true;
	}

}
