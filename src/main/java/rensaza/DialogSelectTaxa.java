/*
 * A modal Swing dialog for picking one or more taxa from the taxon dictionary, returned through
 * getSelectedItems. It offers two search styles on a CardLayout panel. The detailed style builds a
 * template Taxon from wildcard fields and calls findMatchingTaxa, with an optional soundex retry.
 * The quick style parses a keyword box after a 1.5 s typing pause and can also query web citation
 * services. Results go into a TaxonTableModel. On OK, rows whose taxon has specID 0 are added to
 * the dictionary first, then the search fields and discipline are saved through Lastval and
 * committed. Static fields carry the dialog size, discipline filter and quick/detail choice from
 * one dialog to the next.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.SearchMode;
import model3.Taxon;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.model3.taxon.process.TaxonAdd;
import com.stratadata.model3.validation.FieldLengthProperties;
import com.stratadata.model3.validation.SbugsValidator;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import rensaza.list.CategoryComboBox;
import rensaza.taxa.DialogTaxon;
import rensaza.uiutil.TextFieldUtils;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;
import rensaza.util.DontAskMeAgainFactory;
import rensaza.util.ItemSelectorDialog;
import rensaza.webservices.DialogConfigureWebCitationServices;
import rensaza.webservices.WebCitationService;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

/**
 * The chosen taxa are exposed through the ItemSelectorDialog contract: selection stays null until
 * OK succeeds or Add saves a new taxon, and getSelectedItems turns null into an empty list.
 */
public class DialogSelectTaxa extends ItemSelectorDialog<Taxon>
{

	// Length of various field, depends on size in DB
	private static final int GEN_LEN = FieldLengthProperties.getFieldLength(Genus.class, "genusName", 30);
	/**
	 * GEN_LEN caps both the genus and sub-genus fields, and SPEC_LEN caps species, sub-species and
	 * alpha code. Both come from FieldLengthProperties with 30 passed as the default argument.
	 */
	private static final int SPEC_LEN = FieldLengthProperties.getFieldLength(Taxon.class, "species", 30);

	// dialog size, kept across dialog use
	private static Integer dialogWidth = null;
	/**
	 * Both sizes are written only after a successful OK, and init applies them only when both are
	 * non-null, so a cancelled dialog never changes the remembered size.
	 */
	private static Integer dialogHeight = null;
	/**
	 * Written by every setDiscipline call and read back by init, so a new dialog opens with the
	 * discipline last chosen. A saved "TSEARCHCT" value can then override it in the no-template
	 * path.
	 */
	private static Discipline discFilter = null;

	/**
	 * Updated by setSearchOptionStyle only when there is no template. Dialogs opened with a
	 * template always start in DETAIL and leave this remembered choice untouched.
	 */
	private static SearchOptionStyle NO_TEMPLATE_SEARCH_STYLE = SearchOptionStyle.QUICK;

	// global data
	private final TaxonTableModel model;//current list of taxa
	/**
	 * Shared by all searches. It is assigned before initComponents because that method passes
	 * model to jTableTaxa.setModel.
	 */
	private final SBdb db;//connection
	/**
	 * When non-null, init pre-fills the detail fields from this taxon and forces DETAIL style, and
	 * jButtonAddActionPerformed may use it to seed a new taxon.
	 */
	private final Taxon template;//if set, seek this specific taxon

	// local data
	private Discipline disc;//current discipline
	/**
	 * Handed to the model in init. getSynSchID reads the value back from the model, not from this
	 * field.
	 */
	private int synSchID;//current syn scheme
	/**
	 * Replaced in full by selectAndAddTaxa on OK, or by a one-item list after a successful Add.
	 */
	private List<Taxon> selection = null;

	private static final Logger LOGGER = Logger.getLogger(DialogSelectTaxa.class.getName());

	/**
	 * Built on the first web-service search from the "TXWEBSRV" Lastval string. The options dialog
	 * refreshes it only if it already exists; otherwise the next search builds it with the new
	 * setting.
	 */
	private WebCitationService webCitationService;//will be initialized when user wants search

	/**
	 * Creates new form DialogSelectTaxa
	 *
	 * @param parent
	 * @param modal
	 * @param db
	 * @param synSchID
	 * @param singleSelection set up dialog to allow only single taxa to be
	 * selected
	 * @param initial populate initial search fields with this data
	 */
	public DialogSelectTaxa(java.awt.Frame parent, boolean modal, SBdb db,
			int synSchID, boolean singleSelection, Taxon initial)
	{
		// The order here matters: db, template and model must be set before initComponents, which
		// wires model into the table. init must run last because it configures the components that
		// initComponents created.
		super(parent, modal);

		this.db = db;
		this.template = initial;
		this.synSchID = synSchID;
		// The model is given the taxon, synonym, user and taxon-image services of this database
		// connection.
		this.model = new TaxonTableModel(db.getTaxonService(),
				db.getSynonymService(),
				db.getUserService(),
				db.getTaxonImageService());
		initComponents();
		// Only the Frame-parent constructor centres the window; the JDialog-parent constructor
		// leaves placement to the caller.
		SBDialog.centreWindow(this);

		init(singleSelection);
	}

	/**
	 * Creates new form DialogSelectTaxa
	 *
	 * @param parent
	 * @param modal
	 * @param db
	 * @param synSchID
	 * @param singleSelection set up dialog to allow only single taxa to be
	 * selected
	 * @param initial populate initial search fields with this data
	 */
	public DialogSelectTaxa(javax.swing.JDialog parent, boolean modal, SBdb db,
			int synSchID, boolean singleSelection, Taxon initial)
	{
		// Same set-up sequence as the Frame constructor, but without centring.
		super(parent, modal);

		this.db = db;
		this.template = initial;
		this.synSchID = synSchID;
		this.model = new TaxonTableModel(db.getTaxonService(),
				db.getSynonymService(),
				db.getUserService(),
				db.getTaxonImageService());
		initComponents();

		init(singleSelection);
	}

	/**
	 * initialization code
	 *
	 * @param singleSelection set up dialog to allow only single taxa to be
	 * selected
	 */
	private void init(boolean singleSelection)
	{
		// init runs after initComponents. It restores the size, swaps in the card panel, sets up
		// the table and discipline, pre-fills the fields from the template or from the last saved
		// search, and attaches the keyword listener last.
		this.setTitle("Taxa : Select");

		// --- Set initial size if available ---

		if (dialogWidth != null && dialogHeight != null)
		{
			// Applied before the rest of set-up, so the remembered size replaces the size that
			// pack() gave in initComponents.
			this.setSize(dialogWidth, dialogHeight);
		}

		// --- LAF customization ---

		setIcons();

		// --- create panel for options ---

		jPanel2.setLayout(new CardLayout());
		// The CardLayout replaces the GroupLayout that initComponents set on jPanel2. The card
		// names "quick" and "detail" are the names setSearchOptionStyle shows.
		jPanel2.add("quick", jPanelSearchQuick);
		jPanel2.add("detail", jPanelSearchDetail);

		// --- Set up toolbar ---

		jToolBar1.setFloatable(false);

		// make search the default button
		this.getRootPane().setDefaultButton(jButtonSearch);

		// --- Set up table ---

		model.setupTable(jTableTaxa, false, db);
		// The model's synonymy scheme is set from the constructor argument after the table columns
		// are set up.
		model.setSynSchemeID(synSchID);

		// --- editing combos ---
		categoryComboBox.setCategoryService(db.getCategoryService());
		// The category service is set first because setDiscipline refills the combo with
		// fill(discipline) and then restores or resets its selection.
		setDiscipline(discFilter);

		// --- set up selection mode ---

		if (singleSelection)
		{
			// A JTable allows multi-row selection by default. Single selection is imposed only
			// when the caller asks for it, which also limits what OK and Add can return.
			jTableTaxa.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		}

		// ---- Pre-populate editing fields ---

		if (template != null)
		{
			// Editing separate taxon
			if (template.getGenus().getCategory() != null)
			{
				// The template's category is chosen by mnemonic only when its genus has one;
				// otherwise the combo keeps what setDiscipline left.
				categoryComboBox.setSelectedCategory(template.getGenus().getCategory().getMnemonic());
			}
			// Each template part is stripped to empty (null becomes "") and gets "%" appended. For
			// example, genus "Abc" becomes "Abc%", and a missing sub-genus becomes a lone "%",
			// which search() treats as no parameter.
			this.jTextFieldGenus.setText(StringUtils.stripToEmpty(template.getGenus().getGenusName()) + "%");
			this.jTextFieldSubGenus.setText(StringUtils.stripToEmpty(template.getGenus().getSubGenus()) + "%");
			this.jTextFieldSpecies.setText(StringUtils.stripToEmpty(template.getSpecies()) + "%");
			this.jTextFieldSubSpecies.setText(StringUtils.stripToEmpty(template.getSubSpecies()) + "%");
			this.jTextFieldAlphaCode.setText(StringUtils.stripToEmpty(template.getAlphaCode()) + "%");

			// The read-only header field shows the template being matched. It is greyed out only
			// in the no-template branch.
			this.jTextFieldTaxon.setText(template.toString(true, true));

			// The keyword listener is not attached yet (initKeywordListener runs at the end of
			// init), so this setText does not start a quick search.
			this.jTextFieldKeyword.setText(template.toString(false, true));

			// setSelected on a toggle button fires no ActionEvent, so the matching style is
			// applied explicitly on the next line.
			this.jToggleButtonSearchDetails.setSelected(true);
			setSearchOptionStyle(SearchOptionStyle.DETAIL);
		}
		else
		{

			// Not editing separate taxon
			this.jTextFieldTaxon.setBackground(Color.lightGray);

			// OK stores this value as genus|subgenus|species|subspecies|mnemonic|true. Tokens are
			// read back in that order, each only while one remains, and the trailing flag is never
			// read.
			String params = Lastval.tryGetString(db, "TSEARCH");

			if (params != null)
			{
				StringTokenizer tok = new StringTokenizer(params, "|");
				if (tok.hasMoreTokens())
				{
					this.jTextFieldGenus.setText(tok.nextToken());
				}

				if (tok.hasMoreTokens())
				{
					this.jTextFieldSubGenus.setText(tok.nextToken());
				}

				if (tok.hasMoreTokens())
				{
					this.jTextFieldSpecies.setText(tok.nextToken());
				}

				if (tok.hasMoreTokens())
				{
					this.jTextFieldSubSpecies.setText(tok.nextToken());
				}

				if (tok.hasMoreTokens())
				{
					categoryComboBox.setSelectedCategory(tok.nextToken());
				}

				// The saved discipline is restored only when a saved search exists, and it
				// overrides the static discFilter applied earlier in init.
				String discID = Lastval.tryGetString(db, "TSEARCHCT");
				setDiscipline(Discipline.getDisc(discID));
			}

			// Keeps the toggle buttons in step with the remembered style; setSearchOptionStyle
			// then switches the card and toolbar buttons.
			switch (NO_TEMPLATE_SEARCH_STYLE)
			{
				case QUICK ->
				{
					this.jToggleButtonSearchQuick.setSelected(true);
				}
				case DETAIL ->
				{
					this.jToggleButtonSearchDetails.setSelected(true);
				}
			}
			// In QUICK style this also leaves the keyword box visible for the focus request that
			// follows.
			setSearchOptionStyle(NO_TEMPLATE_SEARCH_STYLE);

			// focus the search box
			jTextFieldKeyword.requestFocusInWindow();
		}

		// -- Add any desired listeners --
		initKeywordListener();

		// -- misc --
		jLabelQuickSearchStatus.setText("");
	}

	/**
	 * Set appropriate icons from any currently selected LAF
	 */
	private void setIcons()
	{
		// With hi-res icons, three buttons get scaled SVG icons loaded in the background.
		// Otherwise only Add is changed, and Search and the cog keep the PNG icons set in
		// initComponents.
		if (SbugsSession.getSession().useHiResIcons())
		{
			// set to high-res icons in background with scaling
			IconFactory.setButtonIconsInBackground(
					List.of(
							new IconFactory.ButtonIconInfo(jButtonAdd, "FrameTaxa_AddTaxon.svg", 16),
							new IconFactory.ButtonIconInfo(jButtonSearch, "search.svg", 16),
							new IconFactory.ButtonIconInfo(jButtonWsOptions, "cog.svg", 16)
					));
		}
		else
		{
			// The low-res path sets the Add icon synchronously at size 16.
			jButtonAdd.setIcon(IconFactory.getIcon("FrameTaxa_AddTaxon.svg", 16));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
	{
		// Builds the components, their layouts and their listeners. Every event method below is
		// reached only through the listeners wired here.
		buttonGroupDiscipline = new javax.swing.ButtonGroup();
		jCheckBox1 = new javax.swing.JCheckBox();
		jPopupMenuDisc = new javax.swing.JPopupMenu();
		jRadioButtonMenuItemDiscNone = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemM = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemP = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemN = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemA = new javax.swing.JRadioButtonMenuItem();
		jPanelSearchDetail = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		// The genus and sub-genus fields use GEN_LEN as their length limit; species, sub-species
		// and alpha code below use SPEC_LEN.
		jTextFieldGenus = TextFieldUtils.buildLimitedLengthTextField(GEN_LEN);
		jLabel3 = new javax.swing.JLabel();
		jTextFieldSubGenus = TextFieldUtils.buildLimitedLengthTextField(GEN_LEN);
		jLabel6 = new javax.swing.JLabel();
		jTextFieldAlphaCode = TextFieldUtils.buildLimitedLengthTextField(SPEC_LEN);
		jLabel4 = new javax.swing.JLabel();
		jTextFieldSpecies = TextFieldUtils.buildLimitedLengthTextField(SPEC_LEN);
		jLabel5 = new javax.swing.JLabel();
		jTextFieldSubSpecies = TextFieldUtils.buildLimitedLengthTextField(SPEC_LEN);
		categoryComboBox = new CategoryComboBox();
		jPanelSearchQuick = new javax.swing.JPanel();
		// The quick-search keyword box is limited to 150 characters and uses a large font.
		jTextFieldKeyword = TextFieldUtils.buildLimitedLengthTextField(150);
		jLabelQuickSearchStatus = new javax.swing.JLabel();
		buttonGroupSearchMode = new javax.swing.ButtonGroup();
		jTextFieldTaxon = new javax.swing.JTextField();
		jButtonCancel = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableTaxa = new javax.swing.JTable();
		jToolBar1 = new javax.swing.JToolBar();
		jToggleButtonSearchQuick = new javax.swing.JToggleButton();
		jToggleButtonSearchDetails = new javax.swing.JToggleButton();
		jSeparator3 = new javax.swing.JToolBar.Separator();
		jButtonDisc = new javax.swing.JButton();
		jSeparator2 = new javax.swing.JToolBar.Separator();
		jButtonClear = new javax.swing.JButton();
		jButtonTrim = new javax.swing.JButton();
		jButtonSwap = new javax.swing.JButton();
		jButtonSearchGenus = new javax.swing.JButton();
		jButtonSearchSpecies = new javax.swing.JButton();
		jButtonSearch = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();
		jButtonWebServices = new javax.swing.JButton();
		jButtonWsOptions = new javax.swing.JButton();
		jButtonWebSearchEngine = new javax.swing.JButton();
		jSeparator4 = new javax.swing.JToolBar.Separator();
		jButtonAdd = new javax.swing.JButton();
		jPanel2 = new JPanel();

		jCheckBox1.setText("jCheckBox1");

		// All five discipline menu items share one ButtonGroup, so at most one can be selected.
		// setDiscipline also selects the matching item directly when called from code.
		buttonGroupDiscipline.add(jRadioButtonMenuItemDiscNone);
		jRadioButtonMenuItemDiscNone.setSelected(true);
		jRadioButtonMenuItemDiscNone.setText("No discipline restriction");
		jRadioButtonMenuItemDiscNone.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemDiscNoneActionPerformed(evt);
			}
		});
		jPopupMenuDisc.add(jRadioButtonMenuItemDiscNone);

		buttonGroupDiscipline.add(jRadioButtonMenuItemM);
		// Each discipline item is created in the same way: bold font, group membership, and a
		// listener that calls setDiscipline with one Discipline constant.
		jRadioButtonMenuItemM.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jRadioButtonMenuItemM.setText("Micro");
		jRadioButtonMenuItemM.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemMActionPerformed(evt);
			}
		});
		jPopupMenuDisc.add(jRadioButtonMenuItemM);

		buttonGroupDiscipline.add(jRadioButtonMenuItemP);
		jRadioButtonMenuItemP.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jRadioButtonMenuItemP.setText("Paly");
		jRadioButtonMenuItemP.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemPActionPerformed(evt);
			}
		});
		jPopupMenuDisc.add(jRadioButtonMenuItemP);

		buttonGroupDiscipline.add(jRadioButtonMenuItemN);
		jRadioButtonMenuItemN.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jRadioButtonMenuItemN.setText("Nanno");
		jRadioButtonMenuItemN.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemNActionPerformed(evt);
			}
		});
		jPopupMenuDisc.add(jRadioButtonMenuItemN);

		buttonGroupDiscipline.add(jRadioButtonMenuItemA);
		jRadioButtonMenuItemA.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jRadioButtonMenuItemA.setText("Macro");
		jRadioButtonMenuItemA.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemAActionPerformed(evt);
			}
		});
		jPopupMenuDisc.add(jRadioButtonMenuItemA);

		// The detail card holds the category combo and the five wildcard fields, each starting as
		// "%".
		jPanelSearchDetail.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));

		jLabel1.setText("Category:");

		jLabel2.setText("Genus:");

		// Every detail field starts as "%". Its focus listener moves the caret to position 0, so
		// typed text lands before the trailing wildcard.
		jTextFieldGenus.setText("%");
		jTextFieldGenus.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt)
			{
				jTextFieldGenusFocusGained(evt);
			}
		});

		jLabel3.setText("Sub-genus:");

		jTextFieldSubGenus.setText("%");
		jTextFieldSubGenus.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt)
			{
				jTextFieldSubGenusFocusGained(evt);
			}
		});

		jLabel6.setText("Alpha Code:");

		jTextFieldAlphaCode.setText("%");
		jTextFieldAlphaCode.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt)
			{
				jTextFieldAlphaCodeFocusGained(evt);
			}
		});

		jLabel4.setText("Species:");

		jTextFieldSpecies.setText("%");
		jTextFieldSpecies.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt)
			{
				jTextFieldSpeciesFocusGained(evt);
			}
		});

		jLabel5.setText("Sub-species:");

		jTextFieldSubSpecies.setText("%");
		jTextFieldSubSpecies.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt)
			{
				jTextFieldSubSpeciesFocusGained(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanelSearchDetailLayout = new org.jdesktop.layout.GroupLayout(jPanelSearchDetail);
		jPanelSearchDetail.setLayout(jPanelSearchDetailLayout);
		jPanelSearchDetailLayout.setHorizontalGroup(
				jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanelSearchDetailLayout.createSequentialGroup()
								.addContainerGap()
								.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
										.add(jLabel3)
										.add(jLabel2)
										.add(jLabel1))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
										.add(categoryComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 235, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jTextFieldGenus)
										.add(jTextFieldSubGenus))
								.add(18, 18, 18)
								.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
										.add(jPanelSearchDetailLayout.createSequentialGroup()
												.add(jLabel5)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jTextFieldSubSpecies, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE))
										.add(jPanelSearchDetailLayout.createSequentialGroup()
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
														.add(jLabel6)
														.add(jLabel4))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
														.add(jTextFieldAlphaCode, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
														.add(jTextFieldSpecies))))
								.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// The three right-hand fields are linked to one width, so alpha code, species and
		// sub-species line up whatever their labels.
		jPanelSearchDetailLayout.linkSize(new java.awt.Component[]{jTextFieldAlphaCode, jTextFieldSpecies, jTextFieldSubSpecies}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		jPanelSearchDetailLayout.setVerticalGroup(
				jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanelSearchDetailLayout.createSequentialGroup()
								.addContainerGap()
								.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
										.add(jPanelSearchDetailLayout.createSequentialGroup()
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabel6)
														.add(jTextFieldAlphaCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabel4)
														.add(jTextFieldSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabel5)
														.add(jTextFieldSubSpecies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
										.add(jPanelSearchDetailLayout.createSequentialGroup()
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
														.add(jLabel1)
														.add(categoryComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jTextFieldGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabel2))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanelSearchDetailLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jTextFieldSubGenus, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabel3))))
								.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);


		jTextFieldKeyword.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N

		jLabelQuickSearchStatus.setFont(new java.awt.Font("Segoe UI", 2, 12)); // NOI18N
		jLabelQuickSearchStatus.setForeground(new java.awt.Color(102, 102, 102));
		// The placeholder label text is blanked at the end of init and later set by the quick and
		// web-service searches.
		jLabelQuickSearchStatus.setText("jLabel7");

		org.jdesktop.layout.GroupLayout jPanelSearchQuickLayout = new org.jdesktop.layout.GroupLayout(jPanelSearchQuick);
		jPanelSearchQuick.setLayout(jPanelSearchQuickLayout);
		jPanelSearchQuickLayout.setHorizontalGroup(
				jPanelSearchQuickLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanelSearchQuickLayout.createSequentialGroup()
								.addContainerGap()
								.add(jPanelSearchQuickLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
										.add(jTextFieldKeyword)
										.add(jLabelQuickSearchStatus, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
		);
		jPanelSearchQuickLayout.setVerticalGroup(
				jPanelSearchQuickLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanelSearchQuickLayout.createSequentialGroup()
								.addContainerGap()
								.add(jTextFieldKeyword, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 47, Short.MAX_VALUE)
								.add(jLabelQuickSearchStatus)
								.addContainerGap())
		);

		// Closing from the title bar disposes the dialog like Cancel, leaving selection untouched.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(730, 400));
		// This runs after super(parent, modal), so the dialog ends up modal whatever the
		// constructor's modal argument was.
		setModal(true);

		// A read-only, unfocusable header line. Focus traversal skips it, and init greys it when
		// there is no template.
		jTextFieldTaxon.setEditable(false);
		jTextFieldTaxon.setBackground(new java.awt.Color(255, 255, 204));
		jTextFieldTaxon.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jTextFieldTaxon.setFocusable(false);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonHelpActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOKActionPerformed(evt);
			}
		});

		// model must already be assigned here, which is why both constructors create it before
		// calling initComponents.
		jTableTaxa.setModel(model);
		// Mode 4 is JTable.AUTO_RESIZE_ALL_COLUMNS, which spreads any width change across all
		// columns.
		jTableTaxa.setAutoResizeMode(4);
		// A double click anywhere in the table acts as OK on the current selection.
		jTableTaxa.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				jTableTaxaMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jTableTaxa);

		jToolBar1.setRollover(true);

		// The two toggles share buttonGroupSearchMode, so exactly one of Quick and Detailed stays
		// pressed once either is selected.
		buttonGroupSearchMode.add(jToggleButtonSearchQuick);
		jToggleButtonSearchQuick.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jToggleButtonSearchQuick.setText("Quick");
		jToggleButtonSearchQuick.setFocusable(false);
		// Positions 0 and 3 are SwingConstants.CENTER and BOTTOM, so text is centred horizontally
		// and placed under any icon.
		jToggleButtonSearchQuick.setHorizontalTextPosition(0);
		jToggleButtonSearchQuick.setVerticalTextPosition(3);
		jToggleButtonSearchQuick.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jToggleButtonSearchQuickActionPerformed(evt);
			}
		});
		jToolBar1.add(jToggleButtonSearchQuick);

		buttonGroupSearchMode.add(jToggleButtonSearchDetails);
		jToggleButtonSearchDetails.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jToggleButtonSearchDetails.setText("Detailed");
		jToggleButtonSearchDetails.setFocusable(false);
		jToggleButtonSearchDetails.setHorizontalTextPosition(0);
		jToggleButtonSearchDetails.setVerticalTextPosition(3);
		jToggleButtonSearchDetails.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jToggleButtonSearchDetailsActionPerformed(evt);
			}
		});
		jToolBar1.add(jToggleButtonSearchDetails);
		jToolBar1.add(jSeparator3);

		// This text is replaced as soon as init calls setDiscipline, which uses "All disciplines"
		// or "Restricted to …".
		jButtonDisc.setText("No discipline restriction");
		jButtonDisc.setFocusable(false);
		jButtonDisc.setHorizontalTextPosition(0);
		jButtonDisc.setVerticalTextPosition(3);
		jButtonDisc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonDiscActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonDisc);
		jToolBar1.add(jSeparator2);

		jButtonClear.setText("Clear ");
		jButtonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonClearActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonClear);

		jButtonTrim.setText("Trim");
		jButtonTrim.setToolTipText("Trim the species field name to remove endings");
		jButtonTrim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonTrimActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonTrim);

		jButtonSwap.setText("Swap");
		jButtonSwap.setToolTipText("Swap terms in genus and speices fields");
		jButtonSwap.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSwapActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonSwap);

		jButtonSearchGenus.setText("Search genus");
		jButtonSearchGenus.setToolTipText("Search for matches from GENUS fields only");
		jButtonSearchGenus.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSearchGenusActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonSearchGenus);

		jButtonSearchSpecies.setText("Search species");
		jButtonSearchSpecies.setToolTipText("Search for matches from SPECIES fields only");
		jButtonSearchSpecies.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSearchSpeciesActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonSearchSpecies);

		jButtonSearch.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		// The classpath PNG is the icon used when hi-res icons are off; setIcons replaces it
		// otherwise.
		jButtonSearch.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/search16.png"))); // NOI18N
		jButtonSearch.setText("Search");
		jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonSearchActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonSearch);
		jToolBar1.add(jSeparator1);

		jButtonWebServices.setText("Search webservices...");
		jButtonWebServices.setToolTipText("Send query to selected webservices (e.g. Mikrotax/Nannotax, WoRMs, PBDB)");
		jButtonWebServices.setFocusable(false);
		jButtonWebServices.setHorizontalTextPosition(0);
		jButtonWebServices.setVerticalTextPosition(3);
		jButtonWebServices.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonWebServicesActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonWebServices);

		jButtonWsOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/cog.png"))); // NOI18N
		jButtonWsOptions.setFocusable(false);
		jButtonWsOptions.setHorizontalTextPosition(0);
		jButtonWsOptions.setVerticalTextPosition(3);
		jButtonWsOptions.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonWsOptionsActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonWsOptions);

		jButtonWebSearchEngine.setText("Web...");
		jButtonWebSearchEngine.setToolTipText("Send taxon search or selected results to search engine");
		jButtonWebSearchEngine.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonWebSearchEngineActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonWebSearchEngine);
		jToolBar1.add(jSeparator4);

		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonAddActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonAdd);

		// This GroupLayout is overwritten in init by a CardLayout holding the quick and detail
		// panels.
		org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(0, 1112, Short.MAX_VALUE)
		);
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(0, 107, Short.MAX_VALUE)
		);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
								.addContainerGap()
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
										.add(jToolBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 1112, Short.MAX_VALUE)
										.add(jScrollPane1)
										.add(org.jdesktop.layout.GroupLayout.LEADING, jTextFieldTaxon)
										.add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(layout.createSequentialGroup()
												.add(jButtonOK)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jButtonHelp)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jButtonCancel)))
								.add(10, 10, 10))
		);

		layout.linkSize(new java.awt.Component[]{jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		// The vertical order is header, toolbar, search card, results table, then the button row.
		// Only the table takes extra height.
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.addContainerGap()
								.add(jTextFieldTaxon, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jToolBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 424, Short.MAX_VALUE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jButtonCancel)
										.add(jButtonHelp)
										.add(jButtonOK))
								.addContainerGap())
		);

		// pack() gives the first size; init then overrides it with any size remembered from an
		// earlier OK.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * add a new taxon to synonymy list, open DialogTaxon to fill out details
	 *
	 * @param evt
	 */
	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAddActionPerformed
	{//GEN-HEADEREND:event_jButtonAddActionPerformed

		// Create seed taxon to add to synonymy list
		// If editing separate taxon, use template
		// If using existing taxon, used selection
		// otherwise use search text
		Taxon taxon;
		// The new taxon is seeded from the first source that applies: a template not yet matched
		// in the database, the selected table row, the detail fields, or the parsed keyword text.
		TaxonService taxonService = db.getTaxonService();

		// The template is used directly when it has no positive specID, or when the taxon stored
		// under that ID is missing (orElse(null)) or not equivalent to it. Otherwise the code
		// falls through to the next source.
		if (template != null && (template.getSpecID() <= 0
				|| !template.equivalent(taxonService.findTaxon(template.getSpecID()).orElse(null))))
		{
			// -- Use template taxon to seed new taxon --
			taxon = template;
		}
		else if (jTableTaxa.getSelectedRow() >= 0)
		{
			// -- Use selected taxon --
			int pos = jTableTaxa.convertRowIndexToModel(jTableTaxa.getSelectedRow());
			// convertRowIndexToModel maps a view row to the model row, so this stays correct if
			// the table is sorted or filtered.
			taxon = this.model.getTaxon(pos);
		}
		else if (searchOptionStyle == SearchOptionStyle.DETAIL)
		{
			// -- Manually set name --
			String genus = this.jTextFieldGenus.getText().replace('%', ' ').trim();
			// Wildcards become spaces and are trimmed, so "Abc%" yields "Abc". A longer template
			// genus replaces what was typed: template "Abcdef" beats field "Abc".
			if (template != null && template.getGenus().getGenusName().length() > genus.length())
			{
				genus = template.getGenus().getGenusName();
			}

			// The same longer-wins rule applies to species, sub-genus and sub-species whenever a
			// template exists.
			String species = this.jTextFieldSpecies.getText().replace('%', ' ').trim();
			if (template != null && template.getSpecies().length() > species.length())
			{
				species = template.getSpecies();
			}

			String subGenus = this.jTextFieldSubGenus.getText().replace('%', ' ').trim();
			if (template != null && template.getGenus().getSubGenus().length() > subGenus.length())
			{
				subGenus = template.getGenus().getSubGenus();
			}

			String subSpecies = this.jTextFieldSubSpecies.getText().replace('%', ' ').trim();
			if (template != null && template.getSubSpecies().length() > subSpecies.length())
			{
				subSpecies = template.getSubSpecies();
			}

			// Alpha code is taken only from the field, with no template override.
			String alphaCode = this.jTextFieldAlphaCode.getText().replace('%', ' ').trim();

			// The combo's category is used unless the template's genus has a category, which then
			// takes priority.
			Category cat = categoryComboBox.getSelectedCategory().orElse(null);
			if (template != null && template.getGenus().getCategory() != null)
			{
				cat = template.getGenus().getCategory();
			}

			// The seed is assembled from the merged values; the DialogTaxon opened below is where
			// it is completed and saved.
			Genus g = new Genus();
			g.setCategory(cat);
			g.setGenusName(genus);
			g.setSubGenus(subGenus);

			taxon = new Taxon();
			taxon.setGenus(g);
			taxon.setSpecies(species);
			taxon.setSubSpecies(subSpecies);
			taxon.setAlphaCode(alphaCode);

			// With a template, its author (if not blank) and its qualifiers are carried onto the
			// hand-built seed.
			if (template != null)
			{
				// Carry over author
				if (template.getAuthor() != null && !template.getAuthor().isBlank())
				{
					taxon.setAuthor(template.getAuthor());
				}

				// Carry over qualifiers
				for (int pos = 0; pos < 7; pos++)
				{
					if (template.getQualifier(pos).hasQuals())
					{
						if (pos > 3)
						{
							taxon.setQualifier(pos, template.getQualifier(pos).copy());
						}
						else
						{
							taxon.getGenus().setQualifier(pos, template.getQualifier(pos).copy());
						}
					}
				}
			}
		}
		else
		{
			// -- Use free text --
			String text = jTextFieldKeyword.getText().trim();
			// The keyword text is parsed leniently; if it cannot be parsed into a taxon, Add does
			// nothing and the dialog stays open.
			taxon = TaxonFactory.parse(text, 0, TaxonFactory.ParseMode.LENIENT, db.getCategoryService());
			if (taxon == null) return;
		}

		// -- Call taxon dialog to save taxon to database --
		DialogTaxon dialog = DialogTaxon.newDialogTaxonToAddDomainTaxon(this, true, this.db, taxon);
		// DialogTaxon is opened over this dialog with the seed taxon. Its taxon field is read
		// after setVisible returns.
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		// -- Add taxon to synonymy list --
		Taxon enteredTaxon = dialog.taxon;
		// A null taxon means nothing was saved, so this dialog stays open with its previous
		// selection.
		if (enteredTaxon != null)
		{
			// Add replaces any earlier selection with only the new taxon and disposes at once.
			// Unlike OK, it saves no search fields, column widths or dialog size, and does not
			// call setOK.
			selection = new ArrayList<>();
			selection.add(dialog.taxon.getTaxonCopy());
			dispose();
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jTableTaxaMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jTableTaxaMouseClicked
	{//GEN-HEADEREND:event_jTableTaxaMouseClicked
		// Single clicks only change the selection. Any click count above one runs the OK handler
		// with a null event, which that handler never reads.
		if (evt.getClickCount() > 1)
		{
			jButtonOKActionPerformed(null);
		}
	}//GEN-LAST:event_jTableTaxaMouseClicked

	private void jButtonSearchActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSearchActionPerformed
	{//GEN-HEADEREND:event_jButtonSearchActionPerformed
		try
		{
			// The main Search button uses both the genus-side and species-side fields. Runtime
			// failures go to showDialogStackError here, while the genus-only and species-only
			// buttons use showStackError.
			search(true, true);
		}
		catch (RuntimeException e)
		{
			SbugsExceptionHandler.showDialogStackError(e, this);
		}
	}//GEN-LAST:event_jButtonSearchActionPerformed

	private void search(boolean useGenus, boolean useSpecies)
	{
		// The wait cursor is set before anything can return or throw; the finally block always
		// restores it.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// Determine search fields

			Category cat = (useGenus) ? categoryComboBox.getSelectedCategory().orElse(null) : null;

			// A side that is switched off is replaced by "%" and loses its category. Search
			// species, for example, sends genus "%", sub-genus "%", no category and alpha code
			// "%", plus the typed species and sub-species.
			String genus = (useGenus) ? this.jTextFieldGenus.getText() : "%";
			String species = (useSpecies) ? this.jTextFieldSpecies.getText() : "%";
			String subGenus = (useGenus) ? this.jTextFieldSubGenus.getText() : "%";
			String subSpecies = (useSpecies) ? this.jTextFieldSubSpecies.getText() : "%";
			// Alpha code is used only when both sides are on, that is, from the main Search
			// button.
			String alphaCode = (useGenus && useSpecies) ? this.jTextFieldAlphaCode.getText() : "%";

			// A search with every field at "%" and no category asks for confirmation first. The
			// message says "discipline" when a discipline filter is active and "database"
			// otherwise.
			if (cat == null && genus.equals("%") && species.equals("%") && subGenus.equals("%") && subSpecies.equals("%") && alphaCode.equals("%"))
			{
				String msg = "No search parameters specified. \nEntire ";
				msg += (disc != null) ? "discipline" : "database";
				msg += " search may take a long time. \nContinue?";

				// Any answer other than Yes leaves the table as it was; the finally block still
				// switches the default button to OK.
				if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			// Create template taxon for search:
			Taxon taxon = new Taxon();
			// The search template is a fresh Taxon and Genus holding the chosen strings as typed,
			// "%" included, and disc limits the search to the current discipline.
			Genus g = new Genus();
			g.setCategory(cat);
			g.setGenusName(genus);
			g.setSubGenus(subGenus);

			taxon.setGenus(g);
			taxon.setSpecies(species);
			taxon.setSubSpecies(subSpecies);
			taxon.setAlphaCode(alphaCode);

			// Do search
			List<Taxon> matchingTaxa = db.getTaxonService().findMatchingTaxa(taxon, disc, SearchMode.SEARCH);

			// The soundex retry is offered only after an empty exact search and only if the
			// database reports soundex support. Its yes/no prompt goes through
			// DontAskMeAgainFactory under the "TXSOUNDEX" key.
			if (matchingTaxa.isEmpty() && db.hasSoundex())
			{
				// retry with soundex search
				String message = "No exact matches found. Search for similar sounding taxa?";
				int opt = DontAskMeAgainFactory.getConfirmOption("TXSOUNDEX", this, 0, message,
						getTitle(), new int[]{1});

				// Declining the retry returns before the "No taxa found" message, leaving the
				// table unchanged.
				if (opt != JOptionPane.YES_OPTION) return;

				matchingTaxa = db.getTaxonService().findMatchingTaxa(taxon, disc, SearchMode.SOUNDEX);
			}

			// -- Load taxa into list --

			if (matchingTaxa.isEmpty())
			{
				// An empty result shows a message and keeps the previous rows, since setTaxa is
				// never reached.
				JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// -- If many taxa, preload type images --
			if (matchingTaxa.size() > 150)
			{
				// When there are more than 150 matches, the type-image cache is preloaded before
				// the model is filled; 151 rows trigger it, 150 do not.
				db.getTaxonImageService().preLoadTypeImageCache();
			}

			// The model's list is replaced by the new matches and the table is told to redraw all
			// rows.
			model.setTaxa(matchingTaxa);
			model.fireTableDataChanged();

		}
		finally
		{
			// After any search attempt, even a declined or failed one, Enter activates OK instead
			// of Search.
			this.getRootPane().setDefaultButton(jButtonOK);
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOKActionPerformed
	{//GEN-HEADEREND:event_jButtonOKActionPerformed
		// OK with no rows selected only warns and keeps the dialog open.
		if (jTableTaxa.getSelectedRowCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "No selection", getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			// If importing unsaved taxa is refused or fails, nothing is saved and the dialog stays
			// open.
			if (selectAndAddTaxa())
			{
				// The saved form is genus|subgenus|species|subspecies|mnemonic|true, for example
				// "Abc%|%|def%|%|<mnemonic>|true". init reads it back on the next no-template
				// open.
				String params
						= this.jTextFieldGenus.getText() + "|"
						+ this.jTextFieldSubGenus.getText() + "|"
						+ this.jTextFieldSpecies.getText() + "|"
						+ this.jTextFieldSubSpecies.getText() + "|"
						+ categoryComboBox.getSelectedMnemonic()
						+ "|true";

				try
				{
					Lastval.putString(db, "TSEARCH", params);
					// The discipline is saved as its single character, or as an empty string when
					// unrestricted.
					Lastval.putString(db, "TSEARCHCT", "" + ((disc != null) ? disc.getChar() : ""));
					model.putTableColumnWidths(db, jTableTaxa);
					// The two Lastval values and the column widths are committed together. A
					// SQLException is only reported, and the dialog still records its size and
					// completes with setOK.
					db.commit();
				}
				catch (SQLException sql)
				{
					SbugsExceptionHandler.showStackError(sql, this);
				}

				// The size is remembered only here, so only dialogs closed through a successful OK
				// affect the next dialog's size.
				dialogWidth = this.getWidth();
				dialogHeight = this.getHeight();
				setOK();
			}
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void jTextFieldAlphaCodeFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldAlphaCodeFocusGained
	{//GEN-HEADEREND:event_jTextFieldAlphaCodeFocusGained
		// Each detail field's focus handler puts the caret at the start, so the user types in
		// front of the "%" that is already there.
		this.jTextFieldAlphaCode.setCaretPosition(0);
	}//GEN-LAST:event_jTextFieldAlphaCodeFocusGained

	private void jTextFieldSubSpeciesFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldSubSpeciesFocusGained
	{//GEN-HEADEREND:event_jTextFieldSubSpeciesFocusGained
		this.jTextFieldSubSpecies.setCaretPosition(0);
	}//GEN-LAST:event_jTextFieldSubSpeciesFocusGained

	private void jTextFieldSpeciesFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldSpeciesFocusGained
	{//GEN-HEADEREND:event_jTextFieldSpeciesFocusGained
		this.jTextFieldSpecies.setCaretPosition(0);
	}//GEN-LAST:event_jTextFieldSpeciesFocusGained

	private void jTextFieldSubGenusFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldSubGenusFocusGained
	{//GEN-HEADEREND:event_jTextFieldSubGenusFocusGained
		this.jTextFieldSubGenus.setCaretPosition(0);
	}//GEN-LAST:event_jTextFieldSubGenusFocusGained

	private void jTextFieldGenusFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldGenusFocusGained
	{//GEN-HEADEREND:event_jTextFieldGenusFocusGained
		this.jTextFieldGenus.setCaretPosition(0);
	}//GEN-LAST:event_jTextFieldGenusFocusGained

	private void jButtonClearActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonClearActionPerformed
	{//GEN-HEADEREND:event_jButtonClearActionPerformed
		// Clear resets the category to the combo's first entry and every detail field to "%". The
		// keyword box, discipline and result table are left as they are.
		categoryComboBox.setSelectedIndex(0);
		this.jTextFieldSpecies.setText("%");
		this.jTextFieldSubSpecies.setText("%");
		this.jTextFieldGenus.setText("%");
		this.jTextFieldSubGenus.setText("%");
		this.jTextFieldAlphaCode.setText("%");
	}//GEN-LAST:event_jButtonClearActionPerformed

	private void jButtonSearchSpeciesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSearchSpeciesActionPerformed
	{//GEN-HEADEREND:event_jButtonSearchSpeciesActionPerformed
		try
		{
			// Species-only search: the genus-side fields, category and alpha code are all replaced
			// by wildcards inside search().
			search(false, true);
		}
		catch (RuntimeException e)
		{
			SbugsExceptionHandler.showStackError(e, this);
		}
	}//GEN-LAST:event_jButtonSearchSpeciesActionPerformed

	private void jButtonSearchGenusActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSearchGenusActionPerformed
	{//GEN-HEADEREND:event_jButtonSearchGenusActionPerformed
		try
		{
			// Genus-only search keeps the category, genus and sub-genus and uses "%" for species,
			// sub-species and alpha code.
			search(true, false);
		}
		catch (RuntimeException e)
		{
			SbugsExceptionHandler.showStackError(e, this);
		}
	}//GEN-LAST:event_jButtonSearchGenusActionPerformed

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
	{//GEN-HEADEREND:event_jButtonCancelActionPerformed
		// Cancel disposes without touching selection, so getSelectedItems returns empty unless Add
		// had already set it.
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonHelpActionPerformed
	{//GEN-HEADEREND:event_jButtonHelpActionPerformed
		// The help page name is passed as a relative page for HelpUtils to open.
		HelpUtils.openHelp("dialogselecttaxa.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	private void jButtonSwapActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonSwapActionPerformed
	{//GEN-HEADEREND:event_jButtonSwapActionPerformed
		// Swap exchanges genus with species and sub-genus with sub-species as raw text, wildcards
		// included. Alpha code and category stay put.
		String gen = jTextFieldGenus.getText();
		String subGen = jTextFieldSubGenus.getText();
		String spec = jTextFieldSpecies.getText();
		String subSpec = jTextFieldSubSpecies.getText();

		jTextFieldGenus.setText(spec);
		jTextFieldSubGenus.setText(subSpec);
		jTextFieldSpecies.setText(gen);
		jTextFieldSubSpecies.setText(subGen);
	}//GEN-LAST:event_jButtonSwapActionPerformed

	/**
	 * attempt to trim the species field to remove typical taxon name endings
	 *
	 * @param evt ignored
	 */
	private void jButtonTrimActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonTrimActionPerformed
	{//GEN-HEADEREND:event_jButtonTrimActionPerformed
		// Both species and sub-species are trimmed. Every "%" is removed, at most one ending is
		// cut, then a single "%" is appended at the end.
		String[] names = new String[]{this.jTextFieldSpecies.getText(), this.jTextFieldSubSpecies.getText()};
		// Endings are tried in this order and only the first match is cut, so longer endings
		// placed first win. For example, "iorum" is checked before "um".
		String endings[] = {
				"ensis", "iorum", "iae",
				"us", "um", "is", "or", "us", "ii", "i",
				"ae", "a",
				"e"
		};

		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];
			name = name.replace("%", "");
			for (String ending : endings)
			{
				// The ending is removed only if something is left. For example, "inflata%" →
				// "inflata" → cut "a" → "inflat%", while "a%" stays "a%" because its length is not
				// greater than 1.
				if (name.length() > ending.length() && name.endsWith(ending))
				{
					name = name.substring(0, name.length() - ending.length());
					break;
				}
			}
			name = name + "%";
			names[i] = name;
		}

		this.jTextFieldSpecies.setText(names[0]);
		this.jTextFieldSubSpecies.setText(names[1]);
	}//GEN-LAST:event_jButtonTrimActionPerformed

	private void jButtonWebSearchEngineActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonWebSearchEngineActionPerformed
	{//GEN-HEADEREND:event_jButtonWebSearchEngineActionPerformed
		try
		{
			// With no rows selected, the detail fields are sent as one query; otherwise one
			// browser request is sent per selected row.
			WebSearch webSearch = new WebSearch();

			int nRows = jTableTaxa.getSelectedRowCount();

			if (nRows == 0)
			{
				// -- send detailed search fields to search engine --
				String name = jTextFieldGenus.getText() + " "
						+ jTextFieldSubGenus.getText() + " "
						+ jTextFieldSpecies.getText() + " "
						+ jTextFieldSubSpecies.getText();
				// Wildcards are removed and double spaces reduced. For example, "Abc%", "%",
				// "def%", "%" join to "Abc% % def% %", then become "Abc  def " and finally "Abc
				// def ".
				name = name.replaceAll("%", "").replaceAll("  ", " ");
				// webSearch.getURL builds the full search URL from db and the name; Desktop.browse
				// opens it in the system browser.
				Desktop.getDesktop().browse(new URI(webSearch.getURL(db, name)));

			}
			else
			{
				// -- send selected taxa to search engine --

				// For each selected taxon, send query
				for (int row : jTableTaxa.getSelectedRows())
				{
					// The view row is mapped to the model row before the taxon is read from
					// model.taxonList.
					row = jTableTaxa.convertRowIndexToModel(row);
					String name = model.taxonList.get(row).taxon().toString(true, false);
					name = webSearch.getURL(db, name);
					URI uri = new URI(name);
					Desktop.getDesktop().browse(uri);
				}
			}

		}
		catch (IOException | URISyntaxException | SQLException ex)
		{
			// Browser, URI and database errors are each shown as a warning and logged; taxa after
			// a failing one are not sent.
			JOptionPane.showMessageDialog(this, "Error: " + ex.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
			LOGGER.log(Level.WARNING, "Error in taxon search: ", ex);
		}
	}//GEN-LAST:event_jButtonWebSearchEngineActionPerformed

	/**
	 * Initiate webservice search
	 *
	 * @param evt
	 */
	private void jButtonWebServicesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonWebServicesActionPerformed
	{//GEN-HEADEREND:event_jButtonWebServicesActionPerformed
		// Initialize the webservice processor if needed.
		if (this.webCitationService == null)
		{
			// The service is created once per dialog from the "TXWEBSRV" setting plus the category
			// and genus services, and reused for later searches.
			webCitationService = new WebCitationService(
					Lastval.tryGetString(db, "TXWEBSRV"),
					db.getCategoryService(),
					db.getGenusService());
		}

		try
		{
			// The query is the raw keyword text. The status label then shows the selected service
			// names and the result count.
			List<WebCitationService.CitedTaxon> results
					= this.webCitationService.findTaxa(this.jTextFieldKeyword.getText());
			this.jLabelQuickSearchStatus.setText("Results from "
					+ webCitationService.getSelectedServiceNames() + " (" + results.size() + ")");

			// Show column 9 when there are results
			TableColumn column = this.jTableTaxa.getColumnModel().getColumn(9);
			// Column 9 is opened up only when results arrive: its maximum width becomes 1000, and
			// a preferred width of 0 becomes 150.
			if (results.size() > 0)
			{
				column.setMaxWidth(1000);
				if (column.getPreferredWidth() == 0)
				{
					column.setPreferredWidth(150);
				}
			}

			// The cited results are handed to the model and the whole table is redrawn.
			this.model.setCitedTaxa(results);
			this.model.fireTableDataChanged();
		}
		catch (Exception e)
		{
			// Any failure from the web query is only printed as a stack trace; no message is shown
			// to the user.
			e.printStackTrace();
		}

	}//GEN-LAST:event_jButtonWebServicesActionPerformed

	/**
	 * open dialog to select which webservices to use
	 *
	 * @param evt ignored
	 */
	private void jButtonWsOptionsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonWsOptionsActionPerformed
	{//GEN-HEADEREND:event_jButtonWsOptionsActionPerformed
		// The configuration dialog is modal, so the code after setVisible runs only once it is
		// closed.
		DialogConfigureWebCitationServices dialog
				= new DialogConfigureWebCitationServices(this, true, db);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (webCitationService != null)
		{
			// An existing service reloads its service list from the possibly changed "TXWEBSRV"
			// value; a service not yet created reads it when first built.
			webCitationService.updateServices(Lastval.tryGetString(db, "TXWEBSRV"));
		}
	}//GEN-LAST:event_jButtonWsOptionsActionPerformed

	private void jButtonDiscActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDiscActionPerformed
	{//GEN-HEADEREND:event_jButtonDiscActionPerformed
		// The discipline menu opens directly below the button, aligned with its left edge.
		jPopupMenuDisc.show(jButtonDisc, 0, jButtonDisc.getHeight());
	}//GEN-LAST:event_jButtonDiscActionPerformed

	private void jToggleButtonSearchDetailsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jToggleButtonSearchDetailsActionPerformed
	{//GEN-HEADEREND:event_jToggleButtonSearchDetailsActionPerformed
		// Both toggle handlers go through setSearchOptionStyle, which ignores a repeat of the
		// current style.
		setSearchOptionStyle(SearchOptionStyle.DETAIL);
	}//GEN-LAST:event_jToggleButtonSearchDetailsActionPerformed

	private void jToggleButtonSearchQuickActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jToggleButtonSearchQuickActionPerformed
	{//GEN-HEADEREND:event_jToggleButtonSearchQuickActionPerformed
		setSearchOptionStyle(SearchOptionStyle.QUICK);
	}//GEN-LAST:event_jToggleButtonSearchQuickActionPerformed

	private void jRadioButtonMenuItemDiscNoneActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemDiscNoneActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemDiscNoneActionPerformed
		// Choosing no restriction passes null, which setDiscipline treats as all disciplines and
		// which keeps any selected category.
		setDiscipline(null);
	}//GEN-LAST:event_jRadioButtonMenuItemDiscNoneActionPerformed

	private void jRadioButtonMenuItemMActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemMActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemMActionPerformed
		// Each discipline menu item forwards one Discipline constant to setDiscipline, which also
		// updates the combo and button text.
		setDiscipline(Discipline.MICRO);
	}//GEN-LAST:event_jRadioButtonMenuItemMActionPerformed

	private void jRadioButtonMenuItemPActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemPActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemPActionPerformed
		setDiscipline(Discipline.PALY);
	}//GEN-LAST:event_jRadioButtonMenuItemPActionPerformed

	private void jRadioButtonMenuItemNActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemNActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemNActionPerformed
		setDiscipline(Discipline.NANNO);
	}//GEN-LAST:event_jRadioButtonMenuItemNActionPerformed

	private void jRadioButtonMenuItemAActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemAActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemAActionPerformed
		setDiscipline(Discipline.MACRO);
	}//GEN-LAST:event_jRadioButtonMenuItemAActionPerformed

	/**
	 * set how search-related fields are configured
	 */
	private enum SearchOptionStyle
	{
		/**
		 * QUICK shows the keyword card with web-service buttons; DETAIL shows the field card with
		 * the search, trim, swap, clear and web search buttons.
		 */
		QUICK, DETAIL
	}

	/**
	 * Starts as null, so the first setSearchOptionStyle call always applies the layout, whichever
	 * style it gets.
	 */
	private SearchOptionStyle searchOptionStyle = null;

	/**
	 * Configure quick/detailed search fields
	 *
	 * @param style
	 */
	private void setSearchOptionStyle(SearchOptionStyle style)
	{
		// Repeat calls with the current style do nothing, so the card and button visibility change
		// only on a real switch.
		if (style == searchOptionStyle)
		{
			return;
		}

		CardLayout layout = (CardLayout) jPanel2.getLayout();

		// Each button is shown in exactly one style: the field-editing and field-search controls
		// in DETAIL, the web-service pair in QUICK.
		jButtonClear.setVisible(style == SearchOptionStyle.DETAIL);
		jButtonSwap.setVisible(style == SearchOptionStyle.DETAIL);

		jButtonTrim.setVisible(style == SearchOptionStyle.DETAIL);

		jButtonSearchGenus.setVisible(style == SearchOptionStyle.DETAIL);
		jButtonSearchSpecies.setVisible(style == SearchOptionStyle.DETAIL);
		jButtonSearch.setVisible(style == SearchOptionStyle.DETAIL);

		jButtonWebSearchEngine.setVisible(style == SearchOptionStyle.DETAIL);
		jSeparator1.setVisible(style == SearchOptionStyle.DETAIL);

		jButtonWebServices.setVisible(style == SearchOptionStyle.QUICK);
		jButtonWsOptions.setVisible(style == SearchOptionStyle.QUICK);

		if (style == SearchOptionStyle.QUICK)
		{
			// The card names must match the names given to jPanel2.add in init.
			layout.show(jPanel2, "quick");
		}
		else
		{
			layout.show(jPanel2, "detail");
		}

		searchOptionStyle = style;

		// Only dialogs without a template update the static default, so template-driven DETAIL
		// dialogs do not change how the next plain dialog opens.
		if (template == null)
		{
			NO_TEMPLATE_SEARCH_STYLE = style;
		}

	}

	// timer used as delayed search trigger from keyword box
	private Timer timer = null;

	/**
	 * listen for edits in the keyword box
	 */
	private void initKeywordListener()
	{
		// Inserts and removals both restart the delayed search. changedUpdate covers attribute
		// changes only and is left empty.
		jTextFieldKeyword.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				keywordsUpdated();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				keywordsUpdated();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}

	/**
	 * should be triggered on keyboard edits in search box
	 */
	private void keywordsUpdated()
	{
		// Each edit first cancels any pending search, so only the last pause in typing triggers
		// one. Fewer than 5 characters after trimming leaves no timer running at all.
		String text = jTextFieldKeyword.getText().trim();

		// Reset timer if needed
		if (timer != null)
		{
			timer.stop();
			timer = null;
		}

		// Only search on text that can result in decent matches
		if (text.length() < 5) return;

		// restart timer
		timer = new Timer(1500, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				searchKeyword();
			}
		});

		// A one-shot 1.5 s Swing timer. For example, typing "Abcde" and then "f" within 1.5 s
		// gives a single search, 1.5 s after the "f".
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * do keyword search
	 */
	private void searchKeyword()
	{
		// Create taxon from quick keywords
		// Keywords should be "Genus species" string or taxon code
		Taxon taxon = TaxonFactory.parseForSearch(jTextFieldKeyword.getText(), db.getCategoryService());
		// Text that cannot be parsed for search is dropped silently; the status label and table
		// keep their previous content.
		if (taxon == null) return;

		// Update label
		jLabelQuickSearchStatus.setText("Searching dictionary: " + taxon.toString(false, true));
		// The label is updated before the search and logged, so the user sees what is being looked
		// up while the wait cursor shows.
		LOGGER.info("Searching dictionary: " + taxon.toString(false, true));

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		List<Taxon> matchingTaxa = null;
		try
		{
			// search for taxon
			matchingTaxa = db.getTaxonService().findMatchingTaxa(taxon, disc, SearchMode.SEARCH);

			// Load taxa into list

			model.setTaxa(matchingTaxa);
			// Unlike search(), the quick path leaves the default button unchanged.
			model.fireTableDataChanged();
		}
		finally
		{
			// This runs even when the search throws. In that case matchingTaxa is still null, so
			// the label is left as it is and the search's own error goes on to the caller.
			if (matchingTaxa != null)
				jLabelQuickSearchStatus.setText("Results from local dictionary for \"" + taxon.toString(false, true)
						+ "\" (" + matchingTaxa.size() + ")");

			// The cursor is restored whether or not the search succeeded.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Add any taxa that need to be added to DB Return true if successful and
	 * adding should continue
	 *
	 * @return true if importing should continue
	 */
	private boolean selectAndAddTaxa()
	{
		// selection may contain some template taxa (specID=0) that need to be imported/linked

		// -- Get current selection --
		ArrayList<Taxon> selectedTaxa = new ArrayList<>();
		// Each selected view row is mapped to its model row, so a sorted table still yields the
		// right taxa.
		int[] rows = jTableTaxa.getSelectedRows();
		for (int row : rows)
		{
			row = jTableTaxa.convertRowIndexToModel(row);
			selectedTaxa.add(model.getTaxon(row));
		}

		// Positive-specID taxa go into the selection as they are, and those with specID 0 are
		// imported first. A row with a negative specID falls into neither list.
		selection = new ArrayList<>();//will be replaced below with taxa in DB

		// -- Get general taxa --
		selection.addAll(
				selectedTaxa.stream()
						.filter(t -> t.getSpecID() > 0)
						.toList());

		// -- Add template taxa

		// Get imported taxa
		List<Taxon> taxaToAdd = selectedTaxa.stream()
				.filter(t -> t.getSpecID() == 0)
				.toList();

		// With nothing to import, the method returns true straight away and OK proceeds.
		if (!taxaToAdd.isEmpty())
		{
			// -- Verify taxa --

			int opt = JOptionPane.showConfirmDialog(
					this,
					"Add " + ((taxaToAdd.size() > 1) ? taxaToAdd.size() + " taxa" : "taxon") + " to dictionary?",
					"Import Taxa",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// Refusing the import returns false, so OK saves nothing and the dialog stays open.
			if (opt != JOptionPane.YES_OPTION) return false;

			// -- Add taxa --

			boolean exitStatus = true;
			for (Taxon taxon : taxaToAdd)
			{
				// -- Step through each template, setting up synonymy list --

				// Try to save taxon directly
				if (SbugsValidator.validate(taxon, SbugsValidator.ValidationStrategy.IGNORE_ID).isValid())
				{
					// A taxon that validates while ignoring its ID is added directly through
					// TaxonAdd without further prompts. Only taxa that fail validation go to
					// DialogTaxon.
					TaxonAdd process =
							TaxonAdd.attemptAddWithoutConfirmations(
									db.getTaxonService(),
									db.getGenusService(),
									taxon);

					// SUCCESS adds the stored taxon, looked up by its new specID. FAIL shows the
					// message and marks the run as failed but keeps going with the next taxon. Any
					// other result adds nothing.
					switch (process.getResult().result())
					{
						case SUCCESS ->
							selection.add(db.getTaxonService().findTaxon(process.getSpecID()).get());
						case FAIL ->
						{
							JOptionPane.showMessageDialog(
									this,
									process.getResult().resultMessage(),
									this.getTitle(),
									JOptionPane.WARNING_MESSAGE);
							exitStatus = false;
						}
					}

					// The continue keeps a directly added taxon from also opening DialogTaxon.
					continue;
				}

				// Edit taxon if it did not validate

				// Fire up DialogTaxon
				DialogTaxon dialog = DialogTaxon.newDialogTaxonToAddDomainTaxon(this, true, db, taxon);
				// A taxon that fails validation is completed by the user in a DialogTaxon before
				// it is saved.
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);

				// Closing DialogTaxon without saving stops the loop. Later taxa are not tried,
				// those already added stay in the database, and OK does not complete.
				if (dialog.taxon == null)
				{
					// taxa was not added
					exitStatus = false;
					break;
				}

				// add imported taxon to selection
				selection.add(dialog.taxon.getTaxonCopy());
			}

			// true if all taxa imported successfully
			return exitStatus;
		}

		// no templates to import 
		return true;
	}

	/**
	 * configure dialog to only show taxa from a given discipline
	 *
	 * @param discID if null, all taxa will be shown
	 */
	private void setDiscipline(Discipline discID)
	{
		// If editing category and does not match discipline, do not preserve
		Category selectedCategory = categoryComboBox.getSelectedCategory().orElse(null);

		// The old category is read before fill() repopulates the combo for the new discipline.
		this.disc = discID;
		categoryComboBox.fill(discID);

		// The category is kept unless it belongs to a different discipline. For example, a MICRO
		// category survives a switch to no restriction but is reset to the first entry on a switch
		// to PALY.
		if (selectedCategory == null || (discID != null && selectedCategory.getDiscipline() != discID))
		{
			categoryComboBox.setSelectedIndex(0);
		}
		else
		{
			categoryComboBox.setSelectedItem(selectedCategory);
		}

		// The menu item is selected here too, so a discipline set from init or from a saved value
		// is shown in the popup.
		if (discID == null)
		{
			jRadioButtonMenuItemDiscNone.setSelected(true);
			jButtonDisc.setText("All disciplines");
		}
		else
		{
			// Each discipline constant selects its own radio item; the shared ButtonGroup clears
			// the others.
			switch (discID)
			{
				case MICRO ->
				{
					jRadioButtonMenuItemM.setSelected(true);
				}
				case NANNO ->
				{
					jRadioButtonMenuItemN.setSelected(true);
				}
				case PALY ->
				{
					jRadioButtonMenuItemP.setSelected(true);
				}
				case MACRO ->
				{
					jRadioButtonMenuItemA.setSelected(true);
				}
			}
			// The button text uses the discipline's abbreviation, as returned by getAbr(false).
			jButtonDisc.setText("Restricted to " + discID.getAbr(false));
		}

		// Save current option so it persists across dialog use
		discFilter = discID;
	}

	private javax.swing.ButtonModel getButtonModel(Discipline discID)
	{
		if (discID != null)
		{
			// The switch expression has no default, so it lists every Discipline constant. Adding
			// a constant to Discipline requires a case here and in setDiscipline.
			javax.swing.ButtonModel model = switch (discID) {
				case MICRO -> jRadioButtonMenuItemM.getModel();
				case NANNO -> jRadioButtonMenuItemN.getModel();
				case PALY -> jRadioButtonMenuItemP.getModel();
				case MACRO -> jRadioButtonMenuItemA.getModel();
			};
			return model;
		}
		// A null discipline has no button model here, even though the "none" menu item exists.
		return null;
	}

	/**
	 * return selected taxa (empty list if none)
	 */
	@Override
	public List<Taxon> getSelectedItems()
	{
		// Before OK or Add succeeds (after Cancel, for example) this returns an empty list rather
		// than null.
		if (this.selection == null)
		{
			return Collections.emptyList();
		}

		// The list itself is returned, so changes the caller makes to it also change this dialog's
		// selection.
		return this.selection;
	}

	public int getSynSchID()
	{
		// The value is read from the model, which was given the constructor's synSchID in init.
		return this.model.getSynSchemeID();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroupDiscipline;
	private javax.swing.ButtonGroup buttonGroupSearchMode;
	private rensaza.list.CategoryComboBox categoryComboBox;
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonClear;
	private javax.swing.JButton jButtonDisc;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonSearch;
	private javax.swing.JButton jButtonSearchGenus;
	private javax.swing.JButton jButtonSearchSpecies;
	private javax.swing.JButton jButtonSwap;
	private javax.swing.JButton jButtonTrim;
	private javax.swing.JButton jButtonWebSearchEngine;
	private javax.swing.JButton jButtonWebServices;
	private javax.swing.JButton jButtonWsOptions;
	private javax.swing.JCheckBox jCheckBox1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabelQuickSearchStatus;
	/**
	 * jPanel2 holds the quick and detail cards once init installs its CardLayout.
	 */
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanelSearchDetail;
	private javax.swing.JPanel jPanelSearchQuick;
	private javax.swing.JPopupMenu jPopupMenuDisc;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemA;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDiscNone;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemM;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemN;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemP;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JToolBar.Separator jSeparator1;
	private javax.swing.JToolBar.Separator jSeparator2;
	private javax.swing.JToolBar.Separator jSeparator3;
	private javax.swing.JToolBar.Separator jSeparator4;
	/**
	 * Rows are read through convertRowIndexToModel everywhere, so view order and model order can
	 * differ.
	 */
	private javax.swing.JTable jTableTaxa;
	private javax.swing.JTextField jTextFieldAlphaCode;
	private javax.swing.JTextField jTextFieldGenus;
	private javax.swing.JTextField jTextFieldKeyword;
	private javax.swing.JTextField jTextFieldSpecies;
	private javax.swing.JTextField jTextFieldSubGenus;
	private javax.swing.JTextField jTextFieldSubSpecies;
	private javax.swing.JTextField jTextFieldTaxon;
	private javax.swing.JToggleButton jToggleButtonSearchDetails;
	private javax.swing.JToggleButton jToggleButtonSearchQuick;
	private javax.swing.JToolBar jToolBar1;
	// End of variables declaration//GEN-END:variables
}
