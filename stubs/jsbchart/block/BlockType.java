// Stand-in for the chart engine (jsbchart): the kinds of block (well, scheme, project location, map).
package jsbchart.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum BlockType {
    WELL("Well", "well"),
    SCHEME("Scheme", "scheme"),
    PROJECT("Project", "well list"),
    MAP("Map", "well list");

    private static final Map<String, Icon> ICONS = new HashMap<>();

    private final String shortDescr;
    private final String member;

    BlockType(String shortDescr, String member) {
        this.shortDescr = shortDescr;
        this.member = member;
    }

    public String getShortDescr() {
        return shortDescr;
    }

    /** What the block is drawn for: a well, a scheme or a well list. */
    public String memberTypeString() {
        return member;
    }

    /** Whether a block of this type takes its well from the chart it is in. */
    public static boolean inheritsWell(BlockType t) {
        return t == WELL;
    }

    public Icon getIcon() {
        return iconFor("block_" + name().toLowerCase());
    }

    public Icon getIconSelected() {
        return iconFor("block_" + name().toLowerCase() + "_sel");
    }

    /** A plain 16x16 square icon, loaded from resources when present. */
    public static synchronized Icon iconFor(String name) {
        return ICONS.computeIfAbsent(name, n -> {
            java.net.URL url = BlockType.class.getResource("/resources/icon/" + n + ".png");
            if (url != null) {
                return new ImageIcon(url);
            }
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.GRAY);
            g.drawRect(1, 1, 13, 13);
            g.dispose();
            return new ImageIcon(img);
        });
    }

    @Override
    public String toString() {
        return shortDescr;
    }
}
