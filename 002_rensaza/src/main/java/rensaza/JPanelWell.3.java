package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.util.ui.table.TableUtils;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoManager;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.SampleLithology;
import model3.Smpdtl;
import model3.Well;
import model3.WellHeader;
import model3.WellInterp;
import util.SBException;
import util.exception.StackError;

public class JPanelWell extends JPanel implements Observer {

	  final FrameSamples parent;
	  final Well well;
          private final SBdb sbdb;
	  FrameWellChartsDetached chartsFrameDetached = null;
	  char units;
	  private String analystString = null;
	  private int analyNo = 0;
	  private final TableModelSamples tableModelSamples = new TableModelSamples(false);
	  final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
	  final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
	  private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
	  private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
	  final UndoManager undoManagerOccs;
	  final JPanelWellInterp jPanelInterpretations;
          private final JPanelCharts jPanelCharts;
	  private int insertPrevLookback = 0;
	  private static String insertPrevButtonLabel;
	  private boolean splitColumnsDisplayed = false;
	  private JButton jButtonDeleteOccurences;
	  private JButton jButtonOccComment;
	  private JButton jButtonOccEdit;
	  private JButton jButtonOccEvent;
	  private JButton jButtonOccInsertPrev;
	  private JCheckBox jCheckBoxBarren;
	  private JComboBox jComboBoxAnalysisNumber;
	  private JComboBox jComboBoxAnalyst;
	  private JLabel jLabelNtaxa;
	  private JLabel jLabelNtaxaInSitu;
	  private JLabel jLabelNtaxaTotal;
	  private JLabel jLabelnAnalyses;
	  private JPanel jPanelAnalyses;
	  private JPanel jPanelOccurences;
	  private JTabbedPane jTabbedPaneSampleData;
	  private JTable jTableAnalyses;
	  private JTable jTableOccurrences;
	  private JTable jTableSamples;
	  private JTextField jTextFieldAnalyst;
	  private JTextField jTextFieldDiscipline;
	  private JTextField jTextFieldSample;

    /**
     * Detach the chart tab into its own frame, creating the frame if needed,
     * and show it.
     *
     * @return true if the detached frame was newly created
     */
    boolean detachChartTab() {
        // The charts panel is prepared and removed from this panel only on the first detach; later
        // calls just show the existing frame again.
        boolean ret = false;
        if (chartsFrameDetached == null) {
            jPanelCharts.stateChanged();
            jPanelCharts.hideBlockPropertiesDialog();
            // Create the new frame
            chartsFrameDetached = new FrameWellChartsDetached(this, jPanelCharts);
            // remove the chart panel altogether
            this.remove(jPanelCharts);
            ret = true;
        }
        chartsFrameDetached.setLocationRelativeTo(this);
        chartsFrameDetached.setVisible(true);
        return ret;
    }
		  
	  @Override
	  public void update(Observable o, Object a) {
		  // Observable callbacks may come from any thread; Swing models and components are updated
		  // only on the event dispatch thread.
		  if (SwingUtilities.isEventDispatchThread()) {
			  doUpdate(o, a);
		  } else {
			  final Observable obs = o;
		  final Object arg = a;
			  SwingUtilities.invokeLater(new Runnable() {

				  @Override
				  public void run() {
					  doUpdate(obs, arg);
				  }
			  });
		  }
	  }

    private void doUpdate(Observable obs, Object arg) {
        JPanelWell thisPanel = this;

        if (obs instanceof Well && obs == well) {
            if (arg instanceof WellInterp) {
                // do nothing
            } else if (arg instanceof WellHeader) {
                parent.setWellTabTitle(well);
            } else if (arg instanceof AnalystHeader) {
                AnalystHeader hdr = (AnalystHeader) arg;
                // New analyst numbers and analysts are added to the filter combos only if absent,
                // keeping each entry unique.
                if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
                    comboModelAnalyNo.addElement(hdr.getAnalyNumber());
                    jComboBoxAnalysisNumber.repaint();
                }
                try {
                    if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) {
                        comboModelAnalyst.addElement(hdr.getAnalyst());
                        jComboBoxAnalyst.repaint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arg instanceof Smpdtl) {
                // Occurrence images are dropped and the table refreshed only when the changed
                // analysis is the one shown on the visible occurrences tab; any other analysis
                // change just reloads the analyses list.
                if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences
                        && (Smpdtl) arg == tableModelOcc.smpdtl) {
                    tableModelOcc.clearCachedImagesForCurrentSmpdtl();
                    tableModelOcc.fireTableDataChanged();
                } else {
                    refreshAnalyses();
                }
            } else if (arg instanceof Sample || arg == Sample.class) {
                tableModelSamples.fireTableDataChanged();
                refreshAnalyses();
                try {
                    setSampleLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arg == model3.SampleLithology.class) {
                tableModelSamples.fireTableDataChanged();
            } else {
                tableModelSamples.fireTableDataChanged();
                refreshAnalyses();
                try {
                    setSampleLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (obs instanceof Smpdtl && obs == tableModelOcc.smpdtl) {
            tableModelOcc.fireTableDataChanged();
            Smpdtl smpdtl = tableModelOcc.smpdtl;
            try {
                jTextFieldAnalyst.setText(smpdtl.getAnalystAbr() + "/" + smpdtl.getHeader().getAnalyNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check box is set only when it differs, so an unchanged barren flag causes no
            // further change event from the box.
            if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
            }
            setNTaxaText(smpdtl);
            updateTotals();
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses) {
                refreshAnalyses();
            }
        } else if (obs instanceof Sample) {
            refreshAnalyses();
        } else if (obs instanceof WellInterp && obs == jPanelInterpretations.getInterp()
                && arg instanceof Biocom) {
            updateComments();
        }
    }

	  void setNTaxaText() {
		  setNTaxaText(getSmpdtl());
	  }
	  
	  void setNTaxaText(Smpdtl smpdtl) {
		  if (smpdtl != null) {
			  String text = "<html><b>Taxa: </b>" + smpdtl.getNOccs() + "</html>";
			  jLabelNtaxa.setText(text);
              int inSitu;
              // The in-situ label is shown only when the in-situ count differs from the total taxa
              // count.
              if ((inSitu = smpdtl.getNOccs(true)) != smpdtl.getNOccs()) {
                  text = "<html><b>In situ: </b>" + inSitu + "</html>";
                  jLabelNtaxaInSitu.setVisible(true);
                  jLabelNtaxaInSitu.setText(text);
              } else
                  jLabelNtaxaInSitu.setVisible(false);
              text = "<html><b>Total: </b>" + smpdtl.getTotalCount(parent.getTotExRwCv());
              // The picklist totaliser is appended as a target only when positive, e.g. "Total:
              // 150/300".
              if (parent.getPicklistTotaliser() > 0)
                  text += "/" + parent.getPicklistTotaliser();
              text += "</html>";
              jLabelNtaxaTotal.setText(text);
		  }
	  }
      
      void updateTotExRwCv() {
              setNTaxaText();
              updateTotals();
              tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());
      }
	  
	  private void refresh() {
		  // Registering the same observer again leaves one registration, since Observable ignores
		  // an observer it already has.
		  well.addObserver(this);
		  setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		  try {
			  tableModelSamples.setSamples(well, this);
			  // Zero char, null analyst and zero number load every analysis of the well,
			  // unfiltered.
			  tableModelAnalyses.setSmpdtls(well, well.getAnalyses((char)0, null, 0), this);
			  fillAnalystCombo();
		  } catch (Exception e) {
			  StackError.showStackError("Error loading samples", e);
		  }
		  tableModelSamples.fireTableDataChanged();
		  tableModelAnalyses.fireTableDataChanged();
				  try {
					  jPanelInterpretations.fillBioSchemeCombo();
				  } catch (Exception e) {
					  StackError.showStackError("Error loading samples", e);
				  }
		  setCursor(Cursor.getDefaultCursor());
	  }
	  
	  void setUnits(char units) {
		  // Only the codes 'M' and 'F' are accepted, and tables are rebuilt only on a real change.
		  if ((units == 'M' && this.units != 'M') || (units == 'F' && this.units != 'F')) {
			  this.units = units;
			  tableModelSamples.setUnits(units);
			  TableUtils.updateTableColumnNames(jTableSamples);
			  tableModelSamples.fireTableDataChanged();
			  tableModelAnalyses.units = units;
			  TableUtils.updateTableColumnNames(jTableAnalyses);
			  tableModelAnalyses.fireTableDataChanged();
			  jPanelInterpretations.setUnits(units);
		  }
	  }
	  
	  void setBarren(boolean barren) {
		  jCheckBoxBarren.setSelected(barren);
	  }

	  /**
	   * Index 0 of both combos is the "<all>" entry; resetting analyNo to 0 and analystString to
	   * empty matches that selection.
	   */
	  private void fillAnalystCombo() throws SQLException, SBException {
		  comboModelAnalyst.removeAllElements();
		  comboModelAnalyst.addElement("<all>");
		  comboModelAnalyNo.removeAllElements();
		  comboModelAnalyNo.addElement("<all>");
		  List<AnalystHeader> hdrs = well.getAnalystHeaders();
		  for (AnalystHeader hdr : hdrs) {
			  if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0)
				  comboModelAnalyst.addElement(hdr.getAnalyst());
			  if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0)
				  comboModelAnalyNo.addElement(hdr.getAnalyNumber()); }
		  jComboBoxAnalyst.updateUI();
		  jComboBoxAnalyst.setSelectedIndex(0);
		  jComboBoxAnalysisNumber.setSelectedIndex(0);
		  analyNo = 0;
		  analystString = "";
	  }
	 	  
	  boolean addAnalysis(boolean fromSampleTab) {
		  // check user has write permission
		  try {
			  if (!well.canWrite(sbdb, null)) {
				  JOptionPane.showMessageDialog(this, 
						  well.getDeniedReason(sbdb, "add analyses", "well", false),
						  parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				  return false;
			  }
		  } catch (SQLException sql) {
			  FrameRensaza.showStackError("SQL Error", sql, sbdb);
			  return false;
		  }
		  try {
			  Sample sample = null;
			  List<Sample> samples = null;
			  // From the analyses tab with exactly one analysis selected, that analysis's sample
			  // is used; otherwise the sample comes from the samples table or a selection dialog.
			  if (fromSampleTab || jTableAnalyses.getSelectedRowCount() != 1) {
				  if (jTableSamples.getSelectedRowCount() < 1) {
					  DialogSelectSample samplesDialog = new DialogSelectSample(parent, true, sbdb, well, null, units);
					  samplesDialog.setLocationRelativeTo(this);
					  samplesDialog.setVisible(true);
					  if (!samplesDialog.isOK())
						  return false;
					  sample = samplesDialog.selection;
				  } else if (jTableSamples.getSelectedRowCount() == 1) {
					  sample = (Sample)tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));						
				  } else {
					  samples = new LinkedList<Sample>();
					  int[] selection = jTableSamples.getSelectedRows();
					  for (int index = 0; index < selection.length; index++)
						  samples.add((Sample)tableModelSamples.getSamples().get(
								  jTableSamples.convertRowIndexToModel(selection[index])));
				  }
			  } else {
				  Smpdtl smpdtl = (Smpdtl)tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
				  sample = smpdtl.getSample();
			  }
			  AnalystHeader analyHdr;
			  Discipline currentDiscID = getDiscipline();
			  // The analyst header dialog is shown unless discipline, analyst and a non-zero
			  // analysis number are all fixed by the filter combos.
			  if (currentDiscID == null || analystString == null || analystString.length() == 0 || analyNo == 0) {
				  DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
				  dialogAnalystHeaders.setLocationRelativeTo(parent);
				  dialogAnalystHeaders.setVisible(true);
				  if (dialogAnalystHeaders.selection == null)
					  return false;
				  analyHdr = dialogAnalystHeaders.selection;
			  } else {
				  analyHdr = well.getAnalystHeader(analystString, currentDiscID.getChar(), analyNo, true);
			  }
			  // A single sample goes through the analysis dialog; several selected samples get
			  // blank prepared analyses added directly.
			  if (samples == null) {
				  DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, null, analyHdr, units);
				  dialog.setLocationRelativeTo(parent);
				  dialog.setVisible(true);
				  if (dialog.isOK) {
					  tableModelSamples.fireTableDataChanged();
					  setSelectedSample(sample);
					  setSelectedAnalysis(sample, dialog.smpdtl);
					  return true;
				  } else {
					  return false;
				  }
			  } else {
				  // don't add analyses for samples that are already analysed
				  for (Sample toAdd : samples) {
					  // Samples that already have an analysis under this header are skipped, so
					  // repeating the action adds no duplicates.
					  if (toAdd.getAnalysis(analyHdr.getAnalyID()) == null) {
						  toAdd.addDtl(well.getWellID(), analyHdr, Smpdtl.AnalysisType.PREPARED,
								  "", "", "", "", 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0);
						  sample = toAdd;
					  }
				  }
				  // Sample is still null only when every selected sample was skipped.
				  if (sample == null) {
					  JOptionPane.showMessageDialog(parent,
							  "Analyses already exist - no new analyses added", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					  return false;
				  }
				  // One commit covers all added analyses; any SQL or SB error rolls the whole
				  // batch back.
				  sbdb.commit();
				  // Only the last sample given an analysis is notified directly; the well
				  // notification with Smpdtl.class reaches the rest.
				  sample.notifyObservers();
				  well.setDataChanged();
				  well.notifyObservers(Smpdtl.class);
				  tableModelSamples.fireTableDataChanged();
			  }
		  } catch (SQLException | SBException ex) {
			  sbdb.doRollback();
			  FrameRensaza.showStackError("Error adding analyses", ex, sbdb);
			  return false;
		  } catch (RuntimeException re) {
			  StackError.showStackError("", re);
			  return false;
		  }
		  return true;
	  }
	  
	  void editAnalysis() {
		  if (jTableAnalyses.getSelectedRowCount() != 1) {
			  JOptionPane.showMessageDialog(this,
					  "Select one analysis from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			  return;
		  }
		  Smpdtl smpdtl = (Smpdtl)tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
		  Sample sample = smpdtl.getSample();
		  try {
			  DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, smpdtl, smpdtl.getHeader(), units);
			  dialog.setLocationRelativeTo(this);
			  dialog.setVisible(true);
			  // The dialog's analysis is reselected by finding its position in the model, then
			  // mapping it to the view index; a missing one gives -1 and no selection.
			  int index = jTableAnalyses.convertRowIndexToView(tableModelAnalyses.getSmpdtls().indexOf(dialog.smpdtl));
			  if (index >= 0) {
				  jTableAnalyses.getSelectionModel().setSelectionInterval(index, index);
			  }
		  } catch (SQLException | SBException | RuntimeException ex) {
			  SbugsExceptionHandler.showStackError(ex, null);
		  }
	  }

    WellInterp getInterp() {
        return jPanelInterpretations.getInterp();
    }

    void selectDefaultVersion() {
        jPanelInterpretations.loadDefaultVersion();
    }

    Well getWell() {
        return well;
    }
	private void refreshAnalyses() {
          try {
			  // The selected analysis is captured before the list is replaced, so the same object
			  // can be reselected afterwards, if it is still in the filtered list.
			  Smpdtl selected = null;
			  if (jTableAnalyses.getSelectedRow() >= 0)
				  selected = (Smpdtl)tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
			  tableModelAnalyses.setSmpdtls(well, well.getAnalyses(getDiscID(), analystString, analyNo), this);
			  tableModelAnalyses.fireTableDataChanged();
			  // If the new filter excludes the analysis being edited, the occurrences table is
			  // emptied and its unsaved rows are discarded without asking the user.
			  if (tableModelOcc.smpdtl != null && tableModelAnalyses.getSmpdtls().indexOf(tableModelOcc.smpdtl) < 0) {
				  // if analysis currently being edited is no longer in the filtered set then deselect it
				  tableModelOcc.smpdtl = null;
				  tableModelOcc.unsaved = null;
			  }
			  tableModelOcc.fireTableDataChanged();
			  jLabelnAnalyses.setText(tableModelAnalyses.getSmpdtls().size() + " Analyses");
			  if (selected != null) {
				  int index = tableModelAnalyses.getSmpdtls().indexOf(selected);
				  if (index >= 0)
					  jTableAnalyses.setRowSelectionInterval(jTableAnalyses.convertRowIndexToView(index),
							  jTableAnalyses.convertRowIndexToView(index));
			  }
		  } catch (SQLException | SBException ex) {
			  ex.printStackTrace();
		  }
	  }

	  // model columns 8 to 11 hold the coarse, medium, fine and agglutinated split counts
	  private void setSplits(Smpdtl smpdtl) {
		  TableColumnModel columns = jTableOccurrences.getColumnModel();
		  TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(8));
		  TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(9));
		  TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(10));
		  TableColumn aggCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(11));
		  // Split columns are collapsed to zero width unless split mode is on in the parent or the
		  // analysis has split counts; the medium column then serves as the single Counts column.
		  if (!parent.isCMF() && (smpdtl == null || !smpdtl.hasSplitCountData())) {
			  coarseCol.setMinWidth(0);
			  coarseCol.setMaxWidth(0);
			  coarseCol.setResizable(false);
			  fineCol.setMinWidth(0);
			  fineCol.setMaxWidth(0);
			  fineCol.setResizable(false);
			  aggCol.setMinWidth(0);
			  aggCol.setMaxWidth(0);
			  aggCol.setResizable(false);
			  mediumCol.setHeaderValue("Counts");
			  splitColumnsDisplayed = false;
		  } else if (!splitColumnsDisplayed) {
			  // Restored split columns take the medium column's maximum width as their limit.
			  int maxwidth = columns.getColumn(9).getMaxWidth();
			  coarseCol.setMaxWidth(maxwidth);
			  coarseCol.setMinWidth(15);
			  coarseCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[8]);
			  coarseCol.setResizable(true);
			  fineCol.setMaxWidth(maxwidth);
			  fineCol.setMinWidth(15);
			  fineCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[10]);
			  fineCol.setResizable(true);
			  aggCol.setMinWidth(15);
			  aggCol.setMaxWidth(maxwidth);
			  aggCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[11]);
			  aggCol.setResizable(true);
			  mediumCol.setHeaderValue(TableModelOccurrences.columnTitles[9]);
			  splitColumnsDisplayed = true;
		  }
	  }

    private boolean showOccurrences() {
        if (tableModelAnalyses.getRowCount() > 0) {
            int row = jTableAnalyses.getSelectedRow();
            if (row < 0) {
                row = 0;
                jTableAnalyses.setRowSelectionInterval(row, row);
            }
            Smpdtl smpdtl = (Smpdtl) tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
            // Switching to a different analysis resets the insert-previous lookback and label;
            // reloading the same analysis keeps them and never prompts about unsaved rows.
            if (tableModelOcc.smpdtl != null && smpdtl != tableModelOcc.smpdtl) {
                // check to see if there are unsaved occurrences, ask user if they want to continue
                // and lose unsaved occurrences
                if (tableModelOcc.unsaved != null && !tableModelOcc.unsaved.isEmpty()) {
                    String msg = "You will lose all unsaved occurrences in analysis '"
                            + tableModelOcc.smpdtl.getSample().toString(well.getWellUnits(), true, false) + " "
                            + tableModelOcc.smpdtl.getHeader() + " "
                            + SBdb.getDiscAbr(tableModelOcc.smpdtl.getDiscID()) + "'\nContinue?";
                    // Any answer but Yes, including closing the dialog, leaves the current
                    // analysis and its unsaved occurrences in place and returns false.
                    if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return false;
                    } else {
                        tableModelOcc.unsaved = null;
                    }
                }
                jButtonOccInsertPrev.setText(insertPrevButtonLabel);
                insertPrevLookback = 0;
            }
            try {
                smpdtl.load(well.getWellID());
                jTextFieldDiscipline.setText(SBdb.getDiscAbr(smpdtl.getDiscID()));
                jTextFieldSample.setText(smpdtl.getSample().toString(units));
                jTextFieldAnalyst.setText(smpdtl.getAnalystAbr() + "/" + smpdtl.getHeader().getAnalyNumber());
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
                // The occurrences model must point at the new analysis before setSplits and the
                // totals run, since both read from it.
                tableModelOcc.smpdtl = smpdtl;
                tableModelOcc.well = this.well;
                setSplits(smpdtl);
                tableModelOcc.fireTableDataChanged();
                jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
                setNTaxaText(smpdtl);
                updateTotals();
                // The panel is observed weakly, so a loaded analysis does not keep this panel
                // reachable.
                smpdtl.addWeakObserver(this);
                for (JPanelPicklist picklist : parent.getPicklists()) {
                    picklist.setAbnScheme();
                    picklist.resetSampleTotalMessage();
                }
                parent.setOverlayTotaliser();
                updateComments();
                // Undo history from a previous analysis is dropped so edits cannot be undone
                // against the wrong analysis.
                undoManagerOccs.discardAllEdits();
                setUndoTooltips();
                boolean enableOccButtons = true;
                // Occurrence editing buttons are disabled when the database restricts this
                // discipline; they are re-enabled on the next load of an unrestricted analysis.
                if (sbdb.restrictedToDiscID(smpdtl.getDiscID()))
                    enableOccButtons = false;
                jButtonOccComment.setEnabled(enableOccButtons);
                jButtonOccEdit.setEnabled(enableOccButtons);
                jButtonOccEvent.setEnabled(enableOccButtons);
                jButtonDeleteOccurences.setEnabled(enableOccButtons);
                return true;
            } catch (SQLException ex) {
                FrameRensaza.showStackError("SQL Error", ex, sbdb);
            } catch (SBException ex) {
                StackError.showStackError("Error", ex);
            }
        } else {
            jTextFieldDiscipline.setText("");
            jTextFieldSample.setText("No analyses");
            jTextFieldAnalyst.setText("");
            jLabelNtaxa.setText("");
            jCheckBoxBarren.setSelected(false);
            tableModelOcc.smpdtl = null;
            tableModelOcc.fireTableDataChanged();
            setNTaxaText(null);
            // This assumes the parent has at least one picklist; an empty list makes get(0) throw.
            JPanelPicklist picklist = parent.getPicklists().get(0);
            if (picklist != null) {
                picklist.resetSampleTotalMessage();
            }
            return true;
        }
        // Reached only when loading the analysis failed and the error has been shown.
        return false;
    }

}
