// Stand-in for AChartEngine's DefaultRenderer (not served by any registry here): the slices'
// renderers and the label style. The pie has no legend and does not pan, so the legend and pan
// settings change nothing.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private int labelsColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {renderers.add(renderer);}
	public SimpleSeriesRenderer getSeriesRendererAt(int index) {return renderers.get(index);}
	public void setLabelsTextSize(float size) {labelsTextSize = size;}
	public float getLabelsTextSize() {return labelsTextSize;}
	public void setLabelsColor(int color) {labelsColor = color;}
	public int getLabelsColor() {return labelsColor;}
	/**
	 * These three setters store nothing, unlike AChartEngine, whose renderer keeps each flag for
	 * its getter.
	 */
	public void setShowLegend(boolean show) {}
	public void setFitLegend(boolean fit) {}
	public void setPanEnabled(boolean enabled) {}
}
