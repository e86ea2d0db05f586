/*
 * Calendar decorator: the calendar view calls shouldDecorate for each day, and each day found in
 * the stored set gets a red dot span from decorate.
 */
package com.galvovex.view.decorators;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Puts a dot under each day that has an event.
 */
public class EventDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates;

    public EventDecorator(Collection<CalendarDay> dates) {
        // The set is copied, so later changes to the caller's collection have no effect; duplicate
        // days collapse and each lookup is a hash check.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, Color.RED));
    }
}
