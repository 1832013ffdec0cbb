package rensaza;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.model3.well.sample.SampleType;
import java.awt.Component;
import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import jsbchart.core.ChartTemplateBase;
import rensaza.samplesandinterps.TabView;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;
import model3.WellInterp;
import util.SBException;

public class JPanelWell extends javax.swing.JPanel implements Observer {

    final FrameSamples parent;
    final Well well;  // current well
    private final SBdb sbdb;
    FrameWellChartsDetached chartsFrameDetached = null;
    private String analystString = null;
    private int analyNo = 0;

    private final TableModelSamples tableModelSamples = new TableModelSamples(false);  // sample data for the current well
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();  // occurrences for the current analysis
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses(); // list of analyses for current well
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;

    private int insertPrevLookback = 0;
    private static String insertPrevButtonLabel;
    private JButton jButtonOccInsertPrev;
    private JComboBox jComboBoxAnalysisNumber;
    private JComboBox jComboBoxAnalyst;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabelSamples;
    private JPanel jPanelAnalyses;
    private JPanel jPanelDocuments;
    private JPanel jPanelOccurences;
    private JPanel jPanelSamples;
    private JPanel jPanelTotals;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;
    private JTable jTableSamples;
    HashMap<String, TotalLabel> totalLabels;

    void clearPicklistHighlighting() {
        for (final JPanelPicklist picklist : parent.getPicklists()) {
            picklist.highlightMap.clear();
            picklist.repaint();
        }
    }

    /**
     * Highlights in each picklist the taxa that occur most often in the preceding analyses
     * of the same discipline.
     *
     * @param smpdtl the current analysis, or null for the one selected in the analyses table
     */
    void setPicklistHighlighting(Smpdtl smpdtl) {
        if (parent.picklistHighlighting == null) {
            return;
        } else if (smpdtl == null) {
            if (jTableAnalyses.getSelectedRow() < 0) {
                return;
            }
            // With no analysis given, the selected view row is converted to a model index to look
            // up the analysis.
            smpdtl = (Smpdtl) tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        }
        int sampleLookBack = parent.picklistHighlighting.nSamples;
        int mostPopularCutoff = parent.picklistHighlighting.nTaxa;
        boolean mostPoularPercent = parent.picklistHighlighting.isPercent;
        List<Smpdtl> list = tableModelAnalyses.getSmpdtls();
        int ind = list.indexOf(smpdtl);
        List<JPanelPicklist> picklists = parent.getPicklists();
        // The loop runs once per picklist. The update step re-finds the analysis index because the
        // inner while counts ind down. The loop stops at once when the analysis is first in the
        // list (index 0) or is not in it (-1), so nothing gets highlighted then.
        for (Iterator<JPanelPicklist> it = picklists.iterator();
                ind > 0 && it.hasNext();
                ind = list.indexOf(smpdtl)) {
            int nAnalyses = sampleLookBack;
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            // Walks backwards from the analysis just before the current one. Only analyses of the
            // same discipline count toward the lookback, so other disciplines are skipped without
            // using it up.
            while (ind > 0 && nAnalyses > 0) {
                ind--;
                if (list.get(ind).getDiscID() == smpdtl.getDiscID()) {
                    Smpdtl s = list.get(ind);
                    for (TaxonOcc occ : s.getOccurUnsorted()) {
                        int nOcc = 0;
                        if (picklist.highlightMap.containsKey(occ.getTaxon().getSpecID())) {
                            nOcc = picklist.highlightMap.get(occ.getTaxon().getSpecID());
                        }
                        // The map ends up holding, per taxon species ID, the number of counted
                        // analyses in which it occurs. A taxon listed twice in one analysis is
                        // counted twice.
                        picklist.highlightMap.put(occ.getTaxon().getSpecID(), ++nOcc);
                    }
                    nAnalyses--;
                }
            } // while

            int mostPopular = mostPopularCutoff;
            if (mostPoularPercent) {
                // For a percentage cutoff, the number of taxa is a share of the distinct taxa
                // seen, truncated. For example, 7 taxa at 20% gives (int) 1.4 = 1.
                mostPopular = (int) (picklist.highlightMap.size() * (mostPopularCutoff / 100.));
            }
            // get the cutoff number
            if (picklist.highlightMap.size() > 0 && mostPopular > 0) {
                List<Integer> values = new LinkedList<>(picklist.highlightMap.values());
                Collections.sort(values);
                if (values.size() > mostPopular) {
                    // The values are sorted ascending, so this takes the count of the
                    // mostPopular-th most frequent taxon. For example, counts [1,1,2,3,5] with
                    // mostPopular 2 give a threshold of 3. Ties at that count also meet the
                    // threshold.
                    picklist.highlightThreshold = values.get(values.size() - mostPopular);
                } else {
                    // When there are no more taxa than the cutoff, every counted taxon qualifies,
                    // so the threshold is 0.
                    picklist.highlightThreshold = 0;
                }
            } else {
                // A threshold of -1 is set when no taxa were counted or the cutoff works out to
                // zero.
                picklist.highlightThreshold = -1;
            }
            picklist.repaintList();
        } // for

    }

    void setSelectedAnalysis(Sample sample, Smpdtl smpdtl) {
        if (smpdtl != null) {
            int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
            if (index >= 0) {
                // The model index found by indexOf is passed through convertRowIndexToModel and
                // then used as a view row for the selection.
                index = jTableAnalyses.convertRowIndexToModel(index);
                jTableAnalyses.setRowSelectionInterval(index, index);
                jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                return;
            }
        }

        if (sample != null) {
            // Falls back to the sample's last analysis. This assumes the sample has at least one
            // analysis; an empty list would make the index -1.
            smpdtl = (Smpdtl) sample.getSmpdtls().get(sample.getSmpdtls().size() - 1);

            if (smpdtl != null) {
                int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
                if (index >= 0) {
                    index = jTableAnalyses.convertRowIndexToModel(index);
                    jTableAnalyses.setRowSelectionInterval(index, index);
                    jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                }
            }
        }
    }

    boolean isOccurrencesTableScroll() {
        // The table counts as scrolling in any resize mode other than fitting all columns, and
        // setOccurrencesTableScroll(true) uses AUTO_RESIZE_OFF.
        return jTableOccurrences.getAutoResizeMode() != JTable.AUTO_RESIZE_ALL_COLUMNS;
    }

    void setOccurrencesTableScroll(boolean scroll) {
        if (scroll) {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    void setCMF(boolean cMF) {
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        setSplits(smpdtl);
        tableModelOcc.setSplits(jTableOccurrences, cMF);
        // The table only refreshes while the occurrences tab is showing.
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            tableModelOcc.fireTableDataChanged();
        }
    }

    /**
     * Selects the given analysis and shows its occurrences.
     * @param smpdtl
     */
    void setSmpdtl(Smpdtl smpdtl) {
        setSelectedAnalysis(null, smpdtl);
        jButtonShowAllActionPerformed(null);
        showOccurrences();
        updateOverlay();
        // Selecting a new analysis resets the insert-previous lookback and restores the button's
        // default label.
        insertPrevLookback = 0;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        setPicklistHighlighting(smpdtl);
    }

    /**
     * Return occurrences table for the current analysis
     */
    JTable getOccTable() {
        return jTableOccurrences;
    }

    void removeChart() {
        if (chartsFrameDetached != null) {
            chartsFrameDetached.setVisible(false);
            chartsFrameDetached = null;
        }
    }

    /**
     * Shows the number of samples of each sample type and the total in the samples label.
     * @throws SQLException
     * @throws SBException
     */
    void setSampleLabel() throws SQLException, SBException {
        List<Sample> samples = well.getSamples();
        // Counts are indexed by each type's position in SampleType.values(). A sample whose type
        // matches none of the values is counted only in the total.
        int nSampleType[] = new int[SampleType.values().length];
        for (Sample sample : samples) {
            int i = 0;
            for (SampleType type : SampleType.values()) {
                if (sample.getType() == type) {
                    nSampleType[i]++;
                    break;
                }
                i++;
            }
        }
        final StringBuffer types = new StringBuffer("<html>");

        int i = 0;
        for (SampleType type : SampleType.values()) {
            if (nSampleType[i] > 0) {
                types.append("<b>");
                types.append(nSampleType[i]);
                types.append("</b> ");
                types.append(type.getShortName());
                types.append("<br>");
            }
            i++;
        }

        types.append("<b>");
        types.append(samples.size());
        types.append("</b> Samples</html>");
        jLabelSamples.setText(types.toString());
    }

    void setSelectedTaxonOcc(TaxonOcc occ) {
        // Does nothing when there is no current analysis or when the occurrence does not belong to
        // it.
        if (occ == null || tableModelOcc.smpdtl == null || tableModelOcc.smpdtl.getIndexOfOccur(occ) < 0) {
            return;
        }
        int index = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ));
        jTableOccurrences.getSelectionModel().setSelectionInterval(index, index);
        jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(index, 0, true));
    }

    /**
     * Selects the rows of all occurrences of the given taxon
     * @param taxon
     */
    void setSelectedTaxon(Taxon taxon) {
        if (taxon == null) {
            return;
        }
        ArrayList<Integer> indexes = new ArrayList<>();

        // This assumes an analysis is loaded, because tableModelOcc.smpdtl is used without a null
        // check. Taxa are matched by reference.
        for (TaxonOcc occ : tableModelOcc.smpdtl.getOccurUnsorted()) {
            if (occ.getTaxon() == taxon) {
                indexes.add(jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ)));
            }
        }
        // The earlier selection is cleared even when the taxon has no occurrences here.
        jTableOccurrences.getSelectionModel().clearSelection();
        if (!indexes.isEmpty()) {
            for (int index : indexes) {
                jTableOccurrences.getSelectionModel().addSelectionInterval(index, index);
            }
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(indexes.get(0), 0, true));
        }
    }

    void stopCellEditor() {
        TableCellEditor editor = jTableOccurrences.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp, String keyProp, int schID)
            throws SQLException {
        return jPanelCharts.addChartTemplateTab(templ, chartProp, hdrProp, keyProp, schID);
    }

    /**
     * Re-calculates and displays the total counts for the sidebar in the occurrences view.
     */
    void updateTotals() {
        // Components at indices 0 to 3 are kept; only the labels added by earlier calls (index 4
        // and up) are removed, counting down so removal does not shift the indices still to visit.
        for (int i = jPanelTotals.getComponentCount() - 1; i > 3; i--) {
            jPanelTotals.remove(i);
        }
        totalLabels = new HashMap<>();

        jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
        if (getSmpdtl() != null) {
            AbundanceScheme scheme = null;

            scheme = (AbundanceScheme) sbdb.getAbundanceSchemeService().findAbundanceScheme(getSmpdtl().getHeader().getAbnSchID()).orElse(null);

            for (TaxonOcc occ : getSmpdtl().getOccurSorted()) {
                // With this option set, caved and reworked occurrences are left out of the totals.
                if (parent.getTotExRwCv()) {
                    if (occ.getCaved() || occ.getReworked()) {
                        continue; // dont count cave or rework occs
                    }
                }
                // Totals are grouped by the taxon's category mnemonic, one label per mnemonic.
                String mnem = occ.getTaxon().getCatMnem();
                if (totalLabels.get(mnem) == null) {
                    totalLabels.put(mnem, new TotalLabel(mnem));
                }
                int count = occ.getTotalCount();
                // Counted occurrences add to the numeric total. Uncounted ones keep the highest
                // abundance index of the scheme instead.
                if (count > 0) {
                    totalLabels.get(mnem).count += count;
                } else {
                    String abn = occ.getSubAbund(true);
                    if (scheme != null) {
                        totalLabels.get(mnem).abnIndex = Math.max(scheme.getIndex(abn), totalLabels.get(mnem).abnIndex); // note abnIndex is init to -1
                    } else {
                        // Without an abundance scheme the index is reset to -1, so the label shows
                        // "+" unless there is a count.
                        totalLabels.get(mnem).abnIndex = -1;
                    }
                }
            }

            LinkedList<TotalLabel> values = new LinkedList<>(totalLabels.values());
            // Labels are sorted alphabetically by their mnemonic text. Sorting happens before
            // updateLabel appends the totals.
            Collections.sort(values);

            for (TotalLabel label : values) {
                label.updateLabel(scheme);
                jPanelTotals.add(label.label);
                label.label.setVisible(true);
            }
        }
        jPanelTotals.revalidate();
        jPanelTotals.repaint();
    }

    class TotalLabel implements Comparable {

        JLabel label;
        int count;
        int abnIndex = -1;

        TotalLabel(String mnem) {
            label = new JLabel(mnem);
        }

        void updateLabel(AbundanceScheme sch) {
            String text = "";
            // A numeric count takes precedence over an abundance abbreviation. "+" shows presence
            // with neither a count nor a known abundance.
            if (count > 0) {
                text += count;
            } else if (sch != null && abnIndex > -1) {
                text += sch.getEntry(abnIndex).abr();
            } else {
                text = "+";
            }
            // Appends to the current text, so it must be called only once per label; the labels
            // are rebuilt on every updateTotals.
            label.setText(label.getText() + ": " + text);
        }

        @Override
        public int compareTo(Object o) {
            return label.getText().compareTo(((TotalLabel) o).label.getText());
        }
    }

    void putTableColumnWidths() {
        HashMap<JTable, TableModelSB> tables = new HashMap<>();
        tables.put(jTableOccurrences, tableModelOcc);
        tables.put(jTableAnalyses, tableModelAnalyses);
        tables.put(jTableSamples, tableModelSamples);

        try {
            for (Map.Entry<JTable, TableModelSB> entry : tables.entrySet()) {
                entry.getValue().putTableColumnWidths(sbdb, entry.getKey());
                entry.getValue().putTableColumnOrder(sbdb, entry.getKey());
            }
            jPanelInterpretations.putTableColumnWidthsAndOrder();
            // Column widths and order for all the tables are committed together, after every table
            // has written its settings.
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    TableModelSB getSelectedTable() {
        Component c = jTabbedPaneSampleData.getSelectedComponent();
        if (c == jPanelSamples) {
            return tableModelSamples;
        } else if (c == jPanelAnalyses) {
            return tableModelAnalyses;
        } else if (c == jPanelOccurences) {
            return tableModelOcc;
        } else if (c instanceof JPanelWellInterp) {
            return ((JPanelWellInterp) c).getSelectedTable();
        }
        return null;
    }

    LinkedList<TablePair> getTablePair(TableModelSB model) {
        LinkedList<TablePair> tables = new LinkedList<>();
        if (model instanceof TableModelOccurrences) {
            tables.add(new TablePair(tableModelOcc, jTableOccurrences));
        } else if (model instanceof TableModelSamples) {
            tables.add(new TablePair(tableModelSamples, jTableSamples));
        } else if (model instanceof TableModelAnalyses) {
            tables.add(new TablePair(tableModelAnalyses, jTableAnalyses));
        } else // table models for interps
        {
            tables.addAll(jPanelInterpretations.getTablePair(model));
        }
        return tables;
    }

    void removeTab(ChartTemplateBase templ) {
        jPanelCharts.removeTab(templ);
    }

    /**
     * @param value the displayCuttingCorrections to set
     */
    public void setDisplayCuttingCorrections(boolean value) {
        tableModelSamples.setDisplayCuttingCorrections(value);
        if (jPanelInterpretations != null) {
            jPanelInterpretations.setDisplayCuttingCorrections(value);
        }
    }

    /**
     * Terminates the charts panel.
     */
    public void terminate() {
        jPanelCharts.terminate();
    }

    /**
     * Returns a TabView object that represents the current selected tab.
     * @return the TabView for the selected tab.
     */
    public TabView getCurrentView() {
        Component c = jTabbedPaneSampleData.getSelectedComponent();
        
        // With no current interpretation, interpretation 0 of the well is used for the interps,
        // charts and documents views. A lookup failure returns null for every tab, including
        // samples.
        WellInterp wellInterp = getInterp();
        if (wellInterp == null) {
            try {
                wellInterp = well.getInterp(0);
            } catch (SBException ex) {
                System.out.println("Error fetching interp: " + ex.getMessage());
                return null;
            }
        }
        
        if (c == jPanelSamples) {
            return TabView.createSamplesTabView();
        }
        if (c == jPanelAnalyses) {
            return TabView.createAnalysesTabView(getDiscipline(), analystString, analyNo);
        }
        if (c == jPanelOccurences) {
            return TabView.createOccurrencesTabView(getDiscipline(), analystString, analyNo);
        }
        if (c instanceof JPanelWellInterp) {
            return TabView.createInterpsTabView(wellInterp.getHeader().getInterpID(),
                    jPanelInterpretations.getSelectedTabDataType());
        }
        if (c == jPanelCharts) {
            return TabView.createChartsTabView(wellInterp.getHeader().getInterpID(),
                    jPanelCharts.getSelectedBlockTemplateID(),
                    jPanelCharts.getSelectedChartTemplateID());
        }
        if (c == jPanelDocuments) {
            return TabView.createDocumentsTabView(wellInterp.getHeader().getInterpID());
        }
        return null;
    }

    /**
     * Applies a TabView object, selecting the tab it describes.
     * @param view the TabView to apply.
     */
    public void applyView(TabView view) {
        switch (view.getTabType()) {

            case ANALYSES:
            case OCCURRENCES:
                // A null discipline or analyst selects the "<all>" entry.
                jComboBoxDiscipline.setSelectedItem(view.getDisc() != null
                        ? view.getDisc() : "<all>");

                jComboBoxAnalyst.setSelectedItem(view.getAnalyst() != null
                        ? view.getAnalyst() : "<all>");

                jComboBoxAnalysisNumber.setSelectedItem(view.getSuiteNo());

                switch (view.getTabType()) {
                    case ANALYSES:
                        jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
                        break;
                    case OCCURRENCES:
                        // The fall-through into default only reaches a break.
                        jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
                    default:
                        break;
                }
                break;

            case INTERPS:
            case CHARTS:
                try {
                // The interpretation is loaded before its tab or chart is selected. On a database
                // error the tab is left unchanged.
                jPanelInterpretations.
                        setVersion(sbdb.getInterp(view.getInterpID()),
                        true);
                } catch (SQLException sqlex) {
                    SbugsExceptionHandler.showStackError(sqlex);
                    return;
                }
                switch (view.getTabType()) {
                    case INTERPS:
                        jPanelInterpretations.setSelectedTab(view.getInterpsTabDataType());
                        jTabbedPaneSampleData.setSelectedComponent(jPanelInterpretations);
                        break;
                    case CHARTS:
                        // Without a block template ID, the charts tab is shown with its current
                        // template.
                        if (view.getBlockTemplateID() != null) {
                            jPanelCharts.selectTemplateTab(view.getBlockTemplateID(),
                                    view.getChartTemplateID());
                        }
                        jTabbedPaneSampleData.setSelectedComponent(jPanelCharts);
                    default:
                        break;
                }
                break;
                
            case SAMPLES:
                jTabbedPaneSampleData.setSelectedComponent(jPanelSamples);
                break;
                
            default:
                break;
        }
    }
}
