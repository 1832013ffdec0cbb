/*
 * Tracks whether Ctrl, Alt and Shift are held anywhere in the application by registering a
 * KeyEventDispatcher with the current KeyboardFocusManager, and tells registered listeners each
 * time one of those keys changes state. Tracking starts with setUp and stops with tearDown; the
 * flags can be read at any time.
 */
package rensaza.chart;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor key presses globally.
 */
public class KeyboardStatusMonitor {

    /**
     * The flags suppress auto-repeat: holding Ctrl long enough to produce twenty KEY_PRESSED
     * events still gives listeners one keyPressed call, and the release gives one keyReleased.
     */
    private boolean ctrlPressed = false;
    private boolean altPressed = false;
    private boolean shiftPressed = false;

    private final List<KeyPressListener> listeners = new ArrayList<>();
    private KeyEventDispatcher keyEventDispatcher;

    public void addListener(KeyPressListener listener) {
        listeners.add(listener);
    }

    /**
     * addListener allows duplicates, and this removes only one occurrence, so a listener added
     * twice needs two removals.
     */
    public void removeListener(KeyPressListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns this so construction and registration can be chained.
     */
    public KeyboardStatusMonitor setUp() {
        keyEventDispatcher = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent ke) {
                // The lock is the class object, so it is shared by every monitor instance.
                synchronized (KeyboardStatusMonitor.class) {
                    switch (ke.getID()) {
                        case KeyEvent.KEY_PRESSED:

                            if (ke.getKeyCode() == KeyEvent.VK_CONTROL && !ctrlPressed) {
                                ctrlPressed = true;
                                onKeyPress(ke.getKeyCode());
                            }

                            if (ke.getKeyCode() == KeyEvent.VK_ALT && !altPressed) {
                                altPressed = true;
                                onKeyPress(ke.getKeyCode());
                            }

                            if (ke.getKeyCode() == KeyEvent.VK_SHIFT && !shiftPressed) {
                                shiftPressed = true;
                                onKeyPress(ke.getKeyCode());
                            }
                            break;

                        case KeyEvent.KEY_RELEASED:

                            if (ke.getKeyCode() == KeyEvent.VK_CONTROL && ctrlPressed) {
                                ctrlPressed = false;
                                onKeyRelease(ke.getKeyCode());
                            }

                            if (ke.getKeyCode() == KeyEvent.VK_ALT && altPressed) {
                                altPressed = false;
                                onKeyRelease(ke.getKeyCode());
                            }

                            if (ke.getKeyCode() == KeyEvent.VK_SHIFT && shiftPressed) {
                                shiftPressed = false;
                                onKeyRelease(ke.getKeyCode());
                            }
                            break;

                        default:
                            break;
                    }
                }

                // Returning false lets the event continue to normal dispatch, so focused
                // components still receive the key.
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
        return this;
    }

    public void tearDown() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
    }

    /**
     * Listeners are notified in the order they were added.
     */
    private void onKeyPress(int keyCode) {
        if (!listeners.isEmpty()) {
            for (KeyPressListener listener : listeners) {
                listener.keyPressed(keyCode);
            }
        }
    }

    private void onKeyRelease(int keyCode) {
        if (!listeners.isEmpty()) {
            for (KeyPressListener listener : listeners) {
                listener.keyReleased(keyCode);
            }
        }
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    public boolean isShiftPressed() {
        return shiftPressed;
    }

    /**
     * Clear key status flags to false
     */
    public void clearKeyboardStatus() {
        ctrlPressed = false;
        altPressed = false;
        shiftPressed = false;
    }
}
