// Stand-in for the chart engine (jsbchart): a named chart template, an ordered list of block occurrences.
package jsbchart.core;

import java.sql.Timestamp;
import model3.SBdb;

import java.util.ArrayList;
import java.util.List;
import jsbchart.block.BlockType;
import jsbchart.correlation.Correlation;
import jsbchart.tag.ChartTag;

public class ChartTemplate extends ChartTemplateBase {

    /** One block of a chart template: which block template, for which well, well list and interpretation. */
    public static class BlockOcc {

        private final int blockID;
        private final int wellID;
        private final int wellListID;
        private final int interpID;
        private String bProp;
        private String caption;

        public BlockOcc(int blockID, int wellID, int wellListID, int interpID, String bProp, String caption) {
            this.blockID = blockID;
            this.wellID = wellID;
            this.wellListID = wellListID;
            this.interpID = interpID;
            this.bProp = bProp;
            this.caption = caption;
        }

        public int getBlockID() {
            return blockID;
        }

        public int getWellID() {
            return wellID;
        }

        public int getWellListID() {
            return wellListID;
        }

        public int getInterpID() {
            return interpID;
        }

        public String getBProp() {
            return bProp;
        }

        public void setBProp(String bProp) {
            this.bProp = bProp;
        }

        public String getCaption() {
            return caption;
        }
    }

    private String properties;
    private String headerProperties;
    private String key;
    private int wellListID;
    private int bgSchID;
    private final List<BlockOcc> blocks = new ArrayList<>();
    private final List<Correlation> correlations = new ArrayList<>();
    private final List<ChartTag> tags = new ArrayList<>();

    public ChartTemplate(int id, String name, String comments, int projID, int wellListID,
            String properties, String headerProperties, String key, List<BlockOcc> blocks) {
        super(id, name, comments, projID);
        this.wellListID = wellListID;
        this.properties = properties;
        this.headerProperties = headerProperties;
        this.key = key;
        if (blocks != null) {
            this.blocks.addAll(blocks);
        }
    }

    /** A chart template as the program makes it: properties, background scheme, header, key, blocks and access mode. */
    public ChartTemplate(ChartManager cm, int id, String name, String comments, int projID, int wellListID,
            String properties, int bgSchID, String headerProperties, String key, List<BlockOcc> blocks, int acm) {
        this(id, name, comments, projID, wellListID, properties, headerProperties, key, blocks);
        this.bgSchID = bgSchID;
    }

    public int getBgSchID() {
        return bgSchID;
    }

    public void setBgSchID(int bgSchID) {
        this.bgSchID = bgSchID;
    }

    public List<BlockOcc> getBlocks() {
        return blocks;
    }

    /** The chart's correlations as stored; a chart made from the template gets copies. */
    public List<Correlation> getCorrelations() {
        return correlations;
    }

    /** The chart's annotations as stored; a chart made from the template gets copies. */
    public List<ChartTag> getTags() {
        return tags;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getHeaderProperties() {
        return headerProperties;
    }

    public void setHeaderProperties(String headerProperties) {
        this.headerProperties = headerProperties;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getWellListID() {
        return wellListID;
    }

    public void setWellListID(int wellListID) {
        this.wellListID = wellListID;
    }

    @Override
    public boolean hasWellList() {
        return wellListID > 0;
    }

    @Override
    public int getnMbrs() {
        return blocks.size();
    }

    @Override
    public BlockType getType() {
        return null;
    }

    @Override
    public String getTypeDescr() {
        return "named chart";
    }

    @Override
    public String toParentString() {
        return name;
    }

    @Override
    public String getAclType() {
        return "CHART";
    }
}
