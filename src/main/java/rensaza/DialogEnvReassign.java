/*
 * A Swing dialog that maps each entry of one palaeoenvironment scheme (the donor) onto an entry of
 * another chosen scheme (the host), then runs the reassignment. The nested table model reads every
 * cell straight from the donor EnvScheme and writes back only the host-environment column, through
 * setLinkTerm. Choosing a scheme in the top combo box sets the donor's link and refills the shared
 * envComboBox that edits the host column. OK checks the mapping, calls reassignFromLink, and then
 * either commits (reloading and deleting the donor scheme) or rolls back. init must run after
 * initComponents, and it clears inStartup only at its end so that combo events fired while the
 * scheme list is filled are ignored.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.EnvScheme;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogEnvReassign extends SBDialog 
{

	/**
	 * Each row is one donor entry, and the scheme is addressed with row+1, so table row 0 is
	 * scheme entry 1.
	 */
	private static class TableModelEnvReassign extends AbstractTableModel 
	{
	    /**
	     * Column indices must follow the order of colTitles and colWidths, because setUpTable
	     * indexes both arrays by column number.
	     */
	    static final int COL_DONOR_ENV 	  = 0;
		static final int COL_DONOR_COLOUR = 1;
		static final int COL_DONOR_OCCS   = 2;
		static final int COL_ARROW        = 3;
		static final int COL_HOST_ENV     = 4;
		static final int COL_HOST_COLOUR  = 5;
				
		final String []colTitles = {"Environment", "Colour", "Occs", "", "Environment", "Colour"};
		final int []colWidths    = {120, 20, 20, 20, 120, 20};
		final SBdb db;
	    final EnvScheme scheme; 
	    /**
	     * Editor for the host column, shared with the dialog. jComboBoxSchemesActionPerformed
	     * refills it with the linked scheme's terms and empties it when no scheme is linked.
	     */
	    JComboBox envComboBox = new JComboBox();
		    
		public TableModelEnvReassign(SBdb db, EnvScheme scheme) {
			this.db     = db;
			this.scheme = scheme;
		}
		
		/**
		 * With no scheme the table has zero rows. The other methods do not check for null and rely
		 * on this.
		 */
		public int getRowCount() 	
		{ 
			if (scheme == null)
				return 0;
			else
				return scheme.getNClasses(); 
		}
		
		public int getColumnCount() {return colTitles.length;}
		
		/**
		 * Any exception is printed and its message becomes the cell value. A column outside the
		 * switch yields an empty string.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			try {
				switch (columnIndex)
				{
					case COL_DONOR_COLOUR :
						return scheme.getColour(rowIndex+1);

					case COL_HOST_COLOUR :
						return scheme.getLinkColour(rowIndex+1);
						
					case COL_HOST_ENV :
						return scheme.getLinkTerm(rowIndex+1);

					case COL_DONOR_ENV :
						// Donor cells are wrapped with the scheme's status so the StringStatus
						// renderer registered in setUpTable can style them.
						return new StringStatus(scheme.getTerm(rowIndex+1), scheme.getStatus());
					
					case COL_DONOR_OCCS :
						// The count is turned into text, so 12 occurrences shows as "12".
						return new StringStatus("" + scheme.getNoccs(rowIndex+1), scheme.getStatus());
						
					case COL_ARROW :
						// Drives the arrow column: true only when the entry already has a host
						// term.
						return new Boolean(scheme.getLinkTerm(rowIndex+1) != null);
				}		
			}
			catch (Exception e)
			{e.printStackTrace(); return e.getMessage();}
			return "";
		}
		
		/**
		 * The class returned here picks which of the default renderers registered in setUpTable
		 * draws the column.
		 */
		public Class getColumnClass(int c) {
			switch (c) {
			case COL_DONOR_ENV :
			case COL_DONOR_OCCS :
				return StringStatus.class;
			case COL_DONOR_COLOUR :
			case COL_HOST_COLOUR : 
				return Color.class;
			case COL_ARROW:	// a boolean
				return Boolean.class;
			case COL_HOST_ENV :
				return String.class;
			default :
				return String.class;
			}
		}
		
    	/**
    	 * Only the host column is stored. A null or empty value is ignored, and so is any value
    	 * while no host scheme is linked, so choosing "" keeps the previous mapping.
    	 */
    	public void setValueAt(Object obj, int row, int col) 
    	{
			switch (col)
			{
				case COL_HOST_ENV :
					try
					{	// link the entry to the chosen term of the target scheme
						if (obj != null && scheme.getLink() != null)
						{
							String term = (String)obj;
							if (term.length() > 0) 
								scheme.setLinkTerm(row+1, term);
						}
					}
					catch (Exception e) {e.printStackTrace();}
					break;
			}
    	} 
			
    	/**
    	 * Only the host column can be edited, which keeps the combo editor the sole way to change
    	 * the model.
    	 */
    	public boolean isCellEditable(int row, int col) {
    		
    		switch (col)
    		{
    		case COL_HOST_ENV:
    			return true;
    		default :
    			return false;
    		}
    	}
		
		/**
		 * Sets header titles and widths by hand, and registers renderers by column class. It must
		 * run after the model is attached to the table, so that the column model already holds all
		 * six columns.
		 */
		void setUpTable(JTable tab)
		{
			SB.setTableHeaderBold(tab);
			TableColumnModel tcm = tab.getTableHeader().getColumnModel();
			for (int i = 0; i < tcm.getColumnCount(); i++)
			{
				tcm.getColumn(i).setHeaderValue(colTitles[i]);
				tcm.getColumn(i).setPreferredWidth(colWidths[i]);
			}
			
			// The arrow column is capped at its preferred 20 pixels, so only the other columns
			// grow.
			tcm.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
			tab.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());			// for occurrences and for the environment
			tab.setDefaultRenderer(Color.class, new ColourRenderer(true));
			tab.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
			
			// combo-box editor for the target environment
			tcm.getColumn(COL_HOST_ENV).setCellEditor(new DefaultCellEditor(envComboBox));
			tcm.getColumn(COL_HOST_ENV).setCellRenderer(new ComboCellRenderer());
		}		
	}
	
	/**
	 * The model is built before initComponents, because initComponents hands it to the table. init
	 * then needs the built components.
	 */
	public DialogEnvReassign(java.awt.Frame parent, boolean modal, 
					    	 SBdb db, EnvScheme scheme) throws SQLException, SBException 
    {	super(parent, modal);
    	model = new TableModelEnvReassign(db, scheme);

    	initComponents();
    	init();
    }
	
	private void init() throws SQLException, SBException
	{
		setTitle("Palaeoenvironment Scheme : Reassign");
		// The read-only field shows the donor scheme's string form.
		jTextFieldScheme.setText(model.scheme.toString());
		
		List<EnvScheme> ls = model.db.getEnvSchemes();
		// The list is sorted by EnvScheme's natural order before it fills the combo model.
		Collections.sort(ls);
		for (EnvScheme s : ls)
			modelSchemes.addElement(s);
		jComboBoxSchemes.repaint();
		
		model.setUpTable(jTableEnvReassign);
		
		// Occurrence counts are refreshed before the table is shown. Both the OK checks and Show
		// wells rely on getNoccs.
		getDonorOccs(model.scheme);
	
		// Test if we're a super user ...
		if ((model.db.getUser().getPriv() & 0x40) <= 0)
		{
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText("You need to be a super user to do this");
		}
		model.fireTableDataChanged();
		// Clearing the flag and then calling the handler by hand applies the combo's current
		// selection as the link and fills the host editor once.
		inStartup = false;
		jComboBoxSchemesActionPerformed(null);
	}
	
	DefaultComboBoxModel modelSchemes = new DefaultComboBoxModel();
	TableModelEnvReassign model;
	
	/**
	 * True until init finishes. It makes jComboBoxSchemesActionPerformed return at once.
	 */
	boolean inStartup = true;
	/** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextFieldScheme = new JTextField();
        jComboBoxSchemes = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        jTableEnvReassign = new JTable();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jButtonShowWells = new JButton();

        // Closing the window disposes the dialog without touching the database.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Scheme:");

        jLabel2.setText("Reassign to scheme:");

        jTextFieldScheme.setEditable(false);

        // Shares modelSchemes, which init fills after this method returns.
        jComboBoxSchemes.setModel(modelSchemes);
        jComboBoxSchemes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSchemesActionPerformed(evt);
            }
        });

        // The model must already exist here. The constructor creates it first.
        jTableEnvReassign.setModel(model);
        jTableEnvReassign.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableEnvReassignMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableEnvReassign);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonShowWells.setText("Show wells...");
        jButtonShowWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonShowWellsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldScheme, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxSchemes, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonShowWells)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // Keeps OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldScheme, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxSchemes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonShowWells))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The early returns below sit inside the try, so the finally block still restores the cursor
     * on each of them.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

    	// first check that there's a link scheme
    	if (model.scheme.getLink() == null)
    	{
    		JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    	
    	// next check that the link scheme isn't the same scheme
    	if (model.scheme.getLink().getID() == model.scheme.getID())
    	{
    		JOptionPane.showMessageDialog(this, "You can't reassign a scheme to itself!", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    		
    	// try to execute the re-assignment
    	try	{	
    			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			
    			// check all the entries in the table have been assigned ...
    			int lastLinkIndex = 0;
    						
    			for (int entry = 1; entry <= model.scheme.getNClasses(); entry++)
    			{
    				// Entries with zero occurrences are skipped, so they may stay unassigned or
    				// sit out of order. For example, link indexes 1, 1, 3 pass, while 2 followed
    				// by 1 is refused.
    				if (model.scheme.getNoccs(entry) > 0)	// only entries with occurrences need assigning
    				{
    					Integer linkIndex;
    					if ((linkIndex = model.scheme.getLinkTermIndex(entry)) == null)
    			    	{
    			    		JOptionPane.showMessageDialog(this, "Not all entries have been assigned.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    			    		return ;
    			    	}
    					if (linkIndex.intValue() < lastLinkIndex)
    			    	{
    			    		JOptionPane.showMessageDialog(this, "Entries to be reassigned must be in ascending order, or equal to the previous entry", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    			    		return ;
    			        }
    					lastLinkIndex = linkIndex;
    				}
    			}
    			
    			// Performs the reassignment in the open transaction. The returned count of updated
    			// intervals is shown so the user can decide whether to commit.
    			int nRows = model.scheme.reassignFromLink(); 
    		    if (JOptionPane.showConfirmDialog(this, 
    		    								  "Scheme: "+model.scheme+" reassigned, "+nRows+
    		    								  " environment intervals updated.\nCommit?", 
    		    								  "Scheme Reassignment",  JOptionPane.YES_NO_OPTION,
    		    								  JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)									
    		    {	// commit here
    		    	// Reload, then delete the donor, then commit. An exception in any of these
    		    	// steps reaches the catch, which rolls back.
    		    	model.db.reloadReassignedEnvScheme(model.scheme);
    		    	model.db.deleteEnvScheme(model.scheme);
    				model.db.commit();
    		    	setOK();
    		    	dispose();
    		    }
    		    else 
    		    {	
    		    	// Answering No, or closing the confirm box, undoes reassignFromLink.
    		    	model.db.doRollback();
    		    	JOptionPane.showMessageDialog(this, "Rollback complete.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		    }
    	}
    	catch (SQLException | SBException | SBPermissionException | RuntimeException ex)
    	{
    		model.db.doRollback();
    		SbugsExceptionHandler.showStackError("Error reassigning: ", ex);
    	}
    	finally
    	{
    		setCursor(Cursor.getDefaultCursor());
    	}
    } // end jButtonOKActionPerformed();
    
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
    	dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Runs on every selection change in the scheme combo, and once from init with a null event.
     */
    private void jComboBoxSchemesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxSchemesActionPerformed
    	if (inStartup)
			return;
		
    	// set the link to the selected scheme
		try
    	{
			// Any selection that is not an EnvScheme, such as null when nothing is selected,
			// clears the link instead.
			if (jComboBoxSchemes.getSelectedItem() instanceof EnvScheme)
			{
				// The link is set before the editor is refilled, because the next line reads it
				// back through getLink.
				model.scheme.setLink((EnvScheme)jComboBoxSchemes.getSelectedItem());
								
		    	model.envComboBox.removeAllItems();
				model.scheme.getLink().fillCombo(model.envComboBox, 0, false);
			}
			else		// clear the link
			{
				model.scheme.setLink(null);
				model.envComboBox.removeAllItems();
			}
    	}
    	catch (Exception ex) {ex.printStackTrace();}
		
    	// Refreshes every row so the host term, host colour and arrow columns reflect the new
    	// link.
    	model.fireTableDataChanged();
    }//GEN-LAST:event_jComboBoxSchemesActionPerformed

    private void jButtonShowWellsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonShowWellsActionPerformed
	
    	// Selected row -1 means no row is selected.
    	if (jTableEnvReassign.getSelectedRow() < 0)
    	{
    		JOptionPane.showMessageDialog(this, "No entry selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
	
    	// Same row-to-entry offset as the table model: row 0 is entry 1.
    	int entry = jTableEnvReassign.getSelectedRow()+1;
    	// A zero count is caught here, so the list dialog is opened only for entries found in
    	// wells.
    	if (model.scheme.getNoccs(entry) == 0)
    	{
    		JOptionPane.showMessageDialog(this, "'"+model.scheme.getTerm(entry)+"' does not occur in any wells.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
	
    	try
    	{
    		// Fetches the occurrence list for the entry and shows it in a modal DialogList centred
    		// on this dialog.
    		final List<String> v = model.scheme.getOccs(entry);
    		final DialogList dl  = new DialogList(this, true, model.scheme.toString()+ " occurrences of "+ model.scheme.getTerm(entry), new UserPrefsHelper(model.db), v, true, false);
    		dl.setLocationRelativeTo(this);
    		dl.setVisible(true);
    	}
    	catch (SQLException ex)
    	{SbugsExceptionHandler.showStackError(ex);}
    }//GEN-LAST:event_jButtonShowWellsActionPerformed

    private void jTableEnvReassignMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableEnvReassignMouseClicked

    	// A double-click on any row behaves like pressing Show wells, and uses the row the click
    	// has just selected.
    	if (evt.getClickCount() > 1)    // double-click opens the wells display
    		jButtonShowWellsActionPerformed(null);
    }//GEN-LAST:event_jTableEnvReassignMouseClicked
    			
	/**
	 * Counts are reset first and then reloaded from the database, so the table shows only the
	 * freshly loaded values.
	 */
	private void getDonorOccs(EnvScheme scheme) throws SQLException, SBException
	{// reload the donor occurrence counts from the database
		scheme.resetNoccs();
		scheme.setDBOccs();
	}				
	
	// <editor-fold defaultstate="collapsed" desc=" Variable Declarations ">//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonShowWells;
    private JComboBox jComboBoxSchemes;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JTable jTableEnvReassign;
    private JTextField jTextFieldScheme;
    // End of variables declaration//GEN-END:variables

	// </editor-fold>
}
