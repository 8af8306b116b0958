/*
 * Formats dates and times for display with the device's 12/24-hour time pattern, the default
 * locale and the default zone. All three are captured once, when the constructor builds the
 * formatters, so this singleton keeps the settings it was created with. formatDate picks a label:
 * today, tomorrow, a weekday name or "d. MMMM". formatLongDate and formatDateTime combine those
 * labels with the date or the time.
 */
package de.welsabex.onair.phonegap.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import de.welsabex.onair.phonegap.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@Singleton
public class TextFormatHelper {
    private Context context;
    private DateTimeFormatter timeFormatter;
    private DateTimeFormatter dayOfWeekFormatter;
    private DateTimeFormatter longDateFormatter;


    @Inject
    public TextFormatHelper(Context context) {
        this.context = context;
        // The cast requires getTimeFormat to return a SimpleDateFormat, whose pattern is reused
        // here.
        timeFormatter = DateTimeFormatter.ofPattern(((SimpleDateFormat)DateFormat.getTimeFormat(context)).toPattern())
                .withZone(ZoneId.systemDefault()).withLocale(Locale.getDefault());
        dayOfWeekFormatter = DateTimeFormatter.ofPattern("EEEE").withZone(ZoneId.systemDefault()).withLocale(Locale.getDefault());
        longDateFormatter = DateTimeFormatter.ofPattern("d. MMMM", Locale.getDefault()).withZone(ZoneId.systemDefault());
    }


    // style 0 shows "today" for the current date, any other style returns null for it
    public String formatDate(LocalDate date, int style) {

        // With today as T: T gives "today" for style 0 and null otherwise, and T+1 gives
        // "tomorrow". Anything before T+7, past days included, gives the weekday name. T+7 onward
        // gives the day number and month name.
        LocalDate today = LocalDate.now();

        if(date.isEqual(today)) {
            return style == 0?context.getString(R.string.title_today) : null;
        }

        if(today.plusDays(1).equals(date)) {
            return context.getString(R.string.title_tomorrow);
        }

        if(date.compareTo(today.plusWeeks(1)) < 0) {
            return dayOfWeekFormatter.format(date);
        }

        return longDateFormatter.format(date);
    }

    public String formatLongDate(LocalDate date) {

        LocalDate today = LocalDate.now();
        // Unlike formatDate, today always gets its label and no one-week cutoff applies, so every
        // other date shows its weekday before the date.
        String title =  date.isEqual(today)? context.getString(R.string.title_today) : today.plusDays(1).equals(date)? context.getString(R.string.title_tomorrow) : dayOfWeekFormatter.format(date);

        return String.format("%s, %s", title, longDateFormatter.format(date));
    }

    public String formatTime(ZonedDateTime time) {
        return timeFormatter.format(time);
    }


    public String formatDateTime(ZonedDateTime time, boolean showRelativeDate) {
        // Style 1 makes today's date null, so only the time is returned, e.g. "14:30".
        String date = formatDate(time.toLocalDate(), showRelativeDate? 0 : 1);
        String timeFormat = timeFormatter.format(time);
        if(TextUtils.isEmpty(date)) {
            return timeFormat;
        }
        return String.format("%s %s", date, timeFormat);
    }

    public String formatTime(ZonedDateTime start, ZonedDateTime end) {
        return String.format("%s - %s", formatTime(start), formatTime(end));
    }
}
