package rensaza.uiutil;

import java.awt.Color;

/**
 * Colours shared by the program's windows.
 */
public class UIColours {

    /** Background of table cells and fields the user can edit */
    public static final Color EDITABLE_CELL_BACKGROUND = new Color(255, 255, 225);

    /** Fill of the land in a map without a chosen background */
    public static final Color DEFAULT_MAP_FILL = new Color(230, 225, 205);

    /**
     * Not for instances; Color objects are immutable, so the shared constants can't be altered by
     * a user.
     */
    private UIColours() {
    }
}
