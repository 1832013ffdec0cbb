/*
 * Builds balloon-tip hints for a FrameRensaza window, either as one-off text balloons or as a
 * step-by-step sequence. Each instance owns one panel holding a wrapping text area and some flat
 * buttons, and tracks the balloon currently showing that panel. For a sequence, initSequence runs
 * the first step at once, and each "Next >>" click closes the balloon, runs the next step and
 * shows the balloon again. Steps are expected to set the text and the balloon through setHintText
 * and setHint. "Turn off hints" tells the parent to stop hints and closes the balloon.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

public class HintSequence
{
	private final FrameRensaza parent;

	private HintSequence( FrameRensaza parent )
	{
		this.parent = parent;
	}
	
	/** Create a {@link HintSequence} linked to the given {@link FrameRensaza} parent window */
	public static HintSequence createHintSequence( FrameRensaza parent )
	{
		HintSequence hintSequence = new HintSequence( parent );
		// Only the sequence variant gets the "Next >>" button.
		hintSequence.initHint(true);
		return hintSequence;
	}
	
	/** Create a single {@link BalloonTip} with just a text hint */
	public static BalloonTip showHint( FrameRensaza parent, JComponent attachComponent, String text, boolean left )
	{
		HintSequence sequence = new HintSequence( parent );
		sequence.initHint(false);
		sequence.setHintText( text );
		
		BalloonTip hint;
		
		// Left places the balloon above and to the left of the component's east edge, and right
		// mirrors this; the horizontal offset is the component's width, the vertical offset is 10,
		// and true adds a close button.
		if ( left )
			hint = new BalloonTip( attachComponent,  sequence.getHintComponent(),
					 			   chartHintStyle, BalloonTip.Orientation.LEFT_ABOVE,
				 		   		   BalloonTip.AttachLocation.EAST, attachComponent.getSize().width, 10, true );
		else
			hint = new BalloonTip( attachComponent,  sequence.getHintComponent(), 
					 			   chartHintStyle, BalloonTip.Orientation.RIGHT_ABOVE,
						 		   BalloonTip.AttachLocation.WEST, attachComponent.getSize().width, 10, true );
		// Stored so that the cancel button's hideHint closes this balloon.
		sequence.setHint( hint );
		hint.setVisible( true );
		return hint;
	}
	
	/** Create a simple timed {@link BalloonTip} hint. */
	public static void showTimedBalloon( JComponent attachComponent, String text, BalloonTip.Orientation orientation, BalloonTip.AttachLocation attachLocation )
	{        
        BalloonTip bTip = new BalloonTip( attachComponent, new JLabel( text ), chartHintStyle, orientation, attachLocation, 0, 20, false );
        // The balloon closes itself after 5000 ms.
        TimingUtils.showTimedBalloon( bTip, 5000 );
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	private final JPanel hintPanel = new JPanel();
	private final JTextArea hintLabel = new JTextArea( "Hint here" );
	private final JButton cancelHintButton = new JButton( "Turn off hints" );
	private final JButton nextHintButton = new JButton( "Next >>" );
	private final JButton linkButton = new JButton( "" );
	/**
	 * Null until setHint is called, so hideHint does nothing before then.
	 */
	private BalloonTip hint;
		
	/** Hide the current hint */
	public void hideHint()
	{
		if ( hint != null )
			hint.closeBalloon();
	}
	
	/**
	 * Initialize UI components for this {@link HintSequence}
	 * @param withNextHintButton If {@code true}, adds the "Next >>" button to the hint panel.
	 */
	private void initHint(boolean withNextHintButton)
	{
		hintPanel.setLayout( new BoxLayout( hintPanel, BoxLayout.PAGE_AXIS ) );
		hintPanel.setOpaque( false );
		hintLabel.setAlignmentX( 0 );
		hintLabel.setEditable( false );
		hintLabel.setLineWrap(true);
		hintLabel.setWrapStyleWord(true);
		hintLabel.setColumns(20);
		// Two points larger than the text area's default font.
		hintLabel.setFont( hintLabel.getFont().deriveFont( (float) hintLabel.getFont().getSize() + 2f) );
		hintLabel.setBorder( BorderFactory.createEmptyBorder( 8, 10, 10, 10 ) );
		hintPanel.add( hintLabel );
		hintPanel.add( Box.createVerticalStrut( 8 ) );
		
		for ( JButton button : new JButton[] { cancelHintButton, linkButton, nextHintButton } )
			initHintButton( button );
		
		linkButton.setForeground(Color.BLACK);

		// The cancel button needs the parent to switch hints off, so it is added only when there
		// is one.
		if ( parent != null )
		{
			cancelHintButton.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					parent.setHints( false );
					hideHint();
				}
			} );
			hintPanel.add(cancelHintButton);
		}
		if (withNextHintButton) {
			hintPanel.add(nextHintButton);
		}
	}
	
	public void setHintText( String text )
	{
		hintLabel.setText( text );
	}
	
	public JComponent getHintComponent()
	{
		return hintPanel;
	}
	
	public void setHint( BalloonTip hint )
	{
		this.hint = hint;
	}
	
	public void setFinalHint( String linkButtonText, ActionListener linkButtonActionListener )
	{
		// For the final step the Next button is dropped, and the link button goes in at index 2,
		// after the label and the strut and ahead of the cancel button.
		hintPanel.remove( nextHintButton );
		if ( linkButtonText != null )
		{
			if ( linkButtonActionListener != null )
				linkButton.addActionListener( linkButtonActionListener );
			linkButton.setText( linkButtonText );
			hintPanel.add( linkButton, 2 );
		}
	}
	
	private final MouseListener buttonMouseRolloverListener = new MouseAdapter()
	{
		final private Color
				buttonRolloverForeground = new Color( 51, 102, 204 );
		
		@Override
		public void mouseEntered(MouseEvent e)
		{
			final JButton button = (JButton) e.getComponent();
			button.setForeground( buttonRolloverForeground );
		}
		
		@Override
		public void mouseExited(MouseEvent e)
		{

			final JButton button = (JButton) e.getComponent();
			// Restores the same colours that initHintButton sets.
			button.setForeground( button == cancelHintButton ? Color.LIGHT_GRAY : Color.DARK_GRAY );
		}
	};
	
	private void initHintButton( JButton button )
	{
		button.setBorderPainted( false );
		button.setOpaque( false );
		button.setContentAreaFilled( false );
		button.setAlignmentX( 0 );
		
		if ( button != cancelHintButton )
			button.setFont( button.getFont().deriveFont( Font.BOLD ) );
		
		button.setForeground( button == cancelHintButton ? Color.LIGHT_GRAY : Color.DARK_GRAY );
		button.addMouseListener( buttonMouseRolloverListener );
	}
	
	public void initSequence( Runnable[] steps )
	{
		nextHintButton.addActionListener( new ActionListener()
		{
			// Index of the next step to run, because step 0 runs during setup.
			int n = 1;
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if ( n < steps.length)
				{	
					// If hints were turned off meanwhile, the balloon closes and n does not
					// advance.
					if (!parent.showHints()) {
						hideHint();
						return;
					}
					// The previous balloon is closed before the step runs, and the step may change
					// the text or install a new balloon.
					if (hint != null) hint.closeBalloon();

					try						
					{
						steps[n].run();
					}
					catch (Exception re)
					{ // a failing step ends the sequence
						re.printStackTrace();
						hint.closeBalloon();
						// With the listener removed, later Next clicks do nothing.
						nextHintButton.removeActionListener( this );
						return;
					}
					hint.setVisible(true);
					n++;
					
	
				}
				else
				{
					// Past the last step, Next only closes the balloon.
					hint.closeBalloon();
				}
			}
		} );

		// The hint must be set before or during step 0, since it is shown straight after.
		steps[0].run();
		hint.setVisible( true );
	}
	
	
	/**
	 * Hint {@link BalloonTipStyle} with a light yellow fill, black edge and a fixed inset.
	 */
	public static BalloonTipStyle chartHintStyle = new EdgedBalloonStyle( new Color( 255, 255, 204 ), Color.BLACK )
	{
		final private int in = 5;
		@Override
		public Insets getBorderInsets(Component c)
		{	
			// Each side gets 5 pixels, and the balloon's verticalOffset is added on top when flipY
			// is set and on the bottom otherwise.
			if ( flipY)
				return new Insets( verticalOffset + in,in,in,in );
			else
				return new Insets( in,in,verticalOffset + in,in );
		}
	};
}
