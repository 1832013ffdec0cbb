/*
 * A Swing dialog that lists personnel records from the database in a sortable table and either
 * hands one chosen record back through selectedUser or, when selection is off, acts as a
 * view-and-manage screen. Each constructor stores the database handle and mode flags, builds the
 * components, then calls init, which loads the list and sets up buttons and columns. loadUsers
 * fills the shared table model, optionally keeping only records with a positive privilege value,
 * and the row-based handlers map the selected view row back to that model. Add, edit and delete
 * reload the list afterwards, and a completed merge can make a FrameRensaza parent reconnect.
 */
package rensaza.userconnect;

import com.stratadata.model3.db.DBType;
import com.stratadata.model3.user.Userdef;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.DialogCountryRoles;
import rensaza.DialogMergeAnalysts;
import rensaza.DialogUserData;
import rensaza.FrameRensaza;
import rensaza.table.ColourRenderer;

import model3.SBRestrictable;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/** Select a user from a list.
 * This can also be just a list of all people on SBugs (i.e. includes upload users)
 * as well as those with SBugs analysis user id's. 
 */
public class DialogSelectAnalyst extends javax.swing.JDialog
{
	/**
	 * Model column indices used by getValueAt and getColumnClass; position i in columnHeaders and
	 * columnWidths labels and sizes model column i, so all three must be changed together.
	 */
	private static final int COLNAME = 0;	// Must match model indices
	private static final int COLID   = 1;
	private static final int COLSYS  = 2;
	private static final int COLCOLOUR = 3;	// Colour
	private static final int COLISUSER = 4;	// Is user? (boolean)

	/**
	 * Header labels applied by index in init, because the table model does not override
	 * getColumnName.
	 */
	private static String[] columnHeaders = 
	    new String[]{ "Full Name","SBugs ID","Login name","Colour","Is user?" };

	/**
	 * Preferred widths passed to setPreferredWidth in init, one per column in the same order as
	 * the headers.
	 */
	private static int [] columnWidths = 
	    new int[]   { 120, 30, 50, 10, 20 };

	/**
	 * Database handle used to read the user list, to check the current user's id and privilege
	 * bits, and to delete or commit.
	 */
	private final SBdb sbdb;
	/**
	 * true lists every record; false keeps only those with getPriv() > 0. loadUsers updates it, so
	 * the radio handlers can skip a reload when the requested mode is already shown.
	 */
	private boolean allUsers;	// Whether to show all users or just SBug users
	

	/// Table model class that provides method for extracting user details
	private static class TableModelUserdef extends AbstractTableModel
	{
		/**
		 * Replaced with a new list on each loadUsers call; while it is null the model reports zero
		 * rows and empty cells.
		 */
		List<Userdef> users = null;
		/**
		 * Column count returned to the table; init also loops up to it when indexing columnHeaders
		 * and columnWidths, so it must not exceed their length.
		 */
		int maxColumn = 5;


		/**
		 * Returns the number of columns in the model.
		 *
		 * @return the number of columns in the model
		 */
		public int getColumnCount()
		{
			return maxColumn;
		}


		/**
		 * Returns the number of rows in the model.
		 *
		 * @return the number of rows in the model
		 */
		public int getRowCount()
		{
			// No rows before the first load.
			if (users == null) return 0;
			return users.size();
		}

		public void setSize(int size) {}

		/**
		 * Returns the value for the cell at <I>col</I> and
		 * <I>row</I>.
		 *
		 * @param   row	the row whose value is to be looked up
		 * @param   col the column whose value is to be looked up
		 * @return  the value Object at the specified cell
		 */
		public Object getValueAt(int row, int col)
		{
			if (users == null) return "";
			try {
				switch(col) {
					case COLNAME: return users.get(row).getName();
					case COLID  : return users.get(row).getAbr();
					case COLSYS : return users.get(row).getSysName();
					case COLCOLOUR : return users.get(row).getColour();
					// Derived flag: a privilege value of 0 gives false and any positive value
					// gives true, the same test loadUsers uses to filter registered users.
					case COLISUSER : return users.get(row).getPriv() > 0;
				}
			} catch(Exception e) {
				// An exception while reading a row, for example an index past the end of the list,
				// becomes the cell text instead of reaching the table painter.
				return e.getMessage();
			}
			// Reached only for a column outside 0 to 4.
			return "";
		}

		@Override
		public Class getColumnClass(int col) {
			switch(col) {
				case COLCOLOUR : return Color.class;
				case COLISUSER : return Boolean.class;
				default        : return String.class;
			}
		}

	}
	


	
	/**
	 * After completion, contains the selected user
	 */
	public Userdef selectedUser = null;
	/**
	 * When false, OK is hidden, Cancel reads Close, and a double-click edits the row instead of
	 * choosing it.
	 */
	private final boolean isSelectable;
	/**
	 * Created during field initialisation, before the constructor body runs, so initComponents can
	 * hand it to the table.
	 */
	private final TableModelUserdef model = new TableModelUserdef();
	/**
	 * Sorts the same model for display, so view row numbers can differ from list positions and
	 * must be converted.
	 */
	private final TableRowSorter<TableModelUserdef> sorter = new TableRowSorter<TableModelUserdef>( model );
	/**
	 * Kept as Object because either a frame or a dialog can own this window; only the merge
	 * handler uses it, and only when it is a FrameRensaza.
	 */
	private final Object parent;


	/**
	 * Constructor for creating a top level user selector.
	 * This will show all the personnel; selection is allowed if isSelectable is <code>true</code>.
	 * @param parent
	 * @param modal
	 * @param sbdb
	 * @param isSelectable
	 */
	public DialogSelectAnalyst(java.awt.Frame parent, boolean modal, SBdb sbdb, boolean isSelectable) throws SQLException
	{
		// The frame constructor always lists all personnel and leaves selection up to the caller.
		super(parent, modal);
		this.sbdb  = sbdb;
		this.parent = parent;
		allUsers   = true;
		this.isSelectable = isSelectable;
		initComponents();
		init();
	}

	
	/** Constructor when the dialog is a subordinate of another dialogue.
	 * Users can always be selected; all personnel are listed if showAllUsers is <code>true</code>.
	 * @param parent
	 * @param modal
	 * @param sbdb
	 * @param showAllUsers
	 */
	public DialogSelectAnalyst(javax.swing.JDialog parent, boolean modal, SBdb sbdb, boolean showAllUsers ) throws SQLException 
	{
		// The dialog constructor always allows selection and lets the caller choose the list
		// filter.
		super(parent, modal);
		this.sbdb  = sbdb;
		this.parent = parent;
		allUsers = showAllUsers;
		isSelectable = true;
		// Places the window 25 pixels right of and below the owner's corner; pack in
		// initComponents sets the size but not this location.
		setLocation(parent.getLocation().x+25,parent.getLocation().y+25);
		initComponents();
		init();
	}


	/**
	 * Needs initComponents to have run first, because it configures buttons, radio buttons and the
	 * table that it creates.
	 */
	private void init() throws SQLException
	{
		// Fills the model before the table's columns and sorter are configured.
		loadUsers(allUsers);

		if (!isSelectable)
		{
			jButtonOK.setVisible(false);
			jButtonCancel.setText("Close");
			getRootPane().setDefaultButton(jButtonCancel);
		    setTitle("Personnel");
		} else {
	    	setTitle("Analyst : Select");
			getRootPane().setDefaultButton(jButtonOK);
			// Merge is turned off in selection mode whatever the write access.
			jButtonMerge.setEnabled(false);
		}
		// Set up table format
		jTableUsers.setRowSorter(sorter);

		// Provides a non-serialising column sorting reset.
		new ColumnSortResetHandler(jTableUsers).attach();	
		SB.setTableHeaderBold(jTableUsers);

		// Relies on the table having created one column per model column when the model was set,
		// then overwrites each column's header text and preferred width.
		for(int i=0;i<model.maxColumn;i++)
		{
			jTableUsers.getColumnModel().getColumn(i).setHeaderValue( columnHeaders[i] );
			jTableUsers.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
		}
		// Add a colour renderer to the colour column
		jTableUsers.setDefaultRenderer(Color.class, new ColourRenderer(true));

		// The handlers read a single selected row, so multi-selection is ruled out here.
		jTableUsers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// The radio group starts on All personnel, so it is switched when the dialog was opened
		// with the filter on, keeping the buttons in step with the list.
		if (!allUsers)
			jRadioButtonSBUsers.setSelected(true);

		// Restrict modifications to the user...
		if (!SBRestrictable.canWrite(sbdb)){
			jButtonDelete.setEnabled(false);
			jButtonMerge.setEnabled(false);
		}
    }


    /**
     * Copies the database's users into a fresh list, keeping all of them or only those with a
     * positive privilege value, sorts them by Userdef's natural order and tells the table to
     * refresh. For example, records with privilege values 0, 1 and 0x40 give three rows in
     * all-users mode and two rows otherwise.
     */
    private void loadUsers(boolean allUsers) throws SQLException
    {
    	this.allUsers = allUsers;

		// A new list replaces the old one, so list positions found before a reload are no longer
		// valid afterwards.
		model.users = new LinkedList<Userdef>();
		Collection<Userdef> c = sbdb.getUsers();

		// Add all in if not restricted to SBug users
		for (Userdef u : c){
			if (allUsers || u.getPriv() > 0) model.users.add(u);
		}
		// Sort
		Collections.sort(model.users);
		// Force reload for setup changes and sorted columns
		model.fireTableDataChanged();
    }


    /** Get the selected user def */
    private Userdef getSelectedUserDef(){
    	// Converts the selected view row to a list position because the sorter may reorder rows.
    	// Each caller first checks the selection count, since getSelectedRow returns -1 when
    	// nothing is selected.
    	return model.users.get(jTableUsers.convertRowIndexToModel(jTableUsers.getSelectedRow()));
    }
    
        


    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupUsers = new javax.swing.ButtonGroup();
        jRadioButtonAllPersonell = new javax.swing.JRadioButton();
        jRadioButtonSBUsers = new javax.swing.JRadioButton();
        jButtonAdd = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonShowData = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableUsers = new javax.swing.JTable();
        jButtonMerge = new javax.swing.JButton();
        jButtonCountries = new javax.swing.JButton();

        // Closing by the window frame disposes the dialog as Cancel does, leaving selectedUser
        // untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(450, 350));
        // Sets the dialog modal regardless of the modal argument given to the superclass
        // constructor.
        setModal(true);

        buttonGroupUsers.add(jRadioButtonAllPersonell);
        // Default filter choice; init switches to the other radio button when needed.
        jRadioButtonAllPersonell.setSelected(true);
        jRadioButtonAllPersonell.setText("All personnel");
        jRadioButtonAllPersonell.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonAllPersonell.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonAllPersonell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAllPersonellActionPerformed(evt);
            }
        });

        buttonGroupUsers.add(jRadioButtonSBUsers);
        jRadioButtonSBUsers.setText("Registered users only");
        jRadioButtonSBUsers.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonSBUsers.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonSBUsers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSBUsersActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add..");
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

        jButtonShowData.setText("Show data...");
        jButtonShowData.setMargin(new java.awt.Insets(2, 10, 2, 10));
        jButtonShowData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonShowDataActionPerformed(evt);
            }
        });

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

        // Ties the table to the shared model, which already exists because field initialisers run
        // before this method.
        jTableUsers.setModel(model);
        jTableUsers.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableUsersMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableUsers);

        jButtonMerge.setText("Merge...");
        jButtonMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMergeActionPerformed(evt);
            }
        });

        jButtonCountries.setText("Countries...");
        jButtonCountries.setToolTipText("Assign country access roles (SQL Server only)");
        jButtonCountries.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCountriesActionPerformed(evt);
            }
        });

        // The horizontal layout puts the radio buttons and the scrolling table in a stretching
        // left column and stacks all buttons in a right column at a common width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonSBUsers)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jRadioButtonAllPersonell)
                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 435, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(jButtonShowData, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonEdit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonHelp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonOK, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDelete, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonMerge, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonCountries, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // The vertical layout uses a flexible gap to push OK, Help and Cancel to the bottom while
        // the table takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonAllPersonell)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonSBUsers, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jButtonAdd)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonEdit)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonDelete)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonShowData)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonMerge)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jButtonCountries)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonCancel))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
                .addContainerGap())
        );
        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void jTableUsersMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableUsersMouseClicked
    	// A double-click reuses the OK or Edit handler depending on the mode; both ignore their
    	// event argument, so null is passed.
    	if (evt.getClickCount() > 1) {
    		if (isSelectable)
    			jButtonOKActionPerformed(null);
    		else
    			jButtonEditActionPerformed(null);
    	}
    }//GEN-LAST:event_jTableUsersMouseClicked

    /**
     * Checks run in order: exactly one row, not the logged-in user, privilege, no analyses, no
     * interpreted-data references, then confirmation; only after all of them pass is the record
     * deleted, the list reloaded and the change committed.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed

    	if (jTableUsers.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select a name from the list", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
    	Userdef selected = getSelectedUserDef();
    	// Compares ids, so the logged-in account cannot be deleted even if it appears under a
    	// different row.
    	if (sbdb.getUser().getUsrID() == selected.getUsrID())
    	{
			JOptionPane.showMessageDialog(this, "Cannot delete current user", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
    	}
		// Check privileges
		if ((sbdb.getUser().getPriv() & 0x40)==0 && selected.getPriv() > 0)
    	{
			// Reached when bit 0x40 of the current user's privilege value is clear and the target
			// has a positive privilege value; records with value 0 can still be deleted without
			// that bit.
			JOptionPane.showMessageDialog(this, "You do not have the privilege to modify this user's details", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
    	}
        // The original cursor is saved so the finally block restores it on every early return and
        // on errors.
        Cursor c = getCursor();
        try
        {
        	Userdef user = getSelectedUserDef();
            // The wait cursor covers the database checks that follow.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (user.hasAnalyses())
            {
                JOptionPane.showMessageDialog(this, "Cannot delete user/identity that has analyses.", "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (user.hasIGD())
            {
                JOptionPane.showMessageDialog(this, "Cannot delete user/identity that has references to interpreted data", "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The audit count is only reported in the prompt; it does not block deletion.
            int nAudit = user.getCountAudit();
            // showConfirmDialog returns 0 for Yes; No or closing the prompt returns another value
            // and cancels.
            if (JOptionPane.showConfirmDialog(this,
                    "Really delete person: " + user + " ?" + "\nWarning: user ID is recorded in " + nAudit + " created/modified/updated records.",
                    "Confirm User Delete",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != 0)
                return;
            // The record is deleted by the value shown in the second table column, not by the
            // numeric id.
            sbdb.deleteUser(user.getAbr());
        	// Reloads so the deleted row leaves the table, in the current filter mode, before
        	// committing.
        	loadUsers(allUsers);
        	sbdb.commit();
        	
        }catch(SQLException | SBPermissionException | RuntimeException ex)
        {
			// Database, permission and runtime failures are all shown in one error dialog and end
			// the handler.
			SbugsExceptionHandler.showStackError(ex, this);
        	return;
        } finally {
        	setCursor(c);
        }


    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Reloads only when the list is currently filtered; a database failure is only printed.
     */
    private void jRadioButtonAllPersonellActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAllPersonellActionPerformed
		if (!allUsers) {
			try {
				loadUsers(true);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
    }//GEN-LAST:event_jRadioButtonAllPersonellActionPerformed

    /**
     * Mirror of the handler above: reloads only when the full list is showing.
     */
    private void jRadioButtonSBUsersActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSBUsersActionPerformed

		if (allUsers) {
			try {
				loadUsers(false);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
    }//GEN-LAST:event_jRadioButtonSBUsersActionPerformed

    /**
     * Opens the data view for the one selected record as a modal child of this dialog.
     */
    private void jButtonShowDataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonShowDataActionPerformed
		if (jTableUsers.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "No item selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try{
			Userdef user = getSelectedUserDef();
			DialogUserData dialog = new DialogUserData(this, true, user);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
        }catch(SQLException | SBException ex){
			// Errors from building or showing the data view are reported in a dialog rather than
			// thrown to the event thread.
			SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonShowDataActionPerformed

    /**
     * The edit privilege rule blocks only when the target has a positive privilege value, the
     * current user lacks bit 0x40, and the target is someone else. For example, a user without the
     * bit can edit a record with value 0 or their own record, but not another registered user's.
     */
    private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed

		if (jTableUsers.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "No item selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Userdef user = getSelectedUserDef();

		// Need alteruser privilege
		if (user.getPriv() > 0
				&& (sbdb.getUser().getPriv() & 0x40)==0
				&& sbdb.getUser().getUsrID() != user.getUsrID()) {
	    	JOptionPane.showMessageDialog(this, "You have user privileges only: you can only edit your own or non-users' details",
	    			getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The dialog is modal, so setVisible blocks until it closes and isOK can be read straight
		// after.
		DialogUserdef dialog = new DialogUserdef(this,true,sbdb, user);
		dialog.setVisible(true);

		// Only reload if OK was pressed
		if (dialog.isOK())
		{
			try{
				loadUsers(allUsers);
				// Finds the edited record in the reloaded list and selects its row in view order;
				// if it is not found, the selection is cleared.
				int index = getRowOf(dialog.getUser());
				if (index >= 0) {
					int viewIndex = jTableUsers.convertRowIndexToView(index);
					jTableUsers.setRowSelectionInterval(viewIndex, viewIndex);
				}
				else            jTableUsers.clearSelection();
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * Linear search by reference identity, not equals; returns -1 when no list entry is that exact
     * object.
     */
    private int getRowOf(Object o)
    {
    	for(int i=0;i<model.users.size();i++)
    		if (model.users.get(i) == o) return i;
    	return -1;
    }

    /**
     * Opens the record editor with no existing user; after OK the list is reloaded and the new
     * record is selected if it can be found.
     */
    private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed

		DialogUserdef dialog = new DialogUserdef(this,true,sbdb, null, null, null);
		dialog.setVisible(true);

		// Only reload if OK was pressed
		if (dialog.isOK()) {
			try {
				loadUsers(allUsers);
				// Uses equals-based lookup, unlike getRowOf used by the edit handler.
				int i = model.users.indexOf(dialog.getUser());
				if (i >= 0)
				{
					int index = jTableUsers.convertRowIndexToView(i);
					jTableUsers.setRowSelectionInterval(index, index);
				}
				else
				{
					jTableUsers.clearSelection();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

    }//GEN-LAST:event_jButtonAddActionPerformed

    /**
     * Records the choice and closes; with a modal dialog the caller reads selectedUser once
     * setVisible returns. The merge handler also writes this field.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		if (jTableUsers.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "No item selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
    	selectedUser = getSelectedUserDef();
    	dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Closes without setting selectedUser.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
    	dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page keyed to this dialog.
		HelpUtils.openHelp("dialogselectanalyst.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonMergeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMergeActionPerformed

		// With single selection enforced, a non-zero count means exactly one row.
		if (jTableUsers.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this, "Select a user to merge", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
    	selectedUser = getSelectedUserDef();
		// The logged-in account is excluded, like in delete.
		if (selectedUser.getUsrID() == sbdb.getUser().getUsrID())
		{
			JOptionPane.showMessageDialog(this, "You cannot merge the current user", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
    	// With OK_CANCEL_OPTION a return of 0 means OK; any other result leaves everything
    	// unchanged.
    	if (JOptionPane.showConfirmDialog(this,
				"After this operation the control panel and all open modules will be closed.\nDo you want to continue?",
				"Merge Users",
				JOptionPane.OK_CANCEL_OPTION) == 0) {

    		// Receives the whole list as currently filtered, plus the chosen record as the one to
    		// merge.
    		DialogMergeAnalysts dialog = 
    		    new DialogMergeAnalysts(this, true, sbdb, model.users, selectedUser);
    		dialog.setLocationRelativeTo(this);
    		dialog.setVisible(true);
    		
    		// completed is read after the modal dialog returns; only a FrameRensaza parent is
    		// reconnected and this dialog closed, so when opened from another dialog it stays open
    		// with the old list.
    		if (dialog.completed && parent instanceof FrameRensaza) {
    			FrameRensaza parentJS = (FrameRensaza) parent;
    			try {
    				parentJS.reconnect(true,true);
    				this.dispose();
    			} catch (SQLException ex) {
    				// A reconnect failure is reported in an unowned message box and printed.
    				JOptionPane.showMessageDialog(null, "SQL Error: " + ex.getMessage(),
    						getTitle(), JOptionPane.ERROR_MESSAGE);
    				ex.printStackTrace();
    			}
    		}
    	}

    }//GEN-LAST:event_jButtonMergeActionPerformed

    /**
     * Gates run in order: database type must be DBType.MSSQLSERVER, the current user needs bit
     * 0x400, any single selected record must have a non-zero privilege value, then two
     * database-side checks; with no row selected the roles dialog opens with a null user.
     */
    private void jButtonCountriesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCountriesActionPerformed
    	
    	// Check whether allowed or not.....
    	if (sbdb.getDBType() != DBType.MSSQLSERVER){
    		JOptionPane.showMessageDialog(this, "This utility is only available on SQL server", 
    				getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	
    	if ( (sbdb.getUser().getPriv()& 0x400)==0){
    		JOptionPane.showMessageDialog(this, "You need to be a key user or super user to assign country roles.", 
    				getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;    		
    	}
    	
    	// See if a user is selected....
    	Userdef user = null;
    	if (jTableUsers.getSelectedRowCount() == 1){
    		user = getSelectedUserDef();
    		// Only a value of exactly 0 is refused here, whereas elsewhere registration means a
    		// value greater than 0.
    		if (user.getPriv() == 0){
    			JOptionPane.showMessageDialog(this, "Selected user must be a registered user to assign a country role.", 
    					getTitle(), JOptionPane.WARNING_MESSAGE);
    			return;    		    			
    		}
    	}
    	
		// Database errors from the checks or from building the roles dialog are shown in an
		// unowned message box and printed.
		try{
	    	// Check for sql server security function
			if (!DialogCountryRoles.checkSecurityFunctionExists(sbdb)){
	    		JOptionPane.showMessageDialog(this, "Row Level Security function not implemented: contact ExampleSoft for details.", 
	    				getTitle(), JOptionPane.WARNING_MESSAGE);
	    		return;    		    			
	    		
	    	}

			if (!DialogCountryRoles.checkDatabasePriv(sbdb)){
	    		JOptionPane.showMessageDialog(this, "You do not have the database privilege required to set roles.\n" +
	    				"(ALTER ANY USER required). Contact ExampleSoft for details.", 
	    				getTitle(), JOptionPane.WARNING_MESSAGE);
	    		return;    		    			
	    		
	    	}
			// Create the dialog
		    DialogCountryRoles dialog = new DialogCountryRoles(this, true, sbdb, user);
    		dialog.setLocationRelativeTo(this);    		
    		dialog.setVisible(true);
	    	
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(null, "SQL Error: " + ex.getMessage(),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
    	

    }//GEN-LAST:event_jButtonCountriesActionPerformed



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupUsers;
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonCountries;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonMerge;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonShowData;
    private javax.swing.JRadioButton jRadioButtonAllPersonell;
    private javax.swing.JRadioButton jRadioButtonSBUsers;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Displays the shared model through the sorter set in init; all row numbers read from it are
     * in view order.
     */
    private javax.swing.JTable jTableUsers;
    // End of variables declaration//GEN-END:variables

}
