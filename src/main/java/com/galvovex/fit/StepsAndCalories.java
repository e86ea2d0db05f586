/*
 * Abstract Android Service with empty step and calorie hooks for subclasses to override.
 */
package com.galvovex.fit;

import android.app.Service;

public abstract class StepsAndCalories extends Service {
    public void onStepsChange(int steps) {

    }

    public void onCaloriesChange(double calories) {

    }

    public void steps() {

    }

    public void calories() {

    }
}
