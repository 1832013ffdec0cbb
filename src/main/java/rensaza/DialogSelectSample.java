/*
 * Shows the samples of one well in a sortable table so the user can pick one, and lets them add,
 * edit or delete samples from the same dialog. Each constructor stores the well and database,
 * builds the widgets in initComponents, and then calls init to set up columns and renderers, load
 * the samples and preselect a row. OK, or a double-click, maps the selected view row back to the
 * model and stores the sample in selection and in a static field shared by all instances, so the
 * next dialog can preselect it. update refreshes the table when the observed well or any Sample
 * notifies it. Delete checks every selected sample for interpreted data before removing any of
 * them, then commits.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColouredRenderer;
import rensaza.table.DepthRenderer;

import model3.SBdb;
import model3.Sample;
import model3.Well;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsOptionToggle;
import util.exception.StackError;

public class DialogSelectSample extends SBDialog implements Observer {

	/**
	 * Shared by every instance of this dialog and set only on a successful OK; init falls back to
	 * it when the caller passes no sample and it is in this well's list.
	 */
	private static Sample lastSelection=null;
	private final Well well;
	private final SBdb db;
	private final TableModelSamples model=new TableModelSamples(true);
	/**
	 * Stays null unless OK succeeds, so a caller reading getSelection after Cancel gets null.
	 */
	Sample selection=null;
	/**
	 * Remembers the option toggle's state from one dialog to the next; init hands it to the
	 * toggle, and OK saves it again (Cancel does not).
	 */
	static boolean toggleOptions=false;

	/** Creates new form DialogSelectSample 
	 * @throws SQLException 
	 * @throws SBException 
	 */
	public DialogSelectSample(java.awt.Frame parent, boolean modal, SBdb db, Well well, Sample sample, char units) throws SQLException, SBException {
		super(parent, modal);
		this.well = well;
		this.db = db;
		// initComponents must run before init, because init configures jTableSamples and the
		// buttons it creates.
		initComponents();
		init(units, sample, false);
	}
	
	/** Creates new form DialogSelectSample 
	 * @throws SQLException 
	 * @throws SBException 
	 */
	public DialogSelectSample(JDialog parent, boolean modal, SBdb db, Well well, Sample sample, char units, boolean showLOCage) throws SQLException, SBException {
		// Same as the Frame constructor, except that the caller chooses whether column 6 is shown;
		// the Frame version always passes false.
		super(parent, modal);
		this.well = well;
		this.db = db;
		initComponents();
		init(units, sample, showLOCage);
	}

	TableModelSamples getTableModel(){
		return model;
	}

	public Sample getSelection(){
		return selection;
	}

	/**
	 * Refreshes only for this exact Well instance, not for other wells, but for a notification
	 * from any Sample.
	 */
	public void update(Observable obs, Object obj) {
		boolean update=false;
		if ((obs instanceof Well) && (obs==well))
			update = true;
		else if (obs instanceof Sample)
			update = true;
		if (update){
			model.fireTableDataChanged();
		}
	}

	private void init(char units, Sample sample, boolean showLOCage) throws SQLException, SBException {
		setTitle("Sample : Select");
		SB.setTableHeaderBold(jTableSamples);
		model.setUnits(units);
		// Once a sorter is set, view row indices can differ from model indices, so every handler
		// below converts with convertRowIndexToModel before indexing getSamples.
		jTableSamples.setRowSorter(new TableRowSorter<TableModelSamples>(model));
		new ColumnSortResetHandler(jTableSamples).attach();

		// Setting column headers and default sizes etc
		TableColumnModel columnModel=jTableSamples.getTableHeader().getColumnModel();
		// Assumes columnHeaders and the default width array each have at least getColumnCount
		// entries.
		for (int i=0; i < model.getColumnCount(); i++){
			columnModel.getColumn(i).setHeaderValue(TableModelSamples.columnHeaders[i]);
			columnModel.getColumn(i).setWidth(model.getDefaultColumnWidths()[i]);
		}
		// Column 6 is either shown with a grey-tinted renderer or collapsed to zero width with a
		// blank header, which hides it without taking it out of the model.
		if (showLOCage){
			columnModel.getColumn(6).setCellRenderer(new ColouredRenderer(false, new Color(220,220,220)));
		} else {
			columnModel.getColumn(6).setHeaderValue("");
			columnModel.getColumn(6).setPreferredWidth(0);
			columnModel.getColumn(6).setMinWidth(0);
			columnModel.getColumn(6).setMaxWidth(0);
		}

		//Set up custom renderers
		jTableSamples.getColumnModel().getColumn(2).setCellRenderer(new DepthRenderer());
		// Columns 0 and 2 get a plain DepthRenderer, and columns 1 and 3 get grey ones; each grey
		// column gets its own instance because setBackground changes only that renderer.
		jTableSamples.getColumnModel().getColumn(0).setCellRenderer(new DepthRenderer());
		DepthRenderer dr = new DepthRenderer();
		dr.setBackground(ColouredRenderer.GREY);
		jTableSamples.getColumnModel().getColumn(3).setCellRenderer(dr);
		dr = new DepthRenderer();
		dr.setBackground(ColouredRenderer.GREY);
		jTableSamples.getColumnModel().getColumn(1).setCellRenderer(dr);
		// Any column whose class is List is drawn by the lithology renderer.
		jTableSamples.setDefaultRenderer(List.class, new SampleLithologyCellRenderer());
		model.setSamples(well,this);
		// indexOf matches with equals, so the remembered sample is used only if this well's list
		// contains it.
		if ((sample==null)&&(model.getSamples().indexOf(lastSelection)>=0))
			sample=lastSelection;
		model.fireTableDataChanged();
		if (sample!=null){
			// The sorter was just created and nothing is sorted yet, so this model index is also
			// the view row.
			int index=model.getSamples().indexOf(sample);
			jTableSamples.setRowSelectionInterval(index,index);
			// Scrolls to the row ten below the selection so some rows are visible beneath it,
			// clamped to the last row; for example, with 50 rows and row 45 selected, 55 becomes
			// 49.
			index+=10;
			if (index>model.getRowCount()-1)
				index=model.getRowCount()-1;
			jTableSamples.scrollRectToVisible(jTableSamples.getCellRect(index, 0, true));
		}
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(jButtonOK);
		((SbugsOptionToggle)jToggleButton1).addComponents(toggleOptions,  new JComponent[]{jButtonAdd, jButtonEdit, jButtonDelete});
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTableSamples = new JTable();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jButtonOK = new JButton();
		jButtonAdd = new JButton();
		jButtonEdit = new JButton();
		jButtonDelete = new JButton();
		jToggleButton1 = new SbugsOptionToggle();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(400, 300));
		// The table and the dialog share one model, so fireTableDataChanged on model repaints this
		// table.
		jTableSamples.setModel(model);
		jTableSamples.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jTableSamplesMouseClicked(evt);
			}
		});
		jTableSamples.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				jTableSamplesKeyPressed(evt);
			}
		});

		jScrollPane1.setViewportView(jTableSamples);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jToggleButton1.setText(">");
		jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jToggleButton1ActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(jButtonCancel)
					.add(jButtonHelp)
					.add(jButtonOK)
					.add(org.jdesktop.layout.GroupLayout.LEADING, jToggleButton1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
						.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete)))
				.addContainerGap())
		);
		// Gives Cancel, Help and OK the same width.
		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(jToggleButton1)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonAdd)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonEdit)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonDelete)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonHelp)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonCancel))
					.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE))
				.addContainerGap())
		);
		pack();
	}
	// </editor-fold>

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		HelpUtils.openHelp("dialogselectsample.html");
	}

	private void jTableSamplesMouseClicked(java.awt.event.MouseEvent evt) {
		// A double-click acts like OK; the null event is fine because the OK handler never reads
		// it.
		if (evt.getClickCount()>1) jButtonOKActionPerformed(null);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		int row=jTableSamples.getSelectedRow();
		// Requires exactly one selected row; no selection or several rows only show a message.
		if (jTableSamples.getSelectedRowCount() != 1){
			JOptionPane.showMessageDialog(this, "Select one sample from the table, or add one", getTitle(),JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			selection=model.getSamples().get(jTableSamples.convertRowIndexToModel(row));
			lastSelection=selection;
			// The toggle state is saved only here, so closing by Cancel leaves the previous value.
			toggleOptions=jToggleButton1.isSelected();
			// selection and the static fields are set before setOK, so a caller sees the chosen
			// sample as soon as the dialog reports OK.
			setOK();
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re){
			StackError.showStackError("", re);
		}
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Disposes without touching selection.
		dispose();
	}

	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
		if (jTableSamples.getSelectedRowCount() != 1){
			JOptionPane.showMessageDialog(this, "Select one sample to edit" , getTitle(),JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			Sample selected = model.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));
			// The child dialog is modal, so setVisible blocks until it closes and isOK can be read
			// right after.
			DialogSample d = new DialogSample(this,true,db,well,model.getUnits(),selected);
			d.setVisible(true);
			if (d.isOK()){
				// An edit can move the sample within the sort order, so the old selection is
				// cleared and the edited sample's view row is looked up again; the index check
				// skips reselection when no row is found.
				jTableSamples.clearSelection();
				model.fireTableDataChanged();
				int index = jTableSamples.convertRowIndexToView(model.getSamples().indexOf(d.sample));
				if (index >=0)
					jTableSamples.getSelectionModel().setSelectionInterval(index,index);
			}
		} catch (Exception e){
			JOptionPane.showMessageDialog(this, "Error: "+e.getMessage() , getTitle(),JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
		// The new sample is looked up in the model after the dialog closes; if that lookup fails,
		// the error is only printed and the dialog stays usable.
		DialogSample d = new DialogSample(this,true,db,well,model.getUnits());
		d.setVisible(true);
		if (d.isOK()){
			try {
				int index = model.getSamples().indexOf(d.sample);
				index = jTableSamples.convertRowIndexToView(index);
				jTableSamples.setRowSelectionInterval(index, index);
			} catch (SQLException | SBException | RuntimeException ex){
					System.out.println("Error getting index of newly added sample: " + ex.getMessage());
					ex.printStackTrace();
			}
		}
		// Makes OK the default button again after the child dialog, so Enter selects.
		getRootPane().setDefaultButton(jButtonOK);
	}

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		int [] selected = jTableSamples.getSelectedRows();
		if (selected.length==0){
			JOptionPane.showMessageDialog(this, "No samples selected", getTitle(),JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		LinkedList<Sample> samples=new LinkedList<Sample>();
		
		try {
			//Collect all the selected samples first, so that nothing is deleted if any of them has interpreted data
			for (int i : selected){
				// Converts each view row to a model index before reading the sample.
				samples.add(model.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
			}
			for (Sample s: samples){
				// A non-zero result means interpreted data exists; the value indexes dTypeNames
				// for the message, and the first blocking sample cancels the whole delete.
				int dType=well.hasSampleIGD(s);
				if (dType!=0){
					String msg="Can't delete sample '"+s+"' because of associated interpreted data, which should be deleted first.\n" +
					"Data type: "+SBdb.dTypeNames[dType];
					JOptionPane.showMessageDialog(this, msg,getTitle(), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			
			//If we get here, we're OK to proceed
			if (JOptionPane.showConfirmDialog(this,"Really delete "+(samples.size()>1?"these ":"this ")+samples.size()+(samples.size()>1?" samples?":" sample?"),getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)!=0){
				// Any answer other than Yes (0), including closing the prompt, cancels; three
				// samples are asked as "Really delete these 3 samples?", one as "Really delete
				// this 1 sample?".
				return;
			}
			well.deleteSamples(samples);
			// Notifying the well's observers refreshes this table through update when this dialog
			// observes that well.
			well.notifyObservers();
			jTableSamples.clearSelection();			
			// Commits only while the database reports a connection.
			if (db.isConnected()) db.commit();
		} catch (SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(),JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			// Rolls back on an SQL failure so that a partial delete is not kept.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}
	}

	private void jTableSamplesKeyPressed(java.awt.event.KeyEvent evt) {
		int key = evt.getKeyCode();
		// Key code 127 is KeyEvent.VK_DELETE, so the Delete key does the same as the Delete
		// button.
		if (key==127) jButtonDeleteActionPerformed(null);
	}

	private void jToggleButton1ActionPerformed(ActionEvent evt) {
	}

	// Variables declaration - do not modify
	private JButton jButtonAdd;
	private JButton jButtonCancel;
	private JButton jButtonDelete;
	private JButton jButtonEdit;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JScrollPane jScrollPane1;
	private JTable jTableSamples;
	private JToggleButton jToggleButton1;
	// End of variables declaration

	public void hideSamples(List<Sample> samplesToHide) {
		// Passes the list to the model, which decides which rows to drop from the table.
		model.hideSamples(samplesToHide);
	}
}
