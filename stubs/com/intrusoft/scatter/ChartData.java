// Stand-in for the scatter chart library's ChartData (no registry here serves it): one slice of a
// PieChart, its share in percent and its colour.
package com.intrusoft.scatter;

public class ChartData {
    final float percent;
    final int color;

    public ChartData(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
