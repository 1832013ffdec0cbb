/*
 * Shows a chart's annotation tags in a list beside an editor for the selected tag's text and
 * properties, and writes edits straight back into the tag objects. The list model holds the
 * chart's own tags sorted by their order value. Selecting one fills the text area, the location,
 * size and anchor labels and the properties table model. Text edits, move up/down, remove and
 * reset position each change the tag or chart and then tell the owning frame that the chart may
 * have changed. The constructor builds the components before init wires listeners and selects the
 * first tag.
 */
package rensaza.chart.tag;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import jsbchart.core.Chart;
import jsbchart.listener.ChartEvent;
import jsbchart.tag.ChartTag;

import rensaza.FrameChart;
import rensaza.chart.properties.PropertiesTable;
import rensaza.uiutil.LimitedLengthDocument;

/**
 * Dialog for managing chart annotations.
 */
public class DialogChartTagList extends SBDialog {

	/**
	 * Model for ChartTags in list of annotation texts.
	 */
	private final DefaultListModel<ChartTag> tagListModel = new DefaultListModel<>();

	/**
	 * TableModel for annotation properties.
	 */
	private final ChartTagPropertiesTableModel tagTableModel;

	/**
	 * Owning frame, notified through fireChartMightHaveChanged after each change; remove and reset
	 * position look up their tag in its selected chart, not in the chart field.
	 */
	private final FrameChart parent;

	/**
	 * Chart for which annotations are handled by this dialog.
	 */
	private final Chart chart;

	/**
	 * Constructor.
	 *
	 * @param chart Chart for which annotations are handled
	 */
	public DialogChartTagList(FrameChart parent, boolean modal, Chart chart) {
		// The frame is stored before initComponents runs, and the table model is created before
		// init, because init passes it to the properties table.
		super(parent, modal);
		this.parent = parent;
		this.chart = chart;
		// Starts with no tag; onListSelectionChanged hands it the selected tag through setTag.
		tagTableModel = new ChartTagPropertiesTableModel(parent, null);
		initComponents();
		// Must follow initComponents, since it adds to jPanel1 and configures jListTags and the
		// text area created there.
		init();
	}

	private void init() {
		setTitle("Chart Annotations : " + chart.getTemplate().getName());
		// Filled before any selection listener exists, so nothing is shown until the selection at
		// the end of init.
		updateAnnotationList();
		// jPanel1 has a vertical BoxLayout, so the labels panel, the text area and the properties
		// table stack top to bottom with 5-pixel gaps.
		jPanel1.add(jPanelTagSize);
		jPanel1.add(Box.createVerticalStrut(5));
		spText = new JScrollPane(jTextAreaAnnotationText);
		spText.setPreferredSize(new Dimension(100, 100));
		// The scroll bar always shows, so wrapped text does not change the usable width when it
		// starts to overflow.
		spText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jPanel1.add(spText);
		jPanel1.add(Box.createVerticalStrut(5));

		// table with annotation properties:
		PropertiesTable table = new PropertiesTable();
		// Dialog mode is set before the model is attached to the table.
		tagTableModel.setDialogMode();
		table.setModel(tagTableModel);
		JScrollPane spTable = new JScrollPane(table);
		jPanel1.add(spTable);
		jListTags.setCellRenderer(new ChartTagListRenderer());

		// listen to selection changes in the list of annotations
		jListTags.addListSelectionListener(e -> onListSelectionChanged());

		// The new document replaces the area's default one, so the listener below has to be added
		// after this line, on getDocument(), or it would listen to a document no longer in use.
		// Input is capped at 1400 characters.
		jTextAreaAnnotationText.setDocument(new LimitedLengthDocument(1400));
		// add a listener that updates the currently selected annotation if its text is changed in the text area
		jTextAreaAnnotationText.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateSelectedTag();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateSelectedTag();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateSelectedTag();
			}

			// Runs for every document change, including those caused by setText in
			// onListSelectionChanged, so selecting a tag also writes its trimmed text back to it
			// and fires a chart change.
			private void updateSelectedTag() {
				spText.revalidate();
				ChartTag tag = jListTags.getSelectedValue();
				if (tag != null) {
					// Trimming means leading or trailing blanks typed by the user are never stored
					// on the tag.
					String text = jTextAreaAnnotationText.getText().trim();
					tag.setText(text);
					parent.fireChartMightHaveChanged();
				} else {
					// A document may not be changed from inside its own listener, so clearing is
					// deferred; the check is repeated because a tag may have been selected by the
					// time it runs.
					SwingUtilities.invokeLater(() -> {
						if (jListTags.getSelectedValue() == null) {
							jTextAreaAnnotationText.setText("");
						}
					});
				}

				// The list row shows the tag's text, so it is repainted to reflect the edit.
				jListTags.repaint();
			}
		});

		// Selecting here fires onListSelectionChanged, which fills the editor; with no tags the
		// editor stays empty.
		if (tagListModel.getSize() > 0) {
			jListTags.setSelectedIndex(0);
		}
	}

	/**
	 * This list cell renderer uses a JLabel to display a tag.
	 */
	private static class ChartTagListRenderer extends JLabel implements ListCellRenderer<ChartTag> {

		/**
		 * Constructor.
		 */
		private ChartTagListRenderer() {
			// Opaque so that setBackground actually paints the selection colour.
			setOpaque(true);
			// Keeps the width the label computes but fixes each row at 16 pixels.
			setPreferredSize(new Dimension(getPreferredSize().width, 16));
			setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends ChartTag> jList, ChartTag tag, int index, boolean isSelected, boolean cellHasFocus) {
			// A null or blank text, such as "   ", is shown as "no text" in italics so the row
			// stays visible and clickable.
			String text = tag.getText();
			if (text == null || text.trim().isEmpty()) {
				// The style is set both ways on every call because the same label is reused for
				// all rows and would otherwise keep the italic font.
				setFont(getFont().deriveFont(Font.ITALIC));
				text = "no text";
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			setText(text);
			setForeground(isSelected ? jList.getSelectionForeground() : jList.getForeground());
			setBackground(isSelected ? jList.getSelectionBackground() : jList.getBackground());
			return this;
		}
	}

	/**
	 * Updates the list of available annotations.
	 */
	public void updateAnnotationList() {
		// Clearing first also drops the selection, so the editor is emptied through
		// onListSelectionChanged before the tags are re-added.
		tagListModel.clear();
		if (chart == null) {
			return;
		}
		// The model holds the chart's own tag objects, so edits made through the list change the
		// chart directly. Sorting by getOrder means a tag's row position matches the order set by
		// updateTagOrder.
		tagListModel.addAll(chart.getTags().stream().sorted(Comparator.comparing(ChartTag::getOrder)).toList());
	}

	/**
	 * Updates the annotation text when the selection in the list of annotations
	 * is changed.
	 */
	private void onListSelectionChanged() {
		ChartTag tag = jListTags.getSelectedValue();
		if (tag != null) {
			jTextAreaAnnotationText.setText(tag.getText());
			// Coordinates come from the tag's area and are rounded, so x=12.6 shows as 13.
			jLabelLocation.setText("Location: x=" + Math.round(tag.getArea().x) + ", y=" + Math.round(tag.getArea().y));
			jLabelSize.setText("Size: w=" + Math.round(tag.getArea().width) + ", h=" + Math.round(tag.getArea().height));
			if (tag.getAnchorBlock() == null) {
				jLabelAnchor.setText("Anchor: not achored");
			} else {
				jLabelAnchor.setText("Anchor: " + tag.getAnchorBlock().toString());
			}
			// The table model then reads and edits this tag's properties.
			tagTableModel.setTag(tag);
		} else {
			jTextAreaAnnotationText.setText("");
			jLabelLocation.setText("");
			jLabelSize.setText("");
			jLabelAnchor.setText("");
		}
		// Fired in both branches so the properties table redraws after every selection change.
		tagTableModel.fireTableDataChanged();
	}

	/**
	 * Updates the order of the tags.
	 * <p>
	 * This order is defined by the tag's position in tagListModel.
	 */
	private void updateTagOrder() {
		// Order values become the row indices 0, 1, 2 and so on; after [A,B,C] becomes [B,A,C], B
		// gets 0, A 1 and C 2, which is the order updateAnnotationList sorts by.
		for (int i = 0; i < tagListModel.getSize(); i++) {
			ChartTag t = tagListModel.get(i);
			t.setOrder(i);
		}

		parent.fireChartMightHaveChanged();
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Creates the components that init and the handlers below rely on; init adds more to
		// jPanel1 afterwards.
		jPanelTagSize = new JPanel();
		jLabelSize = new JLabel();
		jLabelLocation = new JLabel();
		jLabelAnchor = new JLabel();
		jTextAreaAnnotationText = new JTextArea();
		jButtonClose = new JButton();
		jButtonRemove = new JButton();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		jListTags = new JList<>();
		jPanel1 = new JPanel();
		jButtonMoveUp = new JButton();
		jButtonMoveDown = new JButton();
		jButtonHelp = new JButton();
		jButtonResetPosition = new JButton();

		jPanelTagSize.setMaximumSize(new Dimension(32767, 50));

		jLabelSize.setForeground(new Color(153, 153, 153));
		jLabelSize.setText("Size:");

		jLabelLocation.setForeground(new Color(153, 153, 153));
		jLabelLocation.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelLocation.setText("Location:");
		jLabelLocation.setMaximumSize(new Dimension(1000, 16));

		jLabelAnchor.setForeground(new Color(153, 153, 153));
		jLabelAnchor.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelAnchor.setText("Anchor:");

		GroupLayout jPanelTagSizeLayout = new GroupLayout(jPanelTagSize);
		jPanelTagSize.setLayout(jPanelTagSizeLayout);
		jPanelTagSizeLayout.setHorizontalGroup(jPanelTagSizeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelTagSizeLayout.createSequentialGroup()
				.addGroup(jPanelTagSizeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabelSize)
					.addComponent(jLabelLocation, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelAnchor))
				.addGap(0, 12, Short.MAX_VALUE))
		);
		jPanelTagSizeLayout.setVerticalGroup(jPanelTagSizeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelTagSizeLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabelSize)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jLabelAnchor)
				.addContainerGap())
		);

		jTextAreaAnnotationText.setLineWrap(true);
		jTextAreaAnnotationText.setWrapStyleWord(true);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jButtonRemove.setText("Remove");
		jButtonRemove.setToolTipText("Remove the selected annotation");
		jButtonRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonRemoveActionPerformed(evt);
			}
		});

		jSplitPane1.setBorder(null);
		jSplitPane1.setDividerLocation(250);
		jSplitPane1.setDividerSize(10);
		((BasicSplitPaneUI)jSplitPane1.getUI()).getDivider().setBorder(null);

		// Binds the list to the shared tag model; single selection keeps move, remove and reset
		// working on one tag.
		jListTags.setModel(tagListModel);
		jListTags.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane1.setViewportView(jListTags);

		jSplitPane1.setLeftComponent(jScrollPane1);

		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
		jSplitPane1.setRightComponent(jPanel1);

		jButtonMoveUp.setIcon(new ImageIcon(getClass().getResource("/resources/icon/arrow_up.gif"))); // NOI18N
		jButtonMoveUp.setToolTipText("Move up");
		jButtonMoveUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonMoveUpActionPerformed(evt);
			}
		});

		jButtonMoveDown.setIcon(new ImageIcon(getClass().getResource("/resources/icon/arrow_down.gif"))); // NOI18N
		jButtonMoveDown.setToolTipText("Move down");
		jButtonMoveDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonMoveDownActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonResetPosition.setText("Reset position");
		jButtonResetPosition.setToolTipText("Set the annotations\'s position to the top-left corner of its anchor block or the chart");
		jButtonResetPosition.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonResetPositionActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jSplitPane1)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonRemove)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonResetPosition, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonMoveUp, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonMoveDown, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 174, Short.MAX_VALUE)
						.addComponent(jButtonHelp)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonClose, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);
		// Close, Help and Remove share one width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonClose, jButtonHelp, jButtonRemove});
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(jButtonMoveUp, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButtonClose)
						.addComponent(jButtonRemove)
						.addComponent(jButtonHelp)
						.addComponent(jButtonResetPosition))
					.addComponent(jButtonMoveDown, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(9, 9, 9))
		);

		// Sizes the dialog from the preferred sizes before init adds the text area and table, so
		// the right-hand panel fills within that size.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		// Edits have already been written into the tags as they were made, so closing needs no
		// save step.
		dispose();
	}//GEN-LAST:event_jButtonCloseActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JScrollPane spText;
	private JButton jButtonClose;
	private JButton jButtonHelp;
	private JButton jButtonMoveDown;
	private JButton jButtonMoveUp;
	private JButton jButtonRemove;
	private JButton jButtonResetPosition;
	private JLabel jLabelAnchor;
	private JLabel jLabelLocation;
	private JLabel jLabelSize;
	private JList<ChartTag> jListTags;
	private JPanel jPanel1;
	private JPanel jPanelTagSize;
	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	private JTextArea jTextAreaAnnotationText;

	// End of variables declaration//GEN-END:variables

	private void jButtonRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
		// Removal needs a selected tag that still belongs to the frame's selected chart.
		ChartTag t = jListTags.getSelectedValue();
		if (t != null && parent.getSelectedChart().getTags().contains(t)) {
			parent.getSelectedChart().removeTag(t);
			// The list is rebuilt from the chart field, and the cleared selection empties the
			// editor.
			updateAnnotationList();
			parent.fireChartMightHaveChanged();
			// A soft change event lets the chart react to the removed tag.
			parent.getSelectedChart().onChartEvent(ChartEvent.createSoftChangeChartEvent(null));
		}
	}//GEN-LAST:event_jButtonRemoveActionPerformed

	private void jButtonMoveUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveUpActionPerformed
		// Index -1 (none) or 0 (already first) cannot move up.
		if (jListTags.getSelectedIndex() <= 0) {
			return;
		}
		int index = jListTags.getSelectedIndex();
		int newIndex = index - 1;
		// A copy is inserted above before the original is removed; for [A,B,C] with index 2 this
		// gives [A,C,B,C], the copy at 1 is selected, and removing index 3 leaves [A,C,B].
		tagListModel.add(newIndex, tagListModel.get(index));
		jListTags.setSelectedIndex(newIndex);
		tagListModel.remove(index + 1);
		updateTagOrder();
	}//GEN-LAST:event_jButtonMoveUpActionPerformed

	private void jButtonMoveDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveDownActionPerformed
		// Nothing selected, or the last row, cannot move down; the bound is size-1.
		if (jListTags.getSelectedIndex() < 0 || jListTags.getSelectedIndex() >= tagListModel.getSize() - 1) {
			return;
		}
		int index = jListTags.getSelectedIndex();
		int newIndex = index + 2;
		// Inserting at index+2 puts the copy after the next row; for [A,B,C] with index 0 this
		// gives [A,B,A,C], and removing index 0 leaves [B,A,C] with the moved tag at 1.
		tagListModel.add(newIndex, tagListModel.get(index));
		jListTags.setSelectedIndex(newIndex);
		tagListModel.remove(index);
		updateTagOrder();
	}//GEN-LAST:event_jButtonMoveDownActionPerformed

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page for chart annotations through the shared help utility.
		HelpUtils.openHelp("chart-annotations.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jButtonResetPositionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonResetPositionActionPerformed
		// Like remove, this acts only if the selected tag still belongs to the frame's selected
		// chart.
		ChartTag t = jListTags.getSelectedValue();
		if (t != null && parent.getSelectedChart().getTags().contains(t)) {
			// set the annotation's position to the top left corner of the chart
			t.x = 0;
			t.y = 0;
			// An anchored tag moves to its block's top-left corner; when the chart returns no
			// bounds for the block, it stays at 0,0.
			if (t.getAnchorBlock() != null) {
				// set the annotation's position to the top left corner of its anchor block
				Rectangle2D.Float pos = parent.getSelectedChart().getBlockBounds(t.getAnchorBlock());
				if (pos != null) {
					t.x = pos.x;
					t.y = pos.y;
				}
			}
			// Soft change event first so the chart updates, then the frame is notified and the
			// table redrawn.
			parent.getSelectedChart().onChartEvent(ChartEvent.createSoftChangeChartEvent(null));
			parent.fireChartMightHaveChanged();
			tagTableModel.fireTableDataChanged();
			// Refreshes the location and size labels and the table for the same tag.
			onListSelectionChanged();
		}
	}//GEN-LAST:event_jButtonResetPositionActionPerformed
}
