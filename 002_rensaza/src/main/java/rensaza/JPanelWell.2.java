package rensaza;
import com.stratadata.model3.well.analysis.Situation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;
import model3.WellInterp;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import util.exception.StackError;

public class JPanelWell extends javax.swing.JPanel implements Observer{
    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    FrameWellChartsDetached chartsFrameDetached = null;
    char units;
    private Biocom biocom;
    
    private OverlayWebServer overlayServer=null;
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final UndoManager undoManagerOccs; 
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableSamples;
    private JTextArea jTextAreaComment;


    private class UndoAction extends AbstractAction {

        private boolean undo;

        UndoAction(boolean undo) {
            this.undo = undo;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            // One key binding serves two undo stacks: it acts on whichever tab is showing, and
            // does nothing on any other tab.
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
                new UndoRedoAction(undo, jPanelCharts).actionPerformed(e);
            } else if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
                new UndoOccsAction(undo).actionPerformed(e);
            }
        }
    }
    void mergeAnalyses() {
        if (jTableAnalyses.getSelectedRowCount()<1) {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            if (well.canWrite(sbdb,null)==false) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb,"merge analyses", "well", false), "Move Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        LinkedList<Smpdtl> smpdtls = new LinkedList<>();
        int[] selection=jTableAnalyses.getSelectedRows();
        AnalystHeader hdr=null;
        for (int i:selection) {
            Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            // Every selected analysis has to belong to a single suite. Headers are compared by
            // reference, so the same suite means the same AnalystHeader object.
            if (hdr==null) {
                hdr=smpdtl.getHeader();
            } else if (hdr!=smpdtl.getHeader()) {
                JOptionPane.showMessageDialog(parent, "You must select analyses from the same suite.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            smpdtls.add(smpdtl);
        }
        try {
            DialogAnalystHeaders dialog=new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection==null) return; // user has cancelled
            AnalystHeader newHdr=dialog.selection;
            if (newHdr==hdr) {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // make sure each sample has both target and current set
            for (Smpdtl smpdtl:smpdtls) {
                Sample sample=smpdtl.getSample();
                boolean foundExisting=false;
                for (Smpdtl dtl:sample.getSmpdtls()) {
                    if (dtl.getHeader()==newHdr) {
                        foundExisting=true;
                        break;
                    }
                }
                if (foundExisting==false) {
                    JOptionPane.showMessageDialog(parent, "Can't merge - there is no analysis in target set for sample: "+sample, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;                    
                }
            }
            // now do the merges...
            Sample lastSample=null;
            // Commits after each sample. A later failure rolls back only the uncommitted
            // remainder, leaving the earlier merges in place.
            for (Smpdtl smpdtl:smpdtls) {
                Sample sample=smpdtl.getSample();
                sample.mergeDtl(well.getWellID(), smpdtl, newHdr);
                sbdb.commit();
                lastSample=sample;
            }
            // smpdtls is never empty here because at least one row was required, so lastSample is
            // non-null. One notification refreshes the observers for the whole batch.
            lastSample.notifyObservers();
            jTableAnalyses.clearSelection();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            StackError.showStackError("Error", ex);
        } 
    }

    void mergeSamples() {
        if (jTableSamples.getSelectedRowCount()!=2) {
            JOptionPane.showMessageDialog(parent, "Select two contiguous samples from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int[] selection=jTableSamples.getSelectedRows();
        try {
            Sample sample1=tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[0]));
            Sample sample2=tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[1]));
            // confirm contiguous
            if (well.getSamples().indexOf(sample2)!=well.getSamples().indexOf(sample1)+1) {
                JOptionPane.showMessageDialog(parent, "Selected samples are not contiguous in the well. Remove intervening samples if necessary", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // disallow merge if it would create conflicting data
            String reason=well.mergeSampleCheckConflicts(sample1.getSampID(),sample2.getSampID());
            if (reason!=null) {
                JOptionPane.showMessageDialog(this, "Cannot merge these samples without creating conflicting data: "
                        +reason+"\nDelete data before proceeding", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogMergeSamples dialog=new DialogMergeSamples(parent, true, sbdb, units, well, sample1, sample2);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                jTableSamples.clearSelection();
            }
        } catch (SQLException | SBException|RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        }
        
    }

    void mergeAllSamples() {
        try {     
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean merged=true;
            int nMerged=0;
            // Each merge changes the well's sample list, so the scan breaks off and restarts from
            // the start with a fresh list, stopping once a full pass finds nothing to merge. Each
            // merge is committed on its own, so an exception partway through keeps the merges
            // already made.
            while (merged) {
                merged=false;
                List<Sample> samples=well.getSamples();
                // Runs to size()-1 so that i+1 stays in range; an empty list or a single sample
                // runs no iterations.
                for (int i=0; i<samples.size()-1; i++) {
                    Sample sample1=samples.get(i);
                    Sample sample2=samples.get(i+1);
                    if (sample1.getType() == sample2.getType()) {
                        // Absorbs a sample with no top depth into the preceding sample (same type,
                        // with a top depth) when their base depths agree within about 0.0029,
                        // comparing the BigDecimal-like values as doubles. The second sample is
                        // merged into the first, and only the first is notified.
                        if ((sample2.getTopDepth()==null && sample1.getTopDepth()!=null) && (Math.abs(sample1.getBaseDepth().doubleValue()-sample2.getBaseDepth().doubleValue())<0.002899999963119626)) {
                            String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason==null) {
                                well.mergeSamples(sample2, sample1);
                                well.notifyObservers(sample1);
                                well.getDataModel().commit();
                                merged=true;
                                nMerged++;
                                break;
                            }
                        } else if ((sample1.getBaseDepth()==null && sample2.getBaseDepth()!=null) && (Math.abs(sample1.getTopDepth().doubleValue() - sample2.getTopDepth().doubleValue()) < 0.002899999963119626)) {
                            String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample1, sample2);
                                well.notifyObservers(sample2);
                                well.getDataModel().commit();
                                merged=true;
                                nMerged++;
                                break;
                            }
                        }
                    }
                }               
            }
            JOptionPane.showMessageDialog(parent, nMerged+" sample(s) merged.", "Sample merge", JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException | SBException | SBPermissionException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    List<Smpdtl> getSelectedSmpdtls() {
        List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
        List<Smpdtl> selected = new LinkedList<>();
        int[] rows = jTableAnalyses.getSelectedRows();
        for (int row : rows) {
            selected.add(smpdtls.get(jTableAnalyses.convertRowIndexToModel(row)));
        }
        return selected;
    }

    void openOverlay() {
        try {
            // get the selected Smpdtl
            Smpdtl smpdtl=null;
            if (jTableAnalyses.getSelectedRowCount()==1) {
                smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            }
            // Only one overlay frame is allowed per parent. Its undo edits feed the same undo
            // manager as the occurrences table.
            if (parent.parent.getFrameOverlay()==null) {
                // get user to select an overlay
                DialogOverlays dialog=new DialogOverlays(parent, parent.parent, true, sbdb, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.selection==null) return; // cancelled
                dialog.selection.load();
                FrameOverlay frameOverlay=new FrameOverlay(parent.getParent().getAltGC(), parent.getParent(), sbdb,well, smpdtl, dialog.selection, parent.isCMF(), parent);
                parent.parent.setFrameOverlay(frameOverlay);
                parent.parent.getFrameOverlay().setExtendedState(Frame.MAXIMIZED_BOTH);    
                frameOverlay.getUndoSupport().addUndoableEditListener(undoManagerOccs);
                parent.setOverlayTotaliser();
            } else {
                JOptionPane.showMessageDialog(this, "An overlay is already in use - close before reopening", "Close Overlay", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            StackError.showStackError("Error", ex);
        }

    }

    void openOverlayBrowser() {
        try {
            // A running server has to be closed before a new one is made, because only one
            // reference is held.
            if (overlayServer!=null) {
                int ret = JOptionPane.showConfirmDialog(parent, "An overlay server is already in use - restart?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (ret !=JOptionPane.YES_OPTION)
                    return;               
                overlayServer.close();
                overlayServer=null;
            }            
            // get user to select an overlay
            DialogOverlays dialog=new DialogOverlays(parent, parent.parent, true, sbdb,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection==null) return; // cancelled
            dialog.selection.load();
            
            // get portno and server options
            DialogOverlayWeb dialogWeb=new DialogOverlayWeb(parent, true, sbdb, dialog.selection);
            dialogWeb.setLocationRelativeTo(this);
            dialogWeb.setVisible(true);
            if (dialogWeb.isOk==false) return; // cancelled
            overlayServer=new OverlayWebServer(dialogWeb.portNo,dialogWeb.textSize,dialogWeb.useSounds,sbdb,parent,this, dialog.selection);
            JOptionPane.showMessageDialog(parent, "Server started, use the following address in your browser:\nhttp://" + dialogWeb.myIp + ":" + dialogWeb.portNo, "StrataBugs overlay server", JOptionPane.INFORMATION_MESSAGE);
            overlayServer.getUndoSupport().addUndoableEditListener(undoManagerOccs);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    void closeOverlayServer() {
        if (overlayServer==null) return;
        overlayServer.close();
        overlayServer=null;
    }

    private void updateOverlay() {
        if (parent.parent.getFrameOverlay()==null) return;
        if (jTableAnalyses.getSelectedRow()>=0) {
            Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            parent.parent.getFrameOverlay().setSmpdtl(well, smpdtl);
            // Registers a weak observer so this panel reacts to changes in the analysis shown in
            // the overlay.
            smpdtl.addWeakObserver(this);
        } else {
            parent.parent.getFrameOverlay().setSmpdtl(well, null);
        }
    }

    private void updateComments() {
        // display comments for selected analysis and occurrences type
        String comment="Double-click to add a biostratigraphic comment...";
        Color foreground=Color.GRAY;
        jTextAreaComment.setEditable(false);
        try {
            Smpdtl smpdtl=tableModelOcc.smpdtl;
            WellInterp interp=jPanelInterpretations.getInterp();
            if (interp==null) {
                comment="No interpretation loaded";
            }else if (smpdtl!=null) {
                char occDiscID=smpdtl.getDiscID();
                Iterator<Biocom> it=interp.getComments(occDiscID).iterator();
                biocom=null;
                while (it.hasNext()) {
                    Biocom b=it.next();
                    // Finds the comment whose top sample is this analysis's sample and whose
                    // analyst is the suite's analyst. Both comparisons are by reference. Only a
                    // matching comment is editable; otherwise the grey placeholder text stays
                    // read-only.
                    if (b.getTopSample()==smpdtl.getSample() && b.getAnalyst()==smpdtl.getHeader().getAnalystUsrid()) {
                        biocom=b;
                        break;
                    }
                }
                if (biocom!=null) {
                    comment=biocom.getText();
                    foreground=Color.BLACK;
                    jTextAreaComment.setEditable(true);
                }
            }
        } catch (Exception sb) {
            sb.printStackTrace();
        }
        jTextAreaComment.setText(comment);
        jTextAreaComment.setForeground(foreground);
    }

    void sampleWeight() {
        if (jTableAnalyses.getSelectedRowCount()<1) {
            JOptionPane.showMessageDialog(this, "Select at least one sample analysis.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selection=jTableAnalyses.getSelectedRows();
        String weightString=JOptionPane.showInputDialog(parent, "Enter sample weight for all selected analyses: ");
        // A cancelled prompt or empty input does nothing. Input that is not a number throws
        // NumberFormatException, which is not caught here.
        if (weightString==null || weightString.length()==0) return;
        try {
            float weight=Float.parseFloat(weightString);
            Smpdtl last=null;
            for (int i=0; i<selection.length;i++) {
                Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selection[i]));
                // All weights are written before the single commit, so a failure rolls back the
                // whole batch.
                smpdtl.setWeight(sbdb ,well.getWellID(), weight);
                last=smpdtl;
            }
            if (last!=null) {
                last.notifyObservers();
            }
            sbdb.commit();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
        }
    }

    void sampleCopy() {
        if (jTableAnalyses.getSelectedRowCount()!=1) {
            JOptionPane.showMessageDialog(this, "Select a sample analysis to copy into", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Starting a copy throws away any pending unsaved occurrences in the occurrences table.
        if (tableModelOcc.unsaved!=null && tableModelOcc.unsaved.isEmpty()==false) {
            tableModelOcc.unsaved=null; // cancel unsaved occurrences
        }
        // get the Smpdtl selected, and prompt user for another to copy from
        Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        // A load failure is reported, but the copy dialog still opens afterwards.
        try {
            smpdtl.load(well.getWellID());            
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        String smpdtlStrg=smpdtl.getSample().toString(units)+" "+smpdtl.getHeader().toString();
        try {
            DialogSampleCopy dialog=new DialogSampleCopy(parent, true, sbdb, well, smpdtl.getDiscID(), smpdtlStrg, smpdtl.getNOccs()==0);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.isOK) {
                doSampleCopy(dialog.smpdtlFrom, smpdtl, dialog.getKeepAbundance(), dialog.getIgnoreQs(), dialog.getKeepComments(),dialog.getTaxa());
            }
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    private void doSampleCopy(Smpdtl smpdtlFrom, Smpdtl smpdtl, int abnOpt, boolean ignoreQ, boolean keepComments, List<Taxon> taxaToCopy) {
        // do the copy from smpdtlFrom to smpdtl
        try {
            showOccurrences();
            SbugsCompoundEdit edit = null;
            // Option 3 queues builders in the table model's unsaved list rather than inserting
            // rows, so it has no undoable compound edit. With any other option, edit is non-null
            // before it is used further down.
            if (abnOpt!=3 /*do now*/) { 
                edit=new SbugsCompoundEdit("copy occurrences");
            }
            TB:
            for (TaxonOcc fss:smpdtlFrom.getOccurUnsorted()) {
                if (taxaToCopy.contains(fss.getTaxon())==false) continue;
                // Only for unsaved copies: an occurrence already in the target skips the taxon. A
                // match requires the same taxon object, and when ignoreQ is false also equal
                // reworked, questionable and specimen-type values. A duplicate in the unsaved list
                // skips it as well.
                if (abnOpt==3 /*add to unsaved*/) {
                    // check for an exactly equivalent occurrence - skip if exists
                    for (TaxonOcc occ:smpdtl.getOccurUnsorted()) {
                        if (occ.getTaxon()==fss.getTaxon() && (ignoreQ || 
                            (fss.getReworked()==occ.getReworked() &&
                            fss.getQuestionable()==occ.getQuestionable() &&
                            fss.getSpecType()==occ.getSpecType()))) continue TB;
                    }
                    // check for an unsaved occurrence - duplicate taxon - skip if exists
                    if (tableModelOcc.hasUnsaved(fss.getTaxon(),fss.getQuestionable(),fss.getSituation(),fss.getSpecType())) continue TB;   
                }
                // create new occurrence, and add to smpdtl
                String subj;
                int coarse,medium,fine;
                // Options 1, 4 and any unknown value copy the source abundance unchanged. Options
                // 2 and 3 record a present mark "+" with zero counts.
                switch(abnOpt) {
                    case 2: // present
                    case 3: // unsaved
                        subj="+";
                        coarse=0;
                        medium=0;
                        fine=0;
                        break;
                    case 4: // actual
                        subj=fss.getSubAbund();
                        coarse=fss.getCoarse();
                        medium=fss.getMedium();
                        fine=fss.getFine();
                        break;
                    case 1: // normalised
                    default:
                        subj=fss.getSubAbund();
                        coarse=fss.getCoarse();
                        medium=fss.getMedium();
                        fine=fss.getFine();
                        break;
                }
                // With ignoreQ the copy is forced to in-situ, non-questionable, and the marker
                // flag is left at the builder default.
                TaxonOcc.Builder builder=new TaxonOcc.Builder(sbdb, fss.getTaxon(), ignoreQ?Situation.INSITU:fss.getSituation(), ignoreQ?false:fss.getQuestionable(), fss.getSpecType());
                if (!ignoreQ) {
                    builder.marker(fss.isMarker());
                }
                if (keepComments) {
                    builder.preservation(fss.getPreservation());
                    builder.colour(fss.getColour());
                    builder.comment(fss.getComment());
                }
                if (abnOpt==3 /*add to unsaved*/) {
                    tableModelOcc.addUnsaved(builder);
                    tableModelOcc.fireTableDataChanged();
                } else {
                    builder.count(coarse, medium, fine).subjAbund(subj);
                    edit.addEdit(smpdtl.insertOccurrence(builder,well.getWellID()));
                }
            }
            // The commit comes before the edit is posted, so the undo stack only receives edits
            // that have reached the database.
            sbdb.commit();
            if (edit!=null) {
                edit.end();
                undoSupportOccs.postEdit(edit);
            }
            smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(smpdtl);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            sbdb.doRollback();
            StackError.showStackError("Error", sbe);        
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    void sampleGenerate() {
        try {
            DialogSampleGenerate dialog = new DialogSampleGenerate(parent, true, sbdb, well, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.addAnalyses==false || dialog.generated.isEmpty()) {
                return;
            }
            // get an analysis suite
            AnalystHeader hdr;
            // When the well has exactly one suite it is used without asking. Otherwise a null
            // selection from the dialog means the user cancelled.
            if (well.getAnalystHeaders().size()==1) {
                hdr=well.getAnalystHeaders().get(0);
            } else {
                DialogAnalystHeaders dialogAnalystHeaders=new DialogAnalystHeaders(parent, true, sbdb, well, true);
                dialogAnalystHeaders.setLocationRelativeTo(parent);
                dialogAnalystHeaders.setVisible(true);
                hdr=dialogAnalystHeaders.selection;
            }
            if (hdr==null) return; // cancelled
            // add the analyses
            int added=0;
            for (Sample sample: dialog.generated) {
                // Each generated sample gets a PREPARED analysis with empty text fields and zero
                // weights and counts. Everything is committed once, after the loop.
                sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
                added++;
            }
            if (added>0) {
                sbdb.commit();
                well.setDataChanged();
                well.notifyObservers(Smpdtl.class);
                JOptionPane.showMessageDialog(this, added+" analyses added", "Generate samples", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException|SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    private void initKeyBindings() {
        // Ctrl/Cmd+Z is undo and adding Shift makes it redo. Both work anywhere in the focused
        // window.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "undo");
        this.getActionMap().put("undo", new UndoAction(true));
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()|InputEvent.SHIFT_DOWN_MASK), "redo");
        this.getActionMap().put("redo", new UndoAction(false));
    }

    void addChartTab() {
        // Puts the chart panel back at tab index 4 after it has been detached, and drops the
        // reference to the detached frame.
        jTabbedPaneSampleData.insertTab("Charts", IconFactory.getIcon("FrameSamples_ChartTab.png"), jPanelCharts, null, 4);
        jPanelCharts.hideBlockPropertiesDialog();
        chartsFrameDetached=null;
    }
}
