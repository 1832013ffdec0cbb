/*
 * Shows a modal dialog that picks one restriction for a chart panel's taxon-occurrence data: a
 * group set, a group, a species, one or more categories, a composite standard, an "each available"
 * mode, or no filter at all. The constructor builds the widgets, stores the context, then `init`
 * seeds the choice from an existing `Filter` by the runtime type of its wrapped object and hides
 * inner-only options when configuring the outer panel. Each radio button or "..." button opens a
 * picker that reads from the session's `SBdb`. A successful pick is stored in one of the
 * `filter_*` fields and selects the matching radio, after which `setFilterFields` refreshes the
 * read-only text fields. OK validates the choice, wraps it in a new `Filter` together with the
 * sub-category flag, and the caller reads it back through `getSelectedFilter`.
 */
package rensaza.chart;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelTaxonOcc.Filter;

import rensaza.DialogList;
import rensaza.DialogSelectCmpStd;
import rensaza.DialogSelectTaxa;
import rensaza.FrameRensaza;
import rensaza.chart.properties.taxon.DialogCategorySelect;
import rensaza.list.RestrictableProjectListCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.CompositeStandard;
import model3.Lastval;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;

import org.apache.commons.lang3.StringUtils;

import static jsbchart.panel.PanelTaxonOcc.Filter.FOR_EACH_CAT;
import static jsbchart.panel.PanelTaxonOcc.Filter.FOR_EACH_GROUP;

/**
 * The caller shows the dialog and then reads `getSelectedFilter`, which is only assigned inside
 * the OK handler; Cancel and the window close button both leave it untouched.
 */
public class DialogPanelTaxonFilter extends SBDialog
{
	/**
	 * Discipline used to narrow the category picker to matching categories; the constructor
	 * refuses null because of that comparison.
	 */
	final private Discipline disc;
	final private SBdb sbdb;
	/**
	 * Group set of the outer panel, or null; when present it supplies the group list in
	 * `selectFilterGroup` and it is required before "Each available" group can be accepted on OK.
	 */
	final private TxGroupSet outerFilter;
	/**
	 * Project id passed to the database when listing groups and group sets.
	 */
	final private int projID;
	/**
	 * True when configuring the inner panel; it drives the title, which rows stay visible, the
	 * flag passed to the category picker, and whether OK returns one `Category` or a `Category[]`.
	 */
	final private boolean innerPanel;

	/**
	 * Pending picks, one per filter kind; switching radios does not clear them, so several can be
	 * non-null at once and only the one whose radio is selected is shown or returned.
	 */
	private TxGroupSet filter_set = null;
	private TxGroup filter_group = null;
	/**
	 * Kept as a single final list that is cleared and refilled in place, so it is never null; for
	 * the inner panel only its first element reaches the result.
	 */
	final private List<Category> filter_cat = new LinkedList<>();
	private Taxon filter_spec = null;
	private CompositeStandard filter_std = null;

	/**
	 * Result read by the caller; null until OK accepts a choice, and set back to null when "No
	 * filter" is accepted.
	 */
	private Filter selectedFilter;

	/**
	 * Kept as the owner for the category picker, which is built with a `Frame` rather than with
	 * this dialog.
	 */
	private final Frame myParent;

    /**
     * Creates new form DialogPanelTaxonFilter
     */
    public DialogPanelTaxonFilter(Frame parent, boolean modal, PanelTaxonOcc.Filter filter, String noFilterString,
    		TxGroupSet outerFilter, Discipline disc, int projID, boolean innerPanel)
    {
        super(parent, modal);
        // Widgets must exist before `init` runs, because `init` selects radios and fills text
        // fields.
        initComponents();
        this.myParent = parent;
        // Every picker below queries this shared session database.
        this.sbdb = SbugsSession.getDb();
        this.outerFilter = outerFilter;
        // The check comes after the dialog and its widgets are built, so a null discipline fails
        // construction at this point rather than later in the category picker's `==` comparison.
        if (disc == null) throw new IllegalArgumentException("Discipline null for filter selector");
		this.disc = disc;
		this.projID = projID;
		this.innerPanel = innerPanel;

	   // Runs last because it reads `innerPanel`, which was assigned just above.
	   init(filter, noFilterString);
    }

	private void init(Filter filter, String noFilterString)
	{
		// Gives, for example, "Restrict Inner Panel Data" when `innerPanel` is true.
		setTitle("Restrict " + (innerPanel ? "Inner" : "Outer") + " Panel Data");
		// The caller chooses the wording of the "none" option, replacing the default "No filter"
		// label.
		jRadioButtonNone.setText(noFilterString);
		// With a null filter, nothing is seeded and the "none" radio selected in `initComponents`
		// stays chosen.
		if (filter != null)
		{
			// The flag is restored whatever kind the filter is, because OK stores it for every
			// kind.
			jCheckBoxSubCats.setSelected(filter.isIncludeSubCats());
			// Dispatches on the runtime type of the wrapped object, storing it in the matching
			// field and selecting its radio; a type not listed here leaves "none" selected.
			if (filter.getFilter() instanceof Taxon) {
				filter_spec = (Taxon) filter.getFilter();
				jRadioButtonSpec.setSelected(true);
				} 
			else if (filter.getFilter() instanceof TxGroupSet) {
				filter_set = (TxGroupSet) filter.getFilter();
				jRadioButtonSet.setSelected(true);
				}
			else if (filter.getFilter() instanceof TxGroup) {
				filter_group = (TxGroup) filter.getFilter();
				jRadioButtonGroup.setSelected(true);
				}
			else if (filter.getFilter() instanceof Category) {
				// A single `Category` is what OK produces for the inner panel.
				filter_cat.add((Category) filter.getFilter());
				jRadioButtonCat.setSelected(true);
				}
			else if (filter.getFilter() instanceof Category[]) {
				filter_cat.addAll(Arrays.asList((Category[]) filter.getFilter()));
				jRadioButtonCat.setSelected(true);
			}
			else if (filter.getFilter() instanceof Integer) {
					jRadioButtonCatForEach.setSelected(filter.getFilter()==FOR_EACH_CAT);
					jRadioButtonGroupForEach.setSelected(filter.getFilter()==FOR_EACH_GROUP);
				}
			else if (filter.getFilter() instanceof CompositeStandard) {
				this.filter_std = (CompositeStandard) filter.getFilter();
				jRadioButtonCmpStd.setSelected(true);
			}
		}
		// Runs after seeding so the text field of the restored choice shows its value.
		setFilterFields();

		// For the outer panel, hide filters that are not relevant
		if (!innerPanel)
		{
			jRadioButtonSpec.setVisible(false);
			jTextFieldSpec.setVisible(false);
			jButtonSpec.setVisible(false);
			jRadioButtonGroup.setVisible(false);
			jTextFieldGroup.setVisible(false);
			jButtonGroup.setVisible(false);
			jRadioButtonGroupForEach.setVisible(false);
			jRadioButtonCmpStd.setVisible(false);
			jTextFieldCmpStd.setVisible(false);
			jButtonCmpStd.setVisible(false);
			jRadioButtonCatForEach.setVisible(false);
			jCheckBoxSubCats.setVisible(false);
			// The outer panel keeps only the category row and "none", and it can return several
			// categories, so the label becomes plural and moves before the button.
			jRadioButtonCat.setText("Categories:");
			jRadioButtonCat.setHorizontalTextPosition(SwingConstants.LEADING);
			// Re-packs so the dialog shrinks to the rows that stayed visible.
			pack();
		}
	}

	/**
	 * Each text field shows its pending pick only while its own radio is selected, otherwise it is
	 * blanked; for example, after picking a group and then choosing Group set, the group field
	 * empties while `filter_group` keeps the group for OK validation and later display.
	 */
	private void setFilterFields()
	{
		// Categories are joined with ", ", so a pick of A and B reads "A, B".
		this.jTextFieldCat.setText(!filter_cat.isEmpty() && this.jRadioButtonCat.isSelected() ?
			StringUtils.join(filter_cat, ", ") : "");
		this.jTextFieldGroup.setText(this.filter_group != null && this.jRadioButtonGroup.isSelected() ? filter_group.toString() : "");
		this.jTextFieldSet.setText(this.filter_set != null && this.jRadioButtonSet.isSelected() ? filter_set.toString() : "");
		this.jTextFieldSpec.setText(this.filter_spec != null && this.jRadioButtonSpec.isSelected() ?
			filter_spec.toString(false,true) : "");
		// The sub-category checkbox is only usable while the Category radio is selected, although
		// its value is still passed to `Filter` for every kind.
		this.jCheckBoxSubCats.setEnabled(this.jRadioButtonCat.isSelected());
		this.jTextFieldCmpStd.setText(filter_std != null && jRadioButtonCmpStd.isSelected() ? 
			filter_std.toString() : "");
	}

	/**
	 * Opens the category picker seeded with the current pick, and replaces the pending list only
	 * when the picker ends with OK.
	 */
	private void selectFilterCat()
	{
		DialogCategorySelect dialog = null;
		try
		{
			// Pull all categories available for this discipline
			final List<Category> categoryList = sbdb.getCategoryService().getCategoryList().stream()
					.filter(c -> c.getDiscipline() == this.disc)
					.collect(Collectors.toCollection(ArrayList::new));
			// Passes `!innerPanel`, the same condition that decides on OK whether one category or
			// an array is returned.
			dialog = new DialogCategorySelect(myParent, true, !innerPanel);
			dialog.setLocationRelativeTo(this);
			// The picker receives both the discipline-filtered list and the full category list.
			dialog.setCategories(categoryList,sbdb.getCategoryService().getCategoryList());
			if (filter_cat != null && !filter_cat.isEmpty())
				dialog.setSelectedCategories(new ArrayList<>(filter_cat));
			dialog.setVisible(true);
			if (dialog.isOK())
			{
				// The Category radio is selected here as well, because this method is also reached
				// from the "..." button while another radio is active.
				this.jRadioButtonCat.setSelected(true);
				// Clear then add replaces the old pick instead of merging with it; if the picker
				// is cancelled, the previous list stays.
				this.filter_cat.clear();
				this.filter_cat.addAll(dialog.getCategories());
			}
		}
		finally
		{
			// Disposes the picker even if loading or showing it throws.
			if (dialog != null)
				dialog.dispose();
		}
	}

	/**
	 * Lets the user pick one group and stores it; a cancelled or empty pick keeps the previous
	 * group.
	 */
	private void selectFilterGroup()
	{
		try
		{
			final ArrayList<TxGroup> groups;
			// With an outer group set, only that set's groups are offered; otherwise every group
			// of the project is read from the database.
			if(outerFilter != null)
			{
				groups = new ArrayList<>(outerFilter.getGroups());
			}
			else
			{
				groups = new ArrayList<>(sbdb.getTxGroups(projID,true));
			}
			// Sorted by the groups' natural order before display.
			Collections.sort(groups);
			DialogList<TxGroup> dialog = new DialogList<>(this, true, "Select Group",
				null,
				groups, true, false, new RestrictableProjectListCellRenderer());
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// A null selection means the list dialog ended without a pick, so neither the radio
			// nor `filter_group` changes.
			if (dialog.getSelection() != null)
			{
				this.jRadioButtonGroup.setSelected(true);
				this.filter_group = dialog.getSelection();
			}
		}
		catch (SQLException sqle)
		{
			// On a database error the error is shown and the previous pick is left as it was.
			SbugsExceptionHandler.showStackError(sqle, this);
		}
	}

	/**
	 * Lets the user pick one group set of the project; the structure mirrors `selectFilterGroup`,
	 * without the outer-panel shortcut.
	 */
	private void selectFilterSet()
	{
		try
		{
			List<TxGroupSet> txGroupSets = sbdb.getTxGroupSets(projID,true);
			// Sorts the returned list in place, so it relies on the database returning a mutable
			// list.
			Collections.sort(txGroupSets);
			DialogList<TxGroupSet> dialog = new DialogList<>(this, true, "Select Group Set",
				null,
				txGroupSets, true, false, new RestrictableProjectListCellRenderer());
			// Places the list dialog at this dialog's horizontal midpoint, level with its top
			// edge.
			dialog.setLocation(this.getX() + this.getWidth() / 2, this.getY());
			dialog.setVisible(true);
			if (dialog.getSelection() != null)
			{
				this.jRadioButtonSet.setSelected(true);
				this.filter_set = dialog.getSelection();
			}
		}
		catch (SQLException sqle)
		{
			SbugsExceptionHandler.showStackError(sqle, this);
		}
	}

	private void selectFilterSpec()
	{
		try
		{
			// The taxon picker is seeded with a copy of the current species, or with null when
			// none is picked yet.
			DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, sbdb,
				Lastval.getInt(sbdb, "SYNSCHID", 1), true,
					Optional.ofNullable(filter_spec).map(Taxon::getTaxonCopy).orElse(null) );
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			if (dialog.getSelectedItem() != null)
			{
				this.jRadioButtonSpec.setSelected(true);
				// Reloads the full `Taxon` from the database by the chosen item's species id
				// rather than keeping the picker's item.
				this.filter_spec = sbdb.getTaxon(dialog.getSelectedItem().getSpecID());
			}
		}
		catch (SQLException e)
		{
			// A database error is reported in a dialog and `filter_spec` keeps its previous value.
			SbugsExceptionHandler.showDialogStackError(e, this);
		}
	}

	/**
	 * Lets the user pick a composite standard; a null selection keeps the previous one.
	 */
	private void selectFilterStd()
	{
		try
		{
			DialogSelectCmpStd dialog = new DialogSelectCmpStd(this, true, sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.getSelection() != null)
			{
				this.jRadioButtonCmpStd.setSelected(true);
				this.filter_std = dialog.getSelection();
			}
		}
		catch (SQLException sql)
		{
			// Database errors here are reported through the main frame's helper rather than
			// `SbugsExceptionHandler`.
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // One button group spans all eight radios, so exactly one filter kind is selected at any
        // time.
        buttonGroup1 = new ButtonGroup();
        jRadioButtonSet = new JRadioButton();
        jTextFieldSet = new JTextField();
        jButtonSet = new JButton();
        jRadioButtonGroup = new JRadioButton();
        jTextFieldGroup = new JTextField();
        jButtonGroup = new JButton();
        jRadioButtonGroupForEach = new JRadioButton();
        jRadioButtonSpec = new JRadioButton();
        jTextFieldSpec = new JTextField();
        jButtonSpec = new JButton();
        jRadioButtonCat = new JRadioButton();
        jTextFieldCat = new JTextField();
        jButtonCat = new JButton();
        jRadioButtonCatForEach = new JRadioButton();
        jCheckBoxSubCats = new JCheckBox();
        jSeparator1 = new JSeparator();
        jButtonCancel = new JButton();
        jButtonHelp = new JButton();
        jButtonOK = new JButton();
        jRadioButtonNone = new JRadioButton();
        jRadioButtonCmpStd = new JRadioButton();
        jTextFieldCmpStd = new JTextField();
        jButtonCmpStd = new JButton();
        // A filler fixed at 10 pixels wide (stretchable only vertically) that gives the layout a
        // right margin.
        filler1 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 32767));

        // Closing the window only disposes it, so `selectedFilter` keeps whatever value it had, as
        // with Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Every picker radio is registered on the group, labelled with its text before the button,
        // and wired to a handler that opens its picker.
        buttonGroup1.add(jRadioButtonSet);
        jRadioButtonSet.setText("Group set:");
        jRadioButtonSet.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonSet.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonSetActionPerformed(evt);
            }
        });

        // The value fields are read-only displays filled by `setFilterFields`, tinted pale yellow.
        jTextFieldSet.setEditable(false);
        jTextFieldSet.setBackground(new Color(255, 255, 204));

        jButtonSet.setText("...");
        // Requests the small size variant from look-and-feels that honour this client property.
        jButtonSet.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSetActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonGroup);
        jRadioButtonGroup.setText("Group:");
        jRadioButtonGroup.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonGroup.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonGroupActionPerformed(evt);
            }
        });

        jTextFieldGroup.setEditable(false);
        jTextFieldGroup.setBackground(new Color(255, 255, 204));

        jButtonGroup.setText("...");
        jButtonGroup.putClientProperty("JComponent.sizeVariant", "small");
        jButtonGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonGroupActionPerformed(evt);
            }
        });

        // The "Each available" radios have no listener because they need no picker; their choice
        // is only read on OK.
        buttonGroup1.add(jRadioButtonGroupForEach);
        jRadioButtonGroupForEach.setText("Each available");

        buttonGroup1.add(jRadioButtonSpec);
        jRadioButtonSpec.setText("Species:");
        jRadioButtonSpec.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonSpec.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonSpec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonSpecActionPerformed(evt);
            }
        });

        jTextFieldSpec.setEditable(false);
        jTextFieldSpec.setBackground(new Color(255, 255, 204));

        jButtonSpec.setText("...");
        jButtonSpec.putClientProperty("JComponent.sizeVariant", "small");
        jButtonSpec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSpecActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonCat);
        jRadioButtonCat.setText("Category:");
        jRadioButtonCat.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonCat.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonCat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCatActionPerformed(evt);
            }
        });

        jTextFieldCat.setEditable(false);
        jTextFieldCat.setBackground(new Color(255, 255, 204));

        jButtonCat.setText("...");
        jButtonCat.putClientProperty("JComponent.sizeVariant", "small");
        jButtonCat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCatActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonCatForEach);
        jRadioButtonCatForEach.setText("Each available");

        jCheckBoxSubCats.setText("Include sub-categories");

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonNone);
        // "None" starts selected, so the group always has one selection; `init` changes it when a
        // filter is supplied.
        jRadioButtonNone.setSelected(true);
        jRadioButtonNone.setText("No filter");

        buttonGroup1.add(jRadioButtonCmpStd);
        jRadioButtonCmpStd.setText("Composite Standard:");
        jRadioButtonCmpStd.setHorizontalAlignment(SwingConstants.TRAILING);
        jRadioButtonCmpStd.setHorizontalTextPosition(SwingConstants.LEADING);
        jRadioButtonCmpStd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonCmpStdActionPerformed(evt);
            }
        });

        jTextFieldCmpStd.setBackground(new Color(255, 255, 204));

        jButtonCmpStd.setText("...");
        jButtonCmpStd.putClientProperty("JComponent.sizeVariant", "small");
        jButtonCmpStd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCmpStdActionPerformed(evt);
            }
        });

        // Horizontal layout: radio, field and "..." button per row, with the "Each available"
        // radios to the right of the group and category rows, and OK, Help and Cancel aligned
        // right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jSeparator1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jRadioButtonSet)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jTextFieldSet, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonSet, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                    .addComponent(jRadioButtonSpec, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jTextFieldSpec))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jRadioButtonGroup, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jTextFieldGroup, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButtonGroup, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jRadioButtonGroupForEach))
                                .addComponent(jButtonSpec, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jRadioButtonCat)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jTextFieldCat, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonCat, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jRadioButtonCatForEach))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jButtonOK)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonHelp)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonCancel))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jRadioButtonCmpStd)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jTextFieldCmpStd, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jButtonCmpStd, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jCheckBoxSubCats, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 312, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonNone, GroupLayout.PREFERRED_SIZE, 271, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(filler1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE))
        );

        // Gives the four main radio labels one width so their fields start in one column.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jRadioButtonCat, jRadioButtonGroup, jRadioButtonSet, jRadioButtonSpec});

        // Gives the four main value fields one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jTextFieldCat, jTextFieldGroup, jTextFieldSet, jTextFieldSpec});

        // Gives the OK, Help and Cancel buttons one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        // Vertical order: none, set, species, group, category, sub-category checkbox, composite
        // standard, a stretchable gap, separator, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(jRadioButtonNone)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSet)
                    .addComponent(jTextFieldSet, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSet))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSpec)
                    .addComponent(jTextFieldSpec, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSpec))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldGroup, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonGroup)
                    .addComponent(jRadioButtonGroupForEach)
                    .addComponent(jRadioButtonGroup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCat)
                    .addComponent(jTextFieldCat, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCat)
                    .addComponent(jRadioButtonCatForEach))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSubCats)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonCmpStd)
                    .addComponent(jTextFieldCmpStd, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCmpStd))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonHelp)
                    .addComponent(jButtonOK))
                .addContainerGap())
            .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred layout; `init` packs again if it hides rows.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Choosing a picker radio opens its picker right away, even when a value is already stored,
     * then refreshes the fields.
     */
    private void jRadioButtonSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSetActionPerformed
		selectFilterSet();
		setFilterFields();
    }//GEN-LAST:event_jRadioButtonSetActionPerformed

    private void jRadioButtonSpecActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSpecActionPerformed
		selectFilterSpec();
		setFilterFields();
    }//GEN-LAST:event_jRadioButtonSpecActionPerformed

    private void jRadioButtonGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonGroupActionPerformed
		selectFilterGroup();
		setFilterFields();
    }//GEN-LAST:event_jRadioButtonGroupActionPerformed

    private void jRadioButtonCatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCatActionPerformed
		selectFilterCat();
		setFilterFields();
    }//GEN-LAST:event_jRadioButtonCatActionPerformed

    /**
     * The "..." buttons run the same picker as their radio, and the picker selects that radio on
     * success.
     */
    private void jButtonSetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSetActionPerformed
		selectFilterSet();
		setFilterFields();
    }//GEN-LAST:event_jButtonSetActionPerformed

    private void jButtonSpecActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSpecActionPerformed
		selectFilterSpec();
		setFilterFields();
    }//GEN-LAST:event_jButtonSpecActionPerformed

    private void jButtonGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonGroupActionPerformed
		selectFilterGroup();
		setFilterFields();
    }//GEN-LAST:event_jButtonGroupActionPerformed

    private void jButtonCatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCatActionPerformed
		selectFilterCat();
		setFilterFields();
    }//GEN-LAST:event_jButtonCatActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// Closes without calling `setOK`, leaving `selectedFilter` untouched.
		dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// The checks run in order and the first that fails shows a warning and returns, keeping
		// the dialog open so the user can correct it.
		if (!this.jRadioButtonNone.isSelected())
		{
			// A selected kind with no stored pick is rejected, for example Category with an empty
			// list.
			if (this.jRadioButtonCat.isSelected() && filter_cat.isEmpty())
			{
				JOptionPane.showMessageDialog(this, "Select a filter category", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if (this.jRadioButtonGroup.isSelected() && this.filter_group == null)
			{
				JOptionPane.showMessageDialog(this, "Select a filter group", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if (this.jRadioButtonSet.isSelected() && this.filter_set == null)
			{
				JOptionPane.showMessageDialog(this, "Select a filter group set", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if (this.jRadioButtonSpec.isSelected() && this.filter_spec == null)
			{
				JOptionPane.showMessageDialog(this, "Select a filter species", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if (this.jRadioButtonCmpStd.isSelected() && this.filter_std == null)
			{
				JOptionPane.showMessageDialog(this, "Select a filter composite standard", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if (this.jRadioButtonGroupForEach.isSelected() && this.outerFilter == null)
			{
				JOptionPane.showMessageDialog(this, "The outer panel filter must be a group set", getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else
			{
				// Picks the stored object of the selected radio; the for-each radios map to their
				// marker constants.
				Object filterObj = null;
				if (this.jRadioButtonSpec.isSelected())filterObj = this.filter_spec;
				else if (this.jRadioButtonGroup.isSelected())filterObj = this.filter_group;
				else if (this.jRadioButtonSet.isSelected())filterObj = this.filter_set;
				else if (this.jRadioButtonCat.isSelected())filterObj = innerPanel ? this.filter_cat.get(0) :
					filter_cat.toArray(new Category[this.filter_cat.size()]);
				else if (this.jRadioButtonCatForEach.isSelected()) filterObj = FOR_EACH_CAT;
				else if (this.jRadioButtonGroupForEach.isSelected()) filterObj = FOR_EACH_GROUP;
				else if (this.jRadioButtonCmpStd.isSelected()) filterObj = filter_std;
				// `filterObj` stays null only when none of the listed radios is selected, in which
				// case `selectedFilter` keeps its earlier value.
				if (filterObj != null)
					selectedFilter = new Filter(filterObj, jCheckBoxSubCats.isSelected());
			}
		}
		else
			selectedFilter = null;
		// Reached for "none" and for every choice that passed the checks, not for the early
		// returns.
		setOK();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page named for this dialog.
		HelpUtils.openHelp("dialogpaneltaxon.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jRadioButtonCmpStdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCmpStdActionPerformed
		// Unlike the other radios, this one opens its picker only when no composite standard is
		// stored yet; the "..." button below is the way to change an existing pick.
		if (this.filter_std == null) selectFilterStd();
		setFilterFields();
    }//GEN-LAST:event_jRadioButtonCmpStdActionPerformed

    private void jButtonCmpStdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCmpStdActionPerformed
		selectFilterStd();
		setFilterFields();
    }//GEN-LAST:event_jButtonCmpStdActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private Box.Filler filler1;
    private JButton jButtonCancel;
    private JButton jButtonCat;
    private JButton jButtonCmpStd;
    private JButton jButtonGroup;
    private JButton jButtonHelp;
    private JButton jButtonOK;
    private JButton jButtonSet;
    private JButton jButtonSpec;
    private JCheckBox jCheckBoxSubCats;
    private JRadioButton jRadioButtonCat;
    private JRadioButton jRadioButtonCatForEach;
    private JRadioButton jRadioButtonCmpStd;
    private JRadioButton jRadioButtonGroup;
    private JRadioButton jRadioButtonGroupForEach;
    private JRadioButton jRadioButtonNone;
    private JRadioButton jRadioButtonSet;
    private JRadioButton jRadioButtonSpec;
    private JSeparator jSeparator1;
    private JTextField jTextFieldCat;
    private JTextField jTextFieldCmpStd;
    private JTextField jTextFieldGroup;
    private JTextField jTextFieldSet;
    private JTextField jTextFieldSpec;
    // End of variables declaration//GEN-END:variables

	public Filter getSelectedFilter()
	{
		// Null when the dialog was cancelled or closed, when "none" was accepted, or before OK is
		// pressed; otherwise it holds the `Filter` built on OK.
		return selectedFilter;
	}
}
