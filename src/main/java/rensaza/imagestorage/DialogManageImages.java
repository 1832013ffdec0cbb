/*
 * Shows how many image records sit in the database and how many are linked to files, and lets the
 * user switch the database-wide image storage mode or set an external image folder. The
 * constructor requires the db's image service to be the database implementation, builds the
 * components, and then fills them from the db. Each mode button opens an options sub-dialog. When
 * that returns 0, doImageExport or doImageImport moves the images, flips db.storeImage, commits,
 * and refreshes the counts and buttons. The db handle, the narrowed service and the two count
 * fields are shared by every handler.
 */
package rensaza.imagestorage;

import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageRecordServiceDbImpl;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;

@SuppressWarnings("serial")
public class DialogManageImages extends JDialog {

	/**
	 * Shown in jTextAreaCurrentStorage when db.storeImage() is true; enableStorageButtons swaps
	 * between this text and STORED_IN_FILES_DESC.
	 */
	private final static String STORED_IN_DB_DESC = "New images are currently " +
			"stored in the database.";
	
	private final static String STORED_IN_FILES_DESC = "New images are currently " +
			"stored on the filesystem, with only the paths stored in the database.";
	
	/**
	 * Used only by tryUpdateCounts, where count failures are logged rather than shown to the user.
	 */
	private final static Logger LOGGER = Logger.getLogger(DialogManageImages.class.getName());
	
	/**
	 * Source of the storage flag, the image folder and preferences; every setting change here is
	 * followed by db.commit().
	 */
	private final SBdb db;
	
	/**
	 * Held as the database implementation type because the constructor rejects any other service;
	 * supplies the counts and the export/import work.
	 */
	private final ImageRecordServiceDbImpl imageRecordService;
	
	/**
	 * Latest result of getImageCount(false), shown as "Linked to files"; nDatabase below holds
	 * getImageCount(true), shown as "Stored in database". Both are refreshed by setCounts.
	 */
	private int nFile = 0;
	private int nDatabase = 0;

    /**
     * Throws IllegalStateException before any component is built if the service is of another
     * type; an SQLException from the first count query propagates to the caller, so no dialog is
     * returned.
     */
    public DialogManageImages(Frame parent, boolean modal, SBdb db) throws SQLException {
        super(parent, modal);
        this.db = db;
        ImageRecordService service = db.getImageRecordService();
        if (!(service instanceof ImageRecordServiceDbImpl)) {
        	throw new IllegalStateException("Only implemented for database model");
        }
        imageRecordService = (ImageRecordServiceDbImpl)service;
        
        // Order matters: init writes into fields and sets the default button that initComponents
        // creates, so calling init first would hit null components.
        initComponents();
        init();
    }

    /**
     * Close becomes the default button, so Enter closes the dialog. pack runs again because the
     * counts and storage text replace the placeholder values the first pack measured.
     */
    private void init() throws SQLException {
    	setTitle("Image Storage Options");
    	getRootPane().setDefaultButton(jButtonClose);
    	setCounts();
    	enableStorageButtons();
    	// With no folder set the field keeps its empty initial text.
    	if (db.getImageFolder() != null) {
    		jTextFieldExternal.setText(db.getImageFolder());
    	}
    	pack();
    }
    
    /**
     * Exactly one of the two mode buttons is enabled: the one that switches away from the current
     * db.storeImage() mode. Every handler calls this after a change attempt, so the UI follows the
     * stored flag even when the change failed.
     */
    private void enableStorageButtons() {
    	if (db.storeImage()) {
    		jTextAreaCurrentStorage.setText(STORED_IN_DB_DESC);
    		jButtonStoreImages.setEnabled(false);
    		jButtonStorePathsOnly.setEnabled(true);
    	}
    	else {
    		jTextAreaCurrentStorage.setText(STORED_IN_FILES_DESC);
    		jButtonStoreImages.setEnabled(true);
    		jButtonStorePathsOnly.setEnabled(false);
    	}
    }
    
    /**
     * Example: counts of 12 file-linked and 3 stored images give "12" and "3" in the two read-only
     * fields. If a query throws, the fields keep their previous text, though nFile may already
     * have been updated when the second query is the one that fails.
     */
    private void setCounts() throws SQLException {
    	nFile = imageRecordService.getImageCount(false);
    	nDatabase = imageRecordService.getImageCount(true);
    	jTextFieldFiles.setText(nFile + "");
    	jTextFieldStored.setText(nDatabase + "");
    }
    
    /**
     * Used after export and import, where a failed refresh should not interrupt the result
     * dialogs; the old counts stay visible.
     */
    private void tryUpdateCounts() {
    	try {
			setCounts();
		} catch (SQLException | RuntimeException e) {
			LOGGER.log(Level.WARNING, "Error updating image counts", e);
		}
    }
    
    /**
     * Shared by both mode switches; uses the dialog title so all messages carry the same caption.
     */
    private void showSuccessDialog() {
    	JOptionPane.showMessageDialog(this,
        		"The database image storage setting was successfully changed.",
        		getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Switches to paths-only storage. With no export requested it skips straight to clearing the
     * store-image flag. A missing folder or a failed export leaves the flag unchanged. Otherwise
     * the flag is cleared and committed before the success message. Counts and buttons are
     * refreshed on every path.
     */
    private void doImageExport(ImageExportOptions options) {
    	boolean exportSuccess = true;
    	if (options.shouldAttemptExport()) {
	    	// The folder must already exist; unlike the external-folder chooser, nothing is
	    	// created here.
	    	File folder = options.getExportFolder();
	    	if (!folder.exists()) {
	        	JOptionPane.showMessageDialog(this,
	        			"Image export failed, the export folder was not found",
	        			getTitle(), JOptionPane.ERROR_MESSAGE);
	        	exportSuccess = false;
	    	}
	    	else {
		    	try {
					// Wait cursor for the possibly long export; the finally block restores the
					// default cursor even when exportImages throws.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// shouldUpdatePaths and the db's image loader are passed straight through;
					// what they change in the records is decided inside exportImages.
					imageRecordService.exportImages(folder, options.shouldUpdatePaths(), db.getImageLoader());
				} catch (SQLException | IOException | RuntimeException e) {
					exportSuccess = false;
					// Rolls back whatever the failed export had written before the flag is
					// touched; exportSuccess false then skips the mode change entirely.
					db.doRollback();
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);					
				}
		    	finally {
					setCursor(Cursor.getDefaultCursor());
				}
	    	}
    	}
    	// True here either because no export was requested or because exportImages returned
    	// without throwing.
    	if (exportSuccess) {
	    	try {
				db.setStoreImage(false);
				db.commit();
			} catch (SQLException | RuntimeException e) {
				SbugsExceptionHandler.showStackError(e, this);
			}
	    	showSuccessDialog();
    	}
    	tryUpdateCounts();
    	enableStorageButtons();
    }
    
    /**
     * Switches to in-database storage. The import folder is optional and is checked for existence
     * only when set. An exception from importImages is reported but does not clear
     * importSuccessful, so the flag is still set to true and committed. A missing folder is the
     * only case that leaves the mode unchanged.
     */
    private void doImageImport(ImageImportOptions options) {
    	boolean importSuccessful = true;
    	if (options.shouldAttemptImport()) {
    		// A set but missing folder aborts before any import work or wait cursor.
    		if (options.isImportFolderSet() && !options.getImportFolder().exists()) {
    			JOptionPane.showMessageDialog(this,
	        			"Image import failed, the import folder specified was not found",
	        			getTitle(), JOptionPane.ERROR_MESSAGE);
	        	importSuccessful = false;
    		}
    		else {
	    		try {
					// The cursor is restored in finally whether importImages completes or throws.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// When no folder is set, whatever getImportFolder returns is passed as is; how
					// that is handled is up to importImages.
					imageRecordService.importImages(options.getImportFolder());
				} catch (SQLException | IOException | RuntimeException e) {
					SbugsExceptionHandler.showStackError(e, this);
				} 
				finally {
					setCursor(Cursor.getDefaultCursor());
				}
    		}
    	}
    	// Only SQLException is caught here, so a RuntimeException from setStoreImage or commit
    	// propagates out of the button handler.
    	if (importSuccessful) {
	    	try {
	    		db.setStoreImage(true);
	    		db.commit();
			} catch (SQLException e) {
				SbugsExceptionHandler.showStackError(e, this);
			}
	    	showSuccessDialog();
    	}
    	// Runs whether or not the switch happened, so the counts reflect any partial import.
    	tryUpdateCounts();
    	enableStorageButtons();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jTextFieldStored = new JTextField();
        jLabel1 = new JLabel();
        jTextFieldFiles = new JTextField();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextAreaCurrentStorage = new JTextArea();
        jButtonStorePathsOnly = new JButton();
        jButtonStoreImages = new JButton();
        jTextArea1 = new JTextArea();
        jScrollPane3 = new JScrollPane();
        jTextArea3 = new JTextArea();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jPanel3 = new JPanel();
        jTextFieldExternal = new JTextField();
        jButtonSelectExternal = new JButton();
        jButtonClearExternal = new JButton();

        // Disposing on the window's close box matches the Close button; nothing is pending,
        // because each change commits itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Number of images", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Stored in database:");

        jTextFieldStored.setEditable(false);
        // Placeholder text; setCounts replaces it during init, as it does for jTextFieldFiles
        // below.
        jTextFieldStored.setText("jTextField1");

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Linked to files:");

        jTextFieldFiles.setEditable(false);
        jTextFieldFiles.setText("jTextField1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel2)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jTextFieldFiles)
                    .add(jTextFieldStored))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldFiles, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldStored, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Storage option", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jScrollPane1.setBorder(null);

        jTextAreaCurrentStorage.setEditable(false);
        jTextAreaCurrentStorage.setColumns(20);
        jTextAreaCurrentStorage.setFont(new Font("Segoe UI", 1, 12)); // NOI18N
        jTextAreaCurrentStorage.setLineWrap(true);
        jTextAreaCurrentStorage.setRows(2);
        // Replaced by enableStorageButtons during init with one of the two description constants.
        jTextAreaCurrentStorage.setText("Images are currently stored on the filesystem, with only the paths stored in the database.");
        jTextAreaCurrentStorage.setWrapStyleWord(true);
        jTextAreaCurrentStorage.setOpaque(false);
        jScrollPane1.setViewportView(jTextAreaCurrentStorage);

        jButtonStorePathsOnly.setText("Store image paths only (option to export existing images)...");
        jButtonStorePathsOnly.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonStorePathsOnly.setHorizontalTextPosition(SwingConstants.LEFT);
        // Each listener forwards to a private handler method, keeping the event logic out of the
        // layout code.
        jButtonStorePathsOnly.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonStorePathsOnlyActionPerformed(evt);
            }
        });

        jButtonStoreImages.setText("Store image data in database (option to import existing images)...");
        // Starts disabled; enableStorageButtons sets the real state from db.storeImage() during
        // init.
        jButtonStoreImages.setEnabled(false);
        jButtonStoreImages.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonStoreImages.setHorizontalTextPosition(SwingConstants.LEFT);
        jButtonStoreImages.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonStoreImagesActionPerformed(evt);
            }
        });

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Segoe UI", 1, 12)); // NOI18N
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        // Static warning text shown under the mode buttons; nothing in the dialog changes it.
        jTextArea1.setText("Warning: changes to these preferences are system-wide, affecting other users! \n\n");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);

        jScrollPane3.setBorder(null);

        jTextArea3.setColumns(20);
        jTextArea3.setLineWrap(true);
        jTextArea3.setRows(2);
        jTextArea3.setText("These changes may not take effect until each user has restarted their session. Users may experience unpredictable behaviour if they are currently logged on.");
        jTextArea3.setWrapStyleWord(true);
        jTextArea3.setOpaque(false);
        jScrollPane3.setViewportView(jTextArea3);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(jScrollPane3)
                    .add(GroupLayout.LEADING, jTextArea1)
                    .add(GroupLayout.LEADING, jScrollPane1)
                    .add(GroupLayout.LEADING, jButtonStorePathsOnly, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jButtonStoreImages, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonStorePathsOnly, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonStoreImages)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jTextArea1, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "External folder for taxon type images", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        // Read-only, with a pale yellow background; its text changes only through the select and
        // clear handlers after a successful commit.
        jTextFieldExternal.setEditable(false);
        jTextFieldExternal.setBackground(new Color(255, 255, 204));
        jTextFieldExternal.setToolTipText("Folder containing \"type\" images, where the filename is prefixed with the species name followed by an underscore");

        jButtonSelectExternal.setText("...");
        // Asks look and feels that support this client property to draw a smaller button; others
        // ignore it.
        jButtonSelectExternal.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSelectExternal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectExternalActionPerformed(evt);
            }
        });

        jButtonClearExternal.setText("Clear");
        jButtonClearExternal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonClearExternalActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jTextFieldExternal)
                    .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonClearExternal)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSelectExternal, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jTextFieldExternal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonSelectExternal)
                    .add(jButtonClearExternal))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonClose))
                    .add(GroupLayout.LEADING, jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives Help and Close the same width.
        layout.linkSize(new Component[] {jButtonClose, jButtonHelp}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonClose)
                    .add(jButtonHelp))
                .add(19, 19, 19))
        );

        // Sizes the dialog to the placeholder content; init packs again once real values are in
        // place.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        // Nothing needs saving on close, since every change has already been committed by its own
        // handler.
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page by name through the shared help utility.
        HelpUtils.openHelp("dialogmanageimages.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Only directories can be picked, and cancelling the chooser changes nothing. A missing folder
     * is created only after the user confirms; answering No returns without touching the db.
     */
    private void jButtonSelectExternalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectExternalActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int r = fileChooser.showOpenDialog(this);
        if (r == JFileChooser.APPROVE_OPTION) {
            File folder = fileChooser.getSelectedFile();
            try {
            	if (!folder.exists()) {
            		int opt = JOptionPane.showConfirmDialog(this, "Folder doesn't exist. Create it?", getTitle(),
            				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            		if (opt != JOptionPane.YES_OPTION) {
            			return;
            		}
            		// mkdir creates only the last path element, so a folder whose parent is also
            		// missing fails here and is reported through SBException.
            		if (!folder.mkdir()) {
            			throw new SBException("Cannot make folder: " + folder);
            		}
            	}
                // The "imagefolder" preference persists the choice in the database, while
                // setImageFolder updates the live db object. The text field changes only after
                // commit succeeds, so a failure leaves the old path shown.
                db.putDatabasePref("imagefolder", folder.getPath());
                db.setImageFolder(folder.getPath());
                db.commit();
                jTextFieldExternal.setText(folder.getPath());
            }
			catch (SBException | SQLException ex) {
            	SbugsExceptionHandler.showStackError(ex, this);
			}
        }
    }//GEN-LAST:event_jButtonSelectExternalActionPerformed

    private void jButtonClearExternalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonClearExternalActionPerformed
        try {
            // The stored preference becomes an empty string while the live setting becomes null;
            // init treats null as no folder.
            db.putDatabasePref("imagefolder", "");
            db.setImageFolder(null);
            db.commit();
            // Cleared only after the commit succeeds, as in the select handler.
            jTextFieldExternal.setText("");
        }
		catch (SQLException ex) {
        	SbugsExceptionHandler.showStackError(ex, this);
		}
    }//GEN-LAST:event_jButtonClearExternalActionPerformed

    private void jButtonStorePathsOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonStorePathsOnlyActionPerformed
    	// If the db is already in paths-only mode, for example because the state changed since the
    	// buttons were last set, the buttons are just resynced and no dialog opens.
    	if (!db.storeImage()) {
    		enableStorageButtons();
    		return;
    	}
    	DialogStoreImagePaths dialog = new DialogStoreImagePaths(this, true);
		dialog.setLocationRelativeTo(this);
		int result = dialog.showDialog();
		// Options are read before dispose. The export runs only when showDialog returned 0; any
		// other result leaves everything unchanged.
		ImageExportOptions options = dialog.getOptions();
		dialog.dispose();
		if (result == 0) {
			doImageExport(options);
		}
    }//GEN-LAST:event_jButtonStorePathsOnlyActionPerformed

    private void jButtonStoreImagesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonStoreImagesActionPerformed
    	// Mirror of the paths-only guard: if images are already stored in the database, only the
    	// buttons are resynced.
    	if (db.storeImage()) {
    		enableStorageButtons();
    		return;
    	}
    	DialogStoreImages dialog = new DialogStoreImages(this, true);
		dialog.setLocationRelativeTo(this);
		int result = dialog.showDialog();
		// As above, the options are taken before dispose, and the import runs only for a result of
		// 0.
		ImageImportOptions options = dialog.getOptions();
		dialog.dispose();
		if (result == 0) {
			doImageImport(options);
		}
    }//GEN-LAST:event_jButtonStoreImagesActionPerformed
    // Variables declaration//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private JButton jButtonClearExternal;
    private JButton jButtonClose;
    private JButton jButtonHelp;
    private JButton jButtonSelectExternal;
    /**
     * Enabled only while images are stored as paths; enableStorageButtons keeps it and
     * jButtonStorePathsOnly mutually exclusive.
     */
    private JButton jButtonStoreImages;
    private JButton jButtonStorePathsOnly;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JTextArea jTextArea1;
    private JTextArea jTextArea3;
    /**
     * Holds STORED_IN_DB_DESC or STORED_IN_FILES_DESC to match the current db.storeImage() value.
     */
    private JTextArea jTextAreaCurrentStorage;
    private JTextField jTextFieldExternal;
    /**
     * Shows nFile; jTextFieldStored below shows nDatabase. Both are written only by setCounts.
     */
    private JTextField jTextFieldFiles;
    private JTextField jTextFieldStored;
    // End of variables declaration//GEN-END:variables
}
