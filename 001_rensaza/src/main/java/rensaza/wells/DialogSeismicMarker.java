/*
 * A modal form for adding or editing one seismic marker of a well: depth in the well's display
 * units, a name and a colour. OK validates the fields and converts the depth to metres. When
 * editing, it deletes the original marker and adds the replacement, then commits, notifies the
 * markers' observers and sets isOK before disposing. A caller such as DialogMarkers reads isOK
 * after setVisible returns to decide whether to refresh. Key listeners cap the name and depth
 * lengths, and colour is chosen only through a colour chooser.
 */
package rensaza.wells;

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
import javax.swing.WindowConstants;

import rensaza.FrameRensaza;

import model3.SeismicMarker;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Edit a seismic marker
 */
public class DialogSeismicMarker extends javax.swing.JDialog {
    /**
     * Used as the typed-length limit of the name field.
     */
    static final int LENCOLOUR = 20;
    /**
     * Typed-length limit for the depth field.
     */
    static final int LENDEPTH = 8;

    Well well;
    /**
     * Display units, used both for the units label and for converting depths to and from metres.
     */
    char units;
    /**
     * null means add mode; otherwise this marker is replaced on OK.
     */
    SeismicMarker orig = null;
    /**
     * Set only after a successful commit, so it stays false on Cancel, on a failed validation or
     * on an error.
     */
    boolean isOK = false;

    public DialogSeismicMarker(JDialog parent, boolean modal, Well well, char units, SeismicMarker orig) throws java.sql.SQLException {
        super(parent, modal);
        this.well = well;
        this.units = units;
        initComponents();
        // orig is set after initComponents but before init, which reads it to fill the fields.
        this.orig = orig;
        init();
    }

    private void init() throws SQLException {
        setTitle("Seismic Marker : Add");
        // Replaces the "ft" placeholder text set in initComponents.
        jLabelUnits.setText(DepthUnits.getUnits(units).getAbr());

        // Without write permission, OK is disabled with the denial reason as its tooltip and Enter
        // triggers Cancel.
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonOK.setEnabled(false);
            jButtonOK.setToolTipText(well.getDeniedReason(well.getDataModel(), "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }

        // Editing an existing marker: show its values
        if (orig != null) {
            jTextFieldName.setText(orig.getName());
            // The colour is kept as the field's background, which OK reads back. In add mode the
            // field's default background becomes the colour unless one is chosen.
            jTextFieldColour.setBackground(orig.getColour());
            // The depth is converted back to display units and shown unrounded, unlike the table's
            // two-digit form.
            jTextFieldDepth.setText("" + DepthUtils.convFromM(orig.getDepth(), units, well.getType()));
        }
    }

    /** Following Netbeans GUI builder generated code: edit carefully if edit using Netbeans GUI builder */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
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

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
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

        // Not editable, so the colour can change only through the chooser button.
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
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jButtonOK)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );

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

        pack();
    }// </editor-fold>

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonOKActionPerformed(ActionEvent evt) {
        try {
            // Surrounding spaces are removed before the empty check and parsing.
            final String depthString = jTextFieldDepth.getText().trim();
            if (depthString.length() == 0) {
                JOptionPane.showMessageDialog(this, "Enter a depth", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The entered value is converted to metres, the unit the well stores.
            final double depth = DepthUtils.convToM(Double.parseDouble(depthString), units, well.getType());
            // The check runs on the metre value, so the threshold is 0.01 m in any display unit,
            // and zero and negative depths are rejected.
            if (depth < 0.01) {
                JOptionPane.showMessageDialog(this, "No depth specified", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The name is not trimmed, so only a truly empty field is rejected.
            final String name = jTextFieldName.getText();
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this, "Enter a name", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Editing replaces the original marker
            if (orig != null) {
                // deleteMarkers takes a list, so the single original is wrapped in one.
                final LinkedList<SeismicMarker> l = new LinkedList<>();
                l.add(orig);
                well.deleteMarkers(l);
            }

            // The deletion and this addition are made permanent by the same commit below.
            well.addMarker(depth, name, jTextFieldColour.getBackground());
            well.getDataModel().commit();
            // Observers such as an open DialogMarkers refresh from this notification.
            well.getMarkers().notifyObservers();
            isOK = true;
            // The dialog closes only on success; on an error it stays open with the entries
            // intact.
            dispose();

        } catch (SBPermissionException pe) {
            // A permission failure shows its message as a warning instead of a stack trace.
            JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBException | java.sql.SQLException sql) {
            rensaza.FrameRensaza.showStackError("Error", sql, well.getDataModel());
        }
    }

    private void jTextFieldNameKeyTyped(KeyEvent evt) {
        // Beeps when SB.lenField reports that the key breaks the name-length limit.
        if (SB.lenField(jTextFieldName, LENCOLOUR, evt)) {
            getToolkit().beep();
        }
    }

    private void jTextFieldDepthKeyTyped(KeyEvent evt) {
        // Beeps when SB.floatFieldVal reports the key as not allowed for the depth field, with
        // LENDEPTH as its length.
        if (SB.floatFieldVal(jTextFieldDepth, LENDEPTH, evt, true)) {
            getToolkit().beep();
        }
    }

    // Select colour from a dialog
    private void jButtonSelectColourActionPerformed(ActionEvent evt) {
        // The chooser starts at the current colour and returns null on cancel, which leaves the
        // colour unchanged.
        final Color newColor = JColorChooser.showDialog(this, "Choose Marker Colour", jTextFieldColour.getBackground());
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
}
