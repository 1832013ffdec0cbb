// Stand-in for the chart engine (jsbchart): plain placeholder of IBlockProperties, keeps state, draws no real chart.
package jsbchart.block;

public interface IBlockProperties {
}
