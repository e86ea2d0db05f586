/*
 * Marks today's date with bold text at 1.4 times the normal size.
 */
package com.galvovex.view.decorators;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Shows today in a larger bold text.
 */
public class OneDayDecorator implements DayViewDecorator {
    /**
     * Taken once when the decorator is constructed and not refreshed afterwards.
     */
    private final CalendarDay today = CalendarDay.today();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return today.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // Both spans apply to the same day. RelativeSizeSpan scales relative to the text's normal
        // size.
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
