/*
 * Swing dialog that adds a seismic marker to a well, or replaces an existing one, from a depth, a
 * name and a colour. The constructor stores the well and display units, builds the widgets,
 * records the marker being edited, then calls init, which sets the units label, gates the OK
 * button on the well's write permission and pre-fills the fields from that marker. On OK the depth
 * is validated and converted to metres, any original marker is deleted, a new one is added, and
 * the data model is committed before observers of the marker list are notified. isOK records
 * whether that save path completed.
 */
package rensaza.wells;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.FrameRensaza;

import model3.SeismicMarker;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;
import util.SBPermissionException;

@SuppressWarnings("serial")
public class DialogSeismicMarker extends javax.swing.JDialog {
	
	/** Creates new form DialogSeismicMarker */
	public DialogSeismicMarker(JDialog parent, boolean modal, Well well, DepthUnits units, SeismicMarker marker) throws SQLException {
		super(parent, modal);
		this.well = well;
		this.units = units;
		
		// Widgets must exist before init writes into them, and orig must be assigned before init
		// so the pre-fill sees it.
		initComponents();
		this.orig = marker;
		init();
	}
	
	private void init() throws SQLException {
		this.setTitle("Seismic Marker : Add");
		// Replaces the "ft" placeholder label set in initComponents with the abbreviation of the
		// chosen units.
		jLabelUnits.setText(units.getAbr());
		
		// Without write access the OK button is disabled, the denial reason becomes its tooltip,
		// and Enter triggers Cancel instead.
		if (! well.canWrite(well.getDataModel(), null)) { 
			jButtonOK.setEnabled(false);
			jButtonOK.setToolTipText(well.getDeniedReason(well.getDataModel(), "well", false));
			getRootPane().setDefaultButton(jButtonCancel);
		} else {
			getRootPane().setDefaultButton(jButtonOK);
		}
		
		if (orig!=null) {
			jTextFieldName.setText(orig.getName());
			jTextFieldColour.setBackground(orig.getColour());
			// Stored depths are in metres; they are converted to the display units using the
			// well's section type before being shown.
			jTextFieldDepth.setText(""+DepthUtils.convFromM(orig.getDepth(), units, well.getSectionType()));
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {

		jButtonCancel = new JButton();
		jButtonOK = new JButton();
		jSeparator1 = new JSeparator();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jTextFieldName = new JTextField();
		jTextFieldDepth = new JTextField();
		jLabelUnits = new JLabel();
		jLabel3 = new JLabel();
		jTextFieldColour = new JTextField();
		jButtonSelectColour = new JButton();

		// Closing the window this way disposes the dialog without saving, leaving isOK false.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		jButtonCancel.setText("Cancel");
		jButtonCancel.setMargin(new Insets(2, 10, 2, 10));
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jLabel1.setText("Depth:");

		jLabel2.setText("Name:");

		jTextFieldName.setToolTipText("Enter a description of the seismic marker");
		jTextFieldName.setPreferredSize(new Dimension(50, 22));
		jTextFieldName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldNameKeyTyped(evt);
			}
		});

		jTextFieldDepth.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldDepthKeyTyped(evt);
			}
		});

		jLabelUnits.setText("ft");

		jLabel3.setText("Colour:");

		// The field is only a colour swatch: its background is the value passed to addMarker, and
		// it is changed through the chooser button.
		jTextFieldColour.setEditable(false);

		jButtonSelectColour.setText("...");
		jButtonSelectColour.setToolTipText("More colours");
		jButtonSelectColour.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonSelectColourActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jSeparator1)
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(jLabel3)
							.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabel1)
								.add(jLabel2)))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
									.add(layout.createSequentialGroup()
										.add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.UNRELATED)
										.add(jButtonSelectColour, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
									.add(layout.createSequentialGroup()
										.add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jLabelUnits)))
								.add(0, 64, Short.MAX_VALUE))
							.add(jTextFieldName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
					.add(2, layout.createSequentialGroup()
						.add(0, 0, Short.MAX_VALUE)
						.add(jButtonOK)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jButtonCancel)))
				.addContainerGap())
		);
		// Gives OK and Cancel the same width.
		layout.linkSize(new Component[] {jButtonCancel, jButtonOK}, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel1)
					.add(jTextFieldDepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabelUnits))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel2)
					.add(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel3)
					.add(jTextFieldColour, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jButtonSelectColour))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonOK))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Sizes the dialog to its preferred layout, which then stays fixed because resizing is
		// disabled.
		pack();
	}
	// </editor-fold>

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		try {
			String depthString = jTextFieldDepth.getText().trim();
			// A blank entry is reported and the dialog stays open so the user can correct it.
			if (depthString.length()==0) {
				JOptionPane.showMessageDialog(this, "Enter a depth", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Input is in display units and is converted to metres, the unit the well stores,
			// using the well's section type.
			double depth = DepthUtils.convToM(Double.parseDouble(depthString), units, well.getSectionType());
			// Any converted depth below 0.01 m is rejected, including zero and negative values;
			// for example, an entry of 0 becomes 0 m and is refused.
			if (depth<0.01) {
				JOptionPane.showMessageDialog(this, "No depth specified", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			String name = jTextFieldName.getText();
			// The name is not trimmed, so only a completely empty field is refused.
			if (name.length()==0) {
				JOptionPane.showMessageDialog(this, "Enter a name", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// Editing is done as a replace: the original marker is removed through the list-based
			// delete, and the new marker is then added with the current values.
			if (orig!=null) {
				LinkedList<SeismicMarker> l = new LinkedList<>();
				l.add(orig);
				well.deleteMarkers(l);
			}
			
			// Add marker
			well.addMarker(depth, name, jTextFieldColour.getBackground());
			
			// The commit follows both the delete and the add, and the marker list's observers are
			// notified after it so that views refresh from the saved state.
			well.getDataModel().commit();
			well.getMarkers().notifyObservers();
			// Set only after a successful commit; a caller can read it once the dialog has closed
			// to tell whether anything was saved.
			isOK = true;
			dispose();
		} catch (SBPermissionException pe) {
			// Permission failures show their message as a warning and leave the dialog open.
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SBException | SQLException sql) {
			// Other data-layer or SQL failures are reported through the application's stack-error
			// display with the well's data model.
			FrameRensaza.showStackError("Error", sql, well.getDataModel());
		}
	}

	private void jTextFieldNameKeyTyped(KeyEvent evt) {
		// Beeps when the SB helper returns true for this keystroke against the name field and its
		// limit of 20 characters.
		if (SB.lenField(jTextFieldName, LENCOLOUR, evt)) getToolkit().beep();
	}

	private void jTextFieldDepthKeyTyped(KeyEvent evt) {
		// Beeps when the SB numeric-field helper returns true for this keystroke, with a limit of
		// 8 characters.
		if (SB.floatFieldVal(jTextFieldDepth, LENDEPTH, evt, true)) getToolkit().beep();
	}

	private void jButtonSelectColourActionPerformed(ActionEvent evt) {
		Color newColor = JColorChooser.showDialog(this, "Choose Marker Colour", jTextFieldColour.getBackground());
		// The chooser returns null when cancelled, and the current colour is then kept.
		if (newColor != null) {
			jTextFieldColour.setBackground(newColor);
		}	
	}

	// Variables declaration - do not modify
	private JButton jButtonCancel;
	private JButton jButtonOK;
	private JButton jButtonSelectColour;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabelUnits;
	private JSeparator jSeparator1;
	private JTextField jTextFieldColour;
	private JTextField jTextFieldDepth;
	private JTextField jTextFieldName;
	// End of variables declaration

	static final int LENCOLOUR = 20;
	static final int LENDEPTH = 8;
	/**
	 * The well that receives the marker; it also supplies the write permission, the section type
	 * for depth conversion and the data model that is committed.
	 */
	Well well;
	/**
	 * Units used to display and read depths; the values themselves are stored in metres.
	 */
	DepthUnits units;
	/**
	 * Null means a new marker is being added; otherwise this is the marker shown in the fields and
	 * deleted when OK saves its replacement.
	 */
	SeismicMarker orig = null;
	boolean isOK = false;
	
}
