package app.util

import java.util.Calendar
import java.util.concurrent.TimeUnit

object DateUtils {

    fun checkCalendar(calendar: Calendar) {
        calendar.timeInMillis
    }

    /**
     * Copies both calendars first so the callers' instances are not changed by the time-of-day
     * reset.
     */
    fun daysBetween(startDate: Calendar, endDate: Calendar): Long {
        val newEndDate =
            calendarOf(endDate.timeInMillis)
        val newStartDate =
            calendarOf(startDate.timeInMillis)
        resetTimeOfDay(newStartDate)
        resetTimeOfDay(newEndDate)
        // Both sides are at midnight, so the difference is whole days, give or take a
        // daylight-saving hour, which rounding absorbs; an end before the start gives a negative
        // count.
        return Math.round((newEndDate.timeInMillis - newStartDate.timeInMillis).toDouble() / TimeUnit.DAYS.toMillis(1))
    }

    fun calendarOf(millis: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        return calendar
    }

    /**
     * Sets the calendar to the first millisecond of its day in place.
     */
    fun resetTimeOfDay(cal: Calendar) {
        with(cal) {
            set(Calendar.HOUR_OF_DAY, getMinimum(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, getMinimum(Calendar.MINUTE))
            set(Calendar.SECOND, getMinimum(Calendar.SECOND))
            set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
            // Reading timeInMillis forces the calendar to recompute its fields after the set
            // calls.
            checkCalendar(this)
        }
    }
}
