// Stand-in for MPAndroidChart's LineChart (the library is not served here): a view that draws its
// data set as a line in the set's colour and width, scaled to its size inside its padding. It
// draws no legend, description or axes, and takes no touches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends ViewGroup {
    private final ComponentBase legend = new ComponentBase(), description = new ComponentBase(),
            xAxis = new ComponentBase(), axisLeft = new ComponentBase(), axisRight = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public ComponentBase getAxisLeft() {
        return axisLeft;
    }

    public ComponentBase getAxisRight() {
        return axisRight;
    }

    /**
     * This and the next two setters ignore their argument in this stub, whereas in MPAndroidChart
     * they switch dragging, scaling and tap highlighting on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** A bitmap of what the chart draws, at its size. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.dataSet.entries.isEmpty()) return;
        LineDataSet set = data.dataSet;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : set.entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        float density = getResources().getDisplayMetrics().density;
        Path path = new Path();
        paint.setColor(set.color);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.entries.size(); i++) {
            Entry e = set.entries.get(i);
            float x = getPaddingLeft() + (e.getX() - minX) / spanX * width;
            float y = getPaddingTop() + (maxY - e.getY()) / spanY * height;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            if (set.drawCircles) canvas.drawCircle(x, y, 2 * density, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth * density);
        canvas.drawPath(path, paint);
    }
}
