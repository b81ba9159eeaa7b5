// Stand-in for the AChartEngine library, which no registry here serves: the renderers of a
// chart's series, paired with them by order, and the axis titles.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private String xTitle = "";
    private String yTitle = "";

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /**
     * Returns the live list; AChartEngine returns an array.
     */
    public List<XYSeriesRenderer> getSeriesRenderers() {
        return renderers;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }
}
