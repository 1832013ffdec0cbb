/*
 * A Swing dialog for editing, for one well interpretation and one IGD type, the list of named
 * columns and the range of hierarchy levels each column covers. The constructor builds an
 * IGDColMap from the interpretation's stored map, then `initComponents` builds the form and `init`
 * fills the level list, the table editors and the project choice. The table model and the preview
 * panel both read the shared `colmap` field. Table edits and the New, Insert, Edit and Delete
 * buttons change `colmap`, refresh the table and repaint the preview. OK runs `colmap.check()`,
 * then saves either to this interpretation or to the same interpretation in every well of the
 * chosen project.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import model3.IGDColMap;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.project.Project;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Edit which hierarchy levels from geologists' data model are included in interpreter code columns 
 * 
 */
public class DialogIGDColmap extends com.stratadata.util.ui.SBDialog {
	
	/**
	 * Preview drawing: each hierarchy level is an equal-width cell in the lower two thirds of a
	 * frame, and each column of `colmap` is a red bracket across its levels in the top third.
	 */
	private class IGDColmapJPanel extends JPanel {
	@Override
		public void paintComponent(Graphics g) {
			// Guards against the window when `colmap` is still unassigned; nothing is drawn then.
			if (colmap==null) return;
			final int INNERMARGIN=20;
			// Only the width and height of the bounds are used. Example: a 500x300 panel gives a
			// background at (20,20) sized 480x280, and a frame at (40,40) sized 440x240 with a
			// header 80 high.
			Rectangle2D bounds = getBounds(null);
			Rectangle2D.Double backG = new Rectangle2D.Double(
				INNERMARGIN,INNERMARGIN,bounds.getWidth()-INNERMARGIN,bounds.getHeight()-INNERMARGIN);

			// The override never calls `super.paintComponent` and fills only from offset 20, so
			// the margin is not cleared here; that is why callers also repaint the parent
			// container.
			g.setColor(Color.white);
			g.fillRect((int)backG.getX(), (int)backG.getY(), (int)backG.getWidth(), (int)backG.getHeight());

			Rectangle2D.Double frame = new Rectangle2D.Double(
				backG.getX() + INNERMARGIN, backG.getY() + INNERMARGIN, backG.getWidth() - 2 * INNERMARGIN, backG.getHeight() - 2 * INNERMARGIN);

			// Only the top, left and right edges are drawn; the bottom of the frame stays open.
			g.setColor(Color.gray);
			g.drawLine((int)frame.getX(), (int)frame.getY(), 
				(int)(frame.getX()+frame.getWidth()),(int)frame.getY());
			g.drawLine((int)frame.getX(), (int)frame.getY(), 
				(int)frame.getX(),(int)(frame.getY()+frame.getHeight()));
			g.drawLine((int)(frame.getX()+frame.getWidth()), (int)frame.getY(), 
				(int)(frame.getX()+frame.getWidth()),(int)(frame.getY()+frame.getHeight()));
			
			// The top third is the band for column titles, and the line below it separates that
			// band from the level band.
			double headerHeight = frame.getHeight()/3.;
			g.drawLine((int)frame.getX(),(int)(frame.getY() + headerHeight),
				(int)(frame.getX() + frame.getWidth()), (int)(frame.getY() + headerHeight));

			// Each level gets the same width: with a frame width of 440 and 4 levels, each cell is
			// 110 wide.
			int nHier = IGDIntervalZone.getNHier(igdType, true);
			double levelWidth = frame.getWidth()/nHier;
			for (int i=0;i<nHier;i++){
				int x = (int)(frame.getX() + i * levelWidth);
				g.drawLine(x,(int)(frame.getY() + headerHeight),
					x,(int)(frame.getY() + frame.getHeight()));
				// Hierarchy numbers are 1-based, hence i+1. The label is centred in its cell.
				// 2*headerHeight is the vertical middle of the level band (it spans headerHeight
				// to 3*headerHeight), lifted by half the font height.
				String label = IGDIntervalZone.getHierName(igdType, i+1);
				int w = g.getFontMetrics().stringWidth(label);
				int h = g.getFontMetrics().getHeight();
				double yLabel = frame.getY() + 2*headerHeight - h/2.;
				double xLabel = x + levelWidth/2. - w/2.; 
				g.drawString(label, (int)xLabel, (int)yLabel);
			}

			/** now draw the column map in red */
			g.setColor(Color.red);
			// Column entries are 1-based. x1 is the left edge of the min level's cell and x2 is
			// the right edge of the max level's cell. Example: levelWidth 110, frame x 40, levels
			// 2 to 3 give x1=150 and x2=370, with the title centred near x=260.
			int i=0;
			// An exception while reading an entry stops the loop: columns already drawn stay on
			// screen, later ones are skipped, and the trace is printed.
			try {
				for (;i<colmap.getSize();i++){
					String label = colmap.getColTitle(i+1);
					int x1 = (int)(frame.getX() + (colmap.getMinhier(i+1)-1) * levelWidth);
					int x2 = (int)(frame.getX() + colmap.getMaxhier(i+1) * levelWidth);
					g.drawLine(x1,(int)frame.getY(),
						x2,(int)frame.getY());
					g.drawLine(x1, (int)frame.getY(),
						x1, (int)(frame.getY() + frame.getHeight()));
					g.drawLine(x2, (int)frame.getY(),
						x2, (int)(frame.getY() + frame.getHeight()));
					int w = g.getFontMetrics().stringWidth(label);
					int h = g.getFontMetrics().getHeight();
					double yLabel = frame.getY() + headerHeight/2. - h/2.;
					double xLabel = x1 + (x2-x1)/2. - w/2.; 
					g.drawString(label, (int)xLabel, (int)yLabel);
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Table model with one row per `colmap` entry. Row r maps to entry r+1, and the three columns
	 * show the title, the From level name and the To level name.
	 */
	private class TableModelIGDColmap extends AbstractTableModel {
		@Override 
		public int getRowCount() {
			try {
				// If the size cannot be read, the table shows no rows instead of failing.
				return colmap==null ? 0 : colmap.getSize();
			} catch (Exception ex){
				return 0;
			}
		}
		@Override 
		public int getColumnCount() {
			return colTitles.length;
		}
		@Override 
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A null `colmap` gives an empty cell. This can happen while field initialisers run,
			// before the constructor assigns it.
			if (colmap == null) return "";
			try {
				// Stored level numbers are turned into names with getHierName. On error, the
				// exception message becomes the cell text.
				switch (columnIndex){
				case COL_COL:return colmap.getColTitle(rowIndex+1);
				case COL_MINHIER:return IGDIntervalZone.getHierName(igdType, colmap.getMinhier(rowIndex+1));
				case COL_MAXHIER:return IGDIntervalZone.getHierName(igdType, colmap.getMaxhier(rowIndex+1));
				}
			} catch (Exception ex){
				ex.printStackTrace();
				return ex.getMessage();
			}
			return "";
		}
		@Override
		public void setValueAt(Object obj, int row, int col){
			// The editor value is a level name from `levelCombo`; getHierNumber turns it back into
			// a number.
			if (colmap==null) return;
			try {
				int index = row+1;
				String level = obj.toString();
				int hier = IGDIntervalZone.getHierNumber(igdType, level, true);

				switch (col) {
				case COL_MINHIER: //from
					// A From level above the current To is ignored without notice, so min stays at
					// or below max. Example: for a row spanning 2 to 3, choosing level 4 as From
					// leaves the row as it was.
					if (hier>colmap.getMaxhier(index)) return;
					colmap.setHier(index, hier, colmap.getMaxhier(index));
					fireTableDataChanged();
					// The parent repaint redraws the margin that the preview's paintComponent
					// leaves unpainted.
					if (panel !=null){
						panel.repaint();
						panel.getParent().repaint();
					}
					return;
				case COL_MAXHIER: //to
					// The mirror check for To: a level below the current From is ignored.
					if (hier<colmap.getMinhier(index)) return;
					// row+1 is the same entry as index.
					colmap.setHier(row+1, colmap.getMinhier(index), hier);
					fireTableDataChanged();
					if (panel !=null){
						panel.repaint();
						panel.getParent().repaint();
					}
					return;
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		/**
		* Returns the most specific superclass for all the cell values in the column.  
		* This is used by the JTable to set up a default renderer 
		* and editor for the column. 
		* @param c
		* @return the class for all values in column
		*/ 
		@Override
		public Class getColumnClass(int c) {
			// Every column is reported as String, so JTable uses its default String renderer and
			// editor except where setupTable and init override them.
			switch (c){
			default: return String.class;
			}
		}
		@Override 
		public boolean isCellEditable(int row, int col){
			// Only the level columns are editable in place; titles change through the Edit button
			// or a double-click.
			switch (col){
			case COL_COL: return false;
			case COL_MINHIER:
			case COL_MAXHIER:
				return true; 
			default:
				return false;
			}
		}
		/**
		 * Must run after the table's model is set, so the column model already has one column per
		 * entry of colTitles. It sets headers and widths and gives both level columns a
		 * combo-style renderer.
		 */
		void setupTable(JTable jTable) {
			SB.setTableHeaderBold(jTable);
			for (int i=0; i<getColumnCount(); i++) {
				jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
				jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
			}
			jTable.getColumnModel().getColumn(COL_MAXHIER).setCellRenderer(new ComboCellRenderer());
			jTable.getColumnModel().getColumn(COL_MINHIER).setCellRenderer(new ComboCellRenderer());
		}
	}

	/**
	 * Column indices
	 */
	static final int COL_COL=0;
	/**
	 * Column indices into the table, and into colTitles and colWidths, which are parallel arrays.
	 */
	static final int COL_MINHIER=1;
	static final int COL_MAXHIER=2;
	static final String [] colTitles={
		"Column","Level: From","Level: To"
	};
	static final int [] colWidths={60,40,40};
	/**
	 * Created during field initialisation, before `colmap` is assigned; that is why the model's
	 * methods check for null.
	 */
	private final TableModelIGDColmap model = new TableModelIGDColmap();
	/**
	 * Level names in hierarchy order 1..n. Its size is also the column limit used by the add and
	 * insert handlers, and the level count passed to addEntry and insertEntry.
	 */
	private final DefaultComboBoxModel<String> modelLevels = new DefaultComboBoxModel<>();
	/**
	 * First entry is the string "<no project>", followed by Project objects; the OK handler tells
	 * them apart with instanceof.
	 */
	private final DefaultComboBoxModel<Object> modelProject = new DefaultComboBoxModel<>();
	/**
	 * One combo instance serves as the cell editor for both the From and To columns.
	 */
	private final JComboBox<String> levelCombo = new JComboBox<>(modelLevels);
	private final IGDColmapJPanel panel = new IGDColmapJPanel();
	private final IGDColMap colmap;
	private final SBdb db;
	private final Well well;
	private final WellInterp wellInterp;
	private final int igdType;

	/**
	 * The assert runs only when assertions are enabled. `colmap` is assigned before
	 * `initComponents`, because that method installs `model` on the table, and the model reads
	 * `colmap`.
	 */
	public DialogIGDColmap (java.awt.Frame parent, boolean modal, SBdb db, Well well, WellInterp wellInterp, final int igdType) throws SQLException {
		super (parent, modal);
		assert well.getDataModel() == db;
		this.db = db;
		this.well = well;
		this.wellInterp = wellInterp;
		this.igdType=igdType;
		colmap = new IGDColMap(wellInterp.getColMap(well.getWellID(), igdType));
		initComponents();
		init();
	}
	
	/**
	 * Making OK the default button means Enter saves.
	 */
	private void init() throws SQLException {
		setTitle("Column Mapping : "+well.getWellName()+" : "+wellInterp.getHeader().getDescription()+" : "+IGDInterval.getIGDName(igdType));
		getRootPane().setDefaultButton(jButtonOK);
		modelLevels.removeAllElements();
		// Fills the level names used by the combo editor; the count matches the one the preview
		// uses.
		for (int i=0;i<IGDIntervalZone.getNHier(igdType, true);i++){
			modelLevels.addElement(IGDIntervalZone.getHierName(igdType, i+1));
		}
		model.setupTable(jTableLevels);
		jTableLevels.getColumnModel().getColumn(COL_MAXHIER).setCellEditor(new DefaultCellEditor(levelCombo));
		jTableLevels.getColumnModel().getColumn(COL_MINHIER).setCellEditor(new DefaultCellEditor(levelCombo));
		// The preview is added to the titled panel and sized by hand, 20 pixels smaller in each
		// dimension; `jPanel1ComponentResized` repeats this whenever the panel is resized.
		jPanel1.add(panel);
		panel.setSize(jPanel1.getWidth()-20, jPanel1.getHeight()-20);
		panel.repaint();
		
		initProjectCombo();
	}
	
	/**
	 * Select which project to apply to
	 */
	private void initProjectCombo() {
		// Cleared first, so each call gives a fresh list.
		modelProject.removeAllElements();
		modelProject.addElement("<no project>");
		try {
			// One entry per project ID returned for this well. On SQLException the error is shown
			// and the entries added so far remain.
			for (int projID : db.getProjIDs(well)) {
				modelProject.addElement(db.getProject(projID));
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("Error initialising project combo", sql, db);
		}
		
	}

	/** This method is called from within the constructor to
	* initialize the form.
	* WARNING: Do NOT modify this code. The content of this method is
	* always regenerated by the Form Editor.
	*/
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jProgressBar1 = new JProgressBar();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTableLevels = new JTable();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jButtonAddColumn = new JButton();
        jButtonEditColumn = new JButton();
        jButtonDeleteColumn = new JButton();
        jButtonInsert = new JButton();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jComboBoxProject = new JComboBox<>();

        // Closing the window disposes it like Cancel; nothing is saved.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 570));

        jLabel1.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        jLabel1.setForeground(new Color(51, 102, 204));
        jLabel1.setText("Click the \"From\" and \"To\" cells to specify hierachy level range for selected column:");

        // The table reads from the shared `model`; its columns are set up later in `init`.
        jTableLevels.setModel(model);
        jTableLevels.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableLevelsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableLevels);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAddColumn.setText("New column...");
        jButtonAddColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddColumnActionPerformed(evt);
            }
        });

        jButtonEditColumn.setText("Edit name...");
        jButtonEditColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditColumnActionPerformed(evt);
            }
        });

        jButtonDeleteColumn.setText("Delete column");
        jButtonDeleteColumn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteColumnActionPerformed(evt);
            }
        });

        jButtonInsert.setText("Insert column");
        jButtonInsert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
        // Keeps the preview panel sized to the titled panel as the dialog is resized.
        jPanel1.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                jPanel1ComponentResized(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 296, Short.MAX_VALUE)
        );

        jLabel2.setForeground(new Color(51, 102, 204));
        jLabel2.setText("Apply to all wells in project:");

        // The project combo shares `modelProject`, so `initProjectCombo` fills it after this
        // point.
        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(modelProject);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jButtonAddColumn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonInsert, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonEditColumn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDeleteColumn))
                        .add(2, 2, 2))
                    .add(2, layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jSeparator1))
                .addContainerGap())
        );

        // The OK, Help and Cancel buttons are given equal widths, as are the four column-edit
        // buttons below.
        layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);

        layout.linkSize(new Component[] {jButtonAddColumn, jButtonDeleteColumn, jButtonEditColumn, jButtonInsert}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonInsert)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAddColumn)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonEditColumn)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonDeleteColumn))
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jButtonCancel)
                    .add(jButtonHelp)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jButtonOK)
                        .add(jLabel2)
                        .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Only disposes the dialog; nothing is passed to setColMap or committed.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// If `check()` fails, a duplicate warning is shown and the dialog stays open with the
		// edits intact.
		if (!colmap.check()) {
			JOptionPane.showMessageDialog(this, "Cannot save - check duplicate entries.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Project project = null;
		// Choosing a Project switches the save to every well in that project. A confirmation is
		// asked only when the project has more than one well.
		if (jComboBoxProject.getSelectedItem() instanceof Project) {
			project = (Project)jComboBoxProject.getSelectedItem();
			try {
				if (db.getnWells(project.getID()) > 1) {
					int opt = JOptionPane.showConfirmDialog(this, "Do you really want to edit column mapping for all "+db.getnWells(project.getID())+" wells in '"+project+"'?", getTitle(), JOptionPane.YES_NO_OPTION);
					if (opt != JOptionPane.YES_OPTION) return;
				}	
			} catch (SQLException | SBException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
				return;
			}
		}
		try { //save colmap
			if (project != null) {
				// Each well loads its interpretations and takes the one with this dialog's
				// interpretation ID. The map is set, observers are notified, and it is committed
				// well by well. A permission failure on one well shows a message and moves on to
				// the next.
				Iterator<Well> it = db.getWellIterator(project.getID());
				while (it.hasNext()) {
					Well w = it.next();
					w.loadInterps();
					WellInterp i = w.getInterp(wellInterp.getHeader().getInterpID());
					try {
						i.setColMap(w.getWellID(), igdType, colmap);
						i.notifyObservers(colmap);
						db.commit();
					} catch (SBPermissionException pe) {
						JOptionPane.showMessageDialog(this, "Cannot edit well: "+w+"\n"+pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
					}
				}
			} else {
				// Single-well save: set, notify observers, then commit.
				wellInterp.setColMap(well.getWellID(), igdType, colmap);
				wellInterp.notifyObservers(colmap);
				db.commit();
			}
			// Reached only when no exception left the save block.
			setOK();
		} catch (SBPermissionException pe) { 
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException | SBException e) {
			// Rollback can only undo uncommitted work. In the project path, wells committed
			// earlier in the loop stay saved.
			db.doRollback();
			FrameRensaza.showStackError("Error", e, db);
		}
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		HelpUtils.openHelp("dialogigdcolmap.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonAddColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddColumnActionPerformed
        // Columns are capped at the number of levels: when the row count equals the level count,
        // no entry is added.
        if (model.getRowCount() == modelLevels.getSize()) {
			JOptionPane.showMessageDialog(this, "Cannot add any more columns.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
        }
        // A null result (the dialog was cancelled) adds nothing; an empty title is not rejected
        // here.
        String columnTitle = JOptionPane.showInputDialog(this, "Column name");
        if (columnTitle != null) {
			try {
				// The level count is passed along with the new title; afterwards the table and the
				// preview are refreshed.
				colmap.addEntry(modelLevels.getSize(), columnTitle);
				model.fireTableDataChanged();
				// recreate header text based on colmap
				jPanel1.repaint();
				panel.repaint();
			} catch (RuntimeException re) {
				StackError.showStackError("", re);
			}
        }
    }//GEN-LAST:event_jButtonAddColumnActionPerformed

    private void jButtonEditColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditColumnActionPerformed
        // Requires a selected row; the 1-based entry index is the row plus one.
        if (jTableLevels.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "No column selected.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
        }
        int selection = jTableLevels.getSelectedRow() + 1;
        try {
			// The input dialog starts with the current title; cancelling leaves it unchanged.
			String columnTitle = JOptionPane.showInputDialog(this, "Column name", colmap.getColTitle(selection));
			if (columnTitle != null) {
				colmap.setTitle(selection, columnTitle);
				model.fireTableDataChanged();
				// recreate header text based on colmap
				jPanel1.repaint();
				panel.repaint();
			}
        } catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
        }
    }//GEN-LAST:event_jButtonEditColumnActionPerformed

    private void jButtonDeleteColumnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteColumnActionPerformed
        if (jTableLevels.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "No column selected.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
        }
        try {
			// At least one column must remain, so deleting the last column is refused.
			if (colmap.getSize() <= 1) {
				JOptionPane.showMessageDialog(this, "You must have at least 1 column.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			int selection = jTableLevels.getSelectedRow() + 1;
			colmap.deleteColumn(selection);
			model.fireTableDataChanged();
			// recreate header text based on colmap
			jPanel1.repaint();
			panel.repaint();
        } catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
        }
    }//GEN-LAST:event_jButtonDeleteColumnActionPerformed

    private void jButtonInsertActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonInsertActionPerformed
        try {
			// Same cap as New column: no more columns than levels.
			if (colmap.getSize() == modelLevels.getSize()) {
				JOptionPane.showMessageDialog(this, "Cannot add any more columns.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The selected row marks where to insert; the message says the new entry goes above
			// it. The 1-based index of that row is passed to insertEntry.
			int insertPoint = jTableLevels.getSelectedRow();
			if (insertPoint < 0) {
				JOptionPane.showMessageDialog(this, "Select an entry in the list of columns below new entry to be inserted.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			String columnTitle = JOptionPane.showInputDialog(this, "Column name");
			if (columnTitle != null) {
				colmap.insertEntry(modelLevels.getSize(), insertPoint+1, columnTitle);
				model.fireTableDataChanged();
				// recreate header text based on colmap
				jPanel1.repaint();
				panel.repaint();
			}
        } catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
        }
    }//GEN-LAST:event_jButtonInsertActionPerformed

    private void jPanel1ComponentResized(ComponentEvent evt) {//GEN-FIRST:event_jPanel1ComponentResized
        // Same 20-pixel inset as in init, so the preview keeps its margin inside the titled
        // border.
        panel.setSize(jPanel1.getWidth()-20, jPanel1.getHeight()-20);
        jPanel1.repaint();
        panel.repaint();
    }//GEN-LAST:event_jPanel1ComponentResized

    private void jTableLevelsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableLevelsMouseClicked
		// A double-click on the title column opens the rename dialog; the level columns are
		// handled by their combo editors. The handler ignores its event argument, so null is
		// passed.
		if (evt.getClickCount() > 1) {
			int col = jTableLevels.getSelectedColumn();
			if (col == COL_COL)
				jButtonEditColumnActionPerformed(null);
		}
    }//GEN-LAST:event_jTableLevelsMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAddColumn;
    private JButton jButtonCancel;
    private JButton jButtonDeleteColumn;
    private JButton jButtonEditColumn;
    private JButton jButtonHelp;
    private JButton jButtonInsert;
    private JButton jButtonOK;
    /**
     * Raw type, because the combo holds both the placeholder String and Project objects.
     */
    private JComboBox jComboBoxProject;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTableLevels;
    // End of variables declaration//GEN-END:variables
}
