/*
 * A small undecorated popup for finding text on a chart. Typing four or more characters asks the
 * cache for matches and fills a list under the field, and choosing a list entry passes it to the
 * highlighter consumer. Enter fires the next button, which steps through the matches and wraps at
 * the end. Escape, the close button, the window closing or focus leaving the dialog all clear the
 * highlight and dispose of the dialog.
 */
package rensaza.chart.textsearch;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import jsbchart.core.ChartStringCache;

import net.miginfocom.swing.MigLayout;

public class DialogTextSearch extends JDialog
{
	private static final String PLACEHOLDER_RESULT_TEXT = "Type a search term to find matching text...";

	private final ChartStringCache cache;
	private final Consumer<ChartStringCache.StringCacheEntry> resultHighlighter;
	/**
	 * Latest matches from the cache, or null while the search text is too short; findNext walks
	 * this list.
	 */
	private List<ChartStringCache.StringCacheEntry> occs;
	private final DefaultListModel<ChartStringCache.StringCacheEntry> resultsListModel = new DefaultListModel<>();
	private final JList jListResults = new JList<>(resultsListModel);
	private final JScrollPane jScrollPaneResults = new JScrollPane(jListResults);

	/**
	 * Search for text elements on this chart
	 */
	public DialogTextSearch(Window owner, ChartStringCache cache, Consumer<ChartStringCache.StringCacheEntry> resultHighlighter)
	{
		super(owner);
		this.cache = cache;
		this.resultHighlighter = resultHighlighter;
		// Must come before initComponents, which calls setOpacity, and Java rejects opacity
		// changes on a decorated window.
		setUndecorated(true);
		// initComponents creates the fields that init uses, so it must run first.
		initComponents();
		init();
	}

	private void init()
	{
		labelSearchResult.setText(PLACEHOLDER_RESULT_TEXT);
		
		textFieldText.requestFocus();
		getRootPane().setDefaultButton(buttonFindNext);
		jListResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
		KeyListener textFieldKeyListener = new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				// Enter is left to the default button so it steps to the next match instead of
				// re-running the search.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) // handled by def button
					return;

				if (e.getKeyCode() == KeyEvent.VK_DOWN)
				{
					jListResults.setSelectedIndex(0);
					jListResults.requestFocus();
					return;
				}
				
				try
				{
					// The selection is kept because clearing the model below removes it.
					ChartStringCache.StringCacheEntry existingSelection = null;
					if (jListResults.getSelectedIndex() > -1)
						existingSelection = resultsListModel.getElementAt(jListResults.getSelectedIndex());
					
					resultsListModel.clear();
					// Only text longer than three characters is searched, for example "sand" but
					// not "san".
					if (textFieldText.getText().length() > 3)
					{
						occs = cache.findMatches(textFieldText.getText());
					
						if (!occs.isEmpty())
						{
							labelSearchResult.setText(occs.size() + " match" + (occs.size() == 1 ? "" : "es"));
							
							occs.forEach(resultsListModel::addElement);
							
							// The list grows with its entries up to 150 pixels tall, then scrolls;
							// a preferred height of 400 becomes 150.
							int preferredHeight = jListResults.getPreferredSize().height + 2;
							if (preferredHeight > 150)
								preferredHeight = 150;
							
							Dimension d = new Dimension(labelSearchResult.getWidth(), preferredHeight);
							jScrollPaneResults.setMinimumSize(d);
							jScrollPaneResults.setMaximumSize(d);
							jScrollPaneResults.setPreferredSize(d);
							
							// Placed in the growing third row, spanning both columns.
							panel1.add(jScrollPaneResults, "cell 0 2 2 1");

							// re-select if possible
							if (existingSelection != null)
							{
								// Restores the earlier selection if the new results still contain
								// an equal entry; otherwise the stale highlight is cleared.
								int index = resultsListModel.indexOf(existingSelection);
								if (index > -1)
									jListResults.setSelectedIndex(index);
								else
									resultHighlighter.accept(null);
							}
						}
						else
						{
							labelSearchResult.setText("No matches");
							
							resultHighlighter.accept(null);
							panel1.remove(jScrollPaneResults);
						}
					}
					else
					{
						labelSearchResult.setText(PLACEHOLDER_RESULT_TEXT);
						occs = null;
						panel1.remove(jScrollPaneResults);
					}
					
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Runs after every keystroke, even after a caught error, so the dialog resizes as
				// the results list is added or removed.
				pack();
			}

		};
		textFieldText.addKeyListener(textFieldKeyListener);
		
		jListResults.addListSelectionListener(e -> 
		{				
			// Ignores interim events and the empty or unselected state reached while the model is
			// cleared.
			if (resultsListModel.isEmpty() || e.getValueIsAdjusting() || jListResults.getSelectedIndex() <= -1)
				return;
			
			resultHighlighter.accept(resultsListModel.getElementAt(jListResults.getSelectedIndex()));
		});
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt) 
			{
				resultHighlighter.accept(null);
				super.windowClosing(evt);
			}
		});

		addWindowFocusListener(new WindowFocusListener()
		{
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
			}

			@Override
			public void windowLostFocus(WindowEvent e)
			{
				try
				{
					// Focus moving to a window inside this dialog keeps it open; a
					// NullPointerException from this check is swallowed, so the dialog still
					// closes.
					if (SwingUtilities.isDescendingFrom(e.getOppositeWindow(), DialogTextSearch.this))
						return;
				}
				catch (NullPointerException ex) {}
				
				close(null);
			}
		});

		// Attached to the dialog and to each focusable child, since key events go to whichever one
		// has focus.
		KeyListener escKeyListener = new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					close(null);
			}
		};
		addKeyListener(escKeyListener);
		buttonFindNext.addKeyListener(escKeyListener);
		jListResults.addKeyListener(escKeyListener);
		textFieldText.addKeyListener(escKeyListener);
	}

	private void findNext(ActionEvent e)
	{
		if (occs == null || occs.isEmpty())
			return;

		int index = jListResults.getSelectedIndex();
		// Wraps from the last match to the first; for example, with 3 matches index 2 goes to 0,
		// and no selection (-1) also goes to 0.
		if (index == occs.size() - 1)
			index = -1;
		
		// Selecting the entry fires the list selection listener, which highlights it on the chart.
		jListResults.setSelectedIndex(++index);
		jListResults.scrollRectToVisible(jListResults.getCellBounds(index, index));
	}

	private void close(ActionEvent e)
	{
		// The highlight is cleared before disposing so none is left on the chart.
		resultHighlighter.accept(null);
		dispose();
	}
	
	private void initComponents()
	{
		panel1 = new JPanel();
		textFieldText = new JTextField();
		buttonFindNext = new JButton();
		labelSearchResult = new JLabel();

		//======== this ========
		setType(Window.Type.POPUP);
		setTitle("Text Search");
		setOpacity(0.9F);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container contentPane = getContentPane();
		contentPane.setLayout(new MigLayout(
			"insets 0,hidemode 3",
			// columns
			"[fill]",
			// rows
			"[]"));

		//======== panel1 ========
		{
			panel1.setBorder(new LineBorder(Color.lightGray, 2));
			panel1.setPreferredSize(new Dimension(450, 63));
			// Row 0 holds the field and button, row 1 the result label across both columns, and
			// the growing row 2 is where the results list is added.
			panel1.setLayout(new MigLayout(
				"hidemode 3",
				// columns
				"[443,fill][fill]",
				// rows
				"[][][grow]"));

			//---- textFieldText ----
			textFieldText.setFont(textFieldText.getFont().deriveFont(textFieldText.getFont().getStyle() & ~Font.ITALIC, textFieldText.getFont().getSize() + 6f));
			textFieldText.setToolTipText("Type to find text on this chart");
			panel1.add(textFieldText, "cell 0 0");

			//---- buttonFindNext ----
			buttonFindNext.setOpaque(true);
			buttonFindNext.setFont(buttonFindNext.getFont().deriveFont(buttonFindNext.getFont().getStyle() | Font.BOLD, buttonFindNext.getFont().getSize() + 6f));
			buttonFindNext.setToolTipText("Next match (Enter)");
			buttonFindNext.setIcon(null);
			buttonFindNext.setText(">");
			buttonFindNext.addActionListener(e -> findNext(e));
			panel1.add(buttonFindNext, "cell 1 0");

			//---- labelSearchResult ----
			labelSearchResult.setText("Result:");
			labelSearchResult.setFont(labelSearchResult.getFont().deriveFont(labelSearchResult.getFont().getStyle() | Font.ITALIC));
			labelSearchResult.setForeground(Color.darkGray);
			panel1.add(labelSearchResult, "cell 0 1 2 1");
		}
		contentPane.add(panel1, "cell 0 0");
		pack();
		setLocationRelativeTo(getOwner());
	}

	private JPanel panel1;
	private JTextField textFieldText;
	private JButton buttonFindNext;
	private JLabel labelSearchResult;
}
