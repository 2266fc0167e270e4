// Stand-in for MPAndroidChart's chart parts (legend, description, axes; the library is not served
// here): the stand-in chart draws none of them, and they only keep whether they are enabled.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
