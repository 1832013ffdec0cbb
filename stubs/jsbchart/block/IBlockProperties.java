// Stand-in for the chart engine (jsbchart): what every kind of block properties offers.
package jsbchart.block;

public interface IBlockProperties {

    enum ScaleLimitType {
        MIN, MAX;
    }

    /** The properties as a string, for storing in the database. */
    String getProperties();

    BlockProperties.ScaleType getScaleType();

    boolean setScaleType(BlockProperties.ScaleType type);

    /** The scale type the block's labels show. */
    BlockProperties.ScaleType getLabelScaleType();

    void setLabelScaleType(BlockProperties.ScaleType type);
}
