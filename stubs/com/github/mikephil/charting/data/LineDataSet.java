// Stand-in for MPAndroidChart's LineDataSet (the library is not served here): the points of one
// line, with its colour, its width in dp and whether a circle marks each point.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    public final List<Entry> entries;
    public int color = Color.BLACK;
    public float lineWidth = 1;
    public boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColors(int... colors) {
        // Only colors[0] is kept; the library keeps all.
        color = colors[0];
    }
}
