/*
 * Searches the genus dictionary through the database's genus service and lets the user pick one
 * genus, or several when single is false. The search text becomes a prefix pattern by appending
 * '%' unless it already ends with one, and the results fill the list and the count label. OK or a
 * double-click copies the selected genera into selected and closes. Cancel or closing the window
 * leaves selected empty, so getSelectedItem returns null.
 */
package rensaza;

import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.SearchMode;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import model3.SBdb;

/**
 * Searches the genus dictionary by name ('%' is a wildcard; a search starts with the name given)
 * and picks one genus (single) or several. Cancel gives no selection.
 */
public class DialogSelectGenus extends JDialog {

	private final SBdb db;
	private final DefaultListModel<Genus> model = new DefaultListModel<>();
	/**
	 * Replaced with a new list on OK rather than modified.
	 */
	private List<Genus> selected = new ArrayList<>();

	public DialogSelectGenus(Window parent, boolean modal, SBdb db, boolean single) {
		this(parent, modal, db, single, null);
	}

	public DialogSelectGenus(Window parent, boolean modal, SBdb db, boolean single, Genus search) {
		// True gives application-wide modality, false a modeless dialog.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		initComponents();
		setTitle(single ? "Select Genus" : "Select Genera");
		jListGenera.setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// A starting genus has its name searched at once.
		if (search != null) {
			jTextFieldSearch.setText(search.getGenusName());
			search();
		}
		// Set after the constructor's search, so Enter runs a new search rather than OK.
		getRootPane().setDefaultButton(jButtonSearch);
	}

	private void search() {
		model.clear();
		Genus lookup = new Genus();
		String text = jTextFieldSearch.getText().trim();
		// "Glob" becomes "Glob%", "Glob%" is kept as it is, and an empty field becomes "%".
		lookup.setGenusName(text.endsWith("%") ? text : text + "%");
		try {
			for (Genus g : db.getGenusService().findMatchingGenera(lookup, SearchMode.SEARCH))
				model.addElement(g);
		} catch (RuntimeException e) {
			FrameRensaza.showStackError("Error searching genera", e, db);
		}
		jLabelCount.setText(model.size() + " found");
	}

	/** The genera chosen (empty when cancelled). */
	public List<Genus> getSelectedItems() {
		return selected;
	}

	/** The genus chosen, or null. */
	public Genus getSelectedItem() {
		// In multiple mode this is the first selected genus in list order.
		return selected.isEmpty() ? null : selected.get(0);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelSearch = new javax.swing.JPanel();
		jTextFieldSearch = new javax.swing.JTextField(20);
		jButtonSearch = new javax.swing.JButton();
		jScrollPane = new javax.swing.JScrollPane();
		jListGenera = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jLabelCount = new javax.swing.JLabel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelSearch.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelSearch.add(new javax.swing.JLabel("Genus:"));
		jPanelSearch.add(jTextFieldSearch);
		jButtonSearch.setText("Search");
		jButtonSearch.addActionListener(evt -> search());
		jPanelSearch.add(jButtonSearch);
		getContentPane().add(jPanelSearch, java.awt.BorderLayout.NORTH);
		jListGenera.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// A double-click goes through the OK button, so it takes the same path as OK. The
				// clicked row is already selected by then.
				if (evt.getClickCount() > 1)
					jButtonOK.doClick();
			}
		});
		jScrollPane.setViewportView(jListGenera);
		jScrollPane.setPreferredSize(new java.awt.Dimension(320, 260));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			selected = new ArrayList<>(jListGenera.getSelectedValuesList());
			dispose();
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jLabelCount);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonSearch;
	private javax.swing.JLabel jLabelCount;
	private javax.swing.JList<Genus> jListGenera;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelSearch;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTextField jTextFieldSearch;
	// End of variables declaration//GEN-END:variables
}
