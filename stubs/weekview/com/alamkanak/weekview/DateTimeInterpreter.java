/*
 * Stand-in for com.alamkanak.weekview (see WeekView.java): the labels of the day headers and of
 * the hour column.
 */
package com.alamkanak.weekview;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
