/*
 * An abstract Swing dialog that lays out a workspace header, a database combo box, a match table
 * and a sidebar of buttons over a stretched background image, and hands each user action to
 * methods a subclass supplies. The constructors build all widgets through initComponents; init
 * then installs the table model, title and donor name, and subclasses may append their own sidebar
 * buttons. OK, Add, combo changes and the help page are abstract, while table double-clicks go to
 * an empty hook that subclasses may override. Closing from the window frame runs through
 * closeWindow, which in wizard mode asks for confirmation before disposing.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;

import rensaza.list.RestrictableProjectListCellRenderer;

public abstract class DialogMatchDict extends SBDialog {

	/**
	 * Picks the OK button label in init ("Continue" versus "Close") and whether closeWindow asks
	 * before disposing.
	 */
	final boolean inWizard;
	/**
	 * Painted scaled to the full size of jPanelBg on every repaint, so the image stretches with
	 * the dialog rather than tiling.
	 */
	private final Image backgroundImage;
	/**
	 * Package-visible and bound to jComboBoxDB in initComponents, so subclasses fill and read the
	 * database list through this model.
	 */
	final DefaultComboBoxModel dbModel = new DefaultComboBoxModel<>();
	private Box.Filler filler1;
	private JButton jButtonAdd;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JComboBox jComboBoxDB;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanelBg;
	private JPanel jPanelButtons;
	private JPanel jPanelControlButtons;
	private JPanel jPanelHeader;
	private JPanel jPanelSidebar;
	private JScrollPane jScrollPane1;
	/**
	 * Package-visible so subclasses can read the selection and rows; its model is replaced in
	 * init.
	 */
	JTable jTableMatch;
	private JTextField jTextFieldWS;

	/** Creates new form DialogMatchDict */
	public DialogMatchDict(java.awt.Frame parent, boolean modal, boolean inWizards) {
		super(parent, modal);
		inWizard = inWizards;
		backgroundImage = DialogMatch.getBackgroundImage();
		// inWizard and backgroundImage are assigned before this call, because the background panel
		// built here reads backgroundImage when painting.
		initComponents();
	}

	public DialogMatchDict(java.awt.Dialog parent, boolean modal, boolean inWizards) {
		super(parent, modal);
		inWizard = inWizards;
		backgroundImage = DialogMatch.getBackgroundImage();
		initComponents();
	}
	
	/**
	 * Installs the subclass's table model, title and donor name, and applies the settings that
	 * depend on inWizard and getHelpPage. Until this runs, the OK button still reads "OK" as set
	 * in initComponents.
	 */
	void init (AbstractTableModel model, String title, String donorName) {
		jTableMatch.setModel(model);
		setTitle(title);
		// Pressing Enter anywhere in the dialog triggers the OK button and so the subclass's OK().
		getRootPane().setDefaultButton(jButtonOK);
		jTextFieldWS.setText(donorName);

		jComboBoxDB.setRenderer(new RestrictableProjectListCellRenderer());
		jComboBoxDB.setMaximumRowCount(20);

		// A null help page hides the Help button, so HelpUtils.openHelp is only reachable with the
		// page the subclass returned.
		if (getHelpPage() == null) {
			jButtonHelp.setVisible(false);
		}
		jButtonOK.setText(inWizard ? "Continue" : "Close");
	}

	// Adds a button to the sidebar, followed by a small vertical gap
	void addSidebarButton (JButton button) {
		// Width is capped at 150 and height at the preferred height, so the page-axis BoxLayout
		// may widen the button to the sidebar column but never makes it taller.
		button.setMaximumSize(new Dimension(150,button.getPreferredSize().height));
		jPanelButtons.add(button);
		// Fixed 4-pixel height with stretchable width; each added button is followed by one,
		// matching filler1 between Help and OK.
		jPanelButtons.add(new Box.Filler(new Dimension(0, 4), new Dimension(0, 4), new Dimension(32767, 4)));
	}

	/**
	 * The workspace field is read-only, so this and init are how its text changes.
	 */
	void updateDonorName (String name) {
		jTextFieldWS.setText(name);
	}


	@SuppressWarnings({ "serial", "unchecked" })
	private void initComponents() {
		// Anonymous panel that draws backgroundImage after the normal paint; the child panels are
		// made non-opaque below so the image shows through them.
		jPanelBg = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		};
		jScrollPane1 = new JScrollPane();
		jTableMatch = new JTable();
		jPanelHeader = new JPanel();
		jPanel4 = new JPanel();
		jLabel1 = new JLabel();
		jTextFieldWS = new JTextField();
		jButtonAdd = new JButton();
		jPanel5 = new JPanel();
		jComboBoxDB = new JComboBox();
		jLabel2 = new JLabel();
		jPanelSidebar = new JPanel();
		jPanelButtons = new JPanel();
		jPanelControlButtons = new JPanel();
		jButtonHelp = new JButton();
		filler1 = new Box.Filler(new Dimension(0, 4), new Dimension(0, 4), new Dimension(32767, 4));
		jButtonOK = new JButton();

		// The frame's close box does nothing by itself; the listener below routes it to
		// closeWindow, which can cancel the close.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// Only clicks with a click count above 1 reach the double-click hook; a triple click
		// delivers counts 1, 2 and 3, so the hook runs twice.
		jTableMatch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jTableMatchMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jTableMatch);

		jPanelHeader.setOpaque(false);
		// One row of two equal cells: workspace controls on the left, database selector on the
		// right.
		jPanelHeader.setLayout(new GridLayout(1, 2));

		jPanel4.setOpaque(false);

		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize()+2));
		jLabel1.setForeground(new Color(255, 255, 255));
		jLabel1.setText("Workspace:");

		jTextFieldWS.setEditable(false);
		jTextFieldWS.setBackground(new Color(255, 255, 204));

		jButtonAdd.setText("Add...");
		jButtonAdd.setToolTipText("Add workspace set to database");
		jButtonAdd.setMargin(new Insets(2, 8, 2, 8));
		jButtonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		// The workspace field starts at 177 pixels and absorbs extra width, while Add stays at a
		// fixed 62.
		jPanel4Layout.setHorizontalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTextFieldWS, GroupLayout.DEFAULT_SIZE, 177, 32767)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonAdd, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		jPanel4Layout.setVerticalGroup(
				jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel1)
								.addComponent(jTextFieldWS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonAdd))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
				);

		jPanelHeader.add(jPanel4);

		jPanel5.setOpaque(false);

		jComboBoxDB.setModel(dbModel);
		jComboBoxDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jComboBoxDBActionPerformed(evt);
			}
		});

		jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize()+2));
		jLabel2.setText("Database:");

		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		// The combo box starts at 263 pixels and takes any spare width in the right header cell.
		jPanel5Layout.setHorizontalGroup(
				jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxDB, 0, 263, 32767))
				);
		jPanel5Layout.setVerticalGroup(
				jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel5Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxDB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel2))
								.addContainerGap(14, 32767))
				);

		jPanelHeader.add(jPanel5);

		jPanelSidebar.setOpaque(false);
		jPanelSidebar.setLayout(new BorderLayout());

		jPanelButtons.setOpaque(false);
		jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.PAGE_AXIS));
		// Subclass buttons from addSidebarButton fill the centre of the sidebar, and Help and OK
		// are pinned to its bottom edge.
		jPanelSidebar.add(jPanelButtons, BorderLayout.CENTER);

		jPanelControlButtons.setOpaque(false);
		jPanelControlButtons.setLayout(new BoxLayout(jPanelControlButtons, BoxLayout.PAGE_AXIS));

		jButtonHelp.setText("Help");
		jButtonHelp.setMaximumSize(new Dimension(150, 29));
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});
		jPanelControlButtons.add(jButtonHelp);
		jPanelControlButtons.add(filler1);

		jButtonOK.setText("OK");
		jButtonOK.setMaximumSize(new Dimension(150, 29));
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jPanelControlButtons.add(jButtonOK);

		jPanelSidebar.add(jPanelControlButtons, BorderLayout.PAGE_END);

		GroupLayout jPanelBgLayout = new GroupLayout(jPanelBg);
		jPanelBg.setLayout(jPanelBgLayout);
		// Header and table share one column that prefers 703 pixels and grows; the sidebar keeps a
		// fixed 105 pixels to their right.
		jPanelBgLayout.setHorizontalGroup(
				jPanelBgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanelBgLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanelBgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanelHeader, GroupLayout.DEFAULT_SIZE, 703, 32767)
								.addComponent(jScrollPane1))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jPanelSidebar, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				);
		// The header keeps its preferred height; the table and sidebar stretch vertically side by
		// side below it.
		jPanelBgLayout.setVerticalGroup(
				jPanelBgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelBgLayout.createSequentialGroup()
						.addComponent(jPanelHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelBgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jPanelSidebar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
								.addComponent(jScrollPane1))
								.addContainerGap())
				);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanelBg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanelBg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
				);

		// Sizes the dialog to the preferred sizes set above, before any subclass adds buttons or a
		// model.
		pack();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		OK();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jComboBoxDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxDBActionPerformed
		comboModelActionPerformed();
	}//GEN-LAST:event_jComboBoxDBActionPerformed

	private void jTableMatchMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableMatchMouseClicked
		// Single clicks are ignored here; only multi-click events call the hook.
		if (evt.getClickCount() > 1) {
			jTableMouseDoubleClick();
		}
	}//GEN-LAST:event_jTableMatchMouseClicked

	/**
	 * Does nothing by default; subclasses override it to react to a double-clicked row.
	 */
	void jTableMouseDoubleClick() {

	}

	private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		add();
	}//GEN-LAST:event_jButtonAddActionPerformed

	/**
	 * Called from the OK button, and via the default button from Enter; the subclass decides
	 * whether to dispose.
	 */
	abstract void OK();
	
	/**
	 * Runs when Add is pressed, whose tooltip speaks of adding the workspace set to the database.
	 */
	abstract void add();

	/**
	 * Read both in init, to hide Help when null, and on each Help click, where it is passed to
	 * HelpUtils.openHelp.
	 */
	abstract String getHelpPage();

	/**
	 * Runs on each action event from the database combo box.
	 */
	abstract void comboModelActionPerformed();

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		HelpUtils.openHelp(getHelpPage());
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		closeWindow();
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Outside a wizard it disposes at once; inside one, any answer other than Yes, including
	 * closing the prompt, leaves the dialog open. Package-visible so subclasses can reuse the same
	 * close path.
	 */
	void closeWindow() {
		if (inWizard) {
			int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
			if(opt != JOptionPane.YES_OPTION) {
				return;
			}
		}
		dispose();
	}
}
