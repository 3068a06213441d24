// Stand-in for AChartEngine's ChartFactory (not served by any registry here): a view that draws
// the series as a pie, each slice's sweep in proportion to its value, in the colour of the
// renderer at the same index, labelled with its category (and value) in the label style.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartFactory {

	public static View getPieChartView(Context context, final CategorySeries series,
			final DefaultRenderer renderer) {
		// This stub returns a plain View that draws only the slices and their labels.
		// AChartEngine's getPieChartView returns a GraphicalView that also draws the renderer's
		// legend and chart title.
		return new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				double total = 0;
				for (int i = 0; i < series.getItemCount(); i++)
					total += series.getValue(i);
				if (total <= 0)
					return;
				float r = Math.min(getWidth(), getHeight()) / 2f * 0.7f;
				float cx = getWidth() / 2f, cy = getHeight() / 2f;
				RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
				text.setColor(renderer.getLabelsColor());
				text.setTextSize(renderer.getLabelsTextSize());
				text.setTextAlign(Paint.Align.CENTER);
				float start = 0;
				for (int i = 0; i < series.getItemCount(); i++) {
					SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(i);
					float sweep = (float) (series.getValue(i) / total * 360);
					paint.setColor(sr.getColor());
					canvas.drawArc(oval, start, sweep, true, paint);
					// label just outside the middle of the slice
					double mid = Math.toRadians(start + sweep / 2);
					String label = series.getCategory(i);
					if (sr.isDisplayChartValues())
						label += " " + series.getValue(i);
					canvas.drawText(label, cx + (float) Math.cos(mid) * r * 1.2f,
							cy + (float) Math.sin(mid) * r * 1.2f, text);
					start += sweep;
				}
			}
		};
	}
}
