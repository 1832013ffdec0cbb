/*
 * Collects the two inputs a shapefile export needs, an output file and a source map block, and
 * only closes as OK once both are present. The constructor builds the Swing components, then fills
 * the map-block combo from the supplied list. The "..." button and the Export button both go
 * through showFilePrompt, which seeds the save dialog from the current file or, before one exists,
 * from the last-used shapefile location in user preferences plus a default name. Callers may set a
 * suggested chart name, and a starting file through setExportFile, before showing the dialog so
 * the first prompt can use them.
 */
package rensaza.io;

import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import jsbchart.block.MapBlock;

import rensaza.ChartExporter;
import rensaza.uiutil.ComboboxItem;
import rensaza.util.UserPrefsHelper;

import model3.SBdb;

import util.FilePathUtils;

/**
 * Dialog allowing user to specify the file path to create a shapefile
 */
public class DialogShapefileExport extends SBDialog {
	
	/**
	 * Null until a file is chosen in the prompt or given to setExportFile; the Export handler
	 * treats null as "ask now".
	 */
	private File exportFile;
	private final UserPrefsHelper prefs;
	private final Frame parentFrame;
	
	/**
	 * Used only when building a default file name for the first prompt, so it must be set before
	 * the user opens the file chooser.
	 */
	private String suggestedChartName = null;
	
	public DialogShapefileExport(java.awt.Frame parent, boolean modal, List<MapBlock> mapBlocks, SBdb sbdb) {
		super(parent, modal);
		// Must run before setupMapBlockComboBox, which writes into the combo box created here.
		initComponents();
		
		parentFrame = parent;
		prefs = new UserPrefsHelper(sbdb);
		setupMapBlockComboBox(mapBlocks);
		
		setTitle("Shapefile Export");
		// Pressing Enter cancels rather than exports, so an export needs an explicit click on
		// Export.
		getRootPane().setDefaultButton(jButtonCancel);
	}
	
	public void setSuggestedChartName(String name) {
		suggestedChartName = name;
	}
	
	/**
	 * An empty list yields a single placeholder entry whose value is null, so the combo never
	 * looks blank and the Export handler's null check rejects it.
	 */
	private void setupMapBlockComboBox(List<MapBlock> mapBlocks) {
		List<ComboboxItem<MapBlock>> options = new ArrayList<>();
		if(mapBlocks.isEmpty()) {
			options.add(new ComboboxItem((MapBlock) null, "No Version Loaded"));
		}
		else {
			for(MapBlock block : mapBlocks) {
				options.add(new ComboboxItem(block, block.toString()));
			}
		}
		jComboBoxMapBlocks.setModel(new DefaultComboBoxModel(options.toArray()));
	}
	
	/**Gets the map block selected as the source for the export
	 * 
	 * @return map block
	 */
	public MapBlock getSelectedMapBlock() {
		ComboboxItem<MapBlock> item = (ComboboxItem<MapBlock>) jComboBoxMapBlocks.getSelectedItem();
		// Returns null when the "No Version Loaded" placeholder is selected.
		return item.getValue();
	}
	
	/**Sets the file to export to
	 * 
	 * @param export 
	 */
	public void setExportFile(File export) {
		exportFile = export;
		// Keeps the read-only path field in step with the stored file, since the field cannot be
		// edited directly.
		jTextFieldFilePath.setText(exportFile.getPath());
	}
	
	/**Gets the file to export to
	 * 
	 * @return file path
	 */
	public File getExportFile() {
		return exportFile;
	}

	@SuppressWarnings("unchecked")
	//Generated Code
	private void initComponents() {

        jPanel1 = new JPanel();
        jPanelFilePath = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldFilePath = new JTextField();
        jPanelFilePathSpacer = new JPanel();
        jButtonSetFilePath = new JButton();
        jPanel3 = new JPanel();
        jComboBoxMapBlocks = new JComboBox<ComboboxItem<MapBlock>>();
        jPanel2 = new JPanel();
        jPanelButtonPanel = new JPanel();
        jButtonExport = new JButton();
        jButtonCancel = new JButton();

        // The outer panel stacks four rows top to bottom: file path row, map-block box, an empty
        // filler panel, then the button row.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.PAGE_AXIS));

        jPanelFilePath.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        jPanelFilePath.setLayout(new BoxLayout(jPanelFilePath, BoxLayout.LINE_AXIS));

        jLabel1.setText("File :");
        jLabel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        jPanelFilePath.add(jLabel1);

        jTextFieldFilePath.setEditable(false);
        jTextFieldFilePath.setBackground(new Color(255, 255, 204));
        // Height is fixed at 23 while width is unbounded, so in the horizontal BoxLayout the field
        // takes all the spare width and pushes the "..." button to the right edge.
        jTextFieldFilePath.setMaximumSize(new Dimension(2147483647, 23));
        jTextFieldFilePath.setMinimumSize(new Dimension(6, 23));
        jPanelFilePath.add(jTextFieldFilePath);

        // Fixed 4 by 10 panel that only keeps a 4-pixel gap between the path field and the "..."
        // button.
        jPanelFilePathSpacer.setMaximumSize(new Dimension(4, 10));
        jPanelFilePathSpacer.setMinimumSize(new Dimension(4, 10));
        jPanelFilePathSpacer.setPreferredSize(new Dimension(4, 10));
        jPanelFilePathSpacer.setVerifyInputWhenFocusTarget(false);

        GroupLayout jPanelFilePathSpacerLayout = new GroupLayout(jPanelFilePathSpacer);
        jPanelFilePathSpacer.setLayout(jPanelFilePathSpacerLayout);
        jPanelFilePathSpacerLayout.setHorizontalGroup(
            jPanelFilePathSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 4, 32767)
        );
        jPanelFilePathSpacerLayout.setVerticalGroup(
            jPanelFilePathSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 10, 32767)
        );

        jPanelFilePath.add(jPanelFilePathSpacer);

        jButtonSetFilePath.setText("...");
        jButtonSetFilePath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetFilePathActionPerformed(evt);
            }
        });
        jPanelFilePath.add(jButtonSetFilePath);

        jPanel1.add(jPanelFilePath);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Map Block Selection"));
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.LINE_AXIS));

        // Capping the height at 22 stops the BoxLayout from stretching the combo vertically to
        // fill the titled panel.
        jComboBoxMapBlocks.setMaximumSize(new Dimension(32767, 22));
        jPanel3.add(jComboBoxMapBlocks);

        jPanel1.add(jPanel3);

        // Empty panel with a preferred size of 311 by 23 that adds vertical space above the
        // buttons and sets a minimum packed width.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 311, 32767)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, 32767)
        );

        jPanel1.add(jPanel2);

        jButtonExport.setText("Export");
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanelButtonPanelLayout = new GroupLayout(jPanelButtonPanel);
        jPanelButtonPanel.setLayout(jPanelButtonPanelLayout);
        // The leading container gap (preferred 161) grows with the panel, keeping Export and
        // Cancel right-aligned.
        jPanelButtonPanelLayout.setHorizontalGroup(
            jPanelButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelButtonPanelLayout.createSequentialGroup()
            .addContainerGap(161, 32767)
            .addComponent(jButtonExport)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jButtonCancel)
            .addGap(0, 0, 0))
        );
        jPanelButtonPanelLayout.setVerticalGroup(
            jPanelButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonExport)
            .addComponent(jButtonCancel))
        );

        jPanel1.add(jPanelButtonPanel);

        getContentPane().add(jPanel1, "Center");
	}

    private void jButtonSetFilePathActionPerformed(ActionEvent evt) {
        // showFilePrompt reads exportFile while it still holds the previous choice, so the chooser
        // opens at the current file; the result then replaces it, null included when the chooser
        // returns nothing.
        exportFile = showFilePrompt();
		if(exportFile != null) {
			// The text field is only updated when a file came back, so a null result leaves the
			// previous path displayed.
			jTextFieldFilePath.setText(exportFile.getPath());
		}
	}

    private void jButtonExportActionPerformed(ActionEvent evt) {
        // Without a file yet, Export opens the chooser itself instead of failing, and only warns
        // if that prompt also returns nothing.
        if(exportFile == null) {
			exportFile = showFilePrompt();
			if(exportFile == null) {
				JOptionPane.showMessageDialog(parentFrame, "No output file specified.", "Output file required", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// Checked after the file so the user picks a file first; catches the null placeholder used
		// when no map blocks were supplied.
		if(getSelectedMapBlock() == null) {
			JOptionPane.showMessageDialog(parentFrame, "No map block selected.", "Map block required", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The OK flag is set before hiding so it is already in place when the dialog closes.
		setIsOK(true);
		setVisible(false);
	}

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        setIsOK(false);
		setVisible(false);
	}
	
	private File showFilePrompt() {
		String suggestedPath;
		String suggestedName;
		
		if(exportFile == null) {
			// First prompt: start from the last shapefile location saved in preferences and a name
			// built from the suggested chart name and the selected block.
			suggestedPath = prefs.getLastExportShapefileFile().getPath();
			suggestedName = ChartExporter.getDefaultShapefileExportFileName(suggestedChartName, getSelectedMapBlock());
		}
		else {
			suggestedPath = exportFile.getPath();
			// Later prompts reuse the chosen file's path and its name minus extension, so
			// reopening the chooser shows the current choice.
			suggestedName = FilePathUtils.extractFileNameWithoutExtension(exportFile.getName());
		}		
		return FileChooserUtils.saveAsDialogWithFilters(this, suggestedPath, suggestedName,
				new FileNameExtensionFilter[]{FileChooserUtils.SHAPFEILE_FILTER});
	}

    // Variables declaration - do not modify
    private JButton jButtonCancel;
    private JButton jButtonExport;
    private JButton jButtonSetFilePath;
    private JComboBox<ComboboxItem<MapBlock>> jComboBoxMapBlocks;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanelButtonPanel;
    private JPanel jPanelFilePath;
    private JPanel jPanelFilePathSpacer;
    private JTextField jTextFieldFilePath;
    // End of variables declaration
}
