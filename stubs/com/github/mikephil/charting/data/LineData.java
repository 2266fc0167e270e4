// Stand-in for MPAndroidChart's LineData (the library is not served here): the data set a chart
// draws.
package com.github.mikephil.charting.data;

public class LineData {
    public final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
