// Stand-in for the AChartEngine library, which no registry here serves: the series of a chart,
// in the order they were added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    /**
     * Returns the live list; AChartEngine returns an array copy.
     */
    public List<XYSeries> getSeries() {
        return series;
    }
}
