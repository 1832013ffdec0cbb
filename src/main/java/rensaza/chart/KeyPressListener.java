/*
 * Callback that receives a key code once on press and once on release.
 */
package rensaza.chart;

public interface KeyPressListener {

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);

}
