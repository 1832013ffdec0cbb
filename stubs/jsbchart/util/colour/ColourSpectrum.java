// Stand-in for the chart engine (jsbchart): plain placeholder of ColourSpectrum, keeps state, draws no real chart.
package jsbchart.util.colour;

public class ColourSpectrum {
}
