/*
 * Collects the options for an IGD worksheet export in a Swing dialog: the output file, whether
 * chrono-, bio- and lithostratigraphic interval zones go on separate or combined sheets, whether
 * sample depths carry a unit or type suffix, and whether core and cutting samples get
 * core-corrected depths. The constructor builds and lays out every control through initComponents,
 * then links the button widths and sets the default button. The file path can change only through
 * the chooser button or setOutputFile, because the text field is read-only. OK closes the dialog
 * only when a path is present. The caller then reads each choice through the public getters, which
 * query the live controls.
 */
package rensaza.io.igdxlsworkbook;

import com.stratadata.util.io.FileChooserUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

import util.FilePathUtils;

public class DialogIGDWorksheetOptions extends com.stratadata.util.ui.SBDialog {
	
	/** Creates the IGD worksheet export options dialog */
	public DialogIGDWorksheetOptions(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setTitle("IGD Worksheet Export Options");
	   // The cast relies on initComponents having installed a GroupLayout on the content pane, so
	   // this must follow that call; before it, the layout would be of another type and the
	   // buttons would still be null.
	   GroupLayout layout = (GroupLayout)getContentPane().getLayout();
		// give the OK and Cancel buttons the same width
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { jButtonOK, jButtonCancel});

		// Pressing Enter in the dialog triggers OK, which still runs the missing-file check.
		getRootPane().setDefaultButton(jButtonOK);
	}

	/**
	 * Each of the three button groups makes its Separate and Combined buttons mutually exclusive,
	 * so one choice is selected per discipline.
	 */
	private javax.swing.ButtonGroup buttonGroupBio;

	private javax.swing.ButtonGroup buttonGroupChrono;

	private javax.swing.ButtonGroup buttonGroupLitho;

	private javax.swing.JButton jButtonCancel;

	private javax.swing.JButton jButtonOK;

	private javax.swing.JButton jButtonSelectFile;

	private javax.swing.JCheckBox jCheckBoxCoreCorrections;

	private javax.swing.JCheckBox jCheckBoxCuttingCorrections;

	private javax.swing.JCheckBox jCheckBoxIncludeSampleType;

	private javax.swing.JCheckBox jCheckBoxIncludeUnitChar;

	private javax.swing.JLabel jLabel1;

	private javax.swing.JLabel jLabel2;

	private javax.swing.JLabel jLabel3;

	private javax.swing.JLabel jLabel4;

   private javax.swing.JLabel jLabel5;

   private javax.swing.JPanel jPanel1;

   private javax.swing.JPanel jPanel2;

   private javax.swing.JPanel jPanelIntervalZoneSheets;

	private javax.swing.JRadioButton jRadioButtonBioCombined;
	
	private javax.swing.JRadioButton jRadioButtonBioSeparate;

	private javax.swing.JRadioButton jRadioButtonChronoCombined;

	private javax.swing.JRadioButton jRadioButtonChronoSeparate;

	private javax.swing.JRadioButton jRadioButtonLithoCombined;

	private javax.swing.JRadioButton jRadioButtonLithoSeparate;

	/**
	 * Holds the chosen output path. It is read-only, so its text comes only from the chooser or
	 * from setOutputFile.
	 */
	private javax.swing.JTextField jTextFieldFilePath;

	/**
	 * Starting location for the file chooser, used only while the path field is empty. It stays
	 * null unless setDefaultDirectory is called.
	 */
	private String defaultDirectory=null;

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		buttonGroupChrono = new javax.swing.ButtonGroup();
		buttonGroupBio = new javax.swing.ButtonGroup();
		buttonGroupLitho = new javax.swing.ButtonGroup();
		jLabel1 = new javax.swing.JLabel();
		jTextFieldFilePath = new javax.swing.JTextField();
		jButtonSelectFile = new javax.swing.JButton();
		jPanelIntervalZoneSheets = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jRadioButtonChronoSeparate = new javax.swing.JRadioButton();
		jRadioButtonChronoCombined = new javax.swing.JRadioButton();
		jLabel3 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		jRadioButtonBioSeparate = new javax.swing.JRadioButton();
		jRadioButtonBioCombined = new javax.swing.JRadioButton();
		jRadioButtonLithoSeparate = new javax.swing.JRadioButton();
		jRadioButtonLithoCombined = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();
		jCheckBoxIncludeUnitChar = new javax.swing.JCheckBox();
		jCheckBoxIncludeSampleType = new javax.swing.JCheckBox();
		jLabel5 = new javax.swing.JLabel();
		jButtonCancel = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jCheckBoxCoreCorrections = new javax.swing.JCheckBox();
		jCheckBoxCuttingCorrections = new javax.swing.JCheckBox();

		// Closing the window with the frame control disposes it without going through either
		// button handler, so setIsOK is not called on that path.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jLabel1.setText("File :");

		// Non-editable, so users cannot type a path and every value passes through the chooser or
		// setOutputFile.
		jTextFieldFilePath.setEditable(false);
		jTextFieldFilePath.setBackground(new java.awt.Color(255, 255, 204));

		jButtonSelectFile.setText("...");
		jButtonSelectFile.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						jButtonSelectFileActionPerformed(evt);
					}
				});

		jPanelIntervalZoneSheets.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Interval Zone Sheets", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
		jLabel2.setText("Chronostratigraphy");

		buttonGroupChrono.add(jRadioButtonChronoSeparate);
		jRadioButtonChronoSeparate.setText("Separate");

		buttonGroupChrono.add(jRadioButtonChronoCombined);
		// Combined is the initial choice for each discipline, so the three separated getters
		// return false unless the user changes them.
		jRadioButtonChronoCombined.setSelected(true);
		jRadioButtonChronoCombined.setText("Combined");

		jLabel3.setText("Biostratigraphy");

		jLabel4.setText("Lithostratigraphy");

		buttonGroupBio.add(jRadioButtonBioSeparate);
		jRadioButtonBioSeparate.setText("Separate");

		buttonGroupBio.add(jRadioButtonBioCombined);
		jRadioButtonBioCombined.setSelected(true);
		jRadioButtonBioCombined.setText("Combined");

		buttonGroupLitho.add(jRadioButtonLithoSeparate);
		jRadioButtonLithoSeparate.setText("Separate");

		buttonGroupLitho.add(jRadioButtonLithoCombined);
		jRadioButtonLithoCombined.setSelected(true);
		jRadioButtonLithoCombined.setText("Combined");

		// The chrono and bio rows share a non-resizable trailing group, so their Separate buttons
		// line up and their Combined buttons share one column. The litho row is its own sequence,
		// with an 18-pixel gap after its label.
		GroupLayout jPanelIntervalZoneSheetsLayout = new GroupLayout(jPanelIntervalZoneSheets);
		jPanelIntervalZoneSheets.setLayout(jPanelIntervalZoneSheetsLayout);
		jPanelIntervalZoneSheetsLayout
				.setHorizontalGroup(jPanelIntervalZoneSheetsLayout
						.createParallelGroup(
								GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelIntervalZoneSheetsLayout
										.createSequentialGroup().addGap(0, 0, 0)
										.addGroup(
												jPanelIntervalZoneSheetsLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanelIntervalZoneSheetsLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel4)
																		.addGap(18, 18, 18)
																		.addComponent(
																				jRadioButtonLithoSeparate)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jRadioButtonLithoCombined))
														.addGroup(
																jPanelIntervalZoneSheetsLayout
																		.createSequentialGroup()
																		.addGroup(
																				jPanelIntervalZoneSheetsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.TRAILING,
																								false)
																						.addGroup(
																								GroupLayout.Alignment.LEADING,
																								jPanelIntervalZoneSheetsLayout
																										.createSequentialGroup()
																										.addComponent(
																												jLabel3)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												jRadioButtonBioSeparate))
																						.addGroup(
																								GroupLayout.Alignment.LEADING,
																								jPanelIntervalZoneSheetsLayout
																										.createSequentialGroup()
																										.addComponent(
																												jLabel2)
																										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																										.addComponent(
																												jRadioButtonChronoSeparate)))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				jPanelIntervalZoneSheetsLayout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jRadioButtonChronoCombined)
																						.addComponent(
																								jRadioButtonBioCombined))))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		// The three rows stack vertically, each baseline-aligned so its label and both buttons sit
		// on one text line.
		jPanelIntervalZoneSheetsLayout
				.setVerticalGroup(jPanelIntervalZoneSheetsLayout
						.createParallelGroup(
								GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelIntervalZoneSheetsLayout
										.createSequentialGroup()
										.addGroup(
												jPanelIntervalZoneSheetsLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel2).addComponent(
																jRadioButtonChronoSeparate)
														.addComponent(
																jRadioButtonChronoCombined))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanelIntervalZoneSheetsLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel3).addComponent(
																jRadioButtonBioSeparate)
														.addComponent(
																jRadioButtonBioCombined))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanelIntervalZoneSheetsLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel4).addComponent(
																jRadioButtonLithoSeparate)
														.addComponent(
																jRadioButtonLithoCombined))));
		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sample Output ", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));
		jCheckBoxIncludeUnitChar.setText("Include unit with sample depth (e.g. 1000m)");

		jCheckBoxIncludeSampleType.setText("Include type with sample depth (e.g. 1000 CU)");

		// The note covers both sample-output checkboxes: with either on, depths are written as
		// text such as "1000m" instead of numbers.
		jLabel5.setText("Note: These options will cause Excel to treat depth values as strings.");

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(
								GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout.createSequentialGroup().addGap(0,
										0, 0)
										.addGroup(
												jPanel2Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(jLabel5)
														.addComponent(
																jCheckBoxIncludeUnitChar)
														.addComponent(
																jCheckBoxIncludeSampleType))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		// The final zero-minimum gap that can grow to Short.MAX_VALUE takes any extra height below
		// the note, so the checkboxes do not stretch.
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel2Layout.createSequentialGroup().addComponent(
						jCheckBoxIncludeUnitChar).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						jCheckBoxIncludeSampleType).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel5)
						.addGap(0, 0, Short.MAX_VALUE)));
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						jButtonCancelActionPerformed(evt);
					}
				});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						jButtonOKActionPerformed(evt);
					}
				});

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Correction Options",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				javax.swing.UIManager.getFont("TitledBorder.font"),
				javax.swing.UIManager.getColor(
						"TitledBorder.titleColor")));
		jCheckBoxCoreCorrections.setText("Output core-corrected depths for core samples");

		jCheckBoxCuttingCorrections.setText("Output core-corrected depths for cutting samples");

		GroupLayout jPanel1Layout = new GroupLayout(
				jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addGap(0, 0, 0).addGroup(
						jPanel1Layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								jCheckBoxCuttingCorrections).addComponent(
								jCheckBoxCoreCorrections)).addContainerGap(
						GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)));
		// Here the stretchable gap comes first, so extra height in the correction panel goes above
		// the checkboxes and pushes them to its bottom.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
						.addComponent(jCheckBoxCoreCorrections).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(
								jCheckBoxCuttingCorrections)));
		// The content pane stacks the file row, the interval zone panel, the sample output panel,
		// the correction panel and the button row from top to bottom. The panels stretch to the
		// widest row, and an expandable leading gap in the button row pushes OK and Cancel to the
		// right edge.
		GroupLayout layout = new GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.TRAILING)
														.addComponent(
																jPanel1,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																jPanelIntervalZoneSheets,
																GroupLayout.Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addGroup(
																GroupLayout.Alignment.LEADING,
																layout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel1)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jTextFieldFilePath)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jButtonSelectFile))
														.addComponent(
																jPanel2,
																GroupLayout.Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(
																				0,
																				0,
																				Short.MAX_VALUE)
																		.addComponent(
																				jButtonOK)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				jButtonCancel)))
										.addContainerGap()));
		// Each panel is fixed at its preferred height. The only stretchable vertical gap sits
		// above the button row, so making the dialog taller moves the buttons down instead of
		// growing the panels.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup().addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(
																jTextFieldFilePath,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																jButtonSelectFile))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jPanelIntervalZoneSheets,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jPanel2,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jPanel1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jButtonCancel).addComponent(
																jButtonOK))
										.addContainerGap()));
		// Sizes the dialog from the preferred sizes of these layouts, so adding or enlarging a
		// control changes the initial window size.
		pack();
	}

	private void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt) {
		// select using the last file if there is one
		File lastFile=getOutputFile();
		// The suggested name is the current file name passed through FilePathUtils to drop its
		// extension, or null when no path has been set yet.
		String suggestedName;
		if (lastFile ==null){
			suggestedName=null;
		}else{
			suggestedName=FilePathUtils.extractFileNameWithoutExtension(lastFile.getName());
		}
		
		// The chooser starts at the current full path when there is one, and otherwise at
		// defaultDirectory, which may itself be null.
		File f=FileChooserUtils.saveAsGridDataDialog(this,
				(lastFile!=null) ? lastFile.getPath():defaultDirectory, suggestedName);
		// On a null result the field keeps its previous path.
		if (f!=null){
			jTextFieldFilePath.setText(f.getPath());
		}

	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		// ensure minimum settings are satisfied
		if (getOutputFile()==null){
			// With no path the warning is shown and the dialog stays open without setIsOK(true),
			// so the caller never gets an accepted dialog without a file.
			JOptionPane.showMessageDialog(this, "No output file selected, please select a file.", 
					getTitle(), JOptionPane.WARNING_MESSAGE);
		}else{
			// Hiding instead of disposing keeps the controls alive, so the caller can still read
			// the getters after a modal show returns.
			setIsOK(true);
			setVisible(false);
		}
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Cancel clears the accepted flag and hides the dialog the same way, leaving the chosen
		// values in the controls.
		setIsOK(false);
		setVisible(false);
	}

	public File getOutputFile(){
		// A new File is built from the field text on each call, and an empty field gives null,
		// which is what the OK handler checks. The text is not trimmed, so a path of "  " set
		// through setOutputFile still yields a File.
		String text=jTextFieldFilePath.getText();
		File f=null;
		if (!StringUtils.isEmpty(text)){
			f=new File(text);
		}
		return f;
	}
	
	/**
	 * Each of these three getters reads the current selection directly: true means Separate, and
	 * because of the button group false means Combined.
	 */
	public boolean getChronoSeparated() {
		return (jRadioButtonChronoSeparate.isSelected());
	}
	
	public boolean getBioSeparated() {
		return (jRadioButtonBioSeparate.isSelected());
	}
	
	public boolean getLithoSeparated() {
		return (jRadioButtonLithoSeparate.isSelected());
	}
	
	/**
	 * Together with getIncludeSampleType, this returns one of the two flags the note label says
	 * turn depths into strings.
	 */
	public boolean getIncludeUnitChar() {
		return (jCheckBoxIncludeUnitChar.isSelected());
	}
	
	public boolean getIncludeSampleType() {
		return (jCheckBoxIncludeSampleType.isSelected());
	}

	/**
	 * Core and cutting corrections are independent checkboxes, both off by default, so either,
	 * both or neither can be requested.
	 */
	public boolean getCoreSampleCorrection(){
		return jCheckBoxCoreCorrections.isSelected();
	}
	
	public boolean getCuttingSampleCorrection(){
		return jCheckBoxCuttingCorrections.isSelected();
	}
	
	// be sure to call this before showing dialog
	public void setDefaultDirectory(String defaultDirectory){
		// This only affects the chooser while no output file is set, because a current path takes
		// precedence as the starting location.
		this.defaultDirectory=defaultDirectory;
	}
	
	public void setOutputFile(File f){
		// f must not be null, since getPath is called on it. Besides the chooser, this is the only
		// way to fill the read-only field, and it also decides where the chooser opens next.
		jTextFieldFilePath.setText(f.getPath());
	}
	
}
