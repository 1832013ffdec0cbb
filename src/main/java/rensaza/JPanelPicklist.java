/*
 * Keeps a list of taxa (the picklist) and records occurrences of the chosen taxa into the analysis
 * selected in the parent FrameSamples window. Taxa enter the list through setTaxa, addTaxonPick
 * and insertGroup. The list is kept sorted by the sort radio buttons and drawn by
 * PicklistListLabel, which shows reference and camera icons from an image cache that a SwingWorker
 * fills. A double click, Enter, the minus key or the add button reads the qualifier, abundance,
 * situation and confidence controls and turns them into undoable edits on the Smpdtl; these are
 * posted to the well panel's undo support and committed through SBdb. The panel observes its
 * TxGroup and SBdb to reload or prune the list, and listens to each listed taxon for edits and
 * deletion. It keeps a changed flag so unsaved edits can be written back to a group, and it holds
 * digits typed on the list in tempCount until the next add uses them.
 */
package rensaza;

import com.stratadata.model3.image.TaxonImageService;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.taxon.TaxonQual;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.undo.UndoableEdit;

import rensaza.imagegallery.DialogTaxonImages;
import rensaza.table.TaxonNameRenderer;
import rensaza.taxa.DialogTaxon;
import rensaza.uiutil.ImageTooltip;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.Lastval;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.Well;
import model3.taxa.TaxonListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import util.exception.StackError;

public class JPanelPicklist extends javax.swing.JPanel implements Observer, TaxonListener, TaxonImageService.TaxonImageListener
{

    /**
     * First entry of the abundance combo. When it is the selection, the subjective abundance name
     * becomes an empty string before it is looked up in the scheme.
     */
    private static final String SELECT_STRING = "<select>";
    /**
     * Static, so it is shared by every picklist panel. It is set once the "Total count reached"
     * dialog has been shown, after which later adds that hit the total only beep.
     * resetSampleTotalMessage clears it and setSampleTotalMessage sets it.
     */
    private static boolean sampleTotalMessage = false;

    private final FrameSamples parent;
    private final SBdb sbdb;

    /**
     * Holds Taxon objects only, since every reader casts elements to Taxon. Every path that adds
     * an entry registers this panel as the taxon's listener, and most removal paths unregister it.
     */
    private final DefaultListModel picklistModel = new DefaultListModel();
    private final DefaultComboBoxModel abundModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel specTypeModel = new DefaultComboBoxModel();
    /**
     * The scheme the abundance combo was last filled from. Its ID, with null counted as 0, is
     * compared with parent.getAbnScheme() to decide whether the combo must be rebuilt. Entry names
     * are also turned into abbreviations through it.
     */
    private AbundanceScheme abnScheme = null;

    /**
     * Camera icons for cells whose image set is a type set (bold) or any other set (outline). Each
     * has a variant for selected rows. initHiResIcons loads them from SVG or PNG.
     */
    private Icon cameraOutlineIcon;
    private Icon cameraOutlineIconSelected;
    private Icon cameraOutlineBoldIcon;
    private Icon cameraOutlineBoldIconSelected;
    private Icon taxonReferenceIcon;
    private Icon taxonReferenceIconSelected;

    /**
     * Created lazily by addTaxonChangedListener. null means no listeners are registered.
     */
    private List<ITaxonSelectionChangedListener> listeners = null;
    /**
     * The last selection reported to listeners. jListPickValueChanged compares against it so
     * listeners hear only real changes.
     */
    private Taxon selectedTaxon;
    /**
     * Number of occurrences per specID. The renderer shows an entry in bold when its count reaches
     * highlightThreshold. Within this panel the map is only read.
     */
    final TreeMap<Integer, Integer> highlightMap = new TreeMap<>(); // by specID
    /**
     * The renderer checks highlightThreshold >= 0 first, so -1 turns highlighting off. With a
     * threshold of 3, a taxon whose map value is 3 or more is drawn bold.
     */
    int highlightThreshold = -1; // set to -ve to disable
    /**
     * Holds at most six digits, "-1" after the minus key or "0" after '+'. A change of selection,
     * a mouse click and every add triggered from the keyboard reset it to empty.
     */
    private String tempCount = ""; // entered by keyboard
    /**
     * isUnsaved reports unsaved work only when this is true and the list has entries.
     * getGroupAutoSave asks its question only while this is false.
     */
    private boolean changed = false; // records changes since last group save
    /**
     * Group the picklist is bound to, or null. setGroup also makes this panel an observer of it,
     * so edits to the group reload the list through update().
     */
    private TxGroup group = null;
    /**
     * Answer to the auto-save question. null means the user has not been asked yet. Only
     * getGroupAutoSave assigns it, and it keeps the first answer for the life of the panel.
     */
    private Boolean groupAutoSave = null;

    /**
     * Image cache keyed by specID. A key with a null value means the taxon was checked and has no
     * usable image; a missing key means it has not been checked. Every access from the event
     * thread or the worker locks the map itself.
     */
    private final Map<Integer, TaxonImageSet> images = new HashMap<>();

    /**
     * Creates new form JPanelPicklist
     */
    public JPanelPicklist(FrameSamples parent, SBdb sbdb)
    {
        this.parent = parent;
        this.sbdb = sbdb;
        // initComponents must run first, because init configures the list, combos and toolbars
        // that initComponents creates.
        initComponents();
        init();
    }

    void setGroup(TxGroup group)
    {
        // Only binds and observes. The group's taxa are loaded by the caller, for example
        // insertGroup through setTaxa.
        this.group = group;
        this.group.addObserver(this);
    }

    public void addTaxonChangedListener(ITaxonSelectionChangedListener l)
    {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        if (listeners == null)
        {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    public void notifyTaxonSelectionListeners()
    {
        // Passes the current selectedTaxon, which is null after the selection is cleared.
        if (listeners != null)
        {
            for (ITaxonSelectionChangedListener l : listeners)
            {
                l.selectedTaxonChanged(selectedTaxon);
            }
        }
    }

    public void removeAllTaxonSelectionListeners()
    {
        // Drops the whole list. A later addTaxonChangedListener creates a new one.
        listeners = null;
    }

    void removeTaxonSelectionListener(ITaxonSelectionChangedListener l)
    {
        if (listeners != null)
        {
            listeners.remove(l);
        }
    }

    @Override
    public void update(Observable obs, Object obj)
    {
        // Reacts only to notifications from the exact TxGroup class, and only for the bound group.
        // The reload runs later on the event thread through invokeLater, so the list model and the
        // repaint change there.
        if (obs.getClass() == TxGroup.class && obs == group)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // setTaxa adds only taxa that are not already listed, so a taxon removed
                        // from the group stays in the picklist after this reload.
                        setTaxa(sbdb.getTxGroupTaxa(group));
                        parent.setPicklistGroupTitle(group);
                    }
                    catch (Exception ex)
                    {
                        StackError.showStackError(ex.toString(), ex);
                    }
                    JPanelPicklist.this.jListPick.repaint();
                }
            });
        }
        else if (obs.getClass() == SBdb.class && obj instanceof Taxon)
        {
            // An SBdb notification that carries a Taxon prunes every picklist entry that SBdb no
            // longer holds.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        clearDeleted();
                    }
                    catch (Exception ex)
                    {
                        StackError.showStackError(ex.toString(), ex);
                    }
                    JPanelPicklist.this.jListPick.repaint();
                }
            });
        }
    }

    public void resetSampleTotalMessage()
    {
        // Re-arms the one-time total message for all panels, because the flag is static.
        sampleTotalMessage = false;
    }

    void setControls(boolean isCMF, boolean isNumeric)
    {
        // In CMF mode the middle spinner is labelled "Medium:" and the coarse and fine controls
        // are enabled, but only in numeric mode. Otherwise it is labelled "Counts:" and only the
        // medium controls can be used.
        jLabelMedium.setText(isCMF ? "Medium:" : "Counts:");
        if (isNumeric)
        {
            jLabelCoarse.setEnabled(isCMF);
            jSpinnerCoarse.setEnabled(isCMF);
            jLabelFine.setEnabled(isCMF);
            jSpinnerFine.setEnabled(isCMF);
            jRadioButtonCoarse.setEnabled(isCMF);
            jRadioButtonFine.setEnabled(isCMF);
        }
        else
        {
            // The parameter selects semi-quantitative controls. The combo is rebuilt when the
            // parent is still in numeric mode or the combo is empty. The spinners and
            // size-fraction buttons are then disabled.
            if (parent.isNumeric() || abundModel.getSize() == 0)
            {
                fillAbundCombo();
            }
            jLabelCoarse.setEnabled(false);
            jSpinnerCoarse.setEnabled(false);
            jLabelFine.setEnabled(false);
            jSpinnerFine.setEnabled(false);
            jRadioButtonCoarse.setEnabled(false);
            jRadioButtonFine.setEnabled(false);
        }
        // Numeric mode uses the medium spinner and radio button; semi-quantitative mode uses the
        // abundance combo. Exactly one of the two input paths is enabled.
        jComboBoxAbund.setEnabled(!isNumeric);
        jLabelMedium.setEnabled(isNumeric);
        jSpinnerMedium.setEnabled(isNumeric);
        jRadioButtonMedium.setEnabled(isNumeric);
    }

    // Add to selected sample
    boolean addToSample(boolean fromListClick, boolean isQuestionable)
    {
        // Records each selected taxon in the analysis shown in the occurrences table. It returns
        // true when it stops early on a warning, a cancelled dialog or a no-op. It returns false
        // after a completed pass, and also when the well is not writable or the permission check
        // fails. Callers use a false result to decide whether to restore the default control
        // settings.
        if (!parent.occurrencesTabSelected())
        {
            JOptionPane.showMessageDialog(this, "Select the Occurrences tab to record sample data", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return true;
        }
        Well well = parent.getWellPanel().getWell();
        try
        {
            // The check runs before any control is read, so a read-only well changes nothing. A
            // list click fails silently; only the button path shows the reason.
            if (!well.canWrite(sbdb, null))
            {
                if (!fromListClick)
                {
                    JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                }
                return false;
            }
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
            return false;
        }

        // The analysis currently loaded in the occurrence table model. null means nothing is
        // selected there.
        Smpdtl smpdtl = parent.getTableModelOcc().smpdtl;
        if (smpdtl == null)
        {
            JOptionPane.showMessageDialog(this, "Make a selection from list of analyses", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return true;
        }
        int sampID = smpdtl.getSample().getSampID();
        // Ends any cell edit that is in progress in the well panel before the occurrences under it
        // change.
        parent.getWellPanel().stopCellEditor();
        TaxonOcc newOcc = null;          // new occurrance
        int count = 0;

        int coarse = 0;
        int fine = 0;
        String subjAbund = null;
        boolean single = false;
        try
        {
            // Numeric mode builds three amounts: count (the medium spinner or typed digits),
            // coarse and fine. All start at 0.
            if (parent.isNumeric())
            {
                // commitEdit makes the spinner use text that was typed but not yet committed.
                // Invalid text throws ParseException, which the outer catch reports.
                jSpinnerMedium.commitEdit();
                count = Integer.parseInt("" + jSpinnerMedium.getValue());
                // Coarse and fine are read only when both spinners are enabled, which setControls
                // allows only in CMF numeric mode.
                if (jSpinnerCoarse.isEnabled() && jSpinnerFine.isEnabled())
                {
                    jSpinnerCoarse.commitEdit();
                    jSpinnerFine.commitEdit();
                    coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
                    fine = Integer.parseInt("" + jSpinnerFine.getValue());
                }
                // Typed digits replace the spinner value of the size fraction whose radio button
                // is selected. For example, tempCount "12" with Fine selected gives fine = 12 and
                // leaves count at the medium spinner value.
                if (!tempCount.isEmpty())
                {
                    if (jRadioButtonCoarse.isSelected())
                    {
                        coarse = Integer.parseInt(tempCount);
                    }
                    else if (jRadioButtonFine.isSelected())
                    {
                        fine = Integer.parseInt(tempCount);
                    }
                    else
                    {
                        count = Integer.parseInt(tempCount);
                    }
                }
                // single marks a plain click or keystroke with no typed number. It adds exactly
                // one to the selected size fraction further down.
                if (fromListClick && tempCount.isEmpty())
                {
                    single = true;
                }
            }
            else
            {
                // Semiquant.
                subjAbund = "" + jComboBoxAbund.getSelectedItem();
                // The placeholder selection becomes an empty name, which the scheme lookup below
                // may not match.
                if (subjAbund.equals(SELECT_STRING))
                {
                    subjAbund = "";
                }
                // Semi-quantitative recording needs the scheme of the parent's current suite.
                // Without one the add stops with a warning.
                AbundanceScheme a = parent.getAbnScheme();
                if (a == null)
                {
                    JOptionPane.showMessageDialog(this, "No abundance scheme specified", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                // Abundance scheme is out of step with suite, so regenerate the combo
                if (a.getAbnSchID() != Optional.ofNullable(abnScheme).map(AbundanceScheme::getAbnSchID).orElse(0))
                {
                    // The cached scheme differs from the suite's, with null counted as 0, so the
                    // combo is rebuilt. This also replaces abnScheme, which the next line uses.
                    fillAbundCombo();
                }
                // Turns the chosen entry name into that entry's abbreviation. Any name with no
                // matching entry falls back to "+".
                subjAbund = abnScheme.findEntryByName(subjAbund).map(AbundanceScheme.AbundanceSchemeEntry::abr).orElse("+");
            }
            // Taxa come back in list index order. All of them are recorded with the same control
            // settings.
            List<Taxon> taxa = getSelectedTaxa();
            if (taxa.isEmpty())
            {
                JOptionPane.showMessageDialog(this, "No taxa selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return true;
            }
            // Species type taken from the combo that initSpecTypeModel fills. It is part of the
            // key used to find an existing occurrence.
            int specTypeID = ((SpeciesType) jComboBoxSpecType.getSelectedItem()).specTypeID();
            for (Taxon taxon : taxa)
            {
                try
                {
                    Situation situation = getSituationFromRadioButton();

                    // The caller can force questionable confidence even when the Confident button
                    // is selected.
                    boolean questionable = jRadioButtonQuestionable.isSelected() || isQuestionable;

                    boolean incremented = false;
                    // With a qualifier chosen (cf., aff., spp. or grp.), the taxon recorded is the
                    // variant that carries that qualifier, not the listed taxon. The variant is
                    // found by search or created in DialogTaxon.
                    if (!jRadioButtonNone.isSelected())
                    {
                        boolean found = false;
                        // all taxa which match search criteria
                        List<Taxon> tlist = Taxon.search(sbdb, null, taxon.getCatMnem(), false,
                                taxon.getGenusName(), taxon.getSubGenus(), jRadioButtonSpp.isSelected() ? "spp." : taxon.getSpecies(),
                                taxon.getSubSpecies(), "", getNull(taxon.getQualifier(0).toString()), getNull(taxon.getQualifier(1).toString()),
                                getNull(taxon.getQualifier(2).toString()), getNull(taxon.getQualifier(3).toString()),
                                getNull(taxon.getQualifier(4).toString()), getNull(taxon.getQualifier(5).toString()),
                                getNull(taxon.getQualifier(6).toString()), getNull(taxon.getQualifier(7).toString()));
                        // The search uses the same category, genus, subgenus, species (or "spp."),
                        // subspecies and the eight qualifiers, with empty ones passed as null. The
                        // loop takes the first result whose subgenus matches, ignoring case, and
                        // which has the qualifier: spp. accepts any such result, aff. and cf.
                        // check Q1 and grp. checks Q2.
                        for (Taxon t : tlist)
                        {
                            // The subgenus is compared again here; results with another subgenus
                            // are skipped.
                            if (!t.getSubGenus().equalsIgnoreCase(taxon.getSubGenus()))
                            {
                                continue;   // not interested, so far
                            }
                            // The search itself already asked for "spp." as the species, so any
                            // result with a matching subgenus is taken.
                            if (jRadioButtonSpp.isSelected())
                            {
                                taxon = t;
                                found = true;
                                break;
                            }
                            if (jRadioButtonAff.isSelected())
                            {
                                if (t.getQ1().hasQual(TaxonQual.AFF))
                                {
                                    taxon = t;
                                    found = true;
                                    break;
                                }
                            }
                            else
                            {
                                if (jRadioButtonCf.isSelected())
                                {
                                    if (t.getQ1().hasQual(TaxonQual.CF))
                                    {
                                        taxon = t;
                                        found = true;
                                        break;
                                    }
                                }
                                else
                                {
                                    if (jRadioButtonGrp.isSelected())
                                    {
                                        if (t.getQ2().hasQual(TaxonQual.GRP))
                                        {
                                            taxon = t;
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // No variant exists, so a modal DialogTaxon opens, seeded with the listed
                        // taxon and the chosen qualifier. Closing it without creating a taxon ends
                        // the whole add, and any remaining selected taxa are skipped.
                        if (!found)
                        {
// create appropriate dialog
                            DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, true, parent.parent.getChartManager());
                            if (jRadioButtonSpp.isSelected())
                            {
                                dialog.setSpecies("spp.");
                            }
                            else if (jRadioButtonAff.isSelected())
                            {
                                dialog.setSq1(TaxonQual.AFF);
                            }
                            else if (jRadioButtonCf.isSelected())
                            {
                                dialog.setSq1(TaxonQual.CF);
                            }
                            else if (jRadioButtonGrp.isSelected())
                            {
                                dialog.setSq2(TaxonQual.GRP);
                            }
                            dialog.setLocationRelativeTo(this);
                            dialog.setVisible(true);
                            // dialog.taxon is the taxon that was created. Only a non-null value
                            // lets the add continue.
                            if (dialog.taxon == null)
                            {
                                return true;
                            }
                            taxon = dialog.taxon;
                        }
                    }

                    // Looks for an existing occurrence with the same taxon, situation, confidence
                    // ('?' when questionable, 'P' otherwise) and species type. null means a new
                    // occurrence will be inserted below.
                    TaxonOcc fss = smpdtl.getFss(taxon, situation, questionable ? '?' : 'P', specTypeID);
                    // Numeric branch: an existing occurrence is incremented in place. A
                    // total-count limit from the parent can stop the add.
                    if (parent.isNumeric())
                    {
                        // optionally check taxon total count
                        boolean exceededTotal = false;
                        // The limit applies only when the totaliser is positive and the analysis
                        // total has reached it, and only for a list click or a positive count. For
                        // example, with a totaliser of 300 and a total of 300, a click counts as
                        // exceeding it; a typed "-1" does not.
                        if (smpdtl.getTotalCount() >= parent.getPicklistTotaliser() && parent.getPicklistTotaliser() > 0
                                && (fromListClick || count > 0))
                        {
                            exceededTotal = true;
                            boolean beeped = false;
                            // The dialog appears only while the static flag is false, so once it
                            // has been shown, later hits beep without a dialog.
                            if (!sampleTotalMessage)
                            {
                                this.getToolkit().beep();
                                beeped = true;
                                JOptionPane.showMessageDialog(this, "Total count reached", "Samples", JOptionPane.INFORMATION_MESSAGE);
                                sampleTotalMessage = true;
                            }
                            // A click on a taxon already present adds nothing once the total is
                            // reached. It beeps if the dialog above did not already do so.
                            if (fss != null && fromListClick)
                            {
                                // don't add another occurrence as total reached
                                if (!beeped)
                                {
                                    this.getToolkit().beep();
                                }
                                return true;
                            }
                            // don't add if total reached but allow +/- to bump down
                            jSpinnerMedium.setValue(0);
                            // All three spinners and local amounts are zeroed. With exceededTotal
                            // set, the increment block below is skipped, so the existing
                            // occurrence is left unchanged.
                            jSpinnerCoarse.setValue(0);
                            jSpinnerFine.setValue(0);
                            count = 0;
                            coarse = 0;
                            fine = 0;
                        }

                        // The occurrence exists, so numeric counts are added to it rather than
                        // inserting a duplicate.
                        if (fss != null)
                        {
                            // A non-empty subjective abundance means the occurrence was recorded
                            // semi-quantitatively. Declining the prompt stops the add; accepting
                            // lets the increment below go ahead.
                            if (fss.getSubAbund() != null && fss.getSubAbund().length() > 0)
                            {
                                if (JOptionPane.showConfirmDialog(this,
                                        "Occurrence is already recorded semi-quantitatively.\nClear semi-quantitative abundance?",
                                        "Abundance", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                                {
                                    return true;
                                }
                            }
                            // The block is skipped once the total is reached; the occurrence is
                            // still treated as incremented below.
                            if (!exceededTotal)
                            {
                                // A decrement on an occurrence whose total is already zero only
                                // beeps.
                                if (count < 0 && fss.getTotalCount() == 0)
                                {
                                    this.getToolkit().beep();
                                    return true; // do nothing - already zero
                                }
                                // All size-fraction increments of one add go into a single
                                // compound edit, so one undo reverses them together.
                                SbugsCompoundEdit compoundEdit = new SbugsCompoundEdit("increment occurrence");
                                // Size fractions passed to incrementOcc: 1 is coarse, 2 is medium
                                // and 3 is fine, as chosen by getSelectedSizeFraction.
                                if (single)
                                {
                                    int sizeFraction = getSelectedSizeFraction();
                                    compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, sizeFraction, 1, true));
                                }
                                else if (!tempCount.isEmpty())
                                {
                                    // Typed digits go to the selected fraction. For example, the
                                    // minus key leaves tempCount "-1", which subtracts one.
                                    int sizeFraction = getSelectedSizeFraction();
                                    int parsedValue = Integer.parseInt(tempCount);
                                    compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, sizeFraction, parsedValue, true));
                                }
                                else
                                {
                                    // If single is true, then ensure that we only
                                    // increase the selected size fraction count
                                    if (count != 0 || (single && coarse == 0 && fine == 0))
                                    {
                                        // Spinner values: count goes to the fraction of the
                                        // selected radio button, coarse to fraction 1 and fine to
                                        // fraction 3, each only when non-zero. For example, coarse
                                        // 2, medium 5 and fine 0 with Medium selected adds 5 to
                                        // fraction 2 and 2 to fraction 1.
                                        int sizeFraction = getSelectedSizeFraction();
                                        compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, sizeFraction, single ? 1 : count, true));
                                    }
                                    // If single is true and the neither count nor
                                    // medium are adjusted, then it is safe to
                                    // adjust coarse and fine. But if either is
                                    // non-zero, then only the count should be
                                    // altered.
                                    if (coarse != 0 && (!single || (single && count == 0)))
                                    {
                                        compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, 1, single ? 1 : coarse, true));
                                    }
                                    if (fine != 0 && (!single || (single && count == 0)))
                                    {
                                        compoundEdit.addEdit(smpdtl.incrementOcc(well.getWellID(), sampID, fss, 3, single ? 1 : fine, true));
                                    }
                                }
                                // end() closes the compound edit before it is posted, so it is
                                // offered to undo as one finished step.
                                compoundEdit.end();
                                parent.getWellPanel().getUndoSupport().postEdit(compoundEdit);
                            }
                            // Set even when the total check skipped the increment, so no second
                            // occurrence is inserted. The existing one becomes the occurrence
                            // selected afterwards.
                            incremented = true;
                            newOcc = fss;
                        }
                    }
                    else
                    {
                        if (fss != null)
                        {
                            // Semi-quantitative branch for an existing occurrence. The analysis
                            // header must name a scheme with an ID greater than zero.
                            if (smpdtl.getHeader().getAbnSchID() <= 0)
                            {
                                JOptionPane.showMessageDialog(parent, "You must set an abundance scheme for this analyst suite\nbefore recording semi-quantitative data.", "Edit abundance", JOptionPane.WARNING_MESSAGE);
                                return true;
                            }

                            // The header's scheme, loaded from the abundance scheme service,
                            // decides below whether the abundance can move up.
                            AbundanceScheme sch = sbdb.getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).orElse(null);
                            // Quantitative counts on the occurrence conflict with
                            // semi-quantitative recording. The user must agree before going on;
                            // any other answer stops.
                            if (fss.getTotalCount() > 0)
                            {
                                if (JOptionPane.showConfirmDialog(parent, "You can't mix semi-quantitative and quantitative abundance.\nDelete quantitative data?",
                                        "Edit abundance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                                {
                                    return true;
                                }
                            }
                            // When the scheme refuses to increment this abundance, the add only
                            // beeps.
                            if (!sch.canIncrementSubjAbund(subjAbund))
                            {
                                this.getToolkit().beep();
                                return true;
                            }
                            // The only incrementOcc call with size fraction 0 and a false final
                            // flag. It steps the occurrence by one and posts the result as its own
                            // undoable edit.
                            parent.getWellPanel().getUndoSupport().postEdit(smpdtl.incrementOcc(well.getWellID(), smpdtl.getSample().getSampID(), fss, 0, 1, false));
                            incremented = true;
                        }
                    }
                    // Reached when nothing was incremented. An occurrence that matched only
                    // triggers a warning, and the loop moves to the next taxon.
                    if (!incremented)
                    {
                        if (fss != null)
                        {
                            JOptionPane.showMessageDialog(parent, "An occurrence of " + fss.getTaxon()
                                    + " already exists in analysis", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                            continue;
                        }
// insert taxon into smpdtl as new occurrence
                        Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, getSituationFromTaxon(taxon, situation), questionable, specTypeID)
                                .count(coarse, count, fine)
                                .subjAbund(subjAbund)
                                .marker(jCheckBoxMarker.isSelected()), well.getWellID());
                        // Insertion goes through getSituationFromTaxon, so with the parent's
                        // deriveCvRw option on, a taxon named as caved or reworked overrides the
                        // situation buttons. Counts are stored as coarse, medium count and fine,
                        // and the marker checkbox is copied. The edit is undoable and gives access
                        // to the new occurrence.
                        parent.getWellPanel().getUndoSupport().postEdit(edit);
                        newOcc = edit.getOccurrence();
                    }
                    // Commits after each taxon. An SBException on a later taxon leaves earlier
                    // ones committed; the inner catch reports it and the loop goes on.
                    sbdb.commit();
                    smpdtl.notifyObservers();
                }
                catch (SBException ex)
                {
                     // Only an SBException is caught per taxon. Parse and SQL errors go to the
                     // outer catch and end the whole loop.
                     StackError.showStackError("Error", ex);
                }

            }

            // A final commit covers the last taxon and any path that reached here without the
            // per-taxon commit.
            sbdb.commit();
        }
        catch (SBException | ParseException | SQLException ex)
        {
            // ParseException comes from the spinner commits, SQLException from the search and the
            // permission calls, and SBException from the model.
            SbugsExceptionHandler.showStackError("Error in picklist", ex, parent);
        }

        // The tooltip may still show the typed count, which has been used up.
        jListPick.setToolTipText(null);
        // The table is told its data changed only when the table model reports that pruneUnsaved
        // removed something.
        if (parent.getWellPanel().tableModelOcc.pruneUnsaved())
        {
            parent.getWellPanel().tableModelOcc.fireTableDataChanged();
        }
        // Observers are notified once more after all taxa, and the barren state is refreshed from
        // the analysis.
        smpdtl.notifyObservers();
        parent.getWellPanel().setBarren(smpdtl.getBarren());
        // select the new occurrence
        parent.getWellPanel().setSelectedTaxonOcc(newOcc);
        // newOcc is the last occurrence added or incremented and may be null; the well panel
        // selects it. A sound plays when the parent enables it.
        if (parent.playOccSounds())
        {
            parent.playOccSound();
        }
        return false; // return false if resetting picklist defaults required
    }

    public int getSelectedSizeFraction()
    {
        // Medium (2) is the result whenever neither Coarse (1) nor Fine (3) is selected, including
        // when no size-fraction button is selected.
        int sizeFraction = 2;
        if (jRadioButtonCoarse.isSelected())
        {
            sizeFraction = 1;
        }
        else if (jRadioButtonFine.isSelected())
        {
            sizeFraction = 3;
        }
        return sizeFraction;
    }

    private Situation getSituationFromRadioButton()
    {
        // Checked in this order. In-situ is returned whenever none of the four buttons is
        // selected.
        if (jRadioButtonReworked.isSelected())
        {
            return Situation.RW;
        }
        if (jRadioButtonCaved.isSelected())
        {
            return Situation.CV;
        }
        if (jRadioButtonTransported.isSelected())
        {
            return Situation.TR;
        }
        if (jRadioButtonContamination.isSelected())
        {
            return Situation.CN;
        }
        return Situation.INSITU;
    }

    Situation getSituationFromTaxon(Taxon taxon, Situation situation)
    {
        // Only with the parent's deriveCvRw option on does the taxon name override the situation
        // chosen on screen.
        if (parent.deriveCvRw)
        {
            // Matching uses the lower-cased name. "caved" must stand as a whole word at the start,
            // middle or end, or the name must contain " cavings". For example "x caved" gives CV,
            // and "reworked x" gives RW through the substring test below.
            String comp = taxon.toString(false, false, false).toLowerCase();
            if (comp.contains(" caved ") || comp.startsWith("caved ") || comp.endsWith(" caved")
                    || comp.contains(" cavings"))
            {
                return Situation.CV;
            }

            // "rework" may appear anywhere in the name. Caved is tested first, so a name
            // containing both gives CV.
            if (comp.contains("rework"))
            {
                return Situation.RW;
            }
        }
        return situation;
    }

    // Add to selected sample
    static void addToSample(Taxon taxon, int count, String subjAbund, Situation situation, boolean questionable,
            FrameSamples parent, SBdb sbdb) throws SBException
    {
        // Static entry point that needs no panel. It adds count to the medium fraction of an
        // existing occurrence with species type 0, or inserts a new one. It performs no qualifier,
        // total or abundance-scheme checks. SBException reaches the caller; SQLException is
        // reported here.
        Smpdtl smpdtl = parent.getTableModelOcc().smpdtl;
        Well well = parent.getWellPanel().getWell();
        try
        {
            // The write permission is checked before the analysis, and both failures only show a
            // message and return.
            if (!well.canWrite(sbdb, null))
            {
                JOptionPane.showMessageDialog(parent, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
            return;
        }
        TaxonOcc fss = null;
        if (smpdtl == null)
        {
            JOptionPane.showMessageDialog(parent, "Make a selection from list of analyses", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;         // no analysis selected

        }
        int sampID = smpdtl.getSample().getSampID();
        try
        {
// check if already in sample
            UndoableEdit edit;
            // Species type 0 is used both to look up and to build the occurrence, so a match
            // recorded with another species type is not found here.
            fss = smpdtl.getFss(taxon, situation, questionable ? '?' : 'P', 0);
            if (fss != null)
            {
                // An existing occurrence gets count added to size fraction 2 as a single undoable
                // edit.
                edit = smpdtl.incrementOcc(well.getWellID(), sampID, fss, 2, count, true);
            }
            else
            {
                edit = smpdtl.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, situation, questionable, 0)
                        .count(count)
                        .subjAbund(subjAbund), well.getWellID());
                // insertOccurrence returns an OccAddDelete, so the cast recovers the new
                // occurrence so it can be selected.
                fss = ((Smpdtl.OccAddDelete) edit).getOccurrence();
            }
            parent.getWellPanel().getUndoSupport().postEdit(edit);
            sbdb.commit();
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex);
        }

        // Observers are notified and the occurrence becomes selected. This also runs after an
        // SQLException, with fss as far as it was set.
        smpdtl.notifyObservers();
        parent.getWellPanel().setSelectedTaxonOcc(fss);
    }

    boolean addToSamples(List<Smpdtl> smpdtls)// Add to selected sample
    {
        // Adds one taxon as a new occurrence to several analyses at once, reading the same
        // controls as addToSample. It never increments: if any analysis already holds a matching
        // occurrence, nothing is inserted anywhere. It returns false after a completed pass, a
        // denial, a duplicate or a No answer. It returns true on the other warnings and on a
        // cancelled dialog.
        Well well = parent.getWellPanel().getWell();
        try
        {
            if (!well.canWrite(sbdb, null))
            {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "add occurrences", "well", false), "Add Occurrence", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
            return false;
        }
        parent.getWellPanel().stopCellEditor();
        TaxonOcc newOcc = null;          // new occurrance
        int count = 0;

        int coarse = 0;
        int fine = 0;
        String subjAbund = null;
        boolean single = false;
        try
        {
            // Same parsing as addToSample, but without the single-click rule, because this path
            // always inserts new occurrences.
            if (parent.isNumeric())
            {
                jSpinnerMedium.commitEdit();
                count = Integer.parseInt("" + jSpinnerMedium.getValue());
                if (jSpinnerCoarse.isEnabled() && jSpinnerFine.isEnabled())
                {
                    jSpinnerCoarse.commitEdit();
                    jSpinnerFine.commitEdit();
                    coarse = Integer.parseInt("" + jSpinnerCoarse.getValue());
                    fine = Integer.parseInt("" + jSpinnerFine.getValue());
                }
                if (!tempCount.isEmpty())
                {
                    if (jRadioButtonCoarse.isSelected())
                    {
                        coarse = Integer.parseInt(tempCount);
                    }
                    else if (jRadioButtonFine.isSelected())
                    {
                        fine = Integer.parseInt(tempCount);
                    }
                    else
                    {
                        count = Integer.parseInt(tempCount);
                    }
                }
            }
            else
            {
                // Semiquant.
                subjAbund = "" + jComboBoxAbund.getSelectedItem();
                if (subjAbund.equals(SELECT_STRING))
                {
                    subjAbund = "";
                }
                AbundanceScheme a = parent.getAbnScheme();
                if (a == null)
                {
                    JOptionPane.showMessageDialog(this, "No abundance scheme specified", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                // Abundance scheme is out of step with suite, so regenerate the combo
                if (a.getAbnSchID() != Optional.ofNullable(abnScheme).map(AbundanceScheme::getAbnSchID).orElse(0))
                {
                    fillAbundCombo();
                }
                subjAbund = abnScheme.findEntryByName(subjAbund).map(AbundanceScheme.AbundanceSchemeEntry::abr).orElse("+");
            }
            // Exactly one taxon must be selected, because the same taxon goes into every analysis.
            if (jListPick.getSelectedValuesList().size() != 1)
            {
                JOptionPane.showMessageDialog(this, "Select 1 taxon from the list.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return true;
            }
            // Species type and situation are read once and apply to every analysis.
            Taxon taxon = getSelectedTaxon();
            int specTypeID = ((SpeciesType) jComboBoxSpecType.getSelectedItem()).specTypeID();

            Situation situation = getSituationFromRadioButton();
            // Confidence comes only from the radio button here; there is no override parameter.
            boolean questionable = jRadioButtonQuestionable.isSelected();
            // Same variant lookup as addToSample. A missing variant is created through
            // DialogTaxon, and cancelling it stops the whole add.
            if (!jRadioButtonNone.isSelected())
            {
                boolean found = false;
                // all taxa which match search criteria
                List<Taxon> tlist = Taxon.search(sbdb, null, taxon.getCatMnem(), false,
                        taxon.getGenusName(), taxon.getSubGenus(), jRadioButtonSpp.isSelected() ? "spp." : taxon.getSpecies(),
                        taxon.getSubSpecies(), "", getNull(taxon.getQualifier(0).toString()), getNull(taxon.getQualifier(1).toString()),
                        getNull(taxon.getQualifier(2).toString()), getNull(taxon.getQualifier(3).toString()),
                        getNull(taxon.getQualifier(4).toString()), getNull(taxon.getQualifier(5).toString()),
                        getNull(taxon.getQualifier(6).toString()), getNull(taxon.getQualifier(7).toString()));
                for (Taxon t : tlist)
                {
                    if (!t.getSubGenus().equalsIgnoreCase(taxon.getSubGenus()))
                    {
                        continue;   // not interested, so far
                    }
                    if (jRadioButtonSpp.isSelected())
                    {
                        taxon = t;
                        found = true;
                        break;
                    }
                    if (jRadioButtonAff.isSelected())
                    {
                        if (t.getQ1().hasQual(TaxonQual.AFF))
                        {
                            taxon = t;
                            found = true;
                            break;
                        }
                    }
                    else
                    {
                        if (jRadioButtonCf.isSelected())
                        {
                            if (t.getQ1().hasQual(TaxonQual.CF))
                            {
                                taxon = t;
                                found = true;
                                break;
                            }
                        }
                        else
                        {
                            if (jRadioButtonGrp.isSelected())
                            {
                                if (t.getQ2().hasQual(TaxonQual.GRP))
                                {
                                    taxon = t;
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!found)
                {
// create appropriate dialog
                    DialogTaxon dialog = new DialogTaxon(parent, true, sbdb, taxon, true, parent.parent.getChartManager());
                    if (jRadioButtonSpp.isSelected())
                    {
                        dialog.setSpecies("spp.");
                    }
                    else if (jRadioButtonAff.isSelected())
                    {
                        dialog.setSq1(TaxonQual.AFF);
                    }
                    else if (jRadioButtonCf.isSelected())
                    {
                        dialog.setSq1(TaxonQual.CF);
                    }
                    else if (jRadioButtonGrp.isSelected())
                    {
                        dialog.setSq2(TaxonQual.GRP);
                    }
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.taxon == null)
                    {
                        return true;
                    }
                    taxon = dialog.taxon;
                }
            }

            // check if already in samples
            try
            {
                // All analyses are checked before any insert, so a duplicate in one analysis
                // leaves the others untouched.
                for (Smpdtl smpdtl : smpdtls)
                {
                    TaxonOcc fss = smpdtl.getFss(taxon, situation, questionable ? '?' : 'P', specTypeID);
                    if (fss != null)
                    {
                        JOptionPane.showMessageDialog(parent, "An occurrence of " + fss.getTaxon()
                                + " already exists in analysis: " + smpdtl.getSample().toString(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
                // Only the No answer returns; any other result from the dialog continues to the
                // inserts.
                if (JOptionPane.showConfirmDialog(parent,
                        "Add '" + taxon.toString() + " to these " + smpdtls.size() + " selected analyses?",
                        parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
                {
                    return false;
                }
                Smpdtl lastSmpdtl = null;
                // Each analysis gets its own undoable insert and commit, and its barren state is
                // refreshed. Observers are notified only for the last analysis.
                for (Smpdtl smpdtl : smpdtls)
                {
// insert taxon into smpdtl as new occurrence
                    Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(new TaxonOcc.Builder(sbdb, taxon, situation, questionable, specTypeID)
                            .count(coarse, count, fine)
                            .subjAbund(subjAbund)
                            .marker(jCheckBoxMarker.isSelected()), well.getWellID());
                    parent.getWellPanel().getUndoSupport().postEdit(edit);
                    newOcc = edit.getOccurrence();
                    // A per-analysis commit means an SBException part way through leaves the
                    // earlier analyses committed.
                    sbdb.commit();
                    parent.getWellPanel().setBarren(smpdtl.getBarren());
                    lastSmpdtl = smpdtl;
                }
                if (lastSmpdtl != null)
                {
                    lastSmpdtl.notifyObservers();
                }
            }
            catch (SBException ex)
            {
                SbugsExceptionHandler.showStackError(ex, parent);
            }
            sbdb.commit();
        }
        catch (SBException | ParseException | SQLException ex)
        {
            SbugsExceptionHandler.showStackError("Error in picklist", ex, parent);
        }

        // Clears the typed-count tooltip and notifies selection listeners, with selectedTaxon
        // unchanged.
        jListPick.setToolTipText(null);
        // notify selection changed listeners
        notifyTaxonSelectionListeners();
        return false; // return false if resetting picklist defaults required
    }

    // return null if string length zero length
    private String getNull(String strg)
    {
        // Turns null and "" into null so that empty qualifier slots reach Taxon.search as null.
        // Other strings pass through unchanged.
        if (strg == null)
        {
            return null;
        }
        if (strg.length() == 0)
        {
            return null;
        }
        return strg;
    }

    private void fillAbundCombo()
    {
        // The placeholder always goes first, so index 0 is "<select>" and index 1 is the first
        // scheme entry that restorePicklist chooses.
        jComboBoxAbund.removeAllItems();
        jComboBoxAbund.addItem(SELECT_STRING);
        try
        {
            // The cache is updated before the entries are read. A null scheme leaves only the
            // placeholder, with an explanatory tooltip.
            abnScheme = parent.getAbnScheme();
            if (abnScheme == null)
            {
                jComboBoxAbund.setToolTipText("No abundance scheme selected for suite");
                return;
            }
            // Entry names go in the scheme's own order, and the tooltip names the scheme.
            abnScheme.getEntries().forEach(entry -> jComboBoxAbund.addItem(entry.entryName()));
            jComboBoxAbund.setToolTipText("Scheme: " + abnScheme.getName());
            jComboBoxAbund.repaint();
        }
        catch (SBException ex)
        {
            jComboBoxAbund.setToolTipText("No abundance scheme selected for suite");
            ex.printStackTrace();
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    public void setAbnScheme() throws SBException, SQLException
    {
        // Applies only to semi-quantitative mode. The combo is rebuilt and re-enabled when the
        // parent's scheme ID differs from the cached one, with null counted as 0.
        if (!parent.isNumeric())
        {
            if (Optional.ofNullable(parent.getAbnScheme()).map(AbundanceScheme::getAbnSchID).orElse(0)
                    != Optional.ofNullable(abnScheme).map(AbundanceScheme::getAbnSchID).orElse(0))
            {
                fillAbundCombo();
                jComboBoxAbund.setEnabled(true);
            }
        }
    }

    void clear()
    {
        // Empties the list and marks it unchanged.
        picklistModel.removeAllElements();
        changed = false;
        if (group != null)
        {
            // Unbinding from a group restores the generic "Picklist" title in the parent.
            parent.renamePicklist(this, "Picklist");
            group = null;
        }
        // Locks the image cache because a running refresh worker may be swapping its contents.
        synchronized (images)
        {
            images.clear();
        }

        jListPick.repaint();
    }

    void clearSelection()
    {
        // Removes the selected entries and optionally drops them from the bound group. The prompt
        // is repeated until the user first answers Yes, and after that every further member is
        // removed without asking. For example, with three selected group members answered No then
        // Yes, the first stays in the group and the second and third are removed.
        List<Taxon> selection = getSelectedTaxa();
        if (selection.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "No picklist entries selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Becomes true after the first Yes and suppresses further prompts.
        boolean removeFromGroup = false;
        List<Taxon> groupRemovals = new ArrayList<>();
        for (Taxon taxon : selection)
        {
            taxon.deleteListener(this);
            picklistModel.removeElement(taxon);
            synchronized (images)
            {
                images.remove(taxon.getSpecID());
            }
            try
            {
                // Only taxa that belong to the bound group trigger the question; the rest are
                // removed from the picklist only.
                if (group != null && group.isMember(taxon.getSpecID(), 0))
                {
                    if (removeFromGroup || JOptionPane.showConfirmDialog(this, "Also remove "
                            + (selection.size() > 1 ? "taxa" : "taxon")
                            + " from group '" + group.getName() + "'?",
                            parent.getTitle(), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        groupRemovals.add(taxon);
                        removeFromGroup = true;
                    }
                }
            }
            catch (SQLException ex)
            {
                StackError.showStackError(ex);
            }
        }
        // deleteTaxa is called even with an empty removal list whenever a group is bound, and the
        // result is committed.
        if (group != null)
        {
            try
            {
                group.deleteTaxa(groupRemovals);
                sbdb.commit();
            }
            catch (SQLException | SBPermissionException ex)
            {
                StackError.showStackError(ex);
            }
        }
        // A list emptied this way no longer represents the group, so the binding and title are
        // reset.
        if (picklistModel.isEmpty() && group != null)
        {
            group = null;
            changed = false;
            parent.renamePicklist(this, "Picklist");
        }
        jListPick.repaint();
    }

    // regenerate picklist - clear deleted taxa from list
    void clearDeleted()
    {
        // Removes every entry that SBdb no longer holds in its taxon collection.
        Collection<Taxon> taxa = sbdb.getTaxa();
        boolean removed = true;
        // After each removal the scan starts over, instead of continuing an enumeration over a
        // model that has just shifted.
        while (removed)     // repeat if something was removed
        {
            removed = false;
            Enumeration en = picklistModel.elements();
            while (en.hasMoreElements())
            {
                Taxon taxon = (Taxon) en.nextElement();
                // Membership is decided by the collection's contains, so it depends on how Taxon
                // defines equality.
                if (!taxa.contains(taxon)) // deleted
                {
                    taxon.deleteListener(this);
                    picklistModel.removeElement(taxon);
                    removed = true;
                    break;
                }
            }
        }
        // Same unbinding as clearSelection when the list ends up empty.
        if (picklistModel.isEmpty() && group != null)
        {
            group = null;
            changed = false;
            parent.renamePicklist(this, "Picklist");
        }
        jListPick.repaint();
    }

    // save picklist as TxGroup - ask for group to add to
    void saveAsGroup()
    {
        try
        {
            // Asks which group to save into, starting from the current one. No selection means the
            // dialog was cancelled.
            DialogSelectGroup dialog = new DialogSelectGroup(parent, true, sbdb, group, true, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null)
            {
                TxGroup selectedGroup = dialog.selection;
                // A group the user cannot write is refused before anything changes.
                if (!selectedGroup.canWrite(sbdb, null))
                {
                    JOptionPane.showMessageDialog(parent, "This group is read-only", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // A non-empty target prompts: Yes empties it first, No appends, and Cancel or
                // closing the dialog aborts.
                if (selectedGroup.getSize() > 0)
                {
                    int opt = JOptionPane.showConfirmDialog(this, "Clear contents of group before adding?",
                            parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
                    {
                        return;
                    }
                    if (opt == JOptionPane.YES_OPTION)
                    {
                        selectedGroup.deleteAllTaxa();
                    }

                }
                // Only taxa that are not already members are added, so saving twice does not
                // duplicate entries.
                List<Taxon> picklistTaxa = new LinkedList<>();
                Enumeration en = picklistModel.elements();
                while (en.hasMoreElements())
                {
                    Taxon taxon = (Taxon) en.nextElement();
                    if (!selectedGroup.isMember(taxon.getSpecID(), 0))
                    {
                        picklistTaxa.add(taxon);
                    }
                }
                // Add and commit, then the picklist counts as saved and is bound to the chosen
                // group.
                selectedGroup.addTaxa(picklistTaxa);
                sbdb.commit();
                changed = false;
                // The field is assigned directly; setGroup, which also adds this panel as an
                // observer, is not called here.
                group = selectedGroup;
            }
        }
        catch (SBPermissionException | SQLException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    // save picklist to existing group
    void saveGroup()
    {
        try
        {
            // Adds missing picklist taxa to the bound group. It never removes members that are
            // absent from the picklist. group must be set, which getGroupAutoSave ensures before
            // this is called.
            List<Taxon> picklistTaxa = new LinkedList<>();
            Enumeration en = picklistModel.elements();
            while (en.hasMoreElements())
            {
                Taxon taxon = (Taxon) en.nextElement();
                if (!group.isMember(taxon.getSpecID(), 0))
                {
                    picklistTaxa.add(taxon);
                }
            }
            // The picklist counts as saved after a successful commit.
            group.addTaxa(picklistTaxa);
            sbdb.commit();
            changed = false;
        }
        catch (SBPermissionException | SQLException sql)
        {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }

    void setListLayout(int orientation)
    {
        // orientation is one of the JList layout constants. It is stored under "PICKCOL" so that
        // init can restore it next time.
        jListPick.setLayoutOrientation(orientation);
        this.jListPick.repaint();
        try
        {
            // Stored and committed on every call, including the restore call in init.
            Lastval.putInt(sbdb, "PICKCOL", orientation);
            sbdb.commit();
        }
        catch (SQLException sql)
        {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    synchronized void setTaxa(Collection<Taxon> taxa)
    {
        // Synchronised on the panel. It adds only taxa that are not yet listed and registers this
        // panel as their listener.
        for (Taxon taxon : taxa)
        {
            if (!picklistModel.contains(taxon))
            {
                picklistModel.addElement(taxon);
                taxon.registerListener(this);
            }
        }
        // Images are fetched asynchronously, then the list is re-sorted with the current sort
        // button. The sort runs before the fetch finishes.
        refreshImages();
        sortPicklist();
    }

    private void init()
    {
        // The list can be dragged from but accepts no drops itself. The panel carries its own
        // TaxonTransferHandler.
        jListPick.setDragEnabled(true);
        jListPick.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jListPick.setDropTarget(null);
        this.setTransferHandler(new TaxonTransferHandler(sbdb, null));

        // The tooltip helper listens to pointer motion on the list and to wheel scrolling on the
        // scroll pane.
        jListPick.setCellRenderer(new PicklistListLabel());
        PicklistTooltip picklistTooltip = new PicklistTooltip();
        jListPick.addMouseMotionListener(picklistTooltip);
        jScrollPanePicklist.addMouseWheelListener(picklistTooltip);
        // Registers for SBdb and image service notifications, which reach update() and
        // imagesForTaxonUpdated.
        sbdb.addObserver(this);
        sbdb.getTaxonImageService().addListener(this);
        try
        {
            initSpecTypeModel();
            // Restores the layout saved by setListLayout, which also writes the value back.
            int i = Lastval.getInt(sbdb, "PICKCOL");
            setListLayout(i);
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex);
        }
        // Species types changed elsewhere rebuild the combo while keeping the current choice.
        sbdb.getSpeciesTypeService().addListener(() ->
        {
            try
            {
                initSpecTypeModel();
            }
            catch (SQLException ex)
            {
                SbugsExceptionHandler.showStackError(ex);
            }
        });

        initHiResIcons();
        jToolBar1.setFloatable(false);
        jToolBar4.setFloatable(false);
        jToolBar3.setFloatable(false);
        initKeepableButtonPanels();
        setSynSchLabel();
    }

    private void initHiResIcons()
    {
        // The session setting chooses SVG icons, set on the buttons in the background, or the PNG
        // icons from the form.
        if (SbugsSession.getSession().useHiResIcons())
        {
            IconFactory.setButtonIconsInBackground(List.of(
                    new IconFactory.ButtonIconInfo(jButtonTaxonImage, "camera.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonInsertTaxa, "findTaxon.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonInsertGroup, "txGroup.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonInsertWell, "FrameRensaza_jButtonWells.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonClearSelected, "picklist_clearSelected.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonClearAll, "picklist_clearAll.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonRestore, "picklistRestore.svg", 24),
                    new IconFactory.ButtonIconInfo(jButtonAddToSample, "picklistAddTaxon.svg", 24),
                    new IconFactory.ButtonIconInfo(jToggleButtonKeepConfidence, "linked.svg", 12),
                    new IconFactory.ButtonIconInfo(jToggleButtonKeepSituation, "linked.svg", 12)
            ));
            cameraOutlineIcon = IconFactory.getIcon("camera_bw.svg", 14);
            cameraOutlineIconSelected = IconFactory.getIcon("camera_w.svg", 14);
            cameraOutlineBoldIcon = IconFactory.getIcon("camera_bw_bold.svg", 14);
            cameraOutlineBoldIconSelected = IconFactory.getIcon("camera_w_bold.svg", 14);
        }
        else
        {
            // In PNG mode, selected rows reuse the same camera icons.
            cameraOutlineIcon = new ImageIcon(getClass().getResource("/resources/icon/cameraSmall_bw.png"));
            cameraOutlineIconSelected = cameraOutlineIcon;
            cameraOutlineBoldIcon = new ImageIcon(getClass().getResource("/resources/icon/cameraSmall_bw_bold.png"));
            cameraOutlineBoldIconSelected = cameraOutlineBoldIcon;
        }
        // Reference icons are always SVG, with a white variant for selected rows.
        taxonReferenceIcon = IconFactory.getIcon("scroll.svg", 14);
        taxonReferenceIconSelected = IconFactory.getIcon("scroll_w.svg", 14);
    }

    private void refreshImages()
    {
        // Runs on the event thread and builds a map keyed by every current specID from the
        // existing cache. specIDs the cache has never seen are set aside for the worker.
        HashMap<Integer, TaxonImageSet> refreshedMap = new HashMap<>();
        HashSet<Integer> additionalEntries = new HashSet<>();
        Enumeration elements = this.picklistModel.elements();
        while (elements.hasMoreElements())
        {
            Taxon taxon = (Taxon) elements.nextElement();
            // containsKey, not get, so a taxon already known to have no image is not fetched
            // again.
            if (!this.images.containsKey(taxon.getSpecID()))
            {
                // Can be slow - defer to worker thread
                additionalEntries.add(taxon.getSpecID());
            }
            refreshedMap.put(taxon.getSpecID(), this.images.get(taxon.getSpecID()));
        }
        // The worker fetches image sets off the event thread, then replaces the whole cache under
        // its lock. This also drops entries for taxa no longer listed. done() repaints on the
        // event thread.
        SwingWorker worker = new SwingWorker()
        {
            @Override
            protected Object doInBackground() throws Exception
            {
                for (Integer specID : additionalEntries)
                {
                    refreshedMap.put(specID, getImageSetForTaxon(specID));
                }
                // The cache is swapped in one locked step, so the renderer never sees a
                // half-filled map.
                synchronized (images)
                {
                    images.clear();
                    images.putAll(refreshedMap);
                }
                return null;
            }

            @Override
            protected void done()
            {
                JPanelPicklist.this.jListPick.repaint();
            }
        };
        worker.execute();
    }

    @Override
    public void imagesForTaxonUpdated(int specID)
    {
        // Only taxa already in the cache are refreshed; others are fetched when refreshImages next
        // sees them. The image is loaded while the lock is held.
        synchronized (this.images)
        {
            if (this.images.containsKey(specID))
            {
                TaxonImageSet imageSet = getImageSetForTaxon(specID);
                this.images.put(specID, imageSet);
            }
        }
    }

    private TaxonImageSet getImageSetForTaxon(int specID)
    {
        TaxonImageSet imageSet = null;
        // Takes the first image set, replaces it with the first type set found, and stops there.
        // For example, sets A (not type), B (type) and C (type) give A, then B, and the loop ends
        // at B.
        for (TaxonImageSet im : this.sbdb.getTaxonImageService().getImages(specID))
        {
            if (imageSet == null)
            {
                imageSet = im;
            }
            else if (!imageSet.isType() && im.isType())
            {
                imageSet = im;
            }
            // The loop stops as soon as the chosen set is a type set.
            if (imageSet != null && imageSet.isType())
            {
                break;
            }
        }
        // The set is kept only if its first image loads at 80×80. A null image or a
        // RuntimeException gives null, so no camera icon appears.
        if (imageSet != null)
        {
            try
            {
                // Ensure that we can load at least one image. If this fails,
                // then we won't display a camera icon
                Image i = imageSet.getFirstImage(this.sbdb.getImageRecordService(), this.sbdb.getImageLoader(), new Dimension(80, 80));
                // Release loaded AWT Images and other cached data
                imageSet.clearCaches();
                // clearCaches has already released the loaded image; only the outcome of the load
                // matters here.
                if (i == null)
                {
                    imageSet = null;
                }
            }
            catch (RuntimeException re)
            {
                Logger.getLogger(JPanelPicklist.class.getName())
                        .log(Level.WARNING,
                                "Error loading image set with ID:" + imageSet.getImageSetID() + " - " + re.getMessage());
                // Don't trust the images
                imageSet = null;
            }
        }
        return imageSet;
    }

    @Override
    public void onTaxonDetailsUpdated(Taxon taxon)
    {
        // Renaming a taxon changes its rendered text, so the list is repainted.
        this.jListPick.repaint();
    }

    @Override
    public void onTaxonDelete(Taxon taxon)
    {
        // Removes the deleted taxon from the list and stops listening to it. The repaint happens
        // only if it was listed.
        if (this.picklistModel != null)
        {
            if (this.picklistModel.removeElement(taxon))
            {
                this.jListPick.repaint();
            }
            taxon.deleteListener(this);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jScrollPanePicklist = new javax.swing.JScrollPane();
        jListPick = new SBList(false);
        jPanel13 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jLabel1 = new javax.swing.JLabel();
        jButtonInsertTaxa = new javax.swing.JButton();
        jButtonInsertGroup = new javax.swing.JButton();
        jButtonInsertWell = new javax.swing.JButton();
        jPanelSort = new javax.swing.JPanel();
        jRadioButtonCategory = new javax.swing.JRadioButton();
        jRadioButtonSpecies = new javax.swing.JRadioButton();
        jRadioButtonGenus = new javax.swing.JRadioButton();
        panel1 = new javax.swing.JPanel();
        jToolBar3 = new javax.swing.JToolBar();
        jButtonTaxonImage = new javax.swing.JButton();
        jButtonTaxonRefs = new javax.swing.JButton();
        jCheckBoxAbrGenus = new javax.swing.JCheckBox();
        jLabelSynSch = new javax.swing.JLabel();
        jPanelQualifiers = new javax.swing.JPanel();
        jRadioButtonNone = new javax.swing.JRadioButton();
        jRadioButtonCf = new javax.swing.JRadioButton();
        jRadioButtonAff = new javax.swing.JRadioButton();
        jRadioButtonSpp = new javax.swing.JRadioButton();
        jRadioButtonGrp = new javax.swing.JRadioButton();
        jPanel9 = new javax.swing.JPanel();
        jSpinnerCoarse = new javax.swing.JSpinner();
        jLabelCoarse = new javax.swing.JLabel();
        jSpinnerFine = new javax.swing.JSpinner();
        jLabelMedium = new javax.swing.JLabel();
        jLabelFine = new javax.swing.JLabel();
        jSpinnerMedium = new javax.swing.JSpinner();
        jComboBoxAbund = new javax.swing.JComboBox<>();
        jRadioButtonCoarse = new javax.swing.JRadioButton();
        jRadioButtonMedium = new javax.swing.JRadioButton();
        jRadioButtonFine = new javax.swing.JRadioButton();
        jPanelSituation = new javax.swing.JPanel();
        jRadioButtonReworked = new javax.swing.JRadioButton();
        jRadioButtonInSitu = new javax.swing.JRadioButton();
        jRadioButtonTransported = new javax.swing.JRadioButton();
        jRadioButtonCaved = new javax.swing.JRadioButton();
        jToggleButtonKeepSituation = new javax.swing.JToggleButton();
        jRadioButtonContamination = new javax.swing.JRadioButton();
        jPanelConfidence = new javax.swing.JPanel();
        jRadioButtonConfident = new javax.swing.JRadioButton();
        jRadioButtonQuestionable = new javax.swing.JRadioButton();
        jToggleButtonKeepConfidence = new javax.swing.JToggleButton();
        jComboBoxSpecType = new javax.swing.JComboBox<>();
        jButtonSelectSpecType = new javax.swing.JButton();
        jCheckBoxMarker = new javax.swing.JCheckBox();
        jToolBar4 = new javax.swing.JToolBar();
        jButtonAddToSample = new javax.swing.JButton();
        jButtonClearAll = new javax.swing.JButton();
        jButtonClearSelected = new javax.swing.JButton();
        jButtonRestore = new javax.swing.JButton();
        jPopupMenuPicklist = new javax.swing.JPopupMenu();
        jMenuItemWeb = new javax.swing.JMenuItem();
        menuItemOpenInTaxaDB = new javax.swing.JMenuItem();
        jMenuItemURL = new javax.swing.JMenuItem();
        jMenuItemImage = new javax.swing.JMenuItem();
        jMenuItemRefNotes = new javax.swing.JMenuItem();
        jMenuItemEdit = new javax.swing.JMenuItem();
        jMenuItemReplaceSyn = new javax.swing.JMenuItem();
        jMenuItemRemove = new javax.swing.JMenuItem();
        buttonGroupPickSort = new javax.swing.ButtonGroup();
        buttonGroupQualifiers = new javax.swing.ButtonGroup();
        buttonGroupSizeFraction = new javax.swing.ButtonGroup();
        buttonGroupSituation = new javax.swing.ButtonGroup();
        buttonGroupConfidence = new javax.swing.ButtonGroup();

        setMinimumSize(new java.awt.Dimension(200, 600));
        setLayout(new net.miginfocom.swing.MigLayout("insets 0,hidemode 3,gap 5 5", "[grow,fill][160,shrink 0,fill]", "[grow,fill]"));

        jScrollPanePicklist.setBorder(new javax.swing.border.EtchedBorder());
        jScrollPanePicklist.setMinimumSize(new java.awt.Dimension(205, 628));

        jListPick.setModel(picklistModel);
        jListPick.setBorder(new javax.swing.border.EmptyBorder(0, 2, 0, 2));
        // With VERTICAL_WRAP and a visible row count of 0, JList fills the available height before
        // wrapping into further columns.
        jListPick.setLayoutOrientation(javax.swing.JList.VERTICAL_WRAP);
        jListPick.setVisibleRowCount(0);
        jListPick.setMinimumSize(new java.awt.Dimension(30, 100));
        jListPick.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
        {
            public void mouseMoved(java.awt.event.MouseEvent evt)
            {
                jListPickMouseMoved(evt);
            }
        });
        jListPick.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                jListPickMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                jListPickMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                jListPickMouseReleased(evt);
            }
        });
        jListPick.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                jListPickKeyPressed(evt);
            }
        });
        // Selection changes go to jListPickValueChanged, which clears tempCount and notifies
        // listeners.
        jListPick.addListSelectionListener(evt -> jListPickValueChanged(evt));
        jScrollPanePicklist.setViewportView(jListPick);

        add(jScrollPanePicklist, "pad 5 5 -5 0,cell 0 0,growy");

        jPanel13.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3", "rel[80,fill]rel", "[fill][fill][][74,fill][fill][fill][fill][fill]rel[fill][fill]unrel"));

        jToolBar1.setRollover(true);

        jLabel1.setForeground(new java.awt.Color(51, 102, 204));
        jLabel1.setText("Add taxa: ");
        jToolBar1.add(jLabel1);

        jButtonInsertTaxa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameTaxa_FindTaxon.png"))); // NOI18N
        jButtonInsertTaxa.setToolTipText("Add individual taxa to picklist");
        jButtonInsertTaxa.setFocusable(false);
        jButtonInsertTaxa.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertTaxa.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertTaxa.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertTaxa.addActionListener(evt -> jButtonInsertTaxaActionPerformed(evt));
        jToolBar1.add(jButtonInsertTaxa);

        jButtonInsertGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_AddGroup.png"))); // NOI18N
        jButtonInsertGroup.setToolTipText("Add group to picklist");
        jButtonInsertGroup.setFocusable(false);
        jButtonInsertGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertGroup.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertGroup.addActionListener(evt -> jButtonInsertGroupActionPerformed(evt));
        jToolBar1.add(jButtonInsertGroup);

        jButtonInsertWell.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/frameicon/24Wells.png"))); // NOI18N
        jButtonInsertWell.setToolTipText("Add taxa from a well to picklist");
        jButtonInsertWell.setFocusable(false);
        jButtonInsertWell.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonInsertWell.setMargin(new java.awt.Insets(2, 1, 2, 1));
        jButtonInsertWell.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonInsertWell.addActionListener(evt -> jButtonInsertWellActionPerformed(evt));
        jToolBar1.add(jButtonInsertWell);

        jPanel13.add(jToolBar1, "cell 0 0");

        jPanelSort.setBorder(new javax.swing.border.TitledBorder("Sort"));
        jPanelSort.setLayout(new net.miginfocom.swing.MigLayout("insets 5 3 5 3,hidemode 3,gap 5 5", "[fill]", "[fill][fill][fill]"));

        buttonGroupPickSort.add(jRadioButtonCategory);
        jRadioButtonCategory.setText("Category");
        jRadioButtonCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonCategory.addActionListener(evt -> jRadioButtonCategoryActionPerformed(evt));
        jPanelSort.add(jRadioButtonCategory, "cell 0 0");

        buttonGroupPickSort.add(jRadioButtonSpecies);
        jRadioButtonSpecies.setText("Species");
        jRadioButtonSpecies.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonSpecies.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonSpecies.addActionListener(evt -> jRadioButtonSpeciesActionPerformed(evt));
        jPanelSort.add(jRadioButtonSpecies, "cell 0 1");

        buttonGroupPickSort.add(jRadioButtonGenus);
        // Genus is selected at start, so sortPicklist sorts by genus until another button is
        // chosen.
        jRadioButtonGenus.setSelected(true);
        jRadioButtonGenus.setText("Genus");
        jRadioButtonGenus.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonGenus.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonGenus.addActionListener(evt -> jRadioButtonGenusActionPerformed(evt));
        jPanelSort.add(jRadioButtonGenus, "cell 0 2");

        jPanel13.add(jPanelSort, "cell 0 1");

        panel1.setLayout(new net.miginfocom.swing.MigLayout("insets panel,hidemode 3", "[fill]", "[][]"));

        jToolBar3.setRollover(true);

        jButtonTaxonImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/camera.png"))); // NOI18N
        jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
        jButtonTaxonImage.addActionListener(evt -> jButtonTaxonImageActionPerformed(evt));
        jToolBar3.add(jButtonTaxonImage);

        jButtonTaxonRefs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/scroll.png"))); // NOI18N
        jButtonTaxonRefs.setToolTipText("References and Notes");
        jButtonTaxonRefs.addActionListener(evt -> jButtonTaxonRefs(evt));
        jToolBar3.add(jButtonTaxonRefs);

        panel1.add(jToolBar3, "cell 0 1");

        jCheckBoxAbrGenus.setText("Abr. genus");
        jCheckBoxAbrGenus.addActionListener(evt -> jCheckBoxAbrGenusActionPerformed(evt));
        panel1.add(jCheckBoxAbrGenus, "cell 0 0");

        jPanel13.add(panel1, "cell 0 1");

        jLabelSynSch.setText(" Synonymy: My Scheme");
        jLabelSynSch.setForeground(java.awt.Color.gray);
        jPanel13.add(jLabelSynSch, "cell 0 2,aligny top,growy 0");

        jPanelQualifiers.setBorder(new javax.swing.border.CompoundBorder(
            new javax.swing.border.TitledBorder("Qualifiers"),
            new javax.swing.border.EmptyBorder(3, 3, 3, 3)));
        jPanelQualifiers.setPreferredSize(new java.awt.Dimension(153, 106));
        jPanelQualifiers.setLayout(new java.awt.GridLayout(2, 3));

        buttonGroupQualifiers.add(jRadioButtonNone);
        jRadioButtonNone.setSelected(true);
        jRadioButtonNone.setText("None");
        jRadioButtonNone.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonNone.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelQualifiers.add(jRadioButtonNone);

        buttonGroupQualifiers.add(jRadioButtonCf);
        jRadioButtonCf.setText("cf.");
        jRadioButtonCf.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonCf.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelQualifiers.add(jRadioButtonCf);

        buttonGroupQualifiers.add(jRadioButtonAff);
        jRadioButtonAff.setText("aff.");
        jRadioButtonAff.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonAff.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelQualifiers.add(jRadioButtonAff);

        buttonGroupQualifiers.add(jRadioButtonSpp);
        jRadioButtonSpp.setText("spp.");
        jRadioButtonSpp.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonSpp.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelQualifiers.add(jRadioButtonSpp);

        buttonGroupQualifiers.add(jRadioButtonGrp);
        jRadioButtonGrp.setText("grp.");
        jRadioButtonGrp.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonGrp.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelQualifiers.add(jRadioButtonGrp);

        jPanel13.add(jPanelQualifiers, "cell 0 3");

        jPanel9.setBorder(new javax.swing.border.TitledBorder("Abundance"));
        jPanel9.setLayout(new net.miginfocom.swing.MigLayout("insets 5 3 5 3,hidemode 3,gap 5 5", "[fill][grow,fill]", "[fill][fill][fill]rel[fill]"));

        // The spinners range from 0 to 999999, so a negative amount can only come from typed
        // digits ("-1").
        jSpinnerCoarse.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        jSpinnerCoarse.setEnabled(false);
        jSpinnerCoarse.addChangeListener(e -> jSpinnerCoarseStateChanged(e));
        jPanel9.add(jSpinnerCoarse, "cell 1 0");

        jLabelCoarse.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelCoarse.setText("Coarse:");
        jLabelCoarse.setEnabled(false);
        jPanel9.add(jLabelCoarse, "cell 0 0");

        jSpinnerFine.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        jSpinnerFine.setEnabled(false);
        jSpinnerFine.addChangeListener(e -> jSpinnerFineStateChanged(e));
        jPanel9.add(jSpinnerFine, "cell 1 2");

        jLabelMedium.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelMedium.setText("Counts:");
        jPanel9.add(jLabelMedium, "cell 0 1");

        jLabelFine.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelFine.setText("Fine:");
        jLabelFine.setEnabled(false);
        jPanel9.add(jLabelFine, "cell 0 2");

        jSpinnerMedium.setModel(new javax.swing.SpinnerNumberModel(0, 0, 999999, 1));
        jSpinnerMedium.addChangeListener(e -> jSpinnerMediumStateChanged(e));
        // The medium spinner starts at 0 in CMF mode and at 1 otherwise.
        jSpinnerMedium.setValue(parent.isCMF() ? 0 : 1);
        jPanel9.add(jSpinnerMedium, "cell 1 1");

        jComboBoxAbund.setModel(abundModel);
        jComboBoxAbund.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jPanel9.add(jComboBoxAbund, "cell 0 3 2 1");

        buttonGroupSizeFraction.add(jRadioButtonCoarse);
        jRadioButtonCoarse.setEnabled(false);
        jPanel9.add(jRadioButtonCoarse, "cell 1 0");

        buttonGroupSizeFraction.add(jRadioButtonMedium);
        jPanel9.add(jRadioButtonMedium, "cell 1 1");

        buttonGroupSizeFraction.add(jRadioButtonFine);
        jRadioButtonFine.setEnabled(false);
        jPanel9.add(jRadioButtonFine, "cell 1 2");

        jPanel13.add(jPanel9, "cell 0 4");

        jPanelSituation.setBorder(new javax.swing.border.TitledBorder("Situation"));
        jPanelSituation.setLayout(new net.miginfocom.swing.MigLayout("insets 5 3 5 3,hidemode 3,gap 5 5", "[grow,fill]", "[fill][fill][fill][fill][fill]"));

        buttonGroupSituation.add(jRadioButtonReworked);
        jRadioButtonReworked.setText("Reworked");
        jRadioButtonReworked.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonReworked.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelSituation.add(jRadioButtonReworked, "cell 0 2");

        buttonGroupSituation.add(jRadioButtonInSitu);
        jRadioButtonInSitu.setSelected(true);
        jRadioButtonInSitu.setText("In-situ");
        jRadioButtonInSitu.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonInSitu.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelSituation.add(jRadioButtonInSitu, "cell 0 0");

        buttonGroupSituation.add(jRadioButtonTransported);
        jRadioButtonTransported.setText("Transported");
        jRadioButtonTransported.setBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1));
        jPanelSituation.add(jRadioButtonTransported, "cell 0 1");

        buttonGroupSituation.add(jRadioButtonCaved);
        jRadioButtonCaved.setText("Caved");
        jRadioButtonCaved.setBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1));
        jPanelSituation.add(jRadioButtonCaved, "cell 0 3");

        jToggleButtonKeepSituation.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/linked.png"))); // NOI18N
        jToggleButtonKeepSituation.setToolTipText("Keep situation settings after picking occurrence");
        jToggleButtonKeepSituation.setPreferredSize(new java.awt.Dimension(25, 18));
        jToggleButtonKeepSituation.addActionListener(evt -> jToggleButtonKeepSituationActionPerformed(evt));
        jPanelSituation.add(jToggleButtonKeepSituation, "cell 0 0,alignx right,growx 0");

        buttonGroupSituation.add(jRadioButtonContamination);
        jRadioButtonContamination.setText("Contamination");
        jRadioButtonContamination.setBorder(new javax.swing.border.EmptyBorder(1, 1, 1, 1));
        jPanelSituation.add(jRadioButtonContamination, "cell 0 4");

        jPanel13.add(jPanelSituation, "cell 0 5");

        jPanelConfidence.setBorder(new javax.swing.border.TitledBorder("Confidence"));
        jPanelConfidence.setLayout(new net.miginfocom.swing.MigLayout("insets 5 3 5 3,hidemode 3,gap 5 5", "[grow,fill]", "[fill][fill]"));

        buttonGroupConfidence.add(jRadioButtonConfident);
        jRadioButtonConfident.setSelected(true);
        jRadioButtonConfident.setText("Confident");
        jRadioButtonConfident.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonConfident.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelConfidence.add(jRadioButtonConfident, "cell 0 0");

        buttonGroupConfidence.add(jRadioButtonQuestionable);
        jRadioButtonQuestionable.setText("Questionable");
        jRadioButtonQuestionable.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jRadioButtonQuestionable.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanelConfidence.add(jRadioButtonQuestionable, "cell 0 1");

        jToggleButtonKeepConfidence.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/linked.png"))); // NOI18N
        jToggleButtonKeepConfidence.setPreferredSize(new java.awt.Dimension(25, 18));
        jToggleButtonKeepConfidence.addActionListener(evt -> jToggleButtonKeepConfidenceActionPerformed(evt));
        jPanelConfidence.add(jToggleButtonKeepConfidence, "cell 0 0,alignx right,growx 0");

        jPanel13.add(jPanelConfidence, "cell 0 6");

        jComboBoxSpecType.setModel(specTypeModel);
        jComboBoxSpecType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jPanel13.add(jComboBoxSpecType, "cell 0 7,growx");

        jButtonSelectSpecType.setText("...");
        jButtonSelectSpecType.addActionListener(evt -> jButtonSelectSpecTypeActionPerformed(evt));
        jButtonSelectSpecType.putClientProperty("JComponent.sizeVariant", "small");
        jPanel13.add(jButtonSelectSpecType, "cell 0 7");

        jCheckBoxMarker.setText("Marker");
        jCheckBoxMarker.setToolTipText("Indication of a marker just flags this occurrence in the list");
        jCheckBoxMarker.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jCheckBoxMarker.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel13.add(jCheckBoxMarker, "cell 0 8,aligny top,growy 0");

        jToolBar4.setRollover(true);

        jButtonAddToSample.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_AddTaxon.png"))); // NOI18N
        jButtonAddToSample.setToolTipText("<html>Add selected taxon to analysis<br>and restore default settings</html>");
        jButtonAddToSample.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonAddToSample.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonAddToSample.addActionListener(evt -> jButtonAddToSampleActionPerformed(evt));
        jToolBar4.add(jButtonAddToSample);
        jToolBar4.addSeparator();

        jButtonClearAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ClearAll.png"))); // NOI18N
        jButtonClearAll.setToolTipText("Clear picklist");
        jButtonClearAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClearAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClearAll.addActionListener(evt -> jButtonClearAllActionPerformed(evt));
        jToolBar4.add(jButtonClearAll);

        jButtonClearSelected.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ClearSelected.png"))); // NOI18N
        jButtonClearSelected.setToolTipText("Clear selected items from the picklist");
        jButtonClearSelected.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClearSelected.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClearSelected.addActionListener(evt -> jButtonClearSelectedActionPerformed(evt));
        jToolBar4.add(jButtonClearSelected);

        jButtonRestore.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_Restore.png"))); // NOI18N
        jButtonRestore.setToolTipText("Restore default settings");
        jButtonRestore.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonRestore.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRestore.addActionListener(evt -> jButtonRestoreActionPerformed(evt));
        jToolBar4.add(jButtonRestore);

        jPanel13.add(jToolBar4, "cell 0 9");

        add(jPanel13, "cell 1 0");

        jMenuItemWeb.setText("Search web...");
        jMenuItemWeb.addActionListener(evt -> jMenuItemWebActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemWeb);

        menuItemOpenInTaxaDB.setText("Open in Taxonomic Database module ...");
        menuItemOpenInTaxaDB.addActionListener(evt -> openInTaxaDB(evt));
        jPopupMenuPicklist.add(menuItemOpenInTaxaDB);

        jMenuItemURL.setText("Go to URL...");
        jMenuItemURL.addActionListener(evt -> jMenuItemURLActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemURL);

        jMenuItemImage.setText("Image...");
        jMenuItemImage.addActionListener(evt -> jMenuItemImageActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemImage);

        jMenuItemRefNotes.setText("References and notes...");
        jMenuItemRefNotes.addActionListener(evt -> jMenuItemRefNotesActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemRefNotes);

        jMenuItemEdit.setText("Edit...");
        jMenuItemEdit.addActionListener(evt -> jMenuItemEditActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemEdit);

        jMenuItemReplaceSyn.setText("Replace with preferred term");
        jMenuItemReplaceSyn.addActionListener(evt -> jMenuItemReplaceSynActionPerformed());
        jPopupMenuPicklist.add(jMenuItemReplaceSyn);

        jMenuItemRemove.setText("Remove from picklist");
        jMenuItemRemove.addActionListener(evt -> jMenuItemRemoveActionPerformed(evt));
        jPopupMenuPicklist.add(jMenuItemRemove);

    }// </editor-fold>//GEN-END:initComponents

    private void jMenuItemReplaceSynActionPerformed()
    {
        // Replaces the selected junior synonym with the preferred term of the parent's synonymy
        // scheme. With no preferred term it throws IllegalStateException; evaluatePopup enables
        // the menu item only when one exists.
        Taxon junior = getSelectedTaxon();
        model3.Taxon domainPref = sbdb.getSynonymService().getPreferredTerm(
                parent.getSynSchID(),
                junior.getSpecID(), 
                sbdb.getTaxonService()
        ).orElseThrow(IllegalStateException::new);
        try
        {
            Taxon pref = sbdb.getTaxon(domainPref.getSpecID());
            // Listener registration moves from the junior taxon to the preferred one, and the
            // junior's image entry is dropped.
            pref.registerListener(this);
            junior.deleteListener(this);
            synchronized (this.images)
            {
                this.images.remove(junior.getSpecID());
            }
            // The preferred taxon replaces the entry at the selected index. Sorting then clears
            // the selection, so the preferred taxon is selected again and scrolled into view.
            this.picklistModel.set(this.jListPick.getSelectedIndex(), pref);
            this.sortPicklist();
            this.jListPick.setSelectedValue(pref, true);
            // Fetches an image set for the preferred taxon, which is new to the cache.
            this.refreshImages();
        }
        catch (SQLException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    private void openInTaxaDB(ActionEvent e)
    {
        // Does nothing when no entry is selected.
        Taxon taxon = getSelectedTaxon();

        if(taxon!= null)
            parent.getParent().openTaxaDBFrame(taxon);
    }

    private void jButtonTaxonRefs(ActionEvent e)
    {
        // The toolbar button and the popup item open the same notes dialog.
        jMenuItemRefNotesActionPerformed(e);
    }

    /**
     * A single panel is reused for every cell. Each call resets font, icons, text and colours,
     * then lays out the text, a 3-pixel strut, the reference icon and the camera icon, the last
     * two only when present.
     */
    private class PicklistListLabel extends JPanel implements ListCellRenderer
    {
        private PicklistListLabel()
        {
            setOpaque(true);
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        }

        JLabel textLabel = new JLabel();
        JLabel imageIconLabel = new JLabel();
        JLabel referenceIconLabel = new JLabel();

        @Override
        public Dimension getPreferredSize()
        {
            // Width is the text plus the camera icon plus 10; height comes from the BoxLayout.
            // PicklistTooltip uses this width to place the image balloon beside a cell.
            return new Dimension(
                    textLabel.getPreferredSize().width + imageIconLabel.getPreferredSize().width + 10,
                    super.getPreferredSize().height);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // The reused label may still be bold from the previous highlighted cell, so the font
            // is reset to plain first.
            if (textLabel.getFont().getStyle() != Font.PLAIN)
            {
                textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN));
            }
            // Icons are cleared so a cell without references or images does not show another
            // cell's icons.
            imageIconLabel.setIcon(null);
            referenceIconLabel.setIcon(null);
            textLabel.setText(Objects.toString(value, ""));
            if (value instanceof Taxon)
            {
                Taxon taxon = (Taxon) value;
                // With "Abr. genus" ticked, the shortened genus form is shown, including the
                // category when Taxon.includeCategoryInString asks for it.
                if (jCheckBoxAbrGenus.isSelected())
                {
                    textLabel.setText(taxon.toGenString(true, Taxon.includeCategoryInString));
                }
                else
                {
                    textLabel.setText(taxon.toString());
                }
                // The reference icon appears when either the reference or the notes is non-blank.
                boolean hasRefsAndNotes = StringUtils.isNotBlank(taxon.getReference()) || StringUtils.isNotBlank(taxon.getNotes());
                referenceIconLabel.setIcon(hasRefsAndNotes ? (isSelected ? taxonReferenceIconSelected : taxonReferenceIcon) : null);
                try
                {
                    synchronized (images)
                    {
                        // A type image set gets the bold camera, any other cached set the outline
                        // camera. A null entry or a missing key shows no camera.
                        TaxonImageSet imageSet = images.get(taxon.getSpecID());
                        if (imageSet != null && imageSet.isType())
                        {
                            imageIconLabel.setIcon(isSelected ? cameraOutlineBoldIconSelected : cameraOutlineBoldIcon);
                        }
                        else if (imageSet != null)
                        {
                            imageIconLabel.setIcon(isSelected ? cameraOutlineIconSelected : cameraOutlineIcon);
                        }
                    }

                    // highlight according to threshold
                    Integer nOccs = highlightMap.get(taxon.getSpecID());
                    // For example, with threshold 2 a taxon whose map value is 2 is bold, and one
                    // with no map entry is not.
                    boolean highlight = highlightThreshold >= 0 && nOccs != null && nOccs >= highlightThreshold;
                    if (highlight)
                    {
                        textLabel.setFont(textLabel.getFont().deriveFont(Font.BOLD));
                    }
                    // Checked on every paint: a taxon with a preferred term in the active scheme
                    // is a junior synonym. Juniors are drawn light grey (cyan when highlighted);
                    // others are drawn blue when highlighted. Selected rows always use the
                    // selection colour.
                    final boolean isJuniorSynonym = parent.getSynSchID() > 0 && sbdb.getSynonymService()
                            .getPreferredTerm(parent.getSynSchID(), taxon.getSpecID(), sbdb.getTaxonService())
                            .isPresent();
                    if (isJuniorSynonym)
                    {
                        textLabel.setForeground(isSelected ? list.getSelectionForeground() :
                                (highlight ? Color.cyan : Color.lightGray));
                    }
                    else
                    {
                        textLabel.setForeground(isSelected ? list.getSelectionForeground() :
                                (highlight ? Color.BLUE : list.getForeground()));
                    }
                } 
                catch (RuntimeException ex)
                {
                   // The stack trace is printed and the cell is still laid out below, with the
                   // text and any icons already set.
                   ex.printStackTrace();
                }
            }
            // Children are rebuilt on each call because the icon labels come and go from cell to
            // cell.
            this.removeAll();
            this.add(textLabel);
            this.add(Box.createHorizontalStrut(3));
            if (referenceIconLabel.getIcon() != null)
            {
                this.add(Box.createHorizontalStrut(5));
                this.add(referenceIconLabel);
            }
            if (imageIconLabel.getIcon() != null)
            {
                this.add(Box.createHorizontalStrut(5));
                this.add(imageIconLabel);
            }
            this.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            return this;
        }
    }

    /**
     * Shows the first image of a taxon in a balloon beside the hovered row, but only when that row
     * is selected. Otherwise a null image is passed.
     */
    private class PicklistTooltip extends ImageTooltip
    {
        PicklistTooltip()
        {
            super(jScrollPanePicklist);
        }

        @Override
        protected void refreshBalloonTip(Point p)
        {
            // positionerLocation stays at (0, 0) when no image is shown.
            ImageIcon image = null;
            Point positionerLocation = new Point();
            int index = jListPick.locationToIndex(p);
            // The pointer's row must be one of the selected rows.
            if (index > -1 && Arrays.stream(jListPick.getSelectedIndices()).anyMatch(i -> i == index))
            {
                Taxon taxon = (Taxon) jListPick.getModel().getElementAt(index);
                TaxonImageSet imageSet = images.get(taxon.getSpecID());
                if (imageSet != null)
                {
                    // The image is loaded at 80×80 from the cached image set.
                    Image loadedImage = imageSet.getFirstImage(sbdb.getImageRecordService(), sbdb.getImageLoader(), new Dimension(80, 80));
                    if (loadedImage != null)
                    {
                        image = new ImageIcon(loadedImage);
                        Rectangle cellBounds = jListPick.getCellBounds(index, index);
                        Point cellOrigin = cellBounds.getLocation();
                        SwingUtilities.convertPointToScreen(cellOrigin, jListPick);
                        Component listCellRendererComponent = jListPick.getCellRenderer().getListCellRendererComponent(jListPick, taxon, index, false, false);
                        // The balloon sits 6 pixels right of the rendered content, relative to the
                        // scroll pane. For example, a cell at screen x 500 with content width 120
                        // and the pane at screen x 480 gives x = 500 + 120 + 6 − 480 = 146.
                        positionerLocation.x = cellOrigin.x + listCellRendererComponent.getPreferredSize().width + 6 - jScrollPanePicklist.getLocationOnScreen().x;
                        positionerLocation.y = cellOrigin.y - jScrollPanePicklist.getLocationOnScreen().y;
                    }
                }
            }
            super.updateTip(image, positionerLocation);
        }
    }

    private void initSpecTypeModel() throws SQLException
    {
        // The current choice is remembered before the combo is refilled from the species type
        // service and put back afterwards.
        Object selectedItem = specTypeModel.getSelectedItem();
        specTypeModel.removeAllElements();
        specTypeModel.addAll(sbdb.getSpeciesTypeService().getAllSpeciesTypes());
        // With nothing selected before, the first type is chosen, so addToSample always finds a
        // selected species type.
        if (selectedItem != null)
        {
            specTypeModel.setSelectedItem(selectedItem);
        }
        else
        {
            jComboBoxSpecType.setSelectedIndex(0);
        }
        jComboBoxSpecType.repaint();
    }

    private Taxon getSelectedTaxon()
    {
        // JList returns the entry at the lowest selected index, or null when nothing is selected.
        return (Taxon) jListPick.getSelectedValue();
    }

    private List<Taxon> getSelectedTaxa()
    {
        // Returns the selected entries in index order as an unmodifiable list, which is empty when
        // nothing is selected.
        return jListPick.getSelectedValuesList().stream()
                .map(Taxon.class::cast)
                .toList();
    }

    void insertGroup()
    {
        try
        {
            // The group dialog in multi-select mode. A null multiSelection means it was cancelled.
            DialogSelectGroup dialog = new DialogSelectGroup(parent, true, sbdb, null, false, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.multiSelection != null)
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Only a single chosen group binds the picklist. With several groups the taxa are
                // merged and no group is bound by this call.
                if (dialog.multiSelection.size() == 1)
                {
                    setGroup(dialog.selection);
                    // The title is computed before the group's taxa load, so it names the group
                    // only when the list was empty and unchanged.
                    String title = picklistModel.isEmpty() && !changed ? this.group.getName() : "Picklist";
                    parent.renamePicklist(this, title);
                }
                // Taxa from every chosen group are added through setTaxa, which skips entries
                // already listed.
                for (TxGroup txGroup : dialog.multiSelection)
                {
                    this.setTaxa(sbdb.getTxGroupTaxa(txGroup));
                }
            }
            // bring the frame to the front
            parent.setAlwaysOnTop(true);
            // Setting always-on-top and then clearing it raises the parent frame above other
            // windows.
            parent.setAlwaysOnTop(false);
        }
        catch (SQLException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
        finally
        {
            // The wait cursor is cleared even after an error.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void setSynSchLabel()
    {
        // The label is shown only when the parent has a synonymy scheme (ID greater than 0). A
        // service error shows "Synonymy: error".
        if (parent.getSynSchID() > 0)
        {
            jLabelSynSch.setVisible(true);
            try
            {
                jLabelSynSch.setText("Synonymy: " + sbdb.getSynonymService().getSchemeName(parent.getSynSchID()));
            }
            catch (RuntimeException e)
            {
                jLabelSynSch.setText("Synonymy: error");
            }
        }
        else
        {
            jLabelSynSch.setVisible(false);
        }
    }

    void addTaxonPick()
    {
        // The dialog is seeded with a copy of the selected taxon, or with null when nothing is
        // selected.
        final Taxon selectedTaxon = getSelectedTaxon();
        final model3.Taxon taxon =
                selectedTaxon != null ? selectedTaxon.getTaxonCopy() : null;
        try
        {
            final DialogSelectTaxa dialog = new DialogSelectTaxa(parent, true, this.sbdb, parent.getSynSchID(), false, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
            if (!dialog.getSelectedItems().isEmpty())
            {
                // Dialog results are resolved to SBdb's Taxon objects by specID before they are
                // added.
                List<Taxon> selected = new ArrayList<>();
                for (model3.Taxon t : dialog.getSelectedItems())
                {
                    selected.add(this.sbdb.getTaxon(t.getSpecID()));
                }

                // Taxa already listed are skipped; each new one gets this panel as listener.
                for (Taxon tx : selected)
                {
                    if (!picklistModel.contains(tx))
                    {
                        picklistModel.addElement(tx);
                        tx.registerListener(this);
                    }
                }

                // With auto-save, the new taxa go straight into the bound group; otherwise the
                // list is marked changed.
                if (getGroupAutoSave())
                {
                    saveGroup();  // sets changed = false
                }
                else
                {
                    changed = true;
                }
                // sort and select the added taxa later on the event thread
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Runs after the current event finishes: it sorts, then looks up each
                        // added taxon's new index, because the sort has reordered the model.
                        sortPicklist();
                        // The selection array has one slot per dialog item, and each slot holds
                        // that taxon's index after sorting.
                        int[] selection = new int[dialog.getSelectedItems().size()];
                        int i = 0;

                        List<Taxon> selected = new ArrayList<>();
                        try
                        {
                            for (model3.Taxon t : dialog.getSelectedItems())
                            {
                                selected.add(JPanelPicklist.this.sbdb.getTaxon(t.getSpecID()));
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }

                        for (Taxon t : selected)
                        {
                            selection[i] = JPanelPicklist.this.picklistModel.indexOf(t);
                            i++;
                        }
                        JPanelPicklist.this.jListPick.setSelectedIndices(selection);
                        // Scrolls the span from the first to the last selected index into view.
                        jListPick.scrollRectToVisible(
                                jListPick.getCellBounds(selection[0], selection[selection.length - 1])
                        );
                    }
                });
                // Fetches images for the newly added taxa in the background.
                this.refreshImages();
            }
        }
        catch (SQLException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    boolean getGroupAutoSave()
    {
        // The question is asked at most once per panel, and only when a group is bound and the
        // list has no unsaved changes. The cached answer is then returned. Without a bound group,
        // or with pending changes, the result is false.
        if (group != null && !changed)
        {
            if (groupAutoSave == null)
            {
                int opt = JOptionPane.showConfirmDialog(parent, "Do you want to update your picklist"
                        + " group: " + group.getName() + " with all new taxa as they are added to the list?",
                        "Picklist", JOptionPane.YES_NO_OPTION);
                groupAutoSave = (opt == JOptionPane.YES_OPTION);
            }
            return groupAutoSave;
        }
        return false;
    }

    boolean isUnsaved()
    {
        // An empty list is never reported as unsaved, whatever the flag says.
        return picklistModel.size() > 0 && changed;
    }

    int getGroupID()
    {
        // 0 stands for no bound group.
        if (group != null)
        {
            return group.getID();
        }
        return 0;
    }

    private void jListPickMouseClicked(MouseEvent evt)//GEN-FIRST:event_jListPickMouseClicked
    {//GEN-HEADEREND:event_jListPickMouseClicked
        // In multi-click mode any left click with a click count above one adds. Otherwise exactly
        // two clicks are needed, so a triple click adds nothing. Afterwards the defaults are
        // restored when a semi-quantitative add returned false. In every other case only situation
        // and confidence reset, unless their keep toggles are on.
        if (parent.getWellPanel() != null)
        {
            parent.getWellPanel().stopCellEditor();
        }
        // a (multi or double) left click adds to the sample
        if (((parent.isMultiClick() && evt.getClickCount() > 1) || (!parent.isMultiClick() && evt.getClickCount() == 2))
                && (evt.getButton() == MouseEvent.BUTTON1))
        {
            // true marks a list click: a single click adds one, and a read-only well fails
            // silently.
            boolean added = addToSample(true, false);

            if (!added && !parent.isNumeric())
            {
                restorePicklist();
            }
            else
            {
                if (!keepSituation())
                {
                    jRadioButtonInSitu.setSelected(true);
                }
                if (!keepConfidence())
                {
                    jRadioButtonConfident.setSelected(true);
                }
            }
        }
        // Typed digits are always discarded after a click, whether or not an add happened.
        tempCount = "";
    }//GEN-LAST:event_jListPickMouseClicked

    private boolean keepSituation()
    {
        // The link toggle keeps the situation choice across adds.
        return jToggleButtonKeepSituation.isSelected();
    }

    private boolean keepConfidence()
    {
        return jToggleButtonKeepConfidence.isSelected();
    }

    private void jRadioButtonCategoryActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonCategoryActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonCategoryActionPerformed
        // Each sort button re-sorts the list at once; sortPicklist() re-applies the current choice
        // after insertions.
        sortPicklist(Taxon.SortOrder.SORT_CATEGORY);
    }//GEN-LAST:event_jRadioButtonCategoryActionPerformed

    private void jRadioButtonSpeciesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonSpeciesActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonSpeciesActionPerformed
        sortPicklist(Taxon.SortOrder.SORT_SPECIES);
    }//GEN-LAST:event_jRadioButtonSpeciesActionPerformed

    private void jRadioButtonGenusActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonGenusActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonGenusActionPerformed
        sortPicklist(Taxon.SortOrder.SORT_GENUS);
    }//GEN-LAST:event_jRadioButtonGenusActionPerformed

    private void jButtonInsertTaxaActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonInsertTaxaActionPerformed
    {//GEN-HEADEREND:event_jButtonInsertTaxaActionPerformed
        addTaxonPick();
    }//GEN-LAST:event_jButtonInsertTaxaActionPerformed

    private void jButtonInsertGroupActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonInsertGroupActionPerformed
    {//GEN-HEADEREND:event_jButtonInsertGroupActionPerformed
        // Adding a group to a list that already had entries marks it changed, since it no longer
        // matches a single group.
        boolean empty = picklistModel.isEmpty();
        insertGroup();
        if (!empty)
        {
            changed = true;
        }
    }//GEN-LAST:event_jButtonInsertGroupActionPerformed

    private void jButtonInsertWellActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonInsertWellActionPerformed
    {//GEN-HEADEREND:event_jButtonInsertWellActionPerformed
        // Adding a well's taxa always marks the list changed.
        parent.insertWell(this);
        changed = true;
    }//GEN-LAST:event_jButtonInsertWellActionPerformed

    private void jButtonAddToSampleActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddToSampleActionPerformed
    {//GEN-HEADEREND:event_jButtonAddToSampleActionPerformed
        // With several analyses selected in the parent, addToSamples runs and the defaults are
        // restored only when it returns true. Otherwise addToSample runs and the defaults are
        // restored only when it returns false.
        List<Smpdtl> smpdtls = this.parent.getSelectedSmpdtls();
        if (smpdtls != null)
        {
            if (!addToSamples(smpdtls))
            {
                return;
            }
        }
        else if (addToSample(false, false))
        {
            return;
        }
        restorePicklist();
    }//GEN-LAST:event_jButtonAddToSampleActionPerformed

    void restorePicklist()
    {
        // Resets the qualifier to None, turns off the marker and selects the first species type.
        // Situation and confidence reset unless their keep toggles are on.
        jRadioButtonNone.setSelected(true);
        if (!keepSituation())
        {
            jRadioButtonInSitu.setSelected(true);
        }
        jCheckBoxMarker.setSelected(false);
        if (!keepConfidence())
        {
            jRadioButtonConfident.setSelected(true);
        }
        if (parent.isNumeric())
        {
            // In CMF mode the spinner of the selected fraction is set to 1 and the others to 0.
            // For example, with Fine selected: fine 1, coarse 0, medium 0.
            if (parent.isCMF())
            {
                if (jRadioButtonCoarse.isSelected())
                {
                    jSpinnerCoarse.setValue(1);
                    jSpinnerFine.setValue(0);
                    jSpinnerMedium.setValue(0);
                }
                else if (jRadioButtonFine.isSelected())
                {
                    jSpinnerFine.setValue(1);
                    jSpinnerCoarse.setValue(0);
                    jSpinnerMedium.setValue(0);
                }
                else
                {
                    jSpinnerMedium.setValue(1);
                    jSpinnerCoarse.setValue(0);
                    jSpinnerFine.setValue(0);
                }
            }
            else
            {
                // Numeric mode without CMF goes back to one medium count.
                jSpinnerMedium.setValue(1);
                jRadioButtonMedium.setSelected(true);
            }
        }
        else
        {
            // Semi-quantitative mode selects the first scheme entry at index 1, or the placeholder
            // when the scheme added no entries.
            jComboBoxAbund.setSelectedIndex(abundModel.getSize() > 1 ? 1 : 0);
        }
        jComboBoxSpecType.setSelectedIndex(0);
    }

    private void jButtonRestoreActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonRestoreActionPerformed
    {//GEN-HEADEREND:event_jButtonRestoreActionPerformed
        restorePicklist();
    }//GEN-LAST:event_jButtonRestoreActionPerformed

    private void jButtonClearSelectedActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonClearSelectedActionPerformed
    {//GEN-HEADEREND:event_jButtonClearSelectedActionPerformed
        clearSelection();
        // After removal the list counts as changed only if entries remain.
        changed = !picklistModel.isEmpty();
    }//GEN-LAST:event_jButtonClearSelectedActionPerformed

    private void jButtonClearAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonClearAllActionPerformed
    {//GEN-HEADEREND:event_jButtonClearAllActionPerformed
        // Clears everything and marks the list unchanged.
        clear();
        changed = false;
    }//GEN-LAST:event_jButtonClearAllActionPerformed

    private void jButtonTaxonImageActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonTaxonImageActionPerformed
    {//GEN-HEADEREND:event_jButtonTaxonImageActionPerformed
        showImage();
    }//GEN-LAST:event_jButtonTaxonImageActionPerformed

    private void showImage()
    {
        // Warns when nothing is selected.
        Taxon taxon = getSelectedTaxon();
        if (taxon == null)
        {
            JOptionPane.showMessageDialog(this, "No taxa selected.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            // Opens the image gallery for the selected taxon. If the user picks an analysis in it,
            // the main window moves to that well and analysis.
            DialogTaxonImages dialog = DialogTaxonImages.imageGalleryDialogForTaxon(this.parent, taxon, sbdb);
            dialog.enableAnalysisSelection();
            dialog.setLocationRelativeTo(jButtonTaxonImage);
            dialog.setVisible(true);
            if (dialog.getSelectedAnalysis() != null)
            {
                parent.parent.setSamplesSmpdtl(dialog.getSelectedAnalysis().well(), dialog.getSelectedAnalysis().smpdtl());
            }
        }
        catch (SQLException | SBException | RuntimeException ex)
        {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    private void jButtonSelectSpecTypeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonSelectSpecTypeActionPerformed
    {//GEN-HEADEREND:event_jButtonSelectSpecTypeActionPerformed
        try
        {
            // After the species type dialog closes, the combo is rebuilt so that new or removed
            // types appear.
            DialogSpecType dialog = new DialogSpecType(parent, true, sbdb);
            dialog.setLocationRelativeTo(jButtonSelectSpecType);
            dialog.setVisible(true);
            initSpecTypeModel();
        }
        catch (SQLException sql)
        {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }//GEN-LAST:event_jButtonSelectSpecTypeActionPerformed

    private void jListPickValueChanged(ListSelectionEvent evt)//GEN-FIRST:event_jListPickValueChanged
    {//GEN-HEADEREND:event_jListPickValueChanged
        // Changing the selection drops typed digits, so they never carry over to another taxon.
        tempCount = "";
        Taxon t = getSelectedTaxon();
        // Listeners are notified only when the selection differs from the last reported one. A
        // cleared selection is reported with null.
        if (selectedTaxon == null || !selectedTaxon.equals(t))
        {
            selectedTaxon = t;
            notifyTaxonSelectionListeners();
        }
    }//GEN-LAST:event_jListPickValueChanged

    private void jListPickKeyPressed(KeyEvent evt)//GEN-FIRST:event_jListPickKeyPressed
    {//GEN-HEADEREND:event_jListPickKeyPressed
        // key has been pressed
        if (parent.getWellPanel() != null)
        {
            parent.getWellPanel().stopCellEditor();
        }
        // Enter and minus fall through to the add below. All other keys edit tempCount or toggle
        // controls and return without adding.
        switch (evt.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
                break;      // enter will create new occurrence with defaults

            case KeyEvent.VK_BACK_SPACE:
                // Backspace drops the last typed digit, and the tooltip follows. For example "123"
                // becomes "12" with tooltip "12"; removing the only digit clears both.
                if (tempCount.length() > 0)
                {
                    if (tempCount.length() == 1)
                    {
                        tempCount = "";
                        jListPick.setToolTipText(null);
                    }
                    else
                    {
                        tempCount = tempCount.substring(0, tempCount.length() - 1);
                        // leave 0 as tooltip if tempCount is 0
                        if (Integer.parseInt(tempCount) > 0)
                        {
                            jListPick.setToolTipText(tempCount);
                        }
                        else
                        {
                            jListPick.setToolTipText(null);
                        }
                    }
                }
                return;

            case KeyEvent.VK_MINUS:
            case KeyEvent.VK_SUBTRACT: // numpad -
                // The minus key stores "-1" and adds at once, which subtracts one from the
                // selected size fraction of an existing occurrence.
                tempCount = "-1";
                break;

            default:        // digits can specify number
                char c = evt.getKeyChar();
                // Keys with no character, such as a bare modifier, are ignored.
                if (c == KeyEvent.CHAR_UNDEFINED)
                {
                    return;    // unassigned

                }
                if (c >= '0' && c <= '9')
                {
                    // A digit replaces an empty, "0" or negative value; otherwise it is appended,
                    // up to six digits. For example "12" then '3' gives "123", "0" then '5' gives
                    // "5", and a seventh digit only beeps.
                    if (tempCount.isEmpty() || Integer.parseInt(tempCount) <= 0)
                    {
                        tempCount = Character.toString(c);
                    }
                    else if (tempCount.length() >= 6)
                    {
                        this.getToolkit().beep();
                    }
                    else
                    {
                        tempCount += Character.toString(c);
                    }
                }
                else if (c == '+')
                {
                    // '+' stores "0".
                    tempCount = "0";
                }
                else if (c == '?' || c == '/')
                {
                    // '?' and '/' toggle between Questionable and Confident.
                    if (jRadioButtonQuestionable.isSelected())
                    {
                        jRadioButtonConfident.setSelected(true);
                    }
                    else
                    {
                        jRadioButtonQuestionable.setSelected(true);
                    }
                }
                else if (Character.toLowerCase(c) == 'r' && evt.isAltDown())
                {
                    if (jRadioButtonReworked.isSelected())
                    {
                        jRadioButtonInSitu.setSelected(true);
                    }
                    else
                    {
                        jRadioButtonReworked.setSelected(true);
                    }
                }
                else if (Character.toLowerCase(c) == 'i' && evt.isAltDown())
                {
                    jRadioButtonInSitu.setSelected(true);
                }
                else if (Character.toLowerCase(c) == 'c' && evt.isAltDown())
                {
                    if (jRadioButtonCaved.isSelected())
                    {
                        jRadioButtonInSitu.setSelected(true);
                    }
                    else
                    {
                        jRadioButtonCaved.setSelected(true);
                    }
                }
                else if (Character.toLowerCase(c) == 't' && evt.isAltDown())
                {
                    if (jRadioButtonTransported.isSelected())
                    {
                        jRadioButtonInSitu.setSelected(true);
                    }
                    else
                    {
                        jRadioButtonTransported.setSelected(true);
                    }
                }
                else if (Character.toLowerCase(c) == 'm' && evt.isAltDown())
                {
                    // Alt+M toggles the marker checkbox.
                    jCheckBoxMarker.setSelected(!jCheckBoxMarker.isSelected());
                }
                // The tooltip previews the pending add, for example "?Rw12" for a questionable
                // reworked count of 12. Empty and "0" show no tooltip.
                if (tempCount.length() > 0 && !tempCount.equals("0"))
                {
                    jListPick.setToolTipText((jRadioButtonQuestionable.isSelected() ? "?" : "")
                            + (jRadioButtonTransported.isSelected() ? "Tr" : "")
                            + (jRadioButtonReworked.isSelected() ? "Rw" : "")
                            + (jRadioButtonCaved.isSelected() ? "Cv" : "") + tempCount);
                }
                else
                {
                    jListPick.setToolTipText(null);
                }
                // Returning here means no occurrence is added until Enter or minus.
                return; // can't trigger add yet
        }
        // add to sample
        addToSample(true, false);   // fromListClick
        // After an add from the keyboard, the typed digits and the marker are always cleared.
        // Situation and confidence reset unless kept.
        tempCount = "";
        if (!keepSituation())
        {
            jRadioButtonInSitu.setSelected(true);
        }
        if (!keepConfidence())
        {
            jRadioButtonConfident.setSelected(true);
        }
        jCheckBoxMarker.setSelected(false);

    }//GEN-LAST:event_jListPickKeyPressed

    private void jMenuItemURLActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemURLActionPerformed
    {//GEN-HEADEREND:event_jMenuItemURLActionPerformed
        Taxon taxon = getSelectedTaxon();
        try
        {            
            // Opens the taxon's stored URL in the default browser. A null or empty URL does
            // nothing.
            String url = taxon.getURL();
            
            if(url == null || url.isEmpty())
                return;

            Desktop.getDesktop().browse(URI.create(url));
        }
        catch (IOException sql)
        {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
    }//GEN-LAST:event_jMenuItemURLActionPerformed

    private void jListPickMouseReleased(MouseEvent evt)//GEN-FIRST:event_jListPickMouseReleased
    {//GEN-HEADEREND:event_jListPickMouseReleased
        // Release and press both check for a popup, since the popup trigger comes on press on some
        // platforms and on release on others.
        evaluatePopup(evt);
    }//GEN-LAST:event_jListPickMouseReleased

    private void jMenuItemWebActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemWebActionPerformed
    {//GEN-HEADEREND:event_jMenuItemWebActionPerformed
        Taxon taxon = getSelectedTaxon();
        try
        {
            // WebSearch builds a search URL for the taxon name using SBdb, and the desktop browser
            // opens it.
            final WebSearch webSearch = new WebSearch();
            String taxonName = taxon.toString(false, false);
            Desktop.getDesktop().browse(URI.create(webSearch.getURL(sbdb, taxonName)));
        }
        catch (SQLException | IOException e)
        {
            
            SbugsExceptionHandler.showStackError(e, this.parent);
        }
    }//GEN-LAST:event_jMenuItemWebActionPerformed

    private void jListPickMouseMoved(MouseEvent evt)//GEN-FIRST:event_jListPickMouseMoved
    {//GEN-HEADEREND:event_jListPickMouseMoved
        // Builds an HTML tooltip for the entry under the pointer. It shows the reference and
        // notes, the full name when abbreviated names are displayed, and the synonyms and
        // preferred term under the active scheme. Moving the pointer replaces any typed-count
        // tooltip.
        int index = jListPick.locationToIndex(evt.getPoint());
        String ttt = null;
        if (index > -1)
        {
            Taxon taxon = (Taxon) jListPick.getModel().getElementAt(index);
            if (taxon != null)
            {
                // May be null when the taxon has no reference or notes. Later parts then start
                // without a line break.
                ttt = TaxonNameRenderer.getRefNotesTooltipHtmlFragment(taxon.getReference(), taxon.getNotes());
                // With abbreviated genus names on, the tooltip leads with the full name in bold,
                // HTML-escaped.
                if (jCheckBoxAbrGenus.isSelected())
                {
                    ttt = "<strong>" + TaxonNameRenderer.escape(taxon.toString(true)) + "</strong>"
                            + (ttt != null ? "<br>" + ttt : "");
                }

                // Synonym lookups run only when the parent has a synonymy scheme. Names are
                // HTML-escaped before they are joined into the markup.
                if (parent.getSynSchID() > 0)
                {
                    List<model3.Taxon> synonyms = sbdb.getSynonymService().getSynonyms(
                            parent.getSynSchID(), taxon.getSpecID(),
                            sbdb.getTaxonService()
                    );
                    if (!synonyms.isEmpty())
                    {
                        ttt = (ttt != null ? ttt + "<br>" : "") + "<strong>Synonyms:</strong> " +
                                StringEscapeUtils.escapeHtml4(StringUtils.join(synonyms, ", "));
                    }
                    // A preferred term is present only for junior synonyms, matching the grey text
                    // the renderer uses.
                    model3.Taxon preferredTerm = sbdb.getSynonymService().getPreferredTerm(
                            parent.getSynSchID(),
                            taxon.getSpecID(), 
                            sbdb.getTaxonService()
                    ).orElse(null);
                    if (preferredTerm != null)
                    {
                        ttt = (ttt != null ? ttt + "<br>" : "") + "<strong>Preferred:</strong> " +
                                StringEscapeUtils.escapeHtml4(preferredTerm.toString(true));
                    }
                }
                // The html wrapper is added only when some part exists, so an entry with nothing
                // to say gets no tooltip.
                if (ttt != null)
                {
                    ttt = "<html>" + ttt + "</html>";
                }

            }
            jListPick.setToolTipText(ttt);
        }
    }//GEN-LAST:event_jListPickMouseMoved

    private void jCheckBoxAbrGenusActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCheckBoxAbrGenusActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxAbrGenusActionPerformed
        jListPick.setToolTipText(null);
        // The text width changes when names are shortened or lengthened, so the wrap layout is
        // redone and the list repainted.
        jListPick.setVisibleRowCount(-1);
        jListPick.repaint();
    }//GEN-LAST:event_jCheckBoxAbrGenusActionPerformed

    private void jMenuItemRefNotesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemRefNotesActionPerformed
    {//GEN-HEADEREND:event_jMenuItemRefNotesActionPerformed
        Taxon taxon = getSelectedTaxon();
        if (taxon == null)
        {
            JOptionPane.showMessageDialog(this, "No taxon selected", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The notes dialog edits a copy of the taxon through the taxon service.
        DialogTaxonNotes dialog = new DialogTaxonNotes(parent, true, sbdb.getTaxonService(), taxon.getTaxonCopy());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItemRefNotesActionPerformed

    private void jSpinnerCoarseStateChanged(ChangeEvent evt)//GEN-FIRST:event_jSpinnerCoarseStateChanged
    {//GEN-HEADEREND:event_jSpinnerCoarseStateChanged
        // A positive coarse value selects the Coarse fraction, so the last spinner raised decides
        // getSelectedSizeFraction. A value of zero leaves the selection as it is.
        if ((Integer) jSpinnerCoarse.getValue() > 0)
        {
            jRadioButtonCoarse.setSelected(true);

        }
    }//GEN-LAST:event_jSpinnerCoarseStateChanged

    private void jSpinnerMediumStateChanged(ChangeEvent evt)//GEN-FIRST:event_jSpinnerMediumStateChanged
    {//GEN-HEADEREND:event_jSpinnerMediumStateChanged
        // A positive medium value selects the Medium fraction.
        if ((Integer) jSpinnerMedium.getValue() > 0)
        {
            jRadioButtonMedium.setSelected(true);
        }
    }//GEN-LAST:event_jSpinnerMediumStateChanged

    private void jSpinnerFineStateChanged(ChangeEvent evt)//GEN-FIRST:event_jSpinnerFineStateChanged
    {//GEN-HEADEREND:event_jSpinnerFineStateChanged
        // A positive fine value selects the Fine fraction.
        if ((Integer) jSpinnerFine.getValue() > 0)
        {
            jRadioButtonFine.setSelected(true);
        }
    }//GEN-LAST:event_jSpinnerFineStateChanged

    private void jMenuItemRemoveActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemRemoveActionPerformed
    {//GEN-HEADEREND:event_jMenuItemRemoveActionPerformed
        // Removal from the popup needs exactly one entry. It then goes through clearSelection,
        // with the same group question, and leaves changed as it is.
        if (jListPick.getSelectedIndices().length != 1)
        {
            JOptionPane.showMessageDialog(this, "Select one entry to remove", 
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        clearSelection();
    }//GEN-LAST:event_jMenuItemRemoveActionPerformed

    private void jMenuItemEditActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemEditActionPerformed
    {//GEN-HEADEREND:event_jMenuItemEditActionPerformed
        if (jListPick.getSelectedIndices().length != 1)
        {
            JOptionPane.showMessageDialog(this, "Select one entry to edit", 
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // After the edit dialog closes, listeners on the taxon are notified whether or not
        // anything was saved. This panel's onTaxonDetailsUpdated repaints too.
        Taxon taxon = getSelectedTaxon();
        DialogTaxon dialog = new DialogTaxon(parent,
                true, sbdb, taxon, false, parent.parent.getChartManager());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        taxon.notifyListeners();
        jListPick.repaint();
    }//GEN-LAST:event_jMenuItemEditActionPerformed

    private void jListPickMousePressed(MouseEvent evt)//GEN-FIRST:event_jListPickMousePressed
    {//GEN-HEADEREND:event_jListPickMousePressed
        // Press also checks for a popup, as explained at the release handler.
        evaluatePopup(evt);
    }//GEN-LAST:event_jListPickMousePressed

    private void jToggleButtonKeepSituationActionPerformed(ActionEvent evt)//GEN-FIRST:event_jToggleButtonKeepSituationActionPerformed
    {//GEN-HEADEREND:event_jToggleButtonKeepSituationActionPerformed
        // A bold panel title signals that the situation is kept across adds.
        TitledBorder b = (TitledBorder) jPanelSituation.getBorder();
        b.setTitleFont(b.getTitleFont().deriveFont(keepSituation() ? Font.BOLD : Font.PLAIN));
        setSituationButtonFont();
    }//GEN-LAST:event_jToggleButtonKeepSituationActionPerformed

    private void jToggleButtonKeepConfidenceActionPerformed(ActionEvent evt)//GEN-FIRST:event_jToggleButtonKeepConfidenceActionPerformed
    {//GEN-HEADEREND:event_jToggleButtonKeepConfidenceActionPerformed
        TitledBorder b = (TitledBorder) jPanelConfidence.getBorder();
        b.setTitleFont(b.getTitleFont().deriveFont(keepConfidence() ? Font.BOLD : Font.PLAIN));
        setConfidenceButtonFont();
    }//GEN-LAST:event_jToggleButtonKeepConfidenceActionPerformed

    private void jMenuItemImageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemImageActionPerformed
        showImage();
    }//GEN-LAST:event_jMenuItemImageActionPerformed

    private void setSituationButtonFont()
    {
        // When the situation is kept, the selected Transported, Reworked or Caved button is bold.
        // Contamination and In-situ never are.
        jRadioButtonTransported.setFont(jRadioButtonTransported.getFont().deriveFont(
                keepSituation() && getSituationFromRadioButton() == Situation.TR ? Font.BOLD : Font.PLAIN));
        jRadioButtonReworked.setFont(jRadioButtonReworked.getFont().deriveFont(
                keepSituation() && getSituationFromRadioButton() == Situation.RW ? Font.BOLD : Font.PLAIN));
        jRadioButtonCaved.setFont(jRadioButtonCaved.getFont().deriveFont(
                keepSituation() && getSituationFromRadioButton() == Situation.CV ? Font.BOLD : Font.PLAIN));
        jPanelSituation.repaint();
    }

    private void setConfidenceButtonFont()
    {
        // When confidence is kept, Questionable is bold while it is the selection.
        jRadioButtonQuestionable.setFont(jRadioButtonQuestionable.getFont().deriveFont(
                keepConfidence() && !jRadioButtonConfident.isSelected() ? Font.BOLD : Font.PLAIN));
        jPanelConfidence.repaint();
    }

    private void initKeepableButtonPanels()
    {
        // Change listeners also fire on selection changes made in code, such as restorePicklist
        // and keyboard toggles, so the bold fonts follow every change.
        ChangeListener confidenceListener = e -> setConfidenceButtonFont();
        jRadioButtonConfident.addChangeListener(confidenceListener);
        jRadioButtonQuestionable.addChangeListener(confidenceListener);

        ChangeListener situationListener = e -> setSituationButtonFont();
        jRadioButtonTransported.addChangeListener(situationListener);
        jRadioButtonReworked.addChangeListener(situationListener);
        jRadioButtonCaved.addChangeListener(situationListener);
    }

    private void evaluatePopup(MouseEvent evt)
    {
        // Before the menu opens, the row under the pointer becomes the only selection. JList
        // reports the nearest row, or -1 only for an empty list.
        if (evt.isPopupTrigger())
        {
            jListPick.setSelectedIndex(jListPick.locationToIndex(evt.getPoint()));
            if (jListPick.getSelectedIndex() >= 0)
            {
                final Taxon t = getSelectedTaxon();
                if(t != null)
                {
                    // "Go to URL" is enabled only when the taxon has a non-empty URL.
                    jMenuItemURL.setEnabled(getSelectedTaxon().getURL()!= null && !getSelectedTaxon().getURL().isEmpty());
                // "Replace with preferred term" is enabled only for a junior synonym under the
                // active scheme, which keeps jMenuItemReplaceSyn from throwing.
                final boolean isJuniorSynonym = parent.getSynSchID() > 0 && sbdb.getSynonymService()
                        .getPreferredTerm(parent.getSynSchID(), t.getSpecID(), sbdb.getTaxonService())
                        .isPresent();
                jMenuItemReplaceSyn.setEnabled(isJuniorSynonym);
                jPopupMenuPicklist.show(jListPick, evt.getX(), evt.getY());
                }
                
            }
        }
    }

    private void sortPicklist()
    {
        // Category is used whenever neither Genus nor Species is selected.
        if (jRadioButtonGenus.isSelected())
        {
            sortPicklist(Taxon.SortOrder.SORT_GENUS);
        }
        else if (jRadioButtonSpecies.isSelected())
        {
            sortPicklist(Taxon.SortOrder.SORT_SPECIES);
        }
        else// category is default
        {
            sortPicklist(Taxon.SortOrder.SORT_CATEGORY);
        }
    }

    private void sortPicklist(Taxon.SortOrder order)
    {
        // The model is copied out, sorted by Taxon.sort and refilled in the new order.
        List<Taxon> picklist = new LinkedList<>();
        Enumeration en = picklistModel.elements();
        while (en.hasMoreElements())
        {
            picklist.add((Taxon) en.nextElement());
        }
        Taxon.sort(picklist, order);
        // Clearing the model also clears the list selection, which is why callers that care select
        // entries again after sorting.
        picklistModel.clear(); // reset model with sort order
        for (Taxon t : picklist)
        {
            picklistModel.addElement(t);
        }
        jListPick.repaint();
    }

    static boolean getSampleTotalMessage()
    {
        // Read access to the shared one-time message flag.
        return sampleTotalMessage;
    }

    static void setSampleTotalMessage()
    {
        // Marks the total message as shown for all panels.
        sampleTotalMessage = true;
    }

    void repaintList()
    {
        // Lets other code redraw the list, for example after highlight data changes.
        jListPick.repaint();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupConfidence;
    private javax.swing.ButtonGroup buttonGroupPickSort;
    private javax.swing.ButtonGroup buttonGroupQualifiers;
    private javax.swing.ButtonGroup buttonGroupSituation;
    private javax.swing.ButtonGroup buttonGroupSizeFraction;
    private javax.swing.JButton jButtonAddToSample;
    private javax.swing.JButton jButtonClearAll;
    private javax.swing.JButton jButtonClearSelected;
    private javax.swing.JButton jButtonInsertGroup;
    private javax.swing.JButton jButtonInsertTaxa;
    private javax.swing.JButton jButtonInsertWell;
    private javax.swing.JButton jButtonRestore;
    private javax.swing.JButton jButtonSelectSpecType;
    private javax.swing.JButton jButtonTaxonImage;
    private javax.swing.JButton jButtonTaxonRefs;
    private javax.swing.JCheckBox jCheckBoxAbrGenus;
    private javax.swing.JCheckBox jCheckBoxMarker;
    private javax.swing.JComboBox<String> jComboBoxAbund;
    private javax.swing.JComboBox<SpeciesType> jComboBoxSpecType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelCoarse;
    private javax.swing.JLabel jLabelFine;
    private javax.swing.JLabel jLabelMedium;
    private javax.swing.JLabel jLabelSynSch;
    /**
     * Raw JList created as an SBList in initComponents. Its elements are Taxon objects from
     * picklistModel.
     */
    private javax.swing.JList jListPick;
    private javax.swing.JMenuItem jMenuItemEdit;
    private javax.swing.JMenuItem jMenuItemImage;
    private javax.swing.JMenuItem jMenuItemRefNotes;
    private javax.swing.JMenuItem jMenuItemRemove;
    private javax.swing.JMenuItem jMenuItemReplaceSyn;
    private javax.swing.JMenuItem jMenuItemURL;
    private javax.swing.JMenuItem jMenuItemWeb;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelConfidence;
    private javax.swing.JPanel jPanelQualifiers;
    private javax.swing.JPanel jPanelSituation;
    private javax.swing.JPanel jPanelSort;
    private javax.swing.JPopupMenu jPopupMenuPicklist;
    private javax.swing.JRadioButton jRadioButtonAff;
    private javax.swing.JRadioButton jRadioButtonCaved;
    private javax.swing.JRadioButton jRadioButtonCategory;
    private javax.swing.JRadioButton jRadioButtonCf;
    private javax.swing.JRadioButton jRadioButtonCoarse;
    private javax.swing.JRadioButton jRadioButtonConfident;
    private javax.swing.JRadioButton jRadioButtonContamination;
    private javax.swing.JRadioButton jRadioButtonFine;
    private javax.swing.JRadioButton jRadioButtonGenus;
    private javax.swing.JRadioButton jRadioButtonGrp;
    private javax.swing.JRadioButton jRadioButtonInSitu;
    private javax.swing.JRadioButton jRadioButtonMedium;
    private javax.swing.JRadioButton jRadioButtonNone;
    private javax.swing.JRadioButton jRadioButtonQuestionable;
    private javax.swing.JRadioButton jRadioButtonReworked;
    private javax.swing.JRadioButton jRadioButtonSpecies;
    private javax.swing.JRadioButton jRadioButtonSpp;
    private javax.swing.JRadioButton jRadioButtonTransported;
    private javax.swing.JScrollPane jScrollPanePicklist;
    private javax.swing.JSpinner jSpinnerCoarse;
    private javax.swing.JSpinner jSpinnerFine;
    private javax.swing.JSpinner jSpinnerMedium;
    private javax.swing.JToggleButton jToggleButtonKeepConfidence;
    private javax.swing.JToggleButton jToggleButtonKeepSituation;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar3;
    private javax.swing.JToolBar jToolBar4;
    private javax.swing.JMenuItem menuItemOpenInTaxaDB;
    private javax.swing.JPanel panel1;
    // End of variables declaration//GEN-END:variables

}
