// Stand-in for the AChartEngine library, which no registry here serves: the point styles the
// app names.
package org.achartengine.chart;

public enum PointStyle {
    /**
     * Only CIRCLE here; AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
