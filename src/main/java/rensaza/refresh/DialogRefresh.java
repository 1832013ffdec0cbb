/*
 * Lets the user choose the automatic data refresh interval in seconds or minutes, or turn it off.
 * init reads the current interval from RefreshHelper and picks the unit and text to show, and the
 * radio handlers convert the typed number whenever the unit changes. The OK handler validates the
 * entry, converts it to seconds, stores it under the DMONITOR key and commits, then sets
 * RefreshHelper's interval in milliseconds. The isSecondsSelected flag tracks which unit the field
 * text is in, so conversions happen only on a real change of unit.
 */
package rensaza.refresh;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import rensaza.userconnect.SbugsSession;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;

/**
 * This dialog is what allows the user to set the data auto refresh interval
 * time.
 */
public class DialogRefresh extends SBDialog {

    /** 
     * shortest period of time that can be selected for refresh interval
     */
    private static final int MINIMUM_INTERVAL_SECONDS = 15;

    /**
     * Says which unit the field text is in; init sets it for the seconds and minutes cases but
     * leaves it false when refresh is off.
     */
    private boolean isSecondsSelected = false;
    
	private ButtonGroup buttonGroup1;
	private JButton jButtonCancel;
	private JButton jButtonHelp;
	private JButton jButtonOK;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JRadioButton jRadioButtonMinutes;
	private JRadioButton jRadioButtonNorefresh;
	private JRadioButton jRadioButtonSeconds;
	private JSeparator jSeparator1;
	private JTextField jTextFieldRefresh;

	/**
	 * Constructs a DialogRefresh instance.
	 * 
	 * @param parent reference to this dialog's parent
	 */
	public DialogRefresh(Frame parent) {
		super(parent, true);
		// initComponents must run first because init selects radio buttons and fills the field it
		// creates.
		initComponents();
		init();
	}

	/**
	 * initializes this dialog's components
	 */
	private void init() {
		setTitle("Data Refresh Rate");

		getRootPane().setDefaultButton(jButtonOK);

		// The cast applies before dividing, so a stored 90000 ms gives 90 seconds.
		int seconds = (int) RefreshHelper.getRefreshInterval() / 1000;
		if (seconds == 0) {
			// use "dont refresh" if the seconds are zero
			jRadioButtonNorefresh.setSelected(true);
			// An empty field makes a later unit choice fill in its default instead of converting a
			// number.
			jTextFieldRefresh.setText("");
			jTextFieldRefresh.setEnabled(false);
		} else if (seconds > 59) {
            // use minutes if the seconds is 60 or more
			jRadioButtonMinutes.setSelected(true);
			// Integer division drops leftover seconds, e.g. 90 seconds shows as 1 minute.
			jTextFieldRefresh.setText("" + seconds / 60);
			isSecondsSelected = false;
		} else {
			// use seconds
			jRadioButtonSeconds.setSelected(true);
            jTextFieldRefresh.setText("" + seconds);
            isSecondsSelected = true;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		buttonGroup1 = new ButtonGroup();
		jLabel1 = new JLabel();
		jTextFieldRefresh = new JTextField();
		jRadioButtonSeconds = new JRadioButton();
		jRadioButtonMinutes = new JRadioButton();
		jRadioButtonNorefresh = new JRadioButton();
		jButtonCancel = new JButton();
		jButtonOK = new JButton();
		jSeparator1 = new JSeparator();
		jButtonHelp = new JButton();
		jLabel2 = new JLabel();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		jLabel1.setText("Refresh displayed data every:");

		// Each typed key is passed to jTextFieldRefreshKeyTyped.
		jTextFieldRefresh.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				jTextFieldRefreshKeyTyped(evt);
			}
		});

		// All three radio buttons share this group, so selecting one clears the others.
		buttonGroup1.add(jRadioButtonSeconds);
		jRadioButtonSeconds.setText("Seconds");

		jRadioButtonSeconds.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonSecondsActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonMinutes);
		jRadioButtonMinutes.setText("Minutes");

		jRadioButtonMinutes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMinutesActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonNorefresh);
		jRadioButtonNorefresh.setText("Don't refresh data");
		jRadioButtonNorefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonNorefreshActionPerformed(evt);
			}
		});

		jButtonCancel.setText("Cancel");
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

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		// Style 1 is Font.BOLD, at 11 points.
		jLabel2.setFont(new Font("Tahoma", 1, 11)); 
		jLabel2.setText("This is for getting data changed by other users in a shared database");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jRadioButtonNorefresh)
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(jLabel1)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jTextFieldRefresh, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jRadioButtonSeconds)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(jRadioButtonMinutes))
						.add(GroupLayout.TRAILING, layout.createSequentialGroup()
							.add(jButtonOK)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jButtonHelp)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jButtonCancel)))
					.add(jSeparator1)
					.add(jLabel2))
				.addContainerGap())
		);
		
		// Gives OK, Help and Cancel the same width.
		layout.linkSize(new Component[] {jButtonCancel, jButtonHelp, jButtonOK}, GroupLayout.HORIZONTAL);
		
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap(20, Short.MAX_VALUE)
				.add(jLabel2)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel1)
					.add(jTextFieldRefresh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jRadioButtonSeconds)
					.add(jRadioButtonMinutes))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(jRadioButtonNorefresh)
				.add(7, 7, 7)
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.add(1, 1, 1)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonOK)
					.add(jButtonHelp))
				.addContainerGap())
		);

		// Must follow the layout setup, since it sizes the dialog from the preferred sizes that
		// layout computes.
		pack();
	}

	/**
	 * event handler for the cancel button action. Simply closes the dialog.
	 * 
	 * @param evt action event (ignored)
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		// Closes without saving, so the stored and in-memory intervals stay as they were.
		this.dispose();
	}

	/**
	 * event handler for the ok button action
	 * 
	 * @param evt action event (ignored)
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {

        int seconds;

        // Zero means off, which startRefresh in RefreshHelper treats as disabled; any text left in
        // the field is ignored.
        if (jRadioButtonNorefresh.isSelected()) {
            seconds = 0;
        } else {
            String fieldText = jTextFieldRefresh.getText().trim();

            // Blank entry warns and returns, leaving the dialog open for correction.
            if (fieldText.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "Please enter a refresh interval.",
                        getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

			try {
                // Text that is not an integer shows an error and returns, leaving the dialog open.
                seconds = Integer.parseInt(jTextFieldRefresh.getText().trim());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Could not parse number of seconds.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

            // The field holds minutes here, e.g. 2 becomes 120 seconds.
            if (jRadioButtonMinutes.isSelected()) {
                seconds *= 60;
            }
            
            // The minimum is checked after unit conversion, so 10 seconds is raised to 15 while 1
            // minute, being 60 seconds, passes.
            if (seconds < MINIMUM_INTERVAL_SECONDS) {
                JOptionPane.showMessageDialog(this, 
                        "The minimum refresh rate is " + MINIMUM_INTERVAL_SECONDS + " seconds. This value will be used.",
                        "Minimum Refresh Rate",
                        JOptionPane.INFORMATION_MESSAGE);
                seconds = MINIMUM_INTERVAL_SECONDS;
            }		
        }

        // A SQL failure here is only printed; the interval is still applied below for the running
        // session.
        SBdb db = SbugsSession.getDb();
		try {
			Lastval.putInt(db, "DMONITOR", seconds);
			db.commit();
		} catch (SQLException sql) {
			sql.printStackTrace();
		}

		// RefreshHelper keeps milliseconds, so 15 seconds becomes 15000; this only stores the
		// value, and startRefresh reads it when it builds the next timer.
		RefreshHelper.setRefreshInterval(seconds * 1000);
		
		setOK();
	}

	/**
	 * Handle the user-desired seconds refresh level.
	 * 
	 * @param evt action event (ignored)
	 */
	private void jRadioButtonSecondsActionPerformed(ActionEvent evt) {
		jTextFieldRefresh.setEnabled(true);
        // Blank text defaults to 900; text that was in minutes is multiplied by 60, e.g. 2 becomes
        // 120.
        if (StringUtils.isBlank(jTextFieldRefresh.getText().trim())) {
            jTextFieldRefresh.setText("900"); // 15 minutes in seconds
        } else if (!isSecondsSelected) {
            jTextFieldRefresh.setText("" + Integer.parseInt(jTextFieldRefresh.getText()) * 60);
        }
        isSecondsSelected = true;
	}

	/**
	 * Handles the user-desired minutes refresh level.
	 * 
	 * @param evt action event (ignored)
	 */
	private void jRadioButtonMinutesActionPerformed(ActionEvent evt) {
		jTextFieldRefresh.setEnabled(true);

		// Blank text defaults to 15; text in seconds is divided by 60 with truncation, e.g. 90
		// becomes 1 and 30 becomes 0, which OK then raises to the 15 second minimum.
		if (StringUtils.isBlank(jTextFieldRefresh.getText().trim())) {
			jTextFieldRefresh.setText("15");
        } else if (isSecondsSelected) {
            jTextFieldRefresh.setText("" + Integer.parseInt(jTextFieldRefresh.getText()) / 60);
		}

		isSecondsSelected = false;
	}

	/**
	 * handles the user cue to not refresh the data...
	 * 
	 * @param evt action event (ignored)
	 */
	private void jRadioButtonNorefreshActionPerformed(ActionEvent evt) {
		// The text and isSecondsSelected are left as they were, so choosing a unit again converts
		// from the unit the text was last in.
		jTextFieldRefresh.setEnabled(false);
	}

	/**
	 * Handles the user input of the timer number field.
	 * 
	 * @param evt key event
	 */
	private void jTextFieldRefreshKeyTyped(KeyEvent evt) {
		// A true result from SB.intFieldVal, given this field and a three-digit limit, sounds the
		// system beep.
		if (SB.intFieldVal(jTextFieldRefresh, 3 /* max digits */, evt, false))
			getToolkit().beep();
	}

	/**
	 * event handler for the help button
	 * 
	 * @param evt action event (ignored)
	 */
	private void jButtonHelpActionPerformed(ActionEvent evt) {
        // Opens the help page at the anchor for the refresh settings.
        HelpUtils.openHelp("control_panel.html#refresh");
	}

}
