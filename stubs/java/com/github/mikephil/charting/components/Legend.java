// Stand-in for MPAndroidChart v3.0.x Legend (not served): only the members this app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
