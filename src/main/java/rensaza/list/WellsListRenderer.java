/*
 * Renders each Well in a JList as one horizontal row: the well name with an optional sidetrack
 * prefix, an italic alternate name and a grey kickoff depth on the left, then lock, location and
 * colour markers on the right. One panel instance is rebuilt on every call, so every child
 * component belongs to the renderer and is re-added for each row. setIcons chooses which marker
 * columns appear.
 */
package rensaza.list;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import rensaza.uiutil.icon.IconFactory;

import model3.Well;

import util.SBException;

public class WellsListRenderer extends JPanel implements ListCellRenderer<Well> {
	/**
	 * Flags for the three marker columns. An enabled column always takes up space, holding either
	 * the marker or a blank strut, so rows stay aligned.
	 */
	public static record WellsListIcons(boolean lock, boolean location, boolean colour) {}
	
	public WellsListRenderer() {
		setOpaque(true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		lockIcon.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		altnameLabel.setFont(altnameLabel.getFont().deriveFont(Font.ITALIC));
		altnameLabel.setBorder(new EmptyBorder(0, 4, 0, 4));
		kickoffLabel.setForeground(Color.GRAY);
		kickoffLabel.setBorder(new EmptyBorder(0, 4, 0, 4));

		// Set fixed size for colourField so that label doesn't change when changes from 'gray' to 'null' displays
		Dimension d = new Dimension(ICON_WIDTH, ICON_WIDTH);
		colourField.setMaximumSize(d);
		colourField.setMinimumSize(d);
		colourField.setPreferredSize(d);
	}
	
	/**
	 * Takes effect on the next render call. Nothing is repainted here.
	 */
	public void setIcons(WellsListIcons val) {icons = val;}

	@Override
	public Component getListCellRendererComponent(JList<? extends Well> jList, Well value, int rowIndex, boolean isSelected, boolean cellHasFocus) {
		// The same panel paints every row, so the previous row's children are cleared and then
		// re-added from left to right.
		removeAll();
		add(label);

		String altname = value.getHeader().getWellAltName();
		if (altname != null && !altname.isBlank()) {
			altnameLabel.setText(altname);
			add(altnameLabel);
		}

		int parentID = value.getHeader().getParentWellID();
		String FIRST_SIDETRACK = "\u251c";
		String LAST_SIDETRACK =  "\u2514";
		String ORPHANED_SIDETRACK = "\u2500";
		String sidetrackPrefix = "";
		// Any positive parent ID marks a sidetrack. The name gets a prefix character and a space,
		// and the kickoff depth is added after the alternate name. DepthUtils formats that depth
		// from the header's kickoff value, units and section type.
		if (parentID > 0)  {
			sidetrackPrefix += ORPHANED_SIDETRACK;
			sidetrackPrefix += " ";
			kickoffLabel.setText(" (KO: " + DepthUtils.depthString(value.getHeader().getKickoValue(), value.getHeader().getDepthUnits(), 2, value.getHeader().getSectionType()) + ")");
			add(kickoffLabel);
		}

		label.setText(sidetrackPrefix + value);


		// The glue absorbs the spare width, which pushes the marker columns to the right edge.
		add(glue);

		// If the read-only check fails with SBException, it is rethrown as an unchecked exception
		// out of the renderer.
		if (icons.lock)
			try {
				if (value.isReadOnly(true))
				     add(lockIcon);
				else
					add(Box.createHorizontalStrut(ICON_WIDTH));
			} catch (SBException e) {
				throw new RuntimeException(e);
			}
		
		if (icons.location)
			if (value.getHeader().hasLocation())
			     add(locationIcon);
			else
				add(Box.createHorizontalStrut(ICON_WIDTH));
		
		// Black counts as no colour and gets a blank strut of the same width. With the 2-pixel
		// gap, the column is 12 pixels wide either way.
		if (icons.colour) {
			add(Box.createHorizontalStrut(2));
			Color wellColour = value.getHeader().getColour();
			if (!Color.BLACK.equals(wellColour)) {
				colourField.setBackground(wellColour);
				add(colourField);
			}
			else 
				add(Box.createHorizontalStrut(ICON_WIDTH));
		}
		

		label.setForeground(isSelected ? jList.getSelectionForeground() : jList.getForeground());
		altnameLabel.setForeground(isSelected ? jList.getSelectionForeground() : jList.getForeground());
		Color background = jList.getBackground();
		// The pink tint for restricted wells shows only when the row is not selected, because the
		// selection background takes priority.
		if (value.isRestricted())
			background = Color.pink;
		setBackground(isSelected ? jList.getSelectionBackground() : background);

        // A focused, selected cell tries the selected-focus border first and falls back to the
        // plain focus border if the look and feel defines none. An unfocused cell takes the
        // no-focus border, which may be null.
        Border border = null;
        if (cellHasFocus) {
            if (isSelected) {
                border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("List.focusCellHighlightBorder");
            }
        } else {
            border = UIManager.getBorder("List.cellNoFocusBorder");
        }
        setBorder(border);
		return this;
	}
	
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	private static final int ICON_WIDTH = 10;
	
	private final JLabel label = new JLabel();
	private final JLabel altnameLabel = new JLabel();
	private final JLabel kickoffLabel = new JLabel();
	private final Component glue = Box.createHorizontalGlue();
	private final JLabel lockIcon = new JLabel(IconFactory.getLockedIcon());
	private final JLabel locationIcon = new JLabel(IconFactory.getPrefIcon("location"));
	/**
	 * The text field serves only as a coloured square. The constructor fixes its size at
	 * ICON_WIDTH square.
	 */
	private final JTextField colourField = new JTextField();
	private WellsListIcons icons = new WellsListIcons(true, true, true);
}
