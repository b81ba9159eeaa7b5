// Stand-in for the AChartEngine library, which no registry here serves: a view that draws each
// series as a line through its points in its renderer's colour, scaled to the view, with the
// axis titles beneath and beside it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private static final float MARGIN = 40;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void repaint() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Axis ranges come from the data alone, whereas AChartEngine also uses ranges set on the
        // renderer; a single distinct value puts points mid-axis.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (XYSeries series : dataset.getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        float width = getWidth() - 2 * MARGIN;
        float height = getHeight() - 2 * MARGIN;
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(renderer.getXTitle(), MARGIN, getHeight() - MARGIN / 4, paint);
        canvas.drawText(renderer.getYTitle(), 0, MARGIN / 2, paint);
        paint.setStrokeWidth(3);
        for (int s = 0; s < dataset.getSeries().size() && s < renderer.getSeriesRenderers().size(); s++) {
            XYSeries series = dataset.getSeries().get(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRenderers().get(s);
            paint.setColor(seriesRenderer.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = MARGIN + (float) (maxX > minX ? (series.getX(i) - minX) / (maxX - minX) : 0.5) * width;
                float y = MARGIN + height - (float) (maxY > minY ? (series.getY(i) - minY) / (maxY - minY) : 0.5) * height;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                // Any non-null style is drawn as a circle of radius 6, and no axes, grid or labels
                // are drawn, which AChartEngine's line chart draws by default.
                if (seriesRenderer.getPointStyle() != null) {
                    paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, 6, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
