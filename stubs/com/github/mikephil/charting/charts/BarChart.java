// Stand-in for MPAndroidChart's bar chart (see Chart): each entry is a filled bar in its set's
// colour, 0.8 x units wide, from the left axis minimum up to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

public class BarChart extends Chart<BarData> {

    private final Paint paint = new Paint();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, so a double tap never zooms; in MPAndroidChart this flag turns that zoom on or
     * off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    public float getXChartMin() {
        return super.getXChartMin() - 0.5f;
    }

    @Override
    public float getXChartMax() {
        return super.getXChartMax() + 0.5f;
    }

    @Override
    protected void drawDataSet(Canvas canvas, IDataSet<?> set) {
        Transformer transformer = getTransformer(YAxis.AxisDependency.LEFT);
        paint.setColor(set.getColor());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            MPPointD topLeft = transformer.getPixelForValues(entry.getX() - 0.4f, entry.getY());
            MPPointD bottomRight = transformer.getPixelForValues(entry.getX() + 0.4f, getAxisLeft().getAxisMinimum());
            canvas.drawRect((float) topLeft.x, (float) topLeft.y, (float) bottomRight.x, (float) bottomRight.y, paint);
        }
    }
}
