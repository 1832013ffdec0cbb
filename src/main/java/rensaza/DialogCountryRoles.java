/*
 * Shows a dialog for choosing a user and editing which database roles that user belongs to: either
 * one role named COUNTRY_ALL, or one COUNTRY_ role per checked country, plus a separate
 * HIDE_SCHEMES role. Selecting a user in the list reads that user's current role memberships into
 * the country table, the radio buttons and the checkbox, and stores the database user name they
 * were found under. The two Apply buttons use that stored name to issue role statements, then
 * commit or roll back. Each CountryRole row remembers both its loaded and its edited state, so
 * Apply only sends the differences.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import model3.SBdb;
import com.stratadata.model3.well.WellHeader;

import util.SB;

/**
 * Assigns database roles to users on a per country basis.
 */
public class DialogCountryRoles extends javax.swing.JDialog
{

	/**
	 * One table row per country: originallyAssigned holds the membership last loaded or committed,
	 * assigned holds the edited value, and Apply issues a statement only where the two differ.
	 */
	class CountryRole
	{
		String country;
		/**
		 * Both flags start false, so comparing them with equals in Apply never meets a null.
		 */
		Boolean originallyAssigned=false;
		Boolean assigned=false;
		CountryRole(String countryName)
		{
			country=countryName;
		}
	}

	/**
	 * Backs the country table with the roles list: column 0 shows the country name and cannot be
	 * edited, column 1 is an editable Boolean checkbox written straight into CountryRole.assigned.
	 */
	class TableModelCountry extends AbstractTableModel
	{
		List<CountryRole> roles=new LinkedList<>();

		/**
		 * Two columns, matching the cases handled in getValueAt, setValueAt and getColumnClass.
		 */
		int maxColumn=2;

		@Override
		public int getColumnCount()
		{
			return maxColumn;
		}

		@Override
		public int getRowCount()
		{
			if (roles==null)
				return 0;
			return roles.size();
		}

		public void setSize(int size)
		{

		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			switch(col)
			{
			// Only the assigned checkbox can be edited; the country name stays fixed because it
			// forms part of a role name.
			case 1:
				return true;
			}
			return false;
		}

		@Override
		public Object getValueAt(int row, int col)
		{

			if (roles==null)
				return "";
			switch(col)
			{
			case 0:
				return roles.get(row).country;				
			case 1:
				// Returns a Boolean which, together with getColumnClass, makes the table draw a
				// checkbox.
				return roles.get(row).assigned;				
			}
			return "";
		}

		@Override
		public void setValueAt(Object aValue, int row, int col)
		{
			if (roles==null)
				return;
			switch(col)
			{
			case 0:
				return;				
			case 1:
				// The cast holds because getColumnClass reports Boolean for this column, so the
				// table's checkbox editor hands back a Boolean.
				roles.get(row).assigned=((Boolean)aValue);
				break;
			}
		}

		@Override
		public Class getColumnClass(int columnIndex)
		{
			switch(columnIndex)
			{
			// Any column other than 1 falls through to String.
			case 1: return Boolean.class;
			}
			return String.class;
		}
	}



	private final static int COL_COUNTRY=0;
	private final static int COL_ASSIGNED=1;

	/**
	 * Header texts, used by index in init: 0 is Country and 1 is Assigned.
	 */
	private static String[] columnHeaders= {"Country","Assigned"};
	private static int[] columnWidths= {120,30,50,10,20};


	/**
	 * Holds display strings in the form "Name [ABR]". getUserFromListSelection turns a selection
	 * back into a Userdef by comparing against this same format.
	 */
	private final DefaultListModel userModel=new DefaultListModel();
	private final TableModelCountry model = new TableModelCountry();

	/**
	 * The database principal name found by the role lookup for the selected user. It stays null
	 * until that lookup returns at least one row, and both Apply handlers refuse to run while it
	 * is null.
	 */
	private String SQLDatabaseUsername=null;

	SBdb db;


	/**
	 * Creates new form DialogCountryRoles
	 */
	public DialogCountryRoles(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
	}

	/**
	 * Creates new form DialogCountryRoles
	 *
	 */
	public DialogCountryRoles(javax.swing.JDialog parent, boolean modal, SBdb db, Userdef user) throws SQLException
	{
		// db must be assigned before init runs, because init loads users and countries through it.
		super(parent, modal);
		this.db=db;
		initComponents();
		init(user);
	}

	private void init(Userdef user) throws SQLException
	{
		setTitle("User Country Restrictions");
		getRootPane().setDefaultButton(jButtonClose);

		// Users with a privilege of 0 or below are left out of the list, so they cannot be
		// selected here.
		Collection<Userdef> users = db.getUsers();
		List<String> userList=new LinkedList<>();

		// Load user list into the list.  The userModel is a locally defined DefaultListModel
		// that contains the name and initials of each user on the GUI list
		for (Userdef u : users)
		{
			if (u.getPriv()>0) // only show users with a privilege above 0
				userList.add(getListStringFromUserdef(u));
		}
		// The strings begin with the user name, so sorting them orders the list by name and then
		// by abbreviation.
		Collections.sort(userList);
		for (String s : userList)
			userModel.addElement(s);
		jListUsers.repaint();

		SB.setTableHeaderBold(jTableCountryRoles);

		for (int i=0;i<TableModelSampleLithology.colTitles.length;i++)
		{
			// Sets the header text and preferred width for each column index in the loop.
			jTableCountryRoles.getColumnModel().getColumn(i).setHeaderValue(columnHeaders[i]);
			jTableCountryRoles.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
		}

		// The table turns view rows into model rows before calling the model, so roles.get(row)
		// still indexes the unsorted list.
		jTableCountryRoles.setRowSorter(new TableRowSorter<>(model));

		List<String> list = WellHeader.getCountries(db);
		for (String country : list)
			model.roles.add(new CountryRole(country.replaceAll(" ", "_")));

		// Selecting the user fires jListUsersValueChanged, which loads that user's roles. The
		// roles list is filled just above, so the loaded roles can mark their rows.
		if (user!=null)
			jListUsers.setSelectedValue(getListStringFromUserdef(user), true);
	}


	private String getListStringFromUserdef(Userdef u)
	{
		// The same format is rebuilt in getUserFromListSelection, so any change here must be made
		// there too.
		return u.getName()+ " ["+u.getAbr()+"]";
	}

	// doubles single quotes so the value can be embedded in a SQL string literal
	private static String escapeSqlLiteral(String s)
	{
		return s==null ? null : s.replace("'", "''");
	}

	// doubles closing brackets so the value can be embedded in a [bracketed] SQL identifier
	private static String escapeSqlIdentifier(String s)
	{
		return s==null ? null : s.replace("]", "]]");
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		buttonGroup1 = new javax.swing.ButtonGroup();
		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jListUsers = new javax.swing.JList<>();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTableCountryRoles = new rensaza.JTableCountryRoles();
		jButtonApply = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jRadioButtonAll = new javax.swing.JRadioButton();
		jRadioButtonRestricted = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();
		jCheckBoxHiddenSchemes = new javax.swing.JCheckBox();
		jButtonApplyHiddenSchemes = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jLabel1.setText("User");

		jListUsers.setModel(userModel);
		jListUsers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jListUsers.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent evt)
			{
				jListUsersValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(jListUsers);

		jTableCountryRoles.setModel(model
		);
		jScrollPane2.setViewportView(jTableCountryRoles);

		jButtonApply.setText("Apply");
		jButtonApply.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonApplyActionPerformed(evt);
			}
		});

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCloseActionPerformed(evt);
			}
		});

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "User country restriction", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

		buttonGroup1.add(jRadioButtonAll);
		jRadioButtonAll.setText("All countries (no restriction)");
		jRadioButtonAll.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonAllActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonRestricted);
		jRadioButtonRestricted.setText("Restricted as below");
		jRadioButtonRestricted.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonRestrictedActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jRadioButtonAll)
			.addGap(18, 18, 18)
			.addComponent(jRadioButtonRestricted)
			.addContainerGap(9, Short.MAX_VALUE))
			);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
			.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
			.addComponent(jRadioButtonAll)
			.addComponent(jRadioButtonRestricted)))
			);

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("User scheme restriction"));

		jCheckBoxHiddenSchemes.setText("Don't show hidden schemes & composite standards");

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
			.addContainerGap(32, Short.MAX_VALUE)
			.addComponent(jCheckBoxHiddenSchemes, javax.swing.GroupLayout.PREFERRED_SIZE, 289, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addContainerGap())
			);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
			.addComponent(jCheckBoxHiddenSchemes)
			.addGap(0, 10, Short.MAX_VALUE))
			);

		jButtonApplyHiddenSchemes.setText("Apply");
		jButtonApplyHiddenSchemes.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonApplyHiddenSchemesActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
			.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jButtonApply)
			.addComponent(jButtonClose, javax.swing.GroupLayout.Alignment.TRAILING)))
			.addComponent(jLabel1)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jButtonApplyHiddenSchemes))
			.addGroup(layout.createSequentialGroup()
			.addComponent(jScrollPane1)
			.addGap(78, 78, 78)))
			.addContainerGap())
			);

		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jPanel1, jPanel2});

		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(jLabel1)
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			.addGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addGap(6, 6, 6)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 167, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addGap(14, 14, 14)
			.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
			.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addGroup(layout.createSequentialGroup()
			.addGap(206, 206, 206)
			.addComponent(jButtonApplyHiddenSchemes)
			.addGap(42, 42, 42)
			.addComponent(jButtonApply)))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
			.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE))
			.addGroup(layout.createSequentialGroup()
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jButtonClose)))
			.addContainerGap())
			);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCloseActionPerformed
	{
		dispose();
	}//GEN-LAST:event_jButtonCloseActionPerformed

	/**
	 * This event fires when another user is selected.  The database roles the user is a member
	 * of are read from sys.database_role_members, and the country selection, the country table
	 * and the hidden schemes checkbox are updated from them.
	 *
	 * @param evt
	 */
	private void jListUsersValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_jListUsersValueChanged
	{//GEN-HEADEREND:event_jListUsersValueChanged

		// Clears all state left from the previous user before the lookup. If the new user has no
		// roles, nothing stale remains and SQLDatabaseUsername stays null, which blocks Apply.
		buttonGroup1.clearSelection();
		jCheckBoxHiddenSchemes.setSelected(false);
		SQLDatabaseUsername=null;
		for (CountryRole r : model.roles)
			r.assigned=r.originallyAssigned=false;

		String sql="";
		try (Statement stmt = db.getDatabase().createStatement())
		{
			Userdef user=getUserFromListSelection();
			// If no Userdef matches the selection, the method returns with everything cleared and
			// runs no query.
			if (user==null) return;
			// Joins role membership to the principals table twice, once for the role and once for
			// the member. The member is matched by the SID of the user's login name, which is
			// passed in as a quoted literal.
			sql="SELECT rpr.name, rpu.name as username " +
					"FROM sys.database_principals rpr, sys.database_principals rpu, sys.database_role_members drm " +
					"WHERE drm.role_principal_id=rpr.principal_id AND drm.member_principal_id=rpu.principal_id AND rpu.sid=SUSER_SID('"+escapeSqlLiteral(user.getSysName())+"')";
			ResultSet rs = stmt.executeQuery(sql);

			boolean roleFound=false;
			while (rs.next())
			{
				roleFound=true;
				String role=rs.getString("name");
				// Set again on every row; every row describes the same member, so the last value
				// equals the others.
				SQLDatabaseUsername = rs.getString("username");

				// The matches ignore case. The query has no ORDER BY, so when both COUNTRY_ALL and
				// country roles come back, the selected radio button and the table's enabled state
				// follow whichever row arrives last.
				if (role.equalsIgnoreCase("COUNTRY_ALL"))
				{
					jRadioButtonAll.setSelected(true);
					jTableCountryRoles.setEnabled(false);
					for (CountryRole r : model.roles)
						r.assigned=false;

				}
				else if (role.equalsIgnoreCase("HIDE_SCHEMES"))
				{
					jCheckBoxHiddenSchemes.setSelected(true);
				}
				else if (role.startsWith("COUNTRY_"))
				{
					jRadioButtonRestricted.setSelected(true);
					for (CountryRole r : model.roles)
						if (role.equalsIgnoreCase("COUNTRY_"+r.country))
							r.assigned=r.originallyAssigned=true;
					jTableCountryRoles.setEnabled(true);
				}
			}
			// Fired once after all rows are read, so the table redraws with the final flags.
			model.fireTableDataChanged();

			// A user with no role rows gets a warning, and the query is printed for diagnosis.
			if (!roleFound)
			{
				JOptionPane.showMessageDialog(this, "Warning: no database roles found for user: "+user.getSysName(), getTitle(), 
						JOptionPane.WARNING_MESSAGE);

				System.out.println(sql);
			}
		}
		catch (SQLException sqle)
		{
			JOptionPane.showMessageDialog(this, sqle.getMessage(), "SQL Error", JOptionPane.ERROR_MESSAGE);
			System.out.println(sql);
			sqle.printStackTrace();
		}
	}//GEN-LAST:event_jListUsersValueChanged

	private void jButtonApplyActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonApplyActionPerformed
	{//GEN-HEADEREND:event_jButtonApplyActionPerformed

		String sql="";

		// Nothing can be applied until a role lookup has found a database user name. The dbo
		// principal is refused outright.
		if (SQLDatabaseUsername==null)
		{
			JOptionPane.showMessageDialog(this, "Database username is null or not assigned!", getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (SQLDatabaseUsername.equalsIgnoreCase("dbo"))
		{
			JOptionPane.showMessageDialog(this, "Cannot assign roles to dbo user", getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// In Restricted mode at least one country must be checked before any statement is sent.
		if (!jRadioButtonAll.isSelected())
		{
			boolean atLeastOne=false;
			for (CountryRole r : model.roles)
				if (r.assigned)
					atLeastOne=true;
			if (!atLeastOne)
			{
				JOptionPane.showMessageDialog(this, "No countries assigned!", getTitle(), 
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		try (Statement stmt = db.getDatabase().createStatement())
		{
			Userdef user=getUserFromListSelection();
			boolean changed=false;
			if (user==null) return;

			if (jRadioButtonAll.isSelected())
			{
				// grantRole with "ALL" targets role COUNTRY_ALL, creating it first if it does not
				// exist.
				grantRole(stmt, user, "ALL");
				changed=true;
			}
			else
			{
				// remove the user from the COUNTRY_ALL role
				sql="ALTER ROLE [COUNTRY_ALL] DROP MEMBER ["+escapeSqlIdentifier(SQLDatabaseUsername)+"]";
				System.out.println(sql);
				stmt.executeUpdate(sql);
			}

			// Sends only the differences. For example, if the user had {A} and now has {B}, A gets
			// a DROP MEMBER and B is granted, while unchanged rows send nothing.
			for (CountryRole r : model.roles)
			{
				// if all is selected, make sure all are not assigned (otherwise we will
				// attempt to add someone to a role if they are already in it).
				if (jRadioButtonAll.isSelected())
					r.assigned=false;

				// equals compares the Boolean values; using != here would compare object identity.
				if (!r.originallyAssigned.equals(r.assigned))
				{
					if (!r.assigned)
					{
						sql="ALTER ROLE [COUNTRY_"+escapeSqlIdentifier(r.country)+"] DROP MEMBER ["+escapeSqlIdentifier(SQLDatabaseUsername)+"]";
						System.out.println(sql);
						stmt.executeUpdate(sql);
					}
					else
						grantRole(stmt, user, r.country);
					changed=true;
				}
			}

			model.fireTableDataChanged();
			// Committed only after every statement has succeeded. Any SQLException skips both this
			// commit and the bookkeeping below, and goes to the rollback.
			db.commit();
			// The new state is recorded only once committed, so a later Apply does not repeat
			// these statements while a rolled-back one retries them.
			for (CountryRole r : model.roles)
				r.originallyAssigned=r.assigned;
			// A restricted Apply with no row changes still runs the COUNTRY_ALL drop but shows no
			// success message.
			if (changed)
				JOptionPane.showMessageDialog(this, "Changes successfully applied", getTitle(), 
						JOptionPane.INFORMATION_MESSAGE);
		}
		catch (SQLException sqle)
		{
			// originallyAssigned is left untouched on failure, so the next Apply computes the same
			// differences again.
			db.doRollback();
			JOptionPane.showMessageDialog(this, sqle.getMessage(), "SQL Error", JOptionPane.ERROR_MESSAGE);
			System.out.println(sql);
			sqle.printStackTrace();
		}

	}//GEN-LAST:event_jButtonApplyActionPerformed

	/**
	 * The country restriction is single select.  If the user selects all countries
	 * and there are already country roles in the table, then they must be removed.
	 * If no asignments exist, then we don't care whether the user is member of the
	 * basic data role or not, so don't bother to remove, just store the all selection
	 * state for when they hit the apply button.
	 * @param evt
	 */
	private void jRadioButtonAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonAllActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonAllActionPerformed
		// asked makes sure one confirmation covers every assigned row. The dialog appears at the
		// first assigned row, before any row is cleared, so answering No puts Restricted back and
		// leaves all rows as they were.
		boolean asked=false;
		for (CountryRole r : model.roles)
		{
			if (r.assigned)
			{
				if (!asked)
				{
					if (JOptionPane.showConfirmDialog(this, "Clear country assignments?", getTitle(), 
							JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION)
					{
						jRadioButtonRestricted.setSelected(true);
						return;
					}
					asked=true;
				}
				r.assigned=false;
			}
		}

		// The table is disabled even when no rows were assigned. Choosing Restricted enables it
		// again.
		jTableCountryRoles.setEnabled(false);
		model.fireTableDataChanged();
	}//GEN-LAST:event_jRadioButtonAllActionPerformed

	private void jRadioButtonRestrictedActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonRestrictedActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonRestrictedActionPerformed
		jTableCountryRoles.setEnabled(true);
	}//GEN-LAST:event_jRadioButtonRestrictedActionPerformed

	private void jButtonApplyHiddenSchemesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonApplyHiddenSchemesActionPerformed
	{//GEN-HEADEREND:event_jButtonApplyHiddenSchemesActionPerformed
		// Uses the same guards as the country Apply: a user name must have been loaded, and dbo is
		// refused.
		if (SQLDatabaseUsername==null)
		{
			JOptionPane.showMessageDialog(this, "Database username is null or not assigned!", getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (SQLDatabaseUsername.equalsIgnoreCase("dbo"))
		{
			JOptionPane.showMessageDialog(this, "Cannot assign roles to dbo user", getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// This handler commits its own change; the rollback on failure undoes whatever this
		// press changed.
		try (Statement stmt = db.getDatabase().createStatement())
		{
			Userdef user=getUserFromListSelection();
			if (user==null) return;

			// Grants or revokes based only on the current checkbox state, with no comparison to
			// what was loaded, so pressing Apply without a change sends the statement again.
			if (jCheckBoxHiddenSchemes.isSelected())
			{
				grantHideSchemeRole(stmt, user);
			}
			else
			{
				revokeHideSchemeRole(stmt, user);
			}
			db.commit();
			
			JOptionPane.showMessageDialog(this, "Changes successfully applied", getTitle(), 
					JOptionPane.INFORMATION_MESSAGE);
		}
		catch (SQLException sqle)
		{
			db.doRollback();
			JOptionPane.showMessageDialog(this, sqle.getMessage(), "SQL Error", JOptionPane.ERROR_MESSAGE);
			sqle.printStackTrace();
		}
	}//GEN-LAST:event_jButtonApplyHiddenSchemesActionPerformed

	/**
	 * Makes sure the role COUNTRY_<country> exists, then adds SQLDatabaseUsername to it as a
	 * member. No commit is done here; the caller commits or rolls back.
	 */
	private void grantRole(Statement stmt, Userdef user, String country) throws SQLException
	{
		String sql;
		// The name is checked as a quoted string literal, so quotes are doubled, while the
		// statements below put it in brackets and double ] instead. For example, a]b becomes a]]b.
		sql="Select name FROM sysusers WHERE issqlrole = 1 AND name ='COUNTRY_"+escapeSqlLiteral(country)+"'";
		ResultSet rs = stmt.executeQuery(sql);
		if (!rs.next())
		{
			// role doesn't exist, so create it
			sql="CREATE ROLE ["+"COUNTRY_"+escapeSqlIdentifier(country)+"]";
			// Every role except COUNTRY_ALL is created with COUNTRY_ALL as its owner. COUNTRY_ALL
			// itself gets no AUTHORIZATION clause.
			if (!country.equals("ALL"))
				sql+="AUTHORIZATION COUNTRY_ALL"; // this can be the owner of non-default roles
			System.out.println(sql);
			stmt.executeUpdate(sql);
		}
		// assign the role to the user.
		sql="ALTER ROLE ["+"COUNTRY_"+escapeSqlIdentifier(country)+"] ADD MEMBER ["+escapeSqlIdentifier(SQLDatabaseUsername)+"]";
		System.out.println(sql);
		stmt.executeUpdate(sql);
	}
	
	/**
	 * Adds the user to the HIDE_SCHEMES role, creating the role (owned by COUNTRY_ALL)
	 * if it doesn't exist yet.
	 * @param stmt
	 * @param user
	 * @throws SQLException
	 */
	private void grantHideSchemeRole(Statement stmt, Userdef user) throws SQLException
	{
		String sql;
		// The role name is fixed text, so this lookup needs no escaping.
		sql="Select name FROM sysusers WHERE issqlrole = 1 AND name ='HIDE_SCHEMES'";
		ResultSet rs = stmt.executeQuery(sql);
		if (!rs.next())
		{
			// role doesn't exist, so create it
			sql="CREATE ROLE ["+"HIDE_SCHEMES"+"] AUTHORIZATION COUNTRY_ALL";
			System.out.println(sql);
			stmt.executeUpdate(sql);
		}
		// assign the role to the user.
		sql="ALTER ROLE ["+"HIDE_SCHEMES] ADD MEMBER ["+escapeSqlIdentifier(SQLDatabaseUsername)+"]";
		System.out.println(sql);
		stmt.executeUpdate(sql);
	}
	
	/**
	 * Removes SQLDatabaseUsername from HIDE_SCHEMES. If the role does not exist it returns without
	 * error, and the caller still commits and reports success.
	 */
	private void revokeHideSchemeRole(Statement stmt, Userdef user) throws SQLException
	{
		String sql;
		sql="Select name FROM sysusers WHERE issqlrole = 1 AND name ='HIDE_SCHEMES'";
		ResultSet rs = stmt.executeQuery(sql);
		if (!rs.next())
			return;
		// remove the user from the role.
		sql="ALTER ROLE ["+"HIDE_SCHEMES] DROP MEMBER ["+escapeSqlIdentifier(SQLDatabaseUsername)+"]";
		System.out.println(sql);
		stmt.executeUpdate(sql);
	}

	// Check to see if the OBJECT_ID of the query exists.
	// If it exists, it will return 1.
	// If not, false is returned.
	public static boolean checkSecurityFunctionExists(SBdb db) throws SQLException
	{
		try (Statement stmt = db.getDatabase().createStatement())
		{
			// Returns a row only if the object exists and its type is one of the listed function
			// type codes: scalar, inline table-valued, table-valued, or their CLR forms.
			String sql="SELECT 1 FROM sys.objects WHERE  object_id = OBJECT_ID(N'[rls].[SBsecurityCountry]') AND type in (N'FN', N'IF', N'TF', N'FS', N'FT')";
			ResultSet rs = stmt.executeQuery(sql);
			if (!rs.next())
				return false;

			return true;
		}
	}

	/**
	 * Matches the selected display string against a freshly loaded user list and returns the first
	 * user whose "Name [ABR]" is equal. It returns null if none match, so two users with the same
	 * name and abbreviation resolve to the first one.
	 */
	private Userdef getUserFromListSelection() throws SQLException
	{
		String userString = (String)userModel.getElementAt(jListUsers.getSelectedIndex());
		Userdef user = null;
		Collection<Userdef> users = db.getUsers();

		for (Userdef u : users)
		{
			if (userString.equals(u.getName()+" ["+u.getAbr()+"]"))
			{
				user=u;
				break;
			}
		}
		return user;
	}

	/**
	 * Check that the current database user has the ALUS (alter user) and ALRL (alter role)
	 * permissions, or is dbo.
	 * @param db 
	 */
	public static boolean checkDatabasePriv(SBdb db) throws SQLException
	{
		try (Statement stmt = db.getDatabase().createStatement())
		{
			// alter user:
			String sql="select 1 from sys.database_permissions where (type='ALUS' and grantee_principal_id=user_id()) OR USER_NAME()='dbo'";
			ResultSet rs = stmt.executeQuery(sql);
			// Both checks must return a row: a missing alter-user permission returns false before
			// the alter-role query runs.
			if (!rs.next())
				return false;

			// alter role
			String sql2="select 1 from sys.database_permissions where (type='ALRL' and grantee_principal_id=user_id()) OR USER_NAME()='dbo'";
			ResultSet rs2 = stmt.executeQuery(sql2);
			if (!rs2.next())
				return false;
			return true;
		}
	}






	/**
	 * Components created in initComponents; the form editor regenerates these declarations.
	 */
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton jButtonApply;
	private javax.swing.JButton jButtonApplyHiddenSchemes;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JCheckBox jCheckBoxHiddenSchemes;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JList<String> jListUsers;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JRadioButton jRadioButtonAll;
	private javax.swing.JRadioButton jRadioButtonRestricted;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	/**
	 * A custom table class. initComponents gives it the model field, whose rows are the country
	 * roles.
	 */
	private rensaza.JTableCountryRoles jTableCountryRoles;

}
