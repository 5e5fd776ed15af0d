/*
 * Stand-in for com.alamkanak.weekview (see WeekView.java): the source of a WeekView's events,
 * asked period by period. Unlike android-week-view 1.2.6, onLoad takes a second argument.
 */
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.List;

public interface WeekViewLoader {

    /** The index of the period (e.g. the week) that holds the day. */
    double toWeekViewPeriodIndex(Calendar instance);

    /** The events of a period; the view passes false as the second argument. */
    List<? extends WeekViewEvent> onLoad(int periodIndex, Boolean skipCache);
}
