/*
 * Swing panel that shows a numeric keypad and a large count display, for entering a whole number
 * of up to four digits with an optional minus sign. The display text field holds all the state.
 * Its text is the number, and its foreground color marks whether that number is a gray placeholder
 * (not black) or a value the user entered (black). Every digit and sign button funnels through
 * appendNumber, and the clear button calls setPlaceholderNumber. getIncrementNumber reads the
 * field back as an int and falls back to 1 when the text does not parse.
 */
package rensaza.overlay;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Numeric keypad panel for entering an increment count.
 * <p>
 * A gray '1' is shown as placeholder until a number is entered.
 */
public class JPanelOverlayNumpad extends JPanel {

    private ButtonGroup buttonGroupMode;
    private JButton jButton2;
    private JButton jButtonNum0;
    private JButton jButtonNum1;
    private JButton jButtonNum2;
    private JButton jButtonNum3;
    private JButton jButtonNum4;
    private JButton jButtonNum5;
    private JButton jButtonNum6;
    private JButton jButtonNum7;
    private JButton jButtonNum8;
    private JButton jButtonNum9;
    private JButton jButtonPlusMinus;
    private JPanel jPanel1;
    private JPanel jPanelKeypad;
    /**
     * Display of the count being built; its text is what getIncrementNumber parses and its
     * foreground color is what isPlaceholderNumber tests.
     */
    private JTextField jTextFieldCount;

    /**
     * Create new panel.
     */
    public JPanelOverlayNumpad() {
        // Must run before anything touches jTextFieldCount, since the fields stay null until
        // initComponents creates the components.
        this.initComponents();
        this.setPlaceholderNumber(); // display '1' in gray
    }
    
    /**
     * Resets the display to a gray "1". Because gray (153,153,153) is not Color.black,
     * isPlaceholderNumber then returns true, so the next digit replaces the text instead of being
     * appended to it.
     */
    public void setPlaceholderNumber() {
        this.jTextFieldCount.setText("1");
        this.jTextFieldCount.setForeground(new java.awt.Color(153, 153, 153));
    }
    
    /**
     * Parses the display text as a signed int, so a gray placeholder "1" still yields 1. If
     * parsing fails, the exception is logged at SEVERE and 1 is returned, so callers always get a
     * number.
     */
    public int getIncrementNumber() {
        int number;
        try {
            number = Integer.parseInt(this.jTextFieldCount.getText());
        } catch (NumberFormatException ex) {
            Logger.getLogger(JPanelOverlayNumpad.class.getName()).log(Level.SEVERE, "Exception parsing number", ex);
            number = 1;
        }
        return number;
    }

    /**
     * Tests for exactly Color.black, so any other foreground counts as placeholder, including the
     * gray set in initComponents and setPlaceholderNumber.
     */
    public boolean isPlaceholderNumber() {
        return !this.jTextFieldCount.getForeground().equals(Color.black);
    }

    /**
     * Applies one keypad character to the display. '-' flips the sign, a digit either replaces the
     * placeholder or is appended, and anything else is ignored. Entry stops at four digits.
     */
    public void appendNumber(char num) {
        // Becomes "-" only when a placeholder starting with a minus sign is replaced, so the sign
        // survives the text being cleared.
        String prefix = "";
        // The char is boxed, and contains compares by equals, so only these eleven characters get
        // past this check; any other character leaves the display unchanged.
        if (!Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-').contains(num)) {
            return; // invalid character
        }

        // The color is set to black before toggling, so pressing the sign key on a gray "1" makes
        // it an entered "-1". A digit pressed after that is appended, giving for example "-15".
        if (num == '-') {
            this.jTextFieldCount.setForeground(Color.black); // show immediately
            this.toggelPlusMinus();
            return;
        }

        // On a placeholder, the first accepted digit starts a new number instead of extending the
        // shown one. For example, gray "1" followed by '5' gives black "5", not "15".
        if (this.isPlaceholderNumber()) {
            // A zero pressed on the placeholder returns early, so the display stays gray and the
            // number cannot start with 0.
            if (num == '0')
                return; // ignore leading zero
            else if (this.jTextFieldCount.getText().charAt(0) == '-')
                prefix = "-"; // keep sign

            // replace placeholder
            this.jTextFieldCount.setText("");
            // Switching to black ends the placeholder state, so later digits take the append path.
            this.jTextFieldCount.setForeground(Color.black);
        }

        // The text is empty only just after a placeholder was cleared, and then the first digit is
        // always accepted.
        if (this.jTextFieldCount.getText().length() > 0) {
            // Four digits at most. The limit is raised to five when the text starts with '-', so
            // "1234" and "-1234" both reject further digits.
            int maxLength = 4;
            if (this.jTextFieldCount.getText().charAt(0) == '-')
                maxLength++; // include '-'
            if (this.jTextFieldCount.getText().length() >= maxLength)
                return; // ignore
        }

        // append
        this.jTextFieldCount.setText(prefix + this.jTextFieldCount.getText() + num);
    }

    // toggle between minus and plain number
    private void toggelPlusMinus() {
        String currentText = this.jTextFieldCount.getText();
        if (currentText.charAt(0) == '-')
            this.jTextFieldCount.setText(this.jTextFieldCount.getText().substring(1));
        else
            this.jTextFieldCount.setText("-" + currentText);
    }

    /**
     * Builds the component tree. The outer panel centers jPanel1, jPanel1 holds jPanelKeypad, and
     * jPanelKeypad lays out the display on top with a three-column grid of buttons below it. The
     * display starts as a gray "1", matching what setPlaceholderNumber sets.
     */
    private void initComponents() {

        this.buttonGroupMode = new ButtonGroup();
        this.jPanel1 = new javax.swing.JPanel();
        this.jPanelKeypad = new javax.swing.JPanel();
        this.jTextFieldCount = new javax.swing.JTextField();
        this.jButtonNum1 = new javax.swing.JButton();
        this.jButtonNum2 = new javax.swing.JButton();
        this.jButtonNum3 = new javax.swing.JButton();
        this.jButtonNum4 = new javax.swing.JButton();
        this.jButtonNum5 = new javax.swing.JButton();
        this.jButtonNum6 = new javax.swing.JButton();
        this.jButtonNum7 = new javax.swing.JButton();
        this.jButtonNum8 = new javax.swing.JButton();
        this.jButtonNum9 = new javax.swing.JButton();
        this.jButtonPlusMinus = new javax.swing.JButton();
        this.jButtonNum0 = new javax.swing.JButton();
        this.jButton2 = new javax.swing.JButton();

        // White background with a 16-pixel empty border on all sides; the minimum size keeps the
        // panel at least 200 by 300.
        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        this.setMinimumSize(new java.awt.Dimension(200, 300));
        // An outer GridBagLayout with one default-constrained child centers jPanel1 without
        // stretching it.
        this.setLayout(new java.awt.GridBagLayout());

        this.jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        this.jPanel1.setLayout(new javax.swing.BoxLayout(this.jPanel1, javax.swing.BoxLayout.LINE_AXIS));

        // Equal minimum and maximum size pin the keypad at 300 by 260 inside the BoxLayout of
        // jPanel1.
        this.jPanelKeypad.setMaximumSize(new java.awt.Dimension(300, 260));
        this.jPanelKeypad.setMinimumSize(new java.awt.Dimension(300, 260));
        this.jPanelKeypad.setOpaque(false);
        this.jPanelKeypad.setLayout(new java.awt.GridBagLayout());

        // The display uses the same 24-point font as the buttons, is right-aligned like a
        // calculator readout, and starts gray so it is treated as a placeholder.
        this.jTextFieldCount.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jTextFieldCount.setForeground(new java.awt.Color(153, 153, 153));
        this.jTextFieldCount.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        this.jTextFieldCount.setText("1");
        // A non-focusable field cannot take keyboard focus, so its text changes only through the
        // button handlers that call appendNumber and setPlaceholderNumber.
        this.jTextFieldCount.setFocusable(false);
        this.jTextFieldCount.setMargin(new java.awt.Insets(2, 8, 2, 8));
        this.jTextFieldCount.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCountActionPerformed(evt);
            }
        });
        // As the first component added, the display sits at the top-left cell and spans all three
        // button columns; weighty lets it share spare height with the button rows.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jTextFieldCount, gridBagConstraints);

        // Each key uses the same style: 24-point font, thin black line border, no filled content
        // area or focus outline, and a preferred size of 48 by 42.
        this.jButtonNum1.setBackground(new java.awt.Color(255, 255, 255));
        this.jButtonNum1.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum1.setText("1");
        this.jButtonNum1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum1.setContentAreaFilled(false);
        this.jButtonNum1.setFocusPainted(false);
        this.jButtonNum1.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum1.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum1ActionPerformed(evt);
            }
        });
        // Only gridy is set and gridx stays RELATIVE, so the 1, 2 and 3 buttons are placed left to
        // right in row 1. Rows 2 and 3 repeat this for 4 to 6 and 7 to 9.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum1, gridBagConstraints);

        this.jButtonNum2.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum2.setText("2");
        this.jButtonNum2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum2.setContentAreaFilled(false);
        this.jButtonNum2.setFocusPainted(false);
        this.jButtonNum2.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum2.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum2, gridBagConstraints);

        this.jButtonNum3.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum3.setText("3");
        this.jButtonNum3.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum3.setContentAreaFilled(false);
        this.jButtonNum3.setFocusPainted(false);
        this.jButtonNum3.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum3.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum3ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum3, gridBagConstraints);

        this.jButtonNum4.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum4.setText("4");
        this.jButtonNum4.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum4.setContentAreaFilled(false);
        this.jButtonNum4.setFocusPainted(false);
        this.jButtonNum4.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum4.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum4ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum4, gridBagConstraints);

        this.jButtonNum5.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum5.setText("5");
        this.jButtonNum5.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum5.setContentAreaFilled(false);
        this.jButtonNum5.setFocusPainted(false);
        this.jButtonNum5.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum5.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum5ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum5, gridBagConstraints);

        this.jButtonNum6.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum6.setText("6");
        this.jButtonNum6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum6.setContentAreaFilled(false);
        this.jButtonNum6.setFocusPainted(false);
        this.jButtonNum6.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum6.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum6ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum6, gridBagConstraints);

        this.jButtonNum7.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum7.setText("7");
        this.jButtonNum7.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum7.setContentAreaFilled(false);
        this.jButtonNum7.setFocusPainted(false);
        this.jButtonNum7.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum7.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum7ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum7, gridBagConstraints);

        this.jButtonNum8.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum8.setText("8");
        this.jButtonNum8.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum8.setContentAreaFilled(false);
        this.jButtonNum8.setFocusPainted(false);
        this.jButtonNum8.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum8.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum8ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        this.jPanelKeypad.add(this.jButtonNum8, gridBagConstraints);

        this.jButtonNum9.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum9.setText("9");
        this.jButtonNum9.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum9.setContentAreaFilled(false);
        this.jButtonNum9.setFocusPainted(false);
        this.jButtonNum9.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum9.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum9ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // An explicit gridx of 2 puts the 9 button in the third column of row 3.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum9, gridBagConstraints);

        this.jButtonPlusMinus.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonPlusMinus.setText("+/-");
        this.jButtonPlusMinus.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonPlusMinus.setContentAreaFilled(false);
        this.jButtonPlusMinus.setFocusPainted(false);
        this.jButtonPlusMinus.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonPlusMinus.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonPlusMinus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPlusMinusActionPerformed(evt);
            }
        });
        // Row 4 holds the sign, 0 and clear keys, placed left to right in the order they are
        // added.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonPlusMinus, gridBagConstraints);

        this.jButtonNum0.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButtonNum0.setText("0");
        this.jButtonNum0.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButtonNum0.setContentAreaFilled(false);
        this.jButtonNum0.setFocusPainted(false);
        this.jButtonNum0.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButtonNum0.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButtonNum0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNum0ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButtonNum0, gridBagConstraints);

        // This button is labelled "C" and is styled like the digit keys; its handler restores the
        // gray placeholder.
        this.jButton2.setBackground(new java.awt.Color(255, 255, 255));
        this.jButton2.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        this.jButton2.setText("C");
        this.jButton2.setToolTipText("");
        this.jButton2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        this.jButton2.setContentAreaFilled(false);
        this.jButton2.setFocusPainted(false);
        this.jButton2.setMinimumSize(new java.awt.Dimension(48, 42));
        this.jButton2.setPreferredSize(new java.awt.Dimension(48, 42));
        this.jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.jPanelKeypad.add(this.jButton2, gridBagConstraints);

        // jPanelKeypad goes inside jPanel1, and jPanel1 goes into this panel with default GridBag
        // constraints.
        this.jPanel1.add(this.jPanelKeypad);

        this.add(this.jPanel1, new java.awt.GridBagConstraints());
    }

    private void jTextFieldCountActionPerformed(ActionEvent evt) {
    }

    /**
     * Each digit handler passes its own character to appendNumber, so the placeholder,
     * leading-zero and length rules live in one place.
     */
    private void jButtonNum1ActionPerformed(ActionEvent evt) {
        this.appendNumber('1');
    }

    private void jButtonNum2ActionPerformed(ActionEvent evt) {
        this.appendNumber('2');
    }

    private void jButtonNum3ActionPerformed(ActionEvent evt) {
        this.appendNumber('3');
    }

    private void jButtonNum4ActionPerformed(ActionEvent evt) {
        this.appendNumber('4');
    }

    private void jButtonNum5ActionPerformed(ActionEvent evt) {
        this.appendNumber('5');
    }

    private void jButtonNum6ActionPerformed(ActionEvent evt) {
        this.appendNumber('6');
    }

    private void jButtonNum7ActionPerformed(ActionEvent evt) {
        this.appendNumber('7');
    }

    private void jButtonNum8ActionPerformed(ActionEvent evt) {
        this.appendNumber('8');
    }

    private void jButtonNum9ActionPerformed(ActionEvent evt) {
        this.appendNumber('9');
    }

    private void jButtonNum0ActionPerformed(ActionEvent evt) {
        this.appendNumber('0');
    }

    /**
     * Routing the sign key through appendNumber also sets the black color, so a toggled
     * placeholder counts as entered input.
     */
    private void jButtonPlusMinusActionPerformed(ActionEvent evt) {
        this.appendNumber('-');
    }

    /**
     * Clears by resetting to the gray "1", which both shows the default value and makes the next
     * digit start a fresh number.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        this.setPlaceholderNumber();
    }
}
