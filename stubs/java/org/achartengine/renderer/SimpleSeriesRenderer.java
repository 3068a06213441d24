// Stand-in for AChartEngine's SimpleSeriesRenderer (not served by any registry here): the colour
// of one slice and whether its value is written beside its label.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;
	private boolean displayChartValues;

	public void setColor(int color) {this.color = color;}
	public int getColor() {return color;}
	public void setDisplayChartValues(boolean display) {displayChartValues = display;}
	public boolean isDisplayChartValues() {return displayChartValues;}
}
