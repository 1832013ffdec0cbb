/*
 * Lets the user pair each sample type string found in a workspace with one of the SampleType
 * constants, then writes those choices onto the workspace's samples. The constructor builds the
 * widgets, then hands the set of workspace strings to the table model. The model keeps one pair
 * per string and serves a name column, a linked/unlinked marker column and an editable combo-box
 * column. Match all fills still-empty pairs by parsing their strings. OK refuses while any pair is
 * empty, then walks every well and sample and sets each sample's type from the pair whose string
 * equals its donor sample type.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.Sample;
import model3.Well;

import util.SBException;

public class DialogMatchSampleTypes
	extends SBDialog
	{
	/**
	 * One table row: the workspace string, fixed at construction, and the chosen SampleType, which
	 * stays null until picked in the combo box or filled by Match all; null means unmatched.
	 */
	private static class SampleTypePair
		{
		final String wsType;
		SampleType dbType;

		SampleTypePair(final String ws)
			{
			wsType = ws;
			}
		}

	/**
	 * The types list order is the model row order; the view may show another order through the row
	 * sorter attached in init.
	 */
	private static class TableModelMatchSampleTypes
		extends AbstractTableModel
		{
		/**
		 * These indexes also index COL_TITLE and COL_WIDTHS, so all three must stay in step.
		 */
		final static int COL_DONOR = 0, COL_ARROW = 1, COL_HOST = 2;
		static private final String COL_TITLE[] = { "Type", "", "Type" };
		static private final int COL_WIDTHS[] = { 50, 20, 50};
		/**
		 * One editor shared by every host cell, filled with all SampleType values in setupTable.
		 */
		private final JComboBox sampleComboBox = new JComboBox();
		private final List<SampleTypePair> types = new LinkedList<>();

		@Override
		public int getColumnCount()
			{
			return COL_TITLE.length;
			}

		@Override
		public int getRowCount()
			{
			if (types == null)
				return 0;

			return types.size();
			}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
			{
			if (types == null)
				return null;

			try
				{
				SampleTypePair pair = types.get(rowIndex);
				switch (columnIndex)
					{
					case COL_DONOR:
						return pair.wsType;
					case COL_ARROW:
						// getColumnClass reports Boolean here, so the table draws this cell with
						// the ArrowCellRenderer registered for Boolean; the value depends only on
						// whether the row has a chosen type.
						return (pair.dbType != null) ? TableModelSB.linked : TableModelSB.unlinked;
					case COL_HOST:
						// unmatched types show as blank
						return (pair.dbType != null) ? pair.dbType.getLongName() : "";
					}
				}
			catch (Exception e)
				{
				// A failing lookup, such as a row index past the list, is printed and its message
				// shown as the cell text rather than stopping the paint.
				e.printStackTrace();
				return e.getMessage();
				}
			return "";
			}

		@Override
		public Class getColumnClass(final int c)
			{
			switch (c)
				{
				case COL_DONOR:
				case COL_HOST:
					return String.class;
				case COL_ARROW:
					return Boolean.class;
				}
			return Object.class;
			}

		@Override
		public boolean isCellEditable(final int row, final int columnIndex)
			{
			// Only the chosen type can be edited; the workspace string and the marker are
			// read-only.
			switch (columnIndex)
				{
				case COL_HOST:
					return true;
				default:
					return false;
				}
			}

		@Override
		public void setValueAt(final Object obj, final int row, final int col)
			{
			// The row lookup sits outside the try, so an out-of-range row reaches the caller; only
			// the cast below is guarded.
			SampleTypePair pair = types.get(row);
			try
				{
				switch (col)
					{
					case COL_HOST:
						// The combo box editor hands back the selected SampleType; any other
						// object fails the cast, is printed, and leaves the pair as it was.
						pair.dbType = (SampleType)obj;
						break;
					}
				}
			catch (Exception pe)
				{
				pe.printStackTrace();
				}
			}

		/**
		 * Adds one unmatched row per workspace string to whatever types already holds, so a second
		 * call would list every string twice. Row order follows HashSet iteration, not any sort.
		 */
		void setupTable(final JTable table, final HashSet<String> wsTypes) throws SQLException
			{
			sampleComboBox.removeAllItems();
			for (final SampleType t : SampleType.values())
				{
				sampleComboBox.addItem(t);
				}

			for (final String wsType : wsTypes)
				{
				final SampleTypePair pair = new SampleTypePair(wsType);
				types.add(pair);
				}

			// some fiddling to get column titles and sizes
			for (int i = 0; i < COL_TITLE.length; ++i)
				{
				table.getColumnModel().getColumn(i).setHeaderValue(COL_TITLE[i]);
				table.getColumnModel().getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
				}
			// Capping the marker column lets extra width go to the two name columns when the
			// dialog grows.
			table.getColumnModel().getColumn(COL_ARROW).setMaxWidth(TableModelMatchSamples.colWidths[COL_ARROW]);

			// add renderers
			table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

			// set up Host as combo box
			table.getColumnModel().getColumn(COL_HOST).setCellEditor(new DefaultCellEditor(sampleComboBox));
			table.getColumnModel().getColumn(COL_HOST).setCellRenderer(new ComboCellRenderer());

			TableUtils.setTableHeaderBold(table);
			table.setToolTipText("Click on blank database Abbreviation to select");
			}
		}

	/**
	 * Set on the table in initComponents and filled in init; the button handlers read and change
	 * its pairs directly.
	 */
	private final TableModelMatchSampleTypes model = new TableModelMatchSampleTypes();
	private Image backgroundImage;
	private final SBdb db;
	/**
	 * Workspace whose wells and samples receive the chosen types when OK is pressed.
	 */
	private final SBdb ws;

	/**
	 * Creates new form DialogMatchSampleTypes
	 */
	public DialogMatchSampleTypes
		(
		final Frame parent,
		final boolean modal,
		final SBdb ws,
		final SBdb db,
		final HashSet<String> donorTypes) throws SQLException
		{
		super(parent, modal);
		this.db = db;
		this.ws = ws;
		// initComponents must run first, because init configures the jTableSampleTypes it creates.
		initComponents();
		init(donorTypes);
		}
	
	private void init(final HashSet<String> donorTypes) throws SQLException
		{
		setTitle("Match Sample Types");
		// Rows are added before the sorter is attached and the change event fired, so the sorter
		// and view start from the full list.
		model.setupTable(jTableSampleTypes, donorTypes);
		jTableSampleTypes.setRowSorter(new TableRowSorter<>(model));
		new ColumnSortResetHandler(jTableSampleTypes).attach();
		model.fireTableDataChanged();

		jTableSampleTypes.getTableHeader().setReorderingAllowed(false);
		backgroundImage = DialogMatch.getBackgroundImage();
		}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel() {
            @Override
            protected void paintComponent(final Graphics g)
            {
                super.paintComponent(g);
                // Stretches the image to the panel's current size on every repaint.
                g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
        }
        ;
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableSampleTypes = new JTable();
        jButtonMatchAll = new JButton();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(400, 250));

        // Bold and two points larger than the label's default font, keeping its existing style
        // bits.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD, jLabel1.getFont().getSize() + 2));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("Workspace...");

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.BOLD, jLabel2.getFont().getSize() + 2)); // NOI18N
        jLabel2.setText("...Database");

        jScrollPane1.setToolTipText("Select the database abbreviation to match");
        jScrollPane1.setViewportBorder(BorderFactory.createLineBorder(new Color(255, 255, 255)));

        jTableSampleTypes.setModel(model);
        jScrollPane1.setViewportView(jTableSampleTypes);

        jButtonMatchAll.setText("Match all");
        jButtonMatchAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonMatchAllActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 227, Short.MAX_VALUE)
                        .addComponent(jLabel2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonMatchAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonMatchAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void jButtonCancelActionPerformed(final ActionEvent evt)
		{//GEN-FIRST:event_jButtonCancelActionPerformed
		// Closes without changing any sample.
		dispose();
		}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonMatchAllActionPerformed(final ActionEvent evt)
		{//GEN-FIRST:event_jButtonMatchAllActionPerformed
		try
			{
			// Only unmatched pairs are parsed, so types already picked in the combo box are kept.
			for (final SampleTypePair pair : model.types)
				{
				if (pair.dbType == null)
					{
					// Whatever parseType returns is stored; a null leaves the row unmatched, and
					// OK will still refuse.
					pair.dbType = SampleType.parseType(pair.wsType);
					}
				}
			model.fireTableDataChanged();
			}
		catch (final RuntimeException re)
			{
			// A parse failure stops the loop at that pair: pairs filled before it keep their new
			// types, but the table is not refreshed.
			SbugsExceptionHandler.showStackError(re);
			}
		}//GEN-LAST:event_jButtonMatchAllActionPerformed

	private void jButtonOKActionPerformed(final ActionEvent evt)
		{//GEN-FIRST:event_jButtonOKActionPerformed
		// All pairs are checked before any sample is touched, so a rejected OK changes nothing.
		// The warning names only the first unmatched string in list order.
		for (final SampleTypePair pair : model.types)
			{
			if (pair.dbType == null)
				{
				JOptionPane.showMessageDialog(this, "Not all sample types matched: " +pair.wsType, getTitle(), JOptionPane.WARNING_MESSAGE);
				return ;
				}
			}

		// set the matched database type on every workspace sample
		try
			{
			// Every well in the workspace is visited; samples with no donor sample type keep their
			// current type.
			final Iterator<Well> it = ws.getWellIterator();

			while (it.hasNext())
				{
				final Well well = it.next();
				for (final Sample sample : well.getSamples())
					{
					if (sample.getDonorSampleType() != null)
						{
						// The strings come from a HashSet, so at most one pair equals a donor
						// type, and a donor type missing from the list leaves the sample
						// unchanged. For example, with "Core" paired to type T, every sample whose
						// donor type is "Core" gets T.
						for (final SampleTypePair pair : model.types)
							{
							if (pair.wsType.equals(sample.getDonorSampleType()))
								{
								sample.setType(pair.dbType);
								}
							}
						}
					}
				}
			// Reached only when the whole walk finished without an exception.
			setOK();
			}
		catch (SBException | SQLException | RuntimeException e)
			{
			// An error part way through keeps the types already set and leaves the dialog open.
			SbugsExceptionHandler.showStackError(e, this);
			}
		}//GEN-LAST:event_jButtonOKActionPerformed

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonMatchAll;
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable jTableSampleTypes;
// End of variables declaration//GEN-END:variables
	}
