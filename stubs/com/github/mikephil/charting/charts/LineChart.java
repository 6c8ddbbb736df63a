// Stand-in for MPAndroidChart's line chart (see Chart): each data set is a line through its entries
// in the set's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;

public class LineChart extends Chart<LineData> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawDataSet(Canvas canvas, IDataSet<?> set) {
        Transformer transformer = getTransformer(YAxis.AxisDependency.LEFT);
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            MPPointD point = transformer.getPixelForValues(entry.getX(), entry.getY());
            if (i == 0) {
                path.moveTo((float) point.x, (float) point.y);
            } else {
                path.lineTo((float) point.x, (float) point.y);
            }
        }
        // Only the line is drawn; MPAndroidChart by default also draws a circle and a value label
        // at each entry.
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
    }
}
