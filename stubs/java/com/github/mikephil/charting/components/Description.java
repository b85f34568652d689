/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.components;

/** The chart description text; it is never drawn here. */
public class Description extends ComponentBase {
}
