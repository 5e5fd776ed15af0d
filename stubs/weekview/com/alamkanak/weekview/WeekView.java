/*
 * Stand-in for the week view of com.alamkanak.weekview that the calendar screens were written
 * against: a changed android-week-view that no registry serves (the published 1.2.6 lacks
 * WeekView.a, WeekViewLoader.onLoad(int, Boolean) and WeekViewEvent's task details and managers).
 * A plain view with the members the app calls: it asks its loader for the periods of the visible
 * days and their neighbours, keeps the events, draws them in day columns by time, scrolls up and
 * down, swipes sideways by the visible days, and hands a tap on an event, a tap or long-press on
 * empty time (as a Calendar) and a long-press on an event to the listeners.
 */
package com.alamkanak.weekview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Keeps its state in firstVisibleDay, numberOfVisibleDays and scrollY. Each call that changes the
 * days or the loader goes through notifyDatasetChanged, which invalidates at once and posts one
 * load per turn of the main loop, so several changes in a row cause a single reload. load clears
 * events and asks the loader once for each distinct period index among the day seven before the
 * first visible day, the visible days and the day six after the last. onDraw, eventAt and timeAt
 * all work from place. For each visible day, place puts every event crossing that day into its
 * first column with no time overlap, and splits the day's width, less columnGap, evenly among the
 * columns used, so a tap finds the same rectangle that is drawn. Event times are cut to the day.
 * Once the view has a height, scrollY stays between zero and the height of 24 hours less the
 * grid's visible height.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    /** The screen that shows the view. */
    public Activity a;

    private WeekViewLoader loader;
    private DateTimeInterpreter interpreter;
    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewClickListener emptyViewClickListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;

    private int numberOfVisibleDays = 3;
    private int columnGap;
    private Calendar firstVisibleDay = startOfDay(Calendar.getInstance());
    private final float hourHeight;
    private float scrollY;
    private final List<WeekViewEvent> events = new ArrayList<>();
    private boolean loadPosted;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint();
    private final GestureDetector gestures;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hourHeight = dp(60);
        columnGap = (int) dp(4);
        textPaint.setTextSize(dp(12));
        textPaint.setColor(Color.DKGRAY);
        eventTextPaint.setTextSize(dp(12));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollY = clampScroll(scrollY + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > 2 * Math.abs(vy)) {
                    firstVisibleDay.add(Calendar.DAY_OF_YEAR, vx < 0 ? numberOfVisibleDays : -numberOfVisibleDays);
                    notifyDatasetChanged();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Object[] hit = eventAt(e.getX(), e.getY());
                Calendar time = timeAt(e.getX(), e.getY());
                if (hit != null && eventClickListener != null)
                    eventClickListener.onEventClick((WeekViewEvent) hit[0], (RectF) hit[1]);
                else if (hit == null && time != null && emptyViewClickListener != null)
                    emptyViewClickListener.onEmptyViewClicked(time);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Object[] hit = eventAt(e.getX(), e.getY());
                Calendar time = timeAt(e.getX(), e.getY());
                if (hit != null && eventLongPressListener != null)
                    eventLongPressListener.onEventLongPress((WeekViewEvent) hit[0], (RectF) hit[1]);
                else if (hit == null && time != null && emptyViewLongPressListener != null)
                    emptyViewLongPressListener.onEmptyViewLongPress(time);
            }
        });
    }

    public void setWeekViewLoader(WeekViewLoader loader) {
        this.loader = loader;
        notifyDatasetChanged();
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        this.interpreter = interpreter;
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        eventLongPressListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        emptyViewClickListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        emptyViewLongPressListener = listener;
    }

    public void setNumberOfVisibleDays(int days) {
        numberOfVisibleDays = days;
        notifyDatasetChanged();
    }

    public void setColumnGap(int gap) {
        columnGap = gap;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setEventTextSize(int size) {
        eventTextPaint.setTextSize(size);
        invalidate();
    }

    /** Scrolls so that the hour is at the top; values outside the day stop at its ends. */
    public void goToHour(double hour) {
        scrollY = clampScroll((float) (hour * hourHeight));
        invalidate();
    }

    public void goToDate(Calendar date) {
        firstVisibleDay = startOfDay(date);
        notifyDatasetChanged();
    }

    public void goToToday() {
        goToDate(Calendar.getInstance());
    }

    public Calendar getFirstVisibleDay() {
        return (Calendar) firstVisibleDay.clone();
    }

    /** Asks the loader for the events again (on the next turn of the main loop). */
    public void notifyDatasetChanged() {
        invalidate();
        if (loadPosted) return;
        loadPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                loadPosted = false;
                load();
            }
        });
    }

    /** The events of the periods of the visible days, of the period before and of the one after. */
    private void load() {
        if (loader == null) return;
        LinkedHashSet<Integer> periods = new LinkedHashSet<>();
        periods.add((int) loader.toWeekViewPeriodIndex(dayAt(-7)));
        for (int day = 0; day < numberOfVisibleDays; day++) periods.add((int) loader.toWeekViewPeriodIndex(dayAt(day)));
        periods.add((int) loader.toWeekViewPeriodIndex(dayAt(numberOfVisibleDays + 6)));
        events.clear();
        for (int period : periods) {
            List<? extends WeekViewEvent> loaded = loader.onLoad(period, false);
            if (loaded != null) events.addAll(loaded);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrollY = clampScroll(scrollY);
        canvas.drawColor(Color.WHITE);
        float header = headerHeight(), left = timeColumnWidth(), dayWidth = dayWidth();
        canvas.save();
        canvas.clipRect(0, header, getWidth(), getHeight());
        for (int hour = 0; hour < 24; hour++) {
            float y = header + hour * hourHeight - scrollY;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, getWidth(), y, paint);
            canvas.drawText(interpreter != null ? interpreter.interpretTime(hour) : String.format(Locale.getDefault(), "%02d:00", hour),
                    dp(4), y + textPaint.getTextSize(), textPaint);
        }
        for (Object[] placed : place()) {
            WeekViewEvent event = (WeekViewEvent) placed[0];
            RectF rect = (RectF) placed[1];
            int color = event.getColor() == 0 ? Color.GRAY : event.getColor();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 160;
            eventTextPaint.setColor(light ? Color.BLACK : Color.WHITE);
            canvas.save();
            canvas.clipRect(rect);
            if (event.getName() != null)
                canvas.drawText(event.getName(), rect.left + dp(2), Math.max(rect.top, header) + eventTextPaint.getTextSize(), eventTextPaint);
            canvas.restore();
        }
        canvas.restore();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d/M", Locale.getDefault());
        for (int day = 0; day < numberOfVisibleDays; day++) {
            Calendar date = dayAt(day);
            canvas.drawText(interpreter != null ? interpreter.interpretDate(date) : dayFormat.format(date.getTime()),
                    left + day * dayWidth + dp(2), header - dp(8), textPaint);
        }
    }

    /** Each visible event with its rectangle; events that overlap on a day share its column. */
    private List<Object[]> place() {
        List<Object[]> placed = new ArrayList<>();
        float header = headerHeight(), dayWidth = dayWidth();
        for (int day = 0; day < numberOfVisibleDays; day++) {
            Calendar start = dayAt(day), end = dayAt(day + 1);
            List<WeekViewEvent> ofDay = new ArrayList<>();
            List<Integer> columns = new ArrayList<>();
            int columnCount = 0;
            for (WeekViewEvent event : events) {
                if (event.getStartTime() == null || event.getEndTime() == null) continue;
                if (!event.getStartTime().before(end) || !event.getEndTime().after(start)) continue;
                int column = 0;
                while (column < columnCount && overlapsColumn(event, ofDay, columns, column)) column++;
                columnCount = Math.max(columnCount, column + 1);
                ofDay.add(event);
                columns.add(column);
            }
            for (int i = 0; i < ofDay.size(); i++) {
                WeekViewEvent event = ofDay.get(i);
                float width = (dayWidth - columnGap) / columnCount;
                float x = timeColumnWidth() + day * dayWidth + columns.get(i) * width;
                float top = header + minutesFrom(start, event.getStartTime()) / 60f * hourHeight - scrollY;
                float bottom = header + minutesFrom(start, event.getEndTime()) / 60f * hourHeight - scrollY;
                placed.add(new Object[]{event, new RectF(x, top, x + width, bottom)});
            }
        }
        return placed;
    }

    private static boolean overlapsColumn(WeekViewEvent event, List<WeekViewEvent> ofDay, List<Integer> columns, int column) {
        for (int i = 0; i < ofDay.size(); i++) {
            WeekViewEvent other = ofDay.get(i);
            if (columns.get(i) == column && event.getStartTime().before(other.getEndTime())
                    && other.getStartTime().before(event.getEndTime())) return true;
        }
        return false;
    }

    /** The event drawn at a point, with its rectangle; the last drawn wins. */
    private Object[] eventAt(float x, float y) {
        Object[] hit = null;
        if (y < headerHeight()) return null;
        for (Object[] placed : place()) if (((RectF) placed[1]).contains(x, y)) hit = placed;
        return hit;
    }

    /** The time at a point of the grid, or null outside it. */
    private Calendar timeAt(float x, float y) {
        float left = timeColumnWidth(), header = headerHeight();
        if (x < left || y < header) return null;
        int day = (int) ((x - left) / dayWidth());
        if (day >= numberOfVisibleDays) return null;
        int minutes = (int) ((y - header + scrollY) / hourHeight * 60);
        if (minutes >= 24 * 60) return null;
        Calendar time = dayAt(day);
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    private Calendar dayAt(int offset) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(firstVisibleDay.getTimeInMillis());
        day.add(Calendar.DAY_OF_YEAR, offset);
        return day;
    }

    private static long minutesFrom(Calendar dayStart, Calendar time) {
        return Math.max(0, Math.min(24 * 60, (time.getTimeInMillis() - dayStart.getTimeInMillis()) / 60000));
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private float clampScroll(float value) {
        float max = 24 * hourHeight - (getHeight() - headerHeight());
        return Math.max(0, getHeight() == 0 ? value : Math.min(value, Math.max(0, max)));
    }

    private float headerHeight() {
        return textPaint.getTextSize() * 2.5f;
    }

    private float timeColumnWidth() {
        return textPaint.measureText("00:00") + dp(8);
    }

    private float dayWidth() {
        return (getWidth() - timeColumnWidth()) / numberOfVisibleDays;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
