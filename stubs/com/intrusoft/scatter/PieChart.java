// Stand-in for the scatter chart library's PieChart (no registry here serves it): draws the slices
// given to setChartData by their percent and colour once partitionWithPercent() is called, with
// the text of setAboutChart in its middle.
package com.intrusoft.scatter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<ChartData> chartData = new ArrayList<>();
    private String aboutChart = "";
    private boolean partitioned;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartData(List<ChartData> chartData) {
        this.chartData = chartData;
        partitioned = false;
        invalidate();
    }

    public void setAboutChart(String aboutChart) {
        this.aboutChart = aboutChart;
        invalidate();
    }

    public void partitionWithPercent() {
        partitioned = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (partitioned) {
            float start = -90;
            for (ChartData data : chartData) {
                paint.setColor(data.color);
                canvas.drawArc(oval, start, data.percent * 3.6f, true, paint);
                start += data.percent * 3.6f;
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 10);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(aboutChart, oval.centerX(), oval.centerY() + size / 30, paint);
    }
}
