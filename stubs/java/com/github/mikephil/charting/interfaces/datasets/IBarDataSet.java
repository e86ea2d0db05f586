// Stand-in for MPAndroidChart v3.0.x IBarDataSet (not served): a type only, as this app uses it.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
