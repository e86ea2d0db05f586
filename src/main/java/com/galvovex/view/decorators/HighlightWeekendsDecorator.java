/*
 * Colours the text of weekend days red. Each day is copied into one reused Calendar so its weekday
 * can be read.
 */
package com.galvovex.view.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Shows Saturdays and Sundays in red.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {
    /**
     * A single Calendar reused for every check, so each shouldDecorate call overwrites shared
     * state.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // copyTo sets the calendar to that day, and only then is DAY_OF_WEEK read.
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.RED));
    }
}
