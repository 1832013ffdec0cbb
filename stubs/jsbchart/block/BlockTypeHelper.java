// Stand-in for the chart engine (jsbchart): what the blocks of each type can be drawn for (one well, no well, well lists).
package jsbchart.block;

public final class BlockTypeHelper {

    private BlockTypeHelper() {
    }

    /** Whether a block of the type can show a single well. */
    public static boolean canSetSingleWell(BlockType t) {
        return t == BlockType.WELL || t == BlockType.MAP;
    }

    /** Whether a block of the type can be left without a well ("unassigned"), to take one later. */
    public static boolean canSetUnassignedWell(BlockType t) {
        return t == BlockType.WELL;
    }

    /** Whether a block of the type may have no well at all. */
    public static boolean canSetNullWells(BlockType t) {
        return t != BlockType.WELL;
    }

    /** Whether blocks of the type can share their well or project with the chart's other blocks. */
    public static boolean canLinkWellOrProject(BlockType t) {
        return t == BlockType.WELL || t == BlockType.PROJECT || t == BlockType.MAP;
    }


    /** Whether blocks of the type can share their scale type with the chart's other blocks. */
    public static boolean canLinkScaleType(BlockType t) {
        return t == BlockType.WELL || t == BlockType.MAP;
    }
    public static boolean canLinkUnits(BlockType type) { return false; }
}
