/*
 * Reads at most the first 200 lines of a text file into a read-only preview and guesses the header
 * length as the lines before the first all-numeric line. It offers one combo box per value for
 * choosing a source column. Each change of the header spinner recounts the columns from the first
 * line after the header and resets every choice to its default. On OK the chosen columns, the
 * TVDSS flag and the joined header lines are copied into the public fields and isOK is set. The
 * constructor throws IOException when the file cannot be read.
 */
package rensaza;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Shows the start of a deviation survey text file and lets the user say which lines are the header
 * and which column (1-based, 0 = none) holds each value. The caller reads the file itself with the
 * public fields.
 */
public class DialogTVDReader extends JDialog {

	/**
	 * Caps both the lines read for the preview and the spinner's maximum, so the header can never
	 * be set longer than the preview.
	 */
	private static final int PREVIEW_LINES = 200;
	/**
	 * The index in this array is the index into combos and into cols in the OK handler, mapped in
	 * this order to depCol, tvdCol, inclCol, azCol, vsCol, northCol and eastCol; the default
	 * selection i + 1 also relies on this order.
	 */
	private static final String[] COLUMN_NAMES = {"Depth (MD)", "TVD", "Inclination", "Azimuth", "Vertical section", "North", "East"};

	public boolean isOK = false;
	public File file;
	/** The header lines, joined with new lines; empty when there is none. */
	public String header = "";
	/**
	 * Number of tokens, split on space, comma, semicolon or tab, in the first line after the
	 * header; recomputed on every spinner change.
	 */
	public int nColumns = 0;
	/**
	 * The column fields are 1-based and 0 means not read; they are set only on OK, and depCol is
	 * then at least 1.
	 */
	public int depCol = 0;
	public int tvdCol = 0;
	public int inclCol = 0;
	public int azCol = 0;
	public int vsCol = 0;
	public int northCol = 0;
	public int eastCol = 0;
	/** True when the TVD column is sub-sea. */
	public boolean TVDSS = false;

	private final List<String> lines = new ArrayList<>();
	/**
	 * Filled by initComponents, so the array must be allocated before initComponents runs.
	 */
	private final JComboBox<Integer>[] combos;

	@SuppressWarnings("unchecked")
	public DialogTVDReader(Dialog parent, boolean modal, File file) throws IOException {
		super(parent, modal);
		this.file = file;
		combos = new JComboBox[COLUMN_NAMES.length];
		initComponents();
		setTitle("Read Survey : " + file.getName());
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			// The size test comes first so no line past the limit is read; a 1000-line file gives
			// 200 preview lines.
			while (lines.size() < PREVIEW_LINES && (line = in.readLine()) != null)
				lines.add(line);
		}
		StringBuilder text = new StringBuilder();
		for (String l : lines)
			text.append(l).append('\n');
		jTextAreaFile.setText(text.toString());
		// Moves the caret to the start so the preview shows the top of the file rather than the
		// end of the inserted text.
		jTextAreaFile.setCaretPosition(0);
		// The header ends at the first line whose values are all numbers.
		int nHeader = 0;
		// When no line is numeric, or the file is empty, nHeader ends at lines.size(); nColumns
		// then becomes 0 and only 0 can be chosen.
		while (nHeader < lines.size() && !isDataLine(lines.get(nHeader)))
			nHeader++;
		jSpinnerHeader.setValue(nHeader);
		// Called directly because setValue fires no change event when the value stays 0, the
		// spinner's initial value, and the combos would then stay empty.
		headerChanged();
	}

	/**
	 * A line counts as data only if it has at least one token and every token parses as a double:
	 * "100.0, 2.5;45" is data, while "MD TVD" and a blank line are not.
	 */
	static boolean isDataLine(String line) {
		StringTokenizer tok = new StringTokenizer(line, " ,;\t");
		if (!tok.hasMoreTokens())
			return false;
		while (tok.hasMoreTokens()) {
			try {
				Double.parseDouble(tok.nextToken());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/** Counts the columns of the first line after the header and refills the column choices. */
	private void headerChanged() {
		int nHeader = (Integer) jSpinnerHeader.getValue();
		// For example "100 99.8 1.2 45" gives 4, so every combo offers 0 to 4, with depth, TVD,
		// inclination and azimuth defaulting to 1 to 4 and the other values to 0.
		nColumns = nHeader < lines.size() ? new StringTokenizer(lines.get(nHeader), " ,;\t").countTokens() : 0;
		jLabelColumns.setText(nColumns + " columns");
		for (int i = 0; i < combos.length; i++) {
			combos[i].removeAllItems();
			// Item 0 stands for not used.
			for (int c = 0; c <= nColumns; c++)
				combos[i].addItem(c);
			// Default: the columns in the usual order of a survey listing.
			combos[i].setSelectedItem(i < nColumns ? i + 1 : 0);
		}
	}

	/** True when column n (1-based) is read into a value. */
	public boolean useCol(int n) {
		// The n > 0 test keeps 0 from matching the unused fields, which hold 0: with depCol 1 and
		// tvdCol 0, useCol(1) is true and useCol(0) is false.
		return n > 0 && (n == depCol || n == tvdCol || n == inclCol || n == azCol || n == vsCol || n == northCol || n == eastCol);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTextAreaFile = new javax.swing.JTextArea();
		jPanelColumns = new javax.swing.JPanel();
		// The maximum equals the preview size, so the whole preview can be marked as header, which
		// leaves nColumns at 0.
		jSpinnerHeader = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, PREVIEW_LINES, 1));
		jLabelColumns = new javax.swing.JLabel();
		jCheckBoxTVDSS = new javax.swing.JCheckBox();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTextAreaFile.setEditable(false);
		jTextAreaFile.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
		jScrollPane.setViewportView(jTextAreaFile);
		jScrollPane.setPreferredSize(new java.awt.Dimension(600, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);

		jPanelColumns.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelColumns.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
		jPanelColumns.add(new JLabel("Header lines:"));
		jSpinnerHeader.addChangeListener(evt -> headerChanged());
		jPanelColumns.add(jSpinnerHeader);
		jPanelColumns.add(new JLabel("Columns found:"));
		jPanelColumns.add(jLabelColumns);
		for (int i = 0; i < COLUMN_NAMES.length; i++) {
			combos[i] = new JComboBox<>();
			jPanelColumns.add(new JLabel(COLUMN_NAMES[i] + " column:"));
			jPanelColumns.add(combos[i]);
		}
		jCheckBoxTVDSS.setText("TVD is sub-sea (TVDSS)");
		jPanelColumns.add(jCheckBoxTVDSS);
		getContentPane().add(jPanelColumns, java.awt.BorderLayout.EAST);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jButtonOK);
		pack();
	}//GEN-END:initComponents

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		int[] cols = new int[combos.length];
		for (int i = 0; i < combos.length; i++)
			cols[i] = combos[i].getSelectedItem() == null ? 0 : (Integer) combos[i].getSelectedItem();
		// Depth is the one required column; the dialog stays open until one is chosen.
		if (cols[0] == 0) {
			JOptionPane.showMessageDialog(this, "Select the depth column.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		depCol = cols[0];
		tvdCol = cols[1];
		inclCol = cols[2];
		azCol = cols[3];
		vsCol = cols[4];
		northCol = cols[5];
		eastCol = cols[6];
		TVDSS = jCheckBoxTVDSS.isSelected();
		int nHeader = (Integer) jSpinnerHeader.getValue();
		StringBuilder sb = new StringBuilder();
		// Only preview lines can be header lines; they are joined without a trailing new line, and
		// 0 header lines give "".
		for (int i = 0; i < nHeader && i < lines.size(); i++)
			sb.append(i > 0 ? "\n" : "").append(lines.get(i));
		header = sb.toString();
		isOK = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JCheckBox jCheckBoxTVDSS;
	private javax.swing.JLabel jLabelColumns;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelColumns;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JSpinner jSpinnerHeader;
	private javax.swing.JTextArea jTextAreaFile;
	// End of variables declaration//GEN-END:variables
}
