/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.data;

/** A point drawn as a dot whose diameter is size x-axis units. */
public class BubbleEntry extends Entry {
    private float size;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
