/*
 * Lets the user link a scheme of palaeoenvironment terms held in ws to a scheme in db, pair each
 * of its terms with a host term, and then rewrite the workspace samples to use the host indices.
 * At start, init counts how often each donor term is used across the ws wells, in interpretation
 * zones and in sample details whose analyst header names this scheme. It then fills the host
 * scheme list and links a host scheme with the same name if none is linked yet. The table model
 * reads and writes the shared scheme object, so a change of host scheme or a chosen match shows at
 * once. OK checks the matches, may ask how to treat mismatches, remaps proximal and distal indices
 * in the matching sample details and hands the comment level to the scheme.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.ColourRenderer;
import rensaza.table.ComboRenderer;

import model3.AnalystHeader;
import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;

import org.apache.commons.lang3.StringUtils;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchEnvScheme extends DialogMatchDict {
	// Column titles
	static final String colTitles[] = {
		"Environment", "Colour", "Comments", "Occs", "",
		"Environment", "Colour", "Comments"
	};

	/**
	 * Widths follow the same order as colTitles and the COL_ constants: five donor columns, ending
	 * with the arrow column at index 4, then three host columns.
	 */
	static final int colWidths[] = {
		120, 20, 40, 20, 20,
		120, 20, 40
	};

	/**
	 * Table model with one row per scheme class, where row r shows term r+1 because scheme term
	 * indices start at 1. Donor columns come from the scheme itself and host columns from its
	 * linked scheme.
	 */
	private class TableModelMatchEnvScheme extends AbstractTableModel 
	{   
		static final int COL_DONOR_ENV=0;
		static final int COL_DONOR_COLOUR=1;
		static final int COL_DONOR_COMMENTS=2;
		static final int COL_DONOR_OCCS=3;
		static final int COL_ARROW=4;
		static final int COL_HOST_ENV=5;
        static final int COL_HOST_COLOUR=6;
		static final int COL_HOST_COMMENTS=7;
		
		/**
		 * Editor for the host term column; comboModelActionPerformed refills it with the linked
		 * scheme's terms when the host scheme changes and clears it when the link is removed.
		 */
		JComboBox envComboBox=new JComboBox();

		public int getRowCount() { 
			// A null scheme gives an empty table rather than an exception.
			if (scheme==null) return 0;
			return scheme.getNClasses();
		}
		public int getColumnCount() { return colTitles.length;}

        @Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{   
			// Any failure from the scheme is logged and its message becomes the cell value,
			// instead of propagating to the table.
			try
			{
				switch(columnIndex)
				{
					case COL_DONOR_ENV:
						return new StringStatus(scheme.getTerm(rowIndex+1), scheme.getStatus());
					case COL_DONOR_COLOUR:
						return scheme.getColour(rowIndex+1);
					case COL_DONOR_COMMENTS:
						// A null comment becomes an empty string; donor cells are wrapped with the
						// scheme status for the status renderer.
						return new StringStatus(""+(scheme.getComment(rowIndex+1)==null?"":scheme.getComment(rowIndex+1)), scheme.getStatus());
					case COL_DONOR_OCCS:
						return new StringStatus(""+scheme.getNoccs(rowIndex+1), scheme.getStatus());
					case COL_ARROW:
						// True when the row's term has a host match; ArrowCellRenderer draws this
						// column.
						return scheme.getLinkTerm(rowIndex+1)!=null;
					case COL_HOST_ENV:
						return scheme.getLinkTerm(rowIndex+1);
					case COL_HOST_COLOUR:
						return scheme.getLinkColour(rowIndex+1);
					case COL_HOST_COMMENTS:
						return scheme.getLinkComment(rowIndex+1)==null?"":scheme.getLinkComment(rowIndex+1);
					default:
						return "";
				}
			}
			catch(Exception e)
			{
				java.util.logging.Logger.getLogger(DialogMatchEnvScheme.class.getName()).log(Level.WARNING, null, e);
				return e.getMessage();
			}
		}

        @Override
		public Class getColumnClass(int c) { 
			switch(c)
			{
				case COL_DONOR_ENV: case COL_DONOR_COMMENTS: case COL_DONOR_OCCS:
					return StringStatus.class;
				case COL_DONOR_COLOUR: case COL_HOST_COLOUR:
					return Color.class;
				case COL_ARROW:
					return Boolean.class;
				case COL_HOST_ENV: case COL_HOST_COMMENTS:
					return String.class;
				default:
					return String.class;
			}
		}
        @Override
		public void setValueAt(Object obj, int row, int col) 
		{ 
			// Only the host term column is written. The value is ignored when it is null or empty,
			// or when no host scheme is linked, and a failure from setLinkTerm is logged at FINE
			// level and otherwise dropped.
			switch(col)
			{
				case COL_HOST_ENV:
					try {
						if (obj!=null&&scheme.getLink()!=null) {
							String termName=(String)obj;
							if (!termName.isEmpty())
								scheme.setLinkTerm(row+1, termName);
						}
					} catch (Exception e) {
						java.util.logging.Logger.getLogger(DialogMatchEnvScheme.class.getName()).log(Level.FINE, null, e);
					}
			}
		}

        @Override
		public boolean isCellEditable(int row, int col) 
		{
			switch(col) {
				case COL_HOST_ENV:
					return true;
				default:	
					return false;
			}
		}
		/**
		 * Expects the table's column model to hold as many columns as colTitles; the arrow column
		 * is capped at its preferred width of 20.
		 */
		void setUpTable(JTable table) {
			TableUtils.setTableHeaderBold(table);
			TableColumnModel tcol = table.getTableHeader().getColumnModel();
			for(int i=0; i<tcol.getColumnCount(); i++) {
				tcol.getColumn(i).setHeaderValue(colTitles[i]);
				tcol.getColumn(i).setPreferredWidth(colWidths[i]);
			}
			tcol.getColumn(4).setMaxWidth(colWidths[4]);

			table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
			table.setDefaultRenderer(Color.class, new ColourRenderer(true));
			table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
			tcol.getColumn(COL_HOST_ENV).setCellEditor(new DefaultCellEditor(envComboBox));
			tcol.getColumn(COL_HOST_ENV).setCellRenderer(new ComboRenderer());
		}
	}

	private final TableModelMatchEnvScheme model=new TableModelMatchEnvScheme();
	private final SBdb ws;
	private final SBdb db;
	private final EnvScheme scheme;
	/**
	 * True until setHostSchemes has filled the host list, so comboModelActionPerformed ignores the
	 * combo events raised while the list is being filled.
	 */
	private boolean inStartup=true;
	/**
	 * Set after OK when updateSchemeFromLink returns true.
	 */
	boolean envCommentsAdded=false;
	
	public DialogMatchEnvScheme(java.awt.Frame parent, boolean modal, EnvScheme scheme, SBdb ws, SBdb db, boolean inWizard) throws SBException, SQLException 
	{
		super(parent, modal, inWizard);
		this.ws=ws;
		this.db=db;
		this.scheme=scheme;	
		// init runs after the fields are assigned because it reads scheme, ws and db.
		init();
	}

	private void init() throws SBException, SQLException {
		// The table is set up before the counts are computed, and the host list is filled last,
		// which also ends startup.
		super.init(model, "Match Palaeoenvironment Scheme", scheme.getName());
		model.setUpTable(jTableMatch);
		getDonorOccs();
		setHostSchemes();
	}

	private void setHostSchemes() throws SQLException, SBException 
	{
		// The list starts with the "<Select>" placeholder, which comboModelActionPerformed treats
		// as no link.
		dbModel.removeAllElements();
		dbModel.addElement("<Select>");
		for(EnvScheme sch: db.getEnvSchemes())
			dbModel.addElement(sch);
		
		// Cleared before a selection is made, so the selection below is no longer ignored by
		// comboModelActionPerformed.
		inStartup=false;
		
		// With no link, the first host scheme whose name equals the donor name, ignoring case, is
		// linked and selected; if none matches, the link stays null.
		if (scheme.getLink()==null) {
			for(EnvScheme sch: db.getEnvSchemes()) {
				if (sch.getName().equalsIgnoreCase(scheme.getName())) {
					scheme.setLink(sch);
					dbModel.setSelectedItem(sch);
					return;
				}
			}
		}
		else {
			dbModel.setSelectedItem(scheme.getLink());
			return;
		}
	}

	/**
	 * Counts are reset and rebuilt from every well in ws. Within one zone or one sample detail a
	 * term is counted only once: a zone with up 3, ud 3, lp 5 and ld and qual 0 adds one to term 3
	 * and one to term 5.
	 */
	private void getDonorOccs() throws SQLException, SBException
	{	
		scheme.resetNoccs();
		Iterator<Well> it=ws.getWellIterator();
		while(it.hasNext()) {
			Well well=it.next();
			Iterator<WellInterp> iti=well.getInterpIterator();
			while(iti.hasNext()) {
				WellInterp wellInterp=iti.next();
				Iterator<IGDIntervalEnv> ite=wellInterp.getEnvs().iterator();
				while(ite.hasNext()) {
					IGDIntervalEnv zone=ite.next();
					if (zone.getSchID()==scheme.getID()) {
						java.util.HashSet<Integer> set=new java.util.HashSet<Integer>();
						setSchemeNocc(scheme, set, zone.getUp());
						setSchemeNocc(scheme, set, zone.getUd());
						setSchemeNocc(scheme, set, zone.getLp());
						setSchemeNocc(scheme, set, zone.getLd());
						setSchemeNocc(scheme, set, zone.getQual());
					}
				}
			}		
			// Analyst headers with a positive scheme ID equal to the donor's decide which sample
			// details carry this scheme's terms; the list stays null when the well has none.
			java.util.List<AnalystHeader> selectedAnalystHeaders=null;
			Iterator<AnalystHeader> ait=well.getAnalystHeaderIterator();
			while(ait.hasNext())
			{
				AnalystHeader header=ait.next();
				if (header.getEnvSchID()>0&&header.getEnvSchID()==scheme.getID()) {
					if (selectedAnalystHeaders==null)
						selectedAnalystHeaders=new LinkedList<AnalystHeader>();
					selectedAnalystHeaders.add(header);
				}
			}
			
			Iterator<Sample> sit=well.getSamples().iterator();
			while(sit.hasNext()) {
				Sample sample=sit.next();
				Iterator<Smpdtl> dit=sample.getSmpdtls().iterator();
				while(dit.hasNext()) {
					Smpdtl smpdtl=dit.next();
					if (selectedAnalystHeaders!=null) {
						for(AnalystHeader header: selectedAnalystHeaders) {
							// Headers are compared by identity, and the break stops at the first
							// match, so each detail is counted once.
							if (header==smpdtl.getHeader()) {
								java.util.HashSet<Integer> set=new java.util.HashSet<Integer>();
								// Zero means no term, so only positive indices are passed on.
								if (smpdtl.getProximal()>0) {
									setSchemeNocc(scheme, set, smpdtl.getProximal());
								}
								if (smpdtl.getDistal()>0) {
									setSchemeNocc(scheme, set, smpdtl.getDistal());
								}
								break;
							}
						}
					}
				}				
			}
		}
	}

	@Override
	void comboModelActionPerformed() {
		if (inStartup) return;
		if (dbModel.getSelectedItem() instanceof EnvScheme) {
			scheme.setLink((EnvScheme)dbModel.getSelectedItem());
			// The term editor is rebuilt from the new host scheme's terms, and the placeholder
			// just empties it.
			model.envComboBox.removeAllItems();
			scheme.getLink().fillCombo(model.envComboBox, 0, false);
		}
		else {
			scheme.setLink(null);
			model.envComboBox.removeAllItems();
		}
		// Every row is refreshed, since all the host columns depend on the link.
		model.fireTableDataChanged();
	}

	@Override
	void add() 
	{
		if (JOptionPane.showConfirmDialog(this, "Add '"+scheme.getName()+"' scheme to database?", getTitle(), JOptionPane.YES_NO_OPTION)!=JOptionPane.OK_OPTION) return;
		try {
			String schemeName=scheme.getName();
			// While db already holds a scheme under the current name, the user is asked for
			// another one. Cancel returns with nothing added, and each answer renames the donor
			// scheme and its label before the next check.
			while(db.getEnvScheme(schemeName)!=null)
			{
				schemeName=(String) JOptionPane.showInputDialog(this,
					"A scheme of the name '"+scheme.getName()+
					   "' already exists in the database. \n"
							+ "Add new scheme with different name?", getTitle(),
					JOptionPane.INFORMATION_MESSAGE, null, null, scheme.getName());
				if (schemeName==null) return; // cancelled
				scheme.setName(schemeName);
				updateDonorName(schemeName);
			}
			// The copy is added and committed, linked to itself, and the host list is rebuilt from
			// db.
			EnvScheme dbScheme=EnvScheme.createCopy(scheme, db);
			db.addEnvScheme(dbScheme);
			db.commit();
			dbScheme.setLink(dbScheme);
			setHostSchemes();
		} 
		catch(SBPermissionException pe) {
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} 
		catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}
		catch(RuntimeException re) {
			StackError.showStackError("", re);
		}		
	}

	@Override
	void closeWindow() 
	{
		// In wizard mode the user confirms leaving first.
		if (inWizard) {
			int opt=JOptionPane.showConfirmDialog(this, "Exit guided import?", getTitle(), JOptionPane.YES_NO_OPTION);
			if (opt!=JOptionPane.YES_OPTION) return;
		}
		// every term that occurs must be matched, otherwise the scheme is unmatched
		for(int i=0; i<scheme.getNClasses();i++) {
			// Any occurring term without a host match makes the user choose between unlinking the
			// scheme and staying open; one prompt covers all such terms.
			if (scheme.getLinkTerm(i+1)==null&&scheme.getNoccs(i+1)>0) {
				if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", getTitle(), JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
				scheme.setLink(null);
				break;
			}
		}
		dispose();
	}
	
	@Override
	void OK() 
	{
		// In wizard mode OK is refused until a host scheme is linked.
		if (inWizard&&scheme.getLink()==null) {
			JOptionPane.showMessageDialog(this, "You must match or add this scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		/*
		 * Check identicality
		 */
		boolean hasUnmatchedClasses=false;
		boolean hasNonIdenticalMatches=false;
		DialogMatchEnvSchemeOptions opts=null;
		// Only terms that occur count. An occurring term with no host term is unmatched, and one
		// whose host term differs ignoring case is non-identical; either case opens the options
		// dialog.
		for(int i=0; i<scheme.getNClasses();i++) {
			if (scheme.getNoccs(i+1)>0) {
				if (scheme.getLinkTerm(i+1)==null)
					hasUnmatchedClasses|=true;
				else if (!scheme.getLinkTerm(i+1).equalsIgnoreCase(scheme.getTerm(i+1)))
					hasNonIdenticalMatches|=true;
			}
		}
		int createComments=0;
		if (hasUnmatchedClasses||hasNonIdenticalMatches) {
			opts=new DialogMatchEnvSchemeOptions(this);
			opts.setLocationRelativeTo(this);
			opts.setVisible(true);
			// Cancelling the options dialog leaves this dialog open with nothing changed. Option 0
			// unlinks the scheme, so the remapping below is skipped, and options 1 and 2 become
			// the comment level.
			if (!opts.isOK) return;
			switch (opts.selectedOption) {
				case 0: // unmatch scheme
					scheme.setLink(null);
					break;
				case 1: // unmatched comments
					createComments=1;
					break;
				case 2: // all comments
					createComments=2;
					break;
			}
		}
		if (scheme.getLink()!=null)
			try {
				// The wait cursor is reset in finally, even on error.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// re-map all matched entries in all wells 	
				Iterator<Well> wit=ws.getWellIterator();
				while(wit.hasNext()) {
					Well well=wit.next();
					java.util.List<AnalystHeader> selectedAnalystHeaders=null;
					Iterator<AnalystHeader> ait=well.getAnalystHeaderIterator();
					while(ait.hasNext())
					{
						AnalystHeader header=ait.next();
						if (header.getEnvSchID()>0&&header.getEnvSchID()==scheme.getID()) {
							if (selectedAnalystHeaders==null)
								selectedAnalystHeaders=new LinkedList<AnalystHeader>();
							selectedAnalystHeaders.add(header);
						}
					}
					EnvScheme.EnvComment envComment=null;
					Iterator<Sample> sit=well.getSamples().iterator();
					while(sit.hasNext()) {
						Sample sample=sit.next();
						Iterator<Smpdtl> dit=sample.getSmpdtls().iterator();
						while(dit.hasNext()) {
							Smpdtl smpdtl=dit.next();
							if (selectedAnalystHeaders!=null) {
								for(AnalystHeader header: selectedAnalystHeaders) {
									if (header==smpdtl.getHeader()) {
										if (smpdtl.getProximal()>0) {
											// Each index is looked up through the donor scheme's
											// link before it is overwritten, and an unmatched term
											// becomes 0.
											Integer termIndex=scheme.getLinkTermIndex(smpdtl.getProximal());
											if (createComments>0) {
												try {
													// The comment is built before the proximal index is
													// overwritten. Host terms (null where unmatched) and
													// donor terms for both indices are joined, and the
													// donor text is appended to the note with a leading
													// comma only when it is non-null and differs
													// ignoring case, at either comment level.
													String dbTerm= EnvScheme.getTermString(new String[]{
														 termIndex!=null?scheme.getLinkTerm(smpdtl.getProximal()):null,
														 scheme.getLinkTermIndex(smpdtl.getDistal())!=null?scheme.getLinkTerm(smpdtl.getDistal()):null});
													String wsTerm=EnvScheme.getTermString(new String[]{
														scheme.getTerm(smpdtl.getProximal()),
														scheme.getTerm(smpdtl.getDistal())});
													if (wsTerm!=null&&!StringUtils.equalsIgnoreCase(dbTerm,wsTerm)) {
														smpdtl.appendNote(","+wsTerm);
													}
												} catch (Exception ex) {
													java.util.logging.Logger.getLogger(DialogMatchEnvScheme.class.getName()).warning("Error constructing comment: "+ex);
												}															
											}
											smpdtl.setProximal(termIndex!=null?termIndex:0);
										}
										if (smpdtl.getDistal()>0) {
											Integer termIndex=scheme.getLinkTermIndex(smpdtl.getDistal());
											smpdtl.setDistal(termIndex!=null?termIndex:0);
										}
										// After remapping, when a distal term is present, the pair
										// is kept in order with proximal no greater than distal.
										// An unmatched proximal of 0 therefore stays first.
										if (smpdtl.getDistal()>0&&smpdtl.getProximal()>smpdtl.getDistal()) {
											// For example, proximal 4 mapped to 7 and distal 2
											// mapped to 3 end up as 3 and 7.
											int tmp=smpdtl.getProximal();
											smpdtl.setProximal(smpdtl.getDistal());
											smpdtl.setDistal(tmp);
										}
										break;
									}
								}
							}
						}
					}
					// Notes may have changed, so the well's status is recomputed; wells from ws
					// are cast to WsWell here.
					if (createComments>0)
						((WsWell)well).updateStatus();
				}
				// The scheme updates itself from its link at the chosen comment level.
				if (scheme.updateSchemeFromLink(createComments))
					envCommentsAdded=true;
			} catch (InvalidFieldException 
					| SQLException 
					| SBException e) {
				// On failure the error is shown and the dialog stays open without setOK.
				StackError.showStackError("Error", e);
				return;
			}
			finally {
				setCursor(Cursor.getDefaultCursor());
			}
		setOK();
	}

	/**
	 * Adds one occurrence for env unless the set already holds it. Values from 1 to getNClasses
	 * are counted, 0 is skipped silently, and any other value is printed to standard output and
	 * not counted.
	 */
	private void setSchemeNocc(EnvScheme scheme, java.util.HashSet<Integer> set, int env)
	{
		if (set.add(env)) {
			if (env>0&&env<=scheme.getNClasses())
				scheme.setNoccs(env, scheme.getNoccs(env)+1);
			else if (env!=0)
				System.out.println("Env zone scheme reference invalid: "+env);
		}
	}

	@Override
	String getHelpPage() {
		return "dialogmatchenvscheme.html";
	}
}
