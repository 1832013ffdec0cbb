/*
 * A Swing dialog that fills in the upper levels of an interval hierarchy for one well
 * interpretation. It takes a list of interval zones and the chosen scheme, and for each
 * lower-level zone whose unit has a parent unit at a ticked level, it builds a candidate parent
 * zone. Candidates collect in the shared toAdd list, where they are widened, checked for overlap,
 * sorted by level and top depth, and then merged according to the sample-gap option. The OK
 * handler runs these stages in that order and finally adds each remaining candidate to the
 * interpretation, committing after each one.
 */
package rensaza;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.SBException;

@SuppressWarnings("serial")
public class DialogFillHierarchy extends javax.swing.JDialog 
{
    WellInterp wellInterp;
    IGDScheme scheme;
    Well well;
    /**
     * Taken from the well's data model in the constructor; used when building new zones and when
     * reporting errors.
     */
    SBdb db;
    /**
     * Set to true only after every pending zone has been added; Cancel, closing the window and any
     * failure leave it false.
     */
    boolean isOK = false;
    /**
     * list holds the existing zones the dialog reads from and is never changed here; toAdd holds
     * generated zones not yet written, and shrinks as each one is added.
     */
    java.util.List<IGDIntervalZone> list = null, toAdd = new java.util.LinkedList<>();
    
    /**
     * Stores the context, then builds the widgets before init fills them; an SBException from init
     * means no dialog is returned.
     */
    public DialogFillHierarchy(java.awt.Frame parent, boolean modal, Well well, WellInterp wellInterp, IGDScheme scheme, 
            List<IGDIntervalZone> list) throws SBException
    {
        super(parent, modal);
        this.well = well;
        this.db = well.getDataModel();
        this.wellInterp = wellInterp;
        this.scheme = scheme;
        this.list = list;
        // Must run before init, because init and setSchemeLevels write into the text fields and
        // check boxes that this creates.
        initComponents();
        init();
    }
    
    /**
     * Fills the read-only fields and enables the level check boxes; a missing scheme is rejected
     * here, after the version text is already set.
     */
    private void init() throws SBException
    {
        setTitle("Intervals : Fill Hierarchy");
        getRootPane().setDefaultButton(jButtonOK);
        jTextFieldVersion.setText(wellInterp.toString());
        if (scheme == null)
            throw new SBException("Fill Hierarchy: no scheme specified");
        jTextFieldScheme.setText(scheme.toString());
        // The scheme is known to be non-null at this point, so the null branch of setSchemeLevels
        // is not reached from here.
        setSchemeLevels(scheme);
    }
    
    /**
     * Enables and ticks one check box per level the scheme's type reports, and disables the rest;
     * a null scheme disables all eight.
     */
    private void setSchemeLevels(IGDScheme scheme) 
    {
        if (scheme == null)
        {
            unsetCheck(jCheckBox1); unsetCheck(jCheckBox2); unsetCheck(jCheckBox3); unsetCheck(jCheckBox4);
            unsetCheck(jCheckBox5); unsetCheck(jCheckBox6); unsetCheck(jCheckBox7); unsetCheck(jCheckBox8);
        }
        else
        {
            // Level 1 is always offered when a scheme exists; each later box k is offered only
            // when getNHier exceeds k - 1, so a type with 3 levels enables boxes 1 to 3 and clears
            // boxes 4 to 8.
            setCheck(jCheckBox1, IGDIntervalZone.getHierName(scheme.getIGDType(), 1));
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 1) setCheck(jCheckBox2, IGDIntervalZone.getHierName(scheme.getIGDType(), 2)); else unsetCheck(jCheckBox2);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 2) setCheck(jCheckBox3, IGDIntervalZone.getHierName(scheme.getIGDType(), 3)); else unsetCheck(jCheckBox3);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 3) setCheck(jCheckBox4, IGDIntervalZone.getHierName(scheme.getIGDType(), 4)); else unsetCheck(jCheckBox4);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 4) setCheck(jCheckBox5, IGDIntervalZone.getHierName(scheme.getIGDType(), 5)); else unsetCheck(jCheckBox5);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 5) setCheck(jCheckBox6, IGDIntervalZone.getHierName(scheme.getIGDType(), 6)); else unsetCheck(jCheckBox6);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 6) setCheck(jCheckBox7, IGDIntervalZone.getHierName(scheme.getIGDType(), 7)); else unsetCheck(jCheckBox7);
            if (IGDIntervalZone.getNHier(scheme.getIGDType(), true) > 7) setCheck(jCheckBox8, IGDIntervalZone.getHierName(scheme.getIGDType(), 8)); else unsetCheck(jCheckBox8);
        }
    }
    
    /**
     * Clearing the selection matters as well as disabling, because the OK handler decides which
     * levels to generate only from isSelected.
     */
    private void unsetCheck(JCheckBox checkBox)
    {
        checkBox.setText(null);
        checkBox.setEnabled(false);
        checkBox.setSelected(false);
    }
    
    /**
     * Every offered level starts ticked, so by default all higher levels are generated.
     */
    private void setCheck(JCheckBox checkBox, String label)
    {
        checkBox.setText(label);
        checkBox.setEnabled(true);
        checkBox.setSelected(true);
    }
    
    /**
     * Builds the form: version and scheme fields, the eight level boxes in two rows of four, the
     * sample-gap radio panel, and the OK, Help and Cancel buttons.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        buttonGroupSamples = new javax.swing.ButtonGroup();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldVersion = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldScheme = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jCheckBox2 = new javax.swing.JCheckBox();
        jCheckBox3 = new javax.swing.JCheckBox();
        jCheckBox4 = new javax.swing.JCheckBox();
        jCheckBox5 = new javax.swing.JCheckBox();
        jCheckBox6 = new javax.swing.JCheckBox();
        jCheckBox7 = new javax.swing.JCheckBox();
        jCheckBox8 = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonSpan = new javax.swing.JRadioButton();
        jRadioButtonCreate = new javax.swing.JRadioButton();
        jButtonHelp = new javax.swing.JButton();

        // Closing the window behaves like Cancel: the dialog is disposed and isOK stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setMinimumSize(new java.awt.Dimension(441, 315));
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setText("Version:");
        jTextFieldVersion.setEditable(false);

        jLabel2.setText("Scheme:");
        jTextFieldScheme.setEditable(false);

        jLabel3.setText("Levels:");
        // Placeholder labels only; setSchemeLevels replaces or clears each one during init.
        jCheckBox1.setText("jCheckBox1");
        jCheckBox2.setText("jCheckBox2");
        jCheckBox3.setText("jCheckBox3");
        jCheckBox4.setText("jCheckBox4");
        jCheckBox5.setText("jCheckBox5");
        jCheckBox6.setText("jCheckBox6");
        jCheckBox7.setText("jCheckBox7");
        jCheckBox8.setText("jCheckBox8");
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sample gap options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor")));

        // Both radio buttons share one group and neither is selected here, so the user must choose
        // one before OK proceeds.
        buttonGroupSamples.add(jRadioButtonSpan);
        jRadioButtonSpan.setText("Higher levels span across sample gaps at lower levels");

        buttonGroupSamples.add(jRadioButtonCreate);
        jRadioButtonCreate.setText("Higher levels retain sample gaps ");

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonSpan)
                    .add(jRadioButtonCreate))
                .addContainerGap(122, Short.MAX_VALUE))
        );

        // Gives the two radio buttons the same width.
        jPanel1Layout.linkSize(new java.awt.Component[] {jRadioButtonCreate, jRadioButtonSpan}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonSpan)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jRadioButtonCreate)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonHelpActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jButtonOK)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jButtonHelp)
                        .add(5, 5, 5)
                        .add(jButtonCancel))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jLabel1)
                                    .add(jLabel2))
                                .add(4, 4, 4))
                            .add(layout.createSequentialGroup()
                                .add(jLabel3)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)))
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jCheckBox1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jCheckBox2)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jCheckBox3)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jCheckBox4))
                            .add(layout.createSequentialGroup()
                                .add(jCheckBox5)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jCheckBox6)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jCheckBox7)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jCheckBox8))
                            .add(jTextFieldVersion, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                            .add(jTextFieldScheme, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)))
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives the three buttons the same width.
        layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextFieldVersion, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextFieldScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(10, 10, 10)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jCheckBox1)
                    .add(jCheckBox2)
                    .add(jCheckBox3)
                    .add(jCheckBox4)
                    .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jCheckBox5)
                    .add(jCheckBox6)
                    .add(jCheckBox7)
                    .add(jCheckBox8))
                .add(13, 13, 13)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonCancel)
                    .add(jButtonOK)
                    .add(jButtonHelp))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to its preferred layout, with the minimum size set above as the lower
        // bound.
        pack();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)
    {
        dispose();
    }

    /**
     * Runs the whole fill: generate candidate parent zones into toAdd, sort them, merge them, then
     * write them to the interpretation, stopping with an error message on the first failure
     * outside the overlap checks.
     */
    @SuppressWarnings("unchecked")
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The gap option decides how removeOverlappingIntervals merges, so OK stays inert until
        // one is chosen.
        if (buttonGroupSamples.getSelection() == null)
        {
            JOptionPane.showMessageDialog(this, "Select sample gap option", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int igdType = scheme.getIGDType();
        // The unit lookups below need the scheme's units loaded; on failure nothing is generated
        // and the dialog stays open.
        try { scheme.loadUnits(); } catch (SQLException sql) { FrameRensaza.showStackError("SQL Error loading scheme units", sql, db); return; }
        // For a type with 4 levels this visits levels 4, 3 and 2, and for each of them generates
        // every ticked level above it.
        for (int hier = IGDIntervalZone.getNHier(igdType, true); hier > 1; hier--) // deepest level down to 2
        {
            java.util.List<IGDIntervalZone> hierZones = new java.util.LinkedList<>();
            // Collects the zones at the current level from the input list; levels with no zones
            // are skipped.
            for (IGDIntervalZone zone : list)
                if (zone.getHier() == hier) 
                    hierZones.add(zone);
            if (!hierZones.isEmpty())
            {
                // For a zone at level 4 this tries levels 3, 2 and 1 in turn, each resolved from
                // the same lower unit.
                for (int genHier = hier - 1; genHier > 0; genHier--) // each higher level, down to 1
                {
                    // The continue inside each case applies to the enclosing for loop, so an
                    // unticked level skips straight to the next higher one.
                    switch (genHier)
                    {
                        case 1: if (!jCheckBox1.isSelected()) continue; break;
                        case 2: if (!jCheckBox2.isSelected()) continue; break;
                        case 3: if (!jCheckBox3.isSelected()) continue; break;
                        case 4: if (!jCheckBox4.isSelected()) continue; break;
                        case 5: if (!jCheckBox5.isSelected()) continue; break;
                        case 6: if (!jCheckBox6.isSelected()) continue; break;
                        case 7: if (!jCheckBox7.isSelected()) continue; break;
                        case 8: if (!jCheckBox8.isSelected()) continue; break;
                    }
                    for (IGDIntervalZone zone : hierZones)
                    {
                        // A zone with no upper unit id cannot be linked to a parent unit and
                        // produces nothing.
                        if (zone.getUppZone() == 0) continue; // PUNT!
                        IGDIntervalZone okZone;
                        //New intervals: if any ancestor have a uppuc set at the
                        //current level, then get its higher ancestor (earlier than the ldu)
                        try
                        {
                            IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());
                            // Returns null when the unit has no ancestor at genHier; in that case
                            // no zone is generated for this level.
                            IGDUnitBase higherUnit = scheme.getHigherUnit(unit, genHier);
                            if (higherUnit != null) // Found it!
                            {
                                // Cleared by any of the checks below; only a zone still marked
                                // true is built and added.
                                boolean genZone = true;
                                // If ldu is set, make sure the lower and new unit is in same higher 
                                // schemeunit, otherwise punt.
                                if (zone.getLowZone() != 0)
                                {
                                    // When a lower unit id is set, both ends must fall under the
                                    // same parent unit at genHier, compared by unit id.
                                    IGDUnitBase lowUnit = scheme.findUnit(zone.getLowZone());
                                    IGDUnitBase highterLowUnit = scheme.getHigherUnit(lowUnit, genHier);
                                    if (highterLowUnit == null || higherUnit.getUnitID() != highterLowUnit.getUnitID()) 
                                        genZone = false;
                                }
                                // Make sure there isn't already a zone at that level with same top
                                for (IGDIntervalZone checkZone : list)
                                    if (checkZone.getTopSample() == zone.getTopSample() 
                                        && checkZone.getHier() == genHier)
                                    {
                                        // An input zone at genHier that starts at this same Sample
                                        // object, compared by reference, means that level is
                                        // already filled here.
                                        genZone = false;
                                        break;
                                    }
                                // Check "toAdd" for another interval with same hierarchy and umc
                                // Then check overlap, adjust accordingly, and construct "zone"
                                IGDIntervalZone toRemove = null;
                                // Starts from this zone's own extent and boundary values, which
                                // may be widened by a matching pending zone.
                                Sample top = zone.getTopSample(), base = zone.getBaseSample();
                                int topBnd = zone.getTopBndInt(), baseBnd = zone.getBaseBndInt();
                                // Only the first pending zone at the same level with the same
                                // parent unit id is examined, because of the break below.
                                for (IGDIntervalZone checkZone : toAdd)
                                    if (checkZone.getHier() == genHier 
                                        && checkZone.getUppZone() == higherUnit.getUnitID())
                                    {
                                        // Samples are compared by reference, so an identical
                                        // pending extent is not duplicated.
                                        if (checkZone.getTopSample() == zone.getTopSample()
                                            && checkZone.getBaseSample() == zone.getBaseSample())
                                            genZone = false; 
                                        else
                                        {
                                            // Takes the union of the two extents: a pending zone
                                            // from depth 100 to 150 and this zone from 120 to 180
                                            // give 100 to 180, each end keeping the boundary value
                                            // of the zone it came from.
                                            if (checkZone.getTopSample().getDepth() < zone.getTopSample().getDepth())
                                            {
                                                top = checkZone.getTopSample();
                                                topBnd = checkZone.getTopBndInt();
                                            }
                                            if (checkZone.getBaseSample().getDepth() > zone.getBaseSample().getDepth())
                                            {
                                                base = checkZone.getBaseSample();
                                                baseBnd = checkZone.getBaseBndInt();
                                            }
                                            // The narrower pending zone is replaced by the widened
                                            // one, but only if the new one is actually generated.
                                            toRemove = checkZone;
                                        }
                                        break;
                                    }
                                if (toRemove != null && genZone) toAdd.remove(toRemove);
                                if (genZone)
                                {
                                    // The level comes from higherUnit.getHier(), and the parent
                                    // unit's id and name are recorded as the new zone's upper
                                    // unit.
                                    IGDIntervalZone.Builder addZone = new IGDIntervalZone.Builder(db, igdType, top, base, higherUnit.getHier(), scheme.getID()).topBnd(topBnd).baseBnd(baseBnd);
                                    addZone.uppZone(higherUnit.getUnitID()).uppInf(higherUnit.getName());
                                    // intervals failing the overlap checks are silently skipped
                                    try
                                    {
                                        // Checked first against the pending zones, then against
                                        // the interpretation's existing zones; the zone returned
                                        // by the first check is the one queued.
                                        okZone = WellInterp.checkOverlap(toAdd, addZone, null, false);
                                        wellInterp.checkOverlap(addZone, null, false);
                                        toAdd.add(okZone);
                                    }
                                    catch (util.InvalidFieldException | SBException | SQLException e) {}
                                }
                            }
                        }
                        catch (SQLException sql) { FrameRensaza.showStackError("SQL Error", sql, db); return; }
                    }
                }
            }
        }
        ///////////////////////////////////////////////////////////////
        // SORT by hier, topSample
        boolean sorted = false;
        // Orders toAdd by level, then by top depth, so that removeOverlappingIntervals can compare
        // neighbours; each pass swaps the first out-of-order pair it finds and starts again.
        while (!sorted)
        {
            sorted = true;
            for (int i = 1; i < toAdd.size(); i++)
            {
                IGDIntervalZone z1 = toAdd.get(i - 1), z2 = toAdd.get(i);
                if (z1.getHier() > z2.getHier()) 
                {
                    sorted = false;
                    // Removing z2 at i and inserting it at i - 1 swaps it with z1; for levels 2
                    // then 1 this puts the level-1 zone first.
                    toAdd.remove(i);
                    toAdd.add(i - 1, z2);
                    break;
                }
                else if (z1.getHier() == z2.getHier() 
                    && z1.getTopSample().getDepth() > z2.getTopSample().getDepth())
                {
                    sorted = false;
                    toAdd.remove(i);
                    toAdd.add(i - 1, z2);
                    break;
                }
            }
        }
        // Diagnostic listing of the sorted candidates on standard output.
        System.out.println("\n\n" + toAdd.size() + " Intervals to be added before removal, after sort: ");
        for (IGDIntervalZone z : toAdd)
        {
            System.out.println(String.valueOf(z.getTopSample()) 
                + "\t" + String.valueOf(z.getBaseSample())
                + "\t" + z.getUppInf()
                + "\t" + z.getHier());
        }
        ///////////////////////////////////////////////////////////////
        // REMOVE OVERLAPPED INTERVALS
        try
        {
            // Merges candidates with the same level and parent unit according to the gap option;
            // an error here aborts before anything is written.
            removeOverlappingIntervals();
            System.out.println("\n\n" + toAdd.size() + " Intervals to be added AFTER removal: ");
            for (IGDIntervalZone z : toAdd)
            {
                System.out.println(String.valueOf(z.getTopSample()) 
                        + "\t" + String.valueOf(z.getBaseSample())
                        + "\t" + z.getUppInf()
                        + "\t" + z.getHier());
            }
        }
        catch (SQLException | SBException | util.InvalidFieldException e) 
        { 
            FrameRensaza.showStackError("Error removing overlapping intervals", e, db); 
            return; 
        }
        ///////////////////////////////////////////////////////////////
        // ADD THE NEW INTERVALS
        try
        {
            IGDIntervalZone zone = null;
            int zonesAdded = 0;
            // Each zone is committed on its own and then dropped from toAdd, so after a failure
            // toAdd holds only the zones not yet added.
            for (java.util.Iterator<IGDIntervalZone> it = toAdd.iterator(); it.hasNext(); )
            {
                IGDIntervalZone z = it.next();
                // A copy built from the pending zone is what is added, and the returned zone is
                // kept for the notification below.
                zone = wellInterp.addZone(IGDIntervalZone.Builder.copyOf(z), well);
                zonesAdded++;
                well.getDataModel().commit();
                it.remove();
            }
            // Observers are notified once, with the last zone added, or with null when there was
            // nothing to add.
            wellInterp.notifyObservers(zone);
            javax.swing.JOptionPane.showMessageDialog(this, "Number of intervals added: " + zonesAdded, getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
            isOK = true;
            dispose();
        }
        catch (SQLException | SBException | util.InvalidFieldException e) 
        { 
            // Rolls back the failed addition; zones before it were already committed one by one.
            well.getDataModel().doRollback();
            FrameRensaza.showStackError("Error adding new intervals", e, db); 
        }
    }
    
    /**
     * Merges adjacent pending zones that share a level and a parent unit id, restarting the scan
     * after each merge; every merge removes one element, so the loop ends.
     */
    private void removeOverlappingIntervals()
        throws SBException, SQLException, util.InvalidFieldException
    {
        boolean intervalRemoved;
        do 
        {
            intervalRemoved = false;
            // Relies on the sort in the OK handler, so that only neighbouring zones are compared.
            for (int i = 0; i < toAdd.size() - 1; i++)
            {
                IGDIntervalZone zone = toAdd.get(i);
                IGDIntervalZone nextZone = toAdd.get(i + 1);
                // With the span option any such pair is merged, even across a gap; otherwise only
                // touching or overlapping pairs are merged, so 100-150 and 170-200 stay separate,
                // while 100-150 and 140-200 become one zone.
                if (zone.getHier() == (nextZone.getHier())
                    && zone.getUppZone() == nextZone.getUppZone()
                    && (jRadioButtonSpan.isSelected() 
                        || zone.getBaseSample().getDepth() >= nextZone.getTopSample().getDepth()))
                {
                    // The next zone is always dropped; if it lies wholly inside the current one,
                    // nothing else changes.
                    toAdd.remove(nextZone);
                    if (nextZone.getBaseSample().getDepth() > zone.getBaseSample().getDepth())
                    {
                        // The current zone is replaced at the same index by a copy reaching down
                        // to the next zone's base and boundary, for example 100-150 with 140-200
                        // gives 100-200.
                        int index = toAdd.indexOf(zone);
                        toAdd.remove(zone);
                        // The overlap check runs on the widened copy against the remaining pending
                        // zones and is also given the original zone; a failure here propagates to
                        // the OK handler.
                        toAdd.add(index, WellInterp.checkOverlap(toAdd,
                            IGDIntervalZone.Builder.copyOf(zone, zone.getTopSample(), nextZone.getBaseSample())
                            .baseBnd(nextZone.getBaseBndInt()), zone, false));
                    }
                    intervalRemoved = true;
                    // The list has changed, so the scan starts again from the first pair.
                    break;
                }
            }
        } 
        while (intervalRemoved);
    }
    
    /**
     * Opens the help page for this dialog by its file name.
     */
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)
    {
        com.stratadata.util.ui.HelpUtils.openHelp("dialogfillhierarchy.html");
    }
    
    /**
     * Form widgets created in initComponents; the check boxes are numbered by hierarchy level 1 to
     * 8.
     */
    private javax.swing.ButtonGroup buttonGroupSamples;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JCheckBox jCheckBox3;
    private javax.swing.JCheckBox jCheckBox4;
    private javax.swing.JCheckBox jCheckBox5;
    private javax.swing.JCheckBox jCheckBox6;
    private javax.swing.JCheckBox jCheckBox7;
    private javax.swing.JCheckBox jCheckBox8;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonCreate;
    private javax.swing.JRadioButton jRadioButtonSpan;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField jTextFieldScheme;
    private javax.swing.JTextField jTextFieldVersion;
}
